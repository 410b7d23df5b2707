package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.fafmw.NodeManager;
import model.fafmw.WLDomain;
import model.fafmw.WLServer;

import oracle.opatch.OPatchSDK;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.fmwclient.FMWClient;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchext.Component;
import oracle.opatch.opatchext.FileInfo;
import oracle.opatch.opatchext.Patch;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Helpers shared by the classes of the OPatch SDK: log and console control,
 * locking of the Oracle Home, file offsets, and the bookkeeping of the FA/FMW
 * automation actions (failed steps, execution and configuration contexts).
 */
public class OPatchUtils
{
    private static final String OH_MARKER = "%ORACLE_HOME%";

    /**
     * Only static helpers, so no instances are made.
     */
    private OPatchUtils()
    {
    }

    protected static void enableConsoleOutput()
    {
        OPatchSDK.enableConsoleOutput();
    }

    protected static void disableConsoleOutput()
    {
        OPatchSDK.disableConsoleOutput();
    }

    protected static String initLogFile(String oracleHomePath, String timeStamp,
            String keyword, boolean printLogFile)
    {
        return OPatchSDK.initLogFile(oracleHomePath, timeStamp, keyword, printLogFile);
    }

    protected static void closeLogFile()
    {
        OPatchSDK.closeLogFile();
    }

    /**
     * Takes the read lock of the inventory of the Oracle Home, so that no other
     * OPatch session changes the home while the SDK works on it.
     */
    protected static void lockHome(String oracleHomePath)
    {
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        readServices.lock(oracleHomePath);
    }

    /**
     * Releases the inventory lock of the Oracle Home, if one is held.
     */
    protected static void unlockHome(String oracleHomePath)
    {
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        // Does nothing when no lock is held, so it is harmless after a lockHome that failed or was
        // never called.
        if (readServices.isLocked())
        {
            readServices.release();
            OLogger.debug(new StringBuffer("Released the inventory lock of the Oracle Home ")
                    .append(oracleHomePath));
        }
    }

    /**
     * A null string becomes "", any other is trimmed.
     */
    protected static String norm(String value)
    {
        if (value == null)
        {
            return "";
        }
        return value.trim();
    }

    /**
     * Loads the inventory of the Oracle Home, taking and releasing the lock
     * only if nobody holds it already.
     */
    static IIPMReadServices loadInventory(String oracleHomePath)
    {
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        // Reload only when no inventory is loaded or it belongs to another home. The home path
        // must not be null, as equals is called on it.
        if (!(readServices.isInventoryLoaded()
                && oracleHomePath.equals(readServices.getOracleHomePath())))
        {
            // Remember whether a lock was already held, for example one taken by lockHome. The
            // finally block then releases only a lock taken here and leaves the caller's lock in
            // place.
            boolean isLocked = readServices.isLocked();
            try
            {
                if (!isLocked)
                {
                    readServices.lock(oracleHomePath);
                }
                // The lock is taken before loading so no other session changes the inventory while
                // it is read.
                readServices.loadInventory(oracleHomePath);
            }
            finally
            {
                if (!isLocked)
                {
                    readServices.release();
                }
            }
        }
        return readServices;
    }

    /**
     * True when the patch is installed in the inventory of the Oracle Home.
     */
    protected static boolean isApplied(OPatchPatch patch, String oracleHomePath)
    {
        // A null or empty home gives false without touching the inventory.
        if (patch == null || patch.getOneOffEntry() == null || oracleHomePath == null
                || oracleHomePath.equals(""))
        {
            return false;
        }
        try
        {
            OneOffEntry[] installed = loadInventory(oracleHomePath).getInstalledPatches();
            for (int i = 0; i < installed.length; i++)
            {
                if (installed[i].getID().equals(patch.getOneOffEntry().getID()))
                {
                    return true;
                }
            }
            return false;
        }
        catch (RuntimeException e)
        {
            OLogger.printStackTrace(e);
            return false;
        }
    }

