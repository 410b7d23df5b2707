package oracle.opatch.opatchsdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.patchverbs.AutomationElement;

/**
 * An FA/FMW automation action of a patch: a deploy of an artifact or a life
 * cycle operation of a server. It knows the Oracle Home and the patch it
 * comes from, the answers to the interview of the patch, the FA context it
 * operates on, and keeps the failed steps and the log files of its last
 * operation.
 */
public class OPatchFAAutomationAction extends OPatchAutomationAction implements Cloneable
{
    /**
     * Defaults are empty strings, not null, so constructMap puts "" when no home was set.
     */
    private String oracleHomePath = "";

    private String commonComponentsHome = "";

    private OPatchPatch wrapperPatch = null;

    private boolean dryRun = false;

    /**
     * Never null: the setter turns null into an empty array, which getInterviewProperties and
     * clone rely on.
     */
    private OPatchInterviewAction[] interviewList = new OPatchInterviewAction[0];

    private OPatchFATarget operatingFAContext = null;

    private boolean boundToConfigInstance = false;

    private boolean displayLogFile = true;

    private String logFile = "";

    /**
     * Reset to null at the start of each doPrereq, so a non-null value belongs to the last call.
     */
    private OPatchStepOperation failedPrereqStep = null;

    private OPatchStepOperation failedClosingStep = null;

    /** Execution log file of the last operation */
    protected String execLog = "";

    /** Configuration log file of the last operation */
    protected String configLog = "";

    protected OPatchFAAutomationAction()
    {
    }

    protected OPatchFAAutomationAction(AutomationElement auto_el)
    {
        super(auto_el);
    }

    public String getOracleHome()
    {
        return oracleHomePath;
    }

    protected void setOracleHomePath(String oracleHomePath)
    {
        this.oracleHomePath = oracleHomePath;
    }

    public String getCommonComponentsHome()
    {
        return commonComponentsHome;
    }

    protected void setCommonComponentsHome(String commonComponentsHome)
    {
        this.commonComponentsHome = commonComponentsHome;
    }

    public OPatchPatch getWrapperPatch()
    {
        return wrapperPatch;
    }

    protected void setWrapperPatch(OPatchPatch wrapperPatch)
    {
        this.wrapperPatch = wrapperPatch;
    }

    public boolean isDryRun()
    {
        return dryRun;
    }

    protected void setDryRun(boolean dryRun)
    {
        this.dryRun = dryRun;
    }

    public OPatchInterviewAction[] getInterviewElements()
    {
        return interviewList;
    }

    protected void setInterviewList(OPatchInterviewAction[] interviewList)
    {
        this.interviewList = (interviewList == null) ? new OPatchInterviewAction[0]
                                                     : interviewList;
    }

    /**
     * The interview answers as key/value pairs. Keys without a value are left
     * out.
     */
    protected Properties getInterviewProperties()
    {
        Properties p = new Properties();
        for (int i = 0; i < interviewList.length; i++)
        {
            // Entries without a key are skipped, since Properties rejects null keys.
            if (interviewList[i] == null || interviewList[i].getKey() == null)
            {
                continue;
            }
            // The default value serves as the answer; a null one is left out because Properties
            // cannot hold null values.
            String value = interviewList[i].getDefaultValue();
            if (value != null)
            {
                p.setProperty(interviewList[i].getKey(), value);
            }
        }
        return p;
    }

    public OPatchFATarget getOperatingFAContext()
    {
        return operatingFAContext;
    }

    protected void setOperatingFAContext(OPatchFATarget operatingFAContext)
    {
        this.operatingFAContext = operatingFAContext;
    }

    public boolean isArtifactBoundtoConfigInstance()
    {
        return boundToConfigInstance;
    }

    protected void setBoundToConfigInstance(boolean bound)
    {
        this.boundToConfigInstance = bound;
    }

    protected boolean getDisplayLogFile()
    {
        return displayLogFile;
    }

    public String getLogFile()
    {
        return logFile;
    }

    protected void setLogFile(String logFile)
    {
        this.logFile = logFile;
    }

    public String getExecLogFile()
    {
        return execLog;
    }

    protected void setExecLogFile(String execLog)
    {
        this.execLog = execLog;
    }

