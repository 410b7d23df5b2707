package oracle.opatch.patchsdk.bundle_xml;

/**
 * The fvalue element of bundle.xml: a hash over the patch metadata and the number of the
 * function that computed it.
 */
public class fvalue {

    private String value;

    /**
     * Kept as text. The validators parse it as an integer to pick the hash function, for example
     * "2".
     */
    private String function;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
