// Stand-in for the installer's inventory entry of a component installed in a home.
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiInstallCompInvEntry extends OiiiCompInvEntry {

    private OiiiVersion highestVersion;

    private OiiiInstallCompInvEntry patchInvEntry;

    OiiiInstallCompInvEntry(OiiiCompInstallID compInstallID, String externalName, String description,
                            Vector languages, boolean topLevel, OiiiVersion highestVersion) {
        super(compInstallID, externalName, description, languages, topLevel);
        this.highestVersion = highestVersion;
    }

    /** The highest version of the component, patch sets included. */
    public OiiiVersion getHighestCompVersion() {
        if (highestVersion == null || getVersion().laterThan(highestVersion)) {
            return getVersion();
        }
        return highestVersion;
    }

    /** The entry of the patch set (type 4) installed over this component, or null. */
    public Object getPatchInvEntry() {
        return patchInvEntry;
    }

    void setPatchInvEntry(OiiiInstallCompInvEntry patchInvEntry) {
        this.patchInvEntry = patchInvEntry;
    }

    OiiiVersion getRecordedHighestVersion() {
        return highestVersion;
    }
}
