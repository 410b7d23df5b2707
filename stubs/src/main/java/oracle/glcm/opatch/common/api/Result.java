// Stand-in for the outcome of checking one patch component against a home.
package oracle.glcm.opatch.common.api;

public enum Result {
    NOT_EVALUATED,
    ERR_NOT_FOUND,
    IGNORE_NOT_FOUND,
    PROCESS_COMPONENT,
    PROCESSING_NOT_REQUIRED,
    VERSION_MISMATCH;

    public boolean isNotEvaluated() {
        return this == NOT_EVALUATED;
    }

    public boolean isErrNotFound() {
        return this == ERR_NOT_FOUND;
    }

    public boolean isIgnoreNotFound() {
        return this == IGNORE_NOT_FOUND;
    }

    public boolean isProcessComponent() {
        return this == PROCESS_COMPONENT;
    }

    public boolean isProcessingNotRequired() {
        return this == PROCESSING_NOT_REQUIRED;
    }

    public boolean isVersionMismatch() {
        return this == VERSION_MISMATCH;
    }
}
