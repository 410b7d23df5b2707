package oracle.opatch.opatchlogger;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A log file line with the message only.
 */
public class PlainFileFormatter extends Formatter
{
    /**
     * A null message becomes a lone newline. A newline is added only when the text lacks one, so
     * "done" becomes "done\n" and "done\n" stays as it is.
     */
    public String format(LogRecord record)
    {
        String msg = formatMessage(record);
        if (msg == null)
            msg = "";
        if (!msg.endsWith("\n"))
            msg = msg + "\n";
        return msg;
    }
}
