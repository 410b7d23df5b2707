/*
 * Gives other classes of the tool access to logging settings, version data, session settings,
 * apply and rollback processing, and the readme and script actions of a patch object. Every public
 * method first passes its caller to checkCaller, which throws IllegalAccessException unless the
 * caller's class name starts with "oracle.opatch.". After that check, each method forwards to
 * OPatchEnv, OPatchSession, Version, a session or the patch object. invokeOLogger reaches OLogger
 * methods by reflection, choosing one by name and argument types, and setLogFileLevel uses it to
 * pass the new level on. The class holds no state of its own.
 */
package oracle.opatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.logging.Level;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The gate through which the classes of the tool reach each other's protected operations.
 * Each member checks that the caller is one of the tool's own classes, then forwards to the
 * operation its name gives.
 */
public class OPatchACL
{
    /**
     * The trailing dot lets subpackages of oracle.opatch pass while keeping out a package such as
     * oracle.opatchx.
     */
    private static final String OWN_PACKAGE = "oracle.opatch.";

    private static void checkCaller(Object caller) throws IllegalAccessException
    {
        // Example: a caller of class oracle.opatch.ApplySession passes. A java.lang.String or a
        // null caller throws, and the message names the class or says "null caller". The check
        // looks only at the class of the object passed in.
        if (caller == null || !caller.getClass().getName().startsWith(OWN_PACKAGE))
        {
            StringBuffer buff = new StringBuffer("Access denied to ");
            buff.append(caller == null ? "null caller" : caller.getClass().getName());
            throw new IllegalAccessException(buff.toString());
        }
    }

