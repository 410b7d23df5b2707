// Stand-in for a deploy artifact of a next-generation patch (a name only: the tool calls no member of it).
package oracle.glcm.opatch.common.api;

public interface PatchDeployArtifact {
}
