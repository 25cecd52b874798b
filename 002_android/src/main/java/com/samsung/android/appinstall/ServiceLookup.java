package com.samsung.android.appinstall;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Looks up a system service binder by its registered name through the hidden ServiceManager.
 */
public final class ServiceLookup {
    /**
     * Returns null when no service has that name or the lookup is not permitted.
     */
    public static IBinder getService(String name) {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            return (IBinder) getService.invoke(null, name);
        } catch (Throwable th) {
            Log.w("ServiceLookup", "getService(" + name + ") failed: " + th);
        }
        return null;
    }
}
