package oracle.opatch;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.oracle.cie.gdr.external.Distribution;
import com.oracle.cie.gdr.external.Mapping;
import com.oracle.cie.gdr.external.OracleHomeInventory;

/**
 * Queries on the inventory of a next-generation home.
 */
public class NGOUIInventoryUtil
{
    private OracleHomeInventory inventory;

    NGOUIInventoryUtil(OracleHomeInventory inventory)
    {
        this.inventory = inventory;
    }

    /**
     * The directories (relative to the home, as the inventory maps them) that the symbol of the
     * component stands for, over the installed distributions.
     */
    public Set getProductDirectories(String compName, String compVersion, String symbol)
        throws Exception
    {
        // LinkedHashSet keeps first-seen order and drops directories repeated across
        // distributions. The result is empty if no distribution maps the symbol.
        Set dirs = new LinkedHashSet();
        for (Distribution distribution : inventory.getInstalledDistributions())
        {
            List<Mapping> mappings = distribution.getDirectoryMap()
                                                 .getMappings(new String[] { symbol });
            // A null mapping list is skipped so the remaining distributions are still searched.
            if (mappings == null)
            {
                continue;
            }
            for (Mapping m : mappings)
            {
                dirs.add(m.getDirectory());
            }
        }
        return dirs;
    }
}
