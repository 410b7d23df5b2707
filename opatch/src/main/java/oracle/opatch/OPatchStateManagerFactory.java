/*
 * Keeps one state manager as the current one, plus a stack of the managers it displaced.
 * initializeSpecifiedSessionStateMangaer pushes the current manager and installs a new one built
 * by createManager, and fallBackToPreviousStateManager pops the previous one back, so each
 * initialize call should be matched by one fall-back. createManager always inserts an order-0
 * state first. For "apply" and "rollback" it then inserts a fixed list of steps, each with its
 * order, mandatory and visible flags, base error code and message. The script and SQL steps are
 * anonymous OPatchState subclasses whose setPresent looks at the patch files or at the SQL
 * settings of OPatchEnv.
 */
package oracle.opatch;

import java.io.File;
import java.util.Stack;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Builds the state manager of each operation and keeps the one in use. A session that starts
 * an operation inside another (an apply that rolls back patches, a version check) sets up its
 * own manager and falls back to the previous one when it is done.
 */
public class OPatchStateManagerFactory
{
    /**
     * Built when the class loads with an empty session name and location, so it holds only the
     * order-0 state. getInstance never returns null, because current is only ever replaced by a
     * new manager or by one that was pushed from current.
     */
    private static OPatchStateManager current = createManager("", "");
    /**
     * Raw stack of the managers displaced by initialize calls, with the most recent on top; only
     * fallBackToPreviousStateManager removes entries from it.
     */
    private static Stack previous = new Stack();

    public static OPatchStateManager getInstance()
    {
        return current;
    }

    /**
     * Sets up the manager of the given operation ("apply", "rollback", "version", ...) and makes
     * it the one in use.
     */
    public static void initializeSpecifiedSessionStateMangaer(String sessionName, String patchLoc)
    {
        // The outer manager is pushed before it is replaced, so the outer operation can get it
        // back once the inner operation ends.
        previous.push(current);
        current = createManager(sessionName, patchLoc);
        StringBuffer buff = new StringBuffer("OPatchStateManagerFactory: state manager for \"");
        buff.append(sessionName);
        buff.append("\" is in use.");
        OLogger.debug(buff);
    }

    public static void fallBackToPreviousStateManager()
    {
        // On an empty stack the current manager stays in place, so a fall-back without a matching
        // initialize keeps the innermost manager instead of throwing EmptyStackException.
        if (!previous.isEmpty())
            current = (OPatchStateManager) previous.pop();
    }

