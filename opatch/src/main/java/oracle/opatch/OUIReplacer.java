/*
 * Wraps the installer library's platform, environment, file-permission and link operations behind
 * static helpers, and adds a few that work by running shell commands and parsing their output.
 * runEnvScript writes a script to disk, runs it with the platform shell, escapes its output, loads
 * it as Properties and hands the result to OPatchEnv. Permission checks combine getPermission's
 * numeric mode, the owner name parsed from an ls listing by getFileOwnerInfo, and user and group
 * lookups from OiixEnvironmentOps. getPermValue turns an ls-style mode string into the same octal
 * int form. The class holds no mutable state, so the helpers can be called in any order.
 */
package oracle.opatch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.ccr.collector.install.ConfigResponse;
import oracle.sysman.oii.oiix.OiixEnvironmentOps;
import oracle.sysman.oii.oiix.OiixFileOps;
import oracle.sysman.oii.oiix.OiixPlatform;

public class OUIReplacer
{
    /**
     * Static passthroughs to OiixPlatform for the current platform's id, directory name, id list
     * and OS name.
     */
    public static class Platform
    {
        public static final int LINUX = 46;
        public static final int AIX = 610;
        public static final int SEQUENT = 198;
        public static final int LINUX_PPC = 227;
        public static final int UNKNOWN = 0;

        public static String getCurrentPlatformDirectoryName()
        {
            return OiixPlatform.getCurrentPlatformDirectoryName();
        }

        /**
         * Returns UNKNOWN (0) without asking the installer library when the system property
         * OPatch.SA_HOME is "true"; Boolean.getBoolean reads a JVM system property, not an
         * environment variable.
         */
        public static int getCurrentPlatform()
        {
            int id = 0;
            if (!Boolean.getBoolean("OPatch.SA_HOME"))
            {
                id = OiixPlatform.getCurrentPlatform();
            }
            return id;
        }

        public static Vector getCurrentPlatformVector()
        {
            return OiixPlatform.getCurrentPlatformVector();
        }

        public static String getCurrentPlatformOSName()
        {
            return OiixPlatform.getCurrentPlatformOSName();
        }
    }

    /**
     * Writes the env script text from StringResource to filePath, runs it, and loads its standard
     * output as key=value lines into OPatchEnv.setEnvInfo. A failure to create, open or run the
     * file is logged at INFO and the method returns quietly, so no exception reaches the caller
     * and the caller cannot tell whether environment info was set.
     */
    protected static void runEnvScript(String filePath)
    {
        File f = null;
        FileWriter fWriter = null;
        PrintWriter pWriter = null;
        StringBuffer buff = new StringBuffer(
                "OUIReplacer::runEnvScript() called");
        OLogger.debug(buff);

        try
        {
            f = new File(filePath);
            // createNewFile returns false rather than throwing when the file already exists; the
            // FileWriter below then truncates it, so an older script at that path is overwritten.
            f.createNewFile();
        }
        catch (IOException e)
        {
            buff = new StringBuffer("cannot create file : " + filePath);
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            OLogger.printStackTrace(e);
            return;
        }

        try
        {
            fWriter = new FileWriter(f);
            pWriter = new PrintWriter(fWriter);
        }
        catch (IOException e)
        {
            buff = new StringBuffer("cannot write script to file : "
                    + filePath);
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            OLogger.printStackTrace(e);
            return;
        }

        // The whole script is one string printed with a trailing line separator; flushing before
        // the FileWriter is closed puts every character on disk before the shell reads the file.
        pWriter.println(StringResource.getEnvScriptString());
        // now flush and close this file
        pWriter.flush();
        
        try
        {
            // A close failure is only logged; execution continues and the script is still run.
            fWriter.close();            
        }
        catch (IOException e)
        {
            buff = new StringBuffer("cannot close the file : "
                    + filePath);
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            OLogger.printStackTrace(e);            
        }
        
        // Ready to run the script
        SystemCall.ExecReturn ret = null;
        // On Unix the file is passed to sh, so it needs no execute bit. On Windows it is run
        // through cmd /C with the path in double quotes, so a path containing spaces stays one
        // argument.
        if (!OPatchEnv.isWindows())
        {
            ret = SystemCall.runtimeExec("sh " + filePath);
        }
        else
        {
            ret = SystemCall.runtimeExec("cmd /C \"" + filePath + "\"");
        }

        // A failed run logs the error output and returns before any environment is recorded.
        if (!ret.isOK())
        {
            // print error message
            buff = new StringBuffer(
                    "Failure in script execution,  Message reported :");
            buff.append("\n");
            buff.append(ret.getErrorMessage());
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            return;
        }

        // Only standard output is parsed; a null output leaves OPatchEnv untouched.
        String checkStr = ret.getNormalMessage();
        if (checkStr != null)
        {
            // Escaping must come before loading, because Properties.load treats backslash as an
            // escape and whitespace or ':' as key/value separators; without it a Windows value
            // such as C:\oracle would lose its backslash.
            String envStr = makeStringCompatible(checkStr);
             Properties p = setKeyValue(envStr);
             OPatchEnv.setEnvInfo(p);
        }
    }

