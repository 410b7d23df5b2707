/*
 * Collects the elements parsed from one automation file in file order, and answers queries about
 * its interview variables. Each interview element goes into two lists. One is the ordered list of
 * all elements, used by the array view and toString. The other is a separate interview list, from
 * which the key arrays and the default-value properties are built.
 */
package oracle.opatch.patchverbs;

import java.util.ArrayList;
import java.util.Properties;

import oracle.opatch.fmwpatchverbs.DeployActionEl;
import oracle.opatch.fmwpatchverbs.LifecycleActionEl;

/**
 * The content of one automation xml of a patch, as a list of elements in file order.
 */
public class ParserObject {

    private String fileName = "";

    private ArrayList<AutomationElement> elements = new ArrayList<AutomationElement>();

    /**
     * Holds only interviews, as a subset of elements in the same relative order;
     * addInterviewElement is the one method that fills it.
     */
    private ArrayList<InterviewEl> interviews = new ArrayList<InterviewEl>();

    public ParserObject() {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void addInterviewElement(InterviewEl el) {
        interviews.add(el);
        elements.add(el);
    }

    public void addDeployActionElement(DeployActionEl el) {
        elements.add(el);
    }

    public void addLifeCycleActionElement(LifecycleActionEl el) {
        elements.add(el);
    }

    public void addCommandActionElement(CommandActionEl el) {
        elements.add(el);
    }

    public AutomationElement[] getListOfElements() {
        AutomationElement[] res = new AutomationElement[elements.size()];
        elements.toArray(res);
        return res;
    }

    public String[] getAllInterviewKeys() {
        String[] keys = new String[interviews.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = interviews.get(i).getKeyValue();
        }
        return keys;
    }

    public String[] getRequiredInterviewKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (InterviewEl el : interviews) {
            if (el.getRequiredValue()) {
                keys.add(el.getKeyValue());
            }
        }
        // Keeps interview order but leaves out optional keys; with no required interview the array
        // is empty, not null.
        return keys.toArray(new String[keys.size()]);
    }

    /**
     * The interview variables with their default values.
     */
    public Properties getInterviewList() {
        Properties prop = new Properties();
        for (InterviewEl el : interviews) {
            // An interview with a null key is skipped and a null default is stored as an empty
            // string, since Properties rejects null keys and values. For a duplicate key, the
            // later interview's default wins.
            if (el.getKeyValue() != null) {
                prop.setProperty(el.getKeyValue(), el.getDefaultValue() == null ? "" : el.getDefaultValue());
            }
        }
        return prop;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" Automation elements of ").append(fileName).append(":\n");
        for (AutomationElement el : elements) {
            sb.append(el.toString()).append("\n");
        }
        return sb.toString();
    }
}
