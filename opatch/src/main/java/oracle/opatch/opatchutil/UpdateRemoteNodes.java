/*
 * Drives two kinds of util command on a cluster home. process gathers the listing files and the
 * optional make file from UtilEnv and hands them, with the remote node list, to a single
 * RacSrvm.updateRemoteNodes call. enableOnlinePatch and disableOnlinePatch pass the patch's online
 * (hot) patch actions through updateInstances. Enabling also records the instance properties in
 * the online property file once the instances are updated.
 */
package oracle.opatch.opatchutil;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchObject;
import oracle.opatch.RacSrvm;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch util updateremotenodes": brings the remote nodes of the cluster in line with the local
 * node, with the listing files -fp, -dp (files and directories to copy), -fr, -dr (files and
 * directories to remove) and the patch's make file (-ps). Also turns the online (hot) patch
 * actions of a patch on or off in the running database instances.
 */
public class UpdateRemoteNodes
{
    private UpdateRemoteNodes()
    {
    }

    public static void process(String oracleHomePath) throws RuntimeException
    {
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        // With no remote node, nothing is sent and the command returns with a note.
        if (nodes.length == 0) {
            OLogger.println("This Oracle Home has no remote node to update.");
            return;
        }
        String makeFile = "";
        String cookedPatchID = UtilEnv.getTimeStampedPatchID();
        // The make file is looked up only when -ps gave the time-stamped patch ID; a null lookup
        // and a missing -ps both leave an empty string.
        if (cookedPatchID != null && !cookedPatchID.equals("")) {
            makeFile = OPatchEnv.getManualMakeFile(oracleHomePath, cookedPatchID);
            if (makeFile == null) {
                makeFile = "";
            }
        }
        String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
        // The listing file paths from the command line are passed through unchanged, with empty
        // strings for options not given, and no patch objects are passed.
        RacSrvm.updateRemoteNodes(oracleHomePath, nodes, false, false, false,
                                  UtilEnv.getFilesToPropagate(),
                                  UtilEnv.getDirectoriesToPropagate(),
                                  UtilEnv.getFilesToRemove(),
                                  UtilEnv.getDirectoriesToRemove(),
                                  makeFile, "", patchStorage,
                                  new PatchObject[0], new PatchObject[0],
                                  OPatchEnv.getLocalNode(), true, true);
        OLogger.println("Remote node(s) " + NodeUtil.nodesString(nodes) + " updated.");
    }

    public static void enableOnlinePatch(String oracleHomePath, PatchObject patchObject) throws RuntimeException
    {
        // The property file is written only after every online action has updated the instances
        // without error.
        updateInstances(oracleHomePath, patchObject, true);
        // Records the SIDs as an online napply does: disable reads them.
        if (!OPatchEnv.setupOnlinePropertyFile(oracleHomePath)) {
            throw new RuntimeException("Unable to setup online patch properties file.");
        }
        OPatchSessionHelper.setOnlinePropertyToFile(oracleHomePath, OPatchEnv.getLocalNode(), patchObject.getPatchID());
    }

    public static void disableOnlinePatch(String oracleHomePath, PatchObject patchObject) throws RuntimeException
    {
        // Disabling only updates the instances; the property file is left as it is.
        updateInstances(oracleHomePath, patchObject, false);
    }

    private static void updateInstances(String oracleHomePath, PatchObject patchObject, boolean enable)
    {
        PatchAction[] actions = patchObject.getAllActions();
        int count = 0;
        for (int i = 0; actions != null && i < actions.length; i++) {
            // Only online patch actions are processed; the patch's other actions are passed over.
            if (!(actions[i] instanceof hotpatchAction)) {
                continue;
            }
            hotpatchAction hp = (hotpatchAction) actions[i];
            // Apply mode enables the patch in the instances, and rollback mode disables it.
            int mode = enable ? hp.APPLY_MODE : hp.ROLLBACK_MODE;
            // The first failing action ends the loop with an exception, so later actions are not
            // attempted.
            if (!hp.updateDBInstances(oracleHomePath, mode)) {
                throw new RuntimeException("Failed to " + (enable ? "enable" : "disable") + " online patch "
                                           + patchObject.getPatchID() + " (" + hp.getHotPatchName()
                                           + ") in the database instance(s).");
            }
            count++;
        }
        // A patch with no online action is an error even though nothing failed, so the success
        // message prints only after at least one action ran.
        if (count == 0) {
            throw new RuntimeException("Patch " + patchObject.getPatchID() + " has no online patch action.");
        }
        OLogger.println("Online patch " + patchObject.getPatchID() + " is "
                        + (enable ? "enabled" : "disabled") + " in the database instance(s).");
    }
}
