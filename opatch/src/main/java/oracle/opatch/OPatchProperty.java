/*
 * Resolves the system commands the tool runs from property entries. getLiteral merges the
 * session's properties over the bundled resource, and getCommand walks the comma-separated places
 * in the entry, substituting the Oracle Home and searching PATH for bare names. A command that
 * cannot be found is signalled with NoSuchMethodException, which hasCommand turns into false.
 * getUserProperty fails hard when its file is missing or unreadable, whereas a missing bundled
 * resource only yields empty properties. The bundled resource is read again on each lookup;
 * nothing is cached between calls.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The properties of the tool: those bundled with it (resource "properties" beside this class)
 * and those of the file given with -property_file, which take precedence. They name, among
 * others, the system commands the tool runs. A command entry lists the places to look, separated
 * by ","; %ORACLE_HOME% stands for the Oracle Home, and a bare name is looked up in PATH. The
 * first place that exists is used.
 */
public class OPatchProperty
{
    /**
     * Loaded with Class.getResourceAsStream, so the name resolves relative to this class's
     * package.
     */
    public static final String BUNDLED_PROPERTY_FILE = "properties";

    public static final String FUSER = "fuser";
    public static final String ARCHIVE = "ar";
    public static final String MAKE = "make";
    public static final String MKPATCH = "mkpatch";
    public static final String SQLPLUS = "sqlplus";
    public static final String PTLPATCH = "ptlpatch";
    public static final String PATCHGEN = "patchgen";
    public static final String JAR = "jar";
    public static final String ORACLE_BINARY = "oracle";

    private static final String OH_VARIABLE = "%ORACLE_HOME%";

