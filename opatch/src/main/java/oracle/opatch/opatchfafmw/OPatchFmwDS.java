/*
 * Holds what the middleware-home support reads out of a patch's deploy.xml. The outer class only
 * groups nested types: its constructor is private, so it is never instantiated. DeployDS is a
 * mutable bean filled one setter at a time, and its deploy type decides which of its fields are
 * meaningful and which ones toString shows.
 */
package oracle.opatch.opatchfafmw;

import oracle.opatch.StringResource;

/**
 * Data structures of the middleware-home support.
 */
public class OPatchFmwDS {

    /**
     * Private, so the class serves only as a holder for its nested types.
     */
    private OPatchFmwDS() {
    }

    /**
     * One deploy element of a patch's deploy.xml: an application (J2EE-Deploy section) or a SOA
     * composite (SOAComposite-Deploy section) that the patch deploys.
     */
    public static class DeployDS {

        /**
         * Null until setDeployType is called; toString then prints StringResource.XML_TAG_DEPLOY
         * in its place.
         */
        private String deployType;
        private String name;
        private String path;
        private String applicationName;
        private String compositeName;
        private String revision;
        /**
         * The four flags default to false, so an element that never sets one prints false for it.
         */
        private boolean redeploy = false;
        private boolean restart = false;
        private boolean activate = false;
        private boolean designChanges = false;

        public DeployDS() {
        }

        /**
         * The section of deploy.xml: StringResource.XML_TAG_J2EE_DEPLOY or
         * StringResource.XML_TAG_SOA_COMPOSITE_DEPLOY.
         */
        public void setDeployType(String deployType) {
            this.deployType = deployType;
        }

        /**
         * The constant is compared first, so a null type gives false rather than a
         * NullPointerException, and such an element is printed the same way as an application.
         */
        public boolean isSOACompositeDeploy() {
            return StringResource.XML_TAG_SOA_COMPOSITE_DEPLOY.equals(deployType);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * There is no getter; the value is read only by toString.
         */
        public void setApplicationName(String applicationName) {
            this.applicationName = applicationName;
        }

        public String getCompositeName() {
            return compositeName;
        }

        public void setCompositeName(String compositeName) {
            this.compositeName = compositeName;
        }

        public String getRevision() {
            return revision;
        }

        public void setRevision(String revision) {
            this.revision = revision;
        }

        public void setRedeploy(boolean redeploy) {
            this.redeploy = redeploy;
        }

        public void setRestart(boolean restart) {
            this.restart = restart;
        }

        public void setActivate(boolean activate) {
            this.activate = activate;
        }

        public void setDesignChanges(boolean designChanges) {
            this.designChanges = designChanges;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("   ");
            sb.append(deployType == null ? StringResource.XML_TAG_DEPLOY : deployType);
            sb.append(": name=").append(name);
            sb.append(", path=").append(path);
            // A composite element lists its composite name, revision, activate and design-changes
            // flags; any other element lists only its application name.
            if (isSOACompositeDeploy()) {
                sb.append(", composite=").append(compositeName);
                sb.append(", revision=").append(revision);
                sb.append(", activate=").append(activate);
                sb.append(", design changes=").append(designChanges);
            } else {
                sb.append(", application=").append(applicationName);
            }
            // Redeploy and restart are printed for both kinds of element.
            sb.append(", redeploy=").append(redeploy);
            sb.append(", restart=").append(restart);
            return sb.toString();
        }
    }
}
