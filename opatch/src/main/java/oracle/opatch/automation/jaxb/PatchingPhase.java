/*
 * One phase's actions, of mixed kinds, kept in a single list.
 */
package oracle.opatch.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * The actions of one phase (before or after the patch's files are applied), in file order.
 */
@XmlType(name = "patchingPhase")
@XmlAccessorType(XmlAccessType.FIELD)
public class PatchingPhase {

    /**
     * Each allowed element name maps to its own class, so one list holds deploy, J2EE lifecycle
     * and command actions interleaved in document order.
     */
    @XmlElements({
        @XmlElement(name = "deployAction", type = DeployAction.class),
        @XmlElement(name = "j2eeLifecycleAction", type = J2EELifecycleAction.class),
        @XmlElement(name = "commandAction", type = CommandAction.class)
    })
    protected List<ActionType> actionOrContext;

    /**
     * Lazily created and returned live; readPhase appends to it as it reads.
     */
    public List<ActionType> getActionOrContext() {
        if (actionOrContext == null) {
            actionOrContext = new ArrayList<ActionType>();
        }
        return actionOrContext;
    }
}
