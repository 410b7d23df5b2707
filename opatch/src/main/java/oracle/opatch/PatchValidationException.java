package oracle.opatch;

/**
 * Unchecked, so it can leave a session through methods without throws clauses.
 */
public class PatchValidationException extends RuntimeException
{
    /**
     * The exit code of a session that ends with this exception.
     */
    private static final int ERROR_CODE = 68;

    public PatchValidationException(String msg)
    {
        super(msg);
    }

    public static int getErrorCode()
    {
        return ERROR_CODE;
    }
}
