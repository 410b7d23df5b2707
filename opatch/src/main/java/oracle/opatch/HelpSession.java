package oracle.opatch;

/**
 * The session made first on every start. It gives the tool's version and shows the general
 * help (or the help of the middleware commands after -fmw) when no command is given.
 */
public class HelpSession extends OPatchSession implements Help
{
    public HelpSession()
    {
        super("help", true);
    }

    public void process()
    {
        // -fmw picks the middleware help instead of the general help. Nothing else is done.
        if (OPatchEnv.isFmwHelp()) {
            FMW.displayHelp();
        } else {
            displayHelp();
        }
    }

    /**
     * The Oracle Home is ignored, so help works without a valid home.
     */
    public void process(String oracleHomePath)
    {
        process();
    }
}
