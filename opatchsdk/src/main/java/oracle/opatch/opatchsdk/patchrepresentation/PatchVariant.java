package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * This abstract class is the root class for the "PatchRepresentation" framework.
 * the PatchVairent class uses the PatchPackage class to fulfill its tasks.
 * There are differnet type of patches and these variants represent the
 * different types of patches and make it uniform by implementing the methods
 * defined in the abstract method.
 * 
 */
public abstract class PatchVariant {
  /**
   * Set once in the constructor; subclasses cast it to their concrete patch type after their
   * constructor's instanceof check.
   */
  protected PatchPackage patch;

  /**
   * Does no validation itself; each subclass rejects wrong patch types after this call.
   */
  protected PatchVariant (PatchPackage patch)
                                             throws InvalidPatchPackageException {
    this.patch = patch;
  }

  // metadata
  public String getPatchLocation () {
    return patch.getPatchLocation ();
  }

  public String getPatchID () {
    return patch.getPatchID ();
  }

  public abstract PatchType getPatchType ();

  /**
   * Returns an array that may be empty; for a singleton it holds one copy of itself.
   */
  public abstract PatchVariant[] getSubPatches ();

  /*
   * Whether a patchPackage can be consumed by current OPatch.
   * 
   * Consumed means opatch has full awareness: functionalities, automation, metadata, etc.
   */
  public abstract boolean isSupported ();

}
