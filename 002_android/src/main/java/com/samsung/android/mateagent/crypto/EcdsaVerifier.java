/*
 * Verifies ECDSA signatures over the secp160r1 curve, using SHA-1 digests of the message. The
 * constructor sets up the curve domain parameters and two fixed 41-byte public keys.
 * verifyLeafSignature2 checks a signature against one of those keys, while verifyNonce2 checks one
 * against a raw key supplied by the caller. Both build a verifying signer and pass it to
 * verifyWithSigner, and both report any failure, from a malformed key to a short signature, as
 * false.
 */
package com.samsung.android.mateagent.crypto;

import com.samsung.android.matecommon.library.util.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Security;

import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.signers.ECDSASigner;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class EcdsaVerifier {
    private byte[] primaryPublicKey;
    private byte[] secondaryPublicKey;
    private ECDomainParameters domainParams;
    private Logger mLogUtil;

    static {
        // The provider is registered once, when the class is first loaded.
        Security.addProvider(new BouncyCastleProvider());
    }

    public EcdsaVerifier(Logger logger) {
        // placeholder for a 41-byte uncompressed secp160r1 public key point
        byte[] key = new byte[41];
        this.primaryPublicKey = key;
        // placeholder for a 41-byte uncompressed secp160r1 public key point
        key = new byte[41];
        this.secondaryPublicKey = key;
        this.mLogUtil = logger;
        X9ECParameters ecP = SECNamedCurves.getByName("secp160r1");
        if (ecP != null) {
            // If the curve name is not found, domainParams stays null. Every later verification
            // then throws inside its try block and returns false.
            this.domainParams = new ECDomainParameters(ecP.getCurve(), ecP.getG(), ecP.getN(), ecP.getH(), ecP.getSeed());
            Logger.debug("Ecdsa", "init mDomainParams: " + this.domainParams);
        }
    }

    // the signature holds r and s as two 21-byte big-endian values
    private static boolean verifyWithSigner(ECDSASigner signer, byte[] message, byte[] signature) throws Exception {
        byte[] hashValue = MessageDigest.getInstance("SHA-1").digest(message);
        // Each half is read as a signed two's-complement number, so a signature must be at least
        // 42 bytes. A shorter one throws, and the callers turn that into false.
        byte[] byteR = new byte[21];
        System.arraycopy(signature, 0, byteR, 0, 21);
        BigInteger r = new BigInteger(byteR);
        byte[] byteS = new byte[21];
        System.arraycopy(signature, 21, byteS, 0, 21);
        return signer.verifySignature(hashValue, r, new BigInteger(byteS));
    }

    public final boolean verifyLeafSignature2(byte[] message, byte[] signature, boolean flag) {
        try {
            ECPublicKeyParameters publicKeyParams;
            ECDSASigner signer = new ECDSASigner();
            // true selects secondaryPublicKey, false selects primaryPublicKey.
            if (flag) {
                publicKeyParams = new ECPublicKeyParameters(this.domainParams.getCurve().decodePoint(this.secondaryPublicKey), this.domainParams);
            } else {
                publicKeyParams = new ECPublicKeyParameters(this.domainParams.getCurve().decodePoint(this.primaryPublicKey), this.domainParams);
            }
            signer.init(false, publicKeyParams);
            return verifyWithSigner(signer, message, signature);
        } catch (Exception e) {
            Logger.error("Ecdsa", "verifyLeafSignature() has an error" + e.getLocalizedMessage());
            return false;
        }
    }

    public final boolean verifyNonce2(byte[] secKey140, byte[] message, byte[] signature) {
        try {
            // prefix 0x04 to form an uncompressed EC point encoding
            byte[] pubKey161 = new byte[(secKey140.length + 1)];
            pubKey161[0] = (byte) 4;
            System.arraycopy(secKey140, 0, pubKey161, 1, secKey140.length);
            ECDSASigner signer = new ECDSASigner();
            signer.init(false, new ECPublicKeyParameters(this.domainParams.getCurve().decodePoint(pubKey161), this.domainParams));
            return verifyWithSigner(signer, message, signature);
        } catch (Exception e) {
            Logger.error("Ecdsa", "verifyNonce() has an error" + e.getLocalizedMessage());
            return false;
        }
    }
}
