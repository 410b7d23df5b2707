/*
 * Adapts a bundle patch package to the PatchVariant API as a GI_BUNDLE. The constructor accepts
 * only an OPatchBundlePatch, and the sub-patch, bundle XML and automation XML accessors rely on
 * that check when they cast the stored patch back. Apart from the reported type and the exception
 * text, it behaves the same as OPatchEXABundleVariant.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.patchsdk.OPatchBundlePatch;
import oracle.opatch.patchsdk.OPatchCompositePatch;
import oracle.opatch.patchsdk.OPatchSingletonPatch;
import oracle.opatch.patchsdk.patchmodel.GenericPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * OPatchGIBundleVariant implements the translation from OPatchBundlePatch to
 * PatchVariant.
 */
public class OPatchGIBundleVariant extends PatchVariant {

  public OPatchGIBundleVariant (PatchPackage patch)
      throws InvalidPatchPackageException {
    super (patch);
    if (!(patch instanceof OPatchBundlePatch)) {
      throw new InvalidPatchPackageException ("OPatchBundlePatch",
          "OPatchGIBundleVariant");
    }
  }

  @Override
  public PatchType getPatchType () {
    return PatchType.GI_BUNDLE;
  }

  /**
   * Only the OPatchSingleton or OPatchComposite is supported in the OPatchGIVariant.
   */
  @Override
  public PatchVariant[] getSubPatches () {
    OPatchBundlePatch obPatch = (OPatchBundlePatch) patch;
    List<GenericPatch> subPatchList = obPatch.getSubPatches ();
    List<PatchVariant> patchVariantList = new ArrayList<PatchVariant> ();
    // Two independent tests rather than else-if: a singleton becomes an OPatchSingletonVariant, a
    // composite becomes an OPatchCompositeVariant, and anything else is left out; for [composite,
    // other, singleton] the result is [composite variant, singleton variant].
    for (GenericPatch subPatch : subPatchList) {
      try {
        if (subPatch instanceof OPatchSingletonPatch) {
          patchVariantList.add (new OPatchSingletonVariant(subPatch));
        }
        if (subPatch instanceof OPatchCompositePatch) {
          patchVariantList.add (new OPatchCompositeVariant(subPatch));
        }
      } catch (InvalidPatchPackageException e) {
        //ignore
      }
    }
    PatchVariant[] patchVariants = new PatchVariant[patchVariantList.size ()];
    patchVariantList.toArray (patchVariants);
    return patchVariants;
  }

  /**
   * Hands back the bundle XML exactly as the patch returns it, with no parsing, unlike
   * getBundleEntity in the engineered system variant.
   */
  public String getBundleXML(){
    OPatchBundlePatch obPatch = (OPatchBundlePatch) patch;
    return obPatch.getBundleXml ();
  }

  public List<String> getAutomationXmls () {
    OPatchBundlePatch obPatch = (OPatchBundlePatch) patch;
    return obPatch.getAutoXmls ();
  }

  @Override
  public boolean isSupported () {
    return true;
  }

}
