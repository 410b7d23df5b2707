// Stand-in for the installer's inventory entry of a component.
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiCompInvEntry {

    private OiiiCompInstallID compInstallID;

    private String externalName;

    private String description;

    private Vector languages;

    private boolean topLevel;

    OiiiCompInvEntry(OiiiCompInstallID compInstallID, String externalName, String description,
                     Vector languages, boolean topLevel) {
        this.compInstallID = compInstallID;
        this.externalName = externalName;
        this.description = description;
        this.languages = (languages == null) ? new Vector() : languages;
        this.topLevel = topLevel;
    }

    public OiiiCompInstallID getCompInstallID() {
        return compInstallID;
    }

    /** The installed version. */
    public OiiiVersion getVersion() {
        return compInstallID.getVersion();
    }

    /** The name shown to users, e.g. "Oracle Database 19c". */
    public String getExternalName() {
        return externalName;
    }

    public String getDescription() {
        return description;
    }

    /** The installed languages (Locale). */
    public Vector getLanguages() {
        return languages;
    }

    /** True for a product installed on its own (e.g. oracle.server), not as a part of another. */
    public boolean isTopLevel() {
        return topLevel;
    }
}
