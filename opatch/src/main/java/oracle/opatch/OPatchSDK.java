package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchext.BitVector;
import oracle.opatch.opatchext.Component;
import oracle.opatch.opatchext.FileInfo;
import oracle.opatch.opatchext.OHComponent;
import oracle.opatch.opatchext.Patch;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchutil.OUSession;

public class OPatchSDK
{
    private OPatchSDK()
    {
    }
    /**
     * Shared static session handle; all SDK state here is static, so concurrent SDK calls in one
     * JVM interfere with each other.
     */
    static LsInventorySession lsSession = OPatchSession.LSINVENTORY;

    public static class OracleHome
    {
        String oracleHomeName;
        String oracleHomeLocation;
        int index;
        public OracleHome(String name, String loc, int index)
        {
            oracleHomeName = name;
            oracleHomeLocation = loc;
            this.index = index;
        }
        String getName()
        {
            return oracleHomeName;
        }
        public String getLocation()
        {
            return oracleHomeLocation;
        }
        int getIndex()
        {
            return index;
        }
    }

    public static class ConflictResult
    {
        String patchID;
        /**
         * Constant-style holder compared by identity; the public constructor lets callers build
         * instances that equal none of the constants.
         */
        public static class ConflictType
        {
            int state;
            private ConflictType()
            {
            }
            public ConflictType(int state)
            {
                this.state=state;
            }
            public static ConflictType NO_CONFLICT=new ConflictType(0);
            public static ConflictType BUG_SUPERSET=new ConflictType(1);
            public static ConflictType BUG_SUBSET=new ConflictType(2);
            public static ConflictType BUG_CONFLICT=new ConflictType(3);
            public static ConflictType FILE_CONFLICT=new ConflictType(4);
            public static ConflictType IDENTICAL_PATCH=new ConflictType(5);
        }
        ConflictType ct=ConflictType.NO_CONFLICT;
        String[] details=null;
        // maps the conflict matrix result type onto the SDK conflict type.
        protected ConflictResult(String patchID,  ConflictMatrixOutput.ConflictType ct, String[] details)
        {
            this.patchID=patchID;
            this.details=details;
            if (ct==ConflictMatrixOutput.ConflictType.NO_CONFLICT)
                this.ct=ConflictType.NO_CONFLICT;
            else if (ct==ConflictMatrixOutput.ConflictType.BUG_SUPERSET)
                this.ct=ConflictType.BUG_SUPERSET;
            else if (ct==ConflictMatrixOutput.ConflictType.BUG_SUBSET)
                this.ct=ConflictType.BUG_SUBSET;
            else if (ct==ConflictMatrixOutput.ConflictType.BUG_CONFLICT)
                this.ct=ConflictType.BUG_CONFLICT;
            else if (ct==ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT)
                this.ct=ConflictType.FILE_CONFLICT;
            else if (ct==ConflictMatrixOutput.ConflictType.IDENTICAL_PATCH)
                this.ct=ConflictType.IDENTICAL_PATCH;
        }
        public ConflictType getConflictType()
        {
            return ct;
        }
        public String[] getDetails()
        {
            return details;
        }

        public String getPatchID()
        {
            return patchID;
        }
    }


