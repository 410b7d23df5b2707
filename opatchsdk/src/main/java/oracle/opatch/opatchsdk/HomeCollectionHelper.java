/*
 * Keeps one inventory loaded through OPatchContext in a static field and answers patch queries
 * from it. loadInventory must run first, since the getters dereference that field and it starts
 * out null. Each later load replaces the shared field for all callers.
 */
package oracle.opatch.opatchsdk;

import oracle.opatch.OneOffEntry;
import oracle.opatch.ipm.IIPMReadServices;

/**
 * Helper class to load an Oracle home inventory and read the patches
 * installed in it.
 */

public class HomeCollectionHelper {

    /**
     * Shared by every caller of the class; the most recent loadInventory call decides which
     * inventory the getters read.
     */
    private static IIPMReadServices readServices;

    /**
     * Private so the class is used only through its static methods.
     */
    private HomeCollectionHelper() {
    }


    public static void loadInventory(String oracleHomePath, String invPtrLoc) throws OPatchException {
        OPatchContext oc = OPatchContext.getInstance(oracleHomePath, invPtrLoc);
        readServices = oc.loadInventory();
    }


    public static OneOffEntry[] getInstalledPatches() {
        OneOffEntry[] activePatches = readServices.getInstalledPatches();
        OneOffEntry[] inactivePatches = readServices.getInactivePatches();

        // Active entries come first, then inactive ones. For example, 3 active and 2 inactive give
        // a length of 5, with the inactive entries at indices 3 and 4.
        OneOffEntry[] combinedEntry = new OneOffEntry[activePatches.length + inactivePatches.length];
        System.arraycopy(activePatches, 0, combinedEntry, 0, activePatches.length);
        System.arraycopy(inactivePatches, 0, combinedEntry, activePatches.length, inactivePatches.length);
        return combinedEntry;
    }

    public static OneOffEntry[] getInstalledActivePatches() {
        return readServices.getInstalledPatches();
    }


}
