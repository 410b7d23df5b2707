package oracle.opatch.patchsdk.engineeredsystem;

import java.io.File;
import java.util.List;

import oracle.opatch.patchsdk.bundle_xml.SystemPatchBundleXML;

/**
 * fvalue function 2: MD5 over the inventory and actions files of the patch and its apply and
 * rollback automation xmls (in the automation folder, or else in etc/config).
 */
public class IncludeAutomationXml extends HashComputeFunction {

    public IncludeAutomationXml() {
        super("MD5");
    }

    public List<String> fileList(String patchLocation, SystemPatchBundleXML bundle) {
        List<String> files = metadataFiles(patchLocation);
        // Apply is added before rollback, though the order does not change the hash.
        addAutomation(patchLocation, "apply_automation.xml", files);
        addAutomation(patchLocation, "rollback_automation.xml", files);
        return files;
    }

    private static void addAutomation(String patchLocation, String name, List<String> files) {
        // The automation folder wins, and etc/config is tried only when it has no such file. A
        // name found in neither place is left out without error.
        File f = new File(new File(patchLocation, "automation"), name);
        if (!f.isFile()) {
            f = new File(new File(new File(patchLocation, "etc"), "config"), name);
        }
        if (f.isFile()) {
            files.add(f.getAbsolutePath());
        }
    }
}
