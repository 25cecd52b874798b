package com.samsung.android.mateagent.util.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper; destroy drops every callback and message still queued on it.
 */
public class MainHandler extends Handler {
    public MainHandler() {
        super(Looper.getMainLooper());
    }

    public void destroy() {
        removeCallbacksAndMessages(null);
    }
}
