// Stand-in for the installer's Windows native calls.
package oracle.sysman.oii.oiip.osd.win32;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class OiipwWin32NativeCalls {

    /** True when another process holds the file open so that it cannot be locked for writing. */
    public static boolean isFileInUse(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return false;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            try {
                FileLock lock = raf.getChannel().tryLock();
                if (lock == null) {
                    return true;
                }
                lock.release();
                return false;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return true;
        }
    }
}
