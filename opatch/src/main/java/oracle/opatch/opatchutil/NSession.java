package oracle.opatch.opatchutil;

import oracle.opatch.OPatchSession;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;

/**
 * The common type of the util sessions that work on a list of patches at once (NApply,
 * NRollback). Their instances only serve as the caller identity handed to OPatchACL.
 */
public abstract class NSession
{
    protected NSession()
    {
    }

    /**
     * Checks that the nodes named in -connectString are nodes of the home's cluster (or that no
     * node is named when the home is not a cluster home).
     */
    protected static void validateConnectStringNodes(String oracleHomePath) throws RuntimeException
    {
        IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
        // Reuses the inventory already loaded in this process; only when none is loaded are read
        // services obtained for the given home.
        IIPMReadServices services = rwServices.isInventoryLoaded()
                                    ? rwServices
                                    : PrereqSession.getReadServices(oracleHomePath);
        Rac.RacType racType = Rac.getInstance(services);
        // A null remote-node array from racType is passed on as is.
        OPatchSession.validateConnectStringNodes(racType.getLocalNode(), racType.getRemoteNodes());
    }
}
