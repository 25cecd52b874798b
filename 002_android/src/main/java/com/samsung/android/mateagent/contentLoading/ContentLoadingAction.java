/*
 * Requests authenticated UI data from the Enf server for one accessory and reports the outcome as
 * a loading action. execute chooses the server region from the accessory's service id, builds an
 * EnfClient through AuthenticatedUserRequestFactory and starts a UiDataAuthContents request. Its
 * listener posts the contents object on BusManager at start and on success, and passes progress,
 * errors and cancellation on to this action. mUiDataAuth holds the running request so that dispose
 * and a repeated execute can stop its loader.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;

import com.samsung.android.mateagent.common.enfrequest.AuthenticatedUserRequestFactory;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.bus.BusManager;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

/**
 * Class for Contents Loading Action.
 * Trying to get resource is located on enf server
 */
final class ContentLoadingAction extends LoadingAction {
    private Logger mLogUtil;
    /**
     * Request of the latest execute; replaced on each run after the old loader is disposed.
     */
    UiDataAuthContents mUiDataAuth;
    private final AccessoryData mAccessoryData;
    private PreferenceStoreImpl healthProvider;

    private DatabaseManager mDbManager;
    Context mContext;

    /**
     * Constructor of Content Loading Action
     * @param context Context
     * @param accessoryData   accessory data
     */
    ContentLoadingAction(Context context, Logger logUtil, DatabaseManager dbManager, PreferenceStoreImpl healthProvider, AccessoryData accessoryData) {
        this.mContext = context;
        this.mLogUtil = logUtil;
        this.mDbManager = dbManager;
        this.healthProvider = healthProvider;
        this.mAccessoryData = accessoryData;
    }

    /**
     * Disposing Loading Task.
     */
    @Override
    public final void dispose() {
        // Sets state 4 before stopping the loader; destroy does only this.
        setState(4);
        if (mUiDataAuth != null) {
            mUiDataAuth.loader.dispose();
        }
    }


    /**
     * Disposes this action.
     */
    @Override
    public final void destroy() {
        dispose();
    }

    /**
     * Execute Auth Bundle.
     * Will demand to Enf Server
     */
    @Override
    public final void execute() {

        Logger2.debug("LoadingContentAction", "requestUiDataAuth()");
        setState(1);
        // Stops a previous request so at most one loader of this action runs.
        if (mUiDataAuth != null) {
            mUiDataAuth.loader.dispose();
        }

        // Service id and model name both come from the accessory's internal state; the service id
        // also decides whether the China server is used.
        int deviceType = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
        String modelName = AccessoryData.InternalState.getModelName(mAccessoryData.internalState);
        boolean isConnectedWithChinaServer = SvcServerChecker.shouldConnectChinaServer(mContext, mDbManager, deviceType);

        AuthenticatedUserRequestFactory enfServiceFactory  = new AuthenticatedUserRequestFactory(isConnectedWithChinaServer, modelName);

        EnfClient enfClient = enfServiceFactory.createClient(mContext);
        mUiDataAuth = new UiDataAuthContents(1, mContext, enfClient, deviceType, modelName, mLogUtil, healthProvider, new com.samsung.android.matecommon.library.util.UtilBase());

        // Starts with an empty path argument, unlike APK loading, which passes a product name.
        if (listener != null) listener.onStart(mType, "");
        mUiDataAuth.request(new UiDataTaskListener() {
            @Override
            public void onStart() {
                Logger2.info("LoadingContentAction", "UiDataAuthContents onResponse()");

                // The same contents object is posted at start and again on success, so subscribers
                // receive it at both points.
                BusManager.post(mUiDataAuth);
            }

            @Override
            public void onProgress(int progress) {
                // Logs only multiples of 10 but passes on every value.
                if (progress % 10 == 0) {
                    Logger2.info("LoadingContentAction", "UiDataAuthContents onDataProgress() :" + progress);
                }

                ContentLoadingAction.this.onProgress(progress);
            }

            @Override
            public void onSuccess() {
                Logger2.info("LoadingContentAction", "UiDataAuthContents onSuccess()");

                BusManager.post(mUiDataAuth);
                ContentLoadingAction.this.onSuccess();
            }

            @Override
            public void onUpdate(long errorCode, EnfResponse response) {
                Logger2.info("LoadingContentAction", "UiDataAuthContents onFailed()");

                // Dispose the loader when the network is disconnected.
                if(!ConnectivityUtil.isConnected(mContext) && mUiDataAuth != null) {
                    mUiDataAuth.loader.dispose();
                }

                // The long error code is narrowed with a cast that keeps only its low 32 bits, and
                // it is reported whether or not the loader was disposed.
                ContentLoadingAction.this.onError((int) errorCode);
            }

            @Override
            public void onCancelled() {
                Logger2.info("LoadingContentAction", "UiDataAuthContents onCancelled()");
                ContentLoadingAction.this.onCancelled();
            }
        }, 101);
    }

    @Override
    public final String toString() {
        return "LoadingContentAction";
    }


}
