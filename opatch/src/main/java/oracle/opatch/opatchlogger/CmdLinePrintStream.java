/*
 * Sends everything written to it both to the current console stream and to a log file opened for
 * appending. Either console stream can be swapped or set to null through the setters, and a null
 * console output leaves the log as the only target. A log that fails to open, write or flush is
 * dropped silently by nulling its stream, and every later write skips it. All writes, flushes and
 * close are synchronized on the instance.
 */
package oracle.opatch.opatchlogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The System.out and System.err of a command-line session: what is written goes to the log
 * file and, unless the console is switched off, to the terminal.
 */
public class CmdLinePrintStream extends PrintStream
{
    private PrintStream consoleOut;
    private PrintStream consoleErr;
    private OutputStream logStream;

    public CmdLinePrintStream(PrintStream consoleOut, PrintStream consoleErr, String logFileName)
    {
        // The parent is given a non-null stream with autoflush, but the overridden write methods
        // route the bytes themselves and never call super.
        super(consoleOut == null ? System.out : consoleOut, true);
        this.consoleOut = consoleOut;
        this.consoleErr = consoleErr;
        try
        {
            logStream = new FileOutputStream(logFileName, true);
        }
        catch (IOException e)
        {
            // The stream still works for the console when the log file cannot be opened.
            logStream = null;
        }
    }

    public void setConsoleOut(PrintStream out)
    {
        consoleOut = out;
    }

    /**
     * Package-private; MyConsoleHandler reads it to find the terminal behind System.out.
     */
    PrintStream getConsoleOut()
    {
        return consoleOut;
    }

    public void setConsoleErr(PrintStream err)
    {
        consoleErr = err;
    }

    public synchronized void write(int b)
    {
        if (consoleOut != null)
            consoleOut.write(b);
        writeLog(new byte[] {(byte) b}, 0, 1);
    }

    public synchronized void write(byte[] buf, int off, int len)
    {
        if (consoleOut != null)
        {
            consoleOut.write(buf, off, len);
            // Flushing after each buffer makes console output appear at once instead of waiting in
            // the console stream's buffer.
            consoleOut.flush();
        }
        writeLog(buf, off, len);
    }

    public synchronized void flush()
    {
        if (consoleOut != null)
            consoleOut.flush();
        // The error stream is only flushed here; no write goes to it.
        if (consoleErr != null)
            consoleErr.flush();
        if (logStream != null)
        {
            try
            {
                logStream.flush();
            }
            catch (IOException e)
            {
                logStream = null;
            }
        }
    }

    public synchronized void close()
    {
        flush();
        if (logStream != null)
        {
            try
            {
                logStream.close();
            }
            catch (IOException e)
            {
            }
            // Nulled after closing, so later writes skip the log instead of writing to a closed
            // stream.
            logStream = null;
        }
    }

    private void writeLog(byte[] buf, int off, int len)
    {
        if (logStream == null)
            return;
        try
        {
            logStream.write(buf, off, len);
        }
        catch (IOException e)
        {
            logStream = null;
        }
    }
}
