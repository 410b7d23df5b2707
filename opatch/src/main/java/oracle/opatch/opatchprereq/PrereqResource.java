package oracle.opatch.opatchprereq;

import java.io.File;

import oracle.opatch.OPatchEnv;
import oracle.opatch.StringResource;

/**
 * Fixed names and paths the prereq checks look for, relative to the Oracle home or to a patch.
 */
public class PrereqResource
{
    /** Installer jars that must be present; the first one holds the OUIVersion bundle. */
    public static final String[] reqdLibs = StringResource.REQUIRED_JLIBS;

    public static final String[] GENERIC_PLATFORM_ID = StringResource.GENERIC_PLATFORM_ID;

    /**
     * Like the other paths here this one is relative and joined with File.separator, so it has to
     * be resolved against a base directory.
     */
    public static final String JDK_BIN_PATH = StringResource.JDK_DIRECTORY + File.separator + "bin";

    /** The installer's library directory of a NextGen home. */
    public static final String OUI_JLIB_PATH = "oui" + File.separator + StringResource.NG_JLIB_DIR;

    public static final String CUSTOM_SCRIPTS_PATH = "custom" + File.separator + "scripts";

    private PrereqResource()
    {
    }

    public static String getInventoryContentsXML()
    {
        return "inventory" + File.separator + StringResource.CONTENTS_XML;
    }

    public static String getPreScriptFileName()
    {
        // Only the Windows names carry the .bat extension. The platform is checked again on every
        // call.
        return OPatchEnv.isWindows() ? "pre.bat" : "pre";
    }

    public static String getPostScriptFileName()
    {
        return OPatchEnv.isWindows() ? "post.bat" : "post";
    }
}
