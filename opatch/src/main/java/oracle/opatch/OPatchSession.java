/*
 * Drives one OPatch command from its arguments to a finished session, and holds the shared steps
 * that apply and rollback use to relink binaries and to undo a failed change. main parses the
 * arguments into a session object, while process takes one already built. Both then prepare the
 * patch storage area and environment, log the invocation, and dispatch on the session type to one
 * of the static singleton sessions, cleaning up in finally blocks. runMake and runPatchgen record
 * what they run in static lists, and restoreOH replays or reverses that work when apply or
 * rollback fails with an Error. Those lists, the session patch objects and the version string are
 * static, so every instance and every call in the JVM shares them.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchfafmw.FmwHelp;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;

/**
 * Base type for the sessions and home of the static entry points. An instance holds only a name, a
 * read-only flag and the hasOUI flag; all other state is static and shared.
 */
public class OPatchSession implements IOPatchSession, Help
{

    /**
     * Private, and no method of this class assigns it, so it stays true and isOUIBased returns
     * true unless a subclass overrides that method.
     */
    private boolean hasOUI = true;

    public boolean isOUIBased()
      {
	  return hasOUI;
      }

    /**
     * One shared status object passed to SystemCall.runMake by the manual make-file path.
     * MakeStatus keeps no per-call state, so reusing it across commands is fine.
     */
    static MakeStatus makeStatus = new MakeStatus();
    /**
     * Only setOracleHomeHasBeenModified raises this flag, and only for apply- and rollback-type
     * callers. No code in this class sets it back to false.
     */
    static boolean oracleHomeHasBeenModified = false;
    /**
     * Raw list of MakeAction objects in the order runMake(String, String, MakeAction[]) was about
     * to run them, so restoreMake can run them again after a failure. restoreMake swaps in a new
     * empty list only when it ends without an Error.
     */
    static ArrayList backupMakeActionsForRestore = new ArrayList();
    static ArrayList backupPatchGenPatchesForRestore = new ArrayList();
    /**
     * Patch ids whose patchgen call succeeded in apply mode outside a restore. restorePatchgen
     * runs patchgen again for each with restore=true and then clears this list.
     */
    static List applyPatchgenPatchIdsForRestore = new ArrayList();
    /**
     * Counterpart of the apply list for ids whose patchgen call succeeded in rollback mode.
     * restorePatchgen replays these with apply=false.
     */
    static List rollbackPatchgenPatchIdsForRestore = new ArrayList();
    /**
     * Patch under change, stored through setSessionPatchObject. restoreOH reads it back to undo
     * its inventory entry, its new files and its plugin actions.
     */
    private static PatchObject sessionPatchObject = null;
    /**
     * Patches handled together with the session patch. restoreOH adds them back to the inventory
     * and, in apply mode, restores their plugin actions. The field may be null.
     */
    private static PatchObject[] triggeredPatchObjects = null;
    public static final ConflictHandler conflictHandler = new ConflictHandler();
    /**
     * Written by every constructor with the result of initVersion. It has no initializer, so the
     * values stored while the singletons below are built during class initialization are not reset
     * afterwards.
     */
    private static String version;
    /**
     * Singletons built at class initialization. Dispatch in process and main calls these instances
     * and uses the session object it receives only for its instanceof type. The second constructor
     * argument is the read-only flag.
     */
    public static final LsPatchesSession LSPATCHES           = new LsPatchesSession("lspatches", true);
    public static final CompareInventorySession COMPARE      = new CompareInventorySession("compare", true);
    public static final LsInventorySession LSINVENTORY       = new LsInventorySession("lsinventory", true);
    public static final FmwHelp FMW                          = new FmwHelp("fmw", true);
    public static final ApplySession APPLY                   = new ApplySession("apply", false);
    public static final RollbackSession ROLLBACK             = new RollbackSession("rollback", false);
    public static final QuerySession QUERY                   = new QuerySession("query", true);
    public static final OPatchSession HELP                   = new OPatchSession("help", true);
    public static final VersionSession VERSION               = new VersionSession("version", false);
    public static final UtilSession UTIL                     = new UtilSession("util", false);
    public static final PrereqSession PREREQ                 = new PrereqSession("prereq", true);
    /**
     * Uses the name "apply", the same as APPLY, and ROLLBACKDEPLOY uses "rollback" like ROLLBACK.
     * getSessionName therefore cannot tell a deploy singleton from its plain counterpart.
     */
    public static final ApplyDeploySession APPLYDEPLOY       = new ApplyDeploySession("apply", false);
    public static final RollbackDeploySession ROLLBACKDEPLOY = new RollbackDeploySession("rollback", false);
    public static final UpdateSession UPDATE                 = new UpdateSession("update", false);

    public static final EnableCasSession ENABLECAS = new EnableCasSession("enablecas", true);
    public static final DisableCasSession DISABLECAS = new DisableCasSession("disablecas", true);
    public static final CheckIntegritySession CHECKINTEGRITY = new CheckIntegritySession("checkintegrity", true);
    public static final RestoreIntegritySession RESTOREINTEGRITY = new RestoreIntegritySession("restoreintegrity", true);



    /**
     * Returned by toString and getSessionName. It is null for instances built with the no-argument
     * constructor, because that constructor does not set it.
     */
    private String name;

    /**
     * Package-visible. isReadOnly and isReadWrite are its two views, and setReadOnly lets
     * subclasses change it after construction.
     */
    boolean readOnly = false;

    /**
     * Besides storing both fields, this reads version.txt again. Each new session, including each
     * static singleton, therefore overwrites the shared version string with a fresh read.
     */
    protected OPatchSession(String name, boolean readOnly)
    {
        this.name = name;
        this.readOnly = readOnly;
        version = initVersion();
    }

    /**
     * Changes only the instance flag. The value given to the constructor is simply replaced.
     */
    protected void  setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Leaves name null and readOnly false, but still refreshes the shared version string through
     * initVersion.
     */
    protected OPatchSession()
    {
        version = initVersion();
    }

    static boolean isOracleHomeHasBeenModified()
    {
        return oracleHomeHasBeenModified;
    }
  
    /**
     * Only the four apply and rollback session types can raise the flag. Any other caller leaves
     * it unchanged, and so does null, because instanceof is false for null.
     */
    static void setOracleHomeHasBeenModified(OPatchSession caller)
    {
    	if ((caller instanceof ApplySession)
    			|| (caller instanceof RollbackSession)
    			|| (caller instanceof ApplyDeploySession)
    			|| (caller instanceof RollbackDeploySession)) {
    		oracleHomeHasBeenModified = true;
    	}

    }
    public boolean isReadOnly()
    {
        return this.readOnly;
    }

    public boolean isReadWrite()
    {
        return !this.readOnly;
    }

    public String toString()
    {
        return name;
    }

    public String getSessionName()
    {
        return name;
    }

    /**
     * Always true here. displaySessionHelp and main test it before they call displayHelp.
     */
    public boolean helpPresent()
    {
        return true;
    }

    // show help message according to file name contains the help text
    public void displayHelp(String helpFileName)
    {
        // The name has no leading slash and getClass() is the runtime subclass, so the resource is
        // looked up relative to that subclass's package. The text is collected first and printed
        // in one call with a leading newline.
        StringBuffer helpM = new StringBuffer("\n");

        try
        {
	    //read the help file from the specified location.
	    InputStream is = getClass().getResourceAsStream(helpFileName);

            BufferedReader br = new BufferedReader(new InputStreamReader (is));
            String thisLine;

	    // Because printing happens only after the loop, a read error partway through prints none
	    // of the help text, only the message from the catch below.
	    while ((thisLine = br.readLine()) != null) {
		// Lines beginning with "/" are comment lines inside the help file and are left out of the
		// output.
		if (thisLine.startsWith("/")) {
		    continue;
		}
		helpM.append(thisLine);
		helpM.append("\n");
	    }

            OLogger.println(helpM.toString());
	    br.close();
	    is.close();
        }
        catch (Exception e)
        {
	    // Any exception ends up here, including the NullPointerException that the
	    // InputStreamReader constructor throws when a missing resource gives a null stream. The
	    // localized message for key OUI-67108, with the file name as argument, is printed instead
	    // of propagating.
	    String msg = OLogger.getString("OUI-67108", new Object[] { helpFileName });
	    OLogger.println(msg);
        }
    }


