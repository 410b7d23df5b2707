package oracle.opatch;

public class OnlinePatchException extends RuntimeException
{
    /**
     * The exit code of a session that ends with this exception.
     */
    private static final int ERROR_CODE = 66;

    public OnlinePatchException(String msg)
    {
        super(msg);
    }

    /**
     * Static, so a caller can read the exit code without an instance.
     */
    public static int getErrorCode()
    {
        return ERROR_CODE;
    }
}
