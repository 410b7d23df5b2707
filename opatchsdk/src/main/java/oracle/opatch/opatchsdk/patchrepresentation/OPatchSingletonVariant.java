/*
 * Adapts a single OPatchSingletonPatch to the PatchVariant and OPatchAutomation APIs. After the
 * constructor has checked the patch type, the apply and rollback automation XML values are read
 * straight from the patch.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.OPatchSingletonPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * This class is used to represent the patches of the type
 * "OPatchSingletonPatch". This class provides method implementations defined in
 * the abstract method in "PatchVariant" class.
 * 
 */
public class OPatchSingletonVariant extends PatchVariant implements
    OPatchAutomation {

  public OPatchSingletonVariant (PatchPackage patch)
      throws InvalidPatchPackageException {
    super (patch);
    if (!(patch instanceof OPatchSingletonPatch)) {
      throw new InvalidPatchPackageException ("OPatchSingletonPatch",
          "OPatchSingletonVariant");
    }
  }

  @Override
  public PatchVariant[] getSubPatches () {
    // A singleton has no children, so its sub-patch list is a one-element array holding a new
    // variant over the same patch. The constructor cannot throw here because the patch already
    // passed the same type check, so the element is never null.
    OPatchSingletonPatch osPatch = (OPatchSingletonPatch) patch;
    PatchVariant[] patchVariants = new PatchVariant[1];
    try {
      patchVariants[0] = new OPatchSingletonVariant (osPatch);
    } catch (InvalidPatchPackageException e) {
      //ignore
    }
    return patchVariants;
  }

  @Override
  public boolean isSupported () {
    return true;
  }

  @Override
  public PatchType getPatchType () {
    return PatchType.SINGLETON;
  }

  @Override
  public String getApplyAutomationXml () {
    OPatchSingletonPatch osPatch = (OPatchSingletonPatch) patch;
    return osPatch.getApplyAutomationXMLLoc ();
  }

  @Override
  public String getRollbackAutomationXml () {
    OPatchSingletonPatch osPatch = (OPatchSingletonPatch) patch;
    return osPatch.getRollbackAutomationXMLLoc ();
  }

}
