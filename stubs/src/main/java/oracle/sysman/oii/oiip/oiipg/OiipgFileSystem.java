// Stand-in for the installer's disk space queries.
package oracle.sysman.oii.oiip.oiipg;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;

public class OiipgFileSystem {

    public OiipgFileSystem() {
    }

    public static boolean isSpaceAvailable(long bytes, String path) {
        File f = existing(path);
        return f != null && f.getUsableSpace() >= bytes;
    }

    /** The root folder of the file system holding path, or null when none of it exists. */
    public String getVolumeName(String path) {
        File f = existing(path);
        if (f == null) {
            return null;
        }
        try {
            Path p = f.toPath().toAbsolutePath();
            FileStore store = Files.getFileStore(p);
            while (p.getParent() != null && store.equals(Files.getFileStore(p.getParent()))) {
                p = p.getParent();
            }
            return p.toString();
        } catch (IOException e) {
            return f.toPath().toAbsolutePath().getRoot().toString();
        }
    }

    /** The bytes usable on the volume, or -1 when it is unknown. */
    public long getVolumeFreeSpace(String volume) {
        if (volume == null || !new File(volume).exists()) {
            return -1;
        }
        return new File(volume).getUsableSpace();
    }

    // the path itself or its nearest existing parent
    private static File existing(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path).getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f;
    }
}
