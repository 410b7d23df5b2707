package oracle.opatch.twophase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.ICustomizedActionResults;
import oracle.opatch.ICustomizedActions;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.SparseCopyContext;
import oracle.opatch.cas.CASFileServices;
import oracle.opatch.cas.OPatchPatchKey;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Abstract class for common installer, prereq operator
 *
 */
public abstract class PhaseOneOperator {

    /**
     * Template method: runs the patch branches through CAS and saves the
     * patch keys and custom scripts.
     *
     * @params:
     * sohPath: system OH path
     * patchList: patches involved, for example: a normal patch list will only contain 1 patch,
     * a rollback list for composite parent patch will contain multiple PI & a rollback list for a composite patch will contain only 1 PI,
     */
    protected void run(String sohPath, PatchObject[] patchList) {
        // Runs one CAS patch branch per group of input patches, then saves the map from key to
        // patches for the later phase.
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: PhaseOneOperator::run(String sohPath, PatchObject[] patchList)");

        CASFileServices cas = new CASFileServices();

        // A null or empty list returns before anything is saved. The exiting log line is not
        // written in that case.
        if (patchList == null || patchList.length == 0) {
            return;
        }

        //map from patch key to the patches whose scripts are saved under it
        Map<OPatchPatchKey, PatchObject[]> patchMap = new LinkedHashMap<OPatchPatchKey, PatchObject[]>();

        //use the last patch's ID as application version
        OPatchEnv.setApplicationVersion(patchList[patchList.length-1].getPatchID());

        try {
            // Without per-script CAS runs, all patches share one branch keyed by the first patch,
            // and the end flag is always true.
            if (!OPatchEnv.isRunWithScriptsforCAS()) {
                OPatchPatchKey opKey = new OPatchPatchKey(patchList[0], getKeyPostfix());
                casRun(sohPath, opKey, patchList, true);

                OLogger.justlog(OLogger.INFO, MessageFormat.format("Save key \"{0}\" and corresponding patch \"{1}\" to the map. \n", opKey.toString(), patchList[0].getPatchID()));
                patchMap.put(opKey, patchList);
            } else {
                List<PatchObject> scriptsSavePhList = new ArrayList<PatchObject>();
                int realInstalledPhNum = 0;
                for (int i = 0; i<patchList.length; i++) {
                    PatchObject p = patchList[i];
                    PatchObject[] piList = buildInputPatchList(p, patchList);
                    scriptsSavePhList.addAll(getScriptsSavePatchList(p, piList));
                    if (piList.length >= 1) {
                        // This adds the size of the current group, which was reset after the
                        // previous key. The branch whose running total reaches the list length is
                        // treated as the final one and always ends with true. Earlier branches
                        // pass the patch's own scripts flag.
                        realInstalledPhNum += scriptsSavePhList.size();
                        OPatchPatchKey opKey = new OPatchPatchKey(p, getKeyPostfix());
                        if (realInstalledPhNum == patchList.length) {
                            casRun(sohPath, opKey, piList, true);
                        } else {
                            if (p.getScriptsFlagForOPatchOverCAS()) {
                                casRun(sohPath, opKey, piList, true);
                            } else {
                                casRun(sohPath, opKey, piList, false);
                            }
                        }
                        patchMap.put(opKey, scriptsSavePhList.toArray(new PatchObject[scriptsSavePhList.size()]));
                        // The group restarts only after a key is written, so patches whose piList
                        // was empty carry over into the next group.
                        scriptsSavePhList = new ArrayList<PatchObject>();
                    }
                }
            }
            cas.verify(null);
            OLogger.justlog(OLogger.INFO, MessageFormat.format("Save the map to \"{0}\" \n", getPrefix()));
            save(getPrefix(), getPostfix(), patchMap);
        } catch (Exception e) {
            // Every failure is rethrown unchecked with the original stack and message. The cause
            // is not attached.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        OLogger.justlog(OLogger.INFO, "EXITING METHOD: PhaseOneOperator::run(String sohPath, PatchObject[] patchList)");
    }

    /**
     * The order inside one branch is: begin, all pre actions, modify, all post actions, then end
     * with the collected remove list, then save the patch info. Pre actions see leftAppDirs, the
     * application directories not yet claimed by an earlier patch in this branch.
     */
    private void casRun(String sohPath, OPatchPatchKey opKey, PatchObject[] patchList, boolean endflag) {
        CASFileServices cas = new CASFileServices();
        Map<Path, String> remove = new HashMap<Path, String>();
        List<SparseCopyContext> sccs = new ArrayList<SparseCopyContext>();
        Set<String> appDirNames = OPatchEnv.getApplicationWorkingDirectory().keySet();
        Set<String> leftAppDirs = new HashSet<String>(appDirNames);
        List<String> patchInfo = new LinkedList<String>();

        //get each patch's key info
        for (PatchObject p : patchList) {
            patchInfo.add(new OPatchPatchKey(p, getKeyPostfix()).toString());
        }

        try {
            OLogger.justlog(OLogger.INFO, MessageFormat.format("CAS beginPatchBranch with patchkey \"{0}\". \n", opKey.toString()));
            //2.1 Begin PatchBranch
            cas.begin(opKey);

            //2.2 Run all preScript
            for (PatchObject p : patchList) {
                //pre sparse action
                ICustomizedActionResults preResults = runSparseAction(sohPath, p, sccs, true, leftAppDirs);

                addToRemoveList(preResults, remove);
                for (Object appDir : p.getApplicationDirs()) {
                    // Directories are removed right after the patch's own pre action, so the pre
                    // actions of later patches in this branch skip the directories it prepared.
                    leftAppDirs.remove((String)appDir);
                }
            }

            //2.3 Modify system
            OLogger.justlog(OLogger.INFO, MessageFormat.format("Modifying system on \"{0}\"... \n", sohPath));
            Map<Path, String> modifyResults = modify(sohPath, patchList);

            //add the files returned by modify
            for (Map.Entry<Path, String> entry : modifyResults.entrySet()) {
                // A path returned by modify replaces an earlier entry for the same path.
                remove.put(entry.getKey(), entry.getValue());
            }

            //2.4 Run all post scripts
            for (PatchObject p : patchList) {
                //post sparse action
                ICustomizedActionResults postResults = runSparseAction(sohPath, p, sccs, false, null);

                addToRemoveList(postResults, remove);
            }

            //End PatchBranch
            OLogger.justlog(OLogger.INFO, "A list of files to be removed in original OH is: " + remove);
            OLogger.justlog(OLogger.INFO, MessageFormat.format("CAS endPatchBranch with patchkey \"{0}\". \n", opKey.toString()));
            cas.end(opKey, remove, endflag);

            //Save patch info
            OLogger.justlog(OLogger.INFO, MessageFormat.format("CAS save patchinfo with memento \"{0}\". \n", opKey.toString()));
            cas.savePatchInfo(opKey.toString(), patchInfo);
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    private void addToRemoveList(ICustomizedActionResults results, Map<Path, String> remove) {
        if (results != null) {
            List<String> removeList = results.getRemoveFiles();
            for (String removeFile : removeList) {
                Path removePath = Paths.get(removeFile);
                remove.put(removePath, removeFile);
            }
        }
    }

    private ICustomizedActionResults runSparseAction(String sohPath, PatchObject p, List<SparseCopyContext> sccs, boolean isPre, Set<String> leftAppDirs) {
        ICustomizedActions customizedAction = null;
        if (isPre) {
            customizedAction = p.getPreCustomizedAction(sccs, sohPath, leftAppDirs);
        } else {
            customizedAction = p.getPostCustomizedAction(sccs, sohPath);
        }
        // A null result is tolerated by addToRemoveList. A null customizedAction is not.
        return customizedAction.run();
    }

    //Modify OH
    protected abstract Map<Path, String> modify(String soh, PatchObject[] patches) throws Exception;

    /**
     * Get patch list that needs input file
     */
    protected abstract PatchObject[] buildInputPatchList(PatchObject patch, PatchObject[] patchList);

    /**
     * Get real a patch list that as the key of scripts info
     */
    protected abstract List<PatchObject> getScriptsSavePatchList(PatchObject patch, PatchObject[] piList);

    //Return the path prefix of the saved key file
    protected abstract String getPrefix();

    //Return the postfix used in patch keys
    protected abstract String getKeyPostfix();

    protected String getPostfix() {
        // The postfix separates saved files made by SDK runs from those made by CLI runs.
        if (OPatchEnv.isOPatchSDKMode()) {
            return "SDK";
        } else {
            return "CLI";
        }
    }

    protected void save(String prefix, String postfix, Map<OPatchPatchKey, PatchObject[]> patchMap) throws IOException {
        OLogger.justlog(OLogger.INFO, "Saving patch keys and custom scripts..");

        InitScriptPatchActions inits = new InitScriptPatchActions();
        InitReadMePatchActions initrms = new InitReadMePatchActions();
        MakePatchActions makes = new MakePatchActions();
        PreScriptPatchActions pres = new PreScriptPatchActions();
        PreReadMePatchActions prerms = new PreReadMePatchActions();
        PostScriptPatchActions posts = new PostScriptPatchActions();
        PostReadMePatchActions postrms = new PostReadMePatchActions();

        // Each action kind writes its own files from the same map. The make actions are saved
        // last.
        inits.save(prefix, postfix, patchMap);
        initrms.save(prefix, postfix, patchMap);
        pres.save(prefix, postfix, patchMap);
        prerms.save(prefix, postfix, patchMap);
        posts.save(prefix, postfix, patchMap);
        postrms.save(prefix, postfix, patchMap);
        makes.save(prefix, postfix, patchMap);

        OLogger.justlog(OLogger.INFO, "Finished saving patch keys and custom scripts.");
    }

}
