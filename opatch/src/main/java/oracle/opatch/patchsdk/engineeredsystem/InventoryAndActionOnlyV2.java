package oracle.opatch.patchsdk.engineeredsystem;

/**
 * fvalue function 3: SHA-256 over the inventory and actions files of the patch.
 */
public class InventoryAndActionOnlyV2 extends InventoryAndActionOnly {

    public InventoryAndActionOnlyV2() {
        // Same files as function 1, so only the algorithm makes the two values differ.
        super("SHA-256");
    }
}
