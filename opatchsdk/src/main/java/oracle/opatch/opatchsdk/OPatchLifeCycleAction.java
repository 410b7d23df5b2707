package oracle.opatch.opatchsdk;

import java.util.ArrayList;

import oracle.opatch.fmwpatchverbs.LifecycleActionEl;
import oracle.opatch.patchverbs.AutomationElement;

/**
 * <code><b> OPatchLifeCycleAction </b></code>
 *
 * Describes the factory constructed life cycle action. The corresponding
 * action is either start or stop of target.
 */

public class OPatchLifeCycleAction
        extends OPatchFAAutomationAction implements Cloneable {

    /** Lifecycle action element backing this action */
    protected LifecycleActionEl lael = null;

    /**
     * Protected constructor
     *
     * @param   auto_el automation element describing the life cycle action
     */
    protected OPatchLifeCycleAction(AutomationElement auto_el) {
        super(auto_el);

        lael = (LifecycleActionEl) auto_el;
    }

    /**
     * @return dependency list of this action
     */
    public ArrayList getDependencyList() {
        return lael.getDependencyList();
    }

    /**
     * @return type of action : start/stop defined for this action.
     */
    public String getActionType() {
        return lael.getLifeCycleActionType();
    }

    /**
     * Returns the element text with %ORACLE_HOME% replaced by the oracle home.
     *
     */
    @Override
    public String toString() {
        String strOutput = lael.toString();
        String oh = this.getOracleHome();
        if (oh != null && !oh.equals("")) {
            // replaceAll treats the home path as a regex replacement, so a backslash or '$' in the
            // path is interpreted instead of copied as is.
            strOutput = strOutput.replaceAll("%ORACLE_HOME%", oh);
        }
        return strOutput;
    }

    /**
     * Clones this class specific members. Step 1. Use the clone from the super class to get the new
     * object. Step 2. Clone the local lifecycle element. Step 3. Replace the member data with the
     * newly cloned object.
     */
    @Override
    public Object clone() {
        OPatchLifeCycleAction lObject =
            (OPatchLifeCycleAction) super.clone();
        LifecycleActionEl lCycle = new LifecycleActionEl();
        // The element is cloned so the copy and the original do not share a mutable lifecycle
        // element; the element created on the line before is thrown away.
        lCycle = (LifecycleActionEl) (this.lael.clone());
        lObject.lael = lCycle;
        return lObject;
    }
}
