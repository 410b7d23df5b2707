// Stand-in for the configuration manager's writer of its response file (the support e-mail, or none).
package oracle.sysman.ccr.collector.install;

import java.io.Console;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigResponse {

    /**
     * Asks on the console for the e-mail address to receive security updates at (none when there
     * is no console or the answer is empty) and writes it to the response file: responseFileLocation
     * itself, or ocm.rsp inside it when it is a folder.
     */
    public static void createResponseFile(String responseFileLocation, String topLevelDir) throws IOException {
        File f = new File(responseFileLocation);
        if (f.isDirectory()) {
            f = new File(f, "ocm.rsp");
        }
        String email = "";
        Console console = System.console();
        if (console != null) {
            String answer = console.readLine("Email address to be informed of security issues (leave empty to decline): ");
            email = (answer == null) ? "" : answer.trim();
        }
        Properties p = new Properties();
        p.setProperty("EMAIL_ADDRESS", email);
        p.setProperty("DECLINE_SECURITY_UPDATES", String.valueOf(email.length() == 0));
        p.setProperty("CCR_TOP_LEVEL_DIR", (topLevelDir == null) ? "" : topLevelDir);
        OutputStream out = new FileOutputStream(f);
        try {
            p.store(out, "Configuration manager response file");
        } finally {
            out.close();
        }
    }
}
