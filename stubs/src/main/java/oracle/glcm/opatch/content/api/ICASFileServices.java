// Stand-in for the content store's file services: store, shadow homes, patch branches.
package oracle.glcm.opatch.content.api;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ICASFileServices {

    // The name a patch transaction is recorded under.
    final class PatchKey {

        private final String key;

        public PatchKey(String key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PatchKey && ((PatchKey) o).key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return key;
        }
    }

    final class CasApiOpts {

        private boolean syncDeltaOnly = false;

        public CasApiOpts() {
        }

        public CasApiOpts setSyncDeltaOnly() {
            syncDeltaOnly = true;
            return this;
        }

        public boolean isSyncDeltaOnly() {
            return syncDeltaOnly;
        }
    }

    void buildCasStore(boolean rebuild) throws IOException;

    void createShadowOH(String shadowHome, String branch, String tag, Map<Path, String> copyPaths,
                        Object unused, Map<Path, String> excludedPaths) throws IOException;

    void destroyShadowOH(String branch, boolean keepBranch) throws IOException;

    void beginPatchBranch(String branch, PatchKey key) throws IOException;

    void endPatchBranch(PatchKey key, Map<Path, String> removePaths, boolean digest) throws IOException;

    void copyHardLinkOH(Object unused, Object unused2, Map<Path, String> paths) throws IOException;

    void cleanupShadowOH(String branch) throws IOException;

    Collection<Path> checkNewFiles(Object unused) throws IOException;

    void normalizeOH(Collection<Path> newFiles, Object unused) throws IOException;

    CasApiOpts getCasApiOpts();

    void pushFromBranch(String branch, PatchKey key, Map<Path, String> paths, CasApiOpts opts)
            throws IOException;

    void verifyCasBranch(String branch) throws IOException;

    void syncLatestToMaster(Map<Path, String> paths) throws IOException;

    void rescanBuildMemento(PatchKey key) throws IOException;

    void saveUserDefinedPatchInfo(String memento, List<String> info) throws IOException;

    List<String> getUserDefinedPatchInfo(Object unused, String memento) throws IOException;
}
