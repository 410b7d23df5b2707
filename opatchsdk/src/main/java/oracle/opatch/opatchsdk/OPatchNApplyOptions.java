package oracle.opatch.opatchsdk;

/**
 * <code><b> OPatchNApplyOptions define the options associated with the
 * applying a database patch</b></code>
 */

public class OPatchNApplyOptions {

    /**
     * when true, Patches with conflicts are skipped.
     * Defaults to false.
     *
     */
    private boolean skipConflict = false;

    /**
     * when true, Patches with conflicts are applied by forcing.
     * Defaults to false.
     */
    private boolean forceConflict = false;

    /**
     * when true, OPatch SDK will optimize the application of the artifact.
     * Defaults to false.
     */
    private boolean optimize = false;

    /**
     * Like the flags below, this is set through a fluent setter and starts false, except local,
     * which starts true.
     */
    private boolean autorollback_subsets = false;

    private boolean ohInstanceUp = false;

    /**
     * No setter exists, so isLocal() always returns true.
     */
    private boolean local = true;

    private boolean continueOnPrereqFailure = false;

    private boolean noRelink = false;
    

    public OPatchNApplyOptions() {
    }

    /**
     * skipConflict and forceConflict can't be together
     *
     * @param skipConflict
     * @param forceConflict
     * @throws OPatchException
     */
    public OPatchNApplyOptions(boolean skipConflict, boolean forceConflict) throws OPatchException {
        // Both fields are assigned before the check, but the object is never returned when the
        // check throws.
        this.skipConflict = skipConflict;
        this.forceConflict = forceConflict;
        if (skipConflict && forceConflict) {
            throw new OPatchException("OPatch does not allow 'skipConflict' & " +
                                      "'forceConflict' to be given together as 'true'.");
        }
    }

    /**
     * Declares OPatchException but never throws it.
     */
    public OPatchNApplyOptions(boolean optimize) throws OPatchException {
        this.optimize = optimize;
    }


    /**
     * set if we should skip conflict patches. skipConflict and forceConflict can't be together
     *
     * @param skipConflict  the skipconflict value
     */
    public OPatchNApplyOptions skipConflict(boolean skipConflict) throws OPatchException {
        // Only the new value is checked against the current forceConflict; turning skipConflict
        // off is always allowed.
        if (skipConflict && forceConflict) {
            throw new OPatchException("OPatch does not allow 'skipConflict' & " +
                                      "'forceConflict' to be given together as 'true'.");
        }
        this.skipConflict = skipConflict;
        return this;
    }

    public OPatchNApplyOptions forceConflict(boolean forceConflict) throws OPatchException {
        // Mirrors skipConflict(): the two conflict flags can never both be true through these
        // setters.
        if (forceConflict && skipConflict) {
            throw new OPatchException("OPatch does not allow 'skipConflict' & " +
                                      "'forceConflict' to be given together as 'true'.");
        }
        this.forceConflict = forceConflict;
        return this;
    }

    /**
     * set optimize
     * @param  optimize
     */
    public OPatchNApplyOptions optimize(boolean optimize) {
        this.optimize = optimize;
        return this;
    }

    public OPatchNApplyOptions noRelink(boolean noRelink) {
        this.noRelink = noRelink;
        return this;
    }
    

    /**
     * set autorollbackSubsets
     *
     * @param  autorollback_subsets
     */
    public OPatchNApplyOptions autorollbackSubsets(boolean autorollback_subsets) {
        this.autorollback_subsets = autorollback_subsets;
        return this;
    }

    public OPatchNApplyOptions ohInstanceUp(boolean ohInstanceUp) {
        this.ohInstanceUp = ohInstanceUp;
        return this;
    }

    public OPatchNApplyOptions continueOnPrereqFailure(boolean continueOnPrereqFailure) {
        this.continueOnPrereqFailure = continueOnPrereqFailure;
        return this;
    }

    /**
     * return skipConflict
     *
     * @return <b> boolean </b> indicating skipConflict
     */
    public boolean getskipConflict() {
        return skipConflict;
    }

    public boolean getforceConflict() {
        return forceConflict;
    }

    /**
     * return Optimize
     *
     * @return <b> boolean </b> indicating Optimize
     */
    public boolean getOptimize() {
        return optimize;
    }

    /**
     * return NoRelink
     *
     * @return <b> boolean </b> indicating NoRelink
     */
    public boolean getNoRelink() {
        return noRelink;
    }

    /**
     * return autorollback value
     *
     * @return <b> boolean </b> indicating autorollbackSubsets
     */
    public boolean getAutorollbackSubsets() {
        return autorollback_subsets;
    }

    public boolean isOhInstanceUp() {
        return ohInstanceUp;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean continueOnPrereqFailure() {
        return continueOnPrereqFailure;
    }

}
