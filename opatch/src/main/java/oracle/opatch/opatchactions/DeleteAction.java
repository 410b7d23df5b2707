/*
 * Deletes one file or directory under an Oracle home as a single patch step, and keeps the copies
 * needed to undo it, both for patch rollback and for session backup and restore. Every on-disk
 * operation finds its target the same way: home path, a separator and `path`, then a separator and
 * `deleteName` when that is non-empty. Backups go to the rollback directory or the backup
 * directory, followed by `fileName`. backupForRollback writes the copy under the rollback
 * directory, and rollback, rollbackable, isNewFile and getRollbackScriptEntry read that same
 * location back. Four static maps are shared by every instance and carry per-file version lists
 * that apply consults for snowball deletes.
 */
package oracle.opatch.opatchactions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OUIReplacer;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.RemoteShellPropagate;
import oracle.opatch.Restorable;
import oracle.opatch.Rules;
import oracle.opatch.SystemCall;
import oracle.opatch.Verifiable;
import oracle.opatch.ZipUtilities;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;
import oracle.opatch.opatchutil.DeltaFileProcessor;
import oracle.opatch.opatchutil.OUSession;

/**
 * One delete step, identified for equality by fileName, path and deleteName. It plugs into the
 * restore, remote-propagation, conflict-detection and verification contracts through the
 * interfaces below.
 */
