package com.samsung.android.mateagent.viewer.download;

import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.mateagent.util.handler.MainHandler;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.domain.usecase.AddDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetActiveDownloadsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadingCountUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetNextDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.LoadDownloadQueueUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.RemoveDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.RemoveOlderDownloadsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.ResetMobileDataOptionsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.SaveDownloadQueueUseCase;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverController;
import com.samsung.android.mateagent.viewer.download.message.BaseDownloadMessage;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessage;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageFactory;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessenger;
import com.samsung.android.mateagent.viewer.download.notification.DownloadNotificationManager;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.StorageUtils;
import com.samsung.android.mateagent.viewer.support.VideoHelper;
import com.samsung.android.mateagent.viewer.util.AccessoryManager;
import com.samsung.android.mateagent.viewer.util.NsdServiceManager;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sdk.friends.fsl.FsAccessory;

import java.util.ArrayList;

/**
 * Download manager that works from the stored queue alone: every queued item is fetched, one at a
 * time, from the URL it was queued with, without the URL and thumbnail lookups DownloadManagerImpl
 * makes. The queue is read when the service is created and written back when the session ends.
 * Commands come from the messenger and from the notification actions; the session ends with its
 * accessory, with its service, or when nothing is left to download.
 */
public final class DownloadManager implements BaseDownloadManager {
    private static final String TAG = "DownloadManager";

    private DownloadService downloadService;
    private final DownloadMessenger messageBus;
    private final DownloadReceiverController receiverController;
    private final MainHandler mainHandler;
    private final LogUtil mLogUtil;
    private final DownloadNotificationManager notificationManager;
    private final DownloadStateHolder downloadStateHolder;
    private final AccessoryManager accessoryManager;
    private final NsdServiceManager nsdServiceManager;
    private final VideoDownloadManager videoDownloadManager;
    private final DownloadMessageFactory messageFactory;
    private final AddDownloadUseCase addDownloadInfoUseCase;
    private final GetNextDownloadUseCase getNextDownloadUseCase;
    private final GetDownloadInfoUseCase getDownloadInfoUseCase;
    private final RemoveDownloadUseCase removeDownloadInfoUseCase;
    private final RemoveOlderDownloadsUseCase removeOlderDownloadsUseCase;
    private final GetDownloadingCountUseCase getDownloadingCountUseCase;
    private final GetActiveDownloadsUseCase getActiveDownloadsUseCase;
    private final ResetMobileDataOptionsUseCase resetMobileDataOptionsUseCase;
    private final LoadDownloadQueueUseCase loadDownloadQueueUseCase;
    private final SaveDownloadQueueUseCase saveDownloadQueueUseCase;

    private int mServiceId;
    private String serialNumber;
    private String mResourceId;
    private long currentItemId = -1;
    private int completedCount;
    private boolean serviceStarted;
    private BaseDownloadManager.DownloadStatus downloadStatus = BaseDownloadManager.DownloadStatus.READY;

