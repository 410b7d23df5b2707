package oracle.opatch.opatchsdk;

import model.fafmw.WLDomain;

/**
 * A cloned FA configuration instance: the WebLogic domains that automation
 * actions may be bound to.
 */
public class OPatchFAClonedConfigInstance
{
    private WLDomain[] domains;

    public OPatchFAClonedConfigInstance(WLDomain[] domains)
    {
        // Null becomes an empty array, so hasDomain then always returns false.
        this.domains = (domains == null) ? new WLDomain[0] : domains;
    }

    /**
     * True when the domain, or one of the same name, is part of this
     * instance.
     */
    protected boolean hasDomain(WLDomain domain)
    {
        for (int i = 0; i < domains.length; i++)
        {
            // Matches by identity first, then by equal names, where the entry's name must be
            // non-null.
            if (domains[i] == domain || (domains[i] != null && domains[i].getName() != null
                    && domains[i].getName().equals(domain.getName())))
            {
                return true;
            }
        }
        return false;
    }
}
