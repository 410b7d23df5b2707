// Stand-in for the content store's entry point: binds the store services to one home.
package oracle.glcm.opatch.content.lib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.glcm.opatch.content.api.ICASFileServices;
import oracle.glcm.opatch.content.api.IOracleHome;
import oracle.glcm.opatch.content.sdk.OracleHomeProduct;

public final class CASServices {

    private static FileServices fileServices = null;
    private static final Set<String> warnings = new LinkedHashSet<String>();

    private CASServices() {
    }

    public static synchronized void Initialize(IOracleHome oracleHome) throws IOException {
        Path home = Paths.get(oracleHome.getOracleHomePath()).toAbsolutePath().normalize();
        if (!Files.isDirectory(home)) {
            throw new IOException("Oracle home " + home + " does not exist");
        }
        Path casDir = home.resolve(oracleHome.getCASStoragePath()).normalize();
        if (casDir.equals(home) || !casDir.startsWith(home)) {
            throw new IOException("Invalid store location " + oracleHome.getCASStoragePath());
        }
        fileServices = new FileServices(home, casDir);
        warnings.clear();
    }

    // The product kind does not change how the store copies the home.
    public static synchronized void Initialize(IOracleHome oracleHome, OracleHomeProduct product)
            throws IOException {
        Initialize(oracleHome);
    }

    public static synchronized void Cleanup() {
        fileServices = null;
        warnings.clear();
    }

    public static synchronized ICASFileServices getFileServices() {
        if (fileServices == null) {
            throw new IllegalStateException("The content store is not initialized");
        }
        return fileServices;
    }

    public static synchronized Set<String> getCASWarnings() {
        return new LinkedHashSet<String>(warnings);
    }

    static synchronized void addWarning(String warning) {
        warnings.add(warning);
    }
}
