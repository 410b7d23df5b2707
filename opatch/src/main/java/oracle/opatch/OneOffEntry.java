/*
 * Models one patch, or a composite built from several, as a set of metadata: IDs, bugs fixed,
 * actions, components, prerequisite and overlay lists, and flags that callers read through
 * getters. Entries are built through one of two large constructors, which store their arguments
 * and turn most null arrays into empty ones; under NextGen the full constructor rejects a PSE
 * equal to the empty string with a logged OPatchException. combineConstituent then folds
 * constituent entries into this one: it concatenates their bugs, actions and touched files and
 * merges their components by ID. Some values are derived on demand: files touched and parser
 * objects fall back to an attached PatchObject, checksums and overriding UPIs are loaded lazily
 * and cached, and SQL details come from a per-patch property file. equals, hashCode and compareTo
 * let entries be stored in sets and sorted for listings according to OPatchEnv options.
 */
package oracle.opatch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchactions.sqlAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchext.Patch;
import oracle.opatch.opatchfafmw.OPatchFmwDS;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.patchverbs.ParserObject;

/**
 * Copies are made by the overridden clone, which rebuilds the entry through the full constructor
 * rather than Object.clone. Comparable is raw, so compareTo takes any Object and returns -1 for an
 * argument that is not a OneOffEntry.
 */
public class OneOffEntry implements Cloneable, Comparable {

    /**
     * The three composite fields are set together, only by the array overload of
     * combineConstituent and by the full constructor; constituentOneOffs then holds the very array
     * passed to combineConstituent.
     */
    private boolean isComposite = false;
    private String compositeFileLocation = "";
    private OneOffEntry[] constituentOneOffs = new OneOffEntry[0];

    /**
     * patchID feeds hashCode, numeric ordering in compareTo and the UPI error text; id is the
     * value matched against overlay IDs when composites are resolved.
     */
    private String patchID;
    private String id;
    private String cookedID;
    private String tripletID;
    /**
     * pse and tpse are read by getPSENumber and getTmpPSENumber; when neither is usable, the
     * number is derived from creationDate and creationZone.
     */
    private String pse;
    private String tpse;


    private Date appliedDate;
    private String creationZone;
    private String creationDate;
    
    private String relativePatchLocation="";
    
    private String[][] filesTouched = new String[0][0];
    private Bug[] bugsFixed = new Bug[0];
    private PatchAction[] patchActions = new PatchAction[0];

    /**
     * May be null or empty. getParserObject then falls back to the attached PatchObject, and clone
     * passes null here when a PatchObject is present.
     */
    private ArrayList<ParserObject> parserObjects = null;

    private PatchComponent[] reqdComponents = new PatchComponent[0];
    private PatchComponent[] optComponents = new PatchComponent[0];

    private boolean rollbackable = true;

    private String[] prereqOneOffs;
    private String[] coreqOneOffs;
    private String[] overLayOneOffs;
    private String[] prereqBugs;

    private String esysPatchID;

    private WLSPatch[] wlsPrereqOneOffs;

    private TargetEntity[] targetEntities;

    private boolean isShutdown;
    private boolean cannotAutoRollback;
    private String instanceShutdownMsg;
    private boolean rolling;
    private NameVersionPair[] systemComponentList = new NameVersionPair[0];
    private NameVersionPair[] applicationShutdownList = new NameVersionPair[0];
    /**
     * The value "snowball" makes getChecksumList return no checksums at all.
     */
    private String patchType = "singleton";
    private String productFamily;
    private OPatchFmwDS.DeployDS[] deployList = new OPatchFmwDS.DeployDS[0];
    private InterviewContextVar[] interviewList = new InterviewContextVar[0];
    private String producType;

    private boolean auto, translatable, exitIfPreScriptError;
    private boolean couldBeTranslation;

    private String patchDesc;
    private String bundleDesc;

    private String patchModel = "one-off";
    private String patchLanguage = "en";

    private String minOPatchVersion = "";
    private NameVersionPair[] productsList = new NameVersionPair[0];
    
    private Platform[] supportedPlatforms = new Platform[0];
    private String[] executables = new String[0];
    
    private boolean onlinePatch = false;
    private boolean portalPatch = false;

    private boolean miniPatchSet = false;
    private boolean isSqlPatch = false;
    private String sqlPatchDatabaseStartupMode = "";
    private boolean isFmwRolling = false;
    private boolean isFmwFeatureBearing = false;

    /**
     * A lazy cache for getChecksumList; it starts empty and is refilled from the checksum file
     * while it stays empty.
     */
    private ChecksumEntity[] cke = new ChecksumEntity[0];
    private File checksum;

    private UpdateComponent[] updateCompsList = new UpdateComponent[0];
    private String language = "English";

    private String initDateStr = "";

    /**
     * A comma-separated list whose last item is the active constituent, as read by
     * getActiveConstituent.
     */
    private String constituentActiveField = null;

    private String[] applicationDirs;
    private boolean deleteOldDirectory;
    /**
     * A raw list of PatchComponent objects, read only by getIncludedPatchComponents; it is not
     * null-defaulted by any constructor.
     */
    private LinkedList componentList;
    private HashMap<String, String> currentAppVerDirs = new HashMap<String, String>();

    /**
     * When po is set, getFilesTouched and getParserObject derive their values from it. oracleHome
     * is the home used for that computation and is set only through setOracleHome.
     */
    private PatchObject po;
    private String oracleHome;

    /**
     * The protected constructors leave applicationDirs, componentList and several ID arrays null,
     * and pse null. clone and getIncludedPatchComponents accept applicationDirs and componentList
     * being null.
     */
    protected OneOffEntry(){

    }

    public PatchAction[] getPatchActions() {
        return patchActions;
    }

    /**
     * This method returns the ordered actions for this patch whose
     * execution is not delayed.
     * @return The list of ordered actions sorted in order based on the order of execution.
     */
    public List<OrderedPatchAction> getOrderedActions()
    {
        // Create our return list
        List<OrderedPatchAction> actions = new ArrayList<OrderedPatchAction>();
        // Store the non-delayed ordered actions in the return list
        for (PatchAction pa : this.patchActions) {
            // Delayed actions and actions that are not OrderedPatchAction are dropped, so a patch
            // with none of the right kind yields an empty list.
            if (!pa.isExecutionDelayed() && pa instanceof OrderedPatchAction) {
                OrderedPatchAction opa = (OrderedPatchAction) pa;
                actions.add(opa);
            } else {
                continue;
            }
        }
        // Sort the ordered actions based on execution order
        Collections.sort(actions,
                         new Comparator<OrderedPatchAction>() {
                             // Sorts ascending by getOrder(). Collections.sort is stable, so
                             // actions with equal order keep their position in patchActions.
                             // Example: orders 3, 1, 3 come out as 1, 3, 3, with the two 3s in
                             // array order.
                             public int compare(OrderedPatchAction o1, OrderedPatchAction o2) {
                                 return (int)(o1.getOrder() - o2.getOrder());
                             }
                         });
        return actions;
    }

    /**
     * The array is stored by reference and, unlike in the constructors, null is not replaced, so a
     * null here makes getOrderedActions and clone throw.
     */
    public void setPatchActions(PatchAction[] pa){
        this.patchActions = pa;
    }


    /**
     * Builds a minimal entry from an opatchext Patch: only id, tripletID, bugsFixed and
     * overLayOneOffs are filled. patchID stays null, so hashCode falls back to 17 and compareTo by
     * patch ID cannot parse it.
     */
    protected OneOffEntry(Patch patch) {
        this.id = patch.getPatchID();
        this.tripletID = patch.getTripletID();

        String[] patchBugsFixed = patch.getBugFixes();
        String[] overlayPatches = patch.getOverlayPatches();
        Bug[] bugsFixed = new Bug[patchBugsFixed.length];
        for (int i = 0; i < patchBugsFixed.length; i++) {
            // Each bug ID is wrapped in a Bug with an empty second argument, and the order of
            // getBugFixes() is kept.
            Bug b = new Bug(patchBugsFixed[i], "");
            bugsFixed[i] = b;
        }

        this.bugsFixed = bugsFixed;
        // Stored as returned by the Patch without the null-to-empty replacement the other
        // constructors apply.
        this.overLayOneOffs = overlayPatches;

    }

