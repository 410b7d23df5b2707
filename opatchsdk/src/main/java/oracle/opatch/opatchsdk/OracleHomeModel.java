package oracle.opatch.opatchsdk;

/**
 * The patching model of an Oracle Home: patches are applied one by one
 * ('one-off') or as cumulative 'snowball' patches.
 */
public enum OracleHomeModel
{
    ONEOFF("one-off"),
    SNOWBALL("snowball");

    private String value;

    OracleHomeModel(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // Gives the lower-case label, such as "one-off"; name() still gives ONEOFF.
        return value;
    }
}
