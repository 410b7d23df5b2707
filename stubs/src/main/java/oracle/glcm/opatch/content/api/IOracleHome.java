// Stand-in for the content store's view of a home: its path and the store's place in it.
package oracle.glcm.opatch.content.api;

public interface IOracleHome {

    String getCASStoragePath();

    String getOracleHomePath();

    String getLogLocation();

    String[] getCommandLineArgs();

    Module[] getInjectedModule();
}
