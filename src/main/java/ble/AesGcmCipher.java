/*
 * Encrypts and decrypts UTF-8 text with AES-GCM, building a fresh Cipher for each call from a
 * Base64 key and a nonce the caller supplies, with additional authenticated data bound in.
 * Failures are logged and returned as an empty array or null rather than thrown.
 */
package ble;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.AppLog;

/**
 * AES-GCM with a 128-bit tag and a 12-byte nonce. Keys travel as Base64 strings of 32 random bytes.
 */
public class AesGcmCipher {
    private static final String TAG = "AesGcmCipher";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateKeyString() {
        // 32 bytes give an AES-256 key once init decodes it; NO_WRAP keeps the string on one line.
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static byte[] generateNonce() {
        // 12 bytes is GCM's standard nonce size; one nonce must not be reused under the same key.
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    public static byte[] encrypt(String plainText, String key, byte[] iv, ByteBuffer aad) {
        try {
            Cipher cipher = init(Cipher.ENCRYPT_MODE, key, iv);
            // Uses the whole backing array, whatever the buffer's position or limit, so decrypt
            // must be passed exactly those bytes.
            cipher.updateAAD(aad.array());
            return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AppLog.error(TAG, "encrypt failed", e);
            return new byte[0];
        }
    }

    /**
     * A wrong key, nonce or AAD, or altered ciphertext, fails the tag check with a
     * GeneralSecurityException and yields null.
     */
    public static String decrypt(byte[] cipherBytes, String key, byte[] iv, byte[] aad) {
        try {
            Cipher cipher = init(Cipher.DECRYPT_MODE, key, iv);
            cipher.updateAAD(aad);
            return new String(cipher.doFinal(cipherBytes), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AppLog.error(TAG, "decrypt failed", e);
            return null;
        }
    }

    private static Cipher init(int mode, String key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The decoded key must be 16, 24 or 32 bytes or init throws; a malformed Base64 key throws
        // IllegalArgumentException, which both callers catch.
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"),
                new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
