package oracle.opatch.patchsdk.bundle_xml;

/**
 * A target of bundle.xml: the system a bundle is for, or a target of a sub-patch.
 */
public class TargetType {

    private String type;

    private String version;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * For example, type "X" with version "1" gives "X 1". A null version gives the type alone.
     */
    public String toString() {
        return (version == null) ? type : type + " " + version;
    }
}
