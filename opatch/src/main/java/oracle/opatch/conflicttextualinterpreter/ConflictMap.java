/*
 * Stores the applied (pi) and home (poh) patches in insertion order, with one relations object per
 * patch, keyed by the patch. Planners read relations through getRelations and drop patches with
 * remove; ConflictMapUtil uses the package-private setRelations to rewrite the lists of the
 * remaining patches.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The map a builder fills: pi and poh patches in input order, each with its relations.
 */
public class ConflictMap implements IConflictMap
{
    private Collection<IPatch> pi = new ArrayList<IPatch>();
    private Collection<IPatch> poh = new ArrayList<IPatch>();
    private LinkedHashMap<IPatch, NPatchRelations> relations = new LinkedHashMap<IPatch, NPatchRelations>();

    public ConflictMap()
    {
    }

    public void addPi(IPatch patch)
    {
        pi.add(patch);
        // Adding the same patch again replaces its relations with a fresh, empty object.
        relations.put(patch, new NPatchRelations());
    }

    public void addPoh(IPatch patch)
    {
        poh.add(patch);
        relations.put(patch, new NPatchRelations());
    }

    public Collection<IPatch> getPi()
    {
        return pi;
    }

    public Collection<IPatch> getPoh()
    {
        return poh;
    }

    /** A patch that is not in the map has no relations. */
    public NPatchRelations getRelations(IPatch patch)
    {
        // The empty object returned for an unknown patch is not stored, so anything added to it is
        // lost.
        NPatchRelations rels = relations.get(patch);
        if (rels == null) {
            rels = new NPatchRelations();
        }
        return rels;
    }

    void setRelations(IPatch patch, NPatchRelations rels)
    {
        relations.put(patch, rels);
    }

    public Collection<IPatch> getPatches(String patchId)
    {
        Collection<IPatch> found = new ArrayList<IPatch>();
        // A linear scan over the relation keys, which hold both applied and home patches, so
        // duplicates of one ID are all returned.
        for (IPatch patch : relations.keySet()) {
            if (patch.getPatchId().equals(patchId))
                found.add(patch);
        }
        return found;
    }

    /**
     * Relations of other patches that point to this one are left in place; ConflictMapUtil.delete
     * removes those too.
     */
    public void remove(IPatch patch)
    {
        pi.remove(patch);
        poh.remove(patch);
        relations.remove(patch);
    }

    /** The patches are shared; the relation lists are copied. */
    public IConflictMap copy()
    {
        ConflictMap map = new ConflictMap();
        map.pi.addAll(pi);
        map.poh.addAll(poh);
        for (IPatch patch : relations.keySet()) {
            map.relations.put(patch, new NPatchRelations(relations.get(patch)));
        }
        return map;
    }
}
