// Stand-in for the installer's inventory: the homes of the central inventory, and each home's components and one-off patches.
package oracle.sysman.oii.oiii;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.sysman.oii.oiix.OiixLanguage;
import oracle.sysman.oii.oiix.OiixPlatform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Plain XML files:
 * <pre>
 * central/ContentsXML/inventory.xml
 *   &lt;INVENTORY&gt;&lt;HOME_LIST&gt;
 *     &lt;HOME NAME="OraDB19Home1" LOC="/u01/db" IDX="1" CRS="false" GUID=".."&gt;
 *       &lt;NODE_LIST&gt;&lt;NODE NAME="n1"/&gt;&lt;/NODE_LIST&gt;&lt;/HOME&gt;
 *   &lt;/HOME_LIST&gt;&lt;/INVENTORY&gt;
 *   (a relative LOC is taken from the central inventory folder)
 * home/inventory/ContentsXML/oraclehomeproperties.xml (optional)
 *   &lt;ORACLEHOME_INFO&gt;&lt;ARU_ID&gt;226&lt;/ARU_ID&gt;&lt;ARU_ID_DESCRIPTION&gt;Linux x86-64&lt;/ARU_ID_DESCRIPTION&gt;
 *     &lt;LOCAL_NODE NAME="n1"/&gt;&lt;PROPERTY NAME="PATCHING_MODEL" VAL="oneoff"/&gt;&lt;/ORACLEHOME_INFO&gt;
 * home/inventory/ContentsXML/comps.xml
 *   &lt;PRD_LIST&gt;
 *     &lt;COMP_LIST&gt;&lt;COMP NAME="oracle.server" VER="19.0.0.0.0" TYPE="1" TOP="true" PLAT="226" LANGS="en"
 *         HIGHEST_VER=".." PATCHSET=".."&gt;&lt;EXT_NAME&gt;..&lt;/EXT_NAME&gt;&lt;DESC&gt;..&lt;/DESC&gt;&lt;/COMP&gt;&lt;/COMP_LIST&gt;
 *     &lt;ONEOFF_LIST&gt;&lt;ONEOFF REF_ID="123" UNIQ_ID="456" LANGS="" ROLLBACK="T" XML_INV_LOC="oneoffs/123/"
 *         INSTALL_TIME="2024-01-31T10:00:00Z"&gt;&lt;DESC&gt;..&lt;/DESC&gt;
 *       &lt;REF_LIST&gt;&lt;REF NAME="oracle.rdbms" VER="19.0.0.0.0" HOME_IDX="1"/&gt;&lt;/REF_LIST&gt;
 *       &lt;BUG_LIST&gt;&lt;BUG&gt;1&lt;/BUG&gt;&lt;/BUG_LIST&gt;&lt;SUPERSEDED_LIST&gt;&lt;ID&gt;100&lt;/ID&gt;&lt;/SUPERSEDED_LIST&gt;
 *       &lt;FILE_LIST&gt;&lt;FILE PATH=".." OWNER=".." PARENT=".."/&gt;&lt;/FILE_LIST&gt;&lt;/ONEOFF&gt;&lt;/ONEOFF_LIST&gt;
 *   &lt;/PRD_LIST&gt;
 * </pre>
 * A home's comps.xml is read the first time the home is asked about. Changes stay in memory
 * until OiiiInstallAreaControl.saveInstallInventory writes them.
 */
public class OiiiInstallInventory {

    private Vector homes = new Vector();

    // home index -> [components, one-offs]
    private Map<Integer, Vector[]> homeData = new HashMap<Integer, Vector[]>();

    private Set<Integer> changedHomes = new HashSet<Integer>();

