package oracle.opatch.opatchsdk;

import oracle.opatch.patchverbs.AutomationElement;

/**
 * An element of the automation metadata of a patch (automation.xml): an
 * interview question, a command, a deploy or a life cycle action.
 */
public abstract class OPatchAutomationAction implements Cloneable
{
    /** Automation element backing this action */
    protected AutomationElement auto_el = null;

    /**
     * This leaves auto_el null. clone() and toString() both accept a null element.
     */
    protected OPatchAutomationAction()
    {
    }

    protected OPatchAutomationAction(AutomationElement auto_el)
    {
        this.auto_el = auto_el;
    }

    /**
     * The copy gets its own copy of the automation element.
     */
    @Override
    public Object clone()
    {
        try
        {
            OPatchAutomationAction copy = (OPatchAutomationAction) super.clone();
            if (auto_el != null)
            {
                // Without this copy, the clone and the original would share one automation element
                // object.
                copy.auto_el = (AutomationElement) auto_el.clone();
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // This cannot be reached, because this class implements Cloneable. InternalError marks
            // a broken invariant.
            throw new InternalError(e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        return (auto_el == null) ? "" : auto_el.toString();
    }
}
