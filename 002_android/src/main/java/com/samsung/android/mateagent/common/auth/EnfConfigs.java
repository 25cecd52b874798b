/*
 * Derives two hex identifiers from the device IMEI: a salted SHA-256 hash, and a key made with
 * PBKDF2. Each returns null when no IMEI is available or its algorithm or key spec fails.
 */
package com.samsung.android.mateagent.common.auth;

import android.text.TextUtils;

import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class EnfConfigs {
    static String getImei() {
        // Without an app context DeviceInfo2 is never called, and null is returned.
        if (AppContextHolder.getContext() != null) {
            return DeviceInfo2.getImei();
        }
        return null;
    }

    public static String getHashedImei() {
        String imei = getImei();
        if (!TextUtils.isEmpty(imei)) {
            // A fixed salt is appended before hashing. getBytes uses the platform default charset,
            // so the digest depends on it.
            String tempString = imei + "<HASH_SALT>";
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA-256");
                md.update(tempString.getBytes());
                byte byteData[] = md.digest();
                StringBuilder hexString = new StringBuilder();
                for (byte aByteData : byteData) {
                    // Masking with 0xff stops negative bytes from sign-extending, so byte -1 gives
                    // "ff" and not "ffffffff"; a single digit such as "5" is padded to "05", which
                    // keeps the output at 64 characters.
                    String hex = Integer.toHexString(0xff & aByteData);
                    if (hex.length() == 1) {
                        hexString.append('0');
                    }
                    hexString.append(hex);
                }
                return hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Reached when the IMEI is empty or SHA-256 is unavailable.
        return null;
    }


    /**
     * Create unique device id by PBKDF security algorithm
     *
     * @return deviceId for server usage
     */
    public static String getUniqueDeviceId() {
        String uniqueDeviceId = null;
        // Unlike getHashedImei, this reads the IMEI directly with no context check.
        String imeiNo = DeviceInfo2.getImei();
        try {
            if (!TextUtils.isEmpty(imeiNo)) {
                char[] imeiPassword = imeiNo.toCharArray();
                byte[] defaultSalt = "<PBKDF2_SALT>".getBytes();
                PBEKeySpec spec =
                        new PBEKeySpec(imeiPassword, defaultSalt, 30, 128);
                SecretKeyFactory factory =
                        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                // Generate a 128 bit key
                byte[] keyBytes = factory.generateSecret(spec).getEncoded();
                BigInteger bigInteger = new BigInteger(1, keyBytes);
                String hexString = bigInteger.toString(16);
                // BigInteger drops leading zeros, so a key starting with byte 0x0a prints 31
                // characters; loop is then 32 - 31 = 1, and one '0' is prepended.
                int loop = 2 * keyBytes.length - hexString.length();
                if (loop > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (; loop > 0; loop--) {
                        sb.append('0');
                    }

                    uniqueDeviceId = sb.toString() + hexString;
                } else {
                    uniqueDeviceId = hexString;
                }
            }
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // On failure uniqueDeviceId stays null and that is what the method returns.
            Logger2.error(TAG, "getUniqueDeviceId. cannot get unique device id.");
            Logger2.warn(TAG, e.toString());
        }
        return uniqueDeviceId;
    }

    private static final String TAG = EnfConfigs.class.getSimpleName();
}
