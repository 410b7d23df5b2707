/*
 * Abstract lifecycle action that carries the type attribute shared by its subclasses.
 */
package oracle.opatch.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A lifecycle action; type is the operation (start or stop).
 */
@XmlType(name = "lifecycleAction")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({J2EELifecycleAction.class})
public abstract class LifecycleAction extends ActionType {

    // readPhase copies the type attribute as given, so an element without it leaves this null.
    @XmlAttribute(name = "type", required = true)
    protected String type;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }
}
