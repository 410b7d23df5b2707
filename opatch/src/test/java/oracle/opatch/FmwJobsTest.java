/*
 * Checks that middleware-domain jobs hand their targets to the domain client: util start and
 * stopComposite from the command line, and through the SDK a BI deploy of two reports and a server
 * start. Each check opens a loopback ServerSocket on a free port as the admin server and expects
 * the operation to fail with a message naming the operation, its targets, the domain, the admin
 * address with that port and the user. The second test first applies a patch whose automation.xml
 * declares two deploy artifacts and then reads them back as actions of the installed patch through
 * OPatchContext.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import model.fafmw.NodeManager;
import model.fafmw.WLAdminServer;
import model.fafmw.WLDomain;
import model.fafmw.WLServer;

import oracle.opatch.opatchsdk.OPatchBIPDeployAction;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchDeployException;
import oracle.opatch.opatchsdk.OPatchFAAutomationAction;
import oracle.opatch.opatchsdk.OPatchFAClonedConfigInstance;
import oracle.opatch.opatchsdk.OPatchJEELifecycleAction;
import oracle.opatch.opatchsdk.OPatchMultipleBIPDeploy;

import org.junit.Test;

/**
 * The middleware-domain jobs: the util domain commands and the SDK deploy and server
 * start reach the application-server stand-in (fmwclient.FMWClient) with the values given. The
 * stand-in's admin server is a socket of this test; the stand-in answers that the operation needs
 * the real domain, naming what it was asked to act on.
 */
public class FmwJobsTest {

    @Test
    public void domainCommandsReachTheDomainsClientWithTheirTargets() throws Exception {
        TestHome h = new TestHome();
        // Two domains exist under user_projects/domains, so the messages show that -domain picks
        // d2 and then d1 as asked.
        File mw = new File(h.root, "mw");
        new File(mw, "user_projects/domains/d1").mkdirs();
        new File(mw, "user_projects/domains/d2").mkdirs();
        TestHome.openUp(h.root.toPath());
        // Port 0 lets the system choose a free port, with a backlog of 5 and bound to loopback;
        // try-with-resources closes the socket after both commands.
        try (ServerSocket admin = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // AdminServerURL and AdminUser are passed as name=value arguments after the options.
            String url = "AdminServerURL=localhost:" + admin.getLocalPort();
            TestHome.Run r = h.opatch("util", "start", "-targets", "s1,s2", "-domain", "d2", "-mw_home", mw.getPath(),
                                      url, "AdminUser=weblogic");
            // The comma-separated -targets value must appear unchanged and quoted in the message.
            assertTrue(r.toString(), r.output.contains("The FMW operation 'start' of fmwServer \"s1,s2\" on the domain d2 of \"localhost:"
                                                       + admin.getLocalPort() + "\" as \"weblogic\" needs"));
            r = h.opatch("util", "stopComposite", "-name", "c1", "-revision", "1.0", "-domain", "d1", "-mw_home", mw.getPath(),
                         url, "AdminUser=weblogic");
            assertTrue(r.toString(), r.output.contains("The FMW operation 'stopComposite' of soaComposite \"c1\" on the domain d1 of"));
        }
    }

    @Test
    public void deployOfTwoReportsAndServerStartReachTheClient() throws Exception {
        TestHome h = new TestHome();
        File p = h.patch("900061", "oracle.rdbms", "lib/a.txt");
        // Both artifacts sit in one BI deployAction after patch application, so the installed
        // patch is expected to expose exactly two automation actions.
        StringBuffer xml = new StringBuffer("<automation><postPatchApplication><deployAction actsOn=\"BI\">");
        for (String rep : new String[] { "rep1", "rep2" })
            xml.append("<deployArtifact name=\"" + rep + "\" fileName=\"" + rep + ".xdo\" destinationPath=\"%ORACLE_HOME%/bi\"/>");
        xml.append("</deployAction></postPatchApplication></automation>");
        Files.write(new File(p, "etc/config/automation.xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(p.toPath());
        TestHome.Run r = h.opatch("apply", p.getPath(), "-silent");
        assertEquals(r.toString(), 0, r.exitCode);

        WLAdminServer as = new WLAdminServer();
        WLDomain domain = new WLDomain();
        domain.setName("d1");
        domain.setWLAdminServer(as);
        OPatchFAClonedConfigInstance clone = new OPatchFAClonedConfigInstance(new WLDomain[] { domain });
        // The context is destroyed before getInstance and again in finally, so the test neither
        // picks up a context left by another test nor leaves one behind.
        OPatchContext.destroyContextReferenceAndCleanUp();
        try (ServerSocket admin = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            OPatchContext ctx = OPatchContext.getInstance(h.home.getAbsolutePath(), h.invPtrLoc.getAbsolutePath());
            // Index 0 is the only patch applied in this home, 900061.
            OPatchFAAutomationAction[] actions = ctx.getInstalledActivePatches()[0].getFAAutomationMetadata();
            assertEquals(2, actions.length);
            OPatchBIPDeployAction[] bips = new OPatchBIPDeployAction[2];
            for (int i = 0; i < 2; i++) {
                // The cast holds because both actions come from a BI deployAction; each one is
                // bound to the clone that carries domain d1.
                bips[i] = (OPatchBIPDeployAction) actions[i];
                bips[i].bindToClone(clone);
            }
            // Deploying both actions in one call makes the message list both file names together,
            // rep1.xdo,rep2.xdo.
            OPatchMultipleBIPDeploy deploy = new OPatchMultipleBIPDeploy(bips);
            deploy.setBIHome(h.home.getAbsolutePath());
            deploy.setOriginalPatchLocation(p.getPath());
            Properties admProps = new Properties();
            admProps.setProperty("AdminServerURL", "localhost:" + admin.getLocalPort());
            admProps.setProperty("AdminUser", "weblogic");
            // The admin address and user come only from these properties here: the admin server
            // object has no URL yet, and the expected message names no domain.
            deploy.setDynamicProperties(admProps);
            try {
                deploy.deploy();
                fail();
            } catch (OPatchDeployException e) {
                assertEquals("The FMW operation 'deploy' of BI \"rep1.xdo,rep2.xdo\" on the domain of \"localhost:" + admin.getLocalPort()
                             + "\" as \"weblogic\" needs the domain's management interface, which is not part of this tool.", e.getMessage());
            }

            // a server start of the domain of the cloned configuration goes to its admin server
            as.setURL("localhost");
            // The admin server gets the socket's port only after the deploy, so the start's
            // message must take the address from the domain's admin server and not from the
            // properties.
            as.setPort(admin.getLocalPort());
            as.setUserName("weblogic");
            as.setPassword("pw");
            NodeManager nm = new NodeManager();
            nm.setUsername("nm");
            nm.setPassword("nmpw");
            WLServer server = new WLServer();
            server.setName("s1");
            OPatchJEELifecycleAction start = new OPatchJEELifecycleAction(clone, server, domain, nm);
            // start is reached through getDeclaredMethod and setAccessible; what it throws arrives
            // wrapped in InvocationTargetException, whose cause carries the message.
            Method m = OPatchJEELifecycleAction.class.getDeclaredMethod("start");
            m.setAccessible(true);
            try {
                m.invoke(start);
                fail();
            } catch (InvocationTargetException e) {
                assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains(
                    "The FMW operation 'start' on the domain of \"localhost:" + admin.getLocalPort() + "\" as \"weblogic\""));
            }
        } finally {
            OPatchContext.destroyContextReferenceAndCleanUp();
        }
    }
}
