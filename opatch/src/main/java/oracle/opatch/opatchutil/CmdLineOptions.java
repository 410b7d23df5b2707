package oracle.opatch.opatchutil;

/**
 * The options of "opatch util" that the command line parser loads by name
 * (StringResource.UTIL_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME). Each public field names one
 * option; its value is handed to the OUSession method of the same name.
 */
public class CmdLineOptions
{
    private CmdLineOptions()
    {
    }

    /**
     * Each field's value must match the option name exactly, since the parser looks options up by
     * name.
     */
    public static class StringArguments
    {
        public static final String xmlinput = "xmlinput";
        public static final String cmd = "cmd";
        public static final String ps = "ps";
        public static final String fp = "fp";
        public static final String dp = "dp";
        public static final String fr = "fr";
        public static final String dr = "dr";
        public static final String mp = "mp";
        public static final String phbasedir = "phbasedir";
        public static final String phbasefile = "phbasefile";
    }

    public static class BooleanArguments
    {
        /**
         * Ends the command that -cmd starts, as in "-cmd <command> -cmd_end".
         */
        public static final String cmd_end = "cmd_end";
    }

    public static class IntegerArguments
    {
    }

    public static class StringtegerArguments
    {
    }

    public static class DoubleArguments
    {
    }

    public static class RawStringArguments
    {
    }
}
