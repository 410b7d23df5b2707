/*
 * Applies a set of patches to an Oracle Home in one run and, on clustered homes, carries the same
 * change to the remote nodes. process chooses between the two-phase CAS path and legacy_process.
 * legacy_process locks the inventory, validates the incoming patches and checks them against each
 * other and against installed patches. It then builds one merged patch object, runs prereqs, backs
 * up, applies each patch through ApplySession via OPatchACL, runs consolidated makes and SQL,
 * records property files and calls processRemote. legacy_process_binary repeats the apply half for
 * a subset, reading the merged patch and apply lists from the NApplyData held by OPatchEnv, so
 * that data must already hold them. The steps share state through the NApplyData passed to every
 * helper and through global OPatchEnv flags such as CAS flow, FA two-phase and local mode, which
 * are set and cleared in a fixed order.
 */
package oracle.opatch.opatchutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.opatch.ApplySession;
import oracle.opatch.Bug;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.CopyAction;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.MergedPatchObject;
import oracle.opatch.OCMException;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchOverCAS;
import oracle.opatch.OPatchOverCASUtil;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.OneOffEntry;
import oracle.opatch.OnlinePatchException;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchValidationException;
import oracle.opatch.PatchingModel;
import oracle.opatch.PatchmdXml;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.RacFileCreator;
import oracle.opatch.RacProcessor;
import oracle.opatch.Rules;
import oracle.opatch.SymbolFailureException;
import oracle.opatch.UtilSession;
import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.napplyhelper.BuildComposite;
import oracle.opatch.napplyhelper.CheckDuplicate;
import oracle.opatch.napplyhelper.CheckInterConflict;
import oracle.opatch.napplyhelper.CheckIntraConflict;
import oracle.opatch.napplyhelper.CheckMissingComps;
import oracle.opatch.napplyhelper.ConflictReporter;
import oracle.opatch.napplyhelper.CreateMergedPatch;
import oracle.opatch.napplyhelper.EnvValidation;
import oracle.opatch.napplyhelper.GetFinalList;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.napplyhelper.PatchValidation;
import oracle.opatch.napplyhelper.PrintApplyReport;
import oracle.opatch.napplyhelper.ProcessLists;
import oracle.opatch.napplyhelper.RunConsolidatedScripts;
import oracle.opatch.napplyhelper.RunInit;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.CheckNoOpPatchesOption;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqFilterDuplicatePatch;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchprereq.ProcessFileVersions;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;
import oracle.opatch.twophase.ExitTwoPhaseException;
import oracle.opatch.twophase.TwoPhaseOperations;

/**
 *  NApply - a tool that can intelligently detect a conflict and generate a
 *  merged patch dynamically.
 *  <p>
 *  There are several differences between NApply and <code>ApplySession</code>.
 *  The most important one of them is that the input of this <code>process()</code>
 *  is a list of patches to be applied, as opposed to be only one as
 *  the parameters of <code>ApplySession</code>.
 */
public class NApply extends NSession {

    /**
     * Name of this session, passed to the helper and RAC calls.
     */
    private static final String sessionName =
            OPatchEnv.getNApplySessionName();

    /**
     * Instances exist only as caller tokens for OPatchACL, which receives a new NApply in
     * setLocal, setAllNode, processApply and verifyApply; all the work is done by the static
     * methods.
     */
    private NApply() {

    }

