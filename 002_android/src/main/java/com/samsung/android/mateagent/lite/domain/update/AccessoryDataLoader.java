/*
 * Loads the UI data shown for an accessory along two paths that share one listener and one set of
 * fields. load() runs on a pool executor, asks for the service policy on the io scheduler and
 * handles it on the main thread; if the policy allows it, a UiDataLiteUx is built around an Enf
 * request and asked for its data. checkVersion() sends a response-only request whose onStart
 * compares the server content version with localVersion and, when the server is newer, calls
 * load() again. checkVersion() works from mAccessoryData, which only fetchData stores. Every
 * outcome goes to the latest stored callback as an integer code, and dispose() ends subscriptions,
 * releases uiData and drops that callback.
 */
package com.samsung.android.mateagent.lite.domain.update;

import android.content.Context;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.enfrequest.AccessoryDataRequestFactory;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.mateagent.lite.domain.model.UiDataLiteUx;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.media.ColorParser;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.Version;
import com.samsung.android.matecommon.model.logic.services.RxSvcPolicy;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Load accessory data from server */
public class AccessoryDataLoader {
    /**
     * Returns at once; the version check runs on the pool executor, and its outcome reaches the
     * callback later through the shared listener.
     */
    public final void checkVersion(Consumer<Integer> callback) {
        ExecutorProvider.getInstance().getExecutor().execute(() -> checkContentVersion2(callback));
    }

    public final void dispose() {
        Logger2.log(TAG, "dispose()");
        // The composite is disposed only if it is still live, then nulled so the next fetchData
        // builds a fresh one instead of adding to a disposed composite.
        if (mDisposables != null && !mDisposables.isDisposed()) {
            mDisposables.dispose();
            mDisposables = null;
        }
        if (uiData != null) {
            uiData.dispose();
            uiData = null;
        }
        // With the callback cleared, any later listener or error event finds it null and reports
        // nothing.
        if (mLiteMainPresenterCallback != null) mLiteMainPresenterCallback = null;
    }

    /**
     * The context comes from AppContextHolder rather than from a caller, so the loader needs no
     * Activity reference.
     */
    public AccessoryDataLoader(Logger logUtil, PreferenceStoreImpl preferenceStore) {
        mLogUtil = logUtil;
        this.preferenceStore = preferenceStore;
        mContext = AppContextHolder.getContext();
        mParser = new ColorParser();
    }

    public UiDataLiteUx uiData;
    /**
     * Read only in onStart during a response-only request; while it is null no version comparison
     * runs and onStart reports nothing.
     */
    public String localVersion;
    public Context mContext;
    public Logger mLogUtil;
    public ColorParser mParser;
    public PreferenceStoreImpl preferenceStore;

    /**
     * Returns at once; fetchData runs on the pool executor and stores the accessory, the service
     * id and the callback that later steps read.
     */
    public final void load(AccessoryData accessoryData, Consumer<Integer> callback) {
        ExecutorProvider.getInstance().getExecutor().execute(() -> fetchData(accessoryData, callback));
    }

    /** Requests the service policy; the UI data is loaded once the policy allows it. */
    private void fetchData(AccessoryData accessoryData, Consumer<Integer> callback) {
        Logger.info(TAG, "run() serviceId[%d]", Logger.toLogValue(AccessoryData.InternalState.getServiceId(accessoryData.internalState)));
        mAccessoryData = accessoryData;
        mServiceId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);
        mLiteMainPresenterCallback = callback;

        // A CompositeDisposable that is already disposed would dispose anything added to it at
        // once, so a new one is made after dispose().
        if (mDisposables == null || mDisposables.isDisposed()) {
            mDisposables = new CompositeDisposable();
        }
        final ServiceConfig config = EnfRequestOption.getInstance();
        final List<Observable<RepoGetPolicy>> policies = new ArrayList<>();
        // Picks the China server from the context, the database and this accessory's service id;
        // buildRequest makes the same choice again from mServiceId.
        boolean shouldUseChinaEnf = SvcServerChecker.shouldConnectChinaServer(mContext, DbManagerProvider.getDbManager(mContext), AccessoryData.InternalState.getServiceId(accessoryData.internalState));
        // The list holds a single policy request, so the merge below emits at most one policy.
        policies.add(new RxSvcPolicy(mContext, HttpServices.createSecondaryService(), config, shouldUseChinaEnf).getPolicyForService(mServiceId, AccessoryData.InternalState.getSerialNumber(accessoryData.internalState), 101).toObservable());

