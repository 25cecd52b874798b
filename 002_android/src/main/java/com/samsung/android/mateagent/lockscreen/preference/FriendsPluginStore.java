/*
 * Contract for the friends plugin's version, allowed number and connection flag, persisted by
 * SecureFriendsPluginStore.
 */
package com.samsung.android.mateagent.lockscreen.preference;

public interface FriendsPluginStore {
    int getFriendsPluginVersion();

    int getFriendsPluginAllowedNumber();

    boolean isFriendsPluginConnected();

    boolean setFriendsPluginConnected(boolean z);

    boolean setFriendsPluginVersion(int i);

    Boolean assignAllowedNumber(int i);
}
