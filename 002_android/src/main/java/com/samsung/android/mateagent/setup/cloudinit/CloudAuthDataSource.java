/*
 * Provides the local setup data source. It checks connectivity, registers accounts through an
 * EnfAccount built on first use, and sends resource register and update requests through one
 * SvcResourceClient made in the constructor. It also loads setup screen data through a new
 * UiDataUpdateScreen on each request. requestAuthData loads asynchronously and reports through
 * InitDataCallback, while getSetupState loads on the calling thread and returns; both write into
 * the same authData object. dispose releases the account client and the latest screen's content
 * manager.
 */
package com.samsung.android.mateagent.setup.cloudinit;

import android.content.Context;

import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.enfrequest.AuthenticatedUserSetupRequestFactory;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.mateagent.common.uidata.UiDataUpdateScreen;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.setup.datasource.model.SetupState;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.ResourceRegisterCallback;
import com.samsung.android.matecommon.model.logic.services.ResourceUpdateCallback;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;
import com.samsung.android.matecommon.model.logic.services.subscription.RegisterRequest;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceUpdateRequest;

import java.util.Map;
import java.util.function.Consumer;

public final class CloudAuthDataSource implements SetupContracts.LocalDataSource {

    /**
     * Created on the first runWithErrorHandler call and reused after that; dispose closes it and
     * sets it to null, so the next call creates a new one.
     */
    private EnfAccount registerClient;
    /**
     * A single SetupState shared by requestAuthData and getSetupState. Each successful load
     * overwrites its four fields and hands out this same object, so callers holding an earlier
     * result also see later changes.
     */
    final SetupState authData = new SetupState();
    /**
     * Package-private so the anonymous listener in requestAuthData can read it. Each
     * requestAuthData and getSetupState call replaces it, and dispose reaches only the latest one.
     */
    UiDataUpdateScreen updateScreen;
    private Logger mLogUtil;
    private PreferenceStoreImpl callbackHandler;
    /**
     * Holds the result of SvcServerChecker.shouldConnectChinaServer from the constructor and is
     * not changed afterwards.
     */
    private boolean isTestMode;
    private final Context mContext;
    /**
     * Built once in the constructor; requestRegister and updateResInfo read its urlResolver,
     * mContext, chinaServer and resourceService fields directly.
     */
    private SvcResourceClient serviceClient;

    public CloudAuthDataSource(Context mContext, int serviceId, Logger mLogUtil, PreferenceStoreImpl callbackHandler) {
        this.mContext = mContext;
        this.mLogUtil = mLogUtil;
        this.callbackHandler = callbackHandler;
        // serviceId is used only here. The resulting flag goes to the SvcResourceClient below, to
        // every EnfAccount registration and to each request factory in buildUiRequest.
        this.isTestMode = SvcServerChecker.shouldConnectChinaServer(mContext, DbManagerProvider.getDbManager(mContext), serviceId);
        ServiceConfig enfOption = EnfRequestOption.getInstance();
        this.serviceClient = new SvcResourceClient(mContext, HttpServices.createDefaultService(), enfOption, this.isTestMode);
    }

    @Override
    public boolean isModelAvailable() {

        Context context = AppContextHolder.getContext();

        boolean isNetworkUnavailable = ConnectivityUtil.isNetworkUnavailable(context);
        boolean isConnected = ConnectivityUtil.isConnected(context);
        boolean isBackgroundBlocked = ConnectivityUtil.isBackgroundBlocked(context);
        Logger.verbose("CloudAuthDataSource", "isModelAvailable %s %s %s", isNetworkUnavailable, isConnected, isBackgroundBlocked);

        // Example: not unavailable, not connected and background blocked gives !false && (false ||
        // true), which is true. If the network is unavailable the result is false whatever the
        // other two values are.
        return (!isNetworkUnavailable) && (isConnected || isBackgroundBlocked);
    }

    @Override
    public boolean isPolicyRequired() {
        // Static check on EnfAccount; the answer does not depend on this instance's state.
        return EnfAccount.hasAnyAccount();
    }

    @Override
    public void runWithErrorHandler(String userId, Runnable runnable, Consumer<Throwable> errorHandler) {
        Logger.verbose("CloudAuthDataSource", "registerAccount() " + userId);
        if(this.registerClient == null) {
            this.registerClient = new EnfAccount(this.mContext);
        }
        // The constructor's server flag is passed along with runnable and errorHandler, so
        // EnfAccount decides when success or failure is reported.
        this.registerClient.requestRegisterAccount(userId, isTestMode, runnable, errorHandler);
    }

    @Override
    public void requestRegister(int serviceId, String resourceId, ServiceCallbacks.SuccessListener callbackListener) {
        SvcResourceClient client = this.serviceClient;
        // An invalid service ID, a null resourceId or a null listener returns at once without
        // calling the listener, so the caller gets no signal in these cases.
        if(!MateData.isValidServiceId(serviceId) || resourceId == null || callbackListener == null) {
            return;
        }
        // The header set depends on the client's chinaServer flag: 4 when it is set, 3 otherwise.
        Map<String, String> uiCallbackUrl = client.urlResolver.buildHeaders(client.mContext, client.chinaServer ? 4 : 3);
        String clientId = client.urlResolver.getClientId();
        String region = client.urlResolver.getRegion();
        String stubUrl = client.urlResolver.getStubUrl();
        String enfUrl = client.urlResolver.getEnfUrl();
        // Client ID, region and both URLs come from the same resolver that built the headers.
        RegisterRequest registerRequest = new RegisterRequest(serviceId, resourceId, clientId, region,
                stubUrl, enfUrl, false);
        // The result arrives asynchronously through ResourceRegisterCallback; this method returns
        // before it.
        client.resourceService.requestRegister(uiCallbackUrl, registerRequest, 101).enqueue(new ResourceRegisterCallback(client, callbackListener));
    }

