// Stand-in for the installer's platform queries: the ARU platform id and names of this machine.
package oracle.sysman.oii.oiix;

import java.util.Locale;
import java.util.Vector;

public class OiixPlatform {

    // ARU id, native library folder under oui/lib, description
    private static final Object[][] PLATFORMS = {
        {226, "linux64", "Linux x86-64"},
        {46, "linux", "Linux x86"},
        {541, "linuxaarch64", "Linux ARM 64-bit"},
        {227, "linuxppc64", "Linux on Power"},
        {610, "aix", "IBM AIX on POWER Systems (64-bit)"},
        {23, "solaris", "Oracle Solaris on SPARC (64-bit)"},
        {267, "solarisx64", "Oracle Solaris on x86-64 (64-bit)"},
        {197, "hpia64", "HP-UX Itanium"},
        {522, "mac64", "Apple Mac OS X (64-bit)"},
        {233, "win64", "Microsoft Windows x64 (64-bit)"},
        {912, "win32", "Microsoft Windows (32-bit)"},
        {0, "unknown", "Unknown platform"}
    };

    private static Object[] current() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ENGLISH);
        boolean bit64 = arch.contains("64") || arch.equals("s390x");
        int id = 0;
        if (os.startsWith("linux")) {
            if (arch.equals("aarch64")) {
                id = 541;
            } else if (arch.startsWith("ppc")) {
                id = 227;
            } else {
                id = bit64 ? 226 : 46;
            }
        } else if (os.startsWith("aix")) {
            id = 610;
        } else if (os.startsWith("sunos") || os.startsWith("solaris")) {
            id = arch.startsWith("sparc") ? 23 : 267;
        } else if (os.startsWith("hp-ux")) {
            id = 197;
        } else if (os.startsWith("mac")) {
            id = 522;
        } else if (os.startsWith("windows")) {
            id = bit64 ? 233 : 912;
        }
        for (int i = 0; i < PLATFORMS.length; i++) {
            if (((Integer) PLATFORMS[i][0]).intValue() == id) {
                return PLATFORMS[i];
            }
        }
        return PLATFORMS[PLATFORMS.length - 1];
    }

    public static int getCurrentPlatform() {
        return ((Integer) current()[0]).intValue();
    }

    public static String getCurrentPlatformDirectoryName() {
        return (String) current()[1];
    }

    /** The platform's description, e.g. "Linux x86-64". */
    public static String getCurrentPlatformOSName() {
        return (String) current()[2];
    }

    /** The ids of the platforms whose software runs here: this one and its 32-bit form. */
    public static Vector getCurrentPlatformVector() {
        Vector v = new Vector();
        int id = getCurrentPlatform();
        v.add(Integer.valueOf(id));
        if (id == 226) {
            v.add(Integer.valueOf(46));
        } else if (id == 233) {
            v.add(Integer.valueOf(912));
        }
        return v;
    }
}
