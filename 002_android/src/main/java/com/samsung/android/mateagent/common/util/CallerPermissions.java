/*
 * Decides whether a calling uid belongs to an accepted caller in one of two ways. The first
 * compares the uid's first package's signature with the "android" platform package. The second
 * looks that package up in a fixed map of package names to expected certificate fingerprints. A
 * fingerprint is built by parsing the package's first signing certificate as X.509, hashing its
 * encoding with SHA-256 and formatting the digest as colon-separated uppercase hex pairs. Only the
 * first package returned for the uid is checked, and a uid with no packages is rejected.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CallerPermissions {
    /**
     * Maps an allowed package name to the fingerprint its first signing certificate must have, in
     * the format toHexString produces. It is filled once in the static block and only read
     * afterwards.
     */
    private static final ArrayMap<String, String> packageSignatures = new ArrayMap<>();
    private static final String LOG_TAG = "SignatureUtil";

    static {
        packageSignatures.put("com.samsung.sree", "");
        packageSignatures.put("com.samsung.android.themestore", "FB:A3:AF:4E:77:57:D9:01:6E:95:3F:B3:EE:46:71:CA:2B:D9:AF:72:5F:9A:53:D5:2E:D4:A3:8E:AA:A0:89:01");
    }

    public static boolean isPlatformSignedUid(@NonNull final Context context, final int uid) {
        // A shared uid can map to several packages; only the one at index 0 is compared.
        String[] Uidpackage = context.getPackageManager().getPackagesForUid(uid);
        if (Uidpackage != null && Uidpackage.length > 0) {
            // checkSignatures against "android" reports a match only for packages signed with the
            // same certificate as the platform package.
            if (context.getPackageManager().checkSignatures("android", Uidpackage[0]) == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
            Logger2.logWarnNoFile(LOG_TAG, "isPlatformKey() invalid uid[%d] package[%s].", uid, Uidpackage[0]);
        }

        return false;
    }

    public static boolean isPrivilegedUid(@NonNull final Context context, final int uid) {
        boolean result = false;
        String[] Uidpackage = context.getPackageManager().getPackagesForUid(uid);

        if (Uidpackage != null && Uidpackage.length > 0) {

            // Requires both a map entry and an exact string match. A null hash from a failed
            // lookup never equals a stored String, so errors end in false.
            if (packageSignatures.containsKey(Uidpackage[0]) && packageSignatures.get(Uidpackage[0]).equals(getPackageSignatureHash(context, Uidpackage[0]))) {
                result = true;
            } else {
                result = false;
            }

            if (!result) {
                Logger2.logWarnNoFile(LOG_TAG, "isPrivilegedPackages() no permission package[%s]", Uidpackage[0]);
            }
        }
        return result;
    }

    /**
     * Returns the fingerprint of the package's first signing certificate. It returns null when
     * there are no signatures, when the first one is null, or when any parsing or hashing step
     * throws.
     */
    private static String getPackageSignatureHash(@NonNull Context context, @NonNull String packageName) {
        try {
            Signature[] mySignatures = PackageUtil.getSigningCertificates(context, packageName);
            if (ListUtil.isEmpty(mySignatures))
                Logger2.logErrorNoFile(LOG_TAG, "getPackageSignature is failed");
            else {
                if (mySignatures[0] == null)
                    Logger2.logErrorNoFile(LOG_TAG, "signature[0] is null");
                else {
                    // The signature bytes are parsed as an X.509 certificate, and the
                    // certificate's encoded form is what gets hashed.
                    byte [] signature = mySignatures[0].toByteArray();
                    InputStream is = new ByteArrayInputStream(signature);
                    CertificateFactory certificateFactory = null;
                    X509Certificate x509Cert = null;

                    certificateFactory = CertificateFactory.getInstance("X509");
                    x509Cert = (X509Certificate) certificateFactory.generateCertificate(is);
                    is.close();

                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    // Holds the 32-byte SHA-256 digest of the whole certificate encoding, not a
                    // public key.
                    final byte[] publicKey = md.digest(x509Cert.getEncoded());

                    return toHexString(publicKey);
                }
            }
        } catch (Throwable tr) {
            Logger2.logWarnNoFile(LOG_TAG, tr.toString());
        }
        return null;
    }

    @NonNull
    private static String toHexString(@NonNull byte[] bytes) {
        // Capacity of two per byte covers the hex digits; the separators grow the builder as
        // needed.
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // byte integers are always 8 bits long, so we mask the hex string to the last 2 characters, ignoring sign bit
            String hex = Integer.toHexString(bytes[i]);
            // Integer.toHexString sign-extends negative bytes: (byte)0xA3 gives "ffffffa3", which
            // is cut to its last two characters "a3". A byte of 5 gives "5", which is padded to
            // "05". Both are uppercased before appending.
            int length = hex.length();
            if (length == 1) {
                hex = "0" + hex;
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            builder.append(hex.toUpperCase());
            // A colon goes between pairs but not after the last one, so 32 bytes give 64 hex
            // digits plus 31 colons, 95 characters in all.
            if (i < (bytes.length - 1))
                builder.append(':');
        }
        return builder.toString();
    }

}
