/*
 * Installs a patch file into running database instances: it copies the file from the patch area
 * into the home, runs the mkpatch command on it, then writes a mode-specific SQL script and runs
 * it against each local database SID. Rollback and verify reuse the same per-SID loop in
 * updateDBInstances with a different mode code, which picks the script and how the output is
 * judged. Remote nodes are not handled locally; runRemoteCommand starts an opatch util command on
 * each of them. Conflict checks split each object name into a library path and a member name and
 * compare these pairs with the files touched by installed one-offs. Fields are set once in the
 * constructor, except nonApplicableDesc, which applicable() writes and getApplicableDesc() reads,
 * so applicable must run first for that description to be filled.
 */
package oracle.opatch.opatchactions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchProperty;
import oracle.opatch.OneOffEntry;
import oracle.opatch.OnlinePatchProcessor;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.Rac;
import oracle.opatch.RemoteShellPropagate;
import oracle.opatch.RemoteShellRunCommand;
import oracle.opatch.Restorable;
import oracle.opatch.Rules;
import oracle.opatch.SQLUtilities;
import oracle.opatch.SystemCall;
import oracle.opatch.Verifiable;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;

/**
 * Built from the name/value argument lists of one action entry. equals and hashCode look only at
 * name, path and mkpatch params, so two entries that differ only in filename or object names count
 * as equal.
 */
