// Stand-in for the factory of the next-generation patching service; only a home with a next-generation inventory has one.
package oracle.sysman.nextgen;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.InventoryFactory;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.Result;

public class NextGenPatchingFactory {

    /** The home's patching service; a home with no installed distribution (a classic home) has none. */
    public static NextGenPatching getNextGenPatching(File oracleHome) {
        OracleHomeInventory inv = InventoryFactory.getOracleHomeInventory(oracleHome);
        if (inv.getInstalledDistributions().isEmpty()) {
            throw new IllegalStateException("The home \"" + oracleHome + "\" has no next-generation inventory");
        }
        return new RegistryPatching(inv);
    }

    private static class RegistryPatching implements NextGenPatching {

        private OracleHomeInventory inventory;

        RegistryPatching(OracleHomeInventory inventory) {
            this.inventory = inventory;
        }

        // same name and version: process it; same name only: version mismatch; else not found
        public PatchCheckResults getPatchCheckResults(Patch patch, boolean rollback) {
            final Map<PatchInventory.Component, ComponentCheckResult> results =
                new LinkedHashMap<PatchInventory.Component, ComponentCheckResult>();
            Collection<Component> installed = inventory.getInstalledComponents();
            List<PatchInventory.Component> comps = patch.getComponents();
            for (int i = 0; comps != null && i < comps.size(); i++) {
                PatchInventory.Component pc = comps.get(i);
                Result r = Result.ERR_NOT_FOUND;
                for (Iterator<Component> it = installed.iterator(); it.hasNext();) {
                    Component c = it.next();
                    if (c.getName().equals(pc.getName())) {
                        if (c.getVersion().equals(pc.getVersion())) {
                            r = Result.PROCESS_COMPONENT;
                            break;
                        }
                        r = Result.VERSION_MISMATCH;
                    }
                }
                final Result result = r;
                results.put(pc, new ComponentCheckResult() {
                    public Result getResult() {
                        return result;
                    }
                });
            }
            return new PatchCheckResults() {
                public Map<PatchInventory.Component, ComponentCheckResult> getComponentCheckResults() {
                    return results;
                }
            };
        }

        // The registry keeps no patch records, so there is nothing to write: the patch is only
        // refused when one of its components does not match the home.
        public void processPatch(Patch patch, boolean rollback, List<File> affectedFiles, PatchCheckResults results) {
            PatchCheckResults checked = (results != null) ? results : getPatchCheckResults(patch, rollback);
            for (Map.Entry<PatchInventory.Component, ComponentCheckResult> e : checked.getComponentCheckResults().entrySet()) {
                Result r = e.getValue().getResult();
                if (r.isErrNotFound() || r.isVersionMismatch() || r.isNotEvaluated()) {
                    throw new IllegalStateException("Patch " + patch.getPatchId() + ": component "
                        + e.getKey().getName() + " " + e.getKey().getVersion() + " is " + r);
                }
            }
        }
    }
}
