/*
 * Reads composite.xml files and keeps the constituents' active fields in the home's inventory.
 * readList parses a composite file and collects the IDs under a list element, and both the
 * constituent sequence and the replaced unique patch IDs come through it. Every query about
 * installed patches asks PrereqSession's read services again; nothing is cached between calls. The
 * rollback queries choose installed constituents by their active field, which lastOf reduces to
 * its last item, and orderForRollback then orders them by the reverse of the installed composite's
 * sequence. updateActiveXMLField and subtractActiveXMLField rewrite that field in the patch's
 * inventory.xml through writeActiveField.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A composite patch: a directory of constituent patches, listed in order in
 * etc/config/composite.xml (sequence/constituent, the last one being the active constituent),
 * with the unique patch ids it replaces (replaces_upis). Each constituent's inventory.xml carries
 * an "active" field: a comma list whose last element is the active constituent of the newest
 * composite that holds it. Applying a composite whose constituents are already installed adds the
 * new active constituent to their field; rolling it back takes it off again.
 */
public class CompositePatchObject
{
    /**
     * The constructor is private, so the class is never instantiated and only its static methods
     * are used.
     */
    private CompositePatchObject()
    {
    }

    public static String getCompositeFilePath(String patchLocation)
    {
        return PatchObject.getCompositeFilePath(patchLocation);
    }

    /**
     * The composite.xml kept with the installed patch in the home's inventory.
     */
    public static String getCompositeFilePathFromOH(String oracleHomePath, String patchID)
    {
        // Resolves the installed patch's directory in the home inventory, then applies the same
        // composite path rule that is used for an unpacked patch location.
        return PatchObject.getCompositeFilePath(getInstalledPatchLocation(oracleHomePath, patchID));
    }

    private static String getInstalledPatchLocation(String oracleHomePath, String patchID)
    {
        // The read services give the patch's XML inventory location relative to the inventory
        // directory, so the result is the home path joined with "inventory" and that location.
        IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
        String xmlInvLocation = readServices.getXMLInvLocation(patchID);
        return oracleHomePath + File.separator + "inventory" + File.separator + xmlInvLocation;
    }

    /**
     * Returns the location of the composite.xml of the patch location. When the file exists, it
     * must list constituents that are all present under the patch location.
     */
    public static String validateComposite(String patchLocation) throws RuntimeException
    {
        // A null location is passed on as an empty string. When no composite file exists the patch
        // is treated as non-composite, and the path is returned without further checks.
        String compositeXml = getCompositeFilePath(patchLocation == null ? "" : patchLocation);
        if (!new File(compositeXml).exists())
        {
            return compositeXml;
        }
        // Constituent names are resolved under patchLocation, and each one must be a directory: a
        // file listing A and B under location P requires P/A and P/B to exist.
        String[] constituents = getConstituentList(compositeXml);
        if (constituents.length == 0)
        {
            throw new RuntimeException("The composite patch at \"" + patchLocation
                                       + "\" lists no constituent patch in " + compositeXml);
        }
        for (int i = 0; i < constituents.length; i++)
        {
            File sub = new File(patchLocation, constituents[i]);
            if (!sub.isDirectory())
            {
                throw new RuntimeException("The constituent patch \"" + constituents[i]
                                           + "\" of the composite patch at \"" + patchLocation
                                           + "\" is missing.");
            }
        }
        return compositeXml;
    }

    private static Document parse(String compositeFileLocation)
    {
        // A null, empty or missing path gives null, which readList turns into an empty array, so
        // an absent composite file reads as having no constituents.
        if (compositeFileLocation == null || compositeFileLocation.length() == 0
            || !new File(compositeFileLocation).exists())
        {
            return null;
        }
        try
        {
            return PatchObjectUtil.parseXMLFile(new File(compositeFileLocation));
        }
        catch (Exception e)
        {
            // Parse failures are rethrown with the file name and message only; the original stack
            // trace and cause are not kept.
            throw new RuntimeException("Cannot read the composite file \"" + compositeFileLocation
                                       + "\": " + e.getMessage());
        }
    }

