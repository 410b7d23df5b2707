package oracle.opatch.opatchfafmw;

import oracle.opatch.Help;
import oracle.opatch.OPatchSession;
import oracle.opatch.StringResource;

/**
 * The session of "opatch -fmw" and "opatch -help -fmw": it shows the help of the
 * middleware-home commands.
 */
public class FmwHelp extends OPatchSession implements Help {

    // beside the other help texts of oracle.opatch, not in this class's package
    private static final String HELP_FILE = "/oracle/opatch/" + StringResource.HELP_FMW_FILE;

    public FmwHelp(String name, boolean readOnly) {
        super(name, readOnly);
    }

    public void process() {
        // process() and displayHelp() both lead to the same help file.
        displayHelp();
    }

    @Override
    public boolean helpPresent() {
        // Always true for this session.
        return true;
    }

    @Override
    public void displayHelp() {
        displayHelp(HELP_FILE);
    }
}
