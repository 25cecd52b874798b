/*
 * Fetches a service policy and the terms history from the server through RxSvcPolicy. Each request
 * runs on the RxJava io scheduler, and the result or error goes to caller-supplied consumers on
 * the Android main thread. Policy requests retry as decided by shouldRetry, which also shows a
 * network error popup when connectivity is missing. The last subscription and requestId are the
 * shared state: isRequestPending reads the subscription, and clear() disposes it and sets
 * requestId to -1. isSupportedAccessory is a separate static check on the top byte of a service
 * id.
 */
package com.samsung.android.mateagent.interact.policy;

import android.content.Context;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpErrorPopupLauncher;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.util.SystemFeatureUtil;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.RxSvcPolicy;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetTnPHistory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiPredicate;

import java.util.function.Consumer;

public final class PolicyController {
    private static final String TAG = "PolicyController";
    private static Logger mLogUtil = new Logger();
    private final RxSvcPolicy policyService;

    private Disposable disposable;

    public int requestId;

    public PolicyController(Context context, boolean isForeground) {
        ServiceConfig option = EnfRequestOption.getInstance();
        // The service is built once per controller, and isForeground is passed straight through to
        // RxSvcPolicy.
        policyService = new RxSvcPolicy(context, HttpServices.createDefaultService(), option, isForeground);
    }

    public final void requestServerPolicy(Context context, int data, String version, Consumer<RepoGetPolicy> next, Consumer<Throwable> error, int requestId) {
        Logger2.info(TAG, "requestServerPolicy serviceId[0x%x], %d", data, requestId);
        this.requestId = requestId;
        Single<RepoGetPolicy> observable = policyService.getPolicyForService(data, version, 101);
        BiPredicate<Integer, Throwable> retryBiPredicate = (retryCount, throwable) -> shouldRetry(context, data, retryCount, throwable);
        // After each error, retry resubscribes to the policy Single for as long as shouldRetry
        // returns true, and only the final error reaches onPolicyError. The stored Disposable is
        // what lets clear() cancel the request.
        disposable = observable.retry(retryBiPredicate)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(policy -> onPolicyReceived(data, next, policy), throwable -> onPolicyError(error, throwable));
    }

    /**
     * In RxJava 2 the retry count starts at 1, so retryCount < 3 allows two retries, three
     * attempts in all, while the network is usable. With no network, or in Wi-Fi-only mode without
     * Wi-Fi, retrying stops at once after a popup from HttpErrorPopupLauncher. An invalid service
     * id stops retrying without a popup. For example, a failure on retry count 3 returns false,
     * and that error goes to the caller.
     */
    private static boolean shouldRetry(Context context, int data, Integer retryCount, Throwable throwable) throws Exception {
        Logger2.debug(TAG, "retry count:%d / status:%d / %s", retryCount, RxSvcPolicy.getErrorCode(throwable), throwable.getMessage());
        if (!ConnectivityUtil.isConnected(context)) {
            Logger2.error(TAG, "no network");
            HttpErrorPopupLauncher.showDialog2(context, 0, null);
            return false;
        } else if (SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(context)) {
            Logger2.error(TAG, "network is unavailable, wifi only mode");
            HttpErrorPopupLauncher.showDialog2(context, 4, null);
            return false;
        } else if (!MateData.isValidServiceId(data)) {
            Logger2.error(TAG, "invalid serviceId");
            return false;
        }
        return retryCount < 3;
    }

    private static void onPolicyReceived(int data, Consumer<RepoGetPolicy> next, RepoGetPolicy policy) throws Exception {
        Logger2.debug(TAG, "onNext 0x%x", Logger2.toLogId(data));
        // A policy that is not in use is only logged. The caller still receives it through next
        // and has to check isAppInUse itself.
        if (!policy.isAppInUse())
            Logger2.error(TAG, "this serviceId[0x%x] is not allowed", Logger2.toLogId(data));
        next.accept(policy);
    }

    private static void onPolicyError(Consumer<Throwable> error, Throwable throwable) throws Exception {
        Logger2.error(TAG, "onError " + throwable.getMessage());
        error.accept(throwable);
    }

    /**
     * Unlike the policy request, this one has no retry, so the first error goes straight to
     * onTnCHistoryError.
     */
    public final void requestTnCHistory(Consumer<RepoGetTnPHistory> next, Consumer<Throwable> error, int requestId) {
        Logger2.info(TAG, "requestTnCHistory requestId = %d", 0);
        this.requestId = 0;
        disposable = policyService.getTncHistory()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tncHistory -> onTnCHistoryReceived(next, tncHistory),
                        throwable -> onTnCHistoryError(error, throwable));
    }

    /**
     * When getTnC() returns null, neither next nor the error consumer is called, so the caller
     * gets no callback for that response.
     */
    private static void onTnCHistoryReceived(Consumer<RepoGetTnPHistory> next, RepoGetTnPHistory tncHistory) throws Exception {
        RepoGetTnPHistory.TnC[] tncs = tncHistory.getTnC();
        if (tncs != null) {
            Logger2.info(TAG, "tnc.length = ", tncs.length);
            for (RepoGetTnPHistory.TnC tnc : tncs) {
                Logger2.info(TAG, "tnc version = " + tnc.version + " tnc date = " + tnc.date);
            }
            next.accept(tncHistory);
        }
    }

    private static void onTnCHistoryError(Consumer<Throwable> error, Throwable throwable) throws Exception {
        Logger2.error(TAG, "onError " + throwable.getMessage());
        error.accept(throwable);
    }

    /**
     * False before any request and after clear(). Otherwise true until the stored Disposable
     * reports that it is disposed.
     */
    public final boolean isRequestPending() {
        return disposable != null && !disposable.isDisposed();
    }

    public final void clear() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        requestId = -1;
    }

    public static boolean isSupportedAccessory(Context context, int serviceId, String descriptor) {
        boolean isSupported;
        // Masking with ~0xffffff keeps only the top 8 bits of serviceId, so type is that top byte.
        // For example, 0x0D000001 gives 13 and 0x29FFFFFF gives 41.
        int acc = serviceId & ~0xffffff;
        int type = acc >>> 56;
        Logger.d(TAG, "ble accessory type = " + type);
        // Types 13, 16, 32, 33, 35, 36, 40 and 42 are always supported. Types 31, 34 and 41 are
        // supported only when SystemFeatureUtil.isFeatureEnabled(context) is true. Every other
        // type is not supported.
        switch (type) {
            case 13:
            case 16:
            case 32:
            case 33:
            case 35:
            case 36:
                isSupported = true;
                break;
            case 31:
            case 34:
            case 41:
                isSupported = SystemFeatureUtil.isFeatureEnabled(context);
                break;
            case 40:
            case 42:
                isSupported = true;
                break;
            default:
                isSupported = false;
        }

        if (isSupported) {
            return true;
        } else {
            return false;
        }
    }
}
