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

    public String getUniquePatchID() {
        return uniquePatchID;
    }

    public void setUniquePatchID(String uniquePatchID) {
        this.uniquePatchID = uniquePatchID;
    }

    public String getPatchLanguage() {
        return patchLanguage;
    }

    public void setPatchLanguage(String patchLanguage) {
        this.patchLanguage = patchLanguage;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public Date getAppliedDate() {
        return appliedDate;
    }

    public void setAppliedDate(Date appliedDate) {
        this.appliedDate = appliedDate;
    }

    public String getPatchDescription() {
        return patchDescription;
    }

    public void setPatchDescription(String patchDescription) {
        this.patchDescription = patchDescription;
    }

    public String getMinimumOPatchVersion() {
        return minimumOPatchVersion;
    }

    public void setMinimumOPatchVersion(String minimumOPatchVersion) {
        this.minimumOPatchVersion = minimumOPatchVersion;
    }

    public String getPatchType() {
        return patchType;
    }

    public void setPatchType(String patchType) {
        this.patchType = patchType;
    }

    public boolean isSqlPatch() {
        return sqlPatch;
    }

    public void setSqlPatch(boolean sqlPatch) {
        this.sqlPatch = sqlPatch;
    }

    public String getSqlPatchDatabaseStartupMode() {
        return sqlPatchDatabaseStartupMode;
    }

    public void setSqlPatchDatabaseStartupMode(String sqlPatchDatabaseStartupMode) {
        this.sqlPatchDatabaseStartupMode = sqlPatchDatabaseStartupMode;
    }

    public boolean isRollbackable() {
        return rollbackable;
    }

    public void setRollbackable(boolean rollbackable) {
        this.rollbackable = rollbackable;
    }

    public boolean isOnlinePatch() {
        return onlinePatch;
    }

    public void setOnlinePatch(boolean onlinePatch) {
        this.onlinePatch = onlinePatch;
    }

    public String getConstituent() {
        return constituent;
    }

    public void setConstituent(String constituent) {
        this.constituent = constituent;
    }

    public String getInstancesPatched() {
        return instancesPatched;
    }

    public void setInstancesPatched(String instancesPatched) {
        this.instancesPatched = instancesPatched;
    }

    public List<String> getPatchAction() {
        return patchAction;
    }

    public void setPatchAction(List<String> patchAction) {
        this.patchAction = patchAction;
    }

    public List<FlexibleDataType> getBug() {
        return bug;
    }

    public void setBug(List<FlexibleDataType> bug) {
        this.bug = bug;
    }

    public List<String> getPrereqPatch() {
        return prereqPatch;
    }

    public void setPrereqPatch(List<String> prereqPatch) {
        this.prereqPatch = prereqPatch;
    }

    public List<String> getWlsPrereqPatch() {
        return wlsPrereqPatch;
    }

    public void setWlsPrereqPatch(List<String> wlsPrereqPatch) {
        this.wlsPrereqPatch = wlsPrereqPatch;
    }

    public List<String> getPrereqBug() {
        return prereqBug;
    }

    public void setPrereqBug(List<String> prereqBug) {
        this.prereqBug = prereqBug;
    }

    public List<String> getOverlayPatch() {
        return overlayPatch;
    }

    public void setOverlayPatch(List<String> overlayPatch) {
        this.overlayPatch = overlayPatch;
    }

    public List<String> getCoreqPatch() {
        return coreqPatch;
    }

    public void setCoreqPatch(List<String> coreqPatch) {
        this.coreqPatch = coreqPatch;
    }

    public List<String> getExecutable() {
        return executable;
    }

    public void setExecutable(List<String> executable) {
        this.executable = executable;
    }

    public List<String> getFile() {
        return file;
    }

    public void setFile(List<String> file) {
        this.file = file;
    }

    public List<FlexibleDataType> getRequiredComponent() {
        return requiredComponent;
    }

    public void setRequiredComponent(List<FlexibleDataType> requiredComponent) {
        this.requiredComponent = requiredComponent;
    }

    public List<FlexibleDataType> getOptionalComponent() {
        return optionalComponent;
    }

    public void setOptionalComponent(List<FlexibleDataType> optionalComponent) {
        this.optionalComponent = optionalComponent;
    }

    public List<FlexibleDataType> getOsPlatform() {
        return osPlatform;
    }

    public void setOsPlatform(List<FlexibleDataType> osPlatform) {
        this.osPlatform = osPlatform;
    }
}
