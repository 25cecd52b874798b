/*
 * Answers three questions asked before location features run on the lock screen: whether the legal
 * location agreement prompt is still due, whether the turn-on-GPS prompt is still due, and whether
 * fine location is granted. The two prompt checks combine a setting or provider state with "never
 * ask again" flags whose key names match the ones LockScreenDialogHost writes when its checkbox is
 * ticked.
 */
package com.samsung.android.mateagent.lockscreen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.SecurityUtils;

public final class LocationAuthority {
    Context mContext;
    /**
     * The never-ask flags are only read here; this class never writes them.
     */
    private MatePreference preferenceStore = MatePreference.getInstance();

    /**
     * Returns the legal position agreement alone, without the never-ask flag or the SecurityUtils
     * region match that needsLocationAgreementCheck also weighs.
     */
    static boolean isLocationAgreed() {
        boolean isPosAgreed = SettingPreferenceUtil.isLegalPosAgree();
        Logger2.info("LocationAuthority", "isPosAgreed AgreeLocation %b", Boolean.valueOf(isPosAgreed));
        return isPosAgreed;
    }

    public LocationAuthority(Context context) {
        this.mContext = context;
    }

    /**
     * True only when all three inputs are false. For example, not agreed, no flag and no region
     * match gives true, while a stored never-ask flag of true gives false for as long as it stays
     * set.
     */
    final boolean needsLocationAgreementCheck() {
        boolean legalPosAgree = SettingPreferenceUtil.isLegalPosAgree();
        boolean areeLocationInfoNeverAskAgain = this.preferenceStore.getBoolean("agree_location_info_never_ask_again", false);
        boolean isChina = SecurityUtils.isChinaMatched(this.mContext);
        Logger2.info("LocationAuthority", "needToCheckAgreeLocationInfo AgreeLocation %b, Never ask again %b, isChina %b", Boolean.valueOf(legalPosAgree), Boolean.valueOf(areeLocationInfoNeverAskAgain), Boolean.valueOf(isChina));
        return !legalPosAgree && !areeLocationInfoNeverAskAgain && !isChina;
    }

    /**
     * Only the GPS provider is checked, so GPS off with other providers on still needs the prompt
     * unless the never-ask flag is set.
     */
    final boolean needsLocationSettingCheck() {
        boolean neverAskAgain = this.preferenceStore.getBoolean("turn_on_location_never_ask_again", false);
        LocationManager manager = (LocationManager) this.mContext.getSystemService("location");
        Logger2.info("LocationAuthority", "needToCheckLocationSetting Location %b, Never ask again %b", Boolean.valueOf(manager.isProviderEnabled("gps")), Boolean.valueOf(neverAskAgain));
        return !manager.isProviderEnabled("gps") && !neverAskAgain;
    }

    /**
     * Looks up a fixed package name, not the context's own package, and returns the granted bit of
     * ACCESS_FINE_LOCATION. Denied, not requested, a null list and an unknown package all return
     * false; only the log text tells them apart.
     */
    public static boolean hasLocationPermission(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.samsung.android.mateagent", PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            int[] requestedPermissionsFlags = packageInfo.requestedPermissionsFlags;
            if (requestedPermissions != null) {
                for (int i = 0; i < requestedPermissions.length; i++) {
                    // The flags array runs parallel to the permissions array, so index i holds
                    // this permission's flags.
                    if (requestedPermissions[i].equals("android.permission.ACCESS_FINE_LOCATION")) {
                        // 2 is PackageInfo.REQUESTED_PERMISSION_GRANTED
                        if ((requestedPermissionsFlags[i] & 2) == 2) {
                            Logger2.info("LocationAuthority", "getLocationPermission is true");
                            return true;
                        }
                        Logger2.info("LocationAuthority", "getLocationPermission is false");
                        return false;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("LocationAuthority", e.getLocalizedMessage());
        }
        Logger2.info("LocationAuthority", "getLocationPermission is ignored");
        return false;
    }
}
