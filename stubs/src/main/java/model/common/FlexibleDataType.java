// Stand-in for the inventory model's id/version/description record.
package model.common;

public class FlexibleDataType {

    private String id;
    private String version;
    private String description;
    private String hostName;

    public FlexibleDataType() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
