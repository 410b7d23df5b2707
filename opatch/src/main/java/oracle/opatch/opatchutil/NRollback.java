/*
 * Rolls back several patches from one home as a single session and, on clustered homes, repeats
 * the rollback on the remote nodes. process picks the path: when the CAS feature is supported and
 * report mode is off, it only drives the two-phase prepare and commit calls; otherwise it reads
 * the patch IDs and hands them to legacy_process. legacy_process checks the ID list and widens it
 * against the inventory, then turns it into ordered PatchObjects folded into one
 * MergedPatchObject, which owns the shared backup, shutdown prompt, make and library steps. It
 * rolls back each patch through OPatchACL and restores the home from the merged backup when a
 * later step fails. Settings travel through static OPatchEnv flags, and processRemote must run
 * last because it reuses the merged patch's cooked ID and the node selection returned by the
 * shutdown prompt.
 */
package oracle.opatch.opatchutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import oracle.opatch.Bug;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.MergedPatchObject;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchFmwEnv;
import oracle.opatch.OPatchOverCAS;
import oracle.opatch.OPatchOverCASUtil;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.PatchmdXml;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.RacFileCreator;
import oracle.opatch.RacProcessor;
import oracle.opatch.RollbackSession;
import oracle.opatch.Rules;
import oracle.opatch.UtilSession;
import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;
import oracle.opatch.twophase.TwoPhaseOperations;

public class NRollback extends NSession {
    /**
     * Session name used to label the merged patch, its storage location, the session properties,
     * the RAC files and the restore warnings, so all of them refer to the same session.
     */
    private static final String sessionName = OPatchEnv.getNRollbackSessionName();

    static OPatchSession NRollbackSession = OPatchSession.UTIL;

    /**
     * Instances are created only inside this class and are passed as the caller argument to
     * OPatchACL.setLocal, setAllNode and processRollback.
     */
    private NRollback() {
    }

    /**
     * This method is able to roll back a given list of patches.
     *
     * @param oracleHomePath The Oracle Home path must be specified in the form
     *                       of an absolute path.
     * @throws RuntimeException Thrown when an unchecked error occurs.
     * @throws Error            Thrown when a fatal error occurs.
     */
    protected static void process(String oracleHomePath)
            throws RuntimeException, Error {
        // The two-phase path is taken only when CAS is supported and report mode is off; report
        // mode always falls through to the legacy path, even with CAS available.
        if (OPS.INSTANCE.getSupportServices()
                .isSupport(Feature.CAS) && !OPatchEnv.isReport()) {
            OLogger.printlnOnLog(
                    "NRollback::CAS enabled, OPatch runs with two-phase patching.");
            // The CAS flow flag is raised before either phase runs, and the finally block always
            // lowers it again.
            OPatchEnv.setCASFlow(true);
            try {
                // The phase flags are tested independently, so if both are set, phase one prepares
                // and phase two commits within the same call, in that order.
                if (OPatchEnv.isCASPhase1()) {
                    OLogger.printlnOnLog(
                            "NRollback::OPatch runs phase one.");
                    OPatchOverCAS.INSTANCE
                            .prepareTwoPhasePatching(TwoPhaseOperations.NROLLBACK);
                }
                if (OPatchEnv.isCASPhase2()) {
                    OLogger.printlnOnLog(
                            "NRollback::OPatch runs phase two.");
                    OPatchOverCAS.INSTANCE.commitTwoPhasePatching();
                    // The cache for this home is cleaned only after a commit; a phase-one-only run
                    // leaves it in place.
                    OPatchOverCASUtil.cleanupCache(oracleHomePath);
                }
            } catch (Exception e) {
                // Checked failures from the phase calls become a RuntimeException that keeps the
                // message and stack trace but carries no cause, so the method's unchecked contract
                // holds.
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            } finally {
                // Runs on success and on failure alike, so later commands in the same process
                // start with both phase flags and the CAS flow flag cleared; CAS cleanup runs only
                // when the environment reports that it is needed.
                OPatchEnv.unsetCASPhase1();
                OPatchEnv.unsetCASPhase2();
                OPatchEnv.setCASFlow(false);
                if (OPatchEnv.isCASCleanupNeeded()) {
                    OPatchOverCAS.INSTANCE.cleanupCAS();
                }
            }
        } else {
            // Clearing the CAS flow flag here makes legacy_process keep pre/post/init actions and
            // run the consolidated make and library steps.
            OPatchEnv.setCASFlow(false);
            if (OPatchEnv.isReport()) {
                OLogger.printlnOnLog(
                        "NRollback::Report mode, OPatch runs with legacy process.");
            } else {
                OLogger.printlnOnLog(
                        "NRollback::no CAS enabled, OPatch runs with legacy process.");
            }
            StringBuffer buff =
                    new StringBuffer("NRollback::process() on \"");
            buff.append(oracleHomePath);
            buff.append("\"");
            OLogger.debug(buff);

            String[] patchesToRollback = null;
            try {
                buff =
                        new StringBuffer(" getting a list of patches to be " +
                                "n-rolled back.");
                OLogger.debug(buff);
                // The IDs come from the command line; any RuntimeException is replaced by a usage
                // message with the example "-id 1,2,3,4", keeping only the original stack trace.
                patchesToRollback = OPatchUtilHelper.getPatchesToRollback();
            } catch (RuntimeException e) {
                buff = new StringBuffer("You need to specify a list of patch ID ");
                buff.append("separated by commas.  For example: ");
                buff.append("-id 1,2,3,4");
                OLogger.debug(buff);
                RuntimeException re = new RuntimeException(buff.toString());
                re.setStackTrace(e.getStackTrace());
                throw re;

            }
            legacy_process(oracleHomePath, patchesToRollback);
        }
    }

