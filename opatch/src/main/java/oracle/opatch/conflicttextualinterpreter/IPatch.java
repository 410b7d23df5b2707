package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;

import oracle.opatch.OneOffEntry;

/**
 * One patch as the conflict interpreter sees it: its bugs, the file keys it touches, its
 * prereq/overlay links and its state (in the home or not, active or not).
 */
public interface IPatch
{
    String getPatchId();

    OneOffEntry getOneOffEntry();

    Collection<String> getBugs();

    Collection<String> getFiles();

    boolean isComposite();

    boolean isInOh();

    boolean isActive();

    void setActive();

    void setInActive();

    boolean isECPB();

    void setECPB(boolean ecpb);

    /**
     * LocalConflictResolution sets this in place of setInActive when auto rollback of subsets is
     * on.
     */
    boolean removeInactiveSubset();

    void setRemoveInactiveSubset(boolean remove);

    boolean isSubSetOfBigPi();

    void setSubSetOfBigPi(boolean subset);

    IPatch getParent();

    Collection<IPatch> getSubPatches();

    /** IDs of the patches this patch needs. */
    Collection<String> getPrereqsID();

    /** IDs of the patches this patch overlays. */
    Collection<String> getOverlaysID();

    /** IDs of the patches that need this patch. */
    Collection<String> getBeingPrereqsID();

    /** IDs of the patches that overlay this patch. */
    Collection<String> getBeingOverlaysID();

    /**
     * ConflictMapBuilder calls these on the needed or overlaid patch with the other patch's ID, on
     * every build.
     */
    void addBeingPrereqID(String id);

    void addBeingOverlayID(String id);
}
