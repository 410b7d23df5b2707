package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.List;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PrereqSession;
import oracle.opatch.WLSPatch;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchactions.portalAction;
import oracle.opatch.opatchactions.sqlAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

public class PrereqAPI {
    private static List<String> failedPatches = new ArrayList<String>();

    /**
     * Checks each patch in oneOffs for three kinds of prerequisites: WLS patches, interim patch
     * IDs and bug fixes. The result is NOT_EXECUTED if the installed list cannot be read, FAILED
     * if any patch misses a required item, and PASSED otherwise.
     */
    public static PrereqResult checkPatchApplyDependents(String oracleHomePath, OneOffEntry[] oneOffs) {
        StringBuffer buff = new StringBuffer("PrereqAPI::"
                + "checkPatchApplyDependents()");
        OLogger.debug(buff);

        PrereqResult resObj = new PrereqResult();
        OneOffEntry installedOneOffs[] = null;
        String prereqOneOffs[] = null;
        String requiredBugList[] = new String[0];
        WLSPatch wlsPrereqOneOffs[] = null;
        String bugList[] = new String[0];
        // patches that are to be rolled back are left out of the installed list
        ArrayList simulateRBPatchIDs = OPatchEnv.getToBeRolledBackPatchIDs();
        try {
            installedOneOffs = getInstalledOneOff(oracleHomePath);
            // A to-be-rolled-back patch cannot count as satisfying a prerequisite, so it is
            // filtered out before any lookup. With installed {1,2,3} and rollback list {2}, only 1
            // and 3 are searched.
            if (simulateRBPatchIDs != null && simulateRBPatchIDs.size() != 0) {
                ArrayList oneoffList = new ArrayList();
                for (int i = 0; i < installedOneOffs.length; i++) {
                    String installedPatchID = installedOneOffs[i].getID();
                    if (!simulateRBPatchIDs.contains(installedPatchID)) {
                        //not in rollback list, add
                        oneoffList.add(installedOneOffs[i]);
                    }
                }
                installedOneOffs = new OneOffEntry[oneoffList.size()];
                oneoffList.toArray(installedOneOffs);
            }
        } catch (Throwable t) {
            // The RuntimeException keeps the message and stack trace of the Throwable.
            // NOT_EXECUTED tells callers the check never ran, which is different from a FAILED
            // check.
            buff = new StringBuffer("Throwable occured: " + t.getMessage());
            OLogger.printlnOnLog(buff.toString());
            OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(re);
            return resObj;
        }

        OneOffEntry combinedOneOffs[] = new OneOffEntry[installedOneOffs.length
                + oneOffs.length];
        for (int i = 0; i < installedOneOffs.length; i++) {
            combinedOneOffs[i] = installedOneOffs[i];
        }
        int remCount = 0;
        for (int i = installedOneOffs.length; i < combinedOneOffs.length; i++) {
            combinedOneOffs[i] = oneOffs[remCount];
            remCount++;
        }

        // A patch is added once per failing check, so one patch missing both a WLS patch and a bug
        // fix appears twice here and is reported twice.
        List<String> failedPatches = new ArrayList<String>();

        for (int oIter = 0; oIter < oneOffs.length; oIter++) {
            prereqOneOffs = oneOffs[oIter].getPrereqPatchIDs();
            wlsPrereqOneOffs = oneOffs[oIter].getWlsPrereqPatchIDs();

            requiredBugList = oneOffs[oIter].getPrereqBugIDs();

            StringBuffer missingOneOffs = new StringBuffer();
            StringBuffer missingWlsOneOffs = new StringBuffer();
            StringBuffer missingBugs = new StringBuffer();
            boolean prereqNotPresent = false;
            boolean wlsPrereqNotPresent = false;
            boolean bugsNotPresent = false;
            // Separates the missing WLS IDs with commas only between entries, giving "A,B" rather
            // than ",A,B". It is reset for each patch.
            boolean addedOne = false;

            for (int i = 0; i < wlsPrereqOneOffs.length; i++) {
                WLSPatch requiredWlsOneOff = wlsPrereqOneOffs[i];
                boolean found = false;
                Object[] wlsList = OPatchEnv.getWlsPrereqOneOffsList();
                for (int wIndex = 0; wIndex < wlsList.length; wIndex++) {
                    WLSPatch installedWlsOneOff = (WLSPatch) wlsList[wIndex];
                    if (requiredWlsOneOff.equals(installedWlsOneOff)) {
                        found = true;
                        break;
                    }
                }
                // A missing optional WLS patch is only logged and does not fail the check.
                // Required and optional ones are both marked missing on the WLSPatch object.
                if (!found) {
                    if (!requiredWlsOneOff.isRequired()) {
                        OLogger.println(new StringBuilder().append("Patch ").append(oneOffs[oIter].getID()).append(": ").
                                append("Optional prerequisite WLS patch(es) \"").append(requiredWlsOneOff.getPatchID()).
                                append("\" is ").append("not present in the WLS Home.").toString());
                    } else {
                        wlsPrereqNotPresent = true;
                        if (addedOne) {
                            missingWlsOneOffs.append(",");
                        }
                        missingWlsOneOffs.append(requiredWlsOneOff.getPatchID());
                        addedOne = true;
                    }
                    requiredWlsOneOff.setMissing(true);
                }
            }
            if (wlsPrereqNotPresent) {
                buff = new StringBuffer("\n" + "The Patch " + oneOffs[oIter].getID() + " requires that WLS patch(es)");
                buff.append(" \"" + missingWlsOneOffs + "\" ");
                buff.append("be installed.");
                OLogger.debug(buff);

                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());

                failedPatches.add(oneOffs[oIter].getPatchID());

            }

            for (int i = 0; i < prereqOneOffs.length; i++) {
                boolean found = false;
                for (int j = 0; j < installedOneOffs.length; j++) {
                    if (prereqOneOffs[i].equals(installedOneOffs[j].getID())) {
                        found = true;
                        break;
                    }
                }
                // If a prerequisite is not installed, it can also be met by another patch in the
                // same apply set. This search includes the patch being checked.
                if (!found) {
                    for (int k = 0; k < oneOffs.length; k++) {
                        if (prereqOneOffs[i].equals(oneOffs[k].getID())) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    prereqNotPresent = true;
                    missingOneOffs.append(prereqOneOffs[i]);
                    missingOneOffs.append(" ");
                }
            }
            if (prereqNotPresent) {
                buff = new StringBuffer("Interim patch " + oneOffs[oIter].getID());
                buff.append(" requires prerequisite patch(es) [ ");
                buff.append(missingOneOffs);
                buff.append("] which are not present in the Oracle Home.\n");
                buff.append("Apply prerequisite patch(es) [ ");
                buff.append(missingOneOffs);
                buff.append("] before applying interim patch "
                        + oneOffs[oIter].getID() + " .");
                OLogger.debug(buff);

                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());

                failedPatches.add(oneOffs[oIter].getPatchID());

            }

            for (int i = 0; i < requiredBugList.length; i++) {
                boolean found = false;
                for (int j = 0; j < installedOneOffs.length; j++) {
                    String bugsCur[] = installedOneOffs[j].getBugIDsFixed();
                    for (int k = 0; k < bugsCur.length; k++) {
                        if (requiredBugList[i].equals(bugsCur[k])) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    for (int l = 0; l < oneOffs.length; l++) {
                        // Skips the patch's own fixed bugs, so a patch can never satisfy its own
                        // required bug. That differs from the prerequisite ID search above.
                        if (l != oIter) {
                            String bugsCur[] = oneOffs[l].getBugIDsFixed();
                            for (int k = 0; k < bugsCur.length; k++) {
                                if (requiredBugList[i].equals(bugsCur[k])) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!found) {
                    bugsNotPresent = true;
                    missingBugs.append(requiredBugList[i]);
                    missingBugs.append(" ");
                }

            }
            if (bugsNotPresent) {
                buff = new StringBuffer("Required prerequisite bug fix(es) [ ");
                buff.append(missingBugs);
                buff.append("] for patch '");
                buff.append(oneOffs[oIter].getID());
                buff.append("' are not present in the Oracle Home.");
                OLogger.debug(buff);

                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                failedPatches.add(oneOffs[oIter].getPatchID());
            }
        }
        // Any check that set FAILED keeps it, because PASSED is only set when no check failed.
        // Per-patch report entries are written only when continuing on prereq failure is enabled.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        else if (OPatchEnv.isContinueOnPrereqFailure()) {

            for (String patchId : failedPatches) {
                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCH_APPLY_DEPENDENTS,
                        resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }
        return resObj;

    }

    /**
     * Fails when rolling back oneOffIDs would leave installed patches that depend on them.
     * Inactive patches are included in the installed list.
     */
    public static PrereqResult checkPatchRollbackDependents(String oracleHomePath, String[] oneOffIDs) {
        StringBuffer buff = new StringBuffer("PrereqAPI::"
                + "checkPatchRollbackDependents()");
        OLogger.debug(buff);

        PrereqResult resObj = new PrereqResult();
        OneOffEntry[] installedOneOffs = null;
        try {
                IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
                installedOneOffs = readServices.getInstalledPatchesIncludeInactive();
        } catch (Throwable t) {
            buff = new StringBuffer("Throwable occured: " + t.getMessage());
            OLogger.printlnOnLog(buff.toString());
            OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(re);
            return resObj;
        }

        ArrayList arrListOfOneOffs = new ArrayList();
        // Requested IDs that match no installed patch are dropped silently and are not counted
        // below.
        for (int i = 0; i < installedOneOffs.length; i++) {
            for (int j = 0; j < oneOffIDs.length; j++) {
                if (oneOffIDs[j].equals(installedOneOffs[i].getID())) {
                    arrListOfOneOffs.add(installedOneOffs[i]);
                    break;
                }
            }
        }

        OneOffEntry listOfOneOffs[] = (OneOffEntry[]) arrListOfOneOffs
                .toArray(new OneOffEntry[arrListOfOneOffs.size()]);

        OneOffEntry[] dependents = OPatchSessionHelper
                .getCompleteDependentRollbackList(listOfOneOffs, installedOneOffs);

        // Compares counts only. With patches 1 and 2 selected and three entries returned, the
        // check fails and the message lists the one entry that is not among the requested IDs.
        if (dependents.length == listOfOneOffs.length) {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        } else {
            // failed
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            StringBuffer msg = new StringBuffer(
                    "OPatch will not roll back patch(es) \"");
            // Lists every requested ID, including ones that are not installed.
            for (int o = 0; o < oneOffIDs.length; o++) {
                msg.append(oneOffIDs[o]);
                if (o != oneOffIDs.length - 1) {
                    msg.append(",");
                }
            }
            msg.append("\" until you have rolled back dependent patch(es) \"");
            boolean addedOne = false;
            for (int i = 0; i < dependents.length; i++) {
                String pID = dependents[i].getID();
                boolean found = false;
                for (int j = 0; j < oneOffIDs.length; j++) {
                    if (pID.equals(oneOffIDs[j])) {
                        found = true;
                    }
                }
                if (!found) {
                    if (addedOne)
                        msg.append(",");
                    msg.append(dependents[i].getID());
                    addedOne = true;
                }
            }
            msg.append("\".\n");
            resObj.addDetail(msg.toString());

            if (OPatchEnv.isContinueOnPrereqFailure()) {

                // Every requested ID is reported as failed, not only those with dependents.
                for (String patchId : oneOffIDs) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCH_ROLLBACK_DEPENDENTS,
                            resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
        }
        return resObj;
    }

    /**
     * Checks that the command-line options each patch action needs were given. Online patching
     * always needs DB SIDs. SQL actions need them only when running SQL is enabled. Portal actions
     * need a schema, password and connect string, each non-empty.
     */
    public static PrereqResult checkForInputValues(String oracleHomePath, OneOffEntry[] oneoffs) {
        StringBuffer buff = new StringBuffer("PrereqAPI::" + "checkForInputValues()");
        OLogger.debug(buff);

        StringBuffer patchInfo = new StringBuffer("");
        boolean inputFault = false;
        PrereqResult resObj = new PrereqResult();
        // buff is reused here to collect the option messages for the current patch.
        buff = new StringBuffer("");

        List<String> failedPatches = new ArrayList<String>();
        for (int i = 0; i < oneoffs.length; i++) {
            PatchAction[] pActions = oneoffs[i].getPatchActions();

            patchInfo = new StringBuffer(" Patch " + oneoffs[i].getID() + " : \n");

            for (int j = 0; j < pActions.length; j++) {
                if (pActions[j] instanceof hotpatchAction) {
                    String[] sids = OPatchEnv.getDBSIDs();
                    if (sids == null || sids.length == 0) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        buff.append("   Online patching requires -connectString option.\n");
                        inputFault = true;
                        // A patch is added once per missing option, so a portal patch missing all
                        // three options appears three times.
                        failedPatches.add(oneoffs[i].getID());
                    }
                } else if (pActions[j] instanceof sqlAction ||
                        pActions[j] instanceof sqlprocAction) {
                    if (OPatchEnv.isRunSql()) {
                        String[] sids = OPatchEnv.getDBSIDs();
                        if (sids == null || sids.length == 0) {
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            buff.append("   Sql patching requires -connectString option.\n");
                            inputFault = true;
                            failedPatches.add(oneoffs[i].getID());
                        }
                    }
                } else if (pActions[j] instanceof portalAction) {
                    String ptlSchema = OPatchEnv.getPtlSchema();
                    if (ptlSchema == null || ptlSchema.equals("")) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        buff.append("   Portal patching requires -ptlSchema option.\n");
                        inputFault = true;
                        failedPatches.add(oneoffs[i].getID());
                    }
                    String ptlPassword = OPatchEnv.getPtlPassword();
                    if (ptlPassword == null || ptlPassword.equals("")) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        buff.append("   Portal patching requires -ptlPassword option.\n");
                        inputFault = true;
                        failedPatches.add(oneoffs[i].getID());
                    }
                    String ptlConnect = OPatchEnv.getPtlConnect();
                    if (ptlConnect == null || ptlConnect.equals("")) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        buff.append("   Portal patching requires -ptlConnect option.\n");
                        inputFault = true;
                        failedPatches.add(oneoffs[i].getID());
                    }
                }
            }
            // end looping through the patch actions
            if (inputFault) {
                // Each faulty patch gets one detail made of the " Patch <id> :" header followed by
                // all of its option messages.
                buff.append("\n");
                patchInfo.append(buff);
                // Reset so the next patch is not reported for this patch's fault.
                inputFault = false;
                resObj.addDetail(patchInfo.toString());
            }
            // Fresh buffers keep one patch's messages out of the next patch's detail.
            patchInfo = new StringBuffer();
            buff = new StringBuffer();
        }
        // A single missing option anywhere fails the whole check.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        } else if (OPatchEnv.isContinueOnPrereqFailure()) {
            for (String patchId : failedPatches) {
                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, resObj,
                        OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }

        return resObj;
    }
}
