package oracle.opatch.opatchsdk;

/**
 * The mode in which the database has to be started to run the SQL of a SQL
 * patch. The string form is the value kept in the patch metadata.
 */
public enum SQLPatchStartupMode
{
    NORMAL("normal"),
    UPGRADE("upgrade");

    private String value;

    SQLPatchStartupMode(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // Gives the lower-case metadata value, so valueOf(toString()) throws
        // IllegalArgumentException.
        return value;
    }
}
