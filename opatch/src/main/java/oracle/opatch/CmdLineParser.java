/*
 * Turns the process arguments into a session object: parse() checks the first word against the
 * allowed command lists, registers every known option on an OPatchCmdLineParser, parses the
 * arguments and passes each option value into the static OPatchEnv state, then picks the
 * IOPatchSession to return. Most failures set a syntax or argument error in OPatchEnv and return
 * null, so a caller must read OPatchEnv after a null result; a few paths throw a RuntimeException
 * instead. Util and prereq options are added by reflection from the public fields of classes named
 * in StringResource. Later checks read OPatchEnv values set earlier in the same call, so the order
 * of the blocks in parse() matters.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatch.OPatchCmdLineParser.Option;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.opatchutil.SrvmUtil;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;

/**
 * Parses the OPatch command line (opatch lsinventory, opatch apply, opatch util, ...)
 * and returns the matching IOPatchSession object upon success.
 */

public class CmdLineParser
{

    /**
     * Returns an empty string whatever args holds, null included; the array is not read.
     */
    public static String getOracleHomePath(String[] args){
        return "";
    }

    /**
     * This is for run-time loading options for each session type. 
     * These options list might not be known at the compile time
     * or some might be temporary.
     *
     * @param parser OPatchCmdLineParser instance
     */
    private static void initRuntimeOptions(
        OPatchCmdLineParser parser
    )
    {
        // The util classes are scanned before the prereq classes, and both calls share one try
        // block. An exception from the util load therefore skips the prereq load as well. Each
        // caught exception is only logged, and parse() then carries on with whatever options were
        // registered before the failure.
        try {
            initRuntimeOptions(
                "oracle.opatch.opatchutil.OUSession",
                parser,
                StringResource.UTIL_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME,
                StringResource.UTIL_OPTIONS,
                StringResource.UTIL_LITERAL_OPTIONS
            );
            initRuntimeOptions(
                "oracle.opatch.opatchprereq.PQSession",
                parser,
                StringResource.PREREQ_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME,
                StringResource.PREREQ_OPTIONS,
                StringResource.PREREQ_LITERAL_OPTIONS
            );
        } catch ( SecurityException e ) {
            OLogger.println("CmdLineParser::initRuntimeOptions(): "
                + "failed to load run-time options, SecurityException: ");
            OLogger.println(e.getMessage());
        } catch (ClassNotFoundException e){
            OLogger.println("CmdLineParser::initRuntimeOptions():"
                + " failed to load run-time options, ClassNotFoundException: ");
            OLogger.println(e.getMessage());
        } catch (ParseException e){
            OLogger.println("CmdLineParser::initRuntimeOptions(): "
                + "failed to load run-time options, ParseException: ");
            OLogger.println(e.getMessage());
        }
    }

    /**
     * This is for run-time loading options for session UTIL and PREREQ. 
     * These options list might not be known at the compile time
     * or some might be temporary.
     *
     * @param parser OPatchCmdLineParser instance
     * @throws SecurityException  when the fields of a class cannot be accessed.
     * @throws ClassNotFoundException  when a specified class cannot be found.
     * @throws ParseException  there is problem while loading run-time options.
     */
    private static void initRuntimeOptions(
        String classEntryPoint,
        OPatchCmdLineParser parser,
        String[] classNames,
        Option[][] options,
        String[][] literalOptions
    )
        throws SecurityException, ClassNotFoundException, ParseException
    {
        // For each index i of classNames, fills literalOptions[i] with the public field names of
        // that class and replaces options[i] with an array of the same length. Both arrays are
        // written in place, so the tables the caller passed in, here the StringResource arrays,
        // are changed. options and literalOptions need at least classNames.length rows, or an
        // ArrayIndexOutOfBoundsException is thrown. When every class has been scanned,
        // CmdLineHelper.loadRuntimeOption receives the full tables in one call.
        StringBuffer buff = new StringBuffer("CmdLineParser::initRuntimeOptions()");
        OLogger.debug(buff);        
        try {
            Option[] runtimeStringOptions = new Option[0];
            for ( int i=0; i < classNames.length; i++ ){
                String className = classNames[i];
                buff = new StringBuffer(" Checking on class ");
                buff.append(className);
                OLogger.debug(buff);
                // Class.forName loads and initialises the named class. An unknown name throws
                // ClassNotFoundException, which leaves the loop at once, so the remaining class
                // names are not scanned and loadRuntimeOption is not called.
                Class runtimeClass = Class.forName(className);
                buff = new StringBuffer(" Get list of fields defined in the class ");
                buff.append(className);
                OLogger.debug(buff);
                // getFields lists public fields only, inherited ones included, so a field that is
                // not public does not become an option name.
                Field[] fields = (runtimeClass!=null)?runtimeClass.getFields() : new Field[0];
                int len = (fields!=null)?fields.length:0;
                buff = new StringBuffer(" There are ");
                buff.append(len);
                buff.append(" fields defined in this class.");
                OLogger.debug(buff);
                // Fresh arrays sized to the field count replace row i of both tables. The option
                // slots stay null here; the loop below fills in only the names.
                runtimeStringOptions = new Option[len];
                options[i] = new Option[len];
                literalOptions[i] = new String[len];
                // Worked example: a class with the public fields alpha and beta gives
                // literalOptions[i] = {"alpha", "beta"} and options[i] = {null, null}. The order
                // is whatever getFields returns, which the Java platform does not fix, so nothing
                // may rely on a position.
                for ( int j=0; j<len; j++ ){
                    Field field = fields[j];
                    String name = field.getName();
                    literalOptions[i][j] = name;
                    buff = new StringBuffer("   adding option \"");
                    buff.append(name);
                    buff.append("\"");
                    OLogger.debug(buff);
                }
            }
            // Runs once, after all the class names have been scanned. It passes the session class
            // name, the parser and both filled tables to CmdLineHelper, which attaches the loaded
            // names to the parser.
            CmdLineHelper.loadRuntimeOption(
                classEntryPoint,
                parser,
                literalOptions,
                options
            );
        } catch ( SecurityException e ){
            // The catch arms only rethrow. Each checked exception, including one raised inside
            // loadRuntimeOption, therefore reaches the one-argument overload, which logs it.
            throw e;
        } catch (ClassNotFoundException e){
            throw e;
        } catch (ParseException e){
            throw e;
        } 
    }


