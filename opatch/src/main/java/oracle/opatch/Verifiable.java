package oracle.opatch;

import java.io.IOException;

/**
 * A patch action whose result in the Oracle home can be compared with the patch.
 */
public interface Verifiable
{
    /**
     * Compares this action's result in the home with the patch; read failures may be thrown.
     */
    public boolean verify(String oracleHomePath, String patchLocation)
        throws IOException;
}
