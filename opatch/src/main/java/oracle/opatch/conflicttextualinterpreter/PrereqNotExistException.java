package oracle.opatch.conflicttextualinterpreter;

import java.util.Set;

/**
 * A patch being applied needs prereq patches that are neither in the home nor being applied.
 */
public class PrereqNotExistException extends Exception
{
    private IPatch patch;
    private Set<String> nonExistPrereqs;

    public PrereqNotExistException(IPatch patch, Set<String> nonExistPrereqs)
    {
        // The message reads the patch ID, so patch must not be null. The set prints with its own
        // toString.
        super("Patch " + patch.getPatchId() + " requires prereq patch(es) " + nonExistPrereqs);
        this.patch = patch;
        this.nonExistPrereqs = nonExistPrereqs;
    }

    public IPatch getPatch()
    {
        return patch;
    }

    public Set<String> getNonExistPrereqs()
    {
        return nonExistPrereqs;
    }
}
