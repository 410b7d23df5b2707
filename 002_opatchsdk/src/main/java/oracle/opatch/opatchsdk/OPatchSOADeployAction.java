package oracle.opatch.opatchsdk;

import java.util.Map;

import oracle.opatch.patchverbs.AutomationElement;

/**
 * A deploy action of a SOA composite of a patch.
 */
public class OPatchSOADeployAction extends OPatchDeployAction
{
    protected OPatchSOADeployAction(AutomationElement auto_el)
    {
        super(auto_el);
    }

    @Override
    protected Map constructMap()
    {
        Map env = super.constructMap();
        env.put(OPatchSDKStringConstants.OPATCH_ENTITY_TYPE, "SOAComposite");
        env.put(OPatchSDKStringConstants.OPATCH_ENTITY_NAMES, OPatchUtils.norm(dael.getCompositeName()));
        env.put(OPatchSDKStringConstants.COMPOSITE_NAME, OPatchUtils.norm(dael.getCompositeName()));
        env.put(OPatchSDKStringConstants.COMPOSITE_REVISION, OPatchUtils.norm(dael.getRevision()));
        return env;
    }
}
