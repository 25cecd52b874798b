/*
 * Gson request body for device sign-up, matching the JSON shape sketched above the class. The
 * constructor takes the caller's identifiers, CSC, country, push entries and package version. It
 * fills model and OS version itself from android.os.Build, so those two always describe the device
 * the code runs on. The integer version code is turned into a string inside a nested package-info
 * object. toString builds a JSON-like text for logs with no quotes around the values.
 */
package com.samsung.android.matecommon.model.logic.services.account;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//{
//    "ldid": "string",
//    "pdid": "string",
//    "model": "string",
//    "csc": "string",
//    "osVersion": "string",
//    "country": "string",
//    "pushInfo": [
//        {
//            "pushType": "string",
//            "pushToken": "string"
//        }
//    ],
//    "packageInfo": {
//        "packageVersion": "string",
//        "packageVersionCode": "string"
//    }
//}
final public class SignUpRequest {

    @SerializedName("ldid")
    String ldid;

    @SerializedName("pdid")
    String pdid;

    @SerializedName("model")
    String model;

    @SerializedName("csc")
    String csc;

    @SerializedName("osVersion")
    String osVersion;

    @SerializedName("country")
    String country;

    /**
     * Holds TermAgreement objects, each carrying a push type and token, under the JSON key
     * pushInfo even though the field is named pushInfos.
     */
    @SerializedName("pushInfo")
    List<TermAgreement> pushInfos;

    @SerializedName("packageInfo")
    PackageInfo2 packageInfo;

    public SignUpRequest(String ldid,
                         String pdid,
                         String csc,
                         String country,
                         List<TermAgreement> pushInfos,
                         String packageVersion,
                         int packageVersionCode) {
        this.ldid = ldid;
        this.pdid = pdid;
        // Read at construction time rather than passed in by the caller.
        this.model = Build.MODEL;
        this.csc = csc;
        // Sends the API level, not a release name; SDK_INT 29 becomes "29".
        this.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        this.country = country;
        this.pushInfos = pushInfos;
        // For example, packageVersionCode 1234 is sent as the string "1234".
        this.packageInfo = new PackageInfo2(packageVersion, String.valueOf(packageVersionCode));
    }

    @Override
    final public String toString() {
        // Calls toString on pushInfos and packageInfo, so a null pushInfos list throws
        // NullPointerException. PackageInfo2 has no toString of its own, so it prints the default
        // Object form.
        return "{\n" +
                "\"ldid\": " + ldid + ",\n" +
                "\"pdid\": " + pdid + ",\n" +
                "\"model\": " + model + ",\n" +
                "\"csc\": " + csc + ",\n" +
                "\"osVersion\": " + osVersion + ",\n" +
                "\"country\": " + country + ",\n" +
                "\"pushInfos\": " + pushInfos.toString() + ",\n" +
                "\"packageInfo\": " + packageInfo.toString() + "\n}";
    }

    final static class PackageInfo2 {

        @SerializedName("packageVersion")
        String packageVersion;

        @SerializedName("packageVersionCode")
        String packageVersionCode;

        PackageInfo2(String packageVersion, String packageVersionCode) {
            this.packageVersion = packageVersion;
            this.packageVersionCode = packageVersionCode;
        }
    }
}
