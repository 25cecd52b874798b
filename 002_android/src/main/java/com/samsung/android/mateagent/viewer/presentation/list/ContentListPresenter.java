/*
 * Drives the content list screen: it fills the shared ContentRepository singleton with Content
 * built from an art book, first from cache and then from network pages of 30, and keeps badges,
 * the title toolbar and the grid span count in step. Status and hasMoreContents gate paging, and
 * loadTracker's timestamp decides when item URLs count as expired and a reload is due. Download
 * service events are applied to the Content found by item id. start loads the cache, resume checks
 * account and legal state before refreshing, and destroy disposes every query and clears the
 * repository.
 */
package com.samsung.android.mateagent.viewer.presentation.list;

import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.viewer.badge.BadgeManager;
import com.samsung.android.mateagent.viewer.badge.BadgeStatus;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeInfoChecker;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeLatestItemUpdater;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeLayoutUseCase;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeTimeHolder;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.GetBadgeDataUseCase;
import com.samsung.android.mateagent.viewer.data.ContentRepository;
import com.samsung.android.mateagent.viewer.data.store.ContentsCallback;
import com.samsung.android.mateagent.viewer.domain.usecase.ContentsInfoQuery;
import com.samsung.android.mateagent.viewer.domain.usecase.ContentsQuery;
import com.samsung.android.mateagent.viewer.domain.usecase.ContentsRepository;
import com.samsung.android.mateagent.viewer.domain.usecase.DomainManager;
import com.samsung.android.mateagent.viewer.domain.usecase.DomainRegistry;
import com.samsung.android.mateagent.viewer.download.DownloadServiceConnection;
import com.samsung.android.mateagent.viewer.presentation.BaseContentPresenter;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.mateagent.viewer.presentation.model.ContentFactory;
import com.samsung.android.mateagent.viewer.support.LoadTracker;
import com.samsung.android.mateagent.viewer.support.ThumbnailRefresher;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook;

import java.util.List;

public final class ContentListPresenter extends BaseContentPresenter {
    /**
     * Set true when a load starts; set false when load2's query reports onStart, when permission
     * is denied, when the network drops, or on resume without an account.
     */
    public boolean progressVisible;
    /**
     * Grid span count: 2 until loadContentsData2 copies the art book's columnCount into it.
     */
    int spanCount;
    /**
     * LOAD_NEEDED until the first load2, LOADING while a full or paged query runs, LOADED once
     * load2 gets contents or a paged query reports onStart; isLoading and onNetworkConnected read
     * it.
     */
    Status status;

    ContentListAdapter mAdapter;
    /**
     * True only after a page came back with exactly 30 items or a paged load failed, so loadMore2
     * asks for another page only then.
     */
    boolean hasMoreContents;
    ContentListItem titleToolbar;
    /**
     * Mirrors the stored flag under key_viewer_open_exclusive_first_time, true when nothing is
     * stored; markFirstTimeShown sets both to false.
     */
    boolean exclusiveFirstTime;
    int mServiceId;

    private Logger mLogUtil = new Logger();
    private io.reactivex.disposables.CompositeDisposable disposables;
    private LoadTracker loadTracker;
    private ContentsInfoQuery contentsInfoQuery;
    private ContentsQuery contentsQuery;
    private GetBadgeDataUseCase badgeCacheStore;
    private BadgeInfoChecker badgeFactory;
    private BadgeLatestItemUpdater badgeLastItemStore;
    private BadgeTimeHolder badgeRepository;
    ContentsRepository contentsRepository;
    ThumbnailRefresher thumbnailRefresher;
    private BadgeLayoutUseCase badgeTimestampStore;
    ContentListActivity activity3;