    /**
     * Stores every argument as given, except that most null arrays, and a null
     * relativePatchLocation or initDateStr, become empty values. applicationDirs, componentList,
     * currentAppVerDirs, parser and checksumFile are kept even when null. Arrays and collections
     * are stored by reference, so later changes by the caller show through the getters. clone
     * builds its copies through this constructor.
     */
    public OneOffEntry(String constituentActiveField,
                       boolean isComposite,
                       String patchID, String id,
                       String pse, String cookedID,
                       Date appliedDate, Bug[] bugsFixed,
                       String[][] filesTouched,
                       PatchAction[] patchActions,
                       String creationZone,
                       String creationDate,
                       boolean rollbackable,
                       String[] prereqOneOffs,
                       WLSPatch[] wlsPrereqOneOffs,
                       String[] coreqOneOffs,
                       String[] overLayOneOffs,
                       String[] executables, 
                       Platform[] supportedPlatforms,
                       boolean isShutdown,
                       String instanceShutdownMsg,
                       boolean rolling,
                       boolean isSqlPatch,
                       String sqlPatchDatabaseStartupMode,
                       boolean isFmwRolling,
                       boolean isFmwFeatureBearing,
                       String patchType,
                       String productFamily,
                       PatchComponent[] reqdComps,
                       PatchComponent[] optComps,
                       NameVersionPair[] sysList,
                       NameVersionPair[] appList,
                       String productType,
                       NameVersionPair[] productsList,
                       String relativePatchLocation,
                       boolean onlinePatch,
                       boolean portalPatch,
                       boolean miniPatchSet,
                       UpdateComponent[] updateCompsList,
                       OPatchFmwDS.DeployDS[] deployList,
                       InterviewContextVar[] interviewList,
                       boolean auto,
                       boolean translatable,
                       String patchDescription,
                       String bundleDescription,
                       String patchModel,
                       String patchLanguage,
                       String[] prereqBugs,
                       boolean couldBeTranslation,
                       ArrayList<ParserObject> parser,
                       String minOPatchVersion,
                       File checksumFile,
                       boolean cannotAutoRollback,
                       boolean exitIfPreScriptError,
                       String initDateStr,
                       String compositeFileLocation,
                       TargetEntity[] targetEntities ,
                       String esysPatchID, String tpse, String tripletID,
                       String[] applicationDirs,
                       boolean deleteOldDirectory,
                       LinkedList componentList,
                       HashMap currentAppVerDirs ){
        this.constituentActiveField = constituentActiveField;
        this.isComposite = isComposite;
        this.compositeFileLocation = compositeFileLocation;
        this.patchID = patchID;
        this.id = id;
        this.pse = pse;
        this.tripletID = tripletID;
        this.cookedID = cookedID;
        this.appliedDate = appliedDate;
        this.creationZone = creationZone;
        this.creationDate = creationDate;
        this.rollbackable = rollbackable;
        this.isShutdown = isShutdown;
        this.instanceShutdownMsg = instanceShutdownMsg;
        this.rolling = rolling;
        this.isSqlPatch = isSqlPatch;
        this.sqlPatchDatabaseStartupMode = sqlPatchDatabaseStartupMode;
        this.isFmwRolling = isFmwRolling;
        this.isFmwFeatureBearing = isFmwFeatureBearing;
        this.patchType = patchType;
        this.producType = productType;
        this.patchDesc = patchDescription;
        this.bundleDesc = bundleDescription;
        this.patchModel = patchModel;
        this.patchLanguage = patchLanguage;
        this.onlinePatch = onlinePatch;
        this.portalPatch = portalPatch;
        this.auto = auto;
        this.esysPatchID = esysPatchID;
        this.translatable = translatable;
        this.exitIfPreScriptError = exitIfPreScriptError;
        this.couldBeTranslation  = couldBeTranslation;
        this.miniPatchSet = miniPatchSet;
        this.productFamily = productFamily;
        this.parserObjects = parser;
        this.minOPatchVersion = minOPatchVersion;
        this.cannotAutoRollback = cannotAutoRollback;
        this.applicationDirs = applicationDirs; 
        this.deleteOldDirectory = deleteOldDirectory;
        this.componentList = componentList;
        // The map is kept by reference, so the caller and every clone share one instance.
        this.currentAppVerDirs = currentAppVerDirs;

        // A patch without a UPI/PSE cannot be used for patching.
        if(OPatchEnv.isNextGen()&&"".equals(pse)){
            String UPINotFound="OPatch expects unique patch ID (UPI) to be defined for a patch. Please use OPack to re-package the patch \""+patchID+"\" with UPI.";
            OLogger.println(UPINotFound);
            throw new OPatchException(UPINotFound) ;    
        }
        
        this.tpse = tpse;
        this.pse = pse;
        
        // From here on, each null array is replaced with an empty one, so getters, toString, clone
        // and combineConstituent can read lengths without null checks.
        if(updateCompsList == null ){
            this.updateCompsList = new UpdateComponent[0];
        }else{
            this.updateCompsList = updateCompsList;
        }
        
        if(deployList == null ){
            this.deployList = new OPatchFmwDS.DeployDS[0];
        }else{
            this.deployList = deployList;
        }

        this.checksum  = checksumFile;

        if(interviewList == null ){
            this.interviewList = new InterviewContextVar[0];
        }else{
            this.interviewList = interviewList;
        }

        if(bugsFixed == null ){
            this.bugsFixed = new Bug[0];
        }else{
            this.bugsFixed = bugsFixed;
        }

        if(filesTouched == null ){
            this.filesTouched = new String[0][0];
        }else{
            this.filesTouched = filesTouched;
        }

        if(patchActions == null ){
            this.patchActions = new PatchAction[0];
        }else{
            this.patchActions = patchActions;
        }

        if(prereqOneOffs == null ){
            this.prereqOneOffs = new String[0];
        }else{
            this.prereqOneOffs = prereqOneOffs;
        }

        if(wlsPrereqOneOffs == null ){
            this.wlsPrereqOneOffs = new WLSPatch[0];
        }else{
            this.wlsPrereqOneOffs = wlsPrereqOneOffs;
        }

        if(targetEntities == null ){
            this.targetEntities = new TargetEntity[0];
        }else{
            this.targetEntities = targetEntities;
        }

        if(coreqOneOffs == null ){
            this.coreqOneOffs = new String[0];
        }else{
            this.coreqOneOffs = coreqOneOffs;
        }

        if(overLayOneOffs == null ){
            this.overLayOneOffs = new String[0];
        }else{
            this.overLayOneOffs = overLayOneOffs;
        }

        if(prereqBugs == null ){
            this.prereqBugs = new String[0];
        }else{
            this.prereqBugs = prereqBugs;
        }

        if(executables == null ){
            this.executables = new String[0];
        }else{
            this.executables = executables;
        }
        
        if(supportedPlatforms == null ){
            this.supportedPlatforms = new Platform[0];
        }else{
            this.supportedPlatforms = supportedPlatforms;
        }
        
        if(reqdComps == null ){
            this.reqdComponents = new PatchComponent[0];
        }else{
            this.reqdComponents = reqdComps;
        }

        if(optComps == null ){
            this.optComponents = new PatchComponent[0];
        }else{
            this.optComponents = optComps;
        }

        if(sysList == null ){
            this.systemComponentList = new NameVersionPair[0];
        }else{
            this.systemComponentList = sysList;
        }

        if(appList == null ){
            this.applicationShutdownList = new NameVersionPair[0];
        }else{
            this.applicationShutdownList = appList;
        }

        if(productsList == null ){
            this.productsList = new NameVersionPair[0];
        }else{
            this.productsList = productsList;
        }

        // relativePatchLocation and initDateStr are normalised to "" so that string callers never
        // see null for them.
        if (relativePatchLocation == null){
            this.relativePatchLocation = "";
        }else{
            this.relativePatchLocation = relativePatchLocation;
        }
        
        if (initDateStr == null){
            this.initDateStr = "";
        }else{
            this.initDateStr = initDateStr;
        }


    }