    public Properties getBundledProperty()
    {
        Properties p = new Properties();
        InputStream is = OPatchProperty.class.getResourceAsStream(BUNDLED_PROPERTY_FILE);
        // A missing bundled resource is not an error: with no entries, each command lookup falls
        // back to its bare name.
        if (is == null)
        {
            OLogger.debug(new StringBuffer("OPatchProperty: no bundled property file"));
            return p;
        }
        try
        {
            p.load(is);
        }
        catch (IOException e)
        {
            // Entries loaded before a read failure may remain in p; the failure itself is only
            // logged.
            OLogger.debug(new StringBuffer("OPatchProperty: cannot read the bundled property file: "
                                           + e.getMessage()));
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
            }
        }
        return p;
    }

    /**
     * The properties of the file given with -property_file; none when no file was given.
     */
    public static Properties getUserProperty()
    {
        Properties p = new Properties();
        String fileName = OPatchEnv.getPropertyFile();
        if (fileName == null || fileName.equals(""))
            return p;
        File f = new File(fileName);
        // Unlike the bundled resource, a named file that is missing or unreadable stops the run
        // with a RuntimeException.
        if (!f.isFile())
            throw new RuntimeException("The property file \"" + fileName + "\" does not exist.");
        try
        {
            InputStream is = new FileInputStream(f);
            try
            {
                p.load(is);
            }
            finally
            {
                is.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot read the property file \"" + fileName + "\": "
                                       + e.getMessage());
        }
        return p;
    }

    /**
     * All entries of both; where both have a name, the first one's value wins.
     */
    public static Properties mergeProperties(Properties first, Properties second)
    {
        Properties merged = new Properties();
        // Copying second before first lets first overwrite shared names: first fuser=/a and second
        // fuser=/b give fuser=/a, while names found in only one are kept. A null argument
        // contributes nothing.
        copy(second, merged);
        copy(first, merged);
        return merged;
    }

    private static void copy(Properties from, Properties to)
    {
        if (from == null)
            return;
        Enumeration names = from.propertyNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            to.setProperty(name, from.getProperty(name));
        }
    }

    // ---------------------------------------------------------------- commands

    private String getLiteral(String name)
    {
        // Session properties win over bundled ones. An absent entry falls back to the command name
        // itself, so fuser with no entry is searched for as fuser in PATH.
        String value = mergeProperties(OPatchEnv.getOPatchProperties(), getBundledProperty()).getProperty(name);
        return value == null ? name : value.trim();
    }

    private String getCommand(String name, String oracleHomePath) throws NoSuchMethodException
    {
        String literal = getLiteral(name);
        String oh = oracleHomePath;
        // Without an explicit home the session's home is used; if that lookup throws,
        // %ORACLE_HOME% is replaced by an empty string.
        if (oh == null)
        {
            try
            {
                oh = OPatchEnv.getOracleHome();
            }
            catch (RuntimeException e)
            {
                oh = "";
            }
        }
        StringTokenizer st = new StringTokenizer(literal, ",");
        while (st.hasMoreTokens())
        {
            String candidate = st.nextToken().trim();
            if (candidate.equals(""))
                continue;
            // Example: with home /u01/oh the entry %ORACLE_HOME%/bin/fuser,/sbin/fuser,fuser tries
            // /u01/oh/bin/fuser, then /sbin/fuser, then fuser in each PATH directory, and the
            // first hit returns. Forward slashes become the platform separator first, so one entry
            // works on Windows too.
            candidate = candidate.replace(OH_VARIABLE, oh).replace('/', File.separatorChar);
            // A token with no separator is a bare name and only PATH is searched; a path token
            // counts if anything, file or directory, exists there.
            if (candidate.indexOf(File.separatorChar) < 0)
            {
                String found = findInPath(candidate);
                if (found != null)
                    return found;
            }
            else if (new File(candidate).exists())
            {
                return candidate;
            }
        }
        // The message carries the whole unresolved entry, so every place tried is shown.
        StringBuffer buff = new StringBuffer("Command \"");
        buff.append(name);
        buff.append("\" is not found at ");
        buff.append(literal);
        throw new NoSuchMethodException(buff.toString());
    }

    private static String findInPath(String name)
    {
        String path = System.getenv("PATH");
        if (path == null)
            return null;
        // PATH directories are tried in order; a directory with the command's name does not count,
        // only a file.
        StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
        while (st.hasMoreTokens())
        {
            File f = new File(st.nextToken(), name);
            if (f.isFile())
                return f.getPath();
            // On Windows a bare name also matches name.exe in the same directory, checked after
            // the exact name.
            if (OPatchEnv.isWindows() && new File(f.getPath() + ".exe").isFile())
                return f.getPath() + ".exe";
        }
        return null;
    }

    private boolean hasCommand(String name)
    {
        try
        {
            // Only the not-found case becomes false; any other exception from the lookup
            // propagates.
            getCommand(name, null);
            return true;
        }
        catch (NoSuchMethodException e)
        {
            OLogger.debug(new StringBuffer("OPatchProperty: " + e.getMessage()));
            return false;
        }
    }

    public String getFuserCommand() throws NoSuchMethodException
    {
        return getCommand(FUSER, null);
    }

    public boolean hasFuserCommand()
    {
        return hasCommand(FUSER);
    }

    /**
     * The getLiteral methods return the configured entry without resolving it, so they never
     * throw, even when no place in it exists.
     */
    public String getLiteralFuserCommand()
    {
        return getLiteral(FUSER);
    }

    public String getArchiveCommand() throws NoSuchMethodException
    {
        return getCommand(ARCHIVE, null);
    }

    public boolean hasArchiveCommand()
    {
        return hasCommand(ARCHIVE);
    }

    public String getLiteralArchiveCommand()
    {
        return getLiteral(ARCHIVE);
    }

    public boolean hasMakeCommand()
    {
        return hasCommand(MAKE);
    }

    public String getLiteralMakeCommand()
    {
        return getLiteral(MAKE);
    }

    public String getMkPatchCommand() throws NoSuchMethodException
    {
        return getCommand(MKPATCH, null);
    }

    public boolean hasMkPatchCommand()
    {
        return hasCommand(MKPATCH);
    }

    public String getLiteralMkPatchCommand()
    {
        return getLiteral(MKPATCH);
    }

    public boolean hasSqlplusCommand()
    {
        return hasCommand(SQLPLUS);
    }

    public String getLiteralSqlplusCommand()
    {
        return getLiteral(SQLPLUS);
    }

    public String getPtlpatchCommand() throws NoSuchMethodException
    {
        return getCommand(PTLPATCH, null);
    }

    public boolean hasPtlpatchCommand()
    {
        return hasCommand(PTLPATCH);
    }

    public String getLiteralPtlpatchCommand()
    {
        return getLiteral(PTLPATCH);
    }

    public String getPatchgenCommand() throws NoSuchMethodException
    {
        return getCommand(PATCHGEN, null);
    }

    /**
     * The only lookup that takes a home, letting %ORACLE_HOME% refer to a home other than the
     * session's; null falls back to the session's home.
     */
    public String getJarCommand(String oracleHomePath) throws NoSuchMethodException
    {
        return getCommand(JAR, oracleHomePath);
    }

    /**
     * The main binary of the home, which online patches are made against.
     */
    public String getOracleBinary() throws NoSuchMethodException
    {
        return getCommand(ORACLE_BINARY, null);
    }
}
