/*
 * Static helpers, with no shared state, that load patches and turn a patch's XML metadata into
 * model objects. parseXMLFile builds a DOM tree, and each getContent method then walks it, reading
 * most values through valueOf, childValue and isTrue, so missing data mostly comes out as an empty
 * string or false rather than null; a few flags, such as rollbackable, default to true instead.
 * loadPatch only logs and delegates to PatchObject.getInstance, turning checked exceptions into
 * RuntimeException. The path helpers turn actions.xml paths into home-relative paths with the
 * platform's separators, and the platform and link checks compare a patch's data against the
 * home's inventory and the patches being rolled back.
 */
package oracle.opatch;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchfafmw.OPatchFmwDS;
import oracle.opatch.opatchlogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static oracle.opatch.patchsdk.util.BundleXmlHelper.children;
import static oracle.opatch.patchsdk.util.BundleXmlHelper.firstChild;

/**
 * Loading of patches and reading of a patch's metadata files (inventory.xml, checksum.xml,
 * deploy.xml, sequence.xml) into the patch model.
 *
 * A value of inventory.xml is read from an attribute of its element when present, else from the
 * element's text: so both <patch_id number="1"/> and <patch_id>1</patch_id> work.
 */
public class PatchObjectUtil
{
    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private PatchObjectUtil()
    {
    }

    /**
     * Loads the patch at the given location (a patch directory).
     */
    public static PatchObject loadPatch(String patchLocation) throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("PatchObjectUtil::loadPatch() from \"");
        buff.append(patchLocation);
        buff.append("\"");
        OLogger.debug(buff);
        // Runtime exceptions from PatchObject.getInstance pass through unchanged; checked ones are
        // wrapped below, so callers need no throws clause for them.
        try
        {
            return PatchObject.getInstance(patchLocation);
        }
        catch (RuntimeException e)
        {
            // Without this catch, the Exception handler below would wrap runtime exceptions too
            // and hide their type.
            throw e;
        }
        catch (Exception e)
        {
            // Only the message and the stack trace are carried over, not the cause or the
            // exception type, so the log shows where the original was thrown, while a null message
            // stays null.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * Loads an installed patch from the inventory of the home.
     */
    public static PatchObject loadPatch(String oracleHomePath, String patchID)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("PatchObjectUtil::loadPatch() patch \"");
        buff.append(patchID);
        buff.append("\" from home \"");
        buff.append(oracleHomePath);
        buff.append("\"");
        OLogger.debug(buff);
        try
        {
            // Same exception handling as the single-argument loadPatch, but the patch is looked up
            // by ID in the home.
            return PatchObject.getInstance(oracleHomePath, patchID);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    public static Document parseXMLFile(File file) throws Exception
    {
        // A new builder per call, so parses never share a DocumentBuilder.
        DocumentBuilder builder = newBuilder();
        return builder.parse(file);
    }

    public static Document parseXMLFile(InputStream in) throws Exception
    {
        DocumentBuilder builder = newBuilder();
        return builder.parse(in);
    }

    private static DocumentBuilder newBuilder() throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagName and getNodeName match tags by their
        // name as written, prefix included; no validation is done, and comment nodes are left out
        // of the tree.
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        factory.setIgnoringComments(true);
        return factory.newDocumentBuilder();
    }

    /**
     * Drops a leading %ORACLE_HOME% from a path of actions.xml, which gives the path relative to
     * the home, in the platform's separators.
     */
    public static String filterString(String path)
    {
        // Null passes through as null.
        if (path == null)
        {
            return null;
        }
        String tmp = path.trim();
        // The prefix match is exact and case-sensitive; paths without the prefix keep their form
        // and only get their separators converted.
        if (tmp.startsWith("%ORACLE_HOME%"))
        {
            tmp = tmp.substring("%ORACLE_HOME%".length());
            // All leading separators go, so " %ORACLE_HOME%//bin/x " becomes "bin/x" after the
            // trim, then "bin\x" on Windows.
            while (tmp.startsWith("/") || tmp.startsWith("\\"))
            {
                tmp = tmp.substring(1);
            }
        }
        return getPlatformDependentPath(tmp);
    }

    /**
     * The path with both '/' and '\' turned into the platform's separator.
     */
    public static String getPlatformDependentPath(String path)
    {
        if (path == null)
        {
            return null;
        }
        char sep = File.separatorChar;
        // Both replacements always run, so mixed input such as a\b/c comes out as a/b/c where the
        // separator is '/', and as a\b\c where it is '\'.
        return path.replace('/', sep).replace('\\', sep);
    }

    public static String[] getPlatformDependentPath(String[] paths)
    {
        if (paths == null)
        {
            return null;
        }
        // Same length as the input; null elements stay null.
        String[] result = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            result[i] = getPlatformDependentPath(paths[i]);
        }
        return result;
    }

