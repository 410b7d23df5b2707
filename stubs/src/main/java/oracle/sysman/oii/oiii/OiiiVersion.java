// Stand-in for the installer's dotted version number (e.g. 19.0.0.0.0).
package oracle.sysman.oii.oiii;

public class OiiiVersion {

    private String ver;

    /** Any text is accepted; fields that are not numbers count as 0 in comparisons. */
    public OiiiVersion(String ver) {
        this.ver = (ver == null) ? "" : ver.trim();
    }

    public String getVerString() {
        return ver;
    }

    /** Strictly greater, field by field, a missing field counting as 0. */
    public boolean laterThan(OiiiVersion other) {
        return other != null && compare(other) > 0;
    }

    /** 12.2.0.9.1 gives 12.2.0.9.0: the last field is set to 0. */
    public static String maskLastVersionDigit(String version) {
        if (version == null) {
            return null;
        }
        int dot = version.lastIndexOf('.');
        if (dot < 0) {
            return version;
        }
        return version.substring(0, dot + 1) + "0";
    }

    public boolean equals(Object o) {
        if (!(o instanceof OiiiVersion)) {
            return false;
        }
        OiiiVersion other = (OiiiVersion) o;
        if (isNumeric() && other.isNumeric()) {
            return compare(other) == 0;
        }
        return ver.equals(other.ver);
    }

    public int hashCode() {
        if (!isNumeric()) {
            return ver.hashCode();
        }
        String s = ver;
        while (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        long h = 0;
        String[] f = s.split("\\.");
        for (int i = 0; i < f.length; i++) {
            h = h * 31 + Long.parseLong(f[i]);
        }
        return (int) (h ^ (h >>> 32));
    }

    public String toString() {
        return ver;
    }

    private boolean isNumeric() {
        return ver.matches("\\d+(\\.\\d+)*");
    }

    private int compare(OiiiVersion other) {
        String[] a = ver.split("\\.");
        String[] b = other.ver.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = (i < a.length) ? field(a[i]) : 0;
            long y = (i < b.length) ? field(b[i]) : 0;
            if (x != y) {
                return (x < y) ? -1 : 1;
            }
        }
        return 0;
    }

    // the leading digits of a field, 0 when there are none
    private static long field(String s) {
        int n = 0;
        while (n < s.length() && n < 18 && Character.isDigit(s.charAt(n))) {
            n++;
        }
        return (n == 0) ? 0 : Long.parseLong(s.substring(0, n));
    }
}
