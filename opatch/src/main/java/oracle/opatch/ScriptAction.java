/*
 * Runs one patch script as an external command and reports its exit code. process logs the request
 * first. It returns 0 when the action was made a no-op or the script path is null or not a file.
 * Otherwise it builds the command line, runs it from the script's own directory through SystemCall
 * and prints its output.
 */
package oracle.opatch;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Runs one of the patch's custom scripts (custom/scripts/init, pre or post) with its argument.
 */
abstract class ScriptAction extends PatchAction
{
    private String scriptLocation;
    /**
     * Set only by makeNoOp and never cleared; process then runs nothing and returns 0.
     */
    private boolean noOp = false;

    /**
     * An action with nothing to run.
     */
    ScriptAction()
    {
        this(null);
    }

    ScriptAction(String scriptLocation)
    {
        this.scriptLocation = scriptLocation;
    }

    public void makeNoOp()
    {
        noOp = true;
    }

    public String getActionName()
    {
        return scriptLocation;
    }

    public String getParentFilePath(String oracleHomePath)
    {
        return scriptLocation;
    }

    /**
     * Runs the script, if the patch has it, as "<script> <arg>" and returns its exit code; 0
     * when there is nothing to run.
     */
    public int process(String arg, String operation, String patchID)
    {
        StringBuffer buff = new StringBuffer(getClass().getName());
        buff.append("::process() ");
        buff.append(operation);
        buff.append(" of patch ");
        buff.append(patchID);
        buff.append(": \"");
        buff.append(scriptLocation);
        buff.append("\"");
        OLogger.debug(buff);
        // The log line above is written even for actions that end here.
        if (noOp || scriptLocation == null)
        {
            return 0;
        }
        File script = new File(scriptLocation);
        if (!script.isFile())
        {
            return 0;
        }
        Vector cmd = new Vector();
        // Off Windows the script is passed to the shell command, so it need not carry the execute
        // bit.
        if (!OPatchEnv.isWindows())
        {
            cmd.add(StringResource.BASH_CMD);
        }
        cmd.add(script.getAbsolutePath());
        if (arg != null)
        {
            // The argument is split on whitespace only: "-a 'b c'" becomes the three words -a, 'b
            // and c'.
            StringTokenizer st = new StringTokenizer(arg);
            while (st.hasMoreTokens())
            {
                cmd.add(st.nextToken());
            }
        }
        OLogger.println("Running script \"" + script.getPath() + "\" " + (arg == null ? "" : arg));
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(
            (String[]) cmd.toArray(new String[cmd.size()]), script.getParent());
        // A missing result counts as failure, exit code 1.
        if (ret == null)
        {
            return 1;
        }
        // Stdout is printed before stderr, each only when non-empty.
        if (ret.getNormalMessage() != null && ret.getNormalMessage().length() > 0)
        {
            OLogger.println(ret.getNormalMessage());
        }
        if (ret.getErrorMessage() != null && ret.getErrorMessage().length() > 0)
        {
            OLogger.println(ret.getErrorMessage());
        }
        return ret.getReturnCode();
    }

    public String toString()
    {
        return "[ " + getClass().getName() + ": \"" + scriptLocation + "\" ]";
    }
}
