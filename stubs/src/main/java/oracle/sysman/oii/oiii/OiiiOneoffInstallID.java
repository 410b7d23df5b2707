// Stand-in for the installer's id of a recorded one-off patch.
package oracle.sysman.oii.oiii;

public class OiiiOneoffInstallID {

    private String id;

    OiiiOneoffInstallID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public String toString() {
        return id;
    }
}
