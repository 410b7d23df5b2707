package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The steps a planner runs, in order, on the working map.
 */
public class Configuration
{
    private Collection<IStep> steps = new ArrayList<IStep>();

    public Configuration()
    {
        steps.add(new LocalConflictResolution());
    }

    public Collection<IStep> getSteps()
    {
        // This is the live list, so steps added through it run after LocalConflictResolution.
        return steps;
    }
}