        // observeOn with delayError true delivers any item already emitted before the error
        // reaches handleError2, and both handlers run on the main thread.
        mDisposables.add(Observable.merge(policies)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .doOnComplete(this::onPolicyCompleted)
                .subscribe(this::handlePolicy, this::handleError2)
        );
    }

    /**
     * Reports 650 when the policy has no services and 651 when the app is not in use; only a
     * policy that passes both checks starts the UI data request.
     */
    private void handlePolicy(Object o) throws Exception {
        if (o instanceof RepoGetPolicy) {
            final RepoGetPolicy policy = (RepoGetPolicy) o;
            Logger.info(TAG, "handleResultPolicy()");
            if (!policy.hasServices()) {
                if (mLiteMainPresenterCallback != null)
                    mLiteMainPresenterCallback.accept(650);
                return;
            }
            if (!policy.isAppInUse()) {
                if (mLiteMainPresenterCallback != null)
                    mLiteMainPresenterCallback.accept(651);
                return;
            }

            ensureListener();
            // Cleared so that onStart skips the version comparison and the outcome comes from
            // onSuccess, onUpdate or onCancelled.
            isResponseOnly = false;
            // Uses the constructor without a UI mode, unlike the response-only request in
            // checkContentVersion2.
            uiData = new UiDataLiteUx(mContext, mAccessoryData, buildRequest(mAccessoryData), preferenceStore, mParser, mLogUtil);
            uiData.request(uiListener, FROMLITE);
        }
    }

    /**
     * Shared with the listener, which reads it each time onStart fires rather than when the
     * listener is built.
     */
    private boolean isResponseOnly;
    private UiDataTaskListener uiListener;

    /** Enf를 하기 위한 Request Object를 생성함  */
    public EnfClient buildRequest(AccessoryData accessoryData) {
        boolean isShouldUseChinaEnf = SvcServerChecker
                .shouldConnectChinaServer(mContext, DbManagerProvider.getDbManager(mContext), mServiceId);
        EnfUrl enfUrl = (isShouldUseChinaEnf) ? EnfUrl.selectChinaContent() : EnfUrl.selectContent();
        return new AccessoryDataRequestFactory(enfUrl, accessoryData).build(mContext);
    }

    /**
     * Builds the listener once; later requests reuse it, and it reads the fields as they are when
     * each event arrives.
     */
    private void ensureListener() {
        if (uiListener != null) return;

        this.uiListener = new UiDataTaskListener() {

            @Override
            public final void onProgress(int progressPercent) {
                Logger2.log(TAG, "uiDataLiteUx.request() onProgress %d", progressPercent);
            }

            @Override
            public final void onStart() {
                Logger2.log(TAG, "uiDataLiteUx.request() onResponse, isResponseOnly = " + isResponseOnly);

                // Compares versions only for a response-only request, and only when a local
                // version and a uiData object both exist.
                if (isResponseOnly && localVersion != null && uiData != null) {
                    final Version serverVersion = new Version(uiData.getContentVersion());
                    Logger2.log(TAG, " - serverVersion:[%s]", serverVersion.version);
                    Logger2.log(TAG, " - localVersion:[%s]", localVersion);

                    // server 에서 가져온 data의 버전이 더 최신일 경우,
                    if (serverVersion.compareTo(new Version(localVersion)) > 0) load(mAccessoryData, mLiteMainPresenterCallback);
                    else if (mLiteMainPresenterCallback != null) mLiteMainPresenterCallback.accept(700);
                }
            }

            @Override
            public final void onSuccess() {
                Logger2.log(TAG, "uiDataLiteUx.request() onSuccess");
                // Code 700 is the same code onStart reports when the server version is not newer.
                if (mLiteMainPresenterCallback != null) mLiteMainPresenterCallback.accept(700);
            }

            @Override
            public final void onUpdate(long resultCode, EnfResponse enfResponse) {
                Logger2.log(TAG, "uiDataLiteUx.request() onFailed errorcode = " + resultCode);
                // The long result code is narrowed to int before it reaches the callback.
                if (mLiteMainPresenterCallback != null) mLiteMainPresenterCallback.accept((int) resultCode);
            }

            @Override
            public final void onCancelled() {
                Logger2.log(TAG, "uiDataLiteUx.request() onCancelled");
                if (mLiteMainPresenterCallback != null) mLiteMainPresenterCallback.accept(701);
            }
        };
    }

    /**
     * A null throwable skips the stack trace but is still handed to getErrorCode; a
     * SocketTimeoutException replaces that code with 707.
     */
    private void handleError2(Throwable th) {
        if (th != null) th.printStackTrace();
        long errorCode = RxSvcPolicy.getErrorCode(th);
        if (th instanceof SocketTimeoutException) errorCode = 707;
        Logger.info(TAG, "handleError() " + errorCode);
        if (mLiteMainPresenterCallback != null) mLiteMainPresenterCallback.accept((int) errorCode);
    }

    private void checkContentVersion2(Consumer callback) {
        Logger.info(TAG, "checkContentVersion()");
        mLiteMainPresenterCallback = callback;

        // Set before the request so that onStart compares versions instead of waiting for
        // onSuccess.
        isResponseOnly = true;
        ensureListener();
        // The previous request object is disposed before it is replaced.
        if (uiData != null) {
            uiData.dispose();
            uiData = null;
        }
        // Passes UIMODE as the first constructor argument, unlike the full load in handlePolicy.
        uiData = new UiDataLiteUx(UIMODE, mContext, mAccessoryData, buildRequest(mAccessoryData), preferenceStore, mParser, mLogUtil);
        uiData.request(uiListener, FROMLITE);
    }

    private void onPolicyCompleted() {
        Logger.info(TAG, "handlePolicyCompleted");
    }

    /**
     * Stored by fetchData; checkContentVersion2 and the recursive load in onStart reuse it.
     */
    public com.samsung.android.mateagent.model.beans.AccessoryData mAccessoryData;
    public int mServiceId;
    /**
     * Overwritten by each fetchData and checkContentVersion2 call, so only the most recent caller
     * receives codes.
     */
    private Consumer<Integer> mLiteMainPresenterCallback;
    private CompositeDisposable mDisposables;

    private static final int FROMLITE = 101;
    private static final int UIMODE = 3;
    private static final String TAG = "lite_GetData";
}
