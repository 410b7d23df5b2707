package oracle.opatch.opatchsdk.patchrepresentation;

/**
 * PatchType enumerates the possible type information of the patch package.
 */
public enum PatchType {
  /**
   * UNKNOWN is never returned by any variant here; callers switching on this should still handle
   * it.
   */
  SINGLETON, COMPOSITE, UNKNOWN, ENGSYSTEM, GI_BUNDLE, EXA_BUNDLE
}
