/*
 * Process-wide holder of viewer helpers, created on the first getInstance call.
 */
package com.samsung.android.mateagent.viewer.support;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.handler.MainHandler;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;

public final class ViewerUtils {
    private static ViewerUtils instance;

    /**
     * Built with the app context available at that first call, and keeps that context for the
     * singleton's lifetime.
     */
    public VideoHelper videoHelper = new VideoHelper(AppContextHolder.getContext());

    public DownloadStateHolder videoPathHelper = new DownloadStateHolder();

    public LogUtil mLogUtil = new LogUtil();

    public PermissionChecker permissionUtil = new PermissionChecker();

    public PreferenceStoreImpl preferences = new PreferenceStoreImpl();

    private MainHandler dataCache = new MainHandler();

    private ViewerUtils() {
    }

    public static ViewerUtils getInstance() {
        // Creates the instance on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new ViewerUtils();
        }
        return instance;
    }
}
