/*
 * Keeps one shared holder for an Android Context, read through the static getContext; it returns
 * null until a Context is assigned, as KeswCore.init2 does.
 */
package com.samsung.android.knox.sdk.kesw.context;

import android.content.Context;

public final class ContextHolder {
    public static ContextHolder instance;
    public Context mContext;

    public static ContextHolder getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    /**
     * Checks again under the class lock, so callers that both passed the first null check in
     * getInstance still share one holder.
     */
    private static synchronized ContextHolder createInstance() {
        ContextHolder contextHolder;
        synchronized (ContextHolder.class) {
            if (instance == null) {
                instance = new ContextHolder();
            }
            contextHolder = instance;
        }
        return contextHolder;
    }

    public final void setContext(Context context) {
        this.mContext = context;
    }

    public static Context getContext() {
        return getInstance().mContext;
    }
}
