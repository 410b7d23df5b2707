/*
 * Adds four patch lists to the status and details of a PrereqResult, filled either from PrereqSet
 * values through update or from arrays through the setters. A null set or array is stored as an
 * empty array. toString prints only the lists that have entries.
 */
package oracle.opatch.opatchprereq;

import oracle.opatch.OneOffEntry;

/**
 * Result of a conflict check: the status and details of a PrereqResult, plus the patches that can
 * be applied now, the patches in conflict (to be merged into one patch), the patches not needed
 * and the patches of the home to roll back.
 */
public class ConflictOutput extends PrereqResult
{
    /**
     * Each list starts as an empty array, so the getters and toString work before update or a
     * setter runs.
     */
    private OneOffEntry[] patchesThatCanGoNow = new OneOffEntry[0];
    private OneOffEntry[] patchesToBeMerged = new OneOffEntry[0];
    private OneOffEntry[] patchesNotNeeded = new OneOffEntry[0];
    private OneOffEntry[] patchesThatNeedToBeRollback = new OneOffEntry[0];

    public ConflictOutput()
    {
        super();
    }

    /**
     * The rollback list is not touched here, so it keeps its previous value (an empty array on a
     * fresh object).
     */
    protected void update(PrereqSet canGoNow, PrereqSet toBeMerged, PrereqSet notNeeded)
    {
        patchesThatCanGoNow = elements(canGoNow);
        patchesToBeMerged = elements(toBeMerged);
        patchesNotNeeded = elements(notNeeded);
    }

    protected void update(PrereqSet canGoNow, PrereqSet toBeMerged, PrereqSet notNeeded,
                          PrereqSet toBeRollback)
    {
        // The three shared lists are set by the three-set form first; only the rollback list is
        // extra.
        update(canGoNow, toBeMerged, notNeeded);
        patchesThatNeedToBeRollback = elements(toBeRollback);
    }

    private static OneOffEntry[] elements(PrereqSet set)
    {
        // A missing set becomes an empty list rather than null.
        return (set == null) ? new OneOffEntry[0] : set.getAllElements();
    }

    public OneOffEntry[] getListOfPatchesThatCanGoNow()
    {
        return patchesThatCanGoNow;
    }

    public OneOffEntry[] getListOfPatchesToBeMerged()
    {
        return patchesToBeMerged;
    }

    public OneOffEntry[] getListOfPatchesNotNeeded()
    {
        return patchesNotNeeded;
    }

    public OneOffEntry[] getListOfPatchesThatNeedToBeRollback()
    {
        return patchesThatNeedToBeRollback;
    }

    protected void setListOfPatchesThatCanGoNow(OneOffEntry[] oneOffs)
    {
        patchesThatCanGoNow = (oneOffs == null) ? new OneOffEntry[0] : oneOffs;
    }

    protected void setListOfPatchesToBeMerged(OneOffEntry[] oneOffs)
    {
        patchesToBeMerged = (oneOffs == null) ? new OneOffEntry[0] : oneOffs;
    }

    protected void setListOfPatchesNotNeeded(OneOffEntry[] oneOffs)
    {
        patchesNotNeeded = (oneOffs == null) ? new OneOffEntry[0] : oneOffs;
    }

    protected void setListOfPatchesThatNeedToBeRollback(OneOffEntry[] oneOffs)
    {
        patchesThatNeedToBeRollback = (oneOffs == null) ? new OneOffEntry[0] : oneOffs;
    }

    /**
     * Example: if the patches to merge have IDs 111 and 222 and every other list is empty, the
     * result is the PrereqResult text followed by "\nFollowing patches have conflicts and need to
     * be merged: 111, 222".
     */
    public String toString()
    {
        StringBuffer buff = new StringBuffer(super.toString());
        append(buff, "Following patches can be applied now: ", patchesThatCanGoNow);
        append(buff, "Following patches have conflicts and need to be merged: ", patchesToBeMerged);
        append(buff, "Following patches are not needed: ", patchesNotNeeded);
        append(buff, "Following patches need to be rolled back: ", patchesThatNeedToBeRollback);
        return buff.toString();
    }

    private static void append(StringBuffer buff, String title, OneOffEntry[] oneOffs)
    {
        // An empty list prints neither a title nor a line break.
        if (oneOffs.length == 0)
            return;
        buff.append("\n").append(title);
        for (int i = 0; i < oneOffs.length; i++) {
            // The separator goes before every ID except the first, so the list has no trailing
            // comma.
            if (i > 0)
                buff.append(", ");
            buff.append(oneOffs[i].getID());
        }
    }
}
