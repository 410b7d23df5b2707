package oracle.opatch;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import oracle.opatch.opatchactions.IOrderedAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * OPatchActionExecutor is responsible to implement apply and rollback for a 
 * list of PatchComponents 
 *
 */
public class OPatchActionExecutor {
   /**prevent constructing directly*/
   private OPatchActionExecutor() {}
   
   /**
    * Returns a new executor.
    */
   public static OPatchActionExecutor getInstance() {
      // Each call builds a fresh executor, so callers never share state through it.
      return new OPatchActionExecutor();
   }

   /**
    * Drive apply of a list of patch components.
    * 
    * For each PatchComponent, the messages of the failed actions are
    * collected. At the end they are reported together and the user
    * decides whether to continue.
    */
   public void runApply(String oracleHomePath, PatchObject patchObject) 
      throws RuntimeException {
      /** the messages of the failed actions.*/
      StringBuilder errorBuff = new StringBuilder();
      boolean errorFlag = false;
      
      // An empty component array skips straight to the make step; the same-file cache is still
      // prepared and cleaned.
      PatchComponent[] includedComponents = patchObject.getIncludedPatchComponents();
      int includedLen = includedComponents.length;
      StringBuilder buff = new StringBuilder("   There are ");
      buff.append(includedLen);
      buff.append(" components to be processed");
      
      OLogger.debug(buff.toString());

      /**
       * Prepare the same-file cache used by the copy actions of this patch.
       * It is cleaned after all components are processed.
       */
      CopyAction.getSameFileCache(oracleHomePath,
               patchObject.getCookedPatchID());
      // Components run in the order the patch object returns them, and each one's ordered actions
      // run before its plugin actions.
      for (PatchComponent pc : includedComponents) {
         StringBuilder msg = new StringBuilder();
         msg.append(pc.getName());
         msg.append(", ");
         msg.append(pc.getVersion());
         // Only the message key changes between these branches; both log the same "name, version"
         // text.
         if (Rules.SystemWrite_continue()) {
            OLogger.info("OUI-67044", new Object[]{msg.toString()});
         } else {
            OLogger.info("OUI-67119", 
                new Object[] {msg.toString()});
         }
         for (IOrderedAction ai : pc.getImmediateOrderedActions()) {
            // Actions that are not applicable are left untouched and are not marked failed, unlike
            // the plugin path.
            if (ai.isAppliedOK()) {
               try {
                  ai.apply(oracleHomePath, patchObject.getPatchLocation());
               } catch (RuntimeException e) {
                  OPatchStateManagerFactory.getInstance().setErrorCode(105);
                  ai.setApplyFailed();
                  errorBuff.append(e.getMessage());
                  errorBuff.append("\n");
                  errorFlag = true;
               }
            } else {
               buff = new StringBuilder("   Skip not applicable action ");
               buff.append(ai.toString());
               OLogger.debug(buff.toString());
            }
         }
         /** Apply plugins which implements feature interfaces.*/
         if (applyExternalPluginActions
                  (pc.getImmediateExternalPluginActions(), 
                           oracleHomePath, patchObject.getPatchLocation(), errorBuff)) {
            // Plugin failures add their messages to the same errorBuff, so they are reported
            // together with ordered-action failures.
            errorFlag = true;
         }
      }
      // The cache is cleaned before the prompt, so it is released even when the user declines and
      // the exception is thrown.
      CopyAction.cleanSameFileCache(oracleHomePath,
               patchObject.getCookedPatchID());
      /**
       * User will have a chance to decide return or not
       * at the end of this method
       */
      if (errorFlag) {
         OLogger.println("\nThe following actions have failed:");
         OLogger.warn("OUI-67124", new Object[]{errorBuff.toString()});
         StringBuffer emptyBuff = new StringBuffer("");
         // The user's answer decides the outcome; declining throws with every collected message,
         // one per line, while accepting continues to the make file.
         if (!OPatchEnv.proceedWithOperationDefaultNo(emptyBuff)) {
            throw new RuntimeException(errorBuff.toString());
         }
      }
      
      // Reached only when nothing failed or the user chose to continue.
      generateApplyMakeFile(oracleHomePath, patchObject);
   }

