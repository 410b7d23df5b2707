/*
 * Implements enablecas by switching the CAS feature on through the OPS support services. When the
 * feature is already on, it only prints a message and changes nothing. An IOException from
 * setSupport is rethrown as a RuntimeException that keeps the original message and stack trace.
 */
package oracle.opatch;

import java.io.IOException;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;

/**
 * "opatch enablecas": turns the content-addressable storage (CAS) support of the tool on for
 * this Oracle home.
 */
public class EnableCasSession extends OPatchSession
{
    protected EnableCasSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public void process() throws RuntimeException
    {
        OLogger.debug(new StringBuffer("EnableCasSession::process()"));
        OPS.SupportServices services = OPS.INSTANCE.getSupportServices();
        if (services.isSupport(Feature.CAS)) {
            OLogger.println("CAS support is already enabled.");
            return;
        }
        try {
            services.setSupport(Feature.CAS, true);
        } catch (IOException e) {
            RuntimeException re = new RuntimeException("Cannot enable CAS support: " + e.getMessage());
            // The original stack trace is copied onto the new exception, so the log points at the
            // failed I/O call instead of this line.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        OLogger.println("CAS support is enabled.");
    }
}
