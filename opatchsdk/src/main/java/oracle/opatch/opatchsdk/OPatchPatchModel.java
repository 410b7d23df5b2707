package oracle.opatch.opatchsdk;

/****************************************************************
 * {@code OPatchPatchModel} is an enum-like immutable class that signifies the patching model of
 * the patch
 *
 *****************************************************************/
public class OPatchPatchModel
{
    /**
     * Index into valueStr. 0 prints "one-off" and 1 prints "snowball", so a new constant needs a
     * matching entry.
     */
    private int value;

    /**
     * Patch of the 'one-off' patching model
     */
    public static final OPatchPatchModel ONEOFF = new OPatchPatchModel(0);
    /**
     * Patch of the 'snowball' patching model
     */
    public static final OPatchPatchModel SNOWBALL = new OPatchPatchModel(1);

    private static String[] valueStr = { "one-off", "snowball" };

    /**
     * Private Constructor of OPatchPatchModel
     */
    private OPatchPatchModel() {
    }

    /**
     * Private constructor of OPatchPatchModel
     *
     * @param value the integer value for the OPatchPatchModel object.
     */
    private OPatchPatchModel(int value) {
        this.value = value;
    }

    /**
     * Determines the OPatchPatchModel object for a string representation of a patching model.
     *
     * @return an OPatchPatchModel object, or null for an unknown model
     */
    protected static OPatchPatchModel getObjectRepresentation(String pModel) {
        if (pModel == null) {
            return null;
        }
        // Matching is exact and case-sensitive, so "One-off" or " snowball" returns null.
        if (pModel.equals(valueStr[0])) {
            return ONEOFF;
        } else if (pModel.equals(valueStr[1])) {
            return SNOWBALL;
        }
        return null;
    }

    /**
     * Returns a string representation of an OPatchPatchModel object.
     *
     * @return a string representation of an OPatchPatchModel object
     */
    public String toString() {
        // Both constants use 0 or 1, which stays inside the two-entry table. For these constants,
        // getObjectRepresentation(toString()) returns the same constant.
        return valueStr[this.value];
    }
}
