package com.samsung.android.mateagent.viewer.presentation.core;

import android.app.Activity;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.viewer.util.ViewerUtils;
import com.samsung.android.mateagent.viewer.util.PermissionChecker;
import com.samsung.android.mateagent.viewer.presentation.model.logic.BaseVideoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.VideoContent;
import com.samsung.android.matecommon.library.util.MateLog;
import com.samsung.android.matecommon.library.util.NetworkUtil;

/**
 * Checks permission before playback. It expects args as [Activity, VideoContent].
 */
public class PlayVideoClipCmd extends Command {

    PlayVideoClipCmd() {
    }

    @Override
    public final void execute(final Object[] args) {
        MateLog.verbose("PlayVideoClipCmd", "execute");
        Activity activity = (Activity) args[0];
        final VideoContent videoContent = (VideoContent) args[1];
        ViewerUtils.checkViewerState();
        if (!PermissionChecker.hasPermission(activity, true)) {
            return;
        }
        // Warns about mobile data use, only for streaming playback on a mobile network.
        if (videoContent.getPlayType() == BaseVideoLogic.PlayType.STREAMING && NetworkUtil.isConnectedToMobileNetwork(activity.getApplicationContext())) {
            MateLog.verbose("PlayVideoClipCmd", "connected to the mobile network");
            ToastUtil.showResToast(activity, R.string.viewer_using_mobile_data_to_stream_videos);
        }
    }
}
