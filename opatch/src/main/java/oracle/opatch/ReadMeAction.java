/*
 * Prints one readme file of a patch to the OPatch output. process reads the file at the location
 * given at construction, line by line, and prints the whole text in one call. makeNoOp, or a
 * location that is not a file, makes it print nothing.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Shows one of the patch's custom readme texts (custom/init.txt, pre.txt or post.txt).
 */
abstract class ReadMeAction extends PatchAction
{
    private String readMeLocation;
    /**
     * Set only by makeNoOp and checked first in process; no shown code clears it again.
     */
    private boolean noOp = false;

    /**
     * An action with nothing to run.
     */
    ReadMeAction()
    {
        this(null);
    }

    ReadMeAction(String readMeLocation)
    {
        this.readMeLocation = readMeLocation;
    }

    public void makeNoOp()
    {
        noOp = true;
    }

    public String getActionName()
    {
        return readMeLocation;
    }

    /**
     * The home path argument is ignored: the readme location is returned as given, and it is null
     * for an action built with no location.
     */
    public String getParentFilePath(String oracleHomePath)
    {
        return readMeLocation;
    }

    /**
     * Prints the readme, if the patch has it.
     */
    public void process()
    {
        // A null location, a directory or an absent file ends quietly without output; this is not
        // an error.
        if (noOp || readMeLocation == null || !new File(readMeLocation).isFile())
        {
            return;
        }
        StringBuffer text = new StringBuffer();
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new FileReader(readMeLocation));
            String line;
            while ((line = in.readLine()) != null)
            {
                // readLine strips line ends, so each line is ended again with "\n"; a file with
                // "\r\n" endings prints with "\n" only.
                text.append(line).append("\n");
            }
        }
        catch (IOException e)
        {
            // The unchecked exception carries only the path and the message, with no cause
            // attached.
            throw new RuntimeException("Cannot read \"" + readMeLocation + "\": " + e.getMessage());
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        // Printing happens only after the whole file has been read, so a read failure prints
        // nothing at all.
        OLogger.println(text.toString());
    }

    public String toString()
    {
        return "[ " + getClass().getName() + ": \"" + readMeLocation + "\" ]";
    }
}
