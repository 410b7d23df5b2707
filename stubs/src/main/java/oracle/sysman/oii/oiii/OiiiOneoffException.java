// Stand-in for the installer's error on a one-off patch entry of the inventory.
package oracle.sysman.oii.oiii;

public class OiiiOneoffException extends Exception {

    public OiiiOneoffException(String message) {
        super(message);
    }
}
