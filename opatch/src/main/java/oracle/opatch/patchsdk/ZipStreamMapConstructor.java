package oracle.opatch.patchsdk;

import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Reads a patch zip into a map keyed by the constants of ZipStringResource, for the
 * validators' map forms.
 */
public interface ZipStreamMapConstructor {

    /**
     * The returned map's keys are merged by PatchFactory with those of the other registered
     * constructors.
     */
    public Map constructMap(ZipInputStream zStream) throws PatchPackageException;
}
