/*
 * A mutable holder passed between the napply helper steps, each step reading what earlier steps
 * stored and writing its own results through plain getters and setters. Setters of arrays, sets
 * and the merged list turn null into an empty value, while strings, the conflict output and the
 * merged patch object are stored as given. One static list of prereq patch objects lives outside
 * the instances, shared by all of them until destroyObject clears it.
 */
package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oracle.opatch.MergedPatchObject;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * What one napply session finds out and decides, handed from step to step: the patches asked
 * for, the conflict check against the home and what follows from it (patches that can go, that
 * are not needed, that conflict, that are rolled back), the final lists and the merged patch.
 * Arrays and sets are never null.
 */
public class NApplyData
{
    /** Patches given to the SDK for its prereq and apply runs. */
    private static List<PatchObject> prereqPatchObject = null;

    /**
     * -1 means no model was set; GetFinalList treats every value other than 2 as the overlay
     * ordering.
     */
    private int modelCode = -1;
    private OneOffEntry[] patchesToApply = new OneOffEntry[0];
    private OneOffEntry[] beforePohs = new OneOffEntry[0];
    private OneOffEntry[] afterPohs = new OneOffEntry[0];
    /**
     * Raw HashSet array, so element types are not checked here.
     */
    private HashSet[] patchActions = new HashSet[0];

    private boolean isComposite = false;
    private OneOffEntry[] compositeSubArray = new OneOffEntry[0];
    private OneOffEntry[] compositeIdenticalPatches = new OneOffEntry[0];
    /**
     * Empty until set; setActivePatch stores null as given, unlike the array setters.
     */
    private String activePatch = "";

    /**
     * Null until a conflict result is stored, so readers must allow for null.
     */
    private ConflictMatrixOutput interOutput = null;
    private PrereqSet canGoPatches = new PrereqSet();
    private PrereqSet rollbackPatches = new PrereqSet();
    private PrereqSet mergePatches = new PrereqSet();
    private PrereqSet notNeedPatches = new PrereqSet();
    /**
     * The four flags start false and change only through their setters; nothing here keeps them in
     * step with the size of the matching sets.
     */
    private boolean canGoFlag = false;
    private boolean mergedFlag = false;
    private boolean notNeedFlag = false;
    private boolean rollbackFlag = false;

    /**
     * The three ID strings start empty, and their setters take null as given.
     */
    private String proceedList = "";
    private String hasAutoRollbackMsg = "";
    private String finalList = "";

    private PatchObject[] apPatchObjects = new PatchObject[0];
    private PatchObject[] arbPatchObjects = new PatchObject[0];
    private OneOffEntry[] apOneOffs = new OneOffEntry[0];
    /**
     * Null until setMpo stores a merged patch; setMpo also accepts null.
     */
    private MergedPatchObject mpo = null;
    private ArrayList patchesMerged = new ArrayList();

    public NApplyData()
    {
    }

    /**
     * Static, so one list is shared by every instance in the JVM; it is null until set, and again
     * after destroyObject.
     */
    public static List<PatchObject> getPrereqPatchObject()
    {
        return prereqPatchObject;
    }

    /**
     * Keeps the caller's list itself, null included, replacing any earlier one.
     */
    public static void setPrereqPatchObject(List<PatchObject> patches)
    {
        prereqPatchObject = patches;
    }

    /** Forgets the patches kept for the SDK. */
    public static void destroyObject()
    {
        prereqPatchObject = null;
    }

    public int getModelCode()
    {
        return modelCode;
    }

    public void setModelCode(int modelCode)
    {
        // No range check; any int is stored.
        this.modelCode = modelCode;
    }

    public OneOffEntry[] getPatchesToApply()
    {
        return patchesToApply;
    }

    public void setPatchesToApply(OneOffEntry[] patchesToApply)
    {
        // Null becomes an empty array; a non-null array is kept by reference, so later changes the
        // caller makes to it show through the getter.
        this.patchesToApply = (patchesToApply == null) ? new OneOffEntry[0] : patchesToApply;
    }

    public OneOffEntry[] getBeforePohs()
    {
        return beforePohs;
    }

    public void setBeforePohs(OneOffEntry[] pohs)
    {
        this.beforePohs = (pohs == null) ? new OneOffEntry[0] : pohs;
    }

    public OneOffEntry[] getAfterPohs()
    {
        return afterPohs;
    }

    public void setAfterPohs(OneOffEntry[] pohs)
    {
        this.afterPohs = (pohs == null) ? new OneOffEntry[0] : pohs;
    }

    public HashSet[] getPatchActions()
    {
        return patchActions;
    }

    public void setPatchActions(HashSet[] patchActions)
    {
        this.patchActions = (patchActions == null) ? new HashSet[0] : patchActions;
    }

    public boolean isComposite()
    {
        return isComposite;
    }

    public void setIsComposite(boolean isComposite)
    {
        // Only a flag: the composite arrays are set separately and are not cleared when it turns
        // false.
        this.isComposite = isComposite;
    }

    public OneOffEntry[] getCompositeSubArray()
    {
        return compositeSubArray;
    }

