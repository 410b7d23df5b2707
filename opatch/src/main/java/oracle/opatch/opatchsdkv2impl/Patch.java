/*
 * Wraps a staged patch: the constructor reads it into an OPatchPatch, the id comes from that
 * reader, and the location is kept as given.
 */
package oracle.opatch.opatchsdkv2impl;

import java.nio.file.Path;

import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdkv2.IPatch;

/**
 * A patch staged at a location, read with the OPatch SDK.
 */
public class Patch implements IPatch {

	private Path location;

	private OPatchPatch raw;

	public Patch(Path location) throws OPatchException {
		this.location = location;
		// Any OPatchException from reading the patch is thrown here, at construction.
		this.raw = new OPatchPatch(location.toString());
	}

	public String getPatchId() {
		return raw.getPatchId();
	}

	public Path getLocation() {
		return location;
	}

	protected OPatchPatch getRaw() {
		return raw;
	}
}
