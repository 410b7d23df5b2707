package oracle.opatch.opatchsdkv2impl;

import java.io.File;

import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchsdkv2.ce.OperationConfiguration;

/**
 * An OPatch SDK v2 session on the Oracle Home of its configuration.
 */
public class ReadSession {

	private static final String WORK_FILE = "SDKWork.txt";

	protected OperationConfiguration opCfg;

	public ReadSession(OperationConfiguration cfg) {
		opCfg = cfg;
	}

	/**
	 * The work sheet that lists the locations of the incoming patches: in the
	 * patch storage of the home, or under the custom log directory when one is
	 * set. Its directory is created if needed.
	 */
	protected String getWorkSheetPath() {
		String oracleHomePath = opCfg.getOracleHomePath().toString();
		StringBuffer buff = new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
		// A non-empty custom log directory replaces the patch-storage path entirely with
		// <customLogDir>/opatch.
		if (OPatchEnv.getCustomLogDir() != null && !(OPatchEnv.getCustomLogDir().equals(""))) {
			buff.setLength(0);
			buff.append(OPatchEnv.getCustomLogDir());
			buff.append(File.separator);
			buff.append("opatch");
		}
		File dir = new File(buff.toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is added only after the directory is made, so only the directory is
		// created here. On Unix, a custom log dir /tmp/logs gives /tmp/logs/opatch/SDKWork.txt.
		buff.append(File.separator);
		buff.append(WORK_FILE);
		return buff.toString();
	}
}
