/*
 * Holds the download logic shared by viewer screens. Each presenter is bound to one
 * BaseContentActivity and reads the service id, serial number and resource id from the
 * ContentsServiceInfo singleton. A request passes a storage permission check, a free-space check
 * and a network check. On mobile data the activity asks the user first; otherwise
 * startFileDownload hands the item straight to the DownloadServiceConnection. Each lookup by item
 * id reloads the persisted download queue. updateContentsDownloadStatus, run as the connection's
 * connected callback and on each resume after the first, attaches callbacks to the video items in
 * ContentRepository.
 */
package com.samsung.android.mateagent.viewer.presentation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.databinding.BaseObservable;

import com.samsung.android.mateagent.common.auth.InvalidDuidHandler;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.viewer.support.PermissionChecker;
import com.samsung.android.mateagent.viewer.support.StorageUtils;
import com.samsung.android.mateagent.viewer.support.ViewerUtils;
import com.samsung.android.mateagent.viewer.data.ContentRepository;
import com.samsung.android.mateagent.viewer.data.ContentsServiceInfo;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.download.DownloadQueueDataManager;
import com.samsung.android.mateagent.viewer.download.DownloadServiceConnection;
import com.samsung.android.mateagent.viewer.download.notification.DownloadNotificationManager;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.mateagent.viewer.presentation.model.logic.DownloadCallback;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;

public abstract class BaseContentPresenter extends BaseObservable {
    private Logger mLogUtil;

    public static final String TAG = "BaseContentPresenter";
    private BaseContentActivity activity;
    private Context appContext;
    public ContentsServiceInfo serviceInfo;
    /**
     * Created in the constructor. start installs its connected callback, and onActivityDestroyed2
     * clears the callback and listener before tearing it down.
     */
    protected DownloadServiceConnection downloadConnection;

    public InvalidDuidHandler viewerHelper;
    /**
     * True until the first onActivityResumed2, so that first resume skips
     * updateContentsDownloadStatus.
     */
    private boolean firstResume;
    public boolean noNetwork;
    protected MatePreference serviceManager;

    /**
     * Runnable wrapping updateContentsDownloadStatus, handed to the connection by start.
     */
    private Runnable updateTask = this::updateContentsDownloadStatus;

    protected BaseContentPresenter(BaseContentActivity activity) {
        Logger2.o(TAG, "BaseContentPresenter");
        this.activity = activity;
        appContext = activity.getApplicationContext();
        downloadConnection = new DownloadServiceConnection(appContext);

        firstResume = true;
        serviceManager = MatePreference.getInstance();
        serviceInfo = ContentsServiceInfo.getInstance();
        viewerHelper = new InvalidDuidHandler(activity);
        this.mLogUtil= new Logger();
    }

    /**
     * The callback is set before onActivityCreate so it is already in place when the connection is
     * brought up.
     */
    protected void start() {
        Logger.b(TAG, "start");
        downloadConnection.onConnectedCallback = updateTask;
        downloadConnection.onActivityCreate();
    }

    protected void onActivityResumed2() {
        Logger.b(TAG, "onActivityResumed");
        Logger.b(TAG, "cleanSummaryNotification");
        // clear the summary notification of this accessory
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification group for this accessory is keyed by its serial number.
        String notificationTag = DownloadNotificationManager.buildNotificationTag(serviceInfo.serialNo);
        DownloadNotificationManager.cancelGroupIfEmpty(notificationManager, notificationTag, 0);

        if (!firstResume) {
            updateContentsDownloadStatus();
        }
        firstResume = false;
    }

    protected void onActivityDestroyed2() {
        Logger.b(TAG, "onActivityDestroyed");
        // The callback and listener are cleared before onActivityDestroy so no status update runs
        // against the destroyed activity.
        downloadConnection.onConnectedCallback = null;
        downloadConnection.setEventListener(null);
        downloadConnection.onActivityDestroy();
    }

    protected abstract boolean isReadyToResume();

