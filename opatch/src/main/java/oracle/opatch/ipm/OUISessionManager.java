/*
 * Keeps a single OUI inventory session for the whole process in static fields and hands it out to
 * callers. A request goes getOUIInventorySession, then instantiate, then setupCISession, which
 * runs the lock retry and wait loop, then createAndInitCISession, which picks the session mode and
 * records it. The shared state is inventorySession plus the isROinit and isRWinit flags. Only
 * read-only sessions are shared: a read-write request is refused while any session is saved.
 * endSavedSession ends the session and clears all three fields, and it must run before a session
 * in another mode can be granted.
 */
package oracle.opatch.ipm;

import java.io.IOException;

import oracle.opatch.OPatchEnv;
import oracle.opatch.ROSessionException;
import oracle.opatch.RWSessionException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiInventoryDoesNotExistException;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;

/**
 * OUISessionManager is responsible for creating/stopping the InventorySession
 * for all clients.
 *
 * An instance of OUISessionManager is a singleton.
 *
 * OUISessionManager has following entry operations:
 * 1. getOUIInventorySession(readOnly, opatchVersion, oracleHomePath) - set up
 *    or retrieve a saved inventory session object
 *
 * 2. endSavedSession() - end active (saved) inventory session object
 */
public class OUISessionManager
{
  /**
   * Set on the first getOUIInventorySession call. endSavedSession does nothing while this is still
   * null, so a session stored only through setInventorySession is not ended there.
   */
  private static OUISessionManager instance         = null;
  private static OUIInventorySession inventorySession = null;
  /**
   * These flags record the mode the saved session was opened in. They are set only after
   * initialization succeeds in createAndInitCISession and cleared together in endSavedSession.
   */
  private static boolean isROinit;
  private static boolean isRWinit;

  /* constructor
   * prevents another instantiation.
   */
  private OUISessionManager()
  {
  }// OUISessionManager()

  /**
   * Set up an inventory session and save it.
   *
   * @param isReadOnly   A boolean indicating whether the session needs
   *                     to be readOnly 
   * @param opatchVersion        The OPatch version.
   * @param oracleHomePath       The oracle home path.
   */
  private static void instantiate(boolean isReadOnly, String opatchVersion, String oracleHomePath)
    throws NullPointerException, RuntimeException
  {
    StringBuffer msg =
      new StringBuffer("OUISessionManager::instantiate()");
    OLogger.debug(msg);

    // instantiate is only called when no session is saved. If one were saved, setupCISession would
    // skip creation and throw a RuntimeException rather than return.
    OUIInventorySession invSession =
      setupCISession(isReadOnly, opatchVersion, oracleHomePath);
    if (invSession == null)
    {
      msg = new StringBuffer("OUISessionManager::instantiate() gets a ");
      msg.append("null OUIInventorySession object");
      OLogger.debug(msg);
      throw new NullPointerException(msg.toString());
    }

    // Saving the session here is what makes later calls return it instead of opening a new one.
    setInventorySession(invSession);

  }// instantiate()

