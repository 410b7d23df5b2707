package oracle.opatch;

import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import model.common.Host;
import model.common.OUIComponent;
import model.common.Patch;

import org.w3c.dom.Node;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Writes the inventory of an Oracle home as XML ("opatch lsinventory -xml"): the InventoryInstance
 * of the home (its platform, nodes, installed components, patchsets and interim patches) marshalled
 * by JAXB. CompareInventorySession reads this format back.
 */
public class LsInventoryToXML
{
    static final String ROOT = "InventoryInstance";

    private LsInventoryToXML()
    {
    }

    /**
     * Writes the inventory of oracleHomePath to outputStream as formatted UTF-8 XML. A JAXB
     * failure is rethrown unchecked, with the home path in its message.
     */
    public static void createXML(String oracleHomePath, OutputStream outputStream)
    {
        OLogger.debug(new StringBuffer("LsInventoryToXML::createXML() on ").append(oracleHomePath));

        // The returned services are discarded. The call runs before InventoryInstance is built for
        // the same home.
        LsInventorySession.getLoadedReadServices(oracleHomePath);
        InventoryInstance inventory = new InventoryInstance(oracleHomePath);
        try {
            Marshaller marshaller = getContext().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(inventory, outputStream);
        } catch (JAXBException e) {
            RuntimeException re = new RuntimeException("Cannot write the inventory of \"" + oracleHomePath
                                                       + "\" as XML: " + e);
            // The JAXBException is not set as the cause; only its text and stack trace are carried
            // over.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * Reads back an inventory written by createXML.
     */
    static InventoryInstance readXML(Node node) throws JAXBException
    {
        return (InventoryInstance) getContext().createUnmarshaller().unmarshal(node);
    }

    // The patch, component and node lists of InventoryInstance are untyped, so their element
    // classes are named here.
    private static JAXBContext getContext() throws JAXBException
    {
        // A new context is built on each call, so createXML and readXML always bind the same four
        // classes.
        return JAXBContext.newInstance(new Class[] { InventoryInstance.class, Patch.class,
                                                     OUIComponent.class, Host.class });
    }
}
