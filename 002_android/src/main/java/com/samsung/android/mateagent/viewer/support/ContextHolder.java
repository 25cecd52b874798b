/*
 * Wraps a single Context in a public field that the constructor sets.
 */
package com.samsung.android.mateagent.viewer.support;

import android.content.Context;

public final class ContextHolder {
    public Context mContext;

    public ContextHolder(Context context) {
        this.mContext = context;
    }
}
