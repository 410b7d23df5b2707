// Stand-in for the inventory model's installed component.
package model.common;

import java.util.List;

public class OUIComponent {

    private String id;
    private String name;
    private String version;
    private String description;
    private List<String> installedLanguage;

    public OUIComponent() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInstalledLanguage(List<String> installedLanguage) {
        this.installedLanguage = installedLanguage;
    }
}
