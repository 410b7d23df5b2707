// Stand-in for the installer's lookup of the inventory pointer file (oraInst.loc) and the central inventory.
package oracle.sysman.oii.oiip.oiipg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.sysman.oii.oiix.OiixPlatform;

public class OiipgPropertyLoader {

    public OiipgPropertyLoader() {
    }

    /**
     * The pointer file in use: the system property oracle.installer.invPtrLoc (set from
     * -invPtrLoc) when it is not empty, else the platform's default (the same
     * choice as the tool's own OPatchEnv.getDefault_OraInst).
     */
    public static String getUnixPtrFileLoc() {
        String ptr = System.getProperty("oracle.installer.invPtrLoc");
        if (ptr != null && ptr.length() > 0) {
            return ptr;
        }
        switch (OiixPlatform.getCurrentPlatform()) {
            case 46:
            case 198:
            case 227:
            case 610:
                return "/etc/oraInst.loc";
            default:
                return "/var/opt/oracle/oraInst.loc";
        }
    }

    /**
     * The central inventory folder named by inventory_loc in the pointer file, or "" when the
     * file or the entry is missing. A relative inventory_loc is taken from the pointer file's
     * folder.
     */
    public String getLocationFileLoc(String ptrFile) {
        if (ptrFile == null || ptrFile.length() == 0) {
            return "";
        }
        File f = new File(ptrFile);
        Properties prop = new Properties();
        try {
            InputStream in = new FileInputStream(f);
            try {
                prop.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
        String loc = prop.getProperty("inventory_loc");
        if (loc == null || loc.trim().length() == 0) {
            return "";
        }
        File inv = new File(loc.trim());
        if (!inv.isAbsolute()) {
            inv = new File(f.getAbsoluteFile().getParentFile(), loc.trim());
        }
        return inv.getAbsolutePath();
    }

    public String getLocationFileLoc() {
        return getLocationFileLoc(getUnixPtrFileLoc());
    }
}
