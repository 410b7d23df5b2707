// Stand-in for the inventory model's description of a home.
package model.common;

public class OracleHome {

    private String path;
    private String patchingModel;
    private String inventoryLocation;

    public OracleHome() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPatchingModel() {
        return patchingModel;
    }

    public void setPatchingModel(String patchingModel) {
        this.patchingModel = patchingModel;
    }

    public String getInventoryLocation() {
        return inventoryLocation;
    }

    public void setInventoryLocation(String inventoryLocation) {
        this.inventoryLocation = inventoryLocation;
    }
}
