/*
 * Detects the host's clusterware and answers questions about it by running its tools. detect reads
 * crs_home from olr.loc (the Linux location first, then the default) and chooses SIHA or CRS from
 * local_only in the ocr.loc beside it. With no olr.loc at all, it treats a home holding crsctl and
 * a crs/install directory as an unconfigured grid home. Each instance keeps the type and grid
 * home, and tool calls run binaries under gridHome/bin with ORACLE_HOME set to that home.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The clusterware (Grid Infrastructure) of the host, as its local registry location file
 * (olr.loc) and its control tools (crsctl, olsnodes) describe it.
 */
public class Crs
{
    public enum CrsType
    {
        /** No clusterware on this host. */
        NONE,
        /** Clusterware of a cluster. */
        CRS,
        /** Single-instance high availability (Oracle Restart) on one server. */
        SIHA,
        /** A Grid Home installed but not configured. */
        SOFTWARE_INSTALLATION_ONLY
    }

    /**
     * Stays NONE, with an empty grid home, unless detect finds clusterware.
     */
    private CrsType crsType = CrsType.NONE;
    private String gridHome = "";

    private Crs()
    {
    }

    /**
     * The clusterware seen from the given Oracle Home. Not available when the tool runs on a
     * remote node for the node that patches the cluster.
     */
    public static Crs getInstance(String oracleHomePath) throws IllegalAccessException
    {
        // Refused on a remote node; callers must handle the checked exception.
        if (OPatchEnv.isSrvmUtil())
            throw new IllegalAccessException("The clusterware is not queried on a remote node.");
        return detect(oracleHomePath);
    }

    private static Crs detect(String oracleHomePath)
    {
        Crs crs = new Crs();
        File olr = getOlrLocFile();
        if (olr != null)
        {
            String crsHome = readValue(olr, "crs_home");
            // When olr.loc exists but crs_home is missing or empty, the type stays NONE; the
            // unconfigured-home check is an else branch and is not tried.
            if (crsHome != null && !crsHome.equals(""))
            {
                crs.gridHome = crsHome;
                String localOnly = readValue(new File(olr.getParentFile(), "ocr.loc"), "local_only");
                // Only local_only=TRUE, in any case, gives SIHA; a missing ocr.loc or any other
                // value gives CRS.
                crs.crsType = "TRUE".equalsIgnoreCase(localOnly) ? CrsType.SIHA : CrsType.CRS;
            }
        }
        else if (oracleHomePath != null && new File(oracleHomePath, StringResource.CRSCTL_COMMAND).exists()
                 && new File(oracleHomePath, "crs" + File.separator + "install").isDirectory())
        {
            // a Grid Home whose configuration was never run
            crs.gridHome = oracleHomePath;
            crs.crsType = CrsType.SOFTWARE_INSTALLATION_ONLY;
        }
        StringBuffer buff = new StringBuffer("Crs::getInstance() type=");
        buff.append(crs.crsType);
        buff.append(", grid home=");
        buff.append(crs.gridHome);
        OLogger.debug(buff);
        return crs;
    }

    private static File getOlrLocFile()
    {
        // The first path that exists wins, so the Linux location takes precedence over the default
        // one.
        File f = new File(StringResource.OLR_LOC_LINUX);
        if (f.exists())
            return f;
        f = new File(StringResource.OLR_LOC_DEFAULT);
        if (f.exists())
            return f;
        return null;
    }

