package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import oracle.opatch.BackupFailureException;
import oracle.opatch.ChecksumEntity;
import oracle.opatch.CopyAction;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchOverCAS;
import oracle.opatch.OPatchOverCASUtil;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.SystemCall;
import oracle.opatch.cas.CASIntegrityServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchcommon.opatchpatch.OPatchPatchUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.CheckNoOpPatchesOption;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.ProcessFileVersions;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;
import oracle.opatch.twophase.ExitTwoPhaseException;
import oracle.opatch.twophase.TwoPhaseMatchType;
import oracle.opatch.twophase.TwoPhaseOperations;

/**
* OPatch SDK handle for one Oracle Home. Offers queries on installed patches
* and files, the prerequisite checks, and apply/rollback operations.
**/
@SuppressWarnings(value = {"unchecked", "rawtypes"})
public class OPatchTarget
{
    // static variables
    public static final OPatchTarget HELP = new OPatchTarget();
    // Status codes shared with StatusCheck. prereqResultToInt and prereqResultArrayListToInt
    // produce these values, and checkPrereqResults treats any code other than PASSED (0) as a
    // failure, so NOT_EXECUTED also fails there.
    public static final int PASSED = 0;
    public static final int FAILED = 1;
    public static final int NOT_EXECUTED = 2;
    // Returned by the getChecksum methods when the path is missing, is a directory, or no checksum
    // entry in the inventory matches the file, so callers can compare against it rather than test
    // for null.
    public static final String UNDEFINED_CHECKSUM = "-1";
    private static final String ID_OPTION = "-id";
    // Passed by the rollback paths so the rollback reads its patch IDs, one per line, from the
    // work sheet instead of from the command line.
    private static final String ID_FILE_OPTION = "-idfile";
    // Passed by the apply paths so the apply reads its patch locations, one per line, from the
    // work sheet written just before the call.
    private static final String PATCH_BASE_FILE = "-phBaseFile";
    // File name that getWorkSheet appends to patch storage or to the custom log directory; every
    // apply, rollback, report and CAS phase-one call overwrites this one file.
    private static final String WORK_FILE = "SDKWork.txt";
    private static final String PREREQ_RESULT = "-prereq_result";

    // Pairs a status code with the text output of a prerequisite check. The only constructor
    // assigns both fields, so the field defaults never show in an instance; setResult and
    // setStatusCode let code in the package adjust a result after it is built.
    public static class StatusCheck
    {
        // static variables
        public static final int PASSED = 0;
        public static final int FAILED = 1;
        public static final int NOT_EXECUTED = 2;

        // member variables
        private int    status = NOT_EXECUTED;
        private String result = "n/a";

        /**
         * Stores both values as given; a null or empty result is only replaced later, when
         * toString runs.
         */
        public StatusCheck(int status, String result)
        {
            this.status = status;
            this.result = result;
        }

        /**
         * For debugging purposes, maps the integer constants to their
         * names.
         */
        public String toString()
        {
            StringBuffer buff = new StringBuffer();
            String statusStr = ""; // setting it later

            // A code outside the three constants leaves statusStr empty, so the output then reads
            // "[ Prerequisite Status: " followed directly by the closing bracket.
            if (status == PASSED)
                statusStr = "PASSED";
            else if (status == FAILED)
                statusStr = "FAILED";
            else if (status == NOT_EXECUTED)
                statusStr = "NOT ATTEMPTED (serious failure)";

            buff.append("[ Prerequisite Status: " + statusStr);

            // An empty or null result is rewritten in the field itself, not just in the output, so
            // a later getResult returns the quoted n/a text instead of null or empty.
            if (result == null || result.equals(""))
                result = "\"n/a\"";
            // Output text is shown only for checks that did not pass; e.g. status FAILED with
            // result "x" gives "[ Prerequisite Status: FAILED, Prerequisite output: x]" plus a
            // newline, while PASSED gives just the status.
            if (this.status != PASSED)
                buff.append(", Prerequisite output: " + result + "");

            buff.append("]\n");
            return buff.toString();
        }

        // allow internal use to set result
        protected void setResult(String mixedResult)
        {
            this.result = mixedResult;
        }

        // allow for result fetching
        public String getResult()
        {
            return this.result;
        }

        // allow for status code fetching
        public int getStatusCode()
        {
            return this.status;
        }

        // allow internal use to set status
        protected void setStatusCode(int value)
        {
            this.status = value;
        }
    }

    // Set once by the public constructor and read by most methods for the home path, prereq
    // patches and flags; the private constructor used for HELP leaves it null.
    private OPatchContext          context                 = null;
    // Returned first by getLastSessionLogFile when non-empty. Every assignment in this class
    // writes an empty string, so that method normally falls through to the current session log of
    // OPatchSDK.
    private String                 lastTargetExeLogFile    = "";
    private List<PatchObject>      prereqPatchObject       = null;
    // we dont want default constructor functionality
    private OPatchTarget()
    {
        // empty private constructor
    }
    
    private OPatchSnowballPatchingMode mode ;
    // Runs at class load, before any constructor: switches the logger out of command-line mode and
    // clears the single-target flag.
    static
    {
        OLogger.setOPatchCmdLineMode(false);

        isTargetInitialized = false;
    }
    // only one target may be initialized
    protected static boolean isTargetInitialized = false;

    public OPatchSnowballPatchingMode getMode()
    {
        return mode;
    }

    // The whole body is synchronized on the class object, so two threads cannot both pass the
    // isTargetInitialized test and build two targets.
    public OPatchTarget(OPatchContext opatchContext) throws OPatchException
    {
        synchronized (OPatchTarget.class) {
            // A null context is refused before any global state in OPatchEnv is touched.
            if (opatchContext == null)
            {
               throw new OPatchException("Argument OPatchContext <opatchContext> cannot be null.");   
            }

            // The flag is static and nothing in this class sets it back to false after a
            // successful construction, so one successful target per class loader is the limit and
            // later attempts throw here.
            if (isTargetInitialized) {
              throw new OPatchException("The target is already initialized for this context \"" + opatchContext.getOracleHome()
                      + "\". Please reuse the same.");
            }

            context = opatchContext;

            String oracleHomePath = context.getOracleHome();
            // Patch storage is set up for this home before the work sheet is created, because
            // getWorkSheet builds its path from the patch storage directory unless a custom log
            // directory is set.
            OPatchEnv.setupPatchStorage(oracleHomePath);
            OPatchEnv.setOPatchSDKMode(true);

            // With the CAS feature on, a fixed branch key "SDK" is set on OPatchEnv so later CAS
            // calls in SDK mode have a key to work with.
            if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS))
            {   //make up a "SDK" key if CAS in SDK mode
                OPatchEnv.setBranchKey("SDK");
            }

            // isCustom records whether a non-empty custom log directory is set; it decides whether
            // a home without write permission can still be used.
            boolean isCustom = false;
            if(OPatchEnv.getCustomLogDir() != null &&
                    !(OPatchEnv.getCustomLogDir().equals("")))
                isCustom = true;

            String workSheetPath = "";
            boolean workSheetReady = false;
            try
            {
                // With write permission the work sheet is created up front; any failure becomes an
                // OPatchException carrying the original stack trace, and the finally leaves the
                // flag false.
                if(OPatchEnv.getOhWritePermission())
                {
                    try
                    {
                        workSheetPath = getWorkSheet(oracleHomePath);
                        SystemCall.createNewFile(workSheetPath);
                    }
                    catch(Exception e)
                    {
                        OPatchException oe = new OPatchException("Not able to create temporary file \"" +
                                workSheetPath );
                        oe.setStackTrace(e.getStackTrace());
                        throw oe;
                    }
                }
                else
                {
                    // A read-only home with no custom directory is refused. With a custom
                    // directory nothing is created here; getWorkSheet creates the directory later
                    // and the callers create the file when they write it.
                    if(!isCustom)
                    {
                        throw new OPatchException("This is a read-only Oracle Home. Please set " +
                                "custom scratch working directory and re-try");
                    }
                }
                // Reached only when neither branch threw, which includes the read-only case that
                // has a custom directory.
                workSheetReady = true;
            }
            finally
            {
              // The target is marked initialized only when the work sheet step passed; a failed
              // construction leaves the flag cleared so a later construction can still succeed.
              isTargetInitialized = workSheetReady;
            }

