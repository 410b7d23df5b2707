// Stand-in for the installer's environment and user queries.
package oracle.sysman.oii.oiix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OiixEnvironmentOps {

    /** The variable's value in this process's environment, "" when it is not set. */
    public static String getEnv(String name) {
        String value = System.getenv(name);
        return (value == null) ? "" : value;
    }

    /**
     * Does nothing: a Java process cannot change its own environment, so a child process would
     * not see the value. getEnv therefore does not return it, which tells callers to pass the
     * variables to child processes themselves.
     */
    public static void setEnv(String name, String value) {
    }

    /** The effective user id (0 = root). */
    public static int ssgetUidux() {
        return Integer.parseInt(id("-u"));
    }

    /** The effective user name. */
    public static String ssgetUidNameux() {
        return id("-un");
    }

    /** The primary group of the user. */
    public static String ssgetCurrentActiveUserGroupux(String user) {
        return id("-gn", user);
    }

    private static String id(String... args) {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "id";
        System.arraycopy(args, 0, cmd, 1, args.length);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = r.readLine();
            r.close();
            if (p.waitFor() != 0 || line == null) {
                throw new IllegalStateException("\"id\" failed: " + line);
            }
            return line.trim();
        } catch (IOException e) {
            throw new IllegalStateException("cannot run \"id\": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while running \"id\"", e);
        }
    }
}
