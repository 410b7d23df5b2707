// Stand-in for the middleware model's node manager account.
package model.fafmw;

public class NodeManager {

    private String username;
    private String password;

    public NodeManager() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
