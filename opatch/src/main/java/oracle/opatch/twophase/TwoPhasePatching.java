/*
 * Runs a two-phase patch of an Oracle home through a shadow home kept in CAS storage. prepare()
 * builds the CAS store, collects the home-relative paths the patches need, creates the shadow home
 * from them, attaches it to the installer, runs PhaseOneExecutor against it, then detaches it and
 * deletes its .patch_storage. commit() hands the shared OPatchCASOracleHome to PhaseTwoExecutor
 * for the second phase. Both entry points call initialize() first, because casPrepare reads the
 * CAS storage path from coh and commit passes coh on. Failures during preparation surface as
 * RuntimeException carrying the original message and stack trace.
 */
package oracle.opatch.twophase;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.opatch.OPatchCASOracleHome;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.SystemCall;
import oracle.opatch.cas.CASFileServices;
import oracle.opatch.ipm.IIPMAuxServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;

/**
 * TwoPhase
 * prepare() - does phase one, stage patch in a shadow oracle home
 * commit() - does phase two, roll forward original oracle home using the image from shadow oracle home
 * 
 */
public class TwoPhasePatching
{
    /**
     * Guards initialize() so coh is built at most once per instance, even when both prepare() and
     * commit() are called on it.
     */
    private boolean init = false;
    /**
     * Oracle home read from the environment when the object is constructed; every path built below
     * starts from it.
     */
    private String oh = OPatchEnv.getOracleHome();
    /**
     * CAS view of oh, built from oh and ".cas"; it stays null until initialize() runs.
     */
    private OPatchCASOracleHome coh;


    //initialize the OPatchCASOracleHome object
    //make sure it initiated only once.
    private void initialize()
    {
        if (init)
            return;
        coh = new OPatchCASOracleHome(oh, ".cas");
        init = true;
    }

    /**
     * Call with two argument for Phase-1 Action
     *
     * prepares the shadow home, attaches it, runs phase one on it,
     * then detaches it and cleans up its patch storage.
     *
     */ 
    public void prepare(PatchObject[] rollbackPatch, PatchObject[] applyPatch)
    {
        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO,  "ENTERING METHOD: TwoPhasePatching::prepare(PatchObject[] rollbackPatch, PatchObject[] applyPatch)");

        // Must come before casPrepare, which dereferences coh to get the CAS storage path.
        initialize();

        String soh = "";
        // casPrepare either returns the absolute shadow home path (oh joined with the CAS-relative
        // location) or throws, so the empty initial value is never used afterwards.
        soh = casPrepare(oh, rollbackPatch, applyPatch);

        // The shadow home is attached before phase one runs and detached only after it returns, so
        // PhaseOneExecutor works on an attached home.
        attachShadowHome(soh);

