// Stand-in for the middleware model's WebLogic server.
package model.fafmw;

public class WLServer {

    private String name;

    public WLServer() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
