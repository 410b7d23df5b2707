/*
 * Compares two inventory XML files written by lsinventory -xml. Each file is checked and parsed
 * into an InventoryInstance. Its products are reduced to a sorted map from component ID to
 * version, and its patches to a map from patch ID to unique patch ID. The two pairs of maps are
 * then diffed into a CompareOutput. The no-argument process() takes both file names from
 * OPatchEnv, prints the result and turns any difference into a VerifyFailedException, while
 * process(String, String) only returns the result.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import model.common.OUIComponent;
import model.common.Patch;

import oracle.opatch.opatchlogger.OLogger;

import org.w3c.dom.Document;

/**
 * "opatch compare a.xml b.xml": compares two inventories written by "opatch lsinventory -xml"
 * and reports the products and patches found in only one of them, and the products whose
 * versions differ.
 */
public class CompareInventorySession extends OPatchSession implements Help
{
    /**
     * The differences between two inventory XML files. Products are given as "internal-name
     * version", patches by their IDs.
     */
    public static class CompareOutput
    {
        private String firstFile;
        private String secondFile;
        /**
         * Every list starts as an empty array, not null, so isSame and toString work even if a
         * list was never set; process replaces each one with the sorted result of the comparison.
         */
        private String[] productsOnlyInFirst = new String[0];
        private String[] productsOnlyInSecond = new String[0];
        // "name: version1 / version2" for each product present in both with other versions
        private String[] productVersionDifferences = new String[0];
        /**
         * Patch lists hold bare patch IDs, so a patch with the same ID in both files is not listed
         * even if its unique patch ID differs.
         */
        private String[] patchesOnlyInFirst = new String[0];
        private String[] patchesOnlyInSecond = new String[0];

        /**
         * Package-private; process(String, String) fills the list fields directly after building
         * it.
         */
        CompareOutput(String firstFile, String secondFile)
        {
            this.firstFile = firstFile;
            this.secondFile = secondFile;
        }

        public String getFirstFile()
        {
            return firstFile;
        }

        public String getSecondFile()
        {
            return secondFile;
        }

        /**
         * A single version difference is enough to make this false, even when both inventories
         * hold the same product IDs and patch IDs.
         */
        public boolean isSame()
        {
            return productsOnlyInFirst.length == 0 && productsOnlyInSecond.length == 0
                && productVersionDifferences.length == 0
                && patchesOnlyInFirst.length == 0 && patchesOnlyInSecond.length == 0;
        }

        /**
         * All five sections are always printed, including empty ones. For example, one patch
         * present only in the second file prints "Patches only in (2) (1):" followed by that ID
         * indented by two spaces.
         */
        public String toString()
        {
            StringBuffer b = new StringBuffer();
            b.append("Comparing \"").append(firstFile).append("\" (1) with \"");
            b.append(secondFile).append("\" (2)\n\n");
            append(b, "Products only in (1)", productsOnlyInFirst);
            append(b, "Products only in (2)", productsOnlyInSecond);
            append(b, "Products with different versions (1) / (2)", productVersionDifferences);
            append(b, "Patches only in (1)", patchesOnlyInFirst);
            append(b, "Patches only in (2)", patchesOnlyInSecond);
            // The summary line is added only after the five empty sections, so a matching
            // comparison still shows every header with a count of 0.
            if (isSame()) {
                b.append("The two inventories have the same products and patches.\n");
            }
            return b.toString();
        }

        /**
         * Prints the title with the item count in parentheses, one indented item per line, and a
         * trailing blank line that separates it from the next section.
         */
        private static void append(StringBuffer b, String title, String[] items)
        {
            b.append(title).append(" (").append(items.length).append("):\n");
            for (int i = 0; i < items.length; i++) {
                b.append("  ").append(items[i]).append("\n");
            }
            b.append("\n");
        }
    }

    public CompareInventorySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public boolean helpPresent()
    {
        return true;
    }

    public void displayHelp()
    {
        displayHelp(StringResource.HELP_COMPARE_FILE);
    }

    /**
     * The command line form: compares the two files given after "compare" and prints the
     * differences. Differing inventories end with VerifyFailedException.
     */
    public void process() throws RuntimeException
    {
        CompareOutput output = process(OPatchEnv.getXMLCompare_loc1(), OPatchEnv.getXMLCompare_loc2());
        OLogger.println(output.toString());
        // The output is printed before the exception is thrown, so a failing comparison still
        // shows every list of differences.
        if (!output.isSame()) {
            throw new VerifyFailedException("The inventories in \"" + output.getFirstFile()
                                            + "\" and \"" + output.getSecondFile() + "\" differ.");
        }
    }

    public CompareOutput process(String fileName1, String fileName2) throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("CompareInventorySession::process() on ");
        buff.append(fileName1).append(" and ").append(fileName2);
        OLogger.debug(buff);

        // load rejects a missing, unreadable or non-inventory file before any comparison starts;
        // the first file is checked first, so its error is the one reported when both are bad.
        InventoryInstance inv1 = load(fileName1);
        InventoryInstance inv2 = load(fileName2);

