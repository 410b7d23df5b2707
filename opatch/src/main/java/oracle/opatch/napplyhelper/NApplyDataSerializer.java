/*
 * Persists napply session state as small UTF-8 text files. Each serialize method turns its value
 * into records (arrays of fields) and hands them to write, and each deserialize method gets
 * records back from read and rebuilds the value. write joins escaped fields with a tab, read
 * splits the line and unescape reverses the escaping, and a null field travels as a marker so it
 * comes back null. Some readers return null or an empty map for a missing file, while the rest let
 * read throw; the class keeps no state between calls.
 */
package oracle.opatch.napplyhelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;

/**
 * Writes and reads the files that one napply session (or a two-phase / SDK prereq run) leaves
 * for the next: file versions of the home and of the patches, hashes, no-op results, prereq
 * results and the like. Every file is UTF-8 text, one record per line, fields separated by a
 * tab; tabs, new lines and backslashes inside a field are escaped. Writing replaces the file,
 * creating its directory when needed.
 */
public class NApplyDataSerializer
{
    /**
     * Field separator; escape rewrites a tab inside a field as backslash-t, so a value never
     * splits into two fields.
     */
    private static final String SEP = "\t";

    public NApplyDataSerializer()
    {
    }

    /* ---------------------------------------------------------------------------------------
     * File versions: file -> version, and file -> list of versions
     * --------------------------------------------------------------------------------------- */