  private static OUIInventorySession createAndInitCISession(boolean isReadOnly, String opatchVersion,
                                                            String oracleHomePath)
                                                     throws OiiiInventoryDoesNotExistException,
                                                     OiitTargetLockNotAvailableException, IOException,
                                                     Exception, Throwable
  {
    StringBuffer buff = new StringBuffer("OUISessionManager::createAndInitCISession()");
    OLogger.debug(buff);

    OUIInventorySession invSession = null;

    try
    {
      buff = new StringBuffer("OUISessionManager::createAndInitCISession() instantiates ");
      buff.append("a OUIInventorySession obj.");
      OLogger.debug(buff);

      invSession = new OUIInventorySession(opatchVersion);

      buff = new StringBuffer("OUISessionManager::createAndInitCISession() init the session");
      OLogger.debug(buff);
      // The read-only path passes 2 to initSession when lockless reads are supported and 0
      // otherwise. The read-write path passes 1 unless parallel patching is on.
      if (isReadOnly)
      {
        if( isReadLocklessSupported(opatchVersion) ) {
          try{
            OLogger.debug(new StringBuffer("OUISessionManager::createAndInitCISession() "
              + "sets up READ-ONLY LOCKLESS session"));
            // Only a RuntimeException from the lockless attempt falls back to a plain read-only
            // init on the same session object. Other exception types go on to the catches below.
            invSession.initSession(2);
          }
          catch(RuntimeException ex) {
            OLogger.debug(new StringBuffer("Exception in setting LOCKLESS session. "
              + "OUISessionManager::createAndInitCISession() sets up READ-ONLY session"));
            invSession.initSession(0);
          }
        }
        else {
          OLogger.debug(new StringBuffer("OUISessionManager::createAndInitCISession() "
            + "sets up READ-ONLY session"));
          invSession.initSession(0);
        }
        // The flag is reached only when init did not throw, so a failed attempt leaves both flags
        // unchanged for the next retry round.
        setROinit(true);
      }
      else
      {
        // oracleHomePath is used only by this parallel-patching write session. The other modes
        // ignore it.
        if (OPatchEnv.isParallelPatching())
        {
          OLogger.debug(new StringBuffer("OUISessionManager::createAndInitCISession() "
                                         + "sets up OPATCH READ-WRITE session"));
          invSession.initOPatchWriteSession(oracleHomePath);
        }
        else
        {
          OLogger.debug(new StringBuffer("OUISessionManager::createAndInitCISession() "
                                         + "sets up READ-WRITE session"));
          invSession.initSession(1);
        }
        setRWinit(true);
      }
    }
    catch (OiiiInventoryDoesNotExistException e)
    {
      // Each catch only logs the exception type and rethrows it unchanged, so setupCISession can
      // still tell a missing inventory apart from a lock failure.
      OLogger.debug(new StringBuffer("OUISessionManager::createAndInitCISession() "
                                    + "throws OiiiInventoryDoesNotExistException"));
      throw e;
    }
    catch (OiitTargetLockNotAvailableException e)
    {
      OLogger.debug(new StringBuffer("OUISessionManager::createAndInitCISession() "
                                    + "throws OiitTargetLockNotAvailableException"));
      throw e;
    }
    catch (IOException e)
    {
      OLogger.debug(new StringBuffer(
                    "OUISessionManager::createAndInitCISession() "
                    + "throws IOException"));
      throw e;
    }
    catch (Exception e)
    {
      OLogger.debug(new StringBuffer(
                    "OUISessionManager::createAndInitCISession() throws Exception"));
      throw e;
    }
    catch (Throwable e)
    {
      OLogger.debug(new StringBuffer(
                    "OUISessionManager::createAndInitCISession() throws Throwable"));
      throw e;
    }
    finally
    {
      // Runs on success and on every failure, so each attempt's log ends with this line.
      OLogger.debug(new StringBuffer("OUISessionManager::createAndInitCISession() done"));
    }
    return invSession;
  }// createAndInitCISession()

