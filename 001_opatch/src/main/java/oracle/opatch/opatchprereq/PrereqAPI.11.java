package oracle.opatch.opatchprereq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OneOffEntry;
import oracle.opatch.Rules;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

public class PrereqAPI {
    /**
     * Must be assigned before checkIfOHLockedForPatching runs in continue-on-prereq-failure mode,
     * because that path iterates over it for every patch to apply.
     */
    static List<String> patchesToApplyList;
    
    /**
     * Returns true if newElem is an overlay on oldElem else returns false
     * @param newElem
     * @param oldElem
     * @return boolean
     */
    public static boolean isOverLayOneOffs(OneOffEntry newElem, OneOffEntry oldElem){
        // The first overlay ID equal to oldElem's ID gives true; an empty overlay list gives
        // false.
        String[] overLayIds=newElem.getOverLayPatchIDs();
        for(int i=0; i<overLayIds.length; i++){
            if(overLayIds[i].equals(oldElem.getID())){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns PrereqResult object
     * Checks if patch_locked is present in the oracleHomePath
     * @param oracleHomePath
     * @return PrereqResult object
     */
    public static PrereqResult checkIfOHLockedForPatching(String oracleHomePath){
        PrereqResult resObj = new PrereqResult();
        OLogger.debug(new StringBuffer("PrereqAPI::checkIfOHLockedForPatching()"));
        StringBuffer buff = new StringBuffer(oracleHomePath);
        // For example, "/u01/oh" becomes "/u01/oh/.patch_storage/patch_locked" on a system whose
        // separator is "/".
        buff.append(File.separator)
            .append(".patch_storage")
            .append(File.separator)
            .append("patch_locked");
        File lockFile = new File(buff.toString());
        // The file's existence alone fails the check; its contents are only reported.
        if(lockFile.exists()) {
            buff = new StringBuffer("Lock file exists, with contents:\n");
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
            {
                ZOPErrorMessage.printErrorMessage(41);
            }           
            // Both readers are closed on every path. A read error keeps the FAILED result and adds
            // the exception as a detail.
            try (FileReader fr = new FileReader(lockFile);
                 BufferedReader br = new BufferedReader(fr)) {
                String line = br.readLine();
                while(line != null) {
                    // readLine strips line terminators, so "\n" is appended again to keep the
                    // original line breaks.
                    resObj.addDetail(line + "\n");
                    buff.append(line + "\n");
                    line = br.readLine();
                }
                OLogger.printlnOnLog(buff.toString());
            } catch (IOException e) {
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured: ");
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
            }
            // In continue mode the same failed result is recorded against every patch that is
            // about to be applied.
            if(OPatchEnv.isContinueOnPrereqFailure()) {
                for(String patchId : patchesToApplyList)
                    OUSession.addPrereqResultForPatchesToReport(patchId,
                            OPatchPatchPrereq.CHECK_IF_ORACLE_HOME_ALREADY_LOCKED_FOR_PATCHING,
                            resObj,
                            OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
            return resObj;
        }
        // Reached only when no lock file exists.
        buff = new StringBuffer("\nOracle Home is free and can be used for patching.");
        OLogger.verbose(OPatchSession.PREREQ, buff);

        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        OLogger.debug(new StringBuffer("Prereq checkIfOHLockedForPatching Passed"));
        return resObj;
    }
    
    /**
     * Returns ConflictOutput object 
     * Checks for superset, subset and actual conflict between given patches
     * @param oracleHomePath
     * @param piOneOffs
     * @return ConflictOutput object 
     */
    public static ConflictOutput checkConflictAmongPatches(String oracleHomePath,
            OneOffEntry[] piOneOffs){
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        ConflictOutput resObj = new ConflictOutput();
        resObj = adapter.checkConflictAmongPatches(oracleHomePath,
                piOneOffs);
        // Only in continue mode: each patch to be merged is reported as FAILED. Each patch that is
        // not needed gets its own PASSED result and is reported as SKIP.
        if(OPatchEnv.isContinueOnPrereqFailure()) {
            for(OneOffEntry ooe : resObj.getListOfPatchesToBeMerged())
                OUSession.addPrereqResultForPatchesToReport(ooe.getID(),
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES,
                        resObj,
                        OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            for(OneOffEntry ooe : resObj.getListOfPatchesNotNeeded()) {
                PrereqResult pr = new PrereqResult();
                StringBuilder buff = new StringBuilder();
                buff.append("\nFollowing patches are not required, ");
                buff.append("as they are subset of the patches in Oracle Home or subset of the patches in the given list : \n");
                buff.append(ooe.getID()).append("\n");
                pr.addDetail(buff.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
                OUSession.addPrereqResultForPatchesToReport(ooe.getID(),
                                                            OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES,
                                                            pr,
                                                            OPatchAnalysisReport.PrereqStatusForPatch.SKIP);

            }
        }
        return resObj;
    }

    public static ConflictOutput checkConflictAmongPatches_backup(String oracleHomePath,
            OneOffEntry[] oneOffEntry){
        ConflictOutput resObj = new ConflictOutput();
        StringBuffer buff=new StringBuffer("PrereqAPI::checkConflictAmongPatches()");

        OLogger.debug(buff);
        PrereqSet[] conflictsList = new PrereqSet[oneOffEntry.length];
        PrereqSet B = new PrereqSet();
        PrereqSet C = new PrereqSet();
        PrereqSet D = new PrereqSet();
        OneOffEntry newElement = null;
        int a_Length = oneOffEntry.length;

        String[] filesThatConflict=null;
        String[] bugsThatSuperset=null;
        String[] bugsThatConflict=null;
        String[] bugsThatSubset=null;
        OneOffEntry[] ckList=null;
        boolean newElemNotNeeded=false;
        ConflictHandler conflictHandler =
                new ConflictHandler(true, true,
            true, true);
        HashMap super_sub = new HashMap();
        HashMap indexList = new HashMap();
        for(int j=0;j<a_Length;j++) {

            newElement = oneOffEntry[j];
            buff = new StringBuffer("Checking conflicts for patch : ");
            buff.append(newElement.getID());
            OLogger.debug(buff);
            newElemNotNeeded=false;



            conflictsList[j] = new PrereqSet();
            // Snapshot of the kept patches taken before the inner loop, so moves into or out of B
            // during the pairwise checks do not change which patches this new patch is compared
            // against.
            OneOffEntry[] old_B = B.getAllElements();
            for(int i=0;i<old_B.length;i++) {

                // Fresh single-element arrays for each pair, so the handler compares the new patch
                // against exactly one kept patch at a time.
                ckList=new OneOffEntry[1];
                filesThatConflict=new String[1];
                bugsThatSuperset=new String[1];
                bugsThatConflict=new String[1];
                bugsThatSubset=new String[1];


                ckList[0] = old_B[i];

                String[] bugsToFix = newElement.getBugIDsFixed();
                try {
                    // check bug superset
                    if(conflictHandler.isBugSuperset(ckList,
                        bugsToFix,
                        bugsThatSuperset)) {
                        // When the rules say not to error, the superset relation is only logged
                        // and none of B, C or D changes.
                        if(Rules.shouldErrorOnConflictAmongPatches(newElement,
                                old_B[i], oracleHomePath)) {
                            if(!conflictHandler.isFileSuperset(ckList[0],
                                    newElement.getPatchActions())) {
                                OLogger.debug(OLogger.getString("OUI-67644",
                                    new Object[] { newElement.getID(),
                                    ckList[0].getID() }));
                            }
                            OneOffEntry subSetElement =
                                    (OneOffEntry)old_B[i];
                            D.add(subSetElement);
                            B.delete(subSetElement);
                            // If the dropped subset was in conflict, the superseding patch takes
                            // its place in C, so the conflict is not lost.
                            if(C.contains(subSetElement))
                            {
                                C.delete(subSetElement);
                                if(!C.contains(newElement))
                                    C.add(newElement);
                            }
                            updateSuperSubRelationship(super_sub, newElement, subSetElement);
                            OLogger.printlnOnLog("Patch " + newElement.getID() + " is superset of " + old_B[i].getID());
                        } else
                            OLogger.printlnOnLog( new StringBuilder().append("Bug Superset ignored between Patches \"").append(newElement.getID()).
                                    append("\" and \"").append(old_B[i].getID()).append("\"").append(" because patching model is ").append( "snowball" ).toString());
                    } else if(conflictHandler.isBugSubset(ckList,
                        bugsToFix,
                        bugsThatSubset)) {
                        // The new patch is not needed; the flag keeps it out of B after the loop,
                        // but comparisons against the remaining kept patches still run.
                        D.add(newElement);
                        newElemNotNeeded=true;
                        B.delete(newElement);
                        if(C.contains(newElement))
                        {
                            C.delete(newElement);
                            if(!C.contains(old_B[i]))
                                C.add(old_B[i]);
                        }
                        updateSuperSubRelationship(super_sub, old_B[i], newElement);
                        OLogger.printlnOnLog("Patch " + newElement.getID() + " is subset of " + old_B[i].getID());
                    } else if (conflictHandler.isBugConflict(ckList,
                        bugsToFix,
                        bugsThatConflict)) {
                        if (Rules.shouldErrorOnConflictAmongPatches(newElement,
                                old_B[i], oracleHomePath)) {
                            C.add(old_B[i]);
                            C.add(newElement);
                            conflictsList[j].add(old_B[i]);
                            // indexList maps each kept patch to its position in oneOffEntry, so
                            // the conflict is also recorded from the older patch's side; a patch
                            // with no entry gets no reverse link.
                            if(indexList.size() > i && indexList.size() != 0)
                            {
                                Integer index = (Integer)indexList.get(old_B[i]);
                                if(index != null)
                                    conflictsList[index.intValue()].add(newElement);
                            }
                            OLogger.printlnOnLog("Patch " + newElement.getID() + " has Bug conflict with " + old_B[i].getID());
                        } else
                            OLogger.printlnOnLog( new StringBuilder().append("Bug Conflict ignored between Patches \"").append(newElement.getID()).
                                    append("\" and \"").append(old_B[i].getID()).append("\"").append(" because patching model is ").append( "snowball" ).toString());
                    } else if (conflictHandler.isGenericConflict(oracleHomePath,
                        ckList, newElement.getPatchActions(),
                        filesThatConflict)) {
                        if (Rules.shouldErrorOnConflictAmongPatches(newElement,
                                old_B[i], oracleHomePath)) {
                            C.add(old_B[i]);
                            C.add(newElement);
                            conflictsList[j].add(old_B[i]);
                            if(indexList.size() > i && indexList.size() != 0)
                            {
                                Integer index = (Integer)indexList.get(old_B[i]);
                                if(index != null)
                                    conflictsList[index.intValue()].add(newElement);
                            }
                            OLogger.printlnOnLog("Patch " + newElement.getID() + " has Generic conflict with " + old_B[i].getID());
                        } else
                            OLogger.printlnOnLog( new StringBuilder().append("Generic Conflict ignored between Patches \"").append(newElement.getID()).
                                    append("\" and \"").append(old_B[i].getID()).append("\"").append(" because patching model is ").append( "snowball" ).toString());
                    }
                } catch (BugSupersetException e) {
                    // Any handler exception abandons the whole check and returns the partial
                    // result as NOT_EXECUTED.
                    resObj.addDetail(e);
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    OLogger.printlnOnLog("BugSupersetException occured : " +
                        e.getMessage());
                    return resObj;
                } catch (BugSubsetException e) {
                    resObj.addDetail(e);
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    OLogger.printlnOnLog("BugSubsetException occured : " +
                        e.getMessage());
                    return resObj;
                } catch (BugConflictException e) {
                    resObj.addDetail(e);
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    OLogger.printlnOnLog("BugConflictException occured : " +
                        e.getMessage());
                    return resObj;
                } catch (GenericConflictException e) {
                    resObj.addDetail(e);
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    OLogger.printlnOnLog("GenericConflictException occured : " +
                        e.getMessage());
                    return resObj;
                }

            }
            if(!newElemNotNeeded) {
                B.add(newElement);
                // Stores j so that later patches conflicting with this one can add themselves to
                // conflictsList[j].
                indexList.put(newElement, new Integer(j));
                OLogger.debug(new StringBuffer("Patch " +
                        newElement.getID() + " is not subset of any other patch processed till now"));
            }

        }
        // A conflict needs two patches, so a lone patch left in C, for example after its partner
        // was superseded, is treated as a normal patch to apply.
        if(C.size() == 1) {
            B.add(C.getElement(0));
            C.delete(0);
        }
        updateConflictRelationships(super_sub, oneOffEntry, new OneOffEntry[0], conflictsList, C);
        resObj.update(B.delete(C),C,D);
        
        //Process overLays
        resObj = processOverLay(oneOffEntry, resObj, conflictsList, oracleHomePath);
        
        // In a prereq session the result follows the merge list: empty or null gives PASSED unless
        // the check was NOT_EXECUTED, otherwise FAILED. Other sessions keep the result from
        // processOverLay.
        if(OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
        {
        	OneOffEntry[] conflictList = resObj.getListOfPatchesToBeMerged();
	        if(conflictList == null || conflictList.length == 0)
	        {
	             if(resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED)
	             	resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
	        }
	        else
	        	resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
        }        
        return resObj;
    }


    /**
     * Checks the given patches for conflicts against the patches installed in the Oracle Home.
     * @param oracleHomePath
     * @param piOneOffs
     * @return ConflictOutput object
     */
    public static ConflictOutput checkConflictAgainstOH(
            String oracleHomePath,
            OneOffEntry[] piOneOffs){
    	
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        OneOffEntry[] pohOneOffs = null;
        // Any Throwable, including Errors and a null patch list at the length check, ends the
        // check as NOT_EXECUTED instead of propagating.
        try {
            pohOneOffs = getInstalledOneOff(oracleHomePath);
            if(pohOneOffs.length != 0) {
                StringBuffer oBuf = new StringBuffer("\nList of patches in the OH :\n");
                int ohLen = pohOneOffs.length;
                for(int i=0; i< ohLen; i++) {
                    oBuf.append(pohOneOffs[i].getID());
                    // The separator is left off after the last ID, giving "A, B, C".
                    if(i != ohLen-1) oBuf.append(", ");
                }
                OLogger.debug(oBuf);
            }
        } catch(Throwable t) {
            ConflictOutput neResObj = new ConflictOutput();
            neResObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            StringBuffer buff = new StringBuffer("Throwable Occured: " + t.
                    getMessage());
            buff.append(
            "\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());
            // The detail is stored as an Exception, so the Throwable is converted into one that
            // keeps the original message and stack trace.
            Exception e = new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            neResObj.addDetail(e);
            return neResObj;
        }
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(piOneOffs.length,piOneOffs.length);
        // The adapter's result replaces the matrix sized from the input patch count.
        resObj = adapter.checkConflictAgainstOHWithDetail(oracleHomePath, piOneOffs, pohOneOffs);
        checkConflictZOPMessage(resObj, adapter);
        return resObj;
    }

}
