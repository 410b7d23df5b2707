/*
 * Builds the lsinventory text report in one StringBuffer. process loads the inventory through the
 * shared read services, then calls the append helpers in a fixed order: homes (with -all), local
 * machine, products, patches, inactive patches and nodes. Patches are filtered by -match before
 * they are sorted, and the one patch view chosen then uses that order. The -xml option skips the
 * text report and writes the XML instead. getLastUpdateInv and getCheckSum are static helpers that
 * use only their arguments and share no state with the report.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.CRC32;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.ipm.InstalledComponent;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch lsinventory": lists the products and the interim patches recorded in the inventory of
 * the Oracle home. The report goes to the console and to a file under the log area; with -xml it
 * goes to the given XML file instead.
 */
public class LsInventorySession extends OPatchSession implements Help
{
    /**
     * Eighty dashes. It is printed to the console before the report and appended after it, so the
     * file copy ends with it too.
     */
    private static final String SEPARATOR =
        "--------------------------------------------------------------------------------";

    protected LsInventorySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public boolean helpPresent()
    {
        return true;
    }

    public void displayHelp()
    {
        displayHelp(StringResource.HELP_LSINV_FILE);
    }

    /**
     * Returns the loaded read services of the home, locking it when nobody holds the lock.
     */
    static IIPMReadServices getLoadedReadServices(String oracleHomePath) throws RuntimeException
    {
        // IPM.INSTANCE hands out one shared read-services object. The home is locked only when
        // isLocked reports false, so a lock already taken is not taken again.
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        if (!readServices.isLocked()) {
            readServices.lock(oracleHomePath);
        }
        if (!readServices.isInventoryLoaded()) {
            readServices.loadInventory(oracleHomePath);
        }
        // A second check catches a load that returned without loading the inventory, and turns it
        // into the OUI-67121 error.
        if (!readServices.isInventoryLoaded()) {
            throw new RuntimeException(OLogger.getString("OUI-67121"));
        }
        return readServices;
    }

