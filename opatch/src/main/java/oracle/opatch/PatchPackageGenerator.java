package oracle.opatch;

import oracle.opatch.patchsdk.OPatchBundlePatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchCompositePatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchEngineeredSystemPatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchSingletonPatchValidatorAndGenerator;
import oracle.opatch.patchsdk.PatchFactory;
import oracle.opatch.patchsdk.PatchPackageException;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * Builds the model of a patch package (singleton, composite, engineered-system or bundle patch)
 * from its location.
 */
public class PatchPackageGenerator
{
    /**
     * No instances; packages are built only through getPatchInstance.
     */
    private PatchPackageGenerator()
    {
    }

    /**
     * The model of the package at the location, or null when it is none of the known kinds.
     */
    public static PatchPackage getPatchInstance(String patchLocation) throws PatchPackageException
    {
        // A new factory on each call, so only the four validators registered below are consulted
        // for this location.
        PatchFactory pf = new PatchFactory(false);
        pf.addPatchValidatorAndGenerator(new OPatchSingletonPatchValidatorAndGenerator());
        pf.addPatchValidatorAndGenerator(new OPatchEngineeredSystemPatchValidatorAndGenerator());
        pf.addPatchValidatorAndGenerator(new OPatchCompositePatchValidatorAndGenerator());
        pf.addPatchValidatorAndGenerator(new OPatchBundlePatchValidatorAndGenerator());
        return pf.getInstance(patchLocation);
    }
}
