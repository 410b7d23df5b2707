package oracle.opatch.twophase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.opatch.PatchObject;
import oracle.opatch.cas.OPatchPatchKey;

/**
 * One kind of patch action (init script, pre readme, make, ...) that phase one records for each
 * patch of each CAS branch, so that phase two can run it on the real Oracle home. The records
 * go to the file "&lt;prefix&gt;.&lt;name&gt;.&lt;postfix&gt;", one line a record: the branch key, the
 * operation (apply or rollback), the patch ID and the fields of the action, tab separated.
 */
abstract class PatchActions
{
    static final String APPLY = "apply";
    static final String ROLLBACK = "rollback";

    /** The kind of action, used in the file name. */
    protected abstract String getName();

    /** The fields that describe the action of one patch; none when the patch has none. */
    protected abstract List<String[]> getFields(PatchObject po, String operation);

    /** Runs one recorded action on the Oracle home. */
    protected abstract void run(String oracleHomePath, String operation, String patchID, String[] fields);

    public void save(String prefix, String postfix, Map<OPatchPatchKey, PatchObject[]> patchMap)
        throws IOException
    {
        // The operation is inferred from the prefix name. Only a prefix ending in "nrollback.key"
        // counts as rollback, so NRollbackOperator.getPrefix and this check must stay in step.
        String operation = prefix.endsWith("nrollback.key") ? ROLLBACK : APPLY;
        File file = new File(getFileName(prefix, postfix));
        // Missing parent directories are created first. Without them FileOutputStream would throw
        // FileNotFoundException.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        // The file is overwritten, not appended, so each save replaces every record of this kind
        // for the prefix and postfix.
        BufferedWriter writer = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            for (Map.Entry<OPatchPatchKey, PatchObject[]> entry : patchMap.entrySet()) {
                for (PatchObject po : entry.getValue()) {
                    for (String[] fields : getFields(po, operation)) {
                        writer.write(entry.getKey().toString());
                        writer.write("\t" + operation + "\t" + po.getPatchID());
                        for (String field : fields)
                            writer.write("\t" + (field == null ? "" : field.replace('\t', ' ').replace('\n', ' ')));
                        writer.newLine();
                    }
                }
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Runs every action recorded for the given branch key, in the recorded order.
     *
     * @return false when nothing was recorded under that prefix
     */
    boolean runAll(String prefix, String postfix, String key, String oracleHomePath) throws IOException
    {
        List<String[]> records = load(prefix, postfix);
        if (records == null)
            return false;
        for (String[] record : records) {
            // Lines with fewer than three columns, or with another key, are skipped. Columns past
            // the third are the action fields.
            if (record.length < 3 || !record[0].equals(key))
                continue;
            String[] fields = new String[record.length - 3];
            System.arraycopy(record, 3, fields, 0, fields.length);
            // An exception from run stops the remaining records.
            run(oracleHomePath, record[1], record[2], fields);
        }
        return true;
    }

    /** The records of the file, or null when there is no file. */
    List<String[]> load(String prefix, String postfix) throws IOException
    {
        File file = new File(getFileName(prefix, postfix));
        if (!file.exists())
            return null;
        List<String[]> records = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped.
                if (line.length() > 0)
                    records.add(line.split("\t", -1));
            }
        } finally {
            reader.close();
        }
        return records;
    }

    void delete(String prefix, String postfix)
    {
        File file = new File(getFileName(prefix, postfix));
        if (file.exists())
            file.delete();
    }

    String getFileName(String prefix, String postfix)
    {
        return prefix + "." + getName() + "." + postfix;
    }

    /** One record holding a single field. */
    static List<String[]> one(String field)
    {
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[] { field });
        return list;
    }
}
