/*
 * Holds the fixed text the patching program works with: command and option names, system property
 * and environment variable names, file and directory names, XML element and attribute names, shell
 * and SQL snippets, and user messages. It also has three small methods that return a Windows or a
 * Unix form. Fields built only from literals are compile-time constants, which the Java compiler
 * copies into every class that reads them, so changing one of their values means those classes
 * must be recompiled too. Fields built from File.separator, Calendar or array initializers are
 * computed when this class initializes, on whatever platform it is running on. The three methods
 * ask OPatchEnv which operating system this is, and getEnvScriptString also records its result in
 * a private static field.
 */
package oracle.opatch;

import java.io.File;
import java.util.Calendar;

/**
 * Has no instance state and declares no constructor, so only the default public one exists. The
 * fields that are not final are the protected option arrays and the private getEnvScript string;
 * every other field is final.
 */
public class StringResource {
    public static final String OPATCH_NAME = "OPatch";

    /**
     * Two prefixes for log names: this one for the main commands and LOG_FILE_OBREPO_PREFIX for
     * the obrepo command set, which has its own help file and supported-command list further down.
     */
    public static final String LOG_FILE_PREFIX = "opatch";

    public static final String LOG_FILE_OBREPO_PREFIX = "obrepo";

    /**
     * This version string has two dot-separated parts, while most version strings further down,
     * such as MIN_OUI_EMDROOT and TWELVE_G_VERSION, have five.
     */
    public static final String OUI_REQUIRED_VERSION = "10.2";

    public static final String OUI_VERSION_BUNDLE_KEY = "OUIVersion";

    public static final String OUI_VERSION_INIT_KEY = "INSTALLER_VERSION";

    /**
     * LOG_TAG is six characters long, so a nine-character tag, as given by LOG_TAG_LENGTH, leaves
     * room for three more characters after it; for example 'OUI-67' followed by '000' is nine
     * characters and has the same digits as LOG_TAG_START.
     */
    public static final String LOG_TAG = "OUI-67";

    public static final int LOG_TAG_LENGTH = 9;

    public static final int LOG_TAG_START = 67000;

    /**
     * Ends with a colon and a space, so text appended to it reads as a label; for example
     * ENTER_METHOD + "apply" gives 'ENTERING METHOD: apply'. EXIT_METHOD has the same shape.
     */
    public static final String ENTER_METHOD = "ENTERING METHOD: ";

    public static final String EXIT_METHOD = "EXITING METHOD: ";

    public static final String OPERATION = "Operation";

    /**
     * The same text "apply" is also held by APPLY_MODE, POST_APPLY, PRE_APPLY, INIT_APPLY and
     * SQL_APPLY_ATTR. These are separate constants, so changing one of them does not change the
     * others.
     */
    public static final String APPLY = "apply";

    /**
     * The text "rollback" is shared in the same way with ROLLBACK_MODE, POST_ROLLBACK,
     * PRE_ROLLBACK, INIT_ROLLBACK and SQL_ROLLBACK_ATTR.
     */
    public static final String ROLLBACK = "rollback";

    public static final String LSINVENTORY = "lsinventory";

    /**
     * Short form of LSINVENTORY. It has the same text as LSOUTPUT_DIR, so the command word and
     * that directory name are spelled identically.
     */
    public static final String LSINV = "lsinv";

    public static final String LSPATCHES = "lspatches";

    public static final String QUERY = "query";

    public static final String UTIL = "util";

    public static final String HELP = "help";

    public static final String VERSION = "version";

    /**
     * The dashed forms are the bare option names with a leading dash: "-" + CMD_OPTION_HELP equals
     * MINUS_HELP, and "-" + CMD_OPTION_HELP_SHORT equals MINUS_HELP_SHORT.
     */
    public static final String MINUS_HELP = "-help";

    /**
     * Dashed counterpart of FMW and CMD_OPTION_FMW, both of which hold the bare text "fmw".
     */
    public static final String MINUS_FMW = "-fmw";

    public static final String MINUS_HELP_SHORT = "-h";

    public static final String PREREQ = "prereq";

    public static final String CLEANUP = "cleanup";

    public static final String NAPPLY = "napply";

    public static final String NROLLBACK = "nrollback";

    /**
     * Same text as CMD_OPTION_FMW and PRODUCT_FAMILY_FMW, and the same subdirectory name as
     * FMW_SCRIPTS_SUBDIR.
     */
    public static final String FMW = "fmw";

    /**
     * Like the other command words in this block, this one is all lower case, so a case-sensitive
     * comparison against user input matches only lower-case spelling.
     */
    public static final String GETAUTOROLLBACK = "getautorollback";
    
    public static final String COMPARE = "compare";

    public static final String UPDATE = "update";

    /**
     * The Java names of these view commands are shorter than their text. Each command's text plus
     * HELP_UTIL_COMMON gives its help file name; for example "createview" + "_help.txt" is
     * HELP_CREATE_FILE, and "lsviews" + "_help.txt" is HELP_LIST_FILE.
     */
    public static final String CREATE = "createview";

    public static final String LIST = "lsviews";

    public static final String SYNCH = "synchview";

    public static final String GETENV = "getenv";

    public static final String DESTROY = "destroyview";
    
    /**
     * DETACH, ATTACH and TAGBRANCH follow the same pattern: the text plus "_help.txt" gives
     * HELP_DETACH_FILE, HELP_ATTACH_FILE and HELP_TAGBRANCH_FILE.
     */
    public static final String DETACH = "detach";
    
    public static final String ATTACH = "attach";

    public static final String TAGBRANCH = "tagbranch";

    public static final String ISCASREPOSPRESENT = "iscasrepospresent";

    public static final String ENABLECAS = "enablecas";

    public static final String DISABLECAS = "disablecas";

    /**
     * CHECKINTEGRITY and RESTOREINTEGRITY each have a help file named by their text plus
     * "_help.txt", given by HELP_CHECKINTEGRITY_FILE and HELP_RESTOREINTEGRITY_FILE.
     */
    public static final String CHECKINTEGRITY = "checkintegrity";

    public static final String RESTOREINTEGRITY = "restoreintegrity";

    /**
     * Four jar file names held in an array. The final modifier fixes only the array reference, not
     * its elements. "srvm.jar" also appears on its own as SRVM_JAR and GI_SRVM_JAR.
     */
    public static final String[] REQUIRED_JLIBS = { "OraInstaller.jar",
            "srvm.jar", "share.jar", "xmlparserv2.jar" };

    public static final String UNKNOWN_OPTION = "Unrecognized Command or Option";

    /**
     * Fully qualified class names held as plain text. No import ties this class to them, so the
     * compiler does not check that they exist; only a lookup at run time would reveal a mistyped
     * name.
     */
    public static final String UTIL_PACKAGE_CLASS_ENTRY_POINT = "oracle.opatch.opatchutil.OUSession";

    public static final String GIUTIL_PACKAGE_CLASS_ENTRY_POINT = "oracle.opatch.gi.GIPatchingUtil";
    
    public static final String ORACLE_OPATCH_GI_GIPATCHINGSESSIONINFO = "oracle.opatch.gi.GIPatchingSessionInfo";
    /**
     * Binary names of nested classes, which use '$' between the outer and inner class, the form
     * that Class.forName expects. The six entries are in the same order (String, Boolean, Integer,
     * Stringteger, Double, RawString) as the six arrays in UTIL_OPTIONS and UTIL_LITERAL_OPTIONS.
     */
    public static final String[] UTIL_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME = new String[] {
            "oracle.opatch.opatchutil.CmdLineOptions$StringArguments",
            "oracle.opatch.opatchutil.CmdLineOptions$BooleanArguments",
            "oracle.opatch.opatchutil.CmdLineOptions$IntegerArguments",
            "oracle.opatch.opatchutil.CmdLineOptions$StringtegerArguments",
            "oracle.opatch.opatchutil.CmdLineOptions$DoubleArguments",
            "oracle.opatch.opatchutil.CmdLineOptions$RawStringArguments" };

    /**
     * Has no initializer, so it is null until some code assigns it. This is the first of six util
     * option arrays, one for each argument kind, in the order of
     * UTIL_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME.
     */
    protected static OPatchCmdLineParser.Option[] utilRuntimeStringOptions;

    protected static OPatchCmdLineParser.Option[] utilRuntimeBooleanOptions;

    protected static OPatchCmdLineParser.Option[] utilRuntimeIntegerOptions;

    protected static OPatchCmdLineParser.Option[] utilRuntimeStringtegerOptions;

    protected static OPatchCmdLineParser.Option[] utilRuntimeDoubleOptions;

    protected static OPatchCmdLineParser.Option[] utilRuntimeRawStringOptions;

    /**
     * Each slot holds the value its field had when this initializer ran during class
     * initialization. Since the six fields above have no initializers, every slot starts null, and
     * a later assignment to one of the fields does not change the slot already stored here.
     */
    public static final OPatchCmdLineParser.Option[][] UTIL_OPTIONS = {
            StringResource.utilRuntimeStringOptions,
            StringResource.utilRuntimeBooleanOptions,
            StringResource.utilRuntimeIntegerOptions,
            StringResource.utilRuntimeStringtegerOptions,
            StringResource.utilRuntimeDoubleOptions,
            StringResource.utilRuntimeRawStringOptions };

    /**
     * Has no initializer, so it is null until assigned. This is the first of six literal-argument
     * arrays, in the same order as UTIL_OPTIONS.
     */
    protected static String[] UTIL_SESSION_STRING_ARGUMENT;

    protected static String[] UTIL_SESSION_BOOLEAN_ARGUMENT;

    protected static String[] UTIL_SESSION_INTEGER_ARGUMENT;

    protected static String[] UTIL_SESSION_STRINGTEGER_ARGUMENT;

    protected static String[] UTIL_SESSION_DOUBLE_ARGUMENT;

    protected static String[] UTIL_SESSION_RAWSTRING_ARGUMENT;

    /**
     * Works like UTIL_OPTIONS: it captures the six UTIL_SESSION fields as they were during class
     * initialization, which is null for each of them, and does not follow later assignments to
     * those fields.
     */
    public static final String[][] UTIL_LITERAL_OPTIONS = {
            StringResource.UTIL_SESSION_STRING_ARGUMENT,
            StringResource.UTIL_SESSION_BOOLEAN_ARGUMENT,
            StringResource.UTIL_SESSION_INTEGER_ARGUMENT,
            StringResource.UTIL_SESSION_STRINGTEGER_ARGUMENT,
            StringResource.UTIL_SESSION_DOUBLE_ARGUMENT,
            StringResource.UTIL_SESSION_RAWSTRING_ARGUMENT };

    /**
     * Class names held as text, like the util entry points above; the GI variant sits beside the
     * plain prereq one just as GIUTIL_PACKAGE_CLASS_ENTRY_POINT sits beside the util one.
     */
    public static final String PREREQ_PACKAGE_CLASS_ENTRY_POINT = "oracle.opatch.opatchprereq.PQSession";

    public static final String GIPREREQ_PACKAGE_CLASS_ENTRY_POINT = "oracle.opatch.gi.GIPatchingPrereq";
    
    public static final String NEXTGEN_METADATA_COMPONENT = "oracle.nextgen.metadata";

    /**
     * The prereq set has five kinds, one fewer than the util set, because it has no RawString
     * entry. The order matches PREREQ_OPTIONS and PREREQ_LITERAL_OPTIONS.
     */
    public static final String[] PREREQ_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME = new String[] {
            "oracle.opatch.opatchprereq.CmdLineOptions$StringArguments",
            "oracle.opatch.opatchprereq.CmdLineOptions$BooleanArguments",
            "oracle.opatch.opatchprereq.CmdLineOptions$IntegerArguments",
            "oracle.opatch.opatchprereq.CmdLineOptions$StringtegerArguments",
            "oracle.opatch.opatchprereq.CmdLineOptions$DoubleArguments" };

    /**
     * Null until assigned. This is the first of five prereq option arrays, in the order of
     * PREREQ_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME.
     */
    protected static OPatchCmdLineParser.Option[] prereqRuntimeStringOptions;

    protected static OPatchCmdLineParser.Option[] prereqRuntimeBooleanOptions;

    protected static OPatchCmdLineParser.Option[] prereqRuntimeIntegerOptions;

    protected static OPatchCmdLineParser.Option[] prereqRuntimeStringtegerOptions;

    protected static OPatchCmdLineParser.Option[] prereqRuntimeDoubleOptions;

    /**
     * Captures the five prereq option fields as they were during class initialization, so each
     * slot starts null and does not follow later assignments to the fields.
     */
    public static final OPatchCmdLineParser.Option[][] PREREQ_OPTIONS = {
            StringResource.prereqRuntimeStringOptions,
            StringResource.prereqRuntimeBooleanOptions,
            StringResource.prereqRuntimeIntegerOptions,
            StringResource.prereqRuntimeStringtegerOptions,
            StringResource.prereqRuntimeDoubleOptions };

    /**
     * Null until assigned. This is the first of five prereq literal-argument arrays.
     */
    protected static String[] PREREQ_SESSION_STRING_ARGUMENT;

    protected static String[] PREREQ_SESSION_BOOLEAN_ARGUMENT;

    protected static String[] PREREQ_SESSION_INTEGER_ARGUMENT;

    protected static String[] PREREQ_SESSION_STRINGTEGER_ARGUMENT;

    protected static String[] PREREQ_SESSION_DOUBLE_ARGUMENT;

    /**
     * Like PREREQ_OPTIONS, this array is a snapshot taken during class initialization of five
     * fields that have no initializers.
     */
    public static final String[][] PREREQ_LITERAL_OPTIONS = {
            StringResource.PREREQ_SESSION_STRING_ARGUMENT,
            StringResource.PREREQ_SESSION_BOOLEAN_ARGUMENT,
            StringResource.PREREQ_SESSION_INTEGER_ARGUMENT,
            StringResource.PREREQ_SESSION_STRINGTEGER_ARGUMENT,
            StringResource.PREREQ_SESSION_DOUBLE_ARGUMENT };

    /**
     * The three option-handler names share the text "defaultOption" and the two argument-handler
     * names share "defaultArgument". Only the GIUTIL and PREREQ option handlers are public; the
     * rest are protected.
     */
    protected static final String UTIL_DEFAULT_OPTION_HANDLER = "defaultOption";
    
    public static final String GIUTIL_DEFAULT_OPTION_HANDLER = "defaultOption";

    protected static final String UTIL_DEFAULT_ARGUMENT_HANDLER = "defaultArgument";

    public static final String PREREQ_DEFAULT_OPTION_HANDLER = "defaultOption";

    protected static final String PREREQ_DEFAULT_ARGUMENT_HANDLER = "defaultArgument";

    /**
     * Equals String.class.getName(), so it can be compared with a class or parameter type name
     * reported at run time.
     */
    public static final String JAVA_LANG_STRING = "java.lang.String";

    public static final String APPLY_MODE = "apply";

    public static final String ROLLBACK_MODE = "rollback";

    /**
     * Unlike APPLY_MODE and ROLLBACK_MODE, this mode text contains spaces, so it cannot be used as
     * a single command-line word.
     */
    public static final String AUTO_ROLLBACK_MODE = "auto rolled back";

    /**
     * All six entries are lower case. 'fail' is contained in 'failed', and 'error' is contained in
     * 'fatal error', so any substring test that matches a longer entry also matches the shorter
     * one.
     */
    public static final String[] ERROR_STRINGS = { "error", "failed", "fatal",
            "fail", "fatal error", "warning" };

    // System property name which stores the OUI Location on the system.
    public static final String SYSTEM_PROPERTY_OUI_LOC = "oracle.installer.oui_loc";

    /**
     * Property names here carry either an 'oracle.installer.' or an 'OPatch.' prefix. A few, such
     * as the TRACING names and OPATCH_DIRECT_SRVM, use neither, so a search by prefix will not
     * find them.
     */
    public static final String SYSTEM_PROPERTY_INV_PTR_LOC = "oracle.installer.invPtrLoc";

    public static final String SYSTEM_PROPERTY_STARTUP_LOC = "oracle.installer.startup_location";

    public static final String SYSTEM_PROPERTY_CLUSTER_ABLE = "oracle.installer.clusterEnabled";

    public static final String SYSTEM_PROPERTY_JAVA_OH = "OPatch.ORACLE_HOME";

    public static final String SYSTEM_PROPERTY_PLATFORM_ID = "OPatch.PLATFORM_ID";

    /**
     * The standard JVM property that System.getProperty reads to get the operating system name. It
     * is the only JVM-defined name in this block.
     */
    public static final String SYSTEM_PROPERTY_OS_NAME = "os.name";

    public static final String SYSTEM_PROPERTY_OPATCH_DEBUG = "OPatch.DEBUG";

    public static final String SYSTEM_PROPERTY_APPLY_MAKE = "OPatch.MAKE";

    public static final String SYSTEM_PROPERTY_LIB_LOC = "oracle.installer.library_loc";

    /**
     * The two tracing names share the 'TRACING.' prefix, one ending in ENABLED and one in LEVEL.
     */
    public static final String SYSTEM_PROPERTY_SRVM_TRACING_ENABLED = "TRACING.ENABLED";

    public static final String SYSTEM_PROPERTY_SRVM_TRACING_LEVEL = "TRACING.LEVEL";

    /**
     * The property form of the no-fuser switch; OPATCH_NO_FUSER further down has the matching text
     * without a prefix.
     */
    public static final String SYSTEM_PROPERTY_OPATCH_NO_FUSER = "OPatch.NO_FUSER";

    public static final String SYSTEM_PROPERTY_OPATCH_DIRECT_SRVM = "OPATCH_DIRECT_SRVM";

