package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Locale;
import java.util.Vector;

import oracle.opatch.CompareInventorySession;
import oracle.opatch.CopyAction;
import oracle.opatch.LsInventoryToXML;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.conflicttextualinterpreter.ConflictMapBuilder;
import oracle.opatch.ipm.CookedInventory;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.InstalledComponent;
import oracle.opatch.ipm.RawInventory;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchext.BitVector;
import oracle.opatch.opatchext.OHComponent;
import oracle.opatch.opatchext.Patch;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchutil.OPatchFmwPointer;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.ops.OPS;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * Context of OPatch SDK operations on one Oracle Home.
 * It gives access to the inventory of the Oracle Home (installed products
 * and patches) and holds the settings used by the patching operations.
 * Only one instance exists at a time; it is obtained through getInstance()
 * and released through destroyContextReference().
 */
public class OPatchContext
{
    private OPatchPatch[] prereqPatches = {};

    private String[] rollbackPatchIDs = {};

    // Single shared instance. Using OPatch on a different Oracle Home in the
    // same JVM requires destroying this reference first.
    private static OPatchContext oc = null;

    private boolean logFinest = false;

    private String preArguments = "";
    private String postArguments = "";
    private String initArguments = "";

    protected boolean forceConflict = false;
    protected boolean optimize = false;
    protected boolean autorollback_subsets = false;

    protected boolean ohInstanceUp = false;

    protected boolean continueOnPrereqFailure = false;

    protected boolean local = false;

    protected boolean skipConflict = false;

    private boolean noDelay = false;
    private boolean noRetry = false;
    protected boolean noRelink = false;

    private String beaHomePath = "";

    private static String ouiLocation = "";

    // custom scratch working directory (have all the log files
    // that would have gone to the 'logs' location in <Oracle Home>)
    private String customScratchDir = null;

    private OPatchContext()
    {
    }

    /**
     * returns the OPatchContextObject for the given Oracle Home.
     *
     * @param oracleHomePath
     * @param invPtrLocation - for non Windows platforms, pass the path to
     *                       inventory pointer location. Else pass <null>.
     *                       Make sure to get this information from the user
     *                       and pass this information. We will use the default
     *                       inventory pointer location only if we are not able
     *                       to find information from the passed values or 
     *                       environment. For Windows platform, please pass
     *                       <null> for this value.
     * @return
     * @throws OPatchException
     */
    public static synchronized OPatchContext 
        getInstance(String oracleHomePath, String invPtrLocation) 
        throws OPatchException
    {
        // When a context already exists, the same home returns it unchanged and invPtrLocation is
        // ignored. A different home is rejected.
        if(oc != null)
        {
            String oh = oc.getOracleHome();

            // The match is an exact string comparison, so another spelling of the same path counts
            // as a different home. A null oracleHomePath throws NullPointerException here.
            if(!oracleHomePath.equals(oh))
            {
                StringBuilder exceptionBuilder = new StringBuilder();
                throw new OPatchException(exceptionBuilder.append(
                    "Already set Oracle Home" + 
                    "do not match. If you want to have context\nobject on " + 
                    "different Oracle Home," + 
                    "\nPlease call OPatchContext::destroyContextReference() " +
                    "to destroy the existing" + 
                    "context and then use this method to get new context.").
                    toString());
            }

            OLogger.justlog(OLogger.INFO, 
                "EXITING METHOD: getInstance(String oracleHomePath, " + 
                            "String invPtrLocation)"); 
        }
        else
        {
            try
            {
                oc = new OPatchContext(oracleHomePath, invPtrLocation);

            }
            catch(OPatchException oe)
            {
                // A failed construction leaves no context behind, so the next call builds a fresh
                // one instead of reusing a half-initialised home.
                oc = null;

                // unload all static references to help
                // proper (windows) garbage collection.
                OPatchSDK.unLoadStaticReferences(true);

                // Note: If there is an exception, after the OPatchContext
                // object is created, we are going to destroy oc such that
                // a new OPatchContext object is created for every
                // request for context. There is far less chance of
                // retaining a wrong oracle home reference.

                // re-throw the same exception.
                throw oe;
            }
        }

        return oc;
    }

    /**
     * returns the OracleHomeModel of the Oracle Home.
     * @return
     * @throws OPatchException
     */
    public OracleHomeModel getPatchingModel()
        throws OPatchException
    {
        OracleHomeModel ohm = null;

        String oracleHomePath = getOracleHome();

        try
        {
            // Code 1 maps to ONEOFF and code 2 to SNOWBALL. Any other code returns null, and
            // callers then treat the home as not snowball.
            int modelCode = PatchingModel.returnModelCode(oracleHomePath);

            switch(modelCode)
            {
                case 1:
                    ohm = OracleHomeModel.ONEOFF;
                    break;

                case 2:
                    ohm = OracleHomeModel.SNOWBALL;
                    break;

                default:
                    ohm = null;
            }
        }
        catch(Throwable e)
        {
            // Any Throwable, including Errors, is converted to OPatchException and keeps the
            // original stack trace.
            OPatchException oo = new OPatchException(e.getMessage());
            oo.setStackTrace(e.getStackTrace());
            throw oo;
        }
        finally
        {
            // The home is unlocked whether or not the model lookup succeeded. If unlocking fails,
            // that exception replaces any exception from the lookup.
            try
            {
                OPatchUtils.unlockHome(oracleHomePath);
            }
            catch(Throwable t)
            {
                OPatchException oo = new OPatchException(t.getMessage());
                oo.setStackTrace(t.getStackTrace());
                throw oo;
            }
        }

        return ohm;
    }

    /**
     * Checks for the conflicts for the given set of patches and 
     * the currently installed patches. This is done by interrogating the 
     * reference Oracle Home and the currently applicable patches.
     * It returns a list of patches in OPatchpatch class that needs to be rolled
     * back of the existing reference Oracle Home in order to continue.
     * If the return list of patches is empty, that means, the patches given as
     * input were direct deltas off the already installed patches.
     * Returns empty array if no patches/no conflicts found.
     * Not supported for a 'snowball' model Oracle Home, see
     * OPatchContext::getPatchingModel().
     *
     * @param    opp        OPatchPatch array to check for conflicts.
     * @throws OPatchException
     * @see  OPatchPatch
     */
    public OPatchPatch[] getDeltaPatchesToRollBack(OPatchPatch[] opp)
        throws OPatchException
    {
        return getDeltaPatchesToRollBack(opp, false);
    }

