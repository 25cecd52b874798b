/*
 * RemoteCallbackList that passes each callback death to an optional listener, and that logs a
 * throwing broadcast start or finish instead of propagating it. beginBroadcast makes at most two
 * attempts and calls finishBroadcast after a failed one. It returns -1 if both attempts throw.
 */
package com.samsung.android.mateagentsvc.callback;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import com.samsung.android.matecommon.library.util.Logger2;

public final class SdkCallbackList<E extends IInterface> extends RemoteCallbackList<E> {
    private CallbackDiedListener<E> listener;

    public SdkCallbackList(CallbackDiedListener<E> callbackDiedListener) {
        this.listener = callbackDiedListener;
    }

    @Override
    public final void onCallbackDied(E callback, Object cookie) {
        // The base handling runs first and the listener is told afterwards; a null listener just
        // skips the notice.
        super.onCallbackDied(callback, cookie);
        Logger2.info("SdkCbList", "onCallbackDied");
        if (this.listener != null) {
            this.listener.notifyDied(callback, cookie);
        }
    }

    @Override
    public final int beginBroadcast() {
        boolean isExceptionOccurred = false;
        // -1 means no attempt has succeeded; any successful base call returns a count of zero or
        // more and ends the loop.
        int broadcastCount = -1;
        int tryCount = 2;
        do {
            tryCount--;
            try {
                broadcastCount = super.beginBroadcast();
            } catch (Throwable th) {
                if (Logger2.isDebugMode()) {
                    Logger2.error("SdkCbList", th.toString());
                }
                isExceptionOccurred = true;
                // This calls the overridden finishBroadcast, which swallows its own failure,
                // before the second attempt.
                finishBroadcast();
            }
        } while (broadcastCount == -1 && tryCount > 0);
        Logger2.debug("SdkCbList", "beginBroadcast count[%d] exception[%s]", broadcastCount, isExceptionOccurred);
        return broadcastCount;
    }

    @Override
    public final void finishBroadcast() {
        try {
            super.finishBroadcast();
        } catch (Throwable th) {
            if (Logger2.isDebugMode()) {
                Logger2.error("SdkCbList", th.toString());
            }
            Logger2.debug("SdkCbList", "finishBroadcast exception happens");
        }
    }
}
