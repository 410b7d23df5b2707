/*
 * Readme action subclass with no behaviour of its own; both constructors just defer to
 * ReadMeAction.
 */
package oracle.opatch;

/**
 * The patch's post readme (custom/post.txt).
 */
public class PostReadMeAction extends ReadMeAction
{
    public PostReadMeAction()
    {
        super();
    }

    public PostReadMeAction(String readMeLocation)
    {
        super(readMeLocation);
    }
}