    /**
     * Checks for the conflicts for the given set of patches and 
     * the currently installed patches. This is done by interrogating the 
     * reference Oracle Home and the currently applicable patches.
     * It returns a list of patches in OPatchpatch class that needs to be rolled
     * back of the existing reference Oracle Home in order to continue.
     * If the return list of patches is empty, that means, the patches given as
     * input were direct deltas off the already installed patches.
     * Returns empty array if no patches/no conflicts found.
     * Not supported for a 'snowball' model Oracle Home, see
     * OPatchContext::getPatchingModel().
     *
     * @param    opp        OPatchPatch array to check for conflicts.
     * @param subsetOnly - A Flag to denote that we need the list of subset patches
     *                     or any patches to be rolledback including conflicts.
     * @throws OPatchException
     * @see  OPatchPatch
     */
    public OPatchPatch[] getDeltaPatchesToRollBack(OPatchPatch[] opp, 
                                                   boolean subsetOnly)
        throws OPatchException
    {
        OracleHomeModel patchingModel = getPatchingModel();

        if(patchingModel == OracleHomeModel.SNOWBALL)
        {
            throw new OPatchException("This API is not supported for 'snowball' model Oracle Home \"" +
                                      getOracleHome() + "\"");
        }
        else
        {
            // This runs before the empty-input check, so the inventory is loaded even when no
            // patches are given.
            OPatchPatch[] opatPatchesInTargetHome = getInstalledActivePatches();

            if(opp == null || opp.length == 0)
            {
                // Input patch array is <null> or is empty. Return empty array.
                return new OPatchPatch[0];
            }

            Patch[] pa = OPatchUtils.getExtPatch(opp);

            OPatchInstalledComponent[] insComp = getInstalledProducts();

            OHComponent[] ohComp = new OHComponent[insComp.length];

            for(int i = 0; i < ohComp.length; i++)
            {
                ohComp[i] =
                    new OHComponent(insComp[i].getName(), insComp[i].getVersion(),
                                    true);
            }

            Patch[] installed = OPatchUtils.getExtPatch(getInstalledActivePatches());

            // result[i][j] holds the result of checking patch opp[i]
            // against the installed patch j of the target oracle home.
            BitVector[][] result = OPatchSDK.conflictCheck(pa, installed, ohComp);

            ArrayList patchList = new ArrayList();

            // installed patches that must not be put back into 'patchList'
            // once they were excluded.
            ArrayList blackList = new ArrayList();

            // The order of this loop matters. Once a conflicting installed patch is blacklisted in
            // subset-only mode, it stays out of the result, even if a later input patch reports it
            // as a superset.
            for(int i = 0; i < pa.length; i++)
            {
                for(int j = 0; j < installed.length; j++)
                {
                    // Both opatPatchesInTargetHome and 'installed' come from separate
                    // getInstalledActivePatches() calls. Index j must refer to the same installed
                    // patch in each, so both calls have to return the inventory in the same order.
                    if(!blackList.contains(opatPatchesInTargetHome[j]))
                    {
                        BitSet bs = result[i][j].getBitVector();

                        // bit 2: superset, bit 1: conflict, bit 0: overlay
                        boolean isSuperSet = bs.get(2);
                        boolean isConflict = bs.get(1);
                        boolean isOverLay = bs.get(0);
                    
                        // supersets are always returned, conflicts only
                        // when not restricted to subset patches.
                        boolean addPatch = isSuperSet ||
                                      (isConflict && !isOverLay && !subsetOnly);

                        // with subset patches only, a conflicting patch
                        // is excluded from the result.
                        boolean removePatch = (isConflict && !isOverLay && subsetOnly);

                        if(addPatch)
                        {
                            if(!patchList.contains(opatPatchesInTargetHome[j]))
                            {
                                patchList.add(opatPatchesInTargetHome[j]);
                            }
                        }
                        else if(removePatch)
                        {
                            if(patchList.contains(opatPatchesInTargetHome[j]))
                            {
                                patchList.remove(opatPatchesInTargetHome[j]);
                            }

                            blackList.add(opatPatchesInTargetHome[j]);
                        }
                    }
                }
            }

            OPatchPatch[] finalList = new OPatchPatch[patchList.size()];

            patchList.toArray(finalList);

            return finalList;
        }
    }
    
    public static synchronized void destroyContextReference() 
        throws OPatchException
    {
        // The custom OUI location is cleared first, so the next context derives OUI from its own
        // home.
        ouiLocation = "";
        
        if(oc != null)
        {
            // These per-context settings are reset before the singleton is dropped.
            oc.preArguments = "";
            oc.postArguments = "";
            oc.initArguments = "";
            oc.logFinest = false;
            oc.noDelay = false;
            oc.noRetry = false;
            oc.noRelink = false;
            oc.beaHomePath = "";
        }

        // clear the static references so that garbage collector
        // can harvest memory quickly.
        destroyContextReference(true);

        // clean up log file references.
        OPatchUtils.closeLogFile();
    }

    /**
     * This overload does not reset the context's own fields. Only the no-argument version does
     * that.
     */
    public static synchronized void destroyContextReference(boolean closeLog)
    {
        OPatchSDK.unLoadStaticReferences(closeLog);
        oc = null;

        // unload OPatchTarget object.
        OPatchTarget.isTargetInitialized = false;
    }
    
    /**
     * Destroys the context reference and then the static objects.
     * @throws OPatchException
     */
    public static synchronized void destroyContextReferenceAndCleanUp()
        throws OPatchException
    {
        // The context is dropped first, so destroyObject() sees oc as null and skips the prereq
        // patch cleanup.
        destroyContextReference();
        destroyObject();
    }

