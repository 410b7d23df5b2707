package oracle.opatch.opatchext;

/**
 * A component of a patch for the conflict check of OPatchSDK: name, version and the files the
 * patch touches in it. A component the home does not have is marked invalid.
 */
public class Component {

    private String name;

    private String version;

    private FileInfo[] filesTouched;

    /**
     * A component stays valid until setValidity(false). Validity plays no part in equals or
     * hashCode.
     */
    private boolean valid = true;

    public Component(String name, String version, FileInfo[] filesTouched) {
        this.name = name;
        this.version = version;
        // Null files become an empty array, so callers can loop over them without a check.
        this.filesTouched = (filesTouched == null) ? new FileInfo[0] : filesTouched;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public FileInfo[] getFilesTouched() {
        return filesTouched;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValidity(boolean valid) {
        this.valid = valid;
    }

    /** Components of two patches are the same component when name and version match. */
    public boolean equals(Object o) {
        if (!(o instanceof Component))
            return false;
        Component c = (Component) o;
        // String.valueOf turns null into "null", so two components with null names (or versions)
        // are equal.
        return String.valueOf(name).equals(String.valueOf(c.name))
            && String.valueOf(version).equals(String.valueOf(c.version));
    }

    public int hashCode() {
        // This uses the same valueOf mapping as equals, so equal components always hash alike.
        return String.valueOf(name).hashCode() * 31 + String.valueOf(version).hashCode();
    }

    public String toString() {
        return name + " " + version;
    }
}
