package oracle.opatch.opatchsdk;

/**
 * A failed step of an FA/FMW operation: the check that failed, what it
 * checks, the error, and the exception behind it if any.
 */
public class OPatchStepOperation
{
    private OPatchFAStep step;

    private String stepMessage;

    private String errorMessage;

    private RuntimeException cause;

    /**
     * Protected, so only this package or subclasses create failed steps. The cause may be null,
     * and then toString leaves out the Cause line.
     */
    protected OPatchStepOperation(OPatchFAStep step, String stepMessage, String errorMessage,
            RuntimeException cause)
    {
        this.step = step;
        this.stepMessage = stepMessage;
        this.errorMessage = errorMessage;
        this.cause = cause;
    }

    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer("Failed step: ");
        buff.append(step);
        buff.append("\n Check : ").append(stepMessage);
        buff.append("\n Error : ").append(errorMessage);
        if (cause != null)
        {
            buff.append("\n Cause : ").append(cause.getMessage());
        }
        return buff.toString();
    }
}
