/*
 * Wraps a Context in a public, mutable field so it can be handed on.
 */
package com.samsung.android.matecommon.library.util;

import android.content.Context;

public final class ContextHolder {
    public Context mContext;

    public ContextHolder(Context context) {
        mContext = context;
    }
}
