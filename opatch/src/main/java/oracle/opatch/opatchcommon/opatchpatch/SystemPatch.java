package oracle.opatch.opatchcommon.opatchpatch;

/**
 * An engineered system patch of the software library; napply installs its single patches
 * from its sub-directories.
 */
public class SystemPatch extends OPatchPatch {

    public SystemPatch() {
    }

    protected String getNApplyOptions() {
        return "-phBaseDir " + getPatchLoc() + " -id " + getUnitIdString(getPatchUnitIds());
    }
}
