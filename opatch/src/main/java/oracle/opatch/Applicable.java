package oracle.opatch;

/**
 * A patch action that can be checked against and applied to an Oracle home.
 */
public interface Applicable
{
    public boolean applicable(String oracleHomePath, String patchLocation);

    /**
     * A RuntimeException here marks only this action failed; other delayed actions still run.
     */
    public void apply(String oracleHomePath, String patchLocation)
        throws RuntimeException;

    public String getApplicableDesc(String oracleHomePath, String owningComp);

    public String getApplyDescription(String oracleHomePath);
}