    /**
     * Returns a set1.length by set2.length matrix of bit vectors. Bit 0/5: overlay in each
     * direction; 2/7: superset; 3/8: subset; 1/6: bug or file conflict; 9/4: set1/set2 patch
     * applicable to the given home components. Any failure inside a pair is rethrown as a
     * RuntimeException that keeps the original stack.
     */
    public static BitVector[][] conflictCheck(Patch[] set1, Patch[] set2, OHComponent[] ohcomps)
            throws RuntimeException
    {
        // pre-validate the patch-sets.
        for (int i=0; i<set1.length; i++)
        {
            String patchID = set1[i].getPatchID();
            if (patchID==null || patchID.equals(""))
                throw new RuntimeException("Some of the patch(es) in Set 1 have null or empty Patch IDs.");
        }
        for (int i=0; i<set2.length; i++)
        {
            String patchID = set2[i].getPatchID();
            if (patchID==null || patchID.equals(""))
                throw new RuntimeException("Some of the patch(es) in Set 2 have null or empty Patch IDs.");
        }
        // so the patches look fine .
        OneOffEntry[] OneOffSet1 = new OneOffEntry[set1.length];
        OneOffEntry[] OneOffSet2 = new OneOffEntry[set2.length];
        BitVector[][] resultMatrix = new BitVector[set1.length][set2.length];
        for (int i=0; i< set1.length;i++)
        {
            OneOffEntry oneoff = new OneOffEntry(set1[i]);
            OneOffSet1[i] = oneoff;
        }
        for (int i=0; i< set2.length;i++)
        {
            OneOffEntry oneoff = new OneOffEntry(set2[i]);
            OneOffSet2[i] = oneoff;
        }
        for (int i=0; i< OneOffSet1.length; i++)
        {
            OneOffEntry fromPatch = OneOffSet1[i];
            String patchModel1 = fromPatch.getPatchModel();
            // obtain the patching model code.
            int modelCode1 = PatchingModel.getModelCodeRep(patchModel1);
            // get the Patch and its comps.
            Component[] compsPatch1 = set1[i].getPatchComps();
            // This clears the validity flag on the patch's own Component objects, so the marking
            // persists on the caller's Patch instances. A component that is invalid from an
            // earlier call stays excluded, because nothing here sets it back to valid.
            filterPatchComponents(ohcomps, compsPatch1);
            Vector compsList1 = new Vector();
            for (int k=0;k<compsPatch1.length;k++)
                if (compsPatch1[k].isValid())
                    compsList1.add(compsPatch1[k]);
            for (int j=0; j< OneOffSet2.length; j++)
            {
                OneOffEntry toPatch = OneOffSet2[j];
                String patchModel2 = toPatch.getPatchModel();
                int modelCode2 = PatchingModel.getModelCodeRep(patchModel2);
                Component[] compsPatch2 = set2[j].getPatchComps();
                // The set2 components are filtered again for each row i; this repeats work but has
                // no further effect, since the flag is only ever cleared.
                filterPatchComponents(ohcomps, compsPatch2);
                Vector compsList2 = new Vector();
                for (int k=0;k<compsPatch2.length;k++)
                    if (compsPatch2[k].isValid())
                        compsList2.add(compsPatch2[k]);
                BitVector bs = new BitVector();
                resultMatrix[i][j] = bs;
                ConflictHandler conflictHandler = new ConflictHandler(true, true, true, true);
                // One-element holders receive the matching bug IDs as out-parameters; they are
                // shared across both directions, so the second check overwrites the first check's
                // result.
                String[] bugsThatSuperset = new String[1];
                String[] bugsThatConflict = new String[1];
                String[] bugsThatSubset = new String[1];
                // overlay checks in both directions.
                if (PrereqAPI.isOverLayOneOffs(fromPatch, toPatch))
                    bs.setBit(0, true);
                if (PrereqAPI.isOverLayOneOffs(toPatch, fromPatch))
                    bs.setBit(5, true);
                try
                {
                    boolean isSuperset = false;
                    boolean isSubset = false;
                    boolean bugConflict = false;
                    String[] bugsToFix = fromPatch.getBugIDsFixed();
                    OneOffEntry[] fromPatchList = new OneOffEntry[1];
                    OneOffEntry[] toPatchList = new OneOffEntry[1];
                    fromPatchList[0] = fromPatch;
                    toPatchList[0] = toPatch;
                    // are subset, superset.
                    if (conflictHandler.isBugSuperset(toPatchList, bugsToFix, bugsThatSuperset))
                    {
                        bs.setBit(2, true);
                        isSuperset = true;
                    }
                    else if (conflictHandler.isBugSubset(toPatchList, bugsToFix, bugsThatSubset))
                    {
                        bs.setBit(3, true);
                        isSubset = true;
                    }
                    else if (conflictHandler.isBugConflict(toPatchList, bugsToFix, bugsThatConflict))
                    {
                        // some patching-model combinations are not marked as bug conflicts.
                        if (!(modelCode1==2 && modelCode2==2)
                            && !(modelCode1==1 && modelCode2==2))
                        {
                            bs.setBit(1, true);
                            bugConflict = true;
                        }
                    }
                    // This assignment is overwritten on the next line; only the reversed bug list
                    // matters.
                    bugsToFix = new String[0];
                    // also check for conflicts in the other direction.
                    bugsToFix = toPatch.getBugIDsFixed();
                    // are subset, superset.
                    if (conflictHandler.isBugSuperset(fromPatchList, bugsToFix, bugsThatSuperset))
                    {
                        bs.setBit(7, true);
                        isSuperset = true;
                    }
                    else if (conflictHandler.isBugSubset(fromPatchList, bugsToFix, bugsThatSubset))
                    {
                        bs.setBit(8, true);
                        isSubset = true;
                    }
                    else if (conflictHandler.isBugConflict(fromPatchList, bugsToFix, bugsThatConflict))
                    {
                        // some patching-model combinations are not marked as bug conflicts.
                        if (!(modelCode2==2 && modelCode1==2)
                            && !(modelCode2==1 && modelCode1==2))
                        {
                            bs.setBit(6, true);
                            bugConflict = true;
                        }
                    }
                    if (isApplicable(ohcomps, set1[i]))
                        bs.setBit(9, true);
                    if (isApplicable(ohcomps, set2[j]))
                        bs.setBit(4, true);
                    // else compare the actual files.
                    if (!isSuperset && !isSubset && !bugConflict)
                    {
                        String[] filesTouched1 = new String[0];
                        String[] filesTouched2 = new String[0];
                        // a copy of the row's list, so narrowing it is local to the pair.
                        Vector pairComps1 = new Vector(compsList1);
                        // we need to remove the oh comps missed components.
                        if (ohcomps!=null && ohcomps.length!=0)
                        {
                             // pairComps1 is narrowed first, so retaining compsList2 against it
                             // yields the same intersection.
                             pairComps1.retainAll(compsList2);
                             compsList2.retainAll(pairComps1);
                        }

                        filesTouched1=getFilesTouched(pairComps1);
                        filesTouched2=getFilesTouched(compsList2);
                        for (int k=0; k<filesTouched1.length; k++)
                        {
                            // Paths are split on the platform separator, quoted because "\" on
                            // Windows is a regex metacharacter.
                            String[] partFile1 = filesTouched1[k].split(Pattern.quote(File.separator));
                            for(int q=0;q<filesTouched2.length;q++)
                            {
                                String[] partFile2 = filesTouched2[q].split(Pattern.quote(File.separator));
                                boolean isCompatible = ConflictHandler.compareFilesForConflict
                                        (partFile1, partFile2);
                                if (isCompatible)
                                {
                                    // the files overlap; mark a conflict unless the
                                    // patching-model combination excludes it.
                                    if (!(modelCode2==2 && modelCode1==2)
                                        && !(modelCode2==1 && modelCode1==2))
                                        bs.setBit(6, true);
                                    if (!(modelCode1==2 && modelCode2==2)
                                        && !(modelCode1==1 && modelCode2==2))
                                        bs.setBit(1, true);
                                    // After the first overlap for a file of patch 1, the rest of
                                    // patch 2's files are skipped for that file; the outer loop
                                    // still checks the other files.
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    RuntimeException re = new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }
            }
        }
        return resultMatrix;
    }
    /**
     * Flattens the file paths of all given components in list order. Duplicates are kept, and an
     * empty list gives an empty array.
     */
    private static String[] getFilesTouched(Vector comps)
    {
        Vector filesTouched = new Vector();
        for(int k=0;k<comps.size();k++)
        {
            Component c = (Component)(comps.get(k));
            FileInfo[] fi = c.getFilesTouched();
            for (int q=0;q<fi.length;q++)
                filesTouched.add(fi[q].getFilePath());
        }
        String[] fileRep = new String[filesTouched.size()];
        for (int k=0; k< filesTouched.size(); k++)
            fileRep[k]=(String)filesTouched.get(k);
        return fileRep;
    }
    /**
     * Marks a patch component invalid when the home has no component with the same name and
     * version. Without home components, nothing is filtered.
     */
    private static void filterPatchComponents(OHComponent[] ohComps, Component[] patchComps)
    {
        if(ohComps==null || ohComps.length==0)
            return;
        for (int i=0; i<patchComps.length;i++)
        {
            String patchCompName = patchComps[i].getName();
            String patchCompVersion = patchComps[i].getVersion();
            boolean isFound = false;
            for (int j=0; j< ohComps.length;j++)
            {
                String ohname = ohComps[j].getName();
                String ohversion = ohComps[j].getVersion();
                if (ohname.equals(patchCompName) && ohversion.equals(patchCompVersion))
                {
                    isFound = true;
                    break;
                }
            }
            if (!isFound)
                patchComps[i].setValidity(false);
        }
    }
    /**
     * A patch is not applicable when some required home component has no name-and-version match
     * among its components. Optional home components are ignored, and no home components means
     * always applicable.
     */
    private static boolean isApplicable(OHComponent[] ohComps, Patch p)
    {
        if (ohComps==null || ohComps.length==0)
            return true;
        Component[] patchComps = p.getPatchComps();
        for (int i=0; i<ohComps.length; i++)
        {
            String ohCompName = ohComps[i].getName();
            String ohCompVersion = ohComps[i].getVersion();
            boolean isFound = false;
            for (int j=0; j< patchComps.length; j++)
            {
                String patchCompName = patchComps[j].getName();
                String patchCompVersion = patchComps[j].getVersion();
                if (ohCompName.equals(patchCompName) && ohCompVersion.equals(patchCompVersion))
                {
                    isFound =true;
                    break;
                }
            }
            if (!isFound && ohComps[i].isRequired())
                return false;
        }
        return true;
    }
    public static void setOUIProperties(String customOUILocation)
    {
        System.setProperty("OPatch.OUI_LOCATION", customOUILocation);
        OPatch.setupEnvironment("");
    }
    /**
     * This method un-loads the static references held by OPatch, so that
     * subsequent SDK calls don't see stale values.
     * @param closeLog
     * closeLog will close the OPatch logging.
     */
    public static void unLoadStaticReferences(boolean closeLog)
    {
        System.setProperty("OPatch.ORACLE_HOME", "");
        System.setProperty("OPatch.OUI_LOCATION", "");
        OPatchEnv.setInvPtrLoc(OPatchEnv.getDefault_OraInst());
        OPatchEnv.setOracleHome("");
        OPatchEnv.setPatchloc("");
        OPatchEnv.setUserSuppliedPatchIDs(new String[0]);
        OPatchEnv.setOneOffToRoll(new OneOffEntry[0]);

        // drop the inventory read services.
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        readServices.destroy();
        try
        {
            if (closeLog)
            {
                // OLogger is reached through OPatchACL with an SDK instance as the caller; an
                // IllegalAccessException from that gate is ignored, which leaves the log open.
                OPatchSDK sdk= new OPatchSDK();
                OPatchACL.invokeOLogger(sdk, "closeLogFile", null);
                OPatchACL.invokeOLogger(sdk, "enableConsoleOutput", null);
                OPatchACL.invokeOLogger(sdk, "resetWarningList", null);
            }
        }
        catch(IllegalAccessException e)
        {
            // do nothing
        }
    }
    /**
     * A null or empty input gives an empty array. Other input is split on runs of whitespace, so
     * option values containing spaces cannot be passed through optionStr.
     */
    private static String[] tokenizeStringOnWhiteSpaces(String in)
    {
        String[] elements = null;
        if (in!=null && !(in.equals("")))
        {
            elements = in.split("\\s+");
        }
        else
        {
            elements = new String[0];
        }
        return elements;
    }
    /**
     * Sets ORACLE_HOME and derives the OUI location as "<home>/oui" only when none is set, so an
     * OUI location set earlier through setOUIProperties wins.
     */
    private static void initOPatchSDKApplyRollback(String oracleHomePath)
    {
        // initialize the static variable related to ORACLE_HOME
        System.setProperty("OPatch.ORACLE_HOME", oracleHomePath);
        // initialize the static variable related to OUI location
        String ouiLoc = System.getProperty("OPatch.OUI_LOCATION");
        if (ouiLoc==null || ouiLoc.equals(""))
            System.setProperty("OPatch.OUI_LOCATION", oracleHomePath+File.separator+"oui");
        // the patch location, base dir and patch IDs left by an earlier session in this JVM do
        // not belong to this one.
        OPatchEnv.setPatchloc("");
        OUSession.resetPHBaseDir();
        OPatchEnv.setUserSuppliedPatchIDs(new String[0]);
        // nor do the errors and options its command line set: each call starts from the
        // defaults, as a fresh command line does.
        OPatchEnv.setArgumentError(false, "");
        OPatchEnv.setForce(false);
        OPatchEnv.setForceConflict(false);
        OPatchEnv.setIgnoreConflict(false);
        OPatchEnv.setIgnoreMissingComponent(false);
        OPatchEnv.setOptimize(false);
        OPatchEnv.setAutoRollbackSubsets(false);
        OPatchEnv.setNoBugSuperset(false);
        OPatchEnv.setSkipSubset(false);
        OPatchEnv.setSkipDuplicate(false);
        OPatchEnv.setNolink(false);
        OPatchEnv.setLocal(false);
        OPatchEnv.setAllNode(false);
        OPatchEnv.setMinDowntime(false);
        OPatchEnv.setNoPreScriptOpt(false);
        OPatchEnv.setNoPostScriptOpt(false);
        OPatchEnv.setCreateRacFile(true);
        // release a left-over inventory lock.
        try
        {
            IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
            if (readServices.isLocked())
                readServices.release();
        }
        catch(Throwable e)
        {
            // ignored.
        }
    }
    private static void simulateOPatchClass(String[] args)
            throws Exception
    {
        StringBuffer buff = new StringBuffer();
        // The returned properties are discarded; this call has no effect here.
        System.getProperties();
        boolean noOUI=false;
        // process the command line.
        String OH = "";
        String oracleHomePath = System.getProperty("OPatch.ORACLE_HOME");
        // Builds the "-oh" option. When "-oh" is followed by a value, it replaces the ORACLE_HOME
        // given to the caller, and the last occurrence wins.
        StringBuffer option = new StringBuffer("-");
        option.append("oh");
        String optionOH = option.toString();
        if (args!=null)
        {
            for (int i=0; i< args.length; i++)
            {
                String arg=args[i];
                if (arg!=null && arg.equals(optionOH))
                {
                    if (i+1 < args.length)
                    {
                        OH = args[i+1];
                        if (OH!=null)
                        {
                            System.setProperty("OPatch.ORACLE_HOME", OH);
                            oracleHomePath=OH;
                        }
                    }
                }
            }
        }
        // The home must be non-empty, must pass the OH prerequisite, and the user must not be
        // root; only then is the environment set up and SDK mode switched on.
        if (oracleHomePath==null || oracleHomePath.equals(""))
        {
            buff = new StringBuffer("OPatch cannot obtain the ORACLE_HOME value, exiting.");
            buff.append("\n").append("(Please provide ORACLE_HOME by parameter or use -oh option)");
            throw new Exception(buff.toString());
        }
        else
        {
            // Pre-check for oracle home location
            PrereqResult result = PrereqAPI.isOHPathOK(oracleHomePath);
            if (result.getResult() == PrereqResult.ExecuteStatus.FAILED )
            {
                Vector resDetails = result.getResultDetails();
                buff = new StringBuffer("");
                for (int i=0 ;i < resDetails.size();i++)
                {
                    buff.append((String)resDetails.get(i)).append("\n");
                }
                throw new Exception(buff.toString());
            }
            OPatch.setupEnvironment(oracleHomePath);
            OPatchEnv.setOPatchSDKMode(true);
            OLogger.setOPatchCmdLineMode(false);
            try
            {
                if (OUIReplacer.isRootAccess(oracleHomePath))
                {
                    throw new Exception("The user is root. OPatch cannot continue if the user is root.");
                }
            }
            catch(RuntimeException e)
            {
                Exception ex=new Exception(e.getMessage());
                ex.setStackTrace(e.getStackTrace());
                throw ex;
            }
        }
    }
    /**
     * Runs the "cleanup" command through the OPatch session entry point with the caller's options
     * appended.
     */
    public static void cleanup(String oracleHomePath, String optionStr)
            throws Exception, Throwable, Error
    {
        initOPatchSDKApplyRollback(oracleHomePath);
        StringBuffer buff = new StringBuffer("cleanup");
        buff.append(" ").append(optionStr).append(" ");
        String[] args=tokenizeStringOnWhiteSpaces(buff.toString());
        String logLoc = "";
        OPatchSDK sdk = new OPatchSDK();
        try
        {
            simulateOPatchClass(args);
        }
        catch(Exception e)
        {
            throw e;
        }
        try
        {
            OPatchSession session = null;
            // logging has to be set up here, as OPatch's main is not used.
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            // Unlike apply, an ExitOPatchException is not absorbed here and reaches the caller.
            OPatchSession.main(args);
        }
        catch(Error e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw e;
        }
        catch(Throwable t)
        {
            throw t;
        }
        finally
        {
            logLoc = OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
            // release the inventory lock.
            IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
            if (readServices.isLocked())
                readServices.release();
            // close the log-file handles. else they are left open.
            try
            {
                OPatchACL.invokeOLogger(sdk, "closeLogFile", null);
                OPatchACL.invokeOLogger(sdk, "enableConsoleOutput", null);
                OPatchACL.invokeOLogger(sdk, "resetWarningList", null);
            }
            catch (IllegalAccessException e)
            {
                // A failure to close the log replaces any exception already propagating from the
                // try block.
                throw e;
            }
        }
    }
    /**
     * This method simulates the opatch apply command line.
     * It validates the ORACLE_HOME, checks that the user is not root,
     * runs the apply session and cleans up afterwards.
     * @param oracleHomePath
     * oracle home
     * @param optionStr
     * the command-line options passed to apply.
     * @throws Exception
     * if ORACLE_HOME is not set or user is root etc.
     * @throws Error
     * if some internal error.
     * @throws Throwable
     * if something else.
     */
    public static void apply(String oracleHomePath, String optionStr)
        throws Exception, Throwable, Error
    {
        initOPatchSDKApplyRollback(oracleHomePath);
        // reset the composite filtered actions of an earlier session.
        ApplySession.resetCompositeFilteredActions();
        StringBuffer buff = new StringBuffer("apply");
        buff.append(" ").append(optionStr).append(" ");
        String[] args=tokenizeStringOnWhiteSpaces(buff.toString());
        String logLoc = "";
        OPatchSDK sdk = new OPatchSDK();
        try
        {
            simulateOPatchClass(args);
        }
        catch(Exception e)
        {
            throw e;
        }
        try
        {
            // logging has to be set up here, as OPatch's main is not used.
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            // The command is written to the home's history file before the session runs, so failed
            // runs are recorded too.
            OPatchSessionHelper.updateHistoryFile(oracleHomePath, args);
            OPatchSession.main(args);
        }
        catch(ExitOPatchException e)
        {
            // do nothing.
            // graceful termination exception for OPatchSession.
        }
        catch(Error e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw e;
        }
        catch(Throwable t)
        {
            throw t;
        }
        finally
        {
            logLoc = OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
            OPatchSessionHelper.cleanupPatchUnzipArea();
            OPatchSessionHelper.cleanupUnzipActionArea();
            // release the inventory lock.
            IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
            if (readServices.isLocked())
                readServices.release();
        }
    }
    /**
     * This method will simulate rollback from command line.
     * @param oracleHomePath
     * @param optionStr
     * the command-line options passed to rollback.
     * @throws Exception
     * @throws Throwable
     * @throws Error
     */
    public static void rollback(String oracleHomePath, String optionStr)
        throws Exception, Throwable, Error
    {
        initOPatchSDKApplyRollback(oracleHomePath);
        StringBuffer buff = new StringBuffer("rollback");
        buff.append(" ").append(optionStr).append(" ");
        String[] args=tokenizeStringOnWhiteSpaces(buff.toString());
        String logLoc = "";
        OPatchSDK sdk = new OPatchSDK();
        try
        {
            simulateOPatchClass(args);
        }
        catch(Exception e)
        {
            throw e;
        }
        try
        {
            OPatchSession session = null;
            // logging has to be set up here, as OPatch's main is not used.
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            OPatchSessionHelper.updateHistoryFile(oracleHomePath, args);
            OPatchSession.main(args);
        }
        catch(Error e)
        {
           throw e;
        }
        catch(Exception e)
        {
           throw e;
        }
        catch(Throwable t)
        {
           throw t;
        }
        finally
        {
            logLoc = OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
            OPatchSessionHelper.cleanupPatchUnzipArea();
            OPatchSessionHelper.cleanupUnzipActionArea();
            // release the inventory lock.
            IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
            if (readServices.isLocked())
                readServices.release();
        }
    }
    /**
     * This method will simulate napply from command line.
     * @param oracleHomePath
     * @param optionStr
     * the command-line options passed to napply.
     * @throws Exception
     * @throws Throwable
     * @throws Error
     */
    public static void NApply(String oracleHomePath, String optionStr)
        throws Exception, Throwable, Error
    {
        initOPatchSDKApplyRollback(oracleHomePath);
        StringBuffer buff = new StringBuffer("napply");
        buff.append(" ").append(optionStr).append(" ");
        String[] args=tokenizeStringOnWhiteSpaces(buff.toString());
        String logLoc = "";
        OPatchSDK sdk = new OPatchSDK();
        try
        {
            simulateOPatchClass(args);
        }
        catch(Exception e)
        {
            throw e;
        }
        try
        {
            OPatchSession session = null;
            // logging has to be set up here, as OPatch's main is not used.
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            OPatchSessionHelper.updateHistoryFile(oracleHomePath, args);
            OPatchSession.main(args);
        }
        catch(ExitOPatchException e)
        {
            // do nothing.
            // graceful termination exception for OPatchSession.
        }
        catch(Error e)
        {
           throw e;
        }
        catch(Exception e)
        {
           throw e;
        }
        catch(Throwable t)
        {
            throw t;
        }
        finally
        {
            logLoc = OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
            OPatchSessionHelper.cleanupPatchUnzipArea();
            OPatchSessionHelper.cleanupUnzipActionArea();
            // Composite actions are reset after napply as well, because apply resets them only
            // before it runs.
            ApplySession.resetCompositeFilteredActions();
            // release the inventory lock.
            IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
            if (readServices.isLocked())
                readServices.release();
        }
    }
    /**
     * This method will simulate nrollback from command line.
     * @param oracleHomePath
     * @param optionStr
     * the command-line options passed to nrollback.
     * @throws Exception
     * @throws Throwable
     * @throws Error
     */
    public static void NRollback(String oracleHomePath, String optionStr)
        throws Exception, Throwable, Error
    {
        initOPatchSDKApplyRollback(oracleHomePath);
        // run as rollback when all subpatches are selected.
        String command = "";
        if (OPatchEnv.isAll_Subpatches())
            command = "rollback";
        else
            command = "nrollback";
        StringBuffer buff = new StringBuffer(command);
        buff.append(" ").append(optionStr).append(" ");
        String[] args=tokenizeStringOnWhiteSpaces(buff.toString());
        String logLoc = "";
        OPatchSDK sdk = new OPatchSDK();
        try
        {
            simulateOPatchClass(args);
        }
        catch(Exception e)
        {
            throw e;
        }
        try
        {
            OPatchSession session = null;
            // logging has to be set up here, as OPatch's main is not used.
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            OPatchSessionHelper.updateHistoryFile(oracleHomePath, args);
            OPatchSession.main(args);
        }
        catch(Error e)
        {
           throw e;
        }
        catch(Exception e)
        {
           throw e;
        }
        catch(Throwable t)
        {
            throw t;
        }
        finally
        {
            logLoc = OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
            OPatchSessionHelper.cleanupPatchUnzipArea();
            OPatchSessionHelper.cleanupUnzipActionArea();
            // release the inventory lock.
            IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
            if (readServices.isLocked())
                readServices.release();
        }
    }
    public static String getCurrentOPatchSessionLogFile(String oracleHomePath)
    {
        return OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
    }

    /**
     * This method unzips a zip file to a desired destination.
     * The destination is required to be present when this method
     * is called.
     * Requires read permissions to the zip file, and write permissions
     * to the destination folder.
     * @param workDir
     * @param zipFile
     */
    public static void unzip(String workDir, String zipFile) throws IOException
    {
        // The destination must already exist and be a directory, because this method creates
        // subdirectories under it but never the root itself.
        File f = new File(workDir);
        if (!f.exists() || !f.isDirectory())
        {
            StringBuffer buff = new StringBuffer("Can't unzip file \"");
            buff.append(zipFile);
            buff.append("\" to directory \"");
            buff.append(workDir).append("\". Directory not exist or not writeable.");
            throw new IOException(buff.toString());
        }
        File fz = new File(zipFile);
        if (!fz.exists())
        {
            StringBuffer buff = new StringBuffer("Can't unzip file \"");
            buff.append(zipFile);
            buff.append("\" to directory \"");
            buff.append(workDir).append("\". Zip file given doesn't exist.");
            throw new IOException(buff.toString());
        }
        // The trailing separator is part of the containment rule checked for every entry below.
        String canonicalWorkDir = f.getCanonicalPath() + File.separator;
        FileOutputStream fout = null;
        byte[] b = new byte[1024];
        FileInputStream fin = new FileInputStream(fz);
        ZipInputStream zin = new ZipInputStream(fin);
        for (ZipEntry e=zin.getNextEntry();e!=null;e=zin.getNextEntry())
        {
            String name = e.getName();
            // Each entry is resolved under workDir and its canonical path must start with the
            // canonical work directory plus a trailing separator; the separator keeps a sibling
            // such as "work2" from passing a prefix test against "work".
            f = new File(workDir+File.separator+name);
            // refuse entries that would be written outside the work directory.
            if (!f.getCanonicalPath().startsWith(canonicalWorkDir))
                throw new IOException("Zip entry \"" + name + "\" is outside of the target directory.");
            // An existing file or directory at the entry path is deleted first, so a directory
            // entry replaces a file of the same name and a file entry overwrites stale content.
            f.delete();
            // Directory entries are created as directories; any other entry, whatever its size, is
            // copied as a file after its parent folders are created.
            if (e.isDirectory())
                f.mkdirs();
            else
            {
                f.getParentFile().mkdirs();
                fout = new FileOutputStream(f);
                int n;
                // ZipInputStream.read returns -1 at the end of the current entry only, so this
                // loop copies exactly one entry's bytes before the outer loop moves on to the
                // next.
                while((n=zin.read(b))>-1)
                    fout.write(b,0,n);
                fout.close();
            }
        }
        try { fin.close(); } catch (Exception e) { }
        // fout is still null when the archive holds no file entries; the empty catch absorbs the
        // resulting NullPointerException as well as a second close.
        try { fout.close();} catch (Exception e) {}
    }

    /**
     * This method returns an array of ConflictResult objects which contains
     * the conflict results of a given patch w.r.t the installed patches in a home.
     * If the user decides to apply patch P, on home H, when H contains the patches
     * A,B,C,D, this method will return an array of 4 conflict results, each stating
     * the conflict type of P with that patch.
     * If there any issues with parameters, it throws an exception.
     * @param oracleHomePath
     * Oracle home which contains the patches A,B,C and D given in the above example.
     * @param pathToOneoffZip
     * Oracle patch(oneoff file) - this is the patch-zip file.
     * @param pathToMapFile
     * conflict check matrix file generated by OPatch's conflictCheck command.
     * @param workDir
     * working directory that OPatch uses temporarily. This needs to be cleaned up after
     * the usage of the OPatch SDK API.
     * @return
     * the array of ConflictResult objects that state the result of conflict probability
     * of each installed patch in oracleHomePath w.r.t the pathToOneoffZip
     * @throws Exception
     * if any of the parameter is invalid.
     */
    public static ConflictResult[] checkConflict(String oracleHomePath, String pathToOneoffZip, String pathToMapFile, String workDir) throws Exception
    {
        ConflictMatrixOutput resObj = null;
        File f = new File(oracleHomePath);
        if (!f.exists())
        {
            StringBuffer buff = new StringBuffer("Oracle Home \"").append(oracleHomePath);
            buff.append("\" doesn't exist.");
            throw new Exception(buff.toString());
        }
        f = new File(pathToOneoffZip);
        if (!f.exists())
        {
            StringBuffer buff = new StringBuffer("File \"").append(pathToOneoffZip);
            buff.append("\" doesn't exist.");
            throw new Exception(buff.toString());
        }
        f = new File(pathToMapFile);
        if (!f.exists())
        {
            StringBuffer buff = new StringBuffer("File \"").append(pathToMapFile);
            buff.append("\" doesn't exist.");
            throw new Exception(buff.toString());
        }
        f = new File(workDir);
        if (!f.exists() || !f.isDirectory())
        {
            StringBuffer buff = new StringBuffer("Directory \"").append(workDir);
            buff.append("\" doesn't exist or is not a directory.");
            throw new Exception(buff.toString());
        }
        try
        {
            // Entries are extracted straight into workDir with no cleanup, so files from earlier
            // calls stay behind; the caller owns that directory.
            unzip(workDir, pathToOneoffZip);
        }
        catch (IOException e)
        {
            throw e;
        }
        // The unzipped patch is expected to have an "oneoffs" directory at the top of workDir;
        // metadata is created from there and PQSession uses it as its base directory.
        StringBuffer baseDir = new StringBuffer(workDir);
        baseDir.append(File.separator);
        baseDir.append("oneoffs");
        f= new File(baseDir.toString());
        if (!f.exists())
        {
            StringBuffer buff = new StringBuffer("Directory \"").append(baseDir.toString());
            buff.append("\" doesn't exist.");
            throw new IOException(buff.toString());
        }
        // load the map file and create the patch metadata.
        PartialPatchObject ppo = new PartialPatchObject();
        // The map file has to be loaded before createPatchMetadata, and the metadata has to exist
        // before the conflict query runs against the home.
        ppo.loadBaptaFile(pathToMapFile);
        ppo.createPatchMetadata(baseDir.toString());
        PQSession.phbasedir(baseDir.toString());
        resObj = PQSession.checkConflictAmongPatchesWithDetail(oracleHomePath);

        int row=0;
        // The result has one slot fewer than there are columns, since the column for the patch
        // being checked is skipped below. If that patch has no column, the last non-matching
        // column indexes one past the end and throws ArrayIndexOutOfBoundsException.
        ConflictResult resultList[] = new ConflictResult[resObj.getColumnLength()-1];
        // The row of the patch read from the map file is searched for; if no row matches, row
        // stays 0 and the first row is used.
        for(int i=0;i<resObj.getRowLength();i++)
        {
            String patchID = resObj.getRowPatchID(i,0);
            if (patchID.equals(ppo.getPatchID()))
            {
                row=i;
                break;
            }
        }
        // cntr follows j except after the patch's own column, where the decrement keeps the output
        // array dense. For example, with columns A,P,B and P the patch, the result is A at 0 and B
        // at 1.
        for (int j=0, cntr=0; j< resObj.getColumnLength(); j++, cntr++)
        {
            if (ppo.getPatchID().equals(resObj.getColumnPatchID(row,j)))
                cntr--;
            else
            {
                // Each column's matrix type is converted to an SDK ConflictType; a type not listed
                // in the constructor leaves NO_CONFLICT in place.
                ConflictResult cr = new ConflictResult(resObj.getColumnPatchID(row, j), resObj.getConflictType(row, j), resObj.getDetails(row, j));
                resultList[cntr] = cr;
            }
        }
        return resultList;
    }

    /**
     * Returns the OUI version that is required by this version of OPatch SDK.
     * As a best practice, always match that of OUI that is present in the
     * Oracle home you are working on.
     * @return
     * the string of the form "<major>.<minor>"
     */
    public static String getOUIVersionRequired()
    {
        return "10.2";
    }

    public OracleHome[] getAllOracleHomes(String oracleHomePath)
    {
        OracleHome[] homes = null;
        IIPMReadServices readServices;
        readServices = IPM.INSTANCE.getReadServices();
        // The inventory is loaded once per JVM; it is locked only when it is not already locked,
        // and only a lock taken here is released.
        if (!readServices.isInventoryLoaded()) {
                boolean isLocked=readServices.isLocked();
                try {
                        if (!isLocked)
                                readServices.lock(oracleHomePath);
                        readServices.loadInventory(oracleHomePath);
                } catch (Throwable e) {
                       throw new RuntimeException("Unable to read the inventory.", e);
                } finally {
                        if (!isLocked)
                                readServices.release();
                }
        }
        homes = readServices.getOracleHomes();
        return homes;
    }
    public static String getOUIVersion()
    {
        return OUIVersion.getOUIVersion();
    }
    public static boolean shouldPropagate(String oracleHomePath)
    {
        boolean isRAC=false;
        Rac.RacType type=null;
        IIPMReadServices readServices;
        readServices = IPM.INSTANCE.getReadServices();
        boolean isLocked=readServices.isLocked();
        try
        {
            // Any failure to find the OUI location, lock or load the inventory is reported as
            // false, meaning no propagation.
            OPatchEnv.setOUILocation(oracleHomePath, null);
            if (!isLocked)
                readServices.lock(oracleHomePath);
            readServices.loadInventory(oracleHomePath);
            type=Rac.getInstance(readServices);
        }
        catch(Throwable t)
        {
            return  false;
        }
        finally
        {
            if (!isLocked)
                readServices.release();
        }
        return Rac.shouldPropagate(type);
    }
    /**
     * False for null arguments, a patch not installed, or an inventory that cannot be read.
     */
    public static boolean hasOneOffPatch(String oracleHomePath, String patchID)
    {
        if (oracleHomePath == null || patchID == null)
            return false;
        OneOffEntry oneOff = null;
        try
        {
            oneOff = getOneOffEntry(oracleHomePath, patchID);
        }
        catch(RuntimeException re)
        {
            return false;
        }

        if(oneOff != null)
            return true;

        return false;
    }
    /**
     *
     * @param oracleHomePath
     * @param patchID
     * @return 2D Array, with each element being an array of size 2 and with the following format (below) -
     *
     * <ul>
     * <li>
     * res[0] -> the file or child path touched by the patch
     * </li>
     * <li>
     * res[1] -> the location of that file in the oracle home
     * </li>
     * </ul>
     * @throws Exception
     */
    public static String[][] getFilesTouched(String oracleHomePath, String patchID)
        throws Exception
    {
        String[][] files=new String[0][0];
        Vector filesVect = new Vector();
        PatchObject patchObj = null;
        PatchAction[] patchActions = null;
        StringBuffer buff= new StringBuffer();
        try
        {
            patchObj = PatchObject.getInstance(oracleHomePath, patchID);
            patchActions = patchObj.getPatchActions();
        }
        catch (Exception e)
        {
            throw e;
        }
        int len = patchActions.length;

        if(len > 0)
        {
            for(int j=0;j<len;j++)
            {
                PatchAction p = patchActions[j];
                if(p instanceof CopyAction)
                {
                    CopyAction cp = (CopyAction)p;
                    String[] a = new String[2];
                    a[0] = cp.getSourceFile();
                    a[1] = cp.getParentFilePath(oracleHomePath);
                    filesVect.addElement(a);
                }
                else if (p instanceof ArchiveAction)
                {
                    ArchiveAction ar = (ArchiveAction)p;
                    String[] a = new String[2];
                    buff = new StringBuffer((ar.getParentFilePath(oracleHomePath)));
                    a[0] = ar.getChildPath();
                    a[1] = buff.toString();
                    filesVect.addElement(a);
                }
                else if (p instanceof JarAction)
                {
                    JarAction jr = (JarAction)p;
                    String[] a = new String[2];
                    buff = new StringBuffer((jr.getChildPath()));
                    a[0] = buff.toString();
                    buff = new StringBuffer(jr.getCompleteFileListPath(oracleHomePath));
                    a[1] = buff.toString();
                    filesVect.addElement(a);
                }
            }
        }
        String[] executables = patchObj.getExecutables(oracleHomePath);
        for (int i=0; i<executables.length; i++)
        {
            String[] a= new String[2];
            a[0]="";
            a[1]=executables[i];
            filesVect.addElement(a);
        }
        int filesLen = filesVect.size();
        files = new String[filesLen][0];
        for(int i=0;i<filesLen;i++)
            files[i] = ((String[])filesVect.elementAt(i));

        return files;
    }
    /**
     * Works from the patch location alone, without a home, so target paths use the literal
     * "%ORACLE_HOME%" prefix in place of a real home path.
     */
    public static String[][] getFilesTouched(String patchLocation)
        throws Exception
    {
        String[][] files=new String[0][0];
        Vector filesVect = new Vector();
        PatchObject patchObj = null;
        PatchAction[] patchActions = null;
        try
        {
            patchObj = PatchObject.getInstance(patchLocation);
            patchActions = patchObj.getPatchActions();
        }
        catch (Exception e)
        {
            throw e;
        }
        int len = patchActions.length;

        if(len > 0)
        {
            for(int j=0;j<len;j++)
            {
                PatchAction p = patchActions[j];
                if(p instanceof CopyAction)
                {
                    CopyAction cp = (CopyAction)p;
                    StringBuffer tmpSb = new StringBuffer("%ORACLE_HOME%");
                    tmpSb.append(File.separator).append(cp.getFilename());
                    String[] a = new String[2];
                    a[0] = cp.getSourceFile();
                    a[1] = tmpSb.toString();
                    filesVect.addElement(a);
                }
                else if (p instanceof ArchiveAction)
                {
                    ArchiveAction ar = (ArchiveAction)p;
                    StringBuffer tmpSb = new StringBuffer("%ORACLE_HOME%");
                    tmpSb.append(File.separator).append(ar.getArchivePath());
                    tmpSb.append(File.separator).append(ar.getArchiveFilename());
                    String[] a = new String[2];
                    a[0] = ar.getChildPath();
                    a[1] = tmpSb.toString();
                    filesVect.addElement(a);
                }
                else if (p instanceof JarAction)
                {
                    JarAction jr = (JarAction)p;
                    StringBuffer tmpSb = new StringBuffer(jr.getCompleteFileListPath("%ORACLE_HOME%"));
                    String[] a = new String[2];
                    a[0] = jr.getChildPath();
                    a[1] = tmpSb.toString();
                    filesVect.addElement(a);
                }
            }
        }
        String[] executables = patchObj.getExecutables();
        for (int i=0; i<executables.length; i++)
        {
            String[] a= new String[2];
            a[0]="";
            a[1]=executables[i];
            filesVect.addElement(a);
        }
        int filesLen = filesVect.size();
        files = new String[filesLen][0];
        for(int i=0;i<filesLen;i++)
            files[i] = ((String[])filesVect.elementAt(i));

        return files;
    }
    /**
     * True when the file is in the home, has no backup copy in the patch's rollback directory, and
     * has a "<name>_opatch_<id>" template there; false when a backup copy exists. It throws when
     * the file is absent from the home or has neither copy.
     */
    public static boolean isNewFile(String oracleHomePath, String cookedPatchID, String fileName)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator).append(fileName);
        File fileInOH = new File(buff.toString());
        if (fileInOH.exists())
        {
            buff =new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
            buff.append(File.separator).append(fileName);
            File fileInPS = new File(buff.toString());
            if (fileInPS.exists())
                return false;
            else
            {
                // look for the template file of a newly added file.
                buff = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
                buff.append(File.separator).append(fileName);
                buff.append("_opatch_").append(cookedPatchID);
                File tmpltFile = new File(buff.toString());
                if (tmpltFile.exists())
                    return true;
                else
                {
                    throw new RuntimeException("File is present in OH, but not in <OH>/.patch_storage");
                }
            }
        }
        else
        {
            throw new RuntimeException("File not present in OH.");
        }
    }
    /**
     * This method determines, if a file that is touched by a patch is a NEW file
     * or an OLD file for the SAME home.
     *
     * @param oracleHomePath
     * this is the path of the oracle home that the files are part of.
     * @param fileName
     * this is the file name whose state needs to be determined. This is the filename present
     * in the oracle home, and not Patch's filename.
     * Information on this is available in the strings returned by
     * <code>getFilesTouched</code>
     * @return
     * returns <code>true</code> if this file is not present in the oracle home, else <code>false</code>
     */
    public static boolean isNewFile(String oracleHomePath, String fileName)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator).append(fileName);
        File fileInOH = new File(buff.toString());
        if (fileInOH.exists())
            return false;
        else
            return true;
    }
    /**
     * Utility method to print all the oneoff patches with the bugs marked.
     * @param oneoffs
     * an array of one-off patches
     */
    public static void printOneOffs(OneOffEntry[] oneoffs)
    {
        if (oneoffs==null || oneoffs.length==0)
        {
            System.out.println("No Interim Patch found");
            return;
        }
        for (int i=0;i<oneoffs.length;i++)
        {
            OneOffEntry oneoff = oneoffs[i];
            String ID = oneoff.getID();
            String[] bugsFixed = oneoff.getBugIDsFixed();
            System.out.println("Patch " +ID);
            System.out.println("  Bugs fixed:");
            for (int j=0; j< bugsFixed.length;j++)
            {
                String bug = bugsFixed[j];
                System.out.println("    "+bug);
            }
        }
    }
    /**
     * This method enables the trace/debug messages from OPatch.
     */
    public static void setDebug()
    {
        try
        {
            OPatchACL.invokeOLogger(new OPatchSDK(), "setDebug", new Object [] {true});
        }
        catch(IllegalAccessException e)
        {
            // do nothing
        }
    }
    public static void setOraInstLoc(String customInvPtr)
    {
        // "!=" compares references, so an empty string built at runtime is accepted; only a null
        // or the interned "" literal is rejected.
        if (customInvPtr!=null && customInvPtr!="")
        {
            OPatchEnv.setInvPtrLocSpecified();
            OPatchEnv.setInvPtrLoc(customInvPtr);
        }
        else
            throw new RuntimeException("oraInst.loc specifed is not valid");
    }
    /**
     * This method returns the OneOffEntry object given patchLocation.
     * @param patchLocation
     * patch location
     * @return
     * the object that is populated completely with patch's metadata.
     */
    public static OneOffEntry getOneOffEntry(String patchLocation)
        throws RuntimeException
    {
        try
        {
            PatchObject pObj = PatchObject.getInstance(patchLocation);
            return pObj.toOneOffEntry("ORACLE_HOME");
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    /**
     * This method loads the oneoff entry from the given inputstreams, which is
     * inventory, actions and the OPatch-extended jar file.
     * <br>
     * @param inventoryStream
     * this is the input stream for the inventory.xml
     * @param actionsStream
     * this is the input stream for the actions.
     * @param oextJarStream
     * this is the input stream for OPatch's extensions, which is provided in the
     * form of jar file.
     * @return
     * OneOffEntry object
     * @throws RuntimeException
     * if there are any issues with the inputs.
     * <br>
     */
    public static OneOffEntry getOneOffEntry(InputStream inventoryStream,
                               InputStream actionsStream,
                               InputStream oextJarStream)
        throws RuntimeException
    {
        try
        {
            PatchObject pObj = new PatchObject(inventoryStream, actionsStream, oextJarStream);

            return pObj.toOneOffEntry("ORACLE_HOME");
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    /**
     * Returns the patch object of one-off patch corresponding to patchID in
     * the oracle home.
     * <br> This does not go through the inventory.xml.
     * @param oracleHomePath
     * @param patchID
     * @return
     * the object that is populated completely with patch's metadata.
     */
    public static OneOffEntry getOneOffEntryWithoutInventoryLoad(String oracleHomePath, String patchID)
        throws RuntimeException
    {
        try
        {
            PatchObject pObj = PatchObject.getInstance(oracleHomePath, patchID);

            return pObj.toOneOffEntry("ORACLE_HOME");
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    /**
     * Returns the OneOffEntry object corresponding to patchID in
     * the oracle home.
     * @param oracleHomePath
     * @param patchID
     * @param inactive
     * It accounts for getting inactive patches as well.
     * @return
     * the object that is populated completely with patch's metadata.
     */
    public static OneOffEntry getOneOffEntry(String oracleHomePath, String patchID, boolean inactive)
        throws RuntimeException
    {
        IIPMReadServices readServices;
        readServices = IPM.INSTANCE.getReadServices();
        OPatchEnv.setOUILocation(oracleHomePath, null);
        if (!readServices.isInventoryLoaded())
        {
            boolean isLocked=readServices.isLocked();
            try
            {
                if (!isLocked)
                    readServices.lock(oracleHomePath);
                readServices.loadInventory(oracleHomePath);
            }
            catch (Throwable e)
            {
                throw new RuntimeException("Unable to read the inventory.", e);
            }
            finally
            {
                if (!isLocked)
                    readServices.release();
            }
        }
        // An inventory loaded before this call by another home is not reloaded, so the patches
        // listed may belong to that home.
        OneOffEntry[] oneOffs = readServices.getInstalledPatches();
        for (int i=0; i<oneOffs.length; i++)
        {
            if (patchID.equals(oneOffs[i].getID()))
                return oneOffs[i];
        }
        if (inactive)
        {
            oneOffs = readServices.getInactivePatches();
            for (int i=0; i<oneOffs.length; i++)
            {
                if (patchID.equals(oneOffs[i].getID()))
                    return oneOffs[i];
            }
        }
        return null;
    }
    /**
     * Returns the OneOffEntry object corresponding to patchID in
     * the oracle home. Please note, this works only in the context of active
     * patches.
     * @param oracleHomePath
     * @param patchID
     * @return
     * the object that is populated completely with patch's metadata.
     */
    public static OneOffEntry getOneOffEntry(String oracleHomePath, String patchID)
        throws RuntimeException
    {
        IIPMReadServices readServices;
        readServices = IPM.INSTANCE.getReadServices();
        OPatchEnv.setOUILocation(oracleHomePath, null);
        if (!readServices.isInventoryLoaded())
        {
            boolean isLocked=readServices.isLocked();
            try
            {
                if (!isLocked)
                    readServices.lock(oracleHomePath);
                readServices.loadInventory(oracleHomePath);
            }
            catch (Throwable e)
            {
                throw new RuntimeException("Unable to read the inventory.", e);
            }
            finally
            {
                if (!isLocked)
                    readServices.release();
            }
        }
        OneOffEntry[] oneOffs = readServices.getInstalledPatches();
        for (int i=0; i<oneOffs.length; i++)
        {
            if (patchID.equals(oneOffs[i].getID()))
                return oneOffs[i];
        }
        return null;
    }

    /**
     * Returns all of the OneOffEntry object within an oracle home.
     */
    public static OneOffEntry[] getAllOneOffEntry(String oracleHomePath)
    {
        OneOffEntry[] oneOffs = null;
        IIPMReadServices readServices;
        readServices = IPM.INSTANCE.getReadServices();
        OPatchEnv.setOUILocation(oracleHomePath, null);
        if (!readServices.isInventoryLoaded())
        {
            boolean isLocked=readServices.isLocked();
            try
            {
                if (!isLocked)
                    readServices.lock(oracleHomePath);
                readServices.loadInventory(oracleHomePath);
            }
            catch (Throwable e)
            {
                throw new RuntimeException("Unable to read the inventory.", e);
            }
            finally
            {
                if (!isLocked)
                    readServices.release();
            }
        }
        oneOffs = readServices.getInstalledPatches();
        return oneOffs;
    }

    /**
     * Starts the logger with the console level OFF and the file level INFO, then loads read-write
     * inventory services. An inventory failure is logged as OUI-67064 and rethrown unchecked.
     */
    public static String init(String oh)
    {
        try
        {
            OPatchSDK sdk = new OPatchSDK();
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            OPatchACL.invokeOLogger(sdk, "initJavaLogger", new Object[] {oh, "OFF", "INFO"});
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        try
        {
            IIPMRWServices rwServices = UtilSession.getRWServices(oh);
            StringBuffer buff = new StringBuffer("Inventory object is loaded properly for home ");
            buff.append(rwServices.getOracleHomePath());
            OLogger.debug(buff);
        }
        catch (Throwable t)
        {
            OLogger.error("OUI-67064", new Object[] {oh});
            throw new RuntimeException(t);
        }
        return OPatchEnv.getLogFileNameAndLocation(oh);
    }
    public static String init(String oh, String cookedPatchID, String keyword)
    {
        try
        {
            OPatchSDK sdk = new OPatchSDK();
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            OPatchACL.invokeOLogger(sdk, "initJavaLogger", new Object[] {oh, cookedPatchID, keyword, "OFF", "INFO", false, false});
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        try
        {
            IIPMRWServices rwServices = UtilSession.getRWServices(oh);
            StringBuffer buff = new StringBuffer("Inventory object is loaded properly for home ");
            buff.append(rwServices.getOracleHomePath());
            OLogger.debug(buff);
        }
        catch (Throwable t)
        {
            OLogger.error("OUI-67064", new Object[] {oh});
            throw new RuntimeException(t);
        }
        return OLogger.getLogFileLocation();
    }
    public static String initLogFile(String oh)
    {
        try
        {
            OPatchEnv.setOPatchSDKMode(true);
            OLogger.setOPatchCmdLineMode(false);
            OPatchSDK sdk = new OPatchSDK();
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            OPatchACL.invokeOLogger(sdk, "initJavaLogger", new Object[] {oh, "OFF", "INFO"});
            OPatchACL.invokeOLogger(sdk, "disableConsoleOutput", null);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return OPatchEnv.getLogFileNameAndLocation(oh);
    }
    public static String initLogFileIfUninitialized(String oh)
    {
        try
        {
            OPatchEnv.setOPatchSDKMode(true);
            OLogger.setOPatchCmdLineMode(false);
            OPatchSDK sdk = new OPatchSDK();
            // Unlike initLogFile, this does not set a new time string, so an existing log is kept
            // and the console stays enabled.
            OPatchACL.invokeOLogger(sdk, "initJavaLoggerIfUninitialized", new Object[] {oh, "OFF", "INFO"});
            OPatchACL.invokeOLogger(sdk, "enableConsoleOutput", null);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return OPatchEnv.getLogFileNameAndLocation(oh);
    }
    public static void enableConsoleOutput()
    {
        try
        {
            OPatchSDK sdk = new OPatchSDK();
            OPatchACL.invokeOLogger(sdk, "enableConsoleOutput", null);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    public static void disableConsoleOutput()
    {
        try
        {
            OPatchSDK sdk = new OPatchSDK();
            OPatchACL.invokeOLogger(sdk, "disableConsoleOutput", null);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    public static String initLogFile(String oh, String cookedPatchID, String keyword, boolean printLogFile, boolean plainFileFormat)
    {
        try
        {
            OPatchSDK sdk = new OPatchSDK();
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            OPatchACL.invokeOLogger(sdk,
                                    "initJavaLogger",
                                    new Object[] {oh, cookedPatchID, keyword, "OFF", "INFO", printLogFile, plainFileFormat});
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return OLogger.getLogFileLocation();
    }
    public static String initLogFile(String oh, String cookedPatchID, String keyword, boolean printLogFile)
    {
        try
        {
            OPatchSDK sdk = new OPatchSDK();
            OPatchACL.invokeOLogger(sdk, "setTimeString", null);
            OPatchACL.invokeOLogger(sdk,
                                    "initJavaLogger",
                                    new Object[] {oh, cookedPatchID, keyword, "OFF", "INFO", printLogFile, false});
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return OLogger.getLogFileLocation();
    }

    /**
     * This method has no effect.
     */
    public static void lockHome(String oh)
    {
    }

    public static void setEnableConsoleLater(boolean b)
    {
        try
        {
            OPatchACL.invokeOLogger(new OPatchSDK(), "setEnableConsoleLater", new Object [] {b});
        }
        catch(IllegalAccessException e)
        {
            // do nothing
        }
    }

    /**
     * Closes the log, flushes buffered console output, and clears the logger patch ID, location
     * and session name so that the next init starts a new log. This is the same as closeLogFile.
     */
    public static void close()
    {
        OPatchSDK sdk = new OPatchSDK();
        try
        {
            //equivalent to closeLogFile
            OPatchACL.invokeOLogger(sdk, "closeLogFile", null);
            OPatchACL.invokeOLogger(sdk, "enableConsoleOutput", null);
            OPatchACL.invokeOLogger(sdk, "resetWarningList", null);

        }
        catch(IllegalAccessException e)
        {
            // do nothing
        }
        OLogger.flushBufferToStdOutput();
        // set specifiedOloggerPatchID/Loc to empty string
        OPatchEnv.setSpecifiedOLoggerPatchID("");
        OPatchEnv.setSpecifiedOLoggerPatchLoc("");
        OPatchEnv.setLogFileLocationSpecified(false);
        OPatchEnv.setSessionName("");
    }
    public static void closeLogFile()
    {
        OPatchSDK sdk = new OPatchSDK();
        try
        {
            //closes the logfile
            OPatchACL.invokeOLogger(sdk, "closeLogFile", null);
            OPatchACL.invokeOLogger(sdk, "enableConsoleOutput", null);
            OPatchACL.invokeOLogger(sdk, "resetWarningList", null);
        }
        catch(IllegalAccessException e)
        {
            // do nothing
        }
        OLogger.flushBufferToStdOutput();
        // set specifiedOloggerPatchID/Loc to empty string
        OPatchEnv.setSpecifiedOLoggerPatchID("");
        OPatchEnv.setSpecifiedOLoggerPatchLoc("");
        OPatchEnv.setLogFileLocationSpecified(false);
        OPatchEnv.setSessionName("");
    }
}
