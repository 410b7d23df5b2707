/*
 * Runs two-phase NApply and NRollback patching over CAS. prepareTwoPhasePatching builds the patch
 * lists, checks prereqs and scripts, initializes CAS, verifies the last checkpoint and calls
 * TwoPhasePatching.prepare. It then writes a phase-one status hash through OPatchOverCASUtil.
 * commitTwoPhasePatching proceeds only if that mode-specific status file exists; it commits and,
 * on failure, restores the Oracle home through CASIntegrityServices. Both phases use the
 * singleton's init flag, so CAS is initialized at most once through them, and they mark OPatchEnv
 * as needing CAS cleanup when they do.
 */
package oracle.opatch;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import oracle.opatch.cas.CASFileServices;
import oracle.opatch.cas.CASIntegrityServices;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.opatchutil.NApply;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;
import oracle.opatch.twophase.ExitTwoPhaseException;
import oracle.opatch.twophase.TwoPhaseOperations;
import oracle.opatch.twophase.TwoPhasePatching;

/**
 * This class is responsible for implementing OPatch over CAS feature 
 *
 */

public enum OPatchOverCAS {
    /**
     * Single enum constant, so init and oh are shared by every caller of OPatchOverCAS.INSTANCE.
     */
    INSTANCE;

    /**
     * Set to true only by prepareTwoPhasePatching or commitTwoPhasePatching right after they call
     * initializeCAS, and never reset here; a direct call to initializeCAS leaves it unchanged.
     */
    private boolean init = false;
    /**
     * Evaluated once when the enum is initialized, so a later change of the Oracle home in
     * OPatchEnv is not seen by this instance.
     */
    private String oh = OPatchEnv.getOracleHome();

    /**
     * Uses a fresh CASFileServices for each call; the caller is responsible for tracking whether
     * initialization already happened.
     */
    public void initializeCAS(String oracleHomePath) {
        OLogger.debug("ENTERING METHOD: OPatchOverCAS::initializeCAS(String oracleHomePath)");
        CASFileServices cas = new CASFileServices();
        cas.initialize(oracleHomePath);

        OLogger.debug("EXITING METHOD: OPatchOverCAS::initializeCAS(String oracleHomePath)");
    }


    /**
     * Works on a new CASFileServices instance rather than one kept from initializeCAS; the
     * warnings result is discarded.
     */
    public void cleanupCAS() {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: OPatchOverCAS::cleanupCAS()");
        CASFileServices cas = new CASFileServices();
        cas.getWarnings();
        cas.cleanup();
        // warnings and errors from the cleanup are not acted on here

        OLogger.justlog(OLogger.INFO, "EXITING METHOD: OPatchOverCAS::cleanupCAS()");
    }


    /**
     * Phase one: checks platform support for CAS, then dispatches on op; only NAPPLY and NROLLBACK
     * are handled, anything else throws NotSupportedOPatchCASOperationException.
     */
    public void prepareTwoPhasePatching(TwoPhaseOperations op) throws ExitTwoPhaseException, NotSupportedOPatchCASOperationException, Exception {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: OPatchOverCAS::prepareTwoPhasePatching with operation " + op);

        // if not supported platform, throw exception
        if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
            throw new NotSupportedOPatchCASOperationException(OLogger.getString("OUI-68200"));
        }

        TwoPhasePatching tp = new TwoPhasePatching();
        CASIntegrityServices cis = new CASIntegrityServices();
        // For NROLLBACK applyPatches stays null and is passed as null to validateScripts and
        // tp.prepare; validateScripts skips null arrays.
        PatchObject[] rollbackPatches = null;
        PatchObject[] applyPatches = null;

