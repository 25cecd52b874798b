/*
 * Keeps a singleton that holds a trust manager object built by TrustManagerHelper, a list of
 * TrustListener callbacks, and an InvocationHandler that dispatches proxied trust callbacks by
 * method name. The handler forwards onTrustChanged only when the trusted state changes, forwards
 * every onTrustError, and answers any other method with a default value. Unregistering removes a
 * listener; once the list is empty and a registration object is held, it also unregisters that
 * object through TrustManagerHelper.
 */
package com.samsung.android.mateagent.common.util;

import androidx.annotation.NonNull;

import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.appinstall.TrustManagerHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class TrustManagerUtil {

    private static final String TAG = "TrustManagerUtil";

    public interface TrustListener {
        void onTrustChanged(boolean trusted);

        void onTrustError(CharSequence message);
    }

    /**
     * unregisterTrustListener refuses to act while this is null.
     */
    public Object trustManager;
    public TrustInvocationHandler callbackHandler;
    /**
     * The same list object is passed to callbackHandler, so listeners removed here are no longer
     * notified by the handler.
     */
    public ArrayList<TrustListener> listeners;
    /**
     * Registration object passed to TrustManagerHelper on unregister; unregisterTrustListener
     * clears it after that call.
     */
    public Object registeredListener;
    private com.samsung.android.matecommon.library.util.Logger mLogUtil;

    private TrustManagerUtil() {
        mLogUtil = new Logger();
        listeners = new ArrayList<>();
        trustManager = TrustManagerHelper.construct();
        callbackHandler = new TrustInvocationHandler(mLogUtil, listeners);
    }

    /**
     * INSTANCE is created the first time SingletonHolder is accessed, under the JVM's
     * class-initialisation lock.
     */
    public static final class SingletonHolder {
        public static final TrustManagerUtil INSTANCE = new TrustManagerUtil();
    }

    /**
     * Proxy handler that forwards trust callbacks to the registered listeners
     */
    public static final class TrustInvocationHandler implements InvocationHandler {

        private com.samsung.android.matecommon.library.util.Logger mLogUtil;
        /**
         * Last trust state passed to listeners. It starts false, so an initial
         * onTrustChanged(false) reaches no listener.
         */
        private boolean trusted;
        private ArrayList<TrustListener> listeners;

        TrustInvocationHandler(com.samsung.android.matecommon.library.util.Logger logUtil, ArrayList<TrustListener> listener) {
            this.mLogUtil = logUtil;
            this.listeners = listener;
        }

        @Override
        public Object invoke(@NonNull Object proxy, @NonNull Method method, Object[] args) {
            Logger.verbose(TAG, "method = " + method.getName());
            if (method.getName().equals("onTrustChanged")) {
                if (listeners != null) {
                    // args[0] is the new trust state; comparing it with the cached value drops
                    // repeated identical reports. args[1] and args[2] are cast to int but not
                    // passed on.
                    if (trusted != (boolean) args[0]) {
                        for (TrustListener l : listeners) {
                            int reason = (int) args[1];
                            int reason2 = (int) args[2];
                            l.onTrustChanged((boolean) args[0]);
                        }
                        // The cache is updated only after every listener has run, so a listener
                        // that throws leaves it unchanged.
                        trusted = (boolean) args[0];
                    }
                }
                return null;

            } else if (method.getName().equals("onTrustError")) {
                if (listeners != null) {
                    for (TrustListener l : listeners) {
                        l.onTrustError((CharSequence) args[0]);
                    }
                }
                return null;

            } else {
                // Any other method gets a type-matched default: "" for String, 0 for int or
                // Integer, false for boolean or Boolean, and null otherwise.
                if (String.class == method.getReturnType()) {
                    return "";
                }
                if (Integer.class == method.getReturnType() || int.class == method.getReturnType()) {
                    return 0;
                }
                if (Boolean.class == method.getReturnType() || boolean.class == method.getReturnType()) {
                    return false;
                }
            }
            return null;
        }
    }

    /**
     * Returns false for a null listener or a missing trust manager. It also returns false while
     * other listeners remain or when nothing is registered. Otherwise it returns the helper's
     * unregister result.
     */
    public boolean unregisterTrustListener(final TrustManagerUtil.TrustListener listener) {

        if (listener == null) {
            Logger.error(TAG, "listener is null");
            return false;
        }

        if (trustManager == null) {
            Logger.error(TAG, "mTrustMgrObj is null");
            return false;
        }

        // Removing a listener that was never added changes nothing, but it still reaches the
        // unregister below if the list is already empty.
        listeners.remove(listener);

        if (registeredListener != null && listeners.isEmpty()) {
            Logger.verbose(TAG, "TrustManager.unregisterTrustListener is called");
            boolean ret = TrustManagerHelper.unregisterTrustListener2(trustManager, registeredListener);
            registeredListener = null;
            return ret;
        } else {
            return false;
        }
    }

}
