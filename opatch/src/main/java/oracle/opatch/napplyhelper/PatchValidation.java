/*
 * Rejects a patch list that cannot go in one napply session. It reads the list from
 * data.getPatchesToApply, so a step that sets that list must run first, and it returns normally
 * only when every check passes.
 */
package oracle.opatch.napplyhelper;

import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Checks that the patches asked for can go in one napply session: there is at least one, and hot
 * patches are not mixed with other patches, nor mini patchsets with ordinary one-offs.
 */
public class PatchValidation
{
    private NApplyData data;

    public PatchValidation(NApplyData data)
    {
        this.data = data;
    }

    public void validatePatch(NApplyData data)
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        // An empty list stops napply with message OUI-67306, which is logged at debug level before
        // the throw.
        if (patches.length == 0) {
            String msg = OLogger.getString("OUI-67306", new Object[] { "NApply", "apply" });
            OLogger.debug(new StringBuffer(msg));
            throw new RuntimeException(msg);
        }

        // The checks run in order and the first one that fails throws, so a list that fails both
        // mix checks reports only the hot-patch one.
        PrereqSet set = new PrereqSet(patches);
        if (OPatchSessionHelper.hasHotPatch(set) && OPatchSessionHelper.hasNonHotPatch(set)) {
            throw new RuntimeException(OLogger.getString("OUI-67320",
                new Object[] { OPatchSessionHelper.getHotPatchIDs(set),
                               OPatchSessionHelper.getNonHotPatchIDs(set), "napply" }));
        }
        if (OPatchSessionHelper.hasMiniPatchset(set) && OPatchSessionHelper.hasNormalOneoffs(set)) {
            throw new RuntimeException(OLogger.getString("OUI-67326",
                new Object[] { OPatchSessionHelper.getNonMiniPatchSetIDs(set),
                               OPatchSessionHelper.getMiniPatchSetIDs(set), "napply" }));
        }

        StringBuffer buff = new StringBuffer("PatchValidation::validatePatch() ");
        buff.append(patches.length).append(" patch(es) validated.");
        OLogger.debug(buff);
    }
}