    /**
     * Sets most of the static references to null value.
     * Note: For Windows, until the OPatch.jar file is released, this
     * doesnt help with Garbage collection. OPatch.jar file will be
     * locked by JVM. Garbage Collection will function only after
     * the JVM instance creator unlocks this jar file (by calling System.exit()
     * or destroying the ExecutionEnvironment class)
     */
    public static void destroyObject()
    {
        try
        {
            // release the references held by the prereq patches.
            if(oc != null)
            {
                // This clears the inner references of each prereq patch. Assigning null to op only
                // affects the loop variable.
                for(OPatchPatch op : oc.getPrereqPatches())
                {
                    op.patch = null;
                    op.po = null;
                    op = null;
                }

                oc.prereqPatches = null;
            }

            RawInventory.destroyObject();
            OPatchDeployAction.destroyObject();
            CookedInventory.destroyObject();
            ConflictMapBuilder.destroyObject();
            NApplyData.destroyObject();
            PatchObject.destroyObject();
            CopyAction.destroyObject();
            OPatchEnv.destroyObject();
            OPatchUtilHelper.destroyObject();
            IPM.destroyObject();
        }
        catch (Exception ex)
        {
            OLogger.justlog(
                    OLogger.INFO,
                    "An error occurred while destroying OPatch java objects. There is no functionality loss at this point. Continuing execution. Message - "
                            + ex.getMessage());
        }
        finally
        {
            // Garbage collection is requested whether or not cleanup succeeded.
            System.gc();
        }
    }

