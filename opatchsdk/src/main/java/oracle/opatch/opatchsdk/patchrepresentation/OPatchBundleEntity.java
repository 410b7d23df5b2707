/*
 * Wraps a parsed bundle.xml model so that system patch variants can expose its metadata. Every
 * getter forwards straight to the wrapped SystemPatchBundleXML and returns its value unchanged, so
 * the entity holds no state of its own beyond that one reference.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import java.util.List;

import oracle.opatch.patchsdk.bundle_xml.Automation;
import oracle.opatch.patchsdk.bundle_xml.Subpatch;
import oracle.opatch.patchsdk.bundle_xml.SystemPatchBundleXML;
import oracle.opatch.patchsdk.bundle_xml.TargetType;
import oracle.opatch.patchsdk.bundle_xml.fvalue;

/**
 * SystemPatchVariant could fulfill meta data through
 * OpatchBundleEntity. Criteria of the bundle entity is decided by OPatch
 * BundleHelper.
 */
public class OPatchBundleEntity {
  /**
   * Set once by the constructor and never reassigned here. A null argument is not rejected, so any
   * getter would then throw NullPointerException.
   */
  private SystemPatchBundleXML esysbundle = null;

  public OPatchBundleEntity (SystemPatchBundleXML esysbundle) {
    this.esysbundle = esysbundle;
  }

  public String getUniquePatchID () {
    return esysbundle.getUniquePatchID ();
  }

  public oracle.opatch.patchsdk.patchmodel.PatchType getBundleType () {
    return esysbundle.getBundleType ();
  }

  public String getTypeVersion () {
    return esysbundle.getTypeVersion ();
  }

  public String getPatchAbstract () {
    return esysbundle.getPatchAbstract ();
  }

  public List<Subpatch> getSubpatches(){
    return esysbundle.getSubpatches ();
  }

  public String getPatchID () {
    return esysbundle.getPatchID ();
  }

  public fvalue getFvalue () {
    return esysbundle.getFvalue ();
  }

  public TargetType getSystem () {
    return esysbundle.getSystem ();
  }

  public Automation getAutomation () {
    return esysbundle.getAutomation ();
  }
}
