/*
 * Holds the parsed bundle.xml: root attributes, the system target, sub-patches, automation,
 * scripts and fvalue. BundleXmlHelper creates it empty, sets each part and fills the list fields
 * through their getters, since those lists have no setters.
 */
package oracle.opatch.patchsdk.bundle_xml;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.patchsdk.patchmodel.PatchType;

/**
 * The content of a bundle.xml, as BundleXmlHelper reads it.
 */
public class SystemPatchBundleXML {

    private String typeVersion;

    private String bundleTypeName;

    private String patchAbstract;

    private String patchID;

    private String uniquePatchID;

    private TargetType system;

    private List<Subpatch> subpatches = new ArrayList<Subpatch>();

    /**
     * Stays null when bundle.xml has no automation element.
     */
    private Automation automation;

    private List<String> scripts = new ArrayList<String>();

    /**
     * Null when bundle.xml has no fvalue element; its value is null when the element's text is
     * empty. readBundle rejects a bundle whose fvalue or function is null.
     */
    private fvalue fvalue;

    public String getTypeVersion() {
        return typeVersion;
    }

    public void setTypeVersion(String typeVersion) {
        this.typeVersion = typeVersion;
    }

    /**
     * Derived from the stored name on each call: " engsystem " gives ENGSYSTEM because the name is
     * trimmed and compared without case, while null or an unknown name gives UNKNOWN.
     */
    public PatchType getBundleType() {
        return PatchType.fromName(bundleTypeName);
    }

    /**
     * The bundle type as written in bundle.xml.
     */
    public String getBundleTypeName() {
        return bundleTypeName;
    }

    public void setBundleTypeName(String bundleTypeName) {
        this.bundleTypeName = bundleTypeName;
    }

    public String getPatchAbstract() {
        return patchAbstract;
    }

    public void setPatchAbstract(String patchAbstract) {
        this.patchAbstract = patchAbstract;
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

    public TargetType getSystem() {
        return system;
    }

    public void setSystem(TargetType system) {
        this.system = system;
    }

    public List<Subpatch> getSubpatches() {
        return subpatches;
    }

    public Automation getAutomation() {
        return automation;
    }

    public void setAutomation(Automation automation) {
        this.automation = automation;
    }

    public List<String> getScripts() {
        return scripts;
    }

    public fvalue getFvalue() {
        return fvalue;
    }

    public void setFvalue(fvalue fv) {
        this.fvalue = fv;
    }
}
