package oracle.opatch.opatchsdkv2;

import java.util.List;

import oracle.opatch.opatchsdk.OPatchException;

/**
 * Two-phase patching of an Oracle Home: phase one prepares the apply or
 * rollback of a set of patches, phase two commits it.
 */
public interface IReadWriteSession {

	void nApplyPhaseOne(List<IPatch> patches) throws OPatchException;

	/**
	 * Takes no patch list. It commits what an earlier phase one prepared.
	 */
	void nApplyPhaseTwo() throws OPatchException;

	void nRollbackPhaseOne(List<IPatch> patches) throws OPatchException;

	void nRollbackPhaseTwo() throws OPatchException;
}
