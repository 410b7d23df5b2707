package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch apply -auto" in a middleware home: the patch is applied and deployed to the domain
 * through the middleware handler.
 */
public class ApplyDeploySession extends OPatchSession implements Help
{
    protected ApplyDeploySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public boolean helpPresent()
    {
        return true;
    }

    public void displayHelp()
    {
        displayHelp(StringResource.HELP_APPLYDEPLOY_FILE);
    }

    protected void process(String patchLocation, String oracleHomePath) throws RuntimeException, Error
    {
        StringBuffer buff = new StringBuffer("ApplyDeploySession::process() patch ");
        buff.append(patchLocation).append(" on ").append(oracleHomePath);
        OLogger.debug(buff);

        // Checked first, so a home that is not a middleware home is refused before anything is
        // recorded or changed.
        requireBeaHome();
        OPatchEnv.setPatchloc(patchLocation);
        // Marked before fmwApply runs, so the modified flag is already set if fmwApply fails.
        setOracleHomeHasBeenModified(this);
        OPatchVersionSpecific.fmwApply();
    }

    /**
     * Refuses a home that is not a middleware home (OUI-67332); rollback -auto does the same.
     */
    static void requireBeaHome()
    {
        if (!OPatchEnv.isBeaHome()) {
            String msg = OLogger.getString("OUI-67332");
            OLogger.printlnOnLog(msg);
            throw new UnsupportedOperationException(msg);
        }
    }
}
