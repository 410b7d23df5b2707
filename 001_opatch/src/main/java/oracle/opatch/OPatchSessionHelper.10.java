package oracle.opatch;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqSet;

public class OPatchSessionHelper {

    /**
     * Method to find minipatchsets in the given OneOffEntries.
     */
    public static boolean hasMiniPatchset(PrereqSet patches) {
        // Every element must be a OneOffEntry, or the cast fails. An empty set returns false here
        // and in the three checks below.
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = (OneOffEntry) patches.getElement(i);
            if (oneoff.isMiniPatchSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to find one off patches in the given OneOffEntries.
     */
    public static boolean hasNormalOneoffs(PrereqSet patches) {
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = (OneOffEntry) patches.getElement(i);
            if (!oneoff.isMiniPatchSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to find hot patches in the given OneOffEntries.
     */
    public static boolean hasHotPatch(PrereqSet patches) {
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = (OneOffEntry) patches.getElement(i);
            if (oneoff.isOnlinePatch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to find non hot patches in the given OneOffEntries.
     */
    public static boolean hasNonHotPatch(PrereqSet patches) {
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = (OneOffEntry) patches.getElement(i);
            if (!oneoff.isOnlinePatch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to extract mini patchset ids in the given OneOffEntries.
     */
    public static String getMiniPatchSetIDs(PrereqSet patches) {
        // Each matching ID is preceded by a space, so IDs 101 and 202 give " 101 202". No match
        // gives an empty string.
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = (OneOffEntry) patches.getElement(i);
            if (oneoff.isMiniPatchSet()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * Method to extract non minipatchset ids in the given OneOffEntries.
     */
    public static String getNonMiniPatchSetIDs(PrereqSet patches) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = (OneOffEntry) patches.getElement(i);
            if (!oneoff.isMiniPatchSet()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * Method to extract hot patch ids in the given OneOffEntries.
     */
    public static String getHotPatchIDs(PrereqSet patches) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = (OneOffEntry) patches.getElement(i);
            if (oneoff.isOnlinePatch()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * Method to extract ids in the given OneOffEntries.
     */
    public static String getPatchIDs(PrereqSet patches) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            str.append(" ");
            str.append(patches.getElement(i).getID());
        }
        return str.toString();
    }

    /**
     * Method to extract non hotpatch ids in the given OneOffEntries.
     */
    public static String getNonHotPatchIDs(PrereqSet patches) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = (OneOffEntry) patches.getElement(i);
            if (!oneoff.isOnlinePatch()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    public static OneOffEntry[] getCompleteDependentRollbackList(
                                                         OneOffEntry[] oneOffs, 
                                                         OneOffEntry[] installedOneOffs) {
        StringBuffer buff = null;
        buff = new StringBuffer(
                "OPatchSessionHelper::getCompleteDependentRollbackList()");
        OLogger.debug(buff);
        ArrayList finalList = new ArrayList();
        ArrayList intermediateList = new ArrayList();
        for (int i = 0; i < oneOffs.length; i++) {
            intermediateList.add(oneOffs[i]);
        }

        // Resolves the full rollback set by a worklist: each entry is moved into finalList and its
        // not-yet-seen dependents are appended to the end of intermediateList. For input [A],
        // where B depends on A and nothing depends on B, the result is [A, B].
        for (int ilIter = 0; ilIter < intermediateList.size(); ilIter++) {
            OneOffEntry entry = (OneOffEntry) intermediateList.get(ilIter);
            OneOffEntry[] dependents =
                getDependentOneOffs(entry, installedOneOffs);
            // An entry whose only dependent is itself stays in intermediateList. It is added to
            // finalList without queueing anything.
            if (dependents.length == 1 &&
                entry.getID().equals(dependents[0].getID())) {
                finalList.add(entry);
                continue;
            } else {
                // A dependent is queued only if it is in neither list. Every processed entry lands
                // in finalList, so no patch is queued twice and the worklist cannot grow without
                // bound.
                for (int dIter = 0; dIter < dependents.length; dIter++) {
                    if (!intermediateList.contains(dependents[dIter]) &&
                        !finalList.contains(dependents[dIter]))
                        intermediateList.add(dependents[dIter]);
                }

                int size = intermediateList.size();

                //remove the current 'entry' which still has first  priority.
                intermediateList.remove(ilIter);

                // If the removed entry was the last element and the list held more than one, the
                // index steps back once more. The element before it is then visited next.
                if (size != 1 && size - 1 == ilIter)
                    ilIter--;
                // Undoes the removal so that, after the loop increment, the same slot is read
                // again; it now holds the element that shifted left. If that slot is past the end,
                // the reset below restarts the scan at index 0.
                ilIter--;

                //add the entry to the final list before getting into the rest of the dependents because if there is a dependent in the finalList, then getDependentOneOffs() will return that.
                finalList.add(entry);

                // as because we have removed the current 'entry' from the intermediateList we need to reset count to that of next element assuming that intermediateList.add(resolveOneOff[]) added them in the last.
                if ((ilIter + 1) == intermediateList.size())
                    ilIter = -1;
            }
        }

        // Every entry that is visited is added to finalList, so this is empty only when oneOffs is
        // empty.
        if (finalList.size() == 0) {
            RuntimeException re = new RuntimeException("Unable to determine the patch dependents." );
            throw re;
        }

        OneOffEntry[] returnOneOffs =
            new OneOffEntry[finalList.size()];
        finalList.toArray(returnOneOffs);
        return returnOneOffs;
    }

    public static OneOffEntry[] getCompleteDependentRollbackList(String oracleHomePath,
                                                         String[] rbPatchObjects) throws RuntimeException {
        IIPMReadServices readServices;
        OneOffEntry[] installedOneOffs = null;
        // Any failure while reading the inventory, including an Error, is rethrown as a
        // RuntimeException. Inactive patches are included in the installed list.
        try {
            readServices =
                    PrereqSession.getReadServices(oracleHomePath); 
            installedOneOffs = readServices.getInstalledPatchesIncludeInactive();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }

        ArrayList arrListOfOneOffs = new ArrayList();

        // The result follows the inventory order, not the order of rbPatchObjects. IDs that are
        // not installed are dropped, and because of the break each installed entry is added at
        // most once. If nothing matches, the overload above throws.
        for (OneOffEntry installedOneOff: installedOneOffs) {
            for (String rbPatchObject: rbPatchObjects) {
                if (rbPatchObject.equals(installedOneOff.getID())) {
                    arrListOfOneOffs.add(installedOneOff);
                    break;
                }
            }
        }
 
        OneOffEntry[] listOfOneOffs = (OneOffEntry[]) arrListOfOneOffs.toArray(new OneOffEntry[arrListOfOneOffs.size()]);
        return getCompleteDependentRollbackList(listOfOneOffs, installedOneOffs);
    }

    /**
     * An installed patch counts as a dependent of oneOff if it lists oneOff's ID as a prerequisite
     * patch or as an overlay target. It also counts if it requires, as a prerequisite bug, any bug
     * that oneOff fixes. Each patch is returned once, in inventory order.
     */
    private static OneOffEntry[] getDependentOneOffs(
                                             OneOffEntry oneOff, 
                                             OneOffEntry[] installedOneOffs) {

        ArrayList dependents = new ArrayList();

        for (int i = 0; i < installedOneOffs.length; i++) {
            // These arrays are read without null checks, so each getter must return an empty array
            // rather than null.
            String[] prereqOneOffIDs =
                installedOneOffs[i].getPrereqPatchIDs();
            String[] overLayOneOffIDs =
                installedOneOffs[i].getOverLayPatchIDs();
            String[] installedBugs =
                installedOneOffs[i].getPrereqBugIDs();

            for (int j = 0; j < prereqOneOffIDs.length; j++) {
                if (prereqOneOffIDs[j].equals(oneOff.getID())) {
                    if (!dependents.contains(installedOneOffs[i]))
                        dependents.add(installedOneOffs[i]);
                }
            }

            for (int k = 0; k < overLayOneOffIDs.length; k++) {
                if (overLayOneOffIDs[k].equals(oneOff.getID())) {
                    if (!dependents.contains(installedOneOffs[i]))
                        dependents.add(installedOneOffs[i]);
                }
            }

            String[] rollbackBugList = oneOff.getBugIDsFixed();
            for (int l = 0; l < rollbackBugList.length; l++) {
                for (int m = 0; m < installedBugs.length; m++) {
                    if (rollbackBugList[l].equals(installedBugs[m])) {
                        if (!dependents.contains(installedOneOffs[i]))
                            dependents.add(installedOneOffs[i]);
                    }
                }
            }
        }
        OneOffEntry[] returnOneOffs =
            new OneOffEntry[dependents.size()];
        dependents.toArray(returnOneOffs);
        return returnOneOffs;
    }

    protected static boolean isIdentical(OneOffEntry o1, OneOffEntry o2) {
        if (o1.equals(o2)) {
            return true;
        }
        return false;
    }

    public static OneOffEntry[] sortForRollbackSnowballs(
                                                         OneOffEntry[] oneoffs) {
        StringBuffer buff = null;
        buff = new StringBuffer(
                "OPatchSessionHelper::sortForRollbackSnowballs()");
        OLogger.debug(buff);
        if (oneoffs == null || oneoffs.length == 0 ||
            oneoffs.length == 1) {
            buff.append(" oneoffs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return oneoffs;
        }
        // Sorts the caller's array in place by OneOffEntry's natural ordering and returns the same
        // reference.
        Arrays.sort(oneoffs);
        return oneoffs;
    }

    public static PatchObject[] sortForApplySnowballs(PatchObject[] pObjs) {
        StringBuffer buff = null;
        buff =
                new StringBuffer("OPatchSessionHelper::sortForApplySnowballs()");

        if (pObjs == null || pObjs.length == 0 ||
            pObjs.length == 1) {
            buff.append(" pObjs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return pObjs;
        }

        //Enlisting the patches according to their snowball, patch and its type
        ArrayList pList = new ArrayList();
        buff.append(" Given list - ");
        for (int pIter = 0; pIter < pObjs.length; pIter++) {
            pList.add(pObjs[pIter]);
            buff.append("  ").append(pObjs[pIter].getPatchID());
        }
        OLogger.debug(buff);
        ArrayList newList = new ArrayList();
        ArrayList transList = new ArrayList();
        ArrayList langList = new ArrayList();
        ArrayList otherList = new ArrayList();

        ArrayList singletonTransList = new ArrayList();
        ArrayList singletonOtherList = new ArrayList();
        ArrayList singletonLangList = new ArrayList();

        // Patches are bucketed by whether they are snowballs and by their translation flags.
        // isTranslatable is tested first, so a patch that is both translatable and possibly a
        // translation goes to the translatable bucket.
        for (int i = 0; i < pList.size(); i++) {
            PatchObject po = ((PatchObject)pList.get(i));
            if (po.isSnowballPatch() && 
                po.getPatchInventory().isTranslatable()) {
                transList.add(po);
            } else if (po.isSnowballPatch() &&
                       !(po.getPatchInventory().mayBeTranslation())) {
                otherList.add(po);
            } else if (po.isSnowballPatch() &&
                       po.getPatchInventory().mayBeTranslation()) {
                langList.add(po);
            } else if (!(po.isSnowballPatch()) && 
                       po.getPatchInventory().isTranslatable()) {
                singletonTransList.add(po);
            } else if (!(po.isSnowballPatch()) && 
                       !(po.getPatchInventory().mayBeTranslation())) {
                singletonOtherList.add(po);
            } else {
                singletonLangList.add(po);
            }
        }
        // Snowballs come before singletons. Within each group the order is translatable, then
        // non-translation, then possible translation, and input order is kept within each bucket.
        // A new array is returned and pObjs is not modified.
        newList.addAll(transList);
        newList.addAll(otherList);
        newList.addAll(langList);

        newList.addAll(singletonTransList);
        newList.addAll(singletonOtherList);
        newList.addAll(singletonLangList);

        PatchObject[] sortList = new PatchObject[newList.size()];
        buff = new StringBuffer("Sorted list (after snowball order) is : ");
        for (int i = 0; i < newList.size(); i++) {
            sortList[i] = (PatchObject)newList.get(i);
            buff.append(" ").append(sortList[i].getPatchID());
        }
        OLogger.debug(buff);
        return sortList;
    }

    /**
     * Reorders in place so that all non-composite patches precede all composite ones. Composites
     * keep their relative order, but non-composites may not. For example, [C1, N1, C2, N2] becomes
     * [N2, N1, C1, C2].
     */
    public static void groupCompositeByNeighbor(PatchObject[] sortedPatches){
        int i=0;
        int j = sortedPatches.length-1;
        // Invariant: slots before i hold non-composites and slots after j hold composites. Each
        // move shifts the range i..j-1 right by one.
        while(i<j){
            if(sortedPatches[i].getIsComposite() && !sortedPatches[j].getIsComposite()){
                PatchObject temp = sortedPatches[j];
                for(int k=j; k>i; k--){
                    sortedPatches[k] = sortedPatches[k-1];
                }
                sortedPatches[i]=temp;
                i++;

            }
            else if(!sortedPatches[j].getIsComposite()){
                i++;
            }
            else{
                j--;
            }
        }
    }

    public static PatchObject[] sortOnOverlay(PatchObject[] pObjs, boolean forApply) {
        boolean isOverlay = false;
        StringBuffer buff = null;
        ArrayList pList = new ArrayList();

        buff = new StringBuffer("OPatchSessionHelper::sortOnOverlay()");
        if (pObjs == null || pObjs.length == 0 || pObjs.length == 1) {
            buff.append(" pObjs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return pObjs;
        }

        buff.append(" Given list - ");
        for (int pIter = 0; pIter < pObjs.length; pIter++) {
            pList.add(pObjs[pIter]);
            buff.append("  ").append(pObjs[pIter].getPatchID());
        }
        OLogger.debug(buff);

        // Moves each patch behind the patches it overlays or is a superset of. The index is not
        // advanced after a move, because a different patch now sits at i.
        for (int i = 0; i < pList.size();) {
            int moveTo = -1;
            for (int j = 0; j < pList.size(); j++) {
                PatchObject p = (PatchObject)pList.get(i);
                PatchObject q = (PatchObject)pList.get(j);
                if (!p.equals(q) && 
                    (p.isOverlay(q.getPatchID()) || p.isSuperset(q))) {
                    isOverlay = true;
                    // j ascends, so moveTo ends up as the last matching position after i. Matches
                    // that already sit before p leave it in place.
                    if (i > j)
                        moveTo = -1;
                    else
                        moveTo = j;
                    // Two patches that overlay or contain each other cannot be ordered, so this
                    // stops with an exception.
                    if (q.isOverlay(p.getPatchID()) ||
                        (q.isSuperset(p))) {
                        buff =
                                new StringBuffer("Circular overlay between patch ");
                        buff.append(p.getPatchID());
                        buff.append(" and patch ");
                        buff.append(q.getPatchID());
                        RuntimeException re =
                            new RuntimeException(buff.toString());
                        throw re;
                    }
                }
            }
            // Removing index i shifts q from moveTo to moveTo-1, so inserting at moveTo places p
            // directly after q. Example: [A, B] with A overlaying B becomes [B, A].
            if (moveTo != -1) {
                PatchObject p = (PatchObject)pList.remove(i);
                pList.add(moveTo, p);
            } else
                i++;
        }
        if (isOverlay) {
            PatchObject[] sortList = new PatchObject[pList.size()];
            buff = new StringBuffer("Final sorted list is : ");
            if (forApply) {
                for (int i = 0; i < pList.size(); i++) {
                    sortList[i] = (PatchObject)pList.get(i);
                    buff.append(" ").append(sortList[i].getPatchID());
                }
            } else {
                // For rollback the order is reversed, so an overlaying patch comes before the
                // patch beneath it. In the example above, [A, B] is returned.
                for (int i = pList.size() - 1, j = 0; i >= 0; i--, j++) {
                    sortList[j] = (PatchObject)pList.get(i);
                    buff.append(" ").append(sortList[j].getPatchID());
                }
            }
            OLogger.debug(buff);
            return sortList;
        }
        // The caller's array is returned unchanged when no overlay relation was found. Otherwise a
        // new array is returned.
        return pObjs;
    }

    //A patch is moved behind the patches it overlays.
    public static OneOffEntry[] sortOnOverlay(OneOffEntry[] pObjs) {

        boolean isOverlay = false;
        StringBuffer buff = null;
        ArrayList pList = new ArrayList();

        buff = new StringBuffer("OPatchSessionHelper::sortOnOverlay()");
        if (pObjs == null || pObjs.length == 0 || pObjs.length == 1) {
            buff.append(" pObjs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return pObjs;
        }

        buff.append(" Given list - ");
        for (int pIter = 0; pIter < pObjs.length; pIter++) {
            pList.add(pObjs[pIter]);
            buff.append("  ").append(pObjs[pIter].getID());
        }
        OLogger.debug(buff);

        for (int i = 0; i < pList.size();) {
            int moveTo = -1;
            for (int j = 0; j < pList.size(); j++) {
                OneOffEntry p = (OneOffEntry)pList.get(i);
                OneOffEntry q = (OneOffEntry)pList.get(j);
                // Unlike the PatchObject variant, only overlay relations are checked here, not
                // supersets.
                if (!p.equals(q) && p.isOverlay(q.getID())) {
                    isOverlay = true;
                    if (i > j)
                        moveTo = -1;
                    else
                        moveTo = j;
                    if (q.isOverlay(p.getID())) {
                        buff =
                                new StringBuffer("Circular overlay between patch ");
                        buff.append(p.getID());
                        buff.append(" and patch ");
                        buff.append(q.getID());
                        RuntimeException re =
                            new RuntimeException(buff.toString());
                        throw re;
                    }
                }
            }
            if (moveTo != -1) {
                OneOffEntry p = (OneOffEntry)pList.remove(i);
                pList.add(moveTo, p);
            } else
                i++;
        }
        // There is no rollback flag here; the result always has overlaid patches first.
        if (isOverlay) {
            OneOffEntry[] sortList = new OneOffEntry[pList.size()];
            buff = new StringBuffer("Final sorted list is : ");
            for (int i = 0; i < pList.size(); i++) {
                sortList[i] = (OneOffEntry)pList.get(i);
                buff.append(" ").append(sortList[i].getID());
            }


            OLogger.debug(buff);
            return sortList;
        }
        return pObjs;
    }

    public static String[] getDBHomes(String crsHome) {
        StringBuffer buff = null;
        buff =
                new StringBuffer("OPatchSessionHelper::getDBHomes() call");
        OLogger.debug(buff);

        ArrayList dbHomes = new ArrayList();
        String srvctlCmd = crsHome + File.separator + "bin" + File.separator + "srvctl";
        File srvctl = new File(srvctlCmd);
        if(!srvctl.exists()){
            buff =
                    new StringBuffer("Command 'srvctl' does not exist in CRS home. Please provide valid CRS home.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
        String getinstancesCmd = srvctlCmd + " config";
        
        SystemCall.ExecReturn rs = SystemCall.runtimeExec(getinstancesCmd);
        //run it.
        if (rs.isOK()) {
            // Each non-empty line of the config output is used as a database name for the
            // per-database query.
            String[] instances = rs.getNormalMessage().split("\n");
            for (int i=0; i < instances.length; i++) {
                if (instances[i] != null && !instances[i].equals("")) {
                    String getdbhomesCmd = getinstancesCmd + " database -d " + instances[i];
                    SystemCall.ExecReturn dbhomesRs = SystemCall.runtimeExec(getdbhomesCmd);
                    //run it.
                    if (dbhomesRs.isOK()) {
                        String[] sentences = dbhomesRs.getNormalMessage().split("\n");
                        for (int j=0; j < sentences.length; j++) {
                             // substring(13) drops the 12-character label plus the following
                             // separator character.
                             if (sentences[j].startsWith("Oracle home:"))
                                 dbHomes.add(sentences[j].substring(13));
                        }
                        // This fallback runs only while no home has been found across all
                        // databases so far. It takes the third field of any line that has exactly
                        // three whitespace-separated fields.
                        if (dbHomes.size() == 0) {
                            for (int j=0; j < sentences.length; j++) {
                                // The set is recreated per line, so duplicates across lines are
                                // not removed.
                                TreeSet set = new TreeSet();
                                String[] parts = sentences[j].split("\\s+");
                                if (parts.length == 3 && parts[2] != null && !parts[2].trim().equals("")) {
                                    set.add(parts[2]);
                                }
                                if(set.size()!=0)
                                    dbHomes.addAll(set);
                            }
                        }
                    } else {
                        // If the per-database query fails, the verbose listing is used instead and
                        // the second field of every line is taken. This can run once per failing
                        // database, so homes may repeat.
                        getdbhomesCmd = getinstancesCmd + " database -v";
                        dbhomesRs = SystemCall.runtimeExec(getdbhomesCmd);
                        if (dbhomesRs.isOK()) {
                            String[] outputs = dbhomesRs.getNormalMessage().split("\n");
                            for (int j=0; j < outputs.length; j++) {
                                dbHomes.add(outputs[j].split("\\s+")[1]);
                             }
                        }
                    }
                }
            }
        }
        // The result is empty if the initial config command fails.
        String[] allDBHomes = new String[dbHomes.size()];
        dbHomes.toArray(allDBHomes);
        return allDBHomes;
    }

    public static void createSessionProperties(String oracleHomePath, String session, String sessionID, String[] patchID, String[] triggeredPatchID) throws RuntimeException {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::createSessionProperties()");
        OLogger.debug(buff);

        String propertiesPath = OPatchEnv.getSessionProperties(oracleHomePath);
        StringBuffer combinedpatchID = new StringBuffer();
        StringBuffer combinedTriggeredPatchID = new StringBuffer();
        // At least one patch ID is required. Triggered IDs are optional and yield an empty
        // TriggeredPatchID value.
        if(patchID == null || patchID.length == 0)
            throw new RuntimeException("PatchID not specified");

        // IDs are comma-joined, so {"101", "202"} is written as PatchID=101,202.
        combinedpatchID.append(patchID[0]);
        for(int i=1; i<patchID.length; i++){
            combinedpatchID.append(",");
            combinedpatchID.append(patchID[i]);
        }

        if(triggeredPatchID != null && triggeredPatchID.length > 0){
                combinedTriggeredPatchID.append(triggeredPatchID[0]);
                for(int i=1; i<triggeredPatchID.length; i++){
                    combinedTriggeredPatchID.append(",");
                    combinedTriggeredPatchID.append(triggeredPatchID[i]);
                }
        }

        StringBuffer fileContents = new StringBuffer("SessionName=");
        fileContents.append(session);
        fileContents.append("\n");
        fileContents.append("SessionID=");
        fileContents.append(sessionID);
        fileContents.append("\n");
        fileContents.append("PatchID=");
        fileContents.append(combinedpatchID);
        fileContents.append("\n");
        fileContents.append("TriggeredPatchID=");
        fileContents.append(combinedTriggeredPatchID);

        buff = new StringBuffer("Writing the session properties file with the following :\n");
        buff.append(fileContents);
        OLogger.debug(buff);

        // Any existing file is replaced rather than appended to. If it cannot be deleted, nothing
        // is written.
        File f = new File(propertiesPath);
        if(f.exists())
            f.delete();
        if(f.exists()){
            buff = new StringBuffer("Unable to delete the existing file \"");
            buff.append(propertiesPath);
            buff.append("\"");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
        try{
            SystemCall.createNewFile(propertiesPath);
            FileOutputStream fop = new FileOutputStream(f);
            PrintStream ps = new PrintStream(fop);
            ps.println(fileContents);
	    ps.close();
	    fop.close();
        }catch(FileNotFoundException e){
            // FileNotFoundException is a subclass of IOException, so its catch must stay first.
            RuntimeException re = new RuntimeException(e);
            throw re;
        }catch(IOException ioe){
            RuntimeException re = new RuntimeException(ioe);
            throw re;
        }
    }
}
