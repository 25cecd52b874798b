/*
 * OkHttp interceptor that stamps each request with a User-Agent built from build fields, the
 * agent's version name and a per-install random ID. The ID is read from MatePreference on first
 * use, or created and saved there when missing, and is then kept in a static field for later
 * calls.
 */
package com.samsung.android.mateagent.common.auth;

import android.os.Build;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;

import java.io.IOException;
import java.util.UUID;

import net.grandcentrix.tray.core.ItemNotFoundException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class EnfUserAgent implements Interceptor {
    /**
     * Null or empty makes the next call reload the ID from preferences.
     */
    private static String cachedUuid = null;

    private static String getUserAgent() {
        if (cachedUuid == null || cachedUuid.isEmpty()) {
            final MatePreference preference = MatePreference.getInstance();
            try {
                cachedUuid = preference.getString("key_user_agent_uuid");
            } catch (ItemNotFoundException e) {
                // A random UUID with hyphens removed and upper-cased, giving 32 hex characters;
                // stored so later runs reuse it.
                cachedUuid = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
                preference.putString("key_user_agent_uuid", cachedUuid);
                Logger2.debug("EnfUserAgent", "UUID created");
            }
        }
        // Form: MODEL;DISPLAY;TYPE;TAGS;com.samsung.android.mateagent=version;ID.
        String userAgent = Build.MODEL
                + ";" + Build.DISPLAY
                + ";" + Build.TYPE
                + ";" + Build.TAGS
                + ";" + "com.samsung.android.mateagent"
                + "=" + PackageUtil.getVersionName(AppContextHolder.getContext(), "com.samsung.android.mateagent")
                + ";" + cachedUuid;

        Logger2.debug("EnfUserAgent", "User-Agent:" + userAgent);

        return userAgent;
    }

    /**
     * Sets the User-Agent header on every outgoing request.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // header replaces any User-Agent already on the request instead of adding a second one.
        return chain.proceed(chain.request().newBuilder()
            .header("User-Agent", getUserAgent()).build());
    }
}
