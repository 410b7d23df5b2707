/*
 * Records the make actions that the session helper includes for each patch on the current Oracle
 * home, one record per action holding its directory, make file and target. In phase two it
 * rebuilds each action from those three fields and applies it to the Oracle home passed in.
 */
package oracle.opatch.twophase;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.MakeAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The make actions of each patch (directory, make file and target), recorded in phase one and
 * run on the Oracle home in phase two, where the binaries are relinked.
 */
public class MakePatchActions extends PatchActions
{
    public MakePatchActions()
    {
    }

    protected String getName()
    {
        return "make";
    }

    protected List<String[]> getFields(PatchObject po, String operation)
    {
        List<String[]> list = new ArrayList<String[]>();
        MakeAction[] makes = OPatchSessionHelper.getIncludedMakeActions(OPatchEnv.getOracleHome(),
                                                                        new PatchObject[] { po });
        // A null result means no make actions and gives an empty record list.
        if (makes == null)
            return list;
        for (MakeAction make : makes) {
            list.add(new String[] { make.getChangeDirectory(), make.getMakeFile(), make.getMakeTarget() });
        }
        return list;
    }

    protected void run(String oracleHomePath, String operation, String patchID, String[] fields)
    {
        // A record with fewer than three fields is skipped silently.
        if (fields.length < 3)
            return;
        MakeAction make;
        try {
            make = new MakeAction(null, fields[0], fields[1], fields[2], 0);
        } catch (Exception e) {
            // A failing constructor is rethrown unchecked with the patch ID, so runAll stops at
            // that record.
            throw new RuntimeException("Invalid make action of patch " + patchID + ": " + e.getMessage());
        }
        StringBuffer buff = new StringBuffer("MakePatchActions::run() ");
        buff.append(operation).append(" of patch ").append(patchID).append(": make ");
        buff.append(fields[2]).append(" in ").append(fields[0]);
        OLogger.debug(buff);
        make.apply(oracleHomePath, null);
    }
}