    OiiiInstallInventory(File centralDir) throws OiiiInventoryDoesNotExistException, IOException {
        File xml = new File(new File(centralDir, "ContentsXML"), "inventory.xml");
        if (!xml.isFile()) {
            throw new OiiiInventoryDoesNotExistException("No central inventory at \"" + xml.getPath() + "\"");
        }
        NodeList list = parse(xml).getElementsByTagName("HOME");
        for (int i = 0; i < list.getLength(); i++) {
            Element h = (Element) list.item(i);
            if ("T".equals(h.getAttribute("REMOVED"))) {
                continue;
            }
            File loc = new File(h.getAttribute("LOC"));
            if (!loc.isAbsolute()) {
                loc = new File(centralDir, h.getAttribute("LOC"));
            }
            int idx = i + 1;
            if (h.getAttribute("IDX").length() > 0) {
                idx = Integer.parseInt(h.getAttribute("IDX").trim());
            }
            Vector nodes = null;
            NodeList nl = h.getElementsByTagName("NODE");
            for (int j = 0; j < nl.getLength(); j++) {
                if (nodes == null) {
                    nodes = new Vector();
                }
                nodes.add(((Element) nl.item(j)).getAttribute("NAME"));
            }
            String guid = h.getAttribute("GUID");
            OiiiOracleHomeInfo home = new OiiiOracleHomeInfo(idx, h.getAttribute("NAME"),
                loc.toPath().normalize().toString(), guid.length() == 0 ? null : guid,
                "true".equalsIgnoreCase(h.getAttribute("CRS")), nodes);
            readHomeProperties(home);
            homes.add(home);
        }
    }

    /** Every home of the central inventory (OiiiOracleHomeInfo). */
    public Vector getHomes() {
        return new Vector(homes);
    }

    /** The home registered at that path (compared as canonical paths), or null. */
    public OiiiOracleHomeInfo getHomeWithLocation(String path) {
        if (path == null) {
            return null;
        }
        String wanted = canonical(path);
        for (int i = 0; i < homes.size(); i++) {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(i);
            if (canonical(home.getLocation()).equals(wanted)) {
                return home;
            }
        }
        return null;
    }

    /** Every component entry (OiiiInstallCompInvEntry) of the home, or null when it has no inventory. */
    public Vector getAllCompsVect(int homeIdx) {
        Vector[] data = load(homeIdx);
        return (data == null) ? null : new Vector(data[0]);
    }

    public Vector<OiiiCompInstallID> getTopLevelComps(Integer homeIdx) {
        Vector<OiiiCompInstallID> top = new Vector<OiiiCompInstallID>();
        Vector[] data = load(homeIdx.intValue());
        if (data == null) {
            return top;
        }
        for (int i = 0; i < data[0].size(); i++) {
            OiiiInstallCompInvEntry c = (OiiiInstallCompInvEntry) data[0].get(i);
            if (c.isTopLevel()) {
                top.add(c.getCompInstallID());
            }
        }
        return top;
    }

    /** The entries with that name: null when the home has no inventory, empty when not installed. */
    public Vector getCompInvEntries(String compName, Integer homeIdx) {
        Vector[] data = load(homeIdx.intValue());
        if (data == null) {
            return null;
        }
        Vector found = new Vector();
        for (int i = 0; i < data[0].size(); i++) {
            OiiiInstallCompInvEntry c = (OiiiInstallCompInvEntry) data[0].get(i);
            if (c.getCompInstallID().getName().equals(compName)) {
                found.add(c);
            }
        }
        return found;
    }

