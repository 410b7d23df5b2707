/*
 * Adapts a bundle patch package to the PatchVariant API under the EXA_BUNDLE type. After the
 * constructor checks that the package is an OPatchBundlePatch, each accessor casts it back to read
 * the sub-patches, the bundle XML and the automation XML list. Apart from the reported type and
 * the exception text, the code matches OPatchGIBundleVariant.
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
 * OPatchEXABundleVariant implements the translation from OPatchBundlePatch to
 * PatchVariant.
 */

public class OPatchEXABundleVariant extends PatchVariant {

  public OPatchEXABundleVariant (PatchPackage patch)
      throws InvalidPatchPackageException {
    super (patch);
    if (!(patch instanceof OPatchBundlePatch)) {
      throw new InvalidPatchPackageException ("OPatchBundlePatch",
          "OPatchEXABundleVariant");
    }
  }

  @Override
  public PatchType getPatchType () {
    return PatchType.EXA_BUNDLE;
  }

  @Override
  public PatchVariant[] getSubPatches () {
    OPatchBundlePatch obPatch = (OPatchBundlePatch) patch;
    List<GenericPatch> subPatchList = obPatch.getSubPatches ();
    List<PatchVariant> patchVariantList = new ArrayList<PatchVariant> ();
    // Each sub-patch is wrapped according to its concrete kind, keeping input order; for
    // [singleton, composite, other] the array holds a singleton variant then a composite variant,
    // and the third entry is dropped. The instanceof tests run before construction, so the caught
    // exception is not reached for these two kinds.
    for (GenericPatch subPatch : subPatchList) {
      try {
        if (subPatch instanceof OPatchSingletonPatch) {
          patchVariantList.add (new OPatchSingletonVariant(subPatch));
        }
        if (subPatch instanceof OPatchCompositePatch) {
          patchVariantList.add(new OPatchCompositeVariant (subPatch));
        }
      } catch (InvalidPatchPackageException e) {
        //ignore
      }
    }
    PatchVariant[] patchVariants = new PatchVariant[patchVariantList.size ()];
    patchVariantList.toArray (patchVariants);
    return patchVariants;
  }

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
