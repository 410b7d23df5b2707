package oracle.opatch;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

public class OPatchSessionHelper
{

    /**
     * Returns one line per patch whose recorded SIDs differ from the local SID set, or an empty
     * string when there is none. A patch counts only if it has SQL actions, is already installed
     * under the same cooked ID, has a readable SQL property file and has RUNSQL set to true.
     */
    private static String checkIfSidAddtionForSqlPatches(PatchObject[] apPatchObjects, HashSet sidInfo, OneOffEntry[] oneoffs, String oracleHomePath)
    {
        StringBuffer consMessage = new StringBuffer("");
        StringBuffer buff = new StringBuffer();
        String invokeUtil = "applySql";

        if(!OPatchEnv.isRunSql())
        {
            return consMessage.toString();
        }
        for(int i=0; i<apPatchObjects.length; i++)
        {
            if(apPatchObjects[i].isSqlRelatedActions())
            {
                for(int j=0; oneoffs!=null && j<oneoffs.length; j++)
                {
                    if(oneoffs[j].getCookedPatchID().equals(apPatchObjects[i].getCookedPatchID()))
                    {
                        String sqlPropertyFile = OPatchEnv.getSqlPropertyFilePath(oracleHomePath,apPatchObjects[i].getCookedPatchID());
                        File f = new File(sqlPropertyFile);
                        // A missing or unreadable property file is not an error. The scan just
                        // moves on to the next installed entry.
                        if(!f.exists() || !f.canRead())
                            continue;
                        Properties p = getSqlPropertyFromFile(oracleHomePath, apPatchObjects[i].getCookedPatchID());
                        // Stops scanning installed entries for this patch. The outer loop still
                        // continues with the next patch.
                        if(p==null)
                            break;
                        // Boolean.valueOf(null) is false, so a file without RUNSQL is skipped.
                        boolean sqlpropValue =  Boolean.valueOf((String)p.getProperty("RUNSQL")).booleanValue();
                        if(sqlpropValue)
                        {
                            String appliedSid = (String)p.getProperty("SID");
                            if(appliedSid==null)
                                appliedSid = "";
                            HashSet applySet = new HashSet();
                            // StringTokenizer drops empty tokens. "a,,b" gives {a, b}, and an
                            // absent SID gives an empty set.
                            StringTokenizer strTok = new StringTokenizer(appliedSid, ",");
                            while(strTok.hasMoreTokens())
                            {
                                String temp = null;
                                if((temp=strTok.nextToken()) != null)
                                    applySet.add(temp);
                            }

                            // An empty local SID set never reports a mismatch. The SIDs are
                            // compared as sets, so order and repeats do not matter. For example,
                            // local {orcl1} against the recorded value "orcl1,orcl2" gives {orcl1,
                            // orcl2}, which differs, so the message is added.
                            if((sidInfo.size() != 0) && (!sidInfo.equals(applySet)))
                            {
                                buff = new StringBuffer(OLogger.getString("OUI-67288", new Object[] {apPatchObjects[i].getPatchID(), appliedSid, invokeUtil}));
                                consMessage.append(buff);
	
                                consMessage.append("\n");
                            }
                        }
                    }
                }
            }
        }
        return consMessage.toString();


    }

    /**
     * Checks whether the SIDs of the local node differ from the SIDs recorded for
     * installed SQL and online patches.
     */
    static public void checkIfSidAddition(String oracleHomePath, PatchObject[] apPatchObjects)
    throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("checkIfSidAddition()");
        OLogger.debug(buff);

        String[] dbSids = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        String localNode = OPatchEnv.getLocalNode();

        HashSet sidInfo = new HashSet();

        // dbSids and dbNodes are read as parallel arrays indexed together. An entry with an empty
        // node name is counted as belonging to the local node.
        for(int i=0; dbSids!=null && dbNodes!=null && i<dbSids.length; i++)
        {
            if(dbNodes[i].equals(localNode) || dbNodes[i].equals(""))
                sidInfo.add(dbSids[i]);
        }

