// Stand-in for the installer's description of a home registered in the central inventory.
package oracle.sysman.oii.oiii;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class OiiiOracleHomeInfo {

    private int index;

    private String name;

    private String location;

    private String guid;

    private boolean crs;

    private Vector nodeList;

    private String localNode;

    private Integer aruId;

    private String aruIdDescription;

    private Map<String, String> properties = new HashMap<String, String>();

    OiiiOracleHomeInfo(int index, String name, String location, String guid, boolean crs, Vector nodeList) {
        this.index = index;
        this.name = name;
        this.location = location;
        this.guid = guid;
        this.crs = crs;
        this.nodeList = nodeList;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    /** The home's unique id, or null when none is recorded. */
    public String getGUID() {
        return guid;
    }

    /** True for a cluster ware (Grid Infrastructure) home. */
    public boolean isCRSHome() {
        return crs;
    }

    /** The cluster node names (String), or null for a home that is not on a cluster. */
    public Vector getNodeList() {
        return nodeList;
    }

    public String getLocalNode() {
        return localNode;
    }

    /** The ARU id of the platform the home is installed for, e.g. 226. */
    public Integer getARUID() {
        return aruId;
    }

    public String getARUIDDescription() {
        return aruIdDescription;
    }

    /** A property of the home (e.g. PATCHING_MODEL), or null. */
    public String getAdditionalOracleHomeProperty(String key) {
        return properties.get(key);
    }

    void setLocalNode(String localNode) {
        this.localNode = localNode;
    }

    void setARUID(Integer aruId, String description) {
        this.aruId = aruId;
        this.aruIdDescription = description;
    }

    void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String toString() {
        return name + " (" + location + ")";
    }
}
