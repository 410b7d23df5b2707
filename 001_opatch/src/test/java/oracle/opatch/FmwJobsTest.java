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
 * The middleware-domain jobs (23, 35): the util domain commands and the SDK deploy and server
 * start reach the application-server stand-in (fmwclient.FMWClient) with the values given. The
 * stand-in's admin server is a socket of this test; the stand-in answers that the operation needs
 * the real domain, naming what it was asked to act on.
 */
public class FmwJobsTest {

    @Test
    public void job23DomainCommandsReachTheDomainsClientWithTheirTargets() throws Exception {
        TestHome h = new TestHome();
        File mw = new File(h.root, "mw");
        new File(mw, "user_projects/domains/d1").mkdirs();
        new File(mw, "user_projects/domains/d2").mkdirs();
        TestHome.openUp(h.root.toPath());
        try (ServerSocket admin = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            String url = "AdminServerURL=localhost:" + admin.getLocalPort();
            TestHome.Run r = h.opatch("util", "start", "-targets", "s1,s2", "-domain", "d2", "-mw_home", mw.getPath(),
                                      url, "AdminUser=weblogic");
            assertTrue(r.toString(), r.output.contains("The FMW operation 'start' of fmwServer \"s1,s2\" on the domain d2 of \"localhost:"
                                                       + admin.getLocalPort() + "\" as \"weblogic\" needs"));
            r = h.opatch("util", "stopComposite", "-name", "c1", "-revision", "1.0", "-domain", "d1", "-mw_home", mw.getPath(),
                         url, "AdminUser=weblogic");
            assertTrue(r.toString(), r.output.contains("The FMW operation 'stopComposite' of soaComposite \"c1\" on the domain d1 of"));
        }
    }
}
