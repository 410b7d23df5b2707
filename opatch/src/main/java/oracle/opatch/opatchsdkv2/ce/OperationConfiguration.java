package oracle.opatch.opatchsdkv2.ce;

import java.nio.file.Path;

/**
 * What an OPatch SDK v2 session works on: the Oracle Home and the inventory
 * pointer file of its central inventory.
 */
public class OperationConfiguration {

	private Path oracleHomePath;

	private Path invPtr;

	/**
	 * Neither path is checked here. ReadWriteSession calls toString on the home in its constructor
	 * and on invPtr in analyze.
	 */
	public OperationConfiguration(Path oracleHomePath, Path invPtr) {
		this.oracleHomePath = oracleHomePath;
		this.invPtr = invPtr;
	}

	public Path getOracleHomePath() {
		return oracleHomePath;
	}

	public Path getInvPtr() {
		return invPtr;
	}
}
