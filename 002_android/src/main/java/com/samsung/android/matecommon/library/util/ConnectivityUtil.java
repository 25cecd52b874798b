/*
 * Answers connectivity questions from the active network that the system connectivity service
 * reports, and classifies a disconnected state from the low-power setting and the background-data
 * restriction status. The availability, connected, Wi-Fi and mobile checks all go through
 * getNetworkInfo, which also writes the network details to logcat and to the event log.
 * getNetworkState queries the service separately and returns one of five private codes, and
 * isBackgroundBlocked folds those codes into a yes/no answer.
 */
package com.samsung.android.matecommon.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.samsung.android.matecommon.logging.EventLogger;

import java.util.Locale;

public final class ConnectivityUtil {
    private static final String TAG = "NetworkStateUtil";

    /**
     * Codes returned by getNetworkState; isBackgroundBlocked treats 2, 3 and 4 as blocked and 1
     * and 5 as not blocked.
     */
    private static final int DATA_CONNECTED = 1;
    private static final int DATA_RESTRICT_ALL = 2;
    private static final int DATA_DISABLED = 3;
    private static final int DATA_RESTRICT_WHITELIST = 4;
    private static final int DATA_NORMAL = 5;

    /**
     * Returns the active NetworkInfo, or null when the service is absent or there is no active
     * network. Any exception thrown while logging is caught and logged, and the info is still
     * returned.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr != null ? mgr.getActiveNetworkInfo() : null;
        try {
            if (info != null) {
                // With the debug property set, every call is logged in full; otherwise only a
                // state other than CONNECTED is logged, as a warning.
                if (Logger2.isDebugPropertySet()) {
                    Logger2.logVerbose(TAG, "getNetworkInfo [%s] [%s] [%s] [%d] [%s]",
                            info.getDetailedState(), mgr.isActiveNetworkMetered(), info.getState(), mgr.getRestrictBackgroundStatus(),
                            (info.isConnected()? "Connected" : isLowPowerMode(context)));
                    String state = String.format(Locale.getDefault(), "%s: getNetworkInfo [%s] [%s] [%s] [%d] [%s]", TAG,
                            info.getDetailedState(), mgr.isActiveNetworkMetered(), info.getState(), mgr.getRestrictBackgroundStatus(),
                            (info.isConnected() ? "Connected" : isLowPowerMode(context)));
                    EventLogger.getLogger(context).log(state);
                } else {
                    NetworkInfo.State state = info.getState();
                    if (state != NetworkInfo.State.CONNECTED) {
                        Logger2.logWarnNoFile(TAG, "getNetworkInfo [%s] [%s] [%s] [%d] [%s]",
                                info.getDetailedState(), mgr.isActiveNetworkMetered(), state, mgr.getRestrictBackgroundStatus(), isLowPowerMode(context));
                        String stateString = String.format(Locale.getDefault(), "%s: getNetworkInfo [%s] [%s] [%s] [%d] [%s]", TAG,
                                info.getDetailedState(), mgr.isActiveNetworkMetered(), state, mgr.getRestrictBackgroundStatus(), isLowPowerMode(context));
                        EventLogger.getLogger(context).log(stateString);
                    }
                }
            } else {
                Logger2.logErrorNoFile(TAG, "getNetworkInfo - no active network!!");
                String msg = String.format(Locale.getDefault(), "%s: getNetworkInfo - no active network!!", TAG);
                EventLogger.getLogger(context).log(msg);
            }
        } catch (Exception e) {
            Logger2.logErrorNoFile(TAG, e.getLocalizedMessage());
        }
        return info;
    }

    /**
     * Only a missing active network counts as unavailable; a network that is present but not
     * connected still counts as available, so use isConnected to test for a live link.
     */
    public static boolean isNetworkUnavailable(Context context) {
        return getNetworkInfo(context) == null;
    }

    public static boolean isNetworkAvailable(Context context) { return !isNetworkUnavailable(context); }

    /**
     * Example: not connected, low power on, status ENABLED gives DATA_RESTRICT_WHITELIST (4), so
     * the result is true.
     */
    public static boolean isBackgroundBlocked(Context context) {
        final int networkState = getNetworkState(context);
        Logger2.logInfoNoFile(TAG, "isBackgroundBlocked: " + networkState);
        return networkState == DATA_RESTRICT_ALL ||
                networkState == DATA_DISABLED ||
                networkState == DATA_RESTRICT_WHITELIST;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) { return isConnected(context); }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // The network must be connected and of Wi-Fi type; a connected mobile network returns
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * A connected network returns DATA_CONNECTED before any setting is read. Otherwise the
     * low-power flag and the restriction status choose the code. Example: low power off with
     * status DISABLED matches no branch and gives DATA_NORMAL (5).
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        int resultInfo = DATA_NORMAL;

        if (info != null && info.isConnected()) {
            // 현재 data 혹은 wifi network 가 연결되어 있다.
            return DATA_CONNECTED;
        }

        boolean psmMid = isLowPowerMode(context);
        int status = connManager.getRestrictBackgroundStatus();
        Logger2.logWarnNoFile(TAG, "getNetworkState psmMid[%s] status[%d]", psmMid, status);

        // With low power on, a restriction status of DISABLED or WHITELISTED maps to
        // DATA_RESTRICT_ALL, while ENABLED maps to DATA_RESTRICT_WHITELIST in the next branch.
        if (psmMid && (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED
                || status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED)) {
            // 프로그램 백그라운드 네트워크 차단 중이다.
            return DATA_RESTRICT_ALL;
        } else if (psmMid && (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)) {
            // 배터리 절약 중, 네트워크 연결 불가 상태다.
            return DATA_RESTRICT_WHITELIST;
        } else if (!psmMid && (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)) {
            // 배터리 절약 안 함, 백그라운드 네트워크가 차단되어질 수 있다.
            return DATA_DISABLED;
        }
        return resultInfo;
    }

    public static boolean isLowPowerMode(Context context) {
        // A missing "low_power" global setting reads as 0, which means off.
        int psmOn = Settings.Global.getInt(context.getContentResolver(), "low_power", 0);
        return psmOn != 0;
    }

    /**
     * True when the developer options are switched on; a missing setting reads as 0, off.
     */
    public static boolean isDeveloperModeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }
}
