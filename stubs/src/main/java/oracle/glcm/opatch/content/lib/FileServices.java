// Stand-in for the content store's file services, by copying: store, shadow homes and branches are folders under <home>/.cas.
package oracle.glcm.opatch.content.lib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.glcm.opatch.common.api.Utility;
import oracle.glcm.opatch.content.api.ICASFileServices;
import oracle.glcm.opatch.content.errors.FileWriteException;

// A patch transaction lives in .cas/branches/<branch>/patches/<key>/: begin.manifest (the shadow
// home when it began) and, once ended, changes ("M" or "D", path, SHA-1 when digested), content/
// (the changed files as they were when it ended) and removes (paths to delete from the home).
// .cas/branches/<branch>/order lists the keys in begin order.
class FileServices implements ICASFileServices {

    private final Path home;
    private final Path casDir;
    private final Set<Path> homeExcluded;

    FileServices(Path home, Path casDir) {
        this.home = home;
        this.casDir = casDir;
        this.homeExcluded = Collections.singleton(home.relativize(casDir));
    }

    private Path store() {
        return casDir.resolve("store");
    }

    private Path branchDir(String branch) {
        if (branch == null || branch.length() == 0) {
            throw new IllegalArgumentException("No branch given");
        }
        return casDir.resolve("branches").resolve(safe(branch));
    }

    private Path patchDir(String branch, PatchKey key) {
        return branchDir(branch).resolve("patches").resolve(safe(key.toString()));
    }

    private static String safe(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    private Path resolve(Path p) {
        return p.isAbsolute() ? p : home.resolve(p);
    }

    private Path shadowOf(String branch) throws IOException {
        Path rec = branchDir(branch).resolve("shadow");
        if (!Files.isRegularFile(rec)) {
            throw new IOException("Branch " + branch + " has no shadow home");
        }
        return home.resolve(new String(Files.readAllBytes(rec), StandardCharsets.UTF_8).trim());
    }

    private static List<String> readLines(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Files.readAllLines(file, StandardCharsets.UTF_8));
    }

