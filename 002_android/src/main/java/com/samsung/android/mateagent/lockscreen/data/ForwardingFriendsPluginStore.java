/*
 * Wraps another FriendsPluginStore and hands every call to it unchanged, with the same argument
 * and the same result. Behaviour such as the rapid-assignment counting in SecureFriendsPluginStore
 * therefore comes entirely from the delegate. The methods are final, so a subclass can add members
 * but cannot alter the forwarding.
 */
package com.samsung.android.mateagent.lockscreen.data;

import com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore;

public class ForwardingFriendsPluginStore implements FriendsPluginStore {

    /**
     * Fixed at construction. A null delegate is not checked, so the first forwarded call would
     * throw NullPointerException.
     */
    private final FriendsPluginStore mDelegate;

    public ForwardingFriendsPluginStore(FriendsPluginStore hub) {
        this.mDelegate = hub;
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final boolean setFriendsPluginVersion(int version) {
        return this.mDelegate.setFriendsPluginVersion(version);
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final Boolean assignAllowedNumber(int widgetId) {
        return this.mDelegate.assignAllowedNumber(widgetId);
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final boolean setFriendsPluginConnected(boolean connected) {
        return this.mDelegate.setFriendsPluginConnected(connected);
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final int getFriendsPluginVersion() {
        return this.mDelegate.getFriendsPluginVersion();
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final int getFriendsPluginAllowedNumber() {
        return this.mDelegate.getFriendsPluginAllowedNumber();
    }

    @Override // com.samsung.android.mateagent.lockscreen.preference.FriendsPluginStore
    public final boolean isFriendsPluginConnected() {
        return this.mDelegate.isFriendsPluginConnected();
    }
}
