package oracle.opatch.opatchsdkv2;

import java.nio.file.Path;

/**
 * A patch handed to an OPatch SDK v2 session: its id and the location it is
 * staged at.
 */
public interface IPatch {

	String getPatchId();

	/**
	 * The staged patch directory. nApplyPhaseOne writes this location to the worksheet.
	 */
	Path getLocation();
}
