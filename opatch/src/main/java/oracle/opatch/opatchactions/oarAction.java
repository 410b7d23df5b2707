package oracle.opatch.opatchactions;

import java.util.ArrayList;

import oracle.opatch.PatchComponent;

/**
 * Deploys an OAR (or sparse OAR) archive of the patch: files/<file_name> is put in the home as
 * <path>/<name>, from where the application server picks it up. Attributes: name, path,
 * file_name.
 */
public class oarAction extends AttributeAction
{
    public oarAction(PatchComponent pc, ArrayList argNames, ArrayList argValues,
                     Integer lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, argNames, argValues, lineNumber);
        // Only name is required at construction; path and file_name are not checked here.
        require(new String[] { "name" });
    }
}
