package oracle.opatch.opatchutil;

import oracle.opatch.ApplySession;

/**
 * "opatch util verify -ph <patch>": checks that the patch's files and inventory entry are in the
 * Oracle home as the patch put them.
 */
public class VerifyPatch
{
    private VerifyPatch()
    {
    }

    /**
     * Returns what ApplySession.verify returns, and any exception it throws reaches the caller
     * unchanged.
     */
    public static boolean verify(String oracleHomePath, String patchLoc) throws Exception
    {
        return ApplySession.verify(oracleHomePath, patchLoc);
    }
}
