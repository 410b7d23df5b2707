package oracle.opatch.twophase;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.NApply;

/**
 * Phase one operator for apply: applies the patches to the shadow home with the session's napply
 * data, and returns the files the patches delete, which the roll forward removes from the Oracle
 * home.
 */
public class NApplyOperator extends PhaseOneOperator
{
    public NApplyOperator()
    {
    }

    protected Map<Path, String> modify(String soh, PatchObject[] patches) throws Exception
    {
        NApply.legacy_process_binary(soh, patches);

        String oh = OPatchEnv.getOracleHome();
        Map<Path, String> remove = new HashMap<Path, String>();
        for (PatchObject po : patches) {
            ListIterator it = po.getAllIncludedDeleteActions();
            while (it.hasNext()) {
                DeleteAction delete = (DeleteAction) it.next();
                // Parent paths are resolved against the Oracle home, not the shadow home, so the
                // prefix check below can match.
                String path = delete.getParentFilePath(oh);
                // Only paths inside the Oracle home are made relative, e.g. "/h/lib/x.o" with oh
                // "/h" becomes "lib/x.o". Others stay absolute.
                if (path.startsWith(oh + File.separator))
                    path = path.substring(oh.length() + 1);
                // Keyed by Path, so a file deleted by two patches appears once.
                remove.put(Paths.get(path), path);
                OLogger.justlog(OLogger.INFO, "Removing deleted file, adding \"" + path + "\" to remove list.");
            }
        }
        return remove;
    }

    /**
     * A composite sub-patch that is active takes every composite patch of the list with it; an
     * inactive one makes no branch of its own. A plain patch stands alone.
     */
    protected PatchObject[] buildInputPatchList(PatchObject patch, PatchObject[] patchList)
    {
        if (patch.getIsComposite()) {
            if (!patch.isActiveCompositeSubPatch())
                return new PatchObject[0];
            List<PatchObject> piPatches = new ArrayList<PatchObject>();
            for (PatchObject p : patchList) {
                if (p.getIsComposite())
                    piPatches.add(p);
            }
            return piPatches.toArray(new PatchObject[piPatches.size()]);
        }
        return new PatchObject[] { patch };
    }

    protected List<PatchObject> getScriptsSavePatchList(PatchObject patch, PatchObject[] piList)
    {
        return new ArrayList<PatchObject>(Arrays.asList(piList));
    }

    protected String getPrefix()
    {
        // The action files are named from this prefix (see PatchActions.getFileName), so apply
        // records stay apart from rollback records.
        return OPatchEnv.getPrereqResultFileLoc(OPatchEnv.getOracleHome()) + File.separator + "napply.key";
    }

    protected String getKeyPostfix()
    {
        return "napply";
    }
}
