package oracle.opatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Parses the options of an OPatch command line. Options are given as "-name", matched without
 * regard to case. A value option takes the next argument as its value; when an option named
 * "name_end" or "opatch_name_end" is also registered, every argument up to that end marker makes
 * the value. Every argument that is not an option is kept, in order, as a remaining argument.
 * Options registered several times under one name share one value.
 */
public class OPatchCmdLineParser
{
    /**
     * One command line option: its name and how its value is read.
     */
    public static abstract class Option
    {
        private String name;
        private boolean wantsValue;

        /**
         * A null or empty name is refused, so every option has a name that can be lower-cased into
         * a map key.
         */
        protected Option(String name, boolean wantsValue)
        {
            if (name == null || name.equals("")) {
                throw new IllegalArgumentException("Option name must be given.");
            }
            this.name = name;
            this.wantsValue = wantsValue;
        }

        public String getName()
        {
            return name;
        }

        public boolean wantsValue()
        {
            return wantsValue;
        }

        public String toString()
        {
            return name;
        }

        protected abstract Object parseValue(String arg) throws OptionException;

        public static class BooleanOption extends Option
        {
            public BooleanOption(String name)
            {
                super(name, false);
            }

            /**
             * The argument is ignored and parse passes null: being present on the command line is
             * the whole value.
             */
            protected Object parseValue(String arg)
            {
                return Boolean.TRUE;
            }
        }

        public static class StringOption extends Option
        {
            public StringOption(String name)
            {
                super(name, true);
            }

            protected Object parseValue(String arg)
            {
                // Surrounding white space is dropped, so " a " gives "a"; RawStringOption keeps it
                // as given.
                return arg.trim();
            }
        }

        /**
         * A string value taken exactly as given.
         */
        public static class RawStringOption extends Option
        {
            public RawStringOption(String name)
            {
                super(name, true);
            }

            protected Object parseValue(String arg)
            {
                return arg;
            }
        }

        public static class IntegerOption extends Option
        {
            public IntegerOption(String name)
            {
                super(name, true);
            }

            protected Object parseValue(String arg) throws OptionException
            {
                try {
                    return Integer.valueOf(arg.trim());
                } catch (NumberFormatException e) {
                    throw new OptionException("-" + getName() + " " + arg
                        + " (an integer value is expected)");
                }
            }
        }

        public static class DoubleOption extends Option
        {
            public DoubleOption(String name)
            {
                super(name, true);
            }

            protected Object parseValue(String arg) throws OptionException
            {
                try {
                    return Double.valueOf(arg.trim());
                } catch (NumberFormatException e) {
                    throw new OptionException("-" + getName() + " " + arg
                        + " (a number is expected)");
                }
            }
        }

        /**
         * A value that is a number or a name, kept as the string given (e.g. -loglevel 500 or
         * -loglevel FINE,INFO).
         */
        public static class StringTegerOption extends Option
        {
            public StringTegerOption(String name)
            {
                super(name, true);
            }

            protected Object parseValue(String arg) throws OptionException
            {
                // A value of only white space counts as missing. Anything else is returned as text
                // without checking that it is a number.
                String value = arg.trim();
                if (value.equals("")) {
                    throw new OptionException("-" + getName() + " (a value is expected)");
                }
                return value;
            }
        }
    }

    /**
     * A command line that cannot be parsed: an unknown option, a missing value or a value of the
     * wrong kind.
     */
    public static class OptionException extends Exception
    {
        public OptionException(String msg)
        {
            super(msg);
        }
    }

    // lower-case name -> last Option registered under that name
    private HashMap options = new HashMap();
    // lower-case name -> parsed value
    private HashMap values = new HashMap();
    // registered names of the options found on the command line, in order
    private Vector givenOptions = new Vector();
    private String[] remainingArgs = new String[0];

    public OPatchCmdLineParser()
    {
    }

    /**
     * The key is the lower-cased name, so adding "Home" after "home" replaces the first Option.
     * The last one added decides how the value is read.
     */
    public Option addOption(Option opt)
    {
        options.put(opt.getName().toLowerCase(), opt);
        return opt;
    }

    public Option addBooleanOption(String name)
    {
        return addOption(new Option.BooleanOption(name));
    }

    public Option addStringOption(String name)
    {
        return addOption(new Option.StringOption(name));
    }

    public Option addRawStringOption(String name)
    {
        return addOption(new Option.RawStringOption(name));
    }

    public Option addIntegerOption(String name)
    {
        return addOption(new Option.IntegerOption(name));
    }

    public Option addDoubleOption(String name)
    {
        return addOption(new Option.DoubleOption(name));
    }

    public Option addStringTegerOption(String name)
    {
        return addOption(new Option.StringTegerOption(name));
    }

    /**
     * The value found for the option, or null when the option was not on the command line.
     */
    public Object getOptionValue(Option o)
    {
        if (o == null) {
            return null;
        }
        return values.get(o.getName().toLowerCase());
    }

    public Object getOptionValue(String name)
    {
        if (name == null) {
            return null;
        }
        return values.get(name.toLowerCase());
    }

    public String[] getRemainingArgs()
    {
        // A copy is handed out, so callers cannot change the arguments kept by the parser.
        String[] copy = new String[remainingArgs.length];
        System.arraycopy(remainingArgs, 0, copy, 0, remainingArgs.length);
        return copy;
    }

    /**
     * The registered names of the options that were given, each once, in the order given.
     */
    public String[] getGivenOptions()
    {
        String[] names = new String[givenOptions.size()];
        givenOptions.toArray(names);
        return names;
    }

