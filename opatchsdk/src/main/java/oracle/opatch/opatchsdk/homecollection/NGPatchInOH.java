/*
 * Holds a light record of one patch applied to a home: its id, unique id, description and applied
 * date. Instances come from the nested Builder, whose constructor takes the three required values
 * and whose description method optionally sets the text before build copies all four into final
 * fields. Only the four getters and the date ordering return results; each other method declared
 * here throws UnsupportedOperationException.
 */
package oracle.opatch.opatchsdk.homecollection;

import java.util.Date;
import java.util.List;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchActions;
import oracle.glcm.opatch.common.api.PatchAutomation;
import oracle.glcm.opatch.common.api.PatchChecksum;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.api.PatchType;
import oracle.glcm.opatch.common.api.SystemPatchBundle;

public class NGPatchInOH implements PatchInOH {

  private final String patchId;
  private final String patchUpi;
  private final String patchDesc;
  private final Date appliedDate;

  public static class Builder {
    private final String patchId;
    private final String patchUpi;
    private final Date appliedDate;

    /**
     * Defaults to an empty string, so a patch built without calling description reports "" rather
     * than null.
     */
    private String patchDesc = "";

    public Builder(String patchId, String patchUpi, Date appliedDate) {
      this.patchId = patchId;
      this.patchUpi = patchUpi;
      this.appliedDate = appliedDate;
    }

    /**
     * Returns this same builder so the call can be chained straight into build.
     */
    public Builder description(String val) {
      this.patchDesc = val;
      return this;
    }

    public NGPatchInOH build() {
      return new NGPatchInOH(this);
    }
  }

  /**
   * Private, so the only way to get an instance is Builder.build, which passes itself here to have
   * its values copied.
   */
  private NGPatchInOH(Builder builder) {
    this.patchId = builder.patchId;
    this.patchUpi = builder.patchUpi;
    this.patchDesc = builder.patchDesc;
    this.appliedDate = builder.appliedDate;
  }

  public Date getAppliedDate() {
    return appliedDate;
  }
  public String getPatchId() {
    return patchId;
  }

  public String getPatchUpi() {
    return patchUpi;
  }

  public String getPatchDescription() {
    return patchDesc;
  }

  /**
   * Each method from here on throws at once, so callers can rely only on the id, unique id,
   * description and date.
   */
  public void cloneMetadata(String arg0) throws PatchMetadataWritingException {
    throw new UnsupportedOperationException();
  }

  public String createHash() {
    throw new UnsupportedOperationException();
  }

  public List<PatchInventory.Component> getComponents() {
    throw new UnsupportedOperationException();
  }

  public List<PatchDeployArtifact> getPatchDeployArtifacts() {
    throw new UnsupportedOperationException();
  }

  public List<PatchInventory> getPatchInventories() {
    throw new UnsupportedOperationException();
  }

  public List<PatchAutomation> getAutomations() {
    throw new UnsupportedOperationException();
  }

  public List<PatchChecksum> getChecksums() {
    throw new UnsupportedOperationException();
  }

  public List<PatchActions> getActions() {
    throw new UnsupportedOperationException();
  }

  public PatchType getPatchType() {
    throw new UnsupportedOperationException();
  }

  public List<Patch> getSubPatches() {
    throw new UnsupportedOperationException();
  }

  public boolean verifyHash() {
    throw new UnsupportedOperationException();
  }

  /**
   * Orders patches by applied date, oldest first, so sorting a list of these puts the earliest
   * applied patch at the front.
   */
  @Override
  public int compareTo(PatchInOH obj) {
      return this.getAppliedDate().compareTo(obj.getAppliedDate());
  }

  public List<String> getOrderedSubPatchId() { throw new UnsupportedOperationException(); }

  public String getPatchLocation() { throw new UnsupportedOperationException(); }

  public SystemPatchBundle getSystemPatchBundle() { throw new UnsupportedOperationException(); }

  public PatchSubType getPatchSubType() { throw new UnsupportedOperationException(); } 
}
