package oracle.opatch;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import javax.xml.transform.Transformer;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;

/**
 * Static helpers used during a patch session: merging make actions, confirming non-restorable or
 * non-rollbackable steps, prerequisite and post-apply verification, storage cleanup and running
 * sql scripts.
 */
public class OPatchSessionHelper
{
  // generate MasterPatch final -- pieces the partial RAC files together
  public static void createMPFinal(String oracleHomePath,
		      		String cookedPatchID,
		      		PatchObject[] patchObjects)
    throws IOException
  {
    StringBuffer buff = new StringBuffer("createMPFinal()");
    OLogger.debug(buff);

    // An empty patch array or a blank cooked patch ID is rejected before the null-element check
    // and before the RAC setting is consulted.
    if (patchObjects.length ==0 ||
	cookedPatchID == null ||
	cookedPatchID.equals("")) 
    {
      buff = new StringBuffer("createMPFinal: null or blank cooked patch ID.");
      OLogger.debug(buff);
      throw new IOException(buff.toString());
    }

    try
    {
      //Check that patchObjects elements are not null.
      checkArrayForNull("PatchObject", patchObjects);
    }
    catch(NullPointerException e)
    {
      //Rethrow the failure as an IOException.
      IOException ioe = new IOException(e.getMessage());
      // The stack trace of the null check is kept, so the log points to where the null was found.
      // Callers still only need to handle IOException.
      ioe.setStackTrace(e.getStackTrace());
      throw ioe;
    }

    // user requested don't generate RAC files.
    boolean createRacFile = OPatchEnv.isCreateRacFile();
    if(createRacFile == false)
    {
      // only report the skipped generation when the home's patching
      // model code is not 2
      int	homePatchingModel = PatchingModel.returnModelCode(oracleHomePath);
      if (homePatchingModel != 2)
      {
        buff = new StringBuffer("Users request no RAC file generation.  Do not create MP files.");
        OLogger.println(buff.toString());
      }

      return;
    }

    try
    {
      buff = new StringBuffer(" generating merged make commands for ");
      buff.append(cookedPatchID);
      OLogger.debug(buff);
      RacFileCreator.mergeMakeActions(oracleHomePath, cookedPatchID, patchObjects);

    } catch (IOException e)
    {
      buff = new StringBuffer
	       ("createMPFinal() failed to generate final make " +
	       "file: ");
      buff.append(e.getMessage());
      OLogger.debug(buff);

      // The original exception is rethrown after logging, so callers see the merge failure
      // unchanged.
      throw e;
    }
    return;
  }

  static void promptUserForNonRestorableActions(String oracleHomePath,
						String patchID,
						String cookedPatchID,
						String caller,
						Restorable[] nonRestorableActions
						)
    throws RuntimeException
  {
    StringBuffer buff = new StringBuffer
	      ("OPatchSessionHelper::promptUserForNonRestorableActions.");
    OLogger.debug(buff);

    buff = new StringBuffer();
    for(int i=0; i<nonRestorableActions.length; i++)
    {
       Object obj = nonRestorableActions[i];
       // Null entries are skipped, so one missing action does not stop the remaining descriptions
       // from being listed.
       if(obj == null || !(obj instanceof Restorable))
	continue;

      Restorable ra = (Restorable) obj;
      String desc = ra.getBackupForRestoreDesc(oracleHomePath,
					       cookedPatchID);
      buff.append(desc);
      buff.append("\n");
    }

    // The same newline-joined descriptions go into both the warning and the message used as the
    // exception text.
    OLogger.warn("OUI-67084", new Object[]{caller, patchID, buff.toString()});
    String tmpS = OLogger.getString("OUI-67163", new Object[]{caller,
							      patchID,
							      buff.toString()
							      });

    // The default answer is no. Unless the user agrees to go on, a RuntimeException carrying the
    // formatted message aborts the caller.
    boolean ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo
          (new StringBuffer());
    if(!ignoreBackupError)
      throw new RuntimeException(tmpS);
  }

