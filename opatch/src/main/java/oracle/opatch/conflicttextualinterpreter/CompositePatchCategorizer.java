package oracle.opatch.conflicttextualinterpreter;

import oracle.opatch.OneOffEntry;

/**
 * Remembers which installed patches belong to an inactive PSU train, as the inventory last found
 * them.
 */
public class CompositePatchCategorizer
{
    private static OneOffEntry[] inactivePSUTrain = new OneOffEntry[0];

    private CompositePatchCategorizer()
    {
    }

    public static void setInactivePSUTrain(OneOffEntry[] train)
    {
        // A null train is stored as an empty array, so the field is never null.
        inactivePSUTrain = (train == null) ? new OneOffEntry[0] : train;
    }
}
