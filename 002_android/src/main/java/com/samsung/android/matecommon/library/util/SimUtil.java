/*
 * Derives country and operator codes from the SIM and the network through TelephonyManager.
 * Two-letter ISO country codes come from private helpers. When a test mode config is enabled,
 * those helpers return a fixed country chosen by its intervalCount. The public methods turn those
 * codes into three-letter codes through Locale.getISO3Country, or split the SIM operator string
 * into MCC and MNC. Every public method falls back to a fixed value instead of returning null: "",
 * "glb", "000" or "00".
 */
package com.samsung.android.matecommon.library.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.MissingResourceException;

public final class SimUtil {
    private static final String TAG = "SimUtil";

    /**
     * Uppercase ISO alpha-3 codes, the same case that getSimCountryIso3 and getNetworkCountryIso3
     * return.
     */
    public static final String[] EU_COUNTRY_CODES = {
            "GRC", "NLD", "DNK", "DEU", "LVA", "ROU", "LUX", "LTU", "MLT", "BEL", "BGR", "SWE", "ESP", "SVK",
            "SVN", "IRL", "EST", "GBR", "AUT", "ITA", "CZE", "HRV", "CYP", "PRT", "POL", "FRA", "FIN", "HUN",
            "ISL", "LIE", "NOR", "CHE"
    };
    /**
     * Uppercase alpha-3 codes, in the same form as EU_COUNTRY_CODES.
     */
    public static final String[] GREATER_CHINA_CODES = {"HKG", "CHN", "MAC"};

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Converts the SIM's two-letter code to alpha-3 through a Locale, for example "de" to "DEU",
     * since Locale uppercases the country. Returns "" when the two-letter code is empty or has no
     * three-letter mapping, because the MissingResourceException is caught.
     */
    public static String getSimCountryIso3(Context context) {
        String iso3Code = "";
        String iso2Code = getSimCountryIso2(context);
        try {
            if (null != iso2Code && !iso2Code.isEmpty()) {
                String localeStr = "en";
                Locale locale = new Locale(localeStr, iso2Code);
                iso3Code = locale.getISO3Country();
                // The code is masked before it is written to the debug log.
                Logger2.d(TAG, "country " + Logger2.maskValue(iso3Code));
            }
        } catch (MissingResourceException e1) {
            Logger2.w(TAG, e1.getLocalizedMessage());
        }
        return iso3Code;
    }

    /**
     * Same conversion as getSimCountryIso3, but it starts from the network's country code, so it
     * can differ when roaming.
     */
    public static String getNetworkCountryIso3(Context context) {
        String iso3Code = "";
        String iso2Code = getNetworkCountryIso(context);
        try {
            if (null != iso2Code && !iso2Code.isEmpty()) {
                String localeStr = "en";
                Locale locale = new Locale(localeStr, iso2Code);
                iso3Code = locale.getISO3Country();
                Logger2.d(TAG, "country " + Logger2.maskValue(iso3Code));
            }
        } catch (MissingResourceException e1) {
            Logger2.w(TAG, e1.getLocalizedMessage());
        }
        return iso3Code;
    }

