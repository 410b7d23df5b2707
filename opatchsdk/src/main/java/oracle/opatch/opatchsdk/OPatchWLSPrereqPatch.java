package oracle.opatch.opatchsdk;

import oracle.opatch.WLSPatch;

/**
 * A WebLogic Server patch that has to be installed before a patch.
 */
public class OPatchWLSPrereqPatch
{
    private WLSPatch wlsPatch;

    protected OPatchWLSPrereqPatch(WLSPatch wlsPatch)
    {
        this.wlsPatch = wlsPatch;
    }

    @Override
    public String toString()
    {
        // Throws NullPointerException if the constructor was given a null WLSPatch.
        return wlsPatch.toString();
    }
}
