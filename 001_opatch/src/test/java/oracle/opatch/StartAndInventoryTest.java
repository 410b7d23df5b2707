package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartAndInventoryTest {

    @Test
    public void versionPrintsTheToolsVersion() throws Exception {
        TestHome.Run r = new TestHome().java("oracle.opatch.OPatch", "version");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("OPatch Version: 12.2.0.1.0"));
    }

    @Test
    public void lsinventoryListsTheSampleHomeWithNoPatches() throws Exception {
        TestHome h = new TestHome();
        TestHome.Run r = h.opatch("lsinventory");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Oracle Database 19c"));
        assertTrue(r.output, r.output.contains("There are no Interim patches installed"));
    }
}
