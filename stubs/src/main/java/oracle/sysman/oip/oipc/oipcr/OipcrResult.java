// Stand-in for the outcome of a rule: passed, failed (with details) or not executed (with a cause).
package oracle.sysman.oip.oipc.oipcr;

import java.util.ArrayList;
import java.util.List;

public class OipcrResult implements OipcrIResult {

    public static final OipcrResult PASSED_RESULT = new OipcrResult("PASSED", null, null);

    public static final OipcrResult FAILED_RESULT = new OipcrResult("FAILED", null, null);

    public static final OipcrResult NOT_EXECUTED_RESULT = new OipcrResult("NOT_EXECUTED", null, null);

    private String status;

    private List details;

    private Throwable cause;

    private OipcrResult(String status, List details, Throwable cause) {
        this.status = status;
        this.details = (details == null) ? new ArrayList() : details;
        this.cause = cause;
    }

    /** The status is the worst one among the details: failed, then not executed, else passed. */
    public OipcrResult(List details) {
        this("PASSED", details, null);
        for (int i = 0; i < this.details.size(); i++) {
            Object d = this.details.get(i);
            if (!(d instanceof OipcrResultDetails)
                || !(((OipcrResultDetails) d).getStatus() instanceof OipcrResult)) {
                continue;
            }
            String s = ((OipcrResult) ((OipcrResultDetails) d).getStatus()).status;
            if (s.equals("FAILED") || (s.equals("NOT_EXECUTED") && !status.equals("FAILED"))) {
                status = s;
            }
        }
    }

    public static OipcrIResult getNotExecutedResult(Exception cause) {
        return new OipcrResult("NOT_EXECUTED", null, cause);
    }

    /** "PASSED", "FAILED" or "NOT_EXECUTED". */
    public String getStatus() {
        return status;
    }

    public List getDetails() {
        return details;
    }

    public Throwable getCause() {
        return cause;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer(status);
        for (int i = 0; i < details.size(); i++) {
            buff.append("\n").append(details.get(i));
        }
        if (cause != null) {
            buff.append("\n").append(cause.getMessage());
        }
        return buff.toString();
    }
}
