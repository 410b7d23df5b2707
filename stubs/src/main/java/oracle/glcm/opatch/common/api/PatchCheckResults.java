// Stand-in for the check results of a next-generation patch, one per patch component.
package oracle.glcm.opatch.common.api;

import java.util.Map;

public interface PatchCheckResults {

    Map<PatchInventory.Component, ComponentCheckResult> getComponentCheckResults();
}
