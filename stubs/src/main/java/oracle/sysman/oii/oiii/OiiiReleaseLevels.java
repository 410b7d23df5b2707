// Stand-in for the installer's release level of a component (production by default).
package oracle.sysman.oii.oiii;

public class OiiiReleaseLevels {

    private static final OiiiReleaseLevels DEFAULT = new OiiiReleaseLevels("Production");

    private String name;

    private OiiiReleaseLevels(String name) {
        this.name = name;
    }

    public static OiiiReleaseLevels DefaultReleaseLevel() {
        return DEFAULT;
    }

    public String toString() {
        return name;
    }
}
