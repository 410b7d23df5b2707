package oracle.opatch;

/**
 * Loading the inventory of the Oracle Home and finding out what it holds.
 */
public class DiscoverOHState extends OPatchState
{
    public static final String NAME = "Oracle Home discovery";

    public DiscoverOHState()
    {
        // The message pattern "{0}" is only the argument, with no text of its own.
        super(NAME, 2, true, true, 20, "{0}");
    }
}
