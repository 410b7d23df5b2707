package oracle.opatch;

import java.io.File;

import oracle.opatch.opatchlogger.OLogger;

/**
 * One step of an operation, as the state manager shows and tracks it: a name, its place in the
 * operation (order 0 is the step before anything changes), whether it is listed before the
 * operation starts (mandatory) or after the checks (optional), the exit code it stands for and
 * the code of the error met in it.
 */
public class OPatchState
{
    /** Nothing of the home is touched in this step. */
    public static final int NON_CHANGE_ORDER = 0;

    /** What the step does, shown next to its name; "{0}" is replaced by the Oracle Home. */
    protected String associatedMessage;
    protected String stateName;
    protected int stateOrder;
    protected boolean mandatory;
    protected boolean visible;
    /**
     * Starts true, so a state counts as taking place until a setPresent override decides
     * otherwise.
     */
    protected boolean present = true;
    protected int baseErrorCode;
    protected int currentErrorCode;
    protected int defaultLogLevel = OLogger.INFO;

    public OPatchState(String stateName, int stateOrder, boolean mandatory, boolean visible,
                       int baseErrorCode, String associatedMessage)
    {
        this.stateName = stateName;
        this.stateOrder = stateOrder;
        this.mandatory = mandatory;
        this.visible = visible;
        this.baseErrorCode = baseErrorCode;
        // The current code starts at the base code, so getCurrentErrorCode returns the base until
        // a step sets another.
        this.currentErrorCode = baseErrorCode;
        this.associatedMessage = associatedMessage;
    }

    public String getStateName()
    {
        return stateName;
    }

    public int getStateOrder()
    {
        return stateOrder;
    }

    public boolean isMandatory()
    {
        return mandatory;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public boolean isPresent()
    {
        return present;
    }

    /**
     * Works out whether the step takes place for these patches. By default it always does;
     * script and SQL steps only when the patches have them.
     */
    public void setPresent(PatchObject[] patchObjects)
    {
        present = true;
    }

    public int getDefaultLogLevel()
    {
        return defaultLogLevel;
    }

    public int getBaseErrorCode()
    {
        return baseErrorCode;
    }

    public int getCurrentErrorCode()
    {
        return currentErrorCode;
    }

    public void setCurrentErrorCode(int errorCode)
    {
        currentErrorCode = errorCode;
    }

    public String getStateAssociatedMessage(String oracleHomePath, PatchObject[] patchObjects)
    {
        // Every "{0}" is replaced, and a null home leaves an empty string in its place;
        // associatedMessage itself must not be null here.
        return associatedMessage.replace("{0}", oracleHomePath == null ? "" : oracleHomePath);
    }

    /**
     * True when one of the patches has the custom script or file that the given path function
     * names, e.g. custom/scripts/pre.
     */
    protected static boolean anyPatchHasFile(PatchObject[] patchObjects, int which)
    {
        if (patchObjects == null)
            return false;
        for (int i = 0; i < patchObjects.length; i++)
        {
            PatchObject po = patchObjects[i];
            // Patches without a location are skipped rather than failing the whole check.
            if (po == null || po.getPatchLocation() == null)
                continue;
            String loc = po.getPatchLocation();
            String path;
            // Any value other than INIT_SCRIPT or PRE_SCRIPT selects the post script path.
            if (which == INIT_SCRIPT)
                path = PatchObject.getInitScriptFilePath(loc);
            else if (which == PRE_SCRIPT)
                path = PatchObject.getPreScriptFilePath(loc);
            else
                path = PatchObject.getPostScriptFilePath(loc);
            // Only existence is tested, so a directory at that path also counts.
            if (path != null && new File(path).exists())
                return true;
        }
        return false;
    }

    /**
     * Values for the which argument of anyPatchHasFile.
     */
    protected static final int INIT_SCRIPT = 0;
    protected static final int PRE_SCRIPT = 1;
    protected static final int POST_SCRIPT = 2;
}
