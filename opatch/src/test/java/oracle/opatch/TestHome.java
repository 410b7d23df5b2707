package oracle.opatch;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A copy of the sample installation home (stubs/sample) in a temporary folder, and the tool run
 * against it in a child JVM, as a user would start it. The tool refuses to run as root, so under
 * root the child runs as the unprivileged user 'nobody' on a world-readable copy of the classpath.
 */
public class TestHome {
    static final boolean ROOT = "root".equals(System.getProperty("user.name"));
    private static String classPath;

    final File root;
    final File home;
    final File invPtrLoc;
    /** Variables added to the environment of each run. */
    final Map<String, String> env = new HashMap<String, String>();

    public static class Run {
        public final int exitCode;
        public final String output;

        Run(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }

        public String toString() {
            return "exit " + exitCode + "\n" + output;
        }
    }

    public TestHome() throws IOException {
        root = Files.createTempDirectory("opatch-home").toFile();
        copy(new File(sampleDir()).toPath(), root.toPath());
        home = new File(root, "dbhome");
        invPtrLoc = new File(root, "oraInst.loc");
        openUp(root.toPath());
    }

    static String sampleDir() {
        File f = new File("../stubs/sample");
        return f.isDirectory() ? f.getAbsolutePath() : new File("stubs/sample").getAbsolutePath();
    }

    /** Runs the tool with the given arguments, adding -oh and -invPtrLoc for this home. */
    public Run opatch(String... args) throws Exception {
        return opatchWith(new String[0], null, args);
    }

