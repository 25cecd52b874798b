/*
 * Decrypts hex-encoded AES values using key material read once from the "coreapps_pref" shared
 * preferences. The constructor loads four preference entries into credentials and sets ready only
 * when every one is non-empty, and decrypt refuses to run without them. Each decrypt call derives
 * the AES key again with PBKDF2. It then runs AES/CBC with PKCS5 padding over the hex-decoded
 * input and returns the UTF-8 text, or null on any error.
 */
package com.samsung.android.mateagent.common.easysignup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.matecommon.library.util.Logger2;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class EnfDecryptor {
    // seed, second password part, hex salt, hex IV
    private final String[] credentials = new String[4];
    /**
     * False until the constructor finds all four preference values non-empty; it stays false if
     * the preferences object is null.
     */
    private boolean ready = false;

    EnfDecryptor(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("coreapps_pref", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }

        final String[] keys = {"device_based_seed", "S1D4S1D", "crypto_salt", "crypto_iv"};
        ready = true;
        // i and j advance together, so keys[i] lands in credentials[j] at the same index. An empty
        // value clears ready but loading continues, so each value is still logged masked.
        for (int i = 0, j = 0; i < credentials.length; i++, j++) {
            credentials[j] = sharedPreferences.getString(keys[i], null);
            if (TextUtils.isEmpty(credentials[j])) {
                ready = false;
            }
            Logger2.verbose("EnfDecrypt", "load value: %d %s", j, Logger2.mask(credentials[j]));
        }
    }

    /**
     * Turns each pair of hex digits into one byte, e.g. "0aff" gives {0x0a, (byte) 0xff}; an odd
     * trailing digit is dropped because the length is halved with integer division.
     */
    private static byte[] hexToBytes(final String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int pos = i * 2;
            bytes[i] = Integer.valueOf(s.substring(pos, pos + 2), 16).byteValue();
        }

        return bytes;
    }

    /**
     * Writes into the caller's array instead of allocating one, so the 16-byte salt and IV buffers
     * keep their size; bytes beyond the decoded hex stay zero.
     */
    private static void fillBytesFromHex(final String s, final byte[] bs) {
        int count = s.length() / 2;
        for (int i = 0; i < count; i++) {
            int pos = i * 2;
            bs[i] = Integer.valueOf(s.substring(pos, pos + 2), 16).byteValue();
        }
    }

    final String decrypt(final String str) {
        if (!ready) {
            Logger2.error("EnfDecrypt", "cannot decrypt string");
            return null;
        }

        try {
            // AES key derived with PBKDF2 from the stored password parts and salt
            char[] password = (credentials[1] + credentials[0]).toCharArray();
            byte[] salt = new byte[16];
            fillBytesFromHex(credentials[2], salt);
            // 100 iterations and a 128-bit output, giving the 16-byte key used for AES below.
            PBEKeySpec objKeySpec = new PBEKeySpec(password, salt, 100, 128);
            byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(objKeySpec).getEncoded();
            SecretKeySpec objKey = new SecretKeySpec(encoded, "AES");
            byte[] bytes = hexToBytes(str);
            Cipher objCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            byte[] iv = new byte[16];
            fillBytesFromHex(credentials[3], iv);
            objCipher.init(Cipher.DECRYPT_MODE, objKey, new IvParameterSpec(iv));
            // doFinal strips the PKCS5 padding and throws when it cannot, which the catch turns
            // into a null result.
            byte[] data = objCipher.doFinal(bytes);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            Logger2.exception("EnfDecrypt", e);
        }

        return null;
    }
}
