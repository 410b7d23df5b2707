package oracle.opatch.opatchsdk;

/**
 * Mode of a snowball patching session of an OPatchTarget.
 */
public enum OPatchSnowballPatchingMode
{
}
