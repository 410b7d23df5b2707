package oracle.opatch.opatchprereq;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

/*
* checkRollbackableForFusionApps()
*
* Logic:
* o Get an array of OneOffEntries for patches that are to be applied.
* o Get an array of patches installed in the Oracle Home.
* o Find and keep the earliest applied patch date of the above selected patches.
* o Out of the patches installed in Oracle Home, find patches that were not applied before
*   that date.
* o If such patches don't exist then return PASS, else FAIL.
*
* checkNoOpPatches()
*
* Input Params:
* oracleHomePath: Oracle home path.
* patchObjects: An array of PatchObjects.
* store: A Vector object that receives the patch IDs of the No-Op patches
*
* Returns:
* PrereqResult object with:
* - Result set to PASSED / FAILED based on the No-Op check result.
*
* Errors:
*   1. Input array of PatchObjects is null
*
* DUPLICATE PATCH CHECK:
*
* This API is a wrapper to CheckPatchInterPrereqEngine.checkDuplicatePatch()
* INPUT:
*  arg1: OracleHome path
*  arg2: Empty array to collect the duplicate patches
*        (Collects OneOffEntry object instances of the duplicate patches)
*  arg3: Array of OneOffEntry objects (array of patches to be installed)
* OUTPUT: PrereqResult object, which will report FAILED, if any duplicate patches exist
* and PASSED if there are no duplicate patches
*
* IDENTICAL PATCH CHECK:
* This API is a wrapper to CheckPatchInterPrereqEngine.checkIdenticalPatch()
* INPUT:
*  arg1: OracleHome path
*  arg2: Empty array to collect the identical patches
*  arg3: Array of OneOffEntry objects (array of patches to be installed)
*
* OUTPUT: PrereqResult object, which will report FAILED, if there exist identical patches
* and PASSED if there aren't any
*
*/

public class PrereqAPI
{

     

