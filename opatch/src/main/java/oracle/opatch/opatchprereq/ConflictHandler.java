package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.ipm.InstalledComponent;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiCompInstallID;

/**
 * Compares a patch with one or more other patches: by the bugs they fix (superset, subset,
 * partial overlap) and by the files their actions touch. Each of the four checks can be switched
 * off in the constructor; a check that is off finds nothing. The bug lists found are returned in
 * element 0 of the out array as "b1, b2, ".
 */
public class ConflictHandler
{
    /**
     * Fixed at construction. A disabled check returns false before looking at any argument.
     */
    private boolean checkBugSuperset;
    private boolean checkBugSubset;
    private boolean checkBugConflict;
    private boolean checkGenericConflict;

    public ConflictHandler()
    {
        this(true, true, true, true);
    }

    public ConflictHandler(boolean checkBugSuperset, boolean checkBugSubset,
                           boolean checkBugConflict, boolean checkGenericConflict)
    {
        this.checkBugSuperset = checkBugSuperset;
        this.checkBugSubset = checkBugSubset;
        this.checkBugConflict = checkBugConflict;
        this.checkGenericConflict = checkGenericConflict;
    }

    /**
     * True when bugsToFix holds every bug of the listed patches and at least one more.
     */
    public boolean isBugSuperset(OneOffEntry[] ckList, String[] bugsToFix, String[] bugsThatSuperset)
        throws BugSupersetException
    {
        if (!checkBugSuperset)
            return false;
        // Only a null bugsToFix throws. A null ckList just counts as having no bugs.
        if (bugsToFix == null)
            throw new BugSupersetException("No bug list given for the bug superset check.");
        // Duplicates collapse here, so the size test below compares distinct bugs.
        Set<String> mine = toSet(bugsToFix);
        Set<String> theirs = bugsOf(ckList);
        // Because of containsAll, equal sizes mean equal sets, which do not count. Example: mine
        // {1,2,3}, theirs {1,2} gives true and out "1, 2, ".
        if (theirs.isEmpty() || !mine.containsAll(theirs) || mine.size() == theirs.size())
            return false;
        setOut(bugsThatSuperset, theirs);
        return true;
    }

    /**
     * True when the listed patches fix every bug of bugsToFix and at least one more.
     */
    public boolean isBugSubset(OneOffEntry[] ckList, String[] bugsToFix, String[] bugsThatSubset)
        throws BugSubsetException
    {
        if (!checkBugSubset)
            return false;
        if (bugsToFix == null)
            throw new BugSubsetException("No bug list given for the bug subset check.");
        Set<String> mine = toSet(bugsToFix);
        Set<String> theirs = bugsOf(ckList);
        // Example: mine {1}, theirs {1,2} gives true and out "1, ". Identical sets or an empty
        // bugsToFix give false.
        if (mine.isEmpty() || !theirs.containsAll(mine) || mine.size() == theirs.size())
            return false;
        setOut(bugsThatSubset, mine);
        return true;
    }

    /**
     * True when bugsToFix and the bugs of the listed patches overlap, without either holding all
     * of the other.
     */
    public boolean isBugConflict(OneOffEntry[] ckList, String[] bugsToFix, String[] bugsThatConflict)
        throws BugConflictException
    {
        if (!checkBugConflict)
            return false;
        if (bugsToFix == null)
            throw new BugConflictException("No bug list given for the bug conflict check.");
        Set<String> mine = toSet(bugsToFix);
        Set<String> theirs = bugsOf(ckList);
        Set<String> common = new HashSet<String>(mine);
        common.retainAll(theirs);
        // Example: mine {1,2}, theirs {2,3} gives true with out "2, ". Equal sets are excluded
        // here, since each contains the other.
        if (common.isEmpty() || mine.containsAll(theirs) || theirs.containsAll(mine))
            return false;
        // Shared bugs are reported in bugsToFix order with repeats dropped. The superset and
        // subset checks report in set order instead.
        ArrayList<String> ordered = new ArrayList<String>();
        for (String bug : bugsToFix) {
            if (common.contains(bug) && !ordered.contains(bug))
                ordered.add(bug);
        }
        setOut(bugsThatConflict, ordered);
        return true;
    }

    /**
     * True when an action of the patch touches a file that an action of a listed patch touches.
     * The files found are returned in element 0 as "f1,f2,".
     */
    public boolean isGenericConflict(String oracleHomePath, OneOffEntry[] ckList,
                                     PatchAction[] patchActions, String[] filesThatConflict)
        throws GenericConflictException
    {
        if (!checkGenericConflict)
            return false;
        if (patchActions == null)
            throw new GenericConflictException("No actions given for the file conflict check.");
        StringBuffer files = new StringBuffer();
        for (PatchAction action : patchActions) {
            // Actions that cannot report their touched files are skipped.
            if (!(action instanceof ConflictDetectable))
                continue;
            String found = ((ConflictDetectable) action).checkConflict(oracleHomePath, ckList);
            // Found strings are concatenated as returned. No separator is added here.
            if (found != null && found.length() > 0)
                files.append(found);
        }
        if (files.length() == 0)
            return false;
        // A null or empty out array still returns true. Only the text is lost.
        if (filesThatConflict != null && filesThatConflict.length > 0)
            filesThatConflict[0] = files.toString();
        return true;
    }