    /**
     * Like {@link #opatch(String...)}, with the given JVM options (such as a -D system property)
     * and, where not null, the given text as the tool's standard input.
     */
    Run opatchWith(String[] jvmOptions, String input, String... args) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList(args));
        all.add("-oh");
        all.add(home.getAbsolutePath());
        all.add("-invPtrLoc");
        all.add(invPtrLoc.getAbsolutePath());
        return java(jvmOptions, input, "oracle.opatch.OPatch", all.toArray(new String[0]));
    }

    /** Runs a main class of the tool in a child JVM, from this home's folder. */
    public Run java(String mainClass, String... args) throws Exception {
        return java(new String[0], null, mainClass, args);
    }

    /**
     * Runs a main class of the tool in a child JVM, from this home's folder, with the given JVM
     * options before the class and, where not null, the given text as its standard input.
     */
    Run java(String[] jvmOptions, String input, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        if (ROOT) {
            cmd.addAll(Arrays.asList("setpriv", "--reuid=65534", "--regid=65534", "--clear-groups", "--"));
        }
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.addAll(Arrays.asList("--add-opens", "java.base/java.lang=ALL-UNNAMED",
                                 "--add-opens", "java.base/java.net=ALL-UNNAMED"));
        cmd.addAll(Arrays.asList(jvmOptions));
        cmd.addAll(Arrays.asList("-cp", classPath(), mainClass));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(root);
        pb.environment().put("HOME", root.getAbsolutePath());
        pb.environment().putAll(env);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        try (OutputStream in = p.getOutputStream()) {
            if (input != null)
                in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        byte[] out = p.getInputStream().readAllBytes();
        if (!p.waitFor(300, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        return new Run(p.exitValue(), new String(out, StandardCharsets.UTF_8));
    }

    /** Writes a one-off patch that copies each given file (relative to the home) into the home. */
    public File patch(String id, String component, String... files) throws IOException {
        File dir = new File(root, "patches/" + id);
        StringBuffer actions = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<oneoff_actions>\n");
        actions.append("  <" + component + " version=\"19.0.0.0.0\" opt_req=\"R\">\n");
        for (String f : files) {
            File src = new File(dir, "files/" + f);
            src.getParentFile().mkdirs();
            Files.write(src.toPath(), ("patched by " + id + "\n").getBytes(StandardCharsets.UTF_8));
            String parent = new File(f).getParent();
            actions.append("    <copy name=\"" + new File(f).getName() + "\" path=\"%ORACLE_HOME%"
                           + (parent == null ? "" : "/" + parent) + "\" file_name=\"" + f + "\"/>\n");
        }
        actions.append("  </" + component + ">\n</oneoff_actions>\n");
        String inventory = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<oneoff_inventory>\n"
            + "  <patch_id number=\"" + id + "\"/>\n"
            + "  <unique_patch_id>" + id + "1</unique_patch_id>\n"
            + "  <date_of_patch year=\"2024\" month=\"Jan\" day=\"10\" time=\"10:00:00\" zone=\"UTC\"/>\n"
            + "  <base_bugs><bug number=\"" + id + "\" description=\"fix for " + id + "\"/></base_bugs>\n"
            + "  <required_components><component internal_name=\"" + component
            + "\" version=\"19.0.0.0.0\" opt_req=\"R\"/></required_components>\n"
            + "  <os_platforms><platform name=\"Linux x86-64\" id=\"226\"/>"
            + "<platform name=\"Linux ARM 64-bit\" id=\"541\"/></os_platforms>\n"
            + "  <executables/>\n  <instance_shutdown>false</instance_shutdown>\n"
            + "  <online_rac_installable>false</online_rac_installable>\n"
            + "  <deinstallable>true</deinstallable>\n"
            + "  <patch_description>test patch " + id + "</patch_description>\n"
            + "</oneoff_inventory>\n";
        new File(dir, "etc/config").mkdirs();
        Files.write(new File(dir, "etc/config/inventory.xml").toPath(), inventory.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "etc/config/actions.xml").toPath(), actions.toString().getBytes(StandardCharsets.UTF_8));
        openUp(root.toPath());
        return dir;
    }

    /**
     * Adds to the oracle.rdbms actions of the patch a make step run in the home's lib folder, and
     * writes that make file there with the given rules.
     */
    void addMake(File patch, String makeFile, String rules) throws IOException {
        File actions = new File(patch, "etc/config/actions.xml");
        Files.write(actions.toPath(), read(actions).replace("  </oracle.rdbms>",
            "    <make change_dir=\"%ORACLE_HOME%/lib\" make_file=\"" + makeFile + "\" make_target=\"ioracle\"/>\n"
            + "  </oracle.rdbms>").getBytes(StandardCharsets.UTF_8));
        new File(home, "lib").mkdirs();
        Files.write(new File(home, "lib/" + makeFile).toPath(), rules.getBytes(StandardCharsets.UTF_8));
        openUp(root.toPath());
    }

    public String read(String relativeToHome) throws IOException {
        return read(new File(home, relativeToHome));
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Replaces text in a file, which must hold it. */
    static void edit(File f, String from, String to) throws IOException {
        String s = read(f);
        assertTrue(f + " holds " + from, s.contains(from));
        Files.write(f.toPath(), s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Deletes a file or a folder with all it holds, as far as it can. */
    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                deleteTree(c);
        f.delete();
    }

    /** The test classpath; under root, copied where the unprivileged user can read it. */
    static synchronized String classPath() throws IOException {
        if (classPath != null)
            return classPath;
        String cp = System.getProperty("java.class.path");
        if (!ROOT)
            return classPath = cp;
        Path dest = Files.createTempDirectory("opatch-cp");
        StringBuffer copied = new StringBuffer();
        int i = 0;
        for (String entry : cp.split(File.pathSeparator)) {
            Path src = Paths.get(entry);
            if (!Files.exists(src))
                continue;
            Path target = dest.resolve((i++) + "-" + src.getFileName());
            copy(src, target);
            if (copied.length() > 0)
                copied.append(File.pathSeparator);
            copied.append(target);
        }
        openUp(dest);
        return classPath = copied.toString();
    }

    static void copy(Path src, Path dest) throws IOException {
        if (!Files.isDirectory(src)) {
            Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        try (Stream<Path> all = Files.walk(src)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path t = dest.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(t);
                else
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void openUp(Path p) throws IOException {
        if (!ROOT)
            return;
        p.toFile().setReadable(true, false);
        for (File f = p.toFile().getParentFile(); f != null && f.getPath().startsWith(System.getProperty("java.io.tmpdir")); f = f.getParentFile())
            f.setExecutable(true, false);
        try (Stream<Path> all = Files.walk(p)) {
            for (Path q : (Iterable<Path>) all::iterator) {
                File f = q.toFile();
                f.setReadable(true, false);
                f.setWritable(true, false);
                if (f.isDirectory() || f.canExecute())
                    f.setExecutable(true, false);
            }
        }
    }
}
