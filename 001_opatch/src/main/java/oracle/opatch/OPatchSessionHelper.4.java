package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchext.SecurePrompter;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;

/**
 * Static helpers for an OPatch session: collecting interview values, checking minimum OPatch
 * versions, reading installed WLS patches through bsu, recording installed patches to a file,
 * validating OCM options and building script arguments.
 */
public class OPatchSessionHelper {
    /**
     * This method gets user input and returns the same throws Runtime exception
     * user has entered wrong the value for say password. Reads the input also
     * based on defaultVals
     *
     * @param preReqChecks Interview context variables
     * @param defaultVals Hashmap for default values
     * @throws RuntimeException
     */
    public static void interviewUser(InterviewContextVar[] preReqChecks,
                                     HashMap defaultVals) throws RuntimeException {
        try {

            StringBuffer buff = new StringBuffer(
                    "OPatchSessionHelper::interviewUser()");
            OLogger.debug(buff);
            if (preReqChecks == null || preReqChecks.length == 0) {
                throw new RuntimeException(
                        "Got corrupt Interview Object as input.");
            }
            StringBuffer sb = null;


            Properties userProps = OPatchEnv.getOPatchProperties();

            String userConfigFile =
                    userProps.getProperty("userConfigFile");
            String userKeyFile = userProps.getProperty("userKeyFile");
            if (userConfigFile != null && userConfigFile.trim().length() > 0) {
                if (userKeyFile != null && userKeyFile.trim().length() > 0) {
                    for (int i = 0; i < preReqChecks.length; i++) {
                        InterviewContextVar curObj = preReqChecks[i];
                        String var = curObj.getContextVarName();
                        if ("userConfigFile".equals(var)) {
                            curObj.setContextVarValue(userConfigFile.trim()
                                                                    .toCharArray());
                        } else if ("userKeyFile".equals(var)) {
                            curObj.setContextVarValue(userKeyFile.trim()
                                                                 .toCharArray());
                        }
                    }
                    // The values are stored under the prompt variable names so that the loop below
                    // finds AdminUser and AdmP in userProps instead of prompting for them.
                    userProps.setProperty("AdminUser",
                                          userConfigFile.trim());
                    userProps.setProperty("AdmP", userKeyFile.trim());
                } else {
                    // Outside silent mode a missing key file is not an error here, and the
                    // variables are left to the prompt loop.
                    if (OPatchEnv.isSilent()) {
                        sb = new StringBuffer("userKeyFile");
                    }
                }
            } else {
                if (OPatchEnv.isSilent()) {
                    if (userKeyFile != null && userKeyFile.trim().length() > 0) {
                        sb = new StringBuffer("userConfigFile");
                    } else {
                        sb =
                                new StringBuffer("userConfigFile").append(", ").append("userKeyFile");
                    }

                }
            }

            String nmConfigFile =
                    userProps.getProperty("NodeManagerConfigFile");
            String nmKeyFile = userProps.getProperty("NodeManagerKeyFile");
            String error = null;
            if (nmConfigFile != null && nmConfigFile.trim().length() > 0) {
                if (nmKeyFile != null && nmKeyFile.trim().length() > 0) {
                    for (int i = 0; i < preReqChecks.length; i++) {
                        InterviewContextVar curObj = preReqChecks[i];
                        String var = curObj.getContextVarName();
                        if ("NodeManagerConfigFile".equals(var)) {
                            curObj.setContextVarValue(nmConfigFile.trim()
                                                                  .toCharArray());
                        } else if ("NodeManagerKeyFile".equals(var)) {
                            curObj.setContextVarValue(nmKeyFile.trim()
                                                               .toCharArray());
                        }
                    }
                    // As with the admin pair, NodeManagerUsername and NMP are then read from
                    // userProps instead of being prompted for.
                    userProps.setProperty("NodeManagerUsername",
                                          nmConfigFile.trim());
                    userProps.setProperty("NMP", nmKeyFile.trim());
                } else {
                    if (OPatchEnv.isSilent()) {
                        error = "NodeManagerKeyFile";
                    }
                }
            } else {
                if (OPatchEnv.isSilent()) {
                    if (nmKeyFile != null && nmKeyFile.trim().length() > 0) {
                        error = "NodeManagerConfigFile";
                    } else {
                        error =
                                "NodeManagerConfigFile, NodeManagerKeyFile";
                    }
                }
            }
            // The two lists are joined with a bare comma, so "userKeyFile" and
            // "NodeManagerKeyFile" give "userKeyFile,NodeManagerKeyFile". Names added later in the
            // loop use ", ".
            if (error != null) {
                if (sb == null) {
                    sb = new StringBuffer(error);
                } else {
                    sb = sb.append(",").append(error);
                }
            }

            for (int i = 0; i < preReqChecks.length; i++) {
                InterviewContextVar curObj = preReqChecks[i];
                String val = new String(curObj.getContextVarValue());
                String var = curObj.getContextVarName();
                String desc = curObj.getContextVarDesc();
                boolean isVisible = curObj.isVisible();
                // The environment is tried first, and only when the value is empty. A non-empty
                // value from it skips both the properties lookup and the prompt.
                if (curObj.isEnv() && val.equals("")) {
                    OLogger.println("Trying to get value for \"" + var +
                                    "\" from the environment...");
                    val = OUIReplacer.getEnv(curObj.getContextVarName());
                    curObj.setContextVarValue(val.toCharArray());
                }
                if (curObj.isPrompt() && val.equals("")) {
                    String valueFromUserProps = userProps.getProperty(var);
                    if (valueFromUserProps != null &&
                        valueFromUserProps.trim().length() > 0) {
                        curObj.setContextVarValue(valueFromUserProps.trim()
                                                                    .toCharArray());
                    } else if (OPatchEnv.isSilent()) {
                        // These four names are filled from the config and key file pairs above.
                        // When they are absent, that is already reported as userConfigFile,
                        // userKeyFile, NodeManagerConfigFile or NodeManagerKeyFile, so they are
                        // not listed again.
                        if (!"AdminUser".equals(var) &&
                            !"AdmP".equals(var) &&
                            !"NodeManagerUsername".equals(var) &&
                            !"NMP".equals(var)) {
                            if (sb == null) {
                                sb = new StringBuffer(var);
                            } else {
                                sb.append(", ").append(var);
                            }
                        }
                    } else {
                        try {
                            // defaultVals may be null. Otherwise its entry for var must be a
                            // String, or the cast fails.
                            char[] secureStr =
                                    SecurePrompter.readResponse(desc, defaultVals !=
                                                                      null ?
                                                                (String)defaultVals.get(var) :
                                                                null, isVisible);
                            curObj.setContextVarValue(secureStr);
                        } catch (RuntimeException e) {
                            throw e;
                        }
                    }
                }
                char[] secureVal = curObj.getContextVarValue();
                // This check runs for every variable after the environment and prompt steps. In
                // silent mode an empty required variable therefore throws here with its own
                // message, before the collected list of missing names at the end is reported.
                if (curObj.isRequired() &&
                    (secureVal == null || secureVal.length == 0)) {
                    throw new RuntimeException("\nYou cannot have a null"
                                               + " (or) empty value for this " +
                                               "variable \"" + var + "\"");
                }
            }

            // All names missing in silent mode are reported together in one OUI-67715 message.
            if (sb != null) {
                throw new RuntimeException(OLogger.getString("OUI-67715",
                                                             new Object[] {
                                                             sb.toString() }));
            }
            return;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    private static boolean compareVersion(String s1,
                                          String s2) throws Exception {
        if (s1 == null || s1.trim().length() == 0) {
            throw new Exception("Current OPatch version is invalid.");
        }
        if (s2 == null || s2.trim().length() == 0) {
            return true;
        }
        String[] va1 = s1.split("\\.");
        String[] va2 = s2.split("\\.");
        int min = va1.length < va2.length ? va1.length : va2.length;
        for (int i = 0; i < min; i++) {
            int x = Integer.parseInt(va1[i]);
            int y = Integer.parseInt(va2[i]);
            if (x > y) {
                return true;
            } else if (x < y) {
                return false;
            }
        }
        return va1.length >= va2.length;
    }

    public static void checkMinOPatchVersions(PatchObject[] patchObjects) throws RuntimeException {
        checkMinOPatchVersions(patchObjects, OPatchEnv.getCallerVersion());
    }

    /**
     * This method checks the OPatch version used against the minimum OPatch
     * version required by each patch. If any patch requires a higher OPatch
     * version, we bail by throwing a Runtime exception
     *
     * @param patchObjects Arrays of PatchObjects
     * @param rawCurVersion current OPatch version
     * @throws RuntimeException
     */
    public static void checkMinOPatchVersions(PatchObject[] patchObjects, String rawCurVersion) throws RuntimeException {
        StringBuffer buff =
            new StringBuffer("OPatchSessionHelper::checkMinOPatchVersions()");
        OLogger.debug(buff);
        if (patchObjects == null) {
            throw new RuntimeException("Got null array of Patch Objects" +
                                       " as input");
        }
        String[] patchIDs = new String[patchObjects.length];
        String[] minVersions = new String[patchObjects.length];
        long[] longVal = new long[patchObjects.length];
        StringBuffer sb = null;
        String minOPatchVersion;
        String[] versionList = new String[patchObjects.length];
        StringBuffer requiredVersions = new StringBuffer();
        for (int i = 0; i < patchObjects.length; i++) {
            if (patchObjects[i] == null) {
                throw new RuntimeException("\nGot a null patch object");
            }
            patchIDs[i] = patchObjects[i].getPatchID();
            minOPatchVersion = patchObjects[i].getPatchInventory().getMinOPatchVersion();
            versionList[i] = minOPatchVersion;
            if (minOPatchVersion != null && !minOPatchVersion.equals("")) {
                // Dots are removed and the digits parsed only to reject non-numeric versions, e.g.
                // "11.2.0.3.4" becomes 112034. Ordering is left to compareVersion, because dotless
                // numbers do not keep the order: "11.10" gives 1110 while "11.9.1" gives 1191.
                minVersions[i] = minOPatchVersion.replaceAll("\\.", "");
                try {
                    long x = Long.parseLong(minVersions[i]);
                    longVal[i] = x;
                } catch (NumberFormatException e) {
                    OLogger.printStackTrace(e);
                    throw new RuntimeException("\nPatch ID " + patchIDs[i] +
                                               " has an invalid minimum " +
                                               "OPatch version.");
                }
                requiredVersions.append("Patch ").append(patchIDs[i]);
                requiredVersions.append(" requires OPatch version ");
                requiredVersions.append(minOPatchVersion).append(".\n");
            } else {
                minVersions[i] = "";
            }
        }

        // The running version gets the same numeric check before any comparison.
        String curVersion = rawCurVersion.replaceAll("\\.", "");
        try {
            Long.parseLong(curVersion);
        } catch (NumberFormatException e) {
            OLogger.printStackTrace(e);
            throw new RuntimeException("\nCurrent OPatch version is invalid.");
        }
        boolean errFlag = false;
        List<String> failedPatches = PrereqAPI.getFailedPatches();
        // Every patch is checked before failing, so the error lists all patches that need a newer
        // OPatch. Each of them is also added to the list from PrereqAPI.getFailedPatches().
        for (int i = 0; i < minVersions.length; i++) {
            try {
                if (!compareVersion(rawCurVersion, versionList[i])) {
                    if (sb == null) {
                        sb = new StringBuffer("\n");
                    } else {
                        sb.append("\n");
                    }
                    sb.append("Patch ").append(patchIDs[i]);
                    sb.append(" requires OPatch version ");
                    sb.append(versionList[i]).append(".");
                    failedPatches.add(patchIDs[i]);
                    errFlag = true;
                }
            } catch (Exception e) {
                OLogger.printStackTrace(e);
                throw new RuntimeException("\nError while comparing the versions.");
            }
        }
        if (errFlag) {
            StringBuffer err = new StringBuffer("\n\n");
            err.append("The OPatch being used has version ");
            err.append(rawCurVersion).append(" while ");
            err.append("the following patch(es) require higher versions: ").append(sb.toString()).append("\n");
            err.append("Please download latest OPatch from My Oracle Support.\n");
            throw new RuntimeException(err.toString());
        }
    }

    /**
     * This method gets the WLS patch profile.
     *
     * @param patchObjects Arrays of PatchObjects
     * @throws RuntimeException
     */
    public static void getWlsPatchProfile(PatchObject[] patchObjects) throws RuntimeException {
        StringBuffer buff =
            new StringBuffer("OPatchSessionHelper::getWlsPatchProfile()");
        OLogger.debug(buff);

        if (patchObjects == null) {
            throw new RuntimeException("Got null array of Patch Objects as input.");
        }

        boolean errFlag = false;
        boolean isWLS = false;
        buff = new StringBuffer(" ");
        StringBuffer errBuff = new StringBuffer();


        for (int i = 0; i < patchObjects.length; i++) {
            if (patchObjects[i] == null) {
                throw new RuntimeException("\nGot a null patch object");
            }
            if (patchObjects[i].hasWlsPrereqOneOffs()) {
                isWLS = true;
                buff.append(patchObjects[i].getPatchID() + " ");
            }
        }

        // No patch lists WLS prerequisites, so bsu is neither looked up nor run.
        if (!isWLS) {
            // Patches do not have any WLS one offs, so returning
            return;
        }

        String bsuCommand = OPatchEnv.getBsuCommandPath();

        File bsuFile = new File(bsuCommand);

        // Without a usable bsu command, silent mode fails at once, and otherwise the user is asked
        // for a BEA home.
        if (bsuFile == null || bsuFile.exists() == false ||
            bsuFile.isDirectory()) {
            errBuff.append("\nThe following patch(es) lists WLS patch(es) as prerequisites. ");
            errBuff.append("\n");
            errBuff.append("\"" + buff.toString() + "\"");

            if (OPatchEnv.isSilent()) {
                errBuff.append(OLogger.getString("OUI-67611"));
                throw new RuntimeException(errBuff.toString());
            }

            OLogger.printlnOnLog(OLogger.INFO, errBuff.toString());
            errBuff = new StringBuffer(OLogger.getString("OUI-67610"));


            // Ask the user for the BEA_HOME until a valid one is given
            // or the user declines to retry
            while (true) {

                // The prompt repeats until the path entered gives an existing bsu command that is
                // not a directory. Any answer other than y or Y to the retry question ends the
                // session with OUI-67611.
                OLogger.println(errBuff.toString());
                BufferedReader stdin =
                    new BufferedReader(new InputStreamReader(System.in));

                try {
                    String input = "";
                    input = stdin.readLine();
                    input = input.trim();
                    bsuCommand = OPatchEnv.getBsuCommandPath(input);
                    bsuFile = new File(bsuCommand);
                    if (bsuFile != null && bsuFile.exists() &&
                        bsuFile.isDirectory() == false) {
                        // Recorded so that the BEA home shown with OUI-67608 below is the one
                        // entered here.
                        OPatchEnv.setBeaHome(true);
                        OPatchEnv.setBeaHomePath(input);
                        break;
                    } else {
                        OLogger.println(OLogger.getString("OUI-67609",
                                                          new Object[] {
                                                          input,
                                                          "(y|n)" }));
                        String yesNo = stdin.readLine();
                        yesNo = yesNo.trim();
                        if (!(yesNo.equals("y") || yesNo.equals("Y"))) {
                            throw new RuntimeException(OLogger.getString("OUI-67611")); // Halt the session
                        }
                    }
                } catch (IOException e) {
                    OLogger.printStackTrace(e);
                    throw new RuntimeException(e.getMessage());
                }
            }
        }

        // The command is one string: the bsu path, then -report, then -profile_mask only when a
        // mask is set.
        StringBuffer completeCmd = new StringBuffer(bsuCommand);
        completeCmd.append(" ");
        completeCmd.append("-report");
        String profileMask = OPatchEnv.getProfileMask();
        if (profileMask != null && !profileMask.equals("")) {
            completeCmd.append(" ");
            completeCmd.append("-profile_mask=");
            completeCmd.append(profileMask);
        }

        String[] cmd = new String[1];

        // If its windows env, then invoke the command thru cmd
        String runDir = OPatchEnv.getBsuCommandDirectoryPath();

        if (OPatchEnv.isWindows()) {
            // On Windows the whole command is passed through cmd /C in quotes. Elsewhere the
            // single string is passed as it is.
            cmd[0] = "cmd /C \"" + completeCmd.toString() + "\"";
        } else {
            cmd[0] = completeCmd.toString();
        }

        SystemCall.ExecReturn ret = null;

        // Report mode prints the command and returns before running it, so the WLS prerequisite
        // one-off list is not set.
        if (OPatchEnv.isReport()) {
            OLogger.println("[Report: Skip calling \"" + cmd[0] + "\" under \"" + runDir +
                            "\"]");
            return;
        } else {
            OLogger.printlnOnLogAndVerbose("Invoking \"" + cmd[0] + "\" under \"" + runDir + "\"");
            OLogger.println(OLogger.getString("OUI-67608",
                                              new Object[] {
                                              OPatchEnv.getBeaHomePath() }));
            ret = SystemCall.runtimeExec(cmd, runDir);
        }

        try {
            // Only the normal output of bsu is parsed.
            String bsuOutput = ret.getNormalMessage();
            String delimiter = "\n";
            String[] tokens = bsuOutput.split(delimiter);

            String patchIDStr = "Patch ID";
            String patchsetIDStr = "Patch Set ID";
            ArrayList wlsOneoffs = new ArrayList();

            OLogger.justlog(OLogger.INFO, bsuOutput);

            if (tokens != null) {

                for (int i = 0; i < tokens.length; i++) {
                    String token = tokens[i];
                    if (token == null) {
                        continue;
                    }

                    // Matches lines where a label is followed by a run of dots and one non-blank
                    // value, such as "Patch ID.......  ABC1". Splitting on dot runs gives "Patch
                    // ID" and "  ABC1"; the label is skipped and the trimmed value recorded. A
                    // value that itself contains dots is split and recorded as several entries.
                    Pattern p1 =
                        Pattern.compile("\\s*" + patchIDStr + "\\.+\\s*\\S+\\s*");
                    Pattern p2 =
                        Pattern.compile("\\s*" + patchsetIDStr + "\\.+\\s*\\S+\\s*");
                    Matcher m1 = p1.matcher(token);
                    Matcher m2 = p2.matcher(token);

                    if (m1.matches() || m2.matches()) {
                        String[] partStr = token.split("\\.+");

                        for (int j = 0;
                             partStr != null && j < partStr.length; j++) {
                            if (partStr[j] == null ||
                                partStr[j].trim().equals(patchIDStr) ||
                                partStr[j].trim().equals(patchsetIDStr)) {
                                continue;
                            }
                            if (m1.matches()) {
                                OLogger.printlnOnLogAndVerbose("Patch found in WLS home is : " +
                                                               partStr[j].trim());
                            } else if (m2.matches()) {
                                OLogger.printlnOnLogAndVerbose("Patchset found in WLS home is : " +
                                                               partStr[j].trim());
                            }
                            WLSPatch wp = new WLSPatch(partStr[j].trim(), true);
                            wlsOneoffs.add(wp);
                        }
                    }
                }
            }

            // Now set this array in OPatch Env
            OPatchEnv.setWlsPrereqOneOffsList(wlsOneoffs);
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            throw new RuntimeException(e.getMessage());
        }

    }

    public static void writeRecordedEntries(File interimInvObj, String session,
                                            IIPMReadServices readServices) {

        if (interimInvObj == null) {
            return;
        }

        // Nothing is written when the inventory is neither loaded nor locked.
        if (!readServices.isInventoryLoaded() && !readServices.isLocked()) {
            return;
        }

        FileWriter fw = null;
        BufferedWriter interimWrite = null;
        try {
            // FileWriter replaces any existing content of the file.
            fw = new FileWriter(interimInvObj);
            interimWrite = new BufferedWriter(fw);
            String comment =
                "# " + session + ": list of patches installed in Oracle Home.\n";
            interimWrite.write(comment);

            // Now write the entries recorded in the inventory to this object
            OneOffEntry[] installedOneOffs = readServices.getInstalledPatches();


            for (int i = 0; i < installedOneOffs.length; i++) {
                StringBuffer line = new StringBuffer();
                OneOffEntry po = installedOneOffs[i];
                String id = po.getID();
                // Each entry has the form id:recorded:bugs, so ID 123 fixing bugs 4 and 5 gives
                // "123:recorded:4,5". A patch with no bugs ends in "recorded:".
                line.append(id).append(":recorded:");
                String[] bugs = po.getBugIDsFixed();
                for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j];
                    line.append(bID);
                    if (j < bugs.length - 1) {
                        line.append(",");
                    }
                }
                line.append("\n");
                interimWrite.write(line.toString());
                interimWrite.flush();
            }
            interimWrite.close();
            fw.close();
        } catch (Exception e) {
            // Failures are only logged, and the caller is not told.
            OLogger.printStackTrace(e);
        }
    }

