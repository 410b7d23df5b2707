package oracle.opatch.opatchcommon.opatchpatch;

/**
 * A directory of the software library that is not a patch package itself but holds single
 * patches in its sub-directories; napply installs those patch units from it.
 */
public class CpuPatch extends OPatchPatch {

    public CpuPatch() {
    }

    /**
     * Base directory plus the unit ids, e.g. "-phBaseDir /lib/p -id 111,222". An empty id list
     * leaves nothing after "-id".
     */
    protected String getNApplyOptions() {
        return "-phBaseDir " + getPatchLoc() + " -id " + getUnitIdString(getPatchUnitIds());
    }
}