    /**
     * Parses the arguments to see which one of patchsession to return.
     * Parsing process:
     * 1. Check if the main command (args[0]) is valid
     * 2. Check if the command can be mapped onto the session type
     * 3. Initialize the CmdLineOption with the session type
     * 4. Parse options and get the values
     * 5. Validate optional arguments per command/session type
     * 6. Pass the values on to Util if necessary
     * 7. Return session type when successful
     * 
     * @param args String Arguments to OPatch command line.
     * @return IOPatchSession at return an implementation of 
     *         interface IOPatchSession is returned, or null on error.
     * @throws RuntimeException during runtime of the parsing.
     */
    public static IOPatchSession parse(String[] args)
        throws RuntimeException
    {
        // Builds one debug line that quotes each argument and ends in a newline; a null element
        // prints as (null). A null args array leaves only the prefix here, but args[0] is read
        // further down without a check, so parse needs a non-null array with at least one element.
        StringBuffer dbuff = new StringBuffer("OPatchSession::parse() on ");
        if ( args != null ){
            for ( int i=0; i<args.length; i++ ){
                if ( args[i] != null ){
                    // Values of password-bearing options are masked in the log
                    if ( i > 0 && args[i-1] != null
                         && ( args[i-1].equalsIgnoreCase("-ptlp2")
                              || args[i-1].equalsIgnoreCase("-connectstring") ) ){
                        // Masking depends only on the element before: {"apply", "-connectstring",
                        // "db:u:pw"} is logged as "apply","-connectstring","****",. The option
                        // names are compared ignoring case.
                        dbuff.append("\"****\",");
                    } else {
                        dbuff.append("\"").append(args[i]).append("\",");
                    }
                } else {
                    dbuff.append("(null),");
                }
            }
            dbuff.append("\n");
        }
        OLogger.debug(dbuff);

        Option help;
        Option helpShort;
        Option fmwHelpOption;
        Option oracleHome;
        Option verbose;
        Option invPtrLoc;
        Option force;
        Option noPatchgen;
        Option inactive;
        Option last_update_checked;
        Option patchid;
        Option customLogDir;
        Option patchloc;
        Option phbasedir;
        Option phbasefile;

        Option lsinv_all;
        Option version_all;
        Option version_v2c;
        Option version_ohs;
        Option util_all;
        Option query_all;
        Option gi_all;

        Option version;
        Option all_node;

        // printCommands holds the lines of the bundled command resource and is used only to build
        // the unrecognised-command text. supportedCommands holds the exact words accepted as a
        // first argument; Vector.contains compares them with equals, so case matters.
        Vector printCommands = new Vector();
        Vector supportedCommands = new Vector();

        // Becomes true when the first word is itself a util sub-command, as recognised by
        // OUSession.checkMethod, typed without the word util. From then on the call is steered to
        // the util session, and the word becomes the util option.
        boolean switchToUtil=false;

        // OPatchEnv is used through static calls, so its state outlives a single parse. The
        // composite-rollback flag is cleared here and the syntax error just below, so these two
        // values from an earlier call do not carry over.
        OPatchEnv.setCompositeRollback(false);

        //-------------------------------------------------------
        // This band of code collects a list of flags and
        // value sets (aka Option) that are/may be used
        // by OPatch sessions.
        //-------------------------------------------------------

        // This is used to collect the syntax error message
        StringBuffer errMsg;
        OPatchEnv.setSyntaxError(false, "");

        // An option must be registered here, before parser.parse runs, to be recognised. Each add
        // call returns the handle that is later passed to getOptionValue, and every check below
        // treats a null value as the option being absent.
        OPatchCmdLineParser parser = new OPatchCmdLineParser();

        help = parser.addBooleanOption("help");
        helpShort = parser.addBooleanOption("h");
        fmwHelpOption = parser.addBooleanOption("fmw");
        // String options take a value and boolean options are bare flags. The integer options
        // registered below (delay, retry, maxwait) are cast to Integer when they are read.
        oracleHome = parser.addStringOption("oh");

        Option jreLoc = parser.addStringOption("jre");
        Option jdkLoc = parser.addStringOption("jdk");

        verbose = parser.addBooleanOption("verbose");
        Option silent = parser.addBooleanOption("silent");
        invPtrLoc = parser.addStringOption("invptrloc");
        Option delay = parser.addIntegerOption("delay");
        Option retry = parser.addIntegerOption("retry");
        Option isPatchsetUpdate = parser.addBooleanOption("is_patchset_update");
        Option isUpdateComponents = parser.addBooleanOption("get_update_components");
        Option maxLockingWait = parser.addIntegerOption("maxwait");
        force = parser.addBooleanOption("force");
        Option forceConflict = parser.addBooleanOption("force_conflict");
        Option optimize = parser.addBooleanOption("optimize");
        Option autoRollbackSubsets = parser.addBooleanOption("autorollback_subsets");

        // Two phases options (these are invalid for the environment that is not CAS-enabled)
        Option phase_one = parser.addBooleanOption("phase_one");
        Option phase_two = parser.addBooleanOption("phase_two");
        // phase_one, phase_two and allow.patch.script.execution are registered in every
        // environment, but after parsing they are refused with an argument error when Feature.CAS
        // is not supported.
        Option scriptsenabledforopatchovercas = parser.addBooleanOption("allow.patch.script.execution"); // allow scripts to be run when patching cas

        Option local = parser.addBooleanOption("local");
        Option minimize_downtime = parser.addBooleanOption("minimize_downtime");
        all_node = parser.addBooleanOption("all_nodes");
        Option nolink = parser.addBooleanOption("no_relink");

        Option noPostScriptOpt = parser.addBooleanOption("no_post_script");
        Option noPreScriptOpt = parser.addBooleanOption("no_pre_script");
        noPatchgen = parser.addBooleanOption("no_patchgen");

        // To call patch script with arbitrary options
        Option preopt = parser.addStringOption("pre");
        Option postopt = parser.addStringOption("post");
        // The -pre, -post and -init values are passed to OPatchEnv as whole strings, without any
        // splitting or checking in this method.
        Option initopt = parser.addStringOption("init");
        // Those are for indicating the end of the argument list for
        // options preopt, initopt and postopt
        Option initoptend = parser.addBooleanOption("opatch_init_end");
        Option preoptend = parser.addBooleanOption("opatch_pre_end");
        Option postoptend = parser.addBooleanOption("opatch_post_end");

        Option cfgFile = parser.addStringOption("configFile");
        patchid = parser.addStringOption("id");

        // patch location(s), patch base directory and patch base file
        patchloc = parser.addStringOption("ph");
        phbasedir = parser.addStringOption("phbasedir");
        phbasefile = parser.addStringOption("phbasefile");

        // lsinv_all, version_all, query_all and gi_all are four handles registered under the same
        // name, all. Each one is tested separately below: for lsinventory, for version, for the
        // query display, and for setGIPatchingAll.
        lsinv_all = parser.addBooleanOption("all");
        version_all = parser.addBooleanOption("all");
        version_v2c = parser.addStringOption("v2c");
        version_ohs = parser.addRawStringOption("ohs");
        util_all = parser.addBooleanOption("allhomes");
        query_all = parser.addBooleanOption("all");
        gi_all = parser.addBooleanOption("all");

        // lsinv commands
        Option lsinv_detail = parser.addBooleanOption("detail");
        Option lsinv_details = parser.addBooleanOption("details");
        Option trans_patch = parser.addBooleanOption("translation_patch");
        Option lsinv_patch = parser.addStringOption("patch");  
        Option lsinv_patch_id = parser.addStringOption("patch_id");     
        inactive = parser.addBooleanOption("inactive");
        last_update_checked = parser.addBooleanOption("last_update");
        Option lsinv_xml = parser.addStringOption("xml");
        parser.addBooleanOption("xmldiff");
        Option lsinv_match = parser.addBooleanOption("match"); 
        Option report = parser.addBooleanOption("report");
        // The loglevel value is read back as a String further down and split on commas into a
        // console level and a file level, each given as a number or a level name.
        Option logLevel = parser.addStringTegerOption("loglevel");

        version = parser.addStringOption("version");
        customLogDir = parser.addStringOption("customLogDir");

        Option isAuto = parser.addBooleanOption("auto");

        // Fusion Middleware Patches of Interest
        Option mw_home = parser.addStringOption("mw_home");
        Option profile_mask = parser.addStringOption("profile_mask");
        // For Composite deployment(soa, bpl, esb, wsm, xrp etc)
        Option targetList = parser.addRawStringOption("targets");
        Option cmdTargetType = parser.addStringOption("target_type");
        Option compositeName = parser.addStringOption("name");
        Option compositeRev = parser.addStringOption("revision");
        // For Domain extension
        Option domainname = parser.addStringOption("domain");
        // For OUDConfig plan generation
        Option domainDir = parser.addStringOption("domaindir");
        Option baseconfigPlan = parser.addBooleanOption("base_config_plan");
        Option generateSteps = parser.addBooleanOption("generateSteps");
        Option analyze = parser.addBooleanOption("analyze");
        Option norestart = parser.addBooleanOption("norestart");
        parser.addStringOption("database");

        Option nonrolling = parser.addBooleanOption("nonrolling");
        Option interactive = parser.addBooleanOption("interactive");
        Option reboot = parser.addBooleanOption("reboot");
        Option embedded = parser.addStringOption("embedded");
        parser.addBooleanOption("error_on_conflict");
        Option ignoreConflict = parser.addBooleanOption("emsc");
        Option noSuperset = parser.addBooleanOption("no_bug_superset");
        Option skipSubset = parser.addBooleanOption("skip_subset");
        Option skipDuplicate = parser.addBooleanOption("skip_duplicate");
        Option ignoreMissingComp = parser.addBooleanOption("emsm");
        Option groupByDate = parser.addBooleanOption("group_by_date");

        Option localNode = parser.addStringOption("local_node");
        Option remoteNodes = parser.addStringOption("remote_nodes");

        //napply
        Option suppliedNodes = parser.addStringOption("supplied_nodes");
        //napply
        // this is used for cfs node
        Option cfs = parser.addBooleanOption("cfs");
        //For composite patching
        Option createRacFile = parser.addBooleanOption("createracFile");
        Option patchChecksum = parser.addBooleanOption("patch_checksum");

        // napply, apply
        Option ocmrf = parser.addStringOption("ocmrf");
        // To supply property file
        Option propertyFile = parser.addStringOption("property_file");

        // napply
        Option idFile = parser.addStringOption("idfile");
        // The connectstring value is one of the two whose text is masked in the debug line built
        // at the start of parse.
        Option connStr = parser.addStringOption("connectstring");
        // Used by util to run sqls.
        Option runSql = parser.addBooleanOption("runsql");
        Option sortByBugsFixed = parser.addStringOption("bugs_fixed");

        Option sqlScript = parser.addStringOption("sqlscript");
        Option ptlSchema = parser.addStringOption("ptlschema");
        // ptlp2 is the other masked option; its value is passed unchanged to
        // OPatchEnv.setPtlPassword.
        Option ptlPassword = parser.addStringOption("ptlp2");
        Option ptlConnect = parser.addStringOption("ptlconnect");
        Option sid = parser.addStringOption("sid");

        // query
        Option isRollingPatch = parser.addBooleanOption("is_rolling_patch");
        Option isPortalPatch = parser.addBooleanOption("is_portal_patch");
        Option isSqlAction = parser.addBooleanOption("has_sql");
        Option isOnlinePatch = parser.addBooleanOption("is_online_patch");
        Option online = parser.addBooleanOption("online");
        Option isAutoPatch = parser.addBooleanOption("is_auto_patch");
        Option isTranslatablePatch = parser.addBooleanOption("is_translatable_patch");
        Option isProductFamily = parser.addBooleanOption("get_product_family");
        Option isPatchModel = parser.addBooleanOption("get_patching_model");
        Option isPatchLanguage = parser.addBooleanOption("get_patch_language");
        Option isBaseBug = parser.addBooleanOption("get_base_bug");
        Option isDate = parser.addBooleanOption("get_date");
        Option isComponent = parser.addBooleanOption("get_component");
        Option isOs = parser.addBooleanOption("get_os");
        Option isPatchType = parser.addBooleanOption("get_patch_type");
        Option isSqlPatch = parser.addBooleanOption("is_sql_patch");
        Option isFMWRollingPatch = parser.addBooleanOption("is_fmw_rolling_patch");
        Option isFMWFeatureBearingPatch = parser.addBooleanOption("is_feature_bearing_patch");
        Option isEngSystemPatch = parser.addBooleanOption("is_system_patch");

        // update
        parser.addStringOption("oui_loc");
        Option updateComponent = parser.addStringOption("component");
        Option updateVersion = parser.addStringOption("version");

        //For CheckPathApplicability
        Option lsp_bugs = parser.addBooleanOption("bugs");
        Option lsp_verify = parser.addBooleanOption("verify");
        Option lsp_required = parser.addBooleanOption("required");
        Option lsp_qfile = parser.addStringOption("qfile");
        Option all_subpatches = parser.addBooleanOption("all_subpatches");

        // For prereq
        Option prereq_result = parser.addStringOption("prereq_result");

        // Read the ORACLE_HOME Java property.
        final String ohJavaPropertyOption = "OPatch.ORACLE_HOME";
        // sysProps is kept for the later lookups of OPatch.DEBUG, OPatch.MW_HOME and
        // OPatch.WL_HOME in this method.
        Properties sysProps = System.getProperties();
        sysProps.getProperty(ohJavaPropertyOption);

        Option swLibrary = parser.addStringOption("swlib");
        Option viewId = parser.addStringOption("view_id");
        Option viewDir = parser.addStringOption("view_dir");
        Option tagId = parser.addStringOption("tag_id");
        Option pruneSpace = parser.addBooleanOption("prune_space");
        Option maxMem = parser.addStringOption("max_mem");

        //-------------------------------------------------------
        // Arguments
        //-------------------------------------------------------      

        String arg = args[0];
        // arg starts as args[0], the command word. Further down it is reassigned to the first
        // positional word left after option parsing and property extraction.
        dbuff = new StringBuffer("Argument is \"");
        dbuff.append(arg).append("\"");
        OLogger.debug(dbuff);

        //compare the first element of the cmd arg array to see if it matches
        //the OUSession's underlying session command list in UtilSession 
        boolean isObrepo=false;
        // Boolean.parseBoolean returns true only for the text true, in any letter case, so an
        // unset property or any other value keeps obrepo mode off.
        String obrepo_param=System.getProperties().getProperty("OPatch.OBREPO");
        if(obrepo_param!=null) {
            isObrepo=Boolean.parseBoolean(obrepo_param);
        }

        // A util sub-command given as the first word is routed to util only outside obrepo mode.
        // With OPatch.OBREPO set to true, the word must appear in supportedCommands instead.
        if(OUSession.checkMethod(arg) && isObrepo==false) {
            switchToUtil = true;
        }
                
        // Validating Commands
        InputStream is = null;
        // The obrepo resource is chosen only when Feature.CAS is supported and obrepo mode is on;
        // otherwise the standard list is used. getResourceAsStream resolves the name relative to
        // this class's package and returns null when nothing is found, in which case the
        // InputStreamReader constructor throws NullPointerException before the try block below.
        if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS) && isObrepo) {
            is = new CmdLineParser().getClass().getResourceAsStream("support_obrepo_cmds.txt");
        } else {
            is = new CmdLineParser().getClass().getResourceAsStream("support_opatch_cmds.txt");
        }
        
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String thisLine = "";

        try {
            OLogger.debug(new StringBuffer(" Add commands for Help"));
            // Every line of the resource, blank lines included, is copied into printCommands.
            // These lines only feed the error text; whether a word is accepted is decided by
            // supportedCommands.
            while ((thisLine = br.readLine()) != null) {
            
                printCommands.add(thisLine);
                OLogger.debug(new StringBuffer(" add command \"" + thisLine + "\""));
            }
            OLogger.debug(new StringBuffer(" Add supported commands for validation"));
            // Accepted first words by mode: outside obrepo mode, AVAILABLE_MAIN_CMDS; in obrepo
            // mode with Feature.CAS supported, AVAILABLE_ZDT_CMDS instead; in obrepo mode without
            // CAS support, neither list, which leaves only -help and -h.
            if (!isObrepo) {
                for (int k = 0; k < OPatchVersionSpecific.AVAILABLE_MAIN_CMDS.length; k++) {
                    supportedCommands.add(OPatchVersionSpecific.AVAILABLE_MAIN_CMDS[k]);
                    OLogger.debug(new StringBuffer(" add command \"" + OPatchVersionSpecific.AVAILABLE_MAIN_CMDS[k] + "\""));
                }
            }
            
            if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS) && isObrepo) {
                for (int k = 0; k < OPatchVersionSpecific.AVAILABLE_ZDT_CMDS.length; k++) {
                    supportedCommands.add(OPatchVersionSpecific.AVAILABLE_ZDT_CMDS[k]);
                    OLogger.debug(new StringBuffer(" add zdt command \"" + OPatchVersionSpecific.AVAILABLE_ZDT_CMDS[k] + "\""));
                }
            }
            // checkintegrity and restoreintegrity are accepted whenever Feature.CAS is supported,
            // in either mode.
            if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
                // The checkintegrity and restoreintegrity commands are only supported in CAS environment
                supportedCommands.add("checkintegrity");
                supportedCommands.add("restoreintegrity");
            }
            // -help and -h are accepted in both modes; -fmw is accepted only outside obrepo mode.
            supportedCommands.add("-help");
            supportedCommands.add("-h");
            if (!isObrepo){
                supportedCommands.add("-fmw");
            }
        } catch ( Exception e ){ 
            // Failures while reading the command list are ignored.
        }

        // Command words must match the lists exactly, case included. iscasrepospresent is the one
        // word folded to lower case first, so IsCasReposPresent is accepted too.
        boolean notUtil = !switchToUtil;
        if ( arg.toLowerCase().equals("iscasrepospresent")) {
            arg = arg.toLowerCase();
        }

        
        boolean notSupportedCommand = !supportedCommands.contains(arg);

        if ( notUtil ){
            dbuff = new StringBuffer(" Not a command that can be mapped to Util Session.");
            OLogger.debug(dbuff);
        }

        if ( notSupportedCommand ){
            dbuff = new StringBuffer(" This command is not supported.");
            OLogger.debug(dbuff);
        }

        // The first word is refused only when it is neither a util sub-command nor a listed
        // command. The message repeats every line of the bundled resource. A null return carries
        // no session, so the caller has to read the syntax error from OPatchEnv.
        if ( notUtil && notSupportedCommand ) {
            errMsg = new StringBuffer("Unrecognized Command or Option");
            errMsg.append(" (").append(arg).append(")");
            errMsg.append(": 1st argument must be one of the following:\n");
            for (Enumeration eOPatchCmds = printCommands.elements(); eOPatchCmds.hasMoreElements();){
                errMsg.append("   ").append(eOPatchCmds.nextElement()).append("\n");
            }
            OPatchEnv.setSyntaxError(true, errMsg.toString());
            return (IOPatchSession)null;
        } else if ( arg.equals("-fmw")){
            OPatchEnv.setSessionType("fmw");
        } else if ( arg.equals("-help") || arg.equals("-h")){
            OPatchEnv.setSessionType("help");
        } else {
            if (switchToUtil)
                OPatchEnv.setSessionType("util");
            else
                OPatchEnv.setSessionType(arg);
        }

        //-------------------------------------------------------
        // Runtime loadable options (Util, Prereq)
        //-------------------------------------------------------
        initRuntimeOptions(parser);

        //-------------------------------------------------------
        // Here is where we parse the options
        //-------------------------------------------------------
        try {
            // parser.parse reads the whole array, the command word included. The words it does not
            // take as options are read back below through getRemainingArgs.
            parser.parse(args);
        } catch (OPatchCmdLineParser.OptionException e) {
            // A parse failure ends the call with a syntax error quoting the parser's message. No
            // option value has reached OPatchEnv at this point.
            errMsg = new StringBuffer("Unrecognized Command or Option");
            errMsg.append(": failed to parse arguments \"");
            errMsg.append(e.getMessage());
            errMsg.append("\"");
            OPatchEnv.setSyntaxError(true, errMsg.toString());
            return (IOPatchSession)null;
        }

        //----------- End of parsing options -----------

        //-------------------------------------------------------
        // Here's where we check the values
        //-------------------------------------------------------
        String debugStr = sysProps.getProperty("OPatch.DEBUG");

        // The query flags follow one pattern: each turns on its own display in OPatchEnv and calls
        // queryAll(false). The -all check comes after all of them, so queryAll(true) wins whenever
        // -all is present, whatever the order on the command line.
        if ( parser.getOptionValue(isPatchsetUpdate) != null ) {
            OPatchEnv.setPatchsetUpdate(true);
            OPatchEnv.queryAll(false);
        }
        if ( parser.getOptionValue(isUpdateComponents) != null ) {
            OPatchEnv.setUpdateComponent(true);
            OPatchEnv.queryAll(false);
        }
        if ( parser.getOptionValue(isRollingPatch) != null ) {
            OPatchEnv.showRollingPatch( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isPortalPatch) != null ) {
            OPatchEnv.showPortalPatch( true );
            OPatchEnv.queryAll( false );
        }
        // -is_online_patch also switches online mode on, as -online does by itself just below,
        // besides showing the online-patch property.
        if ( parser.getOptionValue(isOnlinePatch) != null ) {
            OPatchEnv.setOnline(true);
            OPatchEnv.showOnlinePatch( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(online) != null ) {
            OPatchEnv.setOnline(true);
        }
        if ( parser.getOptionValue(isComponent) != null ) {
            OPatchEnv.showComponent( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isBaseBug) != null ) {
            OPatchEnv.showBaseBug( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isAutoPatch) != null ) {
            OPatchEnv.setAutoPatch( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isPatchModel) != null ) {
            OPatchEnv.setPatchModel( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isTranslatablePatch) != null ) {
            OPatchEnv.setTranslatablePatch( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isPatchLanguage) != null ) {
            OPatchEnv.setPatchLanguage( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isOs) != null ) {
            OPatchEnv.showOS( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isSqlPatch) != null ) {
            OPatchEnv.showSqlPatch( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isFMWRollingPatch) != null ) {
            OPatchEnv.showFMWRollingPatch( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isFMWFeatureBearingPatch) != null ) {
            OPatchEnv.showFMWFeatureBearingPatch( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isPatchType) != null ) {
            OPatchEnv.showPatchType( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isEngSystemPatch) != null ) {
            OPatchEnv.showEngSystemPatch( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isProductFamily) != null ) {
            OPatchEnv.showProductFamily( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isDate) != null ) {
            OPatchEnv.showDate( true );
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(isSqlAction) != null ) {
            OPatchEnv.showSqlPresence(true);
            OPatchEnv.queryAll( false );
        }
        if ( parser.getOptionValue(query_all) != null ) {
            OPatchEnv.queryAll( true );
        }
        if ( parser.getOptionValue(patchChecksum) != null)
        {
          OPatchEnv.setPatchChecksum(true);
        }
        // The -bugs_fixed value is not checked here. It is passed on as the bug sort order,
        // together with the sort flag.
        if ( parser.getOptionValue(sortByBugsFixed) != null)
        {
          String sortOption = (String)parser.getOptionValue(sortByBugsFixed);          
          OPatchEnv.setSortByBugsFixed(true);
          OPatchEnv.setLsinv_bug_order(sortOption);
        }

        // Help is on when -help or -h is present. Later checks, such as -xml, compare and the
        // per-session validation, read isHelp, so this block must run before them.
        if ( parser.getOptionValue(help) != null ||
             parser.getOptionValue(helpShort) != null ) {
            OPatchEnv.setHelp(true);
        }
        if ( parser.getOptionValue(helpShort) != null ) {
            OPatchEnv.setHelp(true);
        }
        if ( parser.getOptionValue(trans_patch) != null ) {
            OPatchEnv.setTransPatch(true);
        }

        // The -fmw option is accepted only together with -help or -h, unless the first word was
        // -fmw itself. For example, opatch -help -fmw turns on fmw help, while opatch lsinventory
        // -fmw ends with an argument error.
        if ( parser.getOptionValue(fmwHelpOption) != null ){
            if (!OPatchEnv.getSessionType().equals("fmw")) {
                if ( parser.getOptionValue(help) != null ||
                     parser.getOptionValue(helpShort) != null ) {
                    OPatchEnv.setFmwHelp(true);
                } else {
                    OPatchEnv.setArgumentError(true, "'fmw' option can be given only with 'help' (or) 'h' option.");
                    return (IOPatchSession)null;
                }
            } else {
                OPatchEnv.setFmwHelp(true);
            }
        } 
        // -verbose raises both console and file logging to FINE unless the OPatch.DEBUG property
        // is true in any letter case; in that case the levels are left as they are.
        // OPatchACL.invokeOLogger calls the named OLogger method with a fresh CmdLineParser as the
        // caller. An IllegalAccessException is turned into a RuntimeException that keeps the
        // original stack trace.
        if ( (debugStr == null || debugStr.compareToIgnoreCase("true") != 0) && parser.getOptionValue(verbose) != null ) {
            OPatchEnv.setVerbose(true);
            try {
                OPatchACL.invokeOLogger(new CmdLineParser(),
                                        "setLogLevel", new Object[] { OLogger.FINE });
                OPatchACL.invokeOLogger(new CmdLineParser(),
                                        "setLogFileLevel", new Object[] { OLogger.FINE });
            } catch (IllegalAccessException e) {
                RuntimeException rt = new RuntimeException(e.getMessage());
                rt.setStackTrace(e.getStackTrace());
                throw rt;
            }        
        }

        if(parser.getOptionValue(updateComponent) != null)
        {
          OPatchEnv.setUpdateComponent((String) parser.getOptionValue(updateComponent));
        }

        if(parser.getOptionValue(updateVersion) != null)
        {
          OPatchEnv.setUpdateVersion((String) parser.getOptionValue(updateVersion));
        }



        // -auto lowers logging to CONFIG only when debug is off and -verbose has not already set
        // FINE. Because the verbose block runs first, OPatchEnv.isVerbose is already current here.
        // Auto mode is set in every case.
        if ( parser.getOptionValue(isAuto) != null ) {
            // Unless debug is on, raise the log level to CONFIG
            if ( debugStr == null || debugStr.compareToIgnoreCase("true") != 0 ){
                // -verbose keeps its own log level
                if ( !OPatchEnv.isVerbose() ){
                    try {
                        OPatchACL.invokeOLogger(new CmdLineParser(),
                                                "setLogLevel", new Object[] { OLogger.CONFIG });
                        OPatchACL.invokeOLogger(new CmdLineParser(),
                                                "setLogFileLevel", new Object[] { OLogger.CONFIG });
                    } catch (IllegalAccessException e) {
                        RuntimeException rt = new RuntimeException(e.getMessage());
                        rt.setStackTrace(e.getStackTrace());
                        throw rt;
                    }            
                }
            }
            OPatchEnv.setAutoMode();
        }

        // The -version value is passed on unchecked, unlike -v2c and -ohs, which are checked
        // further down.
        if ( parser.getOptionValue(version) != null ) {
            String uVersion = (String) parser.getOptionValue(version);
            OPatchEnv.setUserInputVersion(uVersion);
        }

        // The domain directory must exist and be a directory. It is stored in canonical form, and
        // if canonicalisation throws, the text as given is stored instead.
        if ( parser.getOptionValue(domainDir) != null ) {

            String correctDomainDir = (String) parser.getOptionValue(domainDir);
            File f = new File(correctDomainDir);
            if (!f.exists() || !f.isDirectory() ) {
                OPatchEnv.setArgumentError(true, "Please specify a valid domain directory. The given directory \"" + correctDomainDir + "\" is invalid." );
                return (IOPatchSession) null;
            }
            
            try {
                correctDomainDir = f.getCanonicalPath();
            }catch (IOException ioe) {
                dbuff = new StringBuffer("Exception while getting canonical Domain dir ");
                dbuff.append(ioe);
                OLogger.debug(dbuff);
                correctDomainDir = (String) parser.getOptionValue(domainDir);
            }
            OPatchEnv.setFMWDomainDir(correctDomainDir);
        }

        // Unlike the domain directory, the custom log directory is stored as an absolute path, not
        // a canonical one, so symbolic links and dot segments are kept.
        if ( parser.getOptionValue(customLogDir) != null ) {

            String custLogDirVal = (String) parser.getOptionValue(customLogDir);
            File f = new File(custLogDirVal);
            if (!f.exists() || !f.isDirectory() ) {
                OPatchEnv.setArgumentError(true, "Please Specify a valid custom log directory. The given directory \"" + custLogDirVal + "\" is invalid." );
                return (IOPatchSession) null;
            }
            
            OPatchEnv.setCustomLogDir(f.getAbsolutePath());
        }
        
        // The software library directory must also be readable; it too is stored as an absolute
        // path.
        if ( parser.getOptionValue(swLibrary) != null ) {
            
            String swLibraryVal = (String)parser.getOptionValue(swLibrary);
            File f = new File(swLibraryVal);
            
            if ( !f.exists() || !f.isDirectory() || !f.canRead() ) {
                OPatchEnv.setArgumentError(true, "Please Specify a valid software library directory. The given directory \"" + swLibraryVal + "\" is invalid." );
                return (IOPatchSession) null;
            }
            
            OPatchEnv.setSwLibraryDir(f.getAbsolutePath());
        }
        
        // view_id, view_dir and tag_id are passed on unchecked here. Outside help mode, the
        // createview, synchview, destroyview and tagbranch branches near the end refuse to go on
        // without the ones they need.
        if ( parser.getOptionValue(viewId) != null ) {
            
            String viewIdVal = (String)parser.getOptionValue(viewId);
            OPatchEnv.setCasViewId(viewIdVal);
        }
        
        if ( parser.getOptionValue(viewDir) != null ) {
            
            String viewPathVal = (String)parser.getOptionValue(viewDir);
            OPatchEnv.setCasViewPath(viewPathVal);
        }
        
        if ( parser.getOptionValue(tagId) != null ) {
            
            String tagIdVal = (String)parser.getOptionValue(tagId);
            OPatchEnv.setCasTagId(tagIdVal);
        }
        
        if ( parser.getOptionValue(pruneSpace) != null ) {
            OPatchEnv.setPruneSpace(true);
        }
        
        if ( parser.getOptionValue(maxMem) != null ) {            
            String maxMemVal = (String)parser.getOptionValue(maxMem);
            OPatchEnv.setMaxMem(maxMemVal);
        }

        if ( parser.getOptionValue(baseconfigPlan) != null ) {
            OPatchEnv.setBaseConfigPlan(true);
        }

        // For fmw work
        if ( parser.getOptionValue(mw_home) != null ) {
            String mwHome = (String)parser.getOptionValue(mw_home);
            OPatchEnv.setCmdMiddlewareHome( mwHome );
            OPatchEnv.setBeaHome(true);
        } else if (OPS.INSTANCE.getSupportServices().isSupport(Feature.OUI_BASED)) {
            String mwHome = OUIReplacer.getEnv("MW_HOME");
            if ( mwHome != null && !mwHome.equals("")){
                OPatchEnv.setEnvMiddlewareHome( mwHome );
            }
            if ( mwHome == null || mwHome.equals("")){
                mwHome = sysProps.getProperty("OPatch.MW_HOME");
            } 
            if ( mwHome != null && !mwHome.equals("")){
                OPatchEnv.setBeaHome(true);
            }
        }

        // WL_HOME comes from the OPatch.WL_HOME property and is replaced by an empty string when
        // unset, so setWlsHome gets a non-null value whenever the middleware-home flag is on.
        if ( OPatchEnv.isBeaHome() ) {
            String wlsHome = sysProps.getProperty("OPatch.WL_HOME");
            if (wlsHome == null) {
                wlsHome = "";
            }
            OPatchEnv.setWlsHome( wlsHome );
        }
        
        if ( parser.getOptionValue(profile_mask) != null ) {
            OPatchEnv.setProfileMask( (String)parser.getOptionValue(profile_mask) );
        }
        // The targets are split on commas into a HashSet, so duplicates collapse, order is lost
        // and empty pieces are skipped. For example, a,b,,a gives the set {a, b}. The counter i is
        // not read afterwards.
        if ( parser.getOptionValue(targetList) != null ) {
            String tl = (String)parser.getOptionValue(targetList);
            StringTokenizer tk = new StringTokenizer(tl, ",");
            HashSet mstargets = new HashSet();
            String target_elem = "";
            int i = 0;
            while (tk.hasMoreTokens()) {
                target_elem = tk.nextToken();
                mstargets.add(target_elem);
                i++;
            }
            OPatchEnv.setFMWTargetList(mstargets);
        }
        // Only fmwServer, in any letter case, is accepted, and it is stored as typed, so FMWSERVER
        // stays upper case. Without the option the type defaults to fmwServer. The util composite
        // commands later override it with soaComposite.
        if ( parser.getOptionValue(cmdTargetType) != null ) {
            String targetType = (String)parser.getOptionValue(cmdTargetType);
         if (!targetType.equalsIgnoreCase("fmwServer")) {
         StringBuffer ebuff = new StringBuffer("\n"+"The value " + "\"" + targetType + 
                           "\"" + 
                            " specified for the " + "\"" +  "target_type" + "\"" + 
                            " option is not valid. Please check the command help for a list of valid values." + "\n"); 
                OPatchEnv.setArgumentError(true,ebuff.toString());
                return (IOPatchSession)null;
            } else {
            OPatchEnv.setFMWCmdTargetType(targetType);  
            }
          } else { 
          OPatchEnv.setFMWCmdTargetType("fmwServer");
          }
        if ( parser.getOptionValue(compositeName) != null ) {
            OPatchEnv.setFMWCompositeName( (String)parser.getOptionValue(compositeName) );
        }
        if ( parser.getOptionValue(compositeRev) != null ) {
            OPatchEnv.setFMWCompositeRevision( (String)parser.getOptionValue(compositeRev) );
        }
        if ( parser.getOptionValue(domainname) != null ) {
            OPatchEnv.setFMWDomainName( (String)parser.getOptionValue(domainname) );
        }

        if ( parser.getOptionValue(cfgFile) != null ) {
            OPatchEnv.setConfigFile( (String)parser.getOptionValue(cfgFile) );
        }


        // The id file must exist, be readable and not be a directory. Each failure ends the call
        // with an argument error that names the option.
        if (parser.getOptionValue(idFile) != null ){
            String idFileLoc = (String)parser.getOptionValue(idFile);
            String copyIdFileAbsLoc = idFileLoc;
            File idFileObj = new File(idFileLoc);            
            if ( idFileObj == null ) {
                StringBuffer buff = new StringBuffer( "\nThe file location of option "
                                                      + "\"" + idFile + "\"" +
                                                      "  is invalid." + "\n" );
                OPatchEnv.setArgumentError(true,buff.toString());
                return (IOPatchSession)null;
            } else if (!idFileObj.exists() || !idFileObj.canRead()) {
                StringBuffer buff = new StringBuffer( "\nThe file location of option "
                                                      + "\"" + idFile + "\"" +
                                                      "  does not exist or is not readable." + "\n" );
                OPatchEnv.setArgumentError(true,buff.toString());
                return (IOPatchSession)null;
            } else if ( idFileObj.isDirectory() ) {
                StringBuffer buff = new StringBuffer( "\nThe input location of option "
                                                      + "\"" + idFile + "\"" +
                                                      " is a directory. Please specify a file with" + "\n" );
                buff.append("absolute path" + "\n");
                OPatchEnv.setArgumentError(true,buff.toString());
                return (IOPatchSession)null;
            } 
            // The canonical path is preferred for reading; if canonicalisation throws, the path as
            // typed is used.
            try{
                idFileLoc = idFileObj.getCanonicalPath();
            }catch(Exception e){
                idFileLoc = copyIdFileAbsLoc;
            }
            
            // The character class [\s|,] treats any whitespace character, a pipe or a comma as one
            // separator. Worked example: the content "111, 222\n111 333/fr" splits into 111, an
            // empty piece, 222, 111 and 333/fr. The empty piece is skipped, the second 111 is
            // dropped as a duplicate and the slash becomes an underscore, giving {111, 222,
            // 333_fr} in first-seen order.
            try {
                // Read the Id file into a big string buffer
                String idFileContent = OPatchSessionHelper.readTextFile(idFileLoc);
                // Parse the big string buffer to get individual rollback ids using space/comma as delimiter
                String [] rollbackIds = idFileContent.split("[\\s|,]");
                ArrayList patchIds = new ArrayList();
                for (int i=0 ; i < rollbackIds.length ; i++) {
                	String id = rollbackIds[i].trim();
                	if (id == null ||  id.equals("") ) continue;
                	
                	id = id.replaceAll("/","_");
                	// Avoid duplicate elements
                	if (!patchIds.contains(id)) {
                		patchIds.add(id);
                	}
                }
                String[] pIDs = new String[patchIds.size()];
                patchIds.toArray(pIDs);
                OPatchEnv.setUserSuppliedPatchIDs(pIDs);
            }catch (RuntimeException e)
            {
                StringBuffer buff = new StringBuffer( "\nUnable to parse file "
                                                      + "\"" + idFileLoc + "\"" +
                                                      " for rollback ids." + "\n" );
                OPatchEnv.setArgumentError(true,buff.toString());
                return (IOPatchSession)null;
            }
        }

        // Passing schema for PTL

        if ( parser.getOptionValue(ptlSchema) != null ) {
            // The ptlschema, ptlp2 and ptlconnect values are passed to OPatchEnv without any
            // checks.
            OPatchEnv.setPtlSchema( (String)parser.getOptionValue(ptlSchema) );
        }
        if ( parser.getOptionValue(ptlPassword) != null ) {
            OPatchEnv.setPtlPassword( (String)parser.getOptionValue(ptlPassword) );
        }
        if ( parser.getOptionValue(ptlConnect) != null ) {
            OPatchEnv.setPtlConnect( (String)parser.getOptionValue(ptlConnect) );
        }

        if ( parser.getOptionValue(silent) != null) {
            OPatchEnv.setSilent( true );
        }

        if ( parser.getOptionValue(force) != null) {
            OPatchEnv.setForce( true );
            //if -force is present, then force_conflict should be implicitly set
            OPatchEnv.setForceConflict( true );
            OLogger.printlnOnLog("implicitly set '-force_conflict'"
                            + " when '-force' present");
        }

        // -force_conflict on its own sets the same flag that -force sets implicitly above.
        if ( parser.getOptionValue(forceConflict) != null) {
            OPatchEnv.setForceConflict( true );
        }

        if ( parser.getOptionValue(optimize) != null) {
            OPatchEnv.setOptimize( true );
            OLogger.printlnOnLog("implicitly set '-force_conflict', '-force' when '-optimize' present");
        }

        if ( parser.getOptionValue(autoRollbackSubsets) != null) {
            OPatchEnv.setAutoRollbackSubsets( true );
        }

        // The two phase options and the script flag are refused, with the same two-phase message,
        // when Feature.CAS is not supported. When it is supported, each calls its own OPatchEnv
        // setter.
        if ( parser.getOptionValue(phase_one) != null) {
            // the given two-phase option is invalid for the environment that is not CAS-enabled
            if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
                OPatchEnv.setArgumentError(true, "The given two-phase option is invalid in the environment that is not CAS-enabled.");
                return (IOPatchSession) null;
            }
            OPatchEnv.setCASPhase1();
        }

        if ( parser.getOptionValue(phase_two) != null) {
            // the given two-phase option is invalid for the environment that is not CAS-enabled
            if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
                OPatchEnv.setArgumentError(true, "The given two-phase option is invalid in the environment that is not CAS-enabled.");
                return (IOPatchSession) null;
            }
            OPatchEnv.setCASPhase2();
        }

        if ( parser.getOptionValue(scriptsenabledforopatchovercas) != null ){
            // the given option is invalid for the environment that is not CAS-enabled
            if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
                OPatchEnv.setArgumentError(true, "The given two-phase option is invalid in the environment that is not CAS-enabled.");
                return (IOPatchSession) null;
            }
            OPatchEnv.setScriptsEnabledforCAS(true);
        }

        if ( parser.getOptionValue(local) != null ){
            OPatchEnv.setLocal(true);
        }

        if ( parser.getOptionValue(minimize_downtime) != null ){
            OPatchEnv.setMinDowntime(true);            
        }

        // Without -all_nodes the run is marked local, whether or not -local was given. With
        // -all_nodes, a -local set just above stays set, because nothing here clears it.
        if ( parser.getOptionValue(all_node) != null ){
            OPatchEnv.setAllNode(true);
        } else {
            OPatchEnv.setLocal(true);
        }

        if ( parser.getOptionValue(nolink) != null ){
            OPatchEnv.setNolink(true);
        }

        // Flag to disable patchgen
        if ( parser.getOptionValue(noPatchgen) != null ){
            OPatchEnv.setNoPatchgen(true);
        }
        
        if ( parser.getOptionValue(version_all) != null ){
            OPatchEnv.setVersionAll(true);            
        }

        // The -v2c value must be at most five dot-separated integers. For example, 12.2.0.1.0
        // passes, 12.2.0.1.0.1 has six parts and 12.x fails parseInt. String.split drops trailing
        // empty parts, so 12.2. passes as two parts, while 12..2 has an empty middle part that
        // fails parseInt.
        if ( parser.getOptionValue(version_v2c) != null ){
            String v2cStr = (String)parser.getOptionValue(version_v2c);
            String [] v2cNumberStrs = new String[0];
            v2cNumberStrs = v2cStr.split("\\." );
            if (v2cNumberStrs.length > 5) {
                OPatchEnv.setArgumentError(true, "Please specify a valid version. The given version " +
                                           v2cStr + " is invalid." );
                return (IOPatchSession) null;
            }
            for (int i=0; i< v2cNumberStrs.length; i++) {
                try {
                    Integer.parseInt(v2cNumberStrs[i]);
                }catch ( NumberFormatException e ) {
                    OPatchEnv.setArgumentError(true, "Please specify a valid version. The given version " +
                                               v2cStr + " is invalid." );
                    return (IOPatchSession) null;                    
                }
            }
            OPatchEnv.setVersionV2c(v2cStr);
        }        

        // The -ohs value is split on commas and each piece is trimmed. For example, "/a, /b" gives
        // {"/a", "/b"}. An empty middle piece is kept as an empty string, and trailing empty
        // pieces are dropped by split.
        if ( parser.getOptionValue(version_ohs) != null ){
            String ohsStr = (String)parser.getOptionValue(version_ohs);
            String [] oracleHomeStrs = new String[0];
            oracleHomeStrs = ohsStr.split(",");
            String[] trimHomes = new String[oracleHomeStrs.length];

            for ( int i = 0; i < oracleHomeStrs.length; i++ ){
                trimHomes[i] = oracleHomeStrs[i].trim();
            }

            OPatchEnv.setVersionOhs(trimHomes);
        }
        
        // -all cannot be combined with -detail or -details. The OUI-67222 message receives all
        // together with whichever of the two was given, or both names.
        if ( parser.getOptionValue(lsinv_all) != null &&
             ( parser.getOptionValue(lsinv_detail) != null ||
               parser.getOptionValue(lsinv_details) != null) ) {
            String varMsg = "";
            if(parser.getOptionValue(lsinv_detail)!=null && parser.getOptionValue(lsinv_details)!=null)
               varMsg ="detail details";
            else if(parser.getOptionValue(lsinv_detail)!=null)
               varMsg ="detail";
            else if(parser.getOptionValue(lsinv_details)!=null)
               varMsg ="details";
            String errorMsg =  OLogger.getString("OUI-67222",new Object[]{"all",varMsg});
            OPatchEnv.setSyntaxError(true, errorMsg);
            return (IOPatchSession)null;
        }
        

        // setLsinv_all is reached only after the conflict check above has passed.
        if ( parser.getOptionValue(lsinv_all) != null ){
            OPatchEnv.setLsinv_all(true);            
        }
        
        if ( parser.getOptionValue(util_all) != null ){
            OPatchEnv.setUtil_all(true);            
        }

        // -detail and -details set the same flag, but giving both is a syntax error.
        if ( parser.getOptionValue(lsinv_detail) != null ||
             parser.getOptionValue(lsinv_details) != null) {
                 if(parser.getOptionValue(lsinv_detail)!=null && parser.getOptionValue(lsinv_details)!=null){
               String errorMsg =  OLogger.getString("OUI-67222",new Object[]{"detail","details"});  
               OPatchEnv.setSyntaxError(true, errorMsg);   
               return (IOPatchSession)null;
          }
            OPatchEnv.setLsinv_detail(true);
        }

        // The -xml checks run only outside help mode; in help mode the value is ignored. The
        // parser must leave exactly one positional word, the command, so an extra word such as a
        // second file name is refused.
        if ( parser.getOptionValue(lsinv_xml) != null){
            String fileLoc = (String)parser.getOptionValue(lsinv_xml);
            if (!OPatchEnv.isHelp()) {
                String[] fileNames = parser.getRemainingArgs();
                if (fileNames.length != 1 ) {
                    OPatchEnv.setArgumentError(true, "-xml option must be followed by one xml filename.");
                    return (IOPatchSession) null;
                }
                // A file name of -help or -h is taken as a help request rather than as an output
                // file.
                if (fileLoc.equals("-help") || fileLoc.equals("-h")) {
                    OPatchEnv.setHelp(true);
                }
                else {
                    // The name must end in .xml and must not be an existing directory. An existing
                    // file is refused unless -force was given, in which case a notice says it will
                    // be overwritten. isForce is read here, so the -force block above must stay
                    // before this one.
                    if (!fileLoc.endsWith(".xml")) {
                        OPatchEnv.setArgumentError(true,
                                                   "In 'opatch lsinv -xml <xmlFile>', the -xml option must be followed by a .xml file.");
                        return (IOPatchSession)null;
                    }
                    File file = new File(fileLoc);
                    if ( file.exists() && file.isDirectory() ) {
                         StringBuffer buff = new StringBuffer("Cannot use directory \"");
                        buff.append(fileLoc);
                        buff.append("\" to generate XML output.\n");
                        buff.append("Specify both path/filename and ");
                        buff.append("make sure filename doesn't exist.");
                        OPatchEnv.setArgumentError(true, buff.toString());
                        return (IOPatchSession)null;                                                
                    } else if ( file.exists() && !OPatchEnv.isForce()){
                        StringBuffer buff = new StringBuffer("Cannot use file \"");
                        buff.append(fileLoc);
                        buff.append("\" to generate XML output.\n");
                        buff.append("Specify path/filename ");
                        buff.append("and make sure filename doesn't exist.");
                        OPatchEnv.setArgumentError(true, buff.toString());
                        return (IOPatchSession)null;
                    } else if ( file.exists() ) {
                        StringBuffer buff = new StringBuffer("File \"");
                        buff.append(fileLoc);
                        buff.append("\" exists.  OPatch will over-write existing content.");
                        OLogger.println(buff.toString());
                    }
                    OPatchEnv.setLsinv_xml(true);
                    OPatchEnv.setLsinv_xml_loc(fileLoc);
                }
            }
        }

        //  Check for remaining arguments. "opatch compare" must be processed before that of lsinv.
        String [] fileNames = parser.getRemainingArgs();

        // When the first positional word is compare, exactly two more words name the files; for
        // example, opatch compare a.xml b.xml records both and sets the session type to compare.
        // Any other count is let through only in help mode, which also sets the compare type.
        if ( (fileNames != null && fileNames.length > 0) &&
             fileNames[0].equals("compare")) {
            OPatchEnv.setXMLCompare(true);
            if (OPatchEnv.isHelp())
                OPatchEnv.setSessionType("compare");
            if ( parser.getRemainingArgs().length == 3 ) {
                OPatchEnv.setXMLCompare_loc1(fileNames[1]);
                OPatchEnv.setXMLCompare_loc2(fileNames[2]);
                OPatchEnv.setSessionType("compare");
            } else {
                if ( !OPatchEnv.isHelp() ) {
                    OPatchEnv.setArgumentError(true, "'opatch compare' must be followed by two xml files generated by 'lsinv -xml' command.");
                    return (IOPatchSession)null;
                }
            }
        }

        // -patch and -patch_id each turn on their own listing and pass their value on as its sort
        // order, unchecked.
        if ( parser.getOptionValue(lsinv_patch) != null ){
            OPatchEnv.setLsinv_patch(true);
            String patchSortOption = (String)parser.getOptionValue(lsinv_patch);
            OPatchEnv.setLsinv_patch_order(patchSortOption);
        }

        if ( parser.getOptionValue(lsinv_patch_id) != null ){
            OPatchEnv.setLsinv_patch_id(true);
            String patchSortOption = (String)parser.getOptionValue(lsinv_patch_id);
            OPatchEnv.setLsinv_patch_id_order(patchSortOption);
        }
       
       if ( parser.getOptionValue(prereq_result) != null ){
            OPatchEnv.setPrereqResult( (String)parser.getOptionValue(prereq_result) );
        }

        if ( parser.getOptionValue(inactive) != null ){
            OPatchEnv.setLsinv_inactive(true);            
        }

        if ( parser.getOptionValue(last_update_checked) != null){
            OPatchEnv.setLsinv_last_update_checked(true);
        }

        if ( parser.getOptionValue(lsinv_match) != null ){
            OPatchEnv.setLsInv_match(true);            
        }

        if ( parser.getOptionValue(groupByDate) != null ){
            OPatchEnv.setGroupByDate(true);
        }

        if ( parser.getOptionValue(norestart) != null ) {
            OPatchEnv.setNoRestart();
        }
        if ( parser.getOptionValue(generateSteps) != null ) {
            OPatchEnv.setGenerateSteps(true);
        }
        if ( parser.getOptionValue(nonrolling) != null ) {
            OPatchEnv.setNonrolling();
        }        
        
        if ( parser.getOptionValue(reboot) != null ) {
            OPatchEnv.setReboot(true);
        }

        if ( parser.getOptionValue(interactive) != null ) {
            OPatchEnv.setInteractive();
        }

        // -report and -analyze both set report mode and clear createRacFile. The -createracFile
        // check runs afterwards, so that option sets the flag again even together with -report.
        if ( parser.getOptionValue(report) != null || parser.getOptionValue(analyze) != null){
            OPatchEnv.setReport(true);
            OPatchEnv.setCreateRacFile(false);
        } else {
            OPatchEnv.setReport(false);
        }

        if ( parser.getOptionValue(createRacFile) != null ){
            OPatchEnv.setCreateRacFile(true);
        }
        if ( parser.getOptionValue(noSuperset) != null ) {
            OPatchEnv.setNoBugSuperset(true);
        }
        if ( parser.getOptionValue(skipSubset) != null ) {
            OPatchEnv.setSkipSubset(true);
        }
        if ( parser.getOptionValue(skipDuplicate) != null ) {
            OPatchEnv.setSkipDuplicate(true);
        }
        if ( parser.getOptionValue(ignoreConflict) != null ) {
            OPatchEnv.setIgnoreConflict(true);
        }
        if ( parser.getOptionValue(ignoreMissingComp) != null ) {
            OPatchEnv.setIgnoreMissingComponent(true);
        }

        if ( parser.getOptionValue(preoptend) != null ){
        }

        if ( parser.getOptionValue(postoptend)!= null ){
        }

        if ( parser.getOptionValue(initoptend)!= null ){
        }

        if ( parser.getOptionValue(gi_all) != null) {
            OPatchEnv.setGIPatchingAll(true);
        }

        // Set Oracle Home
        if ( parser.getOptionValue(oracleHome) != null ) {
            // An -oh value is passed on as the command-line home. Without it, the home comes from
            // the environment through OUIReplacer.getEnv, and a null result leaves it unset here.
            // Any Throwable from that lookup, errors included, ends the call with the message that
            // the home is not OUI based.
            OPatchEnv.setCmdOracleHome( (String)parser.getOptionValue(oracleHome) );
        } else {
            try {
                String oh = OUIReplacer.getEnv("ORACLE_HOME");
                if ( oh != null ){
                    OPatchEnv.setEnvOracleHome( oh );
                }

            } catch (Throwable t) {
                StringBuffer tBuff = new StringBuffer("This Oracle Home is not OUI based.");
                tBuff.append(" Please use -oh option to specify the oracle home to work on. ");
                OLogger.println(tBuff.toString());
                OPatchEnv.setArgumentError(true, tBuff.toString());
                return (IOPatchSession)null;
            }
        }

        boolean ocmrfSet = false;
        // The -ocmrf path is canonicalised first; a failure there, a missing file or a directory
        // each ends the call with an argument error. ocmrfSet is read further down to switch the
        // EmOcm flag off again.
        if ( parser.getOptionValue(ocmrf) != null ){
            ocmrfSet = true;
           String ocmResp = (String)parser.getOptionValue(ocmrf);

           File f = new File(ocmResp);
           if ( f == null ) {
               OPatchEnv.setArgumentError(true, "Given 'ocmrf' string is not recognised as a file.");
               return (IOPatchSession) null;
           }

           String absRespFile = null;
           try{
               absRespFile = f.getCanonicalPath();
           } catch (IOException e) {
               StringBuffer errorMessage = new StringBuffer("Unable to get canonical path for the 'ocmrf' file\n");
               errorMessage.append(e.getMessage());
               OPatchEnv.setArgumentError(true,errorMessage.toString());
               return (IOPatchSession)null;               
           }

           
           f = new File(absRespFile);
           if ( !f.exists() ) {
               OPatchEnv.setArgumentError(true, "Given 'ocmrf' file does not exists.");
               return (IOPatchSession) null;
           }

           if ( f.isDirectory() ) {
               OPatchEnv.setArgumentError(true, "Given 'ocmrf' file is a directory and not a file.");
               return (IOPatchSession) null;
           }
           
           OPatchEnv.setOCMResponseFileLoc(absRespFile);
        }

        // EMDROOT is looked up only when Feature.OUI_BASED is supported. On Windows with an OUI
        // that isOUIGoodForErrEnvVar rejects, the shell command echo %EMDROOT% is run instead; cmd
        // prints an unset variable as the literal %EMDROOT%, which is mapped to an empty string.
        if ( OPS.INSTANCE.getSupportServices().isSupport(Feature.OUI_BASED) ) {
            String emdRoot = "";
            boolean isOUIOkForEmdRoot = OUIVersion.isOUIGoodForErrEnvVar("10.2.0.4.0");
            if( OPatchEnv.isWindows() ) {
                if ( !isOUIOkForEmdRoot ) {
                    OLogger.debug(new StringBuffer("Falling back to checking EMDROOT without OUI help..."));
                    SystemCall.ExecReturn ret = SystemCall.runtimeExec("cmd /C \"echo %EMDROOT%\"");
                    String retMsg = ret.getNormalMessage();
                    retMsg = retMsg.trim();                        
                    if (retMsg.equalsIgnoreCase("%EMDROOT%")){
                        emdRoot = "";
                    } else {
                        emdRoot = retMsg;
                    }
                } else {
                    OLogger.debug(new StringBuffer("Checking EMDROOT using OUI's API..."));
                    emdRoot = OUIReplacer.getEnv("EMDROOT");                    
                }
            } else {
                OLogger.debug(new StringBuffer("Checking EMDROOT using OUI's API..."));
                emdRoot = OUIReplacer.getEnv("EMDROOT");
            }
            // A non-empty EMDROOT turns the EmOcm flag on, but -ocmrf turns it straight back off,
            // so with -ocmrf the flag ends false in this block.
            if ( emdRoot != null && !emdRoot.equals("") ){
                OPatchEnv.setEmOcmFlag(true);
                if ( ocmrfSet ) {
                    OPatchEnv.setEmOcmFlag(false);
                }
            }
        }
        // An -embedded caller of installer or em, matched in any case, turns the EmOcm flag on;
        // any other value leaves the flag as it was. -ocmrf again clears the flag afterwards.
        if ( parser.getOptionValue(embedded) != null ){
            // embedded is installer or em            
            String eCaller = (String)parser.getOptionValue(embedded);   
            if ( eCaller.equalsIgnoreCase("installer")) {
                OLogger.println("Embedded caller is installer");
                OPatchEnv.setEmOcmFlag(true);
            } else if ( eCaller.equalsIgnoreCase("em")){
                OLogger.println("Embedded caller is em");
                OPatchEnv.setEmOcmFlag(true);
            }
            if ( ocmrfSet ) {
                OPatchEnv.setEmOcmFlag(false);
            }
        }

        // The property file is passed on first, then the user properties are read again and merged
        // with the bundled ones, and the merged set replaces the properties in OPatchEnv. Any
        // exception on the way becomes an argument error carrying its message.
        if ( parser.getOptionValue(propertyFile) != null) {
            try{
                OPatchEnv.setPropertyFile((String) parser.getOptionValue(propertyFile));

                // Recompute all the user properties
                OPatchProperty dummy = new OPatchProperty();
                Properties userProp = OPatchProperty.getUserProperty();
                Properties bundledProp = dummy.getBundledProperty();
                Properties mergedProp = OPatchProperty.mergeProperties(userProp , bundledProp);
                OPatchEnv.setOPatchProperties(mergedProp);
            } catch (Exception e){
                OPatchEnv.setArgumentError(true,e.getMessage());
                return (IOPatchSession)null;
            }
        }

        if ( parser.getOptionValue(connStr) != null ) {
            String s = (String)parser.getOptionValue(connStr);
            // Connect strings are split on spaces and commas and duplicates removed. Each entry is
            // SID[:user[:password[:node]]]. For example, "orcl:scott:pw" gives SID orcl, user
            // scott, password pw and an empty node. "orcl:scott" takes the password from the
            // environment variable OPATCH_DB_PASSWD_orcl.
            StringTokenizer tk = new StringTokenizer(s, " ,");

            //Filter out duplicated ids

            int manyConnectionsGiven = tk.countTokens();
            // countTokens counts only non-empty tokens, so a value made only of spaces and commas
            // gives zero and is refused.
            if ( manyConnectionsGiven <= 0 ) {
                OPatchEnv.setArgumentError(true, "Empty connect string provided.");
                return (IOPatchSession)null;
            }
            manyConnectionsGiven = tk.countTokens();

            ArrayList connStrs = new ArrayList();
            String pID = "";
            int i = 0;
            while (tk.hasMoreTokens()) {
                pID = tk.nextToken();                
                // Duplicates are removed by exact string equality: orcl:scott:pw given twice is
                // kept once, but orcl and orcl:scott:pw both stay, as two entries for the same
                // SID.
                if (!connStrs.contains(pID)){
                    connStrs.add(pID);
                }
                i++;
            }

            String[] sids = new String[connStrs.size()];
            String[] dbUserNames = new String[connStrs.size()];
            String[] dbPasswords = new String[connStrs.size()];
            String[] dbNodes = new String[connStrs.size()];

            String[] splittedStr;
            for ( int cIter = 0; cIter < connStrs.size(); cIter++ ){
                String conn = (String)connStrs.get(cIter);

                // split drops trailing empty parts, so orcl:scott: gives two parts and its
                // password is read from the environment rather than taken as empty. :scott:pw
                // keeps its empty first part and is refused as an empty SID.
                splittedStr = conn.split(":");
                
                // A token made only of colons, such as ::, splits into zero parts and is refused
                // as an empty connect string.
                if ( splittedStr.length == 0) {
                    OPatchEnv.setArgumentError(true, "Empty connect string provided.");
                    return (IOPatchSession)null;
                } else if ( splittedStr.length == 1 ) {
                    if ( "".equals(splittedStr[0])) {
                        OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                        return (IOPatchSession)null;                  
                    }
                    sids[cIter] = splittedStr[0];
                    dbUserNames[cIter] = "";
                    dbPasswords[cIter] = "";
                    dbNodes[cIter] = "";
                } else if ( splittedStr.length == 2 ) {
                    if ( "".equals(splittedStr[0])) {
                        OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                        return (IOPatchSession)null;                  
                    }
                    sids[cIter] = splittedStr[0];
                    dbUserNames[cIter] = splittedStr[1];
                    dbPasswords[cIter] = OPatchEnv.getDBPasswdFromEnv(splittedStr[0]);
                    dbNodes[cIter] = "";
                } else if ( splittedStr.length == 3 ) {
                    if ( "".equals(splittedStr[0])) {
                        OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                        return (IOPatchSession)null;                  
                    }
                    sids[cIter] = splittedStr[0];
                    dbUserNames[cIter] = splittedStr[1];
                    dbPasswords[cIter] = splittedStr[2];
                    dbNodes[cIter] = "";
                } else if ( splittedStr.length == 4 ) {
                    if ( "".equals(splittedStr[0])) {
                        OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                        return (IOPatchSession)null;                  
                    }
                    sids[cIter] = splittedStr[0];
                    dbUserNames[cIter] = splittedStr[1];
                    dbPasswords[cIter] = splittedStr[2];
                    dbNodes[cIter] = splittedStr[3];
                }

                // A user name without a password, on the command line or in the environment, is
                // rejected, while a SID on its own is accepted.
                // Entries with more than four parts leave a null user name, and this call then
                // throws NullPointerException.
                if (!dbUserNames[cIter].equals("") && dbPasswords[cIter].equals("") ) {
                    OPatchEnv.setArgumentError(true, "Empty password cannot be part of " +
                                               "'connectString'" + " option since " + "username " + "is not empty.");
                    return (IOPatchSession)null;                  
                }

            }
            
            // The four arrays run in parallel: index k holds the SID, user, password and node of
            // the k-th distinct entry, with empty strings where a part was not given.
            OPatchEnv.setDBSids(sids);            
            OPatchEnv.setDBUsers(dbUserNames);            
            OPatchEnv.setDBPasswds(dbPasswords);
            OPatchEnv.setDBNodes(dbNodes);

        }
        
        // With -jre the location is marked as given explicitly. Otherwise it is built from
        // OPatchEnv.getOracleHome and StringResource.JRE_DIRECTORY, so the home set above must
        // already be in place.
        if ( parser.getOptionValue(jreLoc) != null){
            OPatchEnv.setJreLoc((String)parser.getOptionValue(jreLoc));
            OPatchEnv.setJreOptionSpecified(true);
        } else {
            StringBuffer tmpB = new StringBuffer(OPatchEnv.getOracleHome());
            tmpB.append(File.separator).append(StringResource.JRE_DIRECTORY);
            OPatchEnv.setJreLoc(tmpB.toString());
        }

        // An explicit -jdk directory must pass OPatchEnv.isJarCommandAvailable, or the call ends
        // with the OUI-67118 message naming it.
        if ( parser.getOptionValue(jdkLoc) != null){
            String loc = (String)parser.getOptionValue(jdkLoc);

            if (!OPatchEnv.isJarCommandAvailable(loc)) {
                String msg = OLogger.getString("OUI-67118", new Object[]{loc});
                OPatchEnv.setArgumentError(true, msg);
                return (IOPatchSession)null;
            }
            
            OPatchEnv.setJdkLoc(loc);
        } else {
            try{
                // Without -jdk, JAVA_HOME from the environment is used when the middleware-home
                // flag is on; otherwise the jdk directory under the home is used. A Throwable from
                // the lookup ends the call with the message that the home is not OUI based.
                if ( OPatchEnv.isBeaHome() ) {
                    String javaHome = OUIReplacer.getEnv("JAVA_HOME");
                    OPatchEnv.setJdkLoc(javaHome);
                } else {
                    StringBuffer tmpB = new StringBuffer(OPatchEnv.getOracleHome());
                    tmpB.append(File.separator).append("jdk");
                    OPatchEnv.setJdkLoc(tmpB.toString());
                }
            } catch (Throwable t) {
                StringBuffer tBuff = new StringBuffer("This Oracle Home is not OUI based.");
                tBuff.append(" Please use -jdk option to specify the java to be used. ");
                OLogger.println(tBuff.toString());
                OPatchEnv.setArgumentError(true, tBuff.toString());
                return (IOPatchSession)null;
            }

        }

        // -invptrloc both passes the path on and marks the inventory pointer as given explicitly.
        if ( parser.getOptionValue(invPtrLoc) != null ) {
            OPatchEnv.setInvPtrLoc( (String)parser.getOptionValue(invPtrLoc) );
            OPatchEnv.setInvPtrLocSpecified();
        }

        if ( parser.getOptionValue(noPostScriptOpt) != null ) {
            OPatchEnv.setNoPostScriptOpt(true);
        }

        if ( parser.getOptionValue(noPreScriptOpt) != null ) {
            OPatchEnv.setNoPreScriptOpt(true);
        }

        if ( parser.getOptionValue(preopt) != null){
            OPatchEnv.setPreopt((String) parser.getOptionValue(preopt));
        }

        if ( parser.getOptionValue(postopt)!= null ){
            OPatchEnv.setPostopt((String) parser.getOptionValue(postopt));
        }

        if ( parser.getOptionValue(initopt)!= null ){
            OPatchEnv.setInitopt((String) parser.getOptionValue(initopt));
        }
        
        if ( parser.getOptionValue(patchid) != null ){  
            
            // -id cannot be used with napply -phase_one; this check reads arg, which still holds
            // the first command word at this point.
            if(arg.equals("napply") && parser.getOptionValue(phase_one) != null) {
                OPatchEnv.setSyntaxError(true, "\"-id\" option is invalid with \"napply -phase_one\". Please check the command help for correct format.\n");
                return (IOPatchSession) null;
            }

            // Accepts digits optionally followed by a slash and letter-only words joined by
            // underscores. For example, 12345, 12345/fr and 12345/zh_TW match, while 12345/fr_ and
            // abc do not. Values that start with a dash bypass the check, and SDK mode skips it.
            Pattern pattern = Pattern.compile("[0-9]+(/[a-zA-Z]+(_[a-zA-Z]+)*)?");

            String s = (String)parser.getOptionValue(patchid);
            
            StringTokenizer tk = new StringTokenizer(s, " ,");
            int manyPatchesGiven = tk.countTokens();
            String pID = "";
            if ( manyPatchesGiven >= 1 ) {
                // With one token, the whole raw value is matched, not the token, so 123, (with a
                // trailing comma) counts as one id but fails the pattern.
                if ( manyPatchesGiven == 1) {
                    if ( !OPatchEnv.isOPatchSDKMode() ) {
                        
                        Matcher matcher = pattern.matcher(s);
                        if(!s.startsWith("-") && !matcher.matches()) {
                        
                            OPatchEnv.setArgumentError(true, "The pattern of the specified patch(es) are not allowed. Please enter valid patch(es).");
                            return (IOPatchSession)null;
                        }
                    }

                    // A slash becomes an underscore, so 12345/fr becomes 12345_fr, the same form
                    // the -idfile path produces. The id is set both as the rollback id and as a
                    // one-element supplied list.
                    s = s.replaceAll("/","_");
                    OPatchEnv.setRollbackPatchid(s);

                    String[] pIDs = new String[1];
                    pIDs[0] = s;
                    OPatchEnv.setUserSuppliedPatchIDs(pIDs);
                } else {
                    // lspatches accepts a single id only; several tokens end the call here.
                    if ( arg.equals("lspatches") ) {
                        OPatchEnv.setArgumentError(true, "Please provide valid id for command 'lspatches'.");
                        return (IOPatchSession)null;
                    }

                    // Filter out duplicated ids
                    manyPatchesGiven = tk.countTokens();
                    ArrayList patchIds = new ArrayList();
                    pID = "";
                    int i = 0;
                    while (tk.hasMoreTokens()) {
                        pID = tk.nextToken();
                        if ( !OPatchEnv.isOPatchSDKMode() ) {
                            
                            Matcher matcher = pattern.matcher(pID);
                            if(!pID.startsWith("-") && !matcher.matches()) {
                                OPatchEnv.setArgumentError(true, "The pattern of the specified Patch(es) are not allowed. Please enter valid patch(es).");
                                return (IOPatchSession)null;
                            }
                        }

                        pID = pID.replaceAll("/","_");
                        // The check for duplicates runs after the slash is replaced, so
                        // 12345/fr,12345_fr yields one id.
                        if (!patchIds.contains(pID)) {
                            patchIds.add(pID);
                        }
                        i++;
                    }

                    String[] pIDs = new String[patchIds.size()];
                    patchIds.toArray(pIDs);
                    OPatchEnv.setUserSuppliedPatchIDs(pIDs);
                }
            } else {
                // Reached when the value holds only spaces and commas. It is stored as the
                // rollback id with slashes replaced, and no supplied-id list is set.
                s = s.replaceAll("/","_");
                OPatchEnv.setRollbackPatchid(s);                
            }
        }

        if( parser.getOptionValue(sid) != null ) {
            String s = (String)parser.getOptionValue(sid);
            // The -sid values go into a HashSet, so duplicates collapse and their order is lost.
            StringTokenizer tk = new StringTokenizer(s, ",");
            HashSet sidSet = new HashSet();
            int i = 0;
            while (tk.hasMoreTokens()) {
                String sidElement = tk.nextToken();
                sidSet.add(sidElement);
                i++;
            }
            OPatchEnv.setSidInformation(sidSet);
        }
        
        //validate patch location if it has been specified.
        if ( parser.getOptionValue(patchloc) != null ){
            // Each comma-separated location is trimmed and kept only if something exists at that
            // path, file or directory; the others are collected into the message text.
            StringTokenizer st = new StringTokenizer((String) parser.getOptionValue(patchloc), ",");
            ArrayList validPhs = new ArrayList();
            StringBuffer invalid =
                new StringBuffer("Following patch location(s) are invalid and will be skipped: \n");
            int stn = st.countTokens();
            while (st.hasMoreTokens()){
                String curToken = st.nextToken().trim();
                if (new File(curToken).exists()) {
                    validPhs.add(curToken);
                } else {
                    invalid.append(curToken + "\n");
                }
            }

            String[] validLocs = new String[validPhs.size()];
            validPhs.toArray(validLocs);

            // multiple locations are only allowed in prereq and util invocation
            boolean chToPhbasefile = arg.equals("prereq")
                || arg.equals("util") || switchToUtil;
            // If no location exists the call ends. Skipped locations are reported only for prereq
            // and util calls, where several locations are allowed.
            if ( validLocs.length == 0 ) {
                ZOPErrorMessage.printErrorMessage(50);
                OPatchEnv.setArgumentError(true, "Patch Location not valid");
                return (IOPatchSession)null;
            }

            if ( validLocs.length != stn && chToPhbasefile) {
                OLogger.println(invalid.toString());
            }

            // A single location is stored in canonical form, falling back to the absolute path if
            // canonicalisation throws.
            if (validLocs.length == 1) {
                File tmpF = new File(validLocs[0]);
                try {
                    OPatchEnv.setPatchloc(tmpF.getCanonicalPath());
                } catch (IOException e) {
                    OPatchEnv.setPatchloc(tmpF.getAbsolutePath());
                }
            } else {
                // Several locations are allowed only for prereq and util. They are written one per
                // line to a file named prereq_phbasefile in the patch storage directory of the
                // home; for example, -ph /a,/b writes "/a\n/b\n". That file is then passed to
                // PQSession for prereq, or to OUSession otherwise.
                if ( !chToPhbasefile ){
                    ZOPErrorMessage.printErrorMessage(50);
                    OPatchEnv.setArgumentError(true, "Patch Location not valid");
                    return (IOPatchSession)null;
                }
                StringBuilder psDir = new StringBuilder(OPatchEnv.getPatchStorageDirectoryPath(OPatchEnv.getOracleHome()));
                psDir.append(File.separator).append("prereq");
                psDir.append("_").append("phbasefile");
                
                try{
                    File basefile = new File(psDir.toString());
                    // setupPatchStorage is called before the file is created. FileWriter replaces
                    // any earlier content, so the file lists only this call's locations.
                    OPatchEnv.setupPatchStorage(OPatchEnv.getOracleHome());
                    if (!basefile.exists()){
                        basefile.createNewFile();
                        }
                    BufferedWriter bw = new BufferedWriter(
                                new FileWriter(basefile));
                    for (int i = 0; i < validLocs.length; i++){
                        String line = validLocs[i] + "\n";
                        bw.write(line,0, line.length());
                    }
                    bw.flush();
                    bw.close();
                }catch(IOException e){
                    OPatchEnv.setArgumentError(true,
                        "Can't create base file for incoming mutilple patch locations");
                    return (IOPatchSession)null;
                }
    	            
                //make sure the settings in OPatchEnv is correct
                if ( arg.equals("prereq"))
                    PQSession.phbasefile(psDir.toString());
                else
                    OUSession.phbasefile( psDir.toString() );
            } // if single validLocs
        } // if patch location provide
            
        

        // The integer options are cast to Integer, the type the integer options are read back as.
        if ( parser.getOptionValue(delay) != null ) {
            OPatchEnv.setDelay((Integer)parser.getOptionValue(delay));            
        }

        if ( parser.getOptionValue(retry) != null ) {
           OPatchEnv.setRetry((Integer)parser.getOptionValue(retry));            
        }

        if ( parser.getOptionValue(maxLockingWait) != null ) {
            OPatchEnv.setMaxLockingWait((Integer)parser.getOptionValue(maxLockingWait));            
        }

        //for napply with cfs
        if ( parser.getOptionValue(cfs) != null ){
           OPatchEnv.setUserSuppliedCFS(true);
        }
        
        //takes user supplied local node
        if ( parser.getOptionValue(localNode) != null ){
           String s = (String)parser.getOptionValue(localNode);
           OPatchEnv.setUserSuppliedLocalNode(s);
        }
        
        //takes user supplied remote nodes
        if ( parser.getOptionValue(remoteNodes) != null ){
           String s = (String)parser.getOptionValue(remoteNodes);
           // Remote node names are split on spaces and commas; for example, "n1, n2" gives {n1,
           // n2}.
           StringTokenizer tk = new StringTokenizer(s, " ,");
           int size = tk.countTokens();
           String [] nodes = new String[size];
           int i = 0;
           while (tk.hasMoreTokens()) {
               nodes[i] = tk.nextToken();
               i++;
           }
           OPatchEnv.setUserSuppliedRemoteNodes(nodes);
        }

        // takes user supplied nodes
        if (parser.getOptionValue(suppliedNodes) != null ) {
            String s = (String)parser.getOptionValue(suppliedNodes);
            // Supplied node names are split on commas only and trimmed, so a space inside a name
            // survives; for example, "node a, b" gives {"node a", "b"}.
            StringTokenizer tk = new StringTokenizer(s, ",");
            int size = tk.countTokens();
            String [] nodes = new String[size];
            int i = 0;
            while (tk.hasMoreTokens()) {
                nodes[i] = tk.nextToken().trim();
                i++;
            }
            OPatchEnv.setUserSuppliedNodes(nodes);
        }

        // The connect string is parsed a second time with the same splitting and duplicate rules,
        // and the four arrays are passed to OPatchEnv again. This pass has no empty-password
        // check, but the first pass has already returned in that case.
        if ( parser.getOptionValue(connStr) != null ) {
            String s = (String)parser.getOptionValue(connStr);
            StringTokenizer tk = new StringTokenizer(s, " ,");

            //Filter out duplicated ids

            int manyConnectionsGiven = tk.countTokens();
            if ( manyConnectionsGiven <= 0 ) {
                OPatchEnv.setArgumentError(true, "Empty connect string provided.");
                return (IOPatchSession)null;
            }
            manyConnectionsGiven = tk.countTokens();

            ArrayList connStrs = new ArrayList();
            String pID = "";
            int i = 0;
            while (tk.hasMoreTokens()) {
                pID = tk.nextToken();                
                if (!connStrs.contains(pID)){
                    connStrs.add(pID);
                }
                i++;
            }

            String[] sids = new String[connStrs.size()];
            String[] dbUserNames = new String[connStrs.size()];
            String[] dbPasswords = new String[connStrs.size()];
            String[] dbNodes = new String[connStrs.size()];

            String[] splittedStr;
            for ( int cIter = 0; cIter < connStrs.size(); cIter++ ){
                String conn = (String)connStrs.get(cIter);

                splittedStr = conn.split(":");
                
                if ( splittedStr.length == 0) {
                    OPatchEnv.setArgumentError(true, "Empty connect string provided.");
                    return (IOPatchSession)null;
                } else if ( splittedStr.length == 1 ) {
                    if ( "".equals(splittedStr[0])) {
                        OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                        return (IOPatchSession)null;                  
                    }
                    sids[cIter] = splittedStr[0];
                    dbUserNames[cIter] = "";
                    dbPasswords[cIter] = "";
                    dbNodes[cIter] = "";
                } else if ( splittedStr.length == 2 ) {
                    if ( "".equals(splittedStr[0])) {
                        OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                        return (IOPatchSession)null;                  
                    }
                    sids[cIter] = splittedStr[0];
                    dbUserNames[cIter] = splittedStr[1];
                    dbPasswords[cIter] = OPatchEnv.getDBPasswdFromEnv(splittedStr[0]);
                    dbNodes[cIter] = "";
                } else if ( splittedStr.length == 3 ) {
                    if ( "".equals(splittedStr[0])) {
                        OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                        return (IOPatchSession)null;                  
                    }
                    sids[cIter] = splittedStr[0];
                    dbUserNames[cIter] = splittedStr[1];
                    dbPasswords[cIter] = splittedStr[2];
                    dbNodes[cIter] = "";
                } else if ( splittedStr.length == 4 ) {
                    if ( "".equals(splittedStr[0])) {
                        OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                        return (IOPatchSession)null;                  
                    }
                    sids[cIter] = splittedStr[0];
                    dbUserNames[cIter] = splittedStr[1];
                    dbPasswords[cIter] = splittedStr[2];
                    dbNodes[cIter] = splittedStr[3];
                }
            }
            
            OPatchEnv.setDBSids(sids);            
            OPatchEnv.setDBUsers(dbUserNames);            
            OPatchEnv.setDBPasswds(dbPasswords);
            OPatchEnv.setDBNodes(dbNodes);

        }

        if ( parser.getOptionValue(runSql) != null ){
            OPatchEnv.setRunSql(true);
        }

        // sqlScript filename
        if (parser.getOptionValue(sqlScript) != null ) {
            // The -sqlscript path is canonicalised, must exist, be readable and not be a
            // directory. The canonical path is stored, and the presence flag is set.
            String s = (String)parser.getOptionValue(sqlScript);
            File f = new File(s);
            if ( f == null ) {
                OPatchEnv.setArgumentError(true, "Given 'sqlScript' string is not recognised as a file.");
                return (IOPatchSession) null;
            }

            String absSqlScriptFile = null;
            try{
                absSqlScriptFile = f.getCanonicalPath();
            } catch (IOException e) {
                StringBuffer errorMessage = new StringBuffer("Unable to get canonical path for the 'sqlScript' file\n");
                errorMessage.append(e.getMessage());
                OPatchEnv.setArgumentError(true,errorMessage.toString());
                return (IOPatchSession)null;               
            }

            
            f = new File(absSqlScriptFile);
            if ( !f.exists() || !f.canRead() ) {
                OPatchEnv.setArgumentError(true, "Given 'sqlScript' file does not exists or is not readable.");
                return (IOPatchSession) null;
            }

            if ( f.isDirectory() ) {
                OPatchEnv.setArgumentError(true, "Given 'sqlScript' file is a directory and not a file.");
                return (IOPatchSession) null;
            }

            OPatchEnv.setSqlScriptFilePath(absSqlScriptFile);
            OPatchEnv.setSqlScriptPresence(true);
        }        

        // -bugs
        if ( parser.getOptionValue(lsp_bugs) != null ){
            OPatchEnv.setLsp_bugs(true);
        }

        // -required
        if ( parser.getOptionValue(lsp_required) != null ){
            OPatchEnv.setLsp_Required(true);
        }

        // -verify
        if ( parser.getOptionValue(lsp_verify) != null ){
            OPatchEnv.setLsp_Verified(true);
        }

        // -qfile
        if ( parser.getOptionValue(lsp_qfile) != null ){
            // The -qfile path must be relative, and it is resolved against the home. It must
            // exist, be readable and not be a directory, and it is stored in canonical form; only
            // getCanonicalPath can throw IOException here, in which case the absolute path is
            // stored.
            String qfile = (String)parser.getOptionValue(lsp_qfile);
            File queryFile = new File(qfile);
            try {
                if (queryFile.isAbsolute()) {
                    OPatchEnv.setArgumentError(true,
                                               "Please provide a path that is relative to Oracle Home.");
                    return (IOPatchSession) null;
                }

                queryFile = new File(OPatchEnv.getOracleHome() + File.separator + qfile);
                if (!queryFile.exists() || ! queryFile.canRead()){
                    OPatchEnv.setArgumentError(true, "Given queried file does not exist or is not readable.");
                    return (IOPatchSession) null;
                }
                if ( queryFile.isDirectory() ) {
                    OPatchEnv.setArgumentError(true, "Given queried file is a directory and not a file.");
                    return (IOPatchSession) null;
                }                
                OPatchEnv.setLsp_queryfile(queryFile.getCanonicalPath());
            } catch (IOException e) {
                OPatchEnv.setLsp_queryfile(queryFile.getAbsolutePath());
            }
        }

        //all_subpatches
        if ( parser.getOptionValue(all_subpatches)!= null ){
            OPatchEnv.setAll_Subpatches(true);
        }

        // -loglevel is applied only when OPatch.DEBUG is not true. It takes one or two
        // comma-separated entries, console first and file second, and three or more are refused.
        // alog is declared outside the loop, so an entry that matches no level keeps the previous
        // entry's result; for example, FINE,bogus sets both levels to FINE.
        if ( (debugStr == null || debugStr.compareToIgnoreCase("true") != 0) && 
             parser.getOptionValue(logLevel) != null ) {
            String levelString = (String) parser.getOptionValue(logLevel);
            int val = -1;
            String logLevelOption = "";
            int consoleLogLevel = -1;
            int fileLogLevel = -1;
            String [] levels = new String[0];
            levels = levelString.split( "," );
             int alog = -1;
             if ( levels.length > 2 ) {
                  OPatchEnv.setArgumentError(true,"Given logLevel option contains too many levels.");
                  return (IOPatchSession)null;
             } else {
                 for (int i = 0; i < levels.length; i++) {
                     try{
                         val = Integer.parseInt(levels[i]);
                     } catch ( NumberFormatException e ) {
                         logLevelOption = levels[i];
                         val = -1;
                     }
                     if (val != -1) {
                         // A number is rounded up to the first level, in the order FINEST to
                         // SEVERE, whose value is at least as high as the number; a number above
                         // SEVERE leaves alog unchanged.
                         if ( val <= OLogger.FINEST ) {
                             alog = OLogger.FINEST;
                         } else if ( val <= OLogger.FINER ) {
                             alog = OLogger.FINER;
                         } else if ( val <= OLogger.FINE) {
                             alog = OLogger.FINE;
                         } else if ( val <= OLogger.CONFIG ) {
                             alog = OLogger.CONFIG;
                         } else if ( val <= OLogger.INFO)   {
                             alog = OLogger.INFO;
                         } else if ( val <= OLogger.WARNING ) {
                             alog = OLogger.WARNING;
                         } else if ( val <= OLogger.SEVERE ) {
                             alog = OLogger.SEVERE;
                         }
                     } else {

                         // A name is matched against the seven level names in any letter case,
                         // such as fine or Warning.
                         if (!logLevelOption.equals(""))
                         {                             
                            if(logLevelOption.equalsIgnoreCase("Finest")) {
                                alog = OLogger.FINEST;
                            } else if(logLevelOption.equalsIgnoreCase("Finer")) {
                                alog = OLogger.FINER;
                            }else if ( logLevelOption.equalsIgnoreCase("Fine")) {
                                alog = OLogger.FINE;
                            } else if (logLevelOption.equalsIgnoreCase("Config") ) {
                                alog = OLogger.CONFIG;
                            } else if (logLevelOption.equalsIgnoreCase("Info") )   {
                                alog = OLogger.INFO;
                            } else if (logLevelOption.equalsIgnoreCase("Warning") ) {
                                alog = OLogger.WARNING;
                            } else if (logLevelOption.equalsIgnoreCase("Severe") ) {
                                alog = OLogger.SEVERE;
                            }
                         }
                     }
                     
                     // The first entry sets the console level and the second the file level. For
                     // example, FINE,FINEST gives console FINE and file FINEST.
                     if (i == 0) {
                         consoleLogLevel = alog;
                         
                     } else {
                         fileLogLevel = alog;
                     }                     
                 }
             }
             
             // A console level that was not resolved defaults to INFO, and an unresolved file
             // level copies the console level; the OPatchEnv setters are called only for levels
             // that were resolved. For example, a single entry Info gives INFO for both.
             if (consoleLogLevel == -1) {
                 consoleLogLevel = OLogger.INFO;
             } else {
                 OPatchEnv.setConsoleLogLevel(consoleLogLevel);
             }

             if (fileLogLevel == -1) {
                 fileLogLevel = consoleLogLevel;                 
             } else {
                 OPatchEnv.setFileLogLevel(fileLogLevel);
             }
             
             // Both levels reach OLogger through OPatchACL, so even defaulted levels are applied
             // to the logger.
             try {
                 OPatchACL.invokeOLogger(new CmdLineParser(),"setLogLevel", new Object[] {consoleLogLevel});
                 OPatchACL.invokeOLogger(new CmdLineParser(),"setLogFileLevel", new Object[] {fileLogLevel});
             } catch (IllegalAccessException e) {
                 RuntimeException rt = new RuntimeException(e.getMessage());
                 rt.setStackTrace(e.getStackTrace());
                 throw rt;
             }
        }

        //-------------------------------------------------------
        // At this point, the valid options are set in
        // OPatchCmdLineParser, but those that are in the
        // args are still unrecognized.
        //-------------------------------------------------------

        String[] otherArgs = parser.getRemainingArgs();
        
        // With no positional word left, parse returns null without setting any error itself.
        if (otherArgs.length == 0) {
            return (IOPatchSession) null;
        }

        //check if the property present in the otherArgs
        otherArgs = processOPatchProperties(otherArgs);

        // processOPatchProperties has moved the name=value words into the OPatchEnv properties,
        // and the first remaining word is taken as the command. If every word was a property,
        // otherArgs is empty and this read throws ArrayIndexOutOfBoundsException.
        arg = otherArgs[0];

        if ( arg.toLowerCase().equals("iscasrepospresent")) {
            arg = arg.toLowerCase();
        }


        // apply returns null here when -phbasedir or -phbasefile was given.
        if ( arg.equals("apply") ) {
            if ( parser.getOptionValue(phbasedir) != null ) {
                return (IOPatchSession) null;
            } else if ( parser.getOptionValue(phbasefile) != null ){
                return (IOPatchSession) null;
            }
        }

        //switching args to be processed by Util and not main OPatch
        if ( arg.equals("util") || 
             arg.equals("napply") || arg.equals("nrollback")){
            // util, napply and nrollback share the util runtime options, prereq uses its own, and
            // a util sub-command typed directly also uses the util options. An exception from the
            // util processing is printed and logged before being rethrown.
            try {
                // util, napply and nrollback share the same option
                CmdLineHelper.processRuntimeOptions(
                    "oracle.opatch.opatchutil.OUSession",
                    parser,
                    StringResource.UTIL_LITERAL_OPTIONS,
                    StringResource.UTIL_OPTIONS,
                    "defaultArgument"
                );
            } catch (RuntimeException e){
               OLogger.println(e.getMessage());
               e.printStackTrace();
               throw e;
            }
        } else if ( arg.equals("prereq") ){
            try {
                CmdLineHelper.processRuntimeOptions(
                    "oracle.opatch.opatchprereq.PQSession",
                    parser,
                    StringResource.PREREQ_LITERAL_OPTIONS,
                    StringResource.PREREQ_OPTIONS,
                    "defaultArgument"
                );
            } catch (RuntimeException e){
                throw e;
            }
        } else if (switchToUtil) {
            try {
                CmdLineHelper.processRuntimeOptions(
                    "oracle.opatch.opatchutil.OUSession",
                    parser,
                    StringResource.UTIL_LITERAL_OPTIONS,
                    StringResource.UTIL_OPTIONS,
                    "defaultArgument"
                );
            } catch (RuntimeException e){
               OLogger.println(e.getMessage());
               e.printStackTrace();
               throw e;
            }
        }

        // The first remaining word is checked a second time, because it can differ from args[0]
        // once options and properties have been removed. A util sub-command word skips this check.
        if ( !switchToUtil && !supportedCommands.contains(arg)) {
            errMsg = new StringBuffer("Unrecognized Command or Option");
            errMsg.append(" (").append(arg).append(")");
            errMsg.append(": first argument must be one of the following:\n");
            errMsg.append("   ");			
            for (Enumeration eOPatchCmds = printCommands.elements(); eOPatchCmds.hasMoreElements();){
                errMsg.append("   ").append(eOPatchCmds.nextElement()).append("\n");
            }
            OPatchEnv.setSyntaxError(true, errMsg.toString());
            return (IOPatchSession)null;
        }

        // utilOption stays empty until a branch below picks a util sub-command. An empty value
        // makes the util block further down read the sub-command from the second positional word.
        String utilOption = "";
        boolean isGetAutoRollback = arg.equals("getautorollback");
        // The first positional argument that may be a patch location; after "util
        // getautorollback" it is the third one.
        int firstLocArg = 1;
        if ((otherArgs.length >= 2) && (arg.equals("util")) && (otherArgs[1].equals("getautorollback"))) {
            isGetAutoRollback = true;
            firstLocArg = 2;
        }

        // napply, and util getautorollback when no -ph location was set, resolve the patch
        // location from the positional word at firstLocArg. When no such word is given, the path
        // passed on stays an empty string.
        if (arg.equals("napply") || (isGetAutoRollback && OPatchEnv.getPatchloc().equals(""))){
            String compositeFilePath = "";
            if ( (otherArgs.length) > firstLocArg ){
                // Get the given patch path
                compositeFilePath = otherArgs[firstLocArg];
            }
            String compositeXmlLocation = CompositePatchObject.getCompositeFilePath(compositeFilePath);
            File compositeFile = new File(compositeXmlLocation);

            // If a composite file exists for the path, validateComposite must accept it. The call
            // must also have exactly two positional words and none of -id, -idfile, -skip_subset
            // or -skip_duplicate; otherwise it ends with the OUI-67931 syntax error.
            if ( compositeFile.exists() ) {   
                //switch to composite patch mode
                try {
                    compositeXmlLocation = CompositePatchObject.validateComposite(compositeFilePath);
                } catch (RuntimeException e) {
                    OPatchEnv.setArgumentError(true,e.getMessage());
                    return (IOPatchSession)null;
                }
                // Don't allow -id option or -idfile or -skip_subset or skip_duplicate with CPatch
                if ((otherArgs.length != 2 ) ||
                    parser.getOptionValue(patchid) != null ||
                    parser.getOptionValue(skipSubset) != null ||
                    parser.getOptionValue(skipDuplicate) != null ||
                    parser.getOptionValue(idFile) != null){
                    OPatchEnv.setSyntaxError(true, OLogger.getString("OUI-67931"));
                    return (IOPatchSession)null;      
                } else {
                    // continue to process the options
                    if ( !parser.validateTheOptions() ) {
                        errMsg = new StringBuffer("Invalid combination of options specified.\n");
                        OPatchEnv.setSyntaxError(true,errMsg.toString());
                        return (IOPatchSession)null;      
                    }
                    // pass the value to util
                    OUSession.phbasedir(compositeFilePath);
                    // The path is passed both to OUSession and to OPatchEnv as the base directory.
                    // The util option becomes napply, also when this branch was entered for util
                    // getautorollback, and UTIL is returned without the per-session checks below.
                    OPatchEnv.setNApplyBaseDir(compositeFilePath);
                    // switch to util
                    OPatchEnv.setSessionType("util");
                    OPatchEnv.setUtilOption("napply");
                    return OPatchSession.UTIL;
                }
            } // if this is composite patch
            else {
                // The session goes on as util, and the util option becomes getautorollback or
                // napply, depending on how the branch was entered.
                arg = "util";
                if (isGetAutoRollback)
                    utilOption = "getautorollback";
                else
                    utilOption = "napply";
                    
                boolean patchLocSpecified = false;
                // user has given patch location
                for (int i = firstLocArg; otherArgs != null && i < otherArgs.length; ++i) {
                    String each = otherArgs[i];
                    if (each == null) {
                        continue;
                    }
                    // -phase_two doesn't support patch-location
                    if (parser.getOptionValue(phase_two) != null) {
                        OPatchEnv.setArgumentError(true, "patch locations can't be combined with the option '-phase_two'");
                        return (IOPatchSession)null;
                    }

                    File f = new File(each);

                    // The word must be an existing directory. Its entries are matched by
                    // substring: a name containing etc together with one containing files, such as
                    // etc and files, or etc_old and files.bak, marks a single patch directory.
                    // Otherwise the directory is taken as a base directory that holds patches.
                    if (!f.exists() || !f.isDirectory()) {
                        ZOPErrorMessage.printErrorMessage(50);
                        OPatchEnv.setArgumentError(true, "Patch Location not valid");
                        return (IOPatchSession)null;
                    }                    
                    String cPath = "";
                    try {
                        cPath = f.getCanonicalPath();
                    } catch (IOException e) {
                        cPath = each;
                    }                    

                    String [] subDirs = f.list();
                    boolean hasEtc = false; boolean hasFile = false;
                    for (int j = 0; subDirs != null && j < subDirs.length; j++) {
                        String entry = subDirs[j];
                        if (entry.indexOf("etc") != -1) {
                            hasEtc = true;
                        } else if (entry.indexOf("files") != -1) {
                            hasFile = true;
                        }
                    }
                    if (hasEtc && hasFile){
                        OPatchEnv.setPatchloc(cPath);
                        patchLocSpecified = true;
                    } else {
                        //this must be the base dir
                        OUSession.phbasedir(cPath);
                        OPatchEnv.setNApplyBaseDir(cPath);
                        patchLocSpecified = true;
                    }
                    break;
                }

                boolean isPhBaseFileSpecified = OUSession.isPatchBaseFileProvided();
                boolean isPhBaseDirSpecified = OUSession.isPatchBaseDirProvided();
                // With no location from a word, -phbasefile, -phbasedir or -ph, the current
                // directory is examined, first as a composite and then with the etc and files
                // test.
                if ( !patchLocSpecified && !isPhBaseFileSpecified && !isPhBaseDirSpecified && OPatchEnv.getPatchloc().equals("")){
                    try {
                        File tmpF = new File(".");
                        String cPath = tmpF.getCanonicalPath();

                        String compositeXmlLocationCurDir = CompositePatchObject.getCompositeFilePath(cPath);
                        File compositeFileCurDir = new File(compositeXmlLocationCurDir);
                        
                        // A composite in the current directory goes through validateComposite and
                        // then the same two-word and no-id checks, ending as util napply or with
                        // the OUI-67931 error.
                        if ( compositeFileCurDir.exists() ) {
                            //switch to composite patch mode
                            try {
                                compositeXmlLocationCurDir = CompositePatchObject.validateComposite(cPath);
                            } catch (RuntimeException e) {
                                OPatchEnv.setArgumentError(true,e.getMessage());
                                return (IOPatchSession)null;
                            }

                            String actualCompositeXmlLocation = CompositePatchObject.getCompositeFilePath(compositeFilePath);
                            File actualCompositeFile = new File(actualCompositeXmlLocation);

                            // Don't allow -id option or -idfile or -skip_subset or -skip_duplicate with CPatch
                            if (actualCompositeFile.exists() &&
                                (otherArgs.length == 2 ) &&
                                parser.getOptionValue(patchid) == null &&
                                parser.getOptionValue(skipSubset) == null &&
                                parser.getOptionValue(skipDuplicate) == null &&
                                parser.getOptionValue(idFile) == null){

                                // pass the value to util
                                OUSession.phbasedir(cPath);
                                OPatchEnv.setNApplyBaseDir(cPath);
                                // switch to util
                                OPatchEnv.setSessionType("util");
                                OPatchEnv.setUtilOption("napply");               
                                return OPatchSession.UTIL;  
                                
                            }else{
                                OPatchEnv.setSyntaxError(true, OLogger.getString("OUI-67931"));
                                return (IOPatchSession)null;      
                            }

                        }else{ //Not Composite Patches


                            String [] subDirs = tmpF.list();
                            boolean hasEtc = false; boolean hasFile = false;
                            for (int j = 0; subDirs != null && j < subDirs.length; j++) {
                                String entry = subDirs[j];
                                if (entry.indexOf("etc") != -1) {
                                    hasEtc = true;
                                } else if (entry.indexOf("files") != -1) {
                                    hasFile = true;
                                }
                            }
                            if (hasEtc && hasFile){
                                OPatchEnv.setPatchloc(cPath);
                                patchLocSpecified = true;
                            } else {
                                //set phbasedir
                                OUSession.phbasedir(cPath);
                                OPatchEnv.setNApplyBaseDir(cPath);
                                patchLocSpecified = true;                            
                            }
                        }
                    } catch ( IOException e ) {
                        File tmpF = new File(".");
                        String cPath = tmpF.getAbsolutePath();
                        OUSession.phbasedir(cPath);
                        OPatchEnv.setNApplyBaseDir(cPath);
                    }
                }
            }
        } else if ( arg.equals("nrollback")){
            // conversion to util nrollback if the supplied patchIDs belong to the same composite.
            String oracleHomePath = OPatchEnv.getOracleHome();
            // nrollback works on the ids from -id or -idfile, read back from OPatchEnv. An id that
            // belongs to a composite must be that composite's active constituent and is replaced
            // by the constituents to roll back; any other id is kept as it is. The result replaces
            // the supplied ids, and the session becomes util nrollback.
            String[] patchIDs = OPatchEnv.getUserSuppliedPatchIDs();
            ArrayList compositeList = new ArrayList();
            ArrayList newPatchIDs = new ArrayList();
            String[] constituentsToRollback;
            for (int k = 0; k < patchIDs.length; k++){
                String rbPatchID = patchIDs[k];
                // check if this patch belongs to a composite
                // we are using the field "active" to check if this patch is a composite constituent.
                if (CompositePatchObject.getActiveField(oracleHomePath, rbPatchID) != null){
                    // check if this is active constituent
                    String activeConstituent = CompositePatchObject.getActiveConstituent(oracleHomePath, rbPatchID);
                    // Rolling back a constituent that is not the active one is refused, and the
                    // message names both the id and the active constituent.
                    if ( !(rbPatchID.equals(activeConstituent)) ) {
                        OPatchEnv.setArgumentError(true,
                                                   "ERROR: OPatch would not rollback a sub-patch that is not active. The patch id "
                                                   + rbPatchID
                                                   + " is a sub-patch of the active composite "
                                                   + activeConstituent
                                                   + ". OPatch will not rollback patch(es) "
                                                   + rbPatchID
                                                   + " until you have rolled back "
                                                   + activeConstituent
                                                   + ".");
                        return null;
                    } else {
                        compositeList.add(activeConstituent);
                    }

                    constituentsToRollback = null;

                    constituentsToRollback = CompositePatchObject.getConstituentsToRollback(oracleHomePath, rbPatchID);                    

                    for (int l = 0; l < constituentsToRollback.length; l++){
                        newPatchIDs.add(constituentsToRollback[l]);
                    }
                    //check for the case where constituentsToRollback is the same as the members of the compositeAutoRBOrder

                    try {
                        // When the constituents to roll back are as many as the entries in the
                        // composite's automatic rollback order, the inactive-train rollback flag
                        // is set. An exception while counting sets it to false.
                        int all_subpatches_num = CompositePatchObject.getCompositeAutoRBOrder(rbPatchID,oracleHomePath).size();
                        if (constituentsToRollback.length == all_subpatches_num)
                            OPatchEnv.setInactivePSUTrainRollback(true);
                    } catch (Exception ex){
                        OPatchEnv.setInactivePSUTrainRollback(false);
                    }
                    // set OPatch env to inform that this is a composite rollback
                    OPatchEnv.setCompositeRollback(true);

                    OPatchEnv.setCompositeActiveID(activeConstituent);


                } else {
                    //this is directly util nrollback
                    newPatchIDs.add(rbPatchID);
                }
            }// for patch ID calls

            // compositeList gets one entry for each id that belongs to a composite, so two such
            // ids give a size of two, and the call ends with the OUI-67952 error listing them.
            if ( compositeList.size() > 1) {
                String errorMsg =  OLogger.getString("OUI-67952", new Object[]{compositeList.toString()});
                OPatchEnv.setArgumentError(true, errorMsg);
                return null;
            }

            arg = "util";
            utilOption = "nrollback";

            String[] newPatchIDArray = new String[newPatchIDs.size()];
            newPatchIDs.toArray(newPatchIDArray);

            OPatchEnv.setUserSuppliedPatchIDs(newPatchIDArray);

        } else if (switchToUtil) {
            // A util sub-command typed as the first word becomes the util option, and the session
            // type becomes util.
            utilOption = arg;
            arg ="util";
        }

        OPatchEnv.setSessionType(arg);
        boolean combinationError=false;
        // For lspatches, -required or -verify needs either an -id value or a location word. For
        // example, opatch lspatches -verify on its own sets combinationError.
        if(arg.equals("lspatches")){
            if(OPatchEnv.isLsp_Required() || OPatchEnv.isLsp_Verified()){
                if(parser.getOptionValue(patchid)==null && otherArgs.length!=2)
                    combinationError=true;
            }

        }

        // validateTheOptions runs here, once the session type is final. A false result or the
        // lspatches combination error ends the call with a syntax error.
        if (!parser.validateTheOptions()||combinationError) {
            errMsg = new StringBuffer("Invalid combination of options specified.\n");
            OPatchEnv.setSyntaxError(true,errMsg.toString());
            return null;
        }

        //-------------------------------------------------------
        // :::::  Set the session values  :::::
        //-------------------------------------------------------
        String sType = OPatchEnv.getSessionType();
        boolean isHelp = OPatchEnv.isHelp();
        boolean isUtilReadOnly = false;

        // compare returns at once, skipping the per-session checks below.
        if ( sType.equals("compare")) {
            return OPatchSession.COMPARE;
        } else if ( (sType.equals("apply") || sType.equals("rollback")) && !isHelp ){
            // Outside help mode, apply and rollback with a middleware home refuse -domain unless
            // -auto is also given; because != binds tighter than ^, which binds tighter than &&,
            // the condition reduces to a domain being set while auto is off. Without a middleware
            // home, either -domain or -auto is refused.
            if ( OPatchEnv.isBeaHome() ){
                if (OPatchEnv.getisAuto()^OPatchEnv.getFMWDomainName()!=null && OPatchEnv.getFMWDomainName()!=null) {
                    String errorMsg =  OLogger.getString("OUI-67701", new Object[]{"domain", "auto"});
                    OPatchEnv.setSyntaxError(true, errorMsg);
                    return (IOPatchSession) null;
                }
            } else {
                if ( (OPatchEnv.getFMWDomainName()!= null) || OPatchEnv.getisAuto() ){
                    String errorMsg =  OLogger.getString("OUI-67706");
                    OPatchEnv.setArgumentError(true, errorMsg);
                    return (IOPatchSession) null;
                }
            }
        }


        // For util, the sub-command comes from utilOption when a branch above chose one, and
        // otherwise from the second positional word. UtilSession.isUtilOptionValid must accept it,
        // and more than two positional words are refused.
        if ( sType.equals("util") || switchToUtil ) {
            if ( otherArgs.length > 1 || !utilOption.equals("")) {
                String opt = null;
                if ( !utilOption.equals("") ){
                    opt = utilOption;
                } else {
                    opt = otherArgs[1];
                }
                if ( !UtilSession.isUtilOptionValid(opt) ) {
                    errMsg = new StringBuffer("Unrecognized util command.\n");
                    OPatchEnv.setSyntaxError(true,errMsg.toString());
                    return (IOPatchSession)null;
                }
                OPatchEnv.setUtilOption(opt);

                // The three composite sub-commands, matched in any letter case, replace the
                // fmwServer target type with soaComposite.
                if ( "stopComposite".equalsIgnoreCase(opt) || "startComposite".equalsIgnoreCase(opt) ||
                     "listComposites".equalsIgnoreCase(opt)){
                    OPatchEnv.setFMWCmdTargetType("soaComposite");
                }
                
                if ( otherArgs.length > 2 ) {
                    errMsg = new StringBuffer("Unrecognized Option for util.\n");
                    OPatchEnv.setSyntaxError(true,errMsg.toString());
                    return (IOPatchSession)null;
                }

                // SrvmUtil.checkMethod marks sub-commands handled through SrvmUtil.
                // OUSession.isReadOnly marks read-only ones, so the UTIL session can be flagged at
                // the end.
                if(SrvmUtil.checkMethod(opt)){
                    OPatchEnv.setIsSrvmUtil(true);
                }

                if (OUSession.isReadOnly(opt)) isUtilReadOnly = true;

                String[] idDefn = OPatchEnv.getUserSuppliedPatchIDs();
                if ( idDefn == null || idDefn.length == 0 ) {
                    if ( ( OPatchEnv.getPatchloc() == null || OPatchEnv.getPatchloc().equals("")) 
                         && opt.equals("deploy") || opt.equals("undeploy") ) {
                        String patchlocation="";
                        // After "util" the sub-command itself is the second positional argument,
                        // so a location can only follow the command given first ("opatch deploy").
                        int positionalArgs = otherArgs[0].equals("util") ? otherArgs.length - 1 : otherArgs.length;
                        // A single counted word leaves the current directory's absolute path. Two
                        // words use the second positional word, which must exist, in canonical
                        // form where possible.
                        if(positionalArgs==1){
                            patchlocation = new File(".").getAbsolutePath();
                        }else if(positionalArgs==2){
                            File temp = new File(otherArgs[1]);
                            if(!temp.exists()){
                                ZOPErrorMessage.printErrorMessage(50);
                                OPatchEnv.setArgumentError(true, "Patch location not valid");
                                return (IOPatchSession)null;                                
                            }
                            try{
                                patchlocation = temp.getCanonicalPath();
                            }catch(IOException e){
                                patchlocation = otherArgs[1];
                            }
                        }
                        OPatchEnv.setPatchloc(patchlocation);
                    }
                }
            }
        } else if ( sType.equals("prereq") && !isHelp) {
            // For prereq, the second positional word names the check and
            // PrereqSession.isPrereqOptionValid must accept it; a third word is refused.
            if ( otherArgs.length > 1 ) {
                String opt = otherArgs[1];
                OLogger.println("PREREQ session");
                if ( !PrereqSession.isPrereqOptionValid(opt) ) {
                    errMsg = new StringBuffer("Unrecognized prereq check.\n");
                    OPatchEnv.setSyntaxError(true, errMsg.toString());
                    return (IOPatchSession)null;
                }
                OPatchEnv.setPrereqOption(opt);
                if ( otherArgs.length > 2 ) {
                    errMsg = new StringBuffer("Unrecognized Option for prereq.\n");
                    OPatchEnv.setSyntaxError(true,errMsg.toString());
                    return (IOPatchSession)null;
                }
            }
        } else if ( (sType.equals("lsinventory") || sType.equals("lsinv"))  && !isHelp ){
            // A second positional word is accepted only with -match, where it becomes the regular
            // expression; otherwise it is refused.
            if ( otherArgs.length > 1 ) {
                if (OPatchEnv.isLsinv_match()) {
                    String regExp = otherArgs[1];
                    OPatchEnv.setLsInvRegExpression(regExp);
                } else {
                    errMsg = new StringBuffer("Unrecognized Option for lsinventory.\n");
                    OPatchEnv.setSyntaxError(true,errMsg.toString());
                    return (IOPatchSession)null;
                }
            }
        } else if ( sType.equals("lspatches") && !isHelp ) {
            // lspatches needs a central inventory, and getCentralInvLoc returning n/a ends the
            // call.
            String centralInvLoc = OPatchEnv.getCentralInvLoc();
            boolean badInvPtrFlag = false;
            
            if ( centralInvLoc.equals("n/a")){
                badInvPtrFlag = true;
            }
            
            if ( badInvPtrFlag ) {
                OPatchEnv.setArgumentError(true, "Oracle Home's central inventory is not found.");
                return (IOPatchSession)null;
            }
            
            // Besides the command, one word is allowed, the staged location, and it cannot be
            // combined with -id.
            if (otherArgs.length != 1) {
                if (otherArgs.length != 2){
                    OPatchEnv.setSyntaxError(true,
                                             "Unrecognized Option for lspatches");
                    return (IOPatchSession)null;
                }

                if (parser.getOptionValue(patchid) != null){
                    errMsg = new StringBuffer("Invalid combination of options specified.\n");
                    OPatchEnv.setSyntaxError(true,errMsg.toString());
                    return (IOPatchSession)null;      
                }
                //check validation of Staged Patch Location
              
                File tmpF = new File(otherArgs[1]);
                if(!tmpF.exists() || !tmpF.canRead()){
                    OPatchEnv.setArgumentError(true,"Staged Patch Location \""+otherArgs[1] +
                                               "\" does not exist or not readable.");
                    return (IOPatchSession)null;
                }
                String tmpPatchLoc = "";
                // A location that is a file must end in .zip. It is extracted under
                // getPatchUnzipLocation, and the top-level directory name returned by
                // ZipUtilities.unzip must exist there as a directory, or a RuntimeException is
                // thrown. Exceptions from unzip propagate unchanged.
                if(!tmpF.isDirectory()){
                    String fileName = "";
                    try {
                    	fileName = tmpF.getCanonicalPath();
                    }catch(IOException e) {
                    	fileName = tmpF.getAbsolutePath();
                    }
                    
                    if(!fileName.endsWith(".zip")){
                        OPatchEnv.setArgumentError(true,"Staged Patch Location \""+fileName + "\" is not valid");
                        return (IOPatchSession)null;
                    }
                    String extractLoc = OPatchEnv.getPatchUnzipLocation();
                    String topLevelDir ;
                    try {
                        topLevelDir = ZipUtilities.unzip(fileName,extractLoc);
                    }catch(RuntimeException re){
                        throw re;
                    }
                    String fullPath = extractLoc + File.separator + topLevelDir;
                    File patchDir = new File(fullPath);
                    if(patchDir.exists() && patchDir.isDirectory()){
                        try{
                            tmpPatchLoc = patchDir.getCanonicalPath();
                        }catch(IOException e){
                            tmpPatchLoc = patchDir.getAbsolutePath();
                        }
                    }else{
                        throw new RuntimeException( "Could not extract the given zip file \""+fileName+"\"");
                    }
                }else{
                    try {
                        tmpPatchLoc = tmpF.getCanonicalPath();
                    }catch(IOException e) {
                        tmpPatchLoc = tmpF.getAbsolutePath();
                    }
                }
                File tmpPatchLocation = new File(tmpPatchLoc);
                String[] subDirs = tmpPatchLocation.list();
                
                // Entries are classified by substring, in a fixed order: a name containing etc
                // counts as etc, else one containing files counts as files, else one containing
                // bundle.xml counts as a bundle. etc and files together select the napply-style
                // home, which sets no format here.
                boolean hasEtc = false; boolean hasFile = false; boolean hasBundle = false;
                for (int j = 0; subDirs != null && j < subDirs.length; j++) {
                    String entry = subDirs[j];
                    if (entry.indexOf("etc") != -1) {
                        hasEtc = true;
                    } else if (entry.indexOf("files") != -1) {
                        hasFile = true;
                    }else if(entry.indexOf("bundle.xml") != -1){
                        hasBundle = true;
                    }
                }
                
                if (hasEtc && hasFile){
                    // Napply style Patch_Home
                    OPatchEnv.setPatchloc(tmpPatchLoc);

                } else if(hasBundle){
                // Esys style Patch_Home
                    OPatchEnv.setPatchloc(tmpPatchLoc);
                    // A bundle-style home gets format 4 when checkIsEsysPatch accepts the
                    // location, and format 3 otherwise.
                    boolean isEsysPatch = false;
                    isEsysPatch =  OPatchSessionHelper.checkIsEsysPatch(OPatchEnv.getPatchloc());
		            if(isEsysPatch){
                        OPatchEnv.setPatchFormat(4);
                    } else {
                        OPatchEnv.setPatchFormat(3);
                    }
                }else { // composite ?
                    // Otherwise validateComposite must accept the location, or it is refused.
                    // Without a composite file, one subdirectory that holds etc and files entries
                    // is enough to record the location with format 2; with the file, format 1 and
                    // the file path are recorded.
                    String compositeXML="";
                    try {
                        compositeXML = CompositePatchObject.validateComposite(tmpPatchLoc);
                    } catch (RuntimeException e) {                                       
                        OPatchEnv.setArgumentError(true,"Staged Patch Location \""+tmpPatchLoc + "\" is not valid");
                        return (IOPatchSession)null;
                    }               
                    File compositeFile = new File(compositeXML);
                    if (!compositeFile.exists()) {
                        //if the composite.xml is not present, this might be a napply style BUG_ID
                        //containing multiple bundles.
                        boolean mayBeNapplyBundle = false;

                        // check each of its subdir, find the etc/files combo
                        File[] subFiles = tmpPatchLocation.listFiles();
                        // listFiles is called on the directory found above, and the scan stops at
                        // the first subdirectory that passes the etc and files test.
                        for (int i=0; i < subFiles.length; i++ ){
                            if (subFiles[i].isDirectory()){
                                String[] grandDirs = subFiles[i].list();
                                hasEtc = false; hasFile = false;
                                for (int j = 0; grandDirs != null && j < grandDirs.length; j++) {
                                    String entry = grandDirs[j];
                                    if (entry.indexOf("etc") != -1) {
                                        hasEtc = true;
                                    } else if (entry.indexOf("files") != -1) {
                                        hasFile = true;
                                    }
                                }
                                if (hasEtc && hasFile){
                                    mayBeNapplyBundle = true;
                                    break;
                                }
                            }
                        }

                        if(mayBeNapplyBundle) {
                            OPatchEnv.setPatchloc(tmpPatchLoc);
                            OPatchEnv.setPatchFormat(2);
                        } else {
                            OPatchEnv.setArgumentError(true,"Staged Patch Location \""+tmpPatchLoc + "\" is not valid");
                            return (IOPatchSession)null;
                        }
                    } else {
                        OPatchEnv.setPatchloc(tmpPatchLoc);
                        OPatchEnv.setPatchFormat(1);
                        OPatchEnv.setCompositeXMLPath(compositeXML);
                        
                    } 
                }                      
            }           
        } else if ( sType.equals("query") && !isHelp ) {
            // A query location word must exist and is stored as typed. Without one, the current
            // directory is used, canonical where possible and absolute otherwise.
            if ( otherArgs.length > 1 ) {
                    File tmpF = new File(otherArgs[1]);
                    if ( !tmpF.exists() ) {
                        ZOPErrorMessage.printErrorMessage(50);
                        OPatchEnv.setArgumentError(true, "Patch Location not valid");
                        return (IOPatchSession)null;
                    }
                    OPatchEnv.setPatchloc(otherArgs[1]);
            } else {
                try {
                    File tmpF = new File(".");
                    String tmpStr = tmpF.getCanonicalPath();
                    OPatchEnv.setPatchloc(tmpStr);
                } catch (IOException e) {
                    File tmpF = new File(".");
                    String tmpStr = tmpF.getAbsolutePath();
                    OPatchEnv.setPatchloc(tmpStr);
                }
            }
        } else if (sType.equals("enablecas") && !isHelp) {
            // enablecas only logs a notice when CAS support is already present; the ENABLECAS
            // session is returned in both cases.
            if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
                OLogger.justlog(OLogger.INFO
                    , " OPatch has already supported cas. No need to run enablecas.");
            }
        } else if (sType.equals("disablecas") && !isHelp) {
            // disablecas is refused while a .cas directory exists under the home, and also when
            // CAS support is off.
            File casDir = new File(OPatchEnv.getOracleHome() + File.separator + ".cas");
            if(casDir.exists()) {
                String errMsg1 = "Cas directory exists in Oracle Home, please detach cas first.";
                OPatchEnv.setArgumentError(true, errMsg1);
                return (IOPatchSession)null;
            }
            if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
                OPatchEnv.setArgumentError(true
                    , "This OPatch does not enables cas, no need to run disablecas.");
                return (IOPatchSession)null;
            }
        } else if (sType.equals("checkintegrity") && !isHelp) {
            // Both integrity commands are refused when Feature.CAS is not supported, even though
            // they were accepted as command words earlier only in that case.
            if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
                OPatchEnv.setArgumentError(true
                    , "CAS is not enabled - checkintegrity command is not supported");
                return (IOPatchSession)null;
            }
        } else if (sType.equals("restoreintegrity") && !isHelp) {
            if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
                OPatchEnv.setArgumentError(true
                    , "CAS is not enabled - restoreintegrity command is not supported");
                return (IOPatchSession)null;
            }
        } 
        else if (sType.equals("apply") && !isHelp) {
                // Outside help mode apply does not return an apply session. The current directory,
                // with no location word, or the given path must pass validateApplyPatch, and the
                // call is turned into util napply with that path as the base directory. The APPLY
                // and APPLYDEPLOY returns near the end are therefore reached in help mode only.
                if (otherArgs.length == 1) {
                    try {
                        File tmpF = new File(".");
                        String tmpStr = tmpF.getCanonicalPath();
                        if ( !validateApplyPatch(tmpStr) )
                        {
                            ZOPErrorMessage.printErrorMessage(51);
                            OPatchEnv.setArgumentError(true, "Patch location is not valid for apply");
                            return (IOPatchSession)null;                            
                        }
                        OUSession.phbasedir(tmpStr);
                        OPatchEnv.setNApplyBaseDir(tmpStr);
                        OPatchEnv.setSessionType("util");
                        OPatchEnv.setUtilOption("napply");
                        return OPatchSession.UTIL;
                    }catch (IOException e) {
                        File tmpF = new File(".");
                        String tmpStr = tmpF.getAbsolutePath();
                        if ( !validateApplyPatch(tmpStr) )
                        {
                            ZOPErrorMessage.printErrorMessage(51);
                            OPatchEnv.setArgumentError(true, "Patch location is not valid for apply");
                            return (IOPatchSession)null;
                        }
                        OUSession.phbasedir(tmpStr);
                        OPatchEnv.setNApplyBaseDir(tmpStr);
                        OPatchEnv.setSessionType("util");
                        OPatchEnv.setUtilOption("napply");
                        return OPatchSession.UTIL;
                    }
                } else if ( otherArgs.length == 2 ) {
                    // An explicit location must exist. Canonicalisation is preferred, and the text
                    // as typed is used if it throws.
                    File tmpF = new File(otherArgs[1]);
                    if ( !tmpF.exists()) {
                        ZOPErrorMessage.printErrorMessage(50);
                        OPatchEnv.setArgumentError(true, "Patch Location not valid");
                        return (IOPatchSession)null;
                    }
                    try {
                        String tmpStr = tmpF.getCanonicalPath();
                        if ( !validateApplyPatch(tmpStr) )
                        {
                            ZOPErrorMessage.printErrorMessage(51);
                            OPatchEnv.setArgumentError(true, "Patch location is not valid for apply");
                            return (IOPatchSession)null;
                        }
                        OUSession.phbasedir(tmpStr);
                        OPatchEnv.setNApplyBaseDir(tmpStr);
                        OPatchEnv.setSessionType("util");
                        OPatchEnv.setUtilOption("napply");
                        return OPatchSession.UTIL;
                    } catch (IOException e) {
                        String tmpStr = otherArgs[1];
                        if ( !validateApplyPatch(tmpStr) )
                        {
                            ZOPErrorMessage.printErrorMessage(51);
                            OPatchEnv.setArgumentError(true, "Patch location is not valid for apply");
                            return (IOPatchSession)null;
                        }
                        OUSession.phbasedir(tmpStr);
                        OPatchEnv.setNApplyBaseDir(tmpStr);
                        OPatchEnv.setSessionType("util");
                        OPatchEnv.setUtilOption("napply");
                        return OPatchSession.UTIL;
                    }
                } else {
                    OPatchEnv.setSyntaxError(true,"Unrecognized Option for Apply");
                    return (IOPatchSession)null;
                }
        } else if (OPatchEnv.getSessionType().equals("rollback") && !isHelp){
            // Outside help mode rollback also ends in this branch, mostly as util nrollback; no
            // positional word beyond the command is allowed.
            if (otherArgs.length > 1) {
                OPatchEnv.setSyntaxError(true, "Unrecognized Option for Rollback");
                return (IOPatchSession)null;
            }
            String s = 	(String)parser.getOptionValue(patchid);
            String [] patchIDs =OPatchEnv.getUserSuppliedPatchIDs();
            // With -all_subpatches and ids already supplied, for example through -idfile, the
            // first supplied id takes the place of the -id value.
            if(OPatchEnv.isAll_Subpatches() && OPatchEnv.isUserSuppliedPatchIDs()){
                s = patchIDs[0];    
            }
            
            if(s==null){
                OPatchEnv.setSyntaxError(true, "Please provide valid Patch ID for rollback using 'id' option.");
                return (IOPatchSession)null;
            }
            // Exactly one id is required; for example, -id 111,222 gives two tokens and ends with
            // a syntax error quoting the value.
            StringTokenizer tk = new StringTokenizer(s, " ,");
            int manyPatchesGiven = tk.countTokens();
            if ( manyPatchesGiven == 1 ) {
                try{
                    String oracleHomePath = OPatchEnv.getOracleHome();
                    String rbPatchID = OPatchEnv.getRollbackPatchid();
                    if (OPatchEnv.isAll_Subpatches()){
                        rbPatchID = s;
                    }

                    if( rbPatchID==null || rbPatchID.equals("") ){
                        OPatchEnv.setSyntaxError(true, "Please provide valid Patch ID for rollback using 'id' option.");
                        return (IOPatchSession)null;
                    }

                    // An id with an underscore, such as 12345_fr, is treated as a possible
                    // language patch when a file map location was found, and the three-argument
                    // lookup returns both the location and the id to use. Otherwise the id with
                    // _en appended, such as 12345_en, is looked up, and its location replaces the
                    // first one when it exists.
                    String tmpStr = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, rbPatchID);
                    boolean maybeLang = false;
                    if( tmpStr!=null){
                        StringTokenizer tk2 = new StringTokenizer(rbPatchID, "_");
                        if( tk2 != null){
                            int noTokens = tk2.countTokens();
                            if (noTokens >= 2) maybeLang = true;
                        }
                    }
                    if ( maybeLang ){
                        String[] inputs = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, rbPatchID, true);
                        tmpStr = inputs[0];
                        OPatchEnv.setRollbackPatchid(inputs[1]);
                    } else {
                        String[] inputs = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, rbPatchID + "_en", true);
                        String basePatchLoc = inputs[0];

                        File tmpF = new File(basePatchLoc);
                        tmpF = tmpF.getCanonicalFile();
                        if ( tmpF.exists() ){ // base patch exists
                            tmpStr = inputs[0];
                        }

                    }
                    // The chosen location must exist in canonical form, or the call ends with the
                    // OUI-67129 message; otherwise it becomes the patch location.
                    File tmpF = new File(tmpStr);
                    tmpF = tmpF.getCanonicalFile();
                    if(!tmpF.exists()){
                        OPatchEnv.setArgumentError(true, OLogger.getString("OUI-67129"));
                        return null;
                    }

                    //this section is essentially rollback composite

                    OPatchEnv.setPatchloc(tmpF.toString());

                    // check if this patch belongs to a composite
                    // we are using the field "active" to check if this patch is a composite constituent.
                    if (CompositePatchObject.getActiveField(oracleHomePath, rbPatchID) != null){
                        // check if this is active constituent
                        String activeConstituent = CompositePatchObject.getActiveConstituent(oracleHomePath, rbPatchID);
                        // Rolling back a composite constituent other than the active one is
                        // refused, with the same message as in the nrollback branch.
                        if ( !(rbPatchID.equals(activeConstituent)) ) {
                            OPatchEnv.setArgumentError(true,
                                                       "ERROR: OPatch would not rollback a sub-patch that is not active. The patch id "
                                                       + rbPatchID
                                                       + " is a sub-patch of the active composite "
                                                       + activeConstituent
                                                       + ". OPatch will not rollback patch(es) "
                                                       + rbPatchID
                                                       + " until you have rolled back "
                                                       + activeConstituent
                                                       + ".");
                            return null;
                        }

                        String[] constituentsToRollback = null;
                        // -all_subpatches rolls back the composite's whole automatic rollback
                        // order; otherwise getConstituentsToRollback decides which constituents
                        // go.
                        if (OPatchEnv.isAll_Subpatches()){
                            ArrayList allSubPatches=CompositePatchObject.getCompositeAutoRBOrder(rbPatchID,oracleHomePath);
                            constituentsToRollback=new String[allSubPatches.size()];
                            allSubPatches.toArray(constituentsToRollback);
                        }
                        else {
                            constituentsToRollback = CompositePatchObject.getConstituentsToRollback(oracleHomePath, rbPatchID);
                        }
                        
                        try {
                            int all_subpatches_num = CompositePatchObject.getCompositeAutoRBOrder(rbPatchID,oracleHomePath).size();
                            if (constituentsToRollback.length == all_subpatches_num)
                                OPatchEnv.setInactivePSUTrainRollback(true);
                        } catch (Exception ex){
                            OPatchEnv.setInactivePSUTrainRollback(false);
                        }
                        // The constituents replace the supplied ids, and the call becomes util
                        // nrollback with the composite-rollback flag and the active id set.
                        OPatchEnv.setUserSuppliedPatchIDs(constituentsToRollback);
                        
                        //define the session to be util nrollback
                        // with the option given to the constituents.
                        OPatchEnv.setSessionType("util");
                        OPatchEnv.setUtilOption("nrollback");

                        // set OPatch env to inform that this is a composite rollback
                        OPatchEnv.setCompositeRollback(true);

                        OPatchEnv.setCompositeActiveID(activeConstituent);
                        return OPatchSession.UTIL;

                    } else {
                        //-all_subpatches is only valid for composite patches
                        if (OPatchEnv.isAll_Subpatches()) {                            
                            OPatchEnv.setSyntaxError(true, "ERROR: '-all_subpatches' option is only valid for composite patches.");
                            
                        }
                        // A patch outside any composite is rolled back on its own as util
                        // nrollback, with a one-element id list.
                        String[] rbPatchIDs = new String[1];
                        rbPatchIDs[0] = rbPatchID;
                        OPatchEnv.setUserSuppliedPatchIDs(rbPatchIDs);

                        OPatchEnv.setSessionType("util");
                        OPatchEnv.setUtilOption("nrollback");
                        return OPatchSession.UTIL;
                    }
                } catch (Exception e){
                    OPatchEnv.setArgumentError(true, "Patch not present in the Oracle Home, Rollback cannot proceed");
                    return null;
                }
            } else {
                StringBuffer eMsg = new StringBuffer("Unrecognized Command or Option");
                eMsg.append(". Please specify only one patch ID for rollback operation.\n");
                eMsg.append("Your option is ").append(s).append("   \n");
                OPatchEnv.setSyntaxError(true,eMsg.toString());
                return (IOPatchSession)null;
            }

        } else if (OPatchEnv.getSessionType().equals("update")) {

                // update returns UPDATE without further checks, in help mode as well.
                return OPatchSession.UPDATE;

        } else if (OPatchEnv.getSessionType().equals("createview")) {
                                
            // Outside help mode, createview needs -view_id, -view_dir and -tag_id, and each
            // missing one is reported on its own.
            if(!OPatchEnv.isHelp()) {
                if ( parser.getOptionValue(viewId) == null ) {
                    OPatchEnv.setArgumentError(true, "Please specify a valid \"-view_id\" option.");
                    return (IOPatchSession)null;
                }
                if ( parser.getOptionValue(viewDir) == null ) {
                    OPatchEnv.setArgumentError(true, "Please specify a valid \"-view_dir\" option.");
                    return (IOPatchSession)null;
                }
                if ( parser.getOptionValue(tagId) == null ) {
                    OPatchEnv.setArgumentError(true, "Please specify a valid \"-tag_id\" option.");
                    return (IOPatchSession)null;
                }
            }
            
            // The CAS view and repository sessions are created afresh on each call, unlike the
            // shared OPatchSession constants returned elsewhere in this method.
            return new CreateSession();
            
        } else if (OPatchEnv.getSessionType().equals("lsviews")) {
            
            return new ListSession();
            
        } else if (OPatchEnv.getSessionType().equals("synchview")) {
            
            // synchview needs -view_id and -tag_id outside help mode.
            if(!OPatchEnv.isHelp() && parser.getOptionValue(viewId) == null  ) {
                OPatchEnv.setArgumentError(true, "Please specify a valid \"-view_id\" option.");
                return (IOPatchSession)null;
            }
            if(!OPatchEnv.isHelp() && parser.getOptionValue(tagId) == null  ) {
                OPatchEnv.setArgumentError(true, "Please specify a valid \"-tag_id\" option.");
                return (IOPatchSession)null;
            }
            return new SynchSession();
            
        } else if (OPatchEnv.getSessionType().equals("destroyview")) {
            
            // destroyview needs only -view_id outside help mode.
            if(!OPatchEnv.isHelp() &&  parser.getOptionValue(viewId) == null  ) {
                OPatchEnv.setArgumentError(true, "Please specify a valid \"-view_id\" option.");
                return (IOPatchSession)null;
            }
            return new DestroySession();
            
        } else if (OPatchEnv.getSessionType().equals("detach")){
            
            return new DetachSession();
            
        } else if (OPatchEnv.getSessionType().equals("attach")){
            
            return new AttachSession();
            
        } else if (OPatchEnv.getSessionType().equals("tagbranch")){
            
            // tagbranch needs only -tag_id outside help mode.
            if( !OPatchEnv.isHelp() && parser.getOptionValue(tagId) == null ) {
                OPatchEnv.setArgumentError(true, "Please specify a valid \"-tag_id\" option.");
                return (IOPatchSession)null;
            }
            return new TagbranchSession();
            
        } else if (OPatchEnv.getSessionType().equals("cleanup")){
            
            return new CleanupSession();
            
        } else if (OPatchEnv.getSessionType().equals("iscasrepospresent")){

            return new IsCasReposPresentSession();
            
        }

        // apply and rollback reach this point only in help mode, and they return their deploy
        // variants when auto mode is on.
        if (sType.equals("apply")) {
            if ( OPatchEnv.getisAuto() ){
                return OPatchSession.APPLYDEPLOY;
            }
            return OPatchSession.APPLY;
        } else if (sType.equals("rollback")) {
            if ( OPatchEnv.getisAuto() ){
                return OPatchSession.ROLLBACKDEPLOY;
            }
            return OPatchSession.ROLLBACK;
        } else if (sType.equals("version")) {
            return OPatchSession.VERSION;
        } else if (sType.equals("lsinventory") || arg.equals("lsinv")) {
            return OPatchSession.LSINVENTORY;
        } else if (sType.equals("lspatches")) {
            return OPatchSession.LSPATCHES;
        } else if (sType.equals("query")) {
            return OPatchSession.QUERY;
        } else if (sType.equals("fmw")){
            return OPatchSession.FMW;
        } else if (sType.equals("version")){
            // if it's not -help...
            return (IOPatchSession) null;
        } else if (sType.equals("util")){
            // The read-only flag is set only to true in this method, and only for sub-commands
            // that OUSession.isReadOnly reports as read-only.
            if ( isUtilReadOnly ) OPatchSession.UTIL.setReadOnly(true);
            return OPatchSession.UTIL;
        } else if (sType.equals("prereq")){
            return OPatchSession.PREREQ;
        } else if (sType.equals("enablecas")) {
            return OPatchSession.ENABLECAS;
        } else if (sType.equals("disablecas")) {
            return OPatchSession.DISABLECAS;
        } else if (sType.equals("checkintegrity")) {
            return OPatchSession.CHECKINTEGRITY;
        } else if (sType.equals("restoreintegrity")) {
            return OPatchSession.RESTOREINTEGRITY;
        }
        else {
            return (IOPatchSession)null;
        }
    }

    private static boolean validateApplyPatch( String patchLoc )
    {
        // Reports whether a location can be applied. A directory is scanned by substring for
        // entries containing etc and files, and a name ending in .zip is accepted by its name
        // alone. The caller has already checked existence where a word was given.
        boolean hasEtc = false; boolean hasFile = false; boolean isComp = false;
        boolean isZip = false;
        File f = new File(patchLoc);
        // .zip files are accepted for apply
        isZip = patchLoc.endsWith(".zip");
        if ( f.exists() && f.isDirectory() ) {
            String [] subDirs = f.list();
            for (int i = 0; subDirs != null && i < subDirs.length; i++) {
                String entry = subDirs[i];
                if (entry.indexOf("etc") != -1) {
                    hasEtc = true;
                } else if (entry.indexOf("files") != -1) {
                    hasFile = true;
                }
            }
        }

        String compositeXmlLocation = "";
        try {
            // validateComposite runs for every location, zip files included. An exception from it
            // makes the location invalid and records its message as the argument error, even when
            // the other tests would pass.
            compositeXmlLocation = CompositePatchObject.validateComposite(patchLoc);
        } catch (RuntimeException e) {                                       
            OPatchEnv.setArgumentError(true,e.getMessage());
            return false;
        }               

        File compositeFile = new File(compositeXmlLocation);
        if ( compositeFile.exists() ){
            isComp = true;
        }

        // The location passes when a composite file exists, when it has both etc and files
        // entries, or when its name ends in .zip.
        if ( isComp || (hasEtc && hasFile) || isZip ) {
            return true;
        } else {
            return false;
        }
    }

    private static String[] processOPatchProperties(String[] otherArgs){
        // Splits the positional words into properties and plain words. A word with at least two
        // non-empty parts around = is stored as a property, and every other word is returned in
        // its original order.
        OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() begins"));

        String[] nonPropArgs = new String[0];

        // A null or empty input returns an empty array without touching the OPatchEnv properties.
        if(otherArgs == null || otherArgs.length==0){
            OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() ends"));
            return nonPropArgs;
        }

        ArrayList nonPropList = new ArrayList();
        Properties cmdProp = OPatchEnv.getOPatchProperties();

        for(int i=0; i<otherArgs.length; i++){
            String s = otherArgs[i];
            // StringTokenizer skips empty tokens, so =x and a= each have one token and stay plain
            // words, while a==b counts as the pair (a, b).
            StringTokenizer tk = new StringTokenizer(s, "=");
            int size = tk.countTokens();
            String[] propertyPair = new String[2]; propertyPair[1]="";propertyPair[0]="";
            int j = 0;
            while (tk.hasMoreTokens()) {
                // It is possible that values of a property
                // can contain the another equal(s).
                if ( j <= 1 ) {
                    // The first two tokens fill the name and the value; later tokens are appended
                    // to the value with = restored, so a=b=c gives (a, b=c).
                    propertyPair[j] = tk.nextToken();
                } else {
                    StringBuffer tempBuff = new StringBuffer(propertyPair[1]);
                    tempBuff.append("=");
                    tempBuff.append(tk.nextToken());
                    propertyPair[1] = tempBuff.toString();
                }
                j++;
            }

            // if it were to have a (<property>,<value>) pair,
            // then size has to be at least 2
            if ( size >= 2 ) {
                StringBuffer buff = new StringBuffer(
                    "CmdLineParser detects (<Property>, <Value>) pair: (\""
                    ); 
                buff.append(propertyPair[0]);
                buff.append("\", \"");
                buff.append(propertyPair[1]);
                buff.append("\")");
                OLogger.verbose(null, buff);

                // A later word with the same property name overwrites the earlier value.
                cmdProp.setProperty(propertyPair[0], propertyPair[1]);
            } else {
                nonPropList.add(otherArgs[i]);
            }
        }
        // The properties object is passed back to OPatchEnv whether or not a pair was found.
        OPatchEnv.setOPatchProperties(cmdProp);
        if (nonPropList.size() > 0) {
            nonPropArgs = new String[nonPropList.size()];
            nonPropList.toArray(nonPropArgs);
        }

        OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() ends"));
        return nonPropArgs;
    }

    /**
     * Runs parse on the process arguments and discards the returned session, so only the changes
     * to OPatchEnv and the log remain.
     */
    public static void main(String[] args) {
        new CmdLineParser();
        parse(args);
    }
}
