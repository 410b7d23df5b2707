package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.opatch.ops.OPS;

/**
 * Patching of files that running programs hold open ("busy file patching", switched on through
 * the SDK): the executables found active are recorded, and such a file is renamed out of the way
 * before the new one is copied in, instead of being overwritten.
 */
public class BusyFileProcessor
{
    /**
     * Shared by the whole run; the list itself is returned, so callers fill it in place.
     */
    private static List activeExecutables = new ArrayList();

    public static boolean isFileBusyPatching()
    {
        return OPS.INSTANCE.getSupportServices().isFileBusyPatching();
    }

    /**
     * The active executables found by the prerequisite check.
     */
    public static List getActiveExecutables()
    {
        return activeExecutables;
    }

    /**
     * True when the destination is an active executable that must be renamed before the copy.
     */
    public static boolean canDoRenameCopy(File dst)
    {
        // With busy file patching off, or no existing destination, a plain copy is done.
        if (!isFileBusyPatching() || dst == null || !dst.exists())
            return false;
        String path = dst.getAbsolutePath();
        for (int i = 0; i < activeExecutables.size(); i++)
        {
            Object o = activeExecutables.get(i);
            // Entries may be of any type, since each is turned into an absolute path through
            // toString(); null entries are skipped, and the match is exact, case included.
            if (o != null && new File(o.toString()).getAbsolutePath().equals(path))
                return true;
        }
        return false;
    }
}
