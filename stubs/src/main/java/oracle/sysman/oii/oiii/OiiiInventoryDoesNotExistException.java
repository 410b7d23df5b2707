// Stand-in for the installer's error raised when there is no central inventory.
package oracle.sysman.oii.oiii;

public class OiiiInventoryDoesNotExistException extends Exception {

    public OiiiInventoryDoesNotExistException(String message) {
        super(message);
    }
}
