// Stand-in for the automation entries of a next-generation patch (a name only: the tool calls no member of it).
package oracle.glcm.opatch.common.api;

public interface PatchAutomation {
}
