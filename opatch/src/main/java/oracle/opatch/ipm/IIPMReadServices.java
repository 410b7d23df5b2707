package oracle.opatch.ipm;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchInventory;
import oracle.opatch.PatchObject;
import oracle.opatch.UpdateComponent;

/**
 * Read-only inventory queries, plus the lock, release and load lifecycle that the read-write
 * services build on.
 */
public interface IIPMReadServices
{
    /**
     * This method is to lock the inventory in given directory.
     * All subsequent updates would be done on the same location.
     */
    public void lock(String location)
        throws RuntimeException;

    /**
     * This method is to release the lock on inventory instance.
     * After this, no locked operations can be called until it's locked again.
     */
    public void release();

    /**
     * This method is to release resources.
     * After this, the instance should not be used anymore.
     */
    public void destroy();

    /**
     * This method is to refresh the inventory in-memory.
     * Should be done after any changes have been done.
     */
    public void reloadInventory()
        throws RuntimeException;

    /**
     * Reports whether the given one-off patch is recorded in the loaded inventory.
     */
    public boolean isInInventory(OneOffEntry patch);

    @Deprecated
    public void haveComponents(UpdateComponent[] components);

    @Deprecated
    public PatchComponent[] haveComponents(PatchComponent[] components);

    /**
     * Installed, all-installed and inactive lists are separate queries; callers must pick the one
     * that matches the patch state they need.
     */
    public OneOffEntry[] getInstalledPatches()
        throws RuntimeException;

    public OneOffEntry[] getAllInstalledPatches()
        throws RuntimeException;

    public OneOffEntry[] getInactivePatches()
        throws RuntimeException;

    /**
     * Distributions and components for the next-generation home layout, kept apart from the
     * classic component queries.
     */
    public InstalledComponent[] getNextGenInstalledDistributions();

    public InstalledComponent[] getNextGenInstalledComponents();
    
    public InstalledComponent[] getInstalledComponents()
        throws RuntimeException;

    public InstalledComponent[] getTopLevelInstalledComponents()
        throws RuntimeException;

    public boolean isOracleHomeInfoExist()
        throws RuntimeException;

    public boolean isCRSHome()
        throws RuntimeException;

    public String getOracleHomeName()
        throws RuntimeException;

    public String getLocalNode()
        throws RuntimeException;

    public Integer getARUID()
        throws RuntimeException;

    public String getARUIDDescription()
        throws RuntimeException;

    public String getLocation()
        throws RuntimeException;

    public Vector getNodeList()
        throws RuntimeException;

    public String getAdditionalOracleHomeProperty(String name)
        throws RuntimeException;

    public boolean isCRSHomePresent()
        throws RuntimeException;

    public String findCRSHomeLocation()
        throws RuntimeException;

    public String findCRSHomeName()
        throws RuntimeException;

    public String findGridHomeLocation()
        throws RuntimeException;

    public boolean isGridHome(String infoLocation)
        throws RuntimeException;

    /**
     *   This method tells if an Oracle home is desired to be
     *   an unzipped Oracle home. If not, generally this means
     *   it is a hybrid Oracle home.
     */
    public boolean isDesiredHome()
        throws RuntimeException;

    public Vector getHomes()
        throws RuntimeException;

    public String getGUID(String location)
        throws RuntimeException;

    public OPatchSDK.OracleHome[] getOracleHomes()
        throws RuntimeException;

    public String getOracleHomePath()
        throws RuntimeException;

    public String getXMLInvLocation(String location)
        throws RuntimeException;

    /**
     * Finds the most recent translation patch for the given translation patch ID and triplet ID.
     */
    public OneOffEntry getLatestTranslationPatch(
        String translationPatchID, String tripletPatchID)
        throws RuntimeException;

    public OneOffEntry getPatchFromInv(
        String patchID, String platformID)
        throws RuntimeException;

    /**
     * Fills the given inventory and component list from a patch location and inventory location;
     * results go into the arguments, nothing is returned.
     */
    public void populatePatchInventoryAndComps(
        String patchLoc, String invLoc,
        PatchInventory patchInventory,
        LinkedList listComponents)
        throws RuntimeException;

    /**
     * isLocked covers any lock, while isLockedAsRW in the read-write services reports only the
     * read-write kind.
     */
    public boolean isLocked();

    public boolean isInventoryLoaded();

    public void loadInventory(String inventoryLoc)
        throws RuntimeException;
    
    public OneOffEntry[] getInactivePSUTrain()
        throws RuntimeException;
    
    public OneOffEntry[] getInstalledPatchesIncludeInactive()
        throws RuntimeException;
    
    public PatchCheckResults getPatchCheckResults(PatchObject patchObject, boolean needSearchPatch)
        throws RuntimeException;
        
    /**
     * Component analyses map each patch component to its check result; the required and optional
     * variants cover subsets of the same components.
     */
    public Map<PatchComponent, PatchComponentCheckResult>
        analyzePatchComponents(PatchObject patchObject, boolean needSearchPatch);
        
    public Map<PatchComponent, PatchComponentCheckResult>
        analyzeRequiredPatchComponents(PatchObject patchObject, boolean needSearchPatch);
    public Map<PatchComponent, PatchComponentCheckResult>
        analyzeOptionalPatchComponents(PatchObject patchObject, boolean needSearchPatch);
        
    /**
     * Batch form keyed by patch object, with one component map per patch.
     */
    public Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>
        analyzePatchComponents(List<PatchObject> patchObjects, boolean needSearchPatch);
}
