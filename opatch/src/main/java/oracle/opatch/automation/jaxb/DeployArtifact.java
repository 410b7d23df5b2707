/*
 * Plain holder for one artifact's attributes, each null when absent from the xml.
 */
package oracle.opatch.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One artifact to deploy: its name, file, destination path and revision.
 */
@XmlType(name = "deployArtifact")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeployArtifact {

    /**
     * The string attributes are stored as AutomationHelper's attr call returns them, without
     * further trimming.
     */
    @XmlAttribute(name = "name")
    protected String name;

    @XmlAttribute(name = "fileName")
    protected String fileName;

    @XmlAttribute(name = "destinationPath")
    protected String destinationPath;

    @XmlAttribute(name = "revision")
    protected String revision;

    /**
     * A Boolean rather than a boolean, so an absent attribute (null) can be told apart from an
     * explicit false. readPhase sets it through Boolean.valueOf on the trimmed text.
     */
    @XmlAttribute(name = "baseCompositeDeployment")
    protected Boolean baseCompositeDeployment;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String value) {
        this.destinationPath = value;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String value) {
        this.revision = value;
    }

    /**
     * May return null; unboxing the result into a boolean without a check throws
     * NullPointerException.
     */
    public Boolean isBaseCompositeDeployment() {
        return baseCompositeDeployment;
    }

    public void setBaseCompositeDeployment(Boolean value) {
        this.baseCompositeDeployment = value;
    }
}