    /**
     * Prefixes every ':', backslash, space and tab with a backslash so that Properties.load keeps
     * them literally. '=' is not escaped, so it still splits key from value, and newlines are not
     * escaped, so each output line stays its own entry. Example: OH=C:\o h becomes OH=C\:\\o\ h,
     * which loads as key OH with value C:\o h.
     */
    private static String makeStringCompatible(String input)
    {
        char[] strArray = new char[input.length()];
        LinkedList charList = new LinkedList();
        Character c = null;
        input.getChars(0, input.length(), strArray, 0);

        for (int count = 0; count < input.length(); count++)
        {
            if ((strArray[count] == ':') || (strArray[count] == '\\')
                    || (strArray[count] == ' ') || (strArray[count] == '\t'))
            {
                c = new Character('\\');
                charList.add(c);
            }
            c = new Character(strArray[count]);
            charList.add(c);
        }

        StringBuffer newString = new StringBuffer();
        for (int i = 0; i < charList.size(); i++)
        {
            c = (Character) charList.get(i);
            newString.append(c.toString());
        }

        return newString.toString();
    }

    /**
     * Loads the escaped text through an in-memory stream. Each line becomes one entry, and a later
     * duplicate key replaces an earlier one. If loading fails, the input text is logged and null
     * is returned.
     */
    private static Properties setKeyValue(String input)
    {
        StringBuffer buff = null;
        Properties p = new Properties();
        InputStream inStream = null;
        buff = new StringBuffer("OUIReplacer::setKeyValue() called");
        OLogger.debug(buff);
        try
        {
            inStream = new ByteArrayInputStream(input.getBytes());
            p.load(inStream);
            return p;
        }
        catch (IOException e)
        {
            buff = new StringBuffer(
                    "cannot load key-value pairs from the given input string");
            OLogger.debug(buff);
            buff.append("\n");
            buff.append("STRING is : ");
            buff.append(input);
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            return null;
        }
    }

    public static String getEnv(String varName)
    {
        return OiixEnvironmentOps.getEnv(varName);
    }

    public static void setEnv(String varName, String varValue)
    {
        OiixEnvironmentOps.setEnv(varName, varValue);
    }

    /**
     * When append is true, the existing value and varValue are joined with the platform
     * path.separator before setting. Example on Unix: existing /a and varValue /b give /a:/b. When
     * the existing value is null or blank, the result is :/b, with the separator in front of the
     * new value. When append is false, varValue replaces the old value.
     */
    public static void setEnv(String varName, String varValue, boolean append)
    {
        if (append)
        {
            String separator = System.getProperty("path.separator");
            String existingValue = getEnv(varName);
            StringBuffer newValue = new StringBuffer();
            if (existingValue != null && !existingValue.trim().equals(""))
                newValue.append(existingValue);
            newValue.append(separator);
            newValue.append(varValue);
            varValue = newValue.toString();
        }
        setEnv(varName, varValue);
    }