    DownloadManager(DownloadService downloadService,
                    DownloadMessenger messageBus,
                    DownloadReceiverController receiverController,
                    MainHandler mainHandler,
                    LogUtil logUtil,
                    DownloadNotificationManager notificationManager,
                    DownloadStateHolder downloadStateHolder,
                    AccessoryManager accessoryManager,
                    NsdServiceManager nsdServiceManager,
                    VideoDownloadManager videoDownloadManager,
                    DownloadMessageFactory messageFactory,
                    AddDownloadUseCase addDownloadInfoUseCase,
                    GetNextDownloadUseCase getNextDownloadUseCase,
                    GetDownloadInfoUseCase getDownloadInfoUseCase,
                    RemoveDownloadUseCase removeDownloadInfoUseCase,
                    RemoveOlderDownloadsUseCase removeOlderDownloadsUseCase,
                    GetDownloadingCountUseCase getDownloadingCountUseCase,
                    GetActiveDownloadsUseCase getActiveDownloadsUseCase,
                    ResetMobileDataOptionsUseCase resetMobileDataOptionsUseCase,
                    LoadDownloadQueueUseCase loadDownloadQueueUseCase,
                    SaveDownloadQueueUseCase saveDownloadQueueUseCase) {
        this.downloadService = downloadService;
        this.messageBus = messageBus;
        this.receiverController = receiverController;
        this.mainHandler = mainHandler;
        this.mLogUtil = logUtil;
        this.notificationManager = notificationManager;
        this.downloadStateHolder = downloadStateHolder;
        this.accessoryManager = accessoryManager;
        this.nsdServiceManager = nsdServiceManager;
        this.videoDownloadManager = videoDownloadManager;
        this.messageFactory = messageFactory;
        this.addDownloadInfoUseCase = addDownloadInfoUseCase;
        this.getNextDownloadUseCase = getNextDownloadUseCase;
        this.getDownloadInfoUseCase = getDownloadInfoUseCase;
        this.removeDownloadInfoUseCase = removeDownloadInfoUseCase;
        this.removeOlderDownloadsUseCase = removeOlderDownloadsUseCase;
        this.getDownloadingCountUseCase = getDownloadingCountUseCase;
        this.getActiveDownloadsUseCase = getActiveDownloadsUseCase;
        this.resetMobileDataOptionsUseCase = resetMobileDataOptionsUseCase;
        this.loadDownloadQueueUseCase = loadDownloadQueueUseCase;
        this.saveDownloadQueueUseCase = saveDownloadQueueUseCase;
    }

    @Override
    public void onCreate() {
        Logger2.debug(TAG, "onCreate");
        loadDownloadQueueUseCase.load();
        messageBus.register(this::handleMessage);
        receiverController.register(commandListener);
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy");
        videoDownloadManager.stopTask();
        messageBus.unregister();
        receiverController.unregister();
        notificationManager.cancelNotification();
        mainHandler.destroy();
        saveDownloadQueueUseCase.save();
        downloadService = null;
    }

    @Override
    public IBinder getBinder() {
        return messageBus.getBinder();
    }

    @Override
    public void unbindService() {
        if (!isActive()) {
            stop();
        }
    }

    @Override
    public void handleCommand(Intent intent) {
        if (receiverController.handleIntent(intent) && !isActive()) {
            stop();
        }
    }

    @Override
    public void onAccessoryStateChanged(FsAccessory accessory) {
        if (accessoryManager.isDetached(accessory)) {
            stop();
        }
    }

    @Override
    public void updateStatus(ArrayList<String> list, ArrayList<String> aliases) {
        nsdServiceManager.update(list, aliases);
        if (nsdServiceManager.isRemoved(serialNumber, mResourceId)) {
            stop();
        }
    }

