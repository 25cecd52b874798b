/*
 * Drives the splash flow. requestLiteUxInitData runs the precondition checks enabled in
 * LiteConfig. It either posts a LiteUxResult for the first check that fails, or prepares the
 * AccessoryDataLoader and starts a full load or a version check. Both loader calls report to
 * handleDataCallback, which turns the return code into an error result, a finish request, or, for
 * valid data, the signal to stop the loading animation, and then disposes the loader. The start
 * animation's end shows the loading animation, and the end animator's end sets
 * shouldStartNextActivity.
 */
package com.samsung.android.mateagent.lite.presentation.splash;

import android.animation.Animator;
import android.view.animation.Animation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.util.AnimationListenerHolder;
import com.samsung.android.mateagent.common.util.FormatUtil;
import com.samsung.android.mateagent.lite.DialogHost.LiteUxResult;
import com.samsung.android.mateagent.lite.LiteConfig;
import com.samsung.android.mateagent.lite.domain.model.UiDataLiteUx;
import com.samsung.android.mateagent.lite.domain.update.AccessoryDataLoader;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.handler.EventReceiver;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.SecurityUtils;

public class SplashViewModel extends ViewModel {

    /**
     * The constructor reads liteConfig right after diComponent.onEvent(this), so that call has to
     * have filled this field by then.
     */
    @InjectField
    private LiteConfig liteConfig;
    @InjectField
    private AccessoryDataLoader dataRepository;

    private final AccessoryData mAccessoryData;
    private final int mServiceId;

    /**
     * All of these are written with setValue, so every write, including those from loader
     * callbacks, must happen on the main thread.
     */
    final MutableLiveData<Boolean> shouldStartNextActivity;
    final MutableLiveData<LiteUxResult> uiResult;
    public final MutableLiveData<Boolean> loading;
    final MutableLiveData<Boolean> finishActivity;
    public final MutableLiveData<Boolean> loadingAnimationVisible;
    public final MutableLiveData<Boolean> stopLoadingAnimation;
    private AnimationListenerHolder startAnimationListener;
    private AnimationListenerHolder endAnimationListener;

    SplashViewModel(EventReceiver diComponent, AccessoryData accessoryData) {
        diComponent.onEvent(this);

        this.mAccessoryData = accessoryData;
        mServiceId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);

        shouldStartNextActivity = new MutableLiveData<>();
        uiResult = new MutableLiveData<>();
        loading = new MutableLiveData<>();
        finishActivity = new MutableLiveData<>();
        loadingAnimationVisible = new MutableLiveData<>();
        stopLoadingAnimation = new MutableLiveData<>();

