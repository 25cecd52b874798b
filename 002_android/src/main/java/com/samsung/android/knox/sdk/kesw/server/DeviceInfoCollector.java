package com.samsung.android.knox.sdk.kesw.server;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;

import com.samsung.android.knox.sdk.kesw.enrollment.DeviceInfoProvider;
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;

/**
 * Reads device values used in lookup requests: the MCC and the CSC from DeviceInfoProvider, with
 * the CSC gated on a system property. The stored context and the two manager fields are not read
 * by the methods shown.
 */
public final class DeviceInfoCollector {
    public TelephonyManager telephonyManager;
    public WifiManager wifiManager;
    public Context mContext;

    public DeviceInfoCollector(Context context) {
        this.telephonyManager = null;
        this.wifiManager = null;
        this.mContext = context;
    }

    public final String getMCC() {
        String mcc = DeviceInfoProvider.getDeviceInfo().getMcc();
        // Null and empty both become "", so this returns a non-null string.
        return (mcc == null || mcc.isEmpty()) ? "" : mcc;
    }

    /**
     * The sales_code property only gates the result. When it is empty the method returns null;
     * otherwise it returns DeviceInfoProvider's CSC, not the property's value.
     */
    public static String getCscCode() {
        String sales_code = SemSystemProperties.get("ro.csc.sales_code", "");
        if (sales_code == null || sales_code.length() == 0) {
            LogDispatcher.error("WKES:DeviceInfoCollector", "Failed to get the SC");
            return null;
        }
        return DeviceInfoProvider.getDeviceInfo().getCsc();
    }
}