    /**
     * The ids (text, or the id/number attribute) of the elements tag under the element listTag.
     */
    private static String[] readList(String compositeFileLocation, String listTag, String tag)
    {
        // Every element named listTag anywhere in the document is scanned, so the IDs from several
        // such lists are joined in document order. Only direct children are read, and a null tag
        // accepts a child of any name.
        Document doc = parse(compositeFileLocation);
        ArrayList ids = new ArrayList();
        if (doc == null)
        {
            return new String[0];
        }
        NodeList lists = doc.getElementsByTagName(listTag);
        for (int l = 0; l < lists.getLength(); l++)
        {
            NodeList nodes = lists.item(l).getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node n = nodes.item(i);
                if (n.getNodeType() != Node.ELEMENT_NODE
                    || (tag != null && !tag.equals(n.getNodeName())))
                {
                    continue;
                }
                Element e = (Element) n;
                // The ID is taken from the id attribute, then the number attribute, then the
                // trimmed text; getAttribute returns an empty string when an attribute is absent,
                // so for example an element with id A and text B yields A. A child with none of
                // the three is skipped.
                String id = e.getAttribute("id");
                if (id.length() == 0)
                {
                    id = e.getAttribute(StringResource.XML_TAG_NUMBER);
                }
                if (id.length() == 0)
                {
                    id = e.getTextContent().trim();
                }
                if (id.length() > 0)
                {
                    ids.add(id);
                }
            }
        }
        return (String[]) ids.toArray(new String[ids.size()]);
    }

    /**
     * The constituent ids in apply order.
     */
    public static String[] getConstituentList(String compositeFileLocation)
    {
        // The IDs keep their file order, so callers take the last one as the active constituent
        // and reverse the list for rollback.
        return readList(compositeFileLocation, StringResource.XML_COMPOSITE_SEQUENCE,
                        StringResource.XML_COMPOSITE_CONSTITUENT);
    }

    /**
     * The unique patch ids that the composite replaces.
     */
    public static String[] getOverrideUPIs(String compositeFileLocation)
    {
        return readList(compositeFileLocation, StringResource.XML_COMPOSITE_OVERRIDING_UPIS, null);
    }

    /**
     * The constituents of the composite patch in baseDir, in apply order.
     */
    public static OneOffEntry[] getConstituentsInOrder(String baseDir, String oracleHomePath,
                                                       String mode)
    {
        // Each constituent is loaded from its own subdirectory baseDir/id, so entry i always
        // matches the i-th ID in the sequence; a load failure propagates and ends the whole call.
        String[] ids = getConstituentList(getCompositeFilePath(baseDir));
        OneOffEntry[] entries = new OneOffEntry[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            StringBuffer buff = new StringBuffer("CompositePatchObject::getConstituentsInOrder(");
            buff.append(mode).append("): ").append(ids[i]);
            OLogger.debug(buff);
            PatchObject po = PatchObjectUtil.loadPatch(baseDir + File.separator + ids[i]);
            entries[i] = po.toOneOffEntry(oracleHomePath);
        }
        return entries;
    }

    private static boolean isInstalledIdentically(OneOffEntry patch, OneOffEntry[] installed)
    {
        // Identical means the same ID and the same PSE number, compared through String.valueOf so
        // that two null numbers match; a null installed array matches nothing.
        for (int i = 0; installed != null && i < installed.length; i++)
        {
            if (installed[i].getID().equals(patch.getID())
                && String.valueOf(installed[i].getPSENumber())
                         .equals(String.valueOf(patch.getPSENumber())))
            {
                return true;
            }
        }
        return false;
    }

    private static OneOffEntry[] getInstalled(String oracleHomePath)
    {
        // Each call asks the read services for the installed patches again, so methods that call
        // it several times re-read the list every time.
        return PrereqSession.getReadServices(oracleHomePath).getInstalledPatches();
    }

    /**
     * The constituents that are not in the home yet (same id and unique patch id).
     */
    public static OneOffEntry[] GetNonIdenticalPatch(OneOffEntry[] patches, String oracleHomePath)
    {
        // Together with GetIdenticalPatch this splits the input in two: every entry falls into
        // exactly one of the two results, in input order. A null input gives an empty array.
        OneOffEntry[] installed = getInstalled(oracleHomePath);
        ArrayList list = new ArrayList();
        for (int i = 0; patches != null && i < patches.length; i++)
        {
            if (!isInstalledIdentically(patches[i], installed))
            {
                list.add(patches[i]);
            }
        }
        return (OneOffEntry[]) list.toArray(new OneOffEntry[list.size()]);
    }

    /**
     * The constituents that are already in the home (same id and unique patch id).
     */
    public static OneOffEntry[] GetIdenticalPatch(OneOffEntry[] patches, String oracleHomePath)
    {
        OneOffEntry[] installed = getInstalled(oracleHomePath);
        ArrayList list = new ArrayList();
        for (int i = 0; patches != null && i < patches.length; i++)
        {
            if (isInstalledIdentically(patches[i], installed))
            {
                list.add(patches[i]);
            }
        }
        return (OneOffEntry[]) list.toArray(new OneOffEntry[list.size()]);
    }

    /**
     * The active field of the installed patch, or null when it is not a composite constituent.
     */
    public static String getActiveField(String oracleHomePath, String patchID)
    {
        // The first installed entry with the given ID decides the result; a non-composite patch
        // gives null, just like a patch that is not installed.
        OneOffEntry[] installed = getInstalled(oracleHomePath);
        for (int i = 0; installed != null && i < installed.length; i++)
        {
            if (installed[i].getID().equals(patchID))
            {
                return installed[i].getIsComposite() ? installed[i].getConstituentActiveField()
                                                     : null;
            }
        }
        return null;
    }

    private static String lastOf(String field)
    {
        // Takes the text after the last comma: "A,B,C" gives "C", and a field without commas, such
        // as "A", is returned whole.
        int index = field.lastIndexOf(',');
        return index < 0 ? field : field.substring(index + 1);
    }

    /**
     * The active constituent of the newest composite holding the installed patch.
     */
    public static String getActiveConstituent(String oracleHomePath, String patchID)
    {
        String field = getActiveField(oracleHomePath, patchID);
        return field == null ? null : lastOf(field);
    }

    /**
     * The installed constituents that the composite of the active constituent brought in: their
     * field names only that composite.
     */
    public static String[] getConstituentsToRollback(String oracleHomePath, String activeID)
    {
        // When the patch has no active field of its own, its ID is used as the active constituent.
        String active = getActiveConstituent(oracleHomePath, activeID);
        if (active == null)
        {
            active = activeID;
        }
        ArrayList list = new ArrayList();
        OneOffEntry[] installed = getInstalled(oracleHomePath);
        for (int i = 0; installed != null && i < installed.length; i++)
        {
            String field = installed[i].getConstituentActiveField();
            // Exact equality selects only constituents whose field is the active ID alone: a field
            // "A" matches active A, while "X,A" does not and is left to
            // getConstituentsToNotRollback.
            if (installed[i].getIsComposite() && field != null && field.equals(active))
            {
                list.add(installed[i].getID());
            }
        }
        return orderForRollback(oracleHomePath, active, list);
    }

    /**
     * The installed constituents that an earlier composite had brought in and the composite of
     * the active constituent only claimed again: they stay, with the active constituent taken
     * off their field.
     */
    public static String[] getConstituentsToNotRollback(String oracleHomePath, String activeID)
    {
        ArrayList list = new ArrayList();
        OneOffEntry[] installed = getInstalled(oracleHomePath);
        for (int i = 0; installed != null && i < installed.length; i++)
        {
            String field = installed[i].getConstituentActiveField();
            // The field must hold more than one item and end with the active ID: "X,A" qualifies
            // for active A, but "A" and "A,X" do not.
            if (installed[i].getIsComposite() && field != null && field.indexOf(',') >= 0
                && lastOf(field).equals(activeID))
            {
                list.add(installed[i].getID());
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Every installed constituent of the composite train of the patch, in rollback order (the
     * reverse of the composite's apply order).
     */
    public static ArrayList getCompositeAutoRBOrder(String patchID, String oracleHomePath)
    {
        // Throws when the patch is not an installed composite constituent, because there is then
        // no train to order.
        String active = getActiveConstituent(oracleHomePath, patchID);
        if (active == null)
        {
            throw new RuntimeException("Patch " + patchID + " is not part of a composite patch.");
        }
        ArrayList list = new ArrayList();
        OneOffEntry[] installed = getInstalled(oracleHomePath);
        for (int i = 0; installed != null && i < installed.length; i++)
        {
            String field = installed[i].getConstituentActiveField();
            // Surrounding both the field and the ID with commas matches whole items only. A field
            // "A1,A2" becomes ",A1,A2,", which does not contain ",A,", so active A does not match
            // it.
            if (installed[i].getIsComposite() && field != null
                && ("," + field + ",").indexOf("," + active + ",") >= 0)
            {
                list.add(installed[i].getID());
            }
        }
        // The ordered array is copied into an ArrayList, the return type this method's callers
        // receive.
        String[] ordered = orderForRollback(oracleHomePath, active, list);
        ArrayList result = new ArrayList();
        for (int i = 0; i < ordered.length; i++)
        {
            result.add(ordered[i]);
        }
        return result;
    }

    /**
     * Reads the active constituent's composite.xml from the home. If that fails, the failure is
     * logged and the sequence stays empty, so the IDs come back in their given order. Otherwise
     * sequence A,B,C with IDs A,C gives C,A, and IDs not in the sequence follow in their own
     * order: IDs A,D give A,D.
     */
    private static String[] orderForRollback(String oracleHomePath, String active, ArrayList ids)
    {
        ArrayList ordered = new ArrayList();
        String[] sequence = new String[0];
        try
        {
            sequence = getConstituentList(getCompositeFilePathFromOH(oracleHomePath, active));
        }
        catch (RuntimeException e)
        {
            OLogger.debug(new StringBuffer("CompositePatchObject: no composite file for "
                                           + active + ": " + e.getMessage()));
        }
        for (int i = sequence.length - 1; i >= 0; i--)
        {
            if (ids.contains(sequence[i]))
            {
                ordered.add(sequence[i]);
            }
        }
        for (int i = 0; i < ids.size(); i++)
        {
            if (!ordered.contains(ids.get(i)))
            {
                ordered.add(ids.get(i));
            }
        }
        return (String[]) ordered.toArray(new String[ordered.size()]);
    }

    /**
     * Adds the new active constituent to the field of the constituents that were already
     * installed.
     */
    public static void updateActiveXMLField(OneOffEntry[] identicalPatches, String oracleHomePath,
                                            String activePatch) throws RuntimeException
    {
        // An empty or missing field becomes the new active ID alone, otherwise it is appended:
        // field "A" with active B becomes "A,B". Each patch's file is written separately, so a
        // failure partway leaves the earlier patches already updated.
        for (int i = 0; identicalPatches != null && i < identicalPatches.length; i++)
        {
            String id = identicalPatches[i].getID();
            String field = getActiveField(oracleHomePath, id);
            String newField = (field == null || field.length() == 0) ? activePatch
                                                                      : field + "," + activePatch;
            writeActiveField(oracleHomePath, id, newField);
        }
    }

    /**
     * Takes the last active constituent off the field of the installed constituent.
     */
    public static void subtractActiveXMLField(String oracleHomePath, String constituentID)
        throws RuntimeException
    {
        String field = getActiveField(oracleHomePath, constituentID);
        // A field with a single item, or no field, is left unchanged, so this never empties a
        // field; "A,B" becomes "A".
        if (field == null || field.indexOf(',') < 0)
        {
            return;
        }
        writeActiveField(oracleHomePath, constituentID, field.substring(0, field.lastIndexOf(',')));
    }

    private static void writeActiveField(String oracleHomePath, String patchID, String value)
    {
        // The inventory.xml is located under the installed patch's directory in the home
        // inventory, the same place getCompositeFilePathFromOH reads from.
        String invFile = PatchObject.getInventoryFilePath(
            getInstalledPatchLocation(oracleHomePath, patchID));
        StringBuffer buff = new StringBuffer("CompositePatchObject: set the active field of ");
        buff.append(patchID).append(" to \"").append(value).append("\" in ").append(invFile);
        OLogger.debug(buff);
        try
        {
            Document doc = PatchObjectUtil.parseXMLFile(new File(invFile));
            Element root = doc.getDocumentElement();
            Element active = null;
            NodeList nodes = root.getChildNodes();
            // When the root has several active children the last one is used; when it has none, a
            // new one is appended at the end of the root.
            for (int i = 0; i < nodes.getLength(); i++)
            {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE
                    && StringResource.XML_COMPOSITE_ACTIVE.equals(nodes.item(i).getNodeName()))
                {
                    active = (Element) nodes.item(i);
                }
            }
            if (active == null)
            {
                active = doc.createElement(StringResource.XML_COMPOSITE_ACTIVE);
                root.appendChild(active);
            }
            // setTextContent replaces every child of the element, so the old value is fully
            // overwritten, not appended to.
            active.setTextContent(value);
            // The whole document is written back with indentation, replacing inventory.xml; the
            // stream is closed in the finally block even when the transform fails.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            OutputStream out = new FileOutputStream(invFile);
            try
            {
                t.transform(new DOMSource(doc), new StreamResult(out));
            }
            finally
            {
                out.close();
            }
        }
        catch (Exception e)
        {
            // Any parse, transform or write failure is reported with the patch ID and the file;
            // the original exception's stack trace is not kept.
            throw new RuntimeException("Cannot update the active field of patch " + patchID
                                       + " in \"" + invFile + "\": " + e.getMessage());
        }
    }

    /**
     * A conflict between a constituent of the composite being applied and an installed patch can
     * be ignored when the composite replaces the installed patch (its unique patch id is among
     * the composite's replaced ids).
     */
    public static boolean canIgnoreConflictWithOneOff(String oracleHomePath, OneOffEntry newElement,
                                                      OneOffEntry[] patchesToApply,
                                                      OneOffEntry installed)
    {
        // Only a composite new entry can override a conflict, and an installed patch without a
        // unique patch ID is never ignorable.
        if (newElement == null || installed == null || !newElement.getIsComposite())
        {
            return false;
        }
        String upi = installed.getPSENumber();
        if (upi == null || upi.length() == 0)
        {
            return false;
        }
        // The new entry's own replaced IDs are checked first, then those of every composite in
        // patchesToApply, so a patch replaced by another composite in the same session also
        // passes.
        if (newElement.getOverridingUPIs().contains(upi))
        {
            return true;
        }
        for (int i = 0; patchesToApply != null && i < patchesToApply.length; i++)
        {
            if (patchesToApply[i] != null && patchesToApply[i].getIsComposite()
                && patchesToApply[i].getOverridingUPIs().contains(upi))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A constituent of an installed composite can be rolled back automatically only together
     * with the composite's active constituent.
     */
    public static void isCompositeAutoRollbackable(String patchID, OneOffEntry[] rollbackList,
                                                   String oracleHomePath)
    {
        // Delegates with an empty notNeeded array, so both forms run the same check.
        isCompositeAutoRollbackable(patchID, rollbackList, new OneOffEntry[0], oracleHomePath);
    }

    public static void isCompositeAutoRollbackable(String patchID, OneOffEntry[] rollbackList,
                                                   OneOffEntry[] notNeeded, String oracleHomePath)
    {
        // For each composite constituent being rolled back, the active constituent named last in
        // its field must also be in rollbackList. For example, rolling back B with field "A" while
        // A stays in the home throws.
        for (int i = 0; rollbackList != null && i < rollbackList.length; i++)
        {
            OneOffEntry e = rollbackList[i];
            // Non-composite entries and entries without an active field are skipped and never
            // block the rollback.
            if (!e.getIsComposite() || e.getConstituentActiveField() == null)
            {
                continue;
            }
            String active = lastOf(e.getConstituentActiveField());
            boolean activeGoes = false;
            // The whole list is scanned, including the entry itself, so a constituent that is its
            // own active constituent always passes.
            for (int j = 0; j < rollbackList.length; j++)
            {
                if (rollbackList[j].getID().equals(active))
                {
                    activeGoes = true;
                }
            }
            if (!activeGoes)
            {
                throw new RuntimeException("Patch " + patchID + " cannot be applied: it would "
                                           + "roll back " + e.getID() + ", a constituent of the "
                                           + "composite patch whose active constituent "
                                           + active + " stays in the home.");
            }
        }
    }

    /**
     * Logs the installed composite constituents that the patch to apply is a bug subset of.
     */
    public static void isCompositeSubset(ConflictMatrixOutput output, OneOffEntry[] rollbackList,
                                         OneOffEntry patch, String oracleHomePath,
                                         String operation)
    {
        // With no conflict output or no patch there is nothing to check, and the method returns
        // without logging.
        if (output == null || patch == null)
        {
            return;
        }
        for (int i = 0; i < output.getColumnLength(); i++)
        {
            // Only row 0 of the matrix is inspected; each bug-subset column whose patch has an
            // active field gets one log line, and nothing is thrown.
            if (output.getConflictType(0, i) == ConflictMatrixOutput.ConflictType.BUG_SUBSET)
            {
                String id = output.getColumnPatchID(0, i);
                if (getActiveField(oracleHomePath, id) != null)
                {
                    OLogger.printlnOnLog("Patch " + patch.getID() + " (" + operation
                                         + ") is a subset of composite constituent " + id
                                         + " in the Oracle home.");
                }
            }
        }
    }
}
