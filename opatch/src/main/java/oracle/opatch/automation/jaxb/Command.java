/*
 * One command to run, with its script held as an element-wrapped string and an ordered parameter
 * list.
 */
package oracle.opatch.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * One command: the script (source) and its parameters.
 */
@XmlType(name = "command")
@XmlAccessorType(XmlAccessType.FIELD)
public class Command {

    /**
     * Null when the command has no source element; otherwise holds the trimmed text.
     */
    @XmlElementRef(name = "source", type = JAXBElement.class)
    protected JAXBElement<String> source;

    @XmlElement(name = "parameter")
    protected List<String> parameter;

    public JAXBElement<String> getSource() {
        return source;
    }

    public void setSource(JAXBElement<String> value) {
        this.source = value;
    }

    /**
     * Lazily created and returned live; parameters keep file order.
     */
    public List<String> getParameter() {
        if (parameter == null) {
            parameter = new ArrayList<String>();
        }
        return parameter;
    }
}
