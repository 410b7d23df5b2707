/*
 * Script action subclass with no behaviour of its own; both constructors just defer to
 * ScriptAction.
 */
package oracle.opatch;

/**
 * The patch's post script (custom/scripts/post).
 */
public class PostScriptAction extends ScriptAction
{
    public PostScriptAction()
    {
        super();
    }

    public PostScriptAction(String scriptLocation)
    {
        super(scriptLocation);
    }
}
