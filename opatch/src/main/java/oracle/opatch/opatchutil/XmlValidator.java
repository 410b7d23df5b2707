/*
 * Implements the loadxml util command. It checks that the -xmlinput file is given and readable,
 * then parses it with a DOM parser that does not load external entities. Success prints the root
 * element name, and any parse failure is rethrown as a RuntimeException with the parser's message
 * and stack trace.
 */
package oracle.opatch.opatchutil;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatch.opatchlogger.OLogger;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * "opatch util loadxml -xmlinput <file>": checks that the given file is well-formed XML.
 */
public class XmlValidator
{
    private XmlValidator()
    {
    }

    public static void validateXMLFile(String oracleHomePath) throws RuntimeException
    {
        String xmlFile = UtilEnv.getXML();
        // The option check comes before the file checks, so a missing -xmlinput gets its own
        // message.
        if (xmlFile == null || xmlFile.equals("")) {
            throw new RuntimeException("Please use -xmlinput to give the XML file.");
        }
        File f = new File(xmlFile);
        if (!f.isFile() || !f.canRead()) {
            throw new RuntimeException("The XML file \"" + xmlFile + "\" does not exist or is not readable.");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Entity references stay as nodes instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors but throws on fatal ones, so
            // only well-formedness errors fail the check.
            builder.setErrorHandler(new DefaultHandler());
            Document doc = builder.parse(f);
            OLogger.println("The XML file \"" + xmlFile + "\" is valid; its root element is <"
                            + doc.getDocumentElement().getNodeName() + ">.");
        } catch (Exception e) {
            RuntimeException re = new RuntimeException("The XML file \"" + xmlFile + "\" is not valid: "
                                                       + e.getMessage());
            // The parser's stack trace is copied onto the new exception so the log points at the
            // parse failure.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }
}
