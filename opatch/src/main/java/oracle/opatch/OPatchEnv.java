/*
 * Holds, in static fields, the whole state of one patching run: option values parsed from the
 * command line, the candidate and resolved home locations, session and mode flags, lists of
 * patches and nodes, and the exit and prompt results. Most members are plain accessors. The rest
 * build paths under the home, chiefly <home>/.patch_storage/<patch id>/..., and several of those
 * also create the directories they name. The home, the inventory pointer and the unzipped patch
 * location are resolved on demand and kept once found, so the setters that feed them must run
 * before the first getter. Console prompts share one stdin reader and set exitWithUserReq once the
 * user declines. destroyObject resets a few list and array fields between operations and leaves
 * flags and scalar values in place.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import oracle.opatch.fmwclient.FMWClient;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;

public class OPatchEnv {
  /**
   * Milliseconds spent blocked in waitForUserInput, summed across every prompt of the run. It only
   * grows, and getTotalTimeSpentOnUserInput reads it.
   */
  private static long   totalTimeSpentOnUserInput   = 0;

  // Command line input values
  private static String envOracleHome          = "";
  /**
   * The home candidates: the -oh value, the response-file value and the environment value declared
   * just above. Their setters store them trimmed, with trailing separators removed, and
   * getOracleHome chooses among them. oracleHome holds the resolved home once getOracleHome or
   * setOracleHome has filled it; while it is non-empty the candidates are no longer consulted.
   */
  private static String cmdOracleHome          = "";
  private static String rspOracleHome          = "";
  private static String oracleHome             = "";

  /**
   * Read once at class load. isWindows, isLinux and getOSName all use this copy, while getOsName
   * rereads os.name, with a "" default, on each call.
   */
  private static String osName = System.getProperties().getProperty("os.name");
  

  // Actual environment values
  protected static String hOracleHome   = "";
  /**
   * These h-prefixed values record what the run header showed. printOPatchHeader fills the home,
   * central inventory, tool version, installer version, installer location and log file;
   * setProductLoc fills the product location.
   */
  protected static String hCentralInv   = "";
  protected static String hOPatchVer    = "";
  protected static String hOUIVer       = "";
  protected static String hOUILoc       = "";
  protected static String hLogLoc       = "";
  private   static String hProductLoc   = "";

  /**
   * Set true by setupPatchStorage(home, id) when that method had to create the .patch_storage
   * directory. The one-argument overload creates the same directory without touching this flag.
   */
  private   static boolean isPatchStorageCreatedBySession = false;

  /**
   * null means the inventory pointer has not been resolved yet, and getInvPtrLoc then fills it
   * from getDefault_OraInst. "" means resolution ran but no readable pointer file was accepted;
   * that result is kept rather than retried.
   */
  private static String oraInstLoc   = null;
  /**
   * Copied from the OPatch.MAKE system property in the static initializer. isApplyMake treats only
   * "true", in any case, as set.
   */
  private static String applyMake;

  // Directory Structure Items
  private static final String PATCH_STORAGE_DIRECTORY         = ".patch_storage";
  /**
   * Directory and file names used by the path builders below, relative to <home>/.patch_storage or
   * to <home>/.patch_storage/<cooked id>. For example, BACKUP_DIRECTORY gives
   * <home>/.patch_storage/<id>/backup and FILES_DIRECTORY gives <home>/.patch_storage/<id>/files.
   */
  public static final String BACKUP_DIRECTORY                 = "backup";
  private static final String FILES_DIRECTORY                 = "files";
  private static final String PATCH_BACKUP                    = "original_patch";
  public static final String PATCH_SCRATCH = "scratch";
  private static final String PATCH_RAC = "rac";
  private static final String PATCH_RAC_FILE = "mode.txt";
  public static final String DB_PASSWD_ENV_PREFIX = "OPATCH_DB_PASSWD_";
  /**
   * getPatchStorageVerifyDirectoryPath and its jar and archive variants append one of the
   * sub-directory names below to <home>/.patch_storage/verify, choosing by the kind of patch
   * action.
   */
  public static final String VERIFY_DIRECTORY                 = "verify";
  private static final String VERIFY_JAR_SUBDIR               = "jar";
  private static final String VERIFY_AR_SUBDIR                = "archive";
  private static final String VERIFY_COPY_SUBDIR              = "copy";
  private static final String VERIFY_MAKE_SUBDIR              = "make";
  private static final String VERIFY_PRE_SUBDIR         = "pre";
  private static final String VERIFY_POST_SUBDIR        = "post";
  private static final String VERIFY_GENERIC_SUBDIR           = "generic";
  public static final String N_APPLY_SESSION_NAME = "NApply";
  public static final String N_ROLLBACK_SESSION_NAME = "NRollback";
  public static final String PATCH_UNZIP_LOCATION = "patch_unzip";
  public static final String UNCHANGED_FILES_LOCATION = "unchanged_files.txt";
  public static final String UNZIP_ACTION_TMP_LOCATION = "unzip_action";
  
  // PatchType
  public static final int  COMPOSITE                          = 1;
  public static final int NAPPLY_BUNDLE				      = 2;
  public static final int  COMBO                              = 3;
  public static final int ESYS                                = 4; 
  
  private static String sessionType = "";
  private static String sessionName = "";
  private static String specifiedOLoggerPatchLoc = "";
  private static String specifiedOLoggerPatchID = "";

  /**
   * When logFileLocationSpecified is true, getLogFileNameAndLocation returns
   * specifiedLogFileLocation as is, builds no name and leaves cmdlineSessionLogFileLocation
   * untouched. Otherwise the computed path is recorded in cmdlineSessionLogFileLocation.
   */
  private static boolean logFileLocationSpecified = false;
  private static String specifiedLogFileLocation = ""; 
  private static String cmdlineSessionLogFileLocation = "";

  private static NApplyData napplyData = null;

  private static boolean isCleanupCmdLine  = false; 
  // Variables captured from command-line arguments
  private static boolean help         = false;
  private static boolean fmwHelp         = false;
  private static String  jreLoc       = "";
  private static boolean jreOptionSpecified = false;
  private static String  jdkLoc       = "";
  private static boolean verbose      = false;
  private static boolean silent       = false;  
  private static boolean isBeaHome = false; 
  private static boolean isDesiredHome = false;
  /**
   * The defaults of 120 and 30 give maxLockingWait = 120 * 30 = 3600, computed once when the class
   * loads. setDelay and setRetry later change only their own field, so maxLockingWait changes only
   * through setMaxLockingWait. The unit of these values is not fixed here.
   */
  private static int     delay = 120;
  private static int     retry = 30;
  private static int     maxLockingWait = delay * retry;
  private static String customLogDir = "";
  private static boolean force        = false;
  private static boolean force_conflict  = false;
  /**
   * setOptimize(true) also turns on force and force_conflict; setOptimize(false) clears only this
   * flag.
   */
  private static boolean optimize    = false;
  private static boolean autoRollbackSubsets    = false;
  private static boolean ohInstanceUp = false;
  private static boolean continueOnPrereqFailure = false;

  private static boolean invPtrLocSpecified = false;

  private static String saSelectedProduct = "";
  private static String saSelectedVersion = "";

  private static String configFile = "";

  private static boolean local            = false; 
  private static boolean minDowntime      = false;
  private static boolean allNode      = false;

  private static boolean noPreScriptOpt = false;
  private static boolean noPostScriptOpt = false;

  private static String  preopt       = "";
  private static String  initopt      = "";
  private static String  postopt      = "";

  private static boolean nolink       = false;
  private static boolean nopatchgen   = false;
  private static boolean isReboot     = false;
  private static boolean patchChecksum = false;
  private static String  patchloc     = "";
  private static String  lsInvRegExpression = "";

  private static String  cookedPatchID    = ""; // this is the cooked patch id

  private static boolean version_all      = false;
  private static String version_v2c       = "";
  /**
   * Stays null until setVersionOhs receives a non-empty array. null or empty arguments leave the
   * earlier value in place.
   */
  private static String[] version_ohs      =  null;

  private static boolean lsinv_all = false;
  private static boolean lsinv_detail = false;
  private static boolean lsinv_xml = false;

  private static boolean xmlCompare = false; 

  private static boolean trans_patch = false;
  private static String lsinv_xml_loc = "";
  private static String xmlCompare_loc1 = "";
  private static String xmlCompare_loc2 = "";
  private static boolean lsinv_patch = false;
  /**
   * Default sort directions for the listing options: patches "desc", patch IDs "asc" and
   * lsinv_bug_order "desc". The setters store any string without checking it.
   */
  private static String lsinv_patch_order = "desc";
  private static boolean lsinv_patch_id = false; 
  private static String lsinv_patch_id_order = "asc";
  private static boolean lsinv_last_update = false;
  private static boolean lsinv_inactive = false;
  private static boolean isSortByBugsFixed = false;
  private static String lsinv_bug_order = "desc";
  private static boolean lsinv_match = false;

  private static boolean report = false;

  private static boolean syntaxError = false;
  private static String  syntaxErrorMsg = "";

  private static boolean argError = false;
  private static String argErrorMsg = "";

  private static String  updateComponent = "oracle.swd.opatch";
  private static String  updateVersion = "";

  private static boolean util_all      = false;

  private static boolean isSrvmUtil = false;

  private static String lsp_queryfile = "";
  private static boolean lsp_Required = false;
  private static boolean lsp_Verified = false;
  private static boolean lsp_bugs = false;
  private static boolean all_Subpatches = false;
  private static String  activeCompositeID = "";
  private static int     patchFormat = 0;
  private static String  compositeXMLPath = "";
  private static String  utilOption = "";

  private static String  prereqOption = "";

  private static String beaHome = "";
  private static String profileMask = "";
  private static String bsuOutput = ""; 

  private static ArrayList wlsPrereqOneOffsList = new ArrayList(); 

  private static boolean  noBugSuperSet = false;
  private static boolean skipSubset = false;
  private static boolean skipDuplicate = false;
  private static boolean ignoreConflict = false;
  private static boolean ignoreMissingComponent = false;
  private static String  userInputVersion = "";
  private static boolean groupByDate = false;

  /**
   * Both node arrays start empty. Their setters copy the given array element by element, but a
   * null argument is stored as null, which the matching is-supplied checks report as not supplied.
   */
  private static String[] user_specified_nodes = new String[0];

  private static String[] remoteNodes = new String[0]; 

  // The IDs of the one off patches that we are applying/patching, as user specified
  private static String[] patchIDs = new String[0];

  // The array of FMWClients that are relevant for this patching operation
  private static FMWClient[] allClients = new FMWClient[0];

  // The IDs of the one offs that are being rolled back
  private static ArrayList ToBeRolledBackPatchIDs = new ArrayList();

  /**
   * Result of the most recent getSkipPlatformId call: true only if OPatch.SKIP_VERIFY_PLATFORM
   * parsed as an integer. isPlatformSkip reports it, so it means something only after that call.
   */
  private static boolean isPlatformSkipValueValid = false;

  /**
   * localNode is what the user named and is tested by isUserSuppliedLocalNode. detectedLocalNode
   * is written by setLocalNode and read by getLocalNode, so the two values are kept apart.
   */
  private static String localNode = "";      // User supplied
  private static String detectedLocalNode = "";   
  private static boolean isCFS = false;
  private static boolean createRacFile = true;

  private static String propertyFile = "";

  /**
   * Consulted for OPatch.SKIP_VERIFY, OPatch.SKIP_VERIFY_SPACE, OPatch.SKIP_VERIFY_PLATFORM,
   * OPatch.SPACE_NEEDED and OPatch.PATH. setOPatchProperties replaces the whole object.
   * OPatch.NO_FUSER and OPatch.PLATFORM_ID come from system properties instead.
   */
  private static Properties opatchProperties = new Properties();
  
  private static Properties envVariables = null;
  private static boolean ocmResponseFile = false;
  private static String  ocmResponseFileLoc = "";
  private static boolean isOcmRespFileDelete = false;
  private static Rac.RacType racType = null;
  private static boolean isEmOcmSkip = false;

  /**
   * Fallback exit code. getOpatchExitCode and setOpatchExitCode defer to the state manager's
   * current state whenever that state's order is non-zero.
   */
  private static int opatchExitCode = 0;

  private static boolean inventoryExists = true;
  private static boolean saHome = false;

  /**
   * Set once getPatchloc has extracted a zip. From then on patchloc holds the extracted directory,
   * and later calls skip the checks and the extraction.
   */
  private static boolean patchUnzipped = false;
  private static String  nApplyBaseDir = "";

  private static String originalCommand = "";

  /**
   * The database arrays start empty. Their setters and getters copy element by element, so a
   * caller holding an array cannot change the stored slots.
   */
  private static String[] databaseUserNames = new String[0];
  private static String[] databasePasswds = new String[0];
  private static String[] databaseSIDs = new String[0];

  // Field "databaseNodes" specifies which node, this 
  // database instance sits on
  private static String[] databaseNodes = new String[0];   
  private static Boolean[] SIDStatus = new Boolean[0];
  private static boolean runSql = false;
  private static boolean sqlMigrate = false;

  private static boolean needProductXMLCreation = false;

  private static String userSpecifiedInvPtrLoc = "";

  private static boolean isPlatformValidationByPlatformXML = false;

  private static boolean isAutoRollback = false;
  private static String  autoRollbackCookedPatchID = "";
  private static OneOffEntry[] autoRollbackList = new OneOffEntry[0];

  private static boolean dbError = false;

  private static String  subsetSIDInfo = "";

  private static boolean isNApply = false;
  private static boolean isNRollback = false;
  private static boolean isCompositeRollback = false;

  private static boolean isSqlScript = false;
  private static String  sqlScriptFile = "";

  private static String ptlSchema = "";
  private static String ptlPassword = "";
  private static String ptlConnect = "";
  private static HashSet sidInfo = new HashSet();

  private static String portalPatchID    = "";

  private static boolean isSqlPatch = false;
  private static boolean isFMWRollingPatch = false;
  private static boolean isFMWFeatureBearingPatch = false;
  private static boolean isRollingPatch = false;
  private static boolean isPortalPatch = false;
  private static boolean isOnlinePatch = false;
  private static boolean isOnline = false;

  private static boolean isComponent = false;
  private static boolean isBaseBug = false;

  private static boolean isAutoPatch = false;
  private static boolean isTranslatablePatch = false;
  private static boolean isPatchModel = false;
  private static boolean isPatchLanguage = false;
  private static boolean isGetProductFamily = false;
  private static boolean isOs = false;
  private static boolean isDate = false;
  private static boolean isSqlAction = false;
  /**
   * Defaults to true, unlike the neighbouring query flags, which default to false.
   */
  private static boolean isQueryAll = true;
  private static boolean isGetPatchType = false;
  private static boolean isEngSystemPatch = false;
  private static boolean isPatchsetUpdate = false;
  private static boolean isUpdateComponent = false;
  /**
   * While it is true (the default), getOpatchExitCode may return the state manager's error code
   * instead of the stored one.
   */
  private static boolean javaLog = true;
  private static int consoleLogLevel = 0;
  private static int fileLogLevel = 0;
  private static boolean isNeedToRollback = false;
  private static boolean isOPatchSDKApplyRollback = false;
  private static boolean isRunTimeExecMessageNeeded = true;
  private static boolean symbolResolveEnabled = true;
  private static boolean isAuto = false; // NAPPLY -auto
  private static boolean interactive = false; // NAPPLY -interactive
  private static boolean norestart = false; // norestart
  private static boolean nonrolling = false;
  private static boolean generatesteps = false;
  private static boolean checkstackstatus = false;
  private static boolean gipatchingmode = false;
  private static boolean gipatchingAll = false;
  private static HashSet selectedDBs = null; // selected database instances

  private static boolean isCmdDatabase = false;
  private static HashSet targetList = null;

  // Middleware variables
  private static String cmdTargetType = null;
  private static String compositeName = null;
  private static String compositeRev = null;
  private static String domaindir = null;
  private static String domainname = null;
  private static String wlsHome = null;
  private static String cmdMiddlewareHome = "";
  private static String envMiddlewareHome = "";
  private static String theMiddlewareHome = "";

  /**
   * Set to true by the first declined prompt in either proceedWithOperation and not cleared
   * anywhere in this class; isExitWithUserReq reads it.
   */
  private static boolean exitWithUserReq = false;
  private static boolean delayCleanUp = false;

  private static String tempPatchLocation = null;
  private static boolean baseConfigPlan = false;

  private static OneOffEntry[] patchesToRoll = new OneOffEntry[0];

  private static OneOffEntry[] conflictPatches = new OneOffEntry[0];
  private static OneOffEntry[] pi = null;

  private static boolean hmatch = false;

  private static String prereqResult = null;
  private static boolean twoPhase = false;

  private static boolean casflow = false;
  /**
   * Both phase flags start true. setCASPhase1 clears phase 2, setCASPhase2 clears phase 1, and
   * each unset method restores the flag its matching set method cleared.
   */
  private static boolean CASPhase1 = true;
  private static boolean CASPhase2 = true;
  private static boolean needCASCleanup = false;
  private static boolean scriptsforCAS = false;
  private static boolean runWithScripts = false;
  private static String branchKey = "";
  private static boolean rollbackInactivePsu = false;

  private static boolean LoadPoh = false;

  /**
   * Public, and replaced by a fresh instance in destroyObject, so anything holding the old
   * reference keeps the old pool.
   */
  public static StringPool stringPool = new StringPool();

  public static  Map<String, String> applicationWorkingDirectory = new HashMap<String, String>();

  private static boolean isSparseCopy = false;

  private static String applicationVersion;

  /**
   * Memo of isDBHome results keyed by the exact path string and never evicted; "/oh" and "/oh/"
   * are separate entries.
   */
  private static Map<String, Boolean> isDBHomeCache = new HashMap<String, Boolean>();
  private static boolean isRLibSuccess = true;
  private static String rLibBackupDir = "";
  private static boolean isRegenerationNeeded = false;
  private static PatchObject[] arbPatchObjectsForRLib = new PatchObject[0];

  private static String swLibraryDir = null;

  private static boolean needSearchTripletID = true;
  private static String casViewId;
  private static String casViewPath;
  private static String casTagId;
  private static boolean pruneSpace = false;
  /**
   * Kept as a string such as "768m"; setMaxMem stores any value unchecked.
   */
  private static String maxMem = "768m";
  private static String casRepoPath;

  /**
   * Expected in the "yyyy-MM-dd'_'HH-mm-ssa" form that setApplicationVersion parses. Any other
   * form leaves that version without a time part.
   */
  private static String invokeTs;

  static {
    // disable clusterEnabled inventory
    System.getProperties().setProperty("oracle.installer.clusterEnabled", "false"); 
    // The static initializer runs once, on first use of the class. It sets
    // oracle.installer.clusterEnabled to "false" before any method runs, and applyMake keeps
    // OPatch.MAKE as it stood at that moment. Setting that property afterwards does not change
    // isApplyMake.
    applyMake = System.getProperties().getProperty("OPatch.MAKE");
  }
 

  /**
   * Instances are created only inside this class. One is passed to OPatchACL.invokeOLogger as the
   * caller, and retrieveOPatchVersion uses one to reach getClass.
   */
  private OPatchEnv() {
  }

  /**
   * Pure string building, with no filesystem access. On Unix, home "/u01/oh" gives
   * "/u01/oh/.patch_storage/interim_inventory.txt". A trailing separator on the home is kept,
   * which doubles the separator.
   */
  public static String getInterimInventoryFileLoc(String oracleHomePath) {
    StringBuffer fInterim = new StringBuffer();
    fInterim.append(getPatchStorageDirectoryPath(oracleHomePath));
    fInterim.append(File.separator);
    fInterim.append("interim_inventory.txt");
    return fInterim.toString();
  }

  /**
   * Same layout as getInterimInventoryFileLoc, ending in record_inventory.txt.
   */
  public static String getRecordInventoryFileLoc(String oracleHomePath) {
    StringBuffer fInterim = new StringBuffer();
    fInterim.append(getPatchStorageDirectoryPath(oracleHomePath));
    fInterim.append(File.separator);
    fInterim.append("record_inventory.txt");
    return fInterim.toString();
  }

  /**
   * Stores the caller's array itself, so later changes to its elements are seen through
   * getFMWClients.
   */
  public static void setFMWClients(FMWClient[] allClients) {
    OPatchEnv.allClients = allClients;
  }

  public static FMWClient[] getFMWClients() {
    return allClients;
  }

  public static void setJavaLog(boolean javaLog) {
    OPatchEnv.javaLog = javaLog;
  }

  public static boolean isBaseConfigPlanForDeploy() {
    return baseConfigPlan;
  }

  public static boolean isJavaLog() {
    return javaLog;
  }

  public static boolean isNeedToRollback() {
    return isNeedToRollback;
  }

  public static void setNeedToRollback(boolean needToRollback) {
    isNeedToRollback = needToRollback;
  }

  protected static int getConsoleLogLevel() {
    return consoleLogLevel;
  }

  protected static void setConsoleLogLevel(int logLevel) {
    consoleLogLevel = logLevel;
  }

  protected static int getFileLogLevel() {
    return fileLogLevel;
  }

  protected static void setFileLogLevel(int logLevel) {
    fileLogLevel = logLevel;
  }

  public static String getModeFileName() {
    return PATCH_RAC_FILE;
  }


  /////////////////////////////////////////////////////////////
  //
  // The original command line used for this invocation
  //
  /////////////////////////////////////////////////////////////
  public static String getOriginalCommand() {
    return originalCommand;
  }

  public static void setOriginalCommand(String s) {
    originalCommand = s;
  }

  protected static void setAutoMode() {
    isAuto = true;
  }

  protected static void resetAutoMode() {
    isAuto = false;
  }

  /**
   * Also sets isCmdDatabase. Nothing in this class clears it, so isSetCmdDatabase stays true even
   * if a later call passes null.
   */
  protected static void setSelectedDatabases(HashSet targetList) {
    isCmdDatabase = true;
    selectedDBs = targetList;
  }

  protected static void setGIPatchingAll(boolean b) {
    gipatchingAll = b;
  }

  public static boolean isGIPatchingAll() {
    return gipatchingAll;
  }

  protected static void setNoRestart() {
    norestart = true;
  }

  protected static void setNonrolling() {
    nonrolling = true;
  }

  protected static void setInteractive() {
    interactive = true;
  }

  protected static void setGenerateSteps(boolean b) {
    generatesteps = b;
  }

  protected static void setRacType(Rac.RacType racType) {
    OPatchEnv.racType = racType;
  }

  protected static Rac.RacType getRacType() {
    return racType;
  }

  protected static void setFMWTargetList(HashSet targets) {
    targetList = targets;
  }

  protected static void setFMWCmdTargetType(String cmdTargetType) {
    OPatchEnv.cmdTargetType = cmdTargetType;
  }

  protected static void setFMWCompositeName(String compositeName) {
    OPatchEnv.compositeName = compositeName;
  }

  protected static void setFMWCompositeRevision(String compositeRev) {
    OPatchEnv.compositeRev = compositeRev;
  }

  public static void setFMWDomainName(String domainname) {
    OPatchEnv.domainname = domainname;
  }

  protected static void setFMWDomainDir(String domaindir) {
    OPatchEnv.domaindir = domaindir;
  }

  public static void setOneOffToRoll(OneOffEntry[] oEntry) {
    patchesToRoll = oEntry;
  }

  public static OneOffEntry[] getOneOffToRoll() {
    return patchesToRoll;
  }

  public static OneOffEntry[] getConflictPatches() {
    return conflictPatches;
  }

  public static void setConflictPatches(OneOffEntry[] oEntry) {
    conflictPatches = oEntry;
  }

  public static boolean isLoadPoh() {
    return LoadPoh;
  }

  public static void setLoadPoh(boolean loadPoh) {
    LoadPoh = loadPoh;
  }

  protected static void setUserInputVersion(String version) {
    userInputVersion = version;
  }

  public static String getUserInputVersion() {
    return userInputVersion;
  }

  /**
   * Trims, then strips every trailing separator: "/mw/wls// " becomes "/mw/wls", and a bare "/" on
   * Unix becomes "". A null argument throws NullPointerException at trim.
   */
  protected static void setWlsHome(String webLogicHome) {
    String tmpS = webLogicHome;

    tmpS = tmpS.trim();
    while (tmpS.endsWith(File.separator)) {
      tmpS = tmpS.substring(0, tmpS.length() - 1);
    }

    OPatchEnv.wlsHome = tmpS;
  }

  protected static void setBaseConfigPlan(boolean isBaseConfig) {
    OPatchEnv.baseConfigPlan = isBaseConfig;
  }

  /**
   * Normalized like setWlsHome. getMiddlewareHome prefers this value over the environment one
   * whenever it is non-blank.
   */
  protected static void setCmdMiddlewareHome(String cmdMiddlewareHome) {
    String tmpS = cmdMiddlewareHome;

    tmpS = tmpS.trim();
    while (tmpS.endsWith(File.separator)) {
      tmpS = tmpS.substring(0, tmpS.length() - 1);
    }

    OPatchEnv.cmdMiddlewareHome = tmpS;
  }

  /**
   * Same normalization. This value is used only when the command-line middleware home is blank.
   */
  protected static void setEnvMiddlewareHome(String envMiddlewareHome) {
    String tmpS = envMiddlewareHome;

    tmpS = tmpS.trim();
    while (tmpS.endsWith(File.separator)) {
      tmpS = tmpS.substring(0, tmpS.length() - 1);
    }

    OPatchEnv.envMiddlewareHome = tmpS;
  }

  public static HashSet getFMWTargetList() {
    return targetList;
  }

  static String getFMWCmdTargetType() {
    return cmdTargetType;
  }

  static String getFMWCompositeName() {
    return compositeName;
  }

  static String getFMWCompositeRevision() {
    return compositeRev;
  }

  protected static String getCmdMiddlewareHome() {
    return cmdMiddlewareHome;
  }

  protected static String getEnvMiddlewareHome() {
    return envMiddlewareHome;
  }

  /**
   * Precedence is command line, then environment, then the OPatch.MW_HOME system property, then
   * "". With cmd "" and env "/mw" the result is "/mw". The result is never null: both fields start
   * as "", and their setters store trimmed strings.
   */
  public static String getMiddlewareHome() {
    if (!cmdMiddlewareHome.trim().equals("")) {
      return cmdMiddlewareHome;
    } else if (!envMiddlewareHome.trim().equals("")) {
      return envMiddlewareHome;
    } else {
      String sysPropMwHome = System.getProperty("OPatch.MW_HOME");
      sysPropMwHome =  (sysPropMwHome == null) ? "" : sysPropMwHome;
      return sysPropMwHome;
    }
  }

  public static String getFMWDomainDir() {
    return domaindir;
  }

  public static String getFMWDomainName() {
    return domainname;
  }

  public static String getWlsHome() {
    return wlsHome;
  }

  public static boolean getisAuto() {
    return isAuto;
  }

  public static boolean isNoRestart() {
    return norestart;
  }

  public static boolean isNonrolling() {
    return nonrolling;
  }

  public static boolean isInteractive() {
    return interactive;
  }

  public static boolean isGenerateSteps() {
    return generatesteps;
  }

  public static HashSet getSelectedDatabases() {
    return selectedDBs;
  }

  public static boolean isSetCmdDatabase() {
    return isCmdDatabase;
  }

  /**
   * Fixed locations, not java.io.tmpdir: "C:\temp" on Windows and "/tmp" everywhere else. Nothing
   * checks that the directory exists.
   */
  public static String getTmpDir() {
    String tmpDir = "/tmp";
    if (isWindows())
       tmpDir = "C:\\temp";
    return tmpDir;
  }
  
  protected static boolean isTransPatch() {
    return trans_patch;
  }

  protected static void setTransPatch(boolean in) {
    trans_patch = in;
  }

  protected static void queryAll(boolean in) {
    isQueryAll = in;
  }
  
  protected static boolean isQueryAll() {
    return isQueryAll;
  }
  
  protected static boolean isComponent() {
    return isComponent;
  }
  
  protected static void showComponent(boolean in) {
    isComponent = in;
  }

  protected static boolean isBaseBug() {
    return isBaseBug;
  }
  
  protected static void showBaseBug(boolean in) {
    isBaseBug = in;
  }

  protected static boolean isAutoPatch() {
    return isAutoPatch;
  }
  
  protected static void setAutoPatch(boolean in) {
    isAutoPatch = in;
  }

  protected static boolean isTranslatablePatch() {
    return isTranslatablePatch;
  }
  
  protected static void setTranslatablePatch(boolean in) {
    isTranslatablePatch = in;
  }

  protected static boolean isPatchModel() {
    return isPatchModel;
  }
  
  protected static void setPatchModel(boolean in) {
    isPatchModel = in;
  }
  
  protected static boolean isPatchLanguage() {
    return isPatchLanguage;
  }
  
  protected static void setPatchLanguage(boolean in) {
    isPatchLanguage = in;
  }
  
  protected static boolean isDate() {
    return isDate;
  }
  
  protected static void showDate(boolean in) {
    isDate = in;
  }
  
  protected static boolean isOS() {
    return isOs;
  }

  protected static void showOS(boolean in) {
    isOs = in;
  }

  protected static boolean isSqlPatch() {
    return isSqlPatch;
  }

  protected static void showSqlPatch(boolean in) {
    isSqlPatch = in;
  }

  protected static boolean isFMWRollingPatch() {
    return isFMWRollingPatch;
  }

  protected static void showFMWRollingPatch(boolean in) {
    isFMWRollingPatch = in;
  }

  protected static boolean isFMWFeatureBearingPatch() {
    return isFMWFeatureBearingPatch;
  }

  protected static void showFMWFeatureBearingPatch(boolean in) {
    isFMWFeatureBearingPatch = in;
  }

  protected static boolean isRollingPatch() {
    return isRollingPatch;
  }

  protected static void showRollingPatch(boolean in) {
    isRollingPatch = in;
  }

  protected static boolean isPatchType() {
    return isGetPatchType;
  }
  
  protected static void showPatchType(boolean in) {
    isGetPatchType = in;
  }

  protected static boolean isEngSystemPatch() {
    return isEngSystemPatch;
  }
  
  protected static void showEngSystemPatch(boolean in) {
    isEngSystemPatch = in;
  }
  
  protected static boolean isProductFamily() {
    return isGetProductFamily;
  }
  
  protected static void showProductFamily(boolean in) {
    isGetProductFamily = in;
  }

  protected static boolean isOnlinePatch() {
    return isOnlinePatch;
  }
  
  protected static void showOnlinePatch(boolean in) {
    isOnlinePatch = in;
  }

  protected static boolean isOnline() {
    return isOnline;
  }
  
  public static void setOnline(boolean in) {
    isOnline = in;
  }

  protected static boolean isPortalPatch() {
    return isPortalPatch;
  }

  protected static void showPortalPatch(boolean in) {
    isPortalPatch = in;
  }

  protected static boolean isSqlAction() {
    return isSqlAction;
  }

  protected static void showSqlPresence(boolean in) {
    isSqlAction = in;
  }
  
  protected static boolean isPatchsetUpdate() {
    return isPatchsetUpdate;
  }

  protected static void setPatchsetUpdate(boolean in) {
    isPatchsetUpdate = in;
  }
  
  protected static boolean isUpdateComponent() {
    return isUpdateComponent;
  }

  protected static void setUpdateComponent(boolean in) {
    isUpdateComponent = in;
  }

  protected static boolean isSortByBugsFixed() {
    return isSortByBugsFixed;
  }

  protected static void setSortByBugsFixed(boolean in) {
    isSortByBugsFixed = in;
  }

  public static void setOPatchSDKMode(boolean in) {
    isOPatchSDKApplyRollback = in;
  }

  public static boolean isOPatchSDKMode() {
    return isOPatchSDKApplyRollback;
  }

  public static String getUpdateComponent() {
    return updateComponent;
  }

  static void setUpdateComponent(String in) {
    updateComponent = in;
  }

  public static String getUpdateVersion() {
    return OPatchSession.getVersion();
  }

  static void setUpdateVersion(String in) {
    updateVersion = in;
  }

  public static boolean isRunTimeExecMessageNeeded() {
    return isRunTimeExecMessageNeeded;
  }

  public static void setRunTimeExecMessageNeeded(boolean in) {
    isRunTimeExecMessageNeeded = in;
  }

  public static boolean isSymbolResolveEnabled() {
    return symbolResolveEnabled;
  }

  public static void setSymbolResolveEnabled(boolean enabled) {
    symbolResolveEnabled = enabled;
  }

  /**
   * <home>/.patch_storage/OnlinePatch.properties, the same path setupOnlinePropertyFile creates
   * and seeds.
   */
  public static String getOnlinePropertyFilePath(String oracleHomePath) {
    String patchStorage = getPatchStorageDirectoryPath(oracleHomePath);
    StringBuffer buff = new StringBuffer (patchStorage);
    buff.append(File.separator);
    buff.append("OnlinePatch.properties");
    return buff.toString();
  }

  /**
   * <home>/.patch_storage/<cooked id>/sqlproperties, the file setupSqlPropertyFile writes.
   * getBackupSqlPropertyFilePath below names its backup in the same directory.
   */
  public static String getSqlPropertyFilePath(String oracleHomePath, 
                                              String cookedPatchID) {
    String cookedDirPath = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer sqlPropertyFilePath = new StringBuffer(cookedDirPath);
    sqlPropertyFilePath.append(File.separator);
    sqlPropertyFilePath.append("sqlproperties");
    return sqlPropertyFilePath.toString();
  }
  
  public static String getBackupSqlPropertyFilePath(String oracleHomePath, 
                                                    String cookedPatchID) {
    String cookedDirPath = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer backupSqlPropertyFilePath = new StringBuffer(cookedDirPath);
    backupSqlPropertyFilePath.append(File.separator);
    backupSqlPropertyFilePath.append("backup_sqlproperties");
    return backupSqlPropertyFilePath.toString();
  }

  protected static void setPortalPatchID(String patchID) {
    portalPatchID = patchID;
  }

  public static String getPortalPatchID() {
    return portalPatchID;
  }

  public static void setSidInformation(HashSet in) {
    sidInfo = in;
  }
  
  public static HashSet getSidInformation() {
    return sidInfo;
  }

  protected static long getTotalTimeSpentOnUserInput() {
    return totalTimeSpentOnUserInput;
  }

  public static String getOracleHome ( ) throws NoSuchElementException {
    // The system property is normalized on every call: "/u01/oh/ " becomes "/u01/oh".
    String oraHome = System.getProperty("OPatch.ORACLE_HOME");
    if (oraHome == null) {
      oraHome = "";
    }
    else {
      String tmpS = oraHome;
      tmpS = tmpS.trim();
      while (tmpS.endsWith(File.separator)) {
        tmpS = tmpS.substring(0, tmpS.length() - 1);
      }
      oraHome = tmpS;
    }

    // Once a home is resolved, or set through setOracleHome or setCasRepoPath, it wins over every
    // other source, so later changes to the candidates have no effect.
    if (!oracleHome.equals("")) return oracleHome;

    // With no cached value and all three sources empty, NoSuchElementException is thrown.
    // isJarCommandAvailable catches it; getToString, printOPatchHeader and the home-based path
    // getters let it propagate.
    if (cmdOracleHome.equals("") && envOracleHome.equals("") && oraHome.equals("")) {
     throw new NoSuchElementException("Cannot get any Oracle Home from cmd-line or environment");
    }

    // The command-line value beats the environment value, and whichever is chosen is cached in
    // oracleHome: with cmd "/a" and env "/b", every later call returns "/a". When only the system
    // property is set, it is returned without caching and reread on each call.
    if (!cmdOracleHome.equals("")) {
      oracleHome = cmdOracleHome;
    }

    if (oracleHome.equals("") && !envOracleHome.equals("")) {
      oracleHome = envOracleHome;
    }

    // only when both of cmdline " -oh <oh> " and envOracleHome are empty, use oraHome
    return oracleHome.equals("") ? oraHome : oracleHome;
  }

  public static boolean isAutoRollbackBackup() {
    return isAutoRollback;
  }

  public static void setAutoRollbackBackup(boolean in) {
    isAutoRollback = in;
  }

  public static String getAutoRollbackCookedPatchID() {
    return autoRollbackCookedPatchID;
  }

  public static void setAutoRollbackList(OneOffEntry[] oneOffEntries) {
    autoRollbackList = oneOffEntries;
  }
  
  public static OneOffEntry[] getAutoRollbackList() {
    return autoRollbackList;
  }

  public static void setAutoRollbackPatchID(String in) {
    autoRollbackCookedPatchID = in;
  }

  public static void setNApply(boolean in) {
    isNApply = in;
  }

  public static boolean isNApply() {
    return isNApply;
  }

  public static void setNRollback(boolean in) {
    isNRollback = in;
  }

  public static boolean isNRollback() {
    return isNRollback;
  }

  public static void setCompositeRollback(boolean in) {
    isCompositeRollback = in;
  }

  public static boolean isCompositeRollback() {
    return isCompositeRollback;
  }

  protected static boolean isProductXMLCreationNeeded() {
    return needProductXMLCreation;
  }

  protected static void setProductXMLCreationNeeded(boolean input) {
    needProductXMLCreation = input;
  }
  
  public static String getPtlSchema() {
    return ptlSchema;
  }

  public static String getPtlPassword() {
    return ptlPassword;
  }

  public static String getPtlConnect() {
    return ptlConnect;
  }

  public static void setPtlSchema(String in) {
    ptlSchema = in;
  }

  public static void setPtlPassword(String in) {
    ptlPassword = in;
  }

  public static void setPtlConnect(String in) {
    ptlConnect = in;
  }

  protected static void setEnvInfo(Properties p) {
    envVariables = p;
  }
  
  protected static Properties getEnvInfo() {
    return envVariables;
  }

  protected static boolean getPatchStoragePresentValid() {
    return isPatchStorageCreatedBySession;
  }

  public static boolean isPlatformValidationFromPlatformXML() {
    return isPlatformValidationByPlatformXML;
  }

  public static void setPlatformValidationFromPlatformXML(boolean input) {
    isPlatformValidationByPlatformXML = input;
  }

  public static String getPlatformXMLLocation(String oracleHomePath) {
    StringBuffer platformXMLLocation = new StringBuffer(oracleHomePath);
    platformXMLLocation.append(File.separator);
    platformXMLLocation.append("platform.xml");
    return platformXMLLocation.toString();
  }

  /**
   * A null location is ignored. Otherwise the flag turns on and stays on, since nothing here
   * resets it.
   */
  protected static void setOCMResponseFileLoc(String loc) {
    if (loc != null) {
      ocmResponseFileLoc = loc;
      ocmResponseFile = true;
    }
  }

  public static String getOCMResponseFileLoc() {
    return ocmResponseFileLoc;
  }

  public static boolean isOCMResponseFile() {
    return ocmResponseFile;
  }

  protected static void setEmOcmFlag(boolean in) {
    isEmOcmSkip = in;
  }

  protected static boolean isEmOcmSkip() {
    return isEmOcmSkip;
  }

  protected static void setOcmResponseFileDelete(boolean in) {
    isOcmRespFileDelete = in;
  }

  public static boolean isOcmRespFileDelete() {
    return isOcmRespFileDelete;
  }

  protected static void setPatchStoragePresentValid(boolean val) {
    isPatchStorageCreatedBySession = val;
  }

  protected static boolean isPatchChecksum(){
    return patchChecksum;
  }

  protected static void setPatchChecksum(boolean val) {
    patchChecksum = val;
  }

  protected static boolean isUserSuppliedCFS() {
    return isCFS;
  }
  
  protected static void setUserSuppliedCFS(boolean b) {
    isCFS = b;
  }

  protected static boolean isUserSuppliedLocalNode() {
    // False for null or "", true for anything else, including a string of blanks.
    if (localNode != null && !localNode.equals("")) {
      return true;
    } else {
      return false;
    }
  }

  protected static String getProductLoc() {
    return hProductLoc;
  }

  protected static void setProductLoc(String productLoc) {
    hProductLoc = productLoc;
  }

  protected static String getSelectedProduct() {
    return saSelectedProduct;
  }

  protected static String getSelectedVersion() {
    return saSelectedVersion;
  }

  
  protected static void setSelectedProductVersion(String product, String version) {
    saSelectedProduct = product;
    saSelectedVersion = version;
  }

  public static String getUserSuppliedLocalNode() {
    return localNode;
  }

  protected static void setUserSuppliedLocalNode(String node) {
    localNode = node;
  }

  /**
   * Only the first slot is examined: {null, "n2"} counts as not supplied and {"n1", null} as
   * supplied.
   */
  public static boolean isUserSuppliedRemoteNodes() {
    if (remoteNodes == null || remoteNodes.length == 0 
                 || remoteNodes[0] == null) { // remoteNodes = new String[1], remoteNodes[0] = null
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns a lowercased copy: {"NodeA"} gives {"nodea"}. A null array from the setter, or any
   * null element, throws NullPointerException here. isUserSuppliedRemoteNodes reports the
   * null-array and null-first-slot cases as false.
   */
  public static String[] getUserSuppliedRemoteNodes() {
    String[] retVal = new String[remoteNodes.length];
    for (int i = 0; i < remoteNodes.length; i++) {
      retVal[i] = remoteNodes[i].toLowerCase();
    }
    return retVal;
  }

  protected static void setUserSuppliedRemoteNodes(String[] nodes) {
    if (nodes == null) {
      remoteNodes = null;
    } else {
      remoteNodes = new String[nodes.length];
      for (int i = 0; i < nodes.length; i++) {
        remoteNodes[i] = nodes[i];
      }
    }
  }

  /**
   * Copies element by element; null is kept as null, which isUserSuppliedNodes reports as not
   * supplied.
   */
  protected static void setUserSuppliedNodes(String[] nodes) {
    if (nodes == null) {
      user_specified_nodes = null;
    } else {
      user_specified_nodes = new String[nodes.length];
      for (int i = 0; i < nodes.length; i++) {
        user_specified_nodes[i] = nodes[i];
      }
    }
  }

  public static String[] getUserSuppliedNodes() {
    return user_specified_nodes;
  }

  /**
   * Only the first slot counts: a null array, an empty array, or a null or "" first element all
   * mean not supplied.
   */
  public static boolean isUserSuppliedNodes() {
    if (user_specified_nodes == null || user_specified_nodes.length == 0 || user_specified_nodes[0] == null
            || user_specified_nodes[0].equals("")) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Strips one trailing "_en" from each stored ID and writes it back into patchIDs before copying:
   * "123_en" becomes "123". Because the stored entry is rewritten, "123_en_en" becomes "123_en" on
   * one call and "123" on the next. getRollbackPatchid applies the same rewrite to the first
   * entry.
   */
  public static String[] getUserSuppliedPatchIDs() {
    String[] retVal = new String[patchIDs.length];
    for (int i = 0; i < patchIDs.length; i++) {
      String subStr = "_en";
      if (patchIDs[i].endsWith(subStr)) {
        int lastIndex = patchIDs[i].lastIndexOf(subStr);
        if (lastIndex != -1) {
          patchIDs[i] = patchIDs[i].substring(0, lastIndex);
        }
      }
      retVal[i] = patchIDs[i];
    }
    return retVal;
  }

  /**
   * Stores the array itself, so the "_en" rewrites above also change the caller's array.
   */
  public static void setUserSuppliedPatchIDs(String[] ids) {
    patchIDs = ids;
  }

  public static boolean isUserSuppliedPatchIDs() {
   // False for a null or zero-length array; an array holding only "" still counts as supplied.
   if (patchIDs == null || patchIDs.length == 0) {
      return false;
    } else {
      return true;
    }
  }

  public static void setToBeRolledBackPatchIDs(ArrayList ids) {
    ToBeRolledBackPatchIDs = ids;
  }

  public static ArrayList getToBeRolledBackPatchIDs() {
    return ToBeRolledBackPatchIDs;
  }

  
  /**
   * Returns "" when OPatch.PLATFORM_ID is unset or empty, so callers never see null.
   */
  protected static String getUserDefinedPlatformID() {
    String id = System.getProperties().getProperty("OPatch.PLATFORM_ID");
    if (id != null && !id.equals("")) {
      return id;
    } else {
      return "";
    }
  }

  /**
   * Reads OPatch.SKIP_VERIFY_PLATFORM from opatchProperties and returns it as an int. It returns
   * -1 when the value is missing, empty or not a plain integer, and each path records its outcome
   * for isPlatformSkip. "23" gives 23; " 23", "linux,aix" and "2-4" give -1, because
   * Integer.parseInt neither trims nor accepts ranges.
   */
  protected static int getSkipPlatformId() {
    String platformString = null;
    try {
      // getProperty sits in its own try, so a missing properties object, as after
      // setOPatchProperties(null), takes the -1 path instead of throwing.
      platformString = opatchProperties.getProperty("OPatch.SKIP_VERIFY_PLATFORM");
    } catch (Exception e) {
      isPlatformSkipValueValid = false;
      return -1;
    }
    if (platformString == null || platformString.equals("")) {
      isPlatformSkipValueValid = false;
      return -1;
    } else {
      int platformSkipId;
      try {
        StringBuffer buff = new StringBuffer("OPatchEnv::getSkipPlatformId() parse the string ");
        buff.append(platformString);
        OLogger.debug(buff);
        platformSkipId = Integer.parseInt(platformString);
      } catch (NumberFormatException e) {
        //
        // People could provide the following value which is not the right one
        // We should not let exception got thrown.
        //
        // OPatch.SKIP_VERIFY_PLATFORM=linux,aix,solaris
        // OPatch.SKIP_VERIFY_PLATFORM=2-4;12-13;50

        isPlatformSkipValueValid = false;
        return -1;
      }
      isPlatformSkipValueValid = true;
      return platformSkipId;
    }
  }

  protected static boolean isPlatformSkip() {
    return isPlatformSkipValueValid;
  }

  /**
   * Writes detectedLocalNode, the value getLocalNode returns. The user-supplied localNode has its
   * own setter.
   */
  protected static void setLocalNode(String localNode) {
    detectedLocalNode = localNode;
  }

  public static String getLocalNode() {
    return detectedLocalNode;
  }

  /**
   * Read from the system properties, not from opatchProperties like the skip flags below. Only
   * "true" in any case enables it, so "TRUE" does and "yes" does not.
   */
  protected static boolean isOPATCH_NO_FUSER() {
    String setStr = System.getProperties().getProperty("OPatch.NO_FUSER");
    if (setStr == null) {
      return false;
    }

    return (setStr.compareToIgnoreCase("true") == 0);
  }

  /**
   * Same case-insensitive "true" test as isOPATCH_NO_FUSER, but on OPatch.SKIP_VERIFY in
   * opatchProperties.
   */
  protected static boolean isOPATCH_SKIP_VERIFY() {
    String setStr = opatchProperties.getProperty("OPatch.SKIP_VERIFY");
    if (setStr == null) {
      return false;
    }

    return (setStr.compareToIgnoreCase("true") == 0);
  } 

  /**
   * Same test again, on OPatch.SKIP_VERIFY_SPACE in opatchProperties.
   */
  protected static boolean isOPATCH_SKIP_VERIFY_SPACE() {
    String setStr = opatchProperties.getProperty("OPatch.SKIP_VERIFY_SPACE");
    if (setStr == null) {
      return false;
    }

    return (setStr.compareToIgnoreCase("true") == 0);
  }

  /**
   * Parses OPatch.SPACE_NEEDED with Long.valueOf and falls back to 0 for a missing or unparsable
   * value: "4096" gives 4096, while "4 GB" or " 4096" give 0. The unit is up to the callers.
   */
  public static long getSpaceNeeded() {
    long spaceNeeded = 0L;
    String setStr = opatchProperties.getProperty("OPatch.SPACE_NEEDED");
    if (setStr != null) {
    	 try{
    		 spaceNeeded = Long.valueOf(setStr);
    	 }catch(Throwable e){
    	 //The spaceNeeded is 0
    	 }
    }
    return spaceNeeded;
  }

  public static int getRetry() {
    return retry;
  }

  /**
   * Starts as delay * retry = 3600; setMaxLockingWait is the only way to change it.
   */
  public static int getMaxLockingWait() {
    return maxLockingWait;
  }

  protected static void setMaxLockingWait(int i) {
    maxLockingWait = i;
  }

  public static int getDelay() {
    return delay;
  }

  /**
   * Returns a copy, so callers can reorder or overwrite entries without affecting the stored SIDs.
   */
  public static String[] getDBSIDs() {
    String[] retVal = new String[databaseSIDs.length];
    for (int i = 0; i < databaseSIDs.length; i++) {
      retVal[i] = databaseSIDs[i];
    }

    return retVal;
  }

  protected static void setDBSids(String[] sids) {
    databaseSIDs = new String[sids.length];
    for (int i = 0; i < sids.length; i++) {
      databaseSIDs[i] = sids[i];
    }
  }

  public static Boolean[] getSIDStatus() {
    Boolean[] retVal = new Boolean[SIDStatus.length];
    for (int i = 0; i < SIDStatus.length; i++) {
      retVal[i] = SIDStatus[i];
    }

    return retVal;
  }

  /**
   * Copies the array; a null argument throws NullPointerException at status.length.
   */
  public static void setSIDStatus(Boolean[] status) {
    SIDStatus = new Boolean[status.length];
    for (int i = 0; i < status.length; i++) {
      SIDStatus[i] = status[i];
    }
  }

  public static String[] getDBUsers() {
    String[] retVal = new String[databaseUserNames.length];
    for (int i = 0; i < databaseUserNames.length; i++) {
      retVal[i] = databaseUserNames[i];
    }

    return retVal;
  }

  public static boolean isRunSql() {
    return runSql;
  }

  public static boolean isSqlScript() {
    return isSqlScript;
  }

  public static String getSqlScriptFilePath() {
    return sqlScriptFile;
  }

  public static void setRunSql(boolean value){
    runSql = value;
  }

  protected static void setSqlScriptPresence(boolean in) {
    isSqlScript = in;
  }

  protected static void setSqlScriptFilePath(String in) {
    sqlScriptFile = in;
  }

  public static boolean isSqlMigrate() {
    return sqlMigrate;
  }

  /**
   * Only ever turns the flag on: setSqlMigrate(false) is ignored, so once true it stays true for
   * the run.
   */
  protected static void setSqlMigrate(boolean value){
    if (value == true) {
      sqlMigrate = value;
    }
  }

  protected static void setDBUsers(String[] dbUnames) {
    databaseUserNames = new String[dbUnames.length];
    for (int i = 0; i < dbUnames.length; i++){
      databaseUserNames[i] = dbUnames[i];
    }
  }

  public static String[] getDBPasswds() {
    String[] retVal = new String[databasePasswds.length];
    for (int i = 0; i < databasePasswds.length; i++) {
      retVal[i] = databasePasswds[i];
    }

    return retVal;
  }

  /**
   * The password that a run of this tool on a remote node is given for a SID in its environment,
   * so that it stays off the command line; "" when there is none.
   */
  protected static String getDBPasswdFromEnv(String sid) {
    // For SID "DB1" this reads the environment variable OPATCH_DB_PASSWD_DB1; an unset variable
    // gives "".
    String passwd = System.getenv(DB_PASSWD_ENV_PREFIX + sid);
    return (passwd == null) ? "" : passwd;
  }

  protected static void setDBPasswds(String[] dbPasswds) {
    databasePasswds = new String[dbPasswds.length];
    for (int i = 0; i < dbPasswds.length; i++){
      databasePasswds[i] = dbPasswds[i];
    }
  }

  public static String[] getDBNodes() {
    String[] retVal = new String[databaseNodes.length];
    for (int i = 0; i < databaseNodes.length; i++) {
      retVal[i] = databaseNodes[i];
    }

    return retVal;
  }

  protected static void setDBNodes(String[] dbNodes) {
    databaseNodes = new String[dbNodes.length];
    for (int i = 0; i < dbNodes.length; i++){
      databaseNodes[i] = dbNodes[i];
    }
  }
  
  /**
   * Recreates the marker file named by getOnlineRollbackDeleteFile as an empty file. An existing
   * file is deleted first, missing parent directories are created under their canonical path, and
   * the result is whatever createNewFile returns. If the delete fails, the file still exists, so
   * createNewFile and this method return false. Any Throwable also gives false.
   */
  public static boolean createNewOnlineRollbackFile(String oracleHomePath, String pchFile, String sid) {
    String deleteFilePath = getOnlineRollbackDeleteFile(oracleHomePath, pchFile, sid);
    File f = new File(deleteFilePath);
    boolean ok = false;
    try {
      if (f.exists()) {
        f.delete();
      }
      f.getParentFile().getCanonicalFile().mkdirs();
      ok = f.createNewFile();
      return ok;
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * There is no separator between pchFile and sid: home "/oh", pchFile "p1_" and sid "DB1" give
   * "/oh/hpatch/p1_DB1.remove". Nothing on disk is checked.
   */
  public static String getOnlineRollbackDeleteFile(String oracleHomePath, 
                                                  String pchFile,
                                                  String sid) {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append("hpatch");
    buff.append(File.separator);
    buff.append(pchFile);
    buff.append(sid);
    buff.append(".");
    buff.append("remove");
    return buff.toString();
  }

  /**
   * True for any retry count of zero or more, so the default of 30 gives true and setRetry(-1)
   * gives false.
   */
  public static boolean isRetry() {
    return getRetry() >= 0;
  }
  
  /**
   * Returns true unconditionally; no field affects it.
   */
  protected static boolean isReadOnlySession() {
      return true;
  }

  public static boolean isLocal() {
    return local;
  }

  // currently the caller is always OPatch
  public static String getCallerName() {
    return "OPatch";
  }

  // Example, if it's run from OPatch, return the version of OPatch
  //          rather than the version of OPatchSession
  public static String getCallerVersion() {
    return OPatchSession.getVersion();
  }

  // Owner of the home's oraInst.loc file; empty on Windows
  public static String getOHOwner(String oracleHomePath) {
    // Owner of <home>/oraInst.loc as reported by OUIReplacer.getFileOwnerInfo. On Windows the
    // filesystem is not consulted and "" is returned.
    String invPtrFile = oracleHomePath + File.separator + "oraInst.loc";
    String ohOwner = "";

    if (!OPatchEnv.isWindows()) {
      ohOwner = OUIReplacer.getFileOwnerInfo(invPtrFile);
    }

    return ohOwner;
  }


  /**
   * Returns the log directory and creates it when missing, so even a path lookup can write to
   * disk. The default is <home>/<CENTRAL_LOG_DIR>. A non-empty custom log directory replaces that
   * entirely with <custom>/opatch, whatever home is passed.
   */
  protected static String getLogFileLocation(String oracleHomePath) {
    StringBuffer logFileLoc = new StringBuffer(oracleHomePath);
    logFileLoc.append(File.separator);
    logFileLoc.append(StringResource.CENTRAL_LOG_DIR);
    
    String customLogDir = getCustomLogDir();
    if (customLogDir != null && !customLogDir.equals("")) {
      // setLength(0) drops the home-based path so the custom directory is not appended to it.
      logFileLoc.setLength(0);
      logFileLoc.append(customLogDir);
      logFileLoc.append(File.separator);
      logFileLoc.append("opatch");
    }
    
    File f = new File(logFileLoc.toString());
    // The root check runs only when the directory is missing. A failed check becomes a
    // RuntimeException with the cause attached, and no directory is made.
    if (!f.exists()){
      boolean isRoot = false;
      try {
        isRoot = OUIReplacer.isRootAccess(oracleHomePath);
      } catch (Exception e1) {
        OLogger.printStackTrace(e1);
        throw new RuntimeException("Failed to check if user is root user.", e1);
      }
      // As root, the directory is made by running "mkdir -p <dir>" through SystemCall.process with
      // the owner of the home's oraInst.loc as argument; otherwise it is made by mkdirs in this
      // process. Either way OUIReplacer.changePermission is then called with octal 0750. The
      // mkdirs result is not checked.
      if (isRoot) {
        String ohOwner = getOHOwner(oracleHomePath);
        String mkdirCmd = "mkdir -p " + logFileLoc.toString();
        SystemCall.process(mkdirCmd, ohOwner);
      } else {
        f.mkdirs();
      }
      OUIReplacer.changePermission(logFileLoc.toString(), 0750);
    }

    return logFileLoc.toString();
  }


  /**
   * Same directory choice as getLogFileLocation but with no root branch: a missing directory is
   * made by mkdirs in this process. Returns <dir>/opatch_history.txt without creating the file.
   */
  protected static String getHistoryFile(String oracleHomePath) {
    StringBuffer logDir = new StringBuffer(oracleHomePath);
    logDir.append(File.separator);
    logDir.append(StringResource.CENTRAL_LOG_DIR);

    String customLogDir = getCustomLogDir();
    if (customLogDir != null && !customLogDir.equals("")) {
      logDir.setLength(0);
      logDir.append(customLogDir);
      logDir.append(File.separator);
      logDir.append("opatch");
    }
    
    File f = new File(logDir.toString());
    if (!f.exists()){
      f.mkdirs();
      OUIReplacer.changePermission(logDir.toString(), 0750);
    }

    logDir.append(File.separator);
    logDir.append("opatch_history.txt");
    
    return logDir.toString();
  }


  /**
   * Goes through getLogFileLocation, so the log directory is created if missing. The result is
   * <log dir>/lsinv.
   */
  protected static String getLsInvOutputFileLocation(String baseDir) {
    StringBuffer fileLoc = new StringBuffer(getLogFileLocation(baseDir));
    fileLoc.append(File.separator);
    fileLoc.append("lsinv");

    return fileLoc.toString();
  }



  /**
   * When a log file location was specified, it is returned untouched, with no directory, name or
   * root check. Otherwise the name comes from OLogger.getLogFileName, reached reflectively through
   * OPatchACL with this class as caller, and is joined to the log directory. The full path is then
   * stored as the command-line session log location.
   */
  protected static String getLogFileNameAndLocation(String baseDir) {
    
    if (logFileLocationSpecified) 
    {
      return specifiedLogFileLocation;
    }
    
    String logFileLoc = getLogFileLocation(baseDir);
    String fileName = "";
    
    try {
      // An IllegalAccessException from the reflective call becomes a RuntimeException carrying
      // only its message.
      fileName =  OPatchACL.invokeOLogger(new OPatchEnv(), "getLogFileName", null).toString();
    } catch (IllegalAccessException e1) {
      throw new RuntimeException(e1.getMessage());
    }
    
    StringBuffer fileNamePath = new StringBuffer (logFileLoc);
    
    boolean isRoot = false;
    try {
      isRoot = OUIReplacer.isRootAccess(baseDir);
    } catch (Exception e1) {
      OLogger.printStackTrace(e1);
      throw new RuntimeException("Failed to check if user is root user.", e1);
    }
    
    fileNamePath.append(File.separator);
    fileNamePath.append(fileName);
    setCmdlineSessionLogFileLocation(fileNamePath.toString());
    
    // Only a root run pre-creates the file, by running "touch" through SystemCall.process with the
    // home's owner. A non-root run leaves the file uncreated here.
    if (!(new File(fileNamePath.toString())).exists() && isRoot) {
      String ohOwner = getOHOwner(baseDir);
      String newFileCmd = "touch " + fileNamePath.toString();
      SystemCall.process(newFileCmd, ohOwner);
    }
    return fileNamePath.toString();
  }

  /**
   * Returns exactly what getLogFileNameAndLocation returns, with the same side effects; the
   * StringBuffer does not change the value.
   */
  protected static String getLogFileForJavaLog(String baseDir) {
    String logFile = getLogFileNameAndLocation(baseDir);
    StringBuffer javaLog = new StringBuffer(logFile);
    
    return javaLog.toString();
  }
  
  /**
   * Returns "n/a" until oracle.installer.oui_loc is set, for example by setOUILocation.
   */
  protected static String getOUILocation() {
    String ouiLoc = System.getProperty("oracle.installer.oui_loc");
    if (ouiLoc == null) {
      return "n/a";
    }
    return ouiLoc;
  }

  /**
   * Points both oracle.installer.oui_loc and oracle.installer.startup_location at <home>/oui, for
   * example "/u01/oh/oui". The directory is not checked.
   */
  protected static void setOUILocation(String oracleHomePath,
                             String invPtrLoc) {
    StringBuffer ouiLocation = new StringBuffer(oracleHomePath);
    ouiLocation.append(File.separator);
    ouiLocation.append("oui");

    StringBuffer buff = new StringBuffer("OPatchEnv.setOUILocation() to ");
    buff.append(ouiLocation.toString());
    OLogger.debug(buff);

    System.setProperty("oracle.installer.oui_loc", ouiLocation.toString());
    System.setProperty("oracle.installer.startup_location", ouiLocation.toString());
  }


  public static String getSpecifiedOLoggerPatchLoc() {
    return specifiedOLoggerPatchLoc;
  }

  public static void setSpecifiedOLoggerPatchLoc(
      String specifiedOLoggerPatchLoc) {
    OPatchEnv.specifiedOLoggerPatchLoc = specifiedOLoggerPatchLoc;
  }

  public static String getSpecifiedOLoggerPatchID() {
    return specifiedOLoggerPatchID;
  }

  public static void setSpecifiedOLoggerPatchID(
      String specifiedOLoggerPatchID) {
    OPatchEnv.specifiedOLoggerPatchID = specifiedOLoggerPatchID;
  }

  public static String getSessionName() {
    return sessionName;
  }

  public static void setSessionName(String sessionName) {
    OPatchEnv.sessionName = sessionName;
  }

  /**
   * Case-insensitive match on exactly "apply" or "napply". A null session name, possible through
   * setSessionName(null), throws NullPointerException.
   */
  public static boolean isApplyOrNApplySession() {
    return getSessionName().equalsIgnoreCase("apply") || getSessionName().equalsIgnoreCase("napply");
  }
  
  public static boolean isLogFileLocationSpecified() {
    return logFileLocationSpecified;
  }

  public static void setLogFileLocationSpecified(boolean in) {
    logFileLocationSpecified = in;
  }

  public static String getSpecifiedLogFileLocation() {
    return specifiedLogFileLocation;
  }

  public static void setSpecifiedLogFileLocation(String specifiedLogFileLocation) {
    OPatchEnv.specifiedLogFileLocation = specifiedLogFileLocation;
  }

  public static String getCmdlineSessionLogFileLocation() {
    return cmdlineSessionLogFileLocation;
  }

  public static void setCmdlineSessionLogFileLocation(String cmdlineSessionLogFileLocation) {
    OPatchEnv.cmdlineSessionLogFileLocation = cmdlineSessionLogFileLocation;
  }

  public static NApplyData getNapplyData() {
    return napplyData;
  }

  public static void setNapplyData(NApplyData napplyData) {
    OPatchEnv.napplyData = napplyData;
  }

  public static String getSessionType() {
    return sessionType;
  }

  public static void setSessionType(String sessionType) {
    OPatchEnv.sessionType = sessionType;
  }

  protected static boolean isInvExists() {
    return inventoryExists;
  }

  public static void setInvExists(boolean value) {
    inventoryExists = value;
  }

  protected static String getJdkLoc() {
    return jdkLoc;
  }

  protected static boolean isJdkOptionSpecified() {
    return !jdkLoc.equals("");
  }

  // Returns the jar command under the -jdk location, or "" when not set or not found
  protected static String getJarCommandLoc() {
    // Returns the absolute path of the JDK's jar tool when the file exists. The platform suffix
    // from StringResource is appended to jdkLoc as is, so whether a separator appears depends on
    // that constant. Returns "" when no -jdk value was given or the file is absent.
    if (jdkLoc == null || jdkLoc.equals("")) {
      return "";
    }
    StringBuffer cmd = new StringBuffer(jdkLoc);

    if (isWindows()) {
      cmd.append(StringResource.JDK_BIN_JAR_CMD_WINDOWS);
    } else {
      cmd.append(StringResource.JDK_BIN_JAR_CMD_UNIX);
    }

    File f = new File(cmd.toString());
    if (f.exists()) {
      return f.getAbsolutePath();
    }
    return "";
  }

  /**
   * Existence check only, using the same suffix rule as getJarCommandLoc; it does not check that
   * the file can be run.
   */
  protected static boolean isJarCommandAvailable(String baseDir) {
    if (baseDir == null) {
      return false;
    }

    StringBuffer jar = new StringBuffer(baseDir);
    if (isWindows()) {
      jar.append(StringResource.JDK_BIN_JAR_CMD_WINDOWS);
    }
    else {
      jar.append(StringResource.JDK_BIN_JAR_CMD_UNIX);
    }

    File f = new File(jar.toString());
    return f.exists();
  }


  /**
  * @description returns true if OPatchProperty finds a jar command
  * for the current Oracle Home.
  */
  protected static boolean isJarCommandAvailable() {
    String jar = null;
    OPatchProperty opp = new OPatchProperty();
    try {
      jar = opp.getJarCommand(getOracleHome());
    } catch (Exception e) {
      StringBuffer buff = new StringBuffer("OPatchProperty::getJarCommand() raised exception");
      buff.append(" so returning false");
      OLogger.debug(buff);
      return false;
    }

    if (jar != null && !jar.equals("")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Looks the jar command up twice, once inside isJarCommandAvailable and once here, and returns
   * it followed by " -xf " with a trailing space: "/jdk/bin/jar" gives "/jdk/bin/jar -xf ".
   * Returns "" when the tool is unavailable or the second lookup fails.
   */
  protected static String getJarCommand_ExtractOption() {
    if (isJarCommandAvailable()) {
      OPatchProperty opp = new OPatchProperty();
      String jar = null;
      try {
        jar = opp.getJarCommand(getOracleHome()); 
      } catch (Exception e) {
        StringBuffer buff = new StringBuffer("OPatchProperty::getJarCommand() raised exception");
        buff.append(" so returning empty string");
        OLogger.debug(buff);
        return "";
      }
      StringBuffer jarCmd_XF = new StringBuffer(jar);
      jarCmd_XF.append(" -xf ");

      StringBuffer buff = new StringBuffer("getJarCommand_ExtractOption(): \"");
      buff.append(jarCmd_XF.toString());
      buff.append("\"");
      OLogger.debug(buff);

      return jarCmd_XF.toString();
    } else {
      return "";
    }
  }

  /**
   * Same as getJarCommand_ExtractOption but with " -uf ": "/jdk/bin/jar" gives "/jdk/bin/jar -uf
   * ".
   */
  protected static String getJarCommand_UpdateOption() {
    if (isJarCommandAvailable()) {
      OPatchProperty opp = new OPatchProperty();
      String jar = null;
      try {
        jar = opp.getJarCommand(getOracleHome());
      } catch (Exception e) {
        StringBuffer buff = new StringBuffer("OPatchProperty::getJarCommand() raised exception");
        buff.append(" so returning empty string");
        OLogger.debug(buff);
        return "";
      }
      StringBuffer jarCmd_UF = new StringBuffer(jar);
      jarCmd_UF.append(" -uf ");
      
      StringBuffer buff = new StringBuffer("getJarCommand_UpdateOption(): \"");
      buff.append(jarCmd_UF.toString());
      buff.append("\"");
      OLogger.debug(buff);
  
      return jarCmd_UF.toString();
    } else {
      return "";
    }
  }

  protected static void setJdkLoc(String jdkloc) {
    jdkLoc = jdkloc;
  }
 
  public static boolean isJreOptionSpecified() {
    return jreOptionSpecified;
  }

  public static void setJreOptionSpecified(boolean jreOption) {
    OPatchEnv.jreOptionSpecified = jreOption;
  }

  protected static String getJreLoc() {
    return jreLoc;
  }

  protected static void setJreLoc(String jreLoc) {
    OPatchEnv.jreLoc = jreLoc;
  }

  /**
   * Normalizes like the other home setters and writes the resolved home directly. getOracleHome
   * returns it from then on and ignores the -oh, environment and property sources.
   */
  protected static void setOracleHome(String oracleHome) {
    String tmpS = oracleHome;
    tmpS = tmpS.trim();
    while (tmpS.endsWith(File.separator)) {
      tmpS = tmpS.substring(0, tmpS.length() - 1);
    }
    OPatchEnv.oracleHome = tmpS;
  }

  protected static String getCmdOracleHome() {
    return cmdOracleHome;
  }

  /**
   * Stored trimmed, with trailing separators stripped: " /u01/oh/ " becomes "/u01/oh". It takes
   * effect only if getOracleHome has not cached a home yet.
   */
  protected static void setCmdOracleHome(String cmdOracleHome) {
    String tmpS = cmdOracleHome;
    tmpS = tmpS.trim();
    while (tmpS.endsWith(File.separator)) {
      tmpS = tmpS.substring(0, tmpS.length() - 1);
    }
    OPatchEnv.cmdOracleHome = tmpS;
  }

  protected static String getEnvOracleHome() {
    return envOracleHome;
  }

  /**
   * Same normalization. getOracleHome consults this value only when no command-line home is set.
   */
  protected static void setEnvOracleHome(String envOracleHome) {
    String tmpS = envOracleHome;
    tmpS = tmpS.trim();
    while (tmpS.endsWith(File.separator)) {
      tmpS = tmpS.substring(0, tmpS.length() - 1);
    }
    OPatchEnv.envOracleHome = tmpS;
  }

  protected static String getRspOracleHome() {
    return rspOracleHome;
  }

  /**
   * Same normalization. getOracleHome does not read this value; only getToString reports it.
   */
  protected static void setRspOracleHome(String rspOracleHome) {
    String tmpS = rspOracleHome;
    tmpS = tmpS.trim();
    while (tmpS.endsWith(File.separator)) {
      tmpS = tmpS.substring(0, tmpS.length() - 1);
    }
    OPatchEnv.rspOracleHome = tmpS;
  }

  protected static boolean isInvPtrLocSpecified() {
    return invPtrLocSpecified;
  }

  /**
   * Only ever sets the flag. printOPatchHeader uses it to tell a pointer the user named and
   * setInvPtrLoc rejected apart from a missing default.
   */
  protected static void setInvPtrLocSpecified() {
    invPtrLocSpecified = true;
  }

  public static String getUserSpecifiedInvPtrLoc() {
    return userSpecifiedInvPtrLoc;
  }

  public static void setUserSpecifiedInvPtrLoc(String input) {
    userSpecifiedInvPtrLoc = input;
  }

  /**
   * The first call resolves the platform default and passes it through setInvPtrLoc. After that
   * the cached value, possibly "", is returned, even if the default file appears later.
   */
  public static String getInvPtrLoc() {
    if (oraInstLoc == null) {
      setInvPtrLoc(getDefault_OraInst());
    }
    return oraInstLoc;
  }

  /**
   * Canonical form of the inventory pointer path, or "" when canonicalization throws IOException.
   */
  protected static String getAbsoluteInvPtrLoc() {
    File f = new File(getInvPtrLoc());
    if (f == null) {
      return "";
    }
    String absOraInstLoc = "";
    try {
      absOraInstLoc = f.getCanonicalPath();
    } catch (IOException e) {
      absOraInstLoc = "";
    }
    return absOraInstLoc;
  }

  /**
   * null or "" clears the pointer. Any other value is first recorded as the user-specified
   * location, even when it came from getInvPtrLoc's default lookup. It is kept only if the file
   * exists and is readable: "/bad/oraInst.loc" leaves oraInstLoc as "" while
   * getUserSpecifiedInvPtrLoc still returns that path.
   */
  protected static void setInvPtrLoc(String invPtrLoc) {
    if (invPtrLoc == null || invPtrLoc.equals("")) {
      oraInstLoc = "";
    } else {
      setUserSpecifiedInvPtrLoc(invPtrLoc);
      File f = new File(invPtrLoc);
      if (f.exists() && f.canRead()) {
        // valid inventory pointer location
        oraInstLoc = invPtrLoc;
      } else {
        oraInstLoc = "";
      }
    }
    // Every path publishes the outcome, "" included, as the oracle.installer.invPtrLoc system
    // property, which dumpEnvironmentVariables later logs.
    System.setProperty("oracle.installer.invPtrLoc", oraInstLoc);
  }

  protected static boolean isVerbose() {
    return verbose;
  }

  protected static void setVerbose(boolean verbose) {
    OPatchEnv.verbose = verbose;
  }

  public static boolean isSilent() {
    return silent;
  }

  protected static void setSilent(boolean silent) {
    OPatchEnv.silent = silent;
  }

  public static boolean isForce() {
    return force;
  }

  protected static void setForce(boolean force) {
    OPatchEnv.force = force;
  }

  public static boolean isForceConflict() {
    return force_conflict;
  }

  public static void setForceConflict(boolean force_conflict) {
    OPatchEnv.force_conflict = force_conflict;
  }

  public static boolean isOptimize() {
    return optimize;
  }

  /**
   * true also turns on force and force_conflict; false leaves those two as they were.
   */
  public static void setOptimize(boolean optimize) {
    if (optimize) {
      setForceConflict(true);
      setForce(true);
    }
    OPatchEnv.optimize = optimize;
  }
  public static boolean isOhInstanceUp() {
    return ohInstanceUp;
  }

  public static void setOhInstanceUp(boolean ohInstanceUp) {
    OPatchEnv.ohInstanceUp = ohInstanceUp;
  }

  public static boolean isContinueOnPrereqFailure() {
    return continueOnPrereqFailure;
  }

  public static void setContinueOnPrereqFailure(boolean continueOnPrereqFailure) {
    OPatchEnv.continueOnPrereqFailure = continueOnPrereqFailure;
  }

  protected static void setLocal(boolean local) {
    OPatchEnv.local = local;
  }

  public static String getPatchIdForApplySql(){
    return getRollbackPatchid();
  }

  /**
   * Returns the first stored patch ID with one trailing "_en" removed, writing the shortened ID
   * back into patchIDs: {"123_en", "456"} gives "123". Returns "" when no IDs are stored.
   */
  public static String getRollbackPatchid() {
    if (patchIDs.length > 0) {
      String subStr = "_en";
      if (patchIDs[0].endsWith(subStr)) {
        int lastIndex = patchIDs[0].lastIndexOf(subStr);
        if (lastIndex != -1) {
          patchIDs[0] = patchIDs[0].substring(0, lastIndex);
        }
      }
      return patchIDs[0];
    } else {
      return "";
    }
  }

  /**
   * Replaces the whole ID list: a non-empty ID becomes the only entry, and null or "" empties it.
   * Any earlier user-supplied IDs are dropped.
   */
  protected static void setRollbackPatchid(String givenID) {
    if (givenID != null && !givenID.equals("")) {
      patchIDs = new String[1];
      patchIDs[0] = givenID;
    } else {
      patchIDs = new String[0];
    }
  }

  /**
   * Wraps the location in a one-element array for OnlinePatchProcessor.handleOnlinePatch and
   * stores whatever element 0 holds after that call. A location the handler writes into the array
   * therefore replaces the given one.
   */
  protected static void setPatchloc(String patchloc) {
    String[] patchlocArray = new String[1];
    patchlocArray[0] = patchloc;

    OnlinePatchProcessor.handleOnlinePatch(patchlocArray);
    
    OPatchEnv.patchloc = patchlocArray[0];
  }

  public static String getCookedPatchID() {
    return cookedPatchID;
  }

  protected static void initCookedPatchID(String cookedPatchID) {
    OPatchEnv.cookedPatchID = cookedPatchID;
  }

  protected static String getPostopt() {
    return postopt;
  }

  public static boolean isNoPreScript() {
    return noPreScriptOpt;
  }

  protected static void setNoPreScriptOpt(boolean noPreScriptOpt) {
    OPatchEnv.noPreScriptOpt = noPreScriptOpt;
  }

  public static boolean isNoPostScript() {
    return noPostScriptOpt;
  }

  protected static void setNoPostScriptOpt(boolean noPostScriptOpt) {
    OPatchEnv.noPostScriptOpt = noPostScriptOpt;
  }

  protected static void setPostopt(String postopt) {
    OPatchEnv.postopt = postopt;
  }

  public static String getPreopt() {
    return preopt;
  }

  protected static void setPreopt(String preopt) {
    OPatchEnv.preopt = preopt;
  }

  protected static String getInitopt() {
    return initopt;
  }

  protected static void setInitopt(String initopt) {
    OPatchEnv.initopt = initopt;
  }
  
  protected static void setVersionAll(boolean versionAll) {
    version_all = versionAll;
  }
  
  protected static boolean isVersionAll() {
    return version_all;
  }

  protected static void setVersionV2c(String v2c) {
    version_v2c = v2c;
  }

  protected static void setVersionOhs(String[] ohs) {
    // null or empty arguments leave the previous value; otherwise the caller's array itself is
    // stored.
    if (ohs == null || ohs.length == 0)
      return;
    version_ohs = new String[0];
    version_ohs = ohs;
  }

  protected static String getVersionV2c() {
    return version_v2c;
  }
  protected static String[] getVersionOhs() {
    return version_ohs;
  }

  public static OneOffEntry[] getPi() {
    return pi;
  }

  public static void setPi(OneOffEntry[] val) {
    pi = val;
  }

  protected static boolean isLsinv_all() {
    return lsinv_all;
  }
 
  protected static boolean isLsinv_detail() {
    return lsinv_detail;
  }

  protected static boolean isLsinv_last_update_checked() {
    return lsinv_last_update;
  }

  protected static void setLsinv_last_update_checked(boolean lsinv_last_update) {
    OPatchEnv.lsinv_last_update = lsinv_last_update;
  }

  protected static boolean isLsinv_inactive() {
    return lsinv_inactive;
  }

  protected static void setLsinv_inactive(boolean lsinv_inactive) {
    OPatchEnv.lsinv_inactive = lsinv_inactive;
  }

  protected static boolean isLsinv_patch() {
    return lsinv_patch;
  }


  protected static boolean isLsinv_patch_id() {
    return lsinv_patch_id;
  }

  protected static boolean isLsinv_xml() {
    return lsinv_xml;
  }

  static void setLsinv_xml(boolean b) {
    lsinv_xml = b;
  }

  static String getLsinv_xml_loc() {
    return lsinv_xml_loc;
  }

  static void setLsinv_xml_loc(String s) {
    lsinv_xml_loc = s;
  }

  protected static boolean isXMLCompare() {
    return xmlCompare;
  }

  static void setXMLCompare(boolean b) {
    xmlCompare = b;
  }

  static String getXMLCompare_loc1() {
    return xmlCompare_loc1;
  }

  static void setXMLCompare_loc1(String s) {
    xmlCompare_loc1 = s;
  }
  
  static String getXMLCompare_loc2() {
    return xmlCompare_loc2;
  }

  static void setXMLCompare_loc2(String s) {
    xmlCompare_loc2 = s;
  }

  static void setNoBugSuperset(boolean b) {
    noBugSuperSet = b;
  }

  public static boolean isNoBugSuperset() {
    return noBugSuperSet;
  }

  public static void setIgnoreConflict(boolean b) {
    ignoreConflict = b;
  }

  public static boolean isIgnoreConflict() {
    return ignoreConflict;
  }

  static void setIgnoreMissingComponent(boolean b) {
    ignoreMissingComponent = b;
  }

  public static boolean isIgnoreMissingComponent() {
    return ignoreMissingComponent;
  }

  static void setGroupByDate(boolean b) {
    groupByDate = b;
  }

  public static boolean isGroupByDate() {
    return groupByDate;
  }
  
  public static boolean isSkipSubset() { return skipSubset;     }
  public static void setSkipSubset(boolean b) {skipSubset = b;  }

  public static boolean isSkipDuplicate() { return skipDuplicate; }
  public static void setSkipDuplicate(boolean b) { skipDuplicate = b; }
  
  public static String getNApplyBaseDir() {
    return nApplyBaseDir;
  }
  protected static void setNApplyBaseDir(String completePath) {
    nApplyBaseDir = completePath;
  }
  
  protected static boolean isLsinv_match() {
    return lsinv_match;
  }

  static void setLsInv_match(boolean b) {
    lsinv_match = b;
  }

  protected static String getLsInvRegExpression() {
    return lsInvRegExpression;
  }

  protected static void setLsInvRegExpression(String exp) {
    lsInvRegExpression = exp;
  }

  protected static void setLsinv_all(boolean lsinv_all) {
    OPatchEnv.lsinv_all = lsinv_all;
  }

  protected static void setUtil_all(boolean util_all) {
    OPatchEnv.util_all = util_all;
  }

  protected static boolean isutil_all() {
    return util_all;
  }

  protected static void setIsSrvmUtil(boolean in) {
    isSrvmUtil = in;
  }

  public static boolean isSrvmUtil() {
    return isSrvmUtil;
  }

  protected static void setLsinv_detail( boolean lsinv_detail) {
    OPatchEnv.lsinv_detail = lsinv_detail;
  }

  protected static void setLsinv_patch(boolean lsinv_patch) {
    OPatchEnv.lsinv_patch = lsinv_patch;
  }

  protected static void setLsinv_patch_order(String order) {
    lsinv_patch_order = order;
  }

  protected static String getLsinv_patch_order() {
    return lsinv_patch_order;
  }

  protected static void setLsinv_patch_id(boolean lsinv_patch_id) {
    OPatchEnv.lsinv_patch_id = lsinv_patch_id;
  }

  protected static void setLsinv_patch_id_order(String order) {
    lsinv_patch_id_order = order;
  }

  protected static String getLsinv_patch_id_order() {
    return lsinv_patch_id_order;
  }

  protected static void setLsinv_bug_order(String order) {
    lsinv_bug_order = order;
  }

  protected static String getLsinv_bug_order() {
    return lsinv_bug_order;
  }

 // for lsp
  public static String getLsp_queryfile() {
    return lsp_queryfile;
  }

  protected static void setLsp_queryfile(String lspQueryfile) {
    lsp_queryfile = lspQueryfile;
  }

  protected static boolean isLsp_Required() {
    return lsp_Required;
  }

  protected static void setLsp_Required(boolean lspRequired) {
    lsp_Required = lspRequired;
  }

  protected static boolean isLsp_Verified() {
    return lsp_Verified;
  }

  protected static void setLsp_Verified(boolean lspVerified) {
    lsp_Verified = lspVerified;
  }

  protected static boolean isLsp_bugs() {
    return lsp_bugs;
  }

  protected static void setLsp_bugs(boolean lspBugs) {
    lsp_bugs = lspBugs;
  }

  protected static int getPatchFormat() {
    return patchFormat;
  }

  protected static void setPatchFormat(int inPatchFormat) {
    patchFormat = inPatchFormat;
  }

  protected static String getCompositeXMLPath() {
    return compositeXMLPath;
  }

  protected static void setCompositeXMLPath(String compositeXMLFilePath) {
    compositeXMLPath = compositeXMLFilePath;
  }

  public static String getCompositeActiveID() {
    return activeCompositeID;
  }

  public static void setCompositeActiveID(String compositeID) {
    activeCompositeID = compositeID;
  }

  public static boolean isAll_Subpatches() {
    return all_Subpatches;
  }

  public static void setAll_Subpatches(boolean allSubpatches) {
    all_Subpatches = allSubpatches;
  }

  protected static boolean isHelp() {
    return help;
  }

  protected static void setHelp(boolean help) {
    OPatchEnv.help = help;
  }

  protected static void setFmwHelp(boolean help) {
    OPatchEnv.fmwHelp = help;
  }

  protected static boolean isFmwHelp() {
    return fmwHelp;
  }

  /**
   * Changes only retry; maxLockingWait keeps the value computed at class load.
   */
  public static void setRetry(int retry) {
    OPatchEnv.retry = retry;
  }
  
  protected static void setDelay(int delay) {
    OPatchEnv.delay = delay;
  }

  public static boolean isReport() {
    return report;
  }

  public static void setReport(boolean b) {
    report = b;
  }

  protected static String getOSName() {
    return osName;
  }

  /**
   * Exact case-insensitive match on "linux", using the os.name copy taken at class load.
   */
  protected static boolean isLinux() {
    String osName = getOSName();
    return osName.equalsIgnoreCase("linux");
  }

  public static boolean isWindows() {
    // String.matches requires the whole name to fit the pattern. The class [W|w] accepts 'W', '|'
    // or 'w', followed by "indow", any number of 's', then anything. "Windows Server" and
    // "windows" match; "Linux" and "SunOS" do not.
    return (osName.matches("[W|w]indows*.*"));
  }


  public static String getPatchStorageName() {
    return PATCH_STORAGE_DIRECTORY;
  }

  /**
   * <home>/.patch_storage/<cooked id>/dbScripts, the directory setupScriptStorage creates.
   */
  public static String getPatchStorageScriptPath(String oracleHomePath, String cookedPatchID) {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append(getPatchStorageName());
    buff.append(File.separator);
    buff.append(cookedPatchID);
    buff.append(File.separator);
    buff.append("dbScripts");
    return buff.toString();
  }

  public static String getPatchStorageDirectoryPath(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append(getPatchStorageName());
    return buff.toString();
  }

  /**
   * <home>/.patch_storage/verify/jar, the same path getPatchStorageVerifyDirectoryPath gives for a
   * JarAction. Nothing is created.
   */
  public static String getPatchStorageVeirifyDirectoryPathForJar(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    String actionType = OPatchEnv.VERIFY_JAR_SUBDIR;
    buff.append(File.separator);
    buff.append(getPatchStorageName());
    buff.append(File.separator);
    buff.append(VERIFY_DIRECTORY);
    buff.append(File.separator);
    buff.append(actionType);
    return buff.toString();
  }

  /**
   * <home>/.patch_storage/verify/archive, matching the ArchiveAction case below.
   */
  public static String getPatchStorageVeirifyDirectoryPathForArchive(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    String actionType = OPatchEnv.VERIFY_AR_SUBDIR;
    buff.append(File.separator);
    buff.append(getPatchStorageName());
    buff.append(File.separator);
    buff.append(VERIFY_DIRECTORY);
    buff.append(File.separator);
    buff.append(actionType);
    return buff.toString();
  }

  /**
   * Maps the action's class to a sub-directory of <home>/.patch_storage/verify. It tests copy,
   * jar, archive, make, pre-script and post-script actions in that order, and the first match
   * wins. Any other action, and null, gets "generic". A MakeAction on home "/oh" gives
   * "/oh/.patch_storage/verify/make".
   */
  public static String getPatchStorageVerifyDirectoryPath(String oracleHomePath,
                                                          PatchAction pa)
  {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    String actionType = VERIFY_GENERIC_SUBDIR;

    if (pa instanceof CopyAction)
    {
      actionType = OPatchEnv.VERIFY_COPY_SUBDIR;
    }
    else if (pa instanceof JarAction)
    {
      actionType = OPatchEnv.VERIFY_JAR_SUBDIR;
    }
    else if (pa instanceof ArchiveAction)
    {
      actionType = OPatchEnv.VERIFY_AR_SUBDIR;
    }
    else if (pa instanceof MakeAction)
    {
      actionType = OPatchEnv.VERIFY_MAKE_SUBDIR;
    }
    else if (pa instanceof PreScriptAction)
    {
      actionType = OPatchEnv.VERIFY_PRE_SUBDIR;
    }
    else if (pa instanceof PostScriptAction)
    {
      actionType = OPatchEnv.VERIFY_POST_SUBDIR;
    }

    buff.append(File.separator);
    buff.append(getPatchStorageName());
    buff.append(File.separator);
    buff.append(VERIFY_DIRECTORY);
    buff.append(File.separator);
    buff.append(actionType);
    return buff.toString();
  }

  /**
   * <home>/.patch_storage/<cooked id>; most per-patch paths below are built on this one.
   */
  public static String getPatchStorageDirectoryPath(String oracleHomePath, String cookedPatchID)
  {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append(OPatchEnv.getPatchStorageName());
    buff.append(File.separator);
    buff.append(cookedPatchID);
    return buff.toString();
  }
  
  public static String getRacSubdirName() {
    return PATCH_RAC;
  }

  public static String getNApplySessionName()
  {
    return N_APPLY_SESSION_NAME;
  }

  public static String getNRollbackSessionName()
  {
    return N_ROLLBACK_SESSION_NAME;
  }

  /**
   * <home>/.patch_storage/<cooked id>/rac; getPatchStorageRacModeFile adds mode.txt to it.
   */
  public static String getPatchStorageRacDirectoryPath(String oracleHomePath, String cookedPatchID)
  {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append(OPatchEnv.getPatchStorageName());
    buff.append(File.separator);
    buff.append(cookedPatchID);
    buff.append(File.separator);
    buff.append(getRacSubdirName());
    return buff.toString();
  }

  /**
   * Full path of a patch's mode file: "/oh" with ID "7_1" gives
   * "/oh/.patch_storage/7_1/rac/mode.txt".
   */
  protected static String getPatchStorageRacModeFile(String oracleHomePath, String cookedPatchID)
  {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append(OPatchEnv.getPatchStorageName());
    buff.append(File.separator);
    buff.append(cookedPatchID);
    buff.append(File.separator);
    buff.append(getRacSubdirName());
    buff.append(File.separator);
    buff.append(PATCH_RAC_FILE);
    return buff.toString();
  }
  
   /**
    * Same file name, under a rac directory the caller already has.
    */
   public static String getPatchStorageRacModeFile(String patchStorageRacDir)
  {
    StringBuffer buff = new StringBuffer(patchStorageRacDir);
    buff.append(File.separator);
    buff.append(PATCH_RAC_FILE);
    return buff.toString();
  }


  public static boolean isCreateRacFile()
  {
    return createRacFile;
  }
  
  protected static void setCreateRacFile(boolean b)
  {
    createRacFile = b;
  }
  
  public static String getBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
  {
    String backupDir = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer buff = new StringBuffer(backupDir);
    buff.append(File.separator);
    buff.append(BACKUP_DIRECTORY);
    return buff.toString();
  }
  
  public static String getUnchangedFilePath(String oracleHomePath, String cookedPatchID)
  {
    String cookedPhDir = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer buff = new StringBuffer(cookedPhDir);
    buff.append(File.separator);
    buff.append(UNCHANGED_FILES_LOCATION);
    return buff.toString();
  }
  
  public static String getBackupProductXMLPath(String oracleHomePath, String cookedPatchID) {
    String productXMLBackup = getBackupDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer buff = new StringBuffer(productXMLBackup);
    buff.append(File.separator);
    buff.append("product.xml");
    return buff.toString();
  }

  public static String getPatchBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
  {
    String backupDir = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer buff = new StringBuffer(backupDir);
    buff.append(File.separator);
    buff.append(PATCH_BACKUP);
    return buff.toString();
  }

  /**
   * Creates the scratch directory when it is missing, without checking whether mkdirs succeeded.
   * Returns <home>/.patch_storage/<cooked id>/scratch either way.
   */
  public static String getPatchScratchDirectoryPath(String oracleHomePath, String cookedPatchID)
  {
    String backupDir = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer buff = new StringBuffer(backupDir);
    buff.append(File.separator);
    buff.append(PATCH_SCRATCH);
    File fileScratch = new File(buff.toString());
    if (!fileScratch.exists()) {
      fileScratch.mkdirs();
    }
    return buff.toString();
  }

  /**
   * Ensures <home>/.patch_storage/<cooked id>/original_patch exists. Returns true if it was
   * already there or mkdirs made it, false if creation failed.
   */
  protected static boolean setupPatchBackup(String oracleHomePath, String cookedPatchID)
  {
    String patchStorage = getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);
    File f = new File(patchStorage);
    boolean ok = true;

    if (!f.exists())
    {
      ok = f.mkdirs();
    }
    return ok;

  }

  /**
   * First runs setupPatchStorage(home, id), which makes .patch_storage and the patch's backup
   * directory, and returns false if that fails. It then makes the dbScripts directory, returning
   * true if that directory exists or was created.
   */
  public static boolean setupScriptStorage(String oracleHomePath, String cookedPatchID) {
    boolean ok = true;

    ok = setupPatchStorage(oracleHomePath, cookedPatchID);

    if (!ok) return false;

    String patchStorage = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer scriptStorage = new StringBuffer(patchStorage);
    scriptStorage.append(File.separator);
    scriptStorage.append("dbScripts");

    File f = new File(scriptStorage.toString());
    ok = true; 

    if (!f.exists()) {
      ok = f.mkdirs();
    }
    return ok;
  }

  /**
   * Ensures the backup directory exists; the generated restore script copies from it. Returns true
   * when the directory is present or was created.
   */
  protected static boolean setupPatchRestore(String oracleHomePath, String cookedPatchID)
  {
    String patchStorage = getBackupDirectoryPath(oracleHomePath, cookedPatchID);
    File f = new File(patchStorage);
    boolean ok = true;

    if (!f.exists())
    {
      ok = f.mkdirs();
    }
    return ok;
  }

  /**
   * The files sub-directory of the patch's storage area; the script written by createRestoreFile
   * removes it.
   */
  public static String getRollbackDirectoryPath(String oracleHomePath, String cookedPatchID)
  {
    String backupDir = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer buff = new StringBuffer(backupDir);
    buff.append(File.separator);
    buff.append(FILES_DIRECTORY);
    return buff.toString();
  }

  /**
   * Same files name, but under the given patch location instead of the patch storage area.
   */
  public static String getPatchFilesDirectoryPath(String patchLocation) {
    StringBuffer buff = new StringBuffer(patchLocation);
    buff.append(File.separator);
    buff.append(FILES_DIRECTORY);
    return buff.toString();
  }

  /**
   * restore.bat on Windows and restore.sh elsewhere, directly in <home>/.patch_storage/<cooked
   * id>. createRestoreFile writes to this path.
   */
  protected static String getRestoreFileLPath(String oracleHomePath, String cookedPatchID)
  {
    boolean isWindow = OPatchEnv.isWindows();
    String rbFileLoc = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer rtFilePath = new StringBuffer(rbFileLoc);
    rtFilePath.append(File.separator);
    if (isWindow)
    {
      rtFilePath.append("restore.bat");
    }
    else
    {
      rtFilePath.append("restore.sh");
    }
    return rtFilePath.toString();
  }

  /**
   * Builds a command string, not a file path: "/oh" gives "/oh/opatch util restoreOH", with the
   * arguments after a space.
   */
  public static String getRestoreOHCommand(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append("opatch util restoreOH");
    return buff.toString();
  }

  /**
   * make.txt in the patch's storage area; nothing is created here.
   */
  public static String getManualMakeFile(String oracleHomePath, String cookedPatchID)
  {
    String patchStorage = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer makeFile = new StringBuffer(patchStorage);
    makeFile.append(File.separator);
    makeFile.append("make.txt");
    return makeFile.toString();
  }

  /**
   * Lives in cookedPatchID's storage area and is named after the auto-rolled-back patch: autorb
   * "1" and cooked "2_x" give <home>/.patch_storage/2_x/make_autorb_1.txt.
   */
  protected static String getManualAutoRollbackMakeFile(String oracleHomePath, String autorbPatchID, String cookedPatchID)
  {
    String patchStorage = getPatchStorageDirectoryPath(oracleHomePath,  cookedPatchID);
    StringBuffer makeFile = new StringBuffer(patchStorage);
    makeFile.append(File.separator);
    makeFile.append("make_autorb_");
    makeFile.append(autorbPatchID);
    makeFile.append(".txt");
    return makeFile.toString();
  }

  /**
   * Creates <home>/.patch_storage with mkdirs when missing and returns true if it now exists.
   * Unlike the two-argument overload, it does not mark the storage as created by this session.
   */
  public static boolean setupPatchStorage(String oracleHomePath)
  {
    String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
    File f = new File(patchStorage);
    boolean ok = true;

    if (!f.exists())
    {
      ok = f.mkdirs();
    }
    return ok;
  }
  
  /**
   * Makes sure .patch_storage exists, then leaves an existing OnlinePatch.properties untouched and
   * returns true. A new file is created and filled through Properties.store with the single entry
   * PATCH_ID=unknown. Creation or write failures are logged with their stack trace and return
   * false.
   */
  public static boolean setupOnlinePropertyFile(String oracleHomePath) {

    boolean ok = OPatchEnv.setupPatchStorage(oracleHomePath);
    if (!ok) return false;
    
    String onlinePropertyFilePath = getOnlinePropertyFilePath(oracleHomePath);
    File f = new File(onlinePropertyFilePath);

    if (f.exists()) {
      return true;
    }

    try {
      ok = f.createNewFile();
      if (!ok) return ok;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      return false;
    }    

    Properties prop = new Properties();
    prop.setProperty("PATCH_ID", "unknown");
    try {
      FileOutputStream fout = new FileOutputStream(f);
      prop.store(fout, null);
      fout.close();
      return true;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      return false;
    }
  }

  /**
   * Creates the patch's storage and backup directories first and returns false if that fails. An
   * existing sqlproperties file is passed to SystemCall.backupFile with backup_sqlproperties as
   * target, and the method returns without writing a new file. Otherwise a new file is written
   * with RUNSQL=unknown and SID=unknown.
   */
  public static boolean setupSqlPropertyFile(String oracleHomePath, String cookedPatchID) {
    String cookedDirPath ="";
    boolean ok = OPatchEnv.setupPatchStorage(oracleHomePath, cookedPatchID);
    if (ok) {
      cookedDirPath = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
      StringBuffer sqlPropertyFilePath = new StringBuffer (cookedDirPath);
      sqlPropertyFilePath.append(File.separator);
      sqlPropertyFilePath.append("sqlproperties");
      File f = new File(sqlPropertyFilePath.toString());

      //if the file already exists, then backup it.
      if (f.exists()){
        //Backup the old file
        StringBuffer backupFile = new StringBuffer (cookedDirPath);
        backupFile.append(File.separator);
        backupFile.append("backup_sqlproperties");
        File bf = new File (backupFile.toString());

        try{
          SystemCall.backupFile(f, bf);
          return true;
        }catch(RuntimeException e){
          OLogger.printStackTrace(e);
          return false;
        }
      }
      try {
      ok = f.createNewFile();
      if (!ok) return ok;
      } catch (Exception e) {
        OLogger.printStackTrace(e);
        return false;
      }

      Properties prop = new Properties();
      prop.setProperty("RUNSQL", "unknown");
      prop.setProperty("SID", "unknown");

      try {
        FileOutputStream fout = new FileOutputStream(f);
        prop.store(fout, null);
        fout.close();
        return true;
      } catch (Exception e) {
        OLogger.printStackTrace(e);
        return false;
      }
    }
    return false;
  }

  /**
   * Uses mkdir, not mkdirs, for .patch_storage, so the home directory must already exist. When it
   * creates the directory it records that through setPatchStoragePresentValid(true). It then
   * ensures <id>/backup with mkdirs and returns that result, or true when backup already existed.
   */
  protected static boolean setupPatchStorage(String oracleHomePath, String cookedPatchID)
  {
    String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
    File f = new File(patchStorage);
    boolean ok = true;

    if (!f.exists())
    {
      ok = f.mkdir();
      if (!ok) return false;
      setPatchStoragePresentValid(true);
    }

     String backup =  getBackupDirectoryPath(oracleHomePath, cookedPatchID);
     f = new File(backup);
     if (!f.exists()) {
       ok = f.mkdirs();
     }

     return ok;

  }

  /**
   * Resolves a patch's inventory directory. It returns the exact path
   * <home>/inventory/oneoffs/<id> and the given ID when firstPattern is false, when that path
   * exists, or when its parent is missing or cannot be canonicalized. Otherwise it returns the
   * first sub-directory of oneoffs whose name starts with the ID, together with that name. ID
   * "123" may match "123_x" or "1234", and File.list guarantees no order, so which one wins is not
   * fixed.
   */
  public static String[] getPatchFilemapInfoLoc(String oracleHomePath, String patchID,
                                           boolean firstPattern) {
    String patchDir = getPatchFilemapInfoLoc(oracleHomePath, patchID);

    if (!firstPattern)
    {
      return new String[]{patchDir, patchID};
    }
    else
    {
      File f = new File(patchDir);

      if (!f.exists())
      {
        // patchDir = .../inventory/oneoffs/<patchID>
        // fParent  = .../inventory/oneoffs

        File fParent = f.getParentFile();
        if ((fParent == null) || (!fParent.exists()))
        {
          return new String[]{patchDir, patchID};
        }
        else
        {
          String parentPath = "";
          try
          {
            parentPath  = fParent.getCanonicalPath();
          }
          catch (java.io.IOException e)
          {
            return new String[]{patchDir, patchID};
          }

          // check each items inside inventory/oneoffs
          // if any dirs start with our given patchID, return it
          String[] entities = fParent.list(null);
          // Plain files are skipped; only directories count as matches.
          for (int i = 0; i < entities.length; i++)
          {
            String fullPath = parentPath + File.separator + entities[i];
            File fp = new File(fullPath);
            if (fp.isDirectory())  // we care about directory, not file
            {
              if (entities[i].startsWith(patchID))
              {
                patchID = entities[i];
                return new String[]{fullPath, entities[i]};
              }
            }
          }
          // no directory in inventory/oneoffs starts with the given patch ID
          return new String[]{patchDir, patchID};
        }
      }
      else
      {
        return new String[]{patchDir, patchID};
      }
    }
  }

  /**
   * No filesystem access. A null home gives a path that starts at the separator, for example
   * "/inventory/oneoffs/123" on Unix.
   */
  public static String getPatchFilemapInfoLoc(String oracleHomePath, String patchID)
  {
    String oh = null;
    if (oracleHomePath == null) oh = ""; else oh = oracleHomePath;

    StringBuffer buff = new StringBuffer(oh);
    buff.append(File.separator);
    buff.append("inventory");
    buff.append(File.separator);
    buff.append("oneoffs");
    buff.append(File.separator);
    buff.append(patchID);

    return buff.toString();

  }

  /**
   * Returns the patch location, extracting it first if it names a zip. An empty location or a
   * directory is returned unchanged. Anything else must end in ".zip", case-sensitively, so
   * "p.ZIP" is rejected, or a RuntimeException is thrown. After one successful extraction the
   * result is cached and these checks are skipped.
   */
  public static String getPatchloc() {

    if (!patchUnzipped) {
      if (patchloc.equals("")) {
        return patchloc;
      }

      File f = new File(patchloc);
      if (!f.isDirectory()) {
        // Unzip it.
        if (patchloc.endsWith(".zip")) {
          // The extraction target is <resolved home>/.patch_storage/patch_unzip, so this step
          // needs getOracleHome to succeed.
          String extractLoc = getPatchUnzipLocation();

          String topLevelDir = "";

          try {
            // ZipUtilities.unzip returns the archive's top-level directory name. A failure is
            // logged with the archive path and rethrown unchanged.
            topLevelDir = ZipUtilities.unzip(patchloc, extractLoc);
          } catch (RuntimeException re) {
          	StringBuffer buff = new StringBuffer("Unable to extract the zip file : ");
          	buff.append(patchloc);
            OLogger.println(buff.toString());
            throw re;
          }

          String fullPath = extractLoc + File.separator + topLevelDir;

          f = new File(fullPath);
          // The extraction must yield a directory. An archive whose top entry is a plain file ends
          // here with a RuntimeException.
          if (!f.exists() || !f.isDirectory())
          {
          	StringBuffer tBuff = new StringBuffer("The location \"");
          	tBuff.append(patchloc);
          	tBuff.append("\" is not a valid patch zip file. Its extraction ");
          	tBuff.append("did not create a directory.");
            OLogger.println(tBuff.toString());
            throw new RuntimeException(tBuff.toString());
          }

          // From here on patchloc holds <unzip dir>/<top dir>, and later calls return it without
          // touching the archive again.
          patchloc = fullPath;
          patchUnzipped = true;
        } else {
        	StringBuffer tBuff = new StringBuffer("The location \"");
        	tBuff.append(patchloc);
        	tBuff.append("\" is not a directory or a valid patch zip file. ");
          OLogger.println(tBuff.toString());
          throw new RuntimeException ("Invalid patch location.");
        }
      }
    }
    return patchloc;
  }


  /**
   * In these wrappers the boolean is the answer used only in silent mode; runs that are not silent
   * always ask.
   */
  public static boolean proceedWithOperationDefaultNo(StringBuffer buff) {
    return proceedWithOperation(buff, false);
  }

  public static boolean proceedWithOperationDefaultYes(StringBuffer buff) {
    return proceedWithOperation(buff, true);
  }

  public static boolean proceedWithOperationDefaultNo(String question) {
    return proceedWithOperation(question, false);
  }

  public static boolean proceedWithOperationDefaultYes(String question) {
    return proceedWithOperation(question, true);
  }

  /**
   * Wraps the question in message OUI-67057, with "[y|n]" as its second argument. In silent mode
   * the answer is silentResult; otherwise the method loops on stdin until yes or no is typed. The
   * choice is logged at INFO, and a no sets exitWithUserReq, which nothing here resets.
   */
  private static boolean proceedWithOperation(StringBuffer buff, boolean silentResult) {
    boolean result = false;
    String msg = "";
    msg = OLogger.getString("OUI-67057", new Object[]{buff.toString(), "[y|n]"});
    OLogger.println(msg);

    if (isSilent()) {
      result = silentResult;
      String autoAns = (result) ? "Y (auto-answered by -silent)" : "N (auto-answered by -silent)";
      OLogger.println(autoAns);
    } else {
      result = waitForUserYesNo();
    }

    // Log the choice made
    if (result) {
      buff = new StringBuffer("User Responded with: Y");
      OLogger.log(OLogger.INFO, buff.toString());
     
    } else {
      buff = new StringBuffer("User Responded with: N");
      OLogger.log(OLogger.INFO, buff.toString());
    }

    /* if exitWithUserReq is already true, keep it */

    if (!exitWithUserReq) {
      exitWithUserReq = !result;
    }

    return result;
  }

  /**
   * Prints the question verbatim, without the OUI-67057 wrapper. In silent mode the default
   * answers. With interactive set, the accepted answers are yes or quit, logged as Y or Q;
   * otherwise they are yes or no. Either kind of refusal sets exitWithUserReq, as in the other
   * overload.
   */
  private static boolean proceedWithOperation(String question, boolean silentResult) {
    boolean result = false;
    OLogger.println(question);

    if (isSilent()) {
      result = silentResult;
      String autoAns = (result) ? "Y (auto-answered by -silent)" : "N (auto-answered by -silent)";
      OLogger.println(autoAns);
    } else if(isInteractive()){
      result = waitForUserYesQuit();
    } else {
      result = waitForUserYesNo();
    }

    // Log the choice made
    if (result) {
      StringBuffer buff = new StringBuffer("User Responded with: Y");
      OLogger.log(OLogger.INFO, buff.toString());
    } else {
      if( isInteractive() ) {
        StringBuffer buff = new StringBuffer("User Responded with: Q");
        OLogger.log(OLogger.INFO, buff.toString());
      } else {
        StringBuffer buff = new StringBuffer("User Responded with: N");
        OLogger.log(OLogger.INFO, buff.toString());
      }
    }

    /* if exitWithUserReq is already true, keep it */

    if (!exitWithUserReq) {
      exitWithUserReq = !result;
    }

    return result;
  }

  // One reader serves every prompt: a reader made per prompt reads ahead and is dropped, and the
  // answers piped in for later prompts go with it.
  private static BufferedReader stdinReader = null;

  /**
   * Created on the first prompt and kept for the life of the process. synchronized makes sure only
   * one reader is ever created when two threads prompt at once.
   */
  static synchronized BufferedReader getStdinReader() {
    if (stdinReader == null) {
      stdinReader = new BufferedReader(new InputStreamReader(System.in));
    }
    return stdinReader;
  }

  // Reads one line from stdin; returns "" in silent mode
  protected static String waitForUserInput() {
    String result                = "";
    BufferedReader stdin;

    // Silent runs never touch stdin and never add to the input time.
    if (isSilent()) {
      return result;
    }

    stdin = getStdinReader();

    try {
      StringBuffer ts = new StringBuffer("Start to wait for user-input at ");
      OLogger.logTime(ts);

      // Only the readLine itself is timed: 4500 ms of waiting adds 4500 to
      // totalTimeSpentOnUserInput. At end of input readLine returns null, and this method returns
      // that null. An IOException is logged as OUI-67016 and "" is returned.
      long then = System.currentTimeMillis();
      result = stdin.readLine();
      long now = System.currentTimeMillis();

      ts = new StringBuffer("Finish waiting for user-input at ");
      OLogger.logTime(ts);

      long elapsedTime = now - then;
      totalTimeSpentOnUserInput += elapsedTime;

    } catch (IOException e) {
      OLogger.error("OUI-67016");
    }

    return result;
 }
 
 protected static boolean waitForUserYesNo() {
    String result = "";
   while(true){
      // Case and surrounding blanks are ignored: " yes " and "Y" mean yes, "n" and "NO" mean no.
      // Anything else, including an empty line, prints the hint and reads again, with no limit on
      // attempts.
      result = waitForUserInput().toUpperCase().trim();
      if (result.equals("Y") || result.equals("YES")) {
        return true;
      } else if (result.equals("N") || result.equals("NO")) {
        return false;
      } else {
        OLogger.println("Could not recognize input. Please re-enter.");
      }
    } 
  }

  protected static boolean waitForUserYesQuit() {
    String result = "";
    while(true){
      // Same normalization, but only Y, YES, Q and QUIT are accepted; "n" prints the hint and is
      // asked again.
      result = waitForUserInput().toUpperCase().trim();
      if (result.equals("Y") || result.equals("YES")){
        return true;
      } else if (result.equals("Q") || result.equals("QUIT")){
        return false;
      } else {
        OLogger.println("Could not recognize input. Please re-enter.");
      }
    } 
  }

  /**
   * Waits for one line, discards it and always returns true.
   */
  protected static boolean waitForUserEnter() {
    waitForUserInput();
    return true;
  }

  public static boolean isSqlDBError() {
    return dbError;
  }

  public static void setSqlDBError(boolean in) {
    dbError = in;
  }

  public static String getSIDSubsetValue() {
    return subsetSIDInfo;
  }

  /**
   * An empty value resets the summary. Any other value is appended after two spaces, so starting
   * from "" the calls "A" then "B" give "  A" and then "  A  B".
   */
  public static void setSIDSubsetValue(String in) {
    StringBuffer buff = new StringBuffer();
    if (in.equals("")) {
      subsetSIDInfo = in;
    } else {
      buff.append(subsetSIDInfo);
      buff.append("  ");
      buff.append(in);
      subsetSIDInfo = buff.toString();
    }
  }

  // return true if user entered valid inputs
  // return false if user entered invalid 
  protected static boolean promptUserSelections(ArrayList product, 
                                                ArrayList version, 
                                                String oracleHomePath) 
                                                throws RuntimeException{
    // Lists each product and version as a numbered choice starting at 1, plus an extra choice n+1,
    // the "convert home" case. It reads the pick from stdin unless the Rules checks decide it.
    // product and version are read at the same index, so version needs at least as many entries as
    // product. Returns true for a valid product pick or a confirmed extra choice. Returns false
    // for an out-of-range or non-numeric answer, or a declined confirmation.
    String input = "";
    int intInput = -1;
    String msg = "";
    StringBuffer buff = new StringBuffer("OPatchEnv::promptUserSelections called");
    OLogger.debug(buff);

    msg =  OLogger.getString("OUI-67238");
    OLogger.println(msg);
    OLogger.println("\nChoice\t\t\t\tProduct\t\t\t\tVersion");
    OLogger.println("------\t\t\t\t-------\t\t\t\t-------");

    int choiceSize  = "Choice".length();
    int productSize = "Product".length();

    int i;
    for (i = 0; i < product.size(); i++) {
      int newLengthC = 0;
      int newLengthP = 0;

      String p = (String)product.get(i);
      String v = (String)version.get(i);

      String choice = (new Integer(i + 1)).toString(); 

      // Each padding branch works out to column width plus tab minus text length, so every column
      // starts at a fixed offset. Choice "1" gets 6 + 26 - 1 = 31 spaces and "10" gets 30, which
      // puts products at offset 32. For products, width plus tab is 7 + 25: "DB" gets 30 spaces
      // and "Database" 24. Text of 32 or more characters gets a zero or negative count, which
      // getSpaceString turns into no padding.
      int tabSize = (choiceSize + 20);
      if (choice.length() < choiceSize) {
        newLengthC = (choiceSize - choice.length()) + tabSize;
      } else if (choice.length() > choiceSize) {
        newLengthC = (tabSize - (choice.length() - choiceSize));
      } else {
        newLengthC = tabSize;
      }

      tabSize = (productSize + 18);
      if (p.length() < productSize) {
        newLengthP = (productSize - p.length()) + tabSize;
      } else if (p.length() > productSize) {
        newLengthP = (tabSize - (p.length() - productSize));
      } else {
        newLengthP = tabSize;
      }

      OLogger.println((i+1) + 
                        getSpaceString(newLengthC) +  
                        p + 
                        getSpaceString(newLengthP) + 
                        v);

    }

    OLogger.println("");
    msg = OLogger.getString("OUI-67240");
    // After the loop, i equals product.size(), so with three products the extra choice is printed
    // as "4.".
    OLogger.println((i+1) + ". " + msg);

    msg = OLogger.getString("OUI-67239", new Object[]{((new Integer(i+1)).toString())});
    OLogger.println(msg);

    BufferedReader stdin = getStdinReader();
    try {
      buff = new StringBuffer("");
      // When Rules.shouldCreateProductByForceSilent is false, no input is read and the extra
      // choice n+1 is taken automatically. Otherwise, when shouldCreateProductBySilent is false,
      // the method throws a RuntimeException naming <home>/product.xml. A line is read only when
      // both checks are true.
      if(!Rules.shouldCreateProductByForceSilent()){
         // create product.xml from the Oracle Home automatically
         msg = OLogger.getString("OUI-67247");
         OLogger.log(OLogger.FINE, msg);
         intInput = i+1;
         buff.append(" (auto-answered by -force, -silent)");
      }
      else if(!Rules.shouldCreateProductBySilent()){
          StringBuffer silentMsg = new StringBuffer(oracleHomePath);
          silentMsg.append(File.separator);
          silentMsg.append("product.xml");
          msg = OLogger.getString("OUI-67234", new Object[]{silentMsg.toString()});
          throw new RuntimeException(msg);
      }
      else{
        input = stdin.readLine();
        intInput = Integer.parseInt(input);
      }
      OLogger.println("User Responded with: " + intInput + buff.toString());

      // Valid answers run from 1 to n+1. With two products, "3" is the extra choice, and "0" or
      // "4" print OUI-67242 and return false.
      if ( intInput < 1 || intInput > (i+1)) {
        msg = OLogger.getString("OUI-67242");
        OLogger.println(msg);
        return false;
      } else if ( intInput == (i+1)) { // convert home
        msg = OLogger.getString("OUI-67259", new Object[] {"[y|n]"});
        boolean result = proceedWithOperationDefaultYes(msg);
        if ( result ) {
          msg = OLogger.getString("OUI-67249");
          OLogger.println(msg);
          return true;
        } else { 
          return false;
        }
      } else {
        // The 1-based answer maps to index answer - 1, so "2" selects product.get(1) and
        // version.get(1). These are stored for getSelectedProduct and getSelectedVersion.
        String selProduct = (String)product.get(intInput -1);
        String selVersion = (String)version.get(intInput - 1);

        buff = new StringBuffer("Selected product : " );
        buff.append(selProduct);
        buff.append("\n");
        buff.append("Selected version : ");
        buff.append(selVersion);
        OLogger.debug(buff);

        setSelectedProductVersion(selProduct, selVersion);
        return true;
      } 
    } catch (IOException e) { // readline() exception, not number format exception
      // Only a read failure is fatal; it is rethrown as a RuntimeException with the cause. A
      // non-numeric line such as "two" instead prints the hint and returns false below.
      buff = new StringBuffer("Unable to parse the input given");
      buff.append("\n");
      buff.append(e.getMessage());
      OLogger.debug(buff);
      throw new RuntimeException(buff.toString(), e);
    } catch (NumberFormatException e) { // readline() work, but not regular number
      // End of input also ends up here: Integer.parseInt(null) throws NumberFormatException, and
      // the response is printed as "null".
      OLogger.println("User Responded with: " + input);
      msg = OLogger.getString("OUI-67242");
      OLogger.println(msg);
      return false;
    }
  }

  /**
   * Zero or negative sizes give "".
   */
  protected static String getSpaceString(int size) {
    StringBuffer buff = new StringBuffer("");
    for (int i = 0; i < size; i++) {
      buff.append(" ");
    }
    return buff.toString();
  }

  protected static boolean isSyntaxError() {
    return syntaxError;
  }

  protected static String getSyntaxErrorMsg() {
    return syntaxErrorMsg;
  }
  
  protected static boolean isArgumentError() {
    return argError;
  }

  protected static String getArgumentErrorMsg() {
    return argErrorMsg;
  }

  protected static void setSyntaxError(boolean syntaxError) {
    OPatchEnv.syntaxError = syntaxError;
  }

  protected static void setSyntaxErrorMsg(String msg) {
    syntaxErrorMsg = msg;
  }

  /**
   * Sets the flag and the message together. The one-argument setSyntaxError leaves the earlier
   * message in place.
   */
  protected static void setSyntaxError(boolean syntaxError, String msg) {
    setSyntaxError(syntaxError);
    setSyntaxErrorMsg(msg);
  }

  protected static void setArgumentError(boolean argError) {
    OPatchEnv.argError = argError;
  }

  protected static void setArgumentErrorMsg(String msg) {
    argErrorMsg = msg;
  }

  /**
   * Same pairing for argument errors; the one-argument form keeps the earlier message.
   */
  protected static void setArgumentError(boolean argError, String msg) {
    setArgumentError(argError);
    setArgumentErrorMsg(msg);
  }

  public static boolean isNolink() {
    return nolink;
  }

  protected static void setNolink(boolean b) {
    nolink = b;
  }

  public static boolean isNoPatchgen() {
    return nopatchgen;
  }

  protected static void setNoPatchgen(boolean b) {
    nopatchgen = b;
  }
  
  public static boolean isReboot() {
    return isReboot;
  }

  protected static void setReboot(boolean reboot) {
    isReboot = reboot;
  }

  public static boolean isMinDowntime() {
    return minDowntime;
  }

  protected static void setMinDowntime(boolean b) {
    minDowntime = b;
  }

  public static boolean isAllNode() {
    return allNode;
  }

  protected static void setAllNode(boolean b) {
    allNode = b;
  }

  protected static void setUtilOption(String option) {
    utilOption = option;
  }

  public static String getUtilOption() {
    return utilOption;
  }

  public static boolean isBeaHome() {
    return isBeaHome;
  }

  public static void setBeaHome(boolean in) {
    isBeaHome = in;
  }

  public static boolean isCleanupCmdLine() {
    return isCleanupCmdLine;
  }

  public static void setCleanupCmdLine(boolean in) {
    isCleanupCmdLine = in;
  }

  public static boolean isDesiredHome() {
    return isDesiredHome;
  }

  public static void setDesiredHome(boolean b) {
    isDesiredHome = b;
  }


  /**
   * A value set through setBeaHomePath wins. null or "" falls back to getMiddlewareHome, with its
   * command-line, environment and property order.
   */
  public static String getBeaHomePath() {
    if (beaHome == null || beaHome.equals("")) {
      return getMiddlewareHome();
    } else {
      return beaHome;
    }
  }

  public static void setBeaHomePath(String in) {
    beaHome = in;
  }

  public static void setProfileMask(String s) {
    profileMask = s;
  }

  public static String getProfileMask() {
    return profileMask;
  }

  /**
   * Resolves the home through getBeaHomePath and checks for utils/bsu/bsu.cmd on Windows or
   * utils/bsu/bsu.sh elsewhere. Returns "" when that file is absent: "/mw" gives
   * "/mw/utils/bsu/bsu.sh" only if the file exists.
   */
  public static String getBsuCommandPath() {
    StringBuffer buff = new StringBuffer(getBeaHomePath());
    return getBsuCommandPath(buff.toString());
  }

  public static String getBsuCommandPath(String middlewareHome) {
    StringBuffer buff = new StringBuffer(middlewareHome);
    buff.append(File.separator);
    buff.append("utils");
    buff.append(File.separator);
    buff.append("bsu");
    buff.append(File.separator);

    if (isWindows()) {
      buff.append("bsu.cmd");
    } else {
      buff.append("bsu.sh");
    }

    File f = new File(buff.toString());
    if (f.exists()) {
      return buff.toString();
    } else {
      return "";
    }
  }

  /**
   * The same directory without the script name and with no existence check.
   */
  public static String getBsuCommandDirectoryPath() {
    StringBuffer buff = new StringBuffer(getBeaHomePath());
    buff.append(File.separator);
    buff.append("utils");
    buff.append(File.separator);
    buff.append("bsu");

    return buff.toString();
  }

  public static String getBsuOutput() {
    return bsuOutput;
  }

  /**
   * toArray returns a new snapshot, so later additions to the list are not reflected in it.
   */
  public static Object[] getWlsPrereqOneOffsList() {
    return wlsPrereqOneOffsList.toArray();
  }

  /**
   * Stores the given list itself, so destroyObject's clear() empties that same list object.
   */
  public static void setWlsPrereqOneOffsList(ArrayList in) {
    wlsPrereqOneOffsList = in;
  }

  protected static void setPrereqOption(String option) {
    prereqOption = option;
  }

  protected static String getPrereqOption() {
    return prereqOption;
  }

  @Override
  public String toString() {
    return getToString();
  }

  /**
   * Has side effects. It resolves the home, throwing NoSuchElementException if none is known. It
   * may resolve the inventory pointer default. It calls getPatchloc, which can extract a zip or
   * throw for a location that is not valid. toString goes through this method and carries all of
   * these.
   */
  protected static String getToString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[OPatchEnv: ");

    sb.append("OracleHome=\""); sb.append(getOracleHome()); sb.append("\"");
    sb.append(", force= "); sb.append(isForce());
    sb.append(", report= "); sb.append(isReport());
    sb.append(", local mode= ");sb.append(isLocal());
    sb.append(", lsinv all= ");sb.append(isLsinv_all());
    sb.append(", lsinv detail= ");sb.append(isLsinv_detail());
    sb.append(", lsinv patch= ");sb.append(isLsinv_patch());
    sb.append(", nolink= "); sb.append(isNolink());
    
    

    // Others
    sb.append(", Retry="); sb.append(getRetry());
    sb.append(", Delay="); sb.append(getDelay());
    sb.append(", CallerName="); sb.append(getCallerName());
    sb.append(", CallerVersion="); sb.append(getCallerVersion());
    sb.append(", SessionType="); sb.append(getSessionType());
    sb.append(", JdkLoc="); sb.append(getJdkLoc());
    sb.append(", JreLoc="); sb.append(getJreLoc());
    sb.append(", OracleHome via -oh="); sb.append(getCmdOracleHome());
    sb.append(", OracleHome via env.="); sb.append(getEnvOracleHome());
    sb.append(", OracleHome via response file="); sb.append(getRspOracleHome());
    
    sb.append(", OPatch recognised InvPtrLoc="); sb.append(getInvPtrLoc());
    sb.append(", User specified InvPtrLoc="); sb.append(getUserSpecifiedInvPtrLoc());
    sb.append(", No relink="); sb.append(isNolink());
    
    sb.append(", Patch ID used in Rollback="); sb.append(getRollbackPatchid());
    sb.append(", Patch ID with OPack timestamp="); sb.append(getCookedPatchID());
    sb.append(", PreOpt="); sb.append(getPreopt());
    sb.append(", PostOpt="); sb.append(getPostopt());

    sb.append(", OSName="); sb.append(getOSName());
    sb.append(", IsWindows="); sb.append(isWindows());
    sb.append(", .patch_storage="); sb.append(getPatchStorageDirectoryPath(getOracleHome()));
    sb.append(", .patch_storage/<ID>="); sb.append(getPatchStorageDirectoryPath(getOracleHome(), getCookedPatchID()));
    sb.append(", Whole patch is saved to="); sb.append(getPatchBackupDirectoryPath(getOracleHome(), getCookedPatchID()));
    sb.append(", Backup for Restore path="); sb.append(getBackupDirectoryPath(getOracleHome(), getCookedPatchID()));
    sb.append(", Backup for Rollback path="); sb.append(getRollbackDirectoryPath(getOracleHome(), getCookedPatchID()));

    sb.append(", FilesMap info from="); sb.append(getPatchFilemapInfoLoc(getOracleHome(), "<Patch_ID>"));
    sb.append(", PatchLoc="); sb.append(getPatchloc());

    sb.append(", SyntaxErrorMsg="); sb.append(getSyntaxErrorMsg());
    sb.append(" ]");

    return sb.toString();
  }


  // The getDefault_OraInst, getCentralInvLoc and getInventoryFile are used to
  // retreive the central oracle inventory file
  // for UNIX systems only
  protected static String getDefault_OraInst() {
    String oraInstLoc = "";

    try {
      // Windows returns "n/a" at once, without the readability check. LINUX, SEQUENT, LINUX_PPC
      // and AIX use /etc/oraInst.loc; any other platform uses /var/opt/oracle/oraInst.loc. The
      // chosen file is returned only if it exists and is readable. Otherwise "" is returned, as it
      // is after any exception.
      if (!isWindows()) {
        switch (OUIReplacer.Platform.getCurrentPlatform()) {
          case OUIReplacer.Platform.LINUX:
            oraInstLoc = "/etc/oraInst.loc";
            break;
          case OUIReplacer.Platform.SEQUENT:
          case OUIReplacer.Platform.LINUX_PPC:
          case OUIReplacer.Platform.AIX:
            oraInstLoc = "/etc/oraInst.loc";
            break;
          default:
            oraInstLoc = "/var/opt/oracle/oraInst.loc";
            break;
        }
      } else {
        oraInstLoc = "n/a";
        return oraInstLoc;
       }

      if (oraInstLoc == null) {
        return "";
      }

      File f = new File(oraInstLoc);
      if (f.exists() && f.canRead()) {
        return oraInstLoc;
      }
    } catch (Exception e) {
      OLogger.printlnOnLog("Exception occured while getting the default oraInst.loc");
    }
    return "";
  }


  // The getDefault_OraInst, getCentralInvLoc and getInventoryFile are used to
  // retreive the central oracle inventory file
  public static String getCentralInvLoc(){
    // First tries NextGenInventoryUtil.getInventoryLocation(home) by reflection, and calls it only
    // when that method declares no checked exceptions. A missing class or any other failure is
    // logged at debug. An empty result falls back to reading inventory_loc from the pointer file,
    // and "n/a" means nothing was found. getOracleHome is called before the try, so a missing home
    // still throws.
    String oracleHomePath = getOracleHome();
    String oraInstLoc = getInvPtrLoc();
    String centralInvLoc = null;
    
    try {
      Class<?> ngInvUtil = Class.forName("oracle.sysman.nextgen.utils.NextGenInventoryUtil");
      Method getInvLocMethod = ngInvUtil.getMethod("getInventoryLocation", new Class[]{String.class});
      if(getInvLocMethod.getExceptionTypes().length == 0) {
        centralInvLoc = getInvLocMethod.invoke(ngInvUtil.newInstance(), new Object[]{oracleHomePath}).toString();
      }
    } catch (Throwable e) {
      OLogger.debug("Could not get central inventory using NGOUI; " + e.getMessage());
    } 
    
    if (centralInvLoc == null || centralInvLoc.equals("")) {
      centralInvLoc = getCentralInvLoc(oraInstLoc); 
    }
    
    if (centralInvLoc == null || centralInvLoc.equals("")) {
      centralInvLoc = "n/a";
    }

    return centralInvLoc;
  }
  
  
  // The getDefault_OraInst, getCentralInvLoc and getInventoryFile are used to
  // retreive the central oracle inventory file
  public static String getCentralInvLoc(String oraInstLocFile) {
    // The pointer file argument is used only off Windows, where it is loaded as a properties file
    // and inventory_loc is read: the line "inventory_loc=/u01/app/inv" gives "/u01/app/inv". On
    // Windows the location comes from OiipgPropertyLoader.getLocationFileLoc, called reflectively.
    // Any failure or empty value gives "n/a".
    OiipgPropertyLoader loader = new OiipgPropertyLoader();

    String centralInvLoc =  "n/a";
    try {
      // If this is windows boxes, we need some special treatment
      if (isWindows()) {
        Method method = loader.getClass().getMethod("getLocationFileLoc", new Class[]{});
        centralInvLoc = (String)method.invoke(loader);
      } 
      // if it's unix type system, take as usual
      else {

        Properties prop = new Properties();
        FileInputStream fis = new FileInputStream(oraInstLocFile);
        prop.load(fis);

        String key = "inventory_loc";
        centralInvLoc = prop.getProperty(key);
        fis.close();
      }
    } catch (Throwable t) {
      OLogger.printlnOnLog("Exception occured while getting the central inventory location.");
    }

    if (centralInvLoc == null || centralInvLoc.equals("")) {
      centralInvLoc = "n/a";
    }

    return centralInvLoc;
  }

  /////////////////////////////////////////////////////////////////////////////                  
  //                                                                               
  // protected static String getSaProductXMLLocation(String oracleHomePath)        
  //                                                                               
  // Returns the path of product.xml in the home, or empty string "" when
  // such file does not exist or is not readable
  /////////////////////////////////////////////////////////////////////////////   
  protected static String getSaProductXMLLocation(String oracleHomePath) {
     StringBuffer productXMLLocation = new StringBuffer("");

     productXMLLocation.append(oracleHomePath);
     productXMLLocation.append(File.separator);
     productXMLLocation.append("product.xml");

     File f = new File(productXMLLocation.toString());
     if (!f.exists() || !f.canRead()) {
       return "";
     }

     return productXMLLocation.toString();
  }
  
  /**
   * Logs selected system properties, not opatchProperties, so the OPatch.SKIP_VERIFY values shown
   * can differ from what isOPATCH_SKIP_VERIFY reads; only OPatch.PATH comes from opatchProperties.
   * Unset properties appear as "null". The output goes to console and log when OLogger.isDebug,
   * reached reflectively, returns true. Otherwise it goes only to the log at FINE, which is also
   * what happens when that call throws IllegalAccessException.
   */
  protected static void dumpEnvironmentVariables() {
    // Log basic information
    Properties prop = System.getProperties();
    if (prop != null) {
      String oh = prop.getProperty("OPatch.ORACLE_HOME");
      String invPtrLoc = prop.getProperty("oracle.installer.invPtrLoc");
      String loc = prop.getProperty("oracle.installer.oui_loc");
      String libLoc = prop.getProperty("oracle.installer.library_loc");
      String startup = prop.getProperty("oracle.installer.startup_location");
      String id = prop.getProperty("OPatch.PLATFORM_ID");
      String os = prop.getProperty("os.name");
      String noFuser = prop.getProperty("OPatch.NO_FUSER");
      String skipVerify = prop.getProperty("OPatch.SKIP_VERIFY");
      String skipVerifySpace = prop.getProperty("OPatch.SKIP_VERIFY_SPACE");
      String clusterAble = prop.getProperty("oracle.installer.clusterEnabled");
      String tracingEnabled = prop.getProperty("TRACING.ENABLED");
      String tracingLevel = prop.getProperty("TRACING.LEVEL");
      String debug = prop.getProperty("OPatch.DEBUG");
      String mwHome = prop.getProperty("OPatch.MW_HOME");
      String wlHome = prop.getProperty("OPatch.WL_HOME");
      String mwCommonHome = prop.getProperty("OPatch.COMMON_COMPONENTS_HOME");
      
      StringBuffer buff = new StringBuffer("Environment:\n");
      buff.append("   "); buff.append("OPatch.ORACLE_HOME"); buff.append("="); buff.append(oh); buff.append("\n");
      buff.append("   "); buff.append("oracle.installer.invPtrLoc"); buff.append("="); buff.append(invPtrLoc); buff.append("\n");
      buff.append("   "); buff.append("oracle.installer.oui_loc"); buff.append("="); buff.append(loc); buff.append("\n");
      buff.append("   "); buff.append("oracle.installer.library_loc"); buff.append("="); buff.append(libLoc); buff.append("\n");
      buff.append("   "); buff.append("oracle.installer.startup_location"); buff.append("="); buff.append(startup); buff.append("\n");
      buff.append("   "); buff.append("OPatch.PLATFORM_ID"); buff.append("="); buff.append(id); buff.append("\n");      
      buff.append("   "); buff.append("os.name"); buff.append("="); buff.append(os); buff.append("\n");
      buff.append("   "); buff.append("OPatch.NO_FUSER"); buff.append("="); buff.append(noFuser); buff.append("\n");      
      buff.append("   "); buff.append("OPatch.SKIP_VERIFY"); buff.append("="); buff.append(skipVerify); buff.append("\n");      
      buff.append("   "); buff.append("OPatch.SKIP_VERIFY_SPACE"); buff.append("="); buff.append(skipVerifySpace); buff.append("\n");      
      buff.append("   "); buff.append("oracle.installer.clusterEnabled"); buff.append("="); buff.append(clusterAble); buff.append("\n");      
      buff.append("   "); buff.append("TRACING.ENABLED"); buff.append("="); buff.append(tracingEnabled); buff.append("\n");
      buff.append("   "); buff.append("TRACING.LEVEL"); buff.append("="); buff.append(tracingLevel); buff.append("\n");
      buff.append("   "); buff.append("OPatch.DEBUG"); buff.append("="); buff.append(debug); buff.append("\n");

      buff.append("   "); buff.append("OPATCH_VERSION"); buff.append("="); buff.append(OPatchSession.getVersion()); buff.append("\n");
      buff.append("   "); buff.append("Bundled OPatch Property File"); buff.append("="); buff.append("properties"); buff.append("\n");
      buff.append("   "); buff.append("Minimum OUI version: "); buff.append("10.2"); buff.append("\n");
      buff.append("   "); buff.append("OPatch.PATH"); buff.append("="); buff.append(opatchProperties.getProperty("OPatch.PATH")); buff.append("\n");

      buff.append("   "); buff.append("OPatch.MW_HOME"); buff.append("="); buff.append(mwHome); buff.append("\n");
      buff.append("   "); buff.append("OPatch.WL_HOME"); buff.append("="); buff.append(wlHome); buff.append("\n");
      buff.append("   "); buff.append("OPatch.COMMON_COMPONENTS_HOME"); buff.append("="); buff.append(mwCommonHome); buff.append("\n\n");

      // In debug mode, log these into screen
      boolean isDebug = false;
      try {
        isDebug = Boolean.valueOf(OPatchACL.invokeOLogger(new OPatchEnv(), "isDebug", null)
                                            .toString()).booleanValue();
      } catch (IllegalAccessException e) {
          // isDebug = false
      }

      if (isDebug) {
        OLogger.println(buff.toString());
      } else {
        OLogger.log(OLogger.FINE, buff.toString());
      }
    }
  }

  /**
   * Header validation is skipped only when the session type is exactly "prereq" and the prereq
   * option is "checkapplicableproduct" in any case. Every other combination validates.
   */
  private static boolean checkNeededHeaderValidation() {
    String sessionType = OPatchEnv.getSessionType();
    String prereqOption = "";
    if (sessionType != null && sessionType.equals("prereq")) {
      // No header validation in "CheckApplicableProduct" prereq mode
      prereqOption = OPatchEnv.getPrereqOption().toLowerCase();
      if (prereqOption != null && prereqOption.equals("checkapplicableproduct")) {
        return false;
      }
    }
    return true;
  }

  /**
  * @description
  *   This is used to log the header of opatch.
  *   This includes information of the OracleHome, OracleInventory Location, InvPtrLoc,
  *   OPatch Version, OUI Version, and Logfile Location.
  */
  public static void printOPatchHeader() throws RuntimeException {

    // Order matters here: the home is resolved first, and a missing home throws before anything
    // prints. Computing the log file name also creates the log directory and, for a root run, the
    // file.
    String oracleHomePath = getOracleHome();
    String logFile = getLogFileNameAndLocation(oracleHomePath);
    String msg = "";

    String opatchVer = OPatchSession.getVersion();

    String ouiLoc = OPatchEnv.getOUILocation();

    boolean needValidation = checkNeededHeaderValidation();
    String historyLoc = getLogFileLocation(oracleHomePath)
                          + File.separator
                          + "opatch_history.txt"
                          + "\n";
    // With a custom log directory, both paths are recomputed with that directory as the base. The
    // directory part comes out the same as before, but the root check and the owner lookup then
    // use the custom directory instead of the home.
    String customLogDir = getCustomLogDir();
    if (customLogDir != null && !customLogDir.equals("")) {
      historyLoc = getLogFileLocation(customLogDir)
      + File.separator
      + "opatch_history.txt"
      + "\n";
      logFile = getLogFileNameAndLocation(customLogDir);
    }

    // Keep these information into static variables
    hOracleHome = oracleHomePath;
    // These h-prefixed fields keep what the header reports, so later code can read them.
    hOPatchVer = opatchVer;
    hLogLoc = logFile;
    hOUILoc = ouiLoc;

    dumpEnvironmentVariables();

    OiiiVersion ver = null;
    try {
      // The installer version comes from the INSTALLER_VERSION entry of the OUIVersion resource
      // bundle. Any failure, including a missing bundle, shows as "n/a".
      ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
      ver = new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));
    } catch (Throwable t) {
      OLogger.printlnOnLog("Exception occured while getting the OUI version.");
    }

    String ouiVer = (ver != null) ? ver.getVerString() : "n/a";
    hOUIVer = ouiVer;

    String oraInstLoc = getInvPtrLoc();
    String centralInvLoc = "";
    StringBuffer centralInvDisplay = null;

    // A pointer that the user named and setInvPtrLoc rejected ends the run with OUI-67106 when
    // validation applies. In checkapplicableproduct prereq mode it is only logged.
    if(isInvPtrLocSpecified() && oraInstLoc.equals("")){
      String userSupply = getUserSpecifiedInvPtrLoc();
      msg =  OLogger.getString("OUI-67106", new Object[] {userSupply});
      if (needValidation) {
        OLogger.error("OUI-67106", new Object[] {userSupply});
        throw new RuntimeException(msg);
      } else {
        OLogger.printlnOnLog(OLogger.INFO, msg);
      }
    }

    boolean badInvPtrLoc = false;

    // Off Windows, an empty pointer means no central inventory can be read. The inventory shows as
    // "n/a" and, when validating, so does the log file. On Windows, or when a pointer is known,
    // getCentralInvLoc decides, and an "n/a" from it also marks the pointer bad.
    if (!OPatchEnv.isWindows() && ((oraInstLoc == null) || oraInstLoc.equals(""))){
      badInvPtrLoc = true;
      centralInvDisplay = new StringBuffer("n/a");
      if (needValidation) {
        logFile = "n/a";
      }
    } else {
      centralInvLoc = getCentralInvLoc();
      centralInvDisplay = new  StringBuffer(centralInvLoc);
      if(centralInvLoc.equals("n/a")){
        badInvPtrLoc = true;
      }
    }

    hCentralInv = centralInvDisplay.toString();

    String mwHome = "n/a";
    // The middleware home line appears only in this mode. It uses the canonical path when one can
    // be computed and the raw path otherwise.
    if (isBeaHome()) {
      mwHome = getMiddlewareHome();
      File mwHomeDir = new File(mwHome);
      try {
        mwHome = mwHomeDir.getCanonicalPath();
      } catch (Exception e) {
        // If there is an exception, use the default path
      }
    }

    // following will be logged to log file and screen, in a compact format
    OLogger.justlog(OLogger.INFO, OLogger.getString("OUI-67077", new Object[]{
                                                                 oracleHomePath,
                                                                 centralInvDisplay.toString(),
                                                                 oraInstLoc,
                                                                 opatchVer,
                                                                 ouiVer,
                                                                 ouiLoc,
                                                                 logFile
                                                               }));
    // The console message OUI-67918 takes the same values as the log message OUI-67077, except the
    // installer location.
    OLogger.printlnOnConsole(OLogger.getString("OUI-67918", new Object[]{
                                                              oracleHomePath,
                                                              centralInvDisplay.toString(),
                                                              oraInstLoc,
                                                              opatchVer,
                                                              ouiVer,
                                                              logFile
                                                            }));
    OLogger.printlnOnLog("Patch history file: " + historyLoc);
    if (!mwHome.equals("n/a")) {
      OLogger.println("");
      OLogger.println("OPatch detects the Middleware Home as \""+mwHome+"\"\n");
    }

    // The bad-pointer error is raised only after the header has been printed and logged, so the
    // header details are shown before OUI-67104 ends the run.
    if (badInvPtrLoc) {
      msg = OLogger.getString("OUI-67104");
      if (needValidation) {
        OLogger.error("OUI-67104");
        throw new RuntimeException(msg);
      } else {
        OLogger.printlnOnLog(OLogger.INFO, msg);
      }
    }
  }

  public static int getOpatchExitCode() {
    // While javaLog is on and the state manager's current state has a non-zero order, that state's
    // error code replaces the stored one. At order 0, or with javaLog off, the stored code is
    // returned.
    if ((javaLog) && (OPatchStateManagerFactory.getInstance().getCurrentState().getStateOrder() != 0)) {
      return OPatchStateManagerFactory.getInstance().getCurrentState().getCurrentErrorCode();
    } else {
      return opatchExitCode;
    }
  }

  /**
   * The argument is kept only while the current state order is 0. Otherwise the state's error code
   * is copied in and the argument ignored: with a state of order 3 and error code 5,
   * setOpatchExitCode(0) stores 5.
   */
  public static void setOpatchExitCode(int opatchExitCode) {
    if (OPatchStateManagerFactory.getInstance().getCurrentState().getStateOrder() == 0) {
      OPatchEnv.opatchExitCode = opatchExitCode;
    } else {
      OPatchEnv.opatchExitCode = OPatchStateManagerFactory.getInstance().getCurrentState().getCurrentErrorCode();
    }
  }

  public static String getConfigFile() {
    return configFile;
  }

  protected static void setConfigFile(String configFile) {
    OPatchEnv.configFile = configFile;
  }

  protected static String getPropertyFile() {
    return propertyFile;
  }

  protected static void setPropertyFile(String propertyFile) {
    OPatchEnv.propertyFile = propertyFile;
  }

  public static Properties getOPatchProperties() {
    return opatchProperties;
  }

  protected static void setOPatchProperties(Properties opatchProperty) {
    opatchProperties = opatchProperty;
  }

  protected static void setStandAloneHome(boolean homeType) {
    saHome = homeType;
  }

  /**
   * <resolved home>/.patch_storage/patch_unzip, the directory getPatchloc extracts into. Throws
   * NoSuchElementException when no home is known.
   */
  public static String getPatchUnzipLocation () {
    StringBuffer buff = new StringBuffer(getPatchStorageDirectoryPath(getOracleHome()));
    buff.append(File.separator);
    buff.append(PATCH_UNZIP_LOCATION);
    return buff.toString();
  }

  /**
   * <home>/.patch_storage/LatestOPatchSession.properties; only the path is built.
   */
  public static String getSessionProperties(String oracleHomePath) {
    StringBuffer buff = new StringBuffer(getPatchStorageDirectoryPath(oracleHomePath));
    buff.append(File.separator);
    buff.append("LatestOPatchSession.properties");

    return buff.toString();
  }


  /**
   * False when the home does not exist as well as when it is not writable.
   */
  public static boolean getOhWritePermission() {
    File ohPathFile = new File(getOracleHome());
    return ohPathFile.canWrite();
  }

  /**
   * Checks only the home's own log directory. canOhWriteLog accepts a custom log directory without
   * this check.
   */
  public static boolean getLogWritePermission() {
    StringBuffer logFileLoc = new StringBuffer(OPatchEnv.getOracleHome());
    logFileLoc.append(File.separator);
    logFileLoc.append(StringResource.CENTRAL_LOG_DIR);
    File logLocFile = new File(logFileLoc.toString());
    return logLocFile.canWrite();
  }

  /**
   * Before .patch_storage exists, the writability of the home, where it would be created, decides.
   * Once it exists, it must be both readable and writable.
   */
  public static boolean getPatchStorageWritePermission() {
    String oh = getOracleHome();
    String patchStorageDirPath = getPatchStorageDirectoryPath(oh);
    File patchStorage = new File(patchStorageDirPath);
    boolean dirExist = patchStorage.exists();
    if (!dirExist) {
      return getOhWritePermission();
    } else {
      return (patchStorage.canRead() && patchStorage.canWrite());
    }
  }


  // true if a custom log directory is set or the home's log directory is writable
  public static boolean canOhWriteLog(){
    String customLogDir = getCustomLogDir();
    if ((customLogDir != null && !customLogDir.equals("")) || getLogWritePermission()) {
      return true;
    }
    return false;
  }

  /**
   * Writes the same script with no one-off directories to remove.
   */
  protected static void createRestoreFile (String oracleHomePath, String cookedPatchID)
                                           throws IOException {

    createRestoreFile(oracleHomePath, cookedPatchID, null);

  }

  /**
   * Writes restore.sh or restore.bat for the patch. The script reads the home from ORACLE_HOME and
   * asks for confirmation unless its first argument is -silent. It then appends a note to the
   * history file, removes the patch's files area and any listed one-off directories, copies the
   * backup area over the home, removes the files area again and reports completion.
   * OUIReplacer.changePermission is then called on the file with octal 0710.
   */
  protected static void createRestoreFile (String oracleHomePath, String cookedPatchID, String[] patchesToBeRemoved)
                                           throws IOException {

    StringBuffer buff = new StringBuffer("OPatchEnv::createRestoreFile() ");
    OLogger.debug(buff);
    String rtFilePath = getRestoreFileLPath(oracleHomePath, cookedPatchID);
    buff = new StringBuffer("  creating file ");
    buff.append(rtFilePath);
    OLogger.debug(buff);

    buff = new StringBuffer("Creating script \"");
    buff.append(rtFilePath);
    buff.append("\"...");
    OLogger.log(OLogger.FINE, buff.toString());

    File rbFile = new File(rtFilePath);

    boolean isWindow = OPatchEnv.isWindows();
    try {
      FileWriter fw = new FileWriter(rbFile);

      StringBuffer restoreArea = new StringBuffer(getBackupDirectoryPath(oracleHomePath, cookedPatchID));
      StringBuffer rollbackArea = new StringBuffer(getRollbackDirectoryPath(oracleHomePath, cookedPatchID));

      String varOH = null;
      if (isWindow) {
        varOH = "%OH%";
      } else {
        varOH = "$OH";
      }
      
      // replace oracle home in restore area; drop a trailing separator from the home first
      if (oracleHomePath.endsWith("/") || oracleHomePath.endsWith("\\")) {
        // One trailing separator of either kind is dropped from the home before it is searched for
        // in the two paths.
        oracleHomePath = oracleHomePath.substring(0, oracleHomePath.length()-1);
      }
      
      // The first occurrence of the home in the backup path is replaced with $OH or %OH%, so the
      // script follows ORACLE_HOME when it runs: home "/oh" turns "/oh/.patch_storage/5_x/backup"
      // into "$OH/.patch_storage/5_x/backup". The loop after it replaces further occurrences only
      // while each one is preceded by a space or a newline.
      int index = restoreArea.indexOf(oracleHomePath);
      if (index != -1) {
        restoreArea.replace(index, index+oracleHomePath.length(), varOH);
        index = restoreArea.indexOf(oracleHomePath, index);
      }
      for (; index != -1 && (restoreArea.charAt(index-1) == ' ' || restoreArea.charAt(index-1) == '\n');
          index = restoreArea.indexOf(oracleHomePath, index)) {
        restoreArea.replace(index, index + oracleHomePath.length(), varOH);
      }
      
      //Doing the replacement in rollbackArea as well
      index = rollbackArea.indexOf(oracleHomePath);
      // The files area gets the same replacement, giving for example
      // "$OH/.patch_storage/5_x/files".
      if (index != -1) {
        rollbackArea.replace(index, index+oracleHomePath.length(), varOH);
        index = rollbackArea.indexOf(oracleHomePath, index);
      }
      for (; index != -1 && (rollbackArea.charAt(index-1) == ' ' || rollbackArea.charAt(index-1) == '\n'); 
          index = rollbackArea.indexOf(oracleHomePath, index)) {
        rollbackArea.replace(index, index + oracleHomePath.length(), varOH);
      }

      // The history lines take the time when the script runs, through %date% %time% or `date`.
      // They always write to <$OH>/<CENTRAL_LOG_DIR>/opatch_history.txt, never to a custom log
      // directory.
      String ohLiteral = "";
      StringBuffer dateAndTime = new StringBuffer("Date   Time : ");
      StringBuffer ohPath = new StringBuffer("Oracle Home : ");
      StringBuffer commandLine = new StringBuffer("Command     : ");
      if (isWindows()) {
          ohLiteral = "%OH%";
          ohPath.append(ohLiteral);
          commandLine.append("restore.bat");
          dateAndTime.append("%date% %time%");
      } else {
          ohLiteral = "$OH";
          ohPath.append(ohLiteral);
          commandLine.append("restore.sh");
          dateAndTime.append("`date`");
      }
      
      StringBuffer historyFilename = new StringBuffer();
      historyFilename.append(ohLiteral);
      historyFilename.append(File.separator);
      historyFilename.append(StringResource.CENTRAL_LOG_DIR);
      historyFilename.append(File.separator);
      historyFilename.append("opatch_history.txt");
      
      StringBuffer hBuff = new StringBuffer("\necho ");
      hBuff.append(dateAndTime);
      hBuff.append(" >> ");
      hBuff.append(historyFilename.toString());
      hBuff.append("\necho ");
      hBuff.append(ohPath);
      hBuff.append(" >> ");
      hBuff.append(historyFilename.toString());
      hBuff.append("\necho ");
      hBuff.append(commandLine);
      hBuff.append(" >> ");
      hBuff.append(historyFilename.toString());
      hBuff.append("\n\n");
      
      if (isWindow) {
        buff = new StringBuffer("@echo off\n");
        buff.append("REM ");
        buff.append(OLogger.getString("OUI-67213", new Object[] {StringResource.COPY_RIGHT_YEAR}));
        buff.append("\n\n");
        buff.append("echo This script is going to restore the Oracle Home to the previous state.\n");
        buff.append("echo It does not perform any of the following:\n");
        buff.append("echo - Running init/pre/post scripts\n");
        buff.append("echo - Customized steps performed manually by user\n");
        buff.append("echo Please use this script with supervision from Oracle Technical Support.\n\n");

        buff.append("\n\n");
        buff.append("REM # Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\n");
        buff.append("set OH=%ORACLE_HOME%\n");
        buff.append("\n");
        buff.append("REM # Error out if OH is not set\n");
        buff.append("if NOT \"%OH%\" == \"\"  goto MODIFY_FILES\n");
        buff.append("    echo Oracle Home is not set.\n");
        buff.append("    echo Please set env. variable ORACLE_HOME and try again.\n");
        buff.append("    echo Script failed to proceed.\n");
        buff.append("    set %ERROR_LEVEL% = 1\n");
        buff.append("    exit %ERROR_LEVEL%\n");
        buff.append("\n");
        buff.append(":MODIFY_FILES\n");
        buff.append("\n");
        buff.append("echo About to modify Oracle Home( %OH% )\n");
        buff.append("echo Do you want to proceed? [Y/N]\n");
        // With -silent, the script jumps straight to PROCEED. Otherwise only "Y" or "y" continues;
        // any other answer is echoed and the script exits with status 0.
        buff.append("if \"%1\" == \"-silent\" goto PROCEED\n");
        buff.append("set /p response= ^>\n");
        buff.append("\n");
        buff.append("if \"%response%\" == \"Y\" goto PROCEED\n");
        buff.append("if \"%response%\" == \"y\" goto PROCEED\n");
        buff.append("echo User responded with : %response%\n");
        buff.append("exit 0;\n");
        buff.append("\n");
        buff.append(":PROCEED\n");
        buff.append("echo User responded with : Y\n");
        buff.append("\n");
        buff.append("\n\n");
        buff.append(hBuff);
        buff.append("rmdir /S /Q ");
        buff.append(rollbackArea.toString());
        buff.append("\n\n");
        
        
        // One-off directories are removed by absolute path, built by IPMUtil.getOneoffsLocation
        // from the literal home rather than from %OH%.
        if (patchesToBeRemoved != null)
        {
           buff.append("\n");
           for (String patchToRemoved : patchesToBeRemoved)
           {
              buff.append("rmdir /S /Q ");
              buff.append(IPMUtil.getOneoffsLocation(oracleHomePath));
              buff.append(File.separator);
              buff.append(patchToRemoved);
              buff.append("\n\n");                
           }

        }
        // xcopy /E copies every sub-directory, empty ones included; /Y overwrites without asking;
        // /C continues past errors.
        buff.append("xcopy ");
        buff.append(restoreArea.toString());
        buff.append(File.separator);
        buff.append("*.*");
        buff.append(" ");
        buff.append(varOH);
        buff.append(" /E /Y /C\n");
        buff.append("\n\n");
        buff.append("rmdir /S /Q ");
        buff.append(rollbackArea.toString());
        buff.append("\n");
      } else {
        // A /bin/sh script. Writing \rm, \cp and \ls with a leading backslash bypasses any shell
        // alias of those names.
        buff = new StringBuffer("#!/bin/sh\n");
        buff.append("# ");
        buff.append(OLogger.getString("OUI-67213", new Object[] {StringResource.COPY_RIGHT_YEAR}));
        buff.append("\n\n");
        buff.append("echo This script is going to restore the Oracle Home to the previous state.\n");
        buff.append("echo It does not perform any of the following:\n");
        buff.append("echo - Running init/pre/post scripts\n");
        buff.append("echo - Oracle binary re-link\n");
        buff.append("echo - Customized steps performed manually by user\n");
        buff.append("echo Please use this script with supervision from Oracle Technical Support.\n\n");

        buff.append("\n\n");
        buff.append("# Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\n");
        buff.append("OH=${ORACLE_HOME}\n");
        buff.append("\n");
        buff.append("# Error out if OH is not set\n");
        buff.append("if [ \"$OH\" = \"\" ]; then\n");
        buff.append("    echo Oracle Home is not set.\n");
        buff.append("    echo Please set env. variable ORACLE_HOME and try again.\n");
        buff.append("    echo Script failed to proceed.\n");
        buff.append("    exit 1\n");
        buff.append("fi\n");
        buff.append("\n");
        buff.append("echo \"About to modify Oracle Home( $OH )\"\n");
        buff.append("echo \"Do you want to proceed? [Y/N]\"\n");
        // -silent as first argument sets the answer to Y. Otherwise one line is read, and any
        // answer other than y or Y is echoed and the script exits with status 0.
        buff.append("if [ \"$1\" = \"-silent\" ]; then\n");
        buff.append("   response=\"Y\"\n");
        buff.append("else\n");
        buff.append("    read response;\n");
        buff.append("fi\n");
        buff.append("\n");
        buff.append("if [ $response = \"y\" ] || [ $response = \"Y\" ]; then\n");
        buff.append("    echo \"User responded with : Y\"\n");
        buff.append("else\n");
        buff.append("    echo \"User responded with : $response\"\n");
        buff.append("    exit 0\n");
        buff.append("fi\n");
        buff.append("\n");

        buff.append("\n\n");
        buff.append(hBuff);
        buff.append("\\rm -rf ");
        buff.append(rollbackArea.toString());
        buff.append("\n\n");
        
        // With patches to remove, the script changes into the one-offs directory of the literal
        // home and removes each named entry relative to it.
        if (patchesToBeRemoved != null) {
          buff.append("cd ");
          buff.append(IPMUtil.getOneoffsLocation(oracleHomePath));
          buff.append("\n");
          for (String patchToRemoved : patchesToBeRemoved)
          {             
            buff.append("\\rm -rf ");
            buff.append(patchToRemoved);
            buff.append("\n\n");                
          }
        }
        // Copies the backup area's entries into $OH with cp -fR, so existing files are
        // overwritten.
        buff.append("cd ");
        buff.append(restoreArea.toString());
        buff.append("\n");
        buff.append("for dname in \"`\\ls -1A`\" ; do");
        buff.append("\n");
        buff.append("    \\cp -fR $dname ");
        buff.append(varOH);
        buff.append(" ;");
        buff.append("\n");
        buff.append("done");
        buff.append("\n\n");
        buff.append("\\rm -rf ");
        buff.append(rollbackArea.toString());
        buff.append("\n");
      }
      
      // The completion echo follows the script body on both platforms.
      fw.write(buff.toString());
      fw.write("\necho Restore script completed.\n");
      fw.flush();
      fw.close();

      OUIReplacer.changePermission(rtFilePath, 0710);
    } catch (IOException e) {
      throw e;
    }
  }

  protected static boolean isExitWithUserReq() {
    return exitWithUserReq;
  }

  public static boolean isDelayCleanUp() {
    return delayCleanUp;
  }

  public static void setDelayCleanUp(boolean in) {
    delayCleanUp = in;
  }

  // Determines if it is next gen OUI or not
  public static boolean isNextGen() {
    return Boolean.valueOf(System.getProperty("isNextGen", "false"))
             .booleanValue();
  }
  
  protected static String getTempPatchLocation() {
    return tempPatchLocation;
  }

  protected static void setTempPatchLocation(String in) {
    tempPatchLocation = in;
  }
  
//For R_LIB
  public static boolean isRLibSuccess() {
    return isRLibSuccess;
  }

  protected static void setRLibSuccess(boolean isRLibSuccess) {
    OPatchEnv.isRLibSuccess = isRLibSuccess;
  }

  protected static PatchObject[] getArbPatchObjectsForRLib() {
    return arbPatchObjectsForRLib;
  }

  protected static void setArbPatchObjectsForRLib(PatchObject[] arbPatchObjectsForRLib) {
    OPatchEnv.arbPatchObjectsForRLib = arbPatchObjectsForRLib;
  }

  public static void setRLibBackupDir(String rLibBackupDir) {
    OPatchEnv.rLibBackupDir = rLibBackupDir;
  }

  public static String getRLibBackupDir() {
    return rLibBackupDir;
  }

  public static void setRegenerationNeeded() {
    isRegenerationNeeded = true;
  }

  public static boolean isRegenerationNeeded() {
    return isRegenerationNeeded;
  }

  public static void setSwLibraryDir(String swLibraryDir) {
    OPatchEnv.swLibraryDir = swLibraryDir;
  }

  public static String getSwLibraryDir() {
    return swLibraryDir;
  }

  public static void setCustomLogDir(String logDir) {
    customLogDir = logDir;
  }

  public static String getCustomLogDir() {
    return customLogDir;
  }
  
  /**
   * Reads version.txt from this class's package on the classpath and takes the first line that
   * starts with OPATCH_VERSION. The value is the token after the first colon, trimmed:
   * "OPATCH_VERSION: a.b" gives "a.b", while "OPATCH_VERSION:a:b" gives "a". A missing resource or
   * read failure is logged at debug and "n/a" is returned.
   */
  private static String retrieveOPatchVersion()
  {
      String fileName = "version.txt";
      String ver = "n/a";      
      StringTokenizer st = null; 
      try {        
        InputStream is = (new OPatchEnv()).getClass().getResourceAsStream(fileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String entry = null;

        while ((entry = br.readLine()) != null) {
          if (entry.startsWith("OPATCH_VERSION")) {
            st = new StringTokenizer(entry, ":");
            if (st.hasMoreTokens())
            {
              st.nextToken();
              if (st.hasMoreTokens())
              {
                entry = st.nextToken();
                ver = entry.trim();
                break;
              }
            }
          }
        }
        br.close();
        return ver;
      } catch (Throwable t) {
        StringBuffer buff  = new StringBuffer("OPatchEnv::getOPatchVersion() cannot read embed version file " + fileName);
        OLogger.debug(buff);
      }

      return ver;
  }  

  public static boolean needSearchTripletID() {
      return needSearchTripletID;
  }

  public static void needSearchTripletID(boolean needSearchTripletID) {
      OPatchEnv.needSearchTripletID = needSearchTripletID;
  }

  /**
   * Rereads os.name on each call, with "" as default, unlike the copy taken at class load.
   */
  private static String getOsName(){
    return System.getProperty("os.name", "");
  }
  
  /**
   *
   * @description This method judges if the platform is AIX or not
   */
  public static boolean isAIXPlatform(){
     
     // Exact case-insensitive match on "AIX"; isHPUXPlatform below does the same for "HP-UX".
     String osname = getOsName();
     
     if (osname.equalsIgnoreCase("AIX")) {
     
        return true;
       
     }
     
     return false;
   }
  /**  This method judges if the platform is HPUX or not
   *
   *@description
   */
 public static boolean isHPUXPlatform(){
       
    String osname = getOsName();
    
    if (osname.equalsIgnoreCase("HP-UX")) {
    
       return true;
      
    }
    
    return false;  
  }
  
 /**
  * Windows gives "n/a". Linux and AIX use /etc/oracle/olr.loc; HP-UX and SunOS use
  * /var/opt/oracle/olr.loc; any other name gives "n/a". Names compare exactly, ignoring case.
  * Nothing on disk is checked.
  */
 public static String getOLRLocation(){
    
    String olrLoc = "";
    
    if (isWindows()) {
       
       olrLoc = "n/a";
    } else {
     
       String osname = getOsName();
       
       if (osname.equalsIgnoreCase("Linux") || osname.equalsIgnoreCase("AIX") ) {
 
          olrLoc = "/etc/oracle/olr.loc";
    
        } else if (osname.equalsIgnoreCase("HP-UX") || osname.equalsIgnoreCase("SunOS")) {
      
           olrLoc = "/var/opt/oracle/olr.loc";
        
        } else {
         
            olrLoc = "n/a";
         
        }
        
    }
    
    return olrLoc;
 }
 
 /**
  * Takes the part before "@" in the runtime bean's name, which commonly has the form "pid@host":
  * "4321@node1" gives 4321. A name that does not parse this way gives 0.
  */
 public static long getProcessID() 
 {
	RuntimeMXBean runtimeBean = null;
	long pid = 0;
	try
	{
	   runtimeBean = ManagementFactory.getRuntimeMXBean();
	   String jvmName =  runtimeBean.getName(); 
	   pid = Long.valueOf(jvmName.split("@")[0]);
	}catch(Exception e)
	{
		pid = 0;
	}
	return pid;
 }

    /**
     * Reflects OPatch.MAKE only as it was read when the class loaded; only "true" in any case
     * counts.
     */
    public static boolean isApplyMake() {
    if (applyMake == null) return false;
    if (applyMake.equalsIgnoreCase("true")) return true;
    return false;
  }

  public static boolean hashMatches() {
    return hmatch;
  }

  public static void setHashMatch() {
    hmatch = true;
  }

  public static void unsetHashMatch() {
    hmatch = false;
  }


  // Output of prereq session is accessible for other session using this variable
  public static String getPrereqResult() {
    // Turns null into "", so callers can compare the result with equals directly.
    if (prereqResult != null && !prereqResult.equals("")) {
      return prereqResult;
    } else {
      return "";
    }
  }

  // Directory inventory/oneoffs under the home, created if missing
  public static String getPrereqResultFileLoc(String oracleHomePath) {
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append("inventory");
    buff.append(File.separator);
    buff.append("oneoffs");
    String loc = buff.toString();
    File f = new File(loc);

    if (!f.exists()){
      f.mkdirs();
    }
    return loc;
  }
 
  
  // Output of prereq session is accessible for other session using this variable
  public static void setPrereqResult(String in) {
    prereqResult = in;
  }

  public static boolean isFATwoPhase() {
    return twoPhase;
  }
  
  public static void setFATwoPhase() {
    twoPhase = true;
  }
  
  public static void unsetFATwoPhase() {
    twoPhase = false;
  }
  
  /**
   * Setting phase 1 means clearing phase 2: after setCASPhase1, only isCASPhase1 stays true.
   * Calling both set methods leaves both flags false until the unset methods restore them.
   */
  public static void setCASPhase1() {
     CASPhase2 = false;
  }
  public static void setCASPhase2() {
    CASPhase1 = false;
  }

  public static void unsetCASPhase1() {
    CASPhase2 = true;
  }

  public static void unsetCASPhase2() {
    CASPhase1 = true;
  }
  

  public static boolean isCASPhase1() {
    return CASPhase1;
  }

  public static boolean isCASPhase2() {
    return CASPhase2;
  }



  public static boolean isCASFlow() {
    return casflow;
  }

  public static void setCASFlow(boolean b) {
    casflow = b;
  }

  public static boolean isCASCleanupNeeded() {
    return needCASCleanup;
  }

  public static void setNeedCASCleanup(boolean b) {
    needCASCleanup = b;
  }

  public static void setBranchKey(String bKey) {
    branchKey = bKey;
  }

  public static String getBranchKey() {
    return branchKey;
  }

  public static void unsetBranchKey() {
    branchKey = "";
  }

  public static boolean isScriptsEnabledforCAS() {
    return scriptsforCAS;
  }

  public static void setScriptsEnabledforCAS(boolean b) {
    scriptsforCAS = b;
  }

  public static boolean isRunWithScriptsforCAS() {
    return runWithScripts;
  }

  public static void setRunWithScriptsforCAS(boolean b) {
    runWithScripts = b;
  }

  public static void setInactivePSUTrainRollback(boolean rollback) {
    rollbackInactivePsu = rollback;
  }

  public static boolean needRollbackInactivePSUTrain() {
    return rollbackInactivePsu;
  }
     
  public static String getCasRepoPath() {
      return casRepoPath;
  }
  
  /**
   * Also makes the repository path the resolved home through setOracleHome, so every home-based
   * path built afterwards lies under it. A null argument throws NullPointerException there.
   */
  public static void setCasRepoPath(String casRepoPath) {
      OPatchEnv.casRepoPath = casRepoPath;
      setOracleHome(OPatchEnv.casRepoPath);
  }
  
  public static String getCasViewId() {
      return casViewId;
  }
  
  public static void setCasViewId(String casViewId) {
      OPatchEnv.casViewId = casViewId;
  }
  
  public static String getCasTagId() {
      return casTagId;
  }
  
  public static void setCasTagId(String casTagId) {
      OPatchEnv.casTagId = casTagId;
  }
  
  public static String getCasViewPath() {
      return casViewPath;
  }
  
  public static void setCasViewPath(String casViewPath) {
      OPatchEnv.casViewPath = casViewPath;
  }
  
  public static boolean isPruneSpace() {
      return pruneSpace;
  }
  
  public static void setPruneSpace(boolean pruneSpace) {
      OPatchEnv.pruneSpace = pruneSpace;
  }
  public static String getMaxMem() {
      return maxMem;
  }
  
  public static void setMaxMem(String maxMem) {
    OPatchEnv.maxMem = maxMem;
  }
  
  public static void setInvokeTimeStamp(String ts) {
      invokeTs = ts;
  }
  
  public static String getInvokeTimeStamp() {
      return invokeTs;
  }

  /**
   * Only "true" in any case in OPatch.PARALLEL_ON_FMW_OH enables it; unset means false.
   */
  public static boolean isParallelPatching() {
    return Boolean.valueOf(System.getProperty("OPatch.PARALLEL_ON_FMW_OH","false")).booleanValue();
  }

  /**
   * Returns the file in <home>/<appDir> whose name starts with startStr and whose remainder, cut
   * at the first ".", is the largest number. With startStr "latest_", the files "latest_100.xml"
   * and "latest_250" give latest_250. Returns null when the directory is missing or no name
   * qualifies. A remainder that is not a number, or is empty as for a name equal to startStr,
   * throws NumberFormatException. Values of 0 or less are never chosen, and a tie keeps the file
   * listed first.
   */
  public static File getLatestFileWtihStartString(String oracleHomePath, String appDir, String startStr) {
    File appPath = new File (oracleHomePath + File.separator + appDir);
    OLogger.printlnOnLog("OPatch searches latest/prior pointer file in the path: " + appPath.getAbsolutePath());
    File latestFile = null;
    if (!appPath.isDirectory()) {
      OLogger.printlnOnLog("Application path doesn't exist or not readable.");
      return latestFile;
    }
    
    File[] flist = appPath.listFiles();
    String fileName = null;
    String appVer = null;
    long lastModifiedTime = 0;
    for (File f: flist) {
      fileName = f.getName();
      if (fileName.startsWith(startStr)) {
        appVer = fileName.substring(startStr.length());
        String timeStampString = appVer;
        if (appVer.contains(".")) {
          timeStampString = appVer.split("\\.")[0];
        }
        if (Long.parseLong(timeStampString) > lastModifiedTime) {
          lastModifiedTime = Long.parseLong(timeStampString);
          latestFile = f;
        }
      }
    }
    return latestFile;
  }
  
  /**
   * Boolean.parseBoolean gives false for an unset property and true only for "true" in any case.
   */
  public static boolean isObrepo()  {
    return  Boolean.parseBoolean(System.getProperties().getProperty("OPatch.OBREPO"));
  }
  
  public static Map<String, String> getApplicationWorkingDirectory() {
    return applicationWorkingDirectory;
  }
  
  public static void setApplicationWorkingDirectory(Map<String, String> applicationWorkingDirectory) {
    OPatchEnv.applicationWorkingDirectory = applicationWorkingDirectory;
  }
  
  public static boolean isSparseCopy()  {
    return isSparseCopy;
  }

  public static void setSparseCopy(boolean isSparseCopy) {
    OPatchEnv.isSparseCopy = isSparseCopy;
  }
 
  
  public static boolean isAutoRollbackSubsets() {
    return autoRollbackSubsets;
  }

  public static void setAutoRollbackSubsets(boolean autoRollbackSubsets) {
    OPatchEnv.autoRollbackSubsets = autoRollbackSubsets;
  }

  /*
    Temporary unzip location: $ORACLE_HOME/.patch_storage/unzip_action/<some_zip>
  */
  public static String getTmpUnzipLocation(String zipName) {
    StringBuffer buff = new StringBuffer(getPatchStorageDirectoryPath(getOracleHome()));
    buff.append(File.separator);
    buff.append(UNZIP_ACTION_TMP_LOCATION);
    buff.append(File.separator);
    buff.append(zipName);
    return buff.toString();
  }

  public static String getUnzipActionLocation() {
    StringBuffer buff = new StringBuffer(getPatchStorageDirectoryPath(getOracleHome()));
    buff.append(File.separator);
    buff.append(UNZIP_ACTION_TMP_LOCATION);
    return buff.toString();
  }

  /**
   * Turns the invocation stamp, in the form yyyy-MM-dd_HH-mm-ss followed by an AM/PM marker, into
   * fourteen digits as yyyyMMddHHmmss, then appends "." and the patch ID. If the stamp is unset or
   * does not parse, the time part is empty and the result is just "." and the ID, for example
   * ".123".
   */
  public static void setApplicationVersion(String patchId) {
    String timeStr = "";
    try {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
      SimpleDateFormat dateFormatterLogFile = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa", Locale.ENGLISH);
      String invokedTS = OPatchEnv.getInvokeTimeStamp();
      // reformat the invocation time stamp
      Date dateForLogFile = dateFormatterLogFile.parse(invokedTS);
      timeStr = dateFormatter.format(dateForLogFile);
    } catch (Throwable t) {
      timeStr = "";
    }
    applicationVersion = timeStr + "." + patchId;
  }
  
  public static String getApplicationVersion(){
	  return applicationVersion;
  }

  /**
   * Asks IPMUtil once per path string and reuses that answer for the rest of the run.
   */
  public static boolean isDBHome(String oracleHomePath) {
    if (isDBHomeCache.containsKey(oracleHomePath)) {
      return isDBHomeCache.get(oracleHomePath);
    }
    Boolean db = IPMUtil.isDBHome(oracleHomePath);
    isDBHomeCache.put(oracleHomePath, db);
    return db;
  }

  /**
   * Resets only the fields assigned here. Flags, options, home values, the exit code and caches
   * such as isDBHomeCache keep their values. The two lists are cleared in place, so a list passed
   * to setWlsPrereqOneOffsList or setToBeRolledBackPatchIDs is also emptied for whoever passed it.
   */
  public static void destroyObject() {
    napplyData = null;
    wlsPrereqOneOffsList.clear();
    ToBeRolledBackPatchIDs.clear();
    autoRollbackList = new OneOffEntry[0];
    patchesToRoll = new OneOffEntry[0];
    conflictPatches = new OneOffEntry[0];
    pi = null;
    stringPool = new StringPool();
  }

}
