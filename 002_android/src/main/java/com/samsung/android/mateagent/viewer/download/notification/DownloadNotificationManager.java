/*
 * Posts the viewer's download notifications through one NotificationManager, in two kinds. A
 * single ongoing notification with id 1 and no tag shows the running download, the mobile-data
 * warning or an error. Each of those states rebuilds the shared mBuilder with its own buttons, and
 * showNotification or updateDownloadProgress posts it. Completed downloads are posted as separate
 * auto-cancel notifications under a tag hashed from the serial number given to init, grouped
 * beneath a summary with id 0 under that same tag, which cancelGroupIfEmpty removes once no
 * completed one is left. init has to come before showDownloadComplete, because
 * buildNotificationTag fails on a null serial number.
 */
package com.samsung.android.mateagent.viewer.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;
import android.text.format.Formatter;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.download.broadcast.intent.DownloadActionIntent;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class DownloadNotificationManager {
    private LogUtil mLogUtil;
    private DownloadStateHolder downloadState;
    private DownloadActionIntent actionIntent;
    public Context mContext;
    public NotificationManager notificationManager;
    /**
     * Serial number from init, null until then. It goes unchanged into the open-app intent and is
     * hashed by buildNotificationTag into the tag of the completed notifications.
     */
    public String downloadTag;
    /**
     * Service id from init, 0 until then; only setOpenAppIntent reads it.
     */
    public int mServiceId;

    /**
     * Builder of the ongoing notification with id 1, shared by every state method.
     * initNotification replaces it, while updateDownloadProgress edits it in place.
     */
    public Notification.Builder mBuilder;

    public DownloadNotificationManager(LogUtil logUtil, DownloadStateHolder downloadState, DownloadActionIntent actionIntent, Context context) {
        this.mLogUtil = logUtil;
        this.downloadState = downloadState;
        this.actionIntent = actionIntent;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mContext = context;
        // Creating the builder here lets updateDownloadProgress and showNotification run before
        // any state method has replaced it.
        initBuilder();
    }

    /**
     * Binds the notifications to the accessory of the current session: its service id, and its
     * serial number as the tag that groups them and reopens its content list.
     */
    public final void init(int serviceId, String serialNumber) {
        this.mServiceId = serviceId;
        this.downloadTag = serialNumber;
    }

    private void initBuilder() {
        this.mBuilder = NotificationHelper.createBuilder(mContext, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND");
    }

    /**
     * Builds and shows notification
     */
    public final void showNotification() {
        // Id 1 with no tag keeps a single ongoing notification, and each call replaces the posted
        // one with the builder's current contents. isDownloadNotification leaves id 1 out of the
        // completed count.
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Refreshes the ongoing notification: the bar shows the current item, the text which item of
     * the session is running (e.g. 3/5) and the bytes received of it.
     */
    public final void updateDownloadProgress(int progress, long totalBytes, long downloadedBytes, int downloadingCount, int completedCount) {
        // The bar runs from 0 to 100, so progress is a percentage of the current item; it is not
        // clamped here.
        mBuilder.setProgress(100, progress, false);
        // completedCount is zero-based for the item in progress: with 2 done out of 5 the text
        // reads 3/5.
        mBuilder.setContentText((completedCount + 1) + "/" + downloadingCount);
        mBuilder.setSubText(Formatter.formatShortFileSize(mContext, downloadedBytes) + "/"
                + Formatter.formatShortFileSize(mContext, totalBytes));
        // Reposts the builder as it was last set up, so buttons added earlier, such as Cancel from
        // showDownloading, stay on the updated notification.
        showNotification();
    }

    /**
     * Removes the completed-download notification the played video came from, and the group
     * summary with it when no other completed download is left under the tag.
     */
    public final void cleanNotificationForVideoPlay(String tag, int notificationId) {
        // The threshold of 1 counts the notification that is still present, because the check runs
        // before the cancel below. The summary therefore goes when this is the last completed
        // download under the tag; checking after the cancel would need 0.
        cancelGroupIfEmpty(notificationManager, tag, 1);
        notificationManager.cancel(tag, notificationId);
    }

    /**
     * Prepares the downloading notification
     */
    public final void showDownloading(ContentDownloadInfo info) {
        CharSequence contentTitle = mContext.getText(R.string.push_msg_download_content);
        // The text starts empty and updateDownloadProgress fills it with the item count. This
        // method only prepares mBuilder and does not post it.
        initNotification(contentTitle, "");
        mBuilder.setProgress(100, 0, false);

        addActionButton(DownloadActionIntent.ActionType.CANCEL_DOWNLOAD, info.getResourceId(), info.getItemId());
        setOpenAppIntent(mBuilder);

        Notification.InboxStyle style = new Notification.InboxStyle();
        mBuilder.setStyle(style);
    }

    /**
     * Using Mobile data warning
     */
    public final void showMobileDataWarning(ContentDownloadInfo info) {
        String contentText = mContext.getString(R.string.viewer_not_connected_wifi_download_using_mobile_data);
        CharSequence contentTitle = mContext.getText(R.string.viewer_download_using_mobile_data);
        // Prepared only; nothing is posted until showNotification.
        initNotification(contentTitle, contentText);

        Notification.BigTextStyle style = new Notification.BigTextStyle().bigText(contentText);
        mBuilder.setStyle(style);

        addActionButton(DownloadActionIntent.ActionType.CANCEL_DOWNLOAD, info.getResourceId(), info.getItemId());
        // Cancel is added before Continue, which fixes their order on the notification.
        addActionButton(DownloadActionIntent.ActionType.CONTINUE_DOWNLOAD, info.getResourceId(), info.getItemId());
        setOpenAppIntent(mBuilder);
    }

    /**
     * Completed downloading file(s)
     */
    public final void showDownloadComplete(Bitmap bitmap, int count, String resourceId) {
        Logger.debug("DownloadNotificationManager", "showDownloadComplete");
        // One above the largest id among all of this app's active notifications, whatever their
        // tag, so a new completed notification never replaces an earlier one. With the summary 0
        // and the ongoing 1 active it gets 2, and the next one gets 3.
        int notificationId = getBiggestNotificationId() + 1;
        // Uses its own builder, so the shared mBuilder of the ongoing notification stays as it
        // was.
        Notification.Builder mNotiBuilder = NotificationHelper.createBuilder(mContext, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND");
        mNotiBuilder.setContentTitle(mContext.getText(R.string.push_msg_downloaded_content));
        mNotiBuilder.setSmallIcon(R.drawable.stat_ic_galaxyfriends);
        mNotiBuilder.setAutoCancel(true);
        mNotiBuilder.setGroup("GFViewer");

        // A single item gets a thumbnail, a tap that plays it and a Play button. Both carry this
        // notification's id and tag, the same pair cleanNotificationForVideoPlay takes. Several
        // items open the app instead.
        if (count == 1) {
            mNotiBuilder.setContentText(mContext.getText(R.string.push_msg_tap_here_item));
            mNotiBuilder.setLargeIcon(bitmap);
            PendingIntent playIntent = actionIntent.createPlayIntent(
                    DownloadActionIntent.ActionType.PLAY_VIDEO,
                    resourceId, notificationId, buildNotificationTag(downloadTag), false);
            mNotiBuilder.setContentIntent(playIntent);
            addPlayButton(mNotiBuilder, resourceId, notificationId, buildNotificationTag(downloadTag));
        } else {
            mNotiBuilder.setContentText(mContext.getText(R.string.push_msg_tap_here_items));
            setOpenAppIntent(mNotiBuilder);
        }

        Notification groupSummary = createGroupSummary("GFViewer");
        // The summary is posted first, under the same tag at the fixed id 0. Reposting it for
        // every completed item updates the one summary instead of adding another.
        notificationManager.notify(buildNotificationTag(downloadTag), 0, groupSummary);
        notificationManager.notify(buildNotificationTag(downloadTag), notificationId, mNotiBuilder.build());
    }

    private Notification createGroupSummary(String groupName) {
        return NotificationHelper.createBuilder(mContext, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND")
                .setSmallIcon(R.drawable.stat_ic_galaxyfriends)
                .setAutoCancel(true).setGroup(groupName).setGroupSummary(true).build();
    }

    /**
     * Returns 0 when no notification is active.
     */
    private int getBiggestNotificationId() {
        Logger.debug("DownloadNotificationManager", "getBiggestNotificationId");
        int maxNotiId = 0;
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification: notifications) {
            if (notification.getId() > maxNotiId) {
                maxNotiId = notification.getId();
            }
        }
        return maxNotiId;
    }

    /**
     * Turns the label into a tag such as "42:viewer.download" for a label whose hashCode is 42; a
     * negative hash keeps its minus sign. A null label throws.
     */
    public static String buildNotificationTag(String label) {
        return label.hashCode() + ":viewer.download";
    }

    public final void cancelNotification() {
        // Removes only the untagged ongoing notification. Completed ones posted under a tag are
        // left in place.
        notificationManager.cancel(1);
    }

    /**
     * Download error
     */
    public final void showDownloadError(ErrorType errorType, String offlineUniqueDeviceId, long item, Bitmap bitmap, boolean promotionService) {
        Logger.info("DownloadNotificationManager", "showDownloadError: itemId - " + item + " errorType - " + errorType);
        // isTimeOut is passed as true, so every error shown this way offers Retry as well as
        // Cancel. offlineUniqueDeviceId goes where showErrorNotification takes resourceId.
        showErrorNotification(offlineUniqueDeviceId, item, bitmap, true, getErrorMessage(errorType));
        this.showNotification();
    }

    /**
     * Each ErrorType has its own string; the default case returns an empty message.
     */
    public String getErrorMessage(ErrorType errorType) {
        switch (errorType) {
            case TIME_OUT:
                return mContext.getString(R.string.viewer_download_timed_out);
            case INSUFFICIENT_STORAGE:
                return mContext.getString(R.string.setupwizard_not_enough_internal_memory_dlg_msg);
            case NETWORK_ERROR:
                return mContext.getString(R.string.no_network_connection_found);
            default:
                return "";
        }
    }

    public void showErrorNotification(String resourceId, long itemId, Bitmap bitmap ,boolean isTimeOut, String errorMsg) {
        CharSequence contentTitle = mContext.getText(R.string.viewer_header_can_not_download_content);
        // Rebuilds mBuilder but does not post it; showDownloadError posts it afterwards.
        initNotification(contentTitle, errorMsg);

        Notification.BigTextStyle style = new Notification.BigTextStyle().bigText(errorMsg);
        mBuilder.setStyle(style).setLargeIcon(bitmap);

        addActionButton(DownloadActionIntent.ActionType.CANCEL_DOWNLOAD, resourceId, itemId);
        if (isTimeOut) {
            addActionButton(DownloadActionIntent.ActionType.RETRY_DOWNLOAD, resourceId, itemId);
        }
        setOpenAppIntent(mBuilder);
    }

    private void initNotification(CharSequence contentTitle, CharSequence contentText) {

        // A fresh builder drops the actions, style, progress and large icon of the previous state.
        // Without it, buttons would pile up from one state to the next.
        Logger.info("DownloadNotificationManager", "initNotification");
        // rebuild mBuilder
        initBuilder();
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText(contentText);
        mBuilder.setSmallIcon(R.drawable.stat_ic_galaxyfriends);
        // Ongoing and not auto-cancel, so the user cannot swipe it away or clear it by tapping.
        // Only cancelNotification or a later repost changes it.
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
    }

    private void addActionButton(DownloadActionIntent.ActionType actionType, String resourceId, long itemId) {
        Logger.debug("DownloadNotificationManager", "addContinueButtonOnNotification: " + itemId);
        PendingIntent intent = actionIntent.createActionIntent(actionType, resourceId, itemId);

        int resourceStringId = -1;
        // Picks the label for the three button types used here.
        switch (actionType) {
            case CANCEL_DOWNLOAD:
                resourceStringId = R.string.cancel;
                break;
            case RETRY_DOWNLOAD:
                resourceStringId = R.string.retry;
                break;
            case CONTINUE_DOWNLOAD:
                resourceStringId = R.string.viewer_continue;
                break;
            default: break;
        }
        // No icon; the label and the PendingIntent from createActionIntent make up the button.
        Notification.Action action = new Notification.Action.Builder(
                null, mContext.getText(resourceStringId), intent).build();

        // Adds to the actions mBuilder already holds, which is why each state starts from
        // initNotification.
        mBuilder.addAction(action);
    }

    private void addPlayButton(Notification.Builder notificationBuilder, String resourceId, int nNotiId, String tag) {
        Logger.info("DownloadNotificationManager", "addPlayButtonOnNotification: " + resourceId);
        // Acts on the builder it is given, which is the completed notification's own builder and
        // not mBuilder. Passes true where the content tap in showDownloadComplete passes false.
        PendingIntent intent = actionIntent.createPlayIntent(
                DownloadActionIntent.ActionType.PLAY_VIDEO_BUTTON, resourceId, nNotiId, tag, true);

        Notification.Action action = new Notification.Action.Builder(null, mContext.getText(R.string.play), intent).build();
        notificationBuilder.addAction(action);
    }

    private void setOpenAppIntent(Notification.Builder notificationBuilder) {
        // Uses mServiceId and the serial number as they are, so before init the intent carries 0
        // and null.
        notificationBuilder.setContentIntent(actionIntent.createOpenAppIntent(mServiceId, downloadTag));
    }

    public static void cancelGroupIfEmpty(NotificationManager nm, String tag, int nDontCareNotificationCount) {
        // getActiveNotifications lists this app's posted notifications. The filter keeps those
        // under tag except the summary (id 0) and the ongoing one (id 1).
        List<StatusBarNotification> notiList = Arrays.stream(nm.getActiveNotifications())
                .filter((StatusBarNotification noti) -> isDownloadNotification(tag, noti))
                .collect(Collectors.toList());
        // Example: with a threshold of 1, two completed items left keep the summary and one left
        // removes it. With a threshold of 0 the summary goes only once none is left.
        if (notiList.size() <= nDontCareNotificationCount) {
            nm.cancel(tag, 0);
        }
    }

    private static boolean isDownloadNotification(String tag, StatusBarNotification noti) {
        return tag.equals(noti.getTag())
                && noti.getId() != 0 && noti.getId() != 1;
    }

    /**
     * Error types
     */
    public enum ErrorType {
        /**
         * Each constant selects its message in getErrorMessage.
         */
        TIME_OUT,
        NETWORK_ERROR,
        INSUFFICIENT_STORAGE
    }
}
