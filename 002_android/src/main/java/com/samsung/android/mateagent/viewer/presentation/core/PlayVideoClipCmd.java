/*
 * Runs the checks that come before playing a video clip; it starts no playback itself. It stops
 * when storage permission is not granted. For streaming content on a mobile connection, it shows a
 * toast warning about mobile data use.
 */
package com.samsung.android.mateagent.viewer.presentation.core;

import android.app.Activity;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.viewer.support.ViewerUtils;
import com.samsung.android.mateagent.viewer.support.PermissionChecker;
import com.samsung.android.mateagent.viewer.presentation.model.logic.BaseVideoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;

/**
 * Checks permission before playback. It expects args as [Activity, Content].
 */
public class PlayVideoClipCmd extends Command {

    PlayVideoClipCmd() {
    }

    @Override
    public final void execute(final Object[] args) {
        Logger.verbose("PlayVideoClipCmd", "execute");
        Activity activity = (Activity) args[0];
        final Content videoContent = (Content) args[1];
        ViewerUtils.getInstance();
        if (!PermissionChecker.checkStoragePermission(activity, true)) {
            return;
        }
        // Both conditions must hold. Other play types, or streaming without a mobile connection,
        // produce no toast.
        if (videoContent.getPlayType() == BaseVideoLogic.PlayType.STREAMING && ConnectivityUtil.isMobileConnected(activity.getApplicationContext())) {
            Logger.verbose("PlayVideoClipCmd", "connected to the mobile network");
            ToastUtil.showToastFromResource(activity, R.string.viewer_using_mobile_data_to_stream_videos);
        }
    }
}
