package oracle.opatch.ipm;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.opatch.HeapMemory;
import oracle.opatch.OPatchSDK;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchingModel;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiif.oiifb.OiifbCancelException;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOneoffException;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiix.OiixLanguage;

/**
 * This class is a wrapper of OUI APIs
 * 
 */
public class RawInventory 
{
    /** The only instance of this class.*/
    private static RawInventory instance = null;

    /** The oracle home path of the only instance.*/
    private static String instanceOHPath = null;

    /** The OiiiInstallInventory object.*/
    private static OiiiInstallInventory installInventory = null;

    /** The OiiiInstallAreaControl instance */
    private static OiiiInstallAreaControl installAreaControl = null;

    /** The OiiiOracleHomeInfo instance for Oracle Home specified by user. */
    private static OiiiOracleHomeInfo oracleHomeInfo = null;

    /** The vector of installed components of Oracle Home specified by user. 
     * contianing a list of OiiiCompMetaData objects 
     */
    private static Vector rawInstalledProducts = null;

    /** The vector of one-off patches applied to Oracle Home specified by user. 
     * contianing a list of OiiiOneoffInvEntry objects */
    private static Vector rawOneOffList = null;

    /**
     * Codes returned by chooseOUIEntryMethodToInvoke. They describe which of setLangs and
     * setUniqID the loaded OiiiOneoffInvEntry class offers, limited to the attributes the caller
     * actually supplied.
     */
    private static final int LANG_DEFINED         = 1;
    private static final int UID_DEFINED          = 2;
    private static final int LANG_UID_DEFINED     = 3;
    private static final int NO_LANG_UID_DEFINED  = 4;

    /**
     * The constructor 
     * @param oracleHomePath 
     * @param iAreaControl OiiiInstallAreaControl object
     * @param inventory OiiiInstallInventory object
     * @param homeInfo OiiiOracleHomeInfo object
     */
    private RawInventory(String oracleHomePath, OiiiInstallAreaControl iAreaControl, OiiiInstallInventory inventory, OiiiOracleHomeInfo homeInfo)
    {
        // These are static fields, so each construction replaces the state shared by every
        // RawInventory reference, including instances handed out earlier.
        instanceOHPath = oracleHomePath;
        installInventory = inventory;
        oracleHomeInfo = homeInfo;
        installAreaControl = iAreaControl;
    }

    /**
     * Returns an instance of the Inventory class.
     * @param oracleHomePath 
     * @param ouiSession OUIInventorySession object
     * @param forceReload
     * @return  an instance of the Inventory class
     * @throws NullPointerException
     * @throws Throwable
     */
    protected static synchronized RawInventory getInstance(String oracleHomePath, OUIInventorySession ouiSession, boolean forceReload) 
    throws NullPointerException, Throwable
    {
        // An empty path is rejected the same way as null, with a NullPointerException rather than
        // IllegalArgumentException.
        if (oracleHomePath == null || oracleHomePath.equals("")) {
            throw new NullPointerException("RawInventory::getInstance() got a null oracleHomePath");
        }

        // if the instance is null, the given path is different from the old one
        // or a reload is forced, then we need to re-load from inventory
        if (instance == null || !(oracleHomePath.equals(instanceOHPath)) || forceReload)
        {
            // Only existence is checked here. Whether the path is a home registered in the
            // inventory is decided later by getHomeWithLocation.
            File testHome = new File(oracleHomePath);
            if (!testHome.exists()) {
                throw new IllegalArgumentException("The given Oracle Home path \"" + 
                oracleHomePath + "\" does not exist.");
            }
            instance = null;
            instance = init(oracleHomePath, ouiSession);
        }

        return instance;
    }

