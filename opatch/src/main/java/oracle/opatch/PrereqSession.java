/*
 * Looks up a prerequisite check by name and runs it. findCheck scans PQSession's declared methods
 * through reflection, and isPrereqOptionValid reports whether one matches. process invokes the
 * match, passing the home path when the check takes one, and hands the check name and its result
 * to PQSession.finish. getReadServices locks a home and loads its inventory on demand for code
 * that needs it. Exceptions thrown inside a check are unwrapped, so callers see the check's own
 * RuntimeException or Error.
 */
package oracle.opatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PQSession;

/**
 * "opatch prereq <Check>": runs one prerequisite check of oracle.opatch.opatchprereq.PQSession.
 * The check is the static method of PQSession named "<check>AndPrint" (matched without regard to
 * case) which takes the Oracle home path, or nothing.
 */
public class PrereqSession extends OPatchSession implements Help
{
    /**
     * Resolved with Class.forName on every findCheck call; the class is not cached here.
     */
    private static final String PQSESSION_CLASS = StringResource.PREREQ_PACKAGE_CLASS_ENTRY_POINT;

    protected PrereqSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * Returns the read services with the inventory of the given home loaded; the home is locked
     * when it is not locked yet, or locked for another home.
     */
    public static IIPMReadServices getReadServices(String oracleHomePath) throws RuntimeException
    {
        // An empty path is rejected the same way as null, with a NullPointerException.
        if (oracleHomePath == null || oracleHomePath.equals("")) {
            throw new NullPointerException("PrereqSession::getReadServices() got a null oracleHomePath");
        }

        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        // Home paths are compared as exact strings, so "/u01/home/" and "/u01/home" count as
        // different homes and cause a relock.
        if (!readServices.isLocked()
            || readServices.getOracleHomePath() == null
            || !readServices.getOracleHomePath().equals(oracleHomePath)) {
            readServices.lock(oracleHomePath);
        }

        if (!readServices.isInventoryLoaded()) {
            readServices.loadInventory(oracleHomePath);
        }

        // Checked again after the load attempt, so a load that leaves nothing loaded becomes a
        // RuntimeException instead of returning unusable services.
        if (!readServices.isInventoryLoaded()) {
            throw new RuntimeException("Inventory could not be loaded for Oracle Home \""
                                       + oracleHomePath + "\"");
        }
        return readServices;
    }

    /**
     * The "<name>AndPrint" method of PQSession for the given check name, or null.
     */
    private static Method findCheck(String option)
    {
        if (option == null || option.equals("")) {
            return null;
        }
        try {
            Class pq = Class.forName(PQSESSION_CLASS);
            Method[] methods = pq.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                Class[] params = m.getParameterTypes();
                // Example: option "checkconflict" matches a method "checkConflictAndPrint" because
                // case is ignored. The first match wins, and getDeclaredMethods has no defined
                // order when a zero-argument and a String variant both exist.
                if (m.getName().equalsIgnoreCase(option + "AndPrint")
                    && Modifier.isStatic(m.getModifiers())
                    && (params.length == 0 || (params.length == 1 && params[0] == String.class))) {
                    // Lets non-public checks be invoked as well.
                    m.setAccessible(true);
                    return m;
                }
            }
        } catch (ClassNotFoundException e) {
            // A missing class makes every option unrecognized, because findCheck then returns
            // null.
            OLogger.debug(new StringBuffer("PrereqSession: cannot load ").append(PQSESSION_CLASS));
        }
        return null;
    }

    /**
     * True when PQSession has a check of that name.
     */
    public static boolean isPrereqOptionValid(String option)
    {
        boolean valid = findCheck(option) != null;
        StringBuffer buff = new StringBuffer("PrereqSession::isPrereqOptionValid(\"");
        buff.append(option).append("\") = ").append(valid);
        OLogger.debug(buff);
        return valid;
    }

    public void displayHelp()
    {
        String option = OPatchEnv.getPrereqOption();
        String helpFile = StringResource.HELP_PREREQ_FILE;
        if (option != null && !option.equals("")) {
            // Example: option "CheckConflict" gives "opatchprereq/checkconflict" plus the common
            // suffix. It is resolved relative to the runtime class's package and used only if that
            // resource exists.
            String checkHelp = "opatchprereq/" + option.toLowerCase() + StringResource.HELP_UTIL_COMMON;
            if (getClass().getResource(checkHelp) != null) {
                helpFile = checkHelp;
            }
        }
        displayHelp(helpFile);
    }

    protected void process(String oracleHomePath, String prereqOption) throws RuntimeException, Error
    {
        StringBuffer buff = new StringBuffer("PrereqSession::process() ");
        buff.append(oracleHomePath).append(" ").append(prereqOption);
        OLogger.debug(buff);

        // Checked before the lookup so an absent option gets its own message, distinct from an
        // unknown one.
        if (prereqOption == null || prereqOption.equals("")) {
            throw new UnsupportedOperationException(
                "No prereq check given. Please use 'opatch prereq -help' for the list of checks.");
        }

        Method check = findCheck(prereqOption);
        if (check == null) {
            throw new UnsupportedOperationException("Unrecognized prereq check \"" + prereqOption + "\".");
        }

        OLogger.println("Invoking prereq \"" + prereqOption.toLowerCase() + "\"");
        try {
            // A zero-parameter check gets no arguments; a single-String check gets the home path.
            Object[] args = check.getParameterCount() == 0 ? new Object[0] : new Object[] { oracleHomePath };
            // The check's return value, null for a void method, goes to finish along with the
            // option as typed.
            PQSession.finish(prereqOption, check.invoke(null, args));
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            // A checked exception from the check is rewrapped with its message and stack trace
            // copied, but not chained as the cause. When the target is null, the wrapper's own
            // trace is used.
            RuntimeException re = new RuntimeException(t == null ? "Unknown exception occured." : t.getMessage());
            re.setStackTrace(t == null ? e.getStackTrace() : t.getStackTrace());
            throw re;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
