package oracle.opatch.opatchsdk;

/**
 * Level of the messages that the OPatch SDK writes to its log file. The string
 * form is the name of the matching java.util.logging level.
 */
public enum OPatchSDKLogLevel
{
    OFF("OFF"),
    SEVERE("SEVERE"),
    WARNING("WARNING"),
    INFO("INFO"),
    CONFIG("CONFIG"),
    FINE("FINE"),
    FINER("FINER"),
    FINEST("FINEST");

    /**
     * Always equal to the constant's name, so toString matches name() and
     * java.util.logging.Level.parse accepts it.
     */
    private String value;

    OPatchSDKLogLevel(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
