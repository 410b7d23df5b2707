/*
 * Holds one command of a command action: the script path, its parameters and the run-as user. It
 * renders the command as an indented line for the listing of a parsed automation file, and takes
 * its pre or post label from the inherited phase flag.
 */
package oracle.opatch.patchverbs;

import java.util.ArrayList;
import java.util.List;

/**
 * A command of a command action of the automation xml: the script to run, its parameters and
 * the user it runs as.
 */
public class CommandActionEl extends AutomationElement {

    private String runAs;
    private String scriptPath;
    private List parameters;

    public CommandActionEl(String runAs, String scriptPath, List parameters) {
        this.runAs = runAs;
        this.scriptPath = scriptPath;
        // A null parameter list becomes an empty one, so toString and clone can walk it without a
        // null check.
        this.parameters = (parameters == null) ? new ArrayList() : parameters;
    }

    public String getRunAs() {
        return runAs;
    }

    public Object clone() {
        CommandActionEl el = (CommandActionEl) super.clone();
        el.parameters = new ArrayList(parameters);
        return el;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("   Command action (").append(getPhaseString()).append("): ");
        sb.append(scriptPath);
        for (int i = 0; i < parameters.size(); i++) {
            sb.append(" ").append(parameters.get(i));
        }
        if (runAs != null && !runAs.equals("")) {
            sb.append(" (run as ").append(runAs).append(")");
        }
        return sb.toString();
    }
}