    /**
     * Calls the logger operation of the given name with the given arguments and returns its
     * result (null for a void operation).
     */
    public static Object invokeOLogger(Object caller, String methodName, Object[] args)
        throws IllegalAccessException
    {
        checkCaller(caller);
        // A null argument array counts as a call with no arguments.
        Object[] params = (args == null) ? new Object[0] : args;
        // Declared methods include private ones, which setAccessible opens below; inherited
        // methods are not searched. The first fitting overload that getDeclaredMethods lists is
        // the one called, and the platform does not specify that order.
        Method[] methods = OLogger.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];
            if (!m.getName().equals(methodName) || m.getParameterTypes().length != params.length)
                continue;
            if (!argumentsFit(m.getParameterTypes(), params))
                continue;
            m.setAccessible(true);
            try
            {
                // Invoked with a null target, so only static methods of OLogger can succeed here.
                return m.invoke(null, params);
            }
            catch (InvocationTargetException e)
            {
                // Unwraps the reflection wrapper so callers see the logger's own runtime exception
                // or error; a checked exception is wrapped in RuntimeException.
                Throwable t = e.getTargetException();
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                if (t instanceof Error)
                    throw (Error) t;
                throw new RuntimeException(t);
            }
        }
        // Reached when no method matched by name, parameter count and argument types.
        throw new IllegalAccessException("No logger operation " + methodName + " for "
                                         + params.length + " arguments");
    }

    /**
     * Checks each argument against its parameter type in order; callers have already matched the
     * counts.
     */
    private static boolean argumentsFit(Class[] types, Object[] params)
    {
        for (int i = 0; i < types.length; i++)
        {
            Class t = types[i];
            Object p = params[i];
            // A null argument fits any reference parameter but no primitive one.
            if (p == null)
            {
                if (t.isPrimitive())
                    return false;
                continue;
            }
            // Only boolean and int parameters are mapped to their wrapper classes, so Boolean and
            // Integer arguments can fit them. isInstance on any other primitive class returns
            // false.
            if (t == boolean.class)
                t = Boolean.class;
            else if (t == int.class)
                t = Integer.class;
            if (!t.isInstance(p))
                return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- logging settings

    public static int getConsoleLogLevel(Object caller) throws IllegalAccessException
    {
        // Each getter and setter below runs the same caller check, then passes straight through
        // with no further checks.
        checkCaller(caller);
        return OPatchEnv.getConsoleLogLevel();
    }

    public static int getFileLogLevel(Object caller) throws IllegalAccessException
    {
        checkCaller(caller);
        return OPatchEnv.getFileLogLevel();
    }

    public static void setLogFileLevel(Object caller, String levelName) throws IllegalAccessException
    {
        checkCaller(caller);
        // Level.parse takes a name such as "FINE" or a number string, and "FINE" gives 500. An
        // unknown name throws IllegalArgumentException before any setting changes.
        int level = Level.parse(levelName).intValue();
        // The level is stored in OPatchEnv first, then pushed to the logger through invokeOLogger.
        // It goes as an Integer, which argumentsFit matches to an int parameter.
        OPatchEnv.setFileLogLevel(level);
        invokeOLogger(caller, "setLogFileLevel", new Object[] {Integer.valueOf(level)});
    }

    public static String getLogFileLocation(Object caller, String oracleHomePath) throws IllegalAccessException
    {
        checkCaller(caller);
        return OPatchEnv.getLogFileLocation(oracleHomePath);
    }

    public static String getLogFileNameAndLocation(Object caller, String baseDir) throws IllegalAccessException
    {
        checkCaller(caller);
        return OPatchEnv.getLogFileNameAndLocation(baseDir);
    }

    public static String getLogFileForJavaLog(Object caller, String baseDir) throws IllegalAccessException
    {
        checkCaller(caller);
        return OPatchEnv.getLogFileForJavaLog(baseDir);
    }

    // ---------------------------------------------------------------- version

    public static String getOPatchVersion(Object caller) throws IllegalAccessException
    {
        checkCaller(caller);
        return OPatchSession.getVersion();
    }

    public static String getOPatchReleaseDate(Object caller) throws IllegalAccessException
    {
        checkCaller(caller);
        return Version.getReleaseDate();
    }

    // ---------------------------------------------------------------- session settings

    public static void setOracleHome(Object caller, String oracleHome) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setOracleHome(oracleHome);
    }

    public static void setInvPtrLoc(Object caller, String invPtrLoc) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setInvPtrLoc(invPtrLoc);
    }

    public static void setInvPtrLocSpecified(Object caller) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setInvPtrLocSpecified();
    }

    public static void setSilent(Object caller, boolean silent) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setSilent(silent);
    }

    public static void setLocal(Object caller, boolean local) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setLocal(local);
    }

    public static void setAllNode(Object caller, boolean allNode) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setAllNode(allNode);
    }

    public static void setRollbackPatchid(Object caller, String id) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setRollbackPatchid(id);
    }

    public static void setUserSuppliedPatchIDs(Object caller, String[] ids) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setUserSuppliedPatchIDs(ids);
    }

    public static void setUserSuppliedRemoteNodes(Object caller, String[] nodes) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setUserSuppliedRemoteNodes(nodes);
    }

    public static void setRetry(Object caller, int retry) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setRetry(retry);
    }

    public static void setDelay(Object caller, int delay) throws IllegalAccessException
    {
        checkCaller(caller);
        OPatchEnv.setDelay(delay);
    }

    public static void setArgumentError(Object caller, String msg) throws IllegalAccessException
    {
        checkCaller(caller);
        // Always records the error flag as true, together with the message.
        OPatchEnv.setArgumentError(true, msg);
    }

    // ---------------------------------------------------------------- sessions

    public static void processApply(Object caller, ApplySession session, String patchLocation,
                                    String oracleHomePath, PatchObject patchObject,
                                    HashSet filteredPatchActions) throws IllegalAccessException
    {
        checkCaller(caller);
        // Runs the apply of one patch object, with its filtered actions, in the session passed in;
        // the caller owns that session.
        session.process(patchLocation, oracleHomePath, patchObject, filteredPatchActions);
    }

    public static IIPMReadServices verifyApply(Object caller, ApplySession session,
                                               IIPMRWServices rwServices, String oracleHomePath,
                                               PatchObject[] patchObjects) throws IllegalAccessException
    {
        checkCaller(caller);
        // Returns the read services produced by the session's check of whether the patches were
        // applied.
        return session.wasThisPatchApplied(rwServices, oracleHomePath, patchObjects);
    }

    public static void processRollback(Object caller, RollbackSession session, String patchLocation,
                                       String patchID, String oracleHomePath,
                                       PatchObject patchObject) throws IllegalAccessException
    {
        checkCaller(caller);
        // Forwards the rollback of one patch ID to the given session.
        session.process(patchLocation, patchID, oracleHomePath, patchObject);
    }

    // ---------------------------------------------------------------- patch readme and script actions

    public static void setPreReadMeAction(Object caller, PreReadMeAction action, PatchObject patchObject)
        throws IllegalAccessException
    {
        checkCaller(caller);
        // This and the five setters below attach a readme or script action to the patch object for
        // the pre, post or init stage.
        patchObject.setPreReadMeAction(action);
    }

    public static void setPreScriptAction(Object caller, PreScriptAction action, PatchObject patchObject)
        throws IllegalAccessException
    {
        checkCaller(caller);
        patchObject.setPreScriptAction(action);
    }

    public static void setPostReadMeAction(Object caller, PostReadMeAction action, PatchObject patchObject)
        throws IllegalAccessException
    {
        checkCaller(caller);
        patchObject.setPostReadMeAction(action);
    }

    public static void setPostScriptAction(Object caller, PostScriptAction action, PatchObject patchObject)
        throws IllegalAccessException
    {
        checkCaller(caller);
        patchObject.setPostScriptAction(action);
    }

    public static void setInitReadMeAction(Object caller, InitReadMeAction action, PatchObject patchObject)
        throws IllegalAccessException
    {
        checkCaller(caller);
        patchObject.setInitReadMeAction(action);
    }

    public static void setInitScriptAction(Object caller, InitScriptAction action, PatchObject patchObject)
        throws IllegalAccessException
    {
        checkCaller(caller);
        patchObject.setInitScriptAction(action);
    }
}
