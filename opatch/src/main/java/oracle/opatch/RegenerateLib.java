/*
 * Rebuilds the package index inside each jar that the given patches write into the home, and can
 * later copy the saved jars back. regenerate collects target paths through getLibraries, lets
 * reindex rebuild each jar in memory, saves the untouched jar under the backup directory, then
 * overwrites it. restoreLibraries walks that backup tree and copies each file back under the home.
 * regenerate sets RLibSuccess false first and true only after the loop ends without an exception.
 */
package oracle.opatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Regenerates the library files of the home that the patches changed: a jar whose classes were
 * replaced or which was copied in keeps a package index (META-INF/INDEX.LIST) that must list the
 * packages it now holds. Each library is saved under the patch storage's library_backup area
 * (OPatchEnv.getRLibBackupDir) before it is rewritten, so that restoreLibraries can put it back.
 */
public class RegenerateLib
{
    /**
     * Matched by exact entry name, so an index under any other spelling counts as absent.
     */
    private static final String INDEX = "META-INF/INDEX.LIST";

    private PatchObject[] patches;
    private String oracleHomePath;

    public RegenerateLib(PatchObject patch, String oracleHomePath)
    {
        this(new PatchObject[] { patch }, oracleHomePath);
    }

    public RegenerateLib(PatchObject[] patches, String oracleHomePath)
    {
        // A null array becomes empty, so regenerate only sets the flags. The single-patch
        // constructor with a null patch gives a one-element array whose null is skipped by
        // getLibraries.
        this.patches = patches == null ? new PatchObject[0] : patches;
        this.oracleHomePath = oracleHomePath;
    }

    /**
     * The jars of the home that the jar and copy actions of the patches write.
     */
    private Set getLibraries()
    {
        // LinkedHashSet keeps first-seen order and drops duplicates, so a jar targeted by two
        // actions or two patches is rewritten once.
        Set libs = new LinkedHashSet();
        for (int i = 0; i < patches.length; i++)
        {
            if (patches[i] == null)
            {
                continue;
            }
            ListIterator jars = patches[i].getAllJarActionForRLib();
            while (jars.hasNext())
            {
                Object o = jars.next();
                if (o instanceof JarAction)
                {
                    libs.add(((JarAction) o).getParentFilePath(oracleHomePath));
                }
            }
            ListIterator copies = patches[i].getAllCopyActionForRLib();
            while (copies.hasNext())
            {
                Object o = copies.next();
                if (o instanceof CopyAction)
                {
                    String file = ((CopyAction) o).getParentFilePath(oracleHomePath);
                    // The case-sensitive suffix test keeps only ".jar" copies; a copied "lib.JAR"
                    // or any other file is not indexed.
                    if (file.endsWith(".jar"))
                    {
                        libs.add(file);
                    }
                }
            }
        }
        return libs;
    }

    public void regenerate() throws RuntimeException
    {
        // The flags are set before any work, so an exception leaving the loop leaves RLibSuccess
        // false.
        OPatchEnv.setRegenerationNeeded();
        OPatchEnv.setRLibSuccess(false);
        String backupDir = OPatchEnv.getRLibBackupDir();
        Set libs = getLibraries();
        java.util.Iterator it = libs.iterator();
        while (it.hasNext())
        {
            String lib = (String) it.next();
            File jar = new File(lib);
            // Paths that are missing or are directories are skipped without a message.
            if (!jar.isFile())
            {
                continue;
            }
            try
            {
                byte[] content = Files.readAllBytes(jar.toPath());
                byte[] regenerated = reindex(content);
                // A jar with no index, or whose index has no line ending in ".jar", is neither
                // backed up nor rewritten.
                if (regenerated == null)
                {
                    continue;
                }
                // With a null or empty backup directory the jar is rewritten without a copy for
                // restoreLibraries.
                if (backupDir != null && backupDir.length() > 0)
                {
                    File backup = new File(backupDir, relative(lib));
                    // An existing backup is kept, so over several runs the saved copy stays the
                    // one taken before the first rewrite.
                    if (!backup.exists())
                    {
                        SystemCall.backupFile(jar, backup);
                    }
                }
                StringBuffer buff = new StringBuffer("RegenerateLib: regenerating the index of \"");
                buff.append(lib);
                buff.append("\"");
                OLogger.printlnOnLog(buff.toString());
                FileOutputStream out = new FileOutputStream(jar);
                try
                {
                    out.write(regenerated);
                }
                finally
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                // The first IOException stops the loop, so later jars are not processed and
                // RLibSuccess stays false.
                throw new RuntimeException("Library regeneration of \"" + lib + "\" failed: "
                                           + e.getMessage());
            }
        }
        OPatchEnv.setRLibSuccess(true);
    }

    private String relative(String lib)
    {
        // This is a plain prefix test. With home "/u01/oh" and lib "/u01/oh/lib/a.jar" it gives
        // "/lib/a.jar", which new File(backupDir, ...) places at backupDir/lib/a.jar.
        if (lib.startsWith(oracleHomePath))
        {
            return lib.substring(oracleHomePath.length());
        }
        return lib;
    }

