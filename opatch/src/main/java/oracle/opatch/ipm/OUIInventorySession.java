/*
 * Wraps at most one installer install-area control at a time. Each init call first ends the
 * current control, releasing its lock, then opens a new one. initSession picks the read-only flag
 * from the mode. initOPatchWriteSession opens a writable control bound to one home path.
 * endSession releases and clears the control, and calling it again does nothing.
 */
package oracle.opatch.ipm;

import java.io.IOException;

import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiii.OiiiInventoryDoesNotExistException;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;

/**
 * The tool's session on the installer's inventory. Modes of initSession: 0 = read-only,
 * 1 = read-write (locks the central inventory), 2 = read-only without a lock.
 * initOPatchWriteSession locks only the inventory of one home, for parallel patching.
 */
public class OUIInventorySession
{
    private static final int READ_ONLY = 0;
    private static final int READ_WRITE = 1;
    private static final int READ_ONLY_LOCKLESS = 2;

    private String callerVersion;
    private OiiiInstallAreaControl installAreaControl = null;

    public OUIInventorySession(String callerVersion)
    {
        this.callerVersion = callerVersion;
    }

    public void initSession(int mode)
        throws OiiiInventoryDoesNotExistException, OiitTargetLockNotAvailableException,
               IOException
    {
        StringBuffer buff = new StringBuffer("OUIInventorySession::initSession() mode ");
        buff.append(mode);
        buff.append(", caller version ");
        buff.append(callerVersion);
        OLogger.debug(buff);
        // A bad mode is rejected before endSession runs, so the session already open is left in
        // place.
        if (mode != READ_ONLY && mode != READ_WRITE && mode != READ_ONLY_LOCKLESS)
        {
            throw new RuntimeException("Unknown inventory session mode " + mode);
        }
        // The old control is released first, so its lock is dropped before a new one is taken.
        endSession();
        // Modes 0 and 2 both pass true, and only mode 1 passes false; for example, mode 2 gives 2
        // != 1, which is true.
        installAreaControl = new OiiiInstallAreaControl(mode != READ_WRITE, null);
    }

    public void initOPatchWriteSession(String oracleHomePath)
        throws OiiiInventoryDoesNotExistException, OiitTargetLockNotAvailableException,
               IOException
    {
        StringBuffer buff = new StringBuffer("OUIInventorySession::initOPatchWriteSession() home ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);
        endSession();
        // Passes false with the home path, unlike initSession, which passes null.
        installAreaControl = new OiiiInstallAreaControl(false, oracleHomePath);
    }

    public OiiiInstallAreaControl getInstallAreaControl()
    {
        return installAreaControl;
    }

    /**
     * Gives up the inventory lock, if any.
     */
    public void endSession()
    {
        // The null check makes this a no-op when no control is open.
        if (installAreaControl != null)
        {
            installAreaControl.release();
            installAreaControl = null;
        }
    }
}
