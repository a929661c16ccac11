/*
 * Makes the random 15-digit number that identifies the phone to the lock, and turns strings into
 * Base64 ciphertext and back. Both directions go through crypt, which derives an AES key from a
 * passphrase. decrypt always uses the class's own KEY, while encrypt takes its key from the
 * caller.
 */
package com.talralio.blecss;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AES {
    private static final String KEY = "PLACEHOLDER_AES_KEY";
    private static final int IMEI_DIGITS = 15;
    private final SecureRandom random = new SecureRandom();

    /* A new random device number, the phone's card at the lock */
    String generateIMEIDevice() {
        StringBuilder imei = new StringBuilder();
        for (int i = 0; i < IMEI_DIGITS; i++) {
            // Each draw is 0 to 9, so the result is always exactly 15 characters and may start
            // with 0.
            imei.append(random.nextInt(10));
        }
        return imei.toString();
    }

    String encrypt(String value, String key) {
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, key, value.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    String decrypt(String value) {
        return new String(crypt(Cipher.DECRYPT_MODE, KEY, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, String key, byte[] input) {
        try {
            // The passphrase is hashed with SHA-256 and only the first 16 bytes are kept, giving
            // an AES-128 key. A 15-digit value pads to one 16-byte block, which Base64 turns into
            // 24 characters.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
