package oracle.opatch.opatchsdk;

import oracle.opatch.patchverbs.AutomationElement;

/**
 * A command of the automation metadata of a patch: a script run before or
 * after the patch is applied.
 */
public class OPatchCommandAction extends OPatchAutomationAction
{
    /**
     * Adds no behaviour of its own. Cloning and toString() come from OPatchAutomationAction.
     */
    protected OPatchCommandAction(AutomationElement auto_el)
    {
        super(auto_el);
    }
}
