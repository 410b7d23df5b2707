package oracle.opatch.patchsdk.engineeredsystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.opatch.patchsdk.PatchPackageException;
import oracle.opatch.patchsdk.bundle_xml.SystemPatchBundleXML;

/**
 * A function that computes the fvalue of an engineered system patch over a set of its
 * metadata files. The value is the digest of the sorted digests of the single files, so it
 * does not depend on file names or on their order; the directory form (files) and the zip form
 * (entry bytes) therefore give the same value for the same files.
 */
public abstract class HashComputeFunction {

    /**
     * The digest name passed to MessageDigest.getInstance, such as "MD5" or "SHA-256". It is
     * checked only when the first digest is taken.
     */
    private String algorithm;

    protected HashComputeFunction(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * The files of the patch at patchLocation that this function covers.
     */
    public abstract List<String> fileList(String patchLocation, SystemPatchBundleXML bundle);

    /**
     * Every file is read in full, and one unreadable file fails the whole hash. A path listed
     * twice counts twice.
     */
    public String computeHash(List<String> files) throws PatchPackageException {
        List<String> digests = new ArrayList<String>();
        for (String file : files) {
            digests.add(digest(readFile(file)));
        }
        return combine(digests);
    }

    /**
     * Only the entry contents count and the keys are ignored. A null content counts as an empty
     * file.
     */
    public String computeHash(Map<String, byte[]> entries) throws PatchPackageException {
        List<String> digests = new ArrayList<String>();
        Iterator<byte[]> it = entries.values().iterator();
        while (it.hasNext()) {
            byte[] content = it.next();
            digests.add(digest(content == null ? new byte[0] : content));
        }
        return combine(digests);
    }

    private String combine(List<String> digests) throws PatchPackageException {
        // All digests have the same length, so sorting the hex strings sorts them by value and the
        // result does not depend on input order. For example, two MD5 files give a 64-character
        // string, which is digested again.
        Collections.sort(digests);
        StringBuffer all = new StringBuffer();
        for (String d : digests) {
            all.append(d);
        }
        return digest(all.toString().getBytes());
    }

    private String digest(byte[] content) throws PatchPackageException {
        MessageDigest md;
        try {
            // A new instance is made per call, so no digest state is shared between files or
            // threads.
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new PatchPackageException("Hash algorithm " + algorithm + " is not available", e);
        }
        byte[] d = md.digest(content);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < d.length; i++) {
            // The mask gives 0..255, so each byte becomes exactly two lowercase hex digits; byte
            // -1 becomes "ff".
            sb.append(String.format("%02x", d[i] & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readFile(String file) throws PatchPackageException {
        try {
            return Files.readAllBytes(new File(file).toPath());
        } catch (IOException e) {
            throw new PatchPackageException("Cannot read " + file, e);
        }
    }

    /**
     * Every etc/config/inventory(.xml) and etc/config/actions(.xml) below the patch directory,
     * as the zip form collects them.
     */
    protected static List<String> metadataFiles(String patchLocation) {
        List<String> res = new ArrayList<String>();
        collect(new File(patchLocation), res);
        // Sorted absolute paths keep the list the same from run to run; the hash itself does not
        // need this order.
        Collections.sort(res);
        return res;
    }

    private static void collect(File dir, List<String> res) {
        File[] files = dir.listFiles();
        // This is null when dir is not a directory or cannot be listed, and such a branch adds
        // nothing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, res);
            } else if (isMetadata(f)) {
                res.add(f.getAbsolutePath());
            }
        }
    }

    private static boolean isMetadata(File f) {
        String name = f.getName();
        // Names must match exactly, including case.
        if (!(name.equals("inventory.xml") || name.equals("inventory")
              || name.equals("actions.xml") || name.equals("actions"))) {
            return false;
        }
        // The file must sit directly in a config folder whose parent is etc, at any depth, as in
        // p/sub/etc/config/actions.
        File config = f.getParentFile();
        return config != null && config.getName().equals("config")
            && config.getParentFile() != null && config.getParentFile().getName().equals("etc");
    }
}
