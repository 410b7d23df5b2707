// Stand-in for the inventory part of a next-generation patch and the components it names.
package oracle.glcm.opatch.common.api;

public interface PatchInventory {

    // Used as a map key, so implementations compare by name and version.
    interface Component {

        String getName();

        String getVersion();
    }
}