   /**
    * Apply plugins known by OPatch.
    * @param pluginAIs A list of plugin actions of the apply list.
    * @param oracleHomePath oracle home
    * @param patchLocation patch location.
    * @param errorBuff errors list which will be reported at the end of apply.
    * @return True if errors happened.
    */
   private boolean applyExternalPluginActions(List<PatchAction> pluginAIs, String oracleHomePath,
         String patchLocation, StringBuilder errorBuff) {
      boolean errorFlag = false;
      for (PatchAction p : pluginAIs) {
         // Entries that are not Applicable are skipped silently and are never marked failed.
         if (p instanceof Applicable) {
            Applicable ap = (Applicable)p;
            // Only valid plugin actions can be applied.
            boolean actionApplicable = p.isAppliedOK();
            // An inapplicable plugin action is marked apply-failed, although it is not added to
            // errorBuff and does not set the return flag.
            if(!actionApplicable){
               StringBuilder buff = 
                  new StringBuilder("   Skip not applicable action ");
               buff.append(ap.toString());
               OLogger.debug(buff.toString());
               p.setApplyFailed();
               continue;
            }
            // This check always holds, since p is already a PatchAction.
            if (p instanceof PatchAction) {
               PatchAction pa = p;
               Applicable aa = (Applicable)p;
               StringBuilder msg = new StringBuilder();
               msg.append(aa.getApplyDescription(oracleHomePath));
               OLogger.onlyLogInfo("OUI-67124", new Object[]{msg.toString()});
               try {
                  StringBuilder buff = 
                     new StringBuilder("   Process Plugin Action ");
                  buff.append(pa.toString());
                  OLogger.debug(buff.toString());
                  aa.apply(oracleHomePath, patchLocation);
               } catch (RuntimeException e) {
                  // Do not return here, so the entries after this plugin
                  // are still processed.
                  pa.setApplyFailed();
                  errorBuff.append(e.getMessage());
                  errorBuff.append("\n");
                  errorFlag = true;
               }

            }
         }
      }
      return errorFlag;
   }

   /**
    * Use the list of MakeActions to generate make.txt.
    * It is possible to not have any MakeAction.
    */
   private void generateApplyMakeFile(String oracleHomePath, PatchObject patchObject) {
      /**
       * Generate a TreeSet which sort MakeActions 
       * according to getMakeTarget().
       * This TreeSet is generated from 
       * append distinct makeActions from applied list
       */
      TreeSet<MakeAction> applicableMakeActions = 
         new TreeSet<MakeAction>();
      // The TreeSet orders entries by make target and drops duplicates across components, so each
      // target appears once in make.txt.
      for (PatchComponent pc : patchObject.getIncludedPatchComponents()) {
         for (MakeAction mk : pc.getImmediateMakeActions()) {
            applicableMakeActions.add(mk);
            // Failure is marked while collecting, even when make is delayed below.
            if(Rules.shouldSetMakeActionFailed(mk, OPatchEnv.isNolink())){
               mk.setApplyFailed();
            }
         }
      }
      // Make is delayed here; no make.txt is written at this point.
      if(!patchObject.shouldInvokeMakeAction()){
         StringBuilder buff = new StringBuilder(" nApply, skip running make");
         OLogger.debug(buff.toString());
         buff = 
           new StringBuilder
           ("Re-link is delayed. It will be done in the end.");
         OLogger.log(OLogger.FINE, buff.toString());
      }else{
         /**
          * After this, we can output the make information
          * to the manual make file
          */
         int makeLen = applicableMakeActions.size();
         String makeFile = null;
         File fMake = null;
         FileWriter fMakeWriter = null;
         /**
          * If there is NO make action, we should not go into this block.
          * We should not create a blank make.txt.
          */
         if (makeLen > 0) {
            try {
               StringBuilder buff = 
                  new StringBuilder("   creating manual make file ");
               makeFile = OPatchEnv.
                  getManualMakeFile(oracleHomePath, patchObject.getCookedPatchID());
               buff.append(makeFile);
               OLogger.debug(buff.toString());
               if (makeFile != null) {
                  fMake = new File(makeFile);
                  boolean ok = false;
                  // An existing file is kept and opened in append mode, so entries from earlier
                  // writes stay in make.txt.
                  if (!fMake.exists()) {
                     ok = fMake.createNewFile();
                  }else{
                     ok = true;
                  }
                  if (ok) {
                     // If createNewFile returned false, the writer stays null; entries are still
                     // built and logged, but nothing is written.
                     fMakeWriter = new FileWriter(fMake, true);
                  }
               }

               Iterator<MakeAction> mkIter = applicableMakeActions.iterator();
               while (mkIter.hasNext()) {
                  MakeAction ma = mkIter.next();
                  StringBuilder msg = new StringBuilder();
                  msg.append(ma.getMakeTarget());
                  // Element 0 is the make command and element 1 is the directory; for example
                  // "make -f x.mk t" in "/oh/lib" becomes "cd /oh/lib;make -f x.mk t".
                  String[] makeCmdAndDir = ma.getLocalMakeCommandEntryForMakeTxt(oracleHomePath);
                  String makeCmd = makeCmdAndDir[0];
                  String chDir = makeCmdAndDir[1];
                  StringBuffer makeEntry = new StringBuffer("cd");
                  makeEntry.append(" ");
                  makeEntry.append(chDir);
                  makeEntry.append(";");
                  makeEntry.append(makeCmd);
                  makeEntry.append("\n");

                  if (fMakeWriter     != null) {
                       buff =
                          new StringBuilder
                             ("   writing the following entry to make.txt: \"");               
                       buff.append(makeEntry.toString());
                       buff.append("\"");
                       OLogger.debug(buff.toString());
                       fMakeWriter.write(makeEntry.toString());
                       // Flushing after each entry keeps the lines already written on disk if a
                       // later write throws.
                       fMakeWriter.flush();
                  }
               }
               if(fMakeWriter != null){
                  fMakeWriter.close();
               }
               
            } catch (IOException e) {
               StringBuilder buff = 
                  new StringBuilder
                  ("ApplySession cannot create and write make.txt.  ");
               buff.append("The list of make actions for " +
               		"manual step cannot be created.");
             
               OLogger.warn("OUI-67124", 
                  new Object[] { buff.toString() });
            }
         }
      }
   }

