/*
 * Opens the inventory of a next-generation home from its path and wraps it in NGOUIInventoryUtil
 * for queries. Both methods are static and pass on any exception the inventory library throws.
 */
package oracle.opatch;

import java.io.File;

import com.oracle.cie.gdr.external.InventoryFactory;
import com.oracle.cie.gdr.external.OracleHomeInventory;

/**
 * Entry to the inventory of a next-generation (middleware) home.
 */
public class NGOUIInventoryFactory
{
    private NGOUIInventoryFactory()
    {
    }

    public static OracleHomeInventory getOracleHomeInventory(String oracleHomePath)
        throws Exception
    {
        return InventoryFactory.getOracleHomeInventory(new File(oracleHomePath));
    }

    public static NGOUIInventoryUtil getInventoryUtil(String oracleHomePath) throws Exception
    {
        return new NGOUIInventoryUtil(getOracleHomeInventory(oracleHomePath));
    }
}