    /**
     * Property-style name with the 'OPatch.' prefix, unlike OPATCH_PATH, which holds the bare
     * environment variable name "PATH".
     */
    public static final String OPATCH_PATH_PROPERTY = "OPatch.PATH";
    
    public static final String SYSTEM_PROPERTY_OPATCH_SKIP_VERIFY = "OPatch.SKIP_VERIFY";

    public static final String SYSTEM_PROPERTY_SA_HOME = "OPatch.SA_HOME";

    public static final String SYSTEM_PROPERTY_OPATCH_SKIP_PLATFORM = "OPatch.SKIP_VERIFY_PLATFORM";

    public static final String SYSTEM_PROPERTY_OPATCH_LOCALE = "OPatch.LOCALE";

    public static final String SYSTEM_PROPERTY_OPATCH_SKIP_VERIFY_SPACE = "OPatch.SKIP_VERIFY_SPACE";

    public static final String SYSTEM_PROPERTY_OPATCH_SKIP_VERIFY_OUI_VERSION_CHECK = "OPatch.SKIP_OUI_VERSION_CHECK";
    
    public static final String SYSTEM_PROPERTY_OPATCH_OBREPO_CHECK= "OPatch.OBREPO";
    
    public static final String SYSTEM_PROPERTY_PARALLEL_ON_FMW_OH = "OPatch.PARALLEL_ON_FMW_OH";
    
    /**
     * Shares the 'oracle.installer.' prefix with SYSTEM_PROPERTY_INV_PTR_LOC, but the two names
     * are separate keys.
     */
    public static final String SYSTEM_PROPERTY_CUSTOM_INV_PTR_LOC= "oracle.installer.custom_inventory";
    
    /**
     * Unlike its neighbours, this name has no prefix and is upper case with underscores, the same
     * style as OPATCH_LOG_PREPOST_ARGS.
     */
    public static final String OPATCH_OUI_PREREQ_DEBUG = "OPATCH_OUI_PREREQ_DEBUG";

    /**
     * The home-location properties from here to SYSTEM_PROPERTY_JAVA_CLASSPATH all use the
     * 'OPatch.' prefix followed by an upper-case name.
     */
    public static final String SYSTEM_PROPERTY_JAVA_MW_HOME = "OPatch.MW_HOME";

    public static final String SYSTEM_PROPERTY_JAVA_WL_HOME = "OPatch.WL_HOME";

    public static final String SYSTEM_PROPERTY_JDK_HOME = "OPatch.JDK_HOME";

    public static final String SYSTEM_PROPERTY_JAVA_COMMON_COMPONENTS_HOME = "OPatch.COMMON_COMPONENTS_HOME";

    public static final String SYSTEM_PROPERTY_JAVA_FMW_COMPONENT_HOME = "OPatch.FMW_COMPONENT_HOME";

    public static final String SYSTEM_PROPERTY_JAVA_WEBLOGIC_CLASSPATH = "OPatch.WEBLOGIC_CLASSPATH";

    public static final String SYSTEM_PROPERTY_SPACE_NEEDED = "OPatch.SPACE_NEEDED";

    public static final String SYSTEM_PROPERTY_JAVA_CLASSPATH = "OPatch.OPATCH_CLASSPATH";

    /**
     * A bare key name with no prefix, unlike the property names above it.
     */
    public static final String OUI_IS_NEXT_GEN = "isNextGen";

    /**
     * Class names held as text, so a mistake in them shows up only when a lookup by name happens
     * at run time.
     */
    public static final String NG_CLASS_NAME = "com.oracle.cie.gdr.external.OracleHomeInventory";

    public static final String NG_OHIHELPER_CLASS_NAME = "oracle.sysman.nextgen.inventory.OracleHomeInventoryHelper";

    /**
     * Five method names, all lower case, held as strings. Matching against them is by exact text.
     */
    public static final String[] PREREQ_SRVM_LOAD_METHODS = {
            "checkrollbacksid", "checkracnodelist", "checkforcrshomeifrac",
            "checkremotecommandinvocable", "checkremotecopyandremove"};

    // env property names
    public static final String OPATCH_PATH = "PATH";

    // Properties for the oui patch repository
    public static final String OPATCH_PLATFORM_ID = "OPATCH_PLATFORM_ID";

    /**
     * Bare counterpart of SYSTEM_PROPERTY_OPATCH_NO_FUSER, which spells the same switch with the
     * 'OPatch.' prefix.
     */
    public static final String OPATCH_NO_FUSER = "OPATCH_NO_FUSER";

    public static final String OPATCH_OUI_APPLICABLE_VERSION_XML = "opatch_oui_applicable_version.xml";

    /**
     * Placeholder tokens marked off with percent signs. HOME_DIRECTORY_NAME has the same text as
     * the private LITERAL_ORACLE_HOME_WINDOWS; PATCH_PATH and LITERAL_SYMBOL_NAME further down
     * follow the same percent-sign style.
     */
    public static final String HOME_DIRECTORY_NAME = "%ORACLE_HOME%";

    public static final String APPLICATION_DIRECTORY = "%APP_DIR%";

    public static final String VERSION_DIRECTORY_NAME = "%VERSION%";

    public static final String ORACLE_HOME = "ORACLE_HOME";

    /**
     * The two literals are joined at compile time, giving '$ORACLE_HOME', which is the same text
     * as LITERAL_ORACLE_HOME_UNIX.
     */
    public static final String DOLLAR_SIGN_ORACLE_HOME = "$" + "ORACLE_HOME";

    private static final String LITERAL_ORACLE_HOME_UNIX = "$" + "ORACLE_HOME";

    /**
     * Joins to '%ORACLE_HOME%', the form cmd uses to refer to a variable. It is returned by
     * getLiteralOracleHome on Windows.
     */
    private static final String LITERAL_ORACLE_HOME_WINDOWS = "%"
            + "ORACLE_HOME" + "%";

    /**
     * The restore and rollback script headers further down assign the variable OH, so '%OH%' and
     * '$OH' are references to that variable in cmd and shell syntax.
     */
    public static final String LITERAL_SHORT_OH_WINDOWS = "%OH%";

    public static final String LITERAL_SHORT_OH_UNIX = "$OH";

    public static final String LITERAL_SYMBOL_NAME = "%SYMBOL%";

    /**
     * Returns one of the two private constants depending on OPatchEnv.isWindows(): '%ORACLE_HOME%'
     * when it is true and '$ORACLE_HOME' otherwise. Each call returns the same string instance for
     * a given platform.
     */
    public static final String getLiteralOracleHome() {
        if (OPatchEnv.isWindows()) {
            return StringResource.LITERAL_ORACLE_HOME_WINDOWS;
        } else {
            return StringResource.LITERAL_ORACLE_HOME_UNIX;
        }
    }

    public static final String ONE_OFFS = "oneoffs";

    /**
     * Directory and file names under the inventory area. COMPS_XML and PRODUCT_XML are plain
     * names, not paths.
     */
    public static final String CONTENTS_XML = "ContentsXML";

    public static final String INVENTORY = "inventory";

    public static final String SAINVENTORY = "sainventory";

    public static final String COMPS_XML = "comps.xml";

    public static final String PRODUCT_XML = "product.xml";

    /**
     * Built with File.separator at class initialization, so it becomes 'jre/1.4.2' on Unix and
     * 'jre\1.4.2' on Windows.
     */
    public static final String JRE_DIRECTORY = "jre" + File.separator + "1.4.2";

    public static final String JDK_DIRECTORY = "jdk";

    /**
     * Starts with a separator, so it can be appended directly to a directory name. For example,
     * JDK_DIRECTORY + this gives 'jdk/bin/jar' on Unix, which is JDK_JAR_CMD_UNIX.
     */
    public static final String JDK_BIN_JAR_CMD_UNIX = File.separator + "bin"
            + File.separator + "jar";

    /**
     * The Windows form ends in 'jar.exe', the same text as JAR_CMD_WINDOWS; on Windows
     * JDK_JAR_CMD_WINDOWS becomes 'jdk\bin\jar.exe'.
     */
    public static final String JDK_BIN_JAR_CMD_WINDOWS = File.separator + "bin"
            + File.separator + "jar.exe";

    /**
     * Padded with a space on each side so it can sit between a command and its file; for example
     * JAR_CMD_UNIX + JAR_EXTRACT_OPTION + "a.jar" gives 'jar -xf a.jar'. JAR_UPDATE_OPTION and
     * JAR_C_OPTION are padded the same way.
     */
    public static final String JAR_EXTRACT_OPTION = " -xf ";

    public static final String JAR_UPDATE_OPTION = " -uf ";

    public static final String JAR_C_OPTION = " -C ";

    public static final String CURRENT_DIRECTORY = ".";

    /**
     * A relative path with no leading separator, 'cfgtoollogs/opatch' on Unix, so it has to be
     * joined onto a base directory.
     */
    public static final String CENTRAL_LOG_DIR = "cfgtoollogs" + File.separator
            + "opatch";

    public static final String LSOUTPUT_DIR = "lsinv";

    public static final String OUI_DIR = "oui";

    public static final String LIB_DIR = "lib";

    /**
     * Two library directory names: "modules" is also the text of CLASSPATH_MODULES, while "jlib"
     * is used by the other layout.
     */
    public static final String NG_JLIB_DIR = "modules";

    public static final String NONNG_JLIB_DIR = "jlib";

    /**
     * Built by joining two class-initialized strings, so it is not a compile-time constant; its
     * value depends on File.separator at run time.
     */
    public static final String JDK_JAR_CMD_UNIX = JDK_DIRECTORY
            + JDK_BIN_JAR_CMD_UNIX;

    public static final String JDK_JAR_CMD_WINDOWS = JDK_DIRECTORY
            + JDK_BIN_JAR_CMD_WINDOWS;

    public static final String AR_CMD = "ar";

    public static final String SU_CMD = "su";

    public static final String BASH_CMD = "bash";

    public static final String MAKE_CMD = "make";

    public static final String UNIX_AR_CMD = "unix_ar";

    public static final String LINUX_AR_CMD = "linux_ar";

    public static final String UNIX_MAKE_CMD = "unix_make";

    public static final String LINUX_MAKE_CMD = "linux_make";

    public static final String FUSER_CMD = "fuser";

    /**
     * Bare executable names, with no directory, unlike JDK_JAR_CMD_UNIX and JDK_JAR_CMD_WINDOWS,
     * which include the 'jdk/bin' part.
     */
    public static final String JAR_CMD_WINDOWS = "jar.exe";

    public static final String JAR_CMD_UNIX = "jar";

    public static final String MKPATCH_CMD = "mkpatch";

    public static final String SQLPLUS_CMD = "sqlplus";

    public static final String OPUTIL_CMD = "oputil";

    public static final String PTLPATCH_CMD = "ptlpatch";

    public static final String ORACLE_BINARY = "oracle";

    public static final String ORACLE_SID = "ORACLE_SID";

    public static final String PATCHGEN_CMD = "patchgen";

    /**
     * The patchgen options are held without a leading dash.
     */
    public static final String PATCHGEN_APPLY_PATCH_OPTION = "pi";

    public static final String PATCHGEN_ROLLBACK_PATCH_OPTION = "rb";

    public static final String BIN_PATH = File.separator + "bin";

    public static final String USR_BIN_PATH = File.separator + "usr"
            + File.separator + "bin";

    public static final String USR_CCS_BIN = File.separator + "usr"
            + File.separator + "ccs" + File.separator + "bin";

    /**
     * Ends with a colon and a space, so a value appended to it reads as the rest of the sentence.
     */
    public static final String PREFIX_LATEST_TIMESTAMP_INVENTORY = "The latest timestamp inventory got updated: ";

    public static final String POSTFIX_GMT = "GMT";

    public static final String DEFAULT_LOG_NAME = "default_log";

    /**
     * Each extension constant includes its leading dot, so a base name plus the constant gives a
     * file name; for example DEFAULT_LOG_NAME + LOG_FILE_EXTENTION gives 'default_log.log'.
     */
    public static final String LOG_FILE_EXTENTION = ".log";

    public static final String OUTPUT_FILE_EXTENTION = ".txt";

    public static final String OUTPUT_FILE_EXTENTION_XML = ".xml";

    public static final String LOG_FILE_SEPARATOR = "-";

    /**
     * A fixed forward slash on every platform, unlike the paths above that use File.separator.
     */
    public static final String XML_FILE_SEPARATOR = "/";

    // Command line arguments
    public static final String CMD_OPTION_PATCH_CHECKSUM = "patch_checksum";

    /**
     * The bare help option names; MINUS_HELP and MINUS_HELP_SHORT are these with a leading dash.
     */
    public static final String CMD_OPTION_HELP = "help";

    public static final String CMD_OPTION_HELP_SHORT = "h";

    public static final String CMD_OPTION_OH = "oh";

    public static final String CMD_OPTION_JRE = "jre";

    public static final String CMD_OPTION_JDK = "jdk";

    public static final String CMD_OPTION_VERBOSE = "verbose";

    public static final String CMD_OPTION_SILENT = "silent";

    public static final String CMD_OPTION_INVPTRLOC = "invptrloc";

    public static final String CMD_OPTION_DELAY = "delay";

    public static final String CMD_OPTION_RETRY = "retry";

    public static final String CMD_OPTION_FORCE = "force";

    public static final String CMD_OPTION_LOCAL = "local";

    public static final String CMD_OPTION_MINIMIZE_DOWNTIME = "minimize_downtime";

    public static final String CMD_OPTION_ALL_NODE = "all_nodes";

    public static final String CMD_OPTION_INTERACTIVE = "interactive";
    
    public static final String CMD_OPTION_ANALYZE = "analyze";

    /**
     * The Java name and the text differ: the option text is 'no_relink'.
     */
    public static final String CMD_OPTION_NOLINK = "no_relink";

    public static final String CMD_OPTION_NO_PRE_SCRIPT = "no_pre_script";

    public static final String CMD_OPTION_NO_POST_SCRIPT = "no_post_script";

    public static final String CMD_OPTION_NOPATCHGEN = "no_patchgen";

    public static final String CMD_OPTION_PRE = "pre";

    public static final String CMD_OPTION_POST = "post";

    /**
     * The three end markers all end with CMD_OPTION_COMMON_END's text; for example "opatch_pre" +
     * "_end" equals CMD_OPTION_PRE_END, and CMD_OPTION_INIT_END has the same shape.
     */
    public static final String CMD_OPTION_PRE_END = "opatch_pre_end";

    public static final String CMD_OPTION_POST_END = "opatch_post_end";

    /**
     * A suffix check against "_end" is true for CMD_OPTION_PRE_END, CMD_OPTION_POST_END and
     * CMD_OPTION_INIT_END alike.
     */
    public static final String CMD_OPTION_COMMON_END = "_end";

    public static final String CMD_OPTION_ID = "id";

    public static final String CMD_OPTION_PH = "ph";

    public static final String CMD_OPTION_PHBASEDIR = "phbasedir";

    public static final String CMD_OPTION_ALL = "all";

    public static final String CMD_OPTION_ALL_HOMES = "allhomes";

    public static final String CMD_OPTION_V2C = "v2c";

    public static final String CMD_OPTION_OHS = "ohs";

    public static final String CMD_OPTION_DETAIL = "detail";

    /**
     * "detail" is a prefix of "details", so any prefix-based match on the shorter option also
     * accepts the longer one.
     */
    public static final String CMD_OPTION_DETAILS = "details";

    public static final String CMD_OPTION_PHASE_ONE = "phase_one";

    public static final String CMD_OPTION_PHASE_TWO = "phase_two";

    /**
     * Unlike the other option names, this key is dot-separated.
     */
    public static final String CMD_OPTION_SCRIPTS_ENABLED_FOR_CAS = "allow.patch.script.execution";

    public static final String CMD_OPTION_GROUP_BY_DATE = "group_by_date";

    public static final String CMD_OPTION_SORT_BY_BUGS_FIXED = "bugs_fixed";

    public static final String CMD_OPTION_TRANSLATION_PATCH = "translation_patch";

    public static final String CMD_OPTION_PATCH = "patch";

    public static final String CMD_OPTION_PATCH_ID = "patch_id";

    public static final String CMD_OPTION_VERSION = "version";

    public static final String CMD_OPTION_INACTIVE = "inactive";

    public static final String CMD_OPTION_FORCE_CONFLICT = "force_conflict";

    public static final String CMD_OPTION_OPTIMIZE = "optimize";

    public static final String CMD_OPTION_AUTOROLLBACK_SUBSETS = "autorollback_subsets";

    /**
     * CMD_OPTION_PATCH_ASC and CMD_OPTION_BUG_ASC both hold "asc", and the two DESC constants both
     * hold "desc", so comparing text alone cannot tell the patch sort from the bug sort.
     */
    public static final String CMD_OPTION_PATCH_ASC = "asc";

    public static final String CMD_OPTION_PATCH_DESC = "desc";

    public static final String CMD_OPTION_BUG_ASC = "asc";

    public static final String CMD_OPTION_BUG_DESC = "desc";

    /**
     * "xml" is a prefix of "xmldiff", and CMD_OPTION_LSINV_TO_XML holds the same "xml" text.
     */
    public static final String CMD_OPTION_XML = "xml";

    public static final String CMD_OPTION_XMLDIFF = "xmldiff";

    public static final String CMD_OPTION_LAST_UPDATE = "last_update";

    public static final String CMD_OPTION_LSP_BUGS = "bugs";

    public static final String CMD_OPTION_LSP_VERIFY = "verify";

    public static final String CMD_OPTION_LSP_REQUIRED = "required";

    public static final String CMD_OPTION_LSP_QFILE = "qfile";

