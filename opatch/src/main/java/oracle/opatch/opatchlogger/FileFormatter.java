/*
 * Formats a record as "[time] [level] message" and guarantees the line ends in exactly one line
 * break added by the formatter.
 */
package oracle.opatch.opatchlogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A log file line: "[time] [level] message".
 */
public class FileFormatter extends Formatter
{
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");

    public String format(LogRecord record)
    {
        StringBuffer buff = new StringBuffer("[");
        // SimpleDateFormat is not thread-safe and this one instance is shared by every call, so
        // formatting is locked on it.
        synchronized (dateFormat)
        {
            buff.append(dateFormat.format(new Date(record.getMillis())));
        }
        buff.append("] [");
        buff.append(record.getLevel().getName());
        buff.append("] ");
        String msg = formatMessage(record);
        buff.append(msg == null ? "" : msg);
        // A message that already ends in a line break is not given a second one.
        if (buff.length() == 0 || buff.charAt(buff.length() - 1) != '\n')
            buff.append("\n");
        return buff.toString();
    }
}
