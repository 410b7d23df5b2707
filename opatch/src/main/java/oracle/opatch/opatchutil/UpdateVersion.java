package oracle.opatch.opatchutil;

import oracle.opatch.OPatchEnv;
import oracle.opatch.UtilSession;
import oracle.opatch.ipm.IIPMRWServices;

/**
 * "opatch util updateopatchversion": records the version of this OPatch as the version of the
 * OPatch component in the inventory of the home.
 */
public class UpdateVersion
{
    private UpdateVersion()
    {
    }

    public static void upgradeCompVersion(String oracleHomePath) throws RuntimeException
    {
        try {
            IIPMRWServices rwServices = UtilSession.getRWServices(oracleHomePath);
            rwServices.upgradeVersion(OPatchEnv.getUpdateComponent(), OPatchEnv.getUpdateVersion());
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }
}