    public void process(String oracleHomePath) throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("LsInventorySession::process() on ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);

        IIPMReadServices readServices = getLoadedReadServices(oracleHomePath);

        // With -xml nothing else is built or written: no text sections, no output file, no console
        // report. process returns right after the message.
        if (OPatchEnv.isLsinv_xml()) {
            String xmlFile = OPatchEnv.getLsinv_xml_loc();
            OutputStream os = null;
            try {
                os = new FileOutputStream(xmlFile);
                LsInventoryToXML.createXML(oracleHomePath, os);
            } catch (IOException e) {
                // The IOException becomes a RuntimeException that keeps the original stack trace,
                // so the log shows where the write failed.
                RuntimeException re = new RuntimeException("Cannot write XML file \"" + xmlFile
                                                           + "\": " + e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            } finally {
                // A failure to close is ignored, so it cannot replace the exception from a failed
                // write.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
            OLogger.println("Inventory of Oracle Home \"" + oracleHomePath
                            + "\" is written to XML file \"" + xmlFile + "\".");
            return;
        }

        StringBuffer report = new StringBuffer();

        if (OPatchEnv.isLsinv_all()) {
            appendOracleHomes(readServices, report);
        }

        appendLocalMachine(readServices, report);
        appendProducts(readServices, report, OPatchEnv.isLsinv_detail());

        // A null from the read services is treated as no patches, so filtering, sorting and the
        // "no Interim patches" message still work.
        OneOffEntry[] patches = readServices.getInstalledPatches();
        if (patches == null) {
            patches = new OneOffEntry[0];
        }
        // Filtering comes first. sortPatches reorders in place whatever array filterByMatch
        // returns: a new array with -match, otherwise the array the read services gave.
        patches = filterByMatch(patches);
        sortPatches(patches);

        // Only one view is written. -bugs_fixed wins over -group_by_date, so with both options
        // only the bug list appears. With neither, the default per-patch list is used.
        if (OPatchEnv.isSortByBugsFixed()) {
            appendBugsFixed(patches, report);
        } else if (OPatchEnv.isGroupByDate()) {
            appendPatchesByDate(oracleHomePath, patches, report);
        } else {
            report.append("\n");
            if (patches.length == 0) {
                report.append("There are no Interim patches installed in this Oracle Home \"");
                report.append(oracleHomePath).append("\".\n");
            } else {
                report.append("Interim patches (").append(patches.length).append(") :\n\n");
                for (int i = 0; i < patches.length; i++) {
                    appendPatch(oracleHomePath, patches[i], report);
                }
            }
        }

        // Inactive patches are listed under any view, each in the same detailed form as an
        // installed patch.
        if (OPatchEnv.isLsinv_inactive()) {
            OneOffEntry[] inactive = readServices.getInactivePatches();
            if (inactive == null) {
                inactive = new OneOffEntry[0];
            }
            report.append("\n");
            report.append("Inactive patches (").append(inactive.length).append(") :\n\n");
            for (int i = 0; i < inactive.length; i++) {
                appendPatch(oracleHomePath, inactive[i], report);
            }
        }

        appendNodes(readServices, report);
        report.append("\n").append(SEPARATOR).append("\n");

        // The file is written before the console output. A null path (write failed) only drops the
        // location line; the report is still printed.
        String outFile = writeOutputFile(oracleHomePath, report.toString());
        if (outFile != null) {
            OLogger.println("Lsinventory Output file location : " + outFile);
        }
        OLogger.println(SEPARATOR);
        OLogger.println(report.toString());
    }

    /**
     * Writes the report to <log dir>/lsinv/lsinventory<time>.txt; returns its path, or null when
     * it cannot be written.
     */
    private static String writeOutputFile(String oracleHomePath, String text)
    {
        // Any exception here is caught below, so a failed file write never stops the console
        // report.
        try {
            String dir = OPatchEnv.getLsInvOutputFileLocation(oracleHomePath);
            File d = new File(dir);
            // The result of mkdirs is not checked. If the directory cannot be made, the FileWriter
            // throws and the catch returns null.
            if (!d.exists()) {
                d.mkdirs();
            }
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
            // The name has a second-resolution time, so two runs within the same second write to
            // the same file name.
            File f = new File(d, "lsinventory" + fmt.format(new Date()) + ".txt");
            FileWriter fw = new FileWriter(f);
            fw.write(text);
            fw.close();
            return f.getPath();
        } catch (Exception e) {
            OLogger.debug(new StringBuffer("LsInventorySession: cannot write output file: ")
                          .append(e.getMessage()));
            return null;
        }
    }

    private static void appendOracleHomes(IIPMReadServices readServices, StringBuffer report)
    {
        OPatchSDK.OracleHome[] homes = null;
        // If the read services throw, the stack trace is logged and the section shows only its
        // headers.
        try {
            homes = readServices.getOracleHomes();
        } catch (RuntimeException e) {
            OLogger.printStackTrace(e);
        }
        if (homes == null) {
            homes = new OPatchSDK.OracleHome[0];
        }
        report.append("List of Oracle Homes:\n");
        report.append("  Name          Location\n");
        for (int i = 0; i < homes.length; i++) {
            // Padding to 14 keeps the Location column aligned. Names of 14 characters or more
            // still get one space before the location.
            report.append("   ").append(pad(homes[i].getName(), 14));
            report.append(homes[i].getLocation()).append("\n");
        }
        report.append("\n");
    }

    private static void appendLocalMachine(IIPMReadServices readServices, StringBuffer report)
    {
        report.append("Local Machine Information::\n");
        String host = IPMUtil.getLocalHostName(false);
        // A null host name is shown as "n/a".
        if (host == null) {
            host = "n/a";
        }
        report.append("Hostname: ").append(host).append("\n");
        // Both ARU lines are in one try block. If getARUID throws, neither line is written. If
        // only the description throws, the id line already appended stays.
        try {
            Integer aruId = readServices.getARUID();
            report.append("ARU platform id: ").append(aruId == null ? "n/a" : aruId.toString()).append("\n");
            report.append("ARU platform description:: ").append(readServices.getARUIDDescription()).append("\n");
        } catch (RuntimeException e) {
            OLogger.debug(new StringBuffer("LsInventorySession: no ARU information: ").append(e.getMessage()));
        }
        report.append("\n");
    }

    private static void appendProducts(IIPMReadServices readServices, StringBuffer report, boolean all)
    {
        // The all flag (from -detail) lists every installed component. Otherwise only top-level
        // ones are listed, and the heading wording follows the same flag.
        InstalledComponent[] comps = all ? readServices.getInstalledComponents()
                                         : readServices.getTopLevelInstalledComponents();
        if (comps == null) {
            comps = new InstalledComponent[0];
        }
        if (all) {
            report.append("Installed Products (").append(comps.length).append("):\n\n");
        } else {
            report.append("Installed Top-level Products (").append(comps.length).append("):\n\n");
        }
        for (int i = 0; i < comps.length; i++) {
            report.append(pad(comps[i].getName(), 60)).append(comps[i].getVersion()).append("\n");
        }
        report.append("There are ").append(comps.length).append(" products installed in this Oracle Home.\n");
    }

    private static void appendNodes(IIPMReadServices readServices, StringBuffer report)
    {
        Vector nodes = null;
        try {
            nodes = readServices.getNodeList();
        } catch (RuntimeException e) {
            OLogger.debug(new StringBuffer("LsInventorySession: no node list: ").append(e.getMessage()));
        }
        // The node section appears only for more than one node. A single node, an empty or null
        // list, or a failure adds nothing.
        if (nodes == null || nodes.size() <= 1) {
            return;
        }
        report.append("\n");
        report.append("Rac system comprising of multiple nodes\n");
        String local = "";
        // A failed lookup leaves the local name empty, so no node gets the "(local)" mark unless
        // its string form is empty.
        try {
            local = readServices.getLocalNode();
        } catch (RuntimeException e) {
            local = "";
        }
        for (int i = 0; i < nodes.size(); i++) {
            String node = String.valueOf(nodes.get(i));
            report.append("  Local node = ").append(node);
            if (node.equals(local)) {
                report.append(" (local)");
            }
            report.append("\n");
        }
    }

    /**
     * Always adds one space after s, then fills to width. For example, pad("123", 10) gives "123"
     * plus 7 spaces, 10 characters. A 12-character s gives 13 characters, and a null s gives 10
     * spaces.
     */
    private static String pad(String s, int width)
    {
        StringBuffer b = new StringBuffer(s == null ? "" : s);
        b.append(" ");
        while (b.length() < width) {
            b.append(" ");
        }
        return b.toString();
    }

    private static void appendPatch(String oracleHomePath, OneOffEntry entry, StringBuffer report)
    {
        // The patch ID is padded to 10 so the ": applied on" text lines up for IDs shorter than
        // ten characters.
        report.append("Patch  ").append(pad(entry.getID(), 10)).append(": applied on ");
        Date applied = entry.getAppliedDate();
        report.append(applied == null ? "n/a" : applied.toString()).append("\n");
        report.append("Unique Patch ID:  ").append(entry.getPSENumber()).append("\n");
        String desc = entry.getPatchDesc();
        if (desc != null && !desc.equals("")) {
            report.append("Patch description:  \"").append(desc).append("\"\n");
        }
        String created = entry.getCreationDate();
        if (created != null && !created.equals("")) {
            report.append("   Created on ").append(created);
            String zone = entry.getCreationZone();
            if (zone != null && !zone.equals("")) {
                report.append(", ").append(zone);
            }
            report.append("\n");
        }
        // The heading is always written. A null or empty bug list leaves it with no lines under
        // it.
        String[] bugs = entry.getBugIDsFixed();
        report.append("   Bugs fixed:\n");
        report.append(wrapList(bugs, "     "));

        // With -detail each patch also gets its files touched and its components. A file row
        // prints its first element, then " --> " and the second when there is one. Null or empty
        // rows are skipped.
        if (OPatchEnv.isLsinv_detail()) {
            String[][] files = entry.getFilesTouched(oracleHomePath);
            report.append("   Files Touched:\n");
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i] == null || files[i].length == 0) {
                    continue;
                }
                report.append("     ").append(files[i][0]);
                if (files[i].length > 1) {
                    report.append(" --> ").append(files[i][1]);
                }
                report.append("\n");
            }
            PatchComponent[] comps = entry.getAllComponents();
            if (comps != null && comps.length > 0) {
                report.append("   Components:\n");
                for (int i = 0; i < comps.length; i++) {
                    report.append("     ").append(comps[i].getName()).append(" ").append(comps[i].getVersion()).append("\n");
                }
            }
        }
        report.append("\n");
    }

    /**
     * Joins the items with ", " on lines that start with indent. A new line starts when the next
     * item would push the line past 78 characters and the line already holds an item. For example,
     * with a 5-space indent and 9-character items such as "1234567, ", eight items reach 77
     * characters. The ninth would make 86, so the line is flushed with its trailing space trimmed,
     * ending in ",". An item longer than 78 characters still goes on its own line. Null or empty
     * input gives an empty string.
     */
    private static String wrapList(String[] items, String indent)
    {
        StringBuffer out = new StringBuffer();
        StringBuffer line = new StringBuffer(indent);
        for (int i = 0; items != null && i < items.length; i++) {
            String item = items[i] + (i < items.length - 1 ? ", " : "");
            if (line.length() + item.length() > 78 && line.length() > indent.length()) {
                out.append(line.toString().replaceAll("\\s+$", "")).append("\n");
                line = new StringBuffer(indent);
            }
            line.append(item);
        }
        if (line.length() > indent.length()) {
            out.append(line).append("\n");
        }
        return out.toString();
    }

    /**
     * With -match, keeps the patches whose description, or the text of one of their bugs,
     * matches the regular expression given.
     */
    private static OneOffEntry[] filterByMatch(OneOffEntry[] patches)
    {
        // Without -match the same array comes back unchanged.
        if (!OPatchEnv.isLsinv_match()) {
            return patches;
        }
        String regExp = OPatchEnv.getLsInvRegExpression();
        // A missing or empty expression and one that does not compile each stop the command with
        // their own message.
        if (regExp == null || regExp.equals("")) {
            throw new RuntimeException("Option -match needs a regular expression.");
        }
        Pattern p;
        try {
            p = Pattern.compile(regExp);
        } catch (PatternSyntaxException e) {
            throw new RuntimeException("Invalid regular expression \"" + regExp + "\": " + e.getDescription());
        }
        ArrayList kept = new ArrayList();
        for (int i = 0; i < patches.length; i++) {
            OneOffEntry e = patches[i];
            // find() matches anywhere in the text, so "12" matches an ID such as "51234". Bugs are
            // checked only until the first match, and a patch is kept once any of its ID,
            // description, bug IDs or bug texts match.
            boolean found = matches(p, e.getID()) || matches(p, e.getPatchDesc());
            Bug[] bugs = e.getBugsFixed();
            for (int j = 0; !found && bugs != null && j < bugs.length; j++) {
                found = matches(p, bugs[j].getBugID()) || matches(p, bugs[j].getDesc());
            }
            if (found) {
                kept.add(e);
            }
        }
        OneOffEntry[] result = new OneOffEntry[kept.size()];
        kept.toArray(result);
        return result;
    }

    private static boolean matches(Pattern p, String s)
    {
        // A null text never matches.
        return s != null && p.matcher(s).find();
    }

    private static boolean isDescending(String order)
    {
        // "desc", " DESC" and "descending" all mean descending. Anything else, including null,
        // gives ascending order.
        return order != null && order.trim().toLowerCase().startsWith("desc");
    }

    /**
     * Compares the leading digits as numbers, cutting each ID at its first non-digit: "9" comes
     * before "10", where plain string order would put "10" first, and "123a" compares as 123. When
     * the numbers are equal ("12a" against "12b"), or an ID does not start with a digit (the parse
     * throws), string order decides.
     */
    private static int compareIds(String a, String b)
    {
        try {
            long la = Long.parseLong(a.replaceAll("[^0-9].*$", ""));
            long lb = Long.parseLong(b.replaceAll("[^0-9].*$", ""));
            if (la != lb) {
                return la < lb ? -1 : 1;
            }
        } catch (NumberFormatException e) {
        }
        return a.compareTo(b);
    }

    /**
     * -patch_id sorts by patch ID, -patch by the time the patch was applied; the option's value
     * "asc" or "desc" gives the order.
     */
    private static void sortPatches(OneOffEntry[] patches)
    {
        // -patch_id takes precedence over -patch. With neither option the array keeps its current
        // order. A patch with no applied date counts as time 0, so it comes first in ascending
        // order.
        if (OPatchEnv.isLsinv_patch_id()) {
            final boolean desc = isDescending(OPatchEnv.getLsinv_patch_id_order());
            Arrays.sort(patches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int c = compareIds(((OneOffEntry) o1).getID(), ((OneOffEntry) o2).getID());
                    return desc ? -c : c;
                }
            });
        } else if (OPatchEnv.isLsinv_patch()) {
            final boolean desc = isDescending(OPatchEnv.getLsinv_patch_order());
            Arrays.sort(patches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Date d1 = ((OneOffEntry) o1).getAppliedDate();
                    Date d2 = ((OneOffEntry) o2).getAppliedDate();
                    long t1 = d1 == null ? 0 : d1.getTime();
                    long t2 = d2 == null ? 0 : d2.getTime();
                    int c = t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
                    return desc ? -c : c;
                }
            });
        }
    }

    /**
     * -bugs_fixed: one line per bug fixed in the home, with the patch that fixes it, sorted by bug
     * number in the order given.
     */
    private static void appendBugsFixed(OneOffEntry[] patches, StringBuffer report)
    {
        // The TreeMap is keyed by bug ID and ordered with compareIds. A bug fixed by several
        // patches keeps only the last one put, which is the patch latest in the sorted array.
        final boolean desc = isDescending(OPatchEnv.getLsinv_bug_order());
        TreeMap bugs = new TreeMap(new Comparator() {
            public int compare(Object o1, Object o2) {
                int c = compareIds((String) o1, (String) o2);
                return desc ? -c : c;
            }
        });
        for (int i = 0; i < patches.length; i++) {
            Bug[] fixed = patches[i].getBugsFixed();
            for (int j = 0; fixed != null && j < fixed.length; j++) {
                String[] row = new String[] { patches[i].getID(), fixed[j].getDesc() };
                bugs.put(fixed[j].getBugID(), row);
            }
        }
        report.append("\n");
        report.append("List of Bugs fixed by Installed Patches:\n\n");
        report.append(pad("Bug", 12)).append(pad("Fixed by Patch", 16)).append("Description\n");
        Iterator it = bugs.keySet().iterator();
        while (it.hasNext()) {
            String bug = (String) it.next();
            String[] row = (String[]) bugs.get(bug);
            // Bug and patch columns are padded to 12 and 16, matching the heading.
            report.append(pad(bug, 12)).append(pad(row[0], 16));
            report.append(row[1] == null ? "" : row[1]).append("\n");
        }
    }

    /**
     * -group_by_date: the patches under the day they were applied.
     */
    private static void appendPatchesByDate(String oracleHomePath, OneOffEntry[] patches, StringBuffer report)
    {
        // The day key uses the formatter's default time zone. Patches with no applied date go
        // under "n/a".
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        LinkedHashMap groups = new LinkedHashMap();
        // The copy is sorted so the caller's array keeps its order. Sorting by time before
        // grouping makes the LinkedHashMap's keys come out oldest first. Because the object sort
        // is stable, patches with equal times keep the order sortPatches gave them, and "n/a"
        // (time 0) comes first.
        OneOffEntry[] sorted = patches.clone();
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object o1, Object o2) {
                Date d1 = ((OneOffEntry) o1).getAppliedDate();
                Date d2 = ((OneOffEntry) o2).getAppliedDate();
                long t1 = d1 == null ? 0 : d1.getTime();
                long t2 = d2 == null ? 0 : d2.getTime();
                return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        });
        for (int i = 0; i < sorted.length; i++) {
            Date d = sorted[i].getAppliedDate();
            String key = d == null ? "n/a" : fmt.format(d);
            ArrayList l = (ArrayList) groups.get(key);
            if (l == null) {
                l = new ArrayList();
                groups.put(key, l);
            }
            l.add(sorted[i]);
        }
        report.append("\n");
        // The count in the heading is the number of patches passed in, before grouping.
        report.append("Interim patches (").append(patches.length).append(") grouped by date applied:\n");
        Iterator it = groups.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            ArrayList l = (ArrayList) groups.get(key);
            report.append("\nApplied on ").append(key).append(" (").append(l.size()).append("):\n\n");
            for (int i = 0; i < l.size(); i++) {
                appendPatch(oracleHomePath, (OneOffEntry) l.get(i), report);
            }
        }
    }

    /**
     * The time, in GMT, the home's inventory was last written (comps.xml of the home).
     */
    public static String getLastUpdateInv(String oracleHomePath)
    {
        File comps = new File(oracleHomePath + File.separator + "inventory" + File.separator
                              + "ContentsXML" + File.separator + "comps.xml");
        // A missing comps.xml gives the same OUI-67121 error as an inventory that fails to load.
        if (!comps.exists()) {
            throw new RuntimeException(OLogger.getString("OUI-67121"));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // GMT makes the text independent of the machine's local time zone.
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt.format(new Date(comps.lastModified()));
    }

    /**
     * The CRC32 checksum of the file's content, as a decimal number.
     */
    public static String getCheckSum(File f) throws IOException
    {
        // Reads in 8192-byte chunks. The stream is closed in the finally block even when a read
        // throws, and that IOException reaches the caller. getValue is the unsigned 32-bit CRC as
        // a long, so the text is never negative, and an empty file gives "0".
        InputStream in = new FileInputStream(f);
        CRC32 crc = new CRC32();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                crc.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return Long.toString(crc.getValue());
    }
}
