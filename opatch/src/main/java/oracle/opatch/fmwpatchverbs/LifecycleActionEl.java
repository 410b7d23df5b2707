/*
 * A lifecycle action holds an action type string and an ordered list of application names. It can
 * be cloned with its own list and printed under its inherited phase.
 */
package oracle.opatch.fmwpatchverbs;

import java.util.ArrayList;

import oracle.opatch.patchverbs.AutomationElement;

/**
 * A J2EE lifecycle action of the automation xml: start or stop of the named applications.
 */
public class LifecycleActionEl extends AutomationElement {

    private String actionType;

    /**
     * The names keep the order they were added in, and duplicates are kept.
     */
    private ArrayList dependencyList = new ArrayList();

    public LifecycleActionEl() {
    }

    public void setLifeCycleActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getLifeCycleActionType() {
        return actionType;
    }

    public void addDependencyList(String name) {
        dependencyList.add(name);
    }

    public ArrayList getDependencyList() {
        return dependencyList;
    }

    public Object clone() {
        // super.clone copies only the list reference, so the next line gives the clone its own
        // copy. Without that, adding a name to one element would also change the other.
        LifecycleActionEl el = (LifecycleActionEl) super.clone();
        el.dependencyList = new ArrayList(dependencyList);
        return el;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("   Lifecycle action (").append(getPhaseString()).append("): ");
        sb.append(actionType);
        // The list prints in ArrayList form, for example "[app1, app2]".
        sb.append(" ").append(dependencyList.toString());
        return sb.toString();
    }
}
