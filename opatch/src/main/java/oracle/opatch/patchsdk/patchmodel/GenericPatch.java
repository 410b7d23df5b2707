package oracle.opatch.patchsdk.patchmodel;

/**
 * A patch package that can also be a sub-patch of a bundle.
 */
public abstract class GenericPatch extends PatchPackage {
}
