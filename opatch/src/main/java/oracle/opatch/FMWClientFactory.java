package oracle.opatch;

import java.util.Map;
import java.util.Properties;

import oracle.opatch.fmwclient.FMWClient;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Builds the FMW client for an automation action from its environment map (admin server and
 * node manager settings) and the properties of its operation.
 */
public class FMWClientFactory {

    private FMWClientFactory() {
    }

    public static FMWClient getClient(Object caller, Map env, Properties properties) {
        // A null env is refused. Null properties are passed on to FMWClient as given.
        if (env == null) {
            throw new IllegalArgumentException("The environment of the FMW client is null.");
        }
        StringBuffer buff = new StringBuffer("FMWClientFactory::getClient() for ");
        // caller is used only for this log line and may be null.
        buff.append(caller == null ? "null" : caller.getClass().getName());
        OLogger.debug(buff);
        return new FMWClient(env, properties);
    }
}
