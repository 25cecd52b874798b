/*
 * Plays videos, registers files with the media scanner and formats a video's length, all through
 * the context given at construction.
 */
package com.samsung.android.mateagent.viewer.support;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.samsung.android.matecommon.library.util.Logger2;

public final class VideoHelper {
    private Context mContext;

    public VideoHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Open system dialogs are closed first so they do not cover the player. FLAG_ACTIVITY_NEW_TASK
     * is needed because the context may not be an activity.
     */
    public final void playVideo(String pathOrUrl, boolean isLocalFile) {
        // close dialogs
        mContext.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        Intent videoIntent = VideoIntents.createVideoPlayIntent(mContext, pathOrUrl, isLocalFile);
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(videoIntent);
    }

    public final void scanMediaFile(String path) {
        // Asks the media scanner to index the file so it shows up in media apps.
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path));
        mContext.sendBroadcast(scanIntent);
    }

    /**
     * Returns "" when the file cannot be read, the value is not a number, or the duration is 0 or
     * less.
     */
    public final String getVideoDuration(String path) {
        String timeString = "";
        MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mMediaMetadataRetriever.setDataSource(path);
            // The extracted value is treated as milliseconds and turned into whole seconds below.
            String ext = mMediaMetadataRetriever.extractMetadata(9);
            mMediaMetadataRetriever.release();
            try {
                long duration = Long.parseLong(ext);
                if (duration > 0) {
                    // Example: 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds,
                    // shown as "01:02:05"; 65000 ms gives "01:05". Hours above 9 print without
                    // padding.
                    int seconds = (int) duration / 1000;
                    int hours = seconds / 3600;
                    int mins = (seconds % 3600) / 60;
                    int secs = seconds % 60;
                    if (hours > 0) {
                        timeString = (hours > 9 ? hours : ("0" + hours)) + ":" +
                                (mins > 9 ? mins : ("0" + mins)) + ":" +
                                (secs > 9 ? secs : ("0" + secs));
                    } else {
                        timeString = (mins > 9 ? mins : ("0" + mins)) + ":" +
                                (secs > 9 ? secs : ("0" + secs));
                    }
                }
            } catch (NumberFormatException e2) {
                Logger2.logVerbose(CLASS_NAME, e2.toString());
            }
        } catch (RuntimeException | java.io.IOException e) {
            Logger2.logVerbose(CLASS_NAME, e.toString());
        }
        return timeString;
    }

    private static final String CLASS_NAME = "MediaUtilWrapper";
}