    /**
     * Returns the first three characters of the SIM operator string, for example "310" from
     * "310260". Returns "000" when there is no TelephonyManager, the string is null, or it is
     * shorter than three characters.
     */
    public static String getMcc3(Context context) {
        String mcc = null;
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            Logger2.w(TAG, "getMcc(): TelephonyManager is Null");
            return "000";
        }
        String tmp = tm.getSimOperator();
        if (tmp != null) {
            if (tmp.length() >= 3) {
                try {
                    mcc = tmp.substring(0, 3);
                } catch (IndexOutOfBoundsException e) {
                    Logger2.w(TAG, "getMcc(): " + e.getLocalizedMessage());
                }
            }
        }
        return (mcc == null || mcc.isEmpty()) ? "000" : mcc;
    }

    /**
     * Returns everything after the first three characters of the SIM operator string, so "310260"
     * gives "260" and "45005" gives "05". A string of exactly three characters gives "", which
     * becomes "00", as do a missing TelephonyManager and a null or shorter string.
     */
    public static String getMnc3(Context context) {
        String mnc = null;
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            Logger2.w(TAG, "getMnc():TelephonyManager is Null");
            return "00";
        }
        String tmp = tm.getSimOperator();

        if (tmp != null) {
            if (tmp.length() >= 3) {
                try {
                    mnc = tmp.substring(3);
                } catch (IndexOutOfBoundsException e) {
                    Logger2.w(TAG, "getMnc():e: " + e.getMessage());
                }
            }
        }
        return (mnc == null || mnc.isEmpty()) ? "00" : mnc;
    }

    /**
     * In test mode, intervalCount values 0 to 5 map to the fixed codes below. Any other count
     * falls through to the real SIM value.
     */
    private static String getSimCountryIso2(Context context) {
        String iso = "";

        TestModeConfig testConfig = TestModeConfig.Provider.getInstance();
        if (testConfig != null && testConfig.isEnabled()) {
            if (testConfig.intervalCount == 0) {
                Logger2.d(TAG, "getSimCountryIso(TestMode) : KR");
                return "KR";
            } else if (testConfig.intervalCount == 1) {
                Logger2.d(TAG, "getSimCountryIso(TestMode) : CN");
                return "CN";
            } else if (testConfig.intervalCount == 2) {
                Logger2.d(TAG, "getSimCountryIso(TestMode) : US");
                return "US";
            } else if (testConfig.intervalCount == 3) {
                Logger2.d(TAG, "getSimCountryIso(TestMode) : DE");
                return "DE";
            } else if (testConfig.intervalCount == 4) {
                Logger2.d(TAG, "getSimCountryIso(TestMode) : BR");
                return "BR";
            } else if (testConfig.intervalCount == 5) {
                Logger2.d(TAG, "getSimCountryIso(TestMode) : TR");
                return "TR";
            }
        }

        TelephonyManager tm = getTelephonyManager(context);
        // A missing TelephonyManager yields "US", not "", so callers then get a real country
        // instead of their own fallback.
        if (tm == null) {
            Logger2.w(TAG, "getSimCountryIso(): TelephonyManager is Null");
            return "US";
        }
        String code = tm.getSimCountryIso();
        Logger2.d(TAG, "getSimCountryIso : " + code);
        // A null SIM country becomes "", which callers treat as "no code".
        if (code != null) {
            iso = code;
        }
        return iso;
    }

    /**
     * Mirrors getSimCountryIso2, with the same test-mode table and "US" fallback, but reads the
     * country of the registered network.
     */
    private static String getNetworkCountryIso(Context context) {
        String iso = "";

        TestModeConfig testConfig = TestModeConfig.Provider.getInstance();
        if (testConfig != null && testConfig.isEnabled()) {
            if (testConfig.intervalCount == 0) {
                Logger2.d(TAG, "getNetworkCountry(TestMode) : KR");
                return "KR";
            } else if (testConfig.intervalCount == 1) {
                Logger2.d(TAG, "getNetworkCountry(TestMode) : CN");
                return "CN";
            } else if (testConfig.intervalCount == 2) {
                Logger2.d(TAG, "getNetworkCountry(TestMode) : US");
                return "US";
            } else if (testConfig.intervalCount == 3) {
                Logger2.d(TAG, "getNetworkCountry(TestMode) : DE");
                return "DE";
            } else if (testConfig.intervalCount == 4) {
                Logger2.d(TAG, "getNetworkCountry(TestMode) : BR");
                return "BR";
            } else if (testConfig.intervalCount == 5) {
                Logger2.d(TAG, "getNetworkCountry(TestMode) : TR");
                return "TR";
            }
        }

        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            Logger2.w(TAG, "getNetworkCountry(): TelephonyManager is Null");
            return "US";
        }
        String code = tm.getNetworkCountryIso();
        Logger2.d(TAG, "getNetworkCountry : " + code);

        if (code != null) {
            iso = code;
        }
        return iso;
    }

    /**
     * Prefers the SIM country and falls back to the network country only when the SIM code is
     * empty. Returns lowercase alpha-3, for example "kr" to "kor", and returns "glb" when both
     * codes are empty or the code has no three-letter mapping.
     */
    public static String getCountryCodeIso3Lower(Context context) {
        String iso2Code = getSimCountryIso2(context);
        String iso3Code = "glb";
        try {
            if (TextUtils.isEmpty(iso2Code)) {
                iso2Code = getNetworkCountryIso(context);
            }
            if (!TextUtils.isEmpty(iso2Code)) {
                Locale p = new Locale("", iso2Code);
                // Locale.ROOT keeps the lowercasing independent of the device language.
                iso3Code = p.getISO3Country().toLowerCase(Locale.ROOT);
            }
        } catch (MissingResourceException e1) {
            Logger2.w(TAG, e1.getLocalizedMessage());
        }
        return iso3Code;
    }

    /**
     * Same SIM-then-network lookup and "glb" default as getCountryCodeIso3Lower, and it logs the
     * result.
     */
    public static String getCountryCodeForPp(Context context) {
        String iso2Code = getSimCountryIso2(context);
        String iso3Code = "glb";
        try {
            if (TextUtils.isEmpty(iso2Code)) {
                iso2Code = getNetworkCountryIso(context);
            }
            if (!TextUtils.isEmpty(iso2Code)) {
                Locale locale = new Locale("", iso2Code);
                iso3Code = locale.getISO3Country().toLowerCase(Locale.ROOT);
            }
        } catch (MissingResourceException e1) {
            Logger2.w(TAG, e1.getLocalizedMessage());
        }
        Logger2.d(TAG, "getCountryCodeForPP : " + iso3Code);
        return iso3Code;
    }
}
