package com.samsung.android.mateagent.viewer.badge;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Keeps the HashMap<Long, Long> type arguments for Gson, which a plain class literal loses to
 * erasure.
 */
public final class BadgeLegacyConverter$1 extends TypeToken<HashMap<Long, Long>> {
    final BadgeLegacyConverter this$0;

    public BadgeLegacyConverter$1(BadgeLegacyConverter this$0) {
        this.this$0 = this$0;
    }
}
