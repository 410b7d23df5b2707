package oracle.opatch.opatchcommon.opatchpatch;

/**
 * A single patch of the software library.
 */
public class OneoffPatch extends OPatchPatch {

    public OneoffPatch() {
    }

    protected String getNApplyOptions() {
        return "-ph " + getPatchLoc();
    }
}