    /**
     * Mixed case; a case-sensitive comparison accepts only this exact spelling.
     * CMD_OPTION_GENERATESTEPS and CMD_OPTION_CUST_LOG_DIR are mixed case as well.
     */
    public static final String CMD_OPTION_CONFIG_FILE = "configFile";

    public static final String CMD_OPTION_MATCH = "match";

    public static final String CMD_OPTION_REPORT = "report";

    public static final String CMD_OPTION_REBOOT = "reboot";
    
    public static final String CMD_OPTION_NORESTART = "norestart";

    public static final String CMD_OPTION_GENERATESTEPS = "generateSteps";

    public static final String CMD_OPTION_DATABASE = "database";

    public static final String CMD_OPTION_NONROLLING = "nonrolling";

    // Logging option starts
    public static final String CMD_OPTION_LOGLEVEL = "loglevel";

    // Logging option ends

    public static final String CMD_OPTION_MAX_LOCKING_WAIT = "maxwait";

    /**
     * The skip and conflict options here are independent names; nothing in this class ties them
     * together.
     */
    public static final String CMD_OPTION_NO_BUG_SUPERSET = "no_bug_superset";

    public static final String CMD_OPTION_SKIP_SUBSET = "skip_subset";

    public static final String CMD_OPTION_SKIP_DUPLICATE = "skip_duplicate";

    public static final String CMD_OPTION_ERROR_ON_CONFLICT = "error_on_conflict";

    public static final String CMD_OPTION_SKIP_CONFLICT = "emsc";

    public static final String CMD_OPTION_SKIP_MISSING_COMP = "emsm";

    /**
     * Same text as CMD_OPTION_XML.
     */
    public static final String CMD_OPTION_LSINV_TO_XML = "xml";

    // opatch -lsnodes command line options
    public static final String CMD_OPTION_REMOTE_NODES = "remote_nodes";

    public static final String CMD_OPTION_LOCAL_NODE = "local_node";

    public static final String CMD_OPTION_SUPPLIED_NODES = "supplied_nodes";

    public static final String CMD_OPTION_CFS = "cfs";

    /**
     * Mixed case, unlike the node options around it.
     */
    public static final String CMD_OPTION_CREATE_RAC_FILE = "createracFile";

    public static final String CMD_OPTION_PROPERTY_FILE = "property_file";

    /**
     * These use a CMD_ prefix without OPTION but are option names of the same lower-case kind.
     */
    public static final String CMD_CONNECT_STRING = "connectstring";

    public static final String CMD_RUN_SQL = "runsql";

    public static final String CMD_OPTION_FMW = "fmw";

    public static final String CMD_SQL_SCRIPT = "sqlscript";

    public static final String CMD_PTL_SCHEMA = "ptlschema";

    public static final String CMD_PTL_P2 = "ptlp2";

    public static final String CMD_PTL_CONNECT = "ptlconnect";

    public static final String CMD_SID = "sid";

    /**
     * The query options fall into three groups by text prefix: 'get_' returns a value, 'is_' asks
     * a yes-or-no question, and 'has_' is used by CMD_HAS_SQL.
     */
    public static final String CMD_BASE_BUG = "get_base_bug";

    public static final String CMD_COMPONENT = "get_component";

    public static final String CMD_DATE = "get_date";

    public static final String CMD_OS = "get_os";

    public static final String CMD_PATCH_TYPE = "get_patch_type";

    public static final String CMD_IS_SQL_PATCH = "is_sql_patch";

    public static final String CMD_IS_FMW_ROLLING_PATCH = "is_fmw_rolling_patch";

    public static final String CMD_IS_FMW_FEATURE_BEARING_PATCH = "is_feature_bearing_patch";

    public static final String CMD_IS_ENGSYSTEM_PATCH = "is_system_patch";

    public static final String CMD_IS_ROLLING_PATCH = "is_rolling_patch";

    public static final String CMD_IS_ONLINE_PATCH = "is_online_patch";

    /**
     * Same text as ONLINE and as the middle part of ETC_ONLINE and FILES_ONLINE.
     */
    public static final String CMD_ONLINE = "online";

    public static final String CMD_IS_AUTO_PATCH = "is_auto_patch";

    public static final String CMD_IS_TRANSLATABLE_PATCH = "is_translatable_patch";

    public static final String CMD_PRODUCT_FAMILY = "get_product_family";

    public static final String CMD_PATCHING_MODEL = "get_patching_model";

    public static final String CMD_PATCH_LANGUAGE = "get_patch_language";

    public static final String CMD_IS_PORTAL_PATCH = "is_portal_patch";

    public static final String CMD_HAS_SQL = "has_sql";

    public static final String CMD_OPTION_INIT = "init";

    /**
     * This equals "opatch_init" + CMD_OPTION_COMMON_END, matching the pre and post end markers.
     */
    public static final String CMD_OPTION_INIT_END = "opatch_init_end";

    public static final String CMD_OPTION_IDFILE = "idfile";

    public static final String CMD_OPTION_EMBEDDED = "embedded";

    public static final String CMD_OPTION_UPDATE_COMPONENT = "component";

    /**
     * Same text as CMD_OPTION_VERSION, VERSION and several XML version tags.
     */
    public static final String CMD_OPTION_UPDATE_VERSION = "version";

    public static final String CMD_OPTION_IS_PATCHSET_UPDATE = "is_patchset_update";

    public static final String CMD_OPTION_UPDATE_COMPONENTS = "get_update_components";

    public static final String CMD_OPTION_CUST_LOG_DIR = "customLogDir";

    public static final String CMD_OPTION_SWLIBRARY = "swlib";

    public static final String CMD_OPTION_ALL_SUBPATCHES = "all_subpatches";

    public static final String CMD_OPTION_AUTO = "auto";

    public static final String CMD_OPTION_PHBASEFILE = "phbasefile";

    /**
     * MW_HOME and JAVA_HOME are environment variable names. CMD_OPTION_MW_HOME is the lower-case
     * option spelling of the first.
     */
    public static final String MW_HOME = "MW_HOME";

    public static final String JAVA_HOME = "JAVA_HOME";

    public static final String CMD_OPTION_MW_HOME = "mw_home";

    public static final String CMD_OPTION_PROFILE_MASK = "profile_mask";

    public static final String CMD_OPTION_FMW_TARGETS = "targets";

    /**
     * The four target type values after this one are mixed case and start with 'fmw'.
     */
    public static final String CMD_OPTION_FMW_CMD_TARGETTYPE = "target_type";

    public static final String CMD_OPTION_FMW_APP_TARGETTYPE = "fmwApplication";

    public static final String CMD_OPTION_FMW_SVR_TARGETTYPE = "fmwServer";

    public static final String CMD_OPTION_FMW_CLUS_TARGETTYPE = "fmwCluster";

    public static final String CMD_OPTION_FMW_CONT_TARGETTYPE = "fmwContainer";

    public static final String CMD_OPTION_FMW_DOMAIN = "domain";

    public static final String CMD_OPTION_DOMAINDIR ="domaindir";

    public static final String CMD_OPTION_FMW_ALLDOMAINS = "alldomains";

    public static final String CMD_OPTION_FMW_COMP_NAME = "name";

    public static final String CMD_OPTION_FMW_COMP_REV = "revision";

    public static final String CMD_OPTION_BASE_CONFIG_PLAN = "base_config_plan";

    public static final String CMD_OPTION_PREREQ_RESULT = "prereq_result";

    public static final String CMD_OPTION_VIEW_ID = "view_id";

    public static final String CMD_OPTION_VIEW_DIR = "view_dir";

    public static final String CMD_OPTION_TAG_ID = "tag_id";

    public static final String CMD_OPTION_PRUNE_SPACE = "prune_space";

    public static final String CMD_OPTION_MAX_MEM = "max_mem";

    /**
     * The text plus "_help.txt" gives HELP_APPLYDEPLOY_FILE, and "rollbackdeploy" gives
     * HELP_ROLLBACKDEPLOY_FILE in the same way.
     */
    public static final String APPLYDEPLOY = "applydeploy";

    public static final String ROLLBACKDEPLOY = "rollbackdeploy";

    /**
     * Key names in mixed case, so they are matched by exact text.
     */
    public static final String FMW_ADMINUSER = "AdminUser";

    public static final String FMW_ADMP = "AdmP";

    public static final String FMW_ADMINURL = "AdminServerURL";

    public static final String FMW_DOMAINNAME = "DomainName";

    public static final String FMW_DOMAINHOME = "DomainHome";

    public static final String FMW_APPLICATIONSDIR = "ApplicationsDir";

    public static final String FMW_COMMON_COMPONENTS_GUID = "CommonHomeGuid";

    public static final String FMW_ROLLINGINSTALLATION = "RollingInstall";

    /**
     * The user config and key file names start with a lower-case letter, unlike the other FMW
     * keys.
     */
    public static final String FMW_USER_CONFIG_FILE = "userConfigFile";

    public static final String FMW_USER_KEY_FILE = "userKeyFile";

    public static final String FMW_NODE_MANAGER_USERNAME = "NodeManagerUsername";

    public static final String FMW_NMP = "NMP";

    public static final String FMW_NODE_MANAGER_CONFIG_FILE = "NodeManagerConfigFile";

    public static final String FMW_NODE_MANAGER_KEY_FILE = "NodeManagerKeyFile";

    // minus help files names
    public static final String HELP_STOP_FILE = "stop_help.txt";

    public static final String HELP_START_FILE = "start_help.txt";

    public static final String HELP_FMW_FILE = "fmw_help.txt";

    public static final String HELP_DEPLOY_FILE = "deploy_help.txt";

    public static final String HELP_APPLYDEPLOY_FILE = "applydeploy_help.txt";

    public static final String HELP_ROLLBACKDEPLOY_FILE = "rollbackdeploy_help.txt";

    /**
     * The file name starts with 'opatchauto', which differs from the constant's GIPATCHING name.
     */
    public static final String HELP_GIPATCHING_FILE = "opatchauto_help.txt";

    public static final String HELP_RESUME_FILE = "resume_help.txt";

    public static final String FMW_SCRIPTS_SUBDIR = "fmw";

    /**
     * Starts with a separator, so it can be appended to a home directory; on Unix it gives
     * '/common/bin/wlst.sh', and the Windows form ends in 'wlst.cmd'.
     */
    public static final String WLST_CMD_UNIX = File.separator + "common"
            + File.separator + "bin" + File.separator + "wlst.sh";

    public static final String WLST_CMD_WIN = File.separator + "common"
            + File.separator + "bin" + File.separator + "wlst.cmd";

    // End FMW related

    public static final String EMBEDDED_INSTALLER = "installer";

    /**
     * The EMBEDDED values are matched against CMD_OPTION_EMBEDDED's argument by name; both are
     * lower case.
     */
    public static final String EMBEDDED_EM = "em";

 // Min length over 80
    public static final String header = "--------------------------------------------------------------------------------";

    public static final String header2 = "------------------------------------------------------------------------------------------------------"; // Min
                                                                                                                                                         // length
                                                                                                                                                         // 100

    public static final String HEADER = "HEADER";

    /**
     * Each indent level adds three spaces to the one before it, so INDENT_n is 3 times n spaces
     * long, from 3 up to 18.
     */
    public static final String INDENT_1 = "   ";

    public static final String INDENT_2 = "      ";

    public static final String INDENT_3 = "         ";

    public static final String INDENT_4 = "            ";

    public static final String INDENT_5 = "               ";

    public static final String INDENT_6 = "                  ";

    /**
     * Always a line feed, whatever the platform, and not System.lineSeparator().
     */
    public static final String NEW_LINE = "\n";

    /**
     * A lower-case placeholder in the same percent-sign style as HOME_DIRECTORY_NAME.
     */
    public static final String PATCH_PATH = "%patch_path%";

    // name of various file required for patch application, deletion,
    // classpaths.
    public static final String MANUAL_ROLLBACK_FILE_WINDOWS = "rollback.bat";

    /**
     * The Windows scripts use '.bat' and the Unix ones '.sh'; the script text for each comes from
     * the RESTORE_ and ROLLBACK_ string constants further down.
     */
    public static final String MANUAL_ROLLBACK_FILE_UNIX = "rollback.sh";

    public static final String MANUAL_RESTORE_FILE_WINDOWS = "restore.bat";

    public static final String MANUAL_RESTORE_FILE_UNIX = "restore.sh";

    public static final String OPATCH_VERSION_FILE = "version.txt";

    /**
     * Plain file names with no directory, held as text.
     */
    public static final String OPATCH_RELEASE_DATE_FILE = "release_date.txt";

    public static final String OPATCH_RECOMMEND_ACTION_FILE = "opatch_recommend_action.txt";

    /**
     * Has no extension, unlike its neighbours.
     */
    public static final String OSYS_BUILD_FILE = "generated_on";

    public static final String HELP_APPLY_FILE = "apply_help.txt";

    public static final String HELP_APPLY_SA_FILE = "apply_sa_help.txt";

    public static final String HELP_ROLLBACK_SA_FILE = "rollback_sa_help.txt";

    public static final String HELP_ROLLBACK_FILE = "rollback_help.txt";

    public static final String HELP_LSINV_SA_FILE = "lsinv_sa_help.txt";

    public static final String HELP_LSINV_FILE = "lsinv_help.txt";

    public static final String HELP_LSPATCHES_FILE = "lspatches_help.txt";

    public static final String HELP_COMPARE_FILE = "compare_help.txt";

    public static final String HELP_VERSION_FILE = "version_help.txt";

    public static final String HELP_QUERY_FILE = "query_help.txt";
    
    /**
     * A forward slash is used directly, whatever the platform. This value equals HELP_UTIL_DIR +
     * "util" + HELP_UTIL_COMMON.
     */
    public static final String HELP_UTIL_FILE = "opatchutil/util_help.txt";
    
    /**
     * This equals HELP_UTIL_DIR + "util" + HELP_UTIL_SA + HELP_UTIL_COMMON, which shows how the
     * '_sa' infix is inserted before the common suffix.
     */
    public static final String HELP_UTIL_SA_FILE = "opatchutil/util_sa_help.txt";
    
    /**
     * The prereq help files follow the same pattern as the util ones, with 'opatchprereq/' as the
     * directory and '_sa' for the second variant.
     */
    public static final String HELP_PREREQ_SA_FILE = "opatchprereq/prereq_sa_help.txt";
    
    public static final String HELP_PREREQ_FILE = "opatchprereq/prereq_help.txt";
    
    /**
     * Each directory prefix ends with a slash, so a file name can be appended directly; for
     * example HELP_GI_DIR + "x_help.txt" gives 'gi/x_help.txt'.
     */
    public static final String HELP_UTIL_DIR = "opatchutil/";
    
    public static final String HELP_GI_DIR = "gi/";
    
    public static final String HELP_FMW_DIR = "opatchfafmw/";
    
    /**
     * A command name plus this suffix gives a help file name; for example "compare" + "_help.txt"
     * is HELP_COMPARE_FILE. With HELP_UTIL_SA inserted first, "apply" gives HELP_APPLY_SA_FILE.
     */
    public static final String HELP_UTIL_COMMON = "_help.txt";
    
    public static final String HELP_UTIL_SA = "_sa";

    public static final String HELP_OPATCHAUTO_UTIL_FILE = "opatchauto_util_help.txt";

    public static final String HELP_OPATCH_FILE = "opatch_help.txt";

    public static final String HELP_OBREPO_FILE = "obrepo_help.txt";
    
    public static final String HELP_CHECKINTEGRITY_FILE = "checkintegrity_help.txt";
    
    public static final String HELP_RESTOREINTEGRITY_FILE = "restoreintegrity_help.txt";

    /**
     * Joining a tag with OPATCH_VERSION_FILE_DELIM gives, for example, 'OPATCH_VERSION:'. The tag
     * text is the same as XML_TAG_OPATCH_VERSION.
     */
    public static final String OPATCH_VERSION_TAG = "OPATCH_VERSION";

    public static final String OPATCHAUTO_VERSION_TAG = "OPATCHAUTO_VERSION";

    public static final String OPATCH_VERSION_FILE_DELIM = ":";

    public static final String LOCAL_SYSTEM = "local system";

    public static final String MANUAL_MAKE_FILE = "make.txt";

    /**
     * Ends with an underscore, so text appended to it forms the rest of the file name.
     */
    public static final String MANUAL_AUTORB_MAKE_FILE = "make_autorb_";

    public static final String RAC_DIR = "rac";

    public static final String SCRATCH_DIR = "scratch";

    // REMOTE MAKE REGION
    public static final String UNIX_COMMAND_CHDIR = "cd";

    /**
     * Building block for UNIX_COMMAND_ECHO, UNIX_MAKE_COMMAND_POSTFIX and ECHO_EMDROOT, so
     * changing it changes all three.
     */
    public static final String ECHO_COMMAND = "echo";

    /**
     * The shell's command separator; WINDOWS_CLASSPATH_SEPARATOR has the same ';' text but a
     * different role.
     */
    public static final String UNIX_COMMAND_SEPARATOR = ";";

    public static final String UNIX_SHELL_ERROR_CODE = "";

    /**
     * In a Unix shell, '>&2' sends a command's output to standard error.
     */
    public static final String UNIX_SHELL_STDERR_REDIRECTION = ">&2";

    /**
     * Gives ' || echo': the shell runs the echo only when the command before it exits with a
     * non-zero status.
     */
    public static final String UNIX_COMMAND_ECHO = " || " + ECHO_COMMAND;

    /**
     * Ends in '::', so text that follows it in the output can be found after the tag.
     */
    public static final String UNIX_MAKE_COMMAND_ERROR_TAG = "REMOTE_MAKE_FAILED::";

