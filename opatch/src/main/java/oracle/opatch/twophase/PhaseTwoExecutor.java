package oracle.opatch.twophase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.OPatchCASOracleHome;
import oracle.opatch.OPatchEnv;
import oracle.opatch.cas.CASFileServices;
import oracle.opatch.cas.CASIntegrityServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Phase two on the Oracle home: runs the init and pre actions that phase one recorded (rollback
 * first, then apply), pushes the shadow branch to the Oracle home, then runs the make and post
 * actions. The records are removed once the home is committed.
 */
public class PhaseTwoExecutor
{
    /**
     * Order matters: every loop below walks rollback records before apply records, so the
     * rollbacks phase one recorded run first.
     */
    private static final String[] KEY_FILES = { "nrollback.key", "napply.key" };

    public PhaseTwoExecutor()
    {
    }

    public void execute(OPatchCASOracleHome coh) throws ExitTwoPhaseException, Exception
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: PhaseTwoExecutor::execute(OPatchCASOracleHome coh)");
        String oh = coh.getOracleHomePath();
        String postfix = OPatchEnv.isOPatchSDKMode() ? "SDK" : "CLI";
        String loc = OPatchEnv.getPrereqResultFileLoc(oh);

        PatchActions[] before = { new InitReadMePatchActions(), new InitScriptPatchActions(),
                                  new PreReadMePatchActions(), new PreScriptPatchActions() };
        PatchActions[] after = { new MakePatchActions(), new PostReadMePatchActions(),
                                 new PostScriptPatchActions() };

        // Phase one writes the record files even for patches without any action to record.
        boolean found = false;
        // Only the first init action's records are probed. A non-null load for either key file
        // counts as evidence that phase one ran.
        for (String keyFile : KEY_FILES) {
            String prefix = loc + File.separator + keyFile;
            if (before[0].load(prefix, postfix) != null)
                found = true;
        }
        if (!found)
            throw new ExitTwoPhaseException("No record of phase one found for the Oracle Home; phase one must run first.");

        // The checkpoint taken before the home is touched is what a failed commit restores.
        CASIntegrityServices cis = new CASIntegrityServices();
        try {
            cis.beginPhaseTwoCheckpoint(oh);
        } catch (Throwable t) {
            throw new ExitTwoPhaseException("Cannot take a checkpoint of the Oracle Home: " + t.getMessage());
        }

        // These init and pre actions run before the commit, so they see the home as it was. The
        // checkpoint already covers anything they change.
        for (String keyFile : KEY_FILES) {
            String prefix = loc + File.separator + keyFile;
            // Keys are gathered from both groups, so every branch key phase one recorded is
            // visited once, in recording order.
            for (String key : keys(prefix, postfix, before, after)) {
                for (PatchActions actions : before)
                    actions.runAll(prefix, postfix, key, oh);
            }
        }

        OLogger.justlog(OLogger.INFO, "PhaseTwoExecutor: commit the shadow branch to \"" + oh + "\"");
        CASFileServices cas = new CASFileServices();
        // From here on the home holds the shadow branch, so the make and post actions below act on
        // the patched files.
        cas.commit(null, new HashMap<Path, String>());

        for (String keyFile : KEY_FILES) {
            String prefix = loc + File.separator + keyFile;
            for (String key : keys(prefix, postfix, before, after)) {
                for (PatchActions actions : after) {
                    if (actions instanceof MakePatchActions && OPatchEnv.isApplyMake())
                        continue;
                    actions.runAll(prefix, postfix, key, oh);
                }
            }
        }
        cas.getWarnings();
        try {
            // The checkpoint is completed only after every post action succeeds. An exception
            // above leaves it incomplete, which checkintegrity reports.
            cis.endPhaseTwoCheckpoint(oh);
        } catch (Throwable t) {
            throw new Exception("Cannot complete the checkpoint of the Oracle Home: " + t.getMessage());
        }

        // Records are removed only after the checkpoint completes. Any earlier failure leaves them
        // in place for another phase two.
        for (String keyFile : KEY_FILES) {
            String prefix = loc + File.separator + keyFile;
            for (PatchActions actions : before)
                actions.delete(prefix, postfix);
            for (PatchActions actions : after)
                actions.delete(prefix, postfix);
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: PhaseTwoExecutor::execute(OPatchCASOracleHome coh)");
    }

    /** The branch keys recorded under the prefix, in the order phase one made them. */
    private Set<String> keys(String prefix, String postfix, PatchActions[] before, PatchActions[] after)
        throws IOException
    {
        // The LinkedHashSet drops a key seen in several action groups while keeping the order in
        // which it was first met.
        Set<String> keys = new LinkedHashSet<String>();
        for (PatchActions[] group : new PatchActions[][] { before, after }) {
            for (PatchActions actions : group) {
                List<String[]> records = actions.load(prefix, postfix);
                // A null load means that action left no records under this prefix.
                if (records == null)
                    continue;
                for (String[] record : records)
                    keys.add(record[0]);
            }
        }
        return keys;
    }
}
