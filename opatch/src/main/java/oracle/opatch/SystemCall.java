package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiix.OiixFileOps;

/**
 * This class provides methods to do:
 * 1. Do Java file operation through user Java application
 * 2. Call system command
 */
public class SystemCall
{
    /**
     * Used only to size FILE_COPY_BUFFER_SIZE, the largest chunk fastCopy hands to one
     * transferFrom call.
     */
    private static final long ONE_MB = 1024 * 1024 * 1024;

    /**
     * Default (Max) buffer size to use for Java File NIO transferFrom
     */
    private static final long FILE_COPY_BUFFER_SIZE = 30 * ONE_MB;

    /**
     * Captured when the class is first loaded, so it holds whichever thread first touched
     * SystemCall, not necessarily the thread calling a method later.
     */
    static Thread mainThread = Thread.currentThread();

    /**
     * The return of invoking a system command; includes
     * - the command being executed
     * - the error output (if any)
     * - the normal message
     * - the return code
     * - indication of successful execution; if ret code is 0, then ok is true
     */
    public static class ExecReturn
    {
        String[] systemCommand;
        String errorMessage;
        String normalMessage;
        int retCode;
        boolean ok;

        /**
         * The array is stored as given, not copied, and it may be null; getCommand and toString
         * both handle null.
         */
        public ExecReturn(String[] cmd)
        {
            systemCommand = cmd;
            errorMessage = "";
            normalMessage = "";
            retCode = 0;
            ok = true;
        }

        /**
         * Lists one command element per line, each followed by a newline. A null command gives a
         * fixed placeholder text instead.
         */
        public String getCommand()
        {
            if (systemCommand != null) 
            {
                StringBuffer cmd = new StringBuffer();
                for (int i=0; i<systemCommand.length; i++) 
                {
                    cmd.append(systemCommand[i]);
                    cmd.append("\n");
                }

                return cmd.toString();
            }

            return "Command not intialized";
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }

        public String getNormalMessage()
        {
            return normalMessage;
        }

        public int getReturnCode()
        {
            return retCode;
        }

        public boolean isOK()
        {
            return ok;
        }

        protected void setErrorMessage(String msg)
        {
            errorMessage = msg;
        }

        protected void setNormalMessage(String msg)
        {
            normalMessage = msg;
        }

        /**
         * This is the only place ok is recomputed. A code of 0 means success and any other value,
         * including the -1 used for internal failures, means failure.
         */
        protected void setReturnCode(int c)
        {
            retCode = c;
            if (retCode == 0)
            {
                ok = true;
            }
            else
            {
                ok = false;
            }
        }

        public String toString()
        {
            StringBuffer buff = new StringBuffer("[SystemCall.ExecReturn: ");
            buff.append("systemCommand= (");
            if (systemCommand == null)
            {
                buff.append("null");
            }
            else
            {
                String cmd;
                // Null elements are skipped entirely, so neither quotes nor a separator are
                // written for them.
                for (int i = 0; i < systemCommand.length; i++)
                {
                    cmd = systemCommand[i];
                    if (cmd != null)
                    {
                        buff.append("\"");
                        buff.append(cmd);
                        buff.append("\"");
                        if (i != systemCommand.length - 1)
                        {
                            buff.append(", ");
                        }
                    }
                }
                buff.append(")");
            }
            buff.append(", errMsg= ");
            buff.append(errorMessage);
            buff.append(", normalMsg= ");
            buff.append(normalMessage);
            buff.append(", return code= ");
            buff.append(retCode);
            buff.append(", exec. ok= ");
            buff.append(ok);
            buff.append("]");

            return buff.toString();
        }
    }

