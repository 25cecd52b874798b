package com.samsung.android.mateagent.bus;

import com.hwangjr.rxbus.RxBus;

/**
 * The agent's event bus: objects registered here get the events posted here in their @Subscribe
 * methods (RxBus's default bus).
 */
public final class BusManager {
    private BusManager() {
    }

    public static void post(Object event) {
        RxBus.get().post(event);
    }

    public static void register(Object subscriber) {
        RxBus.get().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        RxBus.get().unregister(subscriber);
    }
}
