package oracle.opatch.opatchactions;

/**
 * An action that runs in the order given by its position in actions.xml.
 */
public interface IOrderedAction
{
    /**
     * Sort position among ordered actions. It is a double, so a value can lie between two whole
     * positions.
     */
    public double getOrder();

    public void setOrder(double order);

    public boolean isAppliedOK();

    public void setApplyFailed();

    public void setRollbackFailed();

    public void apply(String oracleHomePath, String patchLocation)
        throws RuntimeException;

    public void rollback(String oracleHomePath, String cookedPatchID)
        throws RuntimeException;
}
