/*
 * Routes every logging call to the one OLoggerImpl, which owns the log file, console handler,
 * levels and warning list. It also resolves message ids to texts, caching each resource bundle by
 * its full name and falling back to the untranslated bundle for the default one. Console output is
 * switched off by setting the console level to OFF, which println, print and debug check before
 * writing. The mode flags and the cache are plain static fields with no synchronization.
 */
package oracle.opatch.opatchlogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Static logging facade. Every call is passed on to the one OLoggerImpl of the process.
 * Levels share the numbering of java.util.logging.Level, since OLoggerImpl maps them through
 * Level.intValue().
 */
public class OLogger
{
    /**
     * Same value as Level.OFF; a console level equal to it is what isConsoleOutputDisabled reports
     * as disabled.
     */
    public static final int OFF = Integer.MAX_VALUE;
    public static final int SEVERE = 1000;
    public static final int WARNING = 900;
    public static final int INFO = 800;
    public static final int CONFIG = 700;
    public static final int FINE = 500;
    public static final int FINER = 400;
    public static final int FINEST = 300;

    /**
     * Package of the message bundles: a bundle id such as "opatch" is looked up as
     * oracle.opatch.opatch.
     */
    private static final String BUNDLE_PACKAGE = "oracle.opatch.";
    private static final String DEFAULT_BUNDLE = "opatch";
    /** The messages kept in one language only, looked up when the message bundle lacks an id. */
    private static final String UNTRANSLATED_BUNDLE = "oracle.opatch.NonTranslatedRuntimeRes";
    private static final String LOG_FILE_PREFIX = "opatch";

    private static OLoggerImpl impl = new OLoggerImpl();
    private static boolean cmdLineMode = true;
    private static boolean debug = false;
    /**
     * Raw map from full bundle name to its loaded ResourceBundle; a bundle is only added after it
     * loads.
     */
    private static HashMap bundles = new HashMap();

    public static boolean isOPatchCmdLineMode()
    {
        return cmdLineMode;
    }

    public static void setOPatchCmdLineMode(boolean b)
    {
        cmdLineMode = b;
    }

    protected static boolean isDebug()
    {
        return debug;
    }

    protected static void setDebug(boolean b)
    {
        debug = b;
    }

    // ---------------------------------------------------------------- messages

    private static ResourceBundle getBundle(String resId)
    {
        // An id without a dot is prefixed, so "opatch" becomes "oracle.opatch.opatch"; a dotted id
        // such as UNTRANSLATED_BUNDLE is taken as the full name.
        String name = resId.indexOf('.') < 0 ? BUNDLE_PACKAGE + resId : resId;
        ResourceBundle rb = (ResourceBundle) bundles.get(name);
        if (rb == null)
        {
            try
            {
                // Loaded once for the default locale at first use; later changes to the default
                // locale do not reach cached bundles.
                rb = ResourceBundle.getBundle(name, Locale.getDefault());
            }
            catch (MissingResourceException e)
            {
                // A missing bundle is not cached, so every later call for it tries to load it
                // again.
                throw new IllegalArgumentException("Resource bundle \"" + name + "\" not found.");
            }
            bundles.put(name, rb);
        }
        return rb;
    }

    /**
     * The text of a message id in the given bundle, with {0}.. replaced by the arguments.
     * Ids of the "opatch" bundle that it lacks are looked up in NonTranslatedRuntimeRes.
     * Throws IllegalArgumentException when the id has no text.
     */
    public static String getString(String resId, String messageId, Object[] replace)
    {
        String text;
        try
        {
            text = getBundle(resId).getString(messageId);
        }
        catch (MissingResourceException e)
        {
            // Only the exact id "opatch" gets the fallback; passing the full name
            // "oracle.opatch.opatch" fails straight away when the id is missing.
            if (!resId.equals(DEFAULT_BUNDLE))
                throw new IllegalArgumentException("Message \"" + messageId + "\" not found in \"" + resId + "\".");
            try
            {
                text = getBundle(UNTRANSLATED_BUNDLE).getString(messageId);
            }
            catch (MissingResourceException e2)
            {
                throw new IllegalArgumentException("Message \"" + messageId + "\" not found in \"" + resId + "\".");
            }
        }
        // Without arguments the text is returned untouched, so braces and quotes stay literal;
        // with arguments MessageFormat applies its rules, e.g. "Patch {0} failed" with {"123"}
        // gives "Patch 123 failed" and a single quote must be doubled.
        if (replace == null || replace.length == 0)
            return text;
        return MessageFormat.format(text, replace);
    }

