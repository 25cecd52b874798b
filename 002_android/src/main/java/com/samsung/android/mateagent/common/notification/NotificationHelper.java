/*
 * Builds one notification with the app's small icon and auto-cancel set, caches it, and hands it
 * out on every request together with a fixed notification ID. It also wraps creation of a builder
 * for a channel the caller names. The cached notification is built from the context passed to the
 * first call and is reused after that.
 */
package com.samsung.android.mateagent.common.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.mateagent.R;

public final class NotificationHelper
{
    /**
     * Filled lazily by getNotification and only assigned while still null, so later calls never
     * rebuild it, whatever context they pass.
     */
    private static Notification cachedNotification;

    @Nullable
    public static Notification getNotification(@NonNull Context context)
    {
        if (cachedNotification == null)
        {
            Notification.Builder builder;
            // Notification channels exist only from API 26, so older releases use the channel-less
            // builder. Newer ones bind the notification to the fixed no-sound channel ID.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context);
            } else {
                builder = new Notification.Builder(context, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND");
            }
            builder.setSmallIcon(R.drawable.stat_ic_galaxyfriends).setAutoCancel(true);

            cachedNotification = builder.build();
        }
        return cachedNotification;
    }

    public static Notification.Builder createBuilder(@NonNull Context context, @NonNull String channelId)
    {
        // The channel-taking Builder constructor exists only from API 26, so this helper is only
        // usable on those releases.
        return new Notification.Builder(context, channelId);
    }

    /**
     * Every call returns the same ID, 1004. Posting again with it replaces the notification shown
     * earlier under that ID.
     */
    public static int getNotificationId()
    {
        return 1004;
    }
}
