/*
 * Encrypts and decrypts strings by delegating to the SecureStore from DispatchedAccessoryRegistry,
 * keeping each direction's results in its own byte-bounded LRU cache. The static initializer loads
 * the native SecurityConstants library behind g, then builds both caches and gets the store, so
 * the first use of the class does all of this. decryptWithBuiltInKey chains the two parts: it
 * decrypts an embedded ciphertext through the store to get an AES key, then decrypts the caller's
 * Base64 input locally with that key.
 */
package com.samsung.android.matecommon.model.logic.crypto;

import android.util.Base64;
import android.util.LruCache;

import com.samsung.android.appinstall.BuildTypeHelper;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;
import com.samsung.android.matecommon.service.client.SecureStore;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    /**
     * Capacity of each cache, counted in the key-plus-value byte totals that sizeOf returns.
     */
    private static final int CACHE_SIZE = 131072;
    private static final Charset utf8Charset = Charset.forName("UTF-8");
    private static final LruCache<String, String> encryptCache;
    private static final LruCache<String, String> decryptCache;
    private static final SecureStore secureStore;

    // Cache whose size is measured in the bytes of keys and values
    static final class ByteSizeLruCache extends LruCache {
        @Override
        protected final int sizeOf(Object obj, Object obj2) {
            String str = (String) obj;
            String str2 = (String) obj2;
            // getBytes uses the platform default charset. A key "abc" with value "xyz" counts 6 of
            // the 131072 allowed; least recently used entries are evicted once the total goes
            // above that.
            return str.getBytes().length + str2.getBytes().length;
        }

        // The requested size is ignored; the fixed cache size is always used
        ByteSizeLruCache(int i) {
            super(CryptoHelper.CACHE_SIZE);
        }
    }

    static {
        System.loadLibrary("SecurityConstants");
        encryptCache = new ByteSizeLruCache(CACHE_SIZE);
        decryptCache = new ByteSizeLruCache(CACHE_SIZE);
        secureStore = DispatchedAccessoryRegistry.getInstance();
    }

    private static native String g(int i);

    public static String encrypt(String str) {
        LruCache<String, String> lruCache = encryptCache;
        // On a cache hit the result is returned at once, with no store call and no log line.
        String str3 = lruCache.get(str);
        if (str3 != null) {
            return str3;
        }
        if (BuildTypeHelper.isProductDev()) {
            Logger2.debug("f", "*** Encrypt ***");
        }
        String str2 = secureStore.encryptData(str);
        // Null results are not cached, so a failed encryption is retried through the store on the
        // next call.
        if (str2 != null) {
            lruCache.put(str, str2);
        }
        return str2;
    }

    public static String decrypt(String str) {
        LruCache<String, String> lruCache = decryptCache;
        String str3 = lruCache.get(str);
        if (str3 != null) {
            return str3;
        }
        // Same flow as encrypt, but the debug line is logged after the store call rather than
        // before it.
        String str2 = secureStore.decryptData(str);
        if (str2 != null) {
            lruCache.put(str, str2);
        }
        if (BuildTypeHelper.isProductDev()) {
            Logger2.debug("f", "*** Decrypt ***");
        }
        return str2;
    }

    public static String decryptWithBuiltInKey(String str) {
        // The key comes from decrypt, so after the first call it is served from decryptCache
        // without another store call.
        return aesDecrypt(str, decrypt("AUvuOjZLDYPs+yGE2FseV2RhlrZpkva3QDgO/NyAc8rz/4UTCwPTjeKSB9pPQFCX/ZeHLUf3iogQAlCSHiQ6J7aK2nqEFeYw7EHBd0UWH9k1ognCennjj+IW3oAGpFEBEew+pTtkN2ynbLPXaqiGkQ6KE+jK9x9blNZx8vc6mJbKGE/6NuHdCWqjejz0exiNoB5Dfua+WOR/xwwu0/WtPDHCh0aUhWugkjnG824uCjPeTfl/kWyab1dF9RQDih84VjwjdaRrUhMHnI7PJQV/TEEIWdeKvxbm8eiZ+E2oO9mrOXMRAZipeqWjdfqqn/LG+cbgjvUIdNE3YYCVCDpBqA=="));
    }

    private static String aesDecrypt(String str, String str2) {
        // A null input returns null, but str2 must not be null: its getBytes call sits outside the
        // try block.
        if (str == null) {
            return null;
        }
        String str3 = null;
        // The key is the UTF-8 bytes of str2, so its length must be 16, 24 or 32 bytes for AES.
        SecretKeySpec secretKeySpec = new SecretKeySpec(str2.getBytes(utf8Charset), "AES");
        try {
            byte[] doFinal;
            // Flag 0 is Base64.DEFAULT.
            byte[] decode = Base64.decode(str.getBytes(utf8Charset), 0);
            // Input that is not a whole number of AES blocks is returned unchanged
            if (decode.length % 16 == 0) {
                Cipher instance = Cipher.getInstance("AES/CBC/NoPadding");
                // Mode 2 is Cipher.DECRYPT_MODE, and the IV is a fixed 16-byte ASCII value.
                instance.init(2, secretKeySpec, new IvParameterSpec("1111111111111111".getBytes(utf8Charset)));
                doFinal = instance.doFinal(decode);
                // NoPadding returns every decrypted byte, including any filler; every '{' is then
                // removed, wherever it occurs in the text.
                str3 = new String(doFinal, utf8Charset).replace("{", "");
            } else {
                str3 = str;
            }
        } catch (Exception e) {
        }
        // If decoding or the cipher throws, str3 is still null, so null is returned.
        return str3;
    }

    public static String getSecurityConstant(int i) {
        // Returns whatever the native library gives for index i.
        return g(i);
    }
}
