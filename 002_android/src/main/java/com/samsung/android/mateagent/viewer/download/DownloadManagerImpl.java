/*
 * Runs a download queue for one resource at a time, starting one item after another. Start and
 * cancel messages arrive through the messenger, and notification actions and system broadcasts
 * arrive through the receiver controller's serviceCallback. Each started item goes through a chain
 * of asynchronous steps: content URL, thumbnail URL, thumbnail bitmap, then the video transfer.
 * The transfer's events either start the next queued item or stop the service. Shared state
 * includes downloadStatus, currentItemId, the two counters, and the last completed item and
 * thumbnail. onCreate must run before any message or callback, because it registers both
 * listeners.
 */
package com.samsung.android.mateagent.viewer.download;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.samsung.android.mateagent.util.handler.MainHandler;
import com.samsung.android.mateagent.viewer.data.store.ContentUrlCallback;
import com.samsung.android.mateagent.viewer.domain.usecase.AddDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.DownloadQueueHolder;
import com.samsung.android.mateagent.viewer.domain.usecase.GetActiveDownloadsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentThumbnailUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentUrlUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetNextDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetThumbnailUrlUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.RemoveDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.UpdateDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadEventListener;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverController;
import com.samsung.android.mateagent.viewer.download.message.BaseDownloadMessage;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessage;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageFactory;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessenger;
import com.samsung.android.mateagent.viewer.download.notification.DownloadNotificationManager;
import com.samsung.android.mateagent.viewer.support.ContextHolder;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.ImageLoadCallback;
import com.samsung.android.mateagent.viewer.support.ItemTypeUtils;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.StorageUtils;
import com.samsung.android.mateagent.viewer.support.VideoHelper;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sdk.friends.fsl.FslException;
import com.samsung.android.sdk.friends.fsl.FsAccessory;

import java.util.ArrayList;
import java.util.List;

