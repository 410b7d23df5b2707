package oracle.opatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Reads one output stream of a child process to its end, so that the child never blocks on a
 * full pipe, and keeps the text in outputString. Each line may also be logged and shown.
 */
public class ReaderThread extends Thread
{
    /** Log each line read. */
    public static boolean printOnLog = false;
    /** Show each line read on the console. */
    public static boolean printConsole = false;

    /**
     * Set only when run() ends; it is "" until then. Read it after join() so the full text is
     * seen. The two static flags above apply to every ReaderThread in the process.
     */
    public String outputString = "";

    private final InputStreamReader reader;
    private final String streamName;

    public ReaderThread(InputStreamReader reader, String streamName)
    {
        super(streamName);
        this.reader = reader;
        this.streamName = streamName;
    }

    public void run()
    {
        StringBuffer out = new StringBuffer();
        BufferedReader br = new BufferedReader(reader);
        try
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                out.append(line);
                out.append("\n");
                if (printOnLog)
                    OLogger.printlnOnLog(line);
                if (printConsole)
                    OLogger.printlnOnConsole(line);
            }
        }
        catch (IOException e)
        {
            // On a read error, the text read up to that point is still kept in outputString.
            OLogger.debug(new StringBuffer("ReaderThread " + streamName + ": " + e.getMessage()));
        }
        finally
        {
            // Set in finally, so a caller waiting on the thread gets the partial text even after
            // an error.
            outputString = out.toString();
            try
            {
                br.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