    /**
     * Builds a new instance from the session's install area control and inventory. Any failure is
     * logged and rethrown unchanged.
     */
    private static RawInventory init(String oracleHomePath, OUIInventorySession ouiSession)
    throws Throwable
    {
        RawInventory newInstance = null;
        StringBuffer buff = new StringBuffer("RawInventory::init()");
        OLogger.debug(buff);

        OiiiInstallAreaControl installAreaControl = null;
        OiiiInstallInventory inventory = null;

        try {
            // check the inventory object is available
            if (ouiSession == null) {

                StringBuffer msg = new StringBuffer("CentralInventory::init() gets a null OUIInventorySession object");
                OLogger.debug(msg);
                throw new NullPointerException(msg.toString());
            }
            OLogger.debug(new StringBuffer("CentralInventory::init() gets OiiiInstallAreaControl object"));
            installAreaControl = ouiSession.getInstallAreaControl();
            if (installAreaControl == null)  {

                StringBuffer msg = new StringBuffer("CentralInventory::init() gets a null OiiiInstallAreaControl object");
                OLogger.debug(msg);
                throw new NullPointerException(msg.toString());
            }

            /* during init query 'OiiiOracleHomeInfo', 
             * it needs the fully loaded 'InstallInventory' object */
            OLogger.debug(new StringBuffer("CentralInventory::init() gets OiiiInstallInventory object"));
            inventory = installAreaControl.getInstallInventory();
            if (inventory == null) {
                StringBuffer msg = new StringBuffer("CentralInventory::init() gets a null OiiiInstallInventory object");            
                NullPointerException e = new NullPointerException(msg.toString());
                OLogger.debug(msg);
                throw e;
            }            

            OLogger.debug(new StringBuffer("RawInventory::init() gets OiiiOracleHomeInfo object"));            
            OiiiOracleHomeInfo OHInfo = 
                inventory.getHomeWithLocation(oracleHomePath);

            // The instance is constructed before loadRawInventory runs because loadRawInventory
            // reads the home info from the static field that the constructor sets.
            newInstance = new RawInventory(oracleHomePath, installAreaControl, inventory, OHInfo);

            // When the path is not a registered home, the known homes are listed for the user. The
            // constructor has already stored a null home info, so loadRawInventory then throws
            // NullPointerException and init does not return normally.
            if (OHInfo == null) {
                StringBuffer msg = new StringBuffer("RawInventory::init() unable to load OiiiOracleHomeInfo, and there is no retry supported.");                
                OLogger.debug(msg);
                //friendly print list of homes
                printListOfHomes(oracleHomePath);
            }            

            buff.append(" gets RawInventory object");
            OLogger.debug(buff);
            loadRawInventory(inventory);
            OLogger.debug(new StringBuffer("RawInventory::init() construction done"));
        }
        catch(Throwable t) {
            buff = new StringBuffer("RawInventory::createInventoryObj() gets an error: ");
            buff.append(t.getMessage());
            OLogger.debug(buff);
            throw t;
        }

        return newInstance;
    }

    /**
     * Refresh inventory information based on current Oracle Home.
     * Should be called after modifying the parent file (comps.xml)
     * or after patch apply/rollback.
     * @throws NullPointerException
     */
    public RawInventory reload() throws NullPointerException
    {
        // Re-reads components and one-offs into the shared static vectors. It reuses the stored
        // inventory and home info without querying the session again.
        loadRawInventory(this.getInstallInvObject());
        // This returns the shared static instance, which may be a different object than this one
        // if getInstance has since reloaded.
        return this.instance;
    } 