    private static void writeLines(Path file, Collection<String> lines) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    private static List<String> fromManifest(Map<String, String> m) {
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, String> e : m.entrySet()) {
            lines.add(e.getValue() + "\t" + e.getKey());
        }
        return lines;
    }

    private static Map<String, String> toManifest(List<String> lines) {
        Map<String, String> m = new TreeMap<String, String>();
        for (String line : lines) {
            int tab = line.indexOf('\t');
            if (tab > 0) {
                m.put(line.substring(tab + 1), line.substring(0, tab));
            }
        }
        return m;
    }

    public void buildCasStore(boolean rebuild) throws IOException {
        if (Files.isDirectory(store()) && !rebuild) {
            return;
        }
        try {
            Files.createDirectories(store());
            FileTrees.mirror(home, store(), homeExcluded, true);
        } catch (IOException e) {
            throw new FileWriteException("Cannot build the store " + store() + ": " + e.getMessage(), e);
        }
    }

    // The shadow home is a copy of the home without its patch storage, or, for a tag, the content
    // the memento of that name holds; the paths to copy are added on top (they may name entries of
    // the patch storage). It may lie outside the home, but neither at the store nor around the home.
    public void createShadowOH(String shadowHome, String branch, String tag,
                               Map<Path, String> copyPaths, Object unused,
                               Map<Path, String> excludedPaths) throws IOException {
        Path shadow = home.resolve(shadowHome).normalize();
        if (home.startsWith(shadow) || shadow.equals(casDir)) {
            throw new IllegalArgumentException("Invalid shadow home " + shadowHome);
        }
        Set<Path> excluded = new HashSet<Path>(homeExcluded);
        excluded.add(Paths.get(".patch_storage"));
        if (excludedPaths != null) {
            excluded.addAll(excludedPaths.keySet());
        }
        Files.createDirectories(shadow);
        Path memento = casDir.resolve("mementos").resolve(safe(tag == null ? "" : tag));
        if (tag != null && Files.isRegularFile(memento)) {
            for (Map.Entry<String, String> e : toManifest(readLines(memento)).entrySet()) {
                FileTrees.copy(casDir.resolve("objects").resolve(e.getValue()), shadow.resolve(e.getKey()));
            }
        } else if (tag != null) {
            throw new IOException("No memento named " + tag);
        } else {
            FileTrees.mirror(home, shadow, excluded, false);
        }
        if (copyPaths != null) {
            for (Path p : copyPaths.keySet()) {
                Path src = resolve(p).normalize();
                if (!src.startsWith(home)) {
                    CASServices.addWarning("Path " + src + " is outside the home, not copied to the shadow home");
                } else if (Files.exists(src, LinkOption.NOFOLLOW_LINKS)) {
                    FileTrees.copy(src, shadow.resolve(home.relativize(src)));
                } else {
                    CASServices.addWarning("Path " + src + " does not exist, not copied to the shadow home");
                }
            }
        }
        Path dir = branchDir(branch);
        Files.createDirectories(dir);
        writeLines(dir.resolve("shadow"), Collections.singletonList(home.relativize(shadow).toString()));
        if (tag != null) {
            writeLines(dir.resolve("tag"), Collections.singletonList(tag));
        }
    }

    public void destroyShadowOH(String branch, boolean keepBranch) throws IOException {
        Path dir = branchDir(branch);
        if (!Files.isDirectory(dir)) {
            return;
        }
        cleanupShadowOH(branch);
        if (!keepBranch) {
            FileTrees.delete(dir);
        }
    }

    public void cleanupShadowOH(String branch) throws IOException {
        if (Files.isRegularFile(branchDir(branch).resolve("shadow"))) {
            FileTrees.delete(shadowOf(branch));
        }
    }

    public void beginPatchBranch(String branch, PatchKey key) throws IOException {
        Path shadow = shadowOf(branch);
        Path dir = patchDir(branch, key);
        FileTrees.delete(dir);
        Files.createDirectories(dir);
        writeLines(dir.resolve("begin.manifest"), fromManifest(FileTrees.manifest(shadow,
                Collections.<Path>emptySet())));
        List<String> order = readLines(branchDir(branch).resolve("order"));
        order.remove(key.toString());
        order.add(key.toString());
        writeLines(branchDir(branch).resolve("order"), order);
    }

    // The branch of an open transaction is the one holding the key's begin manifest without changes.
    private String openBranchOf(PatchKey key) throws IOException {
        Path branches = casDir.resolve("branches");
        if (Files.isDirectory(branches)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(branches)) {
                for (Path b : ds) {
                    Path p = b.resolve("patches").resolve(safe(key.toString()));
                    if (Files.isRegularFile(p.resolve("begin.manifest"))
                            && !Files.exists(p.resolve("changes"))) {
                        return b.getFileName().toString();
                    }
                }
            }
        }
        throw new IOException("No patch transaction was begun for " + key);
    }

    public void endPatchBranch(PatchKey key, Map<Path, String> removePaths, boolean digest)
            throws IOException {
        String branch = openBranchOf(key);
        Path shadow = shadowOf(branch);
        Path dir = patchDir(branch, key);
        Map<String, String> before = toManifest(readLines(dir.resolve("begin.manifest")));
        Map<String, String> after = FileTrees.manifest(shadow, Collections.<Path>emptySet());
        List<String> changes = new ArrayList<String>();
        for (Map.Entry<String, String> e : after.entrySet()) {
            if (!e.getValue().equals(before.get(e.getKey()))) {
                Path f = shadow.resolve(e.getKey());
                String sum = digest && Files.isRegularFile(f, LinkOption.NOFOLLOW_LINKS)
                        ? Utility.getSha1sum(f.toFile()) : "";
                changes.add("M\t" + sum + "\t" + e.getKey());
                FileTrees.copy(f, dir.resolve("content").resolve(e.getKey()));
            }
        }
        for (String rel : before.keySet()) {
            if (!after.containsKey(rel)) {
                changes.add("D\t\t" + rel);
            }
        }
        writeLines(dir.resolve("changes"), changes);
        List<String> removes = new ArrayList<String>();
        if (removePaths != null) {
            for (Path p : removePaths.keySet()) {
                removes.add(p.toString());
            }
        }
        writeLines(dir.resolve("removes"), removes);
    }

    // The store never links files into the home, so only files another name links to are copied apart.
    public void copyHardLinkOH(Object unused, Object unused2, Map<Path, String> paths)
            throws IOException {
        if (paths == null) {
            return;
        }
        for (Path p : paths.keySet()) {
            Path f = resolve(p);
            if (!Files.isRegularFile(f, LinkOption.NOFOLLOW_LINKS)) {
                continue;
            }
            Object links;
            try {
                links = Files.getAttribute(f, "unix:nlink", LinkOption.NOFOLLOW_LINKS);
            } catch (UnsupportedOperationException e) {
                continue;
            }
            if (links instanceof Integer && ((Integer) links).intValue() > 1) {
                Path tmp = f.resolveSibling(f.getFileName() + ".cascopy");
                Files.copy(f, tmp, StandardCopyOption.COPY_ATTRIBUTES);
                Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // Files of the home that the store does not have.
    public Collection<Path> checkNewFiles(Object unused) throws IOException {
        List<Path> found = new ArrayList<Path>();
        if (!Files.isDirectory(store())) {
            return found;
        }
        Map<String, String> stored = FileTrees.manifest(store(), homeExcluded);
        for (String rel : FileTrees.manifest(home, homeExcluded).keySet()) {
            if (!stored.containsKey(rel)) {
                found.add(home.resolve(rel));
            }
        }
        return found;
    }

    public void normalizeOH(Collection<Path> newFiles, Object unused) throws IOException {
        if (newFiles == null) {
            return;
        }
        for (Path p : newFiles) {
            Files.deleteIfExists(resolve(p));
        }
    }

    public CasApiOpts getCasApiOpts() {
        return new CasApiOpts();
    }

    // Brings the changes of the branch's patches (all of them, or the one given) from the shadow
    // home into the home; without delta-only the whole shadow home is copied in as well.
    public void pushFromBranch(String branch, PatchKey key, Map<Path, String> paths, CasApiOpts opts)
            throws IOException {
        Path shadow = shadowOf(branch);
        List<String> keys = new ArrayList<String>();
        if (key == null) {
            keys.addAll(readLines(branchDir(branch).resolve("order")));
        } else {
            keys.add(key.toString());
        }
        for (String k : keys) {
            Path dir = patchDir(branch, new PatchKey(k));
            if (!Files.isRegularFile(dir.resolve("changes"))) {
                throw new IOException("Patch transaction " + k + " of branch " + branch + " was not ended");
            }
            for (String line : readLines(dir.resolve("changes"))) {
                String[] f = line.split("\t", 3);
                if (f.length < 3) {
                    continue;
                }
                if (f[0].equals("M")) {
                    FileTrees.copy(dir.resolve("content").resolve(f[2]), home.resolve(f[2]));
                } else {
                    Files.deleteIfExists(home.resolve(f[2]));
                }
            }
            for (String rel : readLines(dir.resolve("removes"))) {
                if (rel.length() > 0) {
                    FileTrees.delete(resolve(Paths.get(rel)));
                }
            }
        }
        if (paths != null) {
            for (Path p : paths.keySet()) {
                Path dst = resolve(p).normalize();
                if (!dst.startsWith(home)) {
                    CASServices.addWarning("Path " + dst + " is outside the home, not pushed from the shadow home");
                    continue;
                }
                Path src = shadow.resolve(home.relativize(dst));
                if (Files.exists(src, LinkOption.NOFOLLOW_LINKS)) {
                    FileTrees.copy(src, dst);
                }
            }
        }
        if (opts == null || !opts.isSyncDeltaOnly()) {
            FileTrees.mirror(shadow, home, homeExcluded, false);
        }
    }

    // Every changed file a transaction recorded must still be in the shadow home, unchanged.
    // Without a branch, every branch whose shadow home is still there is checked.
    public void verifyCasBranch(String branch) throws IOException {
        List<String> branches = new ArrayList<String>();
        if (branch != null) {
            branches.add(branch);
        } else if (Files.isDirectory(casDir.resolve("branches"))) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(casDir.resolve("branches"))) {
                for (Path b : ds) {
                    String name = b.getFileName().toString();
                    if (Files.isRegularFile(b.resolve("shadow")) && Files.isDirectory(shadowOf(name))) {
                        branches.add(name);
                    }
                }
            }
        }
        for (String b : branches) {
            if (!Files.isRegularFile(branchDir(b).resolve("shadow"))) {
                throw new IOException("Branch " + b + " has no shadow home");
            }
            Path shadow = shadowOf(b);
            for (String k : readLines(branchDir(b).resolve("order"))) {
                for (String line : readLines(patchDir(b, new PatchKey(k)).resolve("changes"))) {
                    String[] f = line.split("\t", 3);
                    if (f.length < 3 || !f[0].equals("M")) {
                        continue;
                    }
                    Path file = shadow.resolve(f[2]);
                    if (!Files.exists(file, LinkOption.NOFOLLOW_LINKS)) {
                        throw new IOException("Branch " + b + ": " + file + " is missing");
                    }
                    if (f[1].length() > 0 && !f[1].equals(Utility.getSha1sum(file.toFile()))) {
                        throw new IOException("Branch " + b + ": " + file + " was changed");
                    }
                }
            }
        }
    }

    public void syncLatestToMaster(Map<Path, String> paths) throws IOException {
        Files.createDirectories(store());
        FileTrees.mirror(home, store(), homeExcluded, true);
        if (paths != null) {
            for (Path p : paths.keySet()) {
                Path src = resolve(p);
                if (Files.exists(src, LinkOption.NOFOLLOW_LINKS) && !src.startsWith(home)) {
                    CASServices.addWarning("Path " + src + " is outside the home, not kept in the store");
                }
            }
        }
    }

    // Brings the store up to the home again and records what it holds under the key: each file's
    // SHA-1, its content kept once in objects/<SHA-1>.
    public void rescanBuildMemento(PatchKey key) throws IOException {
        syncLatestToMaster(null);
        Map<String, String> sums = new TreeMap<String, String>();
        for (String rel : FileTrees.manifest(store(), Collections.<Path>emptySet()).keySet()) {
            String sum = Utility.getSha1sum(store().resolve(rel).toFile());
            Path object = casDir.resolve("objects").resolve(sum);
            if (!Files.exists(object)) {
                FileTrees.copy(store().resolve(rel), object);
            }
            sums.put(rel, sum);
        }
        writeLines(casDir.resolve("mementos").resolve(safe(key.toString())), fromManifest(sums));
    }

    public void saveUserDefinedPatchInfo(String memento, List<String> info) throws IOException {
        writeLines(casDir.resolve("patchinfo").resolve(safe(memento)), info);
    }

    public List<String> getUserDefinedPatchInfo(Object unused, String memento) throws IOException {
        return readLines(casDir.resolve("patchinfo").resolve(safe(memento)));
    }
}