    /**
     * Unlike the full constructor, this one leaves constituentActiveField, tripletID, bundleDesc,
     * applicationDirs and componentList null. isComposite, isSqlPatch, isFmwRolling,
     * isFmwFeatureBearing and deleteOldDirectory stay false, sqlPatchDatabaseStartupMode stays "",
     * and currentAppVerDirs stays an empty map. getActiveConstituent and combineConstituent need
     * setConstituentActiveField first.
     */
    public OneOffEntry(String patchID, String id,
                       String pse, String cookedID,
                       Date appliedDate, Bug[] bugsFixed,
                       String[][] filesTouched,
                       PatchAction[] patchActions,
                       String creationZone,
                       String creationDate, boolean rollbackable,
                       String[] prereqOneOffs,
                       WLSPatch[] wlsPrereqOneOffs,
                       String[] coreqOneOffs,
                       String[] overLayOneOffs, 
                       String[] executables,
                       Platform[] supportedPlatforms, 
                       boolean isShutdown,
                       String instanceShutdownMsg,
                       boolean rolling,
                       String patchType,
                       String productFamily,
                       PatchComponent[] reqdComps,
                       PatchComponent[] optComps,
                       NameVersionPair[] sysList,
                       NameVersionPair[] appList,
                       String productType,
                       NameVersionPair[] productsList,
                       String relativePatchLocation,
                       boolean onlinePatch,
                       boolean portalPatch,
                       boolean miniPatchSet,
                       UpdateComponent[] updateCompsList,
                       OPatchFmwDS.DeployDS[] deployList,
                       InterviewContextVar[] interviewList,
                       boolean auto,
                       boolean translatable,
                       String patchDescription,
                       String patchModel,
                       String patchLanguage,
                       String[] prereqBugs,
                       boolean couldBeTranslation,
                       ArrayList<ParserObject> parser,
                       String minOPatchVersion,
                       File checksumFile,
                       boolean cannotAutoRollback,
                       boolean exitIfPreScriptError,
                       String initDateStr,
                       String compositeFileLocation,
                       TargetEntity[] targetEntities,
                       String esysPatchID,
                       String tpse) {

        this.patchID = patchID;
        this.id = id;
        this.pse = pse;
        this.cookedID = cookedID;
        this.appliedDate = appliedDate;
        this.creationZone = creationZone;
        this.creationDate = creationDate;
        this.rollbackable = rollbackable;
        this.isShutdown = isShutdown;
        this.instanceShutdownMsg = instanceShutdownMsg;
        this.rolling = rolling;
        this.patchType = patchType;
        this.producType = productType;
        this.patchDesc = patchDescription;
        this.patchModel = patchModel;
        this.patchLanguage = patchLanguage;
        this.onlinePatch = onlinePatch;
        this.portalPatch = portalPatch;
        this.auto = auto;
        this.esysPatchID = esysPatchID;
        this.translatable = translatable;
        this.exitIfPreScriptError = exitIfPreScriptError;
        this.couldBeTranslation  = couldBeTranslation;
        this.miniPatchSet = miniPatchSet;
        this.productFamily = productFamily;
        this.parserObjects = parser;
        this.minOPatchVersion = minOPatchVersion;
        this.cannotAutoRollback = cannotAutoRollback;

        if(updateCompsList == null ){
            this.updateCompsList = new UpdateComponent[0];
        }else{
            this.updateCompsList = updateCompsList;
        }

        if(deployList == null ){
            this.deployList = new OPatchFmwDS.DeployDS[0];
        }else{
            this.deployList = deployList;
        }

        // A patch without a UPI/PSE cannot be used for patching.
        if(pse==""&&OPatchEnv.isNextGen()){
            String UPINotFound="OPatch expects unique patch ID (UPI) to be defined for a patch. Please use OPack to re-package the patch \""+patchID+"\" with UPI.";
            OLogger.println(UPINotFound);
            throw new OPatchException(UPINotFound) ;   
        }

        this.pse = pse;
        this.tpse = tpse;
        this.checksum  = checksumFile;

        if(interviewList == null ){
            this.interviewList = new InterviewContextVar[0];
        }else{
            this.interviewList = interviewList;
        }

        if(bugsFixed == null ){
            this.bugsFixed = new Bug[0];
        }else{
            this.bugsFixed = bugsFixed;
        }

        if(filesTouched == null ){
            this.filesTouched = new String[0][0];
        }else{
            this.filesTouched = filesTouched;
        }

        if(patchActions == null ){
            this.patchActions = new PatchAction[0];
        }else{
            this.patchActions = patchActions;
        }

        if(prereqOneOffs == null ){
            this.prereqOneOffs = new String[0];
        }else{
            this.prereqOneOffs = prereqOneOffs;
        }

        if(wlsPrereqOneOffs == null ){
            this.wlsPrereqOneOffs = new WLSPatch[0];
        }else{
            this.wlsPrereqOneOffs = wlsPrereqOneOffs;
        }

        if(targetEntities == null ){
            this.targetEntities = new TargetEntity[0];
        }else{
            this.targetEntities = targetEntities;
        }

        if(coreqOneOffs == null ){
            this.coreqOneOffs = new String[0];
        }else{
            this.coreqOneOffs = coreqOneOffs;
        }

        if(overLayOneOffs == null ){
            this.overLayOneOffs = new String[0];
        }else{
            this.overLayOneOffs = overLayOneOffs;
        }

        if(prereqBugs == null ){
            this.prereqBugs = new String[0];
        }else{
            this.prereqBugs = prereqBugs;
        }
        
        if(executables == null ){
            this.executables = new String[0];
        }else{
            this.executables = executables;
        }
        
        if(supportedPlatforms == null ){
            this.supportedPlatforms = new Platform[0];
        }else{
            this.supportedPlatforms = supportedPlatforms;
        }
        
        if(reqdComps == null ){
            this.reqdComponents = new PatchComponent[0];
        }else{
            this.reqdComponents = reqdComps;
        }

        if(optComps == null ){
            this.optComponents = new PatchComponent[0];
        }else{
            this.optComponents = optComps;
        }

        if(sysList == null ){
            this.systemComponentList = new NameVersionPair[0];
        }else{
            this.systemComponentList = sysList;
        }

        if(appList == null ){
            this.applicationShutdownList = new NameVersionPair[0];
        }else{
            this.applicationShutdownList = appList;
        }

        if(productsList == null ){
            this.productsList = new NameVersionPair[0];
        }else{
            this.productsList = productsList;
        }

        if (relativePatchLocation == null){
            this.relativePatchLocation = "";
        }else{
            this.relativePatchLocation = relativePatchLocation;
        }
        
        if (initDateStr == null){
            this.initDateStr = "";
        }else{
            this.initDateStr = initDateStr;
        }

    }



    /**
     * Merges constituent entries into this one and replaces filesTouched, bugsFixed, patchActions
     * and both component arrays; every other field keeps its value. Entries are processed in array
     * order, so the merged arrays list the first constituent's items first. An empty array leaves
     * all five arrays empty.
     */
    public void combineConstituent(OneOffEntry[] oneoffs) {


        int newBugLength = 0;
        int newActionsLength = 0;
        // Both IDs become the active constituent, so constituentActiveField must be set before
        // this call or it throws NullPointerException.
        this.id     = getActiveConstituent();
        this.patchID = getActiveConstituent();

        for(int i=0 ; i < oneoffs.length ; i++){

            // When several constituents are composite, the last one in the array decides
            // compositeFileLocation and relativePatchLocation.
            if(oneoffs[i].getIsComposite()){
                this.isComposite = true;
                this.compositeFileLocation = oneoffs[i].compositeFileLocation;
                this.constituentOneOffs = oneoffs;
                this.relativePatchLocation = oneoffs[i].relativePatchLocation;
            }
        }


        int newPatchActionLength = 0;

        // A first pass totals the lengths so that each merged array is allocated once at its final
        // size.
        for (int i = 0 ; i < oneoffs.length ; i++) {
            newBugLength+=oneoffs[i].bugsFixed.length;
            newPatchActionLength+=oneoffs[i].getPatchActions().length;
            newActionsLength+=oneoffs[i].getFilesTouched().length;
        }

        String[][] newFilesTouched = new String[newActionsLength][];
        int counter = 0;
        for (int i = 0 ; i < oneoffs.length ; i++) {
            String[][] tmpFilesTouched = oneoffs[i].getFilesTouched();
            // Each row is copied into a new array, so later edits to a constituent's rows do not
            // reach this entry; the strings themselves are shared.
            for (int j = 0 ; j < tmpFilesTouched.length ; j++) {
                newFilesTouched[counter] = new String[tmpFilesTouched[j].length];
                System.arraycopy(tmpFilesTouched[j], 0,  newFilesTouched[counter], 0, tmpFilesTouched[j].length);
                counter++;
            }
        }

        filesTouched = newFilesTouched;

        Bug newBugsFixed[] = new Bug[newBugLength];


        int currentIndex = 0;

        // Bugs are concatenated without removing duplicates, so a bug fixed by two constituents
        // appears twice.
        for (int j = 0 ; j < oneoffs.length ; j++){
            System.arraycopy(oneoffs[j].bugsFixed, 0,  newBugsFixed, currentIndex, oneoffs[j].bugsFixed.length);
            currentIndex+=oneoffs[j].bugsFixed.length;
        }

        bugsFixed = newBugsFixed;


        currentIndex = 0;



        // Actions are concatenated in constituent order. The Action objects are shared, not
        // copied.
        PatchAction[] newPatchActions = new PatchAction[newPatchActionLength];
        for (int j = 0 ; j < oneoffs.length ; j++){
            System.arraycopy(oneoffs[j].patchActions, 0,  newPatchActions, currentIndex, oneoffs[j].patchActions.length);
            currentIndex+=oneoffs[j].patchActions.length;
        }
        patchActions = newPatchActions;


        // Components are keyed by getID(). The first occurrence of each ID is stored as a clone,
        // and later occurrences are merged into that stored object.
        HashMap patchComponents = new HashMap();

        for (int i = 0 ; i < oneoffs.length ; i++) {
            for (int j = 0 ; j < oneoffs[i].getOptionalComponents().length; j++){
            // for each component, do the following:
                PatchComponent currentComponent = oneoffs[i].getOptionalComponents()[j];
                if (patchComponents.containsKey(currentComponent.getID())){
                    PatchComponent existingComponent = (PatchComponent)patchComponents.get(currentComponent.getID());
                    // mergeTwoComponents changes the stored object in place and returns it, so the
                    // map needs no second put.
                    existingComponent = mergeTwoComponents(existingComponent, currentComponent);
                }else{
                    patchComponents.put(currentComponent.getID(), (PatchComponent)currentComponent.clone());
                }
            }

            for (int j = 0 ; j < oneoffs[i].getRequiredComponents().length; j++){
            // for each component, do the following:
                PatchComponent currentComponent = oneoffs[i].getRequiredComponents()[j];
                if (patchComponents.containsKey(currentComponent.getID())){
                    PatchComponent existingComponent = (PatchComponent)patchComponents.get(currentComponent.getID());
                    existingComponent = mergeTwoComponents(existingComponent, currentComponent);
                }else{
                    patchComponents.put(currentComponent.getID(), (PatchComponent)currentComponent.clone());
                }
            }
        }
        //now export the hashmap to two sets of PC
        Collection c = patchComponents.values();
        Iterator it = c.iterator();
        ArrayList optionalComponents=new ArrayList();
        ArrayList requiredComponents=new ArrayList();

        while(it.hasNext()){
            PatchComponent currentComponent = (PatchComponent)it.next();
            currentComponent.getAllActions();
            // An ID that is optional in one constituent and required in another ends up required,
            // because the merge only ever raises the flag.
            if (currentComponent.required){
                requiredComponents.add(currentComponent);
            }else{
                optionalComponents.add(currentComponent);
            }
        }

        PatchComponent[] optComponents = new PatchComponent[optionalComponents.size()];
        PatchComponent[] reqdComponents = new PatchComponent[requiredComponents.size()];
        optComponents= (PatchComponent[]) optionalComponents.toArray( optComponents );
        reqdComponents = (PatchComponent[]) requiredComponents.toArray(reqdComponents);
        this.optComponents = optComponents;
        this.reqdComponents = reqdComponents;
    }


