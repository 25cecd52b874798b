package com.samsung.android.mateagentsvc.core;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.samsung.android.mateagentsvc.client.PackageRegistry;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AccessHelper {
    static final String TAG = "AccessMgr";
    final Context mContext;
    private final DatabaseManager store;

    AccessHelper(Context context, DatabaseManager databaseManager) {
        mContext = context;
        store = databaseManager;
    }

    public static List<String> verifyAccessGranted(Context context, DatabaseManager databaseManager, String packageName, List<String> keys) {
        String fingerprint = getPackageSignatureHash(context, packageName);
        List<String> allowed = new ArrayList<>();
        List<String> exposed = new ArrayList<>();
        boolean isDebug = Logger2.isDebugLevelEnabled() && !Logger2.isDebugEnabled();
        if (isDebug)
            Logger2.logDebug(TAG, "verifyIfAccessIsGranted: pkg[%s|%s]", packageName, fingerprint);
        boolean finalIsDebug = isDebug;
        keys.stream().filter(
            key -> isNotDecided(allowed, exposed, key)
        ).forEach(
            key -> checkGrant(databaseManager, packageName, finalIsDebug, fingerprint, allowed, exposed, key)
        );
        if (Logger2.isVerboseEnabled()) {
            Iterator<String> it = allowed.iterator();
            while (it.hasNext())
                Logger2.logVerbose(TAG, "granted: " + Logger2.abbreviateString(it.next()));
            it = exposed.iterator();
            while (it.hasNext())
                Logger2.logVerbose(TAG, "not granted: " + Logger2.abbreviateString(it.next()));
        }
        Logger2.logDebug(TAG, "verifyIfAccessIsGranted " + allowed.size());
        return allowed;
    }

    private static boolean isNotDecided(List allowed, List exposed, String key) {
        return !allowed.contains(key) && !exposed.contains(key);
    }

    private static void checkGrant(DatabaseManager databaseManager, String packageName, boolean isDebug, String fingerprint, List allowed, List exposed, String key) {
        String stored = databaseManager.getAppFingerprint(packageName, key);
        if (isDebug)
            Logger2.logDebug(TAG, "verifyIfAccessIsGranted: found[%s]", stored);
        if (!TextUtils.isEmpty(stored) && stored.equals(fingerprint))
            allowed.add(key);
        else
            exposed.add(key);
    }

    public static String getPackageSignatureHash(Context context, String packageName) {
        try {
            Signature[] signatures = PackageUtil.getSigningCertificates(context, packageName);
            if (ListUtil.isEmpty(signatures)) {
                Logger2.logErrorNoFile(TAG, "getPackageSignature is failed");
                return null;
            }
            if (signatures[0] == null) {
                Logger2.logErrorNoFile(TAG, "signature[0] is null");
                return null;
            }
            X509Certificate certificate;
            byte[] encoded = signatures[0].toByteArray();
            try (InputStream inputStream = new ByteArrayInputStream(encoded)) {
                certificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(inputStream);
            }
            return formatHex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
        } catch (Throwable th) {
            Logger2.logWarnNoFile(TAG, th.toString());
            return null;
        }
    }

    private static String formatHex(byte[] digest) {
        StringBuilder hexBuilder = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(digest[i]);
            int len = hex.length();
            if (len == 1) {
                hex = "0" + hex;
            }
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }
            hexBuilder.append(hex.toUpperCase());
            if (i < digest.length - 1) {
                hexBuilder.append(':');
            }
        }
        return hexBuilder.toString();
    }

    boolean isPrivilegedUid(int uid) {
        String[] pkgs = mContext.getPackageManager().getPackagesForUid(uid);
        if (pkgs != null && pkgs.length > 0) {
            for (String pkg : pkgs) {
                if (pkg != null && PackageRegistry.isKnownPackage(pkg)) {
                    return true;
                }
            }
        }
        Logger2.logDebug(TAG, "isPrivilegedPkg uid[%d] is invalid", uid);
        return false;
    }
}
