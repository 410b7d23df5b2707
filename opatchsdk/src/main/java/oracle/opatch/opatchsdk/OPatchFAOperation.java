package oracle.opatch.opatchsdk;

/**
 * The operations that OPatch runs for the FA/FMW automation actions of a
 * patch.
 */
public enum OPatchFAOperation
{
    PREREQ_DEPLOY,
    DEPLOY,
    /**
     * The only operation the JEE lifecycle action's doPrereq passes on to the client; every other
     * value fails there.
     */
    PREREQ_JEE_LIFECYCLE,
    JEE_SERVER_START,
    JEE_SERVER_STOP
}
