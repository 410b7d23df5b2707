/*
 * Adapts a composite patch package to the PatchVariant API. The constructor rejects any other
 * package type, and the accessors cast the stored patch back to OPatchCompositePatch to read its
 * sub-patches and its composite XML location.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.patchsdk.OPatchCompositePatch;
import oracle.opatch.patchsdk.OPatchSingletonPatch;
import oracle.opatch.patchsdk.patchmodel.GenericSingletonPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * OPatchCompositeVariant implements the translation from OPatchCompositePatch to
 * PatchVariant.
 * 
 */
public class OPatchCompositeVariant extends PatchVariant {

  public OPatchCompositeVariant (PatchPackage patch)
      throws InvalidPatchPackageException {
    super (patch);
    // super has already stored the patch, but throwing here means no variant is ever returned for
    // a non-composite package, which is what lets the later casts to OPatchCompositePatch hold.
    if (!(patch instanceof OPatchCompositePatch)) {
      throw new InvalidPatchPackageException ("OPatchCompositePatch",
          "OPatchCompositeVariant");
    }
  }

  @Override
  public PatchType getPatchType () {
    return PatchType.COMPOSITE;
  }

  /**
   * Only the OPatchSingleton is supported in the OPatchCompositeVariant.
   */
  @Override
  public PatchVariant[] getSubPatches () {
    OPatchCompositePatch compositePatch = (OPatchCompositePatch) patch;
    List<GenericSingletonPatch> subPatchList = compositePatch.getSubPatches ();
    List<PatchVariant> patchVariantList = new ArrayList<PatchVariant> ();
    // Sub-patches that are not OPatchSingletonPatch are skipped silently, and input order is kept;
    // for [singleton A, other B, singleton C] the result is [A, C].
    for (GenericSingletonPatch subPatch : subPatchList) {
      try {
        if (subPatch instanceof OPatchSingletonPatch) {
          patchVariantList.add (new OPatchSingletonVariant(subPatch));
        }
      } catch (InvalidPatchPackageException e1) {
        //ignore
      }
    }
    PatchVariant[] patchVariants = new PatchVariant[patchVariantList.size ()];
    patchVariantList.toArray (patchVariants);
    return patchVariants;
  }

  @Override
  public boolean isSupported () {
    return true;
  }

  public String getCompositeXmlLoc(){
    OPatchCompositePatch compositePatch = (OPatchCompositePatch) patch;
    return compositePatch.getCompositeXmlLoc ();
  }

}
