package oracle.opatch;

import oracle.opatch.ipm.IIPMReadServices;

/**
 * Configuring the configuration manager (OCM) of the Oracle Home with the response file. Takes
 * place when OCM is installed but not configured.
 */
public class ConfigureOCMState extends OPatchState
{
    public static final String NAME = "Configure OCM";

    public ConfigureOCMState()
    {
        super(NAME, 15, false, true, 211, "Configure the configuration manager of {0}");
    }

    public void setPresentForOCM(PatchObject[] patchObjects, IIPMReadServices readServices)
    {
        boolean b = false;
        try
        {
            String oh = readServices == null ? OPatchEnv.getOracleHome() : readServices.getOracleHomePath();
            // Skip and next-gen mode are tested first, so SCM is not consulted at all when either
            // is set.
            b = !OPatchEnv.isEmOcmSkip() && !OPatchEnv.isNextGen()
                && SCM.isInstalled(oh) && !SCM.isConfigured(oh);
        }
        catch (RuntimeException e)
        {
            // Any runtime failure while probing the home leaves the state absent instead of
            // stopping the session.
            b = false;
        }
        present = b;
    }
}
