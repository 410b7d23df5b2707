/*
 * Turns an automation xml stream into an Automation tree by walking a DOM by element and attribute
 * names. A single lazily created instance holds one DocumentBuilderFactory. readAutomation reads
 * the variables, then hands each phase element to readPhase. readPhase dispatches on each child's
 * local name to build deploy, lifecycle or command actions in file order. Absent optional
 * attributes stay null, and getActionOrContextList flattens a possibly null phase into a fresh
 * list.
 */
package oracle.opatch.automation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatch.automation.jaxb.ActionType;
import oracle.opatch.automation.jaxb.Automation;
import oracle.opatch.automation.jaxb.AutomationVariables;
import oracle.opatch.automation.jaxb.Command;
import oracle.opatch.automation.jaxb.CommandAction;
import oracle.opatch.automation.jaxb.DeployAction;
import oracle.opatch.automation.jaxb.DeployArtifact;
import oracle.opatch.automation.jaxb.J2EELifecycleAction;
import oracle.opatch.automation.jaxb.PatchingPhase;
import oracle.opatch.automation.jaxb.Variable;
import oracle.opatch.opatchlogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static oracle.opatch.patchsdk.util.BundleXmlHelper.attr;
import static oracle.opatch.patchsdk.util.BundleXmlHelper.children;
import static oracle.opatch.patchsdk.util.BundleXmlHelper.firstChild;
import static oracle.opatch.patchsdk.util.BundleXmlHelper.localName;

/**
 * Reads a patch's automation xml into the classes of oracle.opatch.automation.jaxb. The xml is
 * read with the JDK's DOM parser, following the element and attribute names of the annotations
 * of those classes.
 */
public class AutomationHelper {

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static AutomationHelper instance = null;

    private DocumentBuilderFactory factory;

