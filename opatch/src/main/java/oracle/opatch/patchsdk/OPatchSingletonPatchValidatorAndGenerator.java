/*
 * Recognises a single patch and builds an OPatchSingletonPatch, and holds the helpers that the
 * composite, bundle and engineered system generators share. A directory is a single patch when
 * etc/config has both inventory and actions metadata and the patch has neither
 * etc/config/composite.xml nor a top-level bundle.xml. A zip map is one when it holds exactly one
 * patch and no bundle or composite entry. File entries of the map are Object arrays with the entry
 * name at index 0 and the bytes at index 1, which isEmpty and entryName read.
 */
package oracle.opatch.patchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.StringResource;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.patchsdk.patchmodel.GenericPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Recognises a single patch: etc/config/inventory.xml and actions.xml, and neither a
 * composite.xml nor a bundle.xml.
 */
public class OPatchSingletonPatchValidatorAndGenerator implements PatchValidatorAndGenerator {

    /**
     * Built with the platform separator, so it is meant for File paths, not for zip entry names.
     */
    static final String ETC_CONFIG = "etc" + File.separator + "config";

    public OPatchSingletonPatchValidatorAndGenerator() {
    }

    public boolean isPatchValid(String patchLocation) throws PatchPackageException {
        File patchDir = checkDirectory(patchLocation);
        File config = new File(patchDir, ETC_CONFIG);
        if (!hasMetadata(config)) {
            return false;
        }
        // These checks keep a composite or bundle top directory from also passing as a single
        // patch; exists rather than isFile, so even a directory with either name excludes it.
        if (new File(config, "composite.xml").exists() || new File(patchDir, "bundle.xml").exists()) {
            return false;
        }
        return true;
    }

    public boolean isPatchValid(Map map) throws PatchPackageException {
        Map patches = (Map) map.get(OPatchZipStringResource.PATCHESMAP);
        // Exactly one patch is required: an empty map and a map of two or more patches both fail.
        if (patches == null || patches.size() != 1) {
            return false;
        }
        return isEmpty(map.get(ZipStringResource.BUNDLE)) && isEmpty(map.get(ZipStringResource.COMPOSITE));
    }

    public PatchPackage generate(String patchLocation) throws PatchPackageException {
        if (!isPatchValid(patchLocation)) {
            throw new PatchPackageException("The patch at " + patchLocation + " is not a single patch");
        }
        File patchDir = new File(patchLocation);
        File config = new File(patchDir, ETC_CONFIG);
        OPatchSingletonPatch patch = new OPatchSingletonPatch();
        patch.setPatchLocation(patchDir.getAbsolutePath());
        patch.setPatchID(readPatchID(patchDir));
        patch.setPatchTool(getPatchTool());
        File apply = new File(config, "apply_automation.xml");
        if (apply.isFile()) {
            patch.setApplyAutomationXMLLoc(apply.getAbsolutePath());
        }
        File rollback = new File(config, "rollback_automation.xml");
        if (rollback.isFile()) {
            patch.setRollbackAutomationXMLLoc(rollback.getAbsolutePath());
        }
        return patch;
    }

    public PatchPackage generate(Map map) throws PatchPackageException {
        if (!isPatchValid(map)) {
            throw new PatchPackageException("The patch zip does not hold a single patch");
        }
        Map patches = (Map) map.get(OPatchZipStringResource.PATCHESMAP);
        // isPatchValid ensured the map holds exactly one patch, so the first value is that patch.
        PatchObject po = (PatchObject) patches.values().iterator().next();
        OPatchSingletonPatch patch = new OPatchSingletonPatch();
        patch.setPatchLocation(null);
        patch.setPatchID(po.getPatchID());
        patch.setPatchTool(getPatchTool());
        patch.setApplyAutomationXMLLoc(entryName(map.get(ZipStringResource.APPLYAUTO)));
        patch.setRollbackAutomationXMLLoc(entryName(map.get(ZipStringResource.ROLLBACKAUTO)));
        return patch;
    }

