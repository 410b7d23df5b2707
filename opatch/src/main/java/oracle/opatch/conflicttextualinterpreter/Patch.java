/*
 * An IPatch is wrapped around a one-off entry. The patch ID and the composite flag are read from
 * the entry on each call, while prereq and overlay IDs are copied once in the constructor. Bugs,
 * files and the being-prereq and being-overlay IDs start empty and are filled by callers. The
 * active, ECPB, remove-inactive-subset and subset flags are plain mutable state that callers set
 * during conflict analysis.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import oracle.opatch.OneOffEntry;

/**
 * An IPatch built from a one-off entry. Bugs and touched file keys are added by the caller.
 */
public class Patch implements IPatch
{
    private OneOffEntry oneOff;
    /**
     * inOh is fixed at construction. OracleHomeConflictMap passes true for every installed patch
     * it builds.
     */
    private boolean inOh;
    /**
     * A patch counts as active until setInActive is called.
     */
    private boolean active = true;
    private boolean ecpb = false;
    private boolean removeInactiveSubset = false;
    private boolean subSetOfBigPi = false;
    /**
     * Nothing in this class adds to subPatches, so getSubPatches returns an empty list unless a
     * caller fills it. This matches getParent returning the patch itself.
     */
    private Collection<IPatch> subPatches = new ArrayList<IPatch>();
    /**
     * LinkedHashSet drops a repeated bug or file and keeps the order of first insertion. The bug
     * comparisons that use containsAll therefore work on distinct IDs.
     */
    private Collection<String> bugs = new LinkedHashSet<String>();
    private Collection<String> files = new LinkedHashSet<String>();
    private Collection<String> prereqs = new LinkedHashSet<String>();
    private Collection<String> overlays = new LinkedHashSet<String>();
    private Collection<String> beingPrereqs = new LinkedHashSet<String>();
    private Collection<String> beingOverlays = new LinkedHashSet<String>();

    public Patch(OneOffEntry oneOff, boolean isInOH)
    {
        this.oneOff = oneOff;
        this.inOh = isInOH;
        // A null array from the entry is treated as no prereqs; the same holds for overlays below.
        String[] ids = oneOff.getPrereqPatchIDs();
        if (ids != null) {
            for (String id : ids)
                prereqs.add(id);
        }
        ids = oneOff.getOverLayPatchIDs();
        if (ids != null) {
            for (String id : ids)
                overlays.add(id);
        }
    }

    public void addBug(String bug)
    {
        bugs.add(bug);
    }

    public void addFile(String file)
    {
        files.add(file);
    }

    public String getPatchId()
    {
        return oneOff.getID();
    }

    public OneOffEntry getOneOffEntry()
    {
        return oneOff;
    }

    public Collection<String> getBugs()
    {
        // The live set is returned, so callers that add to it change this patch.
        return bugs;
    }

    public Collection<String> getFiles()
    {
        return files;
    }

    public boolean isComposite()
    {
        return oneOff.getIsComposite();
    }

    public boolean isInOh()
    {
        return inOh;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive()
    {
        active = true;
    }

    public void setInActive()
    {
        active = false;
    }

    public boolean isECPB()
    {
        return ecpb;
    }

    public void setECPB(boolean ecpb)
    {
        this.ecpb = ecpb;
    }

    public boolean removeInactiveSubset()
    {
        return removeInactiveSubset;
    }

    public void setRemoveInactiveSubset(boolean remove)
    {
        removeInactiveSubset = remove;
    }

    public boolean isSubSetOfBigPi()
    {
        return subSetOfBigPi;
    }

    public void setSubSetOfBigPi(boolean subset)
    {
        subSetOfBigPi = subset;
    }

    /**
     * A one-off entry of a composite already carries the combined constituents, so each patch is
     * its own parent and has no separate sub-patches.
     */
    public IPatch getParent()
    {
        return this;
    }

    public Collection<IPatch> getSubPatches()
    {
        return subPatches;
    }

    public Collection<String> getPrereqsID()
    {
        return prereqs;
    }

    public Collection<String> getOverlaysID()
    {
        return overlays;
    }

    public Collection<String> getBeingPrereqsID()
    {
        return beingPrereqs;
    }

    public Collection<String> getBeingOverlaysID()
    {
        return beingOverlays;
    }

    public void addBeingPrereqID(String id)
    {
        beingPrereqs.add(id);
    }

    public void addBeingOverlayID(String id)
    {
        beingOverlays.add(id);
    }

    /**
     * Because toString gives the patch ID, a collection of patches prints as its IDs, for example
     * "[123, 456]".
     */
    public String toString()
    {
        return getPatchId();
    }
}
