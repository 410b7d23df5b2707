/*
 * Builds an XML-serialisable snapshot of one home directory's inventory: its cluster nodes,
 * installed components, patchset components and applied patches, copied from inventory
 * read-service objects into model classes. The path constructor sets the home's path and patching
 * model, reads patches (inactive ones when that environment option is set) and components through
 * PrereqSession read services, and passes them to populate, which appends to the four lists.
 * populate fetches its own read services from oracleHome's path, so that path must be set before
 * it runs. The accessors expose the lists directly, as maps keyed by id, or, for patchsets, as a
 * list sorted by id through insertIntoList.
 */
package oracle.opatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import model.common.FlexibleDataType;
import model.common.Host;
import model.common.OUIComponent;
import model.common.OracleHome;
import model.common.Patch;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.ipm.InstalledComponent;
import oracle.opatch.opatchlogger.OLogger;

/**
 * JAXB serialises the public fields; each wrapper annotation below nests its list's entries under
 * an element named patches, components, patchsets or nodelist.
 */
@XmlRootElement(name="InventoryInstance")
public class InventoryInstance
{
    /**
     * populate reads this object's path to obtain read services, so it has to hold the intended
     * path before populate is called.
     */
    public OracleHome oracleHome = new OracleHome ();
    /**
     * Declared required for XML output, yet only the path constructor assigns it; the other
     * constructors leave it null.
     */
    @XmlElement(required=true)public FlexibleDataType osPlatform = null;

    @XmlElementWrapper(name="patches")
    public List patch = new ArrayList<Patch> ();
    @XmlElementWrapper(name="components")
    public List component = new ArrayList<OUIComponent> ();
    @XmlElementWrapper(name="patchsets")
    public List patchset = new ArrayList<OUIComponent> ();
    @XmlElementWrapper(name="nodelist")
    public List node = new ArrayList<Host> ();

    public InventoryInstance () {
    }

    /**
     * Keeps the caller's list references as given, so later changes through either side, including
     * populate appending, show up in both.
     */
    public InventoryInstance (List installPatch, List installComp, List installPatchset, List nodeList, OracleHome OH) {
        patch = installPatch;
        component = installComp;
        patchset = installPatchset;
        node = nodeList;
        oracleHome = OH;
    }

    /**
     * The lists start empty, and oracleHome is the fresh object from the field initializer, whose
     * path has not been set when populate asks for read services.
     */
    public InventoryInstance(OneOffEntry[] installedPatches, InstalledComponent[] installedComponents) {
        this.populate(installedPatches, installedComponents);
    }

    /**
     * Every Exception is caught at the end, printed and logged, so a failure part way leaves a
     * partly filled instance instead of propagating.
     */
    public InventoryInstance(String oracleHomePath) {
    	try {
            oracleHome = new OracleHome();
            oracleHome.setPath(oracleHomePath);
            // Code 1 maps to "oneoff", 2 to "snowball", and any other value to "invalid".
            int modelCode = PatchingModel.returnModelCode(oracleHomePath);
            if (modelCode == 1) {
            	oracleHome.setPatchingModel("oneoff");
            } else if (modelCode == 2) {
            	oracleHome.setPatchingModel("snowball");
            } else {
            	oracleHome.setPatchingModel("invalid");
            }
            oracleHome.setInventoryLocation(OPatchEnv.getCentralInvLoc());
            IIPMReadServices readServices = null;
            OneOffEntry[] installedPatches = null;
            // The RuntimeException thrown on failure is itself an Exception, so the outer catch
            // intercepts it and only prints and logs it.
            try {
                // Create the IPM read services object which is used to read inventory properties.
                readServices = PrereqSession.getReadServices(oracleHomePath);
            } catch (Throwable th) {
                // If the PrereqSession read services were not set, then we have a problem.
                throw new RuntimeException("Problem loading inventory in isAutoRollbackable() function.", th);
            }
            // Get the list of one-off patches of the ORACLE_HOME (the inactive ones if requested).
            if (OPatchEnv.isLsinv_inactive()){
                // Chosen when the inactive-listing option is on; otherwise the installed patches
                // are read.
                installedPatches = readServices.getInactivePatches();
            }
            else{
                installedPatches = readServices.getInstalledPatches();
            }
            InstalledComponent[] installedComponents = readServices.getInstalledComponents();
            // populate looks up read services again from oracleHome's path, which was set above.
            this.populate(installedPatches, installedComponents);
            osPlatform = new FlexibleDataType();
            // The local host name is preferred; when it comes back null or empty, the node name
            // reported by the read services is used.
            String hostName = IPMUtil.getLocalHostName (true);
            if (hostName == null || "".equals(hostName))
                hostName=readServices.getLocalNode();
            osPlatform.setHostName(hostName);
            // The numeric platform id is stored as its decimal string, so an id of 46 becomes
            // "46", and the platform description goes into the version field.
            int pi = readServices.getARUID();
            String desc= readServices.getARUIDDescription();
            osPlatform.setId((new Integer(pi)).toString());
            osPlatform.setVersion(desc);
    	} catch (Exception e) {
            // Report any other failure.
            System.out.println (" Exception = " + e.getMessage());
            // After logging, the constructor returns normally with whatever state was reached.
            OLogger.printStackTrace (e);
        }
    }

