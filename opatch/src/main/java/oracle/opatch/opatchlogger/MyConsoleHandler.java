package oracle.opatch.opatchlogger;

import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.LogRecord;

/**
 * Shows log records on the terminal: the standard output, or, while System.out is redirected by
 * the logger (into the log file), the terminal behind that redirection, so that records are not
 * written into the log file twice.
 */
public class MyConsoleHandler extends ConsoleHandler
{
    private final PrintStream out;

    public MyConsoleHandler()
    {
        super();
        // This stream is taken once, at construction. It is the fallback when System.out later
        // points at an SDK stream that writes into the log file.
        out = terminal(System.out, null);
        setFormatter(new ConsoleFormatter());
    }

    public synchronized void publish(LogRecord record)
    {
        // isLoggable applies the handler's own level and filter.
        if (!isLoggable(record))
            return;
        String text;
        try
        {
            text = getFormatter().format(record);
        }
        catch (RuntimeException e)
        {
            // If the formatter fails, the raw message is shown without parameters filled in.
            text = record.getMessage();
        }
        // System.out is read again on each record, because it may be replaced after construction.
        PrintStream target = terminal(System.out, out);
        // With the terminal switched off, the record is dropped here; the log file gets it
        // elsewhere.
        if (target == null)
            return;
        target.print(text);
        target.flush();
    }

    /**
     * The terminal behind the stream: a command-line stream leads to its console stream (none
     * while the console is switched off), a stream into the log file to the fallback.
     */
    private static PrintStream terminal(PrintStream s, PrintStream fallback)
    {
        if (s instanceof CmdLinePrintStream)
            return ((CmdLinePrintStream) s).getConsoleOut();
        if (s instanceof SDKPrintStream)
            return fallback;
        return s;
    }

    public void flush()
    {
        PrintStream target = terminal(System.out, out);
        if (target != null)
            target.flush();
    }

    public void close()
    {
        // Close only flushes. The terminal stream is never closed here.
        flush();
    }
}
