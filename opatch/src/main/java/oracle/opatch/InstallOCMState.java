package oracle.opatch;

import oracle.opatch.ipm.IIPMReadServices;

/**
 * Installing the configuration manager (OCM) bundled with the tool into the Oracle Home. Takes
 * place when the home does not have it yet.
 */
public class InstallOCMState extends OPatchState
{
    public static final String NAME = "Install OCM";

    public InstallOCMState()
    {
        super(NAME, 14, false, true, 210, "Install the configuration manager into {0}");
    }

    public void setPresentForOCM(PatchObject[] patchObjects, IIPMReadServices readServices)
    {
        boolean b = false;
        try
        {
            // Without read services, the home is taken from OPatchEnv.
            String oh = readServices == null ? OPatchEnv.getOracleHome() : readServices.getOracleHomePath();
            // Present only when OCM is not skipped, the tool is not NextGen, and the home does not
            // have OCM yet.
            b = !OPatchEnv.isEmOcmSkip() && !OPatchEnv.isNextGen() && !SCM.isInstalled(oh);
        }
        catch (RuntimeException e)
        {
            // Any runtime failure during the check makes the state absent, so the install is
            // skipped instead of failing.
            b = false;
        }
        present = b;
    }
}
