/*
 * Readme action subclass with no behaviour of its own; both constructors just defer to
 * ReadMeAction.
 */
package oracle.opatch;

/**
 * The patch's pre readme (custom/pre.txt).
 */
public class PreReadMeAction extends ReadMeAction
{
    public PreReadMeAction()
    {
        super();
    }

    public PreReadMeAction(String readMeLocation)
    {
        super(readMeLocation);
    }
}
