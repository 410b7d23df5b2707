package oracle.opatch.opatchprereq;

import com.oracle.cie.gdr.external.Distribution;
import com.oracle.cie.gdr.external.InventoryFactory;
import com.oracle.cie.gdr.external.OracleHomeInventory;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchProperty;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchingModel;
import oracle.opatch.Rules;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import oracle.opatch.Crs;
import oracle.opatch.OUIVersion;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.RacSrvm;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;
import oracle.sysman.oii.oiii.OiiiVersion;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchSession;
import oracle.opatch.OUIReplacer;
import oracle.opatch.PatchAction;
import oracle.opatch.SystemCall;
import oracle.sysman.oii.oiip.oiipg.OiipgFileSystem;
import oracle.sysman.oii.oiix.OiixPathOps;
import java.io.InputStream;
import java.util.ResourceBundle;
import oracle.opatch.JarClassLoader;
import oracle.opatch.OPatchSDK;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.Platform;
import oracle.opatch.ipm.IIPMRWServices;
import java.util.Iterator;
import oracle.opatch.Applicable;
import oracle.opatch.ArchiveAction;
import oracle.opatch.MakeAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchactions.portalAction;
import oracle.opatch.opatchactions.sqlAction;
import oracle.opatch.opatchactions.sqlprocAction;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Pattern;
import oracle.opatch.CopyAction;
import oracle.opatch.FVData;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import static oracle.opatch.OPatchSession.PREREQ;
import static oracle.opatch.SystemCall.runtimeExec;
import oracle.opatch.BusyFileProcessor;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.Rollbackable;
import oracle.opatch.SystemCall.ExecReturn;
import oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus;
import oracle.opatch.opatchsdk.OPatchAnalysisReport.PrereqStatusForPatch;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import oracle.sysman.oii.oiip.osd.win32.OiipwWin32NativeCalls;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import oracle.glcm.opatch.common.api.Result;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import oracle.opatch.WLSPatch;
import java.io.FileWriter;
import oracle.opatch.SQLUtilities;
import oracle.opatch.UpdateComponent;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;
import oracle.opatch.ConflictDetectable;
import oracle.opatch.OPatchOverCAS;
import oracle.opatch.cas.CASIntegrityServices;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;

public class PrereqAPI {
   static ArrayList executablesChecked = new ArrayList();
   static boolean isApplicableForGIPatching = false;
   static String fuserLoc = "";
   static List<String> patchesToApplyList;
   private static List<String> failedPatches = new ArrayList<String>();
   /**
    * The class holds only static members, so no instances are made.
    */
   private PrereqAPI(){}
   public static void setIsApplicableForGIPatching(boolean isApplicable)
   {
       isApplicableForGIPatching = isApplicable;
   }
   
    /**
     * This is a process-wide flag shared by all callers and changed only by the two setters below,
     * with no locking.
     */
    private static boolean twoPhase = false;

    protected static boolean isTwoPhase() {
        return twoPhase;
    }

    protected static void setTwoPhase() {
        PrereqAPI.twoPhase = true;
    }

    protected static void unsetTwoPhase() {
        PrereqAPI.twoPhase = false;
    }


    /**
     * The answer is returned only through the system property "isNextGen". It is "true" only when
     * the GDR classes load and the home has at least one installed distribution; every failure
     * path sets "false".
     */
    public static void isNextGenOracleHome (String oracleHomePath) {

        try 
        { 
            // Probing for the class first lets a runtime without the GDR library report false
            // here. Without the probe, the next block would raise NoClassDefFoundError, which is
            // an Error that catch(Exception) does not handle.
            Class.forName("com.oracle.cie.gdr.external.OracleHomeInventory"); 
        } 
        catch (ClassNotFoundException e) 
        { 
            System.setProperty("isNextGen", "false"); 
            return; 
        }
        
        try 
        {
            File homeDir = new File(oracleHomePath);
            OracleHomeInventory ohInventory = InventoryFactory.getOracleHomeInventory(homeDir);
            Collection<Distribution> installedDistributions =
                ohInventory.getInstalledDistributions();
            if (null == installedDistributions ||
                installedDistributions.isEmpty()) {
                System.setProperty("isNextGen", "false");
            } else {
                System.setProperty("isNextGen", "true");
            }
        } 
        catch (Exception e) 
        { 
            System.setProperty("isNextGen", "false"); 
            return; 
        }
    }

    /*
     * Returns the prerequisite patch IDs that are neither installed in the
     * Oracle Home nor part of the given patch list.
     */
    public static ArrayList checkCompositePrereq(OneOffEntry[] oneOffEntry, String oracleHomePath)
    {
        ArrayList output = new ArrayList();
        OneOffEntry[] OHOneOffs = null;
        try
        {
            OHOneOffs = getInstalledOneOff(oracleHomePath);
        }
        catch(Throwable e)
        {
            OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
            // Only the message and stack trace are carried over, so callers get an unchecked
            // exception with no cause and lose the original type.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        // Installed IDs come first, then the IDs of the patches being applied, so a prerequisite
        // met by another patch in the same list counts as present. With 3 installed and 2 to
        // apply, the length is 5 and slots 3 and 4 take oneOffEntry[0] and [1].
        String[] availableOneOffs = new String[OHOneOffs.length + oneOffEntry.length];
        int index=0;
        for(index=0; index< OHOneOffs.length; index++)
        {
            availableOneOffs[index] = OHOneOffs[index].getID();
        }
        for(index=OHOneOffs.length; index< oneOffEntry.length+OHOneOffs.length; index++)
        {
            availableOneOffs[index] = oneOffEntry[index-OHOneOffs.length].getID();
        }

        // The result keeps patch and prerequisite order and may repeat an ID when two patches need
        // the same missing patch. It is empty when nothing is missing.
        for(int i =0;i<oneOffEntry.length;i++)
        {
            String[] patchPrereqs = oneOffEntry[i].getPrereqPatchIDs();
            if(patchPrereqs == null || patchPrereqs.length == 0)
            //This patch does not have prereq on other patches
            {
                continue;
            }
            for(int j=0;j<patchPrereqs.length; j++)
            {
                //Go through the available list
                //and see the required patch is already present
                boolean patchFound = false;
                for(int k=0;k<availableOneOffs.length;k++)
                {

                    // IDs match only on exact, case-sensitive string equality.
                    if(patchPrereqs[j].equals(availableOneOffs[k]))
                    {
                        patchFound=true;
                        break;
                    }
                }
                if(patchFound==false)
                {
                    output.add(patchPrereqs[j]);
                }
            }
        }

        return output;

    }


    public static PrereqResult checkAutoRollbackPatches(String oracleHomePath, OneOffEntry[] patchesToApply)
    {
        PrereqResult resObj = new PrereqResult();
        PrereqSet patchesToBeMerged = new PrereqSet();
        PrereqSet patchesNotNeeded = new PrereqSet();
        PrereqSet patchesThatCanGoNow = new PrereqSet();
        
        ConflictMatrixOutput intraOutput = null;
        ConflictMatrixOutput interOutput = null;
        StringBuffer dBuff = new StringBuffer("N-Apply: check if patchesToApply is empty.");
        OLogger.debug(dBuff);
        // A null or empty list returns NOT_EXECUTED without touching the Oracle Home.
        if(patchesToApply==null || patchesToApply.length==0)
        {
            dBuff = new StringBuffer(OLogger.getString("OUI-67306", new Object[] {"UtilSession", "check"}));
            OLogger.debug(dBuff);
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(dBuff);
            return resObj;
        }
        
        //Check if patchesToApply is Composite or Singleton
        int i;
        boolean isComposite = false;
        int compositeCounter = 0;
        // The list must be all composite or all singleton. A mix returns NOT_EXECUTED before any
        // other check.
        for(i=0; i<patchesToApply.length; i++)
        {
            if( patchesToApply[i].getIsComposite() )
                compositeCounter++;  
        }
        if(compositeCounter==patchesToApply.length)
        {
            isComposite= true;
        }
        else if(compositeCounter>0)
        {
            String error_msg= OLogger.getString("OUI-67906");  
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(error_msg);
            return resObj;
        }

        //A composite patch is replaced by its constituents
        if(isComposite)
        {
            // From here on the constituents read from the N-Apply base directory replace the
            // entries passed in.
            patchesToApply= CompositePatchObject.getConstituentsInOrder(
            		OPatchEnv.getNApplyBaseDir(), oracleHomePath, "util" );
        }
        
        //Hot patches and non-hot patches cannot be mixed
        PrereqSet patchesToApplySet = new PrereqSet(patchesToApply);
        if (OPatchSessionHelper.hasHotPatch(patchesToApplySet) && OPatchSessionHelper.hasNonHotPatch(patchesToApplySet))
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            
            resObj.addDetail(
            		OLogger.getString("OUI-67320",
            				new Object[] {
            						OPatchSessionHelper.getHotPatchIDs(patchesToApplySet),
            						OPatchSessionHelper.getNonHotPatchIDs(patchesToApplySet),
            						"util getautorollback"
            				}));
  
            return resObj;
        }
        
        //Mini patchsets and normal one-offs cannot be mixed
        if (OPatchSessionHelper.hasMiniPatchset(patchesToApplySet) && OPatchSessionHelper.hasNormalOneoffs(patchesToApplySet))
        {
           resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);

           resObj.addDetail(
               OLogger.getString("OUI-67326",
                   new Object[] {
                       OPatchSessionHelper.getNonMiniPatchSetIDs(patchesToApplySet),
                       OPatchSessionHelper.getMiniPatchSetIDs(patchesToApplySet),
                       "util getautorollback"
                   }
               )
           );
           return resObj;
        }

        try
        {
            // Only an exception from this call affects the outcome here; the outer catch turns it
            // into NOT_EXECUTED.
            OPatchUtilHelper.getPatchesToApply( oracleHomePath,patchesToApply,"util");
            
            //Any exception here is reported as NOT_EXECUTED instead of being
            //passed on to the caller.
            // Identify any patches in patch list that are already installed
            ArrayList identicalPatches = new ArrayList();
            if(!isComposite) {
                try {
                    PrereqResult idPatch =
                        checkIdenticalPatch(oracleHomePath, identicalPatches,
                                            patchesToApply);


                    // A failed result is turned into ExitOPatchException so the catch below
                    // handles it the same way as one thrown by checkIdenticalPatch itself.
                    if (idPatch.getResult() ==
                        PrereqResult.ExecuteStatus.FAILED) {
                        dBuff =
                                new StringBuffer("Prerequisite check \"CheckForIdenticalPatchInOracleHome\" failed.");
                        dBuff.append(idPatch.toString());
                        throw new ExitOPatchException(dBuff.toString());
                    }
                } catch (ExitOPatchException e) {
                    // Equal counts mean every patch is already installed and nothing is left to
                    // apply. Otherwise only the identical patches are removed and the rest
                    // continue.
                    if (identicalPatches.size() == patchesToApply.length) {
                        // all patches are identical   
                        OLogger.println(e.getMessage());
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        resObj.addDetail(e.getMessage());
                        return resObj;
                    } else {
                        // some patches are identical. 
                        PrereqSet p1 = new PrereqSet(patchesToApply);
                        PrereqSet p2 = new PrereqSet((OneOffEntry[])identicalPatches.toArray(new OneOffEntry[identicalPatches.size()]));
                        OLogger.printlnOnLog(OLogger.INFO, "Patches to apply -> " + p1.toString());
                        OLogger.printlnOnLog(OLogger.INFO, "Identical patches to filter -> " + p2.toString());
                        OLogger.println("\nThe following patches are identical and are skipped:");
                        OLogger.println(p2.toString());
                        p1 = p1.delete(p2);
                        patchesToApply = p1.getAllElements();
                    }
                }
            }else{
                try{
                    // For composites, identical constituents are filtered here instead. An
                    // exception sets error code 130, and an empty remainder sets code 56.
                    patchesToApply = CompositePatchObject.GetNonIdenticalPatch(patchesToApply, oracleHomePath);
                }catch(Exception e1){
                    String errorMsg = OLogger.getString("OUI-67904");
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    resObj.addDetail(errorMsg);
                    OPatchStateManagerFactory.getInstance().setErrorCode(130);
                    return resObj;             
                }
                //if the patch list becomes empty, return directly
                if(patchesToApply.length == 0){
                    String errorMsg = OLogger.getString("OUI-67905");
                    OPatchStateManagerFactory.getInstance().setErrorCode(56);
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    resObj.addDetail(errorMsg);
                    return resObj;
                }
            }//end if(!isComposite) 
        }
        catch(Exception e)
        {
            OLogger.printStackTrace(e);
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            return resObj;
        }
        
        //Set the session type to util
        OPatchEnv.setSessionType("util");        

        //Call the other pre-req APIs

        intraOutput = checkConflictAmongPatchesWithDetail(oracleHomePath, patchesToApply);
        PrereqResult.ExecuteStatus intraStatus = intraOutput.getResult();
        // A NOT_EXECUTED intra-patch result is only logged, and the list goes unchanged to the
        // check against the Oracle Home.
        if(intraStatus == PrereqResult.ExecuteStatus.NOT_EXECUTED  )
        {
            //Print the verbose message
            dBuff = new StringBuffer("CompositeApply: PrereqAPI.checkConflictAmongPatchesWithDetail() returns NOT_EXECUTED.");
            OLogger.debug(dBuff);
            
            try{
                dBuff = new StringBuffer("CompositeApply: calling OPatchUtilHelper.processPrereqNotExecuted");
                OLogger.debug(dBuff);
            }catch(RuntimeException e){
                throw e;
            }
        }
        else if(intraStatus == PrereqResult.ExecuteStatus.FAILED )
        {
            // For composites a FAILED intra-patch result is likewise only logged, and all
            // constituents are kept.
            if( isComposite )
            {
                dBuff = new StringBuffer("CompositeApply: PrereqAPI.checkConflictAmongPatchesWithDetail() returns FAILED.Check composite patch for intra-conflict amongst singletons.");
                OLogger.debug(dBuff);
                try{
                    dBuff = new StringBuffer("CompositeApply: calling OPatchUtilHelper.processPrereqNotExecuted for Composite Patch");
                    OLogger.debug(dBuff);
                }
                catch(RuntimeException e ){
                    throw e;
                }
            }
            else // Singleton Patches
            {
                String msg="";
                int modelCode = PatchingModel.returnModelCode(oracleHomePath);

               //Get the breakdown
                patchesToBeMerged = new PrereqSet(intraOutput.getListOfPatchesToBeMerged());
                patchesNotNeeded = new PrereqSet(intraOutput.getListOfPatchesNotNeeded());
                patchesThatCanGoNow = new PrereqSet(intraOutput.getListOfPatchesThatCanGoNow());
                // Singletons that must be merged or are not needed are dropped here, so only the
                // patches that can go now reach the Oracle Home check.
                patchesToApply = patchesThatCanGoNow.getAllElements();
                // When no patch can go now, the merge and not-needed lists are printed as warnings
                // and the method stops with NOT_EXECUTED.
                if(patchesThatCanGoNow.size() == 0)
                {

                    dBuff = new StringBuffer("N-Apply: patchesThatCanGoNow's size = 0 ");
                    OLogger.debug(dBuff);
                    if(patchesToBeMerged.size() != 0)
                    {
                        dBuff = new StringBuffer("N-Apply: patchesToBeMerged's size = 0 " );
                        OLogger.debug(dBuff); 
                        //print the warning message and exit.
                        dBuff = new StringBuffer("");
                        OLogger.println("");
                        String id;
                        for(i=0; i< patchesToBeMerged.size(); i++)
                        {
                            dBuff.append("   ");
                            id = (patchesToBeMerged.getElement(i)).getID();
                            dBuff.append( id );
                            if (modelCode == 2)
                            {
                                if( (patchesToBeMerged.getElement(i)).getPatchType().equals("snowball") )
                                {
                                    OLogger.println("Patch \"" + id + "\" is a \"" + "Fusion Applications"
                                                +"\" patch.");
                                }
                                else if( (patchesToBeMerged.getElement(i)).getPatchType().equals("singleton"))
                                {
                                    OLogger.println("Patch \"" + id + "\" is a \"" + "singleton"
                                                   +"\" patch.");
                                }
                            }                        
                        }
                        OLogger.warn("OUI-67301", new Object[] {dBuff.toString()});
                    }
                    if(patchesNotNeeded.size() != 0)
                    {
                        dBuff = new StringBuffer("N-Apply: patchesToBeMerged's size != 0 " );
                        OLogger.debug(dBuff); 
                        //print the warning message and exit.
                        dBuff = new StringBuffer("");
                        for(i=0; i< patchesNotNeeded.size(); i++)
                        {
                            dBuff.append("   ");
                            dBuff.append( (patchesNotNeeded.getElement(i)).getID());
                        }
                        OLogger.warn("OUI-67302", new Object[] {dBuff.toString()});
                    }
                    msg = OLogger.getString("OUI-67305");
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    resObj.addDetail(msg);
                    return resObj;
                }

                //We only print a simple message to tell the users which patches
                //have been skipped and which ones go on.
                else // patchesThatCanGoNow's size  > 0
                {
                    dBuff = new StringBuffer("N-Apply: patchesThatCanGoNow's size > 0 " );
                    OLogger.debug(dBuff);  
                    if(patchesToBeMerged.size() > 0)
                    {
                        dBuff = new StringBuffer("N-Apply: patchesToBeMerged's size > 0 " );
                        OLogger.debug(dBuff);    
                        dBuff = new StringBuffer("");
                        OLogger.println("");
                    
                        String id;
                        for(i=0; i< patchesToBeMerged.size(); i++)
                        {
                            dBuff.append("   ");
                            id = (patchesToBeMerged.getElement(i)).getID();
                            dBuff.append( id );
                            if (modelCode == 2)
                            {
                                if( (patchesToBeMerged.getElement(i)).getPatchType().equals("snowball") )
                                {
                                    OLogger.println("Patch \"" + id + "\" is a \"" + "Fusion Applications"
                                                    +"\" patch.");
                                }
                                else if( (patchesToBeMerged.getElement(i)).getPatchType().equals("singleton") )
                                {
                                    OLogger.println("Patch \"" + id + "\" is a \"" + "singleton"
                                                   +"\" patch.");
                                }
                            }
                        }
                        msg = OLogger.getString("OUI-67308", new Object[] {dBuff.toString()});
                        OLogger.println(msg);
                    }

                    if(patchesNotNeeded.size() > 0)
                    {
                        dBuff = new StringBuffer("N-Apply: patchesNotNeeded's size > 0 " );
                        OLogger.debug(dBuff);    
                        dBuff = new StringBuffer("");
                        for(i=0; i< patchesNotNeeded.size(); i++)
                        {
                            dBuff.append("   ");
                            dBuff.append( (patchesNotNeeded.getElement(i)).getID());
                        }

                        msg = "Skip these patches because they are subset of other patches in the list:" + dBuff.toString();
                        OLogger.println(msg);
                    }

                    dBuff = new StringBuffer("");
                    for(i=0; i < patchesThatCanGoNow.size(); i++)
                    {
                        dBuff.append("   ");
                        dBuff.append(patchesThatCanGoNow.getElement(i).getID());
                    }
                    msg = "Proceed with these patches:" + dBuff.toString();

                    OLogger.println(msg);
                }                
            }
        }
        
        OneOffEntry[] compositePatch = null;
        if(isComposite == true)
        {
            compositePatch = new OneOffEntry[1];
            // The last constituent stands in for the whole composite, and combineConstituent folds
            // every constituent into that entry, so the check against the Oracle Home sees one
            // patch. The empty-list return for composites above ensures this index exists.
            compositePatch[0] =patchesToApply[patchesToApply.length-1];
            compositePatch[0].combineConstituent(patchesToApply);
            interOutput = checkConflictAgainstOHWithDetail(oracleHomePath, compositePatch);
        }
        else
        {
            interOutput = checkConflictAgainstOHWithDetailSkipMissingComps(oracleHomePath, "util", patchesToApply);
        }    
        
        PrereqResult.ExecuteStatus interStatus = interOutput.getResult();
        PrereqSet patchesToBeRolledBack = new PrereqSet();
        if(interStatus == PrereqResult.ExecuteStatus.NOT_EXECUTED)
        {
            Vector detail = interOutput.getResultDetails();
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            StringBuffer buff = new StringBuffer();
            if(detail ==null || detail.size()== 0)
            {
                buff = new StringBuffer("Prerequisite API is not executed but no detail is available.");
                OLogger.log(OLogger.SEVERE, buff.toString()); 
                resObj.addDetail( buff.toString() );
                return resObj;
            }
            else
            {
                ArrayList list = new ArrayList();
                for(i=0; i < detail.size(); i++ )
                {
                    Object obj = detail.get(i);
                    // The first Exception in the details ends the method with its message. String
                    // details are collected, and other object types are ignored.
                    if( obj instanceof Exception )
                    {
                        Exception e = (Exception ) obj;
                        buff = new StringBuffer("An exception occured when calling Pre-req. API. Detail: ");
                        buff.append((e.getMessage()));
                        OLogger.log(OLogger.SEVERE, buff.toString());
                        resObj.addDetail( buff.toString() );
                        return resObj;
                    }
                    else if( obj instanceof String )
                    {
                        String s = (String ) obj;
                        list.add( s );
                    }
                }
                buff = new StringBuffer("Pre-req. API didn't execute.  Detail: ");
                String s;
                for(i=0; i < list.size(); i++)
                {
                    s = (String ) list.get(i);
                    buff.append(s);
                    // Every detail, including the last, is followed by ", ".
                    buff.append(", ");
                }
                OLogger.log(OLogger.SEVERE, buff.toString());
                resObj.addDetail( buff.toString() );
                return resObj;
            }
            
        }
        else if(interStatus == PrereqResult.ExecuteStatus.FAILED)
        {

            PrereqSet interPatchesToBeMerged = new PrereqSet( interOutput.getListOfPatchesToBeMerged() );
            PrereqSet interPatchesNotNeeded = new PrereqSet( interOutput.getListOfPatchesNotNeeded() );
            PrereqSet interPatchesThatCanGoNow = new PrereqSet( interOutput.getListOfPatchesThatCanGoNow() );
            PrereqSet interPatchesToBeRollback = new PrereqSet( interOutput.getListOfPatchesThatNeedToBeRollback() );

            //Update the variables
            patchesThatCanGoNow = interPatchesThatCanGoNow;
            patchesToBeMerged = patchesToBeMerged.add(interPatchesToBeMerged);
            patchesNotNeeded = patchesNotNeeded.add(interPatchesNotNeeded);
            patchesToBeRolledBack = interPatchesToBeRollback;

            // Patches the Oracle Home check wants merged are let through unless they are also
            // marked for rollback. For example, inter merged {A,B} with rollback {B} adds A to the
            // patches that can go now.
            patchesThatCanGoNow = patchesThatCanGoNow.add(interPatchesToBeMerged.delete( interPatchesToBeRollback));
        }
        else //PrereqResult.ExecuteStatus.PASSED 
        {
            //we don't need to do anything then. Opatch can go to the next step
            patchesThatCanGoNow = new PrereqSet( patchesToApply );
        }
        // When the auto-rollback rule is off, not-needed patches are dropped from the rollback
        // set. The overlap between the patches that can go now and the rollback set is taken first
        // and added back, so a not-needed patch stays in the set if it is also about to be
        // applied.
        if(patchesToBeRolledBack.size()>0 && Rules.shouldSwitchONAutoRollback(oracleHomePath)==false )
        {
            OneOffEntry[] toApplyOneOffs = patchesThatCanGoNow.getAllElements();
            PrereqSet toApply = new PrereqSet( toApplyOneOffs );
            toApply.retain( patchesToBeRolledBack );
            patchesToBeRolledBack = patchesToBeRolledBack.delete(patchesNotNeeded);
            patchesToBeRolledBack = patchesToBeRolledBack.add(toApply);
        }

        PrereqSet interPatchesToBeRollback = patchesToBeRolledBack ;
        // FAILED here means some installed patches must be rolled back. The detail gives the
        // conflict text, then the IDs joined by commas with no trailing comma.
        if( interPatchesToBeRollback.size() > 0 )
        {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            final StringBuffer msg = new StringBuffer(interOutput.getConflictDetailsString() + "\n\n");

            final OneOffEntry[] elements = interPatchesToBeRollback.getAllElements();
            msg.append("Following patch(es) will be rolled back: ");
            for (i = 0; i < elements.length; i++)
            {
                msg.append(elements[i].getID());
                msg.append(i == elements.length - 1 ? "" : ",");
            }

            resObj.addDetail(msg.toString());
        }
        else
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);

        return resObj;
    }
    
    /**
     * Pre-req function for "patchgen" command.
     * 
     * @param oracleHomePath Oracle Home path
     * @return PrereqResult return object
     */
    public static PrereqResult checkPatchgenCommand(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkPatchgenCommand called");

        OLogger.debug(buff);

        PrereqResult resObj = new PrereqResult();

        //check if the underlying Oracle Home is the desired one.
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        
        boolean alreadyLocked = readServices.isLocked();
        
        // check readservice type: is it the desired one?
        try {
            // Only a lock taken by this call is released in the finally block, so a lock the
            // caller already holds survives. The release also runs on the early returns.
            if (!alreadyLocked) {
                readServices.lock(oracleHomePath);
            }
    
            if (! readServices.isDesiredHome()) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                buff = new StringBuffer(
                        "Command 'patchgen' comes firstly for DB oracle home with version \""
                                + "12.1.0.0.0" + "\", while current oracle home type is not applicable or version is too low.");
    
                resObj.addDetail(buff.toString());
                return resObj;
            }
        } catch(Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.debug(new StringBuffer("Throwable occured: " + t.getMessage()));
            resObj.addDetail(t);
            
            return resObj;
        } finally {
            if (!alreadyLocked) {
                readServices.release();
            }
        }        
        
        //Getting Path of patchgen from OPatchProperties
        OPatchProperty prop = new OPatchProperty();
        String cmdPath = "";
        try {
            cmdPath = prop.getPatchgenCommand();
        } catch (NoSuchMethodException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            buff = new StringBuffer(
                    "Command 'patchgen' does not exist in Oracle Home");
            resObj.addDetail(buff.toString());
            return resObj;
        }

        File cmdFile = new File(cmdPath);
        if (!cmdFile.canExecute()) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            buff = new StringBuffer(
                    "Command \"" + cmdPath + "\" is not executable.");
            resObj.addDetail(buff.toString());
        }

        // PASSED is set only when the executable check did not already record FAILED.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        } 

        return resObj;
    }

