package oracle.opatch.opatchprereq;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.Rules;
import oracle.opatch.opatchlogger.OLogger;

public class PrereqAPI {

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
}
