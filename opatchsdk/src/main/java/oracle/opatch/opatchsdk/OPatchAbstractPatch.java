/*
 * Defines the abstract metadata view that concrete patch classes fill in through the abstract
 * getters, plus a toString that lists the getters' values as aligned "name = value" lines.
 * toString calls the getters in a fixed order. Of the getters it calls, only the creation time,
 * applied date and actions declare OPatchException; each of those calls is wrapped so a failure
 * shows its message on that line instead of ending the listing. The interview getters, the
 * required and optional actions and the affected components are not listed.
 */
package oracle.opatch.opatchsdk;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * The metadata of a patch as the OPatch SDK shows it: identity, flags,
 * components, actions, bugs and interview of the patch.
 */
public abstract class OPatchAbstractPatch
{
    /**
     * This getter and the required, optional and interview getters below may throw
     * OPatchException; of these, toString calls only this one and catches its failure.
     */
    public abstract OPatchAction[] getActions() throws OPatchException;

    public abstract OPatchAction[] getRequiredActions() throws OPatchException;

    public abstract OPatchAction[] getOptionalActions() throws OPatchException;

    public abstract OPatchBug[] getBugs();

    public abstract String[] getAllInterviewKeys() throws OPatchException;

    public abstract String[] getMandatoryInterviewKeys() throws OPatchException;

    public abstract Properties getPatchInterviewList() throws OPatchException;

    public abstract OPatchComponent[] getComponentsAffected();

    public abstract OPatchComponent[] getRequiredComponents();

    public abstract OPatchComponent[] getOptionalComponents();

    public abstract Date getCreationTime() throws OPatchException;

    public abstract Date getAppliedDate() throws OPatchException;

    public abstract String[] getExecutablesAffected();

    public abstract String getPatchId();

    public abstract String getPatchLanguageId();

    public abstract String getPatchDescription();

    public abstract String getPatchLocation();

    public abstract Locale getPatchLanguage();

    public abstract OPatchPatchModel getPatchModel();

    public abstract OPatchPatchType getPatchType();

    public abstract OPatchPlatform[] getPlatforms();

    public abstract String getProductFamily();

    public abstract String[] getPrereqBugIDs();

    public abstract String[] getPrereqPatchIDs();

    public abstract String[] getOverLayPatchIDs();

    public abstract OPatchWLSPrereqPatch[] getWlsPrereqPatchIDs();

    public abstract String getUniquePatchIdentifier();

    public abstract String getInstanceShutdownMessage();

    public abstract boolean isAutoPatch();

    public abstract boolean isInstanceShutdownPatch();

    public abstract boolean isOnlinePatch();

    public abstract boolean isPatchSetUpdate();

    public abstract boolean isRollbackable();

    public abstract boolean isRollingPatch();

    public abstract boolean isTranslatable();

    /**
     * Appends one entry: a newline, a space, the name padded with spaces to 29 characters, then "=
     * " and the value. For example "isAutoPatch" (11 characters) gets 18 spaces. A name of 29 or
     * more characters is neither padded nor cut, so its "=" falls out of column.
     */
    private static void line(StringBuffer sb, String name, Object value)
    {
        StringBuffer label = new StringBuffer(name);
        while (label.length() < 29)
        {
            label.append(' ');
        }
        sb.append("\n ").append(label).append("= ");
        // Object arrays are printed element by element, e.g. "[a, b]", rather than as a type and
        // hash code. A null value fails the instanceof test and is appended as "null".
        if (value instanceof Object[])
        {
            sb.append(Arrays.toString((Object[]) value));
        }
        else
        {
            sb.append(value);
        }
    }

    /**
     * Lists the metadata of the patch, one "getter = value" line each. A value
     * that cannot be read is shown as the reason it cannot.
     */
    @Override
    public String toString()
    {
        // Each line() call starts with a newline, so the text begins with "\n" and has no trailing
        // newline.
        StringBuffer sb = new StringBuffer();
        line(sb, "getPatchId", getPatchId());
        line(sb, "getPatchLanguageId", getPatchLanguageId());
        line(sb, "getUniquePatchIdentifier", getUniquePatchIdentifier());
        line(sb, "getPatchDescription", getPatchDescription());
        line(sb, "getPatchLocation", getPatchLocation());
        line(sb, "getPatchLanguage", getPatchLanguage());
        line(sb, "getPatchModel", getPatchModel());
        line(sb, "getPatchType", getPatchType());
        line(sb, "getProductFamily", getProductFamily());
        try
        {
            // If the getter throws, the same label is written with the exception's message as the
            // value. A null message shows as "null".
            line(sb, "getCreationTime", getCreationTime());
        }
        catch (OPatchException e)
        {
            line(sb, "getCreationTime", e.getMessage());
        }
        try
        {
            line(sb, "getAppliedDate", getAppliedDate());
        }
        catch (OPatchException e)
        {
            line(sb, "getAppliedDate", e.getMessage());
        }
        line(sb, "getBugs", getBugs());
        line(sb, "getRequiredComponents", getRequiredComponents());
        line(sb, "getOptionalComponents", getOptionalComponents());
        line(sb, "getPlatforms", getPlatforms());
        line(sb, "getExecutablesAffected", getExecutablesAffected());
        line(sb, "getPrereqBugIDs", getPrereqBugIDs());
        line(sb, "getPrereqPatchIDs", getPrereqPatchIDs());
        line(sb, "getOverLayPatchIDs", getOverLayPatchIDs());
        line(sb, "getWlsPrereqPatchIDs", getWlsPrereqPatchIDs());
        // Each flag prints as "true" or "false".
        line(sb, "isAutoPatch", Boolean.valueOf(isAutoPatch()));
        line(sb, "isInstanceShutdownPatch", Boolean.valueOf(isInstanceShutdownPatch()));
        line(sb, "getInstanceShutdownMessage", getInstanceShutdownMessage());
        line(sb, "isOnlinePatch", Boolean.valueOf(isOnlinePatch()));
        line(sb, "isPatchSetUpdate", Boolean.valueOf(isPatchSetUpdate()));
        line(sb, "isRollbackable", Boolean.valueOf(isRollbackable()));
        line(sb, "isRollingPatch", Boolean.valueOf(isRollingPatch()));
        line(sb, "isTranslatable", Boolean.valueOf(isTranslatable()));
        try
        {
            // Actions come last. A failure here shows its message in place of the array and still
            // lets the text be returned.
            line(sb, "getActions", getActions());
        }
        catch (OPatchException e)
        {
            line(sb, "getActions", e.getMessage());
        }
        return sb.toString();
    }
}
