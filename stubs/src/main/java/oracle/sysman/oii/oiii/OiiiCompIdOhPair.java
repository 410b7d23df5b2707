// Stand-in for the installer's pair (component, home index) that a one-off patch is based on.
package oracle.sysman.oii.oiii;

public class OiiiCompIdOhPair {

    private OiiiCompInstallID compId;

    private int homeIndex;

    public OiiiCompIdOhPair(OiiiCompInstallID compId, int homeIndex) {
        this.compId = compId;
        this.homeIndex = homeIndex;
    }

    OiiiCompInstallID getCompId() {
        return compId;
    }

    int getHomeIndex() {
        return homeIndex;
    }
}
