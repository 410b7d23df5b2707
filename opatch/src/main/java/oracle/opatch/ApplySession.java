/*
 * Applies one patch to a home and, on cluster setups, to the remote nodes. The path runs from
 * process(String, String) through processLocal and then processRemote. It first picks the patch
 * object: the one from an N-apply overload, the one preloaded by loadPatchObject, or a fresh load.
 * processLocal then runs a fixed sequence: prerequisite and conflict checks, patch storage setup,
 * backup for restore, optional auto-rollback of conflicting patches, backup for rollback,
 * pre-script, the system and inventory change through apply, modifySystem and createRollbackFile,
 * post-script, delayed actions, SQL and startup. verify and wasThisPatchApplied compare the result
 * against the inventory and the files. The static fields calledFromUtil and
 * COMPOSITE_FILTEREDPATCHACTIONS are shared by every instance; the PatchObject overloads of
 * process set them before delegating, and processLocal and verify read them.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import oracle.glcm.opatch.common.api.Result;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * Session behind the apply command, also giving the help text through helpPresent and displayHelp.
 * The constructor only forwards to OPatchSession, so per-run state lives in the instance fields
 * below, in the static fields and in OPatchEnv.
 */
public class ApplySession extends OPatchSession implements Help {
    
   /**
    * Label passed as the session name to log messages, to the backup calls on PatchObject and to
    * the RAC shutdown helpers, so they all report the same session.
    */
   private static String sessionName = "ApplySession";
   
   /**
    * True only while a process overload that takes a PatchObject is running. processLocal then
    * skips the profile check, the init script, the prerequisites and conflict detection, the
    * session properties, the SQL steps and the final cleanup, and takes its auto-rollback list
    * from UtilSession instead.
    */
   private static boolean calledFromUtil = false;
   
   /**
    * Inventory read/write services, first taken from the IPM singleton. processLocal replaces the
    * field with the result of loadInventory and apply, and the same object is later handed back to
    * process() inside LocalInfo.
    */
   IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();

   /**
    * Starts as an empty array, so modifySystem and processRemote can use its length before any
    * auto-rollback happened. processLocal resizes it to the rollback count and fills it as each
    * patch is rolled back.
    */
   private PatchObject[] rolledBackPatcheObjects = new PatchObject[0];
   
    /**
     * To hold the PatchObject loaded by loadPatchObject()
     */
    private PatchObject APPLY_PATCHOBJECT = null;
    /**
     * To hold the input PatchObject for N-Apply
     */
    private PatchObject NAPPLY_PATCHOBJECT = null;
    
    /**
     * This hash will hold all the PatchActions which will be filtered out from 
     * the performing the particular operation 
     */
    private static HashSet COMPOSITE_FILTEREDPATCHACTIONS = new HashSet();
    
   /**
    * Passes the session name and the read-only flag on to OPatchSession; this class adds no set-up
    * of its own.
    */
   protected ApplySession(String name, boolean readOnly)   
   {
      super(name, readOnly);
   }
   
   /**
    * Prints each entry of the set through its toString, straight to standard output rather than
    * through OLogger, with a fixed heading line first.
    */
   public static void printPrereqSet(PrereqSet set)
   {
       OneOffEntry[] entries = set.getAllElements();
       System.out.println("printPrereqSet");
       for (int i = 0; i<entries.length; i++)
       {
          System.out.println("entry is: " + entries[i]);
       }
   }
   
   /**
    * Returns the patch object loaded for this session.
    *
    * @return PatchObject
    */
   protected PatchObject getActivePatchObject() {
     return this.APPLY_PATCHOBJECT;
   }
   
   /**
    * Returns the field itself, not a copy. It stays empty unless processLocal ran an
    * auto-rollback, and modifySystem and process() read it after that.
    */
   private PatchObject[] getAutoRolledBackPatchObjects() {
     return this.rolledBackPatcheObjects;
   }
   
   /**
    * Replaces the shared set with a new empty one rather than clearing it, so a set handed in
    * earlier through the four-argument process overload keeps its contents for whoever still holds
    * it.
    */
   public static void resetCompositeFilteredActions() {
     COMPOSITE_FILTEREDPATCHACTIONS = new HashSet();
   }

   /**
    * Create a rollback.{bat|sh} file
    *
    */
   private void createRollbackFile(String oracleHomePath, String cookedPatchID, PatchAction[] patchActions) throws IOException
   {
      // Writes a shell or batch script under patch storage that can undo the file changes of the
      // applied actions without touching the inventory. Its only caller is modifySystem, which
      // runs it after the actions and the make step, so isAppliedOK already shows each action's
      // outcome.
      StringBuffer buff = new StringBuffer ("ApplySession::createRollbackFile()");
      OLogger.debug (buff);
      
      // A null action array or null element comes back as a NullPointerException; rewrapping it as
      // IOException keeps the declared contract, and modifySystem turns any IOException here into
      // a warning instead of failing the apply.
      try {
        OPatchSessionHelper.checkArrayForNull("PatchAction", patchActions);
      } catch (NullPointerException e) {
        IOException ioe = new IOException (e.getMessage());
        ioe.setStackTrace(e.getStackTrace());
        throw ioe;
      }
        
      // Built as "<patch storage dir>/rollback.bat" on Windows or "<patch storage
      // dir>/rollback.sh" elsewhere, inside the directory that setupPatchStorage created for the
      // cooked patch ID.
      StringBuffer rbFilePath;  // path of where to write the rollback file
      boolean isWindow = OPatchEnv.isWindows();
      
      // The path is computed from the home and cooked ID, so a second apply with the same cooked
      // ID overwrites the same script.
      String rbFileLoc = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);

      rbFilePath = new StringBuffer ( rbFileLoc );
      rbFilePath.append(File.separator);
      if (isWindow)
         rbFilePath.append ( "rollback.bat" );
      else
         rbFilePath.append ( "rollback.sh" );
         
      buff = new StringBuffer("Creating script \"");
      buff.append(rbFilePath.toString());
      buff.append("\"...");
      OLogger.log(OLogger.FINE, buff.toString());
      
      File rbFile = new File ( rbFilePath.toString() );

