package oracle.opatch;

import oracle.opatch.ipm.IIPMReadServices;

/**
 * Carrying the patch over to the other nodes of the cluster. Takes place only when the home is
 * part of a cluster whose nodes the session patches.
 */
public class RACPropagationState extends OPatchState
{
    public static final String NAME = "RAC propagation";

    public RACPropagationState()
    {
        super(NAME, 13, false, true, 203, "Propagate the patch to the remote nodes of the cluster");
    }

    /**
     * present is true only when read services are given, the session is not local, and Rac says
     * the patch should propagate. A RuntimeException while finding that out leaves present false,
     * so the state is skipped instead of failing the session.
     */
    public void setPresentForRac(PatchObject[] patchObjects, IIPMReadServices readServices)
    {
        boolean b = false;
        if (readServices != null && !OPatchEnv.isLocal())
        {
            try
            {
                b = Rac.shouldPropagate(Rac.getInstance(readServices));
            }
            catch (RuntimeException e)
            {
                b = false;
            }
        }
        present = b;
    }
}
