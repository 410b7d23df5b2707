package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;
import java.util.Iterator;

import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Sorts each patch already in the Oracle home by its relations, marks the ones that need set
 * handling on the shared SetResolution, then resolves them all at once against the plan.
 */
public class LocalConflictResolution implements IStep {

	public LocalConflictResolution() {
	}

	public void process(IConflictMap map, INPatchPlan plan)
	{
		OLogger.debug("Processs superset...");
		SetResolution setRes = SetResolution.getInstance();
		Collection<IPatch> poh = map.getPoh();
		Iterator<IPatch> iterator = poh.iterator();
		while (iterator.hasNext()) {
			IPatch patch = iterator.next();
			// Get all relation of this patch
			NPatchRelations relations = map.getRelations(patch);
			// Only whole subset relations reach this branch. A patch with just partial subsets, or
			// none, falls through to the worse, lower-PSU and subset-PSU checks, in that order.
			if (!relations.getWholeSubsets().isEmpty()) {
				if (patch.isComposite()) {
					continue;
				}
				else {
					IPatch supersetPatch = null;
					boolean inactive = false;		
					Iterator<NPatchRelation> it_subs =
						relations.getSubsets().iterator();
					while (it_subs.hasNext()) {
						NPatchRelation subsetRel = it_subs.next();
						// Any subset target already in metadata stops the scan and leaves this
						// patch untouched. Otherwise supersetPatch ends up as the last target
						// seen.
						if (subsetRel.to().isInOh()) {
							//a superset patch is already in metadata, so there is no need to 
							//mark the patch to be inactive or remove it.
							inactive = true;
							break;
						}
						//here, inactive = false, 
						//if the superset patch is not in metadata,
						//we should also mark the subset patch to be inactive, but keep 
						//the subset patch in metadata.	
						supersetPatch = subsetRel.to();

					}
					if (!inactive) {
						OLogger.debug("Mark subpatch in OH" + patch.getPatchId());
						// With auto rollback the patch is flagged for removal and skips the
						// inactive map and the conflict reactivation below.
						if (OPatchEnv.isAutoRollbackSubsets()) {
							patch.setRemoveInactiveSubset(true);
						} else {
							patch.setInActive();
							// add this inactive patch to the map
							if (supersetPatch != null) {
								OracleHomeConflictMap instance = OracleHomeConflictMap.getInstance();
								if (instance != null) {
									instance.getToInActivePatchMap().put(patch.getPatchId(), supersetPatch.getPatchId());
								}
							}
							Iterator<NPatchRelation> it_sc =
									     relations.getConflicts().iterator();
							while (it_sc.hasNext()) {
								NPatchRelation conflictRel = it_sc.next();
								IPatch conflictPatch = conflictRel.to();
								if (!conflictPatch.isInOh()) {
									// if the inactive patch has other conflict patches, and the 
									// inactive patch can rollback the conflict patches, we should  
									// activate this inactive patch. 
									if (patch.getOverlaysID().contains(conflictPatch.getPatchId())) {
										patch.setActive();
									}
								}
							}
						}

						// A copy of the relations is passed, so SetResolution gets its own lists
						// and relation objects and does not share this map's.
						setRes.mark(patch, new NPatchRelations(relations));
					}
				}
			}
			else if (!relations.getWorses().isEmpty()) {
				if (patch.isComposite()) {
					continue;
				}
				else {
					setRes.mark(patch, new NPatchRelations(relations));
				}
			}
			else if (!relations.getLowerPSUs().isEmpty()) {
				setRes.mark(patch,null);
			}
			else if (!relations.getSubsetPSU().isEmpty()) {
				// A subset-PSU patch gets the ECPB flag before it is marked, with no relations
				// attached.
				patch.setECPB(true);
				setRes.mark(patch, null);
			}
		}
		//process superset relation
		setRes.resolve(map, plan);
	}
}
