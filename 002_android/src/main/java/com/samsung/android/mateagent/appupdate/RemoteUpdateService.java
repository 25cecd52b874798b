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
import com.samsung.android.matecommon.model.logic.services.appupdate.DownloadInfo;
import com.samsung.android.matecommon.model.logic.services.appupdate.VersionInfo;

import io.reactivex.b.d;
import io.reactivex.j;
import io.reactivex.k;
import io.reactivex.l;
import io.reactivex.m;

/**
 * Fetches an account token first, then calls the update server with it; async subscriptions are
 * tracked so dispose can cancel them.
 */
final class RemoteUpdateService implements UpdateService2 {
    private final RxSvcStub rxStub;
    private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
    private final MatePreference preferences = MatePreference.getInstance();

    RemoteUpdateService(final Context context) {
        this.rxStub = new RxSvcStub(context, HttpServices.createSecondaryService(),
                EnfRequestOption.getInstance());
    }

    @Override
    public final void requestUpdate(final String packageName,
                              final d<VersionInfo> successconsumer,
                              final d<Throwable> errorConsumer) {
        // Results are delivered on the main thread, so the consumers may touch UI.
        accountObservable()
                .c(io.reactivex.a.b.a.Zz())
                .c(it -> queryVersion(packageName, successconsumer, errorConsumer, it))
                .Zv();
    }

    private Boolean queryVersion(final String packageName,
                               final d successconsumer,
                               final d errorConsumer,
                               final TokenInfo it) throws Exception {
        // The version subscription is added to the composite so dispose cancels in-flight
        // requests.
        return disposables.b(rxStub.checkAppVersion(packageName, it.cc)
                .d(io.reactivex.d.a.ZT())
                .c(io.reactivex.a.b.a.Zz())
                .d(io.reactivex.d.a.ZT())
                .c(response -> handleVersionResult(successconsumer, errorConsumer, response),
                        error -> handleVersionError(errorConsumer, error)));
    }

    private void handleVersionResult(final d successconsumer, final d errorConsumer, final VersionInfo response) throws Exception {
        // Only a result code accepted by the stub counts as updatable; any other code reaches the
        // error consumer with a null throwable.
        final boolean updatable = RxSvcStub.isStubVersionTwo(response.getResultCode());
        Logger2.debug("MarketGalaxyApps", "getVersion updatable ? " + updatable);

        if (updatable) {
            final String versionName = response.versionName;

            // The latest available version name is persisted whenever an update exists.
            preferences.putString("own_package_version_name", versionName);

            Logger2.debug("MarketGalaxyApps", "getVersion : " + versionName);
            successconsumer.accept(response);
        } else {
            errorConsumer.accept(null);
        }
    }

    private static void handleVersionError(final d errorConsumer, final Throwable error) throws Exception {
        Logger2.error("MarketGalaxyApps", "onError " + error.getLocalizedMessage());
        errorConsumer.accept(error);
    }

    @Override
    public final j<VersionInfo> observeUpdate(final String packageName) {
        return accountObservable()
                .c(io.reactivex.d.a.ZT())
                .a(it -> queryAppInfo(packageName, it), false);
    }

    private m queryAppInfo(final String packageName, final TokenInfo it) throws Exception {
        return rxStub.checkAppVersion(packageName, it.cc);
    }

    private j<TokenInfo> accountObservable() {
        return j.a((l<TokenInfo>) this::subscribeAccount);
    }

    private void subscribeAccount(final k<TokenInfo> emitter) throws Exception {
        if (!AppConfig.isAccountRequired()) {
            // When no account is required, an empty token is emitted so the request still proceeds
            // without credentials.
            emitter.onNext(new TokenInfo(null, null, null));
            emitter.onComplete();
        } else {
            final SamsungAccountManager manager = SamsungAccountManager.Holder.INSTANCE;
            final AccessTokenCallback callback = new AccessTokenCallback() {
                @Override
                public final void onSuccess(final TokenInfo tokenInfo) {
                    emitter.onNext(tokenInfo);
                    emitter.onComplete();
                }

                @Override
                public final void onFailure() {
                    // A token failure still emits an empty token rather than an error, so
                    // downstream requests run unauthenticated.
                    final TokenInfo tokenInfo =
                            new TokenInfo(null, null, null);
                    emitter.onNext(tokenInfo);
                    emitter.onComplete();
                }
            };
            // The cached token is reused while it is complete and not yet expired
            if (!com.google.common.a.b.aD(manager.accessToken)
                    && !com.google.common.a.b.aD(manager.authServerUrl)
                    && manager.expiryTime > System.currentTimeMillis() + 300L
                    && !com.google.common.a.b.aD(manager.cc)) {
                Logger.info("SamsungAccountManager", "hasValidCacheData is true");
                callback.onSuccess(new TokenInfo(manager.accessToken, manager.authServerUrl, manager.cc));
            } else if (AccountManager.get(manager.mContext).getAccountsByType("com.osp.app.signin").length > 0) {
                manager.acquireTokenInfo(callback);
            } else {
                Logger.error("SamsungAccountManager", "Samsung Account is not signed in");
                ToastUtil.show("Samsung Account should be signed in");
                callback.onFailure();
            }
        }
    }

