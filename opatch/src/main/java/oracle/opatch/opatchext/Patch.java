package oracle.opatch.opatchext;

/**
 * A patch as the conflict check of OPatchSDK sees it: its ids, the bugs it fixes, the patches
 * it overlays and its components.
 */
public class Patch {

    private String patchID;

    private String tripletID;

    private String[] bugFixes;

    private String[] overlayPatches;

    private Component[] patchComps;

    public Patch(String patchID, String tripletID, String[] bugFixes,
                 String[] overlayPatches, Component[] patchComps) {
        this.patchID = patchID;
        this.tripletID = tripletID;
        // Null arrays become empty ones, so these getters never return null. The ids themselves
        // may still be null.
        this.bugFixes = (bugFixes == null) ? new String[0] : bugFixes;
        this.overlayPatches = (overlayPatches == null) ? new String[0] : overlayPatches;
        this.patchComps = (patchComps == null) ? new Component[0] : patchComps;
    }

    public String getPatchID() {
        return patchID;
    }

    public String getTripletID() {
        return tripletID;
    }

    public String[] getBugFixes() {
        return bugFixes;
    }

    public String[] getOverlayPatches() {
        return overlayPatches;
    }

    /**
     * The stored arrays are returned, not copies.
     */
    public Component[] getPatchComps() {
        return patchComps;
    }

    public String toString() {
        return patchID;
    }
}
