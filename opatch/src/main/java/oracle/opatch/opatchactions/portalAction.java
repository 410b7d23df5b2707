package oracle.opatch.opatchactions;

import java.io.File;
import java.util.ArrayList;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchComponent;
import oracle.opatch.Rules;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;

/**
 * A portal repository patch: files/<file_name> of the patch is copied into the home and applied
 * to the portal schema (-ptlSchema, -ptlPassword) with the home's portal patch tool
 * (<path>/<tool>, "ptlpatch" by default). Attributes: name, path, file_name, tool.
 */
public class portalAction extends AttributeAction
{
    public portalAction(PatchComponent pc, ArrayList argNames, ArrayList argValues,
                        Integer lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, argNames, argValues, lineNumber);
        require(new String[] { "name" });
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        installFile(oracleHomePath, patchLocation);
        // If the write check says not to go on, the file stays copied but the tool is not run, and
        // apply returns without error.
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        String tool = attr(new String[] { "tool" });
        if (tool == null)
        {
            tool = "ptlpatch";
        }
        // The tool is looked up in, and run from, the directory holding the installed file.
        String dir = new File(getParentFilePath(oracleHomePath)).getParent();
        String[] cmd = { dir + File.separator + tool, "-schema", OPatchEnv.getPtlSchema(),
                         "-password", OPatchEnv.getPtlPassword(),
                         getParentFilePath(oracleHomePath) };
        OLogger.printlnOnLog("Applying portal patch " + getParentFilePath(oracleHomePath));
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(cmd, dir);
        // A null result also counts as failure; the message then carries no tool error text.
        if (ret == null || !ret.isOK())
        {
            throw new RuntimeException("Portal patch \"" + getParentFilePath(oracleHomePath)
                                       + "\" failed"
                                       + (ret == null ? "" : ": " + ret.getErrorMessage()));
        }
    }
}
