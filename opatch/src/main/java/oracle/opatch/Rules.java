package oracle.opatch;

/**
 * The rule book of the sessions: each rule answers one question from the session options
 * and the state of the patches involved.
 */
public class Rules
{
    /**
     * How a patch is carried out over the nodes of a cluster.
     */
    public enum RacPatchOrder
    {
        /** Only the local node is patched. */
        LOCAL,
        /** All nodes are shut down and patched together. */
        ALL_NODES,
        /** Nodes are patched one after another while the others keep running. */
        ROLLING,
        /** The local node and a chosen first set, then the rest. */
        MIN_DOWN_TIME
    }

    /**
     * Reading the inventory changes nothing, so even a report run reads it.
     */
    public static boolean OUIRead_continue()
    {
        return true;
    }

    /**
     * A report run (-report) only shows what would be done: no inventory update.
     */
    public static boolean OUIWrite_continue()
    {
        return !OPatchEnv.isReport();
    }

    /**
     * A report run (-report) only shows what would be done: no file of the system changes.
     */
    public static boolean SystemWrite_continue()
    {
        return !OPatchEnv.isReport();
    }

    public static RacPatchOrder getRacPatchOrder(Rac.RacType racType, boolean local, boolean rolling,
                                                 boolean minDowntime, boolean allNode, boolean silent)
    {
        RacPatchOrder order;
        // No cluster, an unknown type or -local always wins. Then all nodes beats min downtime,
        // which beats rolling. With none set, all nodes are patched. So rolling and allNode
        // together give ALL_NODES.
        if (racType == null || racType == Rac.RacType.NO_RAC || local)
            order = RacPatchOrder.LOCAL;
        else if (allNode)
            order = RacPatchOrder.ALL_NODES;
        else if (minDowntime)
            order = RacPatchOrder.MIN_DOWN_TIME;
        else if (rolling)
            order = RacPatchOrder.ROLLING;
        else
            order = RacPatchOrder.ALL_NODES;

        // The log line records every input, silent included, although silent does not change the
        // order chosen.
        StringBuffer buff = new StringBuffer("Rules::getRacPatchOrder() racType=");
        buff.append(racType);
        buff.append(", local=").append(local);
        buff.append(", rolling=").append(rolling);
        buff.append(", minDowntime=").append(minDowntime);
        buff.append(", allNode=").append(allNode);
        buff.append(", silent=").append(silent);
        buff.append(" -> ").append(order);
        oracle.opatch.opatchlogger.OLogger.debug(buff);
        return order;
    }

    /**
     * Online patches are built with mkpatch on Unix; on Windows they come ready built.
     */
    public static boolean isMkPatchRequired()
    {
        return !OPatchEnv.isWindows();
    }

    public static boolean shouldCheckRACPrereq()
    {
        // Cluster prerequisites are checked unless the session is local.
        return !OPatchEnv.isLocal();
    }

