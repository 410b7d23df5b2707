// Stand-in for the installer's error raised when a save of the inventory is cancelled.
package oracle.sysman.oii.oiif.oiifb;

public class OiifbCancelException extends Exception {

    public OiifbCancelException(String message) {
        super(message);
    }
}