    /**
     * Returns true only if every character is one of the ls mode letters r, w, x, -, s, t, S, T or
     * d; an empty string passes.
     */
    private static boolean checkStrForPermission(String input)
    {
        char[] strArray = new char[input.length()];
        Character c = null;

        input.getChars(0, input.length(), strArray, 0);
        for (int count = 0; count < input.length(); count++)
        {
            if ((strArray[count] != 'r') && (strArray[count] != 'w')
                    && (strArray[count] != 'x') && (strArray[count] != '-')
                    && (strArray[count] != 's') && (strArray[count] != 't')
                    && (strArray[count] != 'S') && (strArray[count] != 'T')
                    && (strArray[count] != 'd'))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts an ls-style mode string into an int mode. The first (type) character is skipped.
     * Each following group of three letters is summed as r=4, w=2, x=1 into one octal digit, and
     * s, t, S or T in the first, second or third group adds 4, 2 or 1 to a leading special digit.
     * The digits are concatenated and parsed in base 8.
     */
    private static int getPermValue(String input)
    {
        int perm = 0;
        int sPerm = 0;
        StringBuffer strPerm = new StringBuffer("");
        StringBuffer startPerm = new StringBuffer("");
        int localCount = 0;
        int groupCount = 0;

        char[] strArray = new char[input.length()];
        Character c = null;

        input.getChars(0, input.length(), strArray, 0);
        for (int count = 0; count < input.length(); count++)
        {
            if (count == 0)
            { // ignore the type attribute
                continue;
            }
            // localCount counts letters within the current triple, and groupCount tracks which
            // triple is being read (1 owner, 2 group, 3 others). A fourth or later group still
            // adds a digit but no special bit.
            if (localCount == 0)
            {
                groupCount++;
            }
            localCount++;
            if (strArray[count] == 'r')
            {
                perm = perm + 4;
            }
            if (strArray[count] == 'w')
            {
                perm = perm + 2;
            }
            if (strArray[count] == 'x')
            {
                perm = perm + 1;
            }
            // An s, t, S or T letter adds only the special bit and nothing to its group's rwx
            // digit. Example: -rwsr-xr-x gives special digit 4 and groups 6, 5, 5, parsed as octal
            // 4655.
            if ((strArray[count] == 's') || (strArray[count] == 't')
                    || (strArray[count] == 'S') || (strArray[count] == 'T'))
            {
                switch (groupCount)
                {
                case 1:
                    sPerm = sPerm + 4;
                    break;
                case 2:
                    sPerm = sPerm + 2;
                    break;
                case 3:
                    sPerm = sPerm + 1;
                    break;
                default:
                    break;
                }
            }
            // A digit is appended only when a triple completes, so trailing letters that do not
            // fill a triple are dropped. Example: -rwxr-x--- gives "0" + "750" = "0750", which is
            // 488 decimal.
            if (localCount == 3)
            {
                strPerm.append(new Integer(perm).toString());
                localCount = 0;
                perm = 0;
            }
        }

        startPerm.append(new Integer(sPerm).toString());
        startPerm.append(strPerm);

        try
        {
            perm = Integer.parseInt(startPerm.toString(), 8);
        }
        catch (NumberFormatException e)
        {
            OLogger.printlnOnLog(OLogger.INFO,
              "Permission derived from OUIReplacer::getPermValue() is : "
                + startPerm);
            OLogger.printStackTrace(e);
            OLogger.printlnOnLog(OLogger.INFO,
              "Returning file permission as 755");
            // On a parse failure, the logged fallback is octal 0755: rwx for the owner and r-x for
            // group and others.
            return 0755;
        }
        return perm;
    }
    /**
     * The mode comes back as a plain int; canWriteForHpPlatform reads its owner, group and others
     * digits by dividing by 64 and 8.
     */
    public static int getPermission(String fileName)
    {
        return OiixFileOps.getPermission(fileName);
    }

    //
    // Get the file owner information of the specified file name.
    // @param - fileName - File name string.
    // @return - String - The file owner username.
    //
    public static String getFileOwnerInfo(String fileName) 
    {
        // The empty string is the result for a null name, a missing file and a failed listing, so
        // callers test for "" rather than null.
        String retFileUserInfo = "";
        SystemCall.ExecReturn ret = null;
        String listCmd = "";

        if (fileName == null)
        {
          OLogger.printlnOnLog(
            "getFileOwnerInfo() gets fileName=null. Returning empty string to caller");
          return retFileUserInfo;
        }

        File file = new File(fileName);
        if (!file.exists())
        {
          OLogger.printlnOnLog(
            MessageFormat.format("getFileOwnerInfo() fileName={0} is not existed. Returning empty string to caller", fileName));
          return retFileUserInfo;
        }

        // Directories are listed with -d so that ls prints the directory's own line instead of its
        // contents.
        if (file.isDirectory())
        {
          listCmd = "ls -dl";
        }
        else
        {
          listCmd = "ls -l";
        }

        ret = SystemCall.runtimeExec(listCmd + " " + fileName);
        if (!ret.isOK())
        {
          StringBuffer buff = new StringBuffer(
                "Failure in script execution,  Message reported :");
            buff.append("\n");
            buff.append(ret.getErrorMessage());

            //  if OPatch is called from OUI the user should not see any system
            //  call error message
            boolean calledFromOUI = Boolean
                    .getBoolean("oracle.opatch.opatchprereq.calledFromOUI");
            // The same two messages are written either way; only the logger call differs,
            // depending on the system property read just above.
            if (!calledFromOUI)
            {
                OLogger.printlnOnLog(OLogger.INFO, buff.toString());
                OLogger.printlnOnLog(OLogger.INFO,
                        new StringBuffer("FileName is : " + fileName)
                                .toString());
            }
            else
            {
                OLogger.justlog(OLogger.INFO, buff.toString());
                OLogger.justlog(OLogger.INFO,
                        new StringBuffer("FileName is : " + fileName)
                                .toString());
            }

            return retFileUserInfo;
        }

        // The owner is the third column of the listing
        StringTokenizer strTok = new StringTokenizer(ret.getNormalMessage(), " ");
        String curStr = null;
        int i=0;
        // StringTokenizer skips runs of spaces, so padded ls columns still count as one field
        // each, and the token at index 2 is the owner. Example: -rw-r--r--  1 oracle dba 120
        // yields tokens mode, 1, oracle, so oracle is returned. Output with fewer than three
        // tokens leaves the result empty.
        while (strTok.hasMoreTokens())
        {
          curStr = strTok.nextToken();
          if (i==2)
          {
            if (curStr != null)
              retFileUserInfo = curStr;

            break;
          }
          i++;
        }

        return retFileUserInfo;

    }


    //
    // Users may be from different group for hp file check.
    //
    public static boolean canWriteForHpPlatform(String fileName)
    {
        // Decides write access from the numeric mode. If the current user owns the file, only the
        // owner digit is checked; otherwise, if both users' active groups match, only the group
        // digit; otherwise only the others digit. There is no fallthrough between these classes.
        // The 0755 start value is replaced by getPermission before it is used.
        int filePerm = 0755;
        String fileGroupName = "";
        String curGroupName = "";
        String curUserName = "";
        SystemCall.ExecReturn ret = null;

        filePerm = getPermission(fileName);
        String fileUserName = getFileOwnerInfo(fileName);
        // The group compared is the active group that OiixEnvironmentOps reports for the owner's
        // user name, not the group column of the listing. Any lookup failure becomes a
        // RuntimeException with the original as its cause.
        try
        {
          if (!fileUserName.equals(""))
            fileGroupName = OiixEnvironmentOps.ssgetCurrentActiveUserGroupux(fileUserName);

          curUserName = OiixEnvironmentOps.ssgetUidNameux();
          if (!curUserName.equals(""))
            curGroupName = OiixEnvironmentOps.ssgetCurrentActiveUserGroupux(curUserName);

        }
        catch (Exception e)
        {
          throw new RuntimeException("Error in get the current active user info.", e);
        }

        int temp = 0;
        // An empty owner or an empty current user skips the owner test, and empty group names skip
        // the group test, so the others digit decides. Example: mode 0754 is 492 decimal; owner
        // 492/64%8 = 7, group 492/8%8 = 5, others 492%8 = 4. The write bit is set for digits 2, 3,
        // 6 and 7, so only the owner case returns true.
        if ((!fileUserName.equals("")) && (!curUserName.equals("")) && (fileUserName.equals(curUserName)))
        {
          // Before the last bit. (Get first char.)
          temp = (filePerm / 64) % 8;
          // Get the write permission for the owner
          if ((temp == 2) || (temp == 3) || (temp >= 6))
            return true;
        }
        else
        if ((!fileGroupName.equals("")) && (!curGroupName.equals("")) &&(fileGroupName.equals(curGroupName)))
        {
          // Before the last two bits. (Get the middle char.)
          temp = (filePerm / 8) % 8;
          // Get the write permission for the group
          if ((temp == 2) || (temp == 3) || (temp >= 6))
            return true;

        }
        else
        {
          // Before the last three bits. (Get the last char.)
          // For others permission.
          temp = filePerm % 8;
          // Get the write permission for Others
          if ((temp == 2) || (temp == 3) || (temp >= 6))
            return true;
        }

        return false;
    }


    public static void changePermission(String fileName, int perm)
    {
        OiixFileOps.changePermission(fileName, perm);
    }

    /**
     * Creates the configuration response file.
     * 
     * @throws Exception
     */
    public static void createResponseFile(String responseFileLocation,
            String topLevelDir) throws Exception
    {
        StringBuffer buff = new StringBuffer(
                "OUIReplacer::createResponseFile()");
        OLogger.debug(buff);

        try
        {
            ConfigResponse.createResponseFile(responseFileLocation, topLevelDir);
            OLogger.println("\n");
        }
        catch (Exception e)
        {
            // Exceptions, checked or unchecked, pass through unchanged.
            throw e;
        }

        catch (Throwable t)
        {
            // A Throwable that is not an Exception, such as an Error, is logged and rethrown as a
            // plain Exception carrying only its message, without the original as cause.
            OLogger.printStackTrace(t);
            throw new Exception(t.getMessage());
        }
    }

    public static boolean isRootAccess(String oracleHomePath) throws Exception
    {
        // Returns true only when, off Windows, the uid reported by OiixEnvironmentOps is 0.
        if (OPatchEnv.isWindows())
            return false;
        try
        {
            int rootCheck = OiixEnvironmentOps.ssgetUidux();

            if (rootCheck != 0)
                return false;
            else
                return true;
        }
        catch (Exception e)
        {
            // A lookup failure is rethrown unchecked with the original message and stack trace
            // copied, but not attached as a cause.
            RuntimeException rte = new RuntimeException(e.getMessage());
            rte.setStackTrace(e.getStackTrace());
            throw rte;
        }

    }

    /**
     * Creates a symbolic link named simlink pointing to location.
     * 
     * @param location
     * @param simlink
     * @throws RuntimeException
     */
    public static void createSimlink(String location, String simlink)
            throws RuntimeException
    {
        StringBuffer buff = new StringBuffer();
        buff.append("OUIReplacer::createSimlink()");
        buff.append(": create simlink ");
        buff.append(simlink);
        buff.append(" to ");
        buff.append(location);
        OLogger.debug(buff);
        try
        {
            OiixFileOps.createLink(location, simlink);
        }
        catch (Exception e)
        {
            // The failure is wrapped with the original as its cause, and its stack trace is copied
            // so the trace points at the library call.
            RuntimeException re = new RuntimeException(e);
            buff = new StringBuffer();
            buff.append("OUIReplacer::createSimlink() failed, ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

    }

}