    /**
     * An improved version of Java file copy using Java File I/O
     *
     * @param srcFile
     * @param destFile
     * @throws IOException
     */
    private static void fastCopy(File srcFile, File destFile) throws IOException
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try
        {
            fis = new FileInputStream(srcFile);
            // Opening the output stream truncates an existing destination, so a failure after this
            // point leaves destFile partly written.
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            // The size is read once, before copying starts. Bytes appended to the source during
            // the copy are not included.
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size)
            {
                count = (size - pos) > FILE_COPY_BUFFER_SIZE ? FILE_COPY_BUFFER_SIZE
                                                             : size - pos;
                pos += output.transferFrom(input, pos, count);
            }
        }
        finally
        {
            // The channels are closed before their streams, and each one only if it was opened, so
            // a failure while opening still releases whatever was acquired.
            if (output != null)
            {
                output.close();
            }
            if (fos != null)
            {
                fos.close();
            }
            if (input != null)
            {
                input.close();
            }
            if (fis != null)
            {
                fis.close();
            }
        }

        // Runs after the channels are closed, so the lengths reflect the flushed file. A length
        // mismatch is turned into an IOException, which callers such as copyFile catch to fall
        // back to a plain stream copy.
        if (srcFile.length() != destFile.length())
        {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
    }

    /**
     * Plain stream copy with a 1 KB buffer. Both streams are opened before the try block, so if
     * opening dst fails, the source stream is not closed by this method.
     */
    private static void oldCopy(File src, File dst) throws IOException
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        try
        {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream and 0 only for a zero-length buffer, so "> 0" ends
            // the loop at end of file.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
        finally
        {
            in.close();
            out.close();
        }
    }

    /**
     * create a directory
     *
     * @param dirsPath the directory to be created
     * @return execution return
     */
    private static ExecReturn MkDirs(String dirsPath)
    {
        // Descriptive text only. This array is never executed; mkdirs does the work.
        String[] cmd = {"mkdir -p on Unix, mkdir on Windows using Java File::mkdirs()"};
        ExecReturn ret = new ExecReturn(cmd);

        boolean cont = Rules.SystemWrite_continue();
        if (!cont)
        {
            File test = new File(dirsPath);
            if (!test.exists())
            {
                if (OPatchEnv.isWindows())
                {
                    StringBuffer tmp = new StringBuffer("REPORT: mkdir ");
                    tmp.append(dirsPath);
                    OLogger.log(OLogger.FINE, tmp.toString());
                }
                else
                {
                    StringBuffer tmp = new StringBuffer("REPORT: mkdir -p ");
                    tmp.append(dirsPath);
                    OLogger.log(OLogger.FINE, tmp.toString());
                }
            }
            ret.setErrorMessage("");
            ret.setNormalMessage("Ops. not executed because no system mod. is requested");
            ret.setReturnCode(0);

            return ret;
        }

        boolean ok = true;
        File dirs = new File(dirsPath);
        // mkdirs returns false when the directory already exists, so the return code is set to -1
        // first and then judged again below by whether the directory exists.
        ok = dirs.mkdirs();
        if (ok)
        {
            ret.setReturnCode(0);
        }
        else
        {
            ret.setReturnCode(-1);
        }
        // The error message is set only when the directory is really absent. An already existing
        // directory keeps the -1 from mkdirs but gets no error text.
        if (!dirs.exists())
        {
            ret.setReturnCode(-1);
            StringBuffer tmp = new StringBuffer("mkdir fails for ");
            tmp.append(dirs.getAbsolutePath());
            ret.setErrorMessage(tmp.toString());
            ret.setNormalMessage("");
        }

        return ret;
    }

    /**
     * invoke system command call with one command
     *
     * @param systemCommand
     */
    public static ExecReturn runtimeExec(String systemCommand)
    {
        String[] systemCommands = {systemCommand};
        String runDir = null;

        return runtimeExec(systemCommands, runDir);
    }

    /**
     * invoke system command call with command and run directory only
     *
     * @param systemCommand, runDir
     */
    public static ExecReturn runtimeExec(String[] systemCommand, String runDir)
    {
        String[] envp = null;

        return runtimeExec(systemCommand, envp, runDir);
    }

    /**
     * invoke system command call with command, environment and run directory
     *
     * @param systemCommand, envp, runDir
     */
    public static ExecReturn runtimeExec(String[] systemCommand, String[] envp, String runDir)
    {
        return runtimeExec(systemCommand, envp, runDir, null, false);
    }

    /**
     * invoke system command call
     *
     * @param systemCommand, envp, runDir, inputString, coroutineLogging
     */
    public static ExecReturn runtimeExec(String[] systemCommand
                                        ,String[] envp
                                        ,String runDir
                                        ,String inputString
                                        ,boolean coroutineLogging
                                        )
    {
        ExecReturn ret = null;
        StringBuffer buff = new StringBuffer();

        boolean passEnvp = true;
        Properties opatchProperty = OPatchEnv.getOPatchProperties();
        String ohValue = "";
        try
        {
            // A failure to resolve ORACLE_HOME is logged and treated as empty, and an empty value
            // is not exported below.
            ohValue = OPatchEnv.getOracleHome();
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
            ohValue = "";
        }

        // Without OPatch.PATH (the tool's properties are reloaded by each SDK session), the PATH of
        // this process is used, so a child never gets "PATH=null".
        String pathValue = opatchProperty.getProperty("OPatch.PATH", OUIReplacer.getEnv("PATH"));

        // These two entries are appended to the child environment only when the env API below is
        // unusable.
        String[] specialEnvp = new String[2];
        buff = new StringBuffer("ORACLE_HOME");
        buff.append("=");
        buff.append(ohValue);
        specialEnvp[0] = buff.toString();
        buff = new StringBuffer("PATH");
        buff.append("=");
        buff.append(pathValue);
        specialEnvp[1] = buff.toString();

        // A null command counts as success with return code 0 and nothing is run, so callers
        // cannot tell it apart from a real successful run by the code alone.
        if (systemCommand == null)
        {
            String[] tmp = new String[1];
            tmp[0] = "Null Command given by caller";
            ret = new ExecReturn(tmp);
            ret.setErrorMessage("");
            ret.setNormalMessage("");
            ret.setReturnCode(0);

            return ret;
        }

        ret = new ExecReturn(systemCommand);

        // set env. passed in
        if (envp != null)
        {
            for (int eIter = 0; eIter < envp.length; eIter++)
            {
                String src = envp[eIter];
                // Each entry must be in "KEY=VALUE" form. An entry with no "=" makes indexOf
                // return -1, and substring then throws before anything is run; that exception is
                // not caught here.
                int index = src.indexOf("=");
                int len = src.length();
                String key = src.substring(0, index);
                String value = src.substring(index + 1, len);

                buff = new StringBuffer("Setting env with key=\"");
                buff.append(key);
                buff.append(", value=\"");
                buff.append(value);
                buff.append("\"");
                OLogger.debug(buff);

                OUIReplacer.setEnv(key, value);
            }
        }
        // set "ORACLE_HOME" and "PATH" from the OPatch environment
        if ((ohValue != null) && (!ohValue.equals("")))
        {
            OUIReplacer.setEnv("ORACLE_HOME", ohValue);
        }
        if ((pathValue != null) && (!pathValue.equals("")))
        {
            OUIReplacer.setEnv("PATH", pathValue);
        }

        // Probe: a marker variable is written and read back through OUIReplacer. If the value
        // comes back, the variables set above will be visible to the child, so no explicit envp is
        // passed and the child inherits that environment.
        String opatchTestOUIEnvApi = "TRUE";
        OUIReplacer.setEnv("OPATCH_TEST_ENV_API", opatchTestOUIEnvApi);
        String opatchTestOUIEnvApiRead = OUIReplacer.getEnv("OPATCH_TEST_ENV_API");
        if (opatchTestOUIEnvApi.equals(opatchTestOUIEnvApiRead))
        {
            passEnvp = false;
        }

        if (passEnvp)
        {
            // the env. API is not usable; build the full environment array from
            // the OPatch env. info, the given envp and ORACLE_HOME/PATH
            Properties p = OPatchEnv.getEnvInfo();
            if (p != null)
            {
                // Fallback environment, ordered as: the OPatch env info first, then the caller's
                // envp, then the two special ORACLE_HOME/PATH entries. The array is sized for all
                // three groups.
                Enumeration e = p.propertyNames();
                int arrayCount = 0;
                int count = 0;
                String[] newEnvp = null;

                if (envp != null)
                {
                    arrayCount = envp.length;
                }
                if (specialEnvp != null)
                {
                    arrayCount += specialEnvp.length;
                }
                arrayCount += p.size();
                newEnvp = new String[arrayCount];

                while (e.hasMoreElements())
                {
                    String key = "";
                    try
                    {
                        key = (String)e.nextElement();
                    }
                    catch (Exception excep)
                    {
                        continue;
                    }
                    String value = "";
                    // The ORACLE_HOME and PATH entries from the env info are replaced by the
                    // OPatch values when those are non-empty. Keys are compared after trimming.
                    if (key.trim().equals("ORACLE_HOME")
                        && (ohValue != null) && (!ohValue.equals("")))
                    {
                        value = ohValue;
                    }
                    else if (key.trim().equals("PATH")
                             && (pathValue != null) && (!pathValue.equals("")))
                    {
                        value = pathValue;
                    }
                    else
                    {
                        value = p.getProperty(key);
                    }
                    // A key with no value becomes "KEY=" rather than "KEY=null".
                    if (value == null)
                    {
                        StringBuffer valueBuff = new StringBuffer("");
                        value = valueBuff.toString();
                    }

                    StringBuffer input = new StringBuffer(key);
                    input.append("=");
                    input.append(value);

                    newEnvp[count++] = input.toString();
                }
                if (envp != null)
                {
                    for (int i = 0; i < envp.length; i++)
                    {
                        newEnvp[count++] = envp[i];
                    }
                }
                if (specialEnvp != null)
                {
                    for (int i = 0; i < specialEnvp.length; i++)
                    {
                        newEnvp[count++] = specialEnvp[i];
                    }
                }

                envp = newEnvp;
            }
            else
            {
                // no env. info available; pass the given envp as is
                passEnvp = true;
            }
        }
        int retValue = -1;
        try
        {
            Process process = null;
            // With coroutine logging on, the on-disk log file is closed before the child starts.
            if (coroutineLogging)
                OPatchACL.invokeOLogger(
                        new SystemCall()
                        ,"closeDiskLogFile"
                        ,null);
            // When the env API works, null is passed as envp, so the child inherits this process
            // environment together with the variables set through OUIReplacer.
            if (runDir != null)
            {
                File tmpF = new File(runDir);
                if (passEnvp)
                {
                    process = exec(systemCommand, envp, tmpF);
                }
                else
                {
                    // when passEnvp is false, pass null instead of special envp
                    process = exec(systemCommand, null, tmpF);
                }
            }
            else
            {
                if (passEnvp)
                {
                    process = exec(systemCommand, envp);
                }
                else
                {
                    process = exec(systemCommand);
                }
            }

            // Both streams are drained on their own threads. If they were not read, the child
            // could block on a full pipe and waitFor would never return.
            InputStreamReader errorStream = new InputStreamReader(process.getErrorStream());
            InputStreamReader inputStream = new InputStreamReader(process.getInputStream());

            ReaderThread rerror = new ReaderThread(errorStream, "ErrorStream");
            ReaderThread rinput = new ReaderThread(inputStream, "InputStream");

            OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): GOING to start thread to read Input Stream"));

            rinput.start();

            OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Started thread to read Input Stream"));
            OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): GOING to start thread to read Error Stream"));

            rerror.start();

            OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Started thread to read Error Stream"));

            // Write to OutputStream (stdin) IFF inputString is not null
            if (inputString != null)
            {
                OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Piping inputString to stdin"));

                // The input is followed by the platform line separator. The writer is flushed but
                // not closed, so the child's stdin stays open.
                PrintWriter pw = new PrintWriter(process.getOutputStream());
                pw.print(inputString);
                pw.print(System.getProperty("line.separator"));
                pw.flush();
            }

            OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): GOING into process.waitFor()"));

            // The reader threads are joined only after the exit code is known. They finish at end
            // of stream, and that makes outputString complete before it is read.
            retValue = process.waitFor();

            OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): process.waitFor() is OVER"));

            try
            {
                rerror.join();

                OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Error stream thread joined successfully"));

                rinput.join();

                OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Input stream thread joined successfully"));

                ret.setNormalMessage(rinput.outputString);
                ret.setErrorMessage(rerror.outputString);
            }
            catch (InterruptedException e)
            {
            }

            ret.setReturnCode(retValue);
        }
        catch (Throwable t)
        {
            ret.setErrorMessage(t.getMessage());
            ret.setNormalMessage(t.getMessage());
            ret.setReturnCode(-1);
        }

        return ret;
    }

    /**
     * A single-element command goes through the String overload, which Runtime splits on
     * whitespace, so one string can carry arguments. Example: {"ls -l /tmp"} runs ls with two
     * arguments. Several elements are passed as an argv with no splitting.
     */
    private static Process exec(String[] systemCommand, String[] envp, File tmpF)
        throws IOException
    {
        Runtime runTime = Runtime.getRuntime();
        if (systemCommand.length == 1)
        {
            return runTime.exec(systemCommand[0], envp, tmpF);
        }
        else
        {
            return runTime.exec(systemCommand, envp, tmpF);
        }
    }

    private static Process exec(String[] systemCommand, String[] envp)
        throws IOException
    {
        Runtime runTime = Runtime.getRuntime();
        if (systemCommand.length == 1)
        {
            return runTime.exec(systemCommand[0], envp);
        }
        else
        {
            return runTime.exec(systemCommand, envp);
        }
    }

    private static Process exec(String[] systemCommand)
        throws IOException
    {
        Runtime runTime = Runtime.getRuntime();
        if (systemCommand.length == 1)
        {
            return runTime.exec(systemCommand[0]);
        }
        else
        {
            return runTime.exec(systemCommand);
        }
    }

    /**
     * Cached after the first successful lookup, and shared by all later process() calls.
     */
    private static String suCommandPath = null;
    /**
     * Looks in BIN_PATH, then in USR_BIN_PATH, and then falls back to plain "su" if "which su"
     * succeeds. It throws a RuntimeException when none of these is found, so callers of process()
     * can fail here even without a username.
     */
    public static void checkSuCommand()
    {
        if (suCommandPath != null) {
            return;
        }
        if (new File (StringResource.BIN_PATH + File.separator + "su").exists()) {
            suCommandPath = StringResource.BIN_PATH + File.separator + "su";
        }
        else if (new File (StringResource.USR_BIN_PATH + File.separator + "su").exists()) {
            suCommandPath = StringResource.USR_BIN_PATH + File.separator + "su";
        }
        else {
            ExecReturn ret = SystemCall.runtimeExec("which su");
            if (!ret.isOK()) {
                throw new RuntimeException(
                    "'su' command could not be found in system path environment, command execution will be failed.");
            }
            suCommandPath = "su";
        }
    }

    public static ExecReturn process(String command)
    {
        return process(command, null);
    }

    /**
     * Execute the command through ProcessBuilder; if a username is given
     * the command is run through "su" as that user.
     *
     * @param command, username
     */
    public static ExecReturn process(String command, String username)
    {
        ExecReturn ret           = null;
        StringBuffer buff        = new StringBuffer();

        Properties opatchProperty = OPatchEnv.getOPatchProperties();
        String ohValue = "";
        try
        {
            ohValue = OPatchEnv.getOracleHome();
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
            ohValue = "";
        }

        String pathValue = opatchProperty.getProperty("OPatch.PATH", OUIReplacer.getEnv("PATH"));

        String[] specialEnvp = new String[2];
        buff = new StringBuffer("ORACLE_HOME");
        buff.append("=");
        buff.append(ohValue);
        specialEnvp[0] = buff.toString();
        buff = new StringBuffer("PATH");
        buff.append("=");
        buff.append(pathValue);
        specialEnvp[1] = buff.toString();
        // set "ORACLE_HOME" and "PATH" from the OPatch environment
        if ((ohValue != null) && (!ohValue.equals("")))
        {
            OUIReplacer.setEnv("ORACLE_HOME", ohValue);
        }
        if ((pathValue != null) && (!pathValue.equals("")))
        {
            OUIReplacer.setEnv("PATH", pathValue);
        }
        
        // Checked before the null-command test, so a missing su aborts even a null command with a
        // RuntimeException.
        if (suCommandPath == null) {
            checkSuCommand();
        }
        
        if (command == null)
        {
            String[] tmp = new String[1];
            tmp[0] = "Null Command given by caller";
            ret = new ExecReturn(tmp);
            ret.setErrorMessage("");
            ret.setNormalMessage("");
            ret.setReturnCode(0);

            return ret;
        }
        List<String> cmds = new ArrayList<>();
        if (username != null) {
            // Runs as: su <user> -m -c "<command>". The whole command is one argument, so the
            // shell that su starts does the parsing, while "-m" keeps the current environment.
            cmds.add(suCommandPath);
            cmds.add(username);
            cmds.add("-m");
            cmds.add("-c");
            cmds.add(command);
        } else {
            // Without a user, the command is split on every single whitespace character, with no
            // quoting. Example: "ls -l /tmp" gives ["ls","-l","/tmp"], and two adjacent spaces
            // produce an empty argument.
            cmds.addAll(Arrays.asList(command.split("\\s")));
        }
        
        ret = new ExecReturn(cmds.toArray(new String[cmds.size()]));
    

        ProcessBuilder pb = new ProcessBuilder(cmds);

        int retValue = -1;
        try
        {
            // The same drain, wait and join sequence as runtimeExec, but with no stdin input.
            // Failures to start are reported as return code -1 rather than thrown.
            Process process = pb.start();
            InputStreamReader errorStream = new InputStreamReader(process.getErrorStream());
            InputStreamReader inputStream = new InputStreamReader(process.getInputStream());

            ReaderThread rerror = new ReaderThread(errorStream, "ErrorStream");
            ReaderThread rinput = new ReaderThread(inputStream, "InputStream");

            OLogger.debug(new StringBuffer("SystemCall:process(cmds, username): GOING to start thread to read Input Stream"));
            rinput.start();

            OLogger.debug(new StringBuffer("SystemCall:process(cmds, username): Started thread to read Input Stream"));
            OLogger.debug(new StringBuffer("SystemCall:process(cmds, username): GOING to start thread to read Error Stream"));

            rerror.start();

            
            OLogger.debug(new StringBuffer("SystemCall:process(cmds, username): Started thread to read Error Stream"));
            OLogger.debug(new StringBuffer("SystemCall:process(cmds, username): GOING into process.waitFor()"));

            retValue = process.waitFor();

            OLogger.debug(new StringBuffer("SystemCall:process(cmds, username): process.waitFor() is OVER"));

            try
            {
                rerror.join();

                OLogger.debug(new StringBuffer("SystemCall:process(cmds, username): Error stream thread joined successfully"));

                rinput.join();

                OLogger.debug(new StringBuffer("SystemCall:process(cmds, username): Input stream thread joined successfully"));

                ret.setNormalMessage(rinput.outputString);
                ret.setErrorMessage(rerror.outputString);
            }
            catch (InterruptedException e)
            {
            }

            ret.setReturnCode(retValue);
        }
        catch (Throwable t)
        {
            ret.setErrorMessage(t.getMessage());
            ret.setNormalMessage(t.getMessage());
            ret.setReturnCode(-1);
        }

        return ret;
    }

    /**
     * use this method only if you would like to use pure Java File API
     * 
     */
    public static void copyFile(File src, File dst) throws RuntimeException
    {
        try
        {
            copyFile(src, dst, null);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    /**
     * Copies one file, first creating missing parent directories and the destination itself. On
     * non-Windows systems it captures a permission before copying and applies it after. If the
     * channel copy fails on AIX or HP-UX, it retries with a plain stream copy. Other platforms,
     * and a failed retry, raise a RuntimeException.
     */
    public static void copyFile(File src, File dst, CopyAction copyAction) throws RuntimeException
    {
        StringBuffer tmp = new StringBuffer("SystemCall::copyFile()");
        String srcPath = src.getPath();
        String dstPath = dst.getPath();
        boolean updateTimeStamp = false;
        boolean retainPermission = false;
        if (copyAction != null)
        {
            updateTimeStamp = copyAction.isUpdateTimeStamp();
            retainPermission = copyAction.isRetainPermission();
        }
        boolean dstNotExist = false;

        if (!dst.exists())
        {
            dstNotExist = true;
            // create the full path at this point
            try
            {
                // getParentFile() is null for a bare file name, and the resulting exception is
                // rethrown as a RuntimeException.
                dst.getParentFile().mkdirs();
                dst.createNewFile();
            }
            catch (Exception e)
            {
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }

        OLogger.debug(tmp);
        tmp.append(": copy file ");
        tmp.append(srcPath);
        tmp.append(" to ");
        tmp.append(dstPath);
        OLogger.debug(tmp);

        int finalPerm = 0;
        try
        {
            if (!OPatchEnv.isWindows())
            {
                // get the original file permission information before copy is performed
                if (retainPermission && !dstNotExist)
                {
                    try
                    {
                        finalPerm = OUIReplacer.getPermission(dst.toString());
                    }
                    catch (RuntimeException e)
                    {
                        tmp = new StringBuffer("Getting permission of destination file \"");
                        tmp.append(dst.toString());
                        tmp.append("\" failed. ");
                        OLogger.debug(tmp.toString());
                        // warning message
                        OLogger.warn("OUI-67729", new Object[]{dst.toString()});
                        finalPerm = OUIReplacer.getPermission(src.toString());
                    }
                }
                else
                {
                    // use same permissions as source file if "retainPermission" is not enabled or 
                    //  destination does not exist
                    finalPerm = OUIReplacer.getPermission(src.toString());
                }
            }

            // the destination file is busy, so rename it first
            if (BusyFileProcessor.canDoRenameCopy(dst))
            {
                File renameFile = new File(dst.getAbsolutePath() + ".bk");
                // rename to "dstFile.bk"
                if(dst.renameTo(renameFile)) {
                    try
                    {
                        renameFile.delete();
                    }
                    catch (Exception exception) {
                        OLogger.log("Failed to delete backup file \" "
                                + renameFile.getAbsolutePath() + " \"");
                    }
                }

                OLogger.log("Rename File \"{0}\" to \"{1}\"", dst.getAbsolutePath() ,renameFile
                        .getAbsolutePath());
            }

            fastCopy(src, dst);

            // When reading the destination's permission fails, the source's permission is applied
            // instead. A failure to apply it is reported only when retainPermission is set.
            if (!OPatchEnv.isWindows())
            {
                // set the permission of new file back to that same as the original file
                try
                {
                    OUIReplacer.changePermission(dst.toString(), finalPerm);
                }
                catch (RuntimeException e)
                {
                    if (retainPermission)
                    {
                        tmp = new StringBuffer("Changing permission of file \"");
                        tmp.append(src.toString());
                        tmp.append("\" failed.");
                        OLogger.debug(tmp.toString());
                        //warning message
                        OLogger.warn("OUI-67729", new Object[]{dst.toString()});                                        
                    }
                }
            }

            // updateTimeStamp=false means the copy keeps the source's modification time. When it
            // is true, the copy's time is the time it was written.
            if (!updateTimeStamp)
            {
                long time = src.lastModified();
                dst.setLastModified(time);
            }
        }
        catch (Throwable t)
        {
            tmp = new StringBuffer("SystemCall::copyFile() failed, ");
            tmp.append(t.getMessage());
            OLogger.debug(tmp);

            // Only AIX and HP-UX reach the fallback copy. Every other platform rethrows
            // immediately, with the original stack trace.
            if (!OPatchEnv.isAIXPlatform() && !OPatchEnv.isHPUXPlatform())
            {
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }

            // on AIX and HP-UX, remove or rename the old destination
            // before retrying the copy
            if (!dstNotExist)
            {
                if (OPatchEnv.isAIXPlatform())
                {
                    dst.delete();
                }
                else
                {
                    // rename to another file in order to free the name
                    File renameFile = new File(dst.getAbsolutePath() + ".bk");
                    // rename to "dstFile.bk"
                    if(dst.renameTo(renameFile)) {
                        try
                        {
                            renameFile.delete();
                        }
                        catch (Exception exception) {
                            OLogger.log("Failed to delete backup file \" "
                                    + renameFile.getAbsolutePath() + " \"");
                        }
                    }
                }
            }

            // use "old" Java API to get the job done instead
            try
            {
                // The streams are closed only on the success path. An exception in the loop goes
                // to the outer catch with them still open.
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst);

                byte[] buf = new byte[1024];
                int len;
                while((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

                // set the permission of new file back to that same as the original file
                try
                {
                    OUIReplacer.changePermission(dst.toString(), finalPerm);
                }
                catch (RuntimeException e)
                {
                    if (retainPermission) {
                        tmp = new StringBuffer("Changing permission of file \"");
                        tmp.append(src.toString());
                        tmp.append("\" failed.");
                        OLogger.debug(tmp.toString());
                        //warning message
                        OLogger.warn("OUI-67729", new Object[]{dst.toString()});
                    }
                }

                if (!updateTimeStamp)
                {
                    long time = src.lastModified();
                    dst.setLastModified(time);
                }
            }
            catch (Throwable th)
            {
                RuntimeException re = new RuntimeException(th.getMessage());
                re.setStackTrace(th.getStackTrace());
                throw re;
            }
        }
    }

    /**
    * use this method only if you would like to use pure Java File API
    *
    */
    public static void backupFile(File src, File dst) throws RuntimeException
    {
       StringBuffer tmp = new StringBuffer("SystemCall::backupFile()");
       String srcPath = src.getPath();
       String dstPath = dst.getPath();

       if (!dst.exists())
       {
           // create the full path at this point
           try
           {
               dst.getParentFile().mkdirs();
               dst.createNewFile();
           }
           catch (Exception e)
           {
               RuntimeException re = new RuntimeException(e.getMessage());
               re.setStackTrace(e.getStackTrace());
               throw re;
           }
       }

       OLogger.debug(tmp);
       tmp.append(": back up file ");
       tmp.append(srcPath);
       tmp.append(" to ");
       tmp.append(dstPath);
       OLogger.debug(tmp);

       try
       {
           fastCopy(src, dst);

           if (!OPatchEnv.isWindows())
           {
               // set the permission of new file back to that same as the original file
               int perm = OUIReplacer.getPermission(src.toString());
               OUIReplacer.changePermission(dst.toString(), perm);
           }

           // keep the last modification time of the source
           long time = src.lastModified();
           dst.setLastModified(time);
       }
       catch (Throwable t)
       {
           tmp = new StringBuffer("SystemCall::backupFile() failed, ");
           tmp.append(t.getMessage());
           OLogger.debug(tmp);

           RuntimeException re = new RuntimeException(t.getMessage());
           re.setStackTrace(t.getStackTrace());
           throw re;
       }
   }

    /**
     * Expects dst's parent directory to exist already, because, unlike copyFile, nothing is
     * created here.
     */
    protected static void copyInventoryFile(File src, File dst) throws RuntimeException
    {
        StringBuffer tmp = new StringBuffer("SystemCall::copyInventoryFile()");
        OLogger.debug(tmp);
        String srcPath = src.getPath();
        String dstPath = dst.getPath();

        tmp.append(": copy file ");
        tmp.append(srcPath);
        tmp.append(" to ");
        tmp.append(dstPath);
        OLogger.debug(tmp);

        try
        {
            fastCopy(src, dst);

            if (!OPatchEnv.isWindows())
            {
                // set the permission of new file back to that same as the original file
                int perm = OUIReplacer.getPermission(src.toString());
                OUIReplacer.changePermission(dst.toString(), perm);
            }

            // keep the last modification time of the source
            long time = src.lastModified();
            dst.setLastModified(time);
        }
        catch (Throwable t)
        {
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }

    /**
     * Recursivly change the file ownership on a dir and all its decendents
     * 
     * Only recurse downward to the extent of the passed in directory
     * using java.io.File's listFiles.
     *
     * @param dir    The top level directory to recurse.
     * @param owner  The user_name of the file owner.
     * @param group  The group_name of the file_owner.
     * @return boolean Returns false if changing the owner of dir fails, true otherwise.
     */
    public static boolean chownRecurse(String dir, String owner, String group)
    {
        if (OPatchEnv.isWindows())
        {
            return true;
        }

        File top = new File(dir);
        try
        {
            OiixFileOps.chown(dir, owner, group);
        }
        catch (IOException e)
        {
            return false;
        }

        // A plain file has no children, so the walk stops here after its own chown.
        if (top.isFile())
        {
            return true;
        }

        File[] subFiles = top.listFiles();
        // If we have any issue with chowning the subFiles,
        // move on to the next one.  No sense throwing
        // an exception for each of these failures
        for (int i=0; i < subFiles.length; i++)
        {
            chownRecurse(subFiles[i].getAbsolutePath(), owner, group);
        }

        return true;
    }

    /**
     * Recursive copy of files and directories.
     *
     * The files and directories in the "src" directory is copied to the "dst"
     * directory. If the "src" directory is a file it's copied to the "dst"
     * if the "dst" is a directory otherwise the "src" and "dst" are just files.
     *
     * The source "src" and destination "dst" directories need not be the same
     * in structures, use "copyRecurse" can copy "src" to "dst" without having
     * to create the same directory as "src".
     *
     * This should be using Java File API for portability
     */
    public static void copyRecurse(File src, File dst, boolean debug)
        throws RuntimeException
    {
        copyRecurse(src, dst, debug, true);
    }

    /**
     Framework for same functionality as copyRecurse, except that errorOut
     determines whether a failure should cause an exception to be thrown
     if set to true, or whether a return code of true should be returned
     if set to false.  This allows copyRecurse to be tried treat as best-effort
     (if set to false) or treat as a failure (if set to true)
     */
    protected static boolean copyRecurse(File src, File dst, boolean debug,
        boolean errorOut)
        throws RuntimeException
    {
        StringBuffer tmp = new StringBuffer("SystemCall::copyRecurse()");
        StringBuffer tmpSb = null;
        String srcPath = src.getPath();
        String dstPath = dst.getPath();
        boolean errorHasHappened = false;

        if (debug)
        {
            tmp.append(": from ");
            tmp.append(srcPath);
            tmp.append(" to ");
            tmp.append(dstPath);
            OLogger.debug(tmp);
        }

        boolean cont = true;
        if (!cont)
        {
            if (debug)
            {
                tmp = new StringBuffer("REPORT: Users request no system modification,"+
                  " skip recursive copy from ");
                tmp.append(srcPath).append("  to  ").append(dstPath);
                OLogger.log(OLogger.FINE, tmp.toString());
            }

            return errorHasHappened;
        }

        try
        {
            // if both source and destination are files, just copy file
            if (!src.isDirectory() && !dst.isDirectory())
            {
                // destination not exist would be created implicitly
                // destination exists would be overwritten
                copyFile(src, dst);

                return errorHasHappened;
            }
            // src is a file and dst is a directory:
            // dst file would be destDir + src file's name
            else if (!src.isDirectory() && dst.isDirectory())
            {
                tmpSb = new StringBuffer(dst.toString());
                tmpSb.append(File.separator);
                tmpSb.append(src.getName());

                copyFile(src, new File(tmpSb.toString()));

                return errorHasHappened;
            }
        }
        catch (Throwable e)
        {
            errorHasHappened = true;
            if (errorOut)
            {
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }

        // source is a directory but destination is a file
        if (src.isDirectory() && !dst.isDirectory())
        {
            return errorHasHappened;
        }
        // source and destination directories both exists
        if (src.isDirectory() && dst.isDirectory())
        {
            File[] lfiles = src.listFiles();
            File tmpF = null;

            for (int i=0; i < lfiles.length; i++)
            {
                // should create a corresponding directory on destination
                // with the same name
                if (lfiles[i].isDirectory())
                {
                    tmpSb = new StringBuffer(dst.toString());
                    tmpSb.append(File.separator);
                    tmpSb.append(lfiles[i].getName());
                    tmpF = new File(tmpSb.toString());
                    // if the sub directory does not exist on dst
                    // create it
                    if (!tmpF.exists())
                    {
                        boolean ok = true;
                        ok = tmpF.mkdir();
                        if (!ok)
                        {
                            errorHasHappened = true;
                            if (errorOut)
                            {
                                throw new RuntimeException("mkdir fails for " + tmpF.getPath());
                            }
                            continue;
                        }
                    }
                }
                else
                {
                    // when it involves copying files in currentDir, just use same dir as destination
                    tmpF = dst;
                }

                boolean retVal = copyRecurse(lfiles[i], tmpF, false, errorOut);
                // Once set, the error flag stays set for the rest of the loop.
                errorHasHappened = (errorHasHappened? true: retVal);
            }
            return errorHasHappened;
        }

        return errorHasHappened;
    }

    /**
     * Backup of files and directories (just copying, no prompt for conflicts.)
     *
     * The files and directories in the "src" directory is copied to the "dst"
     * directory. If the "src" directory is a file it's copied to the "dst"
     * if the "dst" is a directory otherwise the "src" and "dst" are just files.
     *
     * The source "src" and destination "dst" directories need not be the same
     * in structures, use "backupRecurse" can copy "src" to "dst" without
     * having to create the same directory as "src".
     *
     * This should be using Java File API for portability
     */
    protected static void backupRecurse(File src, File dst, boolean debug)
        throws RuntimeException
    {
        StringBuffer tmp = new StringBuffer("SystemCall::backupRecurse()");
        StringBuffer tmpSb = null;
        String srcPath = src.getPath();
        String dstPath = dst.getPath();

        if (debug)
        {
            tmp.append(": from ");
            tmp.append(srcPath);
            tmp.append(" to ");
            tmp.append(dstPath);
            OLogger.debug(tmp);
        }

        // if both source and destination are files, just copy file
        if (!src.isDirectory() && !dst.isDirectory())
        {
            // destination not exist would be created implicitly
            // destination exists would be overwritten
            copyFile(src, dst);

            return;
        }
        // src is a file and dst is a directory:
        // dst file would be destDir + src file's name
        else if (!src.isDirectory() && dst.isDirectory())
        {
            tmpSb = new StringBuffer(dst.toString());
            tmpSb.append(File.separator);
            tmpSb.append(src.getName());

            copyFile(src, new File(tmpSb.toString()));

            return;
        }

        // source is a directory but destination is a file
        if (src.isDirectory() && !dst.isDirectory())
        {
            return;
        }
        // source and destination directories both exists
        if (src.isDirectory() && dst.isDirectory())
        {
            File[] lfiles = src.listFiles();
            File tmpF = null;

            for (int i=0; i < lfiles.length; i++)
            {
                // should create a corresponding directory on destination
                // with the same name
                if (lfiles[i].isDirectory())
                {
                    tmpSb = new StringBuffer(dst.toString());
                    tmpSb.append(File.separator);
                    tmpSb.append(lfiles[i].getName());
                    tmpF = new File(tmpSb.toString());
                    // if the sub directory does not exist on dst
                    // create it
                    if (!tmpF.exists())
                    {
                        boolean ok = true;
                        ok = tmpF.mkdir();
                        if (!ok)
                        {
                            throw new RuntimeException("mkdir fails for " + tmpF.getPath());
                        }
                    }
                }
                else
                {
                    // when it involves copying files in currentDir, just use same dir as destination
                    tmpF = dst;
                }

                // Children go through copyRecurse with errorOut true, so a failure deep in the
                // tree is still thrown.
                copyRecurse(lfiles[i], tmpF, false);
            }

            return;
        }
    }

    /**
     * Recursively delete a file or directory.
     *
     * This method delete the file or directories under the given "src" if
     * it is a directory. If "src" is not under the patch storage directory
     * of the given patch, do nothing.
     *
     * This has a delete on the directory. It should be using Java File API.
     */
    protected static void deleteRecurse(String oracleHomePath              // absolute_path_to_ORACLE_HOME
                               ,String cookedPatchID
                               ,File src
                               ,boolean debug)
        throws RuntimeException
    {
        StringBuffer tmp = new StringBuffer("SystemCall::deleteRecurse(): ");
        tmp.append(src.toString());
        if (debug)
        {
            OLogger.debug(tmp);
        }

        String srcPath = src.getPath();
        String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath
                              , cookedPatchID
                              );
        File patchStorateFile = new File(patchStorage);
        StringBuffer strCheck = new StringBuffer(patchStorateFile.getPath());

        if (debug)
        {
            tmp = new StringBuffer("SystemCall::deleteRecurse() check if the dir. to be deleted is ");
            tmp.append("a sub-directory of ");
            tmp.append(strCheck.toString());
            OLogger.debug(tmp);
        }
        // make sure nothing outside the patch storage directory is deleted
        if(!srcPath.startsWith(strCheck.toString()))
        {
            if (debug)
            {
                tmp = new StringBuffer("SystemCall::deleteRecurse() is called to delete ");
                tmp.append("some dir. outside OH/.patch_storage/<ID>.  Ignore delete request.");
                OLogger.debug(tmp);
            }

            return;
        }

        deleteRecurse(src, debug);
    }

    /**
     * Recursively delete a file or directory.
     *
     * This method delete the file or directories under the given "src" if
     * it is a directory.
     *
     * This has a delete on the directory. It should be using Java File API.
     */
    public static void deleteRecurse(File src, boolean debug)
    {
        StringBuffer tmp = new StringBuffer("SystemCall::deleteRecurse(): ");
        tmp.append(src.toString());
        if (debug)
        {
            OLogger.debug(tmp);
        }

        StringBuffer tmpSb = null;

        if (!src.exists())
        {
            return;
        }
        // a plain file is deleted directly
        if (!src.isDirectory())
        {
            src.delete();

            return;
        }

        if (src.isDirectory())
        {
            File[] lfiles = src.listFiles();
            File tmpF = null;

            for (int i=0; i < lfiles.length; i++)
            {
                tmpSb = new StringBuffer(src.toString());
                tmpSb.append(File.separator);
                tmpSb.append(lfiles[i].getName());
                tmpF = new File(tmpSb.toString());

                deleteRecurse(tmpF, debug);
            }
            src.delete();

            return;
        }
    }

    /**
     * Change the file last modification time to current time
     *
     * @param filePath The file name (absolute path) to set modified time
     */
    protected static void touch(String filePath)
    {
        StringBuffer buff = new StringBuffer("SystemCall::touch(");
        buff.append(filePath);
        buff.append(")");
        OLogger.debug(buff);
        File file = new File(filePath);

        if (!file.exists())
        {
            return;
        }
        if (!file.canWrite())
        {
            return;
        }
        if (!file.isFile())
        {
            return;
        }

        long lastModTime = file.lastModified();
        Date date = new Date(lastModTime);
        buff = new StringBuffer(filePath);
        buff.append(" old time: ");
        buff.append(date.toString());
        OLogger.debug(buff);

        long newModTime = (new Date(System.currentTimeMillis())).getTime();
        if (!file.setLastModified(newModTime))
        {
            OLogger.error("SystemCaller::touch(): Can't change modified time of file" + filePath);
        }
        else
        {
            Date newDate = new Date(file.lastModified());
            buff = new StringBuffer(filePath);
            buff.append(" new time: ");
            buff.append(newDate.toString());
            OLogger.debug(buff);
        }
    }

    /**
     * Run the archive command with "-rc" to add "src" to the archive "dst".
     * The command is not invoked on Windows.
     *
     * @param src path to be added to the archive
     * @param dst the archive
     */
    protected static ExecReturn runArchive(String oracleHomePath
                                  , String src, String dst)
    {
        boolean cont = Rules.SystemWrite_continue();

        OPatchProperty opp = new OPatchProperty();
        StringBuffer archiveCommand = null;
        try
        {
            archiveCommand = new StringBuffer(opp.getArchiveCommand());
        }
        catch (Exception e)
        {
        }

        archiveCommand.append(" -rc");
        archiveCommand.append(" ");
        archiveCommand.append(dst);
        archiveCommand.append(" ");
        archiveCommand.append(src);

        String cmd = archiveCommand.toString();

        StringBuffer buff = new StringBuffer("SystemCall::runArchive(), set archive command to \"");
        buff.append(cmd);
        buff.append("\"");
        OLogger.debug(buff);
        OLogger.log(OLogger.FINE, "Executing '" + cmd + "'");

        String[] cmds = new String[1];
        cmds[0] = cmd;
        ExecReturn ret = new ExecReturn(cmds);

        if (OPatchEnv.isWindows())
        {
            StringBuffer winCmd = new StringBuffer("SystemCall::runArchive()");
            winCmd.append(" on Windows: skip invoking \"");
            winCmd.append(buff.toString());
            winCmd.append("\"");
            OLogger.debug(winCmd);
            return ret;
        }

        if (cont)
        {
            try
            {
                buff = new StringBuffer("SystemCall::runArchive()");
                buff.append(" on Unix, invoking \"");
                buff.append(cmd);
                buff.append("\"");
                OLogger.debug(buff);

                ret = runtimeExec(cmd);
            }
            catch (RuntimeException e)
            {
                throw e;
            }
        }
        else
        {
            buff = new StringBuffer("REPORT: skip invoking \"");
            buff.append(cmd);
            buff.append("\"");
            OLogger.log(OLogger.FINEST, buff.toString());
        }

        return ret;
    }

    /**
     * Run the make command in the given directory and let the caller
     * print its output.
     *
     * @param caller receives the execution result for printing
     * @param makeCmd the make command
     * @param runDirPath the directory to run the command in
     */
    protected static ExecReturn runMake(StdoutStatus caller, String makeCmd, String runDirPath)
        throws RuntimeException
    {
        boolean cont = Rules.SystemWrite_continue();

        StringBuffer buff = new StringBuffer("SystemCall::runMake(): \"");
        buff.append(makeCmd);
        buff.append("\" under \"");
        buff.append(runDirPath);
        buff.append("\"");
        OLogger.debug(buff);

        String[] cmds = new String[1];
        cmds[0] = makeCmd;
        ExecReturn ret = new ExecReturn(cmds);

        OLogger.debug(buff);
        if (cont)
        {
            try
            {
                ret = runtimeExec(cmds, runDirPath);
                caller.printStdout(ret);
            }
            catch (RuntimeException e)
            {
                throw e;
            }
        }
        else
        {
            buff = new StringBuffer("REPORT: skip invoking \"");
            buff.append(makeCmd);
            buff.append("\"");
            OLogger.log(OLogger.FINEST, buff.toString());
        }

        return ret;
    }

    /**
     * execute opatchGen command
     *
     * @param patchgenCmd
     */
    protected static ExecReturn runPatchGen(String patchgenCmd)
    {
        boolean cont = Rules.SystemWrite_continue();

        StringBuffer buff = new StringBuffer("SystemCall::runPatchGen(): \"");
        buff.append(patchgenCmd);
        buff.append("\"");
        OLogger.debug(buff);

        String[] cmds = new String[1];
        cmds[0] = patchgenCmd.toString();
        ExecReturn ret = new ExecReturn(cmds);

        OLogger.debug(buff);
        if (cont)
        {
            try
            {
                ret = runtimeExec(patchgenCmd.toString());
            }
            catch (RuntimeException e)
            {
                throw e;
            }
        }
        else
        {
            buff = new StringBuffer("REPORT: skip invoking \"");
            buff.append(patchgenCmd.toString());
            buff.append("\"");
            OLogger.log(OLogger.FINEST, buff.toString());
        }

        return ret;
    }

    /**
     * Returns true if the file was created, and false if it already existed. Missing parent
     * directories are created first, and any failure is rethrown with the cause attached.
     */
    public static boolean createNewFile(String filePath)
        throws RuntimeException
    {
        File newFile = new File(filePath);
        String parentDirName = newFile.getParent();
        // a plain file name has no parent directory
        File parentFile = (parentDirName == null) ? null : new File(parentDirName);

        if (!newFile.exists())
        {
            try
            {
                if (parentFile != null && !parentFile.exists())
                {
                    boolean ok = true;
                    ok = parentFile.mkdirs();
                    if(!ok)
                    {
                        StringBuffer buff = new StringBuffer("SystemCall::createNewFile(String) cannot mkdirs on ");
                        buff.append(parentFile.getPath());
                        OLogger.debug(buff);
                        throw new RuntimeException(buff.toString());
                    }
                }
                newFile.createNewFile();
                return true;
            }
            catch (Exception e)
            {
                StringBuffer buff = new StringBuffer("SystemCall::createNewFile(String) failed to create file  ");
                buff.append(filePath);
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString(), e);
            }
        }
        else
        {
            return false;
        }
    }

    /**
    * Find whether clusterware is UP
    *
    *
    * @param oracleHomePath         The absolute path to CRS Oracle
    *                                home.
    * @return true if Cluster Ready Services Stack is up;  false
    *         otherwise
    */
    public static boolean isClusterwareUp(String oracleHomePath)
    {
        return isClusterwareUp(oracleHomePath, null);
    }

    /**
    * Check whether the clusterware on the specific node is UP or not.
    * - return true if node is up; false otherwise
    */
    public static boolean isClusterwareUp(String oracleHomePath, String nodeName)
    {
        boolean isUp = false;
        String crsCmd = oracleHomePath + File.separator + StringResource.CRS_STACK_CHECK_COMMAND;
        if (nodeName != null)
        {
            crsCmd += (" -n " + nodeName);
        }
        ExecReturn rt = SystemCall.runtimeExec(crsCmd);
        if (rt.isOK())
        {
            String msg = rt.getNormalMessage();
            boolean all = true;
            for (int i = 0; i < StringResource.CRS_STACK_UP_MSGS.length; i++)
            {
                if (!msg.contains(StringResource.CRS_STACK_UP_MSGS[i]))
                {
                    all = false;
                }
            }

            if (all)
            {
                isUp = true;
            }
        }
        return isUp;
    }


    // Considered up if the status command succeeds with non-empty output.
    public static boolean isDatabaseUp(String oracleHomePath, String nodeName)
    {
        boolean isUp = false;

        String stfile = oracleHomePath + File.separator + StringResource.HOME_STATUS_FILE;
        File statf = new File(stfile);
        if (statf.exists())
        {
            // The status file from an earlier run is removed first, so it cannot be mistaken for
            // output of this run.
            statf.delete();
        }

        String srvctlCmd = oracleHomePath + File.separator + StringResource.HOME_STATUS_COMMAND;
        if (nodeName != null && !nodeName.equals(""))
        {
            srvctlCmd += (" -o " + oracleHomePath + " -s " + stfile + " -n " + nodeName);
        }
        else
        {
            srvctlCmd += (" -o " + oracleHomePath + " -s " + stfile);
        }
        String[] cmds = new String[1];
        cmds[0] = srvctlCmd;

        String[] env = new String[1];
        // Only ORACLE_HOME is supplied. runtimeExec merges it into the env API or into the
        // fallback array.
        env[0] = "ORACLE_HOME=" + oracleHomePath;
        ExecReturn rt = runtimeExec(cmds, env, null, null, false);
        if (rt.isOK())
        {
            if (!rt.getNormalMessage().equals(""))
            {
                isUp = true;
            }
        }
        return isUp;
    }

    /**
    * Find whether the database instance is UP.
    *
    *
    * @param oracleHome             The absolute path to CRS Oracle
    *                               home.
    * @param dbname                 The database name to be checked
    * @param nodename               The node name
    *
    * @return true if Database instance is running;  false
    *         otherwise
    */
    public static boolean isDBInstanceUp(String oracleHome, String dbname, String nodename)
    {
        boolean up = false;

        StringBuffer command = new StringBuffer(oracleHome);
        command.append(File.separator).append(StringResource.INSTANCE_STATUS_COMMAND);
        command.append(" -db ").append(dbname);
        command.append(" -node ").append(nodename);
        
        String[] cmds = new String[1];
        cmds[0] = command.toString();

        String[] env = new String[1];
        env[0] = "ORACLE_HOME=" + oracleHome;
        ExecReturn rt = runtimeExec(cmds, env, null, null, false);

        // the instance is up unless the output reports "not running"
        if (rt.isOK()) {
            int index = rt.getNormalMessage().indexOf("not running");
            if (index < 0) {
                up = true;
            }
        } else {
            OLogger.debug("ERROR: " + rt.getErrorMessage());
        }
        return up;
    }

    public static void setOPatchLogOutput(boolean value)
    {
        // These flags are static on ReaderThread, so they affect every later command run through
        // this class.
        ReaderThread.printOnLog = value;
    }

    public static void setConsoleOutput(boolean value)
    {
        ReaderThread.printConsole = value;
    }

    /**
     * Copying gives the path a new file of its own. The original is deleted, which drops this link
     * to the shared data, and then the copy is renamed into its place. Neither the delete nor the
     * rename result is checked, so if the rename fails the content remains only under
     * "<path>.hltemp".
     */
    public static void breakHardLink(File srcFile)
    {
        File dstFile = new File(srcFile.getAbsolutePath()+ ".hltemp");

        copyFile(srcFile, dstFile);
        srcFile.delete();
        dstFile.renameTo(srcFile);
    }
}