    public static String getString(String resId, String messageId)
    {
        return getString(resId, messageId, null);
    }

    public static String getString(String messageId, Object[] replace)
    {
        return getString(DEFAULT_BUNDLE, messageId, replace);
    }

    public static String getString(String messageId)
    {
        return getString(DEFAULT_BUNDLE, messageId, null);
    }

    // ---------------------------------------------------------------- console and log

    /**
     * Writes to the log file and, when the level reaches the console level, to the console.
     */
    public static void log(int level, String s)
    {
        // The log file gets the line whatever happens to the console.
        impl.printlnOnLog(level, s);
        ConsoleHandler ch = impl.getConsoleHandler();
        // With no console handler yet, INFO and higher go straight to System.out and lower levels
        // are only logged.
        if (ch == null)
        {
            if (level >= INFO)
                System.out.println(s);
            return;
        }
        // An int level missing from the map shows nothing on the console, though it has already
        // been logged.
        Level l = OLoggerImpl.levelStrMap.get(level);
        if (l == null)
            return;
        // the console handler's own level decides whether the message shows
        ch.publish(new LogRecord(l, s + "\n"));
        ch.flush();
    }

    public static void log(String s)
    {
        log(INFO, s);
    }

    public static void log(String pattern, String arg0, String arg1)
    {
        log(INFO, MessageFormat.format(pattern, new Object[] {arg0, arg1}));
    }

    public static void justlog(int level, String s)
    {
        impl.justlog(level, s);
    }

    public static void debug(String s)
    {
        impl.printlnOnLog(FINEST, s);
        // Debug lines are always logged at FINEST, but reach the console only with the debug flag
        // on and console output not switched off.
        if (debug && impl.getLogLevel() != OFF)
            impl.printlnOnConsole(s);
    }

    public static void debug(StringBuffer s)
    {
        debug(s.toString());
    }

    public static void println(String s)
    {
        if (impl.getLogLevel() != OFF)
            impl.printlnOnConsole(s);
        // Logged at INFO even when the console is switched off.
        impl.printlnOnLog(INFO, s);
    }

    public static void print(String s)
    {
        if (impl.getLogLevel() != OFF)
            impl.printOnConsole(s);
        // The log still gets it as a whole line although the console gets no line end.
        impl.printlnOnLog(INFO, s);
    }

    public static void printlnOnConsole(String s)
    {
        impl.printlnOnConsole(s);
    }

    public static void printlnOnLog(String s)
    {
        impl.printlnOnLog(INFO, s);
    }

    public static void printlnOnLog(int level, String s)
    {
        impl.printlnOnLog(level, s);
    }

    /**
     * Logs the message, and shows it on the console too when the session runs with -verbose.
     */
    public static void printlnOnLogAndVerbose(String s)
    {
        // Decided afresh on each call through isVerbose.
        if (isVerbose())
            println(s);
        else
            printlnOnLog(s);
    }

    public static void verbose(Object caller, StringBuffer s)
    {
        // The caller argument is not used.
        printlnOnLogAndVerbose(s.toString());
    }

    public static void printlnres(String messageId)
    {
        println(getString(messageId));
    }

    public static void printlnres(String messageId, Object[] replace)
    {
        println(getString(messageId, replace));
    }

    public static String info(String messageId)
    {
        return impl.logres(INFO, messageId);
    }