      // FileWriter truncates any existing script; the catch at the end only rethrows, so any write
      // failure reaches modifySystem as IOException.
      try {
        FileWriter fw = new FileWriter(rbFile);
        // The batch header copies ORACLE_HOME into OH and exits if it is empty. It asks for
        // confirmation unless the first argument is -silent, and continues only on an answer of Y
        // or y; any other answer exits with status 0.
        if (isWindow) {
           buff = new StringBuffer("@echo off\n");
           buff.append("REM ");
           buff.append(OLogger.getString("OUI-67213", new Object[]{ StringResource.COPY_RIGHT_YEAR }));
           buff.append("\n\n"); 
           buff.append( "echo This script is going to rollback the changes made to system files on\n"
                      + "echo this Oracle Home only. It does not perform any of the following:\n"
                      + "echo - Inventory update\n"
                      + "echo - Running init/pre/post scripts\n"
                      + "echo - Customized steps performed manually by user\n"
                      + "echo Please use this script with supervision from Oracle Technical Support.\n"
                      + "echo To rollback a patch, please use 'opatch rollback'.\n\n"
                      + " echo NOTE: JDK should be present in the Oracle Home to rollback Java Archives.\n\n" );   
           buff.append( "REM # Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\n"
                      + "set OH=%ORACLE_HOME%\n\n"
                      + "REM # Error out if OH is not set\n"
                      + "if NOT \"%OH%\" == \"\"  goto MODIFY_FILES\n" 
                      + "    echo Oracle Home is not set.\n" 
                      + "    echo Please set env. variable ORACLE_HOME and try again.\n"
                      + "    echo Script failed to proceed.\n" 
                      + "    set %ERROR_LEVEL% = 1\n" 
                      + "    exit %ERROR_LEVEL%\n\n" 
                      + ":MODIFY_FILES\n\n"
                      + "echo About to modify Oracle Home( %OH% )\n"
                      + "echo Do you want to proceed? [Y/N]\n" 
                      + "if \"%1\" == \"-silent\" goto PROCEED\n" 
                      + "set /p response= ^>\n\n"
                      + "if \"%response%\" == \"Y\" goto PROCEED\n"
                      + "if \"%response%\" == \"y\" goto PROCEED\n" 
                      + "echo User responded with : %response%\n"
                      + "exit 0;\n\n"
                      + ":PROCEED\n"
                      + "echo User responded with : Y\n\n");
        }
        else { // assume it is any unix
           // The sh header follows the same flow: exit 1 when ORACLE_HOME is empty, a -silent
           // first argument counts as "Y", and any answer other than y or Y exits 0 before any
           // file is touched.
           buff = new StringBuffer("#!/bin/sh\n");
           buff.append("# ");
           buff.append(OLogger.getString("OUI-67213", new Object[]{ StringResource.COPY_RIGHT_YEAR }));
           buff.append("\n\n");
           buff.append( "echo This script is going to rollback the changes made to system files on\n"
                      + "echo this Oracle Home only. It does not perform any of the following:\n"
                      + "echo - Inventory update\n"
                      + "echo - Oracle binary re-link\n"
                      + "echo - Running init/pre/post scripts\n"
                      + "echo - Customized steps performed manually by user\n"
                      + "echo Please use this script with supervision from Oracle Technical Support.\n"
                      + "echo To rollback a patch, please use \"'opatch rollback'\".\n"
                      + " echo NOTE: JDK should be present in the Oracle Home to rollback Java Archives.\n\n" );      
           buff.append( "# Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\n"
                      + "OH=${ORACLE_HOME}\n\n"
                      + "# Error out if OH is not set\n"
                      + "if [ \"$OH\" = \"\" ]; then\n" 
                      + "    echo Oracle Home is not set.\n" 
                      + "    echo Please set env. variable ORACLE_HOME and try again.\n"
                      + "    echo Script failed to proceed.\n" 
                      + "    exit 1\n" 
                      + "fi\n\n"
                      + "echo \"About to modify Oracle Home( $OH )\"\n"
                      + "echo \"Do you want to proceed? [Y/N]\"\n" 
                      + "if [ \"$1\" = \"-silent\" ]; then\n"
                      + "   response=\"Y\"\n"
                      + "else\n"
                      + "    read response;\n"
                      + "fi\n\n"
                      + "if [ $response = \"y\" ] || [ $response = \"Y\" ]; then\n"
                      + "    echo \"User responded with : Y\"\n" 
                      + "else\n"
                      + "    echo \"User responded with : $response\"\n"
                      + "    exit 0\n" 
                      + "fi\n\n");
        }
        // The file order is header, then three history lines, then one entry per rolled-back
        // action, then the closing echo, so the confirmation prompt always comes before any
        // change.
        fw.write (buff.toString());
        
        // The history lines use the script's own OH variable and the platform's date syntax, so
        // they are expanded when the script runs, not when it is generated.
        String ohLiteral = "";
        StringBuffer dateAndTime = new StringBuffer("Date   Time : ");
        StringBuffer ohPath = new StringBuffer("Oracle Home : ");
        StringBuffer commandLine = new StringBuffer("Command     : ");
        
        if (OPatchEnv.isWindows()) {
          ohLiteral = "%OH%";
          ohPath.append(ohLiteral);
          commandLine.append("rollback.bat");
          dateAndTime.append("%date% %time%");
        }
        else {
          ohLiteral = "$OH";
          ohPath.append(ohLiteral);
          commandLine.append("rollback.sh");
          dateAndTime.append("`date`");
        }
        
        // The history file is "<OH>/<central log dir>/opatch_history.txt", for example "$OH/<log
        // dir>/opatch_history.txt" on Unix; each script run appends three lines to it.
        StringBuffer historyFilename = new StringBuffer();
        historyFilename.append(ohLiteral);
        historyFilename.append(File.separator);
        historyFilename.append(StringResource.CENTRAL_LOG_DIR);
        historyFilename.append(File.separator);
        historyFilename.append("opatch_history.txt");
        
        // Builds three "echo ... >> history" commands: date and time, home, and the script name
        // (rollback.sh or rollback.bat).
        buff = new StringBuffer("\necho "); 
        buff.append(dateAndTime);
        buff.append(" >> ");
        buff.append(historyFilename.toString());
        buff.append("\necho "); 
        buff.append(ohPath);
        buff.append(" >> ");
        buff.append(historyFilename.toString());
        buff.append("\necho ");
        buff.append(commandLine);
        buff.append(" >> ");
        buff.append(historyFilename.toString());
        buff.append("\n\n");
        
        fw.write (buff.toString() );
        
        // Only actions that implement Rollbackable and report isAppliedOK add an entry, so actions
        // that failed or were skipped leave nothing to undo.
        for (int i = 0; i < patchActions.length; i++) {
            PatchAction pa = patchActions[i];
            if ((pa instanceof Rollbackable) &&
                pa.isAppliedOK()) {
                // only add to rollback script if it was indeed applied ok
                //rollback script entry
                Rollbackable ra = (Rollbackable) pa;
                // The entry arrives with the literal home path inside; the steps below rewrite it
                // to use the OH variable so the script can run against the home named by
                // ORACLE_HOME at run time.
                StringBuffer rollbackEntry = new StringBuffer(ra.getRollbackScriptEntry(oracleHomePath, cookedPatchID));
                String varOH = null;
                
                // Chosen per entry but always the same value: "%OH%" for batch, "$OH" for sh.
                if (isWindow)
                   varOH  = "%OH%";
                else
                   varOH = "$OH";

                // remove OH-separator from pathOH
                if (oracleHomePath.endsWith("/") || oracleHomePath.endsWith("\\")) {
                   // Trimming one trailing separator lets "/u01/home/" match "/u01/home/lib/x.so"
                   // and turn it into "$OH/lib/x.so". The parameter itself is reassigned, so the
                   // trimmed form is used for every later entry too.
                   oracleHomePath = oracleHomePath.substring(0, oracleHomePath.length() - 1);
                }
                
                // on unix we need to first escape all dollar signs
                //
                if (!isWindow) {
                  // Each "$" in the entry gets a backslash so the shell does not expand it. The
                  // insert moves the "$" one place right, so the search resumes two places later;
                  // for example "a$b$c" becomes "a\$b\$c". This runs before the home is replaced,
                  // so the "$OH" inserted below stays unescaped.
                  int dollarIndex = rollbackEntry.indexOf("$");
                  while (dollarIndex != -1) {
                    rollbackEntry.insert(dollarIndex, "\\");
                    dollarIndex = rollbackEntry.indexOf("$", dollarIndex + 2);
                  }
                }

                // The first occurrence of the home path is replaced wherever it appears; later
                // searches start at the replacement point, so the inserted variable is not scanned
                // again from the start.
                int index = rollbackEntry.indexOf(oracleHomePath);
                if (index != -1) {
                  rollbackEntry.replace(index, index + oracleHomePath.length(), varOH);
                  // Looks for the next occurrence after the first replacement, which the loop
                  // below checks.
                  index = rollbackEntry.indexOf(oracleHomePath, index);
                }

                // further occurrences are replaced while they start a word or a line
                while (index != -1 &&
                       (rollbackEntry.charAt(index - 1) == ' ' || 
                        rollbackEntry.charAt(index - 1) == '\n')) {
                  // Later occurrences are replaced only while each one follows a space or a
                  // newline, so a home path embedded inside a longer token stays literal. The loop
                  // ends at the first occurrence that fails this test.
                  rollbackEntry.replace(index, index + oracleHomePath.length(), varOH);
                  index = rollbackEntry.indexOf(oracleHomePath, index);
                }
                fw.write (rollbackEntry.toString());
                // Flushing after each entry puts every completed entry on disk, even if a later
                // entry throws.
                fw.flush();
            }
        }
        fw.write ("\necho Rollback script completed.\n");
        fw.flush();
        fw.close();
        // Octal 0710 gives the owner read, write and execute, the group execute only, and others
        // no access.
        OUIReplacer.changePermission(rbFilePath.toString(), 0710);
      }
      catch (IOException e) {
        // Only rethrows; the IOException reaches modifySystem, which logs a warning and lets the
        // apply go on.
        throw e;
      }
   }
   
   /**
    * load inventory
    *
    * @param oracleHomePath String
    *
    * @return IIPMRWServices
    */
    protected IIPMRWServices loadInventory (String oracleHomePath)
    throws RuntimeException   // propagate exception to ApplySession.process()
    {
       RuntimeException re = null;
       // This local variable hides the field of the same name; processLocal assigns the returned
       // services back to the field.
       IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
       try {
         // Locks the home before loading it, so the inventory loaded next is the one this session
         // holds.
         rwServices.lock(oracleHomePath);
         rwServices.loadInventory(oracleHomePath);
         return rwServices;
       }
       catch (NullPointerException e) {
         // Each catch, including the final Throwable one that also catches Errors, does the same
         // thing: sets error code 22, logs OUI-67064 with the home path, and rethrows a
         // RuntimeException that keeps the original stack. Callers therefore see only
         // RuntimeException.
         OPatchStateManagerFactory.getInstance().setErrorCode(22);
         OLogger.error("OUI-67064", new Object[] {oracleHomePath});
         re = new RuntimeException(e.getMessage());
         re.setStackTrace(e.getStackTrace());
         throw re; 
       }
       catch (IllegalArgumentException e) {
         OPatchStateManagerFactory.getInstance().setErrorCode(22);
         OLogger.error("OUI-67064", new Object[] {oracleHomePath});
         re = new RuntimeException(e.getMessage());
         re.setStackTrace(e.getStackTrace());
         throw re;
       }
       catch (SecurityException e) {
         OPatchStateManagerFactory.getInstance().setErrorCode(22);
         OLogger.error("OUI-67064", new Object[] {oracleHomePath});
         re = new RuntimeException(e.getMessage());
         re.setStackTrace(e.getStackTrace());
         throw re;
       }
       catch (Throwable t) {
         OPatchStateManagerFactory.getInstance().setErrorCode(22);
         OLogger.error("OUI-67064", new Object[] {oracleHomePath});
         re = new RuntimeException(t.getMessage());
         re.setStackTrace(t.getStackTrace());
         throw re;
       }
    }
   /**
    *  Applies the delayed execution actions of the patch, then shuts down
    *  the databases.
    *  
    * @param apPatchObject
    * @param oracleHomePath
    * @throws RuntimeException
    * @throws Exception
    */  
    private static void applyDelayedActions(PatchObject apPatchObject, String oracleHomePath) throws RuntimeException,Exception {
        
        // Collects one line per failed action so all failures can be shown together after every
        // delayed action has been tried.
        StringBuffer errorBuff = new StringBuffer();
        StringBuffer msg = new StringBuffer();
        StringBuffer buff = new StringBuffer ("ApplySession::applyDelayedActions()");
        OLogger.debug (buff);
        boolean errorFlag = false;
        String patchLocation;
        PatchAction pa;
        ArrayList pActions;
        String mode = "apply";
        try {
          // A null patch object still goes through the finally block below, so the databases are
          // shut down even in this case.
          if (apPatchObject == null) {
            throw new RuntimeException("Apply Patch Object is null");            
          }
          pActions = apPatchObject.getDelayedExecutionActions();
          patchLocation = apPatchObject.getPatchLocation();
          // The heading, built with the mode "apply", is printed only when the patch has delayed
          // actions; an empty list prints nothing and only runs the shutdown.
          if(pActions.size() != 0)
          {   
              String printMsg = OLogger.getString("OUI-67269", new Object[]{mode});
              OLogger.println(printMsg);
          }
    		// Runs the delayed actions in list order. Only items that implement Applicable run;
    		// others are passed over without notice.
    		for (int j = 0; j < pActions.size(); j++) {
                pa = ((PatchAction) pActions.get(j));
    			if (pa instanceof PatchAction
                        && pa instanceof Applicable) {
    	        		Applicable aa = (Applicable) pa;
                        msg = new StringBuffer();
                        msg.append (aa.getApplyDescription(oracleHomePath));
                         
                        OLogger.onlyLogInfo("OUI-67124", new Object[] {msg.toString()});
                        try {
                        	buff = new StringBuffer ("   Process Delayed Action ");
                      	    buff.append (pa.toString());
                        	OLogger.debug (buff);
                          // Applies the action from the home and the patch location taken from the
                          // same patch object.
                          aa.apply(oracleHomePath, patchLocation);
                        }
                        catch (RuntimeException e) {
                          
                    	  // A failing action is marked apply-failed and its message recorded, and
                    	  // the loop continues, so one failure does not stop the remaining
                    	  // actions.
                    	  pa.setApplyFailed();
                          errorBuff.append (e.getMessage());
                          errorBuff.append ("\n");
                          errorFlag = true;
                        }
                }
              }
          // After the loop, failures are warned as one block; the user is then asked with a
          // default of No.
          if (errorFlag) {
             OLogger.println("\nThe following actions have failed:");
             OLogger.warn("OUI-67124", new Object[] { errorBuff.toString() });
             StringBuffer emptyBuff = new StringBuffer("");
             // A No answer throws a RuntimeException with all failure messages. A Yes returns
             // normally, so processLocal goes on with the failed actions left marked.
             if (!OPatchEnv.proceedWithOperationDefaultNo(emptyBuff)) {
               throw new RuntimeException(errorBuff.toString());
             }
          }
   
        }
        catch (Exception e) {
            throw e;
        }
        finally
        {
            OLogger.debug(new StringBuffer("Shutting down database after "+ mode +" of delayed actions"));
            // Runs on every exit, success or exception, after the delayed actions; processLocal
            // wraps any exception from here into a RuntimeException.
            SQLUtilities.shutdownAllDB(oracleHomePath); 
        }

    }//end applyDelayedActions 
   
   /**
    * Apply the patch on Oracle Home
    *
    * @return IIPMRWServices
    */
   private IIPMRWServices apply (String oracleHomePath, PatchObject patchObject, IIPMRWServices rwServices) 
   throws RuntimeException   // propagate exception to ApplySession.process()
   {
      StringBuffer buff = new StringBuffer ("ApplySession::apply()");
      OLogger.debug (buff);

      // When Rules.OUIWrite_continue() is false, the inventory is neither added to nor saved, and
      // only the system is changed.
      boolean cont = Rules.OUIWrite_continue();
      
      try {
         if (cont) {
           buff = new StringBuffer ("ApplySession::apply() creates one-off entry");
           OLogger.debug (buff);
           buff = new StringBuffer ("  calling IIPMRWServices::add()");
           // The entry is added before any file changes, and savePatch persists it only after the
           // system changes, library regeneration and patchgen have run.
           rwServices.add(patchObject);
         }
         else {
           buff = new StringBuffer (" skip creating the oneOff entry");
           OLogger.debug (buff);
         }  

          OLogger.debug("ApplySession::Apply(): starting system modification");
         OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Starting to modify the system for patch " 
           + patchObject.getPatchID());
         // Brackets the system change with timed log lines so the time it took can be read from
         // the log.
         modifySystem (oracleHomePath, patchObject);
         OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Finished modifying the system for patch " 
           + patchObject.getPatchID());
           
        // patchgen runs after the system is changed, except in the CAS flow.
        if (!OPatchEnv.isCASFlow()) {
          runPatchgen(oracleHomePath, patchObject.getPatchID(), true, false);
        }

         if (cont) {
            OPatchStateManagerFactory.getInstance().setCurrentState("Update inventory for apply");
            OLogger.debug(new StringBuffer("ApplySession::Apply(): save one-off entry to inventory"));
            // Mini patch sets get an info message on the console; other patches only write the
            // same kind of line to the log.
            if (patchObject.getPatchInventory().isMiniPatchSet())
               OLogger.info("OUI-67612", new Object[] { sessionName, patchObject.getPatchID() });
            else 
               OLogger.justlog(OLogger.INFO, 
                     OLogger.getString("OUI-67085", 
                           new Object[] { sessionName, 
                                                  patchObject.getPatchID() }
                           ));
            String compsXMLEntry = patchObject.getOneOffEntryInCompsXML();
            StringBuffer msg = new StringBuffer("About to use OUI API")
               .append(" to add the following entry to inventory:\n")
               .append(compsXMLEntry); 
            OLogger.justlog(OLogger.FINEST, msg.toString());
            
            // Regenerates libraries before the patch is saved, so the inventory is written only
            // after the regeneration call returns.
            OPatchSessionHelper.runLibraryRegeneration(patchObject, oracleHomePath, false);

            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Saving patch " + patchObject.getPatchID() + " to inventory");
            // Persists the patch entry into the inventory; this is the last inventory write of the
            // apply step.
            rwServices.savePatch(patchObject);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Patch " + patchObject.getPatchID() + " saved to inventory");
         }
         else {
           buff = new StringBuffer (" skip saving oneOff entry to inventory");
           OLogger.debug (buff);
           OLogger.info("OUI-67165", new Object[] { sessionName });
         }
      }

      catch (Throwable t) {
         // Every Throwable from the inventory and system steps lands here. The message gets ":
         // <detail>" or " (no detail available)."
         buff = new StringBuffer ("ApplySession::apply failed");
         String msg = t.getMessage();
         if (msg != null)
         {
            buff.append (": ");
            buff.append (msg);
         }
         else
         {
            buff.append (" (no detail available).");
         }
         OLogger.debug (buff); 
         
         // Unless the ignore-errors rule is on, the failure goes up as RuntimeException;
         // processLocal then reports Error or RuntimeException depending on whether the home was
         // marked modified. With the rule on, it is only warned and the later steps still run.
         if (!Rules.shouldIgnoreErrorToContinue())
         {
            RuntimeException re = new RuntimeException (buff.toString());
            re.setStackTrace(t.getStackTrace());
            throw re;
         }
         else
         {
           OLogger.warn("OUI-67124", new Object[] { buff.toString() });
         } 
        }
      // Returns the same services object it was given, so the caller's reassignment keeps the
      // reference unchanged.
      return rwServices;
   }
   
   private void modifySystem (String oracleHomePath, PatchObject patchObject)
   throws RuntimeException   // propagate exception to apply()
   {
      patchObject.getPatchLocation();
      String patchID = patchObject.getPatchID();
      String cookedPatchID = patchObject.getCookedPatchID();
      StringBuffer buff = new StringBuffer ("ApplySession::modifySystem(): ");
      OLogger.debug (buff);

      // apply all the copy & patch actions first
      OPatchActionExecutor.getInstance().runApply(oracleHomePath, patchObject);
      
	   //Run makefiles
      if (patchObject.shouldInvokeMakeAction()) {
        // perform make actions
        // shutdown database
        if(OPatchEnv.isRunSql())
          SQLUtilities.shutdownAllDB(oracleHomePath);  
    	  
          // pretend that the currently being applied patch is among the rolledBackPatcheObjects
          PatchObject[] rbPObjs = getAutoRolledBackPatchObjects();
          // The make step gets the auto-rolled-back patches followed by the current patch. For
          // example, two rolled-back patches give a three-slot array with this patch in slot 2;
          // with no auto-rollback the array holds only this patch.
          PatchObject[] patchObjectsTouched = new PatchObject[rbPObjs.length + 1];
          int pIter = 0;
          for (pIter = 0; pIter < rbPObjs.length; pIter++) {
            patchObjectsTouched[pIter] = rbPObjs[pIter];
          }
          patchObjectsTouched[pIter] = patchObject;
          // runMake receives every patch whose files changed, so its make commands cover both the
          // rollbacks and this apply.
          runMake("ApplySession", oracleHomePath, patchObjectsTouched);

      }
      
      // The rollback script is written only when system writes are allowed, after the copy actions
      // and make, so each action's applied flag is final.
      if (Rules.SystemWrite_continue()) {
        try {
          // create rollback file in the patch area
          PatchAction applicablePatchActions[] = patchObject.getPatchActions();
          // All patch actions are passed; createRollbackFile itself keeps only the ones that can
          // be rolled back and were applied.
          createRollbackFile(oracleHomePath, cookedPatchID, applicablePatchActions);
        }
        catch (IOException e) {
          // A missing script is not fatal: the warning names the patch, and the apply continues.
          buff = new StringBuffer ("ApplySession cannot create rollback file.  ");
          buff.append ("You will have to use OPatch to roll back the patch ");
          buff.append (patchID);
          OLogger.warn("OUI-67124", new Object[] { buff.toString() });
        }
      }
      buff = new StringBuffer ("ApplySession::modifySystem() returns");
      OLogger.debug (buff);
   }
   
   /**
    * Load the patchObject to start the Apply Patch
    *
    * @param patchFilePath String
    *
    * @return Nothing
    */
   protected void loadPatchObject(String patchFilePath) 
   {
   	  StringBuffer buff = new StringBuffer("ApplySession::loadPatchObject()");
   	  OLogger.debug(buff);
      // Stored so that a later process() call uses this object instead of loading the patch from
      // its location again.
      APPLY_PATCHOBJECT = loadAndInitPatchObject(patchFilePath);
   }
   
   /**
    * load patch then initialize readme & script actions 
    *
    * @param patchFilePath String
    *
    * @return PatchObject
    */
   private PatchObject loadAndInitPatchObject (String patchFilePath)
   throws RuntimeException   // propagate exception to ApplySession.process()
   {
      StringBuffer buff = new StringBuffer ("ApplySession::loadAndInitPatchObject()");
      OLogger.debug (buff);
         
      PatchObject patchObject = null;
      try {
         // Parses the patch at the given location; an invalid patch throws a RuntimeException,
         // which the catch below logs and rethrows.
         patchObject = PatchObjectUtil.loadPatch(patchFilePath);
         
         //Throws RuntimeException to exit if the patch does not have any bugs.
         Bug[] bugsToFix = patchObject.getBugsToFix();
         // A patch that lists no bugs is refused before anything else happens, with the OUI-67132
         // text as the message.
         if(bugsToFix.length == 0)
         {
         	String msg = OLogger.getString("OUI-67132");
         	throw new RuntimeException(msg);
         }
         //Print the message about the bugs fixed by this patch.
         StringBuffer tBuf    = new StringBuffer();
         int nBugs = 0;
         // Builds one line per bug in the form "   <bug id>: <description>", which is then shown
         // in verbose mode together with the patch ID.
         for(nBugs = 0; nBugs < bugsToFix.length; nBugs++)
         {
         	Bug b =  bugsToFix[nBugs];
         	tBuf.append( "   " )
         		.append( b.getBugID() )
         		.append(": ")
         		.append( b.getDesc() )
         		.append( "\n" );
         }
         String msg = OLogger.getString("OUI-67216",new Object[] {patchObject.getPatchID(),tBuf.toString()});
         OLogger.verbose(this, new StringBuffer(msg));

         // Add the readme/script info
         String patchLoc = patchObject.getPatchLocation();
         // Derives the six readme and script paths from the patch location. processLocal later
         // runs the init pair before the conflict check, the pre pair before apply and the post
         // pair after it.
         String preReadMeLoc = PatchObject.getPreReadMeFilePath(patchLoc);
         String postReadMeLoc = PatchObject.getPostReadMeFilePath(patchLoc);
         String initReadMeLoc = PatchObject.getInitReadMeFilePath(patchLoc);
         String initScriptLoc = PatchObject.getInitScriptFilePath(patchLoc);
         String preScriptLoc = PatchObject.getPreScriptFilePath(patchLoc);
         String postScriptLoc = PatchObject.getPostScriptFilePath(patchLoc);
         
         PreReadMeAction preRead = new PreReadMeAction (preReadMeLoc);
         PreScriptAction preScript = new PreScriptAction (preScriptLoc);
         PostReadMeAction postRead = new PostReadMeAction (postReadMeLoc);
         PostScriptAction postScript = new PostScriptAction (postScriptLoc);
         InitReadMeAction initRead = new InitReadMeAction (initReadMeLoc);
         InitScriptAction initScript = new InitScriptAction (initScriptLoc);
         
         // Each action object is attached even if its file does not exist; whether a missing file
         // matters is left to the action's own process method.
         patchObject.setPreReadMeAction (preRead);
         patchObject.setPreScriptAction (preScript);
         patchObject.setPostReadMeAction (postRead);
         patchObject.setPostScriptAction (postScript);
         patchObject.setInitReadMeAction (initRead);
         patchObject.setInitScriptAction (initScript);   
         return patchObject;
      }
      catch (RuntimeException e) {
         // Logs under the name process() because this is called from there, then rethrows the same
         // exception so the session ends.
         buff = new StringBuffer("ApplySession::process() cannot load PatchObject: ");
         buff.append(e.getMessage());
         OLogger.debug(buff);
         throw e;    // ApplySession is terminated
      }
   }

   /**
    * Set up the patch storage directory
    *
    * @param oracleHomePath String
    * @param cookedPatchID String
    *
    * @return Nothing
    */
    private void setupPatchStorage(String oracleHomePath, String cookedPatchID)
    throws RuntimeException // propagate exception to process() 
   {
      StringBuffer buff = new StringBuffer ("ApplySession::setupPatchStorage()");
      OLogger.debug (buff);
   
      String msg = "";

      // set up patch storage area
      OPatchEnv.initCookedPatchID(cookedPatchID);
      // The patch storage directory for the cooked ID must be created first; failure throws with
      // the path in the message before any later step writes there.
      boolean patchStorageCreated = OPatchEnv.setupPatchStorage(oracleHomePath, cookedPatchID);
      if (patchStorageCreated == false) {
         msg = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
         buff = new StringBuffer ("ApplySession was not able to create the patch_storage area: ");
         buff.append(msg);
         OLogger.debug(buff);
         throw new RuntimeException ( buff.toString() );
      }

      // The backup area that later holds a copy of the patch is also required; failure aborts the
      // same way.
      boolean patchStoragePatchSaveArea = OPatchEnv.setupPatchBackup(oracleHomePath, cookedPatchID);
      if (patchStoragePatchSaveArea == false ) {
         msg = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);
         buff = new StringBuffer ("ApplySession was not able to create the patch_storage to save the org. patch: ");
         buff.append(msg);
         OLogger.debug(buff);
         throw new RuntimeException ( buff.toString() );
      }
      
      // delete MANUAL MAKE file if there is one on it
      String makeFile = OPatchEnv.getManualMakeFile(oracleHomePath, cookedPatchID);
      // A manual make file left from an earlier run with the same cooked ID is removed. The result
      // of delete is not checked.
      File tmpF = new File(makeFile);
      if (tmpF.exists())
         tmpF.delete();
   }
   
   /**
    * save a copy of the patch in patch storage
    *
    * @param oracleHomePath String
    * @param cookedPatchID String
    * @param patchLocation String
    *
    * @return Nothing
    */
   private void saveOriginalPatch(String oracleHomePath, String cookedPatchID, String patchLocation)
   throws RuntimeException // propagate exception to ApplySession.process()
   {
      StringBuffer buff = new StringBuffer ("ApplySession::saveOriginalPatch()");
      OLogger.debug (buff);

      try {
         // Copies the patch's top-level contents into the backup area of patch storage;
         // auto-rollback and rollback later read the patch's readme and script files from there.
         File src = new File(patchLocation);
         String patchBackupDir = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);
         File dst = new File(patchBackupDir);
         boolean debug = true;
         
         // An existing backup is deleted first and then recreated by setupPatchBackup, so nothing
         // from an earlier copy under this cooked ID remains.
         if( dst.exists())
         {
                SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, dst, debug);
         }
         
         // Recreates the top-level backup directory that the delete above removed.
         OPatchEnv.setupPatchBackup(oracleHomePath, cookedPatchID);

         // backup every sub directory except the 'files' and 'files_online'
         // subdirectories; OPatchEnv.setupPatchBackup() has already created
         // the top level dir for us
         File[] originalFiles = src.listFiles();
         for (File originalFile : originalFiles) {
            // Names are compared case-insensitively, so "Files" or "FILES_ONLINE" are also left
            // out of the copy.
            if( !originalFile.getName().equalsIgnoreCase( "files" ) && !originalFile.getName().equalsIgnoreCase("files_online")){
                StringBuffer dstPath = new StringBuffer(patchBackupDir);
                dstPath.append(File.separator);
                dstPath.append(originalFile.getName());
                File tempDst = new File(dstPath.toString());
                // Only directories are created here; plain files are handled by the copy calls
                // below, with tempDst as the target path.
                if (originalFile.isDirectory()) {
                  tempDst.mkdir();
                }
                // the custom directory needs special handling, everything
                // else is copied recursively
                if (originalFile.toString().endsWith("/custom")) {
                  // A path ending in "/custom" gets the selective copy in customRecurse; every
                  // other entry is copied in full.
                  customRecurse(originalFile, tempDst, debug);
                }
                else { // any other directory and we go for the defaults
                  SystemCall.copyRecurse(originalFile, tempDst, debug);  
                }
            }
        } 
      }
      catch (RuntimeException e) {
        // The message joins the backup path and the original message with no separator, then the
        // same exception is rethrown.
        String msg = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);
        buff = new StringBuffer ("ApplySession was not able to save the orginal patch to ");
        buff.append(msg);
        buff.append(e.getMessage());
        OLogger.debug (buff);
        throw e;    // ApplySession is terminated
      }
      return;
   }
   
   /**
    * scripts has more layers of directories to copy out for applying or rollback,
    * so we cannot just do a recursive copy
    *
    * @param scriptsDir File
    * @param scriptsDst File
    * @param debug boolean
    */
   private void scriptsRecurse(File scriptsDir, File scriptsDst, boolean debug) 
   {
      // Walks a scripts tree. Subdirectories other than "bi" are walked with the same destination
      // root, and files whose names end in ".diff" are left out.
      File[] customfiles = scriptsDir.listFiles();
      for (File scripts : customfiles) {
        if (scripts.isDirectory()) {
          // A directory named "bi" is skipped at any depth, together with everything under it.
          if (!scripts.getName().equals("bi")) { 
          // bi directory is excluded
            scriptsRecurse(scripts, scriptsDst, debug); //recursively call scriptsRecurse
          }
        } // end if
        else {
          // must not end with .diff
          if (!scripts.getName().endsWith(".diff")) {
           // get the path from the parent
           int pos = scripts.getParent().indexOf("/scripts");
           // Keeps the part of the parent path after the first "/scripts", which is 8 characters
           // long. For example ".../custom/scripts/a/b" gives "/a/b", so the file goes to
           // "<scriptsDst>/a/b" and its relative layout is kept.
           String temDir = scripts.getParent().substring(pos + 8);
           // mkdirs creates every missing level of the relative path before the copy.
           File temScriptsDst = new File(scriptsDst.toString() + temDir);
           temScriptsDst.mkdirs();
           SystemCall.copyRecurse(scripts, temScriptsDst, debug);  // copy over
          }
        }
      } // end for
     return;
   }

   /**
    * custom has more layers of directories to copy out based on what the user
    * has put in, this causes us to do more checks before finally we do a
    * copyRecurse
    *
    * @param customDir File
    * @param tempDst File
    * @param debug boolean
    */
   private void customRecurse(File customDir, File tempDst, boolean debug) 
   {
      // Copies the custom directory. A scripts subdirectory goes through scriptsRecurse; any other
      // subdirectory is copied whole into a same-named directory; files directly under custom are
      // copied into tempDst.
      File[] customfiles = customDir.listFiles();
      for (File custom : customfiles) {
        if (custom.isDirectory()) {
          // scripts requires more layers of checks
          if (custom.getName().equals("scripts")) {
            // Target "<tempDst>/scripts" is created first, because scriptsRecurse builds relative
            // paths under it.
            File scriptsDst = new File(tempDst.toString() + File.separator + custom.getName());
            scriptsDst.mkdirs();
            scriptsRecurse(custom, scriptsDst, debug);
          }// end of script directory processing
          else
          {
            // this is a directory not script, we simply do the copy
            File dst = new File(tempDst.toString() + File.separator + custom.getName());
            dst.mkdirs();
            SystemCall.copyRecurse(custom, dst, debug);
          } 
        }
        else {
          // file directly under custom
          SystemCall.copyRecurse(custom, tempDst, debug); 
        }
      } // end of for
     return;
   }

   /**
    * Generate RAC related files (autoFP, autoFR, autoDR, and RC) before
    * the auto-rollback operation is started.
    *
    * @param oracleHomePath String
    * @param patchObject PatchObject
    * @param autorbPatches PatchObject[]
    *
    * @return Nothing
    */
   private void generateAutoRacFile(String oracleHomePath, PatchObject patchObject, 
                                    PatchObject[] autorbPatches) throws IOException
   {
      // Passed as true to every auto-list creator below; the mode file at the end also records
      // auto-rollback.
      boolean autoRB = true;

      StringBuffer buff = new StringBuffer ("generateAutoRacFile() (there is auto-rb)"); 
      OLogger.debug (buff);

      // Needs the applying patch and a non-empty rollback list; otherwise it fails with
      // IOException before any file is written.
      if ((patchObject == null) ||
          (autorbPatches == null) ||
          (autorbPatches.length == 0)) {
         buff = new StringBuffer ("generateAutoRacFile(auto-rb): null patch object, ");
         buff.append ("null or empty auto-rollback patch object list.");
         OLogger.debug(buff);
         throw new IOException (buff.toString());
      }

      try {
        // Null elements in the list become an IOException, the checked type this method declares.
        OPatchSessionHelper.checkArrayForNull("PatchObject", autorbPatches);
      } catch (NullPointerException e) {
        IOException ioe = new IOException (e.getMessage());
        ioe.setStackTrace(e.getStackTrace());
        throw ioe;
      }

      // When RAC file generation is turned off, it returns before writing anything, including the
      // mode file.
      boolean createRacFile = OPatchEnv.isCreateRacFile();
      if (createRacFile == false) {
         buff = new StringBuffer("Users request no RAC file generation.  Do not create files.");
         OLogger.verbose(this, buff);
         return;
      }

      // All files go under the applying patch's cooked ID, even those created for the rolled-back
      // patches in the loop below.
      String applyPatchID = patchObject.getPatchID();
      String cookedPatchID = patchObject.getCookedPatchID();

      // FP & DP
      try {
         // The FP list is built against the comps XML location for the literal home value from
         // StringResource.
         String compsXML = IPMUtil.getCompsXMLLocation(StringResource.getLiteralOracleHome());
         buff = new StringBuffer("ApplySession:: calling PatchObject to create the FP list: compsXML=\"");
         buff.append(compsXML);
         buff.append("\"");
         OLogger.debug(buff);
         patchObject.createFP (this, oracleHomePath, cookedPatchID, applyPatchID, compsXML);
      }
      catch (IOException e) {
         // FP failure sets error code 72; the rethrown IOException keeps the original stack and
         // adds a prefix to the message.
         OPatchStateManagerFactory.getInstance().setErrorCode(72);
         buff = new StringBuffer("   PatchObject::createFP() throws IOException: ");
         buff.append(e.getMessage());
         OLogger.debug(buff);
         IOException ioe = new IOException (buff.toString());
         ioe.setStackTrace(e.getStackTrace());
         throw ioe;
      }
      
      try {
      	 // DP uses this patch's filemap info and its patch storage directory, both resolved for
      	 // the literal home.
      	 String oneOffs = OPatchEnv.getPatchFilemapInfoLoc(StringResource.getLiteralOracleHome(), applyPatchID);
         String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(StringResource.getLiteralOracleHome(),
                                                                      cookedPatchID);
         buff = new StringBuffer ("ApplySession:: calling PatchObject to create the DP list: oneOffs=\"");    
         buff.append (oneOffs);
         buff.append ("\", patchStorage=\"");
         buff.append (patchStorage);
         buff.append ("\"");
         OLogger.debug (buff);
         patchObject.createDP (this, oracleHomePath, cookedPatchID, applyPatchID, oneOffs, patchStorage);
         }
         catch (IOException e) {
            OPatchStateManagerFactory.getInstance().setErrorCode(75);
            buff = new StringBuffer("   PatchObject::createRacDP() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            IOException ioe = new IOException (buff.toString());
            ioe.setStackTrace(e.getStackTrace());
            throw ioe;
         }

      // RC
      try {
         // RC failures, both IOException and RuntimeException, set code 75 and keep their type
         // when rethrown.
         patchObject.createRC (this, oracleHomePath, cookedPatchID, applyPatchID);
      }
      catch (IOException e) {
         OPatchStateManagerFactory.getInstance().setErrorCode(75);
         buff = new StringBuffer("   PatchObject::createRC() throws IOException: ");
         buff.append(e.getMessage());
         OLogger.debug(buff);
         IOException ioe = new IOException (buff.toString());
         ioe.setStackTrace(e.getStackTrace());
         throw ioe;
      }
      catch (RuntimeException e) {
         OPatchStateManagerFactory.getInstance().setErrorCode(75);
         buff = new StringBuffer("   PatchObject::createRC() throws RuntimeException: ");
         buff.append(e.getMessage());
         OLogger.debug(buff);
         RuntimeException rte = new RuntimeException (buff.toString());
         rte.setStackTrace(e.getStackTrace());
         throw rte;
      }

      // loop thru all auto-rb patches
      int i = 0;
      buff = new StringBuffer (" Loop thru all auto-rb patches to generate prop. files");
      OLogger.debug (buff);
      // One pass per auto-rollback patch. The counter moves on only after all four files for that
      // patch are done; any failure leaves the loop by throwing.
      while (i < autorbPatches.length) {
         PatchObject eachPatch = autorbPatches[i];
         String patchID = eachPatch.getPatchID();
         String patchBeingRollbackWithTimeStamp = eachPatch.getCookedPatchID();

         buff = new StringBuffer(" generate files for patch ");
         buff.append(patchID);
         OLogger.debug (buff);
         try {
            // The filemap info of the rolled-back patch supplies the autoDR and autoRC inputs.
            String oneOffs = OPatchEnv.getPatchFilemapInfoLoc(StringResource.getLiteralOracleHome(), patchID);
            
            // autoFP
            buff = new StringBuffer("   generating autoFp");
            OLogger.debug(buff);
            // autoFP and autoFR also get the rolled-back patch's own cooked ID, so both the new
            // and the old storage areas are known.
            eachPatch.createAutoFP (this, oracleHomePath, cookedPatchID, patchID, 
                                    patchBeingRollbackWithTimeStamp, autoRB);

            // autoFR & autoDR & autoRc
            buff = new StringBuffer("   generating autoFr");
            OLogger.debug(buff);
            eachPatch.createAutoFR(this, oracleHomePath, cookedPatchID, patchID, 
                                   patchBeingRollbackWithTimeStamp, autoRB);
            buff = new StringBuffer("   generating autoDr");
            OLogger.debug(buff);
            eachPatch.createAutoDR(this, oracleHomePath, cookedPatchID, patchID, oneOffs, autoRB);
            buff = new StringBuffer("   generating autoRc");
            OLogger.debug(buff);
            eachPatch.createAutoRC(this, oracleHomePath, cookedPatchID, patchID, oneOffs, autoRB);
            // Moves to the next patch only after its autoRC file was created.
            ++i;
         }
         catch (IOException e) {
            // IOException keeps its original object after code 76 is set; other exceptions below
            // become an IOException without an error code.
            OPatchStateManagerFactory.getInstance().setErrorCode(76);
            buff = new StringBuffer("  IOException during file generation for patch ");
            buff.append(patchID);
            buff.append(", detail: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw e;    // propagate the same exception
         }
         catch (Exception e) {
            buff = new StringBuffer("  Exception during file generation for patch ");
            buff.append(patchID);
            buff.append(", detail: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            // Any other exception is wrapped so callers handle a single checked type; processLocal
            // turns it into a RuntimeException.
            IOException ioe = new IOException (buff.toString());
            ioe.setStackTrace(e.getStackTrace());
            throw ioe;    // propagate as IOException
         }
      }

      // merging
      try {
         buff = new StringBuffer("ApplySession:: merging all files into FP-final, DP-final, FR-final, DR-final, RC-final");
         OLogger.debug(buff);
         // Merges the current patch's lists with every rolled-back patch's lists into the final
         // files, which processRemote later reads by name.
         RacFileCreator.mergeToFpDpFrDrRcFinal(oracleHomePath, cookedPatchID, applyPatchID, autorbPatches);
      }
      catch (IOException e) {
         throw e;
      }
      
      // creating RacModeFile
      boolean apply = true;
      // The mode file records apply=true, rollback=false, auto_rb=true for the remote-node step.
      boolean rollback = false;
      boolean auto_rb = true;
      RacFileCreator.createRacModeFile(oracleHomePath, cookedPatchID, apply, rollback, auto_rb);
      
   } // generateAutoRacFile
   
   /**
    * Generate RAC related files (FP, DP and RC) before an apply operation is started.
    *
    * @param oracleHomePath String
    * @param patchObject PatchObject
    */
   private void generateRacFiles(String oracleHomePath, PatchObject patchObject)
   throws IOException, RuntimeException
   {
      StringBuffer buff = new StringBuffer("ApplySession::generateRacFiles()");
      OLogger.debug (buff);

      // The same flow as generateAutoRacFile for an apply with nothing to roll back; no error
      // codes are set on failure here.
      String cookedPatchID = patchObject.getCookedPatchID();
      String patchID = patchObject.getPatchID();
      boolean apply = true;
      boolean rollback = false;
      boolean auto_rb = false;

      // Turning generation off skips every file, including the mode file; processRemote then
      // prints a warning if the rac directory is missing.
      boolean createRacFile = OPatchEnv.isCreateRacFile();
      if (createRacFile == false) {
         buff = new StringBuffer("Users request no RAC file generation.  Do not create files.");
         OLogger.verbose(this, buff);
         return;
      }
      
      // FP & DP
      try {
         String compsXML = IPMUtil.getCompsXMLLocation(StringResource.getLiteralOracleHome());
         buff = new StringBuffer("ApplySession:: calling PatchObject to create the FP list: compsXML=\"");
         buff.append(compsXML);
         buff.append("\"");
         OLogger.debug(buff);
         // The FP list is built from the comps XML of the literal home, as in the auto-rollback
         // case.
         patchObject.createFP (this, oracleHomePath, cookedPatchID, patchID, compsXML);
      }
      catch (IOException e) {
         buff = new StringBuffer("   PatchObject::createFP() throws IOException: ");
         buff.append(e.getMessage());
         OLogger.debug(buff);
         IOException ioe = new IOException (buff.toString());
         ioe.setStackTrace(e.getStackTrace());
         throw ioe;
      }

      try {
         	// The DP list is built from this patch's filemap info and storage directory.
         	String oneOffs = OPatchEnv.getPatchFilemapInfoLoc(StringResource.getLiteralOracleHome(), patchID);
         	String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(StringResource.getLiteralOracleHome(), cookedPatchID);
         	buff = new StringBuffer ("ApplySession:: calling PatchObject to create the DP list: oneOffs=\"");    
         	buff.append (oneOffs);
         	buff.append ("\", patchStorage=\"");
         	buff.append (patchStorage);
         	buff.append ("\"");
         	OLogger.debug (buff);
         	patchObject.createDP (this, oracleHomePath, cookedPatchID, patchID, oneOffs, patchStorage);
      }
      catch (IOException e) {
         buff = new StringBuffer("   PatchObject::createRacDP() throws IOException: ");
         buff.append(e.getMessage());
         OLogger.debug(buff);
         IOException ioe = new IOException (buff.toString());
         ioe.setStackTrace(e.getStackTrace());
         throw ioe;
      }

      // RC
      try {
         // RC here only catches IOException; a RuntimeException passes up unchanged.
         patchObject.createRC(this, oracleHomePath, cookedPatchID, patchID);
      }
      catch (IOException e) {
         buff = new StringBuffer("   PatchObject::createRC() throws IOException: ");
         buff.append(e.getMessage());
         OLogger.debug(buff);
         IOException ioe = new IOException (buff.toString());
         ioe.setStackTrace(e.getStackTrace());
         throw ioe;
      }

      // merging
      try {
         buff = new StringBuffer("ApplySession:: creating the FP, DP and RC final");
         OLogger.debug(buff);
         // Builds only the FP, DP and RC finals, with no FR or DR; the mode file is then written
         // with auto_rb false.
         RacFileCreator.createFpDpRcFinal(oracleHomePath, cookedPatchID, patchID);
      }
      catch (IOException e) {
         throw e;
      }
      
      // creating RacModeFile
      RacFileCreator.createRacModeFile(oracleHomePath, cookedPatchID, apply, rollback, auto_rb);
   } // generateRacFiles
   
   /**
    * do backup and create restore file
    *
    * @param oracleHomePath String
    * @param patchObject PatchObject
    *
    * @return Nothing
    */
   private void backupPatchActionsAndCreateRestoreFile(String oracleHomePath, PatchObject patchObject)
   throws RuntimeException, IOException // propagate exception to ApplySession.process()
   {
      StringBuffer buff = new StringBuffer("ApplySession::backupPatchActionsAndCreateRestoreFile()");
      OLogger.debug (buff);
      
      // PatchObject::shouldCreateRestoreFile() decides whether or not OPatch
      // should create the restore file.
      //
      if (!patchObject.shouldCreateRestoreFile()) {
         // Restore file creation is skipped when the patch asks for it, but its action backup
         // still runs through patchObjectBackupRestore; the inventory is not backed up on this
         // path.
         buff = new StringBuffer("ApplySession skips creating the restore file per PatchObject's request.");
         OLogger.debug(buff);
         try {
            // Any RuntimeException from the action backup propagates unchanged.
            patchObjectBackupRestore(oracleHomePath, sessionName, patchObject);
         }
         catch (RuntimeException e) {
            throw e;
         }
         return;
      } //  if (!patchObject.shouldCreateRestoreFile())
      // From here the full restore backup runs: clear the area, write the restore file, back up
      // the inventory, back up the actions.
      OLogger.onlyLogInfo("OUI-67116");      

      String cookedPatchID = patchObject.getCookedPatchID();
      
      boolean ignoreBackupError = false;
      // The backup directory for this cooked ID is removed and then recreated, so a restore never
      // mixes files from an earlier run.
      String backupPath = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
      File dir = null;
            
      boolean debug = true;    
      dir = new File(backupPath);           
      if (dir.exists()) {  
                SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, dir, debug);
      } 

      // Recreates the restore area that was just cleared, before the restore file and the copies
      // go in.
      OPatchEnv.setupPatchRestore(oracleHomePath, cookedPatchID);
      // some minimum clean up to start fresh in the sub-directory 'rac'
      boolean createRacFile = OPatchEnv.isCreateRacFile();
      // The rac subdirectory is cleared only when RAC files will be generated later, so the list
      // generators start empty while a run with generation off keeps the existing lists.
      if (createRacFile == false) { 
         buff = new StringBuffer("Users request no RAC file generation.  Do not clean up sub-dir 'rac'.");
         OLogger.verbose(this, buff);
      }
      else {
         String racPath = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
         dir = new File(racPath);
         if(dir.exists()) {
             SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, dir, debug);
	     }
      } 

      try {
         buff = new StringBuffer("ApplySession creates the restore file.");
         OLogger.debug(buff);
         // An IOException here is warned and rethrown as RuntimeException; processLocal wraps it
         // as a restore-failure backup error, which reports the home as unmodified.
         OPatchEnv.createRestoreFile(oracleHomePath, cookedPatchID);
      }
      catch (IOException e) {   
         // OUI-67066 is logged before the rethrow.
         OLogger.warn("OUI-67066");
         RuntimeException re = new RuntimeException (e.getMessage());
         re.setStackTrace(e.getStackTrace());
         throw re;    // ApplySession is terminated
      }
   
      // The inventory backup happens only when inventory reads are allowed; the sources are this
      // home's oneoffs directory and comps XML, mirrored under the backup directory.
      if (Rules.OUIRead_continue()) {          
         buff = new StringBuffer("ApplySession: back up Oracle Home inventory");
         OLogger.verbose(this, buff);
         
         String backupDir = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
         // Source and destination are derived the same way, so the backup has the same layout as
         // the home's inventory.
         String oneOffsSrc = IPMUtil.getOneoffsLocation(oracleHomePath);
         String oneOffsDst = IPMUtil.getOneoffsLocation(backupDir);
         String contentsXMLSrc = IPMUtil.getCompsXMLLocation(oracleHomePath);
         String contentsXMLDst = IPMUtil.getCompsXMLLocation(backupDir);
         
         buff = new StringBuffer("ApplySession: back up OracleHome Inventory oneoffs");
         OLogger.verbose(this, buff);

         File srcFile = new File(oneOffsSrc);
         File dstFile = new File(oneOffsDst);
         // A missing source oneoffs directory is skipped silently; the destination is created with
         // all parent directories before the recursive copy.
         if (srcFile.exists()){
            try {
               if (!dstFile.exists())
               {
                  buff = new StringBuffer ("Creating directory \"");
                  buff.append (dstFile.toString());
                  buff.append ("\"");   
                  OLogger.log (OLogger.FINEST, buff.toString());                    
                  dstFile.mkdirs();
               }
			   // Copies the oneoffs directory recursively into its mirror in the backup area.
			   SystemCall.backupRecurse(srcFile, dstFile, debug);
            } 
            catch (RuntimeException e)
            {
               // A failed oneoffs backup sets code 46 and asks the user with default No; Yes
               // continues without that backup, No rethrows the original exception.
               OPatchStateManagerFactory.getInstance().setErrorCode(46);
               OLogger.error("OUI-67083", new Object[] {sessionName, oneOffsSrc}); 
               buff = new StringBuffer(OLogger.getString("OUI-67083", new Object[] {sessionName, oneOffsSrc}));
               // The prompt shows the same OUI-67083 text as the logged error.
               ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo(buff);

               if (!ignoreBackupError)
                  throw e;
            }
         }
         
         // comps.xml is backed up only when the home is not in next-gen mode.
         if(!OPatchEnv.isNextGen()){
            buff = new StringBuffer("ApplySession: back up Oracle Home Inventory comps.xml");
            OLogger.verbose(this, buff);
            srcFile = new File(contentsXMLSrc);
            dstFile = new File(contentsXMLDst);
            if (srcFile.exists()){
               try {
                  // Copies the single comps XML file; it is not a recursive copy.
                  SystemCall.backupFile(srcFile, dstFile);
               } 
               catch (RuntimeException e)
               {
                  OPatchStateManagerFactory.getInstance().setErrorCode(47);
                  OLogger.error("OUI-67083", new Object[] {sessionName, contentsXMLSrc}); 
                  buff = new StringBuffer(OLogger.getString("OUI-67083", new Object[] {sessionName, contentsXMLSrc}));
                  // Same prompt as for oneoffs, with code 47 for this file.
                  ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo(buff);

                  if (!ignoreBackupError)
                     throw e;
               }
            }
         }
      } //  if (Rules.OUIRead_continue())

      
      try {
         // The action backup runs last, after the inventory backup; failure sets code 49 and
         // rethrows.
         patchObjectBackupRestore(oracleHomePath, sessionName, patchObject);
      }
      catch (RuntimeException e) {
         OPatchStateManagerFactory.getInstance().setErrorCode(49);
         throw e;
      }
   }
   
    private void patchObjectBackupRestore(String oracleHomePath, String sessionName,
        								  PatchObject patchObject)
	throws RuntimeException
    {
	    // make the patch object create the backup for restore
	   if (Rules.SystemWrite_continue()) {
		   // Runs only when system writes are allowed; otherwise neither backup path makes any
		   // file copies.
		   try {
			StringBuffer buff = new StringBuffer("ApplySession: back up files for system restore");
			OLogger.verbose (this, buff);
			buff = new StringBuffer("ApplySession: calling PatchObject::backupForRestore()");
			OLogger.debug(buff);
			// The PatchObject decides which files to copy for restore, using the session name for
			// its messages.
			patchObject.backupForRestore(oracleHomePath, sessionName);
		   }
		   catch (RuntimeException e) {
			StringBuffer buff = new StringBuffer("   PatchObject::backupForRestore() throws RuntimeException");
			OLogger.debug(buff);
			throw e;
		   }
	   } // end if (Rules.SystemWrite_continue())
    } //  patchObjectBackupRestore(oracleHomePath, sessionName, patchObject)
 
   /**
    * Reloads the inventory, but only when inventory writes are allowed, so it reflects what this
    * session wrote; any failure becomes NoSuchElementException with the original stack.
    */
   protected IIPMReadServices wasThisPatchApplied(IIPMReadServices readServices, String oracleHomePath, PatchObject[] pos)
   throws NoSuchElementException
   {
      StringBuffer buff = new StringBuffer("NApply: wasThisPatchApplied()");
      OLogger.debug (buff);
      // With inventory writes off, nothing is reloaded and the services come back as they were.
      if (Rules.OUIWrite_continue()) {
         try {
           readServices.reloadInventory();
         }
         catch (Exception e) {
           // The caught exception's message and stack are carried into the NoSuchElementException.
           NoSuchElementException ne = new NoSuchElementException (e.getMessage());
           ne.setStackTrace(e.getStackTrace());
           throw ne;
         }
       }
       return readServices;
   }
   /**
    * Reloads as the overload above does, then runs verify; a failed check from either step
    * surfaces as NoSuchElementException.
    */
   private IIPMReadServices wasThisPatchApplied(IIPMReadServices readServices, String oracleHomePath, String patchLocation)
   throws NoSuchElementException
   {
      StringBuffer buff = new StringBuffer("wasThisPatchApplied()");
      OLogger.debug (buff);
      if (Rules.OUIWrite_continue()) {
         try {
           readServices.reloadInventory();
         }
         catch (Exception e) {
           NoSuchElementException ne = new NoSuchElementException (e.getMessage());
           ne.setStackTrace(e.getStackTrace());
           throw ne;
         }
       }
       
      try {
         // verify throws on any failed check rather than returning false, so reaching the return
         // means the check passed.
         verify(readServices, oracleHomePath, patchLocation);
      }
      catch (Exception e) {
         StringBuffer msg = new StringBuffer("Verification of patch failed: ");
         msg.append(e.getMessage());
         // The message gets the prefix "Verification of patch failed: " before the original text.
         NoSuchElementException ne = new NoSuchElementException (msg.toString());
         ne.setStackTrace(e.getStackTrace());
         throw ne;
      }
      return readServices;
   }

   /**
    * Uses the shared read services and loads the inventory only if it is not yet loaded, so an
    * inventory already held by the session is reused; load failures become RuntimeException.
    */
   public static boolean verify(String oracleHomePath, String patchLoc)
   throws IOException, Exception {
      IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
      try{
        // Checking first avoids reloading an inventory that is already in memory.
        if(!readServices.isInventoryLoaded()){
          readServices.loadInventory(oracleHomePath);
        }
      }catch(Throwable t){
        RuntimeException e = new RuntimeException(t.getMessage());
        e.setStackTrace(t.getStackTrace());
        throw e;
      }    
     // Delegates to the full check below with the now-loaded services.
     return verify(readServices, oracleHomePath, patchLoc);
   }
   /**
    * Checks two things: that the patch is registered in the inventory with loadable metadata, and
    * that its files are in the home. It returns true only when both hold and throws otherwise,
    * apart from the skip and report shortcuts.
    */
   public static boolean verify(IIPMReadServices readServices, String oracleHomePath, String patchLoc)
   throws IOException, Exception {
      StringBuffer buff  = new StringBuffer("VerifyPatch::verify()");
      OLogger.debug(buff);
      boolean patchFound;
      patchFound = false;
   
      boolean patchOK;
      patchOK = false;
      
      // The skip flag returns true before any check, with only a warning.
      if(OPatchEnv.isOPATCH_SKIP_VERIFY() == true){
        OLogger.warn("OUI-67124", new Object[]{"OPatch skips verification as per user's request."});
        return true;
      }
      OLogger.println("\nVerifying the update...");
   
      // Null or missing home and patch paths fail with IOException before the patch is loaded.
      if(oracleHomePath == null){
          buff = new StringBuffer("Path to ORACLE_HOME is null.");
          throw new IOException(buff.toString());
      }

      if(patchLoc == null){
          buff = new StringBuffer("Patch location is null.");
          throw new IOException(buff.toString());
      }

      // Existence is checked for both paths on disk, in the order home then patch.
      File f = new File(oracleHomePath);
      if(!f.exists()){
          buff = new StringBuffer("Path to ORACLE_HOME \"");
          buff.append(oracleHomePath);
          buff.append("\" does not exist.");
          throw new IOException(buff.toString());
      }
      f = new File(patchLoc);
      if(!f.exists()){
          buff = new StringBuffer("Path to Patch location \"");
          buff.append(patchLoc);
          buff.append("\" does not exist.");
          throw new IOException(buff.toString());
      }
   
      try{
           
        // Report mode is read before the load but acted on only after the patch loads, so a patch
        // that cannot be loaded still fails.
        boolean isReport = OPatchEnv.isReport();
   
        OLogger.log(OLogger.FINE, "Loading the patch from  \"" + patchLoc + "\".");
        PatchObject po = PatchObjectUtil.loadPatch(patchLoc);
   
        String patchID =  po.getPatchID();
   
        // Report mode returns true without the inventory and file checks.
        if(isReport){  
          OLogger.println("Inventory and System verification is performed here.");
          return true;
        }   
   
        // The inventory must already be loaded; this method never loads it itself.
        if(!readServices.isInventoryLoaded()){
          buff = new StringBuffer("VerifyPatch() was not able to get a Session.");
          OLogger.log(OLogger.SEVERE, buff.toString());
          throw new RuntimeException( buff.toString() );
        }
   
        // Scans the installed patches for the first ID equal to this patch's ID, ignoring case;
        // null entries are skipped.
        OneOffEntry[] oneOffs = readServices.getAllInstalledPatches();
        for (int i = 0; i < oneOffs.length; i++) {
   
          OneOffEntry oneOff = oneOffs[i];
          if (oneOff == null) {
              continue;
          }
   
          String id = oneOff.getID();
          buff = new StringBuffer("Comparing patch ID ");
          buff.append(patchID);
          buff.append(" against ");
          buff.append(id);
          OLogger.log(OLogger.FINE, buff.toString());
   
          if (!id.equalsIgnoreCase(patchID)) {
              continue;
          }
          // Registration is only the first half; it is cleared and checked again below against the
          // stored metadata.
          patchFound = true;
   
          // reload degraded hybrid patch object
          if( OnlinePatchProcessor.isHybridOnlinePatch(patchLoc) && oneOff.isOnlinePatch()){
            // For a hybrid patch installed in online mode, the patch is reloaded as its online
            // part so the file check covers the online files.
            OnlinePatchProcessor.setHybridPatchPart(patchLoc, PatchObject.HybridPatchPart.ONLINE);
            po = PatchObjectUtil.loadPatch(patchLoc);
          }
          // Stops at the first matching entry; duplicates later in the list are not examined.
          break;
   
        }
   
        // patch meta-data check
        if(patchFound){
          buff = new StringBuffer("Patch ID ");
          buff.append(patchID);
          buff.append(" is registered in Oracle Home inventory.");
          OLogger.log(OLogger.FINE, buff.toString());
   
          // Reset so the flag becomes true only if the stored metadata loads; inventory
          // registration alone is not enough.
          patchFound = false;
          // attempt to load the one-off from the backup area
   
          String oneOffLoc = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, po.getTripletPatchID());
          buff = new StringBuffer("Search for patch meta-data under \"");
          buff.append(oneOffLoc);
          buff.append("\".");
          OLogger.log(OLogger.FINE, buff.toString());
   
          try {
              // Loads the patch from the home's storage by its triplet ID; any exception means the
              // metadata is unusable.
              PatchObject tmpP = PatchObjectUtil.loadPatch(oracleHomePath, po.getTripletPatchID());
              buff = new StringBuffer("Successfully loaded the patchobject from \"");
              buff.append(oneOffLoc);
              buff.append("\", so patch is found properly, its ID is ");
              buff.append(tmpP.getPatchID());
              OLogger.debug(buff);
              patchFound = true;
   
          }
          catch (Exception e) {
              // A failed metadata load only downgrades the result to a warning; the file check
              // below still runs.
              patchFound = false;
          }
   
          if(patchFound){
              buff = new StringBuffer("Inventory check OK: Patch ID ");
              buff.append(patchID);
              buff.append(" is registered in Oracle Home inventory with proper meta-data.");
              OLogger.printlnOnLog(buff.toString());
          } else{ 
              buff = new StringBuffer("Inventory check failed: Patch ID ");
              buff.append(patchID);
              buff.append(" is registered in Oracle Home inventory but OPatch can't load its meta-data.");
              OLogger.warn("OUI-67124", new Object[] { buff.toString() });
          }
   
        } else{ // not patchFound
            buff = new StringBuffer("Inventory check failed: Patch ID ");
            buff.append(patchID);
            buff.append(" is NOT registered in Oracle Home inventory.");
            OLogger.warn("OUI-67124", new Object[] { buff.toString() });
        }
   
        // file existence check
        Set<PatchComponent> compsToVerify = new HashSet<PatchComponent>();
        OLogger.log(OLogger.FINE, "Add all required components and their actions to "
                                  + "list to be verified. Optional components not "
                                  + "present in Oracle Home will be filtered out.");
        // Required components are always checked. Optional ones are checked only when the analysis
        // says they are to be processed, so optional components not installed in the home do not
        // fail the check.
        Map<PatchComponent, PatchComponentCheckResult> analyzedPCs =
          readServices.analyzePatchComponents(po,OPatchEnv.isNRollback());

        for (Map.Entry<PatchComponent, PatchComponentCheckResult> entry :
                 analyzedPCs.entrySet()) {
          PatchComponent pc = entry.getKey();
          Result pcCheckResult = entry.getValue().getResult();

          // Skips components that are both optional and not marked for processing.
          if (!pc.isRequired() && (!pcCheckResult.isProcessComponent()) ) {
            continue;   // skip optional components that are not to be processed
          }

          compsToVerify.add(pc);
        }

        // One list per action kind, matching the parameters of verifyPatchAction.
        ArrayList copyActionToVerify = new ArrayList();
        ArrayList jarActionToVerify = new ArrayList();
        ArrayList arActionToVerify = new ArrayList();
        ArrayList pluginActionToVerify = new ArrayList();
        ArrayList makeActionToVerify = new ArrayList();
        
        /**
         * Remove the patch Actions from the list which shound not be considered for
         * verification by storing the same Patch Actions which were skipped during various
         * phases of apply
         */
        boolean isRemovable = COMPOSITE_FILTEREDPATCHACTIONS.size() > 0;
        PatchComponent pc;
        LinkedList cList;
        LinkedList jList;
        LinkedList aList;
        LinkedList mList;
        LinkedList pList;
        // Collects actions from every selected component. Copy, jar, archive and make actions in
        // the shared filtered set are left out, because they were skipped during the apply. Plugin
        // actions are not filtered by that set; they only need to implement Verifiable.
        for (Iterator<PatchComponent> it = compsToVerify.iterator(); it.hasNext(); ) {
          pc = it.next();
          cList = pc.getCopyList();
          jList = pc.getJarList();
          aList = pc.getArchiveList();
          mList = pc.getMakeList();
          pList = pc.getPluginList();
          // Copy actions found in the filtered set are passed over.
          for (int j = 0; j < cList.size(); j++) {
            CopyAction ca = (CopyAction)cList.get(j);
            if (isRemovable && COMPOSITE_FILTEREDPATCHACTIONS.contains(ca))
              continue;
              copyActionToVerify.add(ca);
          }
          for (int j = 0; j < jList.size(); j++) {
            JarAction ja = (JarAction)jList.get(j);
            if (isRemovable && COMPOSITE_FILTEREDPATCHACTIONS.contains(ja))
              continue;
            jarActionToVerify.add(ja);
          }
          for (int j = 0; j < aList.size(); j++) {
            ArchiveAction aa = (ArchiveAction)aList.get(j);
            if (isRemovable && COMPOSITE_FILTEREDPATCHACTIONS.contains(aa))
              continue;
            arActionToVerify.add(aa);
          }
          // Plugin entries that do not implement Verifiable are skipped.
          for (int j = 0; j < pList.size(); j++) {
            if (!(pList.get(j) instanceof Verifiable)) 
              continue;
            Verifiable va = (Verifiable)pList.get(j);
            pluginActionToVerify.add(va);
          }
          for (int j = 0; j < mList.size(); j++) {
            MakeAction ma = (MakeAction)mList.get(j);
            if (isRemovable && COMPOSITE_FILTEREDPATCHACTIONS.contains(ma))
              continue;
            makeActionToVerify.add(ma);
          }   
        }
        // The jar action tree is built with the same filter set before the files are compared.
        OPatchSessionHelper.constructJarActionTree(po, oracleHomePath, COMPOSITE_FILTEREDPATCHACTIONS);
        // Compares the collected actions against the home; false means at least one file is not in
        // its patched state.
        patchOK = OPatchSessionHelper.verifyPatchAction(oracleHomePath, patchLoc,
                                   copyActionToVerify, jarActionToVerify,
                                   arActionToVerify, pluginActionToVerify,
                                   makeActionToVerify, readServices);
        // A file failure is warned here and then also raised by the combined check below.
        if (patchOK == false) {
          buff = new StringBuffer("Files check failed: Some files under ORACLE_HOME are not patched. "); 
          buff.append("Please see log file for details.");                                                           
          OLogger.warn("OUI-67124", new Object[] { buff.toString() });
        }
        else {
          buff = new StringBuffer("Files check OK: Files from Patch ID "); 
          buff.append(patchID);
          buff.append(" are present in Oracle Home.");                                          
          OLogger.printlnOnLog(buff.toString());
        }
        
        // Both checks must pass. Otherwise the message lists each failure; for example, found but
        // files wrong gives "Files are not updated completely.", and missing plus files wrong
        // gives both sentences.
        if( patchFound && patchOK) {
          buff = new StringBuffer("Patch is found in the inventory and ");
          buff.append("of the patch are present in the system.");
          OLogger.debug(buff);
        }else{
          // Builds one message from whichever checks failed, so a single exception reports both
          // problems.
          StringBuffer msg = new StringBuffer();   //persist error message
   
          if(! patchFound){
            msg.append("Patch is not found in the Inventory. ");
          }
          if(! patchOK){
            msg.append("Files are not updated completely."); 
          }
   
          // Any mismatch ends verification with a RuntimeException rather than a false return
          // value.
          throw new RuntimeException(msg.toString());
        }// end if (patchFound && patchOK)
         
      }// end try(Throwable)
      catch(RuntimeException e){
        throw e;   // pass through error message
      }catch(Throwable e){
        throw e;   // pass through error message
      }
   
      return true;      // patchFound && patchOK

   }
   
   /**
    * Sentinel routine for conflict checking.
    * Returns the patches that have to be rolled back before the apply.
    *
    * @param oracleHomePath String
    * @param patchObject PatchObject
    * @return OneOffEntry[]
    */
    protected OneOffEntry[] processConflict(String oracleHomePath, PatchObject patchObject)
    throws PrereqFailedException, ExitOPatchException
    
	{
	  	// Decides which installed patches must be rolled back before this apply. Depending on the
	  	// conflict matrix and the rules it may prompt the user, and it may fail with
	  	// PrereqFailedException or ExitOPatchException. The returned list drives auto-rollback in
	  	// processLocal.
	  	StringBuffer buff = new StringBuffer("ApplySession::processConflict()");
	  	OLogger.debug(buff);
	  	String patchType1 = "";
        String patchType2 = "";
	 	PrereqSet patchesToBeMerged;
	 	PrereqSet patchesNotNeeded;
	 	
         // Mini patch sets use "Patch Set Update" for both message labels; others use "Interim
         // patch" and "Patch".
         boolean isMiniPatchSet = patchObject.getPatchInventory().isMiniPatchSet();
         // The home's model code 2 combined with a snowball patch type chooses different messages
         // and prompts further down.
         int modelCode = PatchingModel.returnModelCode(oracleHomePath);
         if (isMiniPatchSet)
         {
            patchType1 = "Patch Set Update";
            patchType2 = patchType1;
         }
         else
         {
            patchType1 = "Interim patch";
            patchType2 = "Patch";
         }
         String patchID = patchObject.getPatchID();
         // The patch is wrapped as a one-element entry array because the conflict API compares a
         // list of candidates against the home.
         OneOffEntry[] patchToApply = new OneOffEntry[1];
         patchToApply[0] = patchObject.toOneOffEntry(oracleHomePath);
         // Row 0 of the matrix is this patch; the columns are the installed patches.
         ConflictMatrixOutput interOutput = PrereqAPI.checkConflictAgainstOHWithDetail_backup(oracleHomePath, patchToApply);
         
         /**
          * If the status is NOT_EXECUTED , it may be due to an 
          * Exception So need to Handle the Exception.
          * In case the status is FAILED or PASSED simply process the Outputs
          */
         
        PrereqResult.ExecuteStatus interStatus = interOutput.getResult();    
        // All four sets start empty, so on PASSED or NOT_EXECUTED they keep no stale entries.
        patchesToBeMerged = new PrereqSet();
        patchesNotNeeded = new PrereqSet();
        PrereqSet patchesThatCanGoNow = new PrereqSet();
        PrereqSet patchesToBeRolledBack = new PrereqSet();
        // NOT_EXECUTED always ends here: processPrereqNotExecuted throws every time, and the
        // exception is rewrapped as PrereqFailedException.
        if(interStatus == PrereqResult.ExecuteStatus.NOT_EXECUTED)
        {
            Vector detail = interOutput.getResultDetails();
            try{
                processPrereqNotExecuted(detail);
            }catch(RuntimeException e){
                PrereqFailedException pe = new PrereqFailedException(e.getMessage());
                pe.setStackTrace(e.getStackTrace());
                throw pe;
            }  
        }
        else if(interStatus == PrereqResult.ExecuteStatus.FAILED)
        {
            // FAILED means conflicts exist, and the four lists come from the matrix result.
            patchesToBeMerged = new PrereqSet(interOutput.getListOfPatchesToBeMerged());
            patchesNotNeeded = new PrereqSet(interOutput.getListOfPatchesNotNeeded());
            patchesThatCanGoNow = new PrereqSet(interOutput.getListOfPatchesThatCanGoNow());
            patchesToBeRolledBack = new PrereqSet(interOutput.getListOfPatchesThatNeedToBeRollback());            
           
          /**
           * We need to add the patch to be applied in the list patchesNotNeeded if it is part of patchesToBeRolledBack as the patch is a superset.
           */         
            if (patchesToBeRolledBack.contains(patchToApply[0]) == true) {
              // When this patch itself is in the rollback list, it is also treated as not needed,
              // because it is a superset.
              patchesNotNeeded.add(patchToApply[0]);
            }
             
            // Adds to the can-go list the result of deleting the rollback entries from the merge
            // list.
            patchesThatCanGoNow = patchesThatCanGoNow.add(patchesToBeMerged.delete(patchesToBeRolledBack));
            // Delete the patch to apply from patch to be Merged-list
            if (patchesToBeMerged.contains(patchToApply[0]) == true) {
              // A patch that is both to be merged and to be rolled back is also allowed to go now.
              if (patchesToBeRolledBack.contains(patchToApply[0]) == true)
              {
                 patchesThatCanGoNow.add(patchToApply[0]);
              }
            }         
            // This patch is dropped from the merge list, so it is never reported as conflicting
            // with itself.
            patchesToBeMerged.delete(patchToApply[0]);            
            // The conflict details are printed for the user on the FAILED path only.
            OLogger.println(interOutput.getConflictDetailsString());
        }
        else if(interStatus == PrereqResult.ExecuteStatus.PASSED)
        {
          // PASSED means no conflicts, and only this patch can go.
          patchesThatCanGoNow = new PrereqSet(patchToApply);
        } 
         // The three flags are taken once from the sets after the adjustments above and then steer
         // the rest of the method.
         boolean needMergeRequest; // by default, no merge request
         needMergeRequest = patchesToBeMerged.size() != 0 ? true : false;

         boolean hasNotNeededPatch; // by default, no superset or overlay patch
         hasNotNeededPatch = patchesNotNeeded.size() != 0 ? true : false;
         
         boolean hasCanGoPatches; // flag to look for the patch which can proceed without dependency
         hasCanGoPatches = patchesThatCanGoNow.size() != 0 ? true : false;

         String conflictPatches = "";
         String subsetPatches = "";

         // A second, separate conflict query supplies a rollback list for the composite subset
         // check, untouched by the set changes made above.
         ConflictMatrixOutput interOutput2 = PrereqAPI.checkConflictAgainstOHWithDetail_backup(oracleHomePath, patchToApply);
         PrereqSet patchesToBeRolledBack2 = new PrereqSet(interOutput2.getListOfPatchesThatNeedToBeRollback());
         // The composite subset check runs against the fresh rollback list, in apply mode.
         CompositePatchObject.isCompositeSubset(interOutput2, patchesToBeRolledBack2.getAllElements(), patchToApply[0], oracleHomePath, "apply");
         // If nothing can go and this patch is itself not needed, it is a subset of installed
         // patches. The columns with BUG_SUBSET in row 0 are listed, for example " 111 222", and
         // the apply fails.
         if (!hasCanGoPatches && patchesNotNeeded.contains(patchToApply[0]))
         {
           int ohOneOffs = interOutput.getColumnLength();
           StringBuffer supersetPatches = new StringBuffer();
           // Scans every installed-patch column of row 0 and keeps the IDs marked BUG_SUBSET.
           for (int i = 0; i < ohOneOffs; i++) {
             if (interOutput.getConflictType(0, i) == ConflictMatrixOutput.ConflictType.BUG_SUBSET) {
               supersetPatches.append(" ");
               supersetPatches.append(interOutput.getColumnPatchID(0,i));
             }
           }  
           OLogger.info("OUI-67072", new Object[] { 
                                        patchID,
                                        supersetPatches.toString(), 
                                        oracleHomePath
                                       });
           // Code 56 is set before the subset refusal.
           OPatchStateManagerFactory.getInstance().setErrorCode(56);
           throw new PrereqFailedException(
                         "The patch " + patchID + " you are trying to apply is " 
                       + "a subset patch of patch(es) [ " 
                       + supersetPatches.toString() + " ] registered in Oracle Home."
                       );
         }

         /**
          * This is to check whether by applying the patch the Component versions will rollback or not. 
          */
         CompositePatchObject.isCompositeAutoRollbackable(patchID, patchesToBeRolledBack.getAllElements(), patchesNotNeeded.getAllElements(), oracleHomePath);

         // The merge IDs are joined, each with a leading space, for example " 111 222".
         if (needMergeRequest) { 
            conflictPatches = "";
            // Walks the merge set after this patch was removed from it.
            for (int i = 0; i < patchesToBeMerged.size(); i++) {
                  conflictPatches = conflictPatches + " " + patchesToBeMerged.getElement(i).getID();
            }  
            // Snowball patches on a model-2 home only warn about the conflicts; other cases log
            // them and record the list with setOneOffToRoll.
            if (patchObject.getPatchType().equals("snowball") && modelCode == 2)
            {
               OLogger.warn("OUI-67627", new Object[] {
                           patchID, 
                           conflictPatches 
                           }
                           );
            }
            else
            {
              OLogger.onlyLogInfo("OUI-67619", new Object[] {
                           patchID, 
                           conflictPatches, 
                           oracleHomePath,
                            patchType1
                           }
                           );  
	            // Stores the remaining merge candidates in OPatchEnv for later steps to read.
	            OPatchEnv.setOneOffToRoll(patchesToBeMerged.getAllElements());
            }
         }

         // The not-needed IDs are joined the same way; the message differs depending on whether
         // auto-rollback is on for this home.
         if (hasNotNeededPatch) {
            subsetPatches = "";
            for (int i = 0; i < patchesNotNeeded.size(); i++) {
                  subsetPatches = subsetPatches + " " + patchesNotNeeded.getElement(i).getID();
            }          
            // Auto-rollback being on chooses message OUI-67620 over OUI-67626.
            if (Rules.shouldSwitchONAutoRollback(oracleHomePath)) {
               OLogger.info("OUI-67620", new Object[] { 
                            patchID, 
                            subsetPatches, 
                            oracleHomePath,
                            patchType1
                           });
            }
            else {
               OLogger.info("OUI-67626", new Object[] {
                            patchID, 
                            subsetPatches, 
                            oracleHomePath,
                            patchType1
                            });
            }
         }
         
         // If any rollback entry is also not needed, an error can follow: with the
         // error-on-bug-superset rule on, the apply exits with code 57.
         if( shouldConsiderNoBugSuperSet(patchesNotNeeded.getAllElements(), patchesToBeRolledBack.getAllElements()) == true ) {
            // Only this rule turns the overlap into a hard stop; without it the method carries on.
            if (Rules.shouldErrorOnBugSuperset()) {
               OPatchStateManagerFactory.getInstance().setErrorCode(57);
               String msg = OLogger.getString("OUI-67078",
                            new Object[] {   
                                patchID,
                                subsetPatches,
                                oracleHomePath
                            });
               throw new ExitOPatchException(msg);
            }            
         }
         
         /**
          * In this case OPatch checks whether Merge Request contains any online patch. 
          *  If yes we will throw an PrereqFailedException.
          *  If No, the user is asked whether to proceed.
          */
         if (needMergeRequest) {
       	   // The check uses the merge list taken straight from the conflict output, without the
       	   // removals above; any online patch in it stops the apply with code 58.
       	   if(OPatchSessionHelper.hasHotPatch(new PrereqSet(interOutput.getListOfPatchesToBeMerged()))){
               OPatchStateManagerFactory.getInstance().setErrorCode(58);
               OLogger.warn("OUI-67281", new Object[]{OPatchSessionHelper.getHotPatchIDs(new PrereqSet(interOutput.getListOfPatchesToBeMerged()))});
               throw new PrereqFailedException("Some Online Patch(es) has conflicts.");
            }        	 
         
            // The message shown to the user depends on the merge and not-needed flags and on
            // snowball with model 2.
            StringBuffer msg = new StringBuffer("");  
            // Both merge and not-needed present gives the combined text, OUI-67628 or OUI-67618.
            if( needMergeRequest == true && hasNotNeededPatch == true) {
               if (patchObject.getPatchType().equals("snowball") && modelCode == 2)
               {
                  msg = new StringBuffer(OLogger.getString("OUI-67628", new Object[] {
                                               patchID,
                                               subsetPatches,
                                               conflictPatches 
                                            }
                                          ));
               }
               else
               {
                  msg = new StringBuffer(OLogger.getString("OUI-67618", new Object[] {
                                               patchID,
                                               subsetPatches, 
                                               conflictPatches,
                                               patchType2
                                            }
                                          ));
               }
            }
            else if (patchObject.getPatchType().equals("snowball") && modelCode == 2)
            {
               // Snowball with model 2 and only merge conflicts uses OUI-67627.
               msg = new StringBuffer(OLogger.getString("OUI-67627", new Object[] {
                                             patchID,
                                             conflictPatches 
                                          }
                                       ));
            }
            else
            {
               msg = new StringBuffer(OLogger.getString("OUI-67617", new Object[] {
                                             patchID,
                                             conflictPatches,
                                             patchType2
                                          }
                                       ));
            }
            
            /**
            *  there are different prompts for the different type of patch
            *  For Interim Patch-The default answer is N
            *  For Patchset Update - The default answer is yes
            **/
            
            if( Rules.shouldPromptInCaseOfConflict(oracleHomePath) == true) {
               // Under the prompt rule, snowball patches always fail with code 59. Mini patch sets
               // prompt with default Yes (code 60 on No), and other patches prompt with default No
               // (code 61).
               if (patchObject.getPatchType().equals("snowball"))   
               {
                  OPatchStateManagerFactory.getInstance().setErrorCode(59);
                  buff = new StringBuffer(OLogger.getString("OUI-67091",
            				new Object[] {sessionName}));
                  throw new PrereqFailedException(buff.toString());
               }
               // The default answer depends on the patch kind: Yes for mini patch sets.
               if( isMiniPatchSet ) {
                  if (OPatchEnv.proceedWithOperationDefaultYes(msg) == false)
                  {
                     OPatchStateManagerFactory.getInstance().setErrorCode(60);
        		         buff = new StringBuffer(OLogger.getString("OUI-67091",
        		               new Object[] {sessionName}));
        		         throw new PrereqFailedException(buff.toString());
                  }
               }else{
                  // Default No for interim patches, so a silent run declines.
                  if( OPatchEnv.proceedWithOperationDefaultNo(msg)==false ) {
        		         OPatchStateManagerFactory.getInstance().setErrorCode(61);
        		         buff = new StringBuffer(OLogger.getString("OUI-67091", 
        		               new Object[] {sessionName}));
        		         throw new PrereqFailedException( buff.toString() ) ;
                  }
               }
            }
            else if(patchObject.getPatchType().equals("singleton")){
               // Without the prompt rule, singleton patches prompt with default Yes; declining
               // sets code 62.
               if(OPatchEnv.proceedWithOperationDefaultYes(msg) == false){
                  OPatchStateManagerFactory.getInstance().setErrorCode(62);
                  buff = new StringBuffer(OLogger.getString("OUI-67091",
                        new Object[] {sessionName}));
                  throw new PrereqFailedException(buff.toString());
               }
            }
            else {
               // Other types without the rule: snowball fails with code 63, everything else
               // prompts with default Yes.
               if (patchObject.getPatchType().equals("snowball"))
               {
                  OPatchStateManagerFactory.getInstance().setErrorCode(63);
                  buff = new StringBuffer(OLogger.getString("OUI-67091",
                        new Object[] {sessionName}));
                  throw new PrereqFailedException(buff.toString());
               }
               // Declining here also uses code 62 and the same message.
               if(OPatchEnv.proceedWithOperationDefaultYes(msg) == false){
                  OPatchStateManagerFactory.getInstance().setErrorCode(62);
                  buff = new StringBuffer(OLogger.getString("OUI-67091",
                        new Object[] {sessionName}));
                  throw new PrereqFailedException(buff.toString());
               }
            }
         } 
         
      /**
       * We need to check here the following conditions for the patches that can go
       * 1) patchesThatCanGoNow contains any Hot Patch and patchesToBeROlledBacl contains any Non Hot Patch
       * 2) patchesThatCanGoNow contains any Non Hot Patch  and patchesToBeROlledBack contains any Hot Patch
       * 
       * If any of the above satisfies Error should be thrown.
       */
        
        else if(hasNotNeededPatch==true)
        {
          // With no merge but some patches not needed, mixing online patches in the can-go set
          // with offline patches in the rollback set fails with code 64.
          if(OPatchSessionHelper.hasHotPatch(patchesThatCanGoNow) && OPatchSessionHelper.hasNonHotPatch(patchesToBeRolledBack) )
          {
            OPatchStateManagerFactory.getInstance().setErrorCode(64);
            throw new PrereqFailedException(OLogger.getString("OUI-67280",new Object[]{OPatchSessionHelper.getPatchIDs(patchesToBeRolledBack),OPatchSessionHelper.getHotPatchIDs(patchesThatCanGoNow)}));
          }
          else if(OPatchSessionHelper.hasNonHotPatch(patchesThatCanGoNow) && OPatchSessionHelper.hasHotPatch(patchesToBeRolledBack))
          {
            // The reverse mix, offline patches to go with online patches to roll back, fails with
            // code 65.
            OPatchStateManagerFactory.getInstance().setErrorCode(65);
            String msg1 = OLogger.getString("OUI-67279",new Object[]{OPatchSessionHelper.getHotPatchIDs(patchesToBeRolledBack),OPatchSessionHelper.getPatchIDs(patchesThatCanGoNow)});
            throw new PrereqFailedException(msg1);
          }         
        } 
        
        // Without auto-rollback, not-needed patches are removed from the rollback list, but this
        // patch is put back if it was in both. For example rollback {A, P} and not-needed {A, P}
        // give {} and then {P}.
        if (Rules.shouldSwitchONAutoRollback(oracleHomePath) == false) {
         /**
          * Without auto-rollback the patches that are not needed are dropped
          * from the rollback list, except the patch being applied.
          */
           boolean isPatchApplyPresent = false;
           // Records whether this patch sits in both lists before the delete removes it.
           if (patchesToBeRolledBack.contains(patchToApply[0]) == true) {
            if (patchesNotNeeded.contains(patchToApply[0])) {
              isPatchApplyPresent = true;
            }
          }
          // The set returned by delete becomes the new rollback list.
          patchesToBeRolledBack = patchesToBeRolledBack.delete(patchesNotNeeded);
          if (isPatchApplyPresent == true) {
            patchesToBeRolledBack.add(patchToApply[0]);
          }
        } else if (patchesToBeRolledBack.size() != 0) {
          // With auto-rollback on and something to roll back, OUI-67013 is shown.
          OLogger.info("OUI-67013");
        }
      // The final list is stored in OPatchEnv and also returned; processLocal treats a non-empty
      // result as an auto-rollback.
      OPatchEnv.setConflictPatches(patchesToBeRolledBack.getAllElements());
      return patchesToBeRolledBack.getAllElements();
   }
   protected static boolean shouldConsiderNoBugSuperSet(OneOffEntry[] notNeededOneOffs, OneOffEntry[] autoRollbackOneOffs) 
   {
      // Compares every rollback ID with every not-needed ID using exact, case-sensitive equality,
      // and returns true on the first match; empty arrays give false.
      for (int i = 0; i < autoRollbackOneOffs.length; i++) {
         String autoRollbackID = autoRollbackOneOffs[i].getID();
         for (int j = 0; j < notNeededOneOffs.length; j++) {
            // Stops at the first shared ID; the remaining pairs are not checked.
            if (autoRollbackID.equals(notNeededOneOffs[j].getID())) {
               return true;
            }
         }
      }
      return false;
   }
   
   protected static void processPrereqNotExecuted(Vector detail)
   throws RuntimeException   // propagate exception to processConflict()
   {
      StringBuffer buff = new StringBuffer("ApplySession::processPrereqNotExecuted()");
      OLogger.debug(buff);
   
      // Always ends in a RuntimeException. A null or empty detail gives a generic message.
      if( detail == null || detail.size() == 0 ){
            buff = new StringBuffer("Prerequisite API is not executed but no detail is available.");
         OLogger.log(OLogger.SEVERE, buff.toString());
            throw new RuntimeException( buff.toString() );
      }

      ArrayList list = new ArrayList();
      // Walks the detail vector in order: the first Exception is rethrown at once with its stack,
      // Strings are collected, and any other objects are ignored.
      for(int i=0; i<detail.size();i++){
         Object obj = detail.get(i);
         // An exception from the prerequisite API takes precedence over any strings collected so
         // far.
         if(obj instanceof Exception ){
            Exception e = (Exception)obj;
            buff = new StringBuffer("An exception occured when calling Pre-req. API. Detail: ");
            buff.append(e.getMessage());
               OLogger.log(OLogger.SEVERE, buff.toString());
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
         }
         // Plain strings become parts of the final message.
         if( obj instanceof String ){
            String s = (String)obj;
            list.add(s);
         }
      }
   
      // Strings are joined as "s1, s2, " with the trailing separator kept.
      buff = new StringBuffer("Pre-req. API didn't execute.  Detail: ");
      for (int i = 0; i < list.size(); i++) {
         String s = (String)list.get(i);
         buff.append(s);
         buff.append(", ");
      }
         OLogger.log(OLogger.SEVERE, buff.toString());
      // Reached only when the detail held strings or unknown objects and no exception; it still
      // ends in an exception.
      throw new RuntimeException( buff.toString() );
   }
   
    /**
    * Sentinel routine for apply patch on local node 
    * Following steps are involved here 
    * 1. Perform Set of pre-requisite , conflict check 
    * 2. Run the make
    * 3. Update the Inventory 
    * 
    * @param patchObject
    * @param oracleHomePath
    * @throws RuntimeException
    * @throws PrereqFailedException
    * @throws Error
    * @throws ExitOPatchException
    **/
   
   protected OPatchSessionHelper.LocalInfo processLocal(String patchLocation, String oracleHomePath,
                           PatchObject patchObject, boolean local, boolean minDowntime,
                           boolean allNode, boolean silent, boolean createInterimInventoryFile)
   throws RuntimeException,Error // propagate exception to process()
   {
      // Runs the whole local apply. It has two try blocks: the first prepares and checks and
      // cannot have touched the home; the second backs up and modifies.
      // setOracleHomeHasBeenModified marks the point after which failures become Error.
      String msg = null;
      StringBuffer buff = new StringBuffer ("ApplySession::processLocal()");
      OLogger.debug (buff);
      buff = new StringBuffer ("OPatchEnv:\n");
      buff.append (OPatchEnv.getToString());
      OLogger.debug (buff);

      String patchID = "";
      String cookedPatchID = "";
      // Both default to empty. oneOffsRollback is filled by processConflict or UtilSession. arp is
      // filled only after a real auto-rollback with system writes, and it drives the SQL steps
      // after the second try.
      OneOffEntry[] oneOffsRollback = new OneOffEntry[0];
      PatchObject[] arp = new PatchObject[0];
      
      // short cuts so that the code below is more readable
      boolean invRead = Rules.OUIRead_continue();
      // The three rule values are read once here and reused, so decisions later in this method all
      // see the same values.
      boolean invWrite = Rules.OUIWrite_continue();
      boolean systemWrite = Rules.SystemWrite_continue();
      
      boolean needRollback = false;

      // Overwritten from the patch object early in the first try; it and rolling feed the RAC
      // order and the shutdown and startup logic.
      boolean isShutdown = true;
      
      // when called from UtilSession, record the patch location in the environment
      if (calledFromUtil) {
        // Under UtilSession the patch location is recorded in OPatchEnv, and the session patch
        // object below is left alone.
        OPatchEnv.setPatchloc(patchLocation);
      }
      
      // The RAC values keep these defaults when the inventory is not read: "local system", no
      // remote nodes and no order.
      Rac.RacType racType = null;
      Rules.RacPatchOrder order = null;
      String[] remoteNodes = new String[0];
      String localNode = "local system";
      boolean rolling = false;
      RacProcessor.MinDowntimeNodeSelection selects = null;
        
      // Only a direct apply sets the session patch object.
      if (!calledFromUtil) {
        OPatchSession.setSessionPatchObject(patchObject);
      }
      
      // On a model-2 home, session properties, the original patch copy, the interim inventory
      // files and the backup for rollback are also skipped further down.
      int patchingModel = PatchingModel.returnModelCode(oracleHomePath);
      if(patchingModel == 2){
        OLogger.justlog(OLogger.INFO, "OPatch does not run init, pre and post script for snowball patch.");
      }

      try
      {
         // A direct apply announces the prerequisite phase and checks the patch profile first.
         if (!calledFromUtil) {
           OLogger.println(OLogger.getString("OUI-67910"));
           OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Running prerequisite checks");
           PatchObject[] objArr = new PatchObject[1];
           objArr[0] = patchObject;
           try {
             OPatchSessionHelper.getWlsPatchProfile(objArr);
           }
           catch (RuntimeException e) {
             throw e;
           }
         }

         
         patchID = patchObject.getPatchID();
         cookedPatchID = patchObject.getCookedPatchID();
         
         // The patch's shutdown and rolling flags feed the RAC patch order and the shutdown and
         // startup logic.
         isShutdown = patchObject.isShutdown();
         rolling = patchObject.isRolling();
               
         // Product prerequisites for a direct apply; failures pass through as
         // PrereqFailedException.
         try {
           // check prereqs required by all applicables, except
           //  component pre-reqs.
           if (!calledFromUtil) {
             OPatchSessionHelper.performPatchApplicableProductPrereq(oracleHomePath, patchObject);
           }
         }
         catch (PrereqFailedException e) {
            throw e;
         }
         
         // Patch storage is created before any step that writes under it: property files, backups,
         // RAC lists and the rollback script.
         setupPatchStorage(oracleHomePath, cookedPatchID);

         // setup the sql property file
         if (patchObject.isSqlRelatedActions()) {
           // A failed SQL property file setup is only logged; a failed online property setup is
           // fatal with code 21.
           boolean ok = OPatchEnv.setupSqlPropertyFile(oracleHomePath, cookedPatchID);
           if (ok == false) {
             buff = new StringBuffer("ApplySession::processLocal()->Problem in setting up sql property file");
             OLogger.debug(buff);
           }
            
         }
         
         // setup the online property file
         if(patchObject.isOnlinePatch()){
           // The online property file is needed only for online patches.
           boolean ok = OPatchEnv.setupOnlinePropertyFile(oracleHomePath);
           if (ok == false) {
              OPatchStateManagerFactory.getInstance().setErrorCode(21);
              throw new RuntimeException("Unable to setup online patch properties file.");
           }
         }
         
         // With inventory reads on, the home is loaded and locked, and the RAC layout is
         // discovered; without them the RAC type comes from Rac.getInstance(null).
         if (invRead) {
           OLogger.debug (new StringBuffer("ApplySession::processLocal() load the inventory"));
           // Replaces the field with the loaded services, which the later inventory steps use.
           rwServices = loadInventory (oracleHomePath);
           // Outside the FA two-phase mode, the installed copy action versions are handed to
           // CopyAction twice, once for system comparison.
           if (!OPatchEnv.isFATwoPhase()) {
             HashMap copyHash = OPatchSessionHelper.getCopyActionVer(rwServices);
             CopyAction.setHashMap(copyHash);
             CopyAction.setHashMapEnv(copyHash); // copy over to another copy for
                                       // system comparison
           }
           // An OCM validation failure sets code 25 and propagates, reaching the first catch-all
           // below.
           if (!calledFromUtil) {
             try {
               OPatchSessionHelper.validateOCMOption(oracleHomePath, rwServices);
             }
             catch (OCMException e) {
               OPatchStateManagerFactory.getInstance().setErrorCode(25);
               throw e;
             }
           }                       
           // process RAC nodes
           OPatchEnv.setDesiredHome(rwServices.isDesiredHome());
           // The local flag is cleared while the first RAC lookup runs, so the local node name
           // comes from the full cluster view. It is then restored, and the real RAC type is taken
           // with the second argument true.
           boolean islocal = OPatchEnv.isLocal();
           OPatchEnv.setLocal(false);
           Rac.RacType tempRacType = Rac.getInstance(rwServices);
           localNode = tempRacType.getLocalNode();
           OPatchEnv.setLocal(islocal);
           // The RAC type used from here on, after the local flag was restored.
           racType = Rac.getInstance(rwServices, true);
           if (racType != Rac.RacType.NO_RAC) {
              OPatchStateManagerFactory.getInstance().setCurrentState (
                                                    new RacTypeDetectState().getStateName());
           }
           // The order combines the RAC type with the command-line local, rolling, min-downtime,
           // all-node and silent settings.
           order = Rules.getRacPatchOrder(racType, local, rolling, minDowntime, allNode, silent);
           remoteNodes = racType.getRemoteNodes();
           OPatchEnv.setLocalNode(localNode);
           OPatchStateManagerFactory.getInstance().setCurrentState (
                                                new DiscoverOHState().getStateName(), false);
         }else{
           // No inventory load means no component, conflict or RAC discovery checks; only the RAC
           // type detail is logged.
           OLogger.debug(new StringBuffer("ApplySession::processLocal(): no inventory load, " +
           				"no comp. pre-req. check, no conflict check."));
           buff = new StringBuffer("ApplySession::processLocal(): getting racType with null homeInfo...:\n");
           OLogger.debug(buff);
           // Null home info gives a RAC type whose detail is logged for reference.
           racType = Rac.getInstance(null);
           buff = new StringBuffer(racType.getDetail());
           OLogger.debug(buff);
         }
         
         // The connect-string node check runs only for a direct apply.
         if(!calledFromUtil){
           validateConnectStringNodes(localNode, remoteNodes);
         }

         if (!calledFromUtil) {
           // check for SID addition
           PatchObject[] applyPatch = new PatchObject[1];
           applyPatch[0] = patchObject;
           try {
             // A failed SID addition check becomes PrereqFailedException with code 26, before any
             // init script runs.
             OPatchSessionHelper.checkIfSidAddition(oracleHomePath, applyPatch);
           }
           catch (RuntimeException e) {
             OPatchStateManagerFactory.getInstance().setErrorCode(26);
             PrereqFailedException pre = new PrereqFailedException (e.getMessage());
             pre.setStackTrace(e.getStackTrace());
             throw pre;
           }

           // init
           OPatchStateManagerFactory.getInstance().setCurrentState ("Init-script processing");
           buff = new StringBuffer ("   Process InitReadMeAction() ");
           OLogger.debug (buff);
           // Shows the init readme before the init script runs.
           patchObject.getInitReadMeAction().process();
         
           InitScriptAction initScript = patchObject.getInitScriptAction();
           // The init script arguments are "-apply <patch id> <init options>".
           StringBuffer tmpSb = new StringBuffer ("-apply");
           tmpSb.append (" ");
           tmpSb.append (patchID);
           tmpSb.append (" ");
           tmpSb.append (OPatchEnv.getInitopt());

           OLogger.justlog(OLogger.INFO, "Processing initScript " + initScript.getActionName());
           // A non-zero init return code logs OUI-67133 and aborts while the home is still
           // untouched.
           int initReturnVal = initScript.process (tmpSb.toString(), "apply", patchID);
           OLogger.justlog(OLogger.INFO, "Init script " + initScript.getActionName() + " processed.");
           // Any non-zero value counts as failure; there are no warning-only codes.
           if (initReturnVal != 0) {
             OLogger.error("OUI-67133", new Object[] { "INIT", Integer.toString(initReturnVal) });
             throw new RuntimeException ("Init Script failed.");
           }

           try {
             // Apply prerequisites run before conflict detection; only PrereqFailedException and
             // ExitOPatchException keep their type.
             OPatchStateManagerFactory.getInstance().setCurrentState("Prerequisite for apply");
             OPatchSessionHelper.runApplyPrereqs(oracleHomePath, 
                                                 new OneOffEntry[] { patchObject.toOneOffEntry(oracleHomePath) },
                                                 applyPatch,
                                                 new String[] { patchLocation });
             OPatchStateManagerFactory.getInstance().setCurrentState ("Patch conflict detection for apply patch");
             // The result of processConflict decides whether auto-rollback happens.
             oneOffsRollback = processConflict(oracleHomePath, patchObject);
           }
           catch (ExitOPatchException e) {
             throw e;
           }
           catch (PrereqFailedException e) {
             throw e;
           }
           catch (Throwable t) {
             // Any other failure in prerequisites or conflict detection is reported as a
             // prerequisite failure.
             PrereqFailedException pe = new PrereqFailedException(t);
             pe.setStackTrace(t.getStackTrace());
             throw pe;
           }
           
           // A non-empty list turns on auto-rollback and publishes the list in OPatchEnv.
           if (oneOffsRollback.length > 0) {
             needRollback = true;
             OPatchEnv.setNeedToRollback(true);
             OPatchEnv.setAutoRollbackList(oneOffsRollback);
           }
          
           // Print prereq. Results here
           OPatchStateManagerFactory.getInstance().printFollowingStates(oracleHomePath, new PatchObject[] { patchObject }, rwServices );

           // Prereq for auto-rollback patches
           OPatchStateManagerFactory.getInstance().setCurrentState ("Prerequisite for auto rollback");
           // Single-entry arrays of the applying patch, used by the auto-rollback prerequisites.
           PatchObject[] apPatchObjects = new PatchObject[1];
           PatchObject[] rbPatchObjects = new PatchObject[oneOffsRollback.length];
           OneOffEntry[] apOneOffs = new OneOffEntry[1];
           String[] apPatchLocs = new String[1];
           apPatchObjects[0] = patchObject; 
           apOneOffs[0] = patchObject.toOneOffEntry(oracleHomePath);
           apPatchLocs[0] = patchLocation;
         
           // Each rolled-back patch is loaded from the home by ID before its init script runs.
           for (int rbIter = 0; rbIter < oneOffsRollback.length; rbIter++) {
             String r_patchID = oneOffsRollback[rbIter].getID();
             rbPatchObjects[rbIter] = PatchObjectUtil.loadPatch(oracleHomePath, r_patchID);
           }
           
           // The loaded patches are handed to OPatchEnv for the library regeneration step.
           OPatchEnv.setArbPatchObjectsForRLib(rbPatchObjects);
           
           for (int rbIter = 0; rbIter < oneOffsRollback.length; rbIter++) {
             // loop thru all patchObjects and initialize its init readme and init script
             // action related
             PatchObject po = rbPatchObjects[rbIter];
             String rollbackCookedPatchID = po.getCookedPatchID();

             // The init readme and script of each patch come from its backup copy in patch
             // storage, which saveOriginalPatch wrote when that patch was applied.
             String prevAppliedPatchLocation = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, rollbackCookedPatchID);
             String initReadMeLoc = PatchObject.getInitReadMeFilePath(prevAppliedPatchLocation);
             String initScriptLoc = PatchObject.getInitScriptFilePath(prevAppliedPatchLocation);
            
             po.setInitReadMeAction(new InitReadMeAction (initReadMeLoc));
             po.setInitScriptAction(new InitScriptAction (initScriptLoc));
            
             po.getInitReadMeAction().process();
            
             InitScriptAction rollbackInitScript = po.getInitScriptAction();
             // Rollback init arguments are "-rollback <patch id> <init options>"; a non-zero
             // return aborts the same way as for apply.
             tmpSb = new StringBuffer ("-rollback");
             tmpSb.append (" ");
             tmpSb.append (po.getPatchID());
             tmpSb.append (" ");
             tmpSb.append (OPatchEnv.getInitopt());
            
             OLogger.justlog(OLogger.INFO, "Start the Rollback init script for Patch \"" 
                 + po.getPatchID());
             initReturnVal = rollbackInitScript.process (tmpSb.toString(), "rollback", po.getPatchID());
             OLogger.justlog(OLogger.INFO, "Finished the Rollback init script for Patch \"" 
                 + po.getPatchID());
             
             // Each rolled-back patch's init script must succeed before the next one runs.
             if (initReturnVal != 0) {
               OLogger.error("OUI-67133", new Object[] { "INIT", Integer.toString(initReturnVal) });
               throw new RuntimeException ("Init Script failed.");
             }
           }

           buff = new StringBuffer("Run all the prereqs related to apply.");
           OLogger.debug(buff);

           // Prerequisites specific to the auto-rollback run last, after all rollback init scripts
           // succeeded.
           OPatchSessionHelper.runAutoRollbackPrereqs(oracleHomePath, oneOffsRollback, rbPatchObjects, apOneOffs);

         }
         else
         {
           // initialized and it's called by UtilSession
           buff = new StringBuffer ("ApplySession::processLocal() component pre-req. checks");
           OLogger.debug (buff);
           // Under UtilSession the inventory is still loaded here, and the component check
           // replaces the direct-apply prerequisite path.
           rwServices = loadInventory (oracleHomePath);       
           // Optional components that fail are excluded and their actions marked failed inside the
           // check, so the returned object already reflects the exclusions.
           patchObject = componentPrereqCheck (rwServices, patchObject);

           buff = new StringBuffer ("Getting the autoRollback list from Utils");
           OLogger.debug (buff);
      
           // The auto-rollback list comes from UtilSession; null or empty leaves needRollback
           // false.
           OneOffEntry [] arOneOffs = UtilSession.getAutoRollbackList();
      
           // Only a non-empty list starts auto-rollback under UtilSession.
           if ((arOneOffs != null) &&
                (arOneOffs.length != 0)) {
             needRollback = true;
             oneOffsRollback = arOneOffs;
           }
         
           // check for composite filtered action if the said patch
           // is a composite patch
           CompositePatchObject.isCompositeAutoRollbackable(patchID, oneOffsRollback, oracleHomePath);
         }
         // After either branch, the jar tree and the archive grouping are prepared with the shared
         // filter set.
         OPatchSessionHelper.constructJarActionTree(patchObject,
             oracleHomePath, COMPOSITE_FILTEREDPATCHACTIONS);

         // Archive actions are grouped before the backup and apply steps use them.
         OPatchSessionHelper.clubArchiveActions(patchObject,
           COMPOSITE_FILTEREDPATCHACTIONS);
      }
      catch (PrereqFailedException e) {
        // Prerequisite failures pass through with their type.
        throw e;
      }
      catch (ExitOPatchException e) {
        throw e;
      }
      catch (UnsupportedOperationException e) {
        // this case is certain that OH is not modified because
        // this would have happened even before apply()
        buff = new StringBuffer("ApplySession failed to prepare the system. ");
        msg = e.getMessage();
        if (msg != null)
           buff.append(msg);

        buff.append("\n");
        buff.append("OPatch detects Platform ID ");
        // If the platform lookup throws, the message gets "(cannot get ID)" and then the initial
        // -1.
        int aruID = -1;    
        try {
          aruID = PatchObjectUtil.getARU_ID(oracleHomePath, rwServices);
        }catch(Throwable t){
          buff.append("(cannot get ID)");
        }
        
        buff.append(aruID);
        buff.append(" while this patch supports the following platforms: [ ");
        Platform[] ps = patchObject.getPlatforms();
        for (int i = 0; i < ps.length; i++) {
           Platform p = ps[i];
           String id = p.getID();
           String desc = p.getDesc();
           buff.append(id);
           buff.append(": ");
           buff.append(desc);
           buff.append(", ");
        }
        buff.append(" ]");
        OLogger.debug(buff);
        // The rewrapped exception lists the patch's supported platforms after the detected one.
        RuntimeException re1 = new RuntimeException(buff.toString());
        re1.setStackTrace(e.getStackTrace());
        throw re1;
      }
      catch (Throwable t) {
         // this case is certain that OH is not modified because
         // this would have happened even before apply()
         buff = new StringBuffer("ApplySession failed to prepare the system. ");
         // Any other preparation failure becomes a RuntimeException, since the home was not
         // modified yet.
         msg = t.getMessage();
         if (msg != null)
         {
            buff.append(msg);                
         }
         else
         {
            buff.append(" No detail available.");
         }
         OLogger.debug(buff);
         // The message gets the original detail or " No detail available." and keeps the stack.
         RuntimeException re2 = new RuntimeException(buff.toString());
         re2.setStackTrace(t.getStackTrace());
         throw re2;
      }
      
      try {
         // Direct applies announce the apply phase and run OCM processing; an OCM failure reaches
         // the catch-all below.
         if (!calledFromUtil) {
           OLogger.printlnOnConsole(OLogger.getString("OUI-67911"));
           OLogger.justlog(OLogger.INFO, "[OPSR-TIME] " + OLogger.getString("OUI-67911"));
           
           try {
             // OCMException is rethrown as it is.
             OPatchSessionHelper.processOCM(rwServices, oracleHomePath);
           }
           catch (OCMException e1) {
             throw e1;
           }
           catch (Exception ex) {
           }
         }
      
         // shutdown
         boolean shouldPromptForShutdown = patchObject.shouldPromptForShutdown();
         // Shutdown and node selection run only when the patch asks to prompt for shutdown;
         // otherwise an empty selection with no nodes is used.
         if (shouldPromptForShutdown) {
            buff = new StringBuffer("ApplySession: processes shutdown logics.");
            OLogger.debug (buff);
            selects = RacProcessor.shutDownLogicsForProcessLocal(sessionName, oracleHomePath,
                                                 racType, order, localNode, remoteNodes, isShutdown, 
                                                 patchObject.getShutdownMsg());
         }
         else {
            buff = new StringBuffer("ApplySession: skips shutdown logics ");
            buff.append("per PatchObject's request or Oracle Home is Stand Alone Home");
            OLogger.debug (buff);
            // Empty node lists make the later remote step treat nothing as preselected.
            String[] firstSet = new String[0];
            String[] leftNodes = new String[0];
            selects = new RacProcessor.MinDowntimeNodeSelection(firstSet, leftNodes);
         }

         // creating SessionProperty file (NApply writes its own for the whole session)
      
         if (!calledFromUtil && (systemWrite || invWrite)) {
           // The session property file lists this patch and the IDs it triggers for rollback; it
           // is written only for a direct apply with some write allowed and a home model other
           // than 2.
           String[] patchIDs = new String[1];
           patchIDs[0] = patchID;
           String[] triggeredPatchIDs = new String[oneOffsRollback.length];
           for (int i = 0; i<oneOffsRollback.length; i++) {
              triggeredPatchIDs[i] = oneOffsRollback[i].getID();
           }

	   // The model code is read again here from OPatchEnv's home, not from the local variable.
	   if (PatchingModel.returnModelCode(OPatchEnv.getOracleHome()) != 2){		
             OPatchSessionHelper.createSessionProperties(oracleHomePath, 
                                                         getSessionName(),
                                                         patchObject.getCookedPatchID(),
                                                         patchIDs,
                                                         triggeredPatchIDs);
	   }
         }

         // The original patch is copied into storage only with system writes and a home model
         // other than 2.
         if (systemWrite) {
           // save original patch, including readme
           OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Saving patch " + patchObject.getPatchID() 
               + " in patch storage");
            // The copy is made before the backups, so a later rollback can find the patch's
            // scripts.
            if (PatchingModel.returnModelCode(OPatchEnv.getOracleHome()) != 2){           
              saveOriginalPatch(oracleHomePath, cookedPatchID, patchLocation);
            }
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Finished saving patch " + patchObject.getPatchID()
                + " to patch storage");
         }

         // The state name is set so a failure in the backup is reported as this phase.
         OPatchStateManagerFactory.getInstance().setCurrentState ("Back up for restore");
         
         OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Backing up patch " + patchID + " for restore");
      
         // message headline
         if (!calledFromUtil) {      
           OLogger.println(OLogger.getString("OUI-67912"));
         }
         
         // Backup actions and prepare restore
         if (!calledFromUtil || patchObject.isSqlRelatedActions()) {
           // A direct apply always backs up for restore; under UtilSession only patches with SQL
           // actions do. Any failure becomes a restore-type backup error, which the outer catch
           // reports as "failed to prepare".
           try {
             backupPatchActionsAndCreateRestoreFile(oracleHomePath, patchObject);
           }catch(Throwable t) {
             // Marking it a restore failure tells the outer handler the home was not modified.
             BackupFailureException b1 = 
               new BackupFailureException("Backup for restore failed. No Actions",t.getCause());
             b1.setStackTrace(t.getStackTrace());
             b1.setRestoreFailure();
             throw b1;
           }
           // The library regeneration backup directory is prepared after a successful restore
           // backup.
           OPatchSessionHelper.setupRLibBackupDir(oracleHomePath, patchObject.getCookedPatchID());
         }
         
         OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Finished backing up patch " 
            + patchID + " for restore");
            
         // The interim and record inventory files are deleted and rewritten before any file
         // changes, so the inventory can be rolled back after a failure.
         if (createInterimInventoryFile) {
            // create interim_inventory.txt file, record_inventory.txt file
            // These files can be generated before any copy/patch actions
            // performed in order to rollback the inventory in case of failure.
   
            String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
            // Both file locations are derived from the home.
            String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath);
			
			OLogger.printlnOnLog(OLogger.INFO, "******* create file " + sInterim);
			
            File fInterim = null;
			
            // Any existing file is deleted first, so the recorded entries below start fresh.
            fInterim = new File(sInterim);
            if (fInterim.exists()) {
              fInterim.delete();
            }
            File frInterim = null;
            
            frInterim = new File(rInterim);
            if (frInterim.exists()) {
               frInterim.delete();
            }
            FileWriter fw = null;
            BufferedWriter interimWrite = null;
            try {
               // Skipped for model-2 homes. Both files first get the recorded entries; the interim
               // file then gets lines such as "12345:apply:111,222" and "678:rollback:333,444" for
               // each auto-rollback patch.
               if (PatchingModel.returnModelCode(OPatchEnv.getOracleHome()) != 2){
                 //write out the interim file
                 OPatchSessionHelper.writeRecordedEntries(fInterim, "apply", rwServices);
                 //write out the record inventory file
                 OPatchSessionHelper.writeRecordedEntries(frInterim, "apply", rwServices);

                 // Opened in append mode so these lines go after the recorded entries.
                 fw = new FileWriter(fInterim, true);    // true: append mode
                 interimWrite = new BufferedWriter(fw);
                 String comment = "# apply: the patch to be applied.\n";
                 interimWrite.write(comment);
                 StringBuffer line = new StringBuffer();
                 // Bug IDs are joined with commas and no trailing comma.
                 line.append(patchID).append(":apply:");
                 Bug[] bugs = patchObject.getBugsToFix();
                 for (int j = 0; j < bugs.length; j++) {
                     String bID = bugs[j].getBugID();
                     line.append(bID);
                     if (j < bugs.length - 1)
                       line.append(",");
                 }
                 line.append("\n");
                interimWrite.write(line.toString());
                interimWrite.flush();
	 
                 // Each rolled-back patch gets a line with its ID, ":rollback:" and its fixed bug
                 // IDs.
                 comment = "# apply: list of patches to be auto-rolled back.\n";
                 interimWrite.write(comment);
                 for (int i = 0; i < oneOffsRollback.length; i++) {
                     line = new StringBuffer();
                     OneOffEntry po = oneOffsRollback[i];
                     String id = po.getID();
                     // The same format as the apply line, using the installed entry's bug list.
                     line.append(id).append(":rollback:");
                     String[] sBugs = po.getBugIDsFixed();
                     for (int j = 0; j < sBugs.length; j++) {
                         String bID = sBugs[j];
                         line.append(bID);
                         if (j < sBugs.length - 1)
                             line.append(",");
                     }
                     line.append("\n");
                     interimWrite.write(line.toString());
                     interimWrite.flush();
                 }
                 interimWrite.close();
                 fw.close();
               }
            }catch (Exception e) {
            }
         }//createInterimInventoryFile
         
         /** 
          * Special routine for Auto-Rollback
          */
         if (needRollback) {
            // Auto-rollback runs after the restore backup and before this patch's rollback backup.
            OPatchStateManagerFactory.getInstance().setCurrentState ("Patch conflict resolution for apply patch");
            int len = oneOffsRollback.length;
            // Sized now and filled in sorted order as each rollback succeeds.
            rolledBackPatcheObjects = new PatchObject[len];
            
            StringBuffer tmpS = new StringBuffer ("Following Patches will be rollbacked: ");
            StringBuffer bugList = new StringBuffer();
            for (int i = 0; i < oneOffsRollback.length; i++) {
               bugList.append(" ");
               bugList.append(oneOffsRollback[i].getID());
            }
            tmpS.append(bugList);
            OLogger.debug(tmpS);
            
            // Report mode prints the list of patches that would be rolled back.
            if (OPatchEnv.isReport()) {
              buff = new StringBuffer ("\n[Report] The following patches ");
              buff.append ("will be rolled back: ");
              buff.append (bugList.toString());
              OLogger.println(buff.toString());
            }
            
            // Holds the loaded patch objects, indexed like the rollback entries until sorted.
            PatchObject[] r_patchObjectList = new PatchObject[len];  // prepare the patch objects to rollback
          
            // The backup flag is on only during the rollback patches' restore backups; both the
            // success and the failure paths turn it off again.
            if (systemWrite) {
              OPatchEnv.setAutoRollbackBackup(true);
            }
            
            for (int i = 0; i < len; i++) {
              // loop thru all patches to be auto-rollback
              String r_patchID = oneOffsRollback[i].getID();
              // Each patch to roll back is loaded from the home's patch storage.
              PatchObject r_patchObject
                    = PatchObjectUtil.loadPatch(oracleHomePath, r_patchID);
              // The readme and script paths point into each patch's own backup copy of its
              // original patch.
              String prevAppliedPatchLocation = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, r_patchObject.getCookedPatchID());
                  
              /** Add the readme/script info**/
              String preReadMeLoc = PatchObject.getPreReadMeFilePath(prevAppliedPatchLocation);
              // The same six actions as for apply, taken from the stored copy.
              String postReadMeLoc = PatchObject.getPostReadMeFilePath(prevAppliedPatchLocation);
              String initReadMeLoc = PatchObject.getInitReadMeFilePath(prevAppliedPatchLocation);
              String preScriptLoc = PatchObject.getPreScriptFilePath(prevAppliedPatchLocation);
              String postScriptLoc = PatchObject.getPostScriptFilePath(prevAppliedPatchLocation);
              String initScriptLoc = PatchObject.getInitScriptFilePath(prevAppliedPatchLocation);
              r_patchObject.setPreReadMeAction (new PreReadMeAction (preReadMeLoc));
              r_patchObject.setPostReadMeAction (new PostReadMeAction (postReadMeLoc));
              r_patchObject.setInitReadMeAction (new InitReadMeAction (initReadMeLoc));
              r_patchObject.setPreScriptAction (new PreScriptAction (preScriptLoc));
              r_patchObject.setPostScriptAction (new PostScriptAction (postScriptLoc));
              r_patchObject.setInitScriptAction (new InitScriptAction (initScriptLoc));
                
              // Under UtilSession, the per-patch checks and prompts and the restore file creation
              // are turned off for each rolled-back patch.
              if(calledFromUtil){ // true in the case of UtilSession calling ApplySession
                r_patchObject.disableFuserCheck();
	            r_patchObject.disablePromptForShutdown();
	            r_patchObject.disablePromptForStartup();
	            r_patchObject.disableRestoreFileCreation();
	            r_patchObject.disableSystemCommandCheck();
              }      
              r_patchObjectList[i] = r_patchObject;

              // Each rolled-back patch gets a restore backup tied to the applying patch. A failure
              // sets code 71, clears the backup flag and counts as a restore failure.
              if (systemWrite) {
	        boolean calledFromApply = true;
		try {
		  // The flag calledFromApply tells RollbackSession which caller is backing up.
		  RollbackSession.backupPatchActionsAndCreateRestoreFile(oracleHomePath, r_patchObject ,calledFromApply,patchObject);
                }catch(Throwable t){
		  OPatchStateManagerFactory.getInstance().setErrorCode(71);
                  BackupFailureException b1 = new BackupFailureException("Backup for restore failed. No Actions", t.getCause());
		  b1.setStackTrace(t.getStackTrace());
        	  b1.setRestoreFailure();
        	  // The flag is reset before the throw so no later step sees it still on.
        	  OPatchEnv.setAutoRollbackBackup(false);
                  throw b1;
                }
              }
            }
            // Archive actions are grouped for every rolled-back patch before any rollback runs.
            for (int i = 0; i < r_patchObjectList.length; i++) {
              OPatchSessionHelper.clubArchiveActions(r_patchObjectList[i], 
                 COMPOSITE_FILTEREDPATCHACTIONS);
            }

            // With system writes the rollbacks really happen; without them only the inventory
            // entries are removed further down.
            if (systemWrite) {
              // The triggered patches are recorded on the session for a direct apply, or on
              // MergedPatchObject under UtilSession.
              if( !calledFromUtil ){
                OPatchSession.setTriggeredPatchObjects(r_patchObjectList);
              }else{
                MergedPatchObject.setTriggeredPatchObjects(Arrays.asList(r_patchObjectList));
              }
	      // shutting down database
              OLogger.debug( new StringBuffer("Shutting down database after " +
               "backup up for restore"));
      	      // Databases are shut down after the restore backups and before files are rolled
      	      // back.
      	      SQLUtilities.shutdownAllDB(oracleHomePath);
              // The backup phase is over, so the flag is turned off.
              OPatchEnv.setAutoRollbackBackup(false);
              // sort the r_patchObjects in an order
              r_patchObjectList = OPatchSessionHelper.sortOnOverlay(r_patchObjectList, false);

	            // The auto-rollback RAC lists and the MP final are built before rolling back.
	            // allPatches holds the applying patch first and then the sorted rollbacks; for
	            // example two rollbacks give three entries.
	            try {
	              buff = new StringBuffer("  Creating autoFp, autoFr, and autoDr.");
                OLogger.debug (buff);
                generateAutoRacFile(oracleHomePath, patchObject, 
                                        r_patchObjectList);
                buff = new StringBuffer("  Creating Mp-final.");
                OLogger.debug (buff);
	              // One slot for this patch plus one per rolled-back patch.
	              int size = 1 + r_patchObjectList.length;
	              PatchObject[] allPatches = new PatchObject[size];
	              allPatches[0] = patchObject;
	              for (int r = 0; r < r_patchObjectList.length; r++)
	                allPatches[r+1] = r_patchObjectList[r];
	              OPatchSessionHelper.createMPFinal(oracleHomePath, cookedPatchID, allPatches);
	            }
	            catch (IOException e) {
	              // Any IOException from list creation becomes a RuntimeException; after the
	              // restore backup this still counts as a preparation failure.
	              buff = new StringBuffer ("Failed to create auto-rollback file/dir/make list: ");
	              buff.append (e.getMessage());
	              OLogger.debug (buff);
	              RuntimeException ex = new RuntimeException (buff.toString());
	              ex.setStackTrace(e.getStackTrace());
	              throw ex;
	            }
              // loop through r_patchObjectList next
              for (int i = 0; i < len; i++) {
                // Rolls back in the order produced by sortOnOverlay; each patch gets its own jar
                // tree built first.
                PatchObject r_patchObject = r_patchObjectList[i];
                String r_patchID = r_patchObject.getPatchID();
                // A fresh rollback session per patch, named by its patch ID.
                RollbackSession r_session = new RollbackSession(r_patchID, false);
              
                tmpS = new StringBuffer ("RollingBack Patch ID: ");
                tmpS.append(r_patchObject.getPatchID());
                OLogger.debug (tmpS);
                if (r_patchObject.getPatchInventory().isMiniPatchSet())
                {
                  OLogger.info("OUI-67615", new Object[] {
                        sessionName,
                        r_patchObject.getPatchID(),
                        oracleHomePath
                     });
                }
                else
                {
                  OLogger.onlyLogInfo("OUI-67087", new Object[] {
                        sessionName,
                        r_patchObject.getPatchID(),
                        oracleHomePath
                     });
                  OLogger.println(OLogger.getString("OUI-67914",
                        new Object[] { r_patchObject.getPatchID(), oracleHomePath }));
                }
            
                boolean calledFromApply = true;
                OLogger.justlog(OLogger.INFO, "Starting auto rollback of patch " + r_patchID);
                // The jar tree for this patch is built with the shared filter set before it is
                // rolled back.
                OPatchSessionHelper.constructJarActionTree(r_patchObject, oracleHomePath, COMPOSITE_FILTEREDPATCHACTIONS); 
                // Rolls back this one patch against the shared inventory services and the local
                // node, with the applying patch as context.
                r_session.autoRollback(oracleHomePath, rwServices, r_patchObject, localNode, calledFromApply, patchObject);
                OLogger.justlog(OLogger.INFO, "Finished auto rollback of patch " + r_patchID);
                // The slot is filled only after that patch's rollback returned.
                rolledBackPatcheObjects[i] = r_patchObject;
              }
            
              // non-symmetric autorollback: perform non-symmetric rollback instruction
              RollbackSession.autoRollbackDelayedActions(true, r_patchObjectList, oracleHomePath);

              // arp is set only on this path, so the SQL steps run only for patches whose files
              // were really rolled back.
              arp = r_patchObjectList;

            }
            else {
                // Without system writes, the objects are kept as rolled back and, unless in report
                // mode, removed from the inventory only.
                rolledBackPatcheObjects = r_patchObjectList; 
                // Report mode neither logs nor removes anything here.
                if (OPatchEnv.isReport() == false) {  
                  for (int patchLength = 0; patchLength < r_patchObjectList.length; patchLength++) {
                    OLogger.info ("OUI-67120", new Object[] { 
                    sessionName, 
                    r_patchObjectList[patchLength].getPatchID() 
                    });
                    // remove the auto-rolled back patch from 
                    // the inventory but not from the system!
                    rwServices.remove(r_patchObjectList[patchLength]);
                  }
                }
            }
            // The applying patch's jar tree is rebuilt after the rollback work, with the same
            // filter set.
            OPatchSessionHelper.constructJarActionTree(patchObject, 
                oracleHomePath, COMPOSITE_FILTEREDPATCHACTIONS); 
            // The rolled-back patch list is handed to OPatchUtilHelper together with the home.
            OPatchUtilHelper.setAutoRollbackOneOffs(rolledBackPatcheObjects,
                     oracleHomePath);
         }
         else {  // no auto-rollback
            // shutting down database
            OLogger.debug( new StringBuffer("Shutting down database after " +
               "backup up for restore"));
      	    // Without auto-rollback, databases are shut down before the RAC lists and the MP final
      	    // are built for this patch alone.
      	    SQLUtilities.shutdownAllDB(oracleHomePath);

            PatchObject[] allPatches = new PatchObject[1];
            allPatches[0] = patchObject;
            try {                  
              buff = new StringBuffer ("ApplySession creates FP and DP file list for non-autorb case.");
              OLogger.debug (buff);
              // Builds the plain RAC lists for this patch only.
              generateRacFiles(oracleHomePath, patchObject);
              buff = new StringBuffer ("ApplySession::createMPFinal() for non-autorb case, ");
              buff.append  ( "use this patch Make Actions to create the file, cooked patchID = ");
              buff.append  ( cookedPatchID );
              OLogger.debug (buff);
              // The MP final comes from this patch's make actions alone.
              OPatchSessionHelper.createMPFinal(oracleHomePath, cookedPatchID, allPatches);
            }
            catch (IOException e) {
              throw e;
            }
         } 
	
          // The auto-rollback notice is shown only when the rollbacks really touched the system.
          if (needRollback && systemWrite) {
             OLogger.info( "OUI-67166", new Object[] { patchID } );
          }
         
         OPatchStateManagerFactory.getInstance().setCurrentState ("Back up for rollback");
         OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Backing up patch " + patchObject.getPatchID() 
              + " for rollback");
         // The rollback backup is taken only with system writes on a home model other than 2. A
         // failure is marked as a rollback failure, which the outer handler turns into an Error.
         if (systemWrite && patchingModel != 2) {
          	// make the patch object create the rollback (backupForRollback())         
            try {
              buff = new StringBuffer("ApplySession: back up files for system roll-back");
              OLogger.log (OLogger.FINE, buff.toString());
              
              buff = new StringBuffer("ApplySession: calling PatchObject::backupForRollback()");
              OLogger.debug (buff);
              // The patch object copies the files it will change, so the apply can be undone
              // later.
              patchObject.backupForRollback(oracleHomePath, sessionName);
            }
            catch (RuntimeException e) {
              buff = new StringBuffer("   PatchObject::backupForRollback() throws RuntimeException");
              OLogger.debug (buff);
              
              // The message and cause are kept, and the rollback-failure mark selects the Error
              // path.
              BackupFailureException b1 = 
                new BackupFailureException(e.getMessage(),e.getCause());
              b1.setStackTrace(e.getStackTrace());
              b1.setRollbackFailure();
              throw b1;             
            }
         
         }
         OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Finished backing up patch " + patchObject.getPatchID()
              + " for rollback");
            // shutting down database
            OLogger.debug( new StringBuffer("Shutting down database after " +
             "backup up for rollback"));
      	    // Databases are shut down again after the rollback backup and before the system is
      	    // modified.
      	    SQLUtilities.shutdownAllDB(oracleHomePath); 
         
         if(systemWrite){
            // From this point the home counts as modified, so later failures are raised as Error
            // instead of RuntimeException.
            OPatchSession.setOracleHomeHasBeenModified(this);
         }
         // Execute pre-read & pre-script
         String pid = patchObject.getPatchID();
         // The pre readme always runs; the pre-script can be skipped by a flag.
         patchObject.getPreReadMeAction().process();

         // if not excluded, execute pre-script
         if ( !OPatchEnv.isNoPreScript() ) {
           // The state name is set so pre-script failures are reported under this phase.
           OPatchStateManagerFactory.getInstance().setCurrentState ("Pre-script processing");
           PreScriptAction preScript = patchObject.getPreScriptAction();
           String preArg = OPatchSessionHelper.getPreScriptActionArgument(pid);
           // The pre-script gets the argument from getPreScriptActionArgument plus the mode
           // "apply" and the patch ID.
           int preReturnVal = preScript.process(preArg, "apply", pid);
           if (preReturnVal != 0)
           {
              String preMsg = OLogger.getString("OUI-67133", new Object[] { "PRE", Integer.toString(preReturnVal) });
              OLogger.warn( "OUI-67133", new Object[] { "PRE", Integer.toString(preReturnVal) });
              // A non-zero pre-script result always warns. The patch's exit-on-pre-error flag
              // aborts with code 101; otherwise the continue rule decides whether to abort.
              if (patchObject.isExitIfPreScriptError())
              {
                OPatchStateManagerFactory.getInstance().setErrorCode(101);
                String exitIfPreErrMsg = OLogger.getString("OUI-67717", new Object[] {patchObject.getPatchID()});
                throw new RuntimeException (exitIfPreErrMsg);
              }
              // With an empty argument, the continue rule alone decides whether a pre-script
              // failure stops the apply.
              if ( !(Rules.shouldContinueInCaseOfPrePostError("")) )
              {
                 throw new RuntimeException (preMsg);
              }
           }
         }
                  
         OPatchStateManagerFactory.getInstance().setCurrentState ("Patch Oracle Home for apply");

         // The system and inventory change; its failure is already turned into RuntimeException or
         // only warned, depending on the ignore rule.
         rwServices = apply(oracleHomePath, patchObject, rwServices);
         // No verify call runs after the apply; this line only records that in the log.
         OLogger.printlnOnLog("ApplySession: Skip patch verification.\n");
      // A post readme failure is printed and ignored, so the post-script and delayed actions still
      // run.
      try{
        PostReadMeAction postRead = patchObject.getPostReadMeAction();
        postRead.process(); 
      } catch(Throwable t){
        buff = new StringBuffer("ApplySession::processLocal(): PostReadMeAction failed: ");
        msg = t.getMessage();
        if (msg != null)
        {
           buff.append(msg);                
        }
        else
        {
           buff.append("no detail available");
        }
        OLogger.println(buff.toString());
      }
    
      
      // A non-zero post-script result warns; unless the continue rule allows it, the apply fails
      // with code 201, and the home is already marked modified.
      if ( !OPatchEnv.isNoPostScript() ) {
        OPatchStateManagerFactory.getInstance().setCurrentState ("Post-script processing");
        PostScriptAction postScript = patchObject.getPostScriptAction();
        String postArg = OPatchSessionHelper.getPostScriptActionArgument(pid);
        int postReturnVal = postScript.process(postArg, "apply", pid);
        if (postReturnVal != 0)
        {
           String postMsg = OLogger.getString("OUI-67133", new Object[] { "POST", Integer.toString(postReturnVal) });
           OLogger.warn( "OUI-67133", new Object[] { "POST", Integer.toString(postReturnVal) });
           // The same continue rule as for the pre-script decides here.
           if ( !(Rules.shouldContinueInCaseOfPrePostError("")) )
           {
	     OPatchStateManagerFactory.getInstance().setErrorCode(201);
             throw new RuntimeException (postMsg);
           }
        }
      }
      
      try {
         // Delayed actions run last; any exception, including the user declining to continue,
         // becomes a RuntimeException.
         applyDelayedActions(patchObject,oracleHomePath);
      }catch (Exception e) {         
         throw new RuntimeException (e);
      }
      }
      catch (ExitOPatchException e) {
         // check if Oracle Home is touched or not
         // if so, throws an Error; otherwise a RuntimeException
         if (e.isSysmodFailed()) {
            // A system-change failure on an unmodified home stays an ExitOPatchException with a
            // prefix; on a modified home it becomes an Error. ExitOPatchExceptions that are not
            // system-change failures are rethrown unchanged.
            if (OPatchSession.isOracleHomeHasBeenModified() == false) {
              buff = new StringBuffer ("Oracle Home is not modified. ");
              buff.append(e.getMessage());
              OLogger.debug(buff);
              ExitOPatchException re1 = new ExitOPatchException(buff.toString());
              re1.setStackTrace(e.getStackTrace());
              throw re1;
            }
            // exit failed
            String tmpS = OLogger.getString ( "OUI-67218", new Object[] { "ApplySession", e.getMessage() });
            // Error here means the home was modified and the exit failed.
            Error er = new Error (tmpS);
            er.setStackTrace(e.getStackTrace());
            throw er; 
           }
         // Other exit exceptions pass through unchanged.
         throw e; 
      }
      catch (BackupFailureException e) {
        // Restore-backup failures happened before any change, so they become RuntimeException;
        // rollback-backup failures become Error.
        if(e.isRestoreFailure()){
          // Oracle Home is not modified yet
          // because the restore backup failed.
          buff = new StringBuffer("ApplySession failed to prepare the system. ");
          buff.append(e.getMessage());
          OLogger.debug(buff);
          RuntimeException re1 = new RuntimeException(buff.toString());
          re1.setStackTrace(e.getStackTrace());
          throw re1;
        }
        // backup failure, exit failed
        String tmpS = OLogger.getString ( "OUI-67218", new Object[] { "ApplySession", e.getMessage() });
        // A failed rollback backup after the restore backup is reported as Error.
        Error er = new Error(tmpS);
        er.setStackTrace(e.getStackTrace());
        throw er;
      }
      catch (Throwable t) {
        // The modified flag set just before the pre readme decides whether a generic failure is a
        // RuntimeException or an Error.
        if (OPatchSession.isOracleHomeHasBeenModified() == false) {
          buff = new StringBuffer ("ApplySession failed but Oracle Home has not been modified.");
          OLogger.debug(buff);
          RuntimeException re1 = new RuntimeException (buff.toString() + t.getMessage());
          re1.setStackTrace(t.getStackTrace());
          throw re1;
        }
        // exit failed
        String tmpS = OLogger.getString ( "OUI-67218", new Object[] { "ApplySession", t.getMessage() });
        // OUI-67218 names the session and the failure detail.
        Error er = new Error(tmpS);
        er.setStackTrace(t.getStackTrace());
        throw er; 
      } 

      // Past this point the local apply has succeeded; the remaining SQL and property steps only
      // warn on failure.
      OPatchStateManagerFactory.getInstance().setCurrentState ("Run custom SQL file");

      /**
       *  Run the custom sql available in patchmd.xml for the auto-rolled back
       *  patches and for the patch being applied.
       */ 
      if (!calledFromUtil) {

        // Custom SQL for each auto-rolled-back patch runs only while SQL running is enabled. arp
        // is empty unless the rollbacks really touched the system, so nothing runs otherwise.
        for (int i = 0; i < arp.length && OPatchEnv.isRunSql(); i++) 
        {
          // Each rolled-back patch's SQL file is found in its stored original copy.
          String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, arp[i].getCookedPatchID());
          // false selects the rollback SQL of that patch's metadata.
          PatchmdXml rollbackSql = new PatchmdXml(oracleHomePath, originalPatchLoc,
                                                  false, arp[i].getAllIncludedCopyActions(), arp[i].getPatchID());
          String rollbackSqlPath = rollbackSql.getSqlPath();
          // A null or empty path means there is nothing to run.
          if(rollbackSqlPath!=null && !rollbackSqlPath.equals(""))
          {
            try {
              OLogger.println(OLogger.getString("OUI-67272", new Object[] { "auto-rollback",rollbackSqlPath, arp[i].getPatchID() }));
              // A failing SQL script is logged and warned and does not stop the remaining scripts.
              OPatchSessionHelper.runSqlScript(rollbackSqlPath, arp[i].getPatchInventory().isSqlMigrate());
            }
            catch(RuntimeException e){
              OLogger.printStackTrace(e);
              OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
              OLogger.warn(OLogger.getString("OUI-67273", new Object[] {"auto-rollback", rollbackSqlPath,  arp[i].getPatchID() }));
            }
          }
        }  
        
        // The apply SQL comes from the patch location itself, with true selecting the apply side.
        PatchmdXml applySql = new PatchmdXml(oracleHomePath, patchLocation,
                                                  true, patchObject.getAllIncludedCopyActions(), patchObject.getPatchID());
        String applySqlPath = applySql.getSqlPath();
        // Runs only if a path exists and SQL running is enabled.
        if(applySqlPath!=null && !applySqlPath.equals("") && OPatchEnv.isRunSql())
        {
          try {
            OLogger.println(OLogger.getString("OUI-67272", new Object[] { "apply", applySqlPath, patchObject.getPatchID() }));
            OPatchSessionHelper.runSqlScript(applySqlPath, patchObject.getPatchInventory().isSqlMigrate());
          }
          catch(RuntimeException e){
            OLogger.printStackTrace(e);
            OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
            OLogger.warn(OLogger.getString("OUI-67273", new Object[] { "apply", applySqlPath,  patchObject.getPatchID() }));
          }
        }
        // running custom script if there is any
        try {
          // The custom script runs after the SQL; its failure is only warned with the script path.
          OPatchSession.runCustomScript();
        }
        catch(RuntimeException e){
          OLogger.printStackTrace(e);
          OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
          OLogger.warn("OUI-67266", new Object[] { OPatchEnv.getSqlScriptFilePath()  });
        }
        
        
        // remove the SIDs from the sql property files of the auto-rolled back patches
        if(OPatchEnv.isRunSql()){
           // SIDs are removed from the SQL property files of rolled-back patches that have SQL
           // actions.
           for(int i=0; i<arp.length; i++){
              if(arp[i].isSqlRelatedActions()){
                 OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHomePath, arp[i].getCookedPatchID());
              }
           }
        }
        
         // Records in this patch's SQL property file whether SQL ran and for which SIDs; RUNSQL is
         // "unknown" when it did not run.
         Properties prop = new Properties();
         // Both SQL running and SQL actions in the patch are needed for a "true" value.
         if ( OPatchEnv.isRunSql() && patchObject.isSqlRelatedActions() ) {
            prop.setProperty("RUNSQL", "true" );
            String[] sidArray = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            String lNode = OPatchEnv.getLocalNode();
            StringBuffer sidValue = new StringBuffer();
            // Keeps the SIDs whose node is the local node or empty. For example SIDs [a, b, c] on
            // nodes [n1, n2, ""] with local n1 give "a,c". The index walks the SID array, and
            // dbNodes is read at the same positions.
            for (int sidCount = 0; sidCount < sidArray.length; sidCount++)
            {
              // this is to check whether it is doing a local deployment or remote deployment of db patch
              if (dbNodes[sidCount].equals(lNode) || dbNodes[sidCount].equals("")) 
              {
                // A comma is added after each kept SID except one in the last array slot.
                sidValue.append(sidArray[sidCount]);  
                if (sidCount != sidArray.length-1)
                  sidValue.append(",");         
              }
            }  

            // If the last kept SID was not in the last slot, one trailing comma is trimmed; for
            // example "a," becomes "a".
            if (sidValue.toString().endsWith(",")){
              String temp = sidValue.toString().substring(0, sidValue.toString().length()-1);
              sidValue = new StringBuffer(temp);
            }
            // The SID list is stored as one comma-separated value.
            prop.setProperty("SID", sidValue.toString() );
         } else {
            // Any other case records RUNSQL=unknown and no SID.
            prop.setProperty("RUNSQL", "unknown" );
         }
          
         // Writes the properties under this patch's cooked ID.
         OPatchSessionHelper.setSqlPropertyToFile(prop, oracleHomePath, patchObject.getCookedPatchID());
         
         // online property handling
         Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
         // The online properties drop the local SIDs of the rolled-back patches before this
         // patch's own entry is written.
         OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, arp, OPatchEnv.getLocalNode(), oracleHomePath);
                   
         // set online property only when patch is online patch 
         if(patchObject.isOnlinePatch()){
          // Only an online patch records itself with the local node.
          OPatchSessionHelper.setOnlinePropertyToFile(oracleHomePath, OPatchEnv.getLocalNode(),
                                                  patchObject.getPatchID());
         }
      }//if called from util   
      
      //start up apply
      boolean shouldPromptForStartup = patchObject.shouldPromptForStartup();
      // Startup follows the patch's own setting, including under UtilSession, and uses the RAC
      // type, order and nodes found at the start.
      if (shouldPromptForStartup) {
         buff = new StringBuffer("ApplySession: processes startup logics.");
         OLogger.debug (buff);
         // The same RAC values as the shutdown step are passed, so both steps act on the same
         // nodes.
         RacProcessor.startupLogicsForProcessLocal(racType, order, localNode, remoteNodes, isShutdown);           
      }
      else {
         buff = new StringBuffer("ApplySession: skips startup logics ");
         buff.append("per PatchObject's request.");
         OLogger.debug (buff);
      }
      // Gives back to process() the services, the possibly updated patch object, the rollback
      // flag, the RAC type and the node selection.
      return new OPatchSessionHelper.LocalInfo(rwServices,patchObject,needRollback,racType,selects);
   } // processLocal()

   protected void processRemote(String oracleHomePath, Rac.RacType racType,
                                IIPMReadServices readServices, PatchObject patchObject,  
                                boolean autoRollBack, PatchObject[] autoRolledBackPatchObjects,
                                RacProcessor.MinDowntimeNodeSelection selects)
   throws RuntimeException,Error // propagate exception to process()
   {
      // Patches the remote nodes using the RAC file lists prepared by processLocal. It needs a
      // loaded inventory and a non-null patch; it does nothing when the RAC type neither
      // propagates nor runs remotely.
      StringBuffer buff = new StringBuffer ("ApplySession::processRemote()");
      OLogger.debug (buff);
      // RAC-related library files are loaded before any remote work.
      OPatchSessionHelper.loadRACRelatedLibFile();
      
      // readServices & patchObject are ready for use
      if (readServices.isInventoryLoaded()) {       
         // A null patch object is refused, with the reason appended to the log buffer.
         if (patchObject == null) {
            buff.append (" needs a non-null patchObject");
            OLogger.debug (buff);
            throw new RuntimeException (buff.toString());
         }
         String cookedPatchID = patchObject.getCookedPatchID();

         try {
            // A null element in the rolled-back list becomes a RuntimeException before any remote
            // call.
            OPatchSessionHelper.checkArrayForNull("PatchObject", autoRolledBackPatchObjects);
         } catch (NullPointerException e) {
            RuntimeException re = new RuntimeException (e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
         }
     
         // Only propagating or remote-run RAC types continue; every other type only logs a no-op.
         if ( Rac.shouldPropagate(racType) || Rac.shouldRemoteRun(racType) ) {
          
            // process remote node(s) below
            buff = new StringBuffer("ApplySession::processRemote() will apply the patch on the following nodes: ");
            // The node names come from the RAC type found during the local step.
            String localNode = racType.getLocalNode();
            String[] remoteNodes = racType.getRemoteNodes();
            
            if (remoteNodes != null) {
               for (int i = 0; i < remoteNodes.length; i++) {
                  String node = remoteNodes[i];
                  buff.append( " (node ");
                  buff.append( node );
                  buff.append( ")" );
               }
            }
            buff.append( ".  RAC mode is: ");
            buff.append( racType.getDetail() );
         
            // The patch order is computed again from the current environment flags, including
            // all-node mode if process() forced it.
            boolean local = OPatchEnv.isLocal();
            boolean minDT = OPatchEnv.isMinDowntime();
            boolean allNode = OPatchEnv.isAllNode();
            boolean rolling = patchObject.isRolling();

        boolean shutdown = patchObject.isShutdown();
        boolean silent = OPatchEnv.isSilent();
        // The order is also logged for the remote step.
        Rules.RacPatchOrder order = Rules.getRacPatchOrder(racType, local, rolling, minDT, allNode, silent);
        buff.append( ".  Applying order is: ");
        buff.append( order.toString() );
        OLogger.debug( buff );
        
        
           try {
                 // The names stay null unless a lookup succeeds; only non-null ones are listed and
                 // used.
                 String FP = null;
                 String DP = null;
                 String FR = null;
                 String DR = null;
                 String MP = null;
                 String RC = null;
              
                 String patchStorageRac = "";
                 try {
                    // All list files live in the rac subdirectory of this patch's storage.
                    patchStorageRac = OPatchEnv.getPatchStorageRacDirectoryPath (oracleHomePath, cookedPatchID);
                    boolean createRacFile = OPatchEnv.isCreateRacFile();
                    File f = new File(patchStorageRac);
                
                    // With generation off and no rac directory, report mode stops here; a real run
                    // prints the warning and goes on, leaving checkPsRac to fail if the directory
                    // is needed.
                    if (createRacFile == false && f.exists() == false) { 
                       buff = new StringBuffer("ApplySession::processRemote() was not able to locate the ");
                       buff.append("directory containing listed files/dirs to be propgated/removed on remote nodes.  ");
                       buff.append("Moreover, since users request that no RAC listed files be generated, ");
                       buff.append("OPatch cannot go on patching remote nodes.  ");
                    
                       // Report mode returns without touching remote nodes.
                       if (OPatchEnv.isReport()) {
                          buff.append ("Report stops here.");
                          OLogger.println( buff.toString() );
                          return;
                       }
                    else {
                       OLogger.println( buff.toString() );
                    }
                  }

                  
                  // Checks the rac directory before any final file name is read; an IOException
                  // becomes a RuntimeException with the same stack.
                  RacFileCreator.checkPsRac(patchStorageRac);                                

                  FP = RacFileCreator.getFPFinalName(patchStorageRac);
                  DP = RacFileCreator.getDPFinalName(patchStorageRac);
                  RC = RacFileCreator.getRCFinalName(patchStorageRac);
                  // FR and DR exist only after an auto-rollback, so they stay null otherwise.
                  if (autoRollBack) {
                     FR = RacFileCreator.getFRFinalName (patchStorageRac);
                     DR = RacFileCreator.getDRFinalName (patchStorageRac);
                  }
                  // MP is looked up in every case.
                  MP = RacFileCreator.getMPFinalName (patchStorageRac);
               }
               catch (IOException e) {      
                  RuntimeException re = new RuntimeException(e.getMessage());
                  re.setStackTrace(e.getStackTrace());
                  throw re;
               }  
             
               // Lists in verbose output only the list files that were found.
               StringBuffer report = new StringBuffer("OPatch will use the following files to patch remote nodes:\n");
               if (FP != null) {
                  report.append("   \"");
                  report.append(FP);
                  report.append("\"\n");
               }
               if (DP != null) {
                  report.append("   \"");
                  report.append(DP);
                  report.append("\"\n");
               }
               if (RC != null) {
                  report.append("   \"");
                  report.append(RC);
                  report.append("\"\n");
               }               
               if (FR != null) {
                  report.append("   \"");
                  report.append(FR);
                  report.append("\"\n");
               }
               if (DR != null) {
                  report.append("   \"");
                  report.append(DR);
                  report.append("\"\n");
               }
               if (MP != null) {
                  report.append("   \"");
                  report.append(MP);
                  report.append("\"\n");
               }               
               // The report is logged in verbose mode, not printed to the console.
               OLogger.verbose(this, report);
               boolean apply = true;
               boolean rollback = false;

               PatchObject[] patchObjects = new PatchObject[1];
               patchObjects[0] = patchObject;
               // A rolling apply with user-supplied nodes prints an extra notice.
               if( rolling && OPatchEnv.isUserSuppliedNodes()){
                  OLogger.printlnres ("OUI-67657");
               }
               // One call patches every remote node, passing the list files, the shutdown flag,
               // the node selection from the local step and the auto-rollback objects.
               RacProcessor.patchRemoteNodes(oracleHomePath, remoteNodes, order,
                  FP, DP, FR, DR, MP, RC, shutdown, sessionName, selects, apply, rollback, 
                  autoRollBack, patchStorageRac, patchObject.getShutdownMsg(), patchObjects, autoRolledBackPatchObjects,
                  localNode, Rac.shouldPropagate(racType), Rac.shouldRemoteRun(racType));
         }
         
         catch (RuntimeException e) {
            throw e;
         }
         catch (Error e) {
            throw e;
         }
           }
       else {
          // Non-RAC setups skip the remote step after logging it.
          buff = new StringBuffer (" not a RAC system, no-op for ApplySession::processRemote()");
          OLogger.debug (buff);
       }
      }
      else {
         // An unloaded inventory is refused with a RuntimeException.
         buff.append (" needs a non-null Inventory");
         OLogger.debug (buff);
         throw new RuntimeException (buff.toString());
      }
   }
   
   /**
    * Check if the patch can be applied on Oracle Home and its
    * components in the inventory.
    *
    * @param readServices
    * @param patchObject
    *
    * @return PatchObject
    */
   public static PatchObject componentPrereqCheck (IIPMReadServices readServices, PatchObject patchObject)
   throws RuntimeException, IOException, UnsupportedOperationException    // propagate exception to ApplySession.processLocal() and UtilSession.process()
   {
      // Checks platform fit and which patch components can be applied. Failing optional components
      // are excluded, and their actions are marked failed on the same object, which is returned.
      StringBuffer buff = new StringBuffer("ApplyProcess::componentPrereqCheck()");
      OLogger.debug (buff);
      // The home path is taken from the services, so it matches the loaded inventory.
      String oracleHomePath = readServices.getOracleHomePath();
        
      String msg="";

      try {
         // check if patch can be applied
         boolean patchCompatible = PatchObjectUtil.patchApplicableOnPlatform(
                                                oracleHomePath, readServices, patchObject);
         // Platform mismatch throws UnsupportedOperationException, which processLocal turns into a
         // message listing the supported platforms; with the ignore rule on it only warns.
         if (patchCompatible == false) {
        	 // The ignore rule decides between failure and warning.
        	 if(!Rules.shouldIgnoreErrorToContinue()){
        		msg = OLogger.error("OUI-67020", new Object[] { 
	                                              patchObject.getPatchID(), 
	                                              readServices.getOracleHomePath()
	                                          });
                throw new UnsupportedOperationException (msg);
        	 } else {
                 OLogger.warn("OUI-67020", new Object[] { 
                         patchObject.getPatchID(), 
                         readServices.getOracleHomePath()
                     });
        		
        	} 
            
         }

         // check if the applicable components of the patch are met
         buff = new StringBuffer("ApplySession searches for required compoments.");
         // Component analysis follows, whatever the platform check concluded under the ignore
         // rule.
         OLogger.debug (buff);

         // Required and optional failures are collected separately so each is reported once, after
         // all components are seen.
         boolean failedRequiredComponent = false;
         boolean failedOptionalComponent = false;
         StringBuilder failedReqPCs = new StringBuilder();
         StringBuilder failedOptPCs = new StringBuilder();
         
         // The analysis takes the N-rollback flag into account.
         Map<PatchComponent, PatchComponentCheckResult> analyzedPC =
              readServices.analyzePatchComponents(patchObject, OPatchEnv.isNRollback());

         // The first failed entry has no leading comma, so a list reads "[ id1, v1 ] , [ id2, v2 ]
         // ".
         boolean failedReqCompFirst = true;
		 boolean failedOpCompFirst = true;
		 // Components to be processed, or needing no processing, pass; the rest count as failed.
		 for (PatchComponent pc : patchObject.getPatchComponents()) {
            PatchComponentCheckResult pcCheckResult = analyzedPC.get(pc);
            // Both passing outcomes are skipped before the required and optional split.
            if (pcCheckResult.getResult().isProcessComponent() ||
                pcCheckResult.getResult().isProcessingNotRequired()) {
                continue;
            }
            
            // A failed required component only sets a flag and records the entry; the throw waits
            // until every component was checked.
            if (pc.isRequired()) {
               failedRequiredComponent = true; // we will exit when we have seen everything
               // First entry without a separator; later ones start with ", ".
               if (failedReqCompFirst) {
                  failedReqPCs.append("[ ").append(pc.getID()).append(", ")
                       .append(pc.getVersion()).append(" ] ");
                  failedReqCompFirst = false;
               }
               else {
                  failedReqPCs.append(", ")
                       .append("[ ").append(pc.getID()).append(", ")
                       .append(pc.getVersion()).append(" ] ");
               }
            }
            else {
               // A failed optional component is recorded and excluded.
               failedOptionalComponent = true;
              if (failedOpCompFirst) {
	       failedOptPCs.append("[ ").append(pc.getID()).append(", ")
                    .append(pc.getVersion()).append(" ] ");
               failedOpCompFirst = false;
                }
               else {
               failedOptPCs.append(", ")
                    .append("[ ").append(pc.getID()).append(", ")
                    .append(pc.getVersion()).append(" ] ");
                }
               // Excluding the component keeps it out of the apply.
               pc.setExcluded();
               // mark all actions under this component as APPLY_FAILED
               for (PatchAction pa : patchObject.getPatchActionsForComponent(pc)) {
                  // Its actions are marked apply-failed, so they are not counted as applied, for
                  // example when createRollbackFile checks isAppliedOK.
                  pa.setApplyFailed();
                  }
             }
          }

          // Required failures stop the apply unless the ignore rule is on, in which case they are
          // only warned.
          if (failedRequiredComponent) {
          	if(!Rules.shouldIgnoreErrorToContinue()){
               throw new RuntimeException (OLogger.getString("OUI-67092",
                     new Object[] {sessionName, failedReqPCs.toString()}));
          	}else{
          		 OLogger.warn("OUI-67092",new Object[] {sessionName, failedReqPCs.toString()});
                 
          	}
          }

          // Optional exclusions are reported as info, and the apply continues without them.
          if (failedOptionalComponent) {
              OLogger.info("OUI-67051", new Object[] {sessionName, failedOptPCs.toString()});
          }
         
        

      }
      catch (RuntimeException e) {
         // The failure is logged and the same exception rethrown.
         buff = new StringBuffer("ApplySession::componentPrereqCheck() failed: ");
         buff.append (e.getMessage());
         OLogger.debug(buff);
         throw e;
      }
      // The same object is returned, now carrying the exclusions and failed marks.
      return patchObject;
   }
   
    /**
     * Runs the apply with an already initialized PatchObject; the given
     * patch actions are filtered out of the operation.
     *
     * @param patchLocation String
     * @param oracleHomePath String
     * @param patchObject PatchObject
     * @param filteredPatchActions HashSet
     *
     * @return Nothing
     */
   protected void process (String patchLocation, String oracleHomePath, PatchObject patchObject, HashSet filteredPatchActions)
   throws RuntimeException,Error   // propagate exception to UtilSession.process()
   {
      // The N-apply entry: the shared filter set is replaced by the caller's before delegating and
      // replaced by a new empty set after a normal return.
      StringBuffer buff = new StringBuffer ("ApplySession::process()");
      buff.append (" with a given PatchObject");
      OLogger.debug (buff);

      try {
         // pass the input patchObject reference to ApplySession
         NAPPLY_PATCHOBJECT = patchObject;
         // Marks the run as coming from UtilSession, which changes many branches in processLocal.
         calledFromUtil = true;
         // The caller's set is installed so verify and the tree-building calls skip those actions.
         COMPOSITE_FILTEREDPATCHACTIONS = filteredPatchActions;
         // call ApplySession.process()
         process(patchLocation, oracleHomePath);

         // clear the patchObject reference and return
         NAPPLY_PATCHOBJECT = null;

         
         // Reset after a successful return only.
         calledFromUtil = false;
         // A new empty set is installed, so the caller's set is no longer referenced.
         COMPOSITE_FILTEREDPATCHACTIONS = new HashSet();
      }
      catch (RuntimeException e) {
         throw e;
      }
      catch (Error e) {
         throw e;
      }
   }
   
    /**
    * Runs the apply with an already initialized PatchObject.
   *
   * @param patchLocation
   * @param oracleHomePath
   * @param patchObject
   *
   * @return Nothing
   */
   protected void process (String patchLocation, String oracleHomePath, PatchObject patchObject)
   throws RuntimeException,Error   // propagate exception to UtilSession.process()
   {
      // Same as the overload above, but the existing filter set is kept.
      StringBuffer buff = new StringBuffer ("ApplySession::process()");
      buff.append (" with a given PatchObject");
      OLogger.debug (buff);

      try {
         // pass the input patchObject reference to ApplySession
         NAPPLY_PATCHOBJECT = patchObject;
         // Marks the run as coming from UtilSession.
         calledFromUtil = true;
         // call ApplySession.process()
         process(patchLocation, oracleHomePath);

         // clear the patchObject reference and return
         NAPPLY_PATCHOBJECT = null;

         // Reset after a normal return only.
         calledFromUtil = false;
      }
      catch (RuntimeException e) {
         throw e;
      }
      catch (Error e) {
         throw e;
      }
   }

   /**
    * Applies the patch to the local system and then to the remote nodes.
    *
    * @param patchLocation
    * @param oracleHomePath
    *
    * @return Nothing
    */
   protected void process(String patchLocation, String oracleHomePath)
   throws RuntimeException,Error   // propagate exception to UtilSession.process() or ApplySession.process() for N-Apply
   {
      // Runs one apply: choose the patch object, process the local node, then propagate to remote
      // nodes. Cleanup is skipped when an Error surfaced, when called from UtilSession, or when
      // cleanup is delayed.
      OLogger.debug("ApplySession::process()");
      OLogger.justlog(OLogger.INFO, "Starting apply session");
      PatchObject patchObject = null;

      // Interim inventory files are written except under N-apply, which sets this to false below.
      boolean createInterimInventoryFile = true;

      // Set only when an Error surfaced; it makes the finally block skip cleanup.
      boolean doRestore = false;

      // Replaced by the services that processLocal returns.
      IIPMReadServices readServices = IPM.INSTANCE.getReadServices();

      try {
         // The N-apply object takes precedence, then one preloaded through loadPatchObject, then a
         // fresh load from the location.
         if (NAPPLY_PATCHOBJECT == null) {
           // Neither set means the patch is loaded and initialized here.
           if (APPLY_PATCHOBJECT == null) {
             createInterimInventoryFile = true;
             OLogger.debug("ApplySession::process(): loading patch object.");
             patchObject = loadAndInitPatchObject(patchLocation);
           }
           // patch object was loaded before through loadPatchObject()
           else {
             OLogger.debug("ApplySession::process(): using PatchObject from Apply subclass.");
             patchObject = APPLY_PATCHOBJECT;
           }

           // print translation patches
           PatchObject[] pos = new PatchObject[1];
           pos[0] = patchObject;
           // Translation patches are printed only for a direct apply.
           OPatchSessionHelper.printTranslationPatches(pos); 
         }
         else {
           // N-apply callers keep their own inventory files, so none are written here.
           createInterimInventoryFile = false;
           OLogger.debug("ApplySession::process(): using PatchObject from N-Apply.");
           // called from N-Apply
           patchObject = NAPPLY_PATCHOBJECT;
         }

         // The mandatory states are printed for this single patch.
         PatchObject[] mandatoryPatchObjects = new PatchObject[1];
         mandatoryPatchObjects[0] = patchObject;
         // Prints the mandatory states before discovery starts.
         OPatchStateManagerFactory.getInstance().printMandatoryStates(oracleHomePath, mandatoryPatchObjects);
    
         // Names the discovery phase for error reporting.
         OPatchStateManagerFactory.getInstance().setCurrentState ("Oracle Home discovery");

         // A patch with archive actions but no make actions triggers notice OUI-67158 unless
         // linking is turned off.
         if (patchObject.hasArchiveButNoMakeActions() && !OPatchEnv.isNolink()) {
            OLogger.info( "OUI-67158" );
         }
       
         // The command-line RAC flags are read once and passed to processLocal.
         boolean local = OPatchEnv.isLocal();
         boolean minDowntime = OPatchEnv.isMinDowntime();
         boolean allNode = OPatchEnv.isAllNode();
         boolean silent = OPatchEnv.isSilent();

         // A patch that forces all-node mode, applied rolling or with min downtime, switches
         // all-node on, both locally and in OPatchEnv, so processRemote sees it too.
         if (patchObject.forceAllNodeMode() 
                  && !allNode
                  && (patchObject.isRolling()
                       || minDowntime)) {
            allNode = true;
            OPatchEnv.setAllNode(true);
            OLogger.info("OUI-67250");
         }

    	 // Mini patch sets get a console line; others only a log line.
    	 if (patchObject.getPatchInventory().isMiniPatchSet())
         {
             OLogger.justlog(OLogger.INFO, OLogger.getString("OUI-67613",
                     new Object[] {sessionName, patchObject.getPatchID(),oracleHomePath}));
             OLogger.println("Applying patch set update " + patchObject.getPatchID()
                 + " to " + oracleHomePath);
         }
         else
         {
           OLogger.justlog(OLogger.INFO, OLogger.getString("OUI-67086",
                                   new Object[] {sessionName, patchObject.getPatchID(), oracleHomePath}));
         }
         
         // Composite patches use OUI-67916, others OUI-67913.
         if (patchObject.getIsComposite())
           OLogger.println(OLogger.getString("OUI-67916", new Object[] {
                           patchObject.getPatchID(), 
                           oracleHomePath}));
         else
          OLogger.println(OLogger.getString("OUI-67913", new Object[] {
                           patchObject.getPatchID(), 
                           oracleHomePath}));
         
         // **** apply to local node first ****
         OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Starting to apply patch \""
               + patchObject.getPatchID() + "\" to local system");
         // All local work, including rollbacks, backups, scripts and SQL, happens inside this
         // call.
         OPatchSessionHelper.LocalInfo localInfo
                 = processLocal(patchLocation,oracleHomePath,patchObject,
                                local, minDowntime, allNode, silent,
                                createInterimInventoryFile);
         OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Finished applying patch \""
               + patchObject.getPatchID() + "\" to local system");

         // The local step's services and patch object replace the local values.
         readServices = localInfo.getReadServices();
         patchObject = localInfo.getPatchObject();
         Boolean needRollback = localInfo.getNeedRollbac();
         Rac.RacType racType = localInfo.getRacType();
        // A non-empty CRS-down prompt from the RAC type is shown as a warning.
        if(!racType.getCrsDownPrompt().equals(""))
         { 
            OLogger.warn("OUI-68010", new Object[] { "apply" , "rollback",racType.getCrsDownPrompt()});  
          }
         // The node selection made at local shutdown is reused for remote patching.
         RacProcessor.MinDowntimeNodeSelection selects = localInfo.getSelection();
         // **** propagate to remote nodes ****
         try {
         	OPatchStateManagerFactory.getInstance().setCurrentState ("RAC propagation");
         	// A no-op patch skips remote propagation unless it is composite.
         	boolean patchNoOp = patchObject.isNoOp();
            // Propagation also needs a RAC type that propagates.
            if ((!patchNoOp || patchObject.getIsComposite()) && Rac.shouldPropagate( racType ) ) 
            {
            	String[] remoteNodes = racType.getRemoteNodes();
                String nodesString = RacProcessor.getNodesString(remoteNodes);
                boolean autoRollBack = needRollback;
                // Auto-rolled-back objects are filled only if processLocal really rolled patches
                // back; otherwise the array is empty.
                PatchObject[] autoRolledBackPatchObjects = this.getAutoRolledBackPatchObjects();
            	OLogger.justlog(OLogger.INFO, "Starting to apply patch to remote nodes " 
                  + nodesString);
            	// The remote step gets the auto-rollback flag and objects from the local step.
            	processRemote(oracleHomePath, racType, readServices, patchObject, autoRollBack,
                  autoRolledBackPatchObjects, selects) ;
            	OLogger.justlog(OLogger.INFO, "Finished applying patch to remote node " 
                  + nodesString);
            	// A rule decides whether to warn that remote nodes still need relinking, listing
            	// the make commands for them.
            	if(Rules.shouldWarnAboutRemoteRelink(oracleHomePath, patchObject)) {
                  String remoteMakeCommands = patchObject.getListOfMakeCmdsOnRemoteNodes(oracleHomePath);
                  OLogger.info( "OUI-67151", new Object[] {nodesString, remoteMakeCommands});
            	}	
            }
         } catch(Throwable t) {
               // A remote failure does not restore the local node; the error asks the user to
               // finish the remote nodes with -local.
               String msg = t.getMessage();
               StringBuffer buff = new StringBuffer ("ApplySession::process(): processRemote() failed.");
               buff.append ("  Do not restore local system.  Ask users to apply patch ");
               buff.append ("on remote node(s) using -local.  Error is: \"");
               if (msg != null) {
                  buff.append(msg);                
               } else {
                  buff.append("no detail available");
               }
               buff.append("\"");
               OLogger.debug(buff);
               
               // error message to inform users how to finish the RAC deployment
               msg = OLogger.error ( "OUI-67081", new Object[] { msg } );
               
               // The message from OLogger.error becomes the RuntimeException text, keeping the
               // original stack.
               RuntimeException e = new RuntimeException (msg);
               
               e.setStackTrace(t.getStackTrace());
               throw e;
         }
        
       }
       catch (RuntimeException e) {
         // RuntimeExceptions pass through, and the finally block still runs cleanup.
         throw e;
       }
       catch (Error e) {
         // An Error means the home may need restore, so cleanup is skipped.
         doRestore = true;
         throw e;
       }
       finally {
          // we don't do cleanup if we are using UtilSession
          if (!doRestore && !calledFromUtil && !OPatchEnv.isDelayCleanUp()) {
            // Runs after success or a RuntimeException, unless this is a UtilSession call or
            // cleanup is delayed.
            OPatchSessionHelper.cleanup(oracleHomePath);
          }
       }
       
       OLogger.debug ("ApplySession::process() done");
       // The final success line is printed only for a direct apply whose library regeneration
       // succeeded.
       if (NAPPLY_PATCHOBJECT == null && OPatchEnv.isRLibSuccess() == true) {
         OLogger.println(OLogger.getString("OUI-67917", new Object[] { patchObject.getPatchID() }));
       }
    }// end of process()

    /**
    * help() part in ApplySession
    */
    public boolean helpPresent() {
      // Always true, so the help text below is always offered.
      return true;
    }

    /**
     * Loads apply_help.txt from the class's package resources and logs it at INFO.
     */
    public void displayHelp() {
      StringBuffer helpM = new StringBuffer("\n");
      String helpFile = "";
      
      helpFile = "apply_help.txt";
      
      try {
	      // The resource is looked up relative to this class.
	      InputStream is = getClass().getResourceAsStream(helpFile);
	      BufferedReader br = new BufferedReader(new InputStreamReader(is));
          String thisLine;
	      // Each line is kept with a newline added after it.
	      while ((thisLine = br.readLine()) != null) {
	         helpM.append(thisLine);
	         helpM.append("\n");
	      }
	      // The help goes to the logger at INFO, not straight to standard output.
	      OLogger.log(OLogger.INFO, helpM.toString());
	      br.close();
	      is.close();
      }
      catch (Exception e) {
	      // Any failure, including a missing resource causing an exception in the reader, prints
	      // OUI-67108 with the file name instead of the help.
	      String msg = OLogger.getString("OUI-67108", new Object[] {helpFile});
          OLogger.println(msg);
      }
    }
}
