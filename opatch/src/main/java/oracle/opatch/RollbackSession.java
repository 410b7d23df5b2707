/*
 * Rolls a single installed patch back out of an Oracle Home and, on RAC setups, pushes the same
 * rollback to remote nodes. process() first finds the patch's inventory entry and cooked ID.
 * processLocal() then locks and loads the inventory, builds the patch object, runs init scripts
 * and prereqs, backs up for restore and writes RAC list files. Next, autoRollback() runs pre
 * actions, rollback() and post actions, and processRemote() reads the final list files. The static
 * calledFromUtil flag and the NROLLBACK_PATCHOBJECT field, set only by the four-argument
 * process(), supply a ready patch object and switch off prereqs, SQL steps and cleanup. Apply
 * sessions reuse the static backup method and autoRollback() with calledFromApply set to true.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Session that performs the rollback command; Help is implemented by helpPresent() and
 * displayHelp(), which print a bundled text resource.
 */
public class RollbackSession extends OPatchSession implements Help{
    /**
     * Label passed as the session name into log and error message arguments, into
     * backupForRestore() and into RacProcessor.patchRemoteNodes(), so those callees can tell a
     * rollback from an apply.
     */
    protected  static String sessionName = "RollbackSession";

    // variables for N-support of the sub-class:
    private static boolean calledFromUtil = false;
    /**
     * When non-null, processLocal() uses this patch object instead of loading one from the home,
     * and it does not write the interim inventory files. It is set, together with the static
     * calledFromUtil flag just above, only inside the four-argument process(), whose finally block
     * clears both again.
     */
    private PatchObject NROLLBACK_PATCHOBJECT = null;

    // -------------------------------------------------------------------------
    // protected constructor.
    // -------------------------------------------------------------------------
    protected RollbackSession (String name, boolean readOnly) {
        // Passes the name and the read-only flag straight to OPatchSession; the session does no
        // setup of its own here.
        super(name, readOnly);
    }

    /**
     * Rollback-only form of the backup. It passes false for calledFromApply, which selects the
     * full restore-area setup path, and passes the patch itself as the apply object, so the cooked
     * ID and the backupForRestore() target both come from the patch being rolled back.
     */
    private static void backupPatchActionsAndCreateRestoreFile(String oracleHomePath, PatchObject patchObject){
        backupPatchActionsAndCreateRestoreFile(oracleHomePath, patchObject, false, patchObject);
    }

