/*
 * Static helpers that keep small hash files under OPatchEnv's prereq result location for OPatch
 * over CAS. serializeData and deserializeData store and read an Oracle home hash and patch CAS key
 * pair. serializeStatus and deserializeStatus write and compare a phase-one status hash, in a file
 * named for SDK or CLI mode. cleanupCache deletes that status file. validateScripts marks patches
 * that carry init, pre or post scripts and rejects them unless scripts are enabled for CAS.
 */
package oracle.opatch;

import java.io.File;

import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.twophase.TwoPhaseMatchType;

/** 
 *  This class is for the caching mechanism used in OPSR,
 *  also, it serves as a util class used by OPatch over CAS to
 *  store files to cache
 */
public class OPatchOverCASUtil {

    /**
     * Builds one OneOffEntry per patch and gets an IndexPair of hashes; the first key goes to
     * main_oh_hash.txt and the second to pi_cas_key.txt. Every failure, including a null pis
     * array, is caught inside the try, logged, and not rethrown.
     */
    public static void serializeData(String oh, OPatchPatch[] pis) {
        OLogger.debug("ENTERING METHOD: OPatchOverCASUtil::serializeData(String oh, OPatchPatch[] pis)");
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] saving CAS hash data for current oh and pi onto disk");
        
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        try {
           OneOffEntry[] oneoffs = new OneOffEntry[pis.length];
           for (int i = 0; i < pis.length; i++) {
                oneoffs[i] = pis[i].getOneOffEntry();
           }

           IndexPair data = OPatchSessionHelper.getHashCodes(oh, oneoffs); 

           serializer.serializeStringValue(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "main_oh_hash.txt", 
              data.getFirstKey());
           serializer.serializeStringValue(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "pi_cas_key.txt",
              data.getSecondKey());
        } catch (Exception e) {
            OLogger.printlnOnLog("serializeData error: " + e.getMessage());
        }

        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] saved CAS hash data for current oh and pi to disk");
        OLogger.debug("EXITING METHOD: OPatchOverCASUtil::serializeData(String oh, OPatchPatch[] pis)");
    }

    /**
     * Reads back the two files in the order serializeData wrote them: the Oracle home hash first,
     * the key second. Returns null if any exception occurs.
     */
    public static IndexPair deserializeData(String oh) {
        OLogger.debug("ENTERING METHOD: OPatchOverCASUtil::deserializeData(String oh)");
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] reading CAS hash data for current oh and pi from disk");

        NApplyDataSerializer serializer = new NApplyDataSerializer();
        IndexPair data = null;
        try {
            String ohHash = serializer.deserializeStringValue(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "main_oh_hash.txt");

            String keyHash = serializer.deserializeStringValue(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "pi_cas_key.txt");
            data = new IndexPair(ohHash, keyHash);

        } catch (Exception e) {
            OLogger.printlnOnLog("deserializeData error: " + e.getMessage());
            return null;
        }
        
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] finished reading CAS hash data for current oh and pi from disk");
        OLogger.debug("EXITING METHOD: OPatchOverCASUtil::deserializeData(String oh)");
        return data;

    }

    /**
     * Hashes the one-off entries of the given patches and writes the hash to phaseone_status_SDK
     * or phaseone_status_CLI depending on mode; errors are logged, not thrown, so the file may be
     * missing after a failure.
     */
    public static void serializeStatus(String oh, PatchObject[] pis) {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: OPatchOverCASUtil::serializeStatus(String oh, PatchObject[] pis)");
        
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        try {
           OneOffEntry[] oneoffs = OPatchUtilHelper.getOneOffObjects(oh, pis);

           String hash = OPatchSessionHelper.getHashCode(oneoffs); 

           if (OPatchEnv.isOPatchSDKMode()) {
               serializer.serializeStringValue(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "phaseone_status_SDK",
                  hash);
           } else {
               serializer.serializeStringValue(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "phaseone_status_CLI",
                  hash);
           }
        } catch (Exception e) {
            OLogger.printlnOnLog("serializeStatus error: " + e.getMessage());
        }

        OLogger.justlog(OLogger.INFO, "EXITING METHOD: OPatchOverCASUtil::serializeStatus(String oh, PatchObject[] pis)");
    }

    // See if phase1 has already been executed.
    public static TwoPhaseMatchType deserializeStatus(String oh, PatchObject[] pis) {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: OPatchOverCASUtil::deserializeStatus(String oh, PatchObject[] pis)");
        NApplyDataSerializer serializer = new NApplyDataSerializer();

        // Returns NONE when nothing is stored or when any exception occurs. Otherwise it returns
        // SAME if the stored hash equals one recomputed from pis, and DIFFERENT if not. Example:
        // phase one saved hash H for patches A and B; calling again with A and B gives SAME, with
        // only A gives DIFFERENT.
        TwoPhaseMatchType t = TwoPhaseMatchType.NONE;
        try {
           OneOffEntry[] oneoffs = OPatchUtilHelper.getOneOffObjects(oh, pis);

           String stored = null;
           if (OPatchEnv.isOPatchSDKMode()) {
              stored = serializer.deserializeStringValue(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "phaseone_status_SDK");
           } else {
              stored = serializer.deserializeStringValue(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "phaseone_status_CLI");
           }
           
           if (stored == null) {
               return t;
           }
           String current = OPatchSessionHelper.getHashCode(oneoffs); 

           if (stored.equals(current)) {
               t = TwoPhaseMatchType.SAME;
           } else {
               t = TwoPhaseMatchType.DIFFERENT;
           }

       } catch (Exception e) {
           OLogger.printlnOnLog("deserializeStatus error: " + e.getMessage());
       }

       OLogger.justlog(OLogger.INFO, "EXITING METHOD: OPatchOverCASUtil::deserializeStatus(String oh, PatchObject[] pis)");
       return t;
    }

    /**
     * Removes the mode-specific status file only if it exists and is writable, and ignores the
     * result of delete; once it is gone, commitTwoPhasePatching warns and returns.
     */
    public static void cleanupCache(String oracleHomePath) {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: OPatchOverCASUtil::cleanupCache()");
        String cacheLoc;
        if (OPatchEnv.isOPatchSDKMode()) {
            cacheLoc = OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "phaseone_status_SDK";
        } else {
            cacheLoc = OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "phaseone_status_CLI";
        }

        File cacheLocFile = new File(cacheLoc);
        if (cacheLocFile.exists() && cacheLocFile.canWrite()) {
            OLogger.justlog(OLogger.INFO, "Deleting cached file " + cacheLocFile.getName());
            cacheLocFile.delete();
        }

        OLogger.justlog(OLogger.INFO, "EXITING METHOD: OPatchOverCASUtil::cleanupCache()");
    }


    /**
     * Sets the script flag on every patch with custom scripts before deciding; the exception is
     * thrown only after both arrays are scanned, so flags stay set even when the operation is
     * rejected.
     */
    public static void validateScripts(String oh, PatchObject[] rollbackPatches, PatchObject[] applyPatches) 
        throws NotSupportedOPatchCASOperationException {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: OPatchOverCASUtil::validateScripts(String oh, PatchObject[] rollbackPatches, PatchObject[] applyPatches)");

        // model code 2 skips the script validation
        if (PatchingModel.returnModelCode(oh) == 2) {
            return;
        }

        boolean found = false;
        if (rollbackPatches != null) {
            for (PatchObject rb : rollbackPatches) {
                // Rollback patches are checked in the backup directory for their cooked patch ID;
                // apply patches are checked at their own patch location.
                String patchLoc = OPatchEnv.getPatchBackupDirectoryPath(oh, rb.getCookedPatchID());
                if (hasCustomScripts(patchLoc)) {
                    OLogger.justlog(OLogger.INFO, "Patch " + rb.getPatchID() + "to be rolled-back has custom scripts.");
                    found = true;
                    rb.setScriptsFlagForOPatchOverCAS(true);
                }
            }
        }

        if (applyPatches != null) {
            for (PatchObject ap : applyPatches) {
                String patchLoc = ap.getPatchLocation();
                if (hasCustomScripts(patchLoc)) {
                    OLogger.justlog(OLogger.INFO, "Patch " + ap.getPatchID() + "to be applied has custom scripts.");
                    found = true;
                    ap.setScriptsFlagForOPatchOverCAS(true);
                }
            }
        }

        if (found) {
            // we found scripts, if scripts are not allowed to run for OPatch over CAS, we should throw an exception.
            if (!OPatchEnv.isScriptsEnabledforCAS()) {
                throw new NotSupportedOPatchCASOperationException(OLogger.getString("OUI-68206"));
            }
            // otherwise, set a flag to indicate that we should run scripts.
            OPatchEnv.setRunWithScriptsforCAS(true);
        }
    
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: OPatchOverCASUtil::validateScripts(String oh, PatchObject[] rollbackPatches, PatchObject[] applyPatches)");
    }

    /**
     * True when any one of the init, pre or post script checks succeeds for the location.
     */
    private static boolean hasCustomScripts(String patchLoc) {
        boolean init = PatchObject.isThereInitScript(patchLoc);
        boolean pre = PatchObject.isTherePreScript(patchLoc);
        boolean post = PatchObject.isTherePostScript(patchLoc);

        return (init || pre || post);
    }
    
}
