package oracle.opatch.opatchprereq;

/**
 * The options of "opatch prereq" that the command line parser loads by name
 * (StringResource.PREREQ_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME). Each public field names one
 * option; its value is handed to the PQSession method of the same name.
 */
public class CmdLineOptions
{
    private CmdLineOptions()
    {
    }

    public static class StringArguments
    {
        /**
         * Renaming a field or its value breaks the by-name match with PQSession described above.
         */
        public static final String phbasedir = "phbasedir";
        public static final String phbasefile = "phbasefile";
    }

    public static class BooleanArguments
    {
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
}