    static void promptUserForNonRollbackableActions(String oracleHomePath,
					String patchID,
					String cookedPatchID,
					String caller,
					Rollbackable[] nonRollbackableActions
					)
    throws RuntimeException
  {

	StringBuffer buff = new StringBuffer
      ("OPatchSessionHelper::promptUserForNonRollbackableActions().");
    OLogger.debug(buff);

    buff = new StringBuffer();
    for(int i=0; i<nonRollbackableActions.length; i++)
    {
       Object obj = nonRollbackableActions[i];
       if(obj == null || !(obj instanceof Rollbackable))
        continue;

      Rollbackable ra = (Rollbackable) obj;
      String owningComp = "";
      // Only a PatchAction has an owning component description. Other rollbackable actions are
      // described with an empty string.
      if (obj instanceof PatchAction)
      {
          PatchAction pa = (PatchAction)obj;
          owningComp = pa.getOwningComponentDesc();
      }

      String desc = ra.getRollbackableDesc(oracleHomePath,
					       owningComp);
      buff.append(desc);
      buff.append("\n");
    }

    //Print the warning to terminal.
    OLogger.println("\n--------------------------------------------------------------------------------");
    OLogger.warn("OUI-67088", new Object[]{caller, patchID, buff.toString()});
    String tmpS = OLogger.getString("OUI-67164", new Object[]{caller,
                                                              patchID,
                                                              buff.toString()
							      });

    // The default answer is no. Unless the user agrees to go on, a RuntimeException carrying the
    // formatted message aborts the caller.
    boolean ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo
          (new StringBuffer());
    if(!ignoreBackupError)
      throw new RuntimeException(tmpS);

  }

  /**
   * Throws a NullPointerException when the given array is null or
   * has a null element.
   */
  public static void checkArrayForNull(String arrayType,
				       Object[] array)
    throws NullPointerException
  {
    // The message grows in place and stops at the first null, for example "Array of PatchObject
    // has a null element at index 2".
    StringBuffer buff = new StringBuffer("Array of ");
    buff.append(arrayType);
    if(array == null)
    {
      buff.append(" is null");
      throw new NullPointerException(buff.toString());
    }

    for(int i=0; i<array.length; i++)
    {
      if(array[i] == null)
      {
        buff.append(" has a null element at index ");
        buff.append(i);
	throw new NullPointerException(buff.toString());
      }
    }

  }
  public static void performPatchApplicableProductPrereq
    (String oracleHomePath, PatchObject patchObject)
    throws PrereqFailedException
  {

    // patch needs to be checked for applicable product
    // before being applied to a product
    OLogger.log(OLogger.FINE, "Running Prerequisite check \"CheckApplicableProduct\"...\n");

    PrereqResult resObj = PrereqAPI.checkApplicableProduct(oracleHomePath, patchObject);
    StringBuffer buff = new StringBuffer
      ("OPatch checks if the patch is applicable on this home product type");

    OLogger.debug(buff);

    // Both FAILED and NOT_EXECUTED abort the apply. Any other status lets it continue.
    if (resObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
    {
      buff = new StringBuffer("Prerequisite check \"CheckApplicableProduct\" failed.\n");
      buff.append(resObj.toString());
      buff.append("\n");
      throw new PrereqFailedException(buff.toString());
    }

    if (resObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
    {
      buff = new StringBuffer("Prerequisite check \"CheckApplicableProduct\" could not be executed.\n");
      buff.append(resObj.toString());
      buff.append("\n");
      throw new PrereqFailedException(buff.toString());
    }
  }

  /**
   * set file encoding that machine is using to given Transformer
   *
   *  @param trans : Transformer object which requires encoding to be set
   *  @param inFilePath : a File path to which encoding has been set
   */
  public static void setFileEncodingValue ( Transformer trans,
                                            String inFilePath )
  {

    // If Transformer object is not given, simply return
    if ( trans == null )
      return;

    // This is the platform default encoding. When it is unset or empty, the Transformer keeps its
    // own output encoding.
    String defaultEncodingName = System.getProperty ("file.encoding");

    // If defaultEncodingName is null or empty, no encoding will be set to Transformer
    if ( defaultEncodingName == null || defaultEncodingName.equals ("") )
    {
      OLogger.printlnOnLog ( OLogger.INFO, "Failed to get Encoding Value from machine before writing " + inFilePath );
      return;
    }

    OLogger.printlnOnLog ( OLogger.INFO, "Registered Encoding value is : " + defaultEncodingName + " for the " + "file " + inFilePath );

    // Registers encoding name to Transformer object
    trans.setOutputProperty ("encoding", defaultEncodingName );

    return;

  }  // setFileEncodingValue

  /**
   * remove the scratch and backup directories related to a specified patch ID
   *
   * @param cookedPatchID - the patch ID in question
   */
  public static void cleanupPatchStorage(String oracleHomePath,
					 String cookedPatchID)
  {
    StringBuffer backup = new StringBuffer
        (OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID));
    backup.append (File.separator);
    // The copy is taken after the separator is appended, so both paths share the storage prefix
    // and end in "scratch" and "backup".
    StringBuffer scratch = new StringBuffer (backup.toString());
    scratch.append ("scratch");
    backup.append ("backup");
    File f = new File (scratch.toString());
    boolean debug = true;
    // Only directories that exist are removed, so a patch with no scratch or backup area is not an
    // error.
    if (f.exists())
      SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, f, debug);

    f = new File (backup.toString());
    if (f.exists())
      SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, f, debug);