    /**
     * Mutates and returns c1 rather than building a new component. c1 becomes required if either
     * input is; each of the five action lists becomes c1's entries followed by c2's, with no
     * duplicates removed. Example: copy lists [a] and [a, b] give [a, a, b].
     */
    private static PatchComponent mergeTwoComponents(PatchComponent c1, PatchComponent c2) {
        PatchComponent mergedComponent = c1;

        if (!mergedComponent.isRequired() && c2.isRequired()){
            mergedComponent.required = true;
        }

        // now merge the lists
        //archive
        LinkedList newArchiveList = new LinkedList();
        newArchiveList.addAll(c1.getArchiveList());
        newArchiveList.addAll(c2.getArchiveList());
        mergedComponent.archiveList = newArchiveList;
        //copy
        LinkedList newCopyList = new LinkedList();
        newCopyList.addAll(c1.getCopyList());
        newCopyList.addAll(c2.getCopyList());
        mergedComponent.copyList = newCopyList;
        //jar
        LinkedList newJarList = new LinkedList();
        newJarList.addAll(c1.getJarList());
        newJarList.addAll(c2.getJarList());
        mergedComponent.jarList = newJarList;
        //make
        LinkedList newMakeList = new LinkedList();
        newMakeList.addAll(c1.getMakeList());
        newMakeList.addAll(c2.getMakeList());
        mergedComponent.makeList = newMakeList;
        //plugin
        LinkedList newPluginList = new LinkedList();
        newPluginList.addAll(c1.getPluginList());
        newPluginList.addAll(c2.getPluginList());
        mergedComponent.pluginList = newPluginList;

        return mergedComponent;
    }


    /**
     * Does the same merge as the array overload, with three differences: it sets only id from the
     * active constituent, it leaves patchID and the composite fields unchanged, and it reads each
     * constituent's patchActions field directly.
     */
    public void combineConstituent(ArrayList<OneOffEntry> oneoffs) {


        int newBugLength = 0;
        int newActionsLength = 0;
        this.id     = getActiveConstituent();

        int newPatchActionLength = 0;
        int i;
        for (i = 0 ; i < oneoffs.size() ; i++) {
            newBugLength+=oneoffs.get(i).bugsFixed.length;
            newPatchActionLength+=oneoffs.get(i).patchActions.length;
            newActionsLength+=oneoffs.get(i).getFilesTouched().length;
        }
        int j;
        String[][] newFilesTouched = new String[newActionsLength][];
        int counter = 0;
        for ( i = 0 ; i < oneoffs.size() ; i++) {
            // This loop is bounded by getFilesTouched(), as the sizing loop is, so the two counts
            // agree when the entries are computed from a PatchObject.
            for (j = 0 ; j< oneoffs.get(i).getFilesTouched().length ; j++) {
                String[][] tmpFilesTouched = oneoffs.get(i).getFilesTouched();
                newFilesTouched[counter] = new String[tmpFilesTouched[j].length];
                System.arraycopy(tmpFilesTouched[j], 0,  newFilesTouched[counter], 0, tmpFilesTouched[j].length);
                counter++;
            }
        }


        filesTouched = newFilesTouched;

        Bug newBugsFixed[] = new Bug[newBugLength];


        int currentIndex = 0;

        for ( j = 0 ; j < oneoffs.size() ; j++){
            System.arraycopy(oneoffs.get(j).bugsFixed, 0,  newBugsFixed, currentIndex, oneoffs.get(j).bugsFixed.length);
            currentIndex+=oneoffs.get(j).bugsFixed.length;
        }

        bugsFixed = newBugsFixed;


        currentIndex = 0;



        PatchAction[] newPatchActions = new PatchAction[newPatchActionLength];
        for ( j = 0 ; j < oneoffs.size() ; j++){
            OneOffEntry currentEntry = oneoffs.get(j);
            System.arraycopy(currentEntry.patchActions, 0,  newPatchActions, currentIndex, currentEntry.patchActions.length);
            currentIndex+=currentEntry.patchActions.length;
        }
        patchActions = newPatchActions;


        // Same keyed merge as the array overload: the first component of an ID is cloned and later
        // ones are merged into it.
        HashMap patchComponents = new HashMap();

        for (i = 0 ; i < oneoffs.size() ; i++) {
            OneOffEntry currentEntry = oneoffs.get(i);
            for (j = 0 ; j < currentEntry.getOptionalComponents().length; j++){
            // for each component, do the following:
                PatchComponent currentComponent = currentEntry.getOptionalComponents()[j];
                if (patchComponents.containsKey(currentComponent.getID())){
                    PatchComponent existingComponent = (PatchComponent)patchComponents.get(currentComponent.getID());
                    existingComponent = mergeTwoComponents(existingComponent, currentComponent);
                }else{
                    patchComponents.put(currentComponent.getID(), (PatchComponent)currentComponent.clone());
                }
            }

            for (j = 0 ; j < currentEntry.getRequiredComponents().length; j++){
            // for each component, do the following:
                PatchComponent currentComponent = currentEntry.getRequiredComponents()[j];
                if (patchComponents.containsKey(currentComponent.getID())){
                    PatchComponent existingComponent = (PatchComponent)patchComponents.get(currentComponent.getID());
                    existingComponent = mergeTwoComponents(existingComponent, currentComponent);
                }else{
                    patchComponents.put(currentComponent.getID(), (PatchComponent)currentComponent.clone());
                }
            }
        }
        //now export the hashmap to two sets of PC
        Collection c = patchComponents.values();
        Iterator it = c.iterator();
        ArrayList optionalComponents=new ArrayList();
        ArrayList requiredComponents=new ArrayList();

        while(it.hasNext()){
            PatchComponent currentComponent = (PatchComponent)it.next();
            if (currentComponent.required){
                requiredComponents.add(currentComponent);
            }else{
                optionalComponents.add(currentComponent);
            }
        }

        PatchComponent[] optComponents = new PatchComponent[optionalComponents.size()];
        PatchComponent[] reqdComponents = new PatchComponent[requiredComponents.size()];
        optComponents= (PatchComponent[]) optionalComponents.toArray( optComponents );
        reqdComponents = (PatchComponent[]) requiredComponents.toArray(reqdComponents);
        this.optComponents = optComponents;
        this.reqdComponents = reqdComponents;
    }








    public String getID() {
        return id;
    }
    
    public String getPatchID() {
        return patchID;
    }

    public String getTripletID() {
        return tripletID;
    }
    
    /**
     * Returns pse unless it is the empty literal, in which case the temporary number from
     * getTmpPSENumber is used.
     */
    public String getPSENumber() {
        if(pse=="")return getTmpPSENumber();
        return pse;
    }
    
    /**
     * Without a tpse, the number is the creation time in epoch milliseconds, negated. Example: a
     * creation time of 1500 ms gives "-1500"; a creation date that cannot be parsed gives 0 and
     * therefore "0".
     */
    public String getTmpPSENumber() {
        if(tpse=="")
        {
            long unix=convertToUnixTime(getCreationDate(), getCreationZone());
            return Long.toString(unix*-1);
        }
        return tpse;

    }

    public String getPatchDesc() {
        return patchDesc;
    }

    public String getBundleDesc(){
        return this.bundleDesc;
    }

    public String getMinOPatchVersion() {
        return minOPatchVersion;
    }

    public String getPatchLanguage() {
        return patchLanguage;
    }

    public String getPatchModel() {
        return patchModel;
    }

