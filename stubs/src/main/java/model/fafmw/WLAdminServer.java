// Stand-in for the middleware model's WebLogic administration server.
package model.fafmw;

public class WLAdminServer {

    private String url;
    private int port;
    private String userName;
    private String password;

    public WLAdminServer() {
    }

    public String getURL() {
        return url;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
