package com.samsung.android.mateagent.bus;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.thread.ThreadEnforcer;

/**
 * The app's one event bus (RxBus). Objects with @Subscribe methods register here, and any thread
 * may post: each subscriber's @Subscribe thread decides where its event is delivered.
 */
public final class BusManager {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusManager() {
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
