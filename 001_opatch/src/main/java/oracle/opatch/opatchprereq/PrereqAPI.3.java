package oracle.opatch.opatchprereq;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OUIReplacer;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;
import oracle.sysman.oii.oiip.oiipg.OiipgFileSystem;
import oracle.sysman.oii.oiix.OiixPathOps;

public class PrereqAPI
{
    /**
     * Read only when continue-on-prereq-failure is on, to record a failed check against each patch
     * ID.
     */
    static List<String> patchesToApplyList;

    /**
     * Deletes each listed file, skipping empty entries. A null array does nothing. A failed delete
     * is only logged and never stops the loop.
     */
    private static void cleanUpFiles(String[] filePaths)
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; filePaths != null && i < filePaths.length; i++)
        {
            File f = null;
            if (filePaths[i].equals(""))
            {
                continue;
            }
            try
            {
                f = new File(filePaths[i]);
            }
            catch (Exception e)
            {
                OLogger.printStackTrace(e);
                continue;
            }
            boolean ok = f.delete();
            if (!ok)
            {
                buff = new StringBuffer("Unable to delete the file \"" + filePaths[i] + "\"");
                OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            }
        }
    }

    /**
     * Checks that the Oracle Home is a valid, readable and write-able
     * directory and that its comps.xml inventory file is accessible.
     *
     * @param oracleHomePath String
     * @return PrereqResult
     */
    public static PrereqResult checkOracleHome(String oracleHomePath)
    {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkOracleHome()");
        OLogger.debug(buff);
        // Check if OH is valid.
        if (!checkPath(oracleHomePath))
        {
            buff = new StringBuffer("Oracle Home Path is not correct/valid.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        buff = new StringBuffer("\nOracle Home path( " + oracleHomePath + " ) is valid.");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        // Check if OH dir is readable and write-able.
        File ohDir = new File(oracleHomePath);
        if (ohDir.isDirectory())
        {
            if (ohDir.canRead() && ohDir.canWrite())
            {
                buff = new StringBuffer("\nOracle Home is readable and write-able.");
                OLogger.verbose(OPatchSession.PREREQ, buff);
            }
            else
            {
                buff = new StringBuffer("Oracle Home is not readable/write-able.");
                OLogger.printlnOnLog(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
                // With continue-on-prereq-failure set, the failure is recorded against every patch
                // in patchesToApplyList, so that list must be set beforehand.
                if(OPatchEnv.isContinueOnPrereqFailure()){
                    for (String patchId : patchesToApplyList) {
                        OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                    }
                }
                return resObj;
            }
        }
        else
        {
            buff = new StringBuffer("Oracle Home is not a directory.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            if(OPatchEnv.isContinueOnPrereqFailure()){
                for (String patchId : patchesToApplyList) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
            return resObj;
        }
        // Check for inventory file(comps.xml).
        buff = new StringBuffer("\nChecking for inventory files...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        buff = new StringBuffer(oracleHomePath);
        // The file tested is <oh>/<inventory contents dir>/comps.xml.
        buff.append(File.separator).append(PrereqResource.getInventoryContentsXML());
        buff.append(File.separator).append("comps.xml");
        File compsFile = new File(buff.toString());
        if (compsFile.exists())
        {
            // The read and write checks both run, so an unreadable and non-writable comps.xml
            // records two details.
            if (!compsFile.canRead())
            {
                buff = new StringBuffer("File comps.xml is not readable");
                OLogger.printlnOnLog(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
            }
            if (!compsFile.canWrite())
            {
                buff = new StringBuffer("File comps.xml is not write-able");
                OLogger.printlnOnLog(buff.toString());
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(buff.toString());
            }
        }
        else
        {
            buff = new StringBuffer("File comps.xml does not exists.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }
        // PASSED is set only when no comps.xml check marked the result FAILED. A FAILED result is
        // also recorded per patch when continuing on failure.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
        {
            buff = new StringBuffer("\nVerified inventory files.");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff = new StringBuffer("Prereq checkOracleHome Passed");
            OLogger.debug(buff);
        }
        else {
            if(OPatchEnv.isContinueOnPrereqFailure()){
                for (String patchId : patchesToApplyList) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
        }
        return resObj;
    }

    /**
     * This checks if the JDK is present in the OH or set up by OPatch.JDK_HOME
     */
    public static PrereqResult checkJDK(String oracleHomePath)
    {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkJDK()");
        OLogger.debug(buff);
        if (!checkPath(oracleHomePath))
        {
            buff = new StringBuffer("Oracle Home Path is not correct/valid.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        buff = new StringBuffer("\nOracle Home Path is valid.");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        buff = new StringBuffer("\nChecking for JDK in the Oracle Home...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        String customJDKPath = System.getProperty("OPatch.JDK_HOME");
        // An empty OPatch.JDK_HOME counts as unset and falls back to <oh>/jdk.
        if (customJDKPath == null || customJDKPath.equals(""))
        {
            buff = new StringBuffer(oracleHomePath);
            buff.append(File.separator).append("jdk");
        }
        else
        {
            buff = new StringBuffer(customJDKPath);
        }
        File jdkDir = new File(buff.toString());
        if (jdkDir.exists() && jdkDir.isDirectory())
        {
            // The bin path is PrereqResource.JDK_BIN_PATH under the Oracle Home, but plain "bin"
            // under a custom JDK home.
            if (customJDKPath == null || customJDKPath.equals(""))
            {
                buff = new StringBuffer(oracleHomePath);
                buff.append(File.separator).append(PrereqResource.JDK_BIN_PATH);
            }
            else
            {
                buff = new StringBuffer(customJDKPath);
                buff.append(File.separator).append("bin");
            }
            File jdkBinDir = new File(buff.toString());
            if (jdkBinDir.exists() && jdkBinDir.isDirectory())
            {
                buff = new StringBuffer("\nJDK exists in the Oracle Home.");
                OLogger.verbose(OPatchSession.PREREQ, buff);
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                buff = new StringBuffer("Prereq checkJDK Passed");
                OLogger.debug(buff);
                return resObj;
            }
            // No java under this OH
            buff = new StringBuffer("jdk's bin directory \"" + buff.toString() + "\" does not exist in the Oracle Home.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        // No jdk under this OH
        buff = new StringBuffer("JDK directory \"" + buff.toString() + "\" is not present in the Oracle Home.");
        OLogger.printlnOnLog(buff.toString());
        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
        resObj.addDetail(buff.toString());
        return resObj;
    }

    /**
     *
     * This checks if the native lib exists under the OUI location,
     * which is OPatch.OUI_LOCATION if set, otherwise <oh>/oui
     *
     * @param oracleHomePath
     *            String
     * @return PrereqResult
     */
    public static PrereqResult checkJDKCompatibleOUI(String oracleHomePath)
    {
        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkJDKCompareOUI()");
        OLogger.debug(buff);
        StringBuffer ouiLocation = null;
        int aruId = 0;
        String cmdOuiLocation = System.getProperty("OPatch.OUI_LOCATION");

        try {
            // get current platform, check if it's running mac osx
            if (OPatchEnv.isNextGen()) {
                aruId = OUIReplacer.Platform.getCurrentPlatform();
                // On these platform ids the check passes immediately, before the OUI location is
                // even resolved.
                if (aruId == 421 || aruId == 293 || aruId == 522) {
                    // if platform is mac os x (aru id), skip all native libs check for OneOff extraction/application
                    resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                    buff = new StringBuffer("Prereq checkJDKCompareOUI Skipped as platform id is " + aruId + "(MAC OSX) and not native lib is needed for NextGen environment.");
                    OLogger.debug(buff);
                    return resObj;
                }
            }
        } catch (Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            OLogger.printlnOnLog("Throwable occured: " + t.getMessage());
            resObj.addDetail(t.getMessage());
            return resObj;
        }

        // A blank or whitespace-only property counts as unset here, unlike in checkRequiredLibs,
        // which only treats "" as unset.
        if (cmdOuiLocation != null && cmdOuiLocation.trim().length() != 0)
        {
            ouiLocation = new StringBuffer(cmdOuiLocation);
        }
        else
        {
            ouiLocation = new StringBuffer(oracleHomePath);
            ouiLocation.append(File.separator).append("oui");
        }
        File ouiLoc = new File(ouiLocation.toString());
        // A missing OUI directory yields NOT_EXECUTED rather than FAILED.
        if (!ouiLoc.exists())
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            buff = new StringBuffer("Prereq checkJDKCompareOUI not executed.");
            OLogger.debug(buff);
            return resObj;
        }

        // Get a platform independent form
        String sLibraryLoc = OiixPathOps.concatPath(ouiLocation.toString(), "lib");
        String dirName = OUIReplacer.Platform.getCurrentPlatformDirectoryName();
        sLibraryLoc = OiixPathOps.concatPath(sLibraryLoc, dirName);
        // Get Path in native form
        sLibraryLoc = OiixPathOps.getNativeForm(sLibraryLoc);
        File libraryLocation = new File(sLibraryLoc);
        if (libraryLocation.exists())
        {
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff = new StringBuffer("Prereq checkJDKCompareOUI passed");
            OLogger.debug(buff);
        }
        else
        {
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            // OUI-68027
            StringBuffer failBuff = new StringBuffer(OLogger.getString("OUI-68027", new Object[] { sLibraryLoc }));
            resObj.addDetail(failBuff.toString());
        }
        return resObj;
    }


    /**
     * To check if enough space is present on the system.
     * @param oracleHomePath String
     * @param oneOff OneOffEntry[]
     * @param patchLocation String[]; patch locations, in the same order as
     *            oneOff
     * @return PrereqResult result wrapper object
     */
    public static PrereqResult checkSystemSpace(String oracleHomePath,
            OneOffEntry[] oneOff, String[] patchLocation)
    {
        PrereqResult resObj = new PrereqResult();
        boolean isSpaceAvailable = true;
        OiipgFileSystem pgFS = null;
        String sVolume = null;
        long spaceNeeded = 0L;
        StringBuffer buff = new StringBuffer("PrereqAPI::checkSystemSpace() ");
        OLogger.debug(buff);
        buff = new StringBuffer("\nFinding the total space needed...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        // The two arrays are paired by index, so a length mismatch cannot be resolved and the
        // check is not run.
        if (oneOff.length != patchLocation.length)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            buff = new StringBuffer(
                    "Number of oneOffs and patch locations does not match");
            OLogger.printlnOnLog(buff.toString());
            resObj.addDetail(buff.toString());
            return resObj;
        }
        // Key is the patch-id and Value is the patch location
        HashMap<String, String> patchIdLocMap = new HashMap<String, String>();
        for (int i = 0; i < oneOff.length; i++)
        {
            // If two entries share an ID, the later location replaces the earlier one.
            patchIdLocMap.put(oneOff[i].getID(), patchLocation[i]);
        }
        OneOffEntry[] installedOneOffs;
        try {
            // Any failure here counts nothing as installed, so every requested patch is included
            // and the estimate can only grow.
            installedOneOffs = getInstalledOneOff(oracleHomePath);
        } catch (Throwable e) {
            // If something goes wrong here, just don't take installed oneoffs into consideration
            installedOneOffs = new OneOffEntry[0];
        }
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and cannot
        // have elements removed by removeAll.
        List<OneOffEntry> oneOffList = new ArrayList<OneOffEntry> (Arrays.asList(oneOff));
        List<OneOffEntry> installedOneOffsList = Arrays.asList(installedOneOffs);
        // Get rid of the oneoffs that have been installed
        oneOffList.removeAll(installedOneOffsList);

        for (OneOffEntry one : oneOffList)
        {
            PatchAction[] patchActions = one.getPatchActions();
            for (int i = 0; i < patchActions.length; i++)
            {
                PatchAction pa = patchActions[i];
                // Each patch's actions are sized against the location paired with its ID.
                spaceNeeded += (pa.getSpaceNeeded(patchIdLocMap.get(one.getID())));
            }
        }

        // Reserve twice the estimated space
        spaceNeeded = spaceNeeded * 2;
        // Converts bytes to MB by whole MB from the high bits plus the low 20 bits as a fraction.
        // For example, 3670016 bytes gives 3 + 524288 / 1048576 = 3.5 MB.
        long decimal = (spaceNeeded & 0xFFFFF);
        double mg = (spaceNeeded >> 20) + decimal * Math.pow(2, -20);
        BigDecimal bd = new BigDecimal(mg);
        bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
        OLogger.printlnOnLog("Space Needed : " + bd.doubleValue() + "MB");
        buff = new StringBuffer("\nTotal space needed for the patches are: ");
        buff.append(spaceNeeded);
        OLogger.verbose(OPatchSession.PREREQ, buff);
        buff = new StringBuffer(
                "\nChecking if enough space is present on the disk...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        String opatchVersion = "";
        try {
            opatchVersion = OPatchACL.getOPatchVersion(new PrereqAPI());
        } catch (Exception ex) {

        }
        // The OiipgFileSystem check is used unless running on Windows with a version starting with
        // "12". If the version lookup fails, the version stays "" and this branch is taken.
        if (!OPatchEnv.isWindows() || !(opatchVersion.startsWith("12"))) {
            isSpaceAvailable = OiipgFileSystem.isSpaceAvailable(spaceNeeded, oracleHomePath);
        } else {
            // On Windows with OPatch 12, look at the free space of the volume first.
            pgFS = new OiipgFileSystem();
            sVolume = pgFS.getVolumeName(oracleHomePath);
            if (sVolume != null) {
                File f = new File(sVolume);
                if (f.exists()) {
                    // A free-space value of 0 or less on the volume makes the check go through a
                    // separate opatch invocation instead of the library call.
                    if (f.getFreeSpace() <= 0) {
                        // if we get 0 from getFreeSpace(), use oracleHome/OPatch/opatch to check.
                        String curWorkDir = System
                                .getProperty("OPatch.RUNNING_DIR");
                        if (curWorkDir == null || curWorkDir.equals("")) {
                            curWorkDir = oracleHomePath + File.separator
                                    + "OPatch";
                        }
                        String availableCmd = "cmd /C \"" + curWorkDir
                                + File.separator + "opatch isspaceavailable"
                                + " -oh " + oracleHomePath + " "
                                + "OPatch.SPACE_NEEDED" + "=" + spaceNeeded
                                + "\"";
                        buff = new StringBuffer(" Call opatch command \"");
                        buff.append(availableCmd).append("\" to check system space.");
                        OLogger.printlnOnLog(buff.toString());
                        SystemCall.ExecReturn rt = SystemCall.runtimeExec(availableCmd);
                        // If the command fails, isSpaceAvailable keeps its initial true. The same
                        // holds when the volume name is null or the volume path does not exist.
                        if (rt.isOK()) {
                            // The answer is taken from the line right after the one starting with
                            // "Invoking utility". If no such line appears, ava stays "true" and
                            // the check passes.
                            String[] lines = rt.getNormalMessage().split("\n");
                            String ava = "true";
                            for (int i = 0; i < lines.length; i++) {
                                if (lines[i]
                                        .startsWith("Invoking utility")) {
                                    ava = lines[i + 1];
                                    break;
                                }
                            }
                            // Boolean.valueOf returns true only for "true" in any case, so any
                            // other text on that line means no space.
                            isSpaceAvailable = Boolean.valueOf(ava).booleanValue();
                        }
                    } else {
                        isSpaceAvailable = OiipgFileSystem.isSpaceAvailable(spaceNeeded, oracleHomePath);
                    }
                }
            }
        }
        if (isSpaceAvailable)
        {
            buff = new StringBuffer("\nRequired amount of space is availale on the disk");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            OLogger.debug(new StringBuffer("Prereq checkSystemSpace Passed"));
            return resObj;
        }
        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
        // The volume is looked up again here only to report usable space. A negative free-space
        // value skips that line.
        pgFS = new OiipgFileSystem();
        sVolume = pgFS.getVolumeName(oracleHomePath);
        long available = pgFS.getVolumeFreeSpace(sVolume);
        if (available >= 0) {
            decimal = (available & 0xFFFFF);
            mg = (available >> 20) + decimal * Math.pow(2, -20);
            BigDecimal bda = new BigDecimal(mg);
            bda = bda.setScale(3, BigDecimal.ROUND_HALF_UP);
            OLogger.printlnOnLog("Space Usable : " + bda.doubleValue() + "MB");
        }
        buff = new StringBuffer("Required amount of space(");
        buff.append(bd.doubleValue()).append("MB) is not available.");
        OLogger.printlnOnLog(buff.toString());
        resObj.addDetail(buff.toString());
        if(OPatchEnv.isContinueOnPrereqFailure()){
            for (String patchId : patchesToApplyList) {
                OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_SYSTEM_SPACE, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
            }
        }
        return resObj;
    }

    /**
     * To check if the required libraries are present in the OH.
     * For NextGen it passes without checking.
     *
     * @param oracleHomePath String
     * @param requiredLibs String[]
     * @return PrereqResult
     */
    public static PrereqResult checkRequiredLibs(String oracleHomePath,
            String[] requiredLibs)
    {
        // For NextGen, return PASSED without checking
        if (OPatchEnv.isNextGen()) {
            PrereqResult resObj = new PrereqResult();
            StringBuffer buff = new StringBuffer("PrereqAPI::checkRequiredLibs()");
            OLogger.debug(buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff = new StringBuffer("WARNING: [deprecation] Prereq checkRequiredLibs Passed"
                    + ": current behavior is to show \"Passed\" without checking");
            OLogger.debug(buff);
            return resObj;
        }

        PrereqResult resObj = new PrereqResult();
        StringBuffer buff = new StringBuffer("PrereqAPI::checkRequiredLibs()");
        OLogger.debug(buff);
        if (!checkPath(oracleHomePath))
        {
            buff = new StringBuffer("Oracle Home Path is not correct/valid");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        // A null or empty list gives NOT_EXECUTED rather than a vacuous pass.
        if (requiredLibs == null || requiredLibs.length == 0)
        {
            buff = new StringBuffer("Required Libs list is empty");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }
        buff = new StringBuffer("\nChecking if ORACLE_HOME/oui/jlib exists...");
        OLogger.verbose(OPatchSession.PREREQ, buff);
        String cmdOuiLocation = System.getProperty("OPatch.OUI_LOCATION");
        StringBuffer ouiLocation = new StringBuffer();
        if (cmdOuiLocation == null || cmdOuiLocation.equals(""))
        {
            ouiLocation.append(oracleHomePath);
            ouiLocation.append(File.separator).append("oui");
        }
        else
        {
            ouiLocation.append(cmdOuiLocation);
        }
        StringBuffer ouiJlib = new StringBuffer(ouiLocation);
        ouiJlib.append(File.separator).append("jlib");
        File testOuiJlib = new File(ouiJlib.toString());
        if (!testOuiJlib.exists())
        {
            buff = new StringBuffer(ouiJlib.toString());
            buff.append(" directory does not exists.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
            if(OPatchEnv.isContinueOnPrereqFailure()){
                for (String patchId : patchesToApplyList) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
            return resObj;
        }
        for (int i = 0; i < requiredLibs.length; i++)
        {
            String testLib = ouiJlib.toString() + File.separator
                    + requiredLibs[i];
            buff = new StringBuffer("\nChecking for ");
            buff.append(requiredLibs[i] + "...");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            File fp = new File(testLib);
            // Each library must be an existing, readable, non-directory file. The loop keeps going
            // after a failure so every missing library is listed.
            if (fp.exists() && !fp.isDirectory() && fp.canRead())
            {
                continue;
            }
            buff = new StringBuffer(testLib);
            buff.append(" is not present/readable or is a directory.");
            OLogger.printlnOnLog(buff.toString());
            resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            resObj.addDetail(buff.toString());
        }
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
        {
            buff = new StringBuffer("\nAll the required libs are present");
            OLogger.verbose(OPatchSession.PREREQ, buff);
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            buff = new StringBuffer("Prereq checkRequiredLibs Passed");
            OLogger.debug(buff);
        }
        else {
            if(OPatchEnv.isContinueOnPrereqFailure()){
                for (String patchId : patchesToApplyList) {
                    OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
        }
        return resObj;
    }
}