        // A TreeMap keeps each ID once and in sorted order, so every output list comes out sorted
        // by ID; a duplicated ID within one file keeps the last value put.
        TreeMap products1 = readProducts(inv1);
        TreeMap products2 = readProducts(inv2);
        TreeMap patches1 = readPatches(inv1);
        TreeMap patches2 = readPatches(inv2);

        CompareOutput out = new CompareOutput(fileName1, fileName2);
        // The same helper is called in both directions. With true, each product is shown with its
        // version: a product with ID X and version 1.0 found only in the first file becomes "X
        // 1.0".
        out.productsOnlyInFirst = onlyIn(products1, products2, true);
        out.productsOnlyInSecond = onlyIn(products2, products1, true);
        out.patchesOnlyInFirst = onlyIn(patches1, patches2, false);
        out.patchesOnlyInSecond = onlyIn(patches2, patches1, false);

        ArrayList diffs = new ArrayList();
        // Only products present in both maps are compared here, since one-sided products are
        // already listed. Versions are compared as exact strings, so "1.0" and "1.0.0" count as
        // different.
        Iterator it = products1.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (products2.containsKey(name)) {
                String v1 = (String) products1.get(name);
                String v2 = (String) products2.get(name);
                if (!v1.equals(v2)) {
                    diffs.add(name + ": " + v1 + " / " + v2);
                }
            }
        }
        out.productVersionDifferences = (String[]) diffs.toArray(new String[diffs.size()]);
        return out;
    }

    /**
     * Returns, in a's sorted key order, each key of a that b lacks, with a space and a's value
     * appended when withValue is true.
     */
    private static String[] onlyIn(TreeMap a, TreeMap b, boolean withValue)
    {
        ArrayList l = new ArrayList();
        Iterator it = a.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (!b.containsKey(key)) {
                l.add(withValue ? key + " " + a.get(key) : key);
            }
        }
        return (String[]) l.toArray(new String[l.size()]);
    }

    private static InventoryInstance load(String fileName)
    {
        // Null and empty names both raise NotFoundException before any file access.
        if (fileName == null || fileName.equals("")) {
            throw new NotFoundException("No inventory XML file given.");
        }
        File f = new File(fileName);
        // A directory or unreadable path is reported as not found here, instead of failing later
        // inside the parser.
        if (!f.exists() || !f.isFile() || !f.canRead()) {
            throw new NotFoundException("Inventory XML file \"" + fileName
                                        + "\" does not exist or is not readable.");
        }
        Document doc;
        InventoryInstance inv;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // The parser neither loads external general or parameter entities nor expands entity
            // references, so the parse reads only the given file.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(f);
            // Only a document whose root element is named LsInventoryToXML.ROOT is read; any other
            // root leaves inv null, and the check below reports the file as not an inventory.
            inv = LsInventoryToXML.ROOT.equals(doc.getDocumentElement().getNodeName())
                  ? LsInventoryToXML.readXML(doc) : null;
        } catch (Exception e) {
            // Any parse or read failure becomes a RuntimeException naming the file and carrying
            // the original stack trace; the original exception is not set as the cause.
            RuntimeException re = new RuntimeException("Cannot read inventory XML file \"" + fileName
                                                       + "\": " + e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        // entries without the type createXML gives them are read as bare elements
        if (inv == null || !holdsOnly(inv.getComponentsList(), OUIComponent.class)
            || !holdsOnly(inv.getPatchesList(), Patch.class)) {
            // Rejecting lists with entries of another type here lets readProducts and readPatches
            // cast every entry without a ClassCastException.
            throw new RuntimeException("\"" + fileName
                                       + "\" is not an inventory XML file written by 'opatch lsinventory -xml'.");
        }
        return inv;
    }

    // Products are keyed on their internal name (the component ID), since two products may share
    // their external name.
    private static TreeMap readProducts(InventoryInstance inv)
    {
        TreeMap m = new TreeMap();
        Iterator it = inv.getComponentsList().iterator();
        while (it.hasNext()) {
            OUIComponent c = (OUIComponent) it.next();
            // A null ID or version becomes an empty string, and a second component with the same
            // ID overwrites the first.
            m.put(text(c.getId()), text(c.getVersion()));
        }
        return m;
    }

    private static TreeMap readPatches(InventoryInstance inv)
    {
        TreeMap m = new TreeMap();
        Iterator it = inv.getPatchesList().iterator();
        while (it.hasNext()) {
            Patch p = (Patch) it.next();
            // The unique patch ID is stored as the value, but the patch comparison reads only the
            // keys.
            m.put(text(p.getPatchID()), text(p.getUniquePatchID()));
        }
        return m;
    }

    /**
     * Returns true for an empty list and false at the first element that is not an instance of c;
     * a null element counts as not an instance.
     */
    private static boolean holdsOnly(List l, Class c)
    {
        Iterator it = l.iterator();
        while (it.hasNext()) {
            if (!c.isInstance(it.next())) {
                return false;
            }
        }
        return true;
    }

    private static String text(String s)
    {
        // Turning null into an empty string keeps null out of the TreeMap keys and out of the
        // version equals check.
        return s == null ? "" : s;
    }
}