public class DeleteAction extends OrderedPatchAction implements Restorable,
        RemoteShellPropagate, ConflictDetectable, Verifiable {
    /**
     * Set only when applicable() returns false, to the reason for that result; getApplicableDesc
     * reads it back.
     */
    private String nonApplicableDesc;
    /**
     * Set only when rollbackable() returns false, to the reason for that result;
     * getRollbackableDesc reads it back.
     */
    private String nonRollbackableDesc;
    /**
     * Set only when SystemCall.backupFile throws inside backupForRollback, and returned unchanged
     * by getBackupForRollbackDesc.
     */
    private String backupForRollbackFailureDesc;

    /**
     * Last segment of the target. When it is empty, getParentFilePath stops at `path` and
     * getSourceFile reports `path` instead.
     */
    private String deleteName;
    /**
     * Directory part of the target, relative to the Oracle home, stored filtered and pooled.
     */
    private String path;
    /**
     * When true the target must exist: verify, applicable and backupForRollback fail without it,
     * and rollback throws when its backup is missing.
     */
    private boolean isReq = true;
    /**
     * Relative name appended to the rollback and backup directories to locate this action's saved
     * copy.
     */
    private String fileName;
    /**
     * Used only with backupZip. When true the target is zipped as a whole directory on backup and
     * unzipped on rollback; when false it is treated as a file inside a zipped directory.
     */
    private boolean isDir = false;
    /**
     * When true, backupForRollback and rollback return at once and rollbackable reports true.
     */
    private boolean isOneway = false;
    /**
     * Version string compared during snowball deletes. A value starting with "le" is compared with
     * its first two characters removed, and "lemax.version" is never compared.
     */
    private String fileVersion = "";
    /**
     * Selects zip-based backup and rollback (see isDir) in place of a plain file copy.
     */
    private boolean backupZip = false;
    /**
     * Together with snowBallDeleteAction, routes apply through the version comparison.
     */
    private boolean hasFileVersion = false;

    /**
     * Only `path` is checked for null. equals and hashCode call methods on fileName, deleteName
     * and path, so all three must be non-null before instances are compared or hashed.
     */
    public DeleteAction(PatchComponent pc, String deleteName, String path,
            boolean isReq, String fileName, boolean isDir,
            String fileVersion, boolean hasFileVersion, boolean isOneway,
            boolean backupZip, int lineNumber) throws NullPointerException,
            Exception {

        super(pc, lineNumber);

        if (path == null) {
            String errMsg = "The delete action is null";
            if (path == null) {
                errMsg += "The delete path is null";
            }
            throw new NullPointerException(errMsg);
        }

        try {
            this.deleteName = deleteName;
            // The filtered path is passed through OPatchEnv.stringPool, so equal paths across many
            // actions can share one stored string.
            String tmp = PatchObjectUtil.filterString(path);
            this.path = OPatchEnv.stringPool.getValue(tmp);
            this.isReq = isReq;
            // fileName is converted to the platform's separator form, so it can be appended
            // directly to the rollback and backup directory paths.
            tmp = PatchObjectUtil.getPlatformDependentPath(fileName);
            this.fileName = tmp;
            this.isDir = isDir;
            this.isOneway = isOneway;
            this.fileVersion = fileVersion;
            this.hasFileVersion = hasFileVersion;
            this.backupZip = backupZip;
        }
        catch (Exception e) {
            throw e;
        }
    }

    public String getDeleteName() {
        return deleteName;
    }

    public String getPath() {
        return path;
    }

    public boolean getIsReq() {
        return isReq;
    }

    public boolean getIsDir() {
        return isDir;
    }

    public boolean getIsOneway() {
        return isOneway;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public boolean isHasFileVersion() {
        return hasFileVersion;
    }

    /**
     * Set from outside through the setter; apply only takes the version branch when this and
     * hasFileVersion are both true.
     */
    private boolean snowBallDeleteAction = false;

    public boolean isSnowBallDeleteAction() {
        return snowBallDeleteAction;
    }

    public boolean needBackupZip() {
        return backupZip;
    }

    public void setSnowBallDeleteAction(boolean snowBallDeleteAction) {
        this.snowBallDeleteAction = snowBallDeleteAction;
    }

    /**
     * Shared by all instances and replaced as a whole by setCopyFileVer. It maps a fileName to the
     * version apply logs as "Present Highest Version in OH". Values are cast to String when read.
     */
    private static HashMap copyFileVer = new HashMap();

    public static void setCopyFileVer(HashMap copyFileVer) {
        DeleteAction.copyFileVer = copyFileVer;
    }

    public static HashMap getCopyFileVer() {
        return copyFileVer;
    }

    /**
     * fileName to list of versions. In two-phase mode, when a version is absent from
     * envDeleteActVer, apply uses this map to tell the "intra" case (OUI-67664) apart from the
     * ordinary skip (OUI-67663).
     */
    private static HashMap<String, List<String>> iDeleteActVer = new HashMap<String, List<String>>();

    public static void setiDeleteActVer(HashMap<String, List<String>> iDeleteActVer) {
        DeleteAction.iDeleteActVer = iDeleteActVer;
    }

    /**
     * fileName to versions expected in two-phase mode. apply removes a file's entry after a
     * deletion attempt, so a later snowball delete for the same fileName in that mode finds no
     * list and is skipped.
     */
    private static HashMap<String, List<String>> envDeleteActVer = new HashMap<String, List<String>>();

    public static void setEnvDeleteActVer(HashMap<String, List<String>> envDeleteActVer) {
        DeleteAction.envDeleteActVer = envDeleteActVer;
    }

    /**
     * Filled by apply outside two-phase mode with every version it deleted. The getter returns the
     * live map, so callers see later additions.
     */
    private static HashMap<String, List<String>> doneDeleteFileVer = new HashMap<String, List<String>>();

    public static HashMap<String, List<String>> getDoneDeleteActVer() {
        return doneDeleteFileVer;
    }

    /**
     * Built the same way that rollbackable, rollback, backupForRollback, getRollbackScriptEntry
     * and isNewFile build their backup path, so all of them point at one location.
     */
    public String getBackupRollbackPath(String oracleHomePath,
            String cookedPatchID) {
        StringBuffer path = new StringBuffer(OPatchEnv
                .getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        path.append(File.separator);
        path.append(fileName);
        return path.toString();
    }

    /**
     * When isReq is false this returns true without touching the disk. Otherwise it needs the
     * target to exist and to be writable, and logs a warning before returning false.
     */
    public boolean verify(String oracleHomePath, String patchLocation)
            throws IOException {
        StringBuffer buff = new StringBuffer("DeleteAction::verify()");
        OLogger.debug(buff);

        // check - if file exists
        String dst = getParentFilePath(oracleHomePath);

        if (isReq) {
            File dstFile = new File(dst);

            buff = new StringBuffer("\n Check if file exists in OH");
            buff.append("\n file path = " + dst);
            OLogger.log(OLogger.FINE, buff.toString());

            if (!dstFile.exists()) {
                buff = new StringBuffer("Destination file \"");
                buff.append(dst);
                buff.append("\" does not exist.  Can't verify.");
                OLogger.log(OLogger.WARNING, buff.toString());
                return false;
            }

            // check - if file is writable
            if (!dstFile.canWrite()) {
                buff = new StringBuffer("Destination file \"");
                buff.append(dst);
                buff
                        .append("\" does not have write permission.  Can't delete.");
                OLogger.log(OLogger.WARNING, buff.toString());
                return false;
            }
        }

        return true;
    }

    /**
     * getParentDirPath always inserts a separator, so the computed path is never empty and this
     * returns true for any home path, including null.
     */
    public boolean conflictDetectable(String oracleHomePath) {
        StringBuffer buff = new StringBuffer(
                "DeleteAction::conflictDetectable()  ");

        String dst = getParentFilePath(oracleHomePath);
        boolean tmpB = (((dst != null) && (!dst.equals(""))));

        buff.append(tmpB);
        OLogger.debug(buff);
        return tmpB;
    }

    /**
     * All of the conflict logic lives in ConflictHandler.checkCommonConflict, which receives this
     * action to inspect.
     */
    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
            throws RuntimeException {
        return ConflictHandler.checkCommonConflict(oracleHomePath, oneoffs,
                this);
    }

    /**
     * Reports exactly one entry, the absolute target path.
     */
    public String[] filesTouched(String oracleHomePath)
            throws RuntimeException {
        String[] filesList = new String[1];

        String dst = getParentFilePath(oracleHomePath);
        filesList[0] = dst;

        return filesList;
    }

    /**
     * The file to propagate to remote nodes is the same absolute target path that apply deletes.
     */
    public String getFilePathToPropagate(String oracleHomePath)
            throws RuntimeException {
        return getParentFilePath(oracleHomePath);
    }

    /**
     * Runs the checks in order and stops at the first failure, storing its reason in
     * nonApplicableDesc. The order is: parent directory unreadable; parent missing while required;
     * parent not writable (Windows only); target present but not writable; target missing while
     * required. For example, with isReq false and the parent missing, every check passes and the
     * result is true.
     */
    public boolean applicable(String oracleHomePath, String patchLocation) {
        StringBuffer buff = new StringBuffer("DeleteAction::appliacable()");
        OLogger.debug(buff);

        String dst = getParentFilePath(oracleHomePath);
        buff = new StringBuffer("   Action details: dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);

        File dstFile = new File(dst);
        File parentFile = dstFile.getParentFile();

        if (parentFile.exists() && !parentFile.canRead()) {
            buff = new StringBuffer(
                    "DeleteAction : Directory is not readable: \"");
            buff.append(parentFile.getPath());
            buff.append("\"");
            nonApplicableDesc = buff.toString();
            return false;
        }

        // An optional target passes even when its whole directory is absent; apply then takes its
        // "skip deleting" path.
        if ((!parentFile.exists()) && isReq) {
            buff = new StringBuffer(
                    "DeleteAction : Directory does not exist: \"");
            buff.append(parentFile.getPath());
            buff.append("\"");
            nonApplicableDesc = buff.toString();
            return false;
        }

        // Only on Windows is the parent directory's write permission checked. On other platforms
        // only the target's own writability is checked, below.
        if (OPatchEnv.isWindows()) {
            if (parentFile.exists() && !parentFile.canWrite()) {
                buff = new StringBuffer(
                        "DeleteAction : Directory is not writeable: \"");
                buff.append(parentFile.getPath());
                buff.append("\"");

                buff.append("\nIt can not execute in windows.");

                nonApplicableDesc = buff.toString();
                return false;
            }
        }

        // Writability of an existing target is judged through OPatchSessionHelper.CanWrite with
        // the home path, not through File.canWrite.
        if (dstFile.exists() && !OPatchSessionHelper.CanWrite(oracleHomePath,dstFile)) {
            buff = new StringBuffer("DeleteAction : Destination File \"");
            buff.append(dst);
            buff.append("\" is not writeable.");
            nonApplicableDesc = buff.toString();
            return false;
        }

        if (isReq && !dstFile.exists()) {
            buff = new StringBuffer("DeleteAction : Destination File \"");
            buff.append(dst);
            buff.append("\" does not exists.");
            nonApplicableDesc = buff.toString();
            return false;
        }

        return true;
    }

    /**
     * First decides whether deletion should go ahead (`doCopy`, despite its name) from the version
     * data, then deletes when the write rule allows it, registers the change with the delta
     * processor and logs the outcome. A skipped or failed delete is reported through
     * setApplyFailed rather than thrown. A RuntimeException is replaced by one whose message only
     * names the file, after its stack trace is printed.
     */
    public void apply(String oracleHomePath, String patchLocationD)
            throws RuntimeException {
        StringBuffer buff;
        buff = new StringBuffer("DeleteAction:: apply()");
        OLogger.debug(buff);

        String dst = getParentFilePath(oracleHomePath);
        buff = new StringBuffer(" DeleteAction: dst=\"");
        buff.append(dst);
        buff.append("\"");
        OLogger.verbose(this, buff);

        File dstFile = new File(dst);
        File parentFile = dstFile.getParentFile();

        // When this is false, all version decisions and log messages still happen, but nothing on
        // disk is removed and no delta file is recorded.
        boolean cont = Rules.SystemWrite_continue();
        // Becomes false only for an optional target that is absent. The outcome is then logged as
        // a skip and no delta file is registered.
        boolean optionFileExist = true;
        try {
            boolean doCopy = true;
            boolean intra = false;
            String srcVer = "";
            String destVer = "";
            // Taken before anything is deleted. listFiles gives null for a non-directory, and this
            // array is read only after isDirectory() has been confirmed.
            File[] subFiles = dstFile.listFiles();
            // Without a file version, or without the snowball flag, the version checks are
            // bypassed and deletion goes ahead unless the non-empty-directory rule below blocks
            // it.
            if (!isHasFileVersion()) {
                doCopy = true;
            }
            else {
                if (!isSnowBallDeleteAction()) {
                    OLogger
                            .debug("This delete action is not part of snowball patch");
                    doCopy = true;
                }
                else {
                    OLogger
                            .debug("This delete has file version & is a snowball delete");
                    if (OPatchEnv.isFATwoPhase()) {
                        List<String> verList =
                                envDeleteActVer.get(getFileName());
                        // When the version is listed for this file, it is compared with
                        // copyFileVer, and a missing entry there lets the delete proceed. For
                        // "le12.1" the compared value is "12.1", and the delete is skipped when
                        // isGreaterDecimal(dest, "12.1") returns 0 or 1. A plain version is
                        // skipped on -1 or 1, so it proceeds only on other results.
                        if (verList != null
                                && verList.contains(getFileVersion())) {
                            srcVer = getFileVersion();
                            destVer = (String) copyFileVer.get(getFileName());
                            if (destVer != null) {
                                if (srcVer.startsWith("le")) {
                                    if (!srcVer.equals("lemax.version")) {
                                        String updateVer = srcVer.substring(2);
                                        int retVal = OPatchSessionHelper.
                                                isGreaterDecimal(destVer,
                                                updateVer);
                                        if (retVal == 0 || retVal == 1) {
                                            doCopy = false;
                                            setApplyFailed();
                                        }
                                    }
                                }
                                else {
                                    int retVal = OPatchSessionHelper.
                                            isGreaterDecimal(destVer,
                                            srcVer);
                                    if (retVal == -1 || retVal == 1) {
                                        doCopy = false;
                                        setApplyFailed();
                                    }
                                }
                            }
                        }
                        else {
                            // An unlisted version is always skipped and marked failed. If
                            // iDeleteActVer has a list for the file that lacks this version, the
                            // case is "intra" and destVer becomes the list text, for example
                            // "[1.0, 2.0]"; otherwise destVer comes from copyFileVer.
                            srcVer = getFileVersion();
                            List<String> iVerList = iDeleteActVer.get(
                                    getFileName());
                            if (iVerList != null
                                    && !iVerList.contains(srcVer)) {
                                intra = true;
                                destVer = iVerList.toString();
                            }
                            if (!intra) {
                                destVer = (String) copyFileVer.get(
                                        getFileName());
                            }
                            doCopy = false;
                            setApplyFailed();
                        }
                    }
                    else {
                        // Outside two-phase mode, comparison happens only when copyFileVer knows
                        // the file, and the argument order is (source, destination), the reverse
                        // of the two-phase branch. An "le" version proceeds only when the result
                        // is 1, and a plain version only when it is 0.
                        if (copyFileVer.containsKey(getFileName())) {
                            srcVer = getFileVersion();
                            destVer = (String) copyFileVer.get(getFileName());
                            OLogger.printlnOnLogAndVerbose(
                                    "To be Applied Version : " + srcVer);
                            OLogger.printlnOnLogAndVerbose(
                                    "Present Highest Version in OH : " +
                                    destVer);
                            if (srcVer.startsWith("le")) {
                                // "lemax.version" skips the comparison, leaving doCopy at its
                                // initial true.
                                if (!srcVer.equals("lemax.version")) {
                                    String updateSrcValue = srcVer.substring(2);
                                    int retVal = OPatchSessionHelper.
                                            isGreaterDecimal(updateSrcValue,
                                            destVer);
                                    if (retVal == 1) {
                                        doCopy = true;
                                    }
                                    else {
                                        doCopy = false;
                                        setApplyFailed();
                                    }
                                }
                            }
                            else {
                                int retVal = OPatchSessionHelper.
                                        isGreaterDecimal(srcVer, destVer);
                                if (retVal == 0) {
                                    doCopy = true;
                                }
                                else {
                                    doCopy = false;
                                    setApplyFailed();
                                }
                            }
                        }
                        else {
                            // With no recorded version the delete proceeds. destVer is set to
                            // "0.0" so that a skip message from the directory rule below still has
                            // a value to show.
                            destVer = "0.0";
                            srcVer = getFileVersion();
                            doCopy = true;
                        }
                    }
                }
            }
            // a snowball delete never removes a directory that still has content
            if (isSnowBallDeleteAction() && dstFile.isDirectory()
                    && subFiles.length != 0) {
                // This check can override a true result from the version checks. Because the final
                // message is printed only for non-directories, a skip here produces just this
                // debug line and the failed status.
                OLogger.debug("The directory " + dstFile +
                        " is not empty, so skip deleting this directory");
                doCopy = false;
                setApplyFailed();
            }
            if (doCopy) {
                // A versioned snowball delete logs OUI-67662. Outside two-phase mode it also
                // appends the version to doneDeleteFileVer, creating the list on first use, so the
                // same version can be added more than once.
                if (isHasFileVersion() && isSnowBallDeleteAction()) {
                    OLogger.info("OUI-67662",
                            new Object[] {getParentFilePath(oracleHomePath)});
                    if (!OPatchEnv.isFATwoPhase()) {
                        //need to do it for actual patch system only
                        List<String> verList =
                                doneDeleteFileVer.get(getFileName());
                        if (verList == null) {
                            verList = new ArrayList<>();
                            verList.add(fileVersion);
                            doneDeleteFileVer.put(fileName, verList);
                        }
                        else {
                            verList.add(fileVersion);
                        }
                    }
                }
                else if ((isReq) || (!isReq && dstFile.exists())) {
                    // Required targets and optional targets that are present both get OUI-67007;
                    // an optional target that is absent falls through to the skip case.
                    OLogger.onlyLogInfo("OUI-67007",
                            new Object[] {getParentFilePath(oracleHomePath)});
                }
                else {
                    optionFileExist = false;
                }
                if (cont) {
                    // java.io.File.exists() follows symbolic links, so a link whose target is gone
                    // reports as absent but can still be removed by delete(); exceptions from this
                    // attempt are only logged.
                    if (!dstFile.exists() && (!dstFile.isDirectory())) {
                        try {
                            dstFile.delete();
                        } catch (Exception e) {
                            buff = new StringBuffer(
                                    "This exception will be ignore for special symlink case");
                            OLogger.justlog(OLogger.INFO, buff.toString());
                        }
                    }
                    else {
                        // Anything that exists, file or directory, is removed through
                        // SystemCall.deleteRecurse.
                        SystemCall.deleteRecurse(dstFile, true);
                    }

                    // True when the target is still present after the attempt, which is what the
                    // failure branch below tests. There are three outcomes: optional and never
                    // present (skip), gone (success plus delta), and still present (failed).
                    boolean isDelete = dstFile.exists();

                    DeltaFileProcessor deltaFileProcessor = OUSession
                            .getDeltaFileProcessor();

                    if (!isDelete && !optionFileExist) {
                        buff = new StringBuffer(
                                "DeleteAction:skip deleting file: \"");
                        buff.append(dst);
                        OLogger.justlog(OLogger.WARNING, buff.toString());
                    }
                    else if (!isDelete && optionFileExist) {
                        // Only a successful removal of a target that was present is registered
                        // with the session's DeltaFileProcessor.
                        deltaFileProcessor.addNApplyDeltaFiles(dst, this);
                        buff = new StringBuffer(
                                "DeleteAction: delete file: \"");
                        buff.append(dst);
                        buff.append("\" successful.");
                        OLogger.justlog(OLogger.INFO, buff.toString());
                    }
                    else { // if delete fail
                        buff = new StringBuffer(
                                "DeleteAction: delete file: \"");
                        buff.append(dst);
                        buff.append("\" failed.");
                        setApplyFailed();
                        OLogger.justlog(OLogger.WARNING, buff.toString());
                    }

                    // The two-phase entry is dropped whatever the outcome, which sends any later
                    // snowball delete for the same fileName into the skip branch.
                    if (OPatchEnv.isFATwoPhase()) {
                        envDeleteActVer.remove(getFileName());
                    }
                }
                else {
                    buff = new StringBuffer(
                            "DeleteAction::apply() skips deleting the file ");
                    buff.append(dst);
                    buff.append(" in the Oracle home");
                    OLogger.debug(buff);
                }
            }
            else {
                // Skip messages carry the file, the version being applied and destVer. Directories
                // skipped outside the intra case print nothing here.
                if (intra) {
                    OLogger.println(OLogger.getString("OUI-67664",
                            new Object[] {getParentFilePath(oracleHomePath),
                            srcVer, destVer}));
                }
                else {
                    if (!dstFile.isDirectory()) {
                        OLogger.println(OLogger.getString("OUI-67663",
                                new Object[] {getParentFilePath(oracleHomePath),
                                srcVer, destVer}));
                    }
                }
            }
        }
        catch (RuntimeException e) {
            // The replacement exception carries only a message naming the file; the original cause
            // is printed above and not chained.
            OLogger.printStackTrace(e);
            StringBuffer failBuff = new StringBuffer("Delete Action: file \"");
            failBuff.append(dst);
            failBuff.append("\"");
            failBuff.append(" delete failed");
            throw new RuntimeException(failBuff.toString());
        }

        buff = new StringBuffer("  DeleteAction done.");
        OLogger.verbose(this, buff);
    }

    /**
     * Joins the reason recorded by the last failing applicable() call with message OUI-67006,
     * which names the owning component and the target path.
     */
    public String getApplicableDesc(String oracleHomePath, String owningComponent) {
        String dst = getParentFilePath(oracleHomePath);
        getSourceFile();

        return nonApplicableDesc + "\n"
                + OLogger.getString("OUI-67006",
                new Object[] {owningComp, dst});
    }

    public String getApplyDescription(String oracleHomePath) {
        return "Delete the file from OH corresponding to  the patch.";
    }

    /**
     * Checks, in order: a oneway action is always rollbackable; the backup copy, if present, must
     * be readable; patch storage must exist and be readable; the target's parent must exist or be
     * creatable when a backup exists, and must be readable. A missing backup with a missing parent
     * still returns true.
     */
    public boolean rollbackable(String oracleHomePath, String cookedPatchID) {
        StringBuffer buff = new StringBuffer(
                "DeleteAction::rollbackable()");
        OLogger.debug(buff);
        if (isOneway) {
            buff = new StringBuffer("IsOneway=true,return");
            OLogger.debug(buff);
            return true;
        }

        StringBuffer path = new StringBuffer(OPatchEnv
                .getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        path.append(File.separator);
        path.append(fileName);

        String src = path.toString();
        String dst = getParentFilePath(oracleHomePath);
        buff = new StringBuffer("src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);
        File srcFile = new File(src);
        File dstFile = new File(dst);

        if (srcFile.exists() && (!srcFile.canRead())) {
            buff = new StringBuffer("Delete Action: Source file \"");
            buff.append(srcFile.getAbsolutePath());
            buff.append("\" is not readable.");
            nonRollbackableDesc = buff.toString();
            return false;
        }

        String psCookedPatchIDPath = OPatchEnv.getPatchStorageDirectoryPath(
                oracleHomePath, cookedPatchID);
        boolean isPSExist = checkPatchStorageExist(psCookedPatchIDPath);
        if (!isPSExist) {
            buff = new StringBuffer("Delete Action: Directory \"");
            buff.append(new File(psCookedPatchIDPath).getAbsolutePath());
            buff.append("\" does not exists or is not readable. ");
            nonRollbackableDesc = buff.toString();
            return false;
        }

        // create dst dir
        File parentFile = dstFile.getParentFile();
        // Creating the parent directory here is a side effect of the check, and it happens only
        // when there is a backup to restore into it.
        if ((!parentFile.exists()) && (srcFile.exists())) {
            parentFile.mkdirs();
        }

        if ((!parentFile.exists()) && srcFile.exists()) {
            buff = new StringBuffer("Delete Action: ");
            buff.append("Cannot mkdirs on \"");
            // A failure to resolve the canonical path is ignored, so the message is still produced
            // without the path in it.
            try {
                buff.append(parentFile.getCanonicalPath());
            }
            catch (Exception e) {
            }
            buff.append("\".");
            nonRollbackableDesc = buff.toString();
            return false;
        }

        if ((parentFile.exists()) && (!parentFile.canRead())) {
            buff = new StringBuffer("Delete Action: parent dir \"");
            try {
                buff.append(parentFile.getCanonicalPath());
            }
            catch (Exception e) {
            }
            buff.append("\" does not have read permission.");
            nonRollbackableDesc = buff.toString();
            return false;
        }

        buff = new StringBuffer("DeleteAction::rollbackable() return true");
        OLogger.debug(buff);
        return true;

    }

    /**
     * Copies the backup from the rollback directory back to the target. A readable regular backup
     * file is copied and registered as a delta. An unzipped directory is skipped. A required but
     * missing backup, or an unreadable one, throws. Zip mode either defers a member file to its
     * directory or unzips a directory archive. Any RuntimeException is replaced by message
     * OUI-67204 that keeps the original stack trace.
     */
    public void rollback(String oracleHomePath, String cookedPatchID)
            throws RuntimeException {
        if (isOneway) {
            StringBuffer buff = new StringBuffer("IsOneway=true,return");
            OLogger.debug(buff);
            return;
        }

        StringBuffer buff = new StringBuffer(
                "DeleteAction::rollback()");
        OLogger.debug(buff);

        buff = new StringBuffer(OPatchEnv
                .getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        buff.append(File.separator);
        buff.append(fileName);

        String src = buff.toString();
        String dst = getParentFilePath(oracleHomePath);

        File srcFile = new File(src);
        File dstFile = new File(dst);

        boolean cont = Rules.SystemWrite_continue();

        buff = new StringBuffer(" DeleteAction: src=\"");
        buff.append(src);
        buff.append("\", dst=\"");
        buff.append(dst);
        buff.append("\"");
        OLogger.verbose(this, buff);

        try {
            if (!srcFile.exists() || !srcFile.canRead() ||
                    srcFile.isDirectory()) {
                // Directory backups are produced only in zip mode, so a directory at the backup
                // path without zip mode has nothing to restore.
                if (srcFile.isDirectory() && !backupZip) {
                    OLogger.justlog(OLogger.INFO,
                            "Skip rollbacking directory \"" + dst +
                            "\" ");
                    return;
                }

                if (!srcFile.exists() && isReq && !backupZip) {
                    buff = new StringBuffer();
                    buff
                            .append(
                            "This action is required. But \"");
                    buff.append(src + "\"");
                    buff.append(" does not exist in .ps");

                    OLogger.printlnOnLog(buff.toString());
                    throw new RuntimeException(buff.toString());
                }

                if (srcFile.exists() && !srcFile.canRead()) {
                    buff = new StringBuffer("Delete Action: Source File \"");
                    buff.append(src);
                    buff.append("\" exists but not readable");
                    OLogger.printlnOnLog(buff.toString());
                    throw new RuntimeException(buff.toString());
                }

                // If execution reaches here with the backup missing, not required and not zipped,
                // none of the branches below runs and rollback just finishes.
                if (srcFile.exists() || isReq || backupZip) {
                    // the source was backed up as a zip,
                    // so check the existence of the source jar file
                    if ((!srcFile.exists() && backupZip) ||
                            (srcFile.isDirectory() && backupZip)) {
                        if (!isDir) {
                            if (cont) {
                                DeltaFileProcessor deltaFileProcessor = OUSession
                                        .getDeltaFileProcessor();
                                deltaFileProcessor.addNRollbackDeltaFiles(dst,
                                        this);
                            }
                            // the file is restored together with its directory
                            buff = new StringBuffer(
                                    "Delete Action: Source File \"");
                            buff.append(src);
                            buff
                                    .append(
                                    "\" was in a jar, will rollback with directory.");
                            OLogger.printlnOnLog(buff.toString());
                        }
                        else { // directory was backed up as zip.
                            // The archive name is the backup path plus ".zip", the same name
                            // backupForRollback passes to compressZip, and it is extracted into
                            // the target's parent directory. For example, a backup of "…/lib" is
                            // read from "…/lib.zip" and extracted into the parent of "<home>/lib".
                            File srcJar = new File(src + ".zip");
                            if (srcJar.exists()) {
                                if (cont) {
                                    ZipUtilities.unzip(srcJar.toString(),
                                            dstFile.getParent());
                                }
                            }
                            else {
                                buff = new StringBuffer(
                                        "Delete Action: Source File \"");
                                buff.append(srcJar.toString());
                                buff.append("\" does not exist.");
                                OLogger.printlnOnLog(buff.toString());
                                throw new RuntimeException(buff.toString());
                            }
                        }
                    }
                }
            }
            else {
                buff = new StringBuffer();
                buff.append(dst);
                OLogger.onlyLogInfo("OUI-67047",
                        new Object[] {buff.toString()});
                DeltaFileProcessor deltaFileProcessor = OUSession
                        .getDeltaFileProcessor();

                // With writes disabled, only OUI-67047 is logged; neither the copy nor the delta
                // registration happens.
                if (cont) {
                    SystemCall.copyFile(srcFile, dstFile);
                    deltaFileProcessor.addNRollbackDeltaFiles(dst, this);
                }
            }
        }
        catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            String warnMsg = OLogger.getString(
                    "OUI-67204", new Object[] {src, dst, ""});
            buff = new StringBuffer("DeleteAction::rollback() failed: \"");
            buff.append(e.getMessage());
            buff.append("\"");
            OLogger.debug(buff);
            RuntimeException re = new RuntimeException(warnMsg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        buff = new StringBuffer(" DeleteAction done");
        OLogger.verbose(this, buff);
    }

    /**
     * The local names are swapped: `source` is the target in the home and `dst` is the rollback
     * copy. When the copy exists the line is "\n\cp -f <copy> <target>", or "copy /Y" on Windows;
     * the backslash makes the shell bypass any alias for cp. Without a copy, only the target path
     * follows the newline.
     */
    public String getRollbackScriptEntry(String oracleHomePath,
            String cookedPatchID) throws RuntimeException {
        StringBuffer buff = new StringBuffer(
                "DeleteAction::getRollbackScriptEntry()");
        OLogger.debug(buff);

        String source = getParentFilePath(oracleHomePath);

        StringBuffer path = new StringBuffer(OPatchEnv
                .getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        path.append(File.separator);
        path.append(fileName);

        String dst = path.toString();

        boolean isWindow = OPatchEnv.isWindows();

        StringBuffer rollbackStr = new StringBuffer("\n");
        File dstFile = new File(dst);
        if (dstFile.exists()) {
            if (isWindow) {
                rollbackStr.append("copy /Y ");
            }
            else {
                rollbackStr.append("\\cp -f ");
            }

            rollbackStr.append(dst);
            rollbackStr.append(" ");
            rollbackStr.append(source);

            return rollbackStr.toString();
        }

        rollbackStr.append(source);

        return rollbackStr.toString();
    }

    /**
     * Saves the target under the rollback directory before apply removes it. A oneway action does
     * nothing. A missing required target clears any old backup and throws, and a missing optional
     * target returns. Zip mode handles directories only. Otherwise any old copy is deleted, the
     * parent directories are created, and a non-directory is copied with SystemCall.backupFile.
     */
    public void backupForRollback(String oracleHomePath, String cookedPatchID)
            throws RuntimeException {
        if (isOneway) {
            StringBuffer buff = new StringBuffer("IsOneway=true,return");
            OLogger.debug(buff);
            return;
        }

        StringBuffer buff = new StringBuffer(
                "DeleteAction::backupForRollback()");
        OLogger.debug(buff);

        String src = getParentFilePath(oracleHomePath);

        StringBuffer path = new StringBuffer(OPatchEnv
                .getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        path.append(File.separator);
        path.append(fileName);

        String dst = path.toString();
        File srcFile = new File(src);
        File dstFile = new File(dst);

        buff = new StringBuffer(
                "DeleteAction::backupForRollback() : ");
        buff.append(", src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);

        if (!srcFile.exists() && isReq) {
            buff = new StringBuffer("DeleteAction::backupForRollback() : source ");
            buff.append(", src = \"");
            buff.append(src);
            buff.append("\" does not exist, will not back it up.");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);

            buff = new StringBuffer(
                    "DeleteAction::backupForRollback(): source file \"");
            buff.append(src);
            buff.append("\" not exist, so not creating ");
            buff.append(src);
            buff.append(" in the backup area. ");
            OLogger.debug(buff);

            // Removing the stale copy matters because rollback restores whatever it finds at this
            // path, so a copy from an earlier run would otherwise be written back.
            if (dstFile.exists()) {
                dstFile.delete();
            }
            throw new RuntimeException(
                    "DeleteAction: file need to backup for rollback does not exist.");
        }

        if (!srcFile.exists() && !isReq) {
            return;
        }

        // Zip backups cover only directories declared with isDir; a file inside one is left to its
        // directory's zip. A zip failure is printed and rethrown.
        if (srcFile.exists() && backupZip) {
            if (srcFile.isDirectory() && isDir) {
                // use parent path of the dstFile
                File jarParentPath = dstFile.getParentFile();

                if (!jarParentPath.exists()) {
                    boolean ok = jarParentPath.mkdirs();

                    if (!ok) {
                        buff = new StringBuffer(
                                "DeleteAction::backupForRollback(): cannot mkdirs on ");
                        buff.append(jarParentPath.getPath());
                        OLogger.debug(buff);
                        throw new RuntimeException(buff.toString());
                    }
                }
                try {
                    ZipUtilities.compressZip(dst + ".zip", src);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    throw new RuntimeException(ee.getMessage(), ee);
                }
            }
            else {
                buff = new StringBuffer(
                        "DeleteAction:: backupForRollback():");
                buff.append(", src = \"");
                buff.append(src);
                buff.append("\"");
                buff
                        .append(
                        " need to be backed up as a jar file with it's parent dir.");
                OLogger.debug(buff);
                OLogger.justlog(OLogger.INFO, buff.toString());
            }
            return;
        }

        // Any copy left by a previous run is removed first, so only the current state of the
        // target is backed up.
        if (dstFile.exists()) {
            dstFile.delete();
        }

        // mkdirs() return false and directory does not exist.
        File parentFile = dstFile.getParentFile();
        if (!parentFile.exists()) {
            boolean ok = parentFile.mkdirs();

            if (!ok) {
                buff = new StringBuffer(
                        "DeleteAction::backupForRollback(): cannot mkdirs on ");
                buff.append(parentFile.getPath());
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString());
            }
        }

        try {
            buff = new StringBuffer(
                    "DeleteAction::backupForRollback(): back up ");
            buff.append(src);
            buff.append(" to ");
            buff.append(dst);
            OLogger.debug(buff);
            // In non-zip mode a directory is never copied, which matches rollback skipping a
            // directory backup when backupZip is false.
            if (!srcFile.isDirectory()) {
                SystemCall.backupFile(srcFile, dstFile);
            }
        }
        catch (RuntimeException e) {
            // The OUI-67003 text, built from source, destination and cause, is both printed and
            // kept for getBackupForRollbackDesc before the exception is rethrown.
            backupForRollbackFailureDesc = OLogger.getString("OUI-67003",
                    new Object[] {src, dst, e.getMessage()});
            OLogger.println(backupForRollbackFailureDesc);
            throw e;
        }
    }

    /**
     * Gives the name reported in messages and in getFilesTouched: deleteName, or path when
     * deleteName is empty.
     */
    public String getSourceFile() {
        if ("".equals(deleteName)) {
            return path;
        }

        return deleteName;
    }

    /**
     * Joins the reason from the last failing rollbackable() call with message OUI-67152, which
     * names the owning component, the source name and the target.
     */
    public String getRollbackableDesc(String oracleHomePath, String owningComponent) {
        String src = getSourceFile();
        String dst = getParentFilePath(oracleHomePath);
        return nonRollbackableDesc + "\n"
                + OLogger.getString("OUI-67152",
                new Object[] {owningComponent, src, dst});

    }

    public String getBackupForRollbackDesc(String oracleHomePath) {
        return backupForRollbackFailureDesc;
    }

    public String getRollbackDescription(String oracleHomePath) {
        return "Copy the delete file from backup to ORACLE_HOME.";
    }

    /**
     * Uses the backup directory, not the rollback directory. Returns false when the target exists
     * but is unreadable, or when the backup's parent cannot be created or written. Creating that
     * parent is a side effect of the check.
     */
    public boolean restorable(String oracleHomePath, String cookedPatchID) {
        StringBuffer buff = new StringBuffer(
                "DeleteAction::restorable()");
        OLogger.debug(buff);

        String source = getParentFilePath(oracleHomePath);

        String backupDir = OPatchEnv.getBackupDirectoryPath(oracleHomePath,
                cookedPatchID);

        StringBuffer path = new StringBuffer(backupDir);
        path.append(File.separator);
        path.append(fileName);

        String dst = path.toString();

        buff = new StringBuffer("  Action details: src = \"");
        buff.append(source);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);
        File srcFile = new File(source);
        File dstFile = new File(dst);

        if (srcFile.exists() && (!srcFile.canRead())) {
            return false;
        }

        File parentFile = dstFile.getParentFile();

        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        if ((!parentFile.exists()) || (!parentFile.canWrite())) {
            return false;
        }

        return true;
    }

    /**
     * Saves the target under the backup directory for a later restore. A missing target is skipped
     * with only a debug line. It first tries a symlink from the backup path to the rollback copy
     * and falls back to copying on any Throwable. Directories are not copied, and copy failures
     * are rethrown as RuntimeException with the same message and stack.
     */
    public void backupForRestore(String oracleHomePath, String cookedPatchID)
            throws RuntimeException {
        StringBuffer buff;
        buff = new StringBuffer("DeleteAction::backupForRestore()");
        OLogger.debug(buff);

        String source = getParentFilePath(oracleHomePath);

        buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(
                oracleHomePath, cookedPatchID));
        buff.append(File.separator);
        buff.append(fileName);

        String dst = buff.toString();

        File srcFile = new File(source);

        if (!srcFile.exists()) {
            buff = new StringBuffer(
                    "DeleteAction::backupForRestore(): source file \"");
            buff.append(source);
            buff.append("\"");
            buff.append(" does not exist.");
            OLogger.debug(buff);
            return;
        }

        File dstFile = new File(dst);

        try {
            // When PatchObjectUtil.checkCreateSimlink approves against the auto-rollback list, the
            // backup location becomes a link to the copy backupForRollback already wrote under the
            // rollback directory, so no second copy is made.
            if (PatchObjectUtil.checkCreateSimlink(this,
                    OPatchEnv.getAutoRollbackList())) {

                StringBuffer temp = new StringBuffer(OPatchEnv
                        .getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
                temp.append(File.separator);
                temp.append(fileName);
                String target = temp.toString();
                String simlinkLoc = dst;

                buff = new StringBuffer(
                        "DeleteAction::backForRestore(): create simlink \"");
                buff.append(simlinkLoc);
                buff.append("\" to \"");
                buff.append(target);
                buff.append("\"");
                OLogger.debug(buff);

                OLogger.printlnOnLog("Creating simlink at \"" + simlinkLoc + "\"" +
                        " to " + "\"" + target + "\"");

                OUIReplacer.createSimlink(target, simlinkLoc);

                return;
            }
        } catch (Throwable t) {
            OLogger.printlnOnLog(
                    "Exception occured while trying to create simlink, so reverting back to previous way of copying the file");
            OLogger.printlnOnLog("Details are : " + t.getMessage());
        }

        try {
            buff = new StringBuffer(
                    "DeleteAction::backupForRestore(): back up \"");
            buff.append(source);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);

            if (!srcFile.isDirectory()) {
                SystemCall.backupFile(srcFile, dstFile);
            }
        }
        catch (Throwable t) {
            RuntimeException e = new RuntimeException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        }
    }

    /**
     * Copies the saved file from the backup directory named by sessionID back to the target. Its
     * existence is not checked here, so any failure comes from SystemCall.copyFile and propagates
     * unchanged.
     */
    public void restore(String oracleHomePath, String sessionID, boolean apply,
            boolean rollback, String cookedPatchID)
            throws RuntimeException {
        StringBuffer buff;
        buff = new StringBuffer("DeleteAction::restore()");
        OLogger.debug(buff);

        buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(
                oracleHomePath, sessionID));
        buff.append(File.separator);
        buff.append(fileName);

        String src = buff.toString();
        String dst = getParentFilePath(oracleHomePath);

        File srcFile = new File(src);
        File dstFile = new File(dst);

        try {
            buff = new StringBuffer(
                    "DeleteAction::restore(): restore file from \"");
            buff.append(src);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);

            SystemCall.copyFile(srcFile, dstFile);
        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * The description is simply the absolute target path.
     */
    public String getBackupForRestoreDesc(String oracleHomePath,
            String cookedPatchID) {
        StringBuffer buff = new StringBuffer();
        buff.append(getParentFilePath(oracleHomePath));

        return buff.toString();
    }

    public String getChildPath() {
        return "";
    }

    /**
     * Before apply, the target counts as new exactly when it is absent from the home, which the
     * log marks as wrong for a delete. After apply, it is new exactly when no rollback copy
     * exists, for example when the target was optional and missing at backup time.
     */
    public boolean isNewFile(String oracleHomePath, String cookedPatchID,
            boolean beforeApply) {
        StringBuffer buff = null;

        if (beforeApply) {
            File deleteFile = new File(getParentFilePath(oracleHomePath));
            if (deleteFile.exists()) {
                buff = new StringBuffer("File \"");
                buff.append(deleteFile.toString());
                buff.append("\" is not a new file.\n");
                OLogger.debug(buff);
                return false;
            }
            else {
                buff = new StringBuffer("File \"");
                buff.append(deleteFile.toString());
                buff
                        .append(
                        "\" is a new file, it's not correct for delete action.\n");
                OLogger.debug(buff);
                return true;
            }
        }
        StringBuffer tmpFile = new StringBuffer(OPatchEnv
                .getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        tmpFile.append(File.separator);
        tmpFile.append(fileName);

        File deleteFile = new File(tmpFile.toString());
        if (!deleteFile.exists()) {
            buff = new StringBuffer("File \"");
            buff.append(deleteFile.toString());
            buff.append("\" is not present, so its a new file.\n");
            OLogger.debug(buff);
            return true;
        }
        else {
            buff = new StringBuffer("File \"");
            buff.append(deleteFile.toString());
            buff.append("\" is present, so its not a new file.\n");
            OLogger.debug(buff);
            return false;
        }
    }

    /**
     * Despite its name, this returns the full target path. For example, home "/oh", path "lib" and
     * deleteName "a.so" give "/oh/lib/a.so"; with an empty deleteName the result is "/oh/lib".
     */
    public String getParentFilePath(String oracleHomePath) {
        StringBuffer buff = new StringBuffer(getParentDirPath(oracleHomePath));

        if (!"".equals(deleteName)) {
            buff.append(File.separator);
            buff.append(deleteName);
        }

        return buff.toString();
    }

    public String getParentDirPath(String oracleHomePath) {
        // A null home becomes a single separator, so path "lib" yields "//lib" on Unix.
        if (oracleHomePath == null) {
            oracleHomePath = File.separator;
        }
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(path);
        return buff.toString();
    }

    public String getActionName() {
        return "DeleteAction";
    }

    public String getActionDesc() {
        return "Delete a file from OH. ";
    }
    /**
     * deleteName is always appended here, so an empty deleteName leaves a trailing separator, for
     * example "lib/".
     */
    public String getRelativePath(){
        return this.path+File.separator+this.deleteName;
    }
    /**
     * Returns a list holding one two-element array: the source name from getSourceFile and the
     * absolute target path.
     */
    public ArrayList getFilesTouched(String oracleHomePath) {
        String[] s = new String[2];
        s[0] = getSourceFile();
        s[1] = getParentFilePath(oracleHomePath);
        ArrayList a = new ArrayList();
        a.add(s);
        return a;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();

        buff.append("[DeleteAction: deleteName=\"");
        buff.append(deleteName);
        buff.append("\", path=\"");
        buff.append(path);
        buff.append("\", fileName=\"");
        buff.append(fileName);
        buff.append("\", isReq=\"");
        buff.append(isReq);
        buff.append("\", lineNumber=\"");
        buff.append(lineNumber);
        buff.append("\", parentPath=\"");
        // The literal "%ORACLE_HOME%" stands in for the home path, so the printed parentPath shows
        // the layout relative to any home.
        buff.append(getParentFilePath("%ORACLE_HOME%"));
        buff.append("\", rawDeleteAction=\"");
        buff.append(getRawActionEntry());
        buff.append("\"]");

        return buff.toString();
    }

    /**
     * Only the lengths of fileName, deleteName and path feed the hash. Equal actions therefore
     * hash alike, and different names of the same lengths collide.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + fileName.length();
        result = 37 * result + deleteName.length();
        result = 37 * result + path.length();

        return result;
    }

    /**
     * Only fileName, path and deleteName take part. Flags such as isReq, isDir, isOneway and the
     * file version are ignored, so two actions differing only in those are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof DeleteAction) {
            String myFileName = getFileName();
            String myPath = getPath();
            String myDeleteName = getDeleteName();
            DeleteAction it = (DeleteAction) o;
            String itFileName = it.getFileName();
            String itPath = it.getPath();
            String itDeleteName = it.getDeleteName();

            // filename/path/deletename are path-like string, already filtered.
            // so use '.equals()'.
            if (myFileName.equals(itFileName) &&
                    myPath.equals(itPath) &&
                    myDeleteName.equals(itDeleteName)) {
                return true;
            }
        }
        return false;
    }
}