    /**
     * The value of "name=value" in a location file, or null.
     */
    private static String readValue(File f, String name)
    {
        if (f == null || !f.exists())
            return null;
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(f));
            String line;
            while ((line = br.readLine()) != null)
            {
                int eq = line.indexOf('=');
                // eq > 0 skips lines without '=' or starting with it; the key is trimmed and
                // compared without case, and the first match wins, e.g. "crs_home = /u01/grid"
                // gives "/u01/grid".
                if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(name))
                    return line.substring(eq + 1).trim();
            }
        }
        catch (IOException e)
        {
            OLogger.debug(new StringBuffer("Crs: cannot read " + f.getPath() + ": " + e.getMessage()));
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return null;
    }

    public CrsType getCrsType()
    {
        return crsType;
    }

    public String getGridHome()
    {
        return gridHome;
    }

    public boolean isGridEnv()
    {
        return crsType == CrsType.CRS || crsType == CrsType.SIHA;
    }

    private String tool(String name)
    {
        String path = gridHome + File.separator + "bin" + File.separator + name;
        // On Windows the tool name gets ".exe", e.g. gridHome\bin\crsctl.exe.
        if (OPatchEnv.isWindows())
            path = path + ".exe";
        return path;
    }

    private SystemCall.ExecReturn run(String command)
    {
        String[] cmds = {command};
        String[] env = {"ORACLE_HOME=" + gridHome};
        return SystemCall.runtimeExec(cmds, env, null, null, false);
    }

    public boolean isStackRunning()
    {
        // Returns false without running anything unless the type is CRS or SIHA and crsctl exists
        // under gridHome/bin.
        if (!isGridEnv() || !new File(tool(StringResource.CRSCTL)).exists())
            return false;
        return run(gridHome + File.separator + StringResource.CRS_STACK_CHECK_COMMAND).isOK();
    }

    /**
     * The nodes of the cluster, as olsnodes lists them.
     */
    public String[] getClusterNodeList(String oracleHomePath)
    {
        if (!isGridEnv())
            return new String[0];
        SystemCall.ExecReturn ret = run(tool(StringResource.OLSNODES));
        if (!ret.isOK())
            return new String[0];
        ArrayList nodes = new ArrayList();
        // Each non-blank output line is one node name; a failed olsnodes call or a non-grid type
        // gives an empty array.
        StringTokenizer st = new StringTokenizer(ret.getNormalMessage(), "\n");
        while (st.hasMoreTokens())
        {
            String node = st.nextToken().trim();
            if (!node.equals(""))
                nodes.add(node);
        }
        return (String[]) nodes.toArray(new String[nodes.size()]);
    }

    public String getLocalNode()
    {
        if (isGridEnv())
        {
            SystemCall.ExecReturn ret = run(tool(StringResource.OLSNODES) + " -l");
            // Falls back to the host name when olsnodes fails or prints nothing; the name is cut
            // at the first dot, e.g. "db1.corp" gives "db1", and dot > 0 keeps a name that starts
            // with a dot whole.
            if (ret.isOK() && !ret.getNormalMessage().trim().equals(""))
                return ret.getNormalMessage().trim();
        }
        try
        {
            String host = java.net.InetAddress.getLocalHost().getHostName();
            int dot = host.indexOf('.');
            return dot > 0 ? host.substring(0, dot) : host;
        }
        catch (IOException e)
        {
            return "";
        }
    }

    /**
     * The active version of the clusterware, e.g. 12.1.0.2.0.
     */
    public String getCrsVersion()
    {
        // Unlike the other queries this does not check isGridEnv, and a failed call throws instead
        // of returning a default.
        SystemCall.ExecReturn ret = run(tool(StringResource.CRSCTL) + " query crs activeversion");
        if (!ret.isOK())
            throw new RuntimeException("Failed to get the clusterware version: " + ret.getErrorMessage());
        return bracketed(ret.getNormalMessage());
    }

    private static String bracketed(String msg)
    {
        // Takes the text between the first '[' and the next ']', e.g. "active version is
        // [12.1.0.2.0]" gives "12.1.0.2.0"; without a bracket pair the whole trimmed output is
        // returned.
        int b = msg.indexOf('[');
        int e = msg.indexOf(']', b + 1);
        if (b < 0 || e < 0)
            return msg.trim();
        return msg.substring(b + 1, e).trim();
    }

    /**
     * The software patch level of each node of the cluster, by node name.
     */
    public static HashMap<String, String> getPatchingLevel(String oracleHomePath)
    {
        HashMap<String, String> levels = new HashMap<String, String>();
        // Calls detect directly, so unlike getInstance it does not refuse on a remote node.
        Crs crs = detect(oracleHomePath);
        String[] nodes = crs.getClusterNodeList(oracleHomePath);
        for (int i = 0; i < nodes.length; i++)
        {
            SystemCall.ExecReturn ret = crs.run(crs.tool(StringResource.CRSCTL) + " query crs softwarepatch " + nodes[i]);
            // Nodes whose query fails are left out of the map rather than given an empty level.
            if (ret.isOK())
                levels.put(nodes[i], bracketed(ret.getNormalMessage()));
        }
        return levels;
    }
}
