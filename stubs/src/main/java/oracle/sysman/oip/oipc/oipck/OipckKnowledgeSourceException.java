// Stand-in for the rules engine's error raised when a knowledge source cannot be built.
package oracle.sysman.oip.oipc.oipck;

public class OipckKnowledgeSourceException extends Exception {

    public OipckKnowledgeSourceException(String message) {
        super(message);
    }
}
