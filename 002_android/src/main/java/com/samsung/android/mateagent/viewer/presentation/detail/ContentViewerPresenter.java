/*
 * Drives the content viewer screen: it tracks the selected pager position and the Content shown
 * there, reacts to activity lifecycle and network changes, and carries out fast-menu and
 * video-clip commands. createAdapter builds the pager adapter, which calls back into this class
 * for connection checks and for playing or cancelling clips; the presenter in turn reads the
 * adapter's PhotoView map to save the displayed bitmap. Download service events reach
 * downloadListener once start() attaches it, and mostly refresh the options menu or close popups.
 * A saved image can be handed to SetWallpaperHandler, which opens a wallpaper activity for it.
 * createAdapter must run before resume, destroy or the fast menu use the adapter.
 */
package com.samsung.android.mateagent.viewer.presentation.detail;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.viewer.support.ItemTypeUtils;
import com.samsung.android.mateagent.viewer.support.StorageUtils;
import com.samsung.android.mateagent.viewer.data.ContentRepository;
import com.samsung.android.mateagent.viewer.domain.usecase.ContentTracker;
import com.samsung.android.mateagent.viewer.domain.usecase.DomainManager;
import com.samsung.android.mateagent.viewer.download.DownloadServiceConnection;
import com.samsung.android.mateagent.viewer.presentation.BaseContentPresenter;
import com.samsung.android.mateagent.viewer.presentation.ImageDownloadTask;
import com.samsung.android.mateagent.viewer.presentation.core.CommandDispatcher;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.mateagent.viewer.presentation.widgets.photoview.PhotoView;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

public final class ContentViewerPresenter extends BaseContentPresenter {
    private final int downloadStateDownloading;
    private final int downloadStateIdle;
    /**
     * The pager position now shown; onPageSelected2 changes it, and it picks both currentContent
     * and the PhotoView used for saving.
     */
    int selectedIndex;
    ContentViewerActivity activity2;
    ContentViewerAdapter adapter;
    private Logger mLogUtil;
    /**
     * Written only by updateCurrentContent2; it stays null if the repository was empty when that
     * first ran.
     */
    Content currentContent;
    private ImageDownloadTask imageSaveTask;
    private SetWallpaperHandler handler;
    /**
     * Set when the network drops; the next resume or a successful retry clears it and rebuilds the
     * pages.
     */
    private boolean needsRefresh;
    private ContentTracker contentTracker;
    private DownloadServiceConnection.EventListener downloadListener;

    ContentViewerPresenter(ContentViewerActivity viewerActivity, int selectedItemIndex) {
        super(viewerActivity);
        this.mLogUtil = new Logger();
        this.downloadStateDownloading = 1;
        this.downloadStateIdle = 2;
        // Built here but attached to downloadConnection only in start(), so no events arrive
        // before that.
        this.downloadListener = new DownloadServiceConnection.EventListener() {
            @Override
            public final void onProgress(long itemId, int progress, long downloadedSize, long totalSize) {
                Logger.d("ContentViewerPresenter", "onProgressUpdated - itemId: " + itemId + ", progress: " + progress + ", downloadedSize: " + downloadedSize + ", totalSize: " + totalSize);
            }

            @Override
            public final void onCompleted(long itemId) {
                Logger.d("ContentViewerPresenter", "onCompleted - itemId: " + itemId);
                activity2.invalidateOptionsMenu();
            }

            @Override
            public final void onCanceled(long itemId) {
                Logger.d("ContentViewerPresenter", "onCanceled - itemId: " + itemId);
                activity2.hideDownloadAlertPopup(itemId);
                activity2.invalidateOptionsMenu();
            }

            @Override
            public final void onAccepted(long itemId) {
                Logger.d("ContentViewerPresenter", "onAccepted - itemId: " + itemId);
                activity2.invalidateOptionsMenu();
            }

            @Override
            public final void onPaused(long itemId) {
                Logger.d("ContentViewerPresenter", "onPaused - itemId: " + itemId);
                activity2.hideDownloadAlertPopup(itemId);
            }

            @Override
            public final void onStarted(long itemId) {
                Logger.d("ContentViewerPresenter", "onStarted - itemId: " + itemId);
                activity2.hideDownloadAlertPopup(itemId);
            }

            @Override
            public final void onMobileDataConfirmation(long itemId) {
                Logger.d("ContentViewerPresenter", "onMobileDataConfirmation - itemId: " + itemId);
                // The event is dropped when the item has left the repository or the activity is
                // not active; otherwise the connection check runs, its result unused, and the
                // download is asked to resume.
                if(ContentRepository.getInstance().findItem(itemId) == null) return;
                if(!activity2.isActive()) return;
                checkConnectionStatus();
                requestResuming(itemId);
            }

            @Override
            public final void onInsufficientStorage(long itemId) {
                Logger.d("ContentViewerPresenter", "onInsufficientStorage - itemId: " + itemId);
                activity2.hideDownloadAlertPopup(itemId);
                activity2.showRetryableInsufficientStoragePopup(itemId);
            }

            @Override
            public final void onTimedOut(long itemId) {
                Logger.d("ContentViewerPresenter", "onDownloadTimedOut - itemId: " + itemId);
                activity2.hideDownloadAlertPopup(itemId);
                activity2.showRetryableDownloadTimedOutPopup(itemId);
            }
        };
        Logger.d("ContentViewerPresenter", "ContentViewerPresenter - selectedItemIndex: " + selectedItemIndex);
        this.activity2 = viewerActivity;
        this.selectedIndex = selectedItemIndex;
        // The tracker is told the item id of every item that becomes current.
        this.contentTracker = DomainManager.getInstance().setDisplayItemUseCase;
        // Picks the initial item right away, so currentContent is set before start() when the
        // repository already has items.
        this.updateCurrentContent2();
    }