        try {
            if (op == TwoPhaseOperations.NAPPLY) {
                OLogger.justlog(OLogger.INFO, "Started to run NApply Report.");
                NApplyData data = new NApplyData();

                boolean isReport = OPatchEnv.isReport();
                boolean isSilent = OPatchEnv.isSilent();

                // Forces report and silent mode so legacy_process only produces the report; the
                // saved values are put back once report data is available.
                OPatchEnv.setReport(true);
                OPatchEnv.setSilent(true);

                boolean isConsoleOutputDisabled = OLogger.isConsoleOutputDisabled();

                // Console output is disabled only if it was enabled, so the finally block
                // re-enables only what this code turned off, at FINE in verbose mode and INFO
                // otherwise.
                if (!isConsoleOutputDisabled) {
                    OLogger.disableConsoleOutput(true);
                }
                try {
                    // A FailedPrereqException is rethrown; any other exception is printed and
                    // swallowed, leaving data as the NApplyData constructed above.
                    data = NApply.legacy_process(oh);
                } catch(FailedPrereqException fpe) {
                    fpe.printStackTrace();
                    throw fpe;
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!isConsoleOutputDisabled) {
                        if (OPatchEnv.isVerbose())
                            OLogger.enableConsoleOutput(OLogger.FINE, true);
                        else
                            OLogger.enableConsoleOutput(OLogger.INFO, true);
                    }
                }
                OLogger.justlog(OLogger.INFO, "Finished NApply Report, get a list of auto-rollback patches and to-apply patches.");
                // Reads the apply prereq results stored in OUSession after the report; any failed
                // prereq other than the NoOp ones stops phase one with ExitTwoPhaseException.
                if (!checkIfPrereqsPassed()) {
                    throw new ExitTwoPhaseException("Some prereqs failed, do not proceed to two-phase patching. ");
                }

                // instead of using arbPatches and apPatches, we will use arbPatchObjects and apPatchObjects
                if (data != null) {
                    applyPatches = data.getApPatchObjects();
                    rollbackPatches = data.getArbPatchObjects();
                    
                    OLogger.justlog(OLogger.INFO, "There are " + rollbackPatches.length + " patches to be auto-rollback." );
                    OLogger.justlog(OLogger.INFO, "There are " + applyPatches.length + " patches to be applied." );

                    // restore the setting of OPatchEnv
                    OPatchEnv.setReport(isReport);
                    OPatchEnv.setSilent(isSilent);
                    if (!OPatchEnv.isOPatchSDKMode()) {
                        // Outside SDK mode, clears the collection returned by
                        // DeleteAction.getDoneDeleteActVer() after the report run.
                        DeleteAction.getDoneDeleteActVer().clear();
                    }

                    // Example: a report giving 0 rollback and 0 apply patches ends here with
                    // ExitTwoPhaseException, before scripts are checked or CAS is touched.
                    if (rollbackPatches.length == 0 && applyPatches.length == 0) {
                        throw new ExitTwoPhaseException("There are no patches for OPatch to continue, do not proceed to two-phase patching. ");
                    }
                    // determine if scripts are allowed to run for OPatch over CAS
                    OPatchOverCASUtil.validateScripts(oh, rollbackPatches, applyPatches);
    
                    OLogger.println(OLogger.getString("OUI-67910"));
                    OLogger.println("OPatch continues with these patches: " + data.getFinalList());
                    // Asks for confirmation with yes as default; a refusal ends the run with
                    // ExitOPatchException.
                    if (!OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer())) {
                        StringBuffer buff = new StringBuffer("NApply stops on user's request.");
                        throw new ExitOPatchException(buff.toString());
                    }

                    OLogger.printlnOnConsole(OLogger.getString("OUI-67911"));

                    // Publishes a subset of the report data to OPatchEnv before CAS preparation
                    // starts.
                    saveRequiredDataForUseInApply(data);

                    if (!init) {
                        initializeCAS(oh);
                        init = true;
                        // CAS is initialized, also need to take care of cleanup
                        OPatchEnv.setNeedCASCleanup(true);
                    }

                    // The Oracle home integrity check must pass before tp.prepare; any failure
                    // surfaces as ExitOPatchException.
                    verifyLastCheckpoint(cis);

                    tp.prepare(rollbackPatches, applyPatches);

                    // Recomputes the patch list for the NApply session and hashes it into the
                    // phaseone_status file; commitTwoPhasePatching refuses to run without that
                    // file.
                    PatchObject[] raw = OPatchUtilHelper.getPatchesToApply(oh, null, OPatchEnv.getNApplySessionName());
                    OPatchOverCASUtil.serializeStatus(oh, raw);
                    OLogger.justlog(OLogger.INFO, "Finished OPatch/CAS NApply phase1, saved status.");
                }
            } else if (op == TwoPhaseOperations.NROLLBACK) {
                String[] patchesToRollback = null;
                OLogger.justlog(OLogger.INFO, "Started to get a list of patches to be n-rolled back.");

                // Patch IDs are resolved to PatchObjects for the NRollback session and then
                // ordered by sortOnOverlay before scripts are validated.
                patchesToRollback = OPatchUtilHelper.getPatchesToRollback();
                rollbackPatches = OPatchUtilHelper.getPatchesToRollback(oh, patchesToRollback,
                    OPatchEnv.getNRollbackSessionName());
                rollbackPatches = OPatchSessionHelper.sortOnOverlay(rollbackPatches, false);

                // determine if scripts are allowed to run for OPatch over CAS
                OPatchOverCASUtil.validateScripts(oh, rollbackPatches, applyPatches);

                OPatchSessionHelper.loadRACRelatedLibFile();

                if (!init) {
                    initializeCAS(oh);
                    init = true;
                    // CAS is initialized, also need to take care of cleanup
                    OPatchEnv.setNeedCASCleanup(true);
                }
                verifyLastCheckpoint(cis);

                tp.prepare(rollbackPatches, applyPatches);

                // The status hash here is built from the sorted rollback list, whose presence
                // commitTwoPhasePatching later checks.
                OPatchOverCASUtil.serializeStatus(oh, rollbackPatches);
                OLogger.justlog(OLogger.INFO, "Finished OPatch/CAS NRollback phase1, saved status.");
            } else {
                // not napply nor nrollback
                StringBuffer tBuff = new StringBuffer("OPatch/CAS only support NApply and NRollback. ");
                tBuff.append("Please specify a valid twophase operation. ");
                OLogger.println(tBuff.toString());
                // Message goes to the console and into the exception.
                throw new NotSupportedOPatchCASOperationException(tBuff.toString()); 
            }
        } catch (Exception e) {
            throw e;
        }
    
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: OPatchOverCAS::prepareTwoPhasePatching with operation " + op);
    }

    /**
     * Phase two: commits what phase one prepared, after the same CAS platform check.
     */
    public void commitTwoPhasePatching() throws ExitTwoPhaseException, NotSupportedOPatchCASOperationException,Exception {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: OPatchOverCAS::commitTwoPhasePatching()");

        // if not supported platform, throw exception
        if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
            throw new NotSupportedOPatchCASOperationException(OLogger.getString("OUI-68200"));
        }

        boolean isConsoleOutputDisabled = OLogger.isConsoleOutputDisabled();

        File f = null;
        // File names must match those written by OPatchOverCASUtil.serializeStatus for the same
        // mode; in SDK mode console output is also turned off and is not re-enabled in this
        // method.
        if (OPatchEnv.isOPatchSDKMode()) {
            f = new File(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "phaseone_status_SDK");
            if (!isConsoleOutputDisabled) {
                OLogger.disableConsoleOutput(true);
            }
        } else {
            f = new File(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "phaseone_status_CLI");
        }

        // With no phase-one status file the method warns and returns normally without throwing.
        if (!f.exists()) {
            // if not phase1 done, then do not continue phase2
            OLogger.warn("OUI-68204");
            return;
        }

        try {
            TwoPhasePatching tp = new TwoPhasePatching();

            if (!init) {
                initializeCAS(oh);
                init = true;
                // CAS is initialized, also need to take care of cleanup
                OPatchEnv.setNeedCASCleanup(true);
            }

            // Commit comes first; IPM RW services are destroyed only after it succeeds.
            tp.commit();
            IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
            rwServices.destroy();
        } catch (Exception e) {
            OLogger.justlog(OLogger.INFO, "OPatchOverCAS::commitTwoPhasePatching() error, restore OH: " + e.getMessage());
            // ExitTwoPhaseException is rethrown as is, without attempting a restore.
            if (e instanceof ExitTwoPhaseException) {
                throw (ExitTwoPhaseException) e;
            }

            try {
              CASIntegrityServices cis = new CASIntegrityServices();
              // Any other failure triggers an Oracle home restore; if the restore itself fails, a
              // RuntimeException carrying the restore error's message and stack trace replaces the
              // original exception.
              cis.restore(oh);
            } catch (Throwable t) {
              OLogger.justlog(OLogger.INFO, "OPatchOverCAS::commitTwoPhasePatching() error: Failed to restore:" + t.getMessage());
              RuntimeException re = new RuntimeException(t.getMessage());
              re.setStackTrace(t.getStackTrace());
              throw re;
            }

            // Reached only after a successful restore, so the caller still sees the commit
            // failure.
            throw e;
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: OPatchOverCAS::commitTwoPhasePatching()");
    }

    /*
    / Checks whether all prereqs passed, ignoring the NoOp prereqs,
    / whose failures are tolerated here.
    /
    */
    private synchronized boolean checkIfPrereqsPassed() {
        // Map keyed by OPatchPatchPrereq with OPatchTarget.StatusCheck values; an empty map yields
        // true.
        HashMap prereqResults = OUSession.getApplyPrereqResults(); 
        OLogger.printlnOnLogAndVerbose("checkIfPrereqsPassed:: check if all prereqs passed.");

        Iterator iterator = prereqResults.keySet().iterator();
        while (iterator.hasNext()) {
            OPatchPatchPrereq key = (OPatchPatchPrereq) iterator.next();
            // The three NoOp prereq keys are skipped whatever their status.
            if (key.equals(OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES) ||
              key.equals(OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES) ||
              key.equals(OPatchPatchPrereq.CHECK_NO_OPERATION_PATCHES)) {  

                // we don't care about NoOp error when running CAS in phase 1
                continue;

            } else {
                // The first non-NoOp entry with status code 1 logs its name and returns false
                // without checking the rest.
                OPatchTarget.StatusCheck statusCheck = (OPatchTarget.StatusCheck) prereqResults.get(key);
                // status code 1 means the prereq failed
                if (statusCheck.getStatusCode() == 1) { 
                    StringBuffer tBuff = new StringBuffer("This prereq: ");
                    tBuff.append(key.toString()); 
                    tBuff.append(" failed. OPatch won't run CAS napply phase1. ");
                    OLogger.printlnOnLogAndVerbose(tBuff.toString());
                    return false;
                }
            }
        }
        return true;
    }
   
    // instead of using arbPatches and apPatches, we will use arbPatchObjects and apPatchObjects
    public void saveRequiredDataForUseInApply(NApplyData data) {
        // Only the eight listed fields are set on the new NApplyData; any other field keeps its
        // constructor default.
        NApplyData newData = new NApplyData();

        // from nApply
        newData.setMpo(data.getMpo());
        newData.setApPatchObjects(data.getApPatchObjects());
        newData.setCanGoPatches(data.getCanGoPatches());
        newData.setArbPatchObjects(data.getArbPatchObjects());
        newData.setIsComposite(data.isComposite());
        newData.setCompositeIdenticalPatches(data.getCompositeIdenticalPatches());
        newData.setActivePatch(data.getActivePatch());
        newData.setApOneOffs(data.getApOneOffs());

        // add them to OPatchEnv
        OPatchEnv.setNapplyData(newData);
    }

    /**
     * Any Throwable inside the try, including the ExitOPatchException thrown for an incomplete
     * checkpoint, is caught and replaced by one with the message "Failed to verify Oracle Home
     * integrity.", so callers always see that message.
     */
    private void verifyLastCheckpoint(CASIntegrityServices cis) {
        try {
            OLogger.justlog(OLogger.INFO, "OPatchOverCAS::prepareTwoPhasePatching(): Verifying Oracle Home Integrity");
            if (!cis.isLastCheckpointCompleted(oh)) {
                OLogger.justlog(OLogger.INFO, "OPatchOverCAS::prepareTwoPhasePatching() error: Verification of Oracle Home integrity failed.");
                throw new ExitOPatchException("Verification of Oracle Home integrity failed. ");
            }
        } catch (Throwable th) {
              OLogger.justlog(OLogger.INFO, "OPatchOverCAS::prepareTwoPhasePatching() error: Failed to load last checkpoint:" + th.getMessage());
              throw new ExitOPatchException("Failed to verify Oracle Home integrity. ");
        }
    }
 }
