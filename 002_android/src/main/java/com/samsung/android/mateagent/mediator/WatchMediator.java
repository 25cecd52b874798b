package com.samsung.android.mateagent.mediator;

/**
 * Following Mediator provides functions that shared with all components
 */
public interface WatchMediator {

    /**
     * All four callbacks receive an address and name, which the hub forwards unchanged. Either
     * value may be null.
     */
    void onWatchFaceInstalled(String address, String name);

    void onWatchConnected(String address, String name);

    void onWatchDisconnected(String address, String name);

    void onWatchFaceApplied(String address, String name);
}
