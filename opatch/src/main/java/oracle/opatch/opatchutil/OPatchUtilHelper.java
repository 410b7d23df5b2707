/*
 * Helper routines for OPatch util sessions, all static. They build a per-patch storage area under
 * the home's patch storage directory, holding patchlist.txt, a restore script, make.txt and a
 * backup folder. They load PatchObjects either from a patch location or from the installed home
 * and attach readme and script actions. They resolve which patches to apply or roll back from a
 * base-directory list or a single location, then delete storage leftovers afterwards. Static
 * arrays cache OneOffEntry lists across a session: getAutoRollbackOneOffsIfNotRead hands the
 * auto-rollback list out once and snapshots it for cleanupPatchStorage, while destroyObject and
 * resetSession reset that state.
 */
package oracle.opatch.opatchutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.InitReadMeAction;
import oracle.opatch.InitScriptAction;
import oracle.opatch.MergedPatchObject;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.PatchValidationException;
import oracle.opatch.PatchingModel;
import oracle.opatch.PostReadMeAction;
import oracle.opatch.PostScriptAction;
import oracle.opatch.PreReadMeAction;
import oracle.opatch.PreScriptAction;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.RacProcessor;
import oracle.opatch.Rules;
import oracle.opatch.SymbolFailureException;
import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;

/**
 * Only static members are used by callers; the private constructor is still called inside this
 * class, where loadAndInitPatchObject passes a fresh instance into each OPatchACL setter.
 */
public class OPatchUtilHelper {

    /**
     * Pairs an init script action with the patch ID it belongs to; the fields are package-private
     * and are set only through the package-private constructor.
     */
    public static class InitScriptBuff {
        InitScriptAction action;
        String           patchID;

        InitScriptBuff(InitScriptAction inAction, String inPatchID) {
            action = inAction;
            patchID = inPatchID;
        }
    }

    /**
     * Pairs a post script action with the patch ID it belongs to, in the same shape as
     * InitScriptBuff.
     */
    public static class PostScriptBuff {
        PostScriptAction action;
        String           patchID;

        PostScriptBuff(PostScriptAction inAction, String inPatchID) {
            action = inAction;
            patchID = inPatchID;
        }
    }

    /**
     * Pairs a pre script action with the patch ID it belongs to, in the same shape as
     * InitScriptBuff.
     */
    public static class PreScriptBuff {
        PreScriptAction action;
        String          patchID;

        PreScriptBuff(PreScriptAction inAction, String inPatchID) {
            action = inAction;
            patchID = inPatchID;
        }
    }

    /**
     * Patches scheduled for automatic rollback. Filled by setAutoRollbackOneOffs, replaced by an
     * empty array on the second read through getAutoRollbackOneOffsIfNotRead and by destroyObject.
     * It starts as an empty array, so length checks work before anything is set.
     */
    private static OneOffEntry[] autoRollbackOneOffs           = new OneOffEntry[0];
    /**
     * Snapshot of autoRollbackOneOffs taken on the first read; cleanupPatchStorage walks it in
     * apply and util napply sessions to delete storage areas of patches no longer in the
     * inventory.
     */
    private static OneOffEntry[] autoRollbackOneOffsToCleanUp  = new OneOffEntry[0];
    /**
     * Patches handled by a util nrollback session; cleanupPatchStorage walks this list to delete
     * their storage areas once they are gone from the inventory.
     */
    private static OneOffEntry[] nrollbackOneOffs              = new OneOffEntry[0];
    /**
     * Last apply list built by getOneOffObjects or setCachedApplyOneOffs.
     */
    private static OneOffEntry[] cachedApplyOneOffs            = new OneOffEntry[0];
    /**
     * True once getAutoRollbackOneOffsIfNotRead has handed out the list in the current session;
     * cleared by resetSession and destroyObject.
     */
    private static boolean       readAutoRollbackList          = false;

    private OPatchUtilHelper() {
    }

    /**
     * Resets every cache to an empty array rather than null, so later loops run zero times and
     * isAutoRollbackNeeded returns false.
     */
    public static void destroyObject() {
        autoRollbackOneOffs          = new OneOffEntry[0];
        autoRollbackOneOffsToCleanUp = new OneOffEntry[0];
        nrollbackOneOffs             = new OneOffEntry[0];
        cachedApplyOneOffs           = new OneOffEntry[0];
        readAutoRollbackList         = false;
    }

    /**
     * When RUNSQL is not enabled for this run, reads each patch's stored SQL properties and looks
     * for RUNSQL=true. Rules.shouldTryToErrorOutOnRunSql decides per patch whether that is an
     * error or only a warning. An error wins over warnings. For example, patches 111 and 222 both
     * flagged with the error rule on give message OUI-67267 with "111 222 " and the session type,
     * thrown as RuntimeException. The warning path only logs OUI-68268-style text via OUI-67268
     * and returns.
     */
    public static void validateRunSqlOption(String oracleHomePath,
            PatchObject[] patchObjects, String sessionType)
            throws RuntimeException {
        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::validateRunSqlOption()");
        OLogger.debug(buff);
        boolean isRunSqlError = false;
        boolean isWarnError = false;
        StringBuffer patchNo = new StringBuffer("");
        // With RUNSQL enabled nothing is checked and the method returns without logging.
        if (!OPatchEnv.isRunSql()) {
            for (int i = 0; i < patchObjects.length; i++) {
                PatchObject rbPo = patchObjects[i];
                // A null element stops the whole check at once, even if earlier patches were fine.
                if (rbPo == null) {
                    throw new RuntimeException("PatchObject is null");
                }
                Properties p = OPatchSessionHelper.getSqlPropertyFromFile(
                        oracleHomePath, rbPo.getCookedPatchID());

                if (p != null) {
                    // Boolean.valueOf yields false for a missing or non-"true" property, so only
                    // an explicit true value counts.
                    boolean propSqlValue = Boolean
                            .valueOf(p.getProperty("RUNSQL"));
                    if (propSqlValue) {
                        boolean shouldErrorOut = Rules
                                .shouldTryToErrorOutOnRunSql();
                        if (shouldErrorOut) {
                            patchNo.append(rbPo.getPatchID());
                            patchNo.append(" ");
                            isRunSqlError = true;
                        } else {
                            isWarnError = true;
                        }
                    }
                }
            }
        }

        // Error takes precedence: if any patch set isRunSqlError the warning flag is ignored.
        if (isRunSqlError) {
            // exit here with a ERROR
            String errorMsg = OLogger.getString("OUI-67267", new Object[] {
                    patchNo.toString(), sessionType });
            throw new RuntimeException(errorMsg);
        } else if (isWarnError) {
            // only with a warning
            OLogger.warn("OUI-67268", new Object[] { patchNo.toString(),
                    sessionType });
        }

    }

    /**
     * Appends one entry for po to patchlist.txt inside the storage area of cookedPatchID. The
     * first call creates the file and writes a header naming the session; later calls append.
     * createNewFile throws IOException when the parent directory is missing, so
     * createUtilSessionPatchStorageLocation has to run first. Each entry gives the patch ID,
     * location and that patch's own storage path.
     */
    public static void createAndUpdatePatchList(String oracleHomePath,
            String cookedPatchID, PatchObject po, String sessionName)
            throws IOException {

        String loc = getUtilSessionPatchStorageLocation(oracleHomePath,
                cookedPatchID);
        StringBuffer fileName = new StringBuffer(loc);
        fileName.append(File.separator);
        fileName.append("patchlist.txt");

        StringBuffer buff = new StringBuffer("createAndUpdatePatchList() on \"");
        buff.append(fileName.toString());
        buff.append("\"");
        OLogger.debug(buff);

        FileWriter fw = null;
        BufferedWriter bw = null;
        File file = new File(fileName.toString());
        // The header is written only when this call creates the file, so a list built over several
        // calls carries one header.
        if (!file.exists()) {
            boolean ok = file.createNewFile();
            // Both the return value and a fresh existence check must pass; either failure ends the
            // call with an IOException naming the file.
            if ((!ok) || (!file.exists())) {
                buff = new StringBuffer(
                        "Can't create file to hold list of patches: \"");
                buff.append(fileName.toString());
                buff.append("\"");

                OLogger.debug(buff);

                throw new IOException(buff.toString());
            } else {
                try {
                    fw = new FileWriter(file);
                    bw = new BufferedWriter(fw);
                    StringBuffer line = new StringBuffer(
                            "User invokes OPatch via \"");
                    line.append(sessionName);
                    line.append("\" to process the following patches:\n");
                    bw.write(line.toString());
                } catch (IOException e) {
                    throw e;
                }
            }
        }

        // IF file was just created, then bw is not null
        if (bw == null) {
            // Append mode keeps the entries written by earlier calls.
            fw = new FileWriter(file, true);
            bw = new BufferedWriter(fw);
        }

        try {
            StringBuffer line = new StringBuffer("\nPatch ID: ");
            line.append(po.getPatchID());
            line.append("\n");
            bw.write(line.toString());
            line = new StringBuffer("Patch Location: \"");
            line.append(po.getPatchLocation());
            line.append("\"\n");
            bw.write(line.toString());

            // The storage path comes from po's own cooked ID, which can differ from the
            // cookedPatchID that names the folder holding the list.
            String logLoc = OPatchEnv.getPatchStorageDirectoryPath(
                    oracleHomePath, po.getCookedPatchID());
            line = new StringBuffer("Patch storage area: \"");
            line.append(logLoc);
            line.append("\"\n");
            bw.write(line.toString());
        } catch (IOException e) {
            throw e;
        } finally {
            // Closing the BufferedWriter flushes the entry; without it the text may never reach
            // the file.
            bw.close();
            fw.close();
        }
    }

