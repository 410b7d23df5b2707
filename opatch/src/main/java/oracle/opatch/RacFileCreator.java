package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The RAC files of a session, in <home>/.patch_storage/<cooked id>/rac: per patch, the lists of
 * files (fp) and directories (dp) to copy to the remote nodes, of files (fr) and directories (dr)
 * to remove there, and of commands (rc) to run there; "auto_" files hold the same for the
 * patches an apply rolls back on the way. The "final" files are what the remote nodes get: the
 * merge of the lists of the session, plus the make commands (mp). The mode file says whether the
 * session applies, rolls back, and rolls back automatically.
 */
public class RacFileCreator
{
    /**
     * File kinds. A per-patch file is named kind_patchID.txt, so FP with patch 123 gives
     * "fp_123.txt" and its auto form "auto_fp_123.txt". The final file of a kind is
     * "fp_final.txt".
     */
    private static final String FP = "fp";
    private static final String DP = "dp";
    private static final String FR = "fr";
    private static final String DR = "dr";
    private static final String RC = "rc";
    private static final String MP = "mp";
    private static final String AUTO = "auto_";
    private static final String FINAL = "_final.txt";

    /**
     * Creates the directory, with any missing parents, on first use. It throws IOException when it
     * can be neither found nor created, so no caller writes into a missing directory.
     */
    private static String racDir(String oracleHomePath, String cookedPatchID) throws IOException
    {
        String dir = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        File d = new File(dir);
        if (!d.exists() && !d.mkdirs())
            throw new IOException("Cannot create the RAC directory \"" + dir + "\"");
        return dir;
    }

    /**
     * An existing file is deleted first, so the file returned is always new and empty. If the
     * delete fails, the file still exists, createNewFile returns false and the IOException
     * follows.
     */
    private static File create(String oracleHomePath, String cookedPatchID, String name) throws IOException
    {
        File f = new File(racDir(oracleHomePath, cookedPatchID), name);
        if (f.exists())
            f.delete();
        if (!f.createNewFile())
            throw new IOException("Cannot create the RAC file \"" + f.getPath() + "\"");
        StringBuffer buff = new StringBuffer("RacFileCreator: created ");
        buff.append(f.getPath());
        OLogger.debug(buff);
        return f;
    }

    /**
     * Example: perPatch("dp", "123") gives "dp_123.txt".
     */
    private static String perPatch(String kind, String patchID)
    {
        return kind + "_" + patchID + ".txt";
    }

