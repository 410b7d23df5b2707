/*
 * Turns OneOffEntry patch records into IPatch objects that carry their fixed bugs and touched-file
 * keys. It builds a conflict map from them, either among the patches to apply or against the
 * installed ones, and runs an AutoWeightConflictResolutionPlanner over it. checkConflictCore turns
 * the plan, or the exception the planner throws, into a StatusCode, error text and can-go,
 * conflict, not-needed and rollback sets on the caller's ConflictOutput. The WithDetail entry
 * points then lay the planner's relations into a ConflictMatrixOutput, and the home checks also
 * record skip and subset sets and per-patch SKIP reports. Status, text and sets stay on the
 * adapter, so the getters report what the check methods run before them found.
 */
package oracle.opatch.opatchprereq;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.ArchiveAction;
import oracle.opatch.CopyAction;
import oracle.opatch.JarAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchingModel;
import oracle.opatch.conflicttextualinterpreter.AutoWeightConflictResolutionPlanner;
import oracle.opatch.conflicttextualinterpreter.Configuration;
import oracle.opatch.conflicttextualinterpreter.ConflictMapBuilder;
import oracle.opatch.conflicttextualinterpreter.IConflictMap;
import oracle.opatch.conflicttextualinterpreter.IConflictMapBuilder;
import oracle.opatch.conflicttextualinterpreter.IConflictResolutionPlanner;
import oracle.opatch.conflicttextualinterpreter.INPatchPlan;
import oracle.opatch.conflicttextualinterpreter.IPatch;
import oracle.opatch.conflicttextualinterpreter.IntraConflictException;
import oracle.opatch.conflicttextualinterpreter.InvalidPSUTrainException;
import oracle.opatch.conflicttextualinterpreter.MergePatch;
import oracle.opatch.conflicttextualinterpreter.MoreThanTwoPSUTrainException;
import oracle.opatch.conflicttextualinterpreter.MultiCompositeException;
import oracle.opatch.conflicttextualinterpreter.NPatchRelation;
import oracle.opatch.conflicttextualinterpreter.NPatchRelations;
import oracle.opatch.conflicttextualinterpreter.NoNeedListParser;
import oracle.opatch.conflicttextualinterpreter.NoNeedListParser.NoNeedReason;
import oracle.opatch.conflicttextualinterpreter.Patch;
import oracle.opatch.conflicttextualinterpreter.PrereqNotExistException;
import oracle.opatch.conflicttextualinterpreter.SubsetOverlaySupersetException;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.dbpkgAction;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchactions.oarAction;
import oracle.opatch.opatchactions.onewaycopyAction;
import oracle.opatch.opatchactions.sharedlibraryAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput.ConflictType;
import oracle.opatch.opatchsdk.OPatchAnalysisReport.PrereqStatusForPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

/**
 * One instance keeps what every check run on it found: the sets below only grow, and code and
 * buffer are overwritten only on some paths. A fresh instance per check therefore gives the
 * findings of that check alone.
 */
public final class CheckConflictAdapter
{
    /**
     * Outcome categories written by checkConflictCore. PASSED is only the starting value. Every
     * other constant is assigned either from a planner exception or from the shape of a plan that
     * has conflicts.
     */
    public enum StatusCode {
        PASSED,
        CONFLICT,
        APPLY_DEPENDENTS_FAIL,
        ROLLBACK_DEPENDENTS_FAIL,
        ROLLBACK_COMPOSITE_FAIL,
        MULTI_COMPOSITES,
        PREREQ_OVERLAY_CYCLE,
        INVALID_PSU_RELATION,
        NEED_MERGE_PATCH,
        SUBSET_OVERLAY_SUPERSET
    }

    /**
     * Human-readable failure text. It is cleared before writing in the planner-exception path and
     * in the dependent and merge branches, and a plain CONFLICT leaves it unchanged. It is
     * returned by getPrereqErrorMessage and getPrereqResult and added as matrix detail for
     * selected codes.
     */
    private StringBuffer buffer;
    private StatusCode code;
    /**
     * Patches the last successful plan marked as not needed. Each successful plan replaces the
     * list rather than merging into it, and a planner exception leaves it as it was. The detail
     * core reads it through NoNeedListParser and in its final conflict loop.
     */
    private Collection<IPatch> notNeeds;
    /**
     * Parent OneOffEntry of the source side of each skip-conflict relation found by the detail
     * core.
     */
    private HashSet<OneOffEntry> skipConflicts;
    /**
     * Source OneOffEntry itself, not its parent, of each relation skipped for conflicting with a
     * composite in the home.
     */
    private HashSet<OneOffEntry> skipConflictsToComposite;
    /**
     * Source entries of duplicate and worse relations from the original map. Besides feeding
     * getDuplicates, the detail core uses it to keep their conflicts with installed patches out of
     * the matrix.
     */
    private HashSet<OneOffEntry> notNeedDuplicates;
    /**
     * Source entries whose no-need reason is getNoNeedBySubSetOfBigPoh; only the detail core fills
     * it.
     */
    private HashSet<OneOffEntry> subsetOfBigPoh;
    /**
     * Rolled-back patches of a successful plan that are flagged isSubSetOfBigPi.
     */
    private HashSet<OneOffEntry> subsetOfBigPi;
    /**
     * Source entries whose no-need reason is getNoNeedBySubsetPSU; only the detail core fills it.
     */
    private HashSet<OneOffEntry> subsetPSUTrain;
    /**
     * Becomes true once any patch in a built map has a superset relation; nothing here sets it
     * back to false.
     */
    private boolean supersetFlag;

    /**
     * Every collection starts empty and code starts as PASSED, so the getters return empty lists
     * and PASSED before any check runs.
     */
    public CheckConflictAdapter()
    {
        buffer = new StringBuffer(4096);
        code = StatusCode.PASSED;
        notNeeds = new ArrayList<IPatch>();
        skipConflicts = new HashSet<OneOffEntry>();
        skipConflictsToComposite = new HashSet<OneOffEntry>();
        notNeedDuplicates = new HashSet<OneOffEntry>();
        subsetOfBigPoh = new HashSet<OneOffEntry>();
        subsetOfBigPi = new HashSet<OneOffEntry>();
        subsetPSUTrain = new HashSet<OneOffEntry>();
        supersetFlag = false;
    }

    /**
     * Each list getter copies its set into a new ArrayList, so callers can change the list without
     * touching the adapter. Element order follows HashSet iteration, not input order.
     */
    public ArrayList<OneOffEntry> getSubsetOfBigPoh()
    {
        return new ArrayList<OneOffEntry>(subsetOfBigPoh);
    }

    public ArrayList<OneOffEntry> getSubsetOfBigPi()
    {
        return new ArrayList<OneOffEntry>(subsetOfBigPi);
    }

    public ArrayList<OneOffEntry> getSubsetPSUTrain()
    {
        return new ArrayList<OneOffEntry>(subsetPSUTrain);
    }

    public StatusCode getStatusCode()
    {
        return code;
    }

    public boolean hasSupersetFlag()
    {
        return supersetFlag;
    }

    /**
     * Only CONFLICT counts here. The dependency, rollback, merge and PSU failures return false
     * even though their check result is FAILED.
     */
    public boolean isConflictStatusCode()
    {
        return code == StatusCode.CONFLICT;
    }

    public ArrayList<OneOffEntry> getDuplicates()
    {
        return new ArrayList<OneOffEntry>(notNeedDuplicates);
    }

    public ArrayList<OneOffEntry> getSkipConflicts()
    {
        return new ArrayList<OneOffEntry>(skipConflicts);
    }

    public ArrayList<OneOffEntry> getSkipConflictToComposite()
    {
        return new ArrayList<OneOffEntry>(skipConflictsToComposite);
    }

    /**
     * Returns whatever was last written to buffer. If the latest check passed or ended in a plain
     * conflict, that text may come from an earlier check.
     */
    public String getPrereqErrorMessage()
    {
        return buffer.toString();
    }

    /**
     * Wraps the same text as the only detail of a new PrereqResult; no result status is set on it
     * here.
     */
    public PrereqResult getPrereqResult()
    {
        PrereqResult result = new PrereqResult();
        result.addDetail(buffer.toString());
        return result;
    }

