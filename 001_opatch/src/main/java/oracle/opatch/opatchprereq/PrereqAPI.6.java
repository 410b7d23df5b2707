package oracle.opatch.opatchprereq;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import oracle.opatch.CopyAction;
import oracle.opatch.FVData;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Static prerequisite checks on file versions carried by patch copy and delete actions. They apply
 * only when the home's patching model code is 2, which the messages call SNOWBALL.
 */
public class PrereqAPI
{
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
}
