/*
 * Holds one subpatch element of bundle.xml as BundleXmlHelper fills it: its location, patch ids
 * and target types, each left null when the attribute is absent.
 */
package oracle.opatch.patchsdk.bundle_xml;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-patch listed in bundle.xml; its location is relative to the bundle's directory.
 */
public class Subpatch {

    private String location;

    private String patchID;

    private String uniquePatchID;

    /**
     * Has no setter; BundleXmlHelper adds to the list returned by getTargetTypes, so changes
     * through the getter change this object.
     */
    private List<TargetType> targetTypes = new ArrayList<TargetType>();

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPatchID() {
        return patchID;
    }

    public void setPatchID(String patchID) {
        this.patchID = patchID;
    }

    public String getUniquePatchID() {
        return uniquePatchID;
    }

    public void setUniquePatchID(String uniquePatchID) {
        this.uniquePatchID = uniquePatchID;
    }

    public List<TargetType> getTargetTypes() {
        return targetTypes;
    }
}