    /**
     * Among-patches check: every entry is treated as not installed and all recorded actions are
     * used. An empty home list is passed with againstOH false, so the builder runs its
     * one-argument build.
     */
    public ConflictOutput checkConflictAmongPatches(String oracleHome, OneOffEntry[] piOneOffs)
    {
		OLogger.justlog(OLogger.INFO, "Running prereq checkConflictAmongPatches");
		Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, false,oracleHome);
        ConflictOutput output = new ConflictOutput();
        checkConflictCore(oracleHome, pis, new ArrayList<IPatch>(), output, false);
		OLogger.justlog(OLogger.INFO, "Finished checking prereq checkConflictAmongPatches");
		return output;
    }

    /**
     * Fills a square matrix with one row and one column per entry of piOneOffs, in array order.
     * Headers are set for every cell. Single conflicts come from the planner's final map, and
     * duplicates, supersets and subsets come from its original map. The result reported is the one
     * checkConflictCore set, restored after the filling.
     */
    public ConflictMatrixOutput checkConflictAmongPatchesWithDetail(String oracleHome, OneOffEntry [] piOneOffs)
    {
		OLogger.justlog(OLogger.INFO, "Running prereq checkConflictAmongPatchesWithDetail");
        StringBuffer buff = new StringBuffer(4096);
        buff.append("CheckConflictAdapter::checkConflictAmongPatchesWithDetail()");
        OLogger.debug(buff);

        // Example: three patches give a 3 x 3 matrix, whose cell (0,2) compares the first patch
        // with the third.
        int len = piOneOffs.length;
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(len, len);

        Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, false, oracleHome);
        IConflictResolutionPlanner planner = checkConflictCore(oracleHome, pis, new ArrayList<IPatch>(), resObj, false);
        // The status is captured now and written back before returning, so the result stays the
        // one checkConflictCore chose whatever the matrix filling below does to resObj.
        PrereqResult.ExecuteStatus es = resObj.getResult();

        IConflictMap omap = planner.getFinalConflictMap();
        // piOneOffs is passed as both the row list and the column list, so the composite matrix
        // lists these patches twice in its columns; see createCompositeMatrixOutput.
        createCompositeMatrixOutput(piOneOffs, piOneOffs, planner.getOrginalConflictMap(), resObj);

        // Maps each entry to its array index by OneOffEntry equality, and a repeated entry keeps
        // its last index. Every relation endpoint below must be one of these entries: a missing
        // key returns null, and unboxing it to int throws NullPointerException.
        HashMap<OneOffEntry, Integer> pos = new HashMap<OneOffEntry, Integer>(len);
        for(int i = 0; i < len; i++)
        {
            pos.put(piOneOffs[i], i);
        }

        for(int i = 0; i < len; i++)
        {
            for(int j = 0; j < len; j++)
            {
                // Headers are written for every cell first, so cells with no relation still name
                // their two patches. Composite entries are typed SUBPATCH in this matrix and
                // COMPOSITE only in the separate composite matrix.
                resObj.setRowPatchID(i, j, piOneOffs[i].getID());
                resObj.setColumnPatchID(i, j, piOneOffs[j].getID());
                resObj.setRowPatchType(i, j, piOneOffs[i].getIsComposite() ?
                    ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);
                resObj.setColumnPatchType(i, j, piOneOffs[j].getIsComposite() ?
                    ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);
            }
        }

        Collection<IPatch> tpis = omap.getPi();
        for(IPatch pi : tpis)
        {
            NPatchRelations relations = omap.getRelations(pi);
            Collection<NPatchRelation> conflicts = relations.getSingleConflicts();
            for(NPatchRelation rel : conflicts)
            {
                // The row is the relation's source patch and the column its target, and both IDs
                // are rewritten from the relation's IPatch.
                int m = pos.get(rel.from().getOneOffEntry());
                int n = pos.get(rel.to().getOneOffEntry());
                resObj.setColumnPatchID(m, n, rel.to().getPatchId());
                resObj.setRowPatchID(m, n, rel.from().getPatchId());
                // Shared bugs take precedence. A pair sharing any bug is recorded as BUG_CONFLICT
                // with those bugs, and only a pair with no shared bug is recorded as
                // GENERIC_CONFLICT with its shared files.
                if(rel.getDef().getBugs().size() > 0)
                {
                    Collection<String> sameStuff = rel.getDef().getBugs();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_CONFLICT);
                }
                else
                {
                    Collection<String> sameStuff = rel.getDef().getFiles();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.GENERIC_CONFLICT);
                }
            }
        }

        omap = planner.getOrginalConflictMap();
        tpis = omap.getPi();
        for(IPatch pi : tpis)
        {
            NPatchRelations relations = omap.getRelations(pi);
            Collection<NPatchRelation> duplicates = relations.getDuplicates();
            for(NPatchRelation rel : duplicates)
            {
                int m = pos.get(rel.from().getOneOffEntry());
                int n = pos.get(rel.to().getOneOffEntry());
                resObj.setRowPatchID(m, n, rel.from().getPatchId());
                resObj.setColumnPatchID(m, n, rel.to().getPatchId());
                // Identical patches get only a cell type; no list of shared items is added.
                resObj.setConflictType(pos.get(rel.from().getOneOffEntry()),
                                       pos.get(rel.to().getOneOffEntry()),
                                       ConflictType.IDENTICAL_PATCH);
            }

            // Superset and subset cells both list the shared bugs, marked BUG_SUPERSET or
            // BUG_SUBSET from the source patch's side.
            Collection<NPatchRelation> supersets = relations.getSingleSupersets();
            for(NPatchRelation rel : supersets)
            {
                int m = pos.get(rel.from().getOneOffEntry());
                int n = pos.get(rel.to().getOneOffEntry());
                Collection<String> sameStuff = rel.getDef().getBugs();
                resObj.setRowPatchID(m, n, rel.from().getPatchId());
                resObj.setColumnPatchID(m, n, rel.to().getPatchId());
                resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_SUPERSET);
            }

            Collection<NPatchRelation> subsets = relations.getSingleSubsets();
            for(NPatchRelation rel : subsets)
            {
                int m = pos.get(rel.from().getOneOffEntry());
                int n = pos.get(rel.to().getOneOffEntry());
                Collection<String> sameStuff = rel.getDef().getBugs();
                resObj.setRowPatchID(m, n, rel.from().getPatchId());
                resObj.setColumnPatchID(m, n, rel.to().getPatchId());
                resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_SUBSET);
            }
        }

		// Only these five codes add buffer as detail here. CONFLICT, the two rollback codes and
		// NEED_MERGE_PATCH do not, although the home variant also adds the last three.
		if ((code == StatusCode.APPLY_DEPENDENTS_FAIL)
				|| (code == StatusCode.MULTI_COMPOSITES)
				|| (code == StatusCode.PREREQ_OVERLAY_CYCLE)
				|| (code == StatusCode.INVALID_PSU_RELATION)
				|| (code == StatusCode.SUBSET_OVERLAY_SUPERSET))
        {
            resObj.addDetail(this.buffer.toString());
        }

        resObj.setResult(es);
		OLogger.justlog(OLogger.INFO, "Finished checking prereq checkConflictAmongPatchesWithDetail");
        return resObj;
    }

    /**
     * Home check: installed entries are converted with isInOH true, and the two-argument build
     * relates the patches to apply with the installed ones.
     */
    public ConflictOutput checkConflictAgainstOH(String oracleHome, OneOffEntry[] piOneOffs, OneOffEntry[] pohOneOffs)
    {
		OLogger.justlog(OLogger.INFO, "Running prereq checkConflictAgainstOH");
		Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, false, oracleHome);
        Collection<IPatch> pohs = convertOneOffEntryToIPatch(pohOneOffs, true, false, oracleHome);
        ConflictOutput output = new ConflictOutput();
        checkConflictCore(oracleHome, pis, pohs, output, true);
		OLogger.justlog(OLogger.INFO, "Finished checking prereq checkConflictAgainstOH");
		return output;
    }

    public ConflictMatrixOutput checkConflictAgainstOHWithDetail(String oracleHome,
                                                                 OneOffEntry [] piOneOffs,
                                                                 OneOffEntry [] pohOneOffs)
    {
	OLogger.justlog(OLogger.INFO,
		" Running prereq checkConflictAgainstOHWithDetail");
        StringBuffer buff = new StringBuffer(4096);
        buff.append("CheckConflictAdapter::checkConflictAgainstOHWithDetail()");
        OLogger.debug(buff);

        // Rows are the patches to apply. Columns are those same patches followed by the installed
        // ones. Example: 2 to apply and 3 installed give a 2 x 5 matrix, with the second installed
        // patch in column 3.
        ConflictMatrixOutput resObj = 
            new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length + pohOneOffs.length);

        Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, false, oracleHome);
        Collection<IPatch> pohs = convertOneOffEntryToIPatch(pohOneOffs, true, false, oracleHome);
        IConflictResolutionPlanner planner = checkConflictCore(oracleHome, pis, pohs, resObj, true);
        PrereqResult.ExecuteStatus es = resObj.getResult();

        // Both home detail variants share this matrix fill, so they differ only in how actions
        // were resolved during conversion.
        checkConflictAgainstOHWithDetailCore(piOneOffs, pohOneOffs, planner, resObj);

        resObj.setResult(es);
	OLogger.justlog(OLogger.INFO,
		"Finished checking prereq checkConflictAgainstOHWithDetail");
        return resObj;
    }

    /**
     * Same as checkConflictAgainostOH except that skipMissingComp is true. Per
     * convertOneOffEntryToIPatch, that changes only how actions of the patches to apply are looked
     * up.
     */
    public ConflictOutput checkConflictAgainstOHSkipMissingComps(String oracleHome,
                                                                         OneOffEntry [] piOneOffs,
                                                                         OneOffEntry [] pohOneOffs)
    {
	OLogger.justlog(OLogger.INFO,
		"Running prereq checkConflictAgainstOHSkipMissingComps");
        Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, true, oracleHome);
        Collection<IPatch> pohs = convertOneOffEntryToIPatch(pohOneOffs, true, true, oracleHome);
        ConflictOutput output = new ConflictOutput();
        checkConflictCore(oracleHome, pis, pohs, output, true);
	OLogger.justlog(OLogger.INFO,
		"Finished checking prereq checkConflictAgainstOHSkipMissingComps");
        return output;
    }
    
    public ConflictMatrixOutput checkConflictAgainstOHWithDetailSkipMissingComps(String oracleHome,
                                                          OneOffEntry [] piOneOffs, OneOffEntry [] pohOneOffs)
    {
		OLogger.justlog(OLogger.INFO,
			"Running prereq checkConflictAgainstOHWithDetailSkipMissingComps");
        StringBuffer buff = new StringBuffer(4096);
        buff.append("CheckConflictAdapter::checkConflictAgainstOHWithDetail()");
        OLogger.debug(buff);

        ConflictMatrixOutput resObj = 
            new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length + pohOneOffs.length);

        Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, true, oracleHome);
        Collection<IPatch> pohs = convertOneOffEntryToIPatch(pohOneOffs, true, true, oracleHome);
        IConflictResolutionPlanner planner = checkConflictCore(oracleHome, pis, pohs, resObj, true);
        PrereqResult.ExecuteStatus es = resObj.getResult();

        checkConflictAgainstOHWithDetailCore(piOneOffs, pohOneOffs, planner, resObj);

        resObj.setResult(es);
	OLogger.justlog(OLogger.INFO,
		"Finished checking prereq checkConflictAgainstOHWIthDetailSkipMissingComps");
        return resObj;
    }

    /**
     * Fills the pi x (pi+poh) matrix for the home checks. While reading the no-need reasons of the
     * last plan, it also fills the adapter's skip, duplicate and subset sets and registers a SKIP
     * report in OUSession for each not-needed patch. It extends the matrix's merge list with
     * patches from skipped conflicts and adds buffer as detail for failure codes. It relies on
     * checkConflictCore having just run on the same planner, because notNeeds comes from that run.
     */
    private void checkConflictAgainstOHWithDetailCore(OneOffEntry [] piOneOffs,
                                                      OneOffEntry [] pohOneOffs,
                                                      IConflictResolutionPlanner planner,
                                                      ConflictMatrixOutput resObj)
    {
        IConflictMap omap = planner.getFinalConflictMap();
        // The composite matrix reads the original map, while the single-conflict cells below read
        // the final map.
        createCompositeMatrixOutput(piOneOffs, pohOneOffs, planner.getOrginalConflictMap(), resObj);

        int piLen = piOneOffs.length;
        int pohLen = pohOneOffs.length;

        HashMap<OneOffEntry, Integer> piPos = new HashMap<OneOffEntry, Integer>(piLen);
        HashMap<OneOffEntry, Integer> pohPos = new HashMap<OneOffEntry, Integer>(pohLen);

        for(int i = 0; i < piLen; i++)
        {
            piPos.put(piOneOffs[i], Integer.valueOf(i));
        }

        for(int i = 0; i < pohLen; i++)
        {
            // Installed entries are offset by piLen so that their indices address the columns
            // after the block of patches to apply.
            pohPos.put(pohOneOffs[i], Integer.valueOf(i + piLen));
        }

        // Header loop: the first inner loop covers the columns of patches to apply, and the second
        // covers the installed columns, where j - piLen indexes pohOneOffs.
        for(int i = 0; i < piLen; i++)
        {
            for(int j = 0; j < piLen; j++)
            {
                resObj.setRowPatchID(i, j, piOneOffs[i].getID());
                resObj.setColumnPatchID(i, j, piOneOffs[j].getID());
                resObj.setRowPatchType(i, j, piOneOffs[i].getIsComposite() ?                
                                       ConflictMatrixOutput.PatchType.SUBPATCH : 
                                       ConflictMatrixOutput.PatchType.ONEOFF);
                resObj.setColumnPatchType(i, j, piOneOffs[j].getIsComposite() 
                                          ? ConflictMatrixOutput.PatchType.SUBPATCH : 
                                          ConflictMatrixOutput.PatchType.ONEOFF);
            }

            for(int j = piLen; j < piLen + pohLen; j++)
            {
                resObj.setRowPatchID(i, j, piOneOffs[i].getID());
                resObj.setColumnPatchID(i, j, pohOneOffs[j - piLen].getID());
                resObj.setRowPatchType(i, j, piOneOffs[i].getIsComposite() ? 
                ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);
                resObj.setColumnPatchType(i, j, pohOneOffs[j - piLen].getIsComposite() ?
                ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);
            }
        }

        Collection<IPatch> tpis = omap.getPi();
        for(IPatch pi : tpis)
        {
            NPatchRelations relations = omap.getRelations(pi);
            Collection<NPatchRelation> conflicts = relations.getSingleConflicts();
            for(NPatchRelation rel : conflicts)
            {
                // The source is looked up only among the patches to apply. The target's column
                // comes from whichever map isInOh points to.
                int m = piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                if(rel.getDef().getBugs().size() > 0)
                {
                    Collection<String> sameStuff = rel.getDef().getBugs();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_CONFLICT);
                }
                else
                {
                    Collection<String> sameStuff = rel.getDef().getFiles();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.GENERIC_CONFLICT);
                }
            }
        }

        omap = planner.getOrginalConflictMap();
        tpis = omap.getPi();
        for(IPatch pi : tpis)
        {
            NPatchRelations relations = omap.getRelations(pi);
            Collection<NPatchRelation> duplicates = relations.getDuplicates();
            for(NPatchRelation rel : duplicates)
            {
                // Duplicate and worse sources are recorded in notNeedDuplicates before their cells
                // are typed; that set later keeps their conflicts with installed patches out of
                // the matrix.
                notNeedDuplicates.add(rel.from().getOneOffEntry());
                int m = piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                resObj.setConflictType(m, n, ConflictType.IDENTICAL_PATCH);
            }

            Collection<NPatchRelation> supersets = relations.getSingleSupersets();
            for(NPatchRelation rel : supersets)
            {
                int m = piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                Collection<String> sameStuff = rel.getDef().getBugs();
                resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_SUPERSET);
            }

            Collection<NPatchRelation> subsets = relations.getSingleSubsets();
            for(NPatchRelation rel : subsets)
            {
                int m = piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                Collection<String> sameStuff = rel.getDef().getBugs();
                resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_SUBSET);
            }

            Collection<NPatchRelation> worses = relations.getWorses();
            for(NPatchRelation rel : worses)
            {
                notNeedDuplicates.add(rel.from().getOneOffEntry());
                int m = piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                resObj.setConflictType(m, n, ConflictType.WORSER_PATCH);
            }

            // Better relations only set the cell type and add nothing to the adapter's sets.
            Collection<NPatchRelation> betters = relations.getBetters();
            for(NPatchRelation rel : betters)
            {
                int m = piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                resObj.setConflictType(m, n, ConflictType.BETTER_PATCH);
            }
        }

        //add 'no need' result
        omap = planner.getOrginalConflictMap();
        // The parser groups the not-needed patches of the last plan by reason, using the relations
        // of the original map.
        NoNeedListParser noNeedParser = new NoNeedListParser(this.notNeeds, omap);

        // Collects the parent entries on both sides of skipped conflicts. They are merged into the
        // matrix's merge list at the end.
        HashSet<OneOffEntry> notNeedConflicts = new HashSet<OneOffEntry>();
        Collection<NoNeedReason> noNeedReasons = noNeedParser.getNoNeedBysubSet();
        for(NoNeedReason reason : noNeedReasons)
        {
            Collection<NPatchRelation> subsets = reason.getRelations();
            for(NPatchRelation rel : subsets)
            {
                // In the no-need loops the source may also be an installed patch, so both ends
                // pick their index map by isInOh.
                int m = rel.from().isInOh() ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                Collection<String> sameStuff = rel.getDef().getBugs();
                resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_SUBSET);

                // Each not-needed source gets a PASSED result whose detail names the patch and its
                // reason. It is registered under the combined conflict check with status SKIP.
                StringBuilder message = new StringBuilder();
                message.append("OPatch found that the following patch(es) are not required.\n");
                message.append("They are either subset of the patches in Oracle Home (or) subset of the patches in the given list:\n");
                message.append(" [ ");
                message.append(rel.from().getOneOffEntry().getPatchID()).append(" ");
                message.append("]\n");
                PrereqResult pr = new PrereqResult();
                pr.addDetail(message.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
                OUSession.addPrereqResultForPatchesToReport(rel.from().getOneOffEntry().getPatchID(),
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pr, PrereqStatusForPatch.SKIP);

                // Rows exist only for patches to apply, so the mirror cell (n,m), which marks the
                // other side as a superset, is written only when the target is not installed.
                if(!rel.to().isInOh())
                    resObj.add(n, m, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_SUPERSET);
            }
        }

        noNeedReasons = noNeedParser.getNoNeedByWorse();
        for(NoNeedReason reason : noNeedReasons)
        {
            Collection<NPatchRelation> worses = reason.getRelations();
            for(NPatchRelation rel : worses)
            {
                int m = rel.from().isInOh() ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                resObj.setConflictType(m, n, ConflictType.WORSER_PATCH);

                StringBuilder message = new StringBuilder();
                message.append("OPatch found that the following patch(es) are not required.\n");
                message.append("The following patch(es) are worser patches with patches installed in the Oracle Home:\n");
                message.append(" [ ");
                message.append(rel.from().getOneOffEntry().getPatchID()).append(" ");
                message.append("]\n");
                PrereqResult pr = new PrereqResult();
                pr.addDetail(message.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
                OUSession.addPrereqResultForPatchesToReport(rel.from().getOneOffEntry().getPatchID(),
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pr, PrereqStatusForPatch.SKIP);

                // Same mirror rule: when the better patch is also one to apply, its own row
                // records BETTER_PATCH against the worse one.
                if(!rel.to().isInOh())
                    resObj.setConflictType(n, m, ConflictType.BETTER_PATCH);
            }
        }

        // Duplicates found here set only the cell type. Unlike the original-map pass above, they
        // add no mirror cell and nothing to notNeedDuplicates.
        noNeedReasons = noNeedParser.getNoNeedByDuplicate();
        for(NoNeedReason reason : noNeedReasons)
        {
            Collection<NPatchRelation> duplicates = reason.getRelations();
            for(NPatchRelation rel : duplicates)
            {
                int m = rel.from().isInOh() ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                resObj.setConflictType(m, n, ConflictType.IDENTICAL_PATCH);

                StringBuilder message = new StringBuilder();
                message.append("OPatch found that the following patch(es) are not required.\n");
                message.append("The following patch(es) are duplicate patches with patches installed in the Oracle Home:\n");
                message.append(" [ ");
                message.append(rel.from().getOneOffEntry().getPatchID()).append(" ");
                message.append("]\n");
                PrereqResult pr = new PrereqResult();
                pr.addDetail(message.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
                OUSession.addPrereqResultForPatchesToReport(rel.from().getOneOffEntry().getPatchID(),
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pr, PrereqStatusForPatch.SKIP);
            }
        }

        noNeedReasons = noNeedParser.getNoNeedBySkipConflict();
        for(NoNeedReason reason : noNeedReasons)
        {
            Collection<NPatchRelation> conflicts= reason.getRelations();
            for(NPatchRelation rel : conflicts)
            {
                int m = rel.from().isInOh() ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                // Both parents join the merge list, but only the source's parent is added to
                // skipConflicts.
                notNeedConflicts.add(rel.from().getParent().getOneOffEntry());
                notNeedConflicts.add(rel.to().getParent().getOneOffEntry());
                skipConflicts.add(rel.from().getParent().getOneOffEntry());
                StringBuilder message = new StringBuilder();
                message.append("OPatch found that the following patch(es) are not required.\n");
                message.append("Conflict detected and skipped:\n");
                message.append(" [ ");
                message.append(rel.from().getOneOffEntry().getPatchID()).append(" ");
                message.append("]\n");
                PrereqResult pr = new PrereqResult();
                pr.addDetail(message.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
                OUSession.addPrereqResultForPatchesToReport(rel.from().getOneOffEntry().getPatchID(),
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pr, PrereqStatusForPatch.SKIP);

                if(rel.getDef().getBugs().size() > 0)
                {
                    Collection<String> sameStuff = rel.getDef().getBugs();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_CONFLICT);
                }
                else
                {
                    Collection<String> sameStuff = rel.getDef().getFiles();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.GENERIC_CONFLICT);
                }
            }
        }

        noNeedReasons = noNeedParser.getNoNeedBySkipConflictToCompositePatch();
        for(NoNeedReason reason : noNeedReasons)
        {
            Collection<NPatchRelation> conflicts= reason.getRelations();
            for(NPatchRelation rel : conflicts)
            {
                int m = rel.from().isInOh() ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                notNeedConflicts.add(rel.from().getParent().getOneOffEntry());
                notNeedConflicts.add(rel.to().getParent().getOneOffEntry());
                // The source entry itself is recorded here, not its parent. The message names the
                // target patch, while the report is filed under the source's ID.
                skipConflictsToComposite.add(rel.from().getOneOffEntry());
                if(rel.getDef().getBugs().size() > 0)
                {
                    Collection<String> sameStuff = rel.getDef().getBugs();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_CONFLICT);
                }
                else
                {
                    Collection<String> sameStuff = rel.getDef().getFiles();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.GENERIC_CONFLICT);
                }

                StringBuilder message = new StringBuilder();
                message.append("OPatch found that the following patch(es) are skipped because conflict with existing composite patch in oracle home.\n");
                message.append("Conflict detected and skipped:\n");
                message.append(" [ ");
                message.append(rel.to().getOneOffEntry().getPatchID()).append(" ");
                message.append("]\n");
                PrereqResult pr = new PrereqResult();
                pr.addDetail(message.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
                OUSession.addPrereqResultForPatchesToReport(rel.from().getOneOffEntry().getPatchID(),
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pr, PrereqStatusForPatch.SKIP);
            }
        }

        noNeedReasons = noNeedParser.getNoNeedBySubSetOfBigPoh();
        for(NoNeedReason reason : noNeedReasons)
        {
            Collection<NPatchRelation> conflicts= reason.getRelations();
            for(NPatchRelation rel : conflicts)
            {
                // For this reason only the set and the report change; no matrix cell is written.
                subsetOfBigPoh.add(rel.from().getOneOffEntry());

                StringBuilder message = new StringBuilder();
                message.append("OPatch found that the following patch(es) are not required.\n");
                message.append("Conflict detected and the total bug fixes of the them are subset of patches in Oracle Home:\n");
                message.append(" [ ");
                message.append(rel.from().getOneOffEntry().getPatchID()).append(" ");
                message.append("]\n");
                PrereqResult pr = new PrereqResult();
                pr.addDetail(message.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
                OUSession.addPrereqResultForPatchesToReport(rel.from().getOneOffEntry().getPatchID(),
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pr, PrereqStatusForPatch.SKIP);
            }
        }

        noNeedReasons = noNeedParser.getNoNeedBySubsetPSU();
        for(NoNeedReason reason : noNeedReasons)
        {
            Collection<NPatchRelation> subsetPSURels = reason.getRelations();
            for(NPatchRelation rel : subsetPSURels)
            {
                // As for the other reasons, the report is PASSED with status SKIP, and the entry
                // feeds getSubsetPSUTrain.
                subsetPSUTrain.add(rel.from().getOneOffEntry());

                StringBuilder message = new StringBuilder();
                message.append("\nOPatch found that the following patches [ ");
                message.append(rel.from().getOneOffEntry().getPatchID()).append(" ");
                message.append("] cannot be installed because there is already an Overriding Cumulative Patch Bundle installed in Oracle Home.\n");
                PrereqResult pr = new PrereqResult();
                pr.addDetail(message.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);
                OUSession.addPrereqResultForPatchesToReport(rel.from().getOneOffEntry().getPatchID(),
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pr, PrereqStatusForPatch.SKIP);
            }
        }

        // Not-needed patches can still conflict with installed patches, and those conflicts are
        // drawn here from the original map. A relation is skipped when its target is a patch to
        // apply, or when its source was already recorded as a duplicate or worse patch.
        for(IPatch pi : notNeeds)
        {
            NPatchRelations relations = omap.getRelations(pi);
            Collection<NPatchRelation> conflicts = relations.getSingleConflicts();
            for(NPatchRelation rel : conflicts)
            {
                if(!rel.to().isInOh())
                    continue;

                if(notNeedDuplicates.contains(rel.from().getOneOffEntry()))
                    continue;

                int m = rel.from().isInOh() ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
                int n = rel.to().isInOh() ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
                if(rel.getDef().getBugs().size() > 0)
                {
                    Collection<String> sameStuff = rel.getDef().getBugs();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_CONFLICT);
                }
                else
                {
                    Collection<String> sameStuff = rel.getDef().getFiles();
                    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.GENERIC_CONFLICT);
                }
            }
        }

        // The merge list the matrix already holds is folded into the same HashSet. Each entry then
        // appears once, in hash order rather than its former order.
        OneOffEntry[] oldConflicts = resObj.getListOfPatchesToBeMerged();
        for(OneOffEntry oldConflict : oldConflicts)
        {
            notNeedConflicts.add(oldConflict);
        }
        resObj.setListOfPatchesToBeMerged(notNeedConflicts.toArray(new OneOffEntry[notNeedConflicts.size()]));

		// The home detail adds buffer for every code except PASSED and CONFLICT.
		if ((code == StatusCode.APPLY_DEPENDENTS_FAIL)
				|| (code == StatusCode.MULTI_COMPOSITES)
				|| (code == StatusCode.PREREQ_OVERLAY_CYCLE)
				|| (code == StatusCode.ROLLBACK_COMPOSITE_FAIL)
				|| (code == StatusCode.ROLLBACK_DEPENDENTS_FAIL)
				|| (code == StatusCode.INVALID_PSU_RELATION)
				|| (code == StatusCode.NEED_MERGE_PATCH)
				|| (code == StatusCode.SUBSET_OVERLAY_SUPERSET))
        {
            resObj.addDetail(buffer.toString());
        }

    }

    /**
     * Builds the conflict map, plans it and records the outcome. On a planner exception it writes
     * buffer and code, fills output's sets only for IntraConflictException, marks output FAILED
     * and returns early. Otherwise it fills output from the plan and derives code from the
     * dependent map, the merge list or a plain conflict. Either way the planner is returned, so
     * the detail methods can read its maps.
     */
    private IConflictResolutionPlanner checkConflictCore(String oracleHome, Collection<IPatch> pis, Collection<IPatch> pohs,
        ConflictOutput output, boolean againstOH)
    {
        // With againstOH the two-argument build also relates patches to the installed ones;
        // without it, pohs is not used.
        IConflictMapBuilder builder = ConflictMapBuilder.getInstance();
        Configuration cfg = new Configuration();
        IConflictMap map = null;
        if(againstOH)
            map = builder.build(pis, pohs);
        else
            map = builder.build(pis);

        // supersetFlag is set from the built map before planning, so it reflects superset
        // relations even when planning then fails.
        Collection<IPatch> tpis = map.getPi();
        for(IPatch pi : tpis)
        {
            NPatchRelations relations = map.getRelations(pi);
            Collection<NPatchRelation> supersets = relations.getSupersets();
            if(supersets.size() > 0){
                supersetFlag = true;
            }
        }
        IConflictResolutionPlanner planner =  new AutoWeightConflictResolutionPlanner(map);
        INPatchPlan plan = null;
        // The four sets are created before planning because the IntraConflictException branch
        // fills three of them.
        PrereqSet canGoSet = new PrereqSet();
        PrereqSet conflictSet = new PrereqSet();
        PrereqSet notNeedSet = new PrereqSet();
        PrereqSet rollbackSet = new PrereqSet();
        try
        {
            // Any Throwable from plan, errors included, lands in the branch below.
            plan = planner.plan(cfg);
        }
        catch(Throwable t)
        {
            // The old text is dropped first, so buffer describes only this failure.
            this.buffer.setLength(0);
            if(t instanceof MultiCompositeException)
            {
                MultiCompositeException exception = (MultiCompositeException)t;
                List<IPatch> composites = exception.getCompositePatches();
                buffer.append("There are ");
                buffer.append(composites.size()).append(" composites[");
                // Joins the IDs with commas and appends the last one after the loop: for [A, B, C]
                // the loop writes A, and B, and then C follows. The list must not be empty,
                // because with no composites get(0) throws.
                int i = 0;
                for(i = 0; i < composites.size() - 1; i++)
                    buffer.append(composites.get(i).getPatchId()).append(",");
                buffer.append(composites.get(i).getPatchId()).append("] being applied.\n");
                buffer.append("OPatch doesn't allow more than one composite applied at a time.");
                this.code = StatusCode.MULTI_COMPOSITES;
            }
            else if(t instanceof PrereqNotExistException)
            {
                PrereqNotExistException exception = (PrereqNotExistException)t;
                IPatch pi = exception.getPatch();
                Set<String> nonPrereqs = exception.getNonExistPrereqs();
                buffer.append("Interim patch ").append(pi.getPatchId());
                buffer.append("  requires prerequisite patch(es) ");
                buffer.append(nonPrereqs.toString());
                buffer.append(" which are not present in the Oracle Home.\n");
                buffer.append("Apply prerequisite patch(es) ").append(nonPrereqs.toString());
                buffer.append(" before applying interim patch ").append(pi.getPatchId());
                buffer.append(".");
                this.code = StatusCode.APPLY_DEPENDENTS_FAIL;
            }
            else if(t instanceof IntraConflictException)
            {
                // On an intra-list conflict the sets are rebuilt from the final map. Targets of
                // better and superset relations are not needed. Parents of both ends of whole
                // conflicts that touch neither of those are conflicts, and the rest can go.
                // Example: if A is better than B and also conflicts with B, then B is not needed,
                // that conflict is ignored and A can go.
                HashSet<IPatch> conflicts = new HashSet<IPatch>();
                HashSet<IPatch> notneed = new HashSet<IPatch>();
                map = planner.getFinalConflictMap();
                Collection<IPatch> ppis = map.getPi();
                HashSet<IPatch> cango = new HashSet<IPatch>(ppis);
                for(IPatch patch : ppis)
                {
                    NPatchRelations relations = map.getRelations(patch);
                    Collection<NPatchRelation> relation = relations.getBetters();
                    for(NPatchRelation rel : relation)
                    {
                        notneed.add(rel.to());
                    }

                    relation = relations.getSupersets();
                    for(NPatchRelation rel : relation)
                    {
                        notneed.add(rel.to());
                    }
                }

                for(IPatch patch : ppis)
                {
                    NPatchRelations relations = map.getRelations(patch);
                    Collection<NPatchRelation> relation = relations.getWholeConflicts();
                    for(NPatchRelation rel : relation)
                    {
                        if(notneed.contains(rel.from()))
                            continue;

                        if(notneed.contains(rel.to()))
                            continue;

                        conflicts.add(rel.from().getParent());
                        conflicts.add(rel.to().getParent());
                    }
                }

                // Removing both sets leaves only patches that are in no counted conflict and have
                // no better or superset patch over them.
                cango.removeAll(conflicts);
                cango.removeAll(notneed);
                for(IPatch patch : cango)
                {
                    canGoSet.add(patch.getOneOffEntry());
                }

                for(IPatch patch : conflicts)
                {
                    conflictSet.add(patch.getOneOffEntry());
                }

                for(IPatch patch : notneed)
                {
                    notNeedSet.add(patch.getOneOffEntry());
                }
                // Only this failure branch gives the caller can-go, conflict and not-needed sets;
                // the other failure branches leave output's sets untouched.
                output.update(canGoSet, conflictSet, notNeedSet);
                this.code = StatusCode.CONFLICT;
            }
            else if(t instanceof MoreThanTwoPSUTrainException)
            {
                MoreThanTwoPSUTrainException exception = (MoreThanTwoPSUTrainException)t;
                List<IPatch> composites = exception.getCompositePatches();
                // The first composite is reported as the OCPB to roll back. If that element is
                // null, no text is written but the code is still set.
                IPatch ocpb = composites.get(0);
                if (ocpb != null){
                    buffer.append("It's not allowed to install more than two level psu train. Please rollback the OCPB [");
                    buffer.append(ocpb.getPatchId()).append("] in oracle home firstly .");
                }
                this.code = StatusCode.INVALID_PSU_RELATION;
            }
            else if(t instanceof InvalidPSUTrainException)
            {
                InvalidPSUTrainException exception = (InvalidPSUTrainException)t;
                List<IPatch> composites = exception.getCompositePatches();
                buffer.append("The relation between ");
                buffer.append(composites.size()).append(" composites[");
                // Same comma join as for multiple composites, with the same need for a non-empty
                // list.
                int i = 0;
                for(i = 0; i < composites.size() - 1; i++)
                    buffer.append(composites.get(i).getPatchId()).append(",");
                buffer.append(composites.get(i).getPatchId()).append("] are invalid.\n");
                buffer.append("Please contact SE team to regenerate the patches.");
                this.code = StatusCode.INVALID_PSU_RELATION;
            } else if(t instanceof SubsetOverlaySupersetException)
            {
                SubsetOverlaySupersetException exception = (SubsetOverlaySupersetException)t;
                // The exception's own message is the whole text.
                buffer.append(t.getMessage());
                this.code = StatusCode.SUBSET_OVERLAY_SUPERSET;
            }
            else
            {
                // Any throwable not matched above is reported as a prereq/overlay cycle.
                buffer.append("There is a prereq/overlay cycle exist in being applied patches.");
                this.code = StatusCode.PREREQ_OVERLAY_CYCLE;
            }
            // The early return skips the plan-based steps below, so notNeeds and subsetOfBigPi
            // keep their previous contents.
            output.setResult(PrereqResult.ExecuteStatus.FAILED);
            return planner;
        }

        Collection<IPatch> canGos = plan.getCanAppliedPatches();
        Collection<IPatch> conflicts = plan.getConflictedPatches();

        // notNeeds is replaced by the plan's list, which the detail core reads later.
        notNeeds = plan.getNotNeededPatches();
        Collection<IPatch> rollbacks = plan.getAutoRollbackPatches();
        
        plan.getIgnoredPatches();


        StringBuffer canGoBuff = new StringBuffer();
        canGoBuff.append("Following patches can be applied: ");
        // A composite adds each of its active sub-patches and then itself. Inactive sub-patches
        // are neither logged nor put in canGoSet.
        for(IPatch canGo : canGos)
        {
            if(canGo.isComposite())
            {
                Collection<IPatch> subPatches = canGo.getSubPatches();
                for(IPatch subPatch : subPatches)
                {
                    if(subPatch.isActive())
                    {
                        canGoBuff.append(" " + subPatch.getPatchId());
                        canGoSet.add(subPatch.getOneOffEntry());
                    }
                }

                canGoSet.add(canGo.getOneOffEntry());
                canGoBuff.append(" " + canGo.getPatchId());
            }
            else
            {
                canGoSet.add(canGo.getOneOffEntry());
                canGoBuff.append(" " + canGo.getPatchId());
            }
        }
        OLogger.log(canGoBuff.toString());
        
        // canGoBuff is reused for three separate log lines, each written in full before it is
        // cleared.
        canGoBuff.setLength(0);
        canGoBuff.append("Following patches are not required: ");
        for(IPatch notNeed : notNeeds)
        {
            canGoBuff.append(" ").append(notNeed.getPatchId());
            notNeedSet.add(notNeed.getOneOffEntry());
        }
        OLogger.log(canGoBuff.toString());
       
        canGoBuff.setLength(0);
        canGoBuff.append("Following patches are auto rollbackable: ");
        for(IPatch rollback : rollbacks) {
            canGoBuff.append(" ").append(rollback.getPatchId());
            rollbackSet.add(rollback.getOneOffEntry());
            // Rollbacks flagged isSubSetOfBigPi are also kept for getSubsetOfBigPi.
            if (rollback.isSubSetOfBigPi()) {
                subsetOfBigPi.add(rollback.getOneOffEntry());
            }
        }
        OLogger.log(canGoBuff.toString());

        // The status text is chosen by precedence: a non-empty dependent map first, then a merge
        // list, and only otherwise a plain CONFLICT.
        if(conflicts.size() > 0)
        {
            // Raw map from IPatch to a Set of dependent IDs; keys are cast back to IPatch below.
            HashMap dependentMap = planner.getDependentMap();
            List<MergePatch> mergePatchList = planner.getMergePatchList();

            if(dependentMap.size() > 0)
            {
                buffer.setLength(0);
                HashSet<IPatch> comps = new HashSet<IPatch>();
                HashMap<Object, HashSet<IPatch>> piPrereqs = new HashMap<Object, HashSet<IPatch>>();
                for(Object o : dependentMap.keySet())
                {
                    IPatch patch = (IPatch)o;
                    Set dependentIDs = (Set)dependentMap.get(patch);
                    // A composite with no dependents is reported as one that cannot be rolled
                    // back. The comps set keeps the message to once per parent, but code is set
                    // for each such key.
                    if(patch.isComposite() && dependentIDs.isEmpty())
                    {
                        if(!comps.contains(patch.getParent()))
                        {
                            buffer.append("Patch ").append(patch.getParent().getPatchId());
                            buffer.append(" is a composite patch which could not be rollback.\n");
                            comps.add(patch.getParent());
                        }
                        this.code = StatusCode.ROLLBACK_COMPOSITE_FAIL;
                    }
                    else if(patch.isInOh())
                    {
                        buffer.append("OPatch will not roll back patch(es) [");
                        buffer.append(patch.getPatchId());
                        buffer.append("] until you have rolled back dependent patch(es) ");
                        buffer.append(dependentIDs.toString());
                        buffer.append(".\n");
                        this.code = StatusCode.ROLLBACK_DEPENDENTS_FAIL;
                    }
                    else
                    {
                        for(Object dependent : dependentIDs)
                        {
                            if(piPrereqs.containsKey(dependent))
                            {
                                piPrereqs.get(dependent).add(patch);
                            }
                            else
                            {
                                HashSet<IPatch> patches = new HashSet<IPatch>();
                                patches.add(patch);
                                piPrereqs.put(dependent, patches);
                            }
                        }
                        // code is overwritten for each key. When keys of different kinds exist,
                        // the kind of the last key in HashMap order decides it.
                        this.code = StatusCode.APPLY_DEPENDENTS_FAIL;
                    }
                }

                // Prerequisite messages are written only when that last assignment was
                // APPLY_DEPENDENTS_FAIL. Example: dependent D with patches P and Q gives the text
                // Interim patch D requires prerequisite patch(es) [ P Q ] which are skipped from
                // apply list.
                if(this.code == StatusCode.APPLY_DEPENDENTS_FAIL && piPrereqs.size() > 0)
                {
                    StringBuffer buff = new StringBuffer();
                    for(Object obj : piPrereqs.keySet())
                    {
                        buff.setLength(0);
                        buff.append("[");
                        for(IPatch patch : piPrereqs.get(obj))
                        {
                            buff.append(" ").append(patch.getPatchId());
                        }
                        buff.append(" ]");
                        String buffStr = buff.toString();
                        buffer.append("Interim patch ").append(obj);
                        buffer.append(" requires prerequisite patch(es) ");
                        buffer.append(buffStr);
                        buffer.append(" which are skipped from apply list.\n");
                        buffer.append("Apply prerequisite patch(es) ").append(buffStr);
                        buffer.append(" before applying interim patch ").append(obj);
                        buffer.append(".\n");
                    }
                }
            }
            else if(mergePatchList != null && !mergePatchList.isEmpty())
            {
                buffer.setLength(0);
                for(MergePatch mergePatch : mergePatchList)
                {
                    // Only merge patches that report needMerge add text and set NEED_MERGE_PATCH.
                    // If none do, buffer is left empty and code keeps its earlier value.
                    if(!mergePatch.needMerge())
                        continue;

                    buffer.append("Please rebuild the superset patch [");
                    buffer.append(mergePatch.getSupersetPatch().getPatchId());
                    buffer.append("] to make sure it supersedes all the relevant patch(es) [");
                    for(IPatch toMergePatch : mergePatch.getToMergePatch())
                    {
                        buffer.append(toMergePatch.getPatchId());
                        buffer.append(",");
                    }
                    // Each ID is appended with a trailing comma and the last comma is deleted, so
                    // merging X and Y into S reads [S] ... [X,Y].
                    buffer.deleteCharAt(buffer.length() - 1);
                    buffer.append("].\nThe rebuild patch should contain bug fix ");
                    buffer.append(mergePatch.getBugs().toString());
                    buffer.append(".\n");
                    this.code = StatusCode.NEED_MERGE_PATCH;
                }
            }
            else
            {
                this.code = StatusCode.CONFLICT;
            }

            // The conflict set holds the parents of the conflicted patches and of every patch they
            // wholly conflict with in the final map, so a conflict involving a sub-patch is
            // reported through its parent.
            IConflictMap finalMap = planner.getFinalConflictMap();
            HashSet<OneOffEntry> hashConflicts = new HashSet<OneOffEntry>();
            for(IPatch conflict : conflicts)
            {
                hashConflicts.add(conflict.getParent().getOneOffEntry());
                NPatchRelations relations = finalMap.getRelations(conflict);
                Collection<NPatchRelation> pohConflicts = relations.getWholeConflicts();
                for(NPatchRelation rel : pohConflicts)
                {
                    hashConflicts.add(rel.to().getParent().getOneOffEntry());
                }
            }

            for(OneOffEntry conflict : hashConflicts)
            {
                conflictSet.add(conflict);
            }
        }
        output.update(canGoSet, conflictSet, notNeedSet, rollbackSet);
        // The result is FAILED when the plan has conflicted patches or patches of the home to
        // roll back. Not-needed patches alone still pass.
        if(conflicts.size() > 0 || rollbacks.size() > 0)
            output.setResult(PrereqResult.ExecuteStatus.FAILED);
        else
            output.setResult(PrereqResult.ExecuteStatus.PASSED);

        return planner;
    }

    /**
     * Creates one Patch per entry, in array order, carrying its fixed bugs. Unless the home uses
     * patching model 2, the Patch also gets one key per file or object its actions touch. The
     * action type decides how a key is composed, and these keys are what the conflict map builders
     * receive. Empty input gives an empty list.
     */
    public Collection<IPatch> convertOneOffEntryToIPatch(OneOffEntry[] oneOffs,
                                                                       boolean isInOH,
                                                                       boolean skipMissingComp,
                                                                       String oracleHome)
    {
        ArrayList<IPatch> patches = new ArrayList<IPatch>(oneOffs.length);
        for(OneOffEntry oneOff : oneOffs)
        {
            Patch patch = new Patch(oneOff, isInOH);
            PatchAction[] actions = null;

            String[] bugs = oneOff.getBugIDsFixed();
            for(String bug : bugs)
                patch.addBug(bug);

            // Only a patch to apply is resolved among the given patch locations; an installed
            // patch keeps the actions recorded in the inventory.
            if(skipMissingComp && !isInOH)
                actions = PrereqAPI.getPatchActionsForPresentComponents(oracleHome, "TPP", oneOff);
            else
                actions = oneOff.getPatchActions();

            // The model is looked up from oracleHome for each entry, although it depends only on
            // the home.
            int patchingModel = PatchingModel.returnModelCode(oracleHome);
            if(patchingModel == 2)
            { //for patching model 2 no touched files are recorded, only the bugs
                patches.add(patch);
            }
            else
            {
                StringBuilder buff = new StringBuilder(1024);
                for(PatchAction action : actions)
                {
                    // buff is cleared for each action so that text from an earlier action does not
                    // leak into the next key.
                    buff.setLength(0);
                    if(action instanceof CopyAction)
                    {
                        CopyAction copy = (CopyAction)action;
                        String[] files = copy.filesTouched(oracleHome);
                        for(String str : files)
                            patch.addFile(str);
                    }
    
                    else if(action instanceof DeleteAction)
                    {
                        DeleteAction delete = (DeleteAction)action;
                        String[] files = delete.filesTouched(oracleHome);
                        for(String str : files)
                        {
                            // A directory delete is suffixed with !@!, so its key differs from
                            // that of a file with the same path.
                            if(delete.getIsDir())
                                str += "!@!";
    
                            patch.addFile(str);
                        }
                    }
                    else if(action instanceof JarAction)
                    {
                        JarAction copy = (JarAction)action;
                        String[] files = copy.filesTouched(oracleHome);
                        // Jar key: all elements but the last are concatenated, then a colon, then
                        // the last element without its leading separator. With / as the separator,
                        // {p/, q.jar, /r.class} gives p/q.jar:r.class. The array must not be
                        // empty.
                        for(int i = 0; i < files.length-1; i++)
                            buff.append(files[i]);
    
                        buff.append(":");
                        String lastFile = files[files.length-1];
                        if(lastFile.startsWith(File.separator))
                            lastFile = lastFile.substring(1, lastFile.length());
    
                        buff.append(lastFile);
                        patch.addFile(buff.toString());
                    }
                    else if(action instanceof ArchiveAction)
                    {
                        ArchiveAction copy = (ArchiveAction)action;
                        String[] files = copy.filesTouched(oracleHome);
    
                        for(int i=0; i<files.length-1; i++)
                            buff.append(files[i]);
    
                        // Archive key: all but the last element concatenated, then the last with
                        // each separator turned into a colon; with / as separator {a/, b/c.o}
                        // gives a/b:c.o.
                        buff.append(files[files.length-1].replace(File.separator, ":"));
                        patch.addFile(buff.toString());
                    }
                    else if(action instanceof dbpkgAction)
                    {
                        //DB stuffs
                        dbpkgAction dbpkg = (dbpkgAction)action;
                        // A database package key is name:type, taken from the action itself rather
                        // than from filesTouched.
                        buff.append(dbpkg.getPackageName());
                        buff.append(":");
                        buff.append(dbpkg.getPkgType());
                        patch.addFile(buff.toString());
                    }
                    else if(action instanceof hotpatchAction)
                    {
                        //Hot Patch Action
                        hotpatchAction hotpatch = (hotpatchAction)action;
                        String[] objectNames = hotpatch.filesTouched(oracleHome);
                        for(String objectName : objectNames)
                        {
                            // Each hot-patch object becomes its own key: oracleHome, a separator,
                            // then the name with / replaced by the platform separator.
                            buff.setLength(0);
                            buff.append(oracleHome).append(File.separator);
                            buff.append(objectName.replaceAll("/", File.separator));
                            patch.addFile(buff.toString());
                        }
                    }
                    else if(action instanceof oarAction)
                    {
                        oarAction oar = (oarAction) action;
                        String[] files = oar.filesTouched(oracleHome);
                        for(String file : files)
                            patch.addFile(file);
                    }
                    else if(action instanceof onewaycopyAction)
                    {
                        onewaycopyAction onewaycopy = (onewaycopyAction) action;
                        String[] files = onewaycopy.filesTouched(oracleHome);
                        for(String str : files)
                            patch.addFile(str);
                    }
                    else if(action instanceof sharedlibraryAction)
                    {
                        sharedlibraryAction sharedlibrary = (sharedlibraryAction)action;
                        String[] files = sharedlibrary.filesTouched(oracleHome);
    
                        for(int i = 0; i < files.length-1; i++)
                            buff.append(files[i]);
    
                        // Shared-library key: the earlier elements concatenated, a separator, then
                        // the last element. The array must not be empty.
                        buff.append(File.separator);
                        buff.append(files[files.length - 1]);
                        patch.addFile(buff.toString());
                    }
                    else if(action instanceof sqlprocAction)
                    {
                        // SQL procedure actions add keys only when OPatchEnv.isRunSql() is true;
                        // otherwise the action is skipped.
                        if(!OPatchEnv.isRunSql())
                            continue;
                        sqlprocAction sqlproc = (sqlprocAction)action;

                        String[] procList = sqlproc.filesTouched(oracleHome);
                        for (String proc : procList)
                           patch.addFile(proc);
                    }
                }
                // Both branches add exactly one Patch per entry, even when its actions yield no
                // key.
                patches.add(patch);
            }
        }

        return patches;
    }

    /**
     * Builds a second, composite-level matrix from the whole-composite conflict, superset and
     * subset relations of the given map. It is attached to resObj only if at least one such
     * relation exists. Rows follow the first list, and columns follow the first list and then the
     * second, with each top-level composite entry appearing twice in a row.
     */
    private void createCompositeMatrixOutput(OneOffEntry[] piOneOffs, OneOffEntry[] pohOneOffs,
                                             IConflictMap finalmap, ConflictMatrixOutput resObj)
    {
        boolean compositeFlag = false;

        ArrayList<OneOffEntry> piOneOffsWithTopComposite = new ArrayList<OneOffEntry>();
        ArrayList<OneOffEntry> piAndPohOneOffsWithTopComposite = new ArrayList<OneOffEntry>();

        for(int i=0; i < piOneOffs.length; i++)
        {
            OneOffEntry pi = piOneOffs[i];
            // An entry counts as a top composite when it is composite and its constituent active
            // field equals its own ID. Such an entry is added twice, consecutively, to both lists.
            if(pi.getIsComposite() && pi.getConstituentActiveField().equals(pi.getID()))
            {
                piOneOffsWithTopComposite.add(pi);
                piAndPohOneOffsWithTopComposite.add(pi);
            }
            piOneOffsWithTopComposite.add(pi);
            piAndPohOneOffsWithTopComposite.add(pi);
        }

        for(int i=0; i <pohOneOffs.length; i++)
        {
            OneOffEntry poh = pohOneOffs[i];
            if(poh.getIsComposite() && poh.getConstituentActiveField().equals(poh.getID()))
            {
                piAndPohOneOffsWithTopComposite.add(poh);
            }
            piAndPohOneOffsWithTopComposite.add(poh);
        }

        int piWithTopCompositeLen = piOneOffsWithTopComposite.size();
        int piAndPohWithTopCompositeLen = piAndPohOneOffsWithTopComposite.size();

        HashMap<OneOffEntry, Integer> piWithTopCompositePos = new HashMap<OneOffEntry, Integer>(piWithTopCompositeLen);
        // This map indexes the combined list, so it gives column positions for both the patches to
        // apply and the installed ones.
        HashMap<OneOffEntry, Integer> pohWithTopCompositePos = new HashMap<OneOffEntry, Integer>(piAndPohWithTopCompositeLen);

        // put overwrites, so a repeated entry maps to its later index. Example: [A, C, B] with C a
        // top composite becomes [A, C, C, B]; C maps to 2, and row 1 keeps only C's header.
        for(int i = 0; i < piWithTopCompositeLen; i++)
        {
            piWithTopCompositePos.put(piOneOffsWithTopComposite.get(i), i);
        }

        for(int i = 0; i < piAndPohWithTopCompositeLen; i++)
        {
            // When the same array is passed as both lists, each patch appears twice in the column
            // list and maps to its index in the second half.
            pohWithTopCompositePos.put(piAndPohOneOffsWithTopComposite.get(i), i);
        }

        // Composite entries are typed COMPOSITE in this matrix, rather than SUBPATCH.
        ConflictMatrixOutput wholeResObj = new ConflictMatrixOutput(piWithTopCompositeLen, piAndPohWithTopCompositeLen);
        for(int i = 0; i < piWithTopCompositeLen; i++)
        {
            for(int j = 0; j < piAndPohWithTopCompositeLen; j++)
            {
                wholeResObj.setRowPatchID(i, j, piOneOffsWithTopComposite.get(i).getID());
                wholeResObj.setColumnPatchID(i, j, piAndPohOneOffsWithTopComposite.get(j).getID());
                wholeResObj.setRowPatchType(i, j, piOneOffsWithTopComposite.get(i).getIsComposite() ?
                    ConflictMatrixOutput.PatchType.COMPOSITE : ConflictMatrixOutput.PatchType.ONEOFF);
                wholeResObj.setColumnPatchType(i, j, piAndPohOneOffsWithTopComposite.get(j).getIsComposite() ?
                    ConflictMatrixOutput.PatchType.COMPOSITE : ConflictMatrixOutput.PatchType.ONEOFF);
            }
        }

        Collection<IPatch> tpis = finalmap.getPi();
        for(IPatch pi : tpis)
        {
            NPatchRelations relations = finalmap.getRelations(pi);
            Collection<NPatchRelation> wholeconflicts = relations.getWholeCompositeConflicts();
            for (NPatchRelation rel : wholeconflicts) {
                // As in the main matrix, every endpoint must be in the lists, or the null lookup
                // fails when unboxed.
                int m = piWithTopCompositePos.get(rel.from().getOneOffEntry());
                int n = pohWithTopCompositePos.get(rel.to().getOneOffEntry());
                if(rel.getDef().getBugs().size() > 0)
                {
                    Collection<String> sameStuff = rel.getDef().getBugs();
                    wholeResObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_CONFLICT);
                }
                else
                {
                    Collection<String> sameStuff = rel.getDef().getFiles();
                    wholeResObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.GENERIC_CONFLICT);
                }
                compositeFlag = true;
            }

            Collection<NPatchRelation> wholeSupersets = relations.getWholeCompositeSupersets();
            for (NPatchRelation rel : wholeSupersets) {
                int m = piWithTopCompositePos.get(rel.from().getOneOffEntry());
                int n = pohWithTopCompositePos.get(rel.to().getOneOffEntry());
                Collection<String> sameStuff = rel.getDef().getBugs();
                wholeResObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_SUPERSET);
                compositeFlag = true;
            }

            Collection<NPatchRelation> wholeSubsets = relations.getWholeCompositeSubsets();
            for (NPatchRelation rel : wholeSubsets) {
                int m = piWithTopCompositePos.get(rel.from().getOneOffEntry());
                int n = pohWithTopCompositePos.get(rel.to().getOneOffEntry());
                Collection<String> sameStuff = rel.getDef().getBugs();
                wholeResObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictType.BUG_SUBSET);
                compositeFlag = true;
            }
        }
        // compositeFlag stays false unless a whole-composite relation was recorded, so resObj gets
        // no composite matrix when there are none.
        if (compositeFlag) {
            resObj.setCompositeMatrix(wholeResObj);
        }
    }
}
