package oracle.opatch.opatchprereq;

import java.util.ArrayList;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

/**
 * An ordered set of one-off entries (no entry twice, by OneOffEntry.equals). The element
 * operations change this set; the set operations taking another PrereqSet return a new set and
 * leave both operands as they are.
 */
public class PrereqSet
{
    private ArrayList<OneOffEntry> elements = new ArrayList<OneOffEntry>();

    public PrereqSet()
    {
    }

    public PrereqSet(OneOffEntry[] oneOffs)
    {
        if (oneOffs != null) {
            for (OneOffEntry oneOff : oneOffs)
                add(oneOff);
        }
    }

    public void add(OneOffEntry oneOff)
    {
        // A null is ignored, and an entry equal to one already held is not added again, so the
        // first one keeps its place. Each add scans the whole list.
        if (oneOff != null && !elements.contains(oneOff))
            elements.add(oneOff);
    }

    /** Union: the elements of this set, then those of the other set not in this one. */
    public PrereqSet add(PrereqSet other)
    {
        // The result starts from a copied array, so this set's own list is left unchanged.
        PrereqSet result = new PrereqSet(getAllElements());
        if (other != null) {
            for (OneOffEntry oneOff : other.elements)
                result.add(oneOff);
        }
        return result;
    }

    public void delete(OneOffEntry oneOff)
    {
        elements.remove(oneOff);
    }

    /**
     * An int argument selects this overload and removes by position. An index out of range throws.
     */
    public void delete(int index)
    {
        elements.remove(index);
    }

    /** Removes the elements whose ID is one of the given IDs. */
    public void delete(String[] patchIDs)
    {
        if (patchIDs == null)
            return;
        for (String id : patchIDs) {
            // Walking backward keeps the indices of the elements not yet visited stable while
            // removing.
            for (int i = elements.size() - 1; i >= 0; i--) {
                if (elements.get(i).getID().equals(id))
                    elements.remove(i);
            }
        }
    }

    /** Difference: the elements of this set that are not in the other set. */
    public PrereqSet delete(PrereqSet other)
    {
        PrereqSet result = new PrereqSet();
        for (OneOffEntry oneOff : elements) {
            if (other == null || !other.contains(oneOff))
                result.add(oneOff);
        }
        return result;
    }

    /** Keeps only the elements that are also in the other set. */
    public void retain(PrereqSet other)
    {
        // A null other empties this set, as an intersection with nothing.
        if (other == null)
            elements.clear();
        else
            elements.retainAll(other.elements);
    }

    public boolean contains(OneOffEntry oneOff)
    {
        return elements.contains(oneOff);
    }

    public OneOffEntry getElement(int index)
    {
        return elements.get(index);
    }

    public OneOffEntry[] getAllElements()
    {
        return elements.toArray(new OneOffEntry[elements.size()]);
    }

    public int size()
    {
        return elements.size();
    }

    /** Writes the IDs of the set, after a title, to the log. */
    public void print(String title)
    {
        StringBuffer buff = new StringBuffer(title);
        buff.append(": ").append(toString());
        OLogger.debug(buff);
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        // For IDs 101 and 102 this gives "101, 102". An empty set gives "".
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0)
                buff.append(", ");
            buff.append(elements.get(i).getID());
        }
        return buff.toString();
    }
}
