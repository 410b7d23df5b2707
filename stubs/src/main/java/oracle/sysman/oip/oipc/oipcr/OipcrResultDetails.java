// Stand-in for the messages and status attached to a rule's outcome.
package oracle.sysman.oip.oipc.oipcr;

import java.util.Vector;

public class OipcrResultDetails {

    private Vector messages;

    private OipcrIResult status;

    /** The second argument (a recommendation) is not kept: every caller passes null. */
    public OipcrResultDetails(Vector messages, Object recommendation, OipcrIResult status) {
        this.messages = (messages == null) ? new Vector() : messages;
        this.status = status;
    }

    public OipcrIResult getStatus() {
        return status;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < messages.size(); i++) {
            buff.append(messages.get(i)).append("\n");
        }
        return buff.toString();
    }
}
