/*
 * Reached through CommandDispatcher under DELETE_VIDEO_CLIP. After a storage permission check, it
 * clears a first-time preference flag and shows a confirmation dialog. Its positive action
 * releases the clip's video, cancels its download and rebuilds the options menu, and its negative
 * action does nothing. The handlers are static and get everything they need through the lambdas
 * that capture the arguments.
 */
package com.samsung.android.mateagent.viewer.presentation.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.viewer.support.ViewerUtils;
import com.samsung.android.mateagent.viewer.support.PermissionChecker;
import com.samsung.android.mateagent.viewer.presentation.ViewerDialogHost;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.matecommon.library.util.Logger;

/**
 * Asks for confirmation and then stops and releases a video clip. It expects args as [Activity,
 * Content, VideoClipTarget].
 */
public class DeleteVideoClipCmd extends Command {

    DeleteVideoClipCmd() {
    }

    @Override
    public final void execute(final Object[] args) {
        Logger.verbose("DeleteVideoClipCmd", "execute");
        // The casts throw ClassCastException if the arguments are out of order, and a shorter
        // array throws ArrayIndexOutOfBoundsException.
        Activity activity = (Activity) args[0];
        final Content videoContent = (Content) args[1];
        final VideoClipTarget videoClipTarget = (VideoClipTarget) args[2];
        ViewerUtils.getInstance();
        // When the check returns false, the command stops before it changes the preference or
        // shows the dialog.
        if (!PermissionChecker.checkStoragePermission(activity, true)) {
            return;
        }
        // The flag is cleared before the user answers, so it stays false even if the user cancels.
        MatePreference.getInstance().putBooleanInHandler("key_viewer_open_deletable_video_first_time"
                , false);
        new ViewerDialogHost(activity)
                .createDialogWithListeners(ViewerDialogHost.DIALOG_TYPE.DELETE_VIDEO_CLIP,
                        (dialogInterface, id) -> onDeleteConfirmed(videoContent, videoClipTarget,
                                activity, dialogInterface, id),
                        (dialogInterface, id) -> onDeleteCancelled(videoClipTarget,
                                dialogInterface, id)).show();
    }

    private static void onDeleteConfirmed(Content aVideoContent,
                                          VideoClipTarget aVideoClipTarget, Activity AActivity,
                                          final DialogInterface aDialogInterface, final int aId) {
        // Content without video logic is left untouched, and the options menu is not rebuilt.
        if (!aVideoContent.hasVideoLogic()) {
            return;
        }
        aVideoContent.releaseVideo();
        aVideoContent.cancelDownload();
        // invalidateOptionsMenu makes the Activity rebuild its menu so that it reflects the
        // released video.
        AActivity.invalidateOptionsMenu();
    }

    /**
     * Choosing cancel changes no state, and the target argument is not used.
     */
    private static void onDeleteCancelled(final VideoClipTarget  aVideoClipTarget,
                                          final DialogInterface aDialogInterface, final int aId) {
    }
}
