package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.content.Intent;

import androidx.e.a.a;

public final class BroadcastUtil {
    public static void sendBroadcast(final Context context, final String action) {
        // The intent carries only the action, with no extras or target.
        Intent intent = new Intent();
        intent.setAction(action);
        a.r(context).c(intent);
    }
}
