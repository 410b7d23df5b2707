package oracle.opatch.opatchprereq;

import java.util.ArrayList;

import oracle.opatch.OneOffEntry;

/**
 * Checks of the patches to install against each other and against the home.
 */
public interface ICheckPatchPrereqEngine
{
    /**
     * FAILED when a patch appears more than once in pIs (same ID and unique patch ID); each later
     * copy is added to exitPatches.
     */
    PrereqResult checkDuplicatePatch(String oh, ArrayList exitPatches, OneOffEntry[] pIs);

    /**
     * FAILED when a patch of pIs is already installed (same ID and unique patch ID); each such
     * patch is added to exitPatches.
     */
    PrereqResult checkIdenticalPatch(String oh, ArrayList exitPatches, OneOffEntry[] pIs);
}
