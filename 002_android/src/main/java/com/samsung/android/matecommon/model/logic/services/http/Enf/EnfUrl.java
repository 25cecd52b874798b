/*
 * Names each server endpoint as a pre-production/production pair, maps every constant to a base
 * URL string by its ordinal, and builds the legal-page URLs and content API path templates. Each
 * select method picks one member of a pair from the build type plus isPrePrd2 or isPrd2. Those two
 * read the test-mode config when it is enabled and otherwise check for marker files in external
 * storage. The page builders join a selected base with the package name and a country segment into
 * "/legal/app123/<package>/<country>/<page>.html", so every page URL depends on the same server
 * choice.
 */
package com.samsung.android.matecommon.model.logic.services.http.Enf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.SimUtil;
import com.samsung.android.matecommon.library.util.TestModeConfig;

import java.io.File;

/**
 * This enum class defines the Enf server urls.
 */
public enum EnfUrl {
    /**
     * Constants come in PRE_PRD/PRD pairs, so each pre-production constant has an even ordinal and
     * its production partner has the next odd one; getBaseUrl depends on this order matching urls
     * entry for entry.
     */
    CONTENT_PRE_PRD,
    CONTENT_PRD,
    POLICY_PRE_PRD,
    POLICY_PRD,
    RESOURCE_PRE_PRD,
    RESOURCE_PRD,
    TERMS_PRE_PRD,
    TERMS_PRD,
    PRIVACY_POLICY_PRE_PRD,
    PRIVACY_POLICY_PRD,
    ACCOUNT_PRE_PRD,
    ACCOUNT_PRD,

    /**
     * The China constants take ordinals 12 to 23, so they must stay after the twelve global
     * constants for the urls lookup to line up.
     */
    CHINA_CONTENT_PRE_PRD,
    CHINA_CONTENT_PRD,
    CHINA_POLICY_PRE_PRD,
    CHINA_POLICY_PRD,
    CHINA_RESOURCE_PRE_PRD,
    CHINA_RESOURCE_PRD,
    CHINA_TERMS_PRE_PRD,
    CHINA_TERMS_PRD,
    CHINA_PRIVACY_POLICY_PRE_PRD,
    CHINA_PRIVACY_POLICY_PRD,
    CHINA_ACCOUNT_PRE_PRD,
    CHINA_ACCOUNT_PRD;


    // indexed by ordinal
    private static final String [] urls = {
            "https://stg-api.appservice.example", //content
            "https://api.appservice.example",

            "https://stg-api.appservice.example", //policy
            "https://api.appservice.example",

            "https://stg-api.appservice.example", //resource
            "https://api.appservice.example",

            "https://stg-tnc.legalhost.example", //terms
            "https://tnc.legalhost.example",

            "https://stg-tnc.legalhost.example", //pp
            "https://tnc.legalhost.example",

            "https://stg-api.appservice.example", //account
            "https://api.appservice.example",

            "https://stg-api.appservice.example", //content
            "https://api.appservice-cn.example",

            "https://stg-api.appservice.example", //policy
            "https://api.appservice-cn.example",

            "https://stg-api.appservice.example", //resource
            "https://api.appservice-cn.example",

            "https://pre-tnc.legalhost-cn.example", //terms
            "https://tnc.legalhost-cn.example",

            "https://pre-tnc.legalhost-cn.example", //pp
            "https://tnc.legalhost-cn.example",

            "https://stg-api.appservice.example", //account
            "https://api.appservice-cn.example"
    };


    /**
     * Returns the url string.
     *
     * @param url the Enf url.
     * @return the url string.
     */
    public static String getBaseUrl(EnfUrl url) {
        // No bounds check is done: urls holds exactly one entry per constant (24 each), and a
        // constant added without an entry at the matching position throws
        // ArrayIndexOutOfBoundsException or shifts later lookups onto a neighbour's host. Example:
        // POLICY_PRD has ordinal 3 and reads urls[3], the production entry of the policy pair. A
        // null url throws NullPointerException.
        return urls[url.ordinal()];
    }



