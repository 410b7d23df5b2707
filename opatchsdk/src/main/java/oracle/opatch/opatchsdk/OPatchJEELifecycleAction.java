/*
 * Binds a WebLogic server, its domain and its node manager to a cloned config instance, and
 * registers the domain and managed server in the shared config context from OPatchFATarget. The
 * constructor runs that binding, so it must succeed before doPrereq, start or stop can work. Those
 * three methods share one sequence: check the binding, open a log file named after the operation,
 * server and domain, lock the Oracle home, get an FMW client built from constructMap, and call the
 * client. Their finally blocks unlock the home, close the log, record the outcome and close the
 * client. Each failure is recorded as a failed step and rethrown with the root cause's message.
 */
package oracle.opatch.opatchsdk;

import java.util.HashMap;
import java.util.Map;

import model.fafmw.NodeManager;
import model.fafmw.WLAdminServer;
import model.fafmw.WLDomain;
import model.fafmw.WLServer;

import oracle.opatch.FMWClientFactory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.fmwclient.FMWClient;
import oracle.opatch.opatchlogger.OLogger;

/**
 * <code><b> OPatchJEELifecycleAction </b></code>
 *
 * Describes an action in the provided JEE domain. The corresponding action is
 * either start or stop of target. The operating oracle home is
 * obtained from the OPatch Fusion Application target object.
 *
 * The JEE container operations of the specified target are limited
 * to oracle weblogic server targets.
 */

public class OPatchJEELifecycleAction extends OPatchFAAutomationAction {

    /**
     * Server object representing the target part of the life cycle action.
     *
     */
    private WLServer server = null;

    /**
     * Domain information hosting the target part of the life cycle action.
     *
     */
    private WLDomain domainInfo = null;

    /**
     * Node Manager representing the host machine of the target part of the life cycle action.
     *
     */
    private NodeManager nm = null;


    /**
     * Client object
     */
    private FMWClient client;

    /**
     * avoid closing connection
     */
    private boolean noCloseConnection = false;

    /**
     * Public constructor
     *
     * @param instance - OPatch Fusion Application configuration Instance.
     * @param server - Weblogic Server target residing within domain
     * @param domainInfo - Weblogic Domain information hosting the target
     * @param nm - Node Manager representing the host machine
     * @throws OPatchException - API throws in case of invocation failures
     *                           and when an internal exception occurs.
     */
    public OPatchJEELifecycleAction(OPatchFAClonedConfigInstance instance, WLServer server,
                                    WLDomain domainInfo, NodeManager nm)
            throws OPatchException {
        // All validation happens in bindToClone, so a rejected binding throws out of the
        // constructor and no instance is returned.
        bindToClone(instance, domainInfo, nm, server);

    }

    /**
     * Get the targeted server name.
     *
     * @return  - String
     */
    public String getTargetName() {
        // With no server bound this returns an empty string rather than null, so log file names
        // and toString still build. A missing server name leaves an empty segment, as in
        // "Prereq_Server__dom1".
        if (server == null) {
            return "";
        }
        return server.getName();
    }

    /**
     * Get the targeted domain information.
     *
     * @return  - WLDomain
     */
    public WLDomain getBoundDomain() {
        return domainInfo;
    }

    /**
     * Get the targeted Weblogic Server.
     *
     * @return  - WLServer
     */
    protected WLServer getBoundServer() {
        return server;
    }

