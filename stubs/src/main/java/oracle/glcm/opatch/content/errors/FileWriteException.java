// Stand-in for the content store's failure to write a file.
package oracle.glcm.opatch.content.errors;

import java.io.IOException;

public class FileWriteException extends IOException {

    public FileWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
