// Stand-in for the check result of one next-generation patch component.
package oracle.glcm.opatch.common.api;

public interface ComponentCheckResult {

    Result getResult();
}
