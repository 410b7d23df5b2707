package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;

/**
 * ConflictMapBuilder relates every pair across both collections, pis and pohs alike.
 */
public interface IConflictMapBuilder
{
    /** Relations among the patches being applied only. */
    IConflictMap build(Collection<IPatch> pis);

    /** Relations among the patches being applied and against the patches in the home. */
    IConflictMap build(Collection<IPatch> pis, Collection<IPatch> pohs);
}
