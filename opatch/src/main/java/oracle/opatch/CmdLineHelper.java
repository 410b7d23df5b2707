/*
 * Links run-time options with their handlers in two steps: loadRuntimeOption registers each name
 * of literalOptions with the parser, taking the option type from the outer index, and fills
 * options with the handles made; after parsing, processRuntimeOptions walks the same two arrays
 * side by side, finds a handler method by reflection for each option that has a value and calls it
 * with that value as a string. The two arrays must keep the same shape between the calls, since a
 * name's position decides both its type and which handle holds its value.
 */
package oracle.opatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;

import oracle.opatch.OPatchCmdLineParser.Option;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Registers the options that util and prereq load at run time, and hands the values given for
 * them to the static handler of the same name in their entry-point class (OUSession, PQSession).
 * The kinds follow the order of the CmdLineOptions classes: String, Boolean, Integer,
 * Stringteger, Double, RawString.
 */
public class CmdLineHelper
{
    /**
     * Each constant is an outer index of literalOptions and options: names in row 0 become string
     * options, in row 1 boolean options, and so on up to row 5; a seventh row reaches the default
     * case and fails.
     */
    private static final int STRING_KIND = 0;
    private static final int BOOLEAN_KIND = 1;
    private static final int INTEGER_KIND = 2;
    private static final int STRINGTEGER_KIND = 3;
    private static final int DOUBLE_KIND = 4;
    private static final int RAWSTRING_KIND = 5;

    /**
     * Only static methods; no instances are made.
     */
    private CmdLineHelper()
    {
    }

    /**
     * Adds every literal option to the parser with the kind of its slot and stores the Option
     * made in the matching place of options.
     */
    public static void loadRuntimeOption(String classEntryPoint,
                                         OPatchCmdLineParser parser,
                                         String[][] literalOptions,
                                         Option[][] options)
        throws ParseException
    {
        StringBuffer buff = new StringBuffer("CmdLineHelper::loadRuntimeOption() for ");
        buff.append(classEntryPoint);
        OLogger.debug(buff);

        // Missing inputs are reported as a ParseException with offset 0.
        if (parser == null || literalOptions == null || options == null) {
            throw new ParseException("No parser or options given for " + classEntryPoint, 0);
        }
        // Rows are matched by index, so both arrays need the same number of rows; e.g. 6 name rows
        // against 5 slot rows are rejected before anything is registered.
        if (literalOptions.length != options.length) {
            throw new ParseException("The option names and option slots of " + classEntryPoint
                                     + " do not match.", 0);
        }

        for (int i = 0; i < literalOptions.length; i++) {
            String[] names = literalOptions[i];
            // A null row of names is skipped and its slot row is left as it is.
            if (names == null) {
                continue;
            }
            // A missing or wrongly sized slot row is replaced by one sized to the names, so
            // options[i][j] exists for each name; a row of the right size is reused and
            // overwritten.
            if (options[i] == null || options[i].length != names.length) {
                options[i] = new Option[names.length];
            }
            for (int j = 0; j < names.length; j++) {
                String name = names[j];
                // The offset of the ParseException is the column of the bad name; names before it
                // in the row are already registered.
                if (name == null || name.equals("")) {
                    throw new ParseException("Empty option name for " + classEntryPoint, j);
                }
                switch (i) {
                case STRING_KIND:
                    options[i][j] = parser.addStringOption(name);
                    break;
                case BOOLEAN_KIND:
                    options[i][j] = parser.addBooleanOption(name);
                    break;
                case INTEGER_KIND:
                    options[i][j] = parser.addIntegerOption(name);
                    break;
                case STRINGTEGER_KIND:
                    options[i][j] = parser.addStringTegerOption(name);
                    break;
                case DOUBLE_KIND:
                    options[i][j] = parser.addDoubleOption(name);
                    break;
                case RAWSTRING_KIND:
                    options[i][j] = parser.addRawStringOption(name);
                    break;
                default:
                    throw new ParseException("Unknown option kind " + i + " for " + classEntryPoint, i);
                }
                buff = new StringBuffer("  loaded run-time option \"");
                buff.append(name);
                buff.append("\"");
                OLogger.debug(buff);
            }
        }
    }

