/*
 * Works out which marked patches can be dropped from a patch plan, recording each as ignored, not
 * needed or to be rolled back automatically, and deleting it from the conflict map. Callers first
 * register patches with mark(), optionally with the relations that explain why, then call
 * resolve(), which walks the patches of the map in topological order and handles only marked ones.
 * canRemove decides removability by checking the prereq and overlay patches that depend on a
 * patch, and may mark further patches and recurse into them. Because those late marks can come
 * after their place in the order, one extra pass is run when that happened.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.opatch.OPatchEnv;

public class SetResolution
{

  /**
   * Shared single instance; releaseResolution() drops it so the next getInstance() starts with
   * empty lists.
   */
  private static SetResolution instance = null;
  private Collection<IPatch> markList;
  /**
   * Patches already taken out of the map; canRemove treats a dependent patch as gone once it is in
   * here.
   */
  private Collection<IPatch> removedList;
  private Collection<IPatch> sortedList = null;

  private HashMap<IPatch, NPatchRelations> reasonMap;
  /**
   * Set by canRemove when it marks extra patches during a pass, asking resolve() for one more
   * pass.
   */
  private boolean cleanRecursive = false;
  /**
   * True only while a composite in the Oracle home that has subset PSUs is checked, letting
   * canRemove follow dependents even when optimize mode is off.
   */
  private boolean recursiveRemove = false;


  private SetResolution()
  {
    removedList = new ArrayList<IPatch>();
    markList = new ArrayList<IPatch>();
    reasonMap = new HashMap<IPatch, NPatchRelations>();
  }

  public static SetResolution getInstance()
  {
    if (instance == null)
    {
      instance = new SetResolution();
    }
    return instance;
  }

  public static void releaseResolution()
  {
    instance = null;
  }

  public HashMap getReasonMap()
  {
    return reasonMap;
  }

  public Collection getRemovedList()
  {
    return removedList;
  }

  /**
   * Relations are stored only when given, so a patch marked with null has no entry in reasonMap.
   */
  public void mark(IPatch patch, NPatchRelations relations) {
    if (relations != null) {
      reasonMap.put(patch, relations);
    }
    markList.add(patch);
  }


  public void resolve(IConflictMap map, INPatchPlan plan) {


    // The same order is reused for the second pass, so marks added in the first pass are picked up
    // without sorting again.
    Collection<IPatch> sortedList = topologicalSort(map);
    resolve(map, plan, sortedList);

    // Only one extra pass is made; marks added during that pass are not revisited by this call.
    if (cleanRecursive) {
      resolve(map, plan, sortedList);
    }
    cleanRecursive = false;
  }


  protected void resolve(IConflictMap map, INPatchPlan plan, Collection<IPatch> sortedList) {

    for (IPatch p : sortedList) {

      if (!markList.contains(p)) {
        continue;
      }
      // A composite in the Oracle home is ignored; one outside it is not needed when it has lower
      // PSUs or canRemove allows it. Any other case stays marked for a later pass.
      if (p.isComposite()) {
        if (p.isInOh()) {

          if (!map.getRelations(p).getSubsetPSU().isEmpty()) {
            recursiveRemove = true;
            if (!canRemove(map, p)) {
              recursiveRemove = false;
              continue;
            }
            recursiveRemove = false;
          }

          plan.addIgnoredPatches(p);
        } else {
          if (!map.getRelations(p).getLowerPSUs().isEmpty() ||
              canRemove(map, p)) {
            plan.addNotNeededPatches(p);
          } else {
            continue;
          }
        }
        ConflictMapUtil.delete(map, p);
        markList.remove(p);
        removedList.add(p);
      } else {
        if (canRemove(map, p)) {
          if (p.isInOh()) {
            if (p.isActive()) {
              plan.addAutoRollbackPatches(p);
              // Once the patch is rolled back automatically it must no longer be switched to
              // inactive, so its entry is dropped from that map.
              if (OracleHomeConflictMap.getInstance() != null) {
                Map<String, String> toInActivePatchMap = OracleHomeConflictMap
                    .getInstance().getToInActivePatchMap();
                if (toInActivePatchMap.containsKey(p.getPatchId())) {
                  toInActivePatchMap.remove(p.getPatchId());
                }

              }
            }
          } else {
            plan.addNotNeededPatches(p);
          }

          ConflictMapUtil.delete(map, p);
          markList.remove(p);
          removedList.add(p);

        }
      }
    }
  }


  private boolean canRemove(IConflictMap map, IPatch p) {
    Collection<String> prereqIds = p.getBeingPrereqsID();
    Collection<String> overlayIds = p.getBeingOverlaysID();
    Collection<IPatch> relativePatches = new ArrayList<IPatch>();
    Collection<IPatch> bePrereqPatches = new ArrayList<IPatch>();
    // For a composite, prerequisites among its own sub-patches or on itself are removed, so only
    // outside patches that depend on it count.
    if (p.isComposite()) {
      Collection subPatchIds = new HashSet();
      prereqIds = new HashSet();
      for (IPatch subPatch : p.getSubPatches()) {
        subPatchIds.add(subPatch.getPatchId());
        prereqIds.addAll(subPatch.getBeingPrereqsID());
      }
      subPatchIds.add(p.getPatchId());
      prereqIds.addAll(p.getBeingPrereqsID());

      prereqIds.removeAll(subPatchIds);
    }
    for (String prereqID : prereqIds) {
      Collection<IPatch> prereqs = map.getPatches(prereqID);
      for (IPatch prereq : prereqs) {
        bePrereqPatches.add(prereq);
        // Dependents through prereqs count as blocking only while this patch is active; overlays
        // always count.
        if (p.isActive()) {
          relativePatches.add(prereq);
        }
        if (p.isECPB()) {
          prereq.setActive();
        }
      }
    }
    for (String overlayId : overlayIds) {
      Collection<IPatch> overlays = map.getPatches(overlayId);
      for (IPatch overlay : overlays) {
        relativePatches.add(overlay);
        if (p.isECPB()) {
          overlay.setActive();
        }
      }
    }


    if (p.isInOh()) {

      // A non-composite subset in the Oracle home is also marked and must itself be removable when
      // every superset it has is either this patch or already removed.
      if (p.removeInactiveSubset()) {
        for (NPatchRelation supersetRel : map.getRelations(p).getSupersets()) {
          IPatch subsetPatch = supersetRel.to();

          if (subsetPatch.isComposite() || !subsetPatch.isInOh())
            continue;

          boolean needRemoveSubsetPatch = true;

          for (NPatchRelation subsetRel : map.getRelations(subsetPatch)
              .getSubsets()) {
            IPatch supersetPatch = subsetRel.to();
            if (supersetPatch.equals(p) ||
                removedList.contains(supersetPatch))
              continue;
            else
              needRemoveSubsetPatch = false;
          }

          if (needRemoveSubsetPatch) {
            cleanRecursive = true;
            markList.add(subsetPatch);
            if (!canRemove(map, subsetPatch))
              return false;
          }
        }
      }

      // With dependents still present, removal needs optimize mode or the recursive flag; each
      // such dependent must be in the Oracle home and removable in turn.
      if (!relativePatches.isEmpty() &&
          !removedList.containsAll(relativePatches))
      {
        if (!OPatchEnv.isOptimize() && !recursiveRemove) {
          return false;
        } else {
          cleanRecursive = true;
          for (IPatch relativePatch : relativePatches) {
            if (relativePatch.isInOh()) {
              if (!markList.contains(relativePatch)) {
                markList.add(relativePatch);
              }
              if (!canRemove(map, relativePatch)) {
                return false;
              }
            } else {
              return false;
            }
          }
        }
      } else {


        return true;
      }
    } else {

      // A patch outside the Oracle home with worse or duplicate relations is always removable;
      // otherwise it is blocked only by dependents that are outside the home and not yet removed.
      NPatchRelations reason = reasonMap.get(p);
      if ((reason != null) &&
          (!reason.getWorses().isEmpty() || !reason.getDuplicates().isEmpty()))
      {
        return true;
      }

      if ((!bePrereqPatches.isEmpty() &&
          !removedList.containsAll(bePrereqPatches)))
      {
        for (IPatch bePrereqPatch : bePrereqPatches) {
          if (!bePrereqPatch.isInOh() &&
              !removedList.contains(bePrereqPatch)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  private Collection<IPatch> topologicalSort(IConflictMap map) {
    GraphHelper graphHelper = new GraphHelper();

    Collection patches = new ArrayList();
    patches.addAll(map.getPi());
    patches.addAll(map.getPoh());

    return graphHelper.topologicalSort(patches);
  }
}
