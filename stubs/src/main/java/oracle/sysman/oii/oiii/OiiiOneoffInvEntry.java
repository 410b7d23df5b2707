// Stand-in for the installer's inventory entry of a one-off patch (the callers probe its methods by name).
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiOneoffInvEntry {

    private OiiiOneoffInstallID id;

    private Vector bugs;

    private boolean rollbackable;

    private Vector langs;

    private String uniqID;

    private String description;

    OiiiOneoffInvEntry(String id, Vector bugs, boolean rollbackable) {
        this.id = new OiiiOneoffInstallID(id);
        this.bugs = new Vector();
        if (bugs != null) {
            for (int i = 0; i < bugs.size(); i++) {
                this.bugs.add(String.valueOf(bugs.get(i)));
            }
        }
        this.rollbackable = rollbackable;
        this.langs = new Vector();
        this.uniqID = "";
        this.description = "";
    }

    public OiiiOneoffInstallID getID() {
        return id;
    }

    /** The bug numbers (String) the patch fixes. */
    public Vector getBugs() {
        return bugs;
    }

    boolean isRollbackable() {
        return rollbackable;
    }

    /** The patch languages (Locale); empty for a patch that is not language specific. */
    public Vector getLangs() {
        return langs;
    }

    public void setLangs(Vector langs) {
        this.langs = (langs == null) ? new Vector() : langs;
    }

    /** The unique patch id, "" when there is none. */
    public String getUniqID() {
        return uniqID;
    }

    public void setUniqID(String uniqID) {
        this.uniqID = (uniqID == null) ? "" : uniqID;
    }

    String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = (description == null) ? "" : description;
    }

    public String toString() {
        return id.getID();
    }
}
