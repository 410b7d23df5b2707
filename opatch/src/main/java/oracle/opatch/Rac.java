/*
 * Works out what kind of RAC cluster the current Oracle Home belongs to, caches the result, and
 * wraps the SRVM ClusterCmd calls that copy files and directories to remote nodes and run commands
 * there. getInstance decides in order: the -local flag, inventory state, the cached result,
 * user-supplied nodes, CRS home and components, the clusterware stack or inventory node list, and
 * finally local/remote node filtering and a shared-file-system check. The result is one of four
 * shared RacType constants, and the node lists and diagnostic code are set on that constant.
 * shouldPropagate and shouldRemoteRun need that RacType as input. Each copy or run method first
 * asks Rules whether writing may proceed; when it may not, the SRVM call is skipped and only
 * logged.
 */
package oracle.opatch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.InstalledComponent;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterCmd;

/**
 * Rac class will perform necessary publicly callable
 * RAC-related functions
 */
public class Rac {
    /**
     * Private so only this class creates instances; the copy and run methods create one just to
     * pass to OPatchACL.invokeOLogger as the target object for getCurrentTimeString.
     */
    private Rac() {
    }

    /**
     * Describes the detection result without starting a first detection: while the static cache is
     * null it returns only the not-initialized text. Otherwise the propagation flag comes from the
     * cached value, and the node lists, detail and diagnostic message come from getInstance.
     * getInstance returns the cache unless -local is set or the inventory is not loaded; in those
     * two cases it replaces the cache with NO_RAC.
     */
    public static String toString(IIPMReadServices readService) {
        StringBuffer buff = new StringBuffer("[Rac: ");
        if (racType != null) {
            buff.append(racType);
            boolean shouldProp = shouldPropagate(racType);
            buff.append(", should propagate file= ");
            buff.append(shouldProp);

            // From here on, racType names this local result, not the static field used in the
            // lines above.
            RacType racType = getInstance(readService);
            String racTypeDetail = racType.getDetail();
            String localNode = racType.getLocalNode();
            String[] remoteNodes = racType.getRemoteNodes();
            String racDiagMsg = racType.getRacDiagMessage();
            buff.append(", local node=\"");
            buff.append(localNode);
            buff.append("\", remote nodes=\"");
            // Each remote node is quoted and followed by a space, so nodes n1 and n2 produce "n1"
            // "n2" before the closing text.
            for (int i = 0; i < remoteNodes.length; i++) {
                buff.append("\"");
                buff.append(remoteNodes[i]);
                buff.append("\" ");
            }
            buff.append(", racTypeDetail=\"");
            buff.append(racTypeDetail);
            buff.append("\", racDiagMsg=\"");
            buff.append(racDiagMsg);
            buff.append(" ]");
        } else {
            buff.append("Rac has not been initialized]");
        }
        return buff.toString();
    }

    /**
     * Type-safe set of reasons that explain why detection chose a RacType. Each constant stores an
     * index into racMessages, so codes 0 to 6 select msg0 to msg6. The constructors are private,
     * so no other index can be created.
     */
    public static class RacDiagCode {
        private RacDiagCode() {
        }

        private RacDiagCode(int cd) {
            code = cd;
        }

        /**
         * Index into racMessages; it must stay in the range 0 to 6 or getRacDiagMsg throws
         * ArrayIndexOutOfBoundsException.
         */
        private int code = 0;
        /**
         * msg0 is fixed text for UN_INIT. Each constant instance looks up its own localized msg1
         * to msg6 when it is constructed, which happens when RacDiagCode is first initialized.
         */
        String msg0 = "N/A";
        String msg1 = OLogger.getString("OUI-67137");
        String msg2 = OLogger.getString("OUI-67138");
        String msg3 = OLogger.getString("OUI-67139");
        String msg4 = OLogger.getString("OUI-67140");
        String msg5 = OLogger.getString("OUI-67141");
        String msg6 = OLogger.getString("OUI-67142");

        /**
         * Array position must match the code passed to each constant's constructor, for example
         * SHARED_ORACLE_HOME has code 1 and reads msg1.
         */
        String[] racMessages = {msg0, msg1, msg2, msg3, msg4, msg5, msg6};

        /**
         * Looks up the message by the stored code, e.g. LOCAL_FLAG_REQUESTED (code 6) returns
         * msg6.
         */
        String getRacDiagMsg() {
            return racMessages[code];
        }

        public String toString() {
            StringBuffer buff = new StringBuffer("[RacDiagCode: ");
            buff.append(getRacDiagMsg());
            buff.append(" ]");
            return buff.toString();
        }

        /**
         * Default diagnostic for every RacType until getInstance sets a more specific code.
         */
        public static final RacDiagCode UN_INIT = new RacDiagCode(0);
        public static final RacDiagCode SHARED_ORACLE_HOME = new RacDiagCode(1);
        public static final RacDiagCode NODE_LIST_DETECTED_PATCH_LOCAL = new RacDiagCode(2);
        public static final RacDiagCode NODE_LIST_ONE_ELEMENT = new RacDiagCode(3);
        public static final RacDiagCode NON_CLUSTER_ORACLE_HOME = new RacDiagCode(4);
        public static final RacDiagCode CAN_PROPAGATE_ORACLE_HOME = new RacDiagCode(5);
        public static final RacDiagCode LOCAL_FLAG_REQUESTED = new RacDiagCode(6);
    }

    /**
     * RacType Enumeration
     * <p>
     * This type-safe enumeration describes the type of RAC the
     * current machine's Oracle Home is participating in.
     */
    public static class RacType {
        /**
         * Each RacType constant is one shared object, so the diagnostic code, prompt and node
         * lists set on it are seen by every holder of that constant until getInstance overwrites
         * them.
         */
        private RacDiagCode racDiagCode = RacDiagCode.UN_INIT;
        /**
         * Empty unless detection finds the clusterware stack down and the crsctl executable
         * present; then it holds the path of the start-cluster command.
         */
        private String crsDownPrompt = "";

        private void setCrsDownPrompt(String prompt) {
            crsDownPrompt = prompt;
        }

        protected String getCrsDownPrompt() {
            return this.crsDownPrompt;
        }

        private void setRacDiagCode(RacDiagCode cd) {
            racDiagCode = cd;
        }

        protected String getRacDiagMessage() {
            return racDiagCode.getRacDiagMsg();
        }

        public RacDiagCode getRacDiagCode() {
            return racDiagCode;
        }

        private String localNode = "";
        private String[] remoteNodes = new String[0];

        /**
         * Returns a new array on each call, so callers can modify the result without changing the
         * stored list.
         */
        public String[] getRemoteNodes() {
            String[] retVal = new String[remoteNodes.length];
            for (int i = 0; i < remoteNodes.length; i++) {
                retVal[i] = remoteNodes[i];
            }
            return retVal;
        }

        /**
         * Copies the input into a new array, so later changes to the caller's array do not affect
         * this object; a null argument throws NullPointerException at nodes.length.
         */
        public void setRemoteNodes(String[] nodes) {
            remoteNodes = new String[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                remoteNodes[i] = nodes[i];
            }
        }

        public String getLocalNode() {
            return this.localNode;
        }

        /**
         * Stored as given; getInstance passes an empty string when nodes came from the
         * user-supplied node list.
         */
        public void setLocalNode(String node) {
            this.localNode = node;
        }

