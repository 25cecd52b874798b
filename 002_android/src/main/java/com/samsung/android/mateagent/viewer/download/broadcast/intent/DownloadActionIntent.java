package com.samsung.android.mateagent.viewer.download.broadcast.intent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.collection.ArrayMap;

import com.samsung.android.mateagent.viewer.download.DownloadService;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListActivity;

import java.util.Map;

/**
 * Builds PendingIntents for download notifications and maps action strings to ActionType and back.
 */
public final class DownloadActionIntent {
    private static final Class<?> contentListActivityClass = ContentListActivity.class;
    private Context mContext;
    /**
     * INVALID has no entry, so getActionString(INVALID) returns null.
     */
    private Map<ActionType, String> actionNames;

    public DownloadActionIntent(Context context) {
        this.mContext = context;
        this.actionNames = new ArrayMap<>();
        this.actionNames.put(ActionType.CANCEL_DOWNLOAD, "com.samsung.android.mateagent.CANCEL_DOWNLOAD");
        this.actionNames.put(ActionType.CONTINUE_DOWNLOAD, "com.samsung.android.mateagent.CONTINUE_DOWNLOAD");
        this.actionNames.put(ActionType.RETRY_DOWNLOAD, "com.samsung.android.mateagent.RETRY_DOWNLOAD");
        this.actionNames.put(ActionType.CANCEL_ALL_DOWNLOAD, "com.samsung.android.mateagent.CANCEL_ALL_DOWNLOAD");
        this.actionNames.put(ActionType.PLAY_VIDEO, "com.samsung.android.mateagent.PLAY_VIDEO");
        this.actionNames.put(ActionType.PLAY_VIDEO_BUTTON, "com.samsung.android.mateagent.PLAY_VIDEO_BUTTON");
    }

    public enum ActionType {
        INVALID,
        CANCEL_DOWNLOAD,
        CONTINUE_DOWNLOAD,
        RETRY_DOWNLOAD,
        CANCEL_ALL_DOWNLOAD,
        PLAY_VIDEO,
        PLAY_VIDEO_BUTTON
    }

    public final PendingIntent createOpenAppIntent(int svcId, String serialNo) {
        Intent contentIntent = new Intent(mContext, contentListActivityClass);
        contentIntent.putExtra("svcId", svcId);
        contentIntent.putExtra("serialNo", serialNo);
        // Request code 0 and FLAG_UPDATE_CURRENT make every content intent share one
        // PendingIntent, since extras do not count toward intent identity. A second call replaces
        // the first one's svcId and serialNo, so earlier notifications open with the latest
        // values.
        return PendingIntent.getActivity(mContext, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * creates PendingIntent that sends the given action to the download service
     *
     * @param actionType        action type
     * @param filePath          file path of the downloaded file
     * @param notificationId    notification id, also used as request code
     * @param notificationTag   notification tag
     * @param clearNotification whether the notification should be cleared
     * @return PendingIntent
     */
    public final PendingIntent createPlayIntent(ActionType actionType, String filePath, int notificationId, String notificationTag, boolean clearNotification) {
        Intent previewIntent = new Intent(mContext, DownloadService.class);
        previewIntent.setAction(getActionString(actionType));
        previewIntent.putExtra("filePath", filePath);
        previewIntent.putExtra("notificationId", notificationId);
        previewIntent.putExtra("notificationTag", notificationTag);
        previewIntent.putExtra("notificationClear", clearNotification);
        // notificationId is the request code, so each notification gets its own PendingIntent. Two
        // calls with the same id and the same action share one, and the later extras win. A
        // different action always makes a different PendingIntent.
        return PendingIntent.getService(mContext, notificationId, previewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Create broadcast pending intent
     * @param action    action type
     * @param resourceId                 the resource id
     * @param itemId                   the item id
     * @return pending intent to the downloading notification event receiver
     */
    public final PendingIntent createActionIntent(ActionType action, String resourceId, long itemId) {
        // Request code 0 here, so calls with the same action share one PendingIntent and the last
        // resourceId and itemId replace earlier ones.
        Intent continueDownloadIntent = new Intent(getActionString(action));
        continueDownloadIntent.putExtra("resourceId", resourceId);
        // The key is "itemID" with capital ID, and getItemId() reads the same spelling. Both must
        // change together.
        continueDownloadIntent.putExtra("itemID", itemId);
        // The explicit package and class deliver the broadcast only to this receiver, regardless
        // of any other receivers filtering the same action.
        continueDownloadIntent.setClassName("com.samsung.android.mateagent",
                "com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadingNotificationEventReceiver");
        return PendingIntent.getBroadcast(mContext, 0, continueDownloadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final IntentFilter getIntentFilter(ActionType action) {
        return new IntentFilter(getActionString(action));
    }

    private String getActionString(ActionType downloadActionType) {
        return actionNames.get(downloadActionType);
    }

    /**
     * Reverse lookup over the action map. Unknown or null actions return INVALID, because
     * equals(null) is false.
     */
    public final ActionType getActionType(String action) {
        for (Map.Entry<ActionType, String> item : actionNames.entrySet()) {
            if (item.getValue().equals(action)) {
                return item.getKey();
            }
        }
        return ActionType.INVALID;
    }

    /**
     * Get file path from the intent.
     * @param intent   intent
     * @return downloaded file path
     */
    public static String getFilePath(Intent intent) {
        return intent.getStringExtra("filePath");
    }

    /**
     * Get notification id from the intent.
     * @param intent   intent
     * @return notification id
     */
    public static int getNotificationId(Intent intent) {
        // Returns -1 when the extra is absent.
        return intent.getIntExtra("notificationId", -1);
    }

    /**
     * Get notification tag from the intent.
     * @param intent   intent
     * @return notification Tag
     */
    public static String getNotificationTag(Intent intent) {
        return intent.getStringExtra("notificationTag");
    }

    /**
     * Get notification clear from the intent.
     * @param intent   intent
     * @return  boolean to clear notification
     */
    public static boolean isNotificationClear(Intent intent) {
        // Returns false when absent, so the notification is kept unless clearing was requested.
        return intent.getBooleanExtra("notificationClear", false);
    }

    /**
     * Gets the resource item id.
     *
     * @param intent the intent
     * @return the resource item id
     */
    public static long getItemId(Intent intent) {
        // Returns 0 when the extra is absent.
        return intent.getLongExtra("itemID", 0L);
    }

    /**
     * Gets resourceId.
     *
     * @param intent the intent
     * @return resource id
     */
    public static String getAccessoryName(Intent intent) {
        return intent.getStringExtra("resourceId");
    }
}
