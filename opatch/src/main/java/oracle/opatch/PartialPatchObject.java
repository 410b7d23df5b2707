/*
 * Loads a map file into a Properties object and turns it into the two metadata files of a patch.
 * loadBaptaFile should run first: it fills the properties and rejects a file without a patch_id.
 * createPatchMetadata then creates the directories, builds inventory.xml and actions.xml as text
 * with values passed through XMLConverter, and writes both files. List values such as bugs and
 * files are comma-separated and trimmed, and missing keys fall back to defaults.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.opatch.opatchlogger.OLogger;

/**
 * A patch known only by its files and a map file, as handed to OPatchSDK.checkConflict. The map
 * file is a properties file:
 * <pre>
 * patch_id=12345
 * unique_patch_id=67890          (optional)
 * bugs=111,222                   (bug numbers)
 * component=oracle.rdbms:11.2.0.4.0
 * platform=226                   (ARU id, optional; generic when absent)
 * files=lib/libx.so,bin/y        (files the patch copies, relative to the home)
 * </pre>
 * createPatchMetadata writes the inventory.xml and actions.xml of the patch under
 * <base dir>/<patch id>/etc/config, with an empty files directory beside, so that it loads as an
 * ordinary patch.
 */
public class PartialPatchObject
{
    /**
     * Filled only by loadBaptaFile; loading a second file adds its keys and overwrites the keys
     * already loaded.
     */
    private Properties map = new Properties();

    public PartialPatchObject()
    {
    }

    public void loadBaptaFile(String mapFile) throws IOException
    {
        InputStream in = new FileInputStream(mapFile);
        try
        {
            map.load(in);
        }
        finally
        {
            // The stream is closed in finally, so a read error does not leave the file open.
            in.close();
        }
        // Checked after loading, so a blank or whitespace-only patch_id is rejected, while the
        // properties already read stay in the map.
        if (getPatchID().length() == 0)
        {
            throw new IOException("The map file \"" + mapFile + "\" has no patch_id.");
        }
    }

    public String getPatchID()
    {
        return map.getProperty("patch_id", "").trim();
    }

    private String[] list(String key)
    {
        // An absent or blank key gives an empty array rather than {""}. Otherwise each item is
        // trimmed, so "111, 222" gives {"111", "222"}. An empty item between commas stays "",
        // while split drops trailing empty items.
        String v = map.getProperty(key, "").trim();
        if (v.length() == 0)
        {
            return new String[0];
        }
        String[] items = v.split(",");
        for (int i = 0; i < items.length; i++)
        {
            items[i] = items[i].trim();
        }
        return items;
    }

    private static String esc(String s)
    {
        return XMLConverter.getXMLString(s);
    }

    /**
     * Writes etc/config/inventory.xml and actions.xml of the patch under baseDir/<patch id>.
     */
    public void createPatchMetadata(String baseDir) throws IOException
    {
        String patchDir = baseDir + File.separator + getPatchID();
        File config = new File(PatchObject.getEtcConfigPath(patchDir));
        // mkdirs also creates any missing parents. An existing config directory is reused, and the
        // writes below replace any files in it.
        if (!config.exists() && !config.mkdirs())
        {
            throw new IOException("Cannot create \"" + config.getPath() + "\"");
        }
        // a patch location is recognised by its etc and files entries
        new File(patchDir, "files").mkdirs();
        String comp = map.getProperty("component", "unknown:0").trim();
        String compName = comp;
        String compVersion = "0";
        // The version is whatever follows the last colon, so "oracle.rdbms:11.2.0.4.0" gives the
        // name oracle.rdbms and the version 11.2.0.4.0. With no colon, or a colon only at position
        // 0 as in ":5", the whole value is the name and the version is "0".
        int colon = comp.lastIndexOf(':');
        if (colon > 0)
        {
            compName = comp.substring(0, colon);
            compVersion = comp.substring(colon + 1);
        }

        StringBuffer inv = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        inv.append("<").append(StringResource.XML_INVENTORY).append(">\n");
        inv.append("  <patch_id number=\"").append(esc(getPatchID())).append("\"/>\n");
        String upi = map.getProperty("unique_patch_id", "").trim();
        // The unique_patch_id element is written only when the key has a non-blank value.
        if (upi.length() > 0)
        {
            inv.append("  <unique_patch_id>").append(esc(upi)).append("</unique_patch_id>\n");
        }
        inv.append("  <base_bugs>\n");
        String[] bugs = list("bugs");
        for (int i = 0; i < bugs.length; i++)
        {
            // Each bug gets an empty description; with no bugs, base_bugs is written empty.
            inv.append("    <bug number=\"").append(esc(bugs[i]));
            inv.append("\" description=\"\"/>\n");
        }
        inv.append("  </base_bugs>\n");
        inv.append("  <required_components>\n");
        inv.append("    <component internal_name=\"").append(esc(compName));
        inv.append("\" version=\"").append(esc(compVersion)).append("\" opt_req=\"R\"/>\n");
        inv.append("  </required_components>\n");
        // With no platform key, the first GENERIC_PLATFORM_ID entry is used; the platform name
        // attribute is always left empty.
        String platform = map.getProperty("platform", StringResource.GENERIC_PLATFORM_ID[0]).trim();
        inv.append("  <os_platforms>\n    <platform name=\"\" id=\"");
        inv.append(esc(platform)).append("\"/>\n  </os_platforms>\n");
        inv.append("</").append(StringResource.XML_INVENTORY).append(">\n");
        write(PatchObject.getInventoryFilePath(patchDir), inv.toString());

        StringBuffer act = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        act.append("<oneoff_actions>\n");
        // The component name becomes the element tag itself and is not escaped, so it must be a
        // valid XML name; only the version is escaped.
        act.append("  <").append(compName).append(" version=\"").append(esc(compVersion));
        act.append("\" opt_req=\"R\">\n");
        String[] files = list("files");
        for (int i = 0; i < files.length; i++)
        {
            // Backslashes become slashes. The part after the last slash is the name and the part
            // before it goes under %ORACLE_HOME%, so "lib/libx.so" gives the name libx.so and the
            // path %ORACLE_HOME%/lib, and "y" gives the path %ORACLE_HOME%. file_name keeps the
            // whole relative path.
            String f = files[i].replace('\\', '/');
            int slash = f.lastIndexOf('/');
            String name = slash < 0 ? f : f.substring(slash + 1);
            String path = slash < 0 ? "%ORACLE_HOME%" : "%ORACLE_HOME%/" + f.substring(0, slash);
            act.append("    <copy name=\"").append(esc(name)).append("\" path=\"");
            act.append(esc(path)).append("\" file_name=\"").append(esc(f)).append("\"/>\n");
        }
        act.append("  </").append(compName).append(">\n");
        act.append("</oneoff_actions>\n");
        write(PatchObject.getActionFilePath(patchDir), act.toString());

        OLogger.debug(new StringBuffer("PartialPatchObject: created the metadata of patch "
                                       + getPatchID() + " under " + patchDir));
    }

    private static void write(String file, String text) throws IOException
    {
        // FileWriter truncates any existing file, and the writer is closed in finally even when
        // writing fails.
        FileWriter w = new FileWriter(file);
        try
        {
            w.write(text);
        }
        finally
        {
            w.close();
        }
    }
}