    /**
     * Each event looks up the Content by item id in the shared repository and ignores ids not
     * loaded there; insufficient storage and time-out never look up a Content, so they swap the
     * alert popup for a retry popup for any id.
     */
    private final DownloadServiceConnection.EventListener downloadListener =
            new DownloadServiceConnection.EventListener() {
                @Override
                public void onStarted(long itemId) {
                    Logger.d("ContentListPresenter", "onStarted - itemId: " + itemId);
                    Content content = ContentRepository.getInstance().findItem(itemId);
                    if (content != null) {
                        content.startDownload();
                        activity3.hideDownloadAlertPopup(itemId);
                    }
                }

                @Override
                public void onPaused(long itemId) {
                    Logger.d("ContentListPresenter", "onPaused - itemId: " + itemId);
                    Content content = ContentRepository.getInstance()
                            .findItem(itemId);
                    if (content != null) {
                        content.pauseDownload();
                        activity3.hideDownloadAlertPopup(itemId);
                    }
                }

                @Override
                public void onCanceled(long itemId) {
                    Logger.d("ContentListPresenter", "onCanceled - itemId: " + itemId);
                    Content content = ContentRepository.getInstance()
                            .findItem(itemId);
                    if (content != null) {
                        content.cancelDownload();
                        activity3.hideDownloadAlertPopup(itemId);
                    }
                }

                // Unlike start, pause and cancel, acceptance leaves the download alert popup
                // showing.
                @Override
                public void onAccepted(long itemId) {
                    Logger.d("ContentListPresenter", "onAccepted - itemId: " + itemId);
                    Content content = ContentRepository.getInstance()
                            .findItem(itemId);
                    if (content != null) {
                        content.startDownload();
                    }
                }

                @Override
                public void onInsufficientStorage(long itemId) {
                    Logger.d("ContentListPresenter", "onInsufficientStorage - itemId: " + itemId);
                    activity3.hideDownloadAlertPopup(itemId);
                    activity3.showRetryableInsufficientStoragePopup(itemId);
                }

                @Override
                public void onProgress(long itemId, int progress, long downloadedSize, long totalSize) {
                    Logger.d("ContentListPresenter", "onProgressUpdated - itemId: " + itemId
                            + ", progress: " + progress + ", downloadedSize: " + downloadedSize + ", totalSize: " + totalSize);
                    Content content = ContentRepository.getInstance()
                            .findItem(itemId);
                    if (content != null) {
                        content.startDownloadProgress(progress);
                    }
                }

                // Completion calls resetVideo on the item and leaves any popup as it is.
                @Override
                public void onCompleted(long itemId) {
                    Logger.d("ContentListPresenter", "onCompleted - itemId: " + itemId);
                    Content content = ContentRepository.getInstance()
                            .findItem(itemId);
                    if (content != null) {
                        content.resetVideo();
                    }
                }

                @Override
                public void onTimedOut(long itemId) {
                    Logger.d("ContentListPresenter", "onDownloadTimedOut - itemId: " + itemId);
                    activity3.hideDownloadAlertPopup(itemId);
                    activity3.showRetryableDownloadTimedOutPopup(itemId);
                }

                // Acts only when the item is in the repository and the activity is active; the
                // connection check runs first, and its result does not stop the resume call.
                @Override
                public void onMobileDataConfirmation(long id) {
                    Logger.d("ContentListPresenter", "onMobileDataConfirmation - itemId: " + id);
                    final Content content = ContentRepository.getInstance()
                            .findItem(id);
                    if (content != null && activity3.isActive()) {
                        checkConnectionStatus();
                        requestResuming(id);
                    }
                }
            };

    @Override
    public boolean isReadyToResume() {
        return true;
    }

    @Override
    public void refreshStatus() {
    }

