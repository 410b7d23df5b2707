/*
 * Gathers the outcome of analysing a set of candidate patches against one target. Prereq outcomes
 * are stored as StatusCheck objects whose code is 0 for success or a new entry, 1 for failure and
 * 2 for not executed or a null result. Repeated results for the same key add text instead of
 * replacing it. Methods that look patches up by id use the array passed to a constructor, so the
 * no-argument constructor leaves them without one. Lists and the overall prereq map are returned
 * as copies. The skip and failed maps are returned live.
 */
package oracle.opatch.opatchsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.opatchprereq.PrereqResult;

public class OPatchAnalysisReport implements IAnalysisReport
{

    /**
     * Chooses which per-patch map, failed or skip, receives a result.
     */
    public enum PrereqStatusForPatch
    {
        FAILED, SKIP;
    }
    
    /**
     * Stores the patches marked for Napply after Analysis phase.
     */
    private List<OPatchPatch> napplyPatches = new ArrayList<OPatchPatch>();

    /**
     * Stores the patches marked for NRollback after Analysis phase.
     */
    private List<OPatchPatch> nrollbackPatches = new ArrayList<OPatchPatch>();

    /**
     * Stores the PrereqResults for Prereq's which were executed during Analysis
     * phase.
     */
    private HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqResults = new HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck>();

    /**
     * Stores the PrereqResults for patches during Analysis Phase 
     */
    private Map<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>> prereqResultsForFailedPatches = new HashMap<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>>();
    /**
     * Same shape as the failed map: patch to (prereq to status), filled only for results tagged
     * SKIP.
     */
    private Map<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>> prereqResultsForSkipPatches = new HashMap<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>>();
    
    /**
     * Stores the options passed for this NApply invocation.
     */
    private OPatchNApplyOptions options = null;

    /**
     * Set only by the rollback constructor, while options is set only by the apply constructor, so
     * each constructor fills at most one of the two.
     */
    private OPatchNRollbackOptions nrollbackOptions = null;

    /**
     * Candidate patches; addNApplyPatch, the per-patch result methods and non-automatic rollback
     * find patches here by id.
     */
    private OPatchPatch patches[];
    private OPatchTarget target;
    /**
     * Active patches already in the home, read once at construction; automatic rollback searches
     * these instead of the candidates.
     */
    private OPatchPatch[] installedPatches;

    /**
     * Both stay null until their setters run, and Collections.unmodifiableMap rejects null, so
     * each setter must be called before its getter.
     */
    private Map<String, Set> napplyDeltaFiles = null;
    private Map<String, Set> nrollbackDeltaFiles = null;

    /**
     * Leaves patches, target and installedPatches null.
     */
    public OPatchAnalysisReport()
    {
    }

    public OPatchAnalysisReport(OPatchPatch patches[], OPatchTarget otargets)
            throws OPatchException
    {
        this.patches = patches;
        this.target = otargets;
        // Takes a snapshot of the installed patches now; anything installed afterwards is not seen
        // by this report.
        installedPatches = target.getContext().getInstalledActivePatches();
    }

    public OPatchAnalysisReport(OPatchPatch patches[], OPatchTarget otargets,
            OPatchNApplyOptions options) throws OPatchException
    {
        this.patches = patches;
        this.target = otargets;
        this.options = options;
        installedPatches = target.getContext().getInstalledActivePatches();
    }

    public OPatchAnalysisReport(OPatchPatch patches[], OPatchTarget otargets,
            OPatchNRollbackOptions options) throws OPatchException
    {
        this.patches = patches;
        this.target = otargets;
        this.nrollbackOptions = options;
        installedPatches = target.getContext().getInstalledActivePatches();
    }

    /**
     * Add the StatusCheck result for a specific prereq.
     */
    public void addOPatchPatchPrereqResult(OPatchPatchPrereq prereq,
            PrereqResult pr)
    {
        OPatchTarget.StatusCheck sc;

        // A second result for the same prereq adds its text on a new line. For example, "A"
        // followed by "B" gives "A\nB". The status code then reflects only the latest result.
        if (prereqResults.containsKey(prereq))
        {
            sc = prereqResults.get(prereq);
            StringBuffer buff = new StringBuffer(sc.getResult());
            buff.append("\n");
            buff.append(pr.toString());
            sc.setResult(buff.toString());
            buff = null;
        }
        else
        {
            // A new entry starts at code 0 until the status mapping below sets its code.
            sc = new OPatchTarget.StatusCheck(0, pr.toString());
            prereqResults.put(prereq, sc);
        }

        if (pr.getResult() == null)
        {
            // Set status to indeterminate.
            sc.setStatusCode(2);
        }
        else
        {
            // The prereq is now present in prereqResults, so the status mapping always finds it.
            setOPatchPatchPrereqResult(prereq, pr.getResult());
        }
    }

