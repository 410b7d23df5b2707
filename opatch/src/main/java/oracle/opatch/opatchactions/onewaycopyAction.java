/*
 * Copies a patch file into the home through the inherited apply, and turns backup, rollback and
 * the rollback script line into no-ops, so the file stays in place after rollback; rollback only
 * logs the kept path.
 */
package oracle.opatch.opatchactions;

import java.util.ArrayList;

import oracle.opatch.PatchComponent;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Copies a file of the patch into the home for good: rollback leaves it in place.
 * Attributes: name, path, file_name.
 */
public class onewaycopyAction extends AttributeAction
{
    public onewaycopyAction(PatchComponent pc, ArrayList argNames, ArrayList argValues,
                            Integer lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, argNames, argValues, lineNumber);
        // Missing name or path attributes make construction fail with a NullPointerException.
        require(new String[] { "name" });
        require(new String[] { "path" });
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID)
    {
    }

    public void rollback(String oracleHomePath, String cookedPatchID)
    {
        OLogger.verbose(this, new StringBuffer(" onewaycopyAction: \""
                                               + getParentFilePath(oracleHomePath)
                                               + "\" is kept on rollback"));
    }

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
    {
        return "";
    }
}