    enum Status {
        LOAD_NEEDED, LOADING, LOADED;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    /**
     * Takes its use cases from the DomainRegistry and BadgeManager singletons, so the objects it
     * disposes in onActivityDestroyed2 are the ones those singletons hold.
     */
    ContentListPresenter(ContentListActivity activity, int serviceId) {
        super(activity);
        Logger.d("ContentListPresenter", "ContentListPresenter");

        spanCount = 2;
        this.activity3    = activity;
        disposables            = new io.reactivex.disposables.CompositeDisposable();
        loadTracker               = new LoadTracker();
        status                    = Status.LOAD_NEEDED;
        titleToolbar              = new ContentListItem();
        exclusiveFirstTime        = serviceManager.getBoolean("key_viewer_open_exclusive_first_time", true);
        thumbnailRefresher        = new ThumbnailRefresher();
        mServiceId          = serviceId;

        contentsQuery        = DomainRegistry.getInstance().contentsUseCase;
        badgeCacheStore      = BadgeManager.getInstance().loadBadgeUseCase;
        badgeFactory         = BadgeManager.getInstance().saveBadgeUseCase;
        badgeLastItemStore   = BadgeManager.getInstance().updateBadgeUseCase;
        badgeRepository      = BadgeManager.getInstance().clearBadgeUseCase;
        badgeTimestampStore  = BadgeManager.getInstance().exclusiveBadgeUseCase;
        contentsRepository   = DomainRegistry.getInstance().saveContentsUseCase;
        contentsInfoQuery = DomainRegistry.getInstance().contentPageUseCase;
    }

    /**
     * Stores the flag, then notifies property observers of the change.
     */
    void setProgressVisible(boolean visible) {
        Logger.d("ContentListPresenter", "setProgressOn: " + visible);
        this.progressVisible = visible;
        notifyPropertyChanged(23);
    }

    /**
     * Cached contents are requested before the download listener is set and progress shown;
     * CachedContentsCallback passes them to loadContentsData2, which adds to whatever the
     * repository already holds.
     */
    @Override
    public void start() {
        super.start();
        Logger.d("ContentListPresenter", "start()");

        Logger.d("ContentListPresenter", "loadCachedContents()");
        contentsInfoQuery.load(
                mServiceId,
                serviceInfo.mResourceId,
                new CachedContentsCallback(this)
        );

        downloadConnection.setEventListener(downloadListener);
        setProgressVisible(true);
    }