    /**
     * Appends rather than replaces, so calling it twice duplicates nodes, components and patches.
     * Both arrays, and the arrays each patch returns, are read by length, so none may be null.
     */
    public void populate(OneOffEntry[] installedPatches, InstalledComponent[] installedComponents) {
        IIPMReadServices readServices = null;
        try {
            // Create the IPM read services object which is used to read inventory properties.
            readServices = PrereqSession.getReadServices(oracleHome.getPath());
        } catch (Throwable th) {
            // If the PrereqSession read services were not set, then we have a problem.
            throw new RuntimeException("Problem loading inventory in isAutoRollbackable() function.", th);
        }
        // The Rac type derived from the read services supplies the local node name and the remote
        // node names.
        Rac.RacType racType = Rac.getInstance(readServices);
        String localNode = racType.getLocalNode();
        String[] remoteNodes = racType.getRemoteNodes();
        Host local = new Host();
        local.setNodeName(localNode);
        // The local node is added first, so it always precedes the remote ones.
        node.add(local);
        for (int i = 0; i < remoteNodes.length; i++) {
            Host host = new Host();
            host.setNodeName(remoteNodes[i]);
            node.add(host);
        }

        // Each installed component is copied into a new OUIComponent with id, name, version,
        // description and languages.
        for(int k = 0; k < installedComponents.length; k++) {
                OUIComponent instance = new OUIComponent();
                instance.setId(installedComponents[k].getID());
                instance.setName(installedComponents[k].getName());
                instance.setVersion(installedComponents[k].getVersion());
                instance.setDescription(installedComponents[k].getDesc());
                // Vector elements are cast to Locale and only the language code is kept, so a
                // Locale for en_US contributes "en".
                Vector languages = installedComponents[k].getLanguages();
                List<String> instanceLangs = new ArrayList<String>();
                for(int i = 0; i < languages.size(); i++)
                        instanceLangs.add(((Locale) languages.get(i)).getLanguage());
                instance.setInstalledLanguage(instanceLangs);
                component.add(instance);

                // Component type 4 marks a patchset.
                if(installedComponents[k].getCompInstallID().getCompType() == 4)
                        patchset.add(instance);
        }
        // Each patch entry becomes a new Patch carrying its metadata, action lines, bugs, related
        // patch ids, files, components and platforms.
        for(int k = 0; k < installedPatches.length; k++) {
                Patch instance = new Patch();
                boolean isSqlPatch = installedPatches[k].isSqlPatch();
                instance.setSqlPatch(isSqlPatch);
                if (isSqlPatch) {
                        // The startup mode is copied only for SQL patches and left unset for the
                        // rest.
                        instance.setSqlPatchDatabaseStartupMode(installedPatches[k].getSqlPatchDatabaseStartupMode());
                }
                // The unique id comes from the PSE number, while the patch id below comes from
                // getID.
                instance.setUniquePatchID(installedPatches[k].getPSENumber());
                instance.setAppliedDate(installedPatches[k].getAppliedDate());
                instance.setPatchLanguage(installedPatches[k].getPatchLanguage());
                instance.setCreationDate(installedPatches[k].getCreationDate());
                instance.setRollbackable(installedPatches[k].isRollbackable());
                instance.setPatchID(installedPatches[k].getID());
                instance.setPatchDescription(installedPatches[k].getPatchDesc());
                instance.setMinimumOPatchVersion(installedPatches[k].getMinOPatchVersion());
                instance.setPatchType(installedPatches[k].getPatchType());
                // Only the raw text of each action is kept, in the array's order.
                PatchAction[] patchActions = installedPatches[k].getPatchActions();
                ArrayList<String> actionsList = new ArrayList<String>();
                for(int i = 0; i < patchActions.length; i++) {
                        actionsList.add(patchActions[i].getRawActionEntry());
                }
                instance.setPatchAction(actionsList);
                // Constituent data is set only for composite patches.
                if(installedPatches[k].getIsComposite())
                        instance.setConstituent(installedPatches[k].getConstituentActiveField());
                List<FlexibleDataType> bugsList = new ArrayList<FlexibleDataType>();
                Bug[] bugsFixed = installedPatches[k].getBugsFixed();
                for(int j = 0; j < bugsFixed.length; j++) {
                        FlexibleDataType currentEntry = new FlexibleDataType();
                        currentEntry.setDescription(bugsFixed[j].getDesc());
                        currentEntry.setId(bugsFixed[j].getBugID());
                        bugsList.add(currentEntry);
                }
                instance.setBug(bugsList);
                List<String> prereqPatches = new ArrayList<String>();
                String[] prereqOneoffs = installedPatches[k].getPrereqPatchIDs();
                // Arrays.asList returns a fixed-size view backed by the returned array, so adding
                // to or removing from the stored list throws UnsupportedOperationException.
                prereqPatches = Arrays.asList(prereqOneoffs);
                instance.setPrereqPatch(prereqPatches);
                List<String> wlsPrereqPatches = new ArrayList<String>();
                WLSPatch[] wlsPrereqOneoffs = installedPatches[k].getWlsPrereqPatchIDs();
                for(int j = 0; j < wlsPrereqOneoffs.length; j++) {
                        wlsPrereqPatches.add(wlsPrereqOneoffs[j].getPatchID());
                }
                instance.setWlsPrereqPatch(wlsPrereqPatches);
                List<String> prereqBugs = new ArrayList<String>();
                String[] prereqBugIDs = installedPatches[k].getPrereqPatchIDs();
                prereqBugs = Arrays.asList(prereqBugIDs);
                instance.setPrereqBug(prereqBugs);
                List<String> overlayPatches = new ArrayList<String>();
                String[] overlayOneoffs = installedPatches[k].getOverLayPatchIDs();
                overlayPatches = Arrays.asList(overlayOneoffs);
                instance.setOverlayPatch(overlayPatches);
                List<String> coreqPatches = new ArrayList<String>();
                String[] coreqOneoffs = installedPatches[k].getCoreqPatchIDs();
                coreqPatches = Arrays.asList(coreqOneoffs);
                instance.setCoreqPatch(coreqPatches);
                List<String> executables = new ArrayList<String>();
                String[] patchExecutables = installedPatches[k].getExecutables();
                executables = Arrays.asList(patchExecutables);
                instance.setExecutable(executables);
                List<String> filesModified = new ArrayList<String>();
                // Only the first element of each row is kept as the file entry, so every row needs
                // at least one element or indexing fails.
                String[][] filesTouched = installedPatches[k].getFilesTouched();
                for(int j = 0; j < filesTouched.length; j++) {
                        filesModified.add(filesTouched[j][0]);
                }
                instance.setFile(filesModified);
                // Required and optional components are each stored as id and version pairs in
                // FlexibleDataType.
                List<FlexibleDataType> requiredComps = new ArrayList<FlexibleDataType>();
                PatchComponent[] requiredComponents = installedPatches[k].getRequiredComponents();
                for(int j = 0; j < requiredComponents.length; j++) {
                        FlexibleDataType currentEntry = new FlexibleDataType();
                        currentEntry.setId(requiredComponents[j].getID());
                        currentEntry.setVersion(requiredComponents[j].getVersion());
                        requiredComps.add(currentEntry);
                }
                instance.setRequiredComponent(requiredComps);
                List<FlexibleDataType> optionalComps = new ArrayList<FlexibleDataType>();
                PatchComponent[] optionalComponents = installedPatches[k].getOptionalComponents();
                for(int j = 0; j < optionalComponents.length; j++) {
                        FlexibleDataType currentEntry = new FlexibleDataType();
                        currentEntry.setId(optionalComponents[j].getID());
                        currentEntry.setVersion(optionalComponents[j].getVersion());
                        optionalComps.add(currentEntry);
                }
                instance.setOptionalComponent(optionalComps);
                List<FlexibleDataType> platforms = new ArrayList<FlexibleDataType>();
                // As with osPlatform, the platform description is stored in the version field and
                // the id in the id field.
                Platform[] patchPlatforms = installedPatches[k].getSupportedPlatforms();
                for(int j = 0; j < patchPlatforms.length; j++) {
                        FlexibleDataType currentEntry = new FlexibleDataType();
                        currentEntry.setVersion(patchPlatforms[j].getDesc());
                        currentEntry.setId(patchPlatforms[j].getID());
                        platforms.add(currentEntry);
                }
                instance.setOsPlatform(platforms);
                instance.setOnlinePatch(installedPatches[k].isOnlinePatch());
                // For online patches, the patched instances are looked up against the home from
                // OPatchEnv, not against this object's oracleHome path.
                if(installedPatches[k].isOnlinePatch()) {
                     String sidList = OPatchSessionHelper.getInstancesPatched(OPatchEnv.getOracleHome(),
                                 installedPatches[k].getID(), true, "");
                         instance.setInstancesPatched(sidList);
                }
                patch.add(instance);
        }
    }
    /**
     * Logs one line per patch id, or a single message when the patch list is null.
     */
    public void printPatches ()
    {
        if (patch == null)
        {
            OLogger.println ("The InventoryInstance is null");
            return;
        }

        for (int i=0; i < patch.size(); i++)
        {
            OLogger.println ("patch id is: "+((Patch)patch.get(i)).getPatchID());
        }
    }

