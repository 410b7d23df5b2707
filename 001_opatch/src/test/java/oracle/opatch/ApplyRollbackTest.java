package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ApplyRollbackTest {

    @Test
    public void applyCopiesTheFileAndRecordsThePatchRollbackUndoesBoth() throws Exception {
        TestHome h = new TestHome();
        File patch = h.patch("900001", "oracle.rdbms", "lib/hello.txt");

        TestHome.Run apply = h.opatch("apply", patch.getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);
        assertEquals("patched by 900001\n", h.read("lib/hello.txt"));
        TestHome.Run ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("900001"));

        TestHome.Run rollback = h.opatch("rollback", "-id", "900001", "-silent");
        assertEquals(rollback.toString(), 0, rollback.exitCode);
        assertFalse(new File(h.home, "lib/hello.txt").exists());
        ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("There are no Interim patches installed"));
    }
}
