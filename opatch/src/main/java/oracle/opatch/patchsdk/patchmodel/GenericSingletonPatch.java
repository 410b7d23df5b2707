package oracle.opatch.patchsdk.patchmodel;

/**
 * A patch package holding exactly one patch.
 */
public abstract class GenericSingletonPatch extends GenericPatch {
}
