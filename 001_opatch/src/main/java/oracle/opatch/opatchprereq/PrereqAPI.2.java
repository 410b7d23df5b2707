package oracle.opatch.opatchprereq;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import oracle.opatch.Crs;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OUIVersion;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.RacSrvm;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * Static prerequisite checks that each return a PrereqResult: PASSED, FAILED, or NOT_EXECUTED when
 * the check could not run. isApplicableForGIPatching is static state shared by every call.
 */
public class PrereqAPI
{
    /**
     * checkApplicableForGIPatching resets this to false before loading the RAC and CRS libraries.
     * If it is still false afterwards, the home is treated as invalid.
     */
    static boolean isApplicableForGIPatching = false;
    private static List<String> failedPatches = new ArrayList<String>();

    /**
     * Checks if the product type of the given patch is "oui", "saoui" or empty.
     * @param oracleHomePath String
     * @param patchObject PatchObject
     * @return PrereqResult
     **/
    public static PrereqResult checkApplicableProduct(
            String oracleHomePath, PatchObject patchObject)
    {
        PrereqResult resObj = new PrereqResult();
        PrereqResult checkRes = new PrereqResult();
        String msg = "";

        if(patchObject == null)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            msg = OLogger.getString("OUI-67075"); 
            resObj.addDetail(msg);
            return resObj;
        }

        String patchApplicableType = patchObject.getProductType();

        StringBuffer buff =
                new StringBuffer("PrereqAPI::checkApplicableProduct");
        OLogger.debug(buff);

