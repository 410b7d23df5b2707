/*
 * Prints the OPatch version of this tool or of a list of homes, optionally checks each against a
 * required version, and optionally checks this tool against a patch's minimum. process takes the
 * homes from -ohs, or from the inventory when -all is given, and reads each home's version file. A
 * failed version check is recorded as exit code 1 without stopping the loop.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The extended "opatch version" command (the plain one is answered by OPatch itself):
 * -all shows the OPatch version of every home of the central inventory, -ohs h1,h2 that of the
 * given homes, -v2c n.n.n checks those versions against n.n.n, and -ph p checks this OPatch
 * against the minimum OPatch version the patch p needs.
 */
public class VersionSession extends OPatchSession implements Help
{
    protected VersionSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public boolean helpPresent()
    {
        return true;
    }

    public void displayHelp()
    {
        displayHelp(StringResource.HELP_VERSION_FILE);
    }

    public void process(String oracleHomePath) throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("VersionSession::process() on ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);

        String ownVersion = getVersion();
        String v2c = OPatchEnv.getVersionV2c();
        String[] ohs = OPatchEnv.getVersionOhs();
        boolean all = OPatchEnv.isVersionAll();
        String patchLoc = OPatchEnv.getPatchloc();

        ArrayList homes = new ArrayList();
        // -ohs wins over -all; empty names in it are skipped.
        if (ohs != null && ohs.length > 0) {
            for (int i = 0; i < ohs.length; i++) {
                if (ohs[i] != null && !ohs[i].equals("")) {
                    homes.add(ohs[i]);
                }
            }
        } else if (all) {
            IIPMReadServices readServices = LsInventorySession.getLoadedReadServices(oracleHomePath);
            OPatchSDK.OracleHome[] invHomes = readServices.getOracleHomes();
            // Every inventory home is listed, whether or not it has OPatch.
            for (int i = 0; invHomes != null && i < invHomes.length; i++) {
                homes.add(invHomes[i].getLocation());
            }
        }

        boolean failed = false;
        // With no homes, only this tool's own version is printed and checked.
        if (homes.size() == 0) {
            OLogger.println("OPatch Version: " + ownVersion);
            if (v2c != null && !v2c.equals("")) {
                failed = !printCheck(oracleHomePath, ownVersion, v2c);
            }
        } else {
            for (int i = 0; i < homes.size(); i++) {
                String home = (String) homes.get(i);
                String ver = getOPatchVersion(home);
                // A home with no version file that is the home being worked on shows this tool's
                // version.
                if (ver.equals("n/a") && samePath(home, oracleHomePath)) {
                    ver = ownVersion;
                }
                OLogger.println("Oracle Home: " + home + "    OPatch Version: " + ver);
                if (v2c != null && !v2c.equals("")) {
                    if (!printCheck(home, ver, v2c)) {
                        failed = true;
                    }
                }
            }
        }

        // The success line is printed only when the minimum-version check returns without
        // throwing.
        if (patchLoc != null && !patchLoc.equals("")) {
            PatchObject po;
            try {
                po = PatchObject.getInstance(patchLoc);
            } catch (Exception e) {
                RuntimeException re = new RuntimeException("Cannot load the patch at \""
                                                           + patchLoc + "\": " + e.getMessage());
                // The load failure is rethrown unchecked, keeping the original stack trace.
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            OPatchSessionHelper.checkMinOPatchVersions(new PatchObject[] { po }, ownVersion);
            OLogger.println("OPatch version " + ownVersion + " meets the minimum OPatch version of patch "
                            + po.getPatchID() + ".");
        }

        // A failed -v2c check on any home ends with exit code 1.
        if (failed) {
            OPatchEnv.setOpatchExitCode(1);
        }
    }

    private static boolean samePath(String a, String b)
    {
        // Canonical paths let "/u01/oh/" and "/u01/./oh" match; if resolving fails the raw strings
        // are compared.
        try {
            return new File(a).getCanonicalPath().equals(new File(b).getCanonicalPath());
        } catch (Exception e) {
            return a.equals(b);
        }
    }

    private static boolean printCheck(String home, String ver, String v2c)
    {
        // Both an unknown version and a lower one count as failures.
        int c = compare(ver, v2c);
        if (c == Integer.MIN_VALUE) {
            OLogger.println("  The OPatch version of \"" + home + "\" is not known.");
            return false;
        }
        if (c >= 0) {
            OLogger.println("  OPatch version " + ver + " is at least version " + v2c + ".");
            return true;
        }
        OLogger.println("  OPatch version " + ver + " is lower than version " + v2c + ".");
        return false;
    }

    /**
     * Compares two dotted versions part by part; Integer.MIN_VALUE when v1 is not a version.
     */
    static int compare(String v1, String v2)
    {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        int n = Math.max(a.length, b.length);
        try {
            for (int i = 0; i < n; i++) {
                int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
                int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
                // The first differing part decides, so later parts are not parsed: "1.x" against
                // "2.0" gives -1.
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric part in either string, reached before any difference, ends here; "n/a"
            // against anything gives Integer.MIN_VALUE.
            return Integer.MIN_VALUE;
        }
        return 0;
    }

    /**
     * The OPatch version installed in a home: the OPATCH_VERSION entry of
     * <home>/OPatch/version.txt, or "n/a".
     */
    static String getOPatchVersion(String home)
    {
        File f = new File(home + File.separator + "OPatch" + File.separator + "version.txt");
        if (!f.exists()) {
            return "n/a";
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
            String line;
            while ((line = br.readLine()) != null) {
                // The first line starting with OPATCH_VERSION that has a colon wins;
                // "OPATCH_VERSION:12.2.0.1.21" gives "12.2.0.1.21". Lines without a colon are
                // passed over.
                if (line.startsWith("OPATCH_VERSION")) {
                    int idx = line.indexOf(':');
                    if (idx >= 0) {
                        return line.substring(idx + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            // A read failure is only logged and yields "n/a".
            OLogger.debug(new StringBuffer("VersionSession: cannot read ").append(f.getPath()));
        } finally {
            if (br != null) {
                try {
                    // Close failures are ignored; they cannot change the value returned.
                    br.close();
                } catch (Exception e) {
                }
            }
        }
        return "n/a";
    }
}
