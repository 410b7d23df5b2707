package oracle.opatch.opatchprereq;
import java.util.ArrayList;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OneOffEntry;
import oracle.opatch.Rules;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.opatchlogger.OLogger;

public class PrereqAPI {

    /**
     * Builds a matrix whose rows are the incoming patches and whose columns are the merged list
     * (incoming plus installed). Each cell records how the row patch relates to the column patch.
     * An empty input succeeds without reading the home.
     */
    protected static ConflictMatrixOutput checkConflictAgainstOHWithDetail(String oracleHomePath, OneOffEntry[] oneOffEntry, boolean printZOP) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkConflictAgainstOHWithDetail()");
        OLogger.debug(buff);

        OneOffEntry[] OHOneOffs = null;
        // This 1x1 matrix is returned only by the early exits. It is replaced once the real
        // dimensions are known.
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(1, 1);
        
        if (oneOffEntry.length == 0) {
            setConflictCheckingSuccess(resObj);
            return resObj;
        }
        
        try {
            OHOneOffs = getInstalledOneOff(oracleHomePath);
        } catch (Throwable t) {
            // Reading the installed patches failed, so nothing was compared. The Throwable is
            // rewrapped as an Exception that keeps its message and stack trace.
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            buff = new StringBuffer("Throwable Occured: " + t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());

            Exception e = new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }
        buff = new StringBuffer("\nNumber of Oneoffs in the Oracle Home : ");
        buff.append(OHOneOffs.length);

        OLogger.verbose(OPatchSession.PREREQ, buff);
        OneOffEntry[] mergedOneOffList = null;
        int mIter = 0;
        // Rules decides whether all incoming patches join the installed ones as columns, or only
        // the "singleton" ones. In both modes the incoming patches come first and the installed
        // ones follow.
        if(Rules.shouldMergedOneOffsInHand(oracleHomePath)){
            mergedOneOffList = new OneOffEntry[oneOffEntry.length 
                                               + OHOneOffs.length];
            for (int oIter = 0; oIter < oneOffEntry.length; oIter++) {
                mergedOneOffList[mIter++] = oneOffEntry[oIter];
            }
            for(int oIter = 0; oIter < OHOneOffs.length; oIter++) {
                mergedOneOffList[mIter++] = OHOneOffs[oIter];
            }
        }else { 
            // The singletons are counted first to size the array exactly. The copy loop below must
            // use the same test, or mIter overruns the array or leaves null slots.
            int reqdOneOffs = 0;
            for (int oIter = 0; oIter < oneOffEntry.length; oIter++) { 
                if(oneOffEntry[oIter].getPatchType().
                        equalsIgnoreCase("singleton")) {
                    reqdOneOffs++;
                }
            }
            // For example, 3 incoming patches with 2 singletons and 4 installed give 6 columns, so
            // the matrix below is 3 by 6.
            mergedOneOffList = new OneOffEntry[OHOneOffs.length + reqdOneOffs];
            for (int oIter = 0; oIter < oneOffEntry.length; oIter++) { 
                if(oneOffEntry[oIter].getPatchType().
                        equalsIgnoreCase("singleton")) {
                    mergedOneOffList[mIter++] = oneOffEntry[oIter];
                }
            }
            for (int oIter = 0; oIter < OHOneOffs.length; oIter++) { 
                mergedOneOffList[mIter++] = OHOneOffs[oIter];
            }
        }
            
        // This is reachable only in singleton mode, with no singleton incoming patches and an
        // empty home. PASSED is set directly and the success step at the end is skipped.
        if(mergedOneOffList.length == 0){
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            return resObj;
        }
        resObj = new ConflictMatrixOutput(oneOffEntry.length,
            mergedOneOffList.length);

        ConflictOutput simpleResult = checkConflictAgainstOH_backup(oracleHomePath,oneOffEntry);
        
        // These lists come from the simple check. The prereq verdict below fails whenever the
        // to-be-merged list is non-empty, whatever the matrix holds.
        resObj.setListOfPatchesToBeMerged(simpleResult.getListOfPatchesToBeMerged());
        resObj.setListOfPatchesThatCanGoNow(simpleResult.getListOfPatchesThatCanGoNow());
        resObj.setListOfPatchesNotNeeded(simpleResult.getListOfPatchesNotNeeded());
        resObj.setListOfPatchesThatNeedToBeRollback(simpleResult.getListOfPatchesThatNeedToBeRollback());

