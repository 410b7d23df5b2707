/*
 * Builds a per-home view of installed components and installed one-off patches from a
 * RawInventory, then derives filtered patch lists from it. getInstance keeps one shared instance
 * and rebuilds it when none exists or a different home path is passed. loadCookedInventory turns
 * the raw product and one-off vectors into InstalledComponent and OneOffEntry objects held in
 * static lists, and loads next-gen inventory data when that mode is on. The public getters copy
 * those lists into per-instance arrays through initOneOffs and compute installed, inactive and
 * all-installed arrays, each cached in its own field until reload or destroyObject clears it.
 * Inactive patches come from copy/delete action analysis when the patching model code is 2, and
 * from OracleHomeConflictMap subset results otherwise.
 */
package oracle.opatch.ipm;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.Distribution;
import com.oracle.cie.gdr.external.InventoryFactory;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.opatch.CompositePatchObject;
import oracle.opatch.CopyAction;
import oracle.opatch.HeapMemory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchingModel;
import oracle.opatch.conflicttextualinterpreter.CompositePatchCategorizer;
import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOneoffInstallID;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiix.OiixLanguage;

/**
 * Loaded data lives in static fields shared by every instance, while the derived arrays are
 * instance fields, so a new instance built by getInstance reads the lists its own load refilled.
 */
public class CookedInventory
{
    /**
     * The singleton returned by getInstance, and the home path it was loaded for; getInstance
     * compares each incoming raw inventory's path against this one to decide whether to rebuild.
     */
    private static CookedInventory instance = null;
    private static String instanceOHPath = null;

    // if we can load the inventory, set to true; otherwise, set to false
    private static boolean loaded = false;
    /**
     * Per-instance result caches, each filled lazily by its getter and left null until then; null
     * means not yet computed, which is why reload and destroyObject reset them to null rather than
     * to empty arrays.
     */
    private OneOffEntry[] installedOneOffs = null;
    private OneOffEntry[] allInstalledOneOffs = null;
    private OneOffEntry[] inactiveOneOffs = null;
    private OneOffEntry[] inactivePSUTrain = null;
    private OneOffEntry[] inactiveSubsetOneOffs = null;
    private OneOffEntry[] installedOneOffsIncludingInactives = null;
    /**
     * Clones of the entries in cookedOneOffs, in list order, made by initOneOffs; positions matter
     * because getCopyMap, hasPostDelete and hasPostCopy scan earlier or later entries by index.
     */
    private OneOffEntry[] oneOffs = null;
    
    /**
     * Shared lists filled by loadCookedInventory; init replaces them with fresh empty lists before
     * each construction, and the load clears them before filling.
     */
    private static List cookedInstalledProducts = null;
    private static List<OneOffEntry> cookedOneOffs = null;
    /**
     * Set only when OPatchEnv.isNextGen(); if reading distributions or components throws, all
     * three are reset to null, so the next-gen getters return null.
     */
    private static OracleHomeInventory nextGenInv = null;
    private static Collection<Distribution> installedNextGenDistributions = null;
    private static Collection<Component> installedNextGenComponents = null;
    /**
     * One shared zero-length result, returned for model 2 and empty cases instead of allocating a
     * new array each time.
     */
    private static final OneOffEntry[] EMPTY_ONEOFF_ARRAY = new OneOffEntry[0];
    
    /**
     * Only reached through init, which has already created the static lists that
     * loadCookedInventory fills; the loaded flag is cleared first so that loading runs for every
     * new instance.
     */
    private CookedInventory(RawInventory rawInventory) 
    throws Throwable
    {
	this.loaded = false;
	this.loadCookedInventory(rawInventory);

	OLogger.debug(new StringBuffer(
				      "CookedInventory::init()"+
				      " construction done"));

    }

    /**
     * Returns the cached instance unless none exists or rawInv names a different home path, in
     * which case a new instance is built. With an existing instance, a null rawInv returns that
     * instance; with no instance, init throws NullPointerException. Example: loaded for home A,
     * then called with home B, so the instance is rebuilt for B.
     */
    protected static synchronized CookedInventory getInstance(RawInventory rawInv)
        throws NullPointerException, Throwable
    {
        
        if ((instance == null) || 
            (rawInv != null && !(rawInv.getOracleHomePath()).equals(instanceOHPath)))
        { 
            instance = init(rawInv);
        }
        return instance;
    }

    /**
     * Rejects a null raw inventory, then allocates fresh static lists and constructs the instance;
     * any failure during loading is logged with its message and rethrown unchanged.
     */
    private static CookedInventory init(RawInventory rawInventory)
	throws Throwable
    {
	StringBuffer buff = new StringBuffer("CookedInventory::init()");

	if (rawInventory != null)
	{
	    OLogger.debug(buff);

	    try
	    {
		buff.append(" gets CookedInventory object");
		OLogger.debug(buff);
		
		// The lists are created before the constructor runs because loadCookedInventory clears and
		// appends to them.
		cookedInstalledProducts = new LinkedList ();
		cookedOneOffs = new LinkedList<OneOffEntry> ();

		return new CookedInventory(rawInventory);
	    } 
	    catch (Throwable t)
	    {
		buff = new StringBuffer(
					"CookedInventory::init()"+	
					" gets an error: ");	

		buff.append(t.getMessage());
		OLogger.debug(buff);
		throw t;
	    }
	}
	else
	{
	    throw new NullPointerException(
					"CookedInventory::init()"+
					" gets null RawInventory");
	}
    }