/**
 * Static prerequisite checks that each return a PrereqResult: PASSED, FAILED, or NOT_EXECUTED when
 * the check could not run. isApplicableForGIPatching is static state shared by every call.
 */
    /**
     * checkApplicableForGIPatching resets this to false before loading the RAC and CRS libraries.
     * If it is still false afterwards, the home is treated as invalid.
     */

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
        boolean hasRemoteNode = false;
        // Without a multi-node RAC, only the local node or empty entries are allowed. Naming any
        // other node fails the check.
        for (int i = 0; dbNodes != null && i < dbNodes.length; i++)
        {
            // any node other than the local machine counts as a remote node
            if(!dbNodes[i].equals(localNode) && !dbNodes[i].equals(""))
            {
                hasRemoteNode = true;
            }
        }
        if(!hasRemoteNode)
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

    /**
     * Read only when continue-on-prereq-failure is on, to record a failed check against each patch
     * ID.
     */

    /**
     * Deletes each listed file, skipping empty entries. A null array does nothing. A failed delete
     * is only logged and never stops the loop.
     */
    private static void cleanUpFiles(String[] filePaths)
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; filePaths != null && i < filePaths.length; i++)
        {
            File f = null;
            if (filePaths[i].equals(""))
            {
                continue;
            }
            try
            {
                f = new File(filePaths[i]);
            }
            catch (Exception e)
            {
                OLogger.printStackTrace(e);
                continue;
            }
            boolean ok = f.delete();
            if (!ok)
            {
                buff = new StringBuffer("Unable to delete the file \"" + filePaths[i] + "\"");
                OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            }
        }
    }

    /**
     * Checks that the Oracle Home is a valid, readable and write-able
     * directory and that its comps.xml inventory file is accessible.
     *
     * @param oracleHomePath String
     * @return PrereqResult
     */
    public static PrereqResult checkOracleHome(String oracleHomePath)
    {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkOracleHome()");
        OLogger.debug(buff);
        // Check if OH is valid.
        if (!checkPath(oracleHomePath))
        {
            buff = new StringBuffer("Oracle Home Path is not correct/valid.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        buff = new StringBuffer("\nOracle Home path( " + oracleHomePath + " ) is valid.");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        // Check if OH dir is readable and write-able.
        File ohDir = new File(oracleHomePath);
        if (ohDir.isDirectory())
        {
            if (ohDir.canRead() && ohDir.canWrite())
            {
                buff = new StringBuffer("\nOracle Home is readable and write-able.");
                OLogger.verbose(OPatchSession.PREREQ, buff);
            }
            else
            {
                buff = new StringBuffer("Oracle Home is not readable/write-able.");
                OLogger.printlnOnLog(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                // With continue-on-prereq-failure set, the failure is recorded against every patch
                // in patchesToApplyList, so that list must be set beforehand.
                if(OPatchEnv.isContinueOnPrereqFailure()){
                    for (String patchId : patchesToApplyList) {
                        OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                    }
                }
                return resObj;
            }
        }
        else
        {
            buff = new StringBuffer("Oracle Home is not a directory.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            if(OPatchEnv.isContinueOnPrereqFailure()){
                for (String patchId : patchesToApplyList) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
            return resObj;
        }
        // Check for inventory file(comps.xml).
        buff = new StringBuffer("\nChecking for inventory files...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        buff = new StringBuffer(oracleHomePath);
        // The file tested is <oh>/<inventory contents dir>/comps.xml.
        buff.append(File.separator).append(PrereqResource.getInventoryContentsXML());
        buff.append(File.separator).append("comps.xml");
        File compsFile = new File(buff.toString());
        if (compsFile.exists())
        {
            // The read and write checks both run, so an unreadable and non-writable comps.xml
            // records two details.
            if (!compsFile.canRead())
            {
                buff = new StringBuffer("File comps.xml is not readable");
                OLogger.printlnOnLog(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
            }
            if (!compsFile.canWrite())
            {
                buff = new StringBuffer("File comps.xml is not write-able");
                OLogger.printlnOnLog(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
            }
        }
        else
        {
            buff = new StringBuffer("File comps.xml does not exists.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }
        // PASSED is set only when no comps.xml check marked the result FAILED. A FAILED result is
        // also recorded per patch when continuing on failure.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
        {
            buff = new StringBuffer("\nVerified inventory files.");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff = new StringBuffer("Prereq checkOracleHome Passed");
            OLogger.debug(buff);
        }
        else {
            if(OPatchEnv.isContinueOnPrereqFailure()){
                for (String patchId : patchesToApplyList) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
        }
        return resObj;
    }

    /**
     * This checks if the JDK is present in the OH or set up by OPatch.JDK_HOME
     */
    public static PrereqResult checkJDK(String oracleHomePath)
    {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkJDK()");
        OLogger.debug(buff);
        if (!checkPath(oracleHomePath))
        {
            buff = new StringBuffer("Oracle Home Path is not correct/valid.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        buff = new StringBuffer("\nOracle Home Path is valid.");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        buff = new StringBuffer("\nChecking for JDK in the Oracle Home...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        String customJDKPath = System.getProperty("OPatch.JDK_HOME");
        // An empty OPatch.JDK_HOME counts as unset and falls back to <oh>/jdk.
        if (customJDKPath == null || customJDKPath.equals(""))
        {
            buff = new StringBuffer(oracleHomePath);
            buff.append(File.separator).append("jdk");
        }
        else
        {
            buff = new StringBuffer(customJDKPath);
        }
        File jdkDir = new File(buff.toString());
        if (jdkDir.exists() && jdkDir.isDirectory())
        {
            // The bin path is PrereqResource.JDK_BIN_PATH under the Oracle Home, but plain "bin"
            // under a custom JDK home.
            if (customJDKPath == null || customJDKPath.equals(""))
            {
                buff = new StringBuffer(oracleHomePath);
                buff.append(File.separator).append(PrereqResource.JDK_BIN_PATH);
            }
            else
            {
                buff = new StringBuffer(customJDKPath);
                buff.append(File.separator).append("bin");
            }
            File jdkBinDir = new File(buff.toString());
            if (jdkBinDir.exists() && jdkBinDir.isDirectory())
            {
                buff = new StringBuffer("\nJDK exists in the Oracle Home.");
                OLogger.verbose(OPatchSession.PREREQ, buff);
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                buff = new StringBuffer("Prereq checkJDK Passed");
                OLogger.debug(buff);
                return resObj;
            }
            // No java under this OH
            buff = new StringBuffer("jdk's bin directory \"" + buff.toString() + "\" does not exist in the Oracle Home.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        // No jdk under this OH
        buff = new StringBuffer("JDK directory \"" + buff.toString() + "\" is not present in the Oracle Home.");
        OLogger.printlnOnLog(buff.toString());
        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
        resObj.addDetail(buff.toString());
        return resObj;
    }

    /**
     *
     * This checks if the native lib exists under the OUI location,
     * which is OPatch.OUI_LOCATION if set, otherwise <oh>/oui
     *
     * @param oracleHomePath
     *            String
     * @return PrereqResult
     */
    public static PrereqResult checkJDKCompatibleOUI(String oracleHomePath)
    {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkJDKCompareOUI()");
        OLogger.debug(buff);
        StringBuffer ouiLocation = null;
        int aruId = 0;
        String cmdOuiLocation = System.getProperty("OPatch.OUI_LOCATION");

        try {
            // get current platform, check if it's running mac osx
            if (OPatchEnv.isNextGen()) {
                aruId = OUIReplacer.Platform.getCurrentPlatform();
                // On these platform ids the check passes immediately, before the OUI location is
                // even resolved.
                if (aruId == 421 || aruId == 293 || aruId == 522) {
                    // if platform is mac os x (aru id), skip all native libs check for OneOff extraction/application
                    resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                    buff = new StringBuffer("Prereq checkJDKCompareOUI Skipped as platform id is " + aruId + "(MAC OSX) and not native lib is needed for NextGen environment.");
                    OLogger.debug(buff);
                    return resObj;
                }
            }
        } catch (Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            OLogger.printlnOnLog("Throwable occured: " + t.getMessage());
            resObj.addDetail(t.getMessage());
            return resObj;
        }

        // A blank or whitespace-only property counts as unset here, unlike in checkRequiredLibs,
        // which only treats "" as unset.
        if (cmdOuiLocation != null && cmdOuiLocation.trim().length() != 0)
        {
            ouiLocation = new StringBuffer(cmdOuiLocation);
        }
        else
        {
            ouiLocation = new StringBuffer(oracleHomePath);
            ouiLocation.append(File.separator).append("oui");
        }
        File ouiLoc = new File(ouiLocation.toString());
        // A missing OUI directory yields NOT_EXECUTED rather than FAILED.
        if (!ouiLoc.exists())
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            buff = new StringBuffer("Prereq checkJDKCompareOUI not executed.");
            OLogger.debug(buff);
            return resObj;
        }

        // Get a platform independent form
        String sLibraryLoc = OiixPathOps.concatPath(ouiLocation.toString(), "lib");
        String dirName = OUIReplacer.Platform.getCurrentPlatformDirectoryName();
        sLibraryLoc = OiixPathOps.concatPath(sLibraryLoc, dirName);
        // Get Path in native form
        sLibraryLoc = OiixPathOps.getNativeForm(sLibraryLoc);
        File libraryLocation = new File(sLibraryLoc);
        if (libraryLocation.exists())
        {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff = new StringBuffer("Prereq checkJDKCompareOUI passed");
            OLogger.debug(buff);
        }
        else
        {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            // OUI-68027
            StringBuffer failBuff = new StringBuffer(OLogger.getString("OUI-68027", new Object[] { sLibraryLoc }));
            resObj.addDetail(failBuff.toString());
        }
        return resObj;
    }


    /**
     * To check if enough space is present on the system.
     * @param oracleHomePath String
     * @param oneOff OneOffEntry[]
     * @param patchLocation String[]; patch locations, in the same order as
     *            oneOff
     * @return PrereqResult result wrapper object
     */
    public static PrereqResult checkSystemSpace(String oracleHomePath,
            OneOffEntry[] oneOff, String[] patchLocation)
    {
        PrereqResult resObj = new PrereqResult();
        boolean isSpaceAvailable = true;
        OiipgFileSystem pgFS = null;
        String sVolume = null;
        long spaceNeeded = 0L;
        StringBuffer buff = new StringBuffer("PrereqAPI::checkSystemSpace() ");
        OLogger.debug(buff);
        buff = new StringBuffer("\nFinding the total space needed...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        // The two arrays are paired by index, so a length mismatch cannot be resolved and the
        // check is not run.
        if (oneOff.length != patchLocation.length)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            buff = new StringBuffer(
                    "Number of oneOffs and patch locations does not match");
            OLogger.printlnOnLog(buff.toString());
            resObj.addDetail(buff.toString());
            return resObj;
        }
        // Key is the patch-id and Value is the patch location
        HashMap<String, String> patchIdLocMap = new HashMap<String, String>();
        for (int i = 0; i < oneOff.length; i++)
        {
            // If two entries share an ID, the later location replaces the earlier one.
            patchIdLocMap.put(oneOff[i].getID(), patchLocation[i]);
        }
        OneOffEntry[] installedOneOffs;
        try {
            // Any failure here counts nothing as installed, so every requested patch is included
            // and the estimate can only grow.
            installedOneOffs = getInstalledOneOff(oracleHomePath);
        } catch (Throwable e) {
            // If something goes wrong here, just don't take installed oneoffs into consideration
            installedOneOffs = new OneOffEntry[0];
        }
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and cannot
        // have elements removed by removeAll.
        List<OneOffEntry> oneOffList = new ArrayList<OneOffEntry> (Arrays.asList(oneOff));
        List<OneOffEntry> installedOneOffsList = Arrays.asList(installedOneOffs);
        // Get rid of the oneoffs that have been installed
        oneOffList.removeAll(installedOneOffsList);

        for (OneOffEntry one : oneOffList)
        {
            PatchAction[] patchActions = one.getPatchActions();
            for (int i = 0; i < patchActions.length; i++)
            {
                PatchAction pa = patchActions[i];
                // Each patch's actions are sized against the location paired with its ID.
                spaceNeeded += (pa.getSpaceNeeded(patchIdLocMap.get(one.getID())));
            }
        }

        // Reserve twice the estimated space
        spaceNeeded = spaceNeeded * 2;
        // Converts bytes to MB by whole MB from the high bits plus the low 20 bits as a fraction.
        // For example, 3670016 bytes gives 3 + 524288 / 1048576 = 3.5 MB.
        long decimal = (spaceNeeded & 0xFFFFF);
        double mg = (spaceNeeded >> 20) + decimal * Math.pow(2, -20);
        BigDecimal bd = new BigDecimal(mg);
        bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
        OLogger.printlnOnLog("Space Needed : " + bd.doubleValue() + "MB");
        buff = new StringBuffer("\nTotal space needed for the patches are: ");
        buff.append(spaceNeeded);
        OLogger.verbose(OPatchSession.PREREQ, buff);
        buff = new StringBuffer(
                "\nChecking if enough space is present on the disk...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        String opatchVersion = "";
        try {
            opatchVersion = OPatchACL.getOPatchVersion(new PrereqAPI());
        } catch (Exception ex) {

        }
        // The OiipgFileSystem check is used unless running on Windows with a version starting with
        // "12". If the version lookup fails, the version stays "" and this branch is taken.
        if (!OPatchEnv.isWindows() || !(opatchVersion.startsWith("12"))) {
            isSpaceAvailable = OiipgFileSystem.isSpaceAvailable(spaceNeeded, oracleHomePath);
        } else {
            // On Windows with OPatch 12, look at the free space of the volume first.
            pgFS = new OiipgFileSystem();
            sVolume = pgFS.getVolumeName(oracleHomePath);
            if (sVolume != null) {
                File f = new File(sVolume);
                if (f.exists()) {
                    // A free-space value of 0 or less on the volume makes the check go through a
                    // separate opatch invocation instead of the library call.
                    if (f.getFreeSpace() <= 0) {
                        // if we get 0 from getFreeSpace(), use oracleHome/OPatch/opatch to check.
                        String curWorkDir = System
                                .getProperty("OPatch.RUNNING_DIR");
                        if (curWorkDir == null || curWorkDir.equals("")) {
                            curWorkDir = oracleHomePath + File.separator
                                    + "OPatch";
                        }
                        String availableCmd = "cmd /C \"" + curWorkDir
                                + File.separator + "opatch isspaceavailable"
                                + " -oh " + oracleHomePath + " "
                                + "OPatch.SPACE_NEEDED" + "=" + spaceNeeded
                                + "\"";
                        buff = new StringBuffer(" Call opatch command \"");
                        buff.append(availableCmd).append("\" to check system space.");
                        OLogger.printlnOnLog(buff.toString());
                        SystemCall.ExecReturn rt = SystemCall.runtimeExec(availableCmd);
                        // If the command fails, isSpaceAvailable keeps its initial true. The same
                        // holds when the volume name is null or the volume path does not exist.
                        if (rt.isOK()) {
                            // The answer is taken from the line right after the one starting with
                            // "Invoking utility". If no such line appears, ava stays "true" and
                            // the check passes.
                            String[] lines = rt.getNormalMessage().split("\n");
                            String ava = "true";
                            for (int i = 0; i < lines.length; i++) {
                                if (lines[i]
                                        .startsWith("Invoking utility")) {
                                    ava = lines[i + 1];
                                    break;
                                }
                            }
                            // Boolean.valueOf returns true only for "true" in any case, so any
                            // other text on that line means no space.
                            isSpaceAvailable = Boolean.valueOf(ava).booleanValue();
                        }
                    } else {
                        isSpaceAvailable = OiipgFileSystem.isSpaceAvailable(spaceNeeded, oracleHomePath);
                    }
                }
            }
        }
        if (isSpaceAvailable)
        {
            buff = new StringBuffer("\nRequired amount of space is availale on the disk");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkSystemSpace Passed"));
            return resObj;
        }
        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
        // The volume is looked up again here only to report usable space. A negative free-space
        // value skips that line.
        pgFS = new OiipgFileSystem();
        sVolume = pgFS.getVolumeName(oracleHomePath);
        long available = pgFS.getVolumeFreeSpace(sVolume);
        if (available >= 0) {
            decimal = (available & 0xFFFFF);
            mg = (available >> 20) + decimal * Math.pow(2, -20);
            BigDecimal bda = new BigDecimal(mg);
            bda = bda.setScale(3, BigDecimal.ROUND_HALF_UP);
            OLogger.printlnOnLog("Space Usable : " + bda.doubleValue() + "MB");
        }
        buff = new StringBuffer("Required amount of space(");
        buff.append(bd.doubleValue()).append("MB) is not available.");
        OLogger.printlnOnLog(buff.toString());
        resObj.addDetail(buff.toString());
        if(OPatchEnv.isContinueOnPrereqFailure()){
            for (String patchId : patchesToApplyList) {
                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_SYSTEM_SPACE, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }
        return resObj;
    }

    /**
     * To check if the required libraries are present in the OH.
     * For NextGen it passes without checking.
     *
     * @param oracleHomePath String
     * @param requiredLibs String[]
     * @return PrereqResult
     */
    public static PrereqResult checkRequiredLibs(String oracleHomePath,
            String[] requiredLibs)
    {
        // For NextGen, return PASSED without checking
        if (OPatchEnv.isNextGen()) {
            PrereqResult resObj = new PrereqResult();
            StringBuffer buff = new StringBuffer("PrereqAPI::checkRequiredLibs()");
            OLogger.debug(buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff = new StringBuffer("WARNING: [deprecation] Prereq checkRequiredLibs Passed"
                    + ": current behavior is to show \"Passed\" without checking");
            OLogger.debug(buff);
            return resObj;
        }

        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRequiredLibs()");
        OLogger.debug(buff);
        if (!checkPath(oracleHomePath))
        {
            buff = new StringBuffer("Oracle Home Path is not correct/valid");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        // A null or empty list gives NOT_EXECUTED rather than a vacuous pass.
        if (requiredLibs == null || requiredLibs.length == 0)
        {
            buff = new StringBuffer("Required Libs list is empty");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        buff = new StringBuffer("\nChecking if ORACLE_HOME/oui/jlib exists...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        String cmdOuiLocation = System.getProperty("OPatch.OUI_LOCATION");
        StringBuffer ouiLocation = new StringBuffer();
        if (cmdOuiLocation == null || cmdOuiLocation.equals(""))
        {
            ouiLocation.append(oracleHomePath);
            ouiLocation.append(File.separator).append("oui");
        }
        else
        {
            ouiLocation.append(cmdOuiLocation);
        }
        StringBuffer ouiJlib = new StringBuffer(ouiLocation);
        ouiJlib.append(File.separator).append("jlib");
        File testOuiJlib = new File(ouiJlib.toString());
        if (!testOuiJlib.exists())
        {
            buff = new StringBuffer(ouiJlib.toString());
            buff.append(" directory does not exists.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            if(OPatchEnv.isContinueOnPrereqFailure()){
                for (String patchId : patchesToApplyList) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
            return resObj;
        }
        for (int i = 0; i < requiredLibs.length; i++)
        {
            String testLib = ouiJlib.toString() + File.separator
                    + requiredLibs[i];
            buff = new StringBuffer("\nChecking for ");
            buff.append(requiredLibs[i] + "...");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            File fp = new File(testLib);
            // Each library must be an existing, readable, non-directory file. The loop keeps going
            // after a failure so every missing library is listed.
            if (fp.exists() && !fp.isDirectory() && fp.canRead())
            {
                continue;
            }
            buff = new StringBuffer(testLib);
            buff.append(" is not present/readable or is a directory.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
        {
            buff = new StringBuffer("\nAll the required libs are present");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff = new StringBuffer("Prereq checkRequiredLibs Passed");
            OLogger.debug(buff);
        }
        else {
            if(OPatchEnv.isContinueOnPrereqFailure()){
                for (String patchId : patchesToApplyList) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
        }
        return resObj;
    }

/**
 * Static prerequisite checks, each returning a new PrereqResult. When continue-on-prereq-failure
 * is on, a failing check also records a FAILED entry per patch with OUSession. Outcomes and their
 * triggers differ from check to check.
 */
	// Stores the pathes to apply for this current session.
	// Stores the failed patches while running a particular check.

	public static PrereqResult checkOUIVersionCompatible(String oracleHomePath){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkOUIVersionCompatible()");
		OLogger.debug(buff);
		boolean result = false;
		// Boolean.getBoolean is true only when the system property's value is "true", ignoring
		// case. Absent or any other value means false.
		boolean calledFromOUI = Boolean.getBoolean("oracle.opatch.opatchprereq.calledFromOUI");
		OiiiVersion reqVer = null;
		OiiiVersion curVer = null;
		String curVerString = "";

		try
		{
			// Check if it is a next-gen Oracle Home.
			isNextGenOracleHome(oracleHomePath);

			// Get the OUI version number required for this release of OPatch.
			reqVer = new OiiiVersion(OPatchSDK.getOUIVersionRequired());

			// From OUI, the version comes from the OUIVersion properties inside the first required
			// jar under the Oracle Home's OUI jlib. Otherwise it comes from the OUIVersion bundle
			// on the current class path.
			if(calledFromOUI)
			{
				buff = new StringBuffer(oracleHomePath);
				buff.append(File.separator);
				if(OPatchEnv.isNextGen()) {
					buff.append(PrereqResource.OUI_JLIB_PATH);
				} else {
					buff.append("oui").append(File.separator);
					buff.append("jlib");
				}
				buff.append(File.separator);
				// Our properties file [OUIVersion] is inside one of the reqd jars. 
				buff.append(PrereqResource.reqdLibs[0]);
				// The JarClassLoader class loads the properties file form within the jar file.
				JarClassLoader jarLoader = new JarClassLoader(buff.toString());
				String propertiesFileName = jarLoader.formatPropertiesName("OUIVersion");
				InputStream in = jarLoader.getResourceAsStream(propertiesFileName);
				Properties ouiProperties = new Properties();
				// If the resource is absent, the properties stay empty and curVerString becomes
				// null.
				if(in != null) {
					ouiProperties.load(in);
				}
				curVerString = ouiProperties.getProperty("INSTALLER_VERSION");
			}
			else
			{
				// Get the OUIVersion number and compare
				ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
				curVerString = oResBundle.getString("INSTALLER_VERSION");
			}

			curVer = new OiiiVersion(curVerString);
			if (curVer != null)
			{
				// Passes when the installed version equals or is later than the version this
				// OPatch requires.
				result = curVer.laterThan(reqVer) || curVer.equals(reqVer);
			}
		} catch(Throwable t)
		{
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			resObj.addDetail(t);
			buff = new StringBuffer("Exception occured : " + t.getMessage());
			OLogger.printlnOnLog(buff.toString());
			return resObj;
		}

		if (result) {
			buff = new StringBuffer("\nThe required version of OUI is present in the Oracle Home.");
			OLogger.verbose(OPatchSession.PREREQ, buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			buff = new StringBuffer("Prereq checkOUIVersionCompatible Passed");
			OLogger.debug(buff);
		} else {
	        buff = new StringBuffer("Required version of OUI is not present.");
			buff.append("The available version is " + curVer.getVerString());
	        OLogger.printlnOnLog(buff.toString());
	        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
	        resObj.addDetail(buff.toString());
	        // Only a real version mismatch is reported against every patch of the session.
	        if(OPatchEnv.isContinueOnPrereqFailure()) {
	        	// Update dup map with failed prereq.
	        	for(String patchId : patchesToApplyList) {
	        		OUSession.addPrereqResultForPatchesToReport
	        		(patchId, OPatchPatchPrereq.CHECK_OUI_VERSION_COMPATIBLE, resObj,
	        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
	        	}

	        }
		}

		return resObj;

	}

	public static PrereqResult checkOUILocation(String oracleHomePath){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkOUILocation()");
		OLogger.debug(buff);
		// An invalid Oracle Home gives NOT_EXECUTED here, not FAILED, and nothing is reported per
		// patch.
		if (!checkPath(oracleHomePath)) {
			buff = new StringBuffer("Oracle Home Path is not correct/valid.");
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			resObj.addDetail(buff.toString());
			return resObj;
		}

		// check for existence of OUI location, either given by the
		// OPatch.OUI_LOCATION property or ORACLE_HOME/oui

		String cmdOuiLocation = System.getProperty("OPatch.OUI_LOCATION");
		StringBuffer ouiLocation = new StringBuffer();

		// OPatch.OUI_LOCATION overrides ORACLE_HOME/oui. An empty value counts as unset.
		if (cmdOuiLocation != null && !cmdOuiLocation.equals("")) {
			ouiLocation.append(cmdOuiLocation);
		} else {
			ouiLocation.append(oracleHomePath);
			ouiLocation.append(File.separator);
			  ouiLocation.append("oui");
		}

		File ouiPath = new File(ouiLocation.toString());

		// The location must be an existing directory; a plain file at that path fails.
		if(ouiPath.exists() && ouiPath.isDirectory()){
			buff = new StringBuffer("\nORACLE_HOME/oui exists.");
			OLogger.verbose(OPatchSession.PREREQ, buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			buff = new StringBuffer("Prereq checkOUILocation Passed");
			OLogger.debug(buff);
		}else{
			buff = new StringBuffer
			("OUI is not present in the given Oracle Home.");
	        OLogger.printlnOnLog(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
	        resObj.addDetail(buff.toString());
	        if(OPatchEnv.isContinueOnPrereqFailure()) {
	        	// Update dup map with failed prereq.
	        	for(String patchId : patchesToApplyList) {
	        		OUSession.addPrereqResultForPatchesToReport
	        		(patchId, OPatchPatchPrereq.CHECK_OUI_LOCATION, resObj,
	        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
	        	}

	        }
		}

		return resObj;

	}

	public static PrereqResult checkOraInstLocation(String oraInstLocation){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkOraInstLocation()");
		OLogger.debug(buff);
		// Windows has no oraInst.loc, so this check always passes there.
		if(OPatchEnv.isWindows()) {
			buff = new StringBuffer("There is no oraInst.loc file for Windows. So skipping this prereq check.");
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus.PASSED);
			return resObj;
		}

		// Unlike checkOUILocation, an invalid path here is FAILED and is reported per patch.
		if (!checkPath(oraInstLocation)) {
			buff = new StringBuffer(oraInstLocation + " is not valid.");
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus.FAILED);
			resObj.addDetail(buff.toString());
			if(OPatchEnv.isContinueOnPrereqFailure()) {
	        	// Update dup map with failed prereq.
	        	for(String patchId : patchesToApplyList) {
	        		OUSession.addPrereqResultForPatchesToReport
	        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE, resObj,
	        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
	        	}

	        }
			return resObj;
		}

		File oraInstFile = new File(oraInstLocation);
		// canRead is false for a missing file as well, so absence and unreadability share this
		// branch. A directory at the path also fails.
		if((oraInstFile.isDirectory()) || !(oraInstFile.canRead())){
			buff = new StringBuffer(oraInstLocation  + " is not readable.");
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
	        resObj.addDetail(buff.toString());
	        if(OPatchEnv.isContinueOnPrereqFailure()) {
	        	// Update dup map with failed prereq.
	        	for(String patchId : patchesToApplyList) {
	        		OUSession.addPrereqResultForPatchesToReport
	        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE, resObj,
	        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
	        	}

	        }
		} else {
			buff = new StringBuffer("\nThe file \"");
			buff.append(oraInstLocation);
			buff.append("\" exists and is readable.");
			OLogger.verbose(OPatchSession.PREREQ, buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			buff = new StringBuffer("Prereq checkOraInstLocation Passed");
			OLogger.debug(buff);
		}
		return resObj;

	}

	/**
	 * The result is never set on success paths, and only failures set FAILED. The final block
	 * turns any other state into PASSED.
	 */
	public static PrereqResult checkCentralInventoryLocation(String centralInventoryLoc){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkCentralInventoryLocation()");
		OLogger.debug(buff);
		File fp = null;
		buff = new StringBuffer("\nChecking if the central inventory location exists...");
		OLogger.verbose(OPatchSession.PREREQ, buff);
		fp = new File(centralInventoryLoc);
		if (fp.exists())
		{
			buff = new StringBuffer(centralInventoryLoc);
			buff.append(File.separator);
			buff.append("ContentsXML");
			buff.append(File.separator);
			buff.append("inventory.xml");
			File f = new File(buff.toString());

			buff = new StringBuffer("\nChecking for ");
			buff.append(f.getAbsolutePath());
			buff.append("...");
			OLogger.verbose(OPatchSession.PREREQ, buff);

			if (f.exists())
			{
				if (!f.canRead())
				{
					buff = new StringBuffer(f.getAbsolutePath());
					buff.append(" is not readable.");
					OLogger.printlnOnLog(buff.toString());
					resObj.addDetail(buff.toString());
					resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				}
			} else {
				buff = new StringBuffer(f.getAbsolutePath());
				buff.append(" does not exists.");
				OLogger.debug(buff);
				resObj.addDetail(buff.toString());
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			}
		} else {
			buff = new StringBuffer("Directory does not exist : ");
			buff.append(centralInventoryLoc);
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			resObj.addDetail(buff.toString());
		}

		// Single exit for reporting, so every FAILED branch above is recorded per patch exactly
		// once.
		if(resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
			OLogger.debug(new StringBuffer
					("Prereq checkCentralInventoryLocation Passed"));
			resObj.setResult(oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus.PASSED);
		} else if(OPatchEnv.isContinueOnPrereqFailure()) {
        	// Update dup map with failed prereq.
        	for(String patchId : patchesToApplyList) {
        		OUSession.addPrereqResultForPatchesToReport
        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_LOCATION, resObj,
        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
        	}
        }
		return resObj;
	}


	/**
	 * An inventory already locked gives NOT_EXECUTED with no detail and no per-patch report.
	 */
	public static PrereqResult checkCentralInventoryForOH(String oracleHomePath){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkCentralInventoryForOH()");
		OLogger.debug(buff);
		IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
		if(readServices.isLocked()) {
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			buff = new StringBuffer("Unable to create a RO session with the given Central Inventory.");
			buff.append("\nIt is already locked by some other instance");
			OLogger.printlnOnLog(buff.toString());
		}
		else {
			try
			{
				// The lock is taken before loading. The inventory is loaded only if no earlier
				// session loaded it.
				readServices.lock(oracleHomePath);

				if(!readServices.isInventoryLoaded()) {
					readServices.loadInventory(oracleHomePath);
				}

				if(!readServices.isOracleHomeInfoExist()) {
					buff = new StringBuffer(oracleHomePath);
					buff.append(" is not registered with the given Central Inventory");
					OLogger.printlnOnLog(buff.toString());
					resObj.addDetail(buff.toString());
					resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
					if(OPatchEnv.isContinueOnPrereqFailure()) {
			        	// Update dup map with failed prereq.
			        	for(String patchId : patchesToApplyList) {
			        		OUSession.addPrereqResultForPatchesToReport
			        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME, resObj,
			        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
			        	}

			        }
				} else {
					buff = new StringBuffer("\nOracle Home is registered with the given Central Inventory.");
					OLogger.verbose(OPatchSession.PREREQ, buff);
					resObj.setResult(oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus.PASSED);
					OLogger.printlnOnLog("Prereq checkCentralInventoryForOH Passed");
				}
			}
			catch (RuntimeException e) {
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				resObj.addDetail(e);
				buff = new StringBuffer("Exception occured");
				buff.append(e.getMessage());
				OLogger.printStackTrace(e);
				OLogger.printlnOnLog(buff.toString());
			} finally {
				readServices.release();
			}
		}
		return resObj;

	}

	/**
	 * Unlike checkCentralInventoryForOH, a locked inventory or an exception here counts as FAILED,
	 * not NOT_EXECUTED.
	 */
	public static PrereqResult checkCentralInventoryForRWSession(String oracleHomePath){
		PrereqResult resObj =new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkCentralInventoryForRWSession()");
		OLogger.debug(buff);
		buff = new StringBuffer("\nCreating a Read-Write session ...");
		OLogger.verbose(OPatchSession.PREREQ, buff);

		PrereqAPI prereqAPIIns = new PrereqAPI();
		try {
			// An IllegalAccessException is ignored, so the check goes on with whatever retry
			// setting is in effect.
			OPatchACL.setRetry(prereqAPIIns, 0);
		} catch (IllegalAccessException iae) {
		}

		IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();

		if(rwServices.isLocked()) {
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			buff = new StringBuffer("Unable to create a RW session with the given Central Inventory.");
			buff.append("\nVerify if there are proper permissions or is it locked by some other instance?");
			OLogger.printlnOnLog(buff.toString());
			resObj.addDetail(buff.toString());
		}
		else {
			try
			{
				rwServices.lockWithoutCreatingPS(oracleHomePath);

				if(!rwServices.isInventoryLoaded()) {
					rwServices.loadInventory(oracleHomePath);
				}

				if(!rwServices.isOracleHomeInfoExist()) {
					buff = new StringBuffer("Unable to create a RW session with the given Central Inventory.");
					buff.append("\nVerify if there are proper permissions or is it locked by some other instance?");
					buff.append("\nAlso, verify if the given Central Inventory is correct.");
					OLogger.printlnOnLog(buff.toString());
					resObj.addDetail(buff.toString());
					resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				} else {
					buff = new StringBuffer("\nSession was created and got the information about the given Oracle Home.");
					OLogger.verbose(OPatchSession.PREREQ, buff);
					resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
					OLogger.debug(new StringBuffer
							("Prereq checkCentralInventoryForRWSession Passed"));
				}
			}
			catch (RuntimeException e) {
				// The exception itself is not added to the details; only the generic message is.
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				buff = new StringBuffer("Unable to create a RW session with the given Central Inventory.");
				buff.append("\nVerify if there are proper permissions or is it locked by some other instance?");
				OLogger.printlnOnLog(buff.toString());
				resObj.addDetail(buff.toString());
			} finally {
				rwServices.release();
			}
		}

		// One reporting point covers all three FAILED paths above.
		if(OPatchEnv.isContinueOnPrereqFailure() && resObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
        	// Update dup map with failed prereq.
        	for(String patchId : patchesToApplyList) {
        		OUSession.addPrereqResultForPatchesToReport
        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION, resObj,
        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
        	}

        }

		return resObj;
	}

	/**
	 * Checks each patch's platform list against the Oracle Home's ARU id, or accepts a generic
	 * platform ID. The result starts as PASSED and drops to FAILED per unmatched patch.
	 */
	public static PrereqResult checkPatchApplicableOnCurrentPlatform(String oracleHomePath, PatchObject[] patchObjects) {
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkPatchApplicableOnCurrentPlatform()");
		OLogger.debug(buff);
		IIPMReadServices readServices = null;
		try {
		// Without read services no patch can be checked, so the whole check is NOT_EXECUTED.
		readServices = PrereqSession.getReadServices(oracleHomePath);
		} catch(Throwable t) {
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			OLogger.printlnOnLog("Throwable occured: "+t.getMessage());
			resObj.addDetail(t);
			return resObj;
		}
		resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
		// Failed patches.
		List<String> failedPatches = new ArrayList<String>();
		Platform[] platforms;
		// patchObjects must be non-null.
		for(int pIter=0; pIter<patchObjects.length; pIter++) {
			buff = new StringBuffer("Reading the platforms for patch");
			buff.append(patchObjects[pIter].getPatchID());
			OLogger.debug(buff);
			platforms = patchObjects[pIter].getPlatforms();

			// flag that indicates if the check is successful or not
			boolean success = false;

			int aru_id = 0;

			// An empty platform list ends the whole check at once as NOT_EXECUTED. Later patches
			// go unchecked, and patches already failed are not reported per patch.
			if (platforms.length == 0){
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				buff = new StringBuffer("List of platforms the patch (");
				buff.append(patchObjects[pIter].getPatchID());
				buff.append(" ) applicable is Empty");
				OLogger.printlnOnLog(buff.toString());
				resObj.addDetail(buff.toString());
				return resObj;
			}

			for (int i = 0; i < platforms.length; i++) {
				// Either generic ID makes the patch applicable without looking up the ARU id.
				if(platforms[i].getID().equals(PrereqResource.GENERIC_PLATFORM_ID[0]) || platforms[i].getID().equals(PrereqResource.GENERIC_PLATFORM_ID[1]))
				{
					success = true;
					buff = new StringBuffer("\nGenereic Platform ID "+ platforms[i].getID());
					buff.append("is specified for patch : ");
					buff.append(patchObjects[pIter].getPatchID());
					OLogger.verbose(OPatchSession.PREREQ, buff);
					buff = new StringBuffer("Prereq checkPatchApplicableOnCurrentPlatform Passed on patch :");
					buff.append(patchObjects[pIter].getPatchID());
					OLogger.printlnOnLog(buff.toString());
					break;
				}
			}//end of for


			if(!success) {
				try {
					// Any failure to read the ARU id counts as 0, which the next step treats as
					// unknown and fails.
					aru_id = PatchObjectUtil.getARU_ID(oracleHomePath, readServices);
				} catch (Throwable t) {
					aru_id = 0;
				}

				if (aru_id <= 0) {
					if(resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED) {
						resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
						failedPatches.add(patchObjects[pIter].getPatchID());
					}

					buff = new StringBuffer("ARU_ID got for patch ( ");
					buff.append(patchObjects[pIter].getPatchID());
					buff.append(" ) is negative");
					OLogger.printlnOnLog(buff.toString());
					resObj.addDetail(buff.toString());
				} else {

					StringBuffer sbAru = new StringBuffer();
					String sAru = "";
					boolean noFurtherCheck = true;
					// This loop always runs exactly once. The ARU id is compared as its decimal
					// string, so 226 matches the platform ID "226" but not "0226".
					while (noFurtherCheck) {
						sbAru = new StringBuffer();
						sbAru.append(aru_id);
						sAru = sbAru.toString();

						// There is no break, so all platforms are scanned. A platform ID listed
						// twice logs the match twice.
						for (int i = 0; i < platforms.length; i++) {
							if (platforms[i].getID().equals(sAru)) {
								success = true;
								buff = new StringBuffer("\nPatch ");
								buff.append(patchObjects[pIter]);
								buff.append(" : Platform ID matched is ");
								buff.append(sAru);
								OLogger.verbose(OPatchSession.PREREQ, buff);
								buff = new StringBuffer("Prereq checkPatchApplicableOnCurrentPlatform Passed for patch : ");
								buff.append(patchObjects[pIter].getPatchID());
								OLogger.printlnOnLog(buff.toString());
							}
						}//end of for

						noFurtherCheck = false;
					}//end of while

					if (!success && aru_id > 0 && resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED) {
						resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
						failedPatches.add(patchObjects[pIter].getPatchID());

						buff = new StringBuffer("Patch ( ");
						buff.append(patchObjects[pIter].getPatchID());
						buff.append(" ) is not applicable on current platform.\n");
						buff.append("Platform ID needed is : ");
						buff.append(sAru);

						buff.append("\nPlatform IDs supported by patch are: ");
						for (int i = 0; i < platforms.length; i++) {
							buff.append(platforms[i].getID() + " ");
						}
						OLogger.debug(buff);

						resObj.addDetail(buff.toString());
					}
				}//end of else

			}

		}// end of for loop.
		// Only patches that failed are reported; a NOT_EXECUTED run returns before reaching here.
		if(OPatchEnv.isContinueOnPrereqFailure()) {
			for(String patchId : failedPatches) {
				OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM
						, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
			}
		}
		return resObj;
	}

    /**
     * Iterates through each patch location passed to it and verifies 1. the location is a valid directory
     * 2. the actions and inventory files exist and are readable 3. all files of the patch are readable
     * 4. if a custom scripts path exists, it is a directory and its pre and post scripts are readable
     *
     * @param patchLocation
     */
    public static PrereqResult checkPatchShipHome(String patchLocation[]) {
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff = new StringBuffer(
                "PrereqAPI::checkPatchShipHome()");
        OLogger.debug(buff);

        // The first location that fails checkPath ends the whole check with NOT_EXECUTED. Later
        // locations are never examined, and that status replaces any FAILED already recorded for
        // earlier locations, although their details stay in resObj.
        for (int i = 0; i < patchLocation.length; i++) {
            if (!checkPath(patchLocation[i])) {
                // patch does't exist
                buff = new StringBuffer(
                        "Patch Location does not exists.");
                buff.append(patchLocation[i]);
                OLogger.printlnOnLog(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(buff.toString());
                return resObj;
            }

            // check if this is a directory
            File pLoc = new File(patchLocation[i]);
            if (pLoc.isDirectory()) {

                String actionsPath = PatchObject.getNonXMLActionFilePath(patchLocation[i]);
                String xmlActionsPath = PatchObject.getActionFilePath(patchLocation[i]);
                File actionsFile = new File(actionsPath);
                File xmlActionsFile = new File(xmlActionsPath);

                // Neither the plain nor the XML actions file exists, so the inner test always
                // holds and the message names the XML path.
                if (! actionsFile.exists() && ! xmlActionsFile.exists()) {
                    if (! xmlActionsFile.exists()) {
                        actionsPath = xmlActionsPath;
                    }
                    buff = new StringBuffer(
                            actionsPath +" does not exists.");
                    OLogger.printlnOnLog(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    resObj.addDetail(buff.toString());
                } else {

                    // When both files exist the XML one is preferred, and only its readability is
                    // checked. An unreadable plain file beside a readable XML one goes unnoticed.
                    if (xmlActionsFile.exists()) {
                        actionsPath = xmlActionsPath;
                        actionsFile = xmlActionsFile;
                    }

                    if (!actionsFile.canRead()) {

                        buff = new StringBuffer(
                                actionsPath +" is not readable");
                        OLogger.printlnOnLog(buff.toString());
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        resObj.addDetail(buff.toString());
                    } else {
                        buff = new StringBuffer("\nFile \"");
                        buff.append(actionsPath);
                        buff.append("\" is readable.");

                        OLogger.verbose(OPatchSession.PREREQ, buff);
                    }
                }
                // check the inventory file, preferring the XML one when it exists

                String inventoryPath = PatchObject.getNonXMLInventoryFilePath(patchLocation[i]);
                // Same rule as for the actions file. When both inventory files are missing the
                // message names the XML path, and when both exist only the XML one is tested.
                String xmlInventoryPath = PatchObject.getInventoryFilePath(patchLocation[i]);
                File inventoryFile = new File(inventoryPath);
                File xmlInventoryFile = new File(xmlInventoryPath);

                if (!inventoryFile.exists() && !xmlInventoryFile.exists()) {
                    if (! xmlInventoryFile.exists()) {
                        inventoryPath = xmlInventoryPath;
                    }
                    buff = new StringBuffer(inventoryPath + " does not exists.");
                    OLogger.printlnOnLog(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    resObj.addDetail(buff.toString());

                } else {
                    if (xmlInventoryFile.exists()) {
                        inventoryPath = xmlInventoryPath;
                        inventoryFile = xmlInventoryFile;
                    }
                    if (!inventoryFile.canRead()) {
                        buff = new StringBuffer(inventoryPath + " does not exists.");
                        OLogger.printlnOnLog(buff.toString());
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        resObj.addDetail(buff.toString());
                    } else {
                        buff = new StringBuffer("\nFile \"");
                        buff.append(inventoryPath);
                        buff.append("\" is readable.");

                        OLogger.verbose(OPatchSession.PREREQ, buff);
                    }
                }
               // allFilesAreReadable has already set FAILED and added the exception text as a
               // detail. Here only a log line is added, so the detail list is not duplicated.
               if(!allFilesAreReadable(patchLocation[i], resObj)){
                  OLogger.printlnOnLog("Patch has files that can not be accessed");
                  resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
              }

                buff = new StringBuffer(patchLocation[i]);
                buff.append(File.separator);
                buff.append(PrereqResource.CUSTOM_SCRIPTS_PATH);
                File pLocCustomScripts = new File(buff.toString());
                // The custom scripts directory is optional. If it is absent nothing is checked,
                // and a missing pre or post script is only logged, never a failure. Only a script
                // that exists but cannot be read fails the check.
                if (pLocCustomScripts.exists() && pLocCustomScripts.isDirectory()) {
                    String prePath = buff.toString() + File.separator + PrereqResource.getPreScriptFileName();
                    String postPath = buff.toString() + File.separator + PrereqResource.getPostScriptFileName();

                    File preFile = new File(prePath);
                    if (preFile.exists()) {
                        if (!preFile.canRead()) {
                            buff = new StringBuffer(prePath + " is not readable");
                            OLogger.printlnOnLog(buff.toString());
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            resObj.addDetail(buff);
                        } else {
                            buff = new StringBuffer("\nScript \"");
                            buff.append(prePath);
                            buff.append("\" exists and is readable.");
                            OLogger.verbose(OPatchSession.PREREQ, buff);
                        }
                    } else {
                        buff = new StringBuffer("\nThere is no pre script.");
                        buff.append(" Patch doesnot perform any pre actions.");
                        OLogger.verbose(OPatchSession.PREREQ, buff);
                        OLogger.printlnOnLog("Script does not exists : " + prePath);
                    }

                    File postFile = new File(postPath);
                    if (postFile.exists()) {
                        if (!postFile.canRead()) {
                            buff = new StringBuffer(postPath +
                                    " is not readable");
                            OLogger.printlnOnLog(buff.toString());
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            resObj.addDetail(buff);
                        } else {
                            buff = new StringBuffer("\nScript \"");
                            buff.append(postPath);
                            buff.append("\" exists and is readable.");
                            OLogger.verbose(OPatchSession.PREREQ, buff);
                        }
                    } else {
                        buff = new StringBuffer("\nThere is no post script.");
                        buff.append(" Patch doesnot perform any post actions.");
                        OLogger.verbose(OPatchSession.PREREQ, buff);
                        OLogger.printlnOnLog("Script does not exists : " +
                                postPath);
                    }
                } else if (pLocCustomScripts.exists() && !pLocCustomScripts.isDirectory()) {
                    // if in the patch it was already a file then flag
                    // an error
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    buff = new StringBuffer(
                            pLocCustomScripts.getAbsolutePath());
                    buff.append(" path is not a directory");

                    OLogger.printlnOnLog(buff.toString());
                    resObj.addDetail(buff.toString());
                }
            } else {
                // A location that exists but is not a directory is recorded as FAILED. The loop
                // then goes on to the next location instead of returning.
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                buff = new StringBuffer(patchLocation[i]);
                buff.append(" is not a valid directory");

                OLogger.printlnOnLog(buff.toString());
                resObj.addDetail(buff.toString());
            }
        }

        // FAILED from any check on any location makes the whole result FAILED. The result becomes
        // PASSED only if nothing set FAILED.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {

            buff = new StringBuffer("\nSpecified Patch Shiphome is valid.");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            // Setting the result explicitly to PASSED here
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkPatchShipHome Passed"));
        } else {
            // Error message 43 is printed only in a prereq session. Other session types get only
            // the result and its details.
            if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                ZOPErrorMessage.printErrorMessage(43);
            }
        }

        return resObj;
    }

    /**
     * Returns false, and records FAILED plus the exception message as a detail on resObj, when the
     * tree under patchLocation has an entry that is not readable.
     */
    private static boolean allFilesAreReadable(String patchLocation, PrereqResult resObj) {
        try{
          getAllFiles(patchLocation);
          return true;
        }catch(Exception e){
          StringBuffer buff = new StringBuffer(e.getMessage());
          OLogger.printlnOnLog(buff.toString());
          resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
          resObj.addDetail(buff.toString());
          return false;
        }
    }

    // Walks the directory tree and throws on the first existing file that is not readable
    private static void getAllFiles(String dirPath)
        throws Exception
    {

      File directory = new File(dirPath);

      File[] fList = directory.listFiles();
      for(File file : fList){
          // A directory's readability is checked before the method descends into it. An unreadable
          // subdirectory therefore throws here rather than being listed.
          if (file.exists() && !file.canRead())
            throw new Exception("Please check patch for file permissions.");

          if(file.isDirectory()){
            getAllFiles(file.getAbsolutePath());
          }
      }
    }

    /**
     * Checks, for the actions of the given OneOffEntry, whether the required commands 1. Fuser 2. Archive 3. Make
     * 4. Mkpatch 5. SQL*Plus 6. PTLPatch are available for that platform
     *
     * @param oracleHomePath
     * @param oneOff
     * @param executables
     */
    public static PrereqResult checkSystemCommandAvailable(
            String oracleHomePath, OneOffEntry oneOff,
            String executables[]
    ) {
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff = new StringBuffer(
                "PrereqAPI::checkSystemCommandAvailable()");
        OLogger.debug(buff);

        PatchAction actions[] = oneOff.getPatchActions();
        // The has flags start true, so a command the patch does not need can never be reported as
        // missing. Only a needed command can turn its flag false.
        boolean needArchive = false, needSqlplus = false,
                needPtlPatch = false,
                needMake = false, needFuser = false, needMkPatch = false,
                hasSqlplus = true, hasArchive = true, hasPtlPatch = true,
                hasMake = true, hasFuser = true, hasMkPatch = true;

        // First check if fuser is required
        needFuser = Rules.shouldSearchOrInvokeFuser(executables);

        // Now go through all the actions
        for (int i = 0; i < actions.length; i++) {
            PatchAction pa = actions[i];
            // Archive and make commands are required only on non-Windows platforms. On Windows
            // these action types add no requirement.
            if ((pa instanceof ArchiveAction) && !OPatchEnv.isWindows()) {
                needArchive = true;
            } else if ((pa instanceof MakeAction) && !OPatchEnv.isWindows()) {
                needMake = true;
            } else if (pa instanceof hotpatchAction) {
                // The needMkPatch flag is assigned, not OR-ed, for each hotpatch action. It is set
                // from Rules.isMkPatchRequired() each time, and every hotpatch action also needs
                // sqlplus.
                needMkPatch = Rules.isMkPatchRequired();
                needSqlplus = true;
            } else if (pa instanceof sqlAction ||
                    pa instanceof sqlprocAction) {
                needSqlplus = true;
            } else if (pa instanceof portalAction) {
                needPtlPatch = true;
            }
        }


        // For each command that is needed, check whether it is available

        OPatchProperty opp = new OPatchProperty();
        String cmd = "";
        boolean cmdNotFound = false;

        if (needFuser) {
            hasFuser = opp.hasFuserCommand();

            buff = new StringBuffer("\nFuser command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }

        if (needArchive) {
            hasArchive = opp.hasArchiveCommand();

            buff = new StringBuffer("\nArchive command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }
        if (needMake) {
            hasMake = opp.hasMakeCommand();

            buff = new StringBuffer("\nMake commands is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }
        if (needMkPatch) {
            hasMkPatch = opp.hasMkPatchCommand();

            buff = new StringBuffer("\nMkpatch command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }
        if (needSqlplus) {
            hasSqlplus = opp.hasSqlplusCommand();

            buff = new StringBuffer("\nSqlplus command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }
        if (needPtlPatch) {
            hasPtlPatch = opp.hasPtlpatchCommand();

            buff = new StringBuffer("\nPtlpatch command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);
        }

        // This table of needed and available commands goes to the debug log only. Failures are
        // reported separately below.
        buff = new StringBuffer();
        buff.append("\nPatchObject:  Patch will need to following commands:\n");
        buff.append("--------------------------------------------------------------------\n");
        buff.append("  Need    fuser   archive   make   mkpatch   sqlplus    ptlpatch\n");
        buff.append("          ");
        buff.append(needFuser);
        buff.append("    ");
        buff.append(needArchive);
        buff.append("    ");
        buff.append(needMake);
        buff.append("    ");
        buff.append(needMkPatch);
        buff.append("    ");
        buff.append(needSqlplus);
        buff.append("    ");
        buff.append(needPtlPatch);
        buff.append("\n");
        buff.append("--------------------------------------------------------------------\n");
        buff.append("  Have    fuser   archive   make   mkpatch   sqlplus    ptlpatch\n");
        buff.append("          ");
        buff.append(hasFuser);
        buff.append("    ");
        buff.append(hasArchive);
        buff.append("    ");
        buff.append(hasMake);
        buff.append("    ");
        buff.append(hasMkPatch);
        buff.append("    ");
        buff.append(hasSqlplus);
        buff.append("    ");
        buff.append(hasPtlPatch);
        buff.append("\n");

        OLogger.debug(buff);

        // Every missing command is reported as its own detail, rather than stopping at the first
        // one, so one run lists them all.
        if (!hasFuser) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralFuserCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (!hasArchive) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralArchiveCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (!hasMake) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralMakeCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (!hasMkPatch) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralMkPatchCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (!hasSqlplus) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralSqlplusCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }


        if (!hasPtlPatch) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralPtlpatchCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer(
                    "\nAll the required commands are available.");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            // Setting the result explicitly to PASSED here
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkSystemCommandAvailable Passed"));
        }
        // A failure is added to the analysis report only when continuing on prereq failure is
        // enabled. Passing results are never added there.
        if (OPatchEnv.isContinueOnPrereqFailure()) {
            if (resObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                OUSession.addPrereqResultForPatchesToReport(oneOff.getID(),
                        OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE, resObj,
                        OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }
        return resObj;
    }

    /**
     * Calls each Action's applicable method, for the components present in the Oracle home,
     * in order to determine whether the patch/action is applicable or not.
     * Missing optional components are ignored.
     *
     * @param oracleHomePath
     * @param patchObjects
     */
    public static PrereqResult checkApplicableIgnoreMisingOptionalComp(String oracleHomePath, PatchObject[] patchObjects) {
        PrereqResult resObj = new PrereqResult();
        // The result starts as PASSED and is only ever changed to FAILED. One inapplicable action
        // in any patch fails the whole check.
        resObj.resultValue = PrereqResult.ExecuteStatus.PASSED; // setting passed to start with
        StringBuffer buff = new StringBuffer("PrereqAPI::checkApplicableIgnoreMisingOptionalComp() checking if ");
        buff.append("each Action is applicable or not. Ignore missing optional comps.");

        OLogger.debug(buff);

        buff = new StringBuffer("");

        boolean ok = true;
        Vector includedComponents = new Vector<Object>();
        ArrayList nonApplicableActions = new ArrayList();
        // Iterate over each patch
        for (int i = 0; i < patchObjects.length; i++) {
            PatchObject patchObject = patchObjects[i];
            // The list is cleared for each patch, so the description built below names only this
            // patch's inapplicable actions.
            nonApplicableActions.clear();

            String PatchLocation = patchObject.getPatchLocation();
            String PatchID = patchObject.getPatchID();

            buff = new StringBuffer("checkApplicableIgnoreMisingOptionalComp() ");
            buff.append("on patch ").append(PatchID);
            OLogger.debug(buff);

            // Iterate over the components present in the Oracle home
            Vector presentComponents = new Vector<Object>();
            checkOptionalComponents(oracleHomePath, patchObject, presentComponents);
            Iterator iter = presentComponents.iterator();

            while (iter.hasNext()) {
                Object obj = iter.next();
                // Only PatchComponent entries are examined. Any other object in the vector is
                // skipped.
                if (obj instanceof PatchComponent) {
                    PatchComponent pc = (PatchComponent) obj;
                    PatchAction presentPatchActions[] = patchObject.getPatchActionsForComponent(pc);

                    for (int j = 0; j < presentPatchActions.length; j++) {
                        PatchAction pa = presentPatchActions[j];

                        // Actions that do not implement Applicable are never counted as
                        // inapplicable.
                        if (pa instanceof Applicable) {
                            Applicable ap = (Applicable) pa;
                            boolean actionApplicable = ap.applicable(oracleHomePath, PatchLocation);

                            if (!actionApplicable) { // we found one which is not applicable
                                nonApplicableActions.add(ap);
                            }
                        }
                    }
                }
            }

            if (nonApplicableActions.size() > 0) {
                buff = new StringBuffer("\nPatch " + PatchID +
                        ":\n");
                for (int j = 0; j < nonApplicableActions.size(); j++) {
                    Object obj = nonApplicableActions.get(j);
                    if (obj instanceof Applicable) {
                        Applicable ap = (Applicable) obj;
                        String owningComp = "";
                        // Entries here always come from PatchAction arrays, so owningComp gets
                        // filled in. The empty default covers only an Applicable that is not a
                        // PatchAction.
                        if (obj instanceof PatchAction) {
                            PatchAction pa = (PatchAction) obj;
                            owningComp = pa.getOwningComponentDesc();
                        }
                        String desc = ap.getApplicableDesc(oracleHomePath, owningComp);
                        buff.append(desc).append("\n");
                    }
                }
                // Checking goes on with the remaining patches after a failure, so each failing
                // patch adds its own detail block.
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                // In a prereq session, error message 46 is printed once for each failing patch.
                if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                    ZOPErrorMessage.printErrorMessage(46);
                }
                OLogger.printlnOnLog(buff.toString());
            }
        }
        return resObj;
    }


    /**
     * Checks whether each of patch's componenet is present or not.
     *
     * @param oracleHomePath
     * @param patchObjects
     */
    public static PrereqResult checkComponents(
            String oracleHomePath, PatchObject[] patchObjects) {
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff = new StringBuffer(
                "PrereqAPI::checkComponents() checking if each Component is" +
                        " valid or not.");


        for (int pIter = 0; pIter < patchObjects.length; pIter++) {
            // Each patch gets a fresh vector, so components included for one patch do not carry
            // over to the next.
            Vector includedPatchComponents = new Vector<PatchComponent>();
            try {
                PrereqResult compResObj = checkComponents(oracleHomePath, patchObjects[pIter],
                        includedPatchComponents);
                // NOT_EXECUTED for any patch ends the whole check at once. That patch's result is
                // returned, and failures already gathered in resObj for earlier patches are
                // dropped.
                if (compResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                    // We should stop checkcomponent here and should not proceed.
                    buff = new StringBuffer(
                            "Prereq checkComponents returned without execution. ");
                    OLogger.printlnOnLog(buff.toString());
                    return compResObj;
                }

                // A FAILED patch does not stop the loop. Its details are merged into resObj and
                // the remaining patches are still checked.
                if (compResObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                        ZOPErrorMessage.printErrorMessage(45);
                    }
                    buff = new StringBuffer(
                            "Prereq checkComponents finds no component match for patch \"" +
                                    patchObjects[pIter].getPatchID() + "\" and Oracle Home \"" +
                                    oracleHomePath + "\"");
                    OLogger.debug(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    resObj.addDetail(compResObj.getResultDetails());
                }
            } catch (NoOpPatchException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail("Patch \"" +
                        patchObjects[pIter].getPatchID() + "\" is a no-op patch.");
            }
        }

        // PASSED is set only when no patch failed or was no-op.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer(
                    "\nAll the patches components are installed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkComponent Passed"));
        }
        return resObj;
    }


/**
 * Static prerequisite checks on file versions carried by patch copy and delete actions. They apply
 * only when the home's patching model code is 2, which the messages call SNOWBALL.
 */
   /**
    * This method is used to verify if all copy actions have proper file
    * versions defined.
    *
    * This API is only applicable if the patching model is SNOWBALL.
    *
    * @param   oracleHomePath      ORACLE HOME location.
    * @param   patchObjects        An array of Patch Objects.
    */
   public static PrereqResult checkFileVersionFormat(String oracleHomePath, PatchObject patchObjects[])
   {
      StringBuffer buff = new StringBuffer("PrereqAPI::checkFileVersionFormat()");
      OLogger.debug(buff);
      PrereqResult checkFormatResObj = new PrereqResult();
      // A null patch array is reported as FAILED, not as an exception.
      if(patchObjects == null) {
         // Could not construct the PatchObjects
         checkFormatResObj.addDetail("Could not create OPatch based Patch Objects based on the input.");
         checkFormatResObj.setResult(PrereqResult.ExecuteStatus.FAILED);
         return checkFormatResObj;
      }

      boolean errorFlag         = false;
      StringBuffer errorVerFormat = new StringBuffer("[ ");

      for (int i = 0; i < patchObjects.length; i++) {
         String patchType = patchObjects[i].getPatchType();
         // Only patches of type "snowball" are checked; any other type cannot make this prereq
         // fail.
         if (patchType.equals("snowball")) {
            OLogger.printlnOnLogAndVerbose(
               "Verifying if Patch \"" + patchObjects[i].getPatchID() +
               "\" has proper file versions format.");
	    PatchAction pa[] = getPatchActionsForPresentComponents(
                                    oracleHomePath,
                                    OPatchEnv.getSessionType(),
                                    patchObjects[i].toOneOffEntry(
                                    oracleHomePath));
            for (int j = 0; pa != null && j < pa.length; j++) {
               if (pa[j] instanceof CopyAction) {
                  CopyAction ca = (CopyAction)pa[j];
                  String fileVer = ca.getFileVersion();
                  OLogger.printlnOnLogAndVerbose(
                     "File Version of the copy action \"" + ca.getParentFilePath(oracleHomePath) + "\" is:" + fileVer);

                  // The whole version must be two dot-separated digit runs. "12.3" passes, while
                  // "12", "12.3.1" and "v12.3" fail.
                  if(!Pattern.matches("\\d+\\.\\d+", fileVer)) {
                    // The ID is appended once per bad copy action, so one patch can appear several
                    // times in the list.
                    errorVerFormat.append(patchObjects[i].getPatchID() + " ");
                    OLogger.printlnOnLogAndVerbose("Copy action \"" + 
                       ca.getParentFilePath(oracleHomePath) + "\" has " +
                       "error version format.");
                    errorFlag = true;
                  }
               } // end of if CopyAction check.
            } // end of for loop
         } // end of snowball patch type check
      } // end of patch id loop
      // The list reads as "[ id1 id2 ] " and is used only in the failure message.
      errorVerFormat.append("] ");
      if(errorFlag) {
         buff = new StringBuffer("The file version format of copy actions ");
         buff.append("is not right for the following patch(es) ");
         buff.append(errorVerFormat.toString());
         buff.append(".\nPlease contact Oracle Support for further details.");
         checkFormatResObj.setResult(PrereqResult.ExecuteStatus.FAILED);
         checkFormatResObj.addDetail(buff.toString());
      }
      else
         checkFormatResObj.setResult(PrereqResult.ExecuteStatus.PASSED);

      return checkFormatResObj;
   }

   /**
    * Internal method to construct a HashMap of the <CopyAction object,
    * file version> that pertains to the Oracle Home
    * and should be loaded into the memory.
    *
    * The method is not optimized for looped calls. In case of looped
    * calls, it is better to store the map in memory and pass it to the
    * overloaded method called "checkFileVersion(String oracleHomePath,
    * CopyAction copy, Map<CopyAction, String> m)".
    *
    * This method should only be invoked if the Oracle Home's patching model
    * is SNOWBALL in nature.
    *
    * @param   oracleHomePath     ORACLE HOME location
    */
   public static Map <CopyAction, String> getCopyActionMap(String oracleHomePath)
                                                           throws Throwable
   {
      Map<CopyAction, String> m = new HashMap<CopyAction, String>();
      int modelCode = PatchingModel.returnModelCode(oracleHomePath);
      if(modelCode == 2)
      {
         IIPMReadServices readServices = null;
         try
         {
            readServices = PrereqSession.getReadServices(oracleHomePath);
         }
         catch (Throwable t)
         {
            throw t;
         }
         
         if (!readServices.isInventoryLoaded())
         {
            throw new RuntimeException("Unable to get a Inventory Session object");
         }
         
         m = OPatchSessionHelper.getCopyActionVer(readServices);
      }
      else  // if not snowball, it is a no-op.
         m = new HashMap<CopyAction, String>();

      return m;
   }

   /**
    * The method 'checkFileVersion()' is implemented for the intent of using
    * it in a loop. Therefore, it is more memory and time efficient to use
    * the below API within a loop.
    *
    * The flow should be:
    * a) Use "getCopyActionMap()" to retrieve the HashMap of copy actions.
    * b) Subsequently, invoke the method checkFileVersion() by passing the
    *    HashMap of copy actions.
    */
   public static boolean checkFileVersion(String oracleHomePath,
      CopyAction copy, Map<CopyAction, String> m) throws Throwable
   {
      int modelCode = PatchingModel.returnModelCode(oracleHomePath);
      if(modelCode == 2) {
         String srcVer  = copy.getFileVersion();
         String destVer = m.get(copy);
         // True only when isGreaterDecimal returns 1, meaning the patch version is greater. An
         // equal version or any other result gives false.
         int retVal = OPatchSessionHelper.isGreaterDecimal(srcVer, destVer);
         if(retVal != 1 || retVal == 0)
            return false;

         return true;
      }

      // Return true for any patching model except SNOWBALL.
      return true;
   }

   /**
    * This method is similar to the above method, except that the map
    * is keyed by the file name of the copy action.
    */
   public static boolean checkFileVersion(String oracleHomePath,
      CopyAction copy, HashMap<String, String> m) throws Throwable
   {
      int modelCode = PatchingModel.returnModelCode(oracleHomePath);
      if(modelCode == 2) {
         String srcVer  = copy.getFileVersion();
         String destVer = m.get(copy.getFilename());
         // Same rule as the overload above, with the home version looked up by file name instead
         // of by copy action.
         int retVal = OPatchSessionHelper.isGreaterDecimal(srcVer, destVer);
         if(retVal != 1 || retVal == 0)
            return false;

         return true;
      }

      // Return true for any patching model except SNOWBALL.
      return true;
   }


   /**
    * This method is used to verify if the file versions of patches are
    * greater than the ones in Oracle Home(OH).
    *
    * This API is only applicable if the patching model is SNOWBALL.
    *
    * @param   oracleHomePath      ORACLE HOME location.
    * @param   patchObjects        An array of Patch Objects.
    * @param   store       The ids of patches that are identified as no-op. patches based on file versions will be added to "store".
    */
   public static PrereqResult checkFileVersions(String oracleHomePath,
                    PatchObject[] patchObjects,
                    Vector store)
   {
      StringBuffer buff = new StringBuffer("PrereqAPI::checkFileVersions()");
      OLogger.debug(buff);
      PrereqResult resObj = new PrereqResult();
      ProcessFileVersions processor = new ProcessFileVersions();
      // 1. Check if it is not snowball. If so, the prereq is not executed.
      int modelCode = PatchingModel.returnModelCode(oracleHomePath);
      // A home that is not model 2 returns NOT_EXECUTED, but component data is still computed in
      // two-phase mode.
      if(modelCode != 2) {
         buff = new StringBuffer(
            "The Oracle Home \"" + oracleHomePath + "\" does not " +
            "support \"" + PatchingModel.getModelType(2) +
            "\"");
         buff.append("\nThis prereq is not applicable for this home.");
         resObj.addDetail(buff.toString());
         resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
         if(OPatchEnv.isFATwoPhase())
           processor.computeComps(patchObjects);
         return resObj;
      }

      // Check the patching model of the given patches
      PrereqResult patchModelResObj =
         checkPatchingModel(oracleHomePath, patchObjects);

      // A failed or skipped patching-model check is returned as is, before the null check on
      // patchObjects.
      if( patchModelResObj.getResult() == PrereqResult.ExecuteStatus.FAILED
       || patchModelResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) 
      {
         // Pass the error information to the caller
         return patchModelResObj;
      }

      if(patchObjects == null) {
         // Could not construct the PatchObjects
         resObj.addDetail("Could not create OPatch based Patch Objects based on the input.");
         resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
         return resObj;
      }

      Map<String, String> m = new HashMap<String, String>();
      boolean fv_exist = false;
      if(OPatchEnv.isFATwoPhase())
         fv_exist = ProcessFileVersions.existFvOh(oracleHomePath);

      // 2. Load either the cached data or prepare the Filename-Version
      //    mapping for copy actions in Oracle Home.
      if(fv_exist) {
         OLogger.printlnOnLogAndVerbose("\nCheckFileVersions: Parse cached fv_oh to get HashTable of all installed Snowball Copy Actions Filenames with their versions...");
         // Parse and construct the Hashmap of file-version for OH
         try {
             NApplyDataSerializer serializer = new NApplyDataSerializer();
             m = serializer.deserializeFileVersion(OPatchEnv.getPrereqResultFileLoc(oracleHomePath)+File.separator+"fv_oh.txt");
         }catch(Exception e) {
              // In case of failure, regenerate the map from the inventory
              e.printStackTrace();
              OLogger.printlnOnLogAndVerbose("Unable to parse cached OH files.");
              fv_exist = false;
         }
      } 

      IIPMReadServices readServices = null;

      try
      {
         // Read services are needed even when the cache was loaded, because m_all_cp is always
         // built from the inventory.
         readServices = PrereqSession.getReadServices(oracleHomePath);
      }
      catch (Throwable t)
      {
         resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
         OLogger.debug(new StringBuffer("Throwable occured: " + t.getMessage()));
         resObj.addDetail(t);
         return resObj;
      }
      
      if(!fv_exist) {
         OLogger.printlnOnLogAndVerbose("\nCheckFileVersions: Cached fv_oh does not exist or is invalid, re-generate it.");
         if (!readServices.isInventoryLoaded()) 
         {
             buff = new StringBuffer("Unable to get Inventory Session object");
             resObj.addDetail(buff.toString());
             resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
             return resObj;
         }
         m = OPatchSessionHelper.getCopyFileVer(readServices);
      }

      // 3. Sort the patches based on ascending order, and
      //    populate the version map pertinent to that patch only.
      Arrays.sort(patchObjects, new Comparator<PatchObject>() {
         public int compare(PatchObject o1, PatchObject o2) {
            return o1.getPatchLocation().compareTo(
                   o2.getPatchLocation());
         }
      });

      // Backup the map of the Oracle Home; it is serialized as fv_oh
      // in two-phase mode.
      Map <String, String> m_bk = new HashMap<String, String>(m);

      OneOffEntry pi[] = new OneOffEntry[patchObjects.length];
      for(int i=0; i<patchObjects.length; i++) {
          pi[i] = patchObjects[i].toOneOffEntry(oracleHomePath);
      }

      FVData fvData = OPatchSessionHelper.getCopyFileVerForPi(pi);
      Map<String, String> mpi = fvData.getCopyMap(); 
      Map<String, List<String>> mpi_delete = fvData.getDeleteMap();
      // Get the highest version of each copied filename from the entire
      // Oracle Home
      Map<String, String> m_all_cp = OPatchSessionHelper.getAllCopyFileVer(readServices);
      // Keep a track of all ACTIVE delete actions and their respective versions      
      Map<String, String> activeDelete = new HashMap<String, String>();

      boolean errorFlag = false;
      StringBuffer  errorBuff = new StringBuffer();

      OLogger.printlnOnLogAndVerbose("\nThis Prereq will check only for copy actions (file version) of present components (mentioned by patches) in Oracle Home.");
      OLogger.printlnOnLogAndVerbose("For component & file related checks, Please use 'opatch prereq checkApplicable'.\n");
      // 4. Start comparing each patch copy action with the one available
      //    in Oracle Home.
      for(int i=0; i<patchObjects.length; i++) {
         String patchType = patchObjects[i].getPatchType();
         // 5. Check file versions only for snowball patch types.
         if (patchType.equals("snowball")) {
            // Every ordered action is counted, but only copy and delete actions can add to
            // noOpCount. A patch holding any other action kind is therefore never flagged.
            long aiCount  = 0;    // count of total actions
            long noOpCount = 0;  // count for no-ops
            OLogger.printlnOnLogAndVerbose("Verifying if Patch \"" +
               patchObjects[i].getPatchID() + "\" has some file versions " +
               "greater than the one " +
               "installed in Oracle Home and among patch(es)...");
            // 6. Iterate through each ordered action of that patch
            for(PatchComponent pc : patchObjects[i].getIncludedPatchComponents()) {
                for(OrderedPatchAction ai : pc.getSnowballOrderedActions()) {
                     aiCount++;
                     if(ai instanceof CopyAction) {
                        CopyAction act   = (CopyAction)ai;
                        String file = act.getFilename();
                        String value = act.getFileVersion();
                        String ohVer = m.get(file);
                        String intraVer = mpi.get(file);
                        List<String> intraDelete = mpi_delete.get(file);
                        String historyVer = m_all_cp.get(file);
						OLogger.log(OLogger.FINE, "File for the copy action is : " + act.getParentFilePath(oracleHomePath));
						OLogger.log(OLogger.FINE, "Source Version of the copy action is : " + 
						            value);
			            OLogger.log(OLogger.FINE, "Destination Version of the copy action is : " +
						            (ohVer == null?"No version available":ohVer));
                        
                        // If mpi has no version for the file, deleteFlag starts true and intraVal
                        // is -1, so the copy always counts as a no-op.
                        boolean deleteFlag = null == intraVer ? true : false;
                        // Check if the version of the patch action is higher 
                        // than the one in Oracle Home                        
                        int retVal = OPatchSessionHelper.isGreaterDecimal(value, ohVer);
                        int intraVal = null==intraVer ? -1 : OPatchSessionHelper.isGreaterDecimal(value, intraVer);

                        if(retVal == 1 && intraVal > -1 && null != intraDelete) {
                           // Check whether a delete action among the selected
                           // patches removes this version of the file.
                           if(!intraDelete.contains("lemax.version"))
                           for(String ver : intraDelete) {
                              // An "le" entry is an upper bound. For example, "le12.5" against a
                              // copy of 12.3 gives deleteVer "12.5", which is greater, so the copy
                              // is suppressed if isBeingIntraDeleted confirms it. The loop stops
                              // at the first bound above the copy version either way.
                              if(ver.startsWith("le")) {
                                 String deleteVer =
                                    ver.substring(2);
                                 int val =
                                    OPatchSessionHelper.isGreaterDecimal(deleteVer, value);
                                 if(val == 1) {
                                    if(OPatchSessionHelper.isBeingIntraDeleted(patchObjects, i, file, value))
                                      deleteFlag = true;                                    
                                    break;
                                 }   
                              } else {
                                 // Any other entry names an exact version and matches only when it
                                 // equals the copy version.
                                 int val =
                                    OPatchSessionHelper.isGreaterDecimal(ver, value);
                                 if(val == 0) {
                                    if(OPatchSessionHelper.isBeingIntraDeleted(patchObjects, i, file, value))
                                      deleteFlag = true;  
                                    break;
                                 }   
                              }
                           }// eof for loop
                           else deleteFlag = true;
                        }
                        // A copy is taken only if it beats the home version, intraVal is not -1,
                        // and no selected delete removes it.
                        if(retVal == 1 && intraVal != -1 && !deleteFlag) {
                           // The action from the patch has higher
                           // version than one that is in Oracle Home
                           // so set the new version
                           m.put(file, value);
                           OLogger.printlnOnLogAndVerbose("Copy action \"" +
                              act.getParentFilePath(oracleHomePath) + "\"" +
                              " from patch \"" +
                              patchObjects[i].getPatchID() + "\" has " +
                              "version \"" + value +
                              "\" set in map as it is now the higher version.");
                        }
                        else {
                           noOpCount++;
                           OLogger.printlnOnLogAndVerbose("Copy action \"" +
                              act.getParentFilePath(oracleHomePath) + "\"" +
                              " has version \"" + value + "\" lesser or " +
                              "equal to version \"" + ohVer + "\" of the " +
                              "same file touched by patch in Oracle Home.");
                        }
                        int hisVal =
                             OPatchSessionHelper.isGreaterDecimal(
                             value, historyVer);
                        // Deleted copies must not raise the history version, since the file will
                        // not remain at that version.
                        if(!deleteFlag && hisVal == 1) {
                           m_all_cp.put(file, value);
                        }
                     }
                     else if(ai instanceof DeleteAction) {
                        DeleteAction act = (DeleteAction)ai;
                        String file = act.getFileName();
                        String value = act.getFileVersion();
                        String ohVer = m.get(file);
                        String historyVer = m_all_cp.get(file);
                        File dstFile = new File(act.getParentFilePath(oracleHomePath));
                        List<String> intraDelete = mpi_delete.get(file);
                        if(null !=  ohVer) {
                           if(act.isHasFileVersion()) {
                               // An "le" delete removes the entry only when its bound is strictly
                               // greater. "le12.5" against home 12.3 removes it, but "le12.3"
                               // against 12.3 compares equal and counts as a no-op.
                               if(value.startsWith("le")) {
                                  // An "le" delete removes the entry when its
                                  // bound is higher than the version in the map.
                                  String deleteVer = value.substring(2);
                                  int retVal = OPatchSessionHelper.isGreaterDecimal(deleteVer, ohVer);
                                  if(retVal == 1) {
                                     buff = new StringBuffer("Delete Action "+
                                        act.getParentFilePath(oracleHomePath)+
                                        " version is higher than --> "+ohVer+".");
                                     buff.append("\nWe will remove the "+
                                        "version "+ohVer+" in the oh.");
                                     OLogger.debug(buff);
                                     // Remove this entry from map.
                                     m.remove(file);
                                  }
                                  else {
                                     noOpCount++;
                                     OLogger.printlnOnLogAndVerbose("Delete action \"" +
                                        act.getParentFilePath(oracleHomePath) + "\"" +
                                        " has version \"" + value + "\" lesser than version \"" + ohVer + "\" of the " +
                                        "same file touched by patch in Oracle Home.");
                                  }
                               }
                               else { 
                                  // An exact-version delete counts as a no-op when the selected
                                  // patches' delete list exists but lacks this version. Otherwise
                                  // it removes the entry only when the version equals the home
                                  // version.
                                  if(null != intraDelete && !intraDelete.contains(value)){
                                      noOpCount++;                                  
                                  } else {
                                         int retVal = OPatchSessionHelper.isGreaterDecimal(value, ohVer);
                                         if(retVal == 0){
                                                   buff = new StringBuffer("Delete Action "+
                                                        act.getParentFilePath(oracleHomePath)+
                                                        " version is higher than --> "+ohVer+".");
                                                   buff.append("\nWe will remove the "+
                                                        "version "+ohVer+" in the oh.");
                                                   OLogger.debug(buff);
                                                   // Remove this entry from map.
                                                   m.remove(file);
                                            }
                                            else {
                                                   noOpCount++;
                                            }
                                   }
                               } 
                           } else {
                               // Identify a blatant delete
                               m.remove(file);
                               OLogger.printlnOnLogAndVerbose("Delete action \"" +
                                       act.getParentFilePath(oracleHomePath) + "\"" +
                                       " has version \"" + value + "\" match with version \"" + ohVer + "\" of the " +
                                       "same file touched by patch in Oracle Home.");
                           }
                        }
                        else if(dstFile.isFile() && null != historyVer) {
                           // This is a no-op case: the file exists and
                           // a previous history exists
                           noOpCount++;                           
                         }
                        else {
                            // "lemax.version" is the key under which versionless deletes are
                            // matched in mpi_delete.
                            if(!act.isHasFileVersion()) {
                               // Normal case treat it as lemax
                               value = "lemax.version";
                            } 
                        
                            boolean actDel = false;
                            List<String> key = mpi_delete.get(file);            
                            if((null != key && key.contains(value))) actDel = true;

                            String activeKey = activeDelete.get(file);
                            // A delete already registered with the same value, or one for a
                            // missing file that is not required, is not active.
                            if((null != activeKey && activeKey.equals(value)) || (!dstFile.exists() && !act.getIsReq())) actDel = false;
                              
                            // Only versionless or "le" deletes are registered as active; an active
                            // exact-version delete still counts as a no-op.
                            if(actDel && (!act.isHasFileVersion() || value.startsWith("le")) ) {                               
                               // This registers ACTIVE delete actions.
                               activeDelete.put(file, value);
                            } else {
                               noOpCount++;
                            }                        
                        }
                     }
                }
            } // end of for loop
            // 8. If all actions of the patch are no-ops compared to the
            //    previous patches applied, flag the patch.
            if( (aiCount == noOpCount) && aiCount != 0) {
               OLogger.printlnOnLogAndVerbose("Patch \"" +
               patchObjects[i].getPatchID() + "\" is a no-op. patch. based on " +
               "file versions.");
               errorFlag = true;
               errorBuff.append(patchObjects[i].getPatchID() + " ");
      
               // Add the no-op. patches to the calling reference so that it can be used later
               store.add(patchObjects[i].getPatchID());
            }
         } // end of snowball check.
      } // end of patch loop
      
      if(errorFlag) {
         buff = new StringBuffer("The following no-op. \"Fusion Applications\""+
            " patch(es) have all copy version(s) less or equal to version(s)"+
            " installed in\nOracle Home (or) among selected patch(es).");
         buff.append("\n "+errorBuff.toString());
         buff.append("\nPlease refer log file for more details.");
         resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
         resObj.addDetail(buff.toString());
      }
      // Any result that is not FAILED at this point becomes PASSED.
      if(resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
         resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
  
      // serialize fv_oh into disk, only under two-phase patching.
      if(OPatchEnv.isFATwoPhase()) {
         OLogger.printlnOnLog("\nCheckFileVersions: OPatch is called with two-phase patching for snowball. Serialize file/version information into disk.");
         processor.computeFV(patchObjects, oracleHomePath, m_bk, fv_exist); 
         processor.computeNoOp(store);
         processor.computeComps(patchObjects);
      }
      
      return resObj;
   }


	public static PrereqResult checkOneOffSuperset(String oracleHomePath, PatchObject [] patchObjects)
	{
		StringBuffer buff = new StringBuffer("PrereqAPI::checkOneOffSuperset()");
		OLogger.debug(buff);
		PrereqResult resObj = new PrereqResult();
		// Only homes whose model code is 2 run this check; any other home gets NOT_EXECUTED rather
		// than FAILED, so it does not block the session.
		int modelCode = PatchingModel.returnModelCode(oracleHomePath);
		if (modelCode != 2)
		{
			buff = new StringBuffer("The Oracle Home \"" + oracleHomePath + "\" does not ");
			buff.append("support \"" + PatchingModel.getModelType(2)+ "\"");
			buff.append("\nThis prereq is not applicable for this home.");
			resObj.addDetail(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			return resObj;
		}

		// Unlike checkApplicable, both FAILED and NOT_EXECUTED from the model check are passed
		// back unchanged here.
		PrereqResult patchModelResObj = checkPatchingModel(oracleHomePath, patchObjects);
		if (patchModelResObj.getResult() == PrereqResult.ExecuteStatus.FAILED || patchModelResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
		{
			return patchModelResObj;
		}

		if (patchObjects == null)
		{	
			resObj.addDetail("Could not create OPatch based Patch Objects based on the input.");
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			return resObj;
		}

		OneOffEntry [] inOneOffs = new OneOffEntry[patchObjects.length];
		// Any conversion error on one patch fails the whole check with that error's message; no
		// later patches are converted.
		for (int i=0; i < patchObjects.length; i++)
		{
			try 
			{
				inOneOffs[i] = patchObjects[i].toOneOffEntry(oracleHomePath);
			} 
			catch (RuntimeException e)
			{
				OLogger.printStackTrace(e);
				resObj.addDetail(e.getMessage());
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				return resObj;
			}
		}
		OneOffEntry [] installedOneOffs = new OneOffEntry[0];
	    try {
			installedOneOffs = getInstalledOneOff(oracleHomePath);
		} catch (Throwable t) {
			buff = new StringBuffer("Throwable occured: "+ t.getMessage());
			OLogger.printlnOnLog(buff.toString());
			OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
			RuntimeException re = new RuntimeException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			resObj.addDetail(re);
			return resObj;
		}

		boolean errorFlag = false;
		StringBuffer errorBuff = new StringBuffer();
		// Each input patch fails on its own and is listed in errorBuff, separated by spaces with a
		// trailing one, for example "101 202 ". Later patches are still checked.
		for (int i=0; i < inOneOffs.length; i++)
		{
			boolean isSuperset = false;
			boolean isConflict = false;
			String patchType = inOneOffs[i].getPatchType();

			OLogger.println("Verifying if \"" + inOneOffs[i].getID() + "\" is a one-off superset...");
			// A patch that is not of type "snowball" fails at once and is never compared with
			// installed patches.
			if (!patchType.equals("snowball"))
			{
				errorFlag = true;
				OLogger.printlnOnLogAndVerbose("Patch \"" + inOneOffs[i].getID() + "\" is not " +
						"a \"" + "Fusion Applications patch" + "\". This patch is " +
						"not a one-off buster (superset).");
				errorBuff.append(inOneOffs[i].getID() + " " );
			}
			else //we need to check only the installed singleton patches to see if they are conflicting or existing supersets.
			{
				OneOffEntry curOneOff = inOneOffs[i];
				// we need to check the conflicts and superset with only singleton options
				for (int j=0; j < installedOneOffs.length; j++)
				{
					String installedPatchType = installedOneOffs[j].getPatchType();
					if (installedPatchType.equals("singleton"))
					{
						OneOffEntry consideredOneOff = installedOneOffs[j]; // singleton one-off
						String[] bugsFirstOneOff = curOneOff.getBugIDsFixed();
						// Each array has one slot and receives the handler's output for a single
						// singleton.
						String[] bugsThatSuperset = new String[1];
						String[] bugsThatConflict = new String[1];
						String []  filesThatConflict = new String [1];
						OneOffEntry[] toPatch = new OneOffEntry[] {consideredOneOff};
						// Check superset, then bug conflicts, then generic (file) conflicts
						ConflictHandler conflictHandler = new ConflictHandler(true,true,true,true);
						try 
						{
							// The checks run in this order, and once one matches for a singleton
							// the others are skipped, so a superseded singleton is never tested
							// for conflicts.
							if (conflictHandler.isBugSuperset(toPatch, bugsFirstOneOff, bugsThatSuperset))
							{
								isSuperset = true;
								OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" +
										curOneOff.getID() + "\" supercedes the " + "singleton" + 
										" patch \"" + consideredOneOff.getID() + "\".");
							}
							else if (conflictHandler.isBugConflict(toPatch, bugsFirstOneOff, bugsThatConflict))
							{
								isConflict = true;
								OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" +
										curOneOff.getID() + "\" conflicts with " + "singleton" + 
										" patch \"" + consideredOneOff.getID() + "\".");

							}
							else if (conflictHandler.isGenericConflict(oracleHomePath, toPatch, curOneOff.getPatchActions(), filesThatConflict))
							{
								isConflict = true;
								OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" +
										curOneOff.getID() + "\" conflicts with " + "singleton" + 
										" patch \"" + consideredOneOff.getID() + "\".");
							}
						} 
						catch (Exception e) 
						{
							OLogger.printStackTrace(e);
							resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);	
							resObj.addDetail(e.getMessage());
							return resObj;
						} 
					}				
				}
				if (isSuperset && !isConflict)
				{
					OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" 
							+ curOneOff.getID() +"\" is a one-off superset.");
				}
				if (isConflict) 
				{
					OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" 
							+ curOneOff.getID() +"\" is "+
							"not a one-off superset as it has conflict(s) with " +
							"singleton" +" patch(es).");
					errorFlag = true;
					errorBuff.append(inOneOffs[i].getID() + " " );
				}	
				else if (!isSuperset)
				{
					OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" 
							+ curOneOff.getID() +"\" is not "+
							"a one-off superset as it does not supercede any " +
							"singleton" + " patch(es).");
					errorFlag = true;
					errorBuff.append(inOneOffs[i].getID() + " " );
				}
			}
		}
		if (errorFlag)
		{
			buff = new StringBuffer("\nThe following patch(es) are not one-off superset(s).\n");
			buff.append(errorBuff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			resObj.addDetail(buff.toString());
			resObj.addDetail("\nPlease refer log file for more details.");
		}

		// Reached only when no patch failed; an empty input array also ends as PASSED.
		if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
		{
			OLogger.println("All the given patch(es) are one-off superset(s).");
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
		}

		return resObj;
	}


	public static PrereqResult checkSuppliedNodesApplicable(String oracleHomePath)
	{
		StringBuffer buff = new StringBuffer("PrereqAPI::checkSuppliedNodesApplicable()"
				+ " -> checking the internal option -supplied_nodes...");
		OLogger.debug(buff);
		PrereqResult resObj = new PrereqResult();
		// Without the option the check is NOT_EXECUTED, not FAILED.
		OPatchEnv.getUserSuppliedNodes();
		if(!OPatchEnv.isUserSuppliedNodes())
		{
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			resObj.addDetail("The option '-supplied_nodes' is not specified.");
			return resObj;
		}
		String sessionName = OPatchEnv.getSessionName();
		buff = new StringBuffer()
		.append(" Current session name is ")
		.append(sessionName);
		OLogger.debug(buff);

		// Session names are compared ignoring case; an "napply" utility option passes too,
		// whatever the session name.
		if( "apply".equalsIgnoreCase(sessionName) 
				|| "napply".equalsIgnoreCase(sessionName) 
				|| "napply".equalsIgnoreCase(OPatchEnv.getUtilOption()))
		{
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			return resObj;
		}
		else
		{
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			resObj.addDetail("The option '-supplied_nodes' is only for apply session.");
			return resObj;
		}
	}
	
	public static PrereqResult checkApplicable(String oracleHomePath, PatchObject[] patchObjects) 
	{
		StringBuffer buff = new StringBuffer("PrereqAPI::checkApplicable()"
				+ " -> checking patching model...");
		OLogger.debug(buff);

		PrereqResult patchModelResObj = checkPatchingModel(oracleHomePath, patchObjects);
		// Only FAILED stops here; a NOT_EXECUTED model check still lets the component and action
		// checks run.
		if (patchModelResObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
		{
			return patchModelResObj;
		}

		PrereqResult resObj = new PrereqResult();
		buff = new StringBuffer("PrereqAPI::checkApplicable()"
				+ " checking if each Component/Action is applicable or not");
		OLogger.debug(buff);
		
		List<String> failedPatches = new ArrayList<String>();		
		for (int pIter=0; pIter < patchObjects.length; pIter++)
		{
			Vector includedPatchComponents = new Vector();

			try 
			{
				// A NOT_EXECUTED or FAILED component or symbol check ends the whole prereq at the
				// first such patch. Only the FAILED case is written to the report for that patch.
				PrereqResult compResObj = checkComponents(oracleHomePath, patchObjects[pIter], includedPatchComponents);
				if (compResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
				{
					buff = new StringBuffer("Prereq checkComponents returned without execution. ");
					buff.append("So, checkApplicable returning without execution.");
					OLogger.printlnOnLog(buff.toString());
					return compResObj;
				}
				if (compResObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
				{
					if(OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
					{
						// Message 45 is printed only in a "prereq" session.
						ZOPErrorMessage.printErrorMessage(45);
					}
					buff = new StringBuffer("Prereq checkComponents failed. ");
					buff.append("So, checkApplicable returning without execution.");
					OLogger.printlnOnLog(buff.toString());					
					OUSession.addPrereqResultForPatchesToReport(patchObjects[pIter].getPatchID(), OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, compResObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
					return compResObj;
				}
				compResObj = checkPatchActionsForSymbolComponent(oracleHomePath, new PatchObject [] {patchObjects[pIter]});
				if (compResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
				{
					buff = new StringBuffer("Prereq checkPatchActionsForSymbolComponent returned without execution. ");
					buff.append("So, checkApplicable returning without execution.");
					OLogger.printlnOnLog(buff.toString());
					return compResObj;
				}
				if (compResObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
				{
					OUSession.addPrereqResultForPatchesToReport(patchObjects[pIter].getPatchID(), OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, compResObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
					return compResObj;
				}
			} 
			catch (NoOpPatchException e) 
			{
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);	
				resObj.addDetail("Patch \"" + patchObjects[pIter].getPatchID() + 
						"\" is a no-op patch.");
				OUSession.addPrereqResultForPatchesToReport(patchObjects[pIter].getPatchID(), OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
				return resObj;
			}
			//if we reach here, all the patch components are applicable
			buff = new StringBuffer("\nThe patch components are applicable.");
			buff.append("\nProceeding for the patch actions checks.");
			OLogger.verbose(OPatchSession.PREREQ,buff);
			//now check patch actions applicable of this Patch
			String patchLocation = patchObjects[pIter].getPatchLocation();
			PatchAction[] includedPatchActions = new PatchAction[0]; 
			ArrayList nonApplicableActions = new ArrayList(); //it would contain the list of non applicable actions for this patch.

			// collect the actions of the included components that are not applicable
			for (int i=0; i < includedPatchComponents.size(); i++)
			{
				PatchComponent pc = (PatchComponent)includedPatchComponents.elementAt(i);
				// Actions are fetched per included component; actions that do not implement
				// Applicable are treated as applicable.
				includedPatchActions = patchObjects[pIter].getPatchActionsForComponent(pc);
				for (int j=0; j < includedPatchActions.length; j++)
				{
					PatchAction pa = includedPatchActions[j];
					if (pa instanceof Applicable)
					{
						Applicable ap = (Applicable)pa;
						boolean actionApplicable = ap.applicable(oracleHomePath, patchLocation);
						if (!actionApplicable)
						{
							nonApplicableActions.add(ap);
						}
					}
				}
			}

			//if all the actions are applicable, the ArrayList would be empty
			if (nonApplicableActions.size() > 0)
			{
				buff = new StringBuffer("\nPatch " + patchObjects[pIter].getPatchID() + ":\n");
				for (int i=0; i < nonApplicableActions.size(); i++)
				{
					Object obj = nonApplicableActions.get(i); 
					if (obj instanceof Applicable)
					{
						Applicable ap = (Applicable) obj;
						String owningComp = "";
						if (obj instanceof PatchAction)
						{
							PatchAction pa = (PatchAction)obj;
							owningComp = pa.getOwningComponentDesc();
						}
						String desc = ap.getApplicableDesc(oracleHomePath,owningComp);
						buff.append(desc);
						buff.append("\n");
					}
				}

				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				resObj.addDetail(buff.toString());
				// The same patch ID can be added again below, once for each version failure, so
				// failedPatches may hold duplicates.
				failedPatches.add(patchObjects[pIter].getPatchID());
                if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                    ZOPErrorMessage.printErrorMessage(46);
                }
				OLogger.printlnOnLog(buff.toString());
			}
			// online patches support only some component versions
			if( patchObjects[pIter].isOnlinePatch() == true ){
				for(int i=0; i < includedPatchComponents.size(); i++){
					PatchComponent pc = (PatchComponent)includedPatchComponents.elementAt(i);
					String pCompVersion = pc.getVersion();
					if (pCompVersion.startsWith("11")){
						if(pCompVersion.startsWith("11.1")&& OPatchEnv.isWindows() ){
							resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
							resObj.addDetail("Online Patches for Windows cannot support the component version specified in patch metadata.\n"); //Not an NLS message
							failedPatches.add(patchObjects[pIter].getPatchID());
						}
					} else if (pCompVersion.startsWith("10")){
						resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
						resObj.addDetail("Online Patches cannot support the component version specified in patch metadata.\n"); //Not an NLS message
						failedPatches.add(patchObjects[pIter].getPatchID());
					}
				}
			}
		}

		// PASSED only when no patch failed the action or version checks.
		if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
		{
			buff = new StringBuffer("\nAll the patches components, actions are applicable.");
			OLogger.verbose(OPatchSession.PREREQ,buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			OLogger.debug(new StringBuffer("Prereq checkApplicable Passed"));
		}
		else if(OPatchEnv.isContinueOnPrereqFailure())
		{
			for(String patchId : failedPatches)
			{
				OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
			}
		}
		return resObj;
	}

	public static PrereqResult checkAutoRollbackablePatch(String oracleHomePath, PatchObject[] patchObjects)
	{
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkAutoRollbackablePatch()");
		OLogger.debug(buff);

		ArrayList arrCannotAutoRollbackOneOffs = new ArrayList();
		for (int rbIter=0; rbIter < patchObjects.length; rbIter++)
		{
			if (patchObjects[rbIter].isCannotAutoRollback())
			{
				arrCannotAutoRollbackOneOffs.add(patchObjects[rbIter].getPatchID());
			}
		}
		if (arrCannotAutoRollbackOneOffs.size() > 0)
		{
			// IDs are joined with commas and no trailing comma, for example ["101","202"] gives
			// "101,202".
			String r_patchIDs = "";
			for (int cannotRbIter=0; cannotRbIter < arrCannotAutoRollbackOneOffs.size(); cannotRbIter++)
			{
				r_patchIDs += arrCannotAutoRollbackOneOffs.get(cannotRbIter);
				if (cannotRbIter != arrCannotAutoRollbackOneOffs.size()-1)
				{
					r_patchIDs+=",";
				}
			}
			resObj.addDetail(OLogger.getString("OUI-67716", new Object[]{r_patchIDs}));
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
		}
		// An empty patch array, or one where every patch can be auto-rolled back, gives PASSED.
		if (resObj.getResult() !=  PrereqResult.ExecuteStatus.FAILED)	
		{
			buff = new StringBuffer("\nAll the specified patches can be auto rolled back.");
			OLogger.verbose(OPatchSession.PREREQ,buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			OLogger.debug(new StringBuffer("Prereq checkAutoRollbackablePatch Passed"));
		}
		return resObj;
	}


/**
 * Static prereq checks, each returning a PrereqResult. FAILED means the condition was found.
 * NOT_EXECUTED means the check could not be carried out.
 */

    /**
     * This API takes in input ORACLE_HOME and array of PatchObject instances.
     *
     * If any action in any of the component is non-rollbackable then
     * Prereq will return FAILED status and in result details it will list
     * top level patch id and all the sub actions that are non-rollbackable.
     *
     * Else Prereq will return PASSED status.
     * @param oracleHomePath ORACLE_HOME path.
     * @param patchObjects array of PatchObject.
     */
    public static PrereqResult checkRollbackable(String oracleHomePath, PatchObject[] patchObjects) {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRollbackable()");
        OLogger.debug(buff);

        // Check if fusion app metadata versions are collected and are valid
        PrereqResult fAppsResObj = checkRollbackableForFusionApps(oracleHomePath, patchObjects);
        // A FAILED or NOT_EXECUTED result from the fusion apps check is returned as is, and no
        // per-patch checking is done. Only a passing result lets the loop run.
        if (fAppsResObj.getResult() == ExecuteStatus.FAILED || fAppsResObj.getResult() == ExecuteStatus.NOT_EXECUTED) {
        	return fAppsResObj;
        }

        // Collects the IDs of failing patches. They are used only for the report written when
        // continue-on-prereq-failure is set.
        List<String> failedPatches = new ArrayList<>();
        // iterate each patch
        for(int pobjIter = 0;pobjIter < patchObjects.length;pobjIter++){
            // Per-patch header. Descriptions of non-rollbackable actions are appended to it, and
            // it becomes a result detail only if the patch fails.
            buff =  new StringBuffer("\nPatch " + patchObjects[pobjIter].getPatchID() +":\n");

            // used for DeBottleneck, to decide include/exclude of a component
            Map<PatchComponent, PatchComponentCheckResult> analyzed = null;

            if (OPatchEnv.isNextGen()) {
                // Any Throwable from the analysis ends the whole check as NOT_EXECUTED, so patches
                // after this one are never examined.
                try {
                    IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
                    analyzed = readServices.analyzePatchComponents(patchObjects[pobjIter],true);
                } catch (Throwable e) {
                    resObj.setResult(ExecuteStatus.NOT_EXECUTED);
                    Vector<String> details = new Vector<String>();
                    details.add("Patch components cannot be analyzed " + e.getMessage());
                    OLogger.justlog(OLogger.SEVERE, "Patch components cannot be analyzed " + e.getMessage());
                    OLogger.printStackTrace(e);
                    resObj.setResultDetails(details);

                    return resObj;
                }
            }
            PatchComponent[] includedPatchComponents = patchObjects[pobjIter].getIncludedPatchComponents();
            PatchAction[] includedPatchActions = new PatchAction[0];
            ArrayList nonRollbackableActions = new ArrayList();

            String cookedPatchID = patchObjects[pobjIter].getCookedPatchID();
            // iterate each component
            for (int i = 0; i < includedPatchComponents.length; i ++) {
                nonRollbackableActions = new ArrayList();
                PatchComponent pc = includedPatchComponents[i];
                // When the next-gen analysis says a component needs no processing, it is marked
                // excluded and none of its actions are tested. setExcluded changes the shared
                // PatchComponent, so later steps that read the same patch object also see it as
                // excluded.
                if (OPatchEnv.isNextGen() && analyzed != null && analyzed.get(pc).getResult().isProcessingNotRequired()) {
                    // exclude this pc so that we don't do rollbackability checking on it
                    pc.setExcluded();
                } else {
                    includedPatchActions = patchObjects[pobjIter].getPatchActionsForComponent(pc);
                    // iterate each action
                    for (int j = 0; j < includedPatchActions.length; j ++) {
                        PatchAction pa = includedPatchActions[j];
                        // Only actions that implement Rollbackable are tested. Any other action
                        // never causes a failure.
                        if (pa instanceof Rollbackable ) {
                            Rollbackable rp = (Rollbackable) pa;
                            boolean actionRollbackable = rp.rollbackable(oracleHomePath, cookedPatchID);
                            if (!actionRollbackable) {
                                nonRollbackableActions.add(rp);
                                String owningComp = pa.getOwningComponentDesc();
                                String desc = rp.getRollbackableDesc(oracleHomePath, owningComp);
                                buff.append(desc);
                                buff.append("\n");
                            }
                        }
                    }
                }
            }

            if (nonRollbackableActions.size() > 0) {
                resObj.setResult(ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                failedPatches.add(patchObjects[pobjIter].getPatchID());
                OLogger.printlnOnLog(buff.toString());
            } else {
                buff = new StringBuffer("\nPatch " + patchObjects[pobjIter].getPatchID() + ":\n");
                buff.append("All the actions are rollbackable.");
                OLogger.verbose(PREREQ, buff);
            }
        }

        // The result is FAILED if any patch failed. Otherwise it is set to PASSED here, after all
        // patches have been checked.
        if (resObj.getResult() != ExecuteStatus.FAILED) {
            buff = new StringBuffer("\nAll the specified patches can be rolled back.");
            OLogger.verbose(PREREQ, buff);
            resObj.setResult(ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkRollbackable Passed"));
        } else {
            // This error message is printed only in a prereq session.
            if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                ZOPErrorMessage.printErrorMessage(42);
            }

            if (OPatchEnv.isContinueOnPrereqFailure()) {
                for (String patchId : failedPatches) {
                    // Every failing patch is reported with the same combined result object.
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ROLLBACKABLE, resObj, PrereqStatusForPatch.FAILED);
                }
            }
        }
        return resObj;
    }

    /**
     * This API takes in input ORACLE_HOME
     *
     * If any services are found to be running, the Prereq
     * will return FAILED status and the details contain
     * the list of the services.
     *
     * @param oracleHomePath ORACLE_HOME path.
     */
    public static PrereqResult checkActiveServices(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkActiveServices()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();

        // On platforms other than Windows, the check always passes without running anything.
        if (!OPatchEnv.isWindows()) {
            buff = new StringBuffer("OS is not Windows, skipping prereq checkActiveServices");
            OLogger.log(OLogger.INFO, buff.toString());
            resObj.setResult(ExecuteStatus.PASSED);
            return resObj;
        }

        StringBuffer execPath = new StringBuffer(oracleHomePath);
        execPath.append(File.separator);
        execPath.append("bin");
        execPath.append(File.separator);
        execPath.append("oradim.exe");
        File execFile = new File(execPath.toString());
        // If oradim is not present, the check cannot run. NOT_EXECUTED is returned, not FAILED.
        if (!execFile.exists()) {
            buff = new StringBuffer("Executable \"");
            buff.append(execPath.toString());
            buff.append("\" was not found in the Oracle Home, "
                    + "so not checking for active services.");
            OLogger.debug(buff);
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        ExecReturn ret = null;
        // The whole command line, including its arguments, is passed as a single array element.
        String[] systemCommand = new String[1];
        buff = new StringBuffer(execPath.toString());
        buff.append(" -ex services enum with image ");
        systemCommand[0] = buff.toString();
        buff = new StringBuffer("PrereqAPI::checkActiveServices() "
                + "command to check for active services in");
        buff.append(systemCommand[0]);
        OLogger.debug(buff);

        String runDir = execFile.getParent();
        buff = new StringBuffer("Invoking \"");
        buff.append(execPath);
        buff.append("\" to find active services");
        OLogger.verbose(PREREQ, buff);
        // The environment array passed to the command holds only ORACLE_HOME.
        String[] envp = new String[1];
        envp[0] = "ORACLE_HOME=" + oracleHomePath;
        StringBuffer ts = new StringBuffer("Start oradim command " + systemCommand[0] + " at ");
        OLogger.logTime(ts);
        ret = runtimeExec(systemCommand, envp, runDir);
        ts = new StringBuffer("Finish oradim command " +  systemCommand[0] + " at ");
        OLogger.logTime(ts);
        buff = new StringBuffer(ret.toString());
        OLogger.debug(buff);
        // If the command fails, the result is NOT_EXECUTED and the output is not parsed.
        if (!ret.isOK()) {
            String eMesg = ret.getErrorMessage();
            buff = new StringBuffer("Failed to execute the command.\n");
            buff.append(eMesg);
            OLogger.debug(buff);
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        String nMesg = ret.getNormalMessage();
        // The check passes unless a matching RUNNING service is found below. Empty or null output
        // therefore passes.
        resObj.setResult(ExecuteStatus.PASSED);

        if ((nMesg != null) && (!nMesg.equals(""))) {
            // Each output line is expected to hold whitespace-separated columns: state first,
            // service name second, image path third. A service counts as active only when its
            // state is RUNNING (any case) and its image path starts with the Oracle Home, compared
            // in lower case. For example, image c:\app\oh\bin\oracle.exe matches home C:\app\oh.
            String[] nMesgLines = nMesg.split("[\n\r]");
            for (int nIndex = 0; nIndex < nMesgLines.length; nIndex++) {
                String[] lineData = nMesgLines[nIndex].split("[ \t\n\f\r]+");
                String lowerCaseOH = oracleHomePath.toLowerCase();
                String column1 = lineData[0];
                String column2 = lineData[1];
                String column3 = lineData[2].toLowerCase();
                if ((column1.compareToIgnoreCase("RUNNING") == 0) &&
                    (column3.startsWith(lowerCaseOH))) {
                    // The header line and the per-patch report entries are added only on the first
                    // matching service. Every later match appends just its name.
                    if (resObj.getResult() != ExecuteStatus.FAILED) {
                        resObj.setResult(ExecuteStatus.FAILED);
                        resObj.addDetail("The following services are active:\n");

                        if (OPatchEnv.isContinueOnPrereqFailure()) {
                            for (String patchId : getPatchesToApplyList()) {
                                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME, resObj, PrereqStatusForPatch.FAILED);
                            }
                        }
                    }
                    resObj.addDetail(column2 + "\n");
                }
            }
        }
        return resObj;
    }

    /**
     * This API takes in input ORACLE_HOME and PatchObject instance.
     *
     * If any files (need to be patched) are found to be active,
     * the prereq will return FAILED status and the details contain the list of the files.
     *
     * @param oracleHomePath ORACLE_HOME path.
     * @param pObj instance of PatchObject.
     */
    public static PrereqResult checkActiveFilesAndExecutables(String oracleHomePath, PatchObject pObj) {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkActiveFilesAndExecutables()");
        OLogger.debug(buff);
        String[] activeExec = new String[0];
        // On Windows, both the files the patch touches and its executables are checked. On other
        // platforms, only the executables are checked.
        if (OPatchEnv.isWindows()) {
            buff = new StringBuffer("\nChecking if the files to be patched are active...");
            OLogger.verbose(PREREQ, buff);
            String[] activeFiles = new String[0];
            try {
                OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                String[][] filesTouched = oneOff.getFilesTouched(oracleHomePath);
                activeFiles = getActiveFiles(filesTouched);
                String[] executables = pObj.getExecutables(oracleHomePath);
                activeExec = getActiveExecutables(executables);
            } catch (RuntimeException e) {
                resObj.setResult(ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured: " + e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }

            if (activeFiles.length > 0) {
                StringBuffer tmpS = new StringBuffer("\nFollowing files are active :\n");
                for (int i = 0; i < activeFiles.length; i++) {
                    tmpS.append(activeFiles[i]);
                    // A newline goes between entries only, never after the last one.
                    if (i+1 != activeFiles.length)
                        tmpS.append("\n");
                }
                resObj.addDetail(tmpS.toString());
                resObj.setResult(ExecuteStatus.FAILED);
                OLogger.printlnOnLog(tmpS.toString());
            } else {
                buff = new StringBuffer("\nThere are no active files.");
                OLogger.verbose(PREREQ, buff);
            }
        } else {
            buff = new StringBuffer("\nInvoking fuser on the executable list...");
            OLogger.verbose(PREREQ, buff);
            try {
                String[] executables = pObj.getExecutables(oracleHomePath);
                activeExec = getActiveExecutables(executables);
            } catch (RuntimeException e) {
                resObj.setResult(ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured: " + e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }
        }

        if (activeExec.length > 0) {
            StringBuffer tmpS = new StringBuffer("\n\nFollowing executables are active :\n");
            for (int i = 0; i < activeExec.length; i++) {
                // Every active executable is added to BusyFileProcessor's shared list, whatever
                // the final result is.
                BusyFileProcessor.getActiveExecutables().add(activeExec[i]);
                tmpS.append(activeExec[i]);
                if (i+1 != activeExec.length)
                    tmpS.append("\n");
            }
            resObj.addDetail(tmpS.toString());

            // In busy-file patching mode, active executables do not fail the check. They are still
            // recorded and the list is printed to the console.
            if (BusyFileProcessor.isFileBusyPatching()) {
                resObj.setResult(ExecuteStatus.PASSED);
                OLogger.println(tmpS.toString());
            } else {
                resObj.setResult(ExecuteStatus.FAILED);
            }

            OLogger.printlnOnLog(tmpS.toString());
        } else {
            buff = new StringBuffer("\nThere are no active executables.");
            OLogger.verbose(PREREQ, buff);
        }

        if (resObj.getResult() != ExecuteStatus.FAILED) {
            resObj.setResult(ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkActiveFilesAndExecutables Passed"));
        } else {
            // A failure here is always written to the report for this patch, whether or not
            // continue-on-prereq-failure is set.
            OUSession.addPrereqResultForPatchesToReport(pObj.getPatchID(), OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES, resObj, PrereqStatusForPatch.FAILED);
        }

        return resObj;
    }

    /**
     * This API takes in input ORACLE_HOME
     *
     * If user is root, then Prereq will return FAILED status.
     * Else it will return PASSED status.
     * @param oracleHomePath ORACLE_HOME path.
     */
    public static PrereqResult checkUserAdminPrivilege(String oracleHomePath) {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkUserAdminPrivilege()");
        OLogger.debug(buff);

        boolean isRoot = false;
        try {
            isRoot = OUIReplacer.isRootAccess(oracleHomePath);
        } catch (Exception e1) {
            OLogger.println("Could not check if user is root. " + e1.getMessage());
            OLogger.printStackTrace(e1);
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail("Could not check if user is root user.");
            return resObj;
        }
        if (isRoot) {
            resObj.setResult(ExecuteStatus.FAILED);
            resObj.addDetail("User has root access. OPatch cannot be executed with root access.");

            // A root user fails the check for every patch in the apply list.
            if (OPatchEnv.isContinueOnPrereqFailure()) {
                for (String patchId : getPatchesToApplyList()) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_USER_ADMIN_PRIVILEGE, resObj, PrereqStatusForPatch.FAILED);
                }
            }
        }
        else {
            resObj.setResult(ExecuteStatus.PASSED);
        }
        return resObj;
    }


    /**
     * This API takes in input ORACLE_HOME and checks the CRS home
     * of a RAC enabled Oracle Home through RacPrereqAPI.
     * @param oracleHomePath ORACLE_HOME path.
     */
    public static PrereqResult checkForCRSHomeIfRAC(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkForCRSHomeIfRAC()");
        OLogger.debug(buff);
        return RacPrereqAPI.checkForCRSHomeIfRAC(oracleHomePath);
    }

    /**
    * This API takes in input ORACLE_HOME and checks the RAC node list
    * through RacPrereqAPI.
    * @param oracleHomePath ORACLE_HOME path.
    */
    public static PrereqResult checkRACNodeList(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRACNodeList()");
        OLogger.debug(buff);
        return RacPrereqAPI.checkRACNodeList(oracleHomePath);
    }

    /**
     * This API takes in input ORACLE_HOME and checks through RacPrereqAPI
     * whether remote commands can be invoked.
     * @param oracleHomePath ORACLE_HOME path.
     */
    public static PrereqResult checkRemoteCommandInvocable(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRemoteCommandInvocable()");
        OLogger.debug(buff);
        return RacPrereqAPI.checkRemoteCommandInvocable(oracleHomePath);
    }

    /**
     * Delegates to RacPrereqAPI to check remote copy and remove on the RAC nodes of this Oracle
     * Home.
     */
    public static PrereqResult checkRemoteCopyAndRemove(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRemoteCopyAndRemove()");
        OLogger.debug(buff);
        return RacPrereqAPI.checkRemoteCopyAndRemove(oracleHomePath);
    }

    /**
     * This API takes in input ORACLE_HOME, array of patch objects
     * and returns conflicting one off patches to apply against a patchset
     * update.
     *
     * @param oracleHomePath Oracle home path.
     * @param patchObjs Array of PatchObject
     */
    public static PrereqResult checkConflictWithPatchsetUpdate(String oracleHomePath, PatchObject[] patchObjs, String sessionName) {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkConflictWithPatchsetUpdate()");
        OLogger.debug(buff);
        PrereqResult resObj =  new PrereqResult();
        // A null patch array is treated as FAILED, not NOT_EXECUTED.
        if(patchObjs == null) {
            resObj.addDetail("Got a null entry of one off object array");
            resObj.setResult(ExecuteStatus.FAILED);
            return resObj;
        }

        OneOffEntry[] OHOneOffs = null;
        try {
            OHOneOffs = getInstalledOneOff(oracleHomePath);
        } catch (Throwable t) {
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            buff = new StringBuffer("Throwable Occured: " + t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());
            Exception e =  new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }
        ConflictHandler conflictHandler = new ConflictHandler(true, true, true, true);

        boolean isError = false;
        StringBuffer errBuff = new StringBuffer("\n");
        for(PatchObject po : patchObjs){
            OneOffEntry incomingPatch = po.toOneOffEntry(oracleHomePath);
            // Only incoming patches that are not mini patch sets are compared, and only against
            // installed mini patch sets.
            if(!incomingPatch.isMiniPatchSet()){
                String[] bugsToFix = incomingPatch.getBugIDsFixed();
                PatchAction[] patchActions = getAllValidPatchActions(oracleHomePath, po);
                for (OneOffEntry installedPatch : OHOneOffs) {
                    /*
                     * look for only mini patch set
                     */
                    if (installedPatch.isMiniPatchSet()) {
                        String[] bugsThatSuperset = new String[1];
                        String[] bugsThatConflict = new String[1];
                        String[] filesThatConflict = new String[1];
                        String[] bugsThatSubset = new String[1];
                        OneOffEntry[] ckList = new OneOffEntry[1];
                        ckList[0] = installedPatch;

                        // An incoming patch that overlays this installed patch is not a conflict,
                        // so it is skipped before any bug comparison.
                        if (isOverLayOneOffs(oracleHomePath, incomingPatch,installedPatch)){
                            continue; /* first check if it's actually overlay */
                        }
                        try {
                            // The order of these tests decides the outcome. An installed patch
                            // that is a bug superset is skipped before any subset, bug or file
                            // conflict is looked for. Any of the other three matches produces the
                            // same OUI-67614 message.
                            if (conflictHandler.isBugSuperset(ckList, bugsToFix, bugsThatSuperset)){
                                continue;// check for bug superset
                            } else if (conflictHandler.isBugSubset(ckList, bugsToFix, bugsThatSubset)){
                                isError = true;
                                errBuff.append(OLogger.getString("OUI-67614",new Object[]{incomingPatch.getID(),installedPatch.getID()}));
                                errBuff.append("\n");
                            } else if (conflictHandler.isBugConflict(ckList, bugsToFix, bugsThatConflict)){
                                isError = true;
                                errBuff.append(OLogger.getString("OUI-67614",new Object[]{incomingPatch.getID(),installedPatch.getID()}));
                                errBuff.append("\n");
                            } else if(conflictHandler.isGenericConflict(oracleHomePath, ckList, patchActions, filesThatConflict)) {
                                isError = true;
                                errBuff.append(OLogger.getString("OUI-67614",new Object[]{incomingPatch.getID(),installedPatch.getID()}));
                                errBuff.append("\n");
                            }
                        } catch (Exception e) {
                            resObj.addDetail(e);
                            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
                            OLogger.printStackTrace(e);
                            OLogger.printlnOnLog("Exception occured : " + e.getMessage());
                            return resObj;
                        }
                    }
                }
            }
        }

        // FAILED if any incoming patch conflicted with any installed mini patch set. All conflict
        // messages are combined into one detail.
        if (isError) {
            resObj.addDetail(errBuff.toString());
            resObj.setResult(ExecuteStatus.FAILED);
        }
        else {
            resObj.setResult(ExecuteStatus.PASSED);
        }
        return resObj;
    }


    /**
     * Finds conflicts between the given patches and those installed in the Oracle Home, skipping
     * missing components. The result matrix is sized by the number of given patches on both axes.
     */
    public static ConflictMatrixOutput checkConflictAgainstOHWithDetailSkipMissingComps(
             String oracleHomePath, String sessionName, OneOffEntry[] piOneOffs) {

        CheckConflictAdapter adapter = new CheckConflictAdapter();
        // This preallocated output is returned only when reading the installed patches fails.
        // Otherwise it is replaced by the adapter's result.
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length);

        OneOffEntry[] pohOneOffs = null;
        try {
            pohOneOffs = getInstalledOneOff(oracleHomePath);
            // Logs the installed patch IDs separated by commas, for example "111, 222, 333".
            if (pohOneOffs.length != 0) {
                StringBuffer oBuf = new StringBuffer("\nList of patches in the OH :\n");
                int ohLen = pohOneOffs.length;
                for (int i = 0; i < ohLen; i++) {
                    oBuf.append(pohOneOffs[i].getID());
                    if (i != (ohLen - 1))
                        oBuf.append(", ");
                }
                OLogger.debug(oBuf);
            }
        } catch (Throwable t) {
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            StringBuffer buff = new StringBuffer("Throwable Occured: " + t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());
            Exception e =  new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }

        resObj = adapter.checkConflictAgainstOHWithDetailSkipMissingComps(oracleHomePath, piOneOffs, pohOneOffs);
        checkConflictZOPMessage(resObj, adapter);

        return resObj;
    }



    /**
     * Checks whether a set of one-offs to be applied conflicts with the Oracle Home
     * and returns the detailed conflict matrix.
     */
    public static ConflictMatrixOutput checkConflictAgainstOHWithDetailSkipMissingComps_backup(String oracleHomePath, String sessionName, OneOffEntry[] oneOffEntry)
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkConflictAgainstOHWithDetailSkipMissingComps()");
        OLogger.debug(buff);

        OneOffEntry[] OHOneOffs = null;

        // This 1x1 matrix is returned only on the early exits, for empty input or a failed read of
        // the Oracle Home. It is replaced before the pairwise checks.
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(1,1);

        // An empty list passes with no checks and no call to the simple check.
        if(oneOffEntry.length == 0)
        {
            setConflictCheckingSuccess(resObj);
            return resObj;
        }

        try
        {
            OHOneOffs = getInstalledOneOff(oracleHomePath);
        }
        catch(Throwable t)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);

            buff = new StringBuffer("Throwable Occured: "+t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());

            // The throwable is stored as an Exception that keeps the message and stack trace. Its
            // original type is not kept.
            Exception e = new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }

        buff = new StringBuffer("\nNumber of Oneoffs in the Oracle Home : ");
        buff.append(OHOneOffs.length);
        OLogger.verbose(OPatchSession.PREREQ, buff);

		// Include the patches in hand, which are not installed yet, along with
		// the patches in the Oracle Home.
		OneOffEntry[] mergedOneOffList =  null;
		int mIter = 0;

	// In-hand patches come first, then installed ones. Matrix column j follows this order.
	if( Rules.shouldMergedOneOffsInHand(oracleHomePath) )
	{
	    mergedOneOffList = new OneOffEntry[oneOffEntry.length +
						  OHOneOffs.length];

	    // Copy in-hand patches to merged list
	    for( int oIter = 0; oIter < oneOffEntry.length; oIter++ )
	    {
		    mergedOneOffList[mIter++] = oneOffEntry[oIter];
	    }

	    // Copy OH patches into merged list
	    for( int oIter = 0; oIter < OHOneOffs.length; oIter++ )
	    {
		    mergedOneOffList[mIter++] = OHOneOffs[oIter];
	    }
	}
	else // add only singletons
	{
	    // dont add snowball data to merged one-offs
	    int reqdOneOffs = 0;
	    // Singletons are counted first so the array is sized exactly. The counting loop and the
	    // filling loop below must use the same test, or the array overflows or ends with null
	    // slots.
	    for( int oIter = 0; oIter < oneOffEntry.length; oIter++ )
	    {
		if( oneOffEntry[oIter].getPatchType()
					   .equalsIgnoreCase("singleton") )
		{
		    reqdOneOffs++;
		}
	    }

	    mergedOneOffList = new OneOffEntry[OHOneOffs.length +
						  reqdOneOffs];
	    for( int oIter = 0; oIter < oneOffEntry.length; oIter++ )
	    {
		if( oneOffEntry[oIter].getPatchType()
					   .equalsIgnoreCase("singleton") )
		{
		    mergedOneOffList[mIter++] = oneOffEntry[oIter];
		}
	    }
	    for( int oIter = 0; oIter < OHOneOffs.length; oIter++ )
	    {
		    mergedOneOffList[mIter++] = OHOneOffs[oIter];
	    }
	}

        // Rows are all in-hand patches, including snowball ones that were left out of the columns.
        // Columns are the merged list, e.g. 2 in-hand and 3 installed patches in merge mode give a
        // 2x5 matrix.
        resObj = new ConflictMatrixOutput(oneOffEntry.length, mergedOneOffList.length);

        // The simple check supplies the lists of patches to merge, apply, skip and roll back.
        ConflictOutput simpleResult = checkConflictAgainstOHSkipMissingComps_backup(oracleHomePath, sessionName, oneOffEntry);

        // These lists come from the simple check and are not rebuilt from the matrix cells below.
        resObj.setListOfPatchesToBeMerged(simpleResult.getListOfPatchesToBeMerged());
        resObj.setListOfPatchesThatCanGoNow(simpleResult.getListOfPatchesThatCanGoNow());
        resObj.setListOfPatchesNotNeeded(simpleResult.getListOfPatchesNotNeeded());
        resObj.setListOfPatchesThatNeedToBeRollback(simpleResult.getListOfPatchesThatNeedToBeRollback());

        String[] filesThatConflict  = null;
        String[] bugsThatSuperset   = null;
        String[] bugsThatConflict   = null;
        String[] bugsThatSubset     = null;
        OneOffEntry[] ckList        = null;
        OneOffEntry newElement      = null;

        PrereqSet patchesInOH       = new PrereqSet(OHOneOffs);

        ConflictHandler conflictHandler = new ConflictHandler(true, true, true, true);
        boolean superset = false;
        boolean conflict = false;

        for (int i = 0; i < oneOffEntry.length; i++)
        {
	    newElement = oneOffEntry[i];

            buff = new StringBuffer("Checking conflicts for patch: ");
            buff.append(newElement.getID());
            OLogger.printlnOnLog(buff.toString());

            // The patch actions are computed once per in-hand patch and reused for every column.
            // Only the generic conflict check uses them.
            PatchAction[] patchActions = getPatchActionsForPresentComponents(oracleHomePath, sessionName, newElement);

            for (int j = 0; j < mergedOneOffList.length; j++)
            {
                // Fresh one-element holders for every pair keep one pair's detail from leaking
                // into the next.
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

                // Always set the row and column patch IDs regardless
                resObj.setColumnPatchID(i, j, mergedOneOffList[j].getID());
                resObj.setRowPatchID(i, j, newElement.getID());

                // Reference identity, not equals: only true when an in-hand patch meets its own
                // slot in the merged list. In singleton-only mode a snowball in-hand patch is
                // never in the merged list, so its row has no IDENTICAL_PATCH cell.
                if(newElement == mergedOneOffList[j])
                {
                    resObj.setConflictType(i, j, ConflictMatrixOutput.ConflictType.IDENTICAL_PATCH);
                }
                else if((patchesInOH.contains(mergedOneOffList[j])) ? 
                        /* j is from Oracle Home */
                        !(isOverLayOneOffs(oracleHomePath, newElement, mergedOneOffList[j])) : 
                        /* j is from in-hand */
                        (!(isOverLayOneOffs(oracleHomePath, newElement, mergedOneOffList[j])) && 
                         (!(isOverLayOneOffs(oracleHomePath, mergedOneOffList[j], newElement)))))
                {
		    try
		    {
                        // Superset, subset, bug conflict and generic conflict are tried in that
                        // order, and only the first relation that holds is recorded for the pair.
                        if (conflictHandler.isBugSuperset(ckList,  bugsToFix, bugsThatSuperset))
                        {
                            // When the rules do not call for an error, the relation is only logged
                            // and the cell gets no conflict type.
                            if(Rules.shouldErrorOnConflict(newElement, mergedOneOffList[j],  oracleHomePath))
							{
								// Drops the trailing ", " before splitting. Later entries keep
								// their leading space, e.g. "101, 102" splits into "101" and "
								// 102".
								if(bugsThatSuperset[0].endsWith(", "))
								{
									bugsThatSuperset[0] = bugsThatSuperset[0].substring(0, bugsThatSuperset[0].length()-2);
								}
								String[] bugsThatSupersetList = bugsThatSuperset[0].split(",");
								resObj.add(i, j, bugsThatSupersetList, ConflictMatrixOutput.ConflictType.BUG_SUPERSET);
								buff = new StringBuffer("Patch ");
								buff.append(newElement.getID());
								buff.append(" is Superset of ");
								buff.append(mergedOneOffList[j].getID());
								OLogger.printlnOnLog(buff.toString());
                                superset = true;
							}
                            else
                            {
                                OLogger.printlnOnLogAndVerbose("Ignore the relation that patch " +
                                           newElement.getID() + " is Superset of " +
                                           mergedOneOffList[j].getID() + "" +
                                           " because patching model is " +
                                           "snowball");
                            }
                        }
                        else if (conflictHandler.isBugSubset(ckList,  bugsToFix, bugsThatSubset))
                        {
							if(bugsThatSubset[0].endsWith(", "))
							{
								bugsThatSubset[0] = bugsThatSubset[0].substring(0, bugsThatSubset[0].length()-2);
							}
							String[] bugsThatSubsetList = bugsThatSubset[0].split(",");
							resObj.add(i, j, bugsThatSubsetList, ConflictMatrixOutput.ConflictType.BUG_SUBSET);
							buff = new StringBuffer("Patch ");
							buff.append(newElement.getID());
							buff.append(" is Subset of ");
							buff.append(mergedOneOffList[j].getID());
							OLogger.printlnOnLog(buff.toString());
                        }
                        else if (conflictHandler.isBugConflict(ckList,  bugsToFix, bugsThatConflict))
                        {
                            if(Rules.shouldErrorOnConflict(newElement, mergedOneOffList[j],  oracleHomePath)
                                && !shouldIgnoreConflictSBOneOff(oneOffEntry, newElement, mergedOneOffList[j],OHOneOffs) 
                                && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement, oneOffEntry, mergedOneOffList[j]))
                            {
                                 // Split the detail by comma so that each
                                 // conflicting bug is reported on its own.
								if(bugsThatConflict[0].endsWith(", "))
								{
									bugsThatConflict[0] = bugsThatConflict[0].substring(0, bugsThatConflict[0].length()-2);
								}
                                String[] bugsThatConflictList = bugsThatConflict[0].split(",");

                                resObj.add(i, j, bugsThatConflictList, ConflictMatrixOutput.ConflictType.BUG_CONFLICT);
                                buff = new StringBuffer("Patch ");
                                buff.append(newElement.getID());
                                buff.append(" has Bug Conflict with ");
                                buff.append(mergedOneOffList[j].getID());
                                buff.append(". Conflicting bugs are :\n");
                                for(int k = 0; k < bugsThatConflictList.length; k++)
                                {
                                    buff.append(bugsThatConflictList[k]);
                                    buff.append(" ");
                                }
                                OLogger.printlnOnLog(buff.toString());

                                conflict = true;
                            }
                            else
                            {
                                OLogger.printlnOnLogAndVerbose("Bug Conflict ignored between " +
                                           newElement.getID() + " and " +
                                           mergedOneOffList[j].getID() + "" +
                                           " because patching model is " +
                                           "snowball");
                            }
                        }
                        else if (conflictHandler.isGenericConflict(oracleHomePath, ckList,  patchActions, filesThatConflict))
                        {
                            if(Rules.shouldErrorOnConflict(newElement, mergedOneOffList[j],  oracleHomePath) &&
                               !shouldIgnoreConflictSBOneOff(oneOffEntry, newElement, mergedOneOffList[j],OHOneOffs) 
                               && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement, oneOffEntry, mergedOneOffList[j]))
                            {
                                // The generic conflict detail is split without stripping a
                                // trailing ", ".
                                String[] filesThatConflictList = filesThatConflict[0].split(",");

                                resObj.add(i, j, filesThatConflictList, ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);
                                buff = new StringBuffer("Patch ");
                                buff.append(newElement.getID());
                                buff.append(" has Generic Conflict with ");
                                buff.append(mergedOneOffList[j].getID());
                                buff.append(". Conflicting files are :\n");
                                for(int k = 0; k < filesThatConflictList.length; k++)
                                {
                                    buff.append(filesThatConflictList[k]);
                                    buff.append("\n");
                                }
                                OLogger.printlnOnLog(buff.toString());

                                conflict = true;
                            }
                            else
                            {
                                OLogger.printlnOnLogAndVerbose("Generic Conflict ignored between " +
                                           newElement.getID() + " and " +
                                           mergedOneOffList[j].getID() + "" +
                                           " because patching model is " +
                                           "snowball");
                            }
                        }
		    }
		    catch( BugSupersetException exp )
		    {
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("BugSupersetException occured : "+exp.getMessage());
				return resObj;
			}
		    catch(BugSubsetException exp)
		    {
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("BugSubsetException occured : "+exp.getMessage());
				return resObj;
		    }
		    catch(BugConflictException exp)
		    {
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("BugConflictException occured : "+exp.getMessage());
				return resObj;
			}
			catch(GenericConflictException exp)
			{
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("GenericConflictException occured : "+exp.getMessage());
				return resObj;
			}
			catch(RuntimeException exp)
			{
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("FileConflictException occured : "+exp.getMessage());
				return resObj;
			}
                }// if check- ends
            } // loop over merged patches
        } // loop for new patches

        // In a prereq session the verdict comes from the simple check's merge list, not from the
        // superset and conflict flags set above. An empty or null merge list passes unless the
        // result is already NOT_EXECUTED.
        if(OPatchEnv.getSessionType().equals("prereq"))
        {
            OneOffEntry[] CL = resObj.getListOfPatchesToBeMerged();
            if(CL == null || (CL.length == 0))
            {
            	if(resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED){
            		resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            	}
            }
            else
            {
                // we don't know if its due to superset or generic conflict
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            }
        }

        // Any result other than FAILED is turned into PASSED here. The shown code sets FAILED only
        // in a prereq session.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
        {
            setConflictCheckingSuccess(resObj);
        } else
        {
            if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
            {
                // Both messages can be printed when a superset and a conflict were both seen.
                if (superset)
                {
                    ZOPErrorMessage.printErrorMessage(47);
                }
                if (conflict)
                {
                    ZOPErrorMessage.printErrorMessage(40);
                }
            }
        }

        return resObj;
    }

    // A conflict between a snowball patch (first) and a singleton patch (second)
    // can be ignored when:
    // 1. first is snowball and second is singleton,
    // 2. first does not come after second in the given list of one-offs, and
    // 3. second is not already installed in the Oracle Home.
    private static boolean shouldIgnoreConflictSBOneOff(OneOffEntry[] oneoffs,
		      OneOffEntry first, OneOffEntry second,
		      OneOffEntry[] ohOneOffs)
    {
	// Only a snowball first patch paired with a singleton second patch can be ignored.
	if( !first.getPatchType()
			  .equalsIgnoreCase("snowball") ||
	    !second.getPatchType()
		   .equalsIgnoreCase("singleton") )
	{
	    return false;
	}

	// A patch not found in the list keeps position 0. If the same patch appears twice, the last
	// match wins.
	int firstPosition = 0, secondPosition = 0;

	// check the conflict position
	for( int i = 0; i < oneoffs.length; i++ )
	{
	    if( oneoffs[i].equals(first) )
	    {
		firstPosition = i;
	    }
	    if( oneoffs[i].equals(second) )
	    {
		secondPosition = i;
	    }
	}

	// Equal positions, including both defaulting to 0, do not block the ignore.
	if( firstPosition > secondPosition )
	{
	    return false;
	}

	// check if second already installed.
	for( int i = 0; i < ohOneOffs.length; i++ )
	{
	    if( ohOneOffs[i].equals(second) )
	    {
		return false;
	    }
	}
	return true;
    }

    // Logs that there are no conflicts/supersets and marks the result as passed.
    private static void setConflictCheckingSuccess(ConflictMatrixOutput resObj)
    {
        StringBuffer buff = new StringBuffer("\nThere are no conflicts/supersets.");
        OLogger.verbose(OPatchSession.PREREQ,buff);
        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        OLogger.debug(new StringBuffer("Prereq checkConflictAgainstOHWithDetailSkipMissingComps() Passed"));
    }

    public static ConflictMatrixOutput checkConflictAgainstOHWithDetail(String oracleHomePath, OneOffEntry[] piOneOffs)
    {
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        // Sized in-hand by in-hand, but it is kept only when reading the Oracle Home fails.
        // Otherwise the adapter's result replaces it.
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length);
        OneOffEntry[] pohOneOffs = null;
        try
        {
            pohOneOffs = getInstalledOneOff(oracleHomePath);
            if (pohOneOffs.length != 0)
            {
                StringBuffer oBuf = new StringBuffer("\nList of patches in the OH :\n");
                int ohLen = pohOneOffs.length;
                for (int i = 0; i < ohLen; i++)
                {
                    oBuf.append(pohOneOffs[i].getID());
                    if (i != ohLen - 1)
                    {
                        oBuf.append(", ");
                    }
                }
                OLogger.debug(oBuf);
            }
        }
        catch (Throwable t)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);

            StringBuffer buff = new StringBuffer("Throwable Occured: "+t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());

            Exception e = new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }
        resObj = adapter.checkConflictAgainstOHWithDetail(oracleHomePath, piOneOffs, pohOneOffs);

        /*
         * When continuing on prereq failure, record the outcome of each patch in the report.
         */
        if (OPatchEnv.isContinueOnPrereqFailure())
        {
            // The four lists are iterated directly, so the adapter result must supply them
            // non-null.
            for (OneOffEntry ooe : resObj.getListOfPatchesNotNeeded())
            {
                PrereqResult pr = new PrereqResult();
                StringBuilder buff = new StringBuilder();
                buff.append("\nFollowing patches are not required, ");
                buff.append("as they are subset of the patches in Oracle Home or subset of the patches in the given list : \n");
                buff.append(ooe.getID()).append("\n");
                pr.addDetail(buff.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);

                OUSession.addPrereqResultForPatchesToReport(ooe.getID(),
                                                            OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME,
                                                            pr, OPatchAnalysisReport.PrereqStatusForPatch.SKIP);
            }
            for (OneOffEntry ooe : resObj.getListOfPatchesToBeMerged())
            {
                // Patches left to merge are reported as failed for this check unless conflicts are
                // ignored. In that case they get no entry here.
                if (!OPatchEnv.isIgnoreConflict())
                {
                    OUSession.addPrereqResultForPatchesToReport(ooe.getID(),
                                                                OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME,
                                                                resObj,
                                                                OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
            for (OneOffEntry ooe : resObj.getListOfPatchesThatCanGoNow())
            {
                OUSession.addNApplyPatchesToReport(ooe.getID());
            }
            for (OneOffEntry ooe : resObj.getListOfPatchesThatNeedToBeRollback())
            {
                OUSession.addNRollbackPatchesToReport(ooe.getID(), true);
            }
        }

        // Runs after the per-patch report entries, whether or not continue-on-failure is set.
        checkConflictZOPMessage(resObj, adapter);

        return resObj;
    }

    public static ConflictMatrixOutput checkConflictAgainstOHWithDetail_backup(String oracleHomePath, OneOffEntry[] oneOffEntry)
    {
        return checkConflictAgainstOHWithDetail(oracleHomePath, oneOffEntry, true);
    }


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


    /**
     * Must be assigned before checkIfOHLockedForPatching runs in continue-on-prereq-failure mode,
     * because that path iterates over it for every patch to apply.
     */
    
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
                                    old_B[i];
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


    /**
     * Checks the incoming patches against the installed patches and against each other. Each pair
     * is classified as superset, subset, bug conflict or file conflict, and the result records the
     * patches to merge, the conflicting, dropped and rollback sets, and a status. Every early
     * return on an error leaves the status NOT_EXECUTED.
     */
    public static ConflictOutput checkConflictAgainstOH_backup(String oracleHomePath, OneOffEntry oneOffEntry[])
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkConflictAgainstOH()");
        OLogger.debug(buff);

        OneOffEntry         newElement          = null;
        OneOffEntry         OHOneOffs[]         = null;
        ConflictOutput      resObj              = new ConflictOutput();

        try
        {
            OHOneOffs = getInstalledOneOff(oracleHomePath);
            // This call sits inside the try, so any Throwable here, including a null array
            // reaching .length, ends the check with NOT_EXECUTED and the error stored as a detail.
            if (OHOneOffs.length != 0)
            {
                StringBuffer oBuf = new StringBuffer("\nList of patches in the OH :\n");
                int ohLen = OHOneOffs.length;
                for (int i=0; i<ohLen; i++)
                {
                    oBuf.append(OHOneOffs[i].getID());
                    if (i!=(ohLen-1))
                     oBuf.append(", ");
                }
                OLogger.debug(oBuf);
            }
        }

        catch (Throwable t)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            buff = new StringBuffer("Throwable Occured: "+t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());
            // The Throwable is rewrapped as an Exception with the same message and stack trace so
            // it can be stored as a result detail.
            Exception e = new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }
        // This line is outside the try, so oneOffEntry must be non-null.
        if (oneOffEntry.length != 0)
        {
            StringBuffer tBuf = new StringBuffer("\nList of patches on which the InterConflict prereq runs are :\n");
            int oLen = oneOffEntry.length;
            for (int i=0; i<oLen; i++)
            {
                tBuf.append(oneOffEntry[i].getID());
                if (i!=(oLen-1))
                    tBuf.append(", ");
            }
            OLogger.debug(tBuf);
        }
        //******************************
        //Variable declarations     START
        //******************************
        // Set of patches in the OH at any point of time during the run of the for-loop. Its size varies.
        PrereqSet           patchesInOH         = new PrereqSet(OHOneOffs);

        // List of patches that conflict with the "newElement" element in the for-loop.
        PrereqSet[]         conflictsList       = new PrereqSet[oneOffEntry.length];

        // Set of all the One Offs active (not subsets of any other) at any time (used for testing superset/subset/conflict)
        PrereqSet	        activeSet           = new PrereqSet(OHOneOffs);
        // activeSet starts with every installed patch plus every incoming one. Each incoming patch
        // is therefore compared with the installed patches and with the other incoming patches,
        // including itself, which the identity check below skips.
        activeSet = activeSet.add(new PrereqSet(oneOffEntry));

        // Maintaining list of all participating conflicting patches
        PrereqSet           conflictSet         = new PrereqSet();

        // Maintaining list of all patches that are dropped
        PrereqSet           droppedSet          = new PrereqSet();

        // Maintaining list of all patches that are presently present in the OH and qualify for rollback.
        PrereqSet           rollbackSet         = new PrereqSet();

        // Number of items in the Array of IPM elements.
        int                 length              = oneOffEntry.length;

        // used by isGenericConflict()
        String[]            filesThatConflict   = null;

        // used by Superset, if the newElement is super of one of old. This stores all the elements that become superset
        String[]            bugsThatSuperset    = null;

        // used by isBugConflict(Intersection of bugs)
        String[]            bugsThatConflict    = null;

        // used by Subset, if newElement is subset of one of the old ones. This stores all the elements that are found to be subset
        String[]            bugsThatSubset      = null;

        // used by isxxxConflict() and others, can handle comparision between 2 elements at a time
        OneOffEntry[]       ckList              = null;

        // Flag that turns true if the newElement is discovered Subset of one of the earlier ones.
        boolean             newElemNotNeeded    = false;
        //******************************
        //Variable declarations       END
        //******************************
        ConflictHandler conflictHandler = new ConflictHandler(true,
                                                              true,
                                                              true,
                                                              true
                                                             );
        // Filled by updateSuperSubRelationship with superset/subset pairs and used afterwards by
        // updateConflictRelationships.
        HashMap super_sub = new HashMap();
        // Maps an incoming patch kept in activeSet to its index in oneOffEntry. When a later patch
        // conflicts with it, the conflict can then also be recorded in that earlier patch's
        // conflictsList entry. Installed patches never get an entry.
        HashMap indexList = new HashMap();
        for (int j=0; j<length; j++)
        {
            newElement = oneOffEntry[j];

            // This will be set to true, if the newElem is subset of one of the old active ones, and elem will not be in resultant set at then end
            newElemNotNeeded = false;
            // Initializing it to an empty set
            conflictsList[j] = new PrereqSet();

            // list of all active elements at any time
            OneOffEntry[] oldActive = activeSet.getAllElements();

            // oldActive is a snapshot taken before this loop, so the deletes and adds on activeSet
            // below do not change which patches this pass compares against.
            for (int i=0; i<oldActive.length; i++)
            {
                // Skip comparing the patch with itself
                if(oldActive[i] != newElement)
                {
                    // Fresh one-element arrays are used for each pair because the handler calls
                    // take arrays and write their findings into the output arrays.
                    ckList = new OneOffEntry[1];
                    filesThatConflict = new String[1];
                    bugsThatSuperset = new String[1];
                    bugsThatConflict = new String[1];
                    bugsThatSubset = new String[1];

                    ckList[0] = oldActive[i];

                    String[] bugsToFix = newElement.getBugIDsFixed();
                    try
                    {
                        // The checks run in a fixed order: bug superset, bug subset, bug conflict,
                        // generic file conflict. Only the first one that matches applies to a
                        // pair, so reordering them changes the classification.
                        if( conflictHandler.isBugSuperset(   ckList,  bugsToFix, bugsThatSuperset  )   )
                        {
                            // A superset by bug IDs is still treated as a superset when the file
                            // check fails; that case is only logged.
                            if(!conflictHandler.isFileSuperset(ckList[0], newElement.getPatchActions()))
                            {
                                OLogger.debug(OLogger.getString("OUI-67644",
                                        new Object[]{newElement.getID(), ckList[0].getID()}));
                            }
                            OneOffEntry subSetElement = oldActive[i];
                            // The supersetElement newElement, thereby makes all the sets that have the subsetElement, now should have the newElement
                            activeSet.delete(subSetElement);
                            if(patchesInOH.contains(subSetElement))
                              rollbackSet.add(subSetElement);
                            if(conflictSet.contains(subSetElement))
                            {
                               conflictSet.delete(subSetElement);
                               conflictSet.add(newElement);
                            }
                            // updating <super,sub> relationship
                            updateSuperSubRelationship(super_sub, newElement, subSetElement);

                            // The superseded patch leaves patchesInOH only when it is an installed
                            // patch with the same triplet ID as the new one. In every other case
                            // it is recorded as dropped.
                            if(patchesInOH.contains(subSetElement)  &&
                                    subSetElement.getTripletID().equals(newElement.getTripletID()))
                            {
                                     // drop it from the OH set only when it is the same patch
                                     patchesInOH.delete(subSetElement);
                            } else{
                                droppedSet.add(subSetElement);
                            }

                            buff = new StringBuffer("Patch "+newElement.getID()+" is superset of "+oldActive[i].getID());
                            OLogger.printlnOnLog(buff.toString());
                        }
                        else if(conflictHandler.isBugSubset(ckList,bugsToFix, bugsThatSubset ))
                        {
                            //newElement is subset of oldActive[i]

                            droppedSet.add(newElement);

                            // The loop keeps comparing the remaining active patches. The flag only
                            // decides, after the loop, that the new patch is not added back to
                            // activeSet.
                            newElemNotNeeded = true;

                            // newElement is subset. Hence no point keeping it in the activeSet.
                            activeSet.delete(newElement);
                            if(conflictSet.contains(newElement))
                            {
                                conflictSet.delete(newElement);
                                if (!conflictSet.contains(oldActive[i]))
                                {
                                  conflictSet.add(oldActive[i]);
                                }
                            }
                            // updating <super,sub> relationship
                            updateSuperSubRelationship(super_sub, oldActive[i], newElement);

                            if(patchesInOH.contains(newElement)   &&
                               newElement.getID().equals(oldActive[i].getID()))
                            {
                                // drop it from the OH set only when it is the same patch
                                patchesInOH.delete(newElement);
                            } else{
                                droppedSet.add(newElement);
                            }

                            buff = new StringBuffer("Patch "+newElement.getID()+" is subset of "+oldActive[i].getID());
                            OLogger.printlnOnLog(buff.toString());
                        }
                        else if(conflictHandler.isBugConflict(ckList,bugsToFix, bugsThatConflict))
                        {
                            // newElement conflicts with oldActive[i]
                            if( Rules.shouldErrorOnConflict(newElement, oldActive[i], oracleHomePath) && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement, oneOffEntry, oldActive[i]))
                            {
                                PrereqSet oneOffEntrySet = new PrereqSet(oneOffEntry);
                                if (oneOffEntrySet.contains(newElement) && oneOffEntrySet.contains(oldActive[i]) && !activeSet.contains(newElement))
                                {
                                  conflictSet.add(newElement);
                                  conflictSet.add(oldActive[i]);
                                }
                                else
                                {
                                  conflictSet.add(oldActive[i]);
                                  conflictSet.add(newElement);
                                }

                                // An installed patch that conflicts with an incoming one becomes a
                                // rollback candidate.
                                if(patchesInOH.contains(oldActive[i]))
                                    rollbackSet.add(oldActive[i]);

                                conflictsList[j].add(oldActive[i]);
                                if (indexList.size() > i && indexList.size() != 0)
                                {
                                  // The index is null when oldActive[i] is an installed patch or
                                  // an incoming patch that was not kept active. In that case only
                                  // the new patch's list gets the back-reference.
                                  Integer index = (Integer)indexList.get(oldActive[i]);
                                  if (index != null)
                                  {
                                    conflictsList[index.intValue()].add(newElement);
                                  }
                                }

                                buff = new StringBuffer("Patch "+newElement.getID());
                                buff.append(" has Bug Conflict with ");
                                buff.append(oldActive[i].getID());
                                OLogger.printlnOnLog(buff.toString());
                            }
                            else {
                                buff = new StringBuffer("Bug Conflict ignored between Patches \"");
                                buff.append(newElement.getID());
                                buff.append("\" and \"");
                                buff.append(oldActive[i].getID());
                                buff.append("\"");
                                OLogger.printlnOnLog(buff.toString());
                            }
                        }
                        else if(conflictHandler.isGenericConflict(oracleHomePath, ckList, newElement.getPatchActions(), filesThatConflict))
                        {
                            if (Rules.shouldErrorOnConflict(newElement, oldActive[i], oracleHomePath) && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement, oneOffEntry, oldActive[i]))
                            {
                                PrereqSet oneOffEntrySet = new PrereqSet(oneOffEntry);
                                if (oneOffEntrySet.contains(newElement) && oneOffEntrySet.contains(oldActive[i]) && !conflictSet.contains(newElement))
                                {
                                  conflictSet.add(newElement);
                                  conflictSet.add(oldActive[i]);
                                }
                                else
                                {
                                  conflictSet.add(oldActive[i]);
                                  conflictSet.add(newElement);
                                }

                                if(patchesInOH.contains(oldActive[i]))
                                    rollbackSet.add(oldActive[i]);

                                conflictsList[j].add(oldActive[i]);
                                if (indexList.size() > i && indexList.size() != 0)
                                {
                                  Integer index = (Integer)indexList.get(oldActive[i]);
                                  if (index != null)
                                  {
                                      conflictsList[index.intValue()].add(newElement);
                                  }
                                }

                                buff = new StringBuffer("Patch "+newElement.getID());
                                buff.append(" has Generic Conflict with ");
                                buff.append(oldActive[i].getID());
                                OLogger.printlnOnLog(buff.toString());
                           }
                           else {
                                buff = new StringBuffer("Generic Conflict ignored between Patches \"");
                                buff.append(newElement.getID());
                                buff.append("\" and \"");
                                buff.append(oldActive[i].getID());
                                buff.append("\"");
                                OLogger.printlnOnLog(buff.toString());
                            }
                        }
                    }
                    catch(BugSupersetException e)
                    {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        buff = new StringBuffer("BugSupersetException occured : ");
                        buff.append(e.getMessage());
                        OLogger.printlnOnLog(buff.toString());
                        return resObj;
                    }
                    catch(BugSubsetException e)
                    {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        buff = new StringBuffer("BugSubsetException occured : ");
                        buff.append(e.getMessage());
                        OLogger.printlnOnLog(buff.toString());
                        return resObj;
                    }
                    catch (BugConflictException e)
                    {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        buff = new StringBuffer("BugConflictException occured : ");
                        buff.append(e.getMessage());
                        OLogger.printlnOnLog(buff.toString());
                        return resObj;
                    }
                    catch (GenericConflictException e)
                    {
                        resObj.addDetail(e);
                        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                        buff = new StringBuffer("GenericConflictException occured : ");
                        buff.append(e.getMessage());
                        OLogger.printlnOnLog(buff.toString());
                        return resObj;
                    }

                }// newElem != oldActive[i]
            }
            // Based on the subset, superset and conflict results, whether to add or not.
            if (!newElemNotNeeded)
            {
                activeSet.add(newElement);
                // Only patches kept active get an index, so only they can receive back-references
                // from later conflicts.
                indexList.put(newElement, new Integer(j));
                buff = new StringBuffer("Patch "+newElement.getID());
                buff.append(" is not subset of any other patch processed till now");
                OLogger.printlnOnLog(buff.toString());
            }
        }
        // A conflict needs two patches, so a lone entry left in conflictSet is returned to
        // activeSet and removed from the conflict list.
        if(conflictSet.size() == 1)
        {
           activeSet.add(conflictSet.getElement(0));
           conflictSet.delete(0);
        }

        updateConflictRelationships(super_sub,oneOffEntry,OHOneOffs,conflictsList, conflictSet);

        // Active patches that are not in the OH
        PrereqSet patchesToBeMergeLater = activeSet.delete(patchesInOH);

        // Patches still active and not already installed, minus those in conflict, form the merge
        // list passed to the result.
        resObj.update(patchesToBeMergeLater.delete(conflictSet), conflictSet, droppedSet, rollbackSet);
        // processOverLay returns the object that is reported from here on, which may differ from
        // the one built above.
        resObj = processOverLay(oneOffEntry, resObj, conflictsList,oracleHomePath);

        // If its prereq run, then if the merge list is not empty return FAILED, else PASSED
        if(OPatchEnv.getSessionType().equals("prereq"))
        {
            OneOffEntry[] conflictList = resObj.getListOfPatchesToBeMerged();
            if(conflictList != null && conflictList.length != 0)
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            else if(resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED)
            {
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            }
        }

        return resObj;

    }

    /**
     * Given a PatchObject and an oracleHomePath, return the non-make
     * patch actions of the patch components that are to be processed.
     *
     * @param     ohPath   -      Path to the Oracle Home to be patched.
     * @param     po       -      PatchObject representing the patch being applied
     *
     * @return    PatchAction[] for the components to be processed, or an empty array on failure
     */
    public static PatchAction[] getAllValidPatchActions(String ohPath,
                                                     PatchObject po)
    {
      StringBuffer buff = new StringBuffer("PrereqAPI::getAllValid");
      // Starts empty, so any failure below returns zero actions.
      PatchAction[] patchActions = new PatchAction[0];
    	try {
          IIPMReadServices readServices = PrereqSession.getReadServices(ohPath);
          List<PatchAction> patchActionsList = new ArrayList<PatchAction>();

          // The analysis takes the current n-rollback setting, so the same patch can yield
          // different components depending on it.
          Map<PatchComponent,PatchComponentCheckResult> analyzed = readServices.analyzePatchComponents(po,OPatchEnv.isNRollback());

          for (PatchComponent pc : po.getPatchComponents()) {
            // A component missing from the analysis map gives null here and then a
            // NullPointerException. That is caught below and the method returns the empty array.
            PatchComponentCheckResult pcCheckResult = analyzed.get(pc);
            if(pcCheckResult.getResult().isProcessComponent()) {
              for (PatchAction pa : pc.getAllActions()) 
              {
                 // MakeActions are left out of the file-conflict check
                 if(!(pa instanceof MakeAction)) 
                 {
                   patchActionsList.add(pa);
                 }
              }
            }
          }

          int len = patchActionsList.size();
          PatchAction[] presentActions = new PatchAction[len];
          // The array is already sized to the list, so toArray fills and returns it.
          presentActions = patchActionsList.toArray(presentActions);
          patchActions = presentActions;

          buff = new StringBuffer("  Use PatchActions belong to above ");
          buff.append("PatchComponent for file-conflict check.");
          OLogger.debug(buff);
        } catch(Throwable t)
        {
          buff = new StringBuffer("  Not able to get patch object. ");
          buff.append("Return all PatchActions for all components: ");
          buff.append(t.getMessage());
          OLogger.debug(buff);
    	}
        return patchActions;
    }

    /**
     * Variant of getAllValidPatchActions that works on a OneOffEntry and OH.
     * 
     * Uses the IIPMReadServices to analyse the patch component(s) and
     * get the actions to be operated on.
     * 
     * @param       ohPath        Oracle Home path
     * @param       sessionName   Name of the session in progress
     * @param       oneOff        OneOffEntry object representing the patch
     * 
     * @return      PatchAction[] array of patch actions from various patch components
     */

    public static PatchAction[] getPatchActionsForPresentComponents(String ohPath, String sessionName, OneOffEntry oneOff)
    {
      StringBuffer buff = new StringBuffer("getPatchActionsForPresentComponents(): ");
      buff.append("return PatchAction[] for present components.");
      OLogger.debug(buff);

      PatchAction[] result = new PatchAction[0];

      try {
        IIPMReadServices readServices = PrereqSession.getReadServices(ohPath);

        // first get a PatchObject for the oneOff
        OneOffEntry[] tmpEntries = new OneOffEntry[] {oneOff};

        // Resolves the single one-off into a PatchObject for this session; only the first element
        // is used.
        PatchObject[] pos = OPatchUtilHelper.getPatchesToApply(ohPath, tmpEntries, sessionName);

        // An empty result throws ArrayIndexOutOfBoundsException, which is caught below and gives
        // an empty array.
        PatchObject patchObjectToApply = pos[0];
        
        List<PatchAction> patchActionsList = new ArrayList<PatchAction>();

        Map<PatchComponent,PatchComponentCheckResult> analyzedPC = readServices.analyzePatchComponents(patchObjectToApply, OPatchEnv.isNRollback());

        // Iterates over the analyzed map rather than the patch's own component list, so only
        // components the analysis returned are considered.
        for (Map.Entry<PatchComponent, PatchComponentCheckResult> entry : analyzedPC.entrySet())
        {
          if (entry.getValue().getResult().isProcessComponent()) 
          {
            PatchComponent pc = entry.getKey();
            for (PatchAction pa : pc.getAllActions()) 
            {
              if(!(pa instanceof MakeAction)) 
              {
                patchActionsList.add(pa);
              }
            }
          }
          else if (IPMUtil.isNextGenUpgradePatchingSupported()
                   || entry.getValue().getResult().isVersionMismatch())
          {
            return result;
          }
        }

        buff = new StringBuffer("  Use PatchActions belong to above ");
        buff.append("PatchComponent for file-conflict check.");
        OLogger.debug(buff);

        // This array is returned only when every entry in the map was handled without an early
        // return.
        result = patchActionsList.toArray(new PatchAction[patchActionsList.size()]);

      } catch(Throwable t)
      {
        buff = new StringBuffer("  Not able to get patch object. ");
        buff.append("Return all PatchActions for all components: ");
        buff.append(t.getMessage());
        OLogger.debug(buff);
      }
      return result;
    }

	/**
     * @param ohPath Installation Path of OH
     * @param sessionName Name of the session in progress
     * @param piOneOffs Array of patches that are being installed
     * @return returns a ConflictOutput Object that has the result of the conflict check against the OH
     */

    public static ConflictOutput checkConflictAgainstOHSkipMissingComps(String ohPath,
                                                                        String sessionName,
                                                                        OneOffEntry[] piOneOffs)
    {
      // Loads the installed patches here and hands the actual comparison to CheckConflictAdapter.
      CheckConflictAdapter adapter = new CheckConflictAdapter();
      ConflictOutput      resObj              = new ConflictOutput();
      OneOffEntry[]       pohOneOffs          = null;

      try
      {
        // Any Throwable while reading the installed patches ends the check with NOT_EXECUTED and
        // the error as a detail, and the adapter is never called.
        pohOneOffs = getInstalledOneOff(ohPath);
        if (pohOneOffs.length != 0)
        {
          StringBuffer oBuf = new StringBuffer("\nList of patches in the OH :\n");
          int ohLen = pohOneOffs.length;
          for (int i=0; i<ohLen; i++)
          {
            oBuf.append(pohOneOffs[i].getID());
            if (i!=(ohLen-1))
              oBuf.append(", ");
          }
          OLogger.debug(oBuf);
        }
      }
      catch (Throwable t)
      {
        resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
        StringBuffer buff = new StringBuffer("Throwable Occured: "+t.getMessage());
        buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
        OLogger.printlnOnLog(buff.toString());
        Exception e = new Exception(t.getMessage());
        e.setStackTrace(t.getStackTrace());
        resObj.addDetail(e);
        return resObj;
      }
      // The adapter's output replaces resObj, so nothing set on the earlier object carries over.
      resObj = adapter.checkConflictAgainstOHSkipMissingComps(ohPath,
                                                              piOneOffs,
                                                              pohOneOffs);
      return resObj;
    }


   /*
    * Checks the given patches against each other and against the patches
    * installed in the Oracle Home, only looking at components present in the
    * home. Superset/subset relations are tracked so that conflicts get
    * reported against the surviving superset patch.
    */
   public static ConflictOutput checkConflictAgainstOHSkipMissingComps_backup(String oracleHomePath,
         String sessionName, OneOffEntry[] oneOffEntry) {
      StringBuffer buff = new StringBuffer("PrereqAPI:checkConflictAgainstOHSkipMissingComps()");
      OLogger.debug(buff);
      OneOffEntry newElement = null;
      OneOffEntry[] OHOneOffs = null;
      ConflictOutput resObj = new ConflictOutput();
      try {
         OHOneOffs = getInstalledOneOff(oracleHomePath);
      } catch (Throwable t) {
         // If the installed patches cannot be read, nothing is compared and the result is
         // NOT_EXECUTED.
         resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
         buff = new StringBuffer("Throwable Occured: " + t.getMessage());
         buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
         OLogger.printlnOnLog(buff.toString());
         // The Throwable is rewrapped keeping its message and stack trace, because the result
         // object stores Exceptions. The original cause object is not kept.
         Exception e = new Exception(t.getMessage());
         e.setStackTrace(t.getStackTrace());
         resObj.addDetail(e);
         return resObj;
      }
      if (oneOffEntry.length != 0) {
         StringBuffer tBuf = new StringBuffer("\nList of patches on which the InterConflict prereq runs are :\n");
         int oLen = oneOffEntry.length;
         for (int i = 0; i < oLen; i++) {
            tBuf.append(oneOffEntry[i].getID());
            if (i != oLen - 1) {
               tBuf.append(", ");
            }
         }
         OLogger.debug(tBuf);
      }
      PrereqSet patchesInOH = new PrereqSet(OHOneOffs);
      PrereqSet[] conflictsList = new PrereqSet[oneOffEntry.length];
      // B: patches kept so far, C: conflicting, D: dropped, R: to be removed from the home
      PrereqSet B = new PrereqSet(OHOneOffs);
      PrereqSet C = new PrereqSet();
      PrereqSet D = new PrereqSet();
      PrereqSet R = new PrereqSet();
      int a_Length = oneOffEntry.length;
      String[] filesThatConflict = null;
      String[] bugsThatSuperset = null;
      String[] bugsThatConflict = null;
      String[] bugsThatSubset = null;
      OneOffEntry[] ckList = null;
      boolean newElemNotNeeded = false;
      ConflictHandler conflictHandler = new ConflictHandler(true, true, true, true);
      HashMap super_sub = new HashMap<>();
      HashMap indexList = new HashMap<>();
      for (int j = 0; j < a_Length; j++) {
         newElement = oneOffEntry[j];
         newElemNotNeeded = false;
         // Patch actions are computed once per input patch and limited to components present in
         // the home. They are used by the file superset and generic conflict checks.
         PatchAction[] patchActions = getPatchActionsForPresentComponents(oracleHomePath, sessionName, newElement);
         conflictsList[j] = new PrereqSet();
         // Snapshot of B taken before the inner loop, so deleting and adding in B below does not
         // change what this patch is compared against. Each patch is compared only with installed
         // patches and with earlier input patches that were kept.
         OneOffEntry[] old_B = B.getAllElements();
         for (int i = 0; i < old_B.length; i++) {
            ckList = new OneOffEntry[1];
            filesThatConflict = new String[1];
            bugsThatSuperset = new String[1];
            bugsThatConflict = new String[1];
            bugsThatSubset = new String[1];
            ckList[0] = old_B[i];
            String[] bugsToFix = newElement.getBugIDsFixed();
            try {
               // Only the first matching relation applies to a pair, in this order: superset,
               // subset, bug conflict, generic conflict. A superset pair is never also checked for
               // file conflicts.
               if (conflictHandler.isBugSuperset(ckList, bugsToFix, bugsThatSuperset)) {
                  if (!conflictHandler.isFileSuperset(ckList[0], patchActions)) {
                     OLogger.debug(OLogger.getString("OUI-67644",
                           new Object[]{newElement.getID(), ckList[0].getID()}));
                  }
                  // A superset relation counts only when the rules would raise an error for this
                  // pair. Otherwise the older patch stays in B, next to the new one.
                  if (Rules.shouldErrorOnConflict(newElement, old_B[i], oracleHomePath)) {
                     OneOffEntry subSetElement = old_B[i];
                     B.delete(subSetElement);
                     if (patchesInOH.contains(subSetElement)) {
                        R.add(subSetElement);
                     }
                     // The superset takes over the subset's place in the conflict set, so the
                     // conflict is reported against the surviving patch.
                     if (C.contains(subSetElement)) {
                        C.delete(subSetElement);
                        C.add(newElement);
                     }
                     updateSuperSubRelationship(super_sub, newElement, subSetElement);
                     // An installed subset with the same triplet ID is dropped from patchesInOH
                     // instead of being listed in D.
                     if (patchesInOH.contains(subSetElement)
                           && subSetElement.getTripletID().equals(newElement.getTripletID())) {
                        patchesInOH.delete(subSetElement);
                     } else {
                        D.add(subSetElement);
                     }
                     OLogger.printlnOnLog("Patch " + newElement.getID() + " is superset of " + old_B[i].getID());
                  } else {
                     OLogger.printlnOnLog("Ignore the relation that patch \"" + newElement.getID()
                           + "\" is superset of \"" + old_B[i].getID() + "\"");
                  }
               } else if (conflictHandler.isBugSubset(ckList, bugsToFix, bugsThatSubset)) {
                  D.add(newElement);
                  // Keeps the new patch out of B after the inner loop. Comparison with the
                  // remaining snapshot entries still goes on.
                  newElemNotNeeded = true;
                  B.delete(newElement);
                  if (C.contains(newElement)) {
                     C.delete(newElement);
                     // The older patch replaces the new one in the conflict set, added only once.
                     if (!C.contains(old_B[i])) {
                        C.add(old_B[i]);
                     }
                  }
                  updateSuperSubRelationship(super_sub, old_B[i], newElement);
                  if (patchesInOH.contains(newElement) && newElement.getID().equals(old_B[i].getID())) {
                     patchesInOH.delete(newElement);
                  } else {
                     D.add(newElement);
                  }
                  OLogger.printlnOnLog("Patch " + newElement.getID() + " is subset of " + old_B[i].getID());
               } else if (conflictHandler.isBugConflict(ckList, bugsToFix, bugsThatConflict)) {
                  if (Rules.shouldErrorOnConflict(newElement, old_B[i], oracleHomePath)
                        && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement,
                        oneOffEntry, old_B[i])) {
                     C.add(old_B[i]);
                     C.add(newElement);
                     if (patchesInOH.contains(old_B[i])) {
                        R.add(old_B[i]);
                     }
                     conflictsList[j].add(old_B[i]);
                     // indexList holds only input patches that were kept, keyed to their input
                     // position. Installed patches have no entry, so the lookup yields null for
                     // them.
                     if (indexList.size() > i && indexList.size() != 0) {
                        Integer index = (Integer) indexList.get(old_B[i]);
                        if (index != null) {
                           // Records the conflict on the earlier patch's list as well, so both
                           // sides see it.
                           conflictsList[index.intValue()].add(newElement);
                        }
                     }
                     OLogger.printlnOnLog("Patch " + newElement.getID() + " has Bug Conflict with "
                           + old_B[i].getID());
                  } else {
                     OLogger.printlnOnLog("Bug Conflict ignored between Patches \"" + newElement.getID()
                           + "\" and \"" + old_B[i].getID() + "\"");
                  }
               } else if (conflictHandler.isGenericConflict(oracleHomePath, ckList, patchActions,
                     filesThatConflict)) {
                  if (Rules.shouldErrorOnConflict(newElement, old_B[i], oracleHomePath)
                        && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement,
                        oneOffEntry, old_B[i])) {
                     C.add(old_B[i]);
                     C.add(newElement);
                     if (patchesInOH.contains(old_B[i])) {
                        R.add(old_B[i]);
                     }
                     conflictsList[j].add(old_B[i]);
                     if (indexList.size() > i && indexList.size() != 0) {
                        Integer index = (Integer) indexList.get(old_B[i]);
                        if (index != null) {
                           conflictsList[index.intValue()].add(newElement);
                        }
                     }
                     OLogger.printlnOnLog("Patch " + newElement.getID() + " has Generic Conflict with "
                           + old_B[i].getID());
                  } else {
                     OLogger.printlnOnLog("Generic Conflict ignored between Patches \"" + newElement.getID()
                           + "\" and \"" + old_B[i].getID() + "\"");
                  }
               }
            } catch (BugSupersetException e) {
               // Any handler exception ends the whole check as NOT_EXECUTED, and the partial sets
               // built so far are discarded.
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
         if (!newElemNotNeeded) {
            B.add(newElement);
            // Position j lets later conflicts reach this patch's entry in conflictsList.
            indexList.put(newElement, new Integer(j));
            OLogger.printlnOnLog("Patch " + newElement.getID()
                  + " is not subset of any other patch processed till now");
         }
      }
      // a single patch cannot conflict with itself
      if (C.size() == 1) {
         B.add(C.getElement(0));
         C.delete(0);
      }
      updateConflictRelationships(super_sub, oneOffEntry, OHOneOffs, conflictsList, C);
      // The merge list handed on is what remains of B after installed patches and conflicting
      // patches are taken out.
      PrereqSet tmp = B.delete(patchesInOH);
      resObj.update(tmp.delete(C), C, D, R);
      // Overlay handling runs last, on the finished result and conflict lists.
      resObj = processOverLay(oneOffEntry, resObj, conflictsList, oracleHomePath);
      return resObj;
   }

   /*
    * Replaces subset patches by their superset patches in the merge list and
    * in the conflict lists.
    */
   private static void updateConflictRelationships(HashMap super_sub, OneOffEntry[] oneOffEntry,
         OneOffEntry[] OHOneOffs, PrereqSet[] conflictsList, PrereqSet mergeList) {
      if (oneOffEntry != null && OHOneOffs != null) {
         int a_Length = oneOffEntry.length;
         // Input patches come first, so index j below a_Length matches conflictsList[j]. Installed
         // patches follow and have no conflict list.
         OneOffEntry[] mergedOneOffList = new OneOffEntry[oneOffEntry.length + OHOneOffs.length];
         int mIter = 0;
         for (int oIter = 0; oIter < oneOffEntry.length; oIter++) {
            mergedOneOffList[mIter++] = oneOffEntry[oIter];
         }
         for (int oIter = 0; oIter < OHOneOffs.length; oIter++) {
            mergedOneOffList[mIter++] = OHOneOffs[oIter];
         }
         if (super_sub != null && super_sub.size() != 0) {
            // The full map walk repeats for every merged entry, and j selects which conflict list
            // is rewritten. The merge-list replacement takes effect on the first pass; later
            // passes find nothing to change.
            for (int j = 0; j < mergedOneOffList.length; j++) {
               Set myKeys = super_sub.keySet();
               Iterator itr = myKeys.iterator();
               while (itr.hasNext()) {
                  OneOffEntry curKey = (OneOffEntry) itr.next();
                  HashSet curValues = (HashSet) super_sub.get(curKey);
                  Iterator itr1 = curValues.iterator();
                  while (itr1.hasNext()) {
                     OneOffEntry subsetVal = (OneOffEntry) itr1.next();
                     if (mergeList.contains(subsetVal)) {
                        mergeList.delete(subsetVal);
                        if (!mergeList.contains(curKey)) {
                           mergeList.add(curKey);
                        }
                     }
                     if (j < a_Length && conflictsList[j].contains(subsetVal)) {
                        OLogger.printlnOnLog(new StringBuilder().append("Delete this subset patch \"")
                              .append(subsetVal.getID()).append("\" from the ").append("Conflict list of \"")
                              .append(mergedOneOffList[j].getID()).append("\"").toString());
                        conflictsList[j].delete(subsetVal);
                        if (!conflictsList[j].contains(curKey)) {
                           OLogger.printlnOnLog(new StringBuilder().append("Add this superset patch \"")
                                 .append(curKey.getID()).append("\" to the ").append("Conflict list of \"")
                                 .append(mergedOneOffList[j].getID()).append("\"").toString());
                           conflictsList[j].add(curKey);
                        }
                     }
                     // Removes a subset patch from its own conflict list when it lists itself.
                     for (int k = 0; k < mergedOneOffList.length; k++) {
                        if (mergedOneOffList[k].equals(subsetVal) && k < a_Length
                              && conflictsList[k].contains(mergedOneOffList[k])) {
                           OLogger.printlnOnLog(new StringBuilder().append("Delete patch \"")
                                 .append(mergedOneOffList[k].getID()).append("\" from the ")
                                 .append("conflicts list of subset patch \"")
                                 .append(mergedOneOffList[k].getID()).append("\"").toString());
                           conflictsList[k].delete(mergedOneOffList[k]);
                        }
                     }
                  }
               }
            }
         }
         for (int i = 0; i < oneOffEntry.length; i++) {
            OLogger.printlnOnLog("Patch ID  " + oneOffEntry[i].getID());
            OLogger.printlnOnLog("Patches that conflict: " + conflictsList[i].toString());
         }
         return;
      }
      // Both arrays must be non-null. conflictsList must have one entry per input patch.
      throw new RuntimeException("API updateConflictRelationShips() does not allow null OneOffEntry objects.");
   }

   /*
    * Records that supersetElement supersedes subsetElement, taking over any
    * subsets already recorded for subsetElement.
    */
   private static void updateSuperSubRelationship(HashMap super_sub, OneOffEntry supersetElement,
         OneOffEntry subsetElement) {
      Set myKeys = super_sub.keySet();
      Iterator itr = myKeys.iterator();
      // Stays empty when subsetElement was not itself recorded as a superset.
      HashSet value = new HashSet<>();
      while (itr.hasNext()) {
         OneOffEntry curKey = (OneOffEntry) itr.next();
         if (curKey.equals(subsetElement)) {
            value = (HashSet) super_sub.get(curKey);
            // Subsets already recorded under subsetElement move under the new superset, so chains
            // collapse. For example, {B:{A}} followed by C superseding B gives {C:{A,B}}.
            super_sub.remove(curKey);
            break;
         }
      }
      HashSet newValue = new HashSet<>();
      OneOffEntry newKey = supersetElement;
      if (value != null && value.size() != 0) {
         newValue.addAll(value);
      }
      newValue.add(subsetElement);
      // put replaces any set already stored under supersetElement.
      super_sub.put(newKey, newValue);
   }

   /**
    * Drops every patch whose ID appears in another entry's overlay list, keeping base patches
    * only.
    */
   protected static OneOffEntry[] filterOverLaidOneOffs(OneOffEntry[] oneOffs) {
      PrereqSet filterList = new PrereqSet(oneOffs);
      for (int i = 0; i < oneOffs.length; i++) {
         String[] overLaidPatchIDs = oneOffs[i].getOverLayPatchIDs();
         filterList.delete(overLaidPatchIDs);
      }
      return filterList.getAllElements();
   }

   public static ArrayList CompositesBeingRollbacked(OneOffEntry[] oneoffs) {
      // A null array gives null. An array with no composites gives an empty list.
      if (oneoffs == null) {
         return null;
      }
      ArrayList list_of_composites = new ArrayList<>();
      for (int i = 0; i < oneoffs.length; i++) {
         if (oneoffs[i].getIsComposite()) {
            // Collects IDs, not the entries themselves.
            list_of_composites.add(oneoffs[i].getID());
         }
      }
      return list_of_composites;
   }

   protected static void printList(OneOffEntry[] oneOffEntry) {
      OLogger.debug("Print the list of OneOffEntry(Pi)");
      for (OneOffEntry entry : oneOffEntry) {
         OLogger.debug("PID=" + entry.getID());
      }
      OLogger.debug("end print\n");
   }

  /**
   * This list is shared by all calls. A path is recorded before its existence check, so each path
   * is checked at most once, and later calls skip it even if it was missing or active the first
   * time.
   */

  /**
   * Reconciles conflicts for the incoming patches. conflictingOneOffs[k] holds the conflicts of
   * oneOffEntry[k], so conflictingOneOffs must not be longer than oneOffEntry. The four lists are
   * copied out of cOutput, edited here, and written back before the method returns.
   */
  protected static ConflictOutput processOverLay(
                      OneOffEntry[] oneOffEntry,
                      ConflictOutput cOutput,
                      PrereqSet[] conflictingOneOffs,
                      String oracleHomePath) {
    PrereqSet mergeList = new PrereqSet(cOutput.getListOfPatchesToBeMerged());
    PrereqSet autoRollbackList =
        new PrereqSet(cOutput.getListOfPatchesThatNeedToBeRollback());
    PrereqSet notNeededList = new PrereqSet(cOutput.getListOfPatchesNotNeeded());
    PrereqSet canGoNowList =
                      new PrereqSet(cOutput.getListOfPatchesThatCanGoNow());
    PrereqSet cleanUpList = new PrereqSet();
    OneOffEntry[] originalPi = null;
    OneOffEntry[] OHOneOffs = null;

    printList(oneOffEntry);
    for (PrereqSet p : conflictingOneOffs) {
    	p.print("Before ProcessOverlay,Conflicting List is");
    }
    mergeList.print("INPUT:mergeList");
    autoRollbackList.print("INPUT:autorollbackList");
    notNeededList.print("INPUT:notneededList");
    canGoNowList.print("INPUT:cangonowList");
    PrereqSet oneOffEntrySet = new PrereqSet(oneOffEntry);
    for (int cIter = 0; cIter < conflictingOneOffs.length; cIter++) {

      PrereqSet conflictingList = conflictingOneOffs[cIter];

      // Overlaid composite patches are looked up first in the PI list. If that list is null, the
      // incoming patches are used instead. Installed patches are consulted only when no composite
      // match was found, and only composite entries are added.
      originalPi = OPatchEnv.getPi();
      try {
        OHOneOffs = getInstalledOneOff(oracleHomePath);
      }
      catch (Throwable e) {
        /*
         * Conversion of Throwable to RuntimeException.
         */
        OLogger.debug(
            new StringBuffer(
            "Converting Throwable to RuntimeException"));
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
      }

      // add the composite patches that this patch overlays to its conflicts
      if (originalPi != null) {
        boolean isInPi = false;
        String[] overlayPsu = oneOffEntry[cIter].getOverLayPatchIDs();

        for (int ovIter = 0; ovIter < overlayPsu.length; ovIter++) {
          for (int cIter1= 0; cIter1 < originalPi.length; cIter1++) {
            if (overlayPsu[ovIter].equals(originalPi[cIter1].getID()))
            {
              if (originalPi[cIter1].getIsComposite())
              {
                conflictingList.add(originalPi[cIter1]);
                isInPi = true;
              }
            }
          }

          if (!isInPi) {
              for (int ohIter= 0; ohIter < OHOneOffs.length; ohIter ++) {
                if (overlayPsu[ovIter].equals(OHOneOffs[ohIter].getID()))
                {
                  if (OHOneOffs[ohIter].getIsComposite())
                  {
                    conflictingList.add(OHOneOffs[ohIter]);
                   }
               }
             }
          }
        }
      }
      else {
        boolean isInPi = false;
        String[] overlayPsu = oneOffEntry[cIter].getOverLayPatchIDs();
        for (int ovIter = 0; ovIter < overlayPsu.length; ovIter++) {
          for (int cIter1= 0; cIter1 < oneOffEntry.length; cIter1++) {
            if (overlayPsu[ovIter].equals(oneOffEntry[cIter1].getID()))
            {
              if (oneOffEntry[cIter1].getIsComposite())
              {
                  conflictingList.add(oneOffEntry[cIter1]);
                isInPi = true;
              }
            }
          }

          if (!isInPi) {
            for (int ohIter= 0; ohIter < OHOneOffs.length; ohIter ++) {
              if (overlayPsu[ovIter].equals(OHOneOffs[ohIter].getID()))
              {
                if (OHOneOffs[ohIter].getIsComposite())
                {
                  conflictingList.add(OHOneOffs[ohIter]);
                }
              }
            }
          }
        }
      }

      // drop the constituents of composite patches from the conflicts
      int size = conflictingList.size();
      for (int i = 0; i < size; i++) {

        OneOffEntry p = conflictingList.getElement(i);
        if (p.getIsComposite()) {
          String[] listOfPsu =
                CompositePatchObject.getConstituentList(
                p.getCompositeFileLocation());
          List<Integer> toDeleteList = new ArrayList<Integer>();

          for (int s = 0; s < listOfPsu.length; s++)
          {
            for (int j = 0; j < size; j++)
            {
              if (j == i) { //skip itself
                continue;
              }
              if (listOfPsu[s].equals(conflictingList.getElement(j).getID()))
              {
                toDeleteList.add(j);
              }
            }
          }

          int[] array =  new int[toDeleteList.size()];
          for (int ii = 0; ii < toDeleteList.size(); ii++) {
            array[ii] = toDeleteList.get(ii);
          }
          // Indices are deleted from highest to lowest so that each deletion leaves the positions
          // of the still-pending, lower indices unchanged. For example, with indices {5, 2}, 5 is
          // removed first and 2 still names the same entry.
          Arrays.sort(array);
          for (int l = array.length -1; l >= 0; l--) {
            conflictingList.delete(array[l]);
          }
          size -= array.length;
        }

      }

      //Remove all patches which are overlays of the conflicting patches
      //as they will be merged during conflict resolving, so they should
      //be excluded out of the conflicts.
      String[] allOverlaysOfPi =
           oneOffEntry[cIter].getTotalOverLayPatchIDs(oracleHomePath, oneOffEntry);
      // After a deletion, the next entry moves into the current slot. Decrementing both oIter and
      // size makes the loop examine that slot again and keeps the bound equal to the set's new
      // size.
      for (int oIter = 0; oIter < size; oIter++) {
         OneOffEntry p = conflictingList.getElement(oIter);
         if (p.isOverlay(oneOffEntry[cIter].getPatchID())
             && oneOffEntrySet.contains(p)) {
           conflictingList.delete(p);
           oIter --;
           size --;
         }
         else { //remove all overlays of this patch

           for (int aov = 0; aov < allOverlaysOfPi.length; aov++)
           {
                if (p.getID().equals(allOverlaysOfPi[aov]))
                {
                    conflictingList.delete(p);
                    oIter--;
                    size --;
                }
           }
        }
              
     }
      //Remove all patches from the conflictingList which
      //are released earlier
      for (int eIter = 0; eIter < size; eIter++) {
        OneOffEntry p = conflictingList.getElement(eIter);

        // When the incoming patch's ID is already in the conflict set, the copy with the later
        // creation date wins. An older existing copy is not needed if it is among the incoming
        // patches, and otherwise must be rolled back. If the dates are equal or the incoming patch
        // is older, the incoming patch is marked not needed, and size = 0 ends the scan for it.
        if (p.getPatchID().equals(oneOffEntry[cIter].getPatchID())) {

            // same patch ID: keep the newer one based on creation date
            if (compareDate(p.getCreationDate(), 
                            oneOffEntry[cIter].getCreationDate()) < 0) {
              if (oneOffEntrySet.contains(p))
                notNeededList.add(p);
              else
                 autoRollbackList.add(p);
              // Entries dropped here are collected so that the loop after this one can remove them
              // from every conflict set, not only the current one.
              cleanUpList.add(p);
              conflictingList.delete(p);

              eIter--;
              size--;
            }
            else {

              notNeededList.add(oneOffEntry[cIter]);
              size = 0;
              cleanUpList.add(oneOffEntry[cIter]);
            }
          }
      }
    }

    // Removes every cleaned-up entry from all conflict sets, so later passes see only the
    // conflicts that remain.
    for (int t = 0; t < cleanUpList.size(); t++) {
      OneOffEntry cleanElem = cleanUpList.getElement(t);
      for (int i = 0; i < conflictingOneOffs.length; i++) {
        conflictingOneOffs[i].size();
        if (conflictingOneOffs[i].contains(cleanElem)) {
          conflictingOneOffs[i].delete(cleanElem);
        }
      }

    }
    
    // Here cOutput contains wrong (at this point)
    // info about number of patches
    // This is to be corrected later by calling
    // cOutput.setXXXX methods

    for (int mIter = 0; mIter < mergeList.size(); mIter++) {
      OneOffEntry mergeElem = mergeList.getElement(mIter);

      if (oneOffEntrySet.contains(mergeElem)) {
        for (int i = 0; i < oneOffEntrySet.size(); i++) {
           if (mergeElem.getID().equals(oneOffEntry[i].getID())) {
             if (conflictingOneOffs[i].size()== 0) {
               mergeList.delete(mergeElem);
               mIter --;
              if (!notNeededList.contains(mergeElem)) {
                canGoNowList.add(mergeElem);
              }
              break;
              
            }
          }
        }
      }
      else { // PI version jar patches that merged
                 //internally that are conflicted
        boolean	isContain = false;
        for (int i = 0; i < conflictingOneOffs.length; i++) {
          if (conflictingOneOffs[i].contains(mergeElem)) {
            isContain = true;
            break;
          }
        }
        if (!isContain) {
          if (mergeElem.getIsComposite() || !cleanUpList.contains(mergeElem))
          {
        	autoRollbackList.delete(mergeElem);
            mergeList.delete(mergeElem);
            mIter --;
          }
        }
      }
    }

    // Patches that an incoming patch declares as overlays are never left on the rollback list.
    for (OneOffEntry pIn:oneOffEntry) {
      String[] overlay = pIn.getOverLayPatchIDs();
      autoRollbackList.delete(overlay);
    }

    // PASSED is set only when nothing is to be merged, rolled back or skipped. Otherwise the
    // result already in cOutput is left as it is.
    if (mergeList.size() == 0 && notNeededList.size()== 0 && autoRollbackList.size() == 0)
      cOutput.setResult(PrereqResult.ExecuteStatus.PASSED);
    // set the correct value for the conflict ouput
    cOutput.setListOfPatchesNotNeeded(notNeededList.getAllElements());
    cOutput.setListOfPatchesThatNeedToBeRollback(autoRollbackList.getAllElements());
    cOutput.setListOfPatchesToBeMerged(mergeList.getAllElements());
    cOutput.setListOfPatchesThatCanGoNow(canGoNowList.getAllElements());

    for (PrereqSet p : conflictingOneOffs) {
        p.print("After ProcessOverLay,conflicting list is");
    }
    mergeList.print("OUTPUT:mergeList");
    autoRollbackList.print("OUTPUT:autorollbackList");
    notNeededList.print("OUTPUT:notneededList");
    canGoNowList.print("OUTPUT:cangonowList");
    return cOutput;
  }
  
  /**
   * Returns s1 minus s2 in milliseconds, so only the sign matters to callers. For example, if s1
   * is one second earlier than s2, the result is -1000. The expected form is five date tokens
   * followed by a zone ID, as shown below. The month name is parsed in the JVM's default locale.
   */
  private static long compareDate(String s1, String s2) {
    final SimpleDateFormat df =
        new SimpleDateFormat("dd MMM yyyy, HH:mm:ss 'hrs'");

      StringTokenizer tokenizer1 = new StringTokenizer(s1, " ");
      StringTokenizer tokenizer2 = new StringTokenizer(s2, " ");

      // This first token is taken outside the try block, so a null, empty or blank date string
      // fails here and the exception reaches the caller.
      StringBuffer timebuff1 = new StringBuffer(tokenizer1.nextToken());
      StringBuffer timebuff2 = new StringBuffer(tokenizer2.nextToken());

      // extract time zone info
      //
      // for example, in case S1 is
      // "16 Apr 2008, 19:06:59 hrs PST"
      // S1buff = "16 Apr 2008, 19:06:59 hrs" zoneS1 = "PST"
      //
      String zoneS1 = "";
      String zoneS2 = "";

      try {
        timebuff1.append(" ");
        timebuff1.append(tokenizer1.nextToken());
        timebuff1.append(" ");
        timebuff1.append(tokenizer1.nextToken());
        timebuff1.append(" ");
        timebuff1.append(tokenizer1.nextToken());
        timebuff1.append(" ");
        timebuff1.append(tokenizer1.nextToken());
        zoneS1 = tokenizer1.nextToken();


        timebuff2.append(" ");
        timebuff2.append(tokenizer2.nextToken());
        timebuff2.append(" ");
        timebuff2.append(tokenizer2.nextToken());
        timebuff2.append(" ");
        timebuff2.append(tokenizer2.nextToken());
        timebuff2.append(" ");
        timebuff2.append(tokenizer2.nextToken());
        zoneS2 = tokenizer2.nextToken();

      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }

      // If parsing fails, the value stays 0 (the epoch), so the comparison still returns a number.
      // An unknown zone ID makes TimeZone.getTimeZone fall back to GMT.
      long l1 = 0;
      try {
        df.setTimeZone(TimeZone.getTimeZone(zoneS1));
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }
      try {
        l1 = df.parse(timebuff1.toString()).getTime();
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }

      long l2 = 0;
      try {
        df.setTimeZone(TimeZone.getTimeZone(zoneS2));
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }
      try {
        l2 = df.parse(timebuff2.toString()).getTime();
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }

      return ( l1 - l2);
    }


  /**
   * Returns false for a null or empty path, and for a path that does not exist.
   */
  private static boolean checkPath(String path) {
    if (path == null || path.length() == 0)
      return false;

    File fp = new File(path);
    if (!fp.exists())
      return false;

    return true;
  }

  /**
   * Windows only: on any other platform this returns an empty array. Column 1 of each row is the
   * path to check. A failure in the native check is rethrown as a RuntimeException that keeps the
   * original stack trace.
   */
  private static String[] getActiveFiles(String[][] files)
    throws RuntimeException{

    String[] result = new String[0];
    ArrayList tmpAl = new ArrayList();
    if (OPatchEnv.isWindows()) {
      for (int i = 0; i < files.length; i++) {
         File fp = new File(files[i][1]);
         if (!fp.exists()){
           StringBuffer buff = new StringBuffer("\n");
           buff.append("Skipping the check on \"");
           buff.append(files[i][1]);
           buff.append("\" as the file does not exitst.");
           OLogger.debug(buff);
         }else if(fp.isDirectory()){
           StringBuffer buff = new StringBuffer("\n");
           buff.append("Skipping the check on \"");
           buff.append(files[i][1]);
           buff.append("\" as it is a directory.");
           OLogger.debug(buff);
         }else {
            try {
            boolean fileIsActive =
                OiipwWin32NativeCalls.isFileInUse(files[i][1]);
            if (fileIsActive)
              tmpAl.add(files[i][1]);

          }
          catch (Exception e) {
            RuntimeException re =
                new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
          }
         }
      }
    }


    if (tmpAl.size() > 0) {
      result = new String[tmpAl.size()];
      tmpAl.toArray(result);
    }
    return result;
  }

  /**
   * Returns the executables currently held open by some process. On Windows this uses the native
   * in-use check. On other platforms it runs fuser in each file's parent directory. Missing files,
   * directories and previously checked paths are skipped.
   */
  private static String[] getActiveExecutables(String[] executables)
    throws RuntimeException{

    String[] result = new String[0];
    ArrayList tmpAl = new ArrayList();
    if (OPatchEnv.isWindows()) {
       for (int i = 0; i < executables.length; i++) {
         
         // if we've seen this one before, continue on to the
         // next one. Saves us a call to OiipwWin32NativeCalls
         if ( executablesChecked.contains(executables[i]) ){
             continue;
         }
         // add it to the list. It's harmless to put it in
         // the list if it doesn't exists.
         executablesChecked.add(executables[i]);
         
         File fp = new File(executables[i]);
         if (!fp.exists()){
           StringBuffer buff = new StringBuffer("\n");
           buff.append("Skipping the check on \"");
           buff.append(executables[i]);
           buff.append("\" as the file does not exitst.");
           OLogger.debug(buff);
         }else if(fp.isDirectory()){
           StringBuffer buff = new StringBuffer("\n");
           buff.append("Skipping the check on \"");
           buff.append(executables[i]);
           buff.append("\" as it is a directory.");
           OLogger.debug(buff);
         }else {
            try {
            boolean fileIsActive =
                OiipwWin32NativeCalls.isFileInUse(executables[i]);
            if (fileIsActive) {
              tmpAl.add(executables[i]);
              StringBuffer activeFiles = new StringBuffer(executables[i]);
              activeFiles.append(" PID(");
              activeFiles.append(getProcessExecWin(executables[i])+ ")");
              OLogger.printlnOnLog(activeFiles.toString());
            }

          }
          catch (Exception e) {
            RuntimeException re =
                new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
          }
        }
      }
    // if we are not on windows use fuser to
    // determine which processes have the executables open.
    } else {
    	
        // Make sure we know where fuser is...
    	String fuserLoc = getFuserLocation();
    	// Without a fuser command, the whole input array is returned, so every executable is
    	// reported as active.
    	if(fuserLoc == null || fuserLoc.equals("")){
    		StringBuffer tmpSb = new StringBuffer("fuser could not be located:");
    		tmpSb.append(" " + fuserLoc);
    		OLogger.verbose(OPatchSession.PREREQ,tmpSb);
    		return executables;
    	}
    	
    	// build the invocation parameters
        String[] systemCommand = new String[1];
        
        // cycle through the list of executables and 
        // determine if any process is using them
        for (int i = 0; i < executables.length; i++) {
    	
		    // if we've seen this one before, continue on to the
	        // next one. Saves us a call to fuser
	        if ( executablesChecked.contains(executables[i]) ){
	            continue;
	        }
	        // add it to the list. It's harmless to put it in
	        // the list if it doesn't exists.
	        executablesChecked.add(executables[i]);
	        
    	    File fp = new File(executables[i]);
            if (!fp.exists()){
              StringBuffer buff = new StringBuffer("\n");
              buff.append("Skipping invocation of fuser on \"");
              buff.append(executables[i]);
              buff.append("\" as the file does not exitst.");
              OLogger.debug(buff);
            }else if(fp.isDirectory()){
              StringBuffer buff = new StringBuffer("\n");
              buff.append("Skipping invocation of fuser on \"");
              buff.append(executables[i]);
              buff.append("\" as it is a directory.");
              OLogger.debug(buff);
            } else {
               // construct the paramaters for the fuser call
        	   StringBuffer commSb = new StringBuffer(fuserLoc);
        	   commSb.append(" ");
        	   commSb.append(executables[i]);
               
        	   systemCommand[0] = commSb.toString();
        	   StringBuffer tmpB = new StringBuffer("PrereqAPI::getActiveExecutables() fuser command set to: ");
        		tmpB.append(systemCommand[0]);
        		OLogger.debug(tmpB);
        		
        		// start the fuser command in the parent directory of the executable
        		File tmpF = new File(executables[i]);
        		
        		if ( tmpF.exists() ){
        			String runDir = tmpF.getParent();
        	
    		        
    		        OLogger.log(OLogger.FINE, "Invoking fuser on \"" + executables[i] + "\"");

                    StringBuffer ts = new StringBuffer("Start fuser command ");
              ts.append(systemCommand[0]);
              ts.append(" at ");
          OLogger.logTime(ts);
    		        SystemCall.ExecReturn ret =
    		          SystemCall.runtimeExec(systemCommand, null, runDir);
          ts = new StringBuffer("Finish fuser command ");
            ts.append(systemCommand[0]);
            ts.append(" at ");
            OLogger.logTime(ts);
    		        tmpB = new StringBuffer(ret.toString());
    		        OLogger.debug(tmpB);
    		        if (ret.isOK()) {
    		        	// parse the error and out streams to determine the process status
    		        	String nMesg = ret.getNormalMessage();
    		        	String eMesg = ret.getErrorMessage();
    		        	
	    		        // Example output: "/x/bin/tool 4321" splits into ["/x/bin/tool", "4321"].
	    		        // The file counts as in use when the second word starts with a digit. The
	    		        // pattern is anchored at the start only, so "4321c" also matches.
	    		        if(nMesg.startsWith(executables[i]) || eMesg.startsWith(executables[i])){
	    		        	// output: /some/file/name PID1 PID2 ...
	    		        	String[] words = nMesg.split("\\s+");
	    		        	if(words.length > 1) {
		    		        	Pattern pDigit = Pattern.compile("^\\d+");
		    		        	Matcher mDigit = pDigit.matcher(words[1]);
		    		        	
		    		        	if(mDigit.find() ){
		    		        		tmpAl.add(executables[i]);
		    		        		// we'll print out the results here...
		    		        		StringBuffer filesUsedPid = new StringBuffer("Files in use by a process: " );
		    		        		filesUsedPid.append(executables[i]);
		    		        		filesUsedPid.append(" PID( ");
		    		        		
		    		        		for (int k = 0; k < words.length; k++) {
		    		        			if(words[k] != null && words[k] != ""){
		    		        			    filesUsedPid.append(words[k]);
		    		        			    filesUsedPid.append(" ");
		    		        			}
		    		        		}
		    		        		filesUsedPid.append(")");
          OLogger.printlnOnLog(filesUsedPid.toString());
		    		        	}
	    		        	}
	    		        }
    		        }        		        	
    		    }
    	    }    
           }
        }

    if (tmpAl.size() > 0) {
      result = new String[tmpAl.size()];
      tmpAl.toArray(result);
    }
    return result;
  }

  // Returns the PID of the Windows process running the given executable
  private static String getProcessExecWin(String executable) throws IOException
  {
    String pid = null;
    BufferedReader br = null;
    InputStreamReader isr = null;
    InputStream is = null;
    String line=null;
    String res[];
    List<String> command = new ArrayList<String>();

    File fPath = new File(executable);
    command.add("cmd");
    command.add("/c");
    command.add("wmic");
    command.add("process");
    command.add("where");
    // Backslashes are doubled because WQL LIKE strings treat the backslash as an escape. The
    // surrounding '%' wildcards match any process path that contains this path.
    command.add("\"executablepath like '%" + fPath.getCanonicalPath()
      .replace("\\","\\\\") + "%'\"");
    command.add("get");
    command.add("processid");
    command.add("/FORMAT:LIST");

    try
    {
      ProcessBuilder builder = new ProcessBuilder(command);
      Process process = builder.start();

      // Closing the child's stdin means it sees end of input instead of waiting for it.
      process.getOutputStream().close();
      is = process.getInputStream();
      isr = new InputStreamReader(is);
      br = new BufferedReader(isr);

      while((line=br.readLine())!=null) {
        res = line.split("=");
        if( res.length > 1)
        { 
          pid = res[1];
          return pid;
        }
      }
    }
    catch (Exception e){
      OLogger.debug("Exception occured getting PID of executable");
      return "";
    }
    finally {
      if(br != null) br.close();
      if(isr != null) isr.close();
      if(is != null) is.close();
    }
    return pid;
  }

  /**
   * This updates the static fuserLoc. If the property is absent, the previous value is kept. If
   * reading the property fails, the value becomes "", which makes callers skip the fuser check.
   */
  private static String getFuserLocation() {
    // get the location of the fuser command from the properties file
	OPatchProperty opp = new OPatchProperty();
	if(opp.hasFuserCommand()){
		try {
			fuserLoc = opp.getFuserCommand();
		} catch(Exception e){
			// if we can't find fuser disable the check
			OLogger.printStackTrace(e);
			fuserLoc = "";
		}
	}
	return fuserLoc;
  }

  /**
   * Returns null when no inactive patch has this ID. patchID must be non-null. Anything thrown by
   * the read services is passed on unchanged.
   */
  public static OneOffEntry getInactiveOneOff(String oracleHomePath,
                                       String patchID) throws Throwable {
    OneOffEntry[] OHOneOffs = null;
    IIPMReadServices readServices;
    try {
      readServices = PrereqSession.getReadServices(oracleHomePath);
      OHOneOffs = readServices.getInactivePatches();
      for (int i = 0; i < OHOneOffs.length; i++) {
        if (patchID.equals(OHOneOffs[i].getID()))
          return OHOneOffs[i];
     }
    }catch (Throwable t) {
      throw t;
    }
    return null;
  }

  public static OneOffEntry[] getInactiveOneOff(String oracleHomePath) throws
      Throwable {
    OneOffEntry[] OHOneOffs = null;
    IIPMReadServices readServices;
    try {
      readServices = PrereqSession.getReadServices(oracleHomePath);
      OHOneOffs = readServices.getInactivePatches();
    }catch (Throwable t) {
      throw t;
    }
    return OHOneOffs;
  }

  /**
   * Returns null when no installed patch has this ID. patchID must be non-null.
   */
  public static OneOffEntry getInstalledOneOff(String oracleHomePath,
                                               String patchID)
      throws  Throwable {
    OneOffEntry[] OHOneOffs = null;
    IIPMReadServices readServices;
    try {
      readServices = PrereqSession.getReadServices(oracleHomePath);
      OHOneOffs = readServices.getInstalledPatches();

      for (int i = 0; i < OHOneOffs.length; i++) {
        if (patchID.equals(OHOneOffs[i].getID()))
          return OHOneOffs[i];
      }
    }catch (Throwable t) {
      throw t;
    }
    return null;
  }

  public static OneOffEntry[] getInstalledOneOff(String oracleHomePath)
      throws Throwable{
    OneOffEntry[] OHOneOffs = null;
    IIPMReadServices readServices;
    try {
        readServices = PrereqSession.getReadServices(oracleHomePath);
        OHOneOffs = readServices.getInstalledPatches();
    }catch (Throwable t) {
      throw t;
    }
    return OHOneOffs;
  }


/**
 * PrereqAPI is a collection of patch installation and rollback
 * prerequisites.
 */

  /**
   * This method checks whether the specified oneoffs are installed
   * on the Oracle Home.
   *
   * @param oracleHomePath - Oracle Home Path
   * @param patchIDs       - Array of patch IDs
   * @param installedPatchIDs   - filled with patches that are installed
   * @param notInstalledPatchIDs -filled with patches that are not installed
   * @return - PrereqResult
   */
  public static PrereqResult checkInstalledOneOffs(String oracleHomePath, String[] patchIDs, Vector installedPatchIDs, Vector notInstalledPatchIDs)
  {
    StringBuffer buff = new StringBuffer("PrereqAPI::checkInstalledOneOffs()");
    OLogger.debug(buff);

    PrereqResult resObj = new PrereqResult();

    OneOffEntry[] OHOneOffs = new OneOffEntry[0];

    // Null or empty input returns NOT_EXECUTED before either output vector is touched.
    if(patchIDs == null || patchIDs.length == 0) {
      resObj.setResult(ExecuteStatus.NOT_EXECUTED);
      buff = new StringBuffer("Argument patchIDs is empty");
      OLogger.printlnOnLog(buff.toString());
      resObj.addDetail(buff.toString());
      return resObj;
    }

    for (int i=0; i<patchIDs.length; i++)
    {
      /* In case patchIDs[i] is of the form 9816744_9816777 which may happen
       * if the argument is passed through API and the patch specified is
       * a translation (.lang) file,
       * We need to get its corresponding base patch ID.
       */
      // reset variables
      boolean maybeLang = false;
      // An ID with at least one underscore is treated as a possible translation ID. The caller's
      // patchIDs array is overwritten in place with inputs[1] from the filemap lookup, so the
      // caller and every later step here see the replaced ID.
      StringTokenizer tk2 = new StringTokenizer(patchIDs[i], "_");
      if (tk2 != null){
        int noTokens = tk2.countTokens();
        if (noTokens >= 2){
          maybeLang = true;
        }
      }
      if (maybeLang) {
        String[] inputs = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchIDs[i], true);
        patchIDs[i] = inputs[1];
      }
      // reset variables
      maybeLang = false;

    }

    try
    {
      // If this throws, OHOneOffs stays the empty array. Every requested patch then lands in
      // notInstalledPatchIDs, and the result ends as FAILED, not NOT_EXECUTED. The exception
      // detail is still attached.
      OHOneOffs = getInstalledOneOff(oracleHomePath);
    }
    catch(Throwable t)
    {
      buff = new StringBuffer("Throwable occured: "+t.getMessage());
      OLogger.printlnOnLog(buff.toString());

      OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      resObj.setResult(ExecuteStatus.NOT_EXECUTED);
      resObj.addDetail(re);
    }


    for (int pIter=0; pIter < patchIDs.length; pIter++)
    {
      boolean thisPatchIsPresent = false;
      for(int oIter=0; oIter < OHOneOffs.length; oIter++)
      {
        // IDs are matched by exact, case-sensitive string equality. An ID listed twice in patchIDs
        // is added twice to whichever vector it falls in.
        if ( (OHOneOffs[oIter].getID()).equals(patchIDs[pIter]) )
        {
          thisPatchIsPresent = true;
          installedPatchIDs.add(patchIDs[pIter]);
          break;
        }
      }

      if(!thisPatchIsPresent)
      {
        // Skip processing this patch, if it is not present in the Oracle Home
        buff = new StringBuffer("Skipping patch "+patchIDs[pIter]);
        buff.append(" as it is not present in the Oracle Home.\n");
        OLogger.printlnOnLog(buff.toString());

        notInstalledPatchIDs.add(patchIDs[pIter]);
      }
    }

    // The vector is never cleared here, so any entries the caller put in it beforehand also make
    // the check fail.
    if(notInstalledPatchIDs.size() > 0)
    {
      resObj.setResult(ExecuteStatus.FAILED);
      buff = new StringBuffer("\nPatches not installed are:\n");
      buff.append(notInstalledPatchIDs.toString());
      OLogger.printlnOnLog(buff.toString());
      if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
        //this error message should not get thrown on a non-prereq session
        ZOPErrorMessage.printErrorMessage(30);
      }
      resObj.addDetail(buff.toString());
      // to continue on prereq failure, updates prereqResultsMap with "failed" for installedPatchIDs as not_installed
      if (OPatchEnv.isContinueOnPrereqFailure()) {
        // With continue-on-failure, each patch that is present is also reported as FAILED for this
        // check, so the report matches the overall result.
        for (int i = 0; i < installedPatchIDs.size(); i++) {
          String patchId = (String)installedPatchIDs.elementAt(i);
          OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_INSTALLED_ONE_OFFS, resObj, PrereqStatusForPatch.FAILED);
        }
      }
    }
    else
    {
      buff = new StringBuffer("\nAll the specified patches are present in the Oracle Home.");
      OLogger.verbose(OPatchSession.PREREQ, buff);

      resObj.setResult(ExecuteStatus.PASSED);
    }
    return resObj;
  }

  /**
   * Checks whether a specified OracleHomePath is good for OPatch to work.
   *
   * @param path - OracleHomePath
   * @return PrereqResult - result
   */

  public static PrereqResult isOHPathOK(String path)
  {
    OLogger.debug(new StringBuffer("PrereqAPI::isOHPathOK()"));
    File fp = new File(path);

    // Existence is checked before absoluteness. A missing relative path is reported as not found.
    // An existing relative path is resolved against the working directory and then rejected below.
    if( !fp.exists() )
    {
      StringBuffer buff = new StringBuffer("OPatch cannot find ORACLE_HOME (\"");
      buff.append(path).append("\")");
      OLogger.debug(buff);
      PrereqResult resObj = new PrereqResult();
      resObj.addDetail(buff.toString());
      resObj.setResult(ExecuteStatus.FAILED);
      return resObj;
    }
    // Log the actual path used.
    OLogger.justlog(OLogger.INFO, "Checking if the Oracle Home "+fp.getAbsolutePath()+" is good for OPatch to work.");

    if (!fp.isAbsolute())
    {
      StringBuffer buff = new StringBuffer("\nOracle Home Path specified is relative path.");
      buff.append("\nOPatch cannot work with relative Oracle Home Paths, please specify the absolute path to Oracle Home.");
      OLogger.debug(buff);
      PrereqResult resObj = new PrereqResult();

      resObj.addDetail(buff.toString());
      resObj.setResult(ExecuteStatus.FAILED);
      return resObj;
    }

    PrereqResult resObj = new PrereqResult();
    resObj.setResult(ExecuteStatus.PASSED);
    OLogger.debug(new StringBuffer("Prereq isOHPathOK passed"));
    return resObj;
  }


  /**
   * Checks whether the OUI version is applicable for this OPatch Version
   * @return PrereqResult - result
   */

  public static PrereqResult isOUIVersionApplicableForOPatch(String opatchVersion, String oracleHomePath)
  {

    StringBuffer buff = new StringBuffer("PrereqAPI::isOUIVersionApplicableForOPatch()");
    OLogger.debug(buff);

    PrereqResult resObj = new PrereqResult();

    String ouiVersion=OPatchSDK.getOUIVersion();

    // split takes a regex, so the dot is escaped. Both versions need at least two parts, because
    // the failure path builds major.minor from the OUI version.
    String[] ouiVerParts = ouiVersion.split("\\.");
    String[]  opatchVerParts = opatchVersion.split("\\.");

    if (ouiVerParts.length < 2 || opatchVerParts.length < 2){
      buff = new StringBuffer("\nThe version format of OUI/OPatch is not right. Please check OUI and OPatch versions.");
            OLogger.debug(buff);
            resObj.addDetail(buff.toString());
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            return resObj;
    }

    boolean majorNumberMatched = ouiVerParts[0].compareTo(opatchVerParts[0]) == 0;

        if (majorNumberMatched)
    {
      resObj.setResult(ExecuteStatus.PASSED);
      OLogger.debug(new StringBuffer("Prereq isOUIVersionApplicableForOPatch passed."));
        }
        else
    {
      String tempOuiVer = ouiVerParts[0] + "." + ouiVerParts[1];

      buff = new StringBuffer("\n");
            buff.append("OPatch Version : " + opatchVersion);
            buff.append("\n  OUI  Version : " + ouiVersion);
            buff.append("\nThe OPatch version is not applicable for current OUI version.");

            OLogger.debug(buff);
            resObj.addDetail(buff.toString());
            resObj.setResult(ExecuteStatus.FAILED);

            // The XML lookup only adds advice to an already FAILED result. Any error in it,
            // including a missing resource, an entry without attributes or a missing attribute, is
            // only logged. Advice already added stays, and the result stays FAILED.
            try
            {
        // The resource name is relative, so it is resolved in this class's package.
        InputStream istream = (new PrereqAPI()).getClass().getResourceAsStream("opatch_oui_applicable_version.xml");
        if (istream == null)
              {
                StringBuffer sb = new StringBuffer("Cannot load file\"");
          sb.append("opatch_oui_applicable_version.xml");
          sb.append("\".");
                throw new RuntimeException(sb.toString());
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();

        Document doc = db.parse(istream);
        Node root    = doc.getDocumentElement();
        NodeList versionList = root.getChildNodes();

        for(int i=0; i<versionList.getLength(); i++)
              {
          Node versionNode = versionList.item(i);
          String name = versionNode.getNodeName();
          // This skips the whitespace text between elements. Any other non-element node has no
          // attributes and ends the lookup through the exception below.
          if(name.equals("#text")) continue;

          NamedNodeMap attrs = versionNode.getAttributes();

                if(attrs == null)
                {
                  throw new RuntimeException("Unable to parse opatch/oui compatible version file");
                }
          Node ouiVerNode  = attrs.getNamedItem("oui");
          String ouiVersion1 = ouiVerNode.getNodeValue();

          Node opatchVerNode = attrs.getNamedItem("opatch");
          String opatchVersion1 = opatchVerNode.getNodeValue();

          Node releaseVerNode = attrs.getNamedItem("rel_ver");
          String release_version = releaseVerNode.getNodeValue();

          // Every entry whose oui value matches adds its own advice line.
          if (tempOuiVer.equals(ouiVersion1))
          {
            StringBuffer buff1 = new StringBuffer("\nSince OUI Version starts with ");
            buff1.append(ouiVersion1);
            buff1.append(", Please go to 'My Oracle Support' and get right OPatch ");
            buff1.append(opatchVersion1);
            buff1.append(" based on patch 6880880, release version ");
            buff1.append(release_version);
            buff1.append(" and appropriate platform.");

            OLogger.debug(buff1.toString());
            resObj.addDetail(buff1.toString());
          }
        }
      }catch(Exception e)
      {
        OLogger.debug("Exception occured: "+ e.getMessage());
      }
    }

    return resObj;
  }

  /**
   * Checks whether there are multiple translation patches for the same patch specified by user.
   *
   * @param oracleHomePath - Oracle Home Path
   * @param patchObjects   - Array of PatchObjects
   * @return - PrereqResult
   */
  public static PrereqResult checkMultipleTranslationPatches(String oracleHomePath, PatchObject[] patchObjects) {
      StringBuffer buff = new StringBuffer("PrereqAPI::checkMultipleTranslationPatches()");
      OLogger.debug(buff);
      PrereqResult resObj = new PrereqResult();
      if (patchObjects == null) {
        resObj.setResult(ExecuteStatus.FAILED);
        buff = new StringBuffer("Input list of PatchObjects are 'null'.");
        resObj.addDetail(buff.toString());
        return resObj;
      }

      ArrayList translationIDs = new ArrayList();
      ArrayList duplicates = new ArrayList();
      boolean duplicateFound = false;
      for (int i = 0; i < patchObjects.length; i++) {
        // Only translation patches are counted, keyed by original patch ID. Three translations of
        // 101 yield the duplicate list [101], because each ID is recorded once. An empty array
        // passes.
        if ((patchObjects[i].getPatchInventory()).mayBeTranslation()) {
          String patchID = patchObjects[i].getOriginalPatchID();
          if (translationIDs.contains(patchID)) {
            // check duplicate already exists in duplicates list or not
            if (!duplicates.contains(patchID)){
              duplicateFound = true;
              duplicates.add(patchID);

            }
          }
          translationIDs.add(patchID);
        }
      }
      if (!duplicateFound) {
        resObj.setResult(ExecuteStatus.PASSED);
      }
      else {
        resObj.setResult(ExecuteStatus.FAILED);
        resObj.addDetail("The following patch(es) have multiple language translation molecules.\n");
        resObj.addDetail(duplicates.toString());
        resObj.addDetail("\nPlease make sure that there is only one translation molecule given to OPatch for the specified patch(es) in a session.");
      }
      return resObj;
    }

  /**
   * This method checks whether the input patch's model and OH's model are the same.
   *
   * @param oracleHomePath - Oracle Home Path
   * @param patchObjects   - Array of PatchObjects
   * @return - PrereqResult
   */
  public static PrereqResult checkPatchingModel(String oracleHomePath, PatchObject[] patchObjects){

    StringBuffer buff = new StringBuffer("PrereqAPI::checkPatchingModel()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();
        if(patchObjects == null)
        {
          resObj.setResult(ExecuteStatus.FAILED);
          buff = new StringBuffer("Input list of PatchObjects are 'null'.");
          resObj.addDetail(buff.toString());
          return resObj;
        }
        int homePatchModel = PatchingModel.returnModelCode(oracleHomePath);
        StringBuffer failedPatches = new StringBuffer("");
        List<String> failedPatchesList = new ArrayList<String>();

        for(int i=0; i<patchObjects.length; i++){
          String modelType = patchObjects[i].getPatchInventory().getPatchModel();
          int modelCode = PatchingModel.getModelCodeRep(modelType);
          // A model mismatch fails the patch outright.
          if (modelCode != homePatchModel){
            failedPatches.append(" ");
            failedPatches.append(patchObjects[i].getPatchID());
            failedPatchesList.add(patchObjects[i].getPatchID());
          }
          else if(homePatchModel == 2)
          {
            // singleton patches are not accepted in this home model
            if ("singleton".equals(patchObjects[i].getPatchType()))
            {
              failedPatches.append(" ");
              failedPatches.append(patchObjects[i].getPatchID());
              failedPatchesList.add(patchObjects[i].getPatchID());
            }
          }
        }

        // Any failure returns here. Only the failing patches are reported as FAILED under
        // continue-on-failure.
        if(!failedPatches.toString().equals(""))
        {
          String msg = OLogger.getString("OUI-67640",new Object[]{oracleHomePath,PatchingModel.getModelType(homePatchModel),failedPatches.toString()});
          resObj.setResult(ExecuteStatus.FAILED);
          resObj.addDetail(msg);
          // to continue on prereq failure , updates prereqResultsMap with "failed" status instead of "passed"
          if (OPatchEnv.isContinueOnPrereqFailure()) {
            Iterator<String> itr = failedPatchesList.iterator();
            while (itr.hasNext()) {
              String patchId = itr.next();
              OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCHING_MODEL, resObj, PrereqStatusForPatch.FAILED);
            }
          }
          return resObj;
        }
        // Reached only when no patch failed, including an empty array, so the result is PASSED.
        if (resObj.getResult() != ExecuteStatus.FAILED)
          {
          resObj.setResult(ExecuteStatus.PASSED);
        } else if (OPatchEnv.isContinueOnPrereqFailure()) {
          for (PatchObject po:patchObjects) {
            OUSession.addPrereqResultForPatchesToReport(po.getPatchID(), OPatchPatchPrereq.CHECK_PATCHING_MODEL, resObj, PrereqStatusForPatch.FAILED);
          }
        }
        return resObj;

  }

  /**
   * Returns the elements of x whose name and version both equal some element of y. An x element is
   * added once per matching y element, so duplicates in y give duplicates in the result. If either
   * array is null, the list is empty.
   */
  private static ArrayList findIntersectionComps(PatchComponent[] x, PatchComponent[] y)
  {
    ArrayList intersect = new ArrayList();

    if(x == null && y == null) return intersect;

    if(x == null || y == null) return intersect;

    for(int i=0; i<x.length; i++) {
      for(int j=0; j<y.length; j++) {
          if( ((x[i].getName()).equals(y[j].getName())) &&
              ((x[i].getVersion()).equals(y[j].getVersion())) )
          {
            intersect.add(x[i]);
          }
      }
    }
    return intersect;
  }

  /**
   * Checks whether none of the components declared in the patch is required
   * or needs to be processed for this OracleHome.
   *
   * @param oracleHomePath
   * @param patchObject
   * @return true if the patch has nothing to apply; false otherwise or on error
   */
  public static boolean isNoOpPatch(String oracleHomePath, PatchObject patchObject)
  {
    try
    {
      IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
      Map <PatchComponent, PatchComponentCheckResult> analyzed = readServices.analyzePatchComponents(patchObject, OPatchEnv.isNRollback());
      Set<Map.Entry<PatchComponent,PatchComponentCheckResult>> entrySet = analyzed.entrySet();
      Iterator <Map.Entry<PatchComponent,PatchComponentCheckResult>> itr      = entrySet.iterator();

      while(itr.hasNext())
      {
        Map.Entry<PatchComponent,PatchComponentCheckResult> entry = itr.next();
        // One required component, or one that needs processing, makes the patch not a no-op. An
        // empty analysis yields true.
        if(entry.getKey().isRequired() || entry.getValue().getResult().isProcessComponent())
           return false;
      }
    }
    catch(Throwable t) {
      // Any error counts as not a no-op, so a patch is never skipped because its analysis failed.
      return false;
    }
    return true;
  }

  /**
   * Checks whether none of the analyzed components of the patch needs processing.
   * @param oracleHomePath
   * @param patchObject
   * @return true if every analyzed component needs no processing; false if there
   *         are none, one needs processing, or on error
   */
  public static boolean isAllComponentsNotRequiredToProcess(String oracleHomePath, PatchObject patchObject)
  {
    // Starts false, so an empty analysis returns false, unlike isNoOpPatch. It stops at the first
    // component that needs processing.
    boolean isAllComponentNotProcess = false;

    try
    {
      IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
      Map <PatchComponent, PatchComponentCheckResult> analyzed = readServices.analyzePatchComponents(patchObject, OPatchEnv.isNRollback());
      Set<Map.Entry<PatchComponent,PatchComponentCheckResult>> entrySet = analyzed.entrySet();
      Iterator <Map.Entry<PatchComponent,PatchComponentCheckResult>> itr      = entrySet.iterator();

      while(itr.hasNext())
      {
        Map.Entry<PatchComponent,PatchComponentCheckResult> entry = itr.next();

        if(entry.getValue().getResult().isProcessingNotRequired())
        {
          isAllComponentNotProcess = true;
        }
        else
        {
          isAllComponentNotProcess = false;
          break;
        }
      }
    }
    catch(Throwable t) {
      return false;
    }
    return isAllComponentNotProcess;
  }

    /**
     * Checks whether any required component of the patch is not found in the
     * Oracle Home or has a version mismatch.
     *
     * @param oracleHomePath Oracle Home Path
     * @param patchObject PatchObject
     * @param missingRequiredComps a vector to be filled if there is a missing required component.
     * @return true if a required component is missing.
     */
    public static boolean isRequiredComponentMissing(String oracleHomePath, PatchObject patchObject, Vector missingRequiredComps)
    {
       String patchID = patchObject.getPatchID();

       StringBuffer buff = new StringBuffer("Check if patch ");
       buff.append(patchID).append(" required a component that is not in OH.");
       OLogger.debug(buff);

       boolean compMissing = false;
       // If analysis throws partway, the vector keeps what was added so far, and the method
       // returns the flag as it stood.
       try
       {
         IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
         Map <PatchComponent, PatchComponentCheckResult> analyzed = readServices.analyzeRequiredPatchComponents(patchObject, OPatchEnv.isNRollback());
         Set<Map.Entry<PatchComponent,PatchComponentCheckResult>> entrySet = analyzed.entrySet();
         Iterator <Map.Entry<PatchComponent,PatchComponentCheckResult>> itr      = entrySet.iterator();
         while(itr.hasNext())
         {
           Map.Entry<PatchComponent,PatchComponentCheckResult> entry = itr.next();
           Result checkResult = entry.getValue().getResult();
           // Only not-found and version-mismatch results count as missing. Every other result is
           // skipped.
           if(!checkResult.isErrNotFound() && !checkResult.isVersionMismatch())
             continue;
           compMissing = true;
           OLogger.debug("Required Component is "+checkResult.toString()+entry.getValue().getDetails());
           missingRequiredComps.add(entry.getKey());
         }
       }
       catch(Throwable t) {
         // the error is not passed back to the caller
         RuntimeException e = new RuntimeException(t.getMessage());
         e.setStackTrace(e.getStackTrace());
       }

       return compMissing;
   }

    private static boolean checkOUI(String oh) {
      return true;
    }

  /**
   * This function ensures that patches that are supersets and subsets of each other
   * are not rolled back at the same time. The superset relation is found by
   * ConflictHandler.isBugSuperset.
   * @param oracleHomePath
   * @param oneoffs
   * @return PrereqResult
   */
  public static PrereqResult  checkSupersetRollbacks(String oracleHomePath, OneOffEntry[] oneoffs) {

    StringBuffer buff = new StringBuffer("PrereqAPI::checkSupersetRollbacks()");
    OLogger.debug(buff);

    buff = new StringBuffer("OPatch does not allow rollback of superset-subset patches together.\n");
    PrereqResult resObj = new PrereqResult();

    // A single patch always passes. An empty array also ends as PASSED, because the loops do not
    // run.
    if (oneoffs != null && oneoffs.length == 1){
      //if there is no more than 1 patch to be rolled back, it'll never return "fail" status
      resObj.setResult(ExecuteStatus.PASSED);
      return resObj;
    }
    // compare patches to be rolledback with each other
    for (int i=0; i < oneoffs.length; i++) {

      OneOffEntry curOneOff = oneoffs[i];

      // Every ordered pair is tested, so a pair is checked in both directions. Two patches that
      // are supersets of each other produce two messages.
      for (int j=0; j<oneoffs.length; j++) {
        if (j != i) {
          OneOffEntry consideredOneOff = oneoffs[j];
          String[] bugsFirstOneOff = curOneOff.getBugIDsFixed();
          String[] bugsThatSuperset = new String[1]; // dummy
          OneOffEntry[] toPatch = new OneOffEntry[]{consideredOneOff};
          ConflictHandler conflictHandler = new ConflictHandler(true, true, true, true);

          try {
            if (conflictHandler.isBugSuperset(toPatch, bugsFirstOneOff, bugsThatSuperset)) {
              resObj.setResult(ExecuteStatus.FAILED);

              buff.append("Patch \""+ curOneOff.getID() + "\" is a superset of Patch \""+  consideredOneOff.getID() + "\".");
              buff.append("\n");
            }
          } catch (Exception e) {
            OLogger.printStackTrace(e);
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e.getMessage());
            return resObj;
          }
        }
      }
    }

    if (resObj.getResult() != ExecuteStatus.FAILED) {
      // if all checks passed and nothing has failed
      resObj.setResult(ExecuteStatus.PASSED);
      return resObj;
    }

    // The collected superset messages are attached only when the result is FAILED.
    resObj.addDetail(buff.toString());
    return resObj;
  }


  /**
  * Records the distinct, non-empty patch IDs to be rolled back and then
  * checks the apply dependents of the given oneoffs.
  *
  * @param oracleHomePath -
  * @param oneOffs -
  * @param rollbackPatchIDList
  * @return PrereqResult
  */
  public static PrereqResult checkPatchApplyDependents(String oracleHomePath, OneOffEntry[] oneOffs, String[] rollbackPatchIDList)
  {
    ArrayList patchIds = new ArrayList();

    for(int i=0; i<rollbackPatchIDList.length; i++)
    {
      // IDs are trimmed, empty ones are dropped, and duplicates are removed with first-seen order
      // kept. [" 101", "101", "", "102"] becomes [101, 102].
      String id= rollbackPatchIDList[i].trim();
      if(id!=null && !id.equals("") && !patchIds.contains(id))
        patchIds.add(id);
    }

    // The list is stored in OPatchEnv before the two-argument check runs, so it is in place during
    // that check.
    OPatchEnv.setToBeRolledBackPatchIDs(patchIds);

    return checkPatchApplyDependents(oracleHomePath, oneOffs);
  }



    /**
     * Checks each patch in oneOffs for three kinds of prerequisites: WLS patches, interim patch
     * IDs and bug fixes. The result is NOT_EXECUTED if the installed list cannot be read, FAILED
     * if any patch misses a required item, and PASSED otherwise.
     */
    public static PrereqResult checkPatchApplyDependents(String oracleHomePath, OneOffEntry[] oneOffs) {
        StringBuffer buff = new StringBuffer("PrereqAPI::"
                + "checkPatchApplyDependents()");
        OLogger.debug(buff);

        PrereqResult resObj = new PrereqResult();
        OneOffEntry installedOneOffs[] = null;
        String prereqOneOffs[] = null;
        String requiredBugList[] = new String[0];
        WLSPatch wlsPrereqOneOffs[] = null;
        String bugList[] = new String[0];
        // patches that are to be rolled back are left out of the installed list
        ArrayList simulateRBPatchIDs = OPatchEnv.getToBeRolledBackPatchIDs();
        try {
            installedOneOffs = getInstalledOneOff(oracleHomePath);
            // A to-be-rolled-back patch cannot count as satisfying a prerequisite, so it is
            // filtered out before any lookup. With installed {1,2,3} and rollback list {2}, only 1
            // and 3 are searched.
            if (simulateRBPatchIDs != null && simulateRBPatchIDs.size() != 0) {
                ArrayList oneoffList = new ArrayList();
                for (int i = 0; i < installedOneOffs.length; i++) {
                    String installedPatchID = installedOneOffs[i].getID();
                    if (!simulateRBPatchIDs.contains(installedPatchID)) {
                        //not in rollback list, add
                        oneoffList.add(installedOneOffs[i]);
                    }
                }
                installedOneOffs = new OneOffEntry[oneoffList.size()];
                oneoffList.toArray(installedOneOffs);
            }
        } catch (Throwable t) {
            // The RuntimeException keeps the message and stack trace of the Throwable.
            // NOT_EXECUTED tells callers the check never ran, which is different from a FAILED
            // check.
            buff = new StringBuffer("Throwable occured: " + t.getMessage());
            OLogger.printlnOnLog(buff.toString());
            OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(re);
            return resObj;
        }

        OneOffEntry combinedOneOffs[] = new OneOffEntry[installedOneOffs.length
                + oneOffs.length];
        for (int i = 0; i < installedOneOffs.length; i++) {
            combinedOneOffs[i] = installedOneOffs[i];
        }
        int remCount = 0;
        for (int i = installedOneOffs.length; i < combinedOneOffs.length; i++) {
            combinedOneOffs[i] = oneOffs[remCount];
            remCount++;
        }

        // A patch is added once per failing check, so one patch missing both a WLS patch and a bug
        // fix appears twice here and is reported twice.
        List<String> failedPatches = new ArrayList<String>();

        for (int oIter = 0; oIter < oneOffs.length; oIter++) {
            prereqOneOffs = oneOffs[oIter].getPrereqPatchIDs();
            wlsPrereqOneOffs = oneOffs[oIter].getWlsPrereqPatchIDs();

            requiredBugList = oneOffs[oIter].getPrereqBugIDs();

            StringBuffer missingOneOffs = new StringBuffer();
            StringBuffer missingWlsOneOffs = new StringBuffer();
            StringBuffer missingBugs = new StringBuffer();
            boolean prereqNotPresent = false;
            boolean wlsPrereqNotPresent = false;
            boolean bugsNotPresent = false;
            // Separates the missing WLS IDs with commas only between entries, giving "A,B" rather
            // than ",A,B". It is reset for each patch.
            boolean addedOne = false;

            for (int i = 0; i < wlsPrereqOneOffs.length; i++) {
                WLSPatch requiredWlsOneOff = wlsPrereqOneOffs[i];
                boolean found = false;
                Object[] wlsList = OPatchEnv.getWlsPrereqOneOffsList();
                for (int wIndex = 0; wIndex < wlsList.length; wIndex++) {
                    WLSPatch installedWlsOneOff = (WLSPatch) wlsList[wIndex];
                    if (requiredWlsOneOff.equals(installedWlsOneOff)) {
                        found = true;
                        break;
                    }
                }
                // A missing optional WLS patch is only logged and does not fail the check.
                // Required and optional ones are both marked missing on the WLSPatch object.
                if (!found) {
                    if (!requiredWlsOneOff.isRequired()) {
                        OLogger.println(new StringBuilder().append("Patch ").append(oneOffs[oIter].getID()).append(": ").
                                append("Optional prerequisite WLS patch(es) \"").append(requiredWlsOneOff.getPatchID()).
                                append("\" is ").append("not present in the WLS Home.").toString());
                    } else {
                        wlsPrereqNotPresent = true;
                        if (addedOne) {
                            missingWlsOneOffs.append(",");
                        }
                        missingWlsOneOffs.append(requiredWlsOneOff.getPatchID());
                        addedOne = true;
                    }
                    requiredWlsOneOff.setMissing(true);
                }
            }
            if (wlsPrereqNotPresent) {
                buff = new StringBuffer("\n" + "The Patch " + oneOffs[oIter].getID() + " requires that WLS patch(es)");
                buff.append(" \"" + missingWlsOneOffs + "\" ");
                buff.append("be installed.");
                OLogger.debug(buff);

                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());

                failedPatches.add(oneOffs[oIter].getPatchID());

            }

            for (int i = 0; i < prereqOneOffs.length; i++) {
                boolean found = false;
                for (int j = 0; j < installedOneOffs.length; j++) {
                    if (prereqOneOffs[i].equals(installedOneOffs[j].getID())) {
                        found = true;
                        break;
                    }
                }
                // If a prerequisite is not installed, it can also be met by another patch in the
                // same apply set. This search includes the patch being checked.
                if (!found) {
                    for (int k = 0; k < oneOffs.length; k++) {
                        if (prereqOneOffs[i].equals(oneOffs[k].getID())) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    prereqNotPresent = true;
                    missingOneOffs.append(prereqOneOffs[i]);
                    missingOneOffs.append(" ");
                }
            }
            if (prereqNotPresent) {
                buff = new StringBuffer("Interim patch " + oneOffs[oIter].getID());
                buff.append(" requires prerequisite patch(es) [ ");
                buff.append(missingOneOffs);
                buff.append("] which are not present in the Oracle Home.\n");
                buff.append("Apply prerequisite patch(es) [ ");
                buff.append(missingOneOffs);
                buff.append("] before applying interim patch "
                        + oneOffs[oIter].getID() + " .");
                OLogger.debug(buff);

                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());

                failedPatches.add(oneOffs[oIter].getPatchID());

            }

            for (int i = 0; i < requiredBugList.length; i++) {
                boolean found = false;
                for (int j = 0; j < installedOneOffs.length; j++) {
                    String bugsCur[] = installedOneOffs[j].getBugIDsFixed();
                    for (int k = 0; k < bugsCur.length; k++) {
                        if (requiredBugList[i].equals(bugsCur[k])) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    for (int l = 0; l < oneOffs.length; l++) {
                        // Skips the patch's own fixed bugs, so a patch can never satisfy its own
                        // required bug. That differs from the prerequisite ID search above.
                        if (l != oIter) {
                            String bugsCur[] = oneOffs[l].getBugIDsFixed();
                            for (int k = 0; k < bugsCur.length; k++) {
                                if (requiredBugList[i].equals(bugsCur[k])) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!found) {
                    bugsNotPresent = true;
                    missingBugs.append(requiredBugList[i]);
                    missingBugs.append(" ");
                }

            }
            if (bugsNotPresent) {
                buff = new StringBuffer("Required prerequisite bug fix(es) [ ");
                buff.append(missingBugs);
                buff.append("] for patch '");
                buff.append(oneOffs[oIter].getID());
                buff.append("' are not present in the Oracle Home.");
                OLogger.debug(buff);

                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                failedPatches.add(oneOffs[oIter].getPatchID());
            }
        }
        // Any check that set FAILED keeps it, because PASSED is only set when no check failed.
        // Per-patch report entries are written only when continuing on prereq failure is enabled.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        else if (OPatchEnv.isContinueOnPrereqFailure()) {

            for (String patchId : failedPatches) {
                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCH_APPLY_DEPENDENTS,
                        resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }
        return resObj;

    }

    /**
     * Fails when rolling back oneOffIDs would leave installed patches that depend on them.
     * Inactive patches are included in the installed list.
     */
    public static PrereqResult checkPatchRollbackDependents(String oracleHomePath, String[] oneOffIDs) {
        StringBuffer buff = new StringBuffer("PrereqAPI::"
                + "checkPatchRollbackDependents()");
        OLogger.debug(buff);

        PrereqResult resObj = new PrereqResult();
        OneOffEntry[] installedOneOffs = null;
        try {
                IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
                installedOneOffs = readServices.getInstalledPatchesIncludeInactive();
        } catch (Throwable t) {
            buff = new StringBuffer("Throwable occured: " + t.getMessage());
            OLogger.printlnOnLog(buff.toString());
            OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(re);
            return resObj;
        }

        ArrayList arrListOfOneOffs = new ArrayList();
        // Requested IDs that match no installed patch are dropped silently and are not counted
        // below.
        for (int i = 0; i < installedOneOffs.length; i++) {
            for (int j = 0; j < oneOffIDs.length; j++) {
                if (oneOffIDs[j].equals(installedOneOffs[i].getID())) {
                    arrListOfOneOffs.add(installedOneOffs[i]);
                    break;
                }
            }
        }

        OneOffEntry listOfOneOffs[] = (OneOffEntry[]) arrListOfOneOffs
                .toArray(new OneOffEntry[arrListOfOneOffs.size()]);

        OneOffEntry[] dependents = OPatchSessionHelper
                .getCompleteDependentRollbackList(listOfOneOffs, installedOneOffs);

        // Compares counts only. With patches 1 and 2 selected and three entries returned, the
        // check fails and the message lists the one entry that is not among the requested IDs.
        if (dependents.length == listOfOneOffs.length) {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        } else {
            // failed
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            StringBuffer msg = new StringBuffer(
                    "OPatch will not roll back patch(es) \"");
            // Lists every requested ID, including ones that are not installed.
            for (int o = 0; o < oneOffIDs.length; o++) {
                msg.append(oneOffIDs[o]);
                if (o != oneOffIDs.length - 1) {
                    msg.append(",");
                }
            }
            msg.append("\" until you have rolled back dependent patch(es) \"");
            boolean addedOne = false;
            for (int i = 0; i < dependents.length; i++) {
                String pID = dependents[i].getID();
                boolean found = false;
                for (int j = 0; j < oneOffIDs.length; j++) {
                    if (pID.equals(oneOffIDs[j])) {
                        found = true;
                    }
                }
                if (!found) {
                    if (addedOne)
                        msg.append(",");
                    msg.append(dependents[i].getID());
                    addedOne = true;
                }
            }
            msg.append("\".\n");
            resObj.addDetail(msg.toString());

            if (OPatchEnv.isContinueOnPrereqFailure()) {

                // Every requested ID is reported as failed, not only those with dependents.
                for (String patchId : oneOffIDs) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCH_ROLLBACK_DEPENDENTS,
                            resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
        }
        return resObj;
    }

    /**
     * Checks that the command-line options each patch action needs were given. Online patching
     * always needs DB SIDs. SQL actions need them only when running SQL is enabled. Portal actions
     * need a schema, password and connect string, each non-empty.
     */
    public static PrereqResult checkForInputValues(String oracleHomePath, OneOffEntry[] oneoffs) {
        StringBuffer buff = new StringBuffer("PrereqAPI::" + "checkForInputValues()");
        OLogger.debug(buff);

        StringBuffer patchInfo = new StringBuffer("");
        boolean inputFault = false;
        PrereqResult resObj = new PrereqResult();
        // buff is reused here to collect the option messages for the current patch.
        buff = new StringBuffer("");

        List<String> failedPatches = new ArrayList<String>();
        for (int i = 0; i < oneoffs.length; i++) {
            PatchAction[] pActions = oneoffs[i].getPatchActions();

            patchInfo = new StringBuffer(" Patch " + oneoffs[i].getID() + " : \n");

            for (int j = 0; j < pActions.length; j++) {
                if (pActions[j] instanceof hotpatchAction) {
                    String[] sids = OPatchEnv.getDBSIDs();
                    if (sids == null || sids.length == 0) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        buff.append("   Online patching requires -connectString option.\n");
                        inputFault = true;
                        // A patch is added once per missing option, so a portal patch missing all
                        // three options appears three times.
                        failedPatches.add(oneoffs[i].getID());
                    }
                } else if (pActions[j] instanceof sqlAction ||
                        pActions[j] instanceof sqlprocAction) {
                    if (OPatchEnv.isRunSql()) {
                        String[] sids = OPatchEnv.getDBSIDs();
                        if (sids == null || sids.length == 0) {
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            buff.append("   Sql patching requires -connectString option.\n");
                            inputFault = true;
                            failedPatches.add(oneoffs[i].getID());
                        }
                    }
                } else if (pActions[j] instanceof portalAction) {
                    String ptlSchema = OPatchEnv.getPtlSchema();
                    if (ptlSchema == null || ptlSchema.equals("")) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        buff.append("   Portal patching requires -ptlSchema option.\n");
                        inputFault = true;
                        failedPatches.add(oneoffs[i].getID());
                    }
                    String ptlPassword = OPatchEnv.getPtlPassword();
                    if (ptlPassword == null || ptlPassword.equals("")) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        buff.append("   Portal patching requires -ptlPassword option.\n");
                        inputFault = true;
                        failedPatches.add(oneoffs[i].getID());
                    }
                    String ptlConnect = OPatchEnv.getPtlConnect();
                    if (ptlConnect == null || ptlConnect.equals("")) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        buff.append("   Portal patching requires -ptlConnect option.\n");
                        inputFault = true;
                        failedPatches.add(oneoffs[i].getID());
                    }
                }
            }
            // end looping through the patch actions
            if (inputFault) {
                // Each faulty patch gets one detail made of the " Patch <id> :" header followed by
                // all of its option messages.
                buff.append("\n");
                patchInfo.append(buff);
                // Reset so the next patch is not reported for this patch's fault.
                inputFault = false;
                resObj.addDetail(patchInfo.toString());
            }
            // Fresh buffers keep one patch's messages out of the next patch's detail.
            patchInfo = new StringBuffer();
            buff = new StringBuffer();
        }
        // A single missing option anywhere fails the whole check.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        } else if (OPatchEnv.isContinueOnPrereqFailure()) {
            for (String patchId : failedPatches) {
                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, resObj,
                        OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }

        return resObj;
    }

/**
 * Static prereq checks run against an Oracle home. Each returns a PrereqResult. When
 * continue-on-prereq-failure is set, failures are also recorded per patch in the analysis report.
 */
    /**
     * Read by checkDBInstanceUp when continue-on-prereq-failure is on, so it must be assigned
     * before that check fails.
     */

    /**
     * Queries each configured local SID to see whether its instance is up. Inventory or cluster
     * detection problems give NOT_EXECUTED.
     */
    public static PrereqResult checkDBInstanceUp( String oracleHomePath,
            boolean apply)
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkDBInstanceUp()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();

        // Stays empty unless the home is MULTIPLE_NODE. A SID whose node is set to any non-empty
        // name is then treated as remote and is skipped.
        String localNode ="";
        String[] remoteNodes = new String[0];
        try {
            IIPMReadServices readServices = null;
            Rac.RacType racType = null;
    
            try {
                // Any failure loading the inventory, including errors, makes the check
                // NOT_EXECUTED rather than FAILED.
                readServices = PrereqSession.getReadServices (oracleHomePath);
            }
            catch (Throwable t) {
                StringBuffer failBuff = new StringBuffer("Unable to load the inventory for the given Home");
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(failBuff.toString());
                return resObj;
            }
    
            try {
                racType = Rac.getInstance(readServices);
            }
            catch (RuntimeException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured");
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }
    
            /*
             * find the node names
             */
            buff = new StringBuffer (racType.getDetail());
            OLogger.debug(buff);
  
            String toString = Rac.toString(readServices);
            OLogger.printlnOnLog(toString);
            // NO_RAC with this diagnostic means node detection failed. The check stops rather than
            // guess which instances are local.
            if (racType == Rac.RacType.NO_RAC && 
                racType.getRacDiagCode() == Rac.RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL) 
            {
                buff = 
                    new StringBuffer("\nOPatch found issues in detecting the local node and remote_nodes. ");
                buff.append("This could be because of one or more of the following:\n");
                buff.append("   a) Problems with the clusterware detection.\n");
                buff.append("   b) Problems getting the local node name.\n");
                buff.append("   c) Problems getting the remote node names.\n");
                buff.append("   d) Values passed to -local_node or -remote_nodes options are not valid.\n");
                buff.append("Please check the setup and run 'opatch lsinventory' to get the node names.\n"); 
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(buff.toString());
                return resObj;
            }
            
            if (racType == Rac.RacType.MULTIPLE_NODE) {
                localNode = racType.getLocalNode();
                remoteNodes = racType.getRemoteNodes();
                buff =  new StringBuffer ("\nLocal Node : " + localNode);
                if (remoteNodes != null) {
                    buff.append ("\nRemote Nodes : ");
                    for (int i=0; i<remoteNodes.length; i++) {
                        buff.append (remoteNodes[i]);
                        buff.append ("   ");
                    }
                }
                OLogger.verbose(OPatchSession.PREREQ, buff);
            }
        }
        catch (RuntimeException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("Exception occured");
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        }

        String [] dbSids  = OPatchEnv.getDBSIDs();
        String [] dbUsers = OPatchEnv.getDBUsers();
        String [] dbPasswds = OPatchEnv.getDBPasswds();
        String [] dbNodes = OPatchEnv.getDBNodes();
        // Entries for SIDs that hit a run failure or an unknown ORA error stay null. True means
        // the instance was found down while not applying.
        Boolean [] SIDStatus = new Boolean[dbSids == null ? 0 : dbSids.length];

        // With no SIDs the result is left as constructed, only a detail is added, and SIDStatus is
        // not stored.
        if (dbSids == null || dbSids.length < 1) {
            resObj.addDetail("OnlinePatch : Database SIDs are not provided.");
            return resObj;
        } 
        else {
            String sqlFilePath = null;
            try {
                sqlFilePath = createSQLFileForStatusCheck (oracleHomePath);
            }
            catch (Exception e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                return resObj;
            }

            boolean allSIDsPassed = true; 

            boolean someSIDsDown = false;
            // dbUsers, dbPasswds and dbNodes are indexed in step with dbSids, so each must be at
            // least as long as dbSids.
            for (int sidIter = 0; sidIter < dbSids.length; sidIter++) {

                /*
                 * If DB instance is not on this node, 
                 * mark it as 'false'.
                 */
                if (dbNodes[sidIter] != null && !dbNodes[sidIter].equals ("") &&
                    !dbNodes[sidIter].equals (localNode)) 
                {
                    // A SID on another node is not queried. False means "not down here", the same
                    // value as an instance that is up.
                    SIDStatus[sidIter] = false;
                    continue;
                }

                SystemCall.ExecReturn ret;
                ret = SQLUtilities.runSqlScript (oracleHomePath, sqlFilePath, dbUsers[sidIter], dbPasswds[sidIter], dbSids[sidIter]);
                boolean ok = ret.isOK();
                if ( !ok) {
                    String msg = ret.getErrorMessage();
                    // Prefers the error stream and falls back to normal output when it is empty,
                    // so the detail is never blank for a failed run.
                    if (msg.equals("")) {
                        msg = ret.getNormalMessage();
                    }
                    resObj.addDetail("DB Instance \"" + dbSids[sidIter] + "\" : " + msg);
                    allSIDsPassed = false;
                }
                else {
                    String normalOutput = ret.getNormalMessage();
                    String searchStr = "ORA-01034";
                    // ORA-01034 must be tested before the generic "ORA-" search below, or a down
                    // instance would be reported as an unknown error. It counts only when sqlplus
                    // itself succeeded, because the error arrives in normal output.
                    int ind = normalOutput.indexOf (searchStr);
                    if (ind != -1) {
                        // During apply, a down instance fails the whole check. Otherwise it is
                        // only recorded as down in SIDStatus and does not fail the check.
                        if (apply) {
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            resObj.addDetail("DB Instance \"" + dbSids[sidIter] + "\" is down or the given SID is invalid.\n");
                        }
                        else {
                            SIDStatus[sidIter] = true; 
                            someSIDsDown = true; 
                        }

                    }
                    else {
                        // Any other ORA code is an unknown failure. The full output goes only to
                        // the log.
                        String oraStr= "ORA-";
                        ind = normalOutput.indexOf (oraStr);
                        if (ind != -1) {
                            resObj.addDetail("DB Instance \"" + dbSids[sidIter] + 
                                            "\" : Unknown error occured. See log file for details.");
                            OLogger.printlnOnLog ("DB Instance \"" + dbSids[sidIter] + "\" : Unknown error occured.");
                            OLogger.printlnOnLog (normalOutput);
                            allSIDsPassed = false;
                        }
                        else {
                            SIDStatus[sidIter] = false; 
                            OLogger.printlnOnLog ("DB Instance \"" + dbSids[sidIter] + "\" is up.\n");
                        }
                    }
                }
            }

            // FAILED is set only by the apply-and-down branch. Run failures and other ORA errors
            // clear allSIDsPassed but leave the result unset. Either way, every patch in
            // patchesToApplyList is reported as failed.
            if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED &&
                    allSIDsPassed)
            {
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            } else {
                if (OPatchEnv.isContinueOnPrereqFailure()) {
                    for (String patchId : patchesToApplyList) {
                        OUSession.addPrereqResultForPatchesToReport(patchId,
                                OPatchPatchPrereq.CHECK_DB_INSTANCE_UP, resObj,
                                OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                    }
                }
            }
            // Stored even when the check failed, so later steps see whatever per-SID status was
            // gathered.
            OPatchEnv.setSIDStatus(SIDStatus);
            return resObj;
        }
    }

    /**
     * Writes db_status.sql into the patch storage directory and returns its path. An existing file
     * is overwritten. IO errors come back as RuntimeException, which the caller turns into
     * NOT_EXECUTED.
     */
    private static String createSQLFileForStatusCheck (String oracleHomePath) {
        // "select * from dual;\nexit;\n"

        StringBuffer buff = new StringBuffer (OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
        buff.append(File.separator);
        buff.append("db_status.sql"); 

        StringBuffer cmds = new StringBuffer();
        cmds.append ("select * from dual");
        // The trailing exit ends the session after the query, so the run does not wait for more
        // input.
        cmds.append (";\nexit;\n");
        try {
            File f = new File(buff.toString()); 
            OPatchEnv.setupPatchStorage(oracleHomePath);
            if (!f.exists())
                f.createNewFile();
            // createNewFile returns false without throwing in some cases, so existence is checked
            // again.
            if (!f.exists())
                throw new RuntimeException ("Cannot create \"" + buff.toString() + "\"");

            FileWriter fw = new FileWriter(f);
            fw.write(cmds.toString());
            fw.close();
        }
        catch(IOException e){
            throw new RuntimeException(e);
        }

        return buff.toString();
    }
   
    public static PrereqResult checkOPatchMinVersionRequirement(
            String oracleHomePath,
            PatchObject[] patchObjects)
    {
        PrereqResult resObj = new PrereqResult();
        // Uses the version of the calling OPatch as the one the patches must accept.
        resObj = checkOPatchMinVersionRequirement(oracleHomePath, patchObjects, OPatchEnv.getCallerVersion());
        return resObj;
    }

    public static PrereqResult checkOPatchMinVersionRequirement( 
            String oracleHomePath, 
            PatchObject[] patchObjects, 
            String version)
    {
        StringBuffer buff = new StringBuffer ("PrereqAPI::checkOPatchMinVersionRequirement()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();
    
        try { 
            // A version shortfall is signalled by a RuntimeException whose message becomes the
            // detail.
            OPatchSessionHelper.checkMinOPatchVersions(patchObjects, version);
        } catch (RuntimeException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(e.getMessage());
        }
                
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer("\nAll patches can be applied using this OPatch.");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkOPatchMinVersionRequirement Passed"));
        } 
    
        // Runs whether or not the check passed. Patches are reported from getFailedPatches, not
        // from this check's outcome.
        if (OPatchEnv.isContinueOnPrereqFailure()) {
            List<String> failedPatches = getFailedPatches();
            for (String patchId : failedPatches) {
                OUSession.addPrereqResultForPatchesToReport(patchId,
                        OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION,
                        resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }
    
        return resObj;
    }

    public static PrereqResult checkPatchsetUpdateComponents (
            String oracleHomePath, PatchObject[] patchObjects)
    {
        StringBuffer buff = new StringBuffer ("PrereqAPI::checkPatchsetUpdateComponents()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();
        if (patchObjects == null) {
            buff = new StringBuffer ("PatchObject Array is null");
            resObj.setResult (PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail (buff.toString());
        }
    
        /*
         * Check if the PatchSet is compatible
         */
        PrereqResult isCompat = new PrereqResult();
        // Compatibility is checked first. If it did not run or failed, its own result is returned,
        // and every patch is reported as failed, not just PSUs.
        isCompat = checkPatchsetUpdateCompatible(oracleHomePath, patchObjects);
    
        if (isCompat.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED &&
            isCompat.getResult() != PrereqResult.ExecuteStatus.FAILED) 
        {
            IIPMReadServices readServices = null;
            try {
                readServices = PrereqSession.getReadServices(oracleHomePath);
            }
            catch (Throwable t) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                OLogger.debug(new StringBuffer ("Throwable occured: " + t.getMessage()));
                resObj.addDetail(t);
                return resObj;
            }
            readServices.getInstalledComponents();
    
            /*
             * For Patch Set Update, check if any component in the UpdateComponent table
             * exists in the Oracle Home
             */
            List<String> failedPatches = new ArrayList<String>();
            for (int i = 0; i < patchObjects.length; i++) {
                // Only Patch Set Updates are checked here, so other patches never fail this
                // prereq.
                if (patchObjects[i].getPatchInventory().isMiniPatchSet()) { //PSU
                    ArrayList updateComp =
                        patchObjects[i].getPatchInventory().getUpdateCompsList();
                    // haveComponents takes a typed array, while the patch inventory gives an
                    // untyped list.
                    UpdateComponent uc[] = new UpdateComponent[updateComp.size()];
                    for (int j = 0; j < updateComp.size(); j++) {
                        UpdateComponent upObj = (UpdateComponent)updateComp.get(j);
                        uc[j] = upObj;
                    }
                    try {
                        // Missing components are signalled by an exception. The failing PSU is
                        // recorded and the loop goes on to the next patch, so all failures are
                        // collected.
                        readServices.haveComponents(uc);
                    }
                    catch (RuntimeException e) {
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        OLogger.debug
                            (new StringBuffer ("Exception occurred " + e.getMessage()));
                        resObj.addDetail ("\nPatch Set Update " + 
                                patchObjects[i].getPatchID() + ": " + e.getMessage() + "\n");
                        failedPatches.add(patchObjects[i].getPatchID());
                    } 
    
                    /*
                     * For Patch Set Update, check for at least one included components
                     * in UpdateCompsList. 
                     */
                    boolean isAnyUpdateComp = false; 
                    boolean checkZeroComp   = false;
                    for (int j = 0; j < updateComp.size(); j++) {
                        UpdateComponent upObj = (UpdateComponent) updateComp.get(j);
                        if (upObj.isIncluded())
                            isAnyUpdateComp = true;
                    }
    
                    if (!isAnyUpdateComp && checkZeroComp) {
                        buff = new StringBuffer ( new StringBuilder()
                            .append("Patch Set Update \"").append(patchObjects[i].getPatchID())
                            .append("\": There are zero components to be ")
                            .append("upgraded in the Oracle Home.\nPatchset Update requires component version upgrade.\n").toString());
                         resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                         resObj.addDetail(buff.toString());
                         failedPatches.add(patchObjects[i].getPatchID());
                    }
                }
            }
    
            // PASSED only if no PSU failed; failed patch IDs are reported only when
            // continue-on-prereq-failure is on.
            if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("\nAll the components to be upgraded can be done successfully.");
                OLogger.verbose(OPatchSession.PREREQ, buff);
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                OLogger.debug(new StringBuffer("Prereq checkPatchsetUpdateComponents Passed"));
            } else {
                if (OPatchEnv.isContinueOnPrereqFailure()) {
                	for (String patchId : failedPatches) {
                		OUSession.addPrereqResultForPatchesToReport(patchId,
                				OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPONENTS,
                				resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                	}
                }
            }
            return resObj;        
        } else {
            if (OPatchEnv.isContinueOnPrereqFailure()) {
            	for (PatchObject pObject : patchObjects) {
            		OUSession.addPrereqResultForPatchesToReport(pObject.getPatchID(), 
            				OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPONENTS,
            				isCompat, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            	}
            }
            return isCompat;
        }
    }

    /*
     * Prereq to make sure that the components in a patch are processed correctly.
     */
    public static PrereqResult checkComponents (
                String oracleHomePath, PatchObject patchObject, Vector includedPC) throws NoOpPatchException
    {
        StringBuffer buff = new StringBuffer ("PrereqAPI::checkComponents()");
        OLogger.debug(buff);

        PrereqResult resObj = new PrereqResult();

        // Each component is sorted one way. Processable ones go into includedPC, and ones needing
        // no processing are excluded. Unprocessable required ones fail the check, and
        // unprocessable optional ones are excluded.
        boolean failedReqComponent = false;
        boolean ngVersionMismatchFailure = false;

        try {
            IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
            // Passing the rollback mode keeps the analysis consistent with the operation being
            // run.
            Map<PatchComponent, PatchComponentCheckResult> analyzed = readServices.analyzePatchComponents(patchObject, OPatchEnv.isNRollback());
            PatchComponentCheckResult pcCheck = null;
            for (PatchComponent pc : patchObject.getPatchComponents()) {
                // Every patch component is expected to have an analysis entry. A missing one
                // throws on getDetails and ends in NOT_EXECUTED below.
                pcCheck = analyzed.get(pc);
                OLogger.debug(pcCheck.getDetails());

                if (pcCheck.getResult().isProcessComponent()) {
                    includedPC.add(pc);
                }
                else if (pcCheck.getResult().isProcessingNotRequired()) {
                    pc.setExcluded();            // Not required components are marked as 'excluded'
                }
                else {
                    boolean required = pc.isRequired();
                    if (required) {
                        failedReqComponent = true;
                    }
                    else  // This is an optional component 
                          // that we cannot process the component.
                    {
                        pc.setExcluded();
                    }
                    // patching will fail when there is a version mismatch of an NG component 
                    if (IPMUtil.isNextGenUpgradePatchingSupported() 
                            && pcCheck.getResult().isVersionMismatch()) {
                        ngVersionMismatchFailure = true;
                    }
                }
            }
        }
        catch (Throwable t) {
            // includedPC may already hold some components when this path is taken.
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.debug(new StringBuffer ("Throwable occured: " + t.getMessage()));
            resObj.addDetail(t.getMessage());
            return resObj;
        }

        // A next-gen version mismatch takes precedence over a required-component failure. It
        // empties includedPC so the caller has nothing to process. The required-component failure
        // below leaves includedPC as filled.
        if(ngVersionMismatchFailure) {
            includedPC.removeAllElements();
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail("Version Mismatch of Component occured. This Patch cannot be applied");
            return resObj;
        }

        if (failedReqComponent) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail("One or many required components cannot be processed.");
            return resObj;
        }

        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        resObj.addDetail ("CheckComponent prereq succeeded");
        return resObj;
    }

    /*
     * Prereq to make sure that the optional components in a patch
     * are processed correctly.
     */
    protected static PrereqResult checkOptionalComponents (
                String oracleHomePath, PatchObject patchObject, Vector includedPC)
    {
        StringBuffer buff = new StringBuffer ("PrereqAPI::checkOptionalComponents()");
        OLogger.debug(buff);
    
        PrereqResult resObj = new PrereqResult();
    
        try {
            IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
            Map<PatchComponent, PatchComponentCheckResult> analyzedPC = readServices.analyzeOptionalPatchComponents(patchObject, OPatchEnv.isNRollback());
            for (Map.Entry<PatchComponent, PatchComponentCheckResult> entry : analyzedPC.entrySet()) {
                // Only processable optional components are added. The rest are neither excluded
                // nor reported, and the check still passes.
                if (entry.getValue().getResult().isProcessComponent()) {
                    includedPC.add(entry.getKey());
                }
            }
        }
        catch (Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.debug(new StringBuffer ("Throwable occured: " + t.getMessage()));
            resObj.addDetail(t);
            return resObj;
        }
    
        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        return resObj;
    }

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
                                String presentVersion = copyFileVerMap.get(filename);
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

                            String presentVersion = copyFileVerMap.get(filename);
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