        public String toString() {
            StringBuffer buff = new StringBuffer("[RacType: ");
            buff.append("typeDesc= ");
            buff.append(typeDesc);
            buff.append(", detail= ");
            buff.append(getDetail());
            buff.append(" ]");
            return buff.toString();
        }

        /**
         * Name shown by toString; each constant passes its own field name.
         */
        String typeDesc = "";

        private RacType() {
        }

        /**
         * An instance built here is none of the four constants, so getDetail uses its last branch,
         * and shouldPropagate and shouldRemoteRun return false for it.
         */
        public RacType(String type) {
            typeDesc = type;
        }

        /**
         * Chooses the localized text by identity with the constants; SHARED_MULTIPLE_NODE and any
         * other instance share the final branch.
         */
        public String getDetail() {
            String detail = "";
            if (this == NO_RAC) {
                detail = OLogger.getString("OUI-67144");
            } else if (this == SINGLE_NODE) {
                detail = OLogger.getString("OUI-67146");
            } else if (this == MULTIPLE_NODE) {
                detail = OLogger.getString("OUI-67147");
            } else {
                detail = OLogger.getString("OUI-67145");
            }
            return detail;
        }

        public static final RacType NO_RAC = new RacType("NO_RAC");
        public static final RacType SINGLE_NODE = new RacType("SINGLE_NODE");
        public static final RacType MULTIPLE_NODE = new RacType("MULTIPLE_NODE");
        public static final RacType SHARED_MULTIPLE_NODE =
                new RacType("SHARED_MULTIPLE_NODE");
    }

    /**
     * Turned on once by the static block below, and turned off by getClusterNodes when nodes.lst
     * is missing or cannot be read. While on, getLocalNode and getRemoteNodes take their answers
     * from the simulated list.
     */
    static boolean racSim = false;

    // name of the simulated node list file in the Oracle Home
    private static final String racFile = "nodes.lst";

    static {

        // Read from Java system properties, so it is set with -D on the JVM command line. The
        // match ignores case, so "TRUE" also enables simulation; any other value, or no value,
        // leaves it off.
        String racSimEnvVar =
                System.getProperty("OPATCH_RAC_SIMULATION");
        if (racSimEnvVar != null) {
            if (racSimEnvVar.equalsIgnoreCase("true")) {
                // Simulating a RAC environment on current machine (pseudo-RAC).
                // The file "nodes.lst" should contain a list of names of
                // simulated nodes (one name per line).
                // The first node name listed will be considered to be the local node to
                // be patched by this instance of OPatch.
                System.out.println("OPARCH_RAC_SIMULATION set to " + racSimEnvVar);
                racSim = true;
            }
        }
    }

    // singleton instance
    private static RacType racType = null;

