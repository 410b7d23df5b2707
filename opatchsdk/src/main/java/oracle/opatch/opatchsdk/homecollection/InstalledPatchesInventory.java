package oracle.opatch.opatchsdk.homecollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.opatch.Bug;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.opatchsdk.HomeCollectionHelper;
import oracle.opatch.opatchsdk.OPatchException;

/**
 * This class provides access to the list of installed patches and different attributes related to each patch part of the patch
 * list. This is the primary class which is supposed to be used to get the required information. The data in the object returned is not supposed to be edited by the using program.
 * <p>
 * The following example shows how to use this class
 * <pre>
 * ...
 * InstalledPatchesInventory invPatchesObj;
 * InstalledPatch installedPatches[];
 * ...
 * try {
 *     ...
 *     invPatchesObj = new InstalledPatchesInventory(oracleHome);
 *     installedPatches = invPatchesObj.getInstalledPatches();
 *     ...
 * } catch (OPatchException e) {
 *     System.out.println(e.getMessage());
 * }
 * ...
 * </pre>
 */
public class InstalledPatchesInventory {

    private String state = null;
    private StringBuilder stateBuilder = new StringBuilder();
    private String oracleHomePath;
    private String invPtrLoc;

    /**
     * constructor of the object
     * @param oracleHomePath oracle home for which the patch list is required
     * @throws OPatchException
     */
    public InstalledPatchesInventory(String oracleHomePath) throws OPatchException {
        // Each step adds a line to stateBuilder, and toString prints that sequence to show how far
        // construction and lookup got.
        state = "State  0: InstalledPatchesInventory object created";
        stateBuilder.append(state+'\n');
        // A blank or whitespace-only path is rejected before any inventory access.
        if (oracleHomePath == null || oracleHomePath.trim().length() == 0)
            throw new IllegalArgumentException("Input argument error: Please provide valid oracle home location.");
        this.oracleHomePath = oracleHomePath;
        // The inventory pointer file is always looked for directly inside the home, for example
        // "/u01/home" gives "/u01/home/oraInst.loc" on Unix.
        this.invPtrLoc = oracleHomePath + File.separator + "oraInst.loc";
        state = "State 10: Oracle home path and invPtrLoc path set";
        stateBuilder.append(state+'\n');
        // Loads shared helper state; both getInstalled methods read from that state afterwards.
        HomeCollectionHelper.loadInventory(oracleHomePath, invPtrLoc);
        state = "State 20: Oracle home inventory loaded";
        stateBuilder.append(state+'\n');
    }

    /**
     * Returns patches ordered by applied date, oldest first, as set by NGPatchInOH.compareTo; this
     * path logs no state lines.
     */
    public List<PatchInOH> getInstalledActivePatches() throws OPatchException {
      final OneOffEntry[] entriesList = HomeCollectionHelper.getInstalledActivePatches();
      final List<PatchInOH> result = new ArrayList<PatchInOH>();
      for(OneOffEntry entry : entriesList) {
        NGPatchInOH patch = new NGPatchInOH.Builder(entry.getPatchID(), entry.getID(), entry.getAppliedDate())
          .description(entry.getPatchDesc())
          .build();
        result.add(patch);
      } 
      // Sorting uses compareTo, which throws NullPointerException if any entry has a null applied
      // date.
      Collections.sort(result);
      return result;
    }

    /**
     * this method retrieve the list of installed patch related to a particular oracle home
     * @return list of patched with attributes as described in {@link InstalledPatch}
     * @throws OPatchException
     */
    public InstalledPatch[] getInstalledPatches() throws OPatchException {
        state = "State 30: getInstalledPatched method called";
        stateBuilder.append(state+'\n');
        final OneOffEntry[] entriesList = HomeCollectionHelper.getInstalledPatches();
        state = "State 40: Oneoff entries retrived from Oracle Home inventory";
        stateBuilder.append(state+'\n');
        final List<InstalledPatch> result = new ArrayList<InstalledPatch>();
        for(OneOffEntry entry : entriesList) {
          String patchId = entry.getPatchID();
          // A composite entry is reported only when it is its own active constituent, so each
          // composite appears once, under its active id.
          if(!entry.getIsComposite() || entry.getActiveConstituent().equals(patchId)) {
            InstalledPatch patch; // output object
            // The applied date becomes text here through Date.toString, so callers get a string
            // rather than a Date.
            patch = new InstalledPatch(patchId, entry.getPSENumber(), entry.getPatchLanguage(), entry.getAppliedDate().toString(), entry.getPatchDesc());
            state = "State 50: Patch " + patchId + " object created";
            // The leading newline sets each patch's state lines off as their own block in the
            // logged sequence.
            stateBuilder.append('\n'+state+'\n');
            InstalledPatch.FixedBug []bugList;
            Bug []bugs = entry.getBugsFixed();
            bugList = new InstalledPatch.FixedBug[bugs.length];
            // The counter keeps the output array in the same order as the inventory's bug and
            // component arrays.
            int i=0;
            for(Bug bug : bugs)
              bugList[i++] = new InstalledPatch.FixedBug(bug.getBugID(), bug.getDesc());
            patch.addBugs(bugList);
            state = "State 60: Patch " + patchId + " bugList added";
            stateBuilder.append(state+'\n');
            InstalledPatch.PatchComponent []compList;
            PatchComponent []comps = entry.getAllComponents();
            compList = new InstalledPatch.PatchComponent[comps.length];
            i=0;
            for(PatchComponent comp : comps) {
              compList[i] = new InstalledPatch.PatchComponent(comp.getName(), comp.getVersion());
              PatchAction[] actions = comp.getAllActions();
              ArrayList<InstalledPatch.ComponentFile> compFiles = new ArrayList<InstalledPatch.ComponentFile>();
              for(PatchAction action : actions)
                compFiles.add(new InstalledPatch.ComponentFile(action.getParentFilePath(oracleHomePath), "n/a"));
              // A component with no actions gets an empty array, not null, so toString can walk it
              // safely.
              compList[i].addComponentFiles(compFiles.toArray(new InstalledPatch.ComponentFile[compFiles.size()]));
              i++;
            }
            patch.addComps(compList);
            state = "State 70: Patch " + patchId + " component list added";
            stateBuilder.append(state+'\n');
            result.add(patch);
            state = "State 80: Patch " + patchId + " object added to output list";
            stateBuilder.append(state+" ");
          }
        }
        // Returns an empty array, never null, when no entry passes the filter.
        return result.toArray(new InstalledPatch[result.size()]);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("oracleHomePath: "+oracleHomePath+" ");
        sb.append("invPtrLoc: "+invPtrLoc+" ");
        sb.append("stateSeq: "+stateBuilder.toString()+" ");
        return sb.toString();
    }

}
