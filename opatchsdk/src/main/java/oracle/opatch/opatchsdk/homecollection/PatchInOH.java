/*
 * Patch type with an applied date, comparable for ordering patches.
 */
package oracle.opatch.opatchsdk.homecollection;

import java.util.Date;

import oracle.glcm.opatch.common.api.Patch;

public interface PatchInOH extends Patch, Comparable<PatchInOH> {

  public Date getAppliedDate();
}
