package oracle.opatch.opatchsdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.CopyAction;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.fmwpatchverbs.DeployActionEl;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.patchverbs.AutomationElement;

/**
 * A deploy action of the automation metadata of a patch: an artifact of the
 * patch that is deployed to a server after the patch is applied.
 */
public class OPatchDeployAction extends OPatchFAAutomationAction implements Cloneable
{
    /**
     * For each file of the Oracle Home (offset), the installed patches that
     * copied it. Filled by setCopyVerHashMap.
     */
    private static Map copyVerHashMap = new HashMap();

    /** Applied date of each installed patch, by patch id. */
    private static Map appliedDates = new HashMap();

    /** Deploy element backing this action */
    protected DeployActionEl dael = null;

    /** Patch location given to the current operation, "" if none */
    String inputPatchLoc = "";

    /** Skips the check that the patch of the action is installed */
    boolean switchOffPatchInstallCheck = false;

    protected OPatchDeployAction(AutomationElement auto_el)
    {
        super(auto_el);
        // The cast assumes every element given here is a DeployActionEl; any other element fails
        // with ClassCastException.
        dael = (DeployActionEl) auto_el;
    }

    /**
     * Binds the artifact to the cloned configuration instance it is deployed to.
     */
    public void bindToClone(OPatchFAClonedConfigInstance faInstance) throws OPatchException
    {
        if (faInstance == null)
        {
            throw new OPatchException("Please provide a non-null <OPatchFAClonedConfigInstance> object.");
        }
        // Only a non-null instance is required; its domains are not compared with this action
        // here.
        setBoundToConfigInstance(true);
    }

    /**
     * The offset in the Oracle Home of the artifact that this action deploys.
     */
    protected String getArtifactOffset()
    {
        String path = OPatchUtils.norm(dael.getFilePath());
        String name = OPatchUtils.norm(dael.getFileName());
        // The parts are joined with '/' and passed through toOffset, the same call that builds the
        // keys of copyVerHashMap, so lookups there match.
        return OPatchUtils.toOffset(path + "/" + name, getOracleHome());
    }

    @Override
    protected Map constructMap()
    {
        Map env = super.constructMap();
        env.put(OPatchSDKStringConstants.OPATCH_RELATIVE_DEPLOY_PATH, getArtifactOffset());
        String patchLoc = inputPatchLoc;
        // A patch location given to the operation wins; the wrapper patch's location is used only
        // when none was given.
        if ((patchLoc == null || patchLoc.equals("")) && getWrapperPatch() != null)
        {
            patchLoc = getWrapperPatch().getPatchLocation();
        }
        env.put(OPatchSDKStringConstants.PATCH_LOCATION, OPatchUtils.norm(patchLoc));
        return env;
    }

    @Override
    protected boolean isPatchInstallCheckNeeded()
    {
        return !switchOffPatchInstallCheck;
    }

    /**
     * Runs the core prerequisite checks of an FA/FMW action on this action.
     */
    protected void invokeSuperPrereq(OPatchFAOperation operation) throws OPatchException
    {
        super.doPrereq(operation);
    }

    @Override
    public Object clone()
    {
        OPatchDeployAction copy = (OPatchDeployAction) super.clone();
        // dael must follow the clone's auto_el, whatever super.clone left there, so both fields
        // name the same element.
        copy.dael = (DeployActionEl) copy.auto_el;
        return copy;
    }

    /**
     * Reads which installed patches of the Oracle Home copied which files,
     * and when each patch was applied.
     */
    protected static synchronized void setCopyVerHashMap(String oracleHomePath)
        throws OPatchException
    {
        // Builds into local maps and swaps them in only at the end, so a failed inventory read
        // leaves the earlier maps in place.
        Map files = new HashMap();
        Map dates = new HashMap();
        try
        {
            IIPMReadServices readServices = OPatchUtils.loadInventory(oracleHomePath);
            OneOffEntry[] installed = readServices.getInstalledPatches();
            for (int i = 0; i < installed.length; i++)
            {
                // Dates are keyed by getID, while isTouchedByLaterAppliedPatch looks them up by
                // getPatchLanguageId, so the two ids must agree.
                dates.put(installed[i].getID(), installed[i].getAppliedDate());
                PatchAction[] actions = installed[i].getPatchActions();
                for (int j = 0; j < actions.length; j++)
                {
                    if (!(actions[j] instanceof CopyAction))
                    {
                        continue;
                    }
                    String offset = OPatchUtils.toOffset(
                            ((CopyAction) actions[j]).getFilename(), oracleHomePath);
                    List patches = (List) files.get(offset);
                    if (patches == null)
                    {
                        patches = new ArrayList();
                        files.put(offset, patches);
                    }
                    // One file may map to several patches, in inventory order; a patch that copies
                    // the same file twice is listed twice.
                    patches.add(installed[i]);
                }
            }
        }
        catch (Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            // Keeps the original stack trace, since only the message is carried over to the new
            // exception.
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        copyVerHashMap = files;
        appliedDates = dates;
    }

    /**
     * After this, isTouchedByLaterAppliedPatch returns false until setCopyVerHashMap runs again.
     */
    protected static synchronized void resetCopyVerHashMap()
    {
        copyVerHashMap = new HashMap();
        appliedDates = new HashMap();
    }

    protected static void destroyObject()
    {
        resetCopyVerHashMap();
    }

    /**
     * True when an artifact of one of the actions was changed by a patch
     * applied after the patch the action comes from. An action whose patch is
     * not installed is not checked.
     */
    protected static synchronized boolean isTouchedByLaterAppliedPatch(
            OPatchBIPDeployAction[] actions) throws Exception
    {
        // Synchronized with the setters, so both maps are seen from the same inventory read.
        for (int i = 0; i < actions.length; i++)
        {
            OPatchPatch patch = actions[i].getWrapperPatch();
            if (patch == null)
            {
                continue;
            }
            String patchID = patch.getPatchLanguageId();
            Date applied = (Date) appliedDates.get(patchID);
            if (applied == null)
            {
                // A patch missing from appliedDates is skipped; with empty maps every action is
                // skipped.
                continue;
            }
            List touching = (List) copyVerHashMap.get(actions[i].getArtifactOffset());
            if (touching == null)
            {
                continue;
            }
            for (int j = 0; j < touching.size(); j++)
            {
                OneOffEntry other = (OneOffEntry) touching.get(j);
                // Only a strictly later date counts: the action's own patch and a patch applied at
                // the same instant do not.
                if (!patchID.equals(other.getID()) && other.getAppliedDate() != null
                        && other.getAppliedDate().after(applied))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
