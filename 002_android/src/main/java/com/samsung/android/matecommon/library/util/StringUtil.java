/*
 * Converts between byte arrays and lowercase hex text, hashes strings to hex with SHA-1 or
 * SHA-256, and takes the first half of a string. The hash methods encode their digest through
 * bytesToHex and return "" if the algorithm or charset lookup fails.
 */
package com.samsung.android.matecommon.library.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtil {
    private static final String TAG = "StringUtil";

    public static String toHexWithSpaces(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes as two digits, so -1 prints "ff " instead of
            // "ffffffff ". Each byte is followed by a space, for example {10, -1} gives "0a ff ".
            sb.append(String.format("%02x ", b & 0x000000FF));
        }
        return sb.toString();
    }

    /**
     * Expects an even-length string; an odd length throws StringIndexOutOfBoundsException on the
     * last character. Either case of digit works, so "0aFF" gives {10, -1}.
     */
    public static byte[] hexToBytes(String hexStr) {
        int len = hexStr.length();
        byte[] array = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            array[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4) + Character.digit(hexStr.charAt(i + 1), 16));
        }

        return array;
    }

    public static String bytesToHex(byte[] bytes) {
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {
            // high nibble first, then low nibble
            for (int i = 0; i <= 1; ) {
                // The byte is sign-extended to int, so after the shift the 0xf mask keeps only its
                // high nibble; for -1 both digits come out as "f".
                int number = (i > 0 ? b & 0xf : b >>> 4 & 0xf);
                sb.append(hexDigits[number]);

                i++;
            }
        }
        return sb.toString();
    }

    public static String sha1Hex(String s) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // Chars above U+00FF cannot be encoded in ISO-8859-1 and are replaced, so distinct
            // strings of that kind can hash alike.
            byte[] data = s.getBytes("iso-8859-1");
            sha1.update(data, 0, data.length);
            return bytesToHex(sha1.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Logger2.e(TAG, e.toString());
            return "";
        }
    }

    public static String sha256Hex(String str) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] hashedData = sha256.digest(str.getBytes("UTF-8"));
            String ret = bytesToHex(hashedData);
            return ret;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Logger2.e(TAG, e.toString());
            return "";
        }
    }

    public static String firstHalf(String str) {
        // Odd lengths round down, so "abcde" gives "ab"; null, empty and one-character strings
        // give "".
        return (!TextUtils.isEmpty(str) &&  str.length() > 1) ? str.substring(0, str.length() / 2) : "";
    }
}