    // user builds use production unless pre-production is forced; other builds use pre-production unless production is forced
    public static EnfUrl selectPolicy() {
        // Worked cases: with test mode enabled and retryCount 1, isPrePrd2 is true and isPrd2
        // false, so both branches give POLICY_PRE_PRD; with retryCount 0 or any other value both
        // give POLICY_PRD. With test mode off, a user build switches to pre-production only if the
        // pre-production marker exists.
        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? POLICY_PRE_PRD : POLICY_PRD;
        } else {

            // Non-user builds consult only the production marker or test mode, so the
            // pre-production marker alone changes nothing here; if both markers exist, user builds
            // pick pre-production and other builds production.
            return isPrd2() ? POLICY_PRD : POLICY_PRE_PRD;
        }

    }
    /**
     * Same selection rule as selectPolicy, applied to the content pair.
     */
    public static EnfUrl selectContent() {

        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? CONTENT_PRE_PRD : CONTENT_PRD;

        } else {

            return isPrd2() ? CONTENT_PRD : CONTENT_PRE_PRD;
        }
    }

    /**
     * Same rule for the resource pair; like every select method it rereads the test-mode config or
     * the file system on each call, so the result can change between calls.
     */
    public static EnfUrl selectResource() {
        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? RESOURCE_PRE_PRD : RESOURCE_PRD;

        } else {

            return isPrd2() ? RESOURCE_PRD : RESOURCE_PRE_PRD;
        }

    }

    /**
     * Terms pair, same rule; besides getTermsUrl, the default pp, default terms and
     * personal-information consent builders take their base from here.
     */
    private static EnfUrl selectTerms() {

        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? TERMS_PRE_PRD : TERMS_PRD;

        } else {

            return isPrd2() ? TERMS_PRD : TERMS_PRE_PRD;
        }
    }

    /**
     * Privacy-policy pair, same rule; getPrivatePolicyUrl, getPrivatePolicyUrlFor and both etc
     * page builders take their base from here.
     */
    private static EnfUrl selectPrivacyPolicy() {

        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? PRIVACY_POLICY_PRE_PRD : PRIVACY_POLICY_PRD;

        } else {

            return isPrd2() ? PRIVACY_POLICY_PRD : PRIVACY_POLICY_PRE_PRD;
        }
    }

    /**
     * Account pair, same rule as selectPolicy.
     */
    public static EnfUrl selectAccount() {

        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? ACCOUNT_PRE_PRD : ACCOUNT_PRD;

        } else {

            return isPrd2() ? ACCOUNT_PRD : ACCOUNT_PRE_PRD;
        }
    }
    //China
    public static EnfUrl selectChinaPolicy() {
        // The China selectors follow the same rule as the global ones; only the returned constant,
        // and so the urls entry, differs.
        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? CHINA_POLICY_PRE_PRD : CHINA_POLICY_PRD;
        } else {

            return isPrd2() ? CHINA_POLICY_PRD : CHINA_POLICY_PRE_PRD;
        }

    }
    /**
     * China content pair, same rule.
     */
    public static EnfUrl selectChinaContent() {

        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? CHINA_CONTENT_PRE_PRD : CHINA_CONTENT_PRD;

        } else {

            return isPrd2() ? CHINA_CONTENT_PRD : CHINA_CONTENT_PRE_PRD;
        }
    }

    /**
     * China resource pair, same rule.
     */
    public static EnfUrl selectChinaResource() {
        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? CHINA_RESOURCE_PRE_PRD : CHINA_RESOURCE_PRD;

        } else {

            return isPrd2() ? CHINA_RESOURCE_PRD : CHINA_RESOURCE_PRE_PRD;
        }

    }

    /**
     * China account pair, same rule.
     */
    public static EnfUrl selectChinaAccount() {

        if ("user".equals(Build.TYPE)) {
            return isPrePrd2() ? CHINA_ACCOUNT_PRE_PRD : CHINA_ACCOUNT_PRD;

        } else {

            return isPrd2() ? CHINA_ACCOUNT_PRD : CHINA_ACCOUNT_PRE_PRD;
        }
    }



    /**
     * <pre>
     *
     * 1. Returns the terms page url for the package and the country.
     * </pre>
     */
    public static String getTermsUrl(Context context) {

        EnfUrl url = selectTerms();
        String baseUrl = getBaseUrl(url);
        // The terms page uses the lower-case three-letter country code from SimUtil, while the
        // privacy-policy builders use getCountryCodeForPp instead, so the two may put different
        // country segments in the URL.
        String countryCode = SimUtil.getCountryCodeIso3Lower(context);
        String packageName = PackageUtil.getPackageName(context, true);

        // Example: with package "com.example.app" and country "fra" the result is the terms base
        // followed by "/legal/app123/com.example.app/fra/tnc.html"; a null value would be
        // formatted as "null" in the path.
        String TNC_URL = baseUrl + String.format("/legal/app123/%s/%s/tnc.html", packageName, countryCode);

        Logger2.verbose("EnfUrl", "getTermsUrl - TNC_URL[%s]", TNC_URL);

        return TNC_URL;
    }



    /**
     * <pre>
     *
     * 1. Returns the privacy policy page url for the package and the country.
     * </pre>
     */
    public static String getPrivatePolicyUrl(Context context) {

        // The country comes from getCountryCodeForPp, which may differ from the ISO3 code
        // getTermsUrl uses.
        String country = SimUtil.getCountryCodeForPp(context);
        String packageName = PackageUtil.getPackageName(context, true);

        EnfUrl url = selectPrivacyPolicy();
        String baseUrl = getBaseUrl(url);

        String PP_URL = baseUrl + String.format("/legal/app123/%s/%s/pp.html", packageName, country);

        Logger2.verbose("EnfUrl", "getPrivatePolicyUrl - PP_URL[%s]", PP_URL);

        return PP_URL;
    }



    /**
     * Builds "etc1.html" under the same base, package and country segment as getPrivatePolicyUrl.
     */
    public static String getEtc1Url(Context context) {

        String country = SimUtil.getCountryCodeForPp(context);
        String packageName = PackageUtil.getPackageName(context, true);

        EnfUrl url = selectPrivacyPolicy();
        String baseUrl = getBaseUrl(url);
        String ETC1_URL = baseUrl + String.format("/legal/app123/%s/%s/etc1.html", packageName, country);

        Logger2.verbose("EnfUrl", "getEtc1Url - ETC1_URL[%s]", ETC1_URL);

        return ETC1_URL;
    }



    /**
     * Same as getEtc1Url, but for "etc2.html".
     */
    public static String getEtc2Url(Context context) {

        String country = SimUtil.getCountryCodeForPp(context);
        String packageName = PackageUtil.getPackageName(context, true);

        EnfUrl url = selectPrivacyPolicy();
        String baseUrl = getBaseUrl(url);

        String ETC2_URL = baseUrl + String.format("/legal/app123/%s/%s/etc2.html", packageName, country);

        Logger2.verbose("EnfUrl", "getEtc2Url - ETC2_URL[%s]", ETC2_URL);

        return ETC2_URL;
    }


    /**
     * Like getPrivatePolicyUrl, but the package segment is the caller's packageName instead of
     * this app's own; it logs under the getPrivatePolicyUrl label.
     */
    public static String getPrivatePolicyUrlFor(Context context, String packageName) {
        String country = SimUtil.getCountryCodeForPp(context);

        EnfUrl url = selectPrivacyPolicy();
        String baseUrl = getBaseUrl(url);
        String PP_URL = baseUrl + String.format("/legal/app123/%s/%s/pp.html", packageName, country);

        Logger2.verbose("EnfUrl", "getPrivatePolicyUrl - PP_URL[%s]", PP_URL);

        return PP_URL;
    }



    /**
     * The country segment is fixed to "glb" rather than read from the SIM.
     */
    public static String getDefaultPpUrl(Context context) {
        String country = "glb";

        // The base comes from selectTerms, so this pp page is addressed on the terms host.
        EnfUrl url = selectTerms();
        String baseUrl = EnfUrl.getBaseUrl(url);
        String packageName = PackageUtil.getPackageName(context, true);

        String PP_URL = baseUrl + String.format("/legal/app123/%s/%s/pp.html", packageName, country);

        Logger2.verbose("EnfUrl", "getDefaultPpUrl - PP_URL[%s]", PP_URL);

        return PP_URL;

    }


    /**
     * Terms page with the fixed "glb" country segment; otherwise the same path as getTermsUrl.
     */
    public static String getDefaultTermsUrl(Context context) {
        String country = "glb";

        EnfUrl url = selectTerms();
        String baseUrl = EnfUrl.getBaseUrl(url);
        String packageName = PackageUtil.getPackageName(context, true);

        String TNC_URL = baseUrl + String.format("/legal/app123/%s/%s/tnc.html", packageName, country);

        Logger2.verbose("EnfUrl", "getDefaultTermsUrl - TNC_URL[%s]", TNC_URL);

        return TNC_URL;
    }


    /**
     * Builds "pdu.html" on the terms base with the country segment fixed to "kor", regardless of
     * the SIM.
     */
    public static String getPersonalInfoConsentUrl(Context context) {
        String country = "kor";

        EnfUrl url = selectTerms();
        String baseUrl = EnfUrl.getBaseUrl(url);
        String packageName = PackageUtil.getPackageName(context, true);

        String Personal_Information_Consent_URL = baseUrl + String.format("/legal/app123/%s/%s/pdu.html", packageName, country);

        Logger2.verbose("EnfUrl", "getPersonalInfoConsentUrl - Personal_Information_Consent_URL[%s]", Personal_Information_Consent_URL);

        return Personal_Information_Consent_URL;
    }



    // server type 0: production, 1: pre-production
    public static boolean   isPrd2() {

        boolean result;
        TestModeConfig testModeConfig = TestModeConfig.Provider.getInstance();
        // Test mode overrides the marker file; retryCount values other than 0 and 1 are logged and
        // fall back to true, meaning production.
        if (testModeConfig.isEnabled()) {

            switch (testModeConfig.retryCount) {

                case 0:
                    result = true;
                    break;

                case 1:
                    result = false;
                    break;

                default:
                    Logger2.error("EnfUrl", "Unknown server type : [%d]", testModeConfig.retryCount);
                    result = true;
                    break;
            }

        } else {

            // Without test mode the result is just whether the production marker file exists,
            // checked on every call and not cached.
            result = new File(prdTestFile).exists();
            Logger2.debug("EnfUrl", "isPrd() : " + result);
        }

        return result;
    }



    /**
     * Mirror of isPrd2: the two return opposite values for retryCount 0 and 1, while for an
     * unknown value isPrd2 gives true and this gives false, so both still lead to production.
     */
    public static boolean isPrePrd2() {

        boolean result;

        TestModeConfig testModeConfig = TestModeConfig.Provider.getInstance();
        if (testModeConfig.isEnabled()) {

            switch (testModeConfig.retryCount) {

                case 0:
                    result = false;
                    break;

                case 1:
                    result = true;
                    break;

                default:
                    Logger2.error("EnfUrl", "Unknown server type : [%d]", testModeConfig.retryCount);
                    result = false;
                    break;
            }

        } else {

            // Without test mode this is true only if the pre-production marker file exists.
            result = new File(prePrdTestFile).exists();
            Logger2.debug("EnfUrl", "isPrePrd() : " + result);
        }

        return result;
    }



    //this will go at the end of the URL.
    public static String getContentInitPath() {

        // The caller fills the four %s placeholders with String.format, in order: the svc_id,
        // lang, test_mode and actId query values.
        String path = "/content/acc/v2/content/init?svc_id=%s&lang=%s&test_mode=%s&actId=%s";

        return path;
    }

    /**
     * Same shape as the init path, but the first placeholder fills rsrc_id.
     */
    public static String getContentSetupPath() {

        String path = "/content/acc/v2/content/setup?rsrc_id=%s&lang=%s&test_mode=%s&actId=%s";

        return path;
    }

    /**
     * Renewal variant, with placeholders in the same order as the setup path.
     */
    public static String getContentRenewalPath() {

        String path = "/content/acc/v2/content/renewal?rsrc_id=%s&lang=%s&test_mode=%s&actId=%s";

        return path;
    }



    /**
     * Static fields are initialised after the enum constants and urls, in source order, so
     * storageDir is set before the marker paths that build on it; when the external storage
     * directory is null it is "", and the marker paths then sit at the file-system root.
     */
    private static final String
            storageDir                  = (Environment.getExternalStorageDirectory() != null)?Environment.getExternalStorageDirectory().getAbsolutePath():"";

    // marker files that force the pre-production or production server
    private static final String prePrdTestFile   = storageDir + File.separator + "CoreApps_PREPRD_Server.test";
    /**
     * Both marker paths are fixed at class load, so a later change of the external storage
     * location is not picked up.
     */
    private static final String prdTestFile      = storageDir + File.separator + "CoreApps_PRD_Server.test";

}
