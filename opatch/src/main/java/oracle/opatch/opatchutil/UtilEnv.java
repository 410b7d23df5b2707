package oracle.opatch.opatchutil;

/**
 * The values the "opatch util" options give to the util commands: -xmlinput, -cmd ... -cmd_end,
 * -ps, and the listing files -fp, -dp, -fr, -dr.
 */
public class UtilEnv
{
    /**
     * Static values set from the parsed options and read by the util commands, so they hold for
     * the whole process until set again. Each starts as "", and "" means the option was not given.
     * The setters accept null, so readers test for both null and "".
     */
    private static String xml = "";
    private static String command = "";
    private static String timeStampedPatchID = "";
    private static String filesToPropagate = "";
    private static String directoriesToPropagate = "";
    private static String filesToRemove = "";
    private static String directoriesToRemove = "";

    private UtilEnv()
    {
    }

    public static void setXML(String s)
    {
        xml = s;
    }

    public static String getXML()
    {
        return xml;
    }

    public static void setCommand(String s)
    {
        command = s;
    }

    public static String getCommand()
    {
        return command;
    }

    /**
     * The patch ID with its time stamp, as the backup area names it ("<id>_<time>").
     */
    public static void setTimeStampedPatchID(String s)
    {
        timeStampedPatchID = s;
    }

    public static String getTimeStampedPatchID()
    {
        return timeStampedPatchID;
    }

    public static void setFilesToPropagate(String s)
    {
        filesToPropagate = s;
    }

    public static String getFilesToPropagate()
    {
        return filesToPropagate;
    }

    public static void setDirectoriesToPropagate(String s)
    {
        directoriesToPropagate = s;
    }

    public static String getDirectoriesToPropagate()
    {
        return directoriesToPropagate;
    }

    public static void setFilesToRemove(String s)
    {
        filesToRemove = s;
    }

    public static String getFilesToRemove()
    {
        return filesToRemove;
    }

    public static void setDirectoriesToRemove(String s)
    {
        directoriesToRemove = s;
    }

    public static String getDirectoriesToRemove()
    {
        return directoriesToRemove;
    }
}
