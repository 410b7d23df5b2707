package oracle.opatch.fmwclient;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The tool's connection to a middleware domain: the domain's admin server (URL and
 * credentials from the environment map) and the properties of the operation. prereq checks
 * the settings and that the admin server answers on its port. The operations themselves are
 * carried out by the domain's management interface, which is outside this tool: they are
 * refused with an UnsupportedOperationException naming the operation and the server.
 */
public class FMWClient {

    /** key of the tool's work directory for the operation */
    public static final String TEMP_LOCATION = "OPatch.TEMP_LOCATION";

    /** key of the id of the patch being applied or rolled back */
    public static final String PATCH_ID = "OPatch.PATCH_ID";

    public static final String ADMIN_SERVER_URL = "AdminServerURL";

    public static final String ADMIN_USER = "AdminUser";

    public static final String ORACLE_HOME = "OPatch.ORACLE_HOME";

    /** keys of the type and the names of the objects the operation acts on */
    public static final String ENTITY_TYPE = "OPATCH.ENTITY_TYPE";

    public static final String ENTITY_NAMES = "OPATCH.ENTITY_NAMES";

    /**
     * Milliseconds, so the connection probe waits at most 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private Map env;

    private Properties properties;

    private boolean closed = false;

    public FMWClient(Map env, Properties properties) {
        // A null argument becomes an empty map or empty Properties, so getString never has to
        // check for null.
        this.env = (env == null) ? new HashMap() : env;
        this.properties = (properties == null) ? new Properties() : properties;
    }

    public Map getEnv() {
        return env;
    }

    public Properties getProperties() {
        return properties;
    }

    public void prereq() {
        prereq(true);
    }

    /**
     * Checks the admin server settings and, with probeServer set, that the admin server accepts
     * a connection. A failed check throws a RuntimeException that says why.
     */
    public void prereq(boolean probeServer) {
        checkOpen();
        String url = getString(ADMIN_SERVER_URL);
        if (url == null || url.equals("")) {
            throw new RuntimeException("The admin server URL is not given.");
        }
        String user = getString(ADMIN_USER);
        if (user == null || user.equals("")) {
            throw new RuntimeException("The admin server user is not given.");
        }
        if (probeServer) {
            String host;
            int port;
            try {
                URI uri = new URI(url.indexOf("://") == -1 ? "t3://" + url : url);
                host = uri.getHost();
                port = uri.getPort();
            } catch (Exception e) {
                throw new RuntimeException("The admin server URL \"" + url + "\" cannot be read: " + e.getMessage());
            }
            // getPort returns -1 when the URL has no port, and no default port is assumed.
            if (host == null || port < 0) {
                throw new RuntimeException("The admin server URL \"" + url + "\" has no host and port.");
            }
            // The socket only checks that the server answers. The finally block closes it whether
            // or not connect succeeded.
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            } catch (Exception e) {
                throw new RuntimeException("The admin server at \"" + url + "\" cannot be reached: " + e.getMessage());
            } finally {
                try {
                    s.close();
                } catch (Exception e) {
                }
            }
        }
        StringBuffer buff = new StringBuffer("FMWClient::prereq() passed for ");
        buff.append(url);
        // Only the URL is logged, not the user.
        OLogger.debug(buff);
    }

    public void start() {
        execute("start");
    }

    public void stop() {
        execute("stop");
    }

    public void deploy() {
        execute("deploy");
    }

    public void undeploy() {
        execute("undeploy");
    }

    public void startComposite() {
        execute("startComposite");
    }

    public void stopComposite() {
        execute("stopComposite");
    }

    public void listComposites() {
        execute("listComposites");
    }

    /**
     * Closing only sets the flag. Later prereq and execute calls throw IllegalStateException.
     */
    public void close() {
        closed = true;
    }

    /**
     * Runs the prereq checks, then hands the operation to the domain's management interface.
     */
    protected void execute(String operation) {
        // A failed check throws first, so callers see the settings or connection error before the
        // unsupported-operation error.
        prereq(true);
        String entities = getString(ENTITY_NAMES);
        // "DomainName" has no constant and is looked up like the other keys.
        String domain = getString("DomainName");
        throw new UnsupportedOperationException("The FMW operation '" + operation + "'"
                                                + (entities == null ? "" : " of " + getString(ENTITY_TYPE) + " \"" + entities + "\"")
                                                + " on the domain " + (domain == null ? "" : domain + " ")
                                                + "of \"" + getString(ADMIN_SERVER_URL)
                                                + "\" as \"" + getString(ADMIN_USER)
                                                + "\" needs the domain's management interface, which is not part of this tool.");
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("The FMW client is closed.");
        }
    }

    private String getString(String key) {
        // An env entry takes precedence over a property with the same key.
        Object value = env.get(key);
        if (value == null) {
            value = properties.get(key);
        }
        // char[] values are read as text, not via toString, which would give an array identity
        // string.
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return (value == null) ? null : value.toString();
    }
}
