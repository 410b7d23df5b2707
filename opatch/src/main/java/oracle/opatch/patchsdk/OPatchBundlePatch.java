package oracle.opatch.patchsdk;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.patchsdk.patchmodel.GenericPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * A bundle of patches described by a bundle.xml (for example GI_BUNDLE or EXA_BUNDLE) whose
 * sub-patches are singleton or composite patches.
 */
public class OPatchBundlePatch extends PatchPackage {

    private String bundlePatchType;

    private String bundleXml;

    /**
     * File contents, not paths, one per .xml file of the automation folder; for a directory patch
     * they are in file-name order.
     */
    private List<String> autoXmls = new ArrayList<String>();

    /**
     * Composite or singleton patches; for a patch read from a zip, only id and tool are set.
     */
    private List<GenericPatch> subPatches = new ArrayList<GenericPatch>();

    public OPatchBundlePatch() {
    }

    /**
     * The bundle_type of bundle.xml.
     */
    public String getBundlePatchType() {
        return bundlePatchType;
    }

    public void setBundlePatchType(String bundlePatchType) {
        this.bundlePatchType = bundlePatchType;
    }

    /**
     * The content of bundle.xml.
     */
    public String getBundleXml() {
        return bundleXml;
    }

    public void setBundleXml(String bundleXml) {
        this.bundleXml = bundleXml;
    }

    public List<String> getAutoXmls() {
        return autoXmls;
    }

    public void setAutoXmls(List<String> autoXmls) {
        // The list is kept as given, not copied.
        this.autoXmls = autoXmls;
    }

    public List<GenericPatch> getSubPatches() {
        return subPatches;
    }

    public void setSubPatches(List<GenericPatch> subPatches) {
        this.subPatches = subPatches;
    }
}
