// Stand-in for RNCryptorNative (tgio.rncryptor), written for this project; not the library's code.
// It implements the published RNCryptor data format, version 3, with the JDK's javax.crypto.
package tgio.rncryptor;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based RNCryptor v3 messages, passed around as Base64 text. A message is:
 * version (3), options (1 = password), encryption salt (8 bytes), HMAC salt (8 bytes), IV (16
 * bytes), the AES-256-CBC/PKCS#7 ciphertext, and an HMAC-SHA256 (32 bytes) of everything before
 * it. Each key is 32 bytes of PBKDF2-HMAC-SHA1 over the UTF-8 password with its salt and 10,000
 * iterations.
 */
public class RNCryptorNative {

    private static final int VERSION = 3;
    private static final int OPTION_PASSWORD = 1;
    private static final int SALT_LENGTH = 8;
    private static final int IV_LENGTH = 16;
    private static final int HMAC_LENGTH = 32;
    private static final int KEY_LENGTH = 32;
    private static final int PBKDF2_ITERATIONS = 10000;
    private static final int HEADER_LENGTH = 2 + SALT_LENGTH + SALT_LENGTH + IV_LENGTH;

    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * The message for the UTF-8 bytes of raw, as the bytes of its Base64 text.
     */
    public byte[] encrypt(String raw, String password) {
        try {
            byte[] encryptionSalt = randomBytes(SALT_LENGTH);
            byte[] hmacSalt = randomBytes(SALT_LENGTH);
            byte[] iv = randomBytes(IV_LENGTH);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deriveKey(password, encryptionSalt), "AES"),
                    new IvParameterSpec(iv));
            byte[] ciphertext = cipher.doFinal(raw.getBytes(StandardCharsets.UTF_8));

            byte[] message = new byte[HEADER_LENGTH + ciphertext.length + HMAC_LENGTH];
            message[0] = VERSION;
            message[1] = OPTION_PASSWORD;
            System.arraycopy(encryptionSalt, 0, message, 2, SALT_LENGTH);
            System.arraycopy(hmacSalt, 0, message, 2 + SALT_LENGTH, SALT_LENGTH);
            System.arraycopy(iv, 0, message, 2 + 2 * SALT_LENGTH, IV_LENGTH);
            System.arraycopy(ciphertext, 0, message, HEADER_LENGTH, ciphertext.length);
            byte[] hmac = hmac(deriveKey(password, hmacSalt), message, HEADER_LENGTH + ciphertext.length);
            System.arraycopy(hmac, 0, message, HEADER_LENGTH + ciphertext.length, HMAC_LENGTH);

            return Base64.encodeToString(message, Base64.NO_WRAP).getBytes(StandardCharsets.US_ASCII);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text inside a Base64 message. Throws IllegalArgumentException for a message that is not
     * v3 password-based, is too short, or whose HMAC does not match (a wrong password or damaged
     * data).
     */
    public String decrypt(String encrypted, String password) {
        byte[] message = Base64.decode(encrypted, Base64.DEFAULT);
        if (message.length < HEADER_LENGTH + HMAC_LENGTH || message[0] != VERSION || message[1] != OPTION_PASSWORD)
            throw new IllegalArgumentException("Not an RNCryptor v3 password-based message");
        try {
            byte[] encryptionSalt = slice(message, 2, SALT_LENGTH);
            byte[] hmacSalt = slice(message, 2 + SALT_LENGTH, SALT_LENGTH);
            byte[] iv = slice(message, 2 + 2 * SALT_LENGTH, IV_LENGTH);
            int signedLength = message.length - HMAC_LENGTH;

            byte[] expected = hmac(deriveKey(password, hmacSalt), message, signedLength);
            if (!MessageDigest.isEqual(expected, slice(message, signedLength, HMAC_LENGTH)))
                throw new IllegalArgumentException("HMAC mismatch");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(password, encryptionSalt), "AES"),
                    new IvParameterSpec(iv));
            byte[] plaintext = cipher.doFinal(message, HEADER_LENGTH, signedLength - HEADER_LENGTH);
            return new String(plaintext, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        sRandom.nextBytes(bytes);
        return bytes;
    }

    private static byte[] slice(byte[] bytes, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(bytes, offset, part, 0, length);
        return part;
    }

    private static byte[] hmac(byte[] key, byte[] data, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(data, 0, length);
        return mac.doFinal();
    }

    /**
     * PBKDF2 (RFC 8018) with HMAC-SHA1, written out so the password is always taken as UTF-8.
     */
    private static byte[] deriveKey(String password, byte[] salt) throws GeneralSecurityException {
        Mac prf = Mac.getInstance("HmacSHA1");
        prf.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        int blockLength = prf.getMacLength();
        byte[] key = new byte[KEY_LENGTH];
        for (int block = 1, offset = 0; offset < KEY_LENGTH; block++, offset += blockLength) {
            prf.update(salt);
            prf.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            byte[] u = prf.doFinal();
            byte[] t = u.clone();
            for (int i = 1; i < PBKDF2_ITERATIONS; i++) {
                u = prf.doFinal(u);
                for (int j = 0; j < t.length; j++)
                    t[j] ^= u[j];
            }
            System.arraycopy(t, 0, key, offset, Math.min(blockLength, KEY_LENGTH - offset));
        }
        return key;
    }
}
