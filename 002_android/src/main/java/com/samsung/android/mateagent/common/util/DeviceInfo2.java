/*
 * Static queries about the device. They cover identifiers (Android id, model, serial number, IMEI
 * or Wi-Fi MAC), region checks built on the sales code or on a country code from the SIM, network
 * or locale, display sizes, and system states such as roaming, screen-on and background
 * restrictions. Methods without a Context parameter reach the system through the context
 * AppContextHolder returns. The only shared state is deviceType, which isTablet caches.
 */
package com.samsung.android.mateagent.common.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.os.SemSystemProperties;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.SecurityUtils;
import com.samsung.android.matecommon.library.util.SimUtil;

import java.net.NetworkInterface;
import java.util.MissingResourceException;

public final class DeviceInfo2 {
    /**
     * Holds the ro.build.characteristics value once isTablet has read a non-empty one.
     */
    private static String deviceType;

    public static String getAndroidId2() {
        // The id comes from the secure setting "android_id", and only an abbreviated form of it is
        // logged.
        String androidId = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), "android_id");
        Logger2.logVerbose("DeviceInfo", "getAndroidId()" + " Android Id : " + Logger2.abbreviateString(androidId));
        return androidId;
    }

    public static String getDeviceId() {
        String modelName = Build.MODEL;
        // Removes the first occurrence of the vendor prefix from Build.MODEL and returns other
        // model names unchanged.
        return modelName.contains("SAMSUNG-") ? modelName.replaceFirst("SAMSUNG-", "") : modelName;

    }

    public static String getDeviceSerialNumber() {
        String serialNo = SystemProperties.get("ril.serialnumber");
        // A ril.serialnumber value of 10 or 11 characters is returned as is. Any other value falls
        // back to Build.getSerial() from API 28, while older releases return the property as read.
        if ((serialNo == null || serialNo.isEmpty() || (serialNo.length() != 10 && serialNo.length() != 11)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Build.getSerial();
        }
        return serialNo;
    }

    public static boolean isTablet() {
        // Once a value is cached the property is never read again. An empty value does not stick,
        // so it is re-read on each call.
        if (!TextUtils.isEmpty(deviceType)) {
            return deviceType.contains("tablet");
        }
        deviceType = SystemProperties.get("ro.build.characteristics");
        Logger2.logErrorNoFile("DeviceInfo", "mDeviceType = " + deviceType);
        if (deviceType == null || !deviceType.contains("tablet")) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isBlackListed() {
        boolean isBlackList = false;
        String modelName = Build.MODEL;

        // Matching is by substring of Build.MODEL, so any model name containing one of these codes
        // counts as listed.
        String[] blackListedModelNames = new String[]{"G892A", "G892U", "G930W8",
                "A520W", "G930AZ", "G930A", "G930U", "G930P", "G930R6", "G930R7",
                "G930VC", "G930T", "G930T1", "G930VL", "G930R4", "G930V",
                "G935W8", "G935A", "G935U", "G935P", "G935VC", "G935T", "G935R4", "G935V"};
        for (String blackListedModelName : blackListedModelNames) {
            if (modelName.contains(blackListedModelName)) {
                isBlackList = true;
                break;
            }
        }

        Logger2.logVerbose("DeviceInfo", "isBlackList = " + isBlackList + ", Build.MODEL = " + Build.MODEL);
        return isBlackList;
    }

    /**
     * Formats the hardware address of the "wlan0" interface as upper-case hex pairs joined by
     * colons. No such interface, no address, or any exception gives "".
     */
    private static String getMacAddress() {
        String macAddr = "";
        try {
            for (NetworkInterface nif : java.util.Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte mac : macBytes) {
                        // Masking with 0xFF turns the signed byte -1 into 255, printed as "FF",
                        // rather than a negative number.
                        buf.append(String.format("%02X", mac & 0xFF)).append(":");
                    }

                    if (buf.length() > 0) {
                        // Drops the trailing colon, so the bytes 0x0A and 0xFF give "0A:FF".
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddr = buf.toString();
                    break;
                }
            }
        } catch (Exception ex) {
            // ignored
        }

        return macAddr;
    }

    public static String getSalesCode(final Context context) { return getSalesCode3(context); }

    /**
     * Retail mode returns "PAP" straight away. Otherwise the first non-empty code from the three
     * sources below wins, and "NONE" means none of them had one.
     */
    public static String getSalesCode3(final Context context) {
        if (SecurityUtils.isRetailMode2(context)) {
            Logger2.logInfoNoFile("DeviceInfo", "getSalesCode() shopmode : PAP");
            return "PAP";
        }

        String cscCode = "";
        try {
            cscCode = SemSystemProperties.getSalesCode();
        } catch (Exception | Error e) {
            // ignored
        }
        if (!TextUtils.isEmpty(cscCode)) {
            return cscCode;
        }

        cscCode = SystemProperties.get("persist.omc.sales_code");
        if (!TextUtils.isEmpty(cscCode)) {
            return cscCode;
        }

        cscCode = SystemProperties.get("ro.csc.sales_code");
        if (!TextUtils.isEmpty(cscCode)) {
            return cscCode;
        }

        // return default
        return "NONE";
    }

    /**
     * The local device id is built from the IMEI (prefix) and the device serial number (suffix).
     */
    public static String getLocalIdPrefix() {
        return getImei();
    }

    public static String getLocalIdSuffix() {
        return getDeviceSerialNumber();
    }

    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder idBuilder;
        String id;

        // Before API 26 the id comes from getDeviceId(); from API 26 on it comes from getImei().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            id = telephonyManager.getDeviceId();
        } else {
            id = telephonyManager.getImei();
        }

        idBuilder = new StringBuilder();
        // A telephony id shorter than 15 characters is padded on the right with "0", so a
        // 14-character id gains one zero. Longer ids are left unchanged.
        if (!TextUtils.isEmpty(id)) {
            int idLen = id.length();
            for(int idx = idLen; idx < 15; idx++) {
                idBuilder.append("0");
            }
            id += idBuilder;
        } else {
            // Without a telephony id, the MAC address with its colons removed is padded on the
            // left with "M", so 12 hex digits become "MMM" followed by those digits. If there is
            // no MAC either, "" is returned.
            id = getMacAddress();
            if (!TextUtils.isEmpty(id)) {
                id = id.replace(":", "");
                int idLen = id.length();
                for(int idx = idLen; idx < 15; idx++) {
                    idBuilder.append("M"); // Mac
                }
                id = idBuilder + id;
                Logger2.logErrorNoFile("DeviceInfo", "MAC address: " + Logger2.abbreviateString(id));
            } else {
                Logger2.logErrorNoFile("DeviceInfo", "No device ID: " + Logger2.abbreviateString(id));
            }
        }

        Logger2.logInfoNoFile("DeviceInfo", "IMEI: %s, size %d",
                              Logger2.abbreviateString(id), !TextUtils.isEmpty(id) ? id.length() : 0);
        return id;
    }

    public static boolean isShopMode(final Context context) {
        return SecurityUtils.isRetailMode2(context);
    }

    /**
     * Compares the usable width from getMetrics with the full display width from getRealMetrics.
     * The surplus is the width a side navigation bar takes: 2220 against 2076 gives 144. The
     * result is 0 when the usable width is not smaller.
     */
    public static int getNavigationBarWidth(WindowManager windowManager, boolean isMini) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        final int widthMax = outMetrics.widthPixels;

        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        final int widthMin = outMetrics.widthPixels;

        if (widthMin > widthMax) {
            return widthMin - widthMax;
        }
        return 0;
    }

    /**
     * Whether the device has an on-screen navigation bar: the platform flag
     * config_showNavigationBar, which has no public id and is looked up by name.
     */
    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static Point getScreenSize(Activity activity) { return getDisplaySize(activity); }

    public static Point getDisplaySize(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getDisplaySize(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static boolean isJapanDevice(final Context context) {
        // Matching against these carrier sales codes is case-insensitive. Retail mode yields
        // "PAP", which is not in the list, so shop devices never count.
        final String[] SUPPORTED_CSC = {"KDI", "DCM", "SBM", "KDR", "RKT", "SJP", "XJP"};

        String cscTemp = getSalesCode3(context);
        boolean isCscMatched = false;
        if (cscTemp != null) {
            for (int i = 0; i < SUPPORTED_CSC.length; i++) {
                if (SUPPORTED_CSC[i].equalsIgnoreCase(cscTemp)) {
                    isCscMatched = true;
                    break;
                }
            }
        }
        Logger2.logDebug("DeviceInfo", "isCscMatched is [%s] CSC :  " + isCscMatched, cscTemp);
        Logger2.logInfoNoFile("DeviceInfo", "isJapanDeviceModel : " + isCscMatched);
        return isCscMatched;
    }

    public static boolean isGdprCountry(final Context context) {
        // The country falls back from the SIM to the network and then to the default locale. A
        // locale with no three-letter code throws MissingResourceException, which leaves "" so
        // that nothing matches.
        String countryISO = SimUtil.getSimCountryIso3(context);
        try {
            if (TextUtils.isEmpty(countryISO)) {
                countryISO = SimUtil.getNetworkCountryIso3(context);
            }

            if (TextUtils.isEmpty(countryISO)) {
                countryISO = java.util.Locale.getDefault().getISO3Country();
            }
        } catch (MissingResourceException e) {
            Logger2.logErrorNoFile("DeviceInfo", e.getLocalizedMessage());
            countryISO = "";
        }

        boolean isGdprMatched = false;
        // The three-letter code is compared case-insensitively with each entry of
        // SimUtil.EU_COUNTRY_CODES.
        for (String s : SimUtil.EU_COUNTRY_CODES) {
            if (s.equalsIgnoreCase(countryISO)) {
                isGdprMatched = true;
                break;
            }
        }
        Logger2.logVerbose("DeviceInfo", "isGdprMatched is :  " + isGdprMatched);
        return isGdprMatched;
    }

    /**
     * Uses the same SIM, network and locale fallback as isGdprCountry and compares the result
     * case-insensitively with one three-letter code, such as "BRA".
     */
    private static boolean isCountryCode(final Context context, final String code) {
        String countryISO = SimUtil.getSimCountryIso3(context);
        try {
            if (TextUtils.isEmpty(countryISO)) {
                countryISO = SimUtil.getNetworkCountryIso3(context);
            }

            if (TextUtils.isEmpty(countryISO)) {
                countryISO = java.util.Locale.getDefault().getISO3Country();
            }
        } catch (MissingResourceException e) {
            Logger2.logErrorNoFile("DeviceInfo", e.getLocalizedMessage());
            countryISO = "";
        }

        boolean checkDeviceModel = false;
        checkDeviceModel = code.equalsIgnoreCase(countryISO);
        Logger2.logVerbose("DeviceInfo", "Code = " + code + ", checkDeviceModel :  " + checkDeviceModel);
        return checkDeviceModel;
    }

    public static boolean isBrazilDevice(final Context context) {
        return isCountryCode(context, "BRA");
    }

    public static boolean isKoreaDevice(final Context context) {
        return isCountryCode(context, "KOR");
    }

    public static boolean isTurkeyDevice(final Context context) {
        return isCountryCode(context, "TUR");
    }

    public static boolean isSpecialMode(final Context context) {
        return SecurityUtils.isChinaMatched(context);
    }

    public static boolean isEasyModeOff(final Context context) {
        // A missing easy_mode_switch setting reads as 1, so only a stored 0 gives true.
        int easyModeOff = Settings.System.getInt(context.getContentResolver(), "easy_mode_switch", 1);
        return (easyModeOff == 0);
    }

    public static int getOrientation() {
        final int orientation = AppContextHolder.getContext().getResources().getConfiguration().orientation;
        Logger2.logVerbose("DeviceInfo", "getOrientation - orientation: " + orientation);
        return orientation;
    }

    public static boolean isLandscape() {
        boolean isLandscape = false;
        // The orientation comes from the application context's current configuration, not from any
        // particular activity.
        if (Configuration.ORIENTATION_LANDSCAPE == getOrientation()) {
            isLandscape = true;
        }
        Logger2.logVerbose("DeviceInfo", "isLandscape: " + isLandscape);
        return isLandscape;
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        // The status bar height is a platform dimension looked up by name; the result is 0 when
        // the name is not found.
        int resId = AppContextHolder.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = AppContextHolder.getContext().getResources().getDimensionPixelSize(resId);
        }
        return statusBarHeight;
    }

    public static String getOsVersion() {
        return SecurityUtils.getOsVersion();
    }

    /**
     * Whether the lock screen plug-in host puts the dynamic lock wallpaper back by itself after
     * another wallpaper replaced it (recover type 2 in the dynamic lock data). That comes with
     * Android 11 (API 30), from which BackgroundComponent also hands the host its wallpaper with
     * option 2.
     */
    public static boolean isRecoverTypeSupported(Context context) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * True while the phone's mobile network is roaming; false without telephony.
     */
    public static boolean isRoaming(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isNetworkRoaming();
    }

    /**
     * On Japanese carrier builds only the content period (CEPP) of a service counts for expiry;
     * elsewhere the earlier of the general (GEPP) and content periods does.
     */
    public static boolean isCeppOnly(Context context) {
        return isJapanDevice(context);
    }

    public static boolean isBackgroundActivityBlocked(Context context) {
        // Below API 28 nothing is reported as blocked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Returns true when the "run any in background" app op for this app's uid and package
            // is anything other than MODE_ALLOWED. A missing AppOpsManager, or an
            // IllegalArgumentException from the lookup, gives false.
            boolean isAllowed =
                    appOpsManager != null && appOpsManager.checkOpNoThrow("android:run_any_in_background", Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED;
            Logger2.logVerbose("DeviceInfo", "isBackgroundActivityBlocked = " + isAllowed);
            return isAllowed;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isScreenOn(Context context, Logger logger) {
        // The logger argument only chooses whether the message goes to Logger or to Logger2; the
        // result is the same either way.
        boolean isScreenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
        if (logger != null) {
            Logger.verbose("DeviceInfo", "isScreenOn = " + isScreenOn);
        } else {
            Logger2.logVerbose("DeviceInfo", "isScreenOn = " + isScreenOn);
        }
        return isScreenOn;
    }
}