        PhaseOneExecutor exe = new PhaseOneExecutor();
        // The apply patches come before the rollback patches here, the reverse of prepare's own
        // parameter order.
        exe.execute(soh, applyPatch, rollbackPatch);

        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO,  "EXITING METHOD: TwoPhasePatching::prepare(PatchObject[] rollbackPatch, PatchObject[] applyPatch)");

        //detach here.
        detachShadowHome(soh);
        
        // Deletes the .patch_storage that casPrepare copied into the shadow home; it runs after
        // the detach, so if detach throws, this directory is left in place.
        SystemCall.deleteRecurse(new File(soh + File.separator + ".patch_storage"), false);
        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO,  "clean up shadow oh \"" + soh + "\" after phase one.");
    }


    /**
     * Runs Phase-2
     */
    public void commit()
        throws ExitTwoPhaseException, Exception
    {
        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO,  "ENTERING METHOD: TwoPhasePatching::commit()");
        try
        {
            // coh is built from the current oh, so phase two works on the same CAS home location
            // that prepare used for this Oracle home.
            initialize();

            PhaseTwoExecutor exec = new PhaseTwoExecutor();

            exec.execute(coh);

        }
        catch(Exception e)
        {
            // Both branches rethrow the same object, so callers get ExitTwoPhaseException or any
            // other Exception unchanged, and the exiting log line is skipped.
            if (e instanceof ExitTwoPhaseException)
                throw (ExitTwoPhaseException)e;
            else
                throw e;
        }

        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "EXITING METHOD: TwoPhasePatching::commit()");
    }

    //manage the construction and creation of shadow home 
    private String casPrepare(String oh, PatchObject[] rollbackPatches, PatchObject[] applyPatches)
    {
        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "ENTERING METHOD: TwoPhasePatching::casPrepare(String oh, PatchObject[] rollbackPatches, PatchObject[] applyPatches)");

        CASFileServices cas = new CASFileServices();
        String branchKey = "";
        String sohPath = "";

        //enable cas service
        try
        {
            // The branch key names the shadow home's directory under the CAS storage path.
            branchKey = OPatchEnv.getBranchKey();

            OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "casPrepare::enable CAS/buildCasStore.");
            try
            {
                // A build failure is logged with its stack trace and rethrown; the outer catch
                // then wraps it again in another RuntimeException with the same message.
                cas.build();
            }
            catch (Throwable t)
            {
                OLogger.printlnOnLog("BuildCasStore has issue: " + t.getMessage());
                OLogger.printStackTrace(t);
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }

            // soh stays relative and is what cas.create receives, while sohPath prefixes oh: oh
            // /u01/oh and branch key b1 give /u01/oh/<storage path>/b1.
            String soh = coh.getCASStoragePath() + File.separator + branchKey;
            sohPath = oh + File.separator + soh;

            //destroy previous shadow home
            OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "casPrepare::destroy previous shadow OH");
            // Clears any earlier shadow home before the new copy list is built and created.
            cas.destroy();

            //get the files need to copy to shadow home.
            Map<Path, String> copy = TwoPhasePatchingHelper.getBaseCopy(oh);

            // Rollback entries are merged first and apply entries second; the map keys on Path, so
            // a path present in several lists ends up as one entry.
            Map<Path, String> rCopies = TwoPhasePatchingHelper.getCopiedFiles(oh, rollbackPatches);
            Map<Path, String> aCopies = TwoPhasePatchingHelper.getCopiedFiles(oh, applyPatches);

            for (Map.Entry<Path, String> entry : rCopies.entrySet())
            {
                copy.put(entry.getKey(), entry.getValue());
            }

            for (Map.Entry<Path,String> entry : aCopies.entrySet())
            {
                copy.put(entry.getKey(), entry.getValue());
            }

            //For patch storage, copy needed patch, interim_inventory, record_inventory, prereq_testing, verify, NApply, NRollback
            TwoPhasePatchingHelper.addCopiedFilesForPatchStorage(copy, oh, rollbackPatches);

            // check if it is sparce copy, and add the copy list.
            TwoPhasePatchingHelper.addCopiedFilesForSparceCopy(copy, oh, applyPatches);

            // Stays empty, so the shadow home is created from the copy list alone.
            Map<Path, String> hardlink = new HashMap<Path, String>();

            OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "casPrepare::copy list to shadow OH is: " + copy);
            OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "casPrepare::hardlink list to shadow OH is: " + hardlink);
            OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "casPrepare::create shadow OH, relative path is " + soh);

            // for a DB home, copy the files to the shadow oracle home directly
            if (IPMUtil.isDBHome(oh))
            {
                // Only DB homes get a direct file copy into sohPath here; every home type still
                // goes through cas.create below.
                TwoPhasePatchingHelper.doTheCopy(copy, oh, sohPath);
            }

            // update the CAS storage with new home.
            cas.create(soh, copy, hardlink);

        }
        catch (Throwable t)
        {
            // Any Throwable, including Errors, becomes an unchecked RuntimeException with the
            // original message and stack trace but no cause set.
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "EXITING METHOD: TwoPhasePatching::casPrepare(String oh, PatchObject[] rollbackPatches, PatchObject[] applyPatches)");

        return sohPath;
    }


    //attach shadow home
    private void attachShadowHome(String soh)
    {
        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "ENTERING METHOD: TwoPhasePatching::attachHome(String soh)");


        // set the scratch path
        Properties props = System.getProperties();
        // This is a JVM-wide system property; it is set before the installer call and not restored
        // afterwards.
        props.setProperty("oracle.installer.scratchPath", "/tmp");

        try
        {
            IIPMAuxServices aux = IPM.INSTANCE.getAuxServices();
            // The shadow home is attached under the name "soh", with the options passed as one
            // string.
            aux.attachHome(soh, "soh", "-force -nogenerateGUID");
        }
        catch(Exception e)
        {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // This is reached only after a successful attach; if attach throws, this property and the
        // comps.xml copy are both skipped.
        props.setProperty("oracle.installer.attachHome", "false");

        //need to copy the comps.xml over.
        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "attachHome::copy over comps.xml from origianl OH to Shadow OH after attachhome");
        File oComps = new File(IPMUtil.getCompsXMLLocation(oh));
        File sComps = new File(IPMUtil.getCompsXMLLocation(soh));

        // The original home's comps.xml overwrites the shadow home's copy, so the shadow home
        // carries the original home's file after the attach.
        SystemCall.copyFile(oComps, sComps);

        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "EXITING METHOD: TwoPhasePatching::attachHome(String soh)");
        
    }

    //detach shadow home
    private void detachShadowHome(String soh)
    {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: TwoPhasePatching::detachHome(String soh)");

        // set the scratch path
        Properties props = System.getProperties();
        // Same JVM-wide scratch path as the attach step, set again in case detach is reached
        // through a different path.
        props.setProperty("oracle.installer.scratchPath", "/tmp");

        try
        {
            IIPMAuxServices aux = IPM.INSTANCE.getAuxServices();
            // Detaches by the same home name "soh" used at attach time; failures are rethrown as
            // RuntimeException with the original message and stack trace.
            aux.detachHome(soh, "soh", "-force");
        }
        catch(Exception e)
        {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // This is set only when the detach succeeds.
        props.setProperty("oracle.installer.detachHome", "false");

        OLogger.justlog(OLogger.INFO, "EXITING METHOD: TwoPhasePatching::detachHome(String soh)");        
    }
}