    /**
     * Snowball patches report no checksums and leave the cache untouched. Otherwise the checksum
     * file is read into cke when the cache is empty and OPatchEnv.isLoadPoh() is false. A read
     * failure stores an empty array, and a file with no entries is read again on the next call.
     * When isLoadPoh() is true, the cache is reset to empty.
     */
    public ChecksumEntity[] getChecksumList(){
        if(this.getPatchType().equals("snowball")) return new ChecksumEntity[0];
        if(cke != null && (!OPatchEnv.isLoadPoh())) {
            if(cke.length == 0){
                try{
                    cke = PatchObjectUtil.loadChecksumFile(checksum);
                }catch(Exception e){
                    cke = new ChecksumEntity[0];
                }
            }
        }
        else{
            cke = new ChecksumEntity[0];
        }
        return cke;
    }

    public OPatchFmwDS.DeployDS[] getDeployList(){
        return this.deployList;
    }

    public InterviewContextVar[] getInterviewList(){
        return this.interviewList;
    }

    public boolean isRollbackable() {
        return rollbackable;
    }

    public String getRollbackableDesc(){
        if (rollbackable){
            return "true";
        }else{
            return "false";
        }
    }

    public boolean isMiniPatchSet(){
        return this.miniPatchSet;
    }

    public Date getAppliedDate() {
        return appliedDate;
    }

    public boolean isAuto() {
      return auto;
    }

    public boolean isTranslatable() {
        return translatable;
    }

    public boolean couldBeTranslation(){
        return couldBeTranslation;
    }

    protected void setUpdateCompsList(UpdateComponent[] uc){
        this.updateCompsList = uc;
    }

    protected UpdateComponent[] getUpdateCompsList(){
        return this.updateCompsList;
    }