            try
            {
                // Log setup runs after the target flag is already set, so the target stays marked
                // initialized even when this step throws.
                OPatchSDK.initLogFileIfUninitialized(oracleHomePath);
                OPatchSDK.disableConsoleOutput();
            }
            catch (Exception e)
            {
                // If SDK mode is off at this point, the exception is dropped and construction
                // completes normally.
                if(OPatchEnv.isOPatchSDKMode())
                {
                    try
                    {
                        // If re-enabling console output through OPatchACL fails, that failure's
                        // message is thrown in place of the original one.
                        OPatchACL.invokeOLogger(HELP, "enableConsoleOutput", null);
                    }
                    catch (Exception e1)
                    {
                        throw new OPatchException(e1.getMessage());
                    }
                    throw new OPatchException(e.getMessage());
                }
            }
            finally
            {
                // Console output is turned back on in every outcome, after the possible re-enable
                // through OPatchACL above.
                OPatchSDK.enableConsoleOutput();
            }
        }  
    }

    // Fills each key of the caller's map with the highest file version recorded for that path,
    // changing the map in place. Values are first reset to empty, then raised from the cached
    // fv_oh.txt when it exists and parses, or else by walking the snowball copy and delete actions
    // of every installed one-off. Only keys already present are touched; no path is ever added.
    public void getFileVersions(HashMap<String, String> fileVersionMap) 
    {
        // Console output is muted for the whole lookup and restored at the end of the method.
        OPatchUtils.disableConsoleOutput();
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: getFileVersions(HashMap<String, String> fileVersionMap)");
        String oh = this.getContext().getOracleHome();
        // The caller's map must be mutable; only values of existing keys are replaced, so
        // iterating its key set while putting is safe.
        Set<String> filePaths = fileVersionMap.keySet();
        Iterator fileIter = filePaths.iterator();
        while(fileIter.hasNext())
        {
            String path = (String)fileIter.next();
            // Resetting each value gives every path a known starting point, so a path with no
            // matching action comes back as an empty string, whatever value the caller passed in.
            fileVersionMap.put(path, "");
            OLogger.debug("Input: "+ path);
        }

        // existFvOh selects the source: the cached file when present, the inventory walk otherwise
        // or after a cache failure.
        boolean fvExist = ProcessFileVersions.existFvOh(oh);
        Map<String, String> ohMap = new HashMap<String, String>();
        // If anything fails, the cached files cannot be relied on, so the regular process is rerun.
        if (fvExist) {
            // Both sources use the same rule: a value is replaced only when
            // isGreaterDecimal(current, candidate) returns a negative number.
            try {
              OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: cached OH file/version file exists, parse the file into HashMap. \n");

              StringBuffer timeMsg = new StringBuffer("Begin Parse Cached Files");
              OLogger.logTime(timeMsg);
              NApplyDataSerializer serializer = new NApplyDataSerializer();
              // The cache lives in this home's prereq result location as fv_oh.txt and holds one
              // version per file path.
              ohMap =  serializer.deserializeFileVersion(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "fv_oh.txt");
              timeMsg = new StringBuffer("End Parse Cached Files");
              OLogger.logTime(timeMsg);

              OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: Traverse OH file/version HashMap, update incoming fileVersionMap. \n");
              timeMsg = new StringBuffer("Begin Search File Version");
              OLogger.logTime(timeMsg);

              // The whole cache is walked rather than just the requested keys, so the cost follows
              // the cache size; entries for paths not requested are skipped by the containsKey
              // test.
              Set<String> keys = ohMap.keySet();
              Iterator itr = keys.iterator();
              while (itr.hasNext()) {
                  String fileName = (String)itr.next();
                  String fileVer = ohMap.get(fileName);

                  if (fileVersionMap.containsKey(fileName))
                  {
                      String oldVersion = fileVersionMap.get(fileName);
                      int ret = OPatchSessionHelper.isGreaterDecimal(oldVersion, fileVer);
                      if (ret < 0) {
                          fileVersionMap.put(fileName, fileVer);
                      }
                  }
              }
              timeMsg = new StringBuffer("End Search File Version");
              OLogger.logTime(timeMsg);
            } catch (Throwable t) {
              // Any Throwable, parse error or otherwise, turns fvExist off so the inventory walk
              // runs; versions already raised from a partly read cache stay in the map and can be
              // raised again by the walk.
              OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: Failed to get File Version from cached files, re-run regular process.");
              OLogger.printStackTrace(t);
              fvExist = false;
            }
        }

        if (!fvExist) {
            try
            {
                StringBuffer timeMsg = new StringBuffer("Begin Load Inventory");
                OLogger.logTime(timeMsg);
                // Loading the inventory through the context gives the installed one-offs whose
                // patch actions are scanned in order; a failure anywhere jumps to the catch below.
                IIPMReadServices readServices = this.getContext().loadInventory();
                OneOffEntry[] installedOneOffs = readServices.getInstalledPatches();
                timeMsg = new StringBuffer("End Load Inventory");
                OLogger.logTime(timeMsg);
                
                timeMsg = new StringBuffer("Begin Search File Version");
                OLogger.logTime(timeMsg);
                for(OneOffEntry myOneOff : installedOneOffs)
                {
                    // Copy and delete actions of one one-off are handled in their listed order,
                    // and one-offs in the inventory order, so a later delete can clear a version
                    // set by an earlier copy.
                    PatchAction[] pa = myOneOff.getPatchActions();
                    
                    for(PatchAction paIndiv : pa)
                    {
                        if(paIndiv instanceof CopyAction)
                        {
                            CopyAction cp = (CopyAction) paIndiv;
                            // only snowball copy actions carry a file version
                            if (!cp.isSnowBallCopyAction())
                            {
                                continue;
                            }
                            
                            // The copy's version replaces the current one only when
                            // isGreaterDecimal(current, copy version) is below zero; the empty
                            // starting value is passed as is, so that call decides whether the
                            // first version found is taken.
                            String fileName = cp.getFilename();
                            String fileVer = cp.getFileVersion();
                            
                            String logMesg = "file=" + fileName + ";fileVer=" + fileVer;
                            OLogger.debug(logMesg);
                            
                            if (fileVersionMap.containsKey(fileName))
                            {
                                String oldVersion =  fileVersionMap.get(fileName);
                                int ret = OPatchSessionHelper.isGreaterDecimal(oldVersion, fileVer);
                                if (ret < 0)
                                    fileVersionMap.put(fileName, fileVer);
                            }
                        }
                        
                        // Delete actions only act on paths that already hold a non-empty version,
                        // so they can clear a version but never set one.
                        if(paIndiv instanceof DeleteAction)
                        {
                            DeleteAction da = (DeleteAction) paIndiv;
                            if(da.isSnowBallDeleteAction())
                            {
                                String file = da.getFileName();
                                String value = da.getFileVersion();
                                if (fileVersionMap.containsKey(file) && !(fileVersionMap.get(file).equals("")))
                                {
                                    String oldVer = fileVersionMap.get(file);
                                    // token is le 
                                    if (value.startsWith("le"))
                                    {
                                        // Strips the two-character "le" prefix; e.g. "le3.4"
                                        // compares the current value against "3.4", and only a
                                        // result of exactly -1 clears the entry to empty, while
                                        // any other result leaves it.
                                        String updateValue = value.substring(2);
                                        int retVal =  OPatchSessionHelper.isGreaterDecimal(oldVer,updateValue);
                                        if (retVal != -1)
                                        {
                                            StringBuffer buff = new StringBuffer("Delete Action ");
                                            buff.append(da.toString() + " version is less than" + 
                                                    "or equal to --> " + oldVer + ".");
                                            buff.append("\nWe will not delete this version " + value + ".");
                                            OLogger.debug(buff);
                                        }
                                        else if (retVal == -1)
                                        {
                                            fileVersionMap.put(file, "");
                                            StringBuffer buff = new StringBuffer("Remove this copy action's ");
                                            buff.append(da.toString() +   " with this version" + value);
                                            OLogger.debug(buff);  
                                        }   
                                    }
                                    // delete action without a version
                                    else if(value.equals(""))
                                    {
                                        // A versionless delete clears the current value; since the
                                        // outer test already required a non-empty value, this
                                        // branch always clears.
                                        if (!(oldVer.equals("")))
                                        {
                                            fileVersionMap.put(file, value);
                                            StringBuffer buff = new StringBuffer("Remove this copy action's ");
                                            buff.append(da.toString() +   " with this version" + value);
                                            OLogger.debug(buff);
                                        } 
                                    }
                                    // delete action to an existing file version
                                    else
                                    {
                                        // A delete with a plain version clears the entry only when
                                        // it compares equal (result 0) to the current value; any
                                        // nonzero result keeps the current version and is only
                                        // logged.
                                        int retVal =  OPatchSessionHelper.isGreaterDecimal(oldVer,value);
                                        if (retVal != 0)
                                        {
                                            StringBuffer buff = new StringBuffer("Delete Action ");
                                            buff.append(da.toString() + " version is not equal" +
                                                    " to --> " + oldVer + ".");
                                            buff.append("\nWe will skip this version " + value + ".");
                                            OLogger.debug(buff);
                                        }
                                        else if (retVal == 0)
                                        {
                                            fileVersionMap.put(file, "");
                                            StringBuffer buff = new StringBuffer("Remove this copy action's ");
                                            buff.append(da.toString() +   " with this version" + value);
                                            OLogger.debug(buff);  
                                        }  
                                    }
                                }  
                            }
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                // On failure, entries still holding the empty string set earlier are turned into
                // null, so a caller can tell a failed lookup from a path with no version; values
                // already raised keep them.
                fileIter = fileVersionMap.keySet().iterator();
                while(fileIter.hasNext())
                {
                    String path = (String)fileIter.next();
                    if(fileVersionMap.get(path) == "")
                    {
                        fileVersionMap.put(path, null);
                    }
                }
                
                OLogger.logError("OPatchTarget::getFileVersions" , new Object[]{"Can't get file version", t.getMessage()});
                OLogger.printStackTrace(t);
            }
            finally
            {
               // The end timestamp of the search is logged whether the walk completed or threw.
               StringBuffer timeMsg = new StringBuffer("End Search File Version");
               OLogger.logTime(timeMsg);
            }
        }
        
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: getFileVersions(HashMap<String, String> fileVersionMap)");
        // Both lookups catch Throwable, so this line is reached on every call unless the map
        // argument itself is null.
        OPatchUtils.enableConsoleOutput();
    }

    /**
    * Compares two versions of a file. Each version must be of the form
    * digits.digits or empty.
    * 
    * @param firstVersion  -- first version to compare
    * @param secondVersion -- second version to compare
    * @return int result of the comparison
    * @throws OPatchException for a version of an invalid form
    */
    public static int compareFileVersions(String firstVersion,String secondVersion) throws OPatchException
    {

        // Each non-null version must match digits.digits or be empty: "12.3" and "" pass, while
        // "12", "1.2.3" or "v1.2" throw. A null version skips validation and goes straight to
        // isGreaterDecimal.
        if ((firstVersion != null) &&  (!(Pattern.matches("^\\d+[.]\\d+|^$", firstVersion))))
        {
            throw new OPatchException("Invalid version " + firstVersion);
        }

        if ((secondVersion != null) && (!(Pattern.matches("^\\d+[.]\\d+|^$", secondVersion))))
        {
            throw new OPatchException("Invalid version " + secondVersion);
        }
        // The sign and value of the result come from isGreaterDecimal, the same comparison
        // getFileVersions uses to pick the higher version.
        return OPatchSessionHelper.isGreaterDecimal(firstVersion, secondVersion);
    }

    /**
    * Returns the patches that are to be rolled back because of conflicts.
    * 
    * @return an array of OPatchPatch objects; a size zero array when there
    *        are none.
    */
    public synchronized OPatchPatch[] getPatchesToRollbackOnConflict()
    {
        // Reads the one-offs held in OPatchEnv; NApply and the apply report methods reset that
        // list to empty before each run, so the result reflects the latest run, and null gives an
        // empty array.
        OneOffEntry[] oneoff = OPatchEnv.getOneOffToRoll();
        if (oneoff == null)
            return new OPatchPatch[0];
        OPatchPatch[] op = new OPatchPatch[oneoff.length];
        for (int i = 0; i < oneoff.length; i++)
        {
            op[i] = new OPatchPatch(oneoff[i]);
            // Each wrapper gets this target's home, which is what getChecksum(String, OPatchPatch)
            // checks before treating a patch as installed.
            op[i].setOracleHome(context.getOracleHome());
        }
        return op;
    }

    /**
    * Returns the path of the work sheet file of the OPatch SDK, creating its
    * directory if needed.
    * 
    * @param oracleHomePath valid/existing file path for oracle home.
    * @return the SDKwork file
    */
    protected static String getWorkSheet(String oracleHomePath)
    {
        // Starts from this home's patch storage directory and switches to <custom log dir>/opatch
        // when a non-empty custom log directory is set; e.g. custom dir /tmp/x gives
        // /tmp/x/opatch/SDKWork.txt.
        StringBuffer buff = new StringBuffer(OPatchEnv
                .getPatchStorageDirectoryPath(oracleHomePath));
        if(OPatchEnv.getCustomLogDir() != null &&
                !(OPatchEnv.getCustomLogDir().equals("")))
        {
            buff.setLength(0);
            buff.append(OPatchEnv.getCustomLogDir());
            buff.append(File.separator);
            buff.append("opatch");
        }
        File workSheetFile = new File(buff.toString());
        if(!workSheetFile.exists())
        {
            // Only the directory is created here, with any missing parents; the work-sheet file
            // itself is created or overwritten by the callers.
            workSheetFile.mkdirs();
        }
        buff.append(File.separator);
        buff.append(WORK_FILE);
        return buff.toString();
    }

    // Builds <home>/inventory/ContentsXML/comps.xml with the platform separator; the path is
    // returned without any check that it exists.
    protected static String getCompsXMLLoc(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append("inventory");
        buff.append(File.separator);
        buff.append("ContentsXML");
        buff.append(File.separator);
        buff.append("comps.xml");
        return buff.toString();
    }

    /**
    * Method to get an array of OPatchPatch objects based on the file offset.
    * All the installed (active and inactive) patches are considered. The
    * result is sorted.
    * 
    * @param offset is a file offset which is uniquely identiifed.
    * @return an array of OPatchPatch objects. Based on the offset and it can be
    *        zero length array or non-zero length array.
    */
    public synchronized OPatchPatch[] getInstalledPatches(String offset)
            throws OPatchException
    {
        OPatchUtils.disableConsoleOutput();
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: getInstalledPatches(String offset)");
        // Active and inactive patches are merged into one list, active first, and each one is kept
        // when isFilePatched finds a copy action on the offset.
        OPatchPatch[] installedPatches = context.getInstalledActivePatches();
        OPatchPatch[] inactivePatches = context.getInstalledInactivePatches();
        ArrayList allPatches = new ArrayList();

        for (int i = 0; i < installedPatches.length; i++)
            allPatches.add(installedPatches[i]);
        for (int i = 0; i < inactivePatches.length; i++)
            allPatches.add(inactivePatches[i]);
        OPatchPatch[] allPatchesArr = new OPatchPatch[allPatches.size()];
        allPatches.toArray(allPatchesArr);
        ArrayList touchedPatches = new ArrayList();
        for (int i = 0; i < allPatchesArr.length; i++)
        {
            // A patch is tested against the offset once, however many of its copy actions touch
            // the file.
            if (isFilePatched(allPatchesArr[i], offset))
                touchedPatches.add(allPatchesArr[i]);
        } // for
        OPatchPatch[] touchedPatchArr = new OPatchPatch[touchedPatches.size()];
        touchedPatches.toArray(touchedPatchArr);

        // Sorting uses OPatchPatch's natural ordering. getChecksum treats index 0 as the patch
        // whose checksum applies, and getFileStream treats index 0 as owning the live file and
        // index i-1 as holding the backup for index i, so both rely on this order.
        Arrays.sort(touchedPatchArr);
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: getInstalledPatches(String offset)");
        OPatchUtils.enableConsoleOutput();
        return touchedPatchArr;
    }

    // True when any copy action of the patch resolves to the same file as the offset under this
    // home, as decided by OPatchUtils.compareFileOffsets; other action types are ignored. An
    // OPatchException while reading actions is printed and counted as not patched, so one
    // unreadable patch does not abort a scan.
    private boolean isFilePatched(OPatchPatch patch, String offset)
    {
        try
        {
            OPatchAction[] oc = patch.getActions();
            for (int i = 0; i < oc.length; i++)
            {
                if (oc[i] instanceof OPatchCopyAction)
                {
                    OPatchCopyAction oca = (OPatchCopyAction) oc[i];
                    String relativeFilePath = oca.getRelativeChildPath();
                    
                    if (OPatchUtils.compareFileOffsets(offset, relativeFilePath,
                            context.getOracleHome())) return true;
                } // if
            } // for
            return false;
        }
        catch (OPatchException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
    * This method gets the checksum for the input file, either computed from
    * the file in the OH or taken from the OH inventory.
    * 
    * @param offset the relative path of the file.
    * @param fromInventory boolean indicating whether the checksum has to be
    *        calculated from the file or taken from the OH inventory.
    * @return string representation of the checksum. {@code UNDEFINED_CHECKSUM}
    *        for file not found else the checksum.
    * @throws OPatchException
    */

    public synchronized String getChecksum(String offset, boolean fromInventory)
    throws OPatchException
    {
        // Starts as the undefined value so a patch without a matching checksum entry returns "-1".
        String finalChecksum = UNDEFINED_CHECKSUM;
        try
        {
            // use oracleHome and offset to get the absolute file
            StringBuffer path = new StringBuffer(context.getOracleHome());
            path.append(File.separator);
            path.append(offset);
            File f = new File(path.toString());
            // handle folders and nonexisting files
            boolean check = (!(f.exists()) || (f.exists() && f.isDirectory())) ? true
                    : false;
            // Missing files and directories return "-1" before the inventory is touched.
            if (check) return UNDEFINED_CHECKSUM;
            // compute checksum directly from the input file offset
            if (!fromInventory)
            {
                // With fromInventory false the static overload computes the checksum from the file
                // on disk.
                return getChecksum(f.getAbsolutePath());
            }
            // Now we should get the checksum from the inventory
            OPatchPatch[] installPatches = getInstalledPatches(offset);
            if (installPatches.length == 0)
                return UNDEFINED_CHECKSUM;
            OPatchPatch latestPatch = installPatches[0];
            ChecksumEntity[] cke = latestPatch.getChecksumList();
            // Entries are matched by canonical path, so links or ".." segments in the offset still
            // match the path the entry computes from the home and the patch object.
            String canPath = f.getCanonicalPath();
            for (int i = 0; i < cke.length; i++)
            {
                // getComputeFilePath gives the absolute path the checksum entry was recorded for;
                // the first entry whose canonical form equals the file's ends the loop.
                String computeFilePath = cke[i].getComputeFilePath(context
                        .getOracleHome(), latestPatch.getPo());
                File fcompute = new File(computeFilePath);
                String computeCanPath = fcompute.getCanonicalPath();
                if (canPath.equals(computeCanPath))
                {
                    finalChecksum = cke[i].getChecksum();
                    break;
                }
            } // for
            return finalChecksum;
        }
        catch (Exception e)
        {
            // Every failure, including an IOException from canonicalization, is rewrapped as
            // OPatchException with the original stack trace.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /**
    * @param absoluteFileName fully qualified path for the file
    * @return checksum of the file {OPatchSessionHelper.computeChecksum}
    * @throws OPatchException
    */
    public static String getChecksum(String absoluteFileName)
    throws OPatchException
    {
        // Takes an absolute path rather than an offset; a missing file or a directory gives "-1"
        // and any other path goes to OPatchSessionHelper.computeChecksum.
        String checksum = "";
        try
        {
            File f = new File(absoluteFileName);
            // handle non existing files and folders also
            boolean check = (!(f.exists()) || (f.exists() && f.isDirectory())) ? true
                    : false;
            if (check) return UNDEFINED_CHECKSUM;
            checksum = OPatchSessionHelper.computeChecksum(absoluteFileName);
            return checksum;
        }
        catch (Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /**
    *<p>
    * This method gets the checksum of the input file from the checksum list
    * of the given installed patch.
    * </p>
    * 
    * @param fileOffset the relative path of the file.
    * @param patch installed patch
    * 
    * @return string representation of the checksum.
    *        {@code UNDEFINED_CHECKSUM} for file not found else the
    *        checksum
    * 
    * @throws OPatchException
    */
    public synchronized String getChecksum(String fileOffset,
            OPatchPatch patch)
    throws OPatchException
    {
        String finalChecksum = UNDEFINED_CHECKSUM;
        try
        {
            // validation for installed
            String oh = patch.getOracleHome();
            // A patch counts as installed only when it carries a non-empty home, the way
            // getPatchesToRollbackOnConflict marks its results; otherwise an OPatchException is
            // thrown and rewrapped by the catch below.
            if (oh != null && !(oh.equals("")))
            {
                ChecksumEntity[] cke = patch.getChecksumList();
                // The file is resolved against this target's home while the entries are resolved
                // against the patch's own home, so a match needs both homes to name the same
                // directory.
                StringBuffer path = new StringBuffer(context.getOracleHome());
                path.append(File.separator);
                path.append(fileOffset);
                File f = new File(path.toString());
                // handle folders and nonexisting files
                boolean check = (!(f.exists()) || (f.exists() && f.isDirectory())) ? true : false;
                // As in the other overloads, a missing file or a directory yields "-1" without
                // reading any checksum entry.
                if (check) return UNDEFINED_CHECKSUM;
                String canPath = f.getCanonicalPath();
                for (int i = 0; i < cke.length; i++)
                {
                    String computeFilePath = cke[i].getComputeFilePath(oh,
                            patch.getPo());
                    File fcompute = new File(computeFilePath);
                    String computeCanPath = fcompute.getCanonicalPath();
                    if (canPath.equals(computeCanPath))
                    {
                        finalChecksum = cke[i].getChecksum();
                        break;
                    }
                } // for
            }
            else
                throw new OPatchException(
                        "The given OPatchPatch object is not an installed patch.");
        }
        catch (Exception e)
        {
            // All failures, including the not-installed case, leave as a new OPatchException with
            // the original stack trace.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        return finalChecksum;
    }

    /**
    * Method to get an array of installed OPatchPatch objects based on the
    * file offset and the patch ID.
    * 
    * @param offset is a file offset which is uniquely identified.
    * @param patchID input patch ID
    * @return an array of OPatchPatch objects. Based on the offset and it can be
    *        zero length array or non-zero length array.
    * @throws OPatchException
    */
    public synchronized OPatchPatch[] getInstalledPatches(String offset,
            String patchID)
    throws OPatchException
    {
        // Filters the sorted list of patches on the file to those whose ID equals patchID; a null
        // patchID matches nothing and yields an empty array.
        OPatchPatch[] op = getInstalledPatches(offset);
        ArrayList filteredPatches = new ArrayList();
        for (int i = 0; i < op.length; i++)
        {
            if (op[i].getPatchId().equals(patchID))
                filteredPatches.add(op[i]);
        } // for i
        OPatchPatch[] newOP = new OPatchPatch[filteredPatches.size()];
        filteredPatches.toArray(newOP);

        // Sorting the filtered list again keeps the same ordering rule as the one-argument
        // overload.
        Arrays.sort(newOP);
        return newOP;
    }

    /**
    * This method gives an array of installed OPatchPatch objects for a given
    * patch ID and language.
    * 
    * @param offset is a file offset which is uniquely identified.
    * @param patchID valid input patch id
    * @param language two letter language code
    * @return an array of OPatchPatch objects for a given patch ID and language.
    * @throws OPatchException
    */
    public synchronized OPatchPatch[] getInstalledPatches(String offset,
            String patchID, String language)
    throws OPatchException
    {
        // Starts from the sorted list of patches touching the file and keeps those matching the ID
        // and, when given, the language.
        OPatchPatch[] patches = getInstalledPatches(offset);
        // A null language is treated as empty, which turns language filtering off and matches on
        // the ID alone.
        if (language == null)
            language = "";
        ArrayList langPatches = new ArrayList();
        String inputPatchID = patchID;
        for (int i = 0; i < patches.length; i++)
        {
            Locale langLocale = patches[i].getPatchLanguage();
            // The patch's locale is reduced to a two-letter code by OPatchPatchLanguage so it can
            // be compared with the argument as a string.
            String lang = OPatchPatchLanguage.getLanguageCode(langLocale);
            if (!language.equals(""))
            {
                if (inputPatchID.equals(patches[i].getPatchId())
                        && (language.equals(lang)))
                    langPatches.add(patches[i]);
            }
            else
            {
                if (inputPatchID.equals(patches[i].getPatchId()))
                    langPatches.add(patches[i]);
            } // else
        } // for
        // Unlike the two-argument overload, the result is not sorted again; it keeps the order of
        // the list it was filtered from.
        if (langPatches.size() == 0)
            return new OPatchPatch[0];
        OPatchPatch[] langPatchArr = new OPatchPatch[langPatches.size()];
        langPatches.toArray(langPatchArr);
        return langPatchArr;
    }

    /**
    * Method to get backup file of a given file offset in the OH for a given
    * patch object. The caller of the API should close the file stream after
    * doing necessary operations on the stream.
    * 
    * @param patch a valid OPatchPatch object.
    * @param offset the relative path of the file.
    * @return FileInputStream object related to a backup file.
    * @throws OPatchBackupFileNotFoundException
    * @throws OPatchException
    */
    public synchronized FileInputStream getBackupFileStream(OPatchPatch patch,
            String offset)
    throws OPatchException, OPatchBackupFileNotFoundException
    {
        // Output is muted for the whole call and re-enabled in the finally block, on success and
        // failure alike.
        OPatchUtils.disableConsoleOutput();
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: getBackupFileStream(OPatchPatch patch,String offset)");
        try
        {
            String oracleHomePath = context.getOracleHome();
            // The cooked patch ID and the home together locate the backup that each copy action
            // keeps for rollback.
            String cookedPatchID = patch.getCookedPatchID();
            OPatchAction[] oc = patch.getActions();
            for (int j = 0; j < oc.length; j++)
            {
                if (oc[j] instanceof OPatchCopyAction)
                {
                    OPatchCopyAction oca = (OPatchCopyAction) oc[j];
                    String relativeFilePath = oca.getRelativeChildPath();
                    // Only the first copy action matching the offset is used; its backup must
                    // exist and be readable before a stream is opened.
                    if (OPatchUtils.compareFileOffsets(offset, relativeFilePath,
                            context.getOracleHome()))
                    {
                        String backupFile = oca.getBackupRollbackPath(
                                oracleHomePath, cookedPatchID);
                        File f = new File(backupFile);
                        // A missing backup gets its own exception type so callers can tell it
                        // apart from other failures; the dedicated catch below passes it through
                        // unchanged.
                        if (!f.exists())
                        {
                            throw new OPatchBackupFileNotFoundException(
                                    new StringBuilder().append("BackupFile path \"").append(backupFile)
                                    .append("\" of patch \"").append(
                                            patch.getPatchId()).append("\" does not ")
                                            .append("exist.")
                                            .toString());
                        }
                        else if (!f.canRead())
                        {
                            throw new OPatchException(
                                    new StringBuilder().append("BackupFile path \"").append(backupFile)
                                    .append("\" of patch \"").append(
                                            patch.getPatchId())
                                            .append("\" cannot be ").append("read.")
                                            .toString());
                        }
                        // The open stream is handed to the caller, who owns it and must close it.
                        FileInputStream fin = new FileInputStream(f);
                        OLogger.justlog(OLogger.INFO, "EXITING METHOD: getBackupFileStream(OPatchPatch patch,String offset)");
                        return fin;
                    }
                } // if
            } // for
        }
        catch (OPatchBackupFileNotFoundException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            // IO failures, such as the file vanishing between the checks and the open, become
            // OPatchException with the original trace.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        catch (Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
        // Reached only when no copy action of the patch touches the offset.
        String msg = "Not able to find backup file for the input "
            + "OPatchPatch object and the file offset.";
        throw new OPatchException(msg);
    }

    /**
    * Method to get file input stream of a patched file. The caller of the API
    * should close the file stream after doing necessary operation on the
    * stream.
    * 
    * @param patch a valid OPatchPatch object.
    * @param offset the relative path of the file.
    * @return FileInputStream related to a patched file, or null if the file
    *        does not exist.
    * @throws OPatchException
    */
    public synchronized FileInputStream getFileStream(OPatchPatch patch,
            String offset)
    throws OPatchException
    {
        try
        {
            // Finds the patch's position among the sorted patches on this file. Index 0 maps to
            // the live file in the home; any later index maps to the backup kept by the patch just
            // before it, e.g. with [P3, P2, P1], asking for P2 opens P3's backup of the file.
            OPatchPatch[] patches = getInstalledPatches(offset);
            for (int i = 0; i < patches.length; i++)
            {
                if (patch.equals(patches[i]))
                {
                    if (i == 0)
                    {
                        StringBuffer path = new StringBuffer(context
                                .getOracleHome());
                        path.append(File.separator);
                        path.append(offset);
                        File f = new File(path.toString());
                        // canonicalize the path
                        f = f.getCanonicalFile();
                        // A missing live file returns null after printing a line to standard
                        // output, rather than throwing.
                        if (!f.exists())
                        {
                            System.out.println("Patched file does not exist");
                            return null;
                        }
                        else if (f.exists() && !f.canRead())
                        {
                            throw new OPatchException(
                                    new StringBuilder().append("Patched file path \"").append(path.toString())
                                    .append("\" of patch \"").append(
                                            patch.getPatchId()).append("\" does not ")
                                            .append("exist (or) cannot be read.")
                                            .toString());
                        }
                        // The stream is opened on the canonical file; the caller must close it.
                        return new FileInputStream(f);
                    }
                    else
                    {
                        // use the backup file of the next newer patch
                        return getBackupFileStream(patches[i - 1], offset);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // IO failures are rewrapped; OPatchException from the backup lookup or the read check
            // passes through as is.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        catch (OPatchException e)
        {
            throw e;
        }
        // the patch was not found among the patches touching the offset
        String msg = "Not able to find patched file for the input OPatchPatch object and the file offset.";
        // Reached when the patch is not among the patches touching the offset.
        throw new OPatchException(msg);
    }
    
    /**
    * Method to check if a particular patch is installed, active or inactive.
    * 
    * @param patch a valid OPatchPatch object
    * @return boolean true if the patch is applied else return false.
    */
    public synchronized boolean isPatchApplied(OPatchPatch patch)
    {
        try
        {
            // Its result is unused; an OPatchException from it, like one from the context lookups
            // below, is printed and the method returns false.
            patch.getUniquePatchIdentifier();
            OPatchPatch[] installedPatches = this.getContext().getInstalledActivePatches();
            OPatchPatch[] inactivePatches = this.getContext()
                    .getInstalledInactivePatches();
            // Equality is OPatchPatch.equals, tested against active patches first and then
            // inactive ones; the exit line is logged only on the true paths.
            for (int i = 0; i < installedPatches.length; i++)
            {
                if (patch.equals(installedPatches[i]))
                {
                    OLogger.justlog(OLogger.INFO, "EXITING METHOD: isPatchApplied(OPatchPatch patch)");
                    return true;
                }
            }
            for (int i = 0; i < inactivePatches.length; i++)
            {
                if (patch.equals(inactivePatches[i]))
                {
                    OLogger.justlog(OLogger.INFO, "EXITING METHOD: isPatchApplied(OPatchPatch patch)");
                    return true;
                }
            }
            return false;
        }
        catch (OPatchException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
    * This API returns the list of actions in a given OPatchPatch object that
    * could be applied for this particular environment. This API should not be
    * used for the patches that are already applied.
    * 
    * @param patch input patch
    * @return an array of OPatchAction objects related to this particular PATCH
    *        that could be applied for this patch/system environment
    * @throws OPatchException
    */
    public synchronized OPatchAction[] getActionsThatCouldBeApplied(
            OPatchPatch patch)
    throws OPatchException
    {
        String oh = this.getOracleHome();
        Vector validActions = new Vector();
        Vector finalActions = new Vector();
        try
        {
            // Installed patches are refused up front; the throw is caught below and rewrapped, and
            // the finally still unlocks the home.
            if (this.isPatchApplied(patch))
            {
                throw new OPatchException(
                        "This API cannot be used for an installed patch. The input patch is already installed in the Oracle Home.");
            } // if
            // The patch's underlying PatchObject is what PrereqAPI checks the home's components
            // against.
            PatchObject po = patch.po;
            Vector includedPC = new Vector();
            // checkComponents fills includedPC with the patch components selected for this home;
            // only actions of those components are candidates.
            PrereqAPI.checkComponents(oh, po, includedPC);
            for (int i = 0; i < includedPC.size(); i++)
            {
                PatchComponent validPC = (PatchComponent) includedPC.get(i);
                OPatchComponent oPC = new OPatchComponent(validPC);
                OPatchAction[] oa = patch.getActions(oPC);
                for (int j = 0; j < oa.length; j++)
                    validActions.add(oa[j]);
            } // for

            // The version filter runs against the cached fv_oh.txt versions when present, or
            // against a copy-action version map built from the inventory otherwise.
            HashMap<String, String> ohMap = new HashMap<String, String>();
            boolean fvExist =  ProcessFileVersions.existFvOh(oh);
            if (fvExist)
            {
                try
                {
                    NApplyDataSerializer serializer = new NApplyDataSerializer();
                    ohMap = new HashMap<String, String>(serializer.deserializeFileVersion(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "fv_oh.txt"));
                    // Only SNOWBALL patches produce actions: for any other patch type finalActions
                    // stays empty and the result is a zero-length array. Among candidates, only
                    // copy actions that pass checkFileVersion are kept.
                    if (patch.getPatchType() == OPatchPatchType.SNOWBALL)
                    {
                        for (int i = 0; i < validActions.size(); i++)
                        {
                            OPatchAction act = (OPatchAction) validActions.get(i);
                            if (act instanceof OPatchCopyAction)
                            {
                                OPatchCopyAction copyAct = ((OPatchCopyAction) act);
                                if (PrereqAPI.checkFileVersion(oh, copyAct.getCopyAction(), ohMap))
                                {
                                    finalActions.add(act);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A cache read or check failure is printed and switches to the inventory path
                    // below.
                    e.printStackTrace();
                    fvExist = false;
                }
            }

            if (!fvExist)
            {
                // Without the cache, PrereqAPI.getCopyActionMap supplies the versions from the
                // home, and the same SNOWBALL and copy-action rules apply.
                Map<CopyAction, String> m = PrereqAPI.getCopyActionMap(oh);
                if (patch.getPatchType() == OPatchPatchType.SNOWBALL)
                {
                    for (int i = 0; i < validActions.size(); i++)
                    {
                        OPatchAction act = (OPatchAction) validActions.get(i);
                        if (act instanceof OPatchCopyAction)
                        {
                            OPatchCopyAction copyAct = ((OPatchCopyAction) act);
                            if (PrereqAPI.checkFileVersion(oh, copyAct.getCopyAction(),
                                    m))
                            {
                                finalActions.add(act);
                            }
                        }
                    }
                }
                
            }
        }
        catch (Throwable e)
        {
            // Any Throwable from the checks becomes OPatchException with its stack trace.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        finally
        {
            // The home is unlocked after every outcome unless its path is empty; an unlock failure
            // throws its own OPatchException, which replaces any exception already in flight.
            String oracleHomePath = context.getOracleHome();
            try{
                if(!oracleHomePath.equals(""))
                {
                    OPatchUtils.unlockHome(oracleHomePath);
                }
            }
            catch(Throwable t)
            {
                String errorMsg = new StringBuilder().append("OPatch failed to unlock the Oracle Home \"").append(
                        oracleHomePath).append("\"").append("after read operation by API " +
                                "\"getActionsThatCouldBeApplied\"").toString();
                OPatchException oe = new OPatchException(errorMsg);
                oe.setStackTrace(t.getStackTrace());
                throw oe;
            }
        }
        // The array keeps the order in which actions passed the filter.
        OPatchAction[] finalAct = new OPatchAction[finalActions.size()];
        finalActions.toArray(finalAct);
        return finalAct;
    }
    
    /**
    * <p>
    * This method cleans up the patch storage directory. With
    * cleanupRollbackArea set, every directory in the patch storage that does
    * not belong to an installed (active or inactive) patch is deleted.
    * </p>
    * 
    * @param cleanupRollbackArea whether to delete the directories of patches
    *        that are not installed.
    * @throws OPatchException
    */
    public synchronized void cleanupPatchStorage(
            boolean cleanupRollbackArea)
    throws OPatchException
    {
        try {
            OPatchContext oc = this.getContext();
            String oh = this.getOracleHome();
            OPatchUtils.disableConsoleOutput();
            // Silent mode is set through OPatchACL, and OUSession.cleanup always runs on the home
            // before the optional sweep of the rollback area.
            OPatchACL.setSilent(oc, true);
            OUSession.cleanup(oh);

            if (cleanupRollbackArea)
            {
                OPatchPatch[] activePatches = oc.getInstalledActivePatches();
                OPatchPatch[] inactivePatches = oc
                        .getInstalledInactivePatches();
                // The array is sized for both lists, counting a null list as zero. Active patches
                // fill it from the front and inactive ones from the back, e.g. 2 active and 3
                // inactive fill slots 0 and 1, then 4, 3 and 2.
                OPatchPatch[] allPatches = new OPatchPatch[(activePatches != null ? activePatches.length
                                                                                  : 0)
                                                                                  + (inactivePatches != null ? inactivePatches.length
                                                                                          : 0)];
                for (int i = 0; i < activePatches.length; i++)
                    allPatches[i] = activePatches[i];
                for (int i = 0; i < inactivePatches.length; i++)
                    allPatches[allPatches.length - i - 1] = inactivePatches[i];
                File f = new File(OPatchEnv.getPatchStorageDirectoryPath(oh));
                // Every subdirectory directly under patch storage is a deletion candidate; plain
                // files there are left alone.
                String[] elements = f.list();
                List allDirs = new ArrayList();
                List noDeleteDirs = new ArrayList();
                String patchStorageDir = OPatchEnv
                        .getPatchStorageDirectoryPath(oh);
                for (int i = 0; i < elements.length; i++)
                {
                    String dirPath = patchStorageDir + File.separator
                    + elements[i];
                    File fDir = new File(dirPath);
                    if (fDir.isDirectory())
                        allDirs.add(dirPath);
                }
                // Directories named by the cooked ID of an installed patch are kept. removeAll
                // compares path strings exactly, so kept paths and candidates are both built as
                // storage directory plus separator plus name.
                for (int i = 0; i < allPatches.length; i++)
                {
                    String cookedPatchID = allPatches[i].getCookedPatchID();
                    String dirPath = patchStorageDir + File.separator
                    + cookedPatchID;
                    noDeleteDirs.add(dirPath);
                }
                allDirs.removeAll(noDeleteDirs);
                for (int i = 0; i < allDirs.size(); i++)
                {
                    String dirToDelete = (String) allDirs.get(i);
                    // Each remaining directory is deleted with everything below it.
                    OPatchSessionHelper.deleteRecurse(dirToDelete);
                }
            }
        }catch(IllegalAccessException e){
            // An IllegalAccessException is rewrapped as OPatchException, while an OPatchException
            // is rethrown unchanged.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }catch(OPatchException e){
            throw e;
        }finally{
            // Console output is restored in every case.
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Applies the input patch to OH.
    * 
    * @param patch valid OPatchSDK handle for the patch that need to be applied
    * @throws OPatchException
    */
    public synchronized void apply(OPatchPatch patch)
    throws OPatchException
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: apply(OPatchPatch patch)");
        // Wraps the single patch in an array and delegates to NApply(OPatchPatch[]), so it shares
        // that method's CAS handling, work sheet and cache cleanup.
        OPatchPatch[] patches = new OPatchPatch[1];
        patches[0] = patch;
        this.NApply(patches);
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: apply(OPatchPatch patch)");
    }

    /**
    * Rolls back the input patch from the OH.
    * 
    * @param patch valid OPatchSDK handle for the patch that need to be
    *        rolledback
    * @throws OPatchException
    */
    public synchronized void rollback(OPatchPatch patch)
    throws OPatchException
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: rollback(OPatchPatch patch)");
        // Wraps the single patch in an array and delegates to NRollback(OPatchPatch[]), which
        // writes its ID to the work sheet.
        OPatchPatch[] patches = new OPatchPatch[1];
        patches[0] = patch;
        this.NRollback(patches);
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: rollback(OPatchPatch patch)");
    }

    /**
    * Applies an array of patches with the given conflict handling.
    * skipConflict and forceConflict cannot both be true.
    * 
    * @param patches patches which need to be applied
    * @param skipConflict skip the conflicting patches
    * @param forceConflict conflicting patch will be rolledback from the OH and
    *        then patch will be applied
    * @throws OPatchException
    */
    public synchronized void NApply(OPatchPatch[] patches,
            boolean skipConflict, boolean forceConflict)
    throws OPatchException
    {
        OPatchSDK.initLogFileIfUninitialized(OPatchEnv.getOracleHome());
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NApply(OPatchPatch[] patches,"
                + "boolean skipConflict, boolean forceConflict)");
        try
        {

            // Both flags true is refused before anything changes; the finally still resets both
            // context flags, which leaves them false.
            if (skipConflict && forceConflict)
            {
                throw new OPatchException(
                        "OPatch does not allow 'skipConflict' & 'forceConflict' "
                        + "to be given together as 'true'.");
            }
            // Only true values are written to the shared context, where the delegated NApply reads
            // them; the finally sets both back to false so they never carry into later calls.
            if (skipConflict)
                getContext().skipConflict = true;
            if (forceConflict)
                getContext().forceConflict = true;
            this.NApply(patches);
        }finally{
            OLogger.justlog(OLogger.INFO, "EXITING METHOD: NApply(OPatchPatch[] patches,"
                    + "boolean skipConflict, boolean forceConflict)");
            getContext().skipConflict = false;
            getContext().forceConflict = false;
        }
    }

    // Reports whether a saved two-phase state matches these patches: their raw patch objects go to
    // OPatchOverCASUtil.deserializeStatus for this home, and only SAME returns true. NONE,
    // DIFFERENT and any other value return false, and each known case logs its own message.
    public synchronized boolean hasRunPhaseOne(OPatchPatch [] pis) {
        PatchObject[] raw = new PatchObject[pis.length];
        for (int i=0;i<pis.length;i++) {
            raw[i] = pis[i].po;
        }
        TwoPhaseMatchType t = OPatchOverCASUtil.deserializeStatus(getOracleHome(),raw);
        switch(t) {
            case NONE:
                OLogger.justlog(OLogger.INFO , OLogger.getString("OUI-68201"));
                return false;
            case DIFFERENT:
                OLogger.justlog(OLogger.INFO , OLogger.getString("OUI-68202"));
                return false;
            case SAME:
                OLogger.justlog(OLogger.INFO , OLogger.getString("OUI-68203"));
                return true;
        }
        return false;
    }

    /**
    * Applies the patches in the given order.
    * 
    * @param patches patches which need to be applied
    * @throws OPatchException
    */
    public synchronized void NApply(OPatchPatch[] patches)
    throws OPatchException
    {
        // The log file is set up before the entry line is logged, so the line lands in the session
        // log.
        OPatchSDK.initLogFileIfUninitialized(OPatchEnv.getOracleHome());
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NApply(OPatchPatch[] patches)");
        try
        {
            // With CAS on, the first call for a patch set saves the patches for this home; a
            // repeat call with the same set finds the saved state and switches OPatchEnv into
            // phase 2 instead.
            if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS))
            {
                if (!hasRunPhaseOne(patches))
                {
                    OPatchOverCASUtil.serializeData(getOracleHome(),patches);
                }
                else
                {
                    OPatchEnv.setCASPhase2();
                }
            }

            // Per-run state is reset before the command is built: user-supplied IDs, the patch
            // base directory, and the list of one-offs to roll back that
            // getPatchesToRollbackOnConflict reads afterwards.
            OPatchACL.setUserSuppliedPatchIDs(this, new String[0]);
            OUSession.resetPHBaseDir();
            OPatchEnv.setOneOffToRoll(new OneOffEntry[0]);
            StringBuffer cmdOptionStr = new StringBuffer("");
            String workSheetLoc = getWorkSheet(this.getOracleHome());
            OPatchEnv.getPrereqResultFileLoc(this.getOracleHome());
            // generate the opatch work sheet.
            File wsObj = new File(workSheetLoc);
            // The work sheet is overwritten with one patch location per line in array order, which
            // is the order the apply receives them.
            FileWriter fw = new FileWriter(wsObj);
            PrintWriter pw = new PrintWriter(fw);
            for (int i = 0; i < patches.length; i++)
            {
                String patchLocation = patches[i].getPatchLocation();
                pw.println(patchLocation);
            }
            pw.flush();
            fw.close();
            pw.close();

            // The command becomes "-phBaseFile <work sheet path> <other args>", with the other
            // arguments taken from the context unchanged.
            cmdOptionStr.append(PATCH_BASE_FILE);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(workSheetLoc);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(context.getOtherArgs());

            // The copy-version map is cleared before the run and rebuilt from the home in the
            // finally, whether or not the apply succeeded; a failure while rebuilding is ignored.
            OPatchDeployAction.resetCopyVerHashMap();
            try
            {
                OPatchSDK.NApply(this.getOracleHome(), cmdOptionStr.toString());
            }
            finally
            {
                try
                {
                   OPatchDeployAction.setCopyVerHashMap(this.getContext().getOracleHome());
                }
                catch (OPatchException e)
                {
                    // ignore
                }
                // After every apply attempt the two-phase cached files are cleaned and the
                // hash-match and two-phase flags unset, so a later prereq run does not reuse
                // results from before this apply.
                OLogger.printlnOnLog("SDK NApply::clean and update cached files(2-phase) after napply completes.");
                // when complete napply, clean updated cached files.
                ProcessFileVersions proc = new ProcessFileVersions();
                proc.cleanCachedFiles(this.getOracleHome());
                OPatchEnv.unsetHashMatch();
                OPatchEnv.unsetFATwoPhase();
            }
        }
        catch (Exception e)
        {
            // Exception and Throwable are rewrapped alike, so callers only see OPatchException;
            // the exit line is logged only after a successful run.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        catch (Throwable e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: NApply(OPatchPatch[] patches)");
    }

    /**
    * Rolls back the patches passed in an array.
    * 
    * @param patches patches which need to be rolled back
    * @throws OPatchException
    */
    public synchronized void NRollback(OPatchPatch[] patches)
    throws OPatchException
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NRollback(OPatchPatch[] patches)");
        try {

            // Same CAS handling as NApply: save the patches on the first call, or switch to phase
            // 2 when the saved state already matches.
            if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS))
            {
                if (!hasRunPhaseOne(patches))
                {
                    OPatchOverCASUtil.serializeData(getOracleHome(),patches);
                }
                else
                {
                    OPatchEnv.setCASPhase2();
                }
            }
            StringBuffer cmdOptionStr = new StringBuffer("");
            String workSheetLoc = getWorkSheet(this.getOracleHome());
            // generate the opatch work sheet.
            File wsObj = new File(workSheetLoc);
            FileWriter fw = new FileWriter(wsObj);
            PrintWriter pw = new PrintWriter(fw);
            for (int i = 0; i < patches.length; i++)
            {
                // Rollback lists each patch's language-qualified ID, one per line, instead of a
                // patch location, and the file is passed with -idfile.
                String patchID = patches[i].getPatchLanguageId();
                pw.println(patchID);
            }
            pw.flush();
            fw.close();
            pw.close();
            cmdOptionStr.append(ID_FILE_OPTION);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(workSheetLoc);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(context.getOtherArgs());

            // Cleared so getLastSessionLogFile falls back to the current session log after this
            // rollback.
            this.lastTargetExeLogFile = "";
            OPatchDeployAction.resetCopyVerHashMap();
            try
            {
                OPatchSDK.NRollback(this.getOracleHome(), cmdOptionStr
                        .toString());
            }
            finally
            {
                // The exit line is logged from the finally, so it appears even when the rollback
                // throws; the copy-version map is rebuilt as in NApply, with failures ignored.
                try{
                OLogger.justlog(OLogger.INFO, "EXITING METHOD: NRollback(OPatchPatch[] patches)");
                OPatchDeployAction.setCopyVerHashMap(this.getContext().getOracleHome());
                }
                catch(OPatchException e)
                {
                    //Nothing to do here
                }
            }
        }
        catch(Exception e)
        {
            // All failures reach the caller as OPatchException with the original stack trace.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;   
        }
        catch(Throwable e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;   
        }   
    }

    /**
    * Returns the log file of the last session.
    * 
    * @return Log file of the last session; null if the file does not exist
    *        or is empty.
    */
    public synchronized String getLastSessionLogFile()
    {
        // A non-empty stored path wins. Otherwise the current session log from OPatchSDK is
        // returned only when it exists and is not empty, and null in every other case.
        if (!this.lastTargetExeLogFile.equals(""))
            return this.lastTargetExeLogFile;
        String defaultLogfileLocation = OPatchSDK
                .getCurrentOPatchSessionLogFile(this.getOracleHome());
        if (defaultLogfileLocation == null)
        {
            return null;
        }
        File logfile = new File(defaultLogfileLocation);
        if (!logfile.exists() || logfile.length() == 0)
        {
            defaultLogfileLocation = null;
        }
        return defaultLogfileLocation;
    }

    public String getOracleHome()
    {
        return this.context.getOracleHome();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(context.toString());
        return sb.toString();
    }
    
    // Maps one PrereqResult to a StatusCheck: a null status is NOT_EXECUTED, FAILED and
    // NOT_EXECUTED carry over, and any other status is PASSED. It also releases the inventory read
    // lock when one is held, so each single check leaves the inventory unlocked; a release failure
    // is only printed.
    private synchronized StatusCheck prereqResultToInt(PrereqResult pRes)
    {
        int i = PASSED;
        if (pRes == null || pRes.getResult() == null)
            i = NOT_EXECUTED;
        else if (pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            i = FAILED;
        else if (pRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            i = NOT_EXECUTED;
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        try 
        {
            if (readServices.isLocked())
            {
                readServices.release();
            }
        }catch (Throwable t) 
        {
            t.printStackTrace();
        }
        // The result text is the PrereqResult's own string form, which StatusCheck.toString shows
        // for checks that did not pass.
        return new StatusCheck(i, pRes.toString());
    }

    // Combines a list of results into one StatusCheck whose text concatenates each entry's string
    // form. A null status or FAILED anywhere gives FAILED; otherwise a NOT_EXECUTED entry or an
    // empty list gives NOT_EXECUTED; only a non-empty list of other statuses gives PASSED. E.g.
    // [PASSED, NOT_EXECUTED, FAILED] is FAILED and [PASSED, NOT_EXECUTED] is NOT_EXECUTED. Like
    // the single form, it releases a held inventory lock.
    private synchronized StatusCheck prereqResultArrayListToInt(ArrayList resultsArray)
    {
        boolean isNotExecuted = false;
        Iterator itr = resultsArray.iterator();
        int neCount = 0;
        int fCount = 0;
        int combinedStatus = PASSED;
        PrereqResult pRes = null;
        StringBuffer buff = new StringBuffer("");
        boolean failStatus = false;
        boolean notExecutedStatus = false;
        // An empty list means nothing was checked, so it is reported as NOT_EXECUTED rather than
        // PASSED.
        if(resultsArray.size() == 0)
            notExecutedStatus = true;
        while(itr.hasNext())
        {
            pRes = (PrereqResult)itr.next();
            if (pRes == null || pRes.getResult() == null)
                failStatus = true;
            else if (pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                failStatus = true;
            else if (pRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                notExecutedStatus = true;
            buff.append(pRes.toString());
        }
        // FAILED takes precedence over NOT_EXECUTED
        if(failStatus)
         combinedStatus = FAILED;
        else if(notExecutedStatus)
         combinedStatus = NOT_EXECUTED;

        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        try 
        {
            if (readServices.isLocked())
            {
                readServices.release();
            }
        }catch (Throwable t) 
        {
            t.printStackTrace();
        }
        return new StatusCheck(combinedStatus, buff.toString());
    }

    /**
    * Validates whether the files and executables that are active in the
    * machine clash with the patching process.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkActiveFilesAndExecutables()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // The patches under test come from the context's prereq list and are converted to
            // PatchObjects; any exception while converting or checking is returned as NOT_EXECUTED
            // with its message instead of being thrown.
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            return prereqResultArrayListToInt(PQSession.checkActiveFilesAndExecutablesAndPrint(context
                    .getOracleHome(),patchObjects));
        }
        catch (Exception e)
        {
            return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether services running from the OH clash with the patching
    * process.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkActiveServices()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Checks the home only, not the prereq patches; with no catch here, a runtime
            // exception propagates to the caller while the finally still restores console output.
            return prereqResultToInt(PrereqAPI.checkActiveServices(context
                    .getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the patches are applicable to the OH.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkApplicable()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Same pattern as checkActiveFilesAndExecutables: the per-patch results are folded
            // into one status and any exception becomes NOT_EXECUTED.
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            return prereqResultArrayListToInt(PQSession.checkApplicableAndPrint(context.getOracleHome(),patchObjects));
        }
        catch (Exception e)
        {
            return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the OH will work with the central inventory.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkCentralInventoryForOH()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Takes only the home; the check's result, whatever its status, is converted and
            // returned.
            return prereqResultToInt(PrereqAPI
                    .checkCentralInventoryForOH(context.getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the OH can be used (in RW model) with this inventory
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkCentralInventoryForRWSession()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Takes only the home, and a runtime exception from the check reaches the caller.
            return prereqResultToInt(PrereqAPI
                    .checkCentralInventoryForRWSession(context
                            .getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the central inventory location is the proper location.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkCentralInventoryLocation()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // No home is passed; the location check runs without any path from this target.
            return prereqResultToInt(PQSession.checkCentralInventoryLocationAndPrint());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the patches conflict with the OH.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkConflictAgainstOH()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // The session type is set to "prereq" before the conflict check and left set
            // afterwards.
            OPatchEnv.setSessionType("prereq");
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            return prereqResultToInt(PQSession.checkConflictAgainstOHWithDetailAndPrint(context
                    .getOracleHome(),patchObjects));
        }catch (Exception e) {
          // Unlike checkConflictAmongPatches, the exception is also logged with its stack trace
          // before being turned into NOT_EXECUTED.
          OLogger.printStackTrace(e);
          return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the patches conflict among themselves.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkConflictAmongPatches()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Same session-type setting as checkConflictAgainstOH, but the patches are only
            // checked against each other.
            OPatchEnv.setSessionType("prereq");
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            return prereqResultToInt(PQSession.checkConflictAmongPatchesAndPrint(context
                    .getOracleHome(),patchObjects));
        }catch (Exception e) {
          return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the OH is already locked for some other patching
    * processes
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkIfOHLockedForPatching()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Takes only the home; any exception from the lock check propagates.
            return prereqResultToInt(PrereqAPI
                    .checkIfOHLockedForPatching(context.getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the installed one-offs in the OH.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkInstalledOneOffs()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Checks the one-offs already in the home, so the prereq patch list is not consulted.
            return prereqResultToInt(PQSession.checkInstalledOneOffsAndPrint(context.getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the OH is a valid OH location and OH is in a valid
    * status
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkOracleHome()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            return prereqResultToInt(PrereqAPI.checkOracleHome(context
                    .getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the content in the inventory pointer file is proper.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkOraInstLocation()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Uses the inventory pointer location held by the context rather than the home path.
            return prereqResultToInt(PrereqAPI.checkOraInstLocation(context
                    .getInvPtrLocation()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the OUI location in the OH.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkOUILocation()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            return prereqResultToInt(PrereqAPI.checkOUILocation(context
                    .getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether OUI in the OH is a compatible version.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkOUIVersionCompatible()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            return prereqResultToInt(PrereqAPI.checkOUIVersionCompatible(context
                    .getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the patches are applicable on the current platform.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkPatchApplicableOnCurrentPlatform()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Only the home is passed; catching Throwable means even errors become NOT_EXECUTED.
            return prereqResultArrayListToInt(PQSession.checkPatchApplicableOnCurrentPlatformAndPrint(context.getOracleHome()));
        }
        catch (Throwable e)
        {
            return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the apply dependencies of the patches. A BEA Home path set in
    * the context is validated and passed on first.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkPatchApplyDependents()
    throws OPatchException
    {
        String beaHomePath = this.getContext().getBeaHomePath();
        File f = null;
        // An optional path from getBeaHomePath is validated first: it must be absolute, a
        // directory and readable, or an OPatchException is thrown before any check runs.
        if (beaHomePath != null && !beaHomePath.equals(""))
        {
            try
            {
                f = new File(beaHomePath);
            }
            catch (NullPointerException e)
            {
                OPatchException oe = new OPatchException(
                        "Argument for BEA Home is null");
                oe.setStackTrace(e.getStackTrace());
                throw oe;
            }
            if (!f.isAbsolute() || !f.isDirectory() || !f.canRead())
            {
                throw new OPatchException(
                        "Invalid argument beaHomePath. Possible "
                        + "causes are: beaHomePath is not "
                        + "an absolute path, beaHomePath is not "
                        + "a path to a directory, beaHomePath is "
                        + "not readable. ");
            }
            // A valid path is stored in OPatchEnv with its flag set, and neither is cleared here,
            // so both stay in effect for later operations.
            OPatchEnv.setBeaHomePath(beaHomePath);
            OPatchEnv.setBeaHome(true);
        }
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Unlike most list-based checks, exceptions here propagate instead of becoming
            // NOT_EXECUTED.
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            return prereqResultArrayListToInt(PQSession.checkPatchApplyDependentsAndPrint(context.getOracleHome(),patchObjects));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the rollback dependencies of the patches in the OH.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkPatchRollbackDependents()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Passes only the home; the results for its patches are combined with the list rule.
            return prereqResultArrayListToInt(PQSession.checkPatchRollbackDependentsAndPrint(context.getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the ship home of the patches.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkPatchShipHome()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Passes only the converted patches, not the home; any Throwable becomes NOT_EXECUTED.
            return prereqResultArrayListToInt(PQSession.checkPatchShipHomeAndPrint(patchObjects));
        }
        catch (Throwable e)
        {
            return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the required libraries exist for the patching process.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkRequiredLibs()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
           // Takes only the home and reports one combined result.
           return prereqResultToInt(PQSession.checkRequiredLibsAndPrint(context.getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the patches can be rolled back from the oracle home.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkRollbackable()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Without a catch, an exception from converting or checking the prereq patches reaches
            // the caller.
            return prereqResultArrayListToInt(PQSession.checkRollbackableAndPrint(context.getOracleHome(),patchObjects));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the required system commands are available.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkSystemCommandAvailable()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Combines several command results; any Throwable becomes NOT_EXECUTED.
            return prereqResultArrayListToInt(PQSession.checkSystemCommandAvailableAndPrint(context.getOracleHome()));
        }catch(Throwable e) {
            return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether enough disk space is available for the patching.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkSystemSpace()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Checks space for all prereq patches at once and returns a single result; any
            // Throwable becomes NOT_EXECUTED.
            return prereqResultToInt(PQSession.checkSystemSpaceAndPrint(context.getOracleHome(),patchObjects));
        }
        catch(Throwable e){
            return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the privileges of the current user.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkUserAdminPrivilege()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Takes only the home; exceptions from the privilege check propagate.
            return prereqResultToInt(PrereqAPI.checkUserAdminPrivilege(context
                    .getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }
    
    /**
     * Validates whether a PSU or any generic patch can be applied to current environment
     *
     * @return {@link StatusCheck}
     */
     public synchronized StatusCheck checkPatchsetUpdateCompatible()
     {
         try
         {
             OPatchUtils.disableConsoleOutput();
             OPatchPatch[] patches = context.getPrereqPatches();
             List patchObjects = OPatchPatchUtil.convertPatches(patches);
             // Checks the prereq patches against the home as one combined result; exceptions
             // propagate.
             return prereqResultToInt(PQSession.checkPatchsetUpdateCompatibleAndPrint(context.getOracleHome(),patchObjects));
         }
         finally
         {
             OPatchUtils.enableConsoleOutput();
         }
     }
 
     /**
      * Validates whether this patch has all its components in the OH
      * @return {@link StatusCheck}
      */
     public synchronized StatusCheck checkPatchsetUpdateComponents()
     {
         try
         {
             OPatchUtils.disableConsoleOutput();
             OPatchPatch[] patches = context.getPrereqPatches();
             List patchObjects = OPatchPatchUtil.convertPatches(patches);
             // Same inputs as checkPatchsetUpdateCompatible but checks the patches' components in
             // the home.
             return prereqResultToInt(PQSession.checkPatchsetUpdateComponentsAndPrint(context.getOracleHome(),patchObjects));
         }
         finally
         {
             OPatchUtils.enableConsoleOutput();
         }
     }
     
     /**
     * Validates whether DB Instance is up and running before patching
     * @return {@link StatusCheck}
     */
    public synchronized StatusCheck checkDBInstanceUp()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Takes only the home; runAllOrValidatePrereqs and runAllRollbackPrereqs only call it
            // when continuing on prereq failure is enabled.
            return prereqResultToInt(PQSession.checkdbinstanceupAndPrint(context.getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the rollback SID.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkRollbackSid()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Combines the list of results with the list rule; runAllRollbackPrereqs runs it only
            // when continuing on prereq failure is enabled.
            return prereqResultArrayListToInt(PQSession.checkRollbackSidAndPrint(context.getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the current OPatch version against the minimum version
    * required by the patches.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkMinimumOpatchVersion()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Compares against the minimum version the prereq patches require; exceptions
            // propagate.
            return prereqResultToInt(PQSession.checkMinimumOpatchVersionAndPrint(context.getOracleHome(),patchObjects));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the components of the patches against the inventory.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkComponents()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Combines the per-patch component results; any Throwable becomes NOT_EXECUTED.
            return prereqResultArrayListToInt(PQSession.checkComponentsAndPrint(context.getOracleHome(),patchObjects));
        }catch(Throwable e) {
            return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the one-offs of the input patches are a superset of
    * the installed ones.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkOneoffSuperset()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Single result for all prereq patches; exceptions propagate.
            return prereqResultToInt(PQSession.checkOneoffSupersetAndPrint(context.getOracleHome(),patchObjects));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the patching model.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkPatchingModel()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Single result for all prereq patches; canApplyThisPatch uses the home-only form of
            // the same check.
            return prereqResultToInt(PQSession.checkPatchingModelAndPrint(context.getOracleHome(),patchObjects));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the delete actions of the input patches against the inventory.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkIfRequiredDeleteActionExist()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Single result for all prereq patches; exceptions propagate.
            return prereqResultToInt(PQSession.checkIfRequiredDeleteActionExistAndPrint(context.getOracleHome(),patchObjects));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * This helper method returns a status check for the patch parameter alone.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck canApplyThisPatch(OPatchPatch patch)
    throws OPatchException
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // The context's prereq list is saved, replaced by just this patch for the
            // patching-model check, and then put back before the result is converted.
            OPatchPatch[] patches = this.getContext().getPrereqPatches();
            this.getContext().setPrereqPatchesToTest(new OPatchPatch[]
                                                                     { patch }, true);
            // The home-only form of the check is used, so it reads the one patch just placed in
            // the context.
            PrereqResult presult = PQSession
                    .checkPatchingModelAndPrint(context.getOracleHome());
            this.getContext().setPrereqPatchesToTest(patches, true);
            return prereqResultToInt(presult);
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether any of the patches can be treated as a no-op patch.
    * 
    * @return {@link StatusCheck}
    */
    public synchronized StatusCheck checkForNooppatches()
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: checkForNooppatches()");
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Runs the no-op check with its default option; the entry and exit lines bracket it,
            // the exit line logged from the finally.
            return prereqResultToInt(PQSession.checkForNooppatchesAndPrint(context.getOracleHome(),patchObjects));
        }finally
        {
            OPatchUtils.enableConsoleOutput();
            OLogger.justlog(OLogger.INFO, "EXITING METHOD: checkForNooppatches()");
        }
    }

    /**
    * Validates whether the patches are no-op patches, according to the given
    * option.
    * 
    * @see OPatchTarget.StatusCheck
    * @return StatusCheck
    */
    public synchronized StatusCheck checkForNooppatches(CheckNoOpPatchesOption option)
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // The option selects which no-op condition is tested; runAllOrValidatePrereqs calls
            // this with IF_ALL_NO_OPS, IF_SOME_NO_OPS and IF_NONE_NO_OPS under three separate
            // keys.
            return prereqResultToInt(PQSession.checkForNooppatchesAndPrint(context.getOracleHome(),option,patchObjects));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether identical patches are already in the Oracle Home.
    * 
    * @see OPatchTarget.StatusCheck
    * @return StatusCheck
    */
    public synchronized StatusCheck checkForIdenticalPatchInOracleHome()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Sets the session type to "prereq" like the conflict checks; any Throwable becomes
            // NOT_EXECUTED.
            OPatchEnv.setSessionType("prereq");
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            return prereqResultToInt(PQSession.checkForIdenticalPatchInOracleHomeAndPrint(context.getOracleHome(),patchObjects));
        } catch (Throwable e) {
          return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates whether the OH is compatible with Fusion Applications.
    * 
    * @return StatusCheck
    */
    public synchronized StatusCheck checkFusionAppsCompatible()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            // Takes only the home; exceptions from the check propagate.
            return prereqResultToInt(PQSession.checkFusionAppsCompatibleAndPrint(context.getOracleHome()));
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    /**
    * Validates the input values.
    * 
    * @see OPatchTarget.StatusCheck
    * @return StatusCheck
    */
    public synchronized StatusCheck checkForInputValues()
    {
        try
        {
            OPatchUtils.disableConsoleOutput();
            OPatchPatch[] patches = context.getPrereqPatches();
            List patchObjects = OPatchPatchUtil.convertPatches(patches);
            // Validates the values of the prereq patches; any Throwable becomes NOT_EXECUTED.
            return prereqResultToInt(PQSession.checkForInputValuesAndPrint(context.getOracleHome(),patchObjects));
        }catch(Throwable e) {
            return new StatusCheck(NOT_EXECUTED, e.getMessage());
        }
        finally
        {
            OPatchUtils.enableConsoleOutput();
        }
    }

    // Records one check under its prereq key, or, when the caller asked to stop at the first
    // failure and this check FAILED, throws FailedPrereqException before recording it.
    // NOT_EXECUTED never stops a run and is stored like any other status, and a later result under
    // the same key replaces the earlier one.
    private void throwThrowableOnFail(boolean needThrowThrowableOnFirstFail, 
                OPatchPatchPrereq prereqObject, StatusCheck checkResult, HashMap validationResult) throws FailedPrereqException
    {
        if (needThrowThrowableOnFirstFail)
        {
            if(checkResult.getStatusCode() == FAILED)
            {
                throw new FailedPrereqException("Prerequisite " + prereqObject.toString() + " failed.");
            }
        }
        validationResult.put(prereqObject,checkResult);
    }

    /**
    * Runs all the rollback prereqs and prepares a hashMap of the detailed
    * result for each of the checks.
    * 
    * @param  needThrowThrowableOnFirstFail boolean value, true to throw 
    *         Throwable on First failed prereq check. Set as false, 
    *         user has to capture the results of checks from HashmMap
    * @return HashMap
    *        a HashMap of OPatchPatchPrereqs to StatusCheck objects.
    * @throws FailedPrereqException
    * @throws Throwable
    */
     public synchronized HashMap runAllRollbackPrereqs(boolean  needThrowThrowableOnFirstFail) throws FailedPrereqException, Throwable
    {    OPatchPatch[] prereqPatches = this.getContext().getPrereqPatches();
         this.getContext().getOracleHome();
         HashMap prereqResults = new HashMap();
         Throwable th = null;
         // Without prereq patches in the context the method throws at once; otherwise their IDs
         // are handed to PrereqAPI before any check runs.
         if ( prereqPatches != null && prereqPatches.length != 0)
         {
             ArrayList<String> patchesToApplyList = new ArrayList<String>();
             for(OPatchPatch prereqPatch : prereqPatches)
             {
                 patchesToApplyList.add(prereqPatch.getPatchId());
             }
             PrereqAPI.setPatchesToApplyList(patchesToApplyList);
             try{
                 // Checks run in a fixed order, each stored under its own key; when stopping at
                 // the first failure, checks after the failing one never run and their keys are
                 // absent from the map.
                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_INSTALLED_ONE_OFFS,
                               this.checkInstalledOneOffs(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE,
                               this.checkFusionAppsCompatible(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_PATCH_ROLLBACK_DEPENDENTS,
                                this.checkPatchRollbackDependents(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_ROLLBACKABLE, 
                                this.checkRollbackable(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,
                                this.checkActiveFilesAndExecutables(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME, 
                                this.checkActiveServices(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME,
                                this.checkCentralInventoryForOH(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION,
                                this.checkCentralInventoryForRWSession(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_LOCATION,
                                this.checkCentralInventoryLocation(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY, 
                                this.checkOracleHome(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE,
                                this.checkOraInstLocation(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_OUI_LOCATION,
                                this.checkOUILocation(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_OUI_VERSION_COMPATIBLE,
                                this.checkOUIVersionCompatible(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION,
                                this.checkMinimumOpatchVersion(), prereqResults );

                 throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_USER_ADMIN_PRIVILEGE,
                                this.checkUserAdminPrivilege(), prereqResults );
                 // Three more checks run only when OPatchEnv allows continuing on prereq failure,
                 // as NRollbackReportForAllPrereqs sets before calling this method.
                 if(OPatchEnv.isContinueOnPrereqFailure()){
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_DB_INSTANCE_UP,
                             this.checkDBInstanceUp(), prereqResults );

                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE,
                             this.checkSystemCommandAvailable(), prereqResults );

                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_ROLLBACK_SID,
                             this.checkRollbackSid(), prereqResults );
                 }
            }
            catch(Throwable t)
            {
                // The throwable, whether FailedPrereqException or an error from a check, is held
                // so the collected results can be logged before it is rethrown.
                th = t;
            }
            finally {
            	// The held throwable is logged wrapped in a RuntimeException, then the partial
            	// results are logged, then it is rethrown unchanged.
            	if(th != null)
        	OLogger.printStackTrace(new RuntimeException(th));

                if (prereqResults != null)
                {
                    OLogger.justlog(OLogger.INFO,
                            "\n------- Final Rollback Prerequisite checks status "
                                + "-------\n ");
                    OLogger.justlog(OLogger.INFO, prereqResults.toString());
                }

                if(th != null)
                    throw th;

            }
         }
         else
         {
            throw new FailedPrereqException("Please set patches (OPatchPatch objects) " +
            		"in OPatchContext to test for rollback pre-requisites.");
         }
         return prereqResults;
    }

     // Backs up files for a system rollback of every prereq patch not listed in the cached no-op
     // file pi_noOps.txt, then writes "true" to do_backup.txt. Any failure, including the
     // BackupFailureException made from a RuntimeException, is logged and "false" is written
     // instead, so the method does not throw for these failures.
     private synchronized void backupForRollbackForTwoPhase() {
       NApplyDataSerializer serializer = new NApplyDataSerializer();
       String oh = this.getContext().getOracleHome();
       OPatchPatch[] patches = this.getContext().getPrereqPatches();
       try {
         String[] noopPatchIDs = serializer.deserializeNoOpCheckResult(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "pi_noOps.txt");

         for (OPatchPatch patch: patches) {
           // Patches whose ID appears in the cached no-op list are skipped because they have
           // nothing to back up.
           if (OPatchUtils.checkNoOpId(noopPatchIDs, patch)) {
               continue;
           } else {
               PatchObject po = patch.po;
               try {
                 //backup files for system roll-back
                 OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: Start back up files for system roll-back. ");
                 // Each patch object backs up under the session name "ApplySession"; a
                 // RuntimeException becomes BackupFailureException keeping message, cause and
                 // stack trace, which the outer catch then logs.
                 po.backupForRollback(oh, "ApplySession");
                 OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: End back up files for system roll-back. ");
               } catch (RuntimeException e) {
                 OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: backupForRollback() throws RuntimeException. ");
                 BackupFailureException b1 = new BackupFailureException(e.getMessage(), e.getCause());
                 b1.setStackTrace(e.getStackTrace());
                 throw b1;
               }
           }
         }

         OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: Save backupForRollback status (true) into disk. ");
         // "true" is written only after every non-no-op patch backed up, so a partial backup never
         // records success.
         serializer.serializeBackUpStatus(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "do_backup.txt", "true");
       } catch (Throwable t) {
         OLogger.printStackTrace(t);
         try {
           // A failure writing the "false" status is only logged.
           serializer.serializeBackUpStatus(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "do_backup.txt", "false");
         } catch (IOException e) {
           OLogger.printlnOnLog("OPatch failed to store do_backup.txt");
         }
       }
     }

     // Decides whether cached apply prereq results may be reused: the installed one-offs and the
     // prereq patches' entries must pass ProcessFileVersions.validateResult, and prereq_result.txt
     // must exist in the prereq result location. An error while reading the installed one-offs
     // returns false, forcing a full run.
     private synchronized boolean canSkipPrereqChecks() {
       ProcessFileVersions proc = new ProcessFileVersions();
       String oh = this.getContext().getOracleHome();
       OPatchPatch[] prereqPatches = this.getContext().getPrereqPatches();

       OneOffEntry[] pohs = new OneOffEntry[0];
       // One entry per prereq patch, in the context's order, taken from each patch's one-off
       // entry.
       OneOffEntry[] pis = new OneOffEntry[prereqPatches.length];

       for (int i = 0; i < prereqPatches.length; i++)
       {
         OneOffEntry pi = prereqPatches[i].patch;
         pis[i] = pi;
       }

       boolean oneOffsValid =  false;
       try {
         pohs = PrereqAPI.getInstalledOneOff(oh);
       } catch (Throwable e) {
         OLogger.printlnOnLog("Converting Throwable to RuntimeException");
         RuntimeException re = new RuntimeException(e.getMessage());
         re.setStackTrace(e.getStackTrace());
         return false;
       }
       oneOffsValid = proc.validateResult(oh, pohs, pis);

       // the cached prereq results must also exist
       File pr = new File(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "prereq_result.txt");
       boolean prereqFileExists = pr.exists();

       // Both conditions are required; e.g. a valid patch set whose result file was removed by a
       // later apply still forces a full run.
       return oneOffsValid && prereqFileExists;
     }

     // True only when every StatusCheck in the map has code 0 (PASSED); NOT_EXECUTED counts as a
     // failure here, and an empty map gives true.
     public synchronized boolean checkPrereqResults(HashMap prereqResults) {
       for (Iterator it = prereqResults.entrySet().iterator(); it.hasNext();) {
         Map.Entry entry = (Map.Entry) it.next();
         StatusCheck re = (StatusCheck) entry.getValue();
         if (re.getStatusCode() != 0) {
           return false;
         }
       }
       return true;
     }

     /**
      * Runs all the apply pre-reqs and returns a hashmap of each of the checks
      * result.
      *
      * @param  needThrowThrowableOnFirstFail boolean value, true to throw 
      *         Throwable on First failed prereq check. Set as false, 
      *         user has to capture the results of checks from HashmMap
      * @return HashMap
      *        a HashMap of OPatchPatchPrereqs to StatusCheck objects.
      * @throws FailedPrereqException
      * @throws Throwable
      */
     public synchronized HashMap runAllApplyPrereqs(boolean needThrowThrowableOnFirstFail, OPatchSnowballPatchingMode mode) throws FailedPrereqException, Throwable
     {

       // Log setup comes first so the entry line lands in the session log.
       OPatchSDK.initLogFileIfUninitialized(OPatchEnv.getOracleHome());
       OLogger.justlog(OLogger.INFO, "ENTERING METHOD: runAllApplyPrereqs"
           + "(boolean needThrowThrowableOnFirstFail, OPatchSnowballPatchingMode mode)");

       String oh = this.getContext().getOracleHome();
       HashMap prereqResults = new HashMap();
       NApplyDataSerializer serializer = new NApplyDataSerializer();
       // canSkipPrereqChecks only vouches that the patch set matches and the result file exists;
       // the parse below decides the rest.
       boolean skipPrereq = canSkipPrereqChecks();
       // skip prereq check ONLY if all the following conditions happen together,
       // 1) all patches have been validated
       // 2) cached results exist
       // 3) cached results is valid when deserialization 

       if (skipPrereq) {
         try {
           // When the cache parses, only the active-file and active-service checks run again and
           // their fresh results overwrite the cached entries; a FailedPrereqException from them
           // is caught below like a parse error and leads to a full run.
           prereqResults = serializer.deserializePrereqResult(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "prereq_result.txt");
           if (prereqResults != null) {
             
             OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: Skip prereq checks, re-use cached prereq results. \n");

             // The checks on active files/active services are always re-run.
             OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: Re-run prereq checks that relate to active file/active services. \n");
             throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,
                this.checkActiveFilesAndExecutables(), prereqResults );

             throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME,
                this.checkActiveServices(), prereqResults );

             OLogger.printlnOnLogAndVerbose("FA_TWO_PHASE: Finish all prereq checks. \n");
             OLogger.justlog(OLogger.INFO, "\n------- Final Apply Prerequisite checks status -------\n ");
             OLogger.justlog(OLogger.INFO, prereqResults.toString());
           } else {
             // A null parse result also forces the full run.
             skipPrereq = false;
           } 
         } catch (Throwable t) {
           OLogger.printlnOnLog("OPatch failed to parse prereq_result.txt, re-run all prereq checks");
           skipPrereq = false;
         }
       }

       // A full run happens when the cache could not be used, or, with CAS on, when the saved
       // two-phase state does not match the prereq patches, even after a successful read of the
       // cache.
       boolean isCAS  = OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS);

       if (!skipPrereq || (isCAS && !hasRunPhaseOne(this.getContext().getPrereqPatches()))) {
         // The two-phase flag is set for the run and unset at the end of this block.
         OPatchEnv.setFATwoPhase();
         
         if (!isCAS)
         {
           // Without CAS the plain overload runs every apply check in its fixed order.
           prereqResults =  this.runAllApplyPrereqs(needThrowThrowableOnFirstFail);
         }
         else
         {
           OLogger.printlnOnLogAndVerbose("runAllApplyPrereqs:: run CAS NApply phase1 to shadow OH");
           // With CAS, phase one of napply runs with phase-one reporting on; the finally then
           // runs, in validate mode, every check that phase one did not record in OUSession's
           // results, and turns reporting off.
           OUSession.setNeedThrowThrowableOnFirstFail(needThrowThrowableOnFirstFail);

           OUSession.setPhaseOneReport(true);
           try {
             runCASNApply();
           }finally {
               prereqResults = this.runAllOrValidatePrereqs(needThrowThrowableOnFirstFail, false);
               OUSession.setPhaseOneReport(false);
           }
         }
         try {
           OLogger.printlnOnLog("FA_TWO_PHASE: Save prereq checks results into disk. \n");
           // Results are saved to prereq_result.txt for the next call; a write failure is only
           // logged and the results are still returned.
           serializer.serializePrereqResult(OPatchEnv.getPrereqResultFileLoc(oh) + File.separator + "prereq_result.txt", prereqResults);
         } catch (IOException e) {
           OLogger.printlnOnLog("OPatch failed to store prereq_result.txt");
         }
         OPatchEnv.unsetFATwoPhase();
       }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: runAllApplyPrereqs"
            + "(boolean needThrowThrowableOnFirstFail, OPatchSnowballPatchingMode mode)");
       return prereqResults;
     }

     // Returns false at the first FAILED check and true otherwise. The three no-op keys are
     // skipped, so their FAILED status never blocks, and NOT_EXECUTED counts as passed here,
     // unlike checkPrereqResults.
     private synchronized boolean checkIfPrereqsPassed(HashMap prereqResults)
     {
         OLogger.printlnOnLogAndVerbose("checkIfPrereqsPassed:: check if all prereqs passed.");

         Iterator iterator = prereqResults.keySet().iterator();
         while (iterator.hasNext())
         {
           OPatchPatchPrereq key = (OPatchPatchPrereq) iterator.next();
           if(key.equals(OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES)
                   || key.equals(OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES)
                   || key.equals(OPatchPatchPrereq.CHECK_NO_OPERATION_PATCHES)){
               continue;
           }
           StatusCheck statusCheck = (StatusCheck) prereqResults.get(key);
           if (statusCheck.getStatusCode() == StatusCheck.FAILED)
           {
               StringBuffer tBuff       = new StringBuffer("This prereq: ");
               tBuff.append(key.toString());
               tBuff.append(" failed. OPatch won't run CAS napply phase1. ");
               OLogger.printlnOnLogAndVerbose(tBuff.toString());
               return false;
           }
       }
       return true;
     }


    // Writes the prereq patches' locations into the work sheet, registers it with OUSession, saves
    // the home and patch state, and runs the napply phase-one preparation of OPatchOverCAS with
    // the CAS flow flag on. The flag is cleared, CAS cleaned up and console output restored in
    // every case. An ExitTwoPhaseException ends the call quietly and other failures stop at the
    // outer catch, so only a missing patch list reaches the caller, as FailedPrereqException.
    private synchronized void runCASNApply() throws FailedPrereqException 
    {
        OLogger.printlnOnLogAndVerbose("runCASNApply:: OPatch SDK calls CAS NApply phase1");

        new NApplyDataSerializer();

        String oh = this.getContext().getOracleHome();
        String logFile ="";
        // The stored log path is cleared, as in the other run methods.
        this.lastTargetExeLogFile = "";

        OPatchPatch[] patches = this.getContext().getPrereqPatches();
        // An empty or null prereq list is refused with FailedPrereqException before any file is
        // written.
        if ( patches != null && patches.length != 0)
        {
            try
            {
                this.lastTargetExeLogFile = logFile;

                // generate the opatch work sheet.
                String workSheetLoc = getWorkSheet(oh);
                OLogger.printlnOnLogAndVerbose("runCASNApply:: Get worksheetloc for incoming patches from " + workSheetLoc);
                File wsObj = new File(workSheetLoc);
                // One patch location per line in the context's order, the same format NApply uses.
                FileWriter fw = new FileWriter(wsObj);
                PrintWriter pw = new PrintWriter(fw);
                for (int i = 0; i < patches.length; i++)
                {
                    String patchLocation = patches[i].getPatchLocation();
                    OLogger.printlnOnLogAndVerbose("runCASNApply:: This incoming patch is " + patchLocation);
                    pw.println(patchLocation);
                }
                pw.flush();
                fw.close();
                pw.close();

                // The work-sheet path is handed to OUSession so phase one reads these patch
                // locations.
                OUSession.setPatchBaseFile(workSheetLoc);

                try
                {
                  OLogger.printlnOnLogAndVerbose("runCASNApply:: serialize current OH and pi status, and run napply phase1");

                  OLogger.disableConsoleOutput(false);
                  OPatchOverCASUtil.serializeData(oh, patches);
                  NApplyData.setPrereqPatchObject(OPatchPatchUtil.convertPatches(patches));
                  // The CAS flow flag is on only while the preparation runs; the finally turns it
                  // off.
                  OPatchEnv.setCASFlow(true);
                  OPatchOverCAS.INSTANCE.prepareTwoPhasePatching(TwoPhaseOperations.NAPPLY);
                } catch(Throwable e)
                {
                  // ExitTwoPhaseException ends phase one without an error; its message is logged
                  // and the method returns, with the finally still run.
                  if (e instanceof ExitTwoPhaseException) {
                    OLogger.printlnOnLog(e.getMessage());
                    return;
                  }
                  OLogger.printlnOnLog("napply phase1 in validation fails");
                  e.printStackTrace();
                  throw e;
                } finally {
                  OPatchEnv.setCASFlow(false);
                  OPatchOverCAS.INSTANCE.cleanupCAS();

                  OLogger.enableConsoleOutput(false);
                }
            }
            catch (Throwable t)
            {
              // Errors from writing the sheet or from phase one end here after logging, so the
              // caller goes on to the validate-mode checks.
              OLogger.printStackTrace(t);
            }
        }
        else
        {
           throw new FailedPrereqException("Please set patches (OPatchPatch objects)"+
                                   " in OPatchContext to test for apply pre-requisites.");
        }
    }
    // Writes each prereq's numeric value with its status code and result text to standard output,
    // followed by a blank line; entries come in the HashMap's iteration order.
    private void print(HashMap PR) {
      for (Object prereqname: PR.keySet()) {
        OPatchPatchPrereq pr = (OPatchPatchPrereq)prereqname;
        int pValue = pr.getValue();
        StatusCheck sc = (StatusCheck)PR.get(pr);
        int rStatus = sc.getStatusCode();
        String rResult = sc.getResult();
        System.out.println(pValue + " --- " + "< " + rStatus + " , " + rResult + " >");
        System.out.println("\n");
      }
    }

    /**
    * Runs all the apply pre-reqs and returns a hashmap of each of the checks
    * result.
    * 
    * @param  needThrowThrowableOnFirstFail boolean value, true to throw 
    *         Throwable on First failed prereq check. Set as false, 
    *         user has to capture the results of checks from HashmMap
    * @return HashMap
    *        a HashMap of OPatchPatchPrereqs to StatusCheck objects.
    * @throws FailedPrereqException
    * @throws Throwable
    */
    public synchronized HashMap runAllApplyPrereqs(boolean needThrowThrowableOnFirstFail)
    throws FailedPrereqException, Throwable
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: runAllApplyPrereqs"
                + "(boolean needThrowThrowableOnFirstFail)");
        HashMap prereqResults = null;
        try{
            // Runs every apply check through runAllOrValidatePrereqs in run-all mode, so none is
            // skipped for an existing key.
            prereqResults = runAllOrValidatePrereqs(needThrowThrowableOnFirstFail, true);
        }catch(Throwable t){
            // The catch only rethrows; the finally logs the exit line on both paths.
            throw t;
        }finally{
            OLogger.justlog(OLogger.INFO, "EXITING METHOD: runAllApplyPrereqs"
                    + "(boolean needThrowThrowableOnFirstFail)");
        }
        return prereqResults;
    }

    // Shared body of the apply prereq runs. In run-all mode every check runs into a new map; in
    // validate mode the map comes from OUSession.getApplyPrereqResults and each check runs only
    // when its key is missing. Checks follow a fixed order, the last three only when continuing on
    // prereq failure is enabled, and a missing prereq patch list throws FailedPrereqException.
    private HashMap runAllOrValidatePrereqs(boolean needThrowThrowableOnFirstFail, boolean isRunAllPrereqs) throws FailedPrereqException, Throwable
    {
         OPatchPatch[] prereqPatches = this.getContext().getPrereqPatches();
         this.getContext().getOracleHome();
         HashMap prereqResults = new HashMap();
         Throwable th = null;
         if ( prereqPatches != null && prereqPatches.length != 0)
         {
              // In validate mode the OUSession map is filled in place, so results added here are
              // seen by anything else holding that map.
              if(!isRunAllPrereqs){
                  prereqResults = OUSession.getApplyPrereqResults();
              }
              ArrayList<String> patchesToApplyList = new ArrayList<String>();
              for(OPatchPatch prereqPatch : prereqPatches)
              {
                  patchesToApplyList.add(prereqPatch.getPatchId());
              }
              // The patch IDs are handed to PrereqAPI before any check runs, so every check sees
              // the same list.
              PrereqAPI.setPatchesToApplyList(patchesToApplyList);
              try{
                  // Each block runs its check unless validate mode already holds a result for that
                  // key; e.g. if phase one recorded CHECK_PATCH_APPLICABLE, that check is skipped
                  // and only the missing keys run.
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE, 
                                this.checkFusionAppsCompatible(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,
                                this.checkActiveFilesAndExecutables(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME)) 
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME,
                                this.checkActiveServices(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_PATCH_APPLICABLE))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_PATCH_APPLICABLE,
                                this.checkApplicable(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME,
                                this.checkCentralInventoryForOH(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION,
                                this.checkCentralInventoryForRWSession(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_LOCATION))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_LOCATION,
                                this.checkCentralInventoryLocation(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME,
                                this.checkForIdenticalPatchInOracleHome(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES,
                                this.checkConflictAmongPatches(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME,
                                this.checkConflictAgainstOH(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_IF_ORACLE_HOME_ALREADY_LOCKED_FOR_PATCHING))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_IF_ORACLE_HOME_ALREADY_LOCKED_FOR_PATCHING,
                                this.checkIfOHLockedForPatching(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY,
                                this.checkOracleHome(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE, 
                            this.checkOraInstLocation(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_OUI_LOCATION)) 
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_OUI_LOCATION,
                                this.checkOUILocation(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_OUI_VERSION_COMPATIBLE))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_OUI_VERSION_COMPATIBLE,
                                this.checkOUIVersionCompatible(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM,
                                this.checkPatchApplicableOnCurrentPlatform(), prereqResults );
                  }
                  // checkPatchApplyDependents can throw OPatchException for an invalid path from
                  // getBeaHomePath; the catch below holds it, logs the results, and rethrows it.
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_PATCH_APPLY_DEPENDENTS))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_PATCH_APPLY_DEPENDENTS,
                                this.checkPatchApplyDependents(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_PATCH_SHIPHOME))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_PATCH_SHIPHOME, 
                            this.checkPatchShipHome(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES,
                                this.checkRequiredLibs(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE,
                                this.checkSystemCommandAvailable(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_SYSTEM_SPACE))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_SYSTEM_SPACE,
                                this.checkSystemSpace(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION,
                                this.checkMinimumOpatchVersion(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_PATCHING_MODEL))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_PATCHING_MODEL,
                                this.checkPatchingModel(), prereqResults );
                  }
                  // The three no-op checks call the same method with different options, each
                  // stored under its own key.
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES,
                                this.checkForNooppatches(CheckNoOpPatchesOption.IF_ALL_NO_OPS), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES,
                                this.checkForNooppatches(CheckNoOpPatchesOption.IF_SOME_NO_OPS), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_NO_OPERATION_PATCHES))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_NO_OPERATION_PATCHES,
                                this.checkForNooppatches(CheckNoOpPatchesOption.IF_NONE_NO_OPS), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_IF_REQUIRED_DELETE_ACTION_EXIST))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_IF_REQUIRED_DELETE_ACTION_EXIST,
                                this.checkIfRequiredDeleteActionExist(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES,
                                this.checkForInputValues(), prereqResults );
                  }
                  if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_USER_ADMIN_PRIVILEGE))
                  {
                     throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_USER_ADMIN_PRIVILEGE,
                                this.checkUserAdminPrivilege(), prereqResults );
                  }
                  // These three run only with continue-on-prereq-failure enabled in OPatchEnv, as
                  // NApplyReportForAllPrereqs sets before calling runAllApplyPrereqs(false).
                  if(OPatchEnv.isContinueOnPrereqFailure()){
                      if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPATIBLE))
                      {
                          throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPATIBLE,
                                  this.checkPatchsetUpdateCompatible(), prereqResults );
                      }
                      if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPONENTS))
                      {
                          throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPONENTS,
                                  this.checkPatchsetUpdateComponents(), prereqResults );
                      }
                      if(isRunAllPrereqs || !isKeyExist(prereqResults, OPatchPatchPrereq.CHECK_DB_INSTANCE_UP))
                      {
                          throwThrowableOnFail(needThrowThrowableOnFirstFail,OPatchPatchPrereq.CHECK_DB_INSTANCE_UP,
                                  this.checkDBInstanceUp(), prereqResults );
                      }
                  }
              }
              catch(Throwable t)
              {
                  // The throwable is held so the partial results are logged before it is rethrown.
                  th = t;
              }
              finally
              {
              	// The held throwable is logged wrapped in a RuntimeException, then the results,
              	// then it is rethrown unchanged.
              	if(th != null)
                  OLogger.printStackTrace(new RuntimeException(th));
                if (prereqResults != null)
                {
                    OLogger.justlog(OLogger.INFO,
                            "\n------- Final Apply Prerequisite checks status "
                                + "-------\n ");
                    OLogger.justlog(OLogger.INFO, prereqResults.toString());
                }
                if(th != null)
                   throw th;
              }
              // Reached only when no check threw.
              return prereqResults;
         }
         else
         {
            // Thrown when the context holds no prereq patches, before any check runs.
            throw new FailedPrereqException("Please set patches (OPatchPatch objects)"+
                                    " in OPatchContext to test for apply pre-requisites.");
         }
    }


    /**
    * Returns the context of this OPatch SDK handle.
    * 
    * @return OPatch Context with respect to this handle
    */
    public OPatchContext getContext()
    {
        // The same context object is shared with callers; flags set on it here or by them are read
        // by later operations.
        return this.context;
    }

    // Writes the work sheet for a composite-aware apply or rollback. Patches with a non-empty
    // active constituent contribute that constituent ID, a patch whose own ID equals one of those
    // IDs is taken as its composite, and patches without one are plain one-offs. More than one
    // distinct constituent ID is refused. For apply, one-off locations come first, then each
    // composite's parent directory; for rollback, the language-qualified IDs of one-offs, then of
    // composites.
    private synchronized void compositeAdapter(boolean napply, OPatchPatch[] patches)
    throws OPatchException
    {

        HashSet<String> activeConstituents = new HashSet<String>();
        ArrayList<OPatchPatch> activeComposites = new ArrayList<OPatchPatch>();
        ArrayList<OPatchPatch> oneOffs = new ArrayList<OPatchPatch>();

        for (OPatchPatch patch: patches)
        {
            if (!patch.getActiveConstituent().equals(""))
            {
                activeConstituents.add(patch.getActiveConstituent());
            }
            else
            {
                oneOffs.add(patch);
            }
        }

        // A second pass is needed because a composite can appear in the array before the patches
        // that name it.
        for (OPatchPatch patch: patches)
        {
            String patchId = patch.getPatchId();
            if (activeConstituents.contains(patchId))
            {
                activeComposites.add(patch);
            }
        }

        try
        {
            // The check runs before the sheet is opened, so a refused call leaves the previous
            // sheet unchanged.
            if (activeConstituents.size() > 1) {
                throw new Exception("OPatchSDK only support one composite in NApply/NRollback session.");
            }

            // generate the opatch work sheet.
            String workSheetLoc = getWorkSheet(this.getOracleHome());
            File wsObj = new File(workSheetLoc);
            FileWriter fw = new FileWriter(wsObj);
            PrintWriter pw = new PrintWriter(fw);

            if (napply)
            {
                for (OPatchPatch oneOff: oneOffs)
                {
                    String patchLocation = oneOff.getPatchLocation();
                    pw.println(patchLocation);
                }

                for (OPatchPatch oneOff: activeComposites)
                {
                    String patchLocation = oneOff.getPatchLocation();
                    // A composite is listed by the parent directory of its location, e.g. a
                    // location /stage/comp/12345 is written as /stage/comp.
                    pw.println(new File(patchLocation).getParent());
                }
            }
            else
            {
                for (OPatchPatch oneOff: oneOffs)
                {
                    String patchID = oneOff.getPatchLanguageId();
                    pw.println(patchID);
                }

                for (OPatchPatch oneOff: activeComposites)
                {
                    String patchID = oneOff.getPatchLanguageId();
                    pw.println(patchID);
                }
            }

            pw.flush();
            fw.close();
            pw.close();
        }catch(Exception e)
        {
            // Any failure, including the refusal, reaches the caller as OPatchException with the
            // original trace.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    // Runs napply in report mode: options are copied onto the context and OPatchEnv,
    // compositeAdapter writes the work sheet, the report is registered with OUSession, and "
    // -report" is added to the command. Failures do not propagate; they are logged and added to
    // the report as a FAILED CHECK_NAPPLY_REPORT_PREREQS result. The finally resets the flags it
    // set, except noRelink and local, and rebuilds the copy-version map.
    public synchronized IAnalysisReport NApplyReport(OPatchPatch[] patches, 
                                        OPatchNApplyOptions options) 
                                                        throws FailedPrereqException, OPatchException 
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: "
                + "NApplyReport(OPatchPatch[] patches,OPatchNApplyOptions options)");
        // A default report exists before the real one is built, so the catch has an object to
        // record into when the constructor itself throws.
        IAnalysisReport report = new OPatchAnalysisReport();
        try{
            report = new OPatchAnalysisReport(patches,this,options);
            if (options != null)
            {
                this.getContext().skipConflict = options.getskipConflict();
                this.getContext().forceConflict = options.getforceConflict();
                this.getContext().optimize = options.getOptimize();
                this.getContext().noRelink = options.getNoRelink();
                this.getContext().autorollback_subsets = options.getAutorollbackSubsets();
                this.getContext().ohInstanceUp = options.isOhInstanceUp();
                // ohInstanceUp is kept in both the context and OPatchEnv, and the finally resets
                // both.
                OPatchEnv.setOhInstanceUp(options.isOhInstanceUp());
                this.getContext().local = options.isLocal();
            }
            // Per-run state is reset as in NApply before the sheet is written.
            OPatchACL.setUserSuppliedPatchIDs(this, new String[0]);
            OUSession.resetPHBaseDir();
            OPatchEnv.setOneOffToRoll(new OneOffEntry[0]);
            StringBuffer cmdOptionStr = new StringBuffer("");
            // The path is read before compositeAdapter writes the same file, since both come from
            // getWorkSheet for this home.
            String workSheetLoc = getWorkSheet(this.getOracleHome());
            compositeAdapter(true, patches);
            cmdOptionStr.append(PATCH_BASE_FILE);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(workSheetLoc);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(context.getOtherArgs());
            // The report flag is added after the other arguments, giving "-phBaseFile <sheet>
            // <other args> -report".
            cmdOptionStr.append(" -report");
            this.lastTargetExeLogFile = "";
            OPatchDeployAction.resetCopyVerHashMap();
            // The report is registered before the run starts, so the napply session can fill it.
            OUSession.setIAnalysisReport(report);
            OPatchSDK.NApply(this.getOracleHome(), cmdOptionStr.toString());
        }catch(Throwable e){
            OLogger.printStackTrace(e);
            // The cast holds because report is always an OPatchAnalysisReport, either the default
            // or the constructed one.
            OPatchAnalysisReport ereport = (OPatchAnalysisReport)report;
            ereport.addOPatchPatchPrereqResult(OPatchPatchPrereq.CHECK_NAPPLY_REPORT_PREREQS, 
                    PrereqResult.getPrereqResult(PrereqResult.ExecuteStatus.FAILED, e.getMessage()));
        }finally{
            // Must reset variable.
            try{
                this.getContext().skipConflict = false;
                this.getContext().forceConflict = false;
                this.getContext().optimize = false;
                this.getContext().autorollback_subsets = false;
                this.getContext().ohInstanceUp = false;
                OPatchEnv.setOhInstanceUp(false);
                // The copy-version map is rebuilt from the home even after a failed report; a
                // failure there is only logged.
                OPatchDeployAction.setCopyVerHashMap(this.getContext().getOracleHome());
            }
            catch(OPatchException e){
                OLogger.printStackTrace(e);
            }
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: "
                + "NApplyReport(OPatchPatch[] patches,OPatchNApplyOptions options)");
        return report;
    }

    // Without options, or with continue-on-prereq-failure off, this is just NApplyReport.
    // Otherwise the options are copied to both the context and OPatchEnv, the work sheet and
    // report are prepared, and instead of running napply the full list of apply prereqs runs
    // without stopping on a failure. Errors are recorded in the report, and the finally clears the
    // flags it set in the context and OPatchEnv.
    public synchronized IAnalysisReport NApplyReportForAllPrereqs(OPatchPatch[] patches, OPatchNApplyOptions options) throws FailedPrereqException, OPatchException
    {
        if(options == null || !options.continueOnPrereqFailure())
            return NApplyReport(patches, options);

        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: "
                + "NApplyReportForPrereqs(OPatchPatch[] patches,OPatchNApplyOptions options)");
        IAnalysisReport report = new OPatchAnalysisReport();
        try{
            report = new OPatchAnalysisReport(patches,this,options);
            if (options != null)
            {
                this.getContext().skipConflict = options.getskipConflict();
                this.getContext().forceConflict = options.getforceConflict();
                this.getContext().optimize = options.getOptimize();
                this.getContext().ohInstanceUp = options.isOhInstanceUp();
                this.getContext().continueOnPrereqFailure = options.continueOnPrereqFailure();
                OPatchEnv.setOhInstanceUp(options.isOhInstanceUp());
                // OPatchEnv takes the flags as well as the context because the prereq checks read
                // them from OPatchEnv.
                OPatchEnv.setContinueOnPrereqFailure(options.continueOnPrereqFailure());
                OPatchEnv.setForceConflict(options.getforceConflict());
                OPatchEnv.setIgnoreConflict(options.getskipConflict());
                OPatchEnv.setOptimize(options.getOptimize());
                this.getContext().local = options.isLocal();
            }

            OPatchACL.setUserSuppliedPatchIDs(this, new String[0]);
            OUSession.resetPHBaseDir();
            OPatchEnv.setOneOffToRoll(new OneOffEntry[0]);
            // The work sheet is written even though napply itself does not run on this path.
            compositeAdapter(true, patches);
            this.lastTargetExeLogFile = "";
            OPatchDeployAction.resetCopyVerHashMap();
            OUSession.setIAnalysisReport(report);
            // The flag was just set from the options, so the prereq run follows whenever this
            // branch was entered.
            if( OPatchEnv.isContinueOnPrereqFailure()){
                // The patches become the context's prereq list for apply, which every apply check
                // reads.
                getContext().setPrereqPatchesToTest(patches,true);
                // False means no check stops the run, so the report collects every result.
                this.runAllApplyPrereqs(false);
            }
        }catch(Throwable e){
            OLogger.printStackTrace(e);
            OPatchAnalysisReport ereport = (OPatchAnalysisReport)report;
            ereport.addOPatchPatchPrereqResult(OPatchPatchPrereq.CHECK_NAPPLY_REPORT_PREREQS,
                    PrereqResult.getPrereqResult(PrereqResult.ExecuteStatus.FAILED, e.getMessage()));
        }finally{
            // Must reset variable.
            try{
                this.getContext().skipConflict = false;
                this.getContext().forceConflict = false;
                this.getContext().optimize = false;
                this.getContext().ohInstanceUp = false;
                this.getContext().continueOnPrereqFailure = false;
                OPatchEnv.setOhInstanceUp(false);
                // Every flag set above in OPatchEnv is reset here, so the next operation starts
                // with continue-on-prereq-failure off.
                OPatchEnv.setContinueOnPrereqFailure(false);
                OPatchEnv.setForceConflict(false);
                OPatchEnv.setIgnoreConflict(false);
                OPatchEnv.setOptimize(false);
                OPatchDeployAction.setCopyVerHashMap(this.getContext().getOracleHome());
            }
            catch(OPatchException e){
                OLogger.printStackTrace(e);
            }
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: "
                + "NApplyReportForPrereqs(OPatchPatch[] patches,OPatchNApplyOptions options)");
        return report;
    }

    /**
    * Applies the patches of the given report.
    * 
    * @param report
    *        report holding the patches to apply and the options.
    * @throws OPatchException
    */
    public synchronized void NApply(IAnalysisReport report)
    throws OPatchException
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NApply(IAnalysisReport report)");
        // The patches come from the report's apply list, so a report built by NApplyReport can be
        // applied afterwards with the options it carried.
        List<OPatchPatch> arrPatches = report.getNApplyPatches();
        OPatchPatch[] patches = new OPatchPatch[arrPatches.size()];
        arrPatches.toArray(patches);
        try
        {
            // Setting up parameters
            if (report.getOptions() != null)
            {
                // The context flags are overwritten only when the report carries options;
                // otherwise their current values are used.
                OPatchNApplyOptions options = report.getOptions();
                this.getContext().skipConflict = options.getskipConflict();
                this.getContext().forceConflict = options.getforceConflict();
                this.getContext().optimize = options.getOptimize();
                this.getContext().autorollback_subsets = options
                .getAutorollbackSubsets();
                this.getContext().local = options.isLocal();
                this.getContext().noRelink = options.getNoRelink();
            }
            OPatchACL.setUserSuppliedPatchIDs(this, new String[0]);
            OUSession.resetPHBaseDir();
            OPatchEnv.setOneOffToRoll(new OneOffEntry[0]);
            StringBuffer cmdOptionStr = new StringBuffer("");
            String workSheetLoc = getWorkSheet(this.getOracleHome());
            // compositeAdapter writes the sheet, so composites are listed by their parent
            // directory here as in the report run.
            compositeAdapter(true, patches);
            cmdOptionStr.append(PATCH_BASE_FILE);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(workSheetLoc);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(context.getOtherArgs());
            OPatchDeployAction.resetCopyVerHashMap();
            try
            {
                // The command is the same as in NApply but without "-report", so the apply really
                // runs.
                OPatchSDK.NApply(this.getOracleHome(), cmdOptionStr.toString());
            }
            finally
            {
                try
                {
                    // Flags are cleared after the run, while noRelink and local keep the values
                    // taken from the options.
                    this.getContext().skipConflict = false;
                    this.getContext().forceConflict = false;
                    this.getContext().optimize = false;
                    this.getContext().autorollback_subsets = false;
                    OPatchDeployAction.setCopyVerHashMap(this.getContext()
                            .getOracleHome());
                }
                catch (OPatchException e)
                {
                   // ignore
                }
            }
        }
        catch (Exception e)
        {
            // All failures reach the caller as OPatchException with the original trace.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        catch (Throwable e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: NApply(IAnalysisReport report)");
    }

    /**
    * Rolls back the patches of the given report.
    * 
    * @param report
    *        report holding the patches to roll back and the options.
    * @throws OPatchException
    */
    public synchronized void NRollback(IAnalysisReport report)
    throws OPatchException
    {
        // The patches come from the report's rollback list, written to the sheet by
        // compositeAdapter as language-qualified IDs.
        List<OPatchPatch> arrPatches = report.getNRollbackPatches();
        OPatchPatch[] patches = new OPatchPatch[arrPatches.size()];
        arrPatches.toArray(patches);
        try
        {
            // Setting up the variables
            if (report.getNRollbackOptions() != null)
            {
                // Only optimize, noRelink and autorollback_subsets are taken from the rollback
                // options.
                OPatchNRollbackOptions options = report.getNRollbackOptions();
                this.getContext().optimize = options.getOptimize();
                this.getContext().noRelink = options.getNoRelink();
                this.getContext().autorollback_subsets = options
                .getAutorollbackSubsets();
            }
            StringBuffer cmdOptionStr = new StringBuffer("");
            String workSheetLoc = getWorkSheet(this.getOracleHome());
            compositeAdapter(false, patches);
            // Rollback passes the sheet with -idfile, since the sheet holds IDs rather than
            // locations.
            cmdOptionStr.append(ID_FILE_OPTION);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(workSheetLoc);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(context.getOtherArgs());
            this.lastTargetExeLogFile = "";
            OPatchDeployAction.resetCopyVerHashMap();
            try
            {
                OPatchSDK.NRollback(this.getOracleHome(), cmdOptionStr
                        .toString());
            }
            finally
            {
                try
                {
                    // optimize and autorollback_subsets are reset after the run, and the
                    // copy-version map is rebuilt with failures ignored.
                    this.getContext().optimize = false;
                    this.getContext().autorollback_subsets = false;
                    OPatchDeployAction.setCopyVerHashMap(this.getContext()
                            .getOracleHome());
                }
                catch (OPatchException e)
                {
                    // ignore
                }
            }
        }
        catch (Exception e)
        {
            // All failures reach the caller as OPatchException.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        catch (Throwable e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /**
    * Generates the report for the rollback of the given patches.
    * 
    * @return a report that gives the details on rollback operations of one-off
    *        patches
    * @throws FailedPrereqException 
    * @throws OPatchException 
    */
    public synchronized IAnalysisReport NRollbackReport(OPatchPatch[] patches) throws OPatchException, FailedPrereqException
    {
        // Delegates with no options, so the context flags keep their current values during the
        // report.
        return this.NRollbackReport(patches, null);
    }

    /**
    * Generates the report for the rollback of the given patches.
    * 
    * @param options specific to the rollback 
    * @return a report that gives the details on rollback operations of one-off
    *        patches
    * @throws FailedPrereqException 
    * @throws OPatchException 
    */
    public synchronized IAnalysisReport NRollbackReport(OPatchPatch[] patches, OPatchNRollbackOptions options) throws OPatchException, FailedPrereqException
    {
        // Same flow as NApplyReport, but for rollback: the sheet holds IDs, the command uses
        // -idfile plus " -report", and failures are added to the report rather than thrown.
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NRollbackReport(OPatchPatch[] patches)");
        IAnalysisReport report = new OPatchAnalysisReport();
        try{
            report = new OPatchAnalysisReport(patches,this,options);

            if (options != null)
            {
                getContext().optimize = options.getOptimize();
                getContext().autorollback_subsets = options.getAutorollbackSubsets();
                getContext().local = options.isLocal();
                getContext().noRelink = options.getNoRelink();
                getContext().ohInstanceUp = options.isOhInstanceUp();
                // ohInstanceUp is set in both the context and OPatchEnv so both are cleared
                // together in the finally.
                OPatchEnv.setOhInstanceUp(options.isOhInstanceUp());
            }
            StringBuffer cmdOptionStr = new StringBuffer("");
            String workSheetLoc = getWorkSheet(this.getOracleHome());

            compositeAdapter(false, patches);

            cmdOptionStr.append(ID_FILE_OPTION);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(workSheetLoc);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(context.getOtherArgs());
            cmdOptionStr.append(" -report");
            this.lastTargetExeLogFile = "";
            OPatchDeployAction.resetCopyVerHashMap();
            OUSession.setIAnalysisReport(report);
            OPatchSDK.NRollback(this.getOracleHome(), cmdOptionStr.toString());
        }catch(Throwable e){
            OLogger.printStackTrace(e);
            OPatchAnalysisReport ereport = (OPatchAnalysisReport)report;
            ereport.addOPatchPatchPrereqResult(OPatchPatchPrereq.CHECK_NAPPLY_REPORT_PREREQS,
                    PrereqResult.getPrereqResult(PrereqResult.ExecuteStatus.FAILED, e.getMessage()));
         }finally{
            // Must reset variable.
            try{
                getContext().optimize = false;
                getContext().autorollback_subsets = false;
                getContext().ohInstanceUp = false;
                // After the report, local is set to true rather than restored to its earlier
                // value.
                getContext().local = true;
                OPatchEnv.setOhInstanceUp(false);
                OPatchDeployAction.setCopyVerHashMap(this.getContext().getOracleHome());
            }
            catch(OPatchException e){
                OLogger.printStackTrace(e);
            }
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: NRollbackReport(OPatchPatch[] patches)");
        return report;
    }

    /**
     * Generates the rollback report of the given patches with all the rollback
     * prereqs being run.
     *
     * @param options specific to the rollback
     * @return a report that gives the details on rollback operations of one-off
     *        patches
     * @throws FailedPrereqException
     * @throws OPatchException
     */
    public synchronized IAnalysisReport NRollbackReportForAllPrereqs(OPatchPatch[] patches, OPatchNRollbackOptions options) throws OPatchException, FailedPrereqException
    {
        // Without options, or with continue-on-prereq-failure off, this is just NRollbackReport.
        if(options == null || !options.continueOnPrereqFailure()){
            return NRollbackReport(patches, options);
        }

        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NRollbackReportForAllPrereqs(OPatchPatch[] patches)");
        IAnalysisReport report = new OPatchAnalysisReport();
        try{
            report = new OPatchAnalysisReport(patches,this,options);

            if (options != null)
            {
                getContext().optimize = options.getOptimize();
                getContext().local = options.isLocal();
                getContext().ohInstanceUp = options.isOhInstanceUp();
                OPatchEnv.setOhInstanceUp(options.isOhInstanceUp());
                // Continue-on-prereq-failure and optimize go to OPatchEnv as well as the context,
                // for the rollback checks below.
                getContext().continueOnPrereqFailure = options.continueOnPrereqFailure();
                OPatchEnv.setContinueOnPrereqFailure(options.continueOnPrereqFailure());
                OPatchEnv.setOptimize(options.getOptimize());
            }
            StringBuffer cmdOptionStr = new StringBuffer("");
            String workSheetLoc = getWorkSheet(this.getOracleHome());

            compositeAdapter(false, patches);

            cmdOptionStr.append(ID_FILE_OPTION);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(workSheetLoc);
            cmdOptionStr.append(" ");
            cmdOptionStr.append(context.getOtherArgs());
            cmdOptionStr.append(" -report");
            this.lastTargetExeLogFile = "";
            OPatchDeployAction.resetCopyVerHashMap();
            OUSession.setIAnalysisReport(report);
            if( OPatchEnv.isContinueOnPrereqFailure()){
                // The patches become the context's rollback prereq list, the rollback checks run
                // without stopping on failure, and each patch ID is then added to the report's
                // rollback list.
                getContext().setPrereqPatchesToTest(patches,false);
                this.runAllRollbackPrereqs(false);
                for (OPatchPatch patch : patches)
                {
                    OUSession.addNRollbackPatchesToReport(patch.getPatchId(), false);
                }
            }
        }catch(Throwable e){
            OLogger.printStackTrace(e);
            // As in the other report methods, a failure becomes a FAILED
            // CHECK_NAPPLY_REPORT_PREREQS entry in the report instead of an exception.
            OPatchAnalysisReport ereport = (OPatchAnalysisReport)report;
            ereport.addOPatchPatchPrereqResult(OPatchPatchPrereq.CHECK_NAPPLY_REPORT_PREREQS,
                    PrereqResult.getPrereqResult(PrereqResult.ExecuteStatus.FAILED, e.getMessage()));
        }finally{
            // Must reset variable.
            try{
                getContext().optimize = false;
                // local is set to true and ohInstanceUp cleared; the OPatchEnv flags for
                // continue-on-prereq-failure and optimize set above are left as they are.
                getContext().local = true;
                getContext().ohInstanceUp = false;
                OPatchEnv.setOhInstanceUp(false);
                OPatchDeployAction.setCopyVerHashMap(this.getContext().getOracleHome());
            }
            catch(OPatchException e){
                OLogger.printStackTrace(e);
            }
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: NRollbackReportForAllPrereqs(OPatchPatch[] patches)");
        return report;
    }

    // Clears the stored log path and asks OUSession to clear this home's cache; any exception is
    // discarded, so the call never fails.
    public synchronized void clearCachedFiles()
    {
        this.lastTargetExeLogFile = "";
        try
        {
            OUSession.clearcache(this.getOracleHome());
        }catch(Exception e){      
          // ignored
        }
    }
    
    // Initializes CAS for this home, asks CASIntegrityServices whether the last checkpoint
    // completed, and cleans CAS up in every case; any Throwable is rewrapped as OPatchException.
    public boolean checkIntegrity() throws OPatchException
    {
        String oracleHomePath = this.context.getOracleHome();
        try
        {
            OPatchOverCAS.INSTANCE.initializeCAS(oracleHomePath);
            CASIntegrityServices cis = new CASIntegrityServices();
            return cis.isLastCheckpointCompleted(oracleHomePath);
        }
        catch (Throwable e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        finally
        {
            OPatchOverCAS.INSTANCE.cleanupCAS();
        } 
    }
    
    // Same setup and cleanup as checkIntegrity, but calls restore on the home through
    // CASIntegrityServices; any Throwable becomes OPatchException.
    public void restoreIntegrity() throws OPatchException 
    {
        String oracleHomePath = this.context.getOracleHome();
        try
        {
            OPatchOverCAS.INSTANCE.initializeCAS(oracleHomePath);
            CASIntegrityServices cis = new CASIntegrityServices();
            cis.restore(oracleHomePath);
        }
        catch (Throwable e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        finally
        {
            OPatchOverCAS.INSTANCE.cleanupCAS();
        }
    }

    /**
     * Returns true if prereqResults has the requested key, else false.
     * Prereqs already in the results (e.g. run during napply) are not run
     * again.
     */
    private boolean isKeyExist(HashMap prereqResults, OPatchPatchPrereq key) {
        // A null map counts as missing every key, which makes validate mode run the check; the
        // debug line is logged only for a non-null map that lacks the key.
        boolean isExist = false;
        if (prereqResults != null) {
            isExist =  prereqResults.containsKey(key);
            if (!isExist) {
                OLogger.debug("Executing prereq " + key + " as it was skipped during napply...");
            }
        }
        return isExist;
    }

}
