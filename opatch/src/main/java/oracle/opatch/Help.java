/*
 * Lets a session report whether it has help text and display it.
 */
package oracle.opatch;

public interface Help
{
    public boolean helpPresent();

    public void displayHelp();
}
