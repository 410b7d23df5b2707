package oracle.opatch.opatchsdk.homecollection;

/**
 * This class encapsulates all the details related to a particular patch installed in a home/Inventory. Any object of this class is supposed to be read-only and not supposed to be modified.
 * <pre>
 * Members of this class:
 * - patchId; OPatch patch id
 * - uniquePatchId; PSE number
 * - language; patch language
 * - installedTime; installed time
 * - patchDesc; patch description
 * - bugs; FixedBug[]
 * - comps; PatchComponent[]
 * </pre>
 */
public class InstalledPatch {

    /**
     * This class is basically used to capture the name and version of the files in any patch
     */
    public static class ComponentFile {

        private String fileName;
        private String fileVersion;

        /**
         * Package-private, so only code in this package builds these entries; outside callers can
         * only read them.
         */
        ComponentFile(String fileName, String fileVersion) {
            this.fileName = fileName;
            this.fileVersion = fileVersion;
        }

        /**
         * gets the file name of the file part of a component in a particular installed patch
         * @return file name
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * gets the file version of the file part of a component in a particular installed patch
         * @return file version
         */
        public String getFileVersion() {
            return fileVersion;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" [");
            sb.append("fileName: "+fileName+" ");
            sb.append("fileVersion: "+fileVersion+" ");
            sb.append("] ");
            return sb.toString();
        }
    }

    /**
     * A simple object encapsulating the name and version of the component
     */
    public static class PatchComponent {

        String compName;
        String compVersion;
        /**
         * Stays null until addComponentFiles is called, so toString and getCompFiles see null for
         * a component built without files.
         */
        ComponentFile compFiles[];

        PatchComponent(String compName, String compVersion) {
            this.compName = compName;
            this.compVersion = compVersion;
        }

        /**
         * Stores the caller's array as given, without a copy, so later changes to that array show
         * through getCompFiles.
         */
        void addComponentFiles(ComponentFile []compFiles) {
            this.compFiles = compFiles;
        }

        /**
         * Get component name
         * @return component name, for example oracle.rdbms.rsf
         */
        public String getCompName() {
            return compName;
        }

        /**
         * component version corresponding to the component name
         * @return component version
         */
        public String getCompVersion() {
            return compVersion;
        }

        /**
         * get list of files part of a component
         * @return list of files and corresponding version
         */
        public ComponentFile[] getCompFiles() {
            return compFiles;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" [");
            sb.append("compName: "+compName+" ");
            sb.append("compVersion: "+compVersion+" ");
            // Throws NullPointerException when addComponentFiles was never called, because a
            // for-each over a null array fails.
            for(ComponentFile compFile : compFiles)
                sb.append("compFiles: "+compFile+" ");
            sb.append("] ");
            return sb.toString();
        }
    }

    /**
     * A simple object encapsulating the id and description of the bug fixed by the current patch
     */
    public static class FixedBug {

        private String bugId;
        private String bugDesc;

        /**
         * Package-private; entries are built from the inventory's bug list, one per fixed bug.
         */
        FixedBug(String bugId, String bugDesc) {
            this.bugId = bugId;
            this.bugDesc = bugDesc;
        }

        /**
         * get the bug id corresponding to the bug fixed by the current patch
         * @return bug id
         */
        public String getBugId() {
            return bugId;
        }

        /**
         * get the one line description of bug fixed
         * @return a one line description of the bug fixed by the current patch
         */
        public String getBugDesc() {
            return bugDesc;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" [");
            sb.append("bugId: "+bugId+" ");
            sb.append("bugDesc: "+bugDesc+" ");
            sb.append("] ");
            return sb.toString();
        }

    }

    private String patchId;
    private String uniquePatchId;
    private String language;
    private String installedTime;
    private String patchDesc;
    /**
     * Both arrays stay null until addBugs and addComps run; the inventory always calls both before
     * handing the patch out.
     */
    private FixedBug[] bugs;
    private PatchComponent[] comps;

    /**
     * Only the scalar fields are set here; bugs and comps are attached afterwards through addBugs
     * and addComps.
     */
    InstalledPatch(String patchId, String uniquePatchId, String language, String installedTime, String patchDesc) {
        this.patchId = patchId;
        this.uniquePatchId = uniquePatchId;
        this.language = language;
        this.installedTime = installedTime;
        this.patchDesc = patchDesc;
    }

    /**
     * get the patch id / CPU id
     * @return CPU id
     */
    public String getPatchId() {
        return patchId;
    }

    /**
     * Unique identifier to identify the version of the patch. It is the same as PSE number / unique patch number
     * @return unique patch id
     */
    public String getUniquePatchId() {
        return uniquePatchId;
    }

    /**
     * get patch language
     * @return patch language, for example US
     */
    public String getLanguage() {
        return language;
    }

    /**
     * provides the installed time for the current patch
     * @return installed time
     */
    public String getInstalledTime() {
        return installedTime;
    }

    /**
     * provides a one line description of the current patch
     * @return patch description(one line)
     */
    public String getPatchDesc() {
        return patchDesc;
    }

    /**
     * this method provides an access to details related to fixed bug/s part of the current patch. Information includes bug
     * id and a one line bug description.
     * @return this method returns  array of {@link FixedBug} objects
     */
    public FixedBug[] getFixedBugs() {
        return bugs;
    }

    /**
     * this method provides list of components part of the current patch. Information includes component name, component version
     * and a list of access to files part of the component and associated version.
     * @return Array of {@link PatchComponent}
     */
    public PatchComponent[] getComps() {
        return comps;
    }

    /**
     * Replaces any earlier list rather than appending to it, whatever the name says.
     */
    void addBugs(FixedBug[] bugList) {
        bugs = bugList;
    }

    void addComps(PatchComponent[] compList) {
        comps = compList;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" [");
        sb.append("patchId: "+patchId+" ");
        sb.append("uniquePatchId: "+uniquePatchId+" ");
        sb.append("language: "+language+" ");
        sb.append("installedTime: "+installedTime+" ");
        sb.append("patchDesc: "+patchDesc+" ");
        // Needs bugs and comps to be non-null, or the for-each throws NullPointerException; a
        // zero-length array just adds nothing.
        for (FixedBug bug : bugs)
            sb.append("bugs: "+bug+" ");
        for(PatchComponent comp : comps)
            sb.append("comps: "+comp+" ");
        sb.append("] ");
        return sb.toString();
    }

}
