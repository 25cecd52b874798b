/*
 * Fetches paged content and single item URLs from a remote service through RxJava, and delivers
 * the results to callbacks on the Android main thread. getContents and requestUrl each pick a
 * server with SvcServerChecker.shouldConnectChinaServer, build an RxSvcContent client for that
 * choice, subscribe on the io scheduler and keep the subscription in mDisposables. Their handlers
 * turn each response into ContentsCallback or ContentUrlCallback calls. dispose releases those
 * subscriptions and any file-info task, request or GlideWrapper attached to the store, and it
 * clears the container, so requests must be made before it.
 */
package com.samsung.android.mateagent.viewer.data.store;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.viewer.util.DisposableDataStore;
import com.samsung.android.mateagent.viewer.util.DisposableRequest;
import com.samsung.android.mateagent.viewer.support.GlideWrapper;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.Version;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.RxSvcContent;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBookItemList;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public final class CloudContentDataStore implements DisposableDataStore {
    public LogUtil mLogUtil;
    public Context mContext;
    /**
     * Holds the subscriptions of the requests started by getContents and requestUrl; dispose
     * disposes them and sets the field to null.
     */
    private CompositeDisposable mDisposables;
    /**
     * Package-visible so RemoteFileInfoCallback can store its content-length task here for dispose
     * to cancel.
     */
    AsyncTask mFileInfoTask;
    /**
     * Not assigned in this class; dispose disposes and clears it when it is set.
     */
    public DisposableRequest mFileInfoDisposable;
    public GlideWrapper glideWrapper;

    public CloudContentDataStore(LogUtil logUtil, Context context) {
        this.mLogUtil = logUtil;
        this.mContext = context;
        this.mDisposables = new CompositeDisposable();
    }

    public final void getContents(int serviceId, String resourceId, long startId, int count, ContentsCallback contentsCallback) {
        Logger2.debug("CloudContentDataStore", "getContents() startId: %d, cnt: %d", startId, count);
        // The same flag later decides which EnfAccount check gates the result in
        // onContentsSuccess.
        boolean shouldConnectChinaServer = SvcServerChecker.shouldConnectChinaServer(this.mContext, DbManagerProvider.getDbManager(this.mContext), serviceId);
        RxSvcContent rxSvcContent = new RxSvcContent(this.mContext, HttpServices.createDefaultService(), EnfRequestOption.getInstance(), shouldConnectChinaServer);
        // Header variant 10 is used in test mode and 9 otherwise; the page is requested as kind 1
        // with startId and count sent as strings.
        this.mDisposables.add(rxSvcContent.contentApi.artBook(rxSvcContent.config.buildHeaders(rxSvcContent.mContext, rxSvcContent.testMode ? 10 : 9), rxSvcContent.config.buildRequestParams(1, resourceId, String.valueOf(startId), String.valueOf(count))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                response -> onContentsSuccess(contentsCallback, shouldConnectChinaServer, rxSvcContent, startId, response),
                error -> onContentsError(contentsCallback, error)));
    }

    /**
     * Each call starts with onStart and then reports at most one outcome; a null body on any page
     * but the first reports nothing further.
     */
    private void onContentsSuccess(ContentsCallback contentsCallback, boolean connectChinaServer, RxSvcContent rxSvcContent, long startId, Response response) throws Exception {
        Logger2.debug("CloudContentDataStore", "getContents - onSuccess() " + Logger2.sanitize(response.toString()));
        contentsCallback.onStart();
        // With shouldConnectChinaServer true, access needs EnfAccount.hasChinaDuid(); with it
        // false, access needs EnfAccount.hasDuid(); failing the check gives onPermissionDenied
        // before the response is inspected.
        if (!((connectChinaServer || EnfAccount.hasDuid()) ? connectChinaServer ? EnfAccount.hasChinaDuid() : true : false)) {
            contentsCallback.onPermissionDenied();
        } else if (response.raw().isSuccessful()) {
            ArtBook artBook = (ArtBook) response.body();
            if (artBook == null) {
                Logger2.warn("CloudContentDataStore", "no content");
                // An empty first page (startId 1) is reported as error 204; an empty later page
                // returns with no further callback.
                if (startId == 1) {
                    contentsCallback.onError(204);
                    return;
                }
                return;
            }
            // Compares a Version built from artBook.contentVersion with one built from this app's
            // package name; if the content's version is newer, onUnchanged is reported instead of
            // the ArtBook.
            boolean newerVersion = artBook.contentVersion != null && new Version(PackageUtil.getBasePackageName(artBook.contentVersion, true)).isNewerThan(new Version(PackageUtil.getPackageName(AppContextHolder.getContext(), true)));
            if (newerVersion) {
                contentsCallback.onUnchanged();
            } else {
                contentsCallback.onContents(artBook);
            }
        } else {
            // For a non-2xx reply the error body is parsed, and its errorCode is mapped through
            // EnfResponse.toErrorCode.
            contentsCallback.onError(EnfResponse.toErrorCode(rxSvcContent.parseErrorBody(response.errorBody()).errorCode));
        }
    }

    /**
     * Transport or parsing failures also call onStart first, then report -1 because there is no
     * server error code.
     */
    private static void onContentsError(ContentsCallback contentsCallback, Throwable throwable) throws Exception {
        Logger2.warn("CloudContentDataStore", "getContents - Fail" + throwable.getLocalizedMessage());
        contentsCallback.onStart();
        contentsCallback.onError(-1);
    }

    public final void requestUrl(String resourceId, long selectedId, boolean isThumbnail, ContentUrlCallback contentUrlCallback) {
        Logger2.info("CloudContentDataStore", "getContentUrl");
        DatabaseManager dbManager = DbManagerProvider.getDbManager(this.mContext);
        // The service ID for the server choice comes from the database entry for resourceId.
        boolean shouldConnectChinaServer = SvcServerChecker.shouldConnectChinaServer(this.mContext, DbManagerProvider.getDbManager(this.mContext), dbManager.getServiceIdByResourceId(resourceId));
        RxSvcContent rxSvcContent = new RxSvcContent(this.mContext, HttpServices.createDefaultService(), EnfRequestOption.getInstance(), shouldConnectChinaServer);
        // selectedId goes into the request path; the params are kind 2, with "1" as the third
        // value and, as the fourth, "1" for a thumbnail or "2" for the full item.
        this.mDisposables.add(rxSvcContent.contentApi.artBookOfSelectedId(String.valueOf(selectedId), rxSvcContent.config.buildHeaders(rxSvcContent.mContext, rxSvcContent.testMode ? 10 : 9), rxSvcContent.config.buildRequestParams(2, resourceId, "1", isThumbnail ? "1" : "2")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                itemList -> onContentUrlSuccess(contentUrlCallback, isThumbnail, itemList),
                error -> onContentUrlError(contentUrlCallback, error)));
    }

    private static void onContentUrlSuccess(ContentUrlCallback contentUrlCallback, boolean isThumbnail, ArtBookItemList artBookItemList) throws Exception {
        // A null item list is reported as onTimeout rather than onError.
        if (artBookItemList == null) {
            contentUrlCallback.onTimeout();
            return;
        }
        // Only the first item of the list is used; isThumbnail picks its thumbUrl or its itemUrl.
        ArtBookItemList.ArtBookListItem artBookListItem = artBookItemList.items.get(0);
        if (isThumbnail) {
            contentUrlCallback.onUrlReady(artBookListItem.thumbUrl);
        } else {
            contentUrlCallback.onUrlReady(artBookListItem.itemUrl);
        }
    }

    private static void onContentUrlError(ContentUrlCallback contentUrlCallback, Throwable throwable) throws Exception {
        // The throwable is dropped, so callers only learn that the request failed.
        contentUrlCallback.onError();
    }

    @Override
    public final void dispose() {
        Logger2.info("CloudContentDataStore", "dispose");
        // Each resource is released and its field set to null, so a second dispose call skips it.
        if (this.mDisposables != null) {
            if (!this.mDisposables.isDisposed()) {
                this.mDisposables.dispose();
            }
            this.mDisposables = null;
        }
        if (this.mFileInfoDisposable != null) {
            this.mFileInfoDisposable.dispose();
            this.mFileInfoDisposable = null;
        }
        if (this.glideWrapper != null) {
            this.glideWrapper.dispose();
            this.glideWrapper = null;
        }
        // A task that is already cancelled stays referenced; a running or finished one is
        // cancelled with interruption and then cleared.
        if (!(this.mFileInfoTask == null || this.mFileInfoTask.isCancelled())) {
            this.mFileInfoTask.cancel(true);
            this.mFileInfoTask = null;
        }
    }
}
