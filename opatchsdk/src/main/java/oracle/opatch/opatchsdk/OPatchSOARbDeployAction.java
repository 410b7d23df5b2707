package oracle.opatch.opatchsdk;

import java.util.Map;

import oracle.opatch.patchverbs.AutomationElement;

/**
 * A deploy action of the resource bundle of a SOA composite of a patch.
 */
public class OPatchSOARbDeployAction extends OPatchDeployAction
{
    protected OPatchSOARbDeployAction(AutomationElement auto_el)
    {
        super(auto_el);
    }

    @Override
    protected Map constructMap()
    {
        // Puts the same keys as OPatchSOADeployAction. Only the entity type "SOAResourceBundle"
        // differs.
        return OPatchSOADeployAction.putCompositeEntries(super.constructMap(),
                "SOAResourceBundle", dael);
    }
}
