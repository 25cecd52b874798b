/*
 * Supplies the headers, query parameters, base URLs and device identifiers that ServiceConfig asks
 * for, through one singleton returned by getInstance. The header and parameter builders switch on
 * an integer flag or request type and fill a LinkedHashMap, so entries come out in the order they
 * are put, and unknown values give an empty map. Account values come from EnfAccount and become
 * empty strings when null. MCC and MNC fall back to fixed values in shop mode, and country falls
 * back through SIM, network and locale. The URL getters pair each EnfUrl selector with a
 * selectChina* counterpart.
 */
package com.samsung.android.mateagent.common.auth;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.SimUtil;
import com.samsung.android.matecommon.library.util.StringUtil;
import com.samsung.android.matecommon.library.util.TestModeConfig;
import com.samsung.android.matecommon.model.logic.crypto.CryptoHelper;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.MissingResourceException;

public final class EnfRequestOption implements ServiceConfig {
    /**
     * Created once when the class loads; the private constructor keeps it the only instance,
     * reached through getInstance.
     */
    private static final ServiceConfig instance = new EnfRequestOption();

    private EnfRequestOption() {
    }

    public static ServiceConfig getInstance() {
        return instance;
    }

    /**
     * In shop mode the fixed value "00" is returned and the SIM is never read; otherwise the value
     * comes from SimUtil.getMnc3.
     */
    private static String getMnc2(Context context) {
        if (DeviceInfo2.isShopMode(context)) {
            Logger2.debug("EnfRequestOption", "getMnc() shopmode : 00");
            return "00";
        }

        return SimUtil.getMnc3(context);
    }

    /**
     * A null from EnfAccount becomes an empty string, so hasValidDuid can call isEmpty and the
     * header builders can put the value without a null check.
     */
    private static String getDuid() {
        String duid = EnfAccount.getDuid();
        return duid != null ? duid : "";
    }

    private static String getAccessToken() {
        String token = EnfAccount.getAccessToken();
        return token != null ? token : "";
    }

    /**
     * Same null-to-empty rule as getDuid, but reads the EnfAccount.getChinaDuid account;
     * buildHeaders flags 4, 6, 8, 10, 13 and 15 use this pair.
     */
    private static String getSecondaryDuid() {
        String duid = EnfAccount.getChinaDuid();
        return duid != null ? duid : "";
    }

    private static String getSecondaryAccessToken() {
        String token = EnfAccount.getChinaAccessToken();
        return token != null ? token : "";
    }

    /**
     * Gives the three-letter ISO 639-2 code of the default locale, for example "eng" for English,
     * not the two-letter form.
     */
    public static String getLanguage() {
        return Locale.getDefault().getISO3Language();
    }

    /**
     * Overload for callers with no Acc-SN value; with flag 0 this stores null under Acc-SN, which
     * LinkedHashMap accepts.
     */
    public static LinkedHashMap<String, String> getHeaders(Context context, int headerFlag) {
        return buildHeaders(context, headerFlag, null);
    }

    /**
     * Flag 0 sends its own Authorization constant plus secondParam as Acc-SN, 1 an x-sc-* set, and
     * 2 device and locale fields. The odd flags 3, 5, 7 and 9 send the primary Duid and
     * Access-Token, and the even flags 4, 6, 8 and 10 send the secondary pair. Each step drops
     * fields: 3/4 full set, 5/6 without Mcc, Country and Model, 7/8 only auth, 9/10 the same with
     * Authorization last. 11 and 16 send content type and auth; 12/14 and 13/15 send the primary
     * and secondary pair under x-sc-da-* names.
     */
    public static LinkedHashMap<String, String> buildHeaders(Context context, int headerFlag, String secondParam) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();

