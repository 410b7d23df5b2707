/*
 * Runs the cluster (RAC) prerequisite checks for one Oracle home and returns each outcome as a
 * PrereqResult marked PASSED, FAILED or NOT_EXECUTED, with text or exception details. Each public
 * check follows the same path. It opens read services for the home through PrereqSession, asks
 * Rac.getInstance for the cluster type and logs it, then branches on that type. The checks cover a
 * registered CRS home, liveness of the remote nodes, running a remote command, and copying a test
 * file to the remote nodes and removing it again. The copy check first calls the private helper,
 * which writes a test file and a listing file into patch storage that the RacSrvm calls then read.
 */
package oracle.opatch.opatchprereq;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.PrereqSession;
import oracle.opatch.ROSessionException;
import oracle.opatch.RWSessionException;
import oracle.opatch.Rac;
import oracle.opatch.RacSrvm;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.NoSuchNodeException;
import oracle.ops.mgmt.cluster.RemoteFileOperationException;

/**
 * Static-only holder for the RAC prereq checks; the private constructor keeps it from being
 * instantiated, and no state is shared between calls.
 */
public class RacPrereqAPI {
    /**
     * Constructor
     */
    private RacPrereqAPI() {
    }

    /**
     * If CRS home is absent the prereq would fail.
     * @param oracleHomePath
     * @return PrereqResult
     */
    public static PrereqResult checkForCRSHomeIfRAC(String oracleHomePath) {
        // This one result object is filled and returned on every path. Each path sets its status
        // explicitly before returning.
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff =
            new StringBuffer("RacPrereqAPI::checkForCRSHomeIfRAC()");
        OLogger.debug(buff);

        try {
            buff = new StringBuffer("Setting up an OUI Session.");
            OLogger.debug(buff);

            // Read services for the given home feed both the RAC detection and the CRS lookup
            // below. ROSessionException and RWSessionException raised during setup end in the
            // NOT_EXECUTED handlers at the bottom.
            IIPMReadServices readServices =
                PrereqSession.getReadServices(oracleHomePath);
            Rac.RacType racType = null;
            // This inner catch only covers RAC detection. A RuntimeException there stops the check
            // at once as NOT_EXECUTED, with the exception kept as a detail.
            try {
                racType = Rac.getInstance(readServices);
            } catch (RuntimeException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured");
                OLogger.printStackTrace(e);
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }
            // If getInstance returned null, the NullPointerException thrown here would reach the
            // outer RuntimeException handler and also yield NOT_EXECUTED.
            buff = new StringBuffer(racType.getDetail());
            OLogger.debug(buff);

            // Writes the full RAC summary built from the read services to the log file only, not
            // to the console.
            String toString = Rac.toString(readServices);
            buff = new StringBuffer(toString);
            OLogger.printlnOnLog(buff.toString());

            // Every RAC type other than NO_RAC requires a CRS home to be registered in the central
            // inventory.
            if (racType != Rac.RacType.NO_RAC) {
                // A registered CRS home means PASSED, and its name is logged. Without one the
                // check is FAILED, and the detail text suggests -local_node so the user can name
                // the local node explicitly.
                if (readServices.isCRSHomePresent()) {
                    String crsHomeName = readServices.findCRSHomeName();
                    buff = new StringBuffer("CRS Home: ");
                    buff.append(crsHomeName);
                    OLogger.printlnOnLog(buff.toString());

                    buff = new StringBuffer("\nFound a CRS Home : ");
                    buff.append(crsHomeName);
                    OLogger.verbose(OPatchSession.PREREQ, buff);
                    resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                    return resObj;
                } else {
                    buff =
                  new StringBuffer("\nNo CRS Home is registered with the " +
                                    "given Central Inventory");
                    buff.append("\n Use -local_node <nodename> while " +
                                "invoking OPatch to specify which node to be " +
                                "taken as Local node.");
                    OLogger.printlnOnLog(buff.toString());
                    OLogger.verbose(OPatchSession.PREREQ, buff);
                    resObj.addDetail(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    return resObj;
                }
            } else {
                // NO_RAC combined with diag code NODE_LIST_DETECTED_PATCH_LOCAL means node
                // detection went wrong rather than that this is a single-instance home. The check
                // is therefore reported as NOT_EXECUTED with a list of likely causes, not as
                // PASSED.
                if (racType == Rac.RacType.NO_RAC &&
                    racType.getRacDiagCode() ==
                    Rac.RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL) {
                    buff =
                  new StringBuffer("\nOPatch found issues in detecting the " +
                                    "local node and remote_nodes. ");
                    buff.append("This could be because of one or more of the " +
                                "following:\n");
                    buff.append("   a) Problems with the clusterware " +
                                "detection.\n");
                    buff.append("   b) Problems getting the local node " +
                                "name.\n");
                    buff.append("   c) Problems getting the remote node " +
                                "names.\n");
                    buff.append("   d) Values passed to -local_node or " +
                                "-remote_nodes options are not valid.\n");
                    buff.append("Please check the setup and run " +
                                "'opatch lsinventory' to get the node names.\n");
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    resObj.addDetail(buff.toString());
                    return resObj;
                } else {
                    // A plain NO_RAC home has no CRS requirement, so it passes. The message goes
                    // to the console through println.
                    buff = new StringBuffer("Not a RAC setup.");
                    OLogger.println(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                    return resObj;
                }
            }
        } catch (ROSessionException e) {
            // All four handlers give the same NOT_EXECUTED result and differ only in the log
            // prefix. The order matters: the specific session exceptions come first, then
            // RuntimeException, then Throwable as the catch-all.
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("ROSessionException occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (RWSessionException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("RWSessionException occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (RuntimeException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("Exception occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (Throwable t) {
            // Throwable also catches Errors and any checked exception not handled above, so a
            // problem during setup comes back as a result instead of escaping to the caller.
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(t);
            buff = new StringBuffer("Exception occured");
            OLogger.printStackTrace(t);
            buff.append(t.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        }
    }

    /**
     * Checks for number of remote nodes in the RAC setup
     * and checks if all the nodes are alive or not.
     * @param oracleHomePath
     * @return PrereqResult object
     */
    public static PrereqResult checkRACNodeList(String oracleHomePath) {
        // The status stays unset until a branch decides it. The block after the try turns any
        // status that is not FAILED into PASSED.
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff =
            new StringBuffer("RacPrereqAPI::checkRACNodeList()");
        OLogger.debug(buff);

        try {
            buff = new StringBuffer("Setting up an OUI Session.");
            OLogger.debug(buff);

            IIPMReadServices readServices =
                PrereqSession.getReadServices(oracleHomePath);
            Rac.RacType racType = null;
            try {
                racType = Rac.getInstance(readServices);
            } catch (RuntimeException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured");
                OLogger.printStackTrace(e);
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }
            buff = new StringBuffer(racType.getDetail());
            OLogger.debug(buff);

            String toString = Rac.toString(readServices);
            buff = new StringBuffer(toString);
            OLogger.printlnOnLog(buff.toString());


                // The detection-failure case is tested before the type branches, so a broken node
                // list never reaches the liveness probe.
                if (racType == Rac.RacType.NO_RAC &&
                    racType.getRacDiagCode() ==
                    Rac.RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL) {
                    buff =
                  new StringBuffer("\nOPatch found issues in detecting the " +
                                    "local node and remote_nodes. ");
                    buff.append("This could be because of one or more of the " +
                                "following:\n");
                    buff.append("   a) Problems with the clusterware " +
                                "detection.\n");
                    buff.append("   b) Problems getting the local node " +
                                "name.\n");
                    buff.append("   c) Problems getting the remote node " +
                                "names.\n");
                    buff.append("   d) Values passed to -local_node or " +
                                "-remote_nodes options are not valid.\n");
                    buff.append("Please check the setup and run " +
                                "'opatch lsinventory' to get the node names.\n");
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    resObj.addDetail(buff.toString());
                    return resObj;
                }

            // Only MULTIPLE_NODE homes are probed. A type that is neither MULTIPLE_NODE nor NO_RAC
            // skips both branches, reaches the final block and passes.
            if (racType == Rac.RacType.MULTIPLE_NODE) {

                String localNode = racType.getLocalNode();
                String[] nodes = racType.getRemoteNodes();

                // For local node n1 and remotes {n2, n3}, the verbose line is "\nLocal Node :
                // n1\nRemote Nodes : n2   n3   ".
                buff = new StringBuffer("\nLocal Node : " + localNode);
                if (nodes != null) {
                    buff.append("\nRemote Nodes : ");
                    for (int i = 0; i < nodes.length; i++) {
                        buff.append(nodes[i]);
                        buff.append("   ");
                    }
                }
                OLogger.verbose(OPatchSession.PREREQ, buff);

                // A null or empty remote list leaves nothing to probe, so the check passes right
                // away.
                if (nodes == null || nodes.length <= 0) {
                    buff = new StringBuffer("\nThere is no remote node.");
                    OLogger.verbose(OPatchSession.PREREQ, buff);
                    resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                    return resObj;
                }

                // This list is filled only in the RemoteFileOperationException path, from the
                // nodes whose status is 0.
                ArrayList aliveNodes = new ArrayList();

                // The timeout is passed to ClusterCmd.areNodesAlive unchanged; its unit is
                // whatever that call defines.
                int timeout = 100;

                try {
                    // The return value is ignored. A normal return is treated as all nodes alive,
                    // and per-node failures arrive through RemoteFileOperationException.
                    new ClusterCmd().areNodesAlive(nodes, timeout, null);
                } catch (ClusterException e) {
                    // A ClusterException means the probe itself could not be carried out. The
                    // check is therefore NOT_EXECUTED rather than FAILED.
                    resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                    resObj.addDetail(e);
                    buff = new StringBuffer("Exception occured");
                    OLogger.printStackTrace(e);
                    buff.append(e.getMessage());
                    OLogger.printlnOnLog(buff.toString());
                    return resObj;
                } catch (RemoteFileOperationException e) {
                    // Once per-node statuses exist, the check is FAILED even if every node reports
                    // 0. Status 0 counts as alive, and statuses 1 and 2 both add "Not Alive". Any
                    // other status code adds no detail for that node.
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    for (int i = 0; i < nodes.length; i++) {
                        try {
                            switch (e.getStatus(nodes[i])) {
                                case 0:
                                    aliveNodes.add(nodes[i]);
                                    break;
                                case 1:
                                    resObj.addDetail("Not Alive : " + nodes[i]);
                                    break;
                                case 2:
                                    resObj.addDetail("Not Alive : " + nodes[i]);
                                    break;
                            }
                        } catch (NoSuchNodeException nsne) {
                            // A node the exception has no status for is reported as nonexistent,
                            // and the loop goes on with the next node.
                            resObj.addDetail("Node does not exist : " + nodes[i]);
                        }
                    }
                }

                // For example, with nodes {n2, n3, n4} where only n3 reports status 1, the details
                // are "Not Alive : n3" followed by "Alive Remote Nodes are: n2,n4".
                if (resObj.getResult() ==
                    PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer("Alive Remote Nodes are: ");
                    for (int nodeIter = 0; nodeIter < aliveNodes.size();
                         nodeIter++) {
                        buff.append((String)aliveNodes.get(nodeIter));
                        // A comma goes only between entries, so the last name has no trailing
                        // separator.
                        if ((nodeIter + 1) != aliveNodes.size())
                            buff.append(",");
                    }

                    OLogger.printlnOnLog(buff.toString());
                    resObj.addDetail(buff.toString());
                } else {
                    // Without a per-node failure report, every remote node is listed as alive.
                    buff = new StringBuffer("Alive Remote Nodes are: ");
                    for (int nodeIter = 0; nodeIter < nodes.length;
                         nodeIter++) {
                        buff.append(nodes[nodeIter]);
                        if ((nodeIter + 1) != nodes.length)
                            buff.append(",");
                    }
                    OLogger.printlnOnLog(buff.toString());
                    resObj.addDetail(buff.toString());
                }


            } else if (racType == Rac.RacType.NO_RAC) {
                // A plain NO_RAC home has no remote nodes to check, so it passes at once.
                OLogger.println("Not a RAC setup.");
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                return resObj;

            }
        } catch (ROSessionException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("ROSessionException occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (RWSessionException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("RWSessionException occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (RuntimeException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("Exception occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(t);
            buff = new StringBuffer("Exception occured");
            OLogger.printStackTrace(t);
            buff.append(t.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        }

        // Reached after a MULTIPLE_NODE probe, or for a RAC type with no branch of its own. Any
        // status other than FAILED, including the still-unset one, becomes PASSED with the "all
        // nodes alive" message.
        if(resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {

            buff = new StringBuffer("\nAll nodes are alive and reachable");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        }

        return resObj;
    }

    /**
     * Verfies "date" command is invocable on remote nodes
     * 
     * @param oracleHomePath
     * @return
     */
    public static PrereqResult checkRemoteCommandInvocable(String oracleHomePath) {
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff =
            new StringBuffer("RacPrereqAPI::checkRemoteCommandInvocable()");
        OLogger.debug(buff);

        try {
            // Unlike the two checks above, this one logs the session setup at verbose level under
            // PREREQ rather than at debug.
            buff = new StringBuffer("\nSetting up an OUI Session.");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            IIPMReadServices readServices =
                PrereqSession.getReadServices(oracleHomePath);
            Rac.RacType racType = null;
            try {
                racType = Rac.getInstance(readServices);
            } catch (RuntimeException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured");
                OLogger.printStackTrace(e);
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }
            buff = new StringBuffer(racType.getDetail());
            OLogger.debug(buff);

            String toString = Rac.toString(readServices);
            buff = new StringBuffer(toString);
            OLogger.printlnOnLog(buff.toString());

            // Same detection-failure rule as the other checks: a NO_RAC result carrying this diag
            // code ends the check as NOT_EXECUTED.
            if (racType == Rac.RacType.NO_RAC &&
                racType.getRacDiagCode() ==
                Rac.RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL) {
                buff =
              new StringBuffer("\nOPatch found issues in detecting the " +
                                "local node and remote_nodes. ");
                buff.append("This could be because of one or more of the " +
                            "following:\n");
                buff.append("   a) Problems with the clusterware detection." +
                            "\n");
                buff.append("   b) Problems getting the local node name.\n");
                buff.append("   c) Problems getting the remote node names.\n");
                buff.append("   d) Values passed to -local_node or " +
                            "-remote_nodes options are not valid.\n");
                buff.append("Please check the setup and run 'opatch " +
                            "lsinventory' to get the node names.\n");
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(buff.toString());
                return resObj;
            }

            if (racType == Rac.RacType.MULTIPLE_NODE) {

                String localNode = racType.getLocalNode();
                String[] nodes = racType.getRemoteNodes();

                buff = new StringBuffer("\nLocal Node : " + localNode);
                if (nodes != null) {
                    buff.append("\nRemote Nodes : ");
                    for (int i = 0; i < nodes.length; i++) {
                        buff.append(nodes[i]);
                        buff.append("   ");
                    }
                }
                OLogger.verbose(OPatchSession.PREREQ, buff);

                // A null or empty remote list means nothing can be invoked remotely, so the check
                // passes.
                if (nodes == null || nodes.length <= 0) {
                    buff = new StringBuffer("\nThere is no remote Node.");
                    OLogger.verbose(OPatchSession.PREREQ, buff);
                    resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                    return resObj;
                }

                String remoteCmd = "date"; // UNIX Specific
                // The loop does not stop at the first failure, so every node is tried and each
                // failing node adds its own detail. For example, if n2 succeeds and n3 throws, the
                // result is FAILED with one detail for n3.
                for (int nodeIter = 0; nodeIter < nodes.length; nodeIter++) {
                    try {
                        Rac.srvmRunRemoteCommand(nodes[nodeIter], remoteCmd);
                    } catch (RuntimeException e) {
                        // Only the exception message is kept as a detail. No stack trace is
                        // printed in this handler, unlike the outer handlers.
                        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                        resObj.addDetail(e.getMessage());
                        buff = new StringBuffer("Exception occured");
                        buff.append(e.getMessage());
                        OLogger.printlnOnLog(buff.toString());
                    }
                }

            } else if (racType == Rac.RacType.NO_RAC) {
                OLogger.println("Not a RAC setup.");
                resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                return resObj;
            }
        } catch (ROSessionException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("ROSessionException occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (RWSessionException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("RWSessionException occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (RuntimeException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("Exception occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(t);
            buff = new StringBuffer("Exception occured");
            OLogger.printStackTrace(t);
            buff.append(t.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        }

        // Reached when no node failed, or for a RAC type with no branch of its own. Both cases end
        // as PASSED with the success message.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
            buff =
              new StringBuffer("\n\"date\" command was executed successfully " +
                                "on all the remote nodes.");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        }
        return resObj;
    }

    /**
     * Checks that a test file can be copied to and removed from the
     * remote nodes.
     *
     * @param oracleHomePath
     * @return
     */
    public static PrereqResult checkRemoteCopyAndRemove(String oracleHomePath) {
        PrereqResult resObj = new PrereqResult();

        StringBuffer buff =
            new StringBuffer("RacPrereqAPI::checkRemoteCopyAndRemove()");
        OLogger.debug(buff);

        // Declared outside the try because the branches that use it run after the try has closed.
        Rac.RacType racType = null;
        // This try covers only session setup and RAC detection. Everything after it is guarded
        // only by its own local try blocks, so an exception outside those is not turned into a
        // result here.
        try {
            buff = new StringBuffer("\nSetting up an OUI Session.");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            IIPMReadServices readServices =
                PrereqSession.getReadServices(oracleHomePath);

            try {
                racType = Rac.getInstance(readServices);
            } catch (RuntimeException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Exception occured");
                OLogger.printStackTrace(e);
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }
            buff = new StringBuffer(racType.getDetail());
            OLogger.debug(buff);
            String toString = Rac.toString(readServices);
            buff = new StringBuffer(toString);
            OLogger.printlnOnLog(buff.toString());

        } catch (ROSessionException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("ROSessionException occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (RWSessionException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("RWSessionException occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (RuntimeException e) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(e);
            buff = new StringBuffer("Exception occured");
            OLogger.printStackTrace(e);
            buff.append(e.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        } catch (Throwable t) {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(t);
            buff = new StringBuffer("Exception occured");
            OLogger.printStackTrace(t);
            buff.append(t.getMessage());
            OLogger.printlnOnLog(buff.toString());
            return resObj;
        }

        // Same detection-failure rule as the other checks: a NO_RAC result carrying this diag code
        // ends the check as NOT_EXECUTED before any file is created.
        if (racType == Rac.RacType.NO_RAC &&
            racType.getRacDiagCode() ==
            Rac.RacDiagCode.NODE_LIST_DETECTED_PATCH_LOCAL) {
            buff =
          new StringBuffer("\nOPatch found issues in detecting the " +
                            "local node and remote_nodes. ");
            buff.append("This could be because of one or more of the " +
                        "following:\n");
            buff.append("   a) Problems with the clusterware detection.\n");
            buff.append("   b) Problems getting the local node name.\n");
            buff.append("   c) Problems getting the remote node names.\n");
            buff.append("   d) Values passed to -local_node or -remote_nodes " +
                        "options are not valid.\n");
            buff.append("Please check the setup and run 'opatch lsinventory' " +
                        "to get the node names.\n");
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            resObj.addDetail(buff.toString());
            return resObj;
        }

        if (racType == Rac.RacType.MULTIPLE_NODE) {

            // Only the remote node list is needed here. It is passed unchanged to both RacSrvm
            // calls.
            String[] nodes = racType.getRemoteNodes();

            // The listing file, the copy record and the remove record all live in this patch
            // storage directory. The directory is created below if it is missing.
            String ohPatchStorage =
                OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);

            // If directory does not exist make one 
            File f = new File(ohPatchStorage);

            // If mkdirs fails, the check is FAILED and returns before any file is written.
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    buff = new StringBuffer("Unable to create");
                    buff.append(ohPatchStorage);
                    OLogger.printlnOnLog(buff.toString());
                    resObj.addDetail(buff.toString());
                    return resObj;
                }
            }

            // Creat a listing file
            String listingFile = ohPatchStorage + File.separator +
                "prereq_files_propogation_list.txt";
            // To log the copying info
            String finalCopyFile = ohPatchStorage + File.separator +
                "prereq_copy_instantiated.txt";
            // To log the removing info
            String finalRemoveFile = ohPatchStorage + File.separator +
                "prereq_remove_instantiated.txt";


            // The helper has to run before propagation because RacSrvm reads the listing file it
            // writes. A false return means FAILED, while an IOException means NOT_EXECUTED.
            try {
                if (!createAndPopulateListingFile(oracleHomePath,
                                                  ohPatchStorage, listingFile)) {
                    buff =
                      new StringBuffer("Files were not created to do remote " +
                                        "copy/remove.");
                    OLogger.printlnOnLog(buff.toString());
                    resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                    resObj.addDetail(buff.toString());
                    return resObj;
                }
            } catch (IOException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
                resObj.addDetail(e);
                buff = new StringBuffer("Creation of listing and actual " +
                                         "files failed");
                buff.append("Exception occured: ");
                OLogger.printStackTrace(e);
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }


            // Copies the files named in the listing file to every remote node and records the copy
            // in finalCopyFile. A RuntimeException here means FAILED, and removal is never
            // attempted.
            try {
                RacSrvm.propagateListedFilesToNodes(oracleHomePath, nodes,
                                                    listingFile, finalCopyFile);
            } catch (RuntimeException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(e);
                buff = new StringBuffer("File propogation failed.");
                buff.append("Exception occured: ");
                OLogger.printStackTrace(e);
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }

            buff = new StringBuffer("\nFile has been propogated successfully");
            OLogger.verbose(OPatchSession.PREREQ, buff);

            // Removal uses the same listing file, so it targets exactly the files that were
            // propagated. It must run after a successful copy and records its work in
            // finalRemoveFile.
            try {
                RacSrvm.removeListedFilesOnNodes(oracleHomePath, nodes,
                                                 listingFile, finalRemoveFile);
            } catch (RuntimeException e) {
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
                resObj.addDetail(e);
                buff = new StringBuffer("Remote file delete failed.");
                buff.append("Exception occured: ");
                OLogger.printStackTrace(e);
                buff.append(e.getMessage());
                OLogger.printlnOnLog(buff.toString());
                return resObj;
            }

            buff =
              new StringBuffer("\nFile has been removed successfully on " +
                                "remote nodes.");
            OLogger.verbose(OPatchSession.PREREQ, buff);

        } else if (racType == Rac.RacType.NO_RAC) {
            // A plain NO_RAC home has no remote nodes to copy to, so it passes without creating
            // any files.
            OLogger.println("Not a RAC setup.");
            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            return resObj;
        }

        // Reached after a successful copy and remove, or for a RAC type with no branch of its own.
        // Both cases pass.
        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        OLogger.debug(new StringBuffer("Prereq checkRemoteCopyAndRemove Passed."));
        return resObj;
    }

    /**
     * Creates a temp file, populates it and create and listing file
     * 
     * @param oracleHomePath
     * @param ohPatchStorage
     * @param listingFile
     * @return
     * @throws IOException
     */
    private static boolean createAndPopulateListingFile(String oracleHomePath,
                                                        String ohPatchStorage,
                                                        String listingFile) throws IOException {

        // Create a temporary file 
        String actualFileToPropogate =
            ohPatchStorage + File.separator + "prereq_testing.txt";
        // The test file sits directly in the patch storage directory under a fixed name, so every
        // run reuses the same path.
        File f = new File(actualFileToPropogate);
        // A leftover copy is deleted first because createNewFile returns false for an existing
        // file. If that delete fails, the method returns false and the caller reports FAILED.
        if (f.exists()) {
            f.delete();
        }
        try {
            if (!f.createNewFile())
                return false;

            // The content only needs to exist so that propagation has something to copy.
            // FileWriter writes it in the platform default charset.
            BufferedWriter bw = new BufferedWriter(new FileWriter(f));
            // Write something in the file
            StringBuffer buff =
                new StringBuffer("This is a temporary file, created as \n");
            buff.append("a part of prereq checks, to check file propogation\n");
            buff.append("to remote nodes.\n");
            // Writing the range 0 to buff.length() writes the whole three-line message.
            bw.write(buff.toString(), 0, buff.length());
            bw.close();
        } catch (IOException e) {
            // An IOException is passed on unchanged. The caller turns it into a NOT_EXECUTED
            // result.
            throw e;
        }

        // Create a listing file
        File fl = new File(listingFile);
        // The same delete-then-create rule applies to the listing file, so a stale listing from an
        // earlier run is replaced.
        if (fl.exists()) {
            fl.delete();
        }
        try {
            if (!fl.createNewFile())
                return false;
            BufferedWriter bw = new BufferedWriter(new FileWriter(fl));
            // write the absolute path in the file
            String fileToPropogate = oracleHomePath + File.separator +
                OPatchEnv.getPatchStorageName() + File.separator +
                "prereq_testing.txt";
            // The listing holds a single absolute path with no trailing newline. That path is
            // built from oracleHomePath and OPatchEnv.getPatchStorageName(), not from
            // ohPatchStorage, so the two paths must agree for the listed entry to be the test file
            // written above.
            bw.write(fileToPropogate, 0, fileToPropogate.length());
            bw.close();
        } catch (IOException e) {
            throw e;
        }

        // True only when both files were newly created and written without an IOException.
        return true;
    }
}
