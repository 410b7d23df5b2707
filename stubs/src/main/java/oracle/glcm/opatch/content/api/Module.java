// Stand-in for a module injected into the content store (a name only: the tool calls no member of it).
package oracle.glcm.opatch.content.api;

public interface Module {
}