    /**
     * Builds a new raw map keyed by patch id; when two patches share an id, the later one in the
     * list wins.
     */
    public HashMap getPatchesHashMap ()
    {
        HashMap hashMapPatches = new HashMap<String, Patch> ();
        if (patch == null)
        {
            return hashMapPatches;
        }
        for (int i = 0; i < patch.size(); i++)
        {
            Patch p = (Patch)patch.get(i);
            hashMapPatches.put (p.getPatchID (), p);
        }
        return hashMapPatches;
    }

    /**
     * Returns the live list rather than a copy, so callers' changes alter this instance; a null
     * field yields a new empty list.
     */
    public List getPatchesList ()
    {
        if (patch == null)
            return new ArrayList<Patch> ();
        return patch;
    }
    /**
     * Keyed by component id; for duplicate ids, the entry later in the list replaces the earlier
     * one.
     */
    public HashMap getComponentsHashMap ()
    {
        HashMap hashMapComponents = new HashMap<String, OUIComponent> ();
        if (component == null)
        {
            return hashMapComponents;
        }
        for (int i = 0; i < component.size(); i++)
        {
            OUIComponent c = (OUIComponent)component.get(i);
            hashMapComponents.put (c.getId (), c);
        }
        return hashMapComponents;
    }

    public List getComponentsList ()
    {
        if (component == null)
            return new ArrayList<OUIComponent> ();
        return component;
    }
    /**
     * Despite the method name, a HashMap keyed by patchset id is returned, and its iteration order
     * is not defined.
     */
    public HashMap getPatchSetsInOrder ()
    {
        HashMap hashMapPatchsets = new HashMap<String, OUIComponent> ();
        if (patchset == null)
        {
            return hashMapPatchsets;
        }
        for (int i = 0; i < patchset.size(); i++)
        {
            OUIComponent c = (OUIComponent)patchset.get(i);
            hashMapPatchsets.put (c.getId (), c);
        }
        return hashMapPatchsets;
    }

