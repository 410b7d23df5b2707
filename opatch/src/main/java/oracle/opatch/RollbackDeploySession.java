package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch rollback -auto" in a middleware home: the patch is undeployed from the domain and
 * rolled back through the middleware handler.
 */
public class RollbackDeploySession extends OPatchSession implements Help
{
    protected RollbackDeploySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public boolean helpPresent()
    {
        return true;
    }

    public void displayHelp()
    {
        displayHelp(StringResource.HELP_ROLLBACKDEPLOY_FILE);
    }

    protected void process(String patchLocation, String patchID, String oracleHomePath)
        throws RuntimeException, Error
    {
        StringBuffer buff = new StringBuffer("RollbackDeploySession::process() patch ");
        buff.append(patchID).append(" (").append(patchLocation).append(") on ").append(oracleHomePath);
        OLogger.debug(buff);

        // The middleware home check runs before any patch setting is stored in OPatchEnv.
        ApplyDeploySession.requireBeaHome();
        OPatchEnv.setPatchloc(patchLocation);
        OPatchEnv.setRollbackPatchid(patchID);
        // The home is flagged as modified before fmwRollback, so any failure in it counts as a
        // failure after the home changed.
        setOracleHomeHasBeenModified(this);
        OPatchVersionSpecific.fmwRollback();
    }
}