    /**
     * The two classpath separators match File.pathSeparator on Unix and on Windows; picking one by
     * hand fixes the form regardless of the platform running the code.
     */
    public static final String UNIX_CLASSPATH_SEPARATOR = ":";

    public static final String WINDOWS_CLASSPATH_SEPARATOR = ";";

    /**
     * A standard JVM property; System.getProperty with this name returns the classpath the JVM was
     * started with.
     */
    public static final String JAVA_CLASS_PATH = "java.class.path";

    public static final String SRVM_JAR = "srvm.jar";

    public static final String NETCFG_JAR = "netcfg.jar";

    /**
     * Joins to ' || echo REMOTE_MAKE_FAILED::>&2'. Appended to a make command, it makes the shell
     * print the tag to standard error only if make exits with a non-zero status.
     */
    public static final String UNIX_MAKE_COMMAND_POSTFIX = " || "
            + ECHO_COMMAND + " " + UNIX_MAKE_COMMAND_ERROR_TAG
            + UNIX_SHELL_STDERR_REDIRECTION;

    // END REMOTE MAKE REGION

    private static final String PATCH_CUSTOM_SCRIPT_LOC = File.separator
            + "custom" + File.separator + "scripts";

    /**
     * On Unix this is '/custom/scripts/pre'; the Windows form is '\custom\scripts\pre.bat'. The
     * leading separator lets it be appended to a patch directory.
     */
    public static final String PATCH_CUSTOM_WINDOWS_PRE = PATCH_CUSTOM_SCRIPT_LOC
            + File.separator + "pre.bat";

    public static final String PATCH_CUSTOM_UNIX_PRE = PATCH_CUSTOM_SCRIPT_LOC
            + File.separator + "pre";

    public static final String PATCH_CUSTOM_WINDOWS_POST = PATCH_CUSTOM_SCRIPT_LOC
            + File.separator + "post.bat";

    public static final String PATCH_CUSTOM_UNIX_POST = PATCH_CUSTOM_SCRIPT_LOC
            + File.separator + "post";

    /**
     * The init script path follows the same pattern as pre and post: no extension on Unix and
     * '.bat' on Windows.
     */
    public static final String PATCH_CUSTOM_UNIX_INIT = PATCH_CUSTOM_SCRIPT_LOC
            + File.separator + "init";

    public static final String PATCH_CUSTOM_WINDOWS_INIT = PATCH_CUSTOM_SCRIPT_LOC
            + File.separator + "init.bat";

    /**
     * The readme paths share this prefix, for example '/custom/pre.txt' on Unix. Their '.txt' name
     * is the same on both platforms, unlike the scripts.
     */
    private static final String PATCH_CUSTOM_README_LOC = File.separator
            + "custom";

    public static final String PATCH_CUSTOM_README_PRE = PATCH_CUSTOM_README_LOC
            + File.separator + "pre.txt";

    public static final String PATCH_CUSTOM_README_POST = PATCH_CUSTOM_README_LOC
            + File.separator + "post.txt";

    public static final String PATCH_CUSTOM_README_INIT = PATCH_CUSTOM_README_LOC
            + File.separator + "init.txt";

    /**
     * The pre, post and init scripts take the same dashed argument: POST_MINUS_APPLY,
     * PRE_MINUS_APPLY and INIT_MINUS_APPLY all hold '-apply', which is "-" + POST_APPLY.
     */
    public static final String POST_MINUS_APPLY = "-apply";

    public static final String PRE_MINUS_APPLY = "-apply";

    public static final String INIT_MINUS_APPLY = "-apply";

    public static final String POST_APPLY = "apply";

    public static final String PRE_APPLY = "apply";

    public static final String INIT_APPLY = "apply";

    /**
     * '-rollback' is "-" + POST_ROLLBACK, and it is shared by all three script kinds.
     */
    public static final String POST_MINUS_ROLLBACK = "-rollback";

    public static final String PRE_MINUS_ROLLBACK = "-rollback";

    public static final String INIT_MINUS_ROLLBACK = "-rollback";

    /**
     * Only post has a deploy argument; there is no pre or init deploy constant.
     */
    public static final String POST_DEPLOY = "deploy";

    public static final String POST_MINUS_DEPLOY = "-deploy";

    public static final String POST_ROLLBACK = "rollback";

    public static final String PRE_ROLLBACK = "rollback";

    public static final String INIT_ROLLBACK = "rollback";

    // Toplevel opatch tags added into the action records for installation and
    // rollback
    public static final String OPATCH_TOPLEVEL_OPERATION_TAG = "OPATCH_OPERATION";

    /**
     * The two top-level tags share the 'OPATCH_' prefix and are upper case, unlike the lower-case
     * action XML tags.
     */
    public static final String OPATCH_TOPLEVEL_PATCHID_TAG = "OPATCH_PATCHID";

    /**
     * A property-style name with the 'OPatch.' prefix, even though it lacks the SYSTEM_PROPERTY_
     * prefix in its Java name.
     */
    public static final String OPATCH_USER_DIR = "OPatch.RUNNING_DIR";

    /**
     * ETC_ONLINE is this text plus '_online', in the same way that FILES_ONLINE is PATCH_FILE_DIR
     * plus '_online'.
     */
    public static final String ETC = "etc";
    /** the prefix of the files under etc dir. */
    public static final String ETC_ONLINE = "etc_online";

    public static final String ONLINE = "online";

    public static final String CONFIG = "config";

    public static final String CUSTOM = "custom";

    public static final String ACTIONS_FILENAME = "actions.xml";

    public static final String COMPOSITE_FILENAME = "composite.xml";

    public static final String INVENTORY_FILENAME = "inventory.xml";

    public static final String PAD_FILENAME = "patchdeploy.xml";

    public static final String DEPLOY_FILENAME = "deploy.xml";

    /**
     * The apply and rollback automation file names further down are APPLY and ROLLBACK joined to
     * this name with an underscore.
     */
    public static final String AUTOMATION_XML = "automation.xml";

    public static final String BUNDLE_XML = "bundle.xml";

    public static final String ENTITY_ELEMENT = "entity";

    public static final String PATCH_FILE_DIR = "files";

    /**
     * This equals PATCH_FILE_DIR + "_online".
     */
    public static final String FILES_ONLINE = "files_online";

    public static final String ORAINST_LOC = "oraInst.loc";

    /**
     * Fixed absolute Unix paths written with '/', not File.separator. Each '_DEFAULT' constant is
     * the '/var/opt/oracle/' counterpart of the '/etc' one.
     */
    public static final String ORAINST_LOC_LINUX = "/etc/" + ORAINST_LOC;

    public static final String ORAINST_LOC_DEFAULT = "/var/opt/oracle/"
            + ORAINST_LOC;

    /**
     * The same text is repeated as OLR_LOC_FILE further down.
     */
    public static final String OLR_LOC_LINUX = "/etc/oracle/olr.loc";

    public static final String OLR_LOC_DEFAULT = "/var/opt/oracle/olr.loc";

    public static final String ORATAB_LOC_LINUX = "/etc/oratab";

    public static final String ORATAB_LOC_DEFAULT = "/var/opt/oracle/oratab";

    /**
     * This equals APPLY + "_" + AUTOMATION_XML; the rollback name is built the same way from
     * ROLLBACK.
     */
    public static final String APPLY_AUTOMATION_XML = "apply_automation.xml";

    public static final String ROLLBACK_AUTOMATION_XML = "rollback_automation.xml";

    /**
     * A directory name, with no extension, that matches the base of the automation XML file names.
     */
    public static final String AUTOMATION_DIR = "automation";

    public static final String COMPOSITE_PATCH = "Composite Patch";

    public static final String SUB_PATCH = "Sub-Patch";

    /**
     * Computed once, when the class initializes, from the default time zone's calendar, so it
     * stays the same for the life of the loaded class.
     */
    public static final String COPY_RIGHT_YEAR = String.valueOf(Calendar
            .getInstance().get(Calendar.YEAR));

    // Java exception messages
    public static final String DO_NOT_MODIFY = "Do not manually modify the content of this file.";

    /**
     * Short exception message texts; their wording is plain English, not keys.
     */
    public static final String FILE_NOT_FOUND = "File not found";

    public static final String ACCESS_DENIED = "Access denied";

    public static final String IO_EXCEPTION = "IO exception";

    /**
     * The two modes are lower-case words compared as text.
     */
    public static final String NORMAL_MODE = "normal";

    public static final String UPGRADE_MODE = "upgrade";

    // These string resource is meant for onoff inventory file
    public static final String XML_ACTIONS_BEGIN = "<oneoff_actions>";

    /**
     * This is XML_ACTIONS wrapped as a closing tag; XML_ACTIONS_BEGIN is the same name wrapped as
     * an opening tag.
     */
    public static final String XML_ACTIONS_END = "</oneoff_actions>";

    public static final String XML_ACTIONS = "oneoff_actions";

    /**
     * 'R' and 'O' are also the values of XML_WLS_REQUIRED and XML_WLS_OPTIONAL, so the component
     * and WLS required flags use the same two letters.
     */
    public static final String XML_ACTIONS_COMP_REQUIRED_YES = "R";

    public static final String XML_ACTIONS_COMP_REQUIRED_NO = "O";

    public static final String XML_WLS_REQUIRED = "R";

    public static final String XML_WLS_OPTIONAL = "O";

    public static final String XML_INVENTORY_BEGIN = "<oneoff_inventory>";

    /**
     * Closing form of XML_INVENTORY, which is the inventory counterpart of XML_ACTIONS_END.
     */
    public static final String XML_INVENTORY_END = "</oneoff_inventory>";

    public static final String XML_INVENTORY = "oneoff_inventory";

    // The XML Traversal Class used for parsing of the XML File
    public static final String XML_TRAVERSAL_NAME = "Traversal";

    /**
     * Version text paired with XML_TRAVERSAL_NAME.
     */
    public static final String XML_TRAVERSAL_VERSION = "2.0";

    // These are the xml tags used in the opatch_actions.xml file.. to get a
    // patch number
    public static final String XML_TAG_PATCH_ID_OLD = "reference_id";

    /**
     * Same text as CMD_OPTION_PATCH_ID. XML_TAG_PATCH_ID_OLD holds 'reference_id', so reading both
     * tags covers either spelling.
     */
    public static final String XML_TAG_PATCH_ID_NEW = "patch_id";

    /**
     * Same text as CMD_OPTION_AUTO.
     */
    public static final String XML_TAG_AUTO = "auto";

    // used to tag a patch that has been abandoned
    public static final String XML_TAG_ABANDONED_PATCH_SET_UPDATE = "PatchSetUpdate";

    // min opatch version required for a patch
    public static final String XML_TAG_MIN_OPATCH_VERSION = "minimum_opatch_version";

    /**
     * XML tag names, all lower case with underscores, matched by exact text.
     */
    public static final String XML_TAG_DATE_OF_PATCH = "date_of_patch";

    public static final String XML_TAG_BASE_BUGS = "base_bugs";

    public static final String XML_TAG_REQUIRED_COMPONENTS = "required_components";

    /**
     * Singular 'component', also the text of CMD_OPTION_UPDATE_COMPONENT.
     * XML_TAG_REQUIRED_COMPONENTS is the plural list tag.
     */
    public static final String XML_TAG_COMPONENTS = "component";

    public static final String XML_TAG_COMPONENT_INTERNAL_NAME = "internal_name";

    public static final String XML_TAG_COMPONENT_VERSION = "version";

    /**
     * 'opt_req' is shared with XML_TAG_WLS_OPT_REQ and DELETE_REQ_ATTR.
     */
    public static final String XML_TAG_COMPONENT_OPT_REQ = "opt_req";

    public static final String XML_TAG_COMPONENT_SYMBOL = "symbol";

    public static final String XML_TAG_WLS_OPT_REQ = "opt_req";

    // os specific
    public static final String XML_TAG_OS_PLATFORMS = "os_platforms";

    /**
     * Plural list tag; XML_TAG_EXECUTABLE is its singular entry and XML_TAG_EXECUTABLE_PATH its
     * 'path' attribute.
     */
    public static final String XML_TAG_EXECUTABLES = "executables";

    // True/False values
    public static final String XML_TAG_INSTANCE_SHUTDOWN = "instance_shutdown";

    public static final String XML_TAG_BUNDLE_DESCRIPTION = "bundle_description";

    /**
     * The XML name 'online_rac_installable' differs from the Java name, so searching the XML for
     * 'rolling' will not find it.
     */
    public static final String XML_TAG_ROLLING_PATCH = "online_rac_installable";

    public static final String XML_TAG_BUG = "bug";

    public static final String XML_TAG_PLATFORM = "platform";

    public static final String XML_TAG_EXECUTABLE = "executable";

    public static final String XML_TAG_EXECUTABLE_PATH = "path";

    /**
     * The XML text is 'deinstallable', not the Java name.
     */
    public static final String XML_TAG_ROLLBACKABLE = "deinstallable";

    /**
     * 'name', 'id', 'number' and 'description' are generic tag names that are also reused in other
     * blocks, such as COPY_NAME_ATTR and XML_TAG_DEPLOY_NAME.
     */
    public static final String XML_TAG_NAME = "name";

    public static final String XML_TAG_ID = "id";

    public static final String XML_TAG_NUMBER = "number";

    public static final String XML_TAG_DESCRIPTION = "description";

    /**
     * A date is spread over five tags: year, month, day, time and zone.
     */
    public static final String XML_TAG_YEAR = "year";

    public static final String XML_TAG_MONTH = "month";

    public static final String XML_TAG_DAY = "day";

    public static final String XML_TAG_TIME = "time";

    public static final String XML_TAG_ZONE = "zone";

    /**
     * These equal Boolean.toString(true) and Boolean.toString(false), and the same texts appear
     * again as TRUE and FALSE.
     */
    public static final String XML_TAG_TRUE = "true";

    public static final String XML_TAG_FALSE = "false";

    /**
     * '#text' and '#comment' are the node names that the DOM gives to text and comment nodes, so
     * comparing a node name with these picks out those node kinds.
     */
    public static final String XML_TAG_TEXT = "#text";

    public static final String XML_TAG_COMMENT = "#comment";

    public static final String XML_TAG_SQL_MIGRATE = "sql_migrate";

    // generic platform id
    public static final String[] GENERIC_PLATFORM_ID = { "0", "2000" };

    // features for the snowball sycles
    // unique patch identifier
    public static final String XML_TAG_PATCH_IDENTIFIER = "unique_patch_id";

    /**
     * The temporary identifier tag is the permanent one with a 'temp_' prefix.
     */
    public static final String XML_TAG_TMP_PATCH_IDENTIFIER = "temp_unique_patch_id";

    // patch cannot be auto rolledback
    public static final String XML_TAG_CANNOT_AUTOROLLBACK = "cannot_autorollback";

    // tags for the patches which are part of a composite patch
    public static final String XML_COMPOSITE_SEQUENCE = "sequence";

    /**
     * Composite tags: 'sequence', 'replaces_upis', 'constituent' and 'active' are plain lower-case
     * names.
     */
    public static final String XML_COMPOSITE_OVERRIDING_UPIS = "replaces_upis";

    public static final String XML_COMPOSITE_CONSTITUENT = "constituent";

    public static final String XML_COMPOSITE_ACTIVE = "active";

    // is sql patch
    public static final String XML_SQL_PATCH = "sql_patch";

    /**
     * Longer tag that begins with the text of XML_SQL_PATCH, so a prefix test on 'sql_patch' also
     * matches it.
     */
    public static final String XML_SQL_PATCH_DATABASE_STARTUP_MODE = "sql_patch_database_startup_mode";

    public static final String XML_FMW_ROLLING_PATCH = "fmw_rolling";

    public static final String XML_FMW_FEATURE_BEARING_PATCH = "fmw_feature_bearing";

    public static final String XML_TAG_UPDATE_COMPS = "update_components";

    public static final String XML_TAG_UPDATE = "update";

    /**
     * From and to version tags; each holds one version string.
     */
    public static final String XML_TAG_FROM_VERSION = "from_version";

    public static final String XML_TAG_TO_VERSION = "to_version";

    public static final String XML_TAG_IN_HOUSE_TESTING_PATCH = "in_house_testing_patch";

    public static final String XML_TAG_DEPLOY_DS = "deployDS";

    /**
     * Mixed case with a hyphen, unlike most tags here.
     */
    public static final String XML_TAG_J2EE_DEPLOY = "J2EE-Deploy";

    public static final String XML_TAG_SOA_COMPOSITE_DEPLOY = "SOAComposite-Deploy";

    public static final String XML_TAG_DEPLOY = "deploy";

    /**
     * Same text as XML_TAG_NAME and XML_TAG_EXECUTABLE_PATH's neighbour 'path'; the deploy block
     * reuses generic names.
     */
    public static final String XML_TAG_DEPLOY_NAME = "name";

    public static final String XML_TAG_DEPLOY_PATH = "path";

    public static final String XML_TAG_DEPLOY_APPLICATION_NAME = "application_name";

    public static final String XML_TAG_DEPLOY_COMPOSITE_NAME = "composite_name";

    public static final String XML_TAG_REDEPLOY = "redeploy";

    public static final String XML_TAG_RESTART = "restart";

    public static final String XML_TAG_DEPLOY_REVISION = "revision";

    public static final String XML_TAG_ACTIVATE = "activate";

    public static final String XML_TAG_DESIGN_CHANGES = "design_changes";

    /**
     * These four tags start with a capital letter, so exact comparison needs that case.
     */
    public static final String XML_TAG_COPYRIGHT = "CopyRight";

    public static final String XML_TAG_OWNER = "Owner";

    public static final String XML_TAG_CREATE_TIME = "Create_Time";

    public static final String XML_TAG_NOTE = "Note";

