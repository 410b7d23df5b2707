// Stand-in for the outcome of one rule run by the installer's prerequisite rules engine.
package oracle.sysman.oip.oipc.oipcr;

public interface OipcrIResult {
}
