/*
 * Holds a splash image path and a background color as strings, and each getter and setter logs its
 * value at verbose level. Both start null until set. The fields are package-private, so code in
 * the same package can read or write them without logging.
 */
package com.samsung.android.mateagent.model.setup;

import com.samsung.android.matecommon.library.util.Logger2;

public final class SplashInfo {
    private static final String TAG = "SplashInfo";
    String splashImagePath;
    String splashBackgroundColor;

    public final void setSplashImagePath(String path) {
        Logger2.verbose(TAG, "setSplashImagePath : " + path);
        splashImagePath = path;
    }

    public final void setSplashBackgroundColor(String color) {
        Logger2.verbose(TAG, "setSplashBackgroundColor : " + color);
        splashBackgroundColor = color;
    }

    public final String getSplashImagePath() {
        Logger2.verbose(TAG, "getSplashImagePath : " + splashImagePath);
        return splashImagePath;
    }

    public final String getSplashBackgroundColor() {
        Logger2.verbose(TAG, "getSplashBackgroundColor : " + splashBackgroundColor);
        return splashBackgroundColor;
    }
}
