package oracle.opatch;

import java.io.File;
import java.util.ListIterator;

import oracle.opatch.opatchlogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SQL script that a patch's patchmd.xml (a file the patch copies into the home) names for
 * apply (sql_script) or rollback (sql_rollback_script). The script path is taken from the
 * element's defaultValue attribute, else its text, and is relative to the home unless absolute.
 */
public class PatchmdXml
{
    private String sqlPath = "";

    public PatchmdXml(String oracleHomePath, String patchLocation, boolean apply,
                      ListIterator copyActions, String patchID)
    {
        String patchmd = null;
        // The first copy action whose file name ends with the patchmd name wins; later ones are
        // not looked at.
        while (copyActions != null && copyActions.hasNext())
        {
            Object o = copyActions.next();
            if (o instanceof CopyAction)
            {
                CopyAction ca = (CopyAction) o;
                if (ca.getFilename().endsWith(StringResource.PATCHMD_XML))
                {
                    patchmd = ca.getSourceFile(patchLocation);
                    break;
                }
            }
        }
        StringBuffer buff = new StringBuffer("PatchmdXml: patch ");
        buff.append(patchID);
        buff.append(", patchmd.xml = ");
        buff.append(patchmd);
        OLogger.debug(buff);
        // With no such copy action, or no file at its source, sqlPath stays "" and the patch
        // counts as naming no script.
        if (patchmd == null || !new File(patchmd).isFile())
        {
            return;
        }
        String tag = apply ? StringResource.PATCHMD_XML_APPLY_SCRIPT_TAG
                           : StringResource.PATCHMD_XML_ROLLBACK_SCRIPT_TAG;
        try
        {
            Document doc = PatchObjectUtil.parseXMLFile(new File(patchmd));
            NodeList nodes = doc.getElementsByTagName(tag);
            if (nodes.getLength() == 0)
            {
                return;
            }
            // Only the first element with the tag is used.
            Element e = (Element) nodes.item(0);
            String value = e.getAttribute(StringResource.PATCHMD_XML_DEFAULT_VALUE);
            // DOM getAttribute returns "" for an absent attribute, so an empty value means the
            // text content is used instead.
            if (value.length() == 0)
            {
                value = e.getTextContent().trim();
            }
            if (value.length() == 0)
            {
                return;
            }
            // The replacement is literal and case-sensitive, and it runs before the absolute
            // check. With home /u01/h, "%ORACLE_HOME%/rdbms/x.sql" becomes /u01/h/rdbms/x.sql and
            // is not prefixed again.
            value = value.replace("%ORACLE_HOME%", oracleHomePath);
            value = PatchObjectUtil.getPlatformDependentPath(value);
            if (!new File(value).isAbsolute())
            {
                // "rdbms/x.sql" with home /u01/h becomes /u01/h/rdbms/x.sql.
                value = oracleHomePath + File.separator + value;
            }
            sqlPath = value;
        }
        catch (Exception e)
        {
            OLogger.printlnOnLog("Cannot read \"" + patchmd + "\" of patch " + patchID + ": "
                                 + e.getMessage());
        }
    }

    /**
     * The script to run, or "" when the patch names none.
     */
    public String getSqlPath()
    {
        return sqlPath;
    }
}
