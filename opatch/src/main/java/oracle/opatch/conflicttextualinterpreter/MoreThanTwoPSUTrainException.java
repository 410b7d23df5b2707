package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * Applying the patches would leave more than two levels of PSU train in the home.
 */
public class MoreThanTwoPSUTrainException extends Exception
{
    private List<IPatch> compositePatches;

    public MoreThanTwoPSUTrainException(List<IPatch> compositePatches)
    {
        super("Applying the patches would leave more than two levels of PSU train in the home.");
        // A null list becomes an empty one, so the getter never returns null.
        this.compositePatches = (compositePatches == null) ? new ArrayList<IPatch>() : compositePatches;
    }

    public List<IPatch> getCompositePatches()
    {
        return compositePatches;
    }
}
