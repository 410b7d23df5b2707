// Stand-in helper of the content store: copies, mirrors, lists and deletes file trees of a home.
package oracle.glcm.opatch.content.lib;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class FileTrees {

    private FileTrees() {
    }

    // Relative path of every file and link under root (the excluded subtrees left out), with its
    // size and modification time.
    public static Map<String, String> manifest(final Path root, final Set<Path> excluded)
            throws IOException {
        final Map<String, String> files = new TreeMap<String, String>();
        if (!Files.isDirectory(root)) {
            return files;
        }
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                return excluded.contains(root.relativize(dir)) ? FileVisitResult.SKIP_SUBTREE
                        : FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                Path rel = root.relativize(file);
                if (!excluded.contains(rel)) {
                    files.put(rel.toString(), attrs.size() + "/" + attrs.lastModifiedTime().toMillis());
                }
                return FileVisitResult.CONTINUE;
            }
        });
        return files;
    }

    // Makes dst hold every file of src (changed files copied again); when exact, files of dst
    // that src lacks are deleted too. Excluded relative paths are neither copied nor deleted.
    public static void mirror(Path src, Path dst, Set<Path> excluded, boolean exact)
            throws IOException {
        Map<String, String> from = manifest(src, excluded);
        Map<String, String> to = manifest(dst, excluded);
        for (Map.Entry<String, String> e : from.entrySet()) {
            if (!e.getValue().equals(to.get(e.getKey()))) {
                copyFile(src.resolve(e.getKey()), dst.resolve(e.getKey()));
            }
        }
        if (exact) {
            for (String rel : to.keySet()) {
                if (!from.containsKey(rel)) {
                    Files.deleteIfExists(dst.resolve(rel));
                }
            }
        }
    }

    // A file or link, or a whole directory, with its attributes; links are copied as links.
    public static void copy(Path src, Path dst) throws IOException {
        if (Files.isDirectory(src, LinkOption.NOFOLLOW_LINKS)) {
            mirror(src, dst, Collections.<Path>emptySet(), false);
            Files.createDirectories(dst);
        } else {
            copyFile(src, dst);
        }
    }

    private static void copyFile(Path src, Path dst) throws IOException {
        Path parent = dst.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES,
                LinkOption.NOFOLLOW_LINKS);
    }

    public static void delete(Path path) throws IOException {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            List<Path> children = new ArrayList<Path>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(path)) {
                for (Path child : ds) {
                    children.add(child);
                }
            }
            for (Path child : children) {
                delete(child);
            }
        }
        Files.delete(path);
    }
}