    /**
     * The end marker registered for a value option, or null when the option takes one argument.
     */
    private String getEndMarker(Option opt)
    {
        // The name followed by CMD_OPTION_COMMON_END is tried before the "opatch_" form, so when
        // both are registered the first one wins.
        String name = opt.getName().toLowerCase();
        String marker = name + StringResource.CMD_OPTION_COMMON_END;
        if (options.containsKey(marker)) {
            return marker;
        }
        marker = "opatch_" + name + StringResource.CMD_OPTION_COMMON_END;
        if (options.containsKey(marker)) {
            return marker;
        }
        return null;
    }

    public void parse(String[] argv) throws OptionException
    {
        // Values and given options start afresh on each call. The remaining arguments are replaced
        // only when parsing ends without an exception.
        values = new HashMap();
        givenOptions = new Vector();
        ArrayList others = new ArrayList();

        int i = 0;
        while (argv != null && i < argv.length) {
            String arg = argv[i];
            // Null entries are skipped and never become remaining arguments.
            if (arg == null) {
                i++;
                continue;
            }

            // A lone "-" and any argument without a leading dash are kept, in order, as remaining
            // arguments.
            if (arg.length() < 2 || !arg.startsWith("-")) {
                others.add(arg);
                i++;
                continue;
            }

            String name = arg.substring(1);
            // Any other dash argument must be a registered option. "-5" is looked up as option "5"
            // and fails unless such an option is registered.
            Option opt = (Option) options.get(name.toLowerCase());
            if (opt == null) {
                throw new OptionException(arg);
            }

            Object value;
            if (!opt.wantsValue()) {
                // A boolean option consumes only its own argument, and its value is always TRUE.
                value = opt.parseValue(null);
                i++;
            } else {
                String endMarker = getEndMarker(opt);
                if (endMarker != null) {
                    // everything up to the end marker is the value
                    StringBuffer buff = new StringBuffer();
                    int j = i + 1;
                    boolean ended = false;
                    // Null arguments inside the span are skipped and the others are joined by
                    // single spaces, so "-opt a b" followed by the marker gives "a b". An empty
                    // span gives "", which integer, number and StringTeger options refuse.
                    while (j < argv.length) {
                        String next = argv[j];
                        if (next != null && next.startsWith("-")
                            && next.substring(1).equalsIgnoreCase(endMarker)) {
                            ended = true;
                            break;
                        }
                        if (next != null) {
                            if (buff.length() > 0) {
                                buff.append(" ");
                            }
                            buff.append(next);
                        }
                        j++;
                    }
                    // Running out of arguments before the marker is an error, and no value is
                    // stored.
                    if (!ended) {
                        throw new OptionException(arg + " (\"-" + endMarker + "\" is missing)");
                    }
                    value = opt.parseValue(buff.toString());
                    // the end marker itself is read in the next round
                    i = j;
                } else {
                    // The next argument is taken as the value even when it starts with a dash, so
                    // "-name -x" gives "-x".
                    if (i + 1 >= argv.length || argv[i + 1] == null) {
                        throw new OptionException(arg + " (a value is expected)");
                    }
                    value = opt.parseValue(argv[i + 1]);
                    i += 2;
                }
            }

            // A repeated option keeps its last value, whatever case it was typed in. The given
            // list records the registered name only once, at its first position.
            values.put(opt.getName().toLowerCase(), value);
            if (!givenOptions.contains(opt.getName())) {
                givenOptions.add(opt.getName());
            }

            StringBuffer dbuff = new StringBuffer("OPatchCmdLineParser::parse() option \"");
            dbuff.append(opt.getName()).append("\"");
            // Values of connectstring and ptlp2 are left out of the debug log; only the option
            // name is written for them.
            if (opt.wantsValue() && !opt.getName().equalsIgnoreCase("connectstring")
                && !opt.getName().equalsIgnoreCase("ptlp2")) {
                dbuff.append(" = \"").append(value).append("\"");
            }
            OLogger.debug(dbuff);
        }

        remainingArgs = new String[others.size()];
        others.toArray(remainingArgs);
    }

    /**
     * Checks the given options against the rules of the current session type (OPatchEnv) kept
     * in CmdLineOptions.xml: each option must be known to the session, no two mutually exclusive
     * options may be given together, and each option that needs a companion must have it.
     */
    public boolean validateTheOptions()
    {
        String[] given = getGivenOptions();
        // A help session accepts any options without consulting the rules.
        if (OPatchEnv.getSessionType().equals("help")) {
            return true;
        }
        CmdLineOptionsManager manager = new CmdLineOptionsManager();

        // Checking stops at the first failure, in this order: unknown option, then mutually
        // exclusive options, then a missing companion.
        for (int i = 0; i < given.length; i++) {
            if (!manager.isValidOption(given[i])) {
                StringBuffer buff = new StringBuffer("OPatchCmdLineParser::validateTheOptions() option \"");
                buff.append(given[i]);
                buff.append("\" is not valid for session \"");
                buff.append(OPatchEnv.getSessionType());
                buff.append("\"");
                OLogger.debug(buff);
                return false;
            }
        }

        if (manager.containsMutuallyExclusiveOptions(given)) {
            OLogger.debug(new StringBuffer(
                "OPatchCmdLineParser::validateTheOptions() mutually exclusive options given"));
            return false;
        }

        if (!manager.containsCombinationOptions(given)) {
            OLogger.debug(new StringBuffer(
                "OPatchCmdLineParser::validateTheOptions() an option is given without its companion"));
            return false;
        }
        return true;
    }
}
