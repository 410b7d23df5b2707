/*
 * Answers the middleware-home util commands by listing what a middleware home holds and by running
 * prerequisite checks across its Oracle homes. Homes come from the central inventory read services
 * and are kept only when their canonical path lies under the canonical middleware home. Domains
 * come from the domain registry XML or, when it is absent, from the user_projects/domains
 * directories. checkApplicable and checkInstalledOneOffs both get their homes from homesToCheck,
 * which falls back to the single given home, and both print only the failure details. Every method
 * is static and reads its inputs from OPatchEnv, so those options must be set before any call.
 */
package oracle.opatch.opatchutil;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The util commands of a middleware home: lsdomains and lshomes (the domains and the Oracle
 * homes of the middleware home), checkApplicable (-ph: the homes the patch applies to) and
 * checkInstalledOneOffs (-id: the homes the patches are installed in).
 */
public class OPatchFmwPointer
{
    private OPatchFmwPointer()
    {
    }

    /**
     * The existing Oracle homes registered in the central inventory of the given home. With a
     * middleware home given, only the homes inside it; with fromCentralInventory false, the
     * directories of the middleware home that have an inventory of their own.
     */
    public static String[] getValidOracleHomesFromMwHome(String oracleHomePath, boolean fromCentralInventory,
                                                         String middlewareHome)
    {
        // Collects raw location strings in inventory order; duplicates are dropped by exact
        // string, so two spellings of one directory both stay.
        ArrayList homes = new ArrayList();
        // An empty value means no middleware home: the prefix filter below is turned off for the
        // central inventory, and the directory scan finds no homes.
        String mw = canonical(middlewareHome);
        if (fromCentralInventory) {
            IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
            OPatchSDK.OracleHome[] invHomes = readServices.getOracleHomes();
            for (int i = 0; invHomes != null && i < invHomes.length; i++) {
                String loc = invHomes[i].getLocation();
                // Inventory entries without a location, or whose directory no longer exists on
                // disk, are skipped.
                if (loc == null || !new File(loc).isDirectory()) {
                    continue;
                }
                // Both sides are canonical so links and relative parts don't hide a match; with
                // middleware home /u01/mw, /u01/mw/oh1 is kept and /u02/oh1 is skipped.
                if (!mw.equals("") && !canonical(loc).startsWith(mw)) {
                    continue;
                }
                if (!homes.contains(loc)) {
                    homes.add(loc);
                }
            }
        } else if (!mw.equals("")) {
            File[] dirs = new File(mw).listFiles();
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                // Without the central inventory, a direct child of the middleware home counts as a
                // home only if it has an inventory subdirectory; deeper levels are not searched.
                if (new File(dirs[i], "inventory").isDirectory()) {
                    homes.add(dirs[i].getPath());
                }
            }
        }
        // Gives an empty array, never null, when nothing qualifies, so callers can read its length
        // directly.
        return (String[]) homes.toArray(new String[homes.size()]);
    }

    public static void lshomes() throws RuntimeException
    {
        String mw = OPatchEnv.getMiddlewareHome();
        // The count printed is taken after the middleware filter and the duplicate removal.
        String[] homes = getValidOracleHomesFromMwHome(OPatchEnv.getOracleHome(), true, mw);
        OLogger.println("Oracle Homes of Middleware Home \"" + mw + "\" (" + homes.length + "):");
        for (int i = 0; i < homes.length; i++) {
            OLogger.println("  " + homes[i]);
        }
    }

    public static void lsdomains() throws RuntimeException
    {
        String mw = OPatchEnv.getMiddlewareHome();
        ArrayList domains = getDomains(mw);
        OLogger.println("Domains of Middleware Home \"" + mw + "\" (" + domains.size() + "):");
        for (int i = 0; i < domains.size(); i++) {
            OLogger.println("  " + domains.get(i));
        }
    }

    /**
     * The domains listed in <MW_HOME>/domain-registry.xml, else the directories of
     * <MW_HOME>/user_projects/domains.
     */
    public static ArrayList getDomains(String mw) throws RuntimeException
    {
        ArrayList domains = new ArrayList();
        // The registry wins whenever it exists as a file, even if it names no domains; the
        // directory scan runs only when it is absent.
        File registry = new File(mw, "domain-registry.xml");
        if (registry.isFile()) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External general and parameter entities are turned off so the parse reads the
                // registry file alone.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(registry);
                NodeList l = doc.getElementsByTagName("domain");
                for (int i = 0; i < l.getLength(); i++) {
                    // DOM returns an empty string for a missing attribute, so domain elements
                    // without a location are left out.
                    String loc = ((Element) l.item(i)).getAttribute("location");
                    if (loc != null && !loc.equals("")) {
                        domains.add(loc);
                    }
                }
            } catch (Exception e) {
                // Any parser or I/O failure becomes a RuntimeException that carries the registry
                // path and the parser's message.
                throw new RuntimeException("Cannot read \"" + registry.getPath() + "\": " + e.getMessage());
            }
        } else {
            // Every subdirectory of user_projects/domains counts as a domain; plain files are
            // ignored and a missing folder gives an empty list.
            File[] dirs = new File(mw, "user_projects" + File.separator + "domains").listFiles();
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                if (dirs[i].isDirectory()) {
                    domains.add(dirs[i].getPath());
                }
            }
        }
        return domains;
    }

    public static void checkApplicable(String oracleHomePath) throws RuntimeException
    {
        String patchLoc = OPatchEnv.getPatchloc();
        PatchObject po = NodeUtil.loadPatch(patchLoc);
        String[] homes = homesToCheck(oracleHomePath);
        int applicable = 0;
        for (int i = 0; i < homes.length; i++) {
            PrereqResult res = PrereqAPI.checkApplicable(homes[i], new PatchObject[] { po });
            // A home counts as applicable only on PASSED; any other status counts as not
            // applicable, and its details are printed.
            boolean ok = res.getResult() == PrereqResult.ExecuteStatus.PASSED;
            if (ok) {
                applicable++;
            }
            OLogger.println("Patch " + po.getPatchID() + " is " + (ok ? "" : "not ")
                            + "applicable to Oracle Home \"" + homes[i] + "\".");
            printDetails(ok, res);
        }
        // The summary covers every home checked: for example, 2 passing out of 3 prints
        // "applicable to 2 of 3 Oracle Home(s)".
        OLogger.println("Patch " + po.getPatchID() + " is applicable to " + applicable + " of "
                        + homes.length + " Oracle Home(s).");
    }

    public static void checkInstalledOneOffs(String oracleHomePath) throws RuntimeException
    {
        String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
        // Patch IDs are required, and the check stops before it touches any home when -id gave
        // none.
        if (ids == null || ids.length == 0) {
            throw new RuntimeException("Please use -id to give the patch ID(s).");
        }
        String[] homes = homesToCheck(oracleHomePath);
        for (int i = 0; i < homes.length; i++) {
            Vector installed = new Vector();
            Vector notInstalled = new Vector();
            // PrereqAPI fills the two vectors, which start empty for each home so results don't
            // carry over; they print in list form, such as [123, 456].
            PrereqResult res = PrereqAPI.checkInstalledOneOffs(homes[i], ids, installed, notInstalled);
            OLogger.println("Oracle Home \"" + homes[i] + "\":");
            OLogger.println("  installed: " + installed);
            OLogger.println("  not installed: " + notInstalled);
            printDetails(res.getResult() == PrereqResult.ExecuteStatus.PASSED, res);
        }
    }

    private static String[] homesToCheck(String oracleHomePath)
    {
        String mw = OPatchEnv.getMiddlewareHome();
        String[] homes = new String[0];
        // Middleware homes are used only for a BEA home with a middleware home set; otherwise, or
        // when the search finds none, only the given home is checked.
        if (OPatchEnv.isBeaHome() && mw != null && !mw.equals("")) {
            homes = getValidOracleHomesFromMwHome(oracleHomePath, true, mw);
        }
        if (homes.length == 0) {
            homes = new String[] { oracleHomePath };
        }
        return homes;
    }

    private static void printDetails(boolean ok, PrereqResult res)
    {
        // Details appear only for a failed check, so each passing home prints a single line.
        if (ok) {
            return;
        }
        Vector details = res.getResultDetails();
        for (int i = 0; details != null && i < details.size(); i++) {
            OLogger.println("    " + details.get(i));
        }
    }

    private static String canonical(String path)
    {
        // Null or blank input maps to the empty string, which callers treat as no middleware home.
        if (path == null || path.trim().equals("")) {
            return "";
        }
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception e) {
            // When canonical resolution fails, the absolute path is used so the prefix test still
            // compares full paths.
            return new File(path).getAbsolutePath();
        }
    }
}
