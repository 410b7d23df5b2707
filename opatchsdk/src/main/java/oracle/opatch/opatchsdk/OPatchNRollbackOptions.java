/*
 * Collects the flags for a rollback call in one mutable object that is built by chaining. Each
 * setter stores its argument and returns the same instance, as in new
 * OPatchNRollbackOptions().optimize(true).noRelink(true). Every flag starts false except local,
 * and the getters only read back the stored values.
 */
package oracle.opatch.opatchsdk;

public class OPatchNRollbackOptions {
    private boolean optimize = false;
    private boolean autorollback_subsets = false;
    private boolean ohInstanceUp = false;
    /**
     * No setter assigns this field, so isLocal always returns true.
     */
    private boolean local = true; // default to true
    private boolean continueOnPrereqFailure = false;

    private boolean noRelink = false;

    public OPatchNRollbackOptions() {
    }

    /**
     * Same as the no-arg constructor followed by optimize(optimize); every other flag keeps its
     * default.
     */
    public OPatchNRollbackOptions(boolean optimize) throws OPatchException {
        this.optimize = optimize;
    }

    public OPatchNRollbackOptions optimize(boolean optimize) {
        this.optimize = optimize;
        return this;
    }

    public OPatchNRollbackOptions noRelink(boolean doNotRelink) {
        this.noRelink = doNotRelink;
        return this;
    }

    public OPatchNRollbackOptions autorollbackSubsets(
            boolean autorollback_subsets) {
        this.autorollback_subsets = autorollback_subsets;
        return this;
    }

    public OPatchNRollbackOptions ohInstanceUp(boolean ohInstanceUp) {
        this.ohInstanceUp = ohInstanceUp;
        return this;
    }

    public OPatchNRollbackOptions continueOnPrereqFailure(boolean continueOnPrereqFailure) {
        this.continueOnPrereqFailure = continueOnPrereqFailure;
        return this;
    }


    public boolean getOptimize() {
        return optimize;
    }


    public boolean getNoRelink() {
        return noRelink;
    }

    public boolean getAutorollbackSubsets() {
        return autorollback_subsets;
    }

    public boolean isOhInstanceUp() {
        return ohInstanceUp;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * This getter shares its name with the one-argument setter, and Java tells the two apart by
     * parameter count; this one takes none and returns the stored flag.
     */
    public boolean continueOnPrereqFailure() {
        return continueOnPrereqFailure;
    }
}