    public final boolean getNoNetwork() {
        Logger.c(TAG, "getNoNetwork: " + noNetwork);
        return noNetwork;
    }

    public void setNoNetwork(boolean noNetwork) {
        Logger.c(TAG, "setNoNetwork: " + noNetwork);
        this.noNetwork = noNetwork;
        // Data-bound views watching this property id re-read getNoNetwork.
        notifyPropertyChanged(20);
    }

    private ContentDownloadInfo getContentDownloadInfo(long itemId) {
        Logger2.o(TAG, "getContentDownloadInfo - itemId: " + itemId);
        // A new manager is loaded on each call, so the lookup reflects the persisted queue at that
        // moment. The result is null when no entry matches both the resource id and the item id.
        DownloadQueueDataManager queueDataManager = new DownloadQueueDataManager();
        queueDataManager.load();

        return queueDataManager.queueData.get(serviceInfo.mResourceId, itemId);
    }

    public final void requestResuming(long itemId) {
        Logger2.o(TAG, "requestResuming - itemId: " + itemId);

        ContentDownloadInfo contentDownloadInfo = getContentDownloadInfo(itemId);
        if (contentDownloadInfo != null) {
            requestDownload(contentDownloadInfo, true);
        } else {
            Logger2.l(TAG, "contentDownloadInfo is null!!");
        }
    }

    /**
     * Permission is checked first and may prompt the user; a denial returns quietly. Free space is
     * then compared with the item's file size, and connectivity comes last. checkConnectionStatus
     * runs for its hooks and toast. Any connection not reported as mobile goes straight to
     * startFileDownload.
     */
    protected final void requestDownload(ContentDownloadInfo contentDownloadInfo, boolean useRetryPopUpDialog) {
        Logger2.o(TAG, "requestDownload");

        if (!checkPermission(true)) {
            return;
        }

        if (StorageUtils.hasEnoughSpace(contentDownloadInfo.getFileSize())) {
            checkConnectionStatus();
            if (ConnectivityUtil.isMobileConnected(appContext)) {
                Logger2.o(TAG, "connected to the mobile network");
                activity.showMobileDataUsePopup(
                        (dialog, which) -> onMobileDataUseAccepted(contentDownloadInfo, dialog, which),
                        (dialog, which) -> onMobileDataUseDeclined(contentDownloadInfo, dialog, which),
                        contentDownloadInfo.getItemId(),
                        useRetryPopUpDialog);
            } else {
                Logger2.o(TAG, "connected to a WiFi network");
                startFileDownload(contentDownloadInfo, true);
            }
        } else {
            activity.showInsufficientStoragePopup(contentDownloadInfo.getItemType());
        }
    }

    private void onMobileDataUseAccepted(ContentDownloadInfo contentDownloadInfo,
                                         DialogInterface dialog, int which) {
        // Marks the item as allowed to use mobile data before handing it to the service.
        contentDownloadInfo.setCanUseMobileData(true);
        startFileDownload(contentDownloadInfo, true);
    }

    private void onMobileDataUseDeclined(ContentDownloadInfo contentDownloadInfo,
                                         DialogInterface dialog, int which) {
        // Declining cancels by id, which reloads the entry from the queue instead of using the
        // object in hand.
        cancelDownload(contentDownloadInfo.getItemId());
    }

    /**
     * Cancelling also requires storage permission; a missing queue entry is only logged.
     */
    protected final void cancelDownload(long itemId) {
        Logger2.l(TAG, "cancelDownload - itemId: " + itemId);
        if (!checkPermission(true)) {
            return;
        }

        ContentDownloadInfo contentDownloadInfo = getContentDownloadInfo(itemId);
        if (contentDownloadInfo != null) {
            downloadConnection.cancelDownload(contentDownloadInfo);
        } else {
            Logger2.l(TAG, "contentDownloadInfo is null!!");
        }
    }

