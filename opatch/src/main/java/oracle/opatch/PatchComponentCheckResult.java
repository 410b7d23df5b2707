package oracle.opatch;

import oracle.glcm.opatch.common.api.Result;

/**
 * The outcome of checking one component of a patch against the home, with its details.
 */
public interface PatchComponentCheckResult
{
    public Result getResult();

    public void setResult(Result result);

    public String getDetails();

    /**
     * PatchComponentCheckResultImpl stores a null argument as an empty string, so its getDetails
     * never returns null.
     */
    public void setDetails(String details);
}
