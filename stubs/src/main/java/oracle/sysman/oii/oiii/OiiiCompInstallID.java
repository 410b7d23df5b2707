// Stand-in for the installer's identity of an installed component: name, version, platforms and type.
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiCompInstallID {

    private String name;

    private OiiiVersion version;

    private Vector platforms;

    private int compType;

    /**
     * @param platforms the ARU ids (Integer) the component is built for; empty = any
     * @param minVersion the lowest version this id stands for (not kept)
     * @param compType 1 or 2 for a component, 4 for a patch set
     * @param depType the dependency kind the callers pass (always 2; not kept)
     */
    public OiiiCompInstallID(String name, OiiiVersion version, Vector platforms, OiiiVersion minVersion,
                             int compType, int depType, OiiiReleaseLevels level) {
        this.name = name;
        this.version = version;
        this.platforms = (platforms == null) ? new Vector() : platforms;
        this.compType = compType;
    }

    public String getName() {
        return name;
    }

    public OiiiVersion getVersion() {
        return version;
    }

    public void setVersion(OiiiVersion version) {
        this.version = version;
    }

    public int getCompType() {
        return compType;
    }

    Vector getPlatforms() {
        return platforms;
    }

    /**
     * True when this installed component may stand in for ref on the given platform: the same
     * name, and built for any platform, for that platform or for one of ref's platforms.
     * Versions are compared by the caller.
     */
    public boolean canReplace(OiiiCompInstallID ref, int platformId) {
        if (ref == null || name == null || !name.equals(ref.getName())) {
            return false;
        }
        if (platforms.isEmpty() || platforms.contains(Integer.valueOf(platformId))) {
            return true;
        }
        for (int i = 0; i < ref.platforms.size(); i++) {
            if (platforms.contains(ref.platforms.get(i))) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return name + " " + version;
    }
}
