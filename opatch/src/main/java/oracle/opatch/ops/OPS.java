/*
 * Decides whether each Feature is on, and records an on or off choice for one. All callers share
 * the single instance and its one SupportServices. isSupport looks first at a system property,
 * then at the properties file that setSupport writes under the home's OPatch directory, then at
 * the feature's default. The file is read again on every isSupport call, so a value written by
 * setSupport is seen by the next query without any cache. The file-busy patching flag, by
 * contrast, lives only in memory for the life of the process.
 */
package oracle.opatch.ops;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchInventory;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The feature switches of the tool. A feature is supported when the system property
 * "OPatch.<FEATURE>" says so; else when the feature settings of the tool in the home
 * (<ORACLE_HOME>/OPatch/opatch_features.properties, "<FEATURE>=true|false") say so, which
 * "opatch enablecas" and "opatch disablecas" write; else by the feature's default.
 */
public class OPS
{
    /**
     * The private constructor allows no other instance, so every caller shares this one
     * SupportServices and its file-busy flag.
     */
    public static final OPS INSTANCE = new OPS();

    public static final String FEATURE_FILE = "opatch_features.properties";

    private final SupportServices services = new SupportServices();

    private OPS()
    {
    }

    public SupportServices getSupportServices()
    {
        return services;
    }

    public static class SupportServices
    {
        /**
         * Kept in memory only; setSupport never writes it, so it starts false in every run.
         */
        private boolean fileBusyPatching = false;

        public boolean isSupport(Feature feature)
        {
            // The system property wins even when the file sets the feature, e.g.
            // -DOPatch.CAS=false turns CAS off although the file holds CAS=true.
            String value = System.getProperty("OPatch." + feature.name());
            if (value == null)
            {
                value = loadSettings().getProperty(feature.name());
            }
            if (value == null)
            {
                return feature.isSupportedByDefault();
            }
            // Boolean.valueOf is true only for "true" in any case, so other text such as "yes" or
            // "1" turns the feature off rather than falling back to the default.
            return Boolean.valueOf(value.trim()).booleanValue();
        }

        /**
         * Records the feature as on or off in the tool's feature settings in the home.
         */
        public void setSupport(Feature feature, boolean support) throws IOException
        {
            File f = getSettingsFile();
            if (f == null)
            {
                throw new IOException("The Oracle Home is not known, the feature settings cannot be written.");
            }
            // The existing settings are loaded first so that writing one feature keeps the others;
            // if the file could not be read, only what was read plus this feature is written back.
            Properties p = loadSettings();
            p.setProperty(feature.name(), String.valueOf(support));
            // The mkdirs result is not checked; if the directory still does not exist, the
            // FileOutputStream on the next line throws instead.
            f.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(f);
            try
            {
                p.store(out, "OPatch feature settings");
            }
            finally
            {
                out.close();
            }
            StringBuffer buff = new StringBuffer("OPS::setSupport() ");
            buff.append(feature.name());
            buff.append("=");
            buff.append(support);
            buff.append(" in ");
            buff.append(f.getPath());
            OLogger.debug(buff);
        }

        /**
         * A patch built for in-house testing carries that mark in its inventory; such patches
         * are refused.
         */
        public boolean isInHouseTestingPatchWithUPI(PatchObject po)
        {
            PatchInventory inv = po.getPatchInventory();
            return inv != null && inv.isInHouseTestingPatch();
        }

        public void setFileBusyPatching(boolean b)
        {
            fileBusyPatching = b;
        }

        public boolean isFileBusyPatching()
        {
            return fileBusyPatching;
        }

        private File getSettingsFile()
        {
            String oh;
            try
            {
                // A runtime failure to get the home is treated like an unknown home, so reads fall
                // back to system properties and defaults, and setSupport raises IOException.
                oh = OPatchEnv.getOracleHome();
            }
            catch (RuntimeException e)
            {
                return null;
            }
            if (oh == null || oh.equals(""))
                return null;
            return new File(oh + File.separator + "OPatch" + File.separator + FEATURE_FILE);
        }

        private Properties loadSettings()
        {
            Properties p = new Properties();
            File f = getSettingsFile();
            // A missing file is not an error: the empty set leaves every feature to its system
            // property or its default.
            if (f == null || !f.isFile())
                return p;
            try
            {
                InputStream in = new FileInputStream(f);
                try
                {
                    p.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                // A read failure is only logged at debug level, and the properties loaded before
                // the failure are still returned.
                StringBuffer buff = new StringBuffer("OPS::loadSettings() cannot read ");
                buff.append(f.getPath());
                buff.append(": ");
                buff.append(e.getMessage());
                OLogger.debug(buff);
            }
            return p;
        }
    }
}