   /**
    * Drive rollback of a list of patch components.
    * 
    * For each PatchComponent, the messages of the failed actions are
    * collected. At the end they are reported together and the user
    * decides whether to continue.
    */
   public void runRollback(String oracleHomePath, 
                           PatchObject patchObject,
                           boolean calledFromApply,
                           PatchObject applyPatchObject){
      /** the messages of the failed actions.*/
      StringBuilder errorBuff = new StringBuilder();
      boolean errorFlag = false;
      for (PatchComponent pc : patchObject.getIncludedPatchComponents()) {

         StringBuilder msg = new StringBuilder();
         msg.append(pc.getName());
         msg.append(", ");
         msg.append(pc.getVersion());
         if (Rules.SystemWrite_continue()) {
            OLogger.info("OUI-67044", new Object[]{msg.toString()});
         } else {
            OLogger.info("OUI-67119", 
               new Object[] {msg.toString()});
         }
         // Rollback uses the reverse of the apply order, so later actions are undone first.
         for (IOrderedAction ai : pc.getImmediateReverseOrderedActions()) {
            // Unlike apply, there is no applicability check; every ordered action is rolled back.
            try {
               ai.rollback(oracleHomePath, 
                           patchObject.getCookedPatchID());
            } catch (RuntimeException e) {
               OPatchStateManagerFactory.getInstance().setErrorCode(108);
               ai.setRollbackFailed();
               errorBuff.append(e.getMessage());
               errorBuff.append("\n");
               errorFlag = true;
            }
         }
         /** Rollback plugins which implements feature interfaces.*/
         if(rollbackExternalPluginActions
               (pc.getImmediateExternalPluginActions(),
                  oracleHomePath, patchObject.getCookedPatchID(), errorBuff)){
            errorFlag = true;
         }
      }
      /** Clean the same files map cache for later use*/
      CopyAction.cleanSameFilesMap();
      /**
       * User will have a chance to decide return or not
       * at the end of this method
       */
      if (errorFlag) {
         OLogger.println("\nThe following actions have failed:");
         OLogger.warn(
              "OUI-67124", new Object[]{errorBuff.toString()});
         StringBuffer emptyBuff = new StringBuffer("");
         if (!OPatchEnv.proceedWithOperationDefaultNo(emptyBuff)) {
            throw new RuntimeException(errorBuff.toString());
         }
      }
      generateRollbackMakeFile(oracleHomePath, patchObject, calledFromApply, applyPatchObject);
   }
   
