/*
 * Defines the two calls a session offers: whether it is OUI based and running it on a home path.
 */
package oracle.opatch;

public interface IOPatchSession
{
    public boolean isOUIBased();

    public void process(String oracleHomePath);
}