        // The match is exact and case-sensitive, so "OUI" fails. An empty product type counts as
        // applicable.
        if (patchApplicableType.equals("oui") || patchApplicableType.equals("saoui") || patchApplicableType.equals(""))
        {
        }
        else
        {
            msg = OLogger.getString("OUI-67232");
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(msg);
            return resObj;
        }

        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        buff =
                new StringBuffer("Prereq checkApplicableProduct passed");
        OLogger.debug(buff);
                return resObj;

    }

    /**
     * Check if the given Oracle Home is applicable for Grid Infrastructure patching
     * @param oracleHomePath
     * @return   PrereqResult
     */
    public static PrereqResult checkApplicableForGIPatching(
    		String oracleHomePath)
    {
        // Reset here so a true value left by an earlier call cannot let an invalid home through.
        isApplicableForGIPatching = false;
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::isAppliableForGIPatching() called");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();
        Crs ins = null;

        /* step 0, if the OUI version is lower than 12.1.0.0.0, opatchauto is not supported.
         */
         OiiiVersion desiredVer = new OiiiVersion("12.1.0.0.0");
         OiiiVersion curOUIVer = new OiiiVersion(OUIVersion.getOUIVersion());
         if (desiredVer.laterThan(curOUIVer))
         {
           buff = new StringBuffer(new StringBuilder().append("opatchauto can't be run from current Oracle Home \"").append(oracleHomePath).append("\" whose OUI version is prior to ").append("12.1.0.0.0")
                .toString());
           resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
           resObj.addDetail(buff.toString());
           return resObj;
         }

        // ensure there is no srvm related exception, if yes, it is not grid home
        try
        {
            OPatchSessionHelper.loadRACRelatedLibFile(oracleHomePath);
            OPatchSessionHelper.loadCRSRelatedLibFiles(oracleHomePath);
            // This is thrown inside the try, so the catch below handles it. An invalid home is
            // reported as NOT_EXECUTED rather than FAILED.
            if(!isApplicableForGIPatching)
            {
                throw new RuntimeException("The following Oracle Home is invalid and not applicable for GI Patching:\n" + oracleHomePath);
            }
        }
        catch(Throwable t)
        {
            buff = new StringBuffer("Failed to load srvm jar files from Oracle Home: " +
                                    oracleHomePath);
            OLogger.debug(buff);
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(t);
            return resObj;
        }

        Crs.CrsType type = null;
        try
        {
            // If this fails, ins stays null. The return in the catch is what keeps ins.isGridEnv()
            // from being called on null.
            ins = Crs.getInstance(oracleHomePath);
            type = ins.getCrsType();
        }
        catch(Throwable t)
        {
            OLogger.printlnOnLog("Throwable occured: " + t.getMessage());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(t);
            return resObj;
        }

        // 2. check if it is grid env
        if(ins.isGridEnv())
        {
            // 3. check if Grid version is correct. Current we use 12.1.0.0.0
            try
            {
                String crsVer = ins.getCrsVersion();
                OiiiVersion crsCompVer = new OiiiVersion(crsVer);
                if (desiredVer.laterThan(crsCompVer))
                {
                    buff = new StringBuffer("opatchauto support starts from version \"" +
                                            "12.1.0.0.0" + "\", while current version of detected Grid Home is \"" +
                                            crsVer + "\".");
                       OLogger.debug(buff);
                       resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                       resObj.addDetail(buff.toString());
                       return resObj;
                }
            }
            catch(Throwable t)
            {
                OLogger.printlnOnLog("Throwable occured: " + t.getMessage());
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(t);
                return resObj;
            }
        }
        else
        {
            // A home without grid infrastructure is FAILED, not NOT_EXECUTED, because the check
            // itself did run.
            buff = new StringBuffer("There is no any grid infrastructure detected on current system.");
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        return resObj;
    }

    /**
     * Check if we have the required infrastructure to patch Fusion Apps
     * related stuff.
     *
     * @param oracleHomePath
     * @return PrereqResult
     */
    public static PrereqResult checkFusionAppsCompatible(String oracleHomePath)
    {
        StringBuffer buff =
                new StringBuffer("PrereqAPI::checkFusionAppsCompatible()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();

        // Only model code 2 needs the IPM inventory capabilities checked. Every other model passes
        // at once.
        int patchingModel = PatchingModel.returnModelCode(oracleHomePath);
        if (patchingModel == 2)
        {
            if (IPMUtil.canGetLangsForInvEntry() && IPMUtil.canGetDescForInvEntry()
                    && IPMUtil.canGetUniqueIDForInvEntry() && IPMUtil.canSetSubsetPatchesForInvEntry())
            {
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            }
            else
            {
                String msg = OLogger.getString("OUI-67645");
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(msg);

                // The check is not tied to any one patch, so under continue-on-failure the failure
                // is recorded against every patch to be applied.
                if(OPatchEnv.isContinueOnPrereqFailure())
                {
                    List<String> patchIDList = getPatchesToApplyList();

                    for(String patchId: patchIDList)
                    {
                        OUSession.addPrereqResultForPatchesToReport(patchId,
                                                           OPatchPatchPrereq.CHECK_FUSION_APPS_COMPATIBLE,
                                                           resObj,
                                                           OPatchAnalysisReport.PrereqStatusForPatch.FAILED);

                    }
                }
            }
        }
        else
        {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        }

        return resObj;
    }

    /**
     * Fails if any of the given patches is a Patch Set Update, since OPatch
     * needs OUI support for Patch Set Updates.
     *
     * @param oracleHomePath
     * @param patchObjects
     * @return PrereqResult
     */
    public static PrereqResult checkPatchsetUpdateCompatible(
                                            String oracleHomePath,
                                            PatchObject[] patchObjects)
    {
        StringBuffer buff =
                new StringBuffer("PrereqAPI::checkPatchsetUpdateCompatible()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();

        // A null array is FAILED. An empty array passes, because no element is a Patch Set Update.
        if(patchObjects == null)
        {
            buff = new StringBuffer("PatchObject Array is null");
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        boolean isMiniPatchset = false;
        StringBuffer patches = new StringBuffer();
        // This local list shadows the static failedPatches, so the static field is not changed
        // here.
        List<String> failedPatches = new ArrayList<String>();
        for ( int i = 0 ; i < patchObjects.length ; i++)
        {
            if( patchObjects[i].getPatchInventory().isMiniPatchSet() )
            {
                isMiniPatchset = true;
                // Each id gets a leading space. For example, patches 111 and 222 give " 111 222".
                patches.append(" ");
                patches.append(patchObjects[i].getPatchID());
                failedPatches.add(patchObjects[i].getPatchID());
            }
        }

        if (!isMiniPatchset)
        {
            buff = new StringBuffer("There are no Patch Set Update(s). This prereq is not applicable");
            buff.append(" for the given patches.");
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        buff = new StringBuffer("\nGiven Oracle Home and the following Patch Set Update(s) are not compatible.");
        buff.append(" OPatch needs OUI support for \nPatch Set Update(s).");
        buff.append("\nThe Patch Set Update(s) are \"" + patches.toString() + "  \".");

        resObj.addDetail(buff.toString());
        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);

        // Under continue-on-failure, only the Patch Set Update ids are recorded as failed. The
        // other patches are left alone.
        if(OPatchEnv.isContinueOnPrereqFailure())
        {
            for(String patchId: failedPatches)
            {
                OUSession.addPrereqResultForPatchesToReport(patchId,
                                                   OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPATIBLE,
                                                   resObj,
                                                   OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }

        return resObj;
    }

    /**
     * Checks if the given SIDs are a subset of or equal to the SIDs
     * used for the previous apply. Used for patches which have
     * SQL actions or are online patches.
     *
     * @param oracleHomePath
     * @param patchObject
     * @param inputSet
     * @param overrideDefault
     * @return PrereqResult
     **/
    public static PrereqResult checkRollbackSid(
                                                  String oracleHomePath,
                                                  PatchObject patchObject,
                                                  HashSet inputSet,
                                                  boolean overrideDefault)
    {

        PrereqResult resObj = new PrereqResult();
        StringBuffer buff =
                    new StringBuffer("PrereqAPI::CheckRollbackSid()");
        OLogger.debug(buff);

        if(patchObject == null)
        {
            buff = new StringBuffer("Given patch object is null");
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        boolean proceedFurther = false;
        // Patches with neither SQL actions nor online mode pass without checking the home.
        proceedFurther = patchObject.isSqlRelatedActions() ||
                         patchObject.isOnlinePatch();
        if(!proceedFurther)
        {
            // this prereq is only applicable
            // if patch has SQL actions or is an online patch
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff =
                new StringBuffer("Prereq CheckRollbackSid passed");
            OLogger.debug(buff);
            return resObj;
        }

        // do oracle home check before trying to get db properties
        resObj = checkOracleHome(oracleHomePath);
        if(resObj.getResult() ==
                PrereqResult.ExecuteStatus.NOT_EXECUTED ||
           resObj.getResult() ==
                PrereqResult.ExecuteStatus.FAILED)
        {
            return resObj;
        }

        // An online patch may arrive with no SIDs. That case is judged by
        // checkOnlinePatchRollbackSid, which fails an empty input only when the recorded SIDs are
        // not also empty.
        if((inputSet == null || inputSet.size() == 0) &&
           !patchObject.isOnlinePatch())
        {
            buff = new StringBuffer("No SIDs found. " +
                                "Please provide valid SIDs to connect to database.");
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        //If it is online patch
        if(patchObject.isOnlinePatch())
        {
            Properties onlineProp =
                  OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
            String onlineFilePath =
                           OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
            boolean remote = true;
            // The RAC library is loaded first because the online check may query and copy files
            // from remote nodes through RacSrvm.
            OPatchSessionHelper.loadRACRelatedLibFile();
            resObj = checkOnlinePatchRollbackSid(patchObject,
                                                 inputSet,
                                                 onlineProp,
                                                 onlineFilePath,
                                                 oracleHomePath,
                                                 true,
                                                 OPatchEnv.getLocalNode());
            return resObj;
        }


        // this is not online patch
        // go for as usual for sql actions

        String cookedPatchID = patchObject.getCookedPatchID();
        String patchID = patchObject.getPatchID();
        String sqlPropertyFile =
                OPatchEnv.getSqlPropertyFilePath(
                  oracleHomePath,cookedPatchID);

        // With no sqlproperties file, the check passes unless overrideDefault is set.
        File f = new File(sqlPropertyFile);
        if (f.exists())
        {
            //check if the above file is readable
            if (!f.canRead())
            {
                buff =
                  new StringBuffer("The sqlproperties file \"" +
                                   sqlPropertyFile + "\" is not readable");
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                return resObj;
            }
            Properties p =
                 OPatchSessionHelper.getSqlPropertyFromFile(
                                       oracleHomePath, cookedPatchID);
            // Boolean.valueOf(null) is false, so a missing RUNSQL entry reads as false.
            boolean sqlpropValue =
                (Boolean.valueOf(p.getProperty("RUNSQL"))).booleanValue();
            // This amounts to RUNSQL || overrideDefault. With RUNSQL=false and no override, the
            // check passes with the message below.
            if (sqlpropValue || (!sqlpropValue && overrideDefault))
            {
                String appliedSid = p.getProperty("SID");
                if (appliedSid != null && !appliedSid.equals(""))
                {
                    HashSet applySet = new HashSet();

                    //add the sids into HashSet
                    StringTokenizer strTok = new StringTokenizer(appliedSid, ",");
                    while (strTok.hasMoreTokens())
                    {
                        String temp = strTok.nextToken();
                        applySet.add(temp);
                    }

                    boolean leaveOut = false;

                    // An input that is a strict subset of the applied SIDs passes. For example,
                    // applied "A,B,C" with input {A,B} passes. The applied list is recorded as the
                    // subset value only if none has been recorded yet, so the first one wins.
                    if (applySet.containsAll(inputSet) )
                    {
                        if ( !(applySet.equals(inputSet)) )
                        {
                            if(OPatchEnv.getSIDSubsetValue().equals(""))
                            {
                                OPatchEnv.setSIDSubsetValue(appliedSid);
                                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                            }
                            leaveOut = true;
                        }
                    }
                    // Example: applied "A,B,C" with input {A,D} reaches the failure below. An
                    // input equal to the applied set passes without touching the subset value.
                    if(!(inputSet.equals(applySet)))
                    {
                        if( !(leaveOut))
                        {
                            buff =
                               new StringBuffer(OLogger.getString(
                               "OUI-67263",
                               new Object[] {appliedSid}));
                            OLogger.debug(buff);
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            resObj.addDetail(buff.toString());
                            return resObj;
                        }
                    }
                }
                else
                {
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    buff = new StringBuffer("There are no SIDs defined to check with the input SIDs.");
                    resObj.addDetail(buff.toString());
                    OLogger.debug(buff);
                    return resObj;
                }
            }
            else
            {
                buff = new StringBuffer("Since the apply of patch \"" + patchID + "\" has not used any SIDs,");
                buff.append("\nthe rollback of \"" + patchID + "\" doesn't have any effect in using these SIDs.");
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                resObj.addDetail(buff.toString());
                OLogger.debug(buff);
                return resObj;
            }
        }
        else if (overrideDefault)
        {
            buff =
                new StringBuffer("There is not \'sqlproperties\' file at the location ");
            buff.append("\"" + sqlPropertyFile + "\"");
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        buff = new StringBuffer("Prereq CheckRollbackSid passed");
        OLogger.debug(buff);
        return resObj;
    }
    
    /**
     * Compares input SIDs with the SIDs stored under "<patchID>_ONLINE_SID" in the online
     * properties. When remote is true on a multi-node RAC, each other node's file is copied here
     * and checked by a nested call with remote=false, so the fan-out is only one level deep.
     * nodeName must not be null; "" means no node name is added to messages.
     */
    public static PrereqResult checkOnlinePatchRollbackSid(
                                    PatchObject po,
                                    HashSet inputSet,
                                    Properties onlineProp,
                                    String filePath,
                                    String oracleHomePath,
                                    boolean remote ,
                                    String nodeName)
    {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer();
        // check if the property file is loaded or not
        if(onlineProp == null)
        {
            buff = new StringBuffer("\nUnable to get property values from properties file of the Online patch.\n");
            if( !(nodeName.equals("")))
            {
                buff.append("The node name is " + "\"" + nodeName + "\"" + ".\n");
            }
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        String patchID = po.getPatchID();
        StringBuffer sidKey = new StringBuffer(patchID);
        // For example, patch "12345" is looked up as "12345_ONLINE_SID".
        sidKey.append("_ONLINE_SID");

        String appliedSid = onlineProp.getProperty(sidKey.toString());
        
        // the patch id may not exist in the property file,
        // in which case appliedSid is null.
        if((inputSet.size() != 0) && (appliedSid == null || appliedSid.equals("")))
        {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            buff = new StringBuffer("\nThere are no SIDs defined to check with the input SIDs.\n");
            if( !(nodeName.equals("")))
            {
                buff.append("The node name, where failure occurred, is " + "\"" + nodeName + "\"" + ".\n");
            }
            resObj.addDetail(buff.toString());
            OLogger.debug(buff);
            return resObj;
        }
        // With no recorded SIDs and an empty input, both sets are empty and equal, so the
        // comparison below passes.
        HashSet applySet = new HashSet();

        if(appliedSid != null )
        {
            //add the sids into HashSet
            StringTokenizer strTok = new StringTokenizer(appliedSid, ",");
            while (strTok.hasMoreTokens())
            {
                String temp = strTok.nextToken();
                applySet.add(temp);
            }
        }
        boolean leaveOut = false;
        // A non-empty strict subset passes. The recorded value gets the node name appended: "A,B"
        // on node n1 becomes "A,B(n1) ". This overwrites any subset value set before, so across
        // nodes the last one visited remains.
        if (applySet.containsAll(inputSet) &&
            (!(applySet.equals(inputSet))) &&
            inputSet.size() != 0)
        {
                buff = new StringBuffer(appliedSid);
                if( !(nodeName.equals("")))
                {
                    buff.append("(");
                    buff.append(nodeName);
                    buff.append(") ");
                    appliedSid = buff.toString();
                }
                OPatchEnv.setSIDSubsetValue(appliedSid);
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                leaveOut = true;
        }
        
        if(!(inputSet.equals(applySet)))
        {
            // an empty input set cannot be checked, so it is marked as failed
            if(inputSet.size() == 0)
            {
                buff = new StringBuffer("\nNo input SIDs found. Please provide valid SIDs to check for rollback condition.\n");
                if( !(nodeName.equals("")))
                {
                    buff.append("The node name, where failure occurred, is " + "\"" + nodeName + "\"" + ".\n");
                }
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                return resObj;
            }
            
            if( !(leaveOut))
            {
                // An empty set here comes from a missing entry or one made only of commas. Using
                // "" keeps "null" or bare commas out of the message.
                if(applySet.size() == 0)
                {
                    appliedSid = "";
                }
                buff =
                   new StringBuffer(OLogger.getString(
                   "OUI-67286",
                   new Object[] {appliedSid}));
                if( !(nodeName.equals("")))
                {
                    buff.append("\nThe node name, where failure occurred, is " + "\"" + nodeName + "\"" + ".\n");
                }
                
                OLogger.debug(buff);
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                return resObj;
            }
        }
        // now we can check it for RAC
        if(!remote)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            return resObj;
        }

        Rac.RacType racType = null;
        try
        {
            // 0. get RacType
            IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
            // If this throws, racType stays null and the method does not return. The null type is
            // not NO_RAC or SINGLE_NODE, so the multi-node branch below is taken.
            racType = Rac.getInstance(readServices);
        }
        catch(Throwable e)
        {
            OLogger.printStackTrace(e);
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(e.getMessage());
            resObj.addDetail("\nNot able to check prereq \"CheckRollbackSid\" for online patch in RAC.\n");
        }
        String [] dbSids =  OPatchEnv.getDBSIDs();
        String [] dbNodes =  OPatchEnv.getDBNodes();
        String localNode = OPatchEnv.getLocalNode();
        // filePaths runs parallel to dbNodes. The local node and empty entries get "", since the
        // local SIDs were already checked above against the local file.
        String [] filePaths = new String[dbNodes.length];
        if(racType != Rac.RacType.NO_RAC && racType != Rac.RacType.SINGLE_NODE)
        {
            
            for (int i = 0; dbNodes != null && i < dbNodes.length; i++)
            {
                // we should skip local machine here
                if(!dbNodes[i].equals(localNode) && !dbNodes[i].equals(""))
                {
                    String srcOnlineFile = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
                    // Each copy is named per node so copies from different nodes do not overwrite
                    // each other. For example, node n2 gives "<patch
                    // storage>/n2_OnlinePatch.properties".
                    buff = new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
                    buff.append(File.separator);
                    buff.append(dbNodes[i]);
                    buff.append("_");
                    buff.append("OnlinePatch.properties");
                    String destOnlineFile = buff.toString();
                    // add this into the filePaths .
                    filePaths[i] = destOnlineFile;

                    try{
                        // A missing file on any remote node fails the whole check at once, without
                        // checking the remaining nodes.
                        boolean isFileExists = RacSrvm.isFileExistsOnNode(dbNodes[i], srcOnlineFile);
                        if(isFileExists)
                        {                            
                            RacSrvm.transferFileFromNode(dbNodes[i], srcOnlineFile, destOnlineFile);
                        }
                        else
                        {
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            buff = new StringBuffer("\nThe file " + "\"" + srcOnlineFile + "\"" + " is not present in the node " + "\"" + dbNodes[i] + "\"" + ".");
                            buff.append("\nNot able to get applied SIDs for this node.\n");
                            resObj.addDetail(buff.toString());

                            // if any failure occurred due to file not existing on any node, should not proceed further.
                            return resObj;
                        }
                    }
                    catch(Exception e)
                    {
                        OLogger.printStackTrace(e);
                        buff = new StringBuffer("Failed to execute prereq \"CheckRollbackSid\" on remote node " + "\"" + dbNodes[i] + "\"");
                        buff.append("\nPlease refer log file for details.\n");
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        resObj.addDetail(buff.toString());
                        return resObj; 
                    }
                }
                else
                {
                    filePaths[i] = "";
                }
            }

            HashSet sidInfo = null;
            for (int i = 0; dbNodes != null && i < dbNodes.length; i++)
            {
                sidInfo = new HashSet ();
                String nName = dbNodes[i];
                if(!nName.equals(localNode) && !nName.equals(""))
                {
                    // dbSids and dbNodes are paired by index: dbSids[j] runs on dbNodes[j], so
                    // dbNodes must be at least as long as dbSids. For example, SIDs {A,B,C} on
                    // nodes {n1,n2,n2} give n2 the set {B,C}.
                    for( int j =0; j < dbSids.length; j++)
                    {
                        if(dbNodes[j].equals(nName))
                        {
                            sidInfo.add(dbSids[j]);
                        }
                    }
                    File f = null;
                    try
                    {
                        f = new File(filePaths[i]);
                    }
                    catch(NullPointerException e)
                    {
                        OLogger.printStackTrace(e);
                        buff = new StringBuffer("Not able to get file " + "\"" + filePaths[i] + "\"" +" in RAC mode");
                        OLogger.printlnOnLog(OLogger.INFO, buff.toString());
                        continue;
                    }
                    Properties prop =
                     OPatchSessionHelper.getOnlinePropertyFromSpecifiedFileObj(f,filePaths[i]);
                    // Each node's SIDs are checked against that node's copied file. The node name
                    // is passed so messages and the subset value identify it.
                    resObj = checkOnlinePatchRollbackSid(po,
                            sidInfo,
                            prop,
                            filePaths[i],
                            oracleHomePath,
                            false,
                            dbNodes[i]);
                    // The first failing node ends the check. The copied files are removed before
                    // returning.
                    if(resObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
                    {
                        //Delete the copied files and return the FAILED result
                        cleanUpFiles(filePaths);
                        return resObj;
                    }
 
                }
            }
            
            //Delete the copied files and return the PASSED result
            cleanUpFiles(filePaths);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            return resObj;
                
        }
        // single node RAC and no RAC case
        boolean remoteNodeCount = false;
        // Without a multi-node RAC, only the local node or empty entries are allowed. Naming any
        // other node fails the check.
        for (int i = 0; dbNodes != null && i < dbNodes.length; i++)
        {
            // any node other than the local machine counts as a remote node
            if(!dbNodes[i].equals(localNode) && !dbNodes[i].equals(""))
            {
                remoteNodeCount = true;
            }
        }
        if(!remoteNodeCount)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            return resObj;
        }
        else
        {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            buff = new StringBuffer("\nOPatch detects single node RAC (or) no RAC system.");
            buff.append("\nUser cannot give remote node list(s) as input.\n");
            resObj.addDetail(buff.toString());
            return resObj;
        }
        
    }
}
