package oracle.opatch;

/**
 * A component of a patch whose directory symbol maps to no directory on this host.
 */
public class PatchComponentMissingProductDirectories extends PatchComponent
{
    public PatchComponentMissingProductDirectories(String name, String version, String symbolName,
                                                   boolean required)
    {
        // Unlike the missing-component case, the symbol name is passed on, and toString reports it
        // through getSymbolName().
        super(name, version, symbolName, required);
    }

    public String toString()
    {
        return "Component " + getName() + " " + getVersion() + ": symbol " + getSymbolName()
               + " maps to no product directory";
    }
}
