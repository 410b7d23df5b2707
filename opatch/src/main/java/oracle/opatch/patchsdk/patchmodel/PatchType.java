package oracle.opatch.patchsdk.patchmodel;

/**
 * The bundle type named in a bundle.xml. A name the tool does not know is UNKNOWN.
 */
public enum PatchType {
    SINGLETON, COMPOSITE, ENGSYSTEM, GI_BUNDLE, EXA_BUNDLE, UNKNOWN;

    public static PatchType fromName(String name) {
        if (name != null) {
            for (PatchType t : values()) {
                // Surrounding blanks and case are ignored, so " engsystem " gives ENGSYSTEM. A
                // null or unmatched name gives UNKNOWN.
                if (t.name().equalsIgnoreCase(name.trim())) {
                    return t;
                }
            }
        }
        return UNKNOWN;
    }
}