    public static PrereqResult checkRollbackableForFusionApps(String oracleHomePath, PatchObject[] patchObjects)
    {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRollbackableForFusionApps()");
        OLogger.debug(buff);
        try
          {
            int modelCode = PatchingModel.returnModelCode(oracleHomePath);
            // Models 1 and -1 pass without reading the inventory.
            if(modelCode == 1 || modelCode == -1)
            {
                 
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                return resObj;
            }
            IIPMReadServices readServices = null;
            try
              {
                readServices = PrereqSession.getReadServices(oracleHomePath);
              }
              catch (Throwable t)
              {
                // A failure to open the inventory is reported as NOT_EXECUTED rather than FAILED.
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                OLogger.debug(new StringBuffer("Throwable occured: " + t.getMessage()));
                resObj.addDetail(t);
                return resObj;
              }
            if (!readServices.isInventoryLoaded())
              {
                buff = new StringBuffer("Unable to get a Inventory Session object");
                resObj.addDetail(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                if (OPatchEnv.isContinueOnPrereqFailure()) {
                    for (PatchObject patch : patchObjects) {
                        // In continue mode every incoming patch is recorded as failed, because no
                        // comparison could be made.
                        OUSession.addPrereqResultForPatchesToReport(patch.getPatchID(), OPatchPatchPrereq.CHECK_ROLLBACKABLE, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                    }
                }
                return resObj;
              }
            // A null patchObjects throws here and is turned into NOT_EXECUTED by the outer catch.
            OneOffEntry[] selectedoneoffs = new OneOffEntry[patchObjects.length];
            for(int pObjIter = 0; pObjIter < patchObjects.length; pObjIter++)
            {
                selectedoneoffs[pObjIter] = patchObjects[pObjIter].toOneOffEntry(oracleHomePath);
            }
            OneOffEntry[] installedoneoffs = readServices.getInstalledPatches();
            // Starts at the current time and is lowered only by selected patches found in the
            // inventory. If none of them is installed, only installed patches applied at or after
            // this moment count as newer, so the check passes unless such dates exist.
            Date oldest = new Date();
            for (int i = 0; i < installedoneoffs.length; i++)
              {

                for (int j = 0; j < selectedoneoffs.length; j++)
                  {
                    if (selectedoneoffs[j].equals(installedoneoffs[i]))
                      {
                        // The selected entry is replaced by the installed instance so that the
                        // applied date comes from the inventory. Matching is decided by
                        // OneOffEntry.equals.
                        selectedoneoffs[j] = installedoneoffs[i];
                        Date appliedDate = selectedoneoffs[j].getAppliedDate();
                        oldest = appliedDate.before(oldest)? appliedDate : oldest;
                      }
                  }
              }
            StringBuffer listOfNewerPatches = new StringBuffer("");
            List<String> newerPatches = new ArrayList<>();
            boolean newerPatchesFound = false;
            boolean newerInstance = false;
            for (int i = 0; i < installedoneoffs.length; i++)
              {
                // "Not before" means a patch applied at exactly the oldest date counts as newer
                // unless it is itself selected. Example: selected A applied on the 10th and B on
                // the 5th gives an oldest date of the 5th. Installed C, applied on the 7th, fails
                // the check; installed D, applied on the 1st, is ignored.
                if (!installedoneoffs[i].getAppliedDate().before(oldest))
                  {
                    newerInstance = true; //default value;
                    for (int j = 0; j < selectedoneoffs.length; j++)
                      {
                        if (selectedoneoffs[j].equals(installedoneoffs[i]))
                          {
                            newerInstance = false;
                            break;
                          }
                      }
                    if (newerInstance)
                      {
                        newerPatchesFound = true;
                        listOfNewerPatches.append(installedoneoffs[i].getID());
                        listOfNewerPatches.append(" ");
                        newerPatches.add(installedoneoffs[i].getID());
                      }
                  }
              }
            if (newerPatchesFound)
              {
                String msg = OLogger.getString("OUI-67641", new Object[] { listOfNewerPatches.toString() });
                resObj.addDetail(msg);
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
              }
            // FAILED can only come from the newer-patches branch, since the earlier FAILED path
            // already returned. In continue mode the newer installed patches, not the incoming
            // ones, are reported as failed.
            if(resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
            {
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            }
            else if (OPatchEnv.isContinueOnPrereqFailure()) {
                for (String patchId : newerPatches) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ROLLBACKABLE, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
            return resObj;
          }
          catch (Exception e)
          {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.debug(new StringBuffer("Throwable occured: " + e.getMessage()));
            resObj.addDetail(e);
            return resObj;
          }
    }

    /**
     * Returns the total length in bytes of all regular files below path, recursing into
     * subdirectories. Returns 0 for a path that lists nothing.
     */
    public static long getDirSize(File path) 
    {
            long size = 0;
            File[] files = path.listFiles();
            // listFiles() gives null for unreadable directories
            if (files == null)
                return size;
            Iterator path_iterator = Arrays.asList(files).iterator();
             while(path_iterator.hasNext()) 
             {
                   File current_file = (File)path_iterator.next();
                   // Anything that is not a regular file is recursed into. A non-directory then
                   // lists as null and adds 0.
                   if (current_file.isFile())
                        size+=current_file.length();
                   else
                      size+=getDirSize(current_file);
             }
             return size;

     }
    
    /**
     * No-op patch IDs are appended to the caller's store. In model 2, store is also passed on to
     * checkFileVersions.
     */
    public static PrereqResult checkNoOpPatches(String oracleHomePath, PatchObject[] patchObjects, Vector store)
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkNoOpPatches()");
        OLogger.debug(buff);
        
        PrereqResult resObj = new  PrereqResult();
        boolean noOpPatchFound = false;
        Vector snowBallNoOpList = new Vector();
        PatchObject[] checkSnowBallNoOpList = new PatchObject[0];
        
        // A null array is reported as FAILED, not NOT_EXECUTED, and store is left untouched.
        if (patchObjects == null) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail("Input array of PatchObjects is null.");
            return resObj;
        }
        int modelCode = PatchingModel.returnModelCode(oracleHomePath);
        StringBuffer listOfNoOpPatches = new StringBuffer("The following no-op. patches have no components compatible with that of the Oracle Home to patch.\n");
        for (int i = 0; i < patchObjects.length; i++)
        {
            String patchID = patchObjects[i].getPatchID();
            boolean isNoOp = isNoOpPatch(oracleHomePath, patchObjects[i]);
            if (isNoOp)
            {
                noOpPatchFound = true;
                listOfNoOpPatches.append(" ");
                listOfNoOpPatches.append(patchID);
                store.add(patchID);
            }
            else
            {
                snowBallNoOpList.add(patchObjects[i]);
            }
        }
        
    // If every patch is a no-op, checkFileVersions receives an empty array rather than null.
    if (snowBallNoOpList != null && snowBallNoOpList.size() !=0) {
        checkSnowBallNoOpList = new PatchObject[snowBallNoOpList.size()];
        snowBallNoOpList.toArray(checkSnowBallNoOpList);
    }
    
    // model code 2 is the snowball patching model
    if (modelCode != 2) {
            if(noOpPatchFound) {
                resObj.addDetail(listOfNoOpPatches.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                return resObj; 
            }
            else {
                OLogger.printlnOnLogAndVerbose("None of the selected patches are no-op. patches.." );
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                return resObj;
            }
    }
    else {
        StringBuffer listOfNoOpSnowball = new StringBuffer();
        if (noOpPatchFound) {
            listOfNoOpSnowball.append(listOfNoOpPatches.toString());
            listOfNoOpSnowball.append("\n");
        }
        
        // In the snowball model, patches that passed the no-op test are also checked by file
        // versions. A FAILED result there makes the whole check fail.
        PrereqResult sbFileVersions;
        sbFileVersions = PrereqAPI.checkFileVersions(oracleHomePath, checkSnowBallNoOpList,  store);
        if (sbFileVersions.getResult() == PrereqResult.ExecuteStatus.FAILED ) {
            noOpPatchFound = true;
            Vector result =sbFileVersions.getResultDetails(); 
            for (int k=0; k< result.size(); k++) {
            // Every detail of that result is cast to String, so a non-String detail throws
            // ClassCastException.
            listOfNoOpSnowball.append((String)result.get(k));
            }
        }
                
        if (noOpPatchFound) {
            resObj.addDetail(listOfNoOpSnowball.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            return resObj;
       }
       else {
            OLogger.printlnOnLogAndVerbose("None of the selected patch(es) are no-op. patch(es)" );
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            return resObj;
       }
     } 
    
    }
    
    public static PrereqResult checkDuplicatePatch(String oh, ArrayList exitPatches, OneOffEntry [] pIs)
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkDuplicatePatch()");
        OLogger.debug(buff);
        
        PrereqResult pr = new PrereqResult();
        
        //check for patching model
        int modelCode = PatchingModel.returnModelCode(oh);
        // In model 2 the check is skipped and exitPatches is not filled.
        if( modelCode == 2) {
            pr.setResult(PrereqResult.ExecuteStatus.PASSED);
            String msg =  "For snowball patching model, let all incoming patches in \n.";
            pr.addDetail(msg);
            buff.setLength(0);
            OLogger.debug(buff.append(msg));
            return pr;
        }
         
        ICheckPatchPrereqEngine eng = new CheckPatchInterPrereqEngine();
        // The engine's result replaces pr entirely.
        pr = eng.checkDuplicatePatch(oh, exitPatches, pIs);
        
        return pr;
    }
    
    public static PrereqResult checkIdenticalPatch(String oh, ArrayList exitPatches, OneOffEntry [] pIs)
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkIdenticalPatch()");
        OLogger.debug(buff);
        
        PrereqResult pr = new PrereqResult();
        
        //check for patching model
        int modelCode = PatchingModel.returnModelCode(oh);
        if( modelCode == 2) {
            pr.setResult(PrereqResult.ExecuteStatus.PASSED);
            String msg =  "For snowball patching model, let all incoming patches in \n.";
            pr.addDetail(msg);
            buff.setLength(0);
            OLogger.debug(buff.append(msg));
            return pr;
        }
        ICheckPatchPrereqEngine eng = new CheckPatchInterPrereqEngine();
        pr = eng.checkIdenticalPatch(oh, exitPatches, pIs);
        // Each entry in exitPatches must be a OneOffEntry. In continue mode each one is reported
        // as SKIP for this check.
        if(OPatchEnv.isContinueOnPrereqFailure()) {
            for(int i = 0; i < exitPatches.size(); ++i) {
                OneOffEntry ooe = (OneOffEntry)exitPatches.get(i);
                OUSession.addPrereqResultForPatchesToReport(ooe.getPatchID(), OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME, pr, OPatchAnalysisReport.PrereqStatusForPatch.SKIP);
            }
        }
        
        return pr;
    }

    public static PrereqResult OLD_checkIdenticalPatch(String oh, ArrayList exitPatches, OneOffEntry [] pIs)
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkIdenticalPatch()");
        OLogger.debug(buff);
        
        PrereqResult pr = new PrereqResult();
        
        //check for patching model
        int modelCode = PatchingModel.returnModelCode(oh);
        // True only when the system property is set to "true", ignoring case.
        boolean calledFromOUI = Boolean.getBoolean("oracle.opatch.opatchprereq.calledFromOUI");
        
        // An empty incoming list returns before the inventory is read.
        if (pIs == null || pIs.length == 0) {
            pr.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            String msg = "Empty List of incoming patches.";
            pr.addDetail(msg);
            buff.setLength(0);
            OLogger.debug(buff.append(msg));
            return pr;
        }
        
        
        HashMap hm = new HashMap();
        StringBuffer sb = null;
        for (int i = 0; i < pIs.length; i++)
        {
            String uidPi = norm(pIs[i].getPSENumber());
            if ( !("".equals(uidPi)) )
            {
                String idPi = norm(pIs[i].getID());
                
                if(hm.containsKey(uidPi))
                {
                    ((ArrayList)hm.get(uidPi)).add(idPi);
                }
                else
                {
                    ArrayList list = new ArrayList();
                    list.add(idPi);
                    hm.put(uidPi,list);
                }
            }
        }
        
        Set set = hm.keySet();
        Iterator it = set.iterator();
        while(it.hasNext())
        {
            ArrayList list = (ArrayList)hm.get(it.next());
            if(list.size() > 1)
            {
                if(sb == null)
                {
                    sb = new StringBuffer(list.toString());
                }
                else
                {
                    sb.append("\n").append(list.toString());
                }
            }
        }
        
        // The home path is checked only after the incoming patches are grouped, and an empty
        // normalized path stops the check.
        oh=norm(oh);
        if ("".equals(oh))
        {
            pr.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            String msg = "Invalid Oracle Home Path.";
            pr.addDetail(msg);
            buff.setLength(0);
            OLogger.debug(buff.append(msg));
            return pr;
        }
        
        OneOffEntry [] pOHs = null;
        try
        {
            pOHs = getInstalledOneOff(oh);
        }
        catch(Throwable t)
        {
            pr.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.printlnOnLog("Exception occured while getting patches installed in Oracle Home \n" + t.getMessage());
            // Any Throwable, including Errors, is wrapped so it can be stored as an Exception
            // detail.
            pr.addDetail(new Exception(t));
            return pr;
        }
        
        // Nothing installed means nothing can be identical, so the check passes.
        if (pOHs == null || pOHs.length == 0)
        {
            pr.setResult(PrereqResult.ExecuteStatus.PASSED);
            String msg = "No patch installed in Oracle Home. Skipping check.";
            pr.addDetail(msg);
            buff.setLength(0);
            OLogger.debug(buff.append(msg));
            return pr;
        }
        
        int size = pOHs.length;
        // hm1, hm2 and hm4 are keyed by triplet ID and hold the PSE number, creation date and
        // creation zone. hm3 maps PSE number to triplet ID. Entries with an empty key are left
        // out, and a later installed entry with the same key overwrites an earlier one.
        HashMap hm1 = new HashMap(size);
        HashMap hm2 = new HashMap(size);
        HashMap hm3 = new HashMap(size);
        HashMap hm4 = new HashMap(size);
        boolean shouldWarn = false;
        
        for (int i = 0; i < size; i++)
        {
            if(pOHs[i] == null)
            {
                continue;
            }
            
            String id = norm(pOHs[i].getTripletID());
            String uid = norm(pOHs[i].getPSENumber());
            String cd = norm(pOHs[i].getCreationDate());
            String zd = norm(pOHs[i].getCreationZone());
            
            if(!"".equals(id))
            {
                hm1.put(id,uid);
                hm2.put(id,cd);
                hm4.put(id,zd);
            }
            if(!"".equals(uid))
            {
                hm3.put(uid,id);
            }
        }
        
        //status bits: 1 = warn, 2 = patch already present (exit), 4 = fail
        int status = 0; 
        //patch IDs grouped by the message they are reported with
        StringBuffer[] msgs = new StringBuffer[6]; 
        
        boolean silent = OPatchEnv.isSilent() || calledFromOUI;
        for (int i = 0; i < pIs.length; i++)
        {
            OneOffEntry pi = pIs[i];
            String idPi = norm(pi.getTripletID());
            String uidPi = norm(pi.getPSENumber());
            String cdPi = norm(pi.getCreationDate());
            String zdPi = norm(pi.getCreationZone());
            
            String uidPoh = (String) hm1.get(idPi);
            
            // A triplet ID not found among installed patches leaves status untouched whether or
            // not its PSE number is known. Only the case where both are unknown is logged.
            if ( uidPoh == null )
            {
                //check if UID for Pi is missing in Poh
                String idPr = (String) hm3.get(uidPi);
                if(idPr == null)
                {
                    buff.setLength(0);
                    OLogger.debug(buff
                            .append("PREREQ_CHECK_ID_MISSING_UID_MISSING [PASS] Pi [")
                            .append(idPi).append("]")
                    );
                }
            }
            else
            {
                //if both TripletID and UID match, the patch is already installed
                if ( uidPi.equals(uidPoh) && !("".equals(uidPi)) )
                {
                    status |= 2;
                    msgs[1] = (msgs[1] == null) ? (new StringBuffer(idPi)) : msgs[1].append(" ").append(idPi);
                    buff.setLength(0);
                    OLogger.debug(buff
                            .append("PREREQ_CHECK_PATCH_FOUND_IN_OH [EXIT] Pi [")
                            .append(idPi).append("]")
                    );
                    exitPatches.add(pi);
                }
                //now we know that UID for Pi doesn't match Poh
                //get CD for patch with id as idPi installed in POH
                else
                {
                    String cdPoh = (String)hm2.get(idPi);
                    String zdPoh = (String)hm4.get(idPi);
                    // Reached only when the triplet ID is installed but the PSE number differs or
                    // is empty. In model 2 every date outcome sends the patch to exitPatches. In
                    // other models it only warns, grouping IDs by outcome: msgs[5] for equal,
                    // msgs[3] for positive and msgs[4] for negative.
                    long cmp = compareDate(cdPi,zdPi,cdPoh,zdPoh);
                    if(cmp == 0)
                    {
                        if(modelCode == 2)
                        {
                            status |= 2;
                            msgs[1] = (msgs[1] == null) ? (new StringBuffer(idPi)) : msgs[1].append(" ").append(idPi);
                            buff.setLength(0);
                            OLogger.debug(buff
                                    .append("PREREQ_CHECK_PATCH_FOUND_IN_OH [EXIT] Pi [")
                                    .append(idPi).append("]")
                            );
                            exitPatches.add(pi);
                        }
                        else
                        {
                            status |= 1;
                            msgs[5] = (msgs[5] == null) ? (new StringBuffer(idPi)) : msgs[5].append(" ").append(idPi);
                            buff.setLength(0);
                            OLogger.debug(buff
                                    .append("PREREQ_CHECK_PATCH_FOUND_IN_OH [WARN] Pi [")
                                    .append(idPi).append("]")
                            );
                        }
                    }
                    else if(cmp > 0)
                    {
                        if(modelCode == 2)
                        {
                            status |= 2;
                            msgs[2] = (msgs[2] == null) ? (new StringBuffer(idPi)) : msgs[2].append(" ").append(idPi);
                            buff.setLength(0);
                            buff
                                    .append("PREREQ_CHECK_UNEQUAL_UID_I_GT_OH [EXIT] Pi [")
                                    .append(idPi)
                                    .append("], [cdPi,cdPoh] [")
                            ;
                            buff.append(cdPi).append(",").append(cdPoh).append("]");
                            exitPatches.add(pi);
                            OLogger.debug(buff);
                        }
                        else
                        {
                            status |= 1;
                            msgs[3] = (msgs[3] == null) ? (new StringBuffer(idPi)) : msgs[3].append(" ").append(idPi);
                            buff.setLength(0);
                            buff
                                    .append("PREREQ_CHECK_UNEQUAL_UID_I_GT_OH_SILENT [WARN] Pi [")
                                    .append(idPi)
                            ;
                            buff.append("], [cdPi,cdPoh] [").append(cdPi).append(",").append(cdPoh).append("]");
                            OLogger.debug(buff);
                        }
                    }
                    else
                    {
                        if(modelCode == 2)
                        {
                            status |= 2;
                            msgs[2] = (msgs[2] == null) ? (new StringBuffer(idPi)) : msgs[2].append(" ").append(idPi);
                            buff.setLength(0);
                            buff
                                    .append("PREREQ_CHECK_UNEQUAL_UID_I_LT_OH [EXIT] Pi [")
                                    .append(idPi)
                                    .append("], [cdPi,cdPoh] [")
                            ;
                            buff.append(cdPi).append(",").append(cdPoh).append("]");
                            exitPatches.add(pi);
                            OLogger.debug(buff);
                        }
                        else
                        {
                            // Only the negative comparison sets shouldWarn, which forces the
                            // warnings to print even in a mixed batch.
                            shouldWarn = true;
                            status |= 1;
                            msgs[4] = (msgs[4] == null) ? (new StringBuffer(idPi)) : msgs[4].append(" ").append(idPi);
                            buff.setLength(0);
                            buff
                                    .append("PREREQ_CHECK_UNEQUAL_UID_I_LT_OH [WARN] Pi [")
                                    .append(idPi)
                            ;
                            buff.append("], [cdPi,cdPoh] [").append(cdPi).append(",").append(cdPoh).append("]");
                            OLogger.debug(buff);
                        }
                    }
                }
            }
        }
        
        String retMsg = "";
        
        // In a prereq session printWarningMessages prints nothing regardless of the flag, so the
        // flag here only reflects intent.
        if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
        {
            retMsg = printWarningMessages(msgs,true) + getErrorMessages(msgs);
        }
        else
        {
            boolean shouldPrint = true;
            
            // Printing is suppressed when some, but not all, of several incoming patches are
            // already handled. Example: 3 incoming and 1 already installed prints nothing unless
            // shouldWarn is set; 3 incoming and all installed prints. A single incoming patch
            // always prints.
            if(exitPatches.size() != pIs.length)
            {
                if(pIs.length == 1)
                {
                    shouldPrint = true;
                }
                else
                {
                    shouldPrint = false;
                }
            }
            
            if(shouldWarn)
            {
                shouldPrint = true;
            }
            
            if(calledFromOUI)
            {
                shouldPrint = false;
            }
            
            String warnMsg = printWarningMessages(msgs,shouldPrint);
            // The warning text is returned to the caller only when called from OUI. Otherwise it
            // is only printed, and retMsg carries just the error messages.
            if(calledFromOUI)
            {
                retMsg = warnMsg;
            }
            
            retMsg = retMsg + getErrorMessages(msgs);
        }
        
        buff.setLength(0);
        OLogger.debug(buff
                .append("Error Messages")
                .append(retMsg)
        );
        
        // Reaching 2 or more means at least one incoming patch was added to exitPatches.
        if(status >= 4)
        {
            pr.setResult(PrereqResult.ExecuteStatus.FAILED);
        }
        else
        {
            if(status >= 2)
            {
                if(calledFromOUI)
                {
                    pr.setResult(PrereqResult.ExecuteStatus.FAILED);
                }
                else
                {
                    // Outside a prereq session this throws instead of returning, so the caller
                    // never gets pr. exitPatches is already filled at this point, so callers can
                    // still read it from the exception path.
                    if(!OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
                    {
                        buff.setLength(0);
                        OLogger.debug(buff
                                .append("Error Messages[ExitOpatchException]")
                                .append(retMsg)
                        );
                        throw new ExitOPatchException(retMsg);
                    }
                    else
                    {
                        pr.setResult(PrereqResult.ExecuteStatus.FAILED);
                    }
                }
            }
            else
            {
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
            }
        }
        
        // Reached only on the paths that return, never after the exception.
        pr.addDetail(retMsg);
        
        return pr;
    }
    
    private static String printWarningMessages(StringBuffer[] msgs, boolean shouldPrint)
    {
        String s = "";
        // A short or null array yields an empty string instead of an index error.
        if(msgs == null || msgs.length < 6)
        {
            return s;
        }
        
        if(msgs[1] != null)
        {
            // Printing happens only outside a prereq session and when shouldPrint is set. The text
            // is appended to the returned string in every case.
            if(!OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
            {
                if(shouldPrint)
                {
                    OLogger.warn("OUI-67632", new Object[]{msgs[1]});
                }
            }
            s = s + OLogger.getString("OUI-67632", new Object[]{msgs[1]});
        }
        
        if(msgs[2] != null)
        {
            if(!OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
            {
                if(shouldPrint)
                {
                    OLogger.warn("OUI-67633", new Object[]{msgs[2]});
                }
            }
            s = s + OLogger.getString("OUI-67633", new Object[]{msgs[2]});
        }
        
        if(msgs[3] != null)
        {
            if(!OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
            {
                if(shouldPrint)
                {
                    OLogger.warn("OUI-67634", new Object[]{msgs[3]});
                }
            }
            s = s + OLogger.getString("OUI-67634", new Object[]{msgs[3]});
        }
        
        if(msgs[4] != null)
        {
            if(!OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
            {
                if(shouldPrint)
                {
                    OLogger.warn("OUI-67953", new Object[]{msgs[4]});
                }
            }
            s = s + OLogger.getString("OUI-67638", new Object[]{msgs[4]});
        }
        
        if(msgs[5] != null)
        {
            if(!OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
            {
                if(shouldPrint)
                {
                    OLogger.warn("OUI-67954", new Object[]{msgs[5]});
                }
            }
            s = s + OLogger.getString("OUI-67954", new Object[]{msgs[5]});
        }
        
        return s;
    }
    
}
