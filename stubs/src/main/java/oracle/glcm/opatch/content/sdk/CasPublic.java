// Stand-in for the content store's public factory of integrity checkpoints.
package oracle.glcm.opatch.content.sdk;

import java.nio.file.Path;

import oracle.glcm.opatch.content.api.IIntegrityMgmt;

public final class CasPublic {

    private CasPublic() {
    }

    public static IIntegrityMgmt newIntegrityMgmt(Path casDir) {
        return new CasSDK(casDir);
    }
}
