// Stand-in for the content store's integrity checkpoints of a home.
package oracle.glcm.opatch.content.api;

import java.io.IOException;

public interface IIntegrityMgmt {

    boolean isLastCheckpointCompleted() throws IOException;

    void restore() throws IOException;

    void createPhaseTwoCheckpoint(boolean end) throws IOException;
}