    public String getPatchTool() {
        return "OPatch";
    }

    /**
     * A missing or non-directory location throws rather than giving false, so isPatchValid(String)
     * of the singleton, composite and bundle validators all throw for it.
     */
    static File checkDirectory(String patchLocation) throws PatchPackageException {
        File patchDir = new File(patchLocation);
        if (!patchDir.exists()) {
            throw new PatchPackageException("The given patchLocation " + patchLocation + " does not exist");
        }
        if (!patchDir.isDirectory()) {
            throw new PatchPackageException("The patch specified by the given location " + patchLocation
                                            + " is not a directory");
        }
        return patchDir;
    }

    static boolean hasMetadata(File config) {
        // Either the .xml name or the bare name passes for each of the two files, e.g.
        // etc/config/inventory together with etc/config/actions.xml is accepted.
        return (new File(config, "inventory.xml").isFile() || new File(config, "inventory").isFile())
            && (new File(config, "actions.xml").isFile() || new File(config, "actions").isFile());
    }

    static boolean isEmpty(Object entry) {
        // A zero-length array counts as absent, like null; a non-null value that is not an Object
        // array throws ClassCastException.
        return entry == null || ((Object[]) entry).length == 0;
    }

    static String entryName(Object entry) {
        return isEmpty(entry) ? null : (String) ((Object[]) entry)[0];
    }

    /**
     * A singleton sub-patch for each patch of the zip's PATCHESMAP.
     */
    static List<GenericPatch> subPatches(Map map) {
        // Each sub-patch gets only its id and tool; location and automation xmls stay null since a
        // zip gives no directory.
        List<GenericPatch> subPatches = new ArrayList<GenericPatch>();
        Map patches = (Map) map.get(OPatchZipStringResource.PATCHESMAP);
        if (patches != null) {
            Iterator it = patches.values().iterator();
            while (it.hasNext()) {
                PatchObject po = (PatchObject) it.next();
                OPatchSingletonPatch sub = new OPatchSingletonPatch();
                sub.setPatchID(po.getPatchID());
                sub.setPatchTool("OPatch");
                subPatches.add(sub);
            }
        }
        return subPatches;
    }

    /**
     * The number of the patch_id (or, in older patches, reference_id) element of the patch's
     * inventory; the directory name when the inventory names none.
     */
    static String readPatchID(File patchDir) {
        File config = new File(patchDir, ETC_CONFIG);
        File inventory = new File(config, "inventory.xml");
        // Falls back to the bare inventory name, matching hasMetadata; if neither file exists,
        // parsing fails and the directory name is returned.
        if (!inventory.isFile()) {
            inventory = new File(config, "inventory");
        }
        try {
            Document doc = PatchObjectUtil.parseXMLFile(inventory);
            String[] tags = { StringResource.XML_TAG_PATCH_ID_NEW, StringResource.XML_TAG_PATCH_ID_OLD };
            // The newer tag is tried first; an element with an empty number falls through to the
            // older tag, e.g. a newer element with no number and an older one numbered 123 give
            // 123, and no number at all gives the directory name.
            for (int i = 0; i < tags.length; i++) {
                NodeList nl = doc.getElementsByTagName(tags[i]);
                if (nl.getLength() > 0) {
                    String id = ((Element) nl.item(0)).getAttribute(StringResource.XML_TAG_NUMBER);
                    if (id != null && !id.equals("")) {
                        return id;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or malformed XML, is only logged at debug level,
            // and the directory name becomes the id.
            StringBuffer buff = new StringBuffer("OPatchSingletonPatchValidatorAndGenerator::readPatchID() cannot read ");
            buff.append(inventory.getAbsolutePath()).append(": ").append(e.getMessage());
            OLogger.debug(buff);
        }
        return patchDir.getName();
    }
}
