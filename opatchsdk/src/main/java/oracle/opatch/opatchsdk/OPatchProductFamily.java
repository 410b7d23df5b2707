package oracle.opatch.opatchsdk;

/****************************************************************
 * {@code OPatchProductFamily} is an enum-like immutable class that signifies different product families
 *
 *****************************************************************/
public class OPatchProductFamily
{
    private int value;

    /**
     *  Constant specifying an ORACLE FUSIONAPPS Product Family.
     */
    public static final OPatchProductFamily FAPPS = new OPatchProductFamily(4);
    /**
     *  Constant specifying an ORACLE FMW Product Family.
     */
    public static final OPatchProductFamily FMW = new OPatchProductFamily(3);
    /**
     * Constants specifying the ORACLE GC and EMAGENT Product Families.
     */
    public static final OPatchProductFamily GC = new OPatchProductFamily(2);
    public static final OPatchProductFamily EMAGENT = new OPatchProductFamily(1);
    /**
     *  Constant specifying an ORACLE Database Product Family.
     */
    public static final OPatchProductFamily DB = new OPatchProductFamily(0);

    /**
     * Names by value: DB (0), EMAGENT (1), GC (2), FMW (3) and FAPPS (4).
     */
    private static String[] valueStr = {"db", "emagent", "gc", "fmw", "fusionapps"};

    /**
     * Private Constructor of OPatchProductFamily
     */
    private OPatchProductFamily() {
        // DO NOT REMOVE THIS CONSTRUCTOR
    }

    /**
     * Private constructor of OPatchProductFamily
     *
     * @param value the integer value for the OPatchProductFamily object.
     */

    private OPatchProductFamily(int value) {
        this.value = value;
    }

    /**
     * Returns an OPatchProductFamily object for a string representation of a product family.
     *
     * @return an OPatchProductFamily object for a String representation of a product family
     */
    protected static OPatchProductFamily getObjectRepresentation(String prodFamily) {
        // Only "db" parses back; every other family returns null, and a null argument throws
        // NullPointerException.
        if(prodFamily.equals("db")) {
            return DB;
        }
        return null;
    }

    /**
     * Returns a string representation of an OPatchProductFamily object.
     *
     * @return a string representation of an OPatchProductFamily object
     */
    public String toString() {
        // Looks up the name at this family's index in the table.
        return valueStr[this.value];
    }
}
