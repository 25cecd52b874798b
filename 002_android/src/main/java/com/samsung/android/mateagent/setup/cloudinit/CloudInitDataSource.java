/*
 * Loads an accessory's setup data from the cloud and reports it to an InitDataCallback. Each entry
 * point first stores the service id, serial number and callback in fields and clears the error
 * flag. fetchDeviceInfo merges a policy request with a resource-info request. fetchAccountInfo
 * merges a policy request with a resource validation. requestPolicy takes a policy it is given and
 * runs only the validation. Results arrive on the main thread and are written into the shared
 * initData; on completion handleCompleted either reports that no UI is needed or starts a
 * UiDataStartScreen request whose listener fills in the rest of initData. Because callback, ids
 * and initData are fields, a call made before an earlier one finishes replaces the values its
 * handlers read.
 */
package com.samsung.android.mateagent.setup.cloudinit;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.enfrequest.AccessoryDataRequestFactory;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.mateagent.common.uidata.UiDataStartScreen;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.datasource.model.InitDataState;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Version;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.logic.services.RxSvcPolicy;
import com.samsung.android.matecommon.model.logic.services.RxSvcResInfo;
import com.samsung.android.matecommon.model.logic.services.RxSvcResource;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceItem;
import com.samsung.android.matecommon.model.logic.services.subscription.SubscriptionInfo;
import com.samsung.android.matecommon.model.logic.services.subscription.ValidationResponse;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class CloudInitDataSource implements SetupContracts.CloudDataSource {
    private final Context mContext;
    private String mSerialNumber;
    private int mServiceId;
    /**
     * A single object that every handler writes into and that is passed to each callback; it is
     * never recreated, so values from an earlier request stay until a later one overwrites them.
     */
    final InitDataState initData;
    private CompositeDisposable disposables;
    /**
     * Set by either error handler and cleared by each entry point; handleCompleted reads it to
     * skip the start-screen request.
     */
    private boolean hasError;
    InitDataCallback callback;
    private com.samsung.android.mateagent.util.preference.PreferenceStoreImpl prefs;
    /**
     * Created by fetchDeviceInfo and used only by onResourceError to parse the error body.
     */
    private RxSvcResInfo resInfo;
    /**
     * Created by fetchAccountInfo and requestPolicy, and used by onPolicyError to parse the error
     * body.
     */
    private RxSvcResource resource;

    public CloudInitDataSource(Context context, com.samsung.android.mateagent.util.preference.PreferenceStoreImpl preferenceStore) {
        initData = new InitDataState();
        mContext = context;
        prefs = preferenceStore;
    }

    @Override
    public final boolean isModelAvailable() {
        boolean isNetworkUnavailable = ConnectivityUtil.isNetworkUnavailable(mContext);
        boolean isConnected = ConnectivityUtil.isConnected(mContext);
        boolean isBackgroundBlocked = ConnectivityUtil.isBackgroundBlocked(mContext);
        Logger.d("CloudInitDataSource", "isModelAvailable %s %s %s", isNetworkUnavailable, isConnected, isBackgroundBlocked);
        // Never true without an active network; otherwise a connection or a background block is
        // enough.
        return !isNetworkUnavailable && (isConnected || isBackgroundBlocked);
    }

    @Override
    public final void fetchDeviceInfo(int serviceId, String serialNumber, InitDataCallback initDataCallback) {
        ServiceConfig serviceEnv;
        Logger.d("CloudInitDataSource", "getInitResponse()");
        callback = initDataCallback;
        mServiceId = serviceId;
        mSerialNumber = serialNumber;
        hasError = false;
        // dispose() nulls this field, so the next fetch after a dispose builds a new composite
        // instead of adding to a disposed one.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }

        serviceEnv = EnfRequestOption.getInstance();
        List<Observable<?>> list = new ArrayList<>();
        // The policy request uses the secondary HTTP service, while the resource requests use the
        // default one; the same 101 argument is also passed to validateResources and to the
        // start-screen request.
        list.add(new RxSvcPolicy(mContext, HttpServices.createSecondaryService(), serviceEnv,
                        SvcServerChecker.shouldConnectChinaServer(mContext, DbManagerProvider.getDbManager(mContext), serviceId)).
                getPolicyForService(serviceId, serialNumber, 101).
                toObservable());
        resInfo = new RxSvcResInfo(mContext,
                HttpServices.createDefaultService(), serviceEnv,
                SvcServerChecker.shouldConnectChinaServer(mContext, DbManagerProvider.getDbManager(mContext), serviceId));
        list.add(resInfo.getResourceInfo().toObservable());

        // merge emits policy and resource-info results in whatever order they arrive, and
        // delayError=true lets queued results reach the main thread before an error does.
        // doOnComplete runs only after both streams complete; if either fails, onResourceError
        // runs instead and handleCompleted never does.
        disposables.add(Observable.merge(list).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread(), true).
                doOnComplete(() -> CloudInitDataSource.this.completeInitResponse()).
                subscribe(o -> handleInitResponse(o), throwable -> onResourceError(throwable)));
    }

    /**
     * Dispatches on runtime type and ignores any other emitted object.
     */
    private void handleInitResponse(Object o) throws Exception {
        if (o instanceof RepoGetPolicy) {
            handleResultPolicy((RepoGetPolicy) o);
        } else if (o instanceof ResourceInfo) {
            handleResultGetResourceInfo((ResourceInfo) o);
        }
    }

    @Override
    public final void fetchAccountInfo(int serviceId, String serialNumber, InitDataCallback initDataCallback) {
        ServiceConfig serviceEnv;
        Logger.d("CloudInitDataSource", "getInitData()");
        callback = initDataCallback;
        mServiceId = serviceId;
        mSerialNumber = serialNumber;
        hasError = false;

        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }

        serviceEnv = EnfRequestOption.getInstance();
        List<Observable<?>> list = new ArrayList<>();
        list.add(new RxSvcPolicy(mContext, HttpServices.createSecondaryService(), serviceEnv,
                                SvcServerChecker.shouldConnectChinaServer(mContext, DbManagerProvider.getDbManager(mContext), serviceId)).
                        getPolicyForService(serviceId, serialNumber, 101).
                        toObservable());
        resource = new RxSvcResource(mContext,
                HttpServices.createDefaultService(), serviceEnv,
                SvcServerChecker.shouldConnectChinaServer(mContext, DbManagerProvider.getDbManager(mContext), serviceId));

        // buildRequestList always returns one item, so the validation is added whenever
        // validateResources returns a non-null Single.
        List<ResourceItem> requests = buildRequestList(serviceId, serialNumber);
        if (!requests.isEmpty()) {
            Single<ValidationResponse> validation = resource.validateResources(requests, 101);
            if (validation != null) {
                list.add(validation.toObservable());
            }
        }

        // The same merge pattern as fetchDeviceInfo, but errors are parsed through resource rather
        // than resInfo.
        disposables.add(Observable.merge(list).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread(), true).
                doOnComplete(() -> CloudInitDataSource.this.completeInitData()).
                subscribe(o -> handleInitData(o), throwable -> onPolicyError(throwable)));
    }

    private void handleInitData(Object o) throws Exception {
        if (o instanceof RepoGetPolicy) {
            handleResultPolicy((RepoGetPolicy) o);
        } else if (o instanceof ValidationResponse) {
            handleResourceValidation((ValidationResponse) o);
        }
    }


    @Override
    public final void requestPolicy(int serviceId, String serialNumber, RepoGetPolicy repoGetPolicy, InitDataCallback initDataCallback) {
        ServiceConfig serviceEnv;
        Logger.d("CloudInitDataSource", "getInitData() with policy");
        callback = initDataCallback;
        mServiceId = serviceId;
        mSerialNumber = serialNumber;
        hasError = false;

        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }

        // A policy without services fails with 650 before any request is made, and no stream is
        // started.
        if (!repoGetPolicy.hasServices()) {
            callback.onFailure(650L);
            return;
        }

        // The given policy is applied synchronously on the caller's thread, so initData already
        // holds policy values when the validation result arrives.
        handleResultPolicy(repoGetPolicy);

        serviceEnv = EnfRequestOption.getInstance();
        resource = new RxSvcResource(mContext,
                HttpServices.createDefaultService(), serviceEnv,
                SvcServerChecker.shouldConnectChinaServer(mContext, DbManagerProvider.getDbManager(mContext), serviceId));

        List<ResourceItem> requests = buildRequestList(serviceId, serialNumber);
        if (!requests.isEmpty()) {
            Single<ValidationResponse> validation = resource.validateResources(requests, 101);
            if (validation != null) {
                // Only the validation runs here, and handleCompleted follows its completion; this
                // observeOn has no delayError.
                disposables.add(validation.toObservable().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> CloudInitDataSource.this.completeInitData())
                        .subscribe(response -> handleResourceValidation(response), throwable -> onPolicyError(throwable)));
            }
        }
    }

    @Override
    public final String getTncUrl() {
        return EnfUrl.getTermsUrl(mContext);
    }

    @Override
    public final String getPpUrl() {
        return EnfUrl.getPrivatePolicyUrl(mContext);
    }

    @Override
    public final String getPduUrl() {
        return EnfUrl.getEtc1Url(mContext);
    }

    @Override
    public final String getEulaUrl() {
        return EnfUrl.getEtc2Url(mContext);
    }

    @Override
    public final void dispose() {
        Logger.d("CloudInitDataSource", "dispose()");
        // Disposing cancels pending requests, so neither their completion nor their error handler
        // runs afterwards.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
    }

    private static List<ResourceItem> buildRequestList(int id, String serial) {
        List<ResourceItem> list = new ArrayList<>();
        list.add(new ResourceItem(id, serial));
        return list;
    }

    /**
     * The code starts as RxSvcPolicy.getErrorCode; only when it is 400 and the body parses is it
     * replaced by the server's errorCode mapped through EnfResponse.toErrorCode, e.g. a 400
     * response with a body error code reports that mapped code instead of 400.
     */
    private void onPolicyError(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
        hasError = true;
        long risCode = RxSvcPolicy.getErrorCode(throwable);
        ErrorBody error = resource.parseThrowable(throwable);
        if (error != null && risCode == 400L) {
            risCode = EnfResponse.toErrorCode(error.errorCode);
        }
        Logger.d("CloudInitDataSource", "handleError() " + risCode);
        callback.onFailure(risCode);
    }

    /**
     * Same as onPolicyError, except the body is parsed through resInfo from the device-info flow.
     */
    private void onResourceError(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
        hasError = true;
        long risCode = RxSvcPolicy.getErrorCode(throwable);
        ErrorBody error = resInfo.parseThrowable(throwable);
        if (error != null && risCode == 400L) {
            risCode = EnfResponse.toErrorCode(error.errorCode);
        }
        Logger.d("CloudInitDataSource", "handleError() " + risCode);
        callback.onFailure(risCode);
    }

    private void completeInitResponse() {
        handleCompleted(false);
    }

    private void completeInitData() {
        handleCompleted(true);
    }

    /**
     * getInitData is true for the account and policy flows (start-screen type 1) and false for the
     * device-info flow (type 3). The start-screen request is skipped, and onNoUiRequired is
     * reported, when an error occurred, a force update applies, no portal version was received,
     * the service is not free, or the service has expired.
     */
    private void handleCompleted(boolean getInitData) {
        UiDataStartScreen startScreen;
        Logger.d("CloudInitDataSource", "handleCompleted()");
        // "0.0" only feeds the version comparison; a null portalVersion still leads to
        // onNoUiRequired below.
        String portalVer = initData.portalVersion != null ? initData.portalVersion : "0.0";
        boolean fromPortal = initData.isForceUpdateRequired && isHigherPortalVersion(portalVer);
        Logger.d("CloudInitDataSource", " - forceUpdate[%s]", fromPortal);
        if (hasError || fromPortal || initData.portalVersion == null || !initData.freeService || initData.isServiceExpired) {
            callback.onNoUiRequired(initData);
            return;
        }
        // The content client is built from an AccessoryData carrying only the current service id
        // and serial number.
        startScreen = new UiDataStartScreen(getInitData ? 1 : 3,
                mContext, mServiceId, prefs, buildEnfRequest(mContext, new AccessoryData.AccessoryDataBuilder()
                .setServiceId(mServiceId)
                .setSerialNumber(mSerialNumber)
                .build()), new Logger());

        startScreen.request(new UiDataTaskListener() {
            @Override
            public void onStart() {
                // Only the device-info flow fills initData and reports it at start; in that flow
                // onSuccess reports it again, so the callback may receive initData twice.
                if (!getInitData) {
                    initData.text = startScreen.getText();
                    initData.cpName = startScreen.getCpName();
                    initData.mServiceName = startScreen.getServiceName();
                    initData.wifiCredentials = startScreen.getWifiConfigList();
                    initData.guideBgPath = startScreen.getMappedText(-1);
                    initData.cpUrlTnC = startScreen.getSubtitle(-1);
                    initData.splashColor = startScreen.getPrimaryLabel();
                    initData.splashUrl = startScreen.getPrimaryUrl();
                    initData.splashUpdateUrl = startScreen.getPrimaryTitle();
                    initData.isAppInstallRequired = startScreen.isPrimaryEnabled();
                    initData.isDirectAppInstall = startScreen.isSecondaryEnabled();
                    initData.isUseSplash = startScreen.isTertiaryEnabled();
                    initData.isMultiResolutionSupported = startScreen.isQuaternaryEnabled();
                    initData.isThemeRequired = startScreen.isQuinaryEnabled();
                    initData.previewUrl = startScreen.getButtonLabel(-1);
                    initData.installAppCount = countOf(startScreen.getItemNames());
                    callback.onDataReceived(initData);
                }
            }

            @Override
            public void onProgress(int progress) {
                // Logs only multiples of ten, e.g. 0, 10 and 20, but not 15.
                if (progress % 10 == 0) {
                    Logger.d("CloudInitDataSource", "UiDataStartScreen:onProgress(): " + progress);
                }
            }

            @Override
            public void onSuccess() {
                Logger.i("CloudInitDataSource", "UiDataStartScreen:onFinished()");
                // These three fields are set before the readiness check, so they change even when
                // onSuccess throws.
                initData.previewUrl = startScreen.getButtonLabel(-1);
                initData.text = startScreen.getText();
                initData.cpName = startScreen.getCpName();
                // Content that is not loaded or has no parsed bean throws before onDataReceived,
                // after previewUrl, text and cpName are already set.
                if (!startScreen.mContentAnonymous.ready || startScreen.startBean == null) {
                    throw new IllegalStateException();
                }
                // isAppAvailable is true only for status code 1.
                initData.isAppAvailable = startScreen.getStatusCode() == 1;
                initData.mServiceName = startScreen.getServiceName();
                initData.wifiCredentials = startScreen.getWifiConfigList();
                initData.guideBgPath = startScreen.getMappedText(-1);
                initData.cpUrlTnC = startScreen.getSubtitle(-1);
                initData.splashColor = startScreen.getPrimaryLabel();
                initData.splashUrl = startScreen.getPrimaryUrl();
                initData.splashUpdateUrl = startScreen.getPrimaryTitle();
                initData.isAppInstallRequired = startScreen.isPrimaryEnabled();
                initData.isDirectAppInstall = startScreen.isSecondaryEnabled();
                initData.isUseSplash = startScreen.isTertiaryEnabled();
                initData.isMultiResolutionSupported = startScreen.isQuaternaryEnabled();
                initData.isThemeRequired = startScreen.isQuinaryEnabled();
                initData.installAppCount = countOf(startScreen.getItemNames());
                initData.cpUrlPP = startScreen.getDescription(-1);
                initData.guideDesc = initData.text;
                // ready is set only here, after every field has been copied from the start screen.
                initData.ready = true;
                callback.onDataReceived(initData);
            }

            @Override
            public void onUpdate(long risCode, EnfResponse enfResponse) {
                // The request's own failure code is passed through unchanged.
                Logger.w("CloudInitDataSource", "UiDataStartScreen:onFailed(): " + risCode);
                callback.onFailure(risCode);
            }

            @Override
            public void onCancelled() {
                Logger.w("CloudInitDataSource", "UiDataStartScreen:onCancelled()");
                // A cancelled start-screen request is reported as failure code 701.
                callback.onFailure(701L);
            }
        }, 101);
    }

    /**
     * A null list counts as zero items.
     */
    private static int countOf(List<String> names) {
        return names != null ? names.size() : 0;
    }

    private static EnfClient buildEnfRequest(Context context, AccessoryData accessoryData) {
        EnfClient enf;
        // The secondary (China) or primary content endpoint is chosen from the accessory's
        // service.
        EnfUrl url = SvcServerChecker.shouldConnectChinaServer(context,
                DbManagerProvider.getDbManager(context), AccessoryData.InternalState.getServiceId(accessoryData.internalState))
                ? EnfUrl.selectChinaContent() : EnfUrl.selectContent();
        // The factory creates the client for the selected endpoint and the given accessory.
        AccessoryDataRequestFactory builder = new AccessoryDataRequestFactory(url, accessoryData);
        enf = builder.createClient(context);
        return enf;
    }

    /**
     * Null or empty versions are skipped, so a previously stored value for that key is kept.
     */
    private void savePolicyVersions(String tncVersion, String ppVersion, String pduVersion) {
        if (!Strings.isNullOrEmpty(tncVersion)) {
            prefs.putString("key_server_tnc_version", tncVersion);
        }
        if (!Strings.isNullOrEmpty(ppVersion)) {
            prefs.putString("key_server_pp_version", ppVersion);
        }
        if (!Strings.isNullOrEmpty(pduVersion)) {
            prefs.putString("key_server_pdu_version", pduVersion);
        }
    }

    /**
     * Called from both merged streams and from requestPolicy. A policy without services reports
     * 650 and leaves initData unchanged.
     */
    private void handleResultPolicy(RepoGetPolicy policy) {
        Logger.d("CloudInitDataSource", "handleResultPolicy()");

        if (!policy.hasServices()) {
            callback.onFailure(650L);
            return;
        }

        savePolicyVersions(policy.getTnc(), policy.getPp(), policy.getPdu());
        initData.serviceId = mServiceId;
        initData.termsVersion = policy.getTnc();
        initData.policyVersion = policy.getPp();

        initData.portalVersion = policy.getPortalVersion(mServiceId);
        initData.serviceVersion = policy.getContentVersion(mServiceId);
        initData.updateMode = policy.getUpdateMode();
        // A force update needs both the type-two app version flag and a portal version newer than
        // the local one.
        initData.isForceUpdateRequired = policy.isAppVersionTypeTwo() && isHigherPortalVersion(initData.portalVersion);
        initData.agentPolicy = policy.getAgentPolicy();
        initData.contentStart = policy.getContentStart(mServiceId);
        initData.contentEnd = policy.getContentEnd(mServiceId);
        initData.serviceStatus = policy.getServiceStatus(mServiceId);
        initData.freeService = policy.isFreeService(mServiceId);
        initData.isServiceExpired = isServiceExpired(mServiceId, policy);
        initData.serviceLevel = policy.getServiceLevel(mServiceId);
    }

    /**
     * Runs only in the device-info flow and does not touch initData; its effects are
     * notifications, jobs and saved JSON.
     */
    private void handleResultGetResourceInfo(ResourceInfo response) {
        Logger.v("CloudInitDataSource", "handleResultGetResourceInfo");
        List<ResourceInfo.ServiceEntry> resInfoList = response.resources;
        // A null or empty list is logged and ignored, so completion still proceeds to
        // handleCompleted.
        if (resInfoList == null || resInfoList.size() == 0) {
            Logger.fatal("CloudInitDataSource", "wrong result");
            return;
        }

        for (ResourceInfo.ServiceEntry eachRes : resInfoList) {
            if (eachRes != null) {
                // A non-numeric svcId throws NumberFormatException; because this runs in the
                // subscriber, RxJava ends the stream and onResourceError receives it.
                int serviceId = Integer.parseInt(eachRes.svcId);
                String serialNumber = eachRes.serNo;
                // Entries whose setup wizard is not active in the local database are skipped.
                if (!DbManagerProvider.getDbManager(mContext).isSetupWizardActive(Integer.parseInt(eachRes.svcId), serialNumber)) {
                    continue;
                }
                // A new notifier is created for each entry. The expiration is set first, then the
                // notifier decides whether to notify, whether to cancel the old job, and whether
                // to schedule a removal job, and finally the entry is saved.
                com.samsung.android.mateagent.setup.expiration.ExpirationNotifier expirationNotification = new com.samsung.android.mateagent.setup.expiration.DefaultExpirationNotifier(mContext);

                // The service end time (epoch milliseconds) among the entry's status attributes.
                String expirationDate = String.valueOf(new SubscriptionInfo(eachRes.getResourceStatus()).serviceEnd);
                expirationNotification.setExpiration(expirationDate, serviceId, serialNumber);

                if (expirationNotification.needsNotification()) {
                    Logger.v("CloudInitDataSource", "show expiration notification");
                    expirationNotification.showNotification();
                }
                if (expirationNotification.isExpireTimeChanged()) {
                    Logger.v("CloudInitDataSource", "cancel job because expire time is changed");
                    expirationNotification.cancelJob();
                }
                if (expirationNotification.needsRemoveJob()) {
                    Logger.v("CloudInitDataSource", "schedule job for remove service");
                    expirationNotification.scheduleRemoveJob();
                }

                // Each processed entry is saved as Gson JSON through its notifier.
                String resJsonData = new Gson().toJson(eachRes);
                expirationNotification.saveResourceInfo(resJsonData);
            }
        }
    }

    /**
     * Only the first registration is read; an empty or null resources list throws, and RxJava
     * routes that to onPolicyError.
     */
    private void handleResourceValidation(ValidationResponse response) {
        Logger.d("CloudInitDataSource", "handleResourceValidation()");
        ValidationResponse.ResourceRegistration entry = response.resources.get(0);
        initData.expirationTime = entry.expirationTime;
        initData.remainTime = entry.remainTime;
        initData.registeredCount = entry.registrationCount;
        initData.maxRegistration = entry.maxRegistrationCount;
        // Both flags are true only for the value 1.
        initData.isAccessoryExpired = (entry.expirationYn == 1);
        initData.isRegistered = (entry.registrationStatus == 1);
    }

    /**
     * Returns true when the policy has no services. Otherwise the result is true only for a
     * non-free service whose content end has passed.
     */
    private static boolean isServiceExpired(int serviceId, RepoGetPolicy policy) {
        if (!policy.hasServices()) {
            Logger.w("CloudInitDataSource", "isServiceExpired(): policy is not available");
            return true;
        }

        long contentEnd = 0;
        try {
            // The parsed date is local midnight in the default time zone; adding 86,399,999 ms
            // makes day D end at D 23:59:59.999.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = policy.getContentEnd(serviceId);
            // A missing or unparsable end date leaves contentEnd at 0, so a non-free service then
            // counts as expired.
            if (!Strings.isNullOrEmpty(date)) {
                contentEnd = dateFormat.parse(date).getTime() + 86399999L; // 23:59:59:999
            }
        } catch (ParseException e) {
            Logger.e("CloudInitDataSource", "ParseException is occurred");
        }

        long now = Calendar.getInstance().getTimeInMillis();
        // An end time equal to now already counts as expired.
        boolean isExpired = (contentEnd <= now);
        Logger.i("CloudInitDataSource", "content end: %d, now: %d, expired: %s", contentEnd, now, isExpired);

        boolean freeService = policy.isFreeService(serviceId);
        return !freeService && isExpired;
    }

    /**
     * Compares the server's portal version against a Version built from
     * PackageUtil.getPackageName(mContext, true); returns true only when the server's version is
     * newer.
     */
    private boolean isHigherPortalVersion(String serverVersion) {
        Version portalVer = new Version(serverVersion);
        Version frsVer = new Version(PackageUtil.getPackageName(mContext, true));
        boolean higherVer = portalVer.isNewerThan(frsVer);
        Logger.d("CloudInitDataSource", "isHigherPortalVersion [%s]", higherVer);
        Logger.d("CloudInitDataSource", " - portalVer[%s]", portalVer.version);
        Logger.d("CloudInitDataSource", " - frsVer[%s]", frsVer.version);
        return higherVer;
    }
}
