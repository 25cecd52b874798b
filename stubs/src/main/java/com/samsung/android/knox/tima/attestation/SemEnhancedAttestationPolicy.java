/*
 * Stand-in for the Knox platform class
 * com.samsung.android.knox.tima.attestation.SemEnhancedAttestationPolicy, which no registry
 * serves. Enhanced attestation needs a device attestation key in the keystore; the stand-in reads
 * that from android.os.SystemProperties ("ro.security.keystore.keytype" naming "sak"), the same
 * property the agent reads for the key type.
 */
package com.samsung.android.knox.tima.attestation;

import android.content.Context;
import android.os.SystemProperties;

public class SemEnhancedAttestationPolicy {
    private SemEnhancedAttestationPolicy() {
    }

    public static boolean isSupported(Context context) {
        return SystemProperties.get("ro.security.keystore.keytype", "").contains("sak");
    }
}
