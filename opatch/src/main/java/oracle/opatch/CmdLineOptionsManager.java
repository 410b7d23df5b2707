/*
 * Reads the bundled CmdLineOptions.xml once, at construction, and turns each session element into
 * a SessionOptionsInfo held in one field per command session. Each session's options come as three
 * lists, kept by position: a list of single option names and two lists of name pairs. The three
 * query methods read OPatchEnv.getSessionType() on every call, choose the matching field and pass
 * the caller's option or option array on to it. The fields are written only while the XML is
 * parsed and afterwards only read.
 */
package oracle.opatch;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatch.opatchlogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CmdLineOptionsManager
{
  /**
   * Each field stays null unless the XML has a session element with the matching name; the query
   * methods call into these fields without a null check, so the XML must define every session they
   * route to.
   */
  private SessionOptionsInfo applyOptions;
  private SessionOptionsInfo rollbackOptions;
  /**
   * Filled from a session element named either "lsinv" or "lsinventory", and read for both names;
   * if both appear, the later element wins.
   */
  private SessionOptionsInfo lsinvOptions;
  private SessionOptionsInfo queryOptions;
  /**
   * Besides "util", isValidOption also routes the "napply" and "nrollback" sessions here, while
   * the other two query methods do not.
   */
  private SessionOptionsInfo utilOptions;
  private SessionOptionsInfo prereqOptions;
  private SessionOptionsInfo fmwOptions;
  private SessionOptionsInfo versionOptions;
  private SessionOptionsInfo lspOptions;
  private SessionOptionsInfo compareOptions;
  private SessionOptionsInfo updateOptions;
  private SessionOptionsInfo createOptions;
  private SessionOptionsInfo synchOptions;
  private SessionOptionsInfo listOptions;
  private SessionOptionsInfo destroyOptions;
  private SessionOptionsInfo detachOptions;
  private SessionOptionsInfo attachOptions;
  private SessionOptionsInfo cleanupOptions;
  private SessionOptionsInfo tagbranchOptions;
  private SessionOptionsInfo isCasReposPresentOptions;
  private SessionOptionsInfo enablecasOptions;
  private SessionOptionsInfo disablecasOptions;
  private SessionOptionsInfo checkintegrityOptions;
  private SessionOptionsInfo restoreintegrityOptions;

  /**
   * Parsing happens eagerly, so a missing or malformed resource makes construction itself throw a
   * RuntimeException.
   */
  public CmdLineOptionsManager()
  {
    loadCmdLineOptionsXML();
  }

  // method to parse cmdlineoptions xml file and store its contents
  protected void loadCmdLineOptionsXML() throws RuntimeException
  {
    try
    {
      // The name has no leading slash, so Class.getResourceAsStream resolves it relative to this
      // class's package directory on the classpath.
      InputStream is = getClass().getResourceAsStream("CmdLineOptions.xml");
      if (is == null)
      {
        // A missing resource is turned into an Exception here so that it goes through the same
        // catch block as parse errors.
        StringBuffer buff = new StringBuffer("Cannot load file \"");
        buff.append("CmdLineOptions.xml");
        buff.append("\".");
        throw new Exception(buff.toString());
      }


      // The two SAX features switch off loading of external general and parameter entities before
      // any builder is created from the factory.
      DocumentBuilderFactory factory =
      DocumentBuilderFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // With expansion off, any entity reference in the file is left in the DOM as its own node
      // rather than replaced by its text.
      factory.setExpandEntityReferences(false);
      DocumentBuilder   builder = factory.newDocumentBuilder();
      Document xmlDoc=builder.parse(is);

      // The resource's root element must hold the session elements as its direct children, which
      // buildTheOptionsList walks.
      buildTheOptionsList(xmlDoc);

    }
    catch (Exception e)
    {
      // Every failure lands here, including the RuntimeExceptions thrown while building the lists.
      // It is logged and rethrown as a new RuntimeException that keeps the message and stack trace
      // but has no cause attached.
      OLogger.debug(new StringBuffer("CmdLineOptionsManager::loadCmdLineOptionsXML() returns exception"));
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }

  /**
   * Expects root, then session elements carrying a "name" attribute, then list elements, then
   * option elements. The list elements' own tag names are never checked; only their order matters.
   * A session name that matches no field is parsed and then dropped, and a repeated name replaces
   * the earlier entry.
   */
  protected void buildTheOptionsList(Document doc) throws Exception
  {
    Node root = doc.getDocumentElement();

    // Whitespace between elements shows up as "#text" children, so each loop below skips those.
    NodeList sessionList =    root.getChildNodes();
    for (int i =0; i<sessionList.getLength(); i++)
    {
      Node session = sessionList.item(i);
      String name = session.getNodeName();
      // Only text nodes are skipped. A comment or processing-instruction node has no attributes in
      // DOM, so it reaches the exception just below and the whole load fails.
      if (name.equals("#text"))
        continue;

      NamedNodeMap sessionAttrs = session.getAttributes();
      if (sessionAttrs == null)
      {
        throw new RuntimeException("Unable to parse the CmdLineOptions file.");
      }

      // A session element without a "name" attribute gives null here, and the next line then
      // throws a NullPointerException, which the loader rethrows as a RuntimeException.
      Node sessionNameNode = sessionAttrs.getNamedItem("name");
      String sessionName = sessionNameNode.getNodeValue();

      NodeList sessionOptLists = session.getChildNodes();

      // Slot 0 receives String values, and slots 1 and 2 receive String[2] pairs. All three lists
      // are created up front, so a session with fewer list elements still hands non-null, empty
      // lists to SessionOptionsInfo.
      ArrayList[] optionsList = new ArrayList[3];
      // index 0 contains a list of strings
      // index 1 contains a list of arrays of strings
      // index 2 contains a list of arrays of strings
      int optionsListIndex = 0;
      optionsList[0] = new ArrayList();
      optionsList[1] = new ArrayList();
      optionsList[2] = new ArrayList();
      // The second level walks a session's list elements. Each non-text child counts as the next
      // list, whatever its tag.
      for (int j = 0;j<sessionOptLists.getLength(); j++)
      {
        Node optionListNode = sessionOptLists.item(j);
        name = optionListNode.getNodeName();
        if (name.equals("#text"))
          continue;

        // For each such child element
        NodeList optionList = optionListNode.getChildNodes();
        // The index is the 1-based position of the current list element. For example, the first
        // non-text list child sets it to 1 and fills slot 0, and the third sets it to 3 and fills
        // slot 2. A fourth list element sets it to 4; no branch below matches, so its options are
        // skipped without error.
        optionsListIndex++;
        for(int k = 0; k<optionList.getLength(); k++)
        {
          // Each non-text child of a list element is one option entry, read only through its
          // attributes.
          Node optNode = optionList.item(k);
          name = optNode.getNodeName();
          if (name.equals("#text"))
            continue;

          NamedNodeMap oAttrs = optNode.getAttributes();
          if(oAttrs == null)
          {
            throw new RuntimeException("Unable to parse the CmdLineOptions file.");
          }

          // Entries in the first list carry a single "name" attribute; a missing attribute throws
          // a NullPointerException on the next line.
          if (optionsListIndex == 1)
          {
            Node optNameNode = oAttrs.getNamedItem("name");
            optionsList[optionsListIndex-1].add(optNameNode.getNodeValue());
          }
          else if (optionsListIndex == 2)
          {
            // Entries in the second list are pairs read from "name1" and "name2", stored in that
            // order in a two-element array.
            Node optName1Node = oAttrs.getNamedItem("name1");
            Node optName2Node = oAttrs.getNamedItem("name2");

            String[] opts = new String[2];
            opts[0] = optName1Node.getNodeValue();
            opts[1] = optName2Node.getNodeValue();

            optionsList[optionsListIndex-1].add(opts);
          }
          else if (optionsListIndex ==3)
          {
            // The third list uses the same pair format as the second but goes into slot 2, so the
            // two lists stay apart only by position.
            Node optName1Node = oAttrs.getNamedItem("name1");
            Node optName2Node = oAttrs.getNamedItem("name2");

            String[] opts = new String[2];
            opts[0] = optName1Node.getNodeValue();
            opts[1] = optName2Node.getNodeValue();

            optionsList[optionsListIndex-1].add(opts);
          }
        }
      }

      // store the options list for the session
      if (sessionName.equals("apply"))
        applyOptions = new SessionOptionsInfo(optionsList);
      else if (sessionName.equals("rollback"))
        rollbackOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("lsinv") ||
              sessionName.equals("lsinventory"))
        lsinvOptions = new SessionOptionsInfo(optionsList);
      else if (sessionName.equals("lspatches"))
        lspOptions = new SessionOptionsInfo(optionsList);
      else if (sessionName.equals("compare"))
        compareOptions=new SessionOptionsInfo(optionsList);
      else if (sessionName.equals("query"))
        queryOptions = new SessionOptionsInfo(optionsList);
      else if (sessionName.equals("util"))
        utilOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("prereq"))
        prereqOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("fmw"))
        fmwOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("version"))
        versionOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("update"))
        updateOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("createview"))
        createOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("synchview"))
        synchOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("lsviews"))
        listOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("destroyview"))
        destroyOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("detach"))
        detachOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("attach"))
        attachOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("tagbranch"))
        tagbranchOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("cleanup"))
        cleanupOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("iscasrepospresent"))
        isCasReposPresentOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("enablecas"))
        enablecasOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("disablecas"))
        disablecasOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("checkintegrity"))
        checkintegrityOptions = new SessionOptionsInfo(optionsList);
      else if(sessionName.equals("restoreintegrity"))
        restoreintegrityOptions = new SessionOptionsInfo(optionsList);
    }
  }

  /**
   * Returns the verdict of the current session's SessionOptionsInfo. "help" accepts any option,
   * "napply" and "nrollback" share the util rules, and a session type not named here returns
   * false.
   */
  protected boolean isValidOption(String opt)
  {
    // The session type is read on each call rather than cached, so the answer follows whatever
    // OPatchEnv holds at that moment.
    String sessionName = OPatchEnv.getSessionType();
    if (sessionName.equals("apply"))
      return applyOptions.isValidOption(opt);
    else if (sessionName.equals("rollback"))
      return rollbackOptions.isValidOption(opt);
    else if(sessionName.equals("lsinv") ||
            sessionName.equals("lsinventory"))
      return lsinvOptions.isValidOption(opt);
    else if (sessionName.equals("lspatches"))
      return lspOptions.isValidOption(opt);
    else if (sessionName.equals("compare"))
      return compareOptions.isValidOption(opt);
    else if (sessionName.equals("query"))
      return queryOptions.isValidOption(opt);
    else if(sessionName.equals("fmw"))
      return fmwOptions.isValidOption(opt);
    else if(sessionName.equals("util") ||
            sessionName.equals("napply") ||
            sessionName.equals("nrollback"))
      return utilOptions.isValidOption(opt);
    else if (sessionName.equals("prereq"))
      return prereqOptions.isValidOption(opt);
    else if(sessionName.equals("version"))
      return versionOptions.isValidOption(opt);
    else if(sessionName.equals("help"))
      return true;
    else if(sessionName.equals("update"))
      return updateOptions.isValidOption(opt);
    else if(sessionName.equals("createview"))
      return createOptions.isValidOption(opt);
    else if(sessionName.equals("synchview"))
      return synchOptions.isValidOption(opt);
    else if(sessionName.equals("lsviews"))
      return listOptions.isValidOption(opt);
    else if(sessionName.equals("destroyview"))
      return destroyOptions.isValidOption(opt);
    else if(sessionName.equals("detach"))
      return detachOptions.isValidOption(opt);
    else if(sessionName.equals("attach"))
      return attachOptions.isValidOption(opt);
    else if(sessionName.equals("tagbranch"))
      return tagbranchOptions.isValidOption(opt);
    else if(sessionName.equals("cleanup"))
      return cleanupOptions.isValidOption(opt);
    else if(sessionName.equals("iscasrepospresent"))
      return isCasReposPresentOptions.isValidOption(opt);
    else if(sessionName.equals("enablecas"))
      return enablecasOptions.isValidOption(opt);
    else if(sessionName.equals("disablecas"))
      return disablecasOptions.isValidOption(opt);
    else if(sessionName.equals("checkintegrity"))
      return checkintegrityOptions.isValidOption(opt);
    else if(sessionName.equals("restoreintegrity"))
      return restoreintegrityOptions.isValidOption(opt);
    else
      return false;
  }

  /**
   * Routes the whole option array to the current session's SessionOptionsInfo. This chain names
   * fewer sessions than isValidOption: update, createview, synchview, destroyview, detach, attach,
   * tagbranch, cleanup, napply and nrollback all fall to the final branch and return false, while
   * "help" returns true.
   */
  protected boolean containsMutuallyExclusiveOptions(String[] opts)
  {
    // The session type is read again on each call, as in isValidOption.
    String sessionName = OPatchEnv.getSessionType();
    if (sessionName.equals("apply"))
      return applyOptions.containsMutuallyExclusiveOptions(opts);
    else if (sessionName.equals("rollback"))
      return rollbackOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("lsinv") ||
            sessionName.equals("lsinventory"))
      return lsinvOptions.containsMutuallyExclusiveOptions(opts);
    else if (sessionName.equals("lspatches"))
      return lspOptions.containsMutuallyExclusiveOptions(opts);
    else if (sessionName.equals("query"))
      return queryOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("util"))
      return utilOptions.containsMutuallyExclusiveOptions(opts);
    else if (sessionName.equals("prereq"))
      return prereqOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("fmw"))
      return fmwOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("version"))
      return versionOptions.containsMutuallyExclusiveOptions(opts);
    else if (sessionName.equals("compare"))
      return compareOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("lsviews"))
        return listOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("iscasrepospresent"))
        return isCasReposPresentOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("help"))
      return true;
    else if(sessionName.equals("enablecas"))
      return enablecasOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("disablecas"))
      return disablecasOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("checkintegrity"))
      return checkintegrityOptions.containsMutuallyExclusiveOptions(opts);
    else if(sessionName.equals("restoreintegrity"))
      return restoreintegrityOptions.containsMutuallyExclusiveOptions(opts);
    else
      return false;
  }

  /**
   * Same routing as isValidOption except that "napply" and "nrollback" have no branch and so
   * return false. "help" returns true, and every other listed session passes the array to its own
   * SessionOptionsInfo.
   */
  protected boolean containsCombinationOptions(String[] opts)
  {
    // The session type is read on each call here too, so all three methods answer for the same
    // session only while OPatchEnv holds one value.
    String sessionName = OPatchEnv.getSessionType();
    if (sessionName.equals("apply"))
      return applyOptions.containsCombinationOptions(opts);
    else if (sessionName.equals("rollback"))
      return rollbackOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("lsinv") ||
            sessionName.equals("lsinventory"))
      return lsinvOptions.containsCombinationOptions(opts);
    else if (sessionName.equals("lspatches"))
      return lspOptions.containsCombinationOptions(opts);
    else if (sessionName.equals("query"))
      return queryOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("util"))
      return utilOptions.containsCombinationOptions(opts);
    else if (sessionName.equals("prereq"))
      return prereqOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("fmw"))
      return fmwOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("version"))
      return versionOptions.containsCombinationOptions(opts);
    else if (sessionName.equals("compare"))
      return compareOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("help"))
      return true;
    else if(sessionName.equals("update"))
      return updateOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("createview"))
      return createOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("synchview"))
      return synchOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("lsviews"))
      return listOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("destroyview"))
      return destroyOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("detach"))
      return detachOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("attach"))
      return attachOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("tagbranch"))
      return tagbranchOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("cleanup"))
      return cleanupOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("iscasrepospresent"))
      return isCasReposPresentOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("enablecas"))
      return enablecasOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("disablecas"))
      return disablecasOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("checkintegrity"))
      return checkintegrityOptions.containsCombinationOptions(opts);
    else if(sessionName.equals("restoreintegrity"))
      return restoreintegrityOptions.containsCombinationOptions(opts);
    else
      return false;
  }
}