public class hotpatchAction extends OrderedPatchAction
  implements Restorable, 
             RemoteShellPropagate,
             RemoteShellRunCommand, 
             ConflictDetectable, 
             Verifiable
{
  /**
   * Value of the required "name" argument; the constructor throws if it is missing, so it is
   * non-null afterwards.
   */
  private String hotPatchName;
  /**
   * Required "path" argument after PatchObjectUtil.filterString. getParentDirPath joins it to the
   * home path, and that directory is the working directory for the local mkpatch run.
   */
  private String path;
  /**
   * Optional "mkpatch_param" argument. When it is null or empty, apply and getRemoteCommand both
   * pass "-fixup" instead.
   */
  private String mkpatchParams;
  /**
   * Required "filename" argument converted to platform separators. It is a relative path, resolved
   * under "files" or "files_online" in the patch area and directly under the home path.
   */
  private String fileName;
  /**
   * Comma-split "object_name" argument, stays null if the argument is absent. Each entry is a
   * relative path whose part before the last separator names a library file and whose remainder
   * names a member, e.g. "lib/liba.a/x.o".
   */
  private String[] objectNames;
  /**
   * Comma-split "modified_function" argument; only toString and its getter read it.
   */
  private String[] modifiedFunctions;
  /**
   * Set to a reason each time applicable() returns false and read by getApplicableDesc; it stays
   * null until applicable has failed once.
   */
  private String nonApplicableDesc;
  private String nonRollbackableDesc;
  private String backupForRollbackFailureDesc;

  /**
   * Mode codes 0 apply, 1 rollback, 2 verify, passed to createSQLFile and updateDBInstances to
   * choose the script contents, the log messages and how the SQL output is checked.
   */
  public int APPLY_MODE = 0 ;
  public int ROLLBACK_MODE = 1;
  public int VERIFY_MODE = 2;

  /**
   * argNames.get(i) pairs with argValues.get(i). Names that match no key are ignored, a repeated
   * name keeps its last value, and "name", "path" and "filename" must all be present.
   */
  public hotpatchAction(PatchComponent pc,
                                 ArrayList argNames,
                                 ArrayList argValues,
                                 Integer lineNumber) 
     throws NullPointerException, Exception
  {
    // lineNumber is unboxed here, so a null lineNumber throws NullPointerException before any
    // argument is read.
    super(pc, lineNumber.intValue());
    String hotPatchName = null;
    String path = null;
    String mkpatchParams = null;
    String fileName = null;
    String[] objectNames = null;
    String[] modifiedFunctions = null;

    // The two lists must be the same length because they are read by the same index; a mismatch is
    // rejected before any value is looked at.
    if (argNames.size() != argValues.size())
      throw new RuntimeException(
                           "Unknown arguments passed for onewaycopyAction");
    // Each name is tested against every key with separate ifs, so only exact, case-sensitive
    // matches are taken.
    for (int i=0; i< argNames.size(); i++)
    { 
      String arg = (String)argNames.get(i);
      String val = (String)argValues.get(i);
      if (arg.equals("name"))
      {
        hotPatchName = val;
      }
      if (arg.equals("path"))
      {
        path = val; 
      }
      if (arg.equals("mkpatch_param"))
      {
        mkpatchParams = val;
      }
        if (arg.equals("object_name"))
        {
          // Splitting on commas turns "lib/liba.a/x.o,lib/liba.a/y.o" into two entries; whitespace
          // around the commas is kept.
          objectNames = val.split(",");
        }
        if (arg.equals("modified_function"))
	{
          modifiedFunctions = val.split(",");
        }
      if (arg.equals("filename"))
      {
        fileName = val;
      }
    }

    // Only name, path and filename are checked; the other arguments may be missing and stay null.
    if (hotPatchName == null ||
        path  == null ||
        fileName == null)
    {
      String errMsg = "The hot patch action is null";
      if (hotPatchName == null)
      {
        errMsg += "The hot patch name is null";
      }
      if (path == null)
      {
        errMsg += "The hot patch destination dir is null";
      }
      if (fileName == null)
      {
        errMsg += "The hot patch destination dir is null";
      }
      throw new NullPointerException(errMsg);
    }
    
    try
    {  
      this.hotPatchName = hotPatchName;
      // Only the path value is filtered; the filename and object names get separator conversion
      // instead.
      String tmp = PatchObjectUtil.filterString(path);
      this.path = tmp;
      this.mkpatchParams = mkpatchParams;
      this.fileName =
	 PatchObjectUtil.getPlatformDependentPath(fileName);
      // The array form of getPlatformDependentPath is applied to every object name so that later
      // lastIndexOf(File.separator) calls find the platform separator.
      this.objectNames = PatchObjectUtil.getPlatformDependentPath(objectNames);
      this.modifiedFunctions = modifiedFunctions;
    }
    catch(Exception e)
    {
      throw e;
    }

  }

  /**
   * Always reports the file as not new, whatever the arguments.
   */
  public boolean isNewFile(String oracleHomePath, String cookedPatchID,
                           boolean beforeApply)
  {
   return false;
  }

  public String getHotPatchName()
  {
    return this.hotPatchName;
  }

  public String getPath()
  {
    return this.path;
  }

  public String getMKPatchParams()
  {
    return this.mkpatchParams;
  }

  public String[] getModifiedFunctions()
  {
    return this.modifiedFunctions;
  }

  public String[] getObjectNames()
  {
    return this.objectNames;
  }

  /**
   * A null home is replaced by the separator. Example: home "/h" and path "rdbms/lib" give
   * "/h/rdbms/lib"; with a null home the result is "//rdbms/lib".
   */
  public String getParentDirPath(String oracleHomePath)
  {
    if ( oracleHomePath == null) oracleHomePath = File.separator;
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append(this.path);
    return buff.toString();
  }

  /** 
  * @param oracleHomePath - is the path for ORACLE_HOME.
  * @return: it returns the full path to the parent file in the ORACLE_HOME.
  */
  public String getParentFilePath(String oracleHomePath)
  {
    // Unlike getParentDirPath this does not replace a null home; building a StringBuffer from a
    // null String throws NullPointerException. Example: "/h" and filename "lib/x.pch" give
    // "/h/lib/x.pch".
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append(this.fileName);
    return buff.toString();
  }

  /**
   * Example: patch location "/p" and filename "lib/x.pch" give "/p/files/lib/x.pch", or
   * "/p/files_online/lib/x.pch" when OnlinePatchProcessor.isOnlinePart accepts the location. A
   * null location is replaced by the separator.
   */
  public String getSourceFile(String patchLocation)
  {
    if (patchLocation == null) patchLocation = File.separator;
    StringBuffer buff = new StringBuffer(patchLocation);
    buff.append(File.separator);
    if (OnlinePatchProcessor.isOnlinePart(patchLocation))
      buff.append("files_online");
    else
      buff.append("files");
    buff.append(File.separator);
    buff.append(this.fileName);

    return buff.toString();
  }

  /**
   * Returns the last path component, e.g. "lib/x.pch" gives "x.pch", or the whole name when there
   * is no separator. This bare name goes into the SQL scripts, the local mkpatch command and the
   * log messages.
   */
  public String getSourceFileName()
  {
    String ret = this.fileName;
    int index = ret.lastIndexOf(File.separator);
    if (index != -1)
    {
      return ret.substring(index+1);
    }
    else
    {
      return ret;
    }
  }

  /**
   * Writes a full description to the log and returns only a short user-facing line. Both object
   * names and modified functions are walked, so this expects the object_name and modified_function
   * arguments to have been given.
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("[hotpatchAction: Name=\"");
    buff.append(this.hotPatchName);
    buff.append("\", path=\"");
    buff.append(this.path);
    buff.append("\", fileName= \"");
    buff.append(this.fileName);
    buff.append("\", mkpatch params=\"");
    buff.append(this.mkpatchParams);
    buff.append("\", lineNumer=\"");
    buff.append(String.valueOf(this.lineNumber));
    buff.append("\", parentPath=\"");
    // A literal placeholder stands in for the home path because no real home is known here.
    buff.append(getParentFilePath("%ORACLE_HOME%"));
    buff.append("\", filesTouched=\"");
    for (int i=0; i< this.objectNames.length; i++) 
      buff.append(this.objectNames[i] + "\", \"");
    buff.append("\", modifiedFunctions=\"");
    for (int j=0; j< this.modifiedFunctions.length; j++)
      buff.append(this.modifiedFunctions[j] + "\", \"");
    buff.append("\" rawCopyAction=\" ");
    buff.append(getRawActionEntry());
    buff.append("\"]");
    OLogger.printlnOnLog(buff.toString());
    buff = new StringBuffer("   Patch the Database instances with Online Patch ");
    buff.append(fileName);
    return buff.toString();
  }

  /**
   * Always reports the action as restorable; restore works from the instances, not from backed-up
   * files.
   */
  public boolean restorable(String oracleHomePath, String cookedPatchID)
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::restorable()");
    OLogger.debug(buff);
    return true;
  }

  /**
   * Does nothing but log; restore needs no file backup because it reruns the opposite SQL mode.
   */
  public void backupForRestore(String oracleHomePath, String cookedPatchID)
    throws RuntimeException
  {
    StringBuffer buff =
     new StringBuffer("hotpatchAction::backupForRestore()\n");
    buff.append("The files copied are new files, they won't be deleted. So nothing to do here.");
    OLogger.debug(buff);
  }

  /**
   * Undoes a partial operation on the database side: after an interrupted apply it runs the
   * rollback script, after an interrupted rollback it runs the apply script again. The boolean
   * result and any exception are only logged, so restore never fails on a database error.
   */
  public void restore(String oracleHomePath,
                                String sessionID,
                                boolean apply,
                                boolean rollback,
                                String cookedPatchID)
    throws RuntimeException
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::restore()");
    OLogger.debug(buff);

    try
    {
      if (apply)
      {
        updateDBInstances(oracleHomePath, ROLLBACK_MODE);
      }
      else if (rollback)
      {
        updateDBInstances(oracleHomePath, APPLY_MODE);
      }
    }
    catch(Exception e)
    { 
      OLogger.printlnOnLog(e.getMessage());
    }
  }

  /**
   * Returns fixed text matching the no-op backupForRestore.
   */
  public String getBackupForRestoreDesc(String oracleHomePath,
                                        String cookedPatchID)
  {
    StringBuffer buff = new StringBuffer();
    buff.append("The files copied are new files, they won't be deleted. So nothing to do here.");
    return buff.toString();
  }

  /**
   * Always reports the action as rollbackable.
   */
  public boolean rollbackable(String oracleHomePath, String cookedPatchID)
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::rollbackable()");
    OLogger.debug(buff);
    return true;
  }

  /**
   * Only logs, because the rollback removes the patch from the instances rather than restoring
   * files.
   */
  public void backupForRollback(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    
  {
    StringBuffer buff =
     new StringBuffer("hotpatchAction::backupForRollback()\n");
    buff.append("The files are new, so nothing to back up for rollback.");
    OLogger.debug(buff);

  }

  /**
   * Always returns an empty entry, so no rollback script line is produced for this action.
   */
  public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
    throws NullPointerException
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::getRollbackScriptEntry()\n");
    buff.append("For hot patch, nothing can be done from rollback script.");
    OLogger.debug(buff);
    return "";
  }

  /**
   * Runs the rollback script on the local SIDs. If any SID fails, it writes the verify and
   * rollback scripts to the patch storage directory, logs both paths so the steps can be repeated
   * by hand, and throws.
   */
  public void rollback(String oracleHomePath, String cookedPatchID)
    throws RuntimeException
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::rollback()");
    OLogger.debug(buff);
    buff =
      new StringBuffer("Connecting to DB and disable/remove the patch.");
    OLogger.debug(buff);
   
    OLogger.info("OUI-67124",
                 new Object[]{"The patch will be removed from database instances."});
    // When this returns false no SQL runs and the method only logs that it skipped.
    if (Rules.SystemWrite_continue())
    {
      try
      {
	// updateDBInstances already wrote the rollback script, so the createSQLFile calls below
	// rewrite that file with the same contents and add the verify script beside it.
	if (!updateDBInstances(oracleHomePath, ROLLBACK_MODE))
        {
	  String verifySqlFile = createSQLFile(oracleHomePath, VERIFY_MODE,
                                               getSourceFileName());
          String rollbackSqlFile = createSQLFile(oracleHomePath, ROLLBACK_MODE,
                                               getSourceFileName());
	  OLogger.info("OUI-67509", new Object[] 
                       { rollbackSqlFile, verifySqlFile});
	  throw new RuntimeException("Rollback of Online Patch failed on some SIDs.");
	}
      }
      catch(RuntimeException re)
      {
        throw re;
      }
    }
    else
    {
      buff = new StringBuffer("Skip invocation of SQL command... ");
      OLogger.println(buff.toString());
    }
    buff = new StringBuffer("hotpatchAction done");
    OLogger.verbose(this, buff);
  }

  /**
   * Runs four checks in order and stops at the first failure, recording its reason in
   * nonApplicableDesc: the destination directory must be readable and writable if it exists, the
   * patch file must exist and be readable, an existing copy in the home must have the same size,
   * and every object name's library must exist under the home.
   */
  public boolean applicable(String oracleHomePath, String patchLocation)
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::applicable()");
    OLogger.debug(buff);

    /*check the permissions of destination directory*/
    File destinationDir = new File(this.path);
    // this.path is used as stored here, so a relative value resolves against the process working
    // directory.
    if (destinationDir.exists())
    {
      if (!destinationDir.canRead() || !destinationDir.canWrite())
      {
        nonApplicableDesc = "Destination directory is not readable or writable.";
        return false;
      }
    }

    String srcFile = getSourceFile(patchLocation);
    File sf = new File(srcFile);
    if (sf.exists() && sf.canRead())
    {
      String dst = getParentFilePath(oracleHomePath);
      File df = new File(dst);
      if (df.exists()) 
      {
        long patchFileSize = sf.length();
        long ohFileSize = df.length();
        // Only the lengths are compared. A same-size file already in the home is accepted, and
        // apply then reuses it instead of copying.
        if (ohFileSize != patchFileSize) 
        {
          nonApplicableDesc =
            "The file by name \"" + dst +
            "\" already exists in the Oracle Home, but its size is different "
            + "in the Patch. OPatch cannot overwrite the file as it may be in use.";
          return false;
        }
      }

      // Example: "lib/liba.a/x.o" is cut at its last separator to "lib/liba.a", so
      // "<home>/lib/liba.a" must exist. This loop needs object names to be present, and an entry
      // without a separator gives index -1 and makes substring throw.
      for (int j=0; j < objectNames.length; j++)
      { 
        int endIndex = objectNames[j].lastIndexOf(File.separator);
        String libraryFile = objectNames[j].substring(0,endIndex);
        libraryFile = oracleHomePath + File.separator + libraryFile;
        File f = new File(libraryFile);
        if (!f.exists())
        {
          nonApplicableDesc = "The library file \"" + libraryFile + "\" does not exist.";
          return false;
        }
      }

      return true;
    }
    else
    {
      nonApplicableDesc = "The file \"" + srcFile + "\" does not exist or is not readable.";
      return false;
    }
  }

  /**
   * Returns true when every local SID passes or when SystemWrite_continue is false. Otherwise it
   * writes the apply and verify scripts, logs their paths for manual use and returns false.
   * updateDBInstances throws if no SIDs are configured.
   */
  public boolean verify(String oracleHomePath, String patchLocation)
    throws IOException
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::verify()");
    OLogger.debug(buff);
    buff =
      new StringBuffer("Connecting to DB to verify the patch.");
    OLogger.debug(buff);

    if (Rules.SystemWrite_continue())
    {
      try
      {
	if (updateDBInstances(oracleHomePath, VERIFY_MODE))
        {
	  return true;
	}
        String applySqlFile = createSQLFile(oracleHomePath, APPLY_MODE,
                                               getSourceFileName());
       String verifySqlFile = createSQLFile(oracleHomePath, VERIFY_MODE,
                                               getSourceFileName());
	OLogger.info("OUI-67505", new Object[] { applySqlFile, verifySqlFile});
      }
      catch(RuntimeException re)
      {
        throw re;
      }
    }
    else
    {
      buff = new StringBuffer("Skipping verification... ");
      OLogger.println(buff.toString());
      return true;
    }
    
    return false;
  }

  /**
   * Writes a script for the mode under the patch storage directory of
   * OPatchEnv.getCookedPatchID(); the oracleHomePath argument only locates that directory. Each
   * mode has one fixed file name, so every call overwrites the previous script. The returned path
   * is what SQLUtilities.runSqlScript is given.
   */
  private String createSQLFile(String oracleHomePath, int mode, String patchFile)
		 throws RuntimeException
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::createSQLFile()");
    OLogger.debug(buff);

    if (mode == APPLY_MODE)
    {
      buff = new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                              OPatchEnv.getCookedPatchID()));
      buff.append(File.separator);
      buff.append("oradebug_apply.sql");
      // The apply script installs the file, then enables it, then exits; for "x.pch" that is two
      // commands naming x.pch followed by exit.
      StringBuffer oradebugCmds = new StringBuffer();
      oradebugCmds.append("oradebug patch install ");
      oradebugCmds.append(patchFile);
      oradebugCmds.append(";\noradebug patch enable ");
      oradebugCmds.append(patchFile);
      oradebugCmds.append(";\nexit;\n");
      try 
      {
	File f = new File(buff.toString());
	// The return value of createNewFile is not used; the second existence check turns a failed
	// creation into a RuntimeException naming the path.
	if (!f.exists())
	{
	  f.createNewFile();
	}
	if (!f.exists())
	{
	  throw new RuntimeException("Cannot create \"" + buff.toString() + "\"");
	}
        // FileWriter truncates the file, so stale content from an earlier run is replaced.
        FileWriter fw = new FileWriter(f);
        fw.write(oradebugCmds.toString());
        fw.close();
      }
      catch(IOException e)
      {
        // IOException is wrapped because the method only declares RuntimeException.
        throw new RuntimeException(e);
      }
    }
    else
    if (mode == ROLLBACK_MODE)
    {
      buff = new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                              OPatchEnv.getCookedPatchID()));
      buff.append(File.separator);
      buff.append("oradebug_rollback.sql");
      // The rollback script reverses apply: disable first, then remove, then exit.
      StringBuffer oradebugCmds = new StringBuffer();
      oradebugCmds.append("oradebug patch disable ");
      oradebugCmds.append(patchFile);
      oradebugCmds.append("\noradebug patch remove ");
      oradebugCmds.append(patchFile);
      oradebugCmds.append(";\nexit;\n");
      try 
      {
	File f = new File(buff.toString());
	if (!f.exists())
	{
	  f.createNewFile();
	}
	if (!f.exists())
	{
	  throw new RuntimeException("Cannot create \"" + buff.toString() + "\"");
	}
        FileWriter fw = new FileWriter(f);
        fw.write(oradebugCmds.toString());
        fw.close();
      }
      catch(IOException e)
      {
        throw new RuntimeException(e);
      }
    }
    else
    if (mode == VERIFY_MODE)
    {
      buff = new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                              OPatchEnv.getCookedPatchID()));
      buff.append(File.separator);
      buff.append("oradebug_verify.sql");
      // The verify script only lists patch functions; updateDBInstances checks the listing for the
      // file name followed by ENABLED.
      StringBuffer oradebugCmds = new StringBuffer();
      oradebugCmds.append("oradebug patch list functions;\n");
      oradebugCmds.append("exit;\n");
      try 
      {
	File f = new File(buff.toString());
	if (!f.exists())
	{
	  f.createNewFile();
	}
	if (!f.exists())
	{
	  throw new RuntimeException("Cannot create \"" + buff.toString() + "\"");
	}
        FileWriter fw = new FileWriter(f);
        fw.write(oradebugCmds.toString());
        fw.close();
      }
      catch(IOException e)
      {
        throw new RuntimeException(e);
      }
    }

    return buff.toString();
    
  }

  // copies the patch file into the Oracle Home, runs mkpatch on it and
  // finally applies the patch to the local database instances.
  public void apply(String oracleHomePath, String patchLocation)
    throws RuntimeException
  {
    // Each of the three steps (copy, mkpatch, SQL on the instances) runs only when
    // SystemWrite_continue is true. When it is false the source file is still checked and the
    // mkpatch command is still built, so a missing mkpatch command fails even then.
    StringBuffer buff =
      new StringBuffer("hotpatchAction::apply()");
    OLogger.debug(buff);

    String src = getSourceFile(patchLocation);
    String dst = getParentFilePath(oracleHomePath);
    // Read once so that all the steps below agree on whether changes are made.
    boolean cont = Rules.SystemWrite_continue();


    buff = new StringBuffer(" OnlinePatchAction: src=\"");
    buff.append(src);
    buff.append("\", dst=\"");
    buff.append(dst);
    buff.append("\"");
    OLogger.verbose(this, buff);

    File srcFile =  new File(src);
    File dstFile =  new File(dst);
    File parentFile = dstFile.getParentFile();
    boolean pchFileCopied = false;
    // copy files
    if (!(parentFile.exists()))
    { 
      if (cont)
      {
        parentFile.mkdirs();
      }
      else
      {
        OLogger.debug("Directory "+parentFile+" no exist. Ignored since we are in analyze mode.");
      }
    }

    // With cont true the parent directory must exist after mkdirs or the apply stops; with cont
    // false a missing directory is tolerated because nothing is written.
    if (!parentFile.exists() && cont) // make sure done the mkdirs
    {
      buff = new StringBuffer("hotpatchAction::apply(): cannot mkdirs on parent directory ");
      try 
      {
        buff.append(parentFile.getCanonicalPath());
      }
      catch(Exception e)
      {
        // eat the exception
      }
      OLogger.debug(buff);
      throw new RuntimeException(buff.toString());
    }
    // Checked in both modes, because the copy and the mkpatch command depend on this file.
    if (!srcFile.exists())
    {
      buff = new StringBuffer("hotpatchAction::apply()");
      buff.append(": the src file is not there.  This should not happen because ");
      buff.append("caller has certified that this hotpatchAction is applicable. src = ");
      buff.append(src);
      OLogger.debug(buff);
      throw new RuntimeException(buff.toString());
    }

    try
    {
      // Copies only when the destination is absent. An existing file, which applicable has
      // accepted by size, is reused and pchFileCopied stays false.
      if (cont && !dstFile.exists())
      {
        StringBuffer ts = new StringBuffer("Start hotpatch Action at ");
        OLogger.logTime(ts);
        
        SystemCall.copyFile(srcFile, dstFile);
        pchFileCopied = true;
        ts = new StringBuffer("Finish hotpatch Action at ");
        OLogger.logTime(ts);
      }
      else
      {
        buff = new StringBuffer("hotpatchAction::apply() skips copying the file from ");
        buff.append(srcFile);
        buff.append(" to ");
        buff.append(dstFile);
        OLogger.debug(buff);
      }
    }      
    catch(RuntimeException e)
    { 
	OLogger.printStackTrace(e);  
	// The rethrown exception carries the formatted copy-failure message with src and dst but keeps
	// the original stack trace for the log.
	String warnMsg = OLogger.getString("OUI-67204", new Object[]{ src, dst, "" });
	buff = new StringBuffer("hotpatchAction::apply() failed: \"");
	buff.append(e.getMessage());
	buff.append("\"");
	OLogger.debug(buff);
	RuntimeException re = new RuntimeException(warnMsg);
	re.setStackTrace(e.getStackTrace());
	throw re;
    }
    // run mkpatch if the pch file was copied in this run, or if the
    // oracle binary is newer than the existing pch file.
    File ohOracleBinary = new File(oracleHomePath + File.separator  + "bin" + File.separator + "oracle"); 
    // lastModified returns 0 for a missing file. Example: binary time 2000 and existing file time
    // 1000 rerun mkpatch without a copy; with cont false and no copied file the file time is 0, so
    // the command is built but not executed.
    long ohOracleBinTS = ohOracleBinary.lastModified();
    long pchFileTS     = dstFile.lastModified();
    if ((!pchFileCopied && (ohOracleBinTS > pchFileTS)) || pchFileCopied)
    { 
      buff = new StringBuffer("hotpatchAction::apply()Now running the mkpatch command on it.");
      OLogger.debug(buff);
      //Obtain the parameter to use with mkpatch
      OPatchProperty opp = new OPatchProperty();
      StringBuffer mkpatchCommand = null;
  
      try 
      { 
	// Gives "<mkpatch> <params> <bare file name> <binary>", e.g. "<mkpatch> -fixup x.pch
	// <binary>". The bare name is found only because the command runs in getParentDirPath, so path
	// is expected to be the directory that holds the copied file.
	mkpatchCommand = new StringBuffer(opp.getMkPatchCommand());
        //now append the mkpatch params, defaulting to -fixup
        String mkpatchParams = this.getMKPatchParams();
        if (mkpatchParams == null || mkpatchParams.equals(""))
        {
          mkpatchParams = "-fixup";
        }
        mkpatchCommand.append(" ");
        mkpatchCommand.append(mkpatchParams);
        mkpatchCommand.append(" ");
        mkpatchCommand.append(getSourceFileName());
        mkpatchCommand.append(" ");
	mkpatchCommand.append(opp.getOracleBinary());
      } 
      catch (Exception e)
      { 
	buff = new StringBuffer("hotpatchAction::apply()\n");
	buff.append("    " + e.getMessage());
	OLogger.debug(buff);
	throw new RuntimeException("Command 'mkpatch' not found.", e);
      } 
      
      { // cmd needs to be run.
	String cmd = mkpatchCommand.toString();
	// This check only chooses what is logged; the command runs only if both cont and
	// isMkPatchRequired are true.
	if (Rules.isMkPatchRequired())
        {
	  buff = new StringBuffer("hotpatchAction::apply(), set mkpatch command to \"");
	  buff.append(cmd);
	  buff.append("\"");
	  OLogger.debug(buff);
	  OLogger.log(OLogger.FINE, "Executing '" + cmd + "'");
        }
        else
        {
	  buff = new StringBuffer("Skipping validation and execution of mkpatch command ...");
	  OLogger.debug(buff);
        }
	if (cont && Rules.isMkPatchRequired() )
	{ 
          OLogger.info("OUI-67504", new Object[]{getSourceFileName()});
	  String[] systemCommands = new String[] { cmd };
	  // The working directory is getParentDirPath(oracleHomePath), which the bare file name in the
	  // command relies on.
	  SystemCall.ExecReturn ret = SystemCall.runtimeExec(systemCommands,
		   getParentDirPath(oracleHomePath));
	  boolean ok = ret.isOK();
	  buff = new StringBuffer(ret.toString());
	  OLogger.debug(buff);
	  if (!ok)
	  { 
	    buff = new StringBuffer("hotpatchAction::apply() failed: \"");
	    String errMsg = ret.getErrorMessage();
	    // Falls back to normal output when the error stream is empty, so the exception still
	    // carries some tool output.
	    if (errMsg == null || errMsg.equals("")) errMsg = ret.getNormalMessage();
	    buff.append(errMsg);
	    buff.append("\"");
	    throw new RuntimeException(buff.toString());
	  }
	}
      }                     
    }
    else
    {
      buff = new StringBuffer("Skipping invoking \"");
      buff.append("mkpatch");
      buff.append("\".");
      OLogger.log(OLogger.FINE, buff.toString());
    }

	
    // now do a connect to DB and execute the sql script commands
    if (cont)
    {
      try
      {
	if (!updateDBInstances(oracleHomePath, APPLY_MODE))
        {
	  throw new RuntimeException("Apply of Online Patch failed on some SIDs.");
	}
      }
      catch(RuntimeException e)
      {
        throw e;
      }
    }
    else
    {
      buff = new StringBuffer("Skip invocation of SQL commands...");
      OLogger.println(buff.toString());
    }

    buff = new StringBuffer("hotpatchAction done");
    OLogger.verbose(this, buff);
  }


  /**
   * Writes the script for the mode once, then handles only SIDs whose node is null, empty or the
   * local node; other nodes are left to runRemoteCommand. SID, user, password, node and status
   * arrays are read at the same index, so they must be parallel and at least as long as the SID
   * array. Returns false if any handled SID failed, and returns true without running anything when
   * SystemWrite_continue is false.
   */
  public boolean updateDBInstances(String oracleHomePath, int mode) throws RuntimeException
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::updateDBInstances()");
    buff.append("\nNow, lets connect to DB and enable/install the patch.");
    OLogger.debug(buff);

    String sqlFilePath = createSQLFile(oracleHomePath, mode, getSourceFileName());

    String localNode = OPatchEnv.getLocalNode();
    boolean allSIDsPassed = true;
    if (Rules.SystemWrite_continue())
    {
      String[] dbSids = OPatchEnv.getDBSIDs();
      String[] dbUsers = OPatchEnv.getDBUsers();
      String[] dbPasswds = OPatchEnv.getDBPasswds();
      String[] dbNodes = OPatchEnv.getDBNodes();
      Boolean[] dbStatus  = OPatchEnv.getSIDStatus();
      // An empty SID list is an error rather than a vacuous success.
      if (dbSids == null || (dbSids.length < 1))
      {
        throw new RuntimeException(
                                         "Onlinepatch : Database SIDs are not provided.");
      }

      for (int sidIter=0; sidIter<dbSids.length; sidIter++)
      {
        if (dbNodes[sidIter] == null || 
	    dbNodes[sidIter].equals("") ||
	    dbNodes[sidIter].equals(localNode))
        {
	  if (mode == APPLY_MODE)
	  {
	    OLogger.info("OUI-67502",
			 new Object[]{getSourceFileName(),dbSids[sidIter]});
	  }
	  else
	  if (mode == ROLLBACK_MODE)
	  {
	    OLogger.info("OUI-67503",
			 new Object[]{getSourceFileName(), dbSids[sidIter]});
	  }
          else
          if (mode == VERIFY_MODE)
          {
            OLogger.log(OLogger.FINE,
			 OLogger.getString("OUI-67510", 
			 new Object[]{getSourceFileName(),dbSids[sidIter]}));
          }
	  boolean ok = false;
	  SystemCall.ExecReturn ret = null;
          // A true status makes the instance skip the SQL run. In rollback mode it gets an online
          // rollback file instead, and in verify mode it passes silently. In apply mode ok stays
          // false and ret stays null, so the warning below reports the instance as down.
          if (dbStatus[sidIter] == true)
          {
	    if (mode == ROLLBACK_MODE)
	    {
              // ok becomes the success of creating the per-SID rollback file, so a failure to
              // create it is reported by the warning below.
              ok = OPatchEnv.createNewOnlineRollbackFile(oracleHomePath, getSourceFileName(),
                                                  dbSids[sidIter] );
              String rollbackDelFile = OPatchEnv.getOnlineRollbackDeleteFile(oracleHomePath, 
                                                         getSourceFileName(), dbSids[sidIter]);
              OLogger.printlnOnLog("DB instance \"" + dbSids[sidIter] +
                              "\" is down. Created online rollback file \"" + 
                                rollbackDelFile + "\"" );
	    }
            else
            if (mode == VERIFY_MODE)
            { // silently pass for database instance down with verify
              continue;
            }
          }
          else
          {
            // Runs the same script file for each running SID with that SID's user and password; ok
            // reflects whether the run succeeded, and the output is checked further below.
            ret = SQLUtilities.runSqlScript(oracleHomePath, sqlFilePath, 
				      dbUsers[sidIter], dbPasswds[sidIter],
                                      dbSids[sidIter]);
            ok = ret.isOK();
          }
	  if (!ok)
	  {
	    if (mode == APPLY_MODE)
	    {
	      OLogger.warn("OUI-67506",
			 new Object[] { getSourceFileName(), dbSids[sidIter],
                           (ret == null ? "DB instance \"" + dbSids[sidIter] + "\" is down."
                                        : ret.getErrorMessage()) });
	    }
	    else
	    if (mode == ROLLBACK_MODE)
	    {
              
              String errMsg = null; 
              // A down instance has no ret, so its message names the rollback file instead of SQL
              // error text.
              if (dbStatus[sidIter] == true)
              {
		errMsg = "Unable to create file for instance-down online rollback : " + 
                   OPatchEnv.getOnlineRollbackDeleteFile(oracleHomePath, getSourceFileName(),
                                                   dbSids[sidIter]);
              }
              else
              {
		errMsg = ret.getErrorMessage();
              }
	      OLogger.warn("OUI-67507",
			 new Object[] { getSourceFileName(), dbSids[sidIter], errMsg });
	    }
            else if (mode == VERIFY_MODE)
            {
              OLogger.warn("OUI-67508",
                         new Object[] { getSourceFileName(), dbSids[sidIter], ret.getErrorMessage() });
            }

	    allSIDsPassed = false;
	  }
	  else
	  {
	    // now we will parse the output for each sid to see
	    // if the sql statements were all processed.
	    if (mode == APPLY_MODE || (mode == ROLLBACK_MODE && dbStatus[sidIter] == false))
            {
  	      String searchStr = "Statement processed";
	      String normalOutput = ret.getNormalMessage();
	      int ind = normalOutput.indexOf(searchStr);
	      if (ind != -1)
	      {
		// The second search starts after the first match, so any count of two or more passes.
		ind = normalOutput.indexOf(searchStr, ind+searchStr.length());
		if (ind == -1) // only one occurrence counts as a failure
		{
                  if (mode == APPLY_MODE)
		  OLogger.warn("OUI-67506",
			 new Object[] { getSourceFileName(), dbSids[sidIter], normalOutput });
                  else
		  if (mode == ROLLBACK_MODE)
		  OLogger.warn("OUI-67507",
			 new Object[] { getSourceFileName(), dbSids[sidIter], normalOutput });
		  allSIDsPassed = false;
		}
	      }
              else
              {
                boolean patchAlreadyInstalled = false; 
                if (mode == APPLY_MODE)
                {
                  // treat patch already installed message as OK
                  if ((normalOutput.indexOf("Patch already installed") != -1) &&
                      (normalOutput.indexOf("Patch file already enabled") != -1) )
                  {
                    patchAlreadyInstalled = true;
                  }
		  OLogger.warn("OUI-67506",
			 new Object[] { getSourceFileName(), dbSids[sidIter], normalOutput });
                }
                else
                if (mode == ROLLBACK_MODE)
		  OLogger.warn("OUI-67507",
			 new Object[] { getSourceFileName(), dbSids[sidIter], normalOutput });

                if (!patchAlreadyInstalled)
                  allSIDsPassed = false;
                
              }
	    }
	    else
	    if (mode == VERIFY_MODE)
	    {
	      // check that only whitespace separates the file name
	      // from the state 'ENABLED'
	      String normalOutput = ret.getNormalMessage();
	      // Only the first occurrence of the file name and the first ENABLED after it are
	      // examined.
	      int fileIndex = normalOutput.indexOf(getSourceFileName());
	      if (fileIndex != -1)
	      {
		int stateIndex = normalOutput.indexOf("ENABLED", 
				     fileIndex+getSourceFileName().length());
		if (stateIndex != -1)
		{
		  String str = normalOutput.substring(fileIndex+getSourceFileName().length(),
					     stateIndex);
		  String regEx = "\\s+";
		  // matches needs the whole gap to be whitespace and at least one character. Example:
		  // "x.pch   ENABLED" passes, "x.pchENABLED" fails, and "x.pch DISABLED ... ENABLED"
		  // fails.
		  if (str.matches(regEx))
		  {
		    buff = new StringBuffer("Verification of hotpatch '");
		    buff.append(getSourceFileName());
		    buff.append("' on database instance with SID = ");
		    buff.append(dbSids[sidIter]);
		    buff.append(" passed.");
		    OLogger.debug(buff);
		    // continue skips the failure warning below, so only a passed SID avoids it.
		    continue;
		  }
		}
	      }
	      OLogger.warn("OUI-67508",
			 new Object[] { getSourceFileName(), dbSids[sidIter], normalOutput });
	      allSIDsPassed = false;
	    }
	  }
        } 
      }
    }
    return allSIDsPassed;
  }

  /**
   * Combines the reason from the last failed applicable() call with a formatted message naming the
   * owning component and the file.
   */
  public String getApplicableDesc(String oracleHomePath, String owningComp)
  {
    String src = fileName;
    return nonApplicableDesc + "\n" +
     OLogger.getString("OUI-67513", new Object[]{owningComp, src});
  }

  public String getRollbackableDesc(String oracleHomePath, String owningComp)
  {
    String src = fileName;
    return nonRollbackableDesc + "\n" +
     OLogger.getString("OUI-67513", new Object[]{owningComp, src});
  }

  public String getBackupForRollbackDesc(String oracleHomePath)
  {
    return backupForRollbackFailureDesc;
  }

  /**
   * The copied file under the home is what gets propagated to remote nodes.
   */
  public String getFilePathToPropagate(String oracleHomePath)
  {
    return getParentFilePath(oracleHomePath);
  }

  /**
   * Returns an empty string when mkpatch is not required or for rollback. For apply it builds
   * "<mkpatch> <params> <home>/<filename> <binary>", using the full destination path because no
   * working directory is set for the remote run.
   */
  public String getRemoteCommand(String oracleHomePath, 
                        boolean patchApply) throws RuntimeException
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::getRemoteCommand ");
    OLogger.debug(buff);

    if ( !Rules.isMkPatchRequired() )
    {
      buff = new StringBuffer("hotPatchAction::getRemoteCommand() - is a NoOp");
      OLogger.debug(buff);
      return "";
    }


    OPatchProperty opp = new OPatchProperty();
    StringBuffer cmd = new StringBuffer();

    if (patchApply)
    {
      StringBuffer mkpatchCommand = null;
  
      try 
      { 
	mkpatchCommand = new StringBuffer(opp.getMkPatchCommand());
        //now append the mkpatch params, defaulting to -fixup
        String mkpatchParams = this.getMKPatchParams();
        if (mkpatchParams == null || mkpatchParams.equals(""))
        {
          mkpatchParams = "-fixup";
        }
        mkpatchCommand.append(" ");
        mkpatchCommand.append(mkpatchParams);
        mkpatchCommand.append(" ");
        // The file name to mkpatch is the one that was copied from
        // source location to the destination under Oracle Home.
	mkpatchCommand.append(getParentFilePath(oracleHomePath)); 
        // the second file is the main lib of the oracle home.
	mkpatchCommand.append(" ");
	mkpatchCommand.append(opp.getOracleBinary());
      } 
      catch (Exception e)
      { 
	buff = new StringBuffer("hotpatchAction::getRemoteCommand()\n");
	buff.append("    " + e.getMessage());
	OLogger.debug(buff);
	throw new RuntimeException("Command 'mkpatch' not found.", e);
      } 
      cmd.append(mkpatchCommand.toString());
      buff = new StringBuffer("hotpatchAction::getRemoteCommand() ");
      buff.append("remote mkpatch cmd is \"");
      buff.append(cmd.toString());
      buff.append("\"");
      OLogger.debug(buff);
    }
    else
    {
      buff = new StringBuffer("hotpatchAction::getRemoteCommand() ");
      buff.append("Mkpatch should be run for apply only.");   
      OLogger.debug(buff);        
    }

    return cmd.toString();
  }

  /**
   * Not supported on Windows: it only warns and returns. Elsewhere it builds one opatch util
   * command and, for each remote node that hosts at least one SID, appends that node's connect
   * string and runs it there. Example for apply: "<home>/OPatch/opatch util enableOnlinePatch
   * -local  -id <id> -oh <home> -invPtrLoc <loc> -connectString  s1:u:::".
   */
  public void runRemoteCommand(String oracleHomePath,
                             boolean patchApply,
                             String cookedPatchID,
                             String[] remoteNodes,
                             String localNode) throws RuntimeException
  {
    // on windows, just warn and return without running anything remotely.
    if (OPatchEnv.isWindows() == true)
    {
      if (patchApply)
      {
        OLogger.warn("OUI-67624");
      }
      else
      {
        OLogger.warn("OUI-67625");
      }
      return;
    }
    StringBuffer buff =
      new StringBuffer("hotpatchAction::getRemoteCommand() ");

    buff.append("Building the opatch util command ...");
    OLogger.debug(buff);     
    StringBuffer opatchUtilCmd = new StringBuffer(oracleHomePath);
    opatchUtilCmd.append(File.separator);
    opatchUtilCmd.append("OPatch");
    opatchUtilCmd.append(File.separator);
    opatchUtilCmd.append("opatch");
    opatchUtilCmd.append(" util");
    if (patchApply)
    {
      opatchUtilCmd.append(" enableOnlinePatch");
    }
    else
    {
      opatchUtilCmd.append(" disableOnlinePatch");
    }
    opatchUtilCmd.append(" -local ");

    if (patchApply)
    {
      // Apply passes the patch ID, while rollback passes the patch backup directory with -ph.
      opatchUtilCmd.append(" -id ");

      String patchID = cookedPatchID;
      opatchUtilCmd.append(patchID);
    }
    else
    {
      opatchUtilCmd.append(" -ph ");
      String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);
      opatchUtilCmd.append(originalPatchLoc);
    }

    opatchUtilCmd.append(" -oh ");
    opatchUtilCmd.append(oracleHomePath);

    if (OPatchEnv.isWindows() == false) 
    {
      opatchUtilCmd.append(" -invPtrLoc ");
      opatchUtilCmd.append(OPatchEnv.getInvPtrLoc());
    }
    
    opatchUtilCmd.append(" -connectString ");

    String[] dbNodes = OPatchEnv.getDBNodes();
    String[] dbSIDs = OPatchEnv.getDBSIDs();
    String[] dbUsers = OPatchEnv.getDBUsers();
    String[] dbPasswds = OPatchEnv.getDBPasswds();


    // also calc. the connect str for the node
    for(int i=0; i<remoteNodes.length; i++)
    {
      String nodeName = remoteNodes[i];
      StringBuffer sids = new StringBuffer();
      ArrayList passwds = new ArrayList();

      // skip the local node and empty node names.
      if (nodeName.equals(localNode) || nodeName.equals("")) continue;
      // calc. connect string for the node
      StringBuffer connStr = new StringBuffer(" ");
      boolean firstConnStr = true;
      for(int j=0; j<dbSIDs.length; j++)
      {
        if (dbNodes[j].equals(nodeName))
        {
          if (!firstConnStr)
          { 
            connStr.append(",");
            // The SID list for the message is joined with " ,", e.g. "s1 ,s2", separately from the
            // connect string.
            sids.append(" ,");
          }
          // Each SID contributes "sid:user:::". Several SIDs are joined with commas, for
          // example " s1:u:::,s2:u:::". The password goes in the command's environment, so that
          // it is not seen in the node's process list.
          connStr.append(dbSIDs[j]);
          connStr.append(":");
          connStr.append(dbUsers[j]);
          connStr.append(":");
          // Each entry has the form prefix + SID + "=" + password and is handed to
          // Rac.srvmRunRemoteCommand as environment data rather than command text.
          passwds.add(OPatchEnv.DB_PASSWD_ENV_PREFIX + dbSIDs[j] + "=" + dbPasswds[j]);
          connStr.append(":");
          connStr.append(":");
          firstConnStr = false;
          sids.append(dbSIDs[j]);
        }
      }

      // A node with no SIDs still false in firstConnStr gets no command and no message.
      if (!firstConnStr)
      {
	if (patchApply)
        {
	  OLogger.info("OUI-67511", new Object[]{getSourceFileName(), sids.toString(), nodeName});
        }
	else
        {
	  OLogger.info("OUI-67512", new Object[]{getSourceFileName(), sids.toString(), nodeName});
        }

        String cmd = opatchUtilCmd.toString() + connStr.toString();
        // now exec the cmd on this node.
        try
        {
  	  // A failure on one node propagates at once, so the nodes after it are not run.
  	  Rac.srvmRunRemoteCommand(nodeName, cmd, (String[])passwds.toArray(new String[0]));
        }
        catch(RuntimeException e)
        {
          throw e;
        }
      }
    }
  }
  
  /**
   * True only when object names were given and the list is not empty.
   */
  public boolean conflictDetectable(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer("hotpatchAction::conflictDetectable()  ") ;
    boolean tmpB = (this.objectNames != null && this.objectNames.length > 0);
    buff.append(tmpB);
    OLogger.debug(buff);
    return tmpB;
  }

  /**
   * Returns the stored relative object names; processObjectName turns them into home-based pairs.
   */
  public String[] filesTouched(String oracleHomePath) throws RuntimeException
  {
    return this.objectNames;
  }

  /**
   * Splits each object name into a pair, e.g. "lib/liba.a/x.o" gives "<home>/lib/liba.a" and
   * "/x.o", and checks the pair against the installed one-offs. The first conflicting pair is
   * returned as "<home>/lib/liba.a:/x.o,", and "" means no conflict. The same two-element array is
   * reused for every object name.
   */
  public String checkConflict(String oracleHomePath,  
                           OneOffEntry[] oneoffs) throws RuntimeException
  {
    String[] fileTouched = new String[2];
    for (int i=0; i<this.objectNames.length; i++ ) 
    {  
         int endIndex = this.objectNames[i].lastIndexOf(File.separator);
         String parentFile = this.objectNames[i].substring(0,endIndex);
         parentFile = oracleHomePath + File.separator + parentFile;
         String childFile = this.objectNames[i].substring(endIndex);

      fileTouched[0] = parentFile;
      fileTouched[1] = childFile;
      try 
      {
        if (isFileConflict(oracleHomePath, oneoffs, fileTouched))
	{ 
          StringBuffer buff = new StringBuffer();
          for (int fileIter=0; 
              fileIter<fileTouched.length; fileIter++)
          {
            buff.append(fileTouched[fileIter]);
            if ((fileIter+1) != fileTouched.length)
            buff.append(":");
          }
	  buff.append(",");
	  return buff.toString();
        }
      }
      catch(RuntimeException e)
      {
        throw e;
      }
    }
	  
    return "";
  }

   /**
    * True when at least one installed one-off has an action whose files conflict with filesPath.
    * Installed hotpatch actions are expanded into the same parent/member pairs as the new action,
    * and other conflict-detectable actions are compared with their raw filesTouched list. A
    * one-off with no actions throws.
    */
   private static boolean isFileConflict(String oracleHomePath,
   		       OneOffEntry[] ohOneOffs,
                       String[] filesPath)
   {
     OneOffEntry[] fileConflictList = new OneOffEntry[0];
     StringBuffer tmpS = new StringBuffer();
     StringBuffer buff = null;
     if (ohOneOffs != null && ohOneOffs.length > 0)
     {
       ArrayList conflictList = new ArrayList();
       for (int i=0; i< ohOneOffs.length; i++)
       {
         buff = new StringBuffer();
         String f_patchID = ohOneOffs[i].getID();
         PatchAction[] piActions = ohOneOffs[i].getPatchActions(); 
         if (piActions.length == 0)
         {
           throw new RuntimeException(
                    "No actions defined for patch: " + f_patchID);
         }
         boolean flag = false;
         for (int j=0; j< piActions.length ; j++)
         {
           tmpS = new StringBuffer("hotpatchAction:isFileConflict: Action in inventory ");
           tmpS.append(piActions[j].toString());
           OLogger.debug(tmpS);
           // This test must come before the ConflictDetectable one, since this class is also
           // ConflictDetectable and would otherwise be compared unsplit.
           if ( piActions[j] instanceof hotpatchAction)
 	   {
             try 
             {
               ConflictDetectable cdi = (ConflictDetectable)piActions[j];
               String[] filesList = 
                          cdi.filesTouched(oracleHomePath);
               String[][] filesjList = processObjectName(oracleHomePath, filesList);
                for (int newj = 0; newj < filesjList.length; newj++)
		{

		  String[] filesj = filesjList[newj];
		  
		  tmpS = new StringBuffer("hotpatchAction:isFileConflict: Files to be compared "); 
		  tmpS.append(" Files touched by hotpatch: (");
		  for  (int s = 0; s < filesj.length; s++) 
		    { 
		      tmpS.append(" ");
		      tmpS.append(filesj[s]);
		    }
		  tmpS.append(") Files to be touched by the patch to be applied: (");
		  for (int s = 0; s < filesPath.length; s++)
		    {
		      tmpS.append(" ");
		      tmpS.append(filesPath[s]);
		    }
		  tmpS.append(")");
		  OLogger.debug(tmpS);
		  
		  if (ConflictHandler.compareFilesForConflict(filesj, filesPath))
		    { 
		      tmpS = new StringBuffer("hotpatchAction:isFileConflict: There is FILE CONFLICT");
		      OLogger.debug(tmpS);
		      flag = true;
                      for (int fileIter=0; 
                           fileIter<filesj.length; fileIter++)
                      {
                        buff.append(filesj[fileIter]);
                        if ((fileIter+1) != filesj.length)
                        buff.append(":");
                      }
		      buff.append(",");
		    }
                  }     
             }
             catch (Throwable t)
             {
               // Any Throwable from the comparison, including errors, is rethrown as a
               // RuntimeException with the same message and stack trace.
               RuntimeException re = new RuntimeException(t.getMessage());
               re.setStackTrace(t.getStackTrace());
               throw re;
             }
           }
           else
           if (piActions[j] instanceof ConflictDetectable)
           {     
             try
             {
               ConflictDetectable cdi = (ConflictDetectable)piActions[j];
               String[] filesj =
                          cdi.filesTouched(oracleHomePath);
		  
		  tmpS = new StringBuffer("hotpatchAction:isFileConflict: Files to be compared "); 
		  tmpS.append(" Files touched in inventory: (");
		  for  (int s = 0; s < filesj.length; s++) 
		    { 
		      tmpS.append(" ");
		      tmpS.append(filesj[s]);
		    }
		  tmpS.append(") Files to be touched by the patch to be applied: (");
		  for (int s = 0; s < filesPath.length; s++)
		    {
		      tmpS.append(" ");
		      tmpS.append(filesPath[s]);
		    }
		  tmpS.append(")");
		  OLogger.debug(tmpS);
		  
		  if (ConflictHandler.compareFilesForConflict(filesj, filesPath))
		    { 
		      tmpS = new StringBuffer("hotpatchAction:isFileConflict: There is FILE CONFLICT");
		      OLogger.debug(tmpS);
		      flag = true;
                      for (int fileIter=0; 
                           fileIter<filesj.length; fileIter++)
                      {
                        buff.append(filesj[fileIter]);
                        if ((fileIter+1) != filesj.length)
                        buff.append(":");
                      }
		      buff.append(",");
		    }
                  
             }
             catch(Throwable t)
             {
               RuntimeException re = new RuntimeException(t.getMessage());
               re.setStackTrace(t.getStackTrace());
               throw re;
             }
           } 
         }
         // A one-off is listed once even when several of its actions conflict.
         if (flag)
         {
           conflictList.add(ohOneOffs[i]);
         }
       }
       if (conflictList.size() > 0)
       {
         fileConflictList = new OneOffEntry[conflictList.size()];
         conflictList.toArray(fileConflictList);
       }
     }
     tmpS = new StringBuffer("hotpatchAction::isFileConflict: conflict list ");
     for (int i=0 ; i < fileConflictList.length; i++)
     {
       tmpS.append(" ");
       tmpS.append(fileConflictList[i].getID());
     }
     OLogger.debug(tmpS);
     return fileConflictList.length > 0;
   }

   /**
    * Returns one two-element array per name: the home-based library path and the member with its
    * leading separator, e.g. ["<home>/lib/liba.a", "/x.o"], the same shape checkConflict builds. A
    * name without a separator makes substring throw.
    */
   public static String[][] processObjectName(String oracleHomePath, String[] files)
   {
     String[][] filesReturn = new String[files.length][];
     for (int i = 0; i < files.length; i++)
     {
       String[] fileTouched = new String[2];  
       int endIndex = files[i].lastIndexOf(File.separator);
       String parentFile = files[i].substring(0,endIndex);
       parentFile = oracleHomePath + File.separator + parentFile;
       String childFile = files[i].substring(endIndex);
       fileTouched[0] = parentFile;
       fileTouched[1] = childFile;
       filesReturn[i] = fileTouched;
     }
     
     return filesReturn;
   }


  /* two hot actions are equal if they have the same name, path
     and mkpatch params.
  */
  public boolean equals(Object o)
  {
    // Name and path are non-null after the constructor, so they can be dereferenced; null mkpatch
    // params equal only null params.
    if (o instanceof hotpatchAction)
    {
      String myHotName = getHotPatchName();
      String myPath = getPath();   
      String myMKPatchParam = getMKPatchParams(); 

      hotpatchAction it = (hotpatchAction)o;
      //check name and path
      String itHotName = it.getHotPatchName();
      String itPath = it.getPath();   
      String itMKPatchParam = it.getMKPatchParams(); 

      if (myHotName.equals(itHotName) &&
          myPath.equals(itPath) &&
          (myMKPatchParam == null ? itMKPatchParam == null
                                  : myMKPatchParam.equals(itMKPatchParam))
         )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Uses only string lengths, which is consistent with equals because equal strings have equal
   * lengths. Example: name "p1", path "lib", no params gives 37*17+2 = 631, then 37*631+3 = 23350.
   */
  public int hashCode()
  {
    int result = 17;
    result = 37 * result + hotPatchName.length();
    result = 37 * result + path.length();
    if (mkpatchParams != null)
    {
      result = 37*result + mkpatchParams.length(); 
    }
  
    return result;
    }


  /**
   * Static text shared by all instances and returned by getActionName.
   */
  private static String mActionName = "hotpatchAction";
    public String getActionName()
    {
        return hotpatchAction.mActionName;
    }

    private static String mActionDesc = "Patch the bits in memory dynamically.";
    public String getActionDesc()
    { 
        return hotpatchAction.mActionDesc;
    }

    public String getApplyDescription(String oracleHomePath)
    {
        return "The patch will be installed on active database instances.";
    }
  
  
  /**
   * The child path is the bare file name, matching the name used in the scripts.
   */
  public String getChildPath()
  {
    return this.getSourceFileName();
  }

  public String getRollbackDescription(String oracleHomePath)
  {
    return "The patch will be removed from database instances.";
  }
  /**
   * Zero, since backupForRollback saves no files.
   */
  public int getBackupForRollbackFileNumber(String oracleHomePath,
                                          String cookedPatchID)  
          throws RuntimeException  
  {
    return 0; 
  }

  /**
   * Runs SQLUtilities.runMemoryReqs for the patch file in the patch area against one local SID.
   * The SID loop overwrites its picks, so the last local SID wins, and null user, password and SID
   * are passed when no local SID exists. A failed run is logged as a warning with its error text
   * and a successful run prints its output; neither result is returned.
   */
  public void checkMemory(String oracleHomePath, String patchLocation)
  {
    StringBuffer buff =
      new StringBuffer("hotpatchAction::checkMemory()");
    String pchFilePath =  getSourceFile(patchLocation);

    File pchFile = new File(pchFilePath);
    // The patch file is read from the patch area, not the home, so this can run before apply
    // copies it.
    if (!pchFile.exists())
    {
      buff = new StringBuffer("hotpatchAction::checkMemory()");
      buff.append(": the pch file is not there.  This should not happen because ");
      buff.append("caller has certified that this hotpatchAction is applicable. pchFilePath = ");
      buff.append(pchFilePath);
      OLogger.debug(buff);
      throw new RuntimeException(buff.toString());
    }

    String[] dbSids = OPatchEnv.getDBSIDs();
    String[] dbUsers = OPatchEnv.getDBUsers();
    String[] dbPasswds = OPatchEnv.getDBPasswds();
    String[] dbNodes = OPatchEnv.getDBNodes();
    OPatchEnv.getSIDStatus();
    String localNode = OPatchEnv.getLocalNode();

    String dbSid = null;
    String dbUser = null;
    String dbPasswd = null;
    if (dbSids != null)
    {
      for (int sidIter=0; sidIter<dbSids.length; sidIter++)
      {
        if (dbNodes[sidIter] == null || 
	    dbNodes[sidIter].equals("") ||
	    dbNodes[sidIter].equals(localNode))
        {
          dbUser = dbUsers[sidIter];
          dbPasswd = dbPasswds[sidIter];
          dbSid = dbSids[sidIter];
        }
      }
    }
    SystemCall.ExecReturn ret = null;
    boolean ok = false;
    ret = SQLUtilities.runMemoryReqs(oracleHomePath, pchFilePath,
				      dbUser, dbPasswd,
                                      dbSid);
    ok = ret.isOK();
 	  if (!ok)
	  {
	      OLogger.warn("OUI-67508",
			 new Object[] { getSourceFileName(), dbSid, ret.getErrorMessage() });
	  }
	  else
	  {
              OLogger.println(ret.getNormalMessage());
          }
        
  }

}
