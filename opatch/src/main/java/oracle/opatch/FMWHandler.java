/*
 * Dispatches each domain operation by name to every FMW client that OPatchEnv holds, in array
 * order. apply and rollback are package-level aliases of deploy and undeploy. run throws before
 * any client is used when none are set up, and an exception from one client ends the loop, so
 * later clients are not reached.
 */
package oracle.opatch;

import oracle.opatch.fmwclient.FMWClient;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Runs the middleware-domain commands (opatch util deploy, start, ...) and the domain steps of
 * apply and rollback on every FMW client set up in OPatchEnv for the session.
 */
public class FMWHandler {

    private FMWHandler() {
    }

    /**
     * Applying a patch runs the same deploy as the public deploy command.
     */
    static void apply() {
        run("deploy");
    }

    static void rollback() {
        run("undeploy");
    }

    public static void deploy() {
        run("deploy");
    }

    public static void undeploy() {
        run("undeploy");
    }

    public static void start() {
        run("start");
    }

    public static void stop() {
        run("stop");
    }

    public static void startComposite() {
        run("startComposite");
    }

    public static void stopComposite() {
        run("stopComposite");
    }

    public static void listComposites() {
        run("listComposites");
    }

    private static void run(String operation) {
        FMWClient[] clients = OPatchEnv.getFMWClients();
        // Both a null and an empty client array mean no domain, and both throw before any client
        // is used.
        if (clients == null || clients.length == 0) {
            throw new RuntimeException("There is no FMW domain set up for the '" + operation + "' operation.");
        }
        for (int i = 0; i < clients.length; i++) {
            StringBuffer buff = new StringBuffer("FMWHandler::run() ");
            buff.append(operation).append(" with client ").append(i);
            OLogger.debug(buff);
            FMWClient client = clients[i];
            // Names are matched exactly; a name that matches no branch only logs once per client,
            // and every caller in this class passes one of the listed names.
            if (operation.equals("deploy")) {
                client.deploy();
            } else if (operation.equals("undeploy")) {
                client.undeploy();
            } else if (operation.equals("start")) {
                client.start();
            } else if (operation.equals("stop")) {
                client.stop();
            } else if (operation.equals("startComposite")) {
                client.startComposite();
            } else if (operation.equals("stopComposite")) {
                client.stopComposite();
            } else if (operation.equals("listComposites")) {
                client.listComposites();
            }
        }
    }
}
