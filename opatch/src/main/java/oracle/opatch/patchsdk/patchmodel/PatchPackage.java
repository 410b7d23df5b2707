package oracle.opatch.patchsdk.patchmodel;

/**
 * A patch package as a validator built it: where it is, its id and the tool that installs it.
 * The location is null for a package read from a zip stream.
 */
public abstract class PatchPackage {

    private String patchLocation;

    private String patchID;

    private String patchTool;

    public String getPatchLocation() {
        return patchLocation;
    }

    public void setPatchLocation(String patchLocation) {
        this.patchLocation = patchLocation;
    }

    public String getPatchID() {
        return patchID;
    }

    public void setPatchID(String patchID) {
        this.patchID = patchID;
    }

    public String getPatchTool() {
        return patchTool;
    }

    public void setPatchTool(String patchTool) {
        this.patchTool = patchTool;
    }

    public String toString() {
        // Unset fields print as null, as in "EngineeredSystemPatch(null, null)". A package read
        // from a zip stream shows null as its location.
        return getClass().getSimpleName() + "(" + patchID + ", " + patchLocation + ")";
    }
}
