package oracle.opatch.opatchsdk;

import java.util.ArrayList;
import java.util.List;

import model.fafmw.WLDomain;

/**
 * The configuration that FA/FMW automation actions work on: the WebLogic
 * domains and their managed servers.
 */
public class OPatchFAConfigContext
{
    private List domains = new ArrayList();

    public OPatchFAConfigContext()
    {
    }

    /**
     * Synchronized with getWLDomain, so the duplicate check and the add happen as one step.
     */
    public synchronized void addConfigWLDomain(WLDomain domain)
    {
        // A domain already present by identity or name is ignored, so the first domain added under
        // a name is kept.
        if (domain == null || getWLDomain(domain) != null)
        {
            return;
        }
        // Each domain is wrapped once here; getWLDomain hands back this same wrapper.
        domains.add(new OPatchConfigWLDomain(domain));
    }

    /**
     * Returns the entry of the domain (the same object, or one of the same
     * name), or null if the domain was not added.
     */
    public synchronized OPatchConfigWLDomain getWLDomain(WLDomain domain)
    {
        if (domain == null)
        {
            return null;
        }
        for (int i = 0; i < domains.size(); i++)
        {
            OPatchConfigWLDomain d = (OPatchConfigWLDomain) domains.get(i);
            WLDomain known = d.getDomain();
            // Identity first, then name; a stored domain with a null name matches only itself.
            if (known == domain
                    || (known.getName() != null && known.getName().equals(domain.getName())))
            {
                return d;
            }
        }
        return null;
    }

    @Override
    public synchronized String toString()
    {
        StringBuffer buff = new StringBuffer("FA configuration context:");
        for (int i = 0; i < domains.size(); i++)
        {
            buff.append("\n").append(domains.get(i).toString());
        }
        return buff.toString();
    }
}
