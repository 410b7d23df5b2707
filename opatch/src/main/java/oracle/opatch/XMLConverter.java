/*
 * Escapes XML special characters in a string as entity references. main is a standalone check that
 * loads a patch from fixed local paths and prints the raw action entries of its components.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class XMLConverter {

    private static String[] s_quot = { "&quot;", "\"" };
    private static String[] s_amp = { "&amp;", "&" };
    private static String[] s_lt = { "&lt;", "<" };
    private static String[] s_gt = { "&gt;", ">" };
    private static String[] s_apos = { "&apos;", "'" };
    private static String[] s_ldquo = { "&ldquo;", "\"" };
    private static String[] s_rdquo = { "&rdquo;", "\"" };
    /**
     * s_amp comes first, so ampersands produced by later replacements are not escaped again. For
     * example, "<" becomes "&lt;" and not "&amp;lt;".
     */
    private static String[][] xmlSpecialStrings = new String[][] {
        s_amp, s_quot, s_lt, s_gt, s_apos, s_ldquo, s_rdquo
    };

    /**
     * Applies each pair in xmlSpecialStrings in turn with replaceAll. For example, a<b & "c"
     * becomes a&lt;b &amp; &quot;c&quot;.
     */
    protected static String getXMLString(String s){

	String ret = s;

	// A null input throws inside the loop, the throw is caught, and null is returned.
	try {

            for(int i = 0; i <  xmlSpecialStrings.length;  i++ ) {
                String beReplaced = xmlSpecialStrings[i][1];
                String replacement = xmlSpecialStrings[i][0];
                s = s.replaceAll(beReplaced, replacement);
            }

	} catch (Throwable t) {
	}

	return s;
    }

    public static void main(String[] args) {

	String patchLoc = "U:\\OPatch\\Code\\Rewrite\\Patches";
	patchLoc = patchLoc + "\\1313986_test";
	String makeFile = "U:\\tmp\\make.txt";
    
	// Any failure in this block, such as a missing patch directory, is swallowed and main ends
	// without output.
	try {
	    PatchObject patchObject = PatchObject.getInstance(patchLoc);
	    String src = patchLoc + File.separator + "etc" + File.separator+ "config"
		+ File.separator +"actions";
	    File srcFile = new File(src);
	    FileReader fr = new FileReader(srcFile);
	    BufferedReader br = new BufferedReader(fr);

	    String[] rawActionEntry = patchObject.getRawActionEntry();
	    String beginOneoff = rawActionEntry[0];
	    String endOneoff = rawActionEntry[1];

	    PatchComponent[] incComponents = patchObject.getIncludedPatchComponents();
	    for (int i=0; i< incComponents.length; i++){
		PatchComponent incComponent = incComponents[i];
		PatchAction[] appliedActions = patchObject.getPatchActionsForComponent(incComponent);

		// Display raw entries related to this component
		String[] rawCmpEntry = incComponent.getRawActionEntry();
		String beginComp = "";
		String endComp = "";
		// Actions are printed only for components whose raw entry has both a begin and an end
		// marker; other components are skipped silently.
		if (rawCmpEntry != null && rawCmpEntry[0] != null && rawCmpEntry[1] != null) {
		    beginComp = rawCmpEntry[0];
		    endComp = rawCmpEntry[1];
		    for (int j=0; j<appliedActions.length; j++) {
			PatchAction action = appliedActions[j];
			String rawEntry = action.getRawActionEntry();
			System.out.println(rawEntry);
		    }
		}		

	    }
	} catch (Throwable e) {
	}
    }
}