    private static OPatchStateManager createManager(String sessionName, String patchLoc)
    {
        OPatchStateManager manager;
        // A null or empty location picks the one-argument constructor; any other location is
        // passed along with the session name. sessionName itself must not be null, because equals
        // is called on it below.
        if (patchLoc == null || patchLoc.equals(""))
            manager = new OPatchStateManager(sessionName);
        else
            manager = new OPatchStateManager(patchLoc, sessionName);

        // The first state stands for the time before anything of the home changes.
        manager.insertStateEntry(new OPatchState("", OPatchState.NON_CHANGE_ORDER, false, false, 0, ""));

        // Apply steps in insertion order. For each OPatchState, the number after the name is the
        // step order, then come the mandatory and visible flags, then the base error code, which
        // stays the current error code until setCurrentErrorCode changes it.
        if (sessionName.equals("apply"))
        {
            manager.insertStateEntry(new RacTypeDetectState());
            manager.insertStateEntry(new DiscoverOHState());
            // scriptState always makes the step visible; its last argument picks which custom
            // script file decides whether the step takes place.
            manager.insertStateEntry(scriptState("Init-script processing", 3, true, 30,
                                                 "Run the init script of the patch", OPatchState.INIT_SCRIPT));
            // In the message, getStateAssociatedMessage replaces "{0}" with the Oracle Home path,
            // or with nothing when the path is null.
            manager.insertStateEntry(new OPatchState("Prerequisite for apply", 4, true, true, 31,
                                                     "Check that the patch can be applied to {0}"));
            // Conflict detection is mandatory but not visible, unlike the prerequisite check just
            // before it.
            manager.insertStateEntry(new OPatchState("Patch conflict detection for apply patch", 5, true, false, 56,
                                                     "Check the patch against the patches installed in {0}"));
            manager.insertStateEntry(new OPatchState("Prerequisite for auto rollback", 6, false, false, 46,
                                                     "Check that the patches to be replaced can be rolled back"));
            manager.insertStateEntry(new OPatchState("Back up for restore", 7, false, true, 71,
                                                     "Back up the files the patch changes, to restore {0} on failure"));
            manager.insertStateEntry(new OPatchState("Patch conflict resolution for apply patch", 8, false, false, 70,
                                                     "Roll back the patches that the new patch replaces"));
            manager.insertStateEntry(new OPatchState("Back up for rollback", 9, false, false, 74,
                                                     "Back up the files the patch changes, for a later rollback"));
            manager.insertStateEntry(scriptState("Pre-script processing", 10, false, 101,
                                                 "Run the pre script of the patch", OPatchState.PRE_SCRIPT));
            manager.insertStateEntry(new OPatchState("Patch Oracle Home for apply", 11, false, true, 104,
                                                     "Copy the files of the patch into {0}"));
            manager.insertStateEntry(new OPatchState("Update inventory for apply", 12, false, true, 115,
                                                     "Record the patch in the inventory of {0}"));
            // The post script uses order 12, the same as the inventory update before it and the
            // SQL step after it.
            manager.insertStateEntry(scriptState("Post-script processing", 12, false, 201,
                                                 "Run the post script of the patch", OPatchState.POST_SCRIPT));
            manager.insertStateEntry(sqlState());
            manager.insertStateEntry(new RACPropagationState());
            manager.insertStateEntry(new InstallOCMState());
            manager.insertStateEntry(new ConfigureOCMState());
        }
        else if (sessionName.equals("rollback"))
        {
            // Rollback reuses the apply order and base code for each step it shares: init script
            // at 3 with 30, restore backup at 7 with 71, pre script at 10 with 101, and home
            // change at 11 with 104. It has no conflict, replacement or OCM steps.
            manager.insertStateEntry(new RacTypeDetectState());
            manager.insertStateEntry(new DiscoverOHState());
            manager.insertStateEntry(scriptState("Init-script processing", 3, true, 30,
                                                 "Run the init script of the patch", OPatchState.INIT_SCRIPT));
            manager.insertStateEntry(new OPatchState("Prerequisite for rollback", 4, true, true, 31,
                                                     "Check that the patch can be rolled back from {0}"));
            manager.insertStateEntry(new OPatchState("Back up for restore", 7, false, true, 71,
                                                     "Back up the files the rollback changes, to restore {0} on failure"));
            manager.insertStateEntry(scriptState("Pre-script processing", 10, false, 101,
                                                 "Run the pre script of the patch", OPatchState.PRE_SCRIPT));
            manager.insertStateEntry(new OPatchState("Patch Oracle Home for rollback", 11, false, true, 104,
                                                     "Restore the files the patch changed in {0}"));
            // This second order-11 state has the same code and message as the one above; it
            // differs only in its name and in being invisible.
            manager.insertStateEntry(new OPatchState("Patch Oracle Home", 11, false, false, 104,
                                                     "Restore the files the patch changed in {0}"));
            manager.insertStateEntry(new OPatchState("Update Inventory for rollback", 12, false, true, 118,
                                                     "Remove the patch from the inventory of {0}"));
            manager.insertStateEntry(scriptState("Post-script processing", 12, false, 201,
                                                 "Run the post script of the patch", OPatchState.POST_SCRIPT));
            manager.insertStateEntry(sqlState());
            manager.insertStateEntry(new RACPropagationState());
        }
        // Any other session name, such as "version", returns a manager with only the order-0
        // state.
        return manager;
    }

    /**
     * A step that runs one of the custom scripts of the patch; it takes place only when a patch
     * has that script.
     */
    private static OPatchState scriptState(String name, int order, boolean mandatory, int baseErrorCode,
                                           String message, final int which)
    {
        // which is final so that the anonymous subclass can still read it inside setPresent.
        return new OPatchState(name, order, mandatory, true, baseErrorCode, message)
        {
            public void setPresent(PatchObject[] patchObjects)
            {
                // anyPatchHasFile gives false for a null array and skips null patches and patches
                // without a location. For example, with two patches where only the second has the
                // pre script on disk, the pre-script step is present.
                present = anyPatchHasFile(patchObjects, which);
            }
        };
    }

    /**
     * Running the SQL file given with -sql; it takes place only when one was given.
     */
    private static OPatchState sqlState()
    {
        // The patch array is not used here: the step's presence depends only on the SQL settings
        // of OPatchEnv.
        return new OPatchState("Run custom SQL file", 12, false, true, 202, "Run the given SQL file")
        {
            public void setPresent(PatchObject[] patchObjects)
            {
                String sql = OPatchEnv.getSqlScriptFilePath();
                // Present only when the SQL option is set, a path is given and that file exists.
                // The check runs again on each setPresent call.
                present = OPatchEnv.isSqlScript() && sql != null && new File(sql).exists();
            }

            public String getStateAssociatedMessage(String oracleHomePath, PatchObject[] patchObjects)
            {
                // Replaces the base message, so the step shows the SQL file path rather than the
                // Oracle Home; a null path prints as "null".
                return "Run the SQL file " + OPatchEnv.getSqlScriptFilePath();
            }
        };
    }
}