    /**
     * Writes the per-step RAC list files in a fixed order: FP, RC, DP, FR, DR. It then merges them
     * into final files and writes a mode file marked as a rollback; processRemote() later finds
     * those final files through RacFileCreator's get*FinalName methods. FP and RC failures come
     * back as RuntimeException, while DP, FR and DR failures stay IOException, which
     * processLocal() rewraps with its own message.
     */
    protected void generateRacFiles(String oracleHomePath, PatchObject patchObject, String cookedPatchID,
                                     String patchID) throws IOException {
        StringBuffer buff=new StringBuffer("RollbackSession::backupPatchActionsAndCreateRestoreFile() ");
        buff.append("generates rac-affected file list to be used during RAC process, if there is RAC.");
        OLogger.debug(buff);
        // When RAC file generation is switched off in OPatchEnv, none of the list files or the
        // mode file are written. processLocal() still creates the MP final file afterwards,
        // because that call sits outside this method.
        boolean createRacFile = OPatchEnv.isCreateRacFile();
        if (!createRacFile){
            buff = new StringBuffer("Users request no RAC file generation.  Do not create files.");
            OLogger.verbose(this, buff);
            return;
        }

        // get compsXML to be used by patchAction:
        String compsXML=IPMUtil.getCompsXMLLocation(StringResource.getLiteralOracleHome());

        // These three flags mark the mode file as a plain rollback rather than an apply or an
        // auto-rollback. processRemote() passes the same three values to patchRemoteNodes(), so
        // the remote side sees a matching mode.
        boolean apply    = false;
        boolean rollback = true;
        boolean auto_rb  = false;

        // --- generates the FP) file:
        try{
	    // The FP list is built against the comps.xml location of the literal Oracle home from
	    // StringResource, not against oracleHomePath.
	    patchObject.createFP(this, oracleHomePath, cookedPatchID, patchID, compsXML);
        }catch(IOException e){
            buff=new StringBuffer(" PatchObject::createRacCopyFile(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            // Rethrowing as an unchecked exception means processLocal()'s IOException handler does
            // not see this failure. Its outer Throwable handler does, and reports it according to
            // whether the home has already been marked modified.
            RuntimeException re=new RuntimeException(buff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // --- generates the RC) file:
        try{
    	    patchObject.createRC(this, oracleHomePath, cookedPatchID, patchID);
        }catch(IOException e){
            buff=new StringBuffer(" PatchObject::createRCFile(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            RuntimeException re=new RuntimeException(buff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }catch(RuntimeException e){
            // createRC() can also fail with a RuntimeException. It is rewrapped with the same
            // prefix so that the message names the RC step, and the original stack trace is kept.
            buff=new StringBuffer(" PatchObject::createRCFile(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            RuntimeException re=new RuntimeException(buff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // --- creates the DP) file from the patch_storage area:
        try{
            // The DP list is built from the patch_storage directory of the literal Oracle home,
            // for the same cooked ID used by the other list files.
            String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(StringResource.getLiteralOracleHome(), cookedPatchID);
            buff=new StringBuffer("RollbackSession:: calling PatchObject to create the DP list: ");
            buff.append("patchStorage=\"");
            buff.append(patchStorage);
            buff.append("\"");
            OLogger.debug(buff);
            patchObject.createDP(this, oracleHomePath, cookedPatchID, patchID, patchStorage);
        }catch(IOException e){
            buff=new StringBuffer("   "+ "PatchObject::createRacDP() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            // rethrow as an IOException carrying the cause:
            throw new IOException(buff.toString(), e);
        }

        // --- generates the FR) file:
        try{
            patchObject.createFR(this, oracleHomePath, cookedPatchID, patchID);
        }catch(IOException e){
            buff=new StringBuffer(" PatchObject::createRacRemoveFile(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            // Rethrown as an IOException that carries the original stack trace and a message
            // naming the FR step, but no cause object.
            IOException io=new IOException(buff.toString());
            io.setStackTrace(e.getStackTrace());
            throw io;
        }

        // --- generates the DR) file:
        try{
            // createDR() gets the patch's filemap info location, resolved from the literal Oracle
            // home and the plain patch ID rather than the cooked ID.
            String oneOffs=OPatchEnv.getPatchFilemapInfoLoc(StringResource.getLiteralOracleHome(), patchID);
            String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
            buff=new StringBuffer("RollbackSession:: calling PatchObject to list dirs. ");
            buff.append("into a file for later RAC removal: \"");
            buff.append(oneOffs);
            buff.append("\"");
            OLogger.debug(buff);
            patchObject.createDR(this, oracleHomePath, cookedPatchID, patchID, oneOffs);
        }catch(IOException e){
            buff=new StringBuffer(" PatchObject::createRacRemoveDir(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            IOException io=new IOException(buff.toString());
            io.setStackTrace(e.getStackTrace());
            throw io;
        }
        try{
            buff=new StringBuffer("RollbackSession:: creating the FP and DP final");
            OLogger.debug(buff);
            // Must run after all five create calls above, because it merges their per-step output
            // into the final files that processRemote() later reads. Its IOException reaches
            // processLocal() unchanged.
            RacFileCreator.createFpDpFrDrRcFinal(oracleHomePath, cookedPatchID, patchID);
        }catch(IOException e){
            throw e;
        }
        // Written last, so the mode file is present only when every list file and the merge step
        // succeeded.
        RacFileCreator.createRacModeFile(oracleHomePath, cookedPatchID, apply, rollback, auto_rb);
    }

    // *************************************************************************
    // backupPatchActionsAndCreateRestoreFile:
    // *  create the patch storage restore area:
    // *  call patchObject() to back up copy-affected files to restore area.
    // The calledFromApply argument is set to true when called on behalf of
    // an apply session.
    // *************************************************************************
    protected static void backupPatchActionsAndCreateRestoreFile(String oracleHomePath,
                                                                 PatchObject patchObject,
                                                                 boolean calledFromApply,
                                                                 PatchObject applyPatchObject)
    throws RuntimeException
    {
        // Prepares the restore state before any file in the home is touched. Outside apply, it
        // empties and recreates the backup and rac areas, writes the restore file and copies the
        // inventory oneoffs directory and comps.xml. It then always asks the patch object to back
        // up for restore when system writes are allowed. Inventory copy failures set an error code
        // and ask the user, with no as the default, whether to continue. A no rethrows the
        // original exception.
        StringBuffer buff=new StringBuffer("RollbackSession::backupPatchActionsAndCreateRestoreFile()");
        buff.append(" Oracle Home = ");
        buff.append(oracleHomePath);
        buff.append(" Patch Object =\n");
        buff.append(patchObject.toString());
	OLogger.debug(buff);

        // Short path for patches that ask for no restore file. The storage area, inventory backup
        // and rlib backup directory are all skipped, and only backupForRestore() runs, provided
        // system writes are allowed.
        if (!patchObject.shouldCreateRestoreFile()){
            buff=new StringBuffer("RollbackSession skips creating the restore file ");
            buff.append("per PatchObject's request.");
	    OLogger.debug(buff);

            // still back up the patch actions for restore.
            if(Rules.SystemWrite_continue())
                patchObject.backupForRestore(oracleHomePath, sessionName, applyPatchObject);
            return;
        }

        // get the real patch ID.
        String patchID = patchObject.getPatchID();
	// On the apply path the storage directory is keyed by the apply patch's cooked ID. For
	// example, when auto-rolling back patch A while applying B, the backup lands under B's cooked
	// ID.
	String cookedPatchID = patchObject.getCookedPatchID();
        if(calledFromApply) // APPLY will not use patchObject for the storage area
            cookedPatchID = applyPatchObject.getCookedPatchID();

        String patchLoc = patchObject.getPatchLocation();
        // Holds the answer to the default-no prompt. true lets the method continue past a failed
        // inventory copy; false rethrows the copy failure.
        boolean ignoreBackupError = false;

        // clean up and set up the restore area and back up the inventory;
        // skipped when called on behalf of apply.
        if(!calledFromApply){
            // Any backup directory left from an earlier attempt is deleted recursively first, so
            // the new backup never mixes with stale files. setupPatchRestore() then recreates the
            // area.
            String backupPath = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
            boolean debug = true;
            File dir = new File(backupPath);
            if(dir.exists()){
                SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, dir, debug);
            }

            // create the patch storage restore area:
            OPatchEnv.setupPatchRestore(oracleHomePath, cookedPatchID);

            boolean createRacFile = OPatchEnv.isCreateRacFile();
            // The rac subdirectory is cleared only when RAC file generation is on, so
            // generateRacFiles() later writes into an empty directory.
            if (!createRacFile){
                buff = new StringBuffer("Users request no RAC file generation.  Do not clean up sub-dir 'rac'.");
                OLogger.verbose(null, buff);
            }else{
                String racPath = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
                dir = new File(racPath);
                if(dir.exists()){
                    SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, dir, debug);
                }
            }

            try{
                buff=new StringBuffer("RollbackSession creates the restore file.");
                OLogger.debug(buff);

                // An IOException here is logged as a warning and rethrown as a RuntimeException.
                // processLocal() wraps every failure from this method in a BackupFailureException
                // flagged as a restore failure.
                OPatchEnv.createRestoreFile(oracleHomePath, cookedPatchID);
            }catch(IOException e){
                OLogger.warn("OUI-67066");
                RuntimeException re=new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }

            // backup Oracle Home inventory files
            if(Rules.OUIWrite_continue())
            {
                buff=new StringBuffer("RollbackSession: back up Oracle Home inventory");
                OLogger.log(OLogger.FINE, buff.toString());

                // Source paths are taken from the Oracle home and destination paths from the
                // backup directory, using the same IPMUtil layout, so each backed-up item sits at
                // the matching relative location. This whole inventory backup runs only when
                // inventory writes are allowed.
                String backupDir = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
                String oneOffsSrc = IPMUtil.getOneoffsLocation(oracleHomePath);
                String oneOffsDst = IPMUtil.getOneoffsLocation(backupDir);
                String contentsXMLSrc = IPMUtil.getCompsXMLLocation(oracleHomePath);
                String contentsXMLDst = IPMUtil.getCompsXMLLocation(backupDir);
                buff=new StringBuffer("RollbackSession: back up Oracle Home Inventory oneoffs");
                OLogger.log(OLogger.FINE, buff.toString());

                File srcFile = new File(oneOffsSrc);
                File dstFile = new File(oneOffsDst);
                // A home without a oneoffs directory simply skips this copy. The destination
                // directory is created first because backupRecurse() copies into it.
                if(srcFile.exists()){
                    try{
                        if(!dstFile.exists()){
                            buff = new StringBuffer("Creating directory \"");
                            buff.append(dstFile.toString());
                            buff.append("\"");
                            OLogger.log(OLogger.FINEST, buff.toString());
                            dstFile.mkdirs();
                        }
                        SystemCall.backupRecurse(srcFile, dstFile, debug);
                    }catch(RuntimeException e){
                        // The error code is set before the prompt, so it stays recorded even if
                        // the user chooses to continue past the failed copy.
                        OPatchStateManagerFactory.getInstance().setErrorCode(46);
                        OLogger.error("OUI-67083",  new Object[] {sessionName, oneOffsSrc});

                        buff = new StringBuffer(OLogger.getString("OUI-67083",  new Object[]{sessionName, oneOffsSrc}));
                        ignoreBackupError =
                          OPatchEnv.proceedWithOperationDefaultNo(buff);
                        if(!ignoreBackupError){
                            throw e;
                        }
                    }
                }

                // comps.xml is only backed up when not in next-gen mode.
                if(!OPatchEnv.isNextGen()) {
                    // comps.xml is copied as a single file with backupFile(). When the source file
                    // does not exist, the copy is skipped without an error.
                    buff = new StringBuffer("RollbackSession: back up Oracle Home Inventory comps.xml");
                    OLogger.log(OLogger.FINE, buff.toString());

                    srcFile = new File(contentsXMLSrc);
                    dstFile = new File(contentsXMLDst);
                    if(srcFile.exists()){
                        try{
                            SystemCall.backupFile(srcFile, dstFile);
                        }catch(RuntimeException e){
                            OPatchStateManagerFactory.getInstance().setErrorCode(47);
                            OLogger.error("OUI-67083",  new Object[] {sessionName, contentsXMLSrc});

                            buff = new StringBuffer(OLogger.getString("OUI-67083", new Object[]{sessionName, contentsXMLSrc}));
                            ignoreBackupError =
                              OPatchEnv.proceedWithOperationDefaultNo(buff);
                            if(!ignoreBackupError){
                                throw e;
                            }
                        }
                    }
                }
            }
        } // if(!calledFromApply)

        // This runs on both the apply and rollback paths. The apply object is passed through so
        // that backupForRestore() can see the apply patch. A failure sets error code 49 and is
        // rethrown unchanged.
        if(Rules.SystemWrite_continue())
        {
            try{
                patchObject.backupForRestore(oracleHomePath, sessionName, applyPatchObject);
            }catch(RuntimeException e){
                OPatchStateManagerFactory.getInstance().setErrorCode(49);
                throw e;
            }
        }

        // The rlib backup directory is keyed by the rolled-back patch's own cooked ID, not by the
        // apply cooked ID that was chosen for the storage area above.
        if (Rules.SystemWrite_continue())
            OPatchSessionHelper.setupRLibBackupDir(oracleHomePath,patchObject.
                          getCookedPatchID());
    }



    // -------------------------------------------------------------------------
    // autoRollback():
    // Rolls back the given patch; also used by APPLY for its auto rollback.
    // 1. check that the patch is present in the inventory (when called from APPLY).
    // 2. run the pre actions.
    // 3. rollback the patch and verify the inventory.
    // 4. run the post actions and the delayed actions.
    // -------------------------------------------------------------------------
    protected void autoRollback(String oracleHomePath,
                                IIPMRWServices rwServices,
                                PatchObject patchObject,
                                String localNode,
                                boolean calledFromApply,
                                PatchObject applyPatchObject)
    throws RuntimeException, Error {
        // Runs the actual rollback of one patch in this order: sanity checks, a guard on the
        // stored RUNSQL property, a presence check on the apply path, pre actions, rollback(), a
        // reload of the inventory to confirm the patch is gone, post actions, and delayed actions
        // for a standalone rollback. The home is marked modified just before the pre actions,
        // which changes how processLocal() reports any later failure.
        StringBuffer buff=new StringBuffer("RollbackSession::autoRollback()");
	OLogger.debug(buff);

        Rules.OUIRead_continue();
        boolean invWrite = Rules.OUIWrite_continue();
        boolean systemWrite = Rules.SystemWrite_continue();

        // ---- sanity checks (1):
        if(patchObject == null){
            throw new RuntimeException("PatchObject is NULL");
        }

        // A loaded inventory is required only when inventory writes are enabled, so a run with
        // inventory writes disabled can continue without one.
        if(invWrite && !rwServices.isInventoryLoaded()){
            throw new RuntimeException("Inventory is NULL");
        }

        String patchID = patchObject.getPatchID();
        boolean noPrePost = patchObject.isAllPrePostDisabled();
        // Skipped when called from the N-rollback path or when SQL runs in this session. Otherwise
        // the patch's stored SQL properties are read. Boolean.valueOf() treats only "true", in any
        // case, as true, so a missing file, a missing key or a value such as "yes" all leave
        // propSqlValue false and skip the check.
        if(!calledFromUtil && !OPatchEnv.isRunSql()){
            Properties p = OPatchSessionHelper.getSqlPropertyFromFile(oracleHomePath, patchObject.getCookedPatchID());
            boolean propSqlValue = false;
            if(p != null){
                propSqlValue = Boolean.valueOf(p.getProperty("RUNSQL")).booleanValue();
            }
            if(propSqlValue)
            {
                // Rules decides whether a true RUNSQL value aborts the run with OUI-67267 or only
                // logs the OUI-67268 warning; sType puts either rollback or auto-rollback into
                // that message.
                boolean shouldErrorOut = Rules.shouldTryToErrorOutOnRunSql();
                String sType = "";
                if(calledFromApply){
                    sType = "auto-rollback";
                }else{
                    sType = "rollback";
                }
                if(shouldErrorOut){
                    String runSqlValidation = OLogger.getString("OUI-67267", new Object[]{patchID, sType});
                    OLogger.println(runSqlValidation);
                    throw new RuntimeException(runSqlValidation);
                }else{
                    OLogger.warn("OUI-67268", new Object[]{patchID, sType});
                }
            }
        }

        if(calledFromApply){
            buff=new StringBuffer("AutoRollbackSession: Rolling back patch ID '");
            buff.append(patchID);
            buff.append("'");
            OLogger.log(OLogger.FINE, buff.toString());
        }

        buff=new StringBuffer("   rolling back patch ID ");
        buff.append(patchID);
	OLogger.debug(buff);

        // --- sanity checks (2) -- check that the patch to be rollbacked existing
        // in the inventory
        OneOffEntry[] oneOffs = new OneOffEntry[0];
        oneOffs = rwServices.getInstalledPatches();
        // The presence check runs only when an apply object is supplied. processLocal() passes
        // null here because loadInventory() has already checked that the patch is installed. A
        // missing patch aborts with OUI-67201 before any change is made.
        if (applyPatchObject != null) {
            boolean patchPresent = false;
            for (int i = 0; i < oneOffs.length; i++) {
                if (oneOffs[i].getID().equals(patchID)) {
                    patchPresent = true;
                    break;
                }
            }
            if (!patchPresent) {
                // patch not present.
                throw new RuntimeException(OLogger.getString("OUI-67201", new Object[]{patchID}));
            }
        }

        try{
            if(systemWrite || invWrite){
                // Once this flag is set, processLocal()'s handlers turn a later failure into an
                // Error instead of a "not modified" RuntimeException. It is set only when system
                // or inventory writes are enabled.
                OPatchSession.setOracleHomeHasBeenModified(this);
            }

            OPatchStateManagerFactory.getInstance().setCurrentState("Pre-script processing");
	    // The one flag from isAllPrePostDisabled() skips both the readme action and the pre
	    // script. The same flag later skips the post actions.
	    if (noPrePost){
                buff=new StringBuffer("   Pre actions of this patch ");
                buff.append(patchObject.getPatchID());
                buff.append(" have been disabled. They will not be invoked.");
		OLogger.debug(buff);
	    }else{
                patchObject.getPreReadMeAction().process();

                // calling PreScriptAction:
                String topLevelOperation = calledFromApply ? "apply" : "rollback";
                String topLevelPatchID = !calledFromApply ? patchObject.getPatchID() : applyPatchObject.getPatchID();
                buff=new StringBuffer("   Process PreScriptAction() ");
                OLogger.debug(buff);
                PreScriptAction preScript = patchObject.getPreScriptAction();
                String preArg = OPatchSessionHelper.getPreScriptActionArgumentForRollBack(patchObject.getPatchID());
                int preReturnVal = preScript.process(preArg, topLevelOperation, topLevelPatchID);
                OLogger.justlog(OLogger.INFO, "Rollback preScript for patch " + patchObject.getPatchID() + " processed.");
                // A non-zero exit code is logged with the phase name. For example, a pre script
                // that returns 3 produces OUI-67133 with "PRE" and "3". The run stops before
                // rollback() modifies anything unless Rules allows continuing after a pre/post
                // error.
                if(preReturnVal != 0){
                    String preMsg = OLogger.getString("OUI-67133", new Object[] {"PRE", Integer.toString(preReturnVal)});
                    OLogger.warn("OUI-67133",  new Object[] {"PRE", Integer.toString(preReturnVal)});
                    boolean propCont = Rules.shouldContinueInCaseOfPrePostError("");
                    if(!propCont){
                        throw new RuntimeException(preMsg);
                    }
                }
	    }

            // --- call rollback():
            OPatchStateManagerFactory.getInstance().setCurrentState("Patch Oracle Home for rollback");
            // rollback() modifies the files in the home and then updates the inventory. Any
            // failure inside it arrives here already as a RuntimeException carrying error code
            // 120.
            rollback(oracleHomePath, patchObject, rwServices, calledFromApply, applyPatchObject);
        }catch(RuntimeException e){
            throw e;
        }


        // The check is skipped when inventory writes are disabled, because in that case rollback()
        // did not remove the entry.
        if(invWrite)
        {
            try{
                buff=new StringBuffer("Verifying if inventory updation has gone fine....");
                OLogger.log(OLogger.FINE, buff.toString());

                // reload rwServices:
                buff=new StringBuffer("   reload() inventory ");
                OLogger.debug(buff);

                // Reloading makes the check read the inventory as it was written to disk rather
                // than the copy still in memory.
                rwServices.reloadInventory();

                oneOffs = rwServices.getInstalledPatches();

                // now verify if the patchObject still exist in the inventory
                String rollbackedPatchID = patchObject.getTripletPatchID();
                boolean found = false;

                for(int i=0; i<oneOffs.length; i++){
                    OneOffEntry oneOff = oneOffs[i];
                    if(rollbackedPatchID.equalsIgnoreCase(oneOff.getTripletID())){
                        if(Rules.SystemWrite_continue()){  // there is chance that we don't do
                            found = true;                  // real write, thus it might not be there
                            break;                         // being written to.
                        }
                    }
                }
                // --- if the patchObject still exists:
                if(found){
                    OLogger.debug(new StringBuffer("RollbackSession: rollback of the patch went w/o error."));
                    OLogger.debug(new StringBuffer("However, OPatch finds the just-rollbacked patch in the reloaded inventory."));
                    OLogger.error("OUI-67023",  new Object[] { rollbackedPatchID });
                    throw new RuntimeException("RollbackSession::autoRollback() failed");
                }else{
                    OLogger.log(OLogger.FINEST, "Rollback goes thru OK for sure.");
                }
                buff=new StringBuffer("Inventory is updated with the patch details.");
                OLogger.log(OLogger.FINE, buff.toString());

            } catch (RuntimeException e) {
                throw e;
            }finally{
                // This debug line is logged on both the success and the failure path.
                buff=new StringBuffer("RollbackSession::autoRollback() done.");
                buff.append("  Now executing post actions, ignore errors");
                OLogger.debug(buff);
            }
	} // if(invWrite)


	// post-actions here:
	OPatchStateManagerFactory.getInstance().setCurrentState("Post-script processing");
        if (noPrePost){
            buff=new StringBuffer("   Pre/Post actions of this patch ");
            buff.append(patchObject.getPatchID());
            buff.append(" have been disabled. They will not be invoked.");
            OLogger.debug(buff);
        }else{
            // Post actions run even when the inventory check was skipped. A non-zero post-script
            // code sets error code 201 before throwing; the pre-script path sets no code.
            patchObject.getPostReadMeAction().process();

            PostScriptAction postScript = patchObject.getPostScriptAction();
            String postArg = OPatchSessionHelper.getPostScriptActionArgumentForRollBack(patchObject.getPatchID());
            String topLevelOperation = calledFromApply ? "apply" : "rollback";
            String topLevelPatchID = !calledFromApply ? patchObject.getPatchID() : applyPatchObject.getPatchID();
            int postReturnVal = patchObject.getPostScriptAction().process(postArg, topLevelOperation, topLevelPatchID);
            if(postReturnVal != 0){
                String postMsg = OLogger.getString("OUI-67133", new Object[] {"POST", Integer.toString(postReturnVal)});
                OLogger.warn("OUI-67133",  new Object[] {"POST", Integer.toString(postReturnVal)});
                boolean propCont = Rules.shouldContinueInCaseOfPrePostError("");
                if(!propCont){
                    OPatchStateManagerFactory.getInstance().setErrorCode(201);
                    throw new RuntimeException(postMsg);

                }
            }
        }

        // Delayed actions run here only for a standalone rollback. The patch is wrapped in a
        // one-element array because the helper takes a list, and checked exceptions are wrapped
        // because autoRollback() declares only RuntimeException and Error.
        if(!calledFromApply){
            PatchObject poArray[] = new PatchObject[1];
            poArray[0] = patchObject;

            try{
                autoRollbackDelayedActions(calledFromApply, poArray, oracleHomePath);
            }catch(Exception e){
                throw new RuntimeException(e);
            }
        }


        buff=new StringBuffer("autoRollback() done ");
        OLogger.debug(buff);
    }

    // -------------------------------------------------------------------------
    // processLocal():
    // * obtain patch id
    // * load the inventory and the patch object
    // * make backup (create .restore file)
    // * roll back the patch from the local system.
    // -------------------------------------------------------------------------
    protected OPatchSessionHelper.LocalInfo processLocal(String oracleHomePath,
                                  String patchLocation,
                                  String patchID,
                                  boolean local,
                                  boolean minDowntime,
                                  boolean  allNode,
                                  boolean silent)
    throws RuntimeException, Error {
        // Starts true for a patch loaded from the home. It is set to false for an injected
        // N-rollback object, and in that case neither the interim inventory file nor the recorded
        // inventory file is rewritten.
        boolean createInterimInventoryFile = true; // "InterimInventory.txt"
        String msg = null;
        // Starts as the shared IPM instance. When inventory reads are enabled it is replaced by
        // the value returned from loadInventory(), which has locked and loaded that instance.
        IIPMRWServices rwServices=IPM.INSTANCE.getRWServices();
        PatchObject patchObject = null;

        StringBuffer buff=new StringBuffer("RollbackSession::processLocal()");
        String localNode="local system";
        boolean shouldPromptForShutdown;
        boolean shouldPromptForStartup;
        OLogger.debug(buff);

        // The default of true is replaced by the patch's own shutdown setting once the patch
        // object is loaded.
        boolean isShutdown=true;
        String thisSystem="local system";
        Rac.RacType racType = null;
        // Stays null when inventory reads are disabled, and is passed on as null to the shutdown
        // and startup RAC logic.
        Rules.RacPatchOrder order = null;
        String[] remoteNodes=new String[0];
        boolean rolling=false;
        boolean invRead = Rules.OUIRead_continue();
        boolean invWrite = Rules.OUIWrite_continue();
        boolean systemWrite = Rules.SystemWrite_continue();
        String tmpStr;
        String cookedID= "";

	OPatchSessionHelper.LocalInfo li = null;

        RacProcessor.MinDowntimeNodeSelection selects = null;


        // get the inventory and patch object:
        try{
            if(invRead){
                boolean compMissing=false;

                OLogger.debug(new StringBuffer("RollbackSession::processLocal(): load the inventory"));
                try{
                    // loadInventory() takes the lock before loading and fails if the patch is not
                    // installed, so everything after this line can assume that the patch ID is
                    // known to the inventory.
                    rwServices=loadInventory(oracleHomePath, patchID);
		    OPatchEnv.setDesiredHome(rwServices.isDesiredHome());

                    // load the orig/previous patch object too.
                    // if the orig patch ID exists, we will replace the patch ID with that original patch ID,
                    // we call it translation patch aware:
                    PatchObject po = PatchObject.getInstance(oracleHomePath, patchID);
                    // Translation-aware lookup. If the patch in the home may be a translation and
                    // SDK mode is off, the latest installed translation for the same original
                    // patch ID and language replaces patchID. When no such entry exists, the
                    // requested ID is kept.
                    if (po != null && po.getPatchInventory().mayBeTranslation() && !OPatchEnv.isOPatchSDKMode()){
                        OneOffEntry oneoff = rwServices.getLatestTranslationPatch(po.getOriginalPatchID(), po.getPatchInventory().getPatchLanguage());
                        if (oneoff!=null){
			    patchID = oneoff.getID();
                        }
                    }

                    racType = Rac.getInstance(rwServices);

                    order=Rules.getRacPatchOrder(racType, local, rolling,
                                                 minDowntime, allNode, silent);
                    localNode=racType.getLocalNode();
                    remoteNodes=racType.getRemoteNodes();

                    // The local node name stored here is read back later by
                    // removeOnlineRollbackSids().
                    OPatchEnv.setLocalNode(localNode);
                }catch(RuntimeException e){ // pass it up to the one who instantiates this OPatchSession
                    throw e;
                }catch(Exception e){ // pass it up --> the one who instantiates this OPatchSession
                    throw new RuntimeException(e);
                }

            }else{
                buff=new StringBuffer("RollBackSession::processLocal(): getting racType with null homeInfo...:\n");
                OLogger.debug(buff);
                racType = Rac.getInstance(null);

            }

            // Connect-string validation is skipped for calls made through the N-rollback path.
            if(!calledFromUtil){
                validateConnectStringNodes(localNode, remoteNodes);
            }


            // sanity checks (1):
            try{
                // get the PatchObject set up in PatchObject.java
                // do NOT read it from the inventory here.
                //
		if(NROLLBACK_PATCHOBJECT == null) {
                    createInterimInventoryFile = true;
                    buff=new StringBuffer("RollbackSession::processLocal() : loading patch object from the home");
                    OLogger.debug(buff);
		    // The patch is loaded from the home's own copy, registered as the session patch
		    // object, and checked against the minimum OPatch version it declares before any
		    // further step runs.
		    patchObject = PatchObjectUtil.loadPatch(oracleHomePath, patchID);
                    OPatchSession.setSessionPatchObject(patchObject);

                    PatchObject[] objArr=new PatchObject[1];
                    objArr[0]=patchObject;

                    try{
                        OPatchSessionHelper.checkMinOPatchVersions(objArr);
                    }catch(RuntimeException e){
                        throw e;
                    }
		}
                else {
                    createInterimInventoryFile = false;
                    buff=new StringBuffer("RollbackSession::processLocal() : using PatchObject from N-Rollback");
                    OLogger.debug(buff);
		    patchObject=NROLLBACK_PATCHOBJECT;
                }

                StringBuffer tBuf = new StringBuffer();
                // Builds the bug list for the verbose message, one line per bug. For example, bug
                // 123 with description "crash" becomes "   123: crash" followed by a newline.
                Bug[] bugsToFix = patchObject.getBugsToFix();
                for (int nBugs=0; nBugs < bugsToFix.length; nBugs++) {
                    Bug b = bugsToFix[nBugs];
                    tBuf.append("   ");
                    tBuf.append(b.getBugID());
                    tBuf.append(": ");
                    tBuf.append(b.getDesc());
                    tBuf.append("\n");
                }

                // A patch that forces all-node mode overrides a rolling or minimum-downtime
                // choice. OPatchEnv is updated as well, because processRemote() reads the all-node
                // setting from there and not from this local variable.
                if (patchObject.forceAllNodeMode()) {
                    if (!allNode && (patchObject.isRolling() || minDowntime)) {
                        allNode=true;
                        OPatchEnv.setAllNode(true);
                        OLogger.info("OUI-67250");
                    }
                }
                msg = OLogger.getString("OUI-67216", new Object[] {patchObject.getPatchID(), tBuf.toString()});
                OLogger.verbose(this, new StringBuffer(msg));
            }catch(RuntimeException e){
                throw e;
            }catch(Throwable t){ // catch any Throwable from PatchObject instantiation
                OLogger.error("OUI-67100",  new Object[] {sessionName, patchLocation});

                if(!invRead){
                    OLogger.warn("OUI-67101");
                }
                RuntimeException re=new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }


            // sanity checks (2):
            // -- check patch rollbackable:
            try {
                rolling = patchObject.isRolling();
                // A patch marked as not rollbackable stops the session unless force mode is on.
                if(!patchObject.isRollBackable() && !OPatchEnv.isForce()) {
                    OLogger.error("OUI-67018", new Object[] { patchObject.getPatchID() } );
                    throw new RuntimeException(OLogger.getString("OUI-67018", new Object[] { patchObject.getPatchID() }));
                }
            } catch ( RuntimeException e) {
                throw e;
            }

            // patchID is refreshed from the patch object, so every later message and file name
            // uses the patch object's own ID.
            patchID = patchObject.getPatchID();
            isShutdown = patchObject.isShutdown();

            String cookedPatchID = patchObject.getCookedPatchID();
            cookedID = cookedPatchID;
            OPatchEnv.initCookedPatchID(cookedPatchID);

            // create a patch storage location.  Giving UI a chance to
            // fail.  If there could be failure.
            boolean patchStorageCreated = OPatchEnv.setupPatchStorage(oracleHomePath, cookedPatchID);
            if (!patchStorageCreated) {
                msg = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
                buff=new StringBuffer("RollbackSession was not able to create the patch_storage area: ");
                buff.append(msg);
                OLogger.debug(buff);

                OLogger.error("OUI-67082",   new Object[] {"RollbackSession::processLocal(): RollbackSession", msg});
                throw new RuntimeException(OLogger.getString("OUI-67082",      new Object[]{"RollbackSession::processLocal(): RollbackSession", msg}));
            }

            // Set PreRead and PostRead data from the patch_backup area
            // instead of it being udpated during the APPLY phase...
            String prevAppliedPatchLocation = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);
            String preReadMeLoc = PatchObject.getPreReadMeFilePath(prevAppliedPatchLocation);
            String postReadMeLoc = PatchObject.getPostReadMeFilePath(prevAppliedPatchLocation);
            String initReadMeLoc = PatchObject.getInitReadMeFilePath(prevAppliedPatchLocation);
            String initScriptLoc = PatchObject.getInitScriptFilePath(prevAppliedPatchLocation);
            String preScriptLoc = PatchObject.getPreScriptFilePath(prevAppliedPatchLocation);
            String postScriptLoc = PatchObject.getPostScriptFilePath(prevAppliedPatchLocation);

            // All six readme and script actions are replaced, so init, pre and post processing run
            // the copies kept in the patch_backup directory for this cooked ID.
            patchObject.setPreReadMeAction(new PreReadMeAction(preReadMeLoc));
            patchObject.setPostReadMeAction(new PostReadMeAction(postReadMeLoc));
            patchObject.setInitReadMeAction(new InitReadMeAction(initReadMeLoc));
            patchObject.setInitScriptAction(new InitScriptAction(initScriptLoc));
            patchObject.setPreScriptAction(new PreScriptAction(preScriptLoc));
            patchObject.setPostScriptAction(new PostScriptAction(postScriptLoc));

            // -- do InitScript processing:
            OPatchStateManagerFactory.getInstance().setCurrentState("Init-script processing");
            // The disabled-scripts flag is read from the patch object, so readme and script
            // actions are skipped together.
            boolean noPrePost = patchObject.isAllPrePostDisabled();
            if (noPrePost){
                buff=new StringBuffer("   Init scripts of this patch ");
                buff.append(patchObject.getPatchID());
                buff.append(" have been disabled. They will not be invoked.");
                OLogger.debug(buff);
            }else{
                buff=new StringBuffer("   Process InitReadMeAction() ");
                OLogger.debug(buff);

                patchObject.getInitReadMeAction().process();

                InitScriptAction initScript = patchObject.getInitScriptAction();
                // The script argument is "-rollback", then the patch ID, then the init option from
                // OPatchEnv. For example, patch 123 with init option X gives "-rollback 123 X".
                StringBuffer tmpSb = new StringBuffer("-rollback");
                tmpSb.append(" ").append(patchObject.getPatchID()).append(" " + OPatchEnv.
                    getInitopt());
                StringBuffer ts = new StringBuffer("Start the Rollback initScript at ");
                OLogger.logTime(ts);
                int initReturnVal = initScript.process(tmpSb.toString(), "rollback", patchObject.getPatchID());
                ts = new StringBuffer("Finish the Rollback initScript at ");
                OLogger.logTime(ts);
                // A non-zero init-script code stops the session before the backup or any change to
                // the home.
                if(initReturnVal != 0){
                    OLogger.error("OUI-67133", new Object[] { "INIT" , Integer.toString(initReturnVal) });
                    throw new RuntimeException("Init Script failed.");
                }
            }

            // -- do prereq checkings:
            if(!calledFromUtil) {
                // Prereqs run only outside the N-rollback path. The RAC library file is loaded
                // first when SQL runs or the patch is an online patch.
                OPatchStateManagerFactory.getInstance().setCurrentState("Prerequisite for rollback");
                PatchObject[] rbPatchObject = new PatchObject[1];
                rbPatchObject[0] = patchObject;

                // -- SQL support
                if(OPatchEnv.isRunSql() || rbPatchObject[0].isOnlinePatch()){
                    OPatchSessionHelper.loadRACRelatedLibFile();
                }

                OPatchSessionHelper.runRollbackPrereqs(oracleHomePath, rbPatchObject);
            }

            // The jar action tree and the combined archive actions are set up on the patch object
            // after the prereqs and before the backup and rollback steps, which both use the same
            // patch object.
            OPatchSessionHelper.constructJarActionTree(patchObject,oracleHomePath);

            OPatchSessionHelper.clubArchiveActions(patchObject);

        } catch (PrereqFailedException e) {
            throw e;
        } catch (ExitOPatchException e) {
            throw e;
        } catch (Throwable t) {
            buff=new StringBuffer("RollbackSession failed to prepare the system.");
            buff.append(" ");
            buff.append(t.getMessage());
            OLogger.debug(buff);

            RuntimeException re=new RuntimeException(buff.toString());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        OPatchStateManagerFactory.getInstance().printFollowingStates(oracleHomePath, new PatchObject[] {patchObject}, rwServices);

        // --- check if Rules asking now not to allow to run auto-rb:
        if (Rules.shouldNotSupportAutoRollback(racType, patchObject)) {
            msg = "Rules.shouldNotSupportAutoRollback() says we should not support auto-rb";
            OLogger.debug(new StringBuffer(msg));
            msg = OLogger.getString("OUI-67148");
            throw new RuntimeException(msg);
        }

        try {
            // The node selection is produced here, either by RacProcessor's shutdown logic or as
            // two empty arrays. It is returned in LocalInfo, and process() later passes it to
            // processRemote().
            shouldPromptForShutdown = patchObject.shouldPromptForShutdown();
            if(shouldPromptForShutdown){
                buff=new StringBuffer("RollbackSession: processes shutdown logics.");
                OLogger.debug(buff);

                selects=RacProcessor.shutDownLogicsForProcessLocal(sessionName,
                                                                  oracleHomePath,
                                                                  racType,
                                                                  order,
                                                                  localNode,
                                                                  remoteNodes,
                                                                  isShutdown,
                                                                  patchObject.getShutdownMsg());
            }else{
                buff=new StringBuffer("RollbackSession: skips shutdown logics ");
                buff.append("per PatchObject's request or Oracle Home is a Stand Alone Home");
                OLogger.debug(buff);
                String[] firstSet = new String[0];
                String[] leftNodes = new String[0];
                selects = new RacProcessor.MinDowntimeNodeSelection(
                    firstSet, leftNodes);
            }

            // Session properties record the session name, cooked ID and the one patch ID, with no
            // triggered patches. They are written only when some write is enabled.
            if(systemWrite || invWrite){
                // create session properties:
                String[] patchIDs = new String [1];
                patchIDs[0] = patchObject.getPatchID();
                String[] triggeredPatchIDs = null;
                OPatchSessionHelper.createSessionProperties(oracleHomePath, getSessionName(), patchObject.getCookedPatchID(), patchIDs, triggeredPatchIDs);
            }

            // --- back up the patch for restore and create the restore file:
            OPatchStateManagerFactory.getInstance().setCurrentState("Back up for restore");
            OLogger.justlog(OLogger.INFO, "Backing up patch "+patchObject.getPatchID()+" for restore");
            // N-rollback calls skip the backup unless the patch has SQL-related actions.
            if(!calledFromUtil || patchObject.isSqlRelatedActions()){
                try{
                    backupPatchActionsAndCreateRestoreFile(oracleHomePath, patchObject);
                }catch(Throwable t){
                    // here, we should just merge both exceptions (backupForRestore
                    // and createRestorefile)
                    BackupFailureException b1 = new BackupFailureException("Backup for restore failed. No Actions", t.getCause());
                    b1.setStackTrace(t.getStackTrace());
                    b1.setRestoreFailure();
                    throw b1;
                }
            }

            StringBuffer ts = new StringBuffer("Finish backing up system for restore at ");
            OLogger.logTime(ts);
            OLogger.justlog(OLogger.INFO, "Finished backing up patch "+patchObject.getPatchID()+" for restore");
            OPatchStateManagerFactory.getInstance().setCurrentState("Patch Oracle Home");
            // When SQL runs in this session, all databases of the home are shut down after the
            // backup and before the home is patched.
            if(OPatchEnv.isRunSql()){
                OLogger.debug(new StringBuffer("Rollback Session::Shutting down database after backup up for restore"));
                SQLUtilities.shutdownAllDB(oracleHomePath);
            }

            // generate RAC-affected files (FP, DP, DL, FR, FL) here:
            try{
                String cookedPatchID = patchObject.getCookedPatchID();
                buff=new StringBuffer("RollbackSession generates Fp, Dp, Fr and Dr files.");
	        OLogger.debug(buff);
                // generateRacFiles() may return early when RAC file generation is disabled. The MP
                // final file is written afterwards in either case, because the call sits outside
                // that method's check.
                generateRacFiles(oracleHomePath, patchObject, cookedPatchID, patchID);

                // always create MPfinal file, for NROLLBACK scenario:
                buff=new StringBuffer("RollbackSession generates MPfinal.");
	        OLogger.debug(buff);
                PatchObject allPatches[] = new PatchObject[1];
                allPatches[0] = patchObject;
                OPatchSessionHelper.createMPFinal(oracleHomePath, cookedPatchID, allPatches);
            }catch(IOException e){
                buff=new StringBuffer("RollbackSession failed to generate RAC-related listed files : ");
                buff.append(e.getMessage());
                OLogger.debug(buff);
                RuntimeException re=new RuntimeException(buff.toString());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }

            // Both the interim and the recorded inventory files are deleted and then re-created by
            // writeRecordedEntries(). The interim file then gets one more line in the form
            // "ID:rollback:bug,bug". For example, patch 111 fixing bugs 1 and 2 gives
            // "111:rollback:1,2".
            if (createInterimInventoryFile) {
            // Writes the interim and recorded inventory file.
            String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
            String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath);

            File fInterim = null;
            fInterim = new File(sInterim);
            if (fInterim.exists()) {
                fInterim.delete();
            }

            File frInterim = null;
            frInterim = new File(rInterim);
            if (frInterim.exists()) {
                frInterim.delete();
            }
            FileWriter fw = null;
            BufferedWriter interimWrite = null;
            try {

                OPatchSessionHelper.writeRecordedEntries(fInterim,"rollback", rwServices);
                OPatchSessionHelper.writeRecordedEntries(frInterim,"rollback", rwServices);

                // Opened in append mode, so the recorded entries already written stay ahead of the
                // rollback line.
                fw = new FileWriter(fInterim, true);
                interimWrite = new BufferedWriter(fw);
                String comment = "# rollback: list of patches to be rolled back.\n";
                interimWrite.write(comment);
                StringBuffer line = new StringBuffer();
                line.append(patchID).append(":rollback:");
                Bug[] bugs = patchObject.getBugsToFix();
                for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j].getBugID();
                    line.append(bID);
                    if (j < bugs.length - 1) {
                        line.append(",");
                    }
                }
                line.append("\n");
                interimWrite.write(line.toString());
                interimWrite.flush();
                interimWrite.close();
                fw.close();
            }
            catch (Exception ex) {

            }
            }


            boolean calledFromApply = false;
            // A null apply object tells autoRollback() to skip its own presence check, which
            // loadInventory() has already made.
            autoRollback(oracleHomePath, rwServices, patchObject, localNode, calledFromApply, null);

        }catch(ExitOPatchException e){
            // A failed system modification before the home was marked modified becomes a plain
            // exit. Once the home was modified it becomes an Error carrying OUI-67218. Other exit
            // requests pass through unchanged.
            if (e.isSysmodFailed()) {
                // otherwise, runtime exception will cause all exceptions like e of 67218 be thrown here
                if (!OPatchSession.isOracleHomeHasBeenModified()) {
                    buff = new StringBuffer("Oracle Home is not modified. ");
                    buff.append(e.getMessage());
                    OLogger.debug(buff);
                    ExitOPatchException re = null;
                    re = new ExitOPatchException(buff.toString());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                } else {
		    tmpStr = OLogger.getString("OUI-67218", new Object[] {"RollbackSession", e.getMessage()});
                    throw new Error(tmpStr);
                }
            } else {
                throw e;
            }
        }catch(BackupFailureException e){
            //BackupFailureExceptions are two types: (1) if backupForRestore fails. (2) createRestoreFile fails.
            if(e.isRestoreFailure()){ // the case of 2)
                buff=new StringBuffer("RollbackSession failed to prepare the system. ");
                buff.append(e.getMessage());
                OLogger.debug(buff);
                RuntimeException re=new RuntimeException(buff.toString());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
	    // The backup handler above flags every failure it wraps, so this Error branch is reached
	    // only by a BackupFailureException that is not flagged as a restore failure.
	    tmpStr = OLogger.getString("OUI-67218", new Object[] {"RollbackSession", e.getMessage()});
            throw new Error(tmpStr);
        }catch(Throwable t){
            // The modified flag chooses how bad the failure is. Before autoRollback() sets it, the
            // caller gets a RuntimeException; after that, an Error.
            if(!OPatchSession.isOracleHomeHasBeenModified()){
                buff=new StringBuffer("RollbackSession failed but Oracle Home has not been modified.");
                OLogger.debug(buff);
                RuntimeException re=new RuntimeException(buff.toString());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }
            tmpStr = OLogger.getString("OUI-67218", new Object[] {"RollbackSession", t.getMessage()});
            throw new Error(tmpStr);
        }

	// cannot run custom sql untill oracle home files have been patched and inventory has
	// been updated
	if(!calledFromUtil) {
	    // Runs only outside the N-rollback path. The online rollback SIDs for the local node
	    // recorded earlier are removed first.
	    OPatchStateManagerFactory.getInstance().setCurrentState("Run custom SQL file");
	    // remove the online rollback SIDs.
	    PatchObject pArray[] = new PatchObject[1];
	    pArray[0] = patchObject;
	    Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
	    OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, pArray, OPatchEnv.getLocalNode(), oracleHomePath);

	    // The SID is removed from the patch's SQL property file only when SQL runs in this session
	    // and the patch has SQL-related actions.
	    if(OPatchEnv.isRunSql() && patchObject.isSqlRelatedActions()){

		// the sql is running, remove the SID from the SQL property file
		OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHomePath, patchObject.getCookedPatchID());
	    }
        //Run rollback.sql
             String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, patchObject.getCookedPatchID());
             // The rollback SQL path comes from the patch metadata in the patch_backup directory.
             // The script runs only when that path is non-empty and SQL runs in this session; a
             // failure is logged and warned about but does not stop the session.
             PatchmdXml rollbackSql = new PatchmdXml(oracleHomePath, originalPatchLoc, false, patchObject.getAllIncludedCopyActions(),
                 patchObject.getPatchID());
             String rollbackSqlPath = rollbackSql.getSqlPath();
             if(rollbackSqlPath != null && !rollbackSqlPath.equals("") && OPatchEnv.isRunSql()){
                 try{
                     OLogger.println(OLogger.getString("OUI-67272", new Object[] {"rollback", rollbackSqlPath,patchObject.getPatchID()}));
                     OPatchSessionHelper.runSqlScript(rollbackSqlPath, patchObject.getPatchInventory().isSqlMigrate());
                 }catch(RuntimeException e){
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog(OLogger.INFO,e.getMessage());
                    OLogger.warn(OLogger.getString("OUI-67273", new Object[] {"rollback", rollbackSqlPath, patchObject.getPatchID()}));

                 }
             }
	    try{
		// A custom script failure also ends in a warning that names the SQL script path, so
		// startup logic still runs afterwards.
		OPatchSession.runCustomScript();
	    }catch(RuntimeException e){
		OLogger.printStackTrace(e);
		OLogger.printlnOnLog(OLogger.INFO,e.getMessage());
		OLogger.warn("OUI-67266", new Object[] {OPatchEnv.getSqlScriptFilePath()});
	    }
	}

        // The startup logic takes the same RAC type, order, nodes and shutdown flag that were used
        // for the shutdown step.
        shouldPromptForStartup = patchObject.shouldPromptForStartup();
        if(shouldPromptForStartup){
            buff=new StringBuffer("RollbackSession: processes startup logics.");
            OLogger.debug(buff);

            RacProcessor.startupLogicsForProcessLocal(
                                                      racType,
                                                      order,
                                                      localNode,
                                                      remoteNodes,
                                                      isShutdown
                                                      );
        }else{
            buff=new StringBuffer("RollbackSession: skips startup logics ");
            buff.append("per PatchObject's request.");
            OLogger.debug(buff);
        }

        boolean needRollback = false;
        // LocalInfo carries the inventory services, the patch object, the RAC type and the node
        // selection to process() for the remote phase; needRollback is passed as false.
        li = new OPatchSessionHelper.LocalInfo(rwServices,
                                               patchObject,
                                               needRollback,
                                               racType,
					       selects);
        return li;
    }



    // -------------------------------------------------------------------------
    // loadInventory(): locks and loads the inventory, then checks the patch is installed.
    // -------------------------------------------------------------------------
    private IIPMRWServices loadInventory(String oracleHomePath, String patchID)
    throws RuntimeException
    {
        // Locks and loads the inventory, then accepts the patch if its ID matches, ignoring case,
        // an inactive non-composite patch (only in report mode), an installed patch, or an entry
        // in the inactive PSU train. Any load failure sets error code 22 and becomes OUI-67064
        // naming the home; no match sets error code 29 and raises OUI-67109.
        RuntimeException  re=null;
	IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
        boolean ohError= true;

        try{
            // 1. get lock. Only one session can write to an inventory.
            rwServices.lock(oracleHomePath);

            // load to memory.
            rwServices.loadInventory(oracleHomePath);
            ohError= false;
        }catch(NullPointerException e){
            OPatchStateManagerFactory.getInstance().setErrorCode(22);
            String msg = OLogger.getString("OUI-67064", new Object[]{ oracleHomePath });
            re=new RuntimeException(msg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }catch(IllegalArgumentException e){
            OPatchStateManagerFactory.getInstance().setErrorCode(22);
            String msg = OLogger.getString("OUI-67064", new Object[]{ oracleHomePath });
            re=new RuntimeException(msg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }catch(SecurityException e){
            OPatchStateManagerFactory.getInstance().setErrorCode(22);
            String msg = OLogger.getString("OUI-67064", new Object[]{ oracleHomePath });
            re=new RuntimeException(msg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }catch(Throwable t){
            OPatchStateManagerFactory.getInstance().setErrorCode(22);
            String msg = OLogger.getString("OUI-67064", new Object[]{ oracleHomePath });
            re=new RuntimeException(msg);
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        if(ohError){
            throw new RuntimeException("RollbackSession::loadInventory() fails to load inventory object");
	}


        // check to see if the patch is installed and not inactive:
	// - inactive one-offs: the patch is inactive but not rolled back.
	// - installed patches.
	// - inactive PSU train.
	boolean patchInstalled = false;
	OneOffEntry inactiveOneOffs[] = rwServices.getInactivePatches();
	for ( int i = 0 ; i < inactiveOneOffs.length ; i++) {
            OneOffEntry inactive = inactiveOneOffs[i];
	    String inactiveID = inactive.getID();
	    // An inactive non-composite patch with this ID outside report mode fails with error code
	    // 28 and OUI-67637. In report mode it counts as installed, and the other two lists are
	    // still searched.
	    if (!inactiveOneOffs[i].getIsComposite() && inactiveID.equalsIgnoreCase(patchID)) {
                OPatchStateManagerFactory.getInstance().setErrorCode(28);
                String msg = OLogger.getString("OUI-67637", new Object[] {patchID});
                re = new RuntimeException(msg);
                if (!OPatchEnv.isReport()) {
                    throw re;
                } else {
                    patchInstalled = true;
                }
	    }
	}
        // The installed and PSU-train lists are searched after the inactive check, so an inactive
        // match outside report mode throws before these lists are looked at.
        OneOffEntry oneOffs[] = rwServices.getInstalledPatches();
	for ( int i = 0 ; i < oneOffs.length ; i++) {
            OneOffEntry oneOff = oneOffs[i];
	    String ID = oneOff.getID();
	    if (ID.equalsIgnoreCase(patchID)){
		patchInstalled = true;
		break;
	    }
	}

	OneOffEntry[] inactivePSUTrain = rwServices.getInactivePSUTrain();
	for (int i = 0; i < inactivePSUTrain.length; i++)
	{
	   OneOffEntry oneOff = inactivePSUTrain[i];
	   String ID = oneOff.getID();
	   if (ID.equalsIgnoreCase(patchID)){
	        patchInstalled = true;
	        break;
	   }

	}

	if (!patchInstalled) {
	    OPatchStateManagerFactory.getInstance().setErrorCode(29);
	    String msg = OLogger.getString("OUI-67109", new Object[] { patchID });
	    re = new RuntimeException(msg);
	    throw re;
	}

        return rwServices;
    }

    // -------------------------------------------------------------------------
    // rollback(): modifies the system and removes the patch from the inventory.
    // -------------------------------------------------------------------------
    private void rollback(String oracleHomePath, PatchObject patchObject, IIPMRWServices rwServices, boolean calledFromApply, PatchObject applyPatchObject)
    throws RuntimeException {
        // Runs the rollback steps in a fixed order: modifySystem(), then patchgen unless in CAS
        // flow, then removal from the inventory, library regeneration and finally deletePatch().
        // The two inventory steps each run only when inventory writes are allowed. Any Throwable
        // sets error code 120 and is rethrown as a RuntimeException with the same message and
        // stack trace.
        StringBuffer buff=new StringBuffer("RollbackSession::rollback()");

	OLogger.debug(buff);
        try{
	    boolean cont;
            cont=Rules.SystemWrite_continue();

            // Report patch ID.
            OPatchEnv.setPortalPatchID(patchObject.getPatchID());

            // (1) ------------- modify copy/inplace/instantiate/... files:
	    buff=new StringBuffer("RollbackSession::rollback(): starting system modification");
	    OLogger.debug(buff);

            try{
                StringBuffer ts = new StringBuffer("Start modifying the system at ");
                OLogger.logTime(ts);

		// if this is called from APPLY, the patchobject of the APPLY is needed!!!
		modifySystem(oracleHomePath, patchObject, calledFromApply, applyPatchObject);

                ts = new StringBuffer("Finish modifying the system at ");
                OLogger.logTime(ts);
            }catch(RuntimeException e){
	        buff=new StringBuffer("RollbackSession::rollback() gets error from modifySystem()");
		OLogger.debug(buff);
                throw e;
            }

            if(!OPatchEnv.isCASFlow()) {
              // Patchgen runs after the system modification and is skipped in CAS flow; both of
              // its flags are passed as false.
              runPatchgen(oracleHomePath, patchObject.getPatchID(), false, false);
            }

            // (2) ------------- update the inventory to reflect the modification above:
            cont = Rules.OUIWrite_continue();

            if(cont){
                OPatchStateManagerFactory.getInstance().setCurrentState("Update Inventory for rollback");
		buff=new StringBuffer("RollbackSession::rollback(): remove one-off entry from inventory.");
		OLogger.debug(buff);

                // The info message differs for a mini patch set, but the same remove() call
                // follows in both cases.
                if(patchObject.getPatchInventory().isMiniPatchSet()){
                    OLogger.info("OUI-67616", new Object[] { sessionName, patchObject.getPatchID() });
                }else{
                    OLogger.info("OUI-67120", new Object[] { sessionName, patchObject.getPatchID() });
                }

                // The entry is removed in memory first. autoRollback() reloads the inventory later
                // to confirm that the removal actually happened.
                rwServices.remove(patchObject);
            }else{
		buff=new StringBuffer("REPORT: skip one-off entry creation");
                OLogger.debug(buff);
                //report message
                OLogger.info("OUI-67165", new Object[] { sessionName });
            }

            // (3) ------------- run library regeneration and remove the patch from the inventory:
            cont = Rules.OUIWrite_continue();
            if(cont){
		buff=new StringBuffer("RollbackSession::rollback(): save one-off entry to inventory");
		OLogger.debug(buff);

                // deletePatch() is called with a null node.
                String node = null;
                // no library regeneration for the patch when called from APPLY
                if(calledFromApply){
                  // On the apply path library regeneration is disabled on the patch object, and
                  // calledFromApply is also passed to the regeneration helper.
                  patchObject.disableRegenerateLibrary();
                }

              StringBuffer ts=null;
                OPatchSessionHelper.runLibraryRegeneration(patchObject, oracleHomePath, calledFromApply);

              ts=new StringBuffer("Start removing patch from inventory at ");
              OLogger.logTime(ts);
                // remove the patch from the inventory
                rwServices.deletePatch(node, patchObject);
              ts=new StringBuffer("Finish removing patch from inventory at ");
              OLogger.logTime(ts);
            }else{
		buff=new StringBuffer("REPORT: skip saving one-off to inventory");
		OLogger.debug(buff);
            }

        }catch(Throwable t){
            OPatchStateManagerFactory.getInstance().setErrorCode(120);
            RuntimeException re=new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }

    private void modifySystem(String oracleHomePath, PatchObject patchObject, boolean calledFromApply, PatchObject applyPatchObject)
    throws RuntimeException
    {
        StringBuffer buff;
        // Hands the patch, the apply flag and the apply object to the shared action executor,
        // which performs each action's rollback on the home.
        buff=new StringBuffer("RollbackSession::modifySystem(): ");
        OLogger.debug(buff);

	// prepares the Action object and calls its corresponding rollback() method:
	OPatchActionExecutor.getInstance().runRollback(oracleHomePath, patchObject, calledFromApply, applyPatchObject );
    }

    protected static void autoRollbackDelayedActions(boolean calledFromApply, PatchObject[] r_patchObjectList, String oracleHomePath) throws RuntimeException, Exception
    {
	// Rolls back delayed-execution actions for each given patch. When SQL runs, it first warns
	// about patches with SQL actions whose stored RUNSQL value is false. It keeps going past
	// failed actions, collects their messages, and afterwards asks the user whether to continue,
	// with no as the default; a no throws. The finally block shuts down all databases of the home
	// even after an exception or when there were no actions.
	StringBuffer errorBuff = new StringBuffer();
	boolean errorFlag = false;
    boolean oneTimePrint = false;
	StringBuffer buff=new StringBuffer("RollbackSession::autoRollbackDelayedActions()");
	OLogger.debug(buff);
	String mode = "";
	try{
        if(OPatchEnv.isRunSql()){
            // Patch IDs are separated by spaces, starting with a space. For example, patches 111
            // and 222 give " 111 222 ".
            StringBuffer patchIDs = new StringBuffer(" ");
            boolean isWarnForRunSql  = false;
        	for (int i=0; i<r_patchObjectList.length; i++)
        	{
        	    PatchObject rbPo=r_patchObjectList[i];
        	    if (rbPo == null)
        	    {
        		throw new RuntimeException("Rollback PatchObject is null");
        	    }
        	    if(rbPo.isSqlRelatedActions()){
        		Properties sqlProp = OPatchSessionHelper.getSqlPropertyFromFile(oracleHomePath, rbPo.getCookedPatchID());
        		String sqlResult = (sqlProp != null) ? sqlProp.getProperty("RUNSQL") : null;
        		// A missing property file or RUNSQL key skips the patch. Only a present value that
        		// Boolean.valueOf() reads as false, such as "false" or "no", lists it in the
        		// warning.
        		if(sqlResult != null){
        		    boolean isApplied = Boolean.valueOf(sqlResult).booleanValue();
        		    if(!isApplied){
        			patchIDs.append(rbPo.getPatchID());
        			patchIDs.append(" ");
        			isWarnForRunSql = true;
        		    }
        		}
        	    }
        	}
        	if(isWarnForRunSql){
        	    OLogger.warn("OUI-67285", new Object[]{patchIDs.toString()});
        	}
        }
        for (int i=0; i<r_patchObjectList.length; i++)
        {
            PatchObject rbPo=r_patchObjectList[i];
	    // A null entry in the list stops the method at once; the finally block still shuts down
	    // the databases.
	    if (rbPo == null)
	    {
			throw new RuntimeException("Rollback PatchObject is null");
	    }

	    String delayedCookedID = rbPo.getCookedPatchID();
	    ArrayList pActions=rbPo.getDelayedExecutionActions();

    	// The header message is printed at most once, the first time a patch has a non-empty list
    	// of delayed actions.
    	if(!oneTimePrint){
    	    if(calledFromApply){
    		mode = "auto-rollback";
    	    }else{
    		mode = "rollback";
    	    }
    	    if(pActions.size() != 0){
    		String msg = OLogger.getString("OUI-67269", new Object[]{mode});
    	        OLogger.println(msg);
    	        oneTimePrint = true;
    	    }
    	}

	    for (int j=0; j < pActions.size(); j++)
	    {
			PatchAction pa=(PatchAction) pActions.get(j);
	        if (pa instanceof PatchAction)
			{
			    // Only actions that implement Rollbackable are rolled back. Each one's description
			    // is logged before its rollback is attempted.
			    if (pa instanceof Rollbackable)
			    {
				    Rollbackable ra = (Rollbackable)pa;
					buff = new StringBuffer();
					buff.append(ra.getRollbackDescription(oracleHomePath));
					OLogger.info("OUI-67124", new Object[] {buff.toString()});
                	try{
    					ra.rollback(oracleHomePath, delayedCookedID);
				    }
                	catch(RuntimeException e){
    					// A failure marks that action as failed and records its message, and the
    					// loop goes on with the remaining actions and patches.
    					pa.setRollbackFailed();
    					errorBuff.append(e.getMessage());
    					errorBuff.append("\n");
    					errorFlag = true;
                	}
			    }
	        }
	    }
        }

	    if (errorFlag) {
			OLogger.println("\nThe following actions have failed:");
			OLogger.warn("OUI-67124", new Object[] {errorBuff.toString()});
			StringBuffer emptyBuff = new StringBuffer("");
			// The prompt gets an empty message because the failed actions have already been
			// printed and warned about just above.
			if (!OPatchEnv.proceedWithOperationDefaultNo(emptyBuff)) {
				throw new RuntimeException(errorBuff.toString());
			}
	    }
	}catch (Exception e){
		throw e;
	}finally{
	    OLogger.debug(new StringBuffer("Shutting down database after " +mode+ " of delayed actions"));
	    SQLUtilities.shutdownAllDB(oracleHomePath);
	}
    }

    // -------------------------------------------------------------------------
    // processRemote():
    // -------------------------------------------------------------------------
    protected void processRemote(String oracleHomePath,
                                 Rac.RacType racType,
                                 IIPMRWServices rwServices,
                                 PatchObject patchObject,
				 RacProcessor.MinDowntimeNodeSelection selects)
    throws RuntimeException, Error {
        // Propagates the rollback to remote RAC nodes. It needs a loaded inventory when inventory
        // reads are enabled, returns at once when the RAC type neither propagates nor runs
        // remotely, recomputes the patch order, resolves the six final list files and hands
        // everything to RacProcessor.patchRemoteNodes() with the rollback flags.
        StringBuffer buff;
        buff=new StringBuffer("RollbackSession::processRemote()");
        OLogger.debug(buff);

        // ---- SQL support:
        OPatchSessionHelper.loadRACRelatedLibFile();

        String cookedPatchID = patchObject.getCookedPatchID();

	if (Rules.OUIRead_continue() && !rwServices.isInventoryLoaded()){
            buff.append(" needs a non-null Inventory and patchObject");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }

        if(!Rac.shouldPropagate(racType) && !Rac.shouldRemoteRun(racType)){
            buff=new StringBuffer(" not a RAC system, no-op for RollbackSession::processRemote()");
            OLogger.debug(buff);
            return;
        }else{
            buff=new StringBuffer("RollbackSession::processRemote() will roll back the patch on the following nodes: ");

            String localNode = racType.getLocalNode();
            String[] remoteNodes = racType.getRemoteNodes();
            if(remoteNodes != null) {
                for(int i=0; i<remoteNodes.length; i++){
                    String node=remoteNodes[i];
                    buff.append(" (node ");
                    buff.append(node);
                    buff.append(")");
                }
            }

            buff.append(".  RAC mode is: ");
            buff.append(racType.getDetail());

            // The order is worked out again from OPatchEnv and the patch rather than taken from
            // processLocal(). The all-node setting therefore includes any switch that was forced
            // while the patch was loaded.
            boolean local=OPatchEnv.isLocal();
            boolean minDT=OPatchEnv.isMinDowntime();
            boolean rolling=patchObject.isRolling();
            boolean shutdown=patchObject.isShutdown();
            boolean allNode=OPatchEnv.isAllNode();
            boolean silent=OPatchEnv.isSilent();
            Rules.RacPatchOrder order;

            order=Rules.getRacPatchOrder(racType, local, rolling,
                                         minDT, allNode, silent);

            buff.append(".  Applying order is: ");
            buff.append(order.toString());

	    OLogger.debug(buff);

            // --- propagate to all nodes:
            try{
                String FP=null; /* transformation files: file map and archive files */
                String DP=null; /* directory structure for FPs: list of dirs */
                String FR=null; /* file that lists files that need to be removed:  optional */
                String DR=null; /* directory structure for FR */
                String MP=null; /* repocy copy-map file: mandatory */
                String RC=null;

                String patchStorageRac="";

                try{
		    patchStorageRac=OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
                    // The patch_storage rac directory is checked first, and a failure here stops
                    // the remote phase because the final file names cannot be resolved.
                    RacFileCreator.checkPsRac(patchStorageRac);
                    FP=RacFileCreator.getFPFinalName(patchStorageRac);
                    DP=RacFileCreator.getDPFinalName(patchStorageRac);
                    FR=RacFileCreator.getFRFinalName(patchStorageRac);
                    DR=RacFileCreator.getDRFinalName(patchStorageRac);
                    MP=RacFileCreator.getMPFinalName(patchStorageRac);
                    RC=RacFileCreator.getRCFinalName(patchStorageRac);

                }catch(IOException e){ // if it fails, we can't go on any further:
                    RuntimeException re = new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }

                StringBuffer report=new StringBuffer("OPatch will use the following files to patch remote nodes:\n");
                // Each final file name is null-checked before it is listed in the verbose report
                // of files used for the remote nodes.
                if(FP != null){
                    report.append("   \"");
                    report.append(FP);
                    report.append("\"\n");
                }
                if(RC != null){
                    report.append("   \"");
                    report.append(RC);
                    report.append("\"\n");
                }
                if(DP != null){
                    report.append("   \"");
                    report.append(DP);
                    report.append("\"\n");
                }
                if(FR != null){
                    report.append("   \"");
                    report.append(FR);
                    report.append("\"\n");
                }
                if(DR != null){
                    report.append("   \"");
                    report.append(DR);
                    report.append("\"\n");
                }
                if(MP != null){
                    report.append("   \"");
                    report.append(MP);
                    report.append("\"\n");
                }
                OLogger.verbose(this, report);
                // These flag values match the ones written to the mode file by generateRacFiles(),
                // so the remote nodes run in plain rollback mode.
                boolean apply    = false;
                boolean rollback = true;
                boolean autoRollBack = false;

                PatchObject[] patchObjects=new PatchObject[1];
                patchObjects[0]=patchObject;

                RacProcessor.patchRemoteNodes(oracleHomePath,
                                              remoteNodes,
                                              order,
                                              FP,
                                              DP,
                                              FR,
                                              DR,
                                              MP,
                                              RC,
                                              shutdown,
                                              sessionName,
                                              selects,
                                              apply,
                                              rollback,
                                              autoRollBack,
                                              patchStorageRac,
                                              patchObject.getShutdownMsg(),
                                              patchObjects,
                                              null,
                                              localNode,
                                              Rac.shouldPropagate(racType),
                                              Rac.shouldRemoteRun(racType));
            }catch(RuntimeException e){
                throw e;
            }catch(Error e){
                throw e;
            }
        }
    }

    // -------------------------------------------------------------------------
    //  process(patch  ID, Oracle Home):
    // -------------------------------------------------------------------------
    protected void process(String patchLocation,
                           String patchID,
                           String oracleHomePath)
    throws RuntimeException, Error
	{
		// Entry point for one rollback. It rejects esys and snowball patches, finds the inventory
		// entry and cooked ID without a full inventory load, and runs processLocal(). When the RAC
		// type propagates, it then runs processRemote() and may warn about relinking on remote
		// nodes. The finally block cleans up unless an Error occurred, the call came through the
		// N-rollback path, or delayed cleanup is set.
		StringBuffer buff = new StringBuffer("RollbackSession::process(): PatchLocation = ");
		buff.append(patchLocation);
		buff.append(", patch ID = ");
		buff.append(patchID);
		buff.append(", Oracle Home = ");
		buff.append(oracleHomePath);
		OLogger.debug(buff);

		buff = new StringBuffer("Patch Location in Inventory    : ");
		buff.append(patchLocation);
		OLogger.verbose(this, buff);

		OneOffEntry oneoff = null;
		PatchObject initialPo = null;

		boolean doRestore = false;
		boolean isEsysPatch = false;

		// An esys patch is refused with OUI-68011 before any lookup.
		isEsysPatch = OPatchSessionHelper.checkIsEsysPatch(patchLocation);
		if (isEsysPatch) {
                    throw new RuntimeException(OLogger.getString("OUI-68011"));
                }

		try {

		String cookedPatchID = "";

		// try to retrieve cookedPatchID:
		oneoff = OPatchSDK.getOneOffEntryWithoutInventoryLoad(oracleHomePath,
                    patchID);
		    // initialPo may be null, and then the snowball check is skipped. A null oneoff fails
		    // on the next line; the handler below turns that failure into a RuntimeException with
		    // error code 27.
		    initialPo = PatchObject.getInstance(oracleHomePath, patchID);
		    cookedPatchID = oneoff.getCookedPatchID();
		    if (initialPo != null && initialPo.getPatchType().equals("snowball")) {

			throw new RuntimeException(OLogger.getString("OUI-67656"));
		    }

		    OPatchStateManagerFactory.getInstance().printMandatoryStates(oracleHomePath, new PatchObject[]{initialPo});

		    OPatchStateManagerFactory.getInstance().setCurrentState("Oracle Home discovery");

		buff = new StringBuffer("Patch Location in Storage area : ");
		buff.append(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
		    cookedPatchID));
		buff.append("\n");
		OLogger.verbose(this, buff);

		} catch (Exception e) {
		    OPatchStateManagerFactory.getInstance().setErrorCode(27);
		    OLogger.debug(new StringBuffer(
			"Could not get the patch rollback area"));
		    RuntimeException re = new RuntimeException(e.getMessage());
		    re.setStackTrace(e.getStackTrace());
		    throw re;
		}

		// show message starting Rollback Session:
		StringBuffer ts = new StringBuffer("Starting Rollback Session at ");
		OLogger.logTime(ts);

		IIPMRWServices rwServices = null;
		PatchObject patchObject = null;
		try {
			boolean local = OPatchEnv.isLocal();
		    boolean allNode = OPatchEnv.isAllNode();
		    boolean minDowntime = OPatchEnv.isMinDowntime();
		    boolean silent = OPatchEnv.isSilent();
            // The start message uses the requested patch ID for a mini patch set and the patch
            // object's original ID otherwise.
            if( oneoff.isMiniPatchSet() )
            {
              OLogger.info("OUI-67615", new Object[] { sessionName, patchID, oracleHomePath});
            }
            else{
                OLogger.info("OUI-67087", new Object[] {sessionName, initialPo.getOriginalPatchID(), oracleHomePath});
		    }
		    ts = new StringBuffer(
			"Starting to roll back patch from local system at ");
		    OLogger.logTime(ts);

                    // processLocal() does the whole local rollback and returns the state that the
                    // remote phase needs.
                    OPatchSessionHelper.LocalInfo localInfo =processLocal(oracleHomePath,
				      patchLocation, patchID,
				      local, minDowntime, allNode, silent);
		    ts = new StringBuffer(
			"Finish rolling back patch from local system at ");
		    OLogger.logTime(ts);

		    // next step: propagate to remote nodes for RAC:
		    OPatchStateManagerFactory.getInstance().setCurrentState("RAC propagation");

                    rwServices = (IIPMRWServices) localInfo.getReadServices();

                    patchObject = localInfo.getPatchObject();

                    Rac.RacType racType=localInfo.getRacType();

                    //check if DB is up
                    if(!racType.getCrsDownPrompt().equals(""))
                    {
                        OLogger.warn("OUI-68010", new Object[] {"rollback","apply", racType.getCrsDownPrompt()});
                    }
		    RacProcessor.MinDowntimeNodeSelection selects=localInfo.getSelection();
		    try{

			// processRemote() is called only when the RAC type propagates, and the remote relink
			// warning is tied to that same branch.
			if(Rac.shouldPropagate(racType)){
			    ts = new StringBuffer("Starting to remove patch from ");
			    ts.append("remote nodes at ");
			    OLogger.logTime(ts);

			    processRemote(oracleHomePath, racType, rwServices, patchObject, selects);

			    ts = new StringBuffer("Finish removing patch from remote nodes at ");
			    OLogger.logTime(ts);
		    // Print a remote relink warning
			    if (Rules.shouldWarnAboutRemoteRelink(oracleHomePath, patchObject)){
			            String remoteMakeCommands = patchObject.getListOfMakeCmdsOnRemoteNodes(oracleHomePath);
			            String [] nodes = racType.getRemoteNodes();
			            String nodesString = RacProcessor.getNodesString(nodes);
			            OLogger.info("OUI-67151", new Object[] {nodesString, remoteMakeCommands});
			    }
			}
		    }catch(Throwable t){
			// A remote failure leaves the local rollback in place. The message asks for the
			// rollback to be run on the remote nodes with -local, and it is rethrown as a
			// RuntimeException carrying OUI-67081.
			String msg=t.getMessage();
			buff=new StringBuffer("RollbackSession::process(): processRemote() failed.");
			buff.append("  Do not restore local system.  Ask users to roll back patch ");
			buff.append("on remote node(s) using -local.  Error is: \"");
			buff.append(msg);
			buff.append("\"");
			OLogger.debug(buff);

			msg = OLogger.error("OUI-67081", new Object[] { msg });
			RuntimeException e = new RuntimeException(msg);
			e.setStackTrace(t.getStackTrace());
			throw e;
		    }

		} catch(RuntimeException e) {
            throw e;
		} catch(Error e){
			// Only an Error sets doRestore, so a RuntimeException still lets the finally block run
			// cleanup.
			doRestore = true;
			throw e;
		} finally {
			// Cleanup runs only when there was no Error, the call did not come through the
			// N-rollback path and delayed cleanup is off. For example, a RuntimeException in a
			// normal run still cleans up.
			if ( (doRestore || calledFromUtil) == false && !OPatchEnv.isDelayCleanUp())
			{
				OPatchSessionHelper.cleanup(oracleHomePath);
			}
		}

		buff=new StringBuffer("RollbackSession::process() done");
		OLogger.debug(buff);
    }

    protected void process(
        String patchLocation, String patchID, String oracleHomePath,
        PatchObject patchObject) throws RuntimeException, Error {
        // N-rollback entry point. It supplies an already prepared patch object and runs the normal
        // process() in util mode, which skips connect-string validation, prereqs, the RUNSQL
        // guard, the custom SQL step and final cleanup.
        StringBuffer buff = new StringBuffer("RollbackSession::process() ");
        buff.append("with a given PatchObject");
        OLogger.debug(buff);

        try{
            // The two N-support fields are reset whether process() returns or throws, so
            // NROLLBACK_PATCHOBJECT and the static calledFromUtil do not carry into the next
            // call on this session.
            NROLLBACK_PATCHOBJECT = patchObject;
            calledFromUtil = true;
            process(patchLocation, patchID, oracleHomePath);
        }catch(RuntimeException e){
            throw e;
        }catch(Error e){
            throw e;
        }finally{
            NROLLBACK_PATCHOBJECT = null;
            calledFromUtil = false;
        }
    }


    /**
     * Always reports that help text is available, so displayHelp() is the only path for this
     * session's help.
     */
    public boolean helpPresent(){
        return true;
    }
    /**
     * Reads rollback_help.txt from the class's own package resources and prints it line by line. A
     * missing resource gives a null stream, and the resulting exception, like any read error,
     * prints the OUI-67108 message naming the file instead.
     */
    public void displayHelp(){
        StringBuffer helpM = new StringBuffer("\n");
        String helpFile = "";

        helpFile="rollback_help.txt";
        try{
            InputStream is = this.getClass().getResourceAsStream(helpFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                helpM.append(thisLine);
                helpM.append("\n");
            }

            OLogger.println(helpM.toString());
            br.close();
            is.close();
        }catch(Exception e){
            String msg = OLogger.getString("OUI-67108", new Object[] { helpFile });
            OLogger.println(msg);
        }
    }

    // main method -- for debugging
    public static void main(String[] args){

        // Debug driver. It builds a patch location under the home's inventory/oneoffs directory,
        // turns on report mode, picks other paths on non-Windows systems, sets the installer
        // location properties, enables debug logging and runs a single rollback.
        String oracleHomePath = "C:\\oracle\\product\\10.1.0\\Db_1";
        String patch = "0118482";
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append("inventory");
        buff.append(File.separator);
        buff.append("oneoffs");
        buff.append(File.separator);
        buff.append(patch);
        String patchLocation = buff.toString();
        String patchID = "0118483";
        oracleHomePath = "C:\\oracle\\10g";
        // Report mode makes loadInventory() accept a patch that is still inactive instead of
        // failing.
        OPatchEnv.setReport(true);

        if(!OPatchEnv.isWindows()){
            oracleHomePath = "/home/devuser/oh/db_home1";
            patchLocation = "/net/buildhost.example/private/devuser/OPatch/Code/OPatch/0118483";
        }

        // set oui's oraInst location:
        String ouiLocation = oracleHomePath + File.separator + "oui";
        // Both installer properties point at the oui directory under the chosen home.
        System.setProperty("oracle.installer.startup_location", ouiLocation);
        System.setProperty("oracle.installer.oui_loc", ouiLocation);

	RollbackSession rbs = OPatchSession.ROLLBACK;

        try{
            // Debug logging is enabled through OPatchACL; an IllegalAccessException from that call
            // is ignored.
            OPatchACL.invokeOLogger(rbs, "setDebug", new Object[] {Boolean.valueOf(true)});
        }catch(IllegalAccessException e){
            //ok to pass since this is just debug
        }
        rbs.process(patchLocation, patchID, oracleHomePath);
    }
}