    public String getConfigLogFile()
    {
        return configLog;
    }

    protected void setConfigLogFile(String configLog)
    {
        this.configLog = configLog;
    }

    public OPatchStepOperation getFailedPrereqStep()
    {
        return failedPrereqStep;
    }

    protected void setFailedPrereqStep(OPatchStepOperation step)
    {
        this.failedPrereqStep = step;
    }

    public OPatchStepOperation getFailedClosingStep()
    {
        return failedClosingStep;
    }

    protected void setFailedClosingStep(OPatchStepOperation step)
    {
        this.failedClosingStep = step;
    }

    /**
     * The environment handed to the FMW client: the Oracle Home, the common
     * components home and the patch of the action.
     */
    protected Map constructMap()
    {
        Map env = new HashMap();
        env.put(OPatchSDKStringConstants.OPATCH_ORACLE_HOME, getOracleHome());
        env.put(OPatchSDKStringConstants.COMMON_COMPONENTS_HOME, getCommonComponentsHome());
        if (wrapperPatch != null)
        {
            // With no wrapper patch, PATCH_ID is absent from the map rather than mapped to null.
            env.put(OPatchSDKStringConstants.PATCH_ID, wrapperPatch.getPatchId());
        }
        return env;
    }

    /**
     * The checks every FA/FMW action needs before its operation: the action is
     * bound to a cloned configuration instance, and, unless this is a dry run,
     * the patch it comes from is installed in the Oracle Home. A failed check
     * is kept as the failed prerequisite step.
     */
    protected void doPrereq(OPatchFAOperation operation) throws OPatchException
    {
        // Clearing first keeps a passing run from reporting the step that failed an earlier run.
        setFailedPrereqStep(null);
        // The bind check comes first and also runs on a dry run.
        if (!isArtifactBoundtoConfigInstance())
        {
            String errorMsg = "Please bind the FA config instance object to the artifact using bindToClone() API.";
            String stepMsg = "Check if artifact is bound to required end point instances from Cloned Configuration instance.";
            OPatchStepOperation step = OPatchUtils.constructFailedStep(
                    OPatchFAStep.CHECK_FA_BIND_TO_CLONE_ARTIFACT, stepMsg, errorMsg, null);
            setFailedPrereqStep(step);
            // The failed step is only logged at INFO; the exception carries just the error
            // message.
            OLogger.justlog(OLogger.INFO, step.toString());
            throw new OPatchException(errorMsg);
        }
        // Order matters: dry runs and actions that switch the check off never reach isApplied.
        if (!isDryRun() && isPatchInstallCheckNeeded()
                && !OPatchUtils.isApplied(getWrapperPatch(), getOracleHome()))
        {
            // The patch id shows as "" in the message when there is no wrapper patch.
            String patchID = (getWrapperPatch() == null) ? "" : getWrapperPatch().getPatchLanguageId();
            String errorMsg = "OPatch requires that Patch \"" + patchID + "\" be installed in Oracle Home \""
                    + getOracleHome() + "\" for the FA operation \"" + operation + "\"";
            String stepMsg = "Check if FA Patch is installed.";
            OPatchStepOperation step = OPatchUtils.constructFailedStep(
                    OPatchFAStep.CHECK_FA_PATCH_INSTALLED, stepMsg, errorMsg, null);
            setFailedPrereqStep(step);
            OLogger.justlog(OLogger.INFO, step.toString());
            throw new OPatchException(errorMsg);
        }
    }

    /**
     * Whether doPrereq checks that the patch of the action is installed.
     */
    protected boolean isPatchInstallCheckNeeded()
    {
        // OPatchDeployAction overrides this so the install check can be switched off.
        return true;
    }

    /**
     * The copy gets its own copies of the interview elements.
     */
    @Override
    public Object clone()
    {
        OPatchFAAutomationAction copy = (OPatchFAAutomationAction) super.clone();
        // A new array with each element cloned, so changing answers on the copy leaves the
        // original's answers untouched.
        copy.interviewList = new OPatchInterviewAction[interviewList.length];
        for (int i = 0; i < interviewList.length; i++)
        {
            copy.interviewList[i] = (interviewList[i] == null) ? null
                    : (OPatchInterviewAction) interviewList[i].clone();
        }
        return copy;
    }
}
