// Stand-in for the inventory model's installed patch.
package model.common;

import java.util.Date;
import java.util.List;

public class Patch {

    private String patchID;
    private String uniquePatchID;
    private String patchLanguage;
    private String creationDate;
    private Date appliedDate;
    private String patchDescription;
    private String minimumOPatchVersion;
    private String patchType;
    private boolean sqlPatch;
    private String sqlPatchDatabaseStartupMode;
    private boolean rollbackable;
    private boolean onlinePatch;
    private String constituent;
    private String instancesPatched;
    private List<String> patchAction;
    private List<FlexibleDataType> bug;
    private List<String> prereqPatch;
    private List<String> wlsPrereqPatch;
    private List<String> prereqBug;
    private List<String> overlayPatch;
    private List<String> coreqPatch;
    private List<String> executable;
    private List<String> file;
    private List<FlexibleDataType> requiredComponent;
    private List<FlexibleDataType> optionalComponent;
    private List<FlexibleDataType> osPlatform;

    public Patch() {
    }

    public String getPatchID() {
        return patchID;
    }

    public void setPatchID(String patchID) {
        this.patchID = patchID;
    }

    public void setUniquePatchID(String uniquePatchID) {
        this.uniquePatchID = uniquePatchID;
    }

    public void setPatchLanguage(String patchLanguage) {
        this.patchLanguage = patchLanguage;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setAppliedDate(Date appliedDate) {
        this.appliedDate = appliedDate;
    }

    public void setPatchDescription(String patchDescription) {
        this.patchDescription = patchDescription;
    }

    public void setMinimumOPatchVersion(String minimumOPatchVersion) {
        this.minimumOPatchVersion = minimumOPatchVersion;
    }

    public void setPatchType(String patchType) {
        this.patchType = patchType;
    }

    public void setSqlPatch(boolean sqlPatch) {
        this.sqlPatch = sqlPatch;
    }

    public void setSqlPatchDatabaseStartupMode(String sqlPatchDatabaseStartupMode) {
        this.sqlPatchDatabaseStartupMode = sqlPatchDatabaseStartupMode;
    }

    public void setRollbackable(boolean rollbackable) {
        this.rollbackable = rollbackable;
    }

    public void setOnlinePatch(boolean onlinePatch) {
        this.onlinePatch = onlinePatch;
    }

    public void setConstituent(String constituent) {
        this.constituent = constituent;
    }

    public void setInstancesPatched(String instancesPatched) {
        this.instancesPatched = instancesPatched;
    }

    public void setPatchAction(List<String> patchAction) {
        this.patchAction = patchAction;
    }

    public void setBug(List<FlexibleDataType> bug) {
        this.bug = bug;
    }

    public void setPrereqPatch(List<String> prereqPatch) {
        this.prereqPatch = prereqPatch;
    }

    public void setWlsPrereqPatch(List<String> wlsPrereqPatch) {
        this.wlsPrereqPatch = wlsPrereqPatch;
    }

    public void setPrereqBug(List<String> prereqBug) {
        this.prereqBug = prereqBug;
    }

    public void setOverlayPatch(List<String> overlayPatch) {
        this.overlayPatch = overlayPatch;
    }

    public void setCoreqPatch(List<String> coreqPatch) {
        this.coreqPatch = coreqPatch;
    }

    public void setExecutable(List<String> executable) {
        this.executable = executable;
    }

    public void setFile(List<String> file) {
        this.file = file;
    }

    public void setRequiredComponent(List<FlexibleDataType> requiredComponent) {
        this.requiredComponent = requiredComponent;
    }

    public void setOptionalComponent(List<FlexibleDataType> optionalComponent) {
        this.optionalComponent = optionalComponent;
    }

    public void setOsPlatform(List<FlexibleDataType> osPlatform) {
        this.osPlatform = osPlatform;
    }
}
