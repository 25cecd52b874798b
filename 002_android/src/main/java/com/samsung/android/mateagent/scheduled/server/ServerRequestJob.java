/*
 * Runs one round of server requests for every accessory stored in the database and reports back
 * through JobCallback. start uses SvcServerChecker to split the accessories into a China group and
 * a global group. It builds a policy request and a resource-info request for each non-empty group,
 * adds an app update check, and merges them all into one subscription. Each result is dispatched
 * by type on the main thread to write policy rows, expiry state, preferences and the
 * quick-settings update flag. When the stream ends or is disposed, handleFinished checks legal
 * document versions per group and passes the polling period, in milliseconds, to the callback.
 */
package com.samsung.android.mateagent.scheduled.server;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.samsung.android.mateagent.appupdate.AppUpdater;
import com.samsung.android.mateagent.appupdate.SelfUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager;
import com.samsung.android.mateagent.setup.expiry.ExpiryChecker;
import com.samsung.android.mateagent.setup.expiry.ExpiryPostChecker;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.ColumnsService;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.RxSvcPolicy;
import com.samsung.android.matecommon.model.logic.services.RxSvcResInfo;
import com.samsung.android.matecommon.model.logic.services.RxSvcStub;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;
import com.samsung.android.matecommon.model.logic.services.policy.PolicyRequest;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ServerRequestJob {
    private static final String TAG = "ServerRequestJob";
    private final Context mContext;

    /**
     * Holds the merged request subscription; it is disposed by handleFinished and by
     * ServerRequestService.onStopJob.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Notified from handleFinished, and also by ServerRequestService when the scheduler stops the
     * job.
     */
    final JobCallback callback;

    private final DatabaseManager dbManager;
    private final MatePreference prefs;
    private final AppUpdater appUpdater;

    /**
     * The China and global clients are created in start only for groups that have accessories, and
     * they stay null otherwise.
     */
    private RxSvcPolicy globalPolicy;
    private RxSvcPolicy chinaPolicy;

    private RxSvcResInfo globalResInfo;

    private RxSvcResInfo chinaResInfo;

    /**
     * Service id of the last accessory sorted into each group, or 0 if that group was empty;
     * handleFinished runs the legal version check only for ids above 0.
     */
    private int globalServiceId;
    private int chinaServiceId;

    /**
     * Poll period in hours from the latest policy response, 0 until one arrives; handleFinished
     * turns it into the callback's delay.
     */
    private int pollingPeriod;


    public ServerRequestJob(Context context, JobCallback callback) {
        mContext = context;
        this.callback = callback;
        appUpdater = new SelfUpdater(context, UpdateServiceFactory.create(context));
        dbManager = DbManagerProvider.getDbManager(context);
        prefs = MatePreference.getInstance();
    }

    /**
     * Returns false without sending anything when there is no database manager or no accessory, so
     * the caller can end the job. Otherwise it subscribes and returns true before any response
     * arrives.
     */
    public boolean start() {
        EventLogger.getLogger(mContext).log("ServerRequestJob: start");
        List<AccessoryColumns> accessoryList = dbManager != null ? dbManager.getAccessories(true) : null;
        if (accessoryList == null || accessoryList.size() == 0) {
            Logger2.error(TAG, "nothing to get from server");
            return false;
        }
        List<AccessoryColumns> accessoryListChina = new ArrayList<>();
        List<PolicyRequest.Resource> mPolicyRequestsChina = new ArrayList<>();

        List<AccessoryColumns> accessoryListGlobal = new ArrayList<>();
        List<PolicyRequest.Resource> mPolicyRequestsGlobal = new ArrayList<>();
        // Each accessory goes to exactly one group, and its service id and serial number become
        // that group's policy request entry.
        for (AccessoryColumns accessory : accessoryList) {
            PolicyRequest.Resource policyReq = new PolicyRequest.Resource(accessory.mServiceId, accessory.mSerialNumber);
            if (SvcServerChecker.shouldConnectChinaServer(
                    mContext, DbManagerProvider.getDbManager(mContext), accessory.mServiceId)) {
                accessoryListChina.add(accessory);
                mPolicyRequestsChina.add(policyReq);
                chinaServiceId = accessory.mServiceId;

            } else {
                accessoryListGlobal.add(accessory);
                mPolicyRequestsGlobal.add(policyReq);
                globalServiceId = accessory.mServiceId;
            }
        }
        EventLogger.getLogger(mContext).log(String.format(Locale.getDefault(),
                "ServerRequestJob: chinaAccessoryList = [%d] globalAccessoryList = [%d]",
                accessoryListChina.size(), accessoryListGlobal.size()));

        // svcListChina below is non-empty only when this list is, so chinaPolicy and chinaResInfo
        // are always set before they are used; the same holds for the global pair.
        if (accessoryListChina.size() > 0) {
            ServiceConfig svcConfig = EnfRequestOption.getInstance();
            // The boolean argument marks the China variant; policy requests use the secondary HTTP
            // service and resource info uses the default one.
            chinaPolicy = new RxSvcPolicy(mContext, HttpServices.createSecondaryService(), svcConfig, true);
            chinaResInfo = new RxSvcResInfo(mContext, HttpServices.createDefaultService(), svcConfig, true);
        }

        if (accessoryListGlobal.size() > 0) {
            ServiceConfig svcConfig = EnfRequestOption.getInstance();
            globalPolicy = new RxSvcPolicy(mContext, HttpServices.createSecondaryService(), svcConfig, false);
            globalResInfo = new RxSvcResInfo(mContext, HttpServices.createDefaultService(), svcConfig, false);
        }

        // Pending jobs are dumped for diagnosis outside production, or when debug logging is on.
        if (!ServerConfig.isProduction || Logger2.isDebugEnabled()) {
            ServerRequestScheduler.dumpPendingJobs(mContext);
        }

        final List<Observable<?>> observablesList = new ArrayList<>();
        // This list gathers the ids of both groups, so every policy response, China or global, is
        // matched against all of them in handlePolicyResult.
        final List<Integer> globalServiceIdList = new ArrayList<>();

        List<Integer> svcListChina = collectServiceIds(accessoryListChina);
        if (svcListChina.size() > 0) {
            observablesList.add(chinaPolicy.getPolicies(svcListChina, mPolicyRequestsChina, 104)
                    .toObservable());
            observablesList.add(chinaResInfo.getResourceInfo().toObservable());

            globalServiceIdList.addAll(svcListChina);
        }

        List<Integer> svcListGlobal = collectServiceIds(accessoryListGlobal);
        if (svcListGlobal.size() > 0) {
            observablesList.add(globalPolicy.getPolicies(svcListGlobal, mPolicyRequestsGlobal, 104)
                    .toObservable());
            observablesList.add(globalResInfo.getResourceInfo().toObservable());

            globalServiceIdList.addAll(svcListGlobal);
        }

        // The update check is added whatever the groups are, so the merged stream always includes
        // it.
        observablesList.add(appUpdater.observeUpdate());

        // merge subscribes to all sources at once on the io scheduler and, because errors aren't
        // delayed there, the first error ends the whole stream and drops the sources still
        // running. observeOn with delayError true still delivers results already queued before
        // that error. doFinally calls handleFinished after completion, error or disposal.
        disposables.add(Observable.merge(observablesList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true)
                .doFinally(() -> handleFinished())
                .subscribe(result ->
                        handleResult(globalServiceIdList, result), this::handleError3));
        return true;
    }

    /**
     * Dispatches each emitted item by runtime type and ignores any other type. The subscriber
     * calls this from onNext, so an exception thrown here goes to handleError3 and ends the
     * stream.
     */
    private void handleResult(List<Integer> serviceIdList, Object result) throws Exception {
        if (result instanceof AppVersionResponse) {
            AppVersionResponse app = (AppVersionResponse)result;
            // The quick-settings flag is set on every update response, so it is cleared when no
            // new version is reported; the version name is stored only when one is reported.
            boolean newVersionAvailable = RxSvcStub.isStubVersionTwo(app.getResultCode());
            if (newVersionAvailable) {
                String versionName = app.versionName;
                prefs.putString("own_package_version_name", versionName);
                Logger2.debug(TAG, "handleResultAppVersion : " + versionName);
            }
            Logger2.debug(TAG, "handleResultAppVersion update ? " + newVersionAvailable);
            QuickSettingsManager.getInstance().setNewVersionAvailable(newVersionAvailable);
        } else if (result instanceof RepoGetPolicy) {
            handlePolicyResult(serviceIdList, (RepoGetPolicy)result);
        } else if (result instanceof ResourceInfo) {
            handleResourceInfoResult((ResourceInfo) result);
        }
    }

    /**
     * Returns distinct service ids in first-seen order and skips null accessories; ids 5, 7, 5
     * give [5, 7].
     */
    private static List<Integer> collectServiceIds(List<AccessoryColumns> accessoryList) {
        final List<Integer> serviceIdList = new ArrayList<>();
        accessoryList.stream().filter(ServerRequestJob::isValidAccessory).forEach(accessory -> addServiceId(serviceIdList, accessory));
        return serviceIdList;
    }

    private static void addServiceId(List<Integer> serviceIdList, AccessoryColumns accessory) {
        int serviceId = accessory.mServiceId;
        if (!serviceIdList.contains(serviceId)) {
            serviceIdList.add(serviceId);
        }
    }

    private static boolean isValidAccessory(AccessoryColumns accessory) {
        return accessory != null;
    }

    /**
     * Only logs, because the stream has already ended and doFinally still reports to the callback.
     * A CompositeException is unpacked so that each inner cause is logged with its index, counting
     * from 0.
     */
    private void handleError3(Throwable error) {
        if (error instanceof CompositeException) {
            CompositeException ce = (CompositeException)error;
            int i = 0;
            for (Throwable thr : ce.getExceptions()) {
                Logger2.info(TAG , "handleError(%d)" + thr.getLocalizedMessage(), i++);
            }
        } else {
            Logger2.error(TAG, "handleError %s", error.getLocalizedMessage());
        }
    }

    /**
     * Checks expiry for each returned service whose setup-wizard state dbManager reports as
     * active, then records the entry's JSON as the last registration result. A null or empty list
     * is logged and ignored, and null entries are skipped. A svcId that isn't a decimal integer
     * throws NumberFormatException.
     */
    private void handleResourceInfoResult(ResourceInfo resourceInfo) {

        Logger2.debug(TAG, "handleResultGetResourceInfo");
        List<ResourceInfo.ServiceEntry> resinfos = resourceInfo.resources;
        if (resinfos == null || resinfos.size() == 0) {
            Logger2.error(TAG, "wrong result");
            return;
        }
        for (ResourceInfo.ServiceEntry info : resinfos) {
            if (info == null) {
                continue;
            }
            int serviceId = Integer.parseInt(info.svcId);
            String serialNumber = info.serNo;
            if (dbManager.isSetupWizardActive(Integer.parseInt(info.svcId), serialNumber)) {
                // For one entry the steps run in this order: show a notice if one is due, remove
                // the service if its expiry state changed, then schedule the expiry job if removal
                // is required.
                ExpiryChecker checker = new ExpiryPostChecker(mContext);
                checker.setServiceInfo(info.resourceStatus, serviceId, serialNumber);
                if (checker.isNeedExpirationNotice()) {
                    Logger2.debug(TAG, "show expiration notification");
                    checker.showExpirationNotice();
                }
                if (checker.isExpiryStateChanged()) {
                    Logger2.debug(TAG, "cancel job because expire time is changed");
                    checker.removeExpiredService();
                }
                if (checker.isRemovalRequired()) {
                    EventLogger.getLogger(mContext).log("ServerRequestJob: schedule job for remove service");
                    Logger2.debug(TAG, "schedule job for remove service");
                    checker.scheduleExpiryJob();
                }
                checker.setResRegisterLastResult(new Gson().toJson(info));
            }
        }
    }

    /**
     * Writes policy values to preferences and builds one ColumnsService row for each listed
     * service id, then upserts the rows in one batch. When both groups are present this runs
     * twice, and the later response's poll period and shared versions overwrite the earlier ones.
     */
    private void handlePolicyResult(List<Integer> globalServiceIdList, RepoGetPolicy response) {
        pollingPeriod = response.getPollPeriod();
        Logger2.debug(TAG, "handleResultPolicy - period [%d]", pollingPeriod);

        prefs.putInt("policy_polling_period", pollingPeriod);

        long updated = System.currentTimeMillis();
        List<ColumnsService> columnsList = new ArrayList<>();
        for (int serviceId : globalServiceIdList) {
            String title = response.getContentVersion(serviceId);
            String version = response.getContentStart(serviceId);
            String url = response.getContentEnd(serviceId);
            String portalUrl = response.getPortalVersion(serviceId);
            String serviceType = response.getServiceType(serviceId);
            // These three versions and the force-update flag are not per service, so every
            // iteration writes the same values.
            String tncVersion = response.getTnc();
            String ppVersion = response.getPp();
            String pduVersion = response.getPdu();

            boolean isActivated = response.isActivated(serviceId);
            boolean forceUpdateRequired = response.isAppVersionTypeTwo();
            // A service lacking either value is skipped before any preference write, so if every
            // service is skipped the stored flags and versions stay as they were.
            if (url == null || portalUrl == null) {
                continue;
            }

            if (forceUpdateRequired) {
                prefs.putBoolean("force_self_update_required_by_policy", true);
            } else {
                prefs.remove("force_self_update_required_by_policy");
            }

            // A null or empty version leaves the stored value in place.
            if (!Strings.isNullOrEmpty(tncVersion)) {
                prefs.putString("key_server_tnc_version", tncVersion);
            }

            if (!Strings.isNullOrEmpty(ppVersion)) {
                prefs.putString("key_server_pp_version", ppVersion);
            }

            if (!Strings.isNullOrEmpty(pduVersion)) {
                prefs.putString("key_server_pdu_version", pduVersion);
            }

            Logger2.debug(TAG, "** Policy updated time: " + updated);
            Logger2.debug(TAG, "** Policy [0x%08x] - activated[%s] / content[%s:%s:%s] / portal[%s] / forceUpdate[%s] / serviceType[%s]",
                    Logger2.toLogId(serviceId), isActivated, title, version, url, portalUrl, forceUpdateRequired, serviceType);
            // -1 keeps the service type from the database. "3" parses to 3 and overrides it, while
            // a value that can't be parsed logs a warning and stays -1.
            int serviceTypeValue = -1;
            if (serviceType != null) {
                try {
                    serviceTypeValue = Integer.parseInt(serviceType);
                } catch (NumberFormatException e) {
                    Logger2.warn(TAG, e.toString());
                }
            }

            // This check comes after the preference writes, so a service skipped here has still
            // updated them.
            if (title == null || version == null || url == null) {
                continue;
            }

            ColumnsService columns = new ColumnsService()
                    .setServiceId(serviceId)
                    .setServiceType(dbManager.getServiceType(serviceId))
                    .setServerContentVer(title)
                    .setServerContentStart(version)
                    .setServerContentEnd(url)
                    .setServerStateExpired(isActivated ? 1 : 0)
                    .setServerUpdatedTimestamp(updated)
                    .setServerPortalVersion(portalUrl);
            if (serviceTypeValue != -1) {
                columns.setServiceType(serviceTypeValue);
            }
            // Adds the 0x40 bit to the stored feature mask, e.g. 0x05 becomes 0x45; this method
            // never clears the bit.
            if (response.isPosEnabled(serviceId)) {
                long feature = dbManager.getSupportedFeature(serviceId);
                columns.setSupportedFeature(feature | 0x40L);
            }
            columnsList.add(columns);
        }
        // No rows means no database write.
        if (columnsList.size() > 0) {
            dbManager.upsertColumnsBatch(columnsList, null, null);
        }
    }

    /**
     * Compares this app's installed version name with each stored server version, reading missing
     * ones as empty strings, and marks a document updated when compareVersion returns a positive
     * value. The values are captured first, so the account update runs later on the shared
     * executor, off the calling thread, with the versions seen at this moment.
     */
    private void checkVersionChanges(boolean isChina, Context context, int serviceId) {
        String tempTnCVersion = prefs.getString("key_server_tnc_version", "");
        String tempPrivacyVersion = prefs.getString("key_server_pp_version", "");
        String pduVersion = prefs.getString("key_server_pdu_version", "");
        String ownVersion = PackageUtil.getVersionName(context, "com.samsung.android.mateagent");

        boolean isTnCUpdated = PackageUtil.compareVersion(ownVersion, tempTnCVersion, 2) > 0;
        boolean isPrivacyUpdated = PackageUtil.compareVersion(ownVersion, tempPrivacyVersion, 2) > 0;
        boolean isPduUpdated = PackageUtil.compareVersion(ownVersion, pduVersion, 2) > 0;
        ExecutorProvider.getInstance().getExecutor().execute(() -> logStatistics(context, isChina, serviceId,
                isTnCUpdated, tempTnCVersion, isPrivacyUpdated, tempPrivacyVersion, isPduUpdated, pduVersion));
    }

    /**
     * Sends the version only for a document marked updated, and an empty string for the others.
     */
    private static void logStatistics(Context context, boolean isChina, int serviceId,
          boolean isTnCUpdated, String tempTnCVersion, boolean isPrivacyUpdated, String tempPrivacyVersion,
            boolean isPduUpdated, String pduVersion) {
        EnfAccount enfAccount = new EnfAccount(context);
        enfAccount.updateTNP(isChina, serviceId, isTnCUpdated ? tempTnCVersion : "",
                isPrivacyUpdated ? tempPrivacyVersion : "",
                !isPduUpdated ? "" : pduVersion);
    }

    /**
     * Runs once the merged stream terminates or is disposed, and does the legal checks only for
     * groups that had accessories.
     */
    private void handleFinished() {
        Logger2.debug(TAG, "handleFinished");
        if (chinaServiceId > 0) {
            checkVersionChanges(true, mContext, chinaServiceId);
        }
        if (globalServiceId > 0) {
            checkVersionChanges(false, mContext, globalServiceId);
        }

        if (!disposables.isDisposed()) {
            try {
                disposables.dispose();
            } catch (Throwable e) {
                Logger2.logException(TAG, e);
            }
        }

        // Hours become milliseconds in long arithmetic, so 24 gives 86,400,000, and even 1000
        // hours (3,600,000,000) does not overflow int. A period of 0 or less gives -1.
        long timeoutMillis = pollingPeriod > 0 ? pollingPeriod * 3600000L : -1L;
        callback.finished(JobCallback.FinishedType.FINISHED, timeoutMillis);
    }
}
