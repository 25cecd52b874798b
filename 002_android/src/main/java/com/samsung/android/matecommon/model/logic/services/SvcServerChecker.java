/*
 * Decides whether a service should use the China server. It weighs a pre-production switch, an
 * accessory check on the service id, a registration flag stored in the database, a process-wide
 * set of service ids, and the device's country. The static serviceIds set is shared by all callers
 * and changed only through addServiceId and removeServiceId. The country comes from the network's
 * ISO3 code, with the default locale as a fallback.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.SimUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;

public final class SvcServerChecker {
    /**
     * Shared by every caller in the process; adding the same id twice keeps one entry.
     */
    private static HashSet<Integer> serviceIds = new HashSet<Integer>();

    public static void addServiceId(int i) {
        serviceIds.add(i);
        Logger2.info("SvcServerChecker", "serviceIds.size() = " + serviceIds.size());
    }

    public static void removeServiceId(int i) {
        // The int is autoboxed to Integer because HashSet has no index-based remove, so the
        // matching id value is removed, not a position.
        serviceIds.remove(i);
        Logger2.info("SvcServerChecker", "serviceIds.size() = " + serviceIds.size());
    }

    private static String getCountryIso(Context context) {
        String countryIso = SimUtil.getNetworkCountryIso3(context);
        try {
            // The network country wins; the locale is read only when the network value is null or
            // empty.
            if (TextUtils.isEmpty(countryIso)) {
                countryIso = Locale.getDefault().getISO3Country();
            }
        } catch (MissingResourceException e) {
            Logger2.error("SvcServerChecker", e.getLocalizedMessage());
            countryIso = "";
        }
        return countryIso;
    }

    public static boolean isChinaApiUrl(String str) {
        // Plain substring test; a null str throws NullPointerException.
        return str.contains("service.china.example");
    }

    public static boolean isChinaCountry(Context context) {
        // In pre-production this always returns false, before the country is read.
        if (EnfUrl.isPrePrd2()) {
            Logger2.warn("SvcServerChecker", "Server is stg. So, it's return as false");
            return false;
        }
        String countryIso = getCountryIso(context);
        Logger2.info("SvcServerChecker", "countryIso = " + countryIso);
        // Case is ignored, so a lowercase code such as chn also matches.
        return countryIso.equalsIgnoreCase("CHC") ||
                countryIso.equalsIgnoreCase("CHM") ||
                countryIso.equalsIgnoreCase("CHN") ||
                countryIso.equalsIgnoreCase("CTC") ||
                countryIso.equalsIgnoreCase("CHU");
    }

    public static boolean isChinaAccessory(int i) {
        if (MateData.isCountryCode250(i)) {
            Logger2.info("SvcServerChecker", "AccessoryType is china");
            return true;
        }
        return false;
    }

    /**
     * The checks run in a fixed order and the first one that decides wins. Pre-production gives
     * false and an id of 0 or less gives false. isCountryCode250 true gives true, and a stored
     * flag of 1 gives true. Otherwise the result is true only if the id is in serviceIds and
     * isChinaCountry passes.
     */
    public static boolean shouldConnectChinaServer(Context context, DatabaseManager databaseManager, int i) {
        if (EnfUrl.isPrePrd2()) {
            Logger2.warn("SvcServerChecker", "Server is stg. So, it's return as false");
            return false;
        } else if (i <= 0) {
            Logger2.warn("SvcServerChecker", "service id is invalid");
            return false;
        } else if (MateData.isCountryCode250(i)) {
            Logger2.info("SvcServerChecker", "shouldChinaServerConnected(condition1 is matched)");
            return true;
        } else {
            if (databaseManager.getChinaServerRegistered(i) == 1) {
                Logger2.info("SvcServerChecker", "shouldChinaServerConnected(condition2 is matched)");
                return true;
            } else if (!serviceIds.contains(i) || !isChinaCountry(context)) {
                Logger2.info("SvcServerChecker", "shouldChinaServerConnected(conditions are not matched)");
                return false;
            } else {
                Logger2.info("SvcServerChecker", "shouldChinaServerConnected(condition3 is matched)");
                return true;
            }
        }
    }
}
