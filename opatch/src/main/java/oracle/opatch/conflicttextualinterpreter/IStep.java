package oracle.opatch.conflicttextualinterpreter;

/**
 * One step of a resolution plan: reads the map and records its decisions on the plan.
 */
public interface IStep
{
    /**
     * A step may change patch state as well as the plan.
     */
    void process(IConflictMap map, INPatchPlan plan);
}
