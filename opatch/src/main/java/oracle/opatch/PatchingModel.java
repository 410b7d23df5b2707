package oracle.opatch;

import java.io.File;
import java.util.HashMap;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The patching model of a home or a patch: 1 = one-off, 2 = snowball (language-aware patches,
 * the home's PATCHING_MODEL property), 0 = invalid. The model of a home is read from its
 * inventory once it is loaded, and is then kept for the rest of the session.
 */
public class PatchingModel
{
    private static final int INVALID = 0;
    private static final int ONE_OFF = 1;
    private static final int SNOWBALL = 2;

    private static final String HOME_PROPERTY = "PATCHING_MODEL";

    /**
     * Keyed by homeKey. Only codes read from a locked inventory of that home are stored, so a
     * ONE_OFF fallback is never cached and is retried on the next call.
     */
    private static HashMap modelCodes = new HashMap();

    private PatchingModel()
    {
    }

    /**
     * The model code of the home. Until the inventory of the home is locked (outside a prereq
     * session), a home counts as one-off.
     */
    public static int returnModelCode(String oracleHomePath)
    {
        // Canonical key, so two spellings of the same home share one entry.
        String key = homeKey(oracleHomePath);
        Integer cached = (Integer) modelCodes.get(key);
        if (cached != null)
        {
            return cached.intValue();
        }
        String model = null;
        try
        {
            IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
            // A prereq session locks the inventory only when a check needs it: here.
            if (!readServices.isLocked()
                && OPatchSession.PREREQ.getSessionName().equalsIgnoreCase(OPatchEnv.getSessionName()))
            {
                readServices = PrereqSession.getReadServices(oracleHomePath);
            }
            // Only an inventory locked for this very home is trusted; a lock on another home falls
            // through to the uncached ONE_OFF.
            if (readServices.isLocked()
                && key.equals(homeKey(readServices.getOracleHomePath())))
            {
                model = readServices.getAdditionalOracleHomeProperty(HOME_PROPERTY);
                // A missing or blank property means one-off. An unknown name gives INVALID, and
                // that 0 is cached too.
                int code = (model == null || model.trim().length() == 0)
                           ? ONE_OFF : getModelCodeRep(model);
                modelCodes.put(key, new Integer(code));
                StringBuffer buff = new StringBuffer("PatchingModel::returnModelCode(): home \"");
                buff.append(oracleHomePath);
                buff.append("\" has patching model ");
                buff.append(getModelType(code));
                OLogger.debug(buff);
                return code;
            }
        }
        catch (Throwable t)
        {
            StringBuffer buff = new StringBuffer("PatchingModel::returnModelCode(): ");
            buff.append("cannot read the patching model of \"");
            buff.append(oracleHomePath);
            buff.append("\": ");
            buff.append(t.getMessage());
            OLogger.debug(buff);
        }
        return ONE_OFF;
    }

    /**
     * The code of a model name as written in inventory.xml or the home properties.
     */
    public static int getModelCodeRep(String modelType)
    {
        // Trimmed and case-insensitive: " SnowBall " gives 2, "oneoff" gives 1, "other" gives 0.
        if (modelType == null || modelType.trim().length() == 0)
        {
            return ONE_OFF;
        }
        String type = modelType.trim();
        if (type.equalsIgnoreCase("one-off") || type.equalsIgnoreCase("oneoff"))
        {
            return ONE_OFF;
        }
        if (type.equalsIgnoreCase("snowball"))
        {
            return SNOWBALL;
        }
        return INVALID;
    }

    public static String getModelType(int modelCode)
    {
        if (modelCode == ONE_OFF)
        {
            return "one-off";
        }
        if (modelCode == SNOWBALL)
        {
            return "snowball";
        }
        return "invalid";
    }

    /**
     * A null path maps to the key "". When canonicalizing fails, the absolute path is used as the
     * key instead.
     */
    private static String homeKey(String oracleHomePath)
    {
        if (oracleHomePath == null)
        {
            return "";
        }
        try
        {
            return new File(oracleHomePath).getCanonicalPath();
        }
        catch (Exception e)
        {
            return new File(oracleHomePath).getAbsolutePath();
        }
    }
}
