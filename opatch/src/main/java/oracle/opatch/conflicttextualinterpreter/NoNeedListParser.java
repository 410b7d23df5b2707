/*
 * Each patch the plan found not needed is put into at most one of seven lists, chosen by the first
 * kind of relation the conflict map reports for it. The order of checks is duplicate, worse,
 * subset, subset of a PSU, then conflict. A patch with none of these relations lands in no list.
 * The constructor does all the sorting, and each getter hands back its list itself rather than a
 * copy.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Sorts the patches a plan found not needed by the reason, read from the original map. Each patch
 * gets the first reason that applies: duplicate, worse, subset, subset of a PSU, then, for a
 * skipped conflict, conflict with a composite of the home, bugs all fixed by the conflicting
 * patches of the home, or a plain skipped conflict.
 */
public class NoNeedListParser
{
    private Collection<NoNeedReason> bySubset = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> byWorse = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> byDuplicate = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> bySkipConflict = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> bySkipConflictToComposite = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> bySubsetOfBigPoh = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> bySubsetPSU = new ArrayList<NoNeedReason>();

    public NoNeedListParser(Collection<IPatch> notNeeds, IConflictMap map)
    {
        // Because this is an if-else chain, only the first non-empty relation kind counts. For
        // example, a patch that has both a duplicate and a worse relation goes only to
        // byDuplicate.
        for (IPatch patch : notNeeds) {
            NPatchRelations rels = map.getRelations(patch);
            if (!rels.getDuplicates().isEmpty()) {
                byDuplicate.add(new NoNeedReason(patch, rels.getDuplicates()));
            } else if (!rels.getWorses().isEmpty()) {
                byWorse.add(new NoNeedReason(patch, rels.getWorses()));
            } else if (!rels.getSubsets().isEmpty()) {
                bySubset.add(new NoNeedReason(patch, rels.getSubsets()));
            } else if (!rels.getSubsetPSU().isEmpty()) {
                bySubsetPSU.add(new NoNeedReason(patch, rels.getSubsetPSU()));
            } else if (!rels.getConflicts().isEmpty()) {
                // Only conflicts whose other side is installed in the home are gathered here. toOh
                // keeps those relations, and ohBugs is the union of the bugs those home patches
                // fix.
                Collection<NPatchRelation> toComposite = new ArrayList<NPatchRelation>();
                Collection<NPatchRelation> toOh = new ArrayList<NPatchRelation>();
                Set<String> ohBugs = new HashSet<String>();
                for (NPatchRelation rel : rels.getConflicts()) {
                    if (!rel.to().isInOh())
                        continue;
                    toOh.add(rel);
                    ohBugs.addAll(rel.to().getBugs());
                    if (rel.to().isComposite())
                        toComposite.add(rel);
                }
                // A conflict with a composite in the home takes precedence over the bug-cover
                // test. In that case the reason keeps only the composite relations.
                if (!toComposite.isEmpty())
                    bySkipConflictToComposite.add(new NoNeedReason(patch, toComposite));
                else if (!toOh.isEmpty() && !patch.getBugs().isEmpty() && ohBugs.containsAll(patch.getBugs()))
                    bySubsetOfBigPoh.add(new NoNeedReason(patch, toOh));
                else
                    bySkipConflict.add(new NoNeedReason(patch, rels.getConflicts()));
            }
        }
    }

    public Collection<NoNeedReason> getNoNeedBysubSet()
    {
        return bySubset;
    }

    public Collection<NoNeedReason> getNoNeedByWorse()
    {
        return byWorse;
    }

    public Collection<NoNeedReason> getNoNeedByDuplicate()
    {
        return byDuplicate;
    }

    public Collection<NoNeedReason> getNoNeedBySkipConflict()
    {
        return bySkipConflict;
    }

    public Collection<NoNeedReason> getNoNeedBySkipConflictToCompositePatch()
    {
        return bySkipConflictToComposite;
    }

    public Collection<NoNeedReason> getNoNeedBySubSetOfBigPoh()
    {
        return bySubsetOfBigPoh;
    }

    public Collection<NoNeedReason> getNoNeedBySubsetPSU()
    {
        return bySubsetPSU;
    }

    /**
     * A not needed patch with the relations that make it so.
     */
    public static class NoNeedReason
    {
        private IPatch patch;
        private Collection<NPatchRelation> relations;

        public NoNeedReason(IPatch patch, Collection<NPatchRelation> relations)
        {
            this.patch = patch;
            // The relations are copied into a new list, so later changes to the caller's
            // collection do not alter this reason.
            this.relations = new ArrayList<NPatchRelation>(relations);
        }

        public IPatch getPatch()
        {
            return patch;
        }

        public Collection<NPatchRelation> getRelations()
        {
            return relations;
        }
    }
}