    @Override
    public final void requestDownloadInfo(
            final String packageName,
            final d<DownloadInfo> successconsumer,
            final d<Throwable> errorconsumer) {
        accountObservable()
                .c(io.reactivex.a.b.a.Zz())
                .c(it -> fetchDownloadInfo(packageName, successconsumer, errorconsumer, it))
                .Zv();
    }

    private Boolean fetchDownloadInfo(final String packageName,
                                      final d successconsumer,
                                      final d errorconsumer,
                                      final TokenInfo it) throws Exception {
        return disposables.b(rxStub.getDownloadUrl(packageName, SAUtil.APP_KEY,
                it.accessToken, it.authServerUrl, it.cc)
                .d(io.reactivex.d.a.ZT())
                .c(io.reactivex.a.b.a.Zz())
                .c(successconsumer,
                        error -> handleError(errorconsumer, error)));
    }

    private static void handleError(final d errorconsumer, final Throwable error) throws Exception {
        errorconsumer.accept(error);
    }

    @Override
    public final DownloadInfo fetchUpdateInfo(final String packageName) {
        // A one-element array lets the lambda write a result that the method returns.
        final DownloadInfo[] holder = new DownloadInfo[] { null };

        accountObservable()
                .c(io.reactivex.a.b.a.Zz())
                .a((d<TokenInfo>) it -> loadUpdateInfo(packageName, holder, it));
        // Returns whatever the holder contains when subscribe returns; if the token or request
        // completes later, this is still null.
        return holder[0];
    }

    private void loadUpdateInfo(final String packageName,
                                final DownloadInfo[] holder,
                                final TokenInfo it) throws Exception {
        rxStub.getDownloadUrl(packageName, SAUtil.APP_KEY,
                it.accessToken, it.authServerUrl, it.cc)
                .c(result -> storeUpdateInfo(holder, result),
                        error -> clearUpdateInfo(holder, error));
    }

    private static void storeUpdateInfo(final DownloadInfo[] holder,
                                        final DownloadInfo result) throws Exception { holder[0] = result; }

    /**
     * Any request error yields null rather than throwing.
     */
    private static void clearUpdateInfo(final DownloadInfo[] holder, final Throwable error) throws Exception { holder[0] = null; }

    @Override
    public final DownloadInfo fetchDownloadUrl(final String packageName,
                                    final String deviceType,
                                    final String versionName) {
        final DownloadInfo[] holder = new DownloadInfo[] { null };

        accountObservable()
                .c(io.reactivex.a.b.a.Zz())
                .a((d<TokenInfo>) it -> loadDownloadUrl(packageName, deviceType, versionName, holder, it));
        return holder[0];
    }

    private void loadDownloadUrl(final String packageName, final String deviceType, final String versionName,
                                 final DownloadInfo[] holder,
                                 final TokenInfo it) throws Exception {
        rxStub.createApiForUrl(RxSvcStub.StubApi.class,
                        RxSvcStub.withUrlPrefix("https://", "https://vas.samsungapps.com"))
                .downloadUrl(rxStub.config.buildVersionParams(SAUtil.APP_KEY, it.accessToken, it.authServerUrl),
                        rxStub.config.buildDownloadParams(rxStub.mContext, it.cc, packageName, deviceType, versionName))
                .c(result -> storeDownloadUrl(holder, result),
                        error -> clearDownloadUrl(holder, error));
    }

    private static void storeDownloadUrl(final DownloadInfo[] holder, final DownloadInfo result) throws Exception { holder[0] = result; }

    private static void clearDownloadUrl(final DownloadInfo[] holder, final Throwable error) throws Exception { holder[0] = null; }

    @Override
    public final void dispose() {
        // Skipped when already disposed; disposal errors are logged, not rethrown.
        if (!disposables.Zx()) {
            try {
                disposables.dispose();
            } catch (final Throwable throwable) {
                Logger2.exception("MarketGalaxyApps", throwable);
            }
        }
    }
}