        OneOffEntry[] oneoffs = null;
        try
        {
            // Any Throwable, including an Error, is logged with its stack trace and rethrown as a
            // RuntimeException that keeps only the message.
            oneoffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
        }
        catch (Throwable t)
        {
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
        StringBuffer consMessage = new StringBuffer("");

        String sqlError = checkIfSidAddtionForSqlPatches(apPatchObjects, sidInfo, oneoffs,oracleHomePath);
        consMessage.append(sqlError);

        String onlineError = checkIfSidAdditionForOnlinePatches(apPatchObjects, sidInfo,oneoffs,oracleHomePath);
        consMessage.append(onlineError);

        // Both the SQL and the online results are gathered first, so one exception reports every
        // mismatch.
        if(!consMessage.toString().equals(""))
            throw new RuntimeException(consMessage.toString());
    }



    /**
     * Handles the Prereqs for auto rollback of patches.
     *
     * @param autorbOneOffs OneOffEntry[] of auto rollback patches
     * @param rbPatchObjects PatchObject[] of auto rollback patches
     * @param apOneOffs OneOffEntry[] of patches to apply
     */
    static public void runAutoRollbackPrereqs(String oracleHomePath, OneOffEntry[] autorbOneOffs, PatchObject[] rbPatchObjects, OneOffEntry[] apOneOffs)
    throws PrereqFailedException
    {
        StringBuffer buff = new StringBuffer();

        // run checkAutoRollbackablePatch check
        PrereqResult autoRollbackCheck = PrereqAPI.checkAutoRollbackablePatch(oracleHomePath, rbPatchObjects);
        OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_AUTO_ROLLBACK_PREREQS, autoRollbackCheck);
        // Only FAILED aborts here. NOT_EXECUTED is let through, unlike in CheckRollbackSid and
        // CheckRollbackable.
        if(autoRollbackCheck.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            buff = new StringBuffer("Prerequisite check \"CheckAutoRollbackablePatch\" for auto-rollback patches failed.");
            buff.append(autoRollbackCheck.toString());
            OLogger.println(buff.toString());
            PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckAutoRollbackablePatch\" for auto-rollback patches failed.");
            throw pe;
        }
        OLogger.log(OLogger.FINE, "All the patch(es) can be auto rolled back.");

        if( Rules.OUIRead_continue() && Rules.SystemWrite_continue() )
        {
            //Check for the corresponding SID's and nodes for the patches which have SQL actions or are online patches.
            OLogger.log( OLogger.FINE, "\nRunning prerequisite check \"CheckRollbackSid\" on auto-rollback patches...");

            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            String localNode = OPatchEnv.getLocalNode();
            //for RAC Env the SIDs should be scoped to currentNode only

            HashSet sidInfo = new HashSet();

            for(int i=0; dbSids!=null && dbNodes!=null && i<dbSids.length; i++)
            {
                if(dbNodes[i].equals(localNode) || dbNodes[i].equals(""))
                    sidInfo.add(dbSids[i]);
            }

            boolean isWarn = false;
            for(int i=0; i<rbPatchObjects.length; i++)
            {
    			// When SQL running is off, only online patches are checked. When it is on, every
    			// patch is checked.
    			if(!OPatchEnv.isRunSql() && !(rbPatchObjects[i]).isOnlinePatch())
    				continue; //skip for non sql patches and non online patches
                // Cleared before each check so that the value read back after the call describes
                // only this patch and never carries over from the previous one.
                OPatchEnv.setSIDSubsetValue("");
                PrereqResult sidCheck = PrereqAPI.checkRollbackSid(oracleHomePath,rbPatchObjects[i],sidInfo,false);
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_AUTO_ROLLBACK_PREREQS, sidCheck);
                if(sidCheck.getResult() == PrereqResult.ExecuteStatus.FAILED ||
                        sidCheck.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                {
                    buff = new StringBuffer("Prerequisite check \"CheckRollbackSid\" failed.");
                    buff.append(sidCheck.toString());
                    OLogger.println(buff.toString());
                    PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckRollbackSid\" failed.");
                    throw pe;
                }
                // A non-empty value only warns and does not fail. The loop goes on, so every
                // affected patch is listed before the single prompt below.
                String getSid = OPatchEnv.getSIDSubsetValue();
                if(!getSid.equals(""))
                {
                    OLogger.println("");
                    OLogger.println("PatchID: "+rbPatchObjects[i].getPatchID());
                    if(rbPatchObjects[i].isOnlinePatch())
                    {
                        OLogger.warn("OUI-67287", new Object [] {getSid});
                        isWarn = true;
                    }
                    else
                    {
                        OLogger.warn("OUI-67264", new Object [] {getSid});
                        isWarn = true;
                    }
                }
            }
            if(isWarn == true)
            {
                boolean yesNo = false;
                // With force the prompt defaults to yes, otherwise to no. Declining aborts the
                // whole auto-rollback.
                if(OPatchEnv.isForce())
                    yesNo = OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(""));
                else
                    yesNo = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer(""));
                if(!yesNo)
                {
                    PrereqFailedException pe = new PrereqFailedException("Prerequisite check "+"\"CheckRollbackSid\" on auto-rollback failed as per user request");
                    throw pe;
                }
                else
                    OPatchEnv.setSIDSubsetValue("");
            }
        }

        if( Rules.OUIRead_continue() && Rules.SystemWrite_continue() )
        {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckRollbackable\" on auto-rollback patches ...");

            PrereqResult applicableRes = PrereqAPI.checkRollbackable(oracleHomePath, rbPatchObjects);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_AUTO_ROLLBACK_PREREQS, applicableRes);                                                                                              

            if(applicableRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    applicableRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                buff = new StringBuffer("Prerequisite check \"CheckRollbackable\" on auto-rollback patches failed.");
                buff.append(applicableRes.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckRollbackable\" on auto-rollback patches failed.");
                throw pe;
            }
            OLogger.log(OLogger.FINE, "All the actions of the given patches are rollbackable.");
        }


        //RB dependencies
        //check whether dependents for patch to rollback and rollback dependencies are present in the Oracle home
        if( Rules.OUIRead_continue() && autorbOneOffs != null && autorbOneOffs.length > 0 )
        {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchRollbackDependents\" for auto-rollback patches ...");
            String[] oneOffIDs = new String[autorbOneOffs.length];

            for(int i=0; i<autorbOneOffs.length; i++)
                oneOffIDs[i] = autorbOneOffs[i].getID();

            PrereqResult result = PrereqAPI.checkPatchRollbackDependents(oracleHomePath, oneOffIDs);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_AUTO_ROLLBACK_PREREQS, result);

            if(result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    result.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                buff = new StringBuffer("Prerequisite check \"CheckPatchRollbackDependents\" for auto-rollback patches failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckPatchRollbackDependents\" for auto-rollback patches failed.");
                throw pe;
            }
            OLogger.log(OLogger.FINE, "All the required patch(es) are present in the Oracle Home.");
        }

        //To find if the required OPatch version for the patch application is there
        OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckMinimumOPatchVersion\" ...");
        // Not gated by Rules, so this check always runs. Only FAILED aborts it.
        PrereqResult pr2 = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, rbPatchObjects);
        OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_PATCH_ROLLBACK_DEPENDENTS, pr2);

        if(pr2.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            buff = new StringBuffer("Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
            buff.append(pr2.toString());
            OLogger.println(buff.toString());
            throw new PrereqFailedException("Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
        }

        OLogger.log(OLogger.FINE, "Prerequisite check \"CheckMinimumOPatchVersion\" passed.");

        //checking whether the prereq patches of the patches to apply are present
        if( Rules.OUIRead_continue() )
        {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchApplyDependents\" ...");

            PrereqResult result = PrereqAPI.checkPatchApplyDependents(oracleHomePath, apOneOffs);

            if(result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    result.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {

                buff = new StringBuffer("Prerequisite check \"CheckPatchApplyDependents\" failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckPatchApplyDependents\" failed.");
                throw pe;
            }


            //If WLS Patch is not present, we are going to proceed unless the user say's otherwise
            StringBuffer wlsMsg = new StringBuffer("\n");
            StringBuffer wlsOneOff = new StringBuffer(" ");
            boolean hasMissingWlsPrereqs = false;
            // Only optional WLS patches that are missing are gathered here. Each line names one
            // patch to apply and its missing optional IDs, for example "The patch [ 1 ] needs
            // optional WLS patch(es) [ 7 8 ] that are not installed."
            for(int i = 0; i < apOneOffs.length; i++)
            {
                WLSPatch [] wp = apOneOffs[i].getWlsPrereqPatchIDs();
                boolean curRndMissing = false;
                wlsOneOff = new StringBuffer(" ");
                for(int j = 0; wp != null && j < wp.length; j++)
                {
                    if (!wp[j].isRequired() && wp[j].isMissing())
                    {
                        hasMissingWlsPrereqs = true;
                        curRndMissing = true;
                        wlsOneOff.append(wp[j].getPatchID() + " ");
                    }
                }
                if (curRndMissing)
                {
                    wlsMsg.append("The patch [ " + apOneOffs[i].getID() + " ] " //NoI18N
                            + "needs optional WLS patch(es) [" + wlsOneOff.toString() + "] "  //NoI18N
                            + "that are not installed."); //NoI18N
                    wlsMsg.append("\n");
                }
            }
            if (hasMissingWlsPrereqs)
            {
                StringBuffer informMsg = new StringBuffer();

                informMsg.append(wlsMsg);
                // The prompt defaults to yes. Declining throws a RuntimeException with an empty
                // message rather than a PrereqFailedException.
                boolean YesNo = OPatchEnv.proceedWithOperationDefaultYes(informMsg);
                if (!YesNo)
                    throw new RuntimeException("");
            }

            // Prerequisite IDs of all patches to apply are flattened into one list. Duplicates are
            // kept.
            ArrayList prereqIds = new ArrayList();
            StringBuffer commonIDs;
            for(int i = 0; i < apOneOffs.length; i++)
            {
                String[] pOneOffs = apOneOffs[i].getPrereqPatchIDs();
                for(int c = 0; c < pOneOffs.length; c++)
                    prereqIds.add(pOneOffs[c]);
            }

            String[] prereqOneOffs = new String[prereqIds.size()];
            prereqIds.toArray(prereqOneOffs);
            boolean foundCommon = false;
            //getting common patches which are to be applied&rolled back
            commonIDs = new StringBuffer();
            foundCommon = false;
            // A prerequisite of a patch being applied must not also be in the auto-rollback set.
            // foundCommon is never reset, so the first prerequisite that matches throws, and
            // commonIDs then holds that prerequisite once per matching rollback entry.
            for(int j = 0; j < prereqOneOffs.length; j++)
            {
                for(int k = 0; k < autorbOneOffs.length; k++)
                {
                    if(prereqOneOffs[j].equals(autorbOneOffs[k].getID()))
                    {
                        foundCommon = true;
                        commonIDs.append(prereqOneOffs[j]);
                        commonIDs.append(" ");
                    }
                }
                if(foundCommon)
                {
                    OLogger.println("The following prerequisite patch(es) are having conflicts or are subsets of the given patch(es). Please contact Oracle Support Services.");
                    OLogger.println(commonIDs.toString());
                    PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"CheckPatchApplyDependents\" failed.");
                    throw pe;
                }
                else
                    OLogger.log(OLogger.FINE, "All the required patch(es) are present in the Oracle Home.");

            }
        }
    }

}
