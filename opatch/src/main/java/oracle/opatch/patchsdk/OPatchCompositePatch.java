/*
 * Holds a composite patch: the location of its composite.xml and the singleton patches made from
 * its parts, in the order the generator adds them.
 */
package oracle.opatch.patchsdk;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.patchsdk.patchmodel.GenericPatch;
import oracle.opatch.patchsdk.patchmodel.GenericSingletonPatch;

/**
 * A composite patch: etc/config/composite.xml at the top and one constituent patch per
 * sub-directory.
 */
public class OPatchCompositePatch extends GenericPatch {

    /**
     * An absolute file path for a patch read from a directory, or the zip entry name for a patch
     * read from a zip.
     */
    private String compositeXmlLoc;

    private List<GenericSingletonPatch> subPatches = new ArrayList<GenericSingletonPatch>();

    public OPatchCompositePatch() {
    }

    public String getCompositeXmlLoc() {
        return compositeXmlLoc;
    }

    public void setCompositeXmlLoc(String compositeXmlLoc) {
        this.compositeXmlLoc = compositeXmlLoc;
    }

    public List<GenericSingletonPatch> getSubPatches() {
        return subPatches;
    }

    public void setSubPatches(List<GenericSingletonPatch> subPatches) {
        this.subPatches = subPatches;
    }
}
