package oracle.opatch.patchsdk.util;

/**
 * bundle.xml was read but is not the bundle.xml of an engineered system patch.
 */
@SuppressWarnings("serial")
public class BundleValidationException extends Exception {

    /**
     * Checked and separate from BundleXmlException, so callers can tell a wrong bundle from an
     * unreadable one.
     */
    public BundleValidationException(String message) {
        super(message);
    }
}
