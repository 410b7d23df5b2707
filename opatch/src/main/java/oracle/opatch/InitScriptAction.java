/*
 * Adds nothing to ScriptAction; both constructors pass straight to the parent, one with the script
 * location.
 */
package oracle.opatch;

/**
 * The patch's init script (custom/scripts/init).
 */
public class InitScriptAction extends ScriptAction
{
    public InitScriptAction()
    {
        super();
    }

    public InitScriptAction(String scriptLocation)
    {
        super(scriptLocation);
    }
}
