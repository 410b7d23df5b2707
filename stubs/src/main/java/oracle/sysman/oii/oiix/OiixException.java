// Stand-in for the installer's general error of its utility layer.
package oracle.sysman.oii.oiix;

public class OiixException extends Exception {

    public OiixException(String message) {
        super(message);
    }

    public OiixException(Throwable cause) {
        super(cause);
    }
}
