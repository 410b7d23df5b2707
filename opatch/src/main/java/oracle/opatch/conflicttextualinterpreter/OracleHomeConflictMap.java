package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.CompositePatchObject;
import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The relations among the patches installed in one home (active and inactive): which installed
 * patch is a bug subset of another, which PSU train a newer composite overrides, and which
 * patches the current session makes inactive (on apply) or active again (on rollback). One
 * instance is shared per session.
 */
public class OracleHomeConflictMap
{
    private static OracleHomeConflictMap instance = null;

    private String oracleHome;
    private OneOffEntry[] oneOffs;
    private IConflictMap map;
    private Map<String, Set<String>> supersetMap = new HashMap<String, Set<String>>();
    private Collection<OneOffEntry> subsetPatches = new ArrayList<OneOffEntry>();
    private Collection<OneOffEntry> subsetPSUTrain = new ArrayList<OneOffEntry>();
    private Map<String, String> toInActivePatchMap = new LinkedHashMap<String, String>();
    private Map<String, String> toActivePatchMap = new LinkedHashMap<String, String>();

    private OracleHomeConflictMap(OneOffEntry[] oneOffs, String oracleHome)
    {
        // A null entry array is treated as an empty home.
        this.oneOffs = (oneOffs == null) ? new OneOffEntry[0] : oneOffs;
        this.oracleHome = oracleHome;
        build();
    }

    /** The shared instance, or null when none was built since the last clear. */
    public static OracleHomeConflictMap getInstance()
    {
        return instance;
    }

    /** Builds the shared instance from the installed patches of the home, once per home. */
    public static OracleHomeConflictMap getInstance(OneOffEntry[] oneOffs, String oracleHome)
    {
        // The instance is rebuilt only when the home path differs. A second call for the same home
        // keeps the first build even if the oneOffs passed now differ.
        if (instance == null || instance.oracleHome == null || !instance.oracleHome.equals(oracleHome))
            instance = new OracleHomeConflictMap(oneOffs, oracleHome);
        return instance;
    }

    public static void clear()
    {
        instance = null;
    }

    private void build()
    {
        Collection<IPatch> pohs = new ArrayList<IPatch>();
        for (OneOffEntry oneOff : oneOffs) {
            // The true flag marks the patch as installed. Bugs are added here because the Patch
            // constructor reads only prereqs and overlays.
            Patch patch = new Patch(oneOff, true);
            String[] bugs = oneOff.getBugIDsFixed();
            if (bugs != null) {
                for (String bug : bugs)
                    patch.addBug(bug);
            }
            pohs.add(patch);
        }
        // An empty first list means nothing is being applied, so the map holds only relations
        // among installed patches.
        map = ConflictMapBuilder.getInstance().build(new ArrayList<IPatch>(), pohs);

        for (IPatch patch : map.getPoh()) {
            NPatchRelations rels = map.getRelations(patch);
            for (NPatchRelation rel : rels.getSupersets()) {
                Set<String> ids = supersetMap.get(patch.getPatchId());
                if (ids == null) {
                    ids = new HashSet<String>();
                    supersetMap.put(patch.getPatchId(), ids);
                }
                ids.add(rel.to().getPatchId());
            }
            // Composites are never listed as subset patches, even when they have subsets.
            if (!patch.isComposite() && !rels.getSubsets().isEmpty())
                subsetPatches.add(patch.getOneOffEntry());
        }

        // A top-level composite whose PSU number another composite overrides is inactive, and so
        // are its constituents.
        for (OneOffEntry older : oneOffs) {
            if (!isTopComposite(older))
                continue;
            for (OneOffEntry newer : oneOffs) {
                if (newer == older || !isTopComposite(newer))
                    continue;
                // The older PSU counts as overridden when its PSE number appears in the newer
                // composite's overriding UPIs.
                if (!newer.getOverridingUPIs().contains(older.getPSENumber()))
                    continue;
                String[] constituents = CompositePatchObject.getConstituentList(older.getCompositeFileLocation());
                for (OneOffEntry oneOff : oneOffs) {
                    for (String id : constituents) {
                        // The contains check keeps an entry from being listed twice when several
                        // newer composites override the same older one.
                        if (oneOff.getID().equals(id) && !subsetPSUTrain.contains(oneOff))
                            subsetPSUTrain.add(oneOff);
                    }
                }
            }
        }
    }

    private static boolean isTopComposite(OneOffEntry oneOff)
    {
        // Only a composite whose constituent-active field equals its own ID is top level. For
        // example, ID "A" with field "A" is top level, while ID "B" with field "A" is not.
        return oneOff.getIsComposite() && oneOff.getConstituentActiveField() != null
            && oneOff.getConstituentActiveField().equals(oneOff.getID());
    }

    /** Patch ID to the IDs of the installed patches it is a bug superset of. */
    public Map<String, Set<String>> getSupersetMap()
    {
        return supersetMap;
    }

    /** Installed patches that another installed patch supersedes. */
    public Collection<OneOffEntry> getSubsetPatches()
    {
        return subsetPatches;
    }

