/*
 * Takes one watch package through a chosen list of setup steps on a paired watch: check the
 * connection, optionally compare the watch's idle clock, read the installed version, fetch server
 * package info, download, install and apply. startSetup picks one of three step arrays, resets the
 * per-run fields and calls runNextStep, which starts one step and returns. Most steps send an
 * asynchronous WatchManager request. Its reply lands in handleWatchApiResult, which stores what it
 * needs and calls runNextStep again, while downloads run on their own thread and re-enter from the
 * download callback. Results go to the caller through SetupWizardListener, and failSetup and
 * completeSetup both disconnect the WatchManager via finish() before notifying it.
 */
package com.samsung.android.mateagent.contentLoading.watch.setupwizard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.downloader.DownloadPath;
import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.downloader.DownloadListener;
import com.samsung.android.mateagent.common.downloader.HttpDownloader;
import com.samsung.android.mateagent.common.provider.ResourceFileProvider;
import com.samsung.android.mateagent.contentLoading.watch.WatchManager;
import com.samsung.android.mateagent.contentLoading.watch.WatchManager.WatchApi;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.model.appinfo.AppInfo;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * All run progress lives in instance fields that startSetup resets, so calling startSetup again on
 * the same instance starts over at the first step of the newly chosen sequence.
 */
public final class WatchPackageSetupWizard {
    private static final String TAG = "WatchPackageSetupWizard";

    /**
     * Step ids used only as switch labels in runNextStep and as entries of the sequence arrays
     * below; their values only need to be distinct.
     */
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_IS_CONNECTED = 1;
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_IDLE_CLOCK = 10;
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_INSTALLED_WATCH_PACKAGE_VERSION = 11;
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_DOWNLOAD_PACKAGE_INFO = 20;
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_FORCED = 31;
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_IF_NEEDED = 32;
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_FROM_FRIENDS_SERVER_IF_NEEDED = 34;
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_INSTALL_WATCH_PACKAGE = 40;
    private static final int WATCH_PACKAGE_SETUP_WIZARD_STEP_APPLY_WATCH_PACKAGE = 50;

    /**
     * Sent with GET_WEARABLE_INFO and compared against the echoed value in the reply, so only this
     * wizard's request is treated as an idle clock lookup.
     */
    private static final int REQUEST_CODE_GET_IDLE_CLOCK = 2009;

    /**
     * Keys of the request and result Bundles exchanged with WatchManager; a result key must match
     * the one the reply is filled with, or the getters fall back to their defaults.
     */
    private static final String WATCH_API_REQUEST_PARAM_REQUEST_CODE = "WATCH_API_REQUEST_PARAM_REQUEST_CODE";
    private static final String WATCH_API_REQUEST_PARAM_PACKAGE_NAME = "WATCH_API_REQUEST_PARAM_PACKAGE_NAME";
    private static final String WATCH_API_REQUEST_PARAM_PACKAGE_URI = "WATCH_API_REQUEST_PARAM_PACKAGE_URI";
    private static final String WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE = "WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE";
    private static final String WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED = "WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED";
    private static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_MODEL_NAME = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_MODEL_NAME";
    private static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_OS_VERSION = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_OS_VERSION";
    private static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PACKAGE_NAME = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PACKAGE_NAME";
    private static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_DOWNLOAD_URI = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_DOWNLOAD_URI";
    private static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_CONTENT_SIZE = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_CONTENT_SIZE";
    private static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_CODE = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_CODE";
    private static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_NAME = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_NAME";
    private static final String WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PRODUCT_NAME = "WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PRODUCT_NAME";
    private static final String WATCH_API_RESULT_PARAM_INSTALLED_PACKAGE_NAME = "WATCH_API_RESULT_PARAM_INSTALLED_PACKAGE_NAME";
    private static final String WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME = "WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME";
    private static final String WATCH_API_RESULT_PARAM_APP_VERSION = "WATCH_API_RESULT_PARAM_APP_VERSION";
    private static final String WATCH_API_RESULT_PARAM_WEARABLE_INFO = "WATCH_API_RESULT_PARAM_WEARABLE_INFO";

