/*
 * This code is the command-line entry point of a patching tool: main calls process, turns any
 * failure into an exit code, clears unzip work areas, and may print a recommended action for that
 * code before exiting. process answers a plain "version" request at once, then takes the home path
 * from a system property or the -oh option. When the OUI_BASED feature is supported, it checks the
 * custom log directory, the JRE, the root user, the home path and the installer version, sets
 * installer system properties and records the command in history. It then prints a banner, starts
 * logging, parses the arguments into a session and runs it one of two ways. Steps share state
 * through OPatchEnv static setters and system properties, so their order matters.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;
import oracle.sysman.oii.oiix.OiixPathOps;

public class OPatch
{
    /**
     * System property that supplies the default home path; process writes the -oh value back into
     * it, so later readers of this property see the chosen home.
     */
    private static final String ohJavaPropertyOption = "OPatch.ORACLE_HOME";

    private static final String callerPropertyOption = "OPatch.CALLER";

    /**
     * Looks up the action text for an exit code in two places: a localized resource bundle keyed
     * by the code as a string, then a colon-separated text resource beside this class. It returns
     * "" when neither gives a value, and main treats "" as nothing to print.
     */
    private String getRecommendAction(int exitCode) {
        String recommendActionStr = "";
        String errorCodeStr = "";

        try {
            ResourceBundle rb = ResourceBundle.getBundle("oracle.opatch.OPatchErrorCodeRecommendMsgRes",  Locale.getDefault());
            recommendActionStr = rb.getString(exitCode + "");
            return recommendActionStr;
        }catch(Exception e) {
            recommendActionStr = "";
        }

        // try to get the default recommend action message from resource file
        try {
            InputStream is = this.getClass().getResourceAsStream("opatch_recommend_action.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String entry = null;
            while((entry = br.readLine()) != null) {
                // Only the text between the first and second colon is kept, so the line "5:retry
                // now:later" gives "retry now" for code 5.
                StringTokenizer st = new StringTokenizer(entry, ":");
                if(!st.hasMoreTokens())
                    continue;
                errorCodeStr = st.nextToken();
                // A first field that is not a number throws here; the catch below ends the scan
                // and keeps whatever has been found, which is "" unless a match has already broken
                // out of the loop.
                if(exitCode == Integer.parseInt(errorCodeStr)) {
                  if(st.hasMoreTokens()) {
                     recommendActionStr = st.nextToken();
                     recommendActionStr = recommendActionStr.trim();
                     break;
                  }
                }
            }
            br.close();
        } catch (Throwable t) {
        }

        // Any read failure, including a missing resource that leaves the stream null, returns the
        // empty string.
        return recommendActionStr;
    }

    /**
     * Returns the trimmed text after the first colon on the first version.txt line that starts
     * with OPATCH_VERSION, so "OPATCH_VERSION: abc " gives "abc". It returns "n/a" when no such
     * line has a value or the read fails.
     */
    private String retrieveOPatchVersion() {
        String fileName = "version.txt";
        String ver = "n/a";
        try {
            InputStream is = this.getClass().getResourceAsStream("version.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String entry = null;
            while((entry = br.readLine()) != null) {
                if(!entry.startsWith("OPATCH_VERSION")) {
                    continue;
            }
            StringTokenizer st = new StringTokenizer(entry, ":");
            if(!st.hasMoreTokens()) {
           continue;
            }
            // Skips the key token so the next token is the value.
            st.nextToken();
            if(st.hasMoreTokens()) {
                ver = st.nextToken();
                ver = ver.trim();
                break;
            }
        }
        br.close();
        }catch(Throwable t) {
            // The failure is only logged at debug level, and callers get "n/a".
            StringBuffer buff = new StringBuffer("OPatchEnv::getOPatchVersion() cannot read embed version file ");
            buff.append(fileName);
            OLogger.debug(buff);
        }
        return ver;
    }//retrieveOPatchVersion



    // set up environment for OUI call

    protected static void setupEnvironment(String oracleHomePath)
    {
       // The installer directory is OPatch.OUI_LOCATION when that property is not blank; otherwise
       // it is <home>/oui, so home /u01/h gives /u01/h/oui.
       StringBuffer ouiLocation = null ;

       String cmdOuiLocation = System.getProperty("OPatch.OUI_LOCATION");

       if(cmdOuiLocation != null && cmdOuiLocation.trim().length() != 0)
       {
             ouiLocation = new StringBuffer(cmdOuiLocation);
       }
       else
       {
             ouiLocation = new StringBuffer(oracleHomePath);
             ouiLocation.append(File.separator);
             ouiLocation.append("oui");
       }
        // Both installer location properties are set to the same directory.
        System.setProperty("oracle.installer.oui_loc", ouiLocation.toString());
        System.setProperty("oracle.installer.startup_location", ouiLocation.toString());

        // The native library directory is <oui>/lib/<platform directory name>, converted to the
        // platform's native path form.
        String sLibraryLoc = OiixPathOps.concatPath(ouiLocation.toString(), "lib");
        String dirName = OUIReplacer.Platform.getCurrentPlatformDirectoryName();
        sLibraryLoc = OiixPathOps.concatPath(sLibraryLoc, dirName);
        sLibraryLoc = OiixPathOps.getNativeForm(sLibraryLoc);
        System.setProperty("oracle.installer.library_loc", sLibraryLoc);

        // An instance is created only because getBundledProperty is an instance method; the user
        // properties come from a static call.
        OPatchProperty dummy = new OPatchProperty();

        Properties   userProp    = OPatchProperty.getUserProperty();
        Properties   bundledProp = dummy.getBundledProperty();
        // Which source wins for a shared key is decided inside mergeProperties. The merged set is
        // published through OPatchEnv for later code.
        Properties   mergedProp  = OPatchProperty.mergeProperties(userProp, bundledProp);

        OPatchEnv.setOPatchProperties(mergedProp);
     }

    /**
     * Prints the release date and whether the CAS feature is supported, but only when OPatch.DEBUG
     * is "true" in any letter case.
     */
    private static void catReleaseDate() {
       String debug = System.getProperties().getProperty("OPatch.DEBUG");
       if( (debug != null) &&
            (debug.equalsIgnoreCase("true")))
       {
         StringBuffer releaseDate = new StringBuffer("Internal Release Date: ");
         releaseDate.append(Version.getReleaseDate());
         System.out.println(releaseDate.toString());

         StringBuffer hasCasVersion = null;

         if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
           hasCasVersion = new StringBuffer("This version of OPatch has CAS.");
         }
         else {
           hasCasVersion = new StringBuffer("This version of OPatch has no CAS.");
         }

         System.out.println(hasCasVersion.toString());
       }
    }
    /**
     * Many validation failures end the JVM directly with System.exit instead of throwing. Parse
     * and syntax problems are instead thrown to main, which turns them into an exit code.
     */
    public static void process(String[] args)
                            throws Throwable
    {
        OPatch        opatch   = new OPatch();
        // The help session gives the version string, is the target of the reflective logger calls,
        // and prints help when no command or session is available.
        HelpSession   INIT     = new HelpSession();
        IOPatchSession isession = null ;
        String         oracleHomePath = null;
        String         originalCmd = "";

        String	      commandName = "";

        // OPatch version
        StringBuffer opatchVersion = new StringBuffer("");
        opatchVersion.append(INIT.getVersion());

        Properties    properties=System.getProperties();
        properties.getProperty(OPatch.callerPropertyOption);
        // the "version" command
        if( (args != null) && (args.length >= 1))
        {
            // The first argument is kept as the command name; it is checked later to suppress the
            // banner for lspatches.
            commandName = args[0];
        }

        if (args != null && args.length >= 1)
        {
            StringBuffer cmdArg = new StringBuffer();

            // Each argument is followed by a space, so {"apply","-silent"} gives "apply -silent ".
            // Only the append is inside the loop, and the join runs once afterwards.
            for (int i = 0; i < args.length; i++)
               cmdArg.append(args[i]).append(" ");
               originalCmd = cmdArg.toString();

           boolean simpleVersionCmd = true;
           boolean versionCmdWithOpt = false;
           // Every argument is scanned, not only those after "version". Any of -all, -help, -h,
           // -ohs, -ph or -v2c cancels the quick version path so the full session handles it,
           // while -verbose adds the build number.
           for (int i = 0; i < args.length; i++)
           {
               if (args[i].startsWith("-") && args[i].length() > 1) {
                   String subArg = args[i].substring(1);
                   if (subArg.equals("all") || subArg.equals("help") || subArg.equals("h")
                       || subArg.equals("ohs") || subArg.equals("ph") || subArg.equals("v2c")) {
                       simpleVersionCmd = false;
                   } else if (subArg.equals("verbose")) {
                       versionCmdWithOpt = true;
                   }
               }
           }
            // The quick version path prints and exits with 0 before any home path is needed, so
            // "opatch version" works without ORACLE_HOME.
            if ((args[0].equals("version")) && simpleVersionCmd)
            {
                StringBuffer version = new StringBuffer("OPatch Version: ");
                Version.getReleaseDate();
                version.append(opatch.retrieveOPatchVersion());
                String debug = System.getProperties().getProperty("OPatch.DEBUG");
                if (versionCmdWithOpt || (debug != null && debug.equalsIgnoreCase("true")))
                {
                    version.append("\nOPatch Build Number: ");
                    version.append(Version.getBuildNumber());
                }
                System.out.println(version.toString());

                catReleaseDate();
                System.exit(0);
            }
        }

        //set ORACLE_HOME as property
        String OH = properties.getProperty(OPatch.ohJavaPropertyOption);
        // The property value is only a default; an -oh argument below replaces it.
        if (OH != null) {
          oracleHomePath = OH;
        }

        // "-oh" is matched case-sensitively and "-invptrloc" case-insensitively. Because the loop
        // never stops early, the last occurrence of each option wins.
        StringBuffer option = new StringBuffer("-");
        option.append("oh");
        String optionOH = option.toString();

        option = new StringBuffer("-");
        option.append("invptrloc");
        String optionInvPtrLoc = option.toString();
        String invPtrLoc = "";

        if(args != null){
            for (int i = 0; i < args.length; i++)
            {
                String arg = args[i];
                if(arg == null)
                 continue;

                if(arg.equals(optionOH))
                {
                    // An -oh given as the last argument has no value and is ignored, so the
                    // earlier home path stays.
                    if (i + 1 < args.length)
                    {
                        String oh = args[i+1];
                        if (oh != null)
                        {
                            // For a comma list, the whole text goes into OHList and the first
                            // trimmed entry becomes the home, so "/a , /b" gives "/a".
                            if (oh.indexOf(",") != -1) {
                                isOHList = true;
                                OHList = oh;
                                oracleHomePath = oh.split(",")[0].trim();
                            }
                            else {
                                oracleHomePath = oh;
                            }
                            System.setProperty(OPatch.ohJavaPropertyOption,
                                               oracleHomePath);
                                               }
                    }
                }
                else if(arg.equalsIgnoreCase(optionInvPtrLoc))
                {

                    if (i + 1 < args.length)
                    {
                        invPtrLoc = args[i+1];
                    }
                }
            }
        }

        // Without a home from the property or -oh, the run stops with exit code ERROR (1).
        if (oracleHomePath == null || oracleHomePath.equals(""))
        {
            System.out.println("OPatch cannot obtain the ORACLE_HOME value, exiting.");
            System.out.println("(Please set ORACLE_HOME in the environment or use -oh option)");
            System.exit(ERROR);
        }

        // Every check and setup step in this block runs only when the OUI_BASED feature is
        // supported; otherwise control goes straight to the banner and parsing.
        if (OPS.INSTANCE.getSupportServices().isSupport(Feature.OUI_BASED)) {
          PrereqAPI.isNextGenOracleHome(oracleHomePath);
          if(args != null){
            boolean customLogFlag = false;

            for (int argIndex = 0; argIndex < args.length; argIndex++)
            {
              if(args[argIndex].equalsIgnoreCase("-customLogDir"))
              {
                // The value must exist and must not start with "-", so "-customLogDir -silent" is
                // reported as having no value. The directory must already exist, and its absolute
                // path is stored.
                if(((argIndex + 1) < args.length) && !args[argIndex + 1].startsWith("-"))
                {
                  String dirVal = args[argIndex + 1];
                  if(dirVal == null || dirVal.equals(""))
                  {
                    System.out.println("Invalid value for custom log directory");
                    System.exit(ERROR);
                  }
                  File custDir = new File(dirVal);
                  if(custDir.exists() && custDir.isDirectory())
                  {
                    OPatchEnv.setCustomLogDir(custDir.getAbsolutePath());
                    customLogFlag = true;
                  }
                  else
                  {
                    System.out.println("Input custom log directory \""+ dirVal +"\" does not exists or not a valid directory.");
                    System.exit(ERROR);
                  }
                }
                else
                {
                  System.out.println("No value provided for custom Log Directory.");
                  System.exit(ERROR);
                }
              }
            }
            // -customLogDir is accepted only when the first argument is -help, -h, prereq,
            // lsinventory, lsinv, lspatches or query; any other command exits with 1.
            if(customLogFlag)
            {
              if(!(args[0].equals("-help") || args[0].equals("-h") || args[0].equals("prereq") || args[0].equals("lsinventory") || args[0].equals("lsinv") || args[0].equals("lspatches") || args[0].equals("query")))
              {
                System.out.println("The Option \"-customLogDir\" is supported for prereq, query, lsinventory, and -help only.");
                System.exit(ERROR);
              }
            }
          }
          // The default is "", so the inventory pointer is passed on only when -invptrloc had a
          // value.
          if(invPtrLoc != null && !invPtrLoc.equals(""))
          {
            OPatchEnv.setInvPtrLoc(invPtrLoc);
          }

          // JRE check
          PrereqResult resObj = PrereqAPI.checkJDKCompatibleOUI(oracleHomePath);
          if (resObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
            Vector resDetails = resObj.getResultDetails();
            for (int i = 0; i < resDetails.size(); i++)
              System.out.println((String)resDetails.get(i));
            System.exit(ERROR);
          }

          setupEnvironment(oracleHomePath);

          // root check
          try {
            // A root user exits with 255, and so does any failure to find out, so an unknown
            // result is treated like root.
            boolean isRoot = OUIReplacer.isRootAccess(oracleHomePath);
            if (isRoot) {
               System.out.println("The user is root. OPatch cannot continue if the user is root.");
               System.exit(255);
            }
          } catch (Exception e) {
            OLogger.println("Could not check if user is root. " + e.getMessage() );
            OLogger.printStackTrace(e);
            System.exit(255);
          }

          OPatchEnv.setOriginalCommand(originalCmd);

          // A rejected home path prints each detail line and exits with 1.
          PrereqResult result = PrereqAPI.isOHPathOK(oracleHomePath);
          if (result.getResult() == PrereqResult.ExecuteStatus.FAILED) {
            Vector resDetails = result.getResultDetails();
            for (int i = 0; i < resDetails.size(); i++) {
                System.out.println((String)resDetails.get(i));
            }
            System.exit(ERROR);
          }

          // The installer version check is skipped in obrepo mode; when it fails, the exit code is
          // OUI_VERSION_NOTAPPLICABLE_ERROR (19).
          if (!OPatchEnv.isObrepo()) {
            // check if OUI version is applicable for this OPatch version
            result = PrereqAPI.isOUIVersionApplicableForOPatch(opatch.retrieveOPatchVersion(), oracleHomePath);
            if (result.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                Vector resDetails = result.getResultDetails();
                for (int i = 0; i < resDetails.size(); i++) {
                    System.out.println((String)resDetails.get(i));
                }
                System.exit(OUI_VERSION_NOTAPPLICABLE_ERROR);
            }
          }

          // record the command in the history file
            OPatchSessionHelper.updateHistoryFile(oracleHomePath, args);
        }
       // OPatch version
       if (!commandName.equals("lspatches"))
       {
          OLogger.printlnres("OUI-67089",
              new Object[] {INIT.getVersion(), OLogger.getString("OUI-67213",
                                            new Object[] {StringResource.COPY_RIGHT_YEAR})});
       }

       //init logger
       try {
         // The logger is started by reflection with the home path and INFO levels. Failures are
         // ignored, so the command goes on without it.
         OPatchACL.invokeOLogger(INIT, "initJavaLogger",
                            new Object[] {oracleHomePath, "INFO", "INFO"});
       } catch (Exception e) {}

        try
        {
           // With no arguments, console output is turned on, an error is logged, help is printed
           // and the method returns normally; main then takes its exit code from OPatchEnv.
           if(args.length < 1)
           {
             try {
               OPatchACL.invokeOLogger(INIT, "enableConsoleOutput", null);
             } catch (Exception e) {}

             OLogger.error("OUI-67014", new Object[]{"No command specified."});
             INIT.process();
             return;
            }
            String tempOracleHome="";
            isession = CmdLineParser.parse(args);
        }catch(OnlinePatchException e){
            // For an online-patch failure, the state manager is set back to its non-change state
            // and the error code is recorded before rethrowing, so main exits with that code.
            OPatchStateManagerFactory.getInstance().returnToNonChangeState();
            OLogger.println(e.getMessage());
            OPatchEnv.setOpatchExitCode(OnlinePatchException.getErrorCode());
            throw e;
        }catch(RuntimeException e)
        {
            // A message containing the OUI-68011 text is rethrown unchanged. Any other message is
            // logged with a syntax hint such as "opatch apply-fmw -help", where -fmw is added only
            // for apply or rollback in a BEA home that is in auto mode or has a domain name.
            if(e.getMessage().contains(OLogger.getString("OUI-68011")))
                throw e;
            OLogger.error("OUI-67014", new Object[]{e.getMessage()});
            String sessionName = OPatchSession.getSessionNameString(args[0]);
            StringBuffer sessionStr = new StringBuffer(" " + sessionName);
            if(OPatchEnv.isBeaHome() && (sessionName.equals("apply") || sessionName.equals("rollback")) &&
               (OPatchEnv.getisAuto() || OPatchEnv.getFMWDomainName() != null))
                sessionStr.append("-fmw");
            boolean isObrepo = Boolean.parseBoolean(System.getProperties().getProperty("OPatch.OBREPO"));
            String scriptName = isObrepo ? "obrepo" : "opatch";
            OLogger.log(OLogger.INFO, "Please use the option '" + scriptName + sessionStr.toString() + " -help' to get correct syntax");

            // Only SDK mode rethrows. Otherwise isession stays null, and the null check below
            // prints help and returns.
            if (OPatchEnv.isOPatchSDKMode())
            {
               try {
                 OPatchACL.invokeOLogger(INIT, "enableConsoleOutput", null);
               } catch (Exception e2) {}

               throw e; //instead of exit, throw the exception to caller program
            }
        }

        // The parser can flag a syntax error without throwing. This branch logs it, records exit
        // code 2 for lspatches and throws, and main uses the recorded code or 255 when none was
        // recorded.
        if(OPatchEnv.isSyntaxError())
        {
             OLogger.error("OUI-67014", new Object[]{OPatchEnv.getSyntaxErrorMsg()});
             String sessionName = OPatchSession.getSessionNameString(args[0]);
             StringBuffer sessionStr = new StringBuffer(" " + sessionName);
             if((sessionName.equals("apply") || sessionName.equals("rollback")) &&
                (OPatchEnv.getisAuto() || OPatchEnv.getFMWDomainName() != null))
             {
                // Here -fmw is set off by spaces on both sides, so the hint reads "opatch apply
                // -fmw  -help".
                sessionStr.append(" ");
                sessionStr.append("-fmw");
                sessionStr.append(" ");
             }
            if(sessionName.equals("lspatches"))
               OPatchEnv.setOpatchExitCode(2);
            boolean isObrepo = Boolean.parseBoolean(System.getProperties().getProperty("OPatch.OBREPO"));
            if(sessionName.equals("lspatches") && !isObrepo)
                OPatchEnv.setOpatchExitCode(2);
            String scriptName = isObrepo ? "obrepo" : "opatch";
            OLogger.log(OLogger.INFO, "Please use the option '" + scriptName + sessionStr.toString() + " -help' to get correct syntax");

             if (OPatchEnv.isOPatchSDKMode()) {
               try {
                 OPatchACL.invokeOLogger(INIT, "enableConsoleOutput", null);
               } catch (IllegalAccessException e2) {}
             }

             throw new UnsupportedOperationException(OLogger.getString("OUI-67014",new Object[]{OPatchEnv.getSyntaxErrorMsg()}));
        }
        // Argument errors are handled the same way with message OUI-67135, but no exit code is
        // recorded here.
        if(OPatchEnv.isArgumentError())
        {
           OLogger.error("OUI-67135", new Object[]{OPatchEnv.getArgumentErrorMsg()});
           OLogger.log(OLogger.INFO, "Please check the arguments and try again.");

           if (OPatchEnv.isOPatchSDKMode())
           {
              try {
                   OPatchACL.invokeOLogger(INIT, "enableConsoleOutput", null);
              } catch (IllegalAccessException e2) {}
           }

           throw new UnsupportedOperationException(OLogger.getString("OUI-67135",new Object[]{OPatchEnv.getArgumentErrorMsg()}));
        }

        // A parse that produced no session prints help instead of running anything.
        if (isession == null)
        {
              INIT.process();
              return;
        }

        // Invoke this process through OUI if it is a ouiBased session
        if (isession.isOUIBased())
        {
           // Installer-based sessions are run by OPatchSession.process with the raw arguments.
           // Each reflective exception is printed with its prefix and rethrown so main can set the
           // exit code.
           try
           {
              OPatchSession.process(isession, args);
           }
           catch(InvocationTargetException e)
           {
              System.out.println(INVOCATION_EXCEPTION + e.getMessage());
              throw e;
           }
           catch(IllegalAccessException iae)
           {
              System.out.println(ILLEGAL_ACCESS + iae.getMessage());
              throw iae;
           }
           catch(IllegalArgumentException iar)
           {
              System.out.println(ILLEGAL_ARGUMENT + iar.getMessage());
              throw iar;
           }
        }
        else
        {
           // Other sessions get the header only when OUI_BASED is supported, then run against the
           // resolved home path.
           if (OPS.INSTANCE.getSupportServices().isSupport(Feature.OUI_BASED)) {
             OPatchEnv.printOPatchHeader();
           }
           isession.process(oracleHomePath);
        }
    }

    /**
     * Runs process, works out the final exit code, cleans up, prints any recommended action,
     * closes the log and calls System.exit.
     */
    public static void main(String[] args)
    {

        int exitCode = OK;
        OPatch opatch = new OPatch();

        try
        {
            process(args);
        }catch(Throwable t)
        {
            try
            {
            // If logging the stack trace itself fails, the trace goes to standard error instead.
            OLogger.printStackTrace(t);
            }
            catch(Throwable tlog)
            {
                t.printStackTrace();
            }
           // A throwable never yields exit code 0: if no code was recorded, 255 is used.
           exitCode = OPatchEnv.getOpatchExitCode();
           if(exitCode == OK)
               exitCode = 255;
        }finally
        {
            // The unzip areas are cleaned after both normal returns and exceptions, except in srvm
            // util mode. Runs that ended with System.exit inside process never reach this block.
            if (! OPatchEnv.isSrvmUtil()) {
                // session clean up of artifacts area (e.g., patches, etc.)
                OPatchSessionHelper.cleanupPatchUnzipArea();
                // action clean up of artifacts area (e.g., .xml files, etc.)
                OPatchSessionHelper.cleanupUnzipActionArea();
            }
        }

        // Even after a normal return, the recorded code is used, since a session may set a
        // non-zero code without throwing.
        if(exitCode == OK)
            exitCode = OPatchEnv.getOpatchExitCode();

        // The recommended action is printed only for a non-zero code when the current state's
        // order is not 0, the exit was not requested by the user, and a non-empty text is found.
        if (exitCode != OK && OPatchStateManagerFactory.getInstance().getCurrentState().getStateOrder() != 0)
        {
           // print recommended actions
           if(!OPatchEnv.isExitWithUserReq()
              && !opatch.getRecommendAction(exitCode).equals("")) {
             StringBuffer recommendBuff = new StringBuffer("\nRecommended actions: ");
             recommendBuff.append(opatch.getRecommendAction(exitCode));
             OLogger.println(recommendBuff.toString());
           }
        }


        try {
          // The log file is closed by reflection just before the JVM exits.
          OPatchACL.invokeOLogger(opatch, "closeLogFile", null);
        } catch (IllegalAccessException e) {}

        System.exit(exitCode);
    }

    static final String ILLEGAL_ARGUMENT = "Illegal Argument: ";
    static final String ILLEGAL_ACCESS = "Illegal Access: ";
    static final String INVOCATION_EXCEPTION = "Invocation Exception: ";
    /**
     * Exit codes used here: 1 for general failures, 0 for success and 19 when the installer
     * version does not fit this tool.
     */
    static final int ERROR = 1;
    static final int OK = 0;
    static final int OUI_VERSION_NOTAPPLICABLE_ERROR = 19;
	/**
	 * The full comma-separated -oh value and whether one was given; both are static and set only
	 * by process.
	 */
	static String OHList = "";
	static boolean isOHList = false;
}
