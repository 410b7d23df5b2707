// Stand-in for one named variable of an installer session.
package oracle.sysman.oii.oiis;

public class OiisVariable {

    private String name;

    private Object value;

    public OiisVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