    /**
     * Loads raw inventory objects from the given inventory object.
     * The InstallInventory object should never be 
     * <code>null</code>, otherwise exception will be thrown.
     *
     * @param inventory
     * @throws NullPointerException
     */
    private static void loadRawInventory(OiiiInstallInventory inventory)
    throws NullPointerException
    {
        StringBuffer buff = new StringBuffer("RawInventory::loadRawInventory()");
        OLogger.debug(buff);

        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Loading raw inventory");

        /* Instantiation of InstallInventory is a prerequisite for loading the raw Inventory
         * If inventory is null then throw NullPointerException
         */
        if (inventory == null)  {
            throw new NullPointerException("RawInventory gets null InstallInventory");
        }

        /* InstallInventory requires OracleHomeInfo to get the component information of that
         * Oracle Home
         * If OracleHomeInfo is null then throw NullPointerException
         */
        if (getOracleHomeInfo() == null)  {
            throw new NullPointerException("RawInventory gets null OracleHomeInfo");
        }

        // get a vector of all products
        buff.append(" gets a Vector of all product entries");
        OLogger.debug(buff);

        int homeIndex = getOracleHomeInfo().getIndex();
        rawInstalledProducts = inventory.getAllCompsVect(homeIndex);  
        OLogger.printlnOnLog("[OPSR-MEMORY] Loaded all components from inventory. Heap memory in use: " + HeapMemory.getHeapUsedMB() + " (MB)");

        /* InstallInventory should never return a null vector
         * If it is null then throw NullPointerException
         */
        if (rawInstalledProducts == null) {
            throw new NullPointerException("RawInventory gets a null Vector of installed products");
        }

        // get a vector of all one-off patches of this Oracle Home
        OLogger.debug(new StringBuffer("RawInventory::load() gets a Vector of all one-off entries"));
        // This uses getAllOneoffInvEntries below, which depends on the static home info being set.
        rawOneOffList = getAllOneoffInvEntries();

        /* InstallInventory should never return a null vector
         * If it is null then throw NullPointerException
         */
        if (rawOneOffList == null) {

            throw new NullPointerException("RawInventory gets a null Vector of one-off entries"); // no need to continue execution 
        }

        OLogger.printlnOnLog("[OPSR-MEMORY] Loaded all one offs from inventory. Heap memory in use: " + HeapMemory.getHeapUsedMB() + " (MB)");
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Raw inventory loaded successfully");
    }

    /**
     * Returns a Vector containing a list of OiiiCompMetaData objects
     * @return a Vector containing a list of OiiiCompMetaData objects
     */
    public Vector getRawInstalledProducts() {
        // This vector is shared static state. destroyObject clears it in place, so callers that
        // kept a reference will see it become empty.
        return rawInstalledProducts;
    }   

    /**
     * Returns a Vector containing a list of OiiiOneoffInvEntry objects
     * @return a Vector containing a list of OiiiOneoffInvEntry objects
     */
    public Vector getRawOneOffList() {
        return rawOneOffList;
    }   

    /**
     * Return local oracle home path
     * @return String
     */
    public String getOracleHomePath() {
        return instanceOHPath;
    }   

    /**
     * Return OracleHomeInfo
     * @return OiiiOracleHomeInfo
     */
    private static OiiiOracleHomeInfo getOracleHomeInfo() {
        return oracleHomeInfo;
    }   

    /**
     * Return InstallInventory
     * @return OiiiInstallInventory
     */
    private static OiiiInstallInventory getInstallInvObject() {
        return installInventory;
    }   

    /**
     * Return OiiiInstallAreaControl
     * @return OiiiInstallAreaControl
     */
    private OiiiInstallAreaControl getInstallAreaControl() {
        return installAreaControl;
    }       

    protected void saveInstallInventory() throws IOException, OiifbCancelException
    {
        this.getInstallAreaControl().saveInstallInventory();
    }

    protected boolean updateCompVersion(String intComponent, OiiiVersion oVer, Integer homeIndex)
    {
        return this.getInstallInvObject().updateCompVersion(intComponent, oVer, homeIndex);
    }

    protected void removeOneoffInvEntry(OiiiInstallOneoffInvEntry entry) 
    throws OiiiOneoffException
    {
        this.getInstallInvObject().removeOneoffInvEntry(entry);
    }

