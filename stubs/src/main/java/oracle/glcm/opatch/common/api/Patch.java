// Stand-in for the next-generation patch model's patch, as the tool's NGPatchInOH implements it.
package oracle.glcm.opatch.common.api;

import java.util.List;

public interface Patch {

    String getPatchId();

    String getPatchUpi();

    String getPatchDescription();

    void cloneMetadata(String location) throws PatchMetadataWritingException;

    String createHash();

    List<PatchInventory.Component> getComponents();

    List<PatchDeployArtifact> getPatchDeployArtifacts();

    List<PatchInventory> getPatchInventories();

    List<PatchAutomation> getAutomations();

    List<PatchChecksum> getChecksums();

    List<PatchActions> getActions();

    PatchType getPatchType();

    List<Patch> getSubPatches();

    boolean verifyHash();

    List<String> getOrderedSubPatchId();

    String getPatchLocation();

    SystemPatchBundle getSystemPatchBundle();

    PatchSubType getPatchSubType();
}
