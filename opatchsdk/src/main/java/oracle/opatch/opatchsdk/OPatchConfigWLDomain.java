/*
 * Tracks, for one WebLogic domain, each managed server by name together with a state text.
 * addManagedServer registers a server with a neutral state and never overwrites a state already
 * recorded. updateManagedServer records the outcome of a start or stop. toString lists the servers
 * in the order they were registered.
 */
package oracle.opatch.opatchsdk;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import model.fafmw.WLDomain;
import model.fafmw.WLServer;

/**
 * A WebLogic domain of the FA configuration context, with the managed
 * servers that automation actions work on and the last state OPatch left
 * each of them in.
 */
public class OPatchConfigWLDomain
{
    private WLDomain domain;

    /**
     * Maps server name to state text. Because this is a LinkedHashMap, putting an existing name
     * again does not change its place in the order.
     */
    private Map servers = new LinkedHashMap();

    protected OPatchConfigWLDomain(WLDomain domain)
    {
        this.domain = domain;
    }

    protected WLDomain getDomain()
    {
        return domain;
    }

    public void addManagedServer(WLServer server)
    {
        if (server == null || server.getName() == null)
        {
            return;
        }
        if (!servers.containsKey(server.getName()))
        {
            servers.put(server.getName(), "not changed by OPatch");
        }
    }

    protected void updateManagedServer(WLServer server, boolean start, boolean failure)
    {
        if (server == null || server.getName() == null)
        {
            return;
        }
        String state;
        // start picks the start or stop wording, and failure picks the outcome. For example,
        // start=false with failure=true gives "stop failed". Unlike addManagedServer, this
        // overwrites an existing state and also adds names not yet known.
        if (start)
        {
            state = failure ? "start failed" : "started";
        }
        else
        {
            state = failure ? "stop failed" : "stopped";
        }
        servers.put(server.getName(), state);
    }

    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer("Domain \"");
        buff.append(domain.getName()).append("\"");
        Iterator it = servers.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry e = (Map.Entry) it.next();
            buff.append("\n  Managed server \"").append(e.getKey()).append("\": ")
                .append(e.getValue());
        }
        return buff.toString();
    }
}