    /**
     * validate the list of one-off patches to be applied.
     *
     * @param patchesToApply a list of one-off patches to be applied.
     * @throws RuntimeException NApply doesn't accept null/empty list of
     *                          one-off patches.
     */
    private static void checkEmptyPatchList(OneOffEntry[] patchesToApply) {
        if ((patchesToApply == null) || ((patchesToApply.length == 0))) {
            // Null and zero-length input fail the same way: the message keyed OUI-67306, filled
            // with "NApply" and "apply", is logged at debug level and then thrown as an unchecked
            // exception, so no later step runs with an empty list.
            StringBuffer buff = new StringBuffer(
                                        OLogger.getString("OUI-67306",
                                            new Object[]{"NApply", "apply"}));
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
    }

    /**
     * Return a concatenated napply command to run again with only the given
     * patch IDs, keeping the other options of the original command.
     *
     * @param list is the list of patch IDs which is safe to go together.
     * @return String a concatenated napply command.
     */

    private static String getNApplyCmdToRunAgain(String[] list) {
        // The new command points at the patch base directory of the current session and names only
        // the IDs it is given, so a user can rerun with the patches that can go together.
        String patchLoc = OUSession.getPatchBaseDir();
        StringBuffer tryAgainCmd =
                new StringBuffer("<ORACLE_HOME>/OPatch/opatch napply ");
        tryAgainCmd.append(patchLoc);
        tryAgainCmd.append(" -id ");

        // IDs are joined with commas and no spaces, in array order; for {"111","222"} the command
        // so far reads "<ORACLE_HOME>/OPatch/opatch napply <base dir> -id 111,222". An empty array
        // leaves "-id " with nothing after it.
        for (int i = 0; i < list.length; i++) {
            String id = list[i];

            if (i != 0) {
                tryAgainCmd.append(",");
            }

            tryAgainCmd.append(id);
        }

        // The remaining options come from the original command line. Counting tokens from 1, the
        // first two are skipped and every later token is appended, except that "-id" and the token
        // after it are dropped because the new -id list replaces them. For tokens "opatch napply
        // /p -id 1,2,3 -silent" with list {1,2}, the result ends "-id 1,2 /p -silent".
        String orgCmd = OPatchEnv.getOriginalCommand();
        StringTokenizer tk = new StringTokenizer(orgCmd);
        int i = 1;

        while (tk.hasMoreTokens()) {
            String token = tk.nextToken();

            if (i > 2) {
                if (token.equals("-id")) {
                    tk.nextToken();
                } else {
                    tryAgainCmd.append(" ").append(token);
                }
            }

            i++;
        }

        StringBuffer buff = new StringBuffer();
        buff.append("Conflict with patches in OracleHome detected. " +
                    "Please run OPatch again as\n");
        buff.append(tryAgainCmd.toString());
        buff.append("\n\nIf the command is too long, please paste the patch id list in a file and");
        buff.append("\ninvoke with 'idfile' option. Please refer 'opatch napply -help' for ");
        buff.append("\n'idfile' option.");
        return buff.toString();
    }

    /**
     * Process entry method for NApply.
     *
     * @param oracleHomePath Oracle Home path.
     * @throws RuntimeException any unexpected <code>Exception</code> which will
     *                          be wrapped as <code>RuntimeException</code>.
     * @throws Error any unexpected <code>Error</code> which will be escalated
     *               as is.
     * @throws FailedPrereqException indicate any prereq checking failure.
     */

    protected static void process(String oracleHomePath)
            throws RuntimeException, Error, FailedPrereqException {

        // The two-phase route needs both the CAS feature and a non-report run; a report run, or a
        // home without CAS support, takes the legacy route in the else branch. The CAS flow flag
        // is set first so that code reached from the two-phase calls sees it.
        if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)
                && !OPatchEnv.isReport()) {
            OPatchEnv.setCASFlow(true);
            OLogger.printlnOnLog(
                    "NApply::CAS enabled, OPatch runs with two-phase patching.");
            try {
                // Phase one and phase two are tested one after the other, not as alternatives, so
                // when both flags are set the prepare step runs and then the commit step runs in
                // the same call; with neither set, the try does nothing but the finally block
                // still runs.
                if (OPatchEnv.isCASPhase1()) {
                    OLogger.printlnOnLog(
                            "NApply:: OPatch runs phase one.");
                    OPatchOverCAS.INSTANCE
                            .prepareTwoPhasePatching(
                                    TwoPhaseOperations.NAPPLY);

                }

                if (OPatchEnv.isCASPhase2()) {
                    OLogger.printlnOnLog(
                            "NApply:: OPatch runs phase two.");
                    OPatchOverCAS.INSTANCE.
                                commitTwoPhasePatching();
                    // The cache for this home is cleared only after commitTwoPhasePatching
                    // returns; if the commit throws, this step is skipped and the exception goes
                    // to the catch below.
                    OPatchOverCASUtil.cleanupCache(oracleHomePath);

                }
            } catch (Exception e) {
                // Proceed with normal OPatch run, if two-phase requirements are not met
              if ( e instanceof ExitTwoPhaseException )
              {
                // An ExitTwoPhaseException means the two-phase requirements were not met. Its
                // message is logged; outside SDK mode the full legacy run then takes over, while
                // in SDK mode nothing more is done and the method returns. The finally block still
                // runs after the return.
                OLogger.printlnOnLog(e.getMessage());
                if (!OPatchEnv.isOPatchSDKMode()) {
                  // This call runs before the finally block below, so the CAS flow flag is
                  // cleared here first. RunInit, consolidated scripts, backup and consolidated
                  // make then run in the fallback.
                  OPatchEnv.setCASFlow(false);
                  legacy_process(oracleHomePath);
                }
                return;
              }
              else {
                // Every other failure, checked or not, is rethrown as a RuntimeException with the
                // same message and stack trace, so callers of process see only unchecked types
                // from this path.
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
              }
            }
            finally
            {
              // Runs on every exit from the try, including the fallback return and the rethrow, so
              // no phase flag or CAS flow flag outlives this call. The CAS cleanup runs only when
              // OPatchEnv reports that it is needed.
              OPatchEnv.unsetCASPhase1();
              OPatchEnv.unsetCASPhase2();
              OPatchEnv.setCASFlow(false);
              if ( OPatchEnv.isCASCleanupNeeded() )
              {
                OPatchOverCAS.INSTANCE.cleanupCAS();
              }
            }//end finally
        }//if CAS enabled
        else {
            // Clearing the flag here makes legacy_process take its non-CAS steps: RunInit,
            // consolidated scripts, backupForRestore and the consolidated make and library steps.
            OPatchEnv.setCASFlow(false);
            if (OPatchEnv.isReport())
            {
              OLogger.printlnOnLog("NApply::Report mode, OPatch runs with legacy process.");
            }
            else
            {
              OLogger.printlnOnLog("NApply::no CAS enabled, OPatch runs with legacy process.");
            }
            // The data returned by legacy_process is kept only in the SDK report case handled just
            // below; in every other case it is dropped.
            NApplyData data = legacy_process(oracleHomePath);
            // SDK v2 phase one applies from the data of its report run, as the command line's
            // phase one does from its own.
            if (OPatchEnv.isReport() && OPatchEnv.isOPatchSDKMode())
                OPatchOverCAS.INSTANCE.saveRequiredDataForUseInApply(data);
        }
    }

    /**
     * Process entry method for NApply.
     * This is the public entry of this Class.
     *
     * @param oracleHomePath Oracle Home path.
     * @return NApplyData An object which contains all the data from NApply
     * @throws RuntimeException any unexpected <code>Exception</code> which will
     *                          be wrapped as <code>RuntimeException</code>.
     * @throws Error any unexpected <code>Error</code> which will be escalated
     *               as is.
     * @throws FailedPrereqException indicate any prereq checking failure.
     */

    public static NApplyData legacy_process(String oracleHomePath)
            throws RuntimeException, Error, FailedPrereqException {
        // In SDK mode the patch list comes from NApplyData's prereq list, turned into an array, or
        // null when that list is null; from the command line, null is passed so the two-argument
        // form reads the patches itself.
        NApplyData data = null;
        // The [OPSR-TIME] start and end lines bracket the run only in report mode; if the inner
        // call throws, the end line is not written.
        if (OPatchEnv.isReport())
          OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Napply session in report mode - Start");
        if (OPatchEnv.isOPatchSDKMode()) {
          List<PatchObject> pos = NApplyData.getPrereqPatchObject();
          PatchObject[] patchObjs = (pos == null) ? null : pos.toArray(new PatchObject[pos.size()]);
          data = legacy_process(oracleHomePath, patchObjs);
        }
        else {
            data = legacy_process(oracleHomePath, null);
        }
        if (OPatchEnv.isReport())
          OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Napply session in report mode - End");
        return data;
    }
    /**
     * Process entry method for NApply.
     * This is the public entry of this Class.
     *
     * @param oracleHomePath Oracle Home path.
     * @param piList patches to apply, or null to read them from the command line.
     * @return NApplyData An object which contains all the data from NApply
     * @throws RuntimeException any unexpected <code>Exception</code> which will
     *                          be wrapped as <code>RuntimeException</code>.
     * @throws Error any unexpected <code>Error</code> which will be escalated
     *               as is.
     * @throws FailedPrereqException indicate any prereq checking failure.
     */

    public static NApplyData legacy_process(String oracleHomePath, PatchObject[] piList)
            throws RuntimeException, Error, FailedPrereqException {

        StringBuffer buff = new StringBuffer("NApply::process() on \"");
        buff.append(oracleHomePath);
        buff.append("\"");
        OLogger.debug(buff);

        // The SDK prereq set runs first, and only when this is a report run in the CAS flow, in
        // SDK mode and the phase-one report. Its results are stored on OUSession; a
        // FailedPrereqException from it ends the run before the inventory is locked.
        if (OPatchEnv.isReport() && OPatchEnv.isCASFlow()
            && OPatchEnv.isOPatchSDKMode()&& OUSession.isPhaseOneReport()) {
          runPreSKDApplyPrereqs(oracleHomePath, piList);
        }

        // This single NApplyData instance is the shared state of the run: each helper below is
        // built with it and also receives it in its call, and it is what the method returns on
        // every normal exit.
        NApplyData data = new NApplyData();


        // Used only in FA two-phase mode, to read cached file-version files from the prereq result
        // location.
        NApplyDataSerializer serializer = new NApplyDataSerializer();

        ProcessFileVersions proc = new ProcessFileVersions();
        // Marks the global environment as an NApply run before any helper executes; this method
        // never clears the flag.
        OPatchEnv.setNApply(true);

        // Empty arrays and sets rather than null, so steps whose filling branch is skipped still
        // pass valid values on; OHOneOffs, for example, stays empty when force-conflict is off yet
        // is handed to validateResult.
        OneOffEntry[] patchesToApply = new OneOffEntry[0];
        OneOffEntry[] OHOneOffs = new OneOffEntry[0];
        PatchObject[] apPatchObjects = new PatchObject[0];
        IIPMRWServices rwServices = null;
        RacProcessor.MinDowntimeNodeSelection selects = null;
        PrereqSet patchesToBeMerged = new PrereqSet();
        PrereqSet patchesNeedToBeRolledBack = new PrereqSet();
        PrereqSet supersetsPatches = new PrereqSet();
        PrereqSet criticalPatches = new PrereqSet();

        // The caller's local setting is saved because setLocal(true) later forces local-only work
        // during the per-patch applies; it is put back just before processRemote.
        boolean isLocal = OPatchEnv.isLocal();

        // initialize stuff
        OLogger.println(OLogger.getString("OUI-67910"));

        StringBuffer dBuff = new StringBuffer(
                "N-Apply: lock Oracle Home to get inventory.");
        OLogger.debug(dBuff);

        // Note: some customers may not provide write permission to OH.

        if (Rules.OUIRead_continue()) {

            // When inventory reads are allowed, the home is locked through an RW inventory
            // service; any Throwable from that, Errors included, becomes a RuntimeException, and
            // an unloaded inventory stops the run. When reads are not allowed, rwServices stays
            // null and is passed as null to the OCM, shutdown, backup and startup calls.
            OLogger.log(OLogger.FINE, "Lock the home to access inventory.");

            try {
                rwServices = UtilSession.getRWServices(oracleHomePath);
            } catch (Throwable t) {
                RuntimeException e = new RuntimeException(t.getMessage());
                e.setStackTrace(t.getStackTrace());

                throw e;
            }

            if (!rwServices.isInventoryLoaded()) {
                buff = new StringBuffer(
                        "NApply was not able to get an Inventory Session.");

                throw new RuntimeException(buff.toString());
            }
        } else {
            dBuff = new StringBuffer("N-Apply: OUIRead_continue = false, ");
            dBuff.append("No home locking, Inventory not created.");
            OLogger.debug(dBuff);
        }

        // Determine type of model
        data.setModelCode(PatchingModel.returnModelCode(oracleHomePath));
        // The model code is stored in data and later copied into the duplicate-check data; the
        // composite check below refuses composites when it equals 2.
        int modelCode = data.getModelCode();
        // Save OracleHome before
        boolean fc = OPatchEnv.isForceConflict();
        // With force-conflict, the installed one-offs are read before anything changes and stored
        // as the before list, so the bug report at the end can compare them with the after list.
        if (fc) {
            try {
                OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setBeforePohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer(
                        "Converting Throwable to RuntimeException"));
                RuntimeException re = new RuntimeException(e.getMessage());

                re.setStackTrace(e.getStackTrace());
            }
        }

        /*---------------------------------------------------------------
          environment and input validation
         ---------------------------------------------------------------*/

        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Running prerequisite checks");

        // Skipping duplicates or subsets only draws the OUI-67738 warning here; the run continues.
        if (OPatchEnv.isSkipDuplicate() || OPatchEnv.isSkipSubset()) {
            OLogger.warn("OUI-67738");
        }

        // Environment validation runs before the patch list is read, so an environment failure
        // stops the run before any incoming patch is examined.
        EnvValidation.validate(oracleHomePath);

        try {
            dBuff = new StringBuffer("N-Apply: get a list of patches.");
            OLogger.debug(dBuff);

            // A null piList means the command-line patches; otherwise each given PatchObject is
            // turned into a OneOffEntry against this home, in the same order, and the result
            // becomes the list.
            if (piList == null) {
              patchesToApply =
                      OPatchUtilHelper.getPatchesToApply(oracleHomePath,
                                                                     sessionName);
            }
            else {
              OneOffEntry[] inPatch = new OneOffEntry[piList.length];
              for (int i = 0; i < piList.length; i++)
                inPatch[i] = piList[i].toOneOffEntry(oracleHomePath);
              patchesToApply = inPatch;
            }

            data.setPatchesToApply(patchesToApply);

            // FA two-phase mode is switched on whenever the feature is supported. validateResult
            // compares the installed one-offs and the incoming patches with the cached prereq
            // results; on a match the hash-match flag is set so file versions computed earlier are
            // reused instead of recomputed.
            if (OPS.INSTANCE.getSupportServices().isSupport(Feature.FA_TWO_PHASE)) {
                OPatchEnv.setFATwoPhase();
                if(proc.validateResult(oracleHomePath,OHOneOffs,patchesToApply)) {
                    /* hash matches, use the pre-computed file versions */
                    OPatchEnv.setHashMatch();
                    OLogger.printlnOnLogAndVerbose("NApply SDK:Hash matches for FA snowball two-phase patching. Use pre-computed FVs.\n");
                }
            }

            // Check and validate if incoming patches are interim/snowball patches (have patchmd.xml)
            // build composite patch
            PatchValidation pv = new PatchValidation(data);
            // Validation runs before the composite build, which works on the validated data; for
            // composites the identical sub-patches already in the home are recorded for the
            // active-field update near the end of the run.
            pv.validatePatch(data);

            BuildComposite bc = new BuildComposite(data);
            bc.checkComposite(data);

            if (data.isComposite()) {
                bc.buildCompositeArray(data);
                data.setCompositeIdenticalPatches(
                     CompositePatchObject.GetIdenticalPatch(
                         data.getCompositeSubArray(), oracleHomePath));
            }
        }catch (Exception e) {
            // Online patch, symbol and patch validation failures keep their own types for the
            // caller; any other exception becomes a RuntimeException with the same message and
            // stack trace, after the state manager's error code is set to 215.
            if (e instanceof OnlinePatchException)
            {
                throw (OnlinePatchException) e;
            }
            else if (e instanceof SymbolFailureException){
                throw (SymbolFailureException)e;
            }
            else if (e instanceof PatchValidationException){
              throw (PatchValidationException)e;
            }
            else{
            RuntimeException re = new RuntimeException(e.getMessage());

            re.setStackTrace(e.getStackTrace());
            OPatchStateManagerFactory.getInstance().setErrorCode(215);
            throw re;
            }

        }

        //---------composite and online check------------------//
        //if incoming patches contains composite,
        //the model should be serial
        if (data.isComposite() && modelCode == 2 ) {
                // Composite patches are refused with message OUI-67927 when the model code is 2;
                // no patch has been applied at this point.
                String errorBuff = OLogger.getString("OUI-67927");
                throw new RuntimeException(errorBuff);
        }

        HashSet[] filteredPatchActions = null;
        // One empty action set per incoming patch, created from the list as it stands before the
        // duplicate filter below, and stored in data for the helpers to fill.
        filteredPatchActions = new HashSet[patchesToApply.length];

        for (int i = 0; i < patchesToApply.length; i++) {
            filteredPatchActions[i] = new HashSet();
        }

        data.setPatchActions(filteredPatchActions);

        try {
            // The PatchObjects built here serve only the SID-addition and WLS profile checks; what
            // continues is the OneOffEntry list after filterDupPi removes duplicate entries,
            // stored back into data. Any failure in these steps becomes a RuntimeException.
            PatchObject[] initialApplyPatchObjects =
                    OPatchUtilHelper.getPatchesToApply(oracleHomePath,
                                                       patchesToApply,
                                                       sessionName);

            OPatchSessionHelper.checkIfSidAddition(oracleHomePath,
                                                   initialApplyPatchObjects);

            try {
                OPatchSessionHelper.getWlsPatchProfile(initialApplyPatchObjects);
            } catch (RuntimeException e) {
                throw e;
            }

            // filter out duplicate patches from the apply list
            patchesToApply =
                    PrereqFilterDuplicatePatch.filterDupPi(patchesToApply);

            data.setPatchesToApply(patchesToApply);
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());

            re.setStackTrace(e.getStackTrace());

            throw re;
        }

        // do intrapre check
        CheckIntraConflict intra = new CheckIntraConflict(data);
        // Both checks work on data, and the apply list is read back from data afterwards so the
        // conflict check sees whatever list they leave there.
        intra.doIntraCheck(oracleHomePath, data);
        //Check if there's any missing component
        CheckMissingComps checkMc = new CheckMissingComps(data);
        // A true result from the missing-component check ends the run here and returns data,
        // before any conflict check, merge or apply.
        boolean b2 = checkMc.doMcCheck(oracleHomePath, data);

        if (b2) {
            return data;
        }

        patchesToApply = data.getPatchesToApply();
        /*--------------------------------------------------------------------
         * Interpre check
         *--------------------------------------------------------------------*/
        CheckInterConflict inter = new CheckInterConflict(data);
        boolean checkAgain = true; //Decide if we go down to gather duplicate patch info
        boolean showCanGo = false;
        OPatchEnv.isIgnoreConflict();
        // Force-conflict is switched off for the first pass, so getAllRes builds the conflict
        // matrix without it; the saved fc value is put back only when the user chooses to proceed
        // after a conflict.
        OPatchEnv.setForceConflict(false);
        inter.getAllRes(oracleHomePath, data);
        ConflictMatrixOutput interOutput = data.getInterOutput();

        // The to-be-merged set kept here is used after the list processing to pick out which
        // rolled-back patches were rolled back because of a conflict.
        patchesToBeMerged = new PrereqSet(
                interOutput.getListOfPatchesToBeMerged());
        ArrayList<OneOffEntry> patchesCanGoForDup = new ArrayList<OneOffEntry>(Arrays
                .asList(interOutput.getListOfPatchesThatCanGoNow()));
        ArrayList<String> worsePatchesForDup = new ArrayList<String>(
                interOutput.getListOfWorsePatches());
        ArrayList<OneOffEntry> patchesToApplyForDup = new ArrayList<OneOffEntry>();
        // Patches left out of the duplicate check are non-composite ones that are both in the
        // can-go-now list and named among the worse patches; composites are always kept. With A in
        // both lists and B only in can-go-now, B is kept and A is left out.
        for (OneOffEntry patchToApply : patchesToApply) {
            if (patchToApply.getIsComposite() ||
                    !patchesCanGoForDup.contains(patchToApply) ||
                    !worsePatchesForDup.contains(patchToApply.getID())) {
                patchesToApplyForDup.add(patchToApply);
            }
        }
        OneOffEntry[] patchesToApplyForDupArr = new OneOffEntry[patchesToApplyForDup.size()];
        patchesToApplyForDup.toArray(patchesToApplyForDupArr);
        // The duplicate check runs on a separate NApplyData holding only the model code and this
        // filtered list, with its own composite build, rather than on data.
        NApplyData dataToCheckDup = new NApplyData();
        dataToCheckDup.setModelCode(data.getModelCode());
        dataToCheckDup.setPatchesToApply(patchesToApplyForDupArr);
        // build composite patch
        try{
            BuildComposite bcDup = new BuildComposite(dataToCheckDup);
            bcDup.checkComposite(dataToCheckDup);

            if (dataToCheckDup.isComposite()) {
                bcDup.buildCompositeArray(dataToCheckDup);
                dataToCheckDup.setCompositeIdenticalPatches(
                    CompositePatchObject.GetIdenticalPatch(
                        dataToCheckDup.getCompositeSubArray(), oracleHomePath));
            }
        }
        catch (Exception e){
          RuntimeException re = new RuntimeException(e.getMessage());

          re.setStackTrace(e.getStackTrace());
          OPatchStateManagerFactory.getInstance().setErrorCode(215);
          throw re;
        }
        CheckDuplicate dup = new CheckDuplicate(dataToCheckDup);

        // The run ends here only when the duplicate check returns true and no patch was left out
        // above; with three incoming patches and one left out, the lengths are 2 and 3 and the run
        // carries on to the conflict handling.
        if (dup.check(oracleHomePath, dataToCheckDup)) {
            if (patchesToApplyForDupArr.length == patchesToApply.length) {
                return data;
            }
        }

        //Here we decide if OPatch continues, generate MergedPatch, remove "bad" patches, or stops
        if (interOutput.getResult().equals(PrereqResult.ExecuteStatus.FAILED) &&
            !fc) {
            // A FAILED matrix without force-conflict shows the conflict UI and failure message
            // here and leaves checkAgain true; a PASSED matrix clears checkAgain. Any other
            // result, or FAILED with force-conflict, also leaves it true.
            ConflictReporter.processFailUI(data);
            ConflictReporter.processFailMessage(data);
        } else if (interOutput.getResult().equals(PrereqResult.ExecuteStatus.PASSED)) {
            // no conflicts
            checkAgain = false;
        }// if conflict
        // With checkAgain still true the conflict UI is shown again and the user is asked, with
        // yes as the default, whether to go on; a no throws PrereqFailedException. On yes,
        // force-conflict is restored and the full inter check runs with it, printing the failure
        // message if it still fails.
        if (checkAgain) {
            ConflictReporter.processFailUI(data);

            if (!OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer()))
                {
                buff = new StringBuffer("NApply stops on user's request.");

                throw new PrereqFailedException(buff.toString());
            } else {
                OPatchEnv.setForceConflict(fc);

                boolean passed = inter.doInterCheck(oracleHomePath, data);

                if (!passed) {
                    ConflictReporter.processFailMessage(data);
                }
            }
        }
        //This is due to the reason, if pass, don't print again
        if (!checkAgain) {
            // Only a PASSED matrix reaches this success report, so the conflict UI printed in the
            // other branches is not followed by it.
            ConflictReporter.processSucceedUI(data, checkAgain);
        }

        // When no patch can go, the run ends here and returns data without merging or applying
        // anything.
        if (!data.getCanGoFlag()) {
            return data;
        }

        /*--------------------------------------------------------------------
         * Create a MergePatchObj
         * ------------------------------------------------------------------*/
        boolean hasPatchToMerge = data.getMergedFlag();
        boolean hasPatchToApply = data.getNotNeedFlag();

        // hasPatchToApply ends up as the can-go flag, which is true at this point since the check
        // just above returns otherwise.
        hasPatchToApply = data.getCanGoFlag();

        boolean hasAutoRollback = data.getRollbackFlag();
        // Read copyAction hashmap from file
        if ( OPatchEnv.isFATwoPhase()) {
            // Cached file versions from an earlier FA two-phase run are loaded from five files
            // under the prereq result location: the delta, home and merged-patch versions into
            // CopyAction, and the delta and patch delete lists into DeleteAction. Each map is
            // copied into a new HashMap before it is handed over. If any read throws, the stack
            // trace is printed and FA two-phase mode is switched off for the rest of the run.
            try{
                // read CopyAction Hashmap
               OLogger.printlnOnLog("NApply: Parsed cached FVs for copying files in ApplySession...\n");
               CopyAction.setHashMapEnv(new HashMap<>(
                                serializer.deserializeFileVersion(
                                    OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                                    + File.separator + "fv_delta.txt")));
               // read DeleteAction List
               DeleteAction.setEnvDeleteActVer(new HashMap<>(
                                serializer.deserializeFileVersionList(
                                    OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                                    + File.separator + "fv_delta_delete.txt")));
               // read OH CopyAction Hashmap
               CopyAction.setHashMap(new HashMap<>(
                                serializer.deserializeFileVersion(
                                    OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                                    + File.separator + "fv_oh.txt")));
               // read PI CopyAction Hashmap
               CopyAction.setIHashMap(new HashMap<>(
                                serializer.deserializeFileVersion(
                                    OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                                    + File.separator + "fv_pi_merge.txt")));
               // read PI DeleteAction List
               DeleteAction.setiDeleteActVer(new HashMap<>(
                                serializer.deserializeFileVersionList(
                                    OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                                    + File.separator + "fv_pi_delete.txt")));
            } catch (Exception e) {
                e.printStackTrace();
                OLogger.printlnOnLog("NApply: Unable to read file/versions data from cached files, unset two-phase patching mode");
                OPatchEnv.unsetFATwoPhase();
            }
        }

        // validate OCM
        try {
        	// OCM option validation happens after the list work and before RunInit; an
        	// OCMException stops the run unchanged.
        	OPatchSessionHelper.validateOCMOption(oracleHomePath, rwServices);
        } catch(OCMException e) {
        	throw e;
        }

        // initialize runinit part
        if(!OPatchEnv.isCASFlow())
        {
            // RunInit runs only outside the CAS flow; in the CAS flow each patch also has its pre,
            // post and init steps turned off in the apply loop.
            RunInit init = new RunInit(data);
            init.runInit(oracleHomePath, data);
        }

        /*2,3. create two lists including the approved patches for apply
            and auto-rollback, remove the prior list from initial list */

        ProcessLists pl = new ProcessLists(data);
        // processRollback builds the rollback list and processCanGo the can-go list in data. Those
        // two lists decide the backup contents, the restoreOH scope and the hot-patch check below.
        pl.processRollback(oracleHomePath, data);
        pl.processCanGo(data);
        // the installed patches rolled back on a conflict, for the SDK's
        // OPatchTarget.getPatchesToRollbackOnConflict().
        PrereqSet rolledOnConflict = new PrereqSet(data.getRollbackPatches().getAllElements());
        // Only patches that are both rolled back and in the to-be-merged set are stored via
        // setOneOffToRoll; rollback {A, B} with merge set {B, C} stores {B}.
        rolledOnConflict.retain(patchesToBeMerged);
        OPatchEnv.setOneOffToRoll(rolledOnConflict.getAllElements());

        if (hasPatchToApply) {
            dBuff = new StringBuffer(
                    "These patches can be applied:");
            dBuff.append(data.getProceedList());
            OLogger.debug(dBuff);
        }

        if (hasAutoRollback) {
            dBuff = new StringBuffer("If OPatch proceeds, these patches ");
            dBuff.append("will be rolled back:").append(data.
                    getHasAutoRollbackMsg());
            OLogger.debug(dBuff);
        }

        // get the PatchObjects and save them as apObjects.
        dBuff = new StringBuffer(
                "N-Apply: get the PatchObjects");
        OLogger.debug(dBuff);
        GetFinalList gf = new GetFinalList(data);
        // After this call, data's apply patch objects and final list are what the prereqs, the
        // report line and the apply loop read.
        gf.getFinal(oracleHomePath, data);

        try {

            // Apply prereqs run on the patch objects from GetFinalList together with their
            // locations; a FailedPrereqException passes through unchanged and any other exception
            // is wrapped as a RuntimeException.
            PatchObject[] filteredPatchObjects = data.getApPatchObjects();
            String filteredPatchLocs[] =
                    OPatchUtilHelper.getPatchLocs(filteredPatchObjects);
            patchesToApply = data.getPatchesToApply();

            buff = new StringBuffer("Run all the prereqs related to apply.");
            OLogger.debug(buff);

            OPatchSessionHelper.runApplyPrereqs(oracleHomePath,
                                                patchesToApply,
                                                filteredPatchObjects,
                                                filteredPatchLocs);
        } catch (FailedPrereqException fpe) {
            throw fpe;
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());

            re.setStackTrace(e.getStackTrace());

            throw re;
        }

        if (hasPatchToApply) {
            // The report list gets the same objects that the apply loop will process.
            OUSession.addNApplyPatchesToReport(data.getApPatchObjects());
            OLogger.println("OPatch continues with these patches: " + data.getFinalList());
        }

        // Applying a non-hot patch while rolling back a hot one is refused with OUI-67279, which
        // names the hot patch IDs being rolled back and the IDs that can go; this happens before
        // the merge and any backup.
        if (OPatchSessionHelper.hasNonHotPatch(data.getCanGoPatches())
                && OPatchSessionHelper.hasHotPatch(data.getRollbackPatches())) {
            String msg = OLogger.getString("OUI-67279",
                    new Object[]{OPatchSessionHelper.getHotPatchIDs(data.getRollbackPatches()),
                    OPatchSessionHelper.getPatchIDs(data.getCanGoPatches())});

            throw new PrereqFailedException(msg);
        }
        //Here we have a list of patches to be applied and we HAVE to make a merged patch out of that

        if (!OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer())) {
            // This second confirmation comes after prereqs and before merging; declining here
            // throws ExitOPatchException, unlike the conflict prompt above, which throws
            // PrereqFailedException.
            buff = new StringBuffer("NApply stops on user's request.");

            throw new ExitOPatchException(buff.toString());
        }
        // merge fills data with the merged patch object, the auto-rollback patch objects and the
        // merged list; the merged patch's cooked ID names the storage and backup directories for
        // the rest of the run.
        CreateMergedPatch cmp = new CreateMergedPatch(data);
        cmp.merge(oracleHomePath,data);
        MergedPatchObject mPo = data.getMpo();

        PatchObject[] arbPatchObjects = data.getArbPatchObjects();
        ArrayList patchesMerged = data.getPatchesMerged();

        buff = new StringBuffer("\n");
        buff.append(sessionName);
        buff.append(": backed-up files are under \"");

        // The backup path comes from the merged patch's cooked ID, so it is one directory for all
        // the patches of this run.
        String loc =
                OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                data.getMpo().getCookedPatchID());
        buff.append(loc);
        buff.append("\"\n");
        OLogger.log(OLogger.FINE, buff.toString());


        // run the consolidated scripts
        if(!OPatchEnv.isCASFlow())
        {
            // Consolidated scripts run only outside the CAS flow, after the merge and before the
            // auto-rollback prereqs.
            RunConsolidatedScripts rcs = new RunConsolidatedScripts(data);
            rcs.runScripts(oracleHomePath,data);
        }

        dBuff = new StringBuffer(
                "N-Apply: step 7, do remaining Prereqs except ");
        dBuff.append("component checking.");
        OLogger.debug(dBuff);

        // Get all the prereqs ready.
        OneOffEntry[] autorbOneOffs =
                OPatchUtilHelper.getAutoRollbackOneOffs(); // need to rollback

        // Auto-rollback prereqs run only when OPatchUtilHelper reports at least one one-off to
        // roll back; the list is fetched again for the call and passed with the rollback patch
        // objects and data's apply one-offs.
        if ((autorbOneOffs != null) && (autorbOneOffs.length > 0)) {
            buff = new StringBuffer("Run all the prereqs related to autorollback");
            OLogger.debug(buff);
            OPatchSessionHelper.runAutoRollbackPrereqs(oracleHomePath,
                                                       OPatchUtilHelper.
                                                       getAutoRollbackOneOffs(),
                    OPatchUtilHelper.
                    getAutoRollbackPatchObjects(oracleHomePath),
                    data.getApOneOffs());
        }

        // step 8
        OLogger.printlnOnConsole(OLogger.getString("OUI-67911"));
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] " + OLogger.getString("OUI-67911"));

        // REPOSITORY
        try {
        	// An OCMException stops the run; any other exception from this step is ignored and the
        	// run continues.
        	OPatchSessionHelper.processOCM(rwServices, oracleHomePath);
        } catch(OCMException excep) {
        	throw excep;
        } catch(Exception e) {
        	// should not be here
        }

        dBuff = new StringBuffer(
                "N-Apply: step 8, prompt for shutdown ");
        OLogger.debug(dBuff);

        try {
            // The merged patch prompts once for shutdown for all patches and returns the node
            // selection that processRemote later needs; a user exit is logged and rethrown.
            selects = mPo.promptForShutdown(oracleHomePath, rwServices);
        } catch (ExitOPatchException e) {
            buff = new StringBuffer(
                    "UtilSession: NApply exits on user's request.");
            OLogger.println(buff.toString());
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }

        String cookedPatchID = mPo.getCookedPatchID();


        // backup before patching
        OLogger.println(OLogger.getString("OUI-67912"));

        try {
            // The storage location is created even in the CAS flow, while backupForRestore runs
            // only outside it and receives the triplet IDs of every can-go and every rollback
            // patch.
            OPatchUtilHelper.createUtilSessionPatchStorageLocation(oracleHomePath,
                    cookedPatchID);

            ArrayList<String> patchListToApply = new ArrayList<String>();
            ArrayList<String> patchListToRollback = new ArrayList<String>();
            for (OneOffEntry patchToApply : data.getCanGoPatches().getAllElements()) {
                    patchListToApply.add(patchToApply.getTripletID());
            }
            for(OneOffEntry patchToRollback : data.getRollbackPatches().getAllElements()) {
             patchListToRollback.add(patchToRollback.getTripletID());
            }

            if(!OPatchEnv.isCASFlow())
            {
              mPo.backupForRestore(oracleHomePath,
                             rwServices,
                             patchListToApply.toArray(new String[0]),
                             patchListToRollback.toArray(new String[0]));
            }
        } catch (RuntimeException e) {
            throw e;
        }

        // The backup directory for regenerated libraries is set up under the cooked patch ID
        // before any patch is applied.
        OPatchUtilHelper.setupRLibBackupDir(oracleHomePath, cookedPatchID);

        // step 11, loop over each patch and apply
        apPatchObjects = data.getApPatchObjects();

        // The session properties record the cooked patch ID, the IDs to apply and the IDs
        // triggered for auto-rollback, in array order; they are written only when system or OUI
        // writes are allowed.
        if (Rules.SystemWrite_continue() || Rules.OUIWrite_continue()) {
            // create sessionName.properties for later access
            String[] patchIDs = new String[apPatchObjects.length];

            for (int i = 0; i < apPatchObjects.length; i++) {
                patchIDs[i] = apPatchObjects[i].getPatchID();
            }

            String[] triggeredPatchIDs =
                    new String[arbPatchObjects.length];

            for (int j = 0; j < arbPatchObjects.length; j++) {
                triggeredPatchIDs[j] = arbPatchObjects[j].getPatchID();
            }
            OPatchSessionHelper.createSessionProperties(
                    oracleHomePath, sessionName,
                    mPo.getCookedPatchID(), patchIDs,
                    triggeredPatchIDs);
        }

        try {
            // Local mode is forced so each per-patch apply works on this node only; remote nodes
            // are handled together by processRemote after isLocal is restored. A refused ACL call
            // is ignored.
            OPatchACL.setLocal(new NApply(), true);
        } catch (IllegalAccessException e) {

            ;//to make compiler happy
        }

        // psLoc is the location named in every restore warning below; it is computed before the
        // first patch so each failure path can report it.
        String psLoc = OPatchUtilHelper.
                        getUtilSessionPatchStorageLocation(oracleHomePath,
                        mPo.getCookedPatchID());
        buff = new StringBuffer("\nNApply: begins applying each patch...");
        OLogger.debug(buff);

        //do apply followed by rollback here
        boolean doRestore = false;

        // Append interim_inventory.txt here for each patch
        dBuff = new StringBuffer(
                "N-Apply: Step 10) Create interim_inventory.txt ");

        OLogger.debug(dBuff);

        // Both the interim and record inventory files are deleted and rewritten from the recorded
        // entries; the interim file then has the apply and auto-rollback lines appended to it.
        String sInterim =
                OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
        String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath);
        File fInterim = null;
        fInterim = new File(sInterim);
        if (fInterim.exists()) {
            fInterim.delete();
        }

        File frInterim = null;
        frInterim = new File(rInterim);
        if (frInterim.exists()) {
            frInterim.delete();
        }
        FileWriter fw = null;
        BufferedWriter interimWrite = null;

        try {
            OPatchSessionHelper.writeRecordedEntries(fInterim, "napply", rwServices);
            OPatchSessionHelper.writeRecordedEntries(frInterim, "napply", rwServices);

            fw = new FileWriter(fInterim, true);
            interimWrite = new BufferedWriter(fw);

            String comment =
                    "# napply: list of patches to be applied.\n";
            interimWrite.write(comment);

            // Each patch becomes one line of the form id:apply:bugs, with bug IDs joined by
            // commas; patch 123 fixing bugs 7 and 8 gives "123:apply:7,8", and a patch without
            // bugs gives "123:apply:". The buffer is flushed after every line.
            for (int i = 0; i < apPatchObjects.length; i++) {
                StringBuffer line = new StringBuffer();
                PatchObject po = apPatchObjects[i];
                String id = po.getPatchID();
                line.append(id);
                line.append(":apply");
                line.append(":");

                Bug[] bugs = po.getBugsToFix();

                for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j].getBugID();
                    line.append(bID);
                    if (j < bugs.length - 1) {
                        line.append(",");
                    }
                }

                line.append("\n");

                interimWrite.write(line.toString());
                interimWrite.flush();
            }

            comment = "# napply: list of patches to be auto-rolled back.\n";

            interimWrite.write(comment);

            // Auto-rollback patches follow the apply lines in the same form with ":rollback", for
            // example "456:rollback:9".
            for (int i = 0; i < arbPatchObjects.length; i++) {
                StringBuffer line = new StringBuffer();
                PatchObject po = arbPatchObjects[i];
                String id = po.getPatchID();
                line.append(id);
                line.append(":rollback");
                line.append(":");

                Bug[] bugs = po.getBugsToFix();

                for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j].getBugID();

                    line.append(bID);
                    if (j < bugs.length - 1) {
                        line.append(",");
                    }
                }

                line.append("\n");

                interimWrite.write(line.toString());
                interimWrite.flush();
            }

            interimWrite.close();
            fw.close();
        } catch (Exception e) {
            // A failure anywhere in writing these files is ignored, and the apply goes ahead.
            ;
            //to make compilor happy
        }

        dBuff = new StringBuffer("N-Apply: Step 11, apply each patch ");
        OLogger.debug(dBuff);

        // doRestore turns true from the second patch on: a RuntimeException on the first patch is
        // rethrown without any restore, while one on a later patch first restores the home for the
        // can-go patches. An Error triggers a restore in either case.
        for (int i = 0; i < apPatchObjects.length; i++) {
            if (i > 0) {
                doRestore = true;
            }

            PatchObject po = apPatchObjects[i];
            String patchID = po.getPatchID();
            String patchLoc = po.getPatchLocation();
            // Fuser check, shutdown and startup prompts, restore file creation and system command
            // check are turned off for each patch, because the merged patch object handles the
            // shutdown and startup prompts once for the whole set.
            po.disableFuserCheck();
            po.disablePromptForShutdown();
            po.disablePromptForStartup();
            po.disableRestoreFileCreation();
            po.disableSystemCommandCheck();
            buff = new StringBuffer("\nUser specify system property APPLY_MAKE, ");
            buff.append("OPatch won't disableMakeAction or disableRenerateLibrary ");
            buff.append("for NApply.\n");
            OLogger.debug(buff);
            // Unless APPLY_MAKE is set, per-patch make and library regeneration are turned off and
            // run once as consolidated steps after all patches.
            if(!OPatchEnv.isApplyMake())
            {
              po.disableMakeAction();
              po.disableRegenerateLibrary();
            }
            // In the CAS flow each patch's pre, post and init steps are turned off as well.
            if (OPatchEnv.isCASFlow()) {
                po.disablePrePostInit();
                buff = new StringBuffer("N-Apply: Disable all pre/post/init of patch if CAS is enabled. ");
                OLogger.debug(buff);
            }

            buff = new StringBuffer("\nApplying patch ");
            buff.append(patchID);
            buff.append("...\n");
            OLogger.justlog(OLogger.INFO, buff.toString());

            // Begin, verify if patch has basebug info
            Bug[] bugsToFix = po.getBugsToFix();

            // A patch with no bug entries stops the run with OUI-67132; this throw is outside the
            // try below, so no restore is attempted for it.
            if (bugsToFix.length == 0) {
                dBuff = new StringBuffer("N-Apply: patch ").append(patchID);
                dBuff.append(" has no basebug info.");
                OLogger.debug(dBuff);
                String msg = OLogger.getString("OUI-67132");
                throw new RuntimeException(msg);
            }

            int nBugs = 0;

            StringBuffer tBuf = new StringBuffer();

            // The verbose listing has one line per bug, "   <bug id>: <description>", passed with
            // the patch ID into message OUI-67216.
            for (; nBugs < bugsToFix.length; nBugs++) {
                Bug b = bugsToFix[nBugs];
                tBuf.append("   ");
                tBuf.append(b.getBugID());
                tBuf.append(": ");
                tBuf.append(b.getDesc());
                tBuf.append("\n");
            }

            String msg = OLogger.getString("OUI-67216",
                    new Object[]{po.getPatchID(), tBuf.toString()});

            OLogger.verbose(OPatchSession.UTIL,
                            new StringBuffer(msg));
            // End, verify if patch has basebug info

            buff = new StringBuffer("calling ApplySession::process() ");
            buff.append(" with a PatchObject.");
            OLogger.debug(buff);

            try {
                // Errors while updating the patch list of the merged patch are ignored so the
                // apply still runs.
                OPatchUtilHelper.createAndUpdatePatchList(oracleHomePath,
                        mPo.getCookedPatchID(),po, sessionName);
            } catch(Exception e) {
                //: to make compilar happy
            }

            ApplySession applySession = OPatchSession.APPLY;

            try {
                // ApplySession is reached only through OPatchACL with a new NApply as caller and
                // an empty HashSet; a refused call becomes a RuntimeException saying NApply lacks
                // permission.
                OPatchACL.processApply(new NApply(), applySession, patchLoc,
                                        oracleHomePath, po, new HashSet());
            } catch (IllegalAccessException e) {
                buff = new StringBuffer(
                        "NApply doesn't have permission to invoke ApplySession::process(). ");
                buff.append(e.getMessage());

                RuntimeException re = new RuntimeException(buff.toString());

                re.setStackTrace(e.getStackTrace());

                throw re;
            } catch (RuntimeException e) {
                OLogger.warn("OUI-67124", new Object[]{e.getMessage()});

                if (doRestore) {
                    //restore should be done for the applied patches only.
                    buff = new StringBuffer(
                            "Some patches have been processed --> treat as Error.");
                    OLogger.debug(buff);

                    boolean ok = mPo.restoreOH(oracleHomePath,
                                               data.getCanGoPatches().
                                               getAllElements());

                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc,
                            ok);

                    // A failed restore turns the failure into an Error; after a successful restore
                    // the original RuntimeException goes on.
                    if (!ok) {
                        Error err =
                                new Error(e.getMessage());

                        err.setStackTrace(e.getStackTrace());

                        throw err;
                    }

                    throw e; // RuntimeException
                } else {
                    throw e;
                }
            } catch (Error e) {
                OLogger.warn("OUI-67124", new Object[]{e.getMessage()});

                // An Error restores the can-go patches even on the first patch. If the restore
                // works, the Error is turned into a RuntimeException; if not, the Error itself
                // goes on.
                boolean ok = mPo.restoreOH(oracleHomePath,
                                           data.getCanGoPatches().
                                           getAllElements());
                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

                if (!ok) { // restore failed
                    // leave the session in bad state
                    throw e;
                }

                RuntimeException re = new RuntimeException(e.getMessage());

                re.setStackTrace(e.getStackTrace());

                throw re;
            } finally {
                try {
                    // A one-second pause follows every patch, whether it succeeded or failed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ;//to make compiler happy
                }
            }
        }

        OLogger.log(OLogger.FINE, "\nDone applying all patches.\n");

        // Verification runs only when the CAS feature is not supported. A RuntimeException is
        // logged and rethrown without restoring, while an Error restores the can-go patches and is
        // downgraded to a RuntimeException when that works.
        if(!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS))
        {
          ApplySession applySession = OPatchSession.APPLY;

          try {
            // verify apply
            OPatchACL.verifyApply(new NApply(), applySession, rwServices,
                oracleHomePath, apPatchObjects);
          } catch (IllegalAccessException e) {
            buff = new StringBuffer(
                "NApply doesn't have permission to invoke ApplySession::process(). ");
            buff.append(e.getMessage());

            RuntimeException re = new RuntimeException(buff.toString());

            re.setStackTrace(e.getStackTrace());

            throw re;
          } catch (RuntimeException e) {
            OLogger.warn("OUI-67124", new Object[]{e.getMessage()});

            throw e;
          } catch (Error e) {
            OLogger.warn("OUI-67124", new Object[]{e.getMessage()});

            boolean ok = mPo.restoreOH(oracleHomePath,
                data.getCanGoPatches().
                getAllElements());
            OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

            if (!ok) { // restore failed
              // leave the session in bad state
              throw e;
            }

            RuntimeException re = new RuntimeException(e.getMessage());

            re.setStackTrace(e.getStackTrace());

            throw re;
          }
        }

        // step 12
        if (OPatchEnv.isApplyMake() || OPatchEnv.isCASFlow()) {
            //isApplyMake or CAS flow, NO-OP
            ;
        } else {
            // Step 12 is skipped when APPLY_MAKE is set, because then each patch kept its own make
            // and regeneration, and in the CAS flow.
            dBuff = new StringBuffer("N-Apply: Step 12, ");
            dBuff.append(" run all consolidated makes.");
            dBuff.append(
                    " OPatch run this step only when user doesn't specify 'APPLY_MAKE' ");
            OLogger.debug(dBuff);

            try {
                PatchObject[] patchesTouched = new PatchObject[patchesMerged.
                                     size()];
                patchesMerged.toArray(patchesTouched);
                // The consolidated make runs once over all applied patch objects. Any Throwable
                // restores the whole home, with no patch list given to restoreOH; a failed restore
                // becomes an Error, a successful one a RuntimeException.
                mPo.invokeConsolidatedMake(oracleHomePath, apPatchObjects);
            }
            catch (Throwable e) {
                // restore all the OH files && delete the added ones.
                boolean ok = mPo.restoreOH(oracleHomePath);

                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

                if (!ok) { // error caused by restore, escalate.
                    Error err = new Error(e.getMessage());

                    err.setStackTrace(e.getStackTrace());

                    throw err;
                }
                    RuntimeException re = new RuntimeException(e.getMessage());

                    re.setStackTrace(e.getStackTrace());

                    throw re;

            }

            //RegenerateLib
            dBuff = new StringBuffer("N-Apply: Step 12.5, ");
            dBuff.append(" run all consolidated library regenerations.");
            dBuff.append(
                    " OPatch run this step only when user doesn't specify 'APPLY_MAKE' ");
            OLogger.debug(dBuff);
            // Library regeneration runs once for all applied patches, after the consolidated make
            // has succeeded.
            mPo.invokeConsolidatedRLib(oracleHomePath, apPatchObjects);

        }

        // step 13

        //SQL
        for(int i=0; i< arbPatchObjects.length; i++){
            // Auto-rollback SQL runs before apply SQL and only when RUNSQL is on; otherwise the
            // loop exits at once. Rollback scripts are found from each rolled-back patch's backup
            // directory, with the flag false where the apply loop passes true. A failing script is
            // logged and warned with OUI-67273 and the loop goes on.
            if(!OPatchEnv.isRunSql())
                break;

            String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, arbPatchObjects[i].getCookedPatchID());
            PatchmdXml rollbackSql = new PatchmdXml(oracleHomePath,
                    originalPatchLoc, false, arbPatchObjects[i].getAllIncludedCopyActions(),
                    arbPatchObjects[i].getPatchID());
            String rollbackSqlPath = rollbackSql.getSqlPath();
            if(rollbackSqlPath != null && !rollbackSqlPath.equals("")){
                //run sql script
                try{
                    OLogger.println(OLogger.getString("OUI-67272", new Object[]{"auto-rollback", rollbackSqlPath,
                        arbPatchObjects[i].getPatchID()}));
                    OPatchSessionHelper.runSqlScript(rollbackSqlPath,
                            arbPatchObjects[i].getPatchInventory().isSqlMigrate());
                }catch(RuntimeException e){
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                    OLogger.warn(OLogger.getString("OUI-67273", new Object[]{"auto-rollback", rollbackSqlPath,
                        arbPatchObjects[i].getPatchID()}));
                }
            }
        }

        // Apply SQL scripts are found from each patch's own location; a null or empty path means
        // the patch has none. As above, a failing script only logs and warns.
        for(int i=0; i< apPatchObjects.length; i++){
            if(!OPatchEnv.isRunSql())
                break;

            String pLoc = apPatchObjects[i].getPatchLocation();
            PatchmdXml applySql = new PatchmdXml(oracleHomePath,
                    pLoc, true, apPatchObjects[i].getAllIncludedCopyActions(),
                    apPatchObjects[i].getPatchID());

            String applySqlPath = applySql.getSqlPath();
            if(applySqlPath != null && !applySqlPath.equals("")){
                try{
                    OLogger.println(OLogger.getString("OUI-67272", new Object[]{"apply", applySqlPath,
                        apPatchObjects[i].getPatchID()}));
                    OPatchSessionHelper.runSqlScript(applySqlPath,
                            apPatchObjects[i].getPatchInventory().isSqlMigrate());
                }catch(RuntimeException e){
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                    OLogger.warn(OLogger.getString("OUI-67273", new Object[]{"apply", applySqlPath,
                        apPatchObjects[i].getPatchID()}));
                }
            }
        }

        /*
         * OPatch should run the custom SQL scripts
         */
        try{
            // A failing custom script logs its stack trace and warns with OUI-67266 and the script
            // path, without stopping the run.
            OPatchSession.runCustomScript();
        }catch(RuntimeException e){
            OLogger.printStackTrace(e);
            OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
            OLogger.warn("OUI-67266", new Object[]{OPatchEnv.getSqlScriptFilePath()});
          }

        //unset runSQL flag if listed inside sqlrollback.properties
        if(OPatchEnv.isRunSql()){
            // With RUNSQL on, each auto-rolled-back patch that has SQL actions has its SID entry
            // removed from the SQL property file under its cooked ID.
            for(int i=0; i< arbPatchObjects.length; i++){
                if(arbPatchObjects[i].isSqlRelatedActions()){
                    OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHomePath,arbPatchObjects[i].getCookedPatchID());
                }
            }
        }

        //complete setting RUNSQL and SID
        String[] sidArray = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        String lNode = OPatchEnv.getLocalNode();

        StringBuffer sidValue = new StringBuffer("");

        // SIDs whose node is the local node or blank are joined with commas. A comma follows every
        // kept SID except the array's last entry, so when that last SID is skipped a trailing
        // comma remains and is cut below: SIDs {a, b, c} on nodes {n1, "", n2} with local node n1
        // give "a,b," and then "a,b". dbNodes must have an entry for every SID.
        for(int sidCount = 0; sidArray != null && sidCount < sidArray.length; sidCount++){
            if(dbNodes[sidCount].equals(lNode) ||
               dbNodes[sidCount].equals("")){
                sidValue.append(sidArray[sidCount]);
                if(sidCount != sidArray.length-1)
                    sidValue.append(",");
            }
        }

        if(sidValue.toString().endsWith(",")){
            String temp = sidValue.toString().substring(0, sidValue.toString().length()-1);
            sidValue = new StringBuffer(temp);
        }

        // Every applied patch gets a property file under its cooked ID: SQL-related patches with
        // RUNSQL on get RUNSQL=true and the local SID list, all others RUNSQL=unknown and no SID.
        for(int i=0; i<apPatchObjects.length; i++){
            Properties prop = new Properties();
            if(OPatchEnv.isRunSql() && apPatchObjects[i].isSqlRelatedActions()){
                prop.setProperty("RUNSQL", "true"); //set RUNSQL flag for rollback
                prop.setProperty("SID", sidValue.toString());
            }else{
                prop.setProperty("RUNSQL", "unknown");
            }
            //call sessionHelper for setting properties
            OPatchSessionHelper.setSqlPropertyToFile(prop, oracleHomePath, apPatchObjects[i].getCookedPatchID());
        }

        // remove the sids of the auto-rolled back patches from the online rollback property
        Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
        OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, arbPatchObjects, OPatchEnv.getLocalNode(), oracleHomePath);
        //setup OnlinePatching Property
        for(int i=0; i<apPatchObjects.length; i++) {
            // Each online patch is recorded in the online property file against the local node.
            if(apPatchObjects[i].isOnlinePatch()) {
                OPatchSessionHelper.setOnlinePropertyToFile(oracleHomePath, OPatchEnv.getLocalNode(),
                        apPatchObjects[i].getPatchID());
            }
        }

        // update composite patch xml's active bug & patch field
        if (Rules.SystemWrite_continue() && data.isComposite()) {
            try
            {
                // For composites, the active bug and patch fields of the identical sub-patches are
                // updated only when system writes are allowed. A failure restores the can-go
                // patches; a failed restore becomes an Error, a successful one passes the
                // RuntimeException on.
                CompositePatchObject.updateActiveXMLField(
                    data.getCompositeIdenticalPatches(), oracleHomePath, data.getActivePatch());
            }
            catch(RuntimeException e)
            {
               //restore all the OH files && delete the added ones.
               buff = new StringBuffer("Some patches have been processed --> treat as Error.");
               OLogger.debug(buff);

               boolean ok = mPo.restoreOH(oracleHomePath,
                                          data.getCanGoPatches().getAllElements());

              OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

              if (!ok) {
                Error err = new Error(e.getMessage());

                err.setStackTrace(e.getStackTrace());

                throw err;
              }

              throw e; // RuntimeException
            }
        }

        // step 14
        dBuff = new StringBuffer("N-Apply: Step 14, prompt for start-up");
        OLogger.debug(dBuff);
        // One startup prompt for all patches, matching the single shutdown prompt before the apply
        // loop.
        mPo.promptForStartup(oracleHomePath, rwServices);

        try {
            // Restores the caller's local setting before remote work, since processRemote reads it
            // to choose the RAC patch order; a refused ACL call is ignored.
            OPatchACL.setLocal(new NApply(), isLocal);
        } catch (IllegalAccessException e) {
            ;//to make compiler happy
        }

        // patch the remote nodes
        dBuff = new StringBuffer("N-Apply: calling processRemote()");
        OLogger.debug(dBuff);
        // Remote nodes are handled only after the local home is fully patched and its property
        // files written.
        processRemote(oracleHomePath, selects, apPatchObjects, arbPatchObjects,
                mPo);

        // Session cleanup runs before the home lock is released; the lock is released only when it
        // is still held, and a failure there becomes a RuntimeException.
        OPatchSessionHelper.cleanup(oracleHomePath);

        if (rwServices != null && rwServices.isLocked()) {
            try {
                dBuff =
                        new StringBuffer("N-Apply: release() the home");
                OLogger.debug(dBuff);
                rwServices.release();
            } catch (Throwable t) {
                RuntimeException re = new RuntimeException(t.getMessage());

                re.setStackTrace(t.getStackTrace());

                throw re;
            }
        }
        dBuff = new StringBuffer("N-Apply: process() done.");
        OLogger.debug(dBuff);

        // With force-conflict the installed one-offs are read again as the after list, pairing
        // with the before list taken at the start for the bug report.
        if (fc) {
            try {
                OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setAfterPohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer(
                        "Converting Throwable to RuntimeException"));
                RuntimeException re = new RuntimeException(e.getMessage());

                re.setStackTrace(e.getStackTrace());
            }
        }
        //Print the after/before results for this ...
        PrintApplyReport pa = new PrintApplyReport(data);

        // The applied-patch report always prints; the bug report needs force-conflict and a
        // non-report run.
        pa.printAppliedPatches(data);
        if (fc && !OPatchEnv.isReport()) {
            pa.printBugsReport(data);
        }
        OracleHomeConflictMap.printToInActivePatchMessage();
        // In FA two-phase mode the cached files are updated and then cleaned only in a real run,
        // while the hash-match and two-phase flags are cleared either way, so a later run starts
        // without them.
        if( OPatchEnv.isFATwoPhase() ) {
            if(!OPatchEnv.isReport()) {
                proc.updateCachedFiles(oracleHomePath);
                proc.cleanCachedFiles(oracleHomePath);
            }
            OPatchEnv.unsetHashMatch();
            OPatchEnv.unsetFATwoPhase();
        }

        /*==============================
          finalize
          ==============================*/
        data.setBeforePohs(new OneOffEntry[0]);
        data.setAfterPohs(new OneOffEntry[0]);
        return data;
    }

    /**
     * Its almost same as NApply.process() except several pieces relative to
     * composite patch. The code is based on NApply.process() with minor changes.
     *
     * @param oracleHomePath  OH where NApply is run on.
     * @param piList  patches it needs to operate; most probably, a subset of
     *                 patches from NApply.
     * @return        NApply data after the operation.
     * @throws RuntimeException  any unexpected exception.
     * @throws Error  any unexpected error.
     */

    public static NApplyData legacy_process_binary(String oracleHomePath,
                                            PatchObject[] piList)
            throws RuntimeException, Error {

        // Unlike legacy_process, this path does no validation, conflict check, merge, backup,
        // interim inventory file or consolidated make; it reads the merged patch object and apply
        // lists from the NApplyData in OPatchEnv, which an earlier run must have filled.
        StringBuffer buff = new StringBuffer("NApply::processBinary() on \"");
        buff.append(oracleHomePath);
        buff.append("\"");
        OLogger.debug(buff);

        ProcessFileVersions proc = new ProcessFileVersions();
        OPatchEnv.setNApply(true);

        boolean isLocal = OPatchEnv.isLocal();
        IIPMRWServices rwServices = null;

        // initialize stuff
        StringBuffer dBuff = new StringBuffer(
                "N-Apply: lock Oracle Home to get inventory.");
        OLogger.debug(dBuff);

        // Note: some customers may not provide write permission to OH.

        if (Rules.OUIRead_continue()) {

            OLogger.log(OLogger.FINE, "Lock the home to access inventory.");

            // Same locking rules as legacy_process: any Throwable is wrapped, an unloaded
            // inventory stops the run, and with reads not allowed rwServices stays null.
            try {
                rwServices = UtilSession.getRWServices(oracleHomePath);
            } catch (Throwable t) {
                RuntimeException e = new RuntimeException(t.getMessage());
                e.setStackTrace(t.getStackTrace());

                throw e;
            }

            if (!rwServices.isInventoryLoaded()) {
                buff = new StringBuffer(
                        "NApply was not able to get an Inventory Session.");

                throw new RuntimeException(buff.toString());
            }
        } else {
            dBuff = new StringBuffer("N-Apply: OUIRead_continue = false, ");
            dBuff.append("No home locking, Inventory not created.");
            OLogger.debug(dBuff);
        }

        // REPOSITORY
        try {
        	// Both OCM steps run here before anything else; only an OCMException stops the run,
        	// and other exceptions from processOCM are ignored.
        	OPatchSessionHelper.validateOCMOption(oracleHomePath, rwServices);
        } catch(OCMException e) {
        	throw e;
        }

        try {
        	OPatchSessionHelper.processOCM(rwServices, oracleHomePath);
        } catch(OCMException excep) {
        	throw excep;
        } catch(Exception e) {
        	// should not be here
        }

        // At this point, data should be filled with the patch IDs, not anything more.
        NApplyData data = OPatchEnv.getNapplyData();

        OneOffEntry[] patchesToApply = new OneOffEntry[0];

        dBuff = new StringBuffer("N-Apply: get a list of patches.");
        OLogger.debug(dBuff);

        // piList must not be null here; its entries, converted against this home, replace the
        // apply list in the shared data.
        OneOffEntry[] inPatch = new OneOffEntry[piList.length];
        for (int i = 0; i < piList.length; i++)
          inPatch[i] = piList[i].toOneOffEntry(oracleHomePath);
        patchesToApply = inPatch;
        data.setPatchesToApply(patchesToApply);

        // Force-conflict records the before list as in legacy_process, for the bug report at the
        // end.
        boolean fc = OPatchEnv.isForceConflict();

        if (fc) {
            try {
                OneOffEntry[] OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
                // Save OracleHome before
                data.setBeforePohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer(
                        "Converting Throwable to RuntimeException"));
                RuntimeException re = new RuntimeException(e.getMessage());

                re.setStackTrace(e.getStackTrace());
            }
        }

        RacProcessor.MinDowntimeNodeSelection selects = null;

        // step 8
        dBuff = new StringBuffer(
                "N-Apply: step 8, prompt for shutdown ");
        OLogger.debug(dBuff);

        MergedPatchObject mPo = data.getMpo();

        try {
            // Shutdown is prompted before the subset is computed, so it is asked even when no
            // patch from piList is left to apply.
            selects = mPo.promptForShutdown(oracleHomePath, rwServices);
        } catch (ExitOPatchException e) {
            buff = new StringBuffer(
                    "UtilSession: NApply exits on user's request.");
            OLogger.println(buff.toString());
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }

        OLogger.println(OLogger.getString("OUI-67912"));

        try {
            // Local mode is forced for the applies and restored to isLocal before processRemote.
            OPatchACL.setLocal(new NApply(), true);
        } catch (IllegalAccessException e) {

            ;//to make compiler happy
        }

        String psLoc = OPatchUtilHelper.
                        getUtilSessionPatchStorageLocation(oracleHomePath,
                        data.getMpo().getCookedPatchID());
        buff = new StringBuffer("\nNApply: begins applying each patch...");
        OLogger.debug(buff);

        //do apply followed by rollback here
        boolean doRestore = false;

        // step 11, loop over each patch and apply
        PatchObject[] apPatchObjects_total = data.getApPatchObjects();
        // Only patches in both piList and the stored apply objects are applied, in piList order:
        // piList {A, B, C} with stored {C, A} gives {A, C}. Matching uses PatchObject equality.
        List<PatchObject> applyPatchList_total = new ArrayList(Arrays.asList(
          apPatchObjects_total));
        List<PatchObject> applyPatchList = new ArrayList(Arrays.asList(piList));
        applyPatchList.retainAll(applyPatchList_total);

        PatchObject[] apPatchObjects = applyPatchList.toArray(new PatchObject[
            applyPatchList.size()]);
        // With no patch in common the method returns the shared data at once, before any apply,
        // verification, SQL or remote step.
        if (apPatchObjects.length == 0)
          return data; // need to skip this.

        String msg = "";
        dBuff = new StringBuffer("N-Apply: Step 11, apply each patch ");
        OLogger.debug(dBuff);

        // The per-patch loop follows the same rules as in legacy_process: prompts and checks off
        // per patch, makes off unless APPLY_MAKE, pre/post/init off in the CAS flow, restore on a
        // RuntimeException from the second patch on and on any Error.
        for (int i = 0; i < apPatchObjects.length; i++) {
            if (i > 0) {
                doRestore = true;
            }

            PatchObject po = apPatchObjects[i];
            String patchID = po.getPatchID();
            String patchLoc = po.getPatchLocation();
            po.disableFuserCheck();
            po.disablePromptForShutdown();
            po.disablePromptForStartup();
            po.disableRestoreFileCreation();
            po.disableSystemCommandCheck();
            buff = new StringBuffer("\nUser specify system property APPLY_MAKE, ");
            buff.append("OPatch won't disableMakeAction or disableRenerateLibrary ");
            buff.append("for NApply.\n");
            OLogger.debug(buff);
            if(!OPatchEnv.isApplyMake())
            {
              po.disableMakeAction();
              po.disableRegenerateLibrary();
            }
            if (OPatchEnv.isCASFlow()) {
                po.disablePrePostInit();
                buff = new StringBuffer("N-Apply: Disable all pre/post/init of patch if CAS is enabled. ");
                OLogger.debug(buff);
            }

            buff = new StringBuffer("\nApplying patch ");
            buff.append(patchID);
            buff.append("...\n");
            OLogger.justlog(OLogger.INFO, buff.toString());

            // Begin, verify if patch has basebug info
            Bug[] bugsToFix = po.getBugsToFix();

            if (bugsToFix.length == 0) {
                dBuff = new StringBuffer("N-Apply: patch ").append(patchID);
                dBuff.append(" has no basebug info.");
                OLogger.debug(dBuff);
                msg = OLogger.getString("OUI-67132");
                throw new RuntimeException(msg);
            }

            int nBugs = 0;

            StringBuffer tBuf = new StringBuffer();

            for (; nBugs < bugsToFix.length; nBugs++) {
                Bug b = bugsToFix[nBugs];
                tBuf.append("   ");
                tBuf.append(b.getBugID());
                tBuf.append(": ");
                tBuf.append(b.getDesc());
                tBuf.append("\n");
            }

            msg = OLogger.getString("OUI-67216",
                    new Object[]{po.getPatchID(), tBuf.toString()});

            OLogger.verbose(OPatchSession.UTIL,
                            new StringBuffer(msg));
            // End, verify if patch has basebug info

            buff = new StringBuffer("calling ApplySession::process() ");
            buff.append(" with a PatchObject.");
            OLogger.debug(buff);

            try {
                OPatchUtilHelper.createAndUpdatePatchList(oracleHomePath,
                        mPo.getCookedPatchID(),po, sessionName);
            } catch(Exception e) {
                //: to make compilar happy
            }

            ApplySession applySession = OPatchSession.APPLY;

            try {
                OPatchACL.processApply(new NApply(), applySession, patchLoc,
                                        oracleHomePath, po, new HashSet());
            } catch (IllegalAccessException e) {
                buff = new StringBuffer(
                        "NApply doesn't have permission to invoke ApplySession::process(). ");
                buff.append(e.getMessage());

                RuntimeException re = new RuntimeException(buff.toString());

                re.setStackTrace(e.getStackTrace());

                throw re;
            } catch (RuntimeException e) {
                OLogger.warn("OUI-67124", new Object[]{e.getMessage()});

                if (doRestore) {
                    //restore should be done for the applied patches only.
                    buff = new StringBuffer(
                            "Some patches have been processed --> treat as Error.");
                    OLogger.debug(buff);

                    boolean ok = mPo.restoreOH(oracleHomePath,
                                               data.getCanGoPatches().
                                               getAllElements());

                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc,
                            ok);

                    if (!ok) {
                        Error err =
                                new Error(e.getMessage());

                        err.setStackTrace(e.getStackTrace());

                        throw err;
                    }

                    throw e; // RuntimeException
                } else {
                    throw e;
                }
            } catch (Error e) {
                OLogger.warn("OUI-67124", new Object[]{e.getMessage()});

                boolean ok = mPo.restoreOH(oracleHomePath,
                                           data.getCanGoPatches().
                                           getAllElements());
                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

                if (!ok) { // restore failed
                    // leave the session in bad state
                    throw e;
                }

                RuntimeException re = new RuntimeException(e.getMessage());

                re.setStackTrace(e.getStackTrace());

                throw re;
            } finally {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ;//to make compiler happy
                }
            }
        }

        OLogger.log(OLogger.FINE, "\nDone applying all patches.\n");

        // Verification here runs whether or not the CAS feature is supported, unlike
        // legacy_process; the error handling matches it.
        ApplySession applySession = OPatchSession.APPLY;

        try {
            // verify apply
            OPatchACL.verifyApply(new NApply(), applySession, rwServices,
                                  oracleHomePath, apPatchObjects);
        } catch (IllegalAccessException e) {
            buff = new StringBuffer(
                    "NApply doesn't have permission to invoke ApplySession::process(). ");
            buff.append(e.getMessage());

            RuntimeException re = new RuntimeException(buff.toString());

            re.setStackTrace(e.getStackTrace());

            throw re;
        } catch (RuntimeException e) {
            OLogger.warn("OUI-67124", new Object[]{e.getMessage()});

            throw e;
        } catch (Error e) {
            OLogger.warn("OUI-67124", new Object[]{e.getMessage()});

            boolean ok = mPo.restoreOH(oracleHomePath,
                data.getCanGoPatches().
                getAllElements());
            OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

            if (!ok) { // restore failed
                // leave the session in bad state
                throw e;
            }

            RuntimeException re = new RuntimeException(e.getMessage());

            re.setStackTrace(e.getStackTrace());

            throw re;
        }


        // Auto-rollback patch objects come from the shared data, so the rollback SQL and SID
        // removal below cover the whole stored rollback set, not a subset matching piList.
        PatchObject[] arbPatchObjects = data.getArbPatchObjects();
        //SQL
        for(int i=0; i< arbPatchObjects.length; i++){
            if(!OPatchEnv.isRunSql())
                break;

            String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, arbPatchObjects[i].getCookedPatchID());
            PatchmdXml rollbackSql = new PatchmdXml(oracleHomePath,
                    originalPatchLoc, false, arbPatchObjects[i].getAllIncludedCopyActions(),
                    arbPatchObjects[i].getPatchID());
            String rollbackSqlPath = rollbackSql.getSqlPath();
            if(rollbackSqlPath != null && !rollbackSqlPath.equals("")){
                //run sql script
                try{
                    OLogger.println(OLogger.getString("OUI-67272", new Object[]{"auto-rollback", rollbackSqlPath,
                        arbPatchObjects[i].getPatchID()}));
                    OPatchSessionHelper.runSqlScript(rollbackSqlPath,
                            arbPatchObjects[i].getPatchInventory().isSqlMigrate());
                }catch(RuntimeException e){
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                    OLogger.warn(OLogger.getString("OUI-67273", new Object[]{"auto-rollback", rollbackSqlPath,
                        arbPatchObjects[i].getPatchID()}));
                }
            }
        }

        for(int i=0; i< apPatchObjects.length; i++){
            if(!OPatchEnv.isRunSql())
                break;

            String pLoc = apPatchObjects[i].getPatchLocation();
            PatchmdXml applySql = new PatchmdXml(oracleHomePath,
                    pLoc, true, apPatchObjects[i].getAllIncludedCopyActions(),
                    apPatchObjects[i].getPatchID());

            String applySqlPath = applySql.getSqlPath();
            if(applySqlPath != null && !applySqlPath.equals("")){
                try{
                    OLogger.println(OLogger.getString("OUI-67272", new Object[]{"apply", applySqlPath,
                        apPatchObjects[i].getPatchID()}));
                    OPatchSessionHelper.runSqlScript(applySqlPath,
                            apPatchObjects[i].getPatchInventory().isSqlMigrate());
                }catch(RuntimeException e){
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                    OLogger.warn(OLogger.getString("OUI-67273", new Object[]{"apply", applySqlPath,
                        apPatchObjects[i].getPatchID()}));
                }
            }
        }

        /*
         * OPatch should run the custom SQL scripts
         */
        try{
            OPatchSession.runCustomScript();
        }catch(RuntimeException e){
            OLogger.printStackTrace(e);
            OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
            OLogger.warn("OUI-67266", new Object[]{OPatchEnv.getSqlScriptFilePath()});
          }

        //unset runSQL flag if listed inside sqlrollback.properties
        if(OPatchEnv.isRunSql()){
            for(int i=0; i< arbPatchObjects.length; i++){
                if(arbPatchObjects[i].isSqlRelatedActions()){
                    OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHomePath,arbPatchObjects[i].getCookedPatchID());
                }
            }
        }

        //complete setting RUNSQL and SID
        String[] sidArray = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        String lNode = OPatchEnv.getLocalNode();

        StringBuffer sidValue = new StringBuffer("");

        // The SID list is built as in legacy_process: local or blank-node SIDs joined by commas,
        // with a trailing comma cut.
        for(int sidCount = 0; sidArray != null && sidCount < sidArray.length; sidCount++){
            if(dbNodes[sidCount].equals(lNode) ||
               dbNodes[sidCount].equals("")){
                sidValue.append(sidArray[sidCount]);
                if(sidCount != sidArray.length-1)
                    sidValue.append(",");
            }
        }

        if(sidValue.toString().endsWith(",")){
            String temp = sidValue.toString().substring(0, sidValue.toString().length()-1);
            sidValue = new StringBuffer(temp);
        }

        for(int i=0; i<apPatchObjects.length; i++){
            Properties prop = new Properties();
            if(OPatchEnv.isRunSql() && apPatchObjects[i].isSqlRelatedActions()){
                prop.setProperty("RUNSQL", "true"); //set RUNSQL flag for rollback
                prop.setProperty("SID", sidValue.toString());
            }else{
                prop.setProperty("RUNSQL", "unknown");
            }
            //call sessionHelper for setting properties
            OPatchSessionHelper.setSqlPropertyToFile(prop, oracleHomePath, apPatchObjects[i].getCookedPatchID());
        }

        // remove the sids of the auto-rolled back patches from the online rollback property
        Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
        OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, arbPatchObjects, OPatchEnv.getLocalNode(), oracleHomePath);
        //setup OnlinePatching Property
        for(int i=0; i<apPatchObjects.length; i++) {
            if(apPatchObjects[i].isOnlinePatch()) {
                OPatchSessionHelper.setOnlinePropertyToFile(oracleHomePath, OPatchEnv.getLocalNode(),
                        apPatchObjects[i].getPatchID());
            }
        }

        // update composite patch xml's active bug & patch field
        if (Rules.SystemWrite_continue() && data.isComposite()) {
            try
            {
                CompositePatchObject.updateActiveXMLField(
                    data.getCompositeIdenticalPatches(), oracleHomePath, data.getActivePatch());
            }
            catch(RuntimeException e)
            {
               //restore all the OH files && delete the added ones.
               buff = new StringBuffer("Some patches have been processed --> treat as Error.");
               OLogger.debug(buff);

               boolean ok = mPo.restoreOH(oracleHomePath,
                                          data.getCanGoPatches().getAllElements());

              OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

              if (!ok) {
                Error err = new Error(e.getMessage());

                err.setStackTrace(e.getStackTrace());

                throw err;
              }

              throw e; // RuntimeException
            }
        }

        // step 14
        dBuff = new StringBuffer("N-Apply: Step 14, prompt for start-up");
        OLogger.debug(dBuff);
        // As in legacy_process, startup is prompted once, then isLocal is restored, remote nodes
        // are patched, and the home is cleaned up and released.
        mPo.promptForStartup(oracleHomePath, rwServices);

        try {
            OPatchACL.setLocal(new NApply(), isLocal);
        } catch (IllegalAccessException e) {
            ;//to make compiler happy
        }

        // patch the remote nodes
        dBuff = new StringBuffer("N-Apply: calling processRemote()");
        OLogger.debug(dBuff);
        processRemote(oracleHomePath, selects, apPatchObjects, arbPatchObjects,
                mPo);

        OPatchSessionHelper.cleanup(oracleHomePath);

        if (rwServices != null && rwServices.isLocked()) {
            try {
                dBuff =
                        new StringBuffer("N-Apply: release() the home");
                OLogger.debug(dBuff);
                rwServices.release();
            } catch (Throwable t) {
                RuntimeException re = new RuntimeException(t.getMessage());

                re.setStackTrace(t.getStackTrace());

                throw re;
            }
        }
        dBuff = new StringBuffer("N-Apply: process() done.");
        OLogger.debug(dBuff);

        if (fc) {
            try {
                OneOffEntry[] OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setAfterPohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer(
                        "Converting Throwable to RuntimeException"));
                RuntimeException re = new RuntimeException(e.getMessage());

                re.setStackTrace(e.getStackTrace());
            }
        }
        //Print the after/before results for this ...

        OneOffEntry[] apOneOffsTotal = data.getApOneOffs();
        // For the report only, data's apply one-offs are narrowed to the piList entries present in
        // the stored total; the full array is put back after printing so later subsets still see
        // it. Total {A, B, C} and piList {B, D} print {B}.
        List<OneOffEntry> apOneOffsTotalList = new ArrayList<OneOffEntry>(Arrays.asList(apOneOffsTotal));
        List<OneOffEntry> incomingOneOffList = new ArrayList<OneOffEntry>(piList.length);
        for (int piIndex = 0; piIndex < piList.length; piIndex++)
          incomingOneOffList.add(piList[piIndex].toOneOffEntry(oracleHomePath));
        incomingOneOffList.retainAll(apOneOffsTotalList);
        data.setApOneOffs(incomingOneOffList.toArray(new OneOffEntry[incomingOneOffList.size()]));

        PrintApplyReport pa = new PrintApplyReport(data);

        pa.printAppliedPatches(data);
        if (fc && !OPatchEnv.isReport()) {
            pa.printBugsReport(data);
        }
        OracleHomeConflictMap.printToInActivePatchMessage();
        data.setApOneOffs(apOneOffsTotal);

        // FA two-phase cache update and flag clearing, as at the end of legacy_process.
        if( OPatchEnv.isFATwoPhase() ) {
            if(!OPatchEnv.isReport()) {
                proc.updateCachedFiles(oracleHomePath);
                proc.cleanCachedFiles(oracleHomePath);
            }
            OPatchEnv.unsetHashMatch();
            OPatchEnv.unsetFATwoPhase();
        }
        return data;
    }


        /**
         * This function uses RAC to process remote nodes.
         * <p>
         *
         * @param oracleHomePath  Oracle Home path of the local node.
         * @param selects <code>RacProcessor.MinDowntimeNodeSelection</code>
         * @param applyPatchObjects patch objects to be applied.
         * @param autoRolledBackPatchObjects patch objects to be auto-rolled back.
         * @param mPo  MergedPatchObject to perform work
         * @throws RuntimeException any un-expected exception wrapped into <code>RuntimeException</code>.
         */

        protected static void processRemote(String oracleHomePath,
                                            RacProcessor.MinDowntimeNodeSelection
                                            selects,
                                            PatchObject[] applyPatchObjects,
                                            PatchObject[] autoRolledBackPatchObjects,
                                            MergedPatchObject mPo)
                                            throws RuntimeException {
                StringBuffer buff = new StringBuffer("NApply::processRemote()");

                OLogger.debug(buff);

                // RAC libraries are loaded before the inventory is read.
                OPatchSessionHelper.loadRACRelatedLibFile();

                Rac.RacType racType = null;
                // Whether auto-rollback is needed decides below whether rollback files are looked
                // up, and is passed on to RacProcessor.
                boolean autoRollBack = OPatchUtilHelper.isAutoRollbackNeeded();
                String cookedPatchID = mPo.getCookedPatchID();
                IIPMReadServices readServices = null;

                try {
                    // A read service with a loaded inventory is required; without it a
                    // RuntimeException is thrown, which the outer catch wraps again.
                    readServices =
                            PrereqSession.getReadServices(oracleHomePath);

                    if (!readServices.isInventoryLoaded()) {
                        buff.append(
                                " needs a non-null Inventory and patchObject");

                        OLogger.debug(buff);

                        throw new RuntimeException(buff.toString());
                    }

                    // With inventory reads allowed the RAC type is built from the inventory;
                    // otherwise from null.
                    if (Rules.OUIRead_continue()) {
                        racType =
                                Rac.getInstance(readServices, true);
                    } else {
                        racType =
                                Rac.getInstance(null);
                    }

                    // Nothing is done unless the RAC type asks for propagation or remote run; the
                    // method returns here before any RAC file is generated.
                    if (!Rac.shouldPropagate(racType) && !Rac.shouldRemoteRun(racType)) {
                        // skip this call
                        buff =
                                new StringBuffer(" not a RAC system, no-op for NApply::processRemote()");
                        OLogger.debug(buff);

                        return;
                    }

                    buff =
                            new StringBuffer("NApply::processRemote() will apply the patch on " +
                                             "the following nodes: ");

                    String localNode = racType.getLocalNode();
                    String[] remoteNodes = racType.getRemoteNodes();

                    try {
                        // RAC files for the applied patches are generated under the cooked patch
                        // ID before they are located below; an IOException becomes a
                        // RuntimeException.
                        OPatchUtilHelper.generateRacFiles(oracleHomePath,
                                applyPatchObjects, cookedPatchID, sessionName);
                    } catch (IOException e) {
                        RuntimeException re =
                                new RuntimeException(e.getMessage());

                        re.setStackTrace(e.getStackTrace());

                        throw re;
                    }
                    if (remoteNodes != null) {
                        for (int i = 0; i < remoteNodes.length; i++) {
                            String node = remoteNodes[i];

                            buff.append(" (node ");
                            buff.append(node);
                            buff.append(")");
                        }
                    }
                    buff.append(".  RAC mode is: ");
                    buff.append(racType.getDetail());

                    boolean local = OPatchEnv.isLocal();
                    boolean minDT = OPatchEnv.isMinDowntime();
                    boolean allNode = OPatchEnv.isAllNode();

                    boolean rolling;
                    boolean shutdown;

                    rolling = mPo.isRolling();
                    shutdown = mPo.isShutdown();

                    boolean silent = OPatchEnv.isSilent();

                    try {
                        // When the merged patch forces all-node mode and the user did not ask for
                        // it, all-node is turned on, with message OUI-67250, only for rolling or
                        // min-downtime patching; otherwise the flags stay as given. A refused ACL
                        // call is ignored.
                        if (mPo.forceAllNodeMode() && !allNode) {

                            if (rolling || minDT) {
                                allNode = true;
                                OPatchACL.setAllNode(new NApply(), true);
                                OLogger.info("OUI-67250");
                        }
                    }

                    } catch (IllegalAccessException e) {
                        ;//to make compiler happy
                    }

                    // The node patch order follows from the RAC type and the local, rolling,
                    // min-downtime, all-node and silent settings read just above.
                    Rules.RacPatchOrder order =
                            Rules.getRacPatchOrder(racType, local, rolling, minDT, allNode, silent);

                    buff.append(".  Applying order is: ");
                    buff.append(order.toString());
                    OLogger.debug(buff);
                    try {
                        // determine what remoterun needs to
                        String FP = null;   // FP: Full Propagation
                        String DP = null;   // DP: Delete Propagation(CmdStr)

                        String FR = null;   // FR: Full Rollback
                        String DR = null;   // DR: Delete Rollback(CmdStr)

                        String MP = null;   // MP: Patch Mode

                        String RC = null;   // RC: Remote Command

                        String patchStorageRac =
                                "";

                        try {
                            // begin: locate RAC related file like FP...
                            patchStorageRac =
                                    OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);


                            // When the user asks for no RAC files and the storage directory is
                            // missing, the method prints why and returns, leaving the remote nodes
                            // unpatched while the local apply already done stays.
                            boolean createRacFile = OPatchEnv.isCreateRacFile();
                            File f = new File(patchStorageRac);
                            if((!createRacFile) && (!f.exists())) {
                                // users request no RAC listed files be generated
                                // and in addition, it is not able to locate the
                                // PS_rac, OPatch would make an early exit.
                                buff = new StringBuffer("NApply::processRemote() was not able to locate the " +
                                        "directory containing listed files/dirs to be propagated/removed on remote nodes.  " +
                                        "Moreover, since users request that no RAC listed files be generated, " +
                                        "OPatch cannot go on patching remote nodes.  ");
                                OLogger.println(buff.toString());
                                return;
                            }

                            RacFileCreator.checkPsRac(patchStorageRac);

                            // FP, DP, RC and MP file names are always looked up; FR and DR only
                            // when auto-rollback is needed, so they stay null otherwise and are
                            // left out of the report below.
                            FP = RacFileCreator.getFPFinalName(patchStorageRac);

                            // DP
                            DP = RacFileCreator.getDPFinalName(patchStorageRac);

                            RC = RacFileCreator.getRCFinalName(patchStorageRac);

                            // FR
                            if (autoRollBack) {
                                FR = RacFileCreator.getFRFinalName(patchStorageRac);

                            // DR
                            DR = RacFileCreator.getDRFinalName(patchStorageRac);

                            }

                            MP = RacFileCreator.getMPFinalName(patchStorageRac);


                            // end: locate RAC related file like FP...
                        } catch (IOException e) {
                            RuntimeException re =
                                    new RuntimeException(e.getMessage());

                            re.setStackTrace(e.getStackTrace());

                            throw re;
                        }

                        StringBuffer report =
                                new StringBuffer("OPatch will use the following files to patch " +
                                                 "remote nodes:\n");

                        // The file report lists only the names that were located; a null name is
                        // skipped.
                        if (FP != null) {
                            report.append("   \"");
                            report.append(FP);
                            report.append("\"\n");
                        }

                        if (RC != null) {
                            report.append("   \"");
                            report.append(RC);
                            report.append("\"\n");
                        }

                        if (DP != null) {
                            report.append("   \"");
                            report.append(DP);
                            report.append("\"\n");
                        }

                        if (FR != null) {
                            report.append("   \"");
                            report.append(FR);
                            report.append("\"\n");
                        }

                        if (DR != null) {
                            report.append("   \"");
                            report.append(DR);
                            report.append("\"\n");
                        }

                        if (MP != null) {
                            report.append("   \"");
                            report.append(MP);
                            report.append("\"\n");
                        }

                        OLogger.log(OLogger.FINE, report.toString());


                        // This call signals an apply, not a rollback, and passes the auto-rollback
                        // flag, the storage directory, shutdown message, both patch sets and the
                        // propagate and remote-run choices of the RAC type.
                        boolean apply = true; // signal apply op
                        boolean rollback = false;

                        RacProcessor.patchRemoteNodes(oracleHomePath, remoteNodes,
                                                      order, FP, DP, FR,
                                                      DR, MP, RC, shutdown,
                                                      sessionName, selects,
                                                      apply, rollback,
                                                      autoRollBack,
                                                      patchStorageRac,
                                                      mPo.getShutdownMsg(),
                                                      applyPatchObjects,
                                                      autoRolledBackPatchObjects, localNode,
                                                      Rac.shouldPropagate(racType),
                                                      Rac.shouldRemoteRun(racType));

                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Error e) {
                        throw e;
                    }
                } catch (Throwable t) {
                    // Every Throwable, including the Errors rethrown just above and the
                    // RuntimeExceptions thrown inside, ends up as a RuntimeException with the
                    // original message and stack trace, so callers of processRemote see only
                    // unchecked exceptions of that type.
                    RuntimeException e = new RuntimeException(t.getMessage());
                    e.setStackTrace(t.getStackTrace());
                    throw e;
                }
        }

        /**
         * This function will process the power prereqs in the napply, including:
         * checkSystemSpace, checkPatchApplicableOnCurrentPlatform,
         * checkSystemCommandAvailable, checkActiveFilesAndExecutables,
         * checkApplicable.
         *
         * @param oracleHomePath  Oracle Home Path
         * @param apOneOffs       One-offs to be applied.
         * @param apPatchObjects  <code>PatchObject</code> to be applied.
         * @param apPatchLocs     Patch locations.
         * @throws PrereqFailedException  Failure exception
         */

        private static void runPrereqs(String oracleHomePath,
                                       OneOffEntry[] apOneOffs,
                                       PatchObject[] apPatchObjects,
                                       String[] apPatchLocs)
                throws PrereqFailedException {
                StringBuffer buff = new StringBuffer();
                boolean runPrereq = true;

                // Each check runs only when its rule allows or in report mode; a result of
                // NOT_EXECUTED counts as a failure just like FAILED, printing the result and
                // throwing PrereqFailedException. The checks run in a fixed order and the first
                // failure stops the rest.
                runPrereq = Rules.SystemWrite_continue() ||
                            OPatchEnv.isReport();
                if (runPrereq) {
                        PrereqResult sysSpaceRes =
                                        PrereqAPI.checkSystemSpace(oracleHomePath,
                                                                   apOneOffs,
                                                                   apPatchLocs);
                        if ((sysSpaceRes.getResult() ==
                             PrereqResult.ExecuteStatus.NOT_EXECUTED) ||
                            (sysSpaceRes.getResult() ==
                             PrereqResult.ExecuteStatus.FAILED)) {
                                buff =
                                                new StringBuffer("\nPre-requiste \"CheckSystemSpace\" failed.");
                                buff.append(sysSpaceRes.toString());
                                OLogger.println(buff.toString());
                                throw new PrereqFailedException("Prereq checkSystemSpace failed.");
                        }
                        OLogger.log(OLogger.FINE,
                                    "Enough system space is available.");
                } else {
                        // let's go
                }

                // Platform applicability needs only OUI read permission, or report mode.
                runPrereq = Rules.OUIRead_continue() ||
                            OPatchEnv.isReport();
                if (runPrereq) {
                        PrereqResult platRes =
                                        PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath,
                                                                                        apPatchObjects);
                        if ((platRes.getResult() ==
                             PrereqResult.ExecuteStatus.NOT_EXECUTED) ||
                            (platRes.getResult() ==
                             PrereqResult.ExecuteStatus.FAILED)) {
                                buff =
                                                new StringBuffer("\nPre-requiste \"CheckPatchApplicableOnCurrentPlatform\" failed.");
                                buff.append(platRes.toString());
                                OLogger.println(buff.toString());
                                throw new PrereqFailedException("Prereq checkPatchApplicableOnCurrentPlatform failed.");
                        }
                        OLogger.log(OLogger.FINE,
                                    "All the given patches are applicable on the current platform.");
                } else {
                        // do nothing
                }

                runPrereq = Rules.SystemWrite_continue() ||
                            OPatchEnv.isReport();
                if (runPrereq) {
                        // The loop runs over apOneOffs but indexes apPatchObjects with the same
                        // index, so both arrays must line up entry for entry and apPatchObjects
                        // must be at least as long.
                        for (int i = 0; i < apOneOffs.length; i++) {
                                PatchObject po = apPatchObjects[i];
                                String patchID = po.getPatchID();

                                buff =
                                                new StringBuffer("checkSystemCommandAvailable for patch ");
                                buff.append(patchID);
                                OLogger.debug(buff);
                                String[] executables =
                                                po.getExecutables(oracleHomePath);
                                PrereqResult sysCmdRes =
                                                PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                                                                                      apOneOffs[i],
                                                                                      executables);

                                if ((sysCmdRes.getResult() ==
                                     PrereqResult.ExecuteStatus.NOT_EXECUTED) ||
                                    (sysCmdRes.getResult() ==
                                     PrereqResult.ExecuteStatus.FAILED)) {
                                        buff =
                                                        new StringBuffer("\nPre-requiste \"CheckSystemCommandAvailable\" failed ");
                                        buff.append(" on patch ").append(patchID);
                                        buff.append(sysCmdRes.toString());
                                        OLogger.println(buff.toString());
                                        throw new PrereqFailedException("Prereq checkSystemCommandAvailable failed.");
                                }
                                OLogger.log(OLogger.FINE,
                                            "All the required system commands are present.");
                        }
                } else {
                        // do nothing
                }

                // check if any to-be-replaced files are active
                runPrereq = Rules.SystemWrite_continue() ||
                            OPatchEnv.isReport();
                // Active files are checked per patch object; the first patch with an active file
                // or executable stops the checks.
                if (runPrereq) {
                        for (int i = 0; i < apPatchObjects.length; i++) {
                                PatchObject po = apPatchObjects[i];
                                String patchID = po.getPatchID();

                                buff =
                                                new StringBuffer("checkActiveFilesAndExecutables for patch ");
                                buff.append(patchID);
                                OLogger.debug(buff);

                                PrereqResult activeFilesRes =
                                                PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath,
                                                                                         po);

                                if ((activeFilesRes.getResult() ==
                                     PrereqResult.ExecuteStatus.NOT_EXECUTED) ||
                                    (activeFilesRes.getResult() ==
                                     PrereqResult.ExecuteStatus.FAILED)) {
                                        buff =
                                                        new StringBuffer("\nPre-requiste \"CheckActiveFilesAndExecutables\" failed ");
                                        buff.append("on patch ").append(patchID).
                                                        append(", ");
                                        buff.append(activeFilesRes.toString());
                                        OLogger.println(buff.toString());
                                        throw new PrereqFailedException("Prereq checkActiveFilesAndExecutables failed.");
                                }
                                OLogger.log(OLogger.FINE,
                                            "None of the executables are active.");
                        }
                } else {
                        // do nothing
                }

                // The final applicability check needs both OUI read and system write permission,
                // or report mode, and ignores missing optional components.
                runPrereq =
                                (Rules.OUIRead_continue() && Rules.SystemWrite_continue()) ||
                                OPatchEnv.isReport();
                if (runPrereq) {
                        PrereqResult applicableRes =
                                        PrereqAPI.checkApplicableIgnoreMisingOptionalComp(oracleHomePath,
                                                apPatchObjects);
                        if ((applicableRes.getResult() ==
                             PrereqResult.ExecuteStatus.NOT_EXECUTED) ||
                            (applicableRes.getResult() ==
                             PrereqResult.ExecuteStatus.FAILED)) {
                                buff =
                                                new StringBuffer("\nPre-requiste \"CheckApplicable\" failed.");
                                buff.append(applicableRes.toString());
                                OLogger.println(buff.toString());
                                throw new PrereqFailedException("Prereq checkApplicable failed.");
                        }
                        OLogger.log(OLogger.FINE,
                                    "All the actions of the given patches are applicable.");
                } else {
                        // do nothing
                }
        }


        protected static boolean shouldConsiderNoBugSuperSet(OneOffEntry[] notNeededOneOffs,
                OneOffEntry[] autoRollbackOneOffs) {
                // Returns true at the first auto-rollback ID that also appears among the
                // not-needed IDs, comparing ID strings; rollback {1, 2} with not-needed {2} gives
                // true, and an empty array on either side gives false.
                for (int i = 0; i < autoRollbackOneOffs.length; i++) {
                        String  autoRollbackID = autoRollbackOneOffs[i].getID();
                        for (int j = 0; j < notNeededOneOffs.length; j++)
                                if (autoRollbackID.equals(notNeededOneOffs[j].getID()))
                                        return true;
                }
                return false;
        }

        private static ArrayList intersect(
            ArrayList tmp, ArrayList current) {
            // current is changed in place to keep only elements also found in tmp, and the same
            // list is returned; {1, 2, 3} against tmp {2, 3, 4} becomes {2, 3}.
            current.retainAll(tmp);
            return current;
        }

        /**
         * Description: Generate a text message for no bug-superset patches.
         *
         * @param oracleHomePath OH instance against which for the text message being generated.
         * @param cOutput conflict-check result against <code>oracleHomePath</code>.
         * @param samePatchSuperset patch supersets tuple.
         * @return String   text message serves users if any are found.
         */

        protected static String getMsgForNoBugSuperSet(String oracleHomePath,
                ConflictMatrixOutput cOutput,
                OneOffEntry[] samePatchSuperset) {
                OneOffEntry[] notNeededOneOffs =
                                cOutput.getListOfPatchesNotNeeded();
                OneOffEntry[] autoRollbackOneOffs =
                                cOutput.getListOfPatchesThatNeedToBeRollback();
                // calculate INT(NotNeeded[], autoRollback[])

                ArrayList ohOneOffs = new ArrayList();
                // Either array may be null, which yields an empty intersection; an ID found more
                // than once in the not-needed list is added once per match.
                for (int i = 0;autoRollbackOneOffs != null && i < autoRollbackOneOffs.length; i++) {
                        String autoRollbackID = autoRollbackOneOffs[i].getID();
                        for (int j = 0; notNeededOneOffs != null &&j < notNeededOneOffs.length; j++) {
                                if (autoRollbackID.equals(notNeededOneOffs[j].
                                                          getID()))
                                        ohOneOffs.add(autoRollbackID);
                        }
                }


                // step 1, only rows whose super-set patch is not in the
                // intersection above are considered.

                // step 2, for any row, as long as it has at least one
                // BUG-SUPERSET bit set against a patch in the intersection,
                // we need to output it.

                int rowLength = cOutput.getRowLength();
                int colLength = cOutput.getColumnLength();
                StringBuffer tmpS = new StringBuffer();

              // A row is skipped when its superset patch is itself in the intersection. Otherwise
              // each column whose cell is BUG_SUPERSET and whose patch ID is in the intersection
              // is collected, and a row with at least one such column adds one OUI-67078 line with
              // the superset ID, the collected IDs and the home.
              for (int i = 0; i < rowLength ; i++)
              {
                  String superSetID = cOutput.getRowPatchID(i,0);
                  boolean success = false;

                  if (ohOneOffs.contains(superSetID))
                    continue;

                  StringBuffer buff = new StringBuffer();

                  for (int j = 0; j < colLength; j++)
                  {
                      // Column IDs are looked up with the row index, so each row has its own
                      // column IDs; collected IDs are each followed by a space, giving for example
                      // "A B ".
                      String subSetID = cOutput.getColumnPatchID(i, j);
                      if ((cOutput.getConflictType(i, j) ==
                           ConflictMatrixOutput.ConflictType.BUG_SUPERSET) &&
                          ohOneOffs.contains(subSetID)) {
                          success = true;
                          buff.append(subSetID);
                          buff.append(" ");
                      }
                  }

                  if (success)
                  {
                    tmpS.append(OLogger.getString("OUI-67078", new Object[]{
                        superSetID, buff.toString(), oracleHomePath}));
                    tmpS.append("\n");
                  }
                  else
                    continue;
                }

                // Each same-patch superset adds an OUI-67078 line with its own ID in both the
                // superset and subset places; a null array adds nothing.
                for (int i = 0; ((samePatchSuperset != null) &&
                                 (i < samePatchSuperset.length)); i++) {
                        String patchID = samePatchSuperset[i].getID();
                        tmpS.append(OLogger.getString("OUI-67078", new Object[]{
                                    patchID, patchID, oracleHomePath
                                }));
                        tmpS.append("\n");
                }

                return tmpS.toString();
        }

        /**
         * A small method for running all OUI prereqs for Patch Apply
         *
         * @param oracleHomePath : Path to the ORACLE_HOME.
         * @param pos : Patch Objects to apply.
         * @throws FailedPrereqException : Thrown if any prereq fails.
         */

        private static void runPreSKDApplyPrereqs(String oracleHomePath, PatchObject[] pos) throws FailedPrereqException, RuntimeException {
                RuntimeException rex = null;
                // A null or empty array becomes a null list for the PQSession checks.
                List patchObjects = ((pos == null || pos.length == 0) ? null : Arrays.asList(pos));
                try {
                        //Active files and executables
                        try {
                                // For the guarded checks, a FailedPrereqException stops the whole
                                // set, while any other exception is recorded under that check's
                                // key as a StatusCheck with status 2 and the message, and the next
                                // check runs.
                                List pResArray = PQSession.checkActiveFilesAndExecutablesAndPrint(oracleHomePath, patchObjects);
                                OUSession.addPrereqResultArray(OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES, pResArray);
                        } catch (FailedPrereqException fpe) {
                                throw fpe;
                        } catch (Exception e) {
                                OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, e.getMessage());
                                OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES, checkResult);
                        }

                        //Check any active services
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME, PrereqAPI.checkActiveServices(oracleHomePath));

                        //Check if the incoming patch is applicable
                        try {
                                List pResArray = PQSession.checkApplicableAndPrint(oracleHomePath, patchObjects);
                                OUSession.addPrereqResultArray(OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, pResArray);
                        } catch (FailedPrereqException fpe) {
                                throw fpe;
                        } catch (Exception e) {
                                OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, e.getMessage());
                                OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, checkResult);
                        }

                        //Check the central inventory for the oracle home
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME, PrereqAPI.checkCentralInventoryForOH(oracleHomePath));

                        //Check for Read Write session to the central inventory
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION, PrereqAPI.checkCentralInventoryForRWSession(oracleHomePath));

                        //Check the central inventory location
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_LOCATION, PQSession.checkCentralInventoryLocationAndPrint());

                        //Check for Conflict against the Oracle Home
                        try {
                                // The session type is set to prereq before each conflict and
                                // identical-patch check; this method does not set it back.
                                OPatchEnv.setSessionType("prereq");
                                PrereqResult pRes = PQSession.checkConflictAgainstOHWithDetailAndPrint(oracleHomePath, patchObjects);
                                OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pRes);
                        } catch (FailedPrereqException fpe) {
                                throw fpe;
                        } catch (Exception e) {
                                OLogger.printStackTrace(e);
                                OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, e.getMessage());
                                OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, checkResult);
                        }

                        //Check for Conflict Among Patches
                        try {
                                OPatchEnv.setSessionType("prereq");
                                PrereqResult pRes = PQSession.checkConflictAmongPatchesAndPrint(oracleHomePath, patchObjects);
                                OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES, pRes);
                        } catch (FailedPrereqException fpe) {
                                throw fpe;
                        } catch (Exception e) {
                                OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, e.getMessage());
                                OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES, checkResult);
                        }

                        //Check if OH is already locked for patching
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_IF_ORACLE_HOME_ALREADY_LOCKED_FOR_PATCHING, PrereqAPI.checkIfOHLockedForPatching(oracleHomePath));

                        //Check if OH is sane
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY, PrereqAPI.checkOracleHome(oracleHomePath));

                        //Check Central Inventory Pointer File
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE, PrereqAPI.checkOraInstLocation(OPatchEnv.getInvPtrLoc()));

                        //Check for the Oracle Universal Installer Home
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_OUI_LOCATION, PrereqAPI.checkOUILocation(oracleHomePath));

                        //Check OUI version
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_OUI_VERSION_COMPATIBLE, PrereqAPI.checkOUIVersionCompatible(oracleHomePath));

                        //Check the patch ship home
                        try {
                                List pResArray = PQSession.checkPatchShipHomeAndPrint(patchObjects);
                                OUSession.addPrereqResultArray(OPatchPatchPrereq.CHECK_PATCH_SHIPHOME, pResArray);
                        } catch (FailedPrereqException fpe) {
                                throw fpe;
                        } catch (Throwable t) {
                                OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
                                OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_PATCH_SHIPHOME, checkResult);
                        }

                        //Check for Required Libraries
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES, PQSession.checkRequiredLibsAndPrint(oracleHomePath));

                        //Check for NO OPERATION Patches
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES, PQSession.checkForNooppatchesAndPrint(oracleHomePath, CheckNoOpPatchesOption.IF_ALL_NO_OPS,patchObjects));
                        // The no-op check runs three times, once per option, each result stored
                        // under its own key.
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES, PQSession.checkForNooppatchesAndPrint(oracleHomePath, CheckNoOpPatchesOption.IF_SOME_NO_OPS,patchObjects));
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_NO_OPERATION_PATCHES, PQSession.checkForNooppatchesAndPrint(oracleHomePath, CheckNoOpPatchesOption.IF_NONE_NO_OPS,patchObjects));

                        //Check if all the required deletes exist.
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_IF_REQUIRED_DELETE_ACTION_EXIST, PQSession.checkIfRequiredDeleteActionExistAndPrint(oracleHomePath, patchObjects));

                        //Check if any identical patch exist
                        try {
                                OPatchEnv.setSessionType("prereq");
                                PrereqResult pRes = PQSession.checkForIdenticalPatchInOracleHomeAndPrint(oracleHomePath, patchObjects);
                                OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME, pRes);
                        } catch (FailedPrereqException fpe) {
                                throw fpe;
                        } catch (Throwable t) {
                                OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
                                OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME, checkResult);
                        }

                        //Check for INPUT values
                        try {
                                PrereqResult pRes = PQSession.checkForInputValuesAndPrint(oracleHomePath, patchObjects);
                                OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, pRes);
                        } catch (FailedPrereqException fpe) {
                                throw fpe;
                        } catch (Throwable t) {
                                OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
                                OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, checkResult);
                        }

                        //Check for Admin Privilege
                        OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_USER_ADMIN_PRIVILEGE, PrereqAPI.checkUserAdminPrivilege(oracleHomePath));
                } catch (FailedPrereqException fpe) {
                        // A FailedPrereqException from any check is rethrown as is; any other
                        // Exception from an unguarded check is wrapped, its stack trace printed in
                        // the finally block and thrown from there, so the checks after it do not
                        // run.
                        throw fpe;
                } catch (Exception e) {
                        rex = new RuntimeException(e);
                        rex.setStackTrace(e.getStackTrace());
                } finally {
                        if (rex != null) {
                                OLogger.printStackTrace(rex);
                                throw rex;
                        }
                }
        }

        private static void runPreSKDApplyPrereqs(String oracleHomePath) throws FailedPrereqException, RuntimeException {
                // The one-argument form runs the set with no patch objects, so each PQSession
                // check receives a null list.
                runPreSKDApplyPrereqs(oracleHomePath, null);
        }

}
