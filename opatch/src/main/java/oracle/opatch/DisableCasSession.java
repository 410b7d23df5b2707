package oracle.opatch;

import java.io.IOException;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;

/**
 * "opatch disablecas": turns the content-addressable storage (CAS) support of the tool off for
 * this Oracle home. The command line refuses it while the home still has a .cas directory.
 */
public class DisableCasSession extends OPatchSession
{
    protected DisableCasSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void process() throws RuntimeException
    {
        OLogger.debug(new StringBuffer("DisableCasSession::process()"));
        OPS.SupportServices services = OPS.INSTANCE.getSupportServices();
        // Already disabled is reported as a plain message and is not an error. setSupport is not
        // called then.
        if (!services.isSupport(Feature.CAS)) {
            OLogger.println("CAS support is already disabled.");
            return;
        }
        try {
            services.setSupport(Feature.CAS, false);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, with its message and stack trace, because
            // process() declares only RuntimeException.
            RuntimeException re = new RuntimeException("Cannot disable CAS support: " + e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        OLogger.println("CAS support is disabled.");
    }
}