    /**
     * True when the patch touches every file that the installed patch touches.
     */
    public boolean isFileSuperset(OneOffEntry installed, PatchAction[] patchActions)
    {
        // Paths resolve against the environment's Oracle Home, not a caller-given path.
        String oracleHomePath = OPatchEnv.getOracleHome();
        ArrayList<String[]> mine = filesOf(oracleHomePath, patchActions);
        // An installed patch with no listed files counts as covered, so the result is true.
        for (String[] theirs : filesOf(oracleHomePath, installed.getPatchActions())) {
            boolean covered = false;
            for (String[] files : mine) {
                // Each installed file list needs an exact match. Extra files in the new patch are
                // allowed.
                if (compareFilesForConflict(files, theirs)) {
                    covered = true;
                    break;
                }
            }
            if (!covered)
                return false;
        }
        return true;
    }

    /**
     * The installed component that a patch component applies to: same internal name, preferring
     * the same version. Null when none is installed.
     */
    public OiiiCompInstallID getComponentInstallID(InstalledComponent[] installedComponents,
                                                   PatchComponent patchComponent)
    {
        if (installedComponents == null)
            return null;
        InstalledComponent byName = null;
        for (InstalledComponent ic : installedComponents) {
            if (ic == null || !ic.getID().equals(patchComponent.getName()))
                continue;
            // Versions are compared by string form. The first exact match wins; otherwise the
            // first same-name component is returned.
            if (String.valueOf(ic.getVersion()).equals(patchComponent.getVersion()))
                return ic.getCompInstallID();
            if (byName == null)
                byName = ic;
        }
        return (byName == null) ? null : byName.getCompInstallID();
    }

    /**
     * Checks one action against the actions of the given patches. Returns the action's touched
     * files joined by ":" and ended with ",", or "" when no listed patch touches the same files.
     */
    public static String checkCommonConflict(String oracleHomePath, OneOffEntry[] oneoffs,
                                             ConflictDetectable action)
    {
        // filesTouched runs even when oneoffs is null.
        String[] files = action.filesTouched(oracleHomePath);
        if (oneoffs == null || files == null)
            return "";
        for (OneOffEntry oneoff : oneoffs) {
            for (String[] other : filesOf(oracleHomePath, oneoff.getPatchActions())) {
                // Returns on the first match, so later patches are not examined. Example:
                // {"a.jar","x.class"} gives "a.jar:x.class,".
                if (compareFilesForConflict(files, other)) {
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < files.length; i++) {
                        if (i > 0)
                            buff.append(":");
                        buff.append(files[i]);
                    }
                    buff.append(",");
                    StringBuffer log = new StringBuffer("ConflictHandler::checkCommonConflict() ");
                    log.append(buff).append(" is touched by patch ").append(oneoff.getID());
                    OLogger.debug(log);
                    return buff.toString();
                }
            }
        }
        return "";
    }

    /**
     * Two touched-file lists are the same target when they have the same entries in the same
     * order (a file, or a jar or archive with its member).
     */
    public static boolean compareFilesForConflict(String[] files1, String[] files2)
    {
        // A null list never matches, not even another null.
        if (files1 == null || files2 == null)
            return false;
        // Order and case matter: {"a","b"} and {"b","a"} differ.
        return Arrays.equals(files1, files2);
    }

    private static ArrayList<String[]> filesOf(String oracleHomePath, PatchAction[] actions)
    {
        ArrayList<String[]> list = new ArrayList<String[]>();
        if (actions == null)
            return list;
        for (PatchAction action : actions) {
            if (action instanceof ConflictDetectable) {
                String[] files = ((ConflictDetectable) action).filesTouched(oracleHomePath);
                if (files != null)
                    list.add(files);
            }
        }
        return list;
    }

    private static Set<String> bugsOf(OneOffEntry[] ckList)
    {
        Set<String> bugs = new HashSet<String>();
        if (ckList == null)
            return bugs;
        for (OneOffEntry oneoff : ckList) {
            // Null entries and patches with no bug list contribute nothing.
            if (oneoff != null && oneoff.getBugIDsFixed() != null)
                bugs.addAll(Arrays.asList(oneoff.getBugIDsFixed()));
        }
        return bugs;
    }

    private static Set<String> toSet(String[] bugs)
    {
        // Throws on null. Callers check for null first.
        return new HashSet<String>(Arrays.asList(bugs));
    }

    private static void setOut(String[] out, java.util.Collection<String> bugs)
    {
        // An absent out slot is ignored. The trailing ", " stays in the text.
        if (out == null || out.length == 0)
            return;
        StringBuffer buff = new StringBuffer();
        for (String bug : bugs)
            buff.append(bug).append(", ");
        out[0] = buff.toString();
    }
}
