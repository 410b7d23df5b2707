package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.SQLUtilities;
import oracle.opatch.SystemCall;
import oracle.opatch.UpdateComponent;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

/**
 * Static prereq checks run against an Oracle home. Each returns a PrereqResult. When
 * continue-on-prereq-failure is set, failures are also recorded per patch in the analysis report.
 */
public class PrereqAPI {
    /**
     * Read by checkDBInstanceUp when continue-on-prereq-failure is on, so it must be assigned
     * before that check fails.
     */
    static List<String> patchesToApplyList;
    private static List<String> failedPatches = new ArrayList<String>();

    /**
     * Queries each configured local SID to see whether its instance is up. Inventory or cluster
     * detection problems give NOT_EXECUTED.
     */
    public static PrereqResult checkDBInstanceUp( String oracleHomePath,
            boolean apply)
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkDBInstanceUp()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();

        // Stays empty unless the home is MULTIPLE_NODE. A SID whose node is set to any non-empty
        // name is then treated as remote and is skipped.
        String localNode ="";
        String[] remoteNodes = new String[0];
        try {
            IIPMReadServices readServices = null;
            Rac.RacType racType = null;
    
            try {
                // Any failure loading the inventory, including errors, makes the check
                // NOT_EXECUTED rather than FAILED.
                readServices = PrereqSession.getReadServices (oracleHomePath);
            }
            catch (Throwable t) {
                StringBuffer failBuff = new StringBuffer("Unable to load the inventory for the given Home");
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(failBuff.toString());
                return resObj;
            }
    
            try {
                racType = Rac.getInstance(readServices);
            }
            catch (RuntimeException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured");
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }
    
            /*
             * find the node names
             */
            buff = new StringBuffer (racType.getDetail());
            OLogger.debug(buff);
  
            String toString = Rac.toString(readServices);
            OLogger.printlnOnLog(toString);
            // NO_RAC with this diagnostic means node detection failed. The check stops rather than
            // guess which instances are local.
            if (racType == Rac.RacType.NO_RAC && 
                racType.getRacDiagCode() == Rac.RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL) 
            {
                buff = 
                    new StringBuffer("\nOPatch found issues in detecting the local node and remote_nodes. ");
                buff.append("This could be because of one or more of the following:\n");
                buff.append("   a) Problems with the clusterware detection.\n");
                buff.append("   b) Problems getting the local node name.\n");
                buff.append("   c) Problems getting the remote node names.\n");
                buff.append("   d) Values passed to -local_node or -remote_nodes options are not valid.\n");
                buff.append("Please check the setup and run 'opatch lsinventory' to get the node names.\n"); 
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(buff.toString());
                return resObj;
            }
            
            if (racType == Rac.RacType.MULTIPLE_NODE) {
                localNode = racType.getLocalNode();
                remoteNodes = racType.getRemoteNodes();
                buff =  new StringBuffer ("\nLocal Node : " + localNode);
                if (remoteNodes != null) {
                    buff.append ("\nRemote Nodes : ");
                    for (int i=0; i<remoteNodes.length; i++) {
                        buff.append (remoteNodes[i]);
                        buff.append ("   ");
                    }
                }
                OLogger.verbose(OPatchSession.PREREQ, buff);
            }
        }
        catch (RuntimeException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("Exception occured");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        }

        String [] dbSids  = OPatchEnv.getDBSIDs();
        String [] dbUsers = OPatchEnv.getDBUsers();
        String [] dbPasswds = OPatchEnv.getDBPasswds();
        String [] dbNodes = OPatchEnv.getDBNodes();
        // Entries for SIDs that hit a run failure or an unknown ORA error stay null. True means
        // the instance was found down while not applying.
        Boolean [] SIDStatus = new Boolean[dbSids == null ? 0 : dbSids.length];