    /**
     * Friendly print existing list of homes from inventory
     * @param oracleHomePath - reference, used for debug purpose
     * @throws Throwable
     */
    protected static void printListOfHomes(String oracleHomePath) throws Throwable
    {
        StringBuffer buff = new StringBuffer("printListOfHomes()");
        StringBuffer tmp = new StringBuffer(
            "RawInventory::init() gets a null OiiiOracleHomeInfo object");
        OLogger.debug(tmp);

        //friendly print list of homes
        try {
            //list homes on this system
            OLogger.debug(new StringBuffer("RawInventory::printListOfHomes() tries to print a list of Oracle Homes on this system"));            
            Vector homes = getInstallInvObject().getHomes();
            if (homes != null) {            
                Iterator iter = homes.iterator();
                //print the Oracle Home path user gives
                buff = new StringBuffer("RawInventory::printListOfHomes() Your Oracle Home path: \"");
                buff.append(oracleHomePath);
                buff.append("\"");
                OLogger.debug(buff);

                //print a list of existing Oracle Homes
                buff = new StringBuffer("List of Homes on this system:\n");
                StringBuffer eachHome = null;
                while(iter.hasNext()) {                
                    Object obj = iter.next();
                    if (obj instanceof OiiiOracleHomeInfo) {
                        OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) obj;
                        // After the instanceof check, home cannot be null, so the else branch
                        // below is never reached.
                        if (home != null) {
                            String homeName = home.getName();
                            String homeLoc  = home.getLocation();
                            eachHome = new StringBuffer("\n  Home name= ");
                            eachHome.append(homeName);
                            eachHome.append(", Location= \"");
                            eachHome.append(homeLoc);
                            eachHome.append("\"");
                            buff.append(eachHome);                        
                        }
                        else {
                            tmp = new StringBuffer(
                                "RawInventory::printListOfHomes() gets a null OiiiOracleHomeInfo object from list of homes");
                            OLogger.debug(tmp);
                        }
                    }
                    else {
                            tmp = new StringBuffer(
                                "RawInventory::printListOfHomes() gets an object NOT of type OiiiOracleHomeInfo");
                        OLogger.debug(tmp);
                    }
                }
            }
            else {
                OLogger.debug(new StringBuffer(
                    "RawInventory::printListOfHomes() gets a null Vector of Oracle Homes on this system"));            
            }
        }
        catch (Throwable t) {
            OLogger.debug(new StringBuffer(
                "RawInventory::printListOfHomes() cannot print the list of Oracle Homes on this system"));            
            throw t;
        }

