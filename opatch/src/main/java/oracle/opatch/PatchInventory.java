/*
 * Holds the metadata read for one patch: the bugs it fixes, the platforms it supports, its
 * executables, behavior flags, prerequisite, corequisite and overlay lists, products and
 * components, and its creation date. Callers fill it through the public fields and the setters,
 * then read it back through getters that copy the lists into typed arrays. getPSENumber falls back
 * to a temporary number derived from the raw creation date and zone, so those two values must be
 * set before it is called. toString walks every list to build one diagnostic line, and
 * NameVersionPair models a named item with one or more versions.
 */
package oracle.opatch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimeZone;

import oracle.opatch.opatchlogger.OLogger;

public class PatchInventory
{
    /**
     * Public and set from outside; toString prints it as the patch ID and prints null if it was
     * never assigned.
     */
    public String patchID;
    /**
     * Empty means no real number has been set, which makes getPSENumber fall back to
     * getTmpPSENumber.
     */
    private String pseNumber = "";
    /**
     * When non-empty, getTmpPSENumber returns it instead of computing one from the creation date.
     */
    private String tmpPseNumber = "";
    /**
     * toString prints only the Bug elements of this list and skips any other type.
     */
    public  LinkedList bugsToFix;
    /**
     * toString prints only the Platform elements of this list and skips any other type.
     */
    public  LinkedList supportedPlatforms;
    /**
     * toString prints only the String elements of this list, each wrapped in parentheses.
     */
    LinkedList         executablesList;



    boolean instanceShutdown   = false;
    boolean rollingPatch       = false;

    /**
     * Starts out true, unlike the other flags, which start out false.
     */
    boolean rollbackable       = true;
    boolean auto               = false;
    // set for patches that cannot be rolled back automatically
    boolean cannotAutoRollback = false;
    boolean sqlPatch           = false;
    /**
     * Empty by default; toString prints it unchanged.
     */
    String sqlPatchDatabaseStartupMode     = "";
    boolean isFmwRolling       = false;
    boolean isFmwFeatureBearing = false;

    boolean inHouseTestingPatch = false;

    private String patchLanguage = "en";   //language supported by patch
    private String patchModel = "one-off"; //default patching model
    boolean translatable = false;
    boolean translation = false;  //translation patches can be identified by this flag
    boolean exitIfPreScriptError = false; // exit without running post scripts when a pre script fails

    private String patchDescription = "";
	private String bundleDescription = "";

    /**
     * Null until setRawCreationDate is called; getTmpPSENumber parses it with one of
     * dateTimeFormatStrings.
     */
    private String rawCreationDate;
    private String formatCreationDate;
    /**
     * Only creationZone is read back in the shown code, through getCreationZone, where it serves
     * as the time zone id for parsing the raw date.
     */
    protected String creationYear = "";
    protected String creationMonth = "";
    protected String creationDay = "";
    protected String creationTime = "";
    protected String creationZone = "";

    /**
     * Elements must be Strings: getPrereqOneOffs copies them into a String array, and Java's
     * toArray throws ArrayStoreException for any other element type.
     */
    protected ArrayList prereqOneOffs;
    protected ArrayList coreqOneOffs;
    protected ArrayList overLayOneOffs;
    /**
     * Elements must be WLSPatch objects, because getWlsPrereqOneOffs casts each one.
     */
    protected ArrayList wlsPrereqOneOffs; // for WLS prereq

    protected ArrayList prereqBugsList;

    protected String eSysPatchID = "";
    protected String minOPatchVersion = "";
    protected String instanceShutdownMessage = "";
    protected String patchType = "singleton";
    protected String applicableProductType = "";
    protected String productFamily = "";
    /**
     * This list and the next two must hold only NameVersionPair objects, because toString casts
     * each element without checking its type.
     */
    protected ArrayList systemComponentList;
    protected ArrayList applicationShutdownList;
    protected ArrayList productsList;
    protected boolean sqlMigrate = false;
    protected boolean isMiniPatchSet = false;
    /**
     * Must hold only UpdateComponent objects, because toString casts each element without checking
     * its type.
     */
    protected ArrayList updateComps;
    public String constituentActiveField = null;

