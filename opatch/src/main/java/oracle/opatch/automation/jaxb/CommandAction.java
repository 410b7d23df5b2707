/*
 * A command action: an ordered list of commands plus the runAs attribute.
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
 * Commands to run, all as the user named by runAs.
 */
@XmlType(name = "commandAction")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommandAction extends ActionType {

    @XmlElement(name = "command")
    protected List<Command> command;

    @XmlAttribute(name = "runAs")
    protected String runAs;

    /**
     * Never null: the list is created on first call and the stored list itself is returned, so
     * additions stay.
     */
    public List<Command> getCommand() {
        if (command == null) {
            command = new ArrayList<Command>();
        }
        return command;
    }

    /**
     * Null when the xml has no runAs attribute.
     */
    public String getRunAs() {
        return runAs;
    }

    public void setRunAs(String value) {
        this.runAs = value;
    }
}
