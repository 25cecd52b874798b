/*
 * Decrypts Base64-encoded AES/CBC/PKCS5Padding text with one key and IV derived from a security
 * constant. A single lazily created instance splits the constant's UTF-8 bytes into a 16-byte key
 * and a 16-byte IV in its constructor. decrypt reuses that pair on every call and returns an empty
 * string whenever setup or decryption failed.
 */
package com.samsung.android.mateagent.crypto;

import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.crypto.CryptoHelper;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Base64;

public final class AesCipher {
    private static int keySize;
    private static int ivSize;
    private Logger mLogUtil;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    static final class InstanceHolder {
        public static final AesCipher instance;

        static {
            instance = new AesCipher();
        }
    }

    static {
        keySize = 16;
        ivSize = 16;
    }

    /**
     * InstanceHolder is initialized on the first call here, after AesCipher's own static block has
     * set keySize and ivSize. The constructor therefore runs once with both sizes at 16, and a
     * failed setup is never retried.
     */
    public static AesCipher getInstance() {
        return InstanceHolder.instance;
    }

    private AesCipher() {
        this.mLogUtil = new Logger();
        try {
            // The constant must give at least 32 UTF-8 bytes. A shorter or null value is caught
            // below, which leaves keySpec and ivSpec null, so decrypt always returns an empty
            // string.
            String securityConstant = CryptoHelper.getSecurityConstant(1);
            byte[] bytes = securityConstant.getBytes(StandardCharsets.UTF_8);
            // the first 16 bytes form the key, the following 16 bytes the IV
            byte[] keyBytes = new byte[keySize];
            System.arraycopy(bytes, 0, keyBytes, 0, keySize);
            byte[] ivBytes = new byte[ivSize];
            System.arraycopy(bytes, 16, ivBytes, 0, keySize);
            // A 16-byte key selects AES-128.
            this.keySpec = new SecretKeySpec(keyBytes, "AES");
            this.ivSpec = new IvParameterSpec(ivBytes);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            Logger.error("AES", "init is failed");
        }
    }

    public final String decrypt(String encryptedStr) {
        String result = "";
        if (this.keySpec == null || this.ivSpec == null) {
            Logger.errorInMethod("AES", "decryptAES256", "invalid key");
            return result;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. A padding or block-size failure ends in an empty
            // string like any other caught error.
            cipher.init(2, this.keySpec, this.ivSpec);
            return new String(cipher.doFinal(Base64.decode(encryptedStr)), StandardCharsets.UTF_8);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            Logger.error("AES", "decryptAES256Bytes = " + e.getLocalizedMessage());
            return result;
        }
    }
}