   /**
    * Rollback plugins known by OPatch.
    * @param pluginAIs A list of plugin actions of the to-be-rolled-back list.
    * @param oracleHomePath oracle home
    * @param cookedPatchID cooked patch ID.
    * @param errorBuff errors list which will be reported at the end of rollback.
    * @return True if errors happened.
    */
   private boolean rollbackExternalPluginActions(List<PatchAction> pluginAIs,
         String oracleHomePath, String cookedPatchID, StringBuilder errorBuff){
      boolean errorFlag = false;
      for (PatchAction p : pluginAIs) {
         // This check always holds; only Rollbackable plugin actions take part.
         if (p instanceof PatchAction) {
            if(p instanceof Rollbackable){
               PatchAction pa = p;
               Rollbackable ra = (Rollbackable)p;
               StringBuilder tmpB = new StringBuilder();
               tmpB.append(" executes plugin action at line "); 
               tmpB.append(p.getLineNumber());
               OLogger.debug(tmpB.toString());
               tmpB = new StringBuilder();
               tmpB.append(ra.getRollbackDescription(oracleHomePath));
               OLogger.info("OUI-67124", new Object[] {tmpB.toString()});
               try{
                  ra.rollback(oracleHomePath, cookedPatchID);
               }catch(RuntimeException e){
                  pa.setRollbackFailed();
                  errorBuff.append(e.getMessage());
                  errorBuff.append("\n");
                  errorFlag = true;
               }
            }
         }
      }
      return errorFlag;
   }
   
