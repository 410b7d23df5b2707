package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.opatch.JarActionTree.TreeNode;
import oracle.opatch.opatchlogger.OLogger;

/**
 * A patch action that puts one class file of the patch into a jar of the home. The jar is
 * <path>/<name> in the home; a name "a.ear!WEB-INF/lib/b.jar" names a jar inside a jar (multi
 * level). The class file is files/<class_name> in the patch and becomes the entry <class_name>.
 * The jar actions of a patch are put in JarActionTree (OPatchSessionHelper.constructJarActionTree);
 * the first action of a jar of the home patches, backs up or rolls back every entry of that jar
 * through MultiJarUtil, and the entry's backup for rollback is
 * <rollback dir>/<path>/<outer jar>/<class_name> (none for an entry the patch adds).
 */
public class JarAction extends ContainerAction
    implements ConflictDetectable
{
    private String jarName;
    private String path;
    private String className;
    private boolean duplicate = false;
    /**
     * Set at the start of backupForRollback, even when the jar has no tree node or the backup
     * fails.
     */
    private boolean triedToBackUp = false;
    /**
     * Set on every action of a jar once one of them has patched or rolled back that jar. apply and
     * rollback then return at once.
     */
    private boolean alreadyPatched = false;
    /**
     * The error of this action's last failure, listed by checkFailed. Empty until set.
     */
    private String errorMsg = "";

    public JarAction(PatchComponent pc, String jarName, String path, String className,
                     int lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, lineNumber, "jar", "OUI-67153");
        // All three values are required, and nulls are refused before any filtering.
        if (jarName == null || path == null || className == null)
        {
            throw new NullPointerException("The jar action is null: name, path and class_name "
                                           + "are required");
        }
        this.jarName = jarName;
        this.path = PatchObjectUtil.filterString(path);
        this.className = PatchObjectUtil.getPlatformDependentPath(className);
    }

    public String getJarName()
    {
        return jarName;
    }

    public String getJarPath()
    {
        return path;
    }

    public String getClassName()
    {
        return className;
    }

    public boolean isMultiLevel()
    {
        // A '!' anywhere in the name marks a jar inside a jar.
        return jarName.indexOf('!') >= 0;
    }

    public boolean isDuplicate()
    {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate)
    {
        this.duplicate = duplicate;
    }

    public boolean isTriedToBackUp()
    {
        return triedToBackUp;
    }

    public void setTriedToBackUp(boolean triedToBackUp)
    {
        this.triedToBackUp = triedToBackUp;
    }

    public void setAlreadyPatched(boolean alreadyPatched)
    {
        this.alreadyPatched = alreadyPatched;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }

    public void setBackupForRollbackDesc(String desc)
    {
        this.backupForRollbackDesc = desc;
    }

    /**
     * The outer jar file in the home.
     */
    private String getOuterJarName()
    {
        int i = jarName.indexOf('!');
        // E.g. "a.ear!WEB-INF/lib/b.jar" gives "a.ear". Without '!' it gives the whole name.
        return i < 0 ? jarName : jarName.substring(0, i);
    }

    /**
     * The entry name of the class in its jar. For a component with a symbol, the class name of
     * the action starts with <component>/<version>/<symbol>/, which is where the file sits in the
     * patch, not in the jar.
     */
    String getEntryName()
    {
        String entry = className;
        PatchComponent pc = getPatchComponent();
        if (pc != null && pc.hasSymbol())
        {
            // E.g. component c, version 1.0, symbol s and class c/1.0/s/a/B.class give the entry
            // a/B.class. A class without that prefix is kept as is.
            String prefix = pc.getName() + File.separator + pc.getVersion() + File.separator
                            + pc.getSymbolName() + File.separator;
            if (entry.startsWith(prefix))
            {
                entry = entry.substring(prefix.length());
            }
        }
        // Jar entries always use '/', so Windows separators are turned around.
        return entry.replace('\\', '/');
    }

    public String getParentFilePath(String oracleHomePath)
    {
        if (oracleHomePath == null)
        {
            // A null home is taken as the root directory.
            oracleHomePath = File.separator;
        }
        StringBuffer buff = new StringBuffer(oracleHomePath);
        // An empty path puts the jar straight under the home (home/a.jar). Otherwise it goes under
        // the path (home/lib/a.jar).
        if (path.length() > 0)
        {
            buff.append(File.separator).append(path);
        }
        buff.append(File.separator).append(getOuterJarName());
        return buff.toString();
    }

    /**
     * The class inside its jar, relative to the home, with a leading separator.
     */
    public String getChildPath()
    {
        // Unlike getParentFilePath, this keeps the full nested name, e.g.
        // /lib/a.ear!WEB-INF/lib/b.jar/oracle/x/Y.class.
        StringBuffer buff = new StringBuffer(File.separator);
        if (path.length() > 0)
        {
            buff.append(path).append(File.separator);
        }
        buff.append(jarName).append(File.separator).append(className);
        return buff.toString();
    }

    /**
     * The jar in the home followed by the class, as one path.
     */
    public String getCompleteFileListPath(String oracleHomePath)
    {
        return getParentFilePath(oracleHomePath) + File.separator + className;
    }

    public ArrayList getFilesTouched(String oracleHomePath)
    {
        ArrayList list = new ArrayList();
        // One pair: the class file in the patch, then the jar and class in the home.
        list.add(new String[] { className, getCompleteFileListPath(oracleHomePath) });
        return list;
    }

    String getFileInPatch()
    {
        return className;
    }

    /**
     * All entries of one outer jar share one backup directory, e.g. <rollback dir>/lib/a.jar.
     */
    String getBackupPath(String dir)
    {
        StringBuffer buff = new StringBuffer(dir);
        if (path.length() > 0)
        {
            buff.append(File.separator).append(path);
        }
        buff.append(File.separator).append(getOuterJarName());
        return buff.toString();
    }

    /**
     * Patches the jar of the home that holds this action, with all the entries the tree has for
     * it, unless an earlier action of the same jar did so.
     */
    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        TreeNode jarNode = JarActionTree.getJarNode(this);
        // Only the first action of a jar does the work, and later ones return here. An action
        // missing from the tree is skipped silently.
        if (alreadyPatched || jarNode == null)
        {
            return;
        }
        // The jar is located through the tree node's entry name, because that node covers every
        // action of the jar.
        String jarIn = oracleHomePath + File.separator + jarNode.getEntryName();
        String scratch = OPatchEnv.getPatchScratchDirectoryPath(oracleHomePath,
                                                                OPatchEnv.getCookedPatchID());
        StringBuffer buff = new StringBuffer(" JarAction: patch \"");
        buff.append(jarIn).append("\" using scratch area \"").append(scratch).append("\"");
        OLogger.verbose(this, buff);
        ArrayList failed = new ArrayList();
        // MultiJarUtil writes the patched jar in the scratch area, and failed collects the actions
        // it could not patch.
        String patched = MultiJarUtil.patchingBaseOnJarTree(jarNode, jarIn, scratch, patchLocation,
                                                            "", jarIn, failed);
        // The jar is put back and marked done before failures are thrown. A partial patch
        // therefore stays in place, and later actions of this jar do not retry it.
        putBack(patched, jarIn);
        setJarDone(jarNode);
        checkFailed(failed, "Jar Action: cannot patch \"" + jarIn + "\":");
    }

    /**
     * Puts the jar that MultiJarUtil wrote in the scratch area in place of the home's jar.
     */
    private static void putBack(String patched, String jarIn)
    {
        // Nothing is copied when there is no output jar or Rules.SystemWrite_continue() is false.
        // The scratch file is then left where it is.
        if (patched == null || !Rules.SystemWrite_continue())
        {
            return;
        }
        File out = new File(patched);
        if (out.exists())
        {
            // The home's jar is overwritten by the copy, and the scratch copy is removed
            // afterwards.
            SystemCall.copyFile(out, new File(jarIn));
            out.delete();
        }
    }

    /**
     * Marks every action of the jar as done, so that the next ones of the same jar skip it.
     */
    private static void setJarDone(TreeNode jarNode)
    {
        ArrayList leaves = new ArrayList();
        // Every leaf is cast to JarAction, so a jar node may hold only JarActions.
        MultiJarUtil.getAllLeavesForNode(jarNode, leaves, MultiJarUtil.JarOperation.APPLY, false,
                                         null);
        for (int i = 0; i < leaves.size(); i++)
        {
            ((JarAction) leaves.get(i)).alreadyPatched = true;
        }
    }

    /**
     * Throws with the error of each failed action, if any.
     */
    private static void checkFailed(ArrayList failed, String what)
    {
        if (failed.isEmpty())
        {
            return;
        }
        StringBuffer msg = new StringBuffer(what);
        for (int i = 0; i < failed.size(); i++)
        {
            JarAction ja = (JarAction) failed.get(i);
            // One line per failed class with its error.
            msg.append("\n  ").append(ja.getClassName()).append(": ").append(ja.errorMsg);
        }
        throw new RuntimeException(msg.toString());
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        File backup = new File(getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                               cookedPatchID)));
        // Rollback needs both the backup directory of the outer jar and a writable jar. The reason
        // for refusing goes to nonRollbackableDesc.
        if (!backup.isDirectory())
        {
            nonRollbackableDesc = "Jar Action: backup \"" + backup.getPath()
                                  + "\" does not exist.";
            return false;
        }
        File jar = new File(getParentFilePath(oracleHomePath));
        if (!jar.exists() || !jar.canWrite())
        {
            nonRollbackableDesc = "Jar Action: jar \"" + jar.getPath()
                                  + "\" does not exist or is not writeable.";
            return false;
        }
        return true;
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        // Failures of all entries are gathered and thrown as one error.
        HashMap failed = backupForRollback(oracleHomePath, cookedPatchID, null);
        if (!failed.isEmpty())
        {
            checkFailed(new ArrayList(failed.values()), "Jar Action: cannot back up \""
                        + getParentFilePath(oracleHomePath) + "\":");
        }
    }

    /**
     * Backs up, for rollback, the entries of the jar of the home that holds this action; returns
     * the actions whose backup failed, by class name.
     */
    public HashMap backupForRollback(String oracleHomePath, String cookedPatchID,
                                     PatchObject patchObject)
    {
        HashMap failed = new HashMap();
        TreeNode jarNode = JarActionTree.getJarNode(this);
        // Set before the tree lookup, so it is true even when nothing gets backed up.
        triedToBackUp = true;
        if (jarNode == null)
        {
            return failed;
        }
        String jarIn = oracleHomePath + File.separator + jarNode.getEntryName();
        ArrayList list = new ArrayList();
        MultiJarUtil.backUpForRollbackBaseOnJarTree(
            jarNode, jarIn, getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                             cookedPatchID)),
            OPatchEnv.getPatchScratchDirectoryPath(oracleHomePath, cookedPatchID), "", list);
        for (int i = 0; i < list.size(); i++)
        {
            JarAction ja = (JarAction) list.get(i);
            // Keyed by class name, so of two failed actions with the same class name only the last
            // is kept.
            failed.put(ja.getClassName(), ja);
        }
        return failed;
    }

    /**
     * For an entry of a jar of the home (not nested) that had a backup, puts the backup back into
     * the jar with the home's JDK; otherwise tells what to do.
     */
    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        String jar = getParentFilePath(oracleHomePath);
        File backup = new File(MultiJarUtil.getBackupForRollbackPath(
            getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID)),
            className));
        String entry = getEntryName();
        // Nested jars get only a message pointing to opatch rollback.
        if (isMultiLevel())
        {
            return "\necho Restore \"" + jarName + "\" in \"" + jar + "\" with opatch rollback.";
        }
        // No backup, or an empty one, means the patch added the entry, so the script only says to
        // remove it.
        if (!backup.exists() || backup.length() == 0)
        {
            return "\necho Remove entry \"" + entry + "\" added to \"" + jar + "\".";
        }
        String dir = backup.getPath();
        // The entry is cut off the backup path, leaving the directory to run jar from. E.g.
        // /rb/lib/a.jar/oracle/x/Y.class with entry oracle/x/Y.class gives /rb/lib/a.jar/.
        dir = dir.substring(0, dir.length() - entry.length());
        // jar -uf, run from that directory with the home's jdk/bin/jar, puts the entry back under
        // its own name.
        return "\ncd \"" + dir + "\"; \"" + oracleHomePath + File.separator + "jdk" + File.separator
               + "bin" + File.separator + "jar\" -uf \"" + jar + "\" \"" + entry + "\"";
    }

    /**
     * Rolls back the entries of the jar of the home that holds this action from their backups,
     * unless an earlier action of the same jar did so.
     */
    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        TreeNode jarNode = JarActionTree.getJarNode(this);
        // As in apply, only the first action of a jar restores it. alreadyPatched serves both
        // apply and rollback.
        if (alreadyPatched || jarNode == null)
        {
            return;
        }
        String jarIn = oracleHomePath + File.separator + jarNode.getEntryName();
        String backupDir = getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                           cookedPatchID));
        StringBuffer buff = new StringBuffer(" JarAction: restore the entries of \"");
        buff.append(jarIn).append("\" from \"").append(backupDir).append("\"");
        OLogger.verbose(this, buff);
        ArrayList failed = new ArrayList();
        String restored = MultiJarUtil.rollbackBaseOnJarTree(
            jarNode, jarIn, OPatchEnv.getPatchScratchDirectoryPath(oracleHomePath, cookedPatchID),
            backupDir, "", failed);
        putBack(restored, jarIn);
        // Marked done before failures are thrown, as in apply.
        setJarDone(jarNode);
        checkFailed(failed, "Jar Action: cannot roll back \"" + jarIn + "\":");
    }

    /**
     * The jar path and the class, e.g. {"lib", "a.jar", "oracle/x/Y.class"}.
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {
        return new String[] { path, jarName, className };
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof JarAction))
        {
            return false;
        }
        JarAction other = (JarAction) o;
        // Equal by jar name, path and class name only. The component and the line number do not
        // count.
        return jarName.equals(other.jarName) && path.equals(other.path)
               && className.equals(other.className);
    }

    public int hashCode()
    {
        // Built from the same three fields as equals, so equal actions hash alike.
        return (path + File.separator + jarName + File.separator + className).hashCode();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("[ JarAction: name=\"");
        sb.append(jarName);
        sb.append("\", path=\"");
        sb.append(path);
        sb.append("\", class_name=\"");
        sb.append(className);
        sb.append("\", lineNumber=\"");
        sb.append(lineNumber);
        sb.append("\" ]");
        return sb.toString();
    }
}
