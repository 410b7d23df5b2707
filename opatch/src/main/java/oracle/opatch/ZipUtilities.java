/*
 * Extracts zip archives into a directory and packs a file or directory tree into a new zip. unzip
 * and depressFiles both go through extract, which walks the entries once. It creates directories
 * and files, then restores times and the owner-execute bit, read through a zip file system opened
 * on the same archive. compressZip recurses through add so that entry names start at the source's
 * own name. IOExceptions surface as RuntimeExceptions that name both paths.
 */
package oracle.opatch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Zip archives: a patch delivered as a zip, and the zipped backups of directories.
 */
public class ZipUtilities
{
    /**
     * Extracts the zip file into the directory and returns the name of the top-level entry of the
     * archive (the patch directory of a zipped patch).
     */
    public static String unzip(String zipFile, String destDir)
    {
        StringBuffer buff = new StringBuffer("ZipUtilities::unzip() ");
        buff.append(zipFile);
        buff.append(" to ");
        buff.append(destDir);
        OLogger.debug(buff);
        // The result is the first entry's name up to its first slash, or "" for an empty archive.
        return extract(zipFile, destDir);
    }

    /**
     * Extracts the zip file into the directory.
     */
    public static void depressFiles(String zipFile, String destDir)
    {
        extract(zipFile, destDir);
    }

    private static String extract(String zipFile, String destDir)
    {
        // Only the first entry sets this; it stays "" when the archive is empty.
        String topLevel = "";
        File dest = new File(destDir);
        ZipFile zf = null;
        FileSystem modes = null;
        try
        {
            // Canonical paths resolve ".", ".." and links, so the containment check below compares
            // real locations.
            String destPath = dest.getCanonicalPath();
            zf = new ZipFile(zipFile);
            // The same zip read as a file system gives the mode of an entry, where the zip holds it.
            modes = FileSystems.newFileSystem(Paths.get(zipFile),
                                              Collections.singletonMap("enablePosixFileAttributes", "true"));
            Enumeration entries = zf.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Backslashes become slashes so Windows-style names split the same way:
                // "12345\etc\a.xml" gives the top level "12345".
                String name = entry.getName().replace('\\', '/');
                if (topLevel.equals(""))
                {
                    int slash = name.indexOf('/');
                    topLevel = slash < 0 ? name : name.substring(0, slash);
                }
                File target = new File(dest, name);
                // An entry may not leave the destination directory.
                String targetPath = target.getCanonicalPath();
                // The separator is appended before the prefix test so that /tmp/patchX does not
                // pass for /tmp/patch. An entry "../a" that resolves to /tmp/a fails both tests
                // and aborts the whole extraction.
                if (!targetPath.equals(destPath)
                    && !targetPath.startsWith(destPath.endsWith(File.separator) ? destPath : destPath + File.separator))
                    throw new IOException("Entry \"" + name + "\" is outside of the target directory.");
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                // Parents are made here because a file entry can come before its directory entry,
                // or have no directory entry at all.
                if (parent != null && !parent.exists())
                    parent.mkdirs();
                InputStream in = zf.getInputStream(entry);
                try
                {
                    copy(in, target);
                }
                finally
                {
                    in.close();
                }
                // getTime is -1 when no time is stored, so only a stored time is applied.
                if (entry.getTime() > 0)
                    target.setLastModified(entry.getTime());
                // Read by the entry's raw name. The null check covers entries with no stored
                // permissions.
                Set mode = (Set) Files.getAttribute(modes.getPath(entry.getName()), "zip:permissions");
                // Only owner-execute is tested, and setExecutable(true, false) then grants execute
                // to all users.
                if (mode != null && mode.contains(PosixFilePermission.OWNER_EXECUTE))
                    target.setExecutable(true, false);
            }
        }
        catch (IOException e)
        {
            StringBuffer buff = new StringBuffer("Failed to extract \"");
            buff.append(zipFile);
            buff.append("\" to \"");
            buff.append(destDir);
            buff.append("\": ");
            buff.append(e.getMessage());
            RuntimeException re = new RuntimeException(buff.toString());
            // Copying the stack trace makes the log point at the failing I/O call rather than at
            // this rethrow.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        finally
        {
            if (zf != null)
            {
                try
                {
                    // Close failures are ignored so they cannot replace the result or an exception
                    // already thrown.
                    zf.close();
                }
                catch (IOException e)
                {
                }
            }
            try
            {
                if (modes != null)
                    modes.close();
            }
            catch (IOException e)
            {
            }
        }
        return topLevel;
    }

    private static void copy(InputStream in, File target) throws IOException
    {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
        try
        {
            in.transferTo(out);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Writes the file or directory src into the zip file, its entries named from src's own name
     * down, so that extracting the zip into src's parent gives src back.
     */
    public static void compressZip(String zipFile, String src)
    {
        File srcFile = new File(src);
        try
        {
            File parent = new File(zipFile).getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            try
            {
                // Naming from srcFile.getName() means /a/b/dir gives entries "dir/" and
                // "dir/f.txt", which extract back into /a/b.
                add(zos, srcFile, srcFile.getName());
            }
            finally
            {
                zos.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to compress \"" + src + "\" into \"" + zipFile + "\": "
                                       + e.getMessage());
        }
    }

    /**
     * A directory first gets its own "name/" entry, so an empty directory survives. Each child is
     * then added as "name/child".
     */
    private static void add(ZipOutputStream zos, File f, String name) throws IOException
    {
        if (f.isDirectory())
        {
            ZipEntry dir = new ZipEntry(name + "/");
            dir.setTime(f.lastModified());
            zos.putNextEntry(dir);
            zos.closeEntry();
            File[] children = f.listFiles();
            // listFiles gives null when the directory cannot be listed; its entry is kept without
            // children.
            if (children == null)
                return;
            for (int i = 0; i < children.length; i++)
                add(zos, children[i], name + "/" + children[i].getName());
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        // Each entry carries the file's modification time for extract to restore.
        entry.setTime(f.lastModified());
        zos.putNextEntry(entry);
        Files.copy(f.toPath(), zos);
        zos.closeEntry();
    }
}
