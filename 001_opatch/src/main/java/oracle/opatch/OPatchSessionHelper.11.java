package oracle.opatch;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchsdk.OPatchPatchFactory;
import oracle.opatch.opatchsdk.patchrepresentation.InvalidPatchPackageException;
import oracle.opatch.opatchsdk.patchrepresentation.PatchType;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.patchsdk.PatchPackageException;

public class OPatchSessionHelper {
    protected static URLClassLoader loader = null;

    public static void loadExternalLibFile(String libFilePath) {
        // The reflective lookup runs before the existence check, so a lookup failure throws even
        // when the file is missing.
        Method addURL = OPatchSessionHelper.initAddMethod();
        File externalLibFile = new File(libFilePath);
        OLogger.debug("Dynamically loading the lib file: " + libFilePath);

        if (externalLibFile.exists()) {
            // The flag is set as soon as any lib file exists, before loading is tried, and it
            // stays set if loading then fails.
            PrereqAPI.setIsApplicableForGIPatching(true);
            try {
                URLClassLoader usedLoader = null;
                String javaVer = System.getProperty("java.version");
                char javafirstChar = javaVer.charAt(0);
                // Only a version string starting with '1' takes the cast of the system loader to
                // URLClassLoader; any other version uses the private loader below.
                if (javafirstChar == '1') {
                    URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();
                    usedLoader = loader;
                } else {
                    // The private loader is created and spliced in only once; later calls add
                    // their URLs to the same instance.
                    if (null == OPatchSessionHelper.loader) {
                        // The parent is null so this loader delegates only to the bootstrap loader
                        // and never back to the application loader, which now has it as its
                        // parent.
                        OPatchSessionHelper.loader = new URLClassLoader(new URL[0], null);
                        Field field = ClassLoader.class.getDeclaredField("parent");
                        field.setAccessible(true);
                        // Making the new loader the parent of this class's loader means class
                        // lookups through this class's loader ask it first, so jars added to it
                        // later become visible to OPatch classes without changing how those
                        // classes were loaded.
                        field.set(OPatchSessionHelper.class.getClassLoader(), OPatchSessionHelper.loader);
                    }
                    usedLoader = OPatchSessionHelper.loader;
                }
                // addURL is protected on URLClassLoader, so it is called through the reflected
                // method from initAddMethod.
                addURL.invoke(usedLoader, new Object[] { externalLibFile.toURI().toURL() });

            } catch (Exception e) {
                StringBuffer exceptionBuff = new StringBuffer(
                        "OPatch failed to load the jar file \"" + externalLibFile + "\". Please refer log file for more details");
                OLogger.printStackTrace(e);
                OLogger.log(OLogger.INFO, exceptionBuff.toString());
                RuntimeException re = new RuntimeException(exceptionBuff.toString());
                // The rethrown exception keeps the original stack trace but not the original
                // exception as its cause.
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        } else {
            // A missing file is only logged; callers get no exception.
            OLogger.debug("The lib file does not exist.");
        }
    }

    public static void cleanupWithoutLog(String oracleHomePath) {
        try {
            // The file log level is set back to INFO afterwards, not to whatever level was in
            // force before.
            OPatchACL.invokeOLogger(new OPatchSessionHelper(), "setLogFileLevel", new Object[] { Level.OFF.intValue() } );
            OPatchSessionHelper.cleanup(oracleHomePath);
            OPatchACL.invokeOLogger(new OPatchSessionHelper(), "setLogFileLevel", new Object[] { Level.INFO.intValue() } );
        } catch (IllegalAccessException e) {
            OLogger.printStackTrace(e);
        }
    }

    public static void cleanup(String oracleHomePath) {
        // Cleanup is skipped only when both rules say stop.
        if (!Rules.SystemWrite_continue() && !Rules.OUIRead_continue()) {
            return;
        } else {
            try {
                boolean isSilent = OPatchEnv.isSilent();
                OPatchEnv.setSilent(true);
                OPatchACL.invokeOLogger(new OPatchSessionHelper(), "disableConsoleOutput", null);

                OUSession.cleanup(oracleHomePath);

                // The previous silent setting is restored only when OUSession.cleanup returns
                // normally; console output is re-enabled in the finally block on every path.
                OPatchEnv.setSilent(isSilent);
            } catch (ExitOPatchException e) {
                OLogger.printStackTrace(e);
            } catch (RuntimeException e) {
                OLogger.printStackTrace(e);
            } catch (IllegalAccessException e) {
                OLogger.printStackTrace(e);
            } finally {
                try {
                    OPatchACL.invokeOLogger(new OPatchSessionHelper(), "enableConsoleOutput", null);
                } catch (IllegalAccessException e) {
                    OLogger.printStackTrace(e);
                }
            }
        }
    }

    private static Method initAddMethod() {
        try {
            Method add = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
            add.setAccessible(true);
            return add;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void loadFMWRelatedLibFile() {
        Properties prop = System.getProperties();
        boolean isWindows = OPatchEnv.isWindows();
        if (prop == null) {
            return;
        }

        String oh = prop.getProperty("OPatch.ORACLE_HOME");
        String fmwComponentHome = prop.getProperty("OPatch.FMW_COMPONENT_HOME");
        String commonComponentsHome = prop.getProperty("OPatch.COMMON_COMPONENTS_HOME");
        String weblogicClasspath = prop.getProperty("OPatch.WEBLOGIC_CLASSPATH");
        String opatchClasspath = prop.getProperty("OPatch.OPATCH_CLASSPATH");
        String classpath = prop.getProperty("java.class.path");

        StringTokenizer st1 = null;

        // The WebLogic entries are written to java.class.path here, and again at the end together
        // with the OPatch entries and the three fixed jars.
        if (null != weblogicClasspath) {
            if (isWindows) {
                classpath = classpath + ";" + weblogicClasspath;
                st1 = new StringTokenizer(weblogicClasspath, ";");
            } else {
                classpath = classpath + ":" + weblogicClasspath;
                st1 = new StringTokenizer(weblogicClasspath, ":");
            }
            prop.setProperty("java.class.path", classpath);
        }

        StringTokenizer st2 = null;

        if (null != opatchClasspath) {
            if (isWindows) {
                classpath = classpath + ";" + opatchClasspath;
                st2 = new StringTokenizer(opatchClasspath, ";");
            } else {
                classpath = classpath + ":" + opatchClasspath;
                st2 = new StringTokenizer(opatchClasspath, ":");
            }
        }

        ArrayList fmwRelatedLibFileList = new ArrayList();
        StringBuffer libFile = new StringBuffer("");
        // fmw_component_homes/soa/modules/oracle.soa.fabric_11.1.1/oracle.soa.wlstman.jar
        libFile.append(fmwComponentHome);
        libFile.append(File.separator);
        libFile.append("soa");
        libFile.append(File.separator);
        libFile.append("modules");
        libFile.append(File.separator);
        libFile.append("oracle.soa.fabric_11.1.1");
        libFile.append(File.separator);
        libFile.append("oracle.soa.wlstman.jar");
        fmwRelatedLibFileList.add(libFile.toString());

        if (isWindows) {
            classpath = classpath + ";" + libFile.toString();
        } else {
            classpath = classpath + ":" + libFile.toString();
        }

        libFile = new StringBuffer("");
        // common_component_homes/modules/oracle.ldap_11.1.1/ldifloadtool.jar
        libFile.append(commonComponentsHome);
        libFile.append(File.separator);
        libFile.append("modules");
        libFile.append(File.separator);
        libFile.append("oracle.ldap_11.1.1");
        libFile.append(File.separator);
        libFile.append("ldifloadtool.jar");
        fmwRelatedLibFileList.add(libFile.toString());

        if (isWindows) {
            classpath = classpath + ";" + libFile.toString();
        } else {
            classpath = classpath + ":" + libFile.toString();
        }

        libFile = new StringBuffer("");
        // oh/biapps/patch/biappspatch.jar
        libFile.append(oh);
        libFile.append(File.separator);
        libFile.append("biapps");
        libFile.append(File.separator);
        libFile.append("patch");
        libFile.append(File.separator);
        libFile.append("biappspatch.jar");
        fmwRelatedLibFileList.add(libFile.toString());

        if (isWindows) {
            classpath = classpath + ";" + libFile.toString();
        } else {
            classpath = classpath + ":" + libFile.toString();
        }

        // Changing java.class.path does not make these jars loadable; only loadExternalLibFile
        // does that. Paths are added here even if the file does not exist.
        prop.setProperty("java.class.path", classpath);

        // Loading order is the three fixed jars, then the WebLogic entries, then the OPatch
        // entries.
        if (null != st1) {
            while (st1.hasMoreTokens()) {
                fmwRelatedLibFileList.add(st1.nextToken());
            }
        }
        if (null != st2) {
            while (st2.hasMoreTokens()) {
                fmwRelatedLibFileList.add(st2.nextToken());
            }
        }
        for (int i = 0; i < fmwRelatedLibFileList.size(); i++) {
            loadExternalLibFile((String) fmwRelatedLibFileList.get(i));
        }
    }

    public static void loadRACRelatedLibFile() {
        Properties prop = System.getProperties();
        boolean isWindows = OPatchEnv.isWindows();
        if (prop == null) {
            return;
        }

        String oui = prop.getProperty("OPatch.OUI_LOCATION");
        String oh = prop.getProperty("OPatch.ORACLE_HOME");
        String classpath = prop.getProperty("java.class.path");

        StringBuffer srvm_lib_location = new StringBuffer("");

        // OPatch.OUI_LOCATION, when set and non-empty, is used as the OUI directory itself;
        // otherwise "oui" under the Oracle home is used. Example: oh=/u01/oh, not next-gen, Unix
        // gives /u01/oh/oui/jlib/srvm.jar.
        if (null != oui && !oui.equals("")) {
            // $oui_location/jlib/srvm.jar
            srvm_lib_location.append(oui);
        } else {
            // $oh/oui/jlib/srvm.jar
            srvm_lib_location.append(oh);
            srvm_lib_location.append(File.separator);
            srvm_lib_location.append("oui");
        }

        srvm_lib_location.append(File.separator);
        srvm_lib_location.append( OPatchEnv.isNextGen() ? "modules" : "jlib" ) ;
        srvm_lib_location.append(File.separator);
        srvm_lib_location.append("srvm.jar");

        if (isWindows) {
            classpath = classpath + ";" + srvm_lib_location.toString();
        } else {
            classpath = classpath + ":" + srvm_lib_location.toString();
        }

        prop.setProperty("java.class.path", classpath);
        loadExternalLibFile(srvm_lib_location.toString());
    }

    public static void loadRACRelatedLibFile(String oh) {
        Properties prop = System.getProperties();
        boolean isWindows = OPatchEnv.isWindows();
        if (prop == null) {
            return;
        }

        String oui = "";
        String classpath = prop.getProperty("java.class.path");

        StringBuffer srvm_lib_location = new StringBuffer("");

        // oui is always empty here, so the path is always built under oh/oui.
        if (null != oui && !oui.equals("")) {
            // $oui_location/jlib/srvm.jar
            srvm_lib_location.append(oui);
        } else {
            // $oh/oui/jlib/srvm.jar
            srvm_lib_location.append(oh);
            srvm_lib_location.append(File.separator);
            srvm_lib_location.append("oui");
        }

        srvm_lib_location.append(File.separator);
        srvm_lib_location.append( OPatchEnv.isNextGen() ? "modules" : "jlib" ) ;
        srvm_lib_location.append(File.separator);
        srvm_lib_location.append("srvm.jar");

        if (isWindows) {
            classpath = classpath + ";" + srvm_lib_location.toString();
        } else {
            classpath = classpath + ":" + srvm_lib_location.toString();
        }

        prop.setProperty("java.class.path", classpath);
        loadExternalLibFile(srvm_lib_location.toString());
    }
    
    public static void loadCRSRelatedLibFiles(String oracleHomePath) {
        // Example: /u01/oh in next-gen mode gives /u01/oh/modules/srvmasm.jar; otherwise
        // /u01/oh/jlib/srvmasm.jar.
        String jlibLoc = oracleHomePath + File.separator + (OPatchEnv.isNextGen() ? "modules" : "jlib");

        String srvmasm = jlibLoc + File.separator + "srvmasm.jar";
        String srvmhas = jlibLoc + File.separator + "srvmhas.jar";
        String netcfg = jlibLoc + File.separator + "netcfg.jar";

        // The jars are loaded before java.class.path is extended, so if any load throws, the
        // property is left unchanged.
        try {
            OPatchSessionHelper.loadExternalLibFile(srvmasm);
            OPatchSessionHelper.loadExternalLibFile(srvmhas);
            OPatchSessionHelper.loadExternalLibFile(netcfg);

            String classpath = System.getProperty("java.class.path");
            if (OPatchEnv.isWindows()) {
                classpath = classpath + ";" + srvmasm;
                classpath = classpath + ";" + srvmhas;
                classpath = classpath + ";" + netcfg;
            } else {
                classpath = classpath + ":" + srvmasm;
                classpath = classpath + ":" + srvmhas;
                classpath = classpath + ":" + netcfg;
            }
            System.setProperty("java.class.path", classpath);
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e);
            throw re;
        }
    }

    public static void runLibraryRegeneration(PatchObject patchObject,
                                              String oracleHomePath, boolean isAutoRollback) {
        // Regeneration runs only in next-gen mode when next-gen upgrade patching is not supported;
        // otherwise this is a no-op.
        if (!(OPatchEnv.isNextGen() && !IPMUtil.isNextGenUpgradePatchingSupported())) {
            return;
        }

        String sessionName = "";
        // A patch that does not ask for regeneration is deferred unless this is an auto rollback;
        // the batch overload below handles deferred patches.
        if (!patchObject.shouldInvokeRegenerateLibrary() && !isAutoRollback) {
            sessionName = OPatchEnv.getSessionName();
            StringBuffer ts = new StringBuffer("In ");
            ts.append("session " + sessionName  + ": ");
            ts.append("library regeneration for patch " + patchObject.getPatchID() +
                " is delayed. It will be done in the end.");
            OLogger.logTime(ts);

            return;
        } else {

            StringBuffer ts = new StringBuffer("Start ");
            ts.append("regenerating library files at ");
            OLogger.logTime(ts);
            sessionName = OPatchEnv.getSessionName();
            RegenerateLib rLib;

            // In the apply session the deferred ARB patches are regenerated together with the
            // current one, which is placed last; with 2 ARB patches the array has 3 entries.
            if (null != sessionName && sessionName.equals("apply")) {
                PatchObject[] arbPatches = OPatchEnv.getArbPatchObjectsForRLib();
                PatchObject[] mergedPatches = new PatchObject[arbPatches.length + 1];
                ts = new StringBuffer("Patches proceed for library regeneration checking ");
                ts.append("from ");
                ts.append("apply");
                ts.append(" session are");
                ts.append("\n[");
                for (int i = 0; i < arbPatches.length; i++) {
                    mergedPatches[i] = arbPatches[i];
                    ts.append(mergedPatches[i].getPatchID() + ", ");
                }
                mergedPatches[arbPatches.length] = patchObject;
                ts.append(mergedPatches[arbPatches.length].getPatchID() + ", ");
                ts.append("]");
                OLogger.logTime(ts);

                rLib = new RegenerateLib(mergedPatches, oracleHomePath);
            } else {

                ts = new StringBuffer("Patches proceed for library regeneration checking ");
                ts.append("from ");
                ts.append("rollback");
                ts.append(" session are");
                ts.append("\n[");

                rLib = new RegenerateLib(patchObject, oracleHomePath);
                ts.append(patchObject.getPatchID() + ", ");
                ts.append("]");
                OLogger.logTime(ts);
            }

            try {
                rLib.regenerate();
            } catch (Throwable t) {
                ts = new StringBuffer(t.getMessage());
                OLogger.logTime(ts);
                OLogger.printStackTrace(t);
                // Any Throwable, including errors, is rethrown as a RuntimeException that keeps
                // the message, the cause and the original trace.
                RuntimeException re = new RuntimeException(t.getMessage(), t);
                re.setStackTrace(t.getStackTrace());
                throw re;
            }

            ts = new StringBuffer("Finish ");
            ts.append("regenerating library files at ");
            OLogger.logTime(ts);
        }
    }

    public static void runLibraryRegeneration(PatchObject[] patchObjects,
                                              String oracleHomePath) {
        // This is the same gate as the single-patch overload, but with no deferral check: every
        // given patch is regenerated in one pass.
        if (!(OPatchEnv.isNextGen() && !IPMUtil.isNextGenUpgradePatchingSupported())) {
            return;
        }

        StringBuffer ts = new StringBuffer("Start ");
        ts.append("the delayed library regeneration at ");
        OLogger.logTime(ts);

        ts = new StringBuffer("Patches proceed for library regeneration checking ");
        ts.append("from ");
        ts.append("napply/nrollback");
        ts.append(" session are");

        ts.append("\n[");
        for (int i = 0; i < patchObjects.length; i++) {
            ts.append(patchObjects[i].getPatchID() + ", ");
        }
        ts.append("]");
        OLogger.logTime(ts);

        RegenerateLib rLib = new RegenerateLib(patchObjects, oracleHomePath);

        try {
            rLib.regenerate();
        } catch (Throwable t) {
            ts = new StringBuffer(t.getMessage());
            OLogger.logTime(ts);
            OLogger.printStackTrace(t);
            RuntimeException re = new RuntimeException(t.getMessage(), t);
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        ts = new StringBuffer("Finish ");
        ts.append("the delayed library regeneration at ");
        OLogger.logTime(ts);
    }

    public static void setupRLibBackupDir(String oracleHomePath, String cookedPatchID) {
        String patchStorageDir = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                                                                        cookedPatchID);
        StringBuilder sb = new StringBuilder(patchStorageDir);
        sb.append(File.separator);
        // Example: storage dir /s/123 gives /s/123/library_backup.
        sb.append("library_backup");

        OPatchEnv.setRLibBackupDir(sb.toString());
    }

    public static boolean CanWrite(String oracleHomePath, File dst) {
        IIPMReadServices readServices = null;
        try {
            readServices = PrereqSession.getReadServices(oracleHomePath);
        } catch (Throwable t) {
            OLogger.printlnOnLog("Throwable occured: " + t.getMessage());
            RuntimeException rt = new RuntimeException("Error in Load IIPMReadServices.");
            rt.setStackTrace(t.getStackTrace());
            throw rt;
        }
        int platformID;
        try {
            // If the ARU id cannot be read it becomes 0, which takes the plain canWrite path
            // below.
            platformID = PatchObjectUtil.getARU_ID(oracleHomePath, readServices);
        } catch (Throwable t) {
            // unable to get the ARU id, default to 0
            platformID = 0;
        }

        // only the HP platforms need the special write check
        if (platformID != 59) {
            if (platformID != 2) {
                if (platformID != 278) {
                    if (platformID != 197) {
                        return dst.canWrite();
                    }
                }
            }
        }

        boolean canWrite = false;

        // For the four listed ids, write access is granted if either the OUIReplacer check or
        // File.canWrite succeeds.
        if (OUIReplacer.canWriteForHpPlatform(dst.getAbsolutePath())) {
            canWrite = true;
        }

        if (canWrite == false) {
            canWrite = dst.canWrite();
        }

        return canWrite;
    }

    public static class LocalInfo {
        private IIPMReadServices readServices;
        private PatchObject patchObject;
        private Boolean needRollback;
        private Rac.RacType racType;
        private RacProcessor.MinDowntimeNodeSelection selects;

        private LocalInfo() {}

        public LocalInfo(IIPMReadServices rs, PatchObject po, boolean nRb, Rac.RacType rt,
                         RacProcessor.MinDowntimeNodeSelection sel) {
            this.readServices = rs;
            this.patchObject = po;
            this.needRollback = nRb;
            this.racType = rt;
            this.selects = sel;
        }

        protected IIPMReadServices getReadServices() {
            return this.readServices;
        }

        protected PatchObject getPatchObject() {
            return this.patchObject;
        }

        /**
         * The public constructor boxes a primitive, so this is never null unless the private
         * no-arg constructor was used.
         */
        protected Boolean getNeedRollbac() {
            return this.needRollback;
        }

        protected Rac.RacType getRacType() {
            return this.racType;
        }

        protected RacProcessor.MinDowntimeNodeSelection getSelection() {
            return this.selects;
        }
    }

    private static boolean isCASReportSDK() {
        return OPatchEnv.isReport() && OPatchEnv.isCASFlow() &&
                OPatchEnv.isOPatchSDKMode() && OUSession.isPhaseOneReport();
    }
    /**
     * Determine if the patches for rollbackPatch are applied in correct order.
     * @param pObjs the patches in rollback order
     * @return false if a later patch overlays or is a superset of an earlier one
     */
    public static boolean validateRollbackOrder(PatchObject[] pObjs) {
        boolean isCorrect = true;
        // Each patch is compared with every patch before it; an empty or one-element array gives
        // true. The break ends only the inner loop, which does not change the result.
        for (int i = pObjs.length - 1; i > 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                if (pObjs[i].isOverlay(pObjs[j].getPatchID()) ||
                        pObjs[i].isSuperset(pObjs[j])) {
                    isCorrect = false;
                    break;
                }
            }
        }
        return isCorrect;
    }

    public static boolean checkIsEsysPatch(String patchLoc) {

       boolean isConsoleOutputDisabled = OLogger.isConsoleOutputDisabled();

       boolean hasBundle = false;
        File f = new File(patchLoc);
        // An existing plain file is never an engineered-system patch; a missing path falls through
        // and list() returns null.
        if ((f != null && f.exists() && !f.isDirectory())) {
            return false;
        }

        String[] entries = f.list();
        if (entries == null) {
            return false;
        }

        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            // This is a substring match, so any entry name containing bundle.xml counts.
            if (entry.indexOf("bundle.xml") != -1) {
                hasBundle = true;
            }
        }

        if (hasBundle) {
            try {
                // Console output is muted around the factory call only if it was on, so the
                // caller's setting is restored in finally.
                if(!isConsoleOutputDisabled)
                   OLogger.disableConsoleOutput(true);
                PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLoc);
                if (pv.getPatchType() != PatchType.ENGSYSTEM) {
                    return false;
                }
                return true;
            } catch (PatchPackageException e) {
                // ignored; treated as not an engineered system patch
            } catch (InvalidPatchPackageException e) {
                return false;
            } finally {
                if(!isConsoleOutputDisabled)
                   OLogger.enableConsoleOutput(true);
            }
        }
        return false;
    }

    public static boolean checkApplyHasCompositePatch(String oracleHomePath) {

        try {
            OneOffEntry[] patchesToApply = OPatchUtilHelper.getPatchesToApply(oracleHomePath,
                                                                              OPatchEnv.getNApplySessionName());
            for (OneOffEntry patchToApply: patchesToApply) {
                if (patchToApply.getIsComposite()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Only the message and the trace are kept; the original exception is not attached as
            // the cause.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        return false;
    }
}
