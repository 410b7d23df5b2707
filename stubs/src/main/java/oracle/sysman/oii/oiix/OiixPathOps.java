// Stand-in for the installer's path helpers.
package oracle.sysman.oii.oiix;

import java.io.File;

public class OiixPathOps {

    public static String concatPath(String parent, String child) {
        if (parent == null || parent.length() == 0) {
            return child;
        }
        if (child == null || child.length() == 0) {
            return parent;
        }
        if (parent.endsWith("/") || parent.endsWith("\\")) {
            return parent + child;
        }
        return parent + File.separator + child;
    }

    public static String getNativeForm(String path) {
        if (path == null) {
            return null;
        }
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
