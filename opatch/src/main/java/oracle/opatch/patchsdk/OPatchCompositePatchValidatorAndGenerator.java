/*
 * Recognises a composite patch and builds an OPatchCompositePatch from a directory or from a zip
 * map. A directory counts as composite when it holds etc/config/composite.xml. Its id comes from
 * its own inventory, falling back to the directory name, and each sorted sub-directory that the
 * singleton validator accepts becomes a sub-patch. From a zip, the composite entry alone decides,
 * and the zip's map of patches supplies both the composite's id and its sub-patches.
 */
package oracle.opatch.patchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.opatch.PatchObject;
import oracle.opatch.patchsdk.patchmodel.GenericSingletonPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * Recognises a composite patch: etc/config/composite.xml at the top, and the constituent
 * patches in its sub-directories.
 */
public class OPatchCompositePatchValidatorAndGenerator implements PatchValidatorAndGenerator {

    public OPatchCompositePatchValidatorAndGenerator() {
    }

    public boolean isPatchValid(String patchLocation) throws PatchPackageException {
        File patchDir = OPatchSingletonPatchValidatorAndGenerator.checkDirectory(patchLocation);
        File compositeXml = new File(new File(patchDir, OPatchSingletonPatchValidatorAndGenerator.ETC_CONFIG),
                                     "composite.xml");
        // Only composite.xml is needed; the top directory need not hold inventory or actions
        // metadata.
        return compositeXml.isFile();
    }

    public boolean isPatchValid(Map map) throws PatchPackageException {
        return !OPatchSingletonPatchValidatorAndGenerator.isEmpty(map.get(ZipStringResource.COMPOSITE));
    }

    public PatchPackage generate(String patchLocation) throws PatchPackageException {
        if (!isPatchValid(patchLocation)) {
            throw new PatchPackageException("The patch at " + patchLocation + " is not a composite patch");
        }
        File patchDir = new File(patchLocation);
        OPatchCompositePatch patch = new OPatchCompositePatch();
        patch.setPatchLocation(patchDir.getAbsolutePath());
        patch.setPatchID(OPatchSingletonPatchValidatorAndGenerator.readPatchID(patchDir));
        patch.setPatchTool(getPatchTool());
        patch.setCompositeXmlLoc(new File(new File(patchDir, OPatchSingletonPatchValidatorAndGenerator.ETC_CONFIG),
                                          "composite.xml").getAbsolutePath());

        OPatchSingletonPatchValidatorAndGenerator singleton = new OPatchSingletonPatchValidatorAndGenerator();
        List<GenericSingletonPatch> subPatches = new ArrayList<GenericSingletonPatch>();
        // Sorting fixes the sub-patch order; files, and directories that are not single patches,
        // are skipped.
        File[] subDirs = patchDir.listFiles();
        if (subDirs != null) {
            Arrays.sort(subDirs);
            for (File subDir : subDirs) {
                if (subDir.isDirectory() && singleton.isPatchValid(subDir.getAbsolutePath())) {
                    subPatches.add((GenericSingletonPatch) singleton.generate(subDir.getAbsolutePath()));
                }
            }
        }
        patch.setSubPatches(subPatches);
        return patch;
    }

    public PatchPackage generate(Map map) throws PatchPackageException {
        if (!isPatchValid(map)) {
            throw new PatchPackageException("The patch zip does not hold a composite patch");
        }
        String compositeEntry = OPatchSingletonPatchValidatorAndGenerator.entryName(map.get(ZipStringResource.COMPOSITE));
        // The id starts as the top directory name and is replaced by the id of the patch whose key
        // equals that name, if the map has one; every other entry becomes a sub-patch with only
        // its id and tool set.
        String topDir = (String) map.get(ZipStringResource.TOPDIR);
        OPatchCompositePatch patch = new OPatchCompositePatch();
        patch.setPatchLocation(null);
        patch.setCompositeXmlLoc(compositeEntry);
        patch.setPatchTool(getPatchTool());
        patch.setPatchID(topDir);

        List<GenericSingletonPatch> subPatches = new ArrayList<GenericSingletonPatch>();
        Map patches = (Map) map.get(OPatchZipStringResource.PATCHESMAP);
        if (patches != null) {
            Iterator it = patches.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                PatchObject po = (PatchObject) entry.getValue();
                if (entry.getKey().equals(topDir)) {
                    patch.setPatchID(po.getPatchID());
                    continue;
                }
                OPatchSingletonPatch sub = new OPatchSingletonPatch();
                sub.setPatchID(po.getPatchID());
                sub.setPatchTool(getPatchTool());
                subPatches.add(sub);
            }
        }
        patch.setSubPatches(subPatches);
        return patch;
    }

    public String getPatchTool() {
        return "OPatch";
    }
}
