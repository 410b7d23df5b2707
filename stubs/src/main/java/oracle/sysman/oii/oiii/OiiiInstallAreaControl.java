// Stand-in for the installer's session on the inventory: it loads the central inventory and saves the changes made to it.
package oracle.sysman.oii.oiii;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import oracle.sysman.oii.oiif.oiifb.OiifbCancelException;
import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;

/**
 * The central inventory is the folder named by inventory_loc in the pointer file
 * (OiipgPropertyLoader.getUnixPtrFileLoc: the system property oracle.installer.invPtrLoc, else
 * the platform's default oraInst.loc). A read-write session holds an exclusive lock on
 * locks/writer.lck, under the central inventory or, for a session limited to one home, under
 * the home's inventory folder, until release().
 */
public class OiiiInstallAreaControl {

    private OiiiInstallInventory inventory;

    private boolean readOnly;

    private RandomAccessFile lockFile;

    private FileLock lock;

    /**
     * @param readOnly true for a session that only reads (it takes no lock)
     * @param lockedHomePath for a read-write session, the home whose inventory alone is locked
     *        (parallel patching of several homes); null locks the central inventory
     */
    public OiiiInstallAreaControl(boolean readOnly, String lockedHomePath)
        throws OiiiInventoryDoesNotExistException, OiitTargetLockNotAvailableException, IOException {
        String ptr = OiipgPropertyLoader.getUnixPtrFileLoc();
        String central = new OiipgPropertyLoader().getLocationFileLoc(ptr);
        if (central.length() == 0) {
            throw new OiiiInventoryDoesNotExistException("No central inventory: the pointer file \"" + ptr
                + "\" is missing or names no inventory_loc");
        }
        this.readOnly = readOnly;
        if (!readOnly) {
            File lockDir = (lockedHomePath == null) ? new File(central, "locks")
                : new File(new File(lockedHomePath, "inventory"), "locks");
            lock(new File(lockDir, "writer.lck"));
        }
        try {
            inventory = new OiiiInstallInventory(new File(central));
        } catch (OiiiInventoryDoesNotExistException e) {
            release();
            throw e;
        } catch (IOException e) {
            release();
            throw e;
        }
    }

    public OiiiInstallInventory getInstallInventory() {
        return inventory;
    }

    /** Writes every change made through the inventory since the last save. */
    public void saveInstallInventory() throws IOException, OiifbCancelException {
        if (readOnly) {
            throw new IOException("The inventory session is read-only");
        }
        inventory.save();
    }

    /** Gives up the lock of a read-write session. */
    public void release() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (lockFile != null) {
                lockFile.close();
            }
        } catch (IOException e) {
            // the lock goes with the file
        }
        lock = null;
        lockFile = null;
    }

    private void lock(File f) throws OiitTargetLockNotAvailableException, IOException {
        File dir = f.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the lock folder " + dir);
        }
        lockFile = new RandomAccessFile(f, "rw");
        FileChannel ch = lockFile.getChannel();
        try {
            lock = ch.tryLock();
        } catch (OverlappingFileLockException e) {
            lock = null;
        }
        if (lock == null) {
            lockFile.close();
            lockFile = null;
            throw new OiitTargetLockNotAvailableException("The inventory is locked by another session (" + f + ")");
        }
    }
}
