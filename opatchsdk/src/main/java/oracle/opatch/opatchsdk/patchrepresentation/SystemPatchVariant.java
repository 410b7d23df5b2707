package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.PatchPackageException;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * Since system patch could have extral meta information, SystemPatchVariant
 * could provide an interface for direct access.This is abstract class and 
 * this is extended by the classes that need to be provide the Bundle xml to the adapters.
 */
public abstract class SystemPatchVariant extends PatchVariant {

  /**
   * Adds no check; the concrete subclass validates the patch type.
   */
  protected SystemPatchVariant (PatchPackage patch)
                                                   throws InvalidPatchPackageException {
    super (patch);
  }

  /**
   * Interface expose the BundleEntity as meta data.
   * 
   * @return OpatchBundleEntity is the bundle.xml in data structure.
   * @throws 
   *         PatchPackageException if PatchVariants fail to fulfill
   *         OPatchBundleEntity.
   */
  public abstract OPatchBundleEntity getBundleEntity ()
      throws PatchPackageException;

  /**
   * Redeclared abstract so every system variant must name its own type.
   */
  @Override
  public abstract PatchType getPatchType ();

}