    /**
     * Builds a new list by insertion sort with insertIntoList, ordering ids by String compareTo.
     * For ids "b", "a", "c": "b" is added, "a" is inserted before it, and "c" finds no larger
     * entry and is appended, giving "a", "b", "c". The comparison is lexicographic, so "10" sorts
     * before "9".
     */
    public List getPatchSetsListInOrder ()
    {
        List sortedPatchsets = new ArrayList<OUIComponent> ();
        if (patchset == null)
        {
            return sortedPatchsets;
        }
        for (int i = 0; i < patchset.size(); i++)
        {
            insertIntoList ((OUIComponent)patchset.get(i), sortedPatchsets);
        }
        return sortedPatchsets;
    }
	
    /**
     * Inserts before the first entry whose id is greater, so entries with equal ids keep their
     * arrival order. Ids must be non-null, because compareTo is called on them.
     */
    public static void insertIntoList (OUIComponent comp, List list)
    {
        if (list.size () == 0)
        {
            list.add (comp);
            return;
        }
        for (int i = 0; i < list.size(); i++)
        {
            OUIComponent currentEntry = (OUIComponent)list.get (i);
            if (comp.getId ().compareTo (currentEntry.getId ()) < 0)
            {
                list.add (i, comp);
                return;
            }
        }
        // No existing id was greater, so the component goes at the end.
        list.add (comp);
    }
}
