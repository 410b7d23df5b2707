package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;

/**
 * The patches being applied (pi), the patches in the home (poh) and the relations of each.
 */
public interface IConflictMap
{
    Collection<IPatch> getPi();

    Collection<IPatch> getPoh();

    NPatchRelations getRelations(IPatch patch);

    /** Every patch of the map (pi or poh) with this ID. */
    Collection<IPatch> getPatches(String patchId);

    /**
     * This drops the patch only; ConflictMapUtil.delete also removes the links other patches hold
     * to it.
     */
    void remove(IPatch patch);

    IConflictMap copy();
}
