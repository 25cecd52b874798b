/*
 * Shows short or long toasts from text or string resources, posting to the main looper when called
 * from another thread. show, showToast and showToastFromResource drop null or empty text before
 * any toast is made. Debug toasts prefix the app label but are gated by isDebugBuild, which
 * returns false.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.samsung.android.mateagent.util.context.AppContextHolder;

/**
 * Helper class to display Toast Messages
 */

@SuppressWarnings("WeakerAccess")
public final class ToastUtil {

    /**
     * Uses the application context held by AppContextHolder.
     */
    public static void show(final String text) { showToast(AppContextHolder.getContext(), text); }

    public static void show(@NonNull final Context context, @Nullable final String text) { showToast(context, text); }

    public static void show(@NonNull final Context context, @StringRes int resId) { showToastFromResource(context, resId); }

    public static void showToastFromResource(@NonNull final Context context, @StringRes int resId) {
        // The resolved text then goes through the same emptiness check as plain text.
        String text = context.getString(resId);
        showToast(context, text);
    }

    public static void showToast(@NonNull final Context context, @Nullable final String text) {
        if (isNonEmptyString(text)) {
            showToastOnMainThread(context, text, Toast.LENGTH_SHORT);
        }
    }

    public static void showDebugToast(final String message) {
        if (isDebugBuild() && isNonEmptyString(message)) {
            // The message becomes "<app label>:<message>" and is shown with LENGTH_LONG.
            String msg = AppNameUtil.getAppLabel(AppContextHolder.getContext()) + ":" + message;
            showToastWithDuration(msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Unlike showToast, this path has no emptiness check.
     */
    public static void showToastWithDuration(final String msg, final int duration) {
        showToastOnMainThread(AppContextHolder.getContext(), msg, duration);
    }

    /**
     * A null context shows nothing and reports nothing.
     */
    private static void showToastOnMainThread(Context context, String message, int duration) {
        if (context != null) {
            Looper mainLooper = Looper.getMainLooper();
            // On the main thread the toast is shown at once; otherwise the work is posted to a
            // Handler on the main looper and runs later, after this call returns.
            if (Looper.myLooper() == mainLooper) {
                Toast.makeText(context, message, duration).show();
            } else {
                Handler uiHandler = new Handler(mainLooper);
                uiHandler.post(() -> makeAndShowToast(context, message, duration));
            }
        }
    }

    private static void makeAndShowToast(final Context context, final String message, final int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Null and "" both count as empty; text made only of whitespace counts as non-empty.
     */
    public static boolean isNonEmptyString(final String string) {
        return (string != null) && !string.isEmpty();
    }

    public static boolean isDebugBuild() {
        // Debug toasts are disabled regardless of the build type
        "eng".equals(Build.TYPE);
        return false;
    }

}
