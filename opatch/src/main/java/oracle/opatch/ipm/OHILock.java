package oracle.opatch.ipm;

import oracle.opatch.OPatchEnv;
import oracle.opatch.ROSessionException;
import oracle.opatch.RWSessionException;
import oracle.opatch.opatchlogger.OLogger;

/**
 * A lock on the inventory of one Oracle home: shared for reading, exclusive for writing. It holds
 * the inventory session of the tool for as long as it is not released.
 */
public class OHILock
{
    private String oracleHomePath;
    private boolean writerLock;
    private OUIInventorySession session;
    /**
     * False when the lock borrows a session another caller opened; release then leaves that
     * session running.
     */
    private boolean ownsSession = true;

    private OHILock(String oracleHomePath, boolean writerLock, OUIInventorySession session)
    {
        this.oracleHomePath = oracleHomePath;
        this.writerLock = writerLock;
        this.session = session;
    }

    /**
     * Locks the inventory of the home. A reader uses a read-write session already in progress;
     * a writer ends a read-only session in progress and opens a read-write one.
     */
    public static OHILock lock(String oracleHomePath, boolean shared) throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("OHILock::lock() home \"");
        buff.append(oracleHomePath);
        buff.append("\", shared = ");
        buff.append(shared);
        OLogger.debug(buff);
        String version = OPatchEnv.getCallerVersion();
        // "n/a" is the marker OUISessionManager treats as an unknown version, which turns off
        // lockless reads.
        if (version == null || version.length() == 0)
        {
            version = "n/a";
        }
        OUIInventorySession session = null;
        boolean writer = !shared;
        boolean owner = true;
        if (shared)
        {
            try
            {
                session = OUISessionManager.getOUIInventorySession(true, version, oracleHomePath);
            }
            catch (RWSessionException e)
            {
                // a writer may read
                session = OUISessionManager.getInventorySession();
                // The borrowed read-write session is not owned, so releasing this reader does not
                // end the writer's session.
                owner = false;
            }
        }
        else
        {
            try
            {
                session = OUISessionManager.getOUIInventorySession(false, version, oracleHomePath);
            }
            catch (ROSessionException e)
            {
                // A saved read-only session is ended so the writer can open its own. A second
                // failure propagates to the caller.
                OUISessionManager.endSavedSession();
                session = OUISessionManager.getOUIInventorySession(false, version, oracleHomePath);
            }
            catch (RWSessionException e)
            {
                // Another read-write session is in progress; this lock shares it and never ends
                // it.
                session = OUISessionManager.getInventorySession();
                owner = false;
            }
        }
        OHILock lock = new OHILock(oracleHomePath, writer, session);
        lock.ownsSession = owner;
        return lock;
    }

    public String getOracleHomePath()
    {
        return oracleHomePath;
    }

    public boolean isWriterLock()
    {
        return writerLock;
    }

    public OUIInventorySession getCurrentOUISession()
    {
        if (session == null)
        {
            // After release, or for a borrowed lock, this returns whatever session the manager has
            // saved now, which may be null.
            session = OUISessionManager.getInventorySession();
        }
        return session;
    }

    /**
     * Ends the inventory session, which gives up its lock, unless the lock only shares a session
     * that another lock opened.
     */
    public void release()
    {
        StringBuffer buff = new StringBuffer("OHILock::release() home \"");
        buff.append(oracleHomePath);
        buff.append("\"");
        OLogger.debug(buff);
        if (ownsSession)
        {
            // Ending the saved session clears the manager's RO/RW state, which affects every lock
            // that shares that session.
            OUISessionManager.endSavedSession();
        }
        session = null;
    }
}
