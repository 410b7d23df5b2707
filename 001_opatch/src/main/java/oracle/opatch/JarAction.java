package oracle.opatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;

/**
 * A patch action that puts one class file of the patch into a jar of the home. The jar is
 * <path>/<name> in the home; a name "a.ear!WEB-INF/lib/b.jar" names a jar inside a jar (multi
 * level). The class file is files/<class_name> in the patch and becomes the entry <class_name>.
 * The whole outer jar is backed up for rollback.
 */
public class JarAction extends ContainerAction
    implements ConflictDetectable, Verifiable
{
    private String jarName;
    private String path;
    private String className;
    private boolean duplicate = false;
    private boolean triedToBackUp = false;
    private boolean alreadyPatched = false;
    private boolean builtFrom101 = false;
    private String errorMsg = "";
    private String nonApplicableDesc = "";
    private String nonRollbackableDesc = "";
    private String backupForRollbackDesc = "";

    public JarAction(PatchComponent pc, String jarName, String path, String className,
                     int lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, lineNumber);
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

    public void setBuiltFrom101Home(boolean value)
    {
        builtFrom101 = value;
    }

    /**
     * The outer jar file in the home.
     */
    private String getOuterJarName()
    {
        int i = jarName.indexOf('!');
        return i < 0 ? jarName : jarName.substring(0, i);
    }

    /**
     * The entries of the nested jars, outermost first.
     */
    private String[] getInnerJars()
    {
        String[] parts = jarName.split("!");
        String[] inner = new String[parts.length - 1];
        for (int i = 1; i < parts.length; i++)
        {
            inner[i - 1] = parts[i].replace('\\', '/');
        }
        return inner;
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
            String prefix = pc.getName() + File.separator + pc.getVersion() + File.separator
                            + pc.getSymbolName() + File.separator;
            if (entry.startsWith(prefix))
            {
                entry = entry.substring(prefix.length());
            }
        }
        return entry.replace('\\', '/');
    }

    public String getSourceFile(String patchLocation)
    {
        if (patchLocation == null)
        {
            patchLocation = File.separator;
        }
        return patchLocation + File.separator + "files" + File.separator + className;
    }

    public String getParentFilePath(String oracleHomePath)
    {
        if (oracleHomePath == null)
        {
            oracleHomePath = File.separator;
        }
        StringBuffer buff = new StringBuffer(oracleHomePath);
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

    public String getFilePathToPropagate(String oracleHomePath) throws RuntimeException
    {
        return getParentFilePath(oracleHomePath);
    }

    public long getSpaceNeeded(String patchLocation)
    {
        File f = new File(getSourceFile(patchLocation));
        return f.exists() ? f.length() : 0L;
    }

    public ArrayList getFilesTouched(String oracleHomePath)
    {
        ArrayList list = new ArrayList();
        list.add(new String[] { className, getCompleteFileListPath(oracleHomePath) });
        return list;
    }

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

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        File src = new File(getSourceFile(patchLocation));
        if (!src.exists() || !src.canRead())
        {
            nonApplicableDesc = "Jar Action: Source file \"" + src.getPath()
                                + "\" does not exist or is not readable.";
            return false;
        }
        File jar = new File(getParentFilePath(oracleHomePath));
        if (!jar.exists() || !jar.canWrite())
        {
            nonApplicableDesc = "Jar Action: Destination jar \"" + jar.getPath()
                                + "\" does not exist or is not writeable.";
            return false;
        }
        return true;
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        String src = getSourceFile(patchLocation);
        String jar = getParentFilePath(oracleHomePath);
        StringBuffer buff = new StringBuffer(" JarAction: update \"");
        buff.append(jar).append("\" entry \"").append(getEntryName());
        buff.append("\" with \"").append(src).append("\"");
        OLogger.verbose(this, buff);
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        try
        {
            byte[] content = readFile(new File(src));
            byte[] jarBytes = readFile(new File(jar));
            byte[] patched = updateJar(jarBytes, getInnerJars(), 0, getEntryName(), content);
            writeFile(new File(jar), patched);
            alreadyPatched = true;
        }
        catch (IOException e)
        {
            errorMsg = e.getMessage();
            throw new RuntimeException("Jar Action: cannot update \"" + jar + "\" with \"" + src
                                       + "\": " + e.getMessage());
        }
    }

    /**
     * Rewrites the jar given as bytes with the entry replaced (or added), descending into the
     * nested jars first.
     */
    private static byte[] updateJar(byte[] jarBytes, String[] inner, int level, String entryName,
                                    byte[] content) throws IOException
    {
        String target = level < inner.length ? inner[level] : entryName;
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jarBytes));
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bout);
        boolean found = false;
        ZipEntry e;
        while ((e = in.getNextEntry()) != null)
        {
            byte[] data = readAll(in);
            if (e.getName().equals(target))
            {
                found = true;
                data = level < inner.length
                       ? updateJar(data, inner, level + 1, entryName, content) : content;
            }
            ZipEntry ne = new ZipEntry(e.getName());
            ne.setTime(e.getTime());
            out.putNextEntry(ne);
            out.write(data);
            out.closeEntry();
        }
        if (!found)
        {
            if (level < inner.length)
            {
                throw new IOException("entry \"" + target + "\" not found");
            }
            out.putNextEntry(new ZipEntry(target));
            out.write(content);
            out.closeEntry();
        }
        in.close();
        out.close();
        return bout.toByteArray();
    }

    /**
     * The bytes of the entry in the jar (nested jars first), or null when it is missing.
     */
    private static byte[] readEntry(byte[] jarBytes, String[] inner, int level, String entryName)
        throws IOException
    {
        String target = level < inner.length ? inner[level] : entryName;
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jarBytes));
        try
        {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null)
            {
                if (e.getName().equals(target))
                {
                    byte[] data = readAll(in);
                    return level < inner.length ? readEntry(data, inner, level + 1, entryName)
                                                : data;
                }
            }
            return null;
        }
        finally
        {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            bout.write(buf, 0, n);
        }
        return bout.toByteArray();
    }

    private static byte[] readFile(File f) throws IOException
    {
        InputStream in = new FileInputStream(f);
        try
        {
            return readAll(in);
        }
        finally
        {
            in.close();
        }
    }

    private static void writeFile(File f, byte[] data) throws IOException
    {
        OutputStream out = new FileOutputStream(f);
        try
        {
            out.write(data);
        }
        finally
        {
            out.close();
        }
    }

    public boolean verify(String oracleHomePath, String patchLocation) throws IOException
    {
        byte[] expected = readFile(new File(getSourceFile(patchLocation)));
        byte[] actual = readEntry(readFile(new File(getParentFilePath(oracleHomePath))),
                                  getInnerJars(), 0, getEntryName());
        boolean same = actual != null && java.util.Arrays.equals(expected, actual);
        if (!same)
        {
            printVerificationFailure(this, getSourceFile(patchLocation),
                                     getCompleteFileListPath(oracleHomePath));
        }
        return same;
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        File backup = new File(getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                               cookedPatchID)));
        if (!backup.exists() || !backup.canRead())
        {
            nonRollbackableDesc = "Jar Action: backup \"" + backup.getPath()
                                  + "\" does not exist or is not readable.";
            return false;
        }
        File jar = new File(getParentFilePath(oracleHomePath));
        if (jar.exists() && !jar.canWrite())
        {
            nonRollbackableDesc = "Jar Action: jar \"" + jar.getPath() + "\" is not writeable.";
            return false;
        }
        return true;
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        File jar = new File(getParentFilePath(oracleHomePath));
        File backup = new File(getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                               cookedPatchID)));
        triedToBackUp = true;
        if (backup.exists())
        {
            return;
        }
        try
        {
            SystemCall.backupFile(jar, backup);
        }
        catch (RuntimeException e)
        {
            backupForRollbackDesc = "Jar Action: cannot back up \"" + jar.getPath() + "\" to \""
                                    + backup.getPath() + "\": " + e.getMessage();
            throw e;
        }
    }

    /**
     * Backs up the jar; returns the actions whose backup failed, by class name.
     */
    public HashMap backupForRollback(String oracleHomePath, String cookedPatchID,
                                     PatchObject patchObject)
    {
        HashMap failed = new HashMap();
        try
        {
            backupForRollback(oracleHomePath, cookedPatchID);
        }
        catch (RuntimeException e)
        {
            failed.put(className, this);
        }
        return failed;
    }

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        String backup = getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                          cookedPatchID));
        return "cp -f \"" + backup + "\" \"" + getParentFilePath(oracleHomePath) + "\"";
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        File backup = new File(getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                               cookedPatchID)));
        File jar = new File(getParentFilePath(oracleHomePath));
        StringBuffer buff = new StringBuffer(" JarAction: restore \"");
        buff.append(jar.getPath()).append("\" from \"").append(backup.getPath()).append("\"");
        OLogger.verbose(this, buff);
        if (!backup.exists())
        {
            throw new RuntimeException("Jar Action: backup \"" + backup.getPath()
                                       + "\" does not exist.");
        }
        SystemCall.copyFile(backup, jar);
    }

    public String getApplicableDesc(String oracleHomePath, String owningComp)
    {
        return nonApplicableDesc + "\n"
               + OLogger.getString("OUI-67153", new Object[] { owningComp, className,
                                                               getParentFilePath(oracleHomePath) });
    }

    public String getApplyDescription(String oracleHomePath)
    {
        return "Update jar " + getParentFilePath(oracleHomePath) + " with " + className;
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComp)
    {
        return nonRollbackableDesc + "\n"
               + OLogger.getString("OUI-67153", new Object[] { owningComp, className,
                                                               getParentFilePath(oracleHomePath) });
    }

    public String getBackupForRollbackDesc(String oracleHomePath)
    {
        return backupForRollbackDesc;
    }

    public String getRollbackDescription(String oracleHomePath)
    {
        return "Restore jar " + getParentFilePath(oracleHomePath);
    }

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID)
    {
        return "Jar Action: cannot back up \"" + getParentFilePath(oracleHomePath)
               + "\" for restore.";
    }

    public boolean conflictDetectable(String oracleHomePath)
    {
        return true;
    }

    /**
     * The jar path and the class, e.g. {"lib", "a.jar", "oracle/x/Y.class"}.
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {
        return new String[] { path, jarName, className };
    }

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
        throws RuntimeException
    {
        return ConflictHandler.checkCommonConflict(oracleHomePath, oneoffs, this);
    }

    public String getActionName()
    {
        return "jar";
    }

    public String getActionDesc()
    {
        return "jar " + getChildPath();
    }

    public int getBackupForRollbackFileNumber(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        return 1;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof JarAction))
        {
            return false;
        }
        JarAction other = (JarAction) o;
        return jarName.equals(other.jarName) && path.equals(other.path)
               && className.equals(other.className);
    }

    public int hashCode()
    {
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