    public static String info(String messageId, Object[] replace)
    {
        return impl.logres(INFO, messageId, replace);
    }

    public static String error(String messageId)
    {
        return impl.logres(SEVERE, messageId);
    }

    public static String error(String messageId, Object[] replace)
    {
        return impl.logres(SEVERE, messageId, replace);
    }

    public static String warn(String messageId)
    {
        return impl.warn(messageId);
    }

    public static String warn(String messageId, Object[] replace)
    {
        return impl.warn(messageId, replace);
    }

    /**
     * An error message that goes to the log file only.
     */
    public static void logError(String messageId, Object[] replace)
    {
        // The log line is the id, a colon and the text, e.g. id "X1" with text "failed" gives
        // "X1:failed".
        justlog(SEVERE, messageId + ":" + getString(messageId, replace));
    }

    public static void onlyLogInfo(String messageId)
    {
        justlog(INFO, messageId + ":" + getString(messageId));
    }

    public static void onlyLogInfo(String messageId, Object[] replace)
    {
        justlog(INFO, messageId + ":" + getString(messageId, replace));
    }

    /**
     * Appends the current time to the text and logs it.
     */
    public static void logTime(StringBuffer ts)
    {
        // The caller's buffer is changed: the time stays appended after the call.
        ts.append(impl.getCurrentTimeString());
        printlnOnLog(ts.toString());
    }

    public static void printStackTrace(Throwable t)
    {
        if (t == null)
            return;
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        // Stack traces go to the log at INFO and never to the console.
        impl.printlnOnLog(INFO, sw.toString());
    }

    // ---------------------------------------------------------------- levels and state

    public static void setLogLevel(int level)
    {
        impl.setLogLevel(level);
    }

    protected static void setLogFileLevel(int level)
    {
        impl.setLogFileLevel(level);
    }

    protected static void setCurrentLogLevel(int level)
    {
        impl.setCurrentLogLevel(level);
    }

    public static boolean isConsoleOutputDisabled()
    {
        return impl.getLogLevel() == OFF;
    }

    public static void disableConsoleOutput(boolean force)
    {
        impl.disableConsoleOutput(force);
    }

    public static void enableConsoleOutput(boolean force)
    {
        impl.enableConsoleOutput(force);
    }

    public static void enableConsoleOutput(int level, boolean force)
    {
        impl.enableConsoleOutput(level, force);
    }

    protected static void disableConsoleOutput()
    {
        impl.disableConsoleOutput(false);
    }

    protected static void enableConsoleOutput()
    {
        impl.enableConsoleOutput(false);
    }

    protected static void setEnableConsoleLater(boolean b)
    {
        impl.setEnableConsoleLater(b);
    }

    public static String getLogFileLocation()
    {
        return impl.getLogFileLocation();
    }

    public static String getFormatTimeStamp()
    {
        return impl.getSafeFormatTimeStamp();
    }

    /**
     * Writes out whatever the logger still holds for the standard output.
     */
    public static void flushBufferToStdOutput()
    {
        // Reads the impl's buffer directly and empties it after printing, so the same text is not
        // printed twice.
        if (impl.buff.length() > 0)
        {
            System.out.print(impl.buff.toString());
            impl.buff.setLength(0);
        }
        System.out.flush();
        System.err.flush();
    }

