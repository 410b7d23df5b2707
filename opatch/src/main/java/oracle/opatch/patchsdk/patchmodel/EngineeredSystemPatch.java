/*
 * Models an engineered system patch package: where bundle.xml is and its text, the scripts, the
 * automation folder with the contents of its xmls, a resource bundle, and the sub-patches as
 * GenericPatch models. Only getters and setters are defined; other code fills the fields.
 */
package oracle.opatch.patchsdk.patchmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * An engineered system patch: a bundle.xml whose fvalue protects the patch metadata, an
 * optional automation folder with its automation xmls and resource bundle, and sub-patches.
 */
public class EngineeredSystemPatch extends PatchPackage {

    private String bundleXmlLoc;

    /**
     * The text of bundle.xml, as opposed to its location held in bundleXmlLoc.
     */
    private String bundleXml;

    private List<String> scripts = new ArrayList<String>();

    private String automationXmlLocation;

    private String resourceBundle;

    /**
     * Contents of the automation xmls, not their file names.
     */
    private List<String> autoXmls = new ArrayList<String>();

    private List<GenericPatch> subPatches = new ArrayList<GenericPatch>();

    public EngineeredSystemPatch() {
    }

    public String getBundleXmlLoc() {
        return bundleXmlLoc;
    }

    public void setBundleXmlLoc(String bundleXmlLoc) {
        this.bundleXmlLoc = bundleXmlLoc;
    }

    /**
     * The content of bundle.xml.
     */
    public String getBundleXml() {
        return bundleXml;
    }

    public void setBundleXml(String bundleXml) {
        this.bundleXml = bundleXml;
    }

    public List<String> getScripts() {
        return scripts;
    }

    /**
     * Stores the given list itself, so later changes to the caller's list show through getScripts;
     * setAutoXmls and setSubPatches do the same.
     */
    public void setScripts(List<String> scripts) {
        this.scripts = scripts;
    }

    public String getAutomationXmlLocation() {
        return automationXmlLocation;
    }

    public void setAutomationXmlLocation(String automationXmlLocation) {
        this.automationXmlLocation = automationXmlLocation;
    }

    public String getResourceBundle() {
        return resourceBundle;
    }

    public void setResourceBundle(String resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /**
     * The contents of the automation xmls.
     */
    public List<String> getAutoXmls() {
        return autoXmls;
    }

    public void setAutoXmls(List<String> autoXmls) {
        this.autoXmls = autoXmls;
    }

    /**
     * Returns the live list, so callers may add sub-patches to it directly.
     */
    public List<GenericPatch> getSubPatches() {
        return subPatches;
    }

    public void setSubPatches(List<GenericPatch> subPatches) {
        this.subPatches = subPatches;
    }
}