    /**
     * The platform id of the home: the ARU id of the inventory, else the one of this machine.
     */
    public static int getARU_ID(String oracleHomePath, IIPMReadServices readServices)
    {
        Integer id = null;
        // The platform of this machine is the fallback both when no read services are given and
        // when the inventory holds no ARU id.
        if (readServices != null)
        {
            id = readServices.getARUID();
        }
        if (id == null)
        {
            StringBuffer buff = new StringBuffer("PatchObjectUtil::getARU_ID(): no ARU id in the ");
            buff.append("inventory of \"");
            buff.append(oracleHomePath);
            buff.append("\", use the current platform.");
            OLogger.debug(buff);
            return OUIReplacer.Platform.getCurrentPlatform();
        }
        return id.intValue();
    }

    /**
     * True when the patch is generic or lists the platform of the home.
     */
    public static boolean patchApplicableOnPlatform(String oracleHomePath,
                                                    IIPMReadServices readServices,
                                                    PatchObject patchObject)
    {
        Platform[] platforms = patchObject.getPlatforms();
        // A patch that lists no platforms is never applicable, not even as generic.
        if (platforms == null || platforms.length == 0)
        {
            return false;
        }
        for (int i = 0; i < platforms.length; i++)
        {
            String id = platforms[i].getID();
            // Generic ids are checked across all listed platforms first, so the ARU id is computed
            // only when no listed platform is generic.
            if (id.equals(StringResource.GENERIC_PLATFORM_ID[0])
                || id.equals(StringResource.GENERIC_PLATFORM_ID[1]))
            {
                return true;
            }
        }
        // The comparison is on exact strings: an id written with a leading zero does not match the
        // decimal form of the ARU id.
        String aruID = String.valueOf(getARU_ID(oracleHomePath, readServices));
        StringBuffer buff = new StringBuffer("PatchObjectUtil::patchApplicableOnPlatform(): ");
        buff.append("platform of the home is ");
        buff.append(aruID);
        OLogger.debug(buff);
        for (int i = 0; i < platforms.length; i++)
        {
            if (platforms[i].getID().equals(aruID))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Every {file in the patch, file in the home} pair that the actions write.
     */
    public static String[][] getFilesTouched(String oracleHomePath, PatchAction[] actions)
    {
        // Pairs keep the order of the actions, and of each action's own list.
        ArrayList all = new ArrayList();
        if (actions != null)
        {
            for (int i = 0; i < actions.length; i++)
            {
                // Null actions, and actions that return no list, add nothing.
                if (actions[i] == null)
                {
                    continue;
                }
                ArrayList pairs = actions[i].getFilesTouched(oracleHomePath);
                if (pairs != null)
                {
                    all.addAll(pairs);
                }
            }
        }
        // The result is never null; with no actions or no pairs it has zero rows.
        String[][] result = new String[all.size()][];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (String[]) all.get(i);
        }
        return result;
    }

    /**
     * A file backed up for restore may be a link to its rollback copy only when no patch rolled
     * back on the way touches it, so that the rollback copy still holds the file as it is now.
     */
    public static boolean checkCreateSimlink(CopyAction action, OneOffEntry[] autoRollbackList)
    {
        // The action's parent path, built with an empty home, is matched as a suffix of the
        // home-side paths of the rolled-back patches.
        return canLinkBackup(action.getParentFilePath(""), autoRollbackList);
    }

    public static boolean checkCreateSimlink(DeleteAction action, OneOffEntry[] autoRollbackList)
    {
        return canLinkBackup(action.getParentFilePath(""), autoRollbackList);
    }

    private static boolean canLinkBackup(String relativeFile, OneOffEntry[] autoRollbackList)
    {
        // No link on Windows and none without patches to roll back, so a link needs at least one
        // rolled-back patch, and none of them may touch the file.
        if (OPatchEnv.isWindows() || autoRollbackList == null || autoRollbackList.length == 0)
        {
            return false;
        }
        for (int i = 0; i < autoRollbackList.length; i++)
        {
            if (autoRollbackList[i] == null)
            {
                continue;
            }
            String[][] files = autoRollbackList[i].getFilesTouched();
            for (int j = 0; files != null && j < files.length; j++)
            {
                // Only index 1 of each pair is compared, and pairs that are too short or hold null
                // there are skipped; for example, a home file /h/lib/a.so ends with lib/a.so, so a
                // backup of lib/a.so is not linked.
                if (files[j] != null && files[j].length > 1 && files[j][1] != null
                    && files[j][1].endsWith(relativeFile))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public static ChecksumEntity[] loadChecksumFile(File checksumFile) throws Exception
    {
        // A null or missing checksum file gives an empty array; a file that exists but does not
        // parse throws.
        if (checksumFile == null || !checksumFile.exists())
        {
            return new ChecksumEntity[0];
        }
        return getContentChecksum(parseXMLFile(checksumFile));
    }

    /**
     * checksum_info/file(path, checksum, app_dir)
     */
    public static ChecksumEntity[] getContentChecksum(Document document)
    {
        ArrayList list = new ArrayList();
        // Matches file elements at any depth, in document order.
        NodeList files = document.getElementsByTagName(StringResource.XML_CHECKSUM_FILE);
        for (int i = 0; i < files.getLength(); i++)
        {
            Element e = (Element) files.item(i);
            // Path and app_dir are read as attributes only and give "" when absent; the checksum
            // may also come from a child element or from the element's text.
            list.add(new ChecksumEntity(e.getAttribute(StringResource.XML_CHECKSUM_PATH_ATTRIBUTE),
                                        valueOf(e, StringResource.XML_CHECKSUM_ATTRIBUTE),
                                        e.getAttribute(StringResource.XML_CHECKSUM_APP_DIR)));
        }
        return (ChecksumEntity[]) list.toArray(new ChecksumEntity[list.size()]);
    }

    /**
     * The deploy elements of the J2EE-Deploy and SOAComposite-Deploy sections of deploy.xml.
     */
    public static OPatchFmwDS.DeployDS[] getContentDeploy(Document document)
    {
        ArrayList list = new ArrayList();
        // All J2EE deploys come before all SOA composite deploys, and each is tagged with its
        // section's tag name as its deploy type.
        String[] sections = { StringResource.XML_TAG_J2EE_DEPLOY,
                              StringResource.XML_TAG_SOA_COMPOSITE_DEPLOY };
        for (int s = 0; s < sections.length; s++)
        {
            NodeList sectionNodes = document.getElementsByTagName(sections[s]);
            for (int i = 0; i < sectionNodes.getLength(); i++)
            {
                // Deploy elements are found at any depth under the section, not only as direct
                // children.
                NodeList deploys = ((Element) sectionNodes.item(i))
                    .getElementsByTagName(StringResource.XML_TAG_DEPLOY);
                for (int j = 0; j < deploys.getLength(); j++)
                {
                    Element e = (Element) deploys.item(j);
                    OPatchFmwDS.DeployDS ds = new OPatchFmwDS.DeployDS();
                    ds.setDeployType(sections[s]);
                    ds.setName(valueOf(e, StringResource.XML_TAG_DEPLOY_NAME));
                    ds.setPath(valueOf(e, StringResource.XML_TAG_DEPLOY_PATH));
                    ds.setApplicationName(valueOf(e, StringResource.XML_TAG_DEPLOY_APPLICATION_NAME));
                    ds.setCompositeName(valueOf(e, StringResource.XML_TAG_DEPLOY_COMPOSITE_NAME));
                    ds.setRevision(valueOf(e, StringResource.XML_TAG_DEPLOY_REVISION));
                    // Each flag is false unless its value reads as true, so a missing element sets
                    // false.
                    ds.setRedeploy(isTrue(valueOf(e, StringResource.XML_TAG_REDEPLOY)));
                    ds.setRestart(isTrue(valueOf(e, StringResource.XML_TAG_RESTART)));
                    ds.setActivate(isTrue(valueOf(e, StringResource.XML_TAG_ACTIVATE)));
                    ds.setDesignChanges(isTrue(valueOf(e, StringResource.XML_TAG_DESIGN_CHANGES)));
                    list.add(ds);
                }
            }
        }
        return (OPatchFmwDS.DeployDS[]) list.toArray(new OPatchFmwDS.DeployDS[list.size()]);
    }

    /**
     * Interview/variable(Name, Prompt, required, value, env, HideResponse)
     */
    public static InterviewContextVar[] getContentInterview(Document document)
    {
        ArrayList list = new ArrayList();
        NodeList vars = document.getElementsByTagName(StringResource.XML_TAG_INTERVIEW_VARIABLE);
        for (int i = 0; i < vars.getLength(); i++)
        {
            Element e = (Element) vars.item(i);
            // valueOf returns "" rather than null, so a variable without a value gets an empty
            // char array.
            String value = valueOf(e, StringResource.INTERVIEW_VARIABLE_ATTR_VALUE);
            // The last argument negates the visible value, so it is true when that value is
            // missing or is anything but true.
            list.add(new InterviewContextVar(
                         valueOf(e, StringResource.INTERVIEW_VARIABLE_ATTR_NAME),
                         valueOf(e, StringResource.INTERVIEW_VARIABLE_ATTR_DESC),
                         value.toCharArray(),
                         isTrue(valueOf(e, StringResource.INTERVIEW_VARIABLE_ATTR_REQD)),
                         isTrue(valueOf(e, StringResource.INTERVIEW_VARIABLE_ATTR_ENV)),
                         !isTrue(valueOf(e, StringResource.INTERVIEW_VARIABLE_ATTR_VISIBLE))));
        }
        return (InterviewContextVar[]) list.toArray(new InterviewContextVar[list.size()]);
    }

    /**
     * Reads a patch's inventory.xml (root oneoff_inventory).
     */
    public static PatchInventory getContentInventory(Document document) throws Exception
    {
        Element root = document.getDocumentElement();
        // The root name is compared exactly as parsed, so a prefixed or differently cased root is
        // rejected.
        if (root == null || !StringResource.XML_INVENTORY.equals(root.getNodeName()))
        {
            throw new Exception("The patch inventory file has no \""
                                + StringResource.XML_INVENTORY + "\" root element.");
        }
        PatchInventory inv = new PatchInventory();

        // patch id: patch_id (new form) or reference_id (old form)
        Element idElem = firstChild(root, StringResource.XML_TAG_PATCH_ID_NEW);
        // The new form wins when both forms are present.
        if (idElem == null)
        {
            idElem = firstChild(root, StringResource.XML_TAG_PATCH_ID_OLD);
        }
        if (idElem == null)
        {
            throw new Exception("The patch inventory file has no patch ID.");
        }
        inv.patchID = valueOf(idElem, StringResource.XML_TAG_NUMBER);
        // valueOf trims, so an ID made only of blanks also counts as empty and is rejected.
        if (inv.patchID.length() == 0)
        {
            throw new Exception("The patch inventory file has an empty patch ID.");
        }

        // Missing identifiers are stored as empty strings.
        inv.setPSENumber(childValue(root, StringResource.XML_TAG_PATCH_IDENTIFIER));
        inv.setTmpPSENumber(childValue(root, StringResource.XML_TAG_TMP_PATCH_IDENTIFIER));

        // creation date
        Element date = firstChild(root, StringResource.XML_TAG_DATE_OF_PATCH);
        if (date != null)
        {
            // Each date part is trimmed, and is "" when absent.
            String year = valueOf(date, StringResource.XML_TAG_YEAR);
            String month = valueOf(date, StringResource.XML_TAG_MONTH);
            String day = valueOf(date, StringResource.XML_TAG_DAY);
            String time = valueOf(date, StringResource.XML_TAG_TIME);
            // the time may carry its unit already: "10:30:05 hrs"
            if (time.endsWith("hrs"))
            {
                // The unit is stripped so it is not doubled below: "10:30:05 hrs" becomes
                // "10:30:05".
                time = time.substring(0, time.length() - 3).trim();
            }
            String zone = valueOf(date, StringResource.XML_TAG_ZONE);
            inv.setCreationTime(year, month, day, time, zone);
            // raw: "12 Dec 2026, 10:30:05 hrs" (PatchInventory parses it); format, used in
            // directory names: "Dec_12_2026_10_30_05"
            StringBuffer raw = new StringBuffer(day);
            // The raw date always ends in a single " hrs"; the zone goes only to setCreationTime
            // and appears in neither string.
            raw.append(" ").append(month).append(" ").append(year);
            raw.append(", ").append(time).append(" hrs");
            inv.setRawCreationDate(raw.toString());
            StringBuffer format = new StringBuffer(month);
            format.append("_").append(day).append("_").append(year);
            format.append("_").append(time.replace(':', '_'));
            // The final replace turns any inner blanks of the parts into underscores, keeping the
            // name free of spaces.
            inv.setFormatCreationDate(format.toString().replace(' ', '_'));
        }
        else
        {
            // Without a date element, every date value is an empty string, never null.
            inv.setCreationTime("", "", "", "", "");
            inv.setRawCreationDate("");
            inv.setFormatCreationDate("");
        }

        // bugs
        for (Element bug : children(firstChild(root, StringResource.XML_TAG_BASE_BUGS),
                                    StringResource.XML_TAG_BUG))
        {
            // The number and the description each come from an attribute, a child element or the
            // element's text.
            inv.bugsToFix.add(new Bug(valueOf(bug, StringResource.XML_TAG_NUMBER),
                                      valueOf(bug, StringResource.XML_TAG_DESCRIPTION)));
        }

        // platforms
        for (Element pf : children(firstChild(root, StringResource.XML_TAG_OS_PLATFORMS),
                                   StringResource.XML_TAG_PLATFORM))
        {
            // These platform IDs are the values that patchApplicableOnPlatform compares.
            inv.supportedPlatforms.add(new Platform(valueOf(pf, StringResource.XML_TAG_NAME),
                                                    valueOf(pf, StringResource.XML_TAG_ID)));
        }

        // executables
        for (Element exe : children(firstChild(root, StringResource.XML_TAG_EXECUTABLES),
                                    StringResource.XML_TAG_EXECUTABLE))
        {
            String path = valueOf(exe, StringResource.XML_TAG_EXECUTABLE_PATH);
            // Executables with an empty path are dropped.
            if (path.length() > 0)
            {
                inv.executablesList.add(path);
            }
        }

        // flags
        inv.instanceShutdown = isTrue(childValue(root, StringResource.XML_TAG_INSTANCE_SHUTDOWN));
        inv.instanceShutdownMessage =
            childValue(root, StringResource.XML_TAG_INSTANCE_SHUTDOWN_MESSAGE);
        // Flags read through isTrue are false when their element is missing or holds anything but
        // true.
        inv.rollingPatch = isTrue(childValue(root, StringResource.XML_TAG_ROLLING_PATCH));
        String rollbackable = childValue(root, StringResource.XML_TAG_ROLLBACKABLE);
        // Unlike the other flags, rollbackable is true when missing or empty; only a present value
        // other than true, such as "false" or "no", makes it false.
        inv.rollbackable = rollbackable.length() == 0 || isTrue(rollbackable);
        inv.setAuto(isTrue(childValue(root, StringResource.XML_TAG_AUTO)));
        inv.cannotAutoRollback = isTrue(childValue(root, StringResource.XML_TAG_CANNOT_AUTOROLLBACK));
        inv.sqlPatch = isTrue(childValue(root, StringResource.XML_SQL_PATCH));
        inv.sqlPatchDatabaseStartupMode =
            childValue(root, StringResource.XML_SQL_PATCH_DATABASE_STARTUP_MODE);
        inv.isFmwRolling = isTrue(childValue(root, StringResource.XML_FMW_ROLLING_PATCH));
        inv.isFmwFeatureBearing =
            isTrue(childValue(root, StringResource.XML_FMW_FEATURE_BEARING_PATCH));
        inv.inHouseTestingPatch =
            isTrue(childValue(root, StringResource.XML_TAG_IN_HOUSE_TESTING_PATCH));
        inv.sqlMigrate = isTrue(childValue(root, StringResource.XML_TAG_SQL_MIGRATE));
        inv.setTranslatable(isTrue(childValue(root, StringResource.XML_TAG_PATCH_TRANSLATABLE)));
        inv.setExitIfPreScriptError(
            isTrue(childValue(root, StringResource.XML_TAG_EXIT_IF_PRESCRIPT_ERROR)));
        inv.deleteOldDirectory =
            isTrue(childValue(root, StringResource.XML_TAG_DELETE_OLD_DIRECTORY));

        String minVersion = childValue(root, StringResource.XML_TAG_MIN_OPATCH_VERSION);
        inv.setMinOPatchVersion(minVersion);
        String patchType = childValue(root, StringResource.XML_TAG_PATCH_TYPE);
        // An empty patch type leaves the field as PatchInventory set it.
        if (patchType.length() > 0)
        {
            inv.patchType = patchType;
        }
        inv.productFamily = childValue(root, StringResource.XML_TAG_PRODUCT_FAMILY);
        inv.applicableProductType = childValue(root, StringResource.XML_TAG_APPLICABLE_PRODUCT);
        String language = childValue(root, StringResource.XML_TAG_PATCH_LANGUAGE);
        if (language.length() > 0)
        {
            // Only the exact value "en" counts as English for the translation check; any other
            // non-empty language marks a possible translation.
            inv.setPatchLanguage(language);
            // a patch in another language than English may translate a base patch
            inv.couldBeTranslation(!language.equals("en"));
        }
        String model = childValue(root, StringResource.XML_TAG_PATCH_MODEL);
        if (model.length() > 0)
        {
            inv.setPatchModel(model);
        }
        inv.setPatchDescription(childValue(root, StringResource.XML_TAG_PATCH_DESCRIPTION));
        inv.setBundleDescription(childValue(root, StringResource.XML_TAG_BUNDLE_DESCRIPTION));
        // Only the first ID of the esys list is read.
        inv.setESysPatchID(childValue(firstChild(root, StringResource.XML_TAG_ESYSPATCH_IDS),
                                      StringResource.XML_TAG_ESYSPATCH_ID));

        // related one-offs
        inv.prereqOneOffs.addAll(oneoffIDs(root, StringResource.XML_TAG_PREREQ_ONEOFFS));
        inv.coreqOneOffs.addAll(oneoffIDs(root, StringResource.XML_TAG_COREQ_ONEOFFS));
        inv.overLayOneOffs.addAll(oneoffIDs(root, StringResource.XML_TAG_OVERLAY_ONEOFFS));
        for (Element e : children(firstChild(root, StringResource.XML_TAG_WLS_PREREQ_ONEOFFS),
                                  StringResource.XML_TAG_ONEOFF_ID))
        {
            String optReq = e.getAttribute(StringResource.XML_TAG_WLS_OPT_REQ);
            // A WLS prereq is required unless its attribute equals the optional marker; a missing
            // attribute reads "" and so counts as required.
            boolean required = !StringResource.XML_WLS_OPTIONAL.equals(optReq);
            inv.wlsPrereqOneOffs.add(new WLSPatch(valueOf(e, StringResource.XML_TAG_NUMBER),
                                                  required));
        }
        for (Element e : children(firstChild(root, StringResource.XML_TAG_PATCH_PREREQ_BUGS),
                                  StringResource.XML_TAG_PATCH_BUG_ID))
        {
            // Unlike oneoffIDs, this keeps empty bug numbers.
            inv.prereqBugsList.add(valueOf(e, StringResource.XML_TAG_NUMBER));
        }

        // name/version lists
        for (Element e : children(firstChild(root, StringResource.XML_TAG_SYSTEM_COMPONENT_LIST),
                                  StringResource.XML_TAG_SYSTEM_COMPONENT))
        {
            // Only system components carry a shutdown flag; applications and products get just a
            // name and versions.
            inv.systemComponentList.add(inv.getNameVersionPairObject(
                valueOf(e, StringResource.XML_TAG_NAME), versions(e),
                isTrue(valueOf(e, StringResource.XML_TAG_SHUTDOWN))));
        }
        for (Element e : children(firstChild(root, StringResource.XML_TAG_APPLICATION_SHUTDOWN_LIST),
                                  StringResource.XML_TAG_APPLICATION))
        {
            inv.applicationShutdownList.add(inv.getNameVersionPairObject(
                valueOf(e, StringResource.XML_TAG_NAME), versions(e)));
        }
        ArrayList products = new ArrayList();
        for (Element e : children(firstChild(root, StringResource.XML_TAG_PRODUCTS),
                                  StringResource.XML_TAG_PRODUCT_DETAILS))
        {
            products.add(inv.getNameVersionPairObject(valueOf(e, StringResource.XML_TAG_NAME),
                                                      versions(e)));
        }
        inv.setProductsList(products);

        // components a Patch Set Update raises
        Element updates = firstChild(root, StringResource.XML_TAG_UPDATE_COMPS);
        ArrayList updateComps = new ArrayList();
        for (Element e : children(updates, StringResource.XML_TAG_UPDATE))
        {
            // An update is optional only when its value is exactly "O"; a missing or other value
            // makes it required.
            String optReq = valueOf(e, StringResource.XML_TAG_COMPONENT_OPT_REQ);
            updateComps.add(new UpdateComponent(
                valueOf(e, StringResource.XML_TAG_COMPONENT_INTERNAL_NAME),
                valueOf(e, StringResource.XML_TAG_FROM_VERSION),
                valueOf(e, StringResource.XML_TAG_TO_VERSION),
                !"O".equals(optReq)));
        }
        inv.setUpdateCompsList(updateComps);
        // True only when the section exists and yields at least one update.
        inv.setMiniPatchSet(updates != null && updateComps.size() > 0);

        // target entities
        for (Element e : children(firstChild(root, StringResource.XML_TAG_TARGET_ENTITY),
                                  StringResource.XML_TAG_TARGET))
        {
            inv.targetEntities.add(new TargetEntity(valueOf(e, StringResource.XML_TAG_TYPE),
                                                    valueOf(e, StringResource.XML_TAG_VERSION)));
        }

        // application directories of sparse copy patches
        ArrayList appDirs = new ArrayList();
        for (Element e : children(firstChild(root, StringResource.XML_TAG_APPLICATION_DIRS),
                                  StringResource.XML_TAG_APPLICATION_DIR))
        {
            String dir = valueOf(e, StringResource.XML_TAG_NAME);
            // Empty directory names are dropped.
            if (dir.length() > 0)
            {
                appDirs.add(dir);
            }
        }
        inv.setApplicationDirs(appDirs);

        // constituent of a composite patch
        String active = childValue(root, StringResource.XML_COMPOSITE_ACTIVE);
        // constituentActiveField is overwritten only by a non-empty value.
        if (active.length() > 0)
        {
            inv.constituentActiveField = active;
        }

        // The full inventory is logged at debug level through its toString.
        StringBuffer buff = new StringBuffer("PatchObjectUtil::getContentInventory(): ");
        buff.append(inv.toString());
        OLogger.debug(buff);
        return inv;
    }

    /**
     * Collects the IDs of the one-off list named listTag under root, dropping empty ones.
     */
    private static ArrayList oneoffIDs(Element root, String listTag)
    {
        ArrayList ids = new ArrayList();
        for (Element e : children(firstChild(root, listTag), StringResource.XML_TAG_ONEOFF_ID))
        {
            String id = valueOf(e, StringResource.XML_TAG_NUMBER);
            if (id.length() > 0)
            {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The version attribute or the text of every version child.
     */
    private static ArrayList versions(Element e)
    {
        ArrayList list = new ArrayList();
        // getAttribute returns "" for a missing attribute, so only a real value is added; the
        // attribute comes first, then each child in document order, so an attribute 1.0 and one
        // child yielding 2.0 give [1.0, 2.0].
        String attr = e.getAttribute(StringResource.XML_TAG_VERSION);
        if (attr.length() > 0)
        {
            list.add(attr);
        }
        for (Element v : children(e, StringResource.XML_TAG_VERSION))
        {
            String value = valueOf(v, StringResource.XML_TAG_VALUE);
            if (value.length() > 0)
            {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * The value of the child element tag of parent, or "".
     */
    private static String childValue(Element parent, String tag)
    {
        // Only the first matching child is read; later duplicates are ignored.
        Element e = firstChild(parent, tag);
        if (e == null)
        {
            return "";
        }
        return valueOf(e, StringResource.XML_TAG_VALUE);
    }

    /**
     * The attribute name of e, else the text of its child element name, else the text of e.
     */
    private static String valueOf(Element e, String name)
    {
        if (e == null)
        {
            return "";
        }
        // A present but empty attribute returns "" at once, without falling back to a child or to
        // the text.
        if (e.hasAttribute(name))
        {
            return e.getAttribute(name).trim();
        }
        Element child = firstChild(e, name);
        if (child != null)
        {
            // getTextContent joins all descendant text, which is then trimmed at the ends.
            return child.getTextContent().trim();
        }
        // The element's own text is used only when firstChild finds nothing for a null tag;
        // otherwise a missing name gives "" instead of text gathered from the children.
        if (firstChild(e, null) == null)
        {
            return e.getTextContent().trim();
        }
        return "";
    }

    private static boolean isTrue(String value)
    {
        // Matching ignores case and surrounding blanks; null, empty and any other text give false.
        return value != null && value.trim().equalsIgnoreCase(StringResource.XML_TAG_TRUE);
    }
}
