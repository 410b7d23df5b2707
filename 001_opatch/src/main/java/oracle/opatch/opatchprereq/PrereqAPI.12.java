package oracle.opatch.opatchprereq;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.MakeAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rules;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;

public class PrereqAPI
{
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
            PatchComponentCheckResult pcCheckResult = (PatchComponentCheckResult) analyzed.get(pc);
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
          presentActions = (PatchAction[])patchActionsList.toArray(presentActions);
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
        result = (PatchAction[])patchActionsList.toArray(new PatchAction[patchActionsList.size()]);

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
}
