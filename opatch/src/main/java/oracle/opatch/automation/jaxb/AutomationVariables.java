/*
 * Holds the interview variables in file order.
 */
package oracle.opatch.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The variables a patch asks from the user before its automation runs.
 */
@XmlType(name = "automationVariables")
@XmlAccessorType(XmlAccessType.FIELD)
public class AutomationVariables {

    @XmlElement(name = "variable")
    protected List<Variable> variable;

    /**
     * Created on first call and returned live, so callers add to it directly and never see null.
     * readAutomation fills it this way.
     */
    public List<Variable> getVariable() {
        if (variable == null) {
            variable = new ArrayList<Variable>();
        }
        return variable;
    }
}
