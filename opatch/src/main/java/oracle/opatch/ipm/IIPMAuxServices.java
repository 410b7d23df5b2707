/*
 * Declares auxiliary inventory operations: resolving a symbol for an Oracle home, finding the
 * central inventory location, and attaching or detaching a home.
 */
package oracle.opatch.ipm;

public interface IIPMAuxServices
{

    public String[] symbolResolve(
        String oracleHomePath, String symbol, String resType)
    ;

    public String getCentralInventoryLocation()
    ;

    public void attachHome(String oracleHomePath,
        String loc, String nodeList)
    ;

    public void detachHome(String oracleHomePath,
        String loc, String nodeList)
    ;

}