  /**
   * setupCISession() to set up an inventory session based on OPatch readOnly setting
   *
   * args:
   *   bool readOnly - true => read only session
   *                   false=> read-write session
   *   String opatchVersion
   *   String oracleHomePath - used when parallel patching is on
   *
   */
  private static OUIInventorySession setupCISession(boolean readOnly,
                                                    String opatchVersion,
                                                    String oracleHomePath) throws RuntimeException
  {
    OUIInventorySession invSession = null;
    // retry counts down once per failed attempt in the catch below. delay is in seconds and is
    // multiplied by 1000 before sleeping.
    int retry        = OPatchEnv.getRetry();
    int delay        = OPatchEnv.getDelay();
    boolean isRetry  = OPatchEnv.isRetry();

    StringBuffer buff = new StringBuffer("setupCISession()");

    // only create a session when none is saved
    if (getInventorySession() == null)
    {
      if (isRetry)
      {
        buff.append(": ");
        buff.append("OUISessionManager::setupCISession() will retry ");
        buff.append(retry);
        buff.append(" times with ");
        buff.append(delay);
        buff.append("-second interval to get an Inventory lock.");
        OLogger.debug(buff);
      } else {
        OLogger.debug(new StringBuffer("OUISessionManager::setupCISession() has no retry getting an Inventory lock."));
      }

      // The do-while runs at least once. It loops again only through the continue in the Exception
      // catch, after a wait, and it leaves through break on success or through a throw.
      int count    = 0;
      String question = OLogger.getString("OUI-67126");
      long startTime = System.currentTimeMillis();
      // maxWait is a limit in whole seconds, measured from startTime across all attempts.
      int maxWait = OPatchEnv.getMaxLockingWait();
      do
      {
        try
        {
          count++;
          buff = new StringBuffer("OUISessionManager::setupCISession() try round # ");
          buff.append(count);
          OLogger.debug(buff);
          invSession =
            createAndInitCISession(readOnly, opatchVersion, oracleHomePath);
          if (invSession != null)
          {
            OLogger.debug(new StringBuffer("OUISessionManager::setupCISession() set up session OK"));
            break;
          }
        }
        catch (OiiiInventoryDoesNotExistException e)
        {
          // A missing inventory is never retried. It becomes a RuntimeException with the OUI-67131
          // message and keeps the original stack trace.
          String msg = OLogger.getString("OUI-67131");
          RuntimeException re = new RuntimeException(msg);
          re.setStackTrace(e.getStackTrace());
          throw re;
        }
        catch (UnsupportedOperationException e)
        {
          // UnsupportedOperationException is a RuntimeException, so it must be caught before the
          // generic Exception branch. That keeps it out of the retry path.
          RuntimeException re = new RuntimeException(e.getMessage());
          re.setStackTrace(e.getStackTrace());
          throw re;
        }
        catch (Exception e)
        {
          if (isRetry)
          {
            // Worked example: with retry 3, failures one to three bring the count down to 2, 1 and
            // 0 and each waits. The fourth failure brings it to -1 and throws, so there are at
            // most retry+1 attempts.
            if (--retry < 0)
            {
              isRetry = false;
              RuntimeException re = new RuntimeException(e.getMessage());
              re.setStackTrace(e.getStackTrace());
              throw re;
            }
            
            long now = System.currentTimeMillis();
            // Elapsed time is cut down to whole seconds. For example, 9900 ms counts as 9, so with
            // maxWait 10 one more round is still allowed.
            int sofarInSecond = (int)((now - startTime)/1000);

            buff = new StringBuffer("  locking starts at ");
            buff.append(startTime);
            buff.append(", now is ");
            buff.append(now);
            buff.append(", ");
            buff.append(sofarInSecond);
            buff.append(" seconds has gone by.");
            OLogger.debug(buff);

            if (sofarInSecond >= maxWait )
            {
              buff = new StringBuffer("Cannot lock inventory.  Total retry time has exceeded ");
              buff.append(maxWait);
              buff.append(" seconds allowed.");
              RuntimeException re = new RuntimeException(buff.toString());
              re.setStackTrace(e.getStackTrace());
              buff.append(" Locking started at ");
              buff.append(startTime);
              buff.append(" and now is ");
              buff.append(now);
              buff.append(" (");
              buff.append(sofarInSecond);
              buff.append(" seconds has passed)");
              OLogger.debug(buff);
              throw re;
            }

            buff = new StringBuffer(question);
            // Before each wait the user is asked whether to go on, with yes as the default. A no
            // ends the loop at once with the OUI-67127 message.
            boolean proceed = OPatchEnv.proceedWithOperationDefaultYes(buff);
            if (!proceed)
            {
              String msg = OLogger.getString("OUI-67127");
              throw new RuntimeException(msg);
            }
            
            // Sleep for the specified delay
            OLogger.info("OUI-67220");
            try {
              buff = new StringBuffer("OUISessionManager::load() failed to set up Session.  Gonna sleep for ");
              buff.append(delay);
              buff.append(" seconds.");
              OLogger.debug(buff);
              // An interrupt during the sleep is swallowed and the loop continues with the next
              // attempt.
              Thread.sleep(delay*1000);
            }
            catch (InterruptedException ee) {
            }
            
            continue;
          }
          // With retry turned off, any Exception fails on the first attempt, wrapped in a
          // RuntimeException that keeps its message and stack trace.
          RuntimeException re = new RuntimeException(e.getMessage());
          re.setStackTrace(e.getStackTrace());
          throw re;
        }
        catch (Throwable t)
        {
          // Non-Exception throwables are never retried. They are wrapped as RuntimeException, so
          // callers only ever see RuntimeException from this method.
          RuntimeException re = new RuntimeException(t.getMessage());
          re.setStackTrace(t.getStackTrace());
          throw re;
        }
      } while(isRetry);
    }

    // Reached with null when a session was already saved, because the creation block was skipped.
    if (invSession == null) {
      throw new RuntimeException(
                 "Null inventorySession from createCISession()");
    }
    return invSession;
  }//setupCISession()