    public void setCompositeSubArray(OneOffEntry[] subArray)
    {
        this.compositeSubArray = (subArray == null) ? new OneOffEntry[0] : subArray;
    }

    public OneOffEntry[] getCompositeIdenticalPatches()
    {
        return compositeIdenticalPatches;
    }

    public void setCompositeIdenticalPatches(OneOffEntry[] identical)
    {
        this.compositeIdenticalPatches = (identical == null) ? new OneOffEntry[0] : identical;
    }

    /** The active constituent of the composite patch being applied. */
    public String getActivePatch()
    {
        return activePatch;
    }

    public void setActivePatch(String activePatch)
    {
        this.activePatch = activePatch;
    }

    public ConflictMatrixOutput getInterOutput()
    {
        return interOutput;
    }

    public void setInterOutput(ConflictMatrixOutput interOutput)
    {
        this.interOutput = interOutput;
    }

    public PrereqSet getCanGoPatches()
    {
        return canGoPatches;
    }

    public void setCanGoPatches(PrereqSet patches)
    {
        // Null is replaced with a new empty PrereqSet, so callers such as GetFinalList and
        // ProcessLists can call getAllElements without a check.
        this.canGoPatches = (patches == null) ? new PrereqSet() : patches;
    }

    public PrereqSet getRollbackPatches()
    {
        return rollbackPatches;
    }

    public void setRollbackPatches(PrereqSet patches)
    {
        this.rollbackPatches = (patches == null) ? new PrereqSet() : patches;
    }

    /** Patches of the list that conflict and need a merged patch. */
    public PrereqSet getMergePatches()
    {
        return mergePatches;
    }

    public void setMergePatches(PrereqSet patches)
    {
        this.mergePatches = (patches == null) ? new PrereqSet() : patches;
    }

    public PrereqSet getNotNeedPatches()
    {
        return notNeedPatches;
    }

    public void setNotNeedPatches(PrereqSet patches)
    {
        this.notNeedPatches = (patches == null) ? new PrereqSet() : patches;
    }

    public boolean getCanGoFlag()
    {
        return canGoFlag;
    }

    public void setCanGoFlag(boolean flag)
    {
        this.canGoFlag = flag;
    }

    public boolean getMergedFlag()
    {
        return mergedFlag;
    }

    public void setMergedFlag(boolean flag)
    {
        this.mergedFlag = flag;
    }

    public boolean getNotNeedFlag()
    {
        return notNeedFlag;
    }

    public void setNotNeedFlag(boolean flag)
    {
        this.notNeedFlag = flag;
    }

    public boolean getRollbackFlag()
    {
        return rollbackFlag;
    }

    public void setRollbackFlag(boolean flag)
    {
        this.rollbackFlag = flag;
    }

    /** IDs of the patches that can be applied, as printed. */
    public String getProceedList()
    {
        return proceedList;
    }

    public void setProceedList(String proceedList)
    {
        // Stored as given, so null can replace the empty default.
        this.proceedList = proceedList;
    }

    /** IDs of the patches of the home that are rolled back, as printed. */
    public String getHasAutoRollbackMsg()
    {
        return hasAutoRollbackMsg;
    }

    public void setHasAutoRollbackMsg(String msg)
    {
        // ProcessLists.processRollback stores the space-led IDs of the rollback set here.
        this.hasAutoRollbackMsg = msg;
    }

    /** IDs of the patches that are applied in the end, as printed. */
    public String getFinalList()
    {
        return finalList;
    }

    public void setFinalList(String finalList)
    {
        // GetFinalList stores the space-led IDs of the ordered apply list here.
        this.finalList = finalList;
    }

    public PatchObject[] getApPatchObjects()
    {
        return apPatchObjects;
    }

    public void setApPatchObjects(PatchObject[] patches)
    {
        // Same rule as setPatchesToApply: null becomes an empty array, otherwise the caller's
        // array is kept.
        this.apPatchObjects = (patches == null) ? new PatchObject[0] : patches;
    }

    public PatchObject[] getArbPatchObjects()
    {
        return arbPatchObjects;
    }

    public void setArbPatchObjects(PatchObject[] patches)
    {
        // GetFinalList always sets an array here, empty when no auto rollback is needed;
        // RunConsolidatedScripts returns early when it is empty.
        this.arbPatchObjects = (patches == null) ? new PatchObject[0] : patches;
    }

    public OneOffEntry[] getApOneOffs()
    {
        return apOneOffs;
    }

    public void setApOneOffs(OneOffEntry[] oneOffs)
    {
        this.apOneOffs = (oneOffs == null) ? new OneOffEntry[0] : oneOffs;
    }

    public MergedPatchObject getMpo()
    {
        return mpo;
    }

    public void setMpo(MergedPatchObject mpo)
    {
        this.mpo = mpo;
    }

    /** Patches (applied and rolled back) merged into the merged patch. */
    public ArrayList getPatchesMerged()
    {
        return patchesMerged;
    }

    public void setPatchesMerged(ArrayList patchesMerged)
    {
        // Null becomes a new empty list; the raw list's element types are not checked.
        this.patchesMerged = (patchesMerged == null) ? new ArrayList() : patchesMerged;
    }
}