    /**
     * Guarded by the static loaded flag, so repeated calls do nothing until reload or the
     * constructor clears it. Records the home path, turns each raw product that is an
     * OiiiCompInvEntry into an InstalledComponent, then turns each raw one-off into a OneOffEntry
     * looked up by a patch key, and last loads next-gen data when enabled.
     */
    private static void loadCookedInventory(RawInventory rawInventory)
	throws Throwable
    {

	if (loaded)
	{
	    return;
	}

	StringBuffer buff = new StringBuffer("CookedInventory::load()");
	// Saved first so the later PatchingModel lookups and conflict map calls use this home.
	instanceOHPath = rawInventory.getOracleHomePath(); 
	OLogger.debug(buff);

    OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Loading cooked inventory");
	Vector rawInstalledProducts = rawInventory.getRawInstalledProducts();
	Vector rawOneOffList = rawInventory.getRawOneOffList();

	Iterator iter = rawInstalledProducts.iterator();

	cookedInstalledProducts.clear();
    
    // For apply or napply sessions the load-POH flag is switched on here and switched off again
    // after the one-off loop.
    if (OPatchEnv.isApplyOrNApplySession())
    {
        OPatchEnv.setLoadPoh(true);
    }

	while (iter.hasNext())
	{
	    String name = null;
	    String desc = null;
	    String id = null;
	    String version = null;

	    Object obj = iter.next();

	    // Entries of other types are skipped. A NullPointerException while building an
	    // InstalledComponent is logged and rethrown, aborting the whole load.
	    if (obj instanceof OiiiCompInvEntry)
	    {
		OiiiInstallCompInvEntry eachProduct = 
		    (OiiiInstallCompInvEntry) obj;

		try {
		    InstalledComponent instComp = new InstalledComponent(
							  eachProduct);
		    cookedInstalledProducts.add(instComp);
		} catch (NullPointerException e)
		{	    
		    OLogger.debug(new StringBuffer("CookedInventory::load()"+
						   " cannot construct"+
						   " InstallComponent"));
		    throw e;
		}
	    } //if
	}

	OLogger.debug(new StringBuffer("CookedInventory::load()"+
		          " begins to process raw data from OUI to"+
			  " build up OPatch primitive classes"));;

	iter = rawOneOffList.iterator();
	
	String eachOneOffPatchNumber = null;
	Date eachOneOffAppliedDate = null;
	String patchLanguage = "";

	cookedOneOffs.clear();
    OLogger.printlnOnLog("[OPSR-MEMORY] : Loading cooked one offs. Heap memory used "
                        +HeapMemory.getHeapUsedMB()+" (MB)");
    // Whether the one-off inventory entry class exposes getLangs and getUniqID is checked once by
    // reflection before the loop, so those calls below are made only when the methods exist.
    boolean langSupported = canGetLangsForInvEntry();
    boolean uniqIDSupported = canGetUniqueIDForInvEntry();
	while (iter.hasNext())
	{
	    OneOffEntry cookedOneOff = null;
	    Object obj= iter.next();
		    
	    if (obj instanceof OiiiInstallOneoffInvEntry)
	    {
		OiiiInstallOneoffInvEntry invEntry = 
		    (OiiiInstallOneoffInvEntry) obj;
            OiiiOneoffInstallID installID = invEntry.getID();

            if (installID != null)
            {
                // The lookup key is the base id, then "_" plus the language string when languages
                // are present, then "_" plus the unique id when supported and non-empty. Example:
                // id 12345, language string L and unique id 99 give 12345_L_99; with no languages
                // the key stays 12345 and the unique id is not appended.
                eachOneOffPatchNumber = installID.getID();
                eachOneOffAppliedDate = invEntry.getTimestamp();
                if (langSupported)
                {
                    Vector installedLangs = invEntry.getLangs();
                    if (installedLangs != null && installedLangs.size() != 0)
                    {
                        patchLanguage = OiixLanguage.vectToStr(installedLangs);
                        eachOneOffPatchNumber += "_"+patchLanguage;
                        if (uniqIDSupported == true)
                        {
                            String uniqID = invEntry.getUniqID();
                            if (uniqID != null && !uniqID.equals(""))
                            {
                                eachOneOffPatchNumber += "_" + uniqID;
                            }
                        }
                    }   
                }
            }
	    }
        
	    // If patchNumber and appliedTime are ok, then add it to the list.  
	    if (eachOneOffPatchNumber != null && eachOneOffAppliedDate != null)
	    {
            // Get oneOffEntry from HomeInventoryHelper
            OPatchEnv.needSearchTripletID(false);
            // needSearchTripletID is switched off only around this lookup and back on afterwards.
            // The applied date from the raw entry is set on the returned entry before it is
            // stored.
            cookedOneOff = HomeInventoryHelper.getOneOffEntry(rawInventory.getOracleHomePath(), eachOneOffPatchNumber);
            OPatchEnv.needSearchTripletID(true);
            cookedOneOff.setAppliedDate(eachOneOffAppliedDate);
            cookedOneOffs.add(cookedOneOff);
	    }
	    else
	    {
		// With either value missing the entry is not added; each missing value is logged, and both
		// are reset for the next iteration.
		if (eachOneOffPatchNumber == null)
		{
		OLogger.debug(new StringBuffer(
				"CookedInventory::load()"+
				" gets a null patchNumber"));
		}

		if (eachOneOffAppliedDate == null)
		{
		OLogger.debug(new StringBuffer(
				"CookedInventory::load()"+
				" gets a null appliedTime"));
		}
		eachOneOffPatchNumber = null;
		eachOneOffAppliedDate = null;
	    }
	} //while

    OLogger.printlnOnLog("[OPSR-MEMORY] : Loaded cooked oneoffs. Heap memory used : "
     +HeapMemory.getHeapUsedMB()+" (MB)");
    if (OPatchEnv.isApplyOrNApplySession())
    {
        OPatchEnv.setLoadPoh(false);
    }

	// Marked loaded before the next-gen step, so if that step throws, later calls still skip the
	// one-off loading.
	loaded = true;

    // the pooled strings have been copied into the entries, so reclaim the memory
    OPatchEnv.stringPool.clear();

    // Next-gen data is fetched only in next-gen mode; a null inventory leaves the collections as
    // they were, and an exception from either read clears all three.
    if (OPatchEnv.isNextGen())
    {
        nextGenInv = InventoryFactory.getOracleHomeInventory(new File(rawInventory.getOracleHomePath()));
        if (nextGenInv != null)
        {
            try {
                installedNextGenDistributions = nextGenInv.getInstalledDistributions();
                installedNextGenComponents = nextGenInv.getInstalledComponents();
            } catch (Exception ex) {
                nextGenInv = null;
                installedNextGenDistributions = null;
                installedNextGenComponents = null;
            }
        }
    }

    OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Cooked inventory loaded successfully");

    } // loadCookedInventory

