/*
 * NPatchRelations records, for one patch, its relations to other patches, sorted into eleven
 * kinds: superset, subset, better, worse, duplicate, conflict, higher and lower PSU, and subset,
 * superset and invalid PSU. Each kind has a list that is created on its first add, and its getter
 * returns a shared empty list while the kind has none. The is...Of queries look for a given patch
 * among the targets of one kind. The whole and single filters split subset, superset and conflict
 * relations by whether the patches are composite and by each relation's whole flag.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class NPatchRelations
{

	public NPatchRelations()
	{

	}

	/**
	 * Deep-copies the list structure: each relation is rebuilt as a new NPatchRelation with the
	 * same from, to and definition, so adding to either object afterwards leaves the other
	 * unchanged, while the IPatch objects themselves stay shared. The size checks mean an empty
	 * kind in the source never calls its add method, so that list stays null in the copy as well.
	 * LocalConflictResolution hands such a copy to SetResolution.mark instead of the map's own
	 * object. A null argument throws NullPointerException.
	 */
	public NPatchRelations(NPatchRelations relations) {
		if (relations.getSupersets().size() > 0) {
			for (NPatchRelation relation : relations.getSupersets()) {
				this.addSuperset(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}

		if (relations.getSubsets().size() > 0) {
			for (NPatchRelation relation : relations.getSubsets()) {
				this.addSubset(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}

		if (relations.getBetters().size() > 0) {
			for (NPatchRelation relation : relations.getBetters()) {
				this.addBetter(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}

		if (relations.getWorses().size() > 0) {
			for (NPatchRelation relation : relations.getWorses()) {
				this.addWorse(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}

		if (relations.getDuplicates().size() > 0) {
			for (NPatchRelation relation : relations.getDuplicates()) {
				this.addDuplicate(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}
		if (relations.getHigherPSUs().size() > 0) {
			for (NPatchRelation relation : relations.getHigherPSUs()) {
				this.addHigherPSU(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}
		if (relations.getLowerPSUs().size() > 0) {
			for (NPatchRelation relation : relations.getLowerPSUs()) {
				this.addLowerPSU(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}
		if (relations.getConflicts().size() > 0) {
			for (NPatchRelation relation : relations.getConflicts()) {
				this.addConflict(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}
		if (relations.getSubsetPSU().size() > 0) {
			for (NPatchRelation relation : relations.getSubsetPSU()) {
				this.addSubsetPSU(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}
		if (relations.getSupersetPSU().size() > 0) {
			for (NPatchRelation relation : relations.getSupersetPSU()) {
				this.addSupersetPSU(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}
		if (relations.getInvalidPSU().size() > 0) {
			for (NPatchRelation relation : relations.getInvalidPSU()) {
				this.addInvalidPSU(
						new NPatchRelation(relation.from(), relation.to(), relation.getDef()));
			}
		}
	}


	/**
	 * Each add method creates its list on first use and appends without checking for duplicates,
	 * so adding the same relation twice makes it appear twice in the getter and in the filters.
	 */
	protected void addSuperset(NPatchRelation rel)
	{
		if(supersets == null)
			supersets = new ArrayList<NPatchRelation>();
		supersets.add(rel);
	}

	protected void addSubset(NPatchRelation rel)
	{
		if(subsets == null)
			subsets = new ArrayList<NPatchRelation>();
		subsets.add(rel);
	}

	protected void addHigherPSU(NPatchRelation rel)
	{
		if(higherPSUs == null)
			higherPSUs = new ArrayList<NPatchRelation>();
		higherPSUs.add(rel);
	}

	protected void addLowerPSU(NPatchRelation rel)
	{
		if(lowerPSUs == null)
			lowerPSUs = new ArrayList<NPatchRelation>();
		lowerPSUs.add(rel);
	}

	protected void addWorse(NPatchRelation rel)
	{
		if(worses == null)
			worses = new ArrayList<NPatchRelation>();
		worses.add(rel);
	}

	protected void addBetter(NPatchRelation rel)
	{
		if(betters == null)
			betters = new ArrayList<NPatchRelation>();
		betters.add(rel);
	}

	protected void addDuplicate(NPatchRelation rel)
	{
		if(duplicates == null)
			duplicates = new ArrayList<NPatchRelation>();
		duplicates.add(rel);
	}

	protected void addConflict(NPatchRelation rel)
	{
		if(conflicts == null)
			conflicts = new ArrayList<NPatchRelation>();
		conflicts.add(rel);
	}

	protected void addSubsetPSU(NPatchRelation rel)
	{
		if(subsetPSU == null)
			subsetPSU = new ArrayList<NPatchRelation>();
		subsetPSU.add(rel);
	}
	protected void addSupersetPSU(NPatchRelation rel)
	{
		if(supersetPSU == null)
			supersetPSU = new ArrayList<NPatchRelation>();
		supersetPSU.add(rel);
	}
	protected void addInvalidPSU(NPatchRelation rel)
	{
		if(invalidPSU == null)
			invalidPSU = new ArrayList<NPatchRelation>();
		invalidPSU.add(rel);
	}
	
	/**
	 * Scans betters linearly and compares each relation's target with equals, so the result
	 * depends on IPatch.equals and not on identity. A patch with no better relations, where the
	 * list is null, gives false without scanning.
	 */
	public boolean isBetterOf(IPatch conflictPatch)
	{
		if (betters != null) {
			Iterator<NPatchRelation> it = betters.iterator();
			while (it.hasNext()) {
				NPatchRelation better = it.next();
				if (better.to().equals(conflictPatch)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same linear scan as isBetterOf, over the worse relations.
	 */
	public boolean isWorseOf(IPatch conflictPatch)
	{
		if (worses != null) {
			Iterator<NPatchRelation> it = worses.iterator();
			while (it.hasNext()) {
				NPatchRelation worse = it.next();
				if (worse.to().equals(conflictPatch)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks every conflict relation, whole or single alike, since it reads the raw conflicts list
	 * and not one of the filtered views.
	 */
	public boolean isConflictOf(IPatch conflictPatch)
	{
		if (conflicts != null) {
			Iterator<NPatchRelation> it = conflicts.iterator();
			while (it.hasNext()) {
				NPatchRelation conflict = it.next();
				if (conflict.to().equals(conflictPatch)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isSupersetOf(IPatch conflictPatch)
	{
		if (supersets != null) {
			Iterator<NPatchRelation> it = supersets.iterator();
			while (it.hasNext()) {
				NPatchRelation superset = it.next();
				if (superset.to().equals(conflictPatch)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isSubsetOf(IPatch conflictPatch)
	{
		if (subsets != null) {
			Iterator<NPatchRelation> it = subsets.iterator();
			while (it.hasNext()) {
				NPatchRelation subset = it.next();
				if (subset.to().equals(conflictPatch)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDuplicateOf(IPatch conflictPatch)
	{
		if (duplicates != null) {
			Iterator<NPatchRelation> it = duplicates.iterator();
			while (it.hasNext()) {
				NPatchRelation duplicate = it.next();
				if (duplicate.to().equals(conflictPatch)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Short-circuits in the order subset, superset, better, worse, duplicate. Conflict and PSU
	 * relations are not counted, so a patch that only conflicts with conflictPatch gives false.
	 */
	public boolean isGenericRelation(IPatch conflictPatch)
	{
		return isSubsetOf(conflictPatch) || isSupersetOf(conflictPatch)
				|| isBetterOf(conflictPatch) || isWorseOf(conflictPatch)
				|| isDuplicateOf(conflictPatch);
	}

	/**
	 * Returns the live list when it exists, so callers that add to or remove from it change this
	 * object. When the kind has no relations it returns the instance's empty field instead of
	 * null.
	 */
	public Collection<NPatchRelation> getSupersets()
	{
		return (supersets == null ? empty : supersets);
	}

	public Collection<NPatchRelation> getSubsets()
	{
		return (subsets == null ? empty : subsets);
	}

	public Collection<NPatchRelation> getDuplicates()
	{
		return (duplicates == null ? empty : duplicates);
	}

	public Collection<NPatchRelation> getConflicts()
	{
		return (conflicts == null ? empty : conflicts);
	}

	public Collection<NPatchRelation> getWorses()
	{
		return (worses == null ? empty : worses);
	}

	public Collection<NPatchRelation> getBetters()
	{
		return (betters == null ? empty : betters);
	}

	public Collection<NPatchRelation> getHigherPSUs()
	{
		return (higherPSUs == null ? empty : higherPSUs);
	}

	public Collection<NPatchRelation> getLowerPSUs()
	{
		return (lowerPSUs == null ? empty : lowerPSUs);
	}
	
	public Collection<NPatchRelation> getSubsetPSU()
	{
		return (subsetPSU == null ? empty : subsetPSU);
	}
	
	public Collection<NPatchRelation> getSupersetPSU()
	{
		return (supersetPSU == null ? empty : supersetPSU);
	}
	public Collection<NPatchRelation> getInvalidPSU()
	{
		return (invalidPSU == null ? empty : invalidPSU);
	}

	/**
	 * Checks all eleven kinds through the getters, so a freshly constructed object, or a copy of
	 * one, is empty.
	 */
	public boolean isEmpty()
	{
		return (getConflicts().isEmpty() && getDuplicates().isEmpty()
				&& getSubsets().isEmpty() && getSupersets().isEmpty()
				&& getBetters().isEmpty() && getWorses().isEmpty()
				&& getHigherPSUs().isEmpty() && getLowerPSUs().isEmpty()
				&& getSubsetPSU().isEmpty()
				&& getSupersetPSU().isEmpty()
				&& getInvalidPSU().isEmpty());
	}

	/**
	 * A relation between two non-composite patches is always kept. If either side is composite,
	 * the relation is kept only when isWholeRelation is true. For example, from singular A to
	 * composite B with the whole flag false is dropped, while A to singular C is kept whatever its
	 * flag. Returns a new list, except when there are no supersets, in which case it returns the
	 * empty field.
	 */
	public Collection<NPatchRelation> getWholeSupersets()
	{
		if (supersets == null) {
			return empty;
		}

		Collection<NPatchRelation> wholeSupersets = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = supersets.iterator();
		while (iter.hasNext()) {
			NPatchRelation superset = iter.next();
			IPatch from = superset.from();
			IPatch to = superset.to();
			if (!from.isComposite() && !to.isComposite()) {
				// both are singular, add directly.
				wholeSupersets.add(superset);
			} else {
				if (superset.isWholeRelation()) {
					wholeSupersets.add(superset);
				}
			}
		}

		return wholeSupersets;
	}

	/**
	 * Uses the same rule as getWholeSupersets, applied to subsets. LocalConflictResolution treats
	 * a non-empty result as the sign that the patch is covered by a superset.
	 */
	public Collection<NPatchRelation> getWholeSubsets()
	{
		if (subsets == null) {
			return empty;
		}

		Collection<NPatchRelation> wholeSubsets = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = subsets.iterator();
		while (iter.hasNext()) {
			NPatchRelation subset = iter.next();
			IPatch from = subset.from();
			IPatch to = subset.to();
			if (!from.isComposite() && !to.isComposite()) {
				// both are singular, add directly.
				wholeSubsets.add(subset);
			} else {
				if (subset.isWholeRelation()) {
					wholeSubsets.add(subset);
				}
			}
		}

		return wholeSubsets;
	}

	/**
	 * Differs from the subset and superset versions: a pair of two composite patches is kept even
	 * without the whole flag. Only mixed pairs, where one side is singular and one composite, need
	 * isWholeRelation to be true. For example, composite X against composite Y is kept, while
	 * singular A against composite Y is kept only if the relation is flagged whole.
	 */
	public Collection<NPatchRelation> getWholeConflicts()
	{
		if (conflicts == null) {
			return empty;
		}

		Collection<NPatchRelation> wholeConflicts = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = conflicts.iterator();
		while (iter.hasNext()) {
			NPatchRelation conflict = iter.next();
			IPatch from = conflict.from();
			IPatch to = conflict.to();
			if (!from.isComposite() && !to.isComposite()) {
				// both are singular, add directly.
				wholeConflicts.add(conflict);
			} else {
				if ((from.isComposite() && to.isComposite())
						|| conflict.isWholeRelation()) {
					wholeConflicts.add(conflict);
				}
			}
		}

		return wholeConflicts;
	}

	/**
	 * Filters only on the whole flag and ignores whether the patches are composite, so a
	 * singular-to-singular conflict without the flag is left out here even though
	 * getWholeConflicts keeps it.
	 */
	public Collection<NPatchRelation> getWholeCompositeConflicts()
	{
		if (conflicts == null) {
			return empty;
		}

		Collection<NPatchRelation> wholeConflicts = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = conflicts.iterator();
		while (iter.hasNext()) {
			NPatchRelation conflict = iter.next();
			if (conflict.isWholeRelation()) {
				wholeConflicts.add(conflict);
			}
		}
		return wholeConflicts;
	}

	/**
	 * Keeps exactly the conflicts that getWholeCompositeConflicts drops, so the two results
	 * together split the conflict list.
	 */
	public Collection<NPatchRelation> getSingleConflicts()
	{
		if (conflicts == null) {
			return empty;
		}

		Collection<NPatchRelation> singleConflicts = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = conflicts.iterator();
		while (iter.hasNext()) {
			NPatchRelation conflict = iter.next();
			if (!conflict.isWholeRelation()) {
				singleConflicts.add(conflict);
			}
		}

		return singleConflicts;
	}

	/**
	 * Keeps subsets whose whole flag is set. With getSingleSubsets it divides the subset list by
	 * that flag alone.
	 */
	public Collection<NPatchRelation> getWholeCompositeSubsets()
	{
		if (subsets == null) {
			return empty;
		}

		Collection<NPatchRelation> wholesubsets = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = subsets.iterator();
		while (iter.hasNext()) {
			NPatchRelation subset = iter.next();
			if (subset.isWholeRelation()) {
				wholesubsets.add(subset);
			}
		}
		return wholesubsets;
	}

	/**
	 * Keeps the complement of getWholeCompositeSubsets, meaning the subsets whose whole flag is
	 * false.
	 */
	public Collection<NPatchRelation> getSingleSubsets()
	{
		if (subsets == null) {
			return empty;
		}

		Collection<NPatchRelation> singleSubsets = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = subsets.iterator();
		while (iter.hasNext()) {
			NPatchRelation subset = iter.next();
			if (!subset.isWholeRelation()) {
				singleSubsets.add(subset);
			}
		}

		return singleSubsets;
	}

	/**
	 * Filters supersets by the whole flag only. With getSingleSupersets it splits every superset
	 * relation into one of the two results.
	 */
	public Collection<NPatchRelation> getWholeCompositeSupersets()
	{
		if (supersets == null) {
			return empty;
		}

		Collection<NPatchRelation> wholeSupersets = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = supersets.iterator();
		while (iter.hasNext()) {
			NPatchRelation superset = iter.next();
			if (superset.isWholeRelation()) {
				wholeSupersets.add(superset);
			}
		}
		return wholeSupersets;
	}

	/**
	 * Keeps the complement of getWholeCompositeSupersets, meaning the supersets whose whole flag
	 * is false.
	 */
	public Collection<NPatchRelation> getSingleSupersets()
	{
		if (supersets == null) {
			return empty;
		}

		Collection<NPatchRelation> singleSupersets = new ArrayList<NPatchRelation>();
		Iterator<NPatchRelation> iter = supersets.iterator();
		while (iter.hasNext()) {
			NPatchRelation superset = iter.next();
			if (!superset.isWholeRelation()) {
				singleSupersets.add(superset);
			}
		}

		return singleSupersets;
	}


	/**
	 * Each instance has one empty list, and the getters, and the filters when their source list is
	 * null, return it so callers never receive null.
	 */
	private ArrayList<NPatchRelation> empty = new ArrayList<NPatchRelation>();

	/**
	 * This list and the ten that follow stay null until the matching add method is first called,
	 * so null means the patch has no relation of that kind.
	 */
	private ArrayList<NPatchRelation> supersets = null;

	private ArrayList<NPatchRelation> subsets = null;

	private ArrayList<NPatchRelation> betters = null;

	private ArrayList<NPatchRelation> worses = null;

	private ArrayList<NPatchRelation> duplicates = null;

	private ArrayList<NPatchRelation> higherPSUs = null;
	
	private ArrayList<NPatchRelation> lowerPSUs = null;

	private ArrayList<NPatchRelation> conflicts = null;
	
	private ArrayList<NPatchRelation> subsetPSU = null;
	
	private ArrayList<NPatchRelation> supersetPSU = null;
	
	private ArrayList<NPatchRelation> invalidPSU = null;
}