    /**
     * this is to add prereq status result against each patch, 
     * not like addOPatchPatchPrereqResult() that 'seems' save it only as a whole
     * @param pId
     * @param prereq
     * @param pr
     * @param psp
     */
    public void addOPatchPatchPrereqResultForPatches(String pId, OPatchPatchPrereq prereq, PrereqResult pr, PrereqStatusForPatch psp) {
        // Two separate checks: FAILED goes to the failed map, SKIP to the skip map, and null
        // records nothing.
        if (psp == PrereqStatusForPatch.FAILED){
            addOPatchPatchPrereqResultForPatches(pId, prereq, pr, prereqResultsForFailedPatches);
        }
        if (psp == PrereqStatusForPatch.SKIP){
            addOPatchPatchPrereqResultForPatches(pId, prereq, pr, prereqResultsForSkipPatches);
        }
    }
    
    public void addOPatchPatchPrereqResultForPatches(String pId, OPatchPatchPrereq prereq, PrereqResult pr, Map<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>> patchPrereqResults) {
        // Only the first patch whose id matches is updated; the break at the end stops the search,
        // and an unknown id changes nothing.
        for (OPatchPatch patch : patches) {
            if (!patch.getPatchId().equals(pId)) {
                continue;
            }
            OPatchTarget.StatusCheck sc;
            if (patchPrereqResults.containsKey(patch)) {
                Map<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqMap = patchPrereqResults.get(patch);
                if (prereqMap == null) {
                    prereqMap = new HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck>();
                }
                if (prereqMap.containsKey(prereq)) {
                    sc = prereqMap.get(prereq);
                    StringBuffer buff = new StringBuffer(sc.getResult());
                    buff.append("\n");
                    buff.append(pr.toString());
                    sc.setResult(buff.toString());
                } else {
                    sc = new OPatchTarget.StatusCheck(0, pr.toString());
                    prereqMap.put(prereq, sc);
                }
            } else {
                // The first result for this patch creates its inner map holding just this prereq.
                sc = new OPatchTarget.StatusCheck(0, pr.toString());
                Map<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqMap = new HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck>();
                prereqMap.put(prereq, sc);
                patchPrereqResults.put(patch, prereqMap);
            }

            if (pr.getResult() == null) {
                // Set status to indeterminate.
                sc.setStatusCode(2);
            } else {
                // Maps the execute status to a code on the entry just added or extended.
                setOPatchPatchPrereqResultForAllPatches(patch, prereq, pr.getResult(), patchPrereqResults);
            }
            break;
        }
    }
    
    /**
     * Append Prereq execute result for a specific prereq.
     */
    public void setOPatchPatchPrereqResult(OPatchPatchPrereq prereq,
            PrereqResult.ExecuteStatus status, String result)
    {
        // Does nothing unless addOPatchPatchPrereqResult already registered this prereq.
        if (prereqResults.containsKey(prereq))
        {
            // The code is set first, then the result text is added on a new line.
            setOPatchPatchPrereqResult(prereq, status);
            OPatchTarget.StatusCheck sc = prereqResults.get(prereq);
            StringBuffer buff = new StringBuffer(sc.getResult());
            buff.append("\n");
            buff.append(result);
            sc.setResult(buff.toString());
            buff = null;
        }

    }

