package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;
import oracle.opatch.opatchutil.DeltaFileProcessor;
import oracle.opatch.opatchutil.OUSession;

/**
 * Adds restore, remote propagation, conflict detection and verification to an ordered patch
 * action; instances are equal and hash alike by fileName, path and copyName, which lets them serve
 * as keys in the static maps below.
 */
public class CopyAction extends OrderedPatchAction
     implements Restorable,
                RemoteShellPropagate,
                ConflictDetectable,
                Verifiable 
{
    /**
     * Destination name, appended to the home and path by getParentFilePath and returned by the
     * no-argument getSourceFile as a label.
     */
    private String copyName;
    /**
     * Directory relative to the home, filtered by PatchObjectUtil.filterString before pooling and
     * appended after a separator in getParentDirPath.
     */
    private String path;
    /**
     * Platform-dependent relative name, used under the patch's files directory, under parentLoc
     * for unzipped entries, and as the file name inside the rollback and backup areas.
     */
    private String fileName;
    /**
     * When true, apply and rollback skip the hash comparison, verify counts the pair as identical,
     * and archives get fresh entry timestamps before they are copied.
     */
    private boolean updateTimeStamp = false;
    /**
     * Version given for the file in the action entry; it is compared with home versions only for
     * snowball copies that also have hasFileVersion set.
     */
    private String fileVersion = "";
    private String diagStr = "";
    /**
     * Defaults to true; only the ten-argument and eleven-argument constructors can change it.
     */
    private boolean retainPermission = true;
    /**
     * Set by backupForRollback and apply when the home file already matches the patch copy, and by
     * rollback from the unchanged-file map; read through getIsSame.
     */
    private boolean isSame = false;
    /**
     * Versions already applied, shared by all instances and replaced wholesale by setHashMap;
     * verify looks entries up by action and apply by file name.
     */
    private static HashMap copyActVer = new HashMap();
    /**
     * Fallback version map read by apply in two-phase mode when copyActVer has no entry for the
     * file; a hit there sets intra and picks the other skip message.
     */
    private static HashMap iCopyActVer = new HashMap();
    /**
     * Holds a copy of the caller's map, so puts and removals here do not reach the caller; apply
     * keys it by action outside two-phase mode and by file name inside it.
     */
    private static HashMap envCopyActVer = new HashMap(); //The OH file versions
    /**
     * Maps each action to the patch ID passed to addCopyActToPatchID; because equal actions share
     * a key, a later call for an equal action replaces the earlier ID.
     */
    private static HashMap copyActionPatchIds = new HashMap();

    /**
     * Reason recorded by applicable when it returns false, put in front of the text built by
     * getApplicableDesc.
     */
    private String nonApplicableDesc;

    /**
     * Reason recorded by rollbackable when it returns false, put in front of the text built by
     * getRollbackableDesc.
     */
    private String nonRollbackableDesc;

    /**
     * Set only when the backup copy in backupForRollback throws; stays null otherwise.
     */
    private String backupForRollbackFailureDesc;

    /**
     * Marks a copy that takes part in version checks; it gates the version logic in verify and
     * apply only together with hasFileVersion.
     */
    private boolean snowBallCopyAction = false;
    
    private boolean hasFileVersion = false;

    /**
     * Switches rollbackable to the layout that looks for _pre_ or _opatch_new_ suffixed files
     * under .patch_storage.
     */
    private boolean builtFrom101 = false;

	/**
	 * Base directory that getSourceFile uses instead of the patch's files directory when isUnzip
	 * is true.
	 */
	private String parentLoc = "";

	private boolean isUnzip = false;

    /**
     * Shared map whose keys are the file names listed as unchanged for the patch currently loaded;
     * filled from the unchanged-file list, trimmed by apply, and written back by
     * cleanSameFileCache.
     */
    private static Map<String, Boolean> sameFileMap = new HashMap<String, Boolean>();
    /**
     * Cooked patch ID whose list sits in sameFileMap; rollbackable and rollback reload the list
     * when it differs from the ID passed in, and the empty string set by cleanSameFilesMap forces
     * a reload.
     */
    private static String initilizedCID = "";
    /**
     * add a CopyAction with updateTimeStamp(boolean)
     */
    protected CopyAction(PatchComponent pc,
                         String copyName,
                         String path,
                         String fileName,
                         int lineNumber,
                         boolean updateTimeStamp,
                         String fileVersion,
                         String diagStr,
                         boolean retainPermission,
                         boolean hasFileVersion)
        throws java.lang.NullPointerException, Exception{
        // Runs the null checks and path normalization of the five-argument constructor first, so
        // the flags below are set only on an action whose names are valid.
        this(pc, copyName, path, fileName, lineNumber);
        this.updateTimeStamp = updateTimeStamp;
        this.fileVersion = fileVersion;
        this.diagStr = diagStr;
        this.hasFileVersion = hasFileVersion;
        this.retainPermission = retainPermission;
    }

	protected CopyAction(PatchComponent pc,
                         String copyName,
                         String path,
                         String fileName,
                         int lineNumber,
                         String fileVersion,
                         boolean retainPermission,
                         boolean hasFileVersion,
						 boolean updateTimeStamp,
						 String parentLoc,
						 boolean isUnzip)
		 throws java.lang.NullPointerException, Exception{
		 // Delegates the same way; this form takes the unzip flag and parent location, which send
		 // getSourceFile away from the patch's files directory, and leaves diagStr at its empty
		 // default.
		 this(pc, copyName, path, fileName, lineNumber);
		 this.fileVersion = fileVersion;
		 this.hasFileVersion = hasFileVersion;
		 this.retainPermission = retainPermission;
		this.updateTimeStamp = updateTimeStamp;
		this.parentLoc = parentLoc;
		this.isUnzip = isUnzip;
	 }

    
    /* throws nullException
         if any of the given arguments is a null. */  
    public CopyAction(PatchComponent pc, 
                      String copyName,
                      String path,
                      String fileName,
                      int lineNumber)
        throws java.lang.NullPointerException, Exception
    {
        // Registers the owning component and line number with the ordered action before any names
        // are checked.
        super(pc, lineNumber);
        
        // All three names are needed to build the source, destination and backup paths; each
        // missing one adds its own note to the message, so a null path and fileName give the base
        // text followed by both notes.
        if(copyName == null || path == null || fileName == null)
        {
            String errMsg = "The copy action is null";
            if(copyName == null)
            {
                errMsg += "The copy name is null";
            }
            if(path == null)
            {
                errMsg += "The file path is null";
            }
            if(fileName == null)
            {
                errMsg += "The file name is null";
            }
            
            throw new NullPointerException(errMsg);
        }

        String tmp;
        try
        {
            // Pooling through OPatchEnv.stringPool lets actions with equal values share string
            // instances; path is filtered and fileName turned into platform separators before they
            // are pooled.
            this.copyName = OPatchEnv.stringPool.getValue(copyName);
            tmp = PatchObjectUtil.filterString(path);
            this.path =  OPatchEnv.stringPool.getValue(tmp);
            tmp = PatchObjectUtil.getPlatformDependentPath(fileName);
            this.fileName  = OPatchEnv.stringPool.getValue(tmp);
        }
        catch(Exception e)
        {
            throw e;  // Just rethrow
        }
    }
/**
 * Return the updateTimeStamp flag
 *
 * @return true if updateTimeStamp is set to true
 * @return false if updateTimeStamp is set to false
 */
    public boolean isUpdateTimeStamp()
    {
        return updateTimeStamp;
    }

/**
 * @return true if retainPermission is set to true
 * @return false if retainPermission is set to false
 *
 */
    public boolean isRetainPermission()
    {
        return retainPermission;
    }
    
    /**
     * True if the file in the home already matched the file of this action,
     * so no backup of it was taken.
     */

    public boolean getIsSame()
    {
       return isSame;
    }

	public boolean getIsUnzip(){
		return isUnzip;
	}

	public String getParentLoc(){
		return parentLoc;
	}

    /**
     * Replaces the shared unchanged-file map with the list stored for cookedPatchID; if reading
     * fails, the exception from getSrcFileInUnchangedFileList propagates before the assignment, so
     * the current map stays in place.
     */
    public static void getSameFileCache(String oracleHomePath, String cookedPatchID) {
        sameFileMap = getSrcFileInUnchangedFileList(oracleHomePath, cookedPatchID);
    }

    /**
     * Before apply, a file is new when its home destination is absent; after apply, it is new when
     * no backup of fileName sits in the rollback area, so the answer then depends on whether
     * backupForRollback actually saved a copy.
     */
    @Override
    public boolean isNewFile(String oracleHomePath, String cookedPatchID, boolean beforeApply) {
        //If the file exists in the home, then its not a new file, so returns false;
        //else returns true;

        StringBuffer buff = null;

        if(beforeApply) {
            // getParentFilePath gives the exact destination; for home /h, path lib and copyName
            // a.so it is /h/lib/a.so.
            File copyFile = new File(getParentFilePath(oracleHomePath));
            if(copyFile.exists()) {
                //its not a new file, so returns false;
                buff = new StringBuffer("File \"");
                buff.append(copyFile.toString());
                buff.append("\" is not a new file.\n");
                OLogger.debug(buff);
                return false;
            }
            else {
                buff = new StringBuffer("File \"");
                buff.append(copyFile.toString());
                buff.append("\" is a new file.\n");
                OLogger.debug(buff);
                return true;
            }
        }
        else {
            //Check if this copy file is present in rollback area.
            //If its present, then it is not a new file.

            StringBuffer tmpFile = new StringBuffer(
                                            OPatchEnv.getRollbackDirectoryPath(
                                                               oracleHomePath,
                                                               cookedPatchID));
            // Same location that getBackupRollbackPath builds and that backupForRollback writes
            // to.
            tmpFile.append(File.separator);
            tmpFile.append(fileName);

            File copyFile = new File(tmpFile.toString());

            if(!copyFile.exists()) {
                buff = new StringBuffer("File \"");
                buff.append(copyFile.toString());
                buff.append("\" is not present, so its a new file.\n");
                OLogger.debug(buff);
                return true;
            }
            else {
                buff = new StringBuffer("File \"");
                buff.append(copyFile.toString());
                buff.append("\" is present, so its not a new file.\n");
                OLogger.debug(buff);
                return false;
            }

        }
    }
    
    public String getCopyName()
    {
        return copyName;        
    }
    
    
    public String getPath()
    {
        return path;        
    }
    
    
    public String getFilename()
    {
        return fileName;        
    }
    
    /** 
     * File version from the oplan element
     */    
    public String getFileVersion()
    {
        return fileVersion;
    } 

    /** 
     * Diagnostic string of the file
     */    
    public String getFileDiagStr()
    {
        return diagStr;
    } 
    
    public boolean isHasFileVersion() 
    {
        return hasFileVersion;
    }
    

    /**
     * Setting this alone does not start version checks; verify and apply also require
     * hasFileVersion.
     */
    public void setSnowBallCopyAction(boolean value)
    {
        snowBallCopyAction = value;
    }

    public boolean isSnowBallCopyAction()
    {
        return snowBallCopyAction;
    }
    
    
    
    /** Retrieve the file name of the backup for the rollback in backup folder.
     */
    public String getBackupRollbackPath(String oracleHomePath, 
                                        String cookedPatchID)
    {
        // Same location that backupForRollback writes to and rollback reads from: the rollback
        // directory for the cooked patch ID followed by fileName.
        StringBuffer path = new StringBuffer(
                               OPatchEnv.getRollbackDirectoryPath(
                                                       oracleHomePath,
                                                       cookedPatchID));
        path.append(File.separator);
        path.append(fileName);
        
        return path.toString();
    }
            
	/**
	 * Keeps the caller's map itself rather than a copy, so later changes made by either side are
	 * shared; setHashMapEnv works differently.
	 */
	public static void setHashMap(HashMap map)
    {
        copyActVer = map;
    }

	/**
	 * Stores the caller's map itself, as setHashMap does.
	 */
	public static void setIHashMap(HashMap map)
    {
        iCopyActVer = map;
    }

    /**
     * Stores a shallow copy, so puts in apply and two-phase removals stay out of the caller's map,
     * while getEnvCopyActVer hands out the copy itself.
     */
    public static void setHashMapEnv(HashMap map)
    {
        envCopyActVer = (HashMap)map.clone();
    }

    public static HashMap getEnvCopyActVer() 
    {
        return envCopyActVer;
    }
    
    protected boolean isBuiltFrom101Home()
    {
        return builtFrom101;
    }
    public void setBuiltFrom101Home(boolean value)
    {
        builtFrom101 = value;
    }
    
    /**
     * returns the Source File Location in the patch, or under the
     * parent location for unzipped entries
     */
    public String getSourceFile(String patchLocation)
    {   
		// Normal actions resolve under patchLocation/files, so patch /p and fileName lib/a.so give
		// /p/files/lib/a.so; a null patchLocation becomes the separator, which yields a path that
		// starts with two separators.
		if (isUnzip == false) 
		{

			if (patchLocation == null)
			{
				patchLocation = File.separator;
			}

			StringBuffer buff = new StringBuffer(patchLocation);
			buff.append(File.separator);
			buff.append("files");
			buff.append(File.separator);
			buff.append(fileName);

			return buff.toString();
		} else {
			// Unzipped entries resolve directly under parentLoc with no files segment; a null
			// parentLoc falls back to the separator in the same way.
			String parent = parentLoc;
			if (parent == null){
				parent = File.separator;
			}

			StringBuffer buff = new StringBuffer(parent);
			buff.append(File.separator);
			buff.append(fileName);
			return buff.toString();
		}
    }

    /**
     * Reports the source length in bytes as the space the copy needs, and 0 when the source is
     * missing, so absent sources add nothing to a total.
     */
    @Override
    public long getSpaceNeeded(String patchLocation)
    {
        File f = new File(getSourceFile(patchLocation));
        if (f.exists())
        {
            return f.length();
        }
        
        return 0l;
    }

    /**
     * Unlike the overload, returns copyName, the bare destination name, which getFilesTouched and
     * the description methods use as the source label.
     */
    public String getSourceFile()
    {
        return copyName;
    }

    @Override
    public String getParentFilePath(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(getParentDirPath(
                                                  oracleHomePath));
        buff.append(File.separator);
        buff.append(copyName);

        return buff.toString();
    }
    
    
    public String getParentDirPath(String oracleHomePath)
    {
        // A null home becomes the file separator; the home is then followed by a separator and
        // path, so /h and lib give /h/lib.
        if(oracleHomePath == null)
            oracleHomePath = File.separator;

        StringBuffer buff = new StringBuffer(oracleHomePath);
        if(path!="")
        {
            buff.append(File.separator);           
            buff.append(path);
        }
        
        return buff.toString();            
    }
    
    /**
     * Returns one pair of the bare copy name and the full home destination, wrapped in a list so
     * callers can treat all actions as producing lists of pairs.
     */
    @Override
    public ArrayList getFilesTouched(String oracleHomePath)
    {
        String[] pair = new String[2];
        pair[0] = getSourceFile();
        pair[1] = getParentFilePath(oracleHomePath);
        
        ArrayList list = new ArrayList();
        list.add(pair);        
        return list;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Uses placeholder home and patch locations, so the printed paths show the layout without
        // depending on a real home, and ends with the raw entry text.
        StringBuffer buff = new StringBuffer();
        
        buff.append("[CopyAction: ");
        buff.append("copyName=\"");
        buff.append(copyName);
        buff.append("\", path=\"");
        buff.append(path);
        buff.append("\", fileName=\"");
        buff.append(fileName);
        buff.append("\", updateTimeStamp=\"");
        buff.append(updateTimeStamp);
        buff.append("\", fileVersion=\"");
        buff.append(fileVersion);
        buff.append("\", fileDiagnosticStr=\"");
        buff.append(diagStr);
        buff.append("\", retainPermission=\"");
        buff.append(retainPermission);
        buff.append("\", lineNumber=\"");
        buff.append(String.valueOf(lineNumber));
        buff.append("\", parentPath=\"");
        buff.append(getParentFilePath("%ORACLE_HOME%"));
        buff.append("\", sourcePath=\"");
        buff.append(getSourceFile("%patch_path%"));
        buff.append("\" rawCopyAction=\" ");
        buff.append(getRawActionEntry());
        buff.append("\"]");
        
        return buff.toString();
    }
    
    /**
     * Checks only that the home file, if present, is readable and that the backup directory can be
     * written; a missing home file still passes, since backupForRestore then skips it, and the
     * backup directory is created here if absent.
     */
    public boolean restorable(String oracleHomePath,
                              String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(
                                "CopyAction::restorable()");
        OLogger.debug(buff);
        
        // src, dst
        String source = getParentFilePath(oracleHomePath);    

        // Restore backups live in the backup directory for the cooked patch ID, apart from the
        // rollback area that backupForRollback uses.
        String backupDir = OPatchEnv.getBackupDirectoryPath(
                                                           oracleHomePath,
                                                           cookedPatchID);

        StringBuffer path = new StringBuffer(backupDir);
        path.append(File.separator);
        path.append(fileName);
        String dst = path.toString();    
        
        buff = new StringBuffer(
                      "  Action details: src = \"");
        buff.append(source);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);

        // should operate on actual
        File srcFile = new File(source);
        File dstFile = new File(dst);        

        // check source file readable
        if (srcFile.exists() &&
            srcFile.canRead() == false)
        {
            return false;
        }
        

        // check destination writable
        File parentFile = dstFile.getParentFile();
        // mkdirs can fail without throwing; the existence check below turns that case into false.
        if (parentFile.exists() == false)
        {
            parentFile.mkdirs();
        }
        
        if (parentFile.exists() &&
            parentFile.canWrite())
        {
            return true;
        }
        
        return false;
        
    }
    

    
    /**
     * Saves the home file into the backup directory so that restore can put it back; missing or
     * unreadable files are skipped, and a link to the rollback-area copy is tried first.
     */
    public void backupForRestore(String oracleHomePath,
                                 String cookedPatchID)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer(
                                "CopyAction::backupForRestore()");
        OLogger.debug(buff);
        
        // src, dst
        String source = getParentFilePath(oracleHomePath);    
        
        buff = new StringBuffer(
                      OPatchEnv.getBackupDirectoryPath(
                                                 oracleHomePath,
                                                 cookedPatchID));
        buff.append(File.separator);
        buff.append(fileName);

        String dst = buff.toString(); 
        File srcFile = new File(source);
        
        // Nothing is saved for a missing or unreadable home file, and the method returns without
        // an error.
        if (srcFile.exists() == false ||
            srcFile.canRead() == false)
        {
            buff = new StringBuffer(
                          "CopyAction::backupForRestore(): source file \"");
            buff.append(source);
            buff.append("\" not exist, do not back up");
            OLogger.debug(buff);
            return;
        }
        
        // should operate on actual
        File dstFile = new File(dst);

        try
        {
            // When PatchObjectUtil.checkCreateSimlink accepts this action against the
            // auto-rollback list, the backup becomes a link to the copy already in the rollback
            // area instead of a second copy.
            if (PatchObjectUtil.checkCreateSimlink(this, OPatchEnv.getAutoRollbackList()))
            {
                StringBuffer temp = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                                        cookedPatchID));
                temp.append(File.separator);
                temp.append(fileName);
                
                String target = temp.toString();
                String simlinkLoc = dst;
                buff = new StringBuffer("CopyAction::backForRestore(): create simlink \"");
                buff.append(simlinkLoc);
                buff.append("\" to \"");
                buff.append(target);
                buff.append("\"");
                OLogger.debug(buff);
                OLogger.printlnOnLog("Creating simlink at \"" + simlinkLoc + "\"" + " to "+ "\"" + target + "\"");
                OUIReplacer.createSimlink(target, simlinkLoc);
                return;
            }        
        }
        catch(Throwable t)
        {
            // A failure to create the link is logged and not rethrown, so the plain backup copy
            // below still runs.
            OLogger.printlnOnLog("Exception occured while trying to create simlink, so reverting " +
                                 "back to previous way of copying the file");
            OLogger.printlnOnLog("Details are : " + t.getMessage());
        }

        try
        {
            // Directories are not copied; only a file's contents are backed up.
            buff = new StringBuffer(
                          "CopyAction::backupForRestore(): back up \"");
            buff.append(source);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);
        
            // do a system back up of the home file to the backup directory
			if (!srcFile.isDirectory())
				SystemCall.backupFile(srcFile, dstFile);
        }
        catch(Throwable t)
        {
            // Any failure, errors included, is rethrown as a RuntimeException carrying the
            // original message and stack trace, so callers see one exception type.
            RuntimeException e = new RuntimeException(t.getMessage());
            e.setStackTrace( t.getStackTrace());
            throw e;            
        }
    }

    /**
     * Copies the backup of fileName from the backup directory back to the home destination; the
     * backup directory is keyed by sessionID here, so it must be the same ID that backupForRestore
     * received as cookedPatchID for the file to be found.
     */
    public void restore(String oracleHomePath,
						String sessionID,
                        boolean apply,
                        boolean rollback,
                        String cookedPatchID)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("CopyAction::restore()");
        OLogger.debug(buff);
        
        buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(
                oracleHomePath, sessionID));
        buff.append(File.separator);
        buff.append(fileName);
        
        String src = buff.toString();
        String dst = getParentFilePath(oracleHomePath);  
        
        File srcFile = new File(src);
        
        // should operate on actual
        File dstFile = new File(dst);
        
        try
        {
            buff = new StringBuffer(
                          "CopyAction::restore(): restore file from \"");
            buff.append(src);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);
        
            // copy the backup back into the home
            SystemCall.copyFile(srcFile, dstFile);
        }
        catch(RuntimeException e)
        {
            throw e;
        }        
    }
        
    /**
     * Describes the restore backup by the home file it protects.
     */
    public String getBackupForRestoreDesc(String oracleHomePath,
                                          String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer();
        buff.append(getParentFilePath(oracleHomePath));
        
        return buff.toString();
    }

    
    /**
     * Checks, without changing the home except for creating directories, that rollback can put the
     * file back: an existing backup must be readable, patch storage must exist, and the
     * destination directory must exist or be creatable and be writable when rollback would delete
     * the file; each false result stores its reason in nonRollbackableDesc.
     */
    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(
                                "CopyAction::rollbackable()");
        OLogger.debug(buff);
        
        // This layout keeps backups under .patch_storage/<patch ID> as fileName plus a suffix;
        // patch 123 and lib/a.so give .patch_storage/123/lib/a.so_pre_123.
        if (isBuiltFrom101Home())
        {
            StringBuffer path = new StringBuffer(oracleHomePath);
            path.append(File.separator);
            path.append(".patch_storage");
            path.append(File.separator);
            path.append(cookedPatchID);
            path.append(File.separator);
            path.append(fileName);
            
            String preFileName = path.toString() + "_pre_" + cookedPatchID;
            File preF = new File(preFileName);
            // A _pre_ file must be readable and not a directory; without one, the _opatch_new_
            // file must exist instead.
            if (preF.exists())
            {
                if (preF.canRead() == false)
                {
                    buff = new StringBuffer("Copy Action: Source file \"");
                    buff.append(preF.getAbsolutePath());
                    buff.append("\" is not readable.");
                    nonRollbackableDesc = buff.toString();
                    return false;
                }
                if (preF.isDirectory())
                {
                    buff = new StringBuffer("Copy Action: Source file \"");
                    buff.append(preF.getAbsolutePath());
                    buff.append("\" is a directory.");
                    nonRollbackableDesc = buff.toString();
                    return false;                    
                }
            }
            else
            {
                String newFileName = path.toString() + "_opatch_new_" + cookedPatchID;
                File newF = new File(newFileName);
                if (newF.exists() == false)
                {
                    buff = new StringBuffer("Copy Action: Source file \"");
                    buff.append(preF.getAbsolutePath());
                    buff.append("\" does not exists.");
                    nonRollbackableDesc = buff.toString();
                    return false;                              
                }
            }
            // This layout passes without any of the checks below.
            return true;
        }
		
		// Reloads the unchanged-file list when the loaded one belongs to another patch; a read
		// failure becomes false with the exception message instead of an exception.
		if (null!=initilizedCID && !initilizedCID.equals(cookedPatchID) ) {
			try {
				getSameFileCache(oracleHomePath, cookedPatchID);
			} catch (RuntimeException e) {
				nonRollbackableDesc = "Copy Action: " + e.getMessage();
				return false;
			}
		}

        StringBuffer path = new StringBuffer(
                                OPatchEnv.getRollbackDirectoryPath(
                                                       oracleHomePath,
                                                       cookedPatchID));
        path.append(File.separator);
        path.append(fileName);
        
        String src = path.toString();
        String dst = getParentFilePath(oracleHomePath);  
      
        buff = new StringBuffer(
                      "CopyAction::rollbackable() : ");
        buff.append(", src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");        
        OLogger.debug(buff);
       
        File srcFile = new File(src);
        File dstFile = new File(dst);

        // A missing backup is allowed, since rollback then deletes or skips the file; only an
        // existing backup that cannot be read fails.
        if (srcFile.exists() &&
            srcFile.canRead() == false)
        {
            buff = new StringBuffer("Copy Action: Source file \"");
            buff.append(srcFile.getAbsolutePath());
            buff.append("\" is not readable.");
            nonRollbackableDesc = buff.toString();
            return false;
        }
        
        String psCookedPatchIDPath = OPatchEnv.getPatchStorageDirectoryPath(
                                                                oracleHomePath,
                                                                cookedPatchID);
        // Patch storage for the cooked patch ID must exist and be readable, as judged by
        // checkPatchStorageExist.
        boolean isPSExist = checkPatchStorageExist(psCookedPatchIDPath);                                          
        if (isPSExist == false)
        {
            buff = new StringBuffer("Copy Action: Directory \"");
            buff.append(new File(psCookedPatchIDPath).getAbsolutePath());
            buff.append("\" does not exists or is not readable. ");
            nonRollbackableDesc = buff.toString();
            return false;                        
        }
                
        // check destination writable
        File parentFile = dstFile.getParentFile();
        // With the destination directory gone and no backup, rollback has nothing to copy there,
        // so the check passes without creating the directory; with a backup, the directory is
        // created so that the restore has somewhere to land.
        if (parentFile.exists() == false)
        {
            if((srcFile.exists() == false)){
            buff = new StringBuffer("Dir :");
                buff.append(parentFile.getPath());  
            buff.append(" does not exist, and file is a new file, so returning true");
                OLogger.printlnOnLog(buff.toString());
            return true;
            }
            parentFile.mkdirs();
            
        }
        // directory could not be created
        if (parentFile.exists() == false)
        {
            buff = new StringBuffer("Copy Action: ");
            buff.append("Cannot mkdirs on \"");
            try
            {
                buff.append(parentFile.getCanonicalPath());
            }
            catch(Exception e)
            {
                // swallow
            }
            
            buff.append("\".");
            nonRollbackableDesc = buff.toString();
            return false;
        }
        // Write access is checked only when rollback would delete the file, that is, no backup and
        // the name not in the unchanged list; a listed file is skipped by rollback, and a backup
        // that exists is not checked for write access here.
        if (srcFile.exists() == false && !sameFileMap.containsKey(getFilename()) && parentFile.canWrite() == false)
        {
            buff = new StringBuffer("Copy Action: Destination directory \"");
            buff.append(parentFile.getAbsolutePath());
            buff.append("\" is not writable.");
            nonRollbackableDesc = buff.toString();
            return false;                
        }
        buff = new StringBuffer("CopyAction::rollbackable() return true");
        OLogger.debug(buff);
        return true;
    }
    
    /**
     * Takes the session's patch location from OPatchEnv, so callers of the interface need not pass
     * one.
     */
    public void backupForRollback(String oracleHomePath,
                                  String cookedPatchID)
        throws RuntimeException
    {
        String patchLocation = OPatchEnv.getPatchloc();
        backupForRollback(oracleHomePath,cookedPatchID,patchLocation);
    }

    /**
     * Saves the home file into the rollback area under fileName before apply overwrites it; files
     * missing from the home get no backup and any leftover backup is removed, directories are
     * skipped, and a file whose hash already equals the patch copy is marked isSame instead of
     * saved.
     */
    public void backupForRollback(String oracleHomePath,
                                  String cookedPatchID,String patchLocation)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer(
                                "CopyAction::backupForRollback()");
        OLogger.debug(buff);
 
        // src, dst        
        String phSrc = getSourceFile(patchLocation); // Patch Shophome
        String src = getParentFilePath(oracleHomePath);    
        
        StringBuffer path = new StringBuffer(
                                OPatchEnv.getRollbackDirectoryPath(
                                                       oracleHomePath,
                                                       cookedPatchID));
        path.append(File.separator);
        path.append(fileName);
        
        String dst = path.toString();
        File srcFile = new File(src);
        File phFile = new File(phSrc); // Patch Shophome File
        DeltaFileProcessor deltaFileProcessor = OUSession.getDeltaFileProcessor();
        Boolean sameHash = false;

        buff = new StringBuffer(
                      "CopyAction::backupForRollback() : ");
        buff.append(", src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");        
        OLogger.debug(buff);
        
        // With no home file, rollback must delete instead of restore, so a leftover backup under
        // fileName is deleted; otherwise rollback would copy that old content back.
        if (srcFile.exists() == false)
        {
            buff = new StringBuffer(
                          "CopyAction::backupForRollback() : source ");
            buff.append(", src = \"");
            buff.append(src);
            buff.append("\" does not exist, will not back it up.");
            buff.append(dst);
            buff.append("\"");        
            OLogger.debug(buff);

            buff = new StringBuffer(
                          "CopyAction::backupForRollback(): source file \"");
            buff.append(src);
            buff.append("\" not exist, so not creating ");
            buff.append(src);
            buff.append(" in the backup area. ");
            OLogger.debug(buff);
            
            // Builds the name fileName_opatch_<patch ID>, the same form that
            // getRollbackScriptEntry checks when choosing a delete command.
            StringBuffer dstFileName = new StringBuffer(fileName);
            dstFileName.append("_opatch_");
            dstFileName.append(cookedPatchID);
            path = new StringBuffer(
                           OPatchEnv.getRollbackDirectoryPath(
                                                  oracleHomePath,
                                                  cookedPatchID));
            path.append(File.separator);
            path.append(dstFileName);
            dst = path.toString();
            

            // remove any stale backup of the file
            path = new StringBuffer(
                           OPatchEnv.getRollbackDirectoryPath(
                                                  oracleHomePath,
                                                  cookedPatchID));
            path.append(File.separator);
            path.append(fileName);
            File dstFile = new File(path.toString()); 
            if (dstFile.exists())
            {
                dstFile.delete();
            }            
            return;
        }

        //if src is directory, we do NOT back up it
		if(srcFile.isDirectory ()) {
			buff = new StringBuffer(	"CopyAction:: backupForRollback()");
			buff.append(" will not backup directory \"");
			buff.append(src);
			buff.append("\" to .patch_storage.");
			OLogger.debug (buff.toString ());
			return;
		}
		
		// compareHash gets the patch copy and the home copy; a directory in the patch skips the
		// comparison, which leaves sameHash false and leads to a backup.
		if(!phFile.isDirectory()) {
			// skip the backup if the home file matches the patch file
            sameHash = deltaFileProcessor.compareHash(phFile, srcFile, this);
		}

        // A matching hash marks isSame and skips the backup.
        if (sameHash == true) {
            isSame = true;
        }
        else
        {
        	File dstFile = new File(dst);
        	File parentFile = dstFile.getParentFile();
        	// If the rollback directory cannot be created, a RuntimeException is thrown before any
        	// copy is attempted.
        	if (!parentFile.exists())
        	{
        		boolean ok = parentFile.mkdirs();
        		if (!ok)
        		{
        			buff = new StringBuffer(
        					"CopyAction::backupForRollback(): cannot mkdirs on ");
        			buff.append(parentFile.getPath());
        			OLogger.debug(buff);
        			throw new RuntimeException(buff.toString());
        		}
        	}

        	try
        	{
	            buff = new StringBuffer(
	                      "CopyAction::backupForRollback(): back up ");
	            buff.append(src);
	            buff.append(" to ");
	            buff.append(dst);
	            OLogger.debug(buff);
	            
	            // do a system back up of the home file to the rollback area
	            SystemCall.backupFile(srcFile, dstFile);
        	}
        	catch(RuntimeException e)
        	{
        		// Keeps the formatted failure text for getBackupForRollbackDesc, prints it, and
        		// rethrows the original exception.
        		backupForRollbackFailureDesc = 
        			      OLogger.getString("OUI-67003", new Object[]{ src, dst,  e.getMessage() });
        		OLogger.println(backupForRollbackFailureDesc);
        		throw e;
        	}
        }
    }
    
    /**
     * Builds one shell line that undoes the copy: copy the backup over the home file when a backup
     * exists, delete the home file when only the _opatch_ name exists, otherwise just the home
     * path; each line starts with a newline, and the leading backslash on the Unix commands
     * bypasses shell aliases.
     */
    public String getRollbackScriptEntry(String oracleHomePath,
                                         String cookedPatchID)
        throws NullPointerException
    {
        StringBuffer buff = new StringBuffer(
                                   "CopyAction::getRollbackScriptEntry()");
        OLogger.debug(buff);
        
        // src, dst
        String source = getParentFilePath(oracleHomePath);    

        StringBuffer path = new StringBuffer(
                                         OPatchEnv.getRollbackDirectoryPath(
                                                                oracleHomePath,
                                                                cookedPatchID));
        path.append(File.separator);
        path.append(fileName);
        
        String dst = path.toString();
        
        boolean isWindow = OPatchEnv.isWindows();
 
        StringBuffer rollbackStr = new StringBuffer("\n");
        // Check the dst, if not exist, check _opatch_
        File dstFile = new File(dst);
        // When there is no backup under fileName, the fileName_opatch_<patch ID> name decides
        // between a delete command and a bare path.
        if (dstFile.exists() == false)
        {
            buff = new StringBuffer(dst);
            buff.append("_opatch_");
            buff.append(cookedPatchID);
            File dstNewFile = new File(buff.toString());
            if (dstNewFile.exists())
            {
                if (isWindow)
                    rollbackStr.append("del ");
                else
                    rollbackStr.append("\\rm -f ");
                rollbackStr.append(source);
                return rollbackStr.toString();
            }
            // With neither name present, the line holds only the destination path and no command.
            rollbackStr.append(source); // Keep the same
            return rollbackStr.toString();
        }
        
        if (isWindow)
            rollbackStr.append("copy /Y ");
        else
            rollbackStr.append("\\cp -f ");
        rollbackStr.append(dst);
        rollbackStr.append(" ");
        rollbackStr.append(source);
        
        return rollbackStr.toString();
    }

    /**
     * Throws a RuntimeException when the list cannot be read. The patch ID is then not recorded as
     * loaded, so the next call reads the list again.
     */
    public static Map<String, Boolean> getSrcFileInUnchangedFileList(String oracleHomePath, String cookedPatchID){
        // Builds a fresh map on each call instead of merging into the current one; installing it
        // as sameFileMap is left to the caller.
        String fileLoc = OPatchEnv.getUnchangedFilePath(oracleHomePath,cookedPatchID);
		Map<String, Boolean> fileMap = new HashMap<String, Boolean>();
		NApplyDataSerializer serializer = new NApplyDataSerializer();
		try
		{
			fileMap = serializer.deserializeUnchangedFile(fileLoc);
		}
		catch(IOException e)
		{
			// The stack trace goes to standard error and a short note to the log before the
			// failure is rethrown as a RuntimeException naming the file path.
			e.printStackTrace();
			OLogger.printlnOnLogAndVerbose("Unable to parse cached OH files.");
			RuntimeException re = new RuntimeException("Unable to read unchanged file list \"" + fileLoc + "\": " + e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		initilizedCID = cookedPatchID;
		return fileMap;
    }

    /**
     * Puts the home file back from the rollback area: a readable backup that differs is copied
     * back, a file with no backup and not in the unchanged list is deleted, and a listed file is
     * skipped; failures inside the try are rethrown with a formatted message.
     */
    public void rollback(String oracleHomePath,
                         String cookedPatchID)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("CopyAction::rollback()");
        OLogger.debug(buff);
        StringBuilder logLine = new StringBuilder(buff.toString());
        logLine.append(" rollbacks Copy line ");
        logLine.append(getLineNumber());
        OLogger.debug(logLine.toString());

        // Loads the unchanged list for this patch when another patch's list, or none, is loaded;
        // unlike in rollbackable, a read failure propagates, and since it happens before the try
        // below it keeps its own message.
        if (null!=initilizedCID && !initilizedCID.equals(cookedPatchID) ) {
        	sameFileMap = getSrcFileInUnchangedFileList(oracleHomePath, cookedPatchID);
        }
        String fileKey = getFilename();
        // isSame records whether the file was listed as unchanged; below it decides whether a
        // missing backup means delete or skip.
        if (sameFileMap.containsKey(fileKey)) {
            isSame = true;
        }
        else {
            isSame = false;
        }

        
        buff = new StringBuffer(
                      OPatchEnv.getRollbackDirectoryPath(
                                                oracleHomePath,
                                                cookedPatchID));
        buff.append(File.separator);
        buff.append(fileName);
        
        String src = buff.toString();
        String dst = getParentFilePath(oracleHomePath);  
        
        File srcFile = new File(src);
        
        // should operate on actual
        File dstFile = new File(dst);
        
        // When Rules.SystemWrite_continue returns false, the checks and logging below still run,
        // but no copy or delete reaches the home.
        boolean cont = Rules.SystemWrite_continue();
        
        buff = new StringBuffer(
                      " CopyAction: src=\"");
        buff.append(src);
        buff.append("\", dst=\"");
        buff.append(dst);
        buff.append("\"");
        OLogger.verbose(this, buff);
        
        try
        {
            buff = new StringBuffer(
                          "CopyAction::rollback(): restore file from \"");
            buff.append(src);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);
            
            DeltaFileProcessor deltaFileProcessor = OUSession.getDeltaFileProcessor();
            boolean sameHash = false;
            // With updateTimeStamp set no hash comparison runs, so sameHash stays false and the
            // backup is copied back even when its content equals the home file.
            if( !updateTimeStamp )
            {
                // The backup is compared with the home file, with no action passed to compareHash.
                sameHash = deltaFileProcessor.compareHash(srcFile, dstFile, null);
            }
            
            // Non-directory files that fail the hash test are registered with the delta processor
            // before any write.
            if(sameHash == false && !srcFile.isDirectory())
            {
            	deltaFileProcessor.addNRollbackDeltaFiles(dst, this);
            }
            // A readable backup is restored through performCopyOperation, which also handles
            // archive timestamp updates.
            if(srcFile.exists() && srcFile.canRead())
            {
                buff = new StringBuffer();
                buff.append(dst);
                OLogger.onlyLogInfo("OUI-67047", new Object[]{buff.toString()});
                if (cont)
                {
                	if(!sameHash && !srcFile.isDirectory())
                	{
                		performCopyOperation(oracleHomePath, srcFile, dstFile);                		
                	}                	
                }
            }
            //no backup and the file was not left unchanged, hence delete it
            else if(srcFile.exists() == false && isSame == false)
            {
                OLogger.justlog(OLogger.INFO,
                            "Deleting file \"" + dst + "\"");
                // A failed delete is logged and raises nothing.
                if (cont && !dstFile.delete()) {
                    buff = new StringBuffer(
                               "Unable to delete the file, so doing nothing.");
                    OLogger.printlnOnLog(buff.toString());
                }
            }
			//the file is in the unchanged file list, so we just skip rollback
			else if (srcFile.exists() == false && isSame == true) {
				OLogger.justlog(OLogger.INFO, "Skip rollback file \"" + dst + "\"");
			}
            else
            {
                // Reached only when the backup exists but cannot be read.
                throw new RuntimeException(src+"exists but it is not readable.");
            }
        }
        catch(RuntimeException e)
        {
            // The exception thrown carries the formatted message for src and dst, with an empty
            // third argument, and keeps the original stack trace.
            OLogger.printStackTrace(e);
            String warnMsg = OLogger.getString(
                                 "OUI-67204", 
                                 new Object[]{src, dst, ""});
            
            buff = new StringBuffer(
                                "CopyAction::rollback() failed: \"");
            buff.append(e.getMessage());
            buff.append("\"");
            OLogger.debug(buff);
                        
            RuntimeException re = new RuntimeException(warnMsg);
            re.setStackTrace( e.getStackTrace());
            throw re;            
        }       
        
        buff = new StringBuffer(
                      " CopyAction done");
        OLogger.verbose(this, buff);
    }

    
    /**
     * Checks before apply that the patch source can be read and the home destination can be
     * written; each false result leaves its reason in nonApplicableDesc for getApplicableDesc.
     */
    public boolean applicable(String oracleHomePath,
                              String patchLocation)
    {
        StringBuffer buff = new StringBuffer(
                                "CopyAction::applicable()");
        OLogger.debug(buff);
        
        // src, dst
        
        String src = getSourceFile(patchLocation); // Patch shophome
        String dst = getParentFilePath(oracleHomePath); // OUI Home
        
        buff = new StringBuffer(
                      "  Action details: src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);

        // should operate on actual
        File srcFile = new File(src);
        File dstFile = new File(dst);
        
        // A directory source passes at once, since apply does not copy directories.
        if (srcFile.isDirectory())
        {
            return true;
        }
        
        // check source file readable                
        if (srcFile.exists() &&
            srcFile.canRead())
        {
            // check destination writable
            File parentFile = dstFile.getParentFile();

            // An existing destination directory must be readable.
            if (parentFile.exists() &&
                parentFile.canRead() == false)
            {
                buff = new StringBuffer("Copy Action: Directory is not readable: \"");
                buff.append(parentFile.getPath());
                buff.append("\"");
                nonApplicableDesc = buff.toString();
                return false;
            }

            // An existing destination file must pass OPatchSessionHelper.CanWrite for this home.
            if((dstFile.exists() &&  (!OPatchSessionHelper.CanWrite(oracleHomePath, dstFile))) )
            {
                //destination file not writable
                buff = new StringBuffer("Copy Action: Destination File \"");
                buff.append(dst);
                buff.append("\" is not writeable.");
                nonApplicableDesc = buff.toString();
                return false;
            }
            
            // On Windows any existing parent must be writable; on other platforms only when the
            // file does not exist yet, so an existing /h/lib/a.so in a read-only /h/lib passes
            // here on Linux but fails on Windows.
            boolean dirCheck = false;
            if (OPatchEnv.isWindows())
                dirCheck = (parentFile.exists() && parentFile.canWrite() == false);                    
            else
                dirCheck = (dstFile.exists() == false &&
                            parentFile.exists() &&
                            parentFile.canWrite() == false);
            if (dirCheck)
            {
                buff = new StringBuffer("Copy Action: Directory is not writeable: \"");
                buff.append(parentFile.getPath());
                buff.append("\"");
                nonApplicableDesc = buff.toString();                    
                return false;
            }
            
            // on posix, check up until oracle home that all existing directories are writable
            if (OPatchEnv.isWindows() == false && parentFile.exists() == false)
            {
                try
                {
                    File oh = new File(oracleHomePath);
                    String ohPath = oh.getCanonicalPath();
                    while (true)
                    {
                        parentFile = dstFile.getParentFile();
                        if (parentFile.exists())
                        {
                            String curPath = parentFile.getCanonicalPath();
                            if (parentFile.canWrite() == false)
                            {
                                buff = new StringBuffer("Copy Action: Directory is not writeable: \"");
                                buff.append(parentFile.getPath());
                                buff.append("\"");
                                nonApplicableDesc = buff.toString();                    
                                return false;
                            }
                            if (curPath.equals(ohPath))
                                return true;
                        }
                        dstFile = parentFile;
                    }
                }
                catch(Throwable t)
                {
                    // Any exception in the walk, including one from canonicalizing a path, becomes
                    // false with its message.
                    buff = new StringBuffer("Copy Action: OPatch failed due to serious exception: ");
                    buff.append(t.getMessage());
                    nonApplicableDesc = buff.toString();                    
                    return false;
                }
            }
        }
        else
        {
            // A missing or unreadable patch source fails, with the source path in the reason.
            buff = new StringBuffer("Copy Action: Source File \"");
            buff.append(src);
            buff.append("\" does not exists or is not readable");
            nonApplicableDesc = buff.toString();
            return false;
        }
        
        return true;
    }
        
    /**
     * Confirms after apply that the home file matches the patch source byte for byte; snowball
     * copies whose version was not applied are skipped and pass, directory sources pass, a missing
     * file on either side fails, and updateTimeStamp actions pass without a comparison.
     */
    public boolean verify(String oracleHomePath,
                          String patchLocation)
        throws IOException
    {
         StringBuffer buff = new StringBuffer("CopyAction::verify()");
         OLogger.debug(buff);
         
        // Skip verification if --
        // -- its a snowball action
        // -- this copy action has a file version in oplan
        // -- OH has greater or equal version of that file
        if (isSnowBallCopyAction() && isHasFileVersion())
        {
            // Outside two-phase mode the check is skipped when the version already applied for
            // this action is at least the action's own, that is, when
            // OPatchSessionHelper.isGreaterDecimal returns a non-negative result; in two-phase
            // mode it is skipped when the action's version differs from the home entry stored for
            // its file name.
            String appVersion = (String)copyActVer.get(this);
            String copyActVersion = getFileVersion();
            boolean skip = false;
            if (OPatchEnv.isFATwoPhase())
            {
                if (!getFileVersion().equals(envCopyActVer.get(getFilename())))
                    skip = true;
            }
            else
            {
                if (appVersion != null && !appVersion.equals(""))
                {
                    int retVal = OPatchSessionHelper.isGreaterDecimal(appVersion, copyActVersion);
                    if (retVal >= 0)
                        skip = true;
                }
            }
            if (skip)
            {
                OLogger.printlnOnLogAndVerbose("Skipping verification for this copy action \"" +
									  getParentFilePath(oracleHomePath) + "\"");
                OLogger.printlnOnLogAndVerbose("This is a snowball copy but not updated in OH due to less or equal file versions.");
                return true;
            }
        }
		
        String src = getSourceFile(patchLocation);// Patch shophome
        String dst = getParentFilePath(oracleHomePath);//OUI home
        
        buff = new StringBuffer("\n(C): Comparing file \"");
        buff.append(src);
        buff.append("\" and \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.log(OLogger.FINE, buff.toString());
        
        File srcFile = new File(src);
        File dstFile = new File(dst);
        
        // Missing files on either side fail verification with a warning instead of an exception.
        if (srcFile.exists() == false)
        {
            buff = new StringBuffer("Source file \"");
            buff.append(src);
            buff.append("\" does not exist.  Can't verify.");
            OLogger.log(OLogger.WARNING, buff.toString());
            return false;
        }
        
        if (dstFile.exists() == false)
        {
            buff = new StringBuffer("Destination file \"");
            buff.append(dst);
            buff.append("\" does not exist.  Can't verify.");
            OLogger.log(OLogger.WARNING, buff.toString());
            return false;
        }
        
		// Directory sources pass once both sides are known to exist.
		if(srcFile.isDirectory())
		{
			//if source file is a directory, return true
			return true;
		}

        // Both streams are opened before the choice below and closed after it, whether or not a
        // comparison runs.
        InputStream srcStream = new FileInputStream(src);
        InputStream dstStream = new FileInputStream(dst);
        
        boolean identical = false;
        // Timestamp-updating actions change the copied content, so they count as identical and get
        // a log note instead.
        if( updateTimeStamp )
        {
            identical = true;
        }
        else
        {
            identical = fileCompare(srcStream, dstStream);
        }
        if (updateTimeStamp)
        {
            OLogger.printlnOnLogAndVerbose("Skip verification for the copy action \"" +
                                           getParentFilePath(oracleHomePath) +
										   "\" as timestamps are updated for this action");
        }

        srcStream.close();
        dstStream.close();
        
        buff = new StringBuffer("  2 files are identical? ");
        buff.append(String.valueOf(identical).toUpperCase());
        
        OLogger.log(OLogger.FINE, buff.toString());
        
        // list the src and destination file pair if verification fails
        if(!identical)
        {
            // On a mismatch the pair and both sizes are logged, so the failed verification can be
            // traced; a failure to read a size logs only a note.
            printVerificationFailure(this, src, dst);
            OLogger.printlnOnLog(OLogger.INFO, new String("Failed file pair information (copy)::"));
            try
            {
                StringBuffer srcBuffer = new StringBuffer("Source file name is : " + src);
                srcBuffer.append(",  size is : ");
                srcBuffer.append(new Long(srcFile.length()).toString());
                OLogger.printlnOnLog(OLogger.INFO, srcBuffer.toString());
                
                StringBuffer destBuffer = new StringBuffer("Destination file name is : " + dst);
                destBuffer.append(",  size is : ");
                destBuffer.append(new Long(dstFile.length()).toString());
                OLogger.printlnOnLog(OLogger.INFO, destBuffer.toString());
            }
            catch(Exception e)
            {
                OLogger.printlnOnLog(OLogger.INFO, 
                    new String("Some error in recording this file size pair"));
            }
        }
        return identical;        
    }
    
    /**
     * Copies src to dst; for updateTimeStamp actions on an archive, the archive is first rewritten
     * into the patch scratch directory with the current time on every entry, that copy is
     * installed, and the scratch copy is deleted.
     */
    public void performCopyOperation(String oracleHomePath,
                                     File srcFile, File dstFile)
    {
        try {
           // Archive detection is by copyName through UpdateTimeStamp.isArchive; timestamp actions
           // on other files take the plain copy.
           if( updateTimeStamp && UpdateTimeStamp.isArchive(copyName))
           {
               // One time value, taken before the rewrite, is given to every entry.
               long time = System.currentTimeMillis();

               // The scratch path uses the session's cooked patch ID from OPatchEnv, not a value
               // passed in, and ends with copyName.
               String mySrc = 
                   OPatchEnv.getPatchScratchDirectoryPath(
                       oracleHomePath,
                       OPatchEnv.getCookedPatchID())
                   + File.separator + copyName;

               OLogger.justlog(OLogger.INFO, "Updating TimeStamp of " +
                          "all entries recursively for --> \"" + mySrc + "\" at --> " );
               UpdateTimeStamp.updateTime(srcFile.getPath(), mySrc, time);
               OLogger.justlog(OLogger.INFO, "TimeStamp of " +
                          "all entries updated for --> \"" + mySrc + "\" at --> " );       
                SystemCall.copyFile(new File(mySrc), dstFile, this);
                OPatchSessionHelper.deleteRecurse(mySrc);
            }       
            else
            {
                SystemCall.copyFile(srcFile, dstFile, this);
            }                
        }
        catch(RuntimeException e)
        {
            throw e;
        }        
    }
    
    /**
     * Copies the patch source to the home destination after version and hash checks: a snowball
     * copy with a version is skipped unless its version is newer, identical files and directories
     * are not copied, and a failure asks the user whether to retry with a plain copy.
     */
    public void apply(String oracleHomePath,
                      String patchLocation)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("CopyAction::apply()");
        OLogger.debug(buff);

        buff = new StringBuffer("   Process CopyAction ");
        buff.append(this.toString());
        OLogger.debug(buff);
        
        String src = getSourceFile(patchLocation); // Patch shophome
        String dst = getParentFilePath(oracleHomePath); // OUI home
        
        buff = new StringBuffer(" CopyAction: src=\"");
        buff.append(src);
        buff.append("\", dst=\"");
        buff.append(dst);
        buff.append("\"");
        OLogger.verbose(this, buff);
        
        File srcFile = new File(src);        
        File dstFile = new File(dst);
        File parentFile = dstFile.getParentFile();
               
        // determine if writable
        boolean cont = Rules.SystemWrite_continue();
        
        // Parent directories are created only when system writes are allowed, and failure to
        // create them aborts apply.
        if (cont)
        {
            if (parentFile.exists() == false)
            {
                parentFile.mkdirs();
            }
            if (parentFile.exists() == false)
            {
                buff = new StringBuffer(
                               "CopyAction::apply(): cannot mkdirs on parent directory ");              
                try
                {
                    buff.append(parentFile.getCanonicalPath());
                }
                catch(Exception e)
                {
                    // swallow
                }
                
                OLogger.debug(buff);
                throw new RuntimeException(
                                 buff.toString());                
            }
        }
        
        // applicable is expected to have checked the source first; a missing source here aborts
        // with an exception.
        if (srcFile.exists() == false)
        {
            // this should not happen
            buff = new StringBuffer(
                           "CopyAction::apply()");
            buff.append(": the src file is not there.  This should not happen because ");
            buff.append("caller has certified that this CopyAction is applicable. src = ");
            buff.append(src);
            OLogger.debug(buff);
            
            throw new RuntimeException(
                          buff.toString());
        }
        
        try
        {
            String srcVer="";
            String destVer="";
            boolean doCopy = true;  //this could become false if version check not satisfied
            boolean intra = false;
            //apply only when the oplan version is greater than installed library version
            if(!isHasFileVersion())
            {
                // With no version, or outside a snowball, nothing at this stage stops the copy.
                doCopy = true;
            }
            else if(!isSnowBallCopyAction())
            {
                OLogger.debug("This copy action is not part of snowball patch");
                doCopy = true;
            }
            else
            {
                OLogger.debug("This copy has file version & is a snowball copy");
                // Two-phase mode copies only when the action's version equals the home entry for
                // its file name; otherwise it keeps both versions for the message, tries
                // copyActVer and then iCopyActVer (setting intra), and calls setApplyFailed.
                if(OPatchEnv.isFATwoPhase())
                {
                    if (getFileVersion().equals(envCopyActVer.get(getFilename())))
                        doCopy = true;
                    else
                    {
                        srcVer = getFileVersion();
                        destVer = (String)copyActVer.get(getFilename());
                        if(destVer == null)
                        {
                            intra = true;
                            destVer = (String)iCopyActVer.get(getFilename());
                        }
                        doCopy = false;
                        setApplyFailed();
                    }
                }
                else if (envCopyActVer.containsKey(this) && !DeleteAction.getDoneDeleteActVer().containsKey(getFilename()))
                {
                    //If the copy action's filename has already been reported as deleted by an earlier delete action
                    //treat the latter copy action as a normal copy, regardless of version
                    srcVer = getFileVersion();
                    // Outside two-phase mode the version stored for this action must be lower:
                    // only a result of 1 from isGreaterDecimal allows the copy, and any other
                    // result calls setApplyFailed.
                    destVer = (String)envCopyActVer.get(this);
                    OLogger.printlnOnLogAndVerbose("To be Applied Version : " + srcVer);
                    OLogger.printlnOnLogAndVerbose("Present Highest Version in OH : " + destVer);
                    int retVal = OPatchSessionHelper.isGreaterDecimal(srcVer, destVer);
                    if(retVal == 1)
                    {
                        doCopy = true;
                    }
                    else
                    {
                        doCopy = false;
                        setApplyFailed();
                    }
                }
                else
                {
                    // With no version stored for this action, a snowball copy goes ahead.
                    doCopy = true;    
                }
            }
            
            //Compare the hash code of the files
            DeltaFileProcessor deltaFileProcessor = OUSession.getDeltaFileProcessor();

            boolean sameHash = false; 

            // Directory sources and timestamp-updating actions skip the hash test and are never
            // marked isSame.
            if( !updateTimeStamp && !srcFile.isDirectory() )
            {
                sameHash = deltaFileProcessor.compareHash(srcFile, dstFile, this);

                if (sameHash == true)
                {
                    isSame = true;
                }
                else
                {
                    isSame = false;
                }                
            }
            else
            {
            	isSame = false;
            }                        
            
            // Keeps the version verdict before the directory and hash checks can clear doCopy, so
            // the message chain below can tell a version skip from the other skips.
            boolean greatVersion = doCopy;

            if(srcFile.isDirectory())
            {
                // the source file is a directory. Do nothing.
                doCopy = false;
            }
            
            if(sameHash == true) // No need to copy
            {
                doCopy = false;    
            }
            else if (sameFileMap.containsKey(getFilename())) {
                // A file that was listed as unchanged but now differs is taken off the list and
                // backed up now, so rollback restores it instead of skipping it.
                sameFileMap.remove(getFilename());
                backupForRollback(oracleHomePath, this.getPatchObject().getCookedPatchID());
            }
            // A due copy is registered with the delta processor even when system writes are
            // disabled below.
            if (doCopy){ 
            	deltaFileProcessor.addNApplyDeltaFiles(dst, this);             
            }
            if (cont)
            {
                if (doCopy)
                {
                    if(isHasFileVersion() && isSnowBallCopyAction())
                    {
                        // Outside two-phase mode the applied version is stored against this
                        // action, so a later snowball copy of an equal action compares against it.
                        OLogger.info("OUI-67629", new Object[]{getParentFilePath(oracleHomePath), getFileVersion()});
                        if(!OPatchEnv.isFATwoPhase())
                            envCopyActVer.put(this, getFileVersion());
                    }
                    else
                    {
                        OLogger.justlog(OLogger.INFO,
                                        OLogger.getString(
                                            "OUI-67047",
                                            new Object[]{getParentFilePath(oracleHomePath)}));
                    }
                    performCopyOperation(oracleHomePath, srcFile, dstFile);

                    //Remove the copy actions which are processed. Needed in case a snowball is split and added to multiple
                    //one-off's, we need to copy it only once.
                    if(OPatchEnv.isFATwoPhase())
                    {
                        // In two-phase mode every entry for this file name is removed, so a later
                        // action for the same name finds no matching entry, takes the version-skip
                        // branch and is not copied again.
                        Set keys = envCopyActVer.keySet();
                        Iterator itr = keys.iterator();
                        while(itr.hasNext())
                        {
                            String fileName = (String)itr.next();
                            if((getFilename()).equals(fileName))
                                itr.remove();
                        }
                    }
                }
                else if (!greatVersion)
                {
                    // The skip message depends on whether the home version came from iCopyActVer.
                    if (intra)
                        OLogger.println(OLogger.getString(
                                            "OUI-67659",
                                            new Object[]{getParentFilePath(oracleHomePath), srcVer, destVer}));
                    else
                        OLogger.println(OLogger.getString(
                                            "OUI-67630",
                                            new Object[]{getParentFilePath(oracleHomePath), srcVer, destVer}));
                }
                else if(sameHash)
                {
                    OLogger.printlnOnLogAndVerbose(
                        OLogger.getString(
                               "OUI-67661",
                               new Object[]{getParentFilePath(oracleHomePath), src}));
                }
                else if(srcFile.isDirectory())
                {
                    buff = new StringBuffer(
                                   "CopyAction::apply() skips copying directory ");
                    buff.append(srcFile);
                    buff.append(" to ");
                    buff.append(dstFile);
                    buff.append(" , because it will be created by mkdirs().");
                    OLogger.debug(buff);
                }
            }
            else
            {
                buff = new StringBuffer(
                              "CopyAction::apply() skips copying the file from ");
                buff.append(srcFile);
                buff.append(" to ");
                buff.append(dstFile);
        
                OLogger.debug(buff);
            }
        }        
        catch(RuntimeException e)
        {            

            // On failure the failure and retry texts are printed and the user is asked whether to
            // go on; a false answer rethrows with the formatted message and the original stack
            // trace.
            OLogger.printStackTrace(e);    
            String warnMsg = OLogger.getString(
                                 "OUI-67204", 
                                 new Object[]{src, dst, ""});
            String retry = OLogger.getString(
                                   "OUI-67621", 
                                   new Object[]{oracleHomePath});
            String retryMessage = "\n" + warnMsg + " " + retry;
            OLogger.println(retryMessage);
            
            String question = OLogger.getString(
                                     "OUI-67622");
            
            OLogger.debug(
                   "CopyAction::apply() failed: \"" +
                   e.getMessage() + "\"");
            if (OPatchEnv.proceedWithOperationDefaultNo(question) == false)
            {
                RuntimeException re = new RuntimeException(warnMsg);
                re.setStackTrace( e.getStackTrace());
                throw re;                
            }
            else
            {
                try 
                {
                    // The retry copies directly with SystemCall.copyFile, with no version, hash or
                    // timestamp handling; a second failure is logged and rethrown.
                    retry = OLogger.getString(
                                    "OUI-67623",
                                    new Object[]{dst});
                    OLogger.println(retry);
                    
                    SystemCall.copyFile(srcFile, dstFile, this);
                    
                }
                catch(RuntimeException ex)
                {
                    OLogger.justlog(OLogger.INFO, 
                                warnMsg);
                    RuntimeException re = new RuntimeException(warnMsg);
                    re.setStackTrace(ex.getStackTrace());
                    throw re;
                }
                
            }
        }
        
        buff = new StringBuffer(
                       " CopyAction done");
        OLogger.verbose(this, buff);
    }
    
    /**
     * Joins the recorded reason with a formatted line that names the owning component, the bare
     * copy name and the home destination; it is meant to be called after applicable has returned
     * false.
     */
    public String getApplicableDesc(String oracleHomePath,
                                    String owningComp)
    {
        String src = getSourceFile();
        String dst = getParentFilePath(oracleHomePath);
        
        return nonApplicableDesc + "\n" +
                    OLogger.getString(
                           "OUI-67152", 
                           new Object[]{owningComp, 
                                        src,
                                        dst});
    }

    /**
     * Same layout as getApplicableDesc, using the reason left by rollbackable.
     */
    public String getRollbackableDesc(String oracleHomePath,
                                      String owningComp)
    {
        String src = getSourceFile();
        String dst = getParentFilePath(oracleHomePath);

        return nonRollbackableDesc + "\n" +
                    OLogger.getString(
                                 "OUI-67152", 
                                 new Object[]{owningComp, 
                                              src,
                                              dst});
    }

    /**
     * Returns null unless a backup copy in backupForRollback has failed.
     */
    public String getBackupForRollbackDesc(String oracleHomePath)
    {
        return backupForRollbackFailureDesc;
    }
    
    /**
     * Remote propagation sends the full home destination path.
     */
    public String getFilePathToPropagate(String oracleHomePath)
        throws RuntimeException
    {
        return getParentFilePath(oracleHomePath);
    }
    
    
    /**
     * Detectable whenever a destination path can be built; getParentFilePath always yields at
     * least the separator and copyName, so this returns true for any home argument.
     */
    public boolean conflictDetectable(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(
                                 "CopyAction::conflictDetectable()  ");
        
        //For generic copy action, the destination location needs not to be
        // filtered.  Therefore, getParentFilePath() is used to get destination
        // path here
        String dst = getParentFilePath(oracleHomePath);
        boolean detectable = ((dst != null) && (!dst.equals("")));
        buff.append(detectable);
        OLogger.debug(buff);
        return detectable;
    }
    
    
    /**
     * Conflict checks look at the single home destination of this action.
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {                
        String[] filesList = new String[1];
        String dst = getParentFilePath(oracleHomePath);  
        filesList[0] = dst;        
        return filesList;
    }
   
    /**
     * Passes this action and the given installed one-offs to ConflictHandler.checkCommonConflict
     * and returns its result.
     */
    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
        throws RuntimeException
    {
        return ConflictHandler.checkCommonConflict(
                          oracleHomePath, oneoffs, this);
    }

    
    /**
     * Equality uses fileName, path and copyName and ignores versions and flags, so two actions
     * copying the same file to the same place share one key in the static maps.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof CopyAction)
        {       
            String myFileName = this.getFilename();
            String myPath = this.getPath();
            String myCopyName = this.getCopyName();

            CopyAction other = (CopyAction) o;
            
            String otherFileName = other.getFilename();
            String otherPath = other.getPath();
            String otherCopyName = other.getCopyName();
            
            if (myFileName.equals(otherFileName) &&
                myPath.equals(otherPath) &&
                myCopyName.equals(otherCopyName))
            {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Combines only the lengths of the three strings, which agrees with equals since equal strings
     * have equal lengths; lengths 8, 4 and 3 give 37*(37*(37*17+8)+4)+3 = 872204.
     */
    @Override
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + fileName.length();
        result = 37 * result + copyName.length();
        result = 37 * result + path.length();
        
        return result;
    }
     
    //return the name of this action
    @Override
    public String getActionName()
    {
        return "CopyAction";
    }
    
    //return the description of this action
    @Override
    public String getActionDesc()
    {
        return "Copy a file from source to destination.";
    }   
    
    public String getApplyDescription(String oracleHomePath)
    {
        return "Copy the file to ORACLE_HOME from the patch.";
    } 

    @Override
    public String getChildPath()
    {
        return "";
    } 
    
    public String getRollbackDescription(String oracleHomePath)
    {   
        return "Copy the file from backup to ORACLE_HOME.";
    }
    
    /**
     * Counts one backup file per action, whether or not backupForRollback actually saves one.
     */
    @Override
    public int getBackupForRollbackFileNumber(String oracleHomePath,
                                              String cookedPatchID)
        throws RuntimeException
    {
        return 1;        
    }
    
    /**
     * this method map copy action to its patch ID
     */
    public void addCopyActToPatchID(String patchID) 
    {
        copyActionPatchIds.put(this,patchID);
    }    
    
    /**
     * get the map containing copy action & its associated patch ids
     */
    public static HashMap getCopyActionPatchIds() 
    {
        return copyActionPatchIds;
    }

    /**
     * Writes the current unchanged-file map back to the list for this patch unless in report mode,
     * then clears the map and the loaded patch ID; a write failure is printed and the clearing
     * still happens.
     */
    public static void cleanSameFileCache(String oracleHomePath,
			String cookedPatchID) {
		if (!OPatchEnv.isReport() && null != sameFileMap) {
			try {
				NApplyDataSerializer serializer = new NApplyDataSerializer();
				serializer.serializeUnchangedFile(OPatchEnv
						.getUnchangedFilePath(oracleHomePath, cookedPatchID),
						sameFileMap);
			} catch (IOException e) {
				OLogger.println("Can not write unchanged_files.txt...");
			}
		}
		cleanSameFilesMap();
	}

    /**
     * Clearing keeps the same map instance, and resetting initilizedCID to empty makes the next
     * rollbackable or rollback reload the list for any non-empty patch ID.
     */
    public static void cleanSameFilesMap() {
        if( null != sameFileMap && sameFileMap.size()>0)
            sameFileMap.clear();
        initilizedCID = "";
    }

    /**
     * Empties the version and patch-ID maps shared by all actions and leaves sameFileMap to
     * cleanSameFilesMap; because setHashMap and setIHashMap store the caller's own maps, those
     * maps are emptied for their owner too.
     */
    public static void destroyObject()
    {
        copyActVer.clear();
        iCopyActVer.clear();
        envCopyActVer.clear();
        copyActionPatchIds.clear();
    }
}
