package oracle.opatch.twophase;

/**
 * The operations two-phase patching supports.
 */
public enum TwoPhaseOperations
{
    /**
     * These match the commands napply and nrollback and the record files nrollback.key and
     * napply.key.
     */
    NAPPLY,
    NROLLBACK
}
