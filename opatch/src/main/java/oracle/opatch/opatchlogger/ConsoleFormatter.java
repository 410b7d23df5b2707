package oracle.opatch.opatchlogger;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The console shows the message text as it is; the caller adds the line end.
 */
public class ConsoleFormatter extends Formatter
{
    public String format(LogRecord record)
    {
        String msg = formatMessage(record);
        // No time, level or line end is added, and a null message gives "".
        return msg == null ? "" : msg;
    }
}
