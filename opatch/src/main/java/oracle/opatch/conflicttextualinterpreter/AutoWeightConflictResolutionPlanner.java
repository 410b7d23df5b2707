/*
 * Turns a conflict map into a plan in a fixed order. First it rejects inputs that break basic
 * rules: several composites, missing prereqs, a subset that also overlays its superset, or
 * conflicts among the patches being applied. It then marks covered patches through the shared
 * SetResolution instance and runs the configured steps on the working copy. After that it sorts
 * what remains into conflicted, not needed or applicable, and records which dropped patches are
 * still needed by kept ones. The dependent map and merge list are filled only by plan, so they
 * stay empty until it runs.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Plans which patches are applied, which are not needed, which conflict and which patches of the
 * home are rolled back. The original map is kept; planning works on a copy, which becomes the
 * final map.
 */
public class AutoWeightConflictResolutionPlanner implements IConflictResolutionPlanner
{
    private IConflictMap originalMap;
    private IConflictMap finalMap;
    private HashMap dependentMap = new HashMap();
    private List<MergePatch> mergePatchList = new ArrayList<MergePatch>();

    public AutoWeightConflictResolutionPlanner(IConflictMap map)
    {
        this.originalMap = map;
        this.finalMap = map.copy();
    }

    public IConflictMap getOrginalConflictMap()
    {
        return originalMap;
    }

    public IConflictMap getFinalConflictMap()
    {
        return finalMap;
    }

    public HashMap getDependentMap()
    {
        return dependentMap;
    }

    public List<MergePatch> getMergePatchList()
    {
        return mergePatchList;
    }

