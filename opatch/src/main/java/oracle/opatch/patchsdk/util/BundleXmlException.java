package oracle.opatch.patchsdk.util;

/**
 * bundle.xml could not be read or parsed.
 */
@SuppressWarnings("serial")
public class BundleXmlException extends Exception {

    public BundleXmlException(String message) {
        super(message);
    }

    /**
     * Keeps the parser or I/O error as the cause.
     */
    public BundleXmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
