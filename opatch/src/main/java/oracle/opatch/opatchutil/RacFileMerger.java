/*
 * Builds the session-level RAC files of a multi-patch apply or rollback by merging the per-patch
 * files of the same kind. Each create method picks one of six kinds. merge maps that kind to its
 * final file name in a patch's rac directory and reads that file for every patch except the
 * session's own ID. It then rewrites the session file from the collected lines. Copy, remove and
 * remote-command entries keep only their first occurrence, in patch order, while all make lines
 * are kept. createModeFile writes the separate mode file that records apply or rollback.
 */
package oracle.opatch.opatchutil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.RacFileCreator;
import oracle.opatch.opatchlogger.OLogger;

/**
 * For a session that applies or rolls back several patches at once, merges the RAC files each
 * patch left in its own backup area (<home>/.patch_storage/<id_time>/rac: the files and
 * directories to copy to or remove on the remote nodes, the remote commands and the make steps)
 * into the RAC files of the session, so that the remote nodes are updated in one pass.
 */
public class RacFileMerger
{
    /**
     * Kind codes passed to merge and finalName; they only need distinct values, and any value
     * other than FP through RC is treated as the make file.
     */
    private static final int FP = 0;
    private static final int DP = 1;
    private static final int FR = 2;
    private static final int DR = 3;
    private static final int RC = 4;
    private static final int MP = 5;

    private RacFileMerger()
    {
    }

    public static void createCopyFile(String oracleHomePath, String cookedPatchID, PatchObject[] patchObjects)
        throws IOException
    {
        merge(oracleHomePath, cookedPatchID, patchObjects, FP);
    }

    public static void createCopyDir(String oracleHomePath, String cookedPatchID, PatchObject[] patchObjects)
        throws IOException
    {
        merge(oracleHomePath, cookedPatchID, patchObjects, DP);
    }

    public static void createRemoveFile(String oracleHomePath, String cookedPatchID, PatchObject[] patchObjects)
        throws IOException
    {
        merge(oracleHomePath, cookedPatchID, patchObjects, FR);
    }

    public static void createRemoveDir(String oracleHomePath, String cookedPatchID, PatchObject[] patchObjects)
        throws IOException
    {
        merge(oracleHomePath, cookedPatchID, patchObjects, DR);
    }

    public static void createRemoteCommandFile(String oracleHomePath, String cookedPatchID,
                                               PatchObject[] patchObjects)
        throws IOException
    {
        merge(oracleHomePath, cookedPatchID, patchObjects, RC);
    }

    public static void createMakeFile(String oracleHomePath, String cookedPatchID, PatchObject[] patchObjects)
        throws IOException
    {
        merge(oracleHomePath, cookedPatchID, patchObjects, MP);
    }

    /**
     * Writes the mode file of the session: whether it applies or rolls back, and whether patches
     * are rolled back automatically on the way.
     */
    public static void createModeFile(String oracleHomePath, String cookedPatchID, String sessionName)
        throws IOException
    {
        // A session is a rollback only when its name equals the n-rollback session name; any other
        // session is an apply, and automatic rollback can be set only for an apply.
        boolean rollback = OPatchEnv.getNRollbackSessionName().equals(sessionName);
        boolean apply = !rollback;
        boolean autoRollback = apply && OPatchUtilHelper.isAutoRollbackNeeded();
        // The session rac directory is created first because the mode file is written into it.
        new File(OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID)).mkdirs();
        RacFileCreator.createRacModeFile(oracleHomePath, cookedPatchID, apply, rollback, autoRollback);
    }

    private static String finalName(String racDir, int kind)
    {
        switch (kind) {
        case FP: return RacFileCreator.getFPFinalName(racDir);
        case DP: return RacFileCreator.getDPFinalName(racDir);
        case FR: return RacFileCreator.getFRFinalName(racDir);
        case DR: return RacFileCreator.getDRFinalName(racDir);
        case RC: return RacFileCreator.getRCFinalName(racDir);
        // The default branch covers MP and any unknown kind.
        default: return RacFileCreator.getMPFinalName(racDir);
        }
    }

    private static void merge(String oracleHomePath, String cookedPatchID, PatchObject[] patchObjects, int kind)
        throws IOException
    {
        String sessionRacDir = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        // Creating the directory up front lets the target be written even when no patch
        // contributes a line; the file then exists and is empty.
        new File(sessionRacDir).mkdirs();
        File target = new File(finalName(sessionRacDir, kind));

        ArrayList lines = new ArrayList();
        for (int i = 0; patchObjects != null && i < patchObjects.length; i++) {
            String patchCookedID = patchObjects[i].getCookedPatchID();
            // The session's own ID is skipped so its rac directory, which holds the target, is not
            // read as a source; patches without an ID are skipped too.
            if (patchCookedID == null || patchCookedID.equals(cookedPatchID)) {
                continue;
            }
            String patchRacDir = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, patchCookedID);
            File source = new File(finalName(patchRacDir, kind));
            // A patch that produced no file of this kind contributes nothing.
            if (!source.isFile()) {
                continue;
            }
            BufferedReader br = new BufferedReader(new FileReader(source));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    // make steps must all run; copy and remove entries are needed once
                    if (kind == MP || !lines.contains(line)) {
                        // If patch A lists lib/a.so and patch B lists lib/a.so and bin/b, a copy
                        // file gets two lines, while a make file would get all three.
                        lines.add(line);
                    }
                }
            } finally {
                br.close();
            }
        }

        // The target is truncated and rewritten on each call, so merging again does not append
        // duplicates.
        BufferedWriter bw = new BufferedWriter(new FileWriter(target));
        try {
            for (int i = 0; i < lines.size(); i++) {
                bw.write((String) lines.get(i));
                // Lines end with a bare newline character on every platform.
                bw.write("\n");
            }
        } finally {
            bw.close();
        }

        StringBuffer buff = new StringBuffer("RacFileMerger: wrote ");
        buff.append(lines.size()).append(" line(s) to ").append(target.getPath());
        OLogger.debug(buff);
    }
}
