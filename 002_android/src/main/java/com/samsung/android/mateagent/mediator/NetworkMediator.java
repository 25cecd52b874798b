package com.samsung.android.mateagent.mediator;

/**
 * Following Mediator provides functions that shared with all components
 */
public interface NetworkMediator {

    /**
     * Each network listener receives this only while the hub's connectivity receiver is
     * registered, which lasts while at least one listener is on the list.
     */
    void onWifiOnlyStateChanged(boolean isWifiOnly);

    void onNetworkChanged2(NetworkType networkType);

    enum NetworkType {
        NONE,
        MOBILE,
        WIFI
    }
}