        OLogger.println(buff.toString());
    }

    /**
     * Get the GUID of the home at the given location
     * @return String, empty if no matching home has a GUID
     */
    public String getGUID(String oracleHomePath) throws RuntimeException {
        StringBuffer buff = new StringBuffer("RawInventory::getGUID()");
        OLogger.debug(buff);

        try {
            OLogger.printlnOnLogAndVerbose("Given Oracle Home is : " + oracleHomePath);

            if (getInstallInvObject() == null)
                throw new RuntimeException("The Oracle Home Inventory object to get Oracle Home details is null." );

            Vector homes = getHomes();
            if (homes != null) {            
                Iterator iter = homes.iterator();

                while(iter.hasNext())
                {                
                    Object obj = iter.next();
                    if (obj instanceof OiiiOracleHomeInfo) {
                        OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) obj;
                        if (home != null) {
                            String GUID = home.getGUID();
                            if (GUID != null) {
                                String homeLoc  = home.getLocation();
                                // homeLoc is dereferenced without a null check, so a home with a
                                // GUID but no location raises an exception, which is then wrapped
                                // below.
                                if (homeLoc.equals(oracleHomePath))
                                {
                                    OLogger.printlnOnLogAndVerbose("Home matched... GUID found");
                                    return home.getGUID();
                                }                                
                            }                                          
                        }                          
                    }                  
                }                
            }

        } catch (Throwable t) {
            OLogger.printlnOnLogAndVerbose("Exception occurred : " + t.getMessage());
            throw new RuntimeException(t);
        }

        return "";
    }   

    /**
     * Get all Oracle Homes which are on system.
     * @return OPatchSDK.OracleHome[]
     */
    public OPatchSDK.OracleHome []getOracleHomes() 
    {
        StringBuffer buff = new StringBuffer("RawInventory::getOracleHomes()");
        OLogger.debug(buff);

        Vector homeList = new Vector();
        OPatchSDK.OracleHome [] oracleHomes = new OPatchSDK.OracleHome[0];

        try 
        {
            homeList = getInstallInvObject().getHomes();

            if (homeList != null) 
            {
                int size = homeList.size();
                // Array slots follow the vector's positions one to one. If an exception stops the
                // loop, the partly filled array is returned and the remaining slots stay null.
                oracleHomes = new OPatchSDK.OracleHome[size];
                for (int i = 0; i < size; i++) 
                {
                    Object obj = homeList.get(i);
                    if (obj instanceof OiiiOracleHomeInfo) 
                    {
                        OiiiOracleHomeInfo homeInfo = (OiiiOracleHomeInfo)obj;

                        String name = homeInfo.getName();
                        String loc = homeInfo.getLocation();
                        int index = homeInfo.getIndex();

                        OPatchSDK.OracleHome oh = new OPatchSDK.OracleHome(name, loc, index);
                        oracleHomes[i] = oh;
                    }//if
                    else { //type mismatch!!
                        buff = new StringBuffer("  error, object not of type OiiiOracleHomeInfo");
                        OLogger.debug(buff);    
                        return (new OPatchSDK.OracleHome [0]);
                    }
                } //for
            }//if
        }
        catch (Throwable t) {
            buff.append(", got exception while calling installInventory.getHomes()");
            OLogger.debug(buff);    
        }

        return oracleHomes;
    }   

    /**
     * Get list of Oracle Homes on machine
     * @return Vector
     */
    public Vector getHomes()
    {
        return this.getInstallInvObject().getHomes();
    }

    public Vector getCompInvEntries(String compName, Integer ohIndex)
    {
        return this.getInstallInvObject().getCompInvEntries(compName, ohIndex);
    } 

    /**
     * Returns the component exactly as passed. Nothing is added to it here.
     */
    public PatchComponent AddBugsToFixAndFilesToPatchComponent(PatchComponent patchComp) 
    throws RuntimeException 
    {
        return patchComp;
    }

    /*
     * Get Top Level Components from inventory's.
     */
    public Vector<OiiiCompInstallID> getTopLevelComps()
    {
        // Uses the index of the home this inventory was loaded for. It throws NullPointerException
        // when no home info is loaded.
        return this.getInstallInvObject().getTopLevelComps(this.getIndex());
    }

    /**
     * <p>
     * Delegated method based on the OUI Inventory version
     * </p>
     * @param patchID
     * @param oracleHomeName - (String) pass home name ... we could pass OH index, but it can be confusing, left it to Inventory.
     * @return OiiiInstallOneoffInvEntry
     * @throws OiiiOneoffException
     */
    OiiiInstallOneoffInvEntry getOneoffInvEntry(String patchID, Vector langs, String uniquePatchID, String oracleHomeName) 
    throws OiiiOneoffException

    {
        boolean uid = false;
        boolean lang = false;

        if (langs != null && langs.size() != 0)     lang = true;
        if (uniquePatchID != null && !uniquePatchID.equals(""))    uid = true;

        int methodToInvoke = chooseOUIEntryMethodToInvoke(lang, uid);

        if (methodToInvoke == LANG_DEFINED  || methodToInvoke == LANG_UID_DEFINED)
            return getInstallInvObject().getOneoffInvEntry(patchID, langs, uniquePatchID, getInstallInvObject().getHomeWithLocation(oracleHomeName).getIndex());
        else 
            //getOneoffInvEntry(String oneOffID, String oraHome)
            return getInstallInvObject().getOneoffInvEntry(patchID, oracleHomeName);
    }

    /**
     * Get the inventory entry of a one-off patch, using the languages and
     * unique ID when the OUI inventory supports them.
     * @param patchID
     * @param oracleHomeIndex
     * @param oracleHomePath
     * @return OiiiInstallOneoffInvEntry
     * @throws OiiiOneoffException
     */
    public OiiiInstallOneoffInvEntry getOneoffInvEntry(String patchID, Vector langs, String uniquePatchID, int oracleHomeIndex, String oracleHomePath)
    throws OiiiOneoffException
    {
        boolean uid = false;
        boolean lang = false;

        if (langs != null && langs.size() != 0)     lang = true;
        if (uniquePatchID != null && !uniquePatchID.equals(""))    uid = true;

        int methodToInvoke = chooseOUIEntryMethodToInvoke(lang, uid);
 
        OiiiInstallOneoffInvEntry entry = null;
        
        if (methodToInvoke == LANG_DEFINED  || methodToInvoke == LANG_UID_DEFINED || methodToInvoke == UID_DEFINED)
        {
            entry = getInstallInvObject().getOneoffInvEntry(patchID, langs , uniquePatchID, oracleHomeIndex);
            /* When no entry is found and the home is not a Snowball home (model code 2),
             * fall back to the lookup by patch ID only.
             */
            boolean isSnowBall = PatchingModel.returnModelCode(oracleHomePath) == 2;
            // When no entry is found and the home's model code is not 2, the lookup is retried
            // with the patch ID alone. For model code 2, null is returned instead.
            if (entry == null && !isSnowBall)
                entry = getInstallInvObject().getOneoffInvEntry(patchID, oracleHomeIndex);
        }
        else 
            entry = getInstallInvObject().getOneoffInvEntry(patchID, oracleHomeIndex);

        return entry;
    }

    /**
     * <p>
     * Delegated method based on the OUI Inventory version
     * </p>
     * @param patchID
     * @param bugsToFix
     * @param isRollBackable
     * @param oracleHomeName
     * @return OiiiInstallOneoffInvEntry
     * @throws OiiiOneoffException
     */
    protected OiiiInstallOneoffInvEntry createOneoffInvEntry(String patchID, 
                                                             Vector bugsToFix, 
                                                             boolean isRollBackable,
                                                             String oracleHomeName,
                                                             String uniquePatchID,
                                                             String patchDescription,
                                                             Vector langs,
                                                             int oracleHomeIndex,
                                                             Vector subsetPatches) throws OiiiOneoffException
    {
        OiiiInstallOneoffInvEntry retEntry = null;
        boolean lang = false;
        boolean uid = false;

        if (langs != null && langs.size() != 0)     lang = true;
        if (uniquePatchID != null && !uniquePatchID.equals(""))    uid = true;

        int methodToInvoke = chooseOUIEntryMethodToInvoke(lang, uid);

        if (methodToInvoke == LANG_DEFINED  || methodToInvoke == UID_DEFINED || methodToInvoke == LANG_UID_DEFINED)
            retEntry = createOneoffInvEntry(patchID, bugsToFix, isRollBackable, langs, uniquePatchID, oracleHomeIndex);
        else
            retEntry = getInstallInvObject().createOneoffInvEntry(patchID, bugsToFix, isRollBackable, oracleHomeName);

        /* Check for api existence before setting */
        if (IPMUtil.canGetDescForInvEntry() && 
            patchDescription != null && !patchDescription.equals(""))
            retEntry.setDescription(patchDescription);

        // The superseded list is set only when it is non-empty and the API exists.
        if (IPMUtil.canSetSubsetPatchesForInvEntry() && 
            subsetPatches != null && subsetPatches.size() != 0)
            retEntry.setSupersededOneOffsList(subsetPatches);

        return retEntry;
    }

    /**
     * Creates an inventory entry with languages and unique ID, with an empty list of files.
     *
     * @param patchID
     * @param bugsToFix
     * @param isRollBackable
     * @param langs
     * @param uniquePatchID
     * @param oracleHomeIndex
     * @return OiiiInstallOneoffInvEntry
     * @throws OiiiOneoffException
     */
    private static OiiiInstallOneoffInvEntry createOneoffInvEntry(String patchID, 
                                                                  Vector bugsToFix, 
                                                                  boolean isRollBackable, 
                                                                  Vector langs,
                                                                  String uniquePatchID,
                                                                  int oracleHomeIndex) throws OiiiOneoffException
    {
        // The empty Vector is the entry's file list, which starts out empty.
        return getInstallInvObject().createOneoffInvEntry(patchID, 
            bugsToFix, 
            new Vector(),
            isRollBackable, 
            langs, 
            uniquePatchID, 
            oracleHomeIndex);
    }

    /**
     * Adds the entry to the inventory, first setting its XML inventory location
     * from its languages and unique ID when it has languages.
     * @param entry
     * @param oracleHomeName
     * @throws OiiiOneoffException
     */
    protected void addOneoffInvEntry(OiiiInstallOneoffInvEntry entry, String oracleHomeName) 
    throws OiiiOneoffException
    {
        if (IPMUtil.canGetLangsForInvEntry())
        {
            Vector langs = entry.getLangs();
            if (langs != null && langs.size() != 0)
            {
                // The resulting path has the form oneoffs/<id>_<langs>_<uniqID>/ on a '/'
                // platform. For example, ID 123 with unique ID abc gives oneoffs/123_<langs>_abc/.
                // The unique ID part is left out when it is empty or unsupported, and the path
                // always ends with a separator.
                String relPath = "oneoffs" + File.separator +
                                 entry.getID() + "_" + 
                                 OiixLanguage.vectToStr(entry.getLangs());
                if (IPMUtil.canGetUniqueIDForInvEntry())
                {
                    String uniqID = entry.getUniqID();
                    if (uniqID != null && !uniqID.equals(""))
                        relPath = relPath + "_" + uniqID + File.separator;
                    else 
                        relPath = relPath + File.separator;
                }
                else
                    relPath = relPath + File.separator;

                entry.setXmlInventoryLocation(relPath);
            }
        }

        getInstallInvObject().addOneoffInvEntry(entry, oracleHomeName);
    }

    /**
     * Inspects the OUI OiiiOneoffInvEntry class at run time for setLangs and setUniqID. The check
     * returns at once, without reflection, when neither attribute was supplied.
     */
    private int chooseOUIEntryMethodToInvoke(boolean langDefined, boolean uidDefined)
    {
        try
        {
            // Nothing requested means the old lookups are used, whatever the OUI supports.
            if(!langDefined && !uidDefined)    return (NO_LANG_UID_DEFINED);

            boolean lang = false;
            boolean uid = false;

            Class chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiOneoffInvEntry");

            if (chkClass == null)                  return (NO_LANG_UID_DEFINED);

            Method[] methods = chkClass.getMethods();

            for (int i = 0; i < methods.length; i++)
            {
                if (methods[i].getName().equals("setLangs"))
                    lang = true;
                if (methods[i].getName().equals("setUniqID"))
                    uid = true;
            }

            // This mapping reflects only method availability. For example, lang=true and uid=false
            // with both methods present still yields LANG_UID_DEFINED.
            if (lang && uid)               return (LANG_UID_DEFINED);
            else if (lang)                 return (LANG_DEFINED);
            else if (uid)                  return (UID_DEFINED);
            else                           return (NO_LANG_UID_DEFINED);
        }
        catch (ClassNotFoundException e)
        {
            // If the class is absent from the classpath, the code falls back to the lookups that
            // use no language or ID.
            return (NO_LANG_UID_DEFINED);
        }
    }

    public static boolean isInstallInventoryExist()
    {
        return getInstallInvObject() != null; 
    }

    public boolean isOracleHomeInfoExist()
    {
        return getOracleHomeInfo() != null; 
    }

    /**
     * This and the accessors below dereference the home info directly, so they throw
     * NullPointerException when no home is loaded.
     */
    protected boolean isCRSHome() {
        return getOracleHomeInfo().isCRSHome();
    }

    protected String getOracleHomeName() {
        return getOracleHomeInfo().getName();
    }

    protected String getLocalNode() {
        return getOracleHomeInfo().getLocalNode();
    }

    protected Integer getARUID() {
        return getOracleHomeInfo().getARUID();
    }

    protected String getARUIDDescription() {
        return getOracleHomeInfo().getARUIDDescription();
    }

    protected String getLocation() {
        return getOracleHomeInfo().getLocation();
    }

    protected Vector getNodeList() {
        return getOracleHomeInfo().getNodeList();
    }

    protected static Integer getIndex() {
        return getOracleHomeInfo().getIndex();
    }

    protected String getAdditionalOracleHomeProperty(String propertyName) {
        return getOracleHomeInfo().getAdditionalOracleHomeProperty(propertyName);
    }     

    /**
     * Retrieves the XML inventory location of the latest entry of the given patch. 
     * @param String patchID
     * @return String XMLInvLocation, or null if no entry is found
     */
    protected String getXMLInvLocation(String patchID)
    {
        ArrayList<OiiiInstallOneoffInvEntry> entryList = new ArrayList<OiiiInstallOneoffInvEntry>();
        try {
            // Try to invoke getOneoffInvEntry("patchID","ohName",<List of OiiiInstallOneoffInvEntry>) if the OUI provides it
            OLogger.debug("Call getOneoffInvEntry() to get patches with specified patchid.");
            // The three-argument lookup is found by reflection so that the code still runs against
            // OUI versions without it. Such versions raise NoSuchMethodException and take the
            // fallback path.
            Method method = getInstallInvObject().getClass().getMethod("getOneoffInvEntry", String.class, String.class, List.class);
            method.invoke(getInstallInvObject(), patchID, getOracleHomeName(), entryList);
        } catch (NoSuchMethodException ex) {
            // API not available, fall back to the getAllOneoffInvEntries() API
            OLogger.debug("Use old oui API getAllOneoffInvEntries().");
            Vector<OiiiInstallOneoffInvEntry> allEntryList = getAllOneoffInvEntries();
            for (OiiiInstallOneoffInvEntry rawEntry : allEntryList) {
                OiiiInstallOneoffInvEntry entry = rawEntry;
                if (entry.getID().toString().equals(patchID)) {
                    if (IPMUtil.canGetLangsForInvEntry()) {
                        // In the fallback path, an entry is kept when it has no languages or when
                        // its language string contains "en". Other language-specific copies are
                        // skipped.
                        if (entry.getLangs() == null || entry.getLangs().size() == 0) {
                            entryList.add(entry);
                        } else {
                            String lang = OiixLanguage.vectToStr(entry.getLangs());
                            if (lang.contains("en")) {
                                entryList.add(entry);
                            }
                        }
                    } else {
                        entryList.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        if (entryList.isEmpty()) return null;
        
        // The sort is ascending by timestamp, so the last element is the newest. A null timestamp
        // makes the comparison throw.
        Collections.sort(entryList, new Comparator<OiiiInstallOneoffInvEntry>() {

            public int compare(OiiiInstallOneoffInvEntry entry1, OiiiInstallOneoffInvEntry entry2) {
                return entry1.getTimestamp().compareTo(entry2.getTimestamp());
            }
        });

        OiiiInstallOneoffInvEntry oEntry = entryList.get(entryList.size() - 1);
        // This only happens if the lookup placed a null element in the list, because an empty list
        // has already returned null.
        if (oEntry == null) {
            throw new RuntimeException("Patch ID \"" + patchID
                    + "\" does not exist in comps.xml");
        }
        return oEntry.getXMLInvLocation();
    }

    /**
     * Tries the two-argument overload first. Any Throwable, including a missing method, falls back
     * to the one-argument form, which has no second chance if it fails too.
     */
    protected static Vector getAllOneoffInvEntries() {
        try {
            return getInstallInvObject().getAllOneoffInvEntries(getIndex().intValue(), false);
        } catch (Throwable t) {
            return getInstallInvObject().getAllOneoffInvEntries(getIndex().intValue());
        }
    }

    /**
     * Only drops the cached instance so the next getInstance reloads. The inventory objects and
     * vectors stay in the static fields.
     */
    protected void clearInventory() {
        if (this != null)
            instance = null;
    }

    /**
     * Releases all shared state. The vectors are cleared in place, which also empties any copies
     * held by earlier callers of the getters.
     */
    public static void destroyObject() 
    {
        installInventory = null;
        installAreaControl = null;
        oracleHomeInfo = null;

        if (rawInstalledProducts != null) 
            rawInstalledProducts.clear();

        if (rawOneOffList != null)
            rawOneOffList.clear();

        if (instance != null )
            instance = null;
    }
}
