// Stand-in for the sub-type of a next-generation patch: an upgrade, or else an update.
package oracle.glcm.opatch.common.api;

public enum PatchSubType {
    UPDATE,
    UPGRADE
}
