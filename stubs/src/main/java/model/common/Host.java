// Stand-in for the inventory model's cluster node.
package model.common;

public class Host {

    private String nodeName;

    public Host() {
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
