package oracle.opatch;

import java.io.File;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.InstalledComponent;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The configuration manager (OCM) of a home: installed when <home>/ccr/bin/setupCCR exists,
 * configured when setupCCR has made <home>/ccr/bin/emCCR. The tool may carry OCM install bits in
 * its own directory (<tool dir>/ocm: ocm.zip for this platform or generic.zip, and the response
 * file utility bin/emocmrsp); with them it installs and configures OCM in the homes it patches.
 */
public class SCM
{
    private static String ccrBin(String home)
    {
        // Gives <home>/<OCM top dir>/<bin>. A null home would give a path starting with "null", so
        // the callers below test for null first.
        return home + File.separator + StringResource.OCM_TOP_LEVEL_DIR + File.separator + StringResource.OCM_BIN;
    }

    public static boolean isInstalled(String home)
    {
        if (home == null)
            return false;
        // Only the presence of setupCCR counts; it is not run or read.
        return new File(ccrBin(home), StringResource.OCM_SETUP_FILE).exists();
    }

    public static boolean isConfigured(String home)
    {
        if (home == null)
            return false;
        return new File(ccrBin(home), StringResource.OCM_CONFIGURED_FILE).exists();
    }

    /**
     * An E-Business Suite home keeps its own OCM set-up.
     */
    public static boolean isEBSHome(String oracleHomePath)
    {
        // Must be a directory; a plain file named appsutil does not count.
        return oracleHomePath != null && new File(oracleHomePath, "appsutil").isDirectory();
    }

    private static File ocmDir(String runningDir)
    {
        // An unset running directory means no bundled bits, so every check built on it is false.
        if (runningDir == null)
            return null;
        return new File(runningDir, StringResource.OCM_SUB_DIR);
    }

    /**
     * The tool carries install bits of OCM for this platform.
     */
    public static boolean isPlatformSpecific(String runningDir, String oracleHomePath)
    {
        File d = ocmDir(runningDir);
        return d != null && new File(d, StringResource.OCM_ZIP).isFile();
    }

    /**
     * The tool carries install bits of OCM (for this platform or generic).
     */
    public static boolean isOCMBundledOPatch(String runningDir, String oracleHomePath)
    {
        File d = ocmDir(runningDir);
        return d != null && (new File(d, StringResource.OCM_ZIP).isFile()
                             || new File(d, StringResource.GENERIC_ZIP).isFile());
    }

    /**
     * The utility that writes an OCM response file.
     */
    public static String getRespUtilityPath(String runningDir)
    {
        // No null check: an unset running directory yields a path starting with "null".
        return runningDir + File.separator + StringResource.OCM_SUB_DIR + File.separator
            + StringResource.OCM_BIN + File.separator + StringResource.OCM_EMOCMRSP;
    }

    public static boolean deleteResponseFile(String responseFile)
    {
        File f = new File(responseFile);
        // A file that is absent already counts as deleted. False only when it exists and cannot be
        // removed.
        return !f.exists() || f.delete();
    }

    /**
     * In a middleware home, the Oracle Home needs its own OCM when OCM is one of its components.
     */
    public static boolean needToConfigureOHInMiddleware(IIPMReadServices readServices)
    {
        if (readServices == null)
            return false;
        try
        {
            InstalledComponent[] comps = readServices.getInstalledComponents();
            // A null component array is taken as no components.
            for (int i = 0; comps != null && i < comps.length; i++)
            {
                if (StringResource.OCM_OUI_INV_COMP.equals(comps[i].getName()))
                    return true;
            }
        }
        catch (RuntimeException e)
        {
            // A failed read is logged at debug level and treated as not needing OCM.
            OLogger.debug(new StringBuffer("SCM: cannot read the components: " + e.getMessage()));
        }
        return false;
    }

    /**
     * Installs OCM from the tool's bits when the home does not have it, and configures it with
     * the response file when it is not configured.
     */
    public static void processOCM(String home) throws OCMException
    {
        // Taken from a system property. When it is unset, OCM is treated as not bundled and
        // nothing is installed.
        String runningDir = System.getProperty("OPatch.RUNNING_DIR");
        if (!isInstalled(home))
        {
            if (!isOCMBundledOPatch(runningDir, home))
            {
                OLogger.justlog(OLogger.INFO, "OPatch is not bundled with OCM install bits, OCM is not installed in " + home);
                return;
            }
            // The platform zip is preferred over the generic one. The check above guarantees one
            // of them exists, so ocmDir is not null here.
            File zip = new File(ocmDir(runningDir), isPlatformSpecific(runningDir, home)
                                ? StringResource.OCM_ZIP : StringResource.GENERIC_ZIP);
            try
            {
                ZipUtilities.unzip(zip.getPath(), home);
            }
            catch (RuntimeException e)
            {
                // Wrapped so that callers see the checked OCMException, naming the home.
                throw new OCMException("Failed to install OCM into " + home + ": " + e.getMessage());
            }
            OLogger.justlog(OLogger.INFO, "OCM installed into " + home);
        }
        // Tested after the install, so OCM installed just now is configured in the same call. An
        // already configured home runs nothing.
        if (isConfigured(home))
            return;
        String setup = ccrBin(home) + File.separator + StringResource.OCM_SETUP_FILE;
        StringBuffer cmd = new StringBuffer(setup);
        String resp = OPatchEnv.getOCMResponseFileLoc();
        // The response file is passed only when one was asked for and its location is not empty;
        // otherwise setupCCR runs without it.
        if (OPatchEnv.isOCMResponseFile() && resp != null && !resp.equals(""))
        {
            // Parts are joined with nothing between them, so the option strings must carry their
            // own spacing; trim drops what is left at the ends.
            cmd.append(StringResource.OCM_R_OPTION);
            cmd.append(resp);
        }
        cmd.append(StringResource.OCM_CAP_S_OPTION);
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(cmd.toString().trim());
        // A failed setupCCR run stops here with its error message, so success is logged only for a
        // clean run.
        if (!ret.isOK())
            throw new OCMException("Failed to configure OCM in " + home + ": " + ret.getErrorMessage());
        OLogger.justlog(OLogger.INFO, "OCM configured in " + home);
    }

    /**
     * A middleware home keeps OCM in its utils directory; the Oracle Home gets its own when it
     * needs one.
     */
    public static void processMiddlewareOCM(String mwHome, String oracleHomePath, IIPMReadServices readServices)
        throws OCMException
    {
        // The middleware home is skipped when null or empty. An exception from it stops the Oracle
        // Home step below.
        if (mwHome != null && !mwHome.equals(""))
            processOCM(mwHome + File.separator + StringResource.OCM_MW_UTILS);
        if (needToConfigureOHInMiddleware(readServices))
            processOCM(oracleHomePath);
    }
}