    /**
     * Clears the repository before querying so the first page replaces the list instead of being
     * added to it; later pages come through loadMore2.
     */
    public void load2() {
        Logger.d("ContentListPresenter", "load()");
        status = Status.LOADING;
        hasMoreContents = false;

        ContentRepository.getInstance().clear();
        // Asks for 30 items with 1L in the slot where loadMore2 passes one less than its last item
        // id; onContents compares against the same 30.
        contentsQuery.load(
                mServiceId,
                serviceInfo.mResourceId,
                1L,
                30,
                new ContentsCallback() {
                    @Override
                    public void onStart() {
                        Logger.d("ContentListPresenter", "onQueryFinished()");
                        setProgressVisible(false);
                    }

                    @Override
                    public void onUnchanged() {
                        Logger.d("ContentListPresenter", "onContentsVersionMismatch()");
                        activity3.showNeedUpdateApp(true);
                    }

                    // Steps run in order: toolbar and service title, paging flag, URL timestamp,
                    // item conversion, download status, save, column count to adapter and
                    // activity, then a cleanup query and a version check; an empty title or icon
                    // is only logged and is still applied.
                    @Override
                    public void onContents(ArtBook artBook) {
                        Logger.d("ContentListPresenter", "onContentsLoaded()");
                        status = Status.LOADED;
                        setNoNetwork(false);

                        String iconUrl  = artBook.iconUrl;
                        String title    = artBook.getLocalizedTitle(EnfRequestOption.getLanguage());

                        if (iconUrl == null || iconUrl.length() <= 0) {
                            Logger.e("ContentListPresenter", "iconUrl is empty");
                        } else {
                            Logger.d("ContentListPresenter", "iconUrl : " + iconUrl);
                        }

                        if (title == null || title.length() <= 0) {
                            Logger.e("ContentListPresenter", "title is empty");
                        } else {
                            Logger.d("ContentListPresenter", "title : " + title);
                        }

                        titleToolbar.title = title;
                        Logger2.debug("TitleToolbarPresenter", "setContentsTitle: " + title);
                        titleToolbar.notifyPropertyChanged(8);

                        Logger2.debug("TitleToolbarPresenter", "setContentsLogoUrl: " + iconUrl);
                        titleToolbar.imageUrl = iconUrl;
                        titleToolbar.notifyPropertyChanged(7);

                        Logger2.debug("ContentsServiceInfo", "setTitle: " + title);
                        serviceInfo.title = title;

                        // A full page means more items may follow
                        if (artBook.items.size() == 30) {
                            hasMoreContents = true;
                        }

                        // Restarts loadTracker's expiry clock, which onActivityResumed2 and
                        // hasContentItemAt consult.
                        loadTracker.urlTimestamp = System.currentTimeMillis();

                        loadContentsData2(artBook);
                        updateContentsDownloadStatus();

                        contentsRepository.save(artBook);
                        int columnCount = artBook.columnCount;
                        Logger2.debug("ContentListAdapter", "setThumbnailColumnCount - colCount: " + columnCount);
                        mAdapter.analytics.setColumnCount(columnCount);
                        mAdapter.notifyDataSetChanged();

                        // The adapter analytics, the staggered grid and spanCount, through
                        // loadContentsData2, all take the same columnCount, e.g. 3 columns on
                        // each.
                        activity3.updateStaggeredGridSpanCount(artBook.columnCount);

                        Logger.d("ContentListPresenter", "cleanExpiredContentsData()");
                        String resourceId = serviceInfo.mResourceId;
                        // A second query for up to 100000 items hands its result to
                        // ExpiredContentsCleanupCallback, with the resource id read now so later
                        // changes to serviceInfo don't affect the cleanup.
                        contentsQuery.load(
                                mServiceId,
                                resourceId,
                                1L,
                                100000,
                                new ExpiredContentsCleanupCallback(ContentListPresenter.this, resourceId)
                        );
                        // The version check's callback hides the update-app notice that
                        // onUnchanged shows.
                        thumbnailRefresher.checkNewVersion(activity3, this::hideNeedUpdateApp);
                    }

                    private void hideNeedUpdateApp() {
                        activity3.showNeedUpdateApp(false);
                    }

                    // Codes 600, 204, 630 and 631 each get their own handler and leave the
                    // no-network flag as it was; any other code, e.g. 500, sets no-network.
                    @Override
                    public void onError(int errorCode) {
                        Logger.d("ContentListPresenter", "handleError" + errorCode);
                        switch (errorCode) {
                            case 600:
                                viewerHelper.handleInvalidDuid(mServiceId);
                                return;
                            case 204:
                                activity3.showNoContentsDialog();
                                return;
                            case 630:
                                activity3.showContentsExpiredDialog();
                                return;
                            case 631:
                                activity3.showContentsUnavailableDialog();
                                return;
                            default:
                                setNoNetwork(true);
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        Logger.d("ContentListPresenter", "onInvalidDuid()");
                        setProgressVisible(false);
                        viewerHelper.handleInvalidDuid(mServiceId);
                    }
                }
        );
    }

    /**
     * Requests the next page only when the last page was full; hasMoreContents is cleared before
     * the query so calls during a load return early, and only a full page or an error sets it
     * again.
     */
    final void loadMore2() {
        Logger.d("ContentListPresenter", "loadMore()");
        if (!hasMoreContents) {
            Logger.d("ContentListPresenter", "No more list");
            return;
        }

        status = Status.LOADING;
        hasMoreContents = false;
        mAdapter.toggleLoadingUi(true);

        String resourceId = serviceInfo.mResourceId;
        ContentRepository repository = ContentRepository.getInstance();
        Logger2.debug("ContentsData", "getLast");
        // Needs at least one item in the repository; with a last item id of 500 the query receives
        // 499, passed where load2 passes 1L.
        long prevItemId  = repository.items.get(repository.items.size() - 1).getItemId() - 1L;

        contentsQuery.load(
                mServiceId,
                resourceId,
                prevItemId,
                30,
                new ContentsCallback() {
                    // Here onStart, not onContents, hides the loading row and marks the status
                    // LOADED.
                    @Override
                    public void onStart() {
                        Logger.d("ContentListPresenter", "onQueryFinished()");
                        mAdapter.toggleLoadingUi(false);
                        status = Status.LOADED;
                    }

                    @Override
                    public void onUnchanged() {
                        Logger.d("ContentListPresenter", "onContentsVersionMismatch()");
                        activity3.showNeedUpdateApp(true);
                    }

                    @Override
                    public void onContents(ArtBook artBook) {
                        Logger.d("ContentListPresenter", "onContentsLoaded()");
                        if (artBook.items.size() == 30) {
                            hasMoreContents = true;
                        }

                        loadTracker.urlTimestamp = System.currentTimeMillis();

                        loadContentsData2(artBook);
                        updateContentsDownloadStatus();
                    }

                    // Sets hasMoreContents again so the next loadMore2 can retry; with nothing
                    // added, the repository's last id is unchanged and the same id is requested.
                    @Override
                    public void onError(int errorCode) {
                        Logger.d("ContentListPresenter", "onError()");
                        activity3.showToastMessage(22);
                        noNetwork = true;
                        hasMoreContents = true;
                    }
                }
        );
    }

    /**
     * Shared by the cached path and both network paths, and it appends: only load2 clears the
     * repository first. A null resource id aborts the activity, while a null item list just
     * returns.
     */
    final void loadContentsData2(ArtBook artBook) {
        Logger.d("ContentListPresenter", "loadContentsData()");

        String resourceId = serviceInfo.mResourceId;

        if (resourceId == null) {
            Logger.e("ContentListPresenter", "loadContentsData - ResourceId is null");
            activity3.abort(true, false);
            return;
        }

        List<ArtBook.ArtBookItem> items = artBook.items;
        if (items == null) {
            Logger.e("ContentListPresenter", "loadContentsData - no items");
            return;
        }

        // Badge layout data is built only when the art book uses badges, but every item still goes
        // through checkBadgeInformation with the flag passed in.
        boolean isUseBadge = artBook.isUseBadge();
        if (isUseBadge) {
            badgeTimestampStore.makeBadgeLayoutData(artBook.badges);
        }

        badgeCacheStore.getBadgeData(resourceId);

        for (ArtBook.ArtBookItem item : items) {
            // Each item's badge status comes from its id, the art book's badge flag and its
            // badgevalue extra; the new Content is handed onThumbnailUrlExpired as its callback.
            BadgeStatus badgeStatus = 
                    badgeFactory.checkBadgeInformation(item.itemId, isUseBadge, item.getExtraInt("badgevalue"));
            Content content =
                    new ContentFactory().createContent(resourceId, item, badgeStatus,
                            this::onThumbnailUrlExpired);
            ContentRepository.getInstance().addItem(content);
        }

        // Takes the first item in the repository as the latest one; an empty repository (a page
        // without items after a full reload) leaves the latest id as it was.
        if (!ContentRepository.getInstance().isEmpty()) {
            badgeLastItemStore.updateLatestItemId(ContentRepository.getInstance().getItem(0).getItemId());
        }
        // Saved even when no item was added, after the latest id may have been updated.
        badgeRepository.repository.saveData();

        // Set last, so either early return above leaves the previous span count in place.
        spanCount = artBook.columnCount;
    }

    /**
     * Ignored while status is LOADING, so expiries reported during a load do not start another
     * one.
     */
    private void onThumbnailUrlExpired() {
        Logger.d("ContentListPresenter", "thumbnail's url expired");
        if (!isLoading()) {
            refresh();
        }
    }

    /**
     * Shows progress first, then loads only when checkConnectionStatus reports a connection;
     * otherwise it returns without changing status.
     */
    final void refresh() {
        Logger.d("ContentListPresenter", "refresh()");
        setProgressVisible(true);

        if (!checkConnectionStatus()) {
            Logger.e("ContentListPresenter", "refresh - network is disconnected.");
            return;
        }
        ContentListPresenter.this.load2();
    }

    /**
     * Checks run in order: with no account it hides progress and calls handleInvalidDuid, and it
     * aborts only when the legal terms are neither agreed nor a new version; only then does an
     * expired URL timestamp or a never-loaded list trigger refresh.
     */
    @Override
    public void onActivityResumed2() {
        super.onActivityResumed2();
        Logger.d("ContentListPresenter", "onActivityResumed()");

        if (!EnfAccount.hasAnyAccount()) {
            setProgressVisible(false);
            viewerHelper.handleInvalidDuid(mServiceId);
            return;
        }

        LegalAgreement.getInstance();
        if (!LegalAgreement.isLegalAgreed() && !LegalAgreement.isNewLegalVersion()) {
            activity3.abort(true, false);
            return;
        }

        if (loadTracker.isUrlExpired() || status == Status.LOAD_NEEDED) {
            refresh();
        }
    }

    /**
     * Tears down in order: thumbnail refresher, the disposable set (errors logged, not rethrown),
     * each Content, the query and save use cases, the registry's thumbnail and URL use cases, then
     * the repository; thumbnailRefresher is set to null so a second call skips it.
     */
    @Override
    public void onActivityDestroyed2() {
        super.onActivityDestroyed2();
        Logger.d("ContentListPresenter", "onActivityDestroyed()");
        Logger.d("ContentListPresenter", "dispose()");

        if (thumbnailRefresher != null) {
            thumbnailRefresher.dispose();
            thumbnailRefresher = null;
        }
        if (!disposables.isDisposed()) {
            try {
                disposables.dispose();
            } catch (Throwable t) {
                Logger.e("ContentListPresenter", t.getMessage());
            }
        }
        ContentRepository.getInstance().items.forEach(Content::dispose);
        contentsQuery.dispose();
        contentsRepository.dispose();
        contentsInfoQuery.dispose();
        DomainRegistry.getInstance().contentThumbnailUseCase.dispose();
        DomainRegistry.getInstance().contentUrlUseCase.dispose();
        DomainRegistry.getInstance().cachedThumbnailUseCase.dispose();
        ContentRepository.getInstance().clear();
        // Clears the art book loading flag last, after every query it owns has been disposed.
        DomainManager.getInstance().sequenceManager.loading = false;
    }

    /**
     * Clears the no-network flag only once a load has finished; otherwise load2's onContents
     * clears it when contents arrive.
     */
    @Override
    public void onNetworkConnected() {
        Logger.d("ContentListPresenter", "connectedNetworkAction()");
        if (status == Status.LOADED) {
            setNoNetwork(false);
        }
    }

    @Override
    public void handleDisconnectedNetwork() {
        super.handleDisconnectedNetwork();
        Logger.d("ContentListPresenter", "disConnectedNetworkAction()");

        setProgressVisible(false);
        activity3.hideGoToTop();
    }

    /**
     * Reports no item at any index once the URL timestamp has expired, so no index counts as
     * available until a reload restarts the timestamp; otherwise defers to the base check.
     */
    @Override
    public boolean hasContentItemAt(int index) {
        Logger.d("ContentListPresenter", "isContentsDataAvailable - index: " + index);

        return !loadTracker.isUrlExpired() && super.hasContentItemAt(index);
    }

    /**
     * Persists false under the same key the constructor reads, so presenters created later start
     * with exclusiveFirstTime false.
     */
    final void markFirstTimeShown() {
        serviceManager.putBoolean("key_viewer_open_exclusive_first_time", false);
        exclusiveFirstTime = false;
    }
}
