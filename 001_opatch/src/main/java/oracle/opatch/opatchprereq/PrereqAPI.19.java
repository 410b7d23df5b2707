package oracle.opatch.opatchprereq;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import oracle.opatch.ConflictDetectable;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchOverCAS;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.cas.CASIntegrityServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;

public class PrereqAPI {

    static List<String> patchesToApplyList;
    private static List<String> failedPatches = new ArrayList<String>();

    private static String getErrorMessages(StringBuffer[] msgs) {
        String s = "";

        // At least 6 entries are required even though only the first is read; otherwise the result
        // is an empty string.
        if (msgs != null && msgs.length >= 6) {
            if (msgs[0] != null)
                s += OLogger.getString("OUI-67631", new Object[] {msgs[0]});
        }
        return s;
    }

    /**
     * Null becomes an empty string; anything else is trimmed.
     */
    private static String norm (String  s) {
        return (s == null) ? "" : s.trim();
    }

    /**
     * Returns date1 minus date2 in milliseconds, so a positive result means date1 is later. Each
     * date is read in its own zone, so the same wall-clock text in two zones one hour apart gives
     * plus or minus 3,600,000. A date that fails to parse counts as 0, and an unknown zone ID
     * falls back to GMT rather than throwing.
     */
    private static long compareDate (String date1, String zone1, String date2, String zone2) {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss 'hrs'", Locale.ENGLISH);
        long l1 = 0, l2 = 0;

        try {
            df.setTimeZone(TimeZone.getTimeZone(zone1));
        } catch (Exception ex) {
            OLogger.printStackTrace(ex) ;
        }

        try {
            l1 = df.parse(date1).getTime();
        } catch (Exception ex) {
            OLogger.printStackTrace(ex) ;
        }

        try {
            df.setTimeZone(TimeZone.getTimeZone(zone2));
        } catch (Exception ex) {
            OLogger.printStackTrace(ex) ;
        }

        try {
            l2 = df.parse(date2).getTime();
        } catch (Exception ex) {
            OLogger.printStackTrace(ex) ;
        }

        return l1 - l2;
    }


