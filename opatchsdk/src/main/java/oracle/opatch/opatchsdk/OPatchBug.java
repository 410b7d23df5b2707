package oracle.opatch.opatchsdk;

import oracle.opatch.Bug;

/**
 * A bug fixed by a patch.
 */
public class OPatchBug
{
    private Bug bug;

    protected OPatchBug(Bug bug)
    {
        this.bug = bug;
    }

    @Override
    public String toString()
    {
        // This prints "<bug ID>: <description>". A null description prints as "null".
        return bug.getBugID() + ": " + bug.getDesc();
    }
}