    /**
     * Rolls back the given patch IDs on the local home and then on remote nodes. The order of
     * steps matters: ID checks and inventory lock, list widening, patch object loading and
     * sorting, compatibility checks, merge, prereqs, prompt, interim files, backup, per-patch
     * rollback with restore, make/rlib, SQL, cleanup, remote nodes, and finally release of the
     * lock.
     */
    public static void legacy_process(String oracleHomePath, String[] patchesToRollback)
            throws RuntimeException, Error {
        StringBuffer buff =
                new StringBuffer("NRollback::legacy_process() on \"");
        buff.append(oracleHomePath);
        buff.append("\"");
        OLogger.debug(buff);

        //get RW services
        IIPMRWServices rwServices = null;

        RacProcessor.MinDowntimeNodeSelection selects = null;

        // The NRollback flag is set before any other step so that helpers called later can see it;
        // the local flag is captured now because local mode is forced on during the per-patch loop
        // and has to be put back afterwards.
        OPatchEnv.setNRollback(true);
        boolean isLocal = OPatchEnv.isLocal();

        // Automatic mode is refused for nrollback unless the call comes through SDK mode; nothing
        // has been locked yet at this point.
        if (OPatchFmwEnv.isAuto() && !OPatchEnv.isOPatchSDKMode()) {
            String autoErrorMsg = OLogger.getString("OUI-67331",
                    new Object[]{"nrollback"});
            throw new RuntimeException(autoErrorMsg);
        }
        // Runs before the inventory is locked, so a failure here leaves the home untouched.
        validateConnectStringNodes(oracleHomePath);

        //Figure out which patch to roll back.
        String[] rbPatchIDs = new String[0];
        // These empty defaults are replaced on every path that gets past the checks below.
        PatchObject[] rbPatchObjects = new PatchObject[0];
        //Check to make sure no duplicates in patchesToRollback
        if (patchesToRollback == null || patchesToRollback.length == 0) {
            buff =
                    new StringBuffer(OLogger.getString("OUI-67306",
                            new Object[]{"NRollback", "rollback"}));
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        } else {
            // Duplicates are detected by exact string comparison, so the list {"1","2","1"} throws
            // on its third entry, while "12" and "012" count as different IDs.
            TreeSet set = new TreeSet();
            for (int i = 0; i < patchesToRollback.length; i++) {
                String id = patchesToRollback[i];
                buff = new StringBuffer("Patch to roll back: ");
                buff.append(id);
                OLogger.log(OLogger.FINE, buff.toString());
                if (set.contains(id)) {
                    buff =
                            new StringBuffer("You have specified patch ID ");
                    buff.append(id);
                    buff.append(" more than once.");
                    OLogger.debug(buff);
                    throw new RuntimeException(buff.toString());
                } else {
                    set.add(id);
                }
            }

            // The inventory branch runs only when the OUI read rule allows it; otherwise the
            // requested IDs are used unchanged and rwServices stays null, which also skips the PSU
            // train merge and the conflict map below.
            if (Rules.OUIRead_continue()) {
                //Lock the home to access inventory
                OLogger.log(OLogger.FINE, "Lock the home to access inventory.");
                try {
                    // Getting RW services locks the home for inventory access; any Throwable,
                    // including an Error, is turned into a RuntimeException that keeps its trace.
                    rwServices = UtilSession.getRWServices(oracleHomePath);
                } catch (Throwable t) {
                    RuntimeException e = new RuntimeException(t.getMessage());
                    e.setStackTrace(t.getStackTrace());
                    throw e;
                }
                // A locked but unloaded inventory cannot answer the installed-patch checks, so the
                // rollback stops here.
                if (!rwServices.isInventoryLoaded()) {
                    buff = new StringBuffer("NRollback::process() was not " +
                            "able to get a Session.");
                    OLogger.debug(buff);
                    throw new RuntimeException(buff.toString());
                }

                //See if all the patch IDs are actually installed.
                //Get a list of installed patch ID.
                OLogger.log(OLogger.FINE, "Running pre-requisite checks " +
                        "on patches to be rolled back.");
                Vector notInstalledPatches = new Vector();
                Vector installedPatches = new Vector();
                // The prereq call splits the requested IDs into the two vectors: installedPatches
                // receives the IDs present in the home, and notInstalledPatches receives the rest.
                PrereqResult result =
                        PrereqAPI.checkInstalledOneOffs(oracleHomePath,
                                patchesToRollback,
                                installedPatches,
                                notInstalledPatches);
                // The result is recorded in the report before it is checked for null, so the
                // report entry exists even when the session then aborts.
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_INSTALLED_ONE_OFFS, result);
                if (result == null || result.getResult() == null) {
                    buff = new StringBuffer("NRollback::process(): " +
                            "PrereqResult is NULL.");
                    OLogger.debug(buff);
                    throw new RuntimeException("Prereq checkInstalledOneOffs " +
                            "returned null.");
                }
                // Not-executed results are handed to the helper, which may throw; the catch
                // rethrows unchanged, so the exception passes through as is.
                if (result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                    //handle prereq-not-executed.
                    Vector detail = result.getResultDetails();
                    try {
                        OPatchUtilHelper
                                .processPrereqNotExecuted(detail);
                    } catch (RuntimeException e) {
                        throw e;
                    }
                } else if (result.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    // A FAILED result does not stop the session when some IDs are missing. For
                    // requests 1,2,3 where 2 is an inactive patch and 3 is absent, "3" is printed
                    // under OUI-67307 and "2" under OUI-67637, and the rollback goes on with patch
                    // 1 only.
                    int size = notInstalledPatches.size();
                    if (size <= 0) {
                        // A failure that names no missing patch cannot be explained to the user,
                        // so it aborts the session.
                        OLogger.println("Prereq. API failed but no detail is available.");
                        throw new RuntimeException("NRollback failed in prereq phase. ");
                    }

                    StringBuffer inactive_buff = new StringBuffer("");
                    StringBuffer uninst_buff = new StringBuffer("");

                    OneOffEntry[] inactiveOneOffs = rwServices.getInactivePatches();
                    for (int i = 0; i < size; i++) {
                        Object obj = notInstalledPatches.get(i);
                        if (obj instanceof String) {
                            String patchID = (String) obj;
                            boolean inactive = false;
                            for (int j = 0; j < inactiveOneOffs.length; j++) {
                                OneOffEntry inactive_oneoff = inactiveOneOffs[j];
                                String inactiveID = inactive_oneoff.getID();
                                // Inactive IDs are matched case-insensitively, while the duplicate
                                // check above is case-sensitive.
                                if (inactiveID.equalsIgnoreCase(patchID)) {
                                    inactive = true;
                                    break;
                                }
                            }
                            if (inactive) {
                                inactive_buff.append(patchID).append(",");
                            } else {
                                uninst_buff.append(patchID).append(",");
                            }

                        }
                    }

                    // Each buffer ends with a trailing comma, which substring drops before the IDs
                    // are printed, giving "3" rather than "3,".
                    if (uninst_buff.length() > 0) {
                        String msg = OLogger.getString("OUI-67307", new Object[]{
                                uninst_buff.substring(0, uninst_buff.length() - 1)});
                        OLogger.println(msg);
                    }

                    if (inactive_buff.length() > 0) {
                        String msg = OLogger.getString("OUI-67637", new Object[]{
                                inactive_buff.substring(0, inactive_buff.length() - 1)});
                        OLogger.println(msg);
                    }
                }  // no-op for SUCCEEDED
                if (OPatchEnv.isCompositeRollback()) {

                } else {

                }
                // Reached on SUCCEEDED, NOT_EXECUTED and FAILED alike: if no requested patch is
                // installed, the session aborts.
                if (installedPatches == null || installedPatches.size() == 0) {
                    buff = new StringBuffer("Prereq. API succeeds but no patch ");
                    buff.append("is available for rollback.");
                    OLogger.debug(buff);
                    throw new RuntimeException(buff.toString());
                }

                // rbPatchIDs follows the order of installedPatches, and each element must be a
                // String ID or the session aborts.
                rbPatchIDs = new String[installedPatches.size()];
                for (int i = 0; i < installedPatches.size(); i++) {
                    Object obj = installedPatches.get(i);
                    if (!(obj instanceof String)) {
                        buff =
                                new StringBuffer("Prereq vector does not " +
                                        "contain patchID.");
                        OLogger.debug(buff);
                        throw new RuntimeException(buff.toString());
                    }
                    String patchID = (String) obj;
                    rbPatchIDs[i] = patchID;
                    PatchObject po = null;
                    try {
                        // A patch that cannot be loaded here is only logged; po stays null and its
                        // ID is kept without translation lookup.
                        po = PatchObject.getInstance(oracleHomePath, patchID);
                    } catch (Exception e) {
                        OLogger.printStackTrace(e);
                    }

                    // A translation patch is swapped for the newest translation patch of the same
                    // original ID and language; if none is found, the requested ID stays.
                    if (po != null
                            && po.getPatchInventory().mayBeTranslation()) {
                        OneOffEntry oneoff =
                                rwServices.getLatestTranslationPatch(po.getOriginalPatchID(),
                                        po.getPatchInventory().getPatchLanguage());
                        if (oneoff != null) {
                            rbPatchIDs[i] = oneoff.getID();
                        }
                    }
                }
            } else {
                rbPatchIDs = patchesToRollback;
            }

            // Inactive PSU train entries are placed ahead of the requested IDs without removing
            // repeats, so train {A,B} plus request {X} gives {A,B,X}.
            if (OPatchEnv.needRollbackInactivePSUTrain() && rwServices != null) {
                OneOffEntry[] inactivePsuTrain = rwServices.getInactivePSUTrain();
                ArrayList<String> mergedRollbackIds = new ArrayList<String>();
                for (OneOffEntry subpatch : inactivePsuTrain) {
                    mergedRollbackIds.add(subpatch.getPatchID());
                }
                for (String id : rbPatchIDs) {
                    mergedRollbackIds.add(id);
                }
                rbPatchIDs = new String[mergedRollbackIds.size()];
                mergedRollbackIds.toArray(rbPatchIDs);
            }

            // Only model code 1 with an inventory builds the conflict map, and it does so from all
            // installed patches including inactive ones.
            int modelCode = PatchingModel.returnModelCode(oracleHomePath);
            OracleHomeConflictMap conflictMap = null;
            if (modelCode == 1 && rwServices != null) {
                conflictMap = OracleHomeConflictMap.getInstance(
                        rwServices.getInstalledPatchesIncludeInactive(),
                        oracleHomePath);
                // Subsets are added recursively only when auto-rollback of subsets is on, and the
                // array is replaced only if the returned list is longer than the current one.
                if (OPatchEnv.isAutoRollbackSubsets()) {
                    List<String> extendRollbackList = conflictMap.addSubsetsRecursively(Arrays.asList(rbPatchIDs));
                    if (extendRollbackList.size() > rbPatchIDs.length) {
                        rbPatchIDs = new String[extendRollbackList.size()];
                        extendRollbackList.toArray(rbPatchIDs);
                    }
                }
                // This second widening always runs for model code 1 and adds patches tied to the
                // to-active-patch conflicts, again keeping the old array unless the list grew.
                List<String> extendRollbackList = conflictMap.addConflictsWithToActivePatch(Arrays.asList(rbPatchIDs));
                if (extendRollbackList.size() > rbPatchIDs.length) {
                    rbPatchIDs = new String[extendRollbackList.size()];
                    extendRollbackList.toArray(rbPatchIDs);
                }
            }

            // In optimize mode, the complete dependent list replaces the IDs only when it is
            // longer, for example 2 requested IDs with 4 dependents becomes 4 IDs; otherwise the
            // freshly allocated array is discarded.
            if (OPatchEnv.isOptimize()) {
                OneOffEntry[] dependents = OPatchSessionHelper.getCompleteDependentRollbackList(oracleHomePath, rbPatchIDs);

                String[] rollbackPatchIds = new String[dependents.length];
                if (dependents.length > rbPatchIDs.length) {
                    for (int i = 0; i < dependents.length; i++) {
                        rollbackPatchIds[i] = dependents[i].getPatchID();
                    }
                    rbPatchIDs = rollbackPatchIds;
                }
            }
            //Get a list of PatchObject to be rolled back
            buff = new StringBuffer("Construct a list of patch objects " +
                    "to roll back...");
            OLogger.log(OLogger.FINE, buff.toString());

            OLogger.log(OLogger.FINE, "Loading patches from Oracle Home inventory.");
            try {
                // Loads a PatchObject for each final ID under this session's name; any patch of
                // type snowball makes the whole session abort before anything is changed.
                rbPatchObjects =
                        OPatchUtilHelper.getPatchesToRollback(oracleHomePath,
                                rbPatchIDs,
                                sessionName);
                for(PatchObject po : rbPatchObjects) {
                    if (po.getPatchType().equals("snowball")) {
                        throw new RuntimeException(OLogger.getString("OUI-67656"));
                    }
                }
                // For model code 1, patches are ordered by file overlay and composite sub-patches
                // are grouped next to each other; when all sub-patches are rolled back and the
                // grouped order fails validation, the overlay sort is done once more.
                if (modelCode == 1) {
                    rbPatchObjects = OPatchSessionHelper.sortOnOverlay(rbPatchObjects, false);
                    OPatchSessionHelper.groupCompositeByNeighbor(rbPatchObjects);

                    //re-sort the rollback order if it is not valid when all sub-patches are rolled back
                    if(OPatchEnv.isAll_Subpatches()){
                        if (!OPatchSessionHelper.validateRollbackOrder(rbPatchObjects)) {
                            rbPatchObjects = OPatchSessionHelper.sortOnOverlay(rbPatchObjects, false);
                        }
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }

            OneOffEntry[] oneoffs = OPatchUtilHelper.getOneOffObjects(oracleHomePath, rbPatchObjects);

            // This one-slot array is overwritten in both branches below, so its single empty slot
            // is never read.
            OneOffEntry[] sortOneoffs = new OneOffEntry[1];
            // For model code 2, the inventory entries are sorted for snowball rollback and the
            // PatchObject array is rebuilt in that order by matching ID and, case-insensitively,
            // language. A sorted entry with no match leaves a null slot, which the merge loop
            // below rejects.
            if (modelCode == 2) {
                sortOneoffs = OPatchSessionHelper.sortForRollbackSnowballs(oneoffs);
                PatchObject[] sortPo = new PatchObject[sortOneoffs.length];
                for (int k = 0; k < sortOneoffs.length; k++) {
                    OneOffEntry o = sortOneoffs[k];
                    for (int q = 0; q < rbPatchObjects.length; q++) {
                        PatchObject po = rbPatchObjects[q];
                        if (o.getID().equals(po.getPatchID())
                                && o.getPatchLanguage().equalsIgnoreCase(po.getPatchInventory().getPatchLanguage())
                                ) {
                            sortPo[k] = po;
                        }
                    }
                }
                rbPatchObjects = sortPo;
            } else {
                sortOneoffs = oneoffs;
            }

            OUSession.addNRollbackPatchesToReport(rbPatchObjects, false);

            buff = new StringBuffer("");
            // The IDs are joined with three leading spaces each, for example "   101   102", for
            // the OUI-67322 listing.
            for (int i = 0; i < sortOneoffs.length; i++) {
                buff.append("   ");
                buff.append(sortOneoffs[i].getID());
            }
            String msg = OLogger.getString("OUI-67322",
                    new Object[]{buff.toString()});
            OLogger.println(msg);


            // The checks use the sorted entries. Hot and non-hot patches cannot be rolled back
            // together, nor can mini-patchsets and normal one-offs, and each violation lists both
            // groups of IDs in its message.
            PrereqSet patchesToRollbackSet = new PrereqSet(sortOneoffs);
            if (OPatchSessionHelper.hasHotPatch(patchesToRollbackSet)
                    && OPatchSessionHelper.hasNonHotPatch(patchesToRollbackSet)) {
                throw new RuntimeException(
                                OLogger.getString("OUI-67321",
                                        new Object[]{
                                                OPatchSessionHelper.getHotPatchIDs(patchesToRollbackSet),
                                                OPatchSessionHelper.getNonHotPatchIDs(patchesToRollbackSet),
                                                "nrollback"}));
            }

            if (OPatchSessionHelper.hasMiniPatchset(patchesToRollbackSet)
                    && OPatchSessionHelper.hasNormalOneoffs(patchesToRollbackSet)) {
                throw new RuntimeException(
                                OLogger.getString("OUI-67327",
                                        new Object[]{
                                                OPatchSessionHelper.getNonMiniPatchSetIDs(patchesToRollbackSet),
                                                OPatchSessionHelper.getMiniPatchSetIDs(patchesToRollbackSet),
                                                "nrollback"}));
            }
            // A rejected run-SQL option is rethrown with an "NRollback: " prefix, and the original
            // exception is kept as the cause.
            try {
                OPatchUtilHelper.validateRunSqlOption(oracleHomePath,
                        rbPatchObjects,
                        "rollback");
            } catch (RuntimeException e) {
                throw new RuntimeException("NRollback: " + e.getMessage(), e);
            }

            //create one Merged patch to get enough patch info
            //(such as shutdown info)
            MergedPatchObject mPo = new MergedPatchObject(sessionName);
            StringBuffer rbListMsg = new StringBuffer("The following patch(es) will be rolled back: ");
            for (int i = 0; i < rbPatchObjects.length; i++) {
                PatchObject po = rbPatchObjects[i];
                // A null entry, such as an unmatched slot from the model 2 sort, stops the session
                // before any merge or backup.
                if (po == null) {
                    buff = new StringBuffer("NRollback: a PatchObject " +
                            "is Null.");
                    throw new RuntimeException(buff.toString());
                }
                OLogger.log(OLogger.FINE, "Create a merged patch using patch " + po.getPatchID());
                mPo.merge(oracleHomePath, po, true);
                String id = po.getPatchID();
                rbListMsg.append(id).append("  ");
            }
            String[] constituentsToUpdate = new String[]{};
            String[] constituentsToRollback = new String[]{};
            // Only a partial composite rollback fills these lists from the active composite ID; in
            // every other case both stay empty, so the composite prompt text and the ACTIVE.XML
            // loop further down do nothing.
            if (OPatchEnv.isCompositeRollback() && !OPatchEnv.isAll_Subpatches()) {
                constituentsToUpdate =
                        CompositePatchObject.getConstituentsToNotRollback(oracleHomePath,
                                OPatchEnv.getCompositeActiveID()
                        );
                constituentsToRollback =
                        CompositePatchObject.getConstituentsToRollback(oracleHomePath,
                                OPatchEnv.getCompositeActiveID()
                        );
            }


            buff = new StringBuffer("\n");
            buff.append(sessionName);
            buff.append(": backed-up files are under \"");
            // The storage path is derived from the merged patch's cooked ID, which is also the key
            // for the backup, the RAC files and the restore.
            String loc =
                    OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                            mPo.getCookedPatchID());
            buff.append(loc);
            buff.append("\"\n");
            OLogger.log(OLogger.FINE, buff.toString());

            //Run all the prereqs related to rollback
            buff =
                    new StringBuffer("Run all the prereqs related to " +
                            "rollback.");
            OLogger.debug(buff);
            // The prereqs run after the merge and before the prompt, so a failed check ends the
            // session before any file is backed up or changed.
            OPatchSessionHelper.runRollbackPrereqs(oracleHomePath,
                    rbPatchObjects);


            //PROMPT
            try {
                OLogger.println(rbListMsg.toString());
                // For a partial composite rollback, the kept and the rolled-back constituents are
                // joined with commas, and substring(1) strips the leading comma before they go
                // into OUI-67929; if nothing is kept, OUI-67930 is printed instead.
                if (OPatchEnv.isCompositeRollback()) {
                    if(constituentsToUpdate.length > 0) {
                        String nonRollbackPatches = "";
                        String rollbackPatches = "";
                        for(int x=0; x<constituentsToUpdate.length; x++) {
                            nonRollbackPatches += ("," + constituentsToUpdate[x]);
                        }
                        for(int x=0; x<constituentsToRollback.length; x++) {
                            rollbackPatches += ("," + constituentsToRollback[x]);
                        }
                        OLogger.println(OLogger.getString("OUI-67929",
                                new Object[]{nonRollbackPatches.substring(1), rollbackPatches.substring(1)}));
                    }
                    else{
                        OLogger.println(OLogger.getString("OUI-67930"));
                    }
                }
                // Each bug ID is listed once, in first-seen order: if P1 fixes 10 and 20 and P2
                // fixes 20 and 30, the text becomes "10,20,30".
                if (OPatchEnv.isOptimize() || OPatchEnv.isCompositeRollback()) {
                        String bugsToRollbackList = "";
                        Set<String> bugsFixedSet = new HashSet<String>();
                        for(int x=0; x<rbPatchObjects.length; x++) {
                          // add to bugsToRollbackList only those bugs which are not already in BugsFixedSet
                          Bug[] bugsFixed = rbPatchObjects[x].getBugsToFix();
                          for(int y=0; y<bugsFixed.length; y++) {
                            if( !bugsFixedSet.contains(bugsFixed[y].getBugID()) ) {
                                bugsToRollbackList += ("," + bugsFixed[y].getBugID());
                            }
                            bugsFixedSet.add(bugsFixed[y].getBugID());
                          }
                        }
                        bugsToRollbackList = bugsToRollbackList.substring(1);
                        OLogger.println(OLogger.getString("OUI-67928",
                                new Object[]{bugsToRollbackList}));
                }
                // The shutdown prompt returns the node selection that is later handed to
                // processRemote; when the user declines, an ExitOPatchException propagates before
                // any backup or file change has been made.
                selects = mPo.promptForShutdown(oracleHomePath, rwServices);
            } catch (ExitOPatchException e) {
                buff = new StringBuffer("UtilSession: NRollback exits on " +
                        "user's request.");
                OLogger.println(buff.toString());
                throw e;
            } catch (RuntimeException e) {
                throw e;
            }

            // Both inventory record files are deleted and rewritten for this session; the interim
            // file then gets one line per patch, for example "123:rollback:10,20" for patch 123
            // fixing bugs 10 and 20.
            String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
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

            // Any failure while writing these files is ignored, so the rollback continues even if
            // the records are incomplete.
            try {
                OPatchSessionHelper.writeRecordedEntries(fInterim, "nrollback", rwServices);
                OPatchSessionHelper.writeRecordedEntries(frInterim, "nrollback", rwServices);
                fw = new FileWriter(fInterim, true);//for Append
                interimWrite = new BufferedWriter(fw);
                String comment = "# " + "nrollback: list of patches to be rolled back." + "\n";
                interimWrite.write(comment);
                for (int i = 0; i < rbPatchObjects.length; i++) {
                    StringBuffer line = new StringBuffer();
                    PatchObject po = rbPatchObjects[i];
                    String id = po.getPatchID();
                    line.append(id).append(":rollback:");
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
                //ignore
            }

            // The session storage location is created and the home is backed up before the first
            // patch is touched; every restoreOH call below depends on this backup.
            String cookedPatchID = mPo.getCookedPatchID();
            try {
                OPatchUtilHelper.createUtilSessionPatchStorageLocation(oracleHomePath,
                        cookedPatchID);
                mPo.backupForRestore(oracleHomePath, rwServices);
            } catch (RuntimeException e) {
                throw e;
            }

            // Prepares the backup directory used by the library steps, keyed by the same cooked
            // ID.
            OPatchUtilHelper.setupRLibBackupDir(oracleHomePath,
                    cookedPatchID);

            // Session properties are written only when a system-write or OUI-write rule allows it,
            // with no triggered patch IDs.
            if (Rules.SystemWrite_continue() || Rules.OUIWrite_continue()) {
                String[] patchIDs = new String[rbPatchObjects.length];
                for (int i = 0; i < rbPatchObjects.length; i++) {
                    patchIDs[i] = rbPatchObjects[i].getPatchID();
                }
                String[] triggeredPatchIDs = null;
                OPatchSessionHelper.createSessionProperties(oracleHomePath,
                        sessionName,
                        mPo.getCookedPatchID(),
                        patchIDs,
                        triggeredPatchIDs);
            }

            try {
                // Local mode is forced on while the patches are rolled back one by one; remote
                // nodes are handled once afterwards by processRemote, and the saved isLocal value
                // is put back after the startup prompt.
                OPatchACL.setLocal(new NRollback(), true);
            } catch (IllegalAccessException e) {
                //NRollback must be trusted caller.  We should never
                //have an exception thrown from here.  no-op
            }

            String psLoc =
                    OPatchUtilHelper.getUtilSessionPatchStorageLocation(oracleHomePath,
                            mPo.getCookedPatchID());
            // A failure of the first patch leaves nothing rolled back, so its RuntimeException is
            // rethrown without a restore; from the second patch on, a failure restores the home
            // from the merged backup.
            boolean doRestore = false;
            buff = new StringBuffer("\nNRollback: begins rolling back each patch...");
            OLogger.debug(buff);
            for (int i = 0; i < rbPatchObjects.length; i++) {
                if (i > 0) {
                    //As long as we start processing the second patch,
                    //there is the need for doing restore upon catching
                    //errors.
                    doRestore = true;
                }
                PatchObject po = rbPatchObjects[i];

                String patchID = po.getPatchID();
                String patchLoc = po.getPatchLocation();

                //Disable the fuser check, make action.
                po.disableFuserCheck();
                po.disableMakeAction();
                po.disablePromptForShutdown();
                po.disablePromptForStartup();
                po.disableRestoreFileCreation();
                po.disableSystemCommandCheck();

                po.disableRegenerateLibrary();

                // In the CAS flow, each patch's pre, post and init actions are turned off as well.
                if(OPatchEnv.isCASFlow()){
                    po.disablePrePostInit();
                    buff =
                            new StringBuffer("N-Apply: Disable all pre/post/init of patch if CAS is enabled. ");
                    OLogger.debug(buff);
                }

                buff = new StringBuffer("\nRolling back patch ");
                buff.append(patchID);
                buff.append("...\n");
                OLogger.println(buff.toString());

                //Call roll back session.
                buff = new StringBuffer("Calling RollbackSession::process() ");
                buff.append(" with a PatchObject.");
                OLogger.debug(buff);

                // Failures while updating the session patch list are ignored, and the rollback of
                // this patch still proceeds.
                try {
                    OPatchUtilHelper
                            .createAndUpdatePatchList(oracleHomePath,
                                    mPo.getCookedPatchID(),
                                    po,
                                    sessionName);
                } catch (Exception e) {
                }
                RollbackSession rollbackSession = OPatchSession.ROLLBACK;

                try {
                    // Each patch is rolled back through the access-controlled entry point, with an
                    // NRollback instance as the caller.
                    OPatchACL.processRollback(new NRollback(),
                            rollbackSession,
                            patchLoc,
                            patchID,
                            oracleHomePath,
                            po
                    );
                } catch (IllegalAccessException e) {
                    //NRollback must be trusted caller.  We should never
                    //have an exception thrown from here.
                    buff =
                            new StringBuffer("NRollback doesn't have " +
                                    "permission to invoke RollbckSession::process(). ");
                    buff.append(e.getMessage());
                    RuntimeException re = new RuntimeException(buff.toString());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                } catch (RuntimeException e) {
                    if (doRestore) {
                        //Then this is not the first one being rollbacked.
                        //Raise it to error level so that we can restore.
                        buff = new StringBuffer("Some patches have been " +
                                "processed " +
                                "--> treat as Error.");
                        OLogger.debug(buff);
                        boolean ok = mPo.restoreOH(oracleHomePath);
                        OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                        if (!ok) {
                            Error err = new Error(e.getMessage());
                            err.setStackTrace(e.getStackTrace());
                            throw err;
                        } else {
                            throw e;
                        }

                    } else {
                        throw e;
                    }
                } catch (Error e) {
                    boolean ok = mPo.restoreOH(oracleHomePath);
                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                    if (!ok) {
                        throw e;
                    } else {
                        RuntimeException re = new RuntimeException(e.getMessage());
                        re.setStackTrace(e.getStackTrace());
                        throw re;
                    }
                }
            }

            OLogger.log(OLogger.FINE, "\nDone with rolling back all patches.\n");

            // The rolled-back one-offs are recorded only after every patch in the loop has
            // succeeded.
            OPatchUtilHelper
                    .setNRollbackOneOffs(rbPatchObjects, oracleHomePath);

            // Make and the library regeneration run once for all patches and only outside the CAS
            // flow. Any Throwable from make restores the home, with the same
            // Error/RuntimeException choice as in the loop; failures from the library step are not
            // caught here.
            if(!OPatchEnv.isCASFlow()) {// make and rlib are skipped in the CAS flow
                try {
                    mPo.invokeConsolidatedMake(oracleHomePath, rbPatchObjects);
                } catch (Throwable e) {
                    boolean ok = mPo.restoreOH(oracleHomePath);
                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                    if (!ok) {
                        Error err = new Error(e.getMessage());
                        err.setStackTrace(e.getStackTrace());
                        throw err;
                    } else {
                        RuntimeException re = new RuntimeException(e.getMessage());
                        re.setStackTrace(e.getStackTrace());
                        throw re;
                    }
                }

                mPo.invokeConsolidatedRLib(oracleHomePath, rbPatchObjects);
            }

            // The loop condition rechecks run-SQL on each pass. For each patch, its rollback SQL
            // path is derived from its backup directory; a null or empty path is skipped, and a
            // script failure only logs and warns before the next patch is tried.
            for (int idx = 0; idx < rbPatchObjects.length && OPatchEnv.isRunSql(); idx++) {
                String originalPatchLoc =
                        OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath,
                                rbPatchObjects[idx].getCookedPatchID());

                PatchmdXml rollbackSql = new PatchmdXml(oracleHomePath, originalPatchLoc,
                        false, //for rollback
                        rbPatchObjects[idx].getAllIncludedCopyActions(),
                        rbPatchObjects[idx].getPatchID()
                );
                String rollbackSqlPath = rollbackSql.getSqlPath();
                if (rollbackSqlPath != null && !rollbackSqlPath.equals("")) {
                    try {
                        OLogger.println(OLogger.getString("OUI-67272",
                                new Object[]{
                                        "rollback",
                                        rollbackSqlPath,
                                        rbPatchObjects[idx].getPatchID()
                                }));
                        OPatchSessionHelper.runSqlScript(rollbackSqlPath,
                                rbPatchObjects[idx].getPatchInventory().isSqlMigrate());
                    } catch (RuntimeException e) {
                        OLogger.printStackTrace(e);
                        OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                        OLogger.warn(OLogger.getString("OUI-67273",
                                new Object[]{
                                        "rollback",
                                        rollbackSqlPath,
                                        rbPatchObjects[idx].getPatchID()
                                }));
                    }
                }
            }
            // A failing custom script does not stop the session; it only produces a warning that
            // names the SQL script path.
            try {
                //run customer defined script that is specified by commandline
                OPatchSession.runCustomScript();
            } catch (RuntimeException e) {
                OLogger.printStackTrace(e);
                OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                OLogger.warn("OUI-67266",
                        new Object[]{OPatchEnv.getSqlScriptFilePath()});
            }

            //Remove list of SIDs from the online property file, post session.
            Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
            // Online rollback SIDs are removed for the rolled-back patches on the local node,
            // except in report mode, where the property file is read but left as is.
            if (!OPatchEnv.isReport()) {
                OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, rbPatchObjects, OPatchEnv.getLocalNode(), oracleHomePath);
            }

            //Remove list of DB instances from the sql property file
            if (OPatchEnv.isRunSql()) {
                // Only patches with SQL-related actions have their SIDs removed from the SQL
                // property file keyed by their cooked ID.
                for (int idx = 0; idx < rbPatchObjects.length; idx++) {
                    if (rbPatchObjects[idx].isSqlRelatedActions()) {
                        OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHomePath,
                                rbPatchObjects[idx].getCookedPatchID());
                    }
                }
            }

