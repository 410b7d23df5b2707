package oracle.opatch.opatchactions;

import java.util.ArrayList;

import oracle.opatch.PatchComponent;

/**
 * Database procedures the patch replaces: the SQL file of the patch holding them is copied into
 * the home and, with -runSql, run in the databases. The procedures (a comma list) are what the
 * patch touches for conflict checks. Attributes: name, path, file_name, procedures.
 */
public class sqlprocAction extends AttributeAction
{
    private ArrayList procedureList = new ArrayList();

    public sqlprocAction(PatchComponent pc, ArrayList argNames, ArrayList argValues,
                         Integer lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, argNames, argValues, lineNumber);
        require(new String[] { "name" });
        // Three attribute names are accepted for the list. "a, ,b" gives [a, b]: blank entries and
        // surrounding spaces are dropped. A missing attribute leaves the list empty.
        String procs = attr(new String[] { "procedures", "procedure", "procedure_name" });
        if (procs != null)
        {
            String[] list = procs.split(",");
            for (int i = 0; i < list.length; i++)
            {
                if (list[i].trim().length() > 0)
                {
                    procedureList.add(list[i].trim());
                }
            }
        }
    }

    /**
     * The live list is returned, not a copy.
     */
    public ArrayList getProcedureList()
    {
        return procedureList;
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        installFile(oracleHomePath, patchLocation);
        // There is no mode here: the script runs on every apply, as long as -runSql is on.
        sqlAction.runScript(oracleHomePath, getParentFilePath(oracleHomePath));
    }

    /**
     * Procedure names, not file paths, are what conflict checks compare. The array is empty when
     * no procedures were given.
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {
        return (String[]) procedureList.toArray(new String[procedureList.size()]);
    }
}
