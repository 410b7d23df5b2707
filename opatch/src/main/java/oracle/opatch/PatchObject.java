/*
 * Models one patch, built either from its staging directory or from the home's inventory, and
 * gives the apply and rollback sessions its metadata, components and actions. Construction finds
 * the metadata files under etc/config, parses the inventory into patchInventory and the actions
 * file into componentList, then gives every PatchAction a reference back to this object. Most
 * getters read patchInventory or walk componentList, so both must be loaded before those getters
 * are used. Later methods back up actions for restore and rollback, and write the propagation
 * files that RacFileCreator creates. The static getInstance methods record each instance in a
 * shared map that destroyObject empties, except for starred keys.
 */
package oracle.opatch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchactions.portalAction;
import oracle.opatch.opatchactions.sqlAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchfafmw.OPatchFmwDS;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.ops.OPS;
import oracle.opatch.patchverbs.ParserObject;

import org.w3c.dom.Document;

/**
 * Holds all state for a single patch. The metadata files, the parsed inventory, the component list
 * and the script actions are set up by createPatchObject, by the stream constructor or by
 * loadOneOffFromInv. Everything else in the class reads that state.
 */
public class PatchObject {
    /**
     * createPatchObject sets actionFile and inventoryFile to the files it picked: the .xml forms,
     * or the extensionless fallbacks when either .xml file is missing. The stream constructor
     * leaves both null.
     */
    private File actionFile;
    private File inventoryFile;
    /**
     * Set by createPatchObject to the patchdeploy.xml location, whether or not that file exists.
     */
    private File padFile = null;
    /**
     * deployFile and interviewFile are stored even when the files are absent. loadDeployFile and
     * loadInterviewFile then return without loading anything, and the matching arrays stay empty.
     */
    private File deployFile;
    private File interviewFile;
    /**
     * Assigned only when the patch lies outside the home, or when Rules allows checksum loading
     * for in-home patches. getChecksumList parses it on first demand.
     */
    private File checksumFile;
    /**
     * The parsed inventory metadata. Most getters dereference it without a null check, so a caller
     * must not use them on an object from the no-argument constructor until setProductsList or a
     * load method has filled it.
     */
    private PatchInventory patchInventory;
    /**
     * Canonical patch directory once createPatchObject succeeds. It is null for stream-built
     * objects, and getPatchLocation then returns File.separator instead.
     */
    private String patchLocation;
    /**
     * Filled only by the deprecated constructor when search is false. getTripletPatchID returns it
     * ahead of any computed value.
     */
    private String tripletPatchID = null;
    /**
     * Records that disablePrePostInit ran. It stays true even if a setter later installs a fresh
     * script action.
     */
    private boolean allPrePostDisabled = false;
    /**
     * Each of the six readme and script holders starts as a default instance, so their getters
     * never return null. The setters refuse null, and disablePrePostInit turns all six into no-ops
     * in place.
     */
    private PreReadMeAction preReadMeAction = new PreReadMeAction();
    private PostReadMeAction postReadMeAction = new PostReadMeAction();
    private InitReadMeAction initReadMeAction = new InitReadMeAction();
    private InitScriptAction initScriptAction = new InitScriptAction();
    private PreScriptAction preScriptAction = new PreScriptAction();
    private PostScriptAction postScriptAction = new PostScriptAction();
    /**
     * Loader built from the patch's oext.jar file or stream and passed to ActionsFileParser. It is
     * null when no jar was found, and the parser then receives null.
     */
    private JarClassLoader oextJarLoader = null;
    /**
     * Set together with oextJarLoader. toString reports it as the Plugin-actions value.
     */
    private boolean hasExternalJar = false;
    /**
     * Parsed automation files in the order createPatchObject adds them: apply, then rollback, then
     * the general automation file. A file that parses to null is not added.
     */
    private ArrayList<ParserObject> parserObjects = new ArrayList<ParserObject>();

    protected HashMap clubbedJars = new HashMap();
    /**
     * Maps the filename of each copy action that backupForRollback found unchanged (getIsSame
     * true) to true. When it is non-empty, it is serialized to the unchanged-file path for the
     * cooked patch ID.
     */
    protected HashMap<String, Boolean> sameFileMap = new HashMap<String, Boolean>();
    /**
     * Starts as an empty array, not null, so getChecksumList can read length zero as "not loaded
     * yet". loadChecksumStream and loadChecksumFile replace it.
     */
    private ChecksumEntity[] cke = new ChecksumEntity[0];
    /**
     * Empty by default so getDeployList and getInterviewList return empty arrays rather than null
     * when a patch has no deploy.xml or sequence.xml.
     */
    private OPatchFmwDS.DeployDS[] deployDsObj = new OPatchFmwDS.DeployDS[0];
    private InterviewContextVar[] interviewObj = new InterviewContextVar[0];
    /**
     * Becomes true in createPatchObject when the inventory has a constituentActiveField, or
     * through setIsComposite. When true, compositeFileLocation points at composite.xml and
     * createFP lists the constituent inventories.
     */
    private boolean isComposite = false;
    /**
     * Turned on when the inventory lists application directories. It makes the customized-action
     * factories return sparse-copy actions instead of no-ops.
     */
    private boolean isSparseCopy = false;
    /**
     * getApplicationDirs overwrites this with the inventory's list on every call. It keeps its
     * empty default only while no inventory is loaded.
     */
    private ArrayList applicationDirs = new ArrayList();
    /**
     * Copied from OPatchEnv during createPatchObject for sparse-copy patches. It stays empty for
     * all other patches.
     */
    private String applicationVersion = "";
    // This field is applicable for existing homes
    private HashMap<String, String> currentAppVerDirs = new HashMap<String, String> ();
    boolean deleteOldDirectory = false;

    // Composite patch related fields.
    private String compositeFileLocation = "";

    /**
     * Captured once when the class loads. getInitDateStr therefore returns the same text for every
     * patch handled during one run.
     */
    private static Date initDate = new Date();

    /**
     * Both checks default to on. disableFuserCheck and disableSystemCommandCheck only clear them.
     */
    private boolean checkFuser = true;
    private boolean checkSystemCommand = true;

    /**
     * The startup and shutdown prompts are on by default. The disable methods clear them, and the
     * should* accessors log the value before returning it.
     */
    private boolean promptForShutdown = true;
    private boolean promptForStartup = true;

    /**
     * Defaults for restore-file creation, make invocation and library regeneration. Each has a
     * one-way disable method and, apart from the restore file, a protected accessor.
     */
    private boolean createRestoreFile = true;
    private boolean invokeMakeAction = true;
    private boolean invokeRegenerateLibrary = true;

    /**
     * Tag pair that actionsToXML wraps around the whole output. Index 0 opens the block and index
     * 1 closes it.
     */
    private final String[] rawActionEntry = { "<oneoff_actions>",
                                              "</oneoff_actions>"};

    // Placeholders used to build the comps.xml entry of the patch
    private final String TO_BE_REPLACED_PATCH_ID = "TO_BE_REPLACED_PATCH_ID";
    /**
     * Each placeholder is swapped in with String.replaceFirst. That method reads the first
     * argument as a regular expression, and these names contain only letters and underscores, so
     * they match literally. Each name appears once per template, so replacing the first occurrence
     * is enough.
     */
    private final String TO_BE_REPLACED_ROLLBACK = "TO_BE_REPLACED_ROLLBACK";
    private final String TO_BE_REPLACED_XML_LOC = "TO_BE_REPLACED_XML_LOC";
    private final String TO_BE_REPLACED_ACT_INST_VER =
        "TO_BE_REPLACED_ACT_INST_VER";
    private final String TO_BE_REPLACED_INSTALLED_TIME =
        "TO_BE_REPLACED_INSTALLED_TIME";
    private final String TO_BE_REPLACED_COMP_NAME_LIST =
        "TO_BE_REPLACED_COMP_NAME_LIST";
    private final String TO_BE_REPLACED_BUG_LIST = "TO_BE_REPLACED_BUG_LIST";

    /**
     * Pieces joined in order by getOneOffEntryInCompsXML. The bug-list and component-list
     * placeholders are replaced by text whose lines already end in a newline, so no newline
     * follows them in the template.
     */
    private final String[] COMPS_XML_ONE_OFF =
    { "<ONEOFF REF_ID=\"", TO_BE_REPLACED_PATCH_ID, "\" ", "ROLLBACK=\"",
      TO_BE_REPLACED_ROLLBACK, "\" ", "XML_INV_LOC=\"",
      TO_BE_REPLACED_XML_LOC, "\" ",
      "ACT_INST_VER=\"", TO_BE_REPLACED_ACT_INST_VER, "\" ",
      "INSTALL_TIME=\"", TO_BE_REPLACED_INSTALLED_TIME, "\">", "\n",
      "   <DESC></DESC>", "\n", "   <REF_LIST>", "\n",
      TO_BE_REPLACED_COMP_NAME_LIST, "   </REF_LIST>", "\n", "   <BUG_LIST>",
      "\n", TO_BE_REPLACED_BUG_LIST, "   </BUG_LIST>", "\n",
      "   <FILE_LIST/>", "\n", "</ONEOFF>", "\n" };

    /**
     * Same layout as COMPS_XML_ONE_OFF but with a PATCHSET_UPDATE root element. It is chosen when
     * the inventory reports a mini patchset, in which case the component lines carry FROM_VER and
     * TO_VER.
     */
    private final String[] COMPS_XML_PATCHSET_UPDATE =
    { "<PATCHSET_UPDATE REF_ID=\"", TO_BE_REPLACED_PATCH_ID, "\" ",
      "ROLLBACK=\"", TO_BE_REPLACED_ROLLBACK, "\" ", "XML_INV_LOC=\"",
      TO_BE_REPLACED_XML_LOC, "\" ", "ACT_INST_VER=\"",
      TO_BE_REPLACED_ACT_INST_VER, "\" ", "INSTALL_TIME=\"",
      TO_BE_REPLACED_INSTALLED_TIME, "\">", "\n", "   <DESC></DESC>",
      "\n", "   <REF_LIST>", "\n", TO_BE_REPLACED_COMP_NAME_LIST,
      "   </REF_LIST>", "\n", "   <BUG_LIST>", "\n",
      TO_BE_REPLACED_BUG_LIST, "   </BUG_LIST>", "\n", "   <FILE_LIST/>",
      "\n", "</PATCHSET_UPDATE>", "\n" };

    /**
     * Set by scanning plugin actions after the actions are parsed. The flags are only ever turned
     * on: sqlAction or sqlprocAction sets the SQL flag, hotpatchAction sets the online flag, and
     * portalAction sets the portal flag.
     */
    private boolean isSqlRelatedActions = false;
    private boolean isOnlinePatch = false;
    private boolean isPortalPatch = false;

    /**
     * Customer can disable the scripts from running..
     */
    public void disablePrePostInit() {
        // makeNoOp changes the existing holders instead of replacing them, so any reference a
        // caller already obtained from a getter also becomes a no-op.
        preReadMeAction.makeNoOp();
        preScriptAction.makeNoOp();
        postReadMeAction.makeNoOp();
        postScriptAction.makeNoOp();

        initScriptAction.makeNoOp();
        initReadMeAction.makeNoOp();

        // Recorded separately because the individual holders give no combined answer.
        // isAllPrePostDisabled reports this flag.
        allPrePostDisabled = true;

    }

    public boolean isAllPrePostDisabled() {
        return allPrePostDisabled;
    }

    public boolean getIsComposite() {
        return isComposite;
    }

    public void setIsComposite(boolean val) {
        isComposite = val;
    }

    public boolean isSparseCopy() {
        return isSparseCopy;
    }

    public void setSparseCopy(boolean isSparseCopy) {
        this.isSparseCopy = isSparseCopy;
    }

    /**
     * Returns the sparse-copy pre-step only when isSparseCopy was set. Otherwise it returns a
     * NoOpCustomizedAction, so callers can invoke the result without checking the patch kind
     * first.
     */
    public ICustomizedActions getPreCustomizedAction(List<SparseCopyContext> sccs,
                                                     String oh,
                                                     Set<String> leftAppDirs) {
        if (isSparseCopy()) {
            return new SparseCopyPreCustomizedAction(sccs, oh, this, leftAppDirs);
        } else {
            return new NoOpCustomizedAction();
        }
    }

    /**
     * Same choice as getPreCustomizedAction. The post-step receives no set of remaining
     * application directories.
     */
    public ICustomizedActions getPostCustomizedAction(List<SparseCopyContext> sccs,
                                                      String oh) {
        if (isSparseCopy()) {
            return new SparseCopyPostCustomizedAction(sccs, oh, this);
        } else {
            return new NoOpCustomizedAction();
        }
    }

    public PatchInventory getPatchInventory() {
        return patchInventory;
    }

    /**
     * Indicates this is an online patch (true) or not (false)
     */
    public boolean isOnlinePatch() {
        return isOnlinePatch;
    }

    protected boolean isPortalPatch() {
        return isPortalPatch;
    }

    public OPatchFmwDS.DeployDS[] getDeployList() {
        return deployDsObj;
    }

    public InterviewContextVar[] getInterviewList() {
        return interviewObj;
    }