            //Composite ACTIVE.XML subtract processing
            for (int idx = 0; Rules.SystemWrite_continue() && idx < constituentsToUpdate.length; idx++) {
                try {
                    CompositePatchObject.subtractActiveXMLField(oracleHomePath, constituentsToUpdate[idx]);
                } catch (RuntimeException e) {
                    buff = new StringBuffer("Some patches have been processed " +
                            "--> treat as Error.");
                    OLogger.debug(buff);
                    boolean ok = mPo.restoreOH(oracleHomePath);
                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                    if (!ok) {
                        Error err = new Error(e.getMessage());
                        err.setStackTrace(e.getStackTrace());
                        throw err;
                    } else {
                        throw e;
                    }
                }
            }

            // The startup prompt comes only after all local changes, so services are brought back
            // up once for the whole session.
            mPo.promptForStartup(oracleHomePath, rwServices);

            try {
                // Puts back the local flag captured at the start, which was forced on for the
                // per-patch loop.
                OPatchACL.setLocal(new NRollback(), isLocal); //set back to what it was
            } catch (IllegalAccessException e) {
                //NRollback must be trusted caller.  We should never
                //have an exception thrown from here.  no-op
            }

            // Remote work starts only after the local home is fully rolled back, and uses the node
            // selection from the shutdown prompt.
            processRemote(oracleHomePath, selects, rbPatchObjects, mPo);

