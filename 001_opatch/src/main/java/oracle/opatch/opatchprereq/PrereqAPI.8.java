package oracle.opatch.opatchprereq;
import static oracle.opatch.OPatchSession.PREREQ;
import static oracle.opatch.SystemCall.runtimeExec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import oracle.opatch.BusyFileProcessor;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OUIReplacer;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rollbackable;
import oracle.opatch.SystemCall.ExecReturn;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus;
import oracle.opatch.opatchsdk.OPatchAnalysisReport.PrereqStatusForPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

/**
 * Static prereq checks, each returning a PrereqResult. FAILED means the condition was found.
 * NOT_EXECUTED means the check could not be carried out.
 */
public class PrereqAPI 
{
    private static List<String> failedPatches = new ArrayList<>();

    /**
     * This API takes in input ORACLE_HOME and array of PatchObject instances.
     *
     * If any action in any of the component is non-rollbackable then
     * Prereq will return FAILED status and in result details it will list
     * top level patch id and all the sub actions that are non-rollbackable.
     *
     * Else Prereq will return PASSED status.
     * @param oracleHomePath ORACLE_HOME path.
     * @param patchObjects array of PatchObject.
     */
    public static PrereqResult checkRollbackable(String oracleHomePath, PatchObject[] patchObjects) {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRollbackable()");
        OLogger.debug(buff);

        // Check if fusion app metadata versions are collected and are valid
        PrereqResult fAppsResObj = checkRollbackableForFusionApps(oracleHomePath, patchObjects);
        // A FAILED or NOT_EXECUTED result from the fusion apps check is returned as is, and no
        // per-patch checking is done. Only a passing result lets the loop run.
        if (fAppsResObj.getResult() == ExecuteStatus.FAILED || fAppsResObj.getResult() == ExecuteStatus.NOT_EXECUTED) {
        	return fAppsResObj;
        }

        // Collects the IDs of failing patches. They are used only for the report written when
        // continue-on-prereq-failure is set.
        List<String> failedPatches = new ArrayList<>();
        // iterate each patch
        for(int pobjIter = 0;pobjIter < patchObjects.length;pobjIter++){
            // Per-patch header. Descriptions of non-rollbackable actions are appended to it, and
            // it becomes a result detail only if the patch fails.
            buff =  new StringBuffer("\nPatch " + patchObjects[pobjIter].getPatchID() +":\n");

            // used for DeBottleneck, to decide include/exclude of a component
            Map<PatchComponent, PatchComponentCheckResult> analyzed = null;

            if (OPatchEnv.isNextGen()) {
                // Any Throwable from the analysis ends the whole check as NOT_EXECUTED, so patches
                // after this one are never examined.
                try {
                    IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
                    analyzed = readServices.analyzePatchComponents(patchObjects[pobjIter],true);
                } catch (Throwable e) {
                    resObj.setResult(ExecuteStatus.NOT_EXECUTED);
                    Vector<String> details = new Vector<String>();
                    details.add("Patch components cannot be analyzed " + e.getMessage());
                    OLogger.justlog(OLogger.SEVERE, "Patch components cannot be analyzed " + e.getMessage());
                    OLogger.printStackTrace(e);
                    resObj.setResultDetails(details);

                    return resObj;
                }
            }
            PatchComponent[] includedPatchComponents = patchObjects[pobjIter].getIncludedPatchComponents();
            PatchAction[] includedPatchActions = new PatchAction[0];
            ArrayList nonRollbackableActions = new ArrayList();

            String cookedPatchID = patchObjects[pobjIter].getCookedPatchID();
            // iterate each component
            for (int i = 0; i < includedPatchComponents.length; i ++) {
                nonRollbackableActions = new ArrayList();
                PatchComponent pc = includedPatchComponents[i];
                // When the next-gen analysis says a component needs no processing, it is marked
                // excluded and none of its actions are tested. setExcluded changes the shared
                // PatchComponent, so later steps that read the same patch object also see it as
                // excluded.
                if (OPatchEnv.isNextGen() && analyzed != null && analyzed.get(pc).getResult().isProcessingNotRequired()) {
                    // exclude this pc so that we don't do rollbackability checking on it
                    pc.setExcluded();
                } else {
                    includedPatchActions = patchObjects[pobjIter].getPatchActionsForComponent(pc);
                    // iterate each action
                    for (int j = 0; j < includedPatchActions.length; j ++) {
                        PatchAction pa = includedPatchActions[j];
                        // Only actions that implement Rollbackable are tested. Any other action
                        // never causes a failure.
                        if (pa instanceof Rollbackable ) {
                            Rollbackable rp = (Rollbackable) pa;
                            boolean actionRollbackable = rp.rollbackable(oracleHomePath, cookedPatchID);
                            if (!actionRollbackable) {
                                nonRollbackableActions.add(rp);
                                String owningComp = pa.getOwningComponentDesc();
                                String desc = rp.getRollbackableDesc(oracleHomePath, owningComp);
                                buff.append(desc);
                                buff.append("\n");
                            }
                        }
                    }
                }
            }

            if (nonRollbackableActions.size() > 0) {
                resObj.setResult(ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                failedPatches.add(patchObjects[pobjIter].getPatchID());
                OLogger.printlnOnLog(buff.toString());
            } else {
                buff = new StringBuffer("\nPatch " + patchObjects[pobjIter].getPatchID() + ":\n");
                buff.append("All the actions are rollbackable.");
                OLogger.verbose(PREREQ, buff);
            }
        }

        // The result is FAILED if any patch failed. Otherwise it is set to PASSED here, after all
        // patches have been checked.
        if (resObj.getResult() != ExecuteStatus.FAILED) {
            buff = new StringBuffer("\nAll the specified patches can be rolled back.");
            OLogger.verbose(PREREQ, buff);
            resObj.setResult(ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkRollbackable Passed"));
        } else {
            // This error message is printed only in a prereq session.
            if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                ZOPErrorMessage.printErrorMessage(42);
            }

            if (OPatchEnv.isContinueOnPrereqFailure()) {
                for (String patchId : failedPatches) {
                    // Every failing patch is reported with the same combined result object.
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ROLLBACKABLE, resObj, PrereqStatusForPatch.FAILED);
                }
            }
        }
        return resObj;
    }