        // With no SIDs the result is left as constructed, only a detail is added, and SIDStatus is
        // not stored.
        if (dbSids == null || dbSids.length < 1) {
            resObj.addDetail("OnlinePatch : Database SIDs are not provided.");
            return resObj;
        } 
        else {
            String sqlFilePath = null;
            try {
                sqlFilePath = createSQLFileForStatusCheck (oracleHomePath);
            }
            catch (Exception e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                return resObj;
            }

            boolean allSIDsPassed = true; 

            boolean someSIDsDown = false;
            // dbUsers, dbPasswds and dbNodes are indexed in step with dbSids, so each must be at
            // least as long as dbSids.
            for (int sidIter = 0; sidIter < dbSids.length; sidIter++) {

                /*
                 * If DB instance is not on this node, 
                 * mark it as 'false'.
                 */
                if (dbNodes[sidIter] != null && !dbNodes[sidIter].equals ("") &&
                    !dbNodes[sidIter].equals (localNode)) 
                {
                    // A SID on another node is not queried. False means "not down here", the same
                    // value as an instance that is up.
                    SIDStatus[sidIter] = false;
                    continue;
                }

                SystemCall.ExecReturn ret;
                ret = SQLUtilities.runSqlScript (oracleHomePath, sqlFilePath, dbUsers[sidIter], dbPasswds[sidIter], dbSids[sidIter]);
                boolean ok = ret.isOK();
                if ( !ok) {
                    String msg = ret.getErrorMessage();
                    // Prefers the error stream and falls back to normal output when it is empty,
                    // so the detail is never blank for a failed run.
                    if (msg.equals("")) {
                        msg = ret.getNormalMessage();
                    }
                    resObj.addDetail("DB Instance \"" + dbSids[sidIter] + "\" : " + msg);
                    allSIDsPassed = false;
                }
                else {
                    String normalOutput = ret.getNormalMessage();
                    String searchStr = "ORA-01034";
                    // ORA-01034 must be tested before the generic "ORA-" search below, or a down
                    // instance would be reported as an unknown error. It counts only when sqlplus
                    // itself succeeded, because the error arrives in normal output.
                    int ind = normalOutput.indexOf (searchStr);
                    if (ind != -1) {
                        // During apply, a down instance fails the whole check. Otherwise it is
                        // only recorded as down in SIDStatus and does not fail the check.
                        if (apply) {
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            resObj.addDetail("DB Instance \"" + dbSids[sidIter] + "\" is down or the given SID is invalid.\n");
                        }
                        else {
                            SIDStatus[sidIter] = true; 
                            someSIDsDown = true; 
                        }

                    }
                    else {
                        // Any other ORA code is an unknown failure. The full output goes only to
                        // the log.
                        String oraStr= "ORA-";
                        ind = normalOutput.indexOf (oraStr);
                        if (ind != -1) {
                            resObj.addDetail("DB Instance \"" + dbSids[sidIter] + 
                                            "\" : Unknown error occured. See log file for details.");
                            OLogger.printlnOnLog ("DB Instance \"" + dbSids[sidIter] + "\" : Unknown error occured.");
                            OLogger.printlnOnLog (normalOutput);
                            allSIDsPassed = false;
                        }
                        else {
                            SIDStatus[sidIter] = false; 
                            OLogger.printlnOnLog ("DB Instance \"" + dbSids[sidIter] + "\" is up.\n");
                        }
                    }
                }
            }

            // FAILED is set only by the apply-and-down branch. Run failures and other ORA errors
            // clear allSIDsPassed but leave the result unset. Either way, every patch in
            // patchesToApplyList is reported as failed.
            if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED &&
                    allSIDsPassed)
            {
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            } else {
                if (OPatchEnv.isContinueOnPrereqFailure()) {
                    for (String patchId : patchesToApplyList) {
                        OUSession.addPrereqResultForPatchesToReport(patchId,
                                OPatchPatchPrereq.CHECK_DB_INSTANCE_UP, resObj,
                                OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                    }
                }
            }
            // Stored even when the check failed, so later steps see whatever per-SID status was
            // gathered.
            OPatchEnv.setSIDStatus(SIDStatus);
            return resObj;
        }
    }

    /**
     * Writes db_status.sql into the patch storage directory and returns its path. An existing file
     * is overwritten. IO errors come back as RuntimeException, which the caller turns into
     * NOT_EXECUTED.
     */
    private static String createSQLFileForStatusCheck (String oracleHomePath) {
        // "select * from dual;\nexit;\n"

        StringBuffer buff = new StringBuffer (OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
        buff.append(File.separator);
        buff.append("db_status.sql"); 

        StringBuffer cmds = new StringBuffer();
        cmds.append ("select * from dual");
        // The trailing exit ends the session after the query, so the run does not wait for more
        // input.
        cmds.append (";\nexit;\n");
        try {
            File f = new File(buff.toString()); 
            if (!f.exists())
                f.createNewFile();
            // createNewFile returns false without throwing in some cases, so existence is checked
            // again.
            if (!f.exists())
                throw new RuntimeException ("Cannot create \"" + buff.toString() + "\"");

            FileWriter fw = new FileWriter(f);
            fw.write(cmds.toString());
            fw.close();
        }
        catch(IOException e){
            RuntimeException re = new RuntimeException(e);
            throw re;
        }

        return buff.toString();
    }
   
    public static PrereqResult checkOPatchMinVersionRequirement(
            String oracleHomePath,
            PatchObject[] patchObjects)
    {
        PrereqResult resObj = new PrereqResult();
        // Uses the version of the calling OPatch as the one the patches must accept.
        resObj = checkOPatchMinVersionRequirement(oracleHomePath, patchObjects, OPatchEnv.getCallerVersion());
        return resObj;
    }

    public static PrereqResult checkOPatchMinVersionRequirement( 
            String oracleHomePath, 
            PatchObject[] patchObjects, 
            String version)
    {
        StringBuffer buff = new StringBuffer ("PrereqAPI::checkOPatchMinVersionRequirement()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();
    
        try { 
            // A version shortfall is signalled by a RuntimeException whose message becomes the
            // detail.
            OPatchSessionHelper.checkMinOPatchVersions(patchObjects, version);
        } catch (RuntimeException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(e.getMessage());
        }
                
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer("\nAll patches can be applied using this OPatch.");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkOPatchMinVersionRequirement Passed"));
        } 
    
        // Runs whether or not the check passed. Patches are reported from getFailedPatches, not
        // from this check's outcome.
        if (OPatchEnv.isContinueOnPrereqFailure()) {
            List<String> failedPatches = getFailedPatches();
            for (String patchId : failedPatches) {
                OUSession.addPrereqResultForPatchesToReport(patchId,
                        OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION,
                        resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }
    
        return resObj;
    }

    public static PrereqResult checkPatchsetUpdateComponents (
            String oracleHomePath, PatchObject[] patchObjects)
    {
        StringBuffer buff = new StringBuffer ("PrereqAPI::checkPatchsetUpdateComponents()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();
        if (patchObjects == null) {
            buff = new StringBuffer ("PatchObject Array is null");
            resObj.setResult (PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail (buff.toString());
        }
    
        /*
         * Check if the PatchSet is compatible
         */
        PrereqResult isCompat = new PrereqResult();
        // Compatibility is checked first. If it did not run or failed, its own result is returned,
        // and every patch is reported as failed, not just PSUs.
        isCompat = checkPatchsetUpdateCompatible(oracleHomePath, patchObjects);
    
        if (isCompat.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED &&
            isCompat.getResult() != PrereqResult.ExecuteStatus.FAILED) 
        {
            IIPMReadServices readServices = null;
            try {
                readServices = PrereqSession.getReadServices(oracleHomePath);
            }
            catch (Throwable t) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                OLogger.debug(new StringBuffer ("Throwable occured: " + t.getMessage()));
                resObj.addDetail(t);
                return resObj;
            }
            readServices.getInstalledComponents();
    
            /*
             * For Patch Set Update, check if any component in the UpdateComponent table
             * exists in the Oracle Home
             */
            List<String> failedPatches = new ArrayList<String>();
            for (int i = 0; i < patchObjects.length; i++) {
                // Only Patch Set Updates are checked here, so other patches never fail this
                // prereq.
                if (patchObjects[i].getPatchInventory().isMiniPatchSet()) { //PSU
                    ArrayList updateComp =
                        patchObjects[i].getPatchInventory().getUpdateCompsList();
                    // haveComponents takes a typed array, while the patch inventory gives an
                    // untyped list.
                    UpdateComponent uc[] = new UpdateComponent[updateComp.size()];
                    for (int j = 0; j < updateComp.size(); j++) {
                        UpdateComponent upObj = (UpdateComponent)updateComp.get(j);
                        uc[j] = upObj;
                    }
                    try {
                        // Missing components are signalled by an exception. The failing PSU is
                        // recorded and the loop goes on to the next patch, so all failures are
                        // collected.
                        readServices.haveComponents(uc);
                    }
                    catch (RuntimeException e) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        OLogger.debug
                            (new StringBuffer ("Exception occurred " + e.getMessage()));
                        resObj.addDetail ("\nPatch Set Update " + 
                                patchObjects[i].getPatchID() + ": " + e.getMessage() + "\n");
                        failedPatches.add(patchObjects[i].getPatchID());
                    } 
    
                    /*
                     * For Patch Set Update, check for at least one included components
                     * in UpdateCompsList. 
                     */
                    boolean isAnyUpdateComp = false; 
                    boolean checkZeroComp   = false;
                    for (int j = 0; j < updateComp.size(); j++) {
                        UpdateComponent upObj = (UpdateComponent) updateComp.get(j);
                        if (upObj.isIncluded())
                            isAnyUpdateComp = true;
                    }
    
                    if (!isAnyUpdateComp && checkZeroComp) {
                        buff = new StringBuffer ( new StringBuilder()
                            .append("Patch Set Update \"").append(patchObjects[i].getPatchID())
                            .append("\": There are zero components to be ")
                            .append("upgraded in the Oracle Home.\nPatchset Update requires component version upgrade.\n").toString());
                         resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                         resObj.addDetail(buff.toString());
                         failedPatches.add(patchObjects[i].getPatchID());
                    }
                }
            }
    
            // PASSED only if no PSU failed; failed patch IDs are reported only when
            // continue-on-prereq-failure is on.
            if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("\nAll the components to be upgraded can be done successfully.");
                OLogger.verbose(OPatchSession.PREREQ, buff);
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                OLogger.debug(new StringBuffer("Prereq checkPatchsetUpdateComponents Passed"));
            } else {
                if (OPatchEnv.isContinueOnPrereqFailure()) {
                	for (String patchId : failedPatches) {
                		OUSession.addPrereqResultForPatchesToReport(patchId,
                				OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPONENTS,
                				resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                	}
                }
            }
            return resObj;        
        } else {
            if (OPatchEnv.isContinueOnPrereqFailure()) {
            	for (PatchObject pObject : patchObjects) {
            		OUSession.addPrereqResultForPatchesToReport(pObject.getPatchID(), 
            				OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPONENTS,
            				isCompat, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            	}
            }
            return isCompat;
        }
    }

    /*
     * Prereq to make sure that the components in a patch are processed correctly.
     */
    public static PrereqResult checkComponents (
                String oracleHomePath, PatchObject patchObject, Vector includedPC) throws NoOpPatchException
    {
        StringBuffer buff = new StringBuffer ("PrereqAPI::checkComponents()");
        OLogger.debug(buff);

        PrereqResult resObj = new PrereqResult();

        // Each component is sorted one way. Processable ones go into includedPC, and ones needing
        // no processing are excluded. Unprocessable required ones fail the check, and
        // unprocessable optional ones are excluded.
        boolean failedReqComponent = false;
        boolean ngVersionMismatchFailure = false;

        try {
            IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
            // Passing the rollback mode keeps the analysis consistent with the operation being
            // run.
            Map<PatchComponent, PatchComponentCheckResult> analyzed = readServices.analyzePatchComponents(patchObject, OPatchEnv.isNRollback());
            PatchComponentCheckResult pcCheck = null;
            for (PatchComponent pc : patchObject.getPatchComponents()) {
                // Every patch component is expected to have an analysis entry. A missing one
                // throws on getDetails and ends in NOT_EXECUTED below.
                pcCheck = analyzed.get(pc);
                OLogger.debug(pcCheck.getDetails());

                if (pcCheck.getResult().isProcessComponent()) {
                    includedPC.add(pc);
                }
                else if (pcCheck.getResult().isProcessingNotRequired()) {
                    pc.setExcluded();            // Not required components are marked as 'excluded'
                }
                else {
                    boolean required = pc.isRequired();
                    if (required) {
                        failedReqComponent = true;
                    }
                    else  // This is an optional component 
                          // that we cannot process the component.
                    {
                        pc.setExcluded();
                    }
                    // patching will fail when there is a version mismatch of an NG component 
                    if (IPMUtil.isNextGenUpgradePatchingSupported() 
                            && pcCheck.getResult().isVersionMismatch()) {
                        ngVersionMismatchFailure = true;
                    }
                }
            }
        }
        catch (Throwable t) {
            // includedPC may already hold some components when this path is taken.
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.debug(new StringBuffer ("Throwable occured: " + t.getMessage()));
            resObj.addDetail(t.getMessage());
            return resObj;
        }

        // A next-gen version mismatch takes precedence over a required-component failure. It
        // empties includedPC so the caller has nothing to process. The required-component failure
        // below leaves includedPC as filled.
        if(ngVersionMismatchFailure) {
            includedPC.removeAllElements();
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail("Version Mismatch of Component occured. This Patch cannot be applied");
            return resObj;
        }

        if (failedReqComponent) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail("One or many required components cannot be processed.");
            return resObj;
        }

        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        resObj.addDetail ("CheckComponent prereq succeeded");
        return resObj;
    }

    /*
     * Prereq to make sure that the optional components in a patch
     * are processed correctly.
     */
    protected static PrereqResult checkOptionalComponents (
                String oracleHomePath, PatchObject patchObject, Vector includedPC)
    {
        StringBuffer buff = new StringBuffer ("PrereqAPI::checkOptionalComponents()");
        OLogger.debug(buff);
    
        PrereqResult resObj = new PrereqResult();
    
        try {
            IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
            Map<PatchComponent, PatchComponentCheckResult> analyzedPC = readServices.analyzeOptionalPatchComponents(patchObject, OPatchEnv.isNRollback());
            for (Map.Entry<PatchComponent, PatchComponentCheckResult> entry : analyzedPC.entrySet()) {
                // Only processable optional components are added. The rest are neither excluded
                // nor reported, and the check still passes.
                if (entry.getValue().getResult().isProcessComponent()) {
                    includedPC.add(entry.getKey());
                }
            }
        }
        catch (Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.debug(new StringBuffer ("Throwable occured: " + t.getMessage()));
            resObj.addDetail(t);
            return resObj;
        }
    
        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        return resObj;
    }
}
