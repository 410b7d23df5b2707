/*
 * Adds nothing to ReadMeAction; both constructors pass straight to the parent, one with the readme
 * location.
 */
package oracle.opatch;

/**
 * The patch's init readme (custom/init.txt).
 */
public class InitReadMeAction extends ReadMeAction
{
    public InitReadMeAction()
    {
        super();
    }

    public InitReadMeAction(String readMeLocation)
    {
        super(readMeLocation);
    }
}
