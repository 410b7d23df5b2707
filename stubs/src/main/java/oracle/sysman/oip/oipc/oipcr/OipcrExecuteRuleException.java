// Stand-in for the rules engine's error raised when a rule cannot be executed.
package oracle.sysman.oip.oipc.oipcr;

public class OipcrExecuteRuleException extends Exception {

    public OipcrExecuteRuleException(String msgId, String message) {
        super(msgId == null ? message : msgId + ": " + message);
    }
}