    private AutomationHelper() {
        factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives DOM nodes local names separate from any prefix.
        factory.setNamespaceAware(true);
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        factory.setXIncludeAware(false);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized AutomationHelper getInstance() {
        if (instance == null) {
            instance = new AutomationHelper();
        }
        return instance;
    }

    /**
     * Reads the automation xml from the stream. With validate set, the document must have an
     * 'automation' root element and every variable must have a name.
     */
    public Automation readAutomation(InputStream in, boolean validate) throws Exception {
        DocumentBuilder builder;
        // The factory is shared by all callers and is not thread-safe, so builder creation is
        // serialized. Each call then parses with its own builder.
        synchronized (factory) {
            builder = factory.newDocumentBuilder();
        }
        Document doc = builder.parse(in);
        Element root = doc.getDocumentElement();
        // Without validate, any root element is read the same way, and missing parts just leave
        // fields null.
        if (validate && !"automation".equals(localName(root))) {
            throw new Exception("The automation xml has root element '" + localName(root)
                                + "' instead of 'automation'");
        }

        Automation automation = new Automation();
        Element vars = firstChild(root, "automationVariables");
        if (vars != null) {
            AutomationVariables av = new AutomationVariables();
            for (Element v : children(vars, "variable")) {
                Variable var = new Variable();
                var.setName(attr(v, "name"));
                // Validation stops at the first unnamed variable. Without validation, the variable
                // keeps a null name.
                if (validate && var.getName() == null) {
                    throw new Exception("A variable of the automation xml has no name");
                }
                var.setDefaultValue(attr(v, "defaultValue"));
                String required = attr(v, "required");
                // Boolean.valueOf ignores case and is false for anything but "true": " TRUE "
                // gives true and "yes" gives false. An absent attribute leaves the field null,
                // which is later read as false.
                if (required != null)
                    var.setRequired(Boolean.valueOf(required.trim()));
                String secured = attr(v, "secured");
                if (secured != null)
                    var.setSecured(Boolean.valueOf(secured.trim()));
                Element prompt = firstChild(v, "promptUser");
                if (prompt != null)
                    var.setPromptUser(textElement("promptUser", prompt));
                av.getVariable().add(var);
            }
            automation.setAutomationVariables(av);
        }

        Element pre = firstChild(root, "prePatchApplication");
        // A phase whose element firstChild does not find stays null.
        if (pre != null)
            automation.setPrePatchApplication(readPhase(pre));
        Element post = firstChild(root, "postPatchApplication");
        if (post != null)
            automation.setPostPatchApplication(readPhase(post));

        StringBuffer buff = new StringBuffer("AutomationHelper::readAutomation() read ");
        // Counts zero when the file had no variables element.
        buff.append(automation.getAutomationVariables() == null ? 0 : automation.getAutomationVariables().getVariable().size());
        buff.append(" variable(s)");
        OLogger.debug(buff);
        return automation;
    }

    /**
     * The actions of a phase, in file order.
     */
    public static List<ActionType> getActionOrContextList(PatchingPhase phase) {
        // Builds a new list on each call: a null phase gives an empty list, and changes to the
        // result do not reach the phase.
        List<ActionType> res = new ArrayList<ActionType>();
        if (phase != null) {
            res.addAll(phase.getActionOrContext());
        }
        return res;
    }

    private PatchingPhase readPhase(Element phaseEl) {
        PatchingPhase phase = new PatchingPhase();
        // Child elements are handled in document order, so the action list keeps the file's
        // sequence.
        for (Element el : children(phaseEl, null)) {
            String name = localName(el);
            if ("deployAction".equals(name)) {
                DeployAction da = new DeployAction();
                // A missing actsOn is stored as "", so a parsed deployAction never has a null
                // actsOn.
                da.setActsOn(attr(el, "actsOn") == null ? "" : attr(el, "actsOn"));
                for (Element a : children(el, "deployArtifact")) {
                    DeployArtifact art = new DeployArtifact();
                    art.setName(attr(a, "name"));
                    art.setFileName(attr(a, "fileName"));
                    art.setDestinationPath(attr(a, "destinationPath"));
                    art.setRevision(attr(a, "revision"));
                    String base = attr(a, "baseCompositeDeployment");
                    if (base != null)
                        art.setBaseCompositeDeployment(Boolean.valueOf(base.trim()));
                    da.getDeployArtifact().add(art);
                }
                phase.getActionOrContext().add(da);
            } else if ("j2eeLifecycleAction".equals(name)) {
                J2EELifecycleAction la = new J2EELifecycleAction();
                la.setType(attr(el, "type"));
                for (Element n : children(el, "applicableEntityName")) {
                    // Entity names and command parameters are text content trimmed of surrounding
                    // whitespace.
                    la.getApplicableEntityName().add(n.getTextContent().trim());
                }
                phase.getActionOrContext().add(la);
            } else if ("commandAction".equals(name)) {
                CommandAction ca = new CommandAction();
                // runAs stays null when the attribute is absent.
                ca.setRunAs(attr(el, "runAs"));
                for (Element c : children(el, "command")) {
                    Command cmd = new Command();
                    Element src = firstChild(c, "source");
                    if (src != null)
                        cmd.setSource(textElement("source", src));
                    for (Element p : children(c, "parameter")) {
                        cmd.getParameter().add(p.getTextContent().trim());
                    }
                    ca.getCommand().add(cmd);
                }
                phase.getActionOrContext().add(ca);
            } else {
                StringBuffer buff = new StringBuffer("AutomationHelper::readPhase() skips element ");
                buff.append(name);
                OLogger.debug(buff);
            }
        }
        return phase;
    }

    /**
     * Wraps the trimmed text of el as a JAXBElement of declared type String under an unqualified
     * QName. This is the form the jaxb classes hold for promptUser and source.
     */
    private static JAXBElement<String> textElement(String name, Element el) {
        return new JAXBElement<String>(new QName(name), String.class, el.getTextContent().trim());
    }
}
