package com.samsung.android.mateagent.interact.authenticator;

import com.samsung.android.mateagent.crypto.EcdsaVerifier;
import com.samsung.android.matecommon.library.util.Logger;

/**
 * Key material of a type B authentication. The transport hands over its buffers: the accessory's
 * public key (40 bytes, the X and Y of a secp160r1 point), the challenge sent to the accessory and
 * the accessory certificate's signature over that key. The transport fills the key and the
 * signature when it reads the certificate, before it reports the connection, so they are read here
 * only once the exchange runs.
 */
public final class TypeBAuthenticationData {
    private static final String TAG = "TypeBAuthData";

    private final byte[] secretKey;
    private final byte[] challenge;
    private final byte[] response;
    private final Logger mLogUtil;

    public TypeBAuthenticationData(byte[] secretKey, byte[] challenge, byte[] response, Logger logger) {
        this.secretKey = secretKey;
        this.challenge = challenge;
        this.response = response;
        this.mLogUtil = logger;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    /**
     * The certificate holds when either of the two issuer keys signed the accessory's public key.
     */
    public boolean isCertificateValid(EcdsaVerifier verifier) {
        if (secretKey == null || response == null) {
            Logger.error(TAG, "no certificate");
            return false;
        }
        byte[] publicKey = new byte[secretKey.length + 1];
        // uncompressed point encoding, as the issuer signed it
        publicKey[0] = 4;
        System.arraycopy(secretKey, 0, publicKey, 1, secretKey.length);
        return verifier.verifyLeafSignature2(publicKey, response, false)
                || verifier.verifyLeafSignature2(publicKey, response, true);
    }

    /**
     * The accessory proves it holds the private key by signing the challenge sent to it.
     */
    public boolean isChallengeSigned(EcdsaVerifier verifier, byte[] signature) {
        if (secretKey == null || challenge == null || signature == null) {
            Logger.error(TAG, "no signature");
            return false;
        }
        return verifier.verifyNonce2(secretKey, challenge, signature);
    }
}
