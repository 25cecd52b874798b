/*
 * A plain holder for setup initialization data. Every field is public and mutable, with no
 * constructor or checks, so unset fields keep Java defaults (null, 0, false) until a caller fills
 * them. toString builds a multi-line log text from a subset of the fields and passes guideBgPath
 * through getShortenedUrlFrom, so only its tail appears. Implementing ServiceState lets it be
 * handled alongside SetupState.
 */
package com.samsung.android.mateagent.setup.datasource.model;

import com.samsung.android.mateagent.common.wifi.WifiCredential;

import java.sql.Timestamp;
import java.util.List;

public final class InitDataState implements ServiceState
{
    public String accessoryName;
    public List<String> imagePathList;
    public int installAppCount;
    public boolean isAccessoryExpired;
    public boolean isAppAvailable;
    public boolean isAppInstallRequired;
    public boolean isDirectAppInstall;
    public boolean isForceUpdateRequired;
    public boolean isMultiResolutionSupported;
    public boolean isPosInfoRequired;
    public boolean isRegistered;
    public boolean isReserved;
    public boolean isServiceActivated;
    public boolean isServiceExpired;
    public boolean isThemeRequired;
    public boolean isUseSplash;
    public long remainTime;
    public long expirationTime;
    public int maxRegistration;
    public int registeredCount;
    public int pollingPeriod;
    public String previewUrl;
    public String splashUrl;
    public String splashColor;
    public String splashUpdateUrl;
    public String portalUrl;
    public String portalVersion;
    /**
     * java.sql.Timestamp; it is not included in toString.
     */
    public Timestamp updatedAt;
    public String contentVer;
    public String contentStart;
    public String contentEnd;
    public String guideBgPath;
    public String guideDesc;
    public String serviceType;
    /**
     * Not printed by toString, like imagePathList, packageName, consentInfo and the agreement
     * flags.
     */
    public List<WifiCredential> wifiCredentials;
    public String cpName;
    public String cpUrlTnC;
    public String cpUrlPP;
    public String mServiceName;
    public int serviceId;
    public int serviceLevel;
    public String packageName;
    public String appName;
    public String contentUrl;
    public String policyVersion;
    public String termsVersion;
    public boolean locationSupported;
    public String consentInfo;
    public boolean storageAgreed;
    public boolean phoneAgreed;
    public boolean smsAgreed;
    public boolean ready;
    public String serviceVersion;
    public int updateMode;
    public int agentPolicy;
    public int serviceStatus;
    public boolean freeService;
    public String text;

    /**
     * Prints 33 fields, one per line, under a SetupInit data header. Null strings appear as
     * "null", and only guideBgPath is shortened.
     */
    public String toString()
    {
        StringBuilder initDataString = new StringBuilder();
        // Labels carry an m prefix and do not always match the field names: isForceUpdateRequired
        // is printed as mIsForceUpdatedRequired, so search logs by the label.
        initDataString.append(
            "SetupInit data\n" +
                    " - mPortalVersion: " + portalVersion + "\n" +
                    " - mServiceType: " + serviceType + "\n" +
                    " - mContentStart: " + contentStart + "\n" +
                    " - mContentEnd: " + contentEnd + "\n" +
                    " - mContentVer: " + contentVer + "\n" +
                    " - mGuideBgPath: " + getShortenedUrlFrom(guideBgPath) + "\n" +
                    " - mGuideDesc: " + guideDesc + "\n" +
                    " - mCpName: " + cpName + "\n" +
                    " - mServiceName: " + mServiceName + "\n" +
                    " - mCpUrlTnC: " + cpUrlTnC + "\n" +
                    " - mCpUrlPP: " + cpUrlPP + "\n" +
                    " - mMaxRegistration: " + maxRegistration + "\n" +
                    " - mRegisteredCount: " + registeredCount + "\n" +
                    " - mInstallAppCount: " + installAppCount + "\n" +
                    " - mPollingPeriod: " + pollingPeriod + "\n" +
                    " - mExpirationTime: " + expirationTime + "\n" +
                    " - mRemainTime: " + remainTime + "\n" +
                    " - mIsAppAvailable: " + isAppAvailable + "\n" +
                    " - mIsForceUpdatedRequired: " + isForceUpdateRequired + "\n" +
                    " - mIsPosInfoRequired: " + isPosInfoRequired + "\n" +
                    " - mIsServiceActivated: " + isServiceActivated + "\n" +
                    " - mIsServiceExpired: " + isServiceExpired + "\n" +
                    " - mIsAccessoryExpired: " + isAccessoryExpired + "\n" +
                    " - mIsRegistered: " + isRegistered + "\n" +
                    " - mIsThemeRequired: " + isThemeRequired + "\n" +
                    " - mIsAppInstallRequired: " + isAppInstallRequired + "\n" +
                    " - mIsDirectAppInstall: " + isDirectAppInstall + "\n" +
                    " - mIsUseSplash: " + isUseSplash + "\n" +
                    " - mIsMultiResolutionSupported: " + isMultiResolutionSupported + "\n" +
                    " - mSplashUrl: " + splashUrl + "\n" +
                    " - mSplashColor: " + splashColor + "\n" +
                    " - mSplashUpdateUrl: " + splashUpdateUrl + "\n" +
                    " - mPreviewUrl: " + previewUrl + "\n");
        return initDataString.toString();
    }

    // Keeps only the second half of the path for logging.
    private static String getShortenedUrlFrom(String bgPath) {
        // Null and empty input are returned unchanged.
        if(bgPath != null && !bgPath.isEmpty()) {
            int length = bgPath.length();
            // The start index is the length minus half the length, rounded down. Length 10 keeps
            // the last 5 characters, length 7 keeps the last 3 (start 4), and length 1 gives just
            // "...".
            return "..." + bgPath.substring(length - length / 2, length);
        }
        return bgPath;
    }
}
