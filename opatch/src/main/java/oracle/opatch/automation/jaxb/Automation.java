/*
 * Root of the parsed automation tree. It holds the variables and the pre- and post-application
 * phases, each null when the xml lacks that element.
 */
package oracle.opatch.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element of a patch's automation xml.
 */
@XmlRootElement(name = "automation")
@XmlAccessorType(XmlAccessType.FIELD)
public class Automation {

    /**
     * Null when the file has no automationVariables element, so callers must check it before
     * calling getVariable.
     */
    @XmlElement(name = "automationVariables")
    protected AutomationVariables automationVariables;

    /**
     * Null when the element is absent; AutomationHelper.getActionOrContextList turns a null phase
     * into an empty list, as it does for the post phase below.
     */
    @XmlElement(name = "prePatchApplication")
    protected PatchingPhase prePatchApplication;

    @XmlElement(name = "postPatchApplication")
    protected PatchingPhase postPatchApplication;

    public AutomationVariables getAutomationVariables() {
        return automationVariables;
    }

    public void setAutomationVariables(AutomationVariables value) {
        this.automationVariables = value;
    }

    public PatchingPhase getPrePatchApplication() {
        return prePatchApplication;
    }

    public void setPrePatchApplication(PatchingPhase value) {
        this.prePatchApplication = value;
    }

    public PatchingPhase getPostPatchApplication() {
        return postPatchApplication;
    }

    public void setPostPatchApplication(PatchingPhase value) {
        this.postPatchApplication = value;
    }
}
