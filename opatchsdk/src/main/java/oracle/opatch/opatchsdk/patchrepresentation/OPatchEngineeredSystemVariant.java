/*
 * Adapts an engineered system patch package to SystemPatchVariant and OPatchAutomation. The
 * constructor only accepts an OPatchEngineeredSystemPatch, and every other method casts the stored
 * patch back to that type. Sub-patches are narrowed to singleton variants, the bundle XML text is
 * parsed on demand into an OPatchBundleEntity, and the automation XML accessors return what the
 * patch reports.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.patchsdk.OPatchEngineeredSystemPatch;
import oracle.opatch.patchsdk.OPatchSingletonPatch;
import oracle.opatch.patchsdk.PatchPackageException;
import oracle.opatch.patchsdk.bundle_xml.SystemPatchBundleXML;
import oracle.opatch.patchsdk.patchmodel.GenericPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;
import oracle.opatch.patchsdk.util.BundleValidationException;
import oracle.opatch.patchsdk.util.BundleXmlException;
import oracle.opatch.patchsdk.util.BundleXmlHelper;

/**
 * OPatchEngineeredSystemVariant implement the translation from
 * OPatchEngineeredSystemPatch to SystemPatchVariant.
 */
public class OPatchEngineeredSystemVariant extends SystemPatchVariant implements
    OPatchAutomation {

  public OPatchEngineeredSystemVariant (PatchPackage patch)
      throws InvalidPatchPackageException {
    super (patch);
    if (!(patch instanceof OPatchEngineeredSystemPatch)) {
      throw new InvalidPatchPackageException ("OPatchEngineeredSystemPatch",
          "OPatchEngineeredSystemVariant");
    }
  }

  @Override
  public PatchVariant[] getSubPatches () {
    OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch) patch;
    List<GenericPatch> subPatchList = oesPatch.getSubPatches ();
    List<PatchVariant> patchVariantList = new ArrayList<PatchVariant> ();
    // Only OPatchSingletonPatch sub-patches survive, in their original order; unlike the bundle
    // variants, composite sub-patches are dropped here.
    for (GenericPatch subPatch : subPatchList) {
      try {
        if (subPatch instanceof OPatchSingletonPatch) {
          patchVariantList.add (new OPatchSingletonVariant(subPatch));
        }
      } catch (InvalidPatchPackageException e) {
        // ignore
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

  @Override
  public OPatchBundleEntity getBundleEntity () throws PatchPackageException {
    // Each call reparses the bundle XML with a fresh BundleXmlHelper and returns a new entity.
    // Nothing is cached, so repeated calls repeat the parse.
    OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch) patch;
    String bundleContent = oesPatch.getBundleXml ();
    SystemPatchBundleXML esysbundle;
    try {
      BundleXmlHelper bhxml = new BundleXmlHelper ();
      esysbundle = bhxml.readBundle (bundleContent);
    } catch (BundleXmlException e) {
      throw new PatchPackageException (
          "Exception was thrown while creating the bundleXml object from the bundleXml. ",
          e);
    } catch (BundleValidationException e) {
      throw new PatchPackageException (
          "The given patch has bundle.xml but it could not bevalidated to be a Engineered System Patch bundleXml. ",
          e);
    }
    return new OPatchBundleEntity(esysbundle);
  }

  @Override
  public PatchType getPatchType () {
    return PatchType.ENGSYSTEM;
  }

  @Override
  public String getApplyAutomationXml () {
    OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch) patch;
    return oesPatch.getApplyAutomationXMLLoc ();
  }

  @Override
  public String getRollbackAutomationXml () {
    OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch) patch;
    return oesPatch.getRollbackAutomationXMLLoc ();
  }

  /**
   * Not part of OPatchAutomation; returns the patch's automation XML list as given by getAutoXmls.
   */
  public List<String> getAutomationXmls () {
    OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch) patch;
    return oesPatch.getAutoXmls ();
  }

}