    @Override
    public final void start() {
        super.start();
        Logger.d("ContentViewerPresenter", "start()");
        this.downloadConnection.setEventListener(downloadListener);
        // The wallpaper handler exists only from start() on; onFastMenuSelected2 attaches this
        // field to the save task.
        this.handler = new SetWallpaperHandler(this);
        this.needsRefresh = false;
    }

    final boolean getDownloadableSmartTipsPref2() {
        // The preference defaults to true, so the tip counts as pending until
        // setDownloadableSmartTipsPref2 stores false; the deletable pair below works the same way.
        boolean value = serviceManager.getBoolean("key_viewer_open_downloadable_video_first_time", true);
        Logger.d("ContentViewerPresenter", "getDownloadableSmartTipsPref(): " + value);
        return value;
    }

    final void setDownloadableSmartTipsPref2() {
        Logger.d("ContentViewerPresenter", "setDownloadableSmartTipsPref()");
        serviceManager.putBoolean("key_viewer_open_downloadable_video_first_time", false);
    }

    final boolean getDeletableSmartTipsPref2() {
        boolean value = serviceManager.getBoolean("key_viewer_open_deletable_video_first_time", true);
        Logger.d("ContentViewerPresenter", "getDeletableSmartTipsPref(): " + value);
        return value;
    }

    final void setDeletableSmartTipsPref2() {
        Logger.d("ContentViewerPresenter", "setDeletableSmartTipsPref()");
        serviceManager.putBoolean("key_viewer_open_deletable_video_first_time", false);
    }