        // A flag outside 0 to 16 matches no case, and the Csc step below also skips it, so the map
        // comes back empty.
        switch (headerFlag) {
            case 0:
                headers.put("Authorization", CryptoHelper.getSecurityConstant(9));
                headers.put("Acc-SN", secondParam);
                break;
            case 1:
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("x-sc-appid", CryptoHelper.getSecurityConstant(0));
                headers.put("x-sc-appversion", PackageUtil.getVersionName(AppContextHolder.getContext(), PackageUtil.getPackageName(AppContextHolder.getContext(), true)));
                headers.put("Content-Type", "application/json");
                headers.put("x-sc-salescode", DeviceInfo2.getSalesCode(context));
                headers.put("x-sc-model", Build.MODEL);
                break;
            case 2:
                headers.put("Authorization", CryptoHelper.getSecurityConstant(9));
                headers.put("Content-Type", "application/json");
                headers.put("App-Version", PackageUtil.getVersionName(AppContextHolder.getContext(), PackageUtil.getPackageName(AppContextHolder.getContext(), true)));
                headers.put("Mcc", getMcc2(context));
                headers.put("Country", resolveCountry(context));
                headers.put("Model", Build.MODEL);
                break;
            case 3:
                headers.put("Mcc", getMcc2(context));
                headers.put("Country", resolveCountry(context));
                headers.put("Model", Build.MODEL);
                headers.put("App-Version", PackageUtil.getVersionName(AppContextHolder.getContext(), PackageUtil.getPackageName(AppContextHolder.getContext(), true)));
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("Duid", getDuid());
                headers.put("Access-Token", getAccessToken());
                break;
            case 4:
                headers.put("Mcc", getMcc2(context));
                headers.put("Country", resolveCountry(context));
                headers.put("Model", Build.MODEL);
                headers.put("App-Version", PackageUtil.getVersionName(AppContextHolder.getContext(), PackageUtil.getPackageName(AppContextHolder.getContext(), true)));
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("Duid", getSecondaryDuid());
                headers.put("Access-Token", getSecondaryAccessToken());
                break;
            case 5:
                headers.put("App-Version", PackageUtil.getVersionName(AppContextHolder.getContext(), PackageUtil.getPackageName(AppContextHolder.getContext(), true)));
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("Duid", getDuid());
                headers.put("Access-Token", getAccessToken());
                break;
            case 6:
                headers.put("App-Version", PackageUtil.getVersionName(AppContextHolder.getContext(), PackageUtil.getPackageName(AppContextHolder.getContext(), true)));
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("Duid", getSecondaryDuid());
                headers.put("Access-Token", getSecondaryAccessToken());
                break;
            case 7:
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("Duid", getDuid());
                headers.put("Access-Token", getAccessToken());
                break;
            case 8:
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("Duid", getSecondaryDuid());
                headers.put("Access-Token", getSecondaryAccessToken());
                break;
            case 9:
                headers.put("Duid", getDuid());
                headers.put("Access-Token", getAccessToken());
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                break;
            case 10:
                headers.put("Duid", getSecondaryDuid());
                headers.put("Access-Token", getSecondaryAccessToken());
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                break;
            case 11:
            case 16:
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                break;
            case 12:
            case 14:
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("x-sc-da-uid", getDuid());
                headers.put("x-sc-da-access-token", getAccessToken());
                break;
            case 13:
            case 15:
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", CryptoHelper.getSecurityConstant(2));
                headers.put("x-sc-da-uid", getSecondaryDuid());
                headers.put("x-sc-da-access-token", getSecondaryAccessToken());
        }