    /**
     * Each list tag is its entry tag plus '_oneoffs'; for example "prereq" + "_oneoffs" gives
     * 'prereq_oneoffs'.
     */
    public static final String XML_TAG_PREREQ_ONEOFFS = "prereq_oneoffs";

    public static final String XML_TAG_COREQ_ONEOFFS = "coreq_oneoffs";

    public static final String XML_TAG_OVERLAY_ONEOFFS = "overlay_oneoffs";

    public static final String XML_TAG_PREREQ = "prereq";

    public static final String XML_TAG_COREQ = "coreq";

    public static final String XML_TAG_OVERLAY = "overlay";

    public static final String XML_TAG_ONEOFF_ID = "oneoff_id";

    /**
     * Plural list tag and singular entry tag for the same ids.
     */
    public static final String XML_TAG_ESYSPATCH_IDS = "esyspatch_ids";

    public static final String XML_TAG_ESYSPATCH_ID = "esyspatch_id";

    public static final String XML_TAG_WLS_PREREQ_ONEOFFS = "wls_prereq_oneoffs";

    /**
     * Plural list and singular entry, the same pattern as the esyspatch tags.
     */
    public static final String XML_TAG_APPLICATION_DIRS = "application_dirs";

    public static final String XML_TAG_APPLICATION_DIR = "application_dir";

    public static final String XML_TAG_DELETE_OLD_DIRECTORY = "delete_old_directory";

    public static final String XML_TAG_INSTANCE_SHUTDOWN_MESSAGE = "instance_shutdown_message";

    public static final String XML_TAG_PATCH_TYPE = "patch_type";

    /**
     * The system component and application shutdown lists each pair a list tag with an entry tag.
     */
    public static final String XML_TAG_SYSTEM_COMPONENT_LIST = "system_component_list";

    public static final String XML_TAG_SYSTEM_COMPONENT = "system_component";

    public static final String XML_TAG_APPLICATION_SHUTDOWN_LIST = "application_shutdown_list";

    public static final String XML_TAG_APPLICATION = "application";

    public static final String XML_TAG_APPLICABLE_PRODUCT = "applicable_product";

    /**
     * 'product' is also the text of XML_TAG_PRODUCT, so the entry tag here and the inventory
     * product tag share a name.
     */
    public static final String XML_TAG_PRODUCTS = "products";

    public static final String XML_TAG_PRODUCT_DETAILS = "product";

    public static final String XML_TAG_PRODUCT_FAMILY = "product_family";

    public static final String XML_TAG_VALUE = "value";

    public static final String XML_TAG_VERSION = "version";

    public static final String XML_TAG_SHUTDOWN = "shutdown";

    /**
     * Generic 'type' tag; DBPKG_TYPE_ATTR holds the same text.
     */
    public static final String XML_TAG_TYPE = "type";

    public static final String XML_TAG_PATCH_LANGUAGE = "patch_language";

    /**
     * The XML text is 'patching_model', not the Java name's shorter 'patch_model'.
     */
    public static final String XML_TAG_PATCH_MODEL = "patching_model";

    public static final String XML_TAG_PATCH_TRANSLATABLE = "translatable";

    public static final String XML_TAG_PATCH_DESCRIPTION = "patch_description";

    public static final String XML_TAG_PATCH_PREREQ_BUGS = "prereq_bugs";

    public static final String XML_TAG_EXIT_IF_PRESCRIPT_ERROR = "exit_if_prescript_error";

    public static final String XML_TAG_TARGET_ENTITY = "target_entity";

    public static final String XML_TAG_TARGET = "target";

    /**
     * 'bug_id' is separate from XML_TAG_BUG and XML_TAG_PATCH_BUG_ID's neighbours; they are
     * matched independently.
     */
    public static final String XML_TAG_PATCH_BUG_ID = "bug_id";

    // *********************** Tag constants for INVENTORY **********************

    // First tags
    public static final String XML_INVENTORY_TOP = "INVENTORY";

    /**
     * The stand-alone top tag is the inventory top tag with an 'SA' prefix.
     */
    public static final String XML_SAINVENTORY_TOP = "SAINVENTORY";

    // HOME List
    public static final String XML_IS_STANDALONE = "isStandAlone";

    /**
     * Inventory tags are upper case, unlike the lower-case action tags. XML_HOME_NAME and
     * XML_HOME_NODE_NAME both hold 'NAME'.
     */
    public static final String XML_HOME = "HOME";

    public static final String XML_HOME_NAME = "NAME";

    /**
     * The path of a home is stored under 'LOC', not 'PATH'.
     */
    public static final String XML_HOME_PATH = "LOC";

    /**
     * The text is 'CRS', not 'TYPE'.
     */
    public static final String XML_HOME_TYPE = "CRS";

    public static final String XML_HOME_NODE_LIST = "NODE_LIST";

    public static final String XML_HOME_NODE = "NODE";

    public static final String XML_HOME_LOCAL_NODE = "LOCAL_NODE";

    public static final String XML_HOME_NODE_NAME = "NAME";

    // COMP List
    public static final String XML_COMP = "COMP";

    /**
     * Component fields use upper-case short names such as 'INT_NAME' and 'EXT_NAME'.
     */
    public static final String XML_COMP_INT_NAME = "INT_NAME";

    public static final String XML_COMP_EXT_NAME = "EXT_NAME";

    public static final String XML_COMP_DESC = "DESC";

    public static final String XML_COMP_VERSION = "VERSION";

    public static final String XML_COMP_TOPLEVEL = "TOP_LEVEL";

    // Oneoff List
    public static final String XML_ONEOFF = "INTERIM_PATCH";

    /**
     * 'REF_ID' and 'INSTALL_TIME' are also the values of REF_ID and INSTALL_TIME further down,
     * while XML_ONEOFF_ROLLBACKABLE's 'ROLLBACKABLE' differs from ROLLBACKABLE's 'ROLLBACK'.
     */
    public static final String XML_ONEOFF_REF_ID = "REF_ID";

    public static final String XML_ONEOFF_ROLLBACKABLE = "ROLLBACKABLE";

    public static final String XML_ONEOFF_APPLIED_TIME = "APPLIED_TIME";

    public static final String XML_ONEOFF_INSTALLTIME = "INSTALL_TIME";

    // Host
    public static final String XML_TAG_HOST = "HOST";

    public static final String XML_TAG_OPATCH = "OPATCH";

    /**
     * Same text as ORACLE_HOME.
     */
    public static final String XML_TAG_ORACLE_HOME = "ORACLE_HOME";

    public static final String XML_TAG_SA_HOME = "STAND_ALONE_HOME";

    public static final String XML_TAG_CENTRAL_INV = "CENTRAL_INVENTORY";

    /**
     * Same text as OPATCH_VERSION_TAG.
     */
    public static final String XML_TAG_OPATCH_VERSION = "OPATCH_VERSION";

    public static final String XML_TAG_OUI_VERSION = "OUI_VERSION";

    public static final String XML_TAG_OUI_LOCATION = "OUI_LOCATION";

    public static final String XML_TAG_LOG_LOC = "LOG";

    public static final String XML_TAG_ORACLE_HOME_INVENTORY = "ORACLE_HOME_INVENTORY";

    public static final String XML_TAG_COMPS = "COMPS";

    /**
     * Same text as ONE_OFF_LIST.
     */
    public static final String XML_TAG_ONEOFF_LIST = "ONEOFF_LIST";

    public static final String XML_TAG_PRODUCT = "product";

    /**
     * Unlike XML_TAG_PRODUCT_NAME and XML_TAG_PRODUCT_VERSION, which are lower case, this tag is
     * upper case.
     */
    public static final String XML_TAG_PRODUCT_XML = "PRODUCT_XML_LOCATION";

    public static final String XML_TAG_PRODUCT_NAME = "name";

    public static final String XML_TAG_PRODUCT_VERSION = "version";

    // Encoding
    public static final String XML_ENCODING_UTF_8 = "UTF-8";

    // describes conflict in the patch
    public static final String CONFLICT_DESC = "Conflict Description";

    // describes what has to be done to remedy conflict
    public static final String CONFLICT_REMEDY = "Conflict Remedy";

    // *****************COPY********************
    public static final String COPY_ELEMENT = "copy";

    /**
     * The copy attributes reuse generic names: 'name', 'path' and 'file_name' are also used by
     * unzip and other actions.
     */
    public static final String COPY_NAME_ATTR = "name";

    public static final String COPY_PATH_ATTR = "path";

    public static final String COPY_FILENAME_ATTR = "file_name";

    public static final String COPY_UPDATE_TIMESTAMP = "update_timestamp";

    public static final String COPY_FILE_VERSION = "file_version";

    public static final String COPY_DIAGNOSTIC_STRING = "diagnostic_string";

    /**
     * Same text as UNZIP_PERM_ATTR; COPY_FILE_VERSION matches UNZIP_VERSION_ATTR.
     */
    public static final String COPY_RETAIN_PERMISSION = "retain_permission";

    /**
     * Same text as XML_CHECKSUM_APP_DIR.
     */
    public static final String COPY_APP_DIR = "app_dir";

    public static final String SHAOLUE = "shaolue";

    // ********************DELETE*********************
    public static final String DELETE_ELEMENT = "delete";

    /**
     * Delete attributes. DELETE_REQ_ATTR shares 'opt_req' with the component and WLS tags.
     */
    public static final String DELETE_NAME_ATTR = "name";

    public static final String DELETE_PATH_ATTR = "path";

    public static final String DELETE_REQ_ATTR = "opt_req";

    /**
     * The 'is_' attributes here hold yes-or-no values.
     */
    public static final String DELETE_DIR_ATTR = "is_directory";

    public static final String DELETE_ISONEWAY_ATTR = "is_oneway";

    public static final String DELETE_PASSED_ATTR = "is_passed";

    public static final String DELETE_BACKUP_ZIP_ATTR = "backup_in_zip";

    // *******************UNZIP*********************
    public static final String UNZIP_ELEMENT = "unzip";

    /**
     * 'name', 'path' and 'file_name' match the copy attributes of the same role.
     */
    public static final String UNZIP_NAME_ATTR = "name";

    public static final String UNZIP_PATH_ATTR = "path";

    public static final String UNZIP_FILENAME_ATTR = "file_name";

    public static final String UNZIP_PERM_ATTR = "retain_permission";

    public static final String UNZIP_VERSION_ATTR = "file_version";

    /**
     * A plain file name, not an attribute, though it sits in the unzip block.
     */
    public static final String UNZIP_FILES_TXT = "zipfiles.txt";

    // *******************JAR***********************
    public static final String JAR_ELEMENT = "jar";

    /**
     * The JAR class attribute is 'class_name' with an underscore, unlike
     * SHARED_LIBRARY_CLASSNAME_ATTR's 'className'.
     */
    public static final String JAR_NAME_ATTR = "name";

    public static final String JAR_PATH_ATTR = "path";

    public static final String JAR_CLASSNAME_ATTR = "class_name";

    // *******************ARCHIVE***********************
    public static final String ARCHIVE_ELEMENT = "archive";

    public static final String ARCHIVE_NAME_ATTR = "name";

    public static final String ARCHIVE_PATH_ATTR = "path";

    /**
     * 'object_name' is also the text of HOT_PATCH_OBJECT_NAME.
     */
    public static final String ARCHIVE_OBJECTNAME_ATTR = "object_name";

    // *******************MAKE************************
    public static final String MAKE_ELEMENT = "make";

    /**
     * The three make attributes together name a directory, a make file and a target.
     */
    public static final String MAKE_CHANGE_DIR_ATTR = "change_dir";

    public static final String MAKE_FILE_ATTR = "make_file";

    public static final String MAKE_TARGET_ATTR = "make_target";

    // ***************HOT_PATCH*************************
    // used to specify the info in action file for HotPatching.
    public static final String HOT_PATCH_ELEMENT = "hotpatch";

    /**
     * Hot patch attributes; 'name' and 'path' are shared with other actions, 'filename' has no
     * underscore, unlike 'file_name' elsewhere.
     */
    public static final String HOT_PATCH_MKPATCH_PARAM = "mkpatch_param";

    public static final String HOT_PATCH_NAME = "name";

    public static final String HOT_PATCH_OBJECT_NAME = "object_name";

    public static final String HOT_PATCH_MODIFIED_FUNC = "modified_function";

    public static final String HOT_PATCH_PATH = "path";

    public static final String HOT_PATCH_FILENAME = "filename";

    // ****************SQL**************************
    // used to specify the info in action file for SQl patching..
    public static final String SQL_ELEMENT = "sql";

    public static final String SQL_NAME_ATTR = "name";

    /**
     * The SQL path attribute is 'file_path', not 'path', and SQLPROC_PATH_ATTR and
     * DBPKG_FILE_PATH_ATTR use the same text.
     */
    public static final String SQL_PATH_ATTR = "file_path";

    public static final String SQL_APPLY_ATTR = "apply";

    public static final String SQL_ROLLBACK_ATTR = "rollback";

    public static final String SQLPROC_NAME_ATTR = "name";

    public static final String SQLPROC_PATH_ATTR = "file_path";

    /**
     * One attribute that holds the list of touched procedures.
     */
    public static final String SQLPROC_PROC_LIST_ATTR = "proc_touched_list";

    // **********************PORTAL exclusive
    // patches*******************************
    public static final String PORTAL_PATCH_NAME = "patch_name";

    // **********************CONFIGFILE****************************
    // used to specify the info in action file for MAS configuration patching.
    public static final String CONFIG_FILE_ELEMENT = "configfile";

    /**
     * The config file attributes use underscored lower-case names.
     */
    public static final String CONFIG_FILE_FILE_NAME_ATTR = "file_name";

    public static final String CONFIG_FILE_COMPONENT_ATTR = "component_type";

    public static final String CONFIG_FILE_SERVICE_ATTR = "service_name";

    public static final String CONFIG_FILE_DOCUMENT_TYPE_ATTR = "document_type";

    // **********************CONFIGPARAM****************************
    // used to specify the info in action file for MAS configuration patching.
    public static final String CONFIG_PARAM_ELEMENT = "configparam";

    /**
     * Config parameter attributes, each naming one part of the update: topology path, MBean, name
     * and value.
     */
    public static final String CONFIG_PARAM_TOPO_PATH_ATTR = "topology_path";

    public static final String CONFIG_PARAM_MBEAN_NAME_ATTR = "mbean_name";

    public static final String CONFIG_PARAM_NAME_ATTR = "param_name";

    public static final String CONFIG_PARAM_VALUE_ATTR = "param_value";

    // **********************OAR****************************
    // used to specify the info of OAR file for deployment.
    public static final String OAR_ELEMENT = "oar";

    /**
     * OAR attributes. 'application' is also XML_TAG_APPLICATION, and 'version' appears in several
     * other blocks.
     */
    public static final String OAR_FILE_ATTR = "file";

    public static final String OAR_APPLICATION_ATTR = "application";

    public static final String OAR_VERSION_ATTR = "version";

    public static final String OAR_COMPATIBLE_ATTR = "compatible";

    // **********************SHARED LIBRARY****************************
    // used to specify the info in action file for JAR/Shared Library patching.
    public static final String SHARED_LIBRARY_ELEMENT = "sharedlibrary";

    public static final String SHARED_LIBRARY_NAME_ATTR = "name";

    public static final String SHARED_LIBRARY_PATH_ATTR = "path";

    /**
     * Mixed-case attributes 'jarName' and 'className', unlike the underscored names in the JAR
     * block.
     */
    public static final String SHARED_LIBRARY_JAR_NAME_ATTR = "jarName";

    public static final String SHARED_LIBRARY_CLASSNAME_ATTR = "className";

    // **********************DB PACKAGE****************************
    // used to specify the info in action file for Database package patching.
    public static final String DBPKG_ELEMENT = "dbpkg";

    /**
     * The database package attributes. 'file' and 'file_path' are two separate attributes.
     */
    public static final String DBPKG_NAME_ATTR = "name";

    public static final String DBPKG_FILE_ATTR = "file";

    public static final String DBPKG_TYPE_ATTR = "type";

    public static final String DBPKG_FILE_PATH_ATTR = "file_path";

    // **********************PLUGIN****************************
    // used to specify the info in action file for a plugin processor class
    public static final String PLUGIN_ELEMENT = "plugin";

    // used for creation of filemap in qOPatch (install from file system)
    public static final int THRESH_HOLD_NUMBER_OF_ACTIONS = 0;

    /**
     * Starts with NEW_LINE, so the warning begins on a fresh line when appended to earlier output.
     */
    public static final String NO_FILE_MAP_INFO = NEW_LINE
            + " * Warning: no filemap entries available.";

    // Backup/Restore marker
    public static final String OPATCH_NEW_FILE = "_opatch_";

    // Error messages
    public static final String BACKUP_FOR_RESTORE_FAILURE = "Backup for restore failed. No Actions";

    // Filenames
    // History file in opatch/.patch_storage is this
    public static final String OPATCH_HISTORY_FILENAME = "opatch_history.txt";

    // Interim inventory file in opatch/.patch_storage is this
    public static final String INTERIM_INVENTORY_FILENAME = "interim_inventory.txt";

    // File that stores patch ID recorded in opatch/backup directory(Used for
    // clean up)
    public static final String INTERIM_RECORD_INV_FILENAME = "record_inventory.txt";

