/*
 * Keeps two independent registrations, global and China, each a device id (duid) plus an access
 * token stored in MatePreference under its own keys, and talks to a matching RxSvcAccount for each
 * region. The static accessors read and clear the stored pairs without an instance. The instance
 * methods pick the service by isChinaRequest, subscribe to its signUp, withdraw or updateTnp call,
 * and on success either save or remove the pair for that region. Every subscription goes into one
 * CompositeDisposable, and close disposes it, so an instance should be closed once it is no longer
 * needed.
 */
package com.samsung.android.mateagent.common.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.TestModeConfig;
import com.samsung.android.matecommon.model.logic.services.RxSvcAccount;
import com.samsung.android.matecommon.model.logic.services.account.RepoServiceTNP;
import com.samsung.android.matecommon.model.logic.services.account.ReqServiceTNP;
import com.samsung.android.matecommon.model.logic.services.account.SignUpResponse;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class EnfAccount implements Closeable {
    /**
     * Access.
     * Get/Set stored device ids and access tokens.
     */
    public static void setDuid(String duid) {
        MatePreference.getInstance().putString(KEY_DEVICE_DUID, duid);
    }

    public static String getDuid() {
        // Null is the default passed in, so this returns null when no global id has been stored.
        return MatePreference.getInstance().getString(KEY_DEVICE_DUID, null);
    }

    public static String getChinaDuid() {
        return MatePreference.getInstance().getString(KEY_DEVICE_DUID_FOR_CHINA, null);
    }

    public static void setAccessToken(String accessToken) {
        MatePreference.getInstance().putString(KEY_DEVICE_ACCESS_TOKEN, accessToken);
    }

    public static String getAccessToken() {
        return MatePreference.getInstance().getString(KEY_DEVICE_ACCESS_TOKEN, null);
    }

    public static void setChinaAccessToken(String accessToken) {
        MatePreference.getInstance().putString(KEY_DEVICE_ACCESS_TOKEN_FOR_CHINA, accessToken);
    }

    public static String getChinaAccessToken() {
        return MatePreference.getInstance().getString(KEY_DEVICE_ACCESS_TOKEN_FOR_CHINA, null);
    }

    /**
     * Check it has account.
     * WARNING: IT DOESN'T CHECK WHETHER ACCOUNT HAS VALID OR NOT!
     *
     * @return return true if registered.
     */
    public static boolean hasAnyAccount() {
        return isRegistered();
    }

    public static boolean hasDuid() {
        // TextUtils.isEmpty treats both null and "" as missing, so a stored empty id counts as no
        // id.
        return !TextUtils.isEmpty(getDuid());
    }

    public static boolean hasChinaDuid() {
        return !TextUtils.isEmpty(getChinaDuid());
    }

    public static boolean isRegistered() {
        // True if either region holds an id, and tokens are not consulted; for example, a stored
        // global id with no token still returns true.
        return hasDuid() || hasChinaDuid();
    }

    public static void clearChinaAccount() {
        MatePreference pref = MatePreference.getInstance();
        // The null check makes clearing a no-op when no preference instance is returned.
        if (pref != null) {
            pref.remove(KEY_DEVICE_DUID_FOR_CHINA);
            pref.remove(KEY_DEVICE_ACCESS_TOKEN_FOR_CHINA);
        }
    }

    public static void clearAccount() {
        MatePreference pref = MatePreference.getInstance();
        if (pref != null) {
            // Only the global pair is removed; the China keys stay untouched.
            pref.remove(KEY_DEVICE_DUID);
            pref.remove(KEY_DEVICE_ACCESS_TOKEN);
        }
    }

    @SuppressLint("CheckResult")
    public final Pair<String, String> refreshAccessToken(
            final String imei,
            final boolean isChinaRequest) {
        // The selected region's current token is captured first so the new one can be compared
        // against it below.
        final String oldAccessToken;
        if (isChinaRequest) {
            oldAccessToken = getChinaAccessToken();
        } else {
            oldAccessToken = getAccessToken();
        }
        // One-element arrays let the subscribe lambdas, which can only capture effectively final
        // locals, write values that this method reads after subscribe returns.
        final String[] newAccessToken = {null};
        final String[] newDuid = {null};
        Single<SignUpResponse> result;
        if (isChinaRequest) {
            result = chinaService.signUp(com.samsung.android.matecommon.library.util.ListUtil.asList(new String[]{imei}));
        } else {
            result = globalService.signUp(com.samsung.android.matecommon.library.util.ListUtil.asList(new String[]{imei}));
        }
        com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext).log("EnfAccount: refreshAccessToken");
        // No subscribeOn or observeOn is applied, so the callbacks run on whatever thread the
        // service's Single emits on, and the return statement reads the arrays as soon as
        // subscribe returns.
        disposables.add(result.subscribe(response -> {
            newAccessToken[0] = response.accessToken;
            newDuid[0] = response.duid;
            com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext).log("EnfAccount: refreshAccessToken: onSuccess");
            Logger2.info(TAG, "refreshAccessToken: onSuccess");
        }, e -> {
            com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext).log("EnfAccount: refreshAccessToken: onError");
            Logger2.warn(TAG, "refreshAccessToken: onError");
            Logger2.exception(TAG, e);
            // Failure resets both results to null, which makes the method return null.
            newAccessToken[0] = newDuid[0] = null;
        }));
        // Returns Pair(duid, token) only when both are non-empty and the token differs from the
        // stored one; for example, old "t1" and new "t1" gives null, while new "t2" gives
        // Pair(duid, "t2"). Nothing is written to preferences here, so saving is left to the
        // caller.
        return !TextUtils.isEmpty(newAccessToken[0]) && !TextUtils.isEmpty(newDuid[0]) &&
                !newAccessToken[0].equals(oldAccessToken) ? Pair.create(newDuid[0], newAccessToken[0]) : null;
    }

    /**
     * Request and save new registration.
     *
     * @param deviceId device id which will send to enfleur.
     * @param onSuccess on success callback.
     * @param onClientError on error callback.
     */
    @SuppressLint("CheckResult")
    public final boolean requestRegisterAccount(
            final String deviceId,
            final boolean isChinaRequest,
            final Runnable onSuccess,
            final Consumer<Throwable> onClientError) {
        Single<SignUpResponse> result;
        if (isChinaRequest) {
            // The id is sent as a one-element list, just as in refreshAccessToken.
            result = chinaService.signUp(com.samsung.android.matecommon.library.util.ListUtil.asList(new String[]{deviceId}));
        } else {
            result = globalService.signUp(com.samsung.android.matecommon.library.util.ListUtil.asList(new String[]{deviceId}));
        }
        com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext).log("EnfAccount: requestRegisterAccount");
        // The network call runs on the io scheduler and the callbacks on the main thread. The
        // returned boolean is CompositeDisposable.add's result, which is false once close has
        // disposed the container, and does not report whether registration succeeded.
        return disposables.add(result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // The response is saved before onSuccess runs, so the callback can
                            // already read the new values through the static getters.
                            if (isChinaRequest) {
                                com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext).log("EnfAccount: requestRegisterAccount: china");
                                setChinaAccessToken(response.accessToken);
                                String chinaDuid = response.duid;
                                MatePreference pref = MatePreference.getInstance();
                                // Written with the key directly rather than through a setter, but
                                // under the same key that getChinaDuid reads.
                                pref.putString(KEY_DEVICE_DUID_FOR_CHINA, chinaDuid);
                            } else {
                                com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext).log("EnfAccount: requestRegisterAccount: global");
                                setAccessToken(response.accessToken);
                                setDuid(response.duid);
                            }
                            onSuccess.run();
                        },
                        e -> logAndNotifyError(onClientError, e)));
    }

    /**
     * Logs the error and then forwards it to the caller's callback. The throws clause lets it be
     * called from RxJava's error Consumer, which may throw Exception.
     */
    private static void logAndNotifyError(Consumer<Throwable> onClientError, Throwable e) throws Exception {
        Logger2.exception(TAG, e);
        onClientError.accept(e);
    }

    public final boolean unregisterAccount(
            final boolean isChinaRequest,
            final Runnable onSuccess,
            final Consumer<Throwable> onClientError) {
        Completable result;
        if (isChinaRequest) {
            result = chinaService.withdraw();
        } else {
            result = globalService.withdraw();
        }
        // Uses the same threading and the same meaning for the boolean as registration. On
        // completion only the chosen region's pair is cleared, and then onSuccess runs.
        return disposables.add(result
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (isChinaRequest) {
                        clearChinaAccount();
                    } else {
                        clearAccount();
                    }
                    onSuccess.run();
                }, e -> {
                    Logger2.exception(TAG, e);
                    onClientError.accept(e);
                }));
    }

    public final void updateTNP(
            final boolean isChinaRequest,
            final int newLanguageCode,
            final String tncVersion,
            final String ppVersion,
            final String pduVersion) {
        // No request is made when all three versions are null or empty.
        if (Strings.isNullOrEmpty(tncVersion) &&
                Strings.isNullOrEmpty(ppVersion) && Strings.isNullOrEmpty(pduVersion)) {
            Logger2.warn(TAG, "All tnp data is null");
            return;
        }
        // Each non-empty version becomes one item tagged "tnc", "pp" or "pdu", in that order; for
        // example, only ppVersion "2" yields a single ("pp", "2") item.
        List<ReqServiceTNP.TnpItem> updateData = new ArrayList<>();
        if (!Strings.isNullOrEmpty(tncVersion)) {
            ReqServiceTNP.TnpItem tncTnp = new ReqServiceTNP.TnpItem("tnc", tncVersion);
            Logger2.debug(TAG, "tncVersion = " + tncVersion);
            updateData.add(tncTnp);
        }
        if (!Strings.isNullOrEmpty(ppVersion)) {
            ReqServiceTNP.TnpItem ppTnp = new ReqServiceTNP.TnpItem("pp", ppVersion);
            Logger2.debug(TAG, "ppVersion = " + ppVersion);
            updateData.add(ppTnp);
        }
        if (!Strings.isNullOrEmpty(pduVersion)) {
            ReqServiceTNP.TnpItem pduTnp = new ReqServiceTNP.TnpItem("pdu", pduVersion);
            Logger2.debug(TAG, "pduVersion = " + pduVersion);
            updateData.add(pduTnp);
        }

        Single<RepoServiceTNP> response;
        if (isChinaRequest) {
            // The language code is sent as a decimal string, so 1033 becomes "1033".
            response = chinaService.updateTnp(String.valueOf(newLanguageCode), updateData);
        } else {
            response = globalService.updateTnp(String.valueOf(newLanguageCode), updateData);
        }
        // Show the updated versions in test mode.
        TestModeConfig testModeConfig = TestModeConfig.Provider.getInstance();
        // The toast is shown before the request is subscribed, so it reflects the values being
        // sent rather than a server result, and null versions print as "null".
        if(testModeConfig != null && testModeConfig.isEnabled()) {
            ToastUtil.show(mContext, String.format("Updated tncVersion = [%s], ppVersion = [%s], pduVersion = [%s]",
                    tncVersion, ppVersion, pduVersion));
        }
        // Success and failure are only logged: the caller gets no callback and no preference
        // changes.
        disposables.add(response
                .subscribe(tnpResponse -> {
                    Logger2.debug(TAG, "updateTNP: onSuccess");
                    com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext).log("EnfAccount: updateTNP: onSuccess");
                }, e -> {
                    Logger2.warn(TAG, "updateTNP: onError");
                    com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext).log("EnfAccount: updateTNP: onError");
                }));
    }

    /**
     * Internal implementation.
     */
    private static final String TAG = EnfAccount.class.getSimpleName();
    /**
     * The China and global pairs use separate keys so both regions can be registered at the same
     * time; renaming a key leaves any values stored under the old name unreachable.
     */
    private static final String KEY_DEVICE_DUID_FOR_CHINA = "key_china_duid";
    private static final String KEY_DEVICE_ACCESS_TOKEN_FOR_CHINA = "key_china_access_token";
    private static final String KEY_DEVICE_DUID = "key_duid";
    private static final String KEY_DEVICE_ACCESS_TOKEN = "key_access_token";
    /**
     * Holds every subscription made by this instance so that close can cancel them together.
     */
    private final CompositeDisposable disposables;
    private final RxSvcAccount globalService;
    private final RxSvcAccount chinaService;
    private Context mContext;

    public EnfAccount(Context context) {
        // The two clients differ only in the final flag, which is true for China; both are given
        // EnfRequestOption.getInstance().
        globalService = new RxSvcAccount(context, HttpServices.createDefaultService(), EnfRequestOption.getInstance(), false);
        chinaService = new RxSvcAccount(context, HttpServices.createDefaultService(), EnfRequestOption.getInstance(), true);
        disposables = new CompositeDisposable();
        mContext = context;
    }

    @Override
    public final void close() {
        // The guard makes repeated close calls harmless. After disposal, any later add returns
        // false and disposes the new subscription at once.
        if (!disposables.isDisposed()) {
            try {
                disposables.dispose();
            } catch (Throwable e) {
                Logger2.exception(TAG, e);
            }
        }
    }
}