    /**
     * Check NApply input list of PatchObjects for different symbol patch components
     * whose actions touch the same file.
     * @param oracleHomePath : Oracle home path.
     * @param apObjects : The input list of PatchObjects.
     * @return The result after analyzing the conflict between different patch components.
     */
    public static PrereqResult checkPatchActionsForSymbolComponent(
            String oracleHomePath,
            PatchObject[] apObjects) {

        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer(
                "PrereqAPI::checkPatchActionsForSymbolComponent()");

        OLogger.debug(buff);

        // A null array is NOT_EXECUTED, while an empty array falls through to PASSED.
        if (apObjects == null) {
            buff = new StringBuffer("Input list of PatchObjects are 'null'");
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        // This map is created before the patch loop, so while patch i is checked it still holds
        // the symbol components of patches 0 to i. The scans below therefore cover all of them,
        // while the report names only patch i.
        HashMap dstFileMap = new HashMap();

        // Traverse through input PatchObjects to collect symbol files
        for (int i=0; i<apObjects.length; i++ ) {

            PatchComponent[] pcs = apObjects[i].getIncludedPatchComponents();

            for ( int j=0; j<pcs.length; j++ ) {

                // Only components with a symbol take part; others can never be reported here.
                if (pcs[j].hasSymbol()) {

                    String[] dirs = pcs[j].getProductDirectories(oracleHomePath);

                    // Map each product directory to the list of symbol components using it
                    for (int l=0; l<dirs.length; l++) {
                        // Null product directories are skipped and never become map keys.
                        if (dirs[l] != null) {
                            buff = new StringBuffer(
                                    "Setting up mapped producte directories "+
                                    "hashmap :\n");
                            buff.append("  key -> ");
                            buff.append(dirs[l] + "\n");
                            buff.append("  value -> [ PatchComponent: name=");
                            buff.append(pcs[j].getName());
                            buff.append(", version=");
                            buff.append(pcs[j].getVersion());
                            buff.append(", symbol=");
                            buff.append(pcs[j].getSymbolName());
                            buff.append("]");
                            OLogger.debug(buff);

                            if (dstFileMap.containsKey(dirs[l])) {
                                ((ArrayList)dstFileMap.get(dirs[l])).add(pcs[j]);
                            } else {
                                ArrayList symbolComps = new ArrayList();
                                symbolComps.add(pcs[j]);
                                dstFileMap.put(dirs[l], symbolComps);
                            }
                        }
                    }
                }
            }

            Iterator iter = dstFileMap.keySet().iterator();
            String key;
            ArrayList comps;
            PatchAction[] actions;
            PatchComponent pc;
            String dstPath;
            Object[] caArr;
            // HashMap to collect all of the destination file from all
            // ConflictDetctable action in different component.
            // key is the destination file
            // its value is a list of Object array which consist of
            // patch component and ConflictDectatable action which
            // touched the same file
            HashMap actionMap = new HashMap();

            // Loop thru all of the path having same as directory and retrieve
            // component which is not same and have performed some conflict
            // detectable action.
            while(iter.hasNext()) {
                key = iter.next().toString();
                comps = (ArrayList)dstFileMap.get(key);

                // if there is ONLY one component for that directory,
                // there is no need to check for symbol files
                if (comps.size() > 1) {
                    for(int j=0; j<comps.size(); j++) {
                        pc = (PatchComponent) comps.get(j);

                        actions = pc.getAllActions();

                        buff = new StringBuffer("Patch component [");
                        buff.append(pc.getName());
                        buff.append(", ");
                        buff.append(pc.getVersion());
                        buff.append(", ");
                        buff.append(pc.getSymbolName());
                        buff.append("] ");

                        for (int k=0; k<actions.length; k++) {
                            if (actions[k] instanceof ConflictDetectable) {
                                caArr = new Object[] {pc, actions[k]};

                                dstPath = actions[k].getParentFilePath(oracleHomePath);

                                StringBuffer actionBuff = new StringBuffer(buff.toString());
                                actionBuff.append("has action which touches \"");
                                actionBuff.append(dstPath);
                                actionBuff.append("\"");
                                OLogger.debug(actionBuff);

                                // Actions without a parent path are not collected, so they are
                                // never compared.
                                if ((dstPath != null) && !dstPath.equals(""))  {
                                    if (actionMap.containsKey(dstPath)) {
                                        ((ArrayList)actionMap.get(dstPath)).add(caArr);
                                    } else {
                                        ArrayList actionList = new ArrayList();
                                        actionList.add(caArr);
                                        actionMap.put(dstPath, actionList);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Now all touched files are collected in hashtable
            iter = actionMap.keySet().iterator();
            ArrayList pair;
            PatchComponent pc1, pc2;
            ConflictDetectable a1, a2;
            Object[] caArr2;
            boolean flag = false;
            // Loop thru all of the detected touched files and retieve same entry and verify if
            // same file is touched by any of two actions with different component
            // for same PatchObject
            while (iter.hasNext()) {
                key = iter.next().toString();
                pair = (ArrayList)actionMap.get(key);

                // If there is ONLY one action for that file path,
                // there is no need to check for symbol files
                if (pair.size() > 1) {
                    ArrayList doneActionList = new ArrayList();
                    for (int k=0; k<pair.size(); k++) {
                        caArr = (Object[])pair.get(k);
                        a1 = (ConflictDetectable)caArr[1];

                        for (int j=k+1; j<pair.size(); j++) {
                            caArr2 = (Object[])pair.get(j);
                            a2 = (ConflictDetectable) caArr2[1];

                            pc1 = (PatchComponent) caArr[0];
                            pc2 = (PatchComponent) caArr2[0];

                            // Only pairs from different components count. The j > k loop visits
                            // each unordered pair once, so 3 entries for one path give 3
                            // comparisons.
                            if (!pc1.equals(pc2)) {
                                if (ConflictHandler.compareFilesForConflict(a1.filesTouched(oracleHomePath), a2.filesTouched(oracleHomePath))) {
                                    // The header is written only for the first conflict of this
                                    // patch. Later conflicts append to the same buffer, so the
                                    // patch adds a single detail.
                                    if (!flag) {
                                        buff = new StringBuffer("Patch [ ");
                                        buff.append(apObjects[i].getPatchID());
                                        buff.append(" ] following symbol patch components are different");
                                        buff.append(" while they have actions which touch the same file :\n");
                                    }
                                    flag = true;
                                    buff.append("    Component [");
                                    buff.append(pc1.getName());
                                    buff.append(", ");
                                    buff.append(pc1.getVersion());
                                    buff.append(", ");
                                    buff.append(pc1.getSymbolName());
                                    buff.append("] and component [");
                                    buff.append(pc2.getName());
                                    buff.append(", ");
                                    buff.append(pc2.getVersion());
                                    buff.append(", ");
                                    buff.append(pc2.getSymbolName());
                                    buff.append("] have some action which touches the same file \"");
                                    buff.append(key);
                                    buff.append("\"");
                                }
                            }
                        }
                    }
                }
            }

            // flag is declared per patch, but FAILED on resObj persists across later patches.
            if (flag) {
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
            }
        }

        // Any status other than FAILED, including the untouched initial one, is reported as
        // PASSED.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        }

        return resObj;

    }

    /**
     * Checks if the required delete action exists in the Oracle Home. In other words
     * if all required snowball delte action exists in the OracleHome.
     * @param oracleHomePath : Oracle home path.
     * @param patchObjects  Patches for which curent OracleHome should be checked.
     * @return PASSED if all required delete actions are satisfied, FAILED otherwise.
     */
    public static PrereqResult checkIfRequiredDeleteActionExist(
            String oracleHomePath,
            PatchObject[] patchObjects) {

        StringBuffer buff = new StringBuffer("PrereqAPI::checkIfRequiredDeleteActionExist()");

        OLogger.debug(buff);

        StringBuffer patchInfo = new StringBuffer("");
        boolean inputFault = false;
        PrereqResult resObj = new PrereqResult();
        IIPMReadServices readServices=null;
        buff =new StringBuffer("");

        try {
            // get the prereq session based on OH
            readServices = PrereqSession.getReadServices(oracleHomePath);
        } catch (Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.debug(new StringBuffer("Throwable occured: " + t.getMessage()));
            resObj.addDetail(t);
            return resObj;
        }

        Map<String, String> copyFileVerMap = new HashMap<String, String>();
        // In two-phase mode, the cached fv_oh.txt is reused when it exists and parses. Otherwise
        // the versions are rebuilt from the inventory.
        if (OPatchEnv.isFATwoPhase())
        {
            boolean fvExist = ProcessFileVersions.existFvOh(oracleHomePath);
            if (fvExist)
            {
                OLogger.printlnOnLogAndVerbose("\ncheckIfRequiredDeleteActionExist: Parse cached fv_oh to get HashTable of all installed Snowball Copy Actions Filenames with their versions...");
                try
                {
                    NApplyDataSerializer serializer = new NApplyDataSerializer();
                    copyFileVerMap = serializer.deserializeFileVersion(OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "fv_oh.txt");
                } catch (Exception e)
                {
                    e.printStackTrace();
                    OLogger.printlnOnLogAndVerbose("Unable to parse cached OH files.");
                    // Parsing failed, so the file versions are re-generated below.
                    fvExist = false;
                }
            }
            if (!fvExist)
            {
                OLogger.printlnOnLogAndVerbose("\ncheckIfRequiredDeleteActionExist: Cached fv_oh does not exist or is invalid, re-generate it.");
                // Rebuilding needs a loaded inventory; without one the whole check fails before
                // any patch is examined.
                if (!readServices.isInventoryLoaded()) {
                    buff = new StringBuffer("Unable to get Inventory Session object");
                    resObj.addDetail(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    return resObj;
                }
                copyFileVerMap = OPatchSessionHelper.getCopyFileVer(readServices);
            }
        } else
        {
            // Collect the installed copy action file versions from the inventory
            OPatchSessionHelper.getCopyActionVer(readServices);
            copyFileVerMap = DeleteAction.getCopyFileVer();
        }

        // This local list shadows the static failedPatches field, so IDs collected here reach only
        // the report below and never getFailedPatches().
        List<String> failedPatches = new ArrayList<String>();
        // patchObjects must be non-null; unlike the symbol check, there is no null guard here.
        for (int i=0; i<patchObjects.length;i++)
        {
            ListIterator dActions = patchObjects[i].getAllIncludedDeleteActions();
            patchInfo = new StringBuffer(" Patch " + patchObjects[i].getPatchID() + " : \n");

            while(dActions.hasNext())
            {
                DeleteAction da = (DeleteAction)dActions.next();
                if(da.isSnowBallDeleteAction() )
                {
                    String filename = da.getFileName();
                    File deleteFileInOH = new File(oracleHomePath + File.separator + filename);
                    // "lemax.version" stands in when the action has no version. Through the "le"
                    // branch below, such a required action passes as soon as the file exists.
                    String fileVersion = da.isHasFileVersion() ? da.getFileVersion() : "lemax.version";

                    // Only required snowball delete actions are checked; the rest are ignored.
                    if(da.getIsReq()==true)
                    {
                        if(!deleteFileInOH.exists())
                        {
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            buff.append("  \tRequired Delete Action ").append(filename)
                            .append(" with version ").append(da.getFileVersion())
                            .append(" failed, the target file doesn't exist in oracle home");
                            inputFault = true;
                        }
                        else {
                            int retVal = 0;

                            // An "le" prefix marks an upper bound. For "le12.1", the installed
                            // version is compared with "12.1", and only a result of -1 passes.
                            if (fileVersion.startsWith("le")) {
                                if ("lemax.version".equals(fileVersion)) {
                                    continue;
                                }

                                String updateVersion = fileVersion.substring(2);
                                // A file missing from copyFileVerMap gives a null present version,
                                // which is passed on as is.
                                String presentVersion = (String) copyFileVerMap.get(filename);
                                retVal = OPatchSessionHelper.isGreaterDecimal(presentVersion,
                                        updateVersion);

                                if (retVal != -1) {
                                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                                    buff.append("  \tRequired Delete Action ").append(filename)
                                            .append(" with version ")
                                            .append(da.getFileVersion())
                                            .append(" failed, it has no subset action in oracle home.");
                                    inputFault = true;
                                }
                                continue;
                            }

                            String presentVersion = (String) copyFileVerMap.get(filename);
                            // Without the prefix, an exact version is required, and only a result
                            // of 0 passes.
                            retVal = OPatchSessionHelper.isGreaterDecimal(presentVersion, fileVersion);
                            if (retVal != 0) {
                                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                                buff.append("  \tRequired Delete Action ").append(filename)
                                        .append(" with version ").append(da.getFileVersion())
                                        .append(" failed, the target file doesn't ")
                                        .append("exist in oracle home.");
                                inputFault = true;
                            }
                        }
                    }
                }
            }

            // inputFault and buff are per patch: each failing patch adds one detail and its ID,
            // then both are reset for the next patch.
            if(inputFault)
            {
                buff.append("\n");
                patchInfo.append(buff);
                inputFault = false;
                resObj.addDetail(patchInfo.toString());
                failedPatches.add(patchObjects[i].getPatchID());
            }
            patchInfo =  new StringBuffer();
            buff = new StringBuffer();
        }

        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        } else if (OPatchEnv.isContinueOnPrereqFailure()){
            for (String patchId : failedPatches) {
                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_IF_REQUIRED_DELETE_ACTION_EXIST, resObj,
                        OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }

        return resObj;

    }

    /*
     * Post processing the Content of the conflict matrix messages
     */
    private static void checkConflictZOPMessage(ConflictMatrixOutput resObj, CheckConflictAdapter adapter)
    {
        // Messages are printed only for a failed result in a "prereq" session. Both may print,
        // superset first. getSessionType() must be non-null.
        if ((resObj.getResult() == PrereqResult.ExecuteStatus.FAILED) && OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
        {
            if (adapter.hasSupersetFlag())
            {
                ZOPErrorMessage.printErrorMessage(47);
            }
            if (adapter.isConflictStatusCode())
            {
                ZOPErrorMessage.printErrorMessage(40);
            }
        }
    }

    /**
     * Checks whether the last opatch operation is completed
     * @param oracleHomePath
     * @return The result whether the last operation is completed
     */
    public static PrereqResult checkIsLastCheckpointCompleted(String oracleHomePath){
        StringBuffer buff = new StringBuffer("PrereqAPI::checkIsLastCheckpointCompleted(). "
                + "Oracle Home path:"+oracleHomePath);
        OLogger.debug(buff);

        PrereqResult resObj = new PrereqResult();

        // When CAS is unsupported, the check is NOT_EXECUTED rather than PASSED or FAILED.
        if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
            // CAS feature is support, check if last operation is completed
            try {
                // First, initialize CAS
                OPatchOverCAS.INSTANCE.initializeCAS(oracleHomePath);

                CASIntegrityServices cis = new CASIntegrityServices();
                boolean result = cis.isLastCheckpointCompleted(oracleHomePath);
                if (result) {
                    resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                    String msg = "Prereq checkIsLastCheckpointCompleted Passed.";
                    resObj.addDetail(msg);
                }
                else {
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    String msg = "Prereq checkIsLastCheckpointCompleted Failed.";
                    resObj.addDetail(msg);
                }
            } catch (Throwable t) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                String msg = "Throwable occured: " + t.getMessage();
                resObj.addDetail(msg);
                OLogger.debug(buff.append(msg));
            }
            finally {
                // at the end, clean up CAS
                OPatchOverCAS.INSTANCE.cleanupCAS();
            }

        } else {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            String msg = "CAS is not supported.";
            resObj.addDetail(msg);
            OLogger.debug(buff.append(msg));
        }
        return resObj;
    }

    /**
     * Get global variable - patchesToApplyList
     */
    public static List<String> getPatchesToApplyList(){
        // Returns the stored list itself, so callers share it with every other reader.
        return patchesToApplyList;
    }

    /**
     * Set global variable - patchesToApplyList
     */

    public static void setPatchesToApplyList(List<String> patchesToApplyList) {
        PrereqAPI.patchesToApplyList = patchesToApplyList;
    }
    
    /**
     * Get failedPatches
     */
    public static List<String> getFailedPatches() {
        return failedPatches;
    }
    
    /**
     * Set failedPatches
     */
    public static void setFailedPatches(List<String> failedPatches) {
		// Replaces the shared list reference; checkIfRequiredDeleteActionExist does not write to
		// it.
		PrereqAPI.failedPatches = failedPatches;
	}
}
