/*
 * Holds an engineered system patch with the locations of its apply and rollback automation xmls,
 * which stay null when the generator finds no such file or entry.
 */
package oracle.opatch.patchsdk;

import oracle.opatch.patchsdk.patchmodel.EngineeredSystemPatch;

/**
 * An engineered system patch with the locations of its apply and rollback automation xmls.
 */
public class OPatchEngineeredSystemPatch extends EngineeredSystemPatch {

    private String applyAutomationXMLLoc;

    private String rollbackAutomationXMLLoc;

    public OPatchEngineeredSystemPatch() {
    }

    public String getApplyAutomationXMLLoc() {
        return applyAutomationXMLLoc;
    }

    public void setApplyAutomationXMLLoc(String loc) {
        this.applyAutomationXMLLoc = loc;
    }

    public String getRollbackAutomationXMLLoc() {
        return rollbackAutomationXMLLoc;
    }

    public void setRollbackAutomationXMLLoc(String loc) {
        this.rollbackAutomationXMLLoc = loc;
    }
}