    /**
     * Returns false without starting when permission is missing. With showSystemPermissionDialog
     * false, the check does not prompt, as in the automatic resume path below.
     */
    boolean startFileDownload(ContentDownloadInfo contentDownloadInfo, boolean showSystemPermissionDialog) {
        Logger2.o(TAG, "startFileDownload");
        if (!checkPermission(showSystemPermissionDialog)) {
            return false;
        }
        downloadConnection.startDownload(serviceInfo.mServiceId, serviceInfo.serialNo,
                serviceInfo.mResourceId, contentDownloadInfo);
        return true;
    }

    final boolean retryDownload(long itemId) {
        Logger2.o(TAG, "startFileDownload");

        ContentDownloadInfo contentDownloadInfo = getContentDownloadInfo(itemId);
        if (contentDownloadInfo != null) {
            startFileDownload(contentDownloadInfo, true);
        }
        return true;
    }

    public final boolean checkPermission(boolean showSystemPermissionDialog) {
        Logger.b(TAG, "checkPermission - requestPermissions: " + showSystemPermissionDialog);
        ViewerUtils.getInstance();
        return PermissionChecker.checkStoragePermission(activity, showSystemPermissionDialog);
    }

    protected boolean hasContentItemAt(int index) {
        return ContentRepository.getInstance().items.size() > index;
    }

    public void updateContentsDownloadStatus() {
        Logger2.o(TAG, "updateContentsDownloadStatus");

        DownloadQueueDataManager queueDataManager = new DownloadQueueDataManager();
        queueDataManager.load();

        // Wi-Fi state is sampled once and captured by every callback, so later network changes are
        // not seen by them.
        boolean isConnectedWifi = ConnectivityUtil.isWifiConnected(appContext);
        Logger2.o(TAG, "isConnectedWifi: " + isConnectedWifi);

        // Only items whose hasVideoLogic is true get a listener.
        ContentRepository.getInstance().items.stream().filter(Content::hasVideoLogic)
                .forEach(content -> updateItemStatus(isConnectedWifi, content));
    }

    private void updateItemStatus(boolean connectedWifi, Content content) {
        content.setVideoListener(new DownloadCallback() {
            @Override
            public final void onDownloadProgress(ContentDownloadInfo info) {
                Logger2.o(TAG, "onNeedToResume");
                // A reported download is restarted only on Wi-Fi and only if permission is already
                // granted without a prompt; otherwise the item is paused. The short-circuit means
                // startFileDownload is never called off Wi-Fi.
                if (!connectedWifi || !startFileDownload(info, false)) {
                    content.pauseDownload();
                }
            }

            @Override
            public final void onDownloadCompleted() {
                Logger2.o(TAG, "onChangedToCompleted");
                content.resetVideo();
                refreshStatus();
            }

            @Override
            public final void onDownloadCancelled() {
                refreshStatus();
            }
        });
    }

    protected abstract void refreshStatus();

    protected abstract void onNetworkConnected();

    protected void handleDisconnectedNetwork() {
        Logger.c(TAG, "disConnectedNetworkAction");
        Logger.c(TAG, "noNetworkFinish");
        // Only a visible screen gets the toast and the noNetwork flag; when it is hidden, neither
        // changes.
        if (activity.isActivityVisible()) {
            activity.showToastMessage(22);
            setNoNetwork(true);
        }
    }

    /**
     * Check current network availability.
     *
     * @return result from ConnectivityUtil#isConnected
     */
    public final boolean checkConnectionStatus() {
        Logger.b(TAG, "checkConnectionStatus");

        // A null or restricted context returns false without calling either hook.
        if (appContext != null && !appContext.isRestricted()) {
            boolean connectedNetwork = ConnectivityUtil.isConnected(appContext);
            if (connectedNetwork) {
                onNetworkConnected();
            } else {
                handleDisconnectedNetwork();
            }
            return connectedNetwork;
        }

        Logger.c(TAG, "ApplicationContext is restricted");
        return false;
    }
}
