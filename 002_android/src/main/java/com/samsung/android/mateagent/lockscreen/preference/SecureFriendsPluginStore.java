/*
 * Keeps the friends plugin's version, allowed number and connection flag in Settings.Secure, and
 * reads them back with defaults of -1, -1 and 0. assignAllowedNumber also tracks how fast
 * assignments arrive. It stores the last time and a run count as one time,count string, and writes
 * lockstar_enabled to Settings.System once the run grows long enough. The setters always report
 * true, and assignAllowedNumber always returns TRUE, whatever the settings calls did.
 */
package com.samsung.android.mateagent.lockscreen.preference;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.concurrent.TimeUnit;

public final class SecureFriendsPluginStore implements FriendsPluginStore {

    private final ContentResolver mContentResolver;

    /**
     * A null context leaves the resolver null, and it is not checked again before the Settings
     * calls.
     */
    public SecureFriendsPluginStore(Context context) {
        if (context != null) {
            this.mContentResolver = context.getContentResolver();
        } else {
            this.mContentResolver = null;
        }
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final boolean setFriendsPluginVersion(int version) {
        putSecureInt("friends_plugin_version", version);
        return true;
    }

    // Assignments less than 30 seconds apart are counted; on the fifth in a row
    // lockstar_enabled is overwritten and the counter starts over.
    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final Boolean assignAllowedNumber(int widgetId) {
        int assigningCount;
        long assigningTime;
        int count = 0;
        // Written before the try, so the new number is stored even if the counting below fails.
        // The lockstar_enabled write below reads this value back.
        putSecureInt("friends_plugin_allowed_number", widgetId);
        try {
            String liAssigningInfo = Settings.Secure.getString(this.mContentResolver, "key_allowed_number_assigning_info");
            // A missing value, or one without exactly two comma-separated parts, restarts from
            // time 0 and count 0. A part that is not a number throws, and the catch swallows the
            // exception.
            if (liAssigningInfo == null || liAssigningInfo.split(",").length != 2) {
                assigningCount = 0;
                assigningTime = 0;
            } else {
                String[] split = liAssigningInfo.split(",");
                assigningTime = Long.parseLong(split[0]);
                assigningCount = Integer.parseInt(split[1]);
            }
            long currentTime = System.currentTimeMillis();
            // Example: with 1000,3 stored and a current time of 20000, the gap is 19000 ms, so
            // count becomes 4 and 20000,4 is saved. A gap of 30000 ms or more leaves count at 0.
            if (currentTime - assigningTime < TimeUnit.SECONDS.toMillis(30L)) {
                count = assigningCount + 1;
            }
            if (count >= 5) {
                Logger2.warn("PreferenceSecureDataSource", "handleRescueMode(): Friends Plugin Lock is disabled by force close : put friends_plugin_allowed_number ");
                // lockstar_enabled goes to Settings.System, not Secure. It takes the allowed
                // number just stored, or -1 if that number cannot be read.
                Settings.System.putInt(this.mContentResolver, "lockstar_enabled", getInt("friends_plugin_allowed_number", -1));
                count = 0;
            }
            String liAssigningInfo2 = currentTime + "," + count;
            Settings.Secure.putString(this.mContentResolver, "key_allowed_number_assigning_info", liAssigningInfo2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Boolean.TRUE;
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final int getFriendsPluginVersion() {
        return getInt("friends_plugin_version", -1);
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final int getFriendsPluginAllowedNumber() {
        return getInt("friends_plugin_allowed_number", -1);
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final boolean isFriendsPluginConnected() {
        return getInt("friends_plugin_connected", 0) != 0;
    }

    private void putSecureInt(String str, int val) {
        Settings.Secure.putInt(this.mContentResolver, str, val);
    }

    private int getInt(String str, int defaultValue) {
        return Settings.Secure.getInt(this.mContentResolver, str, defaultValue);
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final boolean setFriendsPluginConnected(boolean connected) {
        Settings.Secure.putInt(this.mContentResolver, "friends_plugin_connected", connected ? 1 : 0);
        return true;
    }
}
