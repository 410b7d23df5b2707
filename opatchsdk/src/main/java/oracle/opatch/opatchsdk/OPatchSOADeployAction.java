package oracle.opatch.opatchsdk;

import java.util.Map;

import oracle.opatch.fmwpatchverbs.DeployActionEl;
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
        // Entries are added to the map built by the superclass. Map.put replaces any value already
        // under the same keys.
        return putCompositeEntries(super.constructMap(), "SOAComposite", dael);
    }

    /**
     * Puts into env the entity type and the name and revision of the SOA composite of dael;
     * also used by OPatchSOARbDeployAction.
     */
    static Map putCompositeEntries(Map env, String entityType, DeployActionEl dael)
    {
        // env is changed in place and then returned, so the caller's map and the result are the
        // same object.
        env.put(OPatchSDKStringConstants.OPATCH_ENTITY_TYPE, entityType);
        // The composite name goes under both OPATCH_ENTITY_NAMES and COMPOSITE_NAME, normalised
        // the same way.
        env.put(OPatchSDKStringConstants.OPATCH_ENTITY_NAMES, OPatchUtils.norm(dael.getCompositeName()));
        env.put(OPatchSDKStringConstants.COMPOSITE_NAME, OPatchUtils.norm(dael.getCompositeName()));
        env.put(OPatchSDKStringConstants.COMPOSITE_REVISION, OPatchUtils.norm(dael.getRevision()));
        return env;
    }
}
