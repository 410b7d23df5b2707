/*
 * Turns a string into Base64 text and back with AES/GCM under a 256-bit key stored per Oracle Home
 * in its patch storage directory. performOperation fetches the key through getKey on every call.
 * getKey reads the key file or, when it is absent, generates a key, creates the file with
 * owner-only permissions and writes the raw key bytes to it. Encrypting and decrypting must name
 * the same home so they see the same key file; with a different key, earlier results cannot be
 * decrypted.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values (such as passwords for configuration files) with the key of the Oracle Home,
 * kept in <home>/.patch_storage/opatch_encrypt.key and made on first use. The result is the
 * Base64 text of the random IV followed by the AES/GCM cipher text.
 */
public class OPatchEncrypt
{
    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;

    private static final String KEY_FILE = "opatch_encrypt.key";
    /**
     * 12-byte GCM nonce, stored in clear as the first bytes of each result so decryption can read
     * it back from there.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Length of the authentication tag that GCM appends to the cipher text: 16 bytes.
     */
    private static final int TAG_BITS = 128;

    public static String performOperation(int operation, String value, String oracleHomePath)
    {
        try
        {
            SecretKey key = getKey(oracleHomePath);
            if (operation == ENCRYPT)
            {
                // A fresh random IV per call, so encrypting the same value twice gives different
                // text. Example: "hello" gives 5 cipher bytes plus a 16-byte tag, 33 bytes with
                // the IV, which is 44 Base64 characters.
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
                byte[] enc = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[iv.length + enc.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(enc, 0, out, iv.length, enc.length);
                return Base64.getEncoder().encodeToString(out);
            }
            else if (operation == DECRYPT)
            {
                // Text that is not valid Base64 throws IllegalArgumentException, which the catches
                // below do not wrap.
                byte[] in = Base64.getDecoder().decode(value);
                // Data of IV length or less is rejected here; a changed value, or one made under
                // another key, fails the tag check in doFinal and is reported as "Encryption
                // failed".
                if (in.length <= IV_LENGTH)
                    throw new RuntimeException("The value is not an encrypted value.");
                Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
                c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
                byte[] dec = c.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
                return new String(dec, StandardCharsets.UTF_8);
            }
            // Reached only for an operation other than ENCRYPT or DECRYPT; as a RuntimeException
            // it passes the catches below unchanged.
            throw new RuntimeException("Unknown operation " + operation);
        }
        catch (GeneralSecurityException e)
        {
            throw new RuntimeException("Encryption failed: " + e.getMessage());
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot use the key of the Oracle Home: " + e.getMessage());
        }
    }

    private static SecretKey getKey(String oracleHomePath) throws IOException, GeneralSecurityException
    {
        File dir = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
        File f = new File(dir, KEY_FILE);
        if (f.isFile())
        {
            InputStream in = new FileInputStream(f);
            try
            {
                // The file holds the raw key bytes exactly as written below; a file of the wrong
                // length is only noticed when Cipher.init rejects the key.
                byte[] b = in.readAllBytes();
                return new SecretKeySpec(b, "AES");
            }
            finally
            {
                in.close();
            }
        }
        if (!dir.exists())
            dir.mkdirs();
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        kg.init(256);
        SecretKey key = kg.generateKey();
        Path p = f.toPath();
        // Permissions are set when the file is created, before the key is written, so the key
        // bytes never sit in a file others can read: rw------- on POSIX systems, otherwise read
        // and write are removed for everyone and then granted to the owner only.
        if (p.getFileSystem().supportedFileAttributeViews().contains("posix"))
        {
            Files.createFile(p, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        }
        else
        {
            f.createNewFile();
            f.setReadable(false, false);
            f.setWritable(false, false);
            if (!f.setReadable(true, true) || !f.setWritable(true, true))
                throw new IOException("Cannot set the permissions of " + f);
        }
        OutputStream out = new FileOutputStream(f);
        try
        {
            out.write(key.getEncoded());
        }
        finally
        {
            out.close();
        }
        return key;
    }
}