            OracleHomeConflictMap.printToActivePatchMessage();
            OPatchSessionHelper.cleanup(oracleHomePath);

            //Unlock the OUI inventory.
            if (rwServices != null && rwServices.isLocked()) {
                try {
                    rwServices.release();
                } catch (Throwable t) {
                    RuntimeException re =
                            new RuntimeException(t.getMessage());
                    re.setStackTrace(t.getStackTrace());
                    throw re;
                }
            }
        }
    }


    /**
     * Rolls back the patches on the remote nodes of a RAC system.
     *
     * @param oracleHomePath The Oracle Home under rollback.  Must be in "absolute path" form.
     * @param selects        the MinDowntimeNodeSelection object which describes the
     *                       number of partitions to be created to minimize the downtime
     *                       for a n-rollback request.
     * @param rollbackPatchObjects
     *                       The instances of rollback patch Objects.
     * @param mPo            The instances of MergedPatchObject.
     * @exception RuntimeException is thrown when an unchecked error occurs.
     */
    protected static void processRemote(String oracleHomePath,
                                        RacProcessor.MinDowntimeNodeSelection selects,
                                        PatchObject[] rollbackPatchObjects,
                                        MergedPatchObject mPo
    ) throws RuntimeException {

        // Works out the RAC type, generates the lists of files to propagate, picks the patch order
        // from the session flags, then hands everything to RacProcessor; a home that is not a RAC
        // system is a no-op.
        StringBuffer buff = new StringBuffer("NRollback::processRemote()");
        OLogger.debug(buff);
        OPatchSessionHelper.loadRACRelatedLibFile();
        IIPMReadServices readServices = null;
        String cookedPatchID = mPo.getCookedPatchID();
        Rac.RacType racType = null;

        //get read services
        try {
            // Read services are fetched even for non-RAC homes; any Throwable becomes a
            // RuntimeException with the same trace.
            readServices = PrereqSession.getReadServices(oracleHomePath);
        } catch (Throwable t) {
            RuntimeException e =
                    new RuntimeException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        }

        // Throws only when the inventory is not loaded and either home info is missing under the
        // OUI read rule or no patch objects were given; otherwise the RAC type comes from the
        // inventory when reading is allowed, or from Rac.getInstance(null) when it is not.
        if (((Rules.OUIRead_continue() && !readServices.isOracleHomeInfoExist())
                || rollbackPatchObjects == null
        )
                && !readServices.isInventoryLoaded()) {
            buff.append(" needs a non-null Inventory and patchObject");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        } else if (Rules.OUIRead_continue()) {
            racType = Rac.getInstance(readServices, true);
        } else {
            racType = Rac.getInstance(null);
        }

        // Remote work happens only when the RAC type asks for propagation or for remote runs;
        // otherwise the else branch logs and returns.
        if (Rac.shouldPropagate(racType) ||
                Rac.shouldRemoteRun(racType)) {
            //This is when the files to be copied over to remote nodes.
            buff =
                    new StringBuffer("NRollback::processRemote() will roll " +
                            "back the patch on the following nodes: ");
            String localNode = racType.getLocalNode();
            String[] remoteNodes = racType.getRemoteNodes();

            try {
                // The RAC file lists are generated from the rolled-back patches under the merged
                // cooked ID before the node list is logged; an IOException aborts the remote
                // phase.
                OPatchUtilHelper.generateRacFiles(oracleHomePath,
                        rollbackPatchObjects,
                        cookedPatchID,
                        sessionName);
            } catch (IOException e) {
                RuntimeException re = new RuntimeException(e.getMessage());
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
            boolean rolling = mPo.isRolling();
            boolean shutdown = mPo.isShutdown();
            boolean allNode = OPatchEnv.isAllNode();
            boolean silent = OPatchEnv.isSilent();

            // switch to all-node mode for rolling or min-downtime patching
            // when the merged patch requires it
            try {
                // All-node mode is forced only when the merged patch demands it, all-node is off,
                // and either rolling or minimum-downtime mode is on. For example, rolling=true
                // with allNode=false switches allNode to true and logs OUI-67250, while a session
                // with neither flag keeps its mode.
                if (mPo.forceAllNodeMode()) {
                    if (!allNode) {
                        if (rolling || minDT) {
                            allNode = true;
                            OPatchACL.setAllNode(new NRollback(),
                                    true);
                            OLogger.info("OUI-67250");
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                //NRollback must be trusted caller.
            }
            //logic of running patching on remote nodes.

            Rules.RacPatchOrder order =
                    Rules.getRacPatchOrder(racType,
                            local, rolling, minDT, allNode, silent);
            buff.append(".  Patching order is: ");
            buff.append(order.toString());
            OLogger.debug(buff);
            try {
                //Locate RAC files before invoking the RAC processor.
                String FP = null;
                String DP = null;
                String FR = null;
                String DR = null;
                String MP = null;
                String RC = null;
                String patchStorageRac = "";
                try {
                    // When RAC file creation is off and the storage directory is missing, the
                    // method prints why and returns normally, so the caller carries on as if the
                    // remote nodes were done.
                    patchStorageRac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath,
                            cookedPatchID);
                    boolean createRacFile = OPatchEnv.isCreateRacFile();

                    File f = new File(patchStorageRac);

                    if (!createRacFile && !f.exists()) {
                        buff =
                                new StringBuffer("NRollback::processRemote() " +
                                        "was not able to locate the ");
                        buff.append("directory containing listed files/dirs to " +
                                "be propagated/removed on remote nodes.  ");
                        buff.append("Moreover, since users request that no RAC " +
                                "listed files be generated, ");
                        buff.append("OPatch cannot go on patching remote nodes.  ");
                        OLogger.println(buff.toString());
                        return;
                    }
                    // The storage directory is checked before the final names of the six lists are
                    // read; an IOException from either step aborts.
                    RacFileCreator.checkPsRac(patchStorageRac);

                    FP = RacFileCreator.getFPFinalName(patchStorageRac);
                    DP = RacFileCreator.getDPFinalName(patchStorageRac);
                    FR = RacFileCreator.getFRFinalName(patchStorageRac);
                    DR = RacFileCreator.getDRFinalName(patchStorageRac);
                    MP = RacFileCreator.getMPFinalName(patchStorageRac);
                    RC = RacFileCreator.getRCFinalName(patchStorageRac);
                } catch (IOException e) {
                    RuntimeException re =
                            new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }
                StringBuffer report = new StringBuffer("OPatch will use the " +
                        "following files to patch remote nodes:\n");
                // Only the lists that exist are named in the log, in the order FP, RC, DP, FR, DR,
                // MP.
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

                // These flags mark the remote call as a rollback rather than an apply, and as not
                // an automatic rollback.
                boolean apply = false;
                boolean rollback = true;
                boolean autoRollBack = false;
                RacProcessor.patchRemoteNodes(oracleHomePath, remoteNodes, order,
                        FP, DP, FR, DR, MP, RC,
                        shutdown, sessionName, selects,
                        apply, rollback, autoRollBack,
                        patchStorageRac,
                        mPo.getShutdownMsg(),
                        rollbackPatchObjects,
                        null, localNode,
                        Rac.shouldPropagate(racType),
                        Rac.shouldRemoteRun(racType)
                );
            } catch (RuntimeException e) {
                throw e;
            } catch (Error e) {
                throw e;
            }

        } else {
            buff =
                    new StringBuffer(" not a RAC system, no-op for " +
                            "NRollback::processRemote()");
            OLogger.debug(buff);
            return;
        }

    }

    /**
     * Runs all pre-requisites.  Only the ones that aren't done
     * in the InstalledOneOff check.  Those done in the active
     * files check, etc.
     */
    private static void runPrereqs(String oracleHomePath,
                                   PatchObject[] rbPatchObjects)
            throws PrereqFailedException {

        // Runs three checks in order: system commands per patch, active files and executables per
        // patch, then rollbackability of the whole array. The first NOT_EXECUTED or FAILED result
        // prints its details and throws, so later patches and checks are not examined.
        StringBuffer buff = new StringBuffer();

        // The first two checks run only under the system-write rule; the counter moves only on
        // success, so each loop ends either after all patches or at the first failure.
        if (Rules.SystemWrite_continue()) {
            int i = 0;
            while (i < rbPatchObjects.length) {
                PrereqResult sysCmdRes =
                        PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                                rbPatchObjects[i].toOneOffEntry(oracleHomePath),
                                rbPatchObjects[i].getExecutables(oracleHomePath));
                if (sysCmdRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED
                        || sysCmdRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    buff =
                            new StringBuffer("\nPre-requiste " +
                                    "\"CheckSystemCommandAvailable\" " +
                                    "failed.");
                    buff.append(sysCmdRes.toString());
                    OLogger.println(buff.toString());
                    //raise an Exception
                    throw new PrereqFailedException("Prereq " +
                                    "checkSystemCommandAvailable" +
                                    " failed.");
                } else {
                    OLogger.log(OLogger.FINE, "All the required system commands" +
                            " are present.");
                    i++;
                }
            }
        }

        if (Rules.SystemWrite_continue()) {
            int i = 0;
            while (i < rbPatchObjects.length) {
                PrereqResult activeFilesRes =
                        PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath,
                                rbPatchObjects[i]);
                if (activeFilesRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED
                        || activeFilesRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    buff =
                            new StringBuffer("\nPre-requiste " +
                                    "\"CheckActiveFilesAndExecutables\" " +
                                    "failed.");
                    buff.append(activeFilesRes.toString());
                    OLogger.println(buff.toString());
                    //raise an Exception
                    throw new PrereqFailedException("Prereq " +
                                    "checkActiveFilesAndExecutables" +
                                    " failed.");
                } else {
                    OLogger.log(OLogger.FINE, "None of the executables are active.");
                    i++;
                }
            }
        }

        // The rollbackability check needs both OUI read and system write, and it takes the whole
        // array in a single call rather than one patch at a time.
        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue()) {
            //check how to roll back
            PrereqResult applicableRes =
                    PrereqAPI.checkRollbackable(oracleHomePath,
                            rbPatchObjects);
            if (applicableRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED
                    || applicableRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff =
                        new StringBuffer("\nPre-requiste " +
                                "\"CheckApplicable\" failed.");
                buff.append(applicableRes.toString());
                OLogger.println(buff.toString());
                //raise an Exception
                throw new PrereqFailedException("Prereq " +
                                "checkApplicable" +
                                " failed.");
            } else {
                OLogger.log(OLogger.FINE, "All the actions of the given patches are applicable.");
            }
        }
    }
}
