package oracle.opatch;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

public class OPatchSessionHelper
{
    /**
     *      To delete the directory
     */
    public static void deleteRecurse(String pathToBeDeleted)
    {
        // ok starts true so that in report mode, where nothing is deleted, the success line is
        // still logged.
        boolean ok = true;

        StringBuffer tmpSb = new StringBuffer();
        File fpToBeDeleted = new File(pathToBeDeleted);

        // A missing path is not an error. It returns without logging anything.
        if (!fpToBeDeleted.exists())
        {                                              /*no such file */
             return;
        }
        if (!fpToBeDeleted.isDirectory())
        {                                              /* if its a file */
            // In report mode the file is left in place, and the log still says it was deleted.
            if (!OPatchEnv.isReport())
            {
                ok = fpToBeDeleted.delete();
            }
            if (!ok)
            {
               OLogger.printlnOnLogAndVerbose("File \"" + pathToBeDeleted + "\" could not be deleted");
            }
            else
            {
               OLogger.printlnOnLogAndVerbose(
                          "Deleted the file \"" + pathToBeDeleted + "\"");
            }
            return;
        }
        if (fpToBeDeleted.isDirectory())
        {               /* if directory */

            File[] lfiles = fpToBeDeleted.listFiles();
            File tmpF = null;

            // Children are removed before their parent because File.delete only removes an empty
            // directory. Failures are logged and never thrown, so a failed child leaves the parent
            // non-empty and its delete fails too.
            for (int i = 0; i < lfiles.length; i++)
            {
                // Each child path is the parent path, the platform separator and the child name,
                // e.g. "/a/b" and "c" give "/a/b/c" on Unix.
                tmpSb = new StringBuffer(fpToBeDeleted.toString());
                tmpSb.append(File.separator);
                tmpSb.append(lfiles[i].getName());
                deleteRecurse(tmpSb.toString());
            }
            if (!OPatchEnv.isReport())
            {
                ok = fpToBeDeleted.delete();
            }
            if (!ok)
            {
                OLogger.printlnOnLogAndVerbose(
                          "Directory \"" + pathToBeDeleted + "\" could not be deleted (FAILURE)");
            }
            else
            {
                OLogger.printlnOnLogAndVerbose(
                          "Deleted the directory \"" + pathToBeDeleted + "\"");
            }
            return;
        }
    }

    /**
     *      To delete contents of a directory except a few
     */
    public static void emptyDirectory(String pathToBeDeleted, boolean isRoot, List filter)
    {
        boolean ok = true;

        StringBuffer tmpSb = new StringBuffer();
        File fpToBeDeleted = new File(pathToBeDeleted);

        if (!fpToBeDeleted.exists())
        {   /* no such file */
             return;
        }

        if (!fpToBeDeleted.isDirectory())
        {         /* if its a file */
            // Unlike deleteRecurse, plain files are deleted even in report mode. The filter is
            // never applied to file names.
            ok = fpToBeDeleted.delete();
            if (!ok)
            {
               OLogger.printlnOnLogAndVerbose("File \"" + pathToBeDeleted + "\" could not be deleted");
            }
            else
            {
               OLogger.printlnOnLogAndVerbose("Deleted the file \"" + pathToBeDeleted + "\"");
            }
           return;
        }

        if (fpToBeDeleted.isDirectory())
        {  /* if directory */
           // The filter is matched against the bare directory name at any depth, not a path. A
           // matching directory is kept with all its contents and nothing is logged for it. The
           // filter is dereferenced as soon as a directory is reached.
           if(!filter.contains(fpToBeDeleted.getName()))
           {
              File[] lfiles = fpToBeDeleted.listFiles();
              File tmpF = null;

              for (int i = 0; i < lfiles.length; i++)
              {
                  tmpSb = new StringBuffer(fpToBeDeleted.toString());
                  tmpSb.append(File.separator);
                  tmpSb.append(lfiles[i].getName());
                  emptyDirectory(tmpSb.toString(), false, filter);
              }
              // The starting directory is only emptied, never removed. ok stays true for it, so
              // the "Deleted the directory" line is logged for the root as well.
              if(!isRoot)
                 ok = fpToBeDeleted.delete();
              if (!ok)
              {
                 OLogger.printlnOnLogAndVerbose(
                           "Directory \"" + pathToBeDeleted + "\" could not be deleted (FAILURE)");
              }
              else
              {
                 OLogger.printlnOnLogAndVerbose("Deleted the directory \"" + pathToBeDeleted + "\"");
              }
           }
           return;
        }
    }

