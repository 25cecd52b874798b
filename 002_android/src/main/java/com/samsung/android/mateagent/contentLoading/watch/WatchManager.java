/*
 * Queues requests to a bound watch-app install service and reports each outcome to one
 * ResultListener as a WatchApi value, a success flag and a Bundle under the string keys defined
 * here. bind() resolves the service by intent and starts binding, and sendRequest() hands tasks to
 * EventHandler. EventHandler runs tasks one at a time on the main looper and waits for the binder
 * to connect before the first call. Each task ends by posting NEXT_STEP, which drops the finished
 * head and starts the next task; that message comes inline, from the install or remove AIDL
 * callback, or from a worker thread that fetches download info from a server. Download-info
 * replies are cached in downloadPackageInfoList, and the call order is bind(listener), then
 * sendRequest() any number of times, then disconnect().
 */
package com.samsung.android.mateagent.contentLoading.watch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.samsung.android.appinstall.aidl.CheckAppUninstallStateCallback;
import com.samsung.android.appinstall.aidl.InstallCallback;
import com.samsung.android.appinstall.aidl.WatchService;
import com.samsung.android.mateagent.appupdate.PackageUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.model.appinfo.AppInfo;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class WatchManager {
    private static final String TAG = "WatchManager";
    /**
     * Static flag read only by notifyWatchNotInstalled in this class; while it is false the guide
     * notification is skipped, and nothing in this class sets it.
     */
    public static boolean isGuideEnabled;

    /**
     * Null until onServiceConnected converts the binder; every EventHandler branch checks it, and
     * the handler keeps retrying while it is still null.
     */
    private WatchService watchService;
    /**
     * Single receiver for every result, written by bind() and cleared by disconnect(); it is read
     * from the main looper, from binder callback threads and from the download worker thread.
     */
    ResultListener resultListener;

    private EventHandler eventHandler;

    Context mContext;
    Logger mLogUtil;

    /**
     * Cache of server download info, appended by the worker thread in the
     * GET_DOWNLOAD_PACKAGE_INFO branch and read by index in sendDownloadPackageInfoResult2;
     * entries are only ever added in this class.
     */
    ArrayList<AppInfo> downloadPackageInfoList;

    /**
     * Set true by bind() as soon as an intent is built, before the connection completes, so
     * sendRequest() accepts tasks that the handler then holds until watchService is non-null.
     */
    private boolean isServiceAvailable;
    /**
     * Resolved service component, also used to grant URI read access to its package before an
     * install.
     */
    private ComponentName watchAppComponent = null;
    private InstallCallback installCallback;
    private CheckAppUninstallStateCallback removeCallback;

    /**
     * Starts unbound and unavailable; bind() must run before sendRequest() will queue anything.
     */
    public WatchManager(Context context) {
        isServiceAvailable = false;

        mContext = context;
        // The handler is created before the AIDL callbacks below because both callbacks post
        // NEXT_STEP to it.
        eventHandler = new EventHandler(this);
        downloadPackageInfoList = new ArrayList<>();
        mLogUtil = new Logger();

        // Binder callback that completes a REQUEST_INSTALL task on a binder thread: it reports the
        // outcome, then posts NEXT_STEP so the queue advances on the main looper.
        installCallback = new InstallCallback.Stub() {
            @Override
            public void onInstallFinished(String packageName, int returnCode) throws RemoteException {

                // log
                String printPackageName = (packageName.length() > 6 ? packageName.substring(0, 6) : "..."); // show 1st 6 chars for privacy logging

                // Package names of six chars or fewer log as "..." instead, while a name such as
                // "com.example.app" logs as "com.ex".
                mLogUtil.info(TAG, "Package : [%s], return code : [%d]", printPackageName, returnCode);

                if (resultListener != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString(WATCH_API_RESULT_PARAM_INSTALLED_PACKAGE_NAME, packageName);

                    // Only return code 1 counts as installed and any other code reports not
                    // installed; isSuccess is true either way, meaning the call completed, so
                    // listeners must read the boolean in the bundle.
                    if (returnCode == 1) {
                        bundle.putBoolean(WATCH_API_RESULT_PARAM_IS_INSTALLED, true);
                    } else {
                        bundle.putBoolean(WATCH_API_RESULT_PARAM_IS_INSTALLED, false);
                    }

                    resultListener.onResult(WatchApi.REQUEST_INSTALL, true, bundle);
                }

                // event processor next step
                eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);
            }
        };

        // Counterpart of installCallback for REQUEST_REMOVE; it likewise posts NEXT_STEP so the
        // next queued task starts.
        removeCallback = new CheckAppUninstallStateCallback.Stub() {
            @Override
            public void onUninstallStateChecked(String packageName, int returnCode) throws RemoteException {
                // log
                String printPackageName = (packageName.length() > 6 ? packageName.substring(0, 6) : "..."); // show 1st 6 chars for privacy logging

                mLogUtil.debug(TAG, "Package : [%s], return code : [%d]", printPackageName, returnCode);

                if (resultListener != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString(WATCH_API_RESULT_PARAM_REMOVED_PACKAGE_NAME, packageName);

                    // Here return code 0 means removed, unlike the install callback where 1 means
                    // installed; any other value reports IS_REMOVED false with isSuccess still
                    // true.
                    if (returnCode == 0) {
                        bundle.putBoolean(WATCH_API_RESULT_PARAM_IS_REMOVED, true);
                    } else {
                        bundle.putBoolean(WATCH_API_RESULT_PARAM_IS_REMOVED, false);
                    }

                    resultListener.onResult(WatchApi.REQUEST_REMOVE, true, bundle);
                }

                // event processor next step
                eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);
            }
        };
    }

    /**
     * Receives every outcome. resultBundle is null on some failures (bind timeout, invalid install
     * parameters, install RemoteException, download-info failures without connectivity), so
     * listeners must check it.
     */
    public interface ResultListener {
        void onResult(WatchApi watchApi, boolean isSuccess, Bundle resultBundle);
    }

    /**
     * Each value selects one branch of EventHandler.handleMessage. REQUEST_INSTALL and
     * REQUEST_REMOVE finish through the AIDL callbacks, GET_DOWNLOAD_PACKAGE_INFO may finish on a
     * worker thread, and the rest finish inline.
     */
    public enum WatchApi {
        IS_WATCH_CONNECTED,
        IS_WATCH_CHARGING,
        REQUEST_INSTALL,
        REQUEST_REMOVE,
        REQUEST_EXECUTE,
        GET_APP_VERSION,
        GET_WEARABLE_INFO,
        IS_SUPPORTED_FEATURE,
        GET_DOWNLOAD_PACKAGE_INFO
    }

    /**
     * Request bundle keys: a package name for install, remove, execute, version and download-info
     * requests, a URI string for install, and an int request code for wearable-info and feature
     * queries.
     */
    public static final String WATCH_API_REQUEST_PARAM_PACKAGE_NAME = "WATCH_API_REQUEST_PARAM_PACKAGE_NAME";
    public static final String WATCH_API_REQUEST_PARAM_PACKAGE_URI = "WATCH_API_REQUEST_PARAM_PACKAGE_URI";
    public static final String WATCH_API_REQUEST_PARAM_REQUEST_CODE = "WATCH_API_REQUEST_PARAM_REQUEST_CODE";

    /**
     * Result bundle keys; the request-code key is also echoed back in GET_WEARABLE_INFO and
     * IS_SUPPORTED_FEATURE results so the listener can match each reply to its request.
     */
    public static final String WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED = "WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED";
    public static final String WATCH_API_RESULT_PARAM_IS_WATCH_CHARGING = "WATCH_API_RESULT_PARAM_IS_WATCH_CHARGING";
    public static final String WATCH_API_RESULT_PARAM_INSTALLED_PACKAGE_NAME = "WATCH_API_RESULT_PARAM_INSTALLED_PACKAGE_NAME";
    public static final String WATCH_API_RESULT_PARAM_IS_INSTALLED = "WATCH_API_RESULT_PARAM_IS_INSTALLED";

    public static final String WATCH_API_RESULT_PARAM_REMOVED_PACKAGE_NAME = "WATCH_API_RESULT_PARAM_REMOVED_PACKAGE_NAME";
    public static final String WATCH_API_RESULT_PARAM_IS_REMOVED = "WATCH_API_RESULT_PARAM_IS_REMOVED";

    public static final String WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME = "WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME";
    public static final String WATCH_API_RESULT_PARAM_APP_VERSION_PACKAGE_NAME = "WATCH_API_RESULT_PARAM_APP_VERSION_PACKAGE_NAME";
    public static final String WATCH_API_RESULT_PARAM_APP_VERSION = "WATCH_API_RESULT_PARAM_APP_VERSION";
    public static final String WATCH_API_RESULT_PARAM_WEARABLE_INFO = "WATCH_API_RESULT_PARAM_WEARABLE_INFO";
    public static final String WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE = "WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE";
    public static final String WATCH_API_RESULT_PARAM_IS_SUPPORTED_FEATURE = "WATCH_API_RESULT_PARAM_IS_SUPPORTED_FEATURE";

    /**
     * Keys filled by sendDownloadPackageInfoResult2 from a cached AppInfo entry; content size goes
     * in as a double, version code as an int, and the rest as strings.
     */
    public static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_MODEL_NAME = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_MODEL_NAME";
    public static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_OS_VERSION = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_OS_VERSION";
    public static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PACKAGE_NAME = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PACKAGE_NAME";
    public static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_DOWNLOAD_URI = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_DOWNLOAD_URI";
    public static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_CONTENT_SIZE = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_CONTENT_SIZE";
    public static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_CODE = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_CODE";
    public static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_NAME = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_NAME";
    public static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PRODUCT_NAME = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PRODUCT_NAME";

    /**
     * Values put under WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE: 1000, 1001 and -1 come from
     * REQUEST_EXECUTE, and 1 comes from a failed download-info fetch while the device has
     * connectivity.
     */
    public static final int ERROR_WATCH_IS_DISCONNECTED = 1000;
    public static final int ERROR_PACKAGE_IS_REMOVED = 1001;
    public static final int ERROR_WATCH_DOWNLOAD_PACKAGE_INFO_FAIL = 1;
    public static final int ERROR_API_UNKNOWN = -1;

    /**
     * Put only by the IS_WATCH_CONNECTED branch, when the remote call throws RemoteException.
     */
    public static final int ERROR_MANAGER_API_RUNTIME_EXCEPTION = 2000;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            mLogUtil.debug(TAG, "onServiceConnected()");
            // After asInterface wraps the binder, the handler's next retry finds watchService set
            // and runs the queued head task.
            watchService = WatchService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mLogUtil.debug(TAG, "onServiceDisconnected()");
        }
    };

    /**
     * Stores the listener before any check so sendRequest() can report failures to it later,
     * except in the restricted-context case, where disconnect() clears it again.
     */
    public void bind(ResultListener listener) {
        resultListener = listener;

        // A null or restricted context cannot bind; isServiceAvailable keeps its previous value
        // (false after construction), so later sendRequest() calls fail at once.
        if (mContext == null || mContext.isRestricted()) {
            mLogUtil.debug(TAG, "Context is restricted. so, Can't bind to Watch app service");
            disconnect();
            return;
        }

        // Find component name
        watchAppComponent = findWatchAppService();

        // create intent
        Intent intent = null;
        // When no service resolves, intent stays null and the service is marked unavailable below,
        // so every later request is answered with failure immediately.
        if (watchAppComponent == null) {
            Logger.warn(TAG, "componentName is null");
        } else {
            intent = new Intent();
            intent.setAction("com.samsung.android.app.watchmanager.INSTALL_WATCH_APP");
            intent.setComponent(watchAppComponent);
            // The caller's own package name travels as an extra on the bind intent.
            intent.putExtra("packageName", mContext.getPackageName());
        }

        // check bind condition
        if (intent == null) {
            mLogUtil.debug(TAG, "The Service that support Watch app install is not exists.");
            isServiceAvailable = false;
            return;
        }

        // bind
        isServiceAvailable = true;

        mLogUtil.debug(TAG, "Try to bind to Watch app service");
        // BIND_AUTO_CREATE starts the service if needed; binding completes asynchronously, and
        // until onServiceConnected runs the handler retries queued tasks.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rejects synchronously when bind() found no service, echoing the request bundle back as the
     * result bundle; otherwise it queues the task for sequential execution.
     */
    public void sendRequest(WatchApi watchApi, Bundle bundle) {
        if (isServiceAvailable == false) {
            Logger.warn(TAG, "Cannot call API because watch app service is not exists");

            if (resultListener != null) {
                resultListener.onResult(watchApi, false, bundle);
            }
            return;
        }

        eventHandler.pushTask(watchApi, bundle);
    }

    /**
     * Clears the listener first so results from in-flight tasks are dropped. It unbinds only after
     * onServiceConnected has set watchService and ignores any exception from unbindService.
     */
    public void disconnect() {
        resultListener = null;
        if (watchService != null) {
            try {
                mContext.unbindService(serviceConnection);
            } catch (Exception ignore) {
                // skip
            }
        }
    }

    /**
     * Queries services that handle the install action and takes the first match; it returns null
     * when none is installed, which bind() treats as unavailable.
     */
    public ComponentName findWatchAppService() {
        // Find component name
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> records = pm.queryIntentServices(
            new Intent("com.samsung.android.app.watchmanager.INSTALL_WATCH_APP"), 0);
        if (records != null && records.size() > 0) {
            ResolveInfo result = records.get(0);
            return new ComponentName(result.serviceInfo.packageName, result.serviceInfo.name);
        }

        Logger2.info(TAG, "Can't find service that support install watch app");
        return null;
    }

    /**
     * Serial executor on the main looper: the head of requestQueue is the running task and stays
     * queued until a NEXT_STEP message removes it, so at most one remote call is outstanding.
     */
    static final class EventHandler extends Handler {
        static final int NEW_REQUEST = 0;
        static final int NEXT_STEP = 1;

        /**
         * Weak reference, so pending handler messages do not keep the manager reachable on their
         * own.
         */
        private WeakReference<WatchManager> managerRef;
        LinkedList<WatchTask> requestQueue;

        /**
         * Post-decremented before each check, so it allows 16 delayed attempts (15 down to 0) at
         * 200 ms each, about 3.2 seconds, before all queued tasks fail.
         */
        private int retryCount;

        public EventHandler(WatchManager manager) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(manager);
            requestQueue = new LinkedList<>();
            retryCount = 15; // retries at 200ms intervals while the service is not bound
        }

        /**
         * Only the change from empty to one task sends NEW_REQUEST; later tasks wait for the
         * running task's NEXT_STEP. Pushing A then B sends one NEW_REQUEST for A, and B starts
         * when A's NEXT_STEP polls A off the queue.
         */
        public void pushTask(WatchApi watchApi, Bundle param) {
            synchronized (requestQueue) {
                requestQueue.offer(new WatchTask(watchApi, param));
            }

            // start processing if this is the only queued task
            if (requestQueue.size() == 1) {
                this.sendEmptyMessage(EventHandler.NEW_REQUEST);
            }
        }

        /**
         * NEW_REQUEST runs the current head, while NEXT_STEP first discards the finished head and
         * then runs the new one; a branch that posts no NEXT_STEP leaves the queue on that task.
         */
        @Override
        public void handleMessage(Message msg) {
            // remove former task before calling new task
            if (msg.what == NEXT_STEP && requestQueue.size() > 0) {
                // Polls under the queue lock, the same lock pushTask uses for offer.
                synchronized (requestQueue) {
                    requestQueue.poll();
                }
            }

            // Reached when a NEXT_STEP drains the last task; processing stops until pushTask sends
            // a fresh NEW_REQUEST.
            if (requestQueue.isEmpty()) {
                return;
            }

            // step : call API
            if (managerRef.get().watchService == null) {
                // retry to bind
                if (retryCount-- >= 0) {
                    // Reposts NEW_REQUEST rather than NEXT_STEP so the head task is retried, not
                    // dropped.
                    this.sendEmptyMessageDelayed(NEW_REQUEST, 200);
                    return;
                } else {
                    Logger2.error(TAG, "Can't bind Watch app service.");
                    // Once retries run out, every queued task gets a failure with a null bundle
                    // and the queue is emptied; with no listener the tasks stay queued.
                    ResultListener resultListener = managerRef.get().resultListener;
                    if (resultListener != null && !requestQueue.isEmpty()) {
                        // call callback for failing to bind
                        for (WatchTask task : requestQueue) {
                            resultListener.onResult(task.watchApi, false, null);
                        }
                        requestQueue.clear();
                    } else {
                        Logger2.error(TAG, "No result listener or Task Queue");
                    }
                    return;
                }
            }

            // Peek, not poll: the task stays at the head until its NEXT_STEP arrives, which keeps
            // pushTask from starting another one.
            WatchTask task = requestQueue.peek();

            if (task.watchApi == WatchApi.IS_WATCH_CONNECTED) {
                // step : call API
                WatchManager manager = managerRef.get();
                if (manager.watchService == null) {
                    Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                    return;
                }

                // A RemoteException makes the result a failure carrying error code 2000; any other
                // exception is swallowed, so the listener sees success with isConnected false.
                boolean isException = false;
                boolean isConnected = false;
                Bundle bundle = new Bundle();
                try {
                    isConnected = manager.watchService.isWatchConnected();
                } catch (RemoteException re) {
                    isException = true;
                    Logger.error(TAG, "RemoteException occurred when checking connection");
                    bundle.putInt(WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE, ERROR_MANAGER_API_RUNTIME_EXCEPTION);
                    re.printStackTrace();
                } catch (Exception e2) {
                    // other exceptions are not reported as a failure
                }

                Logger.debug(TAG, "isWatchConnected : [%s]", isConnected);

                if (manager.resultListener != null) {
                    bundle.putBoolean(WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED, isConnected);
                    manager.resultListener.onResult(WatchApi.IS_WATCH_CONNECTED, isException == false, bundle);

                } else {
                    Logger.debug(TAG, "Result listener is null");
                }

                // event processor next step
                if (manager.eventHandler != null) {
                    manager.eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);
                } else {
                    Logger.debug(TAG, "Cannot send message because event processor is null");
                }

                return;
            } else if (task.watchApi == WatchApi.IS_WATCH_CHARGING) {
                // step : call API
                WatchManager manager = managerRef.get();
                if (manager.watchService == null) {
                    Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                    return;
                }

                // Unlike the connection check, a RemoteException here adds no error code; other
                // exceptions again report success with isCharging false.
                boolean isException = false;
                boolean isCharging = false;
                try {
                    isCharging = manager.watchService.isWatchCharging();

                } catch (RemoteException re) {
                    isException = true;
                    Logger.error(TAG, "RemoteException occurred when checking charging");
                    re.printStackTrace();
                } catch (Exception e) {
                    // other exceptions are not reported as a failure
                }

                Logger.debug(TAG, "isWatchCharging : [%s]", isCharging);

                if (manager.resultListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(WATCH_API_RESULT_PARAM_IS_WATCH_CHARGING, isCharging);
                    manager.resultListener.onResult(WatchApi.IS_WATCH_CHARGING, isException == false, bundle);

                } else {
                    Logger.debug(TAG, "Result listener is null");
                }

                // event processor next step
                if (manager.eventHandler != null) {
                    manager.eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);
                } else {
                    Logger.debug(TAG, "Cannot send message because event processor is null");
                }

                return;
            } else if (task.watchApi == WatchApi.REQUEST_INSTALL) {
                // step : call API
                WatchManager manager = managerRef.get();
                Bundle bundle = task.requestBundle;

                if (manager.watchService == null) {
                    Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                    return;
                }

                if (bundle == null) {
                    Logger.error(TAG, "Can't install package because parameter is null");
                    return;
                }

                // Both the package name and the URI string must be non-empty; missing either one
                // reports failure with a null bundle.
                String packageName = bundle.getString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME, "");
                String uri = bundle.getString(WATCH_API_REQUEST_PARAM_PACKAGE_URI, "");
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(uri)) {
                    Logger2.warn(TAG, "Install package name or URI is invalid.");

                    if (manager.resultListener != null) {
                        manager.resultListener.onResult(WatchApi.REQUEST_INSTALL, false, null);
                    }
                    return;
                }

                Uri packageUri = Uri.parse(uri);

                // step : grant permission for watch app
                if (manager.mContext != null && !manager.mContext.isRestricted()
                        && manager.watchAppComponent != null && !Strings.isNullOrEmpty(manager.watchAppComponent.getPackageName())) {
                    // Grants the resolved service's package read access to the URI passed to
                    // installPackage. It is skipped when the context is restricted or no component
                    // package is known.
                    manager.mContext.grantUriPermission(manager.watchAppComponent.getPackageName(), packageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                try {
                    // Only a RemoteException reports failure here and advances the queue without
                    // waiting for installCallback.
                    manager.watchService.installPackage(packageName, packageUri, manager.installCallback);
                } catch (RemoteException re) {
                    Logger.debug(TAG, "RemoteException occurred when install package");
                    if (manager.resultListener != null) {
                        manager.resultListener.onResult(WatchApi.REQUEST_INSTALL, false, null);
                    }
                    manager.proceedToNextStep("requestInstall is finished");
                }

                // then, next step is triggered by installCallback
                return;
            } else if (task.watchApi == WatchApi.REQUEST_REMOVE) {
                // step : call API
                WatchManager manager = managerRef.get();
                Bundle bundle = task.requestBundle;

                if (manager.watchService == null) {
                    Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                    return;
                }

                if (bundle == null) {
                    Logger.error(TAG, "Can't remove package because parameter is null");
                    return;
                }

                // A missing name becomes the empty string and is still sent to removePackage; the
                // result and NEXT_STEP come through removeCallback.
                String packageName = bundle.getString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME, "");

                try {
                    manager.watchService.removePackage(packageName, manager.removeCallback);
                } catch (RemoteException re) {
                    Logger.debug(TAG, "RemoteException occurred when remove package");
                }

                // then, next step is triggered by removeCallback
                return;
            } else if (task.watchApi == WatchApi.REQUEST_EXECUTE) {
                // step : call API
                WatchManager manager = managerRef.get();
                Bundle bundle = task.requestBundle;

                if (manager.watchService == null) {
                    Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                    return;
                }

                if (bundle == null) {
                    Logger.error(TAG, "Can't execute package because parameter is null");
                    return;
                }

                String packageName = bundle.getString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME, "");
                boolean isExecuted = false;

                Bundle resultBundle = new Bundle();
                // The result bundle always carries the package name, so the listener can tell
                // which execute request finished.
                resultBundle.putString(WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME, packageName);

                // The checks run in order: watch connected, else error 1000; app version
                // non-empty, else error 1001 for a removed package; then executePackage, where
                // false gives -1. A RemoteException at any step reports failure with no error
                // code.
                try {
                    // check connection
                    if (manager.watchService.isWatchConnected() == false) {
                        Logger.error(TAG, "Try to execute watch package, but watch is disconnected");
                        resultBundle.putInt(WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE, ERROR_WATCH_IS_DISCONNECTED);
                    } else {
                        // check app is removed
                        String version = manager.watchService.getAppVersion(packageName);
                        if (Strings.isNullOrEmpty(version)) {
                            Logger.error(TAG, "Try to execute watch package, but package is removed");
                            resultBundle.putInt(WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE, ERROR_PACKAGE_IS_REMOVED);
                        } else {
                            Logger.info(TAG, "Try to execute watch package");
                            isExecuted = manager.watchService.executePackage(packageName);
                            if (!isExecuted) {
                                resultBundle.putInt(WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE, ERROR_API_UNKNOWN);
                            }
                        }
                    }
                } catch (RemoteException re) {
                    Logger.debug(TAG, "RemoteException occurred when execute package");
                    re.printStackTrace();
                    isExecuted = false;
                }

                if (manager.resultListener != null) {
                    manager.resultListener.onResult(WatchApi.REQUEST_EXECUTE, isExecuted, resultBundle);
                } else {
                    Logger.debug(TAG, "Result listener is null");
                }

                // event processor next step
                manager.eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);

                return;
            } else if (task.watchApi == WatchApi.GET_APP_VERSION) {
                // step : call API
                WatchManager manager = managerRef.get();
                Bundle bundle = task.requestBundle;

                if (manager.watchService == null) {
                    Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                    return;
                }

                if (bundle == null) {
                    Logger.error(TAG, "Can't get application version because parameter is null");
                    return;
                }

                String packageName = bundle.getString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME, "");
                // ver stays the empty string when the call throws, and the result then reports
                // failure.
                String ver = "";

                boolean isException = false;
                try {
                    ver = manager.watchService.getAppVersion(packageName);
                } catch (RemoteException re) {
                    isException = true;
                    Logger2.info(TAG, "RemoteException occurred when getAppVersion");
                    re.printStackTrace();
                }

                if (manager.resultListener != null) {
                    Bundle resultBundle = new Bundle();
                    // Each reply names the package it belongs to, next to the version string.
                    resultBundle.putString(WATCH_API_RESULT_PARAM_APP_VERSION_PACKAGE_NAME, packageName);
                    resultBundle.putString(WATCH_API_RESULT_PARAM_APP_VERSION, ver);
                    manager.resultListener.onResult(WatchApi.GET_APP_VERSION, isException == false, resultBundle);
                } else {
                    Logger.debug(TAG, "Result listener is null");
                }

                // event processor next step
                if (manager.eventHandler != null) {
                    manager.eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);
                } else {
                    Logger.debug(TAG, "Cannot send message because event processor is null");
                }

                return;
            } else if (task.watchApi == WatchApi.GET_WEARABLE_INFO) {
                WatchManager manager = managerRef.get();
                if (manager.watchService == null) {
                    Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                    return;
                }

                // step : call API
                Bundle bundle = task.requestBundle;
                if (bundle == null) {
                    Logger.error(TAG, "Can't get wearable device info because parameter is null");
                    return;
                }

                // The request code defaults to -1 when the bundle lacks it, and that value is
                // still sent to getWearableInfo.
                int requestCode = bundle.getInt(WATCH_API_REQUEST_PARAM_REQUEST_CODE, -1);
                String info = "";

                boolean isException = false;
                try {
                    info = manager.watchService.getWearableInfo(requestCode);
                } catch (RemoteException re) {
                    isException = true;

                    Logger.debug(TAG, "RemoteException occurred when getWearableInfo");
                    re.printStackTrace();
                    info = "";
                }

                // An empty or null reply is treated like an exception, so success always means a
                // non-empty info string.
                if (TextUtils.isEmpty(info)) {
                    isException = true;
                    info = "";
                }

                if (manager.resultListener != null) {
                    Bundle resultBundle = new Bundle();
                    resultBundle.putInt(WATCH_API_REQUEST_PARAM_REQUEST_CODE, requestCode);
                    resultBundle.putString(WATCH_API_RESULT_PARAM_WEARABLE_INFO, info);
                    manager.resultListener.onResult(WatchApi.GET_WEARABLE_INFO, isException == false, resultBundle);
                } else {
                    Logger.debug(TAG, "Result listener is null");
                }

                // event processor next step
                if (manager.eventHandler != null) {
                    manager.eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);
                } else {
                    Logger.debug(TAG, "Cannot send message because event processor is null");
                }

                return;
            } else if (task.watchApi == WatchApi.IS_SUPPORTED_FEATURE) {
                // step : call API
                WatchManager manager = managerRef.get();
                if (manager.watchService == null) {
                    Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                    return;
                }

                Bundle bundle = task.requestBundle;
                if (bundle == null) {
                    Logger.error(TAG, "Can't check supported feature because parameter is null");
                    return;
                }

                // Same -1 request-code default as GET_WEARABLE_INFO; a RemoteException reports
                // failure with isSupported false.
                int requestCode = bundle.getInt(WATCH_API_REQUEST_PARAM_REQUEST_CODE, -1);
                boolean isSupported = false;

                boolean isException = false;
                try {
                    isSupported = manager.watchService.isSupportedFeature(requestCode);
                } catch (RemoteException re) {
                    isException = true;

                    Logger.debug(TAG, "RemoteException occurred when getWearableInfo");
                    re.printStackTrace();
                    isSupported = false;
                }

                if (manager.resultListener != null) {
                    Bundle resultBundle = new Bundle();
                    resultBundle.putInt(WATCH_API_REQUEST_PARAM_REQUEST_CODE, requestCode);
                    resultBundle.putBoolean(WATCH_API_RESULT_PARAM_IS_SUPPORTED_FEATURE, isSupported);
                    manager.resultListener.onResult(WatchApi.IS_SUPPORTED_FEATURE, isException == false, resultBundle);
                } else {
                    Logger.debug(TAG, "Result listener is null");
                }

                // event processor next step
                if (manager.eventHandler != null) {
                    manager.eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);
                } else {
                    Logger.debug(TAG, "Cannot send message because event processor is null");
                }

                return;
            } else if (task.watchApi == WatchApi.GET_DOWNLOAD_PACKAGE_INFO) {
                //Check watch data and save for each getDownloadInfo() call
                try{
                    // Both wearable-info strings are read first inside the same try, so a
                    // RemoteException from either jumps to the catch below, which reports failure
                    // and advances the queue.
                    String wearableInfoWatchModel = managerRef.get().watchService.getWearableInfo(2002); // watch model name
                    String wearableInfoWatchOsVersion = managerRef.get().watchService.getWearableInfo(2005); // watch OS version

                    // call API
                    WatchManager manager = managerRef.get();
                    Bundle bundle = task.requestBundle;

                    if (manager.watchService == null) {
                        Logger.error(TAG, "Service disconnected. so, Can't access to watch");
                        return;
                    }

                    if (bundle == null) {
                        Logger.error(TAG, "Can't check get download info because parameter is empty");
                        return;
                    }

                    // Check param
                    if (Strings.isNullOrEmpty(wearableInfoWatchModel) || Strings.isNullOrEmpty(wearableInfoWatchOsVersion) || Strings.isNullOrEmpty(bundle.getString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME))) {
                        // An empty wearable-info string or an empty requested package name ends
                        // the task with failure and a null bundle.
                        Logger.error(TAG, "Can't check get download info because parameter is empty");
                        if (manager.resultListener != null) {
                            manager.resultListener.onResult(WatchApi.GET_DOWNLOAD_PACKAGE_INFO, false, null);
                        }
                        manager.proceedToNextStep("getDownloadPackageInfo is finished");
                        return;
                    }
                    // compare wearableInfo For each PackageName
                    String packageNameInParams = bundle.getString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME);
                    // Index of the cached entry that matches this request, or -1 when none
                    // matches.
                    int remainNullRatio = -1;

                    if (manager.downloadPackageInfoList != null && manager.downloadPackageInfoList.size() > 0 ) {
                        for (int i = 0; i < manager.downloadPackageInfoList.size(); i++) {
                            // A cache hit needs all three fields to match: name holds the model
                            // string, id the OS version string, mPackageName the package. A second
                            // request for the same package on the same watch returns index 0
                            // without a server call.
                            if (wearableInfoWatchModel.equals(manager.downloadPackageInfoList.get(i).name) && wearableInfoWatchOsVersion.equals(manager.downloadPackageInfoList.get(i).id)
                                    && packageNameInParams.equals(manager.downloadPackageInfoList.get(i).mPackageName)) {
                                remainNullRatio = i;
                                break;
                            }
                        }
                    } else {
                        Logger.debug(TAG, "Watch package info list is empty");
                    }

                    if(remainNullRatio >= 0) {
                        Logger.debug(TAG, "return from saved data");
                        // A cache hit answers synchronously on the main looper and advances the
                        // queue at once.
                        manager.sendDownloadPackageInfoResult2(remainNullRatio);
                        manager.proceedToNextStep("getDownloadPackageInfo is finished");
                    } else { //no saved data
                        // On a cache miss the network fetch runs on a separate thread so the main
                        // looper is not blocked. The task stays at the queue head until this
                        // thread calls proceedToNextStep, so later tasks keep waiting, and
                        // listener calls from here run on this worker thread.
                        new Thread() {
                            @Override
                            public void run() {
                                manager.mLogUtil.debug(TAG, "Try to get Watch package info from Galaxy Store server");
                                // PackageUpdater is built from the requested package name and a
                                // service from UpdateServiceFactory; fetchDownloadUrl takes that
                                // name plus the model and OS version strings captured above.
                                PackageUpdater packageUpdater = new PackageUpdater(bundle.getString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME), UpdateServiceFactory.create(manager.mContext));

                                AppUpdateResult watchPackageInfo = packageUpdater.updateService.fetchDownloadUrl(packageUpdater.mPackageName, wearableInfoWatchModel, wearableInfoWatchOsVersion);
                                if (watchPackageInfo != null) {
                                    manager.mLogUtil.debug(TAG, "get download package info from server successfully");

                                    // AppInfo fields are reused for other data: versionName holds
                                    // the download URI, ratio the content size, label the version
                                    // name and installPath the product name. mPackageName is the
                                    // server's appId, so later lookups hit only when it equals the
                                    // requested package name.
                                    AppInfo currentAppInfo = new AppInfo();
                                    currentAppInfo.name = wearableInfoWatchModel;
                                    currentAppInfo.id = wearableInfoWatchOsVersion;
                                    currentAppInfo.mPackageName = watchPackageInfo.appId;
                                    currentAppInfo.versionName = watchPackageInfo.downloadUri;
                                    currentAppInfo.ratio = watchPackageInfo.getContentSize();
                                    currentAppInfo.versionCode = watchPackageInfo.getVersionCode();
                                    currentAppInfo.label = watchPackageInfo.versionName;
                                    currentAppInfo.installPath = watchPackageInfo.productName;
                                    manager.downloadPackageInfoList.add(currentAppInfo);

                                    // The new entry was appended last, so its index is size() - 1.
                                    manager.sendDownloadPackageInfoResult2(manager.downloadPackageInfoList.size() - 1);
                                } else {
                                    manager.mLogUtil.debug(TAG, "Cannot get download package info from server");

                                    if (manager.resultListener != null) {
                                        Bundle resultBundle = null;
                                        // Error code 1 is attached only when the device has
                                        // connectivity; offline failures get a null bundle, which
                                        // lets the listener tell a server-side miss from a missing
                                        // network.
                                        if (ConnectivityUtil.isConnected(manager.mContext)) {
                                            resultBundle = new Bundle();
                                            resultBundle.putInt(WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE, ERROR_WATCH_DOWNLOAD_PACKAGE_INFO_FAIL);
                                        }
                                        manager.resultListener.onResult(WatchApi.GET_DOWNLOAD_PACKAGE_INFO, false, resultBundle);
                                    }
                                }
                                // Runs on both outcomes and posts NEXT_STEP to the main looper, so
                                // the queue resumes there.
                                manager.proceedToNextStep("getDownloadPackageInfo is finished");
                            }
                        }.start();
                    }
                    return;
                } catch (RemoteException re) {
                    // Reports failure with a null bundle and advances the queue when either
                    // wearable-info read throws.
                    Logger2.warn(TAG, "RemoteException occurred");
                    WatchManager manager = managerRef.get();
                    if (manager.resultListener != null) {
                        manager.resultListener.onResult(WatchApi.GET_DOWNLOAD_PACKAGE_INFO, false, null);
                    }
                    manager.proceedToNextStep("getDownloadPackageInfo is finished");
                }
            }
        }
    }

    /**
     * Builds the success bundle from the cache entry at index, mapping the reused AppInfo fields
     * back to the download-info keys. Callers pass a matched cache index from the main looper or
     * the just-appended index from the worker thread.
     */
    final void sendDownloadPackageInfoResult2(int index) {
        Logger.debug(TAG, "sendDownloadPackageInfoResult()");

        if (resultListener != null) {
            Bundle resultBundle = new Bundle();
            resultBundle.putString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_MODEL_NAME, downloadPackageInfoList.get(index).name);
            resultBundle.putString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_OS_VERSION, downloadPackageInfoList.get(index).id);
            resultBundle.putString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PACKAGE_NAME, downloadPackageInfoList.get(index).mPackageName);
            resultBundle.putString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_DOWNLOAD_URI, downloadPackageInfoList.get(index).versionName);
            resultBundle.putDouble(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_CONTENT_SIZE, downloadPackageInfoList.get(index).ratio);
            resultBundle.putInt(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_CODE, downloadPackageInfoList.get(index).versionCode);
            resultBundle.putString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_NAME, downloadPackageInfoList.get(index).label);
            resultBundle.putString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PRODUCT_NAME, downloadPackageInfoList.get(index).installPath);
            resultListener.onResult(WatchApi.GET_DOWNLOAD_PACKAGE_INFO, true, resultBundle);

        } else {
            Logger.debug(TAG, "Result listener is null");
        }
    }

    /**
     * Posts NEXT_STEP to the main-looper handler, so a caller on any thread advances the queue on
     * that looper; from only feeds the log line.
     */
    final void proceedToNextStep(String from) {
        Logger.debug(TAG, "nextStep()" + (from == null ? "" : ": " + from));

        // send next step event
        if (eventHandler != null) {
            eventHandler.sendEmptyMessage(EventHandler.NEXT_STEP);
        } else {
            Logger.debug(TAG, "Cannot send message because event processor is null");
        }
    }

    /**
     * One queued request: the API to run and its request bundle, which may be null and is read
     * only when the task reaches the queue head.
     */
    static final class WatchTask {
        WatchApi watchApi;
        Bundle requestBundle;

        public WatchTask(WatchApi watchApi, Bundle requestBundle) {
            this.watchApi = watchApi;
            this.requestBundle = requestBundle;
        }
    }

    /**
     * Static and independent of binding: shows the not-installed notification only when the
     * context is not restricted, data is non-null and isGuideEnabled is set.
     */
    public static void notifyWatchNotInstalled(final Context context, final AccessoryData data) {
        if (context.isRestricted() || data == null) {
            Logger2.info(TAG, "Can't show toast guide because param is something wrong");
            return;
        }

        if (!isGuideEnabled) {
            Logger2.info(TAG, "No need to show guide");
            return;
        }

        Logger2.debug(TAG, "notify Watch setting Notification");

        NotificationHelper2.notify2(NotificationType.WATCH_CONTENT_IS_NOT_INSTALLED, context, data);
    }
}
