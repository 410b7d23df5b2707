package oracle.opatch.opatchcommon.opatchpatch;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.PatchObject;

/**
 * Helpers between the SDK's patches and the tool's patch objects.
 */
public class OPatchPatchUtil {

    private OPatchPatchUtil() {
    }

    /**
     * The PatchObjects behind the SDK patches, in the same order; an empty list for null. An
     * installed patch has its PatchObject in its one-off entry.
     */
    public static List<PatchObject> convertPatches(oracle.opatch.opatchsdk.OPatchPatch[] patches) {
        List<PatchObject> res = new ArrayList<PatchObject>();
        if (patches == null) {
            return res;
        }
        for (int i = 0; i < patches.length; i++) {
            // getPo is used first. Only when it is null and a one-off entry exists is the entry's
            // PatchObject taken. A null can still be added, so the result always has as many
            // elements as the input.
            PatchObject po = patches[i].getPo();
            if (po == null && patches[i].getOneOffEntry() != null) {
                po = patches[i].getOneOffEntry().getPatchObject();
            }
            res.add(po);
        }
        return res;
    }
}