    /**
     * For every run-time option given on the command line, calls the public static method of
     * classEntryPoint named like the option, with the value as a string; options without such a
     * method go to defaultHandler. Failures are thrown as RuntimeException.
     */
    public static void processRuntimeOptions(String classEntryPoint,
                                             OPatchCmdLineParser parser,
                                             String[][] literalOptions,
                                             Option[][] options,
                                             String defaultHandler)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("CmdLineHelper::processRuntimeOptions() for ");
        buff.append(classEntryPoint);
        OLogger.debug(buff);

        // Unlike loading, missing inputs are not an error here; nothing is handled.
        if (parser == null || literalOptions == null || options == null) {
            return;
        }

        Class entryClass;
        try {
            entryClass = Class.forName(classEntryPoint);
        } catch (ClassNotFoundException e) {
            RuntimeException re = new RuntimeException("Cannot load class \"" + classEntryPoint + "\"");
            // The RuntimeException gets the stack trace of the ClassNotFoundException but no
            // cause.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // getMethods returns the public methods, inherited ones included; findHandler narrows them
        // down.
        Method[] methods = entryClass.getMethods();
        // Looked up once; null when defaultHandler is null or names no suitable method.
        Method defaultMethod = findHandler(methods, defaultHandler);

        // Both loops stop at the shorter array, so shapes that differ are tolerated here.
        for (int i = 0; i < literalOptions.length && i < options.length; i++) {
            if (literalOptions[i] == null || options[i] == null) {
                continue;
            }
            for (int j = 0; j < literalOptions[i].length && j < options[i].length; j++) {
                Option opt = options[i][j];
                Object value = parser.getOptionValue(opt);
                // An option for which the parser holds no value is skipped.
                if (value == null) {
                    continue;
                }
                String name = literalOptions[i][j];
                Method handler = findHandler(methods, name);
                // A method named like the option comes first, then the default handler; with
                // neither, a RuntimeException stops the handling of all options still to come.
                if (handler == null) {
                    handler = defaultMethod;
                }
                if (handler == null) {
                    throw new RuntimeException("No handler for option \"" + name + "\" in \""
                                               + classEntryPoint + "\"");
                }

                buff = new StringBuffer("  option \"");
                buff.append(name);
                buff.append("\" handled by ");
                buff.append(handler.getName());
                OLogger.debug(buff);
                try {
                    // The null target works because findHandler returns only static methods; each
                    // value goes through String.valueOf, e.g. an Integer 5 arrives as "5".
                    handler.invoke(null, new Object[] { String.valueOf(value) });
                } catch (InvocationTargetException e) {
                    Throwable t = e.getTargetException();
                    // A RuntimeException from the handler is rethrown as it is; any other
                    // exception or error becomes a RuntimeException with its message and stack
                    // trace.
                    if (t instanceof RuntimeException) {
                        throw (RuntimeException) t;
                    }
                    RuntimeException re = new RuntimeException(t == null ? e.getMessage() : t.getMessage());
                    re.setStackTrace(t == null ? e.getStackTrace() : t.getStackTrace());
                    throw re;
                } catch (IllegalAccessException e) {
                    RuntimeException re = new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }
            }
        }
    }

    /**
     * The public static method with one String parameter whose name matches, ignoring case.
     */
    private static Method findHandler(Method[] methods, String name)
    {
        // A null name, e.g. no default handler given, matches nothing.
        if (name == null) {
            return null;
        }
        Method found = null;
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            Class[] params = m.getParameterTypes();
            // Only static methods with exactly one String parameter qualify; methods with other
            // parameters are skipped.
            if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())
                || params.length != 1 || params[0] != String.class) {
                continue;
            }
            // An exact name wins at once; otherwise the first match ignoring case in getMethods
            // order is kept, e.g. option "silent" finds a method "Silent" when none is named
            // "silent".
            if (m.getName().equals(name)) {
                return m;
            }
            if (found == null && m.getName().equalsIgnoreCase(name)) {
                found = m;
            }
        }
        return found;
    }
}
