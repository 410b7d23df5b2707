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

    public void setURL(String url) {
        this.url = url;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