    @Override
    public void updateResInfo(boolean forceUpdate, String resourceId, ServiceCallbacks.ErrorListener callbackListener) {

        SvcResourceClient client = this.serviceClient;
        // Only an abbreviated form of resourceId goes to the log, through
        // Logger2.abbreviateString.
        Logger2.logVerbose("SvcClientResource", "updateResInfoAsync resourceId = %s callback = %s",
                Logger2.abbreviateString(resourceId), callbackListener);

        // Unlike requestRegister, no service ID is checked here; a null resourceId or listener
        // skips the request, and the listener is not called.
        if(resourceId != null && callbackListener != null) {
            // The header selector is 8 when chinaServer is set and 7 otherwise; the result reaches
            // the listener later through ResourceUpdateCallback.
            Map<String, String> uiCallbackUrl = client.urlResolver.buildHeaders(client.mContext, client.chinaServer ? 8 : 7);
            ResourceUpdateRequest updInfo = new ResourceUpdateRequest(forceUpdate);
            client.resourceService.requestUpdateRes(uiCallbackUrl, updInfo, resourceId, 101)
                    .enqueue(new ResourceUpdateCallback(client, callbackListener, resourceId));
        }
    }

    @Override
    public void requestAuthData(int serviceId, String resourceId, InitDataCallback initDataCallback) {

        // A fresh UiDataUpdateScreen with a new request from buildUiRequest replaces any earlier
        // one held in updateScreen.
        this.updateScreen = new UiDataUpdateScreen(0, this.mContext, this.buildUiRequest(resourceId), serviceId, resourceId, this.mLogUtil, this.callbackHandler);
        UiDataTaskListener uiDataListener = new UiDataTaskListener() {

            @Override
            public void onStart() {
            }

            @Override
            public final void onProgress(int progressValue) {
                // Logs only multiples of ten: 30 is logged, 35 is not.
                if(progressValue % 10 == 0) {
                    Logger.verbose("CloudAuthDataSource", "onProgress() :" + progressValue);
                }
            }

            @Override
            public final void onSuccess() {
                Logger.verbose("CloudAuthDataSource", "onSuccess()");

                // Reads the outer updateScreen when the callback runs. If dispose ran first, the
                // field is null and the 702 failure path is taken. Data is copied only when
                // contentManager reports completed.
                if(updateScreen != null && CloudAuthDataSource.this.updateScreen.contentManager.completed) {
                    // Mapping: titles go to bgImagePathList, subtitles to bgVideoPathList, the
                    // header to welcomeImagePath and isTextOnly to isVideoBackground;
                    // getSetupState uses the same mapping.
                    authData.bgImagePathList = updateScreen.getTitles();
                    authData.bgVideoPathList = updateScreen.getSubtitles();
                    authData.welcomeImagePath = updateScreen.getHeader();
                    authData.isVideoBackground = updateScreen.isTextOnly();
                    initDataCallback.onDataReceived(authData);
                    return;
                }

                initDataCallback.onFailure(702L);
                Logger.warn("CloudAuthDataSource", "onSuccess() but data is not ready");
            }

            @Override
            public final void onUpdate(long errorCode, EnfResponse response) {
                Logger.verbose("CloudAuthDataSource", "onFailed() errorCode: " + errorCode);
                // Every error code collapses into the single 702 failure; the code is only logged
                // and the response is not read.
                initDataCallback.onFailure(702L);
            }

            @Override
            public void onCancelled() {
                Logger.verbose("CloudAuthDataSource", "onCancelled()");
                // Cancellation reports 701, which keeps it apart from the 702 used for failures.
                initDataCallback.onFailure(701L);
            }
        };
        // Starts the load, with the listener above receiving its outcome; 101 is the same constant
        // passed in the resource requests.
        this.updateScreen.contentManager.startUpdate(uiDataListener, 101, this.updateScreen.mContentListener);
    }

    /**
     * Shared by requestAuthData and getSetupState; each call builds a new EnfClient from the
     * server flag and resourceId.
     */
    private EnfClient buildUiRequest(String resourceId) {
        Context context = mContext;
        return new AuthenticatedUserSetupRequestFactory(isTestMode, resourceId).build(context);
    }

    @Override
    public SetupState getSetupState(int serviceId, String resourceId) {

        this.updateScreen = new UiDataUpdateScreen(0, this.mContext, this.buildUiRequest(resourceId), serviceId, resourceId, this.mLogUtil, this.callbackHandler);
        // Runs the load on the calling thread and returns its result code.
        int loadResult = this.updateScreen.contentManager.loadSync(this.updateScreen.mContentListener);
        // Only result 700 copies data. Any other result returns authData unchanged, holding values
        // from an earlier load, or null lists, a null path and false if none has succeeded.
        if(loadResult == 700) {
            this.authData.bgImagePathList = this.updateScreen.getTitles();
            this.authData.bgVideoPathList = this.updateScreen.getSubtitles();
            this.authData.welcomeImagePath = this.updateScreen.getHeader();
            this.authData.isVideoBackground = this.updateScreen.isTextOnly();
        }
        return this.authData;
    }

    @Override
    public void dispose() {

        // A second dispose finds both fields null and does nothing; after dispose,
        // runWithErrorHandler creates a new EnfAccount.
        if(this.registerClient != null) {
            this.registerClient.close();
            this.registerClient = null;
        }

        if(this.updateScreen != null) {
            this.updateScreen.contentManager.dispose();
        }
        this.updateScreen = null;
    }
}
