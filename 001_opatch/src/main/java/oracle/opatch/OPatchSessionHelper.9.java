package oracle.opatch;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.opatchutil.OUSession;

/**
 * Helper methods for OPatchSession
 */
public class OPatchSessionHelper {
    /**
     * Runs the prerequisite checks of an apply session, collecting the results
     * into the report and failing with PrereqFailedException when a check fails.
     */
    public static void runApplyPrereqs(String oracleHomePath, OneOffEntry[] apOneOffs,
            PatchObject[] apPatchObjects, String[] apPatchLocs)
        throws PrereqFailedException, FailedPrereqException {
            StringBuffer buff;
            StringBuffer errBuff;
            PrereqResult chkRes;
            int i;
            buff = new StringBuffer();

            // The checks run in three stages. Checks up to CheckFusionAppsCompatible throw as soon
            // as one fails. Later checks only set errFlag and add to errBuff, which is thrown at
            // three points: after CheckSystemCommandAvailable, after CheckApplicable, and at the
            // end. A failure stops the apply before any later stage runs.
            OLogger.printlnOnLog("\nRunning prerequisite checks...");
            // Each group of checks is gated on Rules.OUIRead_continue or
            // Rules.SystemWrite_continue. A group whose rule fails is skipped and adds nothing to
            // the report.
            if (Rules.OUIRead_continue()) {
                // Check Minimum Opatch version
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckMinimumOPatchVersion\" ...");
                PrereqResult minVersionResult;
                // In the CAS report flow, the result is added both through addApplyPrereqResult
                // and to the report below. The other flow adds it only to the report.
                if (isCASReportSDK()) {
                    minVersionResult = PQSession.checkMinimumOpatchVersionAndPrint(oracleHomePath);
                    OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION, minVersionResult);
                } else {
                    minVersionResult = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, apPatchObjects);
                }
                OUSession.addPrereqResultToReport(
                        OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION,
                        minVersionResult);
                // In this first stage only FAILED aborts. A NOT_EXECUTED result is recorded and
                // the run continues. The later checks treat NOT_EXECUTED the same as FAILED.
                if (minVersionResult.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
                    buff.append(minVersionResult.toString());
                    OLogger.println(buff.toString());
                    OPatchStateManagerFactory.getInstance().setErrorCode(31);
                    throw new PrereqFailedException(
                            "Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
                }
                OLogger.log(OLogger.FINE,
                        "Prerequisite check \"CheckMinimumOPatchVersion\" passed.");

                // Check Patching Model
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckPatchingModel\" ...");
                PrereqResult patchingModelResult;
                if (isCASReportSDK()) {
                    patchingModelResult = PQSession.checkPatchingModelAndPrint(oracleHomePath);
                    OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_PATCHING_MODEL, patchingModelResult);
                } else {
                    patchingModelResult = PrereqAPI.checkPatchingModel(oracleHomePath, apPatchObjects);
                }
                OUSession.addPrereqResultToReport(
                        OPatchPatchPrereq.CHECK_PATCHING_MODEL,
                        patchingModelResult);
                if (patchingModelResult.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckPatchingModel\" failed.");
                    buff.append(patchingModelResult.toString());
                    OLogger.println(buff.toString());
                    OPatchStateManagerFactory.getInstance().setErrorCode(32);
                    throw new PrereqFailedException(
                            "Prerequisite check \"CheckPatchingModel\" failed.");
                }
                OLogger.log(OLogger.FINE,
                        "Prerequisite check \"CheckPatchingModel\" passed.");

                // checkPatchsetUpdateCompatible
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckPatchsetUpdateCompatible\" ...");
                // CheckPatchsetUpdateCompatible and CheckPatchsetUpdateComponents run the same way
                // in both flows. They share error code 33.
                PrereqResult patchsetCompat = PrereqAPI.checkPatchsetUpdateCompatible(oracleHomePath, apPatchObjects);
                OUSession.addPrereqResultToReport( OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPATIBLE, patchsetCompat);

                if (patchsetCompat.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    // The error code is set before the exception is built, so it is already
                    // recorded when the caller catches the failure.
                    OPatchStateManagerFactory.getInstance().setErrorCode(33);
                    buff = new StringBuffer("Prerequisite check \"CheckPatchsetUpdateCompatible\" failed.");
                    buff.append(patchsetCompat.toString());
                    OLogger.println(buff.toString());
                    PrereqFailedException pe = new PrereqFailedException(
                            "Prerequisite check \"CheckPatchsetUpdateCompatible\" failed.");
                    throw pe;
                }
                OLogger.log(OLogger.FINE,"All the Patch Set Updates are compatible.");

                // checkPatchsetUpdateComponents
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckPatchsetUpdateComponents\" ...");
                PrereqResult updateCompResult = PrereqAPI.checkPatchsetUpdateComponents(oracleHomePath, apPatchObjects);
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPONENTS, updateCompResult);
                if (updateCompResult.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(33);
                    buff = new StringBuffer("Prerequisite check \"CheckPatchsetUpdateComponents\" failed.");
                    buff.append(updateCompResult.toString());
                    OLogger.println(buff.toString());
                    PrereqFailedException pe = new PrereqFailedException(
                            "Prerequisite check \"CheckPatchsetUpdateComponents\" failed.");
                    throw pe;
                }
                OLogger.log(OLogger.FINE,"All the Patchset Updates have proper components to be upgraded..");

                // checkFusionAppsCompatible
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckFusionAppsCompatible\" ...");
                PrereqResult fAppsCompat;
                if (isCASReportSDK()) {
                    fAppsCompat = PQSession.checkFusionAppsCompatibleAndPrint(oracleHomePath);
                    OUSession.addApplyPrereqResult(
                            OPatchPatchPrereq.CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE,
                            fAppsCompat);
                } else {
                    fAppsCompat = PrereqAPI.checkFusionAppsCompatible(oracleHomePath);
                }
                OUSession.addPrereqResultToReport (
                        OPatchPatchPrereq.CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE,
                        fAppsCompat);

                if (fAppsCompat.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(34);
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckFusionAppsCompatible\" failed.");
                    buff.append(fAppsCompat.toString());
                    OLogger.println(buff.toString());
                    PrereqFailedException pe = new PrereqFailedException(
                            "Prerequisite check \"CheckFusionAppsCompatible\" failed.");
                    throw pe;
                }
                OLogger.log(OLogger.FINE,
                        "OPatch is compatible with OUI for Fusion Apps patching." );
            }

            boolean errFlag = false;
            errBuff = new StringBuffer();
            // errFlag and errBuff collect failures across all later checks. Messages after the
            // first start with a newline, so the thrown message lists one check per line.
            if (Rules.SystemWrite_continue()) {
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckForInputValues\" ...");
                chkRes = PrereqAPI.checkForInputValues(oracleHomePath, apOneOffs);
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, chkRes);
                // From here on, NOT_EXECUTED counts as a failure, so a check that could not run
                // blocks the apply just as a failed one does.
                if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                        || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(35);
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckForInputValues\" failed.");
                    buff.append(chkRes.toString());
                    OLogger.println(buff.toString());
                    errFlag = true;
                    errBuff.append("Prerequisite check \"CheckForInputValues\" failed.");
                } else {
                    OLogger.log(OLogger.FINE,
                            "Input values is present for the all the actions of the given patches.");
                }
            }

            // Because of short-circuit evaluation, the PrereqSet is built only when the
            // SystemWrite rule passes. The DB instance check runs only for a set with a hot patch.
            if (Rules.SystemWrite_continue() && hasHotPatch(new PrereqSet(apOneOffs))) {
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckDBInstanceUp\" ...");
                chkRes = PrereqAPI.checkDBInstanceUp(oracleHomePath, true);
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_DB_INSTANCE_UP, chkRes);
                if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                        || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(36);
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckDBInstanceUp\" failed.");
                    buff.append(chkRes.toString());
                    OLogger.println(buff.toString());
                    errFlag = true;
                    errBuff
                            .append("\nPrerequisite check \"CheckDBInstanceUp\" failed.");
                } else {
                    OLogger.log(OLogger.FINE,
                            "The specified DB Instances are up and running.");
                }
            }

            if (Rules.OUIRead_continue()) {
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckSystemSpace\" ...");
                // With OPATCH_SKIP_VERIFY_SPACE set, nothing is added to the report for
                // CheckSystemSpace.
                if (OPatchEnv.isOPATCH_SKIP_VERIFY_SPACE()) {
                    OLogger.log(OLogger.FINE,
                            "Skip checking for system space.");
                } else {
                    // A Throwable from the CAS space check becomes a NOT_EXECUTED result. Because
                    // of the test below, that result then counts as a failure. The message may be
                    // null.
                    if (isCASReportSDK()) {
                        try {
                            chkRes = PQSession
                                    .checkSystemSpaceAndPrint(oracleHomePath);
                        } catch (Throwable e) {
                            chkRes = PrereqResult.getPrereqResult(PrereqResult.ExecuteStatus.NOT_EXECUTED, e.getMessage());
                        }
                        OUSession.addApplyPrereqResult(
                                OPatchPatchPrereq.CHECK_SYSTEM_SPACE,
                                chkRes);
                    } else {
                        chkRes = PrereqAPI.checkSystemSpace(oracleHomePath,
                                apOneOffs, apPatchLocs);
                    }
                    OUSession.addPrereqResultToReport(
                            OPatchPatchPrereq.CHECK_SYSTEM_SPACE, chkRes);
                    if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                            || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                        buff = new StringBuffer(
                                "Prerequisite check \"CheckSystemSpace\" failed.");
                        buff.append(chkRes.toString());
                        OLogger.println(buff.toString());
                        errFlag = true;
                        errBuff
                                .append("\nPrerequisite check \"CheckSystemSpace\" failed.");
                    } else {
                        OLogger.log(OLogger.FINE,
                                "Enough system space is available.");
                    }
                }
            }

            if (Rules.OUIRead_continue()) {
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckSystemCommandAvailable\" ...");
                // In the CAS report flow, results are only added to the report and never set
                // errFlag, so this check cannot stop the apply here. A Throwable is recorded as a
                // status with its message instead of being thrown.
                if (isCASReportSDK()) {
                    try {
                        ArrayList resultArray = PQSession.checkSystemCommandAvailableAndPrint(oracleHomePath);
                        // add combined results.
                        OUSession.addPrereqResultArray(
                                OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE,
                                resultArray);
                    } catch (Throwable t) {
                        OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
                        OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE, checkResult);
                    }
                } else {
                    // apPatchObjects is indexed by the position in apOneOffs, so the two arrays
                    // must be paired by index. apPatchObjects must be at least as long as
                    // apOneOffs.
                    for (i = 0; i < apOneOffs.length; i++) {
                        chkRes = PrereqAPI.checkSystemCommandAvailable(
                                oracleHomePath, apOneOffs[i],
                                apPatchObjects[i].getExecutables(oracleHomePath));
                        // add results no matter what
                        OUSession.addPrereqResultToReport(
                                OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE,
                                chkRes);
                        if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                                || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                            OPatchStateManagerFactory.getInstance().setErrorCode(37);
                            buff = new StringBuffer(
                                    "Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                            buff.append(chkRes.toString());
                            OLogger.println(buff.toString());
                            errFlag = true;
                            errBuff
                                    .append("\nPrerequisite check \"CheckSystemCommandAvailable\" failed.");
                        } else {
                            OLogger
                                    .log(OLogger.FINE,
                                            "All the required system commands are present.");
                        }
                    }
                }
            }
            // This throws the failures of CheckForInputValues, CheckDBInstanceUp, CheckSystemSpace
            // and CheckSystemCommandAvailable together. The error code left set is whichever of
            // those checks set one last. CheckSystemSpace sets none of its own.
            if (errFlag) {
                throw new PrereqFailedException(errBuff.toString());
            }

            // checkPatchApplicableOnCurrentPlatform
            // skipped if the Oracle Home instance is up, or for a DB home in CAS phase 1
            if (Rules.OUIRead_continue() && !OPatchEnv.isOhInstanceUp() &&
                    !(OPatchEnv.isDBHome(oracleHomePath) && OPatchEnv.isCASFlow() &&
                            OPatchEnv.isCASPhase1())) {
                OLogger
                        .log(OLogger.FINE,
                                "\nRunning prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" ...");
                // As with the system command check, the CAS report flow only records results. A
                // Throwable becomes a recorded status, not a failure of this method.
                if (isCASReportSDK()) {
                    try {
                        ArrayList resultArray = PQSession.checkPatchApplicableOnCurrentPlatformAndPrint(oracleHomePath);
                        // add combined results.
                        OUSession.addPrereqResultArray(
                                OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM,
                                resultArray);
                    } catch (Throwable t) {
                        OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
                        OUSession.addApplyPrereqResultStatus(
                                OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM,
                                checkResult);
                    }
                } else {
                    chkRes = PrereqAPI.checkPatchApplicableOnCurrentPlatform(
                            oracleHomePath, apPatchObjects);
                    OUSession.addPrereqResultToReport(
                            OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM,
                            chkRes);
                    if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                            || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                        OPatchStateManagerFactory.getInstance().setErrorCode(38);
                        buff = new StringBuffer(
                                "Prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" failed.");
                        buff.append(chkRes.toString());
                        OLogger.println(buff.toString());
                        errFlag = true;
                        errBuff
                                .append("Prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" failed.");
                    } else {
                        OLogger
                                .log(OLogger.FINE,
                                        "All the given patches are applicable on the current platform.");
                    }
                }
            } // end checkPatchApplicableOnCurrentPlatform
            
            // checkApplicable
            // skipped if the Oracle Home instance is up, or for a DB home in CAS phase 1
            if (Rules.OUIRead_continue() && !OPatchEnv.isOhInstanceUp() &&
                !(OPatchEnv.isDBHome(oracleHomePath) && OPatchEnv.isCASFlow() &&
                  OPatchEnv.isCASPhase1())) {
                // If the SystemWrite rule fails but the OUIRead rule passes, CheckComponents runs
                // per patch instead of CheckApplicable.
                if (Rules.SystemWrite_continue()) {
                    OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckApplicable\" ...");
                    boolean applicableFlag = true;
                    buff = new StringBuffer("");
                    // Each patch is checked on its own, so the report gets one
                    // CHECK_PATCH_APPLICABLE entry per patch. The messages of all failing patches
                    // are joined in buff before one summary is printed.
                    for (i = 0; i < apPatchObjects.length; i++) {
                        chkRes = PrereqAPI.checkApplicable(oracleHomePath, new PatchObject[] {apPatchObjects[i]});
                        OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, chkRes);
                        if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                                || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                            applicableFlag = false;
                            buff.append(chkRes.toString());
                        }
                    }
                    if (applicableFlag == false) {
                        StringBuffer finalErrorBuff = new StringBuffer(
                                "Prerequisite check \"CheckApplicable\" failed.");
                        finalErrorBuff.append(buff.toString());
                        OLogger.println(finalErrorBuff.toString());
                        errFlag = true;
                        errBuff.append("\nPrerequisite check \"CheckApplicable\" failed.");
                    } else {
                        OLogger.log(OLogger.FINE,
                                "All the components & actions of the given patches are applicable.");
                    }
                } else {
                    for (i = 0; i < apPatchObjects.length; i++) {
                        Vector alreadyInstalled = new Vector();
                        try {
                            chkRes = PrereqAPI.checkComponents(oracleHomePath,
                                    apPatchObjects[i], alreadyInstalled);
                            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_COMPONENTS, chkRes);
                            if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                                    || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                                // CheckComponents failures go only into errBuff, not to the
                                // console. They are reported when errFlag is thrown with code 39.
                                buff = new StringBuffer("\nPrerequisite check \"CheckComponents\" failed for the patch ID \""
                                        + apPatchObjects[i].getPatchID() + "\"");
                                buff.append(chkRes.toString());
                                errFlag = true;
                                errBuff.append("\n" + buff.toString());
                            }
                        } catch (Exception e) {
                            buff = new StringBuffer(e.getMessage());
                            PrereqFailedException pe = new PrereqFailedException(buff.toString());
                            pe.setStackTrace(e.getStackTrace());
                            throw pe;
                        }
                    }
                }
            } // end checkApplicable
            // errFlag can only be true here from CheckPatchApplicableOnCurrentPlatform,
            // CheckApplicable or CheckComponents, because earlier failures already threw. Code 39
            // replaces the code 38 that the platform check may have set.
            if (errFlag) {
                OPatchStateManagerFactory.getInstance().setErrorCode(39);
                throw new PrereqFailedException(errBuff.toString());
            }

            // checkConflictWithPatchsetUpdate
            if (Rules.OUIRead_continue()) {
                // Only FAILED aborts here, as in the first stage.
                PrereqResult autoRollbackResult = PrereqAPI.checkConflictWithPatchsetUpdate(oracleHomePath, apPatchObjects, OPatchEnv.getSessionType());
                if (autoRollbackResult.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(40);
                    buff = new StringBuffer("Prerequisite check \"checkConflictWithPatchsetUpdate\" failed.");
                    buff.append(autoRollbackResult.toString());
                    OLogger.println(buff.toString());
                    PrereqFailedException pe = new PrereqFailedException("Prerequisite check \"checkConflictWithPatchsetUpdate\" failed.");
                    throw pe;
                }
                OLogger.log(OLogger.FINE,"No auto-rollback of Patchset Updates due to oneoffs has been checked." );
            }

            if ( Rules.SystemWrite_continue()) {
                // This is also skipped when OPATCH_NO_FUSER is set.
                if (!OPatchEnv.isOPATCH_NO_FUSER() && !OPatchEnv.isOhInstanceUp() &&
                    !(OPatchEnv.isDBHome(oracleHomePath) && OPatchEnv.isCASFlow() &&
                      OPatchEnv.isCASPhase1())) {  
                    OLogger.log(OLogger.FINE,
                            "\nRunning prerequisite check \"CheckActiveFilesAndExecutables\" ...");
                    for (i = 0; i < apPatchObjects.length; i++) {
                        // A patch marked to skip this check is only logged at debug level. It gets
                        // no report entry.
                        if (apPatchObjects[i].isSkipActiveFilesCheck()) {
                            buff = new StringBuffer(apPatchObjects[i].getPatchID());
                            buff.append(" : Prerequisite 'checkActiveFilesAndExecutables' is skipped for this patch.");
                            OLogger.debug(buff);
                        }
                        else {
                            chkRes = PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath,
                                    apPatchObjects[i]);
                            OUSession.addPrereqResultToReport(
                                    OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,
                                    chkRes);
                            if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                                    || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                                OPatchStateManagerFactory.getInstance().setErrorCode(41);
                                buff = new StringBuffer(
                                        "Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                                buff.append(chkRes.toString());
                                OLogger.println(buff.toString());
                                errFlag = true;
                                errBuff
                                        .append("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                            } else {
                                OLogger
                                        .log(OLogger.FINE,
                                                "None of the executables are active.");
                            }
                        }
                    }
                }
            } // end checkActiveFilesAndExecutables

            // checkPatchApplyDependents
            if (Rules.OUIRead_continue()) {
                OLogger
                        .log(OLogger.FINE,
                                "\nRunning prerequisite check \"CheckPatchApplyDependents\" ...");
                // The CAS report flow records the dependents results without checking them. The
                // optional WLS prompt below is reached only in the other flow.
                if (isCASReportSDK()) {
                    String beaHomePath = OPatchEnv.getBeaHomePath();
                    // BEA HOME Path
                    if ((beaHomePath != null) && (!beaHomePath.equals(""))) {
                        // first validate beaHomePath, whether it is an absolute path,
                        //  whether it is a path to a directory, and whether it is readable.
                        File f = null;
                        try {
                            f = new File(beaHomePath);
                        } catch (NullPointerException e) {
                            RuntimeException oe = new RuntimeException("Argument for BEA Home is null");
                            oe.setStackTrace(e.getStackTrace());
                            throw oe;
                        }
                        // The BEA home is stored in the environment only after it passes
                        // validation, and before checkPatchApplyDependentsAndPrint runs.
                        if (f.isAbsolute() && f.isDirectory() && f.canRead()) {
                            OPatchEnv.setBeaHomePath(beaHomePath);
                            OPatchEnv.setBeaHome(true);
                        } else {
                            throw new RuntimeException("Invalid argument beaHomePath. Possible causes are: "+
                                "beaHomePath is not an absolute path, beaHomePath is not a path to a directory, "+
                                "beaHomePath is not readable. ");
                        }
                    }
                    ArrayList resultArray = PQSession.checkPatchApplyDependentsAndPrint(oracleHomePath);
                    // add combined results.
                    OUSession.addPrereqResultArray(
                            OPatchPatchPrereq.CHECK_PATCH_APPLY_DEPENDENTS,
                            resultArray);
                } else {
                    PrereqResult result = PrereqAPI.checkPatchApplyDependents(
                            oracleHomePath, apOneOffs);
                    OUSession.addPrereqResultToReport(
                            OPatchPatchPrereq.CHECK_PATCH_APPLY_DEPENDENTS,
                            result);
                    if ((result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                            || (result.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                        OPatchStateManagerFactory.getInstance().setErrorCode(42);
                        buff = new StringBuffer(
                                "Prerequisite check \"CheckPatchApplyDependents\" failed.");
                        buff.append(result.toString());
                        OLogger.println(buff.toString());
                        errFlag = true;
                        errBuff
                                .append("Prerequisite check \"CheckPatchApplyDependents\" failed.");
                    } else {
                        // all required wls patches are present. Now check the optional ones.
                        // Ask the user whether to proceed; if the user says no, throw an exception.
                        StringBuffer wlsMsg = new StringBuffer("\n");
                        StringBuffer wlsOneOff = new StringBuffer(" ");
                        boolean hasMissingWlsPrereqs = false;
                        // Only optional WLS prereqs that are missing are collected here. A null
                        // prereq array is skipped. For example, if a one-off lists optional
                        // patches 111 and 222 and both are missing, wlsOneOff becomes " 111 222 ".
                        // The message then reads "needs optional WLS patch(es) [ 111 222 ]".
                        for (i = 0; i < apOneOffs.length; i++) {
                            WLSPatch[] wp = apOneOffs[i].getWlsPrereqPatchIDs();
                            boolean curRndMissing = false;
                            // The buffer is reset for each one-off so that every message lists
                            // only that patch's own missing IDs.
                            wlsOneOff = new StringBuffer(" ");
                            for (int j = 0; (wp != null) && (j < wp.length); j++) {
                                // Check only for the optional patches
                                if (!wp[j].isRequired()) {
                                    if (wp[j].isMissing()) {
                                        hasMissingWlsPrereqs = true;
                                        curRndMissing = true;
                                        wlsOneOff.append(wp[j].getPatchID() + " ");
                                    }
                                }
                            }
    
                            if (curRndMissing) {
                                wlsMsg.append("The patch [ " + apOneOffs[i].getID()
                                        + " ] "
                                        + "needs optional WLS patch(es) ["
                                        + wlsOneOff.toString()
                                        + "]"
                                        + " that are not installed.");
                                wlsMsg.append("\n");
                            }
                        }
                        if (hasMissingWlsPrereqs) {
                            StringBuffer informMsg = new StringBuffer();
                            informMsg.append(wlsMsg);
                            // The prompt defaults to yes. If the user declines, the run aborts
                            // with an unchecked RuntimeException, and no error code is set.
                            boolean YesNo = OPatchEnv.proceedWithOperationDefaultYes(informMsg);
                            if (!YesNo) {
                                throw new RuntimeException("");
                            }
                        } else {
                            OLogger
                                    .log(OLogger.FINE,
                                            "All the required patch(es) are present in the Oracle Home.");
                        }
                    } // end of else of if part (PrereqResult.FAILED)
                }
            } // end checkPatchApplyDependents

            OLogger
                    .log(OLogger.FINE,
                            "\nRunning prerequisite check \"CheckMultipleTranslationPatches\" ...");
                        // This throws the failures collected by CheckActiveFilesAndExecutables and
                        // CheckPatchApplyDependents.
                        if (errFlag) {
                            throw new PrereqFailedException(errBuff.toString());
                        }
        }

}
