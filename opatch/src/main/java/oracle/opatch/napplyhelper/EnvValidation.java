package oracle.opatch.napplyhelper;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;

/**
 * Checks, before anything else, that the Oracle home napply works on is usable.
 */
public class EnvValidation
{
    private EnvValidation()
    {
    }

    /**
     * @throws RuntimeException when the Oracle home check fails or cannot be run
     */
    public static void validate(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer("EnvValidation::validate() on \"");
        buff.append(oracleHomePath).append("\"");
        // Logged before the check so the home being checked shows up even when the check throws.
        OLogger.debug(buff);

        PrereqResult res = PrereqAPI.checkOracleHome(oracleHomePath);
        // A missing result counts as a failure, like any status other than PASSED.
        if (res == null || res.getResult() != PrereqResult.ExecuteStatus.PASSED) {
            StringBuffer msg = new StringBuffer("Prerequisite check \"CheckOracleHome\" failed.");
            // The result text is added directly after the fixed sentence, with no separator.
            if (res != null)
                msg.append(res.toString());
            throw new RuntimeException(msg.toString());
        }
    }
}