        LiteConfig lc = liteConfig;
        // one bit per condition check to run
        lc.mState = 55;
        // Check 1 tests this copy, so a service id of 0 from the intent stops the flow at the
        // first check.
        lc.mServiceId = mServiceId;
    }

    public final void requestLiteUxInitData() {
        Logger.debug("lite_SplashViewModel", "getLiteUxInitData()");

        // Returns with no callback while a request is pending; in this method, only the
        // precondition-failure path sets loading back to false.
        if (loading.getValue() != null && loading.getValue()) {
            return;
        }
        loading.setValue(true);

        LiteUxResult result = new LiteUxResult();

        boolean localReady = false;
        // first enabled check that fails, 0 when all pass
        int condition = 0;
        // Walks bits 1, 2, 4, 8, 16 and 32 in order and stops at the first enabled check that
        // fails. For example, with state 55 and no network, bit 1 passes, bit 2 sets condition to
        // 2, and the loop ends.
        for (int flag = 1; flag < 64 && condition == 0; flag <<= 1) {
            if ((liteConfig.mState & flag) == 0) {
                continue;
            }
            switch (flag) {
                case 1:
                    if (liteConfig.mServiceId == 0) {
                        condition = 1;
                    }
                    break;
                case 2:
                    if (ConnectivityUtil.isNetworkUnavailable(liteConfig.mHelper.mContext)) {
                        condition = 2;
                    }
                    break;
                case 4:
                    // Fails only when the Wi-Fi-only setting is on and a mobile connection is
                    // active.
                    if (SettingPreferenceUtil.isWifiOnly() && ConnectivityUtil.isMobileConnected(liteConfig.mHelper.mContext)) {
                        condition = 4;
                    }
                    break;
                case 8:
                    if (ConnectivityUtil.isBackgroundBlocked(liteConfig.mContext)) {
                        condition = 8;
                    }
                    break;
                case 16:
                    if (!FormatUtil.hasAvailableExternalSpace2()) {
                        condition = 16;
                    }
                    break;
                case 32:
                    // Fails when SecurityUtils.isChinaMatched holds and
                    // key_ask_permission_of_network_use is not stored as true.
                    if (SecurityUtils.isChinaMatched(liteConfig.mContext)
                            && !liteConfig.mSettingsStore.getBoolean("key_ask_permission_of_network_use", false)) {
                        condition = 32;
                    }
                    break;
                default:
                    break;
            }
        }

        if (condition != 0) {
            // Maps the failing bit to a dialog type: 1 to 8, 2 to 0, 4 to 1, 16 to 4 and 32 to 6.
            switch (condition) {
                case 1:
                    result.type = 8;
                    break;
                case 2:
                    result.type = 0;
                    break;
                case 4:
                    result.type = 1;
                    break;
                case 16:
                    result.type = 4;
                    break;
                case 32:
                    result.type = 6;
                    break;
                // Only bit 8 can reach this branch, and only if mState enables it; it returns
                // before loading is cleared or any result is posted.
                default:
                    Logger.warn("lite_SplashViewModel", "getLiteUxInitData condition is not matched. condition = ", condition);
                    return;
            }
            loading.setValue(false);
            uiResult.setValue(result);
        } else {
            AccessoryDataLoader loader = dataRepository;
            // The loader's accessory data and service id are overwritten first, so its cached
            // uiData is compared against this request.
            loader.mAccessoryData = mAccessoryData;
            loader.mServiceId = AccessoryData.InternalState.getServiceId(loader.mAccessoryData.internalState);
            // Cached data is reused only when it has the same service id and is complete;
            // otherwise it is disposed and replaced.
            if (loader.uiData != null && loader.uiData.getServiceId() == loader.mServiceId && loader.uiData.isCompleted()) {
                Logger.debug("lite_GetData", "checkLocalData() same serviceId[%d] ret[true]", Logger.wrap(loader.mServiceId));
                loader.localVersion = loader.uiData.getContentVersion();
                localReady = true;
            } else {
                if (loader.uiData != null) {
                    loader.uiData.dispose();
                    loader.uiData = null;
                }
                loader.uiData = new UiDataLiteUx(loader.mContext, loader.mAccessoryData,
                    loader.buildRequest(loader.mAccessoryData), loader.preferenceStore, loader.mParser, loader.mLogUtil);
                // A 700 from the synchronous local read with a matching service id counts as
                // usable local data, unless the data supports the floating button and has no icon
                // URL for it.
                if (loader.uiData.requestLocalSync() == 700 && loader.uiData.getServiceId() == loader.mServiceId) {
                    if (loader.uiData.isSupportFab() && loader.uiData.getIconUrlFromFab() == null) {
                        Logger.debug("lite_GetData", "Fab is not exist");
                        localReady = false;
                    } else {
                        loader.localVersion = loader.uiData.getContentVersion();
                        localReady = true;
                        Logger.debug("lite_GetData", "checkLocalData() serviceId[%d] ret[%s]", Logger.wrap(loader.mServiceId), localReady);
                    }
                } else {
                    localReady = false;
                    Logger.debug("lite_GetData", "checkLocalData() serviceId[%d] ret[%s]", Logger.wrap(loader.mServiceId), localReady);
                }
            }
            // Both calls report back through handleDataCallback, which disposes the loader after
            // it handles the code.
            if (!localReady) {
                dataRepository.load(mAccessoryData, this::handleDataCallback);
            } else {
                Logger.warn("lite_SplashViewModel", "download resource already done. check content version");
                dataRepository.checkVersion(this::handleDataCallback);
            }
        }
    }

    /**
     * Code 700 with valid data stops the loading animation. Code 700 with invalid data and code
     * 702 both show type 2 with code 660. Codes 204, 631 and 650 show type 2 with their own code.
     * Code 651 gives type 3, 630 gives type 5 and 707 gives type 7. Code 701 and any other code
     * finish the activity.
     */
    private void handleDataCallback(int retCode) {

        LiteUxResult result = new LiteUxResult();

        switch (retCode)  {
            case 700:
                if (isDataAvailable2()) {
                    Logger.debug("lite_SplashViewModel", "getDataCallback success");
                    loadingAnimationVisible.setValue(false);
                    // The activity responds to this by starting its 5 second watchdog; navigation
                    // itself comes from the end animation.
                    stopLoadingAnimation.setValue(true);
                } else {
                    Logger.warn("lite_SplashViewModel", "getDataCallback success, but wrong data");
                    result.type = 2;
                    result.code = 660;
                    uiResult.setValue(result);
                }
                break;
            case 702:
                Logger.warn("lite_SplashViewModel", "getDataCallback download failed");
                result.type = 2;
                result.code = 660;
                uiResult.setValue(result);
                break;
            case 701:
                Logger.info("lite_SplashViewModel", "getDataCallback canceled");
                finishActivity.setValue(true);
                break;
            case 204:
                Logger.warn("lite_SplashViewModel", "getDataCallback : no content");
                result.type = 2;
                result.code = 204;
                uiResult.setValue(result);
                break;
            case 631:
                Logger.warn("lite_SplashViewModel", "getDataCallback policy response : content invalid status");
                result.type = 2;
                result.code = 631;
                uiResult.setValue(result);
                break;
            case 650:
                Logger.warn("lite_SplashViewModel", "getDataCallback policy response : no svc info");
                result.type = 2;
                result.code = 650;
                uiResult.setValue(result);
                break;
            case 651:
                Logger.warn("lite_SplashViewModel", "getDataCallback policy response : app is not available");
                result.type = 3;
                result.code = 651;
                uiResult.setValue(result);
                break;
            case 630:
                Logger.warn("lite_SplashViewModel", "getDataCallback content expired");
                result.type = 5;
                result.code = 630;
                uiResult.setValue(result);
                break;
            case 707:
                Logger.warn("lite_SplashViewModel", "getDataCallback ui time out");
                result.type = 7;
                result.code = 707;
                uiResult.setValue(result);
                break;
            default:
                Logger.warn("lite_SplashViewModel", "getDataCallback error, error code = " + retCode);
                finishActivity.setValue(true);
                break;
        }

        // Runs for every code, after the result has been handled.
        disposeDataRepository();
    }

    /**
     * Built on the first call and reused on later calls.
     */
    public final AnimationListenerHolder getStartAnimationListener() {
        if (startAnimationListener == null) {
            startAnimationListener = new AnimationListenerHolder();
            startAnimationListener.animationEndListener = this::onStartAnimationEnd;
        }
        return startAnimationListener;
    }

    private void onStartAnimationEnd(Animation animation) {
        loadingAnimationVisible.setValue(true);
    }

    public final AnimationListenerHolder getEndAnimationListener() {
        if (endAnimationListener == null) {
            endAnimationListener = new AnimationListenerHolder();
            endAnimationListener.animatorEndListener = this::onEndAnimationEnd;
        }
        return endAnimationListener;
    }

    private void onEndAnimationEnd(Animator animator) {
        shouldStartNextActivity.setValue(true);
    }

    /**
     * True only if uiData is complete, has a content version, has content type "lt" and has a
     * service name; an IllegalStateException is printed and treated as not available.
     */
    private boolean isDataAvailable2() {
        boolean isAvailable = false;
        try {
            boolean completed = dataRepository.uiData.isCompleted();
            boolean hasVersion = dataRepository.uiData.getContentVersion() != null;
            boolean contentType = dataRepository.uiData.getContentType().equals("lt");
            boolean serviceName = dataRepository.uiData.getServiceName() != null;
            Logger.debug("lite_SplashViewModel", "isDataAvailable() completed[%s] contentVer[%s] contentType[%s] serviceName[%s]",
                completed, hasVersion, contentType, serviceName);
            isAvailable = completed & hasVersion & contentType & serviceName;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Treats null as false, the same test the activity's observers apply.
     */
    public static boolean isTrue(Boolean flag) {
        return flag != null && flag;
    }

    /**
     * Called after every data callback and by the activity's onDetached.
     */
    public final void disposeDataRepository() {
        if (dataRepository != null) {
            dataRepository.dispose();
        }
    }
}
