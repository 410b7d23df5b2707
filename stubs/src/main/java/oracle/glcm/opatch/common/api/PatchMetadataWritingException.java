// Stand-in for the error raised when a next-generation patch's metadata cannot be written.
package oracle.glcm.opatch.common.api;

public class PatchMetadataWritingException extends Exception {
}