    /**
     * Windows batch header for the restore and rollback scripts. It sets OH from ORACLE_HOME and
     * jumps to MODIFY_FILES if OH is set, else prints an error and exits. It then prints the
     * question, skips the prompt when the first argument is -silent, continues on Y or y, and
     * exits 0 otherwise. It ends with a blank line, so lines added after it start on a fresh line.
     */
    public static final String RESTORE_ROLLBACK_SCRIPTS_COMMON_WINDOWS = "REM # Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\n"
            + "set OH=%ORACLE_HOME%\n"
            + "\n"
            + "REM # Error out if OH is not set\n"
            + "if NOT \"%OH%\" == \"\"  goto MODIFY_FILES\n"
            + "    echo Oracle Home is not set.\n"
            + "    echo Please set env. variable ORACLE_HOME and try again.\n"
            + "    echo Script failed to proceed.\n"
            + "    set %ERROR_LEVEL% = 1\n"
            + "    exit %ERROR_LEVEL%\n"
            + "\n"
            + ":MODIFY_FILES\n"
            + "\n"
            + "echo About to modify Oracle Home( %OH% )\n"
            + "echo Do you want to proceed? [Y/N]\n"
            + "if \"%1\" == \"-silent\" goto PROCEED\n"
            + "set /p response= ^>\n"
            + "\n"
            + "if \"%response%\" == \"Y\" goto PROCEED\n"
            + "if \"%response%\" == \"y\" goto PROCEED\n"
            + "echo User responded with : %response%\n" + "exit 0;\n" + "\n"
            + ":PROCEED\n" + "echo User responded with : Y\n" + "\n";

    /**
     * Shell counterpart of the Windows header. It exits 1 when ORACLE_HOME is empty, takes Y
     * without reading input when the first argument is -silent, and otherwise reads a line. Y or y
     * continues, and any other answer is echoed before an exit 0. It ends with a blank line for
     * the text appended after it.
     */
    public static final String RESTORE_ROLLBACK_SCRIPTS_COMMON_LINUX = "# Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\n"
            + "OH=${ORACLE_HOME}\n"
            + "\n"
            + "# Error out if OH is not set\n"
            + "if [ \"$OH\" = \"\" ]; then\n"
            + "    echo Oracle Home is not set.\n"
            + "    echo Please set env. variable ORACLE_HOME and try again.\n"
            + "    echo Script failed to proceed.\n"
            + "    exit 1\n"
            + "fi\n"
            + "\n"
            + "echo \"About to modify Oracle Home( $OH )\"\n"
            + "echo \"Do you want to proceed? [Y/N]\"\n"
            + "if [ \"$1\" = \"-silent\" ]; then\n"
            + "   response=\"Y\"\n"
            + "else\n"
            + "    read response;\n"
            + "fi\n"
            + "\n"
            + "if [ $response = \"y\" ] || [ $response = \"Y\" ]; then\n"
            + "    echo \"User responded with : Y\"\n"
            + "else\n"
            + "    echo \"User responded with : $response\"\n"
            + "    exit 0\n" + "fi\n" + "\n";

    /**
     * Warning lines that a generated rollback script prints when run. The Unix text lists
     * relinking among the steps it skips, which the Windows text does not.
     */
    public static final String ROLLBACK_SCRIPT_WARNING_LINUX = "echo This script is going to rollback the changes made to system files on\n"
            + "echo this Oracle Home only. It does not perform any of the following:\n"
            + "echo - Inventory update\n"
            + "echo - Oracle binary re-link\n"
            + "echo - Running init/pre/post scripts\n"
            + "echo - Customized steps performed manually by user\n"
            + "echo Please use this script with supervision from Oracle Technical Support.\n"
            + "echo To rollback a patch, please use \"'opatch rollback'\".\n"
            + " echo NOTE: JDK should be present in the Oracle Home to rollback "
            + "Java Archives.\n" + "\n";

    /**
     * Windows rollback warning, printed through echo lines, with one bullet fewer than the Unix
     * version.
     */
    public static final String ROLLBACK_SCRIPT_WARNING_WINDOWS = "echo This script is going to rollback the changes made to system files on\n"
            + "echo this Oracle Home only. It does not perform any of the following:\n"
            + "echo - Inventory update\n"
            + "echo - Running init/pre/post scripts\n"
            + "echo - Customized steps performed manually by user\n"
            + "echo Please use this script with supervision from Oracle Technical Support.\n"
            + "echo To rollback a patch, please use 'opatch rollback'.\n"
            + "\n"
            + " echo NOTE: JDK should be present in the Oracle Home to rollback Java Archives.\n"
            + "\n";

    /**
     * The restore warnings differ by platform in the same way: only the Unix text mentions
     * relinking.
     */
    public static final String RESTORE_SCRIPT_WARNING_LINUX = "echo This script is going to restore the Oracle Home to the previous state.\n"
            + "echo It does not perform any of the following:\n"
            + "echo - Running init/pre/post scripts\n"
            + "echo - Oracle binary re-link\n"
            + "echo - Customized steps performed manually by user\n"
            + "echo Please use this script with supervision from Oracle Technical Support.\n"
            + "\n";

    public static final String RESTORE_SCRIPT_WARNING_WINDOWS = "echo This script is going to restore the Oracle Home to the previous state.\n"
            + "echo It does not perform any of the following:\n"
            + "echo - Running init/pre/post scripts\n"
            + "echo - Customized steps performed manually by user\n"
            + "echo Please use this script with supervision from Oracle Technical Support.\n"
            + "\n";

    public static final int SOLARIS_173 = 173;

    public static final int SOLARIS_23 = 23;

    public static final int SOLARIS_267 = 267;

    /**
     * getEnvScriptString compares the operating system name with this text ignoring case, so SunOS
     * gets 'set' instead of 'printenv'.
     */
    public static final String SUNOS_OS_NAME = "SunOS";

    public static final int MAC_293 = 293;

    /**
     * Two subdirectory names under the scratch area, 'work' and 'patched'.
     */
    public static final String SCRATCH_WORK = "work";

    public static final String SCRATCH_PATCHED = "patched";

    /**
     * Operation checking error messages
     */
    public static final String NULL_COPY_ACTION = "The copy action is null";

    public static final String NULL_JAR_ACTION = "The jar action is null";

    /**
     * Message texts are matched or shown as they are; note that the archive and make messages say
     * 'actions is', with a plural noun.
     */
    public static final String NULL_ARCHIVE_ACTION = "The archive actions is null";

    public static final String NULL_MAKE_ACTION = "The make actions is null";

    public static final String NULL_DELETE_ACTION = "The delete action is null";

    public static final String NULL_UNZIP_ACTION = "The unzip action is null";

    public static final String NULL_DELETE_NAME = "The delete name is null";

    public static final String NULL_DELETE_PATH = "The delete path is null";

    public static final String NULL_COPY_NAME = "The copy name is null";

    public static final String NULL_UNZIP_NAME = "The unzip name is null";

    public static final String NULL_JAR_NAME = "The jar name is null";

    public static final String NULL_ARCHIVE_NAME = "The archive name is null";

    public static final String NULL_MAKE_DIR = "The change directory is null";

    public static final String NULL_MAKE_FILE = "The make file is null";

    public static final String NULL_MAKE_TARGET = "The make target is null";

    public static final String NULL_PATH = "The file path is null";

    public static final String NULL_FILE_NAME = "The file name is null";

    public static final String NULL_HOT_ACTION = "The hot patch action is null";

    public static final String NULL_HOT_NAME = "The hot patch name is null";

    public static final String NULL_HOT_FILENAME = "The hot patch filename is null";

    public static final String NULL_HOT_DST_DIR = "The hot patch destination dir is null";

    public static final String NULL_SQL_ACTION = "The sql action is null";

    public static final String NULL_SQL_NAME = "The sql file name is null";

    public static final String NULL_CONFIG_FILE_ACTION = "The config file action is null";

    public static final String NULL_COMPONENT_TYPE = "The component type is null";

    public static final String NULL_SERVICE_NAME = "The service name is null";

    /**
     * Ends with a trailing space, unlike its neighbours, so an exact-text comparison with it must
     * include that space.
     */
    public static final String NULL_DOCUMENT_TYPE = "The document type is null ";

    public static final String NULL_CONFIG_PARAM_ACTION = "The config param action is null";

    public static final String NULL_TOPOLOGY_PATH = "The topology path is null";

    public static final String NULL_MBEAN_NAME = "The mbean name is null";

    public static final String NULL_PARAM_NAME = "The config param name is null";

    public static final String NULL_PARAM_VALUE = "The config param value is null";

    public static final String NULL_SQLPROC_ACTION = "The sql proc action is null";

    public static final String NULL_SQLPROC_PROCEDURE_TEXT = "The sql procedure text file is null";

    public static final String NULL_PORTAL_PATCH_NAME = "The portal patch name is null";

    public static final String NULL_PORTAL_ACTION = "The portal action is null";

    /**
     * The OAR messages name each attribute that can be missing, in the order of the OAR attribute
     * constants.
     */
    public static final String NULL_OAR_FILE = "The OAR file name value is null";

    public static final String NULL_OAR_APPLICATION = "The OAR application name is null";

    public static final String NULL_OAR_VERSION = "The OAR application version is null";

    public static final String NULL_OAR_COMPATIBLE = "The OAR Compatibility flag is null";

    public static final String NULL_SHARED_LIBRARY_NAME = "The Shared Library name is null";

    public static final String NULL_SHARED_LIBRARY_PATH = "The Shared Library path is null";

    public static final String NULL_SHARED_LIBRARY_JARNAME = "The Shared Library jar file name is null";

    public static final String NULL_SHARED_LIBRARY_CLASS = "The Shared Library class file name is null";

    /**
     * One message per database package attribute, in the same order as the DBPKG attribute
     * constants.
     */
    public static final String NULL_DBPKG_ACTION = "The dbpkg action is null";

    public static final String NULL_DBPKG_NAME = "The dbpkg package name is null";

    public static final String NULL_DBPKG_FILE = "The dbpkg sql file name is null";

    public static final String NULL_DBPKG_TYPE = "The dbpkg package type is null";

    public static final String NULL_DBPKG_FILE_PATH = "The dbpkg file path is null";

    // Identifier to check if OPatch is called from OUI
    public static final String CALLED_FROM_OUI = "oracle.opatch.opatchprereq.calledFromOUI";

    /**
     * Marker shown where a value does not apply.
     */
    public static final String NOT_APPLICABLE = "n/a";

    public static final String BLANK = "";

    /**
     * Answer hints in brackets; INTERACTIVE_MSG includes YES_QUIT_OPTION at its end.
     */
    public static final String YES_NO_OPTION = "[y|n]";

    public static final String YES_QUIT_OPTION = "[y|q]";

    /**
     * Joins to a prompt that ends in '[y|q]:'. The 'y' and 'q' answers are the only two offered.
     */
    public static final String INTERACTIVE_MSG = "Enter 'y' to execute the above command, 'q' to terminate the patching session immediately "
            + YES_QUIT_OPTION + ":";

    public static final String OPATCH_EXTERNAL_JAR_FILE = "oext.jar";

    public static final String XML_STEP = "step";

    /**
     * Element and attribute names for the WLST step file named by STEP_WLST_COMMAND_XML_FILE.
     */
    public static final String XML_COMMAND = "wlstcommand";

    public static final String XML_PREFIX = "prefix";

    public static final String XML_ARG = "arg";

    public static final String STEP_WLST_COMMAND_XML_FILE = "WLSTCommandForSOAStep.xml";

    public static final String OPTIONS_XML_FILE = "CmdLineOptions.xml";

    /**
     * Attributes read from the file named by OPTIONS_XML_FILE: 'name', 'name1' and 'name2'.
     */
    public static final String OPTIONS_NAME = "name";

    public static final String OPTIONS_NAME1 = "name1";

    public static final String OPTIONS_NAME2 = "name2";
    
    /**
     * Internal actions
     */
    public static final String ARCHIVEACTION_NAME = "ArchiveAction";

    /**
     * The internal action names mix case: the first five start with a capital (ArchiveAction,
     * CopyAction, DeleteAction, JarAction, MakeAction), while those from onewaycopyAction on start
     * in lower case.
     */
    public static final String ARCHIVEACTION_DESC = "Archive an object file into a library.";

    public static final String ARCHIVEACTION_APPLY_DESC = "Replace the object file with patch file.";

    public static final String ARCHIVEACTION_ROLLBACK_DESC = "Replace the object file from the backup.";

    public static final String COPYACTION_NAME = "CopyAction";

    public static final String COPYACTION_DESC = "Copy a file from source to destination.";

    public static final String COPYACTION_APPLY_DESC = "Copy the file to ORACLE_HOME from the patch.";

    public static final String COPYACTION_ROLLBACK_DESC = "Copy the file from backup to ORACLE_HOME.";

    public static final String DELETEACTION_NAME = "DeleteAction";

    public static final String DELETEACTION_DESC = "Delete a file from OH. ";

    public static final String DELETEACTION_APPLY_DESC = "Delete the file from OH corresponding to  the patch.";

    public static final String DELETEACTION_ROLLBACK_DESC = "Copy the delete file from backup to ORACLE_HOME.";

    public static final String JARACTION_NAME = "JarAction";

    public static final String JARACTION_DESC = "Jar a file into jar/ear/war.";

    public static final String JARACTION_APPLY_DESC = "Jar the given class file into the jar inside ORACLE_HOME.";

    public static final String JARACTION_ROLLBACK_DESC = "Jar the backup file into the jar inside ORACLE_HOME.";

    public static final String MAKEACTION_NAME = "MakeAction";

    public static final String MAKEACTION_DESC = "Build the binaries for the given target.";

    /**
     * Same text as MAKEACTION_DESC.
     */
    public static final String MAKEACTION_APPLY_DESC = "Build the binaries for the given target.";

    public static final String ONEWAYCOPYACTION_NAME = "onewaycopyAction";

    /**
     * Same text as COPYACTION_DESC, so the two descriptions cannot be told apart when printed.
     */
    public static final String ONEWAYCOPYACTION_DESC = "Copy a file from source to destination.";

    public static final String HOTPATCHACTION_NAME = "hotpatchAction";

    public static final String HOTPATCHACTION_DESC = "Patch the bits in memory dynamically.";

    public static final String HOTPATCHACTION_APPLY_DESC = "The patch will be installed on active database instances.";

    public static final String HOTPATCHACTION_ROLLBACK_DESC = "The patch will be removed from database instances.";

    public static final String SQLACTION_NAME = "sqlAction";

    /**
     * Description texts are printed as written, including their spelling.
     */
    public static final String SQLACTION_DESC = "Run the sql sripts and patch the database instance.";

    public static final String SQLACTION_APPLY_DESC = "Copying and Running the apply sql script";

    public static final String SQLACTION_ROLLBACK_DESC = "Running the rollback sql script";

    /**
     * Ends with a colon, so the script name is appended after it; SQLACTION_NON_ROLLBACK_DESC has
     * the same shape.
     */
    public static final String SQLACTION_NON_APPLY_DESC = "Sql script not marked for apply :";

    public static final String SQLACTION_NON_ROLLBACK_DESC = "Sql script not marked for rollback :";

    public static final String SQLPROCACTION_NAME = "sqlProcAction";

    public static final String SQLPROCACTION_DESC = "Run the sql procedure scripts and patch the database instance.";

    public static final String SQLPROCACTION_APPLY_DESC = "Running the apply sql procedure script";

    public static final String SQLPROCACTION_ROLLBACK_DESC = "Running the rollback sql procedure script corresponding to backed up procedures";

    public static final String PORTAL_ACTION_NAME = "portalAction";

    public static final String PORTAL_ACTION_DESC = "Run the portal patch and patch portal home.";

    public static final String PORTAL_ACTION_APPLY_DESC = "Applying the portal repository patch";

    public static final String PORTAL_ACTION_ROLLBACK_DESC = "Rolling back the portal repository patch";

    public static final String CONFIGFILEACTION_NAME = "configfileAction";

    public static final String CONFIGFILEACTION_DESC = "Update the MAS configuration with the given file.";

    public static final String CONFIGPARAMACTION_NAME = "configparamAction";

    public static final String CONFIGPARAMACTION_DESC = "Update the parameter of MAS configuration.";

    public static final String OARACTION_NAME = "oarAction";

    public static final String OARACTION_DESC = "Deploy an OAR or sparse OAR to MAS.";

    public static final String SHARED_LIBRARY_ACTION_NAME = "sharedlibraryAction";

    public static final String SHARED_LIBRARY_ACTION_DESC = "Patch a given version of the shared library present in the Oracle Home.";

    public static final String DBPKG_ACTION_NAME = "dbpkgAction";

    public static final String DBPKG_ACTION_DESC = "Patch a database package.";

    // Pre/post actions
    public static final String PREREADMEACTION_NAME = "PreReadMeAction";

    /**
     * Readme and script actions exist for each of init, pre and post, each pair sharing the phase
     * name in its text.
     */
    public static final String PREREADMEACTION_DESC = "Display the pre readme.";

    public static final String PRESCRIPTACTION_NAME = "PreScriptAction";

    public static final String PRESCRIPTACTION_DESC = "Run the pre script of the patch.";

    public static final String POSTREADMEACTION_NAME = "PostReadMeAction";

    public static final String POSTREADMEACTION_DESC = "Display the post readme.";

    public static final String POSTSCRIPTACTION_NAME = "PostScriptAction";

    public static final String POSTSCRIPTACTION_DESC = "Run the post script of the patch.";

    public static final String INITREADMEACTION_NAME = "InitReadMeAction";

    public static final String INITREADMEACTION_DESC = "Display the init readme.";

    public static final String INITSCRIPTACTION_NAME = "InitScriptAction";

    public static final String INITSCRIPTACTION_DESC = "Run the init script of the patch.";

    public static final String COLON_SEPARATOR = ":";

    public static final String COMMA_SEPARATOR = ",";

