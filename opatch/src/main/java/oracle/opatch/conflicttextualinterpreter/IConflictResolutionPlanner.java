package oracle.opatch.conflicttextualinterpreter;

import java.util.HashMap;
import java.util.List;

public interface IConflictResolutionPlanner
{
    /**
     * Each checked exception names one way the patch set cannot be planned; no plan is returned
     * then.
     */
    INPatchPlan plan(Configuration cfg)
        throws MultiCompositeException, PrereqNotExistException, IntraConflictException,
               MoreThanTwoPSUTrainException, InvalidPSUTrainException,
               SubsetOverlaySupersetException;

    /** The map as built, before planning. */
    IConflictMap getOrginalConflictMap();

    /** The map after planning: removed patches and their relations are gone. */
    IConflictMap getFinalConflictMap();

    /** Patch to the set of IDs of the patches that need it and are kept. */
    HashMap getDependentMap();

    List<MergePatch> getMergePatchList();
}
