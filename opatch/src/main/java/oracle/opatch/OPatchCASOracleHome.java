/*
 * Adapts two path strings to the IOracleHome interface, returning the first constructor argument
 * as the home path and the second as the storage path.
 */
package oracle.opatch;

import oracle.glcm.opatch.content.api.IOracleHome;
import oracle.glcm.opatch.content.api.Module;

public class OPatchCASOracleHome implements IOracleHome{

	final String oh;
    final String cas_oh;
    
    public OPatchCASOracleHome(String oh, String cas_oh){
    	this.oh = oh;
    	this.cas_oh = cas_oh;
    }
	
	@Override
	public String getCASStoragePath() {
		return this.cas_oh;
	}

	@Override
	public String getOracleHomePath() {
		return oh;
	}

	/**
	 * No log location, command-line arguments or injected modules are supplied here, so each of
	 * these three getters returns null.
	 */
	@Override
	public String getLogLocation() {
		return null;
	}

	@Override
	public String[] getCommandLineArgs() {
		return null;
	}

	@Override
	public Module[] getInjectedModule() {
		return null;
	}

}
