package oracle.opatch.opatchactions;

import java.util.ArrayList;

import oracle.opatch.PatchComponent;

/**
 * A database package the patch replaces: its SQL file is copied into the home and, with -runSql,
 * run in the databases. Attributes: name (the package), type (package or package body), path,
 * file_name.
 */
public class dbpkgAction extends AttributeAction
{
    public dbpkgAction(PatchComponent pc, ArrayList argNames, ArrayList argValues,
                       Integer lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, argNames, argValues, lineNumber);
        // Either attribute satisfies the requirement. getPackageName() and getPkgType() also each
        // accept two attribute names.
        require(new String[] { "name", "package_name" });
    }

    public String getPackageName()
    {
        return attr(new String[] { "package_name", "name" });
    }

    public String getPkgType()
    {
        String t = attr(new String[] { "type", "pkg_type" });
        // A missing type gives "", so filesTouched() yields "name:" rather than "name:null".
        return t == null ? "" : t;
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        // Without a file name attribute apply does nothing. Otherwise the file is installed before
        // its script is run.
        if (attr(new String[] { "file_name", "filename" }) != null)
        {
            installFile(oracleHomePath, patchLocation);
            sqlAction.runScript(oracleHomePath, getParentFilePath(oracleHomePath));
        }
    }

    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {
        return new String[] { getPackageName() + ":" + getPkgType() };
    }
}
