/*
 * Produces a signature string for a JSON request body. A format ID is chosen from the service name
 * and whether a token is present. A SHA-256 digest (F2) is then taken over that ID, the device ID
 * read from the body, the service name and the current time. The body's own SHA-256 hash is
 * encrypted with AES under key and IV bytes cut from F2. getSignatureData2 calls the private
 * helpers in a fixed order and returns null at the first step that fails. The only shared state is
 * the read-only cipherModes table, which both the caller and encryptEnc1Data consult.
 */
package com.samsung.android.knox.sdk.kesw.server.security;

import android.util.Base64;

import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class SecureDataGenerator {

    /**
     * Maps the cipher-suite byte from getCipherSuite to a cipher transformation name. The static
     * block wraps it unmodifiable, so put throws and encryptEnc1Data can only ever accept these
     * two modes.
     */
    public static final Map<Byte, String> cipherModes;

    static {
        Map<Byte, String> sCipherModes = new HashMap<>();
        sCipherModes.put((byte) 0, "AES/CBC/PKCS5Padding");
        sCipherModes.put((byte) 1, "AES/ECB/PKCS5Padding");
        cipherModes = Collections.unmodifiableMap(sCipherModes);
    }


    /**
     * Builds the signature data for {@code source}: the SHA-256 hash of {@code source} is encrypted with AES using
     * key and IV bytes taken from the F2 value, which is calculated from the dataFormatID, the device ID found in
     * {@code source}, the serviceName and the current time. The Base64 encoded result is combined with the
     * dataFormatID and the masked time.
     *
     * @param tokenRaw    DeviceToken Raw data
     * @param serviceName GSLB, KNOX, SEGD-API or ELM
     * @param source      JSON base data containing the device ID
     * @param deviceId    not used
     * @param timeStamp   not used, the current time is taken instead
     * @return the signature data, or null on failure
     */
    public final String getSignatureData2(String source, String tokenRaw, String serviceName, String deviceId, long timeStamp) {
        if (source == null) {
            return null;
        }
        // Gives 0 or 1 for ELM and 2 or 3 for the other three service names, depending on whether
        // tokenRaw is null. Any other name gives -1, which ends the call here.
        byte dataFormatId = getDataFormatID(tokenRaw, serviceName, deviceId);
        LogDispatcher.debug("WKES:SecureDataGenerator", "dataformatid: " + dataFormatId);
        if (dataFormatId == -1) {
            LogDispatcher.debug("WKES:SecureDataGenerator", "getSignatureData : dataFormatId is null");
            return null;
        }

        // The device ID is read from the body's "deviceid" field, not taken from the deviceId
        // argument. getDeviceId has no ELM branch, so for ELM this is null and the method returns
        // null here.
        String deviceUUID = getDeviceId(serviceName, source);
        LogDispatcher.verbose("WKES:SecureDataGenerator", "deviceId: " + deviceUUID);
        if (deviceUUID == null) {
            LogDispatcher.debug("WKES:SecureDataGenerator", "deviceId is null");
            return null;
        }

        // The clock replaces the timeStamp argument, so signing the same body twice gives
        // different output.
        timeStamp = System.currentTimeMillis();
        byte[] F2Value = null;
        // dataFormatId is already between 0 and 3 at this point. The token is passed as null, so
        // F2 covers only the format ID, device ID, service name and time.
        if (serviceName != null && dataFormatId <= 3 && deviceUUID != null && timeStamp >= 0L) {
            F2Value = computeF2Value(dataFormatId, deviceUUID.getBytes(), serviceName.getBytes(), null, timeStamp);
        }
        if (F2Value == null) {
            LogDispatcher.debug("WKES:SecureDataGenerator", "F2Value is null");
            return null;
        }

        // The suite is fixed for a given pair of service name and device ID, so the same device
        // always gets the same mode: 0 is CBC and 1 is ECB.
        byte cipherSuite = getCipherSuite(serviceName, deviceUUID);
        if (cipherSuite < 0 || cipherSuite >= 2) {
            return null;
        }
        String cipherMode = cipherModes.get(cipherSuite);
        // The body is turned into bytes with the platform default charset before hashing. The
        // 32-byte digest pads to 48 bytes under PKCS5, and 48 bytes Base64-encode to 64
        // characters.
        byte[] SHA2Data = getSHA2Data(source.getBytes());
        if (SHA2Data == null) {
            return null;
        }
        String enc1Data = encryptEnc1Data(SHA2Data, cipherMode, F2Value);
        if (enc1Data == null) {
            LogDispatcher.debug("WKES:SecureDataGenerator", "enc1Data is null");
            return null;
        }

        // With 64 characters of output the length check passes, and substring(0, 5) and
        // substring(5) both have input.
        if (enc1Data != null && enc1Data.length() >= 24) {
            // The layout is the first five Base64 characters, then the format ID as two decimal
            // digits (2 becomes "02"), then the time XORed with a fixed 64-bit mask in lowercase
            // hex with no leading zeros, then the rest of the Base64 text.
            String signatureData = String.format(Locale.US, "%s%02d%s%s", enc1Data.substring(0, 5), dataFormatId, Long.toHexString(timeStamp ^ 0xfbef10298f2d223aL), enc1Data.substring(5));
            return signatureData;
        }
        return null;
    }

    /**
     * All three recognized names read the same "deviceid" key, and matching here ignores case. A
     * body that is not JSON, or has no such key, is logged and gives null, as does any other
     * service name.
     */
    private static String getDeviceId(String serviceName, String source) {
        String serviceDeviceId= null;
        if (serviceName == null || source == null) {
            LogDispatcher.debug("WKES:SecureDataGenerator", "getDeviceID : serviceName or baseData is null");
            return null;
        }

        try {
            if (serviceName.equalsIgnoreCase("GSLB")) {
                serviceDeviceId  = (new JSONObject(source)).getString("deviceid");
            } else if (serviceName.equalsIgnoreCase("KNOX")) {
                serviceDeviceId  = (new JSONObject(source)).getString("deviceid");
            } else if (serviceName.equalsIgnoreCase("SEGD-API")) {
                serviceDeviceId  = (new JSONObject(source)).getString("deviceid");
            }
        } catch (Exception e ) {
            LogDispatcher.error("WKES:SecureDataGenerator", "getDeviceID has exception.");
            e.printStackTrace();
        }

        return serviceDeviceId;
    }

    private static byte getCipherSuite(String serviceName, String deviceId) {
        if (serviceName == null) {
            LogDispatcher.debug("WKES:SecureDataGenerator", "getCiphersuite : serviceName is null");
            return -1;
        } else if (deviceId == null) {
            LogDispatcher.debug("WKES:SecureDataGenerator", "getCiphersuite : deviceId is null");
            return -1;
        } else {
            // Example: a hash sum of 7 gives 7 % 2 = 1. A negative sum gives -1, which Math.abs
            // turns into 1. Int overflow in the sum only changes the sign, so the result is always
            // 0 or 1.
            int cipherSuite = Math.abs((serviceName.hashCode() + deviceId.hashCode()) % 2);
            return (byte) cipherSuite;
        }
    }

    /**
     * Matching is case-sensitive: only the exact names "ELM", "KNOX", "GSLB" and "SEGD-API" give
     * an ID from 0 to 3.
     */
    private static byte getDataFormatID(String tokenRaw, String serviceName, String data) {
        if (serviceName == null) {
            LogDispatcher.debug("WKES:SecureDataGenerator", "getDataFormatID : serviceName is null");
            return -1;
        } else if (serviceName.equals("ELM")) {
            return (byte) (tokenRaw != null ? 0 : 1);
        } else {
            return (serviceName.equals("KNOX") || serviceName.equals("GSLB") || serviceName.equals("SEGD-API")) ? (byte) (tokenRaw != null ? 2 : 3) : -1;
        }
    }

    /**
     * Packs one format byte, the device ID bytes, the service name bytes, the optional token bytes
     * and the time as 8 big-endian bytes, then hashes the result with SHA-256 into 32 bytes.
     * Example: a 36-byte device ID and "GSLB" give a buffer of 1 + 36 + 4 + 8 = 49 bytes.
     */
    private static byte[] computeF2Value(byte dataFormatId, byte[] deviceId, byte[] serviceName, byte[] deviceToken, long timestamp) {
        byte[] ret = null;
        if (deviceId == null || serviceName == null) {
            return null;
        }

        int size = 1 + deviceId.length + serviceName.length + 8;
        if (deviceToken != null) {
            size += deviceToken.length;
        }
        // The size is exact, so array() returns only the bytes written, with no spare zeros at the
        // end to change the digest.
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(dataFormatId);
        buffer.put(deviceId);
        buffer.put(serviceName);
        if (deviceToken != null) {
            buffer.put(deviceToken);
        }
        buffer.putLong(timestamp);
        String ALGORITHM = "SHA-256";
        try {
            MessageDigest sha256 = MessageDigest.getInstance(ALGORITHM);
            sha256.update(buffer.array());
            ret = sha256.digest();
            return ret;
        } catch (NoSuchAlgorithmException e) {
            LogDispatcher.error("WKES:SecureDataGenerator", "md5bytes has Exception.");
            e.printStackTrace();
            return ret;
        }
    }

    /**
     * Returns the 32-byte SHA-256 digest, or null if no provider offers SHA-256.
     */
    private static byte[] getSHA2Data(byte[] data) {
        byte[] ret = null;
        String ALGORITHM = "SHA-256";
        try {
            MessageDigest sha256 = MessageDigest.getInstance(ALGORITHM);
            sha256.update(data);
            ret = sha256.digest();
            return ret;
        } catch (NoSuchAlgorithmException e) {
            LogDispatcher.error("WKES:SecureDataGenerator", "getSignatureData() has Exception.");
            e.printStackTrace();
            return ret;
        }
    }

    /**
     * The 16-byte key is F2 bytes 5 to 20 and the IV is bytes 0 to 15. These put calls run outside
     * the try and throw if F2 is shorter than 21 bytes, which a 32-byte digest never is. A cipher
     * failure inside the try is logged and gives null.
     */
    private static String encryptEnc1Data(byte[] data, String cipherMode, byte[] F2Value) {
        if (!cipherModes.containsValue(cipherMode)) {
            return null;
        }

        if (data != null && F2Value != null) {
            String enc1Data = null;
            if (cipherMode.startsWith("AES")) {
                byte[] keyBytes = ByteBuffer.allocate(16).put(F2Value, 5, 16).array();
                SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
                byte[] ivBytes = ByteBuffer.allocate(16).put(F2Value, 0, 16).array();
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

                try {
                    Cipher cipher = Cipher.getInstance(cipherMode);
                    // ECB takes no IV, so only CBC gets ivSpec. Mode 1 is Cipher.ENCRYPT_MODE.
                    if (cipherMode.contains("CBC")) {
                        cipher.init(1, key, ivSpec);
                    } else {
                        cipher.init(1, key);
                    }
                    byte[] enc1Bytes = cipher.doFinal(data);
                    // Flag 2 is Base64.NO_WRAP, so no line breaks end up inside the signature
                    // string.
                    enc1Data = new String(Base64.encode(enc1Bytes, 2));
                } catch (Exception e) {
                    LogDispatcher.error("WKES:SecureDataGenerator", "getEnc1Data has Exception.");
                    e.printStackTrace();
                }

                return enc1Data;
            } else {
                return enc1Data;
            }
        } else {
            LogDispatcher.debug("WKES:SecureDataGenerator", "getEnc1Data : data or F2Value is null");
            return null;
        }
    }

}