  /**
   * getOUIInventorySession()
   *
   * get CI session method, to ensure all clients can access the
   * inventory session this way.
   *
   */
  public static synchronized OUIInventorySession
    getOUIInventorySession(boolean readOnly,
                           String opatchVersion,
                           String oracleHomePath)
                           throws RuntimeException, ROSessionException, RWSessionException
  {

    StringBuffer buff = new StringBuffer("OUISessionManager::getInventorySession()");
    OLogger.debug(buff);

    buff = new StringBuffer("Caller Details: \n");
    String caller = "OPatch";
    buff.append("\tCaller Name : ");
    buff.append(caller);
    buff.append("\t");
    buff.append("Caller Version : ");
    buff.append(opatchVersion);
    buff.append("\t");
    buff.append("Requested Read-only access : ");
    buff.append(readOnly);
    OLogger.debug(buff);

    // singleton pattern
    if (instance == null)
    {
      instance = new OUISessionManager();
    }

    // Decision table: a read-only request with no session creates one, reuses a saved read-only
    // session, and is refused if the saved session is read-write. A read-write request creates a
    // session only when none is saved and is refused if the saved session is in either mode.
    if (readOnly)
    {  // RO request
      if (getInventorySession() == null)
      {
        //Read Only case
        instantiate(readOnly, opatchVersion, oracleHomePath);
      }
      // if read-only session is requested, shall ensure no read-write
      // session is ongoing.
      else if (isRWinit())
      {
        throw new RWSessionException("Read-Write session is in progress");
      }
    }
    else
    { // RW request
      if (getInventorySession() == null)
      {
        //Read-write case
        instantiate(readOnly, opatchVersion, oracleHomePath);
      }
      // shall grant access as long as no read-only nor read-write session
      // is ongoing
      else
      { //inventorySession is already there
        // issue exceptions
        if (isROinit())
        {
          throw new ROSessionException("Read-Only session is in progress");
        }
        else if (isRWinit())
        {
          throw new RWSessionException("Read-Write session is in progress");
        }
      }
    }

    // A saved session with neither flag set, such as one stored through setInventorySession, is
    // returned for both kinds of request.
    return getInventorySession();
  }//getOUIInventorySession()

  /*
   * endSavedSession()
   */
  public static void endSavedSession()
  {
    StringBuffer buff = new StringBuffer("OUISessionManager::endSavedSession()");
    OLogger.debug(buff);

    if (instance != null)
    {
      if (getInventorySession() != null)
      { // end active (saved) inventory session
        OLogger.debug(new StringBuffer("OUISessionManager::endSavedSession() "
                                       + "end saved session"));
        OLogger.debug(buff);
        // endSession runs before any state is cleared. If it throws, the session and both flags
        // stay saved and later read-write requests are still refused.
        getInventorySession().endSession();
        setInventorySession(null);
        setROinit(false);
        setRWinit(false);
      }
    }
  }//endSavedSession()
  
  private static boolean isReadLocklessSupported(String opatchVersion) {
    if( "n/a".equals(opatchVersion) )
      return false;
      
    String[] version = opatchVersion.split("\\.");
    String[] versionRef = { "12", "2" };
    boolean bigger = false;
    
    int i;
    // The loop only ever checks index 0. If the major part equals 12, i ends at 1 and the minor
    // parts are compared. Otherwise i stays 0 and the major parts are compared.
    for( i = 0; i < 1; i++ ) {
      if( !version[i].equals(versionRef[i]) )
        break;
    }
  
    // Needs numeric parts, and a second part whenever the major part is 12, for the
    // Integer.valueOf comparison.
    int result = Integer.valueOf(version[i]).compareTo(Integer.valueOf(versionRef[i]));
    if( result >= 0 )
      bigger = true;
    
    return bigger;
  }

  /*
   * get and set methods of the static variables: inventorySession, isRWinit, isROinit
   */
  public static OUIInventorySession getInventorySession()
  {
    return inventorySession;
  }

  /**
   * The public setters change the saved state without ending the old session or adjusting the
   * other fields. getOUIInventorySession makes its decisions from exactly these values.
   */
  public static void setInventorySession(OUIInventorySession invSession)
  {
    OUISessionManager.inventorySession = invSession;
  }

  public static boolean isRWinit()
  {
    return isRWinit;
  }

  public static void setRWinit(boolean isRWinit)
  {
    OUISessionManager.isRWinit = isRWinit;
  }

  public static boolean isROinit()
  {
    return isROinit;
  }

  public static void setROinit(boolean isROinit)
  {
    OUISessionManager.isROinit = isROinit;
  }
}//OUISessionManager()
