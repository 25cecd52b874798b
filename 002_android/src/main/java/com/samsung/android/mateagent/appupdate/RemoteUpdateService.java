/*
 * Checks remote versions and fetches download information for a package, first resolving account
 * token data. Every public request starts from accountObservable, whose paths each emit one
 * TokenInfo and complete: the cached token, a freshly requested one, or an all-null one when no
 * account is required or none is available. Callback-style methods pass that token to an RxSvcStub
 * call run on the io scheduler and deliver results on the main thread, keeping the subscription in
 * a CompositeDisposable that dispose clears. The fetch methods instead block the calling thread
 * and return the result, or null on failure.
 */
package com.samsung.android.mateagent.appupdate;

import android.accounts.AccountManager;
import android.content.Context;

import com.samsung.android.mateagent.account.AccessTokenCallback;
import com.samsung.android.mateagent.account.SAUtil;
import com.samsung.android.mateagent.account.SamsungAccountManager;
import com.samsung.android.mateagent.account.TokenInfo;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.config.AppConfig;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.RxSvcStub;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;
import com.google.common.base.Strings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

final class RemoteUpdateService implements UpdateService2 {
    /**
     * Every remote call goes through this stub, which is built on the secondary HTTP service.
     */
    private final RxSvcStub rxStub;
    /**
     * Once this composite is disposed, RxJava disposes anything added to it immediately and add
     * returns false. Requests started after dispose are therefore cancelled at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MatePreference preferences = MatePreference.getInstance();

    RemoteUpdateService(final Context context) {
        this.rxStub = new RxSvcStub(context, HttpServices.createSecondaryService(),
                EnfRequestOption.getInstance());
    }

    @Override
    public final void requestUpdate(final String packageName,
                              final Consumer<AppVersionResponse> successconsumer,
                              final Consumer<Throwable> errorConsumer) {
        // The token is handled on the main thread, where queryVersion starts the version request.
        // Its Boolean result only gives map a value, and the outer stream is subscribed just for
        // that side effect.
        accountObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .map(it -> queryVersion(packageName, successconsumer, errorConsumer, it))
                .subscribe();
    }

    /**
     * Only the token's cc is sent with the version check. Returns true when the subscription was
     * tracked, or false when the composite was already disposed.
     */
    private Boolean queryVersion(final String packageName,
                               final Consumer successconsumer,
                               final Consumer errorConsumer,
                               final TokenInfo it) throws Exception {
        return disposables.add(rxStub.checkAppVersion(packageName, it.cc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> handleVersionResult(successconsumer, errorConsumer, response),
                        error -> handleVersionError(errorConsumer, error)));
    }

    private void handleVersionResult(final Consumer successconsumer, final Consumer errorConsumer, final AppVersionResponse response) throws Exception {
        // Only a result code accepted by isStubVersionTwo counts as updatable. Otherwise
        // errorConsumer receives null instead of a Throwable, so error consumers must accept null.
        final boolean updatable = RxSvcStub.isStubVersionTwo(response.getResultCode());
        Logger2.debug("MarketGalaxyApps", "getVersion updatable ? " + updatable);

        if (updatable) {
            final String versionName = response.versionName;

            // The version name is saved before successconsumer runs, so the consumer can already
            // read it from preferences.
            preferences.putString("own_package_version_name", versionName);

            Logger2.debug("MarketGalaxyApps", "getVersion : " + versionName);
            successconsumer.accept(response);
        } else {
            errorConsumer.accept(null);
        }
    }

    /**
     * Network errors from the version call reach errorConsumer unchanged, after the message is
     * logged.
     */
    private static void handleVersionError(final Consumer errorConsumer, final Throwable error) throws Exception {
        Logger2.error("MarketGalaxyApps", "onError " + error.getLocalizedMessage());
        errorConsumer.accept(error);
    }

    @Override
    public final Observable<AppVersionResponse> observeUpdate(final String packageName) {
        // Cold stream: each subscription does its own token lookup and version query on the io
        // scheduler. Results are not saved to preferences or tracked in disposables, and errors go
        // straight to the subscriber.
        return accountObservable()
                .observeOn(Schedulers.io())
                .flatMap(it -> queryAppInfo(packageName, it), false);
    }

    private ObservableSource<AppVersionResponse> queryAppInfo(final String packageName, final TokenInfo it) throws Exception {
        return rxStub.checkAppVersion(packageName, it.cc);
    }

    private Observable<TokenInfo> accountObservable() {
        // Observable.create defers the work, so subscribeAccount runs again for each subscription
        // rather than once per service.
        return Observable.create((ObservableOnSubscribe<TokenInfo>) this::subscribeAccount);
    }

