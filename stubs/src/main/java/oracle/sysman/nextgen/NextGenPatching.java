// Stand-in for the patching service of a next-generation (middleware registry) home.
package oracle.sysman.nextgen;

import java.io.File;
import java.util.List;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchCheckResults;

public interface NextGenPatching {

    /** Checks each component of the patch against the components the home has installed. */
    PatchCheckResults getPatchCheckResults(Patch patch, boolean rollback);

    /** Completes the apply (or rollback) of the patch in the home's inventory. */
    void processPatch(Patch patch, boolean rollback, List<File> affectedFiles, PatchCheckResults results);
}