    /**
     * Constructs the environment map that is passed in while
     * constructing the client object thro factory API.
     */
    @Override
    protected Map constructMap()  {

        // Reads credentials from the bound domain's admin server and from the node manager, so it
        // needs domainInfo and nm set by bindToClone. A null admin password or node manager
        // password fails at toCharArray.
        Map env = new HashMap();

        WLAdminServer adminServer = domainInfo.getWLAdminServer();
        String adminURL = adminServer.getURL();
        int adminPort = adminServer.getPort();
        String admP = adminServer.getPassword();
        String admUN = adminServer.getUserName();
        String nmUserName = nm.getUsername();
        String nmPassword = nm.getPassword();


        env.put("OPatch.ORACLE_HOME", getOracleHome());
        env.put("OPatch.COMMON_COMPONENTS_HOME", getCommonComponentsHome());

        env.put("AdminServerURL", adminURL + ":" + (new Integer(adminPort)).toString());
        // Both passwords go into the map as char arrays under "ASP" and "NMP", while user names
        // stay as Strings.
        env.put("ASP", admP.toCharArray());
        env.put("AdminUser", admUN);
        env.put("NodeManagerUser", nmUserName);
        env.put("NMP", nmPassword.toCharArray());
        return env;
    }


    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer("[JEE Life Cycle Action:");
        buff.append("Server Name  = " + getTargetName() + "]");
        return buff.toString();
    }


    /*
    * bindToClone- Binds the system model objects to the config instance object including the dependency.
    *
    * @param faInstance - OPatch FA cloned config instance.
    */
    protected void bindToClone(OPatchFAClonedConfigInstance faInstance, WLDomain domainInfo, NodeManager nm, WLServer server) throws OPatchException {
        // A null instance is rejected before any sanity check, because each check needs an
        // instance to compare against.
        if (faInstance == null) {
            throw new OPatchException("Please provide a non-null <OPatchFAClonedConfigInstance> object.");
        }
        // Check the call parameters for sanity w.r.t. the cloned config instance provided.
        if (!(OPatchUtils.checkFAObjectSanity(faInstance, domainInfo) &&
                OPatchUtils.checkFAObjectSanity(faInstance, nm) && OPatchUtils.checkFAObjectSanity(faInstance, server))) {
            // All three model objects must pass checkFAObjectSanity against the instance. If any
            // one fails, the whole binding is rejected before a field or flag is set, so no
            // partial binding remains.
            throw new OPatchException("The system model object could not be binded to cloned config instances.");

        }
        // Will allow the binding; the action works on the Oracle Home of the SDK's context.
        setBoundToConfigInstance(true);
        // The Oracle home comes from OPatchEnv, the SDK's own environment, not from the config
        // instance.
        setOracleHomePath(OPatchEnv.getOracleHome());
        this.domainInfo = domainInfo;
        this.nm = nm;
        this.server = server;

        // The domain is registered in the context returned by OPatchFATarget. When that is null, a
        // new context is created here and used for the registration.
        OPatchFAConfigContext con = OPatchFATarget.getConfigContext();
        if (con == null) {
            con = new OPatchFAConfigContext();
        }
        // Register the domain and the managed server in the config context.
        con.addConfigWLDomain(domainInfo);
        // The domain wrapper is looked up after being added, and the managed server is attached
        // only when a wrapper is found.
        OPatchConfigWLDomain domWrap = con.getWLDomain(domainInfo);
        if (domWrap != null) {
            domWrap.addManagedServer(server);
        }

    }


    /**
     * Do a prerequisite capability check to see if the artifact can be applied on to the
     * predefined target.
     *
     * @param   operation  - defined as an element in the patch metadata.
     *                       Refer to <code>OPatchFAOperation</code> for details
     * @throws OPatchException  - throws when an internal exception occurs. Refer
     *                            log file for details
     */

    protected void doPrereq(OPatchFAOperation operation)
            throws OPatchException {
        // Runs the prerequisite check for PREREQ_JEE_LIFECYCLE only. Any failure ends as one
        // OPatchException thrown after cleanup, and the failed step shows which check stopped it.
        OPatchStepOperation failedStep = null;
        // Clears any failed step left by an earlier run, so updatePrereq and callers see only this
        // run's outcome.
        setFailedPrereqStep(null);
        FMWClient client = null;
        String oracleHomePath = getOracleHome();
        getWrapperPatch();
        String logFile = "";
        // Resets the log path to empty first, so a failed log initialisation does not leave an
        // older path reported for this action.
        setLogFile(logFile);
        OPatchException oe = null;

        try {

            // Check if the artifact is bined to required
            // end point instances from Cloned Configuration instance.
            if (!isArtifactBoundtoConfigInstance()) {
                String errorMsg = "Please bind the FA config instance object to the artifact using bindToClone() API.";
                String stepMsg = "Check if artifact is bound to required end point instances from Cloned Configuration instance.";
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_BIND_TO_CLONE_ARTIFACT,
                                                        stepMsg, errorMsg,
                                                        null);
                // Every check records its failed step before throwing. The outer catch only
                // rebuilds the message, so the step is what identifies the failing check.
                setFailedPrereqStep(failedStep);
                throw new OPatchException(errorMsg);
            }


            String domainName = "";
            if (domainInfo != null) {
                // domainName stays empty when no domain is bound, and it only feeds the log file
                // name.
                domainName = OPatchUtils.norm(domainInfo.getName());
            }
            try {
                // The log name joins the operation, server and domain, so server "ms1" in domain
                // "dom1" gives "Prereq_Server_ms1_dom1".
                logFile =
                        OPatchUtils.initLogFile(oracleHomePath, OPatchFATarget.getLifeCycleTimeStamp(),
                                                "Prereq_Server" + "_" +
                                                getTargetName() + "_" + domainName,
                                                this.getDisplayLogFile());
                // Store the log file path in the objects for future use during runtime.
                setLogFile(logFile);
            } catch (Throwable t) {
                String stepMsg = "Check if log file is created properly for the operation.";
                String errorMsg = t.getMessage();
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_INIT_LOG_FILE,
                                                        stepMsg, errorMsg,
                                                        new RuntimeException(t));
                setFailedPrereqStep(failedStep);
                // Rethrows the original Throwable. The outer catch then reduces it to its root
                // cause.
                throw t;
            }

            // To prevent continuing the operation when
            // user should not run OPatch at this point in time..
            try {
                // The lock is held until the finally block unlocks the home, whether the prereq
                // succeeds or fails.
                OPatchUtils.lockHome(oracleHomePath);
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to lock the Oracle Home " + "\"" + oracleHomePath + "\"";
                String stepMsg =
                    "Check if OPatch can lock the Oracle Home " + "\"" + oracleHomePath + "\"";
                // Copies the message and stack trace into a new RuntimeException instead of
                // chaining the cause, and that exception becomes part of the failed step.
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_LOCK_HOME, stepMsg,
                                                        errorMsg, re);
                setFailedPrereqStep(failedStep);
                throw t;
            }

            try {
                // The client is kept both locally and in the field, so getClient can return it
                // after doPrereq while the finally block works on the local copy.
                client = FMWClientFactory.getClient(this, constructMap(), null);
                this.client = client;
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to get the FMW client for artifact execution (Internal OPatch issue)";
                String stepMsg =
                    "Check if OPatch can get the client for artifact execution";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_CLIENT,
                                                        stepMsg, errorMsg, re);
                setFailedPrereqStep(failedStep);
                throw t;
            }

            //
            // All the checks done lets do the real work..
            //
            try {
                //Does not support any operations other than PREREQ_JEE_LIFECYCLE
                if (operation == OPatchFAOperation.PREREQ_JEE_LIFECYCLE) {
                    // Only PREREQ_JEE_LIFECYCLE reaches the client. Any other operation records
                    // CHECK_OPERATION_SUPPORTED, logs it and throws.
                    client.prereq();
                } else {
                    String errorMsg =
                        "OPatch does not support the operation " +
                        "\"" + operation.toString() + "\"" + " for this artifact.";
                    String stepMsg =
                        "Check if operation " + "\"" + operation.toString() + "\"" +
                        " is supported.";
                    failedStep =
                            OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_OPERATION_SUPPORTED,
                                                            stepMsg,
                                                            errorMsg, null);
                    setFailedPrereqStep(failedStep);
                    OLogger.justlog(OLogger.INFO, failedStep.toString());
                    throw new OPatchException(errorMsg);
                }
            } catch (Throwable t) {
                // Adds a prefix to the message and copies the stack trace, then the outer catch
                // processes this exception like any other failure.
                OPatchException re =
                    new OPatchException("OPatch fails in prereq on the artifact. " +
                                        t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }

        } catch (Throwable e) {
            // Follows getCause to the innermost throwable and keeps only its message and stack
            // trace. For an exception caused by an IOException with message "m", the thrown
            // OPatchException says "m".
            Throwable t = e;
            while (t.getCause() != null) {
                t = t.getCause();
            }
            OPatchException re = new OPatchException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            oe = re;
        } finally {

            // updatePrereq runs on every path, including when client is still null because the
            // failure came before the client was created.
            OPatchUtils.updatePrereq(client, this);

            //To unlock the OH for other opatch processes..
            try {
                // An empty path skips unlocking. An unlock failure is only recorded as a closing
                // step and logged, so it cannot replace the exception thrown below.
                if (!oracleHomePath.equals("")) {
                    OPatchUtils.unlockHome(oracleHomePath);
                }
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to unlock the Oracle Home " + "\"" + oracleHomePath + "\"";
                String stepMsg =
                    "Check if OPatch can unlock the Oracle Home.";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_UNLOCK_HOME, stepMsg,
                                                        errorMsg, re);
                setFailedClosingStep(failedStep);
                OLogger.justlog(OLogger.INFO, failedStep.toString());
            }

            OPatchUtils.closeLogFile();

            // When setNoCloseConnection(true) was called, the client is left open so a caller can
            // keep using it through getClient.
            if (!noCloseConnection && client != null) {
                client.close();
            }

            // If there was an exception during prereq, this needs to be raised to the client so that they are explicitly aware of the failure.
            if (oe != null) {
                // The stored failure is thrown only after unlocking, closing the log and closing
                // the client, so cleanup always runs first.
                throw oe;
            }

        }
    }

    /**
     * Internal API. Please don't call.
     *
     * @return - FMWClient
     */
    protected FMWClient getClient() {
        // Only doPrereq assigns this field. start and stop keep their clients in locals, so this
        // returns null or the client from the last doPrereq.
        return client;
    }

    /**
     * Internal API. Please don't call.
     *
     * @param noClose - flag of avoid closing connection
     */
    protected void setNoCloseConnection(boolean noClose) {
        // Affects only doPrereq's finally block. start and stop always close their own client.
        noCloseConnection = noClose;
    }

    /**
     * Starts the bound server through the FMW client and follows the same checks as doPrereq. It
     * differs in its exceptions and in writing execution and config logs after a run that passes
     * its prerequisites.
     */
    protected void start()
            throws OPatchStartException {
        FMWClient client = null;
        OPatchStartException os = null;
        // Tracks whether updatePrereq has already run, so the catch block calls it only on paths
        // that had not reached it.
        boolean updatePrereqFailure = false;
        OPatchStepOperation failedStep = null;
        // Both the failed prereq step and the failed closing step are cleared. This lets the
        // finally block tell a failure in this run apart from one left by an earlier run.
        setFailedPrereqStep(null);
        setFailedClosingStep(null);
        // Stays empty until the binding check passes. A binding failure therefore skips unlocking
        // a home that was never locked.
        String oracleHomePath = "";
        String logFile = "";

        try {
            // Check if the artifact is bound to required
            // end point instances from Cloned Configuration instance.
            if (!isArtifactBoundtoConfigInstance()) {
                String errorMsg = "Please bind the FA config instance object to the artifact using bindToClone() API.";
                String stepMsg = "Check if artifact is bound to required end point instances from Cloned Configuration instance.";
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_BIND_TO_CLONE_ARTIFACT,
                                                        stepMsg, errorMsg,
                                                        null);
                setFailedPrereqStep(failedStep);
                throw new OPatchStartException(errorMsg);
            }

            oracleHomePath = getOracleHome();
            String domainName = "";
            if (domainInfo != null) {
                domainName = OPatchUtils.norm(domainInfo.getName());
            }
            try {
                logFile =
                        OPatchUtils.initLogFile(oracleHomePath, OPatchFATarget.getLifeCycleTimeStamp(),
                                                "Start_Server" + "_" +
                                                getTargetName() + "_" + domainName,
                                                this.getDisplayLogFile());
                setLogFile(logFile);
            } catch (Throwable t) {
                String stepMsg = "Check if log file is created properly for the operation.";
                String errorMsg = t.getMessage();
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_INIT_LOG_FILE,
                                                        stepMsg, errorMsg,
                                                        new RuntimeException(t));
                setFailedPrereqStep(failedStep);
                throw t;
            }
            // To prevent continuing the operation when
            // user should not run OPatch at this point in time..
            try {
                OPatchUtils.lockHome(oracleHomePath);
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to lock the Oracle Home " + "\"" + oracleHomePath +
                    "\"";
                String stepMsg =
                    "Check if OPatch can lock the Oracle Home " + "\"" + oracleHomePath +
                    "\"";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_LOCK_HOME, stepMsg,
                                                        errorMsg, re);
                setFailedPrereqStep(failedStep);
                throw t;
            }
            //Operation is supported
            try {
                client = FMWClientFactory.getClient(this, constructMap(), null);
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to get the FMW client for artifact execution (Internal OPatch issue)";
                String stepMsg =
                    "Check if OPatch can get the client for artifact execution";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_CLIENT,
                                                        stepMsg, errorMsg, re);
                setFailedPrereqStep(failedStep);
                throw t;
            }
            //All the prerequisite checks passed successfully.. Lets start..
            client.start();
            // If updatePrereq leaves a failed prereq step after the start, the run is treated as a
            // failure even though client.start returned.
            OPatchUtils.updatePrereq(client, this);
            updatePrereqFailure = true;
            OPatchStepOperation prereqStep = this.getFailedPrereqStep();
            if (prereqStep != null) {
                throw new OPatchStartException("OPatch failed in prerequisite checks prior to start operation.");
            }

        } catch (Throwable e) {
            Throwable t = e;
            // On failure, updatePrereq still runs once, possibly with a null client, before the
            // root cause is extracted.
            if (!updatePrereqFailure) {
                OPatchUtils.updatePrereq(client, this);
                updatePrereqFailure = true;
            }
            while (t.getCause() != null) {
                t = t.getCause();
            }
            OPatchStartException re = new OPatchStartException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            os = re;
        } finally {
            try {
                if (!oracleHomePath.equals("")) {
                    OPatchUtils.unlockHome(oracleHomePath);
                }
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to unlock the Oracle Home " + "\"" + oracleHomePath +
                    "\"";
                String stepMsg =
                    "Check if OPatch can unlock the Oracle Home.";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_UNLOCK_HOME, stepMsg,
                                                        errorMsg, re);
                setFailedClosingStep(failedStep);
            }
            //Close the log file.
            OPatchUtils.closeLogFile();


            // Any failed prereq step, whether from a check or from updatePrereq, routes to an
            // early exit. That exit closes the client and rethrows without writing the execution
            // or config context.
            OPatchStepOperation prereqStep = this.getFailedPrereqStep();

            if (prereqStep != null) {
                if (client != null) {
                    client.close();
                }
                if (os != null) {
                    throw os;
                }
                return;
            }
            OPatchUtils.updateExecutionContext(client, this,
                                               OPatchFAOperation.JEE_SERVER_START);
            // execLog and configLog are inherited fields. Each is passed to the setter before
            // logging and read back afterwards, so the field holds the path produced by the
            // logging call.
            setExecLogFile(execLog);
            OPatchUtils.logExecutionContext(oracleHomePath, this.getOperatingFAContext(),
                                            OPatchFATarget.getLifeCycleTimeStamp(),
                                            this);
            execLog = getExecLogFile();
            boolean failure = false;
            if (os != null) {
                failure = true;
            }
            // true marks this as a start. The failure flag is true only when an exception was
            // captured, which happens when start or post-start processing failed after the
            // prerequisites passed.
            OPatchUtils.updateConfig(this.domainInfo, this.server, true, failure);
            setConfigLogFile(configLog);
            OPatchUtils.logConfigContext(oracleHomePath, OPatchFATarget.getConfigContext(),
                                         OPatchFATarget.getLifeCycleTimeStamp(), this);
            configLog = getConfigLogFile();
            if (client != null) {
                client.close();
            }

            // Rethrown only after both contexts are logged and the client is closed.
            if (os != null) {
                throw os;
            }

        }


    }

    /**
     * Mirrors start step for step. It differs only in calling client.stop, naming the log
     * "Stop_Server", recording JEE_SERVER_STOP and passing false to updateConfig.
     */
    protected void stop()
            throws OPatchStopException {

        FMWClient client = null;
        OPatchStopException os = null;

        // Same one-time guard as in start, so updatePrereq runs exactly once whether or not the
        // stop succeeds.
        boolean updatePrereqFailure = false;
        OPatchStepOperation failedStep = null;
        setFailedPrereqStep(null);
        setFailedClosingStep(null);
        String oracleHomePath = "";
        String logFile = "";

        try {
            // Check if the artifact is bound to required
            // end point instances from Cloned Configuration instance.
            if (!isArtifactBoundtoConfigInstance()) {
                String errorMsg = "Please bind the FA config instance object to the artifact using bindToClone() API.";
                String stepMsg = "Check if artifact is bound to required end point instances from Cloned Configuration instance.";
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_BIND_TO_CLONE_ARTIFACT,
                                                        stepMsg, errorMsg,
                                                        null);
                setFailedPrereqStep(failedStep);
                throw new OPatchStopException(errorMsg);
            }


            // Read only after the binding check, so a binding failure leaves the path empty and
            // the finally block skips unlocking.
            oracleHomePath = getOracleHome();
            String domainName = "";
            if (domainInfo != null) {
                domainName = OPatchUtils.norm(domainInfo.getName());
            }
            try {
                logFile =
                        OPatchUtils.initLogFile(oracleHomePath, OPatchFATarget.getLifeCycleTimeStamp(),
                                                "Stop_Server" + "_" +
                                                getTargetName() + "_" + domainName,
                                                getDisplayLogFile());

                //Store the log file path in the objects for future use during runtime.
                setLogFile(logFile);
            } catch (Throwable t) {
                String stepMsg = "Check if log file is created properly for the operation.";
                String errorMsg = t.getMessage();
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_INIT_LOG_FILE,
                                                        stepMsg, errorMsg,
                                                        new RuntimeException(t));
                setFailedPrereqStep(failedStep);
                throw t;
            }


            // To prevent continuing the operation when
            // user should not run OPatch at this point in time..
            try {
                OPatchUtils.lockHome(oracleHomePath);
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to lock the Oracle Home " + "\"" + oracleHomePath +
                    "\"";
                String stepMsg =
                    "Check if OPatch can lock the Oracle Home " + "\"" + oracleHomePath +
                    "\"";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_LOCK_HOME, stepMsg,
                                                        errorMsg, re);
                setFailedPrereqStep(failedStep);
                throw t;
            }

            //Operation is supported
            try {
                client = FMWClientFactory.getClient(this, constructMap(), null);
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to get the FMW client for artifact execution (Internal OPatch issue)";
                String stepMsg =
                    "Check if OPatch can get the client for artifact execution";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_CLIENT,
                                                        stepMsg, errorMsg, re);
                setFailedPrereqStep(failedStep);
                throw t;
            }

            //All the prerequisite checks passed successfully.. Lets stop..
            client.stop();

            // Prerequisite state is re-evaluated after the stop, and a failed step set here turns
            // a returned stop into an OPatchStopException.
            OPatchUtils.updatePrereq(client, this);
            updatePrereqFailure = true;
            OPatchStepOperation prereqStep = this.getFailedPrereqStep();
            if (prereqStep != null) {
                throw new OPatchStopException("OPatch failed in prerequisite checks prior to stop operation.");
            }

        } catch (Throwable e) {
            Throwable t = e;
            if (!updatePrereqFailure) {
                OPatchUtils.updatePrereq(client, this);
                updatePrereqFailure = true;
            }
            while (t.getCause() != null) {
                t = t.getCause();
            }
            OPatchStopException re = new OPatchStopException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            os = re;
        } finally {
            //To unlock the OH for other opatch processes..
            try {
                if (!oracleHomePath.equals("")) {
                    OPatchUtils.unlockHome(oracleHomePath);
                }
            } catch (Throwable t) {
                String errorMsg =
                    "OPatch failed to unlock the Oracle Home " + "\"" + oracleHomePath +
                    "\"";
                String stepMsg =
                    "Check if OPatch can unlock the Oracle Home.";
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                failedStep =
                        OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_UNLOCK_HOME, stepMsg,
                                                        errorMsg, re);
                setFailedClosingStep(failedStep);
            }
            //Close the log file.
            OPatchUtils.closeLogFile();


            // A failed prereq step skips the execution and config updates, closes the client and
            // rethrows.
            OPatchStepOperation prereqStep = this.getFailedPrereqStep();

            if (prereqStep != null) {
                //Incase it fails in prereq.. close the connection..
                if (client != null) {
                    client.close();
                }
                if (os != null) {
                    throw os;
                }
                return;
            }

            OPatchUtils.updateExecutionContext(client, this,
                                               OPatchFAOperation.JEE_SERVER_STOP);
            setExecLogFile(execLog);
            OPatchUtils.logExecutionContext(oracleHomePath, this.getOperatingFAContext(),
                                            OPatchFATarget.getLifeCycleTimeStamp(),
                                            this);
            execLog = getExecLogFile();
            boolean failure = false;
            if (os != null) {
                failure = true;
            }

            // false marks a stop for updateConfig, paired with the failure flag from the captured
            // exception.
            OPatchUtils.updateConfig(this.domainInfo, this.server, false, failure);
            setConfigLogFile(configLog);
            OPatchUtils.logConfigContext(oracleHomePath, OPatchFATarget.getConfigContext(),
                                         OPatchFATarget.getLifeCycleTimeStamp(), this);
            configLog = getConfigLogFile();

            if (client != null) {
                client.close();
            }

            if (os != null) {
                throw os;
            }

        }


    }
}
