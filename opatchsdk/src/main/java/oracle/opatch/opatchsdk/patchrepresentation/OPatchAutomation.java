package oracle.opatch.opatchsdk.patchrepresentation;

/**
 * This provides apply/rollback automation xmls accessor
 */
public interface OPatchAutomation {

  /**
   * Implementations return the automation xml location held by the wrapped patch.
   */
  public abstract String getApplyAutomationXml ();
  public abstract String getRollbackAutomationXml ();

}
