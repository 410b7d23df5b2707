package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * One file entry of a patch's checksum.xml: the file's path in the home, its checksum ("-1" when
 * it is still to be computed) and the application directory it lives in, if any.
 */
public class ChecksumEntity
{
    private String path;
    private String checksum;
    private String appDir;

    public ChecksumEntity(String path, String checksum, String appDir)
    {
        // Null parts become empty strings, and a null checksum becomes "-1", meaning not yet
        // computed.
        this.path = path == null ? "" : path;
        this.checksum = checksum == null ? "-1" : checksum;
        this.appDir = appDir == null ? "" : appDir;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public String getAppDir()
    {
        return appDir;
    }

    /**
     * The file in the home, with the patch's application directories resolved.
     */
    public String getComputeFilePath(String oracleHomePath, PatchObject po)
    {
        // A null patch object means no application directories and an empty version.
        boolean hasAppDirs = po != null && po.getApplicationDirs() != null
                             && po.getApplicationDirs().size() > 0;
        return getComputeFilePath(oracleHomePath, hasAppDirs,
                                  po == null ? "" : po.getApplicationVersion(),
                                  po == null ? null : po.getCurrentAppVerDirs());
    }

    /**
     * The file in the home. %APP_DIR% and %VERSION% are replaced when the patch has application
     * directories: the version is the one recorded for the directory, else the given one.
     */
    public String getComputeFilePath(String oracleHomePath, boolean useAppVersion,
                                     String applicationVersion,
                                     HashMap<String, String> currentAppVerDirs)
    {
        // %ORACLE_HOME% is replaced in every case.
        String file = path.replace("%ORACLE_HOME%", oracleHomePath);
        // %APP_DIR% and %VERSION% stay literal unless the patch has application directories and
        // this entry names one.
        if (useAppVersion && appDir.length() > 0)
        {
            String version = null;
            if (currentAppVerDirs != null)
            {
                version = currentAppVerDirs.get(appDir);
            }
            // An empty recorded version also falls back to the given one; e.g. app_dir "apps/x"
            // recorded as "2.1" turns "%APP_DIR%/%VERSION%/a.jar" into "apps/x/2.1/a.jar".
            if (version == null || version.length() == 0)
            {
                version = applicationVersion == null ? "" : applicationVersion;
            }
            file = file.replace("%APP_DIR%", appDir);
            file = file.replace("%VERSION%", version);
        }
        // A relative result is taken under the home; one made absolute by %ORACLE_HOME% is kept.
        if (!new File(file).isAbsolute())
        {
            file = oracleHomePath + File.separator + file;
        }
        return PatchObjectUtil.getPlatformDependentPath(file);
    }

    /**
     * Computes the checksum of the file in the home.
     */
    public void setChecksum(String oracleHomePath, PatchObject po)
    {
        String file = getComputeFilePath(oracleHomePath, po);
        try
        {
            // On failure the old checksum stays and the IOException is wrapped in a
            // RuntimeException.
            checksum = OPatchSessionHelper.computeChecksum(file);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot compute the checksum of \"" + file + "\": "
                                       + e.getMessage());
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("[ path = ");
        sb.append(path);
        sb.append(", checksum = ");
        sb.append(checksum);
        sb.append(", app_dir = ");
        sb.append(appDir);
        sb.append(" ]");
        return sb.toString();
    }
}
