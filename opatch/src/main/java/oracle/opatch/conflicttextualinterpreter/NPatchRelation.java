package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A directed relation from one patch to another. What the two share (bugs and file keys) is in
 * the definition. A relation with a composite patch on either end is a whole relation.
 */
public class NPatchRelation
{
    private IPatch from;
    private IPatch to;
    private Definition def;

    public NPatchRelation(IPatch from, IPatch to, Definition def)
    {
        this.from = from;
        this.to = to;
        // The definition is kept by reference: both directions built for one pair in
        // ConflictMapBuilder share it, and copies in NPatchRelations share it too.
        this.def = def;
    }

    public IPatch from()
    {
        return from;
    }

    public IPatch to()
    {
        return to;
    }

    public Definition getDef()
    {
        return def;
    }

    public boolean isWholeRelation()
    {
        // Two singular patches are never whole.
        return from.isComposite() || to.isComposite();
    }

    public String toString()
    {
        return from.getPatchId() + "->" + to.getPatchId();
    }

    /**
     * The bugs and file keys both ends have in common.
     */
    public static class Definition
    {
        private Collection<String> bugs = new LinkedHashSet<String>();
        private Collection<String> files = new LinkedHashSet<String>();

        public Definition(Collection<String> bugs, Collection<String> files)
        {
            // Sets drop repeated entries and keep first-seen order; a null argument leaves that
            // set empty.
            if (bugs != null)
                this.bugs.addAll(bugs);
            if (files != null)
                this.files.addAll(files);
        }

        public Collection<String> getBugs()
        {
            return bugs;
        }

        public Collection<String> getFiles()
        {
            return files;
        }
    }
}