    /**
     * The jar rewritten with an index listing its packages, or null when it has no index.
     */
    private static byte[] reindex(byte[] jarBytes) throws IOException
    {
        ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(jarBytes));
        ArrayList names = new ArrayList();
        ArrayList datas = new ArrayList();
        ArrayList times = new ArrayList();
        Set packages = new TreeSet();
        String jarName = null;
        String otherSections = "";
        boolean hasIndex = false;
        ZipEntry e;
        while ((e = in.getNextEntry()) != null)
        {
            // Each entry's bytes, name and time are kept in three parallel lists, so the jar can
            // be rebuilt in the same entry order.
            byte[] data = in.readAllBytes();
            if (e.getName().equals(INDEX))
            {
                hasIndex = true;
                String text = new String(data, "UTF-8");
                String[] lines = text.split("\r?\n");
                // The first line ending in ".jar" is this jar's section heading; lines before it,
                // such as the version header, are not kept.
                for (int i = 0; i < lines.length && jarName == null; i++)
                {
                    if (lines[i].trim().endsWith(".jar"))
                    {
                        jarName = lines[i].trim();
                        int j = i + 1;
                        // Skips this jar's old package lines up to the first blank line; the
                        // package list is rebuilt from the entries instead.
                        while (j < lines.length && lines[j].trim().length() > 0)
                        {
                            j++;
                        }
                        StringBuffer rest = new StringBuffer();
                        for (; j < lines.length; j++)
                        {
                            // Everything from the next non-blank line on is kept verbatim.
                            // Example: for "JarIndex-Version: 1.0", "", "a.jar", "com/x", "",
                            // "b.jar", "org/y", jarName becomes "a.jar" and the kept text is
                            // "b.jar\norg/y\n".
                            if (rest.length() > 0 || lines[j].trim().length() > 0)
                            {
                                rest.append(lines[j]).append("\n");
                            }
                        }
                        otherSections = rest.toString();
                    }
                }
                continue;
            }
            names.add(e.getName());
            datas.add(data);
            times.add(new Long(e.getTime()));
            // A package is the directory part of any file entry outside META-INF. "com/x/A.class"
            // adds "com/x"; a root entry, or one starting with '/', adds none. The TreeSet sorts
            // the packages and drops duplicates.
            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")
                && e.getName().indexOf('/') > 0)
            {
                packages.add(e.getName().substring(0, e.getName().lastIndexOf('/')));
            }
        }
        in.close();
        if (!hasIndex || jarName == null)
        {
            return null;
        }
        // Gives, for the example above with package com/x: "JarIndex-Version:
        // 1.0\n\na.jar\ncom/x\n\nb.jar\norg/y\n".
        StringBuffer index = new StringBuffer("JarIndex-Version: 1.0\n\n");
        index.append(jarName).append("\n");
        java.util.Iterator it = packages.iterator();
        while (it.hasNext())
        {
            index.append(it.next()).append("\n");
        }
        index.append("\n");
        index.append(otherSections);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bout);
        boolean indexWritten = false;
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String) names.get(i);
            // The index goes just before the first entry outside META-INF, so it stays among the
            // META-INF entries. The old index is not in names, so it is not written twice.
            if (!indexWritten && !name.startsWith("META-INF/"))
            {
                out.putNextEntry(new ZipEntry(INDEX));
                out.write(index.toString().getBytes("UTF-8"));
                out.closeEntry();
                indexWritten = true;
            }
            // Only the name and time are carried over to each new entry; compression falls back to
            // ZipOutputStream's default.
            ZipEntry ne = new ZipEntry(name);
            ne.setTime(((Long) times.get(i)).longValue());
            out.putNextEntry(ne);
            out.write((byte[]) datas.get(i));
            out.closeEntry();
        }
        // A jar holding only META-INF entries gets its index as the last entry.
        if (!indexWritten)
        {
            out.putNextEntry(new ZipEntry(INDEX));
            out.write(index.toString().getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return bout.toByteArray();
    }

    /**
     * Puts back every library saved under the library_backup area of the patch storage.
     */
    public static void restoreLibraries(String oracleHomePath, String cookedPatchID)
    {
        // Backups live under this patch's storage directory in the RLIB_BACKUP_AREA subdirectory;
        // if that is not a directory, there is nothing to restore.
        File backupDir = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                                                                         cookedPatchID),
                                  StringResource.RLIB_BACKUP_AREA);
        if (!backupDir.isDirectory())
        {
            return;
        }
        // rootLength is the length of the backup root path. Each file's remaining path, starting
        // with a separator, is appended to the home: backup/lib/a.jar becomes home + "/lib/a.jar".
        restoreDir(backupDir, backupDir.getPath().length(), oracleHomePath);
    }

    private static void restoreDir(File dir, int rootLength, String oracleHomePath)
    {
        File[] files = dir.listFiles();
        // A null listFiles result is handled like an empty directory.
        for (int i = 0; files != null && i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                restoreDir(files[i], rootLength, oracleHomePath);
            }
            else
            {
                File target = new File(oracleHomePath + files[i].getPath().substring(rootLength));
                OLogger.printlnOnLog("Restoring library \"" + target.getPath() + "\"");
                SystemCall.copyFile(files[i], target);
            }
        }
    }
}
