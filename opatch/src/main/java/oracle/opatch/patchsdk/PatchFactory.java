package oracle.opatch.patchsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * Finds the kind of a patch package by asking the registered validators in registration
 * order; the first one that accepts the package builds its model.
 */
public class PatchFactory {
    /**
     * Validator answers are logged here at FINE, or at INFO when verbose is set.
     */
    static Logger logger = Logger.getLogger(PatchFactory.class.getName());

    private List<PatchValidatorAndGenerator> validators = new ArrayList<PatchValidatorAndGenerator>();

    private List<ZipStreamMapConstructor> mapConstructors = new ArrayList<ZipStreamMapConstructor>();

    // with verbose set, each validator's answer is logged at INFO instead of FINE
    private boolean verbose;

    public PatchFactory(boolean verbose) {
        this.verbose = verbose;
    }

    public void addPatchValidatorAndGenerator(PatchValidatorAndGenerator validator) {
        validators.add(validator);
    }

    public void addZipStreamMapConstructor(ZipStreamMapConstructor constructor) {
        mapConstructors.add(constructor);
    }

    /**
     * The model of the package at the location, or null when no validator accepts it.
     */
    public PatchPackage getInstance(String patchLocation) throws PatchPackageException {
        if (patchLocation == null) {
            throw new PatchPackageException("The patch location is null");
        }
        // Order of registration decides the result. A validator that throws stops the search, and
        // later validators are not asked.
        for (PatchValidatorAndGenerator validator : validators) {
            boolean valid = validator.isPatchValid(patchLocation);
            log(validator, patchLocation, valid);
            if (valid) {
                return validator.generate(patchLocation);
            }
        }
        return null;
    }

    /**
     * The model of the package read from the zip stream, or null when no validator accepts it.
     * The stream is read once by the registered map constructors.
     */
    public PatchPackage getInstance(ZipInputStream zStream) throws PatchPackageException {
        if (zStream == null) {
            throw new PatchPackageException("The patch zip stream is null");
        }
        if (mapConstructors.isEmpty()) {
            throw new PatchPackageException("No zip stream map constructor is registered");
        }
        Map map = new HashMap();
        // Later constructors' keys replace earlier ones on collision.
        // OPatchZipStreamMapConstructor reads to the last entry, so a constructor registered after
        // it sees no entries.
        for (ZipStreamMapConstructor constructor : mapConstructors) {
            map.putAll(constructor.constructMap(zStream));
        }
        for (PatchValidatorAndGenerator validator : validators) {
            boolean valid = validator.isPatchValid(map);
            log(validator, "the zip stream", valid);
            if (valid) {
                return validator.generate(map);
            }
        }
        return null;
    }

    private void log(PatchValidatorAndGenerator validator, String what, boolean valid) {
        // The message names the validator class, so it shows which registered validator made the
        // decision.
        logger.log(verbose ? Level.INFO : Level.FINE,
                   validator.getClass().getName() + (valid ? " accepts " : " does not accept ") + what);
    }
}
