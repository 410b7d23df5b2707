package oracle.opatch.napplyhelper;

import oracle.opatch.CompositePatchObject;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Finds out whether the patches asked for are the sub-patches of a composite patch, and if so
 * builds the composite's sub-patch list in its apply order. A list may not mix composite and
 * ordinary patches.
 */
public class BuildComposite
{
    private NApplyData data;

    public BuildComposite(NApplyData data)
    {
        this.data = data;
    }

    /**
     * An empty list counts as not composite. A list that mixes kinds throws: with three patches,
     * two of them composite, 0 < 2 < 3 holds and the call throws.
     */
    public void checkComposite(NApplyData data)
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        int composites = 0;
        for (OneOffEntry patch : patches) {
            if (patch.getIsComposite())
                composites++;
        }
        if (composites > 0 && composites < patches.length)
            throw new RuntimeException(OLogger.getString("OUI-67906"));
        data.setIsComposite(patches.length > 0 && composites == patches.length);
    }

    /**
     * The sub-patches of the composite, in the order the composite gives, become the patches to
     * apply; the last one's active field names the active constituent.
     */
    public void buildCompositeArray(NApplyData data)
    {
        OneOffEntry[] subs = CompositePatchObject.getConstituentsInOrder(
            OPatchEnv.getNApplyBaseDir(), OPatchEnv.getOracleHome(), "util");
        // When the composite gives no order (null or empty), the patches already asked for are
        // kept as they are.
        if (subs == null || subs.length == 0)
            subs = data.getPatchesToApply();
        data.setCompositeSubArray(subs);
        data.setPatchesToApply(subs);
        // On an empty list the active patch is left as it was.
        if (subs.length > 0)
            data.setActivePatch(subs[subs.length - 1].getConstituentActiveField());

        StringBuffer buff = new StringBuffer("BuildComposite::buildCompositeArray() ");
        buff.append(subs.length).append(" sub-patch(es), active constituent ");
        buff.append(data.getActivePatch());
        OLogger.debug(buff);
    }
}
