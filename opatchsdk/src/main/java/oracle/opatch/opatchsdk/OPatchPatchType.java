package oracle.opatch.opatchsdk;

/****************************************************************
 * {@code OPatchPatchType} is an enum-like immutable class that signifies the type of the patch
 *
 *****************************************************************/
public class OPatchPatchType
{
    private int value;

    /**
     * This patch type will be set for OPatchPackage objects that represent
     * members of a BUNDLE SINGLETON patch
     */
    public static final OPatchPatchType BUNDLE_MEMBER = new OPatchPatchType(6);
    /**
     * This patch type will be set for BUNDLE SINGLETON objects
     */
    public static final OPatchPatchType BUNDLE = new OPatchPatchType(0);
    /**
     * Legacy nApply patches
     */
    public static final OPatchPatchType NAPPLY = new OPatchPatchType(1);
    public static final OPatchPatchType NAPPLYV2 = new OPatchPatchType(2);
    public static final OPatchPatchType PSU = new OPatchPatchType(3);
    public static final OPatchPatchType SINGLETON = new OPatchPatchType(4);
    public static final OPatchPatchType SNOWBALL = new OPatchPatchType(5);

    /**
     * Indexed by value; BUNDLE, NAPPLY, NAPPLYV2 and PSU all print as an empty string.
     */
    private static String[] valueStr = { "", "",
            "", "", "singleton", "snowball", "",
    };

    /**
     * Private Constructor of OPatchPatchType
     */
    private OPatchPatchType() {
        // DO NOT REMOVE THIS CONSTRUCTOR
    }

    /**
     * Private constructor of OPatchPatchType
     *
     * @param value the integer value for the OPatchPatchType object.
     */
    private OPatchPatchType(int value) {
        this.value = value;
    }

    /**
     * Determines the OPatchPatchType object for a string representation of an OPatchPatchType.
     *
     * @return an OPatchPatchType object for a String representation of an OPatchPatchType
     */
    protected static OPatchPatchType getObjectRepresentation(String pType) {
        // Only "singleton" and "snowball" parse; every other string gives null, and a null
        // argument throws NullPointerException.
        if(pType.equals("singleton")) {
            return SINGLETON;
        } else if(pType.equals("snowball")) {
            return SNOWBALL;
        }
        return null;
    }

    /**
     * Returns a string representation of an OPatchPatchType object.
     *
     * @return a string representation of an OPatchPatchType object
     */
    public String toString() {
        return valueStr[this.value];
    }
}
