package oracle.opatch.opatchsdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Fusion Applications target that FA/FMW automation actions operate on.
 * It keeps the operations run on it, the configuration context shared by
 * all actions (domains and managed servers touched), and the time stamp that
 * names the log files of the life cycle operations.
 */
public class OPatchFATarget
{
    /**
     * Shared by every action in the process and created on first use, so domains and servers
     * registered by all actions accumulate here.
     */
    private static OPatchFAConfigContext configContext = null;

    private static String lifeCycleTimeStamp = null;

    private List executions = new ArrayList();

    protected static synchronized OPatchFAConfigContext getConfigContext()
    {
        if (configContext == null)
        {
            configContext = new OPatchFAConfigContext();
        }
        return configContext;
    }

    protected static synchronized String getLifeCycleTimeStamp()
    {
        if (lifeCycleTimeStamp == null)
        {
            // Fixed on the first call, so all life cycle logs of one process carry the same stamp.
            lifeCycleTimeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        }
        return lifeCycleTimeStamp;
    }

    protected synchronized void addExecution(String entry)
    {
        executions.add(entry);
    }

    protected synchronized List getExecutions()
    {
        // Returns a copy, so callers can iterate while other threads keep adding.
        return new ArrayList(executions);
    }
}
