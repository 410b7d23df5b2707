package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A patch that conflicts with other patches whose bugs it only partly fixes: it has to be rebuilt
 * to supersede them, with the bugs it misses.
 */
public class MergePatch
{
    private IPatch supersetPatch;
    private Collection<IPatch> toMergePatch = new ArrayList<IPatch>();
    private Collection<String> bugs = new LinkedHashSet<String>();

    public MergePatch(IPatch supersetPatch)
    {
        this.supersetPatch = supersetPatch;
    }

    /** Adds a patch to supersede, with the bugs of it that the superset patch does not fix. */
    public void addToMergePatch(IPatch patch)
    {
        // A repeated patch keeps one entry, and the bug set ignores repeats too.
        if (!toMergePatch.contains(patch))
            toMergePatch.add(patch);
        for (String bug : patch.getBugs()) {
            if (!supersetPatch.getBugs().contains(bug))
                bugs.add(bug);
        }
    }

    public boolean needMerge()
    {
        // A superset with bugs {1,2} and a merged patch with {2} give no bugs, so no merge is
        // needed.
        return !toMergePatch.isEmpty() && !bugs.isEmpty();
    }

    public IPatch getSupersetPatch()
    {
        return supersetPatch;
    }

    public Collection<IPatch> getToMergePatch()
    {
        return toMergePatch;
    }

    public Collection<String> getBugs()
    {
        return bugs;
    }
}