    /**
     * Regular run: fetches package info from the server, downloads only when no file for that URL
     * is cached yet, then installs and applies.
     */
    private final int[] serviceOnSteps = {
            WATCH_PACKAGE_SETUP_WIZARD_STEP_IS_CONNECTED,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_INSTALLED_WATCH_PACKAGE_VERSION,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_DOWNLOAD_PACKAGE_INFO,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_IF_NEEDED,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_INSTALL_WATCH_PACKAGE,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_APPLY_WATCH_PACKAGE
    };
    /**
     * Skips the server lookup; the download URL is taken from the caller's packageInfo.description
     * instead.
     */
    private final int[] serviceOnForDeSteps = {
            WATCH_PACKAGE_SETUP_WIZARD_STEP_IS_CONNECTED,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_INSTALLED_WATCH_PACKAGE_VERSION,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_FROM_FRIENDS_SERVER_IF_NEEDED,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_INSTALL_WATCH_PACKAGE,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_APPLY_WATCH_PACKAGE
    };
    /**
     * Adds the idle clock check, which can end the run early with success. It also uses the forced
     * download, which skips only when the installed version equals the server version.
     */
    private final int[] accessoryAttachedSteps = {
            WATCH_PACKAGE_SETUP_WIZARD_STEP_IS_CONNECTED,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_IDLE_CLOCK,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_INSTALLED_WATCH_PACKAGE_VERSION,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_DOWNLOAD_PACKAGE_INFO,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_FORCED,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_INSTALL_WATCH_PACKAGE,
            WATCH_PACKAGE_SETUP_WIZARD_STEP_APPLY_WATCH_PACKAGE
    };
    private Logger mLogUtil;
    private WatchManager watchManager;
    private Context mContext;
    private AppInfo packageInfo;
    /**
     * stepIndex points at the next entry of stepSequence; runNextStep advances it before
     * dispatching, so a handler that calls runNextStep moves on instead of repeating its step.
     */
    private int[] stepSequence;
    private int stepIndex;
    /**
     * Version string from the GET_APP_VERSION reply; it is reset to empty on each run and stays
     * empty if the watch returns no value.
     */
    private String installedVersion;
    /**
     * Filled from the GET_DOWNLOAD_PACKAGE_INFO reply with fields reused: versionName holds the
     * download URI, label the version name, installPath the product name, name the model name, id
     * the OS version and ratio the content size.
     */
    public AppInfo serverPackageInfo;
    private boolean isWatchFace;
    public SetupWizardListener listener;
    /**
     * Read only at the start of runNextStep, so a step already in flight still completes before
     * the run stops.
     */
    public boolean stopFlag = false;
    /**
     * Most recent download thread, kept so cancelDownload can interrupt it.
     */
    public Thread downloadThread;
    /**
     * Creates a WatchManager here, but it is bound to handleWatchApiResult only when startSetup
     * runs.
     */
    public WatchPackageSetupWizard(Context context, SetupWizardListener listener) {
        mContext = context;
        this.listener = listener;
        watchManager = new WatchManager(mContext);
        mLogUtil = new Logger();
    }

    public final void startSetup(AppInfo appInfo, SetupServiceType setupServiceType, boolean isWatchFace) {
        // Every step uses packageInfo.mPackageName, so the run fails before binding if it is
        // missing.
        if (appInfo == null || Strings.isNullOrEmpty(appInfo.mPackageName)) {
            Logger.error(TAG, "Watch package info is empty");
            failSetup("Watch package info is null");
            return;
        }

        Logger.d(TAG, "Start Watch package setup wizard : " + setupServiceType.name());
        // Routes every watch API reply into handleWatchApiResult, which is what drives the steps
        // after the first one.
        watchManager.bind((api, success, resultBundle) -> handleWatchApiResult(api, success, resultBundle));

        switch (setupServiceType) {
            case SERVICE_ON:
                stepSequence = serviceOnSteps;
                break;
            case ACCESSORY_ATTACHED:
                stepSequence = accessoryAttachedSteps;
                break;
            case SERVICE_ON_FOR_DE:
                stepSequence = serviceOnForDeSteps;
                break;
            case ACCESSORY_ATTACHED_FOR_DE:
                break;
        }
        // Clears state left by an earlier run. serverPackageInfo is nulled so a late download
        // callback from that run is dropped.
        stepIndex = 0;
        installedVersion = "";
        this.packageInfo = appInfo;
        this.isWatchFace = isWatchFace;
        serverPackageInfo = null;
        stopFlag = false;
        runNextStep();
    }