        // Csc is put after the switch so it is always the last header, and only for flags 0
        // through 10; for example flag 7 yields Authorization, Duid, Access-Token, Csc, while flag
        // 11 gets no Csc.
        if (0 <= headerFlag && 10 >= headerFlag) {
            headers.put("Csc", DeviceInfo2.getSalesCode(context));
        }
        return headers;
    }

    /**
     * Like getMnc2, shop mode returns the fixed value "450" before any SIM lookup.
     */
    private static String getMcc2(Context context) {
        if (DeviceInfo2.isShopMode(context)) {
            Logger2.debug("EnfRequestOption", "getMcc() shopmode : 450");
            return "450";
        }

        return SimUtil.getMcc3(context);
    }

    /**
     * The SIM country is used only when the subscription service exists, reports at least one
     * active subscription and the SIM value is non-empty. Next comes the network country, then the
     * default locale's ISO3 country. getISO3Country throws MissingResourceException when the
     * locale has no three-letter code; that is logged and the result is an empty string.
     */
    private static String resolveCountry(Context context) {
        String simCountryIso3 = SimUtil.getSimCountryIso3(context);
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        boolean isSubscription = subscriptionManager != null && subscriptionManager.getActiveSubscriptionInfoCount() > 0;
        if (isSubscription && !TextUtils.isEmpty(simCountryIso3)) {
            return simCountryIso3;
        }
        String networkCountryIso3 = SimUtil.getNetworkCountryIso3(context);
        try {
            if (!TextUtils.isEmpty(networkCountryIso3)) {
                return networkCountryIso3;
            }
            return Locale.getDefault().getISO3Country();
        } catch (MissingResourceException e) {
            Logger2.warn("EnfRequestOption", e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Picks an identifier, hashes it with MD5 and returns it Base64- and URL-encoded; the result
     * is null if the digest or encoding step throws.
     */
    private static String getEncodedImei() {
        String deviceId = "";
        final TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            // Below API 26 (O) getDeviceId is read, from O on getImei.
            deviceId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    ? telephonyManager.getDeviceId()
                    : telephonyManager.getImei();
            Logger2.debug("EnfRequestOption", "IMEI: " + Logger2.mask(deviceId));
        }

        // Used when there is no telephony service or no IMEI: the model name joined with the build
        // serial, from Build.SERIAL below O and Build.getSerial() from O on.
        if (null == telephonyManager || TextUtils.isEmpty(deviceId)) {
            String serial = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    ? Build.SERIAL
                    : Build.getSerial();
            deviceId = Build.MODEL + serial;
            Logger2.debug("EnfRequestOption", "MODEL/SERIAL: " + Logger2.mask(deviceId));
        }

        String encImei = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // ISO-8859-1 gives one byte per character, so deviceId.length() matches the byte count
            // passed to update.
            messageDigest.update(deviceId.getBytes("iso-8859-1"), 0, deviceId.length());
            // The 16-byte digest becomes 24 Base64 characters ending in "==", with no line break
            // because of NO_WRAP. URL encoding then turns "+", "/" and "=" into %2B, %2F and %3D,
            // so the tail reads %3D%3D.
            encImei = URLEncoder.encode(Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP), "UTF-8");
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Logger2.error("EnfRequestOption", e.toString());
        }
        Logger2.debug("EnfRequestOption", "getEncodedImeiForGA() " + Logger2.mask(encImei));
        return encImei;
    }

    /**
     * ANDROID_ID from secure settings; the stub and download builders send it as extuk.
     */
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "no" before Lollipop, where the ABI lists do not exist. After that, "64" whenever any 64-bit
     * ABI is listed, even if 32-bit ABIs are listed too; "32" only when 32-bit ABIs are listed
     * alone; "ex" when both lists are empty.
     */
    private static String getAbiType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "no";
        } else if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return "64";
        } else if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
            return "32";
        } else {
            return "ex";
        }
    }

    /**
     * An MCC of "000" is sent as an empty string; in shop mode getMcc2 returns "450", so this case
     * cannot occur there.
     */
    private static String getMccOrEmpty(Context context) {
        final String mcc = getMcc2(context);
        return mcc.equals("000") ? "" : mcc;
    }

    @Override
    public boolean isLoggedIn() {
        return EnfAccount.hasAnyAccount();
    }

    @Override
    public boolean hasValidDuid() {
        // True only when the primary DUID is non-null and non-empty; the secondary account is not
        // checked.
        return !getDuid().isEmpty();
    }

    @Override
    public String getCountryCode(Context context) {
        return resolveCountry(context);
    }

    @Override
    public boolean isSubscribed() {
        // Depends only on which policy endpoint EnfUrl.selectPolicy currently picks;
        // isPreInstalled compares the same selection against POLICY_PRD.
        return EnfUrl.selectPolicy() == EnfUrl.POLICY_PRE_PRD;
    }

    @Override
    public boolean isPreInstalled() {
        return EnfUrl.selectPolicy() == EnfUrl.POLICY_PRD;
    }

    @Override
    public boolean isDebugMode() {
        // Same check as isLoggedIn: true when EnfAccount holds any account.
        return EnfAccount.hasAnyAccount();
    }

    /**
     * Types 0 and 1 share most fields. Type 0 adds versionCode, while type 1 adds encImei and
     * isAutoUpdate "0" instead, and the order of the fields differs. Any other type returns an
     * empty map.
     */
    @Override
    public LinkedHashMap<String, String> buildStubParams(
        final Context context, final int requestType, final String appId, final String countryCode) {
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        switch (requestType) {
            case 0: {
                params.put("appId", appId);
                params.put("callerId", "com.samsung.android.mateagent");
                params.put("versionCode", String.valueOf(PackageUtil.getVersionCode(AppContextHolder.getContext(), "com.samsung.android.mateagent")));
                params.put("deviceId", DeviceInfo2.getDeviceId());
                params.put("mcc", getMccOrEmpty(context));
                params.put("mnc", getMnc2(context));
                params.put("csc", DeviceInfo2.getSalesCode(context));
                params.put("sdkVer", String.valueOf(Build.VERSION.SDK_INT));
                // Wall-clock time minus time since boot, which is the boot moment in epoch
                // milliseconds; for example a clock of 10,000,000 ms with 4,000,000 ms since boot
                // gives "6000000". The value shifts if the wall clock is changed.
                params.put("systemId", Long.toString(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                params.put("extuk", getAndroidId(context));
                params.put("abiType", getAbiType());
                // Whenever countryCode is null or empty, "NONE" is sent instead of the given country
                // code.
                params.put("cc", Strings.isNullOrEmpty(countryCode) ? "NONE" : countryCode);
                params.put("pd", com.samsung.android.mateagent.common.install.PackageInstallUtil.getPdEnabledCode());
                break;
            }
            case 1: {
                params.put("appId", appId);
                params.put("callerId", "com.samsung.android.mateagent");
                params.put("encImei", getEncodedImei());
                params.put("extuk", getAndroidId(context));
                params.put("deviceId", DeviceInfo2.getDeviceId());
                params.put("mcc", getMccOrEmpty(context));
                params.put("mnc", getMnc2(context));
                params.put("csc", DeviceInfo2.getSalesCode(context));
                params.put("sdkVer", String.valueOf(Build.VERSION.SDK_INT));
                params.put("systemId", Long.toString(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                params.put("abiType", getAbiType());
                params.put("isAutoUpdate", "0");
                params.put("cc", Strings.isNullOrEmpty(countryCode) ? "NONE" : countryCode);
                params.put("pd", com.samsung.android.mateagent.common.install.PackageInstallUtil.getPdEnabledCode());
                break;
            }
            default:
                // No Operation
                break;
        }

        return params;
    }

    /**
     * Same fields as stub type 1 with two changes. deviceId gets "_" plus deviceType appended, so
     * id "A1" with type "W" gives "A1_W". gear is sent as gOSVersion.
     */
    @Override
    public LinkedHashMap<String, String> buildDownloadParams(final Context context, final String countryCode, final String appId,
                                                             final String deviceType, final String gear) {
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("appId", appId);
        params.put("callerId", "com.samsung.android.mateagent");
        params.put("encImei", getEncodedImei());
        params.put("extuk", getAndroidId(context));
        params.put("deviceId", DeviceInfo2.getDeviceId() + "_" + deviceType);
        params.put("mcc", getMccOrEmpty(context));
        params.put("mnc", getMnc2(context));
        params.put("csc", DeviceInfo2.getSalesCode(context));
        params.put("sdkVer", String.valueOf(Build.VERSION.SDK_INT));
        params.put("gOSVersion", gear);
        params.put("systemId", Long.toString(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        params.put("abiType", getAbiType());
        params.put("isAutoUpdate", "0");
        params.put("cc", Strings.isNullOrEmpty(countryCode) ? "NONE" : countryCode);
        params.put("pd", com.samsung.android.mateagent.common.install.PackageInstallUtil.getPdEnabledCode());
        return params;
    }

    @Override
    public LinkedHashMap<String, String> buildRequestParams(final int requestType,
                                                            final String rsrcId,
                                                            final String arg2,
                                                            final String arg3) {
        // Test mode changes two values: req_ver takes the test label instead of the agent's
        // version name, and test_mode is forced to "y".
        final boolean isTestMode = TestModeConfig.Provider.getInstance().isEnabled();
        final String metadataVer = isTestMode
            ? TestModeConfig.Provider.getInstance().label
            : PackageUtil.getVersionName(AppContextHolder.getContext(), "com.samsung.android.mateagent");
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        switch (requestType) {
            case 0:
            case 3: {
                params.put("rsrc_id", rsrcId);
                params.put("req_ver", metadataVer);
                params.put("lang", Locale.getDefault().getISO3Language());
                // Outside test mode the caller's arg2 is passed through as test_mode, and arg3
                // always becomes actId.
                params.put("test_mode", isTestMode ? "y" : arg2);
                params.put("actId", arg3);
                break;
            }
            // Types 1 and 2 fix actId at "105" and add req_ver and test_mode only in test mode.
            // arg2 and arg3 mean startid and count for type 1, but count and item_rsrc_type for
            // type 2.
            case 1:
                params.put("rsrc_id", rsrcId);
                params.put("startid", arg2);
                params.put("count", arg3);
                params.put("actId", "105");
                if (isTestMode) {
                    params.put("req_ver", metadataVer);
                    params.put("test_mode", "y");
                }
                break;
            case 2:
                params.put("rsrc_id", rsrcId);
                params.put("count", arg2);
                params.put("item_rsrc_type", arg3);
                params.put("actId", "105");
                if (isTestMode) {
                    params.put("req_ver", metadataVer);
                    params.put("test_mode", "y");
                }
                break;
            // Any other type yields an empty map.
            default:
                break;
        }
        return params;
    }

    @Override
    public LinkedHashMap<String, String> buildVersionParams(final String appId, final String appToken, final String external) {
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // All three headers are added or none are. That requires the VAS flag to be on and every
        // argument to be non-empty.
        if (com.samsung.android.mateagent.common.config.AppConfig.isAccountRequired() && !Strings.isNullOrEmpty(appId) && !Strings.isNullOrEmpty(appToken) && !Strings.isNullOrEmpty(external)) {
            params.put("x-vas-auth-appid", appId);
            params.put("x-vas-auth-token", appToken);
            params.put("x-vas-auth-url", external);
        }

        return params;
    }

    @Override
    public LinkedHashMap<String, String> buildHeaders(final Context context, final int headerFlag) {
        return buildHeaders(context, headerFlag, null);
    }

    @Override
    public String getStubUrl() {
        return EnfConfigs.getImei();
    }

    @Override
    public String getDeviceId(final Context context) {
        // Returns the sales code from DeviceInfo2, the same value the builders send as csc and
        // Csc.
        return DeviceInfo2.getSalesCode(context);
    }

    @Override
    public String getLanguage2() {
        // Prefix and suffix are joined and hashed with SHA-1, then "01" is put in front; an empty
        // join gives "01" alone. SHA-1 hex is 40 characters, so a non-empty result is 42
        // characters long.
        String devId = DeviceInfo2.getLocalIdPrefix() + DeviceInfo2.getLocalIdSuffix();

        if (TextUtils.isEmpty(devId)) {
            return "01";
        } else {
            String loalDevId = "01" + StringUtil.sha1Hex(devId);
            Logger2.info("EnfRequestOption", "Local Device Id - " + Logger2.mask(loalDevId));
            return loalDevId;
        }
    }

    @Override
    public String getRegion() {
        String serialNumber = DeviceInfo2.getDeviceSerialNumber();
        int serialLength = serialNumber.length();
        // Only the last six characters are hashed when the serial has at least six; for example
        // "ABCDEFGHIJ" (length 10) becomes substring(4, 10) = "EFGHIJ". Shorter serials are hashed
        // whole.
        if (serialLength >= 6) {
            serialNumber = serialNumber.substring(serialLength - 6, serialLength);
        }
        return StringUtil.sha256Hex(serialNumber);
    }

    @Override
    public String getFullDeviceSerialNum() {
        // Unlike getRegion, the whole serial is hashed, with no trimming to the last six
        // characters.
        return StringUtil.sha256Hex(DeviceInfo2.getDeviceSerialNumber());
    }

    @Override
    public String getResourceUrl() {
        // Each of these four getters turns an EnfUrl selector into its base URL.
        return EnfUrl.getBaseUrl(EnfUrl.selectResource());
    }

    @Override
    public String getContentUrl() {
        return EnfUrl.getBaseUrl(EnfUrl.selectContent());
    }

    @Override
    public String getPolicyUrl() {
        return EnfUrl.getBaseUrl(EnfUrl.selectPolicy());
    }

    @Override
    public String getAccountUrl() {
        return EnfUrl.getBaseUrl(EnfUrl.selectAccount());
    }

    @Override
    public String getResourceTestUrl() {
        // The four *Test getters mirror the four above but resolve through the selectChina*
        // selectors.
        return EnfUrl.getBaseUrl(EnfUrl.selectChinaResource());
    }

    @Override
    public String getContentTestUrl() {
        return EnfUrl.getBaseUrl(EnfUrl.selectChinaContent());
    }

    @Override
    public String getPolicyTestUrl() {
        return EnfUrl.getBaseUrl(EnfUrl.selectChinaPolicy());
    }

    @Override
    public String getAccountTestUrl() {
        return EnfUrl.getBaseUrl(EnfUrl.selectChinaAccount());
    }

    @Override
    public String getClientId() {
        return EnfConfigs.getUniqueDeviceId();
    }

    @Override
    public String getEnfUrl() {
        return EnfConfigs.getHashedImei();
    }

    @Override
    public String getUserId() {
        return PackageUtil.getVersionName(AppContextHolder.getContext(), "com.samsung.android.mateagent");
    }

    @Override
    public int getActId() {
        // Returns the numeric version code of the agent package, while getUserId returns its
        // version name.
        return PackageUtil.getVersionCode(AppContextHolder.getContext(), "com.samsung.android.mateagent");
    }
}