    return;
  }


	// returns the unique applicable "re-link" actions in the "patchObjects"
  public static MakeAction[] getIncludedMakeActions(String oracleHomePath,
    PatchObject[] patchObjects)
  {
    StringBuffer buff = new StringBuffer
	      ("OPatchSessionHelper::getIncludedMakeAction()");
    OLogger.debug(buff);
    ArrayList orderedList = new ArrayList();
    // A null array is treated like an empty one, and the method returns an empty array rather than
    // null.
    int size = (patchObjects != null ? patchObjects.length : 0);
    MakeAction[] includedMakeActions = new MakeAction[0];

    if(size == 0)
    {
      buff = new StringBuffer("PatchObject array is null or of size 0");
      OLogger.debug(buff);
      return includedMakeActions;
    }

    // the skipped duplicate re-links
    ArrayList skipList = new ArrayList();

    for(int i=0; i<size; i++)
    {
      PatchObject patchObject = patchObjects[i];
      String patchLoc = patchObject.getPatchLocation();
      PatchComponent[] pcs = patchObject.getIncludedPatchComponents();

      for(int j=0; j<pcs.length; j++)
      {
	PatchComponent pc = pcs[j];
	PatchAction[] pas = patchObject.getPatchActionsForComponent(pc);
	for(int k=0; k<pas.length; k++)
	{
	  PatchAction pa = pas[k];
	  // Only make actions that also implement Applicable, were applied OK and are applicable to
	  // this home and patch location are collected.
	  if(pa instanceof MakeAction && pa instanceof Applicable &&
	     pa.isAppliedOK())
	  {

	    MakeAction ma = (MakeAction) pa;
	    Applicable app = (Applicable) pa;
	    if (app.applicable(oracleHomePath,
	      patchLoc))
	    {
		// add only unique actions
		if (!orderedList.contains (ma))
		  orderedList.add (ma);
		else		// put in skipList instead
		  skipList.add (ma);
	    }
	  }
	}
      }
    }

    size = orderedList.size();
    includedMakeActions = new MakeAction[size];

    for (int i = 0; i < size; i++)
    {
      Object obj = orderedList.get(i);

      if(!(obj instanceof MakeAction))
      {
	buff = new StringBuffer
                ("MergedPatchObject::getIncludedMakeActions() :");
	buff.append("failed to retrieve MakeAction.");
	throw new RuntimeException(buff.toString());
      }

      includedMakeActions[i] = (MakeAction)obj;
    }

    if (skipList.size() > 0)
    {
      StringBuffer msg = new StringBuffer ("The following re-links will ");
      msg.append ("eventually be skipped because they are duplicates: ");

      for (int i = 0; i < skipList.size(); i++)
      {
	Object obj = skipList.get (i);
	if (obj instanceof MakeAction)
	{
	  MakeAction ma = (MakeAction) obj;
	  // Each target is followed by ", ", including the last one.
	  msg.append (ma.getMakeTarget()).append (", ");
	}
      }
      OLogger.printlnOnLog (msg.toString());
    }

    return includedMakeActions;
  }


  // returns false if any of the given actions failed verification
  public static boolean verifyPatchAction(String oracleHomePath,
    String patchLoc,
    ArrayList copyActionToVerify,
    ArrayList jarActionToVerify,
    ArrayList arActionToVerify,
    ArrayList pluginActionToVerify,
    ArrayList makeActionToVerify,
    IIPMReadServices readServices
    ) throws IOException
  {
    ArrayList failAction = new ArrayList();
    int size = copyActionToVerify.size();;
    boolean ok = true;

    if(size > 0)
    {
      OLogger.log(OLogger.FINE, "\n   verifying copy files.");
      OLogger.printlnOnLog("   verifying " + size + " copy files.");
      for(int i=0; i<size; i++)
      {
        CopyAction ca = (CopyAction)copyActionToVerify.get(i);
        ok = ca.verify(oracleHomePath, patchLoc);
        if(!ok)
        {
          failAction.add(ca);
        }
      }
    }

    size = jarActionToVerify.size();
    // Jar verification runs once for the whole home and patch location, even when no jar actions
    // are listed. Results are keyed by class name, and an action with no entry in the map is not
    // counted as a failure.
    HashMap result = JarActionHelper.verify(oracleHomePath, patchLoc);


    if(size > 0)
    {
      for(int i=0; i<jarActionToVerify.size(); i++)
      {
        JarAction ja = (JarAction) jarActionToVerify.get(i);
        StringBuffer buff = new StringBuffer("Verifying Jar Action: ");
        buff.append(ja.toString());
        OLogger.log(OLogger.FINEST, buff.toString());
        Boolean rs = (Boolean) result.get(ja.getClassName());
        if (rs != null && !rs.booleanValue())
          failAction.add(ja);
      }
    }

    size = arActionToVerify.size();
    if(size > 0)
    {
      OLogger.log(OLogger.FINE, "\n   verifying archive files.");
      OLogger.printlnOnLog("   verifying " + size + " archive files.");
      // Actions sharing a relative archive path are folded into the first one seen through club().
      // Every action in the list is still verified one by one afterwards.
      HashMap archives = new HashMap();
      for(int i=0; i<arActionToVerify.size(); i++)
      {
        ArchiveAction aa = (ArchiveAction) arActionToVerify.get(i);
        String archive = aa.getRelativeArchivePath();
        if(archives.containsKey(archive))
        {
          ArchiveAction tmp = (ArchiveAction)archives.get(archive);
          tmp.club(aa);
        }
        else
        {
          archives.put(archive, aa);
        }
      }
      for(int i=0; i<arActionToVerify.size(); i++)
      {
        ArchiveAction aa = (ArchiveAction) arActionToVerify.get(i);
        ok = aa.verify(oracleHomePath, patchLoc);
        if(!ok)
        {
          // a size difference of 4 on these platforms is a known issue:
          // warn instead of recording a failure
          boolean needToRecord = true;

          long arSizeDiff = aa.getSizeDiff();
          if(arSizeDiff == 4)
          {
            int currentPlatformValue =  PatchObjectUtil.getARU_ID(oracleHomePath, readServices);
            if (currentPlatformValue == 23 || currentPlatformValue == 173 || currentPlatformValue == 267 )
            {
              String msg = "Verification of 'ar' actions failed. This is a known issue for this platform."
                + " Please check the note 353150.1 on \"https://support-portal.example\" for further information.";
              OLogger.printlnOnLogAndVerbose(msg);
              needToRecord = false;
            }
          }

          // Reseting the Sizediff value back to 0
          aa.setSizeDiff(0);

          if(needToRecord)
            failAction.add(aa);
        }
      }
    }

    size = pluginActionToVerify.size();
    if(size > 0)
    {
      OLogger.log(OLogger.FINE, "\n   verifying plugin actions.");
      OLogger.printlnOnLog("   verifying " + size + " plugin actions.");
      for(int i=0; i<pluginActionToVerify.size(); i++)
      {
        Verifiable va = (Verifiable)pluginActionToVerify.get(i);
        ok = va.verify(oracleHomePath, patchLoc);
        if(!ok)
          failAction.add(va);

      }
    }

    size = failAction.size();

    int nCopyFail = 0;
    int nJarFail = 0;
    int nArchiveFail = 0;
    int nPluginFail = 0;
    if(size > 0)
    {
      for(int i=0; i<size; i++)
      {
        Object obj = failAction.get(i);
        // Verifiable is tested last, so an action that is also a copy, jar or archive action is
        // counted under that type rather than as a plugin failure.
        if(obj instanceof CopyAction)
          nCopyFail++;
        else if(obj instanceof JarAction)
          nJarFail++;
        else if(obj instanceof ArchiveAction)
          nArchiveFail++;
        else if(obj instanceof Verifiable)
          nPluginFail++;
      }
    }

    // Cleanup runs before the result is reported. A verify directory is removed only when its
    // category had zero failures, so directories with failed checks stay on disk.
    cleanupPatchStorageVerify(oracleHomePath, nJarFail, nArchiveFail);

    if(size > 0)
    {
      if(nCopyFail > 0)
      {
        StringBuffer buff = new StringBuffer("There are ");
        buff.append(nCopyFail);
        buff.append(" copy files under ORACLE_HOME that are not patched.");
        OLogger.log(OLogger.SEVERE, buff.toString());
      }
      if(nJarFail > 0)
      {
        StringBuffer buff = new StringBuffer("There are ");
        buff.append(nJarFail);
        buff.append(" jar files under ORACLE_HOME that are not patched.");
        OLogger.log(OLogger.SEVERE, buff.toString());
      }
      if(nArchiveFail > 0)
      {
        StringBuffer buff = new StringBuffer("There are ");
        buff.append(nArchiveFail);
        buff.append(" archive files under ORACLE_HOME that are not patched.");
        OLogger.log(OLogger.SEVERE, buff.toString());
      }
      if(nPluginFail > 0)
      {
        StringBuffer buff = new StringBuffer("There are ");
        buff.append(nPluginFail);
        buff.append(" plugin actions that are not performed properly.");
        OLogger.log(OLogger.SEVERE, buff.toString());
      }

      // Any recorded failure, plugin failures included, makes the whole verification return false.
      return false;
    }
    else
      return true;

  }

  /**
   * remove the jar and archive verify directories when their
   * verification had no failures
   */
  private static void cleanupPatchStorageVerify(String oracleHomePath,
          int nJarFail,
          int nArchiveFail)
  {
    // we can remove jar creation dir
    // whose basepath is coded in variable called cleanDir
    try
    {
      // Each cleanup has its own try block, so a failure removing the jar directory does not stop
      // the archive cleanup. Every Throwable is swallowed here.
      if (nJarFail == 0)
      {
        String cleanDir =
          OPatchEnv.getPatchStorageVeirifyDirectoryPathForJar(oracleHomePath);
        String verifyDir = "verify";
        File dirToDelete = new File(cleanDir);

        StringBuffer buff = new StringBuffer("Cleaning up \"");
        buff.append(dirToDelete);
        buff.append("\" under \"");
        buff.append(oracleHomePath);
        buff.append("\", \"");
        buff.append(verifyDir);
        buff.append("\".");

        OLogger.log(OLogger.FINE, buff.toString());
        SystemCall.deleteRecurse(oracleHomePath, verifyDir, dirToDelete, true);
      }
    }
    catch (Throwable t)
    { }

    // we can remove archive creation dir
    // whose basepath is coded in variable called cleanDir
    try
    {
      if (nArchiveFail == 0)
      {
        String cleanDir =
          OPatchEnv.getPatchStorageVeirifyDirectoryPathForArchive(
              oracleHomePath);
        String verifyDir = "verify";
        File dirToDelete = new File(cleanDir);

        StringBuffer buff = new StringBuffer("Cleaning up \"");
        buff.append(dirToDelete);
        buff.append("\" under \"");
        buff.append(oracleHomePath);
        buff.append("\", \"");
        buff.append(verifyDir);
        buff.append("\".");

        OLogger.log(OLogger.FINE, buff.toString());
        SystemCall.deleteRecurse(oracleHomePath, verifyDir, dirToDelete, true);
      }
    }
    catch (Throwable t)
    { }

    return;
  }

	/**
	 * remove patch unzip area
	 *
	 */
	public static void cleanupPatchUnzipArea()
	{
		try
		{
			String path = OPatchEnv.getPatchUnzipLocation();
			// A session with no unzip location has nothing to remove.
			if(path == null || path.equals(""))
			{
				// nothing to do
				return;
			}

			StringBuffer buff = new StringBuffer("Cleaning up the directory : \"");
			buff.append(path).append("\"...");
			OLogger.debug(buff);

			deleteRecurse(path);
		}
		catch(Exception e)
		{
			// do not propagate this exception as
			// it has no effect on success/failure
			// of op operation.
			// just ignore it.
		}
	}

	/**
	 * remove archive unzip area
	 *
	 */
	public static void cleanupUnzipActionArea()
	{
		try
		{
			String path = OPatchEnv.getPatchStorageDirectoryPath(OPatchEnv.getOracleHome()) +
			File.separator +"unzip_action";
			if(path == null || path.equals(""))
			{
				// nothing to do
				return;
			}

			StringBuffer buff = new StringBuffer("Cleaning up the directory : \"");
			buff.append(path).append("\"...");
			OLogger.debug(buff);

			deleteRecurse(path);
		}
		catch(Exception e)
		{
			// do not propagate this exception as
			// it has no effect on success/failure
			// of op operation.
			// just ignore it.
		}
	}

  /**
	 * executes a sql script on each local db instance
	 *
	 * @param sqlFilePath : the location of sql script in question
	 *
	 * @throws RuntimeException if fails any task
	 */
	public static void runSqlScript(String sqlFilePath, boolean sqlMigrate)
		throws RuntimeException
	{
		StringBuffer buff = new StringBuffer
			("OPatchSessionHelper::runSqlScript()");
		OLogger.debug(buff);


		// Without -sql the method returns before the system write rule is consulted.
		if (OPatchEnv.isRunSql() == false) 		// no -sql
		{
			return;
		}

		// proceed to run sql script
		// as system rule allows
		// check if need to proceed further
		if (Rules.SystemWrite_continue())
		{
			// These arrays are read in parallel by SID index, so each must be at least as long as
			// dbSids.
			String[] dbSids = OPatchEnv.getDBSIDs();
			String[] dbUsers = OPatchEnv.getDBUsers();
			String[] dbPasswds = OPatchEnv.getDBPasswds();
			String[] dbNodes = OPatchEnv.getDBNodes();

			// Missing SIDs are an error rather than a silent no-op, because the caller asked for
			// sql to be run.
			if(dbSids == null || dbSids.length < 1)
			{
				RuntimeException re = new RuntimeException
					("Custom sql script execution : Database SIDs are not provided.");
				throw re;
			}

			String localNode = OPatchEnv.getLocalNode();

			// execute each sql script on each db instance
			for(int sidIter=0; sidIter<dbSids.length; sidIter++)
			{
				// A null or blank node means the entry runs here. An entry naming another node is
				// skipped.
				if(dbNodes[sidIter] != null && !dbNodes[sidIter].equals("") &&
				   !dbNodes[sidIter].equals(localNode))
					// skip non-local node
					continue;

				SystemCall.ExecReturn ret = null;
				String oracleHomePath = OPatchEnv.getOracleHome();
				try
				{
					// bring the db instance up
					boolean startupStatus = SQLUtilities.startupDB(oracleHomePath,
																												OPatchEnv.isSqlMigrate(),
																												dbUsers[sidIter],
																												dbPasswds[sidIter],
																												dbSids[sidIter]);
					// This throw is inside the try block, so it is caught below and rethrown with
					// the script path and SID added.
					if(!startupStatus)
					{
						RuntimeException re = new RuntimeException("Unable to startup the DB \"" +
							dbSids[sidIter] + "\"");
						throw re;
					}

					ret = SQLUtilities.runSqlScript(oracleHomePath,
																					sqlFilePath,
																					dbUsers[sidIter],
																					dbPasswds[sidIter],
																					dbSids[sidIter]);
				}
				catch(Exception e)
				{
					buff = new StringBuffer(e.getMessage());
					OLogger.debug(buff);
					buff.append("\n");
					buff.append("Failed to execute the sql script \"").
					append(sqlFilePath).append("\"").append(" on db instance \"").
					append(dbSids[sidIter]).append("\"");
					// The first failing instance aborts the loop, and instances after it are not
					// run.
					throw new RuntimeException(buff.toString(), e);
				}
			}
		}
	}

}
