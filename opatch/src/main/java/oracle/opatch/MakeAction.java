/*
 * Models one make step of a patch and turns it into three forms: an entry for make.txt, a shell
 * line for a remote node, and a process call for the local apply. All three share the same
 * directory (the home plus change_dir) and the same command prefix from getMakeCommand. That
 * prefix ends in "ORACLE_HOME=", so each caller appends the home path. applicable must run before
 * getApplicableDesc, because it stores the reason that the later message shows. Ordering and
 * equality use the target, directory and make file together.
 */
package oracle.opatch;

import java.io.File;

import oracle.opatch.opatchlogger.OLogger;

/**
 * A relink step of a patch: "make -f <make_file> <make_target>" run in <change_dir> of the home.
 * Make actions of all components are gathered, one per target, and run after the files are
 * patched. They sort by make target.
 */
public class MakeAction extends PatchAction implements Applicable
{
    private String changeDirectory;
    private String makeFile;
    private String makeTarget;
    private String nonApplicableDesc = "";

    public MakeAction(PatchComponent pc, String changeDirectory, String makeFile,
                      String makeTarget, int lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, lineNumber);
        // All three values are required; a null one rejects the action here, before filterString
        // runs.
        if (changeDirectory == null || makeFile == null || makeTarget == null)
        {
            throw new NullPointerException("The make action is null: change_dir, make_file "
                                           + "and make_target are required");
        }
        this.changeDirectory = PatchObjectUtil.filterString(changeDirectory);
        this.makeFile = makeFile;
        this.makeTarget = makeTarget;
    }

    public String getChangeDirectory()
    {
        return changeDirectory;
    }

    public String getMakeFile()
    {
        return makeFile;
    }

    public String getMakeTarget()
    {
        return makeTarget;
    }

    private String getMakeDirectory(String oracleHomePath)
    {
        // With home "/h" and change_dir "x/lib", the directory is "/h/x/lib" where the separator
        // is "/".
        return oracleHomePath + File.separator + changeDirectory;
    }

    private String getMakeCommand()
    {
        // Ends with "ORACLE_HOME=" and no value, so callers append the home. Example: make file
        // "a.mk", target "all" and home "/h" give MAKE_CMD followed by " -f a.mk all
        // ORACLE_HOME=/h".
        StringBuffer cmd = new StringBuffer(StringResource.MAKE_CMD);
        cmd.append(" -f ");
        cmd.append(makeFile);
        cmd.append(" ");
        cmd.append(makeTarget);
        cmd.append(" ORACLE_HOME=");
        return cmd.toString();
    }

    /**
     * {make command, directory to run it in} for make.txt.
     */
    public String[] getLocalMakeCommandEntryForMakeTxt(String oracleHomePath)
    {
        // Element 0 is the full command and element 1 is the directory it runs in.
        return new String[] { getMakeCommand() + oracleHomePath, getMakeDirectory(oracleHomePath) };
    }

    /**
     * The shell line that runs the make on a remote node; a failure prints
     * StringResource.UNIX_MAKE_COMMAND_ERROR_TAG on stderr.
     */
    public String getRemoteCommand(String oracleHomePath, boolean patchApply)
    {
        StringBuffer cmd = new StringBuffer(StringResource.UNIX_COMMAND_CHDIR);
        cmd.append(" ");
        cmd.append(getMakeDirectory(oracleHomePath));
        cmd.append(StringResource.UNIX_COMMAND_SEPARATOR);
        cmd.append(" ");
        // The line first changes into the make directory, then runs make with the home appended,
        // then adds the postfix.
        cmd.append(getMakeCommand());
        cmd.append(oracleHomePath);
        cmd.append(StringResource.UNIX_MAKE_COMMAND_POSTFIX);
        return cmd.toString();
    }

    /**
     * The directory and the make file must exist in the home.
     */
    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        File dir = new File(getMakeDirectory(oracleHomePath));
        if (!dir.isDirectory())
        {
            // Kept for getApplicableDesc.
            nonApplicableDesc = "Make Action: directory \"" + dir.getPath()
                                + "\" does not exist.";
            return false;
        }
        // A relative make file is looked up inside the make directory; an absolute one is checked
        // as given.
        File mk = new File(makeFile);
        if (!mk.isAbsolute())
        {
            mk = new File(dir, makeFile);
        }
        if (!mk.exists())
        {
            nonApplicableDesc = "Make Action: make file \"" + mk.getPath()
                                + "\" does not exist.";
            return false;
        }
        return true;
    }

    /**
     * Runs the make; a non-zero exit fails.
     */
    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        String dir = getMakeDirectory(oracleHomePath);
        // This is the same command that getMakeCommand builds, split into separate arguments with
        // the home in the last one.
        String[] cmd = { StringResource.MAKE_CMD, "-f", makeFile, makeTarget,
                         "ORACLE_HOME=" + oracleHomePath };
        StringBuffer buff = new StringBuffer("MakeAction::apply(): running \"");
        buff.append(getMakeCommand()).append(oracleHomePath);
        buff.append("\" in \"").append(dir).append("\"");
        OLogger.debug(buff);
        OLogger.printlnOnLog("Running make for target " + makeTarget);
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(cmd, dir);
        // A null result and a failed call both throw. The message adds the exit code and error
        // output only when a result exists.
        if (ret == null || !ret.isOK())
        {
            StringBuffer err = new StringBuffer("Make failed to invoke \"");
            err.append(getMakeCommand()).append(oracleHomePath).append("\"");
            if (ret != null)
            {
                err.append(" (exit ").append(ret.getReturnCode()).append("): ");
                err.append(ret.getErrorMessage());
            }
            throw new RuntimeException(err.toString());
        }
        // On success, the standard output of make goes to the log.
        OLogger.printlnOnLog(ret.getNormalMessage());
    }

    public String getApplicableDesc(String oracleHomePath, String owningComp)
    {
        // Puts the reason stored by applicable in front of the localized message for the owning
        // component. The reason stays empty until applicable finds a missing directory or make
        // file.
        return nonApplicableDesc + "\n"
               + OLogger.getString("OUI-67155",
                                   new Object[] { owningComp, makeFile, makeTarget });
    }

    public String getApplyDescription(String oracleHomePath)
    {
        return "Run make for target " + makeTarget + " in " + getMakeDirectory(oracleHomePath);
    }

    public String getActionName()
    {
        return "make";
    }

    public String getActionDesc()
    {
        return "make -f " + makeFile + " " + makeTarget;
    }

    public String getChildPath()
    {
        return changeDirectory + File.separator + makeFile;
    }

    /**
     * Make actions sort and compare by their target, then directory and make file, so that each
     * relink runs once.
     */
    public int compareTo(Object o)
    {
        // Other action types fall back to the ordering of PatchAction.
        if (!(o instanceof MakeAction))
        {
            return super.compareTo(o);
        }
        MakeAction other = (MakeAction) o;
        // Example: targets "all" and "clean" are ordered by target alone. Two "all" actions in
        // different directories are ordered by directory, and only a match on all three fields
        // gives 0.
        int c = makeTarget.compareTo(other.makeTarget);
        if (c == 0)
        {
            c = changeDirectory.compareTo(other.changeDirectory);
        }
        if (c == 0)
        {
            c = makeFile.compareTo(other.makeFile);
        }
        return c;
    }

    public boolean equals(Object o)
    {
        return (o instanceof MakeAction) && compareTo(o) == 0;
    }

    public int hashCode()
    {
        // Hashes the target only. Equal actions share a target, so the hash stays consistent with
        // equals.
        return makeTarget.hashCode();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("[ MakeAction: change_dir=\"");
        sb.append(changeDirectory);
        sb.append("\", make_file=\"");
        sb.append(makeFile);
        sb.append("\", make_target=\"");
        sb.append(makeTarget);
        sb.append("\", lineNumber=\"");
        sb.append(lineNumber);
        sb.append("\" ]");
        return sb.toString();
    }
}