    /**
     * Starts exactly one step and returns. Once the index passes the end, setup completes with the
     * caller's packageInfo rather than the server info.
     */
    void runNextStep() {
        if (stepSequence == null || stepIndex >= stepSequence.length) {
            Logger.d(TAG, "Watch package SetupWizard finished");
            completeSetup(packageInfo);
            return;
        }

        // finish() disconnects the watch manager, and no further step runs after this.
        if (stopFlag) {
            Logger.e(TAG, "Stop flag is on");
            finish();
            return;
        }

        // Post-increment: for example, with stepIndex 0 in serviceOnSteps, the connection check
        // runs and stepIndex becomes 1 before its reply arrives.
        switch(stepSequence[stepIndex++]) {
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_IS_CONNECTED:
                Logger.d(TAG, "WATCH_PACKAGE_SETUP_WIZARD_STEP_IS_CONNECTED");
                watchManager.sendRequest(WatchApi.IS_WATCH_CONNECTED, null);
                break;
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_IDLE_CLOCK:
                Logger.d(TAG, "WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_IDLE_CLOCK");
                requestIdleClock();
                break;
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_INSTALLED_WATCH_PACKAGE_VERSION:
                Logger.d(TAG, "WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_INSTALLED_WATCH_PACKAGE_VERSION");
                requestAppVersion(this.packageInfo.mPackageName);
                break;
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_DOWNLOAD_PACKAGE_INFO:
                Logger.d(TAG, "WATCH_PACKAGE_SETUP_WIZARD_STEP_GET_DOWNLOAD_PACKAGE_INFO");
                requestDownloadPackageInfo(this.packageInfo.mPackageName);
                break;
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_IF_NEEDED:
                Logger.d(TAG, "WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_IF_NEEDED");
                // versionName carries the download URI here, so an empty one means there is
                // nothing to download.
                if (this.serverPackageInfo == null || Strings.isNullOrEmpty(this.serverPackageInfo.versionName)) {
                    Logger.error(TAG, "Cannot download package because download uri is empty");
                    failSetup("Download URI is empty");
                    return;
                }
                downloadPackage(this.packageInfo.mPackageName, this.serverPackageInfo.versionName, false);
                break;
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_FORCED:
                Logger.d(TAG, "WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_FORCED");
                // In accessoryAttachedSteps this step follows GET_DOWNLOAD_PACKAGE_INFO, whose
                // reply fills serverPackageInfo.
                downloadPackage(this.packageInfo.mPackageName, this.serverPackageInfo.versionName, true);
                break;
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_INSTALL_WATCH_PACKAGE:
                Logger.d(TAG, "Watch face setup wizard step - install watch face");
                // Install takes both the version to compare and the downloaded file location from
                // serverPackageInfo.
                installPackage(this.packageInfo.mPackageName, this.serverPackageInfo);
                break;
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_APPLY_WATCH_PACKAGE:
                Logger.d(TAG, "Watch face setup wizard step - apply watch face");
                applyPackage(this.packageInfo.mPackageName);
                break;
            case WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_FROM_FRIENDS_SERVER_IF_NEEDED:
                Logger.d(TAG, "WATCH_PACKAGE_SETUP_WIZARD_STEP_DOWNLOAD_WATCH_PACKAGE_FROM_FRIENDS_SERVER_IF_NEEDED");
                if (Strings.isNullOrEmpty(this.packageInfo.description)) {
                    Logger.error(TAG, "Cannot download package because package url is empty");
                    failSetup("Package URL is empty");
                    return;
                }
                // The package itself serves as server info, with its package URL used as the download URI
                this.serverPackageInfo = this.packageInfo;
                this.serverPackageInfo.versionName = this.packageInfo.description;
                downloadPackage(this.packageInfo.mPackageName, this.packageInfo.description, false);
                break;
            default:
                break;
        }
    }

