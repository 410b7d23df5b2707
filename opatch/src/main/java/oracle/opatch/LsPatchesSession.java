/*
 * Implements the lspatches command. process() reads the command-line flags from OPatchEnv and asks
 * Rules which of five actions to run, then runs them in a fixed order: verify an installed patch,
 * find which patch owns a file, print staged patch metadata, print installed patch metadata, and
 * verify a staged patch. Every action shares the IIPMReadServices singleton. Each loads the home's
 * inventory when it needs to, takes the lock only if nobody holds it, and releases only a lock it
 * took itself. Staged patches are read from a patch location in a layout picked by OPatchEnv's
 * patch format, while installed ones come from the inventory's active and inactive entries.
 * Failures surface as NotFoundException when a patch or file is not registered,
 * VerifyFailedException when files or checksums do not match, and RuntimeException for anything
 * else.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.glcm.opatch.common.api.Result;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.patchsdk.OPatchBundlePatch;
import oracle.opatch.patchsdk.OPatchCompositePatch;
import oracle.opatch.patchsdk.OPatchSingletonPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields of its own, so every call gets its inputs from OPatchEnv and its inventory state
 * from the shared IPM read services.
 */
public class LsPatchesSession extends OPatchSession {

    /**
     * Creates the lspatches session.
     *
     * @param name     session name
     * @param readOnly whether the session is read-only
     */
    protected LsPatchesSession(final String name,
                               final boolean readOnly) {
        super(name, readOnly);
    }

