package oracle.opatch.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base type of every action of a patching phase.
 */
@XmlType(name = "actionType")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({DeployAction.class, LifecycleAction.class, CommandAction.class})
public abstract class ActionType {
}
