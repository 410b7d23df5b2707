package oracle.opatch.patchsdk.engineeredsystem;

import java.util.List;

import oracle.opatch.patchsdk.bundle_xml.SystemPatchBundleXML;

/**
 * fvalue function 1: MD5 over the inventory and actions files of the patch.
 */
public class InventoryAndActionOnly extends HashComputeFunction {

    public InventoryAndActionOnly() {
        super("MD5");
    }

    /**
     * Lets a subclass keep this file list and change only the digest algorithm.
     */
    protected InventoryAndActionOnly(String algorithm) {
        super(algorithm);
    }

    public List<String> fileList(String patchLocation, SystemPatchBundleXML bundle) {
        return metadataFiles(patchLocation);
    }
}
