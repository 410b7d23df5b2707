package oracle.opatch;

import java.util.ResourceBundle;

import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiVersion;

public class OUIVersion
{
    protected static OiiiVersion getVerObj(String version)
    {
        return new OiiiVersion(version);
    }

    protected static String maskLastVersionDigit(String input)
    {
        return OiiiVersion.maskLastVersionDigit(input);
    }

    /**
     * Reads INSTALLER_VERSION from the OUIVersion resource bundle; any failure, including a
     * missing bundle or key, yields null.
     */
    private static OiiiVersion getCurrentOUIVersion()
    {
        OiiiVersion ver = null;

        try
        {
            ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
            ver = new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));
        }
        catch (Throwable e)
        {
        }

        return ver;
    }

    /**
     * Returns "n/a" when the OUI version cannot be determined.
     */
    public static String getOUIVersion()
    {
        String version = "n/a";

        try
        {
            OiiiVersion curVer = getCurrentOUIVersion();

            if (curVer != null)
            {
                version = curVer.getVerString();
            }

        }
        catch (Throwable e)
        {
        }

        return version;
    }

    /**
     * <PRE>
     * Returns true if target has 10.2 or higher version of OUI . 
     * If version is something like 9.2 , then it returns false.
     * 
     * Returns false if target has lower version of OUI like 9.2 or if it cant 
     * find the OUI version.
     * </PRE>
     */

    public static boolean isOUICompatible()
    {
        boolean compat = false;
        StringBuffer buff = new StringBuffer("OUIVersion::isOUICompatible()\n");

        try
        {
            OiiiVersion reqVer = new OiiiVersion("10.2");

            OiiiVersion curVer = getCurrentOUIVersion();

            buff = new StringBuffer(" reqVer = ");
            buff.append(reqVer.getVerString());
            OLogger.debug(buff);

            if (curVer != null)
            {
                buff = new StringBuffer(" curVer = ");
                buff.append(curVer.getVerString());
                OLogger.debug(buff);

                boolean curLaterThan = curVer.laterThan(reqVer);
                boolean curEqual = curVer.equals(reqVer);

                // Compatible means the current version is later than or equal to 10.2. Any
                // exception leaves compat false, so unknown versions count as incompatible.
                compat = curVer.laterThan(reqVer) || curVer.equals(reqVer);

                buff = new StringBuffer(" Current Ver later than required? :");
                buff.append(curLaterThan);
                OLogger.debug(buff);

                buff = new StringBuffer(" Current Ver equals required? :");
                buff.append(curEqual);
                OLogger.debug(buff);
            }

        }
        catch (Throwable e)
        {
        }

        return compat;
    }

    /**
     * Returns true if the OUI version installed in the environment is the
     * specified inputOUIVersion, or later than that, else it returns false.
     * 
     * Use this API only for code which enables OPatch to understand abstract
     * OUI errors, and not for code that has anything to do with patches or
     * prereqs.
     */

    public static boolean isOUIGoodForErrEnvVar(String inputOUIVersion)
    {
        boolean compat = false;
        StringBuffer buff = new StringBuffer(
                "OUIVersion::isOUIGoodForErrEnvVar()\n");

        try
        {
            OiiiVersion reqVer = new OiiiVersion(inputOUIVersion);

            OiiiVersion curVer = getCurrentOUIVersion();

            buff = new StringBuffer(" reqVer For using getEnv() = ");
            buff.append(reqVer.getVerString());
            OLogger.debug(buff);

            if (curVer != null)
            {
                buff = new StringBuffer(" curVer = ");
                buff.append(curVer.getVerString());
                OLogger.debug(buff);

                boolean curLaterThan = curVer.laterThan(reqVer);
                boolean curEqual = curVer.equals(reqVer);

                // Same later-or-equal test against the caller's version; an unparsable
                // inputOUIVersion throws into the catch and returns false.
                compat = curVer.laterThan(reqVer) || curVer.equals(reqVer);

                buff = new StringBuffer(" Current Ver later than required? :");
                buff.append(curLaterThan);
                OLogger.debug(buff);

                buff = new StringBuffer(" Current Ver equals required? :");
                buff.append(curEqual);
                OLogger.debug(buff);
            }

        }
        catch (Throwable e)
        {
        }

        return compat;
    }

}
