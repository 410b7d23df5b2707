/*
 * Wraps a Platform of a patch and shows it through the wrapped object's own toString.
 */
package oracle.opatch.opatchsdk;

import oracle.opatch.Platform;

/**
 * A platform a patch supports.
 */
public class OPatchPlatform
{
    private Platform platform;

    protected OPatchPlatform(Platform platform)
    {
        this.platform = platform;
    }

    @Override
    public String toString()
    {
        return platform.toString();
    }
}