    /** Constituents of installed PSUs that a newer installed composite overrides. */
    public Collection<OneOffEntry> getSubsetPSUTrain()
    {
        return subsetPSUTrain;
    }

    /** Subset patch ID to the ID of the superset patch that made it inactive in this session. */
    public Map<String, String> getToInActivePatchMap()
    {
        return toInActivePatchMap;
    }

    /**
     * Adds to the IDs being rolled back the installed subsets of those patches, and theirs in
     * turn. Each subset is recorded as made active by its superset.
     */
    public List<String> addSubsetsRecursively(List<String> patchIds)
    {
        List<String> result = new ArrayList<String>(patchIds);
        // The size is read again on every pass, so IDs appended here are expanded in turn. The
        // contains check stops repeats, so cycles end. Example: rolling back [A], where A covers B
        // and B covers C, gives [A, B, C].
        for (int i = 0; i < result.size(); i++) {
            Set<String> subsets = supersetMap.get(result.get(i));
            if (subsets == null)
                continue;
            for (String id : subsets) {
                if (!result.contains(id)) {
                    result.add(id);
                    StringBuffer buff = new StringBuffer();
                    buff.append("OracleHomeConflictMap::addSubsetsRecursively() adds ");
                    buff.append(id).append(", subset of ").append(result.get(i));
                    OLogger.debug(buff);
                }
            }
        }
        return result;
    }

    /**
     * Subsets of the patches being rolled back become active again. Installed patches that
     * conflict with such a subset would block that, so they are added to the rollback list too.
     */
    public List<String> addConflictsWithToActivePatch(List<String> patchIds)
    {
        List<String> result = new ArrayList<String>(patchIds);
        // The map is cleared so the message reflects only the latest rollback list.
        toActivePatchMap.clear();
        // Only the input IDs are walked, so conflicting patches added below are not expanded for
        // subsets of their own.
        for (String supersetId : patchIds) {
            Set<String> subsets = supersetMap.get(supersetId);
            if (subsets == null)
                continue;
            for (String subsetId : subsets) {
                if (result.contains(subsetId))
                    continue;
                // A subset still covered by a patch that stays in the home stays inactive. It is
                // neither recorded nor allowed to pull in conflicts.
                if (isSubsetOfOther(subsetId, result))
                    continue;
                toActivePatchMap.put(subsetId, supersetId);
                for (IPatch subset : map.getPatches(subsetId)) {
                    for (String conflictId : conflictsInHome(subset)) {
                        if (!result.contains(conflictId))
                            result.add(conflictId);
                    }
                }
            }
        }
        return result;
    }

    /** True when a patch that stays in the home (not in the list) still supersedes the patch. */
    private boolean isSubsetOfOther(String subsetId, List<String> rollbackIds)
    {
        for (String id : supersetMap.keySet()) {
            // The growing result list is passed in, so patches added as conflicts also count as
            // leaving the home.
            if (!rollbackIds.contains(id) && supersetMap.get(id).contains(subsetId))
                return true;
        }
        return false;
    }

    /** IDs of the installed patches whose bugs overlap the patch's without either covering the other. */
    private Collection<String> conflictsInHome(IPatch patch)
    {
        Collection<String> ids = new ArrayList<String>();
        for (IPatch other : map.getPoh()) {
            // Patches are skipped by identity or by equal ID, so a second object for the same
            // patch is not counted as conflicting with it.
            if (other == patch || other.getPatchId().equals(patch.getPatchId()))
                continue;
            Set<String> common = new HashSet<String>(other.getBugs());
            common.retainAll(patch.getBugs());
            if (common.isEmpty())
                continue;
            // Overlap where one set of bugs covers the other is a subset relation, not a conflict.
            // Example: {1,2} against {2,3} conflicts, while {1,2} against {1} does not.
            if (other.getBugs().containsAll(patch.getBugs()) || patch.getBugs().containsAll(other.getBugs()))
                continue;
            ids.add(other.getPatchId());
        }
        return ids;
    }

    public static void printToInActivePatchMessage()
    {
        // Nothing is printed when no instance exists or nothing was made inactive.
        if (instance == null || instance.toInActivePatchMap.isEmpty())
            return;
        OLogger.println("");
        OLogger.println("The following patch(es) are made inactive as they are subsets of patch(es) being applied:");
        for (Map.Entry<String, String> entry : instance.toInActivePatchMap.entrySet())
            OLogger.println("  " + entry.getKey() + " (superset: " + entry.getValue() + ")");
    }

    public static void printToActivePatchMessage()
    {
        if (instance == null || instance.toActivePatchMap.isEmpty())
            return;
        OLogger.println("");
        OLogger.println("The following patch(es) are made active again as their superset patch(es) are rolled back:");
        for (Map.Entry<String, String> entry : instance.toActivePatchMap.entrySet())
            OLogger.println("  " + entry.getKey() + " (superset: " + entry.getValue() + ")");
    }
}
