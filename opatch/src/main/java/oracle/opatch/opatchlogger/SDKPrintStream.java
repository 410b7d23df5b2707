package oracle.opatch.opatchlogger;

import java.io.PrintStream;

/**
 * The System.out and System.err of the tool when it runs inside another program: what is
 * written goes to the log file only.
 */
public class SDKPrintStream extends PrintStream
{
    public SDKPrintStream(PrintStream logStream)
    {
        // Autoflush is on, so each println reaches the log stream at once rather than waiting in
        // this stream's buffer.
        super(logStream, true);
    }
}
