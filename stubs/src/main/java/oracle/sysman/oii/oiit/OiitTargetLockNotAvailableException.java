// Stand-in for the installer's error raised when the inventory lock is held by another session.
package oracle.sysman.oii.oiit;

public class OiitTargetLockNotAvailableException extends Exception {

    public OiitTargetLockNotAvailableException(String message) {
        super(message);
    }
}
