/*
 * Reads a patch actions XML document with SAX and turns it into a list of PatchComponent objects,
 * each filled with ordered action objects. parseActionsContent drives the parse from the File or
 * InputStream given at construction, and the startElement callback does the building: each
 * non-action element opens a new component, and each action element is attached to the most
 * recently opened one. Copy, jar, archive, make, unzip and delete tags are built directly, while
 * any other action tag is resolved to a class named after the tag plus "Action" and created by
 * reflection. The callbacks share the component list, a running lineNumber counter and an
 * actionNum order counter, plus a static cache of product directories per symbol component that
 * outlives any single parser. Unzip tags and directory deletes also touch the disk: archives are
 * extracted to a temporary location recorded in zipfiles.txt, and directory trees are walked so
 * each entry gets its own action.
 */
package oracle.opatch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.glcm.opatch.common.api.Utility;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler for the XML content of the patch actions file.
 * The parser reads either an actions file or an input stream, and the
 * method parseActionsContent creates a PatchComponent with its Action
 * objects for every component element found in the XML.
 */

class ActionsFileParser extends DefaultHandler
{

    /**
     * List of PatchComponent objects for an actions file
     */
    protected LinkedList compList = new LinkedList();

    /**
     * Line number of action within the current
     * <code> actions.xml</code> file
     */
    protected int lineNumber = 1;

    /**
     * Order number given to the created actions.
     */
    protected double actionNum = 0;

    /**
     * Class loader used for external action classes
     */
    protected JarClassLoader oextJarLoader = null;

    /**
     * Patch files location
     */
    protected String patchFilesLocation = null;

    /**
     * File handle of actions.xml file
     */
    private File actionsFile = null;

    /**
     * InputStream from actions.xml file
     */
    private InputStream actionsStream = null;

    /**
     * Cache from a symbol-bearing PatchComponent to its resolved String[] of product directories.
     * It is static, so it is shared by every parser in the process, and nothing in this class
     * removes entries. A component that compares equal to one seen earlier reuses the stored array
     * instead of resolving again. Entries are added in startElement when a component with a symbol
     * opens while symbol resolution is enabled, and action tags inside such a component require
     * the entry to be present.
     */
    private static HashMap pdtDirMap = new HashMap();

    /**
     * The <code>PatchObject</code> this actions file parser using...
     */
    private PatchObject pObject;
    
    private boolean isDirectory = false;
    

    /**
     * Basic constructor that initializes the class loader, the patch files
     * location and the patch object. The public constructors call this one.
     * 
     * @param oextJarLoader
     *            JarClassLoader to be used
     * @param patchFilesLocation
     *            String specifying patch files location
     * @param pObject
     *            The patch object this actions file parser belongs to...
     */
    private ActionsFileParser(JarClassLoader oextJarLoader,
            String patchFilesLocation, PatchObject pObject)
    {
        // Shared initialisation for both public constructors, which then each set one of the two
        // input sources. That choice decides what parseActionsContent reads.
        this.oextJarLoader = oextJarLoader;
        this.patchFilesLocation = patchFilesLocation;
        this.pObject = pObject;
    }

    /**
     * Creates an instance of the ActionsFileParser with a valid file handle.
     * 
     * @param actionsFile
     *            The <code>actions.xml</code> file to parse
     * @param oextJarLoader
     *            JarClassLoader to be used
     * @param patchFilesLocation
     *            String specifying patch files location
     * @param pObject
     *            The patch object this actions file parser belongs to...
     */
    public ActionsFileParser(File actionsFile, JarClassLoader oextJarLoader,
            String patchFilesLocation, PatchObject pObject)
    {
        // A file source is decoded through a reader with the platform default charset when parsing
        // starts. It takes precedence over a stream in parseActionsContent.
        this(oextJarLoader, patchFilesLocation, pObject);
        this.actionsFile = actionsFile;
    }

    /**
     * Creates an instance of the ActionsFileParser with a valid InputStream.
     * 
     * @param actionsStream
     *            An InputStream from a <code>actions.xml</code> file
     * @param oextJarLoader
     *            JarClassLoader to be used
     * @param patchFilesLocation
     *            String specifying patch files location
     * @param pObject
     *            The patch object this actions file parser belongs to...
     */
    public ActionsFileParser(InputStream actionsStream,
            JarClassLoader oextJarLoader, String patchFilesLocation,
            PatchObject pObject)
    {
        // A stream source is handed to the SAX parser as raw bytes, so the parser detects the
        // encoding from the XML declaration or byte order mark rather than using the platform
        // default.
        this(oextJarLoader, patchFilesLocation, pObject);
        this.actionsStream = actionsStream;
    }

