package oracle.opatch.opatchext;

/**
 * A component installed in the home, for the conflict check of OPatchSDK.
 */
public class OHComponent {

    private String name;

    private String version;

    private boolean required;

    /**
     * There is no equals override: two instances with the same name and version are different keys
     * in hash collections.
     */
    public OHComponent(String name, String version, boolean required) {
        this.name = name;
        this.version = version;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public boolean isRequired() {
        return required;
    }

    public String toString() {
        return name + " " + version;
    }
}