    @Override
    public final void onActivityResumed2() {
        super.onActivityResumed2();
        Logger.log("ContentViewerPresenter", "onActivityResumed");
        // The checks run in order and each one ends the method: missing account, then legal
        // agreement, then whether the current content can resume.
        if (!EnfAccount.hasAnyAccount()) {
            this.viewerHelper.handleInvalidDuid(0);
            return;
        }
        LegalAgreement.getInstance();
        // The viewer closes only when the agreement is missing and no new legal version is
        // flagged; with a new version flagged it stays open without agreement.
        if (!LegalAgreement.isLegalAgreed() && !LegalAgreement.isNewLegalVersion()) {
            activity2.finish();
            return;
        }
        if(this.currentContent != null) {
            Content content = this.currentContent;
            // The viewer closes when its item left the repository, e.g. after the list reloaded.
            if (ContentRepository.getInstance().findItem(content.getItemId()) == null) activity2.finish();
        }
        // Pages are rebuilt after a network loss, so images that could not load are requested
        // again.
        if (this.needsRefresh) {
            this.needsRefresh = false;
            // This call needs a non-null adapter, so createAdapter must have run before any resume
            // that finds needsRefresh set.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void setNoNetwork(boolean noNetwork) {
        super.setNoNetwork(noNetwork);
        activity2.setFocusNoNetworkView(noNetwork);
    }

    @Override
    public final void onActivityDestroyed2() {
        super.onActivityDestroyed2();
        Logger.d("ContentViewerPresenter", "onActivityDestroyed()");
        // Cancelling and detaching the handler keeps a late completion from reaching the wallpaper
        // handler after the screen is gone.
        if(this.imageSaveTask != null) {
            this.imageSaveTask.cancel(true);
            this.imageSaveTask.setOnCompletionHandler(null);
            this.imageSaveTask = null;
        }
        ContentViewerAdapter adapter = this.adapter;
        Logger2.log("ContentViewerAdapter", "destroy");
        // The adapter is read without a null check, so destroy also expects createAdapter to have
        // run.
        adapter.contents.removeListener(adapter);
        this.adapter = null;
    }

    @Override
    public final void refreshStatus() {
        Logger.d("ContentViewerPresenter", "onContentsDownloadStatusUpdated()");
        activity2.invalidateOptionsMenu();
    }

    @Override
    public final void onNetworkConnected() {
        Logger.d("ContentViewerPresenter", "connectedNetworkAction()");
        this.setNoNetwork(false);
    }

    @Override
    public final void handleDisconnectedNetwork() {
        Logger.d("ContentViewerPresenter", "disConnectedNetworkAction()");
        super.handleDisconnectedNetwork();
        // Marks the pages for a rebuild on the next resume or retry.
        this.needsRefresh = true;
        View currentFocus = this.activity2.getCurrentFocus();
        // Focus is cleared and the controllers hidden, so nothing stays focused or visible while
        // offline.
        if(currentFocus != null && currentFocus.hasFocus()) currentFocus.clearFocus();
        this.activity2.hideControllers();
    }

    @Override
    public final boolean isReadyToResume() {
        // Resuming is allowed once the repository holds at least one item.
        return ContentRepository.getInstance().items.size() != 0;
    }

    /**
     * Builds the pager adapter over the content repository; the presenter keeps it for saving the
     * shown image and for refreshing the pages.
     */
    final ContentViewerAdapter createAdapter() {
        this.adapter = new ContentViewerAdapter(this, activity2, ContentRepository.getInstance());
        return this.adapter;
    }

    final int getCurrentItemIndex() {
        return this.selectedIndex;
    }

    final void onPageSelected2(int position) {
        Logger.d("ContentViewerPresenter", "onPageSelected - position: " + position);
        this.selectedIndex = position;
        // Refreshes currentContent and notifies the tracker for the newly selected page.
        updateCurrentContent2();
    }

    /**
     * The retry button of the no-network view: once connected again the pages are rebuilt, so
     * images that failed to load offline are requested again.
     */
    final void networkCheckRetryAction() {
        Logger.d("ContentViewerPresenter", "networkCheckRetryAction()");
        if (checkConnectionStatus() && this.adapter != null) {
            this.needsRefresh = false;
            this.adapter.notifyDataSetChanged();
        }
    }

    void updateCurrentContent2() {
        Logger.d("ContentViewerPresenter", "updateCurrentContent()");
        // With an empty repository, currentContent keeps its previous value and the tracker is not
        // notified; otherwise selectedIndex must be a valid index into the repository.
        if(!ContentRepository.getInstance().isEmpty()) {
            Content content = ContentRepository.getInstance().getItem(this.selectedIndex);
            this.currentContent = content;
            contentTracker.setDisplayItem(content.getItemId());
            return;
        }
        Logger.e("ContentViewerPresenter", "ContentsData is empty!!");
    }

    final void playVideoClip2() {
        Logger.d("ContentViewerPresenter", "playVideoClip()");
        Content content = this.currentContent;
        // Unlike isVideoClip, this reads currentContent without a null check.
        if(content.hasVideoLogic()) {
            CommandDispatcher.getInstance();
            // The command is looked up by name and receives the activity and the content as its
            // arguments.
            CommandDispatcher.dispatch("PLAY_VIDEO_CLIP", new Object[]{activity2, content});
        }
    }

    /**
     * Asks, through the delete command, whether to delete the saved file of the current clip.
     */
    final void deleteDownloadedVideoClip2() {
        Logger.d("ContentViewerPresenter", "deleteDownloadedVideoClip()");
        Content content = this.currentContent;
        if(this.isVideoClip()) {
            CommandDispatcher.getInstance();
            CommandDispatcher.dispatch("DELETE_VIDEO_CLIP", new Object[]{activity2, content, new PresenterClipTarget(this)});
        }
    }

    final void downloadVideoClip2() {
        Logger.d("ContentViewerPresenter", "downloadVideoClip()");
        Content content = this.currentContent;
        // Nothing is requested unless the current content is a video clip.
        if(this.isVideoClip()) requestDownload(content.getDownloadInfo(), false);
    }

    final void cancelDownloadingVideoClip2() {
        Logger.d("ContentViewerPresenter", "cancelDownloadingVideoClip()");
        Content content = this.currentContent;
        // Cancels by the current item's id; a non-video item is ignored.
        if(isVideoClip()) cancelDownload(content.getItemId());
    }

    /**
     * The guards run in this order, and any failure ends the save: connection, permission,
     * adapter, current content, content kind, free space, page view, drawable.
     */
    final void onFastMenuSelected2(int fastMenuId) {
        Logger.d("ContentViewerPresenter", "onFastMenuSelected()");
        if(!checkConnectionStatus()) return;
        if(!checkPermission(true)) return;
        if(adapter == null) {
            Logger.d("ContentViewerPresenter", "mAdapter is null");
            return;
        }
        Content content = this.currentContent;
        if(content == null) return;
        // An art book may be saved only after it has loaded; until then a short toast appears,
        // Toast duration 0 being LENGTH_SHORT. Video content is never saved, and any other content
        // passes.
        if(content.isArtBook()) {
            if(!content.isLoaded()) {
                Toast.makeText(activity2, R.string.viewer_loading, 0).show();
                return;
            }
        } else if(content.hasVideoLogic()) return;
        long timestamp = content.getTimestamp();
        // At least 10 MB of free space is kept on top of the content's own size.
        if(((timestamp > 0L ? 10485760L + timestamp : 10485760L) < StorageUtils.getUsableSpace() ? 1 : 0) == 0) {
            activity2.showInsufficientStoragePopup(content.getItemType());
            return;
        }
        // Null when the selected page is not instantiated in the adapter.
        PhotoView view = this.adapter.getPhotoView(this.selectedIndex);
        if (view == null) {
            Logger.d("ContentViewerPresenter", "photoView is null");
            return;
        }
        // The cast requires a BitmapDrawable; any other Drawable type throws a ClassCastException
        // here.
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        if(drawable == null) {
            Logger.d("ContentViewerPresenter", "BitmapDrawable is null");
            return;
        }
        Bitmap bitmap = drawable.getBitmap();
        // The bitmap on screen is saved under the original image name taken from the content's
        // logic.
        ImageDownloadTask.SaveRequest request = new ImageDownloadTask.SaveRequest(bitmap, content.getLogic().getOriginalImageName());
        ImageDownloadTask task = new ImageDownloadTask(activity2, serviceInfo.mResourceId);
        // The task is kept so onActivityDestroyed2 can cancel it.
        this.imageSaveTask = task;
        // Menu id 15 hands the saved image to the wallpaper handler.
        if(fastMenuId == 15) task.setOnCompletionHandler(handler);
        imageSaveTask.execute(new ImageDownloadTask.SaveRequest[]{request});
    }

    final boolean isUnsecuredImage2() {
        Logger.d("ContentViewerPresenter", "isUnsecuredImage()");
        Content content = this.currentContent;
        // False when no content is current.
        return content != null && ItemTypeUtils.isMode4(content.getItemType());
    }

    final boolean isVideoClip() {
        Content content = this.currentContent;
        if(content != null && content.hasVideoLogic()) {
            Logger.d("ContentViewerPresenter", "isVideoClip - true");
            return true;
        }
        Logger.d("ContentViewerPresenter", "isVideoClip - false");
        return false;
    }

    final boolean isDownloadNeededVideoClip() {
        // isVideoClip already rejects a null currentContent, so the second check only runs on a
        // non-null item.
        if(this.isVideoClip() && currentContent.isDownloadNeeded()) {
            Logger.d("ContentViewerPresenter", "isDownloadNeededVideoClip - true");
            return true;
        }
        Logger.d("ContentViewerPresenter", "isDownloadNeededVideoClip - false");
        return false;
    }

    final boolean isDownloadingVideoClip() {
        // Same pattern as above, without logging.
        return this.isVideoClip() && currentContent.isDownloading();
    }

    final boolean isDownloadPausedVideoClip() {
        return this.isVideoClip() && currentContent.isDownloadPaused();
    }

    final boolean isDownloadedVideoClip() {
        if(this.isVideoClip() && currentContent.isDownloaded()) {
            Logger.d("ContentViewerPresenter", "isDownloadedVideoClip - true");
            return true;
        }
        Logger.d("ContentViewerPresenter", "isDownloadedVideoClip - false");
        return false;
    }

    /**
     * Holds the presenter through a weak reference, so a pending message does not keep it alive,
     * and opens a wallpaper screen for a saved image's URI.
     */
    final static class SetWallpaperHandler extends Handler {
        private final WeakReference<ContentViewerPresenter> activityRef;
        private Logger mLogUtil = new Logger();

        SetWallpaperHandler(ContentViewerPresenter presenter) {
            activityRef = new WeakReference<>(presenter);
        }

        @Override
        public final void handleMessage(Message message) {
            ContentViewerPresenter presenter = activityRef.get();
            if(presenter == null) {
                Logger.e("ContentViewerPresenter", "presenter is null");
                return;
            }
            // Only message 15, the same id as the wallpaper fast menu, is handled.
            if (message.what != 15) {
                Logger.e("ContentViewerPresenter", "Unknown Message: " + message.what);
                return;
            }
            // The message object must be the saved image's Uri.
            Uri uri = (Uri) message.obj;
            Logger.d("ContentViewerPresenter", "setAsWallpaper - imageUri: " + Logger2.sanitizeForLog(uri.toString()));
            Intent intent = new Intent("com.samsung.android.app.dressroom.action.SET_AS_WALLPAPER");
            PackageManager pm = presenter.activity2.getPackageManager();
            // If any activity handles the wallpaper action, that action is used with extras and a
            // read grant; otherwise a fixed crop activity is chosen by SDK level.
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                Logger.d("ContentViewerPresenter", "SET AS WALLPAPER action package is exists.");
                Intent intent2 = new Intent();
                intent2.setAction("com.samsung.android.app.dressroom.action.SET_AS_WALLPAPER");
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.putExtra("type", "none");
                intent2.putExtra("path", uri.toString());
                intent2.putExtra("which", 1);
                intent2.putExtra("hide_chooser", true);
                intent2.setDataAndType(uri, "image/*");
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent = intent2;
                // Read access to the URI is granted to the first matching package; flag 1 is
                // FLAG_GRANT_READ_URI_PERMISSION.
                presenter.activity2.grantUriPermission(list.get(0).activityInfo.packageName, uri, 1);
            } else {
                Logger.d("ContentViewerPresenter", "SET AS WALLPAPER action package is not exists.");
                Intent intent3 = new Intent("android.intent.action.MAIN");
                // From Android Q on one crop activity component is used, and below it another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent3.setComponent(new ComponentName("com.samsung.android.app.dressroom", "com.samsung.android.app.dressroom.preview.HomeCropActivity"));
                } else {
                    intent3.setComponent(new ComponentName("com.sec.android.wallpapercropper2", "com.sec.android.wallpapercropper2.HomeCropActivity"));
                }
                intent3.setDataAndType(uri, "image/*");
                intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent = intent3;
            }
            // Both branches end here; the intent chosen above is started from the viewer activity.
            presenter.activity2.startActivity(intent);

        }
    }
}
