/*
 * Mutable holder of one component check: the result starts null and is set later, details start
 * and stay non-null, and the component is kept only to label the toString output.
 */
package oracle.opatch;

import oracle.glcm.opatch.common.api.Result;

public class PatchComponentCheckResultImpl implements PatchComponentCheckResult
{
    private PatchComponent patchComponent;
    private Result result = null;
    private String details = "";

    public PatchComponentCheckResultImpl(PatchComponent patchComponent)
    {
        this.patchComponent = patchComponent;
    }

    public Result getResult()
    {
        return result;
    }

    public void setResult(Result result)
    {
        this.result = result;
    }

    public String getDetails()
    {
        return details;
    }

    public void setDetails(String details)
    {
        // Null becomes "", so toString never prints "null" for the details.
        this.details = details == null ? "" : details;
    }

    public String toString()
    {
        return patchComponent + " : " + result + " " + details;
    }
}
