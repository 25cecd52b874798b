/*
 * Writes enrollment settings into the private "BulkEnrollment" shared preferences: the country ISO
 * under COUNTRYISO and the watch flag under watchDevice.
 */
package com.samsung.android.knox.sdk.kesw.enrollment;

import android.content.Context;

import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;

public final class EnrollmentUtils {
    public static boolean setCountIso(Context context, String iso) {
        LogDispatcher.debug("WKES:EnrollmentUtils", "@setCountISO " + iso);
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // what the caller gets back.
        return context.getSharedPreferences("BulkEnrollment", Context.MODE_PRIVATE).edit().putString("COUNTRYISO", iso).commit();
    }

    public static boolean setWearDevice(Context context, boolean isWearDevice) {
        LogDispatcher.debug("WKES:EnrollmentUtils", "setWearDevice : " + isWearDevice);
        return context.getSharedPreferences("BulkEnrollment", Context.MODE_PRIVATE).edit().putBoolean("watchDevice", isWearDevice).commit();
    }
}