    public void serializeFileVersion(String fileLoc, Map<String, String> fileVersions)
        throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        // One line per entry, in the map's own iteration order; readers rebuild a HashMap, so the
        // order is not kept.
        for (Map.Entry<String, String> entry : fileVersions.entrySet())
            records.add(new String[] { entry.getKey(), entry.getValue() });
        write(fileLoc, records);
    }

    public Map<String, String> deserializeFileVersion(String fileLoc) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        for (String[] record : read(fileLoc))
            map.put(record[0], record.length > 1 ? record[1] : null);
        return map;
    }

    public void serializeFileVersionList(String fileLoc, Map<String, List<String>> fileVersions)
        throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        for (Map.Entry<String, List<String>> entry : fileVersions.entrySet()) {
            List<String> versions = entry.getValue();
            // A null version list gives a key-only line, which reads back as an empty list, not
            // null; the list ["1","2"] gives the key, 1 and 2 as three fields.
            String[] record = new String[1 + (versions == null ? 0 : versions.size())];
            record[0] = entry.getKey();
            for (int i = 1; i < record.length; i++)
                record[i] = versions.get(i - 1);
            records.add(record);
        }
        write(fileLoc, records);
    }

    public Map<String, List<String>> deserializeFileVersionList(String fileLoc) throws IOException
    {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (String[] record : read(fileLoc)) {
            List<String> versions = new ArrayList<String>();
            for (int i = 1; i < record.length; i++)
                versions.add(record[i]);
            map.put(record[0], versions);
        }
        return map;
    }

    /* ---------------------------------------------------------------------------------------
     * Hashes, single values, time
     * --------------------------------------------------------------------------------------- */

    /** The hash pair of the home and of the incoming patches. */
    public void serializeHashValue(String fileLoc, IndexPair hashCodes) throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        records.add(new String[] { hashCodes.getFirstKey(), hashCodes.getSecondKey() });
        write(fileLoc, records);
    }

    /** Null when the file holds no hash pair. */
    public IndexPair deserializeHashValue(String fileLoc) throws IOException
    {
        List<String[]> records = read(fileLoc);
        // A file whose first non-blank line has fewer than two fields gives null; a missing file
        // throws from read.
        if (records.isEmpty() || records.get(0).length < 2)
            return null;
        return new IndexPair(records.get(0)[0], records.get(0)[1]);
    }

    public void serializeOhHashValue(String fileLoc, String hash) throws IOException
    {
        serializeValue(fileLoc, hash);
    }

    public String deserializeOhHashValue(String fileLoc) throws IOException
    {
        return deserializeValue(fileLoc);
    }

    public void serializeStringValue(String fileLoc, String value) throws IOException
    {
        serializeValue(fileLoc, value);
    }

    /** Null when the file does not exist or is empty. */
    public String deserializeStringValue(String fileLoc) throws IOException
    {
        // Unlike deserializeOhHashValue, a missing file gives null here instead of an exception.
        if (!new File(fileLoc).exists())
            return null;
        return deserializeValue(fileLoc);
    }

    /** "true" or "false": whether the backup for a two-phase rollback was taken. */
    public void serializeBackUpStatus(String fileLoc, String status) throws IOException
    {
        serializeValue(fileLoc, status);
    }

    /** Records the current time. */
    public void serializeTime(String fileLoc) throws IOException
    {
        // Milliseconds since the epoch as decimal text, read back by deserializeTime.
        serializeValue(fileLoc, String.valueOf(System.currentTimeMillis()));
    }

    /** Null when the file records no valid time. */
    public Date deserializeTime(String fileLoc) throws IOException
    {
        String value = deserializeValue(fileLoc);
        if (value == null)
            return null;
        try {
            // The value is trimmed first, so stray spaces are tolerated; text that is not a long
            // gives null rather than an exception.
            return new Date(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void serializeValue(String fileLoc, String value) throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        // Null is written as an empty field, and an empty value makes a blank line that read
        // skips, so both null and "" read back as null.
        records.add(new String[] { value == null ? "" : value });
        write(fileLoc, records);
    }

    private String deserializeValue(String fileLoc) throws IOException
    {
        List<String[]> records = read(fileLoc);
        if (records.isEmpty())
            return null;
        // Only the first field of the first non-blank line is returned; anything after it is
        // ignored.
        return records.get(0)[0];
    }

    /* ---------------------------------------------------------------------------------------
     * No-op patches and patch components
     * --------------------------------------------------------------------------------------- */

    /** The IDs of the no-op patches, one a line. */
    public void serializeNoOpCheckResult(String fileLoc, Vector noOps) throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        for (Object id : noOps)
            records.add(new String[] { String.valueOf(id) });
        write(fileLoc, records);
    }

    public String[] deserializeNoOpCheckResult(String fileLoc) throws IOException
    {
        List<String[]> records = read(fileLoc);
        // One ID per non-blank line; blank lines drop out.
        String[] ids = new String[records.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = records.get(i)[0];
        return ids;
    }

    /** Component name and version pairs of the incoming patches. */
    public void serializePiComponents(String fileLoc, HashSet<IndexPair> comps) throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        for (IndexPair comp : comps)
            records.add(new String[] { comp.getFirstKey(), comp.getSecondKey() });
        write(fileLoc, records);
    }

    public HashSet<IndexPair> deserializePiComponents(String fileLoc) throws IOException
    {
        HashSet<IndexPair> comps = new HashSet<IndexPair>();
        for (String[] record : read(fileLoc))
            comps.add(new IndexPair(record[0], record.length > 1 ? record[1] : null));
        return comps;
    }

    /* ---------------------------------------------------------------------------------------
     * Unchanged files and unzip locations
     * --------------------------------------------------------------------------------------- */

    public void serializeUnchangedFile(String fileLoc, Map<String, Boolean> sameFileMap)
        throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        for (Map.Entry<String, Boolean> entry : sameFileMap.entrySet())
            records.add(new String[] { entry.getKey(), String.valueOf(entry.getValue()) });
        write(fileLoc, records);
    }

    public Map<String, Boolean> deserializeUnchangedFile(String fileLoc) throws IOException
    {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        if (!new File(fileLoc).exists())
            return map;
        for (String[] record : read(fileLoc))
            map.put(record[0], Boolean.valueOf(record.length > 1 ? record[1] : "true"));
        return map;
    }

    /**
     * Adds the entries (archive key -> extraction folder) to the ones already recorded in the
     * file; an entry with the same key is replaced.
     */
    public void serializeUnzipActionLoc(String fileLoc, Map<String, String> entries)
    {
        try {
            // Read, merge, rewrite: the new entries are put after the old ones, so they win on
            // equal keys. For a file holding a->d1 and b->d2 plus entries b->d3, the file ends up
            // as a->d1 and b->d3.
            Map<String, String> all = new HashMap<String, String>();
            if (new File(fileLoc).exists())
                all.putAll(deserializeFileVersion(fileLoc));
            all.putAll(entries);
            serializeFileVersion(fileLoc, all);
        } catch (IOException e) {
            // The IOException is wrapped unchecked with the file name, so callers need no throws
            // clause.
            throw new RuntimeException("Can not write " + fileLoc + ": " + e.getMessage(), e);
        }
    }

    public Map<String, String> deserializeUnzipActionLoc(String fileLoc)
    {
        try {
            // A missing file gives an empty map, not null.
            if (!new File(fileLoc).exists())
                return new HashMap<String, String>();
            return deserializeFileVersion(fileLoc);
        } catch (IOException e) {
            throw new RuntimeException("Can not read " + fileLoc + ": " + e.getMessage(), e);
        }
    }

    /* ---------------------------------------------------------------------------------------
     * Prereq results of the SDK
     * --------------------------------------------------------------------------------------- */

    /** Prereq (by its number) -> status code and result text. */
    public void serializePrereqResult(String fileLoc, HashMap prereqResults) throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        for (Object key : prereqResults.keySet()) {
            // The map is raw: keys must be OPatchPatchPrereq and values StatusCheck, or the casts
            // throw ClassCastException. Each line holds the prereq number, the status code and the
            // result text.
            OPatchPatchPrereq prereq = (OPatchPatchPrereq) key;
            OPatchTarget.StatusCheck check = (OPatchTarget.StatusCheck) prereqResults.get(key);
            records.add(new String[] { String.valueOf(prereq.getValue()),
                                       String.valueOf(check.getStatusCode()), check.getResult() });
        }
        write(fileLoc, records);
    }

    /** Null when the file does not exist. */
    public HashMap deserializePrereqResult(String fileLoc) throws IOException
    {
        // A missing file gives null, unlike the empty map from deserializeUnzipActionLoc.
        if (!new File(fileLoc).exists())
            return null;
        HashMap results = new HashMap();
        for (String[] record : read(fileLoc)) {
            // Lines with fewer than two fields are skipped; a non-numeric number or status throws
            // NumberFormatException, which is not caught here.
            if (record.length < 2)
                continue;
            OPatchPatchPrereq prereq = OPatchPatchPrereq.getInstance(Integer.parseInt(record[0]));
            // Numbers that getInstance does not map to a prereq are skipped.
            if (prereq == null)
                continue;
            int status = Integer.parseInt(record[1]);
            // A missing result text becomes the empty string.
            results.put(prereq, new OPatchTarget.StatusCheck(status, record.length > 2 ? record[2] : ""));
        }
        return results;
    }

    /* ---------------------------------------------------------------------------------------
     * Files
     * --------------------------------------------------------------------------------------- */

    /** Moves a cached file to a new name; a missing file is left alone. */
    public void renameCachedFiles(String from, String to)
    {
        File src = new File(from);
        if (!src.exists())
            return;
        File dst = new File(to);
        // An existing target is deleted first, since File.renameTo may fail on some platforms when
        // the target exists.
        if (dst.exists())
            dst.delete();
        // A failed rename is only logged at debug level; the caller is not told.
        if (!src.renameTo(dst)) {
            StringBuffer buff = new StringBuffer("NApplyDataSerializer::renameCachedFiles() failed to rename ");
            buff.append(from).append(" to ").append(to);
            OLogger.debug(buff);
        }
    }

    private static void write(String fileLoc, List<String[]> records) throws IOException
    {
        File file = new File(fileLoc);
        File dir = file.getParentFile();
        // Missing parent folders are created; a bare file name has no parent and is written in the
        // working directory.
        if (dir != null && !dir.exists())
            dir.mkdirs();
        // FileOutputStream truncates an existing file, so each write replaces the whole content.
        BufferedWriter writer = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            for (String[] record : records) {
                for (int i = 0; i < record.length; i++) {
                    if (i > 0)
                        writer.write(SEP);
                    writer.write(escape(record[i]));
                }
                // newLine writes the platform line end; readLine accepts \n, \r and \r\n, so files
                // read back on any platform.
                writer.newLine();
            }
        } finally {
            // Closed in finally, so the file handle is released even when a write fails.
            writer.close();
        }
    }

    private static List<String[]> read(String fileLoc) throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        // A missing file throws FileNotFoundException here.
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(new FileInputStream(fileLoc), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, which drops any record made of a single empty field.
                if (line.length() == 0)
                    continue;
                // Limit -1 keeps trailing empty fields: "a<tab>" splits into "a" and "", not just
                // "a".
                String[] fields = line.split(SEP, -1);
                for (int i = 0; i < fields.length; i++)
                    fields[i] = unescape(fields[i]);
                records.add(fields);
            }
        } finally {
            reader.close();
        }
        return records;
    }

    private static String escape(String s)
    {
        // Null becomes the two-character marker backslash-zero, which unescape turns back into
        // null.
        if (s == null)
            return "\\0";
        StringBuffer buff = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each backslash is doubled, so real text backslash-zero is written as backslash,
            // backslash, zero and never matches the null marker.
            if (c == '\\')
                buff.append("\\\\");
            else if (c == '\t')
                buff.append("\\t");
            else if (c == '\n')
                buff.append("\\n");
            else if (c == '\r')
                buff.append("\\r");
            else
                buff.append(c);
        }
        return buff.toString();
    }

    private static String unescape(String s)
    {
        // Only a field that is exactly the marker means null.
        if (s.equals("\\0"))
            return null;
        StringBuffer buff = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash takes the next character: t, n and r map to their control characters,
            // and any other character, such as a second backslash, is kept as itself. A lone
            // backslash at the end stays as it is.
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 't')
                    buff.append('\t');
                else if (n == 'n')
                    buff.append('\n');
                else if (n == 'r')
                    buff.append('\r');
                else
                    buff.append(n);
            } else {
                buff.append(c);
            }
        }
        return buff.toString();
    }
}
