/*
 * Prints file and node listings through OLogger. lsfiles loads the -ph patch and asks each of its
 * actions for the files it touches in this home. lsinvfiles asks the same of each patch the
 * inventory lists as installed. lsinvrac prints the Rac view and the home's nodes. The two file
 * listings share describe to format each entry.
 */
package oracle.opatch.opatchutil;

import java.util.List;
import java.util.Vector;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The listing util commands: lsfiles (the files a patch given with -ph touches), lsinvfiles (the
 * files the installed patches touched) and lsinvrac (the cluster view of the inventory).
 */
public class LsSession
{
    private LsSession()
    {
    }

    public static void lsfiles(String oracleHomePath) throws RuntimeException
    {
        // Without -ph, this throws before anything is printed.
        String patchLoc = OPatchEnv.getPatchloc();
        if (patchLoc == null || patchLoc.equals("")) {
            throw new RuntimeException("Please use -ph to point to the patch location.");
        }
        PatchObject po = NodeUtil.loadPatch(patchLoc);
        PatchAction[] actions = po.getAllActions();
        OLogger.println("Files touched by patch " + po.getPatchID() + ":");
        int count = 0;
        // Null action arrays and null file lists are skipped, so a patch without actions reports
        // zero files.
        for (int i = 0; actions != null && i < actions.length; i++) {
            List files = actions[i].getFilesTouched(oracleHomePath);
            for (int j = 0; files != null && j < files.size(); j++) {
                OLogger.println("  " + describe(files.get(j)));
                // Counts printed entries, so a file listed by two actions is counted twice.
                count++;
            }
        }
        OLogger.println("There are " + count + " file(s) touched by the patch.");
    }

    public static void lsinvfiles(String oracleHomePath) throws RuntimeException
    {
        IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
        OneOffEntry[] patches = readServices.getInstalledPatches();
        OLogger.println("Files touched by the interim patches installed in \"" + oracleHomePath + "\":");
        for (int i = 0; patches != null && i < patches.length; i++) {
            OLogger.println("Patch " + patches[i].getID() + ":");
            // Unlike lsfiles, no total is printed here, and a patch without touched files shows
            // only its header line.
            String[][] files = patches[i].getFilesTouched(oracleHomePath);
            for (int j = 0; files != null && j < files.length; j++) {
                OLogger.println("  " + describe(files[j]));
            }
        }
    }

    public static void lsinvrac(String oracleHomePath) throws RuntimeException
    {
        IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
        Rac.getInstance(readServices);
        OLogger.println(Rac.toString(readServices));
        Vector nodes = readServices.getNodeList();
        String local = readServices.getLocalNode();
        OLogger.println("Nodes of Oracle Home \"" + oracleHomePath + "\":");
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            String node = String.valueOf(nodes.get(i));
            // The local node is marked by comparing names with getLocalNode.
            OLogger.println("  " + node + (node.equals(local) ? " (local)" : ""));
        }
    }

    private static String describe(Object entry)
    {
        // A String[] entry shows its first element with its second in parentheses: {"lib/a.o",
        // "x"} prints "lib/a.o   (x)". Elements past the second are dropped, a single element
        // prints alone and an empty array prints an empty string. Any other object prints through
        // String.valueOf.
        if (entry instanceof String[]) {
            String[] e = (String[]) entry;
            if (e.length >= 2) {
                return e[0] + "   (" + e[1] + ")";
            }
            return e.length == 1 ? e[0] : "";
        }
        return String.valueOf(entry);
    }
}