    public void setAppliedDate(Date date) {
        appliedDate = date;

    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getCreationZone() {
        return creationZone;
    }

    /**
     * Returns the bug IDs in bugsFixed order. A null Bug leaves its slot null, so the result
     * matches bugsFixed in length but may hold nulls.
     */
    public String[] getBugIDsFixed() {
        StringBuffer buff = new StringBuffer("OneOffEntry::getBugIDsFixed()");
        OLogger.debug(buff);

        int len    = (bugsFixed!=null)?bugsFixed.length:0;
        String[] bugs = new String[ len ];
        for (int i = 0; i < bugsFixed.length; i++) {

            Bug bug = bugsFixed[i];
            String id  = "";
            if (bug!=null) {
                id  = bug.getBugID();
                bugs[i] = id;
            }
        }
        buff    = new StringBuffer("OneOffEntry::getBugIDsFixed() returns ");
        buff.append(len).append(" bugs.");
        OLogger.debug(buff);

        return bugs;
    }


    public Bug[] getBugsFixed() {
        return bugsFixed;
    }

    public String getRelativePatchLocation() {
        return relativePatchLocation;
    }

    public static int counter=1;




    public static int counter1 = 1;

    /**
     * Uses the same lookup as getFilesTouched(); any computed map is based on the oracleHome field
     * set by setOracleHome.
     */
    public String[][] getFilesTouched(String oracleHomePath) {
        if(filesTouched != null && filesTouched.length > 0){
            return filesTouched;
        }
        if(po != null){
            return PatchObjectUtil.getFilesTouched(this.oracleHome, patchActions);
        }
        return filesTouched;
    }

    /**
     * Returns the stored map when it has rows. Otherwise, with a PatchObject attached, the map is
     * computed from patchActions against oracleHome on every call and is not stored. With neither,
     * the empty stored array is returned. clone and toString both read through this method.
     */
    public String[][] getFilesTouched() {
        if(filesTouched != null && filesTouched.length > 0){
            return filesTouched;
        }
        if(po != null){
            return PatchObjectUtil.getFilesTouched(this.oracleHome, patchActions);
        }
        return filesTouched;
    }

    /**
     * Get executed sql files
     * @param oracleHomePath
     * @return string array
     */
    public String[] getExecutedSql(String oracleHomePath){
        String cookedPatchID = getCookedPatchID();
        ArrayList<String> dstPath = new ArrayList<String>();
        Properties prop = OPatchSessionHelper.getSqlPropertyFromFile(oracleHomePath, cookedPatchID );

        if ( prop != null ) {
            String runSql = prop.getProperty("RUNSQL");
            if ( runSql != null && !runSql.equals("")) {
                // Boolean.valueOf accepts "true" in any case, so "TRUE" enables the scan and any
                // other text disables it.
                boolean isRunSql = Boolean.valueOf(runSql).booleanValue();
                if(isRunSql){
                    PatchAction[] pa = this.patchActions;
                    for (int i = 0; i < pa.length; i++ ) {
                        if(pa[i] instanceof sqlAction  ){
                            sqlAction sa = (sqlAction)pa[i];
                            if(sa.isApply()){
                                String dstLocation =sa.getParentFilePath(oracleHomePath);
                                dstPath.add(dstLocation);
                            }
                        }
                    }
                    String[] retStr = new String[dstPath.size()];
                    dstPath.toArray(retStr);
                    return retStr;
                }else{
                    return new String[0];
                }
            }else{
                return new String[0];
            }
        }else{
            return new String[0];
        }
    }
    
    /**
     * Get the procedures touched
     * @param oracleHomePath
     * @return the procedures as a single comma-separated string
     */
     public String getProceduresTouched(String oracleHomePath) {
        String cookedPatchID = getCookedPatchID();
        Properties prop = OPatchSessionHelper.getSqlPropertyFromFile(oracleHomePath, cookedPatchID );
        ArrayList procList = new ArrayList();
        ArrayList cleanList = new ArrayList();
        final int maxScreenLength = 74;

        if ( prop != null ) {
            //Check for the RUNSQL property.
            String runSql = prop.getProperty("RUNSQL");
            if ( runSql != null && !runSql.equals("")) {
                boolean isRunSql = Boolean.valueOf(runSql).booleanValue();
                if(isRunSql){
                    //If RUNSQL was set to true, then we are certain SQL scripts will ran.
                    //Check the patchActions list to get the procedures being touched.
                    PatchAction[] pa = this.patchActions;
                    int tempLength = 0;
                    int totalCount = 0;

                    for (int i = 0; i < pa.length; i++ ) {
                        if(pa[i] instanceof sqlprocAction){
                            sqlprocAction spa = (sqlprocAction)pa[i];
                            ArrayList procActionList = spa.getProcedureList();
                            
                            for (int j = 0; j < procActionList.size() ; j++ ) {
                                //Remove duplicates from the list
                                String procedure = (String)procActionList.get(j);
                                // Duplicates are checked against cleanList, which holds the bare
                                // names, because entries in procList may carry a line-break
                                // prefix.
                                if(!cleanList.contains(procedure)) {

                                    cleanList.add(procedure);

                                    // Each new procedure adds its length plus 3 to the running
                                    // width. Example: names of 40 and 35 characters give 43, then
                                    // 81. Since 81 exceeds 74, the second name is emitted after a
                                    // newline and five spaces, and the width restarts at 0 rather
                                    // than at that name's length.
                                    tempLength += procedure.length();
                                    if((j != 0) || (j != procActionList.size()) ||(j==procActionList.size()&&i!=pa.length-1)){ tempLength+=3;}
                                    if(tempLength>maxScreenLength){
                                        StringBuffer buff = new StringBuffer("\n     ");
                                        buff.append(procedure);
                                        procedure = buff.toString();
                                        tempLength = 0;
                                    }
                                    procList.add(procedure);
                                }
                            }
                        }
                    }

                    // ArrayList.toString produces "[A, B]". The brackets are blanked and the
                    // result trimmed, so the caller gets "A, B", and wrapped names keep their
                    // embedded newline.
                    String returnList = procList.toString();
                    returnList = returnList.replace('[',' ');
                    returnList = returnList.replace(']',' ');
                    returnList=returnList.trim();
                    return returnList;
                }else{
                    return "";
                }
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    /**
     * Returns required components first, then optional ones, in a new array; the component objects
     * are the same instances held by this entry.
     */
    public PatchComponent[] getAllComponents() {

        PatchComponent[] reqdComps = this.reqdComponents;
        PatchComponent[] optComps  = this.optComponents;

        PatchComponent[] allComps = new PatchComponent[ reqdComps.length + optComps.length];
        int i;
        for (i=0; i < reqdComps.length; i++) {
            allComps[i] = reqdComps[i];
        }

        for (i=0; i< optComps.length; i++) {
            allComps[i+ reqdComps.length] = optComps[i];
        }
        return allComps;
    }

    /**
     * Builds the copy through the full constructor, so the copy goes through its NextGen PSE check
     * and null defaults. Arrays are copied one level deep: the clone gets new arrays holding the
     * same elements, and filesTouched shares its inner rows. currentAppVerDirs and the checksum
     * File are shared with the original. The cached checksum list and overriding UPIs are not
     * carried over and reload on demand.
     */
    @Override
    public Object clone() {


        String constituentActiveField = this.constituentActiveField;
        boolean isComposite = this.isComposite;
        String compositeFileLocation = this.compositeFileLocation;
        String patchID = this.patchID;
        String id      = this.id;
        String pse      = this.pse;
        String tpse = this.tpse;
        String tripletID = this.tripletID;
        String cookedID = this.cookedID;
        Date appliedDate = this.appliedDate;
        String creationDate = this.creationDate;
        String creationZone = this.creationZone;
        String instanceShutdownMsg = this.instanceShutdownMsg;
        boolean rolling = this.rolling;
        boolean isSqlPatch = this.isSqlPatch;
        String sqlPatchDatabaseStartupMode = this.sqlPatchDatabaseStartupMode;
        boolean isFmwRolling = this.isFmwRolling;
        boolean isFmwFeatureBearing = this.isFmwFeatureBearing;
        boolean rollbackable = this.rollbackable;
        boolean auto = this.auto;
        boolean translatable = this.translatable;
        boolean exitIfPreScriptError = this.exitIfPreScriptError;
        boolean couldBeTranslation=this.couldBeTranslation;

        boolean instanceShutdown = this.isShutdown;
        boolean miniPatchSet = this.miniPatchSet;
        boolean cannotRollback = this.cannotAutoRollback;

        String patchType = this.patchType;
        String patchDesc = this.patchDesc;
        String bundleDesc = this.bundleDesc;
        String patchLanguage = this.patchLanguage;
        String patchModel = this.patchModel;
        String productFamily = this.productFamily;
        String productType = this.producType;
        String relativePatchLocation = this.relativePatchLocation;
        String minOPatchVersion = this.minOPatchVersion;

        Bug[] bugs = this.bugsFixed.clone();
        UpdateComponent[] updateCompsList = this.updateCompsList.clone();
        // Read through getFilesTouched, so any rows computed from a PatchObject are included; the
        // PatchObject branch below passes null instead and lets the clone recompute them.
        String[][] filesTouched = this.getFilesTouched().clone();
        String[] prereqOneOffs = this.prereqOneOffs.clone();
        WLSPatch[] wlsPrereqOneOffs = this.wlsPrereqOneOffs.clone();
        String esysPatchID = this.esysPatchID;
        TargetEntity[] targetEntities = this.targetEntities.clone();
        String[] coreqOneOffs = this.coreqOneOffs.clone();
        String[] overLayOneOffs = this.overLayOneOffs.clone();
        String[] prereqBugs = this.prereqBugs.clone();
        PatchAction[] patchActions = this.patchActions.clone();
        Platform[] suppPlatforms = this.supportedPlatforms.clone();
        String[] executables = this.executables.clone();
        PatchComponent[] reqdComps = this.reqdComponents.clone();
        PatchComponent[] optComps = this.optComponents.clone();
        InterviewContextVar[] interviewList=this.interviewList.clone();
        OPatchFmwDS.DeployDS[] deployList=this.deployList.clone();
        File checksumFile = this.checksum;

        NameVersionPair[] sysList = this.systemComponentList.clone();
        NameVersionPair[] appList = this.applicationShutdownList.clone() ;
        NameVersionPair[] productsList = this.productsList.clone() ;

        // applicationDirs and componentList are copied only when set; an unset one stays null.
        String[] applicationDirs = (this.applicationDirs == null) ? null : this.applicationDirs.clone();

        ArrayList<ParserObject> parser = this.getParserObject();
        String initDateStr = this.initDateStr;
        LinkedList componentList = (this.componentList == null) ? null : (LinkedList)this.componentList.clone();

        OneOffEntry oneOffEntry = null;

        // With a PatchObject, the clone gets empty filesTouched and no parser list, then the same
        // PatchObject and oracleHome, so both lookups fall through to the shared object. Without
        // one, the data is passed in directly and oracleHome is left unset.
        if (this.po != null){
            oneOffEntry = new OneOffEntry(constituentActiveField,
                                 isComposite,
                                 patchID, id, pse, cookedID,
                                 appliedDate, bugs, null, patchActions,
                                 creationZone, creationDate, rollbackable,
                                 prereqOneOffs, wlsPrereqOneOffs, coreqOneOffs, overLayOneOffs,
                                 executables, suppPlatforms,
                                 instanceShutdown, instanceShutdownMsg, rolling,
                                 isSqlPatch, sqlPatchDatabaseStartupMode,
                                 isFmwRolling, isFmwFeatureBearing,
                                 patchType, productFamily, reqdComps,
                                 optComps, sysList, appList,
                                 productType, productsList,
                                 relativePatchLocation, onlinePatch, portalPatch,
                                 miniPatchSet, updateCompsList, deployList, interviewList,
                                 auto, translatable,
                                 patchDesc, bundleDesc, patchModel, patchLanguage,
                                 prereqBugs, couldBeTranslation, null ,
                                 minOPatchVersion, checksumFile, cannotRollback, exitIfPreScriptError, initDateStr, compositeFileLocation, targetEntities,
                                 esysPatchID, tpse, tripletID, applicationDirs,
                                 deleteOldDirectory, componentList , currentAppVerDirs);
            oneOffEntry.setPatchObject(this.po);
            oneOffEntry.setOracleHome(oracleHome);
        }else {
            oneOffEntry = new OneOffEntry(constituentActiveField,
                                 isComposite,
                                 patchID, id, pse, cookedID,
                                 appliedDate, bugs, filesTouched,
                                 patchActions, creationZone,
                                 creationDate, rollbackable,
                                 prereqOneOffs, wlsPrereqOneOffs, coreqOneOffs, overLayOneOffs,
                                 executables, suppPlatforms,
                                 instanceShutdown,
                                 instanceShutdownMsg, rolling,
                                 isSqlPatch, sqlPatchDatabaseStartupMode,
                                 isFmwRolling, isFmwFeatureBearing,
                                 patchType, productFamily, reqdComps,
                                 optComps, sysList, appList,
                                 productType, productsList,
                                 relativePatchLocation, onlinePatch, portalPatch,
                                 miniPatchSet, updateCompsList, deployList, interviewList,
                                 auto, translatable,
                                 patchDesc, bundleDesc, patchModel, patchLanguage,
                                 prereqBugs, couldBeTranslation, parser,
                                 minOPatchVersion, checksumFile, cannotRollback, exitIfPreScriptError, initDateStr, compositeFileLocation, targetEntities, esysPatchID , tpse, tripletID, applicationDirs ,
                                 deleteOldDirectory, componentList, currentAppVerDirs);
        }
        return oneOffEntry;
    }

    public String getInitDateStr() {
        return this.initDateStr;
    }
    
    public void setInitDateStr(String initDateStr) {
        this.initDateStr = initDateStr;
    }

    public String getCompositeFileLocation() {
        return this.compositeFileLocation;
    }

    /**
     * Builds a single debug string. The first fields are appended without separators, then bugs,
     * file-map rows and the non-empty ID lists follow. It reads the arrays without null checks, so
     * it relies on the constructor defaults.
     */
    @Override
    public String toString() {

        StringBuffer buff = new StringBuffer("[OneOffEntry: ");
        buff.append("id= ").append( patchID );
        buff.append( "triplet_id=" ).append( tripletID );
        buff.append( "description= " ).append(patchDesc);
        buff.append( "Patch Model= " ).append(patchModel);
        buff.append( "Language supported= " ).append(patchLanguage);
        buff.append( "Is Auto?= " ).append(isAuto());
        buff.append("Is Translatatble?=").append(isTranslatable());
        buff.append( ", appliedDate= " ).append(appliedDate);
        buff.append( ", isSqlPatch= " ).append(isSqlPatch);
        buff.append( ", sqlPatchDatabasStartupMode= ").append(sqlPatchDatabaseStartupMode);
        buff.append( ", isFmwRolling= ").append(isFmwRolling);
        buff.append( ", isFmwFeatureBearing= ").append(isFmwFeatureBearing);
        buff.append( ", creationDate= " ).append(creationDate);
        buff.append( ", " );

        Object obj = null;
        Bug bug    = null;

        for (int i = 0; i < bugsFixed.length; i++) {
            bug = bugsFixed[i];
            // Each Bug contributes its own toString with nothing between entries; a null element
            // here throws NullPointerException.
            buff = buff.append(bug.toString());
        }
        buff.append( ", " );

        String[ ][ ] filesTouched  = this.getFilesTouched();
        int fEntryLen = (filesTouched !=null)? filesTouched.length: 0;
        String K2 = null, K1 = null;
        
        if (fEntryLen ==0){
            buff.append("\n * Warning: no filemap entries available.");
        }else {
            for (int iFileEntry=0; iFileEntry < fEntryLen; iFileEntry++){
                String[] eachPath = filesTouched[iFileEntry];
                int fPathLen      =  (eachPath !=null)? eachPath.length: 0;
                buff.append("[Files Touched: ");
                // Only two-element rows are printed as name and path; rows of any other length
                // show as an empty "[Files Touched:  ]" block.
                if (fPathLen==2) {
                    K1 = eachPath[0];
                    K2 = eachPath[1];
                    buff.append("name: ").append(K1).append(" , path: ").append(K2);
                }
                buff.append(" ]");
            }
        }
        buff.append(" ]");

        if( prereqOneOffs.length > 0 ) {
            buff.append(" [ Prereq OneOffs: ");
            for(int iter = 0; iter < prereqOneOffs.length ; iter++){
                buff.append(prereqOneOffs[iter]).append(" " );
                }

            buff.append(" ]");
        }

        if( prereqBugs.length > 0 ) {
             buff.append(" [ Prereq Bugs: ");
             for(int iter = 0; iter < prereqBugs.length ; iter++){
                buff.append(prereqBugs[iter]).append(" " );
             }
            
            buff.append(" ]");
        }

        if( wlsPrereqOneOffs.length > 0 ) {
             buff.append(" [ WLS Prereq OneOffs: ");
             for(int iter = 0; iter < wlsPrereqOneOffs.length ; iter++){
                buff.append("[Patch ID=" + wlsPrereqOneOffs[iter].getPatchID() );
                buff.append( " Required=" + wlsPrereqOneOffs[iter].isRequired() );
                buff.append("]   ");
            }

            buff.append(" ]");
        }

        if( targetEntities.length > 0 ) {
             buff.append(" [ Target Entities: ");
             for(int iter = 0; iter < targetEntities.length ; iter++){
                buff.append("[Target Type=" + targetEntities[iter].getTargetType());
                buff.append(" Target Version=" + targetEntities[iter].getTargetVersion() );
                buff.append("] ");
            }

            buff.append(" ]");
        }

        if( coreqOneOffs.length > 0 ) {
            buff.append(" [ Coreq OneOffs: ");
             for(int iter = 0; iter < coreqOneOffs.length ; iter++){
                buff.append(coreqOneOffs[iter]).append(" " );
             }

            buff.append(" ]");
        }

        if( overLayOneOffs.length > 0 ) {
            buff.append(" [ Overlay OneOffs: ");
            for(int iter = 0; iter < overLayOneOffs.length ; iter++){
                buff.append(overLayOneOffs[iter]).append(" " );
             }

            buff.append(" ]");
        }
        return buff.toString();
    }

    /**
     * Equality uses the triplet ID and the patch language, both ignoring case, while hashCode uses
     * the numeric patchID. Two equal entries with different patch IDs break the hash contract. A
     * null triplet ID matches only another null triplet ID.
     */
    public boolean equals (Object o)
    {
        if (o instanceof OneOffEntry)
        {
            String myID      = getTripletID();
            OneOffEntry oneOff = (OneOffEntry) o;
            String itsID     = oneOff.getTripletID();
            String itsLanguage = oneOff.getPatchLanguage();
            String myLanguage = getPatchLanguage();
            if ((myID == null ? itsID == null : myID.equalsIgnoreCase(itsID)) && myLanguage.equalsIgnoreCase(itsLanguage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The hash comes from patchID parsed as an int. Example: "12345" gives 37 * 17 + 12345 =
     * 12974. A null, non-numeric or out-of-int-range ID throws NumberFormatException, which is
     * swallowed, leaving 17.
     */
    public int hashCode ()
    {
        int result = 17;
        String myID = getPatchID();
        int id = 12;
        try {
            id     = Integer.parseInt(myID);
            result = 37 * result + id;
        }
        catch(NumberFormatException e) {
        }

        return result;
    }

    /**
     * Sorts by numeric patch ID when OPatchEnv.isLsinv_patch_id() is set, otherwise by applied
     * date. In either mode the order is ascending, unless the matching OPatchEnv order option
     * equals "desc" ignoring case, in which case the sign is reversed.
     */
    public int compareTo(Object p) {
        if ((p instanceof OneOffEntry)) {

            if (OPatchEnv.isLsinv_patch_id()){
                // order by patch id
                String xPatchID = this.getPatchID();
                String yPatchID = ((OneOffEntry) p).getPatchID();
                int ret = 0;
                try{
                    // Long is used so that patch IDs above the int range still compare
                    // numerically. Example: "9" sorts before "10", where a string comparison would
                    // put it after.
                    long intPatchIDx = Long.parseLong(xPatchID);
                    long intPatchIDy = Long.parseLong(yPatchID);
                    if (intPatchIDx <  intPatchIDy) {
                        ret = -1;
                    }else if(intPatchIDx > intPatchIDy) {
                        ret = 1;
                    }else {
                        ret = 0;
                    }
                }catch(Exception e ){
                    OLogger.printStackTrace(e);
                }
                String sortOption = OPatchEnv.getLsinv_patch_id_order();
                if (0 != sortOption.compareToIgnoreCase("desc")) {
                    return ret;
                }
                if (0 == ret) return 0;
                if (1 == ret) return -1;
                if (-1 == ret) return 1;

            }else{

                Date itsDate = ((OneOffEntry) p).getAppliedDate();
                Date myDate = this.getAppliedDate();
                // Both applied dates must be non-null, which holds for entries given a date at
                // construction or through setAppliedDate.
                int ret = myDate.compareTo(itsDate);
                String sortOption = OPatchEnv.getLsinv_patch_order();
                if (0 != sortOption.compareToIgnoreCase("desc")) {
                    return ret;
                }
                if (0 == ret) return 0;
                if (1 == ret) return -1;
                if (-1 == ret) return 1;
            }

        }
        // Reached when p is not a OneOffEntry, so such an object always sorts after this entry.
        return -1;
    }

    public String[] getOverLayPatchIDs() {
        return overLayOneOffs;
    }

    /**
     * Unions this patch's own overlay IDs with extra IDs found for each of them: the overlays of
     * an installed composite patch of that ID, and the overlays of any composite in oneOffsToApply
     * of that ID. The HashSet drops duplicates and gives no set order. Example: own overlays {A},
     * installed composite A overlays {X}, and composite A being applied overlays {Y} give {A, X,
     * Y} in some order.
     */
    public String[] getTotalOverLayPatchIDs(String oracleHomePath, OneOffEntry[] oneOffsToApply) {

        HashSet trueOverLayPatches = new HashSet();
        //First, get all of the self overlay patches listed in the notes for this patch
        String[] lowerPatchSelfOverlays = this.overLayOneOffs;
        for (int y = 0 ; y < lowerPatchSelfOverlays.length ; y++) {
            trueOverLayPatches.add(lowerPatchSelfOverlays[y]);


            //trying to add all of the overlays of the constituents of any installed composites that the lower patch composite overlays
            //so that they can be dealt with as supersets, rather than in the old "implicit overlay" method
            ArrayList compositeImplicitOverLayPatches = OneOffEntry.getAllOverLaysForCompositePatch(lowerPatchSelfOverlays[y], oracleHomePath);
            for (int z = 0 ; z < compositeImplicitOverLayPatches.size() ; z++) {
                trueOverLayPatches.add(compositeImplicitOverLayPatches.get(z));
            }

            //if the oneoff is overlaying a composite patch, we need to take the extra overlays of
            //it's constituents and add them to the listed overlay to form a larger, complete set
            for (int i = 0 ; i < oneOffsToApply.length ; i++) {
                OneOffEntry oneOff = oneOffsToApply[i];
                // Matching uses getID() with exact, case-sensitive equality, and only composite
                // entries contribute their overlays.
                if (oneOff.getIsComposite() && oneOff.getID().equals(lowerPatchSelfOverlays[y])) {
                    String[] overlays = oneOff.getOverLayPatchIDs();
                    for (int j = 0 ; j < overlays.length ; j++) {
                        trueOverLayPatches.add(overlays[j]);
                    }
                }
            }
        }

        String[] totalOverLayPatchIDs = new String[trueOverLayPatches.size()];
        totalOverLayPatchIDs = (String[])trueOverLayPatches.toArray(totalOverLayPatchIDs);
        return totalOverLayPatchIDs;
    }


    /**
     * Reads the installed patches for oracleHomePath and collects the overlay IDs of each
     * installed composite whose ID equals patchID, in inventory order. A patch that is absent or
     * not composite gives an empty list. Any failure to get read services, including an Error, is
     * rethrown as a RuntimeException with a fixed message.
     */
    public static ArrayList getAllOverLaysForCompositePatch(String patchID, String oracleHomePath) {
        IIPMReadServices readServices;
        try {
        readServices = PrereqSession.getReadServices(oracleHomePath);
        } catch(Throwable e) {
            throw new RuntimeException("Problem loading generic inventory in getAllOverLaysForCompositePatch() function."); 
        }

        OneOffEntry[] installedPatches = readServices.getInstalledPatches();

        ArrayList lowerConstituents = new ArrayList();
        for (int i = 0 ; i < installedPatches.length ; i++) {
            if (installedPatches[i].getID().equals(patchID) && installedPatches[i].getIsComposite()) {
                String[] overlays = installedPatches[i].getOverLayPatchIDs();
                for (int j = 0 ; j < overlays.length ; j++ ) {
                    lowerConstituents.add(overlays[j]);
                }

            }
        }
        return lowerConstituents;
    }

    public void setOverLayPatchIDs(String[] overlays){
        this.overLayOneOffs = overlays;
    }

    public String[] getPrereqPatchIDs() {
        return prereqOneOffs;
    }

    public void setPrereqPatchIDs(String[] prereqs){
        this.prereqOneOffs = prereqs;
    }

    public String[] getPrereqBugIDs(){
        return this.prereqBugs;
    }

    public WLSPatch[] getWlsPrereqPatchIDs() {
        return wlsPrereqOneOffs;
    }
    
    public String getESysPatchID() {
        return esysPatchID; 
    }

    public TargetEntity[] getTargetEntities() {
        return targetEntities;
    }
    
    public String[] getCoreqPatchIDs() {
        return coreqOneOffs;
    }

    public String[] getExecutables() {
        return this.executables;
    }
    
    public Platform[] getSupportedPlatforms() {
        return this.supportedPlatforms;
    }

    public UpdateComponent[] getUpdateComps(){
        return this.updateCompsList;
    }

    public NameVersionPair[] getSystemComponentList(){
        return systemComponentList;
    }

    public NameVersionPair[] getApplicationShutdownList(){
        return this.applicationShutdownList;
    }

    public NameVersionPair[] getProducts(){
        return this.productsList;
    }

    public PatchObject getPatchObject(){
        return this.po;
    }
    
    public void setPatchObject(PatchObject po){
        this.po = po;
    }
   
    /**
     * Returns the stored list when it is non-empty, otherwise the attached PatchObject's list.
     * With neither, the stored value is returned, which can be null or empty.
     */
    public ArrayList<ParserObject> getParserObject(){
        if(this.parserObjects != null && this.parserObjects.size() > 0){
		return this.parserObjects;
	}
	if(po != null){
        	return this.po.getParserObject();
	}
	return this.parserObjects;
    }

    public String getPatchType() {
        return patchType;
    }

    public String getProductFamily() {
        return productFamily;
    }

    public String getProductType(){
        return this.producType;
    }

    public String getCookedPatchID() {
        return cookedID;
    }

    public boolean isInstanceShutdown() {
        return isShutdown;
    }

    public boolean isRolling() {
        return rolling;
    }
    
    public boolean isSqlPatch() {
        return isSqlPatch;
    }

    public String getSqlPatchDatabaseStartupMode() {
        return sqlPatchDatabaseStartupMode;
    }

    public boolean isFmwRolling() {
        return isFmwRolling;
    }
    
    public boolean isFmwFeatureBearing() {
        return isFmwFeatureBearing;
    }
    
    public boolean isOnlinePatch() {
        return onlinePatch;
    }

    public boolean isPortalPatch() {
        return portalPatch;
    }

    public String getInstanceShutdownMessage() {
        return instanceShutdownMsg;
    }

    public PatchComponent[] getIncludedPatchComponents(){
        List<PatchComponent> includePatchComponentList = new LinkedList<PatchComponent>();
        // componentList is set only by the full constructor and is not null-defaulted. Entries
        // built any other way yield an empty result here.
        for(Iterator compIter = (this.componentList == null ? new LinkedList() : this.componentList).iterator(); compIter.hasNext();) {
            PatchComponent pc = (PatchComponent)compIter.next();
            // Excluded components are skipped, and the rest keep componentList order.
            if(!pc.isExcluded()){
                includePatchComponentList.add(pc);
            }
        }
        PatchComponent[] cookedList = new PatchComponent[includePatchComponentList.size()];
        includePatchComponentList.toArray(cookedList);
        return cookedList;
    }

    public PatchComponent[] getRequiredComponents(){
        return this.reqdComponents;
    }

    public boolean isCannotAutoRollbackable() {
            return this.cannotAutoRollback;
    }
    public PatchComponent[] getOptionalComponents(){
        return this.optComponents;
    }

    /**
     * NameVersionPair is a non-static inner class, so it needs an enclosing instance; these
     * factories create pairs bound to this entry for callers that cannot use the
     * enclosing-instance syntax.
     */
    public NameVersionPair getNameVersionPairObject(String name, ArrayList versions){
        return new NameVersionPair(name, versions);
    }

    public NameVersionPair getNameVersionPairObject(String name, ArrayList versions, boolean shutdown){
        return new NameVersionPair(name, versions, shutdown);
    }

    /**
     * Pairs a name with a list of version strings and a shutdown flag. The String constructors
     * wrap one version in a new list, while the ArrayList constructors keep the caller's list, so
     * addVersion also changes that list.
     */
    public class NameVersionPair implements Cloneable {
        private String name;
        private ArrayList version;
        // whether the application is to be brought down
        private boolean shutdown;

        public NameVersionPair( String name, String ver){
            this.name = name;
            this.version = new ArrayList();
            this.version.add(ver);
            this.shutdown = false;
        }

        public NameVersionPair( String name, ArrayList ver){
            this.name = name;
            this.version = ver;
            this.shutdown = false;
        }

        public NameVersionPair( String name, String ver, boolean shutdown){
            this.name = name;
            this.version = new ArrayList();
            this.version.add(ver);
            this.shutdown = shutdown;
        }

        public NameVersionPair( String name, ArrayList ver, boolean shutdown){
            this.name = name;
            this.version = ver;
            this.shutdown = shutdown;
        }

        public String getName(){
            return this.name;
        }

        public ArrayList getVersions(){
            return this.version;
        }

        protected void setName( String val){
            this.name = val;
        }

        protected void setVersions(ArrayList ver){
            this.version = ver;
        }

        protected void addVersion(String ver){
            this.version.add(ver);
        }

        public boolean isShutdown(){
            return this.shutdown;
        }

        @Override
        public Object clone(){
            String name = this.name;
            ArrayList versions = new ArrayList();
            for(int i=0; i<this.version.size(); i++){
                String version = (String)this.version.get(i);
                versions.add(version);
            }
            return new NameVersionPair(name, versions);
        }
    }

    public boolean getIsComposite(){
        return this.isComposite;
    }

    public String getConstituentActiveField(){
        return this.constituentActiveField;
    }
    /**
     * Returns the text after the last comma of constituentActiveField, or the whole field when
     * there is no comma. Example: "111,222,333" gives "333", and "111," gives "". The field must
     * be non-null.
     */
    public String getActiveConstituent() {
        int index = constituentActiveField.lastIndexOf(",");
        if(index == -1) return constituentActiveField;
        return constituentActiveField.substring(index+1);
    }

    public void  setConstituentActiveField(String val){
        this.constituentActiveField = val;
    }

    /**
     * Uses exact, case-sensitive matching against this patch's own overlay list only, and not the
     * composite-expanded set from getTotalOverLayPatchIDs.
     */
    public boolean isOverlay(String patchID){
        String[] overlayIDs = getOverLayPatchIDs();
        for(int i=0; i<overlayIDs.length; i++){
            if( patchID.equals(overlayIDs[i]))
                return true;
        }
        return false;
    }

    /**
     * Parses time with the pattern day, English month abbreviation, year, then time followed by a
     * literal "hrs", in the given zone, and returns epoch milliseconds. A failed parse is logged
     * and gives 0, which getTmpPSENumber turns into "0".
     */
    public long convertToUnixTime(String time, String zone){
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss 'hrs'",Locale.ENGLISH);
        long unixtime=0;
        try{
                // TimeZone.getTimeZone falls back to GMT for an unrecognised zone ID, so a bad
                // zone shifts the result rather than failing.
                df.setTimeZone(TimeZone.getTimeZone(zone));
        }catch(Exception e){
            OLogger.printStackTrace(e);
        }
        
        try{
            unixtime = df.parse(time).getTime();
        }catch(Exception e){
            OLogger.printStackTrace(e);
        }
        return unixtime;
        
    }
    
    //Start of overriding patch related APIs
    
    private Set<String> overridingUPIs = null;
    
    /**
     * Computed on the first call from the composite file location and cached. Later changes to
     * that location are not reflected, and callers receive the cached mutable set itself.
     */
    public Set<String> getOverridingUPIs() {
        if (overridingUPIs != null) {
            return overridingUPIs;
        }
        String [] overridingUPIArray = CompositePatchObject.getOverrideUPIs(getCompositeFileLocation());
        overridingUPIs = new HashSet<String>(Arrays.asList(overridingUPIArray));
        return overridingUPIs;
    }
    
    /**
     * Can be null, for entries built by the shorter constructor or given no directories.
     */
    public String[] getApplicationDirs(){
        return this.applicationDirs;
    }
  
   
    public boolean isDeleteOldDirectory(){
        return deleteOldDirectory;
    }

    /**
     * Returns the shared map itself, the same instance passed to the constructor and handed on to
     * every clone.
     */
    public HashMap<String, String> getCurrentAppVerDirs(){
        return currentAppVerDirs;
    }

    /**
     * Sets the home used by getFilesTouched when it computes rows from the PatchObject; clone
     * copies it only when a PatchObject is attached.
     */
    public void setOracleHome(String oracleHome) {
        this.oracleHome = oracleHome;
    }
}