   private void generateRollbackMakeFile(String oracleHomePath, PatchObject patchObject,
         boolean calledFromApply, PatchObject applyPatchObject) {
      /**
       * Generate a TreeSet which sort MakeActions
       * according to getMakeTarget().
       * This TreeSet is generated from
       * append distinct makeActions from applied list
       */
      TreeSet<MakeAction> makeActions = new TreeSet<MakeAction>();
      StringBuilder buff = null;
      for (PatchComponent pc : patchObject.getIncludedPatchComponents()) {
         for (MakeAction mk : pc.getImmediateMakeActions()) {
            makeActions.add(mk);
            if(Rules.shouldSetMakeActionFailed(mk, OPatchEnv.isNolink())){
               mk.setApplyFailed();
            }
         }
      }
      if (!patchObject.shouldInvokeMakeAction()) {
         buff = new StringBuilder("OPatchActionExecutor::generateRollbackMakeFile(): "
               + "nRollback, skip running make");
         OLogger.debug(buff.toString());
         buff = new StringBuilder("Re-link is delayed. It will be done in the end.");
         OLogger.log(OLogger.FINE, buff.toString());
      } else {
         /**
          * After this, we can output the make information
          * to the manual make file
          */
         int makeLen = makeActions.size();
         String makeFile = null;
         String makeFileApply = null;
         File fMake = null;
         FileWriter fMakeWriter = null;
         FileWriter fMakeWriterApply = null;
         /**
          * If there is NO make action, we should not go into this block.
          * We should not create a blank make.txt.
          */
         if (makeLen > 0) {
            try {
               buff = new StringBuilder("   creating manual make file ");
             // In auto-rollback during apply, the file name takes both patch IDs, so the rollback
             // entries are kept apart from apply's own make.txt.
             if (calledFromApply){
  				 makeFile = OPatchEnv.getManualAutoRollbackMakeFile(
						 oracleHomePath, patchObject.getCookedPatchID(), applyPatchObject.getCookedPatchID());
		      } else{

				 makeFile = OPatchEnv.getManualMakeFile(
						 oracleHomePath, patchObject.getCookedPatchID());
		      }   	
               buff.append(makeFile);
               OLogger.debug(buff.toString());
               if (makeFile != null) {
                  fMake = new File(makeFile);
                  boolean ok = false;
                  if (!fMake.exists()) {
                     ok = fMake.createNewFile();
                  } else {
                     // Unlike apply, an existing rollback make file is deleted and recreated, so
                     // it holds only this run's entries.
                     ok = fMake.delete();
                     if(ok){
                        //If operations succeeded without error
                        ok = fMake.createNewFile();
                     }
                  }
                  if (ok) {
                     fMakeWriter = new FileWriter(fMake);
                  }
               }
            } catch (IOException e) {
               OPatchStateManagerFactory.getInstance().setErrorCode(111);
               buff = new StringBuilder("RollbackSession cannot create make.txt.  ");
               buff.append("The list of make actions for " +
               		"manual step cannot be created.");
               
                  OLogger.warn(
                     "OUI-67124",
                     new Object[] { buff.toString() });
            }
         }
         // This loop runs even when makeLen is 0 or no writer exists; it then only builds and logs
         // the entries.
         Iterator<MakeAction> mkIter = makeActions.iterator();

         while (mkIter.hasNext()) {
            MakeAction ma = mkIter.next();
            StringBuilder msg = new StringBuilder();
            msg.append(ma.getMakeTarget());
                buff =
                        new StringBuilder("RollbackSession::modifySystem()"
                                     + ": not -norelink, not nApply/nRollback, about to run make" );
                        
                        
                  OLogger.debug(buff.toString());
            String[] makeCmdAndDir =
               ma.getLocalMakeCommandEntryForMakeTxt(oracleHomePath);
            String makeCmd = makeCmdAndDir[0];
            String chDir = makeCmdAndDir[1];
            StringBuffer  makeEntry = new StringBuffer("cd");
            makeEntry.append(" ");
            makeEntry.append(chDir);
            makeEntry.append(";");
            makeEntry.append(makeCmd);
            makeEntry.append("\n");

            if (fMakeWriter != null) {
               try {
                  buff =
                        new StringBuilder("   writing the following entry to make.txt: \"");
                  buff.append(makeEntry.toString());
                  buff.append("\"");
                  OLogger.debug(buff.toString());
                  fMakeWriter.write(makeEntry.toString());
                  fMakeWriter.flush();
               } catch (IOException e) {
                  OPatchStateManagerFactory.getInstance().setErrorCode(112);
                  buff = new StringBuilder("RollbackSession cannot update make.txt.  ");
                  buff.append("The list of make actions for " +
                        "manual step cannot be created.");
                  OLogger.warn(
                     "OUI-67124",
                     new Object[] { buff.toString() });
               }
            }
         }     
         if(fMakeWriter != null){
            try {               
               fMakeWriter.close();
               // for apply+rollback, make.txt will get appended to apply's make.txt
               if (calledFromApply){
                  buff = new StringBuilder("   appending to manual make file ");
                  makeFileApply = OPatchEnv.getManualMakeFile(oracleHomePath, 
                        applyPatchObject.getCookedPatchID());
                  buff.append(makeFileApply);
                  OLogger.debug(buff.toString());
                  if (makeFileApply != null) {
                     fMake = new File(makeFileApply);
                     boolean ok = false;
                     if (!fMake.exists()) {
                        ok = fMake.createNewFile();
                     } else {
                        ok = true;
                     }
                     if (ok) {
                        fMakeWriterApply = new FileWriter(fMake, true);
                     }
                     if(fMakeWriterApply != null){
                        FileReader fMakeRead = new FileReader(makeFile);
                        int c;
                        while ((c = fMakeRead.read()) != -1){
                           fMakeWriterApply.write(c);
                        }
                        fMakeRead.close();
                        fMakeWriterApply.flush();
                        fMakeWriterApply.close();
                     }   
                  }
               }      
               
            } catch (IOException e) {
               buff = new StringBuilder("RollbackSession cannot close the file make.txt.  ");
               
               OLogger.warn("OUI-67124", 
                   new Object[] { buff.toString() });
            }
         }
         
         // Make runs for the rolled-back patch even during auto-rollback, regardless of whether
         // make.txt was written.
         PatchObject[] patchObjectsTouched = new PatchObject[1];
         buff = new StringBuilder("OPatch will run make even if it is auto-rollback");
         OLogger.debug(buff.toString());
         patchObjectsTouched[0] = patchObject;
         OPatchSession.runMake("RollbackSession", oracleHomePath, patchObjectsTouched);
      }

   }
}
