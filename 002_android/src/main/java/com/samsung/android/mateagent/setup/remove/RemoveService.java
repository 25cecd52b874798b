/*
 * Removes one or more registered accessories and their local data, running each removal as a chain
 * of steps on the main-thread handler. onStartCommand drops unknown serials and arms a 150-second
 * timeout, then posts REMOVE_SERVICE_CHECK. Each step works on the head of mSerialNumberList and
 * posts the next step: an optional server deregistration, content uninstall through
 * ContentUninstaller, then storage cleanup. Removing the head moves the chain on to the next
 * serial. When the list is empty, accounts no longer needed are withdrawn, the result is reported
 * through the mediator hub, and the service stops.
 */
package com.samsung.android.mateagent.setup.remove;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.appinstall.StatusBarHelper;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.auth.InvalidDuidHandler;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.AccessoryNameUtil;
import com.samsung.android.mateagent.common.util.BleEventPermissionUtil;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.common.util.ViewUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockToggler;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.RemoveServiceMediator;
import com.samsung.android.mateagent.mediator.TaskMediator;
import com.samsung.android.mateagent.model.ItemListHolder;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.scheduled.ComponentIdleListener;
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager;
import com.samsung.android.mateagent.setup.loading.LoadingView;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.badge.BadgeManager;
import com.samsung.android.mateagent.viewer.badge.repository.BadgeRepository;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;
import com.samsung.android.matecommon.model.nolockscreen.NoLockScreenManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class RemoveService extends Service implements RemoveServiceMediator, TaskMediator, ComponentIdleListener {
    public static final String TAG = "RemoveService";
    /**
     * Message codes for mHandler. Each stage posts the next code rather than calling it directly,
     * so the stages run one after another on the handler's looper.
     */
    private static final int REMOVE_SERVICE_CHECK = 1000;
    private static final int REMOVE_REQUEST_SERVER = 1010;
    private static final int UNINSTALL_CONTENT = 1020;
    private static final int REMOVE_STORAGE = 1030;
    /**
     * 150 * 1000 ms = 150 seconds. The timer in onStartCommand reports failure and stops the
     * service if the chain has not finished by then.
     */
    private static final long ABNORMAL_TERMINATED_DELAY = 150 * 1000;
    private Logger mLogUtil = new Logger();
    private ContentUninstaller mUninstallContent = null;
    private DatabaseManager mDbManager = null;
    private Timer mTimer;
    private LoadingView mLoadingView = null;
    private UiDataAuthContents mUiDataAuth;
    private View mLayoutView = null;
    /**
     * Serials still to process. Index 0 is always the accessory being worked on, and every stage
     * reads it. Removing index 0 moves the chain on to the next serial.
     */
    private ArrayList<String> mSerialNumberList = new ArrayList<>();
    /**
     * Serials fully removed so far. onRemoveCompleted hands this list to the mediator.
     */
    private ArrayList<String> mRemovedList = new ArrayList<>();
    private MediatorHub mMediator;
    /**
     * These two flags only ever go from false to true. They record whether any processed accessory
     * used the China server or the global one, and removeAccount reads them once the list is
     * empty.
     */
    private boolean mRemoveAccountChina = false;
    private boolean mRemoveAccountGlobal = false;
    /**
     * Set only when exactly one serial survives filtering. onDestroy uses it to complete the
     * EventManager task for that accessory.
     */
    private AccessoryData mAccessoryData = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");

        onComponentActive(this);
        // Goes to the foreground right away with the shared notification, so the removal can keep
        // running while the app is in the background.
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
        StatusBarHelper.collapseStatusBarPanels(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        EventLogger.getLogger(this).log(String.format(Locale.getDefault(), "RemoveService: onStartCommand"));

        // With no database there is no way to resolve serials, so the service stops and asks not
        // to be restarted.
        mDbManager = DbManagerProvider.getDbManager(this);
        if (mDbManager == null) {
            Logger.d(TAG, "dbManager is null");
            stopSelf();
            return START_NOT_STICKY;
        }

        // The serials come from the "arraySerialNo" extra. An empty list stops the service at
        // once.
        mSerialNumberList = intent.getStringArrayListExtra("arraySerialNo");
        if (mSerialNumberList.isEmpty()) {
            Logger.d(TAG, "serialNumber list is empty");
            stopSelf();
            return START_NOT_STICKY;
        }

        // Serials with no service id (negative result) are collected first and removed afterwards,
        // so the list is not changed while it is being iterated. For example, ["A","B"] where B
        // resolves to -1 becomes ["A"].
        ArrayList<String> removeSerialList = new ArrayList<>();
        for (String serialNum : mSerialNumberList) {
            int serviceId = mDbManager.getServiceIdBySerial(serialNum);
            if (serviceId < 0) {
                removeSerialList.add(serialNum);
            }
        }
        if (!removeSerialList.isEmpty()) {
            for (String serialNum : removeSerialList) {
                if (mSerialNumberList.contains(serialNum)) {
                    mSerialNumberList.remove(serialNum);
                }
            }
            removeSerialList.clear();
        }

        Logger.d(TAG, "list size is : " + mSerialNumberList.size());
        // A single remaining serial gets an AccessoryData, which ties this run to that accessory's
        // EventManager task.
        if (mSerialNumberList.size() == 1) {
            mAccessoryData = new AccessoryData(mSerialNumberList.get(0), mDbManager);
        }
        // Registering with the mediator hub lets other components see that removal is running and
        // receive onServiceRemoved.
        registerMediator();
        LockScreenStarter.finish();

        // Fallback timeout. If it fires, it reports failure and schedules stopSelf 100 ms later.
        // onDestroy cancels it.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.f(TAG, "Timeout. The 150 secs timer has ended.");
                onRemoveCompleted(false);
                finish(100);
            }
        }, ABNORMAL_TERMINATED_DELAY);

        // Starts the chain. START_NOT_STICKY means the system will not recreate the service with a
        // null intent after it is killed.
        mHandler.sendEmptyMessage(REMOVE_SERVICE_CHECK);
        return START_NOT_STICKY;
    }

    /**
     * Builds the full-screen loading overlay once per service instance. Later calls return early
     * because mLoadingView is already set.
     */
    private void initView() {
        if (mLoadingView != null) {
            return;
        }

        mLoadingView = new LoadingView(this);
        int serviceId = mDbManager.getServiceIdBySerial(mSerialNumberList.get(0));
        // The texture view is used when the first serial's service has multi-resolution enabled or
        // its content type equals "de".
        mLoadingView.useTextureView = mDbManager.isMultiResolutionEnabled(serviceId)
                || mDbManager.getContentType(serviceId).equals("de");
        mLoadingView.mServiceId = serviceId;
        mLayoutView = mLoadingView.createView(null);
        WindowManager.LayoutParams params = mLoadingView.createLayoutParams(true);

        // All existing root views are removed first, so the loading view is the only overlay
        // shown.
        ViewUtil.removeAllRootViews();
        ViewUtil.addRootView(mLayoutView, params);
    }

    /**
     * Shows the accessory's image and the removal message with the service name. If mUiDataAuth
     * throws while reading the label, a null label is passed to showImage instead. The visibility
     * value 0 is View.VISIBLE.
     */
    private void updateBackgroundImage(String serviceName) {
        String firstLabel;
        try {
            firstLabel = mUiDataAuth.getFirstLabel();
        } catch (Exception e) {
            firstLabel = null;
            Logger.e(TAG, e.toString());
        }
        mLoadingView.showImage(firstLabel, false);
        mLoadingView.setMessageVisibility(0);
        mLoadingView.setProgressVisibility(0);
        mLoadingView.setMessage(getString(R.string.remove_content, serviceName));
    }

    /**
     * Records which server region the given serial's service uses. Once both flags are true,
     * further calls return without a database lookup.
     */
    private void checkConnectedAccount(String serialNum) {
        if (mRemoveAccountChina && mRemoveAccountGlobal) {
            return;
        }

        int serviceId = mDbManager.getServiceIdBySerial(serialNum);
        boolean needConnectChina = SvcServerChecker.shouldConnectChinaServer(this, mDbManager, serviceId);
        if (!mRemoveAccountChina) {
            mRemoveAccountChina = needConnectChina;
        }
        if (!mRemoveAccountGlobal) {
            mRemoveAccountGlobal = !needConnectChina;
        }
    }

    /**
     * Dispatches the stage messages. A Service's fields are initialized on the main thread, so
     * this handler runs every stage there, one at a time and in post order.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            Logger.d(TAG, "handleMessage :: " + msg.what);
            switch (msg.what) {
                case REMOVE_SERVICE_CHECK:
                    checkServiceListForRemove();
                    break;
                case REMOVE_REQUEST_SERVER:
                    removeRequestServer();
                    break;
                case UNINSTALL_CONTENT:
                    uninstallContent();
                    break;
                case REMOVE_STORAGE:
                    removeStorage();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Always reports the resource as locked while this service exists.
     */
    @Override
    public boolean isLocked(Object resource) {
        Logger.d(TAG, "STATE isLocked.");
        return true;
    }

    @Override
    public void stateChanged(Object resource) {
        Logger.d(TAG, "STATE CHANGED. %s",
                AccessoryData.InternalState.isConnected(((AccessoryData) resource).internalState) ? "Attached" : "Detached");
    }

    /**
     * Can run several times in one start: once for each accessory that fails, once at the end, and
     * once on timeout. Each call shows a success or failure toast and sends the current
     * mRemovedList to the mediator. The toast and mediator call are skipped if the mediator is
     * already unregistered.
     */
    private void onRemoveCompleted(boolean success) {
        Logger.d(TAG, "onRemoveCompleted :: " + success);
        // Destroys any uninstaller still in progress so it cannot call back into this service
        // later.
        if (mUninstallContent != null) {
            mUninstallContent.destroy();
            mUninstallContent = null;
        }
        if (mMediator != null) {
            if (success) {
                ToastUtil.show(getApplicationContext(), R.string.settings_smart_accessory_data_erased);
            } else {
                ToastUtil.show(getApplicationContext(), R.string.settings_remove_service_fail);
            }
            Logger.d(TAG, "onRemoveCompleted size :: " + mRemovedList.size());
            mMediator.onServiceRemoved(new ItemListHolder(false, mRemovedList, null, null));
        }
        QuickSettingsManager.getInstance().refreshNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");

        // Cancelling the timer keeps the timeout from calling onRemoveCompleted after the service
        // is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mLayoutView != null) {
            ViewUtil.removeRootView(mLayoutView, false);
        }
        // The EventManager task is completed when it belongs to this accessory or when no task is
        // running. This only applies when a single accessory was processed.
        if (mAccessoryData != null && (EventManager.getInstance().isWorkingOn(mAccessoryData)
                || EventManager.getInstance().workingTask == null)) {
            EventManager.getInstance().completeTask(true);
        }

        unregisterMediator();

        onComponentInactive(this);

        stopForeground(true);
    }

    /**
     * The central step of the chain. With an empty list it finishes the whole run. Otherwise it
     * decides the next stage for the head serial: skip it, drop it directly, uninstall its
     * content, or deregister it from the server first.
     */
    private void checkServiceListForRemove() {
        String serialNum;
        if (mSerialNumberList.isEmpty()) {
            // Runs only after every serial has been handled, so the region flags cover every
            // accessory in this run.
            removeAccount();
            // When no accessories remain at all, device-wide leftovers are cleared: the reinstall
            // notification, the marketing preference and, where the plugin lock is supported,
            // dynamic lock if it is on.
            if (mDbManager.countAccessories(true) <= 0) {
                NotificationHelper2.cancelNotification(this, InvalidDuidHandler.REQUEST_CODE_REINSTALL);
                SettingPreferenceUtil.setMarketingInfo(false);
                if (LockScreenSupport.isPluginLockSupported()) {
                    if (new DynamicLockStatusChecker().isDynamicLockOn()) {
                        new DynamicLockToggler().toggleDynamicLock(Boolean.FALSE);
                    }
                }
            }
            Logger.d(TAG, "All service are removed");
            onRemoveCompleted(true);
            finish(100);
            return;
        }

        initView();

        serialNum = mSerialNumberList.get(0);
        int serviceId = mDbManager.getServiceIdBySerial(serialNum);

        // Any sync result other than 700 makes the chain drop this serial without removing it and
        // move on to the next one.
        mUiDataAuth = new UiDataAuthContents(this, serviceId, null, mLogUtil, new PreferenceStoreImpl());
        if (mUiDataAuth.requestLocalSync() != 700) {
            mSerialNumberList.remove(0);
            mHandler.sendEmptyMessage(REMOVE_SERVICE_CHECK);
            return;
        }
        updateBackgroundImage(mDbManager.getServiceName(serviceId));
        checkConnectedAccount(serialNum);

        // When other accessories share this service, the service's data must stay. An activated
        // accessory still has its content uninstalled; an inactive one is only deleted from the
        // database.
        if (mDbManager.countSetupWizardAccessories(serviceId) > 1) {
            Logger.d(TAG, "uninstall content if multi acc");
            if (mDbManager.isActivatedAcc(serialNum)) {
                mHandler.sendEmptyMessage(UNINSTALL_CONTENT);
            } else {
                finishMultiAccessory(serviceId, serialNum);
                mHandler.sendEmptyMessage(REMOVE_SERVICE_CHECK);
            }
        } else {
            // With no account, the server cannot be reached, so deregistration is skipped and the
            // chain goes straight to the uninstall.
            if (!EnfAccount.hasAnyAccount()) {
                Logger.d(TAG, "invalid duid");
                // skip the server request
                mHandler.sendEmptyMessage(UNINSTALL_CONTENT);
            } else {
                mHandler.sendEmptyMessage(REMOVE_REQUEST_SERVER);
            }
        }
    }

    /**
     * Removes only this accessory's records and keeps the shared service data. It removes index 0,
     * so serialNum must be the current head.
     */
    private void finishMultiAccessory(int serviceId, String serialNum) {
        showNotification(serviceId, serialNum);
        removeNotification(serviceId, serialNum);

        String resourceId = mDbManager.getServerResourceId(serviceId, serialNum);
        mDbManager.deleteAccessoryByResourceId(resourceId);
        // The expiration-notice preference is keyed by serial, and the cleanup job id is the
        // serial's hashCode. Both must match the keys used when they were created.
        MatePreference.getInstance().remove(serialNum + "@notified_day_for_expiration");
        RemoveExpiredAccScheduler.cancelJob(getBaseContext(), serialNum.hashCode());
        mRemovedList.add(mSerialNumberList.remove(0));
    }

    /**
     * Removes the accessory information from server.
     */
    private void removeRequestServer() {
        Logger.d(TAG, "removeRequestServer");

        int serviceId = mDbManager.getServiceIdBySerial(mSerialNumberList.get(0));
        String resourceId = mDbManager.getServerResourceId(serviceId, mSerialNumberList.get(0));

        // Badge data is removed before any server check, so it is cleared even when deregistration
        // is skipped.
        BadgeRepository badgeRepository = BadgeManager.getInstance().getBadgeRepository();
        badgeRepository.removeBadgeData(resourceId);

        boolean isChinaServer = SvcServerChecker.shouldConnectChinaServer(this, mDbManager, serviceId);
        boolean isChinaDuid = EnfAccount.hasChinaDuid();
        // When the server region and the held account region differ, no request is sent and the
        // uninstall goes ahead as if deregistration had succeeded.
        if (isChinaServer != isChinaDuid) {
            Logger.d(TAG, "server and duid do not match");
            mHandler.sendEmptyMessage(UNINSTALL_CONTENT);
            return;
        }

        SvcResourceClient resourceClient = new SvcResourceClient(this
                , HttpServices.createDefaultService(), EnfRequestOption.getInstance(), isChinaServer);

        // The network call runs on the shared executor because execute() blocks. The result is
        // passed back by posting handler messages.
        ExecutorProvider.getInstance().getExecutor().execute(() -> {
            boolean result = false;
            ErrorBody errorBody = new ErrorBody();
            try {
                // A missing resource id means nothing was registered on the server, so it counts
                // as success without a request.
                if (resourceId == null) {
                    result = true;
                    Logger.debug("SvcClientResource", "unregister not required");
                } else {
                    Response<?> response =
                            resourceClient.resourceService.requestDeregister(resourceClient.urlResolver.buildHeaders(
                                    resourceClient.mContext, isChinaServer ? 8 : 7), resourceId, serviceId).execute();
                    if (response.raw().isSuccessful()) {
                        result = true;
                    } else {
                        errorBody.setError(resourceClient.parseErrorBody(response.errorBody()), response.raw().code());
                    }
                }
            } catch (IOException e) {
                Logger.d(TAG, e.getLocalizedMessage());
            }
            EventLogger.getLogger(this).log(String.format(Locale.getDefault(), "RemoveService: unregisterResult = [%d]", errorBody.errorCode));

            // Besides a successful response, these three error codes are also treated as success,
            // and the uninstall proceeds.
            if (!(result
                    || errorBody.errorCode == 4001201112L
                    || errorBody.errorCode == 4000401112L
                    || errorBody.errorCode == 4000400112L)) {

                Logger.d(TAG, "unregister accessory is failed :: " + errorBody.errorCode + " : " + errorBody.errorMessage);
                onRemoveCompleted(false);
                // A failed accessory is dropped from the list without being added to mRemovedList,
                // so it is not reported as removed.
                mSerialNumberList.remove(0);

                // When this was the last serial, the service stops after 100 ms. In that case the
                // empty-list branch, account withdrawal and the success report are not run.
                if (mSerialNumberList.isEmpty()) {
                    finish(100);
                } else {
                    mHandler.sendEmptyMessage(REMOVE_SERVICE_CHECK);
                }
                return;
            }

            Logger.d(TAG, "unregister accessory success");
            mHandler.sendEmptyMessage(UNINSTALL_CONTENT);
        });
    }

    /**
     * Uninstalls the contents of the current accessory.
     */
    private void uninstallContent() {
        Logger.d(TAG, "uninstallContent");

        String serialNum = mSerialNumberList.get(0);
        int serviceId = mDbManager.getServiceIdBySerial(serialNum);
        // A fresh UiDataAuthContents is built for the head serial. If its sync result is not 700,
        // the method returns without posting a message or removing the serial.
        UiDataAuthContents uiDataAuth = new UiDataAuthContents(this, serviceId, null, mLogUtil, new PreferenceStoreImpl());
        if(uiDataAuth.requestLocalSync() != 700) {
            Logger.f(TAG, "UiDataAuthContents.requestLocalSync is failed");
            return;
        }
        // The uninstaller reports back through mUninstallCallback. It is kept in a field so
        // onRemoveCompleted can destroy it.
        mUninstallContent = new ContentUninstaller(this, mLogUtil, mDbManager, uiDataAuth, serialNum, mUninstallCallback);
        mUninstallContent.startUninstall();
    }

    /**
     * Both callbacks post to the main looper, so the loading view and mSerialNumberList are only
     * touched on the main thread, whichever thread ContentUninstaller calls back on.
     */
    ContentUninstaller.UninstallCallback mUninstallCallback = new ContentUninstaller.UninstallCallback() {
        @Override
        public void onProgress(final int progress) {
            Logger.d(TAG, "onUninstallProgress :: " + progress);
            new Handler(Looper.getMainLooper()).post(() -> updateProgress(progress));
        }

        private void updateProgress(int progress) {
            mLoadingView.setProgress(progress);
        }

        @Override
        public void onFinished(final boolean success) {
            Logger.d(TAG, "onUninstallResult :: " + success);
            new Handler(Looper.getMainLooper()).post(() -> handleUninstallResult(success));
        }

        private void handleUninstallResult(boolean success) {
            if (success) {
                mLoadingView.setProgress(100);
                String serialNumber = mSerialNumberList.get(0);
                int serviceId = mDbManager.getServiceIdBySerial(serialNumber);

                // If the service has no other accessory, the full storage cleanup runs. Otherwise
                // only this accessory's records are removed and the chain moves to the next
                // serial.
                if (mDbManager.countSetupWizardAccessories(serviceId) <= 1) {
                    mHandler.sendEmptyMessage(REMOVE_STORAGE);
                    return;
                }
                finishMultiAccessory(serviceId, serialNumber);
                mHandler.sendEmptyMessage(REMOVE_SERVICE_CHECK);
            } else {
                // A failed uninstall reports failure, drops the serial without counting it as
                // removed, and continues with the rest of the list.
                onRemoveCompleted(false);
                mSerialNumberList.remove(0);
                mHandler.sendEmptyMessage(REMOVE_SERVICE_CHECK);
            }
        }
    };

    /**
     * Removes the cached data and some preferences.
     */
    private void removeStorage() {
        Logger.d(TAG, "removeStorage");
        String serialNum = mSerialNumberList.get(0);
        int serviceId = mDbManager.getServiceIdBySerial(serialNum);

        removeBondList(serialNum);
        showNotification(serviceId, serialNum);
        removeNotification(serviceId, serialNum);

        List<String> packageNames = mDbManager.getThemePackageNames(serviceId);
        for (String packageName : packageNames) {
            // Theme files sit directly under the app's files directory, named by package name.
            // Only existing files are deleted.
            File themeFile = new File(getFilesDir().getAbsolutePath() + File.separator + packageName);
            if (themeFile.exists()) {
                Logger.d(TAG, "delete file : " + themeFile.delete());
            }
        }

        // Database rows are deleted before the directory sweep. The sweep only needs the numeric
        // serviceId, not the database.
        mDbManager.deleteServiceData(serviceId);
        deleteDirectory(serviceId, getFilesDir());
        deleteDirectory(serviceId, getCacheDir());

        MatePreference.getInstance().remove(serialNum + "@notified_day_for_expiration");
        BleEventPermissionUtil.removeServicePermission(serviceId);
        RemoveExpiredAccScheduler.cancelJob(getBaseContext(), serialNum.hashCode());
        mRemovedList.add(mSerialNumberList.remove(0));
        mHandler.sendEmptyMessage(REMOVE_SERVICE_CHECK);
    }

    /**
     * Removes the Bluetooth bond for the accessory's stored address. It returns early if there is
     * no address or no Bluetooth adapter.
     */
    private void removeBondList(String serialNum) {
        String bleDeviceAddr = mDbManager.getBleDeviceAddr(serialNum);
        if (TextUtils.isEmpty(bleDeviceAddr)) {
            Logger.e(TAG, "bleDeviceAddr is null");
            return;
        }
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Logger.e(TAG, "btAdapter is null");
            return;
        }
        BluetoothDevice btDevice = btAdapter.getRemoteDevice(bleDeviceAddr);
        if (btDevice == null) {
            Logger.e(TAG, "btDevice is null");
            return;
        }
        // The device and the method name are handed to stubs.SemMethods.run to carry out the bond
        // removal.
        stubs.SemMethods.run(btDevice, "semRemoveBond");
    }

    /**
     * Deletes the files of the service from the directory, then the directory itself
     */
    private void deleteDirectory(int serviceId, File dir) {
        if (dir == null || !dir.exists()) {
            Logger.d(TAG, "dir is null or empty");
            return;
        }
        // A zero or negative id is rejected before listing, so it can never be used in the name
        // pattern.
        if (serviceId <= 0) {
            Logger.d(TAG, "invalid serviceId");
            return;
        }

        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File fileDir : files) {
                if (fileDir == null || !fileDir.exists()
                        || !fileDir.getName().matches(".*(?<!\\d)" + serviceId + "(?!\\d).*")) {
                    continue;
                }
                Logger.d(TAG, "== delete =="+fileDir.getAbsolutePath());
                if (fileDir.isDirectory()) {
                    deleteDirectory(fileDir);
                } else {
                    Logger.d(TAG, "delete file : " + fileDir.delete());
                }
            }
        }
        Logger.d(TAG, "delete dir : " + dir.delete());
    }

    /**
     * Deletes everything under dir, depth-first, then dir itself. Children are removed before
     * their parents because File.delete cannot remove a non-empty directory.
     */
    private void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            Logger.d(TAG, "dir is null or empty");
            return;
        }

        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File fileDir : files) {
                if (fileDir == null || !fileDir.exists()) {
                    continue;
                }
                Logger.d(TAG, "== delete ==" + fileDir.getAbsolutePath());
                if (fileDir.isDirectory()) {
                    deleteDirectory(fileDir);
                } else {
                    Logger.d(TAG, "delete file : " + fileDir.delete());
                }
            }
        }
        Logger.d(TAG, "delete dir : " + dir.delete());
    }

    /**
     * Withdraws the China and global accounts that no registered accessory needs anymore.
     **/
    private void removeAccount() {
        EnfAccount account = null;

        // The China account is withdrawn only if some processed accessory used the China server
        // and no China-registered accessory remains. The global account follows the same rule,
        // checked with false.
        if (mRemoveAccountChina && mDbManager.countChinaServerRegistered(true) <= 0) {
            account = new EnfAccount(this);
            account.unregisterAccount(true, () -> {
                Logger.d(TAG, "requestWithdrawAccount china :: success");
                EventLogger.getLogger(this).log(String.format(Locale.getDefault(), "RemoveService: requestWithdrawAccount china :: success"));
            }, error -> {
                Logger.d(TAG, "requestWithdrawAccount china :: failed");
                EventLogger.getLogger(this).log(String.format(Locale.getDefault(), "RemoveService: requestWithdrawAccount china :: failed"));
            });
        }

        if (mRemoveAccountGlobal && mDbManager.countChinaServerRegistered(false) <= 0) {
            // A single EnfAccount instance is shared by both withdrawals. The callbacks only log,
            // so a failed withdrawal does not change the outcome of the removal.
            if (account == null) {
                account = new EnfAccount(this);
            }
            account.unregisterAccount(false, () -> {
                Logger.d(TAG, "requestWithdrawAccount global :: success");
                EventLogger.getLogger(this).log(String.format(Locale.getDefault(), "RemoveService: requestWithdrawAccount global :: success"));
            }, error -> {
                Logger.d(TAG, "requestWithdrawAccount global :: failed");
                EventLogger.getLogger(this).log(String.format(Locale.getDefault(), "RemoveService: requestWithdrawAccount global :: failed"));
            });
        }
    }

    /**
     * Posts a promotional notice when isNotExpired returns true. Otherwise, if no account is held,
     * it posts the invalid-account reconnect notice under its fixed request code.
     */
    private void showNotification(int serviceId, String serialNum) {
        boolean isNotExpired = mDbManager.isNotExpired(serviceId, serialNum);

        if (isNotExpired) {
            Logger.d(TAG, "show notification expired service removed");

            String showTitle = mDbManager.getServiceName(serviceId)
                    + " " + AccessoryNameUtil.getAccessoryName(this, serviceId);
            String showBody = getString(R.string.service_expired_desc);

            // The notification id is taken from the serial's hash shifted by a fixed constant,
            // giving each serial its own id.
            int notificationId = serialNum.hashCode() - 316360335;
            NotificationHelper2.postPromoNotification(this, notificationId, showTitle, showBody);
        } else if (!EnfAccount.hasAnyAccount()) {
            Logger.d(TAG, "show notification invalid duid service removed");

            String showTitle = getString(R.string.noti_invalid_duid_reconnect_your_smart_accessory_title);
            String showBody = getString(R.string.noti_invalid_duid_reconnect_your_smart_accessory_text);
            NotificationHelper2.notifyBigText(this, InvalidDuidHandler.REQUEST_CODE_REMOVE, showTitle, showBody, null);
        }
    }

    /**
     * Hides the quick-settings entry for this accessory and clears every notification tied to the
     * serial, then clears the invalid-account notification tied to the service.
     */
    private void removeNotification(int serviceId, String serialNum) {
        Logger.d(TAG, "remove notification");

        QuickSettingsManager.getInstance().hideQuickSettings(
                new AccessoryData.AccessoryDataBuilder().setServiceId(serviceId).setSerialNumber(serialNum).build());

        boolean isNoti = NotificationHelper2.isExpirationNotificationShowing(this, serialNum);
        if (isNoti) {
            NotificationHelper2.removeNotificationForExpiration(this, serialNum);
        }

        isNoti = NotificationHelper2.isThemeUpdateNotificationShowing(this, serialNum);
        if (isNoti) {
            NotificationHelper2.removeNotificationForThemeUpdate(this, serialNum);
        }

        isNoti = NotificationHelper2.isWatchContentNotificationShowing(this, serialNum);
        if (isNoti) {
            NotificationHelper2.removeNotificationForWatchContent(this, serialNum);
        }

        NotificationHelper2.removeNotification(this, serialNum);

        NotificationHelper2.cancelNotification(this, InvalidDuidHandler.getNotificationId(serviceId));
    }

    /**
     * Schedules finish() after the given number of milliseconds on the main looper. Callers use a
     * 100 ms delay.
     */
    private void finish(int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, delay);
    }

    private void finish() {
        Logger.d(TAG, "finish");
        // The lock state is refreshed from the updated database before the service stops.
        NoLockScreenManager.updateLockState(mDbManager);
        stopSelf();
    }

    /**
     * Registration happens at most once per instance because of the null check. unregisterMediator
     * clears the field so the hub no longer holds this service.
     */
    private void registerMediator() {
        if (mMediator == null) {
            mMediator = MediatorHub.InstanceHolder.getInstance();
            mMediator.register(this);
        }
    }

    private void unregisterMediator() {
        if (mMediator != null) {
            mMediator.unregister(this);
            mMediator = null;
        }
    }

    @Override
    public boolean isRemoveServiceRunning() {
        return true;
    }
}
