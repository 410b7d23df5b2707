/*
 * A lifecycle action whose targets are the listed application names, each taken from the trimmed
 * text of an applicableEntityName element.
 */
package oracle.opatch.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A lifecycle action on J2EE applications, named by applicableEntityName.
 */
@XmlType(name = "j2eeLifecycleAction")
@XmlAccessorType(XmlAccessType.FIELD)
public class J2EELifecycleAction extends LifecycleAction {

    @XmlElement(name = "applicableEntityName")
    protected List<String> applicableEntityName;

    /**
     * Lazily created live list; never null, and its order follows the xml.
     */
    public List<String> getApplicableEntityName() {
        if (applicableEntityName == null) {
            applicableEntityName = new ArrayList<String>();
        }
        return applicableEntityName;
    }
}
