// Stand-in for a checksum entry of a next-generation patch (a name only: the tool calls no member of it).
package oracle.glcm.opatch.common.api;

public interface PatchChecksum {
}
