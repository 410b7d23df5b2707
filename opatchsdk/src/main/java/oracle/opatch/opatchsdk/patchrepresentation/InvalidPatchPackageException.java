package oracle.opatch.opatchsdk.patchrepresentation;

/**
 * Exception which can be thrown while trying to create variants.
 */
@SuppressWarnings("serial")
public class InvalidPatchPackageException extends Exception {
  /**
   * Both arguments are class names; the message reads e.g. Only "OPatchBundlePatch" is supported
   * for "OPatchGIBundleVariant".
   */
  public InvalidPatchPackageException (String patchType, String variantType) {
    super ("Only \"" + patchType + "\" is supported for \"" + variantType + "\".");
  }
}
