package oracle.opatch.twophase;

import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Phase one on the shadow home: rolls back the patches to roll back, then applies the patches to
 * apply, each through its operator, which records what phase two must run.
 */
public class PhaseOneExecutor
{
    public PhaseOneExecutor()
    {
    }

    public void execute(String soh, PatchObject[] applyPatch, PatchObject[] rollbackPatch)
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: PhaseOneExecutor::execute(String soh, PatchObject[] applyPatch, PatchObject[] rollbackPatch)");
        // Rollback runs before apply on the same shadow home. A null or empty array skips that
        // operator.
        if (rollbackPatch != null && rollbackPatch.length > 0)
            new NRollbackOperator().run(soh, rollbackPatch);
        if (applyPatch != null && applyPatch.length > 0)
            new NApplyOperator().run(soh, applyPatch);
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: PhaseOneExecutor::execute(String soh, PatchObject[] applyPatch, PatchObject[] rollbackPatch)");
    }
}
