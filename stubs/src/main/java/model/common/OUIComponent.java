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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getInstalledLanguage() {
        return installedLanguage;
    }

    public void setInstalledLanguage(List<String> installedLanguage) {
        this.installedLanguage = installedLanguage;
    }
}
