/*
 * Read-only view of an analysis result: which patches to apply or roll back, prereq outcomes
 * overall and per patch (split into skip and failed), the options in force, and the delta file
 * maps for apply and rollback.
 */
package oracle.opatch.opatchsdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IAnalysisReport {

    public List<OPatchPatch> getNApplyPatches();

    public List<OPatchPatch> getNRollbackPatches();

    public Map<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>> getSkipPatches();

    public Map<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>> getFailedPatches();

    public HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> getPrereqResults();

    public OPatchNApplyOptions getOptions() throws OPatchException;

    public OPatchNRollbackOptions getNRollbackOptions() throws OPatchException;

    public Map<String, Set> getNApplyDeltaFiles();

    public Map<String, Set> getNRollbackDeltaFiles();

}