    /**
     * The path of the target of the action relative to the Oracle Home, with
     * no leading separator; "" when the action has no target in the home.
     */
    static String getRelativeHomePath(PatchAction action)
    {
        String path = action.getParentFilePath(OH_MARKER);
        if (path == null)
        {
            return "";
        }
        if (path.startsWith(OH_MARKER))
        {
            path = path.substring(OH_MARKER.length());
        }
        // All leading separators of either kind are stripped. For example,
        // "%ORACLE_HOME%//lib/a.jar" gives "lib/a.jar".
        while (path.startsWith("/") || path.startsWith("\\"))
        {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Turns a file path into its offset in the Oracle Home: '/' separators, no
     * home prefix, no leading separator and no "." segments.
     */
    static String toOffset(String path, String oracleHomePath)
    {
        // Example: path "C:\oh\lib\.\a.jar" with home "C:\oh\" gives home "C:/oh", then p
        // "/lib/./a.jar", then offset "lib/a.jar". ".." segments are kept as they are, not
        // resolved.
        String p = path.trim().replace('\\', '/');
        if (p.startsWith(OH_MARKER))
        {
            p = p.substring(OH_MARKER.length());
        }
        else if (oracleHomePath != null && !oracleHomePath.equals(""))
        {
            String home = oracleHomePath.replace('\\', '/');
            while (home.endsWith("/"))
            {
                home = home.substring(0, home.length() - 1);
            }
            // The home itself maps to "". Matching on home + "/" keeps "/ohx/a" from being cut by
            // home "/oh".
            if (p.equals(home))
            {
                p = "";
            }
            else if (p.startsWith(home + "/"))
            {
                p = p.substring(home.length());
            }
        }
        StringBuffer offset = new StringBuffer();
        String[] parts = p.split("/");
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i].equals("") || parts[i].equals("."))
            {
                continue;
            }
            if (offset.length() > 0)
            {
                offset.append('/');
            }
            offset.append(parts[i]);
        }
        return offset.toString();
    }

    /**
     * True when both paths name the same file of the Oracle Home. Each may be
     * relative to the home or a full path below it.
     */
    protected static boolean compareFileOffsets(String offset, String relativeFilePath,
            String oracleHomePath)
    {
        if (offset == null || relativeFilePath == null)
        {
            return false;
        }
        String first = toOffset(offset, oracleHomePath);
        String second = toOffset(relativeFilePath, oracleHomePath);
        // Windows file names ignore case, so "LIB/A.jar" and "lib/a.jar" are the same file there.
        if (File.separatorChar == '\\')
        {
            return first.equalsIgnoreCase(second);
        }
        return first.equals(second);
    }

    /**
     * True when the patch is one of the no-op patches found by the last
     * prerequisite run.
     */
    protected static boolean checkNoOpId(String[] noopPatchIDs, OPatchPatch patch)
    {
        // A null list or patch means no match. A null entry in the list is skipped by equals, but
        // the patch id itself must not be null.
        if (noopPatchIDs == null || patch == null)
        {
            return false;
        }
        String patchID = patch.getPatchId();
        for (int i = 0; i < noopPatchIDs.length; i++)
        {
            if (patchID.equals(noopPatchIDs[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Describes the patches for the conflict check of OPatchSDK: ids, fixed
     * bugs, overlaid patches, and per component the files of the Oracle Home
     * that the patch changes.
     */
    protected static Patch[] getExtPatch(OPatchPatch[] patches)
    {
        // Every patch and its OneOffEntry must be non-null. Results keep the order of the input.
        Patch[] extPatches = new Patch[patches.length];
        for (int i = 0; i < patches.length; i++)
        {
            OneOffEntry entry = patches[i].getOneOffEntry();
            // Required components come first, then optional ones.
            List comps = new ArrayList();
            addComponents(comps, entry.getRequiredComponents());
            addComponents(comps, entry.getOptionalComponents());
            Component[] components = new Component[comps.size()];
            comps.toArray(components);

            extPatches[i] = new Patch(patches[i].getPatchId(),
                                      patches[i].getPatchTripletId(),
                                      entry.getBugIDsFixed(),
                                      patches[i].getOverLayPatchIDs(),
                                      components);
        }
        return extPatches;
    }

    private static void addComponents(List comps, PatchComponent[] pcs)
    {
        if (pcs == null)
        {
            return;
        }
        for (int i = 0; i < pcs.length; i++)
        {
            List files = new ArrayList();
            PatchAction[] actions = pcs[i].getAllActions();
            for (int j = 0; j < actions.length; j++)
            {
                String path = getRelativeHomePath(actions[j]);
                // Actions with no target in the home are left out. A component with no such action
                // still appears, with an empty file list.
                if (!path.equals(""))
                {
                    files.add(new FileInfo(path));
                }
            }
            FileInfo[] fileInfo = new FileInfo[files.size()];
            files.toArray(fileInfo);
            comps.add(new Component(pcs[i].getName(), pcs[i].getVersion(), fileInfo));
        }
    }

    /**
     * Builds the record of a failed step of an FA/FMW operation.
     */
    protected static OPatchStepOperation constructFailedStep(OPatchFAStep step,
            String stepMessage, String errorMessage, RuntimeException cause)
    {
        return new OPatchStepOperation(step, stepMessage, errorMessage, cause);
    }

    /**
     * Records the outcome of the prerequisite checks of the action, passed or
     * the failed step, in the log and in the operating FA context of the
     * action. Without a client the server side was not reached.
     */
    protected static void updatePrereq(FMWClient client, OPatchFAAutomationAction action)
    {
        StringBuffer entry = new StringBuffer("Prerequisites of ");
        entry.append(action.toString()).append(": ");
        OPatchStepOperation step = action.getFailedPrereqStep();
        // A failed step is reported even when there is no client.
        if (step != null)
        {
            entry.append("failed\n").append(step.toString());
        }
        else if (client == null)
        {
            entry.append("not run on the server, no FMW client");
        }
        else
        {
            entry.append("passed");
        }
        // Always logged, even when the action has no operating context.
        OLogger.justlog(OLogger.INFO, entry.toString());
        OPatchFATarget context = action.getOperatingFAContext();
        if (context != null)
        {
            context.addExecution(entry.toString());
        }
    }

    /**
     * Records the operation just run on the action in the operating FA
     * context of the action.
     */
    protected static void updateExecutionContext(FMWClient client, OPatchFAAutomationAction action,
            OPatchFAOperation operation)
    {
        OPatchFATarget context = action.getOperatingFAContext();
        if (context == null)
        {
            return;
        }
        StringBuffer entry = new StringBuffer(operation.toString());
        entry.append(": ").append(action.toString());
        if (client == null)
        {
            entry.append(" (not run, no FMW client)");
        }
        OPatchStepOperation closing = action.getFailedClosingStep();
        if (closing != null)
        {
            entry.append("\n").append(closing.toString());
        }
        // norm turns a missing log file into an empty string rather than "null".
        entry.append("\n Log file: ").append(norm(action.getLogFile()));
        context.addExecution(entry.toString());
    }

    /**
     * Writes the operations recorded in the FA context to the execution log of
     * the action, next to its log file.
     */
    protected static void logExecutionContext(String oracleHomePath, OPatchFATarget context,
            String timeStamp, OPatchFAAutomationAction action)
    {
        if (context == null)
        {
            return;
        }
        StringBuffer buff = new StringBuffer("Operations run on Oracle Home ");
        buff.append(oracleHomePath).append(":\n");
        // Entries are written in the order the context returns them.
        Iterator it = context.getExecutions().iterator();
        while (it.hasNext())
        {
            buff.append(it.next()).append("\n");
        }
        // Returns null when the file could not be written, and the action's execution log file is
        // then left as it was.
        String file = writeContextLog(oracleHomePath, action, "FAExecution", timeStamp,
                buff.toString());
        if (file != null)
        {
            action.setExecLogFile(file);
        }
    }

    /**
     * Records in the FA configuration context that the managed server of the
     * domain was started (start true) or stopped, and whether that failed.
     */
    protected static void updateConfig(WLDomain domain, WLServer server, boolean start,
            boolean failure)
    {
        OPatchFAConfigContext context = OPatchFATarget.getConfigContext();
        if (context == null || domain == null || server == null)
        {
            return;
        }
        // The domain is added before the lookup, so its wrapper is found. The server is added
        // before its state is updated.
        context.addConfigWLDomain(domain);
        OPatchConfigWLDomain domWrap = context.getWLDomain(domain);
        if (domWrap != null)
        {
            domWrap.addManagedServer(server);
            domWrap.updateManagedServer(server, start, failure);
        }
    }

    /**
     * Writes the FA configuration context to the configuration log of the
     * action, next to its log file.
     */
    protected static void logConfigContext(String oracleHomePath, OPatchFAConfigContext context,
            String timeStamp, OPatchFAAutomationAction action)
    {
        if (context == null)
        {
            return;
        }
        String file = writeContextLog(oracleHomePath, action, "FAConfig", timeStamp,
                context.toString());
        if (file != null)
        {
            action.setConfigLogFile(file);
        }
    }

    private static String writeContextLog(String oracleHomePath, OPatchFAAutomationAction action,
            String prefix, String timeStamp, String text)
    {
        String dir = null;
        String logFile = action.getLogFile();
        if (logFile != null && !logFile.equals(""))
        {
            // getParent is null for a bare file name. In that case, as with no log file, the log
            // goes to <home>/cfgtoollogs/opatch.
            dir = new File(logFile).getParent();
        }
        if (dir == null)
        {
            dir = oracleHomePath + File.separator + "cfgtoollogs" + File.separator + "opatch";
        }
        StringBuffer name = new StringBuffer(prefix);
        // Example: prefix "FAConfig" with time stamp "T1" gives "FAConfig_T1.log". Without a time
        // stamp the name is "FAConfig.log", so each write replaces the last one, as FileWriter
        // truncates the file.
        if (timeStamp != null && !timeStamp.equals(""))
        {
            name.append("_").append(timeStamp);
        }
        name.append(".log");
        File f = new File(dir, name.toString());
        FileWriter fw = null;
        try
        {
            // The result of mkdirs is not checked. A missing directory shows up as an IOException
            // from FileWriter.
            f.getParentFile().mkdirs();
            fw = new FileWriter(f);
            fw.write(text);
            fw.write("\n");
            return f.getAbsolutePath();
        }
        catch (IOException e)
        {
            // A write failure is only logged. Callers get null and go on.
            OLogger.justlog(OLogger.INFO, "OPatch could not write \"" + f.getPath() + "\": "
                    + e.getMessage());
            return null;
        }
        finally
        {
            if (fw != null)
            {
                try
                {
                    fw.close();
                }
                catch (IOException e)
                {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Sanity of a domain handed to an action: it has a name, an administration
     * server, and belongs to the cloned configuration instance.
     */
    protected static boolean checkFAObjectSanity(OPatchFAClonedConfigInstance instance,
            WLDomain domain)
    {
        return instance != null && domain != null && domain.getName() != null
                && domain.getWLAdminServer() != null && instance.hasDomain(domain);
    }

    /**
     * Only the credentials are checked. Whether the node manager belongs to the instance is not.
     */
    protected static boolean checkFAObjectSanity(OPatchFAClonedConfigInstance instance,
            NodeManager nm)
    {
        return instance != null && nm != null && nm.getUsername() != null
                && nm.getPassword() != null;
    }

    protected static boolean checkFAObjectSanity(OPatchFAClonedConfigInstance instance,
            WLServer server)
    {
        // Only non-null checks. Whether the server belongs to the instance is not checked here.
        return instance != null && server != null && server.getName() != null;
    }
}