    /**
     * Returns the restore script path in the storage area of cookedPatchID; for storage area S it
     * is S/restore.bat on Windows and S/restore.sh elsewhere. cleanupBackupArea picks the same
     * name by the same platform test.
     */
    public static String getRestoreLoc(String oracleHomePath,
            String cookedPatchID) {
        String loc = getUtilSessionPatchStorageLocation(oracleHomePath,
                cookedPatchID);
        StringBuffer restore = new StringBuffer(loc);
        restore.append(File.separator);
        if (OPatchEnv.isWindows()) {
            restore.append("restore.bat");
        } else {
            restore.append("restore.sh");
        }

        return restore.toString();
    }

    /**
     * Path of make.txt in the storage area; only created on non-Windows hosts by
     * createUtilSessionPatchStorageLocation.
     */
    private static String getMakeTxtLoc(String oracleHomePath,
            String cookedPatchID) {
        String loc = getUtilSessionPatchStorageLocation(oracleHomePath,
                cookedPatchID);
        StringBuffer makeLoc = new StringBuffer(loc);
        makeLoc.append(File.separator);
        makeLoc.append("make.txt");

        return makeLoc.toString();
    }

    /**
     * Path of the backup folder inside the storage area of cookedPatchID, i.e. S/backup for
     * storage area S.
     */
    public static String getBackupLoc(String oracleHomePath, String cookedPatchID) {
        String loc = getUtilSessionPatchStorageLocation(oracleHomePath,
                cookedPatchID);
        StringBuffer backupLoc = new StringBuffer(loc);
        backupLoc.append(File.separator);
        backupLoc.append("backup");
        return backupLoc.toString();
    }

