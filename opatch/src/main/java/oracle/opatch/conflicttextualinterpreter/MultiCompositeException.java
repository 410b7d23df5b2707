/*
 * Reports that more than one composite patch is being applied. It carries the composites found and
 * never returns null from the getter.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * More than one composite patch is being applied.
 */
public class MultiCompositeException extends Exception
{
    private List<IPatch> compositePatches;

    public MultiCompositeException(List<IPatch> compositePatches)
    {
        super("More than one composite patch is being applied.");
        // A null argument becomes an empty list; any other list is held as given.
        this.compositePatches = (compositePatches == null) ? new ArrayList<IPatch>() : compositePatches;
    }

    public List<IPatch> getCompositePatches()
    {
        return compositePatches;
    }
}
