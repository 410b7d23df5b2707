/*
 * Script action subclass with no behaviour of its own; both constructors just defer to
 * ScriptAction.
 */
package oracle.opatch;

/**
 * The patch's pre script (custom/scripts/pre).
 */
public class PreScriptAction extends ScriptAction
{
    public PreScriptAction()
    {
        super();
    }

    public PreScriptAction(String scriptLocation)
    {
        super(scriptLocation);
    }
}
