package oracle.opatch.patchsdk;

import oracle.opatch.patchsdk.patchmodel.GenericSingletonPatch;

/**
 * A single patch in the tool's own layout: etc/config/inventory.xml and actions.xml, with
 * optional apply and rollback automation xmls.
 */
public class OPatchSingletonPatch extends GenericSingletonPatch {

    /**
     * Set only when the file is in etc/config; no other automation folder is searched.
     */
    private String applyAutomationXMLLoc;

    private String rollbackAutomationXMLLoc;

    public OPatchSingletonPatch() {
    }

    /**
     * The location of apply_automation.xml (the zip entry name for a patch read from a zip), or
     * null.
     */
    public String getApplyAutomationXMLLoc() {
        return applyAutomationXMLLoc;
    }

    public void setApplyAutomationXMLLoc(String loc) {
        this.applyAutomationXMLLoc = loc;
    }

    /**
     * Same form as the apply location: absolute path, zip entry name, or null.
     */
    public String getRollbackAutomationXMLLoc() {
        return rollbackAutomationXMLLoc;
    }

    public void setRollbackAutomationXMLLoc(String loc) {
        this.rollbackAutomationXMLLoc = loc;
    }
}
