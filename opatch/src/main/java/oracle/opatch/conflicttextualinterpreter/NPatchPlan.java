/*
 * Keeps the five verdict lists in the order patches were first added, with each patch at most once
 * per list. The getters return the live lists, which the planner checks with contains when
 * deciding which patches are applicable. Nothing stops one patch from appearing in two lists;
 * callers keep the lists apart themselves.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;

public class NPatchPlan implements INPatchPlan
{
    private Collection<IPatch> canApplied = new ArrayList<IPatch>();
    private Collection<IPatch> conflicted = new ArrayList<IPatch>();
    private Collection<IPatch> notNeeded = new ArrayList<IPatch>();
    private Collection<IPatch> autoRollback = new ArrayList<IPatch>();
    private Collection<IPatch> ignored = new ArrayList<IPatch>();

    public void addCanAppliedPatches(IPatch patch)
    {
        add(canApplied, patch);
    }

    public void addConflictedPatches(IPatch patch)
    {
        add(conflicted, patch);
    }

    public void addNotNeededPatches(IPatch patch)
    {
        add(notNeeded, patch);
    }

    public void addAutoRollbackPatches(IPatch patch)
    {
        add(autoRollback, patch);
    }

    public void addIgnoredPatches(IPatch patch)
    {
        add(ignored, patch);
    }

    public Collection<IPatch> getCanAppliedPatches()
    {
        return canApplied;
    }

    public Collection<IPatch> getConflictedPatches()
    {
        return conflicted;
    }

    public Collection<IPatch> getNotNeededPatches()
    {
        return notNeeded;
    }

    public Collection<IPatch> getAutoRollbackPatches()
    {
        return autoRollback;
    }

    public Collection<IPatch> getIgnoredPatches()
    {
        return ignored;
    }

    private static void add(Collection<IPatch> list, IPatch patch)
    {
        // Duplicates are detected with contains, which uses IPatch's equals, in a linear scan; a
        // repeated add is silently ignored.
        if (!list.contains(patch))
            list.add(patch);
    }
}
