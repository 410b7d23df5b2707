package oracle.opatch.opatchactions;

import java.util.ArrayList;

import oracle.opatch.PatchComponent;

/**
 * Patches a given version of a shared library of the home: the library file <path>/<name> is
 * replaced by files/<file_name> of the patch. Attributes: name, path, file_name.
 */
public class sharedlibraryAction extends AttributeAction
{
    public sharedlibraryAction(PatchComponent pc, ArrayList argNames, ArrayList argValues,
                               Integer lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, argNames, argValues, lineNumber);
        require(new String[] { "name" });
        require(new String[] { "path" });
    }

    /**
     * The library's directory in the home and its name.
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {
        // Two entries, not one joined path: the directory first, then the file name as it stands.
        // Home "/u01/h" with path "lib" gives "/u01/h/lib" on a system whose separator is "/".
        return new String[] { oracleHomePath + java.io.File.separator + getPath(), getName() };
    }
}
