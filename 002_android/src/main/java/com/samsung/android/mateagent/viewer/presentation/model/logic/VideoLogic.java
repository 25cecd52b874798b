/*
 * Tracks one video item's download state and playback for data binding. updateDownloadStatus reads
 * the stored download record and the local file entry, then passes sizes to handleDownloadCheck.
 * handleDownloadCheck compares the remote size with the local size and sets the status to
 * downloaded, downloading with a percentage, or needing download. It reports the outcome through a
 * DownloadCallback and stores a record when none exists. The status, progress and duration setters
 * notify observers, and reaching DOWNLOADED also reads the video duration from the local file.
 * play uses local playback for a downloaded item and otherwise fetches a streaming URL.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import androidx.databinding.BaseObservable;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.viewer.data.ContentsServiceInfo;
import com.samsung.android.mateagent.viewer.data.store.ContentUrlCallback;
import com.samsung.android.mateagent.viewer.data.store.FileInfoCallback;
import com.samsung.android.mateagent.viewer.domain.usecase.AddDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentFileInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentUrlUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetLocalContentInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.domain.model.FileEntry;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.StorageUtils;
import com.samsung.android.mateagent.viewer.support.VideoHelper;

public final class VideoLogic extends BaseObservable implements BaseVideoLogic {
    /**
     * Starts as DOWNLOAD_NEEDED; the is-methods compare against it, and among the shown methods
     * only setStatus changes it after construction.
     */
    public Status status;
    public int downloadProgress;
    /**
     * Text from VideoHelper for the local file, set when the download completes and cleared to an
     * empty string on cancel.
     */
    public String duration;
    VideoHelper videoHelper;
    ContentsServiceInfo contentsServiceInfo;
    GetContentFileInfoUseCase getContentFileInfoUseCase;
    Content content;
    private DownloadStateHolder downloadStateHolder;
    private GetContentUrlUseCase getContentUrlUseCase;
    private GetLocalContentInfoUseCase getLocalContentInfoUseCase;
    private GetDownloadInfoUseCase getDownloadInfoUseCase;
    private AddDownloadUseCase addDownloadUseCase;
    private LogUtil mLogUtil;

    public VideoLogic(
            Content content,
            LogUtil logUtil,
            VideoHelper videoHelper,
            DownloadStateHolder downloadStateHolder,
            ContentsServiceInfo contentsServiceInfo,
            GetContentUrlUseCase getContentUrlUseCase,
            GetLocalContentInfoUseCase getLocalContentInfoUseCase,
            GetContentFileInfoUseCase getContentFileInfoUseCase,
            GetDownloadInfoUseCase getDownloadInfoUseCase,
            AddDownloadUseCase addDownloadUseCase) {
        this.status = Status.DOWNLOAD_NEEDED;
        this.content = content;
        this.mLogUtil = logUtil;
        this.videoHelper = videoHelper;
        this.downloadStateHolder = downloadStateHolder;
        this.contentsServiceInfo = contentsServiceInfo;
        this.getContentUrlUseCase = getContentUrlUseCase;
        this.getLocalContentInfoUseCase = getLocalContentInfoUseCase;
        this.getContentFileInfoUseCase = getContentFileInfoUseCase;
        this.getDownloadInfoUseCase = getDownloadInfoUseCase;
        this.addDownloadUseCase = addDownloadUseCase;
    }

    private void setDuration(String duration) {
        Logger2.logVerbose("VideoLogic", "setDuration: " + duration);
        this.duration = duration;
        notifyPropertyChanged(14);
    }

    @Override
    public void setDownloadProgress(int progress) {
        Logger2.logVerbose("VideoLogic", "setDownloadProgress: " + progress);
        downloadProgress = progress;
        notifyPropertyChanged(11);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void setStatus(Status status) {
        Logger2.logVerbose("VideoLogic", "setStatus: " + status);
        this.status = status;
        // A status change notifies two property ids, 29 and 12, so views bound to either one are
        // refreshed.
        notifyPropertyChanged(29);
        notifyPropertyChanged(12);
    }

    @Override
    public void updateDownloadStatus(DownloadCallback callback) {
        Logger2.logVerbose("VideoLogic", "updateDownloadStatus: " + content.getItemId());
        // A stored record, when present, decides the first branches; without one, the result rests
        // on the local file and remote size checks below.
        ContentDownloadInfo info = getDownloadInfoUseCase.get(content.getResourceId(), content.getItemId());
        if (info != null) {
            Logger2.logVerbose("VideoLogic", "updateDownloadStatus - contentDownloadInfo.getFileSize(): " + info.getFileSize()
                    + ", contentDownloadInfo.isCompleted(): " + info.isCompleted());

            // While a download is already running, the check returns without calling the callback
            // at all.
            if (status == Status.DOWNLOADING) {
                return;
            }

            // A record with zero file size counts as a download in progress: the status becomes
            // DOWNLOADING, progress keeps its old value because both sizes passed are 0, and the
            // progress is reported.
            if (info.getFileSize() == 0) {
                setDownloadResuming(0, 0);
                callback.onDownloadProgress(getDownloadInfo());
                return;
            }
        }

        // Local file info arrives asynchronously, and the record read above is captured for use
        // inside the callback.
        getLocalContentInfoUseCase.load(contentsServiceInfo.mServiceIcon,
                content.getResourceId(), content.getItemId(),
                content.getItemType(),
                new FileInfoCallback() {
                    @Override
                    public void onFileInfo(FileEntry fileEntry) {
                        // With a record, the record's file size serves as the remote size that is
                        // compared against the local size.
                        if (info != null) {
                            handleDownloadCheck(info.getFileSize(), fileEntry.mFileSize, info, callback);
                        } else if (fileEntry.mFileSize > 0) {
                            // Without a record but with local bytes, a timestamp of zero or less
                            // triggers a remote file-info lookup whose size is compared; otherwise
                            // the timestamp value itself is passed as the remote size.
                            if (content.getTimestamp() <= 0) {
                                getContentFileInfoUseCase.load(contentsServiceInfo.mServiceIcon,
                                        content.getResourceId(), content.getItemId(),
                                        content.getItemType(),
                                        new FileInfoCallback() {
                                            @Override
                                            public void onFileInfo(FileEntry remoteFileEntry) {
                                                handleDownloadCheck(remoteFileEntry.mFileSize,
                                                        fileEntry.mFileSize,
                                                        getDownloadInfo(),
                                                        callback);
                                            }
                                        });
                            } else {
                                handleDownloadCheck(content.getTimestamp(),
                                        fileEntry.mFileSize,
                                        getDownloadInfo(),
                                        callback);
                            }
                        } else {
                            // With no record and no local bytes, the item is reset to needing
                            // download and reported as cancelled.
                            onCanceled();
                            getDownloadInfo();
                            callback.onDownloadCancelled();
                        }
                    }
                });
    }

    /**
     * Equal sizes mean the file is complete, so the status becomes DOWNLOADED. Completion is
     * reported unless the record was already complete and the status was already DOWNLOADED, so
     * repeated checks of a finished file stay silent. When the sizes differ, a completed record
     * resets the item to needing download. An incomplete one resumes with its percentage and adds
     * a record if none is stored.
     */
    void handleDownloadCheck(long remoteSize, long localSize, ContentDownloadInfo info, DownloadCallback callback) {
        if (remoteSize == localSize) {
            // Captured before setDownloadCompleted overwrites status, because the silent case
            // depends on the previous value.
            Status oldStatus = status;
            setDownloadCompleted();

            if (info.isCompleted()) {
                if (oldStatus != Status.DOWNLOADED) {
                    callback.onDownloadCompleted();
                }
            } else {
                // The passed record is marked complete, and it is added to the store only when no
                // record exists for its ids.
                info.setCompleted(true);
                if (getDownloadInfoUseCase.get(info.getResourceId(), info.getItemId()) == null) {
                    addDownloadUseCase.add(info);
                }
                callback.onDownloadCompleted();
            }
        } else if (info.isCompleted()) {
            onCanceled();
            getDownloadInfo();
            callback.onDownloadCancelled();
        } else if (!info.isCompleted()) {
            setDownloadResuming(remoteSize, localSize);
            ContentDownloadInfo downloadInfo = getDownloadInfo();
            callback.onDownloadProgress(downloadInfo);
            if (getDownloadInfoUseCase.get(downloadInfo.getResourceId(), downloadInfo.getItemId()) == null) {
                addDownloadUseCase.add(downloadInfo);
            }
        }
    }

    private void setDownloadResuming(long remoteSize, long localSize) {
        Logger2.logVerbose("VideoLogic", "setDownloadResuming : " + content.getItemId());
        if (remoteSize > 0 && localSize > 0) {
            // Percentage of local over remote, truncated by the int cast: 250 of 1000 bytes gives
            // 25, and 1 of 3 gives 33. When either size is zero or less, progress keeps its old
            // value.
            setDownloadProgress((int) ((double) localSize / remoteSize * 100));
        }
        setStatus(Status.DOWNLOADING);
    }

    private void updateMediaInfo(String filePath) {
        Logger2.logVerbose("VideoLogic", "updateMediaInfo");
        setDuration(videoHelper.getVideoDuration(filePath));
    }

    @Override
    public boolean isDownloaded() {
        return status == Status.DOWNLOADED;
    }

    @Override
    public boolean isDownloadNeeded() {
        return status == Status.DOWNLOAD_NEEDED;
    }

    @Override
    public boolean isDownloading() {
        return status == Status.DOWNLOADING;
    }

    @Override
    public boolean isDownloadPaused() {
        return status == Status.DOWNLOAD_PAUSED;
    }

    /**
     * Builds a new record on each call from the content's ids, type and timestamp; the thumbnail
     * URL comes from the content's logic and stays empty when there is none.
     */
    @Override
    public ContentDownloadInfo getDownloadInfo() {
        Logger2.logVerbose("VideoLogic", "getDownloadInfo");
        String thumnailUrl = "";
        if (content.getLogic() != null) {
            thumnailUrl = content.getLogic().getThumbnailUrl();
        }
        return new ContentDownloadInfo(content.getResourceId(),
                content.getItemId(),
                content.getItemType(),
                "",
                thumnailUrl,
                content.getTimestamp());
    }

    @Override
    public PlayType play() {
        Logger2.logVerbose("VideoLogic", "play - mParent.getItemId(): " + content.getItemId());
        // Downloaded items play from the local file entry's name. Other items fetch a URL and
        // return STREAMING at once, before that URL is ready, and a timeout or error of the fetch
        // starts nothing.
        if (isDownloaded()) {
            Logger2.logVerbose("VideoLogic", "play downloaded video.");
            FileEntry info = getFileEntry();
            videoHelper.playVideo(info.name, true);
            return PlayType.LOCAL;
        } else {
            Logger2.logVerbose("VideoLogic", "play streaming video.");
            getContentUrlUseCase.load(
                    content.getResourceId(),
                    content.getItemId(),
                    new ContentUrlCallback() {
                        @Override
                        public void onUrlReady(String url) {
                            videoHelper.playVideo(url, false);
                        }

                        @Override
                        public void onTimeout() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
            return PlayType.STREAMING;
        }
    }

    @Override
    public void setDownloadCompleted() {
        Logger2.logVerbose("VideoLogic", "setDownloadCompleted: " + content.getItemId());
        // The status is set first, then the duration is read from the local file named by the file
        // entry.
        setStatus(Status.DOWNLOADED);
        FileEntry info = getFileEntry();
        updateMediaInfo(info.name);
    }

    @Override
    public void onCanceled() {
        Logger2.logVerbose("VideoLogic", "onCanceled: " + content.getItemId());
        // Status, progress and duration are reset together, so no value from the earlier download
        // stays visible.
        setStatus(Status.DOWNLOAD_NEEDED);
        setDownloadProgress(0);
        setDuration("");
    }

    private FileEntry getFileEntry() {
        // Returns the local file entry for this content directly, looked up by the service icon,
        // ids and item type.
        return getLocalContentInfoUseCase.get(contentsServiceInfo.mServiceIcon,
                content.getResourceId(), content.getItemId(),
                content.getItemType());
    }

    @Override
    public void releaseVideo() {
        FileEntry fileEntry = getFileEntry();
        // The file is deleted only when the entry reports bytes, but the media scan runs on the
        // entry's name in every case.
        if (fileEntry.mFileSize > 0) {
            StorageUtils.deleteFile(fileEntry.name);
        }
        videoHelper.scanMediaFile(fileEntry.name);
    }
}