    /**
     * Read as a SimpleDateFormat pattern, this gives a four-digit year, month and day joined by
     * hyphens, a literal underscore, hour-minute-second in 24-hour form joined by hyphens, and
     * then an AM/PM marker.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'_'HH-mm-ssa";

    /**
     * Read as a SimpleDateFormat pattern, this gives fourteen digits of fixed width, so comparing
     * two such strings as text orders them by time.
     */
    public static final String DATE_PATTERN1 = "yyyyMMddHHmmss";

    public static final String ONE_OFF_LIST = "ONEOFF_LIST";

    public static final String ONE_OFF = "ONEOFF";

    public static final String REF_ID = "REF_ID";

    /**
     * The text is 'ROLLBACK', unlike XML_ONEOFF_ROLLBACKABLE's 'ROLLBACKABLE'.
     */
    public static final String ROLLBACKABLE = "ROLLBACK";

    public static final String XML_INV_LOC = "XML_INV_LOC";

    public static final String ACT_INST_VER = "ACT_INST_VER";

    public static final String INSTALL_TIME = "INSTALL_TIME";

    public static final String VALUE = "value";

    /**
     * The rollback flag is stored as the single letters 'T' and 'F', not as 'true' and 'false'.
     */
    public static final String ROLLBACK_TRUE = "T";

    public static final String ROLLBACK_FALSE = "F";

    public static final String SA_HOME_NAME = "SAHome";

    public static final String PATCH_SA_TYPE = "sa";

    public static final String PATCH_OUI_TYPE = "oui";

    /**
     * This equals PATCH_SA_TYPE + PATCH_OUI_TYPE.
     */
    public static final String PATCH_SA_OUI_TYPE = "saoui";

    // database script names
    public static final String ORADEBUG_APPLY_FILE = "oradebug_apply.sql";

    /**
     * The oradebug scripts follow the apply, rollback and verify naming pattern with a '.sql'
     * suffix.
     */
    public static final String ORADEBUG_ROLLBACK_FILE = "oradebug_rollback.sql";

    public static final String ORADEBUG_VERIFY_FILE = "oradebug_verify.sql";

    public static final String HOTPATCH_ENABLED = "ENABLED";

    public static final String ONLINE_PROPERTIES_FILE = "OnlinePatch.properties";

    /**
     * Upper-case key 'PATCH_ID', distinct from PATCH_ID's 'PatchID' further down.
     */
    public static final String PATCH_ID_KEY = "PATCH_ID";

    /**
     * Starts with an underscore, so it is a suffix meant to follow other text.
     */
    public static final String ONLINE_SID_VALUE = "_ONLINE_SID";

    /**
     * SQL script file names for starting, stopping, checking and exiting the database session,
     * plus a master script.
     */
    public static final String DB_STARTUP_FILE = "db_startup.sql";

    public static final String DB_SHUTDOWN_FILE = "db_shutdown.sql";

    public static final String DB_STATUS_FILE = "db_status.sql";

    public static final String DB_EXIT_FILE = "db_exit.sql";

    public static final String MASTER_FILE = "master.sql";

    /**
     * Written by getEnvScriptString on every call, so it holds the form from the most recent call;
     * before any call it keeps its initializer.
     */
    private static String getEnvScript = ""; // the script used to run to get the msg/out from get env command

    /**
     * Unix command texts. LIST_ALL, LIST_DIR and MKDIR_CMD include their flags, and 'mkdir -p'
     * also creates missing parent directories.
     */
    public static final String CHANGE_MODE = "chmod";

    public static final String LIST_ALL = "ls -l";

    public static final String LIST_DIR = "ls -dl";

    public static final String MKDIR_CMD = "mkdir -p";

    public static final String CREATE_NEW_FILE_CMD = "touch";

    // CCR util constants

    public static final String CHECK_APPLICABLE_PRODUCT = "checkapplicableproduct";

    /**
     * 'checkapplicable' is a prefix of CHECK_APPLICABLE_PRODUCT, so a prefix match on it also
     * accepts the longer command.
     */
    public static final String CHECK_APPLICABLE = "checkapplicable";

    public static final String PLATFORM_XML = "platform.xml";

    public static final String PLATFORM_XML_NODE = "platform";

    public static final String ID = "id";

    /**
     * Extensions include their leading dot, as do BAT_EXTENSION, CMD_EXTN, CSH_EXTN and
     * SQL_EXTENSION.
     */
    public static final String EXE_EXTENSION = ".exe";
    
    public static final String BIN_EXTENSION = ".bin";

    /**
     * Padded with spaces on both sides, like D_OPTION and the OCM options.
     */
    public static final String SQL_L_OPTION = " -L ";

    public static final String HEADING_OFF = "SET HEADING OFF;";

    /**
     * Ends with 'NAME = ', so a quoted procedure name is appended; for example + "'P1'" gives '...
     * AND NAME = 'P1''.
     */
    public static final String BACKUP_SQL_ENTRY = "SELECT TEXT FROM USER_SOURCE WHERE TYPE = "
            + "'PROCEDURE' AND NAME = ";

    public static final String SQL_EXTENSION = ".sql";

    public static final String DBSCRIPT_DIR = "dbScripts";

    public static final String SCRIPTS_DIR = "scripts";

    /**
     * Ends with an underscore, so text appended to it forms the rest of a name.
     */
    public static final String AR_BR = "AR_BR_";

    // System property name which stores the SID on the system.
    public static final String SID = "SID";

    /**
     * SQL pieces that end in a space so a name can follow directly; for example DROP_PROCEDURE +
     * "P1" gives 'DROP PROCEDURE P1'.
     */
    public static final String CREATE_REPLACE = "CREATE OR REPLACE PROCEDURE ";

    public static final String PROCEDURE = "PROCEDURE ";

    public static final String AS = "AS ";

    public static final String OPEN_BRACE = "(";

    public static final String CLOSE_BRACE = ")";

    public static final String EXIT = "EXIT;";

    public static final String DROP_PROCEDURE = "DROP PROCEDURE ";

    public static final String TRUE = "true";

    public static final String FALSE = "false";

    public static final String UNKNOWN = "unknown";

    /**
     * Starts with an underscore, so it is a suffix appended to other text.
     */
    public static final String RB_STATUS = "_RbStatus";

    public static final String RUNSQL = "RUNSQL";

    public static final String SQL_PROPERTIES_FILE = "sqlproperties";

    /**
     * The backup properties file name is the plain one with a 'backup_' prefix.
     */
    public static final String BACKUP_SQL_PROPERTIES_FILE = "backup_sqlproperties";

    /**
     * The SQLPROC file names share the 'SQLPROC_' prefix and differ only in the step named after
     * it.
     */
    public static final String APPLY_BACKUP_RESTORE_FILE = "SQLPROC_ApplyBackupRestore";

    public static final String ROLLBACK_FILE = "SQLPROC_Rollback";

    public static final String BACKUP_ROLLBACK_FILE = "SQLPROC_BackupRollback";

    public static final String ROLLBACK_BACKUP_RESTORE_FILE = "SQLPROC_RollbackBackupRestore";

    /**
     * Regular expression: optional newlines, optional digits and spaces, 'rows selected' with the
     * r and s in either case, then any one character, since the dot is not escaped, then optional
     * newlines.
     */
    public static final String ROW_SELECT = "[\n]*[0-9]*[ ]*[r|R]ows [s|S]elected.[\n]*";

    /**
     * Like ROW_SELECT but for the 'no rows selected' text, with no character required after it.
     */
    public static final String NO_ROW_SELECT = "[\n]*[n|N]o [r|R]ows [s|S]elected[\n]*";

    /**
     * Same as NO_ROW_SELECT with one more unescaped dot, which matches any single character, such
     * as a trailing period.
     */
    public static final String NO_ROW_SELECT_DOT = "[\n]*[n|N]o [r|R]ows [s|S]elected."
            + "[\n]*";

    /**
     * A prefix text; output containing it can be found with a substring search.
     */
    public static final String ORA_ERROR = "ORA-";

    // used for -resume option
    public static final String PATCH_FILES_LOCATION_TAG = "PATCH_FILES_LOCATION_TAG";

    /**
     * Properties file name plus the keys stored in it: session name, session id, patch id and
     * triggered patch id.
     */
    public static final String SESSION_PROPERTIES_FILENAME = "LatestOPatchSession.properties";

    public static final String SESSION_NAME = "SessionName";

    public static final String SESSION_ID = "SessionID";

    /**
     * Mixed-case key 'PatchID', distinct from PATCH_ID_KEY's 'PATCH_ID'.
     */
    public static final String PATCH_ID = "PatchID";

    public static final String TRIGGERED_PATCH_ID = "TriggeredPatchID";

    // used for portal exclusive patches
    public static final String CMD_EXTN = ".cmd";

    public static final String CSH_EXTN = ".csh";

    public static final String PORTAL_PERL_BIN = "PERL_BIN";

    public static final String PORTAL_PERL_LIB = "PERL5LIB";

    /**
     * Standard Unix environment variable name for the shared library search path.
     */
    public static final String PORTAL_LD_LIBRARY_PATH = "LD_LIBRARY_PATH";

    public static final String APACHE = "Apache";

    public static final String PERL = "perl";

    public static final String BIN = "bin";

    /**
     * Two dashed flags; '-show' is a prefix of '-showlog', so a prefix test on the first also
     * matches the second.
     */
    public static final String SHOW = "-show";

    public static final String SHOW_LOG = "-showlog";

    /**
     * Same text as SH_IDENTIFIER: the two characters that start an interpreter line at the top of
     * a script.
     */
    public static final String CSH_IDENTIFIER = "#!";

    public static final String BUG_NUM_STR = "BugNum";

    public static final String PATCHMD_XML_APPLY_SCRIPT_TAG = "sql_script";

    public static final String PATCHMD_XML_ROLLBACK_SCRIPT_TAG = "sql_rollback_script";

    /**
     * Attribute name whose text is camel case, unlike the underscored script tags above it.
     */
    public static final String PATCHMD_XML_DEFAULT_VALUE = "defaultValue";

    public static final String PATCHMD_XML = "patchmd.xml";

    // for patching of OCM
    public static final String EM_XML_FILE = "em.xml";

    /**
     * Component name held as text, with the same dotted style as GI_COMP_NAME and DB_COMP_NAME.
     */
    public static final String OCM_OUI_INV_COMP = "oracle.sysman.ccr";

    public static final String GENERIC_ZIP = "generic.zip";

    public static final String OCM_ZIP = "ocm.zip";

    public static final String OCM_TOP_LEVEL_DIR = "ccr";

    public static final String OCM_MW_UTILS = "utils";

    public static final String OCM_BIN = "bin";

    public static final String OCM_CONFIGURED_FILE = "emCCR";

    public static final String OCM_SETUP_FILE = "setupCCR";

    public static final String OCM_EMOCMRSP = "emocmrsp";

    /**
     * Ends with '=', so the distribution value is appended with no space in between.
     */
    public static final String OCM_UPGRADE_OPTION = "update_components -distribution=";

    public static final String OCM_SUB_DIR = "ocm";

    public static final String CMD_OPTION_OCM_RF = "ocmrf";

    public static final String UNZIP_COMMAND = "unzip";

    /**
     * Padded with spaces so it can sit between an unzip command and the target directory.
     */
    public static final String D_OPTION = " -d ";

    public static final String OCM_DOC = "doc";

    public static final String OCM_LICENSE = "license.txt";

    public static final String RESPONSE_FILE = "ocmRespFile";

    /**
     * Each OCM option is padded with a space on both sides, ready to be joined between other
     * command parts.
     */
    public static final String OCM_R_OPTION = " -R ";

    public static final String OCM_CAP_S_OPTION = " -S ";

    public static final String OCM_V_OPTION = " -V ";

    /**
     * Same '#!' text as CSH_IDENTIFIER.
     */
    public static final String SH_IDENTIFIER = "#!";

    public static final String BAT_EXTENSION = ".bat";

    public static final String CCR_STAGE = "ccr_stage";

    public static final String OPATCH_LOG_PREPOST_ARGS = "OPATCH_LOG_PREPOST_ARGS";

    /**
     * Both restriction messages start and end with a space so they can be placed between other log
     * text.
     */
    public static final String PREPOST_CMDARG_RESTRICTION = " Command and arguments of pre/post scripts is restricted to be viewed in log file ";

    public static final String INIT_CMDARG_RESTRICTION = " Command and arguments of init script is restricted to be viewed in log file ";

    /**
     * Joins to 'echo %EMDROOT%', which in cmd prints the value of the EMDROOT variable.
     */
    public static final String ECHO_EMDROOT = ECHO_COMMAND + " " + "%EMDROOT%";

    public static final String EMDROOT_WIN_ENV = "%EMDROOT%";

    /**
     * A five-part version string, the same shape as MIN_VERSION and TWELVE_G_VERSION.
     */
    public static final String MIN_OUI_EMDROOT = "10.2.0.4.0";

    public static final String EMDROOT_ENV_VAR = "EMDROOT";

    public static final String WLS_UTILS = "utils";

    public static final String WLS_BSU = "bsu";

    public static final String WLS_BSU_SCRIPT_UNIX = "bsu.sh";

    public static final String WLS_BSU_SCRIPT_WINDOWS = "bsu.cmd";

    public static final String WLS_BSU_OPTION_REPORT = "-report";

    /**
     * Ends with '=', so the mask value is appended directly.
     */
    public static final String WLS_BSU_OPTION_PROFILE_MASK = "-profile_mask=";

    // for new ccr inventory.xml format
    public static final String MINI_PATCHSET_ENTRY_CLASS = "oracle.sysman.oii.oiii.OiiiInstallMiniPatchsetInvEntry";

    public static final String PATCHSET_UPDATE_NAME = "Patch Set Update";

    /**
     * Same class name text as MINI_PATCHSET_ENTRY_CLASS.
     */
    public static final String PATCHSET_UPDATE_ENTRY_CLASS = "oracle.sysman.oii.oiii.OiiiInstallMiniPatchsetInvEntry";

    public static final String INV_ENTRY_CLASS = "oracle.sysman.oii.oiii.OiiiInstallInventory";

    public static final String PATCHSET_UPDATE_METHOD = "isComponentInPatchSetUpdate";

    public static final String PATCHSET_UPDATE_TYPE = "psu";

    // Builds the command that dumps the environment: "set" on Windows and
    // SunOS, "printenv" elsewhere.
    public static String getEnvScriptString() {
        // A new buffer is made for each call, so the returned text never carries over from an
        // earlier call.
        StringBuffer envScript = new StringBuffer();
        // Only when OPatchEnv.isWindows() is false and the operating system name is not 'SunOS' in
        // any letter case does this branch run; an OS name of 'sunos' also leads to 'set'.
        if (!OPatchEnv.isWindows()
                && !SUNOS_OS_NAME.equalsIgnoreCase(OPatchEnv.getOSName())) {
            // Only the printenv form gets a trailing newline; 'set' is returned without one.
            envScript.append("printenv");
            envScript.append(NEW_LINE);
        } else {
            envScript.append("set");
        }
        // Updates the shared field before returning, so getEnvScript always holds the form from
        // the most recent call.
        getEnvScript = envScript.toString();
        return getEnvScript;
    }

    /**
     * Chooses by OPatchEnv.isWindows() alone, unlike getEnvScriptString, which also checks for
     * SunOS. On SunOS, therefore, the name is 'getEnv.sh' while the script text is 'set'.
     */
    public static String getEnvScriptName() {
        if (OPatchEnv.isWindows()) {
            return "getEnv.bat";
        }
        return "getEnv.sh";
    }

    /**
     * Mixed-case names such as 'checkApplicable' and 'generateApplySteps' differ in case from
     * CHECK_APPLICABLE and GENERATE_APPLY_STEPS, so equals would not match them while
     * equalsIgnoreCase would.
     */
    public static final String[] READ_ONLY_UTILS = { "checkApplicable",
            "lshomes", "lsnodes", "lsdomains", "checkInstalledOneOffs",
            "checkMinimumOPatchVersion", "checkComponents",
            "saveConfigurationSnapshot", "generateApplySteps",
            "generateRollbackSteps" };

    /**
     * The generic interview file name is INTERVIEW_FILE_NAME with a 'generic_' prefix.
     */
    public static final String GENERIC_INTERVIEW_FILE_NAME = "generic_sequence.xml";

    public static final String INTERVIEW_FILE_NAME = "sequence.xml";

    public static final String XML_TAG_INTERVIEW_TOP_LEVEL = "Interview";

    public static final String XML_TAG_INTERVIEW_VARIABLE = "variable";

    /**
     * Interview attributes mix leading capitals ('Name', 'Prompt') with lower-case names
     * ('required', 'value', 'env'), so exact comparison needs each one's own case.
     */
    public static final String INTERVIEW_VARIABLE_ATTR_NAME = "Name";

    public static final String INTERVIEW_VARIABLE_ATTR_DESC = "Prompt";

    public static final String INTERVIEW_VARIABLE_ATTR_REQD = "required";

    public static final String INTERVIEW_VARIABLE_ATTR_VALUE = "value";

    public static final String INTERVIEW_VARIABLE_ATTR_ENV = "env";

    // xml tag in the interview file, if set to true, the
    //  input will not be written to log file.
    public static final String INTERVIEW_VARIABLE_ATTR_VISIBLE = "HideResponse";

    /**
     * Same 'fmw' text as FMW and CMD_OPTION_FMW.
     */
    public static final String PRODUCT_FAMILY_FMW = "fmw";

    public static final String DB_PRODUCT_FAMILY = "db";

    public static final String OPATCH_SUPPORTED_COMMANDS_TXT = "support_opatch_cmds.txt";
    
    public static final String OBREPO_SUPPORTED_COMMANDS_TXT = "support_obrepo_cmds.txt";
    
