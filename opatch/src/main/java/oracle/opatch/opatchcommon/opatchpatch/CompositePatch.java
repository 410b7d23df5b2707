package oracle.opatch.opatchcommon.opatchpatch;

/**
 * A composite patch of the software library; napply installs its constituents.
 */
public class CompositePatch extends OPatchPatch {

    public CompositePatch() {
    }

    /**
     * The patch location is the base directory. No -id is passed, so the unit ids are not used.
     */
    protected String getNApplyOptions() {
        return "-phBaseDir " + getPatchLoc();
    }
}
