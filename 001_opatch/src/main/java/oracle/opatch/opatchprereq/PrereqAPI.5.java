package oracle.opatch.opatchprereq;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import oracle.opatch.Applicable;
import oracle.opatch.ArchiveAction;
import oracle.opatch.MakeAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchProperty;
import oracle.opatch.OPatchSession;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.Rules;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchactions.portalAction;
import oracle.opatch.opatchactions.sqlAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

public class PrereqAPI {
    /**
     * Iterates through each patch location passed to it and verifies 1. the location is a valid directory
     * 2. the actions and inventory files exist and are readable 3. all files of the patch are readable
     * 4. if a custom scripts path exists, it is a directory and its pre and post scripts are readable
     *
     * @param patchLocation
     */
    public static PrereqResult checkPatchShipHome(String patchLocation[]) {
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff = new StringBuffer(
                "PrereqAPI::checkPatchShipHome()");
        OLogger.debug(buff);

        // The first location that fails checkPath ends the whole check with NOT_EXECUTED. Later
        // locations are never examined, and that status replaces any FAILED already recorded for
        // earlier locations, although their details stay in resObj.
        for (int i = 0; i < patchLocation.length; i++) {
            if (!checkPath(patchLocation[i])) {
                // patch does't exist
                buff = new StringBuffer(
                        "Patch Location does not exists.");
                buff.append(patchLocation[i]);
                OLogger.printlnOnLog(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(buff.toString());
                return resObj;
            }

            // check if this is a directory
            File pLoc = new File(patchLocation[i]);
            if (pLoc.isDirectory()) {

                String actionsPath = PatchObject.getNonXMLActionFilePath(patchLocation[i]);
                String xmlActionsPath = PatchObject.getActionFilePath(patchLocation[i]);
                File actionsFile = new File(actionsPath);
                File xmlActionsFile = new File(xmlActionsPath);

                // Neither the plain nor the XML actions file exists, so the inner test always
                // holds and the message names the XML path.
                if (! actionsFile.exists() && ! xmlActionsFile.exists()) {
                    if (! xmlActionsFile.exists()) {
                        actionsPath = xmlActionsPath;
                    }
                    buff = new StringBuffer(
                            actionsPath +" does not exists.");
                    OLogger.printlnOnLog(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    resObj.addDetail(buff.toString());
                } else {

                    // When both files exist the XML one is preferred, and only its readability is
                    // checked. An unreadable plain file beside a readable XML one goes unnoticed.
                    if (xmlActionsFile.exists()) {
                        actionsPath = xmlActionsPath;
                        actionsFile = xmlActionsFile;
                    }

                    if (!actionsFile.canRead()) {

                        buff = new StringBuffer(
                                actionsPath +" is not readable");
                        OLogger.printlnOnLog(buff.toString());
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        resObj.addDetail(buff.toString());
                    } else {
                        buff = new StringBuffer("\nFile \"");
                        buff.append(actionsPath);
                        buff.append("\" is readable.");

                        OLogger.verbose(OPatchSession.PREREQ, buff);
                    }
                }
                // check the inventory file, preferring the XML one when it exists

                String inventoryPath = PatchObject.getNonXMLInventoryFilePath(patchLocation[i]);
                // Same rule as for the actions file. When both inventory files are missing the
                // message names the XML path, and when both exist only the XML one is tested.
                String xmlInventoryPath = PatchObject.getInventoryFilePath(patchLocation[i]);
                File inventoryFile = new File(inventoryPath);
                File xmlInventoryFile = new File(xmlInventoryPath);

                if (!inventoryFile.exists() && !xmlInventoryFile.exists()) {
                    if (! xmlInventoryFile.exists()) {
                        inventoryPath = xmlInventoryPath;
                    }
                    buff = new StringBuffer(inventoryPath + " does not exists.");
                    OLogger.printlnOnLog(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    resObj.addDetail(buff.toString());

                } else {
                    if (xmlInventoryFile.exists()) {
                        inventoryPath = xmlInventoryPath;
                        inventoryFile = xmlInventoryFile;
                    }
                    if (!inventoryFile.canRead()) {
                        buff = new StringBuffer(inventoryPath + " does not exists.");
                        OLogger.printlnOnLog(buff.toString());
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        resObj.addDetail(buff.toString());
                    } else {
                        buff = new StringBuffer("\nFile \"");
                        buff.append(inventoryPath);
                        buff.append("\" is readable.");

                        OLogger.verbose(OPatchSession.PREREQ, buff);
                    }
                }
               // allFilesAreReadable has already set FAILED and added the exception text as a
               // detail. Here only a log line is added, so the detail list is not duplicated.
               if(!allFilesAreReadable(patchLocation[i], resObj)){
                  OLogger.printlnOnLog("Patch has files that can not be accessed");
                  resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
              }

                buff = new StringBuffer(patchLocation[i]);
                buff.append(File.separator);
                buff.append(PrereqResource.CUSTOM_SCRIPTS_PATH);
                File pLocCustomScripts = new File(buff.toString());
                // The custom scripts directory is optional. If it is absent nothing is checked,
                // and a missing pre or post script is only logged, never a failure. Only a script
                // that exists but cannot be read fails the check.
                if (pLocCustomScripts.exists() && pLocCustomScripts.isDirectory()) {
                    String prePath = buff.toString() + File.separator + PrereqResource.getPreScriptFileName();
                    String postPath = buff.toString() + File.separator + PrereqResource.getPostScriptFileName();

                    File preFile = new File(prePath);
                    if (preFile.exists()) {
                        if (!preFile.canRead()) {
                            buff = new StringBuffer(prePath + " is not readable");
                            OLogger.printlnOnLog(buff.toString());
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            resObj.addDetail(buff);
                        } else {
                            buff = new StringBuffer("\nScript \"");
                            buff.append(prePath);
                            buff.append("\" exists and is readable.");
                            OLogger.verbose(OPatchSession.PREREQ, buff);
                        }
                    } else {
                        buff = new StringBuffer("\nThere is no pre script.");
                        buff.append(" Patch doesnot perform any pre actions.");
                        OLogger.verbose(OPatchSession.PREREQ, buff);
                        OLogger.printlnOnLog("Script does not exists : " + prePath);
                    }

                    File postFile = new File(postPath);
                    if (postFile.exists()) {
                        if (!postFile.canRead()) {
                            buff = new StringBuffer(postPath +
                                    " is not readable");
                            OLogger.printlnOnLog(buff.toString());
                            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                            resObj.addDetail(buff);
                        } else {
                            buff = new StringBuffer("\nScript \"");
                            buff.append(postPath);
                            buff.append("\" exists and is readable.");
                            OLogger.verbose(OPatchSession.PREREQ, buff);
                        }
                    } else {
                        buff = new StringBuffer("\nThere is no post script.");
                        buff.append(" Patch doesnot perform any post actions.");
                        OLogger.verbose(OPatchSession.PREREQ, buff);
                        OLogger.printlnOnLog("Script does not exists : " +
                                postPath);
                    }
                } else if (pLocCustomScripts.exists() && !pLocCustomScripts.isDirectory()) {
                    // if in the patch it was already a file then flag
                    // an error
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    buff = new StringBuffer(
                            pLocCustomScripts.getAbsolutePath());
                    buff.append(" path is not a directory");

                    OLogger.printlnOnLog(buff.toString());
                    resObj.addDetail(buff.toString());
                }
            } else {
                // A location that exists but is not a directory is recorded as FAILED. The loop
                // then goes on to the next location instead of returning.
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                buff = new StringBuffer(patchLocation[i]);
                buff.append(" is not a valid directory");

                OLogger.printlnOnLog(buff.toString());
                resObj.addDetail(buff.toString());
            }
        }

        // FAILED from any check on any location makes the whole result FAILED. The result becomes
        // PASSED only if nothing set FAILED.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {

            buff = new StringBuffer("\nSpecified Patch Shiphome is valid.");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            // Setting the result explicitly to PASSED here
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkPatchShipHome Passed"));
        } else {
            // Error message 43 is printed only in a prereq session. Other session types get only
            // the result and its details.
            if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                ZOPErrorMessage.printErrorMessage(43);
            }
        }

        return resObj;
    }

    /**
     * Returns false, and records FAILED plus the exception message as a detail on resObj, when the
     * tree under patchLocation has an entry that is not readable.
     */
    private static boolean allFilesAreReadable(String patchLocation, PrereqResult resObj) {
        try{
          getAllFiles(patchLocation);
          return true;
        }catch(Exception e){
          StringBuffer buff = new StringBuffer(e.getMessage());
          OLogger.printlnOnLog(buff.toString());
          resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
          resObj.addDetail(buff.toString());
          return false;
        }
    }

    // Walks the directory tree and throws on the first existing file that is not readable
    private static void getAllFiles(String dirPath)
        throws Exception
    {

      File directory = new File(dirPath);

      File[] fList = directory.listFiles();
      for(File file : fList){
          // A directory's readability is checked before the method descends into it. An unreadable
          // subdirectory therefore throws here rather than being listed.
          if (file.exists() && !file.canRead())
            throw new Exception("Please check patch for file permissions.");

          if(file.isDirectory()){
            getAllFiles(file.getAbsolutePath());
          }
      }
    }

    /**
     * Checks, for the actions of the given OneOffEntry, whether the required commands 1. Fuser 2. Archive 3. Make
     * 4. Mkpatch 5. SQL*Plus 6. PTLPatch are available for that platform
     *
     * @param oracleHomePath
     * @param oneOff
     * @param executables
     */
    public static PrereqResult checkSystemCommandAvailable(
            String oracleHomePath, OneOffEntry oneOff,
            String executables[]
    ) {
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff = new StringBuffer(
                "PrereqAPI::checkSystemCommandAvailable()");
        OLogger.debug(buff);

        PatchAction actions[] = oneOff.getPatchActions();
        // The has flags start true, so a command the patch does not need can never be reported as
        // missing. Only a needed command can turn its flag false.
        boolean needArchive = false, needSqlplus = false,
                needPtlPatch = false,
                needMake = false, needFuser = false, needMkPatch = false,
                hasSqlplus = true, hasArchive = true, hasPtlPatch = true,
                hasMake = true, hasFuser = true, hasMkPatch = true;

        // First check if fuser is required
        needFuser = Rules.shouldSearchOrInvokeFuser(executables);

        // Now go through all the actions
        for (int i = 0; i < actions.length; i++) {
            PatchAction pa = actions[i];
            // Archive and make commands are required only on non-Windows platforms. On Windows
            // these action types add no requirement.
            if ((pa instanceof ArchiveAction) && !OPatchEnv.isWindows()) {
                needArchive = true;
            } else if ((pa instanceof MakeAction) && !OPatchEnv.isWindows()) {
                needMake = true;
            } else if (pa instanceof hotpatchAction) {
                // The needMkPatch flag is assigned, not OR-ed, for each hotpatch action. It is set
                // from Rules.isMkPatchRequired() each time, and every hotpatch action also needs
                // sqlplus.
                needMkPatch = Rules.isMkPatchRequired();
                needSqlplus = true;
            } else if (pa instanceof sqlAction ||
                    pa instanceof sqlprocAction) {
                needSqlplus = true;
            } else if (pa instanceof portalAction) {
                needPtlPatch = true;
            }
        }


        // For each command that is needed, check whether it is available

        OPatchProperty opp = new OPatchProperty();
        String cmd = "";
        boolean cmdNotFound = false;

        if (needFuser) {
            hasFuser = opp.hasFuserCommand();

            buff = new StringBuffer("\nFuser command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }

        if (needArchive) {
            hasArchive = opp.hasArchiveCommand();

            buff = new StringBuffer("\nArchive command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }
        if (needMake) {
            hasMake = opp.hasMakeCommand();

            buff = new StringBuffer("\nMake commands is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }
        if (needMkPatch) {
            hasMkPatch = opp.hasMkPatchCommand();

            buff = new StringBuffer("\nMkpatch command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }
        if (needSqlplus) {
            hasSqlplus = opp.hasSqlplusCommand();

            buff = new StringBuffer("\nSqlplus command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        }
        if (needPtlPatch) {
            hasPtlPatch = opp.hasPtlpatchCommand();

            buff = new StringBuffer("\nPtlpatch command is needed");
            OLogger.verbose(OPatchSession.PREREQ, buff);
        }

        // This table of needed and available commands goes to the debug log only. Failures are
        // reported separately below.
        buff = new StringBuffer();
        buff.append("\nPatchObject:  Patch will need to following commands:\n");
        buff.append("--------------------------------------------------------------------\n");
        buff.append("  Need    fuser   archive   make   mkpatch   sqlplus    ptlpatch\n");
        buff.append("          ");
        buff.append(needFuser);
        buff.append("    ");
        buff.append(needArchive);
        buff.append("    ");
        buff.append(needMake);
        buff.append("    ");
        buff.append(needMkPatch);
        buff.append("    ");
        buff.append(needSqlplus);
        buff.append("    ");
        buff.append(needPtlPatch);
        buff.append("\n");
        buff.append("--------------------------------------------------------------------\n");
        buff.append("  Have    fuser   archive   make   mkpatch   sqlplus    ptlpatch\n");
        buff.append("          ");
        buff.append(hasFuser);
        buff.append("    ");
        buff.append(hasArchive);
        buff.append("    ");
        buff.append(hasMake);
        buff.append("    ");
        buff.append(hasMkPatch);
        buff.append("    ");
        buff.append(hasSqlplus);
        buff.append("    ");
        buff.append(hasPtlPatch);
        buff.append("\n");

        OLogger.debug(buff);

        // Every missing command is reported as its own detail, rather than stopping at the first
        // one, so one run lists them all.
        if (!hasFuser) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralFuserCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (!hasArchive) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralArchiveCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (!hasMake) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralMakeCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (!hasMkPatch) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralMkPatchCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (!hasSqlplus) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralSqlplusCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }


        if (!hasPtlPatch) {
            buff = new StringBuffer("Missing command :");
            buff.append(opp.getLiteralPtlpatchCommand());
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }

        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer(
                    "\nAll the required commands are available.");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            // Setting the result explicitly to PASSED here
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkSystemCommandAvailable Passed"));
        }
        // A failure is added to the analysis report only when continuing on prereq failure is
        // enabled. Passing results are never added there.
        if (OPatchEnv.isContinueOnPrereqFailure()) {
            if (resObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                OUSession.addPrereqResultForPatchesToReport(oneOff.getID(),
                        OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE, resObj,
                        OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }
        return resObj;
    }

    /**
     * Calls each Action's applicable method, for the components present in the Oracle home,
     * in order to determine whether the patch/action is applicable or not.
     * Missing optional components are ignored.
     *
     * @param oracleHomePath
     * @param patchObjects
     */
    public static PrereqResult checkApplicableIgnoreMisingOptionalComp(String oracleHomePath, PatchObject[] patchObjects) {
        PrereqResult resObj = new PrereqResult();
        // The result starts as PASSED and is only ever changed to FAILED. One inapplicable action
        // in any patch fails the whole check.
        resObj.resultValue = PrereqResult.ExecuteStatus.PASSED; // setting passed to start with
        StringBuffer buff = new StringBuffer("PrereqAPI::checkApplicableIgnoreMisingOptionalComp() checking if ");
        buff.append("each Action is applicable or not. Ignore missing optional comps.");

        OLogger.debug(buff);

        buff = new StringBuffer("");

        boolean ok = true;
        Vector includedComponents = new Vector<Object>();
        ArrayList nonApplicableActions = new ArrayList();
        // Iterate over each patch
        for (int i = 0; i < patchObjects.length; i++) {
            PatchObject patchObject = patchObjects[i];
            // The list is cleared for each patch, so the description built below names only this
            // patch's inapplicable actions.
            nonApplicableActions.clear();

            String PatchLocation = patchObject.getPatchLocation();
            String PatchID = patchObject.getPatchID();

            buff = new StringBuffer("checkApplicableIgnoreMisingOptionalComp() ");
            buff.append("on patch ").append(PatchID);
            OLogger.debug(buff);

            // Iterate over the components present in the Oracle home
            Vector presentComponents = new Vector<Object>();
            checkOptionalComponents(oracleHomePath, patchObject, presentComponents);
            Iterator iter = presentComponents.iterator();

            while (iter.hasNext()) {
                Object obj = iter.next();
                // Only PatchComponent entries are examined. Any other object in the vector is
                // skipped.
                if (obj instanceof PatchComponent) {
                    PatchComponent pc = (PatchComponent) obj;
                    PatchAction presentPatchActions[] = patchObject.getPatchActionsForComponent(pc);

                    for (int j = 0; j < presentPatchActions.length; j++) {
                        PatchAction pa = presentPatchActions[j];

                        // Actions that do not implement Applicable are never counted as
                        // inapplicable.
                        if (pa instanceof Applicable) {
                            Applicable ap = (Applicable) pa;
                            boolean actionApplicable = ap.applicable(oracleHomePath, PatchLocation);

                            if (!actionApplicable) { // we found one which is not applicable
                                nonApplicableActions.add(ap);
                            }
                        }
                    }
                }
            }

            if (nonApplicableActions.size() > 0) {
                buff = new StringBuffer("\nPatch " + PatchID +
                        ":\n");
                for (int j = 0; j < nonApplicableActions.size(); j++) {
                    Object obj = nonApplicableActions.get(j);
                    if (obj instanceof Applicable) {
                        Applicable ap = (Applicable) obj;
                        String owningComp = "";
                        // Entries here always come from PatchAction arrays, so owningComp gets
                        // filled in. The empty default covers only an Applicable that is not a
                        // PatchAction.
                        if (obj instanceof PatchAction) {
                            PatchAction pa = (PatchAction) obj;
                            owningComp = pa.getOwningComponentDesc();
                        }
                        String desc = ap.getApplicableDesc(oracleHomePath, owningComp);
                        buff.append(desc).append("\n");
                    }
                }
                // Checking goes on with the remaining patches after a failure, so each failing
                // patch adds its own detail block.
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                // In a prereq session, error message 46 is printed once for each failing patch.
                if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                    ZOPErrorMessage.printErrorMessage(46);
                }
                OLogger.printlnOnLog(buff.toString());
            }
        }
        return resObj;
    }


    /**
     * Checks whether each of patch's componenet is present or not.
     *
     * @param oracleHomePath
     * @param patchObjects
     */
    public static PrereqResult checkComponents(
            String oracleHomePath, PatchObject[] patchObjects) {
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff = new StringBuffer(
                "PrereqAPI::checkComponents() checking if each Component is" +
                        " valid or not.");


        for (int pIter = 0; pIter < patchObjects.length; pIter++) {
            // Each patch gets a fresh vector, so components included for one patch do not carry
            // over to the next.
            Vector includedPatchComponents = new Vector<PatchComponent>();
            try {
                PrereqResult compResObj = checkComponents(oracleHomePath, patchObjects[pIter],
                        includedPatchComponents);
                // NOT_EXECUTED for any patch ends the whole check at once. That patch's result is
                // returned, and failures already gathered in resObj for earlier patches are
                // dropped.
                if (compResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                    // We should stop checkcomponent here and should not proceed.
                    buff = new StringBuffer(
                            "Prereq checkComponents returned without execution. ");
                    OLogger.printlnOnLog(buff.toString());
                    return compResObj;
                }

                // A FAILED patch does not stop the loop. Its details are merged into resObj and
                // the remaining patches are still checked.
                if (compResObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                        ZOPErrorMessage.printErrorMessage(45);
                    }
                    buff = new StringBuffer(
                            "Prereq checkComponents finds no component match for patch \"" +
                                    patchObjects[pIter].getPatchID() + "\" and Oracle Home \"" +
                                    oracleHomePath + "\"");
                    OLogger.debug(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    resObj.addDetail(compResObj.getResultDetails());
                }
            } catch (NoOpPatchException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail("Patch \"" +
                        patchObjects[pIter].getPatchID() + "\" is a no-op patch.");
            }
        }

        // PASSED is set only when no patch failed or was no-op.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer(
                    "\nAll the patches components are installed");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkComponent Passed"));
        }
        return resObj;
    }

}
