package oracle.opatch.opatchactions;

import java.io.File;
import java.util.ArrayList;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchComponent;
import oracle.opatch.SQLUtilities;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;

/**
 * A SQL script of the patch, copied into the home as <path>/<name> and, when SQL running is
 * asked for (-runSql), run in every database given with -connectString. The mode attribute
 * ("apply", the default, or "rollback") says in which operation it runs.
 * Attributes: name, path, file_name, mode.
 */
public class sqlAction extends AttributeAction
{
    public sqlAction(PatchComponent pc, ArrayList argNames, ArrayList argValues,
                     Integer lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, argNames, argValues, lineNumber);
        require(new String[] { "name" });
    }

    /**
     * Only "rollback" in the mode attribute (or its alias type), in any case, gives false. A
     * missing mode or any other value counts as apply.
     */
    public boolean isApply()
    {
        String mode = attr(new String[] { "mode", "type" });
        return mode == null || !mode.equalsIgnoreCase("rollback");
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        // The file is copied into the home on every apply. A rollback-mode script is only copied
        // here and is run by rollback().
        installFile(oracleHomePath, patchLocation);
        if (isApply())
        {
            runScript(oracleHomePath, getParentFilePath(oracleHomePath));
        }
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        // The script runs before super.rollback. runScript skips a script that is not an existing
        // file, so running it after super.rollback has taken the file away would do nothing.
        if (!isApply())
        {
            runScript(oracleHomePath, getParentFilePath(oracleHomePath));
        }
        super.rollback(oracleHomePath, cookedPatchID);
    }

    /**
     * Runs the script in each local database, when SQL running is on.
     */
    protected static void runScript(String oracleHomePath, String script)
    {
        // Nothing runs and nothing fails when -runSql is off or the script is not a regular file.
        if (!OPatchEnv.isRunSql() || !new File(script).isFile())
        {
            return;
        }
        // The three arrays are read by the same index: users[i] and passwds[i] belong to sids[i],
        // so they must be at least as long as sids. Null sids means there are no databases to run
        // in.
        String[] sids = OPatchEnv.getDBSIDs();
        String[] users = OPatchEnv.getDBUsers();
        String[] passwds = OPatchEnv.getDBPasswds();
        StringBuffer errors = new StringBuffer();
        for (int i = 0; sids != null && i < sids.length; i++)
        {
            OLogger.printlnOnLog("Running \"" + script + "\" on database " + sids[i]);
            SystemCall.ExecReturn ret = SQLUtilities.runSqlScript(oracleHomePath, script,
                                                                  users[i], passwds[i], sids[i]);
            // A failure in one database does not stop the others. A null result counts as a
            // failure with no message. Errors collect one line per database.
            if (ret == null || !ret.isOK())
            {
                errors.append("SQL script \"").append(script).append("\" failed on ");
                errors.append(sids[i]);
                if (ret != null)
                {
                    errors.append(": ").append(ret.getErrorMessage());
                }
                errors.append("\n");
            }
        }
        // All failures are thrown together once every database has been tried.
        if (errors.length() > 0)
        {
            throw new RuntimeException(errors.toString());
        }
    }
}
