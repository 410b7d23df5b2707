// Stand-in for the installer's holder of named session variables (the rules engine's "sessioncontext").
package oracle.sysman.oii.oiis;

public interface OiisVariableOwner {

    OiisVariable getVariable(String name);
}
