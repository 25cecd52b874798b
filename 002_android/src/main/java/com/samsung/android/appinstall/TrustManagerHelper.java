package com.samsung.android.appinstall;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * The hidden TrustManager (smart lock): the manager of the "trust" service and its trust
 * listeners, which the callers handle as plain objects.
 */
public final class TrustManagerHelper {
    /**
     * Returns the trust manager, or null when the service is not there.
     */
    public static Object construct() {
        IBinder service = ServiceLookup.getService("trust");
        if (service == null) {
            Log.w("TrustManager", "no trust service");
            return null;
        }
        try {
            return Class.forName("android.app.trust.TrustManager").getConstructor(IBinder.class).newInstance(service);
        } catch (Throwable th) {
            Log.w("TrustManager", "construct failed: " + th);
            return null;
        }
    }

    /**
     * Registers a TrustListener whose calls go to handler; returns that listener (to unregister it
     * later), or null when it could not be registered.
     */
    public static Object registerTrustListener(Object trustManager, Object handler) {
        try {
            Class<?> listenerType = Class.forName("android.app.trust.TrustManager$TrustListener");
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType},
                    (InvocationHandler) handler);
            trustManager.getClass().getMethod("registerTrustListener", listenerType).invoke(trustManager, listener);
            return listener;
        } catch (Throwable th) {
            Log.w("TrustManager", "registerTrustListener failed: " + th);
            return null;
        }
    }

    /**
     * Returns whether the listener was unregistered.
     */
    public static boolean unregisterTrustListener2(Object trustManager, Object listener) {
        try {
            Class<?> listenerType = Class.forName("android.app.trust.TrustManager$TrustListener");
            trustManager.getClass().getMethod("unregisterTrustListener", listenerType).invoke(trustManager, listener);
            return true;
        } catch (Throwable th) {
            Log.w("TrustManager", "unregisterTrustListener failed: " + th);
            return false;
        }
    }
}
