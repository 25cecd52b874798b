package com.samsung.android.mateagent.common.config;

import com.samsung.android.mateagent.util.context.AppContextHolder;

import java.io.File;

/**
 * File-system locations of the agent. APK_DIR is the internal cache directory the APK downloads
 * go to, ending with a separator; it is read from AppContextHolder when this class loads.
 */
public final class PathConfig {
    public static final String APK_DIR = AppContextHolder.getContext().getCacheDir().getAbsolutePath() + File.separator;

    private PathConfig() {
    }
}