    private void subscribeAccount(final ObservableEmitter<TokenInfo> emitter) throws Exception {
        if (!AppConfig.isAccountRequired()) {
            // Without an account requirement, downstream calls receive null accessToken,
            // authServerUrl and cc.
            emitter.onNext(new TokenInfo(null, null, null));
            emitter.onComplete();
        } else {
            final SamsungAccountManager manager = SamsungAccountManager.InstanceHolder.instance;
            final AccessTokenCallback callback = new AccessTokenCallback() {
                @Override
                public final void onSuccess(final TokenInfo tokenInfo) {
                    emitter.onNext(tokenInfo);
                    emitter.onComplete();
                }

                @Override
                public final void onFailure() {
                    // A failed token request emits null values instead of an error, so the remote
                    // call still proceeds and observers never see a failure from this step.
                    final TokenInfo tokenInfo =
                            new TokenInfo(null, null, null);
                    emitter.onNext(tokenInfo);
                    emitter.onComplete();
                }
            };
            // The cached token is reused while it is complete and not yet expired
            if (!Strings.isNullOrEmpty(manager.accessToken)
                    && !Strings.isNullOrEmpty(manager.authServerUrl)
                    && manager.tokenExpiryMillis > System.currentTimeMillis() + 300L
                    && !Strings.isNullOrEmpty(manager.cc)) {
                Logger.info("SamsungAccountManager", "hasValidCacheData is true");
                callback.onSuccess(new TokenInfo(manager.accessToken, manager.authServerUrl, manager.cc));
            } else if (AccountManager.get(manager.mContext).getAccountsByType("com.osp.app.signin").length > 0) {
                manager.requestAccessToken(callback);
            } else {
                Logger.error("SamsungAccountManager", "Samsung Account is not signed in");
                // With no signed-in account the user sees a toast, and the request continues with
                // null token data.
                ToastUtil.show("Samsung Account should be signed in");
                callback.onFailure();
            }
        }
    }

    @Override
    public final void requestDownloadInfo(
            final String packageName,
            final Consumer<AppUpdateResult> successconsumer,
            final Consumer<Throwable> errorconsumer) {
        accountObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .map(it -> fetchDownloadInfo(packageName, successconsumer, errorconsumer, it))
                .subscribe();
    }

    private Boolean fetchDownloadInfo(final String packageName,
                                      final Consumer successconsumer,
                                      final Consumer errorconsumer,
                                      final TokenInfo it) throws Exception {
        // Sends the app key and all three token fields. Unlike the version check, the result
        // reaches successconsumer without any result-code test.
        return disposables.add(rxStub.getDownloadUrl(packageName, SAUtil.APP_KEY,
                it.accessToken, it.authServerUrl, it.cc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successconsumer,
                        error -> handleError(errorconsumer, error)));
    }

    private static void handleError(final Consumer errorconsumer, final Throwable error) throws Exception {
        errorconsumer.accept(error);
    }

    @Override
    public final AppUpdateResult fetchUpdateInfo(final String packageName) {
        // A one-element array lets the lambda write the result. It starts as null, so null is
        // returned when nothing is stored.
        final AppUpdateResult[] holder = new AppUpdateResult[] { null };

        // Blocks the calling thread until the token step completes.
        accountObservable()
                .blockingSubscribe((Consumer<TokenInfo>) it -> loadUpdateInfo(packageName, holder, it));
        return holder[0];
    }

    private void loadUpdateInfo(final String packageName,
                                final AppUpdateResult[] holder,
                                final TokenInfo it) throws Exception {
        // An error overwrites the holder with null, so the caller sees null for a failure.
        rxStub.getDownloadUrl(packageName, SAUtil.APP_KEY,
                it.accessToken, it.authServerUrl, it.cc)
                .subscribe(result -> storeUpdateInfo(holder, result),
                        error -> clearUpdateInfo(holder, error));
    }

    private static void storeUpdateInfo(final AppUpdateResult[] holder,
                                        final AppUpdateResult result) throws Exception { holder[0] = result; }

    private static void clearUpdateInfo(final AppUpdateResult[] holder, final Throwable error) throws Exception { holder[0] = null; }

    @Override
    public final AppUpdateResult fetchDownloadUrl(final String packageName,
                                    final String deviceType,
                                    final String versionName) {
        final AppUpdateResult[] holder = new AppUpdateResult[] { null };

        // Blocks on the token step and, inside loadDownloadUrl, on the download request too, then
        // returns the stored result or null.
        accountObservable()
                .blockingSubscribe((Consumer<TokenInfo>) it -> loadDownloadUrl(packageName, deviceType, versionName, holder, it));
        return holder[0];
    }

    private void loadDownloadUrl(final String packageName, final String deviceType, final String versionName,
                                 final AppUpdateResult[] holder,
                                 final TokenInfo it) throws Exception {
        // Builds a one-off API for a fixed HTTPS host. It sends version parameters (app key and
        // token fields) and download parameters (cc, package, device type, version name).
        rxStub.createApiForUrl(RxSvcStub.StubApi.class,
                        RxSvcStub.withUrlPrefix("https://", "https://vas.samsungapps.com"))
                .downloadUrl(rxStub.config.buildVersionParams(SAUtil.APP_KEY, it.accessToken, it.authServerUrl),
                        rxStub.config.buildDownloadParams(rxStub.mContext, it.cc, packageName, deviceType, versionName))
                .blockingSubscribe(result -> storeDownloadUrl(holder, result),
                        error -> clearDownloadUrl(holder, error));
    }

    private static void storeDownloadUrl(final AppUpdateResult[] holder, final AppUpdateResult result) throws Exception { holder[0] = result; }

    private static void clearDownloadUrl(final AppUpdateResult[] holder, final Throwable error) throws Exception { holder[0] = null; }

    @Override
    public final void dispose() {
        // The guard skips a second dispose, and any exception from disposing is logged rather than
        // thrown to the caller.
        if (!disposables.isDisposed()) {
            try {
                disposables.dispose();
            } catch (final Throwable throwable) {
                Logger2.exception("MarketGalaxyApps", throwable);
            }
        }
    }
}
