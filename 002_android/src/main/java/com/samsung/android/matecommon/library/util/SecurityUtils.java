/*
 * Reads device facts: the country ISO code, the major Android version, whether the shop-demo
 * setting is on, and whether the country resolves to China. Each lookup falls back step by step to
 * another source when the current one gives nothing.
 */
package com.samsung.android.matecommon.library.util;

import android.content.Context;
import android.os.Build;
import android.os.SemSystemProperties;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.MissingResourceException;

public final class SecurityUtils {

    public static String getCountryIso() {
        String ret = "";

        // Both Exception and Error are caught, so a failing or missing platform call falls through
        // to the property lookup.
        try {
            ret = SemSystemProperties.getCountryIso();
        } catch (Exception e) {
        } catch (Error e) {
        }

        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }

        ret = SystemProperties.get("ro.csc.countryiso_code");

        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }

        // "NONE" is returned when neither source gives a non-empty code.
        ret = "NONE";

        // if ro.csc.countryiso_code property value is not specified ISO code....
        return ret;
    }

    public static String getOsVersion() {
        String OsVersion = Build.VERSION.RELEASE;

        if (OsVersion != null) {
            // Keeps only the major part, so "13.1" becomes "13", while "14" is returned unchanged.
            if (OsVersion.contains(".")) {
                // "." 구분자를 가지고 있다면
                OsVersion = OsVersion.split("\\.")[0];
            }
        }

        Logger2.logVerbose("DeviceInfo", "getOsVersion [%s] [%s]", Build.VERSION.RELEASE, OsVersion);

        return OsVersion;
    }

    public static boolean isRetailMode2(Context context) {
        boolean retail = false;

        // Retail mode means the secure "shopdemo" setting equals 1; a missing setting reads as 0.
        if (Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0) == 1) {
            retail = true;
        }

        Logger2.logVerbose("DeviceInfo", "isRetailMode() : %s", retail);

        return retail;
    }

    /**
     * The ISO3 code is taken from the SIM, then the network, then the default locale. The first
     * non-empty one is compared with "CHN", ignoring case.
     */
    public static boolean isChinaMatched(Context context) {
        String countryCodeStr = SimUtil.getSimCountryIso3(context);
        boolean isChinaMatched;

        try {
            if (TextUtils.isEmpty(countryCodeStr)) {
                countryCodeStr = SimUtil.getNetworkCountryIso3(context);
            }
            if (TextUtils.isEmpty(countryCodeStr)) {
                countryCodeStr = Locale.getDefault().getISO3Country();
            }

        } catch (MissingResourceException e1) {
            Logger2.logErrorNoFile("DeviceInfo", e1.getLocalizedMessage());
            countryCodeStr = "";
        }

        isChinaMatched = "CHN".equalsIgnoreCase(countryCodeStr);
        Logger2.logVerbose("DeviceInfo", "isChinaMatched is :  " + isChinaMatched);
        return isChinaMatched;
    }
}
