// Stand-in for the installer's file operations: permission bits, symbolic links and owners.
package oracle.sysman.oii.oiix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.HashSet;
import java.util.Set;

public class OiixFileOps {

    // bit 8 (0400) down to bit 0 (0001)
    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
        PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE
    };

    /** The permission bits of the file, e.g. 0755. */
    public static int getPermission(String file) {
        try {
            Set<PosixFilePermission> perms = Files.getPosixFilePermissions(Paths.get(file));
            int mode = 0;
            for (int i = 0; i < BITS.length; i++) {
                if (perms.contains(BITS[i])) {
                    mode |= 1 << (8 - i);
                }
            }
            return mode;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void changePermission(String file, int mode) {
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
        for (int i = 0; i < BITS.length; i++) {
            if ((mode & (1 << (8 - i))) != 0) {
                perms.add(BITS[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(file), perms);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates the symbolic link "link" pointing to target. */
    public static void createLink(String target, String link) {
        try {
            Files.createSymbolicLink(Paths.get(link), Paths.get(target));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void chown(String path, String owner, String group) throws IOException {
        Path p = Paths.get(path);
        UserPrincipalLookupService lookup = p.getFileSystem().getUserPrincipalLookupService();
        PosixFileAttributeView view = Files.getFileAttributeView(p, PosixFileAttributeView.class,
            LinkOption.NOFOLLOW_LINKS);
        if (view == null) {
            throw new IOException("cannot change the owner of " + path + " on this file system");
        }
        if (owner != null && owner.length() > 0) {
            UserPrincipal user = lookup.lookupPrincipalByName(owner);
            view.setOwner(user);
        }
        if (group != null && group.length() > 0) {
            GroupPrincipal grp = lookup.lookupPrincipalByGroupName(group);
            view.setGroup(grp);
        }
    }
}