    /**
     * This method validates the response file flags and provided oracle home
     * to decide if the OPatch has to invoke OCM related activities.
     *
     * @param oracleHomePath
     * @param readServices
     * @throws OCMException
     */
    public static void validateOCMOption(String oracleHomePath,
                                         IIPMReadServices readServices) throws OCMException {
        StringBuffer buff =
            new StringBuffer("OPatchSesionHelper::validateOCMOption()");
        OLogger.debug(buff);

        // SDK MODE : Skip the OCM validation.
        if (OPatchEnv.isOPatchSDKMode()) {
            OLogger.justlog(OLogger.INFO, "OCM validation is skipped for SDK mode.");
            return;
        }

        // Homes with model code 2 skip OCM validation entirely.
        int homePatchingModel = PatchingModel.returnModelCode(oracleHomePath);
        if (homePatchingModel == 2) {
            OLogger.justlog(OLogger.INFO, "OCM validation is skipped for 'snowball' OH model.");
            return;
        }


        // OCM validation applies only in silent mode with no OCM response file, outside report
        // mode and without the EM OCM skip.
        boolean shouldValidateFirstLevel = OPatchEnv.isSilent() && //all silent flags
                                           !OPatchEnv.isOCMResponseFile() &&
                                           !OPatchEnv.isReport() &&
                                           !OPatchEnv.isEmOcmSkip();

        // EBS homes are excluded. When patching a middleware home, this exclusion applies only if
        // the Oracle home needs its own configuration.
        if (!Rules.shouldDoMiddlewareHomeOCM()) {
            shouldValidateFirstLevel = shouldValidateFirstLevel && !SCM.isEBSHome(oracleHomePath);
        } else {
            // patching middleware home
            if (SCM.needToConfigureOHInMiddleware(readServices)) {
                shouldValidateFirstLevel =
                        shouldValidateFirstLevel && !SCM.isEBSHome(oracleHomePath);
            }
        }

        // We are in silent mode but no OCM response file and not bypassing EM ocm either.
        if (shouldValidateFirstLevel) {

            String runningDir = System.getProperty("OPatch.RUNNING_DIR");
            boolean shouldValidateSecondLevel = true;

            // Validation is not needed when OCM is both installed and configured in the Oracle
            // home.
            if (!Rules.shouldDoMiddlewareHomeOCM()) {
                shouldValidateSecondLevel = shouldValidateSecondLevel &&
                                            !(SCM.isInstalled(oracleHomePath) &&
                                              SCM.isConfigured(oracleHomePath));
            } else {
                // patching middleware
                // is ccr configured to it (not oracle home) ?
                String parentCCR = OPatchEnv.getMiddlewareHome() + 
                                           File.separator + "utils";
                // For a middleware home the check is made on its utils directory. If that is
                // configured, the Oracle home is still checked when it needs its own
                // configuration.
                shouldValidateSecondLevel =
                        shouldValidateSecondLevel && !(SCM.isInstalled(parentCCR) &&
                                                       SCM.isConfigured(parentCCR));
                // middleware home is configured; check the oracle home itself
                // when it needs its own configuration
                if (!shouldValidateSecondLevel &&
                    SCM.needToConfigureOHInMiddleware(readServices)) {
                    shouldValidateSecondLevel =
                            !(SCM.isInstalled(oracleHomePath) && SCM.isConfigured(oracleHomePath));
                }
            }

            // Only an OCM-bundled OPatch raises the error, and the message names the response
            // utility found from the running directory.
            if (shouldValidateSecondLevel) {
                // Check whether the OPatch in use is an OCM bundled OPatch
                if (SCM.isOCMBundledOPatch(runningDir, oracleHomePath)) {
                    String utilityPath = SCM.getRespUtilityPath(runningDir);
                    buff =
                            new StringBuffer(OLogger.getString("OUI-67300",
                new Object[] { utilityPath }));
                    OCMException re = new OCMException(buff.toString());
                    throw re;
                }
            }
        }
    }

    /**
     * Builds "-apply <patchID> <initopt>", e.g. "-apply 123 x". An empty option leaves a trailing
     * space, and a null one appends the text "null".
     */
    public static String getInitScriptActionArgument(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getInitopt());
        return tmpSb.toString();
    }

    /**
     * Same form as the apply variant but with -rollback, e.g. "-rollback 123 x".
     */
    public static String getInitScriptActionArgumentForRollBack(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-rollback");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getInitopt());
        return tmpSb.toString();
    }

    /**
     * Builds "-apply <patchID> <preopt>", with the same trailing space or "null" text when the
     * option is empty or null.
     */
    public static String getPreScriptActionArgument(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPreopt());
        return tmpSb.toString();
    }

    /**
     * The rollback form of the pre-script argument, "-rollback <patchID> <preopt>".
     */
    public static String getPreScriptActionArgumentForRollBack(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-rollback");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPreopt());
        return tmpSb.toString();
    }

    /**
     * Builds "-apply <patchID> <postopt>", following the same rules as the other script arguments.
     */
    public static String getPostScriptActionArgument(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPostopt());
        return tmpSb.toString();
    }

}
