/*
 * One interview variable as read from the xml, with required and secured exposed as plain
 * booleans.
 */
package oracle.opatch.automation.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * One interview variable: its name, the question put to the user, its default value and
 * whether it is required or secured (not echoed).
 */
@XmlType(name = "variable")
@XmlAccessorType(XmlAccessType.FIELD)
public class Variable {

    /**
     * Null when the variable has no promptUser element; otherwise holds its trimmed text.
     */
    @XmlElementRef(name = "promptUser", type = JAXBElement.class, required = false)
    protected JAXBElement<String> promptUser;

    /**
     * Null when the attribute is absent and validation was off.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;

    @XmlAttribute(name = "defaultValue")
    protected String defaultValue;

    /**
     * Boxed so that absence can be stored as null; the getter maps null to false.
     */
    @XmlAttribute(name = "required")
    protected Boolean required;

    @XmlAttribute(name = "secured")
    protected Boolean secured;

    public JAXBElement<String> getPromptUser() {
        return promptUser;
    }

    public void setPromptUser(JAXBElement<String> value) {
        this.promptUser = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Null counts as false. For example, required=" TRUE " reads as true, while an absent
     * attribute or "yes" reads as false.
     */
    public boolean isRequired() {
        return (required == null) ? false : required.booleanValue();
    }

    public void setRequired(Boolean value) {
        this.required = value;
    }

    /**
     * Same null-to-false rule as isRequired.
     */
    public boolean isSecured() {
        return (secured == null) ? false : secured.booleanValue();
    }

    public void setSecured(Boolean value) {
        this.secured = value;
    }
}