    protected OPatchContext(String oracleHomePath, String invPtrLocation)
        throws OPatchException
    {
        // Inventory details are cached and so an attempt to
        // load inventory once and then change the oracle home
        // is not feasible. The user needs to explicitly destroy the
        // existing reference and then get a new instance of OPatchContext.
        
        if(oc != null)
        {
            throw new OPatchException("Already OPatchContext instance is " +
                    "initialized. Please invoke OPatchContext::removeContextReference() " +
                    "to destroy the earlier reference.");
        }
        else
        {
            if(oracleHomePath == null)
            {
                throw new OPatchException("OPatchSDK was not able" + 
                    " to instantiate OPatchContext object. Argument oracleHomePath" +
                    " is null. Please provide valid arguments.");
            }

            if(oracleHomePath.trim().length() == 0)
            {
                throw new OPatchException("Cannot instantiate OPatchContext. " +
                        "Argument oracleHomePath is an empty string. Please Provide valid arguments.");
            }
            
            // check the OUI of the Oracle Home against the running JDK.
            File f = new File(oracleHomePath + File.separator + "oui");
            // The JDK/OUI compatibility check runs only if <Oracle Home>/oui is an existing
            // directory. Homes without it skip the check.
            if (f.exists() && f.isDirectory())
            {
                PrereqAPI.isNextGenOracleHome(oracleHomePath);
                PrereqResult resObj = PrereqAPI.checkJDKCompatibleOUI(oracleHomePath);
                
                if(resObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
                {
                    StringBuilder buff = new StringBuilder("");
                    Vector details = resObj.getResultDetails();
                    // All failure details are joined, one per line, into the exception message.
                    for(int i = 0; i < details.size(); i++)
                    {
                        buff.append(details.get(i)).append("\n");
                    }

                    throw new OPatchException(buff.toString());
                }
            }
            try
            {
                // The home must be set through OPatchACL before getOracleHome() is used below,
                // because getOracleHome() reads it back from OPatchEnv.
                OPatchACL.setOracleHome(this, oracleHomePath);
                OPatchACL.setSilent(this, true);
            }
            catch(IllegalAccessException e)
            {
                // this block wont be reached.
                throw new AssertionError();
            }

            // Enable OH at the System level. Many internal APIs depend
            // on this even though these will be accessed through getProperty calls.
            System.setProperty("OPatch.ORACLE_HOME", getOracleHome());
            
            // set the inventory pointer file location.
            if(invPtrLocation != null && invPtrLocation.trim().length() > 0
               && !OPatchEnv.isWindows())
            {
                OPatchSDK.setOraInstLoc(invPtrLocation);
            }

            IIPMReadServices irs = null;
            try
            {
                // The inventory is loaded eagerly so that a bad home fails at construction rather
                // than on first use.
                irs = loadInventory();
            }
            catch(Throwable e)
            {
                OPatchException oeee = new OPatchException(e.getMessage());
                oeee.setStackTrace(e.getStackTrace());
                throw oeee;
            }
        }
    }

    /**
     * Loads the inventory of the Oracle Home unless it is already loaded.
     * This method is used by multiple APIs in this file.
     * 
     * @return the inventory read services.
     */
    protected IIPMReadServices loadInventory()
    {
        // If the inventory for this home is already loaded, it is reused and nothing is re-read.
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        
        try
        {
            // The OUI properties come from <Oracle Home>/oui only when setCustomOUILocation() has
            // not stored a location.
            if(ouiLocation == null || ouiLocation.equals(""))
            {
                OPatchSDK.setOUIProperties(getOracleHome() + File.separator + "oui");
            }
            
            // A loaded inventory for a different home is reloaded for the current one.
            if(!(readServices.isInventoryLoaded() && getOracleHome().equals(readServices.getOracleHomePath())))
            {
                // The lock is taken and released here only if nobody held it before. A lock held
                // by the caller is left in place.
                boolean isLocked = readServices.isLocked();
                try
                {
                    if(!isLocked) { 
                        readServices.lock(getOracleHome());
                    }

                    readServices.loadInventory(getOracleHome());
                } catch(Throwable e) {
                    throw e;
                } finally {
                    if(!isLocked) { readServices.release(); }
                }
            }            
        }
        catch(Throwable e) 
        {
            e.printStackTrace();
            // Every failure reaches callers as an unchecked RuntimeException. The public methods
            // below catch it as Exception and rewrap it as OPatchException.
            throw new RuntimeException("Cannot access inventory of the Oracle Home..", e);
        }

        return readServices;
    }

    /**
     * This method is used to change the environment so that all the dig output,
     * diag output that would ordinarily go to the <Oracle Home>/cfgtoollogs/opatch/
     * scratch location under Oracle Home will now be located in the given
     * custom directory.
     * @param customDir - A valid existing directory.
     * @throws - OPatchException if the directory is empty, <null>, does not
     *           exist or is not a directory.
     */
    public void setCustomScratchWorkingdirectory(String customDir)
    throws OPatchException
    {
        // error checking
        if(customDir == null || customDir.equals(""))
        {
            // throw appropriate exception.
            throw new OPatchException("The input custom scratch directory for " +
                                      "operation can't be empty or <null>");                                    
        }
        
        // must be a valid existing directory
        File f = new File(customDir);
        
        // The directory is rejected if it is missing or is a plain file. Only an existing
        // directory is accepted.
        if(!f.exists() || (f.exists() && !f.isDirectory()))
        {
            throw new OPatchException("The given input directory \"" + 
                                      customDir + 
                                      "\" does not exist (or) is not a directory. " + 
                                      "Please check input");
        }
        
        // This is stored before the environment is changed, so
        // getCustomScratchWorkingDirectoryHandle() reflects the same directory.
        this.customScratchDir = customDir;
        
        // set the environment now.
        OPatchEnv.setCustomLogDir(this.customScratchDir);
    }
    
    /**
     * Resets the current scratch working directory to default. I.e ORACLE_HOME/cfgtoollogs/opatch.
     */
    public void restCustomScratchWorkingDirectory()
    {
        // An empty string means "not set", just like null, in
        // getCustomScratchWorkingDirectoryHandle().
        this.customScratchDir = "";
        OPatchEnv.setCustomLogDir("");
    }
    
    /**
     * 
     * @return - null if no custom scratch working directory is set; else return handle to the scratch.
     */
    public File getCustomScratchWorkingDirectoryHandle()
    {
        // if customSctrach directory is not set, return null
        if(this.customScratchDir == null || this.customScratchDir.equals(""))
            return null;
        
        // return the file handle.
        return new File(this.customScratchDir);
    }
    
    /**
     * This method can be used to set the location of the OUI to use.
     * The OUI is checked against the running JDK before the location is taken.
     */
    public static void setCustomOUILocation(String ouiLocation)
        throws OPatchException
    {
        // The property is set first because checkJDKCompatibleOUI(null) reads the OUI location
        // from it. If the check fails, the property still holds the rejected value.
        System.setProperty("OPatch.OUI_LOCATION", ouiLocation);

        PrereqResult resObj = PrereqAPI.checkJDKCompatibleOUI(null);

        if(resObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            StringBuilder buff = new StringBuilder("");
            Vector details = resObj.getResultDetails();
            for(int i = 0; i < details.size(); i++)
            {
                buff.append(details.get(i)).append("\n");
            }

            throw new OPatchException(buff.toString());
        }

        OPatchSDK.setOUIProperties(ouiLocation);
        
        // persist for later use.
        OPatchContext.ouiLocation = ouiLocation;
    }
    
    /**
     * 
     * @return oracle Homes
     * @throws OPatchException
     */
    public String[] getAllHomesFromCentralInventory()
        throws OPatchException
    {
        String [] oracleHomes = {};

        IIPMReadServices readServices = null;

        try
        {
            // This only ensures the inventory is loaded. The home list comes from
            // OPatchFmwPointer.
            readServices = loadInventory();
            // get the list of valid Oracle Homes from the Central inventory
            oracleHomes = OPatchFmwPointer.getValidOracleHomesFromMwHome(getOracleHome(), true, "");
        }
        catch(Exception e)
        {
            // fail with OPatchException exception.
            throw new OPatchException("OPatch was not able to retrieve list of " +
            "registered Oracle Homes from Central Inventory.");
        }

        return oracleHomes;
    }
    
    /**
     * Returns a list of Oracle Home paths where the given input patches can
     * be installed successfully.
     * This method checks for components version and type check of the patch to be applied
     * against a given list of homes to return true. Please note that this method will not
     * check for any pre-req checks, will not check for conflict checks and a host of other
     * checks that will actually allow patches to be successfully applied.
     * @param patch - the patch to be applied.
     * @return - a list of Oracle Homes where the given patch is applicable.
     * @throws OPatchException
     */
    public String[] getListOfCompatibleHomesForPatch(OPatchPatch patch)
        throws OPatchException
    {
        if(patch == null)
        {
            throw new OPatchException("Please provide valid <OPatchPatch> object." +
            " The object given is <null>.");
        }

        ArrayList passedHomes = new ArrayList();
        
        IIPMReadServices readServices = null;

        try
        {
            readServices = loadInventory();
            
            // the patch must not be installed in any Oracle Home.
            String patchOH = patch.getOracleHome();

            // An empty or null patch home is required, so a patch read from an inventory (which
            // has its home set) is rejected.
            if(!(patchOH == null || patchOH.equals("")))
            {
                throw new OPatchException("Please provide a patch that is not " +
                "installed in any reference Oracle Home.");
            }

            // get list of Oracle Homes.
            String[] oracleHomes = getAllHomesFromCentralInventory();
            
            for(int i = 0; i < oracleHomes.length; i++)
            {
                // make sure the Oracle Home exists and is a directory.
                File f = new File(oracleHomes[i]);

                // Listed homes that are missing, or are not directories, are skipped silently
                // instead of failing.
                if(!f.exists() || (f.exists() && !f.isDirectory()))
                {
                    continue;
                }

                // Only component and version applicability is checked. Conflicts and other
                // prerequisites are not checked.
                PrereqResult applicableRes = PrereqAPI.checkComponents(oracleHomes[i], new PatchObject[]{patch.po});

                if(applicableRes.getResult() == PrereqResult.ExecuteStatus.PASSED)
                  passedHomes.add(oracleHomes[i]);
            }
        }
        catch(OPatchException oe)
        {
            throw oe;
        }

        String [] finalList = new String[passedHomes.size()];
        passedHomes.toArray(finalList);
        return finalList;
    }

    public OPatchPatch[] getInstalledActivePatches()
        throws OPatchException
    {
        IIPMReadServices readServices = null;

        try
        {
            readServices = loadInventory();
            
            OneOffEntry[] oneOffs = readServices.getInstalledPatches();
            OPatchPatch[] installedPatches = new OPatchPatch[oneOffs.length];

            String oracleHomePath = getOracleHome();

            for(int i = 0; i < oneOffs.length; i++)
            {
                // set the Oracle Home.
                installedPatches[i] = new OPatchPatch(oneOffs[i]);
                // Each patch is tagged with this context's home.
                // getListOfCompatibleHomesForPatch() uses that tag to reject installed patches.
                installedPatches[i].setOracleHome(oracleHomePath);
            }

            return installedPatches;
        }
        catch(Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    public OPatchPatch getInstalledActivePatch(String patchID)
        throws OPatchException
    {
        if(patchID == null)
        {
            throw new OPatchException("Please provide a valid patchID.");
        }

        OPatchPatch[] patches = getInstalledActivePatches();

        String inputPatchID = patchID;

        // get all installed patches and check for the language of the patch.
        for(int i = 0; i < patches.length; i++)
        {
            // retrieve the patch matching the given parameters.
            if(inputPatchID.equals(patches[i].getPatchId()))
            {
                // Only the patch with no language matches. Translated patches with the same ID are
                // never returned here.
                Locale langLocale = patches[i].getPatchLanguage();

                if(langLocale == null)
                {

                    // we have a match.
                    return patches[i];
                }
            }
        }

        // no patch without language found for the given patch ID.
        return (OPatchPatch) null;
    }

    /**
     * Translated language patches are referred to by the ID of the base
     * language patch itself.
     * Pass language = "" for Language independent patches.
     * @param patchID
     * @param language
     * @return
     * @throws OPatchException
     */
    public OPatchPatch getInstalledActivePatch(String patchID, String language)
            throws OPatchException
    {
        if(patchID == null)
        {
            throw new OPatchException("Please provide a valid patchID.");
        }

        // if the language is empty or 'en', we will go and get the default Language patch.
        if(language == null || language.equals("") || language.equals("en"))
        {
            return getInstalledActivePatch(patchID);
        }
        else
        {
            OPatchPatch[] trPatches =
                getInstalledActivePatches(patchID, language);

            if(trPatches.length == 0)
            {
                return (OPatchPatch) null;
            }
            else
            {
                // sort the patches and return the first one.
                Arrays.sort(trPatches);

                return trPatches[0];
            }
        }
    }

    /**
     * returns array of LRLMs and LTMs having the given patch base language ID.
     * @param patchID
     * @param language
     * @return
     * @throws OPatchException
     */
    public OPatchPatch[] getInstalledActivePatches(String patchID,
            String language)
        throws OPatchException
    {
        if(patchID == null)
        {
            throw new OPatchException("Please provide a valid patchID.");
        }

        // there is no such thing for the basic language of the DB.
        if(language == null || language.equals(""))
        {
            throw new OPatchException("Please provide a valid " + 
            "language code for the patch.");
        }
        
        // "en" is rejected because base-language patches carry no language and are served by
        // getInstalledActivePatch(String).
        if(language.equals("en"))
        {
            throw new OPatchException("A language patch does not support 'en' language code.");
        }

        // get all patches.
        OPatchPatch[] patches = getInstalledActivePatches();

        ArrayList langPatches = new ArrayList();

        String inputPatchID = patchID;

        // get all installed patches and check for the language of the patch.
        for(int i = 0; i < patches.length; i++)
        {
            Locale langLocale = patches[i].getPatchLanguage();

            // Patches without a language are never included here.
            if(langLocale != null)
            {
                // we have got the patch with language field set.
                String lang =
                    OPatchPatchLanguage.getLanguageCode(langLocale);

                if(!(language.equals("")))
                {
                    // we are interested in language you requested.
                    if(inputPatchID.equals(patches[i].getPatchId()) && 
                        language.equals(lang))
                    {
                        langPatches.add(patches[i]);
                    }
                }
                else
                {
                    // we are interested in any language you like.
                    if(inputPatchID.equals(patches[i].getPatchId()))
                    {
                        langPatches.add(patches[i]);
                    }
                }
            }
        }

        OPatchPatch[] opatPatchesToReturn = null;

        if(langPatches.size() == 0)
        {
            opatPatchesToReturn = new OPatchPatch[0];
        }
        else
        {
            OPatchPatch[] langPatchArr =
                new OPatchPatch[langPatches.size()];
            langPatches.toArray(langPatchArr);
            opatPatchesToReturn = langPatchArr;
        }

        return opatPatchesToReturn;
    }

    /**
     * returns all installed patches, the active ones followed by the inactive ones.
     * @return
     * @throws OPatchException
     */
    public OPatchPatch[] getAllInstalledPatches()
        throws OPatchException
    {
        OPatchPatch[] allPatches = new OPatchPatch[0];

        try
        {
            OPatchPatch[] patchActive = getInstalledActivePatches();

            OPatchPatch[] patchInactive = getInstalledInactivePatches();

            if(patchActive == null)
            {
                patchActive = new OPatchPatch[0];
            }

            if(patchInactive == null)
            {
                patchInactive = new OPatchPatch[0];
            }

            // The result lists active patches first, then inactive ones, each in inventory order.
            // For example, 2 active and 1 inactive give [a0, a1, i0].
            allPatches = new OPatchPatch[patchActive.length + 
                                         patchInactive.length];

            int count = 0;
            for(int i = 0; i < patchActive.length; i++)
            {
                allPatches[count++] = patchActive[i];
            }

            for(int i = 0; i < patchInactive.length; i++)
            {
                allPatches[count++] = patchInactive[i];
            }

            return allPatches;
        }
        catch(OPatchException e)
        {
            throw e;
        }
    }

    public OPatchPatch[] getInstalledInactivePatches()
        throws OPatchException
    {
        IIPMReadServices readServices = null;

        try
        {
            readServices = loadInventory();

            OneOffEntry[] oneOffs = readServices.getInactivePatches();
            OPatchPatch[] installedPatches = new OPatchPatch[oneOffs.length];

            String oracleHomePath = getOracleHome();

            for(int i = 0; i < oneOffs.length; i++)
            {
                // set the Oracle Home.
                installedPatches[i] = new OPatchPatch(oneOffs[i]);
                installedPatches[i].setOracleHome(oracleHomePath);
            }

            return installedPatches;
        }
        catch(Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }
    
    //--------- Utility methods -------------------------------//
    public String getInventoryAsString()
    {
        StringBuffer buff = new StringBuffer();

        // The sections are in a fixed order: top-level products, all products, active patches,
        // inactive patches. A section whose lookup fails contributes an empty string.
        buff.append(getTopLevelInstalledProductsAsString());
        buff.append(getInstalledProductsAsString());
        buff.append(getInstalledActivePatchesAsString());
        buff.append(getInstalledInactivePatchesAsString());

        return buff.toString();
    }
    
    /**
     * Returns array of installed Components from Oracle home in context.
     * This method returns both top-level and component level inventory
     * on the target oracle home of this context.
     * 
     * @see getTopLevelInstalledProducts
     * @return
     */
    public OPatchInstalledComponent[] getInstalledProducts()
            throws OPatchException
    {
        IIPMReadServices readServices = null;

        try
        {
            readServices = loadInventory();

            InstalledComponent[] ic = readServices.getInstalledComponents();

            OPatchInstalledComponent[] oic =
                new OPatchInstalledComponent[ic.length];

            for(int i = 0; i < ic.length; i++)
            {
                oic[i] = new OPatchInstalledComponent(ic[i]);
            }

            return oic;
        }
        catch(Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /**
     * Returns array of top level installed Components from Oracle home in context.
     * Same as the method OPatchContext.getInstalledProducts(), but only returns
     * the top level components.
     * 
     * @return
     */
    public OPatchInstalledComponent[] getTopLevelInstalledProducts()
            throws OPatchException
    {
        IIPMReadServices readServices = null;

        try
        {
            readServices = loadInventory();
            
            InstalledComponent[] ic = readServices.getTopLevelInstalledComponents();

            OPatchInstalledComponent[] oic =
                new OPatchInstalledComponent[ic.length];

            for(int i = 0; i < ic.length; i++)
            {
                oic[i] = new OPatchInstalledComponent(ic[i]);
            }

            return oic;
        }
        catch(Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /**
     * Returns all the top level components as a String.
     * @return String - containing all the output as a String.
     */
    public String getTopLevelInstalledProductsAsString()
    {
        StringBuffer buff = new StringBuffer();

        OPatchInstalledComponent[] comps = new OPatchInstalledComponent[0];

        try
        {
            comps = getTopLevelInstalledProducts();
        }
        catch(OPatchException e)
        {
            e.printStackTrace();

            return "";
        }

        int count = comps.length;

        if(count != 0)
        {
            buff.append("\n");
            buff.append(OLogger.getString("OUI-67097"));

            // The message text must contain "{0}". The first occurrence is replaced by the count;
            // for example, 3 components turn "... {0} ..." into "... 3 ...".
            int start = buff.indexOf("{0}");
            int end = start + "{0}".length();

            buff.replace(start, end, count + "");

            for(int i = 0; i < count; i++)
            {

                StringBuffer compBuff =
                    new StringBuffer(comps[i].toString());

                // Each component's text must contain "InstalledComponent". Its first occurrence is
                // relabelled as "Top-level Product".
                int nameStart =
                    compBuff.indexOf("InstalledComponent");
                int nameEnd =
                    nameStart + "InstalledComponent".length();

                compBuff.replace(nameStart, nameEnd, "Top-level Product");

                buff.append(compBuff);
                buff.append("\n");
            }
        }

        return buff.toString();
    }
    
    /**
     * Returns all the installed products and products as a String.
     * @return String - containing all the output as a String.
     */
    public String getInstalledProductsAsString()
    {
        StringBuffer buff = new StringBuffer();

        OPatchInstalledComponent[] comps = new OPatchInstalledComponent[0];

        try
        {
            comps = getInstalledProducts();
        }
        catch(OPatchException e)
        {
            e.printStackTrace();

            return "";
        }

        int count = comps.length;

        if(count != 0)
        {
            buff.append("\n");
            buff.append(OLogger.getString("OUI-67130"));

            int start = buff.indexOf("{0}");
            int end = start + "{0}".length();

            buff.replace(start, end, count + "");

            for(int i = 0; i < count; i++)
            {

                StringBuffer compBuff =
                    new StringBuffer(comps[i].toString());

                // Same relabelling as above, using "Product" for the full product list.
                int nameStart =
                    compBuff.indexOf("InstalledComponent");
                int nameEnd =
                    nameStart + "InstalledComponent".length();

                compBuff.replace(nameStart, nameEnd, "Product");

                buff.append(compBuff);
                buff.append("\n");
            }
        }

        return buff.toString();
    }
    
    /**
     * Returns active installed patches of the Oracle Home as a String.
     * @return String - containing all the output as a String.
     */
    public String getInstalledActivePatchesAsString()
    {
        OPatchPatch[] patches = new OPatchPatch[0];

        try
        {
            patches = getInstalledActivePatches();
        }
        catch(OPatchException e)
        {
            e.printStackTrace();
            return "";
        }

        StringBuffer buff = new StringBuffer();
        buff.append("\n\nInstalled Patches(");

        // An empty inventory still prints a header, "Installed Patches(0):", followed by "No
        // patches found.".
        if(patches == null || patches.length == 0)
        {
            buff.append("0):\n");
            buff.append("No patches found.");
        }
        else
        {
            buff.append(patches.length + "):");

            for(int i = 0; i < patches.length; i++)
            {
                buff.append("\nPatch: ");
                buff.append(patches[i].toString());
                buff.append("\n ");
            }
        }

        return buff.toString();
    }
    
    /**
     * Returns the version of the OPatch.
     * @return
     */
    public OiiiVersion getOPatchVersion()
            throws OPatchException
             
    {
        try
        {
            String version = OPatchACL.getOPatchVersion(this);

            OiiiVersion ov = new OiiiVersion(version);

            OLogger.justlog(OLogger.INFO, 
            "EXITING METHOD: getOPatchVersion()");

            return ov;
        }
        catch(Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());

            throw oe;
        }
    }

    /**
     * Returns the OPatch release date as a String, or null if it can't be retrieved.
     * @return
     */
    public String getOPatchReleaseDate()
    {
        try
        {
            return OPatchACL.getOPatchReleaseDate(this);
        }
        catch(Exception e)
        {
            // Any failure turns into null instead of an exception.
            return null;
        }
    }
    
    /**
     * Returns inactive patches of the current queried inventory.
     * @return String - containing all the output as a String.
     */
    public String getInstalledInactivePatchesAsString()
    {
        OPatchPatch[] patches = new OPatchPatch[0];

        try
        {
            patches = getInstalledInactivePatches();
        }
        catch(OPatchException e)
        {
            e.printStackTrace();
            return "";
        }

        StringBuffer buff = new StringBuffer();
        buff.append("\n\nInactive Patches(");

        if(patches == null || patches.length == 0)
        {
            buff.append("0):\n");
            buff.append("No patches found.");
        }
        else
        {
            buff.append(patches.length + "):");

            for(int i = 0; i < patches.length; i++)
            {
                buff.append("\nPatch: ");
                buff.append(patches[i].toString());
                buff.append("\n ");
            }
        }

        return buff.toString();
    }
    
    /**
     * Return Inventory pointer location under the current execution.
     * @return - The inventory pointer location.
     */
    public String getInvPtrLocation()
    {
        return OPatchEnv.getInvPtrLoc();
    }
    
    /**
     * Return target Oracle Home Path using the current instantiated OPatchContext
     * @return
     */
    public String getOracleHome()
    {
        return OPatchEnv.getOracleHome();
    }
    
    /**
     * Sets the domain name of the current running Middleware target.
     * @param domain
     */
    public void setFMWDomainName(String domain)
    {
        OPatchEnv.setFMWDomainName(domain);
    }
    
    /**
     * Sets the value for "OPatch.MW_HOME" system property to the given value.
     * @param middlewareHome
     */
    public void setMiddlewareHome(String middlewareHome)
    {
        System.setProperty("OPatch.MW_HOME", middlewareHome);
    }
    
    /**
     * returns the Middleware Home path under the execution context.
     * @return mid
     */
    public String getMiddlewareHome()
    {
        // This returns null if setMiddlewareHome() was never called and the property is not set
        // elsewhere.
        return System.getProperty("OPatch.MW_HOME");
    }
    
    /**
     * sets the value of the property "OPatch.COMMON_COMPONENTS_HOME" to the given value
     * @param commonHome
     */
    public void setCommonComponentsHome(String commonHome)
    {
        System.setProperty("OPatch.COMMON_COMPONENTS_HOME", 
                           commonHome);
    }
    
    /**
     * returns the System property "<OPatch.COMMON_COMPONENTS_HOME>".
     * @return loc
     */
    public String getCommonComponentsHome()
    {
        return System.getProperty("OPatch.COMMON_COMPONENTS_HOME");
    }
    
    /**
     * Sets the WebLogic Home path.
     * @param webLogicHome
     */
    public void setWebLogicHome(String webLogicHome)
    {
        System.setProperty("OPatch.WL_HOME", webLogicHome);
    }
    
    /**
     * The system property "<OPatch.WL_HOME>" is returned.
     * @return
     */
    public String getWebLogicHome()
    {
        return System.getProperty("OPatch.WL_HOME");
    }
    
    /**
     * Sets the "BEAHOME" path.
     * @param beaHomePath
     */
    public void setBeaHomePath(String beaHomePath)
    {
        // Only stored on this context. destroyContextReference() resets it to "".
        this.beaHomePath = beaHomePath;
    }
    
    /**
     * Returns the "BEAHOME" path.
     * @return
     */
    public String getBeaHomePath()
    {
        return beaHomePath;
    }

    /**
     * returns the list of patches given for checking the prerequisite checks.
     * @return - OPatchPatch[] array.
     */
    public OPatchPatch[] getPrereqPatches()
    {
        return prereqPatches;
    }

    /**
     * @param opp -(OPatchPatch array) - the input list of patches to set as 
     *             patches for prereq checks.
     * @param patchInfoLocation - the file where the patch locations are stored.
     */
    protected void setPrereqPatches(OPatchPatch[] opp, String patchInfoLocation)
    {
        prereqPatches = opp;
        setPatchHomePointerLocation(patchInfoLocation);
    }

    /**
     * This method is to be used to set the patches for the prerequisite checks,
     * either patches that are to be applied or patches that are to be
     * rolled back.
     *
     * @param opp(OPatchPatch array)   - the input list of patches to set as 
     *                                 patches for prereq checks.
     * @isApply (boolean) - while using this API, set this to true or false
     *           depending on whether you are going to apply the patches or
     *           otherwise.
     * @throws OPatchException.
     */
    public void setPrereqPatchesToTest(OPatchPatch[] opp, boolean isApply)
        throws OPatchException
    {
        setPrereqPatchesToTest(opp, isApply, false);
    }

    /**
     * This method is to be used to set the patches for the prerequisite checks,
     * either patches that are to be applied or patches that are to be
     * rolled back.
     *
     * @param opp(OPatchPatch array)   - the input list of patches to set as 
     *                                 patches for prereq checks.
     * @isApply (boolean) - while using this API, set this to true or false
     *           depending on whether you are going to apply the patches or
     *           otherwise.
     * @param reset (boolean) - set this to 'true' to unset the patch home
     *                          set earlier, e.g. when the same process works
     *                          on different Oracle Homes.
     * @throws OPatchException.
     */
    public void setPrereqPatchesToTest(OPatchPatch[] opp, boolean isApply,
                                       boolean reset) throws OPatchException
    {
        try
        {
            // create a file, get the name of the file.
            // pass the name of the file to PQSession.setpatchhome

            String filePath = OPatchTarget.getWorkSheet(getOracleHome());
            File wsObj = new File(filePath);

            // FileWriter truncates the worksheet, so the patch locations from an earlier call are
            // replaced.
            FileWriter fw = new FileWriter(wsObj);
            PrintWriter pw = new PrintWriter(fw);

            ArrayList patchIDList = new ArrayList();

            // write out the patch locations for apply scenario, collect the
            // patch IDs for rollback scenario.
            for(int i = 0; i < opp.length; i++)
            {
                if(isApply)
                {
                    String patchLocation =
                        opp[i].getPatchLocation();
                    pw.println(patchLocation);
                }
                else
                {
                    // The language ID is used, so translated patches are identified separately
                    // from the base patch.
                    String patchID =
                        opp[i].getPatchLanguageId();
                    patchIDList.add(patchID);
                }
            }

            // The previous patch home is unset before the new prereq patches are registered, so
            // the new setting is not mixed with the old one.
            if(reset)
            {
                PQSession.unsetPatchHome(this);
            }

            if(isApply)
            {
                // The worksheet must be flushed and closed before setPrereqPatches(), because
                // setPatchHomePointerLocation() requires a readable file with its contents
                // written.
                pw.flush();
                pw.close();
                fw.close();

                setPrereqPatches(opp, filePath);
            }
            else
            {
                // for rollback scenario, set the patch IDs.
                String[] patchIDs = new String[patchIDList.size()];
                patchIDList.toArray(patchIDs);
                // For rollback, the IDs are pushed to OPatchACL first, and then the patch objects
                // are kept for getPrereqPatches().
                setPrereqPatches(patchIDs);
                setPrereqPatches(opp);
            }
        }
        catch(Exception e)
        {
            // throw OPatchEXception
            String msg = "Not able to set prereq OPatchPatch patches " +
                    "for prereq tests.";

            OPatchException oe = new OPatchException(msg);
            // The message is replaced by a fixed text, but the cause's stack trace is kept.
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    protected void setPrereqPatches(String[] patchIDs)
    {
        this.rollbackPatchIDs = patchIDs;

        try
        {
            // The single rollback ID is cleared so that only the user-supplied list applies.
            OPatchACL.setRollbackPatchid(this, "");
            OPatchACL.setUserSuppliedPatchIDs(this, rollbackPatchIDs);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void setPrereqPatches(OPatchPatch[] opp)
    {
        prereqPatches = opp;
    }

    private void setPatchHomePointerLocation(String filePath)
    {
        File f = null;

        try
        {
            f = new File(filePath);
        }
        catch(NullPointerException e)
        {
            throw new IllegalArgumentException("Argument filePath is null. ");
        }

        // The path must be absolute, name an existing file, and be readable. A relative path fails
        // even if the file exists.
        if(!(f.isAbsolute() && f.isFile() && f.canRead()))
        {
            throw new IllegalArgumentException("Invalid argument filePath. " + 
            "Possible causes are: filePath is not an absolute path, filePath is not a " + 
            "path to a file, filePath is not readable. ");
        }

        // Both the prereq session and the OUI session read the same patch location file.
        PQSession.phbasefile(filePath);
        OUSession.phbasefile(filePath);
    }

    public void setNoDelay(boolean in)
    {
        this.noDelay = in;

        try
        {
            if(in)
            {
                // A delay of 0 when true, otherwise 120. getOtherArgs() also adds "-delay 0" when
                // true.
                OPatchACL.setDelay(this, 0);
            }
            else
            {
                // default delay of 120 seconds.
                OPatchACL.setDelay(this, 120);
            }
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    
    public void setNoRetry(boolean in)
    {
        try
        {
            this.noRetry = in;

            if(in)
            {
                // A retry count of 0 when true, otherwise 30. getOtherArgs() adds "-retry 0" when
                // true.
                OPatchACL.setRetry(this, 0);
            }
            else
            {
                // default retry of 30.
                OPatchACL.setRetry(this, 30);
            }
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }

    }
    
    public void setPreArguments(String[] args)
    {
        this.preArguments = "";

        // Each argument is followed by a space. For example, {"a","b"} gives "a b ". An empty
        // array leaves "", and no -pre section is emitted. A null array throws.
        for(int i = 0; i < args.length; i++)
        {
            this.preArguments = this.preArguments + args[i];
            this.preArguments = this.preArguments + " ";
        }
    }
    
    public void setInitArguments(String[] args)
    {
        this.initArguments = "";

        for(int i = 0; i < args.length; i++)
        {
            this.initArguments = this.initArguments + args[i];
            this.initArguments = this.initArguments + " ";
        }
    }

    public void setPostArguments(String[] args)
    {
        this.postArguments = "";

        for(int i = 0; i < args.length; i++)
        {
            this.postArguments = this.postArguments + args[i];
            this.postArguments = this.postArguments + " ";
        }
    }



    /**
     * Each flag adds a token that starts with a space. For example, noDelay with pre arguments
     * {"a"} gives " -delay 0 -pre a  -opatch_pre_end": two spaces, from the trailing space in the
     * stored arguments.
     */
    protected String getOtherArgs()
    {
        StringBuffer buff = new StringBuffer("");

        if(noDelay)
        {
            buff.append(" ").append("-").append("delay").append(" 0");
        }

        if(noRetry)
        {
            buff.append(" ").append("-").append("retry").append(" 0");
        }

        if(noRelink)
        {
            buff.append(" ").append("-").append("no_relink");
        }

        // The pre, init and post values are wrapped between their start option and a matching end
        // marker, so the arguments can contain spaces.
        if(!(preArguments.equals("")))
        {
            buff.append(" ").append("-").append("pre").append(" ").
                 append(preArguments).append(" ").append("-").append("opatch_pre_end");
        }

        if(!(initArguments.equals("")))
        {
            buff.append(" ").append("-").append("init").append(" ").
                 append(initArguments).append(" ").append("-").append("opatch_init_end");
        }
        
        if(!(postArguments.equals("")))
        {
            buff.append(" ").append("-").append("post").append(" ").
                 append(postArguments).append(" ").append("-").append("opatch_post_end");
        }
        
        if(skipConflict)
        {
            buff.append(" ").append("-").append("emsc");
        }

        if(forceConflict)
        {
            buff.append(" ").append("-").append("force_conflict");
        }

        if(optimize)
        {
            buff.append(" ").append("-").append("optimize");
        }

        if(autorollback_subsets)
        {
            buff.append(" ").append("-").append("autorollback_subsets");
        }

        if(local)
        {
            buff.append(" ").append("-").append("local");
        }

        return buff.toString();
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("\nOracle Home            = " +
                  getOracleHome());
        sb.append("\nInventory ptr location = " +
                  getInvPtrLocation());

        // log the patches that are installed.
        sb.append("\n" + getInventoryAsString());

        return sb.toString();
    }

    public void setSDKLogLevel(OPatchSDKLogLevel osll)
    {
        try
        {
            // validate user input.
            if(osll == null)
            {
                // A null level is ignored, and the current log level stays in effect.
                return;
            }
            else
            {
                OPatchACL.setLogFileLevel(this, osll.toString());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void createXML(String fileName)
    {
        OutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(fileName);
            // This uses the home of the singleton oc, not 'this'. They are the same only while
            // this context is the current one.
            LsInventoryToXML.createXML(oc.getOracleHome(), outputStream);
            // The stream is closed only on success. If createXML or the write fails, it stays
            // open.
            outputStream.close();
        } 
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public OPatchCompareInventoryOutput compareXML(String fileName1, String fileName2)
    {
        // This does not use the loaded inventory. It compares the two XML files as given.
        CompareInventorySession compareSession = new CompareInventorySession("Compare", true);
        CompareInventorySession.CompareOutput output = compareSession.process(fileName1, fileName2);
        return new OPatchCompareInventoryOutput(output);
    }

    
    public void setFileBusyPatchingMode(boolean fileBusyPatching) throws OPatchException 
    {
    	
    	OPS.INSTANCE.getSupportServices().setFileBusyPatching(fileBusyPatching);
    }
}
