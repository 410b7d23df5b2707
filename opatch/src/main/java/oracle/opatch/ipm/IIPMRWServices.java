package oracle.opatch.ipm;

import java.util.List;

import oracle.opatch.OPatchException;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;

/**
 * IPM Read-Write services class definition.
 * This class is used to lock inventory and manipulate Inventory in it.
 *
 */
public interface IIPMRWServices extends IIPMReadServices
{
    /**
     * This method is to lock the inventory, without creating PS
     * for this session.
     */
    public void lockWithoutCreatingPS(String location)
        throws RuntimeException;

    /**
     * Checks the given one-off entries against the inventory, reporting a mismatch as
     * OPatchException.
     */
    public void verify(List<OneOffEntry> oneoffs)
        throws OPatchException;

    /**
     * This method is to add a patch into inventory instance.
     * The inventory instance should have been locked before invoking this API.
     */
    public void add(PatchObject patchObject)
        throws NullPointerException, IllegalAccessException, Exception;

    /**
     * This method is to add patch-specific and independent files into inventory instance.
     * The inventory instance should have been locked before invoking this API.
     */
    public void savePatch(PatchObject patchObject)
        throws Throwable;
    /**
     * This method is to remove a patch into inventory instance.
     * The inventory instance should have been locked before invoking this API.
     */
    public void remove(PatchObject patchObject)
        throws NullPointerException, IllegalAccessException, Exception;

    /**
     * This method is to remove all patch-related files from Inventory instance.
     * The inventory instance should have been locked before invoking this API.
     */
    public void deletePatch(String oracleHome, PatchObject patchObject)
        throws Throwable;

   /**
    * This method is to upgrade the version of the inventory
    *
    * @param oracleHome  the Oracle home
    * @param newVer      the new version string e.g. 10.2.0.0.1
    * @exception   Throwable
    */
    public void upgradeVersion(String oracleHome,
                               String newVer)
        throws Throwable;

    /**
     * This method is to update the file copy time of the install inventory.xml
     * The inventory instance should have been locked before invoking this API.
     */
    public void saveInstallInventory()
        throws RuntimeException;

    /**
     * Returns true if the inventory has been locked for read-write ops.
     */
    public boolean isLockedAsRW();


}