    /**
     * Returns false when there is no inventory, when the list is null, or when it has no entries.
     * Callers can check this before using getWlsPrereqOneOffs.
     */
    public boolean hasWlsPrereqOneOffs() {
        if (patchInventory == null ||
            patchInventory.wlsPrereqOneOffs == null ||
            patchInventory.wlsPrereqOneOffs.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Patches of type snowball never expose checksums and always get a fresh empty array here. The
     * test is case-sensitive, unlike isSnowballPatch.
     */
    public ChecksumEntity[] getChecksumList() throws Exception {
        if (getPatchType().equals("snowball")) {
            return new ChecksumEntity[0];
        }
        // The checksum file is loaded lazily on first request.
        if (null != cke && cke.length == 0 && null != getChecksumFile()) {
            // Because length zero means "not loaded", a checksum file that parses to no entries is
            // parsed again on every call. A null checksumFile leaves the empty array in place.
            cke =
 loadChecksumFile(getChecksumFile());
        }

        return cke;
    }

    /**
     * Same null and empty guards as hasWlsPrereqOneOffs, applied to the target entity list.
     */
    public boolean hasTargetEntities() {
        if (patchInventory == null ||
            patchInventory.targetEntities == null ||
            patchInventory.targetEntities.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * These five creation getters read patchInventory fields directly and throw
     * NullPointerException when no inventory is loaded. equals relies on getCreationDay.
     */
    protected String getCreationYear() {
        return patchInventory.creationYear;
    }

    protected String getCreationMonth() {
        return patchInventory.creationMonth;
    }

    protected String getCreationDay() {
        return patchInventory.creationDay;
    }

    protected String getCreationTime() {
        return patchInventory.creationTime;
    }

    protected String getCreationZone() {
        return patchInventory.creationZone;
    }

    /**
     * Builds this patch's comps.xml element by joining one of the two templates and filling its
     * placeholders. Any Throwable along the way, such as a missing inventory or a null install
     * time, produces the string n/a instead of an exception.
     */
    protected String getOneOffEntryInCompsXML() {
        try {
            String patchID = getPatchID();
            // The ROLLBACK attribute uses single letters, T or F, taken from the inventory's
            // rollbackable flag.
            String rollback = isRollBackable() ? "T" : "F";
            StringBuffer buff = new StringBuffer("oneoffs");
            buff.append(File.separator);
            // On Windows each separator is appended twice. replaceFirst reads a backslash in its
            // replacement text as an escape, so the doubled separators come out single: oneoffs,
            // 123 and two doubled backslashes become oneoffs\123\ in the final XML. On other
            // platforms the separator has no special meaning.
            if (OPatchEnv.isWindows()) {
                buff.append(File.separator);
            }
            buff.append(patchID);
            buff.append(File.separator);
            if (OPatchEnv.isWindows()) {
                buff.append(File.separator);
            }
            String xmlInvLoc = buff.toString();
            // The install time is fetched by method name through OPatchACL.invokeOLogger. If that
            // returns null, toString throws and the whole entry falls back to n/a.
            String installTime =
                OPatchACL.invokeOLogger(this, "getOUIInstallTime", null).toString();
            String ouiVer = OPatchSDK.getOUIVersion();
            Bug[] bugList = getBugsToFix();
            StringBuffer allBugXMLEntries = new StringBuffer();

            // Each bug becomes one line of the form "     <BUG>id</BUG>" followed by a newline.
            // Bugs 111 and 222 give two such lines. A placeholder Bug from getBugsToFix
            // contributes an entry with ID 0.
            for (int i = 0; i < bugList.length; i++) {
                StringBuffer bugXMLEntry =
                    new StringBuffer("     <BUG>");
                Bug bug = bugList[i];
                String bugID = bug.getBugID();
                bugXMLEntry.append(bugID);
                bugXMLEntry.append("</BUG>");
                bugXMLEntry.append("\n");
                allBugXMLEntries.append(bugXMLEntry.toString());
            }

            // Only components not excluded by pruning are listed, so the REF_LIST reflects what is
            // actually applied. The update-component list is read even when it is not used.
            PatchComponent[] comps = getIncludedPatchComponents();
            ArrayList updateComps = getPatchInventory().getUpdateCompsList();
            StringBuffer allCompXMLEntries = new StringBuffer();
            // Every REF line carries home index 0; nothing here varies it.
            String homeIndex = "0";
            boolean isMiniPatchset = getPatchInventory().isMiniPatchSet();
            // A mini patchset lists update components with both versions, for example REF NAME="c"
            // FROM_VER="1" TO_VER="2" HOME_IDX="0". Other patches list included components with
            // one VER attribute instead.
            if (isMiniPatchset) {
                for (int i = 0; i < updateComps.size(); i++) {
                    UpdateComponent uc =
                        (UpdateComponent) updateComps.get(i);
                    String compName = uc.getCompName();
                    String fromVersion = uc.getFromVersion();
                    String toVersion = uc.getToVersion();
                    StringBuffer compXMLEntry = new StringBuffer("      <REF NAME=\"");
                    compXMLEntry.append(compName);
                    compXMLEntry.append("\" FROM_VER=\"");
                    compXMLEntry.append(fromVersion);
                    compXMLEntry.append("\" TO_VER=\"");
                    compXMLEntry.append(toVersion);
                    compXMLEntry.append("\" HOME_IDX=\"");
                    compXMLEntry.append(homeIndex);
                    compXMLEntry.append("\"/>\n");
                    allCompXMLEntries.append(compXMLEntry.toString());
                }
            } else {
                for (int i = 0; i < comps.length; i++) {
                    PatchComponent pc = comps[i];
                    String compName = pc.getName();
                    String compVer = pc.getVersion();
                    StringBuffer compXMLEntry = new StringBuffer("      <REF NAME=\"");
                    compXMLEntry.append(compName);
                    compXMLEntry.append("\" VER=\"");
                    compXMLEntry.append(compVer);
                    compXMLEntry.append("\" HOME_IDX=\"");
                    compXMLEntry.append(homeIndex);
                    compXMLEntry.append("\"/>\n");
                    allCompXMLEntries.append(compXMLEntry.toString());
                }
            }


            StringBuffer compsEntry = new StringBuffer();
            // The template must match the component lines built above: PATCHSET_UPDATE for the
            // FROM_VER/TO_VER form, ONEOFF for the VER form.
            if (isMiniPatchset) {
                for (int i = 0; i < COMPS_XML_PATCHSET_UPDATE.length; i++) {
                    compsEntry.append(COMPS_XML_PATCHSET_UPDATE[i]);
                }
            } else {
                for (int i = 0; i < COMPS_XML_ONE_OFF.length; i++) {
                    compsEntry.append(COMPS_XML_ONE_OFF[i]);
                }
            }
            // The seven replacements below run on this joined string. Their order does not matter
            // because each placeholder occurs exactly once and no replacement value contains
            // another placeholder name.
            String tmp = compsEntry.toString();

            //now search for and replace the tags...
            tmp =
                    tmp.replaceFirst(TO_BE_REPLACED_PATCH_ID, patchID);
            tmp =
                    tmp.replaceFirst(TO_BE_REPLACED_ROLLBACK, rollback);
            tmp =
                    tmp.replaceFirst(TO_BE_REPLACED_XML_LOC, xmlInvLoc);
            tmp =
                    tmp.replaceFirst(TO_BE_REPLACED_ACT_INST_VER,
                                     ouiVer);
            tmp =
                    tmp.replaceFirst(TO_BE_REPLACED_INSTALLED_TIME,
                                     installTime);
            tmp =
                    tmp.replaceFirst(TO_BE_REPLACED_BUG_LIST,
                                     allBugXMLEntries.toString());
            tmp =
                    tmp.replaceFirst(TO_BE_REPLACED_COMP_NAME_LIST,
                                     allCompXMLEntries.toString());
            return tmp;
        } catch (Throwable t) {
            return "n/a";
        }
    }


    /**
     * Uses the cooked ID, which carries the language and creation timestamp, so different builds
     * of the same patch map to different directories.
     */
    public String getRacFileArea(String oracleHomePath) {
        String cookedPatchID = getCookedPatchID();
        return OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath,
                                                      cookedPatchID);
    }

    protected String[] getRawActionEntry() {
        return rawActionEntry;
    }

    /**
     * Ordered components from the actions parser or from the inventory. It is declared raw, so
     * readers check instanceof before casting. loadActionFile, the stream constructor and
     * loadOneOffFromInv replace it wholesale, and destroyObject clears it.
     */
    LinkedList componentList = new LinkedList();
    // for null list
    LinkedList emptyList = new LinkedList();

    /**
     * Leaves patchInventory null and componentList empty. Among the methods shown, setProductsList
     * is the only one that then installs an inventory.
     */
    protected PatchObject() {
    }

    /**
     * Returns the bare inventory ID, without language or PSE suffixes. It returns an empty string
     * when no inventory is loaded, and throws when the inventory holds a null ID.
     */
    public String getOriginalPatchID() {
        String patchID = "";
        if (patchInventory != null) {
            patchID = patchInventory.patchID;
        }

        if (patchID == null) {
            throw new RuntimeException("Patch ID is null.");
        }

        return patchID;
    }

    /**
     * Returns the PSE number, or an empty string when there is no inventory. getTripletPatchID and
     * sparse-copy setup use it as a unique suffix.
     */
    public String getPatchUniqID() {
        String uniqID = "";

        if (patchInventory != null) {
            uniqID = patchInventory.getPSENumber();
        }
        return uniqID;
    }

    public String getPatchLanguage() {
        String patchLanguage = "";

        if (patchInventory != null) {
            patchLanguage = patchInventory.getPatchLanguage();
        }
        return patchLanguage;
    }

    /**
     * For a possible translation the ID gains the language and, if present, the PSE number. Patch
     * 123 in language fr with PSE 456 gives 123_fr_456, and without a PSE gives 123_fr. A
     * non-translation gives 123.
     */
    public String getPatchID() {
        String patchID = "";
        if (patchInventory != null) {
            if (patchInventory.mayBeTranslation()) {
                String uniqID = patchInventory.getPSENumber();
                if (uniqID != null && !uniqID.equals("")) {
                    patchID =
                            patchInventory.patchID + "_" +
                            patchInventory.getPatchLanguage() + "_" + uniqID;
                } else {
                    patchID =
                            patchInventory.patchID + "_" +
                            patchInventory.getPatchLanguage();
                }
            } else {
                patchID = patchInventory.patchID;
            }
        }

        // An empty string from a missing inventory passes this check. Only a null ID read from the
        // inventory triggers the exception.
        if (patchID == null) {
            throw new RuntimeException("Patch ID is null.");
        }

        return patchID;
    }

    /**
     * Triplet patch ID: original patch ID + language + unique PSE id.
     * Returns getPatchID() if the patch type isn't snowball.
     */
    public String getTripletPatchID() {
        // A triplet stored by the constructor is returned even for non-snowball patches, ahead of
        // the getPatchID fallback.
        if (tripletPatchID != null && !tripletPatchID.equals("")) {
            return tripletPatchID;
        }

        if (!getPatchType().equals("snowball")) {
            return getPatchID();
        }

        // For snowball patches that are not translations, the language is added even when it is
        // the base language. Patch 123, language en and PSE 456 give 123_en_456.
        String patchID = "";
        if (patchInventory != null) {
            if (patchInventory.mayBeTranslation()) {
                return getPatchID();
            }
            String uniqID = patchInventory.getPSENumber();
            if (uniqID != null && !uniqID.equals("")) {
                patchID =
                        patchInventory.patchID + "_" +
                        patchInventory.getPatchLanguage() + "_" + uniqID;
            } else {
                patchID =
                        patchInventory.patchID + "_" +
                        patchInventory.getPatchLanguage();
            }
        }

        return patchID;
    }

    /**
     * returns patch location
     */
    public String getPatchLocation() {
        // Stream-built objects have no location, so callers get a bare separator instead of null.
        if (patchLocation != null) {
            return patchLocation;
        }
        //return the separator if patch location is null
        return File.separator;


    }

    /**
     * returns whether it is rollbackable
     */
    public boolean isRollBackable() {
        // These flag getters read patchInventory without a null check, so they require a loaded
        // inventory.
        return patchInventory.rollbackable;
    }

    public boolean isCannotAutoRollback() {
        return patchInventory.cannotAutoRollback;
    }

    public boolean isExitIfPreScriptError() {
        return patchInventory.exitIfPreScriptError;
    }

    /**
     * returns array of bugs to fix for the given patch.
     */
    public Bug[] getBugsToFix() {
        // Converts the inventory's bug list into an array of the same length. An empty list yields
        // a zero-length array, never null.
        Bug[] bugsToFix = new Bug[0];
        ListIterator li = patchInventory.bugsToFix.listIterator();
        // A fresh iterator never has a previous element, so this is only an emptiness test.
        if (!li.hasNext() && !li.hasPrevious()) {
            return bugsToFix;
        }
        int size = patchInventory.bugsToFix.size();
        bugsToFix = new Bug[size];
        int i = 0;
        // The array is sized from the whole list, so every slot gets filled. A non-Bug entry
        // receives the placeholder rather than leaving a null that getBugsToFixAsString would trip
        // over.
        while (li.hasNext()) {
            Object obj = li.next();
            if (obj instanceof Bug) {
                Bug bug = (Bug) obj;
                bugsToFix[i] = bug;
            } else {
                // placeholder for entries that are not Bug objects
                bugsToFix[i] = new Bug("0", "");
            }
            i++;
        }
        return bugsToFix;
    }

    /**
     * Mirrors getBugsToFix index for index, so placeholder entries show up as the ID 0.
     */
    public String[] getBugsToFixAsString() {
        Bug[] b = getBugsToFix();
        String[] bStr = new String[b.length];
        for (int i = 0; i < bStr.length; i++) {
            bStr[i] = b[i].getBugID();
        }
        return bStr;
    }

    /**
     * returns a list of the executables to regenerate.
     */
    public String[] getExecutables(String oracleHomePath) {
        // Returns each executable from the inventory, run through PatchObjectUtil.filterString,
        // then prefixed with the given home and a separator. For example, bin/x under home H
        // becomes H/bin/x. If anything throws, the array is returned as it stood, which is empty
        // when the inventory was missing.
        String[] executables = new String[0];
        try {
            executables = new String[patchInventory.executablesList.size()];
            patchInventory.executablesList.toArray(executables);
            // appending complete path name to every executable
            String tmpS;
            StringBuffer tmpSb;
            for (int i = 0; i < executables.length; i++) {
                tmpS = executables[i];
                // filtering here
                tmpS = PatchObjectUtil.filterString(tmpS);

                // A fresh buffer per entry keeps one executable's path from leaking into the next.
                tmpSb = new StringBuffer(oracleHomePath);
                tmpSb.append(File.separator);
                tmpSb.append(tmpS);
                executables[i] = tmpSb.toString();
            }
        } catch (Exception e) {
            // just return the empty list;
        }
        return executables;
    }

    /**
     * Returns a list of the executables to regenerate.
     * <b>Note:</b>If you are interested in getting the full path of the
     * list of executables which are regenerated then use the signature of the
     * method getExecutables(String oraHomePath) which gets the
     * executables to be regenerated as a fully qualified filenames.
     */
    public String[] getExecutables() {
        // Unlike the overload, entries are not filtered and the prefix is the literal
        // %ORACLE_HOME% token, so bin/x becomes %ORACLE_HOME% followed by a separator and bin/x.
        String[] executables = new String[0];
        try {
            executables = new String[patchInventory.executablesList.size()];
            patchInventory.executablesList.toArray(executables);
            // appending complete path name to every executable
            String tmpS;
            StringBuffer tmpSb;
            for (int i = 0; i < executables.length; i++) {
                tmpS = executables[i];
                tmpSb = new StringBuffer("%ORACLE_HOME%");
                tmpSb.append(File.separator);
                tmpSb.append(tmpS);
                executables[i] = tmpSb.toString();
            }
        } catch (Exception e) {
            // just return the empty list;
        }
        return executables;
    }

    public void disableFuserCheck() {
        checkFuser = false;
    }

    /**
     * returns the prereq patches.
     */
    public String[] getPrereqOneOffs() {
        return patchInventory.getPrereqOneOffs();
    }

    public WLSPatch[] getWlsPrereqOneOffs() {
        return patchInventory.getWlsPrereqOneOffs();
    }

    public String getESysPatchID() {
        return patchInventory.getESysPatchID();
    }

    public TargetEntity[] getTargetEntities() {
        return patchInventory.getTargetEntities();
    }

    /**
     * returns the coreq patches.
     */
    public String[] getCoreqOneOffs() {
        return patchInventory.getCoreqOneOffs();
    }

    /**
     * returns the overlay patches.
     */
    public String[] getOverLayOneOffs() {
        return patchInventory.getOverLayOneOffs();
    }

    /**
     * Unlike getBugsToFix, entries that are not Bug objects are skipped, so the Vector can be
     * shorter than the inventory list. It holds ID strings, not Bug objects.
     */
    public java.util.Vector getBugsToFixVector() {
        Vector bugsToFix = new Vector();
        ListIterator li = patchInventory.bugsToFix.listIterator();
        if (!li.hasNext() && !li.hasPrevious()) {
            return bugsToFix;
        }

        // Only Bug entries contribute. No placeholder is added for other objects.
        while (li.hasNext()) {
            Object obj = li.next();
            if (obj instanceof Bug) {
                Bug bug = (Bug) obj;
                bugsToFix.add(bug.getBugID());
            }
        }
        return bugsToFix;
    }

    /**
     * returns the list of patch components.
     */
    public PatchComponent[] getPatchComponents() {
        // get the size of the list
        int size = componentList.size();
        // Order follows componentList, so index 0 is the first component read from the actions
        // file. getTopLevelComponentName and getTopLevelComponentVersion rely on that.
        PatchComponent[] list = new PatchComponent[size];
        Object obj;
        ListIterator listIter = componentList.listIterator();
        int i = 0;

        while (listIter.hasNext()) {
            obj = listIter.next();
            if (obj instanceof PatchComponent) {
                PatchComponent c = (PatchComponent) obj;
                list[i++] = c;
            }
        }
        return list;
    }

    /**
     * returns the list of patch components that are not excluded from
     * pruning.
     */
    public PatchComponent[] getIncludedPatchComponents() {
        // Two passes over the same array: the first counts the components not excluded, the second
        // fills an array of exactly that size, keeping the original order.
        PatchComponent[] rawList = getPatchComponents();
        int count = 0;
        for (int i = 0; i < rawList.length; i++) {
            PatchComponent pc = rawList[i];
            if (!pc.isExcluded()) {
                count++;
            }
        }
        // The count from the first pass guarantees that every slot is filled and none is left
        // null.
        PatchComponent[] cookedList = new PatchComponent[count];
        int j = 0;
        for (int i = 0; i < rawList.length; i++) {
            PatchComponent pc = rawList[i];
            if (!pc.isExcluded()) {
                cookedList[j++] = pc;
            }
        }
        return cookedList;
    }

    /**
     * returns the list of required patch components.
     */
    public PatchComponent[] getRequiredPatchComponents() {
        // Counts the required components first, then fills an exactly sized array in a second pass
        // over a fresh iterator. The result keeps componentList order.
        PatchComponent[] list = new PatchComponent[0];
        Object obj;
        ListIterator listIter = componentList.listIterator();
        int count = 0;

        while (listIter.hasNext()) {
            obj = listIter.next();
            if (obj instanceof PatchComponent) {
                PatchComponent c = (PatchComponent) obj;
                if (c.isRequired()) {
                    count++;
                }
            }

        }
        // instantiate the list now
        list = new PatchComponent[count];
        // A new iterator is needed because the first pass used up the earlier one.
        listIter = componentList.listIterator();

        int index = 0;
        int i = 0;
        while (listIter.hasNext()) {
            obj = listIter.next();
            if (obj instanceof PatchComponent) {
                PatchComponent c = (PatchComponent) obj;
                if (c.isRequired()) {
                    list[index++] = c;
                }
            }
            i++;
        }

        return list;
    }

    /**
     * returns the list of optional patch components.
     */
    public PatchComponent[] getOptionalPatchComponents() {
        // Complement of getRequiredPatchComponents. Together the two arrays cover every
        // PatchComponent in componentList, each exactly once.
        PatchComponent[] list = new PatchComponent[0];
        Object obj;
        ListIterator listIter = componentList.listIterator();
        int count = 0;

        while (listIter.hasNext()) {
            obj = listIter.next();
            if (obj instanceof PatchComponent) {
                PatchComponent c = (PatchComponent) obj;
                if (!c.isRequired()) {
                    count++;
                }
            }

        }
        // instantiate the list now
        list = new PatchComponent[count];
        listIter = componentList.listIterator();

        int index = 0;
        int i = 0;
        while (listIter.hasNext()) {
            obj = listIter.next();
            if (obj instanceof PatchComponent) {
                PatchComponent c = (PatchComponent) obj;
                if (!c.isRequired()) {
                    list[index++] = c;
                }
            }
            i++;
        }

        return list;
    }

    /**
     * returns a  list of patch actions for the given patch component c.
     */
    public PatchAction[] getPatchActionsForComponent(PatchComponent c) {
        // Returns the component's actions merged from all its lists and sorted. A null component
        // gives an empty array.
        return getAllActions(c);
    }

    /**
     * returns a  list of patch actions for the given patch component c,
     * to be executed inside a for-loop.
     */
    public PatchAction[]
        getImmediatePatchActionsToExecuteForComponent(PatchComponent c) {
        // Keeps only actions whose execution is not delayed, in the same sorted order as
        // getPatchActionsForComponent.
        return getAllImmediateExecutableActions(c);
    }

    /**
     * returns a list of patch actions that can be executed later in a patch.
     */
    public ArrayList getDelayedExecutionActions() {
        // Walks actions from every component, including excluded ones, in sorted order. contains
        // uses equals, so an action equal to one already kept is added only once.
        PatchAction[] paArray = getAllActions();
        ArrayList delayedPatchActions = new ArrayList();

        for (int i = 0; i < paArray.length; i++) {
            if (paArray[i].isExecutionDelayed() &&
                !delayedPatchActions.contains(paArray[i])) {
                delayedPatchActions.add(paArray[i]);
            }
        }
        return delayedPatchActions;
    }

    /**
     * Returns the make actions that are applicable to the given Oracle home.
     */
    protected MakeAction[] getAplicableMakeActions(String oracleHomePath) {
        // Keeps every make action that reports itself applicable for this home and patch location.
        // Duplicates are kept, unlike the de-duplicated list used by hasApplicableMakeActions.
        String patchLoc = getPatchLocation();
        ArrayList makes = new ArrayList();
        PatchAction pa;
        PatchAction[] pas = getAllActions();
        MakeAction ma;
        for (int i = 0; i < pas.length; i++) {
            pa = pas[i];
            if (pa instanceof MakeAction) {
                ma = (MakeAction) pa;
                if (ma.applicable(oracleHomePath, patchLoc)) {
                    makes.add(ma);
                }
            }
        } // for ()

        // Copies the list into a typed array because callers expect MakeAction[] rather than a raw
        // list.
        int size = makes.size();
        MakeAction[] makeActions = new MakeAction[size];
        for (int i = 0; i < size; i++) {
            ma = ((MakeAction) makes.get(i));
            makeActions[i] = ma;
        }

        return makeActions;
    }

    public boolean isRolling() {
        return patchInventory.rollingPatch;
    }

    /**
     * returns whether patch is rolling patch as string
     */
    protected String getRollingString() {
        // These string forms return exactly the words true or false, for callers that need text
        // rather than a boolean.
        if (patchInventory.rollingPatch) {
            return "true";
        }
        return "false";
    }

    public boolean isSqlPatch() {
        return patchInventory.sqlPatch;
    }

    /**
     * returns whether patch is sql patch as string
     */
    protected String getSqlPatchString() {
        if (patchInventory.sqlPatch) {
            return "true";
        }
        return "false";
    }

    public String getSqlPatchDatabaseStartupMode() {
        return patchInventory.sqlPatchDatabaseStartupMode;
    }

    public boolean isFmwRolling() {
        return patchInventory.isFmwRolling;
    }

    public boolean isFmwFeatureBearing() {
        return patchInventory.isFmwFeatureBearing;
    }

    public boolean isSqlMigrate() {
        return patchInventory.isSqlMigrate();
    }

    public void disablePromptForStartup() {
        promptForStartup = false;
    }

    protected boolean shouldPromptForStartup() {
        // Logs the value on every call, so the debug log shows each time a session asked.
        StringBuffer buff =
            new StringBuffer("PatchObject::shouldPromptForStartup() = ");
        buff.append(promptForStartup);
        OLogger.debug(buff);
        return promptForStartup;
    }

    public void disablePromptForShutdown() {
        promptForShutdown = false;

    }

    protected boolean shouldPromptForShutdown() {
        StringBuffer buff =
            new StringBuffer("PatchObject::shouldPromptForShutdown() = ");
        buff.append(promptForShutdown);
        OLogger.debug(buff);
        return promptForShutdown;
    }

    public boolean isShutdown() {
        return patchInventory.instanceShutdown;
    }

    /**
     * return whether instance shutdown required as string
     */
    protected String getShutdownString() {
        if (patchInventory.instanceShutdown) {
            return "true";
        } else {
            return "false";
        }
    }

    public boolean isSkipActiveFilesCheck() {
        // true as soon as any plugin action is a hotpatchAction
        ListIterator pa = getAllPluginActions();
        PatchAction p;
        while (pa.hasNext()) {
            p = (PatchAction) pa.next();
            // Matches on the action's name string, not its class. Any plugin action named
            // hotpatchAction, internal or external, makes the active-files check skippable.
            if (p.getActionName().equals("hotpatchAction")) {
                StringBuffer buff =
                    new StringBuffer("PatchObject::isSkipActiveFilesCheck() = ");
                buff.append("true");
                OLogger.debug(buff);
                return true;
            }
        }
        return false;
    }

    /**
     * force all node operation.
     */
    public boolean forceAllNodeMode() {
        // true as soon as any plugin action is a hotpatchAction
        ListIterator pa = getAllPluginActions();
        PatchAction p;
        while (pa.hasNext()) {
            p = (PatchAction) pa.next();
            // Uses the same test as isSkipActiveFilesCheck, so the two methods always return the
            // same answer for a given component list.
            if (p.getActionName().equals("hotpatchAction")) {
                StringBuffer buff =
                    new StringBuffer("PatchObject::isAllNodeMode() = ");
                buff.append("true");
                OLogger.debug(buff);
                return true;
            }
        }
        return false;
    }

    public String getShutdownMsg() {
        return patchInventory.instanceShutdownMessage;
    }

    /**
     * returns patch type.
     */
    public String getPatchType() {
        // Returns the raw inventory value. Other methods compare it to snowball case-sensitively,
        // while isSnowballPatch ignores case.
        return patchInventory.patchType;
    }

    /**
     * Case-insensitive check, so Snowball counts here but not in getChecksumList or
     * createPatchObject.
     */
    protected boolean isSnowballPatch() {
        if (patchInventory.patchType.equalsIgnoreCase("snowball")) {
            return true;
        }
        return false;
    }

    public String getProductFamily() {
        return patchInventory.productFamily;
    }

    public boolean isSqlRelatedActions() {
        return isSqlRelatedActions;
    }

    public String getProductType() {
        return patchInventory.applicableProductType;
    }

    public ArrayList getSystemComponentList() {
        return patchInventory.systemComponentList;
    }

    public ArrayList getApplicationShutdownList() {
        return patchInventory.applicationShutdownList;
    }

    public ArrayList getProductsList() {
        return patchInventory.productsList;
    }

    /**
     * Replaces the whole inventory with a fresh one that holds only this list, discarding anything
     * loaded earlier.
     */
    protected void setProductsList(ArrayList pList) {
        patchInventory = new PatchInventory();
        patchInventory.setProductsList(pList);
    }

    /**
     * Returns every action across all components, sorted, including actions of excluded
     * components. The create* writers filter with isAppliedOK instead.
     */
    protected PatchAction[] getPatchActions() {
        // this will return all actions
        return getAllActions();
    }

    public ArrayList<ParserObject> getParserObject() {
        return parserObjects;
    }

    public void setParserObject(ArrayList<ParserObject> parserObjects) {
        this.parserObjects = parserObjects;
    }

    /**
     * Refreshes the cached list from the inventory on every call, so it tracks whatever inventory
     * is currently installed.
     */
    public ArrayList getApplicationDirs() {
        if (patchInventory != null) {
            applicationDirs = patchInventory.getApplicationDirs();
        }
        return applicationDirs;
    }

    public HashMap<String, String> getCurrentAppVerDirs() {
        return currentAppVerDirs;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * Reads the inventory's flag, not the deleteOldDirectory field, and requires a loaded
     * inventory.
     */
    public boolean isDeleteOldDirectory() {
        return getPatchInventory().deleteOldDirectory;
    }

    /**
     * Prints the location, both IDs, one line per component and then the inventory. It calls
     * getPatchID, getCookedPatchID and patchInventory.toString, so it needs a loaded inventory.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer("[PatchObject: loc.= ");
        buff.append(patchLocation);
        buff.append(", ");
        buff.append(", patch ID= ");
        buff.append(getPatchID());
        buff.append(", cooked patch ID= ");
        buff.append(getCookedPatchID());
        buff.append(",  ");

        String returnString = "\n";
        PatchComponent pc = null;
        LinkedList list = componentList;
        // A null entry in componentList raises NullPointerException. That is logged and the
        // components printed so far are kept.
        try {
            for (int i = 0; i < list.size(); i++) {
                pc = (PatchComponent) list.get(i);
                returnString += pc.toString() + "\n";
            }
        } catch (NullPointerException e) {
            OLogger.error("OUI-67022",
                          new Object[] { "All of actions are empty !!!" });
        }
        buff.append(returnString);
        buff.append(" Plugin-actions=");
        buff.append(hasExternalJar);
        buff.append("\n");
        buff.append(patchInventory.toString());
        buff.append(" ]");

        return buff.toString();
    }

    /**
     * Chooses etc_online when OnlinePatchProcessor reports the location as an online part,
     * otherwise etc. Every metadata path below is built from this, so a patch at P resolves to
     * P/etc/config/actions.xml or P/etc_online/config/actions.xml.
     */
    public static String getEtcPath(String patchLocation) {
        StringBuffer buff = new StringBuffer(patchLocation);
        buff.append(File.separator);
        if (OnlinePatchProcessor.isOnlinePart(patchLocation)) {
            buff.append("etc_online");
        } else {
            buff.append("etc");
        }
        return buff.toString();
    }

    /**
     * Adds config under the etc directory chosen above. All the file-path helpers that follow
     * start from here.
     */
    public static String getEtcConfigPath(String patchLocation) {
        String etc = getEtcPath(patchLocation);
        StringBuffer buff = new StringBuffer(etc);
        buff.append(File.separator);
        buff.append("config");
        return buff.toString();
    }

    /**
     * The XML actions file is the first choice in createPatchObject. The extensionless form is the
     * fallback.
     */
    public static String getActionFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("actions.xml");
        return buff.toString();
    }

    /**
     * Gives the same path as getActionWithOutXMLFilePath. createPatchObject uses the latter for
     * its fallback.
     */
    public static String getNonXMLActionFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("actions");
        return buff.toString();
    }

    public static String getCompositeFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("composite.xml");
        return buff.toString();
    }

    public static String getDeployFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("deploy.xml");
        return buff.toString();
    }

