package oracle.opatch.patchsdk.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatch.patchsdk.bundle_xml.Automation;
import oracle.opatch.patchsdk.bundle_xml.Subpatch;
import oracle.opatch.patchsdk.bundle_xml.SystemPatchBundleXML;
import oracle.opatch.patchsdk.bundle_xml.TargetType;
import oracle.opatch.patchsdk.bundle_xml.fvalue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads bundle.xml:
 * <pre>
 * &lt;system_patch_bundle_xml type_version=".." bundle_type=".." patch_abstract=".."
 *                          patch_id=".." unique_patch_id=".."&gt;
 *   &lt;system type=".." version=".."/&gt;
 *   &lt;subpatches&gt;
 *     &lt;subpatch location=".." patch_id=".." unique_patch_id=".."&gt;
 *       &lt;target_type type=".." version=".."/&gt;
 *     &lt;/subpatch&gt;
 *   &lt;/subpatches&gt;
 *   &lt;automation location="automation"&gt;&lt;automation_xml name=".."/&gt;&lt;/automation&gt;
 *   &lt;scripts&gt;&lt;script&gt;..&lt;/script&gt;&lt;/scripts&gt;
 *   &lt;fvalue function="1"&gt;..&lt;/fvalue&gt;
 * &lt;/system_patch_bundle_xml&gt;
 * </pre>
 * The readBundle methods also check that it is the bundle.xml of an engineered system patch:
 * it has a patch_id and an fvalue with a function.
 */
public class BundleXmlHelper {

    /**
     * The required root element name; parseBundle rejects any other.
     */
    public static final String ROOT = "system_patch_bundle_xml";

    public BundleXmlHelper() {
    }

    public SystemPatchBundleXML readBundle(File bundleXml)
        throws BundleXmlException, BundleValidationException {
        InputStream in = null;
        try {
            in = new FileInputStream(bundleXml);
            return readBundle(in);
        } catch (IOException e) {
            throw new BundleXmlException("Cannot read " + bundleXml.getAbsolutePath(), e);
        } finally {
            if (in != null) {
                try {
                    // A failing close is ignored so it cannot replace the result or the first
                    // error.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public SystemPatchBundleXML readBundle(String bundleContent)
        throws BundleXmlException, BundleValidationException {
        // A null content is reported as a read error, not as a validation error.
        if (bundleContent == null) {
            throw new BundleXmlException("The bundle.xml content is null");
        }
        return readBundle(new ByteArrayInputStream(bundleContent.getBytes()));
    }

    public SystemPatchBundleXML readBundle(InputStream in)
        throws BundleXmlException, BundleValidationException {
        SystemPatchBundleXML bundle = parseBundle(in);
        // An empty patch_id counts as missing.
        if (bundle.getPatchID() == null || bundle.getPatchID().equals("")) {
            throw new BundleValidationException("bundle.xml has no patch_id");
        }
        fvalue fv = bundle.getFvalue();
        // Only the function is required; an fvalue with empty text passes with a null value.
        if (fv == null || fv.getFunction() == null) {
            throw new BundleValidationException("bundle.xml has no fvalue with a function");
        }
        return bundle;
    }

    /**
     * Reads any bundle.xml, without the engineered system checks.
     */
    public SystemPatchBundleXML parseBundle(InputStream in) throws BundleXmlException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            doc = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            // Every parser failure, including I/O on the stream, becomes a BundleXmlException.
            throw new BundleXmlException("Cannot parse bundle.xml: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        if (!ROOT.equals(root.getNodeName())) {
            throw new BundleXmlException("bundle.xml has root element '" + root.getNodeName()
                                         + "' instead of '" + ROOT + "'");
        }
        SystemPatchBundleXML bundle = new SystemPatchBundleXML();
        // Each attribute is null when absent, so a missing attribute and an empty one stay
        // distinct.
        bundle.setTypeVersion(attr(root, "type_version"));
        bundle.setBundleTypeName(attr(root, "bundle_type"));
        bundle.setPatchAbstract(attr(root, "patch_abstract"));
        bundle.setPatchID(attr(root, "patch_id"));
        bundle.setUniquePatchID(attr(root, "unique_patch_id"));

        // Only the first system, subpatches, automation, scripts and fvalue element is read, and
        // later ones are ignored. Each of them may be absent.
        Element system = firstChild(root, "system");
        if (system != null) {
            bundle.setSystem(target(system));
        }
        Element subpatches = firstChild(root, "subpatches");
        if (subpatches != null) {
            // Sub-patches and their target types keep document order.
            for (Element s : children(subpatches, "subpatch")) {
                Subpatch sp = new Subpatch();
                sp.setLocation(attr(s, "location"));
                sp.setPatchID(attr(s, "patch_id"));
                sp.setUniquePatchID(attr(s, "unique_patch_id"));
                for (Element t : children(s, "target_type")) {
                    sp.getTargetTypes().add(target(t));
                }
                bundle.getSubpatches().add(sp);
            }
        }
        Element automation = firstChild(root, "automation");
        if (automation != null) {
            Automation auto = new Automation();
            auto.setLocation(attr(automation, "location"));
            for (Element a : children(automation, "automation_xml")) {
                auto.getAutomationXmls().add(attr(a, "name"));
            }
            bundle.setAutomation(auto);
        }
        Element scripts = firstChild(root, "scripts");
        if (scripts != null) {
            for (Element s : children(scripts, "script")) {
                // Script text is trimmed of surrounding whitespace.
                bundle.getScripts().add(s.getTextContent().trim());
            }
        }
        Element f = firstChild(root, "fvalue");
        if (f != null) {
            fvalue fv = new fvalue();
            fv.setFunction(attr(f, "function"));
            String value = f.getTextContent().trim();
            // Whitespace-only text also gives a null value.
            fv.setValue(value.equals("") ? null : value);
            bundle.setFvalue(fv);
        }
        return bundle;
    }

    private static TargetType target(Element el) {
        TargetType t = new TargetType();
        t.setType(attr(el, "type"));
        t.setVersion(attr(el, "version"));
        return t;
    }

    /*
     * Small DOM helpers, also used by oracle.opatch.automation.AutomationHelper and
     * oracle.opatch.PatchObjectUtil. Element names
     * are matched by local name: for a document parsed without namespaces (as bundle.xml is),
     * that is the node name.
     */

    /**
     * The attribute name of el, or null when el does not have it.
     */
    public static String attr(Element el, String name) {
        // getAttribute gives "" for a missing attribute, so hasAttribute is needed to return null
        // instead.
        return el.hasAttribute(name) ? el.getAttribute(name) : null;
    }

    /**
     * The local name of n, else (no namespaces) its node name.
     */
    public static String localName(Node n) {
        // getLocalName is null for nodes built without namespace support.
        return (n.getLocalName() != null) ? n.getLocalName() : n.getNodeName();
    }

    /**
     * The first child element of parent named name, or null.
     */
    public static Element firstChild(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The child elements of parent named name (all of them when name is null), in document order;
     * none when parent is null.
     */
    public static List<Element> children(Element parent, String name) {
        List<Element> res = new ArrayList<Element>();
        if (parent == null) {
            return res;
        }
        NodeList nl = parent.getChildNodes();
        // Only direct children count; text, comments and deeper elements are skipped.
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
                res.add((Element) n);
            }
        }
        return res;
    }
}
