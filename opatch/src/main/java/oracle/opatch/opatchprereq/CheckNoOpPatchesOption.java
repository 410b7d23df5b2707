package oracle.opatch.opatchprereq;

/**
 * Which outcome of the no-op patch check counts as a failure: every patch is a no-op, some (but
 * not all) are, or any is.
 */
public enum CheckNoOpPatchesOption
{
    /**
     * Reordering these constants changes what ordinal() and values() return.
     */
    IF_ALL_NO_OPS,
    IF_SOME_NO_OPS,
    IF_NONE_NO_OPS
}
