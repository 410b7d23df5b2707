package oracle.opatch.opatchutil;

import java.io.File;

import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch util clearcache": removes the files the prerequisite checks cache for the Oracle home
 * in <ORACLE_HOME>/inventory/oneoffs (the "*.txt" files: file versions of the home, their hash
 * and the other prereq results, and the phase one status of two-phase patching), so that the
 * next run computes them again. The patch directories there are left alone.
 */
public class CacheProcessor
{
    private CacheProcessor()
    {
    }

    /**
     * Deletes only regular files whose name ends in ".txt" or starts with "phaseone_status".
     * Directories are always skipped, so the patch directories in the same location stay.
     */
    public static void clearcachedfiles(String oracleHomePath)
    {
        String cacheLoc = OPatchEnv.getPrereqResultFileLoc(oracleHomePath);
        File dir = new File(cacheLoc);
        // listFiles gives null when the location is missing or is not a directory. The loop guard
        // then turns this into a run that removes nothing and still reports zero.
        File[] files = dir.listFiles();
        int removed = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isFile() && (name.endsWith(".txt") || name.startsWith("phaseone_status"))) {
                // A file that cannot be deleted is reported and left out of the count. The run
                // goes on with the next file.
                if (files[i].delete()) {
                    removed++;
                } else {
                    OLogger.println("Cannot remove cached file \"" + files[i].getPath() + "\".");
                }
            }
        }
        OLogger.println("Removed " + removed + " cached file(s) under \"" + cacheLoc + "\".");
    }
}
