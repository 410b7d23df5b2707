/*
 * Turns a patch, given either as a location string or as a zip stream, into one of five
 * PatchVariant wrappers. Each overload builds a fresh PatchFactory, registers four
 * validator-and-generator objects with it and asks it for a PatchPackage. The stream overload also
 * registers a zip stream map constructor. The wrapper is chosen by the package's runtime class,
 * and for bundle patches by the bundle type string. Console output is silenced for the whole parse
 * and restored in a finally block. Both overloads return null when the package fits none of the
 * cases.
 */
package oracle.opatch.opatchsdk;

import java.util.zip.ZipInputStream;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.patchrepresentation.InvalidPatchPackageException;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchCompositeVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchEXABundleVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchGIBundleVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;
import oracle.opatch.patchsdk.OPatchBundlePatch;
import oracle.opatch.patchsdk.OPatchBundlePatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchCompositePatch;
import oracle.opatch.patchsdk.OPatchCompositePatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchEngineeredSystemPatch;
import oracle.opatch.patchsdk.OPatchEngineeredSystemPatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchSingletonPatch;
import oracle.opatch.patchsdk.OPatchSingletonPatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchZipStreamMapConstructor;
import oracle.opatch.patchsdk.PatchFactory;
import oracle.opatch.patchsdk.PatchPackageException;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchPatchFactory
{
    /**
     * Wrappers are tested in the order singleton, engineered system, composite, bundle, which is
     * the order the generators are registered in. A package that matches none of these, or a
     * bundle whose type is neither name, reaches the final return null.
     */
    static public PatchVariant getPatchInstance(String patchLocation)
            throws PatchPackageException, InvalidPatchPackageException
    {
        boolean wasDisabled = OLogger.isConsoleOutputDisabled();
        try
        {
            // Console output is silenced while the factory parses, and the finally block turns it
            // back on on every path, including when an exception is thrown. A caller that has
            // silenced it already keeps it off: the logger saves only one level.
            if (!wasDisabled)
                OPatchUtils.disableConsoleOutput();
            // A new factory is made on each call, so generators registered here never carry over
            // from one call to the next.
            PatchFactory pf = new PatchFactory(false);
            pf.addPatchValidatorAndGenerator(
                    new OPatchSingletonPatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(
                    new OPatchEngineeredSystemPatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(
                    new OPatchCompositePatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(
                    new OPatchBundlePatchValidatorAndGenerator());
            PatchPackage instance = pf.getInstance(patchLocation);
            if (instance instanceof OPatchSingletonPatch)
                return new OPatchSingletonVariant(instance);
            if (instance instanceof OPatchEngineeredSystemPatch)
                return new OPatchEngineeredSystemVariant(instance);
            if (instance instanceof OPatchCompositePatch)
                return new OPatchCompositeVariant(instance);
            if (instance instanceof OPatchBundlePatch)
            {
                String type = ((OPatchBundlePatch) instance).
                        getBundlePatchType();
                // The comparison is exact and case-sensitive: "GI_BUNDLE" yields the GI wrapper
                // and "EXA_BUNDLE" the EXA wrapper. Any other string, such as "gi_bundle", leaves
                // the if block and ends at return null.
                if (type.equals("GI_BUNDLE"))
                    return new OPatchGIBundleVariant(instance);
                if (type.equals("EXA_BUNDLE"))
                    return new OPatchEXABundleVariant(instance);
            }
        } catch (PatchPackageException ex)
        {
            // The exception leaves unchanged, after the finally block has restored console output.
            // InvalidPatchPackageException, which is also declared, propagates the same way
            // without a catch.
            throw ex;
        } finally
        {
            if (!wasDisabled)
                OPatchUtils.enableConsoleOutput();
        }
        // Reached only when no wrapper applies, so callers must handle a null result.
        return null;
    }

    /**
     * Follows the same flow as the path overload but reads an open zip stream. Here composite is
     * registered and tested before engineered system, the reverse of the path overload.
     */
    static public PatchVariant getPatchInstance(ZipInputStream zStream)
            throws PatchPackageException, InvalidPatchPackageException
    {
        boolean wasDisabled = OLogger.isConsoleOutputDisabled();
        try
        {
            // Same console handling as the path overload: only the call that silenced output turns
            // it back on.
            if (!wasDisabled)
                OPatchUtils.disableConsoleOutput();
            PatchFactory pf = new PatchFactory(false);
            pf.addPatchValidatorAndGenerator(
                    new OPatchSingletonPatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(
                    new OPatchCompositePatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(
                    new OPatchEngineeredSystemPatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(
                    new OPatchBundlePatchValidatorAndGenerator());
            // Registered only in this overload, whose input is a stream rather than a location.
            pf.addZipStreamMapConstructor(new OPatchZipStreamMapConstructor());
            PatchPackage instance = pf.getInstance(zStream);
            if (instance instanceof OPatchSingletonPatch)
                return new OPatchSingletonVariant(instance);
            if (instance instanceof OPatchCompositePatch)
                return new OPatchCompositeVariant(instance);
            if (instance instanceof OPatchEngineeredSystemPatch)
                return new OPatchEngineeredSystemVariant(instance);
            if (instance instanceof OPatchBundlePatch)
            {
                String type = ((OPatchBundlePatch) instance).
                        getBundlePatchType();
                if (type.equals("GI_BUNDLE"))
                    return new OPatchGIBundleVariant(instance);
                if (type.equals("EXA_BUNDLE"))
                    return new OPatchEXABundleVariant(instance);
            }
        } catch (PatchPackageException ex)
        {
            throw ex;
        } finally
        {
            if (!wasDisabled)
                OPatchUtils.enableConsoleOutput();
        }
        // As in the path overload, the result is null when the package fits none of the wrappers.
        return null;
    }
}
