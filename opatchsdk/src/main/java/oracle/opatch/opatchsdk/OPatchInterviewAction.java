package oracle.opatch.opatchsdk;

import oracle.opatch.patchverbs.AutomationElement;
import oracle.opatch.patchverbs.InterviewEl;

/**
 * An interview question of the automation metadata of a patch: a key whose
 * value the patch needs, its default value and whether it is required.
 */
public class OPatchInterviewAction extends OPatchAutomationAction
{
    protected OPatchInterviewAction(AutomationElement auto_el)
    {
        super(auto_el);
    }

    private InterviewEl getInterview()
    {
        // The element given at construction must be an InterviewEl; any other type makes every
        // getter throw ClassCastException.
        return (InterviewEl) auto_el;
    }

    public String getKey()
    {
        return getInterview().getKeyValue();
    }

    public String getDefaultValue()
    {
        return getInterview().getDefaultValue();
    }

    public boolean isRequired()
    {
        return getInterview().getRequiredValue();
    }
}
