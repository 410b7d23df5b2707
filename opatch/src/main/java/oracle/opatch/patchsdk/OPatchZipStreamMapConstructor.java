/*
 * Reads each entry of a patch zip stream once, buffers its bytes and sorts them into a map keyed
 * by the ZipStringResource and OPatchZipStringResource constants. The first entry name, with
 * backslashes turned into slashes, fixes the top directory. Single-file keys match names relative
 * to that directory. Inventory and actions files are collected at any depth below an /etc/config/
 * folder. After the stream ends, each directory holding both files is parsed into a PatchObject
 * under PATCHESMAP.
 */
package oracle.opatch.patchsdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Reads a patch zip into the map of ZipStringResource and OPatchZipStringResource. The first
 * path segment of the zip's entries is the patch's top directory.
 */
public class OPatchZipStreamMapConstructor implements ZipStreamMapConstructor {

    /**
     * The leading slash means a config folder matches only below some directory, e.g.
     * "123/etc/config/inventory.xml" but not a zip-root "etc/config/inventory.xml".
     */
    private static final String ETC_CONFIG = "/etc/config/";

    public OPatchZipStreamMapConstructor() {
    }

    public Map constructMap(ZipInputStream zStream) throws PatchPackageException {
        Map map = new HashMap();
        // Single-file keys start as empty arrays so callers test length, not null; the automation
        // checks below rely on APPLYAUTO and ROLLBACKAUTO already being present.
        map.put(ZipStringResource.BUNDLE, new Object[0]);
        map.put(ZipStringResource.APPLYAUTO, new Object[0]);
        map.put(ZipStringResource.ROLLBACKAUTO, new Object[0]);
        map.put(ZipStringResource.COMPOSITE, new Object[0]);
        map.put(ZipStringResource.MESSAGE_PROPERTIES, new Object[0]);
        HashMap<String, byte[]> inventories = new HashMap<String, byte[]>();
        HashMap<String, byte[]> actions = new HashMap<String, byte[]>();
        HashMap<String, byte[]> autos = new HashMap<String, byte[]>();
        // patch directory in the zip -> inventory / actions bytes
        HashMap<String, byte[]> invByDir = new HashMap<String, byte[]>();
        HashMap<String, byte[]> actByDir = new HashMap<String, byte[]>();
        String top = null;

        try {
            ZipEntry ze;
            while ((ze = zStream.getNextEntry()) != null) {
                String name = ze.getName().replace('\\', '/');
                // Taken from the first entry even when it is a directory; a first entry with no
                // slash becomes the whole top name.
                if (top == null) {
                    int slash = name.indexOf('/');
                    top = (slash == -1) ? name : name.substring(0, slash);
                }
                if (ze.isDirectory()) {
                    continue;
                }
                // Must run before the next getNextEntry, which moves past this entry's data.
                byte[] bytes = readBytes(zStream);
                // With top "123", "123/bundle.xml" gives "bundle.xml"; names outside the top
                // directory give null and can match only the etc/config rule.
                String rel = name.startsWith(top + "/") ? name.substring(top.length() + 1) : null;

                if ("bundle.xml".equals(rel)) {
                    map.put(ZipStringResource.BUNDLE, new Object[] { name, bytes });
                } else if ("etc/config/composite.xml".equals(rel)) {
                    map.put(ZipStringResource.COMPOSITE, new Object[] { name, bytes });
                } else if ("automation/messages.properties".equals(rel)) {
                    map.put(ZipStringResource.MESSAGE_PROPERTIES, new Object[] { name, bytes });
                } else if (rel != null && rel.startsWith("automation/") && rel.indexOf('/', "automation/".length()) == -1) {
                    autos.put(name, bytes);
                }
                // The automation folder copy wins in any entry order: it always overwrites, while
                // the etc/config copy is taken only over the empty placeholder.
                if ("automation/apply_automation.xml".equals(rel)
                    || ("etc/config/apply_automation.xml".equals(rel) && ((Object[]) map.get(ZipStringResource.APPLYAUTO)).length == 0)) {
                    map.put(ZipStringResource.APPLYAUTO, new Object[] { name, bytes });
                }
                if ("automation/rollback_automation.xml".equals(rel)
                    || ("etc/config/rollback_automation.xml".equals(rel) && ((Object[]) map.get(ZipStringResource.ROLLBACKAUTO)).length == 0)) {
                    map.put(ZipStringResource.ROLLBACKAUTO, new Object[] { name, bytes });
                }

                int cfg = name.lastIndexOf(ETC_CONFIG);
                if (cfg != -1) {
                    // For "123/files/456/etc/config/actions", dir is "123/files/456"; a later
                    // entry with the same dir replaces the earlier bytes.
                    String dir = name.substring(0, cfg);
                    String file = name.substring(cfg + ETC_CONFIG.length());
                    if (file.equals("inventory.xml") || file.equals("inventory")) {
                        inventories.put(name, bytes);
                        invByDir.put(dir, bytes);
                    } else if (file.equals("actions.xml") || file.equals("actions")) {
                        actions.put(name, bytes);
                        actByDir.put(dir, bytes);
                    }
                }
            }
        } catch (IOException e) {
            throw new PatchPackageException("Cannot read the patch zip stream", e);
        }

        map.put(ZipStringResource.TOPDIR, top);
        map.put(ZipStringResource.INVENTORY, inventories);
        map.put(ZipStringResource.ACTION, actions);
        map.put(ZipStringResource.AUTOS, autos);

        HashMap patches = new HashMap();
        Iterator<String> it = invByDir.keySet().iterator();
        while (it.hasNext()) {
            String dir = it.next();
            byte[] act = actByDir.get(dir);
            // A directory with inventory but no actions is skipped; one with actions only is never
            // visited.
            if (act == null) {
                continue;
            }
            try {
                patches.put(dir, new PatchObject(new ByteArrayInputStream(invByDir.get(dir)),
                                                 new ByteArrayInputStream(act), null));
            } catch (Exception e) {
                StringBuffer buff = new StringBuffer("OPatchZipStreamMapConstructor::constructMap() cannot read the patch ");
                buff.append(dir).append(": ").append(e.getMessage());
                OLogger.debug(buff);
                throw new PatchPackageException("Cannot read the metadata of the patch " + dir + " in the zip", e);
            }
        }
        map.put(OPatchZipStringResource.PATCHESMAP, patches);
        return map;
    }

    private static byte[] readBytes(ZipInputStream zStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int len;
        // ZipInputStream.read returns -1 at the end of the current entry, not of the whole zip.
        while ((len = zStream.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        return out.toByteArray();
    }
}