    /**
     * Initiates the parsing of the XML (SAX).
     * 
     * @return a linked list of parsed components
     */
    protected LinkedList parseActionsContent() throws RuntimeException
    {
        // The SAX parse runs to completion before this returns, and the callbacks below append to
        // compList as elements arrive, so the returned list is the same object they filled. If
        // neither a file nor a stream was set, nothing is parsed and the list is returned as it
        // stands. compList, lineNumber and actionNum are not reset here, so a second call on the
        // same parser appends after the first call's results.
        try
        {
            // setFeature throws if the underlying parser does not recognise a feature name. That
            // exception lands in the catch below and is reported like any parse error.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Do not resolve external entities
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            SAXParser saxParser = factory.newSAXParser();

            // The file branch is tried first, so a file wins whenever one is set.
            if (this.actionsFile != null)
            {
                InputStream inputStream = new FileInputStream(actionsFile);
                // Read with the platform default encoding
                InputStreamReader reader = new InputStreamReader(inputStream);
                // Because this InputSource carries a character stream, the parser uses the
                // characters already decoded by the reader and does not decode the bytes with any
                // encoding named in the XML declaration.
                InputSource is = new InputSource(reader);
                saxParser.parse(is, this);
            } else if (this.actionsStream != null)
            {
                saxParser.parse(this.actionsStream, this);
            }
        }
        catch (Exception e)
        {
            // The absolute file path, or an empty string for stream input, prefixes the error text
            // so a failure can be traced to the file that caused it.
            String source = (this.actionsFile != null)
                    ? this.actionsFile.getAbsolutePath() : "";
            // A SymbolFailureException is rethrown as a new instance of the same type, so callers
            // that catch that type specifically still can. The file path is added to its message
            // and the original stack trace is copied over.
            if (e instanceof SymbolFailureException)
            {
                SymbolFailureException se = new SymbolFailureException(
                        "Failed to parse action.xml: "
                                + source
                                + e.getMessage());
                se.setStackTrace(e.getStackTrace());
                throw se;
            }
            // Every other failure becomes a RuntimeException whose message reads path + " with " +
            // cause message, e.g. "/x/actions.xml with Premature end of file.". The stack trace is
            // copied onto the new exception, but the original exception is not attached as its
            // cause.
            StringBuilder errMsgBuff = new StringBuilder(source);
            errMsgBuff.append(" with ").append(e.getMessage());
            RuntimeException re = new RuntimeException(errMsgBuff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        return this.compList;
    }

    /**
     * Reports the charset name that an InputStreamReader built without an explicit charset picks,
     * which is the default the file branch of parseActionsContent decodes with. The one-byte
     * stream only gives the reader something to wrap, and getEncoding answers without reading from
     * it.
     */
    private String getDefaultCharEncoding()
    {
        // To use the same logic as in XML parsing
        byte[] bArray = new byte[1];
        bArray[0] = 0x77; // the letter w
        InputStream is = new ByteArrayInputStream(bArray);
        InputStreamReader reader = new InputStreamReader(is);
        return reader.getEncoding();
    }

    /**
     * Whenever the parser encounters a new document start, this method is
     * invoked. At this point the method does nothing.
     */
    public void startDocument() throws SAXException
    {
    }

    /**
     * Whenever the parser encounters the end of a document, this method is
     * invoked. At this point the method does nothing.
     */
    public void endDocument() throws SAXException
    {
    }

    /**
     * Function which checks if the current qualified name represents an action
     * or not
     * 
     * @param qName
     *            qualified name of the XML action tag
     * @throws RuntimeException
     */
    public boolean isActionElement(String qName) throws RuntimeException
    {
        // Classifies a tag with the same lookup order startElement uses to create plugin actions.
        // The six built-in tags come first, then a class named tag + "Action" in the unnamed
        // package, then the same simple name in the opatchactions package, and last the external
        // jar loader. A tag that matches none of these is treated by the callers as a component
        // element, so this result decides whether a new PatchComponent is opened.
        Class actionClass = null;
        if (!(qName.equals("copy") || qName.equals("jar")
                || qName.equals("archive") || qName.equals("make")
                || qName.equals("delete") || qName.equals("unzip")))
        {
            // The tag text is used exactly as written, so case matters. For example, a tag "foo"
            // is looked up as the class fooAction and a tag "Foo" as FooAction.
            String className = qName + "Action";
            try
            {
                // Change for external plugin jar supports
                actionClass = Class.forName(className);
                return true;
            } catch (ClassNotFoundException e)
            {
                // Class.forName threw before the assignment, so actionClass is still null here and
                // the package-qualified lookup is tried next.
                if (actionClass == null)
                { // only if class wasn't found
                    try
                    {
                        String classNamePath = 
                                "oracle.opatch.opatchactions." + className;
                        actionClass = Class.forName(classNamePath);
                        return true;
                    } catch (ClassNotFoundException e1)
                    {
                    }
                }
                // When no external loader is configured, a tag that matched no class skips this
                // block and reaches the final return false, so it is taken for a component.
                if (oextJarLoader != null && actionClass == null)
                {
                    try
                    {
                        actionClass = (Class) oextJarLoader
                                .loadClass(className);
                        return true;
                    } catch (ClassNotFoundException e1)
                    {
                        return false;
                    }
                }

            }
        } else
        {
            // The built-in tags count as actions without any class lookup, since startElement
            // builds them directly.
            return true;
        }
        return false;
    }

    /**
     * Whenever the parser encounters the start of a new XML element, this
     * method is invoked. This method creates a new component object for all
     * non-action elements, and adds all action objects in the patch to that
     * component.
     * 
     * @param uri
     *            The XML uri string
     * @param localName
     *            The local name (without prefix), or the empty string if
     *            Namespace processing is not being performed.
     * @param qName
     *            The qualified NextComp name (with prefix), or the empty string
     *            if qualified names are not available.
     * @param attributes
     *            The attributes attached to the element. If there are no
     *            attributes, it shall be an empty Attributes object.
     */
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        // The order of these checks matters. "#text" and the root "oneoff_actions" are dismissed
        // before any class lookup, action tags come next, and only what remains opens a component.
        // Each normal return adds one to lineNumber, and endElement adds one for component end
        // tags. Example: <oneoff_actions><comp ...><copy .../></comp></oneoff_actions> moves
        // lineNumber from 1 to 2 at the root and to 3 at comp. The copy action is created with 3
        // and the counter then moves to 4, and the end of comp moves it to 5.
        if (qName.equals("#text"))
        {
            lineNumber++;
            return;
        } else if (qName.equals("oneoff_actions"))
        {
            lineNumber++;
            return;
        } else if (isActionElement(qName))
        {
            // Precondition: a component element must come before any action element, because
            // actions attach to the last PatchComponent in compList. This lookup sits outside the
            // try below, so a failure here is not wrapped like the others.
            PatchComponent patchComp = (PatchComponent) compList
                    .get(compList.size() - 1);

            // A filtered component is an optional one whose symbol could not be resolved; the
            // component branch below sets the flag. Its action tags still advance lineNumber but
            // create nothing, so the component stays in compList with no actions.
            if (patchComp.isFilter())
            {
                lineNumber++;
                // don't create any actions
                return;
            }

            // Product dirs are expected to be loaded already for symbols.
            if (patchComp.hasSymbol() && 
                    OPatchEnv.isSymbolResolveEnabled() && 
                    pdtDirMap.get(patchComp) == null)
            {
                // Without this check, the symbol loops below would index a null productDirs. The
                // message uses the symbol name to show which component lacks directories.
                throw new SAXException(
                        "OPatch gets null product directories for symbol "
                                + patchComp.getSymbolName());
            }

            // productDirs is only indexed inside branches guarded by patchComp.hasSymbol(). For
            // components without a symbol, the non-symbol branches are taken instead.
            String[] productDirs = (String[]) pdtDirMap.get(patchComp);

            // attributeNames and attributeValues are filled only in the plugin branch. The
            // NameValuePair list keeps every attribute in document order for all tag types.
            ArrayList attributeNames = new ArrayList();
            ArrayList attributeValues = new ArrayList();
            ArrayList attributeNameValue = new ArrayList();
            int length = attributes.getLength();

            for (int i = 0; i < length; i++)
            {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                NameValuePair nv = new NameValuePair(name, value);
                attributeNameValue.add(nv);
            }

            // Rebuilds the tag as a self-closing XML string, with values escaped through
            // XMLConverter, so the action can be written back out later. Example: <copy
            // name="a.txt" path="lib"/> becomes <copy name="a.txt" path="lib" />. A tag with no
            // attributes leaves just "<copy " in the buffer. Delete and unzip are excluded because
            // each action they generate gets its own entry from getDeleteRawEntry or
            // getUnzipRawEntry.
            StringBuffer rawEntry = new StringBuffer();
            if (!(qName.equals("delete") || qName.equals("unzip")))
            {
                rawEntry.append("<");
                rawEntry.append(qName);
                rawEntry.append(" ");
                for (int k = 0; k < attributeNameValue.size(); k++)
                {
                    String attrName =
                            ((NameValuePair) attributeNameValue.get(k))
                                    .getAttributeName();
                    rawEntry.append(attrName);
                    rawEntry.append("=\"");
                    String value =
                            ((NameValuePair) attributeNameValue.get(k))
                                    .getAttributeValue();
                    String tmp = XMLConverter.getXMLString(value);
                    rawEntry.append(tmp);
                    // Only the last attribute closes the tag; every earlier one is followed by a
                    // separating space.
                    if (k == attributeNameValue.size() - 1)
                    {
                        rawEntry.append("\" />");
                    } else
                    {
                        rawEntry.append("\" ");
                    }
                }
            }

            // Arguments of Copy action
            String argValue1 = "";
            String argValue2 = "";
            String argValue3 = "";
            String argValue4 = "";
            String argValue5 = "";
            String argValue6 = "";
            // hashValue collects the shaolue attribute, which the copy, jar and archive branches
            // read and store on their actions.
            String hashValue = "";
            // for delete and unzip
            String argValue7 = "";
            // Each tag branch reuses these slots for different attributes, so what a slot means
            // depends on the branch. Any slot a tag does not set stays an empty string.
            String argValue8 = "";
            String argValue9 = "";

            String aName = qName;

            // Any exception thrown by the branches, including reflection, class loading and file
            // errors, is wrapped below in a RuntimeException inside a SAXException so it can leave
            // the SAX callback. parseActionsContent then reports it together with the file path.
            try
            {
                if (aName.equals("copy"))
                {
                    // Copy slots: 1 name, 2 path, 3 file_name, 4 update_timestamp, 5 file_version,
                    // 6 diagnostic_string, 7 retain_permission, 9 app_dir. hasFileVersion records
                    // that file_version was present, even when its value is empty.
                    boolean hasFileVersion = false;
                    for (int k = 0; k < attributeNameValue.size(); k++)
                    {
                        NameValuePair nv = (NameValuePair) attributeNameValue
                                .get(k);
                        if (nv.getAttributeName().equals("name"))
                        {
                            argValue1 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("path"))
                        {
                            argValue2 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("file_name"))
                        {
                            argValue3 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals(
                                "update_timestamp"))
                        {
                            argValue4 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("file_version"))
                        {
                            hasFileVersion = true;
                            argValue5 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals(
                                "diagnostic_string"))
                        {
                            argValue6 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals(
                                "retain_permission"))
                        {
                            argValue7 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("app_dir"))
                        {
                            argValue9 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("shaolue"))
                        {
                            hashValue = nv.getAttributeValue();
                        }

                    }
                    // Defaults are update_timestamp false and retain_permission true when the
                    // attribute is absent or empty. Boolean.valueOf later treats anything but a
                    // case-insensitive "true" as false, so "yes" becomes false.
                    if (argValue4 == null || argValue4.equals(""))
                    {
                        argValue4 = "false";
                    }
                    if (argValue7 == null || argValue7.equals(""))
                    {
                        argValue7 = "true";
                    }

                    // applicationVersion stays empty unless the patch has application directories
                    // and checkFirstAppVerDirExist returns true for this app_dir.
                    String applicationVersion = "";
                    String copyPath = argValue2;
                    // Support sparse copy to an application directory
                    if (pObject.getApplicationDirs().size() > 0)
                    {
                        // checkFirstAppVerDirExist also returns true when the application
                        // directory does not exist. In that case the copy still takes the patch's
                        // application version.
                        boolean isFirstAppVerDirExist = checkFirstAppVerDirExist(argValue9);
                        applicationVersion = (isFirstAppVerDirExist) ? pObject
                                .getApplicationVersion() : "";
                    }
                    // During apply sessions both placeholders are always replaced, and %VERSION%
                    // may become empty. With / as the separator, path "%APP_DIR%/%VERSION%/lib",
                    // app_dir "apps/x" and version "v2" give "apps/x/v2/lib". With no version the
                    // same path gives "apps/x//lib".
                    if (OPatchEnv.isApplyOrNApplySession())
                    {
                        copyPath = copyPath.replace(
                                "%APP_DIR%", argValue9);
                        copyPath = copyPath.replace(
                                "%VERSION%",
                                applicationVersion);
                    } else
                    {
                        // Outside apply sessions, the version comes from the patch's current
                        // application version directories keyed by app_dir. When no version is
                        // recorded there, the path keeps both placeholders unchanged.
                        applicationVersion = pObject
                                .getCurrentAppVerDirs().get(argValue9);

                        if (applicationVersion != null
                                && !"".equals(applicationVersion))
                        {
                            copyPath = copyPath.replace(
                                    "%APP_DIR%", argValue9);
                            copyPath = copyPath.replace(
                                    "%VERSION%",
                                    applicationVersion);
                        }
                    }

                    // With symbol resolution on, one CopyAction is made per product directory,
                    // with %SYMBOL% in the path replaced by that directory. The source is looked
                    // up under name/version/symbol in the patch. Example with / as the separator:
                    // product dirs a and b, component comp 1.0, symbol S and file_name f.txt give
                    // two actions with destinations for a and b. Both use source comp/1.0/S/f.txt
                    // and get consecutive order numbers.
                    if (patchComp.hasSymbol() && 
                            OPatchEnv.isSymbolResolveEnabled())
                    {
                        for (int i = 0; i < productDirs.length; i++)
                        {
                            // Each created action takes the next order number, so order follows
                            // document position across every component this parser instance reads.
                            actionNum = actionNum + 1.0;
                            CopyAction copyAction = new CopyAction(patchComp,
                                    argValue1, copyPath.replace(
                                            "%SYMBOL%",
                                            productDirs[i]), patchComp
                                            .getName()
                                            + File.separator
                                            + patchComp.getVersion()
                                            + File.separator
                                            + patchComp.getSymbolName()
                                            + File.separator + argValue3,
                                    lineNumber, Boolean.valueOf(argValue4)
                                            .booleanValue(), argValue5,
                                    argValue6,
                                    Boolean.valueOf(argValue7).booleanValue(),
                                    hasFileVersion);

                            copyAction.setRawActionEntry(rawEntry.toString());
                            copyAction.setHashValue(hashValue);
                            copyAction.setOrder(actionNum);
                            // Every expanded copy shares the same raw entry, which still contains
                            // the %SYMBOL% text rather than a resolved directory.
                            patchComp.copyList.add(copyAction);
                        }
                    } else
                    {

                        // Without symbol expansion, the path keeps any %SYMBOL% text and file_name
                        // is passed on unchanged.
                        actionNum = actionNum + 1.0;
                        CopyAction copyAction = new CopyAction(patchComp,
                                argValue1, copyPath, argValue3, lineNumber,
                                Boolean.valueOf(argValue4).booleanValue(),
                                argValue5, argValue6, Boolean.valueOf(
                                        argValue7).booleanValue(), hasFileVersion);

                        copyAction.setRawActionEntry(rawEntry.toString());
                        copyAction.setHashValue(hashValue);
                        copyAction.setOrder(actionNum);
                        patchComp.copyList.add(copyAction);
                    }
                } else if (aName.equals("jar"))
                {
                    // Fill in argument values
                    for (int k = 0; k < attributeNameValue.size(); k++)
                    {
                        NameValuePair nv = (NameValuePair) attributeNameValue
                                .get(k);
                        // Jar slots: 1 name, 2 path, 3 class_name.
                        if (nv.getAttributeName().equals("name"))
                        {
                            argValue1 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("path"))
                        {
                            argValue2 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("class_name"))
                        {
                            argValue3 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("shaolue"))
                        {
                            hashValue = nv.getAttributeValue();
                        }
                    }
                    // This branch tests hasSymbol alone, while the copy and unzip branches also
                    // require symbol resolution to be enabled.
                    if (patchComp.hasSymbol())
                    {
                        for (int i = 0; i < productDirs.length; i++)
                        {
                            actionNum = actionNum + 1.0;
                            JarAction jarAction = new JarAction(patchComp,
                                    argValue1, argValue2.replace(
                                            "%SYMBOL%",
                                            productDirs[i]), patchComp
                                            .getName()
                                            + File.separator
                                            + patchComp.getVersion()
                                            + File.separator
                                            + patchComp.getSymbolName()
                                            + File.separator + argValue3,
                                    lineNumber);

                            // Mark an action that is already in the jar list
                            if (patchComp.jarList.contains(jarAction))
                            {
                                jarAction.setDuplicate(true);
                            }

                            // A duplicate is still added to jarList and is only marked by its
                            // flag. contains relies on JarAction's equality, so what counts as a
                            // duplicate is defined there.
                            patchComp.jarList.add(jarAction);
                            // Order, hash and raw entry are set after the add. The list holds this
                            // same object, so the values are visible through jarList.
                            jarAction.setHashValue(hashValue);
                            jarAction.setOrder(actionNum);
                            jarAction.setRawActionEntry(rawEntry.toString());
                        }
                    } else
                    {

                        // The single-action path also checks jarList for an equal JarAction before
                        // adding, exactly as the symbol loop does.
                        actionNum = actionNum + 1.0;
                        JarAction jarAction = new JarAction(patchComp,
                                argValue1, argValue2, argValue3, lineNumber);

                        if (patchComp.jarList.contains(jarAction))
                        {
                            jarAction.setDuplicate(true);
                        }

                        patchComp.jarList.add(jarAction);
                        jarAction.setOrder(actionNum);
                        jarAction.setHashValue(hashValue);
                        jarAction.setRawActionEntry(rawEntry.toString());
                    }
                } else if (aName.equals("archive"))
                {
                    // Fill in argument values
                    for (int k = 0; k < attributeNameValue.size(); k++)
                    {
                        NameValuePair nv = (NameValuePair) attributeNameValue
                                .get(k);
                        // Archive slots: 1 name, 2 path, 3 object_name.
                        if (nv.getAttributeName().equals("name"))
                        {
                            argValue1 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("path"))
                        {
                            argValue2 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("object_name"))
                        {
                            argValue3 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("shaolue"))
                        {
                            hashValue = nv.getAttributeValue();
                        }

                    }
                    // As in the jar branch, symbol expansion depends only on hasSymbol. The object
                    // file is taken from name/version/symbol inside the patch.
                    if (patchComp.hasSymbol())
                    {
                        for (int i = 0; i < productDirs.length; i++)
                        {
                            actionNum = actionNum + 1.0;
                            ArchiveAction archiveAction = new ArchiveAction(
                                    patchComp, argValue1, argValue2.replace(
                                            "%SYMBOL%",
                                            productDirs[i]), patchComp
                                            .getName()
                                            + File.separator
                                            + patchComp.getVersion()
                                            + File.separator
                                            + patchComp.getSymbolName()
                                            + File.separator + argValue3,
                                    lineNumber);

                            // Archive actions are numbered the same way as copy and jar actions,
                            // so they interleave in order with the actions around them.
                            patchComp.archiveList.add(archiveAction);
                            archiveAction
                                    .setRawActionEntry(rawEntry.toString());
                            archiveAction.setHashValue(hashValue);
                            archiveAction.setOrder(actionNum);
                        }
                    } else
                    {
                        actionNum = actionNum + 1.0;
                        ArchiveAction archiveAction = new ArchiveAction(
                                patchComp, argValue1, argValue2, argValue3,
                                lineNumber);

                        patchComp.archiveList.add(archiveAction);
                        archiveAction.setRawActionEntry(rawEntry.toString());
                        archiveAction.setHashValue(hashValue);
                        archiveAction.setOrder(actionNum);
                    }
                } else if (aName.equals("make"))
                {
                    // Fill in argument values
                    for (int k = 0; k < attributeNameValue.size(); k++)
                    {
                        NameValuePair nv = (NameValuePair) attributeNameValue
                                .get(k);
                        // Make uses the slots differently: 1 change_dir, 2 make_file, 3
                        // make_target. Only change_dir gets %SYMBOL% expanded.
                        if (nv.getAttributeName().equals("make_file"))
                        {
                            argValue2 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("make_target"))
                        {
                            argValue3 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("change_dir"))
                        {
                            argValue1 = nv.getAttributeValue();
                        }
                    }
                    // One make action per product directory, each running in its own expanded
                    // change_dir. actionNum is left unchanged.
                    if (patchComp.hasSymbol())
                    {
                        for (int i = 0; i < productDirs.length; i++)
                        {
                            // Make actions get no order number
                            MakeAction makeAction = new MakeAction(patchComp,
                                    argValue1.replace(
                                            "%SYMBOL%",
                                            productDirs[i]), argValue2,
                                    argValue3, lineNumber);
                            patchComp.makeList.add(makeAction);
                            makeAction.setRawActionEntry(rawEntry.toString());
                        }
                    } else
                    {

                        // The single make action keeps change_dir as written, including any
                        // %SYMBOL% text.
                        MakeAction makeAction = new MakeAction(patchComp,
                                argValue1, argValue2, argValue3, lineNumber);
                        patchComp.makeList.add(makeAction);
                        makeAction.setRawActionEntry(rawEntry.toString());
                    }
                } else if (aName.equals("unzip"))
                {
                    boolean hasFileVersion = false;
                    // Fill in argument values
                    for (int k = 0; k < attributeNameValue.size(); k++)
                    {
                        NameValuePair nv = (NameValuePair) attributeNameValue
                                .get(k);
                        // Unzip slots: 2 path, 3 file_name, 4 file_version, 5 retain_permission, 6
                        // update_timestamp. The generated actions are named after the extracted
                        // files, not after the tag's name attribute.
                        if (nv.getAttributeName().equals("name"))
                        {
                            argValue1 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("path"))
                        {
                            argValue2 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("file_name"))
                        {
                            argValue3 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("file_version"))
                        {
                            hasFileVersion = true;
                            argValue4 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals(
                                "retain_permission"))
                        {
                            argValue5 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals(
                                "update_timestamp"))
                        {
                            argValue6 = nv.getAttributeValue();
                        }
                    }
                    // Same defaults as copy: update_timestamp false and retain_permission true
                    // when the attribute is absent or empty.
                    if (argValue6 == null || argValue6.equals(""))
                    {
                        argValue6 = "false";
                    }
                    if (argValue5 == null || argValue5.equals(""))
                    {
                        argValue5 = "true";
                    }

                    // The comparisons and concatenations below are written with File.separator, so
                    // path and file_name first go through
                    // PatchObjectUtil.getPlatformDependentPath.
                    argValue2 = PatchObjectUtil
                            .getPlatformDependentPath(argValue2);
                    argValue3 = PatchObjectUtil
                            .getPlatformDependentPath(argValue3);

                    // Unlike copy, unzip always takes the patch's application version, without
                    // checking the application directory.
                    String applicationVersion = pObject.getApplicationVersion();

                    // dirPath is the subdirectory of the home where the archive lands, with the
                    // home and symbol placeholders removed. The home placeholder alone, or home
                    // plus symbol alone, gives "", which means extract at the root. With / as the
                    // separator, a path of home placeholder/%SYMBOL%/lib/x gives "lib/x".
                    String dirPath = new String(argValue2);
                    if (dirPath.equals("%ORACLE_HOME%"))
                    {
                        dirPath = "";
                    } else if (patchComp.hasSymbol())
                    {
                        if (dirPath.equals("%ORACLE_HOME%"
                                + File.separator
                                + "%SYMBOL%"))
                        {
                            dirPath = "";
                        } else
                        {
                            dirPath = dirPath.replace(
                                    "%ORACLE_HOME%"
                                            + File.separator, "").replace(
                                    "%SYMBOL%"
                                            + File.separator, "");
                        }
                    } else
                    {
                        dirPath = dirPath.replace(
                                "%ORACLE_HOME%"
                                        + File.separator, "");
                    }

                    // The temporary folder is named after the current time in milliseconds, so
                    // each unzip tag gets a fresh extraction root unless zipfiles.txt already
                    // records one.
                    String folder = Long.toString(System.currentTimeMillis());
                    String parentLoc = OPatchEnv
                            .getTmpUnzipLocation(folder);
                    String fileLoc = "";

                    // Symbol components extract below name/version/symbol under that root and read
                    // the archive from the same subpath of the patch files. Example: patch files
                    // P, component comp 1.0, symbol S and file_name z.zip read P/comp/1.0/S/z.zip.
                    if (patchComp.hasSymbol())
                    {
                        parentLoc = parentLoc + File.separator
                                + patchComp.getName() + File.separator
                                + patchComp.getVersion() + File.separator
                                + patchComp.getSymbolName();
                        fileLoc = patchFilesLocation + File.separator
                                + patchComp.getName() + File.separator
                                + patchComp.getVersion() + File.separator
                                + patchComp.getSymbolName() + File.separator
                                + argValue3;
                    } else
                    {
                        fileLoc = patchFilesLocation + File.separator
                                + argValue3;
                    }
                    parentLoc = PatchObjectUtil.getPlatformDependentPath(parentLoc);

                    String unzipDir = "";
                    // Extraction targets the root itself when dirPath is empty, otherwise the root
                    // plus dirPath.
                    if (dirPath.equals(""))
                    {
                        unzipDir = parentLoc;
                    } else
                    {
                        unzipDir = parentLoc + File.separator + dirPath;
                    }
                    // zipfiles.txt maps an archive key to the root where that archive was already
                    // extracted, so repeated parses can reuse one extraction.
                    String zipFiles = OPatchEnv.getUnzipActionLocation() +
                            File.separator + "zipfiles.txt";
                    File zipFile = new File(zipFiles);
                    // The key is the archive checksum from Utility.getSha1sum. For symbol
                    // components the path's hashCode is appended, so the same archive under
                    // different symbol directories gets separate entries. For example, checksum
                    // "ab12" and hashCode -5 give "ab12-5".
                    String key = Utility.getSha1sum(new File(fileLoc));
                    if (patchComp.hasSymbol())
                    {
                        key += fileLoc.hashCode();
                    }

                    // When the key is already recorded, the stored root replaces parentLoc and
                    // nothing is extracted again. unzipDir is then rebuilt from that root with the
                    // same dirPath rule.
                    if (zipFile.exists())
                    {
                        NApplyDataSerializer serializer = new NApplyDataSerializer();
                        Map<String, String> fileContent = serializer.deserializeUnzipActionLoc(zipFiles);

                        if (fileContent.containsKey(key))
                        {
                            // use the location where the file is previously
                            // depressed, then get all files under that
                            // location.
                            parentLoc = fileContent.get(key);
                            // Make sure this is platform dependent if
                            // current platform is windows
                            parentLoc = PatchObjectUtil.getPlatformDependentPath(parentLoc);
                            if (dirPath.equals(""))
                            {
                                unzipDir = parentLoc;
                            } else
                            {
                                unzipDir = parentLoc + File.separator + dirPath;
                            }
                        } else
                        {
                            // do a depression in parentLoc location
                            ZipUtilities.depressFiles(fileLoc, unzipDir);
                            // The map handed to the serializer holds just the new key, mapped to
                            // parentLoc, the extraction root without dirPath.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(key, parentLoc);
                            serializer.serializeUnzipActionLoc(zipFiles, map);
                        }
                    } else
                    {
                        // With no zipfiles.txt yet, the archive is extracted and its key becomes
                        // the first record written.
                        NApplyDataSerializer serializer = new NApplyDataSerializer();
                        ZipUtilities.depressFiles(fileLoc, unzipDir);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(key, parentLoc);
                        serializer.serializeUnzipActionLoc(zipFiles, map);
                    }

                    // getFiles lists every file and subdirectory under unzipDir relative to it, so
                    // each extracted entry, directories included, becomes its own copy action
                    // below.
                    ArrayList<String> fileNameList = getFiles(unzipDir, unzipDir
                            + File.separator);
                    StringBuffer unzipRawEntry = new StringBuffer();

                    // In the symbol case, the component name, version and symbol segments are
                    // removed from parentLoc, because each action's source name is rebuilt with
                    // those segments in front.
                    if (patchComp.hasSymbol() && 
                            OPatchEnv.isSymbolResolveEnabled())
                    {
                        // Strip the component name, version and symbol
                        // directories from parentLoc
                        parentLoc = parentLoc.replace(File.separator
                                + patchComp.getName(), "").
                                replace(File.separator + patchComp.getVersion(), "").
                                replace(File.separator + patchComp.getSymbolName(), "");
                        // The outer loop runs over product directories and the inner over
                        // extracted entries, so actions are ordered by directory first. With dirs
                        // a and b and entries x and y, the order is a/x, a/y, b/x, b/y.
                        for (int i = 0; i < productDirs.length; i++)
                        {
                            for (String file : fileNameList)
                            {
                                file=PatchObjectUtil.getPlatformDependentPath(file);
                                String fileName = "";
                                // As parentLoc already contains dirPath,
                                // it is not needed to contain it any more.
                                if (dirPath.equals(""))
                                {
                                    fileName = file;
                                } else
                                {
                                    fileName = dirPath + File.separator + file;
                                }

                                String middleDir = new String(file);
                                String unzipName = new String(file);
                                String path = new String(argValue2);
                                // With / as the separator, an entry "sub/f.txt" splits into name
                                // "f.txt" and the tag's path + "/sub". A top-level entry "f.txt"
                                // keeps the tag's path unchanged.
                                int index = middleDir.lastIndexOf(File.separator);

                                if (index != -1)
                                {
                                    middleDir = middleDir.substring(0, index);
                                    unzipName = unzipName.substring(index + 1);
                                    path = path + File.separator + middleDir;
                                }
                                // Each generated action gets its own copy-style raw entry, so
                                // anything later written from it describes a plain copy rather
                                // than the original unzip tag.
                                unzipRawEntry = getUnzipRawEntry(unzipName,
                                        path, fileName, argValue5, argValue4,
                                        argValue6);
                                actionNum = actionNum + 1.0;
                                // Both %SYMBOL% and %VERSION% are substituted in the destination
                                // path. The source name gets the component name, version and
                                // symbol prefix.
                                CopyAction unzipAction = new CopyAction(patchComp,
                                        unzipName, path.replace(
                                                "%SYMBOL%",
                                                productDirs[i]).replace(
                                                        "%VERSION%", 
                                                        applicationVersion), 
                                        patchComp.getName() + File.separator
                                        + patchComp.getVersion() + File.separator
                                        + patchComp.getSymbolName() + File.separator
                                        + fileName, lineNumber,
                                        argValue4,
                                        Boolean.valueOf(argValue5).booleanValue(),
                                        hasFileVersion, Boolean.valueOf(
                                                argValue6).booleanValue(),
                                        parentLoc, true);
                                unzipAction.setRawActionEntry(unzipRawEntry
                                        .toString());
                                patchComp.copyList.add(unzipAction);
                                unzipAction.setOrder(actionNum);
                            }
                        }
                    } else
                    {
                        // Same splitting and numbering as the symbol branch, but only %VERSION% is
                        // replaced and the source name stays without the component prefix.
                        for (String file : fileNameList)
                        {
                            file=PatchObjectUtil.getPlatformDependentPath(file);
                            String fileName = "";

                            // As parentLoc already contains dirPath,
                            // it is not needed to contain it any more.
                            if (dirPath.equals(""))
                            {
                                fileName = file;
                            } else
                            {
                                fileName = dirPath + File.separator + file;
                            }

                            String middleDir = new String(file);
                            String unzipName = new String(file);
                            int index = middleDir.lastIndexOf(File.separator);
                            String path = new String(argValue2);

                            if (index != -1)
                            {
                                middleDir = middleDir.substring(0, index);
                                unzipName = unzipName.substring(index + 1);
                                path = path + File.separator + middleDir;
                            }
                            unzipRawEntry = getUnzipRawEntry(unzipName, path,
                                    fileName, argValue5, argValue4, argValue6);
                            actionNum = actionNum + 1.0;
                            CopyAction unzipAction = new CopyAction(patchComp,
                                    unzipName, path.replace(
                                            "%VERSION%", 
                                            applicationVersion),
                                    fileName, lineNumber,
                                    argValue4,
                                    Boolean.valueOf(argValue5).booleanValue(),
                                    hasFileVersion, Boolean.valueOf(argValue6)
                                            .booleanValue(), parentLoc, true);
                            unzipAction.setRawActionEntry(unzipRawEntry
                                    .toString());
                            patchComp.copyList.add(unzipAction);
                            unzipAction.setOrder(actionNum);
                        }
                    } // end of not needing to resolve symbols
                } else if (aName.equals("delete"))
                {
                    boolean hasFileVersion = false;
                    String passedValue = "";
                    // Fill in argument values
                    for (int k = 0; k < attributeNameValue.size(); k++)
                    {
                        NameValuePair nv = (NameValuePair) attributeNameValue
                                .get(k);
                        // Delete slots: 1 name, 2 path, 3 opt_req, 5 is_directory, 7 is_oneway, 8
                        // file_version, 9 backup_in_zip. is_passed goes to passedValue.
                        if (nv.getAttributeName().equals("name"))
                        {
                            argValue1 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("path"))
                        {
                            argValue2 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("opt_req"))
                        {
                            argValue3 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("is_directory"))
                        {
                            argValue5 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("is_oneway"))
                        {
                            argValue7 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("file_version"))
                        {
                            hasFileVersion = true;
                            argValue8 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("backup_in_zip"))
                        {
                            argValue9 = nv.getAttributeValue();
                        } else if (nv.getAttributeName().equals("is_passed"))
                        {
                            passedValue = nv.getAttributeValue();
                        }
                    }

                    // All four flags default to false when their attribute is absent or empty.
                    if (passedValue.equals(""))
                    {
                        passedValue = "false";
                    }
                    
                    if (argValue5 == null || argValue5.equals(""))
                    {
                        argValue5 = "false";
                    }

                    if (argValue7 == null || argValue7.equals(""))
                    {
                        argValue7 = "false";
                    }

                    if (argValue9 == null || argValue9.equals(""))
                    {
                        argValue9 = "false";
                    }

                    // opt_req "R", in any case, marks the delete as required. Any other value, or
                    // no value, makes it optional.
                    boolean required = false;
                    if ((argValue3 != null) && (argValue3.equals("") == false))
                    {
                        required = argValue3.equalsIgnoreCase("R");
                    }
                    if (argValue1 != "")
                    {
                        argValue1 = PatchObjectUtil
                                .getPlatformDependentPath(argValue1);
                    }
                    argValue2 = PatchObjectUtil
                            .getPlatformDependentPath(argValue2);
                    boolean isDir = Boolean.valueOf(argValue5);
                    boolean isOneway = Boolean.valueOf(argValue7);
                    boolean backupZip = Boolean.valueOf(argValue9);
                    boolean isPassed = Boolean.valueOf(passedValue);

                    StringBuffer deleteRawEntry = null;
                    ArrayList<DeleteFile> fileNameList = new ArrayList<DeleteFile>();

                    // A file delete, or a directory delete already expanded, yields actions
                    // straight from the tag. Expanded means is_passed is true, as
                    // getDeleteRawEntry writes for directory entries. Only an unexpanded directory
                    // delete walks the disk below. Because of this, raw entries written for
                    // directory actions do not trigger a new walk when read again.
                    if ((!isDir) || isPassed)
                    {
                        // delete file
                        argValue4 = new String(argValue2);
                        // argValue4 becomes the patch-relative location: the path without the home
                        // prefix, with the name appended later. With / as the separator, a path of
                        // home placeholder/lib and name "a.so" give "lib/a.so".
                        argValue4 = argValue4.replace(
                                "%ORACLE_HOME%"
                                        + File.separator, "");
                        if (patchComp.hasSymbol())
                        {
                            // this is the same symbol as the comp
                            for (int i = 0; i < productDirs.length; i++)
                            {
                                // argValue4 is rebuilt from the tag's path on every pass, so the
                                // component prefix and name are added once.
                                argValue4 = argValue2.replace(
                                        "%ORACLE_HOME%"
                                                + File.separator, "").replace(
                                        "%SYMBOL%"
                                                + File.separator, "");
                                // In the symbol case, a path of home placeholder/%SYMBOL%/lib with
                                // name "a.so", component comp 1.0 and symbol S gives
                                // "comp/1.0/S/lib/a.so".
                                argValue4 = patchComp.getName()
                                        + File.separator
                                        + patchComp.getVersion()
                                        + File.separator
                                        + patchComp.getSymbolName()
                                        + File.separator + argValue4
                                        + File.separator + argValue1;

                                // The raw entry keeps the tag's path with its %SYMBOL% text and
                                // is_directory false. Only the action's destination path is
                                // resolved per product directory.
                                deleteRawEntry = getDeleteRawEntry(aName,
                                        argValue1, argValue2, isOneway,
                                        argValue3, argValue8,
                                        false, backupZip);
                                actionNum = actionNum + 1.0;
                                DeleteAction deleteAction = new DeleteAction(
                                        patchComp, argValue1, argValue2.replace(
                                                "%SYMBOL%",
                                                productDirs[i]), required,
                                        argValue4, isDir, argValue8,
                                        hasFileVersion, isOneway, backupZip,
                                        lineNumber);

                                // fill in the raw action, so that we can backup
                                // this action
                                deleteAction
                                        .setRawActionEntry(deleteRawEntry
                                                .toString());
                                patchComp.deleteList.add(deleteAction);
                                deleteAction.setOrder(actionNum);
                            }
                        } else
                        {

                            actionNum = actionNum + 1.0;
                            // Without symbols, the location is the stripped path plus the name,
                            // e.g. "lib/a.so".
                            argValue4 = argValue4 + File.separator + argValue1;

                            // fill in the raw action, so that we can backup
                            // this action
                            deleteRawEntry = getDeleteRawEntry(aName,
                                    argValue1, argValue2, isOneway, argValue3,
                                    argValue8, false, backupZip);
                            DeleteAction deleteAction = new DeleteAction(patchComp,
                                    argValue1, argValue2, required, argValue4,
                                    isDir, argValue8, hasFileVersion, isOneway,
                                    backupZip, lineNumber);

                            deleteAction.setRawActionEntry(deleteRawEntry
                                    .toString());
                            deleteAction.setOrder(actionNum);

                            patchComp.deleteList.add(deleteAction);
                        }
                    } else
                    {
                        // delete directory, need to consider two cases here.
                        // Case 1, directory contains symbol
                        // Case 2, directory doesn't contains symbol.

                        String dstDir = OPatchEnv.getOracleHome();
                        // patchComp is put in by symbol
                        if (patchComp.hasSymbol())
                        {
                            // dirInOH is rebuilt from the tag's path on each pass, so every
                            // product directory replaces %SYMBOL% afresh.
                            String dirInOH = new String(argValue2);
                            // For each product directory, the tree under the home plus the
                            // resolved path is walked on disk. Every file and subdirectory becomes
                            // its own DeleteAction, with names relative to the home plus that
                            // product directory. With / as the separator, home H, product dir p
                            // and a path of home placeholder/%SYMBOL%/lib walk H/p/lib with root
                            // H/p. A file H/p/lib/a.so yields "lib/a.so", and the walked directory
                            // yields "lib".
                            for (int i = 0; i < productDirs.length; i++)
                            {
                                // To remove "%ORACLE_HOME%/" from the dirInOH
                                dirInOH = argValue2
                                        .replace(
                                                "%ORACLE_HOME%"
                                                        + File.separator, "")
                                        .replace(
                                                "%SYMBOL%",
                                                productDirs[i]);
                                
                                // dstDir is reset to the home on each pass before dirInOH is
                                // appended.
                                dstDir = PatchObjectUtil
                                        .getPlatformDependentPath(OPatchEnv.getOracleHome());
                                
                                String rootDir = new String(dstDir
                                        + File.separator + productDirs[i]);
                                dstDir = dstDir + File.separator + dirInOH;

                                if (!(fileNameList.isEmpty())
                                        || !(fileNameList.size() == 0))
                                {
                                    // Clear the fileNameList only when it is not
                                    // empty.
                                    fileNameList.clear();
                                }
                                // getAllDeleteFiles includes the walked directory itself because
                                // it lies below rootDir. That entry is what later becomes the
                                // single directory delete.
                                fileNameList = getAllDeleteFiles(dstDir, 
                                        rootDir + File.separator);
                                for (DeleteFile deleteFile:fileNameList)
                                {
                                    String fileName = deleteFile.getName();
                                    String middleDir = new String(fileName);
                                    argValue4 = fileName;
                                    argValue6 = fileName;
                                    
                                    // A nested file "lib/sub/a.so" gives name "a.so" and path home
                                    // placeholder/%SYMBOL%/lib/sub. A directory entry gives an
                                    // empty name with its full relative path after the
                                    // placeholders.
                                    int index = argValue6
                                            .lastIndexOf(new String(File.separator));
                                    if (index != -1)
                                    {
                                        if (!(deleteFile.isDir()))
                                        {
                                            argValue4 = argValue6
                                                    .substring(index + 1);
                                            
                                            middleDir = middleDir.substring(0,
                                                    index);
                                            
                                            middleDir = 
                                                    "%ORACLE_HOME%" 
                                                    + File.separator 
                                                    + "%SYMBOL%" + File.separator
                                                    + middleDir;
                                        } else
                                        {
                                            argValue4 = "";
                                            middleDir = 
                                                    "%ORACLE_HOME%" 
                                                    + File.separator 
                                                    + "%SYMBOL%" 
                                                    + File.separator + middleDir;
                                        }
                                    } else
                                    {
                                        middleDir = 
                                                "%ORACLE_HOME%" 
                                                + File.separator 
                                                + "%SYMBOL%"
                                                + File.separator + middleDir;
                                        
                                        if (deleteFile.isDir())
                                        {
                                            argValue4 = "";
                                        }
                                    }
                                    // Only the walked directory itself matches the tag's path with
                                    // an empty name, so it alone is flagged as a directory. Nested
                                    // subdirectories such as "lib/sub" also get an empty name but
                                    // keep isDir false.
                                    if (middleDir.equals(argValue2) && argValue4.equals(""))
                                    {
                                        isDir = true;
                                    } else
                                    {
                                        isDir = false;
                                    }
                                    // The source name is prefixed with component name, version and
                                    // symbol, e.g. "comp/1.0/S/lib/a.so".
                                    fileName = patchComp.getName()
                                            + File.separator
                                            + patchComp.getVersion()
                                            + File.separator
                                            + patchComp.getSymbolName()
                                            + File.separator + fileName;
                                    deleteRawEntry = new StringBuffer();
                                    deleteRawEntry = getDeleteRawEntry(aName,
                                            argValue4, middleDir, isOneway,
                                            argValue3, argValue8, isDir,
                                            backupZip);
                                    actionNum = actionNum + 1.0;

                                    // The raw entry keeps %SYMBOL% in the path, while the action's
                                    // path has it replaced by this product directory.
                                    DeleteAction deleteAction = new DeleteAction(
                                            patchComp, argValue4,
                                            middleDir.replace(
                                                    "%SYMBOL%", 
                                                    productDirs[i]),
                                            required, fileName, isDir,
                                            argValue8, hasFileVersion, isOneway,
                                            backupZip, lineNumber);

                                    deleteAction.setRawActionEntry(
                                            deleteRawEntry.toString());
                                    patchComp.deleteList.add(deleteAction);
                                    deleteAction.setOrder(actionNum);
                                }
                            }
                        } else
                        {
                            // Same walk without symbols, with the home itself as the root, so
                            // names are relative to the home. A path of home placeholder/lib walks
                            // H/lib and yields entries such as "lib/a.so" and "lib".
                            String dirInOH = new String(argValue2);
                            dirInOH = dirInOH.replace(
                                    "%ORACLE_HOME%"
                                            + File.separator, "");
                            dstDir = PatchObjectUtil
                                    .getPlatformDependentPath(dstDir);
                            String rootDir = new String(dstDir);
                            dstDir = dstDir + File.separator + dirInOH;
                            fileNameList = getAllDeleteFiles(dstDir, 
                                    rootDir + File.separator);
                            for (DeleteFile deleteFile:fileNameList)
                            {
                                String fileName = deleteFile.getName();
                                argValue4 = fileName;
                               
                                argValue6 = fileName;
                                String middleDir = new String(fileName);
                                int index = argValue6
                                        .lastIndexOf(new String(File.separator));
                                // Files split into name and parent path as in the symbol branch. A
                                // directory keeps its whole relative path and gets an empty name.
                                if (index!=-1)
                                {
                                    if (deleteFile.isDir())
                                    {
                                        argValue4 = "";
                                        middleDir = 
                                                "%ORACLE_HOME%" 
                                                + File.separator + middleDir;
                                    } else
                                    {
                                        argValue4 = argValue6.substring(index+1);
                                        middleDir=middleDir.substring(0,index);
                                        middleDir = 
                                                "%ORACLE_HOME%" 
                                                + File.separator + middleDir;
                                    }                                    
                                }else
                                {
                                    middleDir = 
                                            "%ORACLE_HOME%" 
                                            + File.separator + middleDir;
                                    if (deleteFile.isDir())
                                    {
                                        argValue4 = "";
                                    }  
                                }
                                // Here the walked directory is recognised by its name equalling
                                // dirInOH, e.g. "lib", together with the path match.
                                if (middleDir.equals(argValue2) && fileName.equals(dirInOH))
                                {
                                    isDir=true;
                                }else
                                {
                                    isDir=false;
                                }
                                deleteRawEntry = getDeleteRawEntry(aName,
                                        argValue4,middleDir, isOneway, argValue3,
                                        argValue8, isDir, backupZip);
                                actionNum = actionNum + 1.0;
                                // The source name is the path relative to the home, without any
                                // component prefix.
                                DeleteAction deleteAction = new DeleteAction(
                                        patchComp, argValue4,middleDir, required,
                                        fileName, isDir, argValue8,
                                        hasFileVersion, isOneway, backupZip,
                                        lineNumber);
                                deleteAction.setRawActionEntry(
                                        deleteRawEntry.toString());
                                patchComp.deleteList.add(deleteAction);
                                deleteAction.setOrder(actionNum);
                            }
                        }
                    }
                } else
                // Other actions should go here.
                {
                    // Plugin actions receive the tag's attributes as two parallel lists in
                    // document order.
                    for (int k = 0; k < attributeNameValue.size(); k++)
                    {
                        NameValuePair nv = (NameValuePair) attributeNameValue
                                .get(k);
                        attributeNames.add(nv.getAttributeName());
                        attributeValues.add(nv.getAttributeValue());
                    }

                    // Uses the same lookup order as isActionElement. externalClass records that
                    // the class came from the jar loader, which decides the target list and
                    // whether an order is set.
                    String className = aName + "Action";
                    Class actionClass = null;
                    boolean externalClass = false;
                    try
                    {
                        actionClass = Class.forName(className);
                    } catch (ClassNotFoundException e)
                    {
                    }
                    if (actionClass == null)
                    {
                        try
                        {
                            String classNamePath 
                                = "oracle.opatch.opatchactions." + className;
                            actionClass = Class.forName(classNamePath);
                        } catch (ClassNotFoundException e)
                        {
                        }
                    }
                    if (oextJarLoader != null && actionClass == null)
                    {
                        try
                        {
                            actionClass = (Class) oextJarLoader
                                    .loadClass(className);
                            externalClass = true;
                        } catch (ClassNotFoundException e)
                        {
                            throw e;
                        }
                    }
                    // Reached when no external loader is configured and neither forName lookup
                    // found the class.
                    if (actionClass == null)
                    {
                        // just for safety
                        StringBuffer buff = new StringBuffer(
                                "Class not found \"");
                        buff.append(className);
                        buff.append("\"");
                        throw new ClassNotFoundException(
                                buff.toString());
                    }

                    // getConstructor matches the exact runtime classes (patchComp's class,
                    // ArrayList, ArrayList, Integer). A plugin must declare a public constructor
                    // with exactly those parameter types, or NoSuchMethodException is wrapped and
                    // thrown by the catch below.
                    Integer lineNumberObject = new Integer(lineNumber);

                    Class[] parameterTypes =
                    { patchComp.getClass(), attributeNames.getClass(),
                            attributeValues.getClass(),
                            lineNumberObject.getClass() };

                    Object[] parameterArgs =
                    { patchComp, attributeNames, attributeValues,
                            lineNumberObject };

                    // Add patchFilesLocation to both name and values lists.
                    attributeNames.add("PATCH_FILES_LOCATION_TAG");
                    // These pairs are appended after parameterArgs was built, but the array holds
                    // the same list objects. Every constructor call therefore sees
                    // PATCH_FILES_LOCATION_TAG as the last name, with the patch files location as
                    // its value.
                    attributeValues.add(this.patchFilesLocation);

                    Constructor newActionConst = actionClass
                            .getConstructor(parameterTypes);

                    // Symbol expansion works on a copy of the values for each product directory,
                    // so each instance receives its own values list.
                    if (patchComp.hasSymbol())
                    {
                        // Example with / as the separator: names [file_name, path] and values
                        // [x.jar, %SYMBOL%/lib], component comp 1.0, symbol S and product dir p
                        // give [comp/1.0/S/x.jar, p/lib]. attributeNames is the same list object
                        // for every instance created.
                        for (int i = 0; i < productDirs.length; i++)
                        {
                            ArrayList dirValues = new ArrayList(attributeValues);
                            for (int j = 0; j < attributeValues.size(); j++)
                            {
                                String value = attributeValues.get(j).toString();
                                String name = attributeNames.get(j).toString();

                                // These attributes are treated as patch-relative files and get the
                                // component/version/symbol prefix. Each pass starts from the
                                // original values, so the prefix is added once.
                                if (name.equals("file_name")
                                        || name.equals("filename")
                                        || name.equals("className"))
                                {
                                    dirValues.set(j, patchComp
                                            .getName()
                                            + File.separator
                                            + patchComp.getVersion()
                                            + File.separator
                                            + patchComp.getSymbolName()
                                            + File.separator + value);
                                } else
                                {
                                    if (value
                                            .contains("%SYMBOL%"))
                                    {
                                        dirValues.set(j,
                                                value.replace(
                                                        "%SYMBOL%", 
                                                        productDirs[i]));
                                    }
                                }
                            }
                            // Each plugin instance takes the next order number, even though
                            // external ones never receive it.
                            actionNum = actionNum + 1.0;
                            Object[] dirArgs =
                            { patchComp, attributeNames, dirValues,
                                    lineNumberObject };
                            Object newAction = newActionConst
                                    .newInstance(dirArgs);
                            // Plugins not loaded from the external jar must implement
                            // OrderedPatchAction to receive the order, or the cast fails and is
                            // wrapped below. External ones go to a separate list without an order.
                            // Both kinds must be PatchAction so they can hold the raw entry.
                            if (!externalClass)
                            {
                                patchComp.pluginList.add(newAction);
                                ((OrderedPatchAction) newAction)
                                        .setOrder(actionNum);
                            } else
                            {
                                patchComp.externalPluginList.add(newAction);
                            }
                            ((PatchAction) newAction).setRawActionEntry(rawEntry
                                    .toString());
                        }
                    } else
                    {
                        // Without a symbol, one instance is built from the shared lists, so it
                        // sees the values exactly as they appear in the tag, plus the patch
                        // location pair.
                        actionNum = actionNum + 1.0;
                        Object newAction = newActionConst
                                .newInstance(parameterArgs);
                        if (!externalClass)
                        {
                            patchComp.pluginList.add(newAction);
                            ((OrderedPatchAction) newAction)
                                    .setOrder(actionNum);
                        } else
                        {
                            patchComp.externalPluginList.add(newAction);
                        }

                        ((PatchAction) newAction).setRawActionEntry(rawEntry
                                .toString());
                    }
                }
            } catch (Exception e)
            {
                RuntimeException re = new RuntimeException(e);
                re.setStackTrace(e.getStackTrace());
                SAXException se = new SAXException(re);
                se.setStackTrace(re.getStackTrace());
                throw se;
            }
            lineNumber++;
        } else
        {
            // Any element not recognised above is a component. It must carry attributes, and its
            // version and opt_req attributes must be non-empty.
            if (attributes == null || attributes.getLength() == 0)
            {
                // Let's not throw NullPointerException directly
                RuntimeException re
                    = new RuntimeException("OPatch was not able to find any "
                            + "attributes for an expected component in "
                            + "actions file. Please check patch metadata.");
                throw new SAXException(re.getMessage());
            }

            String name = qName; // component name
            String version = attributes.getValue("version"); // comp_version
            String requireStr = attributes.getValue("opt_req"); // require/opt

            if (version == null || version.equals(""))
            {
                RuntimeException re
                    = new RuntimeException("Version field of the component "
                            + "\"" + qName + "\" in actions "
                            + "file cannot be <null> or empty. "
                            + "Please check patch metadata."); 
                throw new SAXException(re.getMessage());
            }

            if (requireStr == null || requireStr.equals(""))
            {
                RuntimeException re 
                    = new RuntimeException("Required/Optional field of the "
                            + "component \"" + qName + "\" in "
                            + "actions file cannot be <null> or empty. "
                            + "Please check patch metadata."); 
                throw new SAXException(re.getMessage());
            }

            // As with delete actions, only "R" in any case makes the component required.
            boolean required = requireStr.equalsIgnoreCase("R");
            // Get production name
            String symbol = attributes.getValue("symbol");
            // rawPatchComp holds the opening and closing tags so the component can be written back
            // around its actions. For example, <comp version="1.0" opt_req="R" symbol="S" > and
            // </comp>; without a symbol, the opening tag ends after opt_req.
            String[] rawPatchComp = new String[2];
            // Save current details about patch component in XML format
            // so that later we can backup the patch entry.
            StringBuffer sb = new StringBuffer();
            sb.append("<");
            sb.append(name);
            sb.append(" ");
            sb.append("version");
            sb.append("=\"");
            sb.append(version);
            sb.append("\"");
            sb.append(" ");
            sb.append("opt_req");
            sb.append("=\"");
            sb.append(requireStr);
            sb.append("\"");
            sb.append(" ");
            if (symbol != null && !symbol.equals(""))
            {
                sb.append("symbol");
                sb.append("=\"");
                sb.append(symbol);
                sb.append("\" ");
            }
            sb.append(">");
            rawPatchComp[0] = sb.toString();

            // StringBuffer.delete clamps the end index to the current length, so passing the
            // capacity empties the buffer before the closing tag is built.
            sb.delete(0, sb.capacity());
            sb.append("</");
            sb.append(name);
            sb.append(">");
            rawPatchComp[1] = sb.toString();

            PatchComponent patchComp = new PatchComponent(name, version,
                    required);

            // The symbol is applied only while symbol resolution is enabled. Otherwise
            // setSymbolName is not called here, and the symbol attribute survives only in the raw
            // entry.
            if (symbol != null && !symbol.equals("") && 
                    OPatchEnv.isSymbolResolveEnabled())
            { // has symbol in patch metadata
              try
              {
                  // On a cache miss, getProductDirectories resolves the directories against the
                  // home and the result is stored in pdtDirMap. On a hit, the cached array is
                  // given to the component directly.
                  patchComp.setSymbolName(symbol);
                  // Check the cache before resolving product directories.
                  if (!pdtDirMap.containsKey(patchComp))
                  {
                      String oracleHomePath = OPatchEnv.getOracleHome();
                      pdtDirMap.put(patchComp, patchComp
                              .getProductDirectories(oracleHomePath));
                  } else
                  {
                      patchComp.setProductDirectories((String[]) pdtDirMap
                              .get(patchComp));
                  }

              } catch (SymbolFailureException ex)
              {
                  // A failure to resolve clears the symbol name. A required component then aborts
                  // the whole parse, while an optional one is kept but filtered, so its actions
                  // are skipped.
                  patchComp.setSymbolName(null); // label it not symbol
                  if (required)
                  {
                      // rethrow it
                      throw ex;
                  }
                  // Mark it as filter
                  patchComp.setFilter(true);
              }
            }

            patchComp.setRawActionEntry(rawPatchComp);
            // The component is added even when filtered, so later action tags still find it last
            // in compList. Its actions are then skipped instead of attaching to an earlier
            // component.
            compList.add(patchComp);
            lineNumber++;
        }
    }

    /**
     * Whenever the parser encounters the end of an XML element, this method is
     * invoked. The line number is incremented for the end of every component
     * element.
     * 
     * @param uri
     *            The XML uri string
     * @param localName
     *            The local name (without prefix), or the empty string if
     *            Namespace processing is not being performed.
     * @param qName
     *            The qualified NextComp name (with prefix), or the empty string
     *            if qualified names are not available.
     */
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        // Mirrors startElement's classification, so only component end tags advance lineNumber;
        // root, text and action end tags leave it alone. Each call repeats the class lookups in
        // isActionElement.
        if (!qName.equals("#text") && !qName.equals("oneoff_actions")
                && !isActionElement(qName))
        {
            lineNumber++;
        }
    }

