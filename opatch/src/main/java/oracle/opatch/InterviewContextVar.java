package oracle.opatch;

/**
 * A variable of the patch's interview file (sequence.xml) whose value the user gives before the
 * patch is applied: from the file, the environment, the OPatch properties or a prompt.
 */
public class InterviewContextVar
{
    private String contextVarName;
    private String contextVarDesc;
    /**
     * Kept as a char[] so the answer can be cleared in place after use, which a String does not
     * allow.
     */
    private char[] contextVarValue;
    private boolean required;
    private boolean env;
    private boolean visible;

    public InterviewContextVar(String contextVarName, String contextVarDesc,
                               char[] contextVarValue, boolean required,
                               boolean env, boolean visible)
    {
        this.contextVarName = contextVarName;
        this.contextVarDesc = contextVarDesc;
        // Null becomes an empty array, here and in the setter, so getContextVarValue never returns
        // null.
        this.contextVarValue = contextVarValue == null ? new char[0] : contextVarValue;
        this.required = required;
        this.env = env;
        this.visible = visible;
    }

    public String getContextVarName()
    {
        return contextVarName;
    }

    public String getContextVarDesc()
    {
        return contextVarDesc;
    }

    public char[] getContextVarValue()
    {
        // Returns the stored array itself, so a caller that changes or clears it changes this
        // value.
        return contextVarValue;
    }

    public void setContextVarValue(char[] contextVarValue)
    {
        this.contextVarValue = contextVarValue == null ? new char[0] : contextVarValue;
    }

    public boolean isRequired()
    {
        return required;
    }

    /**
     * The value is looked up in the environment under the variable's name.
     */
    public boolean isEnv()
    {
        return env;
    }

    /**
     * The user is asked for the value, with the prompt text of the file.
     */
    public boolean isPrompt()
    {
        // A prompt is shown only for a non-empty description. A null or empty description means no
        // prompt.
        return contextVarDesc != null && contextVarDesc.length() > 0;
    }

    /**
     * False when the answer must not be echoed or logged.
     */
    public boolean isVisible()
    {
        return visible;
    }
}
