/*
 * Reports invalid PSU relations among composite patches. It carries those patches and substitutes
 * an empty list for null.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * The PSU relations among the composite patches are not valid.
 */
public class InvalidPSUTrainException extends Exception
{
    private List<IPatch> compositePatches;

    public InvalidPSUTrainException(List<IPatch> compositePatches)
    {
        super("The PSU relations among the composite patches are not valid.");
        // The list is held as given, so later changes by the caller remain visible through the
        // getter.
        this.compositePatches = (compositePatches == null) ? new ArrayList<IPatch>() : compositePatches;
    }

    public List<IPatch> getCompositePatches()
    {
        return compositePatches;
    }
}
