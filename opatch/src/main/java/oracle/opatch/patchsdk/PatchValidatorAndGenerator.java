package oracle.opatch.patchsdk;

import java.util.Map;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * Recognises one kind of patch package and builds its model, either from a patch directory or
 * from the map that a ZipStreamMapConstructor built from a patch zip.
 */
public interface PatchValidatorAndGenerator {

    /**
     * False when the location is not a package of this kind; an exception when it is one but
     * cannot be used.
     */
    public boolean isPatchValid(String patchLocation) throws PatchPackageException;

    /**
     * The map is the merged result of the registered ZipStreamMapConstructors, keyed by
     * ZipStringResource constants.
     */
    public boolean isPatchValid(Map map) throws PatchPackageException;

    /**
     * Expected to be called only after isPatchValid returned true for the same location.
     */
    public PatchPackage generate(String patchLocation) throws PatchPackageException;

    /**
     * Expected to be called only after isPatchValid(Map) returned true for the same map.
     */
    public PatchPackage generate(Map map) throws PatchPackageException;

    /**
     * The name of the tool that installs packages of this kind.
     */
    public String getPatchTool();
}
