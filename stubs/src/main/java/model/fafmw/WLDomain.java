// Stand-in for the middleware model's WebLogic domain.
package model.fafmw;

public class WLDomain {

    private String name;
    private WLAdminServer adminServer;

    public WLDomain() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WLAdminServer getWLAdminServer() {
        return adminServer;
    }

    public void setWLAdminServer(WLAdminServer adminServer) {
        this.adminServer = adminServer;
    }
}