    /**
     * The log file for a given patch and keyword:
     * <log dir of the home>/<prefix>_<patch id>_<time stamp>.log
     */
    public static String getSpecifiedLogFileLocation(String oraHome, String pId, String prefix)
    {
        String dir;
        try
        {
            // The directory comes from OPatchACL, which is handed the impl; an
            // IllegalAccessException from it is rethrown unchecked with its message.
            dir = oracle.opatch.OPatchACL.getLogFileLocation(impl, oraHome);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e.getMessage());
        }
        StringBuffer name = new StringBuffer(dir);
        name.append(java.io.File.separator);
        // Empty or null parts are left out with their underscore: prefix "apply" and id "12345"
        // give "<dir>/apply_12345_<stamp>.log", no prefix gives "<dir>/12345_<stamp>.log".
        if (prefix != null && !prefix.equals(""))
        {
            name.append(prefix);
            name.append("_");
        }
        if (pId != null && !pId.equals(""))
        {
            // A path separator inside the id becomes '_', so on Unix "a/b" gives "a_b" and no
            // subdirectory is implied.
            name.append(pId.replace(java.io.File.separatorChar, '_'));
            name.append("_");
        }
        name.append(impl.getSafeFormatTimeStamp());
        name.append(".log");
        return name.toString();
    }

    protected static String getLogFileName()
    {
        // No underscore sits between prefix and stamp: "opatch" + "<stamp>" + ".log".
        return LOG_FILE_PREFIX + impl.getSafeFormatTimeStamp() + ".log";
    }

    /**
     * The install time as the inventory records it, e.g. 2014.Jul.09 12:00:00 UTC.
     */
    protected static String getOUIInstallTime()
    {
        // Locale.US keeps month names in English whatever the default locale is.
        return new SimpleDateFormat("yyyy.MMM.dd HH:mm:ss zzz", Locale.US).format(new Date());
    }

    protected static String getCurrentTimeString()
    {
        return impl.getCurrentTimeString();
    }

    protected static void setTimeString()
    {
        impl.setTimeString();
    }

    protected static int getWarningListLength()
    {
        return impl.getWarningListLength();
    }

    protected static void printWarningList()
    {
        impl.printWarningList();
    }

    protected static void printWarningListOnLog()
    {
        impl.printWarningListOnLog();
    }

    protected static void resetWarningList()
    {
        impl.resetWarningList();
    }

    protected static void closeLogFile()
    {
        impl.closeLogFile();
    }

    /**
     * Closes the log file on disk (so that a child process may write to it); console output
     * goes on.
     */
    protected static void closeDiskLogFile()
    {
        java.util.logging.FileHandler fh = impl.getCurrentFileHandler();
        if (fh != null)
        {
            // Removed from the logger before closing, so no record is published to a closed
            // handler.
            impl.rmHandler(fh);
            fh.close();
        }
    }

    protected static void initJavaLogger(String oraHome, String consoleLevel, String fileLevel) throws Exception
    {
        impl.initJavaLogger(oraHome, consoleLevel, fileLevel);
    }

    protected static void initJavaLogger(String oraHome, String javaFileName, String consoleLevel,
                                         String fileLevel, boolean plainFileFormat) throws Exception
    {
        impl.initJavaLogger(oraHome, javaFileName, consoleLevel, fileLevel, plainFileFormat);
    }

    protected static void initJavaLogger(String oraHome, String pId, String prefix, String consoleLevel,
                                         String fileLevel, boolean printLogFile, boolean plainFileFormat) throws Exception
    {
        impl.initJavaLogger(oraHome, pId, prefix, consoleLevel, fileLevel,
                            printLogFile, plainFileFormat);
    }

    protected static void initJavaLoggerIfUninitialized(String oraHome, String consoleLevel, String fileLevel) throws Exception
    {
        // Repeated calls leave an initialized logger as it is.
        if (!impl.isLoggerInitialized())
            impl.initJavaLogger(oraHome, consoleLevel, fileLevel);
    }

    protected static void reInitJavaLogger(String logFileLocation, String consoleLevel, String fileLevel,
                                           boolean plainFileFormat) throws Exception
    {
        impl.reInitJavaLogger(logFileLocation, consoleLevel, fileLevel, plainFileFormat);
    }

    private static boolean isVerbose()
    {
        try
        {
            // Looked up reflectively on each call and made accessible; any failure, including a
            // missing method, counts as not verbose.
            Method m = oracle.opatch.OPatchEnv.class.getDeclaredMethod("isVerbose");
            m.setAccessible(true);
            return ((Boolean) m.invoke(null)).booleanValue();
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
