package com.samsung.android.sdk.friends.util;

import android.os.Bundle;
import android.os.IBinder;

/**
 * Builds the parameter Bundle of a request the SDK sends to the agent; the puts fill the exposed
 * bundle in place.
 */
public final class RequestBuilder {
    public final Bundle bundle = new Bundle();

    public final RequestBuilder putBinder(String key, IBinder value) {
        bundle.putBinder(key, value);
        return this;
    }

    public final RequestBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public final RequestBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    /**
     * Reads the agent's reply: true only when it says "resultBoolean" is true, so a missing reply
     * is a failure.
     */
    public static boolean isSuccess(Bundle reply) {
        return reply != null && reply.getBoolean("resultBoolean", false);
    }
}
