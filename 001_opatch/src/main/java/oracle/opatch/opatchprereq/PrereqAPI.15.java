package oracle.opatch.opatchprereq;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.glcm.opatch.common.api.Result;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OPatchSession;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.PrereqSession;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus;
import oracle.opatch.opatchsdk.OPatchAnalysisReport.PrereqStatusForPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PrereqAPI is a collection of patch installation and rollback
 * prerequisites.
 */
public class PrereqAPI
{

  /**
   * This method checks whether the specified oneoffs are installed
   * on the Oracle Home.
   *
   * @param oracleHomePath - Oracle Home Path
   * @param patchIDs       - Array of patch IDs
   * @param installedPatchIDs   - filled with patches that are installed
   * @param notInstalledPatchIDs -filled with patches that are not installed
   * @return - PrereqResult
   */
  public static PrereqResult checkInstalledOneOffs(String oracleHomePath, String[] patchIDs, Vector installedPatchIDs, Vector notInstalledPatchIDs)
  {
    StringBuffer buff = new StringBuffer("PrereqAPI::checkInstalledOneOffs()");
    OLogger.debug(buff);

    PrereqResult resObj = new PrereqResult();

    OneOffEntry[] OHOneOffs = new OneOffEntry[0];

    // Null or empty input returns NOT_EXECUTED before either output vector is touched.
    if(patchIDs == null || patchIDs.length == 0) {
      resObj.setResult(ExecuteStatus.NOT_EXECUTED);
      buff = new StringBuffer("Argument patchIDs is empty");
      OLogger.printlnOnLog(buff.toString());
      resObj.addDetail(buff.toString());
      return resObj;
    }

    for (int i=0; i<patchIDs.length; i++)
    {
      /* In case patchIDs[i] is of the form 9816744_9816777 which may happen
       * if the argument is passed through API and the patch specified is
       * a translation (.lang) file,
       * We need to get its corresponding base patch ID.
       */
      // reset variables
      boolean maybeLang = false;
      // An ID with at least one underscore is treated as a possible translation ID. The caller's
      // patchIDs array is overwritten in place with inputs[1] from the filemap lookup, so the
      // caller and every later step here see the replaced ID.
      StringTokenizer tk2 = new StringTokenizer(patchIDs[i], "_");
      if (tk2 != null){
        int noTokens = tk2.countTokens();
        if (noTokens >= 2){
          maybeLang = true;
        }
      }
      if (maybeLang) {
        String[] inputs = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchIDs[i], true);
        patchIDs[i] = inputs[1];
      }
      // reset variables
      maybeLang = false;

    }

    try
    {
      // If this throws, OHOneOffs stays the empty array. Every requested patch then lands in
      // notInstalledPatchIDs, and the result ends as FAILED, not NOT_EXECUTED. The exception
      // detail is still attached.
      OHOneOffs = getInstalledOneOff(oracleHomePath);
    }
    catch(Throwable t)
    {
      buff = new StringBuffer("Throwable occured: "+t.getMessage());
      OLogger.printlnOnLog(buff.toString());

      OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      resObj.setResult(ExecuteStatus.NOT_EXECUTED);
      resObj.addDetail(re);
    }


    for (int pIter=0; pIter < patchIDs.length; pIter++)
    {
      boolean thisPatchIsPresent = false;
      for(int oIter=0; oIter < OHOneOffs.length; oIter++)
      {
        // IDs are matched by exact, case-sensitive string equality. An ID listed twice in patchIDs
        // is added twice to whichever vector it falls in.
        if ( (OHOneOffs[oIter].getID()).equals(patchIDs[pIter]) )
        {
          thisPatchIsPresent = true;
          installedPatchIDs.add(patchIDs[pIter]);
          break;
        }
      }

      if(!thisPatchIsPresent)
      {
        // Skip processing this patch, if it is not present in the Oracle Home
        buff = new StringBuffer("Skipping patch "+patchIDs[pIter]);
        buff.append(" as it is not present in the Oracle Home.\n");
        OLogger.printlnOnLog(buff.toString());

        notInstalledPatchIDs.add(patchIDs[pIter]);
      }
    }

