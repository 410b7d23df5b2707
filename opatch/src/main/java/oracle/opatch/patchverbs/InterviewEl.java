/*
 * Holds one interview variable of an automation file: its key, the question put to the user, a
 * default answer, and the required and masked flags. Each value is set one by one after
 * construction, and the parsed-file object reads them back when it gathers keys and defaults.
 */
package oracle.opatch.patchverbs;

/**
 * A variable of the automation xml that is asked from the user.
 */
public class InterviewEl extends AutomationElement {

    /**
     * Each text field starts empty rather than null, though a setter can still store null.
     */
    private String key = "";
    private String question = "";
    private String defaultValue = "";
    private boolean required = false;
    private boolean mask = false;

    public InterviewEl() {
    }

    public void setKeyValue(String key) {
        this.key = key;
    }

    public String getKeyValue() {
        return key;
    }

    public void setQuestionValue(String question) {
        this.question = question;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setRequiredValue(boolean required) {
        this.required = required;
    }

    public boolean getRequiredValue() {
        return required;
    }

    public void setMaskValue(boolean mask) {
        this.mask = mask;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("   Interview: key=").append(key);
        sb.append(", question=\"").append(question).append("\"");
        sb.append(", required=").append(required);
        // The mask flag is printed under the label secured, and only the default value itself is
        // held back.
        sb.append(", secured=").append(mask);
        // A secured value is not shown.
        if (!mask) {
            sb.append(", default=\"").append(defaultValue).append("\"");
        }
        return sb.toString();
    }
}
