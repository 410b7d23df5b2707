/*
 * The single enum constant gives access to the read and read-write inventory services through
 * their own getInstance methods, and to a new aux services object on each call. destroyObject
 * tears down the read-write services before the read services. The aux services resolve a symbol
 * to product directories through the home's inventory utility. They attach or detach a home by
 * running that home's installer as a child process and throw a RuntimeException when the run
 * fails.
 */
package oracle.opatch.ipm;

import java.io.File;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.opatch.NGOUIInventoryFactory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Entry to the inventory services of the tool: reading, writing and the home-level operations.
 */
public enum IPM
{
    INSTANCE;

    public IIPMReadServices getReadServices()
    {
        return IPMReadServices.getInstance();
    }

    public IIPMRWServices getRWServices()
    {
        return IPMRWServices.getInstance();
    }

    public IIPMAuxServices getAuxServices()
    {
        // A new AuxServices is built on each call. It has no fields, so any two instances behave
        // the same.
        return new AuxServices();
    }

    /**
     * Releases the inventory locks and drops the loaded inventory.
     */
    public static void destroyObject()
    {
        IPMRWServices.getInstance().destroy();
        IPMReadServices.getInstance().destroy();
    }

    /**
     * Home registration goes through the installer of the home (oui/bin/runInstaller).
     */
    private static class AuxServices implements IIPMAuxServices
    {
        public String[] symbolResolve(String oracleHomePath, String symbol, String resType)
        {
            try
            {
                Set dirs = NGOUIInventoryFactory.getInventoryUtil(oracleHomePath)
                                                .getProductDirectories(null, null, symbol);
                // The set of directories becomes an array; an empty set gives an empty array.
                return (String[]) dirs.toArray(new String[dirs.size()]);
            }
            catch (Exception e)
            {
                // Any exception is rethrown unchecked with the original message and stack trace,
                // but the original exception is not attached as the cause.
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }

        public String getCentralInventoryLocation()
        {
            return OPatchEnv.getCentralInvLoc();
        }

        public void attachHome(String oracleHomePath, String loc, String nodeList)
        {
            // attachHome and detachHome differ only in the installer flag. loc becomes
            // ORACLE_HOME_NAME and nodeList is split into extra options.
            runInstaller("-attachHome", oracleHomePath, loc, nodeList);
        }

        public void detachHome(String oracleHomePath, String loc, String nodeList)
        {
            runInstaller("-detachHome", oracleHomePath, loc, nodeList);
        }

        /**
         * Runs the installer of the home on the home, registered under the given name, with the
         * given extra options.
         */
        private void runInstaller(String operation, String oracleHomePath, String homeName,
                                  String options)
        {
            // The installer is always taken from the oui/bin directory of the home being
            // registered: setup.exe on Windows, runInstaller elsewhere.
            String installer = oracleHomePath + File.separator + "oui" + File.separator + "bin"
                               + File.separator
                               + (OPatchEnv.isWindows() ? "setup.exe" : "runInstaller");
            Vector cmd = new Vector();
            cmd.add(installer);
            cmd.add("-silent");
            cmd.add(operation);
            if (options != null)
            {
                // StringTokenizer splits on whitespace, so an options string of "-local -force"
                // adds two separate arguments. A null string adds nothing.
                StringTokenizer st = new StringTokenizer(options);
                while (st.hasMoreTokens())
                {
                    cmd.add(st.nextToken());
                }
            }
            cmd.add("ORACLE_HOME=" + oracleHomePath);
            cmd.add("ORACLE_HOME_NAME=" + homeName);
            String invPtrLoc = OPatchEnv.getInvPtrLoc();
            // -invPtrLoc is passed only when the environment gives a non-empty location.
            if (invPtrLoc != null && invPtrLoc.length() > 0)
            {
                cmd.add("-invPtrLoc");
                cmd.add(invPtrLoc);
            }
            String[] command = (String[]) cmd.toArray(new String[cmd.size()]);
            StringBuffer buff = new StringBuffer("IPM: run");
            for (int i = 0; i < command.length; i++)
            {
                buff.append(" ").append(command[i]);
            }
            OLogger.debug(buff);
            SystemCall.ExecReturn ret = SystemCall.runtimeExec(command, oracleHomePath);
            // A null result is treated the same as a run that reports failure.
            if (ret == null || !ret.isOK())
            {
                StringBuffer err = new StringBuffer("The installer failed to ");
                // substring(1) drops the leading dash, so "-detachHome" reads as "detachHome" in
                // the message. The installer's error text is added only when a result exists.
                err.append(operation.substring(1));
                err.append(" \"");
                err.append(oracleHomePath);
                err.append("\"");
                if (ret != null)
                {
                    err.append(": ");
                    err.append(ret.getErrorMessage());
                }
                throw new RuntimeException(err.toString());
            }
        }
    }
}