    /**
     * getTargetEntities casts every element to TargetEntity, while toString skips elements of
     * other types.
     */
    protected ArrayList targetEntities;

    boolean deleteOldDirectory = false;
    protected ArrayList applicationDirs;

    /**
     * Creates every collection up front so the getters and toString can iterate without null
     * checks; the setters that take a list later replace these with the caller's own list object.
     */
    public PatchInventory()
    {
        bugsToFix        = new LinkedList();
        supportedPlatforms  = new LinkedList();
        executablesList  = new LinkedList();
        prereqOneOffs= new ArrayList();
        wlsPrereqOneOffs = new ArrayList();
        prereqBugsList = new ArrayList();
        coreqOneOffs = new ArrayList();
        overLayOneOffs = new ArrayList();
        systemComponentList = new ArrayList();
        applicationShutdownList = new ArrayList();
        productsList = new ArrayList();
        updateComps = new ArrayList();
        targetEntities = new ArrayList();
        applicationDirs = new ArrayList();
    }

    /**
     * Stores the creation date parts as given, with no parsing or checks.
     */
    public void setCreationTime(String year, String month, String day, String time, String zone)
    {
        creationYear = year;
        creationMonth = month;
        creationDay = day;
        creationTime = time;
        creationZone = zone;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show here; a null list would make toString throw.
     */
    protected void setProductsList(ArrayList pList)
    {
        productsList = pList;
    }

    protected void setAuto(boolean value)
    {
        auto = value;
    }

    protected void setTranslatable(boolean value)
    {
        translatable = value;
    }

    protected void setExitIfPreScriptError(boolean value)
    {
        exitIfPreScriptError = value;
    }

    protected void couldBeTranslation(boolean value)
    {
        translation = value;
    }

    protected void setPatchModel (String patchModel)
    {
        this.patchModel = patchModel;
    }

    protected void setPatchLanguage (String patchLanguage)
    {
        this.patchLanguage = patchLanguage;
    }

    /**
     * Keeps the caller's list by reference; toString expects UpdateComponent elements in it.
     */
    protected void setUpdateCompsList(ArrayList compList)
    {
        updateComps = compList;
    }

    protected void setPatchDescription(String desc)
    {
        patchDescription = desc;
    }

    protected void setBundleDescription(String desc)
    {
        bundleDescription = desc;
    }

    protected void setPSENumber(String inNumber)
    {
        pseNumber = inNumber;
    }
    protected void setTmpPSENumber(String inNumber)
    {
        tmpPseNumber = inNumber;
    }

    public void setFormatCreationDate(String formatDate)
    {
        formatCreationDate = formatDate;
    }

    public void setRawCreationDate(String rawDate)
    {
        rawCreationDate = rawDate;
    }

    protected String getMinOPatchVersion()
    {
        return minOPatchVersion;
    }

    protected void setMinOPatchVersion(String version)
    {
        minOPatchVersion = version;
    }

    protected String getFormatCreationDate()
    {
        return formatCreationDate;
    }

    protected String getRawCreationDate()
    {
        return rawCreationDate;
    }

    protected String getCreationZone()
    {
        return creationZone;
    }

    /**
     * Accepted formats of the raw creation date, tried in order.
     */
    protected String [] dateTimeFormatStrings = {
                                                    "dd MMM yyyy, HH:mm:ss 'hrs'",
                                                    "dd MMM yyyy, HH:mm:ss"
                                                };

    /**
     * Tries each pattern in dateTimeFormatStrings in order with English month names and returns
     * the first successful parse, or null if none fits. A ParseException moves on to the next
     * pattern silently, while any other exception is logged and then the next pattern is tried
     * too. Java's TimeZone.getTimeZone returns GMT for an id it does not recognize, so a bad zone
     * shifts the result rather than failing.
     */
    protected Date parseDateTime(String dateString, String zone)
    {
        for(String formatString: dateTimeFormatStrings)
        {
            try
            {
                // A new formatter is built on each pass because SimpleDateFormat holds mutable
                // state and the time zone is set per call.
                SimpleDateFormat df  = new SimpleDateFormat(formatString, Locale.ENGLISH);
                df.setTimeZone(TimeZone.getTimeZone(zone));
                return df.parse(dateString);
            }
            catch(ParseException pe)
            {
                // try the next format
            }
            catch (Exception e)
            {
                OLogger.printStackTrace(e);
            }
        }

        return null;
    }

    /**
     * Converts a date string into unix time in milliseconds, or 0 if it cannot be parsed.
     */
    public long convertToUnixTime(String time, String zone)
    {
        // Zero is the result when no pattern parses, so callers cannot tell a failed parse from
        // the epoch itself.
        long unixtime = 0;


        Date date = parseDateTime(time, zone);
        if(date != null)
        {
            unixtime = date.getTime();
        }

        return unixtime;
    }

    /**
     * Returns the PSE number, or a temporary one if none has been set.
     */
    public String getPSENumber()
    {
        // The check compares against the empty string only: a null pseNumber is not equal to "",
        // so null is returned as-is instead of a temporary number.
        if ("".equals(pseNumber))
        {
            return getTmpPSENumber();
        }
        else
        {
            return pseNumber;
        }
    }

    /**
     * Create a temp unique pse number from the patch creation date.
     * The negative unixtime value is used to tell it apart from a real pse number.
     */
    protected String getTmpPSENumber()
    {
        // The value is recomputed on every call and never stored in tmpPseNumber. For example, a
        // creation date that parses to 1500000000000 ms yields "-1500000000000". If the date
        // cannot be parsed, the result is 0, and negating it still gives "0".
        if ("".equals(tmpPseNumber))
        {
            long unix = convertToUnixTime(getRawCreationDate(), getCreationZone());
            return Long.toString(unix*(-1));
        }
        return tmpPseNumber;
    }

    public String getPatchLanguage()
    {
        return patchLanguage;
    }

    public String getPatchDescription()
    {
        return patchDescription;
    }

    protected String getBundleDescription()
    {
        return bundleDescription;
    }

    public String getPatchModel()
    {
        return patchModel;
    }

    public ArrayList getUpdateCompsList()
    {
        return updateComps;
    }

    public boolean isMiniPatchSet()
    {
        return isMiniPatchSet;
    }

    public boolean isAuto()
    {
        return auto;
    }

    protected boolean isTranslatable()
    {
        return translatable;
    }

    protected boolean isExitIfPreScriptError()

    {
        return exitIfPreScriptError;
    }

    public boolean mayBeTranslation()
    {
        return translation;
    }

    protected void setMiniPatchSet(boolean value)
    {
        isMiniPatchSet = value;
    }

    /**
     * Copies into a new String array, so changing the returned array does not touch the stored
     * list, although the elements themselves are shared.
     */
    protected String[] getPrereqOneOffs()
    {
        String[] oneOffs = new String[prereqOneOffs.size()];
        prereqOneOffs.toArray(oneOffs);
        return oneOffs;
    }
    protected WLSPatch[] getWlsPrereqOneOffs()
    {
        // Each element is cast one at a time; any element that is not a WLSPatch throws
        // ClassCastException here.
        WLSPatch [] wp = new WLSPatch[wlsPrereqOneOffs.size()];
        for(int i = 0; i < wp.length; i ++)
            wp[i] = (WLSPatch)wlsPrereqOneOffs.get(i);

        return wp;
    }

    protected String getESysPatchID()
    {
        return eSysPatchID;
    }

    protected void setESysPatchID(String eSysPatchID)
    {
        this.eSysPatchID = eSysPatchID;
    }

    protected TargetEntity [] getTargetEntities()
    {
        // Same cast-and-copy pattern as getWlsPrereqOneOffs, this time requiring TargetEntity
        // elements.
        TargetEntity [] te = new TargetEntity[targetEntities.size()];
        for(int i = 0; i < te.length; i ++)
            te [i] = (TargetEntity)targetEntities.get(i);

        return te;
    }

    protected String[] getPrereqBugList()
    {
        String[] bugList = new String[prereqBugsList.size()];
        prereqBugsList.toArray(bugList);
        return bugList;
    }

    protected String[] getCoreqOneOffs()
    {
        String[] oneOffs = new String[coreqOneOffs.size()];
        coreqOneOffs.toArray(oneOffs);
        return oneOffs;
    }

    protected String[] getOverLayOneOffs()
    {
        String[] oneOffs = new String[overLayOneOffs.size()];
        overLayOneOffs.toArray(oneOffs);
        return oneOffs;
    }

    public boolean isSqlMigrate()
    {
        return sqlMigrate;
    }

    public ArrayList getApplicationDirs()
    {
        return applicationDirs;
    }

    /**
     * Stores the caller's list directly, replacing the one the constructor created.
     */
    public void setApplicationDirs(ArrayList applicationDirs)
    {
        this.applicationDirs = applicationDirs;
    }

    public boolean isDeleteOldDirectory()
    {
        return deleteOldDirectory;
    }

    public void setDeleteOldDirectory(boolean deleteOldDirectory)
    {
        this.deleteOldDirectory = deleteOldDirectory;
    }

    /**
     * Builds one diagnostic line covering every field group, in the order the fields are declared.
     * Lists whose elements are filtered with instanceof skip entries of the wrong type, but the
     * NameVersionPair and UpdateComponent lists are cast without a check, so a wrong element type
     * throws here.
     */
    public String toString()
    {
        StringBuffer sb    = new StringBuffer();

        sb.append("[PatchInventory: PatchID= ");
        sb.append(patchID);
        sb.append(", isMiniPatchSet = ");
        sb.append(isMiniPatchSet);
        sb.append(", CreationDate = ");
        sb.append(formatCreationDate);
        sb.append(", [ Bug = ");
        // The same ListIterator variable is reused for each list below, and it is reassigned
        // before each new loop.
        ListIterator iter  = bugsToFix.listIterator();
        Bug          bug   = null;
        // The loop body runs at most once, because of the break: it fires only when the list is
        // empty, since a fresh iterator has no previous element either way.
        while ((!iter.hasNext()) && (!iter.hasPrevious()))
        {
            sb.append( " No bug ");
            break;
        }
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof Bug)
            {
                bug = (Bug)obj;
                sb.append(bug.toString());
                sb.append(", ");
            } // instanceof
        } //while
        sb.append("], [ Platform = ");
        iter  = supportedPlatforms.listIterator();
        Platform plf   = null;
        while ((!iter.hasNext()) && (!iter.hasPrevious()))
        {
            sb.append( " No platform ");
            break;
        }
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof Platform)
            {
                plf = (Platform)obj;
                sb.append(plf.toString());
                sb.append(", ");
            } // Instance of
        } // while
        sb.append(", [ Executables = ");
        String exe = null;
        iter  = executablesList.listIterator();
        while ((!iter.hasNext()) && (!iter.hasPrevious()))
        {
            sb.append( " No executables ");
            break;
        } // while
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof String)
            {
                exe = (String)obj;
                sb.append(" (");
                sb.append(exe);
                sb.append("), ");
            } // instanceof
        } // while

        sb.append("], Instance_shutdown = ");
        sb.append(Boolean.toString(instanceShutdown));
        sb.append("], Instance shutdown message = ");
        sb.append(instanceShutdownMessage);
        sb.append(", Online_rac_installable= ");
        sb.append(Boolean.toString(rollingPatch));
        sb.append(", sql_patch= ");
        sb.append(Boolean.toString(sqlPatch));
        sb.append(", sql_patch_database_startup_mode= ");
        sb.append(sqlPatchDatabaseStartupMode);
        sb.append(", fmw_rolling= ");
        sb.append(Boolean.toString(isFmwRolling));
        sb.append(", fmw_feature_bearing= ");
        sb.append(Boolean.toString(isFmwFeatureBearing));
        sb.append(", SQl_migrate= ");
        sb.append(Boolean.toString(sqlMigrate));
        sb.append("], Patch Type : ");
        sb.append(patchType);
        sb.append("], Product Family : ");
        sb.append(productFamily);
        sb.append("], Patching Model : ");
        sb.append(patchModel);
        sb.append("], Language Supported by the Patch : ");
        sb.append(patchLanguage);
        sb.append("], Translatable? : ");
        sb.append(translatable);
        sb.append("], Patch Description : ");
        sb.append(patchDescription);
        // Prints the raw pseNumber field rather than getPSENumber, so an unset number appears as
        // an empty string here.
        sb.append("}, Unique Patch Identifier : ");
        sb.append(pseNumber);
        sb.append("], Applicable Product Type : ");
        sb.append(applicableProductType);
        sb.append("]");


        sb.append(", [ Prereq Bugs = ");
        iter  = prereqBugsList.listIterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof String)
            {
                String oneoff = (String)obj;
                sb.append(oneoff);
                sb.append(" ");
            } // instanceof
        } // while
        sb.append("]");

        sb.append(", [ Prereq Oneoffs = ");
        iter  = prereqOneOffs.listIterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof String)
            {
                String oneoff = (String)obj;
                sb.append(oneoff);
                sb.append(" ");
            } // instanceof
        } // while
        sb.append("]");

        sb.append(", [ WLS Prereq Oneoffs = ");
        iter  = wlsPrereqOneOffs.listIterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof WLSPatch)
            {
                WLSPatch oneoff = (WLSPatch)obj;
                sb.append("[");
                sb.append(oneoff.getPatchID());
                sb.append(" Required=" + oneoff.isRequired());
                sb.append("] ");
            } // instanceof
        } // while
        sb.append("]");

        sb.append(", [ Coreq Oneoffs = ");
        iter  = coreqOneOffs.listIterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof String)
            {
                String oneoff = (String)obj;
                sb.append(oneoff);
                sb.append(" ");
            } // instanceof
        } // while
        sb.append("]");

        sb.append(", [ Overlay Oneoffs = ");
        iter  = overLayOneOffs.listIterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof String)
            {
                String oneoff = (String)obj;
                sb.append(oneoff);
                sb.append(" ");
            } // instanceof
        } // while
        sb.append("]");

        sb.append(", [ System component List = ");
        iter  = systemComponentList.listIterator();
        NameVersionPair p = null;
        while (iter.hasNext())
        {
            Object obj = iter.next();
            p = (NameVersionPair)obj;
            sb.append(" [ Name : ");
            sb.append(p.getName());
            sb.append(" ] , [ Version : ");
            // Prints the ArrayList in its standard bracketed form, for example [1.0, 2.0].
            sb.append(p.getVersions().toString());
            sb.append(" ] , [Shutdown : ");
            sb.append(p.isShutdown());
            sb.append(" ] ");
        } // while
        sb.append("]");

        sb.append(", [ Application shutdown List = ");
        iter  = applicationShutdownList.listIterator();
        p = null;
        while (iter.hasNext())
        {
            Object obj = iter.next();
            p = (NameVersionPair)obj;
            sb.append(" [ Name : ");
            sb.append(p.getName());
            sb.append(" ] , [ Version : ");
            sb.append(p.getVersions().toString());
            sb.append(" ] ");
        } // while
        sb.append("]");

        sb.append(", [ Products = ");
        iter  = productsList.listIterator();
        p = null;
        while (iter.hasNext())
        {
            Object obj = iter.next();
            p = (NameVersionPair)obj;
            sb.append(" [ Name : ");
            sb.append(p.getName());
            sb.append(" ] , [ Version : ");
            sb.append(p.getVersions().toString());
            sb.append(" ] ");
        } // while
        sb.append("]");

        sb.append(", [ Components to be upgraded = ");
        iter  = updateComps.listIterator();
        UpdateComponent uc = null;
        while (iter.hasNext())
        {
            Object obj = iter.next();
            uc = (UpdateComponent) obj;
            // Each component is shown as its name with its from and to versions.
            sb.append("[ upgrade " + uc.getCompName());
            sb.append(" from  " + uc.getFromVersion());
            sb.append(" to " + uc.getToVersion() + " ] ");
        }
        sb.append("]");

        sb.append(", [ Applicable Target Entities = ");
        iter  = targetEntities.listIterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if(obj instanceof TargetEntity)
            {
                TargetEntity te = (TargetEntity)obj;
                sb.append("[TargeType = ");
                sb.append(te.getTargetType());
                sb.append(" TargetVersion = "+ te.getTargetVersion());
                sb.append("] ");
            } // instanceof
        } // while
        sb.append("]");

        return sb.toString();
    }

    /**
     * These four factories exist because NameVersionPair is a non-static inner class: building one
     * needs an enclosing PatchInventory, which these methods supply as this.
     */
    public NameVersionPair getNameVersionPairObject(String name, String ver)
    {
        return new NameVersionPair(name, ver);
    }

    public NameVersionPair getNameVersionPairObject(String name, ArrayList ver)
    {
        return new NameVersionPair(name, ver);
    }

    public NameVersionPair getNameVersionPairObject(String name, String ver, boolean shutdown)
    {
        return new NameVersionPair(name, ver, shutdown);
    }

    public NameVersionPair getNameVersionPairObject(String name, ArrayList ver, boolean shutdown)
    {
        return new NameVersionPair(name, ver, shutdown);
    }

    /**
     * A named item with a list of versions and a shutdown flag. The String constructors wrap the
     * single version in a new list, while the ArrayList constructors keep the caller's list as
     * given.
     */
    public class NameVersionPair
    {
        private String name;
        private ArrayList version;
        private boolean shutdown;

        public NameVersionPair(String name, String ver)
        {
            this.name = name;
            version = new ArrayList();
            version.add(ver);
            // Constructors without a shutdown argument always set it to false.
            shutdown = false;
        }

        public NameVersionPair(String name, String ver, boolean shutdown)
        {
            this.name = name;
            version = new ArrayList();
            version.add(ver);
            this.shutdown = shutdown;
        }

        public NameVersionPair(String name, ArrayList ver)
        {
            this.name = name;
            // The caller's list is stored by reference, so addVersion also appends to that
            // caller-owned list.
            version = ver;
            shutdown = false;
        }

        public NameVersionPair(String name, ArrayList ver, boolean shutdown)
        {
            this.name = name;
            version = ver;
            this.shutdown = shutdown;
        }

        public String getName()
        {
            return name;
        }

        public ArrayList getVersions()
        {
            return version;
        }

        protected void setName(String val)
        {
            this.name = val;
        }

        protected void setVersions(ArrayList ver)
        {
            this.version = ver;
        }

        /**
         * Adds to whichever list is currently held; a pair built with a null ArrayList would throw
         * here.
         */
        protected void addVersion(String ver)
        {
            version.add(ver);
        }

        public boolean isShutdown()
        {
            return shutdown;
        }

        /**
         * Two pairs are equal only when the names match and the other pair has exactly one version
         * that equals this pair's whole version list. For example, ["1.0"] against ["1.0"] is
         * true, but ["1.0","2.0"] against an identical list is false because the size is not 1.
         * The shutdown flag is ignored, and an argument that is not a NameVersionPair throws
         * ClassCastException at the cast.
         */
        public boolean equals(Object other)
        {
            NameVersionPair check = (NameVersionPair)other;
            if(!this.getName().equals(check.getName()))
                return false;

            if(check.getVersions().size() == 1)
            {
                if(this.getVersions().equals(check.getVersions()))
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
    }

    /**
     * Always false unless a caller in the same package sets the field directly, since no setter
     * for it exists in this class.
     */
    public boolean isInHouseTestingPatch()
    {
        return inHouseTestingPatch;
    }
}
