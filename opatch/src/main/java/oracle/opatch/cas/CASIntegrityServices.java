/*
 * Runs checkpoint and restore operations against the integrity data in an Oracle home's ".cas"
 * directory. Each method builds a normalized path to that directory, opens a new
 * integrity-management handle on it, and makes a single call. Failures go to the log file and are
 * rethrown unchanged. The finally block casts the handle to CasSDK and runs cleanup, so no handle
 * outlives the call, even when that call fails.
 */
package oracle.opatch.cas;

import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.glcm.opatch.content.api.IIntegrityMgmt;
import oracle.glcm.opatch.content.sdk.CasPublic;
import oracle.glcm.opatch.content.sdk.CasSDK;
import oracle.opatch.opatchlogger.OLogger;

public class CASIntegrityServices {


    /**
     * Returns the handle's answer directly; cleanup in finally still runs before the value reaches
     * the caller.
     */
    public boolean isLastCheckpointCompleted(final String oHome) throws Throwable{

        IIntegrityMgmt im = null;

        try {

            final Path casloc = Paths.get(oHome, ".cas").normalize();
            im = CasPublic.newIntegrityMgmt(casloc);
            return im.isLastCheckpointCompleted();

        } catch ( Throwable t ) {
            OLogger.printlnOnLog("CASIntegrityServices::isLastCheckpointCompleted error: " + t.getMessage());
            OLogger.printStackTrace(t);

            throw t;

        } finally {
            // The handle stays null if newIntegrityMgmt itself failed, so cleanup only runs on a
            // handle that was actually created.
            if( im != null ) {
                ( (CasSDK)im ).cleanup();
            }
        }

    }

    public void restore(final String oHome) throws Throwable{

        IIntegrityMgmt im = null;

        try {

            final Path casloc = Paths.get(oHome, ".cas").normalize();
            im = CasPublic.newIntegrityMgmt(casloc);

            im.restore();

        } catch ( Throwable t ) {
            OLogger.printlnOnLog("CASIntegrityServices::restore error: " + t.getMessage());
            OLogger.printStackTrace(t);

            throw t;

        } finally {
            if( im != null ) {
                ( (CasSDK)im ).cleanup();
            }
        }

    }

    /**
     * Begin and end differ only in the flag passed to createPhaseTwoCheckpoint: false here, true
     * in endPhaseTwoCheckpoint.
     */
    public void beginPhaseTwoCheckpoint(final String oHome) throws Throwable {

        IIntegrityMgmt im = null;

        try {

            final Path casloc = Paths.get(oHome, ".cas").normalize();
            im = CasPublic.newIntegrityMgmt(casloc);

            im.createPhaseTwoCheckpoint(false);

        } catch ( Throwable t ) {
            OLogger.printlnOnLog("CASIntegrityServices::beginPhaseTwoCheckpoint error: " + t.getMessage());
            OLogger.printStackTrace(t);

            throw t;

        } finally {
            if( im != null ) {
                ( (CasSDK)im ).cleanup();
            }
        }

    }

    public void endPhaseTwoCheckpoint(final String oHome) throws Throwable {

        IIntegrityMgmt im = null;

        try {

            final Path casloc = Paths.get(oHome, ".cas").normalize();
            im = CasPublic.newIntegrityMgmt(casloc);

            im.createPhaseTwoCheckpoint(true);

        } catch ( Throwable t ) {
            OLogger.printlnOnLog("CASIntegrityServices::endPhaseTwoCheckpoint error: " + t.getMessage());
            OLogger.printStackTrace(t);

            throw t;

        } finally {
            if( im != null ) {
                ( (CasSDK)im ).cleanup();
            }
        }

    }

}
