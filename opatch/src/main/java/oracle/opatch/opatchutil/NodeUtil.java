package oracle.opatch.opatchutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.StringResource;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * What the util commands that work on the other nodes of a cluster share: the remote nodes of
 * the home, and the reading of listing files (one path a line; a relative path is taken under
 * the Oracle home, as is one starting with $ORACLE_HOME; empty lines and lines starting with '#'
 * are skipped), and the loading of the patch a util command is given.
 */
public class NodeUtil
{
    private NodeUtil()
    {
    }

    /**
     * The remote nodes to work on, or an empty array when the home is not a multi-node cluster
     * home or -local is in force (the default without -all_nodes).
     */
    static String[] getRemoteNodes(String oracleHomePath)
    {
        IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
        Rac.RacType racType = Rac.getInstance(readServices);
        // Covers a single-node home, a non-cluster home and -local. The empty array is what
        // callers loop over, so they need no separate check.
        if (!Rac.shouldPropagate(racType)) {
            StringBuffer buff = new StringBuffer("NodeUtil: no remote node to work on, RAC type ");
            buff.append(racType);
            OLogger.debug(buff);
            return new String[0];
        }
        String[] nodes = racType.getRemoteNodes();
        // The RAC type may report null remote nodes. That is turned into an empty array, so the
        // method never returns null.
        return nodes == null ? new String[0] : nodes;
    }

    public static String[] readListingFile(String oracleHomePath, String listingFile)
    {
        // An empty name is refused before any file is opened.
        if (listingFile == null || listingFile.equals("")) {
            throw new RuntimeException("No listing file given.");
        }
        ArrayList lines = readLines(listingFile, "listing file");
        ArrayList l = new ArrayList();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            // The lines are already trimmed by readLines, so an indented "#" line is skipped as
            // well.
            if (line.startsWith("#")) {
                continue;
            }
            // Every occurrence of the Oracle home token is replaced, not only a leading one; a
            // path still relative after that is put under the home. With home "/u01/oh",
            // "lib/x.so" becomes "/u01/oh/lib/x.so".
            l.add(toAbsolute(oracleHomePath, line.replace(StringResource.getLiteralOracleHome(), oracleHomePath)));
        }
        return (String[]) l.toArray(new String[l.size()]);
    }

    /**
     * The lines of the file, trimmed, without the empty ones; a failure to read it is thrown as a
     * RuntimeException that names it as the given kind of file.
     */
    static ArrayList readLines(String file, String kind)
    {
        ArrayList l = new ArrayList();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                // Surrounding blanks are dropped, so a path cannot start or end with a space.
                line = line.trim();
                if (line.equals("")) {
                    continue;
                }
                l.add(line);
            }
        } catch (IOException e) {
            // Only the message of the cause is kept.
            throw new RuntimeException("Cannot read " + kind + " \"" + file + "\": " + e.getMessage());
        } finally {
            if (br != null) {
                // A failure to close is ignored so it cannot replace the lines read or the read
                // error being thrown.
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return l;
    }

    static String toAbsolute(String oracleHomePath, String path)
    {
        File f = new File(path);
        if (f.isAbsolute()) {
            return f.getPath();
        }
        return new File(oracleHomePath, path).getPath();
    }

    static String instantiatedFile(String oracleHomePath, String name)
    {
        String storage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
        File d = new File(storage);
        // The patch storage directory is created here so the caller can write the returned file
        // into it.
        if (!d.exists()) {
            d.mkdirs();
        }
        return storage + File.separator + name;
    }

    /**
     * The patch at the given location; a failure to load it is thrown as a RuntimeException that
     * names the location.
     */
    static PatchObject loadPatch(String patchLoc)
    {
        try {
            return PatchObject.getInstance(patchLoc);
        } catch (Exception e) {
            RuntimeException re = new RuntimeException("Cannot load the patch at \"" + patchLoc + "\": "
                                                       + e.getMessage());
            // The cause's stack trace is copied so the log shows where loading failed, though the
            // cause itself is not chained.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * Joins with ", ", so {"n1","n2"} gives "n1, n2"; an empty array gives "".
     */
    static String nodesString(String[] nodes)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < nodes.length; i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(nodes[i]);
        }
        return b.toString();
    }
}
