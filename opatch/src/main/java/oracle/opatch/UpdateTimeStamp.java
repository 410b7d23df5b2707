/*
 * Copies a zip-format archive entry by entry into a new file, giving each entry the same time and
 * recursing into entries whose names end in an archive suffix. updateTime owns the files and their
 * streams. restamp works on streams only, so it can write a nested archive straight into the entry
 * of the outer one.
 */
package oracle.opatch;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Gives every entry of an archive (and of the archives inside it) a new time stamp, for copy
 * actions that ask for update_timestamp.
 */
public class UpdateTimeStamp
{
    private static final String[] ARCHIVE_SUFFIXES = {".jar", ".zip", ".war", ".ear", ".rar"};

    public static boolean isArchive(String name)
    {
        if (name == null)
            return false;
        // The match ignores case: "LIB.JAR" counts as an archive.
        String lower = name.toLowerCase();
        for (int i = 0; i < ARCHIVE_SUFFIXES.length; i++)
        {
            if (lower.endsWith(ARCHIVE_SUFFIXES[i]))
                return true;
        }
        return false;
    }

    /**
     * Writes the archive src to dst with all entries stamped with the given time.
     */
    public static void updateTime(String src, String dst, long time)
    {
        try
        {
            File dstFile = new File(dst);
            File parent = dstFile.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            InputStream in = new FileInputStream(src);
            try
            {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(dstFile));
                try
                {
                    restamp(in, out, time);
                }
                finally
                {
                    // The output is closed before setLastModified below, so no later write changes
                    // the file's time.
                    out.close();
                }
            }
            finally
            {
                in.close();
            }
            dstFile.setLastModified(time);
        }
        catch (IOException e)
        {
            // I/O failures surface as an unchecked exception naming the source archive.
            throw new RuntimeException("Failed to update the time stamps of \"" + src + "\": " + e.getMessage());
        }
    }

    private static void restamp(InputStream in, OutputStream out, long time) throws IOException
    {
        ZipInputStream zis = new ZipInputStream(in);
        ZipOutputStream zos = new ZipOutputStream(out);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null)
        {
            // Only the name and comment are carried over; sizes and checksum are worked out again
            // as the data is written.
            ZipEntry newEntry = new ZipEntry(entry.getName());
            newEntry.setTime(time);
            if (entry.getComment() != null)
                newEntry.setComment(entry.getComment());
            zos.putNextEntry(newEntry);
            if (!entry.isDirectory())
            {
                if (isArchive(entry.getName()))
                {
                    // A nested archive is read fully into memory, then rewritten through its own
                    // ZipOutputStream into this entry, so its entries get the same time.
                    ByteArrayOutputStream inner = new ByteArrayOutputStream();
                    zis.transferTo(inner);
                    restamp(new ByteArrayInputStream(inner.toByteArray()), zos, time);
                }
                else
                {
                    zis.transferTo(zos);
                }
            }
            zos.closeEntry();
        }
        // finish writes the central directory without closing the stream beneath, which the
        // caller, or the outer entry of a nested archive, still needs.
        zos.finish();
    }
}
