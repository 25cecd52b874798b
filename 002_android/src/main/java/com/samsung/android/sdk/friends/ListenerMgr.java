/*
 * Relays events between the Friends service side and the app's FsListener using two schedulers.
 * notifyInitialized, notifyError and notifyAccessoryStateChanged queue dispatch on the listener
 * scheduler, while post runs service work on the thread scheduler. FslManagerImpl installs
 * connectTask and errorCallback before posting its first work, so onBound can rerun the connect
 * step after a rebind and every dispatched error also reaches the manager. onDisconnected arms a
 * 3000 ms timer that reports error 4 unless a later onBound cancels it. After close the listener
 * and hooks are null, so any dispatch that still runs skips the app callbacks.
 */
package com.samsung.android.sdk.friends;

import com.samsung.android.sdk.friends.accessory.SerialHolder;
import com.samsung.android.sdk.friends.connector.ConnectionListener;
import com.samsung.android.sdk.friends.util.FslLog;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;
import com.samsung.android.sdk.friends.scheduler.Scheduler;

import java.util.List;
import java.util.Objects;

/**
 * Friends Service Listener delegate
 * 콜백내부는 listener 핸들러로 동작.
 * 메서드내는 FS-Service원격호출위해 예정된 thread핸들러로 동작.
 *
 */
public final class ListenerMgr<T> implements ConnectionListener {
    public interface ErrorListener {
        void onError(int code);
    }

    private static final String TAG = "ListenerMgr";
    private final Scheduler listenerHandler; // app-level listener handler
    private final Scheduler threadHandler; // service-thread 유지/해제를 위한 스레드전용
    private FsListener<T> listener;
    private Runnable disconnectTimeout;
    public Runnable connectTask;
    public ErrorListener errorCallback;

    ListenerMgr(FsListener<T> listener, Scheduler listenerHandler,
                Scheduler threadHandler) {
        // Only construction rejects a null listener; close sets it to null later, which is why
        // each dispatch method checks it again.
        this.listener = Objects.requireNonNull(listener);
        this.listenerHandler = listenerHandler;
        this.threadHandler = threadHandler;
    }

    @Override
    public final void onBound(boolean state) {
        // Any bind result, true or false, cancels a pending disconnect error, so a rebind within
        // 3000 ms hides the disconnect from the app.
        cancelDisconnectTimeout();
        if (state && connectTask != null) {
            threadHandler.schedule(connectTask);
        }
    }

    private void cancelDisconnectTimeout() {
        if (disconnectTimeout != null) {
            threadHandler.cancel(disconnectTimeout);
            disconnectTimeout = null;
        }
    }


    @Override
    public final void onDisconnected() {
        // report the disconnect as an error only after a delay
        cancelDisconnectTimeout();

        // Cancelling first keeps at most one timer: a disconnect at 0 ms and another at 2000 ms
        // yield a single error at 5000 ms, and none if onBound arrives before then.
        disconnectTimeout = threadHandler.scheduleDelayed(
                this::onDisconnectTimeout,
                3000L);
    }

    private void onDisconnectTimeout() {
        // Goes through notifyError, so the timeout also reaches errorCallback and, with
        // FslManagerImpl installed, closes the manager.
        notifyError(4);
    }

    public final void notifyInitialized(List<T> accessories) {
        FslLog.debug(TAG, "responseOnInit");
        postListener(() -> dispatchInitialized(accessories));
    }

    @SuppressWarnings("unchecked")
    private void dispatchInitialized(List accessories) {
        if (listener != null) {
            FslLog.debug(TAG, "[start] FsListener.onInitialized(size:%d)", accessories.size());
            listener.onInitialized(accessories);
            FslLog.debug(TAG, "[end] FsListener.onInitialized()");
        }
    }

    public final void notifyError(int error) {
        FslLog.debug(TAG, "responseOnError");
        postListener(()->dispatchError(error));
    }

    private void dispatchError(int error) {
        if (listener != null) {
            // Read once so the start and end log lines stay paired even if the log level changes
            // during the callback.
            boolean vk = FslLog.isDebugEnabled();
            if (vk) {
                FslLog.debug(TAG, "[start] FsListener.onError(error:0x%x)", error);
            } else {
                FslLog.info(TAG, "FsListener.onError(0x%x)", error);
            }
            listener.onError(error);
            if (vk) FslLog.debug(TAG, "[end] FsListener.onError()");
        }
        // Runs even when the app listener is already null, and only after the app has seen the
        // error.
        if(errorCallback!=null) errorCallback.onError(error);
    }

    public final boolean notifyAccessoryStateChanged(final T accessory, final int event) {
        FslLog.debug(TAG, "responseOnAccessoryStateChanged");
        return postListener(() -> dispatchAccessoryStateChanged(accessory, event));
    }

    private void dispatchAccessoryStateChanged(Object accessory, int event) {
        if (listener != null) {
            boolean vk = FslLog.isDebugEnabled();
            if (vk) {
                final String key;
                // The serial is looked up only for the debug log and is masked there; an
                // FslException or an unknown type leaves it null, so delivery still happens.
                if(accessory instanceof SerialHolder) key = ((SerialHolder)accessory).getSerialNumber();
                else if(accessory instanceof FsAccessory) {
                    String serial = null;
                    try {
                        serial = ((FsAccessory)accessory).getSerialNumber();
                    } catch (FslException ignored) {
                    }
                    key = serial;
                }
                else key = null;
                FslLog.debug(TAG, "[start] FsListener.onAccessoryStateChanged(accessory:%s, state:0x%x)",
                        FslLog.mask(key), event);
            }
            listener.onAccessoryStateChanged((T) accessory, event);
            if (vk) FslLog.debug(TAG, "[end] FsListener.onAccessoryStateChanged()");
        }
    }

    public final boolean post(Runnable r) {
        final Object ret = threadHandler.schedule(r);
        // A null from schedule means the work was not queued; returning false lets callers such as
        // FslManagerImpl.connect report failure.
        if (ret == null) {
            FslLog.e(TAG, "failed to execute thread handler");
            return false;
        }
        return true;
    }

    private boolean postListener(Runnable r) {
        final Object ret = listenerHandler.schedule(r);
        if (ret == null) {
            FslLog.e(TAG, "failed to execute listener handler");
            return false;
        }
        return true;
    }

    public final void close() {
        // The timer is cancelled before the thread scheduler is closed, and the hooks are cleared
        // so no later bind or error can reach the manager again.
        cancelDisconnectTimeout();
        listener = null;
        errorCallback = null;
        connectTask = null;
        threadHandler.close();
        listenerHandler.close();
    }
}
