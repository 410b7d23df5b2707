// Stand-in for the rules engine's error raised for a knowledge source name it does not know.
package oracle.sysman.oip.oipc.oipck;

public class OipckUnknownKnowledgeSourceException extends Exception {

    public OipckUnknownKnowledgeSourceException(String message) {
        super(message);
    }
}