    /**
     * Prepares a fresh storage area in a fixed order: create the directory tree, then recreate an
     * empty make.txt (non-Windows only), an empty restore script and the backup directory.
     * Existing files are deleted first so each session starts from empty files. Every failure
     * surfaces as a RuntimeException carrying the path and, for IO errors, the original stack
     * trace.
     */
    public static void createUtilSessionPatchStorageLocation(
            String oracleHomePath, String cookedPatchID)
            throws RuntimeException {
        String loc = getUtilSessionPatchStorageLocation(oracleHomePath,
                cookedPatchID);
        StringBuffer buff = new StringBuffer("Try to mkdir on \"");
        buff.append(loc);
        buff.append("\"");
        OLogger.debug(buff);

        File f = new File(loc);
        // An existing directory is reused as is; only its make.txt, restore script and backup
        // entry are recreated below.
        if (!f.exists()) {
            boolean ok = false;
            buff = new StringBuffer("File not exit.  Create new file.");
            OLogger.debug(buff);

            // this will create everything on the way if needed
            ok = f.mkdirs();

            // mkdirs returns false when it creates nothing, so the existence check is needed to
            // tell real failure apart.
            if (!ok || !f.exists()) {
                // means file was not created or there is OS error code, see
                // above
                buff = new StringBuffer(
                        "File didn't get created or error code returned.");
                OLogger.debug(buff);

                buff = new StringBuffer("Can't create patch_storage loc. for ");
                buff.append(cookedPatchID);
                buff.append(" using \"");
                buff.append(loc);
                buff.append("\".");
                throw new RuntimeException(buff.toString());
            }
        }

        // create make.txt
        if (!OPatchEnv.isWindows()) {
            String makeLoc = getMakeTxtLoc(oracleHomePath, cookedPatchID);

            f = new File(makeLoc);
            if (f.exists()) {
                f.delete();
            }

            try {
                f.createNewFile();
            } catch (IOException e) {
                buff = new StringBuffer("Can't create make file \"");
                buff.append(makeLoc);
                buff.append("\". : ");
                buff.append(e.getMessage());
                RuntimeException re = new RuntimeException(buff.toString());
                // The wrapped exception keeps the IOException's stack trace so logs point at the
                // failing file call.
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }

        // create restore.[sh,bat]
        String restore = getRestoreLoc(oracleHomePath, cookedPatchID);

        // The restore script is created on every platform, unlike make.txt.
        f = new File(restore);
        if (f.exists()) {
            f.delete();
        }

        try {
            f.createNewFile();
        } catch (IOException e) {
            buff = new StringBuffer("Can't create restore file \"");
            buff.append(restore);
            buff.append("\". : ");
            buff.append(e.getMessage());
            RuntimeException re = new RuntimeException(buff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // create backup area
        String backup = getBackupLoc(oracleHomePath, cookedPatchID);

        f = new File(backup);
        if (f.exists()) {
            f.delete();
        }

        try {
            f.mkdirs();
        } catch (Exception e) {
            buff = new StringBuffer("Can't create backup direcotry \"");
            buff.append(backup);
            buff.append("\". : ");
            buff.append(e.getMessage());
            RuntimeException re = new RuntimeException(buff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * Base path for everything a session stores per patch: the home's patch storage directory, a
     * separator and the cooked ID. For storage directory P and cooked ID C on Unix the result is
     * "P/C".
     */
    public static String getUtilSessionPatchStorageLocation(
            String oracleHomePath, String cookedPatchID) {
        String patchStorage = OPatchEnv
                .getPatchStorageDirectoryPath(oracleHomePath);
        StringBuffer buff = new StringBuffer(patchStorage);
        buff.append(File.separator);
        buff.append(cookedPatchID);
        return buff.toString();
    }

    /**
     * Directly invoke method in OPatchEnv.setRLibBackupDir
     *
     * @param oracleHomePath
     * @param cookedPatchID
     */
    public static void setupRLibBackupDir(String oracleHomePath,
            String cookedPatchID) {
        // The relinked-library backup lives in library_backup under the patch's storage area;
        // cleanupBackupArea later reads this path back from OPatchEnv to delete it.
        String patchBackupDir = getUtilSessionPatchStorageLocation(
                oracleHomePath, cookedPatchID);
        StringBuilder sb = new StringBuilder(patchBackupDir);
        sb.append(File.separator);
        sb.append("library_backup");
        OPatchEnv.setRLibBackupDir(sb.toString());
    }

    /**
     * Logs one warning under OUI-67124 telling the user that relinking failed, that the home was
     * not restored, and where make.txt lives (psLoc).
     */
    public static void makeFailureAdvise(String sessionName, String psLoc) {
        StringBuffer buff = new StringBuffer("\n");
        buff.append("Oraclel binary re-links failed.  You can ");
        buff.append("either manually restore the ORACLE_HOME ");
        buff.append("or resolve issues and invoke re-links again "
                + "using the file make.txt (Unix only)\n");
        buff.append("OPatch has not and won't restore your ORACLE_HOME.\n");
        buff.append("The make.txt is located under \n\"");
        buff.append(psLoc);
        buff.append("\"\n");

        OLogger.warn("OUI-67124", new Object[] { buff.toString() });
    }

    /**
     * Logs under OUI-67124 the manual restore steps: run the restore script, then make.txt on
     * Unix, both found under psLoc.
     */
    public static void restoreInstruction(String sessionName, String psLoc) {
        StringBuffer buff = new StringBuffer("\n");
        buff.append("To restore the ORACLE_HOME, do the following: \n");
        buff.append(" - run restore.[sh,bat]\n");
        buff.append(" - run make.txt (Unix only)\n");
        buff.append("These files are located under \n\"");
        buff.append(psLoc);
        buff.append("\"\n");

        OLogger.warn("OUI-67124", new Object[] { buff.toString() });
    }

    /**
     * ok selects between two texts, both prefixed with the session name and logged under
     * OUI-67124: a prompt to verify a completed restore, or instructions to run the restore script
     * and make.txt from psLoc.
     */
    public static void warnRestoreMessage(String sessionName, String psLoc,
            boolean ok) {
        StringBuffer buff = new StringBuffer("\n" + sessionName);

        if (ok) {
            buff.append(" restored the home."
                    + " Please check your ORACLE_HOME to make sure: \n");
            buff.append("  - files are restored properly.\n");
            buff.append("  - binaries are re-linked correctly.\n");
            buff.append("(use restore.[sh,bat] and make.txt (Unix only) as "
                    + "a reference. ");
            buff.append("They are located under \n\"");
            buff.append(psLoc);
            buff.append("\"\n");
        } else {
            buff.append(" was not able to restore the home. "
                    + " Please invoke the following scripts:\n");
            buff.append("  - restore.[sh,bat]\n");
            buff.append("  - make.txt (Unix only)\n");
            buff.append("to restore the ORACLE_HOME.  ");
            buff.append("They are located under \n\"");
            buff.append(psLoc);
            buff.append("\"\n");
        }

        OLogger.warn("OUI-67124", new Object[] { buff.toString() });
    }

    /**
     * Loads an installed patch's description from the home and returns it with the make action,
     * the shutdown and startup prompts and restore-file creation turned off. Any Throwable is
     * logged as OUI-67100 with the session name and the filemap location, then rethrown as a
     * RuntimeException with the same message and stack trace. If getPatchFilemapInfoLoc itself
     * fails, the logged location is still the empty string.
     */
    private static PatchObject loadPatchObject(String sessionName,
            String oracleHomePath, String patchID) throws RuntimeException {
        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::loadPatchObject()");
        OLogger.debug(buff);
        PatchObject patchObject = null;
        String patchLoc = "";
        try {
            buff = new StringBuffer(" loading patch from ");
            patchLoc = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID);
            buff.append(patchLoc);
            OLogger.debug(buff);

            patchObject = PatchObjectUtil.loadPatch(oracleHomePath, patchID);

            buff = new StringBuffer(" PatchObject::disableMakeAction()");
            OLogger.debug(buff);
            patchObject.disableMakeAction();

            buff = new StringBuffer(
                    " PatchObject::disablePromptForShutdown()");
            OLogger.debug(buff);
            patchObject.disablePromptForShutdown();

            buff = new StringBuffer(
                    " PatchObject::disablePromptForStartup()");
            OLogger.debug(buff);
            patchObject.disablePromptForStartup();

            buff = new StringBuffer(
                    " PatchObject::disableRestoreFileCreation()");
            OLogger.debug(buff);
            patchObject.disableRestoreFileCreation();
            return patchObject;
        } catch (Throwable t) {
            OLogger.error("OUI-67100", new Object[] { sessionName, patchLoc });
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }

    /**
     * Loads a patch from a location on disk; unlike the home overload it leaves the make action
     * enabled. SymbolFailureException and PatchValidationException reach the caller as their own
     * types without an OUI-67100 log. The method declares only RuntimeException, so both must be
     * unchecked types. Every other Throwable is logged and wrapped as a RuntimeException keeping
     * the original stack trace.
     */
    private static PatchObject loadPatchObject(String sessionName,
            String patchLoc) throws RuntimeException {
        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::loadPatchObject()");
        OLogger.debug(buff);
        PatchObject patchObject = null;
        try {
            buff = new StringBuffer(" loading patch from ");
            buff.append(patchLoc);
            OLogger.debug(buff);

            patchObject = PatchObjectUtil.loadPatch(patchLoc);
            buff = new StringBuffer(
                    " PatchObject::disablePromptForShutdown()");
            OLogger.debug(buff);
            patchObject.disablePromptForShutdown();

            buff = new StringBuffer(
                    " PatchObject::disablePromptForStartup()");
            OLogger.debug(buff);
            patchObject.disablePromptForStartup();

            buff = new StringBuffer(
                    " PatchObject::disableRestoreFileCreation()");
            OLogger.debug(buff);
            patchObject.disableRestoreFileCreation();
            return patchObject;
        } catch (Throwable t) {
            if (t instanceof SymbolFailureException) {
                SymbolFailureException sfe = (SymbolFailureException) t;
                throw sfe;
            } else if (t instanceof PatchValidationException) {
                PatchValidationException pve = (PatchValidationException) t;
                throw pve;
            }
            OLogger.error("OUI-67100", new Object[] { sessionName, patchLoc });
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }

    /**
     * Always ends in a RuntimeException. A null or empty detail gives a fixed message. The first
     * Exception found is rethrown wrapped with its own message and stack trace. Otherwise String
     * entries are joined, each followed by ", ": detail ["a", "b"] gives "Pre-req. API didn't
     * execute.  Detail: a, b, ". Entries of any other type are skipped.
     */
    protected static void processPrereqNotExecuted(Vector detail)
            throws RuntimeException {
        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::processPrereqNotExecuted()");
        OLogger.debug(buff);
        if ((detail == null) || (detail.size() == 0)) {
            // prereq did not get executed.
            // shouldn't go here.
            buff = new StringBuffer(
                    "Pre-req. API not executed but no detail is available.");
            OLogger.log(OLogger.SEVERE, buff.toString());
            throw new RuntimeException(buff.toString());
        }

        // detail size is > 0 and at least one element is a detail info from
        // prereq.
        ArrayList list = new ArrayList();
        for (int i = 0; i < detail.size(); i++) {
            Object obj = detail.get(i);
            if (obj instanceof Exception) {
                Exception e = (Exception) obj;
                buff = new StringBuffer(
                        "An exception occured when calling Pre-req. API. Detail: ");
                buff.append(e.getMessage());
                OLogger.log(OLogger.SEVERE, buff.toString());
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            } else if (obj instanceof String) {
                String s = (String) obj;
                list.add(s);
            }
        }

        // no exception is thrown. got detail why exit
        buff = new StringBuffer("Pre-req. API didn't execute.  Detail: ");
        for (int i = 0; i < list.size(); i++) {
            String s = (String) list.get(i);
            buff.append(s);
            buff.append(", ");
        }
        OLogger.log(OLogger.SEVERE, buff.toString());
        // this is a fatal error.
        throw new RuntimeException(buff.toString());
    }

    /**
     * User-supplied patch IDs win. Only when that list is null or empty is the single rollback ID
     * used, as a one-element array. With neither available the call fails.
     */
    public static String[] getPatchesToRollback() throws RuntimeException {
        String[] list = new String[0];
        list = OPatchEnv.getUserSuppliedPatchIDs();

        if ((list == null) || (list.length == 0)) {
            String patchID = OPatchEnv.getRollbackPatchid();
            if ((patchID == null) || patchID.equals("")) {
                // if got here, then this is an error
                throw new RuntimeException("Can't get the patch ID.");
            }
            list = new String[1];
            list[0] = patchID;
        }
        return list;
    }

    /**
     * Rollback of SQL uses the same patch resolution as apply: null oneOffs and an empty session
     * name, so patches come from the base directory list or the single patch location.
     */
    protected static PatchObject[] getPatchesToRollbackSql(String oracleHomePath)
            throws Exception, FileNotFoundException, IOException {
        try {
            return getPatchesToApply(oracleHomePath, null, "");
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * A null or empty list is accepted silently. The scan stops at the first location
     * checkIsEsysPatch flags, sets exit code 21 and throws message OUI-68011 with a pointer to
     * opatchauto.
     */
    protected static void checkHasSystemPatch(String[] patchLocs) {
        if (patchLocs == null || patchLocs.length == 0) {
            return;
        }
        boolean isEsysPatch = false;
        for (String patchLoc : patchLocs) {
            if (OPatchSessionHelper.checkIsEsysPatch(patchLoc)) {
                isEsysPatch = true;
                break;
            }
        }
        if (isEsysPatch) {
            OPatchEnv.setOpatchExitCode(21);
            throw new RuntimeException(OLogger.getString("OUI-68011") + "  Please use opatchauto.");
        }
    }

    /**
     * This routine only returns a list of PatchObject. Callers might need to
     * call PatchObject.toOneOffEntry() to convert it to OneOffEntry Please make
     * sure to consider OPatchUtilHelper.setCachedApplyOneOffs() when calling
     * this API.
     *
     * @param oracleHomePath
     * @param oneOffs
     * @param sessionName
     * @return
     * @throws Exception
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static PatchObject[] getPatchesToApply(String oracleHomePath,
            OneOffEntry[] oneOffs, String sessionName) throws Exception,
            FileNotFoundException, IOException {

        // Resolution depends on two things: whether oneOffs is null, and whether a base directory
        // or base file was given. Base lists are parsed, screened for system patches, and loaded
        // patch by patch, with composite patches expanded into their constituents. A single patch
        // location yields at most one object; an empty location yields an empty array. With
        // oneOffs given and a base list, only loaded patches matching an entry are kept. Finally,
        // the list may be reordered for model code 2.
        PatchObject[] pObjs = new PatchObject[0];
        if (oneOffs == null) {
            // call from other sessions
            if (!OUSession.isPatchBaseDirProvided()
                    && !OUSession.isPatchBaseFileProvided()) {
                // No base list: only the single location from OPatchEnv is used, and an empty or
                // null location leaves the result empty.
                String patchLoc = OPatchEnv.getPatchloc();
                if ((patchLoc != null) && (!patchLoc.equals(""))) {
                    // A system patch location aborts with exit code 21 after printing the same
                    // message that is thrown.
                    if (OPatchSessionHelper.checkIsEsysPatch(patchLoc)) {
                        OLogger.println(OLogger.getString("OUI-68011") + "  Please use opatchauto.");
                        OPatchEnv.setOpatchExitCode(21);
                        throw new RuntimeException(OLogger.getString("OUI-68011") + "  Please use opatchauto.");
                    }
                    pObjs = new PatchObject[1];
                    pObjs[0] = loadAndInitPatchObject(sessionName, patchLoc);
                }
            } else {
                // get locs from basedirs.txt or basedir list
                String[] patchLocs = null;
                try {
                    patchLocs = OUSession.parseBaseDirListFile();
                } catch (Exception e) {
                    throw e;
                }

                // Both screens run on the raw location list before any patch is loaded, so a
                // rejected list never reaches loadAndInitPatchObject; the subtype check runs only
                // on this null-oneOffs path.
                checkHasSystemPatch(patchLocs);
                validatePatchSubType(patchLocs);
                try {
                    // pObjsList keeps the order of the base list, with a composite's constituents
                    // inserted in the order the composite file lists them.
                    ArrayList pObjsList = new ArrayList();
                    // Remove duplicate patches:
                    // remember the upi for patch that is seen.
                    ArrayList<IndexPair> filteredSet = new ArrayList<IndexPair>(); // id:upi
                    // this list will have all the composite patching folders
                    // only, like "12377955" and "23456789"
                    ArrayList compositeList = new ArrayList();

                    for (int i = 0; i < patchLocs.length; i++) {
                        // if its composite patch
                        if (PQSession.isComposite(patchLocs[i])) {
                            compositeList.add(patchLocs[i]);

                            String compositeXMLLoc = CompositePatchObject
                                    .getCompositeFilePath(patchLocs[i]);
                            String[] subPatchIDs = CompositePatchObject
                                    .getConstituentList(compositeXMLLoc);
                            // HashMap to store all the patchIDs (and UPIs) for
                            // all sub-patches inside
                            // the composite patch
                            // eg. {patch ID: 15892642, UPI: 14176533} etc.
                            // have all the patches from that folder in an
                            // array.
                            String[] allsubPatchLocs = new File(patchLocs[i])
                                    .list();
                            // eg. {"unzip_action", "oui_action",
                            // "15892642/files/", "15892642/rawfiles/",
                            // "15892642/manifest.mf", "15892542/etc/config",
                            // "13682586", "14176533", "14237956", "13419171"}
                            HashMap allSubPatches = new HashMap();
                            // this loop creates a list of all the PatchObjects
                            // first (without groooming it):
                            for (int k = 0; k < subPatchIDs.length; k++) {
                                // now get that location.
                                // [pachLocation] => [patchLoc]/[subPatchID]
                                String subPatchLoc = patchLocs[i]
                                        + java.io.File.separator
                                        + subPatchIDs[k];
                                PatchObject pObject = loadAndInitPatchObject(
                                        sessionName, subPatchLoc);
                                allSubPatches.put(pObject.getPatchID(), pObject);
                            }

                            // now will go through the sub patches and find the
                            // correct PatchObject
                            // that'll be a simple string comparison
                            for (int k = 0; k < subPatchIDs.length; k++) {
                                PatchObject correctSubPatch = (PatchObject) allSubPatches
                                        .get(subPatchIDs[k]);
                                if (correctSubPatch == null) {
                                    String errorMsg = OLogger
                                            .getString(
                                                    "S_OPATCH_GET_COMPOSITE_ERROR",
                                                    new Object[] {
                                                            patchLocs[i]});
                                    throw new RuntimeException(
                                            errorMsg);
                                }
                                pObjsList.add(correctSubPatch);
                            }

                        } else {
                            // Standalone patches are kept only the first time their (patch ID,
                            // UPI) pair appears. contains relies on IndexPair's equals to
                            // recognise a repeated pair; constituents of composites are not
                            // recorded in filteredSet.
                            PatchObject pObject = loadAndInitPatchObject(
                                    sessionName, patchLocs[i]);
                            // This is to handle complex case, in case both
                            // composite and single patch
                            // shared which has duplicated patches with same ID
                            // and UPI,
                            // we should only pick the first one and filter
                            // others.
                            IndexPair id_UPI = new IndexPair(
                                    pObject.getPatchID(),
                                    pObject.getPatchUniqID());
                            if (!filteredSet.contains(id_UPI)) {
                                pObjsList.add(pObject);
                                filteredSet.add(id_UPI);
                            }
                        }
                    }

                    // Runs after every location has been loaded. More than one composite fails
                    // with OUI-67951, each location on its own line in the message.
                    if (compositeList.size() > 1) {
                        String compositeString = "";
                        for (int j = 0; j < compositeList.size(); j++) {
                            compositeString += ("\n" + compositeList.get(j));
                        }
                        String errorMsg = OLogger.getString("OUI-67951",
                                new Object[] { compositeString });
                        throw new RuntimeException(errorMsg);
                    }

                    pObjs = new PatchObject[pObjsList.size()];
                    pObjsList.toArray(pObjs);

                } catch (Exception e) {
                    throw e;
                }
            }

        } else {
            // oneOffs given with a base list: everything is loaded exactly as above, then filtered
            // down to the entries the caller asked for.
            if (OUSession.isPatchBaseDirProvided()
                    || OUSession.isPatchBaseFileProvided()) {
                // get locs from basedirs.txt or basedir list
                String[] patchLocs = null;
                try {
                    patchLocs = OUSession.parseBaseDirListFile();
                } catch (Exception e) {
                    throw e;
                }

                // Only the system-patch screen runs here; validatePatchSubType is not called on
                // this path.
                checkHasSystemPatch(patchLocs);

                try {
                    ArrayList pList = new ArrayList();
                    ArrayList pObjsList = new ArrayList();
                    // Remove duplicate patches:
                    // remember the upi for patch that is seen.
                    ArrayList<IndexPair> filteredSet = new ArrayList<IndexPair>(); // id:upi
                    // this list will have all the composite patching folders
                    // only, like "12377955" and "23456789"
                    ArrayList compositeList = new ArrayList();

                    for (int i = 0; i < patchLocs.length; i++) {
                        // if its composite patch
                        if (PQSession.isComposite(patchLocs[i])) {
                            compositeList.add(patchLocs[i]);

                            String compositeXMLLoc = CompositePatchObject
                                    .getCompositeFilePath(patchLocs[i]);
                            String[] subPatchIDs = CompositePatchObject
                                    .getConstituentList(compositeXMLLoc);
                            String[] allsubPatchLocs = new File(patchLocs[i])
                                    .list();
                            // eg. {"unzip_action", "oui_action",
                            // "15892642/files/", "15892642/rawfiles/",
                            // "15892642/manifest.mf", "15892542/etc/config",
                            // "13682586", "14176533", "14237956", "13419171"}
                            HashMap allSubPatches = new HashMap();
                            // this loop creates a list of all the PatchObjects
                            // first (without groooming it):
                            for (int k = 0; k < subPatchIDs.length; k++) {
                                // now get that location.
                                // [pachLocation] => [patchLoc]/[subPatchID]
                                String subPatchLoc = patchLocs[i]
                                        + java.io.File.separator
                                        + subPatchIDs[k];
                                PatchObject pObject = loadAndInitPatchObject(
                                        sessionName, subPatchLoc);
                                allSubPatches.put(pObject.getPatchID(), pObject);
                            }

                            // now will go through the sub patches and find the
                            // correct PatchObject
                            // that'll be a simple string comparison
                            for (int k = 0; k < subPatchIDs.length; k++) {
                                PatchObject correctSubPatch = (PatchObject) allSubPatches
                                        .get(subPatchIDs[k]);
                                if (correctSubPatch == null) {
                                    String errorMsg = OLogger
                                            .getString(
                                                    "S_OPATCH_GET_COMPOSITE_ERROR",
                                                    new Object[] {
                                                            patchLocs[i]});
                                    throw new RuntimeException(
                                            errorMsg);
                                }
                                pObjsList.add(correctSubPatch);
                            }

                        } else {
                            PatchObject pObj = loadAndInitPatchObject(
                                    sessionName, patchLocs[i]);
                            // This is to handle complex case, in case both
                            // composite and single patch
                            // shared which has duplicated patches with same ID
                            // and UPI,
                            // we should only pick the first one and filter
                            // others.
                            IndexPair id_UPI = new IndexPair(
                                    pObj.getPatchID(), pObj.getPatchUniqID());
                            if (!filteredSet.contains(id_UPI)) {
                                pObjsList.add(pObj);
                                filteredSet.add(id_UPI);
                            }
                        }
                    }

                    if (compositeList.size() > 1) {
                        String compositeString = "";
                        for (int j = 0; j < compositeList.size(); j++) {
                            compositeString += ("\n" + compositeList.get(j));
                        }
                        String errorMsg = OLogger.getString("OUI-67951",
                                new Object[] { compositeString });
                        throw new RuntimeException(errorMsg);
                    }

                    for (int i = 0; i < pObjsList.size(); i++) {
                        PatchObject object = (PatchObject) pObjsList.get(i);
                    }

                    // Find the PatchObjects belonging to the given oneOffs.
                    for (int i = 0; i < pObjsList.size(); i++) {
                        PatchObject pObj = (PatchObject) pObjsList.get(i);
                        for (int j = 0; j < oneOffs.length; j++) {
                            if (pObj.getPatchUniqID().equals(
                                    oneOffs[j].getPSENumber())
                                    && pObj.getPatchID().equals(
                                            oneOffs[j].getID())) {
                                pList.add(pObj);
                                break;
                            }
                        }
                    }

                    // Any entry without a matching loaded patch makes the counts differ and fails
                    // the whole call.
                    if (pList.size() != oneOffs.length) {
                        throw new RuntimeException(
                                "Unable to get the PatchObjects to the given oneOffs.");
                    } else {
                        pObjs = new PatchObject[oneOffs.length];
                        pList.toArray(pObjs);
                    }
                } catch (Exception e) {
                    throw e;
                }
            } else {
                // oneOffs given but no base list: the single patch location is loaded and oneOffs
                // is not consulted at all.
                String patchLoc = OPatchEnv.getPatchloc();
                if ((patchLoc != null) && (!patchLoc.equals(""))) {
                    if (OPatchSessionHelper.checkIsEsysPatch(patchLoc)) {
                        OLogger.println(OLogger.getString("OUI-68011") + "  Please use opatchauto.");
                        OPatchEnv.setOpatchExitCode(21);
                        throw new RuntimeException(OLogger.getString("OUI-68011") + "  Please use opatchauto.");
                    }
                    pObjs = new PatchObject[1];
                    pObjs[0] = loadAndInitPatchObject(sessionName, patchLoc);
                }
            }
        }

        // Call OPatchSessionHelper to resort the applyList to PatchObject[]
        int modelCode = PatchingModel.returnModelCode(oracleHomePath);
        // The reorder happens only for model code 2 and only when the user did not supply patch
        // IDs, so a user-given order is left intact.
        if (modelCode == 2
                && !OPatchEnv.isUserSuppliedPatchIDs()) {
            pObjs = OPatchSessionHelper.sortForApplySnowballs(pObjs);
        }

        return pObjs;
    }

    /**
     * Loads an installed patch through the home overload of loadPatchObject, with make, prompts
     * and restore-file creation disabled. It then builds the six pre, init and post readme and
     * script actions from paths derived from the patch location. Each is registered through its
     * own OPatchACL setter, passing a fresh helper instance. RuntimeExceptions are logged at debug
     * level and rethrown. If a setter throws IllegalAccessException, the remaining setters are
     * skipped and the object is returned as it stands.
     */
    public static PatchObject loadAndInitPatchObject(String sessionName,
            String oracleHomePath, String patchID) {

        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::loadAndInitPatchObject()");
        OLogger.debug(buff);
        PatchObject patchObject = null;
        try {
            patchObject = OPatchUtilHelper.loadPatchObject(sessionName,
                    oracleHomePath, patchID);
            String patchLoc = patchObject.getPatchLocation();

            String preReadMeLoc = PatchObject.getPreReadMeFilePath(patchLoc);
            String initReadMeLoc = PatchObject.getInitReadMeFilePath(patchLoc);
            String postReadMeLoc = PatchObject.getPostReadMeFilePath(patchLoc);
            String preScriptLoc = PatchObject.getPreScriptFilePath(patchLoc);
            String initScriptLoc = PatchObject.getInitScriptFilePath(patchLoc);
            String postScriptLoc = PatchObject.getPostScriptFilePath(patchLoc);

            PreReadMeAction preRead = new PreReadMeAction(preReadMeLoc);
            PreScriptAction preScript = new PreScriptAction(preScriptLoc);
            PostReadMeAction postRead = new PostReadMeAction(postReadMeLoc);
            PostScriptAction postScript = new PostScriptAction(postScriptLoc);
            InitReadMeAction initRead = new InitReadMeAction(initReadMeLoc);
            InitScriptAction initScript = new InitScriptAction(initScriptLoc);

            // setup pre/post/init actions based on OPatchACL
            OPatchACL.setPreReadMeAction(new OPatchUtilHelper(), preRead,
                    patchObject);
            OPatchACL.setPreScriptAction(new OPatchUtilHelper(), preScript,
                    patchObject);
            OPatchACL.setPostReadMeAction(new OPatchUtilHelper(), postRead,
                    patchObject);
            OPatchACL.setPostScriptAction(new OPatchUtilHelper(), postScript,
                    patchObject);
            OPatchACL.setInitReadMeAction(new OPatchUtilHelper(), initRead,
                    patchObject);
            OPatchACL.setInitScriptAction(new OPatchUtilHelper(), initScript,
                    patchObject);
        } catch (RuntimeException e) {
            buff = new StringBuffer(
                    "OPatchUtilHelper::loadAndInitPatchObject cannot load PatchObject: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw e;
        } catch (IllegalAccessException e) {
            // this can be ignored as we just called it from inside this class
        }

        return patchObject;
    }

    /**
     * Same steps as the home overload, but loads from a patch location. The make action therefore
     * stays enabled, and SymbolFailureException or PatchValidationException pass through as the
     * RuntimeException branch below.
     */
    public static PatchObject loadAndInitPatchObject(String sessionName,
            String patchLocation) {

        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::loadAndInitPatchObject()");
        OLogger.debug(buff);
        PatchObject patchObject = null;
        try {
            patchObject = OPatchUtilHelper.loadPatchObject(sessionName,
                    patchLocation);
            String patchLoc = patchObject.getPatchLocation();

            String preReadMeLoc = PatchObject.getPreReadMeFilePath(patchLoc);
            String initReadMeLoc = PatchObject.getInitReadMeFilePath(patchLoc);
            String postReadMeLoc = PatchObject.getPostReadMeFilePath(patchLoc);
            String preScriptLoc = PatchObject.getPreScriptFilePath(patchLoc);
            String initScriptLoc = PatchObject.getInitScriptFilePath(patchLoc);
            String postScriptLoc = PatchObject.getPostScriptFilePath(patchLoc);

            PreReadMeAction preRead = new PreReadMeAction(preReadMeLoc);
            PreScriptAction preScript = new PreScriptAction(preScriptLoc);
            PostReadMeAction postRead = new PostReadMeAction(postReadMeLoc);
            PostScriptAction postScript = new PostScriptAction(postScriptLoc);
            InitReadMeAction initRead = new InitReadMeAction(initReadMeLoc);
            InitScriptAction initScript = new InitScriptAction(initScriptLoc);

            // setup pre/post/init actions based on OPatchACL
            OPatchACL.setPreReadMeAction(new OPatchUtilHelper(), preRead,
                    patchObject);
            OPatchACL.setPreScriptAction(new OPatchUtilHelper(), preScript,
                    patchObject);
            OPatchACL.setPostReadMeAction(new OPatchUtilHelper(), postRead,
                    patchObject);
            OPatchACL.setPostScriptAction(new OPatchUtilHelper(), postScript,
                    patchObject);
            OPatchACL.setInitReadMeAction(new OPatchUtilHelper(), initRead,
                    patchObject);
            OPatchACL.setInitScriptAction(new OPatchUtilHelper(), initScript,
                    patchObject);
        } catch (RuntimeException e) {
            buff = new StringBuffer(
                    "OPatchUtilHelper::loadAndInitPatchObject cannot load PatchObject: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw e;
        } catch (IllegalAccessException e) {
            // this can be ignored as we just called it from inside this class
        }

        return patchObject;
    }

    /**
     * This is a short-cut call to getPatchesToApply() followed by
     * getOneOffObjects().
     *
     * @param oracleHomePath
     * @param sessionName
     * @return
     * @throws Exception
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static OneOffEntry[] getPatchesToApply(String oracleHomePath,
            String sessionName) throws Exception, FileNotFoundException,
            IOException {
        // Result is null when getOneOffObjects fails on any patch; on success it also becomes
        // cachedApplyOneOffs.
        PatchObject[] pObjs = getPatchesToApply(oracleHomePath, null,
                sessionName);
        return getOneOffObjects(oracleHomePath, pObjs);
    }

    /**
     * This method will setup the correct appliedOn date if old patch is applied
     * in new patch set.
     *
     * @param oracleHomePath
     * @param pObjs
     * @return
     */
    public static OneOffEntry[] getOneOffObjects(String oracleHomePath,
            PatchObject[] pObjs) {
        // Each PatchObject is converted in order. When the inventory already holds the same patch
        // ID, the installed entry's applied date is copied onto the new entry. Any Throwable logs
        // its message and returns null, leaving cachedApplyOneOffs as it was. A null pObjs fails
        // before the try block.
        OneOffEntry[] oneOffs = new OneOffEntry[pObjs.length];
        try {
            for (int i = 0; i < pObjs.length; i++) {
                oneOffs[i] = pObjs[i].toOneOffEntry(oracleHomePath);
                // keep the applied date of an already installed patch
                OneOffEntry installedOneOff = PrereqAPI.getInstalledOneOff(
                        oracleHomePath, oneOffs[i].getID());
                if (installedOneOff != null) {
                    oneOffs[i].setAppliedDate(installedOneOff.getAppliedDate());
                }
            }
        } catch (Throwable t) {
            OLogger.printlnOnLogAndVerbose(t.getMessage());
            return (OneOffEntry[]) null;
        }

        // Only a fully converted list replaces the cache.
        cachedApplyOneOffs = oneOffs;
        return oneOffs;
    }

    public static PatchObject[] getPatchesToRollback(String oracleHomePath,
            String[] patchIDs, String sessionName) throws RuntimeException,
            FileNotFoundException, IOException, Exception {
        // Builds installed-patch objects for rollback in the same order as patchIDs. A null or
        // empty list fails. A null element fails with its index in the message, e.g. position 2
        // for {"1", "2", null}. Each patch is loaded from the home through loadAndInitPatchObject,
        // so its make action and prompts are disabled.
        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::getPatchObjects(String[] ids)");
        OLogger.debug(buff);

        if ((patchIDs == null) || (patchIDs.length == 0)) {
            buff = new StringBuffer("Can't construct list of PatchObject. ");
            buff.append("Given list of patch IDs is either Null or empty.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }

        PatchObject[] patchObjects = new PatchObject[patchIDs.length];
        for (int i = 0; i < patchIDs.length; i++) {
            String patchID = patchIDs[i];
            if (patchID == null) {
                buff = new StringBuffer("Can't construct list of PatchObject. ");
                buff.append("One of the patch ID at position ");
                buff.append(i);
                buff.append(" in the given list is Null.");
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString());
            } else {
                buff = new StringBuffer("Loading patch ID " + patchID);
            }

            String patchLoc = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,
                    patchID);
            PatchObject po = loadAndInitPatchObject(sessionName, oracleHomePath,
                    patchID);
            buff.append("Loading the patch object from ");
            buff.append(patchLoc);
            OLogger.debug(buff);
            patchObjects[i] = po;
        }
        return patchObjects;
    }

    public static RacProcessor.MinDowntimeNodeSelection promptForShutdown(
            String oracleHomePath, IIPMReadServices readServices,
            String sessionName, boolean rolling, boolean shutdown,
            String shutdownMsg) {
        // Resolves the RAC type from the inventory read services. Rules.getRacPatchOrder combines
        // it with the local, min-downtime, all-node and silent flags from OPatchEnv and the
        // caller's rolling flag. RacProcessor then runs the shutdown logic and returns its node
        // selection.
        Rac.RacType racType = Rac.getInstance(readServices);

        boolean local = OPatchEnv.isLocal();
        boolean minDowntime = OPatchEnv.isMinDowntime();
        boolean allNode = OPatchEnv.isAllNode();
        boolean silent = OPatchEnv.isSilent();

        String localNode = racType.getLocalNode();
        String[] remoteNodes = racType.getRemoteNodes();

        Rules.RacPatchOrder order = Rules.getRacPatchOrder(racType, local,
                rolling, minDowntime, allNode, silent);

        return RacProcessor.shutDownLogicsForProcessLocal(sessionName,
                oracleHomePath, racType, order, localNode, remoteNodes,
                shutdown, shutdownMsg);
    }

    public static void promptForStartup(String oracleHomePath,
            IIPMReadServices readServices) {
        RacProcessor.MinDowntimeNodeSelection selects = null;
        // Mirrors promptForShutdown but fixes rolling to false and shutdown to true before picking
        // the order and running the startup logic; nothing is returned.
        Rac.RacType racType = Rac.getInstance(readServices);

        boolean local = OPatchEnv.isLocal();
        boolean minDowntime = OPatchEnv.isMinDowntime();
        boolean allNode = OPatchEnv.isAllNode();
        boolean silent = OPatchEnv.isSilent();
        boolean rolling = false;
        boolean shutdown = true;

        String localNode = racType.getLocalNode();
        String[] remoteNodes = racType.getRemoteNodes();

        Rules.RacPatchOrder order = Rules.getRacPatchOrder(racType, local,
                rolling, minDowntime, allNode, silent);

        RacProcessor.startupLogicsForProcessLocal(racType, order, localNode,
                remoteNodes, shutdown);
    }

    public static MergedPatchObject componentPrereqCheck(
            IIPMReadServices readServices,
            MergedPatchObject mergedPatchObject) throws RuntimeException,
            IOException, UnsupportedOperationException {

        // Checks that the merged patch fits the home's platform. A mismatch throws OUI-67020 as
        // UnsupportedOperationException, or only logs it as a warning when
        // Rules.shouldIgnoreErrorToContinue is true. The component queries after that keep none of
        // their results, and the same mergedPatchObject is returned.
        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::componentPrereqCheck()");
        OLogger.debug(buff);
        PatchComponent[] presentReqComponents = null;
        PatchComponent[] presentOptComponents = null;
        boolean compMissing = false;

        String oracleHomePath = readServices.getOracleHomePath();
        String msg = "";

        // The error raised on a platform mismatch reaches the caller; every other exception in
        // this block is caught below, and the method then returns the object it was given.
        try {
            // check if the plaform is matched, if not, error out
            boolean patchCompatible = PatchObjectUtil.patchApplicableOnPlatform(
                    oracleHomePath, readServices, mergedPatchObject);
            if (!patchCompatible) {
                if (!Rules.shouldIgnoreErrorToContinue()) {
                    msg = OLogger.error("OUI-67020", new Object[] {
                            mergedPatchObject.getPatchID(), oracleHomePath });
                    throw new UnsupportedOperationException(msg);
                } else {
                    OLogger.warn("OUI-67020", new Object[] {
                            mergedPatchObject.getPatchID(), oracleHomePath });
                }
            }

            // Get the installed components
            readServices.getInstalledComponents();

            // Get the REQUIRED and OPTIONAL patch components
            mergedPatchObject.getRequiredPatchComponents();
            mergedPatchObject.getOptionalPatchComponents();

            buff = new StringBuffer(
                    "ApplySession searches for required compoments.");
            OLogger.debug(buff);
        } catch (UnsupportedOperationException e) {
            throw e;
        } catch (Exception e) {
            // other exceptions are ignored here
        }

        return mergedPatchObject;
    }

    /**
     * Returns an array parallel to pObjs holding each patch location; a null input gives null
     * rather than an empty array.
     */
    public static String[] getPatchLocs(PatchObject[] pObjs) {
        if (pObjs != null) {
            String[] patchLocs = new String[pObjs.length];
            for (int i = 0; i < pObjs.length; i++) {
                patchLocs[i] = pObjs[i].getPatchLocation();
            }
            return patchLocs;
        }
        return null;
    }

    /**
     * Stores the array reference as given, null included; isAutoRollbackNeeded treats null as
     * nothing to roll back.
     */
    public static void setAutoRollbackOneOffs(OneOffEntry[] oneOffs) {
        autoRollbackOneOffs = oneOffs;
    }

    /**
     * This is to avoid repeated roundtrip to unzip and create PatchObject from
     * zip file.
     *
     * @param patches
     */
    public static void setAutoRollbackOneOffs(PatchObject[] patches,
            String oracleHome) {
        // An empty array leaves the previous list in place. If [A] was set earlier, calling with
        // [] still leaves [A].
        int size = patches.length;
        if (size > 0) {
            autoRollbackOneOffs = new OneOffEntry[size];
            for (int i = 0; i < size; i++) {
                autoRollbackOneOffs[i] = patches[i].toOneOffEntry(oracleHome);
            }
        }
    }

    /**
     * This is to avoid repeated roundtrip to unzip and create PatchObject from
     * zip file.
     *
     * @param patches
     */
    public static void setNRollbackOneOffs(PatchObject[] patches,
            String oracleHome) {
        // As with the auto-rollback setter, an empty input keeps the existing nrollbackOneOffs
        // rather than clearing it.
        int size = patches.length;
        if (size > 0) {
            nrollbackOneOffs = new OneOffEntry[size];
            for (int i = 0; i < size; i++) {
                nrollbackOneOffs[i] = patches[i].toOneOffEntry(oracleHome);
            }
        }
    }

    /**
     * This is to avoid repeated roundtrip to unzip and create PatchObject from
     * zip file.
     *
     * @param patches
     */
    public static void setCachedApplyOneOffs(PatchObject[] patches,
            String oracleHome) {
        // An empty input keeps the existing cachedApplyOneOffs; only a non-empty array replaces
        // it.
        int size = patches.length;
        if (size > 0) {
            cachedApplyOneOffs = new OneOffEntry[size];
            for (int i = 0; i < size; i++) {
                cachedApplyOneOffs[i] = patches[i].toOneOffEntry(oracleHome);
            }
        }
    }

    public static OneOffEntry[] getAutoRollbackOneOffs() {
        return autoRollbackOneOffs;
    }

    /**
     * Hands the list out once per session. The first call sets the flag, copies the list into
     * autoRollbackOneOffsToCleanUp and returns it. Any later call empties autoRollbackOneOffs and
     * returns null until resetSession or destroyObject clears the flag. Sequence: set [A], call →
     * [A], call → null, and isAutoRollbackNeeded is now false.
     */
    public static OneOffEntry[] getAutoRollbackOneOffsIfNotRead() {
        if (readAutoRollbackList) {
            // if got here, then this is 2nd time
            autoRollbackOneOffs = new OneOffEntry[0];
            return null;
        }
        // if come here, this is 1st time
        readAutoRollbackList = true;
        autoRollbackOneOffsToCleanUp = autoRollbackOneOffs;
        return autoRollbackOneOffs;
    }

    /**
     * Clears only the read flag; the auto-rollback list and its cleanup snapshot keep their
     * values.
     */
    public static void resetSession() {
        readAutoRollbackList = false;
    }

    public static PatchObject[] getAutoRollbackPatchObjects(
            String oracleHomePath) {
        // Loads each auto-rollback patch from the home by its triplet ID under the session name
        // "NApply". The home overload of loadPatchObject is used, so make, prompts and
        // restore-file creation are disabled on every object.
        PatchObject[] patchObjects = new PatchObject[autoRollbackOneOffs.length];
        for (int i = 0; i < autoRollbackOneOffs.length; i++) {
            String patchID = autoRollbackOneOffs[i].getTripletID();
            PatchObject po = loadPatchObject("NApply", oracleHomePath, patchID);
            patchObjects[i] = po;
        }
        return patchObjects;
    }

    public static boolean isAutoRollbackNeeded() {
        // True only for a non-null, non-empty list.
        return (autoRollbackOneOffs == null) ? false : (autoRollbackOneOffs.length != 0);
    }

    protected static void generateRacFiles(String oracleHomePath,
            PatchObject[] apPatchObjects, String cookedPatchID,
            String sessionName) throws IOException {
        // Runs the RacFileMerger writers in a fixed order for the patch area of cookedPatchID:
        // copy dirs, copy files, remove dirs, remove files, remote commands, make, and finally the
        // mode file, which takes the session name instead of the patch list.
        StringBuffer buff = new StringBuffer(
                "OPatchUtilHelper::generateRacFiles()");
        OLogger.debug(buff);
        // call RacFileMerger
        RacFileMerger.createCopyDir(oracleHomePath, cookedPatchID,
                apPatchObjects);
        RacFileMerger.createCopyFile(oracleHomePath, cookedPatchID,
                apPatchObjects);
        RacFileMerger.createRemoveDir(oracleHomePath, cookedPatchID,
                apPatchObjects);
        RacFileMerger.createRemoveFile(oracleHomePath, cookedPatchID,
                apPatchObjects);
        RacFileMerger.createRemoteCommandFile(oracleHomePath, cookedPatchID,
                apPatchObjects);
        RacFileMerger.createMakeFile(oracleHomePath, cookedPatchID,
                apPatchObjects);
        RacFileMerger.createModeFile(oracleHomePath, cookedPatchID, sessionName);
    }

    protected static void cleanupBackupArea(String oracleHomePath,
            String dirToBeDeleted) {
        // Deletes session leftovers inside one storage directory: backup, rac and scratch folders,
        // the platform's restore script, and make.txt unless -no_relink is set. It also deletes
        // the relinked-library backup path held by OPatchEnv, which does not depend on
        // dirToBeDeleted. A path that is missing or not a directory is ignored.
        File dFile = new File(dirToBeDeleted);
        if (!dFile.exists() || !dFile.isDirectory()) {
            return;
        } else {
            String backupDirPath = dFile.getAbsolutePath() + File.separator
                    + "backup";
            File backupDirFile = new File(backupDirPath);
            String restoreFile = "";
            if (OPatchEnv.isWindows()) {
                restoreFile = "restore.bat";
            } else {
                restoreFile = "restore.sh";
            }
            String restoreFilePath = dFile.getAbsolutePath() + File.separator
                    + restoreFile;
            File restoreFileObj = new File(restoreFilePath);

            String makeFilePath = dFile.getAbsolutePath() + File.separator
                    + "make.txt";
            File makeFileObj = new File(makeFilePath);

            String racDirPath = dFile.getAbsolutePath() + File.separator
                    + "rac";
            File racDirObj = new File(racDirPath);

            String scratchDirPath = dFile.getAbsolutePath() + File.separator
                    + "scratch";
            File scratchDirObj = new File(scratchDirPath);

            String rLibBackupPath = OPatchEnv.getRLibBackupDir();
            File rLibBackupObj = new File(rLibBackupPath);

            if (backupDirFile.exists()) {
                OPatchSessionHelper.deleteRecurse(backupDirPath);
            }

            if (racDirObj.exists()) {
                OPatchSessionHelper.deleteRecurse(racDirPath);
            }

            if (scratchDirObj.exists()) {
                OPatchSessionHelper.deleteRecurse(scratchDirPath);
            }

            if (restoreFileObj.exists()) {
                OPatchSessionHelper.deleteRecurse(restoreFilePath);
            }

            if (rLibBackupObj.exists()) {
                OPatchSessionHelper.deleteRecurse(rLibBackupPath);
            }
            // With -no_relink the make file is kept and the user is told so; every other item is
            // still removed.
            if (OPatchEnv.isNolink()) {
                OLogger.println("Option -no_relink is specified, "
                        + "so OPatch will not clean up the make file.");
            }
            if (!OPatchEnv.isNolink() && makeFileObj.exists()) {
                OPatchSessionHelper.deleteRecurse(makeFilePath);
            }
        }
    }

    /**
     * This is to cleanup patch storage
     *
     * @param oracleHomePath
     */
    public static void cleanupPatchStorage(String oracleHomePath) {

        // Deletes storage areas of patches that are no longer in the inventory. Which areas are
        // candidates depends on session type and util option. If read services cannot be obtained
        // or the inventory is not loaded, the call returns without deleting anything.
        IIPMReadServices readServices = null;
        String patchStoragePath = OPatchEnv
                .getPatchStorageDirectoryPath(oracleHomePath);
        String sessionType = OPatchEnv.getSessionType();
        String utilOption = OPatchEnv.getUtilOption();

        try {
            readServices = PrereqSession.getReadServices(oracleHomePath);
        } catch (Throwable t) {
            /*
             * ignore and return as nothing can be done
             */
            return;
        }

        if (!readServices.isInventoryLoaded()) {
            return;
        }

        // snowball model: empty the patch storage, keeping the unzip areas
        if (PatchingModel.returnModelCode(OPatchEnv.getOracleHome()) == 2) {
            OLogger.println("OPatchUtilHelper::Clean .patch_store of snowball...");
            List<String> filter = new ArrayList<>();
            filter.add("unzip_action");
            filter.add("patch_unzip");
            OPatchSessionHelper.emptyDirectory(patchStoragePath, true, filter);
            return;
        }

        // Keys are cooked patch IDs from both active and inactive inventory entries; a storage
        // area is deleted only when its cooked ID is absent from this map.
        HashMap<String, String> existedPatches = new HashMap<String, String>();
        OneOffEntry[] activePatches = readServices.getInstalledPatches();
        OneOffEntry[] inactivePatches = readServices.getInactivePatches();

        for (OneOffEntry oneOff : activePatches) {
            if (oneOff != null) {
                String cookedPatchId = oneOff.getCookedPatchID();
                String id = oneOff.getPatchID();
                existedPatches.put(cookedPatchId, id);
            }
        }

        for (OneOffEntry oneOff : inactivePatches) {
            if (oneOff != null) {
                String cookedPatchId = oneOff.getCookedPatchID();
                String id = oneOff.getPatchID();
                existedPatches.put(cookedPatchId, id);
            }
        }

        // Set the patch area for Apply and rollback sessions
        StringBuilder buff = new StringBuilder(patchStoragePath);
        buff.append(File.separator);
        // len marks the end of the "storage/" prefix, so each candidate resets the buffer to it
        // before appending its own cooked ID.
        int len = buff.length();
        // rollback: only the storage area of the patch just rolled back is a candidate.
        if (sessionType.equals("rollback")) {
            String cookedPatchId = OPatchEnv.getCookedPatchID();
            if (!existedPatches.containsKey(cookedPatchId)) {
                buff.setLength(len);
                buff.append(cookedPatchId);
                OPatchSessionHelper.deleteRecurse(buff.toString());
            }
        } else if (sessionType.equals("util")
                && utilOption.equals("nrollback")) {
            // util nrollback: candidates are the patches cached by setNRollbackOneOffs.
            int size = nrollbackOneOffs.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String cookedPatchId = nrollbackOneOffs[i]
                            .getCookedPatchID();
                    if (!existedPatches.containsKey(cookedPatchId)) {
                        buff.setLength(len);
                        buff.append(cookedPatchId);
                        OPatchSessionHelper.deleteRecurse(buff.toString());
                    }
                }
            }
        } else if ((sessionType.equals("util") && utilOption
                .equals("napply"))
                || sessionType.equals("apply")) {
            // apply and util napply: candidates come from the snapshot taken on the first
            // getAutoRollbackOneOffsIfNotRead call, not from the live list, which a second read
            // empties.
            int size = autoRollbackOneOffsToCleanUp.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String cookedPatchId = autoRollbackOneOffsToCleanUp[i]
                            .getCookedPatchID();
                    String id = autoRollbackOneOffsToCleanUp[i].getPatchID();
                    if (!existedPatches.containsKey(cookedPatchId)) {
                        buff.setLength(len);
                        buff.append(cookedPatchId);
                        OPatchSessionHelper.deleteRecurse(buff.toString());
                    }
                }
            }
        } else if ((sessionType.equals("util") && utilOption
                .equals("cleanup"))) {
            // util cleanup: every subdirectory of the storage area is a candidate except NApply
            // and NRollback; plain files are never deleted here.
            File patchStorageFile = new File(patchStoragePath);
            if (patchStorageFile.exists()) {
                String[] subDirs = patchStorageFile.list();
                for (String subDir : subDirs) {
                    // skip NApply and NRollback directories
                    buff.setLength(len);
                    buff.append(subDir);
                    if (!subDir.equals("NApply")
                            && !subDir.equals("NRollback")) {
                        if (new File(buff.toString()).isDirectory()) {
                            if (!existedPatches.containsKey(subDir)) {
                                OPatchSessionHelper.deleteRecurse(buff
                                        .toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * Clean up all the patch storage area when it's util cleanup session.
     * Iterate over each dir under the patch storage of the given OraHome and
     * remove the sub dirs backup, scratch, rac, restore.sh/bat and make.txt
     * recursively.
     */
    protected static void cleanupBackupArea(String oracleHomePath) {
        // Delegates cleanup to the per-directory overload for every entry of the storage area,
        // descending one extra level into NApply and NRollback. Afterwards cleanupPatchStorage
        // deletes whole areas of patches missing from the inventory.
        String patchStorage = OPatchEnv
                .getPatchStorageDirectoryPath(oracleHomePath);
        File psFile = new File(patchStorage);
        if (psFile == null || !psFile.exists()) {
            OLogger.println("No patch storage area for given"
                    + " Oracle Home.");
            return;
        } else {
            // take a look at all the patch storage area
            File[] dirList = psFile.listFiles();

            // process each sub-dir
            for (int i = 0; i < dirList.length; i++) {
                File currentFile = dirList[i];
                // Plain files are passed as well; the per-directory overload returns at once for
                // anything that is not a directory.
                cleanupBackupArea(oracleHomePath, currentFile.getAbsolutePath());
                // if current directory is NApply or NRollback, there are
                // sub-dirs under it
                String dirName = currentFile.getName();
                if (dirName.equals("NApply")
                        || dirName.equals("NRollback")) {
                    File[] dList = currentFile.listFiles();
                    for (int j = 0; j < dList.length; j++) {
                        File cFile = dList[j];
                        cleanupBackupArea(oracleHomePath,
                                cFile.getAbsolutePath());
                    }
                }
            }
            // then clean up the patch storage areas of patches no longer in
            // the home
            cleanupPatchStorage(oracleHomePath);
        }
    }

    /**
     * Returns true at once when next-gen upgrade patching is not supported. Otherwise each patch's
     * subtype is read through CommonAPIUtil; UPGRADE counts as upgrade and every other value as
     * update. Limits are checked after each patch, so the first violating patch decides the
     * message. [U1, G1] fails with "Upgrade type patch [G1] cannot be combined with other patches
     * [U1]." and [G1, G2] fails as multiple upgrade patches. When it returns, the result is always
     * true.
     */
    static boolean validatePatchSubType(String[] patchLocs) throws Exception{
        if(!IPMUtil.isNextGenUpgradePatchingSupported()){
            return true;
        }
        int upgradePatchCount = 0;
        int updatePatchCount = 0;
        CommonAPIUtil util = CommonAPIUtil.getInstance();
        List<String> upgradePatchIds = new ArrayList<String>();
        List<String> updatePatchIds = new ArrayList<String>();
        for (String patchLoc : patchLocs) {
            Patch p = util.getCommonAPIPatch(patchLoc);
            if (p.getPatchSubType() == PatchSubType.UPGRADE) {
                upgradePatchCount++;
                upgradePatchIds.add(p.getPatchId());
            }else {
                updatePatchCount++;
                updatePatchIds.add(p.getPatchId());
            }
            if (upgradePatchCount > 1) {
                throw new UnsupportedOperationException("Multiple upgrade type patches" + upgradePatchIds +
                        " cannot be combined.");
            } else if (upgradePatchCount == 1 && updatePatchCount > 0) {
                throw new UnsupportedOperationException("Upgrade type patch " + upgradePatchIds +
                        " cannot be combined with other patches " + updatePatchIds +".");
            }
        }
        return true;
    }
    /**
     * Only constructs an instance of the helper; args are not read.
     */
    public static void main(String[] args) {
        OPatchUtilHelper oph = new OPatchUtilHelper();
    }
}