    /**
     * Set the status code for a specific prereq from its execute status.
     */
    public void setOPatchPatchPrereqResult(OPatchPatchPrereq prereq,
            PrereqResult.ExecuteStatus status)
    {

        if (prereqResults.containsKey(prereq))
        {
            // FAILED maps to 1 and NOT_EXECUTED to 2; any other status, including success, maps to
            // 0.
            if (status == PrereqResult.ExecuteStatus.FAILED)
            {
                prereqResults.get(prereq).setStatusCode(1);
            }
            else if (status == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            {
                prereqResults.get(prereq).setStatusCode(
                        2);
            }
            else
            {
                prereqResults.get(prereq).setStatusCode(0);
            }
        }

    }

    public void setOPatchPatchPrereqResultForAllPatches(OPatchPatch patch, OPatchPatchPrereq prereq,
            PrereqResult.ExecuteStatus status, Map<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>> patchPrereqResults)
    {
        Map<OPatchPatchPrereq, OPatchTarget.StatusCheck> prMap = patchPrereqResults.get(patch);
            // Returns without change when the patch or its prereq has no entry in the given map.
            if (prMap == null || !prMap.containsKey(prereq)) {
                return;
            }
            if (status == PrereqResult.ExecuteStatus.FAILED) {
                prMap.get(prereq).setStatusCode(1);
            } else if (status == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                prMap.get(prereq).setStatusCode(
                    2);
            } else {
                prMap.get(prereq).setStatusCode(0);
            }
    }
    
    /**
     * Adds the Patch which will be applied using napply.
     * 
     * @param pId
     */
    public void addNApplyPatch(String pId)
    {
        // Adds only the first candidate with this id. Calling it twice with the same id adds the
        // patch twice, because the list does not remove duplicates.
        for (OPatchPatch patch : patches)
        {
            if (patch.getPatchId().equals(pId))
            {
                napplyPatches.add(patch);
                break;
            }
        }
    }

    /**
     * Adds the Patch to be rolled back using nRollback.
     * 
     * @param pId
     * @param isAutoRollback
     */
    public void addNRollbackPatch(String pId, boolean isAutoRollback)
    {
        // Without automatic rollback the patch comes from the candidates; with it, from the
        // patches installed in the home.
        if (isAutoRollback == false)
        {
            for (OPatchPatch patch : patches)
            {
                if (pId.equals(patch.getPatchId()))
                {
                    nrollbackPatches.add(patch);
                    return;
                }
            }
        }
        else {
            for (OPatchPatch patch : installedPatches){
                if (pId.equals(patch.getPatchId()))
                {
                    nrollbackPatches.add(patch);
                    break;
                }
            }
        }
        
    }

    /**
     * Returns the patches marked to be applied using napply after analysis.
     * 
     * @return List<OPatchPatch> list of patches.
     */
    public List<OPatchPatch> getNApplyPatches()
    {
        // A new list, so callers can't change the report's list; the patch objects themselves are
        // shared.
        return new ArrayList<OPatchPatch>(napplyPatches);
    }

    /**
     * Returns the patches rolledback from the oracle home after analysis.
     * 
     * @return List<OPatchPatch> list of patches.
     */
    public List<OPatchPatch> getNRollbackPatches()
    {
        return new ArrayList<OPatchPatch>(nrollbackPatches);
    }

    /**
     * Returns the Results of the prereq result executed during the Analyze
     * Phase.
     * 
     * @return HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereq results.
     */
    public HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> getPrereqResults()
    {
        // Shallow copy: adding or removing keys does not affect the report, but the StatusCheck
        // objects are shared, so later updates to them show through.
        return new HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck>(prereqResults);
    }

    @Override
    public OPatchNApplyOptions getOptions()
    {
        return options;
    }

    public OPatchNRollbackOptions getNRollbackOptions()
    {
        return nrollbackOptions;
    }

    public Map<String, Set> getNApplyDeltaFiles()
    {
        // Read-only wrapper around the map handed to the setter, so later changes the caller makes
        // to that map still show through.
        return Collections.unmodifiableMap(napplyDeltaFiles);
    }

    public Map<String, Set> getNRollbackDeltaFiles()
    {
        return Collections.unmodifiableMap(nrollbackDeltaFiles);
    }

    public void setNApplyDeltaFiles(Map<String, Set> fileList)
    {
        this.napplyDeltaFiles = fileList;
    }

    public void setNRollbackDeltaFiles(Map<String, Set> fileList)
    {
        this.nrollbackDeltaFiles = fileList;
    }
    
    /**
     * @return prereqResultsForSkipPatches, patches with Skip prereq status
     */
    public Map<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>> getSkipPatches(){
        // Returns the internal map itself, so callers see later additions and can change it.
        return this.prereqResultsForSkipPatches;
    }
    
    /**
     * @return prereqResultsForFailedPatches, patches with Failed prereq status
     */    
    public Map<OPatchPatch, Map<OPatchPatchPrereq, OPatchTarget.StatusCheck>> getFailedPatches(){
        return this.prereqResultsForFailedPatches;
    }
    
}
