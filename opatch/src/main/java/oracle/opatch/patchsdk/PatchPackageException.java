package oracle.opatch.patchsdk;

/**
 * A patch package could not be read, validated or built.
 */
@SuppressWarnings("serial")
public class PatchPackageException extends Exception {

    public PatchPackageException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying I/O or parse error stays in the stack trace.
     */
    public PatchPackageException(String message, Throwable cause) {
        super(message, cause);
    }
}
