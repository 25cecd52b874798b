/*
 * Builds the intent that opens a video in a fixed player package.
 */
package com.samsung.android.mateagent.viewer.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.common.provider.ResourceFileProvider;

import java.io.File;

public final class VideoIntents {

    public static Intent createVideoPlayIntent(Context context, String pathOrUrl, boolean isLocalFile) {
        Logger2.logDebug(CLASS_NAME, "getVideoPlayIntent - pathOrUrl : " + pathOrUrl);

        Uri videoUri;
        // A local file becomes a content URI from the file provider under its fixed authority;
        // anything else is parsed as a URL.
        if (isLocalFile) {
            videoUri = ResourceFileProvider.getUriForFile(context, "com.samsung.android.mateagent.common.provider.FileProvider", new File(pathOrUrl));
        } else {
            videoUri = Uri.parse(pathOrUrl);
        }

        // Grants the player read access to the URI before launch, which another app needs in order
        // to open a content URI.
        context.grantUriPermission("com.samsung.android.video", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent playIntent = new Intent();
        playIntent.setAction(Intent.ACTION_VIEW);
        // Limiting the intent to that package means no chooser appears. The type is always
        // video/mp4, and WhereFrom carries this app's package name.
        playIntent.setPackage("com.samsung.android.video");
        String fromPackage = "com.samsung.android.mateagent";
        playIntent.putExtra("WhereFrom", fromPackage);
        playIntent.setDataAndType(videoUri, "video/mp4");

        return playIntent;
    }

    private static final String CLASS_NAME = "MediaUtil";
}
