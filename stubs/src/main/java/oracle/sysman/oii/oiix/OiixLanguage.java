// Stand-in for the installer's conversions between language lists ("en,fr") and locales.
package oracle.sysman.oii.oiix;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class OiixLanguage {

    /** "en,fr_CA" gives [en, fr_CA]; null or "" gives an empty Vector. */
    public static Vector strToVect(String langs) {
        Vector v = new Vector();
        if (langs == null) {
            return v;
        }
        StringTokenizer st = new StringTokenizer(langs, ", ");
        while (st.hasMoreTokens()) {
            String[] parts = st.nextToken().split("_", 3);
            Locale l;
            if (parts.length == 1) {
                l = new Locale(parts[0]);
            } else if (parts.length == 2) {
                l = new Locale(parts[0], parts[1]);
            } else {
                l = new Locale(parts[0], parts[1], parts[2]);
            }
            if (!v.contains(l)) {
                v.add(l);
            }
        }
        return v;
    }

    public static String vectToStr(Vector langs) {
        StringBuffer buff = new StringBuffer();
        if (langs == null) {
            return "";
        }
        for (int i = 0; i < langs.size(); i++) {
            if (i > 0) {
                buff.append(",");
            }
            buff.append(String.valueOf(langs.get(i)));
        }
        return buff.toString();
    }
}