    /**
     * Clears the loaded flag, every per-instance cache, the home path and the shared conflict map,
     * then reloads from the given raw inventory into the existing static lists, which are cleared
     * rather than reallocated. Any Throwable is rethrown as a RuntimeException carrying the
     * original message and stack trace, and the static instance is returned.
     */
    public CookedInventory reload(RawInventory rawInventory) throws RuntimeException
    {
        try
        {
            loaded = false;

            installedOneOffs = null;
            allInstalledOneOffs = null;
            inactiveOneOffs = null;
            inactivePSUTrain = null;
            inactiveSubsetOneOffs = null;
            installedOneOffsIncludingInactives = null;
            oneOffs = null;
            instanceOHPath = null;

            // The shared conflict map is cleared alongside the caches so getInactiveSubsetPatches
            // and getInactivePSUTrain start from it afresh after the reload.
            OracleHomeConflictMap.clear();

            loadCookedInventory(rawInventory);
        }
        catch (Throwable e)
        {
            RuntimeException re=new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        return instance;
    } // reload
    
    /**
       Returns the installed patches without the inactive ones.
     */
    public OneOffEntry[] getInstalledPatches() throws RuntimeException
    {
	// if we have the installedOneOffs array populated...
	// we know the patches have been consolidated properly.
	// This must be reset whenever oneoffs are installed/uninstalled.
	if (null != this.installedOneOffs)
	{
	    // This cache is kept apart from the one getAllInstalledPatches fills, so each returns
	    // its own filtering until the caches are reset.
	    return installedOneOffs;
	}
	
	// On first use, removes every element of getInactivePatches from a copy of the full list
	// (removeAll relies on OneOffEntry equals) and sorts by the entries' natural ordering.
	// Example: oneOffs A, B, C with B inactive give the sorted array A, C.
	initOneOffs();

        OneOffEntry[] inactiveOneOffs = getInactivePatches();
        List<OneOffEntry> filteredOneOffList = new ArrayList<OneOffEntry>(Arrays.asList(oneOffs));
        filteredOneOffList.removeAll(Arrays.asList(inactiveOneOffs));
	installedOneOffs = new OneOffEntry[filteredOneOffList.size()];
	filteredOneOffList.toArray(installedOneOffs);
	
	Arrays.sort(installedOneOffs);
	return installedOneOffs;
    }

    /**
     * Unlike getInstalledPatches, this always subtracts the PSU-train and subset results, even for
     * model 2, where both are empty.
     */
    public OneOffEntry[] getAllInstalledPatches() throws RuntimeException
    {
	// if we have the allInstalledOneOffs array populated...
	// we know the patches have been consolidated properly.
	// This must be reset whenever oneoffs are installed/uninstalled.
	if (null != this.allInstalledOneOffs)
	{
	    return allInstalledOneOffs;
	}
	
	initOneOffs();

        OneOffEntry[] inactiveOneOffs = getInactivePSUTrain();
        OneOffEntry[] inactiveSubsetOneOffs = getInactiveSubsetPatches();

        // When nothing is inactive, the oneOffs array itself is sorted in place and cached, so
        // this result and oneOffs share one array and one order.
        if (inactiveOneOffs.length <= 0 && inactiveSubsetOneOffs.length <= 0)
        {
            Arrays.sort(oneOffs);
            allInstalledOneOffs = oneOffs;
            return oneOffs;
        }

        // Otherwise both inactive sets are removed from a copy and the remainder is sorted into a
        // new array.
        List<OneOffEntry> filteredOneOffList = new ArrayList<OneOffEntry>(Arrays.asList(oneOffs));
        filteredOneOffList.removeAll(Arrays.asList(inactiveOneOffs));
        filteredOneOffList.removeAll(Arrays.asList(inactiveSubsetOneOffs));
	    allInstalledOneOffs = new OneOffEntry[filteredOneOffList.size()];
	    filteredOneOffList.toArray(allInstalledOneOffs);
	    
	    Arrays.sort(allInstalledOneOffs);
    return allInstalledOneOffs;
    }


    /** 
     *      Returns the inactive patches: computed from the copy and delete
     *      actions for patching model 2, otherwise the inactive PSU train
     *      plus the inactive subset patches.
     **/
    public OneOffEntry[] getInactivePatches() throws RuntimeException
    {
    // Cached after the first computation; reload or destroyObject must clear it before the result
    // reflects a changed patch set.
    if (null != inactiveOneOffs)
    {
        return inactiveOneOffs;
    }
    OneOffEntry[] subsetOneOffs = null;
    ArrayList<OneOffEntry> subsetList = new ArrayList<OneOffEntry>();
    initOneOffs();

    // no patch installed or the oracle home don't have inventory
    if (oneOffs == null)
    {
        return EMPTY_ONEOFF_ARRAY;
    }

    ArrayList<OneOffEntry> inactiveOneOffs_list = new ArrayList<OneOffEntry>();
    List<OneOffEntry> inactivePatches = new ArrayList<OneOffEntry>();
    // Model 2, as reported by PatchingModel for this home, decides activity file by file; other
    // models rely on the conflict map results.
    int patchingModel = PatchingModel.returnModelCode(instanceOHPath);
    if (patchingModel == 2)
    {
        // copyDelete holds each file's surviving copy version after replaying every patch in
        // order; getCopyMap(i) holds the highest copied version of each file among patches 0
        // through i.
        Map<String, String> copyDelete = getCopyDeleteMap();
        List<String> preDeleteActive = new ArrayList<String>();

        // A patch is inactive only when each of its actions is judged inactive: inactive starts
        // true and is ANDed with each action's flag, so a patch with no actions stays inactive.
        for (int i = 0; i < oneOffs.length; i++)
        {
            boolean inactive = true;
            PatchAction pas[] = oneOffs[i].getPatchActions();
            Map<String, String> cpMap = getCopyMap(i);
            boolean inact = false;
            for (PatchAction pa : pas)
            {           
                // A copy is inactive when a delete left the file out of copyDelete, when the
                // surviving version ranks above this copy's version, or when this or a later patch
                // deletes the file at a version that covers this copy.
                if (pa instanceof CopyAction)
                {
                    String file = ((CopyAction)pa).getFilename();
                    String version = ((CopyAction)pa).getFileVersion();
                    String curVer = copyDelete.get(file);
                    if (copyDelete.containsKey(file))
                    {
                        if (!isAvailableVersion(version, curVer))
                        {
                            inact = true;
                        }    
                        else 
                        {
                            if (hasPostDelete((CopyAction)pa, i))
                            {
                                inact = true;
                            }
                        }
                    }
                    else
                        inact = true;
                }
                // A delete is inactive when the file still has a surviving copy, when a copy
                // exists among patches up to this one but its version fails isAvailableVersion or
                // the file is in preDeleteActive, or when this or a later patch copies the file at
                // a better version.
                if (pa instanceof DeleteAction)
                {
                    String file = ((DeleteAction)pa).getFileName();
                    String fileVersion = ((DeleteAction)pa).getFileVersion();
                    // A "le" marker is stripped and remembered; with no copy of the file anywhere,
                    // a versioned delete without "le" counts as inactive, while an unversioned or
                    // "le" delete stays active.
                    boolean less = fileVersion != null && fileVersion.contains("le");
                    if (less) fileVersion = fileVersion.replace("le", "");
                    String cpDelVer = copyDelete.get(file);

                    if (copyDelete.containsKey(file))
                    {
                        inact = true;
                    }
                    else if (cpMap.containsKey(file))
                    {
                        String cpVer = cpMap.get(file);
                        if (isAvailableVersion(fileVersion, cpVer) && !preDeleteActive.contains(file))
                        {
                            if (hasPostCopy((DeleteAction)pa, i))
                                inact = true;
                        }
                        else
                            inact = true;
                    }
                    else if (fileVersion != null && !less)
                    {
                        inact = true;
                    }

                    // Once an earlier action of this patch was active, the file is recorded, so
                    // deletes of it in later patches fail the preDeleteActive check and count as
                    // inactive.
                    if (!inactive)
                        preDeleteActive.add(file);
                }
                // inact is reset after each action so every action is judged on its own.
                inactive = inactive && inact;
                inact = false;
            }

            if (inactive)
                inactivePatches.add(oneOffs[i]);
        } // for oneoffs
        inactiveOneOffs = inactivePatches.toArray(new OneOffEntry[inactivePatches.size()]);
    }
    else
    {
        // Other models: inactive PSU-train entries followed by subset patches, combined and
        // sorted; an entry found in both lists appears twice.
        OneOffEntry[] inactivePSUs = getInactivePSUTrain();
        for (OneOffEntry inactivePSU : inactivePSUs)
        {
            subsetList.add(inactivePSU);
        }
        OneOffEntry[] inactiveSubsetPatches = getInactiveSubsetPatches();
        for (OneOffEntry inactiveSubsetPatch : inactiveSubsetPatches)
        {
            subsetList.add(inactiveSubsetPatch);
        }
        subsetOneOffs = new OneOffEntry[subsetList.size()];
        subsetList.toArray(subsetOneOffs);
        Arrays.sort(subsetOneOffs);

        inactiveOneOffs = subsetOneOffs;
    }

    return inactiveOneOffs;
    } 

    /**
     * An empty or null file version matches any current version. Otherwise the versions are
     * compared as decimals, so "10.2" ranks above "9.1".
     */
    private boolean isAvailableVersion(String fileVer, String cpVer)
    {
        String ver = fileVer;
        if (fileVer == null || "".equals(fileVer))
            return true;
        // Example: fileVer 10.2le becomes 10.2; with cpVer 9.1 isGreaterDecimal reports cpVer as
        // not greater, so the result is true.
        if (fileVer.indexOf("le") != -1)
            ver = fileVer.replace("le", "");


        if (OPatchSessionHelper.isGreaterDecimal(cpVer, ver) <= 0)
            return true;
        return false;
    }

    /**
     * Replays every patch's actions in array order: a copy records or overwrites the file's
     * version, and a delete of a recorded file removes it. The result maps each file to the
     * version of its last copy not followed by a delete, so a copy after a delete brings the file
     * back; a delete's version is not consulted.
     */
    private Map getCopyDeleteMap()
    {
        Map cpDelMap = new HashMap();
        
        for (OneOffEntry one : oneOffs)
        {
            PatchAction[] pas = one.getPatchActions();
            for (PatchAction pa : pas)
            {
                
                if (pa instanceof CopyAction)
                {
                    String file = ((CopyAction)pa).getFilename();
                    String version = ((CopyAction)pa).getFileVersion();
                    cpDelMap.put(file, version);
                }
                if (pa instanceof DeleteAction)
                {
                    String file = ((DeleteAction)pa).getFileName();
                    String version = ((DeleteAction)pa).getFileVersion();

                    if (cpDelMap.containsKey(file))
                    {
                            cpDelMap.remove(file);
                    }
                }
            }
        }
        return cpDelMap;
    }

    /**
     * Keeps, for each file copied by patches 0 through n inclusive, the largest version under
     * String.compareTo, which is lexicographic. Example: copies at 1.2 and then 1.10 keep 1.2,
     * since "1.2" sorts after "1.10".
     */
    private Map getCopyMap(int n)
    {
        Map cpMap = new HashMap();
        for (int i = 0; i <= n; i++)
        {
            PatchAction[] pas = oneOffs[i].getPatchActions();
            for (PatchAction pa : pas)
            {
                if (pa instanceof CopyAction)
                {
                    String file = ((CopyAction)pa).getFilename();
                    String version = ((CopyAction)pa).getFileVersion();
                    String orgVer = (String) cpMap.get(file);
                    if ( orgVer != null)           
                    {
                        if (orgVer.compareTo(version) < 0)
                        {
                            cpMap.put(file, version);
                        }
                    }
                    else
                        cpMap.put(file, version);
                }
            }
        }
        return cpMap;
    }

    /**
     * Scans patch n and every later one for a delete of the same file, comparing versions
     * lexicographically. With "le" in the delete version the copy counts as deleted only when it
     * sorts strictly below the stripped version, without it at or below. Example: copy 1.0 with
     * delete 2.0le gives true; copy 2.0 with delete 2.0le matches nothing; copy 2.0 with delete
     * 2.0 gives true.
     */
    private boolean hasPostDelete(CopyAction copyAct, int n)
    {
        for (int i = n; i < oneOffs.length; i++)
        {
            PatchAction[] pas = oneOffs[i].getPatchActions();
            for (PatchAction pa : pas)
            {
                if (pa instanceof DeleteAction)
                {
                    String file = ((DeleteAction)pa).getFileName();
                    String version = ((DeleteAction)pa).getFileVersion();

                    if (copyAct.getFilename().equals(file))
                    {
                        if (version.indexOf("le") != -1)
                        {
                            version = version.replace("le", "");
                            if ((copyAct.getFileVersion()).compareTo(version) < 0)
                            {
                                return true;
                            }
                        }
                        else
                        {
                            if ((copyAct.getFileVersion()).compareTo(version) <= 0)
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans patch n and every later one for a copy of the deleted file whose version passes
     * isBetterVersion, returning on the first match.
     */
    private boolean hasPostCopy(DeleteAction delAction, int n)
    {
        for (int i = n; i < oneOffs.length; i++)
        {
            PatchAction[]pas = oneOffs[i].getPatchActions();
            for (PatchAction pa: pas)
            {
                if (pa instanceof CopyAction)
                {
                    String file = ((CopyAction)pa).getFilename();
                    String version = ((CopyAction)pa).getFileVersion();

                    if (delAction.getFileName().equals(file) && 
                        isBetterVersion(delAction.getFileVersion(), version))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any delete version containing "le" passes; otherwise the copy version must sort at or above
     * the delete version lexicographically. Example: delete 1.0 with copy 1.1 passes; delete 1.1
     * with copy 1.0 does not.
     */
    private boolean isBetterVersion(String delVer, String cpVer)
    {
        if (delVer.indexOf("le") != -1)
        {
           return true;
        }
        if (delVer.compareTo(cpVer) <= 0)
            return true;
        return false;
    }

    /**
     * Collects composite patches whose constituent-active field equals their own ID, each mapped
     * to its override UPI list. With two or more, the entry at index 1 of the HashMap key array
     * becomes the inactive top-level PSU, and every oneOff whose ID appears in its constituent
     * list is returned; that key order comes from hashing, not install order. The result is cached
     * and also passed to CompositePatchCategorizer.
     */
    public OneOffEntry[] getInactivePSUTrain_legacy() throws RuntimeException
    {
    	if (this.inactivePSUTrain != null)
    	{
    		return inactivePSUTrain;
    	}
    	
    	initOneOffs();

        // composite patches may be supersets of others; collect the
        // constituents of the overridden top level PSU as inactive
        
        Map<OneOffEntry, String[]> psuMap = new HashMap<OneOffEntry, String[]>();
        for (OneOffEntry oneOff : this.oneOffs)
        {
            if (! (oneOff.getIsComposite() && oneOff.getConstituentActiveField().equals(oneOff.getID())))
            {
                continue;
            }
            psuMap.put(oneOff, CompositePatchObject.getOverrideUPIs(oneOff.getCompositeFileLocation()));
        }

        OneOffEntry inactiveTopLevelPSU = null;
        ArrayList<OneOffEntry> inactivePSUTrainList = new ArrayList<OneOffEntry>();
        if (psuMap.size() >= 2)
        {
            Set<OneOffEntry> psuset = psuMap.keySet();
            Object [] psus = psuset.toArray();
            if (psus.length < 2)
            {
                inactivePSUTrain = new OneOffEntry[0];
                return inactivePSUTrain;
            }
            
            String [] overridingUPIs = psuMap.get(psus[1]);
            for (String upi : overridingUPIs)
            {
                if (upi.equals(((OneOffEntry)psus[0]).getPSENumber()))
                {
                    inactiveTopLevelPSU = (OneOffEntry)psus[0];
                    break;
                }
            }
            inactiveTopLevelPSU = (OneOffEntry)psus[1];
            if (inactiveTopLevelPSU != null)
            {
                String[] subPatchIds = CompositePatchObject.getConstituentList(
                                            inactiveTopLevelPSU.getCompositeFileLocation());
                for (OneOffEntry oneOff : this.oneOffs)
                {
                    for (String subPatchId : subPatchIds)
                    {
                        if (oneOff.getID().equals(subPatchId))
                        {
                            inactivePSUTrainList.add(oneOff);
                        }
                    }
                }

            }
            inactivePSUTrain = new OneOffEntry[inactivePSUTrainList.size()];
            inactivePSUTrainList.toArray(inactivePSUTrain);
        }
        else
        {
            inactivePSUTrain = new OneOffEntry[0];
        }
        CompositePatchCategorizer.setInactivePSUTrain(inactivePSUTrain);

        return inactivePSUTrain;
        } // getInactivePSUTrain_legacy()

        /**
         * Model 2 returns the shared empty array at once. Otherwise this asks
         * OracleHomeConflictMap, built from this instance's oneOffs and home path, for its subset
         * patches and copies them into a cached array.
         */
        public OneOffEntry[] getInactiveSubsetPatches() throws RuntimeException
        {
        	if (inactiveSubsetOneOffs != null)
        	{
        		return inactiveSubsetOneOffs;
        	}

        // for freeze model, this function should not be called
        int patchingModel = PatchingModel.returnModelCode(instanceOHPath);
        if (patchingModel == 2)
        {
            inactiveSubsetOneOffs = EMPTY_ONEOFF_ARRAY;
            return inactiveSubsetOneOffs;
        }

        initOneOffs();
        OracleHomeConflictMap conflictMap = OracleHomeConflictMap.getInstance(oneOffs, this.instanceOHPath);
        inactiveSubsetOneOffs = new OneOffEntry[conflictMap.getSubsetPatches().size()];
        conflictMap.getSubsetPatches().toArray(inactiveSubsetOneOffs);
        return inactiveSubsetOneOffs;
    }

    /**
     * Mirrors getInactiveSubsetPatches but takes the conflict map's subset PSU train and also
     * passes the result to CompositePatchCategorizer; the model 2 empty result is not passed on.
     */
    public OneOffEntry[] getInactivePSUTrain() throws RuntimeException
    {
        if (inactivePSUTrain != null)
        {
            return inactivePSUTrain;
        }
        int patchingModel = PatchingModel.returnModelCode(instanceOHPath);
        if (patchingModel == 2) 
        {
            inactivePSUTrain = EMPTY_ONEOFF_ARRAY;
            return inactivePSUTrain;
        }

        initOneOffs();
        OracleHomeConflictMap conflictMap = OracleHomeConflictMap.getInstance(oneOffs, this.instanceOHPath);
        inactivePSUTrain = new OneOffEntry[conflictMap.getSubsetPSUTrain().size()];
        conflictMap.getSubsetPSUTrain().toArray(inactivePSUTrain);
        CompositePatchCategorizer.setInactivePSUTrain(inactivePSUTrain);

        return inactivePSUTrain;
    }

    /**
     * For model code 1 this returns a copy of the oneOffs array, unfiltered; for any other model
     * it returns the getInstalledPatches array itself, so that result is shared with its cache.
     */
    public OneOffEntry[] getInstalledPatchesIncludeInactive() throws RuntimeException
    {
    if (null != installedOneOffsIncludingInactives)
    {
        return installedOneOffsIncludingInactives;
    }

    int patchingModel = PatchingModel.returnModelCode(instanceOHPath);
    if (patchingModel == 1)
    {
        if (oneOffs == null)
        {
            initOneOffs();
        }
        installedOneOffsIncludingInactives = java.util.Arrays.copyOf(oneOffs, oneOffs.length);
    }
    else
    {
        installedOneOffsIncludingInactives = getInstalledPatches();
    }

    return installedOneOffsIncludingInactives;
    }
    
    /*
	      set all the OneOffEntry array elements.
     */
    protected void initOneOffs() throws RuntimeException
    {
	// Builds oneOffs only once per instance: later calls leave it unchanged even if cookedOneOffs
	// has changed, until reload or destroyObject nulls it. Each element stored is the entry's
	// clone(); a non-OneOffEntry element would leave a null slot, because the index still
	// advances.
	ListIterator<OneOffEntry> listIter = cookedOneOffs.listIterator();
	int size = (cookedOneOffs==null) ? 0 : cookedOneOffs.size();

	if (null == this.oneOffs)
	{
	    this.oneOffs = new OneOffEntry[size];
	    int i=0;
	    while (listIter.hasNext())
	    {
		Object obj = listIter.next();
		if ( obj instanceof OneOffEntry)
		{
		    OneOffEntry entry = (OneOffEntry)obj;
		    this.oneOffs[i] = (OneOffEntry)entry.clone();
		}
		i++;
	    }
	}
    }

    
    /**
     * Returns a fresh array of clones on every call with nothing cached; a slot stays null for any
     * element that is not an InstalledComponent.
     */
    public InstalledComponent[] getInstalledComponents() throws RuntimeException
    {
    	
    	InstalledComponent [] list = null;
    	
	    ListIterator listIter = cookedInstalledProducts.listIterator();
		
	    int size = (cookedInstalledProducts==null) ? 
	    			0 : cookedInstalledProducts.size();
	    list = new InstalledComponent[size];
		
	    int i=0;
		while (listIter.hasNext())
		{
			Object obj = listIter.next();
	    	if ( obj instanceof InstalledComponent )
			{
				InstalledComponent c  = 
					(InstalledComponent)obj;
			    list[i] = (InstalledComponent)c.clone();
			}
			i++;
	    }
		return list;
    }
    
    /**
     * For snowball copy actions that carry a file version, keeps per file the string file_version
     * holding the highest version seen. The stored version is recovered as the text after the last
     * underscore, and the entry is replaced only when isGreaterDecimal returns 1, so an equal
     * version keeps the first. Null arrays of patches or actions are skipped by the loop
     * conditions.
     */
    private HashMap<String, String> getFileVersionMap(OneOffEntry[] oneOffs ) 
    {
    	HashMap<String, String> fileVerMap = new HashMap<String, String> ();
    	    	
		StringBuffer buff = new StringBuffer("CookedInventory::getFileVersionMap()");
		OLogger.debug(buff);

			
		buff = new StringBuffer("Constructing HashMap of all incoming Snowball Copy Actions {filename,filename_version} ");
		OLogger.debug(buff);
    	
		for(int i=0;oneOffs != null && i< oneOffs.length;i++)
		{
			OneOffEntry myOneOff = oneOffs[i];
			PatchAction[] pa = myOneOff.getPatchActions();
			for( int j=0;pa != null && j < pa.length;j++)
			{
				PatchAction paIndiv=pa[j];
				if(paIndiv instanceof CopyAction)
				{
					CopyAction act = (CopyAction)paIndiv;
					String file = act.getFilename();
					String version = act.getFileVersion();

					if (act.isSnowBallCopyAction() && act.isHasFileVersion())
					{
						boolean fileExists = fileVerMap.containsKey(file);
						int retVal=-1;
						if (fileExists )
						{

							String curFileVersion = fileVerMap.get(file);
                            String [] strSplits = curFileVersion.split("_");
                            String curVersion = strSplits[strSplits.length-1];
							retVal = OPatchSessionHelper.isGreaterDecimal(version,curVersion);

							if(retVal==1)
							{
								String fileVersion = file + "_" + version;							
								fileVerMap.put(file, fileVersion);							
							}

						}
						else
						{
							String fileVersion = file + "_" + version;
							fileVerMap.put(file, fileVersion);	
						}

					}
				}
			}
		}
		return fileVerMap;
    }

    /**
     * get the installed next gen distributions
     *
     **/
    public InstalledComponent[] getNextGenInstalledDistributions()
    {
        // Returns null when next-gen is off, when its inventory failed to load, or when building
        // any element throws; otherwise one InstalledComponent per distribution, from its name and
        // version, with true as the third argument.
        if (OPatchEnv.isNextGen() && nextGenInv != null)
        {
            InstalledComponent[] comps = new InstalledComponent[installedNextGenDistributions.size()];
            int i = 0;
            try {
                for (final Distribution dist : installedNextGenDistributions)
                {
                    comps[i++] = new InstalledComponent(dist.getName(),
                                new String[] {dist.getVersion()}, true);
                }
            } catch (Exception ex) {
                comps = null;
            }
            return comps;
        }
        return null;
    }

    /**
     * get the installed next gen components
     *
     **/
    public InstalledComponent[] getNextGenInstalledComponents()
    {
        // Same as the distribution getter, but each component is built from its description rather
        // than a name, with false as the third argument.
        if (OPatchEnv.isNextGen() && nextGenInv != null)
        {
            InstalledComponent[] comps = new InstalledComponent[installedNextGenComponents.size()];
            int i = 0;
            try {
                for (final Component comp : installedNextGenComponents)
                {
                    comps[i++] = new InstalledComponent(comp.getDescription(),
                                new String[] {comp.getVersion()}, false);
                }
            } catch (Exception ex) {
                comps = null;
            }
            return comps;
        }
        return null;
    }


    /**
     * get the top level component
     *
     **/
    public InstalledComponent[] getTopLevelInstalledComponents()
        throws RuntimeException
    {
    	// Clones the top-level entries of cookedInstalledProducts into a temporary list, then
    	// copies them into an exact-size array, so unlike getInstalledComponents the result has no
    	// null slots; list order is kept.
    	InstalledComponent [] list = null;
    	
	    ListIterator listIter = cookedInstalledProducts.listIterator();

    	ArrayList tmpList = new ArrayList();
		
	    int i=0;
		while (listIter.hasNext())
		{
			Object obj = listIter.next();
	    	if ( obj instanceof InstalledComponent )
			{
				InstalledComponent c  = 
					(InstalledComponent)obj;
				if ( c != null && c.isTopLevel())
				{
					InstalledComponent tmp = (InstalledComponent)c.clone();
					tmpList.add(tmp);
				}
			}
			i++;
	    }
		
		int size = tmpList.size();
		list = new InstalledComponent[size];
		for(int i1=0;i1<size;i1++)
		{
			InstalledComponent c =
				(InstalledComponent)tmpList.get(i1);
			list[i1] = c;
		}
	
		return list;
    }

    
    /**
     * Returns true if the first top level component is oracle.crs
     * with version 12.1.0.0.0 or later.
     */
    public boolean isDesiredHome()
    {
	InstalledComponent [] comps = this.getTopLevelInstalledComponents();
	if(comps.length < 1)
	    return false;
	// Only the first top-level component, in inventory list order, is examined.
	InstalledComponent dbComp = comps[0];
	
	if (dbComp == null)
	{
	    return false;
	}
	
	String topCompID = dbComp.getID();
	if(!topCompID.equals("oracle.crs"))
	    return false;
	String topCompVer = dbComp.getVersion();
	// Versions are compared as OiiiVersion objects rather than as strings, and the version passes
	// when it equals or is later than the threshold.
	OiiiVersion curVer = new OiiiVersion(topCompVer);
	OiiiVersion desiredVer = new OiiiVersion("12.1.0.0.0");
	if(!(curVer.equals(desiredVer)||curVer.laterThan(desiredVer)))
	    return false;
	return true;
    }

    /**
     * Looks through the public methods, inherited ones included, of the one-off inventory entry
     * class by reflection and reports whether one is named getLangs; a class that cannot be found
     * yields false.
     */
    private static boolean canGetLangsForInvEntry()
    {
        Class chkClass;
        try {
            chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiOneoffInvEntry");
            boolean getLang = false;
            if (chkClass != null)
            {
                Method[] methods = chkClass.getMethods();
                for (int i = 0; i < methods.length; i++)
                {
                    if (methods[i].getName().equals("getLangs"))
                    {
                        getLang = true;
                        break;
                    }
                }
                return getLang;
            }
            else
            {
                return false;
            }
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Same reflective check as canGetLangsForInvEntry, looking for a method named getUniqID; a
     * class that cannot be found yields false.
     */
    private static boolean canGetUniqueIDForInvEntry()
    {
        Class chkClass;
        try {
            chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiOneoffInvEntry");
            boolean getUniq = false;
            if (chkClass != null)
            {
                Method[] methods = chkClass.getMethods();
                for (int i = 0; i < methods.length; i++)
                {
                    if (methods[i].getName().equals("getUniqID"))
                    {
                        getUniq = true;
                        break;
                    }
                }
                return getUniq;
            }
            else
            {
                return false;
            }
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }


    /**
     * Drops only the singleton reference; the static lists, home path and loaded flag stay, and
     * the next getInstance call with a raw inventory builds a new instance through init, which
     * replaces the lists.
     */
    protected void clearInventory()
    {
        instance=null;
    }

    /**
     * Nulls every cache on the current instance and empties the shared lists and next-gen
     * collections in place, but keeps the instance, its home path and the loaded flag; until
     * reload runs, later getters compute from the now empty lists.
     */
    public static void destroyObject()
    {
    	if (instance != null)
    	{
		    instance.installedOneOffs = null;
		    instance.allInstalledOneOffs = null;
		    instance.inactiveOneOffs = null;
		    instance.inactivePSUTrain = null;
		    instance.inactiveSubsetOneOffs = null;
		    instance.installedOneOffsIncludingInactives = null;
		    instance.oneOffs = null;
    	}
	if (cookedInstalledProducts != null)
	{
	    cookedInstalledProducts.clear();
	}
	if (cookedOneOffs != null)
	{
	    cookedOneOffs.clear();
	}
        if (nextGenInv != null)
        {
            nextGenInv = null;
        }
        if (installedNextGenComponents != null)
        {
            installedNextGenComponents.clear();
        }
        if (installedNextGenDistributions != null)
        {
            installedNextGenDistributions.clear();
        }
    }
}
