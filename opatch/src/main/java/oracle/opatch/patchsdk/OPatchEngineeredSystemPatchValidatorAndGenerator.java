/*
 * Extends the generic engineered system generator: the superclass validates and builds the base
 * model, and each generate copies it into an OPatchEngineeredSystemPatch before adding the
 * automation xml locations and the sub-patches. In a directory, each automation xml is looked for
 * in the automation folder and then in etc/config, and each sorted sub-directory accepted as a
 * single patch becomes a sub-patch. From a zip, the locations are entry names and the sub-patches
 * come from the zip's map of patches.
 */
package oracle.opatch.patchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.opatch.patchsdk.engineeredsystem.EngineeredSystemPatchValidatorAndGenerator;
import oracle.opatch.patchsdk.patchmodel.EngineeredSystemPatch;
import oracle.opatch.patchsdk.patchmodel.GenericPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * The engineered system validator, building OPatchEngineeredSystemPatch: the generic model
 * plus the locations of the apply and rollback automation xmls and the singleton sub-patches
 * in the patch's sub-directories.
 */
public class OPatchEngineeredSystemPatchValidatorAndGenerator extends EngineeredSystemPatchValidatorAndGenerator {

    public OPatchEngineeredSystemPatchValidatorAndGenerator() {
    }

    @Override
    public PatchPackage generate(String patchLocation) throws PatchPackageException {
        EngineeredSystemPatch base = (EngineeredSystemPatch) super.generate(patchLocation);
        // Only the fields that copy sets carry over; any other field of the base model is dropped
        // here.
        OPatchEngineeredSystemPatch patch = copy(base);

        File patchDir = new File(patchLocation);
        File apply = automationFile(patchDir, base.getAutomationXmlLocation(), "apply_automation.xml");
        if (apply != null) {
            patch.setApplyAutomationXMLLoc(apply.getAbsolutePath());
        }
        File rollback = automationFile(patchDir, base.getAutomationXmlLocation(), "rollback_automation.xml");
        if (rollback != null) {
            patch.setRollbackAutomationXMLLoc(rollback.getAbsolutePath());
        }

        // Sorted sub-directories that the singleton validator accepts become sub-patches; other
        // files and directories are skipped.
        OPatchSingletonPatchValidatorAndGenerator singleton = new OPatchSingletonPatchValidatorAndGenerator();
        List<GenericPatch> subPatches = new ArrayList<GenericPatch>();
        File[] subDirs = patchDir.listFiles();
        if (subDirs != null) {
            Arrays.sort(subDirs);
            for (File subDir : subDirs) {
                if (subDir.isDirectory() && singleton.isPatchValid(subDir.getAbsolutePath())) {
                    subPatches.add((GenericPatch) singleton.generate(subDir.getAbsolutePath()));
                }
            }
        }
        patch.setSubPatches(subPatches);
        return patch;
    }

    @Override
    public PatchPackage generate(Map map) throws PatchPackageException {
        EngineeredSystemPatch base = (EngineeredSystemPatch) super.generate(map);
        OPatchEngineeredSystemPatch patch = copy(base);
        // entryName gives null when the zip has no such entry, leaving the location unset.
        patch.setApplyAutomationXMLLoc(OPatchSingletonPatchValidatorAndGenerator.entryName(map.get(ZipStringResource.APPLYAUTO)));
        patch.setRollbackAutomationXMLLoc(OPatchSingletonPatchValidatorAndGenerator.entryName(map.get(ZipStringResource.ROLLBACKAUTO)));

        patch.setSubPatches(OPatchSingletonPatchValidatorAndGenerator.subPatches(map));
        return patch;
    }

    private static OPatchEngineeredSystemPatch copy(EngineeredSystemPatch base) {
        OPatchEngineeredSystemPatch patch = new OPatchEngineeredSystemPatch();
        patch.setPatchLocation(base.getPatchLocation());
        patch.setPatchID(base.getPatchID());
        patch.setPatchTool(base.getPatchTool());
        patch.setBundleXmlLoc(base.getBundleXmlLoc());
        patch.setBundleXml(base.getBundleXml());
        patch.setScripts(base.getScripts());
        patch.setAutomationXmlLocation(base.getAutomationXmlLocation());
        patch.setResourceBundle(base.getResourceBundle());
        patch.setAutoXmls(base.getAutoXmls());
        return patch;
    }

    // the automation folder first, then etc/config
    private static File automationFile(File patchDir, String automationDir, String name) {
        if (automationDir != null) {
            // The automation location is used as given, not joined to the patch directory, so a
            // relative one resolves against the working directory.
            File f = new File(automationDir, name);
            if (f.isFile()) {
                return f;
            }
        }
        // Falls back to etc/config of the patch; null when neither place holds the file, so the
        // caller leaves that location null.
        File f = new File(new File(patchDir, OPatchSingletonPatchValidatorAndGenerator.ETC_CONFIG), name);
        return f.isFile() ? f : null;
    }
}
