package com.belribex.anycam;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

/**
 * Text fields and key handling of .wf containers. The keys of the encrypted chunk types (2 to 5)
 * are hidden in this build, so no chunk of those types can be decrypted.
 */
public final class CryptoUtils {
    private static final String KEY_HIDDEN = "The key of this encrypted WF chunk is hidden; the chunk cannot be decrypted.";

    /**
     * Reads a fixed-width text field: it ends at the first NUL, and padding blanks are dropped.
     */
    public static String bytesToString(byte[] bytes) {
        int length = 0;
        // The field ends at the first NUL, e.g. "abc" followed by zero bytes gives "abc".
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        // ISO-8859-1 maps each byte to one character, so any bytes decode without replacement;
        // trim drops blanks at both ends.
        return new String(bytes, 0, length, StandardCharsets.ISO_8859_1).trim();
    }

    public static byte[] createSalt(String seed) {
        return seed.getBytes(StandardCharsets.UTF_8);
    }

    public static SecretKey deriveKey(String password, byte[] salt, int keyBits) {
        throw new UnsupportedOperationException(KEY_HIDDEN);
    }

    public static byte[] decrypt(String algorithm, SecretKey key, byte[] iv, byte[] data) {
        throw new UnsupportedOperationException(KEY_HIDDEN);
    }

    public static void decryptInPlace(byte[] password, byte[] data) {
        throw new UnsupportedOperationException(KEY_HIDDEN);
    }
}
