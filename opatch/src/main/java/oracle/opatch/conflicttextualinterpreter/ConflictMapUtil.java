/*
 * Deletes a patch from a conflict map and strips every relation that points to it from the
 * remaining patches, so no list refers to a patch that is gone. Only ConflictMap instances get the
 * relation cleanup; other implementations get just their own remove.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Edits of a conflict map that keep its relations consistent.
 */
public class ConflictMapUtil
{
    private ConflictMapUtil()
    {
    }

    /**
     * Removes the patch from the map, together with every relation of the other patches that
     * points to it.
     */
    public static void delete(IConflictMap map, IPatch patch)
    {
        map.remove(patch);
        // The remaining patches are collected after the removal, so the deleted patch is not
        // rebuilt itself.
        Collection<IPatch> rest = new ArrayList<IPatch>(map.getPi());
        rest.addAll(map.getPoh());
        if (!(map instanceof ConflictMap))
            return;
        ConflictMap cmap = (ConflictMap) map;
        for (IPatch other : rest) {
            // Each of the eleven relation kinds is copied into a new object, leaving out entries
            // whose target is the deleted patch (compared by reference); the new object then
            // replaces the old one.
            NPatchRelations old = cmap.getRelations(other);
            NPatchRelations rels = new NPatchRelations();
            for (NPatchRelation rel : old.getSupersets())
                if (rel.to() != patch) rels.addSuperset(rel);
            for (NPatchRelation rel : old.getSubsets())
                if (rel.to() != patch) rels.addSubset(rel);
            for (NPatchRelation rel : old.getBetters())
                if (rel.to() != patch) rels.addBetter(rel);
            for (NPatchRelation rel : old.getWorses())
                if (rel.to() != patch) rels.addWorse(rel);
            for (NPatchRelation rel : old.getDuplicates())
                if (rel.to() != patch) rels.addDuplicate(rel);
            for (NPatchRelation rel : old.getHigherPSUs())
                if (rel.to() != patch) rels.addHigherPSU(rel);
            for (NPatchRelation rel : old.getLowerPSUs())
                if (rel.to() != patch) rels.addLowerPSU(rel);
            for (NPatchRelation rel : old.getConflicts())
                if (rel.to() != patch) rels.addConflict(rel);
            for (NPatchRelation rel : old.getSubsetPSU())
                if (rel.to() != patch) rels.addSubsetPSU(rel);
            for (NPatchRelation rel : old.getSupersetPSU())
                if (rel.to() != patch) rels.addSupersetPSU(rel);
            for (NPatchRelation rel : old.getInvalidPSU())
                if (rel.to() != patch) rels.addInvalidPSU(rel);
            cmap.setRelations(other, rels);
        }
    }
}