    /**
     * Five-part version text like the other minimum versions.
     */
    public static final String MIN_OPATCH_MKPATCH_NOT_REQUIRED = "11.2.0.1.1";
    
    public static final String NO_INTERIM_PATCH_FOUND = "No Interim patch found.";
    
    public static final String NO_PATCHES_FOUND = "No patches found.";
       
    /**
     * Property-style name with the 'OPatch.' prefix; the command-line spelling of the same setting
     * is CMD_OPTION_OUI_LOCATION.
     */
    public static final String OUI_LOCATION = "OPatch.OUI_LOCATION";
    
    public static final String CMD_OPTION_OUI_LOCATION = "oui_loc";
    
    /**
     * The snowball model and snowball patch type share 'snowball', while the one-off model is
     * 'one-off' and the one-off patch type is 'singleton', so the two one-off values cannot be
     * swapped.
     */
    public static final String SNOWBALL_PATCHING_MODEL_TYPE = "snowball";
    
    public static final String ONEOFF_PATCHING_MODEL_TYPE = "one-off";
    
    public static final String SNOWBALL_PATCH_TYPE = "snowball";
    
    public static final String ONEOFF_PATCH_TYPE = "singleton";
    
    public static final String SNOWBALL_PATCH_REP = "Fusion Applications";
    
    /**
     * This is SNOWBALL_PATCH_REP followed by ' patch'.
     */
    public static final String SNOWBALL_PATCH_REP_PATCH = "Fusion Applications patch";
    
    public static final String OPATCH_PATCH_MODEL = "PATCHING_MODEL";
    
    public static final String SPARSE_COPY_CUSTOM_ACTION_TYPE = "latest_prior_sparse_copy";
    
    public static final String FAPPS_PRODUCT_FAMILY = "fusionapps";
    
    public static final String ENGLISH_LANGUAGE = "en";

    /**
     * Class and method names held as text; a rename of the target is not caught by the compiler
     * here.
     */
    public static final String OUI_ENTRY_CLASS = "oracle.sysman.oii.oiii.OiiiOneoffInvEntry";

    public static final String OUI_INSTALL_ENTRY_CLASS = "oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry";
    
    public static final String OUI_LANG_METHOD = "setLangs";
    
    public static final String OUI_DESC_METHOD = "setDescription";

    public static final String OUI_UID_METHOD = "setUniqID";

    public static final String OUI_GET_LANG_METHOD = "getLangs";

    public static final String OUI_GET_UNIQ_METHOD = "getUniqID";

    public static final String OUI_SUPERCEDE_METHOD = "setSupersededOneOffsList";

    public static final String DEPLOY_CMD = "deploy";

    public static final String UNDEPLOY_CMD = "undeploy";

    public static final String START_CMD = "start";

    public static final String STOP_CMD = "stop";

    public static final String CHECKSUM_XML = "checksum.xml";

    /**
     * Checksum file element and attribute names. XML_CHECKSUM_APP_DIR has the same text as
     * COPY_APP_DIR.
     */
    public static final String XML_CHECKSUM_TAG = "checksum_info";

    public static final String XML_CHECKSUM_FILE = "file";

    public static final String XML_CHECKSUM_PATH_ATTRIBUTE = "path";

    public static final String XML_CHECKSUM_ATTRIBUTE = "checksum";

    public static final String XML_CHECKSUM_APP_DIR = "app_dir";

    /**
     * Camel-case command names, matched by exact text.
     */
    public static final String STOP_COMPOSITE = "stopComposite";

    public static final String START_COMPOSITE = "startComposite";

    public static final String LIST_COMPOSITES = "listComposites";

	public static final String SOA_COMPOSITE = "soaComposite";

    public static final String LDIF_FILE = "LDIF data";

    public static final String BIP_FILE = "BIP";
    
    /**
     * Five asterisks, shown where a credential value would otherwise appear.
     */
    public static final String CREDENTIAL_MASK = "*****";
    
    /**
     * The lowest possible five-part version, all zeros.
     */
    public static final String MIN_VERSION = "0.0.0.0.0";
    
    public static final String TWELVE_G_VERSION = "12.1.0.0.0";
    
    public static final String GI_COMP_NAME = "oracle.crs";
    
    public static final String DB_COMP_NAME = "oracle.server";
    
    public static final String HOSTNAME = "hostname";
    
    public static final String SRVCTL = "srvctl";
    
    public static final String CRSCTL = "crsctl";
    
    public static final String OLSNODES = "olsnodes";
    
    /**
     * Same text as the 'lsnodes' entry of READ_ONLY_UTILS.
     */
    public static final String UTILITY_LSNODES = "lsnodes";
    
    /**
     * All lower case, unlike the 'generateApplySteps' and 'generateRollbackSteps' entries of
     * READ_ONLY_UTILS.
     */
    public static final String GENERATE_APPLY_STEPS = "generateapplysteps";
    
    public static final String GENERATE_ROLLBACK_STEPS = "generaterollbacksteps";
    
    public static final String RESTORE_CMD = "restore_command";
    
    public static final String MAKE_ACTIONS_FILE = "make_actions";
    
    public static final String RESTORE_PATCHGEN = "restore_patchgen";

    // Property names which will be in action file for SOA
    public static final String COMMAND_PROPERTY_NAME = "COMMAND";

    public static final String OWNER_PROPERTY_NAME = "OWNER";

    // Classpath elements for WLST commands
    public static final String CLASSPATH_SOA = "soa";

    /**
     * Same text as NG_JLIB_DIR. CLASSPATH_PATCH below has the same 'patch' text as
     * CMD_OPTION_PATCH.
     */
    public static final String CLASSPATH_MODULES = "modules";

    public static final String CLASSPATH_FABRIC = "oracle.soa.fabric_11.1.1";

    public static final String CLASSPATH_WLSTMAN = "oracle.soa.wlstman.jar";

    public static final String CLASSPATH_LDAP = "oracle.ldap_11.1.1";

    public static final String CLASSPATH_LDIF = "ldifloadtool.jar";

    public static final String CLASSPATH_BIAPPS = "biapps";

    public static final String CLASSPATH_PATCH = "patch";

    public static final String CLASSPATH_BIAPPSPATCH = "biappspatch.jar";
    
    /**
     * A plain file name with no directory.
     */
    public static final String REGISTRY_FILE_NAME = "registry.dat";
 
    /**
     * Same 'srvm.jar' text as SRVM_JAR and the entry in REQUIRED_JLIBS; the ASM and HAS jars are
     * separate names.
     */
    public static final String GI_SRVM_JAR = "srvm.jar";
    
    public static final String GI_SRVM_ASM_JAR = "srvmasm.jar";

    public static final String GI_SRVM_HAS_JAR = "srvmhas.jar";
    
    /**
     * Same text as OLR_LOC_LINUX.
     */
    public static final String OLR_LOC_FILE = "/etc/oracle/olr.loc";

    /**
     * The five prompt labels are padded to the same width of 26 characters, so their colons line
     * up when printed one below another.
     */
    public static final String GI_HOME_PROMPT_MSG = "Grid    Home    location :";
    
    public static final String GI_TYPE_PROMPT_MSG = "Grid infrastructure type :";
    
    public static final String GI_STATUS_PROMPT_MSG = "Clusterware  stack is up :";
    
    public static final String NODES_PROMPT_MSG = "Cluster            nodes :";
    
    public static final String HOME_SHARENESS_PROMPT_MSG = "Oracle  Home  is  shared :";
    
    /**
     * A relative path, 'bin/crsctl' on Unix, which has to be resolved against a home directory.
     */
    public static final String CRSCTL_COMMAND = "bin" + File.separator + "crsctl";
    
    public static final String SRVCTL_COMMAND = "bin" + File.separator + "srvctl";
    
    /**
     * Joins to 'bin/crsctl check cluster' on Unix; START_CLUSTER_COMMAND adds ' start crs' to the
     * same base.
     */
    public static final String CRS_STACK_CHECK_COMMAND = CRSCTL_COMMAND + " check cluster";
    
    public static final String CONFIG_COMMAND = SRVCTL_COMMAND + " config";
    
    /**
     * Built in two steps: CONFIG_COMMAND gives 'bin/srvctl config', and this adds ' database'.
     */
    public static final String DATABASE_CONFIG_COMMAND = CONFIG_COMMAND + " database";
    
    public static final String DATABASE_STATUS_COMMAND = SRVCTL_COMMAND + " status database";
    
    /**
     * The status commands add ' status home', ' status database' or ' status instance' to
     * SRVCTL_COMMAND.
     */
    public static final String HOME_STATUS_COMMAND = SRVCTL_COMMAND + " status home";
    
    public static final String INSTANCE_STATUS_COMMAND = SRVCTL_COMMAND + " status instance";
    
    public static final String START_CLUSTER_COMMAND = CRSCTL_COMMAND + " start crs";
    
    public static final String RAC_ONE_NODE = "RACOneNode";
    
    /**
     * Labels ending in a colon, matched against lines of command output.
     */
    public static final String CANDIDATE_SERVERS_STRIPE = "Candidate servers:";
    
    public static final String ORACLE_HOME_STRIPE = "Oracle home:";
    
    public static final String TYPE_STRIPE = "Type:";
    
    /**
     * A relative path built with File.separator, 'srvm/admin/stathome.txt' on Unix.
     */
    public static final String HOME_STATUS_FILE = "srvm" + File.separator + "admin" + File.separator + "stathome.txt";
    
    public static final String CRS_TARGET_TYPE = "crs";
    
    /**
     * Same 'rac' text as RAC_DIR.
     */
    public static final String RAC_TARGET_TYPE = "rac";
    
    public static final String SIHA_TARGET_TYPE = "siha";
    
    public static final String SIDB_TARGET_TYPE = "sidb";
    
    /**
     * A fixed absolute Unix path.
     */
    public static final String SLIBCLEAN_CMD = "/usr/sbin/slibclean";
    
    public static final String[] CRS_STACK_UP_MSGS = new String[] { "CRS-4537", "CRS-4529", "CRS-4533" };
    
    public static final String REBOOT_PATCHING_ERROR_MSG = "CLSRSC-400: A system reboot is required to continue installing."; 
    
    /**
     * Name and description of a checkpoint, stored as plain text.
     */
    public static final String REBOOT_CHECK_POINT_NAME = "REBOOT";
    
    public static final String REBOOT_CHECK_POINT_DESC = "Reboot patching session flag";
    
    // opatch auto related constants
    public static final String NODE_VALIDATION_ERROR_MSG_HEADER = "Oracle Home existence validation failed: \n";
    
    /**
     * The error headers end with a colon, a space and a newline, so the details appear on the
     * following lines.
     */
    public static final String FILE_PROPAGATION_ERROR_MSG_HEADER = "File propagation failed: \n";
    
    public static final String OPATCH_AUTO_INTERACTIVE_ANALYZE_MSG = "opatchauto will analyze the following commands one by one with your permission. There will be no change to your system.\n";
    
    public static final String OPATCH_AUTO_INTERACTIVE_EXECUTE_MSG = "opatchauto will execute the following commands one by one with your permission :\n";
    
    public static final String HPATCH_STR = "hpatch";
    
    public static final String REMOVE_ONLINE = "remove"; 
    
    /**
     * The value for the NLS_LANG environment variable named just below.
     */
    public static final String NLS_ENGLISH_LANG = "AMERICAN_AMERICA.AL32UTF8";
    
    public static final String NLS_LANG = "NLS_LANG";

    /**
     * A directory name. The extensions after it include their leading dot.
     */
    public static final String RLIB_BACKUP_AREA = "library_backup";
    
    public static final String LIBRARY_FILE = ".a";
    
    public static final String OBJECT_FILE = ".o";
    
    public static final String CLASS_FILE = ".class";
    
    public static final String JAR_FILE = ".jar";
    
    public static final String EAR_FILE = ".ear";
    
    public static final String WAR_FILE = ".war";
    
    public static final String MAKE_FILE = ".mk";
    
    /**
     * FV_OH is this prefix plus '.txt'.
     */
    public static final String FV_OH_PRE = "fv_oh";
    
    public static final String FV_OH = "fv_oh.txt";
    
    public static final String FV_PI_MERGE = "fv_pi_merge.txt";
    
    public static final String FV_PI_DELETE = "fv_pi_delete.txt";
    
    public static final String FV_HASH = "fv_hash.txt";
    
    public static final String OH_HASH = "oh_hash.txt";
    
    public static final String FV_NEXT_OH = "fv_next_oh.txt";
    
    public static final String FV_DELTA = "fv_delta.txt";
    
    public static final String FV_DELTA_DELETE = "fv_delta_delete.txt";
    
    public static final String PI_NO_OPS = "pi_noOps.txt";
    
    public static final String PI_COMPS = "pi_comps.txt";
    
    public static final String START_TIME = "start_time.txt";
    
    public static final String DO_BACKUP = "do_backup.txt";
    
    /**
     * This equals CMD_OPTION_PREREQ_RESULT + ".txt".
     */
    public static final String PREREQ_RESULT = "prereq_result.txt";    
        
    public static final String LESS_VERSION = "le";
    
    /**
     * Starts with LESS_VERSION's 'le', so a prefix test on 'le' also matches it.
     */
    public static final String MAX_VERSION = "lemax.version";
    
    public static final String FV_FILE_NAME = "fv_file_name";
            
    /**
     * Branch names; CLI and SDK also form the endings of PHASEONE_STATUS_CLI and
     * PHASEONE_STATUS_SDK.
     */
    public static final String CLI_BRANCH = "CLI";
    
    public static final String SDK_BRANCH = "SDK";
    
    public static final String MASTER_BRANCH = "master";
    
    /**
     * Starts with a dot, which hides the directory on Unix.
     */
    public static final String CAS_SHADOW_OH = ".cas";
    
    /**
     * This equals "phaseone_status_" + CLI_BRANCH; the SDK variant uses SDK_BRANCH.
     */
    public static final String PHASEONE_STATUS_CLI = "phaseone_status_CLI";
    
    public static final String PHASEONE_STATUS_SDK = "phaseone_status_SDK";
            
    public static final String MAIN_OH_HASH = "main_oh_hash.txt";
    
    public static final String PI_CAS_KEY = "pi_cas_key.txt";
    
    public static final String CAS_OUI_VER = "12.2";
    
    /**
     * NROLLBACK + ".key" gives this name, and NAPPLY + ".key" gives NAPPLY_KEY.
     */
    public static final String NROLLBACK_KEY = "nrollback.key";
    
    public static final String NAPPLY_KEY = "napply.key";
    
    public static final String OPATCH_CLASSPATH = "oracle.opatch.classpath.jar";
    
    /**
     * A jar file name held as text, versioned in its name.
     */
    public static final String CAS_JAR = "com.oracle.glcm.patch.content-store_12.2.0.3.2.jar";
    
    public static final String NONCASFLOW = "noncasflow";    

    /**
     * Cache markers start and end with a dot. ".init." is contained in ".init.readme.", and the
     * same holds for pre, post and newpost, so a search for the script marker also finds the
     * readme marker.
     */
    public static final String INITREADME_CACHED = ".init.readme.";
    
    public static final String INITSCRIPT_CACHED = ".init.";
    
    public static final String PREREADME_CACHED = ".pre.readme.";
    
    public static final String PRESCRIPT_CACHED = ".pre.";
    
    public static final String POSTREADME_CACHED = ".post.readme.";
    
    public static final String POSTSCRIPT_CACHED = ".post.";
    
    /**
     * ".post." does not occur inside ".newpost.", because the character before 'post' there is
     * 'w', not a dot.
     */
    public static final String NEWPOSTSCRIPT_CACHED = ".newpost.";
    
    public static final String NEWPOSTREADME_CACHED = ".newpost.readme.";
    
    public static final String MAKE_CACHED = ".make.";
    
    /**
     * Each help file here is a command's text plus HELP_UTIL_COMMON; for example CLEANUP +
     * "_help.txt" gives HELP_CLEANUP_FILE.
     */
    public static final String HELP_CREATE_FILE = "createview_help.txt";
    
    public static final String HELP_SYNCH_FILE = "synchview_help.txt";
    
    public static final String HELP_LIST_FILE = "lsviews_help.txt";
    
    public static final String HELP_DESTROY_FILE = "destroyview_help.txt";
    
    public static final String HELP_DETACH_FILE = "detach_help.txt";
    
    public static final String HELP_ATTACH_FILE = "attach_help.txt";
    
    public static final String HELP_TAGBRANCH_FILE = "tagbranch_help.txt";
    
    public static final String HELP_CLEANUP_FILE = "cleanup_help.txt";
  
    public static final String HELP_IS_CAS_PRESENT_FILE = "iscasrepospresent_help.txt";   
        
    /**
     * Labels ending in a colon and a space, so a value appended to them reads as the rest of the
     * line.
     */
    public static final String INSTALLED_PATCHES = "Installed patches: ";
    
    public static final String VIEW_NAME = "View name: ";
    
    public static final String BRANCH_NAME = "Branch name: ";
    
    public static final String TAG_NAME = "Tag name: ";
    
    public static final String VIEW_PATH = "View path: ";
    
    public static final String BRANCH_PATH = "Branch path: ";
    
    /**
     * Both pointer prefixes end with a hyphen, so the identifier appended to them follows
     * directly.
     */
    public static final String LATEST_POINTER = "latest-ptr-";
    
    public static final String PRIOR_POINTER = "prior-ptr-";
    
    public static final String OBJECT_MODE_NAME = "OBJECT_MODE";
    
    /**
     * The value is paired with OBJECT_MODE_NAME above it, which holds the variable's name.
     */
    public static final String OBJECT_MODE_VALUE = "32_64";    
}