    /**
     * Whenever the parser encounters character data within an XML element, this
     * method is invoked. Character data is ignored.
     */
    public void characters(char[] buf, int offset, int len) throws SAXException
    {
    }

    /**
     * Recursively lists entries under directory as paths relative to rootDir, which the caller
     * passes as the start directory plus a trailing separator. Entries follow listFiles order,
     * which is unspecified, and each subdirectory appears after its own contents. With / as the
     * separator, root /t/ holding /t/a/b.txt gives ["a/b.txt", "a"].
     */
    private ArrayList<String> getFiles(String directory, String rootDir)
    {
        File dir = new File(directory);
        File[] files = dir.listFiles();
        ArrayList<String> fileNameList = new ArrayList<String>();

        // listFiles returns null for a missing path or a non-directory, so a missing start
        // directory yields an empty list.
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    fileNameList.addAll(getFiles(file.toString(), rootDir));
                } else
                {
                    // The relative name is produced by removing the rootDir text from the file's
                    // path.
                    String fileName = file.toString().replace(rootDir, "");
                    fileNameList.add(fileName);
                }
            }
        }

        // Every directory below the root is added to the list as well.
        if ((rootDir.length() - dir.toString().length()) != 1)
        {
            // The start directory is left out because its path is exactly one character shorter
            // than rootDir, the missing character being the trailing separator.
            String direc = dir.toString().replace(rootDir, "");
            fileNameList.add(direc);
        }

        return fileNameList;
    }
    
    /**
     * Same walk as getFiles, but each entry records whether it is a directory. The delete branches
     * pass a rootDir above the start directory, so the length test includes the start directory
     * too. That entry is what the callers turn into the directory delete itself.
     */
    private static ArrayList<DeleteFile> getAllDeleteFiles(String directory,
            String rootDir)
    {

        File dir = new File(directory);
        File[] files = dir.listFiles();
        ArrayList<DeleteFile> fileNameList = new ArrayList<DeleteFile>();

        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    fileNameList.addAll(getAllDeleteFiles(file.toString(),
                            rootDir));
                } else
                {
                    DeleteFile df = new DeleteFile();
                    df.setName(file.toString().replace(rootDir, ""));
                    df.setDir(false);
                    fileNameList.add(df);
                }
            }
        }

        // add directory into fileNameList
        if (rootDir.length() - directory.length() != 1)
        {
            DeleteFile df = new DeleteFile();
            df.setName(directory.replace(rootDir, ""));
            df.setDir(true);
            fileNameList.add(df);
        }

        return fileNameList;
    }    
    
    /**
     * Writes one delete tag for a single generated action. Attributes appear in this order: name
     * if non-empty, file_version if set, path, is_oneway, is_directory, is_passed for directories
     * only, backup_in_zip only when true, and opt_req. Example: name "a.so", path "lib", optional
     * flag "R", not one-way, not a directory gives <delete name="a.so" path="lib"
     * is_oneway="false" is_directory="false" opt_req="R" />.
     */
    private StringBuffer getDeleteRawEntry(String aName, String name,
            String path, boolean isOneway, String isReq, String fileVersion,
            boolean isDir, boolean backupZip)
    {
        StringBuffer deleteRawEntry = new StringBuffer();
        deleteRawEntry.append("<");
        deleteRawEntry.append(aName);
        deleteRawEntry.append(" ");
        if (name != "")
        {
            deleteRawEntry.append("name");
            deleteRawEntry.append("=\"");
            deleteRawEntry.append(name);
            deleteRawEntry.append("\" ");
        }
        if (!(fileVersion == null || fileVersion.equals("")))
        {
            deleteRawEntry.append("file_version");
            deleteRawEntry.append("=\"");
            deleteRawEntry.append(fileVersion);
            deleteRawEntry.append("\" ");
        }
        deleteRawEntry.append("path");
        deleteRawEntry.append("=\"");
        deleteRawEntry.append(path);
        deleteRawEntry.append("\" ");
        deleteRawEntry.append("is_oneway");
        deleteRawEntry.append("=\"");
        deleteRawEntry.append(isOneway);
        deleteRawEntry.append("\" ");
        deleteRawEntry.append("is_directory");
        deleteRawEntry.append("=\"");
        deleteRawEntry.append(isDir);
        deleteRawEntry.append("\" ");
        
        // is_passed="true" makes startElement build the directory action straight from this entry
        // when it is read again, instead of walking the disk.
        if(isDir)
        {
            deleteRawEntry.append("is_passed");
            deleteRawEntry.append("=\"");
            // For simplifying the code, we always set it as true
            deleteRawEntry.append(true);
            deleteRawEntry.append("\" ");            
        }

        if (backupZip)
        {
            deleteRawEntry.append("backup_in_zip");
            deleteRawEntry.append("=\"");
            deleteRawEntry.append(backupZip);
            deleteRawEntry.append("\" ");
        }

        deleteRawEntry.append("opt_req");
        deleteRawEntry.append("=\"");
        deleteRawEntry.append(isReq);
        deleteRawEntry.append("\" />");

        return deleteRawEntry;
    }

    /**
     * Turns one extracted file into an equivalent copy tag, so later reads of the raw entry see a
     * plain copy with no reference to the archive. The order is name, path, file_name,
     * update_timestamp, file_version if set, and retain_permission. The caller passes
     * retain_permission as perm and update_timestamp as timeStamp.
     */
    private StringBuffer getUnzipRawEntry(String name, String path,
            String fileName, String perm, String fileVersion, String timeStamp)
    {
        StringBuffer unzipRawEntry = new StringBuffer();
        unzipRawEntry.append("<");
        unzipRawEntry.append("copy ");
        unzipRawEntry.append("name");
        unzipRawEntry.append("=\"");
        unzipRawEntry.append(name);
        unzipRawEntry.append("\" ");
        unzipRawEntry.append("path");
        unzipRawEntry.append("=\"");
        unzipRawEntry.append(path);
        unzipRawEntry.append("\" ");
        unzipRawEntry.append("file_name");
        unzipRawEntry.append("=\"");
        unzipRawEntry.append(fileName);
        unzipRawEntry.append("\" ");
        unzipRawEntry.append("update_timestamp");
        unzipRawEntry.append("=\"");
        unzipRawEntry.append(timeStamp);
        unzipRawEntry.append("\" ");

        // An absent or empty file_version is left out entirely rather than written as an empty
        // attribute.
        if (!(fileVersion == null || fileVersion.equals("")))
        {
            unzipRawEntry.append("file_version");
            unzipRawEntry.append("=\"");
            unzipRawEntry.append(fileVersion);
            unzipRawEntry.append("\" ");
        }

        unzipRawEntry.append("retain_permission");
        unzipRawEntry.append("=\"");
        unzipRawEntry.append(perm);
        unzipRawEntry.append("\" />");

        return unzipRawEntry;
    }
    
    /**
     * For sparse copy to application directory, check the corresponding
     * application directory in the application FS whether exist or not.
     * 
     * @param appDir - the application directory
     * 
     * @return true if the application directory doesn't exist or the first
     * application version directory named by the latest pointer file exists;
     * false if there are no application directories, the latest pointer file
     * is missing or the first application version directory doesn't exist.
     */
    private boolean checkFirstAppVerDirExist(String appDir)
    {
        // Returns false straight away when the patch has no application directories.
        boolean isSparseCopyType = (pObject.getApplicationDirs().size() > 0);
        if (isSparseCopyType)
        {
            OLogger.justlog(OLogger.INFO, 
                    "ENTERING METHOD: PatchObject::checkFirstAppVerDirExist()");

            // The application directory is resolved under the home from OPatchEnv.
            File appFile = new File(OPatchEnv.getOracleHome() + File.separator
                    + appDir);
            OLogger.printlnOnLog("The application location is "
                    + appFile.getAbsolutePath());

            if (appFile.exists())
            {
                // Looks in the application directory for the newest file whose name starts with
                // "latest-ptr-", using OPatchEnv.getLatestFileWtihStartString.
                File latestPointerFile = OPatchEnv.getLatestFileWtihStartString(
                        OPatchEnv.getOracleHome(), appDir,
                        "latest-ptr-");

                if (latestPointerFile != null && latestPointerFile.exists())
                {
                    OLogger.printlnOnLog("The latest pointer file is in "
                            + latestPointerFile.getAbsolutePath());
                    // The version directory name is whatever follows the prefix. For example,
                    // "latest-ptr-v3" points at the application directory's v3 subdirectory.
                    String fileName = latestPointerFile.getName();
                    String firstAppVerDirName = fileName
                            .substring("latest-ptr-"
                                    .length());
                    File firstAppVerFile = new File(appFile.getAbsolutePath()
                            + File.separator + firstAppVerDirName);
                    OLogger.printlnOnLog("The location of the first version directory is "
                            + firstAppVerFile.getAbsolutePath());
                    if (firstAppVerFile.exists())
                    {
                        OLogger.printlnOnLog("The first application version directory exists.");
                        return true;
                    } else
                    {
                        OLogger.printlnOnLog("The first application version directory doesn't exist.");
                        return false;
                    }

                } else
                {
                    OLogger.printlnOnLog("The latest pointer file doesn't exists.");
                    return false;
                }
            }
            else
            {
                // Return true if application dir doesn't exist
                OLogger.printlnOnLog("The application directory doesn't exist.");
                // A missing application directory counts as true, so the copy branch still uses
                // the patch's application version when the directory is absent.
                return true;
            }

        }

        return false;
    }
}
