// Stand-in for the installer's record of a one-off patch applied to a home.
package oracle.sysman.oii.oiii;

import java.io.File;
import java.util.Date;
import java.util.Vector;

public class OiiiInstallOneoffInvEntry extends OiiiOneoffInvEntry {

    private int homeIndex;

    private Date timestamp;

    private String xmlInvLocation;

    private Vector baseComps = new Vector();

    private Vector superseded = new Vector();

    private Vector filesPatched = new Vector();

    OiiiInstallOneoffInvEntry(String id, Vector bugs, boolean rollbackable, int homeIndex) {
        super(id, bugs, rollbackable);
        this.homeIndex = homeIndex;
    }

    int getHomeIndex() {
        return homeIndex;
    }

    /** When the patch was applied; null until the entry is added to the inventory. */
    public Date getTimestamp() {
        return timestamp;
    }

    void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /** The folder of the patch's metadata, relative to <home>/inventory, e.g. oneoffs/123/. */
    public String getXMLInvLocation() {
        if (xmlInvLocation == null) {
            return "oneoffs" + File.separator + getID().getID() + File.separator;
        }
        return xmlInvLocation;
    }

    public void setXmlInventoryLocation(String location) {
        this.xmlInvLocation = location;
    }

    /** The files (OiiiFileMapFileEntry) the patch changed. */
    public Vector getFilesPatched() {
        return filesPatched;
    }

    /** @param entries the recorded one-offs (or their ids) that this patch supersedes */
    public void setSupersededOneOffsList(Vector entries) {
        superseded = new Vector();
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            Object o = entries.get(i);
            String id = (o instanceof OiiiOneoffInvEntry) ? ((OiiiOneoffInvEntry) o).getID().getID() : String.valueOf(o);
            if (!superseded.contains(id)) {
                superseded.add(id);
            }
        }
    }

    Vector getSupersededIds() {
        return superseded;
    }

    public void addBaseComp(OiiiCompIdOhPair pair) {
        if (pair != null) {
            baseComps.add(pair);
        }
    }

    Vector getBaseComps() {
        return baseComps;
    }
}
