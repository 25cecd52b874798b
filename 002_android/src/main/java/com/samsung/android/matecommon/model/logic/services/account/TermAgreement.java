/*
 * Push-registration entry used in sign-up: a token plus a push type chosen when the object is
 * built. The type depends on the country ISO code from SecurityUtils and on the device API level.
 */
package com.samsung.android.matecommon.model.logic.services.account;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.matecommon.library.util.SecurityUtils;

public final class TermAgreement {

    @SerializedName("pushType")
    String pushType = resolvePushType();

    @SerializedName("pushToken")
    String pushToken;

    public TermAgreement() {
    }

    public TermAgreement(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    public final String toString() {
        return "{\n" + "\"pushType\": " + pushType + ",\n" + "\"pushToken: \"" + pushToken + "\n}";
    }

    private static String resolvePushType() {
        String countryCode = SecurityUtils.getCountryIso();
        // From Q upward, CN/CHN, HK/HKG and MO/MAC pick "SPP". Below Q only CN/CHN does, so "HK"
        // gives "FCM" on API 28 and "SPP" on API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return countryCode.equals("CN") || countryCode.equals("CHN")
                    || countryCode.equals("HK") || countryCode.equals("HKG")
                    || countryCode.equals("MO") || countryCode.equals("MAC") ?
                            "SPP" : "FCM";
        else {
            return countryCode.equals("CN") || countryCode.equals("CHN")
                    ? "SPP" : "FCM";
        }
    }
}