    public static File createFP(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, perPatch(FP, patchID));
    }

    public static File createDP(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, perPatch(DP, patchID));
    }

    public static File createFR(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, perPatch(FR, patchID));
    }

    public static File createDR(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, perPatch(DR, patchID));
    }

    public static File createRC(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, perPatch(RC, patchID));
    }

    public static File createAutoFP(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, AUTO + perPatch(FP, patchID));
    }

    public static File createAutoFR(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, AUTO + perPatch(FR, patchID));
    }

    public static File createAutoDR(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, AUTO + perPatch(DR, patchID));
    }

    public static File createAutoRC(String oracleHomePath, String cookedPatchID, String patchID) throws IOException
    {
        return create(oracleHomePath, cookedPatchID, AUTO + perPatch(RC, patchID));
    }

    /**
     * Final names are built from the given directory path, not from the home and cooked id.
     * getFPFinalName("/h/rac") gives "/h/rac" + separator + "fp_final.txt".
     */
    public static String getFPFinalName(String racDir)
    {
        return racDir + File.separator + FP + FINAL;
    }

    public static String getDPFinalName(String racDir)
    {
        return racDir + File.separator + DP + FINAL;
    }

    public static String getFRFinalName(String racDir)
    {
        return racDir + File.separator + FR + FINAL;
    }

    public static String getDRFinalName(String racDir)
    {
        return racDir + File.separator + DR + FINAL;
    }

    public static String getRCFinalName(String racDir)
    {
        return racDir + File.separator + RC + FINAL;
    }

    public static String getMPFinalName(String racDir)
    {
        return racDir + File.separator + MP + FINAL;
    }

    /**
     * Makes sure the RAC directory of the session holds every final file, so that the remote
     * update reads an empty list where a session had nothing of a kind.
     */
    public static void checkPsRac(String racDir) throws IOException
    {
        // Unlike racDir, this does not create the directory; a missing one is an error. Final
        // files that already exist are left as they are, and only missing ones are created empty.
        File d = new File(racDir);
        if (!d.isDirectory())
            throw new IOException("The RAC directory \"" + racDir + "\" does not exist.");
        String[] finals = {getFPFinalName(racDir), getDPFinalName(racDir), getFRFinalName(racDir),
                           getDRFinalName(racDir), getRCFinalName(racDir), getMPFinalName(racDir)};
        for (int i = 0; i < finals.length; i++)
        {
            File f = new File(finals[i]);
            if (!f.exists() && !f.createNewFile())
                throw new IOException("Cannot create the RAC file \"" + finals[i] + "\"");
        }
    }

    /**
     * Apply of one patch: its fp, dp and rc become the final files.
     */
    public static void createFpDpRcFinal(String oracleHomePath, String cookedPatchID, String patchID)
        throws IOException
    {
        // Each merge rewrites its final file from scratch. A per-patch file that does not exist
        // gives an empty final file rather than an error.
        String dir = racDir(oracleHomePath, cookedPatchID);
        merge(new String[] {perPatch(FP, patchID)}, dir, getFPFinalName(dir));
        merge(new String[] {perPatch(DP, patchID)}, dir, getDPFinalName(dir));
        merge(new String[] {perPatch(RC, patchID)}, dir, getRCFinalName(dir));
    }

    /**
     * Rollback of one patch: its fp, dp, fr, dr and rc become the final files.
     */
    public static void createFpDpFrDrRcFinal(String oracleHomePath, String cookedPatchID, String patchID)
        throws IOException
    {
        String dir = racDir(oracleHomePath, cookedPatchID);
        merge(new String[] {perPatch(FP, patchID)}, dir, getFPFinalName(dir));
        merge(new String[] {perPatch(DP, patchID)}, dir, getDPFinalName(dir));
        merge(new String[] {perPatch(FR, patchID)}, dir, getFRFinalName(dir));
        merge(new String[] {perPatch(DR, patchID)}, dir, getDRFinalName(dir));
        merge(new String[] {perPatch(RC, patchID)}, dir, getRCFinalName(dir));
    }

    /**
     * Apply with automatic rollback: the final files hold the lists of the patches rolled back
     * first, then those of the patch applied.
     */
    public static void mergeToFpDpFrDrRcFinal(String oracleHomePath, String cookedPatchID,
                                              String applyPatchID, PatchObject[] autorbPatches)
        throws IOException
    {
        String dir = racDir(oracleHomePath, cookedPatchID);
        // A null autorbPatches counts as none. fp and rc get one extra slot so that the applied
        // patch comes last. fr and dr hold only auto_ files, because an apply removes nothing of
        // its own. Example with two patches A and B: fp is {auto_fp_A, auto_fp_B, fp_P}.
        int n = autorbPatches == null ? 0 : autorbPatches.length;
        String[] fp = new String[n + 1];
        String[] fr = new String[n];
        String[] dr = new String[n];
        String[] rc = new String[n + 1];
        for (int i = 0; i < n; i++)
        {
            String id = autorbPatches[i].getPatchID();
            fp[i] = AUTO + perPatch(FP, id);
            fr[i] = AUTO + perPatch(FR, id);
            dr[i] = AUTO + perPatch(DR, id);
            rc[i] = AUTO + perPatch(RC, id);
        }
        fp[n] = perPatch(FP, applyPatchID);
        rc[n] = perPatch(RC, applyPatchID);
        merge(fp, dir, getFPFinalName(dir));
        // The directories to copy come only from the applied patch. Rolled-back patches add none.
        merge(new String[] {perPatch(DP, applyPatchID)}, dir, getDPFinalName(dir));
        merge(fr, dir, getFRFinalName(dir));
        merge(dr, dir, getDRFinalName(dir));
        merge(rc, dir, getRCFinalName(dir));
    }

    /**
     * The make commands the remote nodes must run for the patches, one a line.
     */
    public static void mergeMakeActions(String oracleHomePath, String cookedPatchID, PatchObject[] patchObjects)
        throws IOException
    {
        String dir = racDir(oracleHomePath, cookedPatchID);
        // FileWriter truncates mp_final.txt, so the result reflects only this call. Null entries
        // are skipped. Each patch's text is written as returned, with no separator added here.
        BufferedWriter bw = new BufferedWriter(new FileWriter(getMPFinalName(dir)));
        try
        {
            for (int i = 0; patchObjects != null && i < patchObjects.length; i++)
            {
                if (patchObjects[i] == null)
                    continue;
                bw.write(patchObjects[i].getListOfMakeCmdsOnRemoteNodes(oracleHomePath));
            }
        }
        finally
        {
            bw.close();
        }
    }

    /**
     * Writes the mode file: apply, rollback and auto_rollback, each true or false.
     */
    public static void createRacModeFile(String oracleHomePath, String cookedPatchID, boolean apply,
                                         boolean rollback, boolean autoRollback) throws IOException
    {
        String dir = racDir(oracleHomePath, cookedPatchID);
        // Example content: "apply=true", "rollback=false", "auto_rollback=true", one a line, each
        // ended by "\n".
        BufferedWriter bw = new BufferedWriter(new FileWriter(OPatchEnv.getPatchStorageRacModeFile(dir)));
        try
        {
            bw.write("apply=" + apply + "\n");
            bw.write("rollback=" + rollback + "\n");
            bw.write("auto_rollback=" + autoRollback + "\n");
        }
        finally
        {
            bw.close();
        }
    }

    /**
     * Writes the lines of the given files of the directory into the target, each line once.
     */
    private static void merge(String[] names, String dir, String target) throws IOException
    {
        // Lines are kept in first-seen order across the files in the order given. Lines that are
        // empty or only whitespace are dropped. Duplicates are dropped by exact comparison, so "a"
        // and "a " both stay. Files that do not exist are skipped, and the target is written even
        // when empty. The contains check is linear, so the cost grows with the square of the line
        // count.
        ArrayList lines = new ArrayList();
        for (int i = 0; i < names.length; i++)
        {
            File f = new File(dir, names[i]);
            if (!f.isFile())
                continue;
            BufferedReader br = new BufferedReader(new FileReader(f));
            try
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    if (!line.trim().equals("") && !lines.contains(line))
                        lines.add(line);
                }
            }
            finally
            {
                br.close();
            }
        }
        BufferedWriter bw = new BufferedWriter(new FileWriter(target));
        try
        {
            for (int i = 0; i < lines.size(); i++)
            {
                bw.write((String) lines.get(i));
                bw.write("\n");
            }
        }
        finally
        {
            bw.close();
        }
    }
}