    // The vector is never cleared here, so any entries the caller put in it beforehand also make
    // the check fail.
    if(notInstalledPatchIDs.size() > 0)
    {
      resObj.setResult(ExecuteStatus.FAILED);
      buff = new StringBuffer("\nPatches not installed are:\n");
      buff.append(notInstalledPatchIDs.toString());
      OLogger.printlnOnLog(buff.toString());
      if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
        //this error message should not get thrown on a non-prereq session
        ZOPErrorMessage.printErrorMessage(30);
      }
      resObj.addDetail(buff.toString());
      // to continue on prereq failure, updates prereqResultsMap with "failed" for installedPatchIDs as not_installed
      if (OPatchEnv.isContinueOnPrereqFailure()) {
        // With continue-on-failure, each patch that is present is also reported as FAILED for this
        // check, so the report matches the overall result.
        for (int i = 0; i < installedPatchIDs.size(); i++) {
          String patchId = (String)installedPatchIDs.elementAt(i);
          OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_INSTALLED_ONE_OFFS, resObj, PrereqStatusForPatch.FAILED);
        }
      }
    }
    else
    {
      buff = new StringBuffer("\nAll the specified patches are present in the Oracle Home.");
      OLogger.verbose(OPatchSession.PREREQ, buff);

      resObj.setResult(ExecuteStatus.PASSED);
    }
    return resObj;
  }

  /**
   * Checks whether a specified OracleHomePath is good for OPatch to work.
   *
   * @param path - OracleHomePath
   * @return PrereqResult - result
   */

  public static PrereqResult isOHPathOK(String path)
  {
    OLogger.debug(new StringBuffer("PrereqAPI::isOHPathOK()"));
    File fp = new File(path);

    // Existence is checked before absoluteness. A missing relative path is reported as not found.
    // An existing relative path is resolved against the working directory and then rejected below.
    if( !fp.exists() )
    {
      StringBuffer buff = new StringBuffer("OPatch cannot find ORACLE_HOME (\"");
      buff.append(path).append("\")");
      OLogger.debug(buff);
      PrereqResult resObj = new PrereqResult();
      resObj.addDetail(buff.toString());
      resObj.setResult(ExecuteStatus.FAILED);
      return resObj;
    }
    // Log the actual path used.
    OLogger.justlog(OLogger.INFO, "Checking if the Oracle Home "+fp.getAbsolutePath()+" is good for OPatch to work.");

    if (!fp.isAbsolute())
    {
      StringBuffer buff = new StringBuffer("\nOracle Home Path specified is relative path.");
      buff.append("\nOPatch cannot work with relative Oracle Home Paths, please specify the absolute path to Oracle Home.");
      OLogger.debug(buff);
      PrereqResult resObj = new PrereqResult();

      resObj.addDetail(buff.toString());
      resObj.setResult(ExecuteStatus.FAILED);
      return resObj;
    }

    PrereqResult resObj = new PrereqResult();
    resObj.setResult(ExecuteStatus.PASSED);
    OLogger.debug(new StringBuffer("Prereq isOHPathOK passed"));
    return resObj;
  }


  /**
   * Checks whether the OUI version is applicable for this OPatch Version
   * @return PrereqResult - result
   */

  public static PrereqResult isOUIVersionApplicableForOPatch(String opatchVersion, String oracleHomePath)
  {

    StringBuffer buff = new StringBuffer("PrereqAPI::isOUIVersionApplicableForOPatch()");
    OLogger.debug(buff);

    PrereqResult resObj = new PrereqResult();

    String ouiVersion=OPatchSDK.getOUIVersion();

    // split takes a regex, so the dot is escaped. Both versions need at least two parts, because
    // the failure path builds major.minor from the OUI version.
    String[] ouiVerParts = ouiVersion.split("\\.");
    String[]  opatchVerParts = opatchVersion.split("\\.");

    if (ouiVerParts.length < 2 || opatchVerParts.length < 2){
      buff = new StringBuffer("\nThe version format of OUI/OPatch is not right. Please check OUI and OPatch versions.");
            OLogger.debug(buff);
            resObj.addDetail(buff.toString());
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            return resObj;
    }

    boolean majorNumberMatched = ouiVerParts[0].compareTo(opatchVerParts[0]) == 0;

        if (majorNumberMatched)
    {
      resObj.setResult(ExecuteStatus.PASSED);
      OLogger.debug(new StringBuffer("Prereq isOUIVersionApplicableForOPatch passed."));
        }
        else
    {
      String tempOuiVer = ouiVerParts[0] + "." + ouiVerParts[1];

      buff = new StringBuffer("\n");
            buff.append("OPatch Version : " + opatchVersion);
            buff.append("\n  OUI  Version : " + ouiVersion);
            buff.append("\nThe OPatch version is not applicable for current OUI version.");

            OLogger.debug(buff);
            resObj.addDetail(buff.toString());
            resObj.setResult(ExecuteStatus.FAILED);

            // The XML lookup only adds advice to an already FAILED result. Any error in it,
            // including a missing resource, an entry without attributes or a missing attribute, is
            // only logged. Advice already added stays, and the result stays FAILED.
            try
            {
        // The resource name is relative, so it is resolved in this class's package.
        InputStream istream = (new PrereqAPI()).getClass().getResourceAsStream("opatch_oui_applicable_version.xml");
        if (istream == null)
              {
                StringBuffer sb = new StringBuffer("Cannot load file\"");
          sb.append("opatch_oui_applicable_version.xml");
          sb.append("\".");
                throw new RuntimeException(sb.toString());
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();

        Document doc = db.parse(istream);
        Node root    = doc.getDocumentElement();
        NodeList versionList = root.getChildNodes();

        for(int i=0; i<versionList.getLength(); i++)
              {
          Node versionNode = versionList.item(i);
          String name = versionNode.getNodeName();
          // This skips the whitespace text between elements. Any other non-element node has no
          // attributes and ends the lookup through the exception below.
          if(name.equals("#text")) continue;

          NamedNodeMap attrs = versionNode.getAttributes();

                if(attrs == null)
                {
                  throw new RuntimeException("Unable to parse opatch/oui compatible version file");
                }
          Node ouiVerNode  = attrs.getNamedItem("oui");
          String ouiVersion1 = ouiVerNode.getNodeValue();

          Node opatchVerNode = attrs.getNamedItem("opatch");
          String opatchVersion1 = opatchVerNode.getNodeValue();

          Node releaseVerNode = attrs.getNamedItem("rel_ver");
          String release_version = releaseVerNode.getNodeValue();

          // Every entry whose oui value matches adds its own advice line.
          if (tempOuiVer.equals(ouiVersion1))
          {
            StringBuffer buff1 = new StringBuffer("\nSince OUI Version starts with ");
            buff1.append(ouiVersion1);
            buff1.append(", Please go to 'My Oracle Support' and get right OPatch ");
            buff1.append(opatchVersion1);
            buff1.append(" based on patch 6880880, release version ");
            buff1.append(release_version);
            buff1.append(" and appropriate platform.");

            OLogger.debug(buff1.toString());
            resObj.addDetail(buff1.toString());
          }
        }
      }catch(Exception e)
      {
        OLogger.debug("Exception occured: "+ e.getMessage());
      }
    }

    return resObj;
  }

  /**
   * Checks whether there are multiple translation patches for the same patch specified by user.
   *
   * @param oracleHomePath - Oracle Home Path
   * @param patchObjects   - Array of PatchObjects
   * @return - PrereqResult
   */
  public static PrereqResult checkMultipleTranslationPatches(String oracleHomePath, PatchObject[] patchObjects) {
      StringBuffer buff = new StringBuffer("PrereqAPI::checkMultipleTranslationPatches()");
      OLogger.debug(buff);
      PrereqResult resObj = new PrereqResult();
      if (patchObjects == null) {
        resObj.setResult(ExecuteStatus.FAILED);
        buff = new StringBuffer("Input list of PatchObjects are 'null'.");
        resObj.addDetail(buff.toString());
        return resObj;
      }

      ArrayList translationIDs = new ArrayList();
      ArrayList duplicates = new ArrayList();
      boolean duplicateFound = false;
      for (int i = 0; i < patchObjects.length; i++) {
        // Only translation patches are counted, keyed by original patch ID. Three translations of
        // 101 yield the duplicate list [101], because each ID is recorded once. An empty array
        // passes.
        if ((patchObjects[i].getPatchInventory()).mayBeTranslation()) {
          String patchID = patchObjects[i].getOriginalPatchID();
          if (translationIDs.contains(patchID)) {
            // check duplicate already exists in duplicates list or not
            if (!duplicates.contains(patchID)){
              duplicateFound = true;
              duplicates.add(patchID);

            }
          }
          translationIDs.add(patchID);
        }
      }
      if (!duplicateFound) {
        resObj.setResult(ExecuteStatus.PASSED);
      }
      else {
        resObj.setResult(ExecuteStatus.FAILED);
        resObj.addDetail("The following patch(es) have multiple language translation molecules.\n");
        resObj.addDetail(duplicates.toString());
        resObj.addDetail("\nPlease make sure that there is only one translation molecule given to OPatch for the specified patch(es) in a session.");
      }
      return resObj;
    }

  /**
   * This method checks whether the input patch's model and OH's model are the same.
   *
   * @param oracleHomePath - Oracle Home Path
   * @param patchObjects   - Array of PatchObjects
   * @return - PrereqResult
   */
  public static PrereqResult checkPatchingModel(String oracleHomePath, PatchObject[] patchObjects){

    StringBuffer buff = new StringBuffer("PrereqAPI::checkPatchingModel()");
        OLogger.debug(buff);
        PrereqResult resObj = new PrereqResult();
        if(patchObjects == null)
        {
          resObj.setResult(ExecuteStatus.FAILED);
          buff = new StringBuffer("Input list of PatchObjects are 'null'.");
          resObj.addDetail(buff.toString());
          return resObj;
        }
        int homePatchModel = PatchingModel.returnModelCode(oracleHomePath);
        StringBuffer failedPatches = new StringBuffer("");
        List<String> failedPatchesList = new ArrayList<String>();

        for(int i=0; i<patchObjects.length; i++){
          String modelType = patchObjects[i].getPatchInventory().getPatchModel();
          int modelCode = PatchingModel.getModelCodeRep(modelType);
          // A model mismatch fails the patch outright.
          if (modelCode != homePatchModel){
            failedPatches.append(" ");
            failedPatches.append(patchObjects[i].getPatchID());
            failedPatchesList.add(patchObjects[i].getPatchID());
          }
          else if(homePatchModel == 2)
          {
            // singleton patches are not accepted in this home model
            if ("singleton".equals(patchObjects[i].getPatchType()))
            {
              failedPatches.append(" ");
              failedPatches.append(patchObjects[i].getPatchID());
              failedPatchesList.add(patchObjects[i].getPatchID());
            }
          }
        }

        // Any failure returns here. Only the failing patches are reported as FAILED under
        // continue-on-failure.
        if(!failedPatches.toString().equals(""))
        {
          String msg = OLogger.getString("OUI-67640",new Object[]{oracleHomePath,PatchingModel.getModelType(homePatchModel),failedPatches.toString()});
          resObj.setResult(ExecuteStatus.FAILED);
          resObj.addDetail(msg);
          // to continue on prereq failure , updates prereqResultsMap with "failed" status instead of "passed"
          if (OPatchEnv.isContinueOnPrereqFailure()) {
            Iterator<String> itr = failedPatchesList.iterator();
            while (itr.hasNext()) {
              String patchId = (String)itr.next();
              OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCHING_MODEL, resObj, PrereqStatusForPatch.FAILED);
            }
          }
          return resObj;
        }
        // Reached only when no patch failed, including an empty array, so the result is PASSED.
        if (resObj.getResult() != ExecuteStatus.FAILED)
          {
          resObj.setResult(ExecuteStatus.PASSED);
        } else if (OPatchEnv.isContinueOnPrereqFailure()) {
          for (PatchObject po:patchObjects) {
            OUSession.addPrereqResultForPatchesToReport(po.getPatchID(), OPatchPatchPrereq.CHECK_PATCHING_MODEL, resObj, PrereqStatusForPatch.FAILED);
          }
        }
        return resObj;

  }

  /**
   * Returns the elements of x whose name and version both equal some element of y. An x element is
   * added once per matching y element, so duplicates in y give duplicates in the result. If either
   * array is null, the list is empty.
   */
  private static ArrayList findIntersectionComps(PatchComponent[] x, PatchComponent[] y)
  {
    ArrayList intersect = new ArrayList();

    if(x == null && y == null) return intersect;

    if(x == null || y == null) return intersect;

    for(int i=0; i<x.length; i++) {
      for(int j=0; j<y.length; j++) {
          if( ((x[i].getName()).equals(y[j].getName())) &&
              ((x[i].getVersion()).equals(y[j].getVersion())) )
          {
            intersect.add(x[i]);
          }
      }
    }
    return intersect;
  }

  /**
   * Checks whether none of the components declared in the patch is required
   * or needs to be processed for this OracleHome.
   *
   * @param oracleHomePath
   * @param patchObject
   * @return true if the patch has nothing to apply; false otherwise or on error
   */
  public static boolean isNoOpPatch(String oracleHomePath, PatchObject patchObject)
  {
    try
    {
      IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
      Map <PatchComponent, PatchComponentCheckResult> analyzed = readServices.analyzePatchComponents(patchObject, OPatchEnv.isNRollback());
      Set<Map.Entry<PatchComponent,PatchComponentCheckResult>> entrySet = analyzed.entrySet();
      Iterator <Map.Entry<PatchComponent,PatchComponentCheckResult>> itr      = entrySet.iterator();

      while(itr.hasNext())
      {
        Map.Entry<PatchComponent,PatchComponentCheckResult> entry = itr.next();
        // One required component, or one that needs processing, makes the patch not a no-op. An
        // empty analysis yields true.
        if(entry.getKey().isRequired() || entry.getValue().getResult().isProcessComponent())
           return false;
      }
    }
    catch(Throwable t) {
      // Any error counts as not a no-op, so a patch is never skipped because its analysis failed.
      return false;
    }
    return true;
  }

  /**
   * Checks whether none of the analyzed components of the patch needs processing.
   * @param oracleHomePath
   * @param patchObject
   * @return true if every analyzed component needs no processing; false if there
   *         are none, one needs processing, or on error
   */
  public static boolean isAllComponentsNotRequiredToProcess(String oracleHomePath, PatchObject patchObject)
  {
    // Starts false, so an empty analysis returns false, unlike isNoOpPatch. It stops at the first
    // component that needs processing.
    boolean isAllComponentNotProcess = false;

    try
    {
      IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
      Map <PatchComponent, PatchComponentCheckResult> analyzed = readServices.analyzePatchComponents(patchObject, OPatchEnv.isNRollback());
      Set<Map.Entry<PatchComponent,PatchComponentCheckResult>> entrySet = analyzed.entrySet();
      Iterator <Map.Entry<PatchComponent,PatchComponentCheckResult>> itr      = entrySet.iterator();

      while(itr.hasNext())
      {
        Map.Entry<PatchComponent,PatchComponentCheckResult> entry = itr.next();

        if(entry.getValue().getResult().isProcessingNotRequired())
        {
          isAllComponentNotProcess = true;
        }
        else
        {
          isAllComponentNotProcess = false;
          break;
        }
      }
    }
    catch(Throwable t) {
      return false;
    }
    return isAllComponentNotProcess;
  }

    /**
     * Checks whether any required component of the patch is not found in the
     * Oracle Home or has a version mismatch.
     *
     * @param oracleHomePath Oracle Home Path
     * @param patchObject PatchObject
     * @param missingRequiredComps a vector to be filled if there is a missing required component.
     * @return true if a required component is missing.
     */
    public static boolean isRequiredComponentMissing(String oracleHomePath, PatchObject patchObject, Vector missingRequiredComps)
    {
       String patchID = patchObject.getPatchID();

       StringBuffer buff = new StringBuffer("Check if patch ");
       buff.append(patchID).append(" required a component that is not in OH.");
       OLogger.debug(buff);

       boolean compMissing = false;
       // If analysis throws partway, the vector keeps what was added so far, and the method
       // returns the flag as it stood.
       try
       {
         IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
         Map <PatchComponent, PatchComponentCheckResult> analyzed = readServices.analyzeRequiredPatchComponents(patchObject, OPatchEnv.isNRollback());
         Set<Map.Entry<PatchComponent,PatchComponentCheckResult>> entrySet = analyzed.entrySet();
         Iterator <Map.Entry<PatchComponent,PatchComponentCheckResult>> itr      = entrySet.iterator();
         while(itr.hasNext())
         {
           Map.Entry<PatchComponent,PatchComponentCheckResult> entry = itr.next();
           Result checkResult = entry.getValue().getResult();
           // Only not-found and version-mismatch results count as missing. Every other result is
           // skipped.
           if(!checkResult.isErrNotFound() && !checkResult.isVersionMismatch())
             continue;
           compMissing = true;
           OLogger.debug("Required Component is "+checkResult.toString()+entry.getValue().getDetails());
           missingRequiredComps.add(entry.getKey());
         }
       }
       catch(Throwable t) {
         // the error is not passed back to the caller
         RuntimeException e = new RuntimeException(t.getMessage());
         e.setStackTrace(e.getStackTrace());
       }

       return compMissing;
   }

    private static boolean checkOUI(String oh) {
      return true;
    }

  /**
   * This function ensures that patches that are supersets and subsets of each other
   * are not rolled back at the same time. The superset relation is found by
   * ConflictHandler.isBugSuperset.
   * @param oracleHomePath
   * @param oneoffs
   * @return PrereqResult
   */
  public static PrereqResult  checkSupersetRollbacks(String oracleHomePath, OneOffEntry[] oneoffs) {

    StringBuffer buff = new StringBuffer("PrereqAPI::checkSupersetRollbacks()");
    OLogger.debug(buff);

    buff = new StringBuffer("OPatch does not allow rollback of superset-subset patches together.\n");
    PrereqResult resObj = new PrereqResult();

    // A single patch always passes. An empty array also ends as PASSED, because the loops do not
    // run.
    if (oneoffs != null && oneoffs.length == 1){
      //if there is no more than 1 patch to be rolled back, it'll never return "fail" status
      resObj.setResult(ExecuteStatus.PASSED);
      return resObj;
    }
    // compare patches to be rolledback with each other
    for (int i=0; i < oneoffs.length; i++) {

      OneOffEntry curOneOff = oneoffs[i];

      // Every ordered pair is tested, so a pair is checked in both directions. Two patches that
      // are supersets of each other produce two messages.
      for (int j=0; j<oneoffs.length; j++) {
        if (j != i) {
          OneOffEntry consideredOneOff = oneoffs[j];
          String[] bugsFirstOneOff = curOneOff.getBugIDsFixed();
          String[] bugsThatSuperset = new String[1]; // dummy
          OneOffEntry[] toPatch = new OneOffEntry[]{consideredOneOff};
          ConflictHandler conflictHandler = new ConflictHandler(true, true, true, true);

          try {
            if (conflictHandler.isBugSuperset(toPatch, bugsFirstOneOff, bugsThatSuperset)) {
              resObj.setResult(ExecuteStatus.FAILED);

              buff.append("Patch \""+ curOneOff.getID() + "\" is a superset of Patch \""+  consideredOneOff.getID() + "\".");
              buff.append("\n");
            }
          } catch (Exception e) {
            OLogger.printStackTrace(e);
            resObj.setResult(ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e.getMessage());
            return resObj;
          }
        }
      }
    }

    if (resObj.getResult() != ExecuteStatus.FAILED) {
      // if all checks passed and nothing has failed
      resObj.setResult(ExecuteStatus.PASSED);
      return resObj;
    }

    // The collected superset messages are attached only when the result is FAILED.
    resObj.addDetail(buff.toString());
    return resObj;
  }


  /**
  * Records the distinct, non-empty patch IDs to be rolled back and then
  * checks the apply dependents of the given oneoffs.
  *
  * @param oracleHomePath -
  * @param oneOffs -
  * @param rollbackPatchIDList
  * @return PrereqResult
  */
  public static PrereqResult checkPatchApplyDependents(String oracleHomePath, OneOffEntry[] oneOffs, String[] rollbackPatchIDList)
  {
    ArrayList patchIds = new ArrayList();

    for(int i=0; i<rollbackPatchIDList.length; i++)
    {
      // IDs are trimmed, empty ones are dropped, and duplicates are removed with first-seen order
      // kept. [" 101", "101", "", "102"] becomes [101, 102].
      String id= rollbackPatchIDList[i].trim();
      if(id!=null && !id.equals("") && !patchIds.contains(id))
        patchIds.add(id);
    }

    // The list is stored in OPatchEnv before the two-argument check runs, so it is in place during
    // that check.
    OPatchEnv.setToBeRolledBackPatchIDs(patchIds);

    PrereqResult resObj = checkPatchApplyDependents(oracleHomePath, oneOffs);
    return resObj;
  }

}
