package oracle.opatch.opatchsdk;

import oracle.opatch.CompareInventorySession;

/**
 * Result of the comparison of two inventory XML files, see
 * OPatchContext.compareXML.
 */
public class OPatchCompareInventoryOutput
{
    private CompareInventorySession.CompareOutput output;

    protected OPatchCompareInventoryOutput(CompareInventorySession.CompareOutput output)
    {
        this.output = output;
    }

    @Override
    public String toString()
    {
        // String.valueOf prints a null comparison result as "null" instead of throwing.
        return String.valueOf(output);
    }
}
