// Stand-in for the rules engine's error raised when no builder exists for a knowledge source.
package oracle.sysman.oip.oipc.oipck;

public class OipckUnknownBuilderException extends Exception {

    public OipckUnknownBuilderException(String message) {
        super(message);
    }
}