    public void displayHelp()
    {
        StringBuffer helpM = new StringBuffer("\n");
	// Boolean.parseBoolean ignores case and gives false for a missing property. The obrepo help is
	// therefore used only when the CAS feature is supported and OPatch.OBREPO is set to true;
	// otherwise the standard help file is shown.
	boolean isObrepo =  Boolean.parseBoolean(System.getProperties().getProperty("OPatch.OBREPO"));
	if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS) && isObrepo) { 
            displayHelp("obrepo_help.txt"); 
	} else {
            displayHelp("opatch_help.txt");
	}
    }

   /**
    * Returns whatever the most recent constructor stored. That is "n/a" when version.txt could not
    * be read or held no OPATCH_VERSION line with a value.
    */
   protected static String getVersion()
   {
       return version;
   }

   protected String initVersion(){
	//read the OPATCH_VERSION entry from version.txt
	String filePath = "version.txt";
	// Returned when the resource is missing or unreadable, or when no line starting with
	// OPATCH_VERSION has a second ':'-separated token.
	String ver= "n/a";
	try
        { 
	   //read the version file from the class resources.
            InputStream is = getClass().getResourceAsStream(filePath); 

	    BufferedReader br = new BufferedReader(new InputStreamReader (is));

	    String entry = null;
            while ((entry = br.readLine()) != null) { 
		// The first matching line that has a value wins and ends the scan. Example:
		// "OPATCH_VERSION: 1.2" splits into "OPATCH_VERSION" and " 1.2", which trims to "1.2".
		// Only the second token is taken, so a value containing another colon keeps just the part
		// before that colon.
		if (entry.startsWith("OPATCH_VERSION")) {
                    StringTokenizer st = new StringTokenizer(entry, ":");
                    if (!st.hasMoreTokens()) continue; 
		    st.nextToken();
                    // A line holding only the key has no second token. The loop then continues
                    // with later lines instead of giving up.
                    if (st.hasMoreTokens()) { 
			ver = st.nextToken();
                        ver = ver.trim();   
                        break;
		    } 
	        }
	    }
	    br.close(); 
            return ver;
	} 
	catch (Throwable t)
        {
            // Throwable is caught, so even a null stream from a missing resource yields only a
            // debug message. The caller gets the default value.
            StringBuffer buff =new StringBuffer("OPatchEnv::getOPatchVersion() cannot read embed version file ");
	    buff.append(filePath);
	    OLogger.debug(buff);
	}
       return ver; 
   }

    /**
     * Description:
     * This method will run the custom sql script specified as an input
     * argument for '-sql' option.
     *
     * @throws RuntimeException returns this exception only if:
     * 		1. the script specified as input for '-sql' is not a valid file or
     * 		2. not able to access file properly (eg: O\S level permission) or
     * 		3. running the script fails.
     */
    public static void runCustomScript() throws RuntimeException {
        // only run when a custom sql script is given and running it was requested
        if (!OPatchEnv.isSqlScript()) {
            return;
        }

        // Both flags must be true: a script path given without the request to run it returns here
        // quietly, before the path is checked at all.
        boolean runSqlOnly = OPatchEnv.isRunSql();
        if (!runSqlOnly) {
            return;
        }

        // Validation order: null or "" is rejected first, then a path that does not exist or
        // cannot be read. Each case throws a RuntimeException that quotes the path.
        String sqlFilePath = OPatchEnv.getSqlScriptFilePath();
        if ((sqlFilePath == null) || (sqlFilePath.equals(""))) {
            throw new RuntimeException("Invalid custom sql script file path is given as input " + "\"" + sqlFilePath + "\"");
        }

        File f = new File(sqlFilePath);
        if ((!f.exists()) || (!f.canRead())) {
                throw new RuntimeException("The given custom sql script " + "\"" + sqlFilePath + "\" does not exist (or) is not readable" );
        }

        //Display a message stating that, this option is only used to run custom sql script
        String runMsg = OLogger.getString("OUI-67265", new Object[] { sqlFilePath });
        // The notice goes out before the script runs, so it appears even when the script then
        // fails.
        OLogger.println(runMsg);

        try {
            // The false argument is passed on to OPatchSessionHelper.runSqlScript. Any
            // RuntimeException it throws reaches the caller unchanged, because the catch only
            // rethrows it.
            OPatchSessionHelper.runSqlScript(sqlFilePath, false);
        } catch (RuntimeException e) {
            //rethrow to the caller
            throw e;
        }
    }

    public static void runMake(String oracleHomePath, String cookedPatchID) throws Error
    {
        // Stays null until a make command fails. After that it holds the original text of each
        // failed line, separated by newlines, for the final error message.
        StringBuffer someMakeFail = null;
        StringBuffer buff = new StringBuffer("runMake():");
        OLogger.debug(buff);

	// get the manual make file of the patch
	String makeFile = OPatchEnv.getManualMakeFile(oracleHomePath, cookedPatchID);

	// A null make-file path, or a path that does not exist, means there is nothing to relink, and
	// the method returns normally.
	if(makeFile == null)
	    return;

	File f = new File(makeFile);

	// if the file does not exist. don't have to handle to make.
        if( !f.exists() )
            return;

	try
        {
            // read the file
            FileReader reader = new FileReader(f);
            BufferedReader bReader = new BufferedReader(reader);
            String line = "";
            while( ( line = bReader.readLine() ) != null )
            {
                String dir = null;
                String cmd = null;

                // each line is "<cd dir>;<make command>"
                StringTokenizer t = new StringTokenizer(line, ";");
                // StringTokenizer with ";" gives the directory part first and the command second;
                // any further tokens are ignored. A line without ';' leaves cmd null, and the
                // whole line is skipped below.
                if (t.hasMoreTokens()) {
                    dir = t.nextToken();
                    if(t.hasMoreTokens())
                        cmd = t.nextToken();

                    // Removes "cd" plus the single character after it, normally the space.
                    // Example: "cd $ORACLE_HOME/a/lib" becomes "$ORACLE_HOME/a/lib". A directory
                    // part without "cd" is kept as written.
                    if(dir.startsWith("cd")) { //cut the instruction, "cd"
                        int len = "cd".length() + 1;
                        dir = dir.substring(len, dir.length());
                    }
                }

                // Lines lacking either part, including blank lines, are skipped silently and never
                // count as failures.
                if(dir!=null && cmd != null)
                {
                    StringBuffer tmp = new StringBuffer(
                       "OPatchSession::runMake(), prior to ORACLE_HOME " +"replacement: ");
                    tmp.append("makeCmd=\"");
                    tmp.append(cmd);
                    tmp.append("\", dir=\"");
                    tmp.append(dir);
                    tmp.append("\"");
                    OLogger.debug(tmp);

                    Pattern p = null;
                    String[] items = null;
                    StringBuffer ohPattern = new StringBuffer("\\$ORACLE_HOME");
                    p = Pattern.compile(ohPattern.toString());
                    tmp = new StringBuffer("  try to pattern-match for command.");
                    OLogger.debug(tmp);

                    // Every $ORACLE_HOME in the command is replaced by the oracle home path and the
                    // rest of the command is kept: "make -f $ORACLE_HOME/x.mk t" becomes "make -f
                    // <oh>/x.mk t". A command without the token is used unchanged.
                    cmd = cmd.replace("$ORACLE_HOME", oracleHomePath);
                    tmp = new StringBuffer("  cmd becomes \"");
                    tmp.append(cmd);
                    tmp.append("\"");
                    OLogger.debug(tmp);
                    
                    p = Pattern.compile(ohPattern.toString());
                    tmp = new StringBuffer("  try to pattern-match for dir.");
                    OLogger.debug(tmp);
                    // Splitting on the literal $ORACLE_HOME keeps only the text after its first
                    // occurrence and puts the home path in front. Example: home "/u01/oh" with dir
                    // "$ORACLE_HOME/a/lib" splits into "" and "/a/lib", giving "/u01/oh/a/lib". A
                    // directory without the token yields a single item and is used unchanged.
                    items = p.split(dir);
                    StringBuffer tmpDir = new StringBuffer();
                    if(items.length>1)
                    {
                        tmpDir.append(oracleHomePath);
                        tmpDir.append(items[1]);
                        dir = tmpDir.toString();
                        tmp = new StringBuffer("  dir becomes \"");
                        tmp.append(dir);
                        tmp.append("\"");
                        OLogger.debug(tmp);
                    }
                   
                    tmp = new StringBuffer("OPatchSession::runMake() after " +
                        "ORACLE_HOME replacement, calling SystemCall.runMake()" +
                        " with ");
                    tmp.append("makeCmd=\"");
                    tmp.append(cmd);
                    tmp.append("\", dir=\"");
                    tmp.append(dir);
                    tmp.append("\"");
                    OLogger.debug(tmp);
                    // Runs the command in the resolved directory with the shared MakeStatus. A
                    // failed result only records the line, so every line of the file is tried
                    // before any failure is reported.
                    SystemCall.ExecReturn ret = SystemCall.runMake(makeStatus, cmd, dir);

                    if (!ret.isOK()) {
                        if (someMakeFail == null)
                            someMakeFail = new StringBuffer(line);
                        else {
                            someMakeFail.append("\n");
                            someMakeFail.append(line);
                        }
                    }
                    else
                    {
                        tmp = new StringBuffer(ret.toString());
                        OLogger.debug(tmp);
                    }

                }
            }

            bReader.close();
            reader.close();
        }
        catch(Throwable t)
        {
            // Any Throwable while reading the file or running a command, including one from
            // SystemCall.runMake, sets error code 113 on the state manager and becomes an Error.
            // Failed lines gathered before that point are put into its message.
            OPatchStateManagerFactory.getInstance().setErrorCode(113);
            if (someMakeFail != null) {
                String msg = OLogger.getString("OUI-67112", new Object[] { someMakeFail.toString(), makeFile });
                OLogger.println(msg);
                throw new Error(msg);
            } else {
                String msg = OLogger.getString("OUI-67112", new Object[] { makeFile });
                OLogger.println(msg);
                throw new Error(msg);
            }
        }

        // Reached only after the whole file was processed. One or more failed lines become an
        // Error listing those lines and the make file. If that Error propagates up to the apply or
        // rollback dispatch, it triggers restoreOH there.
        if (someMakeFail != null) {
            String msg = OLogger.getString("OUI-67112", new Object[] { someMakeFail.toString(), makeFile });
            OLogger.println(msg);
            throw new Error(msg);
        }
    }


    /**
     *   Run make actions in each of PatchObjects.
     */
    protected static void runMake(String sessionName, String oracleHomePath, PatchObject[] patchObjects) throws Error
    {
        // Collects the make actions that OPatchSessionHelper reports as included for these patches
        // and passes them to the array form. An empty array only logs a count of zero.
        MakeAction[] makes = OPatchSessionHelper.getIncludedMakeActions(oracleHomePath, patchObjects);

	runMake(sessionName, oracleHomePath, makes);
    }

    public static void runMake(String sessionName, String oracleHomePath, MakeAction[] makes) throws Error
    {
        // Failures do not stop the loop. The message for each failing target is appended to
        // consolidateBuff on its own line, and all of them are handled once every target has been
        // tried.
        boolean errorFlag = false;
        StringBuffer consolidateBuff  = new StringBuffer();
	StringBuffer buff = new StringBuffer(sessionName);
	buff.append(": re-link Oracle binaries.");
        OLogger.debug(buff);

        // isNolink only chooses which of two log messages is written for each target below.
        // Whether make actually runs is decided by Rules.SystemWrite_continue alone.
        boolean noRelink = OPatchEnv.isNolink();
	// Every MakeAction.apply call here, and every one in restoreMake, gets this empty patch
	// location.
	String patchLoc = "";

	buff = new StringBuffer("There are ");
	buff.append(makes.length);
	buff.append(" make actions.");
	OLogger.debug(buff);

        // Read once before the loop, so the targets are either all run or all skipped.
        boolean systemWrite = Rules.SystemWrite_continue();

	for(int i=0; i<makes.length; i++) {
	    MakeAction ma = makes[i];
	    buff = new StringBuffer(ma.getMakeTarget());
            if (noRelink) {
                OLogger.onlyLogInfo("OUI-67056", new Object[] {buff.toString()});
            } else {
	        OLogger.onlyLogInfo("OUI-67050", new Object[] {buff.toString()});
            }

            if (systemWrite) {
                String target = ma.getMakeTarget();
	        buff = new StringBuffer("Invoking make on target \"");
	        buff.append(target);
	        buff.append("\"");
	        OLogger.debug(buff);
                // Recording happens before apply, so restoreMake also runs again a target whose
                // apply then throws.
                try
                {
		    //At the moment of patching, save the make command
		    backupMakeActionsForRestore.add(ma);
		
		    //Run make
		    ma.apply(oracleHomePath, patchLoc);
                }
	        catch (RuntimeException e) {
                    // Only RuntimeException is caught. An Error from apply leaves the loop and the
                    // method at once, without the prompt below. A caught failure is logged with
                    // its stack trace, the action is marked failed, and the next target still
                    // runs.
                    buff = new StringBuffer("Re-link fails on target \"");
                    if (target != null) {
                        buff.append(target);
                    }
                    buff.append("\".");
		    consolidateBuff.append(buff.toString());
		    consolidateBuff.append("\n");
	            OLogger.debug(buff);
		    OLogger.printStackTrace(e);
 		    errorFlag = true;

		    //Mark the make as failed.
		    ma.setApplyFailed();
	        }
            }
	}


        if (errorFlag) {
            OLogger.println("\nThe following make actions have failed :\n");    
	    OLogger.warn("OUI-67124", new Object[] { consolidateBuff.toString() });

            StringBuffer dummyBuff = new StringBuffer("");
            // In the CAS flow the Error is thrown only in silent mode, when the default-yes prompt
            // does not allow proceeding. Outside silent mode the flow continues without asking.
            // Other flows ask with a default of no and throw unless the answer is to proceed. The
            // Error message is the list of failed targets.
            if (OPatchEnv.isCASFlow()) {
                // default answer to Y
                if (OPatchEnv.isSilent() && !OPatchEnv.proceedWithOperationDefaultYes(dummyBuff)) {
                    throw new Error(consolidateBuff.toString());
                }
            } else {
                // default answer to No
                if (!OPatchEnv.proceedWithOperationDefaultNo(dummyBuff)) {
                    throw new Error(consolidateBuff.toString());
                }
            }
        }
    }

    /**
     * Description:
     * This method will run the make actions saved in backupMakeActionsForRestore
     * of OPatchSession class. This is expected to be run as part of restore task
     * where we need to well put back the original binary in oracle_home (for any
     * failure during patch application period).
     *
     */
    public static void restoreMake(String oracleHomePath, String cookedPatchID) {

        StringBuffer buff = new StringBuffer("OPatchSession::restoreMake()");
        OLogger.debug(buff);
        // Without system-write permission nothing is run again, but the list is still replaced by
        // a new empty one at the end.
        boolean systemWrite = Rules.SystemWrite_continue();
        String patchLoc = "";
	boolean allSucceed = true;

        if (systemWrite) {
	    // Runs every recorded action again in recording order. A failure is logged and allSucceed
	    // is cleared, and the loop moves on to the next action.
	    for (int i = 0; i < backupMakeActionsForRestore.size(); i++) {
	        MakeAction ma = (MakeAction)backupMakeActionsForRestore.get(i);
	        String target = ma.getMakeTarget();
	        try {
		    buff = new StringBuffer("Running make for target \"");
		    buff.append(target);
		    buff.append("\"");
		    OLogger.printlnOnLog(buff.toString());
		    //Run make
		    ma.apply(oracleHomePath, patchLoc);
	        } catch (RuntimeException e) {
		    //We don't want to fail here as we have to try for recovering for each in the list 
		    buff = new StringBuffer("Re-link fails on target \"");
		    if (target != null) {
		        buff.append(target);
		    }
		    buff.append("\".");
		    OLogger.printlnOnLog(buff.toString());
		    allSucceed = false;
	        }
	    }

 	    // The Error names the manual make file for this home and patch. It is thrown before the
 	    // reset below, so the recorded actions stay in the list when the restore fails.
 	    if (!allSucceed) {
                //Let the failure be committed into log and console 
		String msg = OLogger.getString("OUI-67113", new Object[] { OPatchEnv.getManualMakeFile(oracleHomePath, cookedPatchID) });
		OLogger.println(msg);
                throw new Error(msg);
	    }
	}
	
	//We have to clear the arraylist to have it ready for next session
	backupMakeActionsForRestore = new ArrayList();
    }

    /**
     * Description: This method runs the patchgen command before actual
     * application/roll back of the patch.
     * @param oracleHomePath String stating the oracle home where patches has to be
     *  updated
     * @param patchId		id of the patch which is being applied or rolled back
     * @param apply 		true if running for apply, false if running for roll back session
     * @param restore 	true if patchgen is trigggered as part of recovery (restore) of apply/rollback failure
     * @throws RuntimeException
     */
    public static void runPatchgen(String oracleHomePath, String patchId, boolean apply, boolean restore)
    {
        StringBuffer buff = new StringBuffer("OPatchSession::runPatchgen() call for patch ");
        buff.append(patchId);
        OLogger.debug(buff);
        String patchgen = "";
        // The helper returns "" when this home has no patchgen to run, which leads to the
        // debug-only branch at the end. A NoSuchMethodException from it becomes a RuntimeException
        // that keeps the message and the stack trace.
        try {
            patchgen = OPatchSessionHelper.getPatchgenCommand(oracleHomePath,
                patchId, apply, restore);
        } catch (NoSuchMethodException e) {
            buff = new StringBuffer("Command patchgen is missing in desired oracle home.");
            OLogger.debug(buff);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        if (!patchgen.equals("")) {
            boolean ok = true;
            String msg = "";
            SystemCall.ExecReturn ret = null;
            boolean systemWrite = Rules.SystemWrite_continue();
            boolean noPatchgen = OPatchEnv.isNoPatchgen();
            // Runs only when system writes are allowed and OPatchEnv.isNoPatchgen is false.
            // Otherwise the command is only written to the debug log.
            if (systemWrite && !(noPatchgen)) {
                buff = new StringBuffer("Start invoking 'patchgen' at ");
                OLogger.logTime(buff);
                String patchgenUsed = "Command call is : " + patchgen;
                OLogger.printlnOnLog(patchgenUsed);
                try {
                    // A RuntimeException from SystemCall.runPatchGen propagates unchanged; the
                    // catch only clears ok and rethrows.
                    ret = SystemCall.runPatchGen(patchgen);
                    buff = new StringBuffer(ret.toString());
                    OLogger.debug(buff);
                } catch (RuntimeException e) {
                    ok = false;
                    throw e;
                }
                ok = ret.isOK();
                msg = ret.getErrorMessage();
    
                // A non-OK result throws with the command's error output as the message, before
                // the id is recorded. A patchgen call that failed is therefore never replayed by
                // restorePatchgen.
                if (!ok) {
                    OLogger.printlnOnLog(msg);
                    throw new RuntimeException(msg);
                } else
                    OLogger.printlnOnLog(ret.getNormalMessage());
                //We need to save patch id only for normal patch pick up.ie patch application
                if (!restore) {
                    // Calls with restore=true come from restorePatchgen while it iterates these
                    // same lists. Adding to a list there would change an ArrayList under its live
                    // iterator, so only calls outside a restore record their id.
                    if (apply)
                        applyPatchgenPatchIdsForRestore.add(patchId);
                    else
                        rollbackPatchgenPatchIdsForRestore.add(patchId);
                }
                    
                buff = new StringBuffer("Finish invoking 'patchgen' at ");
                OLogger.logTime(buff);
            } else {
                buff = new StringBuffer("OPatchSession::runPatchgen() skips running command \"");
                buff.append(patchgen);
                buff.append("\"");
                OLogger.debug(buff);
            }
        } else {
            buff = new StringBuffer("Oracle Home \"" + oracleHomePath + 
                "\" version is less than " + "12.1.0.0.0" + " so that command \"patchgen\" is not there");     
            OLogger.debug(buff.toString());
        }
    }

    /**
     * Description:
     * This method will run the patchgen command provided by appropriate
     * oracle home during restore operation
     *
     * @throws Error if it is not able to run the patchgen command
     * properly for recovery
     */
    public static void restorePatchgen(String oracleHomePath) 
    {
        StringBuffer buff = new StringBuffer("OPatchSession::restorePatchgen() call");
        OLogger.debug(buff);
        // Replay needs both system writes and patchgen to be enabled. Otherwise both lists are
        // cleared without running anything.
        boolean systemWrite = Rules.SystemWrite_continue();
        boolean noPatchgen = OPatchEnv.isNoPatchgen();
	boolean allSucceed = true;
	StringBuffer errorMsg = new StringBuffer();
        
        if (systemWrite && !(noPatchgen)) { 
            String patchId = "";
            // Apply ids are replayed with apply=true and rollback ids with apply=false, both with
            // restore=true. runPatchgen passes that flag to the helper and does not append to the
            // lists being iterated.
            Iterator it = applyPatchgenPatchIdsForRestore.iterator();
            while (it.hasNext()) {
                patchId = (String) it.next();
                try {
                    buff = new StringBuffer("Try to run patchgen command to restore patching level info");
                    OLogger.debug(buff.toString());
                    runPatchgen(oracleHomePath, patchId, true, true);
                } catch (RuntimeException e) {
		    //We don't want to fail here as we have to try for recovering for all stored in the list 
                    buff = new StringBuffer("Failed to recover patch level by calling patchgen command, please refer following trace : \n");
                    OLogger.printlnOnLog(buff.toString());
                    OLogger.printStackTrace(e);
		    // Failures are collected instead of thrown, so every recorded id gets its attempt.
		    // Messages are appended back to back with no separator, so failures with messages "a"
		    // and "b" give "ab".
		    errorMsg.append(e.getMessage());
		    allSucceed = false;
                }
            }
            it = rollbackPatchgenPatchIdsForRestore.iterator();
            while (it.hasNext()) {
                patchId = (String) it.next();
                try {
                    buff = new StringBuffer("Try to run patchgen command to restore patching level info");
                    OLogger.debug(buff.toString());
                    runPatchgen(oracleHomePath, patchId, false, true);
                } catch (RuntimeException e) {
		    //We don't want to fail here as we have to try for recovering for all stored in the list 
                    buff = new StringBuffer("Failed to recover patchlevel by calling patchgen command, please refer following trace : \n");
                    OLogger.printlnOnLog(buff.toString());
                    OLogger.printStackTrace(e);
                    errorMsg.append(e.getMessage());
		    allSucceed = false;
                }
            }
	    // The Error is thrown before the clears below, so a failed restore leaves both lists
	    // filled.
	    if (!allSucceed) {
		throw new Error(errorMsg.toString());
	    }               
        } 

        //Clear the arraylists for next time use
        applyPatchgenPatchIdsForRestore.clear();
        rollbackPatchgenPatchIdsForRestore.clear();
    }

    /**
     * Description: This method checks whether the OUI version needed to run
     * opatch successfully is present.
     *
     * @return TRUE if detected oui met OPatch required.
     */
    private static boolean meetOUIVersionRequired()
    {
        // Every dispatch branch that needs a compatible OUI version calls this. A false result
        // there becomes an UnsupportedOperationException carrying the OPatch version, the detected
        // OUI version and "10.2".
        return OUIVersion.isOUICompatible();
    }


    public static void processDebugEnvironment() throws RuntimeException {
         // check for debug return the log file
        String debugStr = System.getProperty("OPatch.DEBUG");
        // Only the system property OPatch.DEBUG set to "true", in any letter case, turns debugging
        // on. Any other value, or a missing property, leaves the log levels as they are.
        if (debugStr != null && debugStr.compareToIgnoreCase("true") == 0) {

            //Set console and file log levels to the finest level
            OPatchEnv.setConsoleLogLevel(OLogger.FINEST);
            OPatchEnv.setFileLogLevel(OLogger.FINEST);

            try {
                // Logger levels are set through OPatchACL.invokeOLogger, with HELP as the calling
                // session, rather than by calling OLogger directly. An IllegalAccessException
                // becomes a RuntimeException that keeps the message and the stack trace.
                OPatchACL.invokeOLogger(HELP, "setLogLevel", new Object[] {OLogger.FINEST});
                OPatchACL.invokeOLogger(HELP, "setLogFileLevel", new Object[] {OLogger.FINEST});
            } catch (IllegalAccessException e) {
                RuntimeException rt = new RuntimeException(e.getMessage());
                rt.setStackTrace(e.getStackTrace());
                throw rt;
            }

            //Turn on CL tracing by pluging the values for keys
            Properties prop = System.getProperties();
            // Writes the two tracing keys into the live system properties, so code that reads them
            // later in this JVM sees tracing enabled at level 2.
            if (prop != null) {
                prop.setProperty("TRACING.ENABLED", "TRUE");
                prop.setProperty("TRACING.LEVEL", "2");
            }
        }

    }

    public static void setSessionPatchObject(PatchObject patchObject)
    {
        // Static, so only one session patch exists per JVM. Each call replaces the previous one,
        // and restoreOH reads the latest.
        sessionPatchObject = patchObject;
    }

    public static PatchObject getSessionPatchObject()
    {
        return sessionPatchObject;
    }

    public static void setTriggeredPatchObjects(PatchObject[] patchObjects)
    {
        // Stores the array reference as given. restoreOH treats both null and an empty array as
        // having no triggered patches.
        triggeredPatchObjects = patchObjects;
    }

    public static PatchObject[] getTriggeredPatchObjects()
    {
        return triggeredPatchObjects;
    }


    /**
     * Description: This method is responsible for restoring all the components
     * of opatch done while applying patch to the oracle home whenever any error
     * occurs in apply.
     *
     * @param <oracleHomePath>  oracle home (snapshot to be restored)
     * @param <cookedPatchID>   patch id (which has been applied)
     * @param <session>         specifies for which session of opatch this API
     *                          has to be restored
     * @return Void
     * @throws RuntimeException An unchecked exception that will be thrown to
     *                          indicate that opatch has to be aborted of which
     *                          restore is happening.
     * @throws Error            any error raised by any of the API levels in deep will be passed on
     */
    //this API is called for other plugin sessions like apply/rollback
    protected static void restoreOH(String oracleHomePath,
                                 String cookedPatchID,
                                 String session,
                                 boolean debug) throws RuntimeException, Error
    {
        StringBuffer buff = new StringBuffer("OPatchSession::restoreOH()");
        OLogger.debug(buff);

        boolean apply = false;
        boolean rollback = false;

        // Exact, case-sensitive comparison. Callers in this class pass APPLY.getSessionName() or
        // ROLLBACK.getSessionName(); any other value throws before anything is restored.
        if (session.equals("apply"))  {
            apply = true;
        } else if (session.equals("rollback")) {
            rollback = true;
        } else {
            buff = new StringBuffer("Restore is supported for apply and rollback sessions only.");
            buff.append("\nGiven session is \"" + session + "\" an unsupported session.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }

        //If RegenLib is requested and is succesful then it means it is already taken care of
        //otherwise restore the regenerated libraries
        if ((OPatchEnv.isRegenerationNeeded())
                && (!OPatchEnv.isRLibSuccess())) {
            RegenerateLib.restoreLibraries(oracleHomePath, cookedPatchID);
        }

        //Restore system files which might have got restored already as part of "RegenerateLib"
        restoreSystemAndInventory(oracleHomePath, cookedPatchID, debug);

        //fetch the sessionPatchObject
        PatchObject pObj = getSessionPatchObject();
        // Both values come from the static fields, so the restore acts on the patch objects stored
        // last, while cookedPatchID only selects directories and files.
        PatchObject[] tPObjs = getTriggeredPatchObjects();

        //Restore inventory to previous state
        restorePatchesInventory(oracleHomePath,
                 new PatchObject[] { pObj }, tPObjs, apply);

        //Remove the files newly copied in during patch install
        if (apply) {
            // Only an apply can have added files that did not exist before, so deleting new files
            // runs in apply mode only.
            restoreNewCopyActions(oracleHomePath, cookedPatchID, pObj);
        }

        //Do the restore operation for normal plugin actions of patch and triggered patches
        boolean delayed = false;
        // Order matters: normal plugin actions first, then patchgen and make, then delayed plugin
        // actions. Triggered patches get both passes only in apply mode, and always with apply and
        // rollback both set to true.
        restorePluginActions(oracleHomePath, cookedPatchID, pObj, apply, rollback, delayed);
        if (tPObjs != null && tPObjs.length != 0 && apply) {
            for (int i = 0; i < tPObjs.length; i++) {
                restorePluginActions(oracleHomePath, cookedPatchID, tPObjs[i], true, true, delayed);
            }
        }

        //Patchgen and make are restored on non-Windows platforms only
        if (!OPatchEnv.isWindows()) {
            //Roll back patch level info
            restorePatchgen(oracleHomePath);
            //Roll back make operations unless linking was disabled
            OLogger.info("OUI-67111");
            // With linking disabled, restoreMake is not called, so the recorded make actions stay
            // in backupMakeActionsForRestore.
            if (OPatchEnv.isNolink()) {
                OLogger.info("OUI-67217");
            } else {
                //We will be getting here only on UNIX platforms which supports make operation
                restoreMake(oracleHomePath, cookedPatchID);
            }
        }

        //This has to be after regen and make operations
        //Do the restore operation for delayed plugin actions of patch and triggered patches
        delayed = true;
        // This second pass starts only after the library, file, inventory, patchgen and make steps
        // above have finished.
        restorePluginActions(oracleHomePath, cookedPatchID,
                             pObj, apply, rollback, delayed);
        if (tPObjs != null && tPObjs.length != 0 && apply) {
            for (int i = 0; i < tPObjs.length; i++) {
                restorePluginActions(oracleHomePath, cookedPatchID, tPObjs[i], true, true, delayed);
            }
        }

        //Shutdown DB connection
        SQLUtilities.shutdownAllDB(oracleHomePath);

        // An exception in any step above skips the database shutdown and this message, and
        // propagates to the caller.
        OLogger.info("OUI-67037");
    }

    /**
     * Description: This method is responsible for restoring all system files
     * of opatch done while applying patch to the oracle home whenever any error
     * occurs in apply.
     * @param <oracleHomePath>  oracle home (snapshot to be restored)
     * @param <cookedPatchID>   patch id (which has been applied)
     * @return Void
     */
    public static void restoreSystemAndInventory(String oracleHomePath,
                                                String cookedPatchID,
                                                boolean debug) {

        // Backup directory for this home and patch. The restore runs only when both it and the
        // home path are non-null; otherwise the method returns without doing anything.
        String patchStorage = OPatchEnv.getBackupDirectoryPath(oracleHomePath,
                                                           cookedPatchID);

        if((oracleHomePath != null) && (patchStorage != null))
        {
            OLogger.info("OUI-67110");

            //Delete the rollback backup and the patch inventory before restoring
                String rollbackBackup =
                OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID);

            // File-map location for the home, requested with an empty patch id.
            String patchInv = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, "");

            // An exception from this first delete propagates to the caller and stops the restore.
            // One from the patch inventory delete below is logged, and the copy still runs.
            SystemCall.deleteRecurse(oracleHomePath,
                                     cookedPatchID,
                                     new File(rollbackBackup), true);
            try {
                SystemCall.deleteRecurse(new File(patchInv), true);
            } catch (Exception e) {
                OLogger.info("OUI-67214");
                OLogger.printStackTrace(e);
                OLogger.printlnOnLog("Patch inventory cleanup \"" + patchInv +
                    "\" has failed. Will continue to try restore from backup area...");
            }

          //copy from the backup area back into the oracle home
            if (SystemCall.copyRecurse(new File(patchStorage),
                                                  new File(oracleHomePath), debug, false)) {
                // Reached when copyRecurse returns true, which this code handles as a failed copy.
                // The restore stops here with a RuntimeException.
                OLogger.info("OUI-67214");
                throw new RuntimeException(
                 "Restore: Copying of files from backup area failed");
            }


            // When the record copy of the interim inventory file exists, it overwrites the live
            // interim inventory file. A missing record copy is only logged at INFO level.
            String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath);
            File interimInv =  new File(rInterim);
            String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
            File restoreInv =  new File(sInterim);

            if (interimInv.exists()) {
                try{
                    SystemCall.copyFile(interimInv, restoreInv);
                } catch(RuntimeException e) {
                    // A failed copy is rethrown as a new RuntimeException naming the target file.
                    // The original exception goes only to the stack-trace log, not into the new
                    // exception.
                    OLogger.info("OUI-67214");
                    OLogger.printStackTrace(e);
                    throw new RuntimeException(
                    "Restore of \"" + sInterim + "\" has failed.");
                }
            } else {
                OLogger.log(OLogger.INFO, "Unable to get \"" + rInterim + "\" for restore.");
            }
        }
    }

    /**
     * Description: Restores the inventory entries of the given patches
     * after a failed apply or rollback.
     */
    public static void restorePatchesInventory(String oracleHomePath,
                                          PatchObject[] appliedPatches,
                                          PatchObject[] rollbackPatches, boolean apply){

        // Fetched before the write check and used for every add, remove and lookup below.
        IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();

        // When OUI writes are not allowed, the inventory is left as it is and no failure is
        // reported.
        if (!Rules.OUIWrite_continue())
            return;

        boolean restoreFailure = false;
        // Restore command for this home, put into every failure message this method throws.
        String restoreOH = OPatchEnv.getRestoreOHCommand(oracleHomePath);
        try {
            boolean invChange = false;
            // An unloaded inventory throws here. The catch below then builds the same message
            // again and logs the stack trace.
            if (!rwServices.isInventoryLoaded()) {
                OLogger.printlnOnLogAndVerbose("OPatch got <null> Oracle Home inventory object.");
                throw new RuntimeException(OLogger.getString("OUI-68014", new Object[] { restoreOH }));
            }
            
            // A non-null array counts as a change even when it is empty, which makes the save
            // below run.
            if (appliedPatches != null) {
                invChange = true;
                for (int i=0; i<appliedPatches.length; i++) {
                    try {
                        // In apply mode the patches are removed from the in-memory inventory; in
                        // rollback mode they are added back. Either way this undoes what the
                        // session did.
                        if (apply) {
                            rwServices.remove(appliedPatches[i]);
                        } else {
                            rwServices.add(appliedPatches[i]);
                        }
                    } catch (Throwable t) {
                        // A thrown add or remove counts as a failure only when a lookup by patch
                        // id and PSE number shows the wrong state. If the inventory already has
                        // the wanted state, the error is ignored and success is logged below.
                        if (apply) {
                            // check to see if patch id/UPI still exists
                            OneOffEntry oneoff = rwServices.getPatchFromInv(appliedPatches[i].getPatchID(), appliedPatches[i].getPatchInventory().getPSENumber());
                            if (oneoff != null) {
                                OLogger.printlnOnLogAndVerbose("ERROR: patch \"" + appliedPatches[i].getPatchID() + "\" with " +
                                                  "UPI + \"" + appliedPatches[i].getPatchInventory().getPSENumber() + "\" not removed.");
                                restoreFailure = true;
                                continue;
                            }
                        } else {
                            // check to see if patch id/UPI does not exist
                            OneOffEntry oneoff = rwServices.getPatchFromInv(appliedPatches[i].getPatchID(), appliedPatches[i].getPatchInventory().getPSENumber());
                            if (oneoff == null) {
                                OLogger.printlnOnLogAndVerbose("ERROR: patch \"" + appliedPatches[i].getPatchID() + "\" with " +
                                                  "UPI + \"" + appliedPatches[i].getPatchInventory().getPSENumber() + "\" not added back.");
                                restoreFailure = true;
                                continue;
                            }
                        }
                    }
                    if (apply) {
                        OLogger.printlnOnLogAndVerbose("Removed patch \"" + appliedPatches[i].getPatchID() + "\" with " +
                                          "UPI + \"" + appliedPatches[i].getPatchInventory().getPSENumber() + "\" from OUI inventory memory..");
                    } else {
                        OLogger.printlnOnLogAndVerbose("Added patch \"" + appliedPatches[i].getPatchID() + "\" with " +
                                          "UPI + \"" + appliedPatches[i].getPatchInventory().getPSENumber() + "\" to OUI inventory memory..");
                    }
                }
            }

            // Triggered patches are always added back, whatever the apply flag says.
            if (rollbackPatches != null) {
                invChange = true;
                for (int i=0; i<rollbackPatches.length; i++) {
                    try {
                        rwServices.add(rollbackPatches[i]);
                    } catch (Throwable t) {
                        // check to see if patch id/UPI does not exist
                        OneOffEntry oneoff = rwServices.getPatchFromInv(rollbackPatches[i].getPatchID(), rollbackPatches[i].getPatchInventory().getPSENumber());
                        if (oneoff == null) {
                            OLogger.printlnOnLogAndVerbose("ERROR: patch \"" + rollbackPatches[i].getPatchID() + "\" with " +
                                              "UPI + \"" + rollbackPatches[i].getPatchInventory().getPSENumber() + "\" not added back.");
                            restoreFailure = true;
                            continue;
                        }
                    }
                    OLogger.printlnOnLogAndVerbose("Added patch \"" + rollbackPatches[i].getPatchID() + "\" with " +
                                      "UPI + \"" + rollbackPatches[i].getPatchInventory().getPSENumber() + "\" to OUI inventory memory..");
                }
            }

            // attempt to save inventory only if we made a memory change
            if (invChange)
                rwServices.saveInstallInventory();
        } catch (Exception e) {
            // Exceptions and other Throwables are handled the same way. The original message and
            // stack trace are logged through a wrapper, and a RuntimeException with the restore
            // command is thrown without the original as its cause.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            OLogger.printStackTrace(re);
            throw new RuntimeException(OLogger.getString("OUI-68014", new Object[] { restoreOH }));
        } catch (Throwable t) {
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            OLogger.printStackTrace(re);
            throw new RuntimeException(OLogger.getString("OUI-68014", new Object[] { restoreOH }));
        }

        // Per-patch failures surface only after the save. Patches that were restored are therefore
        // saved even when another one failed.
        if (restoreFailure) throw new RuntimeException(OLogger.getString("OUI-68014", new Object[] { restoreOH }));
    }

    /**
     * This method runs the restore operation for plugin actions associated with a patch
     * @param oracleHomePath
     * @param cookedPatchID
     * @param pObj
     * @param apply
     * @param rollback
     * @param delayed
     * @throws RuntimeException
     */
    public static void restorePluginActions(String oracleHomePath,
                                             String cookedPatchID,
                                             PatchObject pObj,
                                             boolean apply,
                                             boolean rollback, boolean delayed) throws RuntimeException
    {
        try {
            ListIterator pluginActions = null;
            // The delayed flag picks which of the patch's two plugin-action lists is walked.
            // restoreOH calls this method once for each list.
            if (delayed) {
                pluginActions = pObj.getAllDelayedPluginActions();
            } else {
                pluginActions = pObj.getAllNormalPluginActions();
            }
            while (pluginActions.hasNext()) {
                PatchAction action = (PatchAction)pluginActions.next();
                //Do a restore operation only when action is restorable
                if (action instanceof Restorable) {
                    // Actions that are not Restorable are skipped. Each restore receives the
                    // cookedPatchID argument and, as a separate last argument, the patch object's
                    // own cooked id.
                    Restorable restorable = (Restorable)action;
                    restorable.restore(oracleHomePath, cookedPatchID, apply, rollback, pObj.getCookedPatchID());
                }
            }
        } catch (Error e) {
            // The first failing action ends the walk, so later actions of this patch are not
            // restored. Both Error and Exception come out as a RuntimeException that names the
            // patch id and carries the original as its cause.
            StringBuffer buff = new StringBuffer("Restore of plugin actions failed for patch ");
            buff.append(pObj.getPatchID());
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(), e);
        } catch (Exception e) {
            StringBuffer buff = new StringBuffer("Restore of plugin actions failed for patch ");
            buff.append(pObj.getPatchID());
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(), e);
        }
    }


   /**
    * Description: Deletes the files added to the oracle home by successfully
    * applied copy actions that have no backup, i.e. files new to the oracle home.
    */
   public static void restoreNewCopyActions(String oracleHomePath, String cookedPatchID,
                                             PatchObject pObj) throws RuntimeException
   {
        // Only CopyActions that report a successful apply are considered. Failed copies and all
        // other action types are left alone.
        PatchAction[] actions = pObj.getAllActions();
        for(int i=0; i<actions.length; i++) {
            if (actions[i] instanceof CopyAction) {
                CopyAction action = (CopyAction) actions[i];
                if (action.isAppliedOK()) {
                    // The backup path is the backup directory for this home and patch plus the
                    // action's relative filename, joined by the platform separator.
                    StringBuffer buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID));
                    buff.append(File.separator);
                    buff.append(action.getFilename());
                    String src = buff.toString();
                   
                    File srcFile = new File (src); 
                    if (!srcFile.exists()) {

                        //No backup means the file is new; remove it
                        StringBuffer newFilePath = new StringBuffer(oracleHomePath);
                        newFilePath.append(File.separator);
                        newFilePath.append(action.getFilename());
                        File newFile = new File(newFilePath.toString());
                        // Example: for filename "lib/x.so" with no "<backup>/lib/x.so", the file
                        // "<home>/lib/x.so" is deleted if it exists. The result of delete is not
                        // checked, so a file that cannot be removed produces no error.
                        if (newFile.exists()) {
                           OLogger.printlnOnLog("Restoring files: delete new file in " + newFilePath.toString());
                           newFile.delete();
                        }
                    }
                }
            }
        }
   }


    public static String getSessionNameString(String arg)
    {
        // Returns the session word for the help hint, or "" when the argument is not a known
        // session. With OPatch.OBREPO set to true only the obrepo command set is accepted;
        // otherwise the OPatch set is, and "lsinv" comes back as typed. Callers put a space before
        // the result, so "" makes the hint read "opatch  -help", with two spaces.
        boolean isObrepo =  Boolean.parseBoolean(System.getProperties().getProperty("OPatch.OBREPO"));
        if (isObrepo) {
              if (arg.equals("attach")    || arg.equals("createview")  || arg.equals("destroyview") ||
                  arg.equals("detach")    || arg.equals("lsviews")     || arg.equals("synchview")   ||
                  arg.equals("tagbranch") || arg.equals("cleanup")     || arg.equals("iscasrepospresent")   )
                return arg;
            return "";
        }

        if (arg.equals("apply") || arg.equals("rollback")
            || arg.equals("lsinventory") || arg.equals("lsinv")
            || arg.equals("util") || arg.equals("query")
            || arg.equals("prereq") || arg.equals("version")
            || arg.equals("lspatches")
            || arg.equals("update") 
            || arg.equals("enablecas")
            || arg.equals("disablecas")
            || arg.equals("checkintegrity")
            || arg.equals("restoreintegrity")
           )
            return arg;
        return "";
    }




    /**
     * Does nothing by default, for sessions that do not override it.
     */
    public void process(String oracleHomePath)
    {
    }

    public static void process(IOPatchSession session, String[] args)
           throws Throwable  {
        // Runs a session that has already been built. It follows the same steps as main but skips
        // parsing and the syntax and argument checks. args is still scanned for the logger values
        // and for the logged command line. The session object is used only for its type; the
        // matching static singleton does the work.
        boolean shouldRunScript = false;
        boolean shouldDelete = false;
        File f = null;
        String patchStorage = "";
        //Check for the OPatch.DEBUG property
        processDebugEnvironment();
        boolean debug = true;
        try {
            // args[0] is the session name. args[1] is the logger patch location unless it starts
            // with '-', in which case "." is used. A later -ph value overrides it, and -id sets
            // the patch id. Either option in the last position has no value and is ignored.
            // Example: "apply /p/1 -id 9" sets the location "/p/1" and the id "9".
            for (int argIndex = 0; argIndex < args.length; argIndex++) {
                if (argIndex == 0) {
                    OPatchEnv.setSessionName(args[argIndex]);
                }
                if (argIndex == 1) {
                    if (!args[argIndex].startsWith("-")) {
                        OPatchEnv.setSpecifiedOLoggerPatchLoc(args[argIndex]);
                    } else {
                        OPatchEnv.setSpecifiedOLoggerPatchLoc(".");
                    }
                }
                if (args[argIndex].equalsIgnoreCase("-ph") &&
                        (argIndex + 1) < args.length) {
                    OPatchEnv.setSpecifiedOLoggerPatchLoc(args[argIndex +
                                                                1]);
                }
                if (args[argIndex].equalsIgnoreCase("-id") &&
                        (argIndex + 1) < args.length) {
                    OPatchEnv.setSpecifiedOLoggerPatchID(args[argIndex +
                            1]);
                }
            }
            //we should be disabling console logging
            //if we are in sdk mode right now
            if (OPatchEnv.isOPatchSDKMode()) {
                //disable console output
                OPatchACL.invokeOLogger(HELP, "disableConsoleOutput", null);
            }
        } catch (Exception e) {
            //enable this anywya if there is an exception
            if (OPatchEnv.isOPatchSDKMode()) {
                // Only in SDK mode is console output turned back on and the exception rethrown.
                // Outside SDK mode the exception stops here and processing continues.
                try {
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                } catch (Exception e1) {
                    throw e1;
                }
                throw e;
            }
        }

        String tempOracleHome = "";
        boolean alreadyPresent = false;

        //util session can get a different patch storage area
        //that is not related to any oracle home
        String customDir = OPatchEnv.getCustomLogDir();
        boolean isCustomDir = false;

        // we want to override for util session only
        if ((session instanceof UtilSession)
            && customDir != null && !customDir.equals(""))
        {
            // The storage path and the setupPatchStorage call below follow the same choice, so
            // both refer to the custom directory for util sessions and to the home otherwise.
            patchStorage = OPatchEnv.getPatchStorageDirectoryPath(customDir);
            isCustomDir = true;
        }
        else
        {
            patchStorage =
                OPatchEnv.getPatchStorageDirectoryPath(OPatchEnv.getOracleHome());
        }

        // A storage area that did not exist is created only to run the environment script and is
        // marked for deletion afterwards. One that already existed is kept.
        f = new File(patchStorage);
        // check if the patch storage already exists
        if (f.exists()) {
            alreadyPresent = true;
        }

        if (!alreadyPresent)
        {
            boolean gotCreated = false;
            if (!isCustomDir) {
                gotCreated = OPatchEnv.setupPatchStorage(OPatchEnv.getOracleHome());
            } else {
                gotCreated = OPatchEnv.setupPatchStorage(customDir);
            }
            shouldDelete = true;
            // When creation fails, the environment script is skipped and only a log note is
            // written. The session still continues.
            if (!gotCreated) {
                StringBuffer errorBuff = new StringBuffer();
                errorBuff.append("OPatch was not able to create .patch_storage directory");
                errorBuff.append("\n");

                errorBuff.append(
                    "Unable to get Environent variables for Stand Alone home");

                OLogger.printlnOnLog(OLogger.INFO, errorBuff.toString());
            }
            else
            {
                // means the patch Store has been created successfully
                shouldRunScript = true;
            }
        }
        else
        {
            shouldRunScript = true;
        }

        // The script path is the storage directory plus StringResource.getEnvScriptName. The
        // environment values read through OUIReplacer.getEnv further down are read after this run.
        if (shouldRunScript)
        {
            StringBuffer filePath = new StringBuffer(patchStorage);
            filePath.append(File.separator);
            filePath.append(StringResource.getEnvScriptName());
            OUIReplacer.runEnvScript(filePath.toString());
        }

        // The script file is deleted every time, and the directory only when it was created above.
        // File.delete removes a directory only when it is empty, which is why a failure leads to
        // the warning about deleting it by hand.
        StringBuffer filePath = new StringBuffer(patchStorage);
        File fdir = new File(filePath.toString());
        filePath.append(File.separator);
        filePath.append(StringResource.getEnvScriptName());
        f = new File(filePath.toString());

        try {
            boolean fileDel = true;
            fileDel = f.delete();
            if (!fileDel) {
                OLogger.debug(new StringBuffer("Some problem in deleting the file : " + f.getCanonicalPath()));
            }

            if (shouldDelete) {
                fileDel = fdir.delete();
                if (!fileDel) {
                    OLogger.debug(new StringBuffer("Some problem in deleting the dir : " + fdir.getCanonicalPath()));
                    StringBuffer warnBuff = new StringBuffer();
                    warnBuff.append("Please delete .patch_storage directory ONLY IF NO PATCH IS APPLIED");
                    warnBuff.append("\n");
                    warnBuff.append("This is because OPatch was not able to delete this directory which");
                    warnBuff.append("\n");
                    warnBuff.append("was only created to run script for getting environment variables");
                    warnBuff.append("\n");
                    warnBuff.append("No manual deletion may result in OPatch wrongly detecting irregular inventory for future invocation.");

                    OLogger.printlnOnLog(OLogger.INFO, warnBuff.toString());
                }
            }
        } catch (SecurityException e) {
            StringBuffer errorBuff = new StringBuffer();
            errorBuff.append(
                "OPatch encounters exception while performing deletion of Env script (or) .patch_storage directory");
            errorBuff.append("\n");
            errorBuff.append(e.getMessage());

            OLogger.printlnOnLog(OLogger.INFO, errorBuff.toString());
            OLogger.printStackTrace(e);
        }

        // Copies three environment values into system properties under OPatch.* names.
        // System.setProperty throws NullPointerException for a null value.
        System.setProperty("OPatch.PATH",
                           OUIReplacer.getEnv("PATH"));
        System.setProperty("OPatch.PLATFORM_ID",
                           OUIReplacer.getEnv("OPATCH_PLATFORM_ID"));
        System.setProperty("OPatch.NO_FUSER",
                           OUIReplacer.getEnv("OPATCH_NO_FUSER"));


        Properties opatchProp = OPatchEnv.getOPatchProperties();
        Properties systemProp = System.getProperties();
        // OPatch properties and system properties are merged, and the result replaces both sets.
        // Later lookups through either one see the same values.
        Properties mergedProp = OPatchProperty.mergeProperties(opatchProp,
                systemProp);

        System.setProperties(mergedProp);
        OPatchEnv.setOPatchProperties(mergedProp);

        try {
            // Each run appends one entry to the home's history file: the log file path followed by
            // a blank line.
            String historyFilename = OPatchEnv.getHistoryFile(OPatchEnv.getOracleHome());
            String logfile = OPatchEnv.getLogFileNameAndLocation(OPatchEnv.getOracleHome());

            StringBuffer buff = new StringBuffer("Log File    : ");
            buff.append(logfile);
            buff.append("\n\n");

            try {
                // When the file is missing and the process has root access, it is created first
                // with touch, run as the home owner, and then given mode 0640. That literal is
                // octal in Java, 416 in decimal: read-write for the owner and read for the group.
                if (!new File(historyFilename.toString()).exists() && OUIReplacer.isRootAccess(OPatchEnv.getOracleHome())) {
                    String newFileCmd = "touch "+historyFilename.toString();
                    SystemCall.ExecReturn re = SystemCall.process(newFileCmd, OPatchEnv.getOHOwner(OPatchEnv.getOracleHome()));
                    if (!re.isOK()) {
                        throw new RuntimeException( re.getErrorMessage());
                    } else {
                        OUIReplacer.changePermission(historyFilename, 0640);
                    }
                }
                FileWriter historyFile = new FileWriter(historyFilename.toString(), true);
                historyFile.write(buff.toString());
                historyFile.close();
            } catch (Exception e) {
                // Any failure to create or write the history file is logged at debug level only
                // and does not stop the session.
                buff =
                        new StringBuffer("OPatch could not create/open history file to add log filename :\n" +
                                         historyFilename.toString());
                buff.append("\n" + e.getMessage());
                OLogger.debug(buff);
            }

        } catch (NoSuchElementException e) {
            // A NoSuchElementException while looking up the history or log file names is logged
            // and is not fatal either.
            OLogger.log(OLogger.INFO, "LogFile name is not written to history file.");
            OLogger.debug(new StringBuffer("LogFile name is not written to " +
                "history file : " + e.getMessage()));
        }

        //Write to opatch log file the command and and options used
        StringBuffer optLog = new StringBuffer("OPatch invoked as follows: '");
        boolean ignoreFlag = false;
        boolean isSuppliedNodes = false;
        // Builds the logged command line. From -pre, -post or -init onward, arguments are left out
        // while ignoreFlag stays set, and the end marker that clears it is left out too. Example:
        // "apply -pre a b -opatch_pre_end -silent" logs "apply -silent ".
        for (int i= 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-pre") || ignoreFlag) {
                if (args[i].equalsIgnoreCase("-opatch_pre_end"))
                    ignoreFlag = false;
                else
                    ignoreFlag = true;
            } else if (args[i].equalsIgnoreCase("-post") || ignoreFlag) {
                if (args[i].equalsIgnoreCase("-opatch_post_end"))
                    ignoreFlag = false;
                else
                    ignoreFlag = true;
            } else if (args[i].equalsIgnoreCase("-init") || ignoreFlag) {
                if (args[i].equalsIgnoreCase("-opatch_init_end"))
                    ignoreFlag = false;
                else
                    ignoreFlag = true;
            } else {
                // do not log db password
                if ((args[i].equalsIgnoreCase("-connectstring")) &&
                        (i + 1 < args.length) && (args[i + 1] != null) &&
                        (!args[i + 1].equals(""))) {
                    // The mask is written into args itself, so the caller's array also holds
                    // "*****" from now on, not only the log text.
                    args[i + 1] = "*****";
                }

                if (args[i].equalsIgnoreCase("-supplied_nodes")) {
                    isSuppliedNodes = true;
                }

                optLog.append(args[i]);
                optLog.append(" ");

            }
        }

        optLog.append("'");
        // mention that this option is a private interface
        if (isSuppliedNodes) {
            optLog.append("\nThis option '-");
            optLog.append("supplied_nodes");
            optLog.append("' is a private interface being used during install only.");
        }
        OLogger.justlog(OLogger.INFO, optLog.toString());


        OLogger.log(OLogger.FINEST, "OPatchSession::process()");
        // With -help only the session's help text is shown. Nothing else runs, not even the
        // header.
        if (OPatchEnv.isHelp())  {
            displaySessionHelp(session);
            return;
        }

        //Dump to log, the information about heap memory
        HeapMemory.logMemoryInfo();

        try {
            // lspatches logs the home, the OPatch version and the log file instead of printing the
            // full header. It fails with exit code 2 when -invPtrLoc was given but no inventory
            // pointer location was resolved.
            if (session instanceof LsPatchesSession) {
                String oh             = OPatchEnv.getOracleHome();
                String opatchVersion  = getVersion();
                String logFile        = OPatchEnv.getLogFileNameAndLocation(oh);

                OLogger.onlyLogInfo("OUI-67737", new Object[] { oh, opatchVersion, logFile });

                //if -invPtrLoc is suppiled and user fined the pointer location can't read in
                //then thrown a RTE and let user knows
                String oraInstLoc = OPatchEnv.getInvPtrLoc();
                if (OPatchEnv.isInvPtrLocSpecified() && oraInstLoc.equals("")) {
                    String userSupply = OPatchEnv.getUserSpecifiedInvPtrLoc();
                    String error = OLogger.getString("OUI-67106", new Object[] {userSupply});
                    OLogger.error("OUI-67106", new Object[] {userSupply});
                    OPatchEnv.setOpatchExitCode(2);
                    throw new RuntimeException(error);
                }
            } else {
                OPatchEnv.printOPatchHeader();
            }
        } catch (RuntimeException e) {
           // In SDK mode console output is turned back on before the exception leaves. An
           // IllegalAccessException from that call is ignored.
           if (OPatchEnv.isOPatchSDKMode()) {
                try {
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                } catch (IllegalAccessException e1) {
                    //we just do not throw this as we already on exception path
                }
           }
           throw e;
        }

        // Record whether the inventory is already locked
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        // The value passed to setInvExists is the current lock state of the read services. Each
        // branch below releases a held lock in its finally block.
        if (readServices.isLocked()) {
                OPatchEnv.setInvExists(true);
        } else {
                OPatchEnv.setInvExists(false);
        }

        String oracleHomePath = OPatchEnv.getOracleHome();

        // Recomputed after the environment script and the property merge, using the same
        // custom-directory rule for util sessions.
        patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);

        customDir = OPatchEnv.getCustomLogDir();
        if ((session instanceof UtilSession)
            && customDir != null && !customDir.equals(""))
        {
            patchStorage = OPatchEnv.getPatchStorageDirectoryPath(customDir);
        }

        //Load RAC and FMW related libraries for these sessions
        if ((session instanceof QuerySession)           ||
            (session instanceof FmwHelp)                ||
            (session instanceof VersionSession)         ||
            (session instanceof LsInventorySession)     ||
            (session instanceof PrereqSession))
        {
                // Query, FMW help, version, lsinventory and prereq sessions load the RAC and FMW
                // helper libraries here. The util branch loads them itself, and the remaining
                // sessions do not load them at this point.
                OPatchSessionHelper.loadRACRelatedLibFile();
                OPatchSessionHelper.loadFMWRelatedLibFile();
        }

        try {
            // Each branch returns after running its session. The order of the instanceof tests
            // decides which branch handles an object that matches more than one type.
            if (session instanceof QuerySession) {
                String patchLocation = OPatchEnv.getPatchloc();

                // Query works on the patch location rather than the home and has no cleanup block
                // of its own here.
                QUERY.process(patchLocation);
                return;
            }

            if (session instanceof FmwHelp) {
                FMW.process();
                return;
            }

            if (session instanceof VersionSession) {
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting VersionSession at: ");
                        OLogger.logTime(ts);
                        String opatchVer = "";
                        // Version, lsinventory, lspatches, compare, apply and rollback refuse to
                        // run when OUIVersion reports an incompatible OUI. The message carries the
                        // OPatch version, the detected OUI version and "10.2".
                        if (!meetOUIVersionRequired()) {
                            opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }

                        // The version session runs under a state manager created for "version"
                        // with an empty patch location. That manager is returned to its no-change
                        // state afterwards.
                        OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer("version", "");
                        VERSION.process(oracleHomePath);
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                    } catch (RuntimeException e) {
                        OLogger.error("OUI-67073", new Object[] { "VersionSession", e.getMessage() });
                        throw e;
                    }
                } finally {
                    // Cleanup shared by most branches, run on success and on failure. Collected
                    // warnings are printed, and if the exit code is still 0 at that point, the
                    // OUI-67008 error is logged. A held read lock is then released and console
                    // output is turned back on.
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing VersionSession at ");
                    OLogger.logTime(ts);
                    //re-enable console output
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if (session instanceof LsInventorySession) {
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting LsInventorySession at ");
                        OLogger.logTime(ts);

                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }

                        //only print the last inventory update time if requested
                        if (OPatchEnv.isLsinv_last_update_checked()) {
                            // With the last-update option only the inventory timestamp is printed,
                            // labelled GMT, and the normal listing does not run.
                            OLogger.println("The latest timestamp inventory got updated: " + LsInventorySession.getLastUpdateInv(oracleHomePath) + " " + "GMT");
                        } else {
                            LSINVENTORY.process(oracleHomePath);
                        }
                    } catch (RuntimeException e) {
                        OLogger.error("OUI-67073", new Object[] { "LsInventorySession", e.getMessage() });
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        // lsinventory prints its warnings to the log only, while version and
                        // lspatches use printWarningList.
                        OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing LsInventorySession at ");
                    OLogger.logTime(ts);
                    //re-enable console output
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if (session instanceof LsPatchesSession) {
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting LsPatchesSession at ");
                        OLogger.logTime(ts);
                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }
                        // lspatches exit codes: 1 for NotFoundException, 3 for
                        // VerifyFailedException, 21 when the message contains the OUI-68011 text,
                        // and 2 for any other RuntimeException.
                        LSPATCHES.process(oracleHomePath);
                    } catch (NotFoundException ne) {
                        OLogger.println(ne.getMessage());
                        OPatchEnv.setOpatchExitCode(1);
                        throw ne;
                    } catch (VerifyFailedException e) {
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(3);
                        throw e;
                    } catch (RuntimeException e) {
                        if (e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                            OLogger.println(e.getMessage());
                            OPatchEnv.setOpatchExitCode(21);
                            throw e;
                        }
                        OLogger.error("OUI-67073", new Object[] { "LsPatchesSession", e.getMessage() });
                        OPatchEnv.setOpatchExitCode(2);
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing LsPatchesSession at ");
                    OLogger.logTime(ts);
                    //re-enable console output
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            //CAS options
            if (session instanceof EnableCasSession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting EnableCasSession at ");
                    OLogger.logTime(ts);
                    // The CAS and integrity sessions set exit code 4 for NotFoundException. Any
                    // other exception passes through without an exit code or cleanup here.
                    ENABLECAS.process();
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof DisableCasSession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting DisableCasSession at ");
                    OLogger.logTime(ts);
                    DISABLECAS.process();
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof CheckIntegritySession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting CheckIntegritySession at ");
                    OLogger.logTime(ts);
                    CHECKINTEGRITY.process(oracleHomePath);
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof RestoreIntegritySession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting RestoreIntegritySession at ");
                    OLogger.logTime(ts);
                    RESTOREINTEGRITY.process(oracleHomePath);
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof CheckIntegritySession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting CheckIntegritySession at ");
                    OLogger.logTime(ts);
                    CHECKINTEGRITY.process(oracleHomePath);
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof RestoreIntegritySession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting RestoreIntegritySession at ");
                    OLogger.logTime(ts);
                    RESTOREINTEGRITY.process(oracleHomePath);
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof CompareInventorySession) {
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting CompareInventorySession at ");
                        OLogger.logTime(ts);
                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }
                        // Compare exit codes: 4 for NotFoundException, 6 for VerifyFailedException
                        // and 5 for other RuntimeExceptions.
                        COMPARE.process();
                    } catch (NotFoundException ne) {
                        OLogger.println(ne.getMessage());
                        OPatchEnv.setOpatchExitCode(4);
                        throw ne;
                    } catch (VerifyFailedException e) {
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(6);
                        throw e;
                    } catch (RuntimeException e) {
                        OLogger.error("OUI-67073", new Object[] { "CompareInventorySession", e.getMessage() });
                        OPatchEnv.setOpatchExitCode(5);
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing CompareInventorySession at ");
                    OLogger.logTime(ts);
                    //re-enable console output
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if ((session instanceof ApplySession) ||
                (session instanceof ApplyDeploySession)) {
                // ApplySession and ApplyDeploySession are handled alike. getisAuto and isBeaHome
                // decide which singleton runs, not the type of the session object.
                String patchLoc = OPatchEnv.getPatchloc();
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting ApplySession at ");
                        OLogger.logTime(ts);
                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }


                        // A state manager is created for "apply" with the patch location. On
                        // success it is returned to its no-change state and the previous manager
                        // is restored; any failure skips fallBackToPreviousStateManager.
                        OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer("apply",
                             OPatchEnv.getPatchloc());

                        if( OPatchEnv.getisAuto() &&
                            OPatchEnv.isBeaHome() ) {
                            APPLYDEPLOY.process(patchLoc, oracleHomePath);
                        } else {
                            APPLY.process(patchLoc, oracleHomePath);
                        }

                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OPatchStateManagerFactory.fallBackToPreviousStateManager();
                    } catch (PrereqFailedException e) {
                        // A PrereqFailedException is only logged and rethrown. An
                        // ExitOPatchException also resets the state manager. Neither one triggers
                        // a restore of the home.
                        OLogger.logError("OUI-67074", new Object[] { "ApplySession", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (ExitOPatchException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.error("OUI-67005", new Object[] { "OPatch", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (RuntimeException e) {
                        OLogger.error("OUI-67073", new Object[] { "OPatch", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (Error e) {
                        // Only an Error, such as the ones runMake and restoreMake throw, starts
                        // restoreOH; RuntimeExceptions leave the home untouched. A failure during
                        // the restore is logged, and the original Error is still rethrown.
                        OLogger.error("OUI-67073", new Object[] { "OPatch", e.getMessage() });
                        OLogger.info("OUI-67036");

                        // The restore uses the cooked patch id held in OPatchEnv together with the
                        // patch objects stored in the static fields.
                        String cookedPatchID = OPatchEnv.getCookedPatchID();
                        try {
                            restoreOH(oracleHomePath, cookedPatchID,
                                      APPLY.getSessionName(), debug);
                        } catch (Throwable t) {
                            OLogger.printlnOnLogAndVerbose(t.getMessage());
                            //This is not criticall failure
                            OLogger.error("OUI-67115", new Object[] {oracleHomePath});
                        }
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    ts = new StringBuffer("Finishing ApplySession at ");
                    OLogger.logTime(ts);

                    //This is for extra time spent by humans looking at screen to
                    //choose prompt options
                    long sSpent = (OPatchEnv.getTotalTimeSpentOnUserInput()/1000);
                    // User wait time is reported in whole seconds. Integer division drops the
                    // remainder, so 2999 ms is reported as 2.
                    ts = new StringBuffer("Total time spent waiting for user-input is ");
                    ts.append(sSpent);
                    ts.append(" seconds.  Finish at ");
                    OLogger.logTime(ts);

                    // Apply releases the read lock only after the timing lines. It then prints the
                    // log location and shuts down database connections for the home, also on
                    // failure.
                    if (readServices.isLocked()) {
                            readServices.release();
                    }
                    String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                    OLogger.println("Log file location: " + logFile);
                    SQLUtilities.shutdownAllDB(oracleHomePath);
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if ((session instanceof RollbackSession) ||
                (session instanceof RollbackDeploySession)) {
                String patchLoc = OPatchEnv.getPatchloc();
                String patchID = OPatchEnv.getRollbackPatchid();

                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting RollbackSession at ");
                        OLogger.logTime(ts);
                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }

                        OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer("rollback",
                             OPatchEnv.getPatchloc());

                        // Rollback uses the deploy singleton only when auto mode and isBeaHome
                        // both hold and SDK mode is off.
                        if( OPatchEnv.getisAuto() &&
			    OPatchEnv.isBeaHome() &&
                            (!OPatchEnv.isOPatchSDKMode()) ) {
			    ROLLBACKDEPLOY.process(patchLoc, patchID, oracleHomePath);
                        } else {
                            ROLLBACK.process(patchLoc, patchID, oracleHomePath);
                        }

                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OPatchStateManagerFactory.fallBackToPreviousStateManager();
                    } catch (PrereqFailedException e) {
                        OLogger.error("OUI-67074", new Object[] { "RollbackSession", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (ExitOPatchException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.error("OUI-67005", new Object[] { "RollbackSession", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (RuntimeException e) {
                        // Rollback exit codes: 21 when the message contains the OUI-68011 text,
                        // and 73 when it equals the OUI-67656 text exactly. Other
                        // RuntimeExceptions keep the existing exit code.
                        if (e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                            OLogger.println(e.getMessage());
                            OPatchEnv.setOpatchExitCode(21);
                            throw e;
                        }
                        if (e.getMessage().equals(OLogger.getString("OUI-67656"))) {
                            OLogger.println(OLogger.getString("OUI-67656"));
                            OPatchEnv.setOpatchExitCode(73);
                            throw e;
                        }
                        OLogger.error("OUI-67073", new Object[] { "RollbackSession", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (Error e) {
                        OLogger.error("OUI-67073", new Object[] { "RollbackSession", e.getMessage() });
                        OLogger.info("OUI-67036");

                        String cookedPatchID = OPatchEnv.getCookedPatchID();
                        try {
                            restoreOH(oracleHomePath, cookedPatchID,
                                      ROLLBACK.getSessionName(), debug);
                        } catch (Throwable t) {
                            OLogger.printlnOnLogAndVerbose(t.getMessage());
                            //This is not criticall failure
                            OLogger.error("OUI-67115", new Object[] {oracleHomePath});
                        }
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing RollbackSession at ");
                    OLogger.logTime(ts);

                    //This is for extra time spent by humans looking at screen to
                    //choose prompt options
                    long sSpent = (OPatchEnv.getTotalTimeSpentOnUserInput()/1000);
                    ts = new StringBuffer("Total time spent waiting for user-input is ");
                    ts.append(sSpent);
                    ts.append(" seconds .  Finish at ");
                    OLogger.logTime(ts);
                    String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                    OLogger.println("Log file location: " + logFile);
                    SQLUtilities.shutdownAllDB(oracleHomePath);
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if (session instanceof UtilSession) {

                // Outside SDK mode the branch key is set to "CLI" before the util option runs.
                if (!OPatchEnv.isOPatchSDKMode()) {
                     //only for CLI mode
                     OPatchEnv.setBranchKey("CLI");
                }

                String option = OPatchEnv.getUtilOption();


                //"saveconfigurationsnapshot" does not load the RAC and FMW libraries
                boolean invokedOplan = option.toLowerCase().equals("saveconfigurationsnapshot") ;

                //Load RAC and FMW libraries unless napply, nrollback or saveconfigurationsnapshot is invoked
                if ((!option.equalsIgnoreCase("napply"  )) &&
                    (!option.equalsIgnoreCase("nrollback")) &&
		     (! invokedOplan) )
                {
                     // Libraries are loaded for every util option except napply, nrollback and
                     // saveconfigurationsnapshot; all three are compared without regard to case.
                     OPatchSessionHelper.loadRACRelatedLibFile();
                     OPatchSessionHelper.loadFMWRelatedLibFile();
                }

                StringBuffer ts;
                try {
                    UTIL.process(oracleHomePath, option);
                } catch (UnsupportedOperationException e) {
                    OLogger.error("OUI-67073", new Object[] { "UtilSession", e.getMessage() });
                    throw e;
                } catch (PrereqFailedException e) {
                    OLogger.logError("OUI-67074", new Object[] { "UtilSession", e.getMessage() });
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                } catch (ExitOPatchException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.error("OUI-67005", new Object[] { "UtilSession", e.getMessage() });
                        throw e;
                } catch (OnlinePatchException e) {
                        // OnlinePatchException, SymbolFailureException and
                        // PatchValidationException each reset the state manager, print the message
                        // and set the exit code from their class's static getErrorCode.
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(OnlinePatchException.getErrorCode());
                        throw e;
                } catch (SymbolFailureException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(SymbolFailureException.getErrorCode());
                        throw e;
                } catch (PatchValidationException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(PatchValidationException.getErrorCode());
                        throw e;
                } catch (RuntimeException e) {
                    if (e.getMessage() != null && e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(21);
                        throw e;
                    }
                    if (e.getMessage() != null && e.getMessage().equals(OLogger.getString("OUI-67656")))
                    {
                        OLogger.println(OLogger.getString("OUI-67656"));
                        OPatchEnv.setOpatchExitCode(73);
                        throw e;
                    }
                    // When log writing is not permitted, the formatted error is also printed with
                    // println, in addition to the OLogger.error call below.
                    if (!OPatchEnv.getLogWritePermission()) {
                        OLogger.println(OLogger.getString("OUI-67073", new Object[] { "UtilSession", e.getMessage() }));
                    }
                    OLogger.error("OUI-67073", new Object[] { "UtilSession", e.getMessage() });
                    throw e;
                } catch (java.lang.Error e) {
                    OLogger.error("OUI-67073", new Object[] { "UtilSession", e.getMessage() });
                    throw e;
                } finally {
                    if (readServices.isLocked()) {
                            readServices.release();
                    }

                    //Make sure you put at this location always. ie at end of session
                    SQLUtilities.shutdownAllDB(oracleHomePath);

                    if( Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0){
                        OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        if (OPatchEnv.getOpatchExitCode() == 0) {
                            OLogger.error("OUI-67008");
                        }
                    }

                    ts = new StringBuffer("Finishing UtilSession at ");
                    OLogger.logTime(ts);
                    // The log location is printed only for napply and nrollback. Here they are
                    // matched with equals, so the letter case matters.
                    if (option.equals("napply") || option.equals("nrollback"))
                    {
                        String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                        OLogger.println("Log file location: " + logFile);
                    }
                    SQLUtilities.shutdownAllDB(oracleHomePath);
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }
            if (session instanceof PrereqSession) {
                // Prereq sets exit code 21 for messages that contain the OUI-68011 text and 2 for
                // every other failure, Errors included.
                String option = OPatchEnv.getPrereqOption();
                StringBuffer ts;
                try {
                    PREREQ.process(oracleHomePath, option);
                } catch (UnsupportedOperationException e) {
                    OLogger.error("OUI-67073", new Object[] { "PrereqSession", e.getMessage() });
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                } catch (RuntimeException e) {
                    if (e.getMessage() != null && e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(21);
                        throw e;
                    }
                    OLogger.error("OUI-67073", new Object[] { "PrereqSession", e.getMessage() });
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                } catch (java.lang.Error e) {
                    OLogger.error("OUI-67073", new Object[] { "PrereqSession", e.getMessage() });
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                } finally {
                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    if( Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0){
                        OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        if (OPatchEnv.getOpatchExitCode() == 0) {
                            OLogger.error("OUI-67008");
                        }
                    }

                    ts = new StringBuffer("Finishing PrereqSession at ");
                    OLogger.logTime(ts);
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if (session instanceof UpdateSession) {
                // Update has no catch or cleanup here, so its exceptions go straight to the
                // caller.
                UPDATE.process(oracleHomePath);
                return;
            }

            // Reached only when none of the branches above matched the session type.
            System.out.println("This version of OPatch only supports Update, Version, Query, Util, Prereq, LsInventory, Apply and Rollback.");
        } catch (Throwable t) {
            // Rethrows whatever it catches, unchanged.
            throw t;
        }
    }


    public static void main(String[] args) throws Throwable
    {
        // Command-line entry point. It parses args into a session and checks for syntax and
        // argument errors, then goes through the same storage, logging and dispatch steps as
        // process. Exceptions leave main unchanged.
        boolean shouldRunScript = false;
        boolean shouldDelete = false;
        File f = null;
        String patchStorage = "";
        //Check for the OPatch.DEBUG property
        processDebugEnvironment();
        boolean debug=true;

        try {
            // The same pre-scan as in process, done before CmdLineParser.parse runs.
            for (int argIndex=0; argIndex < args.length; argIndex++) {
                //0 is session to be executed  
                if (argIndex==0) {
                        OPatchEnv.setSessionName(args[argIndex]);
                }
                if (argIndex==1) {
                        if (!args[argIndex].startsWith("-")) {
                                OPatchEnv.setSpecifiedOLoggerPatchLoc(args[argIndex]);
                        } else {
                                OPatchEnv.setSpecifiedOLoggerPatchLoc(".");
                        }
                }
                if (args[argIndex].equalsIgnoreCase("-ph") && (argIndex + 1) < args.length) {
                    OPatchEnv.setSpecifiedOLoggerPatchLoc(args[argIndex+1]);
                }
                if (args[argIndex].equalsIgnoreCase("-id") && (argIndex + 1) < args.length) {
                    OPatchEnv.setSpecifiedOLoggerPatchID(args[argIndex+1]);
                }
            }
            //we should be disabling console logging
            //if we are in sdk mode right now
            if (OPatchEnv.isOPatchSDKMode()) {
                //disable console output
                OPatchACL.invokeOLogger(HELP, "disableConsoleOutput", null);
            }
        } catch (Exception e) {
            //enable this anywya if there is an exception
            if (OPatchEnv.isOPatchSDKMode()) {
                try {
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                } catch (Exception e1) {
                    throw e1;
                }
                throw e;
            }
        }

        IOPatchSession session = null;
        try {
            // With no arguments, console output is turned on, the general help is shown and main
            // returns normally.
            if (args.length < 1) {
                try {
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                } catch (Exception e) {
                    throw e;
                }
                OLogger.error("OUI-67014", new Object[] { "No command specified." });
                HELP.displayHelp();
                return;
            }

            String tempOracleHome = "";

            // The parser may return null. That case is handled after logging, where help is shown
            // instead of running a session.
            session = CmdLineParser.parse(args);

        } catch (OnlinePatchException e){
                // An OnlinePatchException from parsing resets the state manager and sets its exit
                // code before it is rethrown.
                OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                OLogger.println(e.getMessage());
                OPatchEnv.setOpatchExitCode(OnlinePatchException.getErrorCode());
                throw e;
        } catch (RuntimeException e) {
            // A message containing the OUI-68011 text is rethrown at once, without the syntax
            // hint.
            if (e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                throw e;
            }
            OLogger.error("OUI-67014", new Object[] { e.getMessage() });
            // Example: "apply" with no FMW context gives the hint "Please use the option 'opatch
            // apply -help' to get correct syntax". When isBeaHome holds and auto mode or an FMW
            // domain name is present, the hint becomes 'opatch apply-fmw -help'.
            String sessionName = getSessionNameString(args[0]);
            //print syntax error for session command
            StringBuffer sessionStr = new StringBuffer(" " + sessionName);
            if(OPatchEnv.isBeaHome() &&
              (sessionName.equals("apply") || sessionName.equals("rollback")) &&
              (OPatchEnv.getisAuto() || OPatchEnv.getFMWDomainName()!=null))
            {
                sessionStr.append("-fmw");
            }

	    boolean isObrepo =  Boolean.parseBoolean(System.getProperties().getProperty("OPatch.OBREPO"));
	    String scriptName = isObrepo ? "obrepo" : "opatch";

            OLogger.log(OLogger.INFO, "Please use the option '" + scriptName + sessionStr.toString() + " -help' to get correct syntax");
            // Only in SDK mode is the exception rethrown. Otherwise main continues with session
            // still null.
            if (OPatchEnv.isOPatchSDKMode()) {
                try {
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                } catch (Exception e1) {
                    //we just do not throw this as we already on exception path
                }
                throw e;
            }
            
        }

        boolean alreadyPresent = false;

        String customDir = OPatchEnv.getCustomLogDir();
        boolean isCustomDir = false;

        // The same storage-area choice, environment script run and cleanup as in process follow,
        // keyed on the parsed session's type.
        if ((session instanceof UtilSession)
            && customDir != null && !customDir.equals(""))
        {
            patchStorage = OPatchEnv.getPatchStorageDirectoryPath(customDir);
            isCustomDir = true;

        }
        else
        {
            patchStorage =
                OPatchEnv.getPatchStorageDirectoryPath(OPatchEnv.getOracleHome());
        }

        f = new File(patchStorage);

        if (f.exists())
        {
            alreadyPresent = true;
        }

        if (!alreadyPresent)
        {
            boolean gotCreated = false;
            if (!isCustomDir) {
                gotCreated = OPatchEnv.setupPatchStorage(OPatchEnv.getOracleHome());
            } else {
                gotCreated = OPatchEnv.setupPatchStorage(customDir);
            }
            shouldDelete = true;
            if (!gotCreated) {
                StringBuffer errorBuff = new StringBuffer();
                errorBuff.append("OPatch was not able to create .patch_storage directory");
                errorBuff.append("\n");

                errorBuff.append(
                    "Unable to get Environent variables for Stand Alone home");

                OLogger.printlnOnLog(OLogger.INFO, errorBuff.toString());
            }
            else
                shouldRunScript = true;
        }
        else
        {
            shouldRunScript = true;
        }

        if (shouldRunScript)
        {
            StringBuffer filePath = new StringBuffer(patchStorage);
            filePath.append(File.separator);
            filePath.append(StringResource.getEnvScriptName());

            OUIReplacer.runEnvScript(filePath.toString());
        }

        StringBuffer filePath = new StringBuffer(patchStorage);
        File fdir = new File(filePath.toString());
        filePath.append(File.separator);
        filePath.append(StringResource.getEnvScriptName());
        f = new File(filePath.toString());

        try
        {
            boolean fileDel = true;
            fileDel = f.delete();

            if (!fileDel) {
                OLogger.debug(
                    new StringBuffer("Some problem in deleting the file : " +
                                     f.getCanonicalPath()));
            }

            if (shouldDelete)
            {
                fileDel = fdir.delete();
                if (!fileDel)
                {
                    OLogger.debug(
                        new StringBuffer("Some problem in deleting the dir : " +
                                         fdir.getCanonicalPath()));
                    StringBuffer warnBuff = new StringBuffer();
                    warnBuff.append(
                        "Please delete .patch_storage directory ONLY IF NO PATCH IS APPLIED");
                    warnBuff.append("\n");
                    warnBuff.append(
                        "This is because OPatch was not able to delete this directory which");
                    warnBuff.append("\n");
                    warnBuff.append(
                        "was only created to run script for getting environment variables");
                    warnBuff.append("\n");
                    warnBuff.append(
                        "No manual deletion may result in OPatch wrongly detecting irregular inventory for future invocation.");

                    OLogger.printlnOnLog(OLogger.INFO, warnBuff.toString());
                }
            }
        }
        catch(SecurityException e)
        {
            StringBuffer errorBuff = new StringBuffer();
            errorBuff.append("OPatch encounters exception while performing deletion of Env script (or) .patch_storage directory");
            errorBuff.append("\n");
            errorBuff.append(e.getMessage());

            OLogger.printlnOnLog(OLogger.INFO, errorBuff.toString());
            OLogger.printStackTrace(e);
        }

        // Read after the environment script has run, as in process.
        System.setProperty("OPatch.PATH",
                           OUIReplacer.getEnv("PATH"));
        System.setProperty("OPatch.PLATFORM_ID",
                           OUIReplacer.getEnv("OPATCH_PLATFORM_ID"));
        System.setProperty("OPatch.NO_FUSER",
                           OUIReplacer.getEnv("OPATCH_NO_FUSER"));


        Properties opatchProp = OPatchEnv.getOPatchProperties();
        Properties systemProp = System.getProperties();
        Properties mergedProp = OPatchProperty.mergeProperties(opatchProp,
                systemProp);

        System.setProperties(mergedProp);
        OPatchEnv.setOPatchProperties(mergedProp);

        //this part of code won't entertain any permission or any other problem
        //in the file.
        // if there is some problem, opatch will NOT be able to provide history file
        // information. That is why it is in a try-catch
        try {
            // History handling mirrors process: the entry is appended, and failures are logged at
            // debug level only.
            String historyFilename = OPatchEnv.getHistoryFile(OPatchEnv.getOracleHome());
            String logfile = OPatchEnv.getLogFileNameAndLocation(OPatchEnv.getOracleHome());

            StringBuffer buff = new StringBuffer("Log File    : ");
            buff.append(logfile);
            buff.append("\n\n");

            try {
                if (!new File(historyFilename.toString()).exists() && OUIReplacer.isRootAccess(OPatchEnv.getOracleHome())) {
                    String newFileCmd = "touch "+historyFilename.toString();
                    SystemCall.ExecReturn re = SystemCall.process(newFileCmd, OPatchEnv.getOHOwner(OPatchEnv.getOracleHome()));
                    if (!re.isOK()) {
                        throw new RuntimeException( re.getErrorMessage());
                    } else {
                        OUIReplacer.changePermission(historyFilename, 0640);
                    }
                }
                FileWriter historyFile = new FileWriter(historyFilename.toString(), true);
                historyFile.write(buff.toString());
                historyFile.close();
            } catch (Exception e) {
                buff =
                        new StringBuffer("OPatch could not create/open history file to add log filename :\n" +
                                         historyFilename.toString());
                buff.append("\n" + e.getMessage());
                OLogger.debug(buff);
            }

        } catch (NoSuchElementException e) {
            OLogger.log(OLogger.INFO, "LogFile name is not written to history file.");
            OLogger.debug(new StringBuffer("LogFile name is not written to " +
                "history file : " + e.getMessage()));
        }

        //Write to opatch log file the command and and options used
        StringBuffer optLog = new StringBuffer("OPatch invoked as follows: '");
        boolean ignoreFlag = false;
        boolean isSuppliedNodes = false;
        // The same filtering as in process. The -connectstring value is masked in args before the
        // syntax check below reads args[0].
        for (int i= 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-pre") || ignoreFlag) {
                if (args[i].equalsIgnoreCase("-opatch_pre_end"))
                    ignoreFlag = false;
                else
                    ignoreFlag = true;
            } else if (args[i].equalsIgnoreCase("-post") || ignoreFlag) {
                if (args[i].equalsIgnoreCase("-opatch_post_end"))
                    ignoreFlag = false;
                else
                    ignoreFlag = true;
            } else if (args[i].equalsIgnoreCase("-init") || ignoreFlag) {
                if (args[i].equalsIgnoreCase("-opatch_init_end"))
                    ignoreFlag = false;
                else
                    ignoreFlag = true;
            } else {
                // do not log db password
                if ((args[i].equalsIgnoreCase("-connectstring")) &&
                        (i + 1 < args.length) && (args[i + 1] != null) &&
                        (!args[i + 1].equals(""))) {
                    args[i + 1] = "*****";
                }

                if (args[i].equalsIgnoreCase("-supplied_nodes")) {
                    isSuppliedNodes = true;
                }

                optLog.append(args[i]);
                optLog.append(" ");

            }
        }

        optLog.append("'");
        // mention that this option is a private interface
        if (isSuppliedNodes) {
            optLog.append("\nThis option '-");
            optLog.append("supplied_nodes");
            optLog.append("' is a private interface being used during install only.");
        }
        OLogger.justlog(OLogger.INFO, optLog.toString());


        OLogger.log(OLogger.FINEST, "OPatchSession::main()");
        // Syntax errors are reported only after the command line has been logged. This hint puts
        // spaces around "-fmw", giving 'opatch apply -fmw  -help', and it does not test isBeaHome.
        // A syntax error in lspatches outside obrepo mode sets exit code 2.
        if (OPatchEnv.isSyntaxError()) {
            OLogger.error("OUI-67014", new Object[] { OPatchEnv.getSyntaxErrorMsg() });
            String sessionName = getSessionNameString(args[0]);
            StringBuffer sessionStr = new StringBuffer(" " + sessionName);
            if ((sessionName.equals("apply") ||
                  sessionName.equals("rollback"))
                 && (OPatchEnv.getisAuto()
                      || OPatchEnv.getFMWDomainName()!=null))
            {
                sessionStr.append(" ");
                sessionStr.append("-fmw");
                sessionStr.append(" ");
            }
            boolean isObrepo =  Boolean.parseBoolean(System.getProperties().getProperty("OPatch.OBREPO"));
            if (sessionName.equals("lspatches") && ! isObrepo) {
                OPatchEnv.setOpatchExitCode(2);
            }

            String scriptName = isObrepo ? "obrepo" : "opatch";
            OLogger.log(OLogger.INFO, "Please use the option '" + scriptName + sessionStr.toString() + " -help' to get correct syntax");
            if (OPatchEnv.isOPatchSDKMode()) {
                try {
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                } catch (IllegalAccessException e1) {
                    //we just do not throw this as we already on exception path
                    
                }
            }

            //if there is a syntax error, then throw a runtime exception
            throw new UnsupportedOperationException(
                        OLogger.getString("OUI-67014", new Object[] { OPatchEnv.getSyntaxErrorMsg() }));
        }

        //print argument errors
        if (OPatchEnv.isArgumentError()) {
            // Argument errors throw UnsupportedOperationException with the OUI-67135 message,
            // after console output has been restored in SDK mode.
            OLogger.error("OUI-67135", new Object[] { OPatchEnv.getArgumentErrorMsg() });
            OLogger.log(OLogger.INFO, "Please check the arguments and try again.");
            if (OPatchEnv.isOPatchSDKMode()) {
                try {
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                } catch (IllegalAccessException e1) {
                    //we just do not throw this as we already on exception path
                }
            }
            throw new UnsupportedOperationException(
                        OLogger.getString("OUI-67135", new Object[] { OPatchEnv.getArgumentErrorMsg() }));
        }

        // A null session with no syntax or argument error shows FMW help when that was requested,
        // or else the general help, and main returns normally.
        if (session == null) {
            if (OPatchEnv.isFmwHelp())
            {
                FMW.displayHelp();
            } else {
                if ((HELP instanceof Help) && HELP.helpPresent()) {
                    HELP.displayHelp();
                }
            }
            return;
        }

        // As in process, -help shows only the session's help and nothing else runs.
        if (OPatchEnv.isHelp())  {
            displaySessionHelp(session);
            return;
        }

        try {
            // Same header handling as in process: lspatches logs its details and checks the
            // inventory pointer, and every other session prints the full header.
            if (session instanceof LsPatchesSession) {
                String oh             = OPatchEnv.getOracleHome();
                String opatchVersion  = getVersion();
                String logFile        = OPatchEnv.getLogFileNameAndLocation(oh);

                OLogger.onlyLogInfo("OUI-67737", new Object[] { oh, opatchVersion, logFile });

                //if -invPtrLoc is suppiled and user fined the pointer location can't read in
                //then thrown a RTE and let user knows
                String oraInstLoc = OPatchEnv.getInvPtrLoc();
                if (OPatchEnv.isInvPtrLocSpecified() && oraInstLoc.equals("")) {
                    String userSupply = OPatchEnv.getUserSpecifiedInvPtrLoc();
                    String error = OLogger.getString("OUI-67106", new Object[] {userSupply});
                    OLogger.error("OUI-67106", new Object[] {userSupply});
                    OPatchEnv.setOpatchExitCode(2);
                    throw new RuntimeException(error);
                }
            } else {
                OPatchEnv.printOPatchHeader();
            }
        } catch (RuntimeException e) {
           if (OPatchEnv.isOPatchSDKMode()) {
                try {
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                } catch (IllegalAccessException e1) {
                    //we just do not throw this as we already on exception path
                }
           }
           throw e;
        }


        // Record whether the inventory is already locked
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        // Records the lock state through setInvExists, as in process, before any session runs.
        if (readServices.isLocked()) {
                OPatchEnv.setInvExists(true);
        } else {
                OPatchEnv.setInvExists(false);
        }

        String oracleHomePath = OPatchEnv.getOracleHome();
        patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);

        customDir = OPatchEnv.getCustomLogDir();
        if ((session instanceof UtilSession)
            && customDir != null && !customDir.equals(""))
        {
            patchStorage = OPatchEnv.getPatchStorageDirectoryPath(customDir);
        }

        //Load RAC and FMW related libraries for these sessions
        if ((session instanceof QuerySession)           ||
            (session instanceof FmwHelp)                ||
            (session instanceof VersionSession)         ||
            (session instanceof LsInventorySession)     ||
            (session instanceof PrereqSession))
        {
            OPatchSessionHelper.loadRACRelatedLibFile();
            OPatchSessionHelper.loadFMWRelatedLibFile();
        }

        try {
            if (session instanceof QuerySession) {
                String patchLocation = OPatchEnv.getPatchloc();

                QUERY.process(patchLocation);
                return;
            }

            if (session instanceof FmwHelp) {
                FMW.process();
                return;
            }

            if (session instanceof VersionSession) {
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting VersionSession at: ");
                        OLogger.logTime(ts);
                        String opatchVer = "";
                        if (!meetOUIVersionRequired()) {
                            opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }

                        OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer("version", "");
                        VERSION.process(oracleHomePath);
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                    } catch (RuntimeException e) {
                        OLogger.error("OUI-67073", new Object[] { "VersionSession", e.getMessage() });
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing VersionSession at ");
                    OLogger.logTime(ts);
                    //re-enable console output
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }

                return;
            }

            //CAS options
            if (session instanceof EnableCasSession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting EnableCasSession at ");
                    OLogger.logTime(ts);
                    ENABLECAS.process();
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof DisableCasSession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting DisableCasSession at ");
                    OLogger.logTime(ts);
                    DISABLECAS.process();
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof CheckIntegritySession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting CheckIntegritySession at ");
                    OLogger.logTime(ts);
                    CHECKINTEGRITY.process(oracleHomePath);
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof RestoreIntegritySession) {
                try {
                    StringBuffer ts = new StringBuffer("Starting RestoreIntegritySession at ");
                    OLogger.logTime(ts);
                    RESTOREINTEGRITY.process(oracleHomePath);
                } catch (NotFoundException ne) {
                    OLogger.println(ne.getMessage());
                    OPatchEnv.setOpatchExitCode(4);
                    throw ne;
                }
                return;
            }

            if (session instanceof LsInventorySession) {
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting LsInventorySession at ");
                        OLogger.logTime(ts);

                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }

                        // In main, lsinventory always runs the full listing; the last-update
                        // option is handled only in process.
                        LSINVENTORY.process(oracleHomePath);

                        
                    } catch (RuntimeException e) {
                        OLogger.error("OUI-67073", new Object[] { "LsInventorySession", e.getMessage() });
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing LsInventorySession at ");
                    OLogger.logTime(ts);
                    //re-enable console output
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }

                return;
            }

            if (session instanceof LsPatchesSession) {
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting LsPatchesSession at ");
                        OLogger.logTime(ts);
                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }
                        LSPATCHES.process(oracleHomePath);
                    } catch (NotFoundException ne) {
                        OLogger.println(ne.getMessage());
                        OPatchEnv.setOpatchExitCode(1);
                        throw ne;
                    } catch (VerifyFailedException e) {
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(3);
                        throw e;
                    } catch (RuntimeException e) {
                        if (e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                            OLogger.println(e.getMessage());
                            OPatchEnv.setOpatchExitCode(21);
                            throw e;
                        }
                        OLogger.error("OUI-67073", new Object[] { "LsPatchesSession", e.getMessage() });
                        OPatchEnv.setOpatchExitCode(2);
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing LsPatchesSession at ");
                    OLogger.logTime(ts);
                    //re-enable console output
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if (session instanceof CompareInventorySession) {
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting CompareInventorySession at ");
                        OLogger.logTime(ts);
                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }
                        COMPARE.process();
                    } catch (NotFoundException ne) {
                        OLogger.println(ne.getMessage());
                        OPatchEnv.setOpatchExitCode(4);
                        throw ne;
                    } catch (VerifyFailedException e) {
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(6);
                        throw e;
                    } catch (RuntimeException e) {
                        OLogger.error("OUI-67073", new Object[] { "CompareInventorySession", e.getMessage() });
                        OPatchEnv.setOpatchExitCode(5);
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing CompareInventorySession at ");
                    OLogger.logTime(ts);
                    //re-enable console output
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if ((session instanceof ApplySession) ||
                (session instanceof ApplyDeploySession)) {
                String patchLoc = OPatchEnv.getPatchloc();
                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting ApplySession at ");
                        OLogger.logTime(ts);
                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }


                        OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer("apply",
                             OPatchEnv.getPatchloc());


                        if( OPatchEnv.getisAuto() && OPatchEnv.isBeaHome() ) {
                            APPLYDEPLOY.process(patchLoc, oracleHomePath);
                        } else {
                            APPLY.process(patchLoc, oracleHomePath);
                        }

                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OPatchStateManagerFactory.fallBackToPreviousStateManager();
                    } catch (PrereqFailedException e) {
                        OLogger.logError("OUI-67074", new Object[] { "ApplySession", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (ExitOPatchException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.error("OUI-67005", new Object[] { "OPatch", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (RuntimeException e) {
                        OLogger.error("OUI-67073", new Object[] { "OPatch", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (Error e) {
                        OLogger.error("OUI-67073", new Object[] { "OPatch", e.getMessage() });
                        OLogger.info("OUI-67036");

                        String cookedPatchID = OPatchEnv.getCookedPatchID();
                        try {
                            restoreOH(oracleHomePath, cookedPatchID,
                                      APPLY.getSessionName(), debug);
                        } catch (Throwable t) {
                            OLogger.printlnOnLogAndVerbose(t.getMessage());
                            //This is not criticall failure
                            OLogger.error("OUI-67115", new Object[] {oracleHomePath});
                        }
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    ts = new StringBuffer("Finishing ApplySession at ");
                    OLogger.logTime(ts);

                    //This is for extra time spent by humans looking at screen to
                    //choose prompt options
                    long sSpent = (OPatchEnv.getTotalTimeSpentOnUserInput()/1000);
                    ts = new StringBuffer("Total time spent waiting for user-input is ");
                    ts.append(sSpent);
                    ts.append(" seconds.  Finish at ");
                    OLogger.logTime(ts);

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                    OLogger.println("Log file location: " + logFile);
                    SQLUtilities.shutdownAllDB(oracleHomePath);
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if ((session instanceof RollbackSession) ||
                (session instanceof RollbackDeploySession)) {
                String patchLoc = OPatchEnv.getPatchloc();
                String patchID = OPatchEnv.getRollbackPatchid();

                StringBuffer ts;
                try {
                    try {
                        ts = new StringBuffer("Starting RollbackSession at ");
                        OLogger.logTime(ts);
                        if (!meetOUIVersionRequired()) {
                            String opatchVer = getVersion();
                            String detectedOUI= OPatchSDK.getOUIVersion();
                            String requiredOUI = "10.2";
                            String msg = OLogger.getString("OUI-67114",
                                                        new Object[] { opatchVer, detectedOUI, requiredOUI });

                            throw new UnsupportedOperationException(msg);
                        }

                        OPatchStateManagerFactory.initializeSpecifiedSessionStateMangaer("rollback",
                                 OPatchEnv.getPatchloc());

                        // As in process, the deploy singleton runs only in auto mode with
                        // isBeaHome holding and outside SDK mode.
                        if( OPatchEnv.getisAuto() &&
    	                    OPatchEnv.isBeaHome() &&
                            (!OPatchEnv.isOPatchSDKMode()) ) {
                            ROLLBACKDEPLOY.process(patchLoc, patchID,
                                                     oracleHomePath);
                        } else {
                            ROLLBACK.process(patchLoc, patchID, oracleHomePath);
                        }

                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OPatchStateManagerFactory.fallBackToPreviousStateManager();
                    } catch (PrereqFailedException e) {
                        OLogger.error("OUI-67074", new Object[] { "RollbackSession", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (ExitOPatchException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.error("OUI-67005", new Object[] { "RollbackSession", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (RuntimeException e) {
                        if (e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                            OLogger.println(e.getMessage());
                            OPatchEnv.setOpatchExitCode(21);
                            throw e;
                        }
                        if (e.getMessage().equals(OLogger.getString("OUI-67656")))
                        {
                            OLogger.println(OLogger.getString("OUI-67656"));
                            OPatchEnv.setOpatchExitCode(73);
                            throw e;
                        }
                        OLogger.error("OUI-67073", new Object[] { "RollbackSession", e.getMessage() });
                        OLogger.onlyLogInfo("OUI-67035");
                        throw e;
                    } catch (Error e) {
                        OLogger.error("OUI-67073", new Object[] { "RollbackSession", e.getMessage() });
                        OLogger.info("OUI-67036");

                        String cookedPatchID = OPatchEnv.getCookedPatchID();
                        try {
                            restoreOH(oracleHomePath, cookedPatchID,
                                      ROLLBACK.getSessionName(), debug);
                        } catch (Throwable t) {
                            OLogger.printlnOnLogAndVerbose(t.getMessage());
                            //This is not criticall failure
                            OLogger.error("OUI-67115", new Object[] {oracleHomePath});
                        }
                        throw e;
                    }
                } finally {
                    if (Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0) {
                        OPatchACL.invokeOLogger(HELP, "printWarningList", null);
                        if (OPatchEnv.getOpatchExitCode() == 0)
                            OLogger.error("OUI-67008");
                    }

                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    ts = new StringBuffer("Finishing RollbackSession at ");
                    OLogger.logTime(ts);

                    //This is for extra time spent by humans looking at screen to
                    //choose prompt options
                    long sSpent = (OPatchEnv.getTotalTimeSpentOnUserInput()/1000);
                    ts = new StringBuffer("Total time spent waiting for user-input is ");
                    ts.append(sSpent);
                    ts.append( " seconds .  Finish at ");
                    OLogger.logTime(ts);

                    String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                    OLogger.println("Log file location: " + logFile);
                    SQLUtilities.shutdownAllDB(oracleHomePath);
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if (session instanceof UtilSession) {

                boolean invokedOplan = false;

                if (!OPatchEnv.isOPatchSDKMode()) {
                     //only for CLI mode
                     OPatchEnv.setBranchKey("CLI");
                }


                String option = OPatchEnv.getUtilOption();

                // Unlike process, the RAC library is loaded for every option except
                // saveconfigurationsnapshot, and loaded again together with the FMW library when
                // the option is not napply or nrollback either. The finally block below also calls
                // OPatchUtilHelper.resetSession.
                invokedOplan = option.toLowerCase().equals("saveconfigurationsnapshot");
                //"saveconfigurationsnapshot" does not load the RAC libraries
                if (! invokedOplan ) {
                     OPatchSessionHelper.loadRACRelatedLibFile();
                }

                //Load RAC and FMW libraries unless napply, nrollback or saveconfigurationsnapshot is invoked
                if ((!option.equalsIgnoreCase("napply"  )) &&
                    (!option.equalsIgnoreCase("nrollback")) &&
		     (! invokedOplan) )
                {
                     OPatchSessionHelper.loadRACRelatedLibFile();
                     OPatchSessionHelper.loadFMWRelatedLibFile();
                }

                StringBuffer ts;
                try {
                    UTIL.process(oracleHomePath, option);
                } catch (UnsupportedOperationException e) {
                    OLogger.error("OUI-67073", new Object[] { "UtilSession", e.getMessage() });
                    throw e;
                } catch (PrereqFailedException e) {
                    OLogger.logError("OUI-67074", new Object[] { "UtilSession", e.getMessage() });
                    OLogger.onlyLogInfo("OUI-67035");
                    throw e;
                } catch (ExitOPatchException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.error("OUI-67005", new Object[] { "UtilSession", e.getMessage() });
                        throw e;
                } catch (OnlinePatchException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(OnlinePatchException.getErrorCode());
                        throw e;
                } catch (SymbolFailureException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(SymbolFailureException.getErrorCode());
                        throw e;
                } catch (PatchValidationException e) {
                        OPatchStateManagerFactory.getInstance().returnToNonChangeState();
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(PatchValidationException.getErrorCode());
                        throw e;
                } catch (RuntimeException e) {
                    if (e.getMessage() != null && e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(21);
                        throw e;
                    }
                    if (e.getMessage() != null && e.getMessage().equals(OLogger.getString("OUI-67656")))
                    {
                        OLogger.println(OLogger.getString("OUI-67656"));
                        OPatchEnv.setOpatchExitCode(73);
                        throw e;
                    }
                    if (!OPatchEnv.getLogWritePermission()) {
                        OLogger.println(OLogger.getString("OUI-67073", new Object[] { "UtilSession", e.getMessage() }));
                    }
                    OLogger.error("OUI-67073", new Object[] { "UtilSession", e.getMessage() });
                    throw e;
                } catch (java.lang.Error e) {
                    OLogger.error("OUI-67073", new Object[] { "UtilSession", e.getMessage() });
                    throw e;
                } finally {
                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    //Make sure you put at this location always. ie at end of session
                    SQLUtilities.shutdownAllDB(oracleHomePath);
                    //Reset variables to initial state wherever necessary.
                    OPatchUtilHelper.resetSession();

                    if( Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0){
                        OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        if (OPatchEnv.getOpatchExitCode() == 0) {
                            OLogger.error("OUI-67008");
                        }
                    }

                    ts = new StringBuffer("Finishing UtilSession at ");
                    OLogger.logTime(ts);

                    // As in process, the log location is printed only for napply and nrollback,
                    // matched with equals.
                    if (option.equals("napply") || option.equals("nrollback"))
                    {
                        String logFile = OPatchEnv.getCmdlineSessionLogFileLocation();
                        OLogger.println("Log file location: " + logFile);
                    }

                    SQLUtilities.shutdownAllDB(oracleHomePath);
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }

                return;
            }

            if (session instanceof PrereqSession) {
                String option = OPatchEnv.getPrereqOption();
                StringBuffer ts;
                try {
                    PREREQ.process(oracleHomePath, option);
                } catch (UnsupportedOperationException e) {
                    OLogger.error("OUI-67073", new Object[] { "PrereqSession", e.getMessage() });
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                } catch (RuntimeException e) {
                    if (e.getMessage().contains(OLogger.getString("OUI-68011"))) {
                        OLogger.println(e.getMessage());
                        OPatchEnv.setOpatchExitCode(21);
                        throw e;
                    }
                    OLogger.error("OUI-67073", new Object[] { "PrereqSession", e.getMessage() });
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                } catch (java.lang.Error e) {
                    OLogger.error("OUI-67073", new Object[] { "PrereqSession", e.getMessage() });
                    OPatchEnv.setOpatchExitCode(2);
                    throw e;
                } finally {
                    if (readServices.isLocked()) {
                        readServices.release();
                    }

                    if( Integer.parseInt(OPatchACL.invokeOLogger(HELP, "getWarningListLength", null).toString()) != 0){
                        OPatchACL.invokeOLogger(HELP, "printWarningListOnLog", null);
                        if (OPatchEnv.getOpatchExitCode() == 0) {
                            OLogger.error("OUI-67008");
                        }
                    }

                    ts = new StringBuffer("Finishing PrereqSession at ");
                    OLogger.logTime(ts);
                    OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                }
                return;
            }

            if (session instanceof UpdateSession) {
                UPDATE.process(oracleHomePath);
                return;
            }

            System.out.println("This version of OPatch only supports Update, Version, Query, Util, Prereq, LsInventory, Apply and Rollback.");
        } catch (Throwable t) {
            // Rethrows whatever it catches, unchanged, so the caller sees the original exception.
            throw t;
        }
    }


    public static void displaySessionHelp(IOPatchSession session)  {
        // Shows help through the static singleton of the matching kind, not through session
        // itself. Apply and rollback kinds choose the deploy or plain singleton from
        // OPatchEnv.isFmwHelp alone, so both apply branches behave the same, and so do both
        // rollback branches. Types with no branch here, such as update and the CAS sessions, show
        // nothing.
        if (session instanceof ApplyDeploySession) {
            if (OPatchEnv.isFmwHelp())
            {
                if ((APPLYDEPLOY instanceof Help) && APPLYDEPLOY.helpPresent()) {
                    APPLYDEPLOY.displayHelp();
                }
            } else {
                if ((APPLY instanceof Help) && APPLY.helpPresent()) {
                    APPLY.displayHelp();
                }
            }
        } else if (session instanceof ApplySession) {
            if (OPatchEnv.isFmwHelp())
            {
                if ((APPLYDEPLOY instanceof Help) && APPLYDEPLOY.helpPresent()) {
                    APPLYDEPLOY.displayHelp();
                }
            } else {
                if ((APPLY instanceof Help) && APPLY.helpPresent()) {
                    APPLY.displayHelp();
                }
            }
        } else if (session instanceof RollbackSession) {
            if (OPatchEnv.isFmwHelp())
            {
                if ((ROLLBACKDEPLOY instanceof Help) &&
                    ROLLBACKDEPLOY.helpPresent())
                {
                    ROLLBACKDEPLOY.displayHelp();
                }
            } else {
                if ((ROLLBACK instanceof Help) && ROLLBACK.helpPresent()) {
                    ROLLBACK.displayHelp();
                }
            }
        } else if (session instanceof RollbackDeploySession) {
            if (OPatchEnv.isFmwHelp())
            {
                if ((ROLLBACKDEPLOY instanceof Help) && ROLLBACKDEPLOY.helpPresent())
                {
                    ROLLBACKDEPLOY.displayHelp();
                }
            } else {
                if ((ROLLBACK instanceof Help) && ROLLBACK.helpPresent()) {
                    ROLLBACK.displayHelp();
                }
            }
        } else if (session instanceof VersionSession) {
            if ((VERSION instanceof Help) && VERSION.helpPresent()) {
                VERSION.displayHelp();
            }
        } else if (session instanceof LsInventorySession) {
            if ((LSINVENTORY instanceof Help) && LSINVENTORY.helpPresent()) {
                LSINVENTORY.displayHelp();
            }
        } else if (session instanceof LsPatchesSession) {
            if ((LSPATCHES instanceof Help) && LSPATCHES.helpPresent()) {
                LSPATCHES.displayHelp();
            }
        } else if (session instanceof CompareInventorySession) {
            if ((COMPARE instanceof Help) && COMPARE.helpPresent()) {
                COMPARE.displayHelp();
            }
        } else if (session instanceof QuerySession) {
            if ((QUERY instanceof Help) && QUERY.helpPresent()) {
                QUERY.displayHelp();
            }
        } else if (session instanceof UtilSession) {
            if ((UTIL instanceof Help) && UTIL.helpPresent()) {
                UTIL.displayHelp();
            }
        } else if (session instanceof PrereqSession) {
            if ((PREREQ instanceof Help) && PREREQ.helpPresent()) {
                PREREQ.displayHelp();
            }
        } else if (session instanceof FmwHelp) {
            if ((FMW instanceof Help) && FMW.helpPresent()) {
                FMW.displayHelp();
            }
        } else if (session instanceof CheckIntegritySession) {
            if ((CHECKINTEGRITY instanceof Help) && CHECKINTEGRITY.helpPresent()) {
                CHECKINTEGRITY.displayHelp();
            }
        } else if (session instanceof RestoreIntegritySession) {
            if ((RESTOREINTEGRITY instanceof Help) && RESTOREINTEGRITY.helpPresent()) {
                RESTOREINTEGRITY.displayHelp();
            }
        }
    }

   /**
    * Description: This method will check the values for "-connectstring" option given by
    * user in the commandline and verifies if the value is correct when compared with
    * local node name (detected by system - can be null for non rac) and remote node names
    * (provided with -nodelist - can be null or empty string for non rac env)
    *
    * @param localNode Local node name (can be null - for non rac set up)
    * @param remoteNodes Remote Node name (can be null for non rac setup)
    *
    * @throws RuntimeException if the value provided for "-connectstring" does not belong to
    * either local or remote nodes.
    */
    public static void validateConnectStringNodes(String localNode,
        String[] remoteNodes) {
        // Without a local node name and without remote nodes, the setup counts as non-RAC.
        boolean noRac = false;
        if (((localNode == null) || (localNode.equals(""))) &&
                ((remoteNodes == null) || (remoteNodes.length == 0))) {
            noRac = true;
        }

        // OPatchEnv.getDBNodes supplies the node names to check. A null or empty array passes at
        // once in both modes, and empty entries are skipped.
        String[] dbNodes = OPatchEnv.getDBNodes();
        if (noRac) {
            if ((dbNodes == null) || (dbNodes.length == 0)) {
                return;
            }

            // Non-RAC: any non-empty node name is an error, because there is no node to match it
            // against. The explanation is printed before the RuntimeException is thrown.
            for (int i = 0; i < dbNodes.length; i++) {
                if ((dbNodes[i] != null) && (!dbNodes[i].equals(""))) {
                    StringBuffer buff =
                        new StringBuffer("This is not a RAC setup.");
                    buff.append(" OPatch cannot determine the local node name,");
                    buff.append(
                        "\nbut the value to \"connectString\" option has the node name.");
                    buff.append(
                        "\nPlease remove the node name if only local node is being patched.");
                    buff.append(
                        "\nSee help file for more details about \"connectString\" option.\n");

                    OLogger.println(buff.toString());

                    throw new RuntimeException("Invalid values specified.");
                }
            }
        } else {
            if ((dbNodes == null) || (dbNodes.length == 0)) {
                return;
            }

            // RAC: every non-empty node name must equal the local node or one of the remote nodes.
            // Example: with local "n1" and remote ["n2"], a node "n2" passes, while "n3" prints
            // the RAC message and throws.
            for (int i = 0; i < dbNodes.length; i++) {
                if ((dbNodes[i] != null) && (!dbNodes[i].equals(""))) {
                    boolean found = false;
                    if (!localNode.equals(dbNodes[i])) {
                        for (int j = 0; j < remoteNodes.length; j++) {
                            if (remoteNodes[j].equals(dbNodes[i])) {
                                found = true;
                                break;
                            }
                        }
                    } else {
                        found = true;
                    }

                    if (!found) {
                        StringBuffer buff =
                            new StringBuffer("This is RAC setup.");
                        buff.append(
                            " The node name given in the \"connectString\" option");
                        buff.append(
                            "\nis neither the local node nor the remote node.");
                        buff.append(
                            "\nPlease provide the correct node name in the value.");
                        buff.append(
                            "\nSee help file for more details about \"connectString\" option.\n");

                        OLogger.println(buff.toString());

                        throw new RuntimeException("Invalid values specified.");
                    }
                }
            }
        }
    }

    /**
     * Callback passed to SystemCall.runMake. It formats one ExecReturn as the command, the return
     * code, stdout and stderr on separate labelled lines. It keeps no state, so the single shared
     * instance can serve every command.
     */
    public static class MakeStatus implements StdoutStatus{

        public MakeStatus() {
        }

        /**
         * Always logs at SEVERE level. When it is called is decided by SystemCall.
         */
        public void printStdout(SystemCall.ExecReturn ret) {
            String cmd = ret.getCommand();
            int retCode = ret.getReturnCode();
            String stdoutMsg = ret.getNormalMessage();
            String stderrMsg = ret.getErrorMessage();

            StringBuffer tmp = new StringBuffer("\nMake result:\n");
            tmp.append("  Command: ");
            tmp.append(cmd);
            tmp.append("\n");
            tmp.append("  Returned code: ");
            tmp.append(retCode);
            tmp.append("\n");
            tmp.append("  Stdout output:\n");
            tmp.append(stdoutMsg);
            tmp.append("\n");
            tmp.append("  Stderr output:\n");
            tmp.append(stderrMsg);
            tmp.append("\n");
            OLogger.log(OLogger.SEVERE, tmp.toString());
        }
    }

}//End of Class OPatchSession