        String[] filesThatConflict = null;
        String[] bugsThatSuperset = null;        
        String[] bugsThatConflict = null;
        String[] bugsThatSubset = null;
        OneOffEntry[] ckList = null;
        OneOffEntry newElement = null;
        // Membership in this set decides whether overlays are checked in one direction or in both.
        PrereqSet patchesInOH = new PrereqSet(OHOneOffs);
        ConflictHandler conflictHandler = new ConflictHandler(true,true,true,true);
        boolean superset = false;
        boolean conflict = false;
        ArrayList subsetPatches = new ArrayList();

        for (int i = 0; i < oneOffEntry.length; i++) {
            newElement = oneOffEntry[i];
            buff = new StringBuffer("Checking conflicts for patch: ");
            buff.append(newElement.getID());
            OLogger.printlnOnLog(buff.toString());

            for (int j = 0; j < mergedOneOffList.length; j++) {
                // Fresh one-element arrays for every pair, because the handler hands back the
                // matched bugs or files in element 0; reusing them would carry text from the
                // previous pair into this cell.
                ckList = new OneOffEntry[1];
                filesThatConflict = new String[1];
                bugsThatSuperset = new String[1];
                bugsThatConflict = new String[1];
                bugsThatSubset = new String[1];

                ckList[0] = mergedOneOffList[j];
                String[] bugsToFix = newElement.getBugIDsFixed();
                buff = new StringBuffer("Checking conflicts/supersets for patch: ");
                buff.append(newElement.getID());
                buff.append(" with patch:");
                buff.append(mergedOneOffList[j].getID());
                OLogger.printlnOnLog(buff.toString());
                resObj.setColumnPatchID(i, j, mergedOneOffList[j].getID());
                resObj.setRowPatchID(i, j, newElement.getID());

                // Incoming entries sit in the merged list as the same references, so identity
                // marks a patch's own cell as IDENTICAL_PATCH; a different entry that carries the
                // same ID is still checked.
                if (newElement == mergedOneOffList[j]) {
                    resObj.setConflictType(i, j, ConflictMatrixOutput.ConflictType.IDENTICAL_PATCH);
                // Patches already in the home are only compared one way for overlays
                } else if (patchesInOH.contains(mergedOneOffList[j])? 
                                !isOverLayOneOffs(oracleHomePath,newElement, mergedOneOffList[j]):
                                (     !isOverLayOneOffs(oracleHomePath,newElement, mergedOneOffList[j])
                                   && !isOverLayOneOffs(oracleHomePath,mergedOneOffList[j], newElement))){ 
                    try {
                        // Only the first relation found is recorded per cell, in the order
                        // superset, subset, bug conflict, generic conflict. A superset is recorded
                        // without consulting the error rules or the ignore checks.
                        if (conflictHandler.isBugSuperset(ckList, bugsToFix, bugsThatSuperset)) {
                            // The matched list may end with a ", " separator, which is stripped
                            // before splitting. For example "101, 102, " becomes "101, 102" and
                            // splits into "101" and " 102", with the leading space kept.
                            if (bugsThatSuperset[0].endsWith(", ")) {
                                bugsThatSuperset[0] = bugsThatSuperset[0].substring(0, bugsThatSuperset[0].length() - 2);
                            }

                            String[] bugsThatSupersetList = bugsThatSuperset[0].split(",");
                            resObj.add(i, j, bugsThatSupersetList, ConflictMatrixOutput.ConflictType.BUG_SUPERSET);

                            buff = new StringBuffer("Patch ");
                            buff.append(newElement.getID());
                            buff.append(" is Superset of ");
                            buff.append(mergedOneOffList[j].getID());
                            OLogger.printlnOnLog(buff.toString());
                            superset = true;

                        } else if (conflictHandler.isBugSubset(ckList, bugsToFix, bugsThatSubset)) {
                            if (bugsThatSubset[0].endsWith(", ")) {
                                bugsThatSubset[0] = bugsThatSubset[0].substring(0, bugsThatSubset[0].length() - 2);                                
                            }
                            String[] bugsThatSubsetList = bugsThatSubset[0].split(",");
                            resObj.add(i, j, bugsThatSubsetList, ConflictMatrixOutput.ConflictType.BUG_SUBSET);
                            
                            buff = new StringBuffer("Patch ");
                            buff.append(newElement.getID());
                            buff.append(" is Subset of ");
                            buff.append(mergedOneOffList[j].getID());
                            OLogger.printlnOnLog(buff.toString());
                            // Each incoming patch is counted once, so the size can be compared
                            // with the number of incoming patches when the verdict is set.
                            if(!subsetPatches.contains(oneOffEntry[i])){
                                subsetPatches.add(oneOffEntry[i]);
                            }

                        } else if (conflictHandler.isBugConflict(ckList, bugsToFix, bugsThatConflict)) {
                            // A bug conflict counts only when the rules ask for an error and
                            // neither ignore check applies. Otherwise the cell stays unmarked and
                            // the pair passes.
                            if (Rules.shouldErrorOnConflict(newElement, mergedOneOffList[j], oracleHomePath)
                                && !shouldIgnoreConflictSBOneOff(oneOffEntry, newElement, mergedOneOffList[j], OHOneOffs)
                                && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement, oneOffEntry, mergedOneOffList[j])) {
                                if(bugsThatConflict[0].endsWith(", ")) {
                                    bugsThatConflict[0] = bugsThatConflict[0].substring(0, bugsThatConflict[0].length() - 2);                                                    
                                }
                                String[] bugsThatConflictList = bugsThatConflict[0].split(",");
                                resObj.add(i, j, bugsThatConflictList, ConflictMatrixOutput.ConflictType.BUG_CONFLICT);
                                buff = new StringBuffer("Patch ");
                                buff.append(newElement.getID());
                                buff.append(" has Bug Conflict with ");
                                buff.append(mergedOneOffList[j].getID());
                                buff.append(". Conflicting bugs are :\n");
                                for (int k = 0; k < bugsThatConflictList.length; k++) {
                                    buff.append(bugsThatConflictList[k]);
                                    buff.append(" ");
                                }
                                OLogger.printlnOnLog(buff.toString());
                                conflict = true;
                            }
                        } else if (conflictHandler.isGenericConflict(oracleHomePath, ckList, newElement.getPatchActions(), filesThatConflict)
                                    && Rules.shouldErrorOnConflict(newElement, mergedOneOffList[j], oracleHomePath)
                                    && !shouldIgnoreConflictSBOneOff(oneOffEntry, newElement, mergedOneOffList[j], OHOneOffs)
                                    && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement, oneOffEntry, mergedOneOffList[j])) {
                            String[] filesThatConflictList = filesThatConflict[0].split(",");
                            resObj.add(i, j, filesThatConflictList, ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);
                            buff = new StringBuffer("Patch ");
                            buff.append(newElement.getID());
                            buff.append(" has Generic Conflict with ");
                            buff.append(mergedOneOffList[j].getID());
                            buff.append(". Conflicting files are :\n");
                            for (int k = 0; k < filesThatConflictList.length; k++) {
                                buff.append(filesThatConflictList[k]);
                                buff.append("\n");
                            }
                            OLogger.printlnOnLog(buff.toString());
                            conflict = true;
                        }
                    } catch (BugSupersetException e) {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        OLogger.printlnOnLog("BugSupersetException occured : " + e.getMessage());
                        return resObj;
                    } catch (BugSubsetException e) {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        OLogger.printlnOnLog("BugSubsetException occured : " + e.getMessage());
                        return resObj;
                    } catch (BugConflictException e) {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        OLogger.printlnOnLog("BugConflictException occured : " + e.getMessage());
                        return resObj;
                    } catch (GenericConflictException e) {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        OLogger.printlnOnLog("GenericConflictException occured : " + e.getMessage());
                        return resObj;
                    }
                }
            }
        }

        // The verdict is set only in a "prereq" session. It is FAILED if anything must be merged,
        // or if every incoming patch is a subset of some other patch: with 2 incoming patches,
        // both subsets gives FAILED, one subset gives PASSED. A NOT_EXECUTED result is left as it
        // is.
        if (OPatchEnv.getSessionType().equals("prereq")) {
            OneOffEntry[] conflictList = resObj.getListOfPatchesToBeMerged();
            if (conflictList != null && conflictList.length != 0) {
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            }else if (subsetPatches.size() == oneOffEntry.length){ 
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			}else if (resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            }
        }

        // Only a non-FAILED result goes through setConflictCheckingSuccess.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            setConflictCheckingSuccess(resObj);
        } else if (OPatchEnv.getSessionType().equalsIgnoreCase(
                "prereq") && printZOP) {
            if (superset) {
                ZOPErrorMessage.printErrorMessage(47);
            }
            if(conflict){
                ZOPErrorMessage.printErrorMessage(40);
            }
        }
        return resObj;
    }

    /*
     * Check the conflicts among the specified patches.
     */
    public static ConflictMatrixOutput checkConflictAmongPatchesWithDetail(String oracleHomePath, OneOffEntry[] piOneOffs) {
        // The work is delegated to the adapter. Its matrix is what callers receive, and
        // checkConflictZOPMessage then runs with that matrix and the same adapter.
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length);
        resObj = adapter.checkConflictAmongPatchesWithDetail(oracleHomePath, piOneOffs);
        checkConflictZOPMessage(resObj, adapter);       
            
        return resObj;
    }
    
    /**
     * Compares every given patch against every other, giving a square matrix. Unlike the home
     * check, overlays are always tested both ways, there are no ignore filters, and a superset
     * counts only when shouldErrorOnConflictAmongPatches says so.
     */
    public static ConflictMatrixOutput checkConflictAmongPatchesWithDetail_backup(String oracleHomePath, OneOffEntry[] oneOffEntry) {
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(oneOffEntry.length, oneOffEntry.length);
        StringBuffer buff = new StringBuffer("PrereqAPI::checkConflictAmongPatchesWithDetail()");
        OLogger.debug(buff);

        ConflictOutput simpleResult = checkConflictAmongPatches_backup(oracleHomePath,oneOffEntry);
        
        resObj.setListOfPatchesToBeMerged(simpleResult.getListOfPatchesToBeMerged());
        resObj.setListOfPatchesThatCanGoNow(simpleResult.getListOfPatchesThatCanGoNow());
        resObj.setListOfPatchesNotNeeded(simpleResult.getListOfPatchesNotNeeded());
        resObj.setListOfPatchesThatNeedToBeRollback(simpleResult.getListOfPatchesThatNeedToBeRollback());
        OneOffEntry newElement = null;
        String[] filesThatConflict = null;
        String[] bugsThatSuperset = null;
        String[] bugsThatConflict = null;
        String[] bugsThatSubset = null;
        OneOffEntry[] ckList = null;
        ConflictHandler conflictHandler = new ConflictHandler(true,true,true,true);
        boolean superset = false;
        boolean conflict = false;
        ArrayList subsetPatches = new ArrayList();

        for (int i = 0; i < oneOffEntry.length; i++) {
            newElement = oneOffEntry[i];
            buff = new StringBuffer("Checking conflicts for patch : ");
            buff.append(newElement.getID());
            OLogger.printlnOnLog(buff.toString());

            for (int j = 0; j < oneOffEntry.length; j++) {
                ckList = new OneOffEntry[1];
                filesThatConflict = new String[1];
                bugsThatSuperset = new String[1];
                bugsThatConflict = new String[1];
                bugsThatSubset = new String[1];

                ckList[0] = oneOffEntry[j];
                String[] bugsToFix = newElement.getBugIDsFixed();
                resObj.setColumnPatchID(i, j, oneOffEntry[j].getID());
                resObj.setRowPatchID(i, j, newElement.getID());

                // equals() is used here, so two entries that OneOffEntry considers equal are
                // marked IDENTICAL_PATCH, not only the same reference.
                if (oneOffEntry[i].equals(oneOffEntry[j])) {
                    resObj.setConflictType(i, j, ConflictMatrixOutput.ConflictType.IDENTICAL_PATCH);
                } else if (!isOverLayOneOffs(oracleHomePath,newElement, oneOffEntry[j]) 
                           && !isOverLayOneOffs(oracleHomePath,oneOffEntry[j], newElement)) {
                    try {
                        if (conflictHandler.isBugSuperset(ckList, bugsToFix, bugsThatSuperset) ) {
                            if (Rules.shouldErrorOnConflictAmongPatches(newElement, oneOffEntry[j], oracleHomePath)) {
                                if(bugsThatSuperset[0].endsWith(", ")) {
                                    bugsThatSuperset[0] = bugsThatSuperset[0].substring(0, bugsThatSuperset[0].length() - 2);
                                }
                                String[] bugsThatSupersetList = bugsThatSuperset[0].split(",");
                                resObj.add(i, j, bugsThatSuperset, ConflictMatrixOutput.ConflictType.BUG_SUPERSET);
                                buff = new StringBuffer("Patch ");
                                buff.append(newElement.getID());
                                buff.append(" is Superset of ");
                                buff.append(oneOffEntry[j].getID());
                                OLogger.printlnOnLog(buff.toString());
                                superset = true;
                            }
                        } else if (conflictHandler.isBugSubset(ckList, bugsToFix, bugsThatSubset)) {
                            if(bugsThatSubset[0].endsWith(", ")) {
                                bugsThatSubset[0] = bugsThatSubset[0].substring(0, bugsThatSubset[0].length() - 2);
                            }
                            String[] bugsThatSubsetList = bugsThatSubset[0].split(",");
                            resObj.add(i, j, bugsThatSubset, ConflictMatrixOutput.ConflictType.BUG_SUBSET);
                            buff = new StringBuffer("Patch ");
                            buff.append(newElement.getID());
                            buff.append(" is Subset of ");
                            buff.append(oneOffEntry[j].getID());
                            OLogger.printlnOnLog(buff.toString());
                            if(!subsetPatches.contains(oneOffEntry[i])) {
                                subsetPatches.add(oneOffEntry[i]);
                            }
                          
                        } else if (conflictHandler.isBugConflict(ckList, bugsToFix, bugsThatConflict)) {
                            if (Rules.shouldErrorOnConflictAmongPatches(newElement,oneOffEntry[j], oracleHomePath)) {
                                if (bugsThatConflict[0].endsWith(", ")) {
                                    bugsThatConflict[0] = bugsThatConflict[0].substring(0, bugsThatConflict[0].length() - 2);
                                }
                                String[] bugsThatConflictList = bugsThatConflict[0].split(",");
                                resObj.add(i, j, bugsThatConflictList, ConflictMatrixOutput.ConflictType.BUG_CONFLICT);
                                buff = new StringBuffer("Patch ");
                                buff.append(newElement.getID());
                                buff.append(" has Bug Conflict with ");
                                buff.append(oneOffEntry[j].getID());
                                buff.append(". Conflicting bugs are :\n");
                                for (int k = 0; k < bugsThatConflictList.length; k++) {
                                    buff.append(bugsThatConflictList[k]);
                                    buff.append(" ");
                                }
                                OLogger.printlnOnLog(buff.toString());
                                conflict = true;
                            }
                        } else if (conflictHandler.isGenericConflict(
                                       oracleHomePath, ckList, newElement.getPatchActions(), filesThatConflict) 
                               && Rules.shouldErrorOnConflictAmongPatches(newElement, oneOffEntry[j], oracleHomePath)) {
                            String[] filesThatConflictList = filesThatConflict[0].split(",");
                            resObj.add(i, j, filesThatConflictList, ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);
                            buff = new StringBuffer("Patch ");
                            buff.append(newElement.getID());
                            buff.append(" has Generic Conflict with ");
                            buff.append(oneOffEntry[j].getID());
                            buff.append(". Conflicting files are :\n");
                            for (int k = 0; k < filesThatConflictList.length; k++) {
                                buff.append(filesThatConflictList[k]);
                                buff.append("\n");
                            }
                            OLogger.printlnOnLog(buff.toString());
                            conflict = true;
                        }
                    } catch (BugSupersetException e) {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        OLogger.printlnOnLog("BugSupersetException occured : " + e.getMessage());
                        return resObj;
                    } catch (BugSubsetException e) {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        OLogger.printlnOnLog("BugSubsetException occured : " + e.getMessage());
                        return resObj;
                    } catch (BugConflictException e) {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        OLogger.printlnOnLog("BugConflictException occured : " + e.getMessage());
                        return resObj;
                    } catch (GenericConflictException e) {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        OLogger.printlnOnLog("GenericConflictException occured : " + e.getMessage());
                        return resObj;
                    }
                }
            }
        }
        
        // Same verdict rules as the home check, but the session name is matched ignoring case.
        if (OPatchEnv.getSessionType().equalsIgnoreCase(
        "prereq")) {
            OneOffEntry[] conflictList = resObj.getListOfPatchesToBeMerged();
            if (conflictList != null && conflictList.length != 0) {
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            } else if (subsetPatches.size() == oneOffEntry.length) {
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            }else if (resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED ) {
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            }
        }
        
        // Any result short of FAILED is reported as PASSED here.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED ) {
            buff = new StringBuffer("\n" + "There are no conflicts/supersets." );
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkConflictAmongPatchesWithDetail Passed"));    
        } else if (OPatchEnv.getSessionType().equalsIgnoreCase(
        "prereq")) {
            if (superset) {
                ZOPErrorMessage.printErrorMessage(47);
            } 
            if(conflict) {
                ZOPErrorMessage.printErrorMessage(40);
            }
        }
        return resObj;
    }
    
    /**
     * Returns true when oldElem's ID appears among newElem's overlay IDs. The test is directional,
     * so swapping the arguments can give a different answer, and the ID match is exact and
     * case-sensitive.
     */
    public static boolean isOverLayOneOffs(String  oracleHomePath,
            OneOffEntry newElem,
            OneOffEntry oldElem)
    {
        String[] overLayIds =
            newElem.getTotalOverLayPatchIDs(oracleHomePath, new OneOffEntry[0]);
        for(int i = 0; i < overLayIds.length; i++)
        {
            if(overLayIds[i].equals(oldElem.getID()))
            {
                return true;
            }
        }
        return false;
    }

}
