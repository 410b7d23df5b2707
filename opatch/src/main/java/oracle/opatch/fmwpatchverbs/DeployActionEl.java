/*
 * Holds one deploy artifact: flags for its kind, its file name and path, the composite name, the
 * revision and a base-composite flag. All values come in through setters. The kind flags are
 * independent booleans, so more than one can be set, and getKind then reports the first in its
 * order. toString prints everything under the phase inherited from AutomationElement.
 */
package oracle.opatch.fmwpatchverbs;

import oracle.opatch.patchverbs.AutomationElement;

/**
 * A deploy artifact of a deploy action of the automation xml: a SOA composite, a SOA resource
 * bundle, a BI object or an LDIF file.
 */
public class DeployActionEl extends AutomationElement {

    private boolean soaCompDeploy = false;
    private boolean soaRbDeploy = false;
    private boolean bipDeploy = false;
    private boolean ldifDeploy = false;
    private boolean baseCompositeDeployment = false;
    private String fileName;
    private String filePath;
    private String compositeName;
    private String revision;

    public DeployActionEl() {
    }

    public void setSOACompDeployFlag(boolean flag) {
        soaCompDeploy = flag;
    }

    public boolean isSOACompDeploy() {
        return soaCompDeploy;
    }

    public void setSOARbDeployFlag(boolean flag) {
        soaRbDeploy = flag;
    }

    public boolean isSOARbDeploy() {
        return soaRbDeploy;
    }

    public void setBIPDeployFlag(boolean flag) {
        bipDeploy = flag;
    }

    public boolean isBIPDeploy() {
        return bipDeploy;
    }

    /**
     * ldifDeploy has no getter here and is read only by getKind.
     */
    public void setLDIFDeployFlag(boolean flag) {
        ldifDeploy = flag;
    }

    public void setBaseCompositeDeployment(boolean flag) {
        baseCompositeDeployment = flag;
    }

    public boolean isBaseCompositeDeployment() {
        return baseCompositeDeployment;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getRevision() {
        return revision;
    }

    /**
     * Precedence runs SOA composite, SOA resource bundle, BI, then IDM; with no flag set the
     * result is an empty string. For example, if both soaRbDeploy and bipDeploy are set, the
     * result is "SOAResourceBundle".
     */
    private String getKind() {
        if (soaCompDeploy)
            return "SOAComposite";
        if (soaRbDeploy)
            return "SOAResourceBundle";
        if (bipDeploy)
            return "BI";
        if (ldifDeploy)
            return "IDM";
        return "";
    }

    /**
     * String fields that were never set print as "null". The base-composite note is added only
     * when that flag is true.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("   Deploy action (").append(getPhaseString()).append("): ");
        sb.append(getKind());
        sb.append(" name=").append(compositeName);
        sb.append(", file=").append(fileName);
        sb.append(", path=").append(filePath);
        sb.append(", revision=").append(revision);
        if (baseCompositeDeployment) {
            sb.append(", base composite deployment");
        }
        return sb.toString();
    }
}
