package oracle.opatch.opatchsdk;

import java.util.Map;
import java.util.Properties;

import oracle.opatch.patchverbs.AutomationElement;

/**
 * A deploy action of a BI Publisher artifact of a patch.
 */
public class OPatchBIPDeployAction extends OPatchDeployAction implements Cloneable
{
    private static final String BI_HOME = "OPatch.BI_HOME";

    private Properties dynamicProp = new Properties();

    private String biHome = "";

    private String originalPatchLocation = "";

    protected OPatchBIPDeployAction(AutomationElement auto_el)
    {
        super(auto_el);
    }

    /**
     * Properties handed to the FMW client together with the interview
     * answers.
     */
    public void setDynamicProperties(Properties dynamicProp)
    {
        // A null argument becomes an empty Properties object, so constructMap() and clone() never
        // see null.
        this.dynamicProp = (dynamicProp == null) ? new Properties() : dynamicProp;
    }

    public void setBIHome(String biHome)
    {
        this.biHome = biHome;
    }

    /**
     * The location of the patch the artifact is deployed from, when no patch
     * location is given to the operation.
     */
    public void setOriginalPatchLocation(String originalPatchLocation)
    {
        this.originalPatchLocation = originalPatchLocation;
    }

    @Override
    protected Map constructMap()
    {
        Map env = super.constructMap();
        env.put(OPatchSDKStringConstants.OPATCH_ENTITY_TYPE, "BI");
        env.put(OPatchSDKStringConstants.OPATCH_ENTITY_NAMES, OPatchUtils.norm(dael.getFileName()));
        env.put(BI_HOME, OPatchUtils.norm(biHome));
        // The original location is used only when no input patch location is set (null or "") and
        // the original location itself is non-empty. Only then is PATCH_LOCATION put here.
        if ((inputPatchLoc == null || inputPatchLoc.equals(""))
                && originalPatchLocation != null && !originalPatchLocation.equals(""))
        {
            env.put(OPatchSDKStringConstants.PATCH_LOCATION, originalPatchLocation);
        }
        // The dynamic properties are added last, so a key equal to one of the entries above, such
        // as OPatch.BI_HOME, replaces it.
        env.putAll(dynamicProp);
        return env;
    }

    @Override
    public Object clone()
    {
        OPatchBIPDeployAction copy = (OPatchBIPDeployAction) super.clone();
        // Only the Properties object needs its own copy. biHome and originalPatchLocation are
        // Strings, which are immutable.
        copy.dynamicProp = (Properties) dynamicProp.clone();
        return copy;
    }
}
