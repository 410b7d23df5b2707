package oracle.opatch.opatchext;

/**
 * A file that a patch component touches, by its path relative to the home.
 */
public class FileInfo {

    private String filePath;

    public FileInfo(String filePath) {
        // The path is kept as given; with null, toString returns null.
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String toString() {
        return filePath;
    }
}
