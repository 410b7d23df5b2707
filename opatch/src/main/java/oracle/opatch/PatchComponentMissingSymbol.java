package oracle.opatch;

/**
 * A component of a patch whose directory symbol the home does not define.
 */
public class PatchComponentMissingSymbol extends PatchComponent
{
    public PatchComponentMissingSymbol(String name, String version, String symbolName,
                                       boolean required)
    {
        // Same constructor shape as the missing product directory case; only the toString message
        // differs.
        super(name, version, symbolName, required);
    }

    public String toString()
    {
        return "Component " + getName() + " " + getVersion() + ": symbol " + getSymbolName()
               + " is not defined in the home";
    }
}