    /**
     * Runs the lspatches actions selected by the command-line options.
     *
     * @param oracleHomePath The ORACLE_HOME to be used.
     */
    @Override
    public void process(final String oracleHomePath) throws RuntimeException, NotFoundException {
        StringBuffer buff = new StringBuffer("LsPatchesSession::process() invoke");
        OLogger.debug(buff);

        // Inputs come from OPatchEnv rather than from parameters. The patch ID used by every
        // action is the one OPatchEnv stores as the rollback patch ID.
        String patchId = OPatchEnv.getRollbackPatchid();
        String patchLoc = OPatchEnv.getPatchloc();
        String qfile = OPatchEnv.getLsp_queryfile();
        int patchFormat = OPatchEnv.getPatchFormat();
        // Patch format 4 is refused before any flag is evaluated, so no inventory is loaded or
        // locked in that case.
        if (patchFormat == 4) {
            throw new RuntimeException(OLogger.getString("OUI-68011") + " Please use opatchauto.");
        }
        boolean required = OPatchEnv.isLsp_Required();
        boolean verify = OPatchEnv.isLsp_Verified();
        boolean bugs = OPatchEnv.isLsp_bugs();

        // An option counts as given only when it is non-null and non-empty, so an empty string
        // behaves exactly like an absent option.
        boolean specifiedID = patchId != null && !patchId.equals("");
        boolean specifiedLoc = patchLoc != null && !patchLoc.equals("");
        boolean queryFile = qfile != null && !qfile.equals("");

        // Rules turns the same six flags into five independent decisions. Several can be true at
        // once, and they then run in the order of the calls below.
        boolean verifyPatchExist
                = Rules.shouldVerifyPatchExist(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
        boolean shouldPrintInstalledPatch
                = Rules.printInstalledPatchInfo(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
        boolean shouldPrintStagedPatch
                = Rules.printStagedPatchInfo(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
        boolean shouldQueryFile = Rules.shouldQueryFile(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
        boolean verifyStagedPatch = Rules.verifyStagedPatch(specifiedID, specifiedLoc, required, bugs, verify, queryFile);

        // Both the raw flags and the derived decisions are written to the debug log, which is the
        // only place the rule outcome can be seen.
        buff = new StringBuffer("Option: [ required:" + required + " ] ");
        buff.append(" [ verify:" + verify + " ] ");
        buff.append(" [ bugs:" + bugs + " ] ");
        buff.append(" [ specifiedID:" + specifiedID + " ] ");
        buff.append(" [ specifiedLoc:" + specifiedLoc + " ] ");
        buff.append(" [ queryFile:" + queryFile + " ] \n");

        buff.append("Rules : [ verifyPatchExist:" + verifyPatchExist + " ] ");
        buff.append("[ shouldPrintInstalledPatch:" + shouldPrintInstalledPatch + " ] ");
        buff.append("[ shouldPrintStagedPatch:" + shouldPrintStagedPatch + " ] ");
        buff.append("[ shouldQueryFile:" + shouldQueryFile + " ] ");
        buff.append("[ verifyStagedPatch:" + verifyStagedPatch + " ] ");
        OLogger.debug(buff);

        // The steps run in this fixed order and any of them may throw. An earlier failure
        // therefore stops all later steps; for example, a failed installed-patch verify means no
        // staged metadata is printed.
        if (verifyPatchExist) {
            verifyInstalledPatch(oracleHomePath, patchId);
        }

        if (shouldQueryFile) {
            verifyFileBelongstoSomePatch(oracleHomePath, qfile);
        }

        if (shouldPrintStagedPatch) {
            loadAndPrintStagedPatchMetadata(oracleHomePath, patchLoc, required);
        }

        if (shouldPrintInstalledPatch) {
            loadAndPrintInstalledPatchMetadata(oracleHomePath, patchId, bugs, required);
        }

        if (verifyStagedPatch) {
            verifyStagedPatch(oracleHomePath, patchLoc);
        }

    }

    /**
     * Checks that each patch staged at patchLoc is registered in the inventory with loadable
     * metadata and that its files are in place, and returns quietly when all pass. How staged
     * patches are found depends on OPatchEnv's patch format. Format 3 calls this method once per
     * sub-patch and target home. NotFoundException and VerifyFailedException leave unchanged;
     * anything else becomes a RuntimeException with the same message and stack trace.
     */
    private void verifyStagedPatch(final String oracleHomePath,
                                   final String patchLoc) throws RuntimeException,
            NotFoundException,
            VerifyFailedException {

        StringBuffer buff = new StringBuffer("LsPatchesSession::verifyStagedPatch() call");
        OLogger.debug(buff);

        RuntimeException re;
        // patchFound carries over from one staged patch to the next. It is set back to false at
        // each match so the metadata load below can decide it again.
        boolean patchFound = false;
        boolean patchOK = false;

        // IPM.INSTANCE is shared, so inventory and lock state changed here are what every other
        // method of this class sees afterwards.
        final IIPMReadServices readServices = IPM.INSTANCE.getReadServices();

        try {

            String patchID = "";
            OneOffEntry[] actives;
            OneOffEntry[] oneOffs;
            HashMap copyActions;

            // The inventory is loaded when none is loaded yet or the loaded one is for another
            // home. The lock is taken only when no one holds it yet and is released in finally,
            // so a lock held by a caller is never released here.
            if (!readServices.isInventoryLoaded()
                    || !readServices.getOracleHomePath().equals(oracleHomePath)) {
                // Remembers whether a caller already holds the lock, so that the finally block
                // releases only a lock taken here.
                final boolean alreadyLocked = readServices.isLocked();
                try {
                    if (!alreadyLocked) {
                        readServices.lock(oracleHomePath);
                    }

                    // A load that returns without throwing but leaves no inventory loaded is
                    // turned into a RuntimeException, which the outer catch wraps again.
                    readServices.loadInventory(oracleHomePath);

                    if (!readServices.isInventoryLoaded()) {
                        buff = new StringBuffer("verifyStagedPatch() was not able to get a Session.");
                        OLogger.log(OLogger.SEVERE, buff.toString());
                        throw new RuntimeException(buff.toString());
                    }
                } catch (Throwable ti) {
                    // Rethrowing keeps the original exception type for the outer handlers, and the
                    // finally block still releases the lock on this path.
                    throw ti;
                } finally {
                    if (!alreadyLocked) {
                        readServices.release();
                    }
                }
            }

            // Collects every staged patch to be checked. If no patch loads, the list stays empty
            // and the method ends in NotFoundException below.
            ArrayList<PatchObject> stagedPatches = new ArrayList<PatchObject>();

            int patchFormat = OPatchEnv.getPatchFormat();

            // In format 3, the value of each entity element's first attribute in bundle.xml is
            // joined to patchLoc to form one sub-patch location.
            if (patchFormat == 3) {
                String bundleFile = patchLoc + File.separator + "bundle.xml";
                Document document = PatchObjectUtil.parseXMLFile(new File(bundleFile));
                NodeList entityList = document.getElementsByTagName("entity");

                ArrayList<String[]> giPatchesLocs = new ArrayList<String[]>();
                ArrayList<String[]> dbPatchesLocs = new ArrayList<String[]>();

                String[] dbHomes;
                for (int j = 0; j < entityList.getLength(); j++) {
                    Node entity = entityList.item(j);
                    String bundleLoc = patchLoc + File.separator + entity.getAttributes().item(0).getNodeValue();
                    PatchObject po = null;
                    // A sub-patch that fails to load is dropped silently instead of failing the
                    // whole bundle. Only when every sub-patch fails does the empty check below
                    // throw.
                    try {
                        po = PatchObject.getInstance(bundleLoc);
                    } catch (Exception e) {
                    }

                    if (po != null) {
                        // Sub-patches of type bundle_top are checked against the current home
                        // only. Every other type is checked against each database home when the
                        // current home is a CRS home.
                        if (po.getPatchType().equals("bundle_top")) {
                            giPatchesLocs.add(new String[]{bundleLoc, po.getPatchID()});
                        } else {
                            dbPatchesLocs.add(new String[]{bundleLoc, po.getPatchID()});
                        }
                    }
                }

                if (dbPatchesLocs.size() == 0 && giPatchesLocs.size() == 0) {
                    throw new NotFoundException(OLogger.getString("OUI-67736", new Object[]{patchLoc}));
                } else {
                    String[] locToId = null;
                    String[] pairs = null;
                    // Setting the format to -1 makes each recursive call take the final else
                    // branch and load its location as a single patch, instead of reading
                    // bundle.xml again. OPatchEnv keeps -1 after this method returns.
                    OPatchEnv.setPatchFormat(-1);
                    // Each record is {sub-patch location, patch ID, home} and feeds the failure
                    // report. A failure for one pair does not stop checks on the other pairs.
                    ArrayList<String[]> notFound = new ArrayList<String[]>();
                    ArrayList<String[]> verifyFailed = new ArrayList<String[]>();
                    if (readServices.isCRSHome()) {
                        // The database homes are listed from the current CRS home and are used
                        // only for the non-bundle_top sub-patches.
                        dbHomes = OPatchSessionHelper.getDBHomes(oracleHomePath);
                        for (int i = 0; i < giPatchesLocs.size(); i++) {
                            locToId = giPatchesLocs.get(i);
                            pairs = new String[]{locToId[0], locToId[1], oracleHomePath};
                            try {
                                // The recursive call runs the whole check for one sub-patch
                                // location. Its two checked exceptions are caught per pair so that
                                // all pairs are tried before reporting.
                                verifyStagedPatch(oracleHomePath, locToId[0]);
                            } catch (NotFoundException e) {
                                notFound.add(pairs);
                            } catch (VerifyFailedException e) {
                                verifyFailed.add(pairs);
                            }
                        }

                        // Every non-bundle_top sub-patch is checked in every database home. For
                        // example, 2 sub-patches and 3 homes give 6 recursive calls and up to 6
                        // report lines.
                        for (int i = 0; i < dbPatchesLocs.size(); i++) {
                            for (int j = 0; j < dbHomes.length; j++) {
                                locToId = dbPatchesLocs.get(i);
                                pairs = new String[]{locToId[0], locToId[1], dbHomes[j]};
                                try {
                                    verifyStagedPatch(dbHomes[j], locToId[0]);
                                } catch (NotFoundException e) {
                                    notFound.add(pairs);
                                } catch (VerifyFailedException e) {
                                    verifyFailed.add(pairs);
                                }
                            }
                        }
                    } else {
                        // Outside a CRS home, only non-bundle_top sub-patches apply, and the
                        // bundle must contain at least one of them.
                        if (dbPatchesLocs.size() == 0) {
                            buff = new StringBuffer("Current oracle home is DB home while Combo Patch doesn't contain DB patches. Please set CRS home as current oracle home.");
                            throw new NotFoundException(buff.toString());
                        }
                        for (int i = 0; i < dbPatchesLocs.size(); i++) {
                            locToId = dbPatchesLocs.get(i);
                            pairs = new String[]{locToId[0], locToId[1], oracleHomePath};
                            try {
                                verifyStagedPatch(oracleHomePath, locToId[0]);
                            } catch (NotFoundException e) {
                                notFound.add(pairs);
                            } catch (VerifyFailedException e) {
                                verifyFailed.add(pairs);
                            }
                        }
                    }
                    // Not-found pairs are reported before verify failures. When both kinds occur,
                    // only the NotFoundException reaches the caller.
                    if (notFound.size() > 0) {
                        buff = new StringBuffer();
                        for (int i = 0; i < notFound.size(); i++) {
                            pairs = notFound.get(i);
                            buff.append("Patch [ " + pairs[1] + " ] staged in patch location \"" + pairs[0] + "\" is NOT registered in Oracle Home \"" + pairs[2] + "\" or can't load it's metadata.\n");
                        }
                        throw new NotFoundException(buff.toString());
                    }
                    if (verifyFailed.size() > 0) {
                        buff = new StringBuffer();
                        for (int i = 0; i < verifyFailed.size(); i++) {
                            pairs = verifyFailed.get(i);
                            buff.append("Patch [ " + pairs[1] + " ] staged in patch location \"" + pairs[0] + "\" have corruptted files in Oracle Home \"" + pairs[2] + "\".\n");
                        }
                        throw new VerifyFailedException(buff.toString());
                    }
                    // Format 3 ends here, because the per-patch checks below already ran inside
                    // the recursive calls.
                    return;
                }
            } else if (patchFormat == 1
                    || patchFormat == 2) {
                // Plain files inside patchLoc are skipped, and a sub-directory that fails to load
                // is left out without error.
                File baseDir = new File(patchLoc);
                // each sub-directory holds one patch
                File[] subPatchLocs = baseDir.listFiles();
                // listFiles returns null when patchLoc is not a readable directory. The resulting
                // exception leaves through the outer catch as a RuntimeException.
                for (int i = 0; i < subPatchLocs.length; i++) {
                    if (subPatchLocs[i].isDirectory()) {
                        String subPatchLoc = "";
                        try {
                            subPatchLoc = subPatchLocs[i].getCanonicalPath();
                        } catch (IOException e) {
                            // fall back to the absolute path if getCanonicalPath() fails
                            subPatchLoc = subPatchLocs[i].getAbsolutePath();
                        }
                        PatchObject tmp = null;
                        try {
                            tmp = PatchObject.getInstance(subPatchLoc);
                        } catch (Exception e) {
                        }

                        if (tmp != null) {
                            stagedPatches.add(tmp);
                        }
                    }
                }
            } else {
                // Any other format loads patchLoc itself as one patch. A hybrid online patch is
                // first told which part to load.
                if (!OnlinePatchProcessor.isHybridOnlinePatch(patchLoc)) {
                    PatchObject tmp = null;
                    try {
                        tmp = PatchObjectUtil.loadPatch(patchLoc);
                    } catch (Exception e) {
                    }

                    if (tmp != null) {
                        stagedPatches.add(tmp);
                    }
                } else {
                    boolean online = false;
                    // For a hybrid patch that is not online-only, the online part is chosen only
                    // when an installed entry with this patch's ID, compared without case, is
                    // marked online. Otherwise the offline part is used.
                    if (!OnlinePatchProcessor.isOnlineOnlyPatch(patchLoc)) {
                        actives = readServices.getInstalledPatches();
                        for (int i = 0; i < actives.length; i++) {
                            OneOffEntry oneOff = actives[i];
                            if (oneOff != null) {
                                String id = oneOff.getID();

                                PatchObject tmp = null;
                                try {
                                    tmp = PatchObjectUtil.loadPatch(patchLoc);
                                } catch (Exception e) {
                                }

                                if (tmp != null
                                        && id.equalsIgnoreCase(tmp.getPatchID())
                                        && oneOff.isOnlinePatch()) {
                                    online = true;
                                }
                            }
                        }
                    } else {
                        online = true;
                    }
                    if (online) {
                        // The chosen part is recorded for patchLoc before the location is loaded
                        // again below.
                        OnlinePatchProcessor.setHybridPatchPart(patchLoc, PatchObject.HybridPatchPart.ONLINE);
                    } else {
                        OnlinePatchProcessor.setHybridPatchPart(patchLoc, PatchObject.HybridPatchPart.OFFLINE);
                    }
                    PatchObject onlinePatch = null;
                    try {
                        onlinePatch = PatchObjectUtil.loadPatch(patchLoc);
                    } catch (Exception e) {
                    }
                    // The entry is added even when the load failed, unlike the other branches,
                    // which add only a loaded patch.
                    stagedPatches.add(onlinePatch);
                }
            }

            // Covers formats 1 and 2 when no sub-directory loads, and the non-hybrid case when the
            // single load fails.
            if (stagedPatches.size() == 0) {
                throw new NotFoundException(OLogger.getString("OUI-67736", new Object[]{patchLoc}));
            }

            // Failures are collected per patch, so every staged patch is reported on the console
            // before a single exception is thrown.
            final ArrayList<Object> notFoundList = new ArrayList<Object>();
            final ArrayList<Object> fileCheckFailedList = new ArrayList<Object>();

            int len = stagedPatches.size();
            for (int i = 0; i < len; i++) {
                PatchObject po = stagedPatches.get(i);
                patchID = po.getPatchID();
                // An inactive inventory entry whose ID matches without case ends the whole method
                // without error, so staged patches after this one are not checked.
                final OneOffEntry[] inactive2 = readServices.getInactivePatches();
                for (int j = 0; j < inactive2.length; j++) {
                    final OneOffEntry inactiveOneoff = inactive2[j];

                    if (inactiveOneoff != null) {
                        final String id = inactiveOneoff.getID();
                        if (id.equalsIgnoreCase(patchID)) {
                            OLogger.println("Specified patch [ " + patchID + " ] is registered in Oracle Home \"" + oracleHomePath
                                    + "\" inventory but it is inactive. Skip verifying patch files.");
                            return;
                        }
                    }
                }

                // A case-insensitive ID match against the active entries decides whether the
                // metadata lookup below is attempted.
                actives = readServices.getInstalledPatches();

                for (int j = 0; j < actives.length; j++) {
                    final OneOffEntry oneOff = actives[j];

                    if (oneOff != null) {
                        final String id = oneOff.getID();
                        buff = new StringBuffer("Comparing patch ID ");
                        buff.append(patchID);
                        buff.append(" against ");
                        buff.append(id);
                        OLogger.log(OLogger.FINE, buff.toString());

                        if (id.equalsIgnoreCase(patchID)) {
                            patchFound = true;
                            break;
                        }
                    }
                }

                // All entries, active first and then inactive, are sorted and walked from the end.
                // For equal copy actions, the entry nearest the start of the sorted array is
                // stored last and owns the action.
                oneOffs = new OneOffEntry[inactive2.length + actives.length];
                System.arraycopy(actives, 0, oneOffs, 0, actives.length);
                System.arraycopy(inactive2, 0, oneOffs, actives.length, inactive2.length);

                Arrays.sort(oneOffs);

                // Maps each copy action to the plain ID of the entry that owns it. The map is used
                // below to leave out files that another patch owns.
                copyActions = new HashMap();
                OneOffEntry oneoff;
                for (int j = oneOffs.length - 1; j >= 0; j--) {
                    oneoff = oneOffs[j];

                    final PatchAction[] actions = oneoff.getPatchActions();
                    for (int k = 0; k < actions.length; k++) {
                        if (actions[k] instanceof CopyAction) {
                            copyActions.put(actions[k], oneoff.getID());
                        }
                    }
                }

                if (patchFound) {

                    buff = new StringBuffer("Patch ID ");
                    buff.append(patchID);
                    buff.append(" is registered in Oracle Home inventory.");
                    OLogger.log(OLogger.FINE, buff.toString());

                    patchFound = false;

                    // Metadata is looked up by the triplet patch ID. The computed location is only
                    // written to the log.
                    String oneOffLoc = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, po.getTripletPatchID());
                    buff = new StringBuffer("Search for patch meta-data under \"");
                    buff.append(oneOffLoc);
                    buff.append("\".");
                    OLogger.log(OLogger.FINE, buff.toString());

                    // Loading the installed metadata is the actual presence test. An inventory
                    // entry whose metadata fails to load counts as not found.
                    try {
                        final PatchObject tmpP = PatchObjectUtil.loadPatch(oracleHomePath, po.getTripletPatchID());

                        buff = new StringBuffer("Successfully loaded the patchobject from \"");
                        buff.append(oneOffLoc);
                        buff.append("\", so patch is found properly, its ID is ");
                        buff.append(tmpP.getPatchID());
                        OLogger.debug(buff);
                        patchFound = true;
                    } catch (Exception e) {
                        patchFound = false;
                    }

                    if (patchFound) {
                        buff = new StringBuffer("Inventory check OK: Patch ID ");
                        buff.append(patchID);
                        buff.append(" is registered in Oracle Home \"" + oracleHomePath + "\" inventory with proper meta-data.");
                        OLogger.println(buff.toString());

                        Set compsToVerify = new HashSet();
                        OLogger.log(OLogger.FINE, "Add all required components and their actions to list to be verified. Optional components not present in Oracle Home will be filtered out.");
                        // analyzePatchComponents pairs each component of the staged patch with a
                        // check result, and OPatchEnv's rollback flag is passed through to it.
                        Map analyzedPCs = readServices.analyzePatchComponents(po, OPatchEnv.isNRollback());

                        for (Iterator iter = analyzedPCs.entrySet().iterator(); iter.hasNext(); ) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            PatchComponent pc = (PatchComponent) entry.getKey();
                            // A component is kept when it is required, or when its check result
                            // says the component is processed in this home.
                            Result pcCheckResult = ((PatchComponentCheckResult) entry.getValue()).getResult();

                            // skip optional components that won't be processed
                            if (!pc.isRequired() && !pcCheckResult.isProcessComponent()) {
                                continue;
                            }
                            compsToVerify.add(pc);
                        }

                        // Add all copy action to list to be verified in order
                        ArrayList copyActionToVerify = new ArrayList();

                        // Jar, archive, plugin and make actions are taken from every kept
                        // component without the ownership filter used for copy actions.
                        ArrayList jarActionToVerify = new ArrayList();

                        ArrayList arActionToVerify = new ArrayList();

                        ArrayList pluginActionToVerify = new ArrayList();

                        ArrayList makeActionToVerify = new ArrayList();

                        for (Iterator iterator = compsToVerify.iterator(); iterator.hasNext(); ) {
                            PatchComponent pc = (PatchComponent) iterator.next();

                            LinkedList cList = pc.getCopyList();
                            LinkedList jList = pc.getJarList();
                            LinkedList aList = pc.getArchiveList();
                            LinkedList mList = pc.getMakeList();
                            LinkedList pList = pc.getPluginList();

                            for (int i1 = 0; i1 < cList.size(); i1++) {
                                CopyAction ca = (CopyAction) cList.get(i1);
                                // A copy action is verified when no inventory entry owns it or
                                // when its owner's ID equals this patch's ID exactly. A file last
                                // copied by another patch is left out.
                                if (!copyActions.containsKey(ca) || copyActions.get(ca).toString().equals(patchID)) {
                                    copyActionToVerify.add(ca);
                                }
                            }

                            for (int i1 = 0; i1 < jList.size(); i1++) {
                                JarAction ja = (JarAction) jList.get(i1);
                                jarActionToVerify.add(ja);
                            }

                            for (int i1 = 0; i1 < aList.size(); i1++) {
                                ArchiveAction aa = (ArchiveAction) aList.get(i1);
                                arActionToVerify.add(aa);
                            }

                            for (int i1 = 0; i1 < pList.size(); i1++) {
                                // Only plugin actions that implement Verifiable can be checked;
                                // the rest are skipped.
                                if (pList.get(i1) instanceof Verifiable) {
                                    Verifiable va = (Verifiable) pList.get(i1);
                                    pluginActionToVerify.add(va);
                                }
                            }

                            for (int i1 = 0; i1 < mList.size(); i1++) {
                                MakeAction ma = (MakeAction) mList.get(i1);
                                makeActionToVerify.add(ma);
                            }
                        }

                        // For formats 1 and 2, the patch files sit in a sub-directory named after
                        // the patch ID, for example patchLoc/12345.
                        String finalPatchLoc = patchLoc;
                        if (patchFormat == 1
                                || patchFormat == 2) {
                            finalPatchLoc = finalPatchLoc + File.separator + po.getPatchID();
                        }

                        // All five action lists are checked in one call against the home. A false
                        // result counts as a file-check failure for this patch only.
                        patchOK = OPatchSessionHelper.verifyPatchAction(oracleHomePath,
                                finalPatchLoc,
                                copyActionToVerify,
                                jarActionToVerify,
                                arActionToVerify,
                                pluginActionToVerify,
                                makeActionToVerify,
                                readServices);

                        if (!patchOK) {
                            buff = new StringBuffer("Files check failed: Some files under ORACLE_HOME \"" + oracleHomePath + "\" are not patched. ");
                            buff.append("Please see log file for details.");
                            fileCheckFailedList.add(patchID);
                            OLogger.println(buff.toString());
                        } else {
                            buff = new StringBuffer("Files check OK: Files from Patch ID ");
                            buff.append(patchID);
                            buff.append(" are present in Oracle Home \"" + oracleHomePath + "\".");
                            OLogger.println(buff.toString());
                        }
                    } else {
                        buff = new StringBuffer("Inventory check failed: Patch ID ");
                        buff.append(patchID);
                        buff.append(" is registered in Oracle Home \"" + oracleHomePath + "\" inventory but OPatch can't load its meta-data.");
                        // A registered patch whose metadata cannot be loaded is reported in the
                        // same not-found list as an unregistered one.
                        notFoundList.add(patchID);
                        OLogger.println(buff.toString());
                    }
                } else {
                    buff = new StringBuffer("Inventory check failed: Patch ID ");
                    buff.append(patchID);
                    buff.append(" is NOT registered in Oracle Home \"" + oracleHomePath + "\" inventory.");
                    notFoundList.add(patchID);
                    OLogger.println(buff.toString());
                }
            }

            // Not-found patches are reported first. A run with both kinds of failure therefore
            // ends in NotFoundException.
            if (notFoundList.size() > 0) {
                buff = new StringBuffer("Following patches [ ");
                for (int i1 = 0; i1 < notFoundList.size(); i1++) {
                    buff.append(notFoundList.get(i1) + " ");
                }
                buff.append("] are NOT registered in Oracle Home \"" + oracleHomePath + "\" inventory or can't load its meta-data");
                throw new NotFoundException(buff.toString());
            }

            if (fileCheckFailedList.size() > 0) {
                buff = new StringBuffer("Following patches [ ");
                for (int i1 = 0; i1 < fileCheckFailedList.size(); i1++) {
                    buff.append(fileCheckFailedList.get(i1) + " ");
                }
                buff.append(" ] have corruptted files under Oracle Home \"" + oracleHomePath + "\".");
                throw new VerifyFailedException(buff.toString());
            }
        } catch (NotFoundException e) {
            // The two checked exceptions pass through untouched. Any other Throwable becomes a
            // RuntimeException carrying the same message and stack trace.
            throw e;
        } catch (VerifyFailedException e) {
            throw e;
        } catch (Throwable t) {
            re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        } finally {
            // This debug line runs on every exit, including the early returns inside the try.
            buff = new StringBuffer("LsPatches::getInstance() returns");
            OLogger.debug(buff);
        }
    }

    /**
     * Verifies an installed patch by ID: the destination of every action must exist, and every
     * recorded checksum must still match unless another patch overlays the file. A non-active
     * composite sub-patch is redirected to its active constituent, and an inactive entry is
     * reported and skipped. Prints one inventory line per matching entry, and throws
     * NotFoundException or VerifyFailedException on failure.
     */
    private void verifyInstalledPatch(final String oracleHomePath,
                                      final String patchID) throws RuntimeException,
            NotFoundException,
            VerifyFailedException {

        StringBuffer buff = new StringBuffer("LsPatchesSession::verifyInstalledPatch() call");
        OLogger.debug(buff);

        final IIPMReadServices readServices = IPM.INSTANCE.getReadServices();

        // Unlike verifyStagedPatch, the inventory is loaded only when none is loaded, whatever
        // home a loaded one belongs to. Any load failure is wrapped with its cause attached.
        if (!readServices.isInventoryLoaded()) {
            final boolean alreadyLocked = readServices.isLocked();
            try {
                if (!alreadyLocked) {
                    readServices.lock(oracleHomePath);
                }

                readServices.loadInventory(oracleHomePath);

                if (!readServices.isInventoryLoaded()) {
                    buff = new StringBuffer("verifyInstalledPatch() was not able to get a Session.");
                    OLogger.log(OLogger.SEVERE, buff.toString());
                    throw new RuntimeException(buff.toString());
                }
            } catch (Throwable t) {
                buff = new StringBuffer("Throwable occured: " + t.getMessage());
                throw new RuntimeException(buff.toString(), t);
            } finally {
                if (!alreadyLocked) {
                    readServices.release();
                }
            }
        }

        final OneOffEntry[] oneoffs = readServices.getInstalledPatches();
        // An empty active list fails at once. The message drops its last character and gets the
        // quoted home and a period appended, so a message 'X.' becomes 'X "H".' for home H.
        if (oneoffs.length == 0) {
            String noOneOff = OLogger.getString("OUI-67095");
            noOneOff = noOneOff.substring(0, noOneOff.length() - 1);
            noOneOff = noOneOff + " \"" + oracleHomePath + "\".";
            throw new NotFoundException(noOneOff);
        }

        final OneOffEntry[] inactive = readServices.getInactivePatches();
        for (int j = 0; j < inactive.length; j++) {
            final OneOffEntry inactiveOneoff = inactive[j];

            // This inactive check uses exact, case-sensitive equality, unlike the staged check,
            // which ignores case.
            if (inactiveOneoff.getID().equals(patchID)) {
                OLogger.println("Specified patch [ " + patchID + " ] is registered in Oracle Home \"" + oracleHomePath
                        + "\" inventory but it is inactive. Skip verifying patch files.");
                return;
            }
        }

        final HashMap compositePatches = new HashMap();
        for (int i = 0; i < oneoffs.length; i++) {
            final OneOffEntry oneoff = oneoffs[i];

            // a non-active sub-patch of a composite patch is verified through its active constituent
            if (oneoff.getIsComposite()) {
                // Composite entries are grouped into TreeSets keyed by their active constituent
                // ID, in OneOffEntry's natural order, for the final report.
                final String active = oneoff.getActiveConstituent();
                if (!oneoff.getID().equals(active) && oneoff.getID().equals(patchID)) {
                    OLogger.println("Patch [ " + patchID + " ] is a non-active sub-patch of composite patch [ " + active
                            + " ] installed in \"" + oracleHomePath
                            + "\". Here is the output for 'opatch lspatches -id " + active + " -verify': \n");
                    // The recursive call verifies the active constituent and this call then
                    // returns, so the requested sub-patch is never checked directly.
                    verifyInstalledPatch(oracleHomePath, active);
                    return;
                }

                TreeSet ids = (TreeSet) compositePatches.get(active);
                if (ids == null) {
                    ids = new TreeSet();
                }
                ids.add(oneoff);
                compositePatches.put(active, ids);
            }

        }

        OneOffEntry[] allPatches = new OneOffEntry[oneoffs.length + inactive.length];
        System.arraycopy(oneoffs, 0, allPatches, 0, oneoffs.length);
        System.arraycopy(inactive, 0, allPatches, oneoffs.length, inactive.length);
        // Active and inactive entries are merged and sorted so that the walk below fixes a single
        // owner for each copy action.
        Arrays.sort(allPatches);
        HashMap copyActions = new HashMap();
        List<OneOffEntry> foundOneOffList = new ArrayList();
        for (int i = allPatches.length - 1; i >= 0; i--) {
            OneOffEntry oneoff = allPatches[i];

            // An ID that contains an underscore matches by prefix, so '12345_1' selects both
            // '12345_1' and '12345_10'. Any other ID must match exactly.
            if (patchID.contains("_")) {
                if (oneoff.getID().startsWith(patchID)) {
                    foundOneOffList.add(oneoff);
                }
            } else {
                if (oneoff.getID().equals(patchID)) {
                    foundOneOffList.add(oneoff);
                }
            }

            final PatchAction[] actions = oneoff.getPatchActions();
            // Copy actions map to triplet IDs here, which the overlay test compares with
            // foundOneOff.getTripletID(). Because the walk runs from the end, the entry nearest
            // the start of the sorted array wins for equal actions.
            for(int j=0;j < actions.length;j++)
            {
                if(actions[j] instanceof CopyAction)
                {
                    copyActions.put(actions[j], oneoff.getTripletID());
                }
            }
        }

        if (foundOneOffList.size() == 0) {
            buff = new StringBuffer(OLogger.getString("OUI-67735", new Object[]{patchID}));
            throw new NotFoundException(buff.toString());
        }

        // Each matching entry is checked separately. The first failure throws and leaves the later
        // entries unchecked.
        for (OneOffEntry foundOneOff : foundOneOffList) {
            final PatchAction[] actions = foundOneOff.getPatchActions();
            boolean hasFileNotExist = false;
            // check if all files exist
            for (int i = 0; i < actions.length; i++) {
                // Existence is tested on each action's parent file path resolved against the home.
                // The first missing file stops the scan.
                File f = new File(actions[i].getParentFilePath(oracleHomePath));
                if (!f.exists()) {
                    hasFileNotExist = true;
                    break;
                }
            }

            // For a composite entry, the note is printed before the file result, so it also
            // appears when the check fails.
            if (foundOneOff.getIsComposite()) {
                buff = new StringBuffer("Note: For a composite patch, we only check the files of the active sub-patch");
                OLogger.println(buff.toString());
            }

            if (hasFileNotExist) {
                buff = new StringBuffer("Files check failed: Some patches files under ORACLE_HOME are removed.");
                throw new VerifyFailedException(buff.toString());
            } else {
                buff = new StringBuffer("Files check OK: Files from Patch ID ");
                buff.append(patchID);
                buff.append(" are present in Oracle Home.");
                OLogger.println(buff.toString());
            }

            // Each recorded checksum is checked against the file as it is now, unless another
            // patch owns a copy of that same file.
            final ChecksumEntity[] checksums = foundOneOff.getChecksumList();
            CopyAction copyAct = null;
            for (int i = 0; i < checksums.length; i++) {
                final ChecksumEntity checksum = checksums[i];
                // The checksum path depends on whether the entry has current application-version
                // directories. With none, false is passed and the version directories play no
                // part.
                String checkSumPath = checksum.getComputeFilePath(oracleHomePath, foundOneOff.getCurrentAppVerDirs().size() > 0, OPatchEnv.getApplicationVersion(), foundOneOff.getCurrentAppVerDirs());
                File checksumFile = new File(checkSumPath);
                Iterator copyIte = copyActions.keySet().iterator();
                boolean isOverlay = false;
                // Scans every owned copy action for one whose destination equals the checksum
                // file. Only an owner with a different triplet ID marks the file as overlaid.
                while(copyIte.hasNext()){
                    copyAct = (CopyAction)copyIte.next();
                    File copyFile = new File(copyAct.getParentFilePath(oracleHomePath));
                    // 1. two files are the same
                    if(copyFile.equals(checksumFile)){
                        // 2. they are not belong to one patch
                        if(!copyActions.get(copyAct).toString().equals(foundOneOff.getTripletID())){
                            // it is overlaid by another patch, so its checksum is skipped
                            isOverlay = true;
                            break;
                        }
                    }
                }

                // if the file is not overlay by other patches
                if(!isOverlay){
                    // A checksum that cannot be computed raises a RuntimeException, not a verify
                    // failure.
                    final String installedChecksum = checksum.getChecksum();
                    String currentChecksum = "";
                    try {
                        currentChecksum = OPatchSessionHelper.computeChecksum(checkSumPath);
                    } catch (IOException e) {
                        throw new RuntimeException(e.getMessage(), e);
                    }

                    // Strings are compared exactly, so any difference between the stored and the
                    // computed value fails the patch.
                    if (!currentChecksum.equals(installedChecksum)) {
                        buff = new StringBuffer("The patch file \"" + checkSumPath + "\" of the patch [ " + patchID + " ] installed in \"" + oracleHomePath + "\" was modified after applying. Current checksum of the file is [ " + currentChecksum + " ], while checksum at installed time was [ " + installedChecksum + " ].");
                        throw new VerifyFailedException(buff.toString());
                    }
                }
            }

            if (foundOneOff.getIsComposite()) {
                // report every constituent of the composite patch
                final TreeSet subPatches = (TreeSet) compositePatches.get(foundOneOff.getActiveConstituent());
                final Iterator subPatchIterator = subPatches.iterator();
                buff = new StringBuffer("");
                while (subPatchIterator.hasNext()) {
                    buff.append("Inventory check OK: ");
                    buff.append("Patch ID ");
                    buff.append(((OneOffEntry) subPatchIterator.next()).getID());
                    buff.append(" is registered in Oracle Home \"");
                    buff.append(oracleHomePath);
                    buff.append("\" inventory. \n");
                }
            } else {
                buff = new StringBuffer("Inventory check OK: ");
                buff.append("Patch ID ");
                buff.append(patchID);
                buff.append(" is registered in Oracle Home \"");
                buff.append(oracleHomePath);
                buff.append("\" inventory.");
            }

            OLogger.println(buff.toString());
        }
    }

    /**
     * Finds which registered patch owns verifyFile by comparing canonical paths with each action's
     * destination, walking active and inactive entries from the end of the sorted array. A plain
     * match decides at once. A copy action carrying a file version starts a version contest that
     * goes on scanning all entries. Prints the owner, or throws NotFoundException when none
     * matches.
     */
    private void verifyFileBelongstoSomePatch(final String oracleHomePath,
                                              final String verifyFile) throws RuntimeException,
            NotFoundException {

        StringBuffer buff = new StringBuffer("LsPatchesSession::verifyFileBelongstoSomePatch() call");
        OLogger.debug(buff);

        final IIPMReadServices readServices = IPM.INSTANCE.getReadServices();

        try {

            if (!readServices.isInventoryLoaded()) {
                final boolean alreadyLocked = readServices.isLocked();
                try {
                    if (!alreadyLocked) {
                        readServices.lock(oracleHomePath);
                    }

                    readServices.loadInventory(oracleHomePath);

                    // When loading leaves no inventory loaded, OUI-67121 is printed and the method
                    // returns without error; the finally block still releases the lock.
                    if (!readServices.isInventoryLoaded()) {
                        OLogger.printlnres("OUI-67121");
                        return;
                    }
                } catch (Throwable ti) {
                    throw ti;
                } finally {
                    if (!alreadyLocked) {
                        readServices.release();
                    }
                }
            }

            // Get all registered oneoff patches of Oracle Home.
            final OneOffEntry[] active = readServices.getInstalledPatches();
            // The query searches active and inactive entries alike, so a file can be assigned to
            // an inactive patch.
            final OneOffEntry[] inactive = readServices.getInactivePatches();

            if (active == null || inactive == null) {
                buff = new StringBuffer("Can't get the registered oneoff patches from Oracle Home \"" + oracleHomePath + "\"");
                throw new NotFoundException(buff.toString());
            } else {
                final OneOffEntry[] oneoffs = new OneOffEntry[active.length + inactive.length];

                for (int i = 0; i < active.length; i++) {
                    oneoffs[i] = active[i];
                }

                for (int i = 0; i < inactive.length; i++) {
                    oneoffs[i + active.length] = inactive[i];
                }

                // Sorting fixes the search order; the loop below starts from the last element.
                Arrays.sort(oneoffs);

                String belongTo = "";
                String newVersion;
                int ret;
                // tempVersion starts empty and holds the file version of the current owner. A
                // snowball copy replaces the owner only when isGreaterDecimal returns 1 against
                // it.
                String tempVersion = "";
                OneOffEntry oneoff = null;
                boolean isSnowball = false;
                boolean found;
                File pfile;
                File vfile;
                String cpPath;
                String cvPath;
                // Walks from the last sorted entry to the first, stopping at the first plain owner
                // unless a versioned copy has been seen.
                for (int i = oneoffs.length - 1; i > -1; i--) {
                    oneoff = oneoffs[i];

                    buff = new StringBuffer("Search current patch file from patch [ " + oneoff.getID() + " ]");

                    OLogger.debug(buff);

                    final PatchAction[] actions = oneoff.getPatchActions();
                    found = false;
                    for (int j = 0; j < actions.length; j++) {
                        final PatchAction action = actions[j];

                        // Both paths are made canonical so that links and relative segments
                        // compare equal. If either conversion fails, both fall back together to
                        // absolute paths.
                        pfile = new File(action.getParentFilePath(oracleHomePath));
                        vfile = new File(verifyFile);
                        cpPath = "";
                        cvPath = "";

                        try {
                            cpPath = pfile.getCanonicalPath();
                            cvPath = vfile.getCanonicalPath();
                        } catch (IOException e) {
                            // fall back to the absolute paths if getCanonicalPath() fails
                            cpPath = pfile.getAbsolutePath();
                            cvPath = vfile.getAbsolutePath();
                        }

                        // The destination file can't be found on the file system.
                        if (!pfile.exists()) {
                            // Any registered destination that is missing ends the whole search
                            // with NotFoundException, even one unrelated to verifyFile.
                            throw new NotFoundException("Destination file \"" + cpPath
                                    + "\" does not exist in Oracle Home \"" + oracleHomePath + "\".");
                        }

                        buff = new StringBuffer("File path of registered patch :" + cpPath + "\n");
                        buff.append("Searching file path : " + cvPath);
                        OLogger.debug(buff);

                        // Destination file matches the specified file.
                        if (cvPath.equals(cpPath)) {
                            // A copy action with a file version is resolved by the snowball rule;
                            // otherwise this patch owns the file.
                            found = true;
                            if (action instanceof CopyAction) {
                                final CopyAction copy = (CopyAction) action;
                                // A copy action without a file version makes this entry the owner,
                                // just as a non-copy action does.
                                if (!copy.isHasFileVersion()) {
                                    belongTo = oneoff.getID();
                                } else {
                                    isSnowball = true;
                                    newVersion = copy.getFileVersion();
                                    // A non-snowball versioned copy takes ownership outright and
                                    // sets the version that later snowball copies must beat. For
                                    // example, version 2 from a plain copy followed by a snowball
                                    // copy at 3 moves ownership only if isGreaterDecimal returns 1
                                    // for that pair.
                                    if (!copy.isSnowBallCopyAction()) {
                                        belongTo = oneoff.getID();
                                        tempVersion = newVersion;
                                    } else {
                                        // compare the version, the biggest verison number wins
                                        ret = OPatchSessionHelper.isGreaterDecimal(newVersion, tempVersion);
                                        if (ret == 1) {
                                            belongTo = oneoff.getID();
                                            tempVersion = newVersion;
                                        }
                                    }
                                }
                            } else {
                                // non-copy actions: this patch owns the file
                                belongTo = oneoff.getID();
                            }
                            // Only the first matching action of each entry is considered.
                            break;
                        }
                    }
                    // Once isSnowball is set it stays true, so every remaining entry is searched
                    // and a later plain match can still overwrite belongTo. Without it, the first
                    // owner found ends the walk.
                    if (isSnowball || !found) {
                        continue;
                    } else {
                        break;
                    }
                }

                // belongTo is never null here; the empty string means no action matched
                // verifyFile.
                if ((belongTo == null) || (belongTo.equals(""))) {
                    buff = new StringBuffer("The specified file \"" + verifyFile + "\" does not belong to any registered patch in \"" + oracleHomePath + "\".");
                    throw new NotFoundException(buff.toString());
                } else {
                    // oneoff is the entry the walk stopped on. After a full walk, that is the
                    // first element of the sorted array.
                    if (oneoff != null && oneoff.getIsComposite()) {
                        buff = new StringBuffer("The specified file \"" + verifyFile + "\" belongs to sub-patch [ ");
                        buff.append(belongTo);
                        buff.append(" ] of the composite patch [ " + oneoff.getActiveConstituent() + " ] installed in \"");
                        buff.append(oracleHomePath);
                        buff.append("\".");
                        OLogger.println(buff.toString());
                        return;
                    }
                    buff = new StringBuffer("The specified file \"" + verifyFile + "\" belongs to patch [ ");
                    buff.append(belongTo);
                    buff.append(" ] installed in \"");
                    buff.append(oracleHomePath);
                    buff.append("\".");
                    OLogger.println(buff.toString());
                    return;
                }
            }
        } catch (NotFoundException e) {
            throw e;
        } catch (Throwable t) {
            // Any failure other than NotFoundException becomes a RuntimeException with the same
            // message and stack trace.
            final RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

    }

    /**
     * Prints installed patches. With a patch ID, it prints full metadata for the matching entries,
     * or for a composite its constituents in composite-file order. Without an ID, it prints basic
     * info for every active entry, with bug lists when showbugs is set. A non-active composite
     * sub-patch is redirected to its active constituent.
     */
    private void loadAndPrintInstalledPatchMetadata(final String oracleHomePath,
                                                    final String patchId,
                                                    final boolean showbugs,
                                                    final boolean required) throws RuntimeException,
            NotFoundException {

        StringBuffer buff = new StringBuffer("LsPatchesSession::loadAndPrintInstalledPatch() call");
        OLogger.debug(buff);

        RuntimeException re = null;

        OneOffEntry[] oneoffs;
        OneOffEntry[] activeOneoff = null;
        OneOffEntry[] inactive;

        final IIPMReadServices readServices = IPM.INSTANCE.getReadServices();

        try {
            try {

                // If loading leaves no inventory loaded, OUI-67121 is printed and nothing else
                // happens; the finally block still releases a lock taken here.
                if (!readServices.isInventoryLoaded()) {
                    final boolean alreadyLocked = readServices.isLocked();
                    try {
                        if (!alreadyLocked) {
                            readServices.lock(oracleHomePath);
                        }

                        readServices.loadInventory(oracleHomePath);

                        if (!readServices.isInventoryLoaded()) {
                            OLogger.printlnres("OUI-67121");
                            return;
                        }
                    } catch (Throwable ti) {
                        throw ti;
                    } finally {
                        if (!alreadyLocked) {
                            readServices.release();
                        }
                    }
                }

                // Get all registered oneoff patches of Oracle Home.
                activeOneoff = readServices.getInstalledPatches();
                // Inactive entries are fetched too, so that a patch ID lookup also finds inactive
                // patches.
                inactive = readServices.getInactivePatches();

                if (activeOneoff == null || inactive == null) {
                    buff = new StringBuffer("Can't get the registered oneoff patches from Oracle Home \"" + oracleHomePath + "\"");

                    throw new NotFoundException(buff.toString());
                }

                oneoffs = new OneOffEntry[activeOneoff.length + inactive.length];
                for (int i = 0; i < activeOneoff.length; i++) {
                    oneoffs[i] = activeOneoff[i];
                }
                for (int i = 0; i < inactive.length; i++) {
                    oneoffs[i + activeOneoff.length] = inactive[i];
                }

            } catch (NotFoundException e) {
                throw e;
            } catch (Throwable t) {
                // Inner failures other than NotFoundException log OUI-67028 before being wrapped.
                // The outer catch then wraps that RuntimeException once more with the same
                // message.
                OLogger.error("OUI-67028", new Object[]{"LsPatchesSession::loadAndPrintInstalledPatch()"});
                re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }

            // Placeholder of length one. It is replaced whenever a match is found and never read
            // when none is, because a missing ID throws first.
            OneOffEntry[] validOneOffs = new OneOffEntry[1];
            List validOneOffsList = new ArrayList();
            boolean exist;

            boolean pidSpecified = false;
            if (patchId != null && !patchId.equals("")) {
                exist = false;
                pidSpecified = true;

                final HashMap compositePatches = new HashMap();
                for (int i = 0; i < oneoffs.length; i++) {
                    final OneOffEntry entry = oneoffs[i];

                    if (entry.getIsComposite()) {
                        final String active = entry.getActiveConstituent();
                        // Redirects to the active constituent and returns, so the output covers
                        // the whole composite rather than the requested sub-patch.
                        if (!entry.getID().equals(active) && entry.getID().equals(patchId)) {
                            OLogger.println("Patch [ " + patchId
                                    + " ] is a non-active sub-patch of composite patch [ " + active + " ]."
                                    + "Here is the output for 'opatch lspatches -id " + active + " ': \n");
                            loadAndPrintInstalledPatchMetadata(oracleHomePath, active, showbugs, required);
                            return;
                        }

                        TreeSet ids = (TreeSet) compositePatches.get(active);
                        if (ids == null) {
                            ids = new TreeSet();
                        }
                        ids.add(entry);
                        compositePatches.put(active, ids);
                    }

                    // Same matching rule as the verify path: an ID with an underscore matches by
                    // prefix, any other ID exactly.
                    if (patchId.contains("_")) {
                        if (entry.getID().startsWith(patchId)) {
                            validOneOffsList.add(entry);
                            exist = true;
                        }
                    } else {
                        if (entry.getID().equals(patchId)) {
                            validOneOffsList.add(entry);
                            exist = true;
                        }
                    }
                }

                if (validOneOffsList.size() > 0) {
                    validOneOffs = new OneOffEntry[validOneOffsList.size()];
                    validOneOffsList.toArray(validOneOffs);
                }

                if (!exist) {
                    throw new NotFoundException(OLogger.getString("OUI-67735", new Object[]{patchId, oracleHomePath}));
                }

                // compositePatches is keyed by active constituent ID. The constituent list is
                // therefore used only when the first match is itself an active constituent; any
                // other match prints as found.
                final TreeSet constituents = (TreeSet) compositePatches.get(validOneOffs[0].getID());
                if (constituents != null && constituents.size() > 0) {
                    validOneOffs = new OneOffEntry[constituents.size()];
                    constituents.toArray(validOneOffs);
                    // The order list is read from the composite file that the home holds for
                    // patchId.
                    final String[] sortedOrder = CompositePatchObject.getConstituentList(CompositePatchObject.
                            getCompositeFilePathFromOH(oracleHomePath, patchId));

                    // Swap ordering: for each position x, the entry whose ID is sortedOrder[x] is
                    // swapped into x. For example, entries [B, A, C] with order [A, B, C]: x=0
                    // finds A at 1 and gives [A, B, C], and x=1 and x=2 swap in place. An ID
                    // missing from the entries throws a bare Exception, which is reported as a
                    // RuntimeException.
                    for (int x = 0; x < sortedOrder.length; x++) {
                        int y;
                        int patchCount = 0;

                        for (y = 0; y < validOneOffs.length; y++) {
                            final String currentEntryID = validOneOffs[y].getID();
                            if (currentEntryID.equals(sortedOrder[x])) {
                                patchCount++;
                                break;
                            }
                        }
                        if (patchCount != 1) {
                            throw new Exception();
                        }

                        final OneOffEntry currentEntry = validOneOffs[y];

                        validOneOffs[y] = validOneOffs[x];
                        validOneOffs[x] = currentEntry;
                    }
                }
            } else {
                // Without an ID, only active entries are printed.
                validOneOffs = activeOneoff;
            }

            // A given ID selects the full-metadata printer with the required flag. No ID selects
            // the basic listing, which takes the bugs flag instead.
            if (pidSpecified) {
                LsPatchesPrinter.printMetadataForPatches(oracleHomePath, validOneOffs, required);
            } else {
                LsPatchesPrinter.printBasicInfoForPatches(oracleHomePath, validOneOffs, showbugs);
            }

        } catch (NotFoundException e) {
            throw e;
        } catch (Throwable t) {
            re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        } finally {
            buff = new StringBuffer("LsPatches::getInstance() returns");
            OLogger.debug(buff);
        }
    }

    /**
     * Loads the patch or patches staged at patchLoc as OneOffEntry objects for this home and
     * prints their full metadata. Any failure while loading, including an empty result, becomes a
     * NotFoundException with OUI-67736 for patchLoc. Failures while printing become
     * RuntimeExceptions.
     */
    private void loadAndPrintStagedPatchMetadata(final String oracleHomePath,
                                                 final String patchLoc,
                                                 final boolean required) throws RuntimeException,
            NotFoundException {

        RuntimeException re;
        final ArrayList<Object> oneoffsArr = new ArrayList<Object>();

        try {
            switch (OPatchEnv.getPatchFormat()) {
                // Format 1: every entry in patchLoc that loads, directory or not, becomes a
                // constituent. The list is ordered by the composite XML path that OPatchEnv holds.
                case 1: {
                    final File compositeLoc = new File(patchLoc);
                    final File[] compPatches = compositeLoc.listFiles();
                    String compPatchLoc;

                    for (int i = 0; i < compPatches.length; i++) {
                        PatchObject patchObj = null;
                        compPatchLoc = "";
                        try {
                            compPatchLoc = compPatches[i].getCanonicalPath();
                        } catch (IOException e) {
                            compPatchLoc = compPatches[i].getAbsolutePath();
                        }
                        try {
                            patchObj = PatchObject.getInstance(compPatchLoc);
                        } catch (Exception e) {
                        }
                        if (patchObj != null) {
                            oneoffsArr.add(patchObj.toOneOffEntry(oracleHomePath));
                        }
                    }

                    // An empty result throws a bare Exception only to reach the catch below, which
                    // turns it into the not-found message.
                    if (oneoffsArr.size() == 0) {
                        throw new Exception();
                    }

                    final String[] sortedOrder = CompositePatchObject.getConstituentList(OPatchEnv.getCompositeXMLPath());

                    // Same swap ordering as for installed composites. Entries not named in the
                    // order list end up after the named ones.
                    for (int x = 0; x < sortedOrder.length; x++) {
                        int y;
                        int patchCount = 0;

                        for (y = 0; y < oneoffsArr.size(); y++) {
                            final String currentEntryID = ((OneOffEntry) oneoffsArr.get(y)).getID();
                            if (currentEntryID.equals(sortedOrder[x])) {
                                patchCount++;
                                break;
                            }
                        }
                        if (patchCount != 1) {
                            throw new Exception();
                        }

                        final OneOffEntry currentEntry = (OneOffEntry) oneoffsArr.get(y);

                        oneoffsArr.set(y, oneoffsArr.get(x));
                        oneoffsArr.set(x, currentEntry);
                    }
                }
                break;

                case 2: {
                    final File baseDir = new File(patchLoc);
                    // each sub-directory holds one patch
                    final File[] subPatchFiles = baseDir.listFiles();
                    // Format 2 keeps the order returned by listFiles; no composite ordering is
                    // applied.
                    for (int i = 0; i < subPatchFiles.length; i++) {
                        if (subPatchFiles[i].isDirectory()) {
                            String subPatchLoc = "";
                            try {
                                subPatchLoc = subPatchFiles[i].getCanonicalPath();
                            } catch (IOException e) {
                                // fall back to the absolute path if getCanonicalPath() fails
                                subPatchLoc = subPatchFiles[i].getAbsolutePath();
                            }
                            PatchObject po = null;
                            try {
                                po = PatchObject.getInstance(subPatchLoc);
                            } catch (Exception e) {
                            }
                            if (po != null) {
                                oneoffsArr.add(po.toOneOffEntry(oracleHomePath));
                            }
                        }
                    }
                    if (oneoffsArr.size() == 0) {
                        throw new Exception();
                    }
                }
                break;

                // Format 3 takes bundle sub-patches from the patch SDK. Composite sub-patches are
                // expanded into their singleton constituents and ordered by their own composite
                // file.
                case 3: {
                    String subPatchLoc;
                    List subPatches = null;

                    OPatchBundlePatch bpo = (OPatchBundlePatch) PatchPackageGenerator.getPatchInstance(patchLoc);
                    subPatches = bpo.getSubPatches();

                    for (int i = 0; i < subPatches.size(); i++) {
                        PatchPackage subPatch = (PatchPackage) subPatches.get(i);
                        if (subPatch instanceof OPatchCompositePatch) {
                            OPatchCompositePatch cpp = (OPatchCompositePatch) subPatch;
                            List subOfComposite = cpp.getSubPatches();
                            for (int j = 0; j < subOfComposite.size(); j++) {
                                PatchObject patchObj = null;
                                OPatchSingletonPatch sigPo = (OPatchSingletonPatch) subOfComposite.get(j);
                                // A singleton constituent that fails to load is dropped silently,
                                // and the ordering below then throws if the composite file names
                                // it.
                                try {
                                    patchObj = PatchObject.getInstance(sigPo.getPatchLocation());
                                } catch (Exception e) {
                                }
                                if (patchObj != null) {
                                    oneoffsArr.add(patchObj.toOneOffEntry(oracleHomePath));
                                }
                            }

                            String compositeXML = CompositePatchObject.getCompositeFilePath(cpp.getPatchLocation());

                            final String[] sortedOrder = CompositePatchObject.getConstituentList(compositeXML);

                            for (int x = 0; x < sortedOrder.length; x++) {
                                int y;
                                int patchCount = 0;

                                for (y = 0; y < oneoffsArr.size(); y++) {
                                    final String currentEntryID = ((OneOffEntry) oneoffsArr.get(y)).getID();
                                    if (currentEntryID.equals(sortedOrder[x])) {
                                        patchCount++;
                                        break;
                                    }
                                }
                                if (patchCount != 1) {
                                    throw new Exception();
                                }

                                final OneOffEntry currentEntry = (OneOffEntry) oneoffsArr.get(y);

                                oneoffsArr.set(y, oneoffsArr.get(x));
                                oneoffsArr.set(x, currentEntry);
                            }

                        } else {
                            subPatchLoc = subPatch.getPatchLocation();
                            // A non-composite sub-patch that fails to load fails the whole call,
                            // which the catch reports as not found.
                            PatchObject po = PatchObject.getInstance(subPatchLoc);

                            oneoffsArr.add(po.toOneOffEntry(oracleHomePath));
                        }
                    }

                    if (oneoffsArr.size() == 0) {
                        throw new Exception();
                    }
                    break;
                }

                default:
                    // When the patch is not online-only, it is added as loaded. A hybrid patch
                    // adds a second entry after switching to its online part, so a hybrid patch
                    // that is not online-only yields two entries.
                    if (!OnlinePatchProcessor.isOnlineOnlyPatch(patchLoc)) {
                        final PatchObject patchObj = PatchObject.getInstance(patchLoc);
                        oneoffsArr.add(patchObj.toOneOffEntry(oracleHomePath));
                    }
                    if (OnlinePatchProcessor.isHybridOnlinePatch(patchLoc)) {
                        OnlinePatchProcessor.setHybridPatchPart(patchLoc, PatchObject.HybridPatchPart.ONLINE);
                        final PatchObject onlineObj = PatchObject.getInstance(patchLoc);
                        oneoffsArr.add(onlineObj.toOneOffEntry(oracleHomePath));
                    }
                    break;
            }
        } catch (Throwable t) {
            // The original stack trace is kept, but the message is always the not-found message
            // for patchLoc.
            final NotFoundException nfe = new NotFoundException(OLogger.getString("OUI-67736", new Object[]{patchLoc}));
            nfe.setStackTrace(t.getStackTrace());
            throw nfe;
        }

        try {
            final OneOffEntry[] oneOffs = new OneOffEntry[oneoffsArr.size()];
            oneoffsArr.toArray(oneOffs);

            // Applied dates are cleared on every staged entry before printing, so none of them is
            // shown with one.
            for (int i = 0; i < oneOffs.length; i++) {
                oneOffs[i].setAppliedDate(null);
            }

            LsPatchesPrinter.printMetadataForPatches(oracleHomePath, oneOffs, required);
        } catch (NotFoundException e) {
            throw e;
        } catch (Throwable t) {
            re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }


    /**
     * Returns true unconditionally; whether the help file can be read is only found out in
     * displayHelp().
     */
    @Override
    public boolean helpPresent() {
        return true;
    }

    /**
     * displayHelp() for LsPatches
     */
    @Override
    public void displayHelp() {
        StringBuffer helpM = new StringBuffer("\n");
        String helpFile = "";

        // The name has no leading slash, so getResourceAsStream looks it up relative to this
        // class's package.
        helpFile = "lspatches_help.txt";

        try {
            // A missing resource gives a null stream. The failure this causes when the reader is
            // built lands in the catch, which prints OUI-67108 with the file name.
            final InputStream is = this.getClass().getResourceAsStream(helpFile);
            final BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                helpM.append(thisLine);
                helpM.append("\n");
            }

            // The whole help text is collected first and printed in one call, with a leading blank
            // line and a newline after each line read.
            OLogger.println(helpM.toString());
        } catch (Exception e) {
            final String msg = OLogger.getString("OUI-67108", new Object[]{helpFile});
            OLogger.println(msg);
        }
    }
}
