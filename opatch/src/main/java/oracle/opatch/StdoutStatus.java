package oracle.opatch;

/**
 * Receives the result of a command run by SystemCall, to show its output.
 */
public interface StdoutStatus
{
    /**
     * Gets the finished command's result; each implementation decides how the output is shown.
     */
    public void printStdout(SystemCall.ExecReturn ret);
}