    /**
     * After a failed pre or post script the user decides; a silent run stops.
     */
    public static boolean shouldContinueInCaseOfPrePostError(String question)
    {
        // A null or empty question still asks, with an empty prompt, and the answer defaults to
        // No.
        if (question == null || question.equals(""))
            return OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer());
        return OPatchEnv.proceedWithOperationDefaultNo(question);
    }

    /**
     * False when the answer is given by -force together with -silent.
     */
    public static boolean shouldCreateProductByForceSilent()
    {
        // Only the pair stops it: -force alone or -silent alone still gives true.
        return !(OPatchEnv.isForce() && OPatchEnv.isSilent());
    }

    /**
     * False when the session is silent, so that nobody can be asked.
     */
    public static boolean shouldCreateProductBySilent()
    {
        return !OPatchEnv.isSilent();
    }

    /**
     * OCM is configured through the middleware home when the tool runs in one.
     */
    public static boolean shouldDoMiddlewareHomeOCM()
    {
        return OPatchEnv.isBeaHome();
    }

    /**
     * With -no_bug_superset a patch whose bugs cover those of an installed patch is an error.
     */
    public static boolean shouldErrorOnBugSuperset()
    {
        return OPatchEnv.isNoBugSuperset();
    }

    public static boolean shouldErrorOnConflict(OneOffEntry newEntry, OneOffEntry oldEntry, String oracleHomePath)
    {
        // Decided by the session option alone: when conflicts are ignored, no conflict is an
        // error.
        return !OPatchEnv.isIgnoreConflict();
    }

    public static boolean shouldErrorOnConflictAmongPatches(OneOffEntry newEntry, OneOffEntry otherEntry,
                                                            String oracleHomePath)
    {
        // Same rule as for a conflict with an installed patch.
        return !OPatchEnv.isIgnoreConflict();
    }

    /**
     * With -force an error that would stop the session is reported and the session goes on.
     */
    public static boolean shouldIgnoreErrorToContinue()
    {
        return OPatchEnv.isForce();
    }

    /**
     * Every incoming patch is compared with the installed ones and with each other.
     */
    public static boolean shouldMergedOneOffsInHand(String oracleHomePath)
    {
        return true;
    }

    /**
     * A non rolling patch cannot be taken out of one node of a cluster alone, since the nodes
     * would then run different code.
     */
    public static boolean shouldNotSupportAutoRollback(Rac.RacType racType, PatchObject patchObject)
    {
        // Outside a cluster there are no other nodes, so auto rollback is always allowed. A null
        // patch object is allowed too.
        if (racType == null || racType == Rac.RacType.NO_RAC)
            return false;
        return OPatchEnv.isLocal() && patchObject != null && !patchObject.isRolling();
    }

    /**
     * With -force conflicting patches are rolled back without asking.
     */
    public static boolean shouldPromptInCaseOfConflict(String oracleHomePath)
    {
        return !OPatchEnv.isForce();
    }

    /**
     * A patch is read from the inventory unless a patch location was given for it: the location
     * stands for a patch only when its ID is the one ID given with -id (with several IDs, napply
     * sets the location of each patch it applies in turn). The location is
     * looked at only then, as reading it checks it (a rolled back patch's location is gone).
     * In a composite rollback the location is the active constituent's only: the constituents
     * are read from the inventory.
     */
    public static boolean shouldReadPatchFromInv(String patchID)
    {
        // IDs are tested first, so the ID list is only read when IDs were given. With -id 101 and
        // a location, patch 101 is read from the location. With -id 101,102, or for patch 102, it
        // is read from the inventory.
        if (!OPatchEnv.isUserSuppliedPatchIDs() || OPatchEnv.isCompositeRollback()
            || OPatchEnv.getUserSuppliedPatchIDs().length > 1
            || !java.util.Arrays.asList(OPatchEnv.getUserSuppliedPatchIDs()).contains(patchID))
            return true;
        // A missing or empty location falls back to the inventory.
        String loc = OPatchEnv.getPatchloc();
        return loc == null || loc.equals("");
    }

    /**
     * fuser is looked for when there are executables to check, not on Windows, and not when
     * OPatch.NO_FUSER is true.
     */
    public static boolean shouldSearchOrInvokeFuser(String[] executables)
    {
        // Nothing to check means no fuser run at all.
        if (executables == null || executables.length == 0)
            return false;
        if (OPatchEnv.isWindows())
            return false;
        // Boolean.valueOf is true only for "true" in any case. An unset or other value keeps fuser
        // on.
        return !Boolean.valueOf(System.getProperty("OPatch.NO_FUSER")).booleanValue();
    }

    /**
     * The checksums of a patch already inside the home are only read when checksums are asked for
     * or "lspatches -verify" compares them with the files.
     */
    public static boolean shouldSkipLoadChecksumXmlForOHPatches()
    {
        return !OPatchEnv.isPatchChecksum() && !OPatchEnv.isLsp_Verified();
    }

    /**
     * Patches that the new patch replaces are rolled back as part of the apply.
     */
    public static boolean shouldSwitchONAutoRollback(String oracleHomePath)
    {
        return true;
    }

    /**
     * Rolling back a patch whose SQL was run is an error unless -force is given.
     */
    public static boolean shouldTryToErrorOutOnRunSql()
    {
        return !OPatchEnv.isForce();
    }

    /**
     * The backup before the change may take long for a patch with actions.
     */
    public static boolean shouldWarnAboutBackupForRestoreDelay(int nActions)
    {
        // Zero actions (or a negative count) means no backup delay worth a warning.
        return nActions > 0;
    }

    public static boolean shouldWarnAboutBackupForRollbackDelay(int nActions)
    {
        return nActions > 0;
    }

    /**
     * The remote nodes must be relinked by hand when the patch has make commands for them.
     */
    public static boolean shouldWarnAboutRemoteRelink(String oracleHomePath, PatchObject patchObject)
    {
        if (patchObject == null)
            return false;
        // An empty list means the patch has no make commands for remote nodes.
        return !patchObject.getListOfMakeCmdsOnRemoteNodes(oracleHomePath).equals("");
    }

    // lspatches: which steps the options select

    /**
     * -id with -verify: check that the installed patch is intact.
     */
    public static boolean shouldVerifyPatchExist(boolean specifiedID, boolean specifiedLoc, boolean required,
                                                 boolean bugs, boolean verify, boolean queryFile)
    {
        // -required and -bugs never change which step runs. -qfile turns off every step but the
        // file query, so -id -verify -qfile only queries the file.
        return specifiedID && !specifiedLoc && verify && !queryFile;
    }

    /**
     * Without a patch location, -verify or -qfile: list the installed patches.
     */
    public static boolean printInstalledPatchInfo(boolean specifiedID, boolean specifiedLoc, boolean required,
                                                  boolean bugs, boolean verify, boolean queryFile)
    {
        // The ID does not matter here: with or without -id, installed patches are listed.
        return !specifiedLoc && !verify && !queryFile;
    }

    /**
     * A patch location without -verify: show the staged patch (with -required, what it needs).
     */
    public static boolean printStagedPatchInfo(boolean specifiedID, boolean specifiedLoc, boolean required,
                                               boolean bugs, boolean verify, boolean queryFile)
    {
        // With -qfile the staged patch is not shown even when a location is given.
        return specifiedLoc && !verify && !queryFile;
    }

    /**
     * -qfile: find the patch a file of the home belongs to.
     */
    public static boolean shouldQueryFile(boolean specifiedID, boolean specifiedLoc, boolean required,
                                          boolean bugs, boolean verify, boolean queryFile)
    {
        return queryFile;
    }

    /**
     * A patch location with -verify: check that the staged patch is installed intact.
     */
    public static boolean verifyStagedPatch(boolean specifiedID, boolean specifiedLoc, boolean required,
                                            boolean bugs, boolean verify, boolean queryFile)
    {
        return specifiedLoc && verify && !queryFile;
    }

    /**
     * With -no_relink the make actions are not run; they are marked failed so that the user is
     * told to run them.
     */
    public static boolean shouldSetMakeActionFailed(MakeAction makeAction, boolean noLink)
    {
        // Only the -no_relink flag decides; every make action is marked the same way.
        return noLink;
    }
}
