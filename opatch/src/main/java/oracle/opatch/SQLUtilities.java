package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Runs SQL*Plus of the Oracle Home against a database instance: SQL scripts of patches, and the
 * startup and shutdown of instances that the session needs up. Instances this session started
 * are shut down again by shutdownAllDB. The password is given on the standard input, never on the
 * command line.
 */
public class SQLUtilities
{
    /** SIDs (with their credentials) of the instances started by this session. */
    private static ArrayList startedInstances = new ArrayList();

    /**
     * Builds <oracle-home>/bin/sqlplus and adds ".exe" on Windows. For example, home "/u01/oh"
     * gives "/u01/oh/bin/sqlplus".
     */
    private static String getSqlplus(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append("bin");
        buff.append(File.separator);
        buff.append("sqlplus");
        if (OPatchEnv.isWindows())
            buff.append(".exe");
        return buff.toString();
    }

    private static String getConnect(String user, String passwd)
    {
        // A null or empty user connects with operating system authentication, so no password is
        // used. A null password becomes empty.
        if (user == null || user.equals(""))
            return "connect / as sysdba\n";
        StringBuffer buff = new StringBuffer("connect ");
        buff.append(user);
        buff.append("/");
        buff.append(passwd == null ? "" : passwd);
        // The line ends in a newline so that further SQL*Plus input can follow it directly.
        buff.append(" as sysdba\n");
        return buff.toString();
    }

    /**
     * Runs the SQL*Plus input against the instance, stopping at the first SQL or OS error.
     */
    private static SystemCall.ExecReturn runSqlplus(String oracleHomePath, String input,
                                                   String user, String passwd, String sid)
    {
        String sqlplus = getSqlplus(oracleHomePath);
        // "/nolog" starts SQL*Plus without connecting. The connect, password included, then comes
        // only through the standard input.
        String[] cmds = {sqlplus, "-S", "/nolog"};
        // A missing binary is reported as return code -1 with a message, and no process is
        // started.
        if (!new File(sqlplus).exists())
        {
            SystemCall.ExecReturn ret = new SystemCall.ExecReturn(cmds);
            ret.setErrorMessage("SQL*Plus is not found at " + sqlplus);
            ret.setReturnCode(-1);
            return ret;
        }
        // A null sid gives an empty ORACLE_SID.
        String[] env = {"ORACLE_HOME=" + oracleHomePath, "ORACLE_SID=" + (sid == null ? "" : sid)};
        // These directives come first so that they cover every statement after them, the connect
        // included.
        StringBuffer in = new StringBuffer("whenever sqlerror exit failure\n");
        in.append("whenever oserror exit failure\n");
        in.append(getConnect(user, passwd));
        in.append(input);
        // The leading newline ends the last input line, which may lack one, for example "@file".
        // The "exit" ends the session instead of leaving it waiting for more input.
        in.append("\nexit\n");

        StringBuffer buff = new StringBuffer("SQLUtilities: running SQL*Plus on instance \"");
        buff.append(sid);
        buff.append("\" of ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);
        return SystemCall.runtimeExec(cmds, env, null, in.toString(), false);
    }

    public static SystemCall.ExecReturn runSqlScript(String oracleHomePath, String sqlFilePath,
                                                     String user, String passwd, String sid)
    {
        return runSqlplus(oracleHomePath, "@" + sqlFilePath, user, passwd, sid);
    }

    /**
     * Asks the instance whether it has the memory the online patch needs.
     */
    public static SystemCall.ExecReturn runMemoryReqs(String oracleHomePath, String pchFilePath,
                                                      String user, String passwd, String sid)
    {
        StringBuffer in = new StringBuffer("oradebug setmypid\n");
        in.append("oradebug patch checkmem ");
        in.append(pchFilePath);
        return runSqlplus(oracleHomePath, in.toString(), user, passwd, sid);
    }

    /**
     * Starts the instance (in upgrade mode for SQL that migrates) and remembers it, so that
     * shutdownAllDB stops it again. True when the instance is up afterwards.
     */
    public static boolean startupDB(String oracleHomePath, boolean migrate, String user,
                                    String passwd, String sid)
    {
        String startup = migrate ? "startup upgrade" : "startup";
        SystemCall.ExecReturn ret = runSqlplus(oracleHomePath, startup, user, passwd, sid);
        // ORA-01081: the instance is already running, which is also fine.
        boolean up = ret.isOK() || ret.getNormalMessage().indexOf("ORA-01081") >= 0;
        // Only an instance this call started is recorded. One that was already running is left
        // running by shutdownAllDB. The credentials are kept for the shutdown.
        if (ret.isOK())
            startedInstances.add(new String[] {sid, user, passwd});
        StringBuffer buff = new StringBuffer("SQLUtilities::startupDB() instance \"");
        buff.append(sid);
        buff.append("\" up: ");
        buff.append(up);
        OLogger.debug(buff);
        return up;
    }

    /**
     * Shuts down every instance that this session started.
     */
    public static void shutdownAllDB(String oracleHomePath)
    {
        for (int i = 0; i < startedInstances.size(); i++)
        {
            String[] inst = (String[]) startedInstances.get(i);
            // Each instance is shut down with the credentials it was started with. A failure is
            // logged, and the loop goes on with the next instance.
            SystemCall.ExecReturn ret = runSqlplus(oracleHomePath, "shutdown immediate", inst[1], inst[2], inst[0]);
            if (!ret.isOK())
            {
                StringBuffer buff = new StringBuffer("SQLUtilities::shutdownAllDB() failed to shut down \"");
                buff.append(inst[0]);
                buff.append("\": ");
                buff.append(ret.getErrorMessage());
                OLogger.printlnOnLog(buff.toString());
            }
        }
        // The list is emptied even after failures, so a second call shuts down nothing.
        startedInstances.clear();
    }
}
