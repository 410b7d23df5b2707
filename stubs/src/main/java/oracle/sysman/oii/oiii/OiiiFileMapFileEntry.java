// Stand-in for the installer's record of one file a one-off patch changed.
package oracle.sysman.oii.oiii;

public class OiiiFileMapFileEntry {

    private String filePath;

    private String ownerFilePath;

    private String parentDirPath;

    OiiiFileMapFileEntry(String filePath, String ownerFilePath, String parentDirPath) {
        this.filePath = filePath;
        this.ownerFilePath = ownerFilePath;
        this.parentDirPath = parentDirPath;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The archive or jar holding the file, or null for a plain file. */
    public String getOwnerFilePath() {
        return ownerFilePath;
    }

    public String getParentDirPath() {
        return parentDirPath;
    }
}
