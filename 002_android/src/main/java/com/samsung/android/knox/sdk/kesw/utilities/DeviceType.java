/*
 * Classifies the device into a platform tier once and caches the answer in a static field.
 * isSepLite first asks the floating-feature store through detectDeviceType. If that store gives no
 * known category, it falls back to a package-manager feature flag, then refines the result by
 * keystore key type or attestation support. Only the lite and lite-with-SAK types count as lite;
 * the newer lite types and both basic types return false.
 */
package com.samsung.android.knox.sdk.kesw.utilities;

import android.content.Context;
import android.os.Build;
import android.os.SemSystemProperties;
import android.text.TextUtils;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.knox.tima.attestation.SemEnhancedAttestationPolicy;

public enum DeviceType {
    TYPE_SEP_BASIC("sep_basic"),
    TYPE_SEP_LITE("sep_lite"),
    TYPE_SEP_LITE_NEW("sep_lite_new"),
    TYPE_SEP_BASIC_WITHOUT_SAK("sep_basic_without_sak"),
    TYPE_SEP_LITE_WITH_SAK("sep_lite_with_sak"),
    TYPE_SEP_LITE_NEW_WITH_SAK("sep_lite_new_with_sak"),
    TYPE_NOT_LOADED("not_loaded");

    public static String TAG = "WKES:DeviceType";
    /**
     * This is the string compared with the floating-feature category in detectDeviceType.
     */
    public String name;

    // cache Device Type
    public static DeviceType cachedType = DeviceType.TYPE_NOT_LOADED;

    DeviceType(String name) {
        this.name = name;
    }

    public static boolean isSepLite(Context context) {
        if (cachedType == TYPE_NOT_LOADED) {
            cachedType = detectDeviceType();
            if (cachedType == TYPE_NOT_LOADED) {
                // Reached when the floating feature is missing, fails to load or holds an unknown
                // category. This path only gives TYPE_SEP_LITE or TYPE_SEP_BASIC, never
                // TYPE_SEP_LITE_NEW.
                boolean isLite = context.getPackageManager().hasSystemFeature(
                        "com.samsung.feature.samsung_experience_mobile_lite");
                if (isLite == true) {
                    LogDispatcher.debug(TAG, "hasSEPLiteFeature return true");
                }
                cachedType = isLite ? TYPE_SEP_LITE : TYPE_SEP_BASIC;
            }

            if (cachedType == TYPE_SEP_BASIC) {
                // Basic devices on API 30 or later whose enhanced attestation is not supported
                // become TYPE_SEP_BASIC_WITHOUT_SAK. Older basic devices stay TYPE_SEP_BASIC.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        !SemEnhancedAttestationPolicy.isSupported(context)) {
                    cachedType = TYPE_SEP_BASIC_WITHOUT_SAK;
                }
            } else {
                // On API levels above 28, a keystore key type containing "sak" upgrades the two
                // lite types to their _WITH_SAK forms. A missing property reads as an empty string
                // and leaves the type unchanged.
                boolean sak = (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                        && SemSystemProperties.get("ro.security.keystore.keytype", "").contains("sak"));
                boolean sakMetered = (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                        && SemSystemProperties.get("ro.security.keystore.keytype", "").contains("sakm"));
                if (sak || sakMetered) {
                    if (cachedType == TYPE_SEP_LITE) {
                        cachedType = TYPE_SEP_LITE_WITH_SAK;
                    } else if (cachedType == TYPE_SEP_LITE_NEW) {
                        cachedType = TYPE_SEP_LITE_NEW_WITH_SAK;
                    }
                }
            }
        }
        // TYPE_SEP_LITE_NEW and TYPE_SEP_LITE_NEW_WITH_SAK are not counted as lite here.
        return cachedType == TYPE_SEP_LITE || cachedType == TYPE_SEP_LITE_WITH_SAK;
    }

    /**
     * Returns TYPE_NOT_LOADED for a null or unknown category, and also when the floating-feature
     * class or instance cannot be loaded. NoClassDefFoundError is caught on its own because it is
     * an Error, not an Exception.
     */
    private static DeviceType detectDeviceType() {
        try {
            SemFloatingFeature feature = SemFloatingFeature.getInstance();
            String sepCategory = feature.getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_SEP_CATEGORY");
            LogDispatcher.debug(TAG, "@getDeviceTypeIncludeSepLiteNew sepCategory:" + sepCategory);
            if (TextUtils.equals(TYPE_SEP_BASIC.name, sepCategory)) {
                return TYPE_SEP_BASIC;
            } else if (TextUtils.equals(TYPE_SEP_LITE.name, sepCategory)) {
                return TYPE_SEP_LITE;
            } else if (TextUtils.equals(TYPE_SEP_LITE_NEW.name, sepCategory)) {
                return TYPE_SEP_LITE_NEW;
            }
        } catch (Exception e) {
            LogDispatcher.error(TAG, "Failed to load floating feature");
        } catch (NoClassDefFoundError e) {
            LogDispatcher.error(TAG, "NoClassDefFoundError: Failed to load floating feature");
        }
        return TYPE_NOT_LOADED;
    }
}