    /**
     * This function tells the caller whether changes should be propagated
     * to remote nodes.  Only a MULTIPLE_NODE type propagates, and only
     * when -local was not requested.
     */
    public static boolean shouldPropagate(RacType racType)
            throws NullPointerException {
        // Returns true only for MULTIPLE_NODE when -local is not in effect. SHARED_MULTIPLE_NODE
        // returns false here but true in shouldRemoteRun, so a shared multi-node home gets remote
        // commands without file propagation.
        StringBuffer buff = new StringBuffer("Rac::shouldPropagate()");
        OLogger.debug(buff);

        // A null type is logged and then rejected with NullPointerException, not treated as
        // NO_RAC.
        if (racType == null) {
            buff = new StringBuffer(" racType is NULL");
            OLogger.debug(buff);

            throw new NullPointerException
                    ("Rac::shouldPropagateChange() gets null argument racType");
        }

        if (racType == RacType.MULTIPLE_NODE) {
            if (OPatchEnv.isLocal()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Same checks as shouldPropagate, but SHARED_MULTIPLE_NODE also qualifies. For example,
     * MULTIPLE_NODE without -local gives true, SHARED_MULTIPLE_NODE with -local gives false, and
     * NO_RAC or SINGLE_NODE always give false.
     */
    public static boolean shouldRemoteRun(RacType racType)
            throws NullPointerException {
        StringBuffer buff = new StringBuffer("Rac::shouldPropagate()");
        OLogger.debug(buff);

        if (racType == null) {
            buff = new StringBuffer(" racType is NULL");
            OLogger.debug(buff);

            throw new NullPointerException
                    ("Rac::shouldPropagateChange() gets null argument racType");
        }

        if (racType == RacType.MULTIPLE_NODE
                || racType == RacType.SHARED_MULTIPLE_NODE) {
            if (OPatchEnv.isLocal()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /*
     * Holder class, Singleton design pattern
     */

    private static class ClusterCmdHolder {
        /**
         * The JVM initializes this nested class only on first access through getClusterCmd. That
         * creates exactly one ClusterCmd, lazily, and class initialization makes the creation
         * thread-safe.
         */
        static final ClusterCmd clusterCmd = new ClusterCmd();
    }

    private static ClusterCmd getClusterCmd() {
        return ClusterCmdHolder.clusterCmd;
    }


    /**
     * This function will recursively run srvm "copy" command
     * from "src" source location.
     * It will call OUIWrite_continue() to check if it can modify
     * oracle home by itself or not.
     * <p>
     * To avoid mysterious bugs, this method should be implemented only
     * by Rac Class. No other class can use SRVM interfaces.
     * All Rac services that can be used by other classes should be
     * implemented as public class functions.
     */
    public static void srvmCopyOneoffsRecursive(String node, String src)
            throws RuntimeException {
        // Reads the write rule once, before any logging, and passes it on, so a false value makes
        // srvmCopyDirectoryRecursive only log the skip.
        boolean cont = Rules.OUIWrite_continue();
        try {
            StringBuffer ts = new StringBuffer("Start srvm-copying all one-offs from ");
            ts.append(src);
            ts.append(" to node ");
            ts.append(node);
            ts.append(" at ");
            // invokeOLogger declares IllegalAccessException, which the second catch below turns
            // into a RuntimeException.
            ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());


            // The remote destination is the same path as src, because srvmCopyDirectoryRecursive
            // passes src as both source and target location.
            srvmCopyDirectoryRecursive(node, src, cont);

            ts = new StringBuffer("Finish srvm-copying all one-offs from ");
            ts.append(src);
            ts.append(" to node ");
            ts.append(node);
            ts.append(" at ");
            ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());


        } catch (RuntimeException e) {
            throw e;
        } catch (IllegalAccessException e) {
            // The wrapper copies the original message and stack trace but does not set the
            // original exception as its cause.
            RuntimeException rte = new RuntimeException(e.getMessage());
            rte.setStackTrace(e.getStackTrace());
            throw rte;
        }
    }

    /**
     * This function will recursively run srvm "copy" command
     * from "saved_patch" to the patch_storage dir in other remote hosts
     * It will call OUIWrite_continue() to check if it can modify
     * srvm by itself or not.
     * <p>
     * To avoid mysterious bugs, this method should be implemented only
     * by Rac Class. No other class can use SRVM interfaces.
     * All Rac services that can be used by other classes should be
     * implemented as public class functions.
     */
    public static void srvmCopySavedPatchInPatchStorage(String node, String src)
            throws RuntimeException {
        // Same flow as srvmCopyOneoffsRecursive, including the OUIWrite_continue rule; only the
        // log text differs.
        boolean cont = Rules.OUIWrite_continue();
        try {
            StringBuffer ts = new StringBuffer("Start srvm-copying all saved patch from ");
            ts.append(src);
            ts.append(" to node ");
            ts.append(node);
            ts.append(" at ");
            ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());


            srvmCopyDirectoryRecursive(node, src, cont);

            ts = new StringBuffer("Finish srvm-copying all saved patch from ");
            ts.append(src);
            ts.append(" to node ");
            ts.append(node);
            ts.append(" at ");
            ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());


        } catch (RuntimeException e) {
            throw e;
        } catch (IllegalAccessException e) {
            RuntimeException rte = new RuntimeException(e.getMessage());
            rte.setStackTrace(e.getStackTrace());
            throw rte;
        }
    }

    /**
     * This function will recursively run srvm "copy" command
     * from "src" source location to the remote host node "node".
     * Nothing is copied when "cont" is false.
     * <p>
     * To avoid mysterious bugs, this method should be implemented only
     * by Rac Class. No other class can use SRVM interfaces.
     * All Rac services that can be used by other classes should be
     * implemented as public class functions.
     */
    public static void srvmCopyDirectoryRecursive(String node, String src, boolean cont)
            throws RuntimeException {
        // When cont is false nothing is sent to SRVM. Otherwise it checks whether the directory
        // exists on the node, creates it if missing, then copies the directory contents to the
        // same path there. Both an SRVM exception and a false return value become a
        // RuntimeException, with the SRVM exception kept as the cause.
        StringBuffer buff = new StringBuffer("Rac::srvmCopyDirectoryRecursive()");
        OLogger.debug(buff);

        ClusterCmd clusterCmd = getClusterCmd();
        boolean ok = true;
        // copyDirContentsToNodes takes an array of nodes, so the single target node is wrapped in
        // a one-element list.
        String[] nodeList = new String[1];
        nodeList[0] = node;


        if (!cont) {
            //Do not really call SRVM function
            buff = new StringBuffer("REPORT: Rac::srvmCopyDirectoryRecursive() skips copy recursively the dir. ");
            buff.append(src);
            buff.append(" to node ");
            buff.append(node);
            OLogger.debug(buff);
        } else {
            try {
                // The existence check and the creation share one try block, so an exception from
                // either is reported as a createDirInNode failure.
                boolean exist = clusterCmd.dirExists(node, src);
                if (!exist) {
                    // If not exists, make the directory in remote.
                    buff = new StringBuffer("Rac::srvmCopyDirectoryRecursive(): mkdirs ");
                    buff.append(src);
                    buff.append(" on node \"");
                    buff.append(node);
                    buff.append("\"");
                    OLogger.debug(buff);

                    ok = clusterCmd.createDirInNode(node, src);
                }
            } catch (Exception e) {
                buff = new StringBuffer(e.getMessage());
                buff.append("\n");
                buff.append(" (Exception thrown from SRVM) during SRVM createDirInNode()");
                throw new RuntimeException(buff.toString(), e);
            }

            // ok is still true when the directory already existed, so this fails only when
            // createDirInNode returned false.
            if (!ok) {
                buff = new StringBuffer("Rac::srvmCopyDirectoryRecursive() failed to create ");
                buff.append(src);
                buff.append(" on node \"");
                buff.append(node);
                buff.append("\"");
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString());
            }

            try {
                buff = new StringBuffer("Rac::srvmCopyDirectoryRecursive() copy directory recursively from \"");
                buff.append(src);
                buff.append("\" to node \"");
                buff.append(node);
                buff.append("\"");
                OLogger.debug(buff);


                // Only src is given, so SRVM writes the contents to the same absolute path on the
                // remote node.
                ok = clusterCmd.copyDirContentsToNodes(nodeList, src);
            } catch (Exception e) {
                buff = new StringBuffer("Rac::srvmCopyDirectoryRecursive() fails to copy ");
                buff.append(src);
                buff.append(" to node \"");
                buff.append(node);
                buff.append("\"");
                buff.append(" with destination = \"");
                buff.append(src);
                buff.append("\"");
                buff.append(" (Exception thrown from SRVM)");
                throw new RuntimeException(buff.toString(), e);
            }

            if (!ok) {
                buff = new StringBuffer("Rac::srvmCopyDirectoryRecursive() fails to copy ");
                buff.append(src);
                buff.append(" from node ");
                buff.append(node);
                buff.append(" to ");
                buff.append(src);
                buff.append(" (no exception thrown from SRVM)");
                throw new RuntimeException(buff.toString());
            }
        }
    }

    /**
     * This function will run srvm "copy" command
     * to the remote host node "node" with the same source and destination
     * locations given by "src".
     * It will call SystemWrite_continue() to check if it can modify
     * srvm by itself or not.
     * <p>
     * To avoid mysterious bugs, this method should be implemented only
     * by Rac Class. No other class can use SRVM interfaces.
     * All Rac services that can be used by other classes should be
     * implemented as public class functions.
     */
    public static void srvmCopyPatchFile(String node, String src)
            throws RuntimeException {
        // Unlike the directory copy, this uses SystemWrite_continue to decide. The file lands at
        // the same path on the remote node, since src is passed as both source and destination.
        StringBuffer buff = new StringBuffer("Rac::srvmCopyPatchFile()");
        OLogger.debug(buff);

        ClusterCmd clusterCmd = getClusterCmd();
        boolean ok = true;

        // When this is false, the skip branch leaves ok at true, so the method returns normally
        // without copying.
        boolean cont = Rules.SystemWrite_continue();
        // The catch covers both SRVM exceptions and invokeOLogger failures, since
        // IllegalAccessException is also an Exception.
        try {
            if (cont) {
                buff = new StringBuffer("Rac::srvmCopyPatchFile(): copy file ");
                buff.append(src);
                buff.append(" to node \"");
                buff.append(node);
                buff.append("\"");
                OLogger.debug(buff);

                StringBuffer ts = new StringBuffer("Start srvm-copying file ");
                ts.append(src);
                ts.append(" to node ");
                ts.append(node);
                ts.append(" at ");
                ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());
                ok = clusterCmd.copyFileToNode(src, node, src);
                ts = new StringBuffer("Finish srvm-copying file ");
                ts.append(src);
                ts.append(" to node ");
                ts.append(node);
                ts.append(" at ");
                ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());

            } else {
                buff = new StringBuffer("REPORT: Rac::srvmCopyPatchFile() skips copying file ");
                buff.append(src);
                buff.append(" to node \"");
                buff.append(node);
                buff.append("\"");
                OLogger.debug(buff);
            }
        } catch (Exception e) {
            buff = new StringBuffer("Rac::srvmCopyPatchFile() fails to copy ");
            buff.append(src);
            buff.append(" to node ");
            buff.append(node);
            buff.append("\"");
            buff.append(" (Exception thrown from SRVM)");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(), e);
        }

        // A false result from copyFileToNode, with no exception, still fails the call as a
        // RuntimeException.
        if (!ok) {
            buff = new StringBuffer("Rac::srvmCopyPatchFile() fails to copy ");
            buff.append(src);
            buff.append(" to node ");
            buff.append(node);
            buff.append("\"");
            buff.append(" (no exception thrown from SRVM)");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
    }

    /**
     * This function will run srvm "copy" command
     * from "source" src to the remote host node "node" and copy to "destination" dst.
     * It will call SystemWrite_continue() to check if it can modify
     * srvm by itself or not.
     * <p>
     * To avoid mysterious bugs, this method should be implemented only
     * by Rac Class. No other class can use SRVM interfaces.
     * All Rac services that can be used by other classes should be
     * implemented as public class functions.
     */
    public static void srvmCopyPatchFile(String node, String src, String dst)
            throws RuntimeException {
        // Same flow as the two-argument overload, except the file is written to dst on the remote
        // node instead of the source path.
        StringBuffer buff = new StringBuffer("Rac::srvmCopyPatchFile()");
        OLogger.debug(buff);

        ClusterCmd clusterCmd = getClusterCmd();
        boolean ok = true;

        boolean cont = Rules.SystemWrite_continue();
        try {
            if (cont) {
                buff = new StringBuffer("Rac::srvmCopyPatchFile(): copy file ");
                buff.append(src);
                buff.append(" to node \"");
                buff.append(node);
                buff.append("\"");
                buff.append(" from ");
                buff.append(src);
                buff.append(" to ");
                buff.append(dst);
                OLogger.debug(buff);

                StringBuffer ts = new StringBuffer("Start srvm-copying file ");
                ts.append(src);
                ts.append(" to node ");
                ts.append(node);
                ts.append(" as ");
                ts.append(dst);
                ts.append(" at ");
                ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());

                // Argument order is source path, target node, destination path.
                ok = clusterCmd.copyFileToNode(src, node, dst);

                ts = new StringBuffer("Finish srvm-copying file ");
                ts.append(src);
                ts.append(" to node ");
                ts.append(node);
                ts.append(" as ");
                ts.append(dst);
                ts.append(" at ");
                ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());

            } else {
                buff = new StringBuffer("REPORT: Rac::srvmCopyPatchFile() skips copying file ");
                buff.append(src);
                buff.append(" to node \"");
                buff.append(node);
                buff.append("\"");
                OLogger.debug(buff);
            }
        } catch (Exception e) {
            buff = new StringBuffer("Rac::srvmCopyPatchFile() fails to copy ");
            buff.append(src);
            buff.append(" to node ");
            buff.append(node);
            buff.append("\"");
            buff.append(" (Exception thrown from SRVM)");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(), e);
        }

        if (!ok) {
            buff = new StringBuffer("Rac::srvmCopyPatchFile() fails to copy ");
            buff.append(src);
            buff.append(" to node ");
            buff.append(node);
            buff.append("\"");
            buff.append(" (no exception thrown from SRVM)");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
    }

    /**
     * Run remote node execution on the remote host node "node".
     * It will call SystemWrite_continue() to check if it can modify
     * oracle home by itself or not.
     * <p>
     * To avoid mysterious bugs, this method should be implemented only
     * by Rac Class. No other class can use SRVM interfaces.
     * All Rac services that can be used by other classes should be
     * implemented as public class functions.
     */
    public static void srvmRunRemoteCommand(String node, String remoteCmd)
            throws RuntimeException {
        // Runs the command with an empty environment array.
        srvmRunRemoteCommand(node, remoteCmd, new String[0]);
    }

    /**
     * Runs the command on the node with the given "NAME=value" entries as its environment.
     */
    public static void srvmRunRemoteCommand(String node, String remoteCmd, String[] env)
            throws RuntimeException {
        // This initial message is kept when the command runs and SRVM returns false, because buff
        // is only reassigned in the skip branch and the catch. The error then reads:
        // Rac::srvmRunRemoteCommand(): invoke "cmd" on node "n", failed (no Exception thrown from
        // SRVM).
        StringBuffer buff = null;
        buff = new StringBuffer("Rac::srvmRunRemoteCommand(): invoke \"");
        buff.append(remoteCmd);
        buff.append("\" on node \"");
        buff.append(node);
        buff.append("\"");
        OLogger.debug(buff);

        // Make sure objects initialized
        ClusterCmd clusterCmd = getClusterCmd();
        boolean ok = true;
        // When SystemWrite_continue is false, the command is not run and ok stays true, so the
        // method returns normally.
        boolean cont = Rules.SystemWrite_continue();


        // The command runs with no extra arguments.
        String[] args = new String[0];
        // runCmd takes an array of nodes, so the target node is wrapped in a one-element list.
        String[] nodeList = new String[1];
        nodeList[0] = node;

        try {
            if (cont) {
                StringBuffer ts = new StringBuffer("Start Cluster command ");
                ts.append(remoteCmd);
                ts.append(" on node ");
                ts.append(node);
                ts.append(" at ");
                ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());
                OLogger.printlnOnLog(ts.toString());

                // The command gets no arguments and the caller's environment entries, and runs on
                // the one node in nodeList.
                ok = clusterCmd.runCmd(remoteCmd, args, env, nodeList);
                ts = new StringBuffer("Finish Cluster command ");
                ts.append(remoteCmd);
                ts.append(" on node ");
                ts.append(node);
                ts.append(" at ");
                ts.append(OPatchACL.invokeOLogger(new Rac(), "getCurrentTimeString", null).toString());
                OLogger.printlnOnLog(ts.toString());

            } else {
                buff = new StringBuffer("REPORT: Rac::srvmRunRemoteCommand() skips invoking remote command");

                OLogger.debug(buff);
            }
        } catch (Exception e) {
            // The SRVM error message is appended to the text, and the exception is kept as the
            // cause.
            buff = new StringBuffer("Invocation of command \"" + remoteCmd + "\"");
            buff.append("on node \"" + node + "\", failed:");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(), e);
        }

        if (!ok) {
            buff.append(", failed (no Exception thrown from SRVM)");
            throw new RuntimeException(buff.toString());
        }
    }


    /**
     * getInstance()
     * <p>
     * Accessor method for the singleton object. When recalc is true,
     * the cached RAC type is discarded and detected again.
     */
    public static RacType getInstance(IIPMReadServices readServices, boolean recalc) {
        // Clearing the cache makes the one-argument overload run full detection. The -local and
        // inventory-not-loaded checks still come first and return NO_RAC whatever the cache held.
        if (recalc) {
            racType = null;
        }

        return getInstance(readServices);
    }

    /**
     * getInstance()
     * <p>
     * Accessor method for the singleton object. Lightly checks
     * inventory to determine whether or not the session contains
     * an already established RAC type.
     */
    public static RacType getInstance(IIPMReadServices readServices) {
        // The -local flag and an unloaded inventory are checked before the cache, so in those
        // cases the cache is overwritten with NO_RAC even after an earlier detection. Full
        // detection runs only while the cache is null. Every outcome is stored in the static
        // racType before it is returned, so later calls reuse it.
        StringBuffer buff = new StringBuffer("Rac::getInstance()");
        OLogger.debug(buff);

        boolean isLocal = OPatchEnv.isLocal();
        if (isLocal) {
            buff.append(", -local specified, do not detect RAC, assume it is a single system.");
            OLogger.debug(buff);
            // The diagnostic code is set on the shared NO_RAC constant, so every holder of NO_RAC
            // now reports LOCAL_FLAG_REQUESTED.
            racType = RacType.NO_RAC;
            racType.setRacDiagCode(RacDiagCode.LOCAL_FLAG_REQUESTED);
            return racType;
        }


        if (!readServices.isInventoryLoaded()) {
            buff = new StringBuffer(" Inventory is NULL, set racType to NO_RAC");
            OLogger.debug(buff);
            racType = RacType.NO_RAC;
            racType.setRacDiagCode(RacDiagCode.NON_CLUSTER_ORACLE_HOME);

            return racType;
        }

        // Detection below runs only once per cache lifetime; getInstance(readServices, true)
        // forces it again.
        if (racType == null) {
            buff = new StringBuffer(" initializing racType");
            OLogger.debug(buff);

            // sharedness becomes "true" only in the clusterware branch below, when isCFS reports a
            // shared home, and is combined with the later CFS check.
            String[] clusterNodes = new String[0];
            String sharedness = "false";

            String oracleHomePath = "";
            oracleHomePath = readServices.getLocation();

            // For the desired home, nodes come from user input or from the clusterware. For any
            // other home they come from getClusterNodes, which reads the simulated list or the
            // inventory.
            if (readServices.isDesiredHome()) {
                String curWorkDir = System.getProperty("OPatch.RUNNING_DIR");
                if (curWorkDir == null || curWorkDir.equals("")) {
                    curWorkDir = oracleHomePath + File.separator + "OPatch";
                }
                String[] supplied_nodes = OPatchEnv.getUserSuppliedNodes();
                // With user-supplied nodes, the prerequisite check must pass, and then the
                // supplied list is used as the remote nodes as given. The local node is left empty
                // and no subset or subtraction checks run.
                if (OPatchEnv.isUserSuppliedNodes()) {
                    PrereqResult resObj =
                            PrereqAPI.checkSuppliedNodesApplicable(oracleHomePath);

                    // A failed prerequisite sets error code 17 and aborts detection with
                    // PrereqFailedException, leaving the cache unchanged.
                    if (resObj.getResult() ==
                            PrereqResult.ExecuteStatus.FAILED) {
                        buff = new StringBuffer("Prerequisite check \"CheckSuppliedNodesApplicable\" failed.");
                        buff.append(resObj.toString());
                        OLogger.println(buff.toString());
                        OPatchStateManagerFactory.getInstance().setErrorCode(17);
                        throw new PrereqFailedException("Prerequisite check \"CheckSuppliedNodesApplicable\" failed.");
                    }

                    boolean cfs = false;
                    // Without the user's -cfs flag, SRVM is asked whether the home is shared, with
                    // an empty local node name.
                    if (OPatchEnv.isUserSuppliedCFS() == false) {
                        cfs = isCFS(oracleHomePath,
                                supplied_nodes,
                                "");
                    } else {
                        // User trusted that this is a CFS
                        cfs = true;
                    }

                    if (cfs) {
                        buff = new StringBuffer(" CFS detected, set racType to SHARED_MULTIPLE_NODE");
                        OLogger.debug(buff);
                        racType = RacType.SHARED_MULTIPLE_NODE;
                        racType.setRacDiagCode(RacDiagCode.SHARED_ORACLE_HOME);
                        racType.setLocalNode("");
                        racType.setRemoteNodes(supplied_nodes);
                        return racType;
                    } else {
                        buff = new StringBuffer(" Certify this  racType as MULTIPLE_NODES");
                        OLogger.debug(buff);
                        racType = RacType.MULTIPLE_NODE;
                        racType.setRacDiagCode(RacDiagCode.CAN_PROPAGATE_ORACLE_HOME);
                        racType.setLocalNode("");
                        racType.setRemoteNodes(supplied_nodes);
                        dumpList(supplied_nodes,
                                "Certified RAC, nodes to be patched (excluding local node) are:");
                        return racType;
                    }
                }

                // A missing CRS home, or a home whose top-level components include neither
                // oracle.server nor oracle.crs, gives NO_RAC with NON_CLUSTER_ORACLE_HOME.
                if (readServices.isInventoryLoaded()) {
                    String crsHome = readServices.findCRSHomeLocation();
                    if (crsHome == null || crsHome.equals("")) {
                        buff = new StringBuffer(" No GI setup detected. There must be no RAC installation");
                        OLogger.debug(buff);
                        racType = RacType.NO_RAC;
                        racType.setRacDiagCode(RacDiagCode.NON_CLUSTER_ORACLE_HOME);
                        return racType;
                    } else {
                        buff = new StringBuffer("Crs Home is \"" + crsHome + "\"");
                        OLogger.debug(buff);
                    }

                    // Scans the top-level components and stops at the first ID that matches either
                    // oracle.server or oracle.crs.
                    InstalledComponent[] topComps = readServices.getTopLevelInstalledComponents();
                    boolean racFound = false;
                    for (int i = 0; i < topComps.length; i++) {
                        buff = new StringBuffer("comp name: ");
                        buff.append(topComps[i].getID());
                        OLogger.debug(buff);
                        if (topComps[i].getID().equals("oracle.server") ||
                                topComps[i].getID().equals("oracle.crs")
                        ) {
                            racFound = true;
                            break;
                        }
                    }
                    if (racFound == false) {
                        buff = new StringBuffer("Oracle Home is neither database home nor grid home.");
                        OLogger.debug(buff);
                        racType = RacType.NO_RAC;
                        racType.setRacDiagCode(RacDiagCode.NON_CLUSTER_ORACLE_HOME);
                        return racType;
                    }
                }

                // Any Throwable from the clusterware queries is logged and swallowed. clusterNodes
                // then keeps whatever it held, normally the empty default, and the check below
                // ends detection as NO_RAC.
                try {
                    String gridHome;
                    Crs.CrsType type;
                    boolean isStackRunning = false;

                    Crs crs = Crs.getInstance(oracleHomePath);
                    gridHome = crs.getGridHome();
                    type = crs.getCrsType();
                    // No clusterware information means NO_RAC, before the stack state is even
                    // queried.
                    if (type == Crs.CrsType.NONE) {
                        buff = new StringBuffer("No clusterware information detected. ");
                        OLogger.debug(buff);
                        racType = RacType.NO_RAC;
                        racType.setRacDiagCode(RacDiagCode.NON_CLUSTER_ORACLE_HOME);
                        return racType;
                    }
                    isStackRunning = crs.isStackRunning();

                    // Only CRS type collects nodes; any other type except NONE leaves clusterNodes
                    // empty, which results in NO_RAC below.
                    if (type == Crs.CrsType.CRS) {
                        if (isStackRunning == false) {
                            buff = new StringBuffer(" Clusterware stack is down. Can't detect nodes information. ");

                            OLogger.debug(buff);

                            // A stopped stack gives NO_RAC without changing its diagnostic code.
                            // It sets the start-command prompt only if crsctl exists under the
                            // grid home; on Windows ".exe" is added to the path checked.
                            racType = RacType.NO_RAC;
                            String crsCtlCmd =
                                    gridHome + File.separator + StringResource.CRSCTL_COMMAND;
                            if (OPatchEnv.isWindows()) {
                                crsCtlCmd = crsCtlCmd + ".exe";
                            }

                            if ((new File(crsCtlCmd)).exists()) {
                                String startCmd =
                                        gridHome + File.separator + StringResource.START_CLUSTER_COMMAND;
                                racType.setCrsDownPrompt(startCmd);
                            }
                            return racType;
                        } else {
                            // The CRS library files are loaded before the node list is requested.
                            // The shared-path check uses the first cluster node as the local node
                            // name.
                            OPatchSessionHelper.loadCRSRelatedLibFiles(oracleHomePath);
                            clusterNodes = crs.getClusterNodeList(oracleHomePath);
                            if (clusterNodes != null && clusterNodes.length > 0) {
                                sharedness = String.valueOf(isCFS(oracleHomePath, clusterNodes, clusterNodes[0]));
                            }
                        }
                    }
                } catch (Throwable e) {
                    OLogger.printlnOnLog("Exception happens in lsnodes command : \n" + e.getMessage());
                }

            } else {

                clusterNodes = getClusterNodes(readServices);
            }

            // Fewer than two nodes means there is no other node to patch. An empty or null list
            // gives NON_CLUSTER_ORACLE_HOME, and a single node gives NODE_LIST_ONE_ELEMENT.
            if (clusterNodes == null ||
                    clusterNodes.length == 0 ||
                    clusterNodes.length == 1) {
                buff = new StringBuffer(" User did not use -no_inventory, so why clusterNodes are empty?");
                OLogger.debug(buff);

                if (clusterNodes == null || clusterNodes.length == 0) {
                    buff = new StringBuffer(" clusterNodes is null or empty, set racType to NO_RAC");
                    OLogger.debug(buff);
                    racType = RacType.NO_RAC;
                    racType.setRacDiagCode(RacDiagCode.NON_CLUSTER_ORACLE_HOME);
                } else {
                    buff = new StringBuffer(" clusterNodes has only one node, set racType to NO_RAC");
                    OLogger.debug(buff);
                    racType = RacType.NO_RAC;
                    racType.setRacDiagCode(RacDiagCode.NODE_LIST_ONE_ELEMENT);
                }
                return racType;
            }

            String localNode = "";
            // From here clusterNodes has at least two entries, so getLocalNode's fallback to
            // clusterNodes[0] always has a value.
            localNode = getLocalNode(readServices, clusterNodes);

            buff = new StringBuffer("Rac::getInstance(): local node is \"");
            buff.append(localNode);
            buff.append("\"");
            OLogger.debug(buff);

            // A null or blank local node gives NO_RAC with NODE_LIST_DETECTED_PATCH_LOCAL.
            if (localNode == null || localNode.equals("")) {
                buff = new StringBuffer(" User didn't run with -no_inventory, why is localNode null or blank?");
                OLogger.debug(buff);

                buff = new StringBuffer(" Can not get localNode, set racType to NO_RAC");

                OLogger.debug(buff);
                racType = RacType.NO_RAC;
                racType.setRacDiagCode(RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL);
                return racType;
            }

            // Remote nodes are the user's -remote_nodes when given, otherwise the full cluster
            // list, which still includes the local node at this point.
            String[] remoteNodes = getRemoteNodes(clusterNodes, localNode);
            if (remoteNodes == null || remoteNodes.length == 0) {
                buff = new StringBuffer(" User didn't run with -no_inventory, why are remote nodes empty?");
                OLogger.debug(buff);

                if (remoteNodes == null || remoteNodes.length == 0) {
                    if (remoteNodes == null) {
                        buff = new StringBuffer(" remoteNodes is null, set racType to NO_RAC");
                    } else {
                        buff = new StringBuffer(" remoteNodes is empty, set racType to NO_RAC");
                    }
                    OLogger.debug(buff);
                    racType = RacType.NO_RAC;
                    racType.setRacDiagCode(RacDiagCode.NON_CLUSTER_ORACLE_HOME);
                    return racType;
                }
            }

            boolean cfs = false;
            // With -cfs, the remote list is stored without the subset check or local-node removal,
            // so it keeps the local node if the list contains it.
            if (OPatchEnv.isUserSuppliedCFS()) {
                // Since user has explicitly indicated that this is a CFS home,
                // do not do further checking
                buff = new StringBuffer(" User used -no_inventory and -remote_nodes and -cfs.  ");
                buff.append("OPatch will certify this racType as SHARED_MULTIPLE_NODE");
                buff.append(" using supplied node list, hopefully the list contains no localNode.");
                OLogger.debug(buff);
                racType = RacType.SHARED_MULTIPLE_NODE;
                racType.setRacDiagCode(RacDiagCode.SHARED_ORACLE_HOME);
                racType.setLocalNode(localNode);
                racType.setRemoteNodes(remoteNodes);
                dumpList(remoteNodes, "Certified RAC, nodes to be patched (taken from user with trust) are:");
                return racType;
            }

            // Every remote node must be in the cluster list. For example, -remote_nodes n4 on
            // cluster n1,n2,n3 fails this check and gives NO_RAC.
            boolean isSubSet = RacProcessor.subset(clusterNodes, remoteNodes);
            if (!isSubSet) {
                buff = new StringBuffer(" remoteNodes is not a sub-set of clusterNodes, set racType to NO_RAC");
                OLogger.debug(buff);

                dumpList(clusterNodes, "Cluster Nodes:");
                dumpList(remoteNodes, "Remote Nodes:");

                racType = RacType.NO_RAC;
                racType.setRacDiagCode(RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL);
                return racType;
            }

            String[] tmpList = new String[1];
            tmpList[0] = localNode;
            // Removes the local node from the remote list. For example, cluster n1,n2,n3 with
            // local n1 and no -remote_nodes gives n2,n3; remote list n1 alone gives an empty
            // result and NO_RAC below.
            String[] rNodesExcludingLocal = RacProcessor.setSubtraction(remoteNodes, tmpList);

            dumpList(rNodesExcludingLocal, "Remote nodes excluding local node:");

            if (rNodesExcludingLocal == null || rNodesExcludingLocal.length == 0) {
                buff = new StringBuffer(" cannot filter out local node from remote nodes, set racType to NO_RAC");
                OLogger.debug(buff);

                dumpList(remoteNodes, "Remote Nodes:");
                dumpList(tmpList, "Local Node:");

                racType = RacType.NO_RAC;

                racType.setRacDiagCode(RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL);
                return racType;
            }

            // A shared result from the clusterware branch is enough. Otherwise SRVM is asked again
            // with the remote list and the local node.
            if (OPatchEnv.isUserSuppliedCFS() == false) {
                cfs = Boolean.valueOf(sharedness).booleanValue() || isCFS(oracleHomePath, remoteNodes, localNode);
            } else {
                // User trusted that this is a CFS
                cfs = true;
            }

            // The stored remote list always excludes the local node in this branch. The only
            // difference between the outcomes is whether the home is shared.
            if (cfs) {
                buff = new StringBuffer(" CFS detected, set racType to SHARED_MULTIPLE_NODE");

                OLogger.debug(buff);
                racType = RacType.SHARED_MULTIPLE_NODE;
                racType.setRacDiagCode(RacDiagCode.SHARED_ORACLE_HOME);
                racType.setLocalNode(localNode);
                racType.setRemoteNodes(rNodesExcludingLocal);
                return racType;
            } else {
                buff = new StringBuffer(" Certify this  racType as MULTIPLE_NODES");

                OLogger.debug(buff);
                racType = RacType.MULTIPLE_NODE;
                racType.setRacDiagCode(RacDiagCode.CAN_PROPAGATE_ORACLE_HOME);
                racType.setLocalNode(localNode);
                racType.setRemoteNodes(rNodesExcludingLocal);
                dumpList(rNodesExcludingLocal, "Certified RAC, nodes to be patched (excluding local node) are:");
                dumpList(tmpList, "Certificed RAC, local node is:");
            }
        }

        // Reached both when the cache was already set and when detection ended as MULTIPLE_NODE,
        // since that branch does not return on its own.
        buff = new StringBuffer(" racType has been initialized, just return the cached object");
        OLogger.debug(buff);

        return racType;
    }

    /**
     * Logs the header on its own line, then each node quoted with no separator, e.g. "n1""n2". A
     * null or empty list logs the "Null list" line instead.
     */
    private static void dumpList(String[] nodes, String header) {
        StringBuffer buff = new StringBuffer(header);
        buff.append("\n");
        if (nodes != null && nodes.length != 0) {
            if (nodes.length == 0) {
                buff.append("Empty list, cannot print out content");
            } else {
                for (int i = 0; i < nodes.length; i++) {
                    String node = nodes[i];
                    buff.append("\"");
                    buff.append(node);
                    buff.append("\"");
                }
            }
        } else {
            buff.append("Null list, cannot print out content");
        }
        OLogger.debug(buff);
    }

    // Get HomePaths which are managed by Grid Infrastructure
    private static HashMap getHomeNodesMap(String oracleHomePath) {
        // Lists the configured databases, one name per line of command output, and maps each
        // database's Oracle home path to its nodes. A database whose details contain no "Oracle
        // home:" line is left out. A later database with the same home replaces an earlier entry.
        StringBuffer buff = new StringBuffer("Rac::getHomeNodesMap() ");
        OLogger.debug(buff);

        HashMap managedDBHomes = new HashMap();
        String configDB = oracleHomePath + File.separator + StringResource.CONFIG_COMMAND;
        String statusIns = oracleHomePath + File.separator + StringResource.DATABASE_STATUS_COMMAND;
        // Command failure leaves dbnames empty, and an empty map is returned.
        SystemCall.ExecReturn rt = SystemCall.runtimeExec(configDB);

        String[] dbnames = new String[0];
        if (rt.isOK()) {
            dbnames = rt.getNormalMessage().split("\n");
            buff = new StringBuffer(" Configured database name number is " + dbnames.length);
            OLogger.debug(buff);
        }
        for (int i = 0; i < dbnames.length; i++) {
            if (dbnames[i] != null && !dbnames[i].equals("")) {
                String[] nodes = new String[0];
                String cfgCmd = oracleHomePath + File.separator + StringResource.DATABASE_CONFIG_COMMAND + " -d " + dbnames[i];
                rt = SystemCall.runtimeExec(cfgCmd);
                String oracleHome = "";
                boolean isRacOne = false;
                if (rt.isOK()) {
                    String[] details = rt.getNormalMessage().split("\n");
                    buff = new StringBuffer("Detail for srvctl config databse: \n");
                    for (int j = 0; j < details.length; j++) {
                        String line = details[j];
                        buff.append(line + "\n");
                        // substring(12) and substring(5) skip exactly the "Oracle home:" and
                        // "Type:" labels. A "Candidate servers:" line counts only if it comes
                        // after the Type line that marked the database as RACOneNode.
                        if (line.startsWith("Oracle home:"))
                            oracleHome = line.substring(12).trim();
                        else if (line.startsWith("Type:") && line.substring(5).trim().equals("RACOneNode"))
                            isRacOne = true;
                        // RAC One Node homes take their nodes from the candidate servers
                        if (isRacOne) {
                            if (line.startsWith("Candidate servers:")) {
                                // substring(18) skips the "Candidate servers:" label, and the
                                // remainder is split on commas, e.g. "Candidate servers: n1,n2"
                                // gives n1 and n2.
                                nodes = line.substring(18).trim().split(",");
                            }
                        }
                    }

                    if (isRacOne) {
                        buff.append("Nodes got for Rac One Home: \n");
                        for (int j = 0; j < nodes.length; j++)
                            buff.append(nodes[j] + "\n");
                    }
                    OLogger.debug(buff);
                }

                // Nodes for other database types come from the status command instead: one node
                // per output line.
                if (isRacOne == false) {
                    String statusCmd = statusIns + " -d " + dbnames[i];
                    rt = SystemCall.runtimeExec(statusCmd);
                    if (rt.isOK()) {
                        String[] lines = rt.getNormalMessage().split("\n");
                        buff = new StringBuffer("Information for srvctl status databse: \n");
                        // There is one slot per output line, and each slot takes the last
                        // space-separated word, so a blank line yields an empty node name.
                        nodes = new String[lines.length];
                        for (int j = 0; j < lines.length; j++) {
                            buff.append(lines[j] + "\n");
                            String[] keywords = lines[j].trim().split(" ");
                            /* for example, A line looks like "Instance orcl2 is running on node node1".
                             * We retrieve and store last word as node name.
                             */
                            nodes[j] = keywords[keywords.length - 1];
                            buff.append("Node: " + nodes[j] + "\n");
                        }
                        OLogger.debug(buff);
                    }
                }
                // Homes are stored only when the config output named one; a failed status command
                // leaves nodes empty for that home.
                if (!oracleHome.equals("")) {
                    managedDBHomes.put(oracleHome, nodes);
                }
            }
        }
        return managedDBHomes;
    }

    /**
     * In simulation mode, each line of nodes.lst in the home, including blank lines, becomes a
     * node. A missing or unreadable file turns simulation off for the rest of the run and falls
     * through to the inventory. The inventory's Vector is copied as is, and any element that is
     * not a String makes the whole result an empty array.
     */
    private static String[] getClusterNodes(IIPMReadServices readServices) {
        StringBuffer buff = new StringBuffer("Rac::getClusterNodes()");
        OLogger.debug(buff);

        String[] clusterNodes = new String[0];
        String oracleHomePath;

        // set up for simulated execution with a list of nodes supplied
        // by a file called "nodes.lst" in the Oracle Home

        if (racSim) {
            oracleHomePath = readServices.getLocation();

            // see if there is a nodes.lst
            StringBuffer path = new StringBuffer(oracleHomePath);
            path.append(File.separator);
            path.append(racFile);
            File file = new File(path.toString());
            if (file.exists()) {
                buff = new StringBuffer(" Opening file \"");
                buff.append(path.toString());
                buff.append("\" to get node list, assuming local node first.");
                OLogger.verbose(new Object(), buff);

                try {
                    FileReader fr = new FileReader(file);
                    BufferedReader br = new BufferedReader(fr);

                    String entry = null;
                    ArrayList simNodes = new ArrayList();
                    while ((entry = br.readLine()) != null) {
                        simNodes.add(entry);
                    }

                    int size = simNodes.size();
                    clusterNodes = new String[size];
                    for (int i = 0; i < size; i++) {
                        clusterNodes[i] = (String) simNodes.get(i);
                    }

                    // The reader is closed only after a full read; the catch below handles read
                    // failures.
                    br.close();

                    return clusterNodes;
                } catch (IOException e) {
                    // Problem reading list of nodes.  Proceed without simulation.
                    racSim = false;
                    // After the failure, control continues to the inventory lookup below instead
                    // of returning.
                    buff = new StringBuffer(" Cannot parse the simulated node list.");
                    OLogger.verbose(new Object(), buff);
                }
            } else {
                racSim = false;
                buff = new StringBuffer(" Running in RAC simulation node but file \"");
                buff.append(path.toString());
                buff.append("\" does not exist.  RAC simulation will be turned off.");
                OLogger.verbose(new Object(), buff);
            }

        }

        buff = new StringBuffer(" calling IIPMReadServices::getNodeList()");
        OLogger.debug(buff);
        Vector vNodes = readServices.getNodeList();
        if (vNodes != null) {
            int size = vNodes.size();
            buff = new StringBuffer(" IIPMReadServices::getNodeList() returned ");
            buff.append(size);
            buff.append(" elements.");
            OLogger.debug(buff);

            // A null or empty Vector leaves the empty default, which getInstance treats as NO_RAC.
            if (size > 0) {
                clusterNodes = new String[size];
                for (int i = 0; i < size; i++) {
                    Object obj = vNodes.get(i);
                    if (!(obj instanceof String)) {
                        buff = new StringBuffer(" Error: Vector of nodes contains unknown object");
                        OLogger.debug(buff);

                        return new String[0];
                    }

                    String node = (String) obj;

                    buff = new StringBuffer(" - retrieving node ");
                    buff.append(node);
                    OLogger.debug(buff);

                    clusterNodes[i] = node;
                }
            }
        } else {
            buff = new StringBuffer(" IIPMReadServices::getNodeList() returned NULL");
            OLogger.debug(buff);
        }

        buff = new StringBuffer("RAC::getClusterNodes() returned a list of ");
        buff.append(clusterNodes.length);
        buff.append(" elements.");
        OLogger.debug(buff);
        return clusterNodes;
    }


    /**
     * Reads the whole file in 1024-byte chunks and turns each chunk into a String with the
     * platform default charset. A missing file or a read error is rethrown as a RuntimeException
     * with the original as its cause.
     */
    public static String readPatchingLevel(String patchlevelFile)
            throws RuntimeException {
        String result = "";
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(patchlevelFile));
            byte[] data = new byte[1024];
            int len;

            while ((len = bis.read(data)) != -1) {
                result = result + new String(data, 0, len);
            }
            bis.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Determines the local node: the first node under RAC simulation,
     * the user supplied -local_node, the inventory's local node, or
     * else the first cluster node.
     *
     * @return java.lang.String
     */
    private static String getLocalNode(IIPMReadServices readServices, String[] clusterNodes) {
        // Precedence: simulation, then the user's -local_node, then the inventory's local node,
        // then the first cluster node. Inventory and fallback names are lowercased; simulated and
        // user-supplied names are returned unchanged. With no cluster nodes and no other source,
        // the result is an empty string.
        StringBuffer buff = new StringBuffer("Rac::getLocalNode() with clusterNodes=");
        String nodesString = RacProcessor.getNodesString(clusterNodes);
        buff.append(nodesString);
        OLogger.debug(buff);

        String localNode = "";

        // simulation?
        if (racSim) {
            buff = new StringBuffer("   Rac Simulation is true, return 1st node as local node");
            OLogger.debug(buff);
            // The simulated list puts the local node first, and its case is kept.
            return clusterNodes[0];
        }

        if (OPatchEnv.isUserSuppliedLocalNode()) {
            buff = new StringBuffer("  user supplied -local_node, use it then: ");
            localNode = OPatchEnv.getUserSuppliedLocalNode();
            buff.append(localNode);
            OLogger.debug(buff);
            return localNode;
        }

        // invoke 10.2 OUI-specific api to get local node
        try {
            buff = new StringBuffer(" try 10.2 OUI IIPMReadServices::getLocalNode()");
            OLogger.debug(buff);
            localNode = readServices.getLocalNode();
            if (localNode != null) {
                // Lowercased, e.g. "NODE1" becomes "node1".
                return localNode.toLowerCase();
            }

            buff = new StringBuffer(" localNode returned from IIPMReadServices::getLocalNode() is NULL.  ");
            buff.append("It could be this is a pre-10.2 home or it is a shared home.");
            OLogger.debug(buff);

        } catch (Throwable t) {
            buff = new StringBuffer("  10.2 OUI IIPMReadServices::getLocalNode() throws error: ");
            buff.append(t.getMessage());
            OLogger.debug(buff);
        }

        if (clusterNodes != null && clusterNodes.length > 0) {
            buff = new StringBuffer(" try to get local node again, default to the 1st node in cluster nodes ");
            OLogger.debug(buff);
            localNode = clusterNodes[0];
        }

        return localNode.toLowerCase();
    }

    /**
     * Determines the remote nodes: all cluster nodes under RAC simulation,
     * the user supplied -remote_nodes, or else the cluster nodes.
     *
     * @return java.lang.String[]
     */
    private static String[] getRemoteNodes(String[] clusterNodes, String localNode) {
        // Under simulation it returns every cluster node, including the local one, which
        // getInstance removes later. User-supplied nodes are returned as given, but a null list,
        // an empty list or a null first entry gives an empty array. Without either, the cluster
        // list itself is returned.
        StringBuffer buff = new StringBuffer("Rac::getRemoteNodes()");
        OLogger.debug(buff);

        String[] remoteNodes = new String[0];

        // simulation?

        if (racSim) {
            return clusterNodes;
        }

        if (OPatchEnv.isUserSuppliedRemoteNodes()) {
            // user provided remote nodes using the -remote_nodes switch
            buff = new StringBuffer(" user specified -remote_nodes");
            OLogger.debug(buff);

            remoteNodes = OPatchEnv.getUserSuppliedRemoteNodes();

            if (remoteNodes == null ||
                    remoteNodes.length == 0 ||
                    remoteNodes[0] == null) {
                buff = new StringBuffer(" user specified -remote_nodes, ");
                buff.append("but the list is empty or null.  Return empty list to caller");
                OLogger.debug(buff);
                return new String[0];
            }

            buff = new StringBuffer(" user specified -remote_nodes, ");
            buff.append("there are ");
            buff.append(remoteNodes.length);
            buff.append(" nodes retrieved thru cmd. arg.");
            OLogger.debug(buff);
            dumpList(remoteNodes, "Remote Nodes given thru cmd. arg.");

            return remoteNodes;
        }

        if (remoteNodes != null &&
                remoteNodes.length > 0 &&
                (Rules.shouldCheckRACPrereq())) {
        }

        buff = new StringBuffer(" No cmd. arg. given, return clusterNodes detected as remoteNodes.");
        OLogger.debug(buff);
        remoteNodes = clusterNodes;
        return remoteNodes;
    }

    /**
     * Asks SRVM whether the Oracle Home is on a shared file system.
     * Any error during detection is logged and treated as not shared.
     */
    public static boolean isCFS(String oracleHomePath, String[] remoteNodes, String localNodeName) {

        // Returns SRVM's shared-path answer. Any Exception or Error, including a
        // NullPointerException from a null remoteNodes in the logging loop, is logged with its
        // stack trace and treated as not shared.
        StringBuffer buff = new StringBuffer("Rac::isCFS()");
        OLogger.debug(buff);
        boolean cfs = false;
        try {
            buff = new StringBuffer(" about to call SRVM Cluster::isSharedPath()");
            buff.append(" with oracleHomePath=\"");
            buff.append(oracleHomePath);
            buff.append("\", localNodeName=\"");
            buff.append(localNodeName);
            buff.append("\", remote nodes=");
            for (int i = 0; i < remoteNodes.length; i++) {
                buff.append("\"");
                buff.append(remoteNodes[i]);
                buff.append("\"");
            }

            OLogger.debug(buff);
            // The home path, remote nodes and local node name are all passed to SRVM; getInstance
            // sometimes passes an empty local node name.
            cfs = Cluster.isSharedPath(oracleHomePath, remoteNodes, localNodeName);
        } catch (Exception e) {
            buff = new StringBuffer(" Got a Exception while trying to detect shared FS: \"");
            buff.append(e.getMessage());
            buff.append("\", ignored and assume this is not a shared FS");
            OLogger.debug(buff);
            OLogger.printStackTrace(e);

        } catch (Throwable t) {
            buff = new StringBuffer(" Got unknown error while trying to detect shared FS: \"");
            buff.append(t.getMessage());
            buff.append("\", ignored and assume this is not a shared FS");
            OLogger.debug(buff);
            OLogger.printStackTrace(t);
        }

        buff = new StringBuffer("Rac::isCFS() returned ");
        buff.append(cfs);
        OLogger.debug(buff);

        return cfs;
    }

}
