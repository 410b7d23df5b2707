/*
 * Holds the outcome of a prerequisite check: a status constant and a vector of detail objects that
 * toString turns into text. A new result starts as NOT_EXECUTED with an empty vector, and
 * getPrereqResult builds one with a given status and a single message.
 */
package oracle.opatch.opatchprereq;

import java.util.Vector;

/**
 *      Results on executing the Prereq.<br>
 *      It provides the execute status (PASSED, FAILED, NOT_EXECUTED)<br>
 *      and an array of objecs with details about execution.
 *      The details can be a String or an exception.
 */

public class PrereqResult {
    /**
     * result of running the prereq
     */
    ExecuteStatus resultValue;
    /**
     * details of the result
     */
    Vector resultDetail;

    /**
     * Status values; code compares these shared constants by reference.
     */
    public static class ExecuteStatus {
        int state;

        private ExecuteStatus() {
        }

        public ExecuteStatus(int state) {
            this.state = state;
        }

        public static ExecuteStatus PASSED = new ExecuteStatus(0);
        public static ExecuteStatus FAILED = new ExecuteStatus(1);
        public static ExecuteStatus NOT_EXECUTED = new ExecuteStatus(2);
    }

    protected PrereqResult() {
        resultValue = ExecuteStatus.NOT_EXECUTED;
        resultDetail = new Vector();
    }

    protected PrereqResult(ExecuteStatus result, Vector details) {
        resultValue = result;
        resultDetail = details;
    }

    protected void setResult(ExecuteStatus result) {
        resultValue = result;
    }

    public ExecuteStatus getResult() {
        return resultValue;
    }

    protected void setResultDetails(Vector details) {
        resultDetail = details;
    }

    public Vector getResultDetails() {
        return resultDetail;
    }

    protected void addDetail(Object detail) {
        resultDetail.add(detail);
    }


    public String toString() {
        StringBuffer buff = new StringBuffer();
        // The heading appears only when there is at least one detail; String entries are appended
        // as they are, with no separator between entries.
        if (resultDetail.size() != 0)
        buff.append("\nThe details are:\n");
        for (int i = 0; i < resultDetail.size(); i++) {
            Object obj = resultDetail.elementAt(i);
            if (obj instanceof String) {
                String str = (String)obj;
                buff.append(str);
            }
            else if (obj instanceof Exception)
            {
               // An exception contributes only its message after a tab, so an exception without a
               // message prints "null".
               Exception e= (Exception)obj;
               buff.append("Exception occured :");
               buff.append("\t"+e.getMessage());
            }
            else if( obj == null) {
                // A null entry gets fixed placeholder text instead of causing an exception.
                buff.append("Prereq result has no details");
            }else
                buff.append(obj.toString());
        }

        return buff.toString();
    }

    /**
     * Builds a result holding one message; a null message is added as is and shows as the
     * placeholder in toString.
     */
    public static PrereqResult getPrereqResult(ExecuteStatus status,
                                               String message) {
        PrereqResult result = new PrereqResult();
        result.setResult(status);
        result.addDetail(message);
        return result;
    }
}