    /**
     * This API takes in input ORACLE_HOME
     *
     * If any services are found to be running, the Prereq
     * will return FAILED status and the details contain
     * the list of the services.
     *
     * @param oracleHomePath ORACLE_HOME path.
     */
    public static PrereqResult checkActiveServices(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkActiveServices()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();

        // On platforms other than Windows, the check always passes without running anything.
        if (!OPatchEnv.isWindows()) {
            buff = new StringBuffer("OS is not Windows, skipping prereq checkActiveServices");
            OLogger.log(OLogger.INFO, buff.toString());
            resObj.setResult(ExecuteStatus.PASSED);
            return resObj;
        }

        StringBuffer execPath = new StringBuffer(oracleHomePath);
        execPath.append(File.separator);
        execPath.append("bin");
        execPath.append(File.separator);
        execPath.append("oradim.exe");
        File execFile = new File(execPath.toString());
        // If oradim is not present, the check cannot run. NOT_EXECUTED is returned, not FAILED.
        if (!execFile.exists()) {
            buff = new StringBuffer("Executable \"");
            buff.append(execPath.toString());
            buff.append("\" was not found in the Oracle Home, "
                    + "so not checking for active services.");
            OLogger.debug(buff);
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        ExecReturn ret = null;
        // The whole command line, including its arguments, is passed as a single array element.
        String[] systemCommand = new String[1];
        buff = new StringBuffer(execPath.toString());
        buff.append(" -ex services enum with image ");
        systemCommand[0] = buff.toString();
        buff = new StringBuffer("PrereqAPI::checkActiveServices() "
                + "command to check for active services in");
        buff.append(systemCommand[0]);
        OLogger.debug(buff);

        String runDir = execFile.getParent();
        buff = new StringBuffer("Invoking \"");
        buff.append(execPath);
        buff.append("\" to find active services");
        OLogger.verbose(PREREQ, buff);
        // The environment array passed to the command holds only ORACLE_HOME.
        String[] envp = new String[1];
        envp[0] = "ORACLE_HOME=" + oracleHomePath;
        StringBuffer ts = new StringBuffer("Start oradim command " + systemCommand[0] + " at ");
        OLogger.logTime(ts);
        ret = runtimeExec(systemCommand, envp, runDir);
        ts = new StringBuffer("Finish oradim command " +  systemCommand[0] + " at ");
        OLogger.logTime(ts);
        buff = new StringBuffer(ret.toString());
        OLogger.debug(buff);
        // If the command fails, the result is NOT_EXECUTED and the output is not parsed.
        if (!ret.isOK()) {
            String eMesg = ret.getErrorMessage();
            buff = new StringBuffer("Failed to execute the command.\n");
            buff.append(eMesg);
            OLogger.debug(buff);
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        String nMesg = ret.getNormalMessage();
        // The check passes unless a matching RUNNING service is found below. Empty or null output
        // therefore passes.
        resObj.setResult(ExecuteStatus.PASSED);

        if ((nMesg != null) && (!nMesg.equals(""))) {
            // Each output line is expected to hold whitespace-separated columns: state first,
            // service name second, image path third. A service counts as active only when its
            // state is RUNNING (any case) and its image path starts with the Oracle Home, compared
            // in lower case. For example, image c:\app\oh\bin\oracle.exe matches home C:\app\oh.
            String[] nMesgLines = nMesg.split("[\n\r]");
            for (int nIndex = 0; nIndex < nMesgLines.length; nIndex++) {
                String[] lineData = nMesgLines[nIndex].split("[ \t\n\f\r]+");
                String lowerCaseOH = oracleHomePath.toLowerCase();
                String column1 = lineData[0];
                String column2 = lineData[1];
                String column3 = lineData[2].toLowerCase();
                if ((column1.compareToIgnoreCase("RUNNING") == 0) &&
                    (column3.startsWith(lowerCaseOH))) {
                    // The header line and the per-patch report entries are added only on the first
                    // matching service. Every later match appends just its name.
                    if (resObj.getResult() != ExecuteStatus.FAILED) {
                        resObj.setResult(ExecuteStatus.FAILED);
                        resObj.addDetail("The following services are active:\n");

                        if (OPatchEnv.isContinueOnPrereqFailure()) {
                            for (String patchId : getPatchesToApplyList()) {
                                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME, resObj, PrereqStatusForPatch.FAILED);
                            }
                        }
                    }
                    resObj.addDetail(column2 + "\n");
                }
            }
        }
        return resObj;
    }

    /**
     * This API takes in input ORACLE_HOME and PatchObject instance.
     *
     * If any files (need to be patched) are found to be active,
     * the prereq will return FAILED status and the details contain the list of the files.
     *
     * @param oracleHomePath ORACLE_HOME path.
     * @param pObj instance of PatchObject.
     */
    public static PrereqResult checkActiveFilesAndExecutables(String oracleHomePath, PatchObject pObj) {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkActiveFilesAndExecutables()");
        OLogger.debug(buff);
        String[] activeExec = new String[0];
        // On Windows, both the files the patch touches and its executables are checked. On other
        // platforms, only the executables are checked.
        if (OPatchEnv.isWindows()) {
            buff = new StringBuffer("\nChecking if the files to be patched are active...");
            OLogger.verbose(PREREQ, buff);
            String[] activeFiles = new String[0];
            try {
                OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                String[][] filesTouched = oneOff.getFilesTouched(oracleHomePath);
                activeFiles = getActiveFiles(filesTouched);
                String[] executables = pObj.getExecutables(oracleHomePath);
                activeExec = getActiveExecutables(executables);
            } catch (RuntimeException e) {
                resObj.setResult(ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured: " + e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }

            if (activeFiles.length > 0) {
                StringBuffer tmpS = new StringBuffer("\nFollowing files are active :\n");
                for (int i = 0; i < activeFiles.length; i++) {
                    tmpS.append(activeFiles[i]);
                    // A newline goes between entries only, never after the last one.
                    if (i+1 != activeFiles.length)
                        tmpS.append("\n");
                }
                resObj.addDetail(tmpS.toString());
                resObj.setResult(ExecuteStatus.FAILED);
                OLogger.printlnOnLog(tmpS.toString());
            } else {
                buff = new StringBuffer("\nThere are no active files.");
                OLogger.verbose(PREREQ, buff);
            }
        } else {
            buff = new StringBuffer("\nInvoking fuser on the executable list...");
            OLogger.verbose(PREREQ, buff);
            try {
                String[] executables = pObj.getExecutables(oracleHomePath);
                activeExec = getActiveExecutables(executables);
            } catch (RuntimeException e) {
                resObj.setResult(ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured: " + e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }
        }

        if (activeExec.length > 0) {
            StringBuffer tmpS = new StringBuffer("\n\nFollowing executables are active :\n");
            for (int i = 0; i < activeExec.length; i++) {
                // Every active executable is added to BusyFileProcessor's shared list, whatever
                // the final result is.
                BusyFileProcessor.getActiveExecutables().add(activeExec[i]);
                tmpS.append(activeExec[i]);
                if (i+1 != activeExec.length)
                    tmpS.append("\n");
            }
            resObj.addDetail(tmpS.toString());

            // In busy-file patching mode, active executables do not fail the check. They are still
            // recorded and the list is printed to the console.
            if (BusyFileProcessor.isFileBusyPatching()) {
                resObj.setResult(ExecuteStatus.PASSED);
                OLogger.println(tmpS.toString());
            } else {
                resObj.setResult(ExecuteStatus.FAILED);
            }

            OLogger.printlnOnLog(tmpS.toString());
        } else {
            buff = new StringBuffer("\nThere are no active executables.");
            OLogger.verbose(PREREQ, buff);
        }

        if (resObj.getResult() != ExecuteStatus.FAILED) {
            resObj.setResult(ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkActiveFilesAndExecutables Passed"));
        } else {
            // A failure here is always written to the report for this patch, whether or not
            // continue-on-prereq-failure is set.
            OUSession.addPrereqResultForPatchesToReport(pObj.getPatchID(), OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES, resObj, PrereqStatusForPatch.FAILED);
        }

        return resObj;
    }

    /**
     * This API takes in input ORACLE_HOME
     *
     * If user is root, then Prereq will return FAILED status.
     * Else it will return PASSED status.
     * @param oracleHomePath ORACLE_HOME path.
     */
    public static PrereqResult checkUserAdminPrivilege(String oracleHomePath) {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkUserAdminPrivilege()");
        OLogger.debug(buff);

        boolean isRoot = false;
        try {
            isRoot = OUIReplacer.isRootAccess(oracleHomePath);
        } catch (Exception e1) {
            OLogger.println("Could not check if user is root. " + e1.getMessage());
            OLogger.printStackTrace(e1);
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail("Could not check if user is root user.");
            return resObj;
        }
        if (isRoot) {
            resObj.setResult(ExecuteStatus.FAILED);
            resObj.addDetail("User has root access. OPatch cannot be executed with root access.");

            // A root user fails the check for every patch in the apply list.
            if (OPatchEnv.isContinueOnPrereqFailure()) {
                for (String patchId : getPatchesToApplyList()) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_USER_ADMIN_PRIVILEGE, resObj, PrereqStatusForPatch.FAILED);
                }
            }
        }
        else {
            resObj.setResult(ExecuteStatus.PASSED);
        }
        return resObj;
    }


    /**
     * This API takes in input ORACLE_HOME and checks the CRS home
     * of a RAC enabled Oracle Home through RacPrereqAPI.
     * @param oracleHomePath ORACLE_HOME path.
     */
    public static PrereqResult checkForCRSHomeIfRAC(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkForCRSHomeIfRAC()");
        OLogger.debug(buff);
        return RacPrereqAPI.checkForCRSHomeIfRAC(oracleHomePath);
    }

    /**
    * This API takes in input ORACLE_HOME and checks the RAC node list
    * through RacPrereqAPI.
    * @param oracleHomePath ORACLE_HOME path.
    */
    public static PrereqResult checkRACNodeList(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRACNodeList()");
        OLogger.debug(buff);
        return RacPrereqAPI.checkRACNodeList(oracleHomePath);
    }

    /**
     * This API takes in input ORACLE_HOME and checks through RacPrereqAPI
     * whether remote commands can be invoked.
     * @param oracleHomePath ORACLE_HOME path.
     */
    public static PrereqResult checkRemoteCommandInvocable(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRemoteCommandInvocable()");
        OLogger.debug(buff);
        return RacPrereqAPI.checkRemoteCommandInvocable(oracleHomePath);
    }

    /**
     * Delegates to RacPrereqAPI to check remote copy and remove on the RAC nodes of this Oracle
     * Home.
     */
    public static PrereqResult checkRemoteCopyAndRemove(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRemoteCopyAndRemove()");
        OLogger.debug(buff);
        return RacPrereqAPI.checkRemoteCopyAndRemove(oracleHomePath);
    }

    /**
     * This API takes in input ORACLE_HOME, array of patch objects
     * and returns conflicting one off patches to apply against a patchset
     * update.
     *
     * @param oracleHomePath Oracle home path.
     * @param patchObjs Array of PatchObject
     */
    public static PrereqResult checkConflictWithPatchsetUpdate(String oracleHomePath, PatchObject[] patchObjs, String sessionName) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkConflictWithPatchsetUpdate()");
        OLogger.debug(buff);
        PrereqResult resObj =  new PrereqResult();
        // A null patch array is treated as FAILED, not NOT_EXECUTED.
        if(patchObjs == null) {
            resObj.addDetail("Got a null entry of one off object array");
            resObj.setResult(ExecuteStatus.FAILED);
            return resObj;
        }

        OneOffEntry[] OHOneOffs = null;
        try {
            OHOneOffs = getInstalledOneOff(oracleHomePath);
        } catch (Throwable t) {
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            buff = new StringBuffer("Throwable Occured: " + t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());
            Exception e =  new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }
        ConflictHandler conflictHandler = new ConflictHandler(true, true, true, true);

        boolean isError = false;
        StringBuffer errBuff = new StringBuffer("\n");
        for(PatchObject po : patchObjs){
            OneOffEntry incomingPatch = po.toOneOffEntry(oracleHomePath);
            // Only incoming patches that are not mini patch sets are compared, and only against
            // installed mini patch sets.
            if(!incomingPatch.isMiniPatchSet()){
                String[] bugsToFix = incomingPatch.getBugIDsFixed();
                PatchAction[] patchActions = getAllValidPatchActions(oracleHomePath, po);
                for (OneOffEntry installedPatch : OHOneOffs) {
                    /*
                     * look for only mini patch set
                     */
                    if (installedPatch.isMiniPatchSet()) {
                        String[] bugsThatSuperset = new String[1];
                        String[] bugsThatConflict = new String[1];
                        String[] filesThatConflict = new String[1];
                        String[] bugsThatSubset = new String[1];
                        OneOffEntry[] ckList = new OneOffEntry[1];
                        ckList[0] = installedPatch;

                        // An incoming patch that overlays this installed patch is not a conflict,
                        // so it is skipped before any bug comparison.
                        if (isOverLayOneOffs(oracleHomePath, incomingPatch,installedPatch)){
                            continue; /* first check if it's actually overlay */
                        }
                        try {
                            // The order of these tests decides the outcome. An installed patch
                            // that is a bug superset is skipped before any subset, bug or file
                            // conflict is looked for. Any of the other three matches produces the
                            // same OUI-67614 message.
                            if (conflictHandler.isBugSuperset(ckList, bugsToFix, bugsThatSuperset)){
                                continue;// check for bug superset
                            } else if (conflictHandler.isBugSubset(ckList, bugsToFix, bugsThatSubset)){
                                isError = true;
                                errBuff.append(OLogger.getString("OUI-67614",new Object[]{incomingPatch.getID(),installedPatch.getID()}));
                                errBuff.append("\n");
                            } else if (conflictHandler.isBugConflict(ckList, bugsToFix, bugsThatConflict)){
                                isError = true;
                                errBuff.append(OLogger.getString("OUI-67614",new Object[]{incomingPatch.getID(),installedPatch.getID()}));
                                errBuff.append("\n");
                            } else if(conflictHandler.isGenericConflict(oracleHomePath, ckList, patchActions, filesThatConflict)) {
                                isError = true;
                                errBuff.append(OLogger.getString("OUI-67614",new Object[]{incomingPatch.getID(),installedPatch.getID()}));
                                errBuff.append("\n");
                            }
                        } catch (Exception e) {
                            resObj.addDetail(e);
                            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
                            OLogger.printStackTrace(e);
                            OLogger.printlnOnLog("Exception occured : " + e.getMessage());
                            return resObj;
                        }
                    }
                }
            }
        }

        // FAILED if any incoming patch conflicted with any installed mini patch set. All conflict
        // messages are combined into one detail.
        if (isError) {
            resObj.addDetail(errBuff.toString());
            resObj.setResult(ExecuteStatus.FAILED);
        }
        else {
            resObj.setResult(ExecuteStatus.PASSED);
        }
        return resObj;
    }


    /**
     * Finds conflicts between the given patches and those installed in the Oracle Home, skipping
     * missing components. The result matrix is sized by the number of given patches on both axes.
     */
    public static ConflictMatrixOutput checkConflictAgainstOHWithDetailSkipMissingComps(
             String oracleHomePath, String sessionName, OneOffEntry[] piOneOffs) {

        CheckConflictAdapter adapter = new CheckConflictAdapter();
        // This preallocated output is returned only when reading the installed patches fails.
        // Otherwise it is replaced by the adapter's result.
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length);

        OneOffEntry[] pohOneOffs = null;
        try {
            pohOneOffs = getInstalledOneOff(oracleHomePath);
            // Logs the installed patch IDs separated by commas, for example "111, 222, 333".
            if (pohOneOffs.length != 0) {
                StringBuffer oBuf = new StringBuffer("\nList of patches in the OH :\n");
                int ohLen = pohOneOffs.length;
                for (int i = 0; i < ohLen; i++) {
                    oBuf.append(pohOneOffs[i].getID());
                    if (i != (ohLen - 1))
                        oBuf.append(", ");
                }
                OLogger.debug(oBuf);
            }
        } catch (Throwable t) {
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            StringBuffer buff = new StringBuffer("Throwable Occured: " + t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());
            Exception e =  new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }

        resObj = adapter.checkConflictAgainstOHWithDetailSkipMissingComps(oracleHomePath, piOneOffs, pohOneOffs);
        checkConflictZOPMessage(resObj, adapter);

        return resObj;
    }

}
