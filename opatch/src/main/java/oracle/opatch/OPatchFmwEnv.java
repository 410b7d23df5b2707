package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import oracle.opatch.fmwclient.FMWClient;
import oracle.opatch.opatchutil.OPatchFmwPointer;

/**
 * The middleware (FMW) settings of the session, as the command line gave them.
 */
public class OPatchFmwEnv
{
    public static String getMwHome()
    {
        return OPatchEnv.getMiddlewareHome();
    }

    public static boolean isAuto()
    {
        return OPatchEnv.getisAuto();
    }

    /**
     * The targets given with -targets, or null.
     */
    public static HashSet getFmwTargetList()
    {
        return OPatchEnv.getFMWTargetList();
    }

    /**
     * The target type given with -target_type, or null.
     */
    public static String getCmdTargetType()
    {
        return OPatchEnv.getFMWCmdTargetType();
    }

    public static String getCmdCompositeName()
    {
        return OPatchEnv.getFMWCompositeName();
    }

    public static String getCmdCompositeRevision()
    {
        return OPatchEnv.getFMWCompositeRevision();
    }

    /**
     * Builds the FMW clients of the session and sets them in OPatchEnv: one for each domain of the
     * middleware home, or only the one given with -domain or -domaindir, with the command's
     * targets or composite. The admin server address and user are OPatch properties
     * (AdminServerURL=..., AdminUser=...).
     */
    public static void setUpFMWClients()
    {
        ArrayList domains = OPatchFmwPointer.getDomains(getMwHome());
        ArrayList clients = new ArrayList();
        String entities = getCmdCompositeName();
        if (entities == null && getFmwTargetList() != null) {
            // A composite name, when given, wins over the targets; otherwise the targets become
            // one comma-separated string, in the set's iteration order, which HashSet does not
            // fix.
            entities = String.join(",", getFmwTargetList());
        }
        String name = OPatchEnv.getFMWDomainName();
        String dir = OPatchEnv.getFMWDomainDir();
        for (int i = 0; i < domains.size(); i++)
        {
            File domain = new File((String) domains.get(i));
            // With both -domain and -domaindir given, a domain must match both; with neither,
            // every domain gets a client. The directory check compares absolute paths, so a
            // relative -domaindir resolves against the working directory.
            if ((name != null && !name.equals(domain.getName()))
                || (dir != null && !new File(dir).getAbsoluteFile().equals(domain.getAbsoluteFile()))) {
                continue;
            }
            HashMap env = new HashMap();
            env.put(FMWClient.ORACLE_HOME, OPatchEnv.getOracleHome());
            env.put(StringResource.FMW_DOMAINNAME, domain.getName());
            env.put(StringResource.FMW_DOMAINHOME, domain.getPath());
            env.put(FMWClient.ENTITY_TYPE, getCmdTargetType());
            env.put(FMWClient.ENTITY_NAMES, entities);
            env.put("COMPOSITE_NAME", getCmdCompositeName());
            env.put("COMPOSITE_REVISION", getCmdCompositeRevision());
            clients.add(FMWClientFactory.getClient(null, env, OPatchEnv.getOPatchProperties()));
        }
        // No matching domain leaves an empty array, not null.
        OPatchEnv.setFMWClients((FMWClient[]) clients.toArray(new FMWClient[clients.size()]));
    }
}
