/*
 * Runs one named utility for an Oracle home. process first rejects engineered-system patch
 * locations. It then either loads the read-write inventory or, for napply and nrollback under CAS,
 * only checks write permission on the patch storage. Finally it calls the matching public method
 * of OUSession by reflection, falling back to that class's defaultOption method. getRWServices is
 * the shared static entry point that locks a home and loads its inventory; UpdateSession also
 * calls it to release locks. displayHelp prints bundled help text for the current utility option,
 * and isUtilOptionValid reports whether OUSession has a method of that name without calling it.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;

public class UtilSession extends OPatchSession
    implements Help {

    protected UtilSession(final String name, final boolean readOnly)
    {
        super(name, readOnly);
    }

    /*
     * Returns the locked read-write inventory services with the inventory loaded if every thing goes fine;
     * throws a NullPointerException for an empty home or an inventory that could not be loaded.
     */
    public static IIPMRWServices getRWServices(String oracleHomePath)
            throws Throwable {

        if (oracleHomePath == null || oracleHomePath.equals("")) {
            throw new NullPointerException(
                    "UtilSession::getReadServices() got a null oracleHomePath");
        }

        IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
        try {
            // A lock is taken when none is held or when the held one belongs to a different home
            // path; a lock already held on this same home is reused.
            if (!rwServices.isLocked()
                    || !rwServices.getOracleHomePath().equals(oracleHomePath)) {
                rwServices.lock(oracleHomePath);
            }

            // Loading is skipped when the inventory is already there, so repeated calls on a
            // locked home do no extra work.
            if (!rwServices.isInventoryLoaded()) {
                rwServices.loadInventory(oracleHomePath);
            }

            // Checked again after loading, so a caller never receives services whose inventory is
            // not loaded.
            if (!rwServices.isInventoryLoaded()) {
                throw new NullPointerException("Inventory could not be created");
            }
            return rwServices;
        } catch (Throwable t) {

            // Failures are passed on unchanged, and this method does not release a lock it took
            // before failing.
            throw t;
        }
    }


    public boolean helpPresent()
    {
        return true;
    }

    /**
     * The help paths are relative resource names, so they resolve inside this class's package.
     */
    public void displayHelp()
    {

        StringBuffer helpM = new StringBuffer("\n");
        String utilOption = OPatchEnv.getUtilOption();
        String helpFile = "";
        String fmwHelpFile = "";

        // default case
        helpFile = "opatchutil/util_help.txt";

        if (!utilOption.equals("")) {
            // For example, option "Cleanup" gives opatchutil/cleanup_help.txt, with
            // opatchfafmw/cleanup_help.txt as the fallback.
            helpFile = "opatchutil/" + utilOption.toLowerCase() +"_help.txt";
            fmwHelpFile = "opatchfafmw/" + utilOption.toLowerCase() +"_help.txt";
        }

        try {
            InputStream is = this.getClass().getResourceAsStream(helpFile);
            if(is == null) { //if helpFile not found, try fmwHelpFile
                is = this.getClass().getResourceAsStream(fmwHelpFile);
            }
            // If neither resource exists, the stream is still null and building the reader fails;
            // that lands in the catch below and becomes a RuntimeException naming both paths.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                if (thisLine.startsWith("/")) {
                    // skip comment lines
                    continue;
                }
                helpM.append(thisLine);
                helpM.append("\n");
            }
            br.close();
            OLogger.println(helpM.toString());
        } catch (Exception e) {
            String msg = OLogger.getString("OUI-67108", new Object[] {helpFile+" or "+fmwHelpFile});
            OLogger.println(msg);
            throw new RuntimeException(msg, e);
        }

    }

    /**
     * Uses an exact, case-sensitive match against the listed names: "napply" is reported
     * unsupported, while "NApply" or "napply2" is reported supported.
     */
    private boolean checkIsSupportedOption(String option) {
        boolean isSupported = true;
        String[] optionsUnSupported =
        {
            "applysql",
            "checkminimumopatchversion",
            "checkcomponents",
            "verify",
            "napply",
            "nrollback"
        };

        for(int i=0; i < optionsUnSupported.length;++i) {
            if (option.compareTo(optionsUnSupported[i])==0) {
                isSupported=false;
            }
        }
        return isSupported;
    }

    /**
     * The order of steps matters: the engineered-system check runs first, then the inventory or
     * permission setup, and only then the utility itself, so a rejected location never reaches
     * OUSession.
     */
    protected void process(String oracleHomePath, String utilOption)
            throws RuntimeException, Error
    {

        StringBuffer buff = new StringBuffer("UtilSession::process() ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);

        String patchLoc = OUSession.getPatchLocation();
        boolean isEsysPatch = false;
        if (patchLoc != null) {
            isEsysPatch = OPatchSessionHelper.checkIsEsysPatch(patchLoc);
        }
        if (isEsysPatch) {
            // The exit code is recorded in OPatchEnv before the exception is thrown, so it is
            // already set when the exception propagates.
            OPatchEnv.setOpatchExitCode(21);
            throw new RuntimeException(OLogger.getString("OUI-68011"));
        }
        // with CAS support, napply/nrollback skip loading the inventory
        // and only need write permission on the patch storage
        boolean skipInit = true;
        // skipInit stays true only when CAS is supported and the option is exactly napply or
        // nrollback. For example, "napply" with CAS skips loading, but "NApply" does not, because
        // this comparison is case-sensitive while the method lookup below lowercases.
        if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
            skipInit = false;
        } else if (!utilOption.equals("napply") && !utilOption.equals("nrollback")) {
            skipInit = false;
        }

        if (skipInit) {
            if (!OPatchEnv.getPatchStorageWritePermission()) {
                throw new RuntimeException(
                    OLogger.getString("OUI-68060", new Object[] {oracleHomePath})
                );
            }
        } else {

            try {
                // For an srvm utility run, no inventory is locked or loaded at all.
                if(!OPatchEnv.isSrvmUtil())
		{
		  getRWServices(oracleHomePath);
		  buff = new StringBuffer("Generic Inventory object is loaded properly for home ");
		  buff.append(oracleHomePath);
		  OLogger.debug(buff);
		}	
            } catch (SecurityException e) {
                // SecurityException passes through unchanged. Every other failure is logged as
                // OUI-67064 and rewrapped as a RuntimeException that keeps the original message
                // and stack trace but not the cause.
                throw e;
            } catch (Throwable t) {
                OLogger.error("OUI-67064", new Object[] {oracleHomePath});
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }
        }

        try {

            String className = "oracle.opatch.opatchutil.OUSession";
            // Option names map to method names by lowercasing, so "CleanUp" selects
            // OUSession.cleanup.
            String functionName = utilOption.toLowerCase();

            buff = new StringBuffer(" Checking on class ");
            buff.append(className);
            OLogger.debug(buff);

            Class utilClass = Class.forName(className);

            buff = new StringBuffer(" Get list of methods implemented by the class ");
            buff.append(className);
            OLogger.debug(buff);
            Method methods[] = utilClass.getMethods();

            // Implemented Method name
            String defaultMethodName = "defaultOption";

            // Parmeter type of the Method
            Class parameterTypes[] = new Class[1];

            String stringTypeName = "java.lang.String";
            buff = new StringBuffer(" Get a class of type ");
            buff.append(stringTypeName);
            OLogger.debug(buff);
            // 0th parameter is a java.lang.String type
            parameterTypes[0] = Class.forName(stringTypeName);

            buff = new StringBuffer(" Get the default method of the class ");
            buff.append(className);
            OLogger.debug(buff);
            // defaultOption(String) is looked up before the search, so if it is absent the whole
            // call fails with NoSuchMethodException even when a named method would have matched.
            Method defaultMethod = utilClass.getMethod(defaultMethodName,
                    parameterTypes);

            // The invoke target is null, so only static methods of OUSession can be called this
            // way; each receives the home path as its single argument.
            Object obj = null;
            Object[] args = new Object[1];
            args[0] = oracleHomePath;
            boolean invoked = false;

            buff = new StringBuffer(" Begin searching for method ");
            buff.append(utilOption);
            OLogger.debug(buff);
            //search for method
            for (int i = 0; i < methods.length && !invoked; i++) {
                // getMethods returns public methods in no particular order and the loop stops at
                // the first name match, so for an overloaded name the method invoked is whichever
                // comes first.
                Method method = methods[i];
                String methodName = method.getName();
                if (methodName.equals(functionName)) {
                    // A name that exists on OUSession but fails OUSession.checkMethod is rejected
                    // rather than falling through to defaultOption.
                    if (!OUSession.checkMethod(functionName)) {
                        throw new RuntimeException(
                                "OPatch UtilSession does not support the method "
                                + "\"" + functionName + "\".");
                    }
                    // announce every utility except napply/nrollback
                    if (!methodName.equals("napply") && !methodName.equals("nrollback")) {
                        OLogger.println("Invoking utility \"" + methodName + "\"");
                    }

                    // for cleanup cmd
                    if (methodName.equals("cleanup")) {
                        OPatchEnv.setCleanupCmdLine(true);
                    }
                    method.invoke(obj, args);
                    invoked = true;
                }
            }

            // When no public method has that name, defaultOption receives the home path instead.
            if (!invoked) {
                defaultMethod.invoke(obj, args);
            }

        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the utility arrives wrapped, and the original is
            // unwrapped here.
            Throwable t = e.getTargetException();

            // These four types are rethrown as they are; because process declares only
            // RuntimeException and Error, each of them must be one of those kinds.
            if (t instanceof ExitOPatchException) {
                throw (ExitOPatchException)t;
            }

            if (t instanceof OnlinePatchException) {
                throw (OnlinePatchException)t;
            }

            if (t instanceof SymbolFailureException) {
                throw (SymbolFailureException)t;
            }

            if (t instanceof PatchValidationException){
                throw (PatchValidationException)t;
            }

            // Any other cause is replaced by a RuntimeException carrying its message and stack
            // trace; a null cause yields a generic message with the wrapper's own trace.
            if (t != null) {
                buff = new StringBuffer();
                buff.append(t.getMessage());
                RuntimeException re = new RuntimeException(buff.toString());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }
            RuntimeException re = new RuntimeException(
                    "Unknown exception occured.");
            re.setStackTrace(e.getStackTrace());
            throw re;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

     /**
      * Static passthrough to OPatchUtilHelper, so callers need no UtilSession instance.
      */
     public static OneOffEntry[] getAutoRollbackList(){
        return OPatchUtilHelper.getAutoRollbackOneOffsIfNotRead();
    }

    /**
     * Only checks whether OUSession has a public method whose name equals the lowercased option.
     * It consults neither OUSession.checkMethod nor parameter types, so a true result does not
     * mean process will accept the option.
     */
    public static boolean isUtilOptionValid(String utilOption) {
        try {
            String className = "oracle.opatch.opatchutil.OUSession";
            String functionName = utilOption.toLowerCase();

            StringBuffer buff = new StringBuffer(" Checking on class ");
            buff.append(className);
            OLogger.debug(buff);

            Class utilClass = Class.forName(className);

            buff = new StringBuffer(" Get list of methods implemented by the class ");
            buff.append(className);
            OLogger.debug(buff);
            Method methods[] = utilClass.getMethods();

            // Parmeter type of the Method
            Class parameterTypes[] = new Class[1];

            String stringTypeName = "java.lang.String";
            buff = new StringBuffer(" Get a class of type ");
            buff.append(stringTypeName);
            OLogger.debug(buff);
            // 0th parameter is a java.lang.String type
            parameterTypes[0] = Class.forName(stringTypeName);

            buff = new StringBuffer(" Get the default method of the class ");
            buff.append(className);
            OLogger.debug(buff);

            boolean isOptionValid = false;

            buff = new StringBuffer(" Begin searching for method ");
            buff.append(utilOption);
            OLogger.debug(buff);
            //search for method
            for (int i = 0; i < methods.length ; i++) {
                Method method = methods[i];
                String methodName = method.getName();
                if (methodName.equals(functionName)) {
                    buff = new StringBuffer("Found utility " + "\"" + methodName + "\"");
                    OLogger.debug(buff);
                    isOptionValid = true;
                    return isOptionValid;
                }
            }
        } catch (ClassNotFoundException e) {
        }

        // Reached when no method matches or the OUSession class cannot be loaded.
        return false;
    }
}
