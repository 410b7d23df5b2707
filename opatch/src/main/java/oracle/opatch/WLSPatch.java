package oracle.opatch;

/**
 * A WebLogic patch that must (or may) be in the home before a patch is applied. It is marked
 * missing when the home does not have it.
 */
public class WLSPatch
{
    private String patchID;
    private boolean required;
    /**
     * Starts false; only setMissing changes it.
     */
    private boolean missing = false;

    /**
     * required tells a patch that must be in the home from one that may be.
     */
    public WLSPatch(String patchID, boolean required)
    {
        this.patchID = patchID;
        this.required = required;
    }

    public String getPatchID()
    {
        return patchID;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isMissing()
    {
        return missing;
    }

    public void setMissing(boolean missing)
    {
        this.missing = missing;
    }
}