    private void handleMessage(DownloadMessage message) {
        Logger2.debug(TAG, "handleMessage - " + message);
        ContentDownloadInfo info = message.contentInfo;
        switch (message.type) {
            case MSG_DOWNLOAD_START:
                // The latest request decides which accessory and resource the session follows.
                mServiceId = message.mServiceId;
                serialNumber = message.mSerialNumber;
                mResourceId = info.getResourceId();
                accessoryManager.follow(mServiceId, serialNumber);
                notificationManager.init(mServiceId, serialNumber);
                queue(info);
                sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_ACCEPTED, info);
                if (downloadStatus != BaseDownloadManager.DownloadStatus.DOWNLOADING) {
                    downloadNext();
                }
                break;
            case MSG_DOWNLOAD_CANCELED:
                ContentDownloadInfo stored = getDownloadInfoUseCase.get(info.getResourceId(), info.getItemId());
                if (stored != null) {
                    cancel(stored);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new item is added; a stored one is put back with the mobile-data choice of the request and,
     * when it was completed, as not completed, so it is downloaded again.
     */
    private void queue(ContentDownloadInfo info) {
        ContentDownloadInfo stored = getDownloadInfoUseCase.get(info.getResourceId(), info.getItemId());
        if (stored != null) {
            removeDownloadInfoUseCase.remove(stored);
            stored.setCompleted(false);
            stored.setCanUseMobileData(info.canUseMobileData());
            addDownloadInfoUseCase.add(stored);
        } else {
            addDownloadInfoUseCase.add(info);
        }
    }

    private boolean downloadNext() {
        ContentDownloadInfo next = getNextDownloadUseCase.getNext(mResourceId);
        if (next == null) {
            return false;
        }
        start(next);
        return true;
    }

    private void start(ContentDownloadInfo info) {
        Logger2.debug(TAG, "start: " + info.getItemId());
        currentItemId = info.getItemId();
        if (!StorageUtils.hasEnoughSpace(info.getFileSize())) {
            downloadStatus = BaseDownloadManager.DownloadStatus.PAUSED;
            sendResourceMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_INSUFFICIENT_STORAGE, info);
            notificationManager.showDownloadError(DownloadNotificationManager.ErrorType.INSUFFICIENT_STORAGE,
                    info.getResourceId(), info.getItemId(), null, true);
        } else if (ConnectivityUtil.isMobileConnected(downloadService) && !info.canUseMobileData()) {
            // On mobile data the user is asked first; the continue action starts the item again.
            pause();
            notificationManager.showMobileDataWarning(info);
            sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_MOBILE_DATA_CONFIRMATION, info);
        } else {
            downloadStatus = BaseDownloadManager.DownloadStatus.DOWNLOADING;
            notificationManager.showDownloading(info);
            sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_STARTED, info);
            videoDownloadManager.startVideoDownload(info, StorageUtils.getDownloadBasePath("", info.getItemType()), videoListener);
        }
        if (!serviceStarted) {
            downloadService.start(1, notificationManager.mBuilder.build());
            serviceStarted = true;
        } else {
            notificationManager.showNotification();
        }
    }

    private void pause() {
        downloadStatus = BaseDownloadManager.DownloadStatus.PAUSED;
        getActiveDownloadsUseCase.getActiveDownloads(mResourceId).forEach(
                active -> sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_PAUSED, active));
    }

    /**
     * A completed item keeps its file; any other item leaves the queue and its partial file is
     * deleted. Cancelling the current item goes on with the next one.
     */
    private void cancel(ContentDownloadInfo info) {
        if (info.isCompleted()) {
            return;
        }
        removeDownloadInfoUseCase.remove(info);
        sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_CANCELED, info);
        if (currentItemId == info.getItemId()) {
            videoDownloadManager.cancelIfCurrent(info, true);
            downloadStatus = BaseDownloadManager.DownloadStatus.READY;
            if (!downloadNext()) {
                stop();
            }
        }
        StorageUtils.deleteFile(getFilePath(info));
    }

    private void stop() {
        Logger2.debug(TAG, "stop");
        downloadStatus = BaseDownloadManager.DownloadStatus.READY;
        currentItemId = -1;
        serviceStarted = false;
        completedCount = 0;
        videoDownloadManager.stopTask();
        notificationManager.cancelNotification();
        saveDownloadQueueUseCase.save();
        if (downloadService != null) {
            downloadService.stop();
        }
    }

    private boolean isActive() {
        return mResourceId != null && getDownloadingCountUseCase.getDownloadingCount(mResourceId) > 0;
    }

    private static String getFilePath(ContentDownloadInfo info) {
        return DownloadStateHolder.buildFilePath("", info.getResourceId(), info.getItemId(), info.getItemType());
    }

    private void sendMessage(BaseDownloadMessage.Type type, ContentDownloadInfo info) {
        messageBus.sendMessage(DownloadMessageFactory.createMessage(type, info));
    }

    private void sendResourceMessage(BaseDownloadMessage.Type type, ContentDownloadInfo info) {
        messageBus.sendMessage(messageFactory.createResourceMessage(type, info.getResourceId(), info.getItemId()));
    }

    private final DownloadEventListener videoListener = new DownloadEventListener() {
        @Override
        public void onEventProgress(ProgressInfo progress) {
            ContentDownloadInfo info = getDownloadInfoUseCase.get(progress.resourceId, progress.itemId);
            if (info == null) {
                return;
            }
            // The total shown counts the items finished in this session too.
            int total = getDownloadingCountUseCase.getDownloadingCount(progress.resourceId) + completedCount;
            notificationManager.updateDownloadProgress(progress.progress, progress.totalBytes, progress.downloadedBytes, total, completedCount);
            BaseDownloadMessage message = DownloadMessageFactory.createMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_PROGRESS, info);
            message.setProgress(progress.progress);
            message.setTotalSize(progress.totalBytes);
            message.setDownloadedSize(progress.downloadedBytes);
            messageBus.sendMessage(message);
        }

        /**
         * Reported when the file has arrived in full.
         */
        @Override
        public void onEventStarted(PendingEvent event) {
            ContentDownloadInfo info = getDownloadInfoUseCase.get(event.resourceId, event.itemId);
            if (info == null) {
                return;
            }
            removeDownloadInfoUseCase.remove(info);
            info.setCompleted(true);
            addDownloadInfoUseCase.add(info);
            completedCount++;
            sendMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_COMPLETED, info);
            if (!downloadNext()) {
                notificationManager.showDownloadComplete(null, completedCount, getFilePath(info));
                stop();
            }
        }

        @Override
        public void onEventFinished(PendingEvent event) {
            ContentDownloadInfo info = getDownloadInfoUseCase.get(event.resourceId, event.itemId);
            if (info == null) {
                return;
            }
            switch (event.status) {
                case 709:
                    // cancelled: cancel() has already taken the item off the queue
                    break;
                case 708:
                    downloadStatus = BaseDownloadManager.DownloadStatus.PAUSED;
                    sendResourceMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_INSUFFICIENT_STORAGE, info);
                    notificationManager.showDownloadError(DownloadNotificationManager.ErrorType.INSUFFICIENT_STORAGE,
                            event.resourceId, event.itemId, null, true);
                    break;
                case 0:
                    pause();
                    notificationManager.showDownloadError(DownloadNotificationManager.ErrorType.NETWORK_ERROR,
                            event.resourceId, event.itemId, null, true);
                    break;
                default:
                    pause();
                    sendResourceMessage(BaseDownloadMessage.Type.MSG_DOWNLOAD_TIMED_OUT, info);
                    notificationManager.showDownloadError(DownloadNotificationManager.ErrorType.TIME_OUT,
                            event.resourceId, event.itemId, null, true);
                    break;
            }
        }
    };

    private final com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadEventListener commandListener =
            new com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadEventListener() {
        @Override
        public void onPlayVideo(String filePath, int notificationId, String notificationTag, boolean clearNotification) {
            if (clearNotification) {
                notificationManager.cleanNotificationForVideoPlay(notificationTag, notificationId);
            }
            new VideoHelper(downloadService).playVideo(filePath, true);
        }

        @Override
        public void onCancelAllDownloads(String resourceId) {
            getActiveDownloadsUseCase.getActiveDownloads(resourceId).forEach(active -> cancel(active));
        }

        @Override
        public void onCancelDownload(String resourceId, long itemId) {
            ContentDownloadInfo info = getDownloadInfoUseCase.get(resourceId, itemId);
            if (info != null) {
                cancel(info);
            }
        }

        @Override
        public void onContinueDownload(String resourceId, long itemId) {
            ContentDownloadInfo info = getDownloadInfoUseCase.get(resourceId, itemId);
            if (info != null) {
                // the user agreed to mobile data for this item
                removeDownloadInfoUseCase.remove(info);
                info.setCanUseMobileData(true);
                addDownloadInfoUseCase.add(info);
                start(info);
            }
        }

        @Override
        public void onRetryDownload(String resourceId, long itemId) {
            ContentDownloadInfo info = getDownloadInfoUseCase.get(resourceId, itemId);
            if (info != null) {
                start(info);
            }
        }

        /**
         * A paused session goes on once a network is back; on Wi-Fi the mobile-data choices of the
         * resource are withdrawn, so a later drop to mobile data asks again.
         */
        @Override
        public void onConnectivityChanged() {
            if (downloadStatus != BaseDownloadManager.DownloadStatus.PAUSED || !ConnectivityUtil.isConnected(downloadService)) {
                return;
            }
            if (ConnectivityUtil.isWifiConnected(downloadService)) {
                resetMobileDataOptionsUseCase.reset(mResourceId);
            }
            if (!downloadNext()) {
                stop();
            }
        }
    };
}
