// Stand-in for the cluster commands, for one machine: this node acts on local paths, others are not reachable.
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterCmd {

    public ClusterCmd() {
    }

    static boolean isLocalNode(String node) {
        if (node == null || node.length() == 0) {
            return false;
        }
        String n = node.toLowerCase();
        if (n.equals("localhost")) {
            return true;
        }
        try {
            InetAddress local = InetAddress.getLocalHost();
            String host = local.getHostName().toLowerCase();
            String canonical = local.getCanonicalHostName().toLowerCase();
            if (n.equals(host) || n.equals(canonical) || n.equals(shortName(host))
                    || n.equals(shortName(canonical)) || shortName(n).equals(shortName(host))) {
                return true;
            }
        } catch (IOException e) {
            // no host name: only the address test below is left
        }
        try {
            InetAddress addr = InetAddress.getByName(node);
            return addr.isLoopbackAddress() || NetworkInterface.getByInetAddress(addr) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static String shortName(String host) {
        int dot = host.indexOf('.');
        return dot > 0 ? host.substring(0, dot) : host;
    }

    private static void checkReachable(String node) throws ClusterException {
        if (!isLocalNode(node)) {
            throw new ClusterException("Node " + node + " is not reachable");
        }
    }

    public boolean dirExists(String node, String dir) throws ClusterException {
        checkReachable(node);
        return new File(dir).isDirectory();
    }

    public boolean createDirInNode(String node, String dir) throws ClusterException {
        checkReachable(node);
        File d = new File(dir);
        return d.mkdirs() || d.isDirectory();
    }

    // The contents go to the same path on every node; on this machine that is the directory itself.
    public boolean copyDirContentsToNodes(String[] nodes, String dir) throws ClusterException {
        for (int i = 0; i < nodes.length; i++) {
            checkReachable(nodes[i]);
        }
        return new File(dir).isDirectory();
    }

    public boolean copyFileToNode(String src, String node, String dst) throws ClusterException {
        checkReachable(node);
        File from = new File(src);
        File to = new File(dst);
        if (!from.isFile()) {
            return false;
        }
        try {
            if (to.exists() && Files.isSameFile(from.toPath(), to.toPath())) {
                return true;
            }
            File parent = to.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
            return true;
        } catch (IOException e) {
            throw new ClusterException("Copy of " + src + " to " + dst + " on node " + node
                    + " failed: " + e.getMessage());
        }
    }

    // env holds NAME=VALUE entries added to the inherited environment.
    public boolean runCmd(String cmd, String[] args, String[] env, String[] nodes)
            throws ClusterException {
        for (int i = 0; i < nodes.length; i++) {
            checkReachable(nodes[i]);
        }
        boolean ok = true;
        for (int i = 0; i < nodes.length; i++) {
            List<String> command = new ArrayList<String>();
            command.add("/bin/sh");
            command.add("-c");
            command.add(cmd + " \"$@\"");
            command.add("sh");
            if (args != null) {
                for (int j = 0; j < args.length; j++) {
                    command.add(args[j]);
                }
            }
            ProcessBuilder pb = new ProcessBuilder(command);
            if (env != null) {
                for (int j = 0; j < env.length; j++) {
                    int eq = env[j].indexOf('=');
                    if (eq > 0) {
                        pb.environment().put(env[j].substring(0, eq), env[j].substring(eq + 1));
                    }
                }
            }
            pb.redirectErrorStream(true);
            try {
                Process p = pb.start();
                InputStream in = p.getInputStream();
                byte[] buf = new byte[4096];
                while (in.read(buf) >= 0) {
                    // drain the output so that the command cannot block on a full pipe
                }
                if (p.waitFor() != 0) {
                    ok = false;
                }
            } catch (IOException e) {
                throw new ClusterException("Command " + cmd + " failed on node " + nodes[i]
                        + ": " + e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ClusterException("Command " + cmd + " interrupted on node " + nodes[i]);
            }
        }
        return ok;
    }

    // Returns when every node is alive; otherwise the exception tells each node's status.
    public void areNodesAlive(String[] nodes, int timeout, Object options)
            throws ClusterException, RemoteFileOperationException {
        if (nodes == null || nodes.length == 0) {
            throw new ClusterException("No node given");
        }
        Map<String, Integer> statuses = new HashMap<String, Integer>();
        boolean allAlive = true;
        for (int i = 0; i < nodes.length; i++) {
            if (isLocalNode(nodes[i])) {
                statuses.put(nodes[i], Integer.valueOf(0));
            } else {
                statuses.put(nodes[i], Integer.valueOf(1));
                allAlive = false;
            }
        }
        if (!allAlive) {
            throw new RemoteFileOperationException("Some nodes are not reachable", statuses);
        }
    }
}
