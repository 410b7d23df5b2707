// Stand-in for the middleware home inventory reader: reads <home>/inventory/registry.xml, which a classic home does not have.
package com.oracle.cie.gdr.external;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// registry.xml:
// <registry><distributions>
//   <distribution name="..." version="..." status="installed">
//     <directories><mapping symbol="..." directory="dir relative to the home"/></directories>
//     <components><component name="..." version="..." description="..."/></components>
//   </distribution>
// </distributions></registry>
public class InventoryFactory {

    static final String REGISTRY = "inventory" + File.separator + "registry.xml";

    public static OracleHomeInventory getOracleHomeInventory(File oracleHome) {
        List<Distribution> distributions = new ArrayList<Distribution>();
        File registry = new File(oracleHome, REGISTRY);
        if (!registry.isFile()) {
            return new OracleHomeInventory(distributions);
        }
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(registry);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the home inventory " + registry + ": "
                    + e.getMessage(), e);
        }
        NodeList dists = doc.getDocumentElement().getElementsByTagName("distribution");
        for (int i = 0; i < dists.getLength(); i++) {
            Element d = (Element) dists.item(i);
            List<Mapping> mappings = new ArrayList<Mapping>();
            List<Component> components = new ArrayList<Component>();
            NodeList maps = d.getElementsByTagName("mapping");
            for (int j = 0; j < maps.getLength(); j++) {
                Element m = (Element) maps.item(j);
                mappings.add(new Mapping(m.getAttribute("symbol"), m.getAttribute("directory")));
            }
            NodeList comps = d.getElementsByTagName("component");
            for (int j = 0; j < comps.getLength(); j++) {
                Element c = (Element) comps.item(j);
                components.add(new Component(c.getAttribute("name"), c.getAttribute("version"),
                        c.getAttribute("description")));
            }
            distributions.add(new Distribution(d.getAttribute("name"), d.getAttribute("version"),
                    "installed".equals(d.getAttribute("status")), new DirectoryMap(mappings),
                    components));
        }
        return new OracleHomeInventory(distributions);
    }
}
