package oracle.opatch.twophase;

/**
 * How the home and the incoming patches compare with what a previous phase one recorded: not
 * checked yet, the same, changed without touching what was recorded, or different.
 */
public enum TwoPhaseMatchType
{
    NONE,
    SAME,
    NOCOLLISION,
    /**
     * checkphaseonestatus prints this value as "(DIFFERENT)".
     */
    DIFFERENT
}
