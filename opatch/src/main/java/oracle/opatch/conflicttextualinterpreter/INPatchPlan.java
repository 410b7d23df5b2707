/*
 * Collects the planner's verdict for each patch in five categories. Steps and the planner add to
 * these; callers read them back through the getters.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;

/**
 * What a planner decided for each patch.
 */
public interface INPatchPlan
{
    void addCanAppliedPatches(IPatch patch);

    void addConflictedPatches(IPatch patch);

    void addNotNeededPatches(IPatch patch);

    void addAutoRollbackPatches(IPatch patch);

    void addIgnoredPatches(IPatch patch);

    Collection<IPatch> getCanAppliedPatches();

    Collection<IPatch> getConflictedPatches();

    Collection<IPatch> getNotNeededPatches();

    Collection<IPatch> getAutoRollbackPatches();

    Collection<IPatch> getIgnoredPatches();
}
