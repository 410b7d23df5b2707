/*
 * A deploy action: the artifacts to deploy, in file order, plus the actsOn kind.
 */
package oracle.opatch.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Deployment of artifacts; actsOn names their kind (SOAComposite, SOAResourceBundle, BI, IDM).
 */
@XmlType(name = "deployAction")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeployAction extends ActionType {

    @XmlElement(name = "deployArtifact")
    protected List<DeployArtifact> deployArtifact;

    /**
     * Marked required in the binding. readPhase stores "" when the attribute is missing, so a
     * parsed action has a non-null value.
     */
    @XmlAttribute(name = "actsOn", required = true)
    protected String actsOn;

    /**
     * Created on first call and returned live for adding artifacts.
     */
    public List<DeployArtifact> getDeployArtifact() {
        if (deployArtifact == null) {
            deployArtifact = new ArrayList<DeployArtifact>();
        }
        return deployArtifact;
    }

    public String getActsOn() {
        return actsOn;
    }

    public void setActsOn(String value) {
        this.actsOn = value;
    }
}
