// Stand-in for the content store's integrity checkpoints: a checkpoint is a copy of the home under <home>/.cas/checkpoint.
package oracle.glcm.opatch.content.sdk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import oracle.glcm.opatch.content.api.IIntegrityMgmt;
import oracle.glcm.opatch.content.lib.FileTrees;

public class CasSDK implements IIntegrityMgmt {

    private static final String STARTED = "started";
    private static final String COMPLETED = "completed";

    private final Path home;
    private final Path checkpoint;
    private final Set<Path> excluded;

    CasSDK(Path casDir) {
        Path cas = casDir.toAbsolutePath().normalize();
        this.home = cas.getParent();
        this.checkpoint = cas.resolve("checkpoint");
        this.excluded = Collections.singleton(cas.getFileName());
    }

    private Path state() {
        return checkpoint.resolve("state");
    }

    private void setState(String s) throws IOException {
        Files.createDirectories(checkpoint);
        Files.write(state(), s.getBytes(StandardCharsets.UTF_8));
    }

    // With no checkpoint ever taken there is nothing left unfinished.
    public boolean isLastCheckpointCompleted() throws IOException {
        if (!Files.isRegularFile(state())) {
            return true;
        }
        return COMPLETED.equals(new String(Files.readAllBytes(state()), StandardCharsets.UTF_8).trim());
    }

    // Puts the home back as the last checkpoint copied it.
    public void restore() throws IOException {
        Path copy = checkpoint.resolve("home");
        if (!Files.isDirectory(copy)) {
            throw new IOException("No checkpoint to restore " + home + " from");
        }
        FileTrees.mirror(copy, home, excluded, true);
        setState(COMPLETED);
    }

    // The beginning copies the home; the end marks the checkpoint completed.
    public void createPhaseTwoCheckpoint(boolean end) throws IOException {
        if (end) {
            setState(COMPLETED);
            return;
        }
        Path copy = checkpoint.resolve("home");
        Files.createDirectories(copy);
        FileTrees.mirror(home, copy, excluded, true);
        setState(STARTED);
    }

    // Holds no open resource between calls.
    public void cleanup() {
    }
}
