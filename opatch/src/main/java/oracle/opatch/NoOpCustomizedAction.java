package oracle.opatch;

/**
 * The customized action of a patch that has none.
 */
public class NoOpCustomizedAction implements ICustomizedActions
{
    public ICustomizedActionResults run()
    {
        // Callers get null rather than an empty result, so they must handle null.
        return null;
    }
}