    /** Sets the version of the (non patch set) component; false when the home has no such component. */
    public boolean updateCompVersion(String compName, OiiiVersion version, Integer homeIdx) {
        Vector entries = getCompInvEntries(compName, homeIdx);
        boolean updated = false;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            OiiiCompInstallID id = ((OiiiInstallCompInvEntry) entries.get(i)).getCompInstallID();
            if (id.getCompType() != 4) {
                id.setVersion(version);
                updated = true;
            }
        }
        if (updated) {
            changedHomes.add(homeIdx);
        }
        return updated;
    }

    /** The flag (load the file lists too) changes nothing here: they are always loaded. */
    public Vector getAllOneoffInvEntries(int homeIdx, boolean withFiles) {
        return getAllOneoffInvEntries(homeIdx);
    }

    /** Every one-off (OiiiInstallOneoffInvEntry) of the home, or null when it has no inventory. */
    public Vector getAllOneoffInvEntries(int homeIdx) {
        Vector[] data = load(homeIdx);
        return (data == null) ? null : new Vector(data[1]);
    }

    public OiiiInstallOneoffInvEntry getOneoffInvEntry(String id, String homeName) throws OiiiOneoffException {
        return find(id, null, null, homeNamed(homeName).getIndex());
    }

    public OiiiInstallOneoffInvEntry getOneoffInvEntry(String id, int homeIdx) throws OiiiOneoffException {
        return find(id, null, null, homeIdx);
    }

    /** The entry with that id, the same languages and (when uniqId is not empty) that unique id. */
    public OiiiInstallOneoffInvEntry getOneoffInvEntry(String id, Vector langs, String uniqId, int homeIdx)
        throws OiiiOneoffException {
        return find(id, (langs == null) ? new Vector() : langs, (uniqId == null) ? "" : uniqId, homeIdx);
    }

    /** A new entry for the home; it is recorded by addOneoffInvEntry. */
    public OiiiInstallOneoffInvEntry createOneoffInvEntry(String id, Vector bugs, boolean rollbackable,
                                                          String homeName) throws OiiiOneoffException {
        if (id == null || id.length() == 0) {
            throw new OiiiOneoffException("A one-off patch needs an id");
        }
        return new OiiiInstallOneoffInvEntry(id, bugs, rollbackable, homeNamed(homeName).getIndex());
    }

    public OiiiInstallOneoffInvEntry createOneoffInvEntry(String id, Vector bugs, Vector files, boolean rollbackable,
                                                          Vector langs, String uniqId, int homeIdx)
        throws OiiiOneoffException {
        if (id == null || id.length() == 0) {
            throw new OiiiOneoffException("A one-off patch needs an id");
        }
        homeIndexed(homeIdx);
        OiiiInstallOneoffInvEntry entry = new OiiiInstallOneoffInvEntry(id, bugs, rollbackable, homeIdx);
        entry.setLangs((langs == null) ? new Vector() : new Vector(langs));
        entry.setUniqID(uniqId);
        for (int i = 0; files != null && i < files.size(); i++) {
            if (files.get(i) instanceof OiiiFileMapFileEntry) {
                entry.getFilesPatched().add(files.get(i));
            }
        }
        return entry;
    }

    /** Records the entry in the home, stamped with the current time, in place of the entry with the same key. */
    public void addOneoffInvEntry(OiiiInstallOneoffInvEntry entry, String homeName) throws OiiiOneoffException {
        OiiiOracleHomeInfo home = homeNamed(homeName);
        Vector[] data = load(home.getIndex());
        if (data == null) {
            throw new OiiiOneoffException("The home \"" + homeName + "\" has no inventory");
        }
        for (int i = data[1].size() - 1; i >= 0; i--) {
            OiiiInstallOneoffInvEntry old = (OiiiInstallOneoffInvEntry) data[1].get(i);
            // the tool keys a patch by id_langs_uniqId, and by the id alone when it has no languages
            if (sameKey(old, entry.getID().getID(), entry.getLangs(),
                        entry.getLangs().isEmpty() ? "" : entry.getUniqID())) {
                data[1].remove(i);
            }
        }
        entry.setTimestamp(new Date());
        data[1].add(entry);
        changedHomes.add(Integer.valueOf(home.getIndex()));
    }

    public void removeOneoffInvEntry(OiiiInstallOneoffInvEntry entry) throws OiiiOneoffException {
        Vector[] data = (entry == null) ? null : load(entry.getHomeIndex());
        if (data == null || !data[1].remove(entry)) {
            throw new OiiiOneoffException("The one-off entry \"" + entry + "\" is not recorded in the inventory");
        }
        changedHomes.add(Integer.valueOf(entry.getHomeIndex()));
    }

    /** Writes comps.xml of every home changed since the last save. */
    void save() throws IOException {
        List<Integer> changed = new ArrayList<Integer>(changedHomes);
        for (int i = 0; i < changed.size(); i++) {
            Integer idx = changed.get(i);
            writeComps(homeIndexedOrNull(idx.intValue()), homeData.get(idx));
            changedHomes.remove(idx);
        }
    }

    private OiiiInstallOneoffInvEntry find(String id, Vector langs, String uniqId, int homeIdx)
        throws OiiiOneoffException {
        Vector[] data = load(homeIdx);
        if (data == null) {
            throw new OiiiOneoffException("The home with index " + homeIdx + " has no inventory");
        }
        OiiiInstallOneoffInvEntry newest = null;
        for (int i = 0; i < data[1].size(); i++) {
            OiiiInstallOneoffInvEntry e = (OiiiInstallOneoffInvEntry) data[1].get(i);
            boolean match = (langs == null) ? e.getID().getID().equals(id) : sameKey(e, id, langs, uniqId);
            if (match && (newest == null || !e.getTimestamp().before(newest.getTimestamp()))) {
                newest = e;
            }
        }
        return newest;
    }

    private static boolean sameKey(OiiiInstallOneoffInvEntry e, String id, Vector langs, String uniqId) {
        if (!e.getID().getID().equals(id)) {
            return false;
        }
        Vector l = (langs == null) ? new Vector() : langs;
        if (!(e.getLangs().containsAll(l) && l.containsAll(e.getLangs()))) {
            return false;
        }
        return uniqId == null || uniqId.length() == 0 || uniqId.equals(e.getUniqID());
    }

    private OiiiOracleHomeInfo homeNamed(String name) throws OiiiOneoffException {
        for (int i = 0; i < homes.size(); i++) {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(i);
            if (home.getName().equals(name)) {
                return home;
            }
        }
        throw new OiiiOneoffException("No home named \"" + name + "\" in the inventory");
    }

    private OiiiOracleHomeInfo homeIndexed(int idx) throws OiiiOneoffException {
        OiiiOracleHomeInfo home = homeIndexedOrNull(idx);
        if (home == null) {
            throw new OiiiOneoffException("No home with index " + idx + " in the inventory");
        }
        return home;
    }

    private OiiiOracleHomeInfo homeIndexedOrNull(int idx) {
        for (int i = 0; i < homes.size(); i++) {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(i);
            if (home.getIndex() == idx) {
                return home;
            }
        }
        return null;
    }

    private static File contentsXML(OiiiOracleHomeInfo home, String file) {
        return new File(new File(new File(home.getLocation(), "inventory"), "ContentsXML"), file);
    }

    private void readHomeProperties(OiiiOracleHomeInfo home) throws IOException {
        home.setARUID(Integer.valueOf(OiixPlatform.getCurrentPlatform()), OiixPlatform.getCurrentPlatformOSName());
        File f = contentsXML(home, "oraclehomeproperties.xml");
        if (!f.isFile()) {
            return;
        }
        Document doc = parse(f);
        String aru = text(doc.getDocumentElement(), "ARU_ID");
        if (aru != null) {
            String desc = text(doc.getDocumentElement(), "ARU_ID_DESCRIPTION");
            home.setARUID(Integer.valueOf(aru.trim()), desc);
        }
        NodeList nl = doc.getElementsByTagName("LOCAL_NODE");
        if (nl.getLength() > 0) {
            home.setLocalNode(((Element) nl.item(0)).getAttribute("NAME"));
        }
        nl = doc.getElementsByTagName("PROPERTY");
        for (int i = 0; i < nl.getLength(); i++) {
            Element p = (Element) nl.item(i);
            home.setProperty(p.getAttribute("NAME"), p.getAttribute("VAL"));
        }
    }

    // [components, one-offs] of the home, read from its comps.xml; null when it cannot be read
    private Vector[] load(int homeIdx) {
        Integer key = Integer.valueOf(homeIdx);
        if (homeData.containsKey(key)) {
            return homeData.get(key);
        }
        OiiiOracleHomeInfo home = homeIndexedOrNull(homeIdx);
        if (home == null) {
            return null;
        }
        File f = contentsXML(home, "comps.xml");
        Document doc;
        try {
            doc = parse(f);
        } catch (IOException e) {
            return null;
        }
        Vector comps = new Vector();
        Map<OiiiInstallCompInvEntry, String> patchsets = new HashMap<OiiiInstallCompInvEntry, String>();
        NodeList nl = doc.getElementsByTagName("COMP");
        for (int i = 0; i < nl.getLength(); i++) {
            Element c = (Element) nl.item(i);
            Vector plats = new Vector();
            String[] p = c.getAttribute("PLAT").split("[, ]+");
            for (int j = 0; j < p.length; j++) {
                if (p[j].length() > 0) {
                    plats.add(Integer.valueOf(p[j]));
                }
            }
            int type = (c.getAttribute("TYPE").length() == 0) ? 1 : Integer.parseInt(c.getAttribute("TYPE").trim());
            OiiiCompInstallID id = new OiiiCompInstallID(c.getAttribute("NAME"), new OiiiVersion(c.getAttribute("VER")),
                plats, new OiiiVersion("0.0.0.0.0"), type, 2, OiiiReleaseLevels.DefaultReleaseLevel());
            String highest = c.getAttribute("HIGHEST_VER");
            OiiiInstallCompInvEntry entry = new OiiiInstallCompInvEntry(id, text(c, "EXT_NAME"), text(c, "DESC"),
                OiixLanguage.strToVect(c.getAttribute("LANGS")), "true".equalsIgnoreCase(c.getAttribute("TOP")),
                highest.length() == 0 ? null : new OiiiVersion(highest));
            if (c.getAttribute("PATCHSET").length() > 0) {
                patchsets.put(entry, c.getAttribute("PATCHSET"));
            }
            comps.add(entry);
        }
        for (Map.Entry<OiiiInstallCompInvEntry, String> ps : patchsets.entrySet()) {
            OiiiInstallCompInvEntry entry = ps.getKey();
            for (int i = 0; i < comps.size(); i++) {
                OiiiInstallCompInvEntry c = (OiiiInstallCompInvEntry) comps.get(i);
                if (c.getCompInstallID().getCompType() == 4 && c.getCompInstallID().getName().equals(ps.getValue())) {
                    entry.setPatchInvEntry(c);
                }
            }
        }
        Vector oneoffs = new Vector();
        nl = doc.getElementsByTagName("ONEOFF");
        for (int i = 0; i < nl.getLength(); i++) {
            Element o = (Element) nl.item(i);
            Vector bugs = new Vector();
            NodeList bl = o.getElementsByTagName("BUG");
            for (int j = 0; j < bl.getLength(); j++) {
                bugs.add(bl.item(j).getTextContent().trim());
            }
            OiiiInstallOneoffInvEntry entry = new OiiiInstallOneoffInvEntry(o.getAttribute("REF_ID"), bugs,
                !"F".equals(o.getAttribute("ROLLBACK")), homeIdx);
            entry.setUniqID(o.getAttribute("UNIQ_ID"));
            entry.setLangs(OiixLanguage.strToVect(o.getAttribute("LANGS")));
            entry.setDescription(text(o, "DESC"));
            if (o.getAttribute("XML_INV_LOC").length() > 0) {
                entry.setXmlInventoryLocation(o.getAttribute("XML_INV_LOC"));
            }
            try {
                entry.setTimestamp(Date.from(Instant.parse(o.getAttribute("INSTALL_TIME"))));
            } catch (DateTimeParseException e) {
                entry.setTimestamp(new Date(f.lastModified()));
            }
            NodeList rl = o.getElementsByTagName("REF");
            for (int j = 0; j < rl.getLength(); j++) {
                Element r = (Element) rl.item(j);
                OiiiCompInstallID id = new OiiiCompInstallID(r.getAttribute("NAME"), new OiiiVersion(r.getAttribute("VER")),
                    new Vector(), new OiiiVersion("0.0.0.0.0"), 1, 2, OiiiReleaseLevels.DefaultReleaseLevel());
                String hi = r.getAttribute("HOME_IDX");
                entry.addBaseComp(new OiiiCompIdOhPair(id, hi.length() == 0 ? homeIdx : Integer.parseInt(hi.trim())));
            }
            NodeList sl = o.getElementsByTagName("ID");
            Vector superseded = new Vector();
            for (int j = 0; j < sl.getLength(); j++) {
                superseded.add(sl.item(j).getTextContent().trim());
            }
            entry.setSupersededOneOffsList(superseded);
            NodeList fl = o.getElementsByTagName("FILE");
            for (int j = 0; j < fl.getLength(); j++) {
                Element fe = (Element) fl.item(j);
                entry.getFilesPatched().add(new OiiiFileMapFileEntry(fe.getAttribute("PATH"),
                    fe.hasAttribute("OWNER") ? fe.getAttribute("OWNER") : null, fe.getAttribute("PARENT")));
            }
            oneoffs.add(entry);
        }
        Vector[] data = new Vector[] {comps, oneoffs};
        homeData.put(key, data);
        return data;
    }

    private static void writeComps(OiiiOracleHomeInfo home, Vector[] data) throws IOException {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
        Element root = doc.createElement("PRD_LIST");
        doc.appendChild(root);
        Element compList = (Element) root.appendChild(doc.createElement("COMP_LIST"));
        for (int i = 0; i < data[0].size(); i++) {
            OiiiInstallCompInvEntry c = (OiiiInstallCompInvEntry) data[0].get(i);
            OiiiCompInstallID id = c.getCompInstallID();
            Element e = (Element) compList.appendChild(doc.createElement("COMP"));
            e.setAttribute("NAME", id.getName());
            e.setAttribute("VER", id.getVersion().getVerString());
            e.setAttribute("TYPE", String.valueOf(id.getCompType()));
            e.setAttribute("TOP", String.valueOf(c.isTopLevel()));
            StringBuffer plats = new StringBuffer();
            for (int j = 0; j < id.getPlatforms().size(); j++) {
                plats.append(j > 0 ? "," : "").append(id.getPlatforms().get(j));
            }
            e.setAttribute("PLAT", plats.toString());
            e.setAttribute("LANGS", OiixLanguage.vectToStr(c.getLanguages()));
            if (c.getRecordedHighestVersion() != null) {
                e.setAttribute("HIGHEST_VER", c.getRecordedHighestVersion().getVerString());
            }
            if (c.getPatchInvEntry() != null) {
                e.setAttribute("PATCHSET", ((OiiiInstallCompInvEntry) c.getPatchInvEntry()).getCompInstallID().getName());
            }
            addText(doc, e, "EXT_NAME", c.getExternalName());
            addText(doc, e, "DESC", c.getDescription());
        }
        Element oneoffList = (Element) root.appendChild(doc.createElement("ONEOFF_LIST"));
        for (int i = 0; i < data[1].size(); i++) {
            OiiiInstallOneoffInvEntry o = (OiiiInstallOneoffInvEntry) data[1].get(i);
            Element e = (Element) oneoffList.appendChild(doc.createElement("ONEOFF"));
            e.setAttribute("REF_ID", o.getID().getID());
            e.setAttribute("UNIQ_ID", o.getUniqID());
            e.setAttribute("LANGS", OiixLanguage.vectToStr(o.getLangs()));
            e.setAttribute("ROLLBACK", o.isRollbackable() ? "T" : "F");
            e.setAttribute("XML_INV_LOC", o.getXMLInvLocation());
            e.setAttribute("INSTALL_TIME", o.getTimestamp().toInstant().toString());
            addText(doc, e, "DESC", o.getDescription());
            Element refs = (Element) e.appendChild(doc.createElement("REF_LIST"));
            for (int j = 0; j < o.getBaseComps().size(); j++) {
                OiiiCompIdOhPair pair = (OiiiCompIdOhPair) o.getBaseComps().get(j);
                Element r = (Element) refs.appendChild(doc.createElement("REF"));
                r.setAttribute("NAME", pair.getCompId().getName());
                r.setAttribute("VER", pair.getCompId().getVersion().getVerString());
                r.setAttribute("HOME_IDX", String.valueOf(pair.getHomeIndex()));
            }
            Element bugs = (Element) e.appendChild(doc.createElement("BUG_LIST"));
            for (int j = 0; j < o.getBugs().size(); j++) {
                addText(doc, bugs, "BUG", (String) o.getBugs().get(j));
            }
            Element sup = (Element) e.appendChild(doc.createElement("SUPERSEDED_LIST"));
            for (int j = 0; j < o.getSupersededIds().size(); j++) {
                addText(doc, sup, "ID", (String) o.getSupersededIds().get(j));
            }
            Element files = (Element) e.appendChild(doc.createElement("FILE_LIST"));
            for (int j = 0; j < o.getFilesPatched().size(); j++) {
                OiiiFileMapFileEntry fe = (OiiiFileMapFileEntry) o.getFilesPatched().get(j);
                Element f = (Element) files.appendChild(doc.createElement("FILE"));
                f.setAttribute("PATH", fe.getFilePath());
                if (fe.getOwnerFilePath() != null) {
                    f.setAttribute("OWNER", fe.getOwnerFilePath());
                }
                f.setAttribute("PARENT", fe.getParentDirPath() == null ? "" : fe.getParentDirPath());
            }
        }
        write(doc, contentsXML(home, "comps.xml"));
    }

    // written beside the target and then renamed over it
    private static void write(Document doc, File target) throws IOException {
        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(doc), new StreamResult(tmp));
        } catch (TransformerException e) {
            tmp.delete();
            throw new IOException("Cannot write " + target + ": " + e.getMessage(), e);
        }
        try {
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Document parse(File f) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            return db.parse(f);
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new IOException("Cannot read " + f + ": " + e.getMessage(), e);
        }
    }

    // the text of the first child element with that tag, or null
    private static String text(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static void addText(Document doc, Element parent, String tag, String text) {
        Element e = (Element) parent.appendChild(doc.createElement(tag));
        e.setTextContent(text == null ? "" : text);
    }

    private static String canonical(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return new File(path).getAbsoluteFile().toPath().normalize().toString();
        }
    }
}
