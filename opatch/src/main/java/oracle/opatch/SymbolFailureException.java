package oracle.opatch;

public class SymbolFailureException extends RuntimeException
{
    /**
     * The exit code of a session that ends with this exception.
     */
    private static final int ERROR_CODE = 67;

    public SymbolFailureException(String msg)
    {
        super(msg);
    }

    /**
     * Static: the exit code is the same for every instance.
     */
    public static int getErrorCode()
    {
        return ERROR_CODE;
    }
}