    private void requestIdleClock() {
        Logger.d(TAG, "getIdleClock()");
        Bundle bundle = new Bundle();
        // The reply must echo this code for the GET_WEARABLE_INFO branch of handleWatchApiResult
        // to act on it.
        bundle.putInt(WATCH_API_REQUEST_PARAM_REQUEST_CODE, REQUEST_CODE_GET_IDLE_CLOCK);
        this.watchManager.sendRequest(WatchApi.GET_WEARABLE_INFO, bundle);
    }

    private void requestAppVersion(String packageName) {
        if (packageName == null || packageName.length() <= 0) {
            Logger.error(TAG, "Cannot get App version because package name is empty");
            SetupWizardListener setupWizardListener = this.listener;
            if (setupWizardListener != null) {
                setupWizardListener.onFailed("Watch package name is null");
                return;
            }
            return;
        }

        Logger.d(TAG, "Try to get app version " + StringUtil.firstHalf(packageName));
        Bundle bundle = new Bundle();
        bundle.putString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME, packageName);
        // The GET_APP_VERSION branch of handleWatchApiResult stores the reply in installedVersion
        // and moves on.
        this.watchManager.sendRequest(WatchApi.GET_APP_VERSION, bundle);
    }

    private void requestDownloadPackageInfo(String packageName) {
        if (packageName == null || packageName.length() <= 0) {
            Logger.error(TAG, "Cannot get App version because package name is empty");
            SetupWizardListener setupWizardListener = this.listener;
            if (setupWizardListener != null) {
                setupWizardListener.onFailed("Watch package name is null");
                return;
            }
            return;
        }
        Logger2.log(TAG, "get download package info : " + StringUtil.firstHalf(packageName));
        Bundle bundle = new Bundle();
        bundle.putString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME, packageName);
        // The reply builds a fresh serverPackageInfo in the GET_DOWNLOAD_PACKAGE_INFO branch of
        // handleWatchApiResult.
        this.watchManager.sendRequest(WatchApi.GET_DOWNLOAD_PACKAGE_INFO, bundle);
    }

    /**
     * Either skips straight to the next step or starts a background download whose callback
     * continues the run. In both cases listeners get onDownloaded with serverPackageInfo.
     */
    private void downloadPackage(String packageName, String downloadUrl, boolean forceDownload) {
        if (Strings.isNullOrEmpty(packageName) || Strings.isNullOrEmpty(downloadUrl)) {
            Logger.error(TAG, "Cannot download Watch Package because download info is null");
            failSetup("Download info is empty");
            return;
        }

        Logger.d(TAG, "download watch package : " + StringUtil.firstHalf(downloadUrl));
        // Non-forced runs reuse any file already at the path derived from the URL, without
        // checking which version it holds.
        if (!forceDownload) {
            if (new File(getDownloadFilePath(downloadUrl)).exists()) {
                Logger.d(TAG, "Watch package file is already exists. so, skip download");
                if (this.listener != null) {
                    this.listener.onDownloaded(this.serverPackageInfo);
                }
                this.runNextStep();
                return;
            }
        } else if (installedVersion.equals(serverPackageInfo.label)) {
            Logger.d(TAG, "Installed watch package version is same to new version. so, skip download");
            if (this.listener != null) {
                this.listener.onDownloaded(this.serverPackageInfo);
            }
            this.runNextStep();
            return;
        }

        Logger.d(TAG, "Try to download package : " + StringUtil.firstHalf(packageName));
        // The thread subclass keeps its downloader so that interrupt() can stop the transfer as
        // well as the thread.
        this.downloadThread = new Thread() {
            // Assigned inside run(), so an interrupt before run() reaches this point only
            // interrupts the thread.
            HttpDownloader downloader;

            @Override
            public final void run() {
                Logger.d(TAG, "Try to download " + StringUtil.firstHalf(packageName));
                // A single request into the same internal directory that getDownloadFilePath looks
                // in.
                DownloadRequest downloadRequest = new DownloadRequest(downloadUrl, DownloadRequest.getDownloadDirectory(DownloadPath.INTERNAL_FILE), null);
                ArrayList<DownloadRequest> downloadRequests = new ArrayList<>();
                downloadRequests.add(downloadRequest);
                downloader = new HttpDownloader();
                downloader.startDownload(downloadRequests, new DownloadListener() {
                    @Override
                    public final void onDownloaded(Map<String, String> resultMap) {
                        Logger.d(TAG, "Watch face package downloaded");

                        // startSetup clears serverPackageInfo, so a callback from a download
                        // started before a restart does not advance the new run.
                        if (serverPackageInfo == null) {
                            Logger.error(TAG, "Server package info is null, Maybe another download was start");
                            return;
                        }

                        if (listener != null) {
                            listener.onDownloaded(serverPackageInfo);
                        }
                        runNextStep();
                    }

                    @Override
                    public final void onProgress(int progress) {
                    }

                    @Override
                    public final void onError(int errorCode) {
                        // Any download error ends the whole run; failSetup disconnects and reports
                        // "Download fail".
                        failSetup("Download fail");
                    }

                    @Override
                    public final void onCancelled() {
                        // Removes a partly written file so a later non-forced download does not
                        // mistake it for a cached package.
                        File downloadedFile = new File(getDownloadFilePath(downloadUrl));

                        if (downloadedFile.exists()) {
                            try {
                                downloadedFile.delete();
                            } catch (SecurityException e) {
                                Logger.d(TAG, "Cannot delete file because of SecurityException");
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public final void interrupt() {
                Logger.d(TAG, "interrupt()");
                if (downloader != null) {
                    downloader.stop();
                }
                super.interrupt();
            }
        };

        this.downloadThread.start();
    }

    private void installPackage(String packageName, AppInfo serverWatchPackageInfo) {
        // versionName is the download URI at this point, and it is needed to locate the downloaded
        // file.
        if (Strings.isNullOrEmpty(packageName) || serverWatchPackageInfo == null || Strings.isNullOrEmpty(serverWatchPackageInfo.versionName)) {
            Logger.d(TAG, "Package install info is null");
            failSetup("Package install info is null");
            return;
        }

        Logger.d(TAG, "Installed watch face version : [%s], New package's watch face version : [%s]", installedVersion, serverWatchPackageInfo.label);
        // Installs only when the server label is newer. For example, installed "1.2.3" against
        // server "1.3" installs; against "1.2" it skips and moves to the next step.
        if (!isNewerVersion(installedVersion, serverWatchPackageInfo.label)) {
            Logger.d(TAG, "Installed watch face version is same or higher, so, skip install");
            runNextStep();
            return;
        }

        Logger.d(TAG, "Try to install " + StringUtil.firstHalf(packageName));
        Bundle bundle = new Bundle();
        bundle.putString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME, packageName);

        // Derives the same path the download step used, from the download URI.
        File downloadedPackage = new File(getDownloadFilePath(serverWatchPackageInfo.versionName));
        if (!downloadedPackage.exists()) {
            failSetup("Watch package file is not exists");
            return;
        }

        // The watch receives a provider Uri string for the file rather than a file path.
        Uri uri = new ResourceFileProvider(mContext).getUri(downloadedPackage);
        if (uri == null) {
            failSetup("Cannot make Uri");
            return;
        }

        Logger.d(TAG, "Uri : [%s]", StringUtil.firstHalf(uri.toString()));
        bundle.putString(WATCH_API_REQUEST_PARAM_PACKAGE_URI, uri.toString());
        // The REQUEST_INSTALL reply notifies MediatorHub and the listener, then continues.
        this.watchManager.sendRequest(WatchApi.REQUEST_INSTALL, bundle);
    }

    private void applyPackage(String packageName) {
        // Watch apps are not applied, but listeners still get onApplied, so callers see the same
        // callback sequence for both package kinds.
        if (!this.isWatchFace) {
            Logger.d(TAG, "Skip apply because this package is watch app");
            if (this.listener != null) {
                this.listener.onApplied(this.serverPackageInfo);
            }
            this.runNextStep();
            return;
        }

        if (Strings.isNullOrEmpty(packageName)) {
            Logger.error(TAG, "apply package name is null");
            failSetup("apply package name is null");
            return;
        }

        Logger.d(TAG, "Try to apply " + StringUtil.firstHalf(packageName));
        Bundle bundle = new Bundle();
        bundle.putString(WATCH_API_REQUEST_PARAM_PACKAGE_NAME, packageName);
        // The REQUEST_EXECUTE reply notifies MediatorHub and the listener, then continues.
        this.watchManager.sendRequest(WatchApi.REQUEST_EXECUTE, bundle);
    }

    /**
     * The file name comes from URLUtil.guessFileName on the URL, so two URLs that yield the same
     * name share one cached file.
     */
    public static String getDownloadFilePath(String downloadUrl) {
        return DownloadRequest.getDownloadDirectory(DownloadPath.INTERNAL_FILE) + File.separator + URLUtil.guessFileName(downloadUrl, null, null);
    }

    /**
     * Compares dot-separated parts numerically, left to right, and returns true only when
     * serverVersion is strictly newer.
     */
    private boolean isNewerVersion(String installedVersion, String serverVersion) {
        String[] serverVersionSeparation = serverVersion.split("\\.");
        String[] installedVersionSeparation = installedVersion.split("\\.");

        // Only the parts both strings have are compared; for "1.2" against "1.2.5", checkSize is
        // 2.
        int checkSize = serverVersionSeparation.length > installedVersionSeparation.length ? installedVersionSeparation.length : serverVersionSeparation.length;
        for (int i = 0; i < checkSize; i++) {
            try {
                if (Integer.parseInt(serverVersionSeparation[i]) > Integer.parseInt(installedVersionSeparation[i])) {
                    return true;
                } else if (Integer.parseInt(serverVersionSeparation[i]) < Integer.parseInt(installedVersionSeparation[i])) {
                    return false;
                }
            } catch (NumberFormatException e) {
                Logger.d(TAG, "NumberFormatException occurred.");
                return true;
            }

        }

        // Same length with all parts equal means the same version, for example "1.2" against
        // "1.2".
        if (serverVersionSeparation.length == installedVersionSeparation.length)
            return false;

        // When the shared parts are equal, the longer string wins: server "1.2.0" is newer than
        // installed "1.2", and server "1.2" is not newer than installed "1.2.0".
        return serverVersionSeparation.length > installedVersionSeparation.length;
    }

    /**
     * Stops a running download (the thread's interrupt stops its downloader); the listener hears
     * of it as a failed setup.
     */
    public void cancelDownload() {
        // Set before the interrupt so that a download callback still reaching runNextStep ends in
        // finish() and does not start another step.
        stopFlag = true;
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
        failSetup("Download cancelled");
    }

    /**
     * Disconnects first, then notifies, so the listener is called after the WatchManager link is
     * gone.
     */
    public void failSetup(String msg) {
        Logger.d(TAG, "setup failed : " + (Strings.isNullOrEmpty(msg) ? "" : msg));
        finish();
        if (this.listener != null) {
            this.listener.onFailed(msg);
        }
    }

    /**
     * Logs installPath, which holds the product name when the caller's info came from a server
     * reply.
     */
    private void completeSetup(AppInfo appInfo) {
        Logger.d(TAG, "setup success : " + ((appInfo == null || Strings.isNullOrEmpty(appInfo.installPath)) ? "" : appInfo.installPath));
        finish();
        if (this.listener != null) {
            this.listener.onSuccess(appInfo);
        }
    }

    /**
     * Only disconnects; it neither clears stepSequence nor interrupts a download.
     */
    private void finish() {
        Logger.d(TAG, "finish()");
        if (watchManager != null) {
            watchManager.disconnect();
        }
    }

    /**
     * Chooses the step array in startSetup.
     */
    public enum SetupServiceType {
        ACCESSORY_ATTACHED,
        SERVICE_ON,
        ACCESSORY_ATTACHED_FOR_DE,
        SERVICE_ON_FOR_DE
    }

    /**
     * Every bound watch API reply passes through here. Each success branch either advances with
     * runNextStep or ends the run, and a failed call always ends it through failSetup.
     */
    private void handleWatchApiResult(WatchManager.WatchApi api, boolean success, Bundle resultBundle) {
        if (!success) {
            Logger.d(TAG, api.name() + " call failed");
            // Set on every failed call before the failure is reported.
            WatchManager.isGuideEnabled = true;
            if (resultBundle == null) {
                failSetup("Watch API call fail");
                return;
            }

            // Error code 1 maps to the no-network message; any other code, or a missing one
            // (getInt returns 0), gives the generic message.
            switch(resultBundle.getInt(WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE)) {
                case 1:
                    failSetup("WATCH_API_RESULT_FAIL_REASON_NO_NETWORK");
                    break;
                default:
                    failSetup("Watch API call fail");
            }
        } else {
            switch (api) {
                case IS_WATCH_CONNECTED:
                    // A missing flag reads as false and fails the run as disconnected.
                    if (resultBundle.getBoolean(WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED, false)) {
                        runNextStep();
                    } else {
                        Logger.d(TAG, "Watch is disconnected");
                        failSetup("WATCH_API_RESULT_FAIL_REASON_WATCH_IS_DISCONNECTED");
                    }
                    break;
                case GET_DOWNLOAD_PACKAGE_INFO:
                    // Replaces any earlier server info with a fresh object, and missing keys
                    // become empty strings or zero.
                    serverPackageInfo = new AppInfo();
                    this.serverPackageInfo.name = resultBundle.getString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_MODEL_NAME, "");
                    this.serverPackageInfo.id = resultBundle.getString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_WATCH_OS_VERSION, "");
                    this.serverPackageInfo.mPackageName = resultBundle.getString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PACKAGE_NAME, "");
                    this.serverPackageInfo.versionName = resultBundle.getString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_DOWNLOAD_URI, "");
                    this.serverPackageInfo.ratio = resultBundle.getDouble(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_CONTENT_SIZE, 0);
                    this.serverPackageInfo.versionCode = resultBundle.getInt(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_CODE,0);
                    this.serverPackageInfo.label = resultBundle.getString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_VERSION_NAME, "");
                    this.serverPackageInfo.installPath = resultBundle.getString(WATCH_API_RESULT_PARAM_DOWNLOAD_PACKAGE_INFO_PRODUCT_NAME, "");
                    this.runNextStep();
                    break;
                case REQUEST_INSTALL:
                    // Passes the product name kept in installPath, together with the package name
                    // the watch reports as installed.
                    MediatorHub.getInstance().onWatchFaceInstalled(this.serverPackageInfo.installPath, resultBundle.getString(WATCH_API_RESULT_PARAM_INSTALLED_PACKAGE_NAME, ""));
                    if (this.listener != null) {
                        this.listener.onInstalled(this.serverPackageInfo);
                    }
                    this.runNextStep();
                    break;
                case REQUEST_EXECUTE:
                    MediatorHub.getInstance().onWatchFaceApplied(this.serverPackageInfo.installPath, resultBundle.getString(WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME, ""));
                    if (this.listener != null) {
                        this.listener.onApplied(this.serverPackageInfo);
                    }
                    this.runNextStep();
                    break;
                case REQUEST_REMOVE:
                    // Advances without reading the result.
                    this.runNextStep();
                    break;
                case GET_APP_VERSION:
                    // Stored for the later download and install version checks; a missing value
                    // leaves it empty.
                    installedVersion = resultBundle.getString(WATCH_API_RESULT_PARAM_APP_VERSION, "");
                    runNextStep();
                    break;
                case GET_WEARABLE_INFO:
                    // Replies carrying any other request code are ignored, and no further step
                    // starts from them.
                    if (resultBundle.getInt(WATCH_API_REQUEST_PARAM_REQUEST_CODE, -1) == REQUEST_CODE_GET_IDLE_CLOCK) {
                        String idleClock = resultBundle.getString(WATCH_API_RESULT_PARAM_WEARABLE_INFO, "");
                        if (Strings.isNullOrEmpty(idleClock)) {
                            failSetup("Cannot get watch idle clock");
                            return;
                        }

                        // The rest of the steps run only when the watch's idle clock is this same
                        // package. Any other clock completes setup at once with the caller's
                        // packageInfo.
                        if (!idleClock.equals(this.packageInfo.mPackageName)) {
                            completeSetup(this.packageInfo);
                            return;
                        }

                        Logger.d(TAG, "Idle clock and new watch face package name are same");
                        runNextStep();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
