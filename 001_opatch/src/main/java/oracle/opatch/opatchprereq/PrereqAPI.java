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
}