    public static String getInterviewFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("sequence.xml");
        return buff.toString();
    }

    // for em related metadata
    public static String getEmXmlFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("em.xml");
        return buff.toString();
    }

    public static String getInventoryFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("inventory.xml");
        return buff.toString();
    }

    public static String getNonXMLInventoryFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("inventory");
        return buff.toString();
    }

    public static String getPADFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("patchdeploy.xml");
        return buff.toString();
    }

    public static String getAutomationFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("automation.xml");
        return buff.toString();
    }

    public static String getApplyAutomationFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("apply_automation.xml");
        return buff.toString();
    }

    public static String getRollbackAutomationFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("rollback_automation.xml");
        return buff.toString();
    }

    public static String getChecksumFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("checksum.xml");
        return buff.toString();
    }


    /**
     * Used for the extensionless fallback in createPatchObject, both for the patch itself and for
     * its parent directory.
     */
    public static String getActionWithOutXMLFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("actions");
        return buff.toString();
    }

    /**
     * Paired with getActionWithOutXMLFilePath. createPatchObject always switches the two together.
     */
    public static String getInventoryWithOutXMLFilePath(String patchLocation) {
        String etcConfig = getEtcConfigPath(patchLocation);
        StringBuffer buff = new StringBuffer(etcConfig);
        buff.append(File.separator);
        buff.append("inventory");
        return buff.toString();
    }

    /**
     * The directory name depends on OPatchEnv.isNextGen: modules when it is true, jlib otherwise.
     * getExternalJarFilePath builds on it.
     */
    public static String getJlibPath(String patchLocation) {
        StringBuffer buff = new StringBuffer(patchLocation);
        buff.append(File.separator);
        buff.append( OPatchEnv.isNextGen() ? "modules" : "jlib");
        return buff.toString();
    }

    /**
     * loadExternalJars checks whether this path exists to decide if the patch ships plugin action
     * classes.
     */
    public static String getExternalJarFilePath(String patchLocation) {

        String jlib = getJlibPath(patchLocation);
        StringBuffer buff = new StringBuffer(jlib);
        buff.append(File.separator);
        buff.append("oext.jar");
        return buff.toString();
    }

    /**
     * No separator is inserted, so the result depends on how the StringResource constant begins.
     * The same holds for the other readme and script paths below.
     */
    public static String getInitReadMeFilePath(String patchLocation) {
        StringBuffer buff = new StringBuffer(patchLocation);
        buff.append(StringResource.PATCH_CUSTOM_README_INIT);
        return buff.toString();

    }

    /**
     * Picks the Windows or Unix script name, so isThereInitScript looks for the file matching the
     * current platform.
     */
    public static String getInitScriptFilePath(String patchLocation) {
        StringBuffer buff = new StringBuffer(patchLocation);
        if (OPatchEnv.isWindows()) {
            buff.append(StringResource.PATCH_CUSTOM_WINDOWS_INIT);
        } else {
            buff.append(StringResource.PATCH_CUSTOM_UNIX_INIT);
        }
        return buff.toString();
    }

    public static String getPreReadMeFilePath(String patchLocation) {
        StringBuffer buff = new StringBuffer(patchLocation);
        buff.append(StringResource.PATCH_CUSTOM_README_PRE);
        return buff.toString();

    }

    public static String getPreScriptFilePath(String patchLocation) {
        StringBuffer buff = new StringBuffer(patchLocation);
        if (OPatchEnv.isWindows()) {
            buff.append(StringResource.PATCH_CUSTOM_WINDOWS_PRE);
        } else {
            buff.append(StringResource.PATCH_CUSTOM_UNIX_PRE);
        }
        return buff.toString();
    }

    public static String getPostReadMeFilePath(String patchLocation) {
        StringBuffer buff = new StringBuffer(patchLocation);
        buff.append(StringResource.PATCH_CUSTOM_README_POST);
        return buff.toString();

    }

    public static String getPostScriptFilePath(String patchLocation) {
        StringBuffer buff = new StringBuffer(patchLocation);
        if (OPatchEnv.isWindows()) {
            buff.append(StringResource.PATCH_CUSTOM_WINDOWS_POST);
        } else {
            buff.append(StringResource.PATCH_CUSTOM_UNIX_POST);
        }
        return buff.toString();
    }

    /**
     * Searches the inventory by default, equivalent to calling the three-argument form with search
     * true.
     */
    @Deprecated
    public PatchObject(String oracleHomePath,
                       String patchID) throws IllegalAccessException,
                                              Exception {
        this(oracleHomePath, patchID, true);
    }


    /**
     * Resolves a patch ID to a location and then loads it. When Rules says to read from the
     * inventory, the location comes from the inventory or filemap and insideOH stays true.
     * Otherwise a patch location set in the environment is used, and its patch ID must equal the
     * requested one.
     */
    @Deprecated
    public PatchObject(String oracleHomePath, String patchID,
                       boolean search) throws IllegalAccessException,
                                              Exception {

        StringBuffer buff = new StringBuffer("PatchObject(oracleHomePath,patchID)");
        OLogger.debug(buff);
        boolean insideOH = true;
        String envPatchLoc;
        boolean match;
        String tmpPatchLoc = "";
        String patchLocation = "";
        String msg = "";
        // An ID containing an underscore is treated as a triplet, for example 123_en_456, and is
        // never looked up in the inventory.
        if (Rules.shouldReadPatchFromInv(patchID)) {
            boolean isTripletID = false;
            if ((patchID != null) && (patchID.contains("_"))) {
                isTripletID = true;
            }
            // For a plain ID the read services return the XML inventory location. The patch
            // location becomes home/inventory/that location, so a returned value L gives
            // H/inventory/L.
            if ((!isTripletID) && search) {
                String xmlInvLocation = null;
                IIPMReadServices readServices = null;
                try {
                    readServices = PrereqSession.getReadServices(oracleHomePath);
                    xmlInvLocation = readServices.getXMLInvLocation(patchID);
                } catch (Throwable t) {
                    RuntimeException re = new RuntimeException(t.getMessage());
                    re.setStackTrace(t.getStackTrace());
                    throw re;
                }
                StringBuffer buffLoc = new StringBuffer();
                buffLoc.append(oracleHomePath);
                buffLoc.append(File.separator);
                buffLoc.append("inventory");
                buffLoc.append(File.separator);
                buffLoc.append(xmlInvLocation);
                patchLocation = buffLoc.toString();
            } else {
                OLogger.debug("No need to search OUI to get the patch location" +
                              ", because the given patch Id " + patchID + " is already triplet or " +
                              "comes from OralceHomeInventory.load().");
                // Triplet IDs and non-searching calls read from the filemap area instead. With
                // search false, the given ID is kept as the triplet so getTripletPatchID returns
                // it unchanged.
                patchLocation =
                        OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,
                                                         patchID);
                // Keep the given ID as the triplet ID when not searching.
                if (!search) {
                    tripletPatchID = patchID;
                }
            }

        } else {

            // This branch loads from the environment location as a patch outside the home, then
            // checks the result against the requested ID.
            envPatchLoc = OPatchEnv.getPatchloc();

            if (envPatchLoc != null && !envPatchLoc.equals("")) {
                patchLocation = envPatchLoc;

                createPatchObject(patchLocation, false, oracleHomePath);

                // If the patch found at the environment location has a different ID, the localized
                // message is printed and thrown. The caller asked for a specific patch and got
                // another.
                String pID = getPatchID();
                if (!pID.equals(patchID)) {
                    // user has entered a patch ID and not a patch
                    // location, print error and exit.
                    msg =
                            OLogger.getString("OUI-67274");
                    OLogger.println(msg);

                    throw new Exception(msg);
                }
                return;
            } else {
                // Without an environment location the patch is treated as outside the home.
                // createPatchObject then receives the still-empty patchLocation.
                insideOH = false;
            }
        }
        createPatchObject(patchLocation, insideOH, oracleHomePath);
    }

    /**
     * Records the location in OPatchEnv before loading, so code that runs during createPatchObject
     * can see it. There is no home path, and the patch is treated as outside any home.
     */
    @Deprecated
    public PatchObject(String patchLocation) throws IllegalAccessException,
                                                    Exception {
        OLogger.debug("PatchObject::PatchObject() Patch location is " +
                      patchLocation);
        StringBuffer buff = new StringBuffer("PatchObject(patchLocation)");
        OLogger.debug(buff);

        // Must run before createPatchObject because the value is published to OPatchEnv first.
        OPatchEnv.setTempPatchLocation(patchLocation);
        createPatchObject(patchLocation, false, null);
    }

    /**
     * Loads a patch from a directory: resolve the metadata files, fall back or fail with a
     * tailored message, record the files, parse the automation files, load jars, inventory, deploy
     * and interview data, set up sparse copy, parse actions, mark composite and snowball state,
     * then validate. The order matters because later steps read state set by earlier ones.
     */
    public void createPatchObject(String patchLocation, boolean insideOH, String oracleHomePath) throws IllegalAccessException,
                                                                    Exception {

        try {
            File actionFile = null;
            File inventoryFile = null;
            // Normalizes separators for the platform before canonicalizing, so both forms of a
            // path resolve to the same directory.
            patchLocation =
                    PatchObjectUtil.getPlatformDependentPath(patchLocation);

            OLogger.debug("PatchObject::createPatchObject() patch location is " +
                          patchLocation);
            // use the canonical path rather than just the absolute one
            try {
                // If canonicalization fails, the stack is logged and the platform-dependent path
                // is kept.
                patchLocation =
                        new File(patchLocation).getCanonicalPath();
            } catch (Exception e) {
                OLogger.printStackTrace(e);
            }

            //---  first look for actions.xml and inventory.xml in etc directory


            String actionsFileName = PatchObject.getActionFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the" +
                                           " actions file " +
                                           actionsFileName));

            String inventoryFileName =
                PatchObject.getInventoryFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the" +
                                           " inventory file " +
                                           inventoryFileName));
            String padFileName = PatchObject.getPADFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the" +
                                           " patchdeploy file " +
                                           padFileName));

            String automationFileName =
                PatchObject.getAutomationFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the automation.xml" +
                                           " file " + automationFileName));
            // The three automation files are optional. Their presence is only logged until the
            // parsing step further down.
            File automationFile = new File(automationFileName);

            String applyAutomationFileName = "";
            String rollbackAutomationFileName = "";

            File applyAutomationFile = null;
            File rollbackAutomationFile = null;


            applyAutomationFileName =
                    PatchObject.getApplyAutomationFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the apply_automation.xml" +
                                           " file " + applyAutomationFileName));
            applyAutomationFile = new File(applyAutomationFileName);


            rollbackAutomationFileName =
                    PatchObject.getRollbackAutomationFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the rollback_automation.xml" +
                                           " file " + rollbackAutomationFileName));
            rollbackAutomationFile = new File(rollbackAutomationFileName);

            String checksumFileName =
                PatchObject.getChecksumFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the" +
                                           " checksum.xml " + "file " +
                                           checksumFileName));

            // These File objects are created from the preferred .xml names. The fallback below may
            // replace actionFile and inventoryFile.
            actionFile = new File(actionsFileName);
            inventoryFile = new File(inventoryFileName);
            File padFile = new File(padFileName);

            File checksumFile = new File(checksumFileName);

            // Automation file can be checked out without error either way.
            if (automationFile == null || !automationFile.exists() ||
                !automationFile.canRead()) {
                OLogger.debug("PatchObject::createPatchObject() automation file " +
                              automationFileName +
                              " does not exist or is not readable");
            }


            // Missing or unreadable optional files are only logged. Each one is parsed later only
            // if it exists.
            if (applyAutomationFile == null || !applyAutomationFile.exists() ||
                !applyAutomationFile.canRead()) {
                OLogger.debug("PatchObject::createPatchObject() apply_automation file " +
                              applyAutomationFileName +
                              " does not exist or is not readable");
            }


            if (rollbackAutomationFile == null ||
                !rollbackAutomationFile.exists() ||
                !rollbackAutomationFile.canRead()) {
                OLogger.debug("PatchObject::createPatchObject() rollback_automation file " +
                              rollbackAutomationFileName +
                              " does not exist or is not readable");
            }

            // If the XML actions and inventory files are not both present,
            // fall back to the files without extension.
            if (actionFile == null || !actionFile.exists() ||
                inventoryFile == null || !inventoryFile.exists()) {

                // Both names switch together, so a patch never mixes actions.xml with an
                // extensionless inventory or the reverse.
                actionsFileName =
                        PatchObject.getActionWithOutXMLFilePath(patchLocation);
                inventoryFileName =
                        PatchObject.getInventoryWithOutXMLFilePath(patchLocation);

                OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                               " now looks for the" +
                                               " actions file " +
                                               actionsFileName));

                OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                               " now looks for the" +
                                               " inventory file " +
                                               inventoryFileName));

                actionFile = new File(actionsFileName);
                inventoryFile = new File(inventoryFileName);
            }

            // -- if we still dont have the files.... then lets see if we should fail or not...

            if (actionFile == null || !actionFile.exists() ||
                !actionFile.canRead() || inventoryFile == null ||
                !inventoryFile.exists() || !inventoryFile.canRead()) {


                // if the patch location is inside the oneoffs dir, load
                // the patch from inventory/filemap
                StringBuffer buff =
                    new StringBuffer(OPatchEnv.getOracleHome());
                buff.append(File.separator);
                buff.append("inventory");
                buff.append(File.separator);
                buff.append("oneoffs");
                // A location under the current home's inventory/oneoffs area counts as an
                // installed patch. It is then loaded from the inventory through loadOneOffFromInv,
                // provided the home's filemap directory exists. The home comes from OPatchEnv, not
                // from the oracleHomePath argument.
                if (patchLocation.startsWith(buff.toString())) {
                    buff = new StringBuffer(OPatchEnv.getOracleHome());
                    buff.append(File.separator);
                    buff.append("inventory");
                    buff.append(File.separator);
                    buff.append("filemap");
                    File fMap = new File(buff.toString());
                    OLogger.log(OLogger.FINE,
                                "Loading the information from inventory/filemap.");
                    // exists
                    if (fMap.exists() && fMap.isDirectory()) {
                        // Strips a trailing separator so that lastIndexOf finds the separator
                        // before the final element. A path ending in oneoffs/123/ yields the ID
                        // 123.
                        if (patchLocation.endsWith(File.separator)) {
                            patchLocation =
                                    patchLocation.substring(0, patchLocation.length() -
                                                            1);
                        }
                        int index =
                            patchLocation.lastIndexOf(File.separator);
                        String patchID = "";
                        if (index != -1) {
                            patchID = patchLocation.substring(index + 1);
                            loadOneOffFromInv(patchID);
                            // Returning here skips everything below. No automation files, deploy
                            // data, action stamping or validation apply to a patch loaded from the
                            // inventory.
                            return;
                        } else {
                            throw new IllegalAccessException("Unable to load the patchObject from inventory/filemap");
                        }
                    }
                }

                // Detect FA patch layout to give a better error message.
                boolean hasUw = false, hasObj = false, hasSubMWDir = false;
                // Inspects the directory so the error can name a better location. A directory
                // named p1 that holds objp1.xml, uwp1.xml and a p1_MW subdirectory sets all three
                // flags. Matching uses indexOf, so longer names that contain these pieces also
                // count.
                File patchLocFile = new File(patchLocation);
                String patchLocName = patchLocFile.getName();
                String[] subDirs = patchLocFile.list();
                // list returns null when the location is not a readable directory. That case fails
                // immediately with its own message.
                if (null == subDirs) {
                    StringBuffer errorBuff =
                        new StringBuffer("No Patch exists,Please check. ");
                    throw new RuntimeException(errorBuff.toString());
                }
                String subPatchLoc = "";
                for (int i = 0; i < subDirs.length; i++) {
                    // If several entries contain the _MW piece, the last one listed becomes
                    // subPatchLoc.
                    if (subDirs[i].indexOf(patchLocName + "_MW") != -1) {
                        hasSubMWDir = true;
                        subPatchLoc =
                                patchLocation + File.separator + subDirs[i];
                    }
                    if (subDirs[i].indexOf("obj" + patchLocName + ".xml") !=
                        -1) {
                        hasObj = true;
                    }
                    if (subDirs[i].indexOf("uw" + patchLocName + ".xml") !=
                        -1) {
                        hasUw = true;
                    }
                }

                //Search one more level above...
                String parentDir =
                    new File(patchLocation).getParent();
                // Checks whether the parent directory holds the metadata, in either .xml or
                // extensionless form, so the message can tell the user to point one level up.
                boolean isOneLevelDown = false;
                if (parentDir != null) {
                    actionsFileName =
                            PatchObject.getActionFilePath(parentDir);
                    inventoryFileName =
                            PatchObject.getInventoryFilePath(parentDir);
                    File pactionFile = new File(actionsFileName);
                    File pinventoryFile = new File(inventoryFileName);
                    if (pactionFile.exists() && pinventoryFile.exists()) {
                        isOneLevelDown = true;
                        try {
                            parentDir =
                                    new File(patchLocation).getParentFile().getCanonicalPath();
                        } catch (IOException e) {
                            OLogger.printStackTrace(e);
                        }
                    } else {
                        actionsFileName =
                                PatchObject.getActionWithOutXMLFilePath(parentDir);
                        inventoryFileName =
                                PatchObject.getInventoryWithOutXMLFilePath(parentDir);
                        pactionFile = new File(actionsFileName);
                        pinventoryFile = new File(inventoryFileName);
                        if (pactionFile.exists() && pinventoryFile.exists()) {
                            isOneLevelDown = true;
                            try {
                                parentDir =
                                        new File(patchLocation).getParentFile().getCanonicalPath();
                            } catch (IOException e) {
                                OLogger.printStackTrace(e);
                            }
                        }
                    }
                }

                // Picks one message, in this order: the files exist but one is unreadable; the
                // directory has the obj/uw/_MW layout and its subdirectory holds the metadata; the
                // parent holds the metadata; or the files are missing. Every case ends in
                // IllegalAccessException.
                StringBuffer errorMsg = new StringBuffer("PatchObject constructor: ");
                if (actionFile != null && inventoryFile != null) {
                    if (actionFile.exists() && inventoryFile.exists()) {
                        // Reaching this point with both files present means at least one failed
                        // canRead.
                        if (!actionFile.canRead() ||
                            !inventoryFile.canRead()) {
                            errorMsg.append("Input file \"");
                            errorMsg.append(actionFile);
                            errorMsg.append("\" or \"");
                            errorMsg.append(inventoryFile);
                            errorMsg.append("\" is not readable.");
                        }
                    } else {
                        // for FA
                        boolean isFAPatch = false;

                        // The layout only counts when the _MW subdirectory also holds actions.xml
                        // and inventory.xml, so similarly named directories alone do not trigger
                        // this message.
                        if (hasUw && hasObj && hasSubMWDir) {
                            String faActionFileName =
                                PatchObject.getActionFilePath(subPatchLoc);
                            String faInventoryFileName =
                                PatchObject.getInventoryFilePath(subPatchLoc);
                            File faActionFile = new File(faActionFileName);
                            File faInventoryFile =
                                new File(faInventoryFileName);

                            if (faActionFile.exists() &&
                                faInventoryFile.exists()) {
                                // this is a FA patch
                                isFAPatch = true;
                            }
                        }

                        if (isFAPatch) {
                            errorMsg.append("This is FA patch. Please point patch location to sub-dir \"");
                            errorMsg.append(subPatchLoc);
                            errorMsg.append("\" which is an patch singleton.");
                        } else if (isOneLevelDown) {
                            errorMsg.append("Current patch location is one-level down. Please point patch location to \"");
                            errorMsg.append(parentDir);
                            errorMsg.append("\" and retry.");
                        } else {
                            errorMsg.append("Input file \"");
                            errorMsg.append(actionFile);
                            errorMsg.append("\" or \"");
                            errorMsg.append(inventoryFile);
                            errorMsg.append("\" does not exist.");
                        }
                    }
                } else {
                    errorMsg.append("Input file is null");
                }
                // Always thrown when the files were not usable. The catch at the end rethrows it
                // as a new IllegalAccessException carrying the same message.
                throw new IllegalAccessException(errorMsg.toString());
            }

            //-- if we are here. we have files and they are not null.
            // now load the content into the data structure

            String deployFilePath =
                PatchObject.getDeployFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the" +
                                           " deploy file " +
                                           deployFilePath));
            String interviewFilePath =
                PatchObject.getInterviewFilePath(patchLocation);
            OLogger.debug(new StringBuffer("PatchObject::createPatchObject()" +
                                           " looks for the" +
                                           " interview file " +
                                           interviewFilePath));
            File deployFile = new File(deployFilePath);
            // new File never yields null, so the checks only log a missing or unreadable file.
            // loadDeployFile decides later whether there is anything to parse.
            if (deployFile != null) {
                if (!deployFile.exists()) {
                    OLogger.debug("PatchObject::createPatchObject() deploy actions file " +
                                  deployFilePath + " does not exist");
                }
                if (!deployFile.canRead()) {
                    OLogger.debug("PatchObject::createPatchObject() deploy actions file " +
                                  deployFilePath + " unreadable");
                }
            } else {
                OLogger.debug("PatchObject::createPatchObject() deploy actions file " +
                              deployFilePath + " (File object null)");
            }
            File interviewFile = new File(interviewFilePath);
            if (interviewFile != null) {
                if (!interviewFile.exists()) {
                    OLogger.debug("PatchObject::createPatchObject() interview file " +
                                  interviewFilePath +
                                  " does not exist or is not readable");
                }
                if (!interviewFile.canRead()) {
                    OLogger.debug("PatchObject::createPatchObject() deploy actions file " +
                                  interviewFilePath + " unreadable");
                }
            } else {
                OLogger.debug("PatchObject::createPatchObject() deploy actions file " +
                              interviewFilePath + " (File object null)");
            }
            // These fields must be set before the load methods below, because loadDeployFile,
            // loadInterviewFile, loadInventoryFile and loadActionFile read the fields, not the
            // locals.
            this.deployFile = deployFile;
            this.interviewFile = interviewFile;
            // done with deploy and interview file

            this.actionFile = actionFile;
            this.inventoryFile = inventoryFile;
            this.padFile = padFile;

            // Parsed in apply, rollback, automation order, which is the order getParserObject
            // returns them in.
            if (applyAutomationFile != null && applyAutomationFile.exists()) {
                ParserObject applyParserObject =
                    OPatchVersionSpecific.loadAutomationFile(applyAutomationFile);

                if (applyParserObject != null) {
                    parserObjects.add(applyParserObject);
                }

            }

            if (rollbackAutomationFile != null &&
                rollbackAutomationFile.exists()) {
                ParserObject rollbackParserObject =
                    OPatchVersionSpecific.loadAutomationFile(rollbackAutomationFile);

                if (rollbackParserObject != null) {
                    parserObjects.add(rollbackParserObject);
                }

            }

            if (automationFile != null && automationFile.exists()) {
                ParserObject automationParser =
                    OPatchVersionSpecific.loadAutomationFile(automationFile);

                if (automationParser != null) {
                    parserObjects.add(automationParser);
                }

            }

            // Must be stored before loadExternalJars, which builds the jar path from this field.
            this.patchLocation = patchLocation;

            // Jars load first so the actions parser gets the loader. The inventory loads before
            // the actions because the in-home branch below calls getCookedPatchID, which reads the
            // inventory.
            loadExternalJars();

            // A parse failure is logged and rethrown, which ends construction through the catch
            // below.
            loadInventoryFile();

            loadDeployFile();

            loadInterviewFile();
            // Patches outside the home always record their checksum file. In-home patches do so
            // only when Rules does not ask to skip it.
            if (!insideOH ||
                !Rules.shouldSkipLoadChecksumXmlForOHPatches()) {
                setChecksumFile(checksumFile);
            }

            // Application directories make this a sparse-copy patch, both here and globally in
            // OPatchEnv. The global application version is taken from the PSE number only if none
            // was set yet, so the first such patch in a run decides it.
            if (patchInventory.applicationDirs.size() > 0) {
                setSparseCopy(true);
                OPatchEnv.setSparseCopy(true);
                if (OPatchEnv.getApplicationVersion() == null) {
                    OPatchEnv.setApplicationVersion(getPatchUniqID());
                }

                applicationVersion = OPatchEnv.getApplicationVersion();

                // Outside apply and napply sessions, each application directory's current version
                // is read from its newest latest-ptr- file.
                if (!OPatchEnv.isApplyOrNApplySession()) {
                    for (Object applicationDirObj : getApplicationDirs()) {
                        String applicationDir = (String) applicationDirObj;
                        File latestPtrFile =
                            OPatchEnv.getLatestFileWtihStartString(oracleHomePath,
                                                                   applicationDir,
                                                                   "latest-ptr-");

                        String applicationVersion = "";
                        if (null != latestPtrFile) {
                            // The version is whatever follows the prefix: a file named
                            // latest-ptr-7 gives 7.
                            applicationVersion =
                                    latestPtrFile.getName().substring("latest-ptr-".length());
                        }

                        currentAppVerDirs.put(applicationDir,
                                              applicationVersion);

                    }
                }
            }

            // In-home patches point the parser at the home's rollback area for the cooked ID.
            // Patches outside the home point it at the patch's own files directory.
            String patchFilesLocation = null;
            if (insideOH) {
                String cookedID = getCookedPatchID();
                patchFilesLocation =
                        OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                           cookedID);
            } else {
                patchFilesLocation =
                        OPatchEnv.getPatchFilesDirectoryPath(patchLocation);
            }

            loadActionFile(patchFilesLocation);

            // Any constituentActiveField marks the patch as composite, whatever its value.
            if (patchInventory.constituentActiveField != null) {
                isComposite = true;
            }


            if (isComposite) {
                compositeFileLocation =
                        PatchObject.getCompositeFilePath(this.patchLocation);
            }
            PatchComponent[] pc = getIncludedPatchComponents();
            PatchComponent indivPC;

            // Every included component takes the patch language, so language-specific handling
            // sees one consistent value. Excluded components keep theirs.
            for (int i = 0; i < pc.length; i++) {
                indivPC = pc[i];
                indivPC.setLanguage(getPatchInventory().getPatchLanguage());
            }

            String patchType = getPatchType();
            // patchType will never be null since it is created with a default
            // patch type.
            if (patchType.equals("snowball")) {
                // Marks copy and delete actions of all components, excluded ones included, as
                // belonging to a snowball patch.
                ListIterator cas = getAllCopyActions();
                while (cas.hasNext()) {
                    CopyAction a = (CopyAction) cas.next();
                    a.setSnowBallCopyAction(true);


                }

                ListIterator das = getAllDeleteActions();
                while (das.hasNext()) {
                    DeleteAction a = (DeleteAction) das.next();
                    a.setSnowBallDeleteAction(true);
                }
            }
            //set the PatchObject to every PatchAction
            for (PatchAction action : getAllActions()) {
                // Run after all actions exist, so each action, in every component, can reach this
                // object's inventory and location.
                action.setPatchObject(this);
            }
            // Validation comes last so it sees the fully loaded state. Both checks throw, and the
            // throw passes through the catch below.
            doProductValidation();
            doInHousePatchValidation();
        } catch (Exception e) {
            // Exceptions are reshaped as follows. IllegalAccessException is recreated with only
            // its message. SymbolFailureException and PatchValidationException pass through
            // unchanged. Anything with a cause is wrapped as "Unexpected error" with that cause.
            // Anything else, including the RuntimeException from doProductValidation, is wrapped
            // in a plain Exception that keeps the stack trace.
            if (e instanceof IllegalAccessException) {
                throw new IllegalAccessException(e.getMessage());
            } else if (e instanceof SymbolFailureException) {
                throw e;
            } else if (e instanceof PatchValidationException) {
                throw e;
            } else if (e.getCause() != null) {
                // Only the cause's toString appears in the message. The outer exception itself is
                // dropped.
                throw new Exception("Unexpected error : \n" +
                        e.getCause().toString(), e.getCause());
            } else {
                Exception e1 = new Exception(e);
                e1.setStackTrace(e.getStackTrace());
                throw e1;
            }
        }
    }

    /**
     * Applies only to patches whose product family is fusionapps, compared without case. All
     * problems are collected into one buffer and thrown together as a single RuntimeException
     * headed by the patch ID.
     */
    protected void doProductValidation() throws RuntimeException {
        StringBuffer buff =
            new StringBuffer("PatchObject::doProductValidation()");
        OLogger.debug(buff);
        PatchInventory pInv = getPatchInventory();
        StringBuffer errBuff = new StringBuffer("");
        StringBuffer patchBuff =
            new StringBuffer("Patch" + " \"" + getOriginalPatchID() +
                             "\"" + ":" + "\n");
        // The checks are numbered in the comments below, and each one adds a line to errBuff
        // instead of failing at once.
        if (pInv.productFamily.equalsIgnoreCase("fusionapps")) {
            // check all condition.
            // 1. Check for overlay
            // 2. Check actions list.
            // 3. Check for language
            // 4. Check the snowball

            // 1.
            String patchType = getPatchType();
            if (patchType.equals("snowball")) {
                // Overlays are rejected only for snowball patches, and only when the list is
                // non-empty.
                String[] overlay = pInv.getOverLayOneOffs();
                if (overlay != null) {
                    if (overlay.length != 0) {
                        errBuff.append("Fusion Applications patch cannot have overlay definitions.\n");
                    }
                }
            }
            // 2.
            PatchAction[] pActions = getPatchActions();

            // Only copy and delete actions are allowed. The first other action adds one message
            // and stops the scan, so the message appears once however many offenders there are.
            for (int i = 0; i < pActions.length; i++) {
                if (!(pActions[i] instanceof CopyAction) &&
                    !(pActions[i] instanceof DeleteAction)) {
                    errBuff.append("Patch cannot have any other actions apart from copy and delete action(s).\n");
                    break;
                }
            }

            // 3
            if (pInv.isTranslatable()) {
                // A translatable base patch must use en as its language.
                String pLang = pInv.getPatchLanguage();
                if (!pLang.equals("en")) {
                    errBuff.append("Base patch cannot support any other language apart from \"en\".\n");
                }
            }

            // 4
            if (patchType.equals("snowball")) {
                // Adds the same message once for each copy action without a file version, so three
                // such actions produce three identical lines.
                ListIterator cas = getAllCopyActions();
                CopyAction a;
                while (cas.hasNext()) {
                    a = (CopyAction) cas.next();
                    String ver = a.getFileVersion();
                    if ((ver == null) || ver.equals("")) {
                        errBuff.append("Some (or) all copy actions of this patch do not have file versions.\n");
                    }
                }
            }


            // 5 check for model
            String patchModel = pInv.getPatchModel();
            // The patch model must be snowball, and the type must be snowball or singleton. Both
            // comparisons are case-sensitive.
            if (!patchModel.equals("snowball")) {
                errBuff.append("Patch does not have a valid patching model.\n");
            }


            // 6 check for patchType
            if (!patchType.equals("snowball") &&
                !patchType.equals("singleton")) {
                errBuff.append("Patch does not have a valid patch type.\n");
            }
        }

        // throw error if any
        if (!errBuff.toString().equals("")) {
            // The message is printed before throwing, so the user sees it even if a caller
            // swallows the exception.
            String msg = patchBuff.toString() + errBuff.toString();
            OLogger.println(msg);
            throw new RuntimeException(msg);
        }

    }

    /**
     * The decision belongs to the support services from OPS. The resulting
     * PatchValidationException is rethrown unchanged by createPatchObject.
     */
    protected void doInHousePatchValidation() throws PatchValidationException {
        if (OPS.INSTANCE.getSupportServices().isInHouseTestingPatchWithUPI(this)) {
            String msg =
                "Patch \"" + getOriginalPatchID() + "\" is an " +
                 "Oracle internal product development patch; it should not be installed on customer " +
                 "systems. Oracle customers should contact support for a replacement patch";
            throw new PatchValidationException(msg);
        }
    }

    // for stand alone NApply
    public void loadChecksumStream(InputStream checkStream) throws Exception {
        // Sets cke directly, so getChecksumList returns these entries without reading
        // checksumFile, unless the stream produced no entries.
        try {
            Document checksumDocument =
                PatchObjectUtil.parseXMLFile(checkStream);

            // create the checksum list
            ChecksumEntity[] ckObject =
                PatchObjectUtil.getContentChecksum(checksumDocument);

            cke = ckObject;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Stream counterpart of loadDeployFile, replacing deployDsObj with the parsed list.
     */
    public void loadDeployStream(InputStream deployStream) throws Exception {
        try {
            Document deployDocument = PatchObjectUtil.parseXMLFile(deployStream);
            // create the module list
            OPatchFmwDS.DeployDS[] dsObject = PatchObjectUtil.getContentDeploy(deployDocument);
            deployDsObj = dsObject;
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * Builds a patch from streams with no directory. It has no location, no deploy, interview,
     * checksum or automation data, does not give actions a reference to this object, and runs no
     * validation.
     */
    public PatchObject(InputStream inventoryStream,
                       InputStream actionsStream,
                       InputStream oextJarStream) throws Exception {

        try {
            actionFile = null;
            inventoryFile = null;

            patchLocation = null;
            Document iDocument =
                PatchObjectUtil.parseXMLFile(inventoryStream);
            patchInventory =
                    PatchObjectUtil.getContentInventory(iDocument);

            // A jar stream gives a loader for plugin classes. Without one the parser receives a
            // null loader.
            if (oextJarStream != null) {
                // form a class loader to load them
                JarClassLoader jarLoader =
                    new JarClassLoader(oextJarStream);
                if (jarLoader != null) {
                    hasExternalJar = true;
                    this.oextJarLoader = jarLoader;
                }
            }
            // The patch files location is an empty string because there is no directory to point
            // at.
            ActionsFileParser afp =
                new ActionsFileParser(actionsStream, oextJarLoader, "", this);
            componentList = afp.parseActionsContent();
            // The same plugin scan as loadActionFile, so stream-built objects report SQL, online
            // and portal status the same way.
            ListIterator pluginInformation = getAllPluginActions();
            PatchAction pa = null;
            while (pluginInformation.hasNext()) {
                pa = (PatchAction) pluginInformation.next();
                if (pa instanceof sqlAction ||
                    pa instanceof sqlprocAction) {
                    isSqlRelatedActions = true;
                }
                if (pa instanceof hotpatchAction) {
                    isOnlinePatch = true;
                }
                if (pa instanceof portalAction) {
                    isPortalPatch = true;
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Parse errors are logged and rethrown, which aborts createPatchObject.
     */
    private void loadInventoryFile() throws Exception {
        try {
            Document document = PatchObjectUtil.parseXMLFile(inventoryFile);
            patchInventory = PatchObjectUtil.getContentInventory(document);
        } catch (Exception e) {
            OLogger.debug(new StringBuffer("PatchObject::loadInventoryFile()" +
                                           " returns exception"));
            OLogger.error("OUI-67022", new Object[] { e.getMessage() });
            throw e;
        }
    }

    /**
     * A missing deploy file is allowed and leaves deployDsObj empty. A directory at that path is
     * an error.
     */
    private void loadDeployFile() throws Exception {
        File deployFile = this.deployFile;
        if (deployFile == null || (!deployFile.exists())) {
            return;
        }
        // A directory is rejected before parsing so the error names the real problem instead of a
        // generic parse failure.
        if (deployFile.isDirectory()) {
            OLogger.debug(new StringBuffer("PatchObject::loadDeployFile()" +
                                           " returns exception"));
            OLogger.error("OUI-67022",
                          new Object[] { "Deploy file of the patch is a directory." });
            throw new Exception("Deploy file of the patch is a directory.");
        }
        try {
            Document document =
                PatchObjectUtil.parseXMLFile(deployFile);
            // create the module list
            OPatchFmwDS.DeployDS[] dsObject =
                PatchObjectUtil.getContentDeploy(document);

            deployDsObj = dsObject;
        } catch (Exception e) {
            OLogger.debug(new StringBuffer("PatchObject::loadDeployFile()" +
                                           " returns exception"));
            OLogger.error("OUI-67022", new Object[] { e.getMessage() });
            throw e;
        }
    }

    /**
     * Same rules as loadDeployFile: a missing file is skipped, a directory is rejected, and parse
     * errors are logged and rethrown.
     */
    private void loadInterviewFile() throws Exception {
        File interviewFile = this.interviewFile;

        if (interviewFile == null || (!interviewFile.exists())) {
            return;
        }
        if (interviewFile.isDirectory()) {
            OLogger.debug(new StringBuffer("PatchObject::loadInterviewFile()" +
                                           " returns exception"));
            OLogger.error("OUI-67022",
                          new Object[] { "Interview file of the patch is a directory." });
            throw new Exception("Interview file of the patch is a directory.");
        }

        try {
            Document document =
                PatchObjectUtil.parseXMLFile(interviewFile);

            // create the module list
            InterviewContextVar[] icv =
                PatchObjectUtil.getContentInterview(document);

            interviewObj = icv;
        } catch (Exception e) {
            OLogger.debug(new StringBuffer("PatchObject::loadInterviewFile()" +
                                           " returns exception"));
            OLogger.error("OUI-67022", new Object[] { e.getMessage() });
            throw e;
        }
    }

    /**
     * Parses the actions with the jar loader and files location, replacing componentList. It then
     * scans the plugin actions to set the SQL, online and portal flags.
     */
    private void loadActionFile(String patchFilesLocation) throws Exception {
        try {
            ActionsFileParser afp =
                new ActionsFileParser(actionFile, oextJarLoader, patchFilesLocation,
                                      this);

            componentList = afp.parseActionsContent();

            // Only plugin actions are examined, and the flags are only ever set to true here,
            // never cleared.
            ListIterator pluginInformation = getAllPluginActions();
            PatchAction pa = null;
            while (pluginInformation.hasNext()) {
                pa = (PatchAction) pluginInformation.next();
                if (pa instanceof sqlAction ||
                    pa instanceof sqlprocAction) {
                    isSqlRelatedActions = true;
                }
                if (pa instanceof hotpatchAction) {
                    isOnlinePatch = true;
                }
                if (pa instanceof portalAction) {
                    isPortalPatch = true;
                }
            }

        } catch (Exception e) {
            OLogger.debug(new StringBuffer("PatchObject::loadActionFile()" +
                                           " returns exception"));
            throw e;
        }
    }

    /**
     * Updates the cke field as well as returning it, so the assignment in getChecksumList stores
     * the same array.
     */
    private ChecksumEntity[] loadChecksumFile(File checksum) throws Exception {
        cke = PatchObjectUtil.loadChecksumFile(checksum);
        return cke;
    }


    /**
     * Looks for oext.jar under the patch's jlib or modules directory. When the file exists it
     * installs a loader and sets hasExternalJar. Otherwise both keep their defaults.
     */
    private void loadExternalJars() {
        String jarLocation =
            PatchObject.getExternalJarFilePath(patchLocation);
        // whether this patch has a external jar or not
        File jarFile = new File(jarLocation);
        if (jarFile.exists()) {
            // form a class loader to load them
            JarClassLoader jarLoader = new JarClassLoader(jarLocation);
            if (jarLoader != null) {
                hasExternalJar = true;
                this.oextJarLoader = jarLoader;
            }
        }
    }

    /**
     * These per-component helpers return an empty iterator for a null component rather than
     * throwing.
     */
    private ListIterator getCopyActions(PatchComponent component) throws NullPointerException {
        if (component == null) {
            return emptyList.listIterator();
        }
        return component.getCopyList().listIterator();
    }

    private ListIterator getDeleteActions(PatchComponent component) throws NullPointerException {
        if (component == null) {
            return emptyList.listIterator();
        }
        return component.getDeleteList().listIterator();
    }

    private ListIterator getJarActions(PatchComponent component) throws NullPointerException {
        if (component == null) {
            return emptyList.listIterator();
        }
        return component.getJarList().listIterator();
    }

    private ListIterator getArchiveActions(PatchComponent component) throws NullPointerException {
        if (component == null) {
            return emptyList.listIterator();
        }
        return component.getArchiveList().listIterator();
    }

    private ListIterator getMakeActions(PatchComponent component) {
        if (component == null) {
            return emptyList.listIterator();
        }
        return component.getMakeList().listIterator();
    }

    /**
     * Returns a copy holding the internal plugin actions followed by the external ones, so changes
     * to the iterator's list do not touch the component.
     */
    private ListIterator getPluginActions(PatchComponent component) {
        if (component == null) {
            return emptyList.listIterator();
        }
        // send a combined list of external and internal actions
        LinkedList list = new LinkedList(component.getPluginList());
        list.addAll(component.getExternalPluginList());
        return list.listIterator();
    }

    /**
     * Keeps only actions whose execution is not delayed. They stay in the sorted order from
     * getAllActions(component).
     */
    private PatchAction[] getAllImmediateExecutableActions(PatchComponent patchComponent) {
        PatchAction[] paArray = getAllActions(patchComponent);
        PatchAction[] paImmediateExecArr = null;
        ArrayList interPatchActions = new ArrayList();

        for (int i = 0; i < paArray.length; i++) {
            PatchAction pa = paArray[i];
            if (!pa.isExecutionDelayed()) {
                interPatchActions.add(pa);
            }
        }

        paImmediateExecArr = new PatchAction[interPatchActions.size()];
        interPatchActions.toArray(paImmediateExecArr);

        return paImmediateExecArr;
    }

    /**
     * Joins the component's seven action lists and sorts them by the actions' natural order, so
     * the result does not depend on which list an action came from. A null component gives an
     * empty array.
     */
    private PatchAction[] getAllActions(PatchComponent patchComponent) {

        int size = 0;

        if (patchComponent == null) {
            return (PatchAction[]) emptyList.toArray(new PatchAction[size]);

        }
        // The array is sized from actionsSize, and Arrays.sort needs every slot filled.
        // actionsSize must therefore equal the number of PatchAction entries across the seven
        // lists.
        size = patchComponent.actionsSize();
        PatchAction[] arrPatchAction = new PatchAction[size];

        LinkedList copyActions = patchComponent.getCopyList();
        LinkedList jarActions = patchComponent.getJarList();
        LinkedList archiveActions = patchComponent.getArchiveList();
        LinkedList makeActions = patchComponent.getMakeList();
        LinkedList pluginActions = patchComponent.getPluginList();
        LinkedList deleteActions = patchComponent.getDeleteList();
        LinkedList externalPluginActions =
            patchComponent.getExternalPluginList();
        LinkedList allActions = new LinkedList();

        allActions.addAll(copyActions);
        allActions.addAll(jarActions);
        allActions.addAll(archiveActions);
        allActions.addAll(makeActions);
        allActions.addAll(pluginActions);
        allActions.addAll(deleteActions);
        allActions.addAll(externalPluginActions);

        ListIterator listIterator = allActions.listIterator();
        int index = 0;
        while (listIterator.hasNext()) {
            Object obj = listIterator.next();
            if (obj instanceof PatchAction) {
                PatchAction pa = (PatchAction) obj;
                arrPatchAction[index++] = (PatchAction) obj;
            }
        }
        // sort the actions by their natural order
        Arrays.sort(arrPatchAction);
        return arrPatchAction;
    }

    /**
     * Covers every component, excluded ones included. The array is sized from the sum of
     * actionsSize, filled category by category, then sorted.
     */
    public PatchAction[] getAllActions() throws NullPointerException {

        ListIterator iter = componentList.listIterator();
        int size = 0;

        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof PatchComponent) {
                PatchComponent pc = (PatchComponent) obj;
                size += pc.actionsSize();
            }
        }

        PatchAction[] actions = new PatchAction[size];

        // Plugin actions come through getAllPluginActions, which already includes external
        // plugins, so no separate external pass is needed.
        ListIterator copyList = getAllCopyActions();
        ListIterator archiveList = getAllArchiveActions();

        ListIterator jarList = getAllJarActions();
        ListIterator makeList = getAllMakeActions();
        ListIterator pluginList = getAllPluginActions();
        ListIterator deleteList = getAllDeleteActions();

        int index = 0;
        while (copyList.hasNext()) {
            Object obj = copyList.next();
            if (obj instanceof CopyAction) {
                CopyAction ca = (CopyAction) obj;
                actions[index++] = ca;
            }

        }

        while (jarList.hasNext()) {
            Object obj = jarList.next();
            if (obj instanceof JarAction) {
                JarAction ja = (JarAction) obj;
                actions[index++] = ja;
            }

        }
        while (archiveList.hasNext()) {
            Object obj = archiveList.next();
            if (obj instanceof ArchiveAction) {
                ArchiveAction ar = (ArchiveAction) obj;
                actions[index++] = ar;
            }

        }
        while (makeList.hasNext()) {
            Object obj = makeList.next();
            if (obj instanceof MakeAction) {
                MakeAction ma = (MakeAction) obj;
                actions[index++] = ma;
            }

        }
        // Plugin entries are cast without a type check. A non-PatchAction entry would throw
        // ClassCastException here.
        while (pluginList.hasNext()) {
            Object obj = pluginList.next();
            actions[index++] = (PatchAction) obj;
        }
        while (deleteList.hasNext()) {
            Object obj = deleteList.next();
            if (obj instanceof DeleteAction) {
                DeleteAction da = (DeleteAction) obj;
                actions[index++] = da;
            }

        }
        // Sorting gives the same natural order as the per-component form, whatever category order
        // was used to fill the array.
        Arrays.sort(actions);
        return actions;
    }

    /**
     * returns a list of all patch actions that will be applied to the system
     * as per selected/pruned list of components
     */
    public PatchAction[] getAllIncludedActions() {
        // Unlike getAllActions, this skips excluded components and keeps only actions whose
        // isAppliedOK is true. It uses each component's own getAllActions and does not sort.
        ListIterator iter = componentList.listIterator();
        ArrayList actions = new ArrayList();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof PatchComponent) {
                PatchComponent pc = (PatchComponent) obj;
                // check if this component has been excluded from the
                // patch.
                if (!pc.isExcluded()) {
                    // Each component supplies its own action array here, instead of the merged and
                    // sorted one from this class.
                    PatchAction[] pActions = pc.getAllActions();
                    for (int i = 0; i < pActions.length; i++) {
                        if (pActions[i].isAppliedOK()) {
                            actions.add(pActions[i]);
                        }

                    }
                }
            }

        }
        PatchAction[] actionsList = new PatchAction[actions.size()];
        actions.toArray(actionsList);

        return actionsList;
    }

    /**
     * returns a list of all applicable copy actions that will be applied
     * to the system as per selected/pruned list of components
     */
    public ListIterator getAllIncludedCopyActions() {
        // Delegates to getAllCopyActions, which walks every component without checking exclusion.
        // getAllTruelyIncludedCopyActions is the variant that filters excluded components.
        return getAllCopyActions();
    }

    /**
     * returns a list of all applicable archive actions that will be
     * applied to the system as per selected/pruned list of components
     */
    public ListIterator getAllIncludedArchiveActions() {
        // Like getAllIncludedCopyActions, this walks every component, excluded or not.
        return getAllArchiveActions();
    }

    /**
     * Collects copy actions from all components in component order. A NullPointerException, such
     * as a component with a null copy list, is swallowed and the actions gathered so far are
     * returned.
     */
    private ListIterator getAllCopyActions() {
        LinkedList linkedList = new LinkedList();
        try {
            int length = componentList.size();
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                item = componentList.get(i);

                if (item instanceof PatchComponent) {
                    iter =
 ((PatchComponent) item).getCopyList().listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        if (element instanceof CopyAction) {
                            linkedList.add((CopyAction) element);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * Collects copy actions only from components not excluded, in component order, swallowing
     * NullPointerException like the other collectors.
     */
    public ListIterator getAllTruelyIncludedCopyActions() {
        LinkedList linkedList = new LinkedList();
        try {
            int length = getIncludedPatchComponents().length;
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                // getIncludedPatchComponents is rebuilt on each pass. That yields the same array
                // each time as long as exclusion flags do not change during the loop.
                item = getIncludedPatchComponents()[i];

                if (item instanceof PatchComponent) {
                    iter =
 ((PatchComponent) item).getCopyList().listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        if (element instanceof CopyAction) {
                            linkedList.add((CopyAction) element);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * Counterpart of getAllTruelyIncludedCopyActions for delete actions: only components not
     * excluded contribute.
     */
    public ListIterator getAllIncludedDeleteActions() {
        LinkedList linkedList = new LinkedList();
        try {
            int length = getIncludedPatchComponents().length;
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                item = getIncludedPatchComponents()[i];

                if (item instanceof PatchComponent) {
                    iter =
 ((PatchComponent) item).getDeleteList().listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        if (element instanceof DeleteAction) {
                            linkedList.add((DeleteAction) element);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * Collects delete actions from every component in component order. A NullPointerException ends
     * the walk and returns what was gathered.
     */
    private ListIterator getAllDeleteActions() {
        LinkedList linkedList = new LinkedList();
        try {
            int length = componentList.size();
            Object item = null;
            Object element = null;
            ListIterator iter;

            for (int i = 0; i < length; i++) {
                item = componentList.get(i);
                if (item instanceof PatchComponent) {
                    iter =
 ((PatchComponent) item).getDeleteList().listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        if (element instanceof DeleteAction) {
                            linkedList.add((DeleteAction) element);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * returns a list of all applicable jar actions that will be applied
     * to the system as per selected/pruned list of components
     */
    public ListIterator getAllIncludedJarActions() {
        // Like the other "included" accessors, this returns jar actions of every component,
        // excluded or not.
        return getAllJarActions();
    }

    /**
     * Collects jar actions from every component in component order, swallowing
     * NullPointerException.
     */
    private ListIterator getAllJarActions() {
        LinkedList linkedList = new LinkedList();
        try {
            int length = componentList.size();
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                item = componentList.get(i);
                if (item instanceof PatchComponent) {
                    iter =
 ((PatchComponent) item).getJarList().listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        if (element instanceof JarAction) {
                            JarAction ja = (JarAction) element;
                            linkedList.add(ja);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * returns a list of all applicable archive actions that will be
     * applied to the system as per selected/pruned list of components
     */
    private ListIterator getAllArchiveActions() {
        // Collects archive actions from every component. Exclusion is not checked, despite the
        // comment above.
        LinkedList linkedList = new LinkedList();
        try {
            int length = componentList.size();
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                item = componentList.get(i);
                if (item instanceof PatchComponent) {
                    iter =
 ((PatchComponent) item).getArchiveList().listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        if (element instanceof ArchiveAction) {
                            linkedList.add((ArchiveAction) element);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * returns a list of all applicable make actions that will be applied
     * to the system as per selected/pruned list of components
     */
    private ListIterator getAllMakeActions() {
        // Collects make actions from every component, duplicates included. getAllMakeActionsNonDup
        // removes them.
        LinkedList linkedList = new LinkedList();
        try {
            int length = componentList.size();
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                item = componentList.get(i);
                if (item instanceof PatchComponent) {
                    iter =
 ((PatchComponent) item).getMakeList().listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        if (element instanceof MakeAction) {
                            linkedList.add((MakeAction) element);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * Removes duplicate make actions by using a TreeSet, so equality is defined by compareTo. Two
     * make actions that compare as 0 leave one entry. The result comes out in the set's sorted
     * order.
     */
    private MakeAction[] getAllMakeActionsNonDup() {
        MakeAction[] makes = new MakeAction[0];
        ArrayList array = new ArrayList();
        ListIterator listIter = getAllMakeActions();
        Object obj;
        MakeAction ma;
        while (listIter.hasNext()) {
            obj = listIter.next();
            if (obj instanceof MakeAction) {
                ma = (MakeAction) obj;
                array.add(ma);
            }
        }
        if (array.size() > 0) {
            // The contains check is redundant with TreeSet.add, which already ignores an element
            // that compares equal to one present.
            TreeSet makeSet = new TreeSet();
            for (int i = 0; i < array.size(); i++) {
                ma = (MakeAction) array.get(i);
                if (!makeSet.contains(ma)) {
                    makeSet.add(ma);
                }
            }
            int setSize = makeSet.size();
            makes = new MakeAction[setSize];
            Iterator iter = makeSet.iterator();
            Object tmpObj;
            int i = 0;
            while (iter.hasNext()) {
                tmpObj = iter.next();
                ma = (MakeAction) tmpObj;
                makes[i] = ma;
                i++;
            }
        }
        return makes;
    }


    /**
     * returns a list of all plugin actions, internal and external.
     */
    public ListIterator getAllPluginActions() {
        // Returns every plugin action, internal then external for each component, without any type
        // check or de-duplication.
        LinkedList linkedList = new LinkedList();
        try {
            int length = componentList.size();
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                item = componentList.get(i);
                if (item instanceof PatchComponent) {
                    // send a combined list of external and internal plugin list
                    LinkedList list = new LinkedList();
                    list.addAll(((PatchComponent) item).getPluginList());
                    list.addAll(((PatchComponent) item).getExternalPluginList());
                    iter = list.listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        linkedList.add(element);
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * Keeps only plugin actions whose execution is not delayed. The cast happens before the
     * instanceof test, so a non-PatchAction entry throws ClassCastException instead of being
     * skipped.
     */
    protected ListIterator getAllNormalPluginActions() {
        LinkedList linkedList = new LinkedList();
        try {
            int length = componentList.size();
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                item = componentList.get(i);
                if (item instanceof PatchComponent) {
                    // send a combined list of external and internal plugin list
                    LinkedList list = new LinkedList();
                    list.addAll(((PatchComponent) item).getPluginList());
                    list.addAll(((PatchComponent) item).getExternalPluginList());
                    iter = list.listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        PatchAction pa = (PatchAction) element;
                        if (pa instanceof PatchAction &&
                            !pa.isExecutionDelayed()) {
                            linkedList.add(element);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }

    /**
     * Keeps delayed plugin actions only, and uses contains so an action equal to one already
     * listed is not added twice.
     */
    public ListIterator getAllDelayedPluginActions() {
        LinkedList linkedList = new LinkedList();
        try {
            int length = componentList.size();
            Object item = null;
            Object element = null;
            ListIterator iter;
            for (int i = 0; i < length; i++) {
                item = componentList.get(i);
                if (item instanceof PatchComponent) {
                    // send a combined list of external and internal plugin list
                    LinkedList list = new LinkedList();
                    list.addAll(((PatchComponent) item).getPluginList());
                    list.addAll(((PatchComponent) item).getExternalPluginList());
                    iter = list.listIterator();
                    while (iter.hasNext()) {
                        element = iter.next();
                        PatchAction pa = (PatchAction) element;
                        // The contains test is linear, so de-duplication cost grows with the
                        // square of the number of delayed actions.
                        if (pa instanceof PatchAction &&
                            pa.isExecutionDelayed() &&
                            !linkedList.contains(pa)) {
                            linkedList.add(element);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return linkedList.listIterator();
    }


    /**
     * Package-level aliases that give other classes access to the private collectors without
     * widening those methods.
     */
    ListIterator getAllJarActionForRLib() {
        return getAllJarActions();
    }

    ListIterator getAllCopyActionForRLib() {
        return getAllCopyActions();
    }

    ListIterator getAllDeleteActionForRLib() {
        return getAllDeleteActions();
    }

    private ListIterator getComponents() {
        return componentList.listIterator();
    }

    /**
     * Converts the inventory's supported-platform list into an array, returning an empty array for
     * an empty list.
     */
    public Platform[] getPlatforms() {
        Platform[] platforms = new Platform[0];
        LinkedList plist = patchInventory.supportedPlatforms;
        if (plist.size() == 0) {
            return platforms;
        }
        platforms = new Platform[plist.size()];
        plist.toArray(platforms);
        return platforms;
    }

    /**
     * Finds the action whose recorded line number matches, searching the sorted array of all
     * actions. The first match wins, and NoSuchElementException is thrown when none matches.
     */
    protected PatchAction getPatchAction(int line) throws NoSuchElementException {
        PatchAction[] patchActions = getAllActions();
        PatchAction p;
        for (int i = 0; i < patchActions.length; i++) {
            p = patchActions[i];
            if (p.getLineNumber() == line) {
                return p;
            }
        }
        throw new NoSuchElementException("PatchObject::getPatchAction(line)" +
                                         " cannot find such action");
    }

    /**
     * The top-level component is index 0 of componentList, the first component in the actions
     * file. A null first entry or a null name raises RuntimeException.
     */
    protected String getTopLevelComponentName() throws RuntimeException {
        PatchComponent[] patchComps = getPatchComponents();
        // getPatchComponents never returns null, so the useful part of this test is the null first
        // element.
        if (patchComps == null || patchComps[0] == null) {
            String msg = "PatchObject::getTopLevelComponentName() " +
                         "cannot get the name of the 1st " +
                         "component in actions file.";
            throw new RuntimeException(msg);
        }
        PatchComponent pc = patchComps[0];
        String name = pc.getName();
        if (name == null) {
            String msg = "PatchObject::getTopLevelComponentName() " +
                         "cannot get the name of the 1st " +
                         "component in actions file.";
            throw new RuntimeException(msg);
        }
        return name;
    }

    protected String getTopLevelComponentVersion() throws RuntimeException {
        PatchComponent[] patchComps = getPatchComponents();
        if (patchComps == null || patchComps[0] == null) {
            String msg = "PatchObject::getTopLevelComponentVersion() " +
                         "cannot get the version of the 1st " +
                         "component in actions file.";
            throw new RuntimeException(msg);
        }
        PatchComponent pc = patchComps[0];
        String ver = pc.getVersion();
        if (ver == null) {
            String msg = "PatchObject::getTopLevelComponentVersion() " +
                         "cannot get the version of the 1st " +
                         "component in actions file.";
            throw new RuntimeException(msg);
        }
        return ver;
    }

    /**
     * Both creation-time strings come straight from the inventory. getCookedPatchID uses the
     * formatted one.
     */
    protected String getFormatCreationTimeString() {
        return patchInventory.getFormatCreationDate();
    }

    protected String getRawCreationTimeString() {

        return patchInventory.getRawCreationDate();
    }

    public PostReadMeAction getPostReadMeAction() {

        return postReadMeAction;
    }

    /**
     * Each of the setters below ignores null and keeps the current action, logging that the change
     * was refused. A non-null action is logged through its toString and then installed.
     */
    public void setPostReadMeAction(PostReadMeAction postReadMeAction) {
        StringBuffer tmp =
            new StringBuffer("PatchObject::setPostReadMeAction: ");
        if (postReadMeAction == null) {
            tmp.append(" got a null postReadMeAction, will be no-op.");
            OLogger.debug(tmp);
            return;
        } else {
            tmp.append(postReadMeAction.toString());
            OLogger.debug(tmp);
        }
        this.postReadMeAction = postReadMeAction;
    }

    public PostScriptAction getPostScriptAction() {
        return postScriptAction;
    }

    public void setPostScriptAction(PostScriptAction postScriptAction) {
        StringBuffer tmp =
            new StringBuffer("PatchObject::setPostScriptAction: ");
        if (postScriptAction == null) {
            tmp.append("get a null postScriptAction, will be no-op.");
            OLogger.debug(tmp);
            return;
        } else {
            tmp.append(postScriptAction.toString());
            OLogger.debug(tmp);
        }
        this.postScriptAction = postScriptAction;
    }

    public PreReadMeAction getPreReadMeAction() {

        return preReadMeAction;
    }

    public void setPreReadMeAction(PreReadMeAction preReadMeAction) {
        StringBuffer tmp = new StringBuffer("PatchObject::setPreReadMeAction: ");
        if (preReadMeAction == null) {
            tmp.append("get a null preReadMeAction, will be no-op.");
            OLogger.debug(tmp);
            return;
        } else {
            tmp.append(preReadMeAction.toString());
            OLogger.debug(tmp);
        }
        this.preReadMeAction = preReadMeAction;
    }

    public PreScriptAction getPreScriptAction() {
        return preScriptAction;
    }

    public void setPreScriptAction(PreScriptAction preScriptAction) {

        StringBuffer tmp =
            new StringBuffer("PatchObject::setPreScriptAction: ");
        if (preScriptAction == null) {
            tmp.append("get a null preScriptAction, will be no-op.");
            OLogger.debug(tmp);
            return;
        } else {
            tmp.append(preScriptAction.toString());
            OLogger.debug(tmp);
        }
        this.preScriptAction = preScriptAction;

    }

    public InitReadMeAction getInitReadMeAction() {

        return initReadMeAction;
    }

    public void setInitReadMeAction(InitReadMeAction initReadMeAction) {
        StringBuffer tmp =
            new StringBuffer("PatchObject::setInitReadMeAction: ");
        if (initReadMeAction == null) {
            tmp.append("get a null initReadMeAction, will be no-op.");
            OLogger.debug(tmp);
            return;
        } else {
            tmp.append(initReadMeAction.toString());
            OLogger.debug(tmp);
        }
        this.initReadMeAction = initReadMeAction;
    }

    public InitScriptAction getInitScriptAction() {
        return initScriptAction;
    }

    public void setInitScriptAction(InitScriptAction initScriptAction) {
        StringBuffer tmp =
            new StringBuffer("PatchObject::setInitScriptAction: ");
        if (initScriptAction == null) {
            tmp.append("get a null initScriptAction, will be no-op.");
            OLogger.debug(tmp);
            return;
        } else {
            tmp.append(initScriptAction.toString());
            OLogger.debug(tmp);
        }
        this.initScriptAction = initScriptAction;
    }

    /**
     * These checks only test for existence of the platform-specific script name under the patch
     * location.
     */
    protected static boolean isThereInitScript(String patchLoc) {
        String fileName = PatchObject.getInitScriptFilePath(patchLoc);
        File f = new File(fileName);
        return f.exists();
    }

    protected static boolean isTherePreScript(String patchLoc) {
        String fileName = PatchObject.getPreScriptFilePath(patchLoc);
        File f = new File(fileName);
        return f.exists();
    }

    protected static boolean isTherePostScript(String patchLoc) {
        String fileName = PatchObject.getPostScriptFilePath(patchLoc);
        File f = new File(fileName);
        return f.exists();
    }

    /**
     * Patch 123 that may be a translation in fr, with formatted timestamp T, gives 123_fr_T.
     * Unlike getPatchID, the PSE number is never included. A null or empty timestamp drops that
     * part, and its separator, entirely.
     */
    public String getCookedPatchID() {
        String formatTimeStamp = patchInventory.getFormatCreationDate();

        // cooked ID = patch ID [+ "_" + language] [+ "_" + creation timestamp]
        String patchID = patchInventory.patchID;
        String s = formatTimeStamp != null ? formatTimeStamp : "";

        StringBuffer buff = new StringBuffer(patchID);
        if (patchInventory.mayBeTranslation()) {
            buff.append("_");
            buff.append(patchInventory.getPatchLanguage());
        }
        // Skipping an empty timestamp avoids a trailing underscore such as 123_.
        if (!s.equals("")) {
            buff.append("_");
            buff.append(s);
        }
        return buff.toString();
    }

    /**
     * Returns false as soon as any required component exists. With none required, it returns true
     * only if every optional component is excluded. A patch with no components counts as a no-op.
     */
    protected boolean isNoOp() {
        boolean noOp = false;
        PatchComponent[] reqComps = getRequiredPatchComponents();
        if (reqComps.length != 0) {
            return noOp;
        }

        PatchComponent[] optComps = getOptionalPatchComponents();
        PatchComponent pc;
        noOp = true;
        boolean included;
        // The loop checks every optional component. One included component is enough to make the
        // result false.
        for (int i = 0; i < optComps.length; i++) {
            pc = optComps[i];
            included = !pc.excluded;
            if (included) {
                noOp = false;
            }
        }
        return noOp;
    }

    public void disableSystemCommandCheck() {
        checkSystemCommand = false;
    }

    /**
     * Exact, case-sensitive match against each overlay ID listed in the inventory.
     */
    protected boolean isOverlay(String patchID) {
        String[] overlayIDs = getOverLayOneOffs();
        for (int i = 0; i < overlayIDs.length; i++) {
            if (patchID.equals(overlayIDs[i])) {
                return true;
            }

        }
        return false;
    }

    /**
     * Uses the shared conflict map. The answer is true only when this patch's ID has a superset
     * entry whose set contains the other patch's ID.
     */
    protected boolean isSuperset(PatchObject po) {
        OracleHomeConflictMap oracleHomeCP =
            OracleHomeConflictMap.getInstance();
        if ((oracleHomeCP != null) && (oracleHomeCP.getSupersetMap() !=
                                       null) &&
            oracleHomeCP.getSupersetMap().containsKey(getPatchID()) &&
            ((Set) oracleHomeCP.getSupersetMap().get(getPatchID())).contains(po.getPatchID())) {
            return true;
        }

        return false;
    }

    public String actionsToXML() {

        // Writes the raw entries of the applied actions, grouped by
        // included component.
        StringBuffer buff = new StringBuffer();
        PatchAction[] appliedActions;
        String[] rawCmpEntry;
        String[] rawActionEntry = getRawActionEntry();
        String beginOneoff = rawActionEntry[0];
        String beginComp = "";
        String endComp = "";
        String endOneoff = rawActionEntry[1];

        PatchComponent incComponent;
        PatchComponent[] incComponents = getIncludedPatchComponents();
        buff.append(beginOneoff);
        buff.append("\n");
        for (int i = 0; i < incComponents.length; i++) {
            incComponent = incComponents[i];
            appliedActions = getPatchActionsForComponent(incComponent);
            rawCmpEntry = incComponent.getRawActionEntry();
            beginComp = "";
            endComp = "";
            // Components without a raw tag pair are skipped entirely, actions included. Each other
            // component is written as its opening tag, one line per applied action, then its
            // closing tag, indented three and six spaces.
            if (rawCmpEntry == null ||
                (rawCmpEntry[0] == null || rawCmpEntry[1] == null)) {
                continue;
            } else {
                beginComp = rawCmpEntry[0];
                endComp = rawCmpEntry[1];
                buff.append("   ");
                buff.append(beginComp);
                buff.append("\n");
                PatchAction action;
                // A new set per component, so a make action equal to one in another component is
                // still written again.
                TreeSet set = new TreeSet();
                for (int j = 0; j < appliedActions.length; j++) {
                    action = appliedActions[j];
                    boolean aOK = action.isAppliedOK();
                    if (aOK) {
                        // skip duplicate make actions
                        if (action instanceof MakeAction) {
                            MakeAction ma = (MakeAction) action;
                            if (set.contains(ma)) {
                                continue;
                            } else {
                                set.add(ma);
                            }

                        }
                        String rawEntry = action.getRawActionEntry();
                        buff.append("      ");
                        buff.append(rawEntry);
                        buff.append("\n");

                    }

                }
                buff.append("   ");
                buff.append(endComp);
                buff.append("\n");
            }
        }
        buff.append(endOneoff);
        buff.append("\n");
        return buff.toString();
    }

    /**
     * Checks the de-duplicated make actions and stops at the first one applicable to this home and
     * patch location.
     */
    protected boolean hasApplicableMakeActions(String oracleHomePath) {
        String patchLocation = getPatchLocation();
        MakeAction[] makeActions = getAllMakeActionsNonDup();
        MakeAction ma;
        for (int i = 0; i < makeActions.length; i++) {
            ma = makeActions[i];
            if (ma.applicable(oracleHomePath, patchLocation)) {
                return true;
            }
        }
        return false;
    }

    // list elements are separated by a new line.
    protected String getListOfMakeCmdsOnRemoteNodes(String oracleHomePath) {
        // Emits one remote make command per applicable de-duplicated make action, each followed by
        // a newline. An empty string means none apply.
        String patchLocation = getPatchLocation();
        MakeAction[] makeActions = getAllMakeActionsNonDup();
        MakeAction ma;
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < makeActions.length; i++) {
            ma = makeActions[i];
            if (ma.applicable(oracleHomePath, patchLocation)) {
                buff.append(ma.getRemoteCommand(oracleHomePath, true));
                buff.append("\n");
            }
        }
        return buff.toString();
    }

    /**
     * Counts archive actions and notes any make action across all components. One archive and no
     * make gives true; no archive gives false.
     */
    protected boolean hasArchiveButNoMakeActions() {
        int nArchiveActions = 0;
        boolean hasMake = false;
        PatchAction[] pas = getAllActions();
        PatchAction pa;
        for (int i = 0; i < pas.length; i++) {
            pa = pas[i];
            if (pa instanceof ArchiveAction) {
                nArchiveActions++;
            } else if (pa instanceof MakeAction) {
                hasMake = true;
            }
        }
        return nArchiveActions > 0 && !hasMake;
    }

    /**
     * Backs up this patch's actions on its own behalf, using its own cooked ID.
     */
    protected void backupForRestore(String oracleHomePath,
                                    String sessionName) throws RuntimeException {
        backupForRestore(oracleHomePath, sessionName, this);
    }

    /**
     * Works in two phases. First each applied Restorable action, de-duplicated by its description,
     * is checked and sorted into backup or failure lists; failures prompt the user, who may abort.
     * Then each queued action is backed up, failures prompt again, and outside NApply and
     * NRollback the rollback script and files area are copied. Components come from this patch;
     * the cooked ID comes from b_patchObject.
     */
    public void backupForRestore(String oracleHomePath, String sessionName,
                                 PatchObject b_patchObject) throws RuntimeException {

        StringBuffer buff =
            new StringBuffer("PatchObject::backupForRestore()");
        OLogger.debug(buff);

        java.util.ArrayList nonRestorableActions;

        // The cooked ID from b_patchObject names the storage for every description and backup
        // below, so a different patch can back up into its own area.
        String cookedPatchID = b_patchObject.getCookedPatchID();
        String patchID = getPatchID();
        PatchComponent[] includedPatchComponents =
            getIncludedPatchComponents();
        PatchAction[] includedPatchActions;
        Restorable ra;
        PatchAction pa;
        PatchComponent pc;

        int nComps = includedPatchComponents.length;
        int nActions = getPatchActions().length;
        // Record the auto-rollback patch ID when backing up on behalf of
        // another patch.
        if (!cookedPatchID.equals(getCookedPatchID())) {
            // When backing up on another patch's behalf, this patch's cooked ID is recorded as the
            // auto-rollback ID; otherwise the value is cleared to an empty string.
            OPatchEnv.setAutoRollbackPatchID(getCookedPatchID());
        } else {
            OPatchEnv.setAutoRollbackPatchID("");
        }

        // The delay notice is only logged, and only outside NApply and NRollback sessions.
        if (Rules.shouldWarnAboutBackupForRestoreDelay(nActions) &&
            !OPatchEnv.isNApply() && !OPatchEnv.isNRollback()) {
            OLogger.onlyLogInfo("OUI-67117", new Object[] {
                                patchID });

        }

        // the set is used to avoid backing up duplicates
        java.util.TreeSet set = new java.util.TreeSet();
        // A list of restorable actions
        ArrayList backupList = new ArrayList();
        nonRestorableActions = new java.util.ArrayList();

        for (int i = 0; i < nComps; i++) {
            pc = includedPatchComponents[i];
            includedPatchActions = getPatchActionsForComponent(pc);
            ra = null;

            boolean canBackup;
            // loop on the various actions in this comp
            for (int j = 0; j < includedPatchActions.length; j++) {
                pa = includedPatchActions[j];
                // Actions that did not apply have nothing to restore and are skipped.
                if (!pa.isAppliedOK()) {
                    buff =
                            new StringBuffer("  Action is not applicable, will not ");
                    buff.append("try to back it up for restore: ");
                    OLogger.debug(buff);
                    continue;
                }
                if (pa instanceof Restorable) {
                    try {

                        ra = (Restorable) pa;
                        buff =
                                new StringBuffer("  Checking on Restorable action \"");
                        String desc =
                            ra.getBackupForRestoreDesc(oracleHomePath,
                                                       cookedPatchID);
                        buff.append(desc);
                        buff.append("\"");
                        OLogger.debug(buff);
                        String key = desc;
                        // The description is the de-duplication key, so two actions touching the
                        // same target are checked and backed up once.
                        if (!set.contains(key)) {
                            buff =
                                    new StringBuffer(" Checking if action is Restorable");
                            OLogger.debug(buff);
                            canBackup =
                                    ra.restorable(oracleHomePath, cookedPatchID);

                            if (canBackup) {
                                buff =
                                        new StringBuffer("  Add Restorable action to a list to be backed up.");
                                OLogger.debug(buff);
                                backupList.add(ra);
                            } else {
                                buff =
                                        new StringBuffer("  Add non-Restorable action to error list.");
                                OLogger.debug(buff);
                                nonRestorableActions.add(ra);
                            }

                            // The key is recorded whether the action was restorable or not, so a
                            // later duplicate is not checked again.
                            set.add(key);
                        } else { // Duplicate
                            buff =
                                    new StringBuffer("  Skip duplicate Restorable action");
                            OLogger.debug(buff);
                            continue;
                        }
                    } catch (RuntimeException e) {
                        OLogger.printStackTrace(e);
                        // Outside of NApply/NRollback sessions a failure
                        // makes the action part of the failing list.
                        if (OPatchEnv.isNApply() ||
                            OPatchEnv.isNRollback()) {
                            // Inside NApply and NRollback only a failing sqlprocAction is
                            // reported; other failures are logged and dropped.
                            if (pa instanceof sqlprocAction) {
                                nonRestorableActions.add(ra);
                            }
                        } else {
                            nonRestorableActions.add(ra);
                        }


                    }
                } //if
            } //for PatchAction
        } //for


        int nonRes = nonRestorableActions.size();
        if (nonRes > 0) {
            // The warning prompts with a default of no. Declining throws RuntimeException before
            // any backup happens.
            warnUserAboutBackupForRestoreFailure(oracleHomePath, sessionName,
                                                 patchID, cookedPatchID,
                                                 nonRestorableActions,
                                                 "OUI-67084");

        }

        // A fresh list collects failures from the actual backups, separate from the restorability
        // failures already reported.
        nonRestorableActions = new ArrayList();

        // Proceed on backup
        for (int i = 0; i < backupList.size(); i++) {
            Object obj = backupList.get(i);

            PatchAction dummy = (PatchAction) obj;

            if (obj instanceof Restorable) {
                Restorable restoreAction = (Restorable) obj;
                try {
                    // Each backup failure follows the same session rule as the checks above: only
                    // sqlprocAction failures count inside NApply and NRollback.
                    restoreAction.backupForRestore(oracleHomePath,
                                                   cookedPatchID);

                } catch (RuntimeException e) {
                    OLogger.printStackTrace(e);
                    if (OPatchEnv.isNApply() ||
                        OPatchEnv.isNRollback()) {
                        if (dummy instanceof sqlprocAction) {
                            nonRestorableActions.add(restoreAction);
                        }
                    } else {
                        nonRestorableActions.add(restoreAction);
                    }
                }
            }
        }
        nonRes = nonRestorableActions.size();
        if (nonRes > 0) {
            warnUserAboutBackupForRestoreFailure(oracleHomePath, sessionName,
                                                 patchID, cookedPatchID,
                                                 nonRestorableActions,
                                                 "OUI-67159");
        }

        // Back up patchgen mirror script

        if (!OPatchEnv.isNApply() && !OPatchEnv.isNRollback()) {
            // Copies the rollback script from the patch storage area to the backup area's copy of
            // that storage. The file is rollback.bat on Windows and rollback.sh elsewhere. A
            // missing or unreadable source is only logged.
            StringBuffer srcScriptLoc =
                new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                                                                        cookedPatchID));
            if (OPatchEnv.isWindows()) {
                srcScriptLoc.append(File.separator);
                srcScriptLoc.append("rollback.bat");
            } else {
                srcScriptLoc.append(File.separator);
                srcScriptLoc.append("rollback.sh");
            }
            // The destination repeats the storage directory name and cooked ID under the backup
            // directory, matching the source layout.
            StringBuffer dstScriptLoc =
                new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHomePath,
                                                                  cookedPatchID));
            dstScriptLoc.append(File.separator);
            dstScriptLoc.append(OPatchEnv.getPatchStorageName());
            dstScriptLoc.append(File.separator);
            dstScriptLoc.append(cookedPatchID);
            if (OPatchEnv.isWindows()) {
                dstScriptLoc.append(File.separator);
                dstScriptLoc.append("rollback.bat");
            } else {
                dstScriptLoc.append(File.separator);
                dstScriptLoc.append("rollback.sh");
            }

            File srcScriptFile = new File(srcScriptLoc.toString());
            File dstScriptFile = new File(dstScriptLoc.toString());
            if ((srcScriptFile.exists()) && (srcScriptFile.canRead())) {
                SystemCall.backupFile(srcScriptFile, dstScriptFile);
            } else {
                buff =
                        new StringBuffer("PatchObject::backupForRestore()" + " source file \"");
                buff.append(srcScriptLoc.toString());
                buff.append("\" not exist, do not back up");
                OLogger.debug(buff);
            }

            // Backup .../.patch_storage/<patchID>/files/ dir recursively
            String srcRollbackLocation =
                OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                   cookedPatchID);
            // The files area is copied recursively to the backup location under the storage name,
            // the cooked ID and files.
            StringBuffer dstRollbackLocation_sb =
                new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHomePath,
                                                                  cookedPatchID));
            dstRollbackLocation_sb.append(File.separator);
            dstRollbackLocation_sb.append(OPatchEnv.getPatchStorageName());
            dstRollbackLocation_sb.append(File.separator);
            dstRollbackLocation_sb.append(cookedPatchID);
            dstRollbackLocation_sb.append(File.separator);
            dstRollbackLocation_sb.append("files");
            String dstRollbackLocation = dstRollbackLocation_sb.toString();

            File srcRollback = new File(srcRollbackLocation);
            File dstRollback = new File(dstRollbackLocation);
            buff =
                    new StringBuffer("PatchObject::backupForRestore()" + ": Backing up ");
            buff.append(srcRollbackLocation);
            buff.append(" to ");
            buff.append(dstRollbackLocation);
            OLogger.debug(buff);
            // A plain file sitting where the backup directory should go is deleted and the
            // directory created, so the recursive copy has a directory to write into.
            if (srcRollback.isDirectory() && srcRollback.canRead()) {
                // Cleanup if to be backup location is a file
                if (dstRollback.exists() && dstRollback.isFile()) {
                    dstRollback.delete();
                }
                if (!dstRollback.exists()) {
                    dstRollback.mkdirs();
                }
                // A true result from copyRecurse is treated as a failure and raises
                // RuntimeException.
                if (SystemCall.copyRecurse(srcRollback, dstRollback, true,
                                           true)) {
                    String msg =
                        "Could not backup for restore 'files' area under .patch_storage";
                    throw new RuntimeException(msg);
                }
            }
        }

        buff =
                new StringBuffer("PatchObject::backupForRestore()" + " done");
        OLogger.debug(buff);
    }

    /**
     * Code 1 tells warnUserAboutBackupFailure to describe entries as Restorable actions.
     */
    private void
        warnUserAboutBackupForRestoreFailure(String oracleHomePath,
                                             String sessionName,
                                             String patchID,
                                             String cookedPatchID,
                                             ArrayList nonRestorableActions,
                                             String resourceKey) throws RuntimeException {

        warnUserAboutBackupFailure(1, oracleHomePath, sessionName, patchID,
                                   cookedPatchID, nonRestorableActions,
                                   resourceKey);
    }

    /**
     * Code 2 tells warnUserAboutBackupFailure to describe entries as Rollbackable actions.
     */
    private void
        warnUserAboutBackupForRollbackFailure(String oracleHomePath,
                                              String sessionName,
                                              String patchID,
                                              String cookedPatchID,
                                              ArrayList nonRollbackableActions,
                                              String resourceKey) throws RuntimeException {

        warnUserAboutBackupFailure(2, oracleHomePath, sessionName, patchID,
                                   cookedPatchID, nonRollbackableActions,
                                   resourceKey);
    }

    /**
     * Lists the problem actions, warns with the given resource key, then asks whether to continue
     * with a default of no. Declining throws RuntimeException. Accepting after a SQL database
     * error clears that error and the run-SQL flag.
     */
    private void
        warnUserAboutBackupFailure(int code,
                                   String oracleHomePath,
                                   String sessionName,
                                   String patchID,
                                   String cookedPatchID,
                                   ArrayList problemActions,
                                   String resourceKey) throws RuntimeException {

        StringBuffer buff =
            new StringBuffer("PatchObject::warnUserAboutBackupFailure()");
        OLogger.debug(buff);
        int nonRes = 0;
        if (problemActions != null) {
            nonRes = problemActions.size();
        }
        Restorable ra;
        StringBuffer outputBuff = new StringBuffer();
        // Numbers use the list index plus one, so an entry of the wrong type leaves a gap in the
        // numbering.
        for (int i = 0; i < nonRes; i++) {
            Object obj = problemActions.get(i);
            if (code == 1) {
                if (obj instanceof Restorable) {
                    ra = (Restorable) obj;
                    String desc =
                        ra.getBackupForRestoreDesc(oracleHomePath,
                                                   cookedPatchID);
                    outputBuff.append(i + 1);
                    outputBuff.append(") ");
                    outputBuff.append(desc);
                    outputBuff.append("\n");
                }
            } else if (code == 2) {
                if (obj instanceof Rollbackable) {
                    Rollbackable rb = (Rollbackable) obj;
                    String desc =
                        rb.getBackupForRollbackDesc(oracleHomePath);
                    outputBuff.append(i + 1);
                    outputBuff.append(") ");
                    outputBuff.append(desc);
                    outputBuff.append("\n");
                }
            }
        }

        // A blank console line separates the warning from earlier output.
        OLogger.printlnOnConsole("  ");
        OLogger.warn(resourceKey,
                     new Object[] { sessionName, patchID, outputBuff.toString() });

        buff = new StringBuffer();
        // After a SQL database error, that specific prompt text replaces the empty default buffer.
        if (OPatchEnv.isSqlDBError()) {
            // there is a DB error, use its prompt instead
            buff = new StringBuffer(OLogger.getString("OUI-67262"));
        }


        // The user's answer decides everything: no aborts the whole backup, yes continues with the
        // listed actions left unbacked.
        boolean ignoreBackupError =
            OPatchEnv.proceedWithOperationDefaultNo(buff);
        if (!ignoreBackupError) {
            buff = new StringBuffer("User requested not to continue.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        } else {
            // Clearing the flags means later warnings in the same run use the default prompt and
            // SQL is no longer run.
            if (OPatchEnv.isSqlDBError()) {
                // Reset value back to false to avoid further prompting.
                OPatchEnv.setSqlDBError(false);
                OPatchEnv.setRunSql(false);
            }
        }
    }

    // Collect rollback for all actions before rollback actually happens
    public void backupForRollback(String oracleHomePath,
                                  String sessionName) throws RuntimeException {

        // Collects the applied Rollbackable actions, de-duplicated by description, and reports the
        // ones whose description failed. It then backs up each queued action; failures are
        // rethrown, except jar failures, which come back in a map and are reported. Unchanged copy
        // targets are serialized at the end.
        StringBuffer buff =
            new StringBuffer("PatchObject::backupForRollback()");
        OLogger.debug(buff);

        ArrayList nonRollbackableActions;

        String cookedPatchID = getCookedPatchID();
        String patchID = getPatchID();
        PatchComponent[] includedPatchComponents =
            getIncludedPatchComponents();
        PatchAction[] includedPatchActions;
        Rollbackable ra;
        PatchAction pa;
        PatchComponent pc;

        int nComps = includedPatchComponents.length;
        int nActions = getPatchActions().length;

        // The delay notice goes only to the log, whatever the session type.
        if (Rules.shouldWarnAboutBackupForRollbackDelay(nActions)) {
            OLogger.justlog(OLogger.INFO,
                            OLogger.getString("OUI-67161",
                                              new Object[] { patchID }));
        }

        // the set is used to avoid backing up duplicates
        java.util.TreeSet set = new java.util.TreeSet();
        nonRollbackableActions = new java.util.ArrayList();

        ArrayList backupList = new ArrayList();
        for (int i = 0; i < nComps; i++) {
            pc = includedPatchComponents[i];
            includedPatchActions = getPatchActionsForComponent(pc);
            ra = null;

            // loop on the various actions in this comp
            for (int j = 0; j < includedPatchActions.length; j++) {
                pa = includedPatchActions[j];
                // Actions that did not apply change nothing, so there is nothing to save for
                // rollback.
                if (!pa.isAppliedOK()) {
                    buff =
                            new StringBuffer("  Action is not applicable, will not ");
                    buff.append("try to back it up for roll-back: ");
                    OLogger.debug(buff);
                    continue;
                }
                if (pa instanceof Rollbackable) {
                    try {

                        ra = (Rollbackable) pa;
                        buff =
                                new StringBuffer("  Checking on Rollbackable action \"");
                        String desc =
                            ra.getRollbackableDesc(oracleHomePath,
                                                   cookedPatchID);
                        buff.append(desc);
                        buff.append("\"");
                        OLogger.debug(buff);
                        String key = desc;
                        // Every new description is queued without a separate rollbackable check,
                        // unlike backupForRestore.
                        if (!set.contains(key)) {
                            buff =
                                    new StringBuffer(" Checking if action is Rollbackable");
                            OLogger.debug(buff);
                            buff =
                                    new StringBuffer("  Add action to a list to be backed up for rollback.");
                            OLogger.debug(buff);
                            backupList.add(ra);
                            set.add(key);

                        } else { // Duplicate
                            buff =
                                    new StringBuffer("  Skip duplicate Rollbackable action");
                            OLogger.debug(buff);

                        }
                    } catch (RuntimeException e) {
                        // ra is assigned before getRollbackableDesc runs, so the failing action
                        // itself is recorded.
                        nonRollbackableActions.add(ra);
                    }
                } //if
            } //for PatchAction
        } //for

        int nonRes = nonRollbackableActions.size();
        if (nonRes > 0) {
            // Declining at this prompt throws RuntimeException before any rollback backup is made.
            warnUserAboutBackupForRollbackFailure(oracleHomePath, sessionName,
                                                  patchID, cookedPatchID,
                                                  nonRollbackableActions,
                                                  "OUI-67088");
        }

        nonRollbackableActions = new ArrayList();
        Rollbackable rollbackAction;
        Object obj;

        // Jar and copy actions get special handling: jar actions report failures through a map,
        // and copy actions record unchanged targets. Other actions use the plain Rollbackable
        // call.
        for (int i = 0; i < backupList.size(); i++) {
            obj = backupList.get(i);

            if (obj instanceof Rollbackable) {
                rollbackAction = (Rollbackable) obj;
                try {

                    // A jar action that already tried its backup is not tried again and
                    // contributes no failures. Otherwise every jar named in its returned map is
                    // reported as not backed up.
                    if (obj instanceof JarAction) {
                        JarAction ja = (JarAction) obj;
                        HashMap failedObj = new HashMap();
                        if (ja.isTriedToBackUp() == true) {
                            failedObj = new HashMap();
                        } else {
                            failedObj =
                                    ja.backupForRollback(oracleHomePath, cookedPatchID,
                                                         this);
                        }

                        Iterator keys = failedObj.keySet().iterator();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            JarAction jarAction =
                                (JarAction) failedObj.get(key);
                            nonRollbackableActions.add(jarAction);
                        }
                    } else if (obj instanceof CopyAction) {
                        CopyAction ca = (CopyAction) obj;
                        ca.backupForRollback(oracleHomePath, cookedPatchID);
                        if (ca.getIsSame()) {
                            sameFileMap.put(ca.getFilename(), true);
                        }
                    } else {

                        rollbackAction.backupForRollback(oracleHomePath,
                                                         cookedPatchID);
                    }

                } catch (RuntimeException e) {
                    throw e;
                }
            }
        }

        // The unchanged-file list is written under the cooked ID. An IOException is only printed
        // and does not stop the rollback backup.
        if (sameFileMap != null && !sameFileMap.isEmpty()) {
            NApplyDataSerializer ser = new NApplyDataSerializer();
            String fileLoc =
                OPatchEnv.getUnchangedFilePath(oracleHomePath,
                                               cookedPatchID);
            try {
                ser.serializeUnchangedFile(fileLoc, sameFileMap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Jar failures from the loop are reported last, and the user may still abort here.
        nonRes = nonRollbackableActions.size();
        if (nonRes > 0) {
            warnUserAboutBackupForRollbackFailure(oracleHomePath, sessionName,
                                                  patchID, cookedPatchID,
                                                  nonRollbackableActions,
                                                  "OUI-67160");

        }

        buff = new StringBuffer("PatchObject::backupForRollback() done");
        OLogger.debug(buff);
    }


    /**
     * Writes the oneoffs location, only when Rules.OUIWrite_continue allows, and then the patch
     * storage location, one per line. The file object comes from RacFileCreator.createDP.
     */
    protected void createDP(ApplySession session, String oracleHomePath,
                            String cookedPatchID, String patchID,
                            String oneOffsIDLoc,
                            String patchStorageIDLoc) throws IOException {
        File file;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;

        buff = new StringBuffer("PatchObject::createDP()");
        OLogger.debug(buff);
        try {
            // Creates the file
            file =
                    RacFileCreator.createDP(oracleHomePath, cookedPatchID,
                                            patchID);
            // FileWriter truncates any existing content, so the file holds only what this call
            // writes.
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            // Writes the lines
            if (Rules.OUIWrite_continue()) {
                bw.write(oneOffsIDLoc);
                bw.write("\n");
            }
            bw.write(patchStorageIDLoc);
            bw.write("\n");
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();

        } catch (IOException e) {
            throw e; // delegate exception catching to upper layer

        }
    }

    /**
     * The rollback form writes only the patch storage location line.
     */
    protected void createDP(RollbackSession session, String oracleHomePath,
                            String cookedPatchID, String patchID,
                            String patchStorageIDLoc) throws IOException {
        File file;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;

        buff = new StringBuffer("PatchObject::createDP()");
        OLogger.debug(buff);
        try {
            // Creates the file
            file =
                    RacFileCreator.createDP(oracleHomePath, cookedPatchID,
                                            patchID);
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            // Writes the lines
            bw.write(patchStorageIDLoc);
            bw.write("\n");
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();

        } catch (IOException e) {
            throw e; // delegate exception catching to upper layer

        }
    }

    /**
     * Writes the oneoffs location when Rules.OUIWrite_continue allows.
     */
    protected void createDR(RollbackSession session, String oracleHomePath,
                            String cookedPatchID, String patchID,
                            String oneOffsIDLoc) throws IOException {
        File file;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;
        buff = new StringBuffer("PatchObject::createDR()");
        OLogger.debug(buff);
        try {
            // Creates the file
            file =
                    RacFileCreator.createDR(oracleHomePath, cookedPatchID,
                                            patchID);
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            // Writes the lines
            if (Rules.OUIWrite_continue()) {
                bw.write(oneOffsIDLoc);
            }
            // The newline is written even when the location is skipped, so the file always ends up
            // holding at least one line.
            bw.write("\n");
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();

        } catch (IOException e) {
            throw e; // delegate exception catching to upper layer
        }
    } //createDR


    /**
     * Prepares the auto-rollback file and, only when autoRB is true, writes the oneoffs location
     * followed by a newline.
     */
    protected void createAutoDR(ApplySession session, String oracleHomePath,
                                String cookedPatchID, String patchID,
                                String oneOffsIDLoc,
                                boolean autoRB) throws IOException {
        File file;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;
        buff = new StringBuffer("PatchObject::createAutoDR()");
        OLogger.debug(buff);
        try {
            // Creates the file
            buff = new StringBuffer("  calling createAutoDR()");
            OLogger.debug(buff);
            // RacFileCreator.createAutoDR is called before the autoRB check, so it runs either
            // way. Only the writing depends on autoRB.
            file =
                    RacFileCreator.createAutoDR(oracleHomePath, cookedPatchID,
                                                patchID);
            // Without auto-rollback nothing is written and no writer is opened.
            if (!autoRB) {
                buff =
                        new StringBuffer(" there is no auto-rollback.  Do not write anything to the file.");
                OLogger.debug(buff);
                return;
            }
            // A missing oneoffs location is reported as IOException instead of writing an
            // incomplete file.
            if (oneOffsIDLoc == null) {
                buff = new StringBuffer("Null oneoffs/<ID> location");
                OLogger.debug(buff);
                throw new IOException(buff.toString());
            }
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            if (Rules.OUIWrite_continue()) {
                bw.write(oneOffsIDLoc);
            }
            bw.write("\n");
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();

        } catch (IOException e) {
            throw e; // delegate exception catching to upper layer

        }
    }

    /**
     * Writes, in order: the interim inventory path; one propagation path per applied copy, delete,
     * archive, jar or RemoteShellPropagate action, de-duplicated; the comps.xml entry; and, for
     * composite patches, each constituent's inventory.xml path. Paths use the literal home token
     * rather than a real home.
     */
    protected void createFP(OPatchSession session, String oracleHomePath,
                            String cookedPatchID, String patchID,
                            String compsXML) throws IOException {

        File file = null;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;

        try {
            buff = new StringBuffer("PatchObject::createFP()");
            OLogger.debug(buff);
            // Actions come sorted across all components, so the file order follows the actions'
            // natural order.
            PatchAction[] patchActions = getPatchActions();
            // Creates the file
            file =
                    RacFileCreator.createFP(oracleHomePath, cookedPatchID,
                                            patchID);
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            // Point to the interim inventory of the oracle home.

            StringBuffer interimLine = new StringBuffer();
            // The first line always points at interim_inventory.txt in the storage directory under
            // the literal home.
            interimLine.append(StringResource.getLiteralOracleHome());
            interimLine.append(File.separator);
            interimLine.append(OPatchEnv.getPatchStorageName());
            interimLine.append(File.separator);
            interimLine.append("interim_inventory.txt");
            interimLine.append("\n");

            bw.write(interimLine.toString());

            // Writes the lines
            PatchAction pa;
            boolean write;
            StringBuffer filePath;
            TreeSet set = new TreeSet();
            for (int i = 0; i < patchActions.length; i++) {
                pa = patchActions[i];
                write = false;
                filePath = new StringBuffer("");
                buff =
                        new StringBuffer(" Checking on PatchAction::isAppliedOK()");
                OLogger.debug(buff);
                if (!pa.isAppliedOK()) {
                    buff = new StringBuffer(" Skip non-applicable PatchAction \"");
                    buff.append(pa.getRawActionEntry());
                    buff.append("\"");
                    OLogger.debug(buff);
                    continue;
                }
                // Each branch below computes the path to propagate and sets write only when that
                // path was not written before.
                if (pa instanceof CopyAction) {
                    CopyAction ca = (CopyAction) pa;
                    buff = new StringBuffer(" serialize Copy Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(ca.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    // In rollback sessions a copy action that created a new file is skipped,
                    // because new files are not sent to remote nodes.
                    if (session instanceof RollbackSession) {
                        buff =
                                new StringBuffer(" caller is RollbackSession: checking \"");
                        buff.append(filePath.toString());
                        buff.append("\" if this is a file" +
                                    " (new file will not be copied to remote nodes).");
                        OLogger.debug(buff);
                        boolean newFile =
                            ca.isNewFile(oracleHomePath, cookedPatchID, false);
                        if (newFile) {
                            buff = new StringBuffer(" skip new file");
                            continue;
                        }
                    }
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    // De-duplication is by path string, so two actions on the same file produce
                    // one line.
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate Copy Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                } else if (pa instanceof DeleteAction) {
                    DeleteAction da = (DeleteAction) pa;
                    buff = new StringBuffer("  serialize Delete Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(da.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate Delete Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        write = false;
                        OLogger.debug(buff);
                    } else {
                        write = true;
                    }
                } else if (pa instanceof ArchiveAction) {
                    ArchiveAction aa = (ArchiveAction) pa;
                    buff = new StringBuffer(" serialize Archive Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(aa.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate Archive Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                } else if (pa instanceof JarAction) {
                    JarAction ja = (JarAction) pa;
                    buff = new StringBuffer(" serialize Jar Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(ja.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate Jar Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                } else if (pa instanceof RemoteShellPropagate) {
                    // Plugin actions that propagate a file use the same path and de-duplication
                    // rules as the built-in action types.
                    RemoteShellPropagate ra = (RemoteShellPropagate) pa;
                    buff = new StringBuffer(" serialize plugin patch Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(ra.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate plugin patch Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                }

                // Rules.SystemWrite_continue must also allow the write. The path enters the set
                // only when it is actually written.
                if (write && Rules.SystemWrite_continue()) {
                    set.add(filePath.toString());
                    buff = new StringBuffer(" - write Patch Action entry \"");
                    buff.append(filePath.toString());
                    buff.append("\" to file");
                    OLogger.debug(buff);
                    filePath.append("\n");
                    bw.write(filePath.toString());
                    bw.flush();
                    write = false;
                }
            }

            // The comps.xml entry is appended only when non-empty and Rules.OUIWrite_continue
            // allows it.
            if (compsXML != null && !compsXML.equals("")) {
                if (Rules.OUIWrite_continue()) {
                    bw.write(compsXML);
                    bw.write("\n");
                }
            }

            // A composite patch adds the filemap inventory.xml path of each constituent listed in
            // composite.xml.
            if (getIsComposite()) {
                String compositePatchLocation =
                    PatchObject.getCompositeFilePath(getPatchLocation());
                if (compositePatchLocation != null &&
                    !compositePatchLocation.equals("")) {
                    String[] patchIDs =
                        CompositePatchObject.getConstituentList(compositePatchLocation);
                    String fileMapLoc;
                    String inventoryXMLLocation;
                    if (patchIDs != null) {
                        for (int i = 0; i < patchIDs.length; i++) {
                            fileMapLoc =
                                    OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,
                                                                     patchIDs[i]);
                            inventoryXMLLocation =
                                    PatchObject.getInventoryFilePath(fileMapLoc);
                            bw.write(inventoryXMLLocation);
                            bw.write("\n");
                        }
                    }
                }
            }
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Auto-rollback counterpart of createFP with no interim or comps lines. The new-file check for
     * copy actions uses the timestamped ID of the patch being rolled back.
     */
    protected void createAutoFP(ApplySession session, String oracleHomePath,
                                String cookedPatchID, String patchID,
                                String patchBeingRollbackWithTimeStamp,
                                boolean autoRB) throws IOException {
        File file;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;

        try {
            buff = new StringBuffer("PatchObject::createAutoFP()");
            OLogger.debug(buff);
            PatchAction[] patchActions = getPatchActions();
            // Creates the file
            file =
                    RacFileCreator.createAutoFP(oracleHomePath, cookedPatchID,
                                                patchID);
            // Returns before opening a writer, so with autoRB false nothing is written.
            if (!autoRB) {
                buff =
                        new StringBuffer(" there is no auto-rollback.  Do not write anything to the file.");
                OLogger.debug(buff);
                return;
            }
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            // Writes the lines
            PatchAction pa;
            boolean write;
            StringBuffer filePath;
            TreeSet set = new TreeSet();
            for (int i = 0; i < patchActions.length; i++) {
                pa = patchActions[i];
                write = false;
                filePath = new StringBuffer("");
                buff =
                        new StringBuffer(" Checking on PatchAction::isAppliedOK()");
                OLogger.debug(buff);
                if (!pa.isAppliedOK()) {
                    buff = new StringBuffer(" Skip non-applicable PatchAction \"");
                    buff.append(pa.getRawActionEntry());
                    buff.append("\"");
                    OLogger.debug(buff);
                    continue;
                }
                if (pa instanceof CopyAction) {
                    CopyAction ca = (CopyAction) pa;
                    buff = new StringBuffer(" serialize Copy Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(ca.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" if this is a file" +
                                " (new file will not be copied to remote nodes).");
                    OLogger.debug(buff);
                    // New files of the patch being rolled back are skipped, since they are not
                    // propagated.
                    boolean newFile =
                        ca.isNewFile(oracleHomePath,
                                     patchBeingRollbackWithTimeStamp, false);
                    if (newFile) {
                        buff = new StringBuffer(" skip new file");
                        continue;
                    }
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate Copy Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                } else if (pa instanceof DeleteAction) {
                    DeleteAction da = (DeleteAction) pa;
                    buff = new StringBuffer(" serialize Delete Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(da.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" if this is a file" +
                                " (new file will not be copied to remote nodes).");
                    OLogger.debug(buff);
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    // Delete actions skip the new-file check and are only de-duplicated by path.
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate Copy Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                } else if (pa instanceof ArchiveAction) {
                    ArchiveAction aa = (ArchiveAction) pa;
                    buff = new StringBuffer(" serialize Archive Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(aa.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate Archive Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                } else if (pa instanceof JarAction) {
                    JarAction ja = (JarAction) pa;
                    buff = new StringBuffer(" serialize Jar Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(ja.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate Jar Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                } else if (pa instanceof RemoteShellPropagate) {
                    RemoteShellPropagate ra = (RemoteShellPropagate) pa;
                    buff = new StringBuffer(" serialize plugin patch Action");
                    OLogger.debug(buff);
                    filePath =
                            new StringBuffer(ra.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                    buff = new StringBuffer(" checking \"");
                    buff.append(filePath.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(filePath.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate plugin patch Action \"");
                        buff.append(filePath.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                }

                if (write && Rules.SystemWrite_continue()) {
                    set.add(filePath.toString());
                    buff = new StringBuffer(" - write Patch Action entry \"");
                    buff.append(filePath.toString());
                    buff.append("\" to file");
                    OLogger.debug(buff);
                    filePath.append("\n");
                    bw.write(filePath.toString());
                    bw.flush();
                    write = false;
                }
            }
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();
        } catch (IOException e) {

            throw e;
        }
    }

    /**
     * Writes one remote command per applied RemoteShellRunCommand action, de-duplicated, then the
     * patchgen command. Make actions are left out. Nothing is written when autoRB is false.
     */
    protected void createAutoRC(ApplySession session, String oracleHomePath,
                                String cookedPatchID, String patchID,
                                String patchBeingRollbackWithTimeStamp,
                                boolean autoRB) throws IOException {
        File file;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;

        try {
            buff = new StringBuffer("PatchObject::createAutoRC()");
            OLogger.debug(buff);
            PatchAction[] patchActions = getPatchActions();
            // Creates the file
            file =
                    RacFileCreator.createAutoRC(oracleHomePath, cookedPatchID,
                                                patchID);
            // Returns before opening a writer, so with autoRB false nothing is written.
            if (!autoRB) {
                buff =
                        new StringBuffer(" there is no auto-rollback.  Do not write anything to the file.");
                OLogger.debug(buff);
                return;
            }
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            // Writes the lines
            PatchAction pa;
            boolean write;
            StringBuffer cmd;
            TreeSet set = new TreeSet();
            for (int i = 0; i < patchActions.length; i++) {
                pa = patchActions[i];
                write = false;
                cmd = new StringBuffer("");
                buff =
                        new StringBuffer(" Checking on PatchAction::isAppliedOK()");
                OLogger.debug(buff);
                if (!pa.isAppliedOK()) {
                    buff = new StringBuffer(" Skip non-applicable PatchAction \"");
                    buff.append(pa.getRawActionEntry());
                    buff.append("\"");
                    OLogger.debug(buff);
                    continue;
                }
                // Make actions write nothing here.
                if (pa instanceof MakeAction) {
                    buff = new StringBuffer(" nothing to do for make Action");
                    OLogger.debug(buff);
                } else if (pa instanceof RemoteShellRunCommand) {
                    // The false flag asks for the command form used on this auto path, unlike
                    // createRC on apply, which passes true.
                    RemoteShellRunCommand rc = (RemoteShellRunCommand) pa;
                    buff = new StringBuffer(" serialize plugin patch Action");
                    OLogger.debug(buff);
                    cmd =
                            new StringBuffer(rc.getRemoteCommand(StringResource.getLiteralOracleHome(),
                                                                 false));
                    buff = new StringBuffer(" checking \"");
                    buff.append(cmd.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(cmd.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate plugin patch Action \"");
                        buff.append(cmd.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        write = false;
                    } else {
                        write = true;
                    }
                }

                if (write && Rules.SystemWrite_continue()) {
                    set.add(cmd.toString());
                    buff = new StringBuffer(" - write Patch Action entry \"");
                    buff.append(cmd.toString());
                    buff.append("\" to file");
                    OLogger.debug(buff);
                    cmd.append("\n");
                    bw.write(cmd.toString());
                    bw.flush();
                    write = false;
                }
            }
            //Get patchgen command line and write.
            String patchgenCmd = "";
            // If the patchgen lookup throws NoSuchMethodException, patchgenCmd stays empty and no
            // patchgen line is written.
            try {
                patchgenCmd =
                        OPatchSessionHelper.getPatchgenCommand(oracleHomePath,
                                                               patchID,
                                                               false,
                                                               false);
            } catch (NoSuchMethodException e) {
                RuntimeException re =
                    new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
            }
            buff =
                    new StringBuffer("Get patchgen command line is as " + patchgenCmd);
            OLogger.debug(buff);
            // On Windows the command is prefixed with a set ORACLE_HOME=home&& clause so it runs
            // against this home. No newline follows the command.
            if (!patchgenCmd.equals("")) {
                if (OPatchEnv.isWindows()) {
                    bw.write("set ORACLE_HOME=" + oracleHomePath + "&&");
                }
                bw.write(patchgenCmd);
                bw.flush();
            }
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Writes the interim inventory path and then only the files that were new for this patch: copy
     * and RemoteShellPropagate actions whose isNewFile is true. This is the opposite of createFP's
     * rollback filter.
     */
    protected void createFR(RollbackSession session, String oracleHomePath,
                            String cookedPatchID,
                            String patchID) throws IOException {
        File file;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;
        buff = new StringBuffer("PatchObject::createFR()");
        OLogger.debug(buff);
        try {
            PatchAction[] patchActions = getPatchActions();
            // Creates the file
            file =
                    RacFileCreator.createFR(oracleHomePath, cookedPatchID,
                                            patchID);
            // The writer truncates any previous content of the file.
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            // Point to the interim inventory of the oracle home.

            StringBuffer interimLine = new StringBuffer();
            // Same first line as createFP, pointing at interim_inventory.txt under the literal
            // home.
            interimLine.append(StringResource.getLiteralOracleHome());
            interimLine.append(File.separator);
            interimLine.append(OPatchEnv.getPatchStorageName());
            interimLine.append(File.separator);
            interimLine.append("interim_inventory.txt");
            interimLine.append("\n");

            bw.write(interimLine.toString());


            // Writes the lines
            PatchAction pa;
            boolean write;
            StringBuffer filePath;
            TreeSet set = new TreeSet();
            for (int i = 0; i < patchActions.length; i++) {
                pa = patchActions[i];
                write = false;
                filePath = new StringBuffer("");
                buff =
                        new StringBuffer(" Checking on PatchAction::isAppliedOK()");
                OLogger.debug(buff);
                if (!pa.isAppliedOK()) {
                    buff = new StringBuffer(" Skip non-applicable PatchAction \"");
                    buff.append(pa.getRawActionEntry());
                    buff.append("\"");
                    OLogger.debug(buff);
                    continue;
                }
                if (pa instanceof CopyAction) {
                    CopyAction ca = (CopyAction) pa;
                    buff = new StringBuffer(" serialize Copy Action");
                    OLogger.debug(buff);
                    // Only a new file is listed. An existing file produces no line here.
                    boolean newFile =
                        ca.isNewFile(oracleHomePath, cookedPatchID, false);
                    buff = new StringBuffer(" checking if \"");
                    buff.append(filePath.toString());
                    buff.append("\"" + " to see if it's a new file.");
                    write = false;
                    if (newFile) {
                        filePath =
                                new StringBuffer(ca.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                        buff = new StringBuffer(" checking \"");
                        buff.append(filePath);
                        buff.append("\" for duplicate.");
                        OLogger.debug(buff);
                        if (set.contains(filePath.toString())) {
                            buff =
                                    new StringBuffer(" skip duplicate Copy Action \"");
                            buff.append(filePath);
                            buff.append("\"");
                            OLogger.debug(buff);
                            continue;
                        } else {
                            write = true;
                        }
                    }
                } else if (pa instanceof RemoteShellPropagate) {
                    // File-propagating plugin actions follow the same rule: their path is listed
                    // only for new files, de-duplicated.
                    RemoteShellPropagate ra = (RemoteShellPropagate) pa;
                    buff = new StringBuffer(" serialize plugin patch Action");
                    OLogger.debug(buff);
                    boolean newFile =
                        pa.isNewFile(oracleHomePath, cookedPatchID, false);
                    buff = new StringBuffer(" checking if \"");
                    buff.append(filePath.toString());
                    buff.append("\"" + " to see if it's a new file.");
                    write = false;
                    if (newFile) {
                        filePath =
                                new StringBuffer(ra.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                        buff = new StringBuffer(" checking \"");
                        buff.append(filePath);
                        buff.append("\" for duplicate.");
                        OLogger.debug(buff);
                        if (set.contains(filePath.toString())) {
                            buff =
                                    new StringBuffer(" skip duplicate plugin patch Action \"");
                            buff.append(filePath);
                            buff.append("\"");
                            OLogger.debug(buff);
                            continue;
                        } else {
                            write = true;
                        }
                    }
                }

                if (write && Rules.SystemWrite_continue()) {
                    set.add(filePath.toString());
                    buff = new StringBuffer(" - write Patch Action entry \"");
                    buff.append(filePath.toString());
                    buff.append("\" to file");
                    OLogger.debug(buff);
                    filePath.append("\n");
                    bw.write(filePath.toString());
                    bw.flush();
                    write = false;
                }
            }
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();
            set.clear();

        } catch (IOException e) {

            throw e; // delegate exception catching to upper layer
        }
    }

    /**
     * Auto-rollback counterpart of createFR. New files are judged against the timestamped ID of
     * the patch being rolled back, and there is no interim inventory line.
     */
    protected void createAutoFR(ApplySession session, String oracleHomePath,
                                String cookedPatchID, String patchID,
                                String patchBeingRollbackWithTimeStamp,
                                boolean autoRB) throws IOException {
        File file;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff = new StringBuffer("PatchObject::createAutoFR()");
        OLogger.debug(buff);
        try {
            PatchAction[] patchActions = getPatchActions();
            // Creates the file
            file =
                    RacFileCreator.createAutoFR(oracleHomePath, cookedPatchID,
                                                patchID);
            if (!autoRB) {
                buff =
                        new StringBuffer(" there is no auto-rollback.  Do not write anything to the file.");
                OLogger.debug(buff);
                return;
            }
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            // Writes the lines
            PatchAction pa;
            boolean write;
            StringBuffer filePath;
            TreeSet set = new TreeSet();
            for (int i = 0; i < patchActions.length; i++) {
                pa = patchActions[i];
                write = false;
                filePath = new StringBuffer("");
                buff =
                        new StringBuffer(" Checking on PatchAction::isAppliedOK()");
                OLogger.debug(buff);
                if (!pa.isAppliedOK()) {
                    buff = new StringBuffer(" Skip non-applicable PatchAction \"");
                    buff.append(pa.getRawActionEntry());
                    buff.append("\"");
                    OLogger.debug(buff);
                    continue;
                }
                if (pa instanceof CopyAction) {
                    CopyAction ca = (CopyAction) pa;
                    buff = new StringBuffer(" serialize Copy Action");
                    OLogger.debug(buff);
                    // The new-file check uses patchBeingRollbackWithTimeStamp, not this patch's
                    // cooked ID.
                    boolean newFile =
                        ca.isNewFile(oracleHomePath,
                                     patchBeingRollbackWithTimeStamp, false);
                    buff = new StringBuffer(" checking if \"");
                    buff.append(filePath.toString());
                    buff.append("\"" + " to see if it's a new file.");
                    write = false;
                    if (newFile) {
                        filePath =
                                new StringBuffer(ca.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                        buff = new StringBuffer(" checking \"");
                        buff.append(filePath);
                        buff.append("\" for duplicate.");
                        OLogger.debug(buff);
                        if (set.contains(filePath.toString())) {
                            buff =
                                    new StringBuffer(" skip duplicate Copy Action \"");
                            buff.append(filePath);
                            buff.append("\"");
                            OLogger.debug(buff);
                            continue;
                        } else {
                            write = true;
                        }
                    }
                } else if (pa instanceof RemoteShellPropagate) {
                    RemoteShellPropagate ra = (RemoteShellPropagate) pa;
                    buff = new StringBuffer(" serialize plugin patch Action");
                    OLogger.debug(buff);
                    boolean newFile =
                        pa.isNewFile(oracleHomePath,
                                     patchBeingRollbackWithTimeStamp, false);
                    buff = new StringBuffer(" checking if \"");
                    buff.append(filePath.toString());
                    buff.append("\"" + " to see if it's a new file.");
                    write = false;
                    if (newFile) {
                        filePath =
                                new StringBuffer(ra.getFilePathToPropagate(StringResource.getLiteralOracleHome()));
                        buff = new StringBuffer(" checking \"");
                        buff.append(filePath);
                        buff.append("\" for duplicate.");
                        OLogger.debug(buff);
                        if (set.contains(filePath.toString())) {
                            buff =
                                    new StringBuffer(" skip duplicate plugin patch Action \"");
                            buff.append(filePath);
                            buff.append("\"");
                            OLogger.debug(buff);
                            continue;
                        } else {
                            write = true;
                        }
                    }
                }

                if (write && Rules.SystemWrite_continue()) {
                    set.add(filePath.toString());
                    buff = new StringBuffer(" - write Patch Action entry \"");
                    buff.append(filePath.toString());
                    buff.append("\" to file");
                    OLogger.debug(buff);
                    filePath.append("\n");
                    bw.write(filePath.toString());
                    bw.flush();
                    write = false;
                }
            }
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();
            set.clear();
        } catch (IOException e) {
            throw e; // delegate exception catching to upper layer
        }
    }

    /**
     * Writes one remote command per applied RemoteShellRunCommand action, de-duplicated, and then
     * the patchgen command. Make actions are left out.
     */
    protected void createRC(OPatchSession session, String oracleHomePath,
                            String cookedPatchID,
                            String patchID) throws IOException {

        File file = null;
        FileWriter fw;
        BufferedWriter bw;
        StringBuffer buff;

        try {
            buff = new StringBuffer("PatchObject::createRC()");
            OLogger.debug(buff);
            PatchAction[] patchActions = getPatchActions();
            // Creates the file
            file =
                    RacFileCreator.createRC(oracleHomePath, cookedPatchID,
                                            patchID);
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            // Writes the lines
            PatchAction pa;
            boolean write;
            StringBuffer cmd;
            TreeSet set = new TreeSet();
            for (int i = 0; i < patchActions.length; i++) {
                pa = patchActions[i];
                write = false;
                cmd = new StringBuffer("");
                buff =
                        new StringBuffer(" Checking on PatchAction::isAppliedOK()");
                OLogger.debug(buff);
                if (!pa.isAppliedOK()) {
                    buff = new StringBuffer(" Skip non-applicable PatchAction \"");
                    buff.append(pa.getRawActionEntry());
                    buff.append("\"");
                    OLogger.debug(buff);
                    continue;
                }
                // Make actions write nothing here.
                if (pa instanceof MakeAction) {
                    buff = new StringBuffer(" make actions are tracked separately.");
                    OLogger.debug(buff);
                } else if (pa instanceof RemoteShellRunCommand) {
                    RemoteShellRunCommand rc = (RemoteShellRunCommand) pa;
                    buff = new StringBuffer(" serialize plugin patch Action");
                    OLogger.debug(buff);
                    // ApplySession asks for the command with true and RollbackSession with false.
                    // Any other session type leaves cmd empty.
                    if (session instanceof ApplySession) {
                        cmd =
                                new StringBuffer(rc.getRemoteCommand(StringResource.getLiteralOracleHome(),
                                                                     true));
                    } else if (session instanceof RollbackSession) {
                        cmd =
                                new StringBuffer(rc.getRemoteCommand(StringResource.getLiteralOracleHome(),
                                                                     false));
                    }
                    buff = new StringBuffer(" checking \"");
                    buff.append(cmd.toString());
                    buff.append("\" for duplicate.");
                    OLogger.debug(buff);
                    if (set.contains(cmd.toString())) {
                        buff =
                                new StringBuffer(" skip duplicate plugin patch Action \"");
                        buff.append(cmd.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
                        continue;
                    } else {
                        write = true;
                    }
                }

                if (write && Rules.SystemWrite_continue()) {
                    set.add(cmd.toString());
                    buff = new StringBuffer(" - write Patch Action entry \"");
                    buff.append(cmd.toString());
                    buff.append("\" to file");
                    OLogger.debug(buff);
                    cmd.append("\n");
                    bw.write(cmd.toString());
                    bw.flush();
                    write = false;
                }
            }
            //Get patchgen command line and write.
            boolean apply = session instanceof ApplySession;
            // The patchgen command also depends on whether this is an apply session.
            String patchgenCmd = "";
            try {
                patchgenCmd =
                        OPatchSessionHelper.getPatchgenCommand(oracleHomePath,
                                                               patchID,
                                                               apply, false);
            } catch (NoSuchMethodException e) {
                RuntimeException re =
                    new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
            }
            buff =
                    new StringBuffer("Got command line is " + patchgenCmd);
            OLogger.debug(buff);
            if (!patchgenCmd.equals("")) {
                if (OPatchEnv.isWindows()) {
                    bw.write("set ORACLE_HOME=" + oracleHomePath + "&&");
                }
                bw.write(patchgenCmd);
                bw.flush();
            }
            bw.flush();
            // Closes the file
            bw.close();
            fw.close();
        } catch (IOException e) {

            throw e; // delegate exception catching to upper layer
        } catch (RuntimeException e) {
            throw e; // delegate exception catching to upper layer
        }
    }

    /**
     * Builds the inventory entry once and caches it. Later calls return the cached entry, even for
     * a different oracleHomePath. It requires a loaded inventory with a bug list.
     */
    public OneOffEntry toOneOffEntry(String oracleHomePath) {
        if (patchInventory == null ||
            patchInventory.bugsToFix == null) {
            throw new RuntimeException("Null member PatchInventory");
        }
        // The cache lives in the oneOffEntry field, which destroyObject clears.
        if (oneOffEntry != null) {
            OLogger.debug("Returning and existing OneOffEnrty for patch id " +
                          getPatchID());
            return oneOffEntry;
        }

        OneOffEntry dummyOneOff = new OneOffEntry();
        String id = getPatchID();
        String patchID = getOriginalPatchID();
        String tripletID = getTripletPatchID();
        String pse = patchInventory.getPSENumber();
        String tpse = patchInventory.getTmpPSENumber();
        boolean auto = patchInventory.isAuto();
        boolean translatable = patchInventory.isTranslatable();
        boolean mayBeTranslation = patchInventory.mayBeTranslation();
        boolean exitIfPreScriptError =
            patchInventory.isExitIfPreScriptError();
        String patchDesc = patchInventory.getPatchDescription();
        String bundleDesc = patchInventory.getBundleDescription();
        String patchModel = patchInventory.getPatchModel();
        String minOPatchVersion = patchInventory.getMinOPatchVersion();
        String initDateStr = getInitDateStr();
        ChecksumEntity[] cke = this.cke;
        // Defaults fill blanks: an empty model becomes one-off, an empty type becomes singleton,
        // and a null PSE becomes an empty string.
        if (patchModel == null || patchModel.equals("")) {
            patchModel = "one-off";
        }
        String patchLanguage = patchInventory.getPatchLanguage();
        UpdateComponent[] updateCompsList =
            new UpdateComponent[patchInventory.updateComps.size()];

        if (pse == null) {
            pse = "";
        }

        String cookedID = getCookedPatchID();
        // The applied date is the moment the entry is first built. It does not change on later
        // calls because of the cache.
        Date appliedDate = new Date();
        PatchAction[] patchActions = this.getPatchActions();
        PatchComponent[] reqdComponents =
            this.getRequiredPatchComponents();
        PatchComponent[] optComponents =
            this.getOptionalPatchComponents();


        String creationZone = patchInventory.creationZone;
        String creationDate = patchInventory.getRawCreationDate();
        boolean rollbackable = patchInventory.rollbackable;
        // These arrays are sized from the inventory lists and filled by toArray or the loops
        // below.
        Bug[] bugsFixed = new Bug[patchInventory.bugsToFix.size()];
        String[] prereqOneOffs = patchInventory.getPrereqOneOffs();
        WLSPatch[] wlsPrereqOneOffs = patchInventory.getWlsPrereqOneOffs();
        String esysPatchID = patchInventory.getESysPatchID();
        TargetEntity[] targetEntities = patchInventory.getTargetEntities();
        String[] coreqOneOffs = patchInventory.getCoreqOneOffs();
        String[] overLayOneOffs = patchInventory.getOverLayOneOffs();
        String[] prereqBugs = patchInventory.getPrereqBugList();
        String[] executables =
            new String[patchInventory.executablesList.size()];
        Platform[] suppPlatforms =
            new Platform[patchInventory.supportedPlatforms.size()];
        boolean instanceShutdown = patchInventory.instanceShutdown;
        String instanceShutdownMsg = patchInventory.instanceShutdownMessage;
        boolean rolling = patchInventory.rollingPatch;
        boolean isSqlPatch = patchInventory.sqlPatch;
        String sqlPatchDatabaseStartupMode =
            patchInventory.sqlPatchDatabaseStartupMode;
        boolean isFmwRolling = patchInventory.isFmwRolling;
        boolean isFmwFeatureBearing = patchInventory.isFmwFeatureBearing;
        boolean isMiniPatchSet = patchInventory.isMiniPatchSet();
        String patchType = patchInventory.patchType;
        boolean cannotAutoRollback = patchInventory.cannotAutoRollback;
        String[] applicationDirs =
            new String[patchInventory.applicationDirs.size()];
        if (patchType == null || patchType.equals("")) {
            patchType = "singleton";
        }

        String productFamily = patchInventory.productFamily;
        String productType = patchInventory.applicableProductType;

        String patchLocation = getPatchLocation();
        OPatchFmwDS.DeployDS[] deployList = getDeployList();
        InterviewContextVar[] interviewList = getInterviewList();
        OneOffEntry.NameVersionPair[] systemComponentList =
            new OneOffEntry.NameVersionPair[patchInventory.systemComponentList.size()];
        OneOffEntry.NameVersionPair[] applicationList =
            new OneOffEntry.NameVersionPair[patchInventory.applicationShutdownList.size()];
        OneOffEntry.NameVersionPair[] productsList =
            new OneOffEntry.NameVersionPair[patchInventory.productsList.size()];
        // toArray fills the presized arrays in place, keeping list order.
        patchInventory.bugsToFix.toArray(bugsFixed);
        patchInventory.supportedPlatforms.toArray(suppPlatforms);
        patchInventory.updateComps.toArray(updateCompsList);


        String exec;
        // Executables get the literal prefix ORACLE_HOME and a separator, so bin/x becomes
        // ORACLE_HOME/bin/x on Unix.
        for (int i = 0; i < executables.length; i++) {
            exec = (String) patchInventory.executablesList.get(i);
            exec = "ORACLE_HOME" + File.separator + exec;
            executables[i] = exec;
        }

        PatchInventory.NameVersionPair obj;
        OneOffEntry.NameVersionPair oObj;
        // Application and system component pairs carry name, versions and shutdown flag. Product
        // pairs below carry only name and versions.
        for (int j = 0; j < applicationList.length; j++) {
            obj =
                    (PatchInventory.NameVersionPair) patchInventory.applicationShutdownList.get(j);
            oObj =
                    dummyOneOff.getNameVersionPairObject(obj.getName(),
                                                         obj.getVersions(),
                                                         obj.isShutdown());
            applicationList[j] = oObj;
        }

        for (int k = 0; k < systemComponentList.length; k++) {
            obj =
                    (PatchInventory.NameVersionPair) patchInventory.systemComponentList.get(k);
            oObj =
                    dummyOneOff.getNameVersionPairObject(obj.getName(),
                                                         obj.getVersions(),
                                                         obj.isShutdown());
            systemComponentList[k] = oObj;
        }

        for (int l = 0; l < productsList.length; l++) {
            obj =
                    (PatchInventory.NameVersionPair) patchInventory.productsList.get(l);
            oObj =
                    dummyOneOff.getNameVersionPairObject(obj.getName(),
                                                         obj.getVersions());
            productsList[l] = oObj;
        }

        for (int i = 0; i < applicationDirs.length; i++) {
            String appDir = (String) patchInventory.applicationDirs.get(i);
            applicationDirs[i] = appDir;
        }


        String constituentActiveField =
            patchInventory.constituentActiveField;
        boolean isComposite = this.isComposite;
        String compositeFileLocation = this.compositeFileLocation;
        boolean deleteOldDirectory = patchInventory.deleteOldDirectory;

        LinkedList componentList = this.componentList;
        HashMap currentAppVerDirs = this.currentAppVerDirs;
        OneOffEntry oneOffEntry;
        // The constructor receives the live componentList and currentAppVerDirs, so later changes
        // to them show through the entry.
        oneOffEntry =
                new OneOffEntry(constituentActiveField, isComposite, patchID,
                                id, pse, cookedID, appliedDate, bugsFixed,
                                (String[][]) null, patchActions, creationZone,
                                creationDate, rollbackable, prereqOneOffs,
                                wlsPrereqOneOffs, coreqOneOffs,
                                overLayOneOffs, executables,
                                suppPlatforms, instanceShutdown,
                                instanceShutdownMsg, rolling, isSqlPatch,
                                sqlPatchDatabaseStartupMode, isFmwRolling,
                                isFmwFeatureBearing, patchType, productFamily,
                                reqdComponents, optComponents,
                                systemComponentList, applicationList,
                                productType, productsList, patchLocation,
                                isOnlinePatch(), isPortalPatch(),
                                isMiniPatchSet, updateCompsList, deployList,
                                interviewList, auto, translatable, patchDesc,
                                bundleDesc, patchModel, patchLanguage,
                                prereqBugs, mayBeTranslation, null,
                                minOPatchVersion, getChecksumFile(),
                                cannotAutoRollback, exitIfPreScriptError,
                                initDateStr, compositeFileLocation,
                                targetEntities, esysPatchID, tpse, tripletID,
                                applicationDirs, deleteOldDirectory,
                                componentList, currentAppVerDirs);
        // Links the entry back to this object and its home before caching. destroyObject breaks
        // this link.
        oneOffEntry.setPatchObject(this);
        oneOffEntry.setOracleHome(oracleHomePath);
        this.oneOffEntry = oneOffEntry;
        return oneOffEntry;
    }


    /**
     * Two patches are equal when getPatchID and getCreationDay both match. Both need a loaded
     * inventory, and a null creation day on this side throws.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PatchObject) {

            String myPatchID = this.getPatchID();
            String myCreationDate = this.getCreationDay();

            PatchObject it = (PatchObject) obj;
            String itPatchID = it.getPatchID();
            String itCreationDate = it.getCreationDay();
            if (myPatchID.equals(itPatchID)) {
                if (myCreationDate.equals(itCreationDate)) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mixes three counts. For example, 2 bugs, 5 actions and 1 component give
     * ((17*37+2)*37+5)*37+1 = 864025.
     */
    public int hashCode() {

        int result = 17;
        result = 37 * result + getBugsToFix().length;
        result = 37 * result + getAllActions().length;
        result = 37 * result + getPatchComponents().length;
        return result;
    }

    /**
     * One-way switch. shouldCreateRestoreFile reports it and logs the value.
     */
    public void disableRestoreFileCreation() {
        createRestoreFile = false;
    }

    /**
     * Logs the value on each call so the debug log shows when it was consulted.
     */
    protected boolean shouldCreateRestoreFile() {
        StringBuffer buff =
            new StringBuffer("PatchObject::shouldCreateRestoreFile() = ");
        buff.append(createRestoreFile);
        OLogger.debug(buff);
        return createRestoreFile;
    }

    /**
     * One-way switches read by shouldInvokeMakeAction and shouldInvokeRegenerateLibrary.
     */
    public void disableMakeAction() {
        invokeMakeAction = false;
    }

    public void disableRegenerateLibrary() {
        invokeRegenerateLibrary = false;
    }

    /**
     * Uses OPatchEnv's home, not a passed one. The read services fill a fresh inventory and
     * component list, and the fields are replaced only after that succeeds. Any Throwable becomes
     * a RuntimeException with the same message and stack.
     */
    protected void loadOneOffFromInv(String patchID) throws RuntimeException {
        String oracleHome = OPatchEnv.getOracleHome();
        IIPMReadServices readServices = null;
        try {
            readServices = PrereqSession.getReadServices(oracleHome);
            PatchInventory patchInventory = new PatchInventory();
            LinkedList compsList = new LinkedList();
            readServices.populatePatchInventoryAndComps(oracleHome, patchID,
                                                        patchInventory,
                                                        compsList);
            // Assigning the fields together after the call keeps this object from holding a
            // half-filled inventory when the call fails.
            componentList = compsList;
            this.patchInventory = patchInventory;
        } catch (Throwable t) {
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }

    /**
     * True when this patch's ID equals the inventory's active constituent field. Requires a loaded
     * inventory.
     */
    public boolean isActiveCompositeSubPatch() {
        if ((getPatchID() != null) &&
            (getPatchID().equals(patchInventory.constituentActiveField))) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean shouldInvokeMakeAction() {
        return invokeMakeAction;
    }

    protected boolean shouldInvokeRegenerateLibrary() {
        return invokeRegenerateLibrary;
    }

    /**
     * Formats the class-load time as English month abbreviation, day, year, hour, minute and
     * second, joined by underscores, in 24-hour form.
     */
    protected static String getInitDateStr() {
        java.text.DateFormat dateFormat =
            new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss", Locale.ENGLISH);
        return dateFormat.format(initDate);
    }

    /**
     * Reparses the invoke timestamp, written in the log-file pattern, and reformats it as fourteen
     * digits from year down to second. Any failure, including a null timestamp, gives an empty
     * string.
     */
    protected static String getInitDateTimestamp() {
        try {
            SimpleDateFormat dateFormatter =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            SimpleDateFormat dateFormatterLogFile =
                new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa", Locale.ENGLISH);

            // The invoke timestamp must match the log-file pattern exactly for the parse to
            // succeed.
            String invokedTS = OPatchEnv.getInvokeTimeStamp();
            Date dateForLogFile = dateFormatterLogFile.parse(invokedTS);
            return dateFormatter.format(dateForLogFile);
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Flag with a setter and getter only. No method in this class reads it.
     */
    private boolean scriptsForCAS = false;

    public void setScriptsFlagForOPatchOverCAS(boolean b) {
        scriptsForCAS = b;
    }

    public boolean getScriptsFlagForOPatchOverCAS() {
        return scriptsForCAS;
    }

    /**
     * Null until createPatchObject or a caller sets it. getChecksumList treats null as "no
     * checksum file".
     */
    public File getChecksumFile() {
        return this.checksumFile;
    }

    public void setChecksumFile(File checksumFile) {
        this.checksumFile = checksumFile;
    }

	/**
	 * Cached result of toOneOffEntry. destroyObject clears it along with the inventory.
	 */
	private OneOffEntry oneOffEntry = null;
	
	/**
	 * Shared cache of instances keyed either by patch location or by home and ID joined with an
	 * underscore. Entries are added on every getInstance call, but reused only when isSnowBall
	 * holds.
	 */
	static Map<String, PatchObject> patchMaps =
        new HashMap<String, PatchObject>();
	/**
	 * Caches the model code per home so PatchingModel is consulted once per home.
	 */
	static Map<String, Integer> ohToModelMap = new HashMap<String, Integer>();
	/**
	 * Keys listed here survive destroyObject. Adding a key twice is allowed and has no further
	 * effect.
	 */
	static List<String> starredPatchObjects = new ArrayList<String>();
	
	/**
	 * True only when the current home's model code is 2. A missing home or any exception gives
	 * false, which disables instance reuse.
	 */
	private static boolean isSnowBall() {
		try {
			if (OPatchEnv.getOracleHome() == null) {
				return false;
			}
			int modelCode;
			String oh = OPatchEnv.getOracleHome();
			// The home string is the cache key, so each distinct home value is resolved once.
			if(ohToModelMap.containsKey(oh)) {
				modelCode = ohToModelMap.get(oh);
			} else {
                modelCode = PatchingModel.returnModelCode(OPatchEnv.getOracleHome());
				ohToModelMap.put(oh, modelCode);
			}

			// model code 2 is the snowball model
			if (modelCode != 2) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the cached instance only for snowball homes. Otherwise a new object is built and
	 * overwrites the map entry for that location.
	 */
	public static PatchObject getInstance(String patchLocation) throws IllegalAccessException,
                                                          Exception {
		// Both conditions must hold, so an entry cached while reuse was off is still returned once
		// reuse turns on.
		if (isSnowBall() && 
				patchMaps.containsKey(patchLocation)) {
			return patchMaps.get(patchLocation);
		}
		// Construction can throw. In that case nothing is stored for this key.
		PatchObject object = new PatchObject(patchLocation);
		patchMaps.put(patchLocation, object);
		return object;
	}
	
	/**
	 * Same caching rule as the location form, keyed by home and patch ID. needSearchTripletID is
	 * passed on as the constructor's search flag.
	 */
	public static PatchObject getInstance(String oracleHomePath, String patchID, boolean needSearchTripletID)
            throws IllegalAccessException, Exception {
		// Home H and ID 123 give the key H_123. A triplet ID makes a different key from the plain
		// one.
		String key = oracleHomePath + "_" + patchID;
		if (isSnowBall() && patchMaps.containsKey(key)) {
			return patchMaps.get(key);
		}
		PatchObject object = new PatchObject(oracleHomePath, patchID,
                 needSearchTripletID);
		patchMaps.put(key, object);
		return object;
	}
	
	public static PatchObject getInstance(String oracleHomePath, String patchID)
            throws IllegalAccessException, Exception {
		return getInstance(oracleHomePath, patchID, true);
	}

	/**
	 * Starred keys are skipped by destroyObject. The key must match exactly the string used when
	 * caching.
	 */
	public static void markPatchObjectAsStarred(String patchLocation) {
		starredPatchObjects.add(patchLocation);
	}
	
	
	/**
	 * For each unstarred key, clears the instance's component list and, when an entry was built,
	 * unlinks it and drops the inventory. Those keys are then removed from the map. Objects
	 * already handed out still exist but lose their components.
	 */
	public static void destroyObject() {
		if (patchMaps.size() > 0) {
			List<String> keyToBeRemoved = new ArrayList<String>();
			// Removal is deferred to a second loop, because removing from the map while iterating
			// its keySet would throw ConcurrentModificationException.
			for (String key : patchMaps.keySet()) {
				if (starredPatchObjects.contains(key)) {
					continue;
				}

				PatchObject pa = patchMaps.get(key);
				if (pa != null) {
					pa.componentList.clear();

					if (pa.oneOffEntry != null) {
						pa.oneOffEntry.setPatchObject(null);
						pa.oneOffEntry = null;
						pa.patchInventory = null;
					}

					// Only non-null entries are marked for removal. A key mapped to null stays in
					// the map.
					keyToBeRemoved.add(key);
				}
			}
			// Starred keys and their instances remain untouched and cached.
			for (String key : keyToBeRemoved) {
				patchMaps.remove(key);
			}
		}
	}
	
       public enum HybridPatchPart
       {
         ONLINE, OFFLINE;
       }

}
