/*
 * Implements the checkcomponents util command: it loads every given patch location into a
 * PatchObject, runs one component check for all of them against the home, prints each detail line
 * and throws unless the check passed.
 */
package oracle.opatch.opatchutil;

import java.util.Vector;

import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;

/**
 * "opatch util checkcomponents": checks that the components the given patches need are
 * installed in the Oracle home.
 */
public class checkComponents
{
    private checkComponents()
    {
    }

    public static void checkComponents(String oracleHomePath, String[] patchLocs) throws RuntimeException
    {
        PatchObject[] patchObjects = new PatchObject[patchLocs.length];
        for (int i = 0; i < patchLocs.length; i++) {
            // All patches are loaded before any check runs, and the check then sees them together
            // as one set.
            patchObjects[i] = NodeUtil.loadPatch(patchLocs[i]);
        }

        PrereqResult res = PrereqAPI.checkComponents(oracleHomePath, patchObjects);
        Vector details = res.getResultDetails();
        // Details print whatever the result, so a failure shows its reasons before the exception.
        for (int i = 0; details != null && i < details.size(); i++) {
            OLogger.println(String.valueOf(details.get(i)));
        }
        // Only PASSED counts as success; any other status throws.
        if (res.getResult() == PrereqResult.ExecuteStatus.PASSED) {
            OLogger.println("The components the patch(es) need are installed in Oracle Home \""
                            + oracleHomePath + "\".");
        } else {
            throw new RuntimeException("Some components the patch(es) need are not installed in Oracle Home \""
                                       + oracleHomePath + "\".");
        }
    }
}