public final class DownloadManagerImpl implements BaseDownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * Id of the item whose pipeline is running, or -1 after onReady. cancelDownload and the 709
     * branch compare against it to tell whether the canceled item is the one in progress.
     */
    long currentItemId;
    /**
     * Set on each completion. cancelDownload uses it to rebuild the completion summary when a
     * cancel leaves the queue empty.
     */
    long lastCompletedItemId;
    /**
     * Thumbnail of the current item, set by requestThumbnail. It is cleared when the current item
     * is canceled and by dispose.
     */
    Bitmap thumbnailBitmap;
    Bitmap lastThumbnailBitmap;
    /**
     * Identity of the session from the latest start message. onAccessoryStateChanged stops only
     * when both the service id and serialNumber match.
     */
    int mServiceId;
    /**
     * Active items of the resource plus completedCount, passed to the progress notification. For
     * example, 2 still queued plus 3 completed gives 5.
     */
    int downloadingCount;
    /**
     * Grows by one per completed item and is reset only in stop, so it counts completions since
     * the service last started.
     */
    int completedCount;
    /**
     * True once downloadService.start has run. It decides between starting the foreground service
     * and refreshing the notification, and whether a start message triggers downloadNext.
     */
    boolean serviceStarted;
    String pendingResourceId;
    String serialNumber;
    /**
     * Resource of the latest start message. isActive and the connectivity callbacks use it, so
     * only that resource's queue is considered.
     */
    String mResourceId;
    DownloadMessenger messageBus;
    /**
     * Null until the first transition. onPaused sets PAUSED, startDownload sets DOWNLOADING and
     * onReady sets READY; start messages and connectivity changes branch on PAUSED.
     */
    BaseDownloadManager.DownloadStatus downloadStatus;
    VideoDownloadManager videoDownloadManager;
    UpdateDownloadInfoUseCase updateDownloadInfoUseCase;
    GetActiveDownloadsUseCase getActiveDownloadsUseCase;
    GetDownloadInfoUseCase getDownloadInfoUseCase;
    GetContentThumbnailUseCase getContentThumbnailUseCase;
    GetThumbnailUrlUseCase getThumbnailUrlUseCase;
    ContextHolder contextHolder;
    VideoHelper videoHelper;
    DownloadNotificationManager notificationManager;

    private DownloadService downloadService;
    private DownloadReceiverController broadcastReceiver;
    private MainHandler delayHandler;
    /**
     * The pending delayed network error notification. It is reset to null when it runs or is
     * canceled, so a non-null value means one is posted.
     */
    private Runnable delayedErrorRunnable;
    private LogUtil mLogUtil;
    private DownloadStateHolder downloadStateHolder;
    private DownloadMessageFactory messageFactory;
    private DownloadQueueHolder downloadQueueHolder;
    private AddDownloadUseCase addDownloadUseCase;
    private GetNextDownloadUseCase getNextDownloadUseCase;
    private RemoveDownloadUseCase removeDownloadUseCase;
    private GetContentUrlUseCase getContentUrlUseCase;

    /**
     * Only stores collaborators and zeroes the counters; nothing is registered until onCreate.
     */
    DownloadManagerImpl(DownloadService downloadService,
                        DownloadMessenger messageBus,
                        DownloadReceiverController broadcastReceiver,
                        MainHandler delayHandler,
                        LogUtil mLogUtil,
                        DownloadNotificationManager notificationManager,
                        DownloadStateHolder downloadStateHolder,
                        VideoHelper videoHelper,
                        ContextHolder contextHolder,
                        VideoDownloadManager videoDownloadManager,
                        DownloadMessageFactory messageFactory,
                        AddDownloadUseCase addDownloadUseCase,
                        GetActiveDownloadsUseCase getActiveDownloadsUseCase,
                        GetNextDownloadUseCase getNextDownloadUseCase,
                        UpdateDownloadInfoUseCase updateDownloadInfoUseCase,
                        RemoveDownloadUseCase removeDownloadUseCase,
                        GetDownloadInfoUseCase getDownloadInfoUseCase,
                        GetContentUrlUseCase getContentUrlUseCase,
                        GetThumbnailUrlUseCase getThumbnailUrlUseCase,
                        GetContentThumbnailUseCase getContentThumbnailUseCase,
                        DownloadQueueHolder downloadQueueHolder) {
        this.downloadingCount = 0;
        this.completedCount = 0;
        this.downloadService = downloadService;
        this.messageBus = messageBus;
        this.broadcastReceiver = broadcastReceiver;
        this.notificationManager = notificationManager;
        this.delayHandler = delayHandler;
        this.mLogUtil = mLogUtil;
        this.videoDownloadManager = videoDownloadManager;
        this.downloadStateHolder = downloadStateHolder;
        this.videoHelper = videoHelper;
        this.contextHolder = contextHolder;
        this.messageFactory = messageFactory;
        this.addDownloadUseCase = addDownloadUseCase;
        this.getActiveDownloadsUseCase = getActiveDownloadsUseCase;
        this.getNextDownloadUseCase = getNextDownloadUseCase;
        this.getDownloadInfoUseCase = getDownloadInfoUseCase;
        this.updateDownloadInfoUseCase = updateDownloadInfoUseCase;
        this.removeDownloadUseCase = removeDownloadUseCase;
        this.getContentUrlUseCase = getContentUrlUseCase;
        this.getThumbnailUrlUseCase = getThumbnailUrlUseCase;
        this.getContentThumbnailUseCase = getContentThumbnailUseCase;
        this.downloadQueueHolder = downloadQueueHolder;
        this.serviceStarted = false;
    }

    @Override
    public void onCreate() {
        Logger2.debug(TAG, "onCreate");
        messageBus.register(this::handleMessage);
        broadcastReceiver.register(serviceCallback);
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy");
        dispose();
        messageBus.unregister();
        broadcastReceiver.unregister();
        this.downloadService = null;
        notificationManager.cancelNotification();
        if (delayHandler != null && delayedErrorRunnable != null) {
            delayHandler.removeCallbacks(delayedErrorRunnable);
            delayHandler.destroy();
            delayHandler = null;
            delayedErrorRunnable = null;
        }
    }

    @Override
    public IBinder getBinder() {
        Logger2.debug(TAG, "onBind");
        return messageBus.getBinder();
    }

    @Override
    public void unbindService() {
        Logger2.debug(TAG, "onUnbind");
        if (!isActive()) {
            stop();
        }
    }

    @Override
    public void handleCommand(Intent intent) {
        if (broadcastReceiver.handleIntent(intent) && !isActive()) {
            stop();
        }
    }

    /**
     * Looks up the stored record for the incoming resource and item before dispatching, so the
     * start path can compare stored and incoming data. The stored record is null when the item was
     * never queued, and other message types are ignored.
     */
    public void handleMessage(DownloadMessage message) {
        Logger2.debug(TAG, "handleMessage - " + "msg: " + message.toString());
        ContentDownloadInfo contentDownloadInfo = message.contentInfo;
        ContentDownloadInfo downloadInfo = getDownloadInfoUseCase.get(contentDownloadInfo.getResourceId(), contentDownloadInfo.getItemId());
        switch (message.type) {
            case MSG_DOWNLOAD_START:
                onDownloadStartMessage(message, contentDownloadInfo, downloadInfo);
                break;

            case MSG_DOWNLOAD_CANCELED:
                cancelDownload(contentDownloadInfo);
                break;
        }
    }

    /**
     * Saves the session identity, sends ACCEPTED, then picks one of three paths. If PAUSED and the
     * stored record is incomplete, that stored record is restarted. If PAUSED and the record is
     * missing or completed, the incoming item is queued and started. Otherwise it is only queued,
     * and downloadNext runs only when the service has not started yet, so a request during an
     * active download waits in the queue.
     */
    private void onDownloadStartMessage(DownloadMessage message, ContentDownloadInfo contentDownloadInfo, ContentDownloadInfo downloadInfo) {
        Logger2.debug(TAG, "onDownloadStartMessage");
        pendingResourceId = message.accessoryTitle;
        serialNumber = message.mSerialNumber;
        mResourceId = contentDownloadInfo.getResourceId();
        mServiceId = message.mServiceId;
        // The notification manager gets the service id and serial before any notification in this
        // flow is shown.
        notificationManager.init(mServiceId, serialNumber);

        // The stored record takes the mobile-data permission from the latest request, so
        // startDownload's mobile check uses the current choice.
        if (downloadInfo != null) {
            downloadInfo.setCanUseMobileData(contentDownloadInfo.canUseMobileData());
            updateDownloadInfoUseCase.update(downloadInfo);
        }

        // ACCEPTED goes out before any start or pause, so the client receives it before STARTED,
        // PAUSED or the mobile-data confirmation.
        sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_ACCEPTED, contentDownloadInfo);
        if (downloadStatus == BaseDownloadManager.DownloadStatus.PAUSED && downloadInfo != null && !downloadInfo.isCompleted()) {
            startDownload(downloadInfo);
        } else if (downloadStatus == BaseDownloadManager.DownloadStatus.PAUSED && (downloadInfo == null || downloadInfo.isCompleted())) {
            updateDownloadInfo(contentDownloadInfo, downloadInfo);
            startDownload(contentDownloadInfo);
        } else {
            updateDownloadInfo(contentDownloadInfo, downloadInfo);
            if (!serviceStarted) {
                downloadNext(contentDownloadInfo.getResourceId());
            }
        }
    }

    @Override
    public void onAccessoryStateChanged(FsAccessory accessory) {
        Logger2.debug(TAG, "onAccessoryStateChanged");
        try {
            if (accessory.getServiceId() == mServiceId && accessory.getSerialNumber().equals(serialNumber)) {
                if (!accessory.isConnected()) {
                    stop();
                }
            }
        } catch (FslException e) {
            Logger2.info(TAG, e.toString());
        }
    }

    @Override
    public void updateStatus(ArrayList<String> removedServices, ArrayList<String> connectedServices) {
        Logger2.debug(TAG, "onRemoveService");

        if (removedServices.contains(serialNumber) && connectedServices.contains(mResourceId)) {
            stop();
        }
    }

    /**
     * A missing record is added. A completed record is removed, marked incomplete and added again,
     * so it re-enters the queue as new. An incomplete stored record is left as it is. In every
     * case the count is recomputed afterwards.
     */
    private void updateDownloadInfo(ContentDownloadInfo contentDownloadInfo, ContentDownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            addDownloadUseCase.add(contentDownloadInfo);
        } else {
            // re-download for completed item
            if (downloadInfo.isCompleted()) {
                removeDownloadUseCase.remove(downloadInfo);
                downloadInfo.setCompleted(false);
                addDownloadUseCase.add(downloadInfo);
            }
        }
        updateDownloadingCount(contentDownloadInfo.getResourceId());
    }

    private void updateDownloadingCount(String resourceId) {
        // Example: 2 active records and completedCount 3 give downloadingCount 5.
        downloadingCount = getActiveDownloadsUseCase.getActiveDownloads(resourceId).size() + completedCount;
        Logger2.debug(TAG, "updateDownloadingCount - mDownloadingCount: " + downloadingCount);
    }

    /**
     * Completed items are ignored. Otherwise the item is removed from the queue, the count is
     * recomputed and CANCELED is sent. Only when it is the in-progress item is its pipeline
     * aborted and the next item started. The partial file is deleted for every incomplete item,
     * current or not.
     */
    void cancelDownload(ContentDownloadInfo downloadInfo) {
        Logger2.debug(TAG, "cancelDownload - downloadInfo: " + downloadInfo.toString());
        if (downloadInfo.isCompleted()) {
            Logger2.info(TAG, "already downloaded.");
            return;
        }

        removeDownloadUseCase.remove(downloadInfo);
        updateDownloadingCount(downloadInfo.getResourceId());

        sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_CANCELED, downloadInfo);
        if (currentItemId == downloadInfo.getItemId()) {
            this.thumbnailBitmap = null;
            disposeUseCases();
            videoDownloadManager.cancelIfCurrent(downloadInfo, true);
            if (!downloadNext(downloadInfo.getResourceId())) {
                // If the queue is now empty after earlier completions, the summary is shown again.
                // For example, after 2 completions it shows count 2 with the last completed item's
                // file and thumbnail.
                if (completedCount > 0) {
                    ContentDownloadInfo completedContentInfo = getDownloadInfoUseCase.get(downloadInfo.getResourceId(), lastCompletedItemId);
                    if (completedContentInfo != null && completedContentInfo.isCompleted()) {
                        notificationManager.showDownloadComplete(lastThumbnailBitmap, completedCount, getContentFilePath(completedContentInfo));
                    }
                } else {
                    // If nothing completed, only a pending delayed error is dropped before
                    // stopping.
                    cancelErrorNotifyWithDelay();
                }
                stop();
            }
        }
        deleteCanceledFile(downloadInfo);
    }

    private void disposeUseCases() {
        // Releases the URL and thumbnail lookups. It runs when the current item is canceled and
        // from dispose.
        Logger2.debug(TAG, "disposeUseCases");
        getContentUrlUseCase.dispose();
        getContentThumbnailUseCase.dispose();
        getThumbnailUrlUseCase.dispose();
    }

    private void deleteCanceledFile(ContentDownloadInfo downloadInfo) {
        Logger2.debug(TAG, "deleteCanceledFile");
        // Uses the same path builder as the completion path, so it deletes the file the transfer
        // was writing.
        String filePath = getContentFilePath(downloadInfo);
        StorageUtils.deleteFile(filePath);
    }

    private void cancelErrorNotifyWithDelay() {
        // Drops a posted network error notification so it does not appear after a cancel, a
        // mobile-data warning or a WiFi resume. Does nothing when none is posted.
        if (delayHandler != null && delayedErrorRunnable != null) {
            Logger2.info(TAG, "cancelErrorNotifyWithDelay()");
            delayHandler.removeCallbacks(delayedErrorRunnable);
            delayedErrorRunnable = null;
        }
    }

    String getContentFilePath(ContentDownloadInfo downloadInfo) {
        // Built from resource id, item id and item type with an empty base string. The same path
        // is used for media scanning, the completion notification and deletion.
        String basePath = DownloadStateHolder.buildFilePath("", downloadInfo.getResourceId(), downloadInfo.getItemId(), downloadInfo.getItemType());

        return basePath;
    }

    void stop() {
        // onReady resets the status and current id first. serviceStarted and completedCount are
        // cleared, so the next startDownload restarts the foreground service with a fresh count.
        // The notification is canceled before the service stops, and the transfer and bitmaps are
        // released last.
        Logger2.debug(TAG, "stop");
        onReady();
        serviceStarted = false;
        completedCount = 0;
        notificationManager.cancelNotification();
        if (downloadService != null) {
            downloadService.stop();
        }

        dispose();
    }

    private void dispose() {
        // Both bitmaps are cleared so a later summary cannot reuse a thumbnail from an earlier
        // session.
        Logger2.debug(TAG, "dispose");
        disposeUseCases();
        videoDownloadManager.stopTask();
        this.thumbnailBitmap = null;
        this.lastThumbnailBitmap = null;
    }

    // Starts the next queued item; returns false when nothing is left to download
    boolean downloadNext(String resourceId) {
        Logger2.debug(TAG, "downloadNext");
        // Returns true whenever an item was found, even if startDownload then pauses it for
        // storage or mobile data.
        ContentDownloadInfo downloadInfo = getNextDownloadUseCase.getNext(resourceId);
        if (downloadInfo == null) {
            return false;
        }

        startDownload(downloadInfo);
        return true;
    }

    private void setCurrentDownloadingItemId(long currentItemId) {
        Logger2.debug(TAG, "setCurrentDownloadingItemId: " + currentItemId);
        this.currentItemId = currentItemId;
    }

    void startDownload(ContentDownloadInfo downloadInfo) {
        // The current id is set before any check, so cancel and the 709 branch can match this item
        // even when it is paused instead of started.
        Logger2.debug(TAG, "startDownload: " + downloadInfo.getItemId());
        setCurrentDownloadingItemId(downloadInfo.getItemId());

        // There are three outcomes. Low space goes to the storage error path, which pauses the
        // queue. A mobile connection without permission pauses, warns and asks the client to
        // confirm; a confirmed continue comes back through onContinueDownload. Otherwise the URL
        // chain starts.
        if (!StorageUtils.hasEnoughSpace(downloadInfo.getFileSize())) {
            onInsufficientStorage(downloadInfo.getResourceId(), downloadInfo.getItemId());
        } else if (ConnectivityUtil.isMobileConnected(contextHolder.mContext) && !downloadInfo.canUseMobileData()) {
            onPaused(downloadInfo.getResourceId());
            cancelErrorNotifyWithDelay();
            notificationManager.showMobileDataWarning(downloadInfo);
            sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_MOBILE_DATA_CONFIRMATION, downloadInfo);
        } else {
            downloadStatus = BaseDownloadManager.DownloadStatus.DOWNLOADING;
            notificationManager.showDownloading(downloadInfo);
            requestContentUrl(downloadInfo);
        }

        // The first call starts the foreground service with notification id 1 and the built
        // notification. Later calls only refresh the notification, including pause and warning
        // cases.
        if (!serviceStarted) {
            downloadService.start(1, notificationManager.mBuilder.build());
            serviceStarted = true;
        } else {
            notificationManager.showNotification();
        }
    }

    /**
     * First step of the chain. The URL is stored on the passed record before the thumbnail URL is
     * requested. A timeout gives an immediate TIME_OUT error, and other errors give a delayed
     * NETWORK_ERROR.
     */
    private void requestContentUrl(ContentDownloadInfo contentDownloadInfo) {
        Logger2.debug(TAG, "getContentUrl: " + contentDownloadInfo.getItemId());
        getContentUrlUseCase.load(contentDownloadInfo.getResourceId(), contentDownloadInfo.getItemId(), new ContentUrlCallback() {
            @Override
            public void onUrlReady(String url) {
                contentDownloadInfo.setUrl(url);
                requestThumbnailUrl(contentDownloadInfo);
            }

            @Override
            public void onTimeout() {
                onDownloadError(DownloadNotificationManager.ErrorType.TIME_OUT, contentDownloadInfo.getResourceId(), contentDownloadInfo.getItemId());
            }

            @Override
            public void onError() {
                onDownloadError(DownloadNotificationManager.ErrorType.NETWORK_ERROR, contentDownloadInfo.getResourceId(), contentDownloadInfo.getItemId());
            }
        });
    }

    /**
     * Second step, with the same error mapping as the content URL step. On success it stores the
     * thumbnail URL and loads the bitmap.
     */
    private void requestThumbnailUrl(ContentDownloadInfo contentDownloadInfo) {
        Logger2.debug(TAG, "getContentThumbnailUrl: " + contentDownloadInfo.getItemId());
        getThumbnailUrlUseCase.load(contentDownloadInfo.getResourceId(), contentDownloadInfo.getItemId(), new ContentUrlCallback() {
            @Override
            public void onUrlReady(String thumbnailUrl) {
                contentDownloadInfo.setThumbnailUrl(thumbnailUrl);
                requestThumbnail(contentDownloadInfo);
            }

            @Override
            public void onTimeout() {
                onDownloadError(DownloadNotificationManager.ErrorType.TIME_OUT, contentDownloadInfo.getResourceId(), contentDownloadInfo.getItemId());
            }

            @Override
            public void onError() {
                onDownloadError(DownloadNotificationManager.ErrorType.NETWORK_ERROR, contentDownloadInfo.getResourceId(), contentDownloadInfo.getItemId());
            }
        });
    }

    /**
     * Third step. It loads a 100 by 100 bitmap and sets it as the large icon before the transfer
     * starts, so progress notifications carry it. A load failure counts as a network error.
     */
    private void requestThumbnail(ContentDownloadInfo downloadInfo) {
        Logger2.debug(TAG, "getContentThumbnail: " + downloadInfo.getItemId());
        getContentThumbnailUseCase.loadDefaultSize(downloadInfo.getThumbnailUrl(), downloadInfo.getResourceId(), downloadInfo.getItemId(), 100, 100, new ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                thumbnailBitmap = bitmap;
                notificationManager.mBuilder.setLargeIcon(thumbnailBitmap);
                downloadVideo(downloadInfo);
            }

            @Override
            public void onError() {
                onDownloadError(DownloadNotificationManager.ErrorType.NETWORK_ERROR, downloadInfo.getResourceId(), downloadInfo.getItemId());
            }
        });
    }

    /**
     * Sends STARTED only after all three lookups succeed. Files go under the base path for the
     * item's type.
     */
    private void downloadVideo(ContentDownloadInfo downloadInfo) {
        Logger2.debug(TAG, "downloadVideo: " + downloadInfo.getItemId());
        sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_STARTED, downloadInfo);
        String rootPath = StorageUtils.getDownloadBasePath("", downloadInfo.getItemType());
        // Fully qualified because the imported DownloadEventListener is the receiver controller's
        // listener. These callbacks reload the stored record by the event's ids instead of using
        // the captured one.
        videoDownloadManager.startVideoDownload(downloadInfo, rootPath, new com.samsung.android.mateagent.viewer.download.DownloadEventListener() {
            @Override
            public void onEventProgress(ProgressInfo event) {
                // Events for records no longer stored, such as a canceled item, are ignored.
                ContentDownloadInfo downloadInfo = getDownloadInfoUseCase.get(event.resourceId, event.itemId);
                if (downloadInfo != null) {
                    // refresh the stored file size when it differs from the reported one
                    if (downloadInfo.getFileSize() != event.downloadedBytes) {
                        downloadInfo.setFileSize(event.downloadedBytes);
                        updateDownloadInfoUseCase.update(downloadInfo);
                    }

                    // Both counters are passed so the notification can show this item against the
                    // whole session.
                    notificationManager.updateDownloadProgress(event.progress, event.totalBytes, event.downloadedBytes, downloadingCount, completedCount);
                    sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_PROGRESS, event.progress, event.totalBytes, event.downloadedBytes, downloadInfo);
                }
            }

            @Override
            public void onEventStarted(PendingEvent event) {
                ContentDownloadInfo downloadInfo = getDownloadInfoUseCase.get(event.resourceId, event.itemId);
                if (downloadInfo != null) {
                    downloadInfo.setCompleted(true);
                    updateDownloadInfoUseCase.update(downloadInfo);
                    sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_COMPLETED, downloadInfo);
                    String filePath = getContentFilePath(downloadInfo);
                    if (ItemTypeUtils.isMode4(downloadInfo.getItemType())) {
                        videoHelper.scanMediaFile(filePath);
                    }
                    lastCompletedItemId = event.itemId;
                    // Copied because thumbnailBitmap is replaced when the next item's thumbnail
                    // loads or cleared on cancel, while the summary needs this item's image.
                    lastThumbnailBitmap = thumbnailBitmap;
                    completedCount++;
                    if (!downloadNext(event.resourceId)) {
                        notificationManager.showDownloadComplete(thumbnailBitmap, completedCount, filePath);
                        stop();
                    }
                }
            }

            @Override
            public void onEventFinished(PendingEvent event) {
                // Status 0 is reported as a delayed network error. 708 and 709 are handled as the
                // comments below say. Any other status falls to the timeout handling in the
                // default branch.
                switch (event.status) {
                    case 0:
                        onDownloadError(DownloadNotificationManager.ErrorType.NETWORK_ERROR, event.resourceId, event.itemId);
                        break;
                    case 708:
                        // not enough storage
                        onInsufficientStorage(event.resourceId, event.itemId);
                        break;
                    case 709:
                        // download was cancelled
                        ContentDownloadInfo downloadInfo = getDownloadInfoUseCase.get(event.resourceId, event.itemId);
                        if (downloadInfo != null) {
                            cancelDownload(downloadInfo);
                            // Puts status back to READY and the current item to -1 after the
                            // cancel has been handled, unless a next item has already started.
                            if (currentItemId == event.itemId) {
                                onReady();
                            }
                        }

                        break;
                    default:
                        // Sends TIMED_OUT and pauses every active item. It shows an error
                        // notification whose text is the TIME_OUT message followed by the status
                        // in parentheses, for example "(500)" for status 500.
                        int errorCode = event.status;
                        String resourceId = event.resourceId;
                        long itemId = event.itemId;
                        sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_TIMED_OUT, resourceId, itemId);
                        DownloadNotificationManager.ErrorType errorType = DownloadNotificationManager.ErrorType.TIME_OUT;
                        Logger2.debug(TAG, "onDownloadError: " + "itemId - " + itemId + " errorType - " + errorType + " errorCode - " + errorCode);
                        onPaused(resourceId);
                        Logger2.debug("DownloadNotificationManager", "showDownloadError: itemId - " + itemId + " errorType - " + errorType + " errorCode - " + errorCode);
                        notificationManager.showErrorNotification(resourceId, itemId, thumbnailBitmap, true, notificationManager.getErrorMessage(errorType) + "(" + errorCode + ")");
                        notificationManager.showNotification();
                        break;
                }
            }
        });
    }

    /**
     * Every active item is paused first. Network errors are shown after 350 ms, and a repost
     * cancels the earlier one, so several network errors within that window give one notification.
     * Other error types are shown immediately. With no handler, as after onDestroy, a network
     * error shows no notification.
     */
    private void onDownloadError(DownloadNotificationManager.ErrorType errorType, String resourceId, long itemId) {
        Logger2.debug(TAG, "onDownloadError: " + "itemId - " + itemId + " errorType - " + errorType);
        onPaused(resourceId);

        if (errorType == DownloadNotificationManager.ErrorType.NETWORK_ERROR) {
            // A new runnable is made only when none is pending. A pending runnable is reused, so
            // it keeps the arguments of the first error in the window.
            delayedErrorRunnable = (delayedErrorRunnable == null && delayHandler != null) ? () -> notifyErrorWithDelay(errorType, resourceId, itemId) : delayedErrorRunnable;
            if (delayHandler != null) {
                Logger2.info(TAG, "onDownloadError: delayed notification for abnormal user flow");
                // notify with delay
                delayHandler.removeCallbacks(delayedErrorRunnable);
                delayHandler.postDelayed(delayedErrorRunnable, 350);
            }
        } else {
            // notify without delay
            notificationManager.showDownloadError(errorType, resourceId, itemId, thumbnailBitmap, true);
        }
    }

    private void notifyErrorWithDelay(DownloadNotificationManager.ErrorType errorType, String resourceId, long itemId) {
        // The reference is cleared before showing, so the next network error builds a fresh
        // runnable with its own arguments.
        Logger2.info(TAG, "onDownloadError: notify with delay");
        delayedErrorRunnable = null;
        notificationManager.showDownloadError(errorType, resourceId, itemId, thumbnailBitmap, true);
    }

    void onInsufficientStorage(String resourceId, long itemId) {
        // Sends the storage message, then takes the immediate-notification path, since this type
        // is not a network error.
        sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_INSUFFICIENT_STORAGE, resourceId, itemId);
        onDownloadError(DownloadNotificationManager.ErrorType.INSUFFICIENT_STORAGE, resourceId, itemId);
    }

    void onReady() {
        // -1 marks that no item is current. After this, no later cancel matches as the in-progress
        // item.
        downloadStatus = BaseDownloadManager.DownloadStatus.READY;
        setCurrentDownloadingItemId(-1);
    }

    void onPaused(String resourceId) {
        // Every active item of the resource receives PAUSED, not only the current one.
        Logger2.debug(TAG, "onPaused");
        downloadStatus = BaseDownloadManager.DownloadStatus.PAUSED;
        getActiveDownloadsUseCase.getActiveDownloads(resourceId).forEach(downloadInfo -> sendPausedMessage(downloadInfo));
    }

    private void sendPausedMessage(ContentDownloadInfo downloadInfo) {
    sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_PAUSED, downloadInfo);
    }

    private void sendStartedMessage(ContentDownloadInfo downloadInfo) {
        sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_STARTED, downloadInfo);
    }

    /**
     * Uses the static factory with the full record. The overload below uses the injected factory
     * with ids only, for items that may not have a loaded record.
     */
    void sendMessage(BaseDownloadMessage.Type type, ContentDownloadInfo downloadInfo) {
        Logger2.debug(TAG, "sendMessage - " + "type: " + type);
        BaseDownloadMessage message = DownloadMessageFactory.createMessage(type, downloadInfo);
        messageBus.sendMessage(message);
    }

    private void sendMessage(BaseDownloadMessage.Type type, String resourceId, long itemId) {
        Logger2.debug(TAG, "sendMessage - " + "type: " + type);
        BaseDownloadMessage message = messageFactory.createResourceMessage(type, resourceId, itemId);
        messageBus.sendMessage(message);
    }

    /**
     * Built directly, because progress messages carry progress and sizes in addition to the
     * record.
     */
    private void sendMessage(BaseDownloadMessage.Type type, int progress, long totalBytes, long downloadedBytes, ContentDownloadInfo downloadInfo) {
        Logger2.debug(TAG, "sendMessage - " + "type: " + type);
        BaseDownloadMessage message = new DownloadMessage();
        message.setType(type);
        message.setContentInfo(downloadInfo);
        message.setProgress(progress);
        message.setTotalSize(totalBytes);
        message.setDownloadedSize(downloadedBytes);
        messageBus.sendMessage(message);
    }

    private boolean isActive() {
        // Only mResourceId is checked, so items of other resources do not keep the service alive.
        return (getActiveDownloadsUseCase.getActiveDownloads(mResourceId).size() > 0);
    }

    /**
     * Handles notification actions and system broadcasts that the receiver controller decodes from
     * intents.
     */
    DownloadEventListener serviceCallback = new DownloadEventListener() {
        @Override
        public void onCancelDownload(String resourceId, long itemId) {
            Logger2.debug(TAG, "onCancelDownload");
            ContentDownloadInfo downloadInfo = getDownloadInfoUseCase.get(resourceId, itemId);
            if (downloadInfo != null) {
                cancelDownload(downloadInfo);
            }
        }

        @Override
        public void onContinueDownload(String resourceId, long itemId) {
            Logger2.debug(TAG, "onContinueDownload");
            ContentDownloadInfo downloadInfo = getDownloadInfoUseCase.get(resourceId, itemId);
            if (downloadInfo != null) {
                downloadInfo.setCanUseMobileData(true);
                startDownload(downloadInfo);
            }
        }

        @Override
        public void onRetryDownload(String resourceId, long itemId) {
            Logger2.debug(TAG, "onRetryDownload");
            ContentDownloadInfo downloadInfo = getDownloadInfoUseCase.get(resourceId, itemId);
            if (downloadInfo != null) {
                startDownload(downloadInfo);
            }
        }

        @Override
        public void onCancelAllDownloads(String resourceId) {
            Logger2.debug(TAG, "onCancelAllDownloads");
            try {
                List<ContentDownloadInfo> downloadInfoList = getActiveDownloadsUseCase.getActiveDownloads(resourceId);
                for (ContentDownloadInfo downloadInfo : downloadInfoList) {
                    cancelDownload(downloadInfo);
                }
            } catch (NullPointerException e) {
                Logger2.error(TAG, "NullPointerException is occurred");
            }
        }

        @Override
        public void onPlayVideo(String resourceId, int notifyId, String groupKey, boolean mustPlay) {
            Logger2.debug(TAG, "onPlayVideo");

            if (mustPlay) {
                notificationManager.cleanNotificationForVideoPlay(groupKey, notifyId);
            }
            videoHelper.playVideo(resourceId, true);
        }

        @Override
        public void onConnectivityChanged() {
            Logger2.debug(TAG, "onNetworkChanged");
            if (ConnectivityUtil.isConnected(contextHolder.mContext) && downloadStatus == BaseDownloadManager.DownloadStatus.PAUSED) {
                Logger2.debug(TAG, "connected to the network");
                if (ConnectivityUtil.isWifiConnected(contextHolder.mContext)) {
                    Logger2.debug(TAG, "connected to a WiFi network");
                    onResumedWithWiFiNetwork();
                }

                if (!downloadNext(mResourceId)) {
                    stop();
                }
            }
        }

        private void onResumedWithWiFiNetwork() {
            // Resets the resource's mobile-data option in the queue holder and sends STARTED for
            // every active item.
            Logger2.debug(TAG, "onResumedWithWiFiNetwork");
            cancelErrorNotifyWithDelay();
            downloadQueueHolder.resetMobileDataUsedOption(mResourceId);
            getActiveDownloadsUseCase.getActiveDownloads(mResourceId).forEach(downloadInfo -> sendStartedMessage(downloadInfo));
        }
    };
}
