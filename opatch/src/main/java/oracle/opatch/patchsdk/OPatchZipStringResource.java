package oracle.opatch.patchsdk;

/**
 * The keys of ZipStringResource plus the patches that OPatchZipStreamMapConstructor reads.
 */
public class OPatchZipStringResource extends ZipStringResource {

    /**
     * A HashMap from the directory of each patch in the zip (the part of the entry name before
     * /etc/config/) to its PatchObject.
     */
    public static final String PATCHESMAP = "patchesmap";
}