    public INPatchPlan plan(Configuration cfg)
        throws MultiCompositeException, PrereqNotExistException, IntraConflictException,
               MoreThanTwoPSUTrainException, InvalidPSUTrainException,
               SubsetOverlaySupersetException
    {
        INPatchPlan plan = new NPatchPlan();
        // A snapshot of the patches being applied; the checks and the marking loop iterate over it
        // rather than over the live map collection.
        Collection<IPatch> pis = new ArrayList<IPatch>(finalMap.getPi());

        List<IPatch> composites = new ArrayList<IPatch>();
        for (IPatch pi : pis) {
            if (pi.isComposite())
                composites.add(pi);
        }
        if (composites.size() > 1)
            throw new MultiCompositeException(composites);

        for (IPatch pi : pis) {
            Set<String> missing = new LinkedHashSet<String>();
            for (String prereq : pi.getPrereqsID()) {
                // getPatches matches both applied and home patches by ID, so a prereq already in
                // the home counts as present.
                if (finalMap.getPatches(prereq).isEmpty())
                    missing.add(prereq);
            }
            if (!missing.isEmpty())
                throw new PrereqNotExistException(pi, missing);
        }

        for (IPatch pi : pis) {
            for (NPatchRelation rel : finalMap.getRelations(pi).getSubsets()) {
                if (pi.getOverlaysID().contains(rel.to().getPatchId())) {
                    throw new SubsetOverlaySupersetException("Patch " + pi.getPatchId()
                        + " is a subset of patch " + rel.to().getPatchId()
                        + " and also overlays it. Please contact SE team to regenerate the patches.");
                }
            }
        }

        // Patches being applied that conflict with each other stop the planning before anything
        // is resolved, so the final map still holds every relation among them.
        for (IPatch pi : pis) {
            for (NPatchRelation rel : finalMap.getRelations(pi).getConflicts()) {
                // Conflicts with home patches are left for the steps and the sorting below; only a
                // partner that is also being applied fails here.
                if (!rel.to().isInOh()) {
                    throw new IntraConflictException("Patch " + pi.getPatchId() + " conflicts with patch "
                        + rel.to().getPatchId() + ", which is also being applied.");
                }
            }
        }

        // Patches being applied that a kept patch already covers are marked first. Of two
        // duplicates being applied, the first one is marked and the other kept.
        SetResolution.releaseResolution();
        SetResolution setRes = SetResolution.getInstance();
        // Prereqs and overlaid patches come first in this order, which decides which of two
        // duplicates is marked.
        Collection<IPatch> ordered = new GraphHelper().topologicalSort(pis);
        Set<IPatch> marked = new HashSet<IPatch>();
        for (IPatch pi : ordered) {
            NPatchRelations rels = finalMap.getRelations(pi);
            Collection<NPatchRelation> covers = new ArrayList<NPatchRelation>(rels.getDuplicates());
            covers.addAll(rels.getWorses());
            covers.addAll(rels.getWholeSubsets());
            for (NPatchRelation rel : covers) {
                // With duplicates A and B in sort order, A's partner B is not yet marked, so A is
                // marked; B's only partner A is already marked, so B stays unmarked.
                if (!marked.contains(rel.to())) {
                    marked.add(pi);
                    // The relations are passed as a copy, so later edits of the working map do not
                    // change what was recorded with the mark.
                    setRes.mark(pi, new NPatchRelations(rels));
                    break;
                }
            }
        }

        try {
            for (IStep step : cfg.getSteps())
                step.process(finalMap, plan);
        } finally {
            // Runs even when a step throws, so the marks of this call are released either way.
            SetResolution.releaseResolution();
        }

        for (IPatch rollback : plan.getAutoRollbackPatches()) {
            // The original map is read because the steps may have deleted a rolled-back patch and
            // its relations from the final map.
            for (NPatchRelation rel : originalMap.getRelations(rollback).getSubsets()) {
                if (!rel.to().isInOh())
                    rollback.setSubSetOfBigPi(true);
            }
        }

        LinkedHashMap<IPatch, MergePatch> merges = new LinkedHashMap<IPatch, MergePatch>();
        for (IPatch pi : new ArrayList<IPatch>(finalMap.getPi())) {
            boolean conflicted = false;
            for (NPatchRelation rel : finalMap.getRelations(pi).getConflicts()) {
                IPatch other = rel.to();
                // Conflicts between two applied patches were rejected earlier; only conflicts with
                // home patches count here.
                if (!other.isInOh())
                    continue;
                conflicted = true;
                // Only conflicts that share bugs produce a merge entry; a conflict over files
                // alone marks the patch as conflicted without one.
                if (!rel.getDef().getBugs().isEmpty()) {
                    MergePatch merge = merges.get(pi);
                    if (merge == null) {
                        merge = new MergePatch(pi);
                        merges.put(pi, merge);
                    }
                    merge.addToMergePatch(other);
                }
            }
            if (!conflicted)
                continue;
            // With conflicts ignored, a conflicting patch is reported as not needed instead of
            // conflicted.
            if (OPatchEnv.isIgnoreConflict())
                plan.addNotNeededPatches(pi);
            else
                plan.addConflictedPatches(pi);
        }
        mergePatchList.addAll(merges.values());

        Set<String> keptIds = new HashSet<String>();
        for (IPatch pi : finalMap.getPi()) {
            // Every applied patch left in the final map that was not put in either list is
            // applicable.
            if (!plan.getConflictedPatches().contains(pi) && !plan.getNotNeededPatches().contains(pi)) {
                plan.addCanAppliedPatches(pi);
                keptIds.add(pi.getPatchId());
            }
        }

        // A patch that is not applied while kept patches need it.
        Collection<IPatch> dropped = new ArrayList<IPatch>(plan.getConflictedPatches());
        dropped.addAll(plan.getNotNeededPatches());
        for (IPatch p : dropped) {
            // For example, if dropped patch 111 is needed by kept patch 222 and no other copy of
            // 111 is in the home or applicable, the map gets 111 mapped to {"222"}.
            Set<String> dependents = new LinkedHashSet<String>(p.getBeingPrereqsID());
            dependents.retainAll(keptIds);
            if (dependents.isEmpty())
                continue;
            boolean provided = false;
            for (IPatch same : finalMap.getPatches(p.getPatchId())) {
                // Another copy with the same ID in the home, or one being applied, satisfies the
                // dependents.
                if (same != p && (same.isInOh() || plan.getCanAppliedPatches().contains(same)))
                    provided = true;
            }
            if (!provided)
                dependentMap.put(p, dependents);
        }

        StringBuffer buff = new StringBuffer();
        buff.append("AutoWeightConflictResolutionPlanner::plan() can apply ");
        buff.append(plan.getCanAppliedPatches()).append(", conflicts ");
        buff.append(plan.getConflictedPatches()).append(", not needed ");
        buff.append(plan.getNotNeededPatches()).append(", auto rollback ");
        buff.append(plan.getAutoRollbackPatches());
        OLogger.debug(buff);
        return plan;
    }
}