    /**
     *   Run prereqs for rollbackPatch
     */
    public static void runRollbackPrereqs(
          String oracleHomePath,
          PatchObject[] rbPatchObjects) throws PrereqFailedException
    {
        StringBuffer buff = new StringBuffer();

        // rbOneOffs[i] always corresponds to rbPatchObjects[i]. Later checks rely on this pairing.
        OneOffEntry[] rbOneOffs = new OneOffEntry[rbPatchObjects.length];

        for(int i=0; i< rbPatchObjects.length; i++){
            rbOneOffs[i] = rbPatchObjects[i].toOneOffEntry(oracleHomePath);
        }

        OLogger.printlnOnLog("\nRunning prerequisite checks...");

        // Every check below follows one pattern. It records the result in the report, sets an
        // error code, prints the details and throws. The first failing check ends the method, and
        // NOT_EXECUTED counts the same as FAILED unless stated otherwise.
        if (Rules.SystemWrite_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckForInputValues\" ..." );
            PrereqResult chkRes = PrereqAPI.checkForInputValues(oracleHomePath,
                                                  rbOneOffs);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, chkRes);
            if(chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(35);
                buff = new StringBuffer("Prerequisite check \"CheckForInputValues\" failed.");
                buff.append(chkRes.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckForInputValues\" failed.");
                throw pe;
            } else
            {
                OLogger.log(OLogger.FINE,"Input values is present for the all the actions of the given patches." );
            }
        }

        // The DB instance check runs only when at least one patch in the set is a hot patch.
        if (Rules.SystemWrite_continue() && hasHotPatch(new PrereqSet(rbOneOffs)))
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckDBInstanceUp\" ...");
            PrereqResult chkRes =
                    PrereqAPI.checkDBInstanceUp(oracleHomePath, false);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_DB_INSTANCE_UP, chkRes);
            if(chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(36);
                buff = new StringBuffer("Prerequisite check \"CheckDBInstanceUp\" failed.");
                buff.append(chkRes.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckDBInstanceUp\" failed.");
                throw pe;
            } else
            {
                OLogger.log(OLogger.FINE,"The specified DB Instances are up and running." );
            }
        }

        if (Rules.SystemWrite_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckSystemCommandAvailable\" ...");
            // Checked one patch at a time, and the first patch that fails stops the loop. The
            // one-off entry is rebuilt here instead of reusing rbOneOffs.
            for (int i = 0; i < rbPatchObjects.length; i++)
            {
                PrereqResult sysCmdRes =
                    PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                                                          rbPatchObjects[i].toOneOffEntry(oracleHomePath),
                                                          rbPatchObjects[i].getExecutables(oracleHomePath));
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE, sysCmdRes);
                if(sysCmdRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || sysCmdRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                {
                    OPatchStateManagerFactory.getInstance().setErrorCode(37);
                    buff = new StringBuffer("Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                    buff.append(sysCmdRes.toString());
                    OLogger.println(buff.toString());
                    PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                    throw pe;
                } else
                {
                    OLogger.log(OLogger.FINE,"All the required system commands are present." );
                }
            }
        }

        if (Rules.SystemWrite_continue() && !OPatchEnv.isOPATCH_NO_FUSER()) // not enforced when OPATCH_NO_FUSER is set
        {
                // only when the home's instance is down, and not for a DB home in phase 1 of the CAS flow
                if(!OPatchEnv.isOhInstanceUp() &&
                        (!OPatchEnv.isDBHome(oracleHomePath) || !OPatchEnv.isCASFlow() || !OPatchEnv.isCASPhase1()))
                {
                    OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckActiveFilesAndExecutables\" ...");
                    for (int i = 0; i < rbPatchObjects.length; i++)
                    {
                        // A patch flagged to skip this check gets only a debug line. Nothing is
                        // added to the report for it.
                        if (rbPatchObjects[i].isSkipActiveFilesCheck())
                        {
                            buff = new StringBuffer(rbPatchObjects[i].getPatchID());
                            buff.append(" : Prerequisite 'checkActiveFilesAndExecutables' is skipped for this patch.");
                            OLogger.debug(buff);
                        } else
                        {
                            PrereqResult activeFilesRes = PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, rbPatchObjects[i]);
                            OUSession.addPrereqResultToReport(
                                    OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES, activeFilesRes);
                            if (activeFilesRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED
                                    || activeFilesRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                            {
                                OPatchStateManagerFactory.getInstance().setErrorCode(41);
                                buff = new StringBuffer("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                                buff.append(activeFilesRes.toString());
                                OLogger.println(buff.toString());
                                PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                                throw pe;
                            } else
                            {
                                OLogger.log(OLogger.FINE,"None of the executables are active." );
                            }

                        }
                    }
                }
        }

        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckRollbackSid\"...");
                                // set the localnode info if not set.
            if (!OPatchEnv.isLocal())
            {
                                IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
                                Rac.RacType tempRacType = Rac.getInstance(readServices);
                OPatchEnv.setLocalNode(tempRacType.getLocalNode());
            }
            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            String localNode = OPatchEnv.getLocalNode();

            HashSet sidInfo = new HashSet();
            // dbSids and dbNodes are paired by index, and dbNodes must be at least as long as
            // dbSids. An empty node name matches any node. If either array is null the set stays
            // empty.
            for (int i=0; dbSids != null && dbNodes != null && i < dbSids.length; i++)
            {
               if((dbNodes[i].equals(localNode)) || (dbNodes[i].equals("")))
                   sidInfo.add(dbSids[i]);
            }

            boolean isWarn = false;

            for (int i = 0; i < rbPatchObjects.length; i++)
            {

              // The SID check runs only for online patches, unless SQL is to be run, in which case
              // every patch is checked.
              if(!OPatchEnv.isRunSql() && !rbPatchObjects[i].isOnlinePatch())
              {
                 continue;
              }
              // The SID subset value is cleared before each patch and read back after the check. A
              // non-empty value after the check means that patch gets a warning.
              OPatchEnv.setSIDSubsetValue("");

                  PrereqResult sidCheck =  PrereqAPI.checkRollbackSid(oracleHomePath, rbPatchObjects[i], sidInfo, false);
                  OUSession.addPrereqResultToReport(
                          OPatchPatchPrereq.CHECK_ROLLBACK_SID, sidCheck);
                  // Unlike the other checks, no error code is set when this check fails.
                  if (sidCheck.getResult() == PrereqResult.ExecuteStatus.FAILED
                          || sidCheck.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                  {
                      buff = new StringBuffer("Prerequisite check \"CheckRollbackSid\" failed.\n");
                      buff.append("\nPatch ID: " + rbPatchObjects[i].getPatchID() + "\n");
                      buff.append(sidCheck.toString());
                      OLogger.println(buff.toString());
                      PrereqFailedException pe = new PrereqFailedException(
                              "Prerequisite check \"CheckRollbackSid\" failed.");
                      throw (pe);
                  }

               String getSid = OPatchEnv.getSIDSubsetValue();

               // Online and offline patches get different warning messages. Either one defers the
               // decision to the single prompt below.
               if(!getSid.equals(""))
               {
                 OLogger.println("");
                 OLogger.println("PatchID: " + rbPatchObjects[i].getPatchID());

                 // Here we  display the warnings
                 if(rbPatchObjects[i].isOnlinePatch())
                 {
                         OLogger.warn("OUI-67287", new Object[] {getSid});
                         isWarn = true;
                 }
                 else
                 {
                         OLogger.warn("OUI-67264", new Object[] {getSid});
                         isWarn = true;
                 }
               }
           }

           // All SID warnings share one prompt. With force the default answer is yes, otherwise it
           // is no. Declining aborts the rollback as a prerequisite failure.
           if (isWarn)
           {
                 boolean yesNo = false;
                 if(OPatchEnv.isForce())
                 {
                    yesNo = OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(""));
                 }
                 else
                 {
                    yesNo = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer(""));
                 }
                 if(!yesNo)
                 {
                        PrereqFailedException pe = new PrereqFailedException(
                                "Prerequisite check \"CheckRollbackSid\" failed as per user request");
                    throw (pe);
                 }
                 // Cleared only after the user agrees to continue, so the value does not carry
                 // into later steps.
                 OPatchEnv.setSIDSubsetValue("");
           }
        }

        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckRollbackable\" ...");
            PrereqResult fAppsResObj = null;
            // This result is not added to the report, unlike the main CheckRollbackable result
            // below. Both failures set the same error code.
            fAppsResObj = PrereqAPI.checkRollbackableForFusionApps(oracleHomePath, rbPatchObjects);

            if(fAppsResObj.getResult() == PrereqResult.ExecuteStatus.FAILED ||
               fAppsResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(43);
                buff = new StringBuffer("Prerequisite check \"CheckRollbackable\" failed on input rollback patch list.");
                buff.append(fAppsResObj.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException("\nPrerequisite check \"CheckRollbackable\" failed on input rollback patch list.");
                throw pe;
            } else
            {
                OLogger.log(OLogger.FINE,"All the input rollback patches can be rolled back together." );
            }

            PrereqResult applicableRes =
                PrereqAPI.checkRollbackable(oracleHomePath,
                                            rbPatchObjects);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_ROLLBACKABLE, applicableRes);
            if(applicableRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || applicableRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(43);
                buff = new StringBuffer("Prerequisite check \"CheckRollbackable\" failed.\n");
                buff.append("Possible causes are:\n");
                buff.append(" No read or write permission to ORACLE_HOME/.patch _storage \n");
                buff.append(" The ORACLE_HOME/.patch_storage file may have been removed.");
                buff.append(applicableRes.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckRollbackable\" failed.");
                throw pe;
            } else
            {
                OLogger.log(OLogger.FINE,"All the actions of the given patches are rollbackable." );
            }
        }

        if (Rules.OUIRead_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckPatchRollbackDependents\" ...");
            // The IDs keep the order of rbPatchObjects.
            String [] oneOffIDs = new String[rbPatchObjects.length];
            for (int i = 0; i < rbPatchObjects.length; i++)
            {
                oneOffIDs[i] = rbPatchObjects[i].getPatchID();
            }

            PrereqResult result = PrereqAPI.checkPatchRollbackDependents(oracleHomePath, oneOffIDs);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_PATCH_ROLLBACK_DEPENDENTS, result);
            if(result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || result.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(43);
                buff = new StringBuffer("Prerequisite check \"CheckPatchRollbackDependents\" failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckPatchRollbackDependents\" failed.");
                throw pe;
            } else
            {
                OLogger.log(OLogger.FINE,"All the required patch(es) are present in the Oracle Home." );
            }

            // The superset check runs only when the patching model code is 2. Its result is not
            // added to the report.
            int patchingModel = PatchingModel.returnModelCode(oracleHomePath);
            if(patchingModel == 2)
            {
                result = PrereqAPI.checkSupersetRollbacks(oracleHomePath, rbOneOffs);
                if(result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || result.getResult() == PrereqResult.ExecuteStatus.FAILED)
                {
                    OPatchStateManagerFactory.getInstance().setErrorCode(43);
                    buff = new StringBuffer("Prerequisite check \"CheckPatchSupersetRollbacks\" failed.");
                    buff.append(result.toString());
                    OLogger.println(buff.toString());
                    PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckPatchSupersetRollbacks\" failed.");
                    throw pe;
                } else
                {
                    OLogger.log(OLogger.FINE,"There are no superset - subset combinations to be rolled back." );
                }
            }
        }

        // This check is not gated by Rules, so it always runs. Only FAILED aborts; a NOT_EXECUTED
        // result lets the rollback proceed.
        OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckMinimumOPatchVersion\" ...");
        PrereqResult pr = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, rbPatchObjects);
        OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION, pr);
        if(pr.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            OPatchStateManagerFactory.getInstance().setErrorCode(31);
            buff = new StringBuffer("Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
            buff.append(pr.toString());
            OLogger.println(buff.toString());
            PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
            throw pe;
        } else
        {
           OLogger.log(OLogger.FINE, "Prerequisite check \"CheckMinimumOPatchVersion\" passed." );
        }

    }



    /*
     * Util function to populate the console message to the user, if the sid info from the input file
     * does't match with the one at the time of patching.
     */
    private static String checkIfSidAdditionForOnlinePatches( PatchObject[] apPatchObjects, HashSet sidInfo, OneOffEntry [] oneoffs, String oracleHomePath)
    {
         StringBuffer consMessage = new StringBuffer("");
                 //Constant String which notifies the user for warning....
                 StringBuffer buff = new StringBuffer();
                         String invokeUtil;
                         invokeUtil = "enableOnlinePatch";
                 // Read the property from the ORACLE_HOME -- p_ONLINE_SID
                 Properties onlineProp = getOnlinePropertyFromFile(oracleHomePath);
                 // Without the property file there is nothing to compare, and the empty string
                 // means no warnings.
                 if(onlineProp == null)
                 {
                   // there is no property file...nothing to worry
                   return consMessage.toString();
                 }

                 // Check for the  online Patches in the patchObjectArray.
                 for(int i=0; i<apPatchObjects.length; i++)
                 {
                   // Only online patches can carry applied-SID data, so offline patches are
                   // skipped.
                   if(!apPatchObjects[i].isOnlinePatch())
                   {
                         //rollback is for offline patch...nothing to worry
                         continue;
                   }
                   // Check if the patch fo interest is present in OneoffList... and get its applied SID info
                   for(int j=0; oneoffs != null && j<oneoffs.length; j++)
                   {
                      // Patches are matched on the cooked ID, but the property key uses the plain
                      // patch ID. For example, patch "12345" reads the key "12345_ONLINE_SID".
                      if(oneoffs[j].getCookedPatchID().equals(apPatchObjects[i].getCookedPatchID()))
                      {
                           // Yes the patch def is installed in the system. Get the patch ID and its applied SID
                           String patchID = apPatchObjects[i].getPatchID();
                         StringBuffer sidKey = new StringBuffer(patchID);
                         sidKey.append("_ONLINE_SID");

                         String appliedSid = onlineProp.getProperty(sidKey.toString());
                         // A missing key becomes an empty set, which never raises a warning.
                         if(appliedSid == null)
                           appliedSid = "";

                         // Check if the appliedSID is matching with input SID.
                             HashSet applySet = new HashSet();
                         if(appliedSid != null)
                         {
                           // Comma-separated SIDs become a set. Empty tokens are dropped and
                           // spaces are kept, so "a,,b" gives {a, b} while "a, b" gives {"a", "
                           // b"}.
                           StringTokenizer strTok = new StringTokenizer(appliedSid, ",");
                           while(strTok.hasMoreTokens())
                           {
                             String temp = strTok.nextToken();
                                         applySet.add(temp);
                           }
                         }

                         // A warning is raised only when both sets are non-empty and differ. Set
                         // equality ignores order and duplicates, so the stored value "b,a,a"
                         // matches the input {a, b}.
                         if(sidInfo.size()!=0 && !sidInfo.equals(applySet) && applySet.size()!=0 )
                         {
                           // Warn the User that these SIDs will not be rolled back.
                           buff = new StringBuffer(OLogger.getString(
                                           "OUI-67288", new Object[]
                                                   {
                                           apPatchObjects[i].getPatchID(), appliedSid, invokeUtil
                                                   }));

                           // fill the buffer in here
                           consMessage.append(buff);
                           // Each warning ends with a newline, so several patches give one line
                           // each.
                           consMessage.append("\n");
                         }
                      }
                   }
                 }
                 return consMessage.toString();
    }
}
