/*
 * Downloads and installs one or more APKs as a loading action. execute raises the loading state
 * and starts a PackageUrlFetcher, whose result comes back through installListener into
 * startApkDownload. That method checks sizes, free space and installed versions, queues downloads
 * of newer versions in one DownloadAction, and records each queued package in apkInfoMap. When the
 * downloads end, installNext installs the packages one at a time, marking each finished package in
 * installedVersionMap and calling itself from the install callback until none is left, then
 * reports success. dispose sets the cancelled flag that installNext checks, and execute clears it
 * again.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;

import com.samsung.android.mateagent.common.downloader.DownloadCallback;
import com.samsung.android.mateagent.common.downloader.DownloadInfo;
import com.samsung.android.mateagent.common.downloader.DownloadPath;
import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.downloader.DownloadType;
import com.samsung.android.mateagent.common.state.ApkLoadingState;
import com.samsung.android.mateagent.common.util.FormatUtil;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for APK Loading Action.
 * <p>
 * This class downloads and installs APKs.
 */
final class ApkLoadingAction extends LoadingAction {
    /**
     * Running download of the current run; dispose passes on to it and destroy drops it.
     */
    private DownloadAction downloadRequestHolder;
    String mPackageName;
    final Context mContext;
    private Logger mLogUtil;

    private final DownloadPath downloadPath;
    String serialNumber;
    String installerTag;

    /**
     * Package names that execute uses in place of mPackageName when the list is non-empty.
     */
    private List<String> packageNames = new ArrayList<>();

    /**
     * Package name to DownloadInfo for every download queued by startApkDownload; installNext
     * walks it to pick the next install. destroy sets it to null, which the download callback
     * checks before use.
     */
    volatile Map<String, DownloadInfo> apkInfoMap;
    /**
     * Package names whose install has ended, mapped to 1 on success or to the install result code
     * on failure; installNext treats any key present as done.
     */
    volatile Map<String, Integer> installedVersionMap;
    /**
     * productName of the last queued download, handed to listener.onStart.
     */
    private String installPath;
    /**
     * Set by dispose and cleared by execute; installNext stops without installing while it is
     * true.
     */
    boolean cancelled = false;

    /**
     * Constructor of APK Loading Action
     *
     * @param context       Context required parameter
     * @param logger        logger
     * @param mPackageName  package name
     * @param downloadPath  download path
     * @param serialNumber  serial number
     * @param installerTag installerTag
     */
    ApkLoadingAction(Context context, Logger logger, String mPackageName, DownloadPath downloadPath, String serialNumber, String installerTag) {
        this.mContext = context;
        this.mLogUtil = logger;
        this.mPackageName = mPackageName;
        this.downloadPath = downloadPath;
        this.serialNumber = serialNumber;
        this.installerTag = installerTag;
        // Both maps start empty so the download and install callbacks can fill them; destroy later
        // sets them to null.
        apkInfoMap = new HashMap<>();
        installedVersionMap = new HashMap<>();
    }


    @Override
    public final void dispose() {
        // Stops a download that has already started; the flag set below also stops any install not
        // yet begun, because installNext checks it.
        if (downloadRequestHolder != null) {
            downloadRequestHolder.dispose();
        }
        cancelled = true;
    }


    @Override
    public final void destroy() {
        Logger.debug("LoadingApkAction", "destroy()");
        dispose();
        // References are dropped only after dispose, and the null checks in the download and
        // install callbacks guard against callbacks that arrive after this.
        downloadRequestHolder = null;
        this.apkInfoMap = null;
        this.packageNames = null;
        this.installedVersionMap = null;
    }


    @Override
    public final void setState(int state) {
        // The global loading flag is raised only for state 1 and a package other than the fixed
        // name here; every other state clears it before the base class records the state.
        ApkLoadingState.setLoading(state == 1 && !mPackageName.equals("com.samsung.android.mateagent"));
        super.setState(state);
    }

    /**
     * execute method
     * <p>
     * Fetches the APK info for the package names. Does nothing if no package name is given.
     */
    @Override
    public final void execute() {
        // Returns without changing state only when both the list and the single name are empty; a
        // non-empty list lets a null or empty mPackageName through.
        if (packageNames == null || packageNames.isEmpty()) {
            if (mPackageName == null || mPackageName.isEmpty()) {
                Logger.warn("LoadingApkAction", "Install Package is empty.");
                return;
            }
        }
        Logger.debug("LoadingApkAction", "execute()");

        // Resets cancellation so a reused action can install again after an earlier dispose.
        cancelled = false;

        setState(1);

        // The fetcher reports back through installListener, which runs startApkDownload with the
        // fetched infos.
        PackageUrlFetcher apkInfoFetcher = new PackageUrlFetcher(mContext, installListener );
        if (packageNames != null && !packageNames.isEmpty()) {
            apkInfoFetcher.execute(packageNames.toArray(new String[packageNames.size()]));
        } else {
            apkInfoFetcher.execute(mPackageName);
        }

    }



    /**
     * Callback methods after execution of PackageUrlFetcher
     * If apk is already installed, skip without download process.
     * If not, try to download from DownloadAction.
     *
     * @param apkInfos DownloadInfo array
     */
    private void startApkDownload(DownloadInfo[] apkInfos) {
        Logger.debug("LoadingApkAction", "startApkDownload()");

        // A null result from the fetcher and a total size of zero both report 702.
        if (apkInfos == null) {
            onError(702);
            return;
        }

        // Sums the declared sizes, skipping null ones; for fileSize values "1500", null and "500"
        // the total is 2000, which is then checked against free space, with 703 when too little is
        // free. A non-numeric fileSize throws NumberFormatException.
        long size = 0;
        for (DownloadInfo info : apkInfos) {
            if (info.fileSize != null) {
                size += Long.parseLong(info.fileSize);
            }

        }

        if (size == 0) {
            onError(702);
            return;
        }

        if (!FormatUtil.hasAvailableSpace2(size)) {
            onError(703);
            return;
        }

        ArrayList<DownloadRequest> requests = new ArrayList<>();
        List<DownloadInfo> installedVersionFiles = new ArrayList<>();

        // Sorts each info: an installed version at least as new goes to installedVersionFiles, and
        // a newer one with a valid response becomes a DownloadRequest. Example: download version
        // 12 against installed 12 is skipped, while 13 against 12 is checked and queued.
        for (DownloadInfo downloadInfo : apkInfos) {
            if (downloadInfo != null && downloadInfo.versionCode != null) {
                int downloadVersionCode = Integer.parseInt(downloadInfo.versionCode);
                int installedVersionCode = PackageUtil.getVersionCode(mContext, downloadInfo.packageName);
                Logger.info("LoadingApkAction", " - downloadVersionCode: %d, installedVersionCode %d", downloadVersionCode, installedVersionCode);
                // If the version of install package is not newer than the existing package, skip it.
                if (downloadVersionCode <= installedVersionCode) {
                    // If the package is already installed, skip download and install
                    installedVersionFiles.add(downloadInfo);
                    continue;
                }

                Logger.debug("LoadingApkAction", "verifyDownloadInfo() " + downloadInfo);

                boolean ret = false;
                // Only response code 0 with resultCode 1 queues a download; a bad response code reports 810
                // but the loop keeps going over the remaining entries.
                if (downloadInfo != null && downloadInfo.httpResponseCode == 0) {
                    ret = Integer.parseInt(downloadInfo.resultCode) == 1;
                    Logger.info("LoadingApkAction", "verifyDownloadInfo() %s", ret);
                } else {
                    onError(810);
                }

                if (ret) {
                    // Overwritten for each queued entry, so the last one wins.
                    installPath = downloadInfo.productName;
                    requests.add(new DownloadRequest(downloadInfo.getUrl(), downloadPath, downloadInfo.packageName));
                    if (apkInfoMap != null) {
                        apkInfoMap.put(downloadInfo.packageName, downloadInfo);
                    }
                }
            } else {
                Logger.warn("LoadingApkAction", "app version code is null");
            }
        }
        // If every package is already installed, complete without downloading
        if (apkInfos.length == installedVersionFiles.size()) {
            // Entries with a null versionCode land in neither list, so three infos with two
            // installed and one without a version give 3 against 2 and the code falls through to
            // the request check.
            Logger.info("LoadingApkAction", "all packages is installed");
            onProgress(100);
            onSuccess();
            return;
        }

        // Reached when nothing is queued but not every entry counted as installed, for example
        // when all newer entries failed verification; reports 810.
        if (requests.size() <= 0) {
            Logger.info("LoadingApkAction", "Not exist url to download");
            onError(810);
            return;
        }

        if (listener != null) {
            listener.onStart(mType, installPath);
        }

        // All requests of this run go into one DownloadAction; its callbacks pass errors,
        // cancellation and progress on to this action.
        downloadRequestHolder = new DownloadAction(mContext, requests, DownloadType.RESUME_IF_EXIST, new DownloadCallback() {
			@Override
			public void onError(int errorCode) {
				Logger.error("LoadingApkAction", "onDownloadFailed: " + errorCode);
				ApkLoadingAction.this.onError(errorCode);
			}

			@Override
			public void onCancelled() {
                Logger.info("LoadingApkAction", "download onCancelled");
                ApkLoadingAction.this.onCancelled();
			}

			@Override
			public void onDownloaded(Map<String, String> result) {
				Logger.info("LoadingApkAction", "onDownloadCompleted");
				// The result maps each download URL to a local file path; each queued info gets
				// the directory and file name of its file when that file exists, and an entry
				// whose URL is missing is logged and left as it was.
				if (apkInfoMap != null && apkInfoMap.entrySet() != null) {
					for (Map.Entry<String, DownloadInfo> entry : apkInfoMap.entrySet()) {
						DownloadInfo apkInfo = entry.getValue();

						if (!result.containsKey(apkInfo.getUrl())) {
							Logger.warn("LoadingApkAction", "result has error :: " + apkInfo.packageName);
							continue;
						}

						File file = new File(result.get(apkInfo.getUrl()));
						if (file.exists()) {
							apkInfo.setDir(file.getParent());
							apkInfo.setFileName(file.getName());
						}
					}

                    // Install APK
                    installNext(ApkLoadingAction.this);
				}
            }

			@Override
			public void onProgress(int progress) {
				// Logs only multiples of 10 but passes on every value.
				if (progress % 10 == 0) {
					Logger.info("LoadingApkAction", "onProgressUpdate: " + progress);
				}
				ApkLoadingAction.this.onProgress(progress);
            }


        });

        downloadRequestHolder.execute();
    }

    /**
     * Installs at most one package per call: it takes the first apkInfoMap entry not yet in
     * installedVersionMap, starts an InstallAction for it and returns, and the onInstalled
     * callback records the package and calls this again. It is static, so the action is passed in
     * and every callback reaches it through that argument. With three queued packages it runs four
     * times, the last call finding every key present and reporting success.
     */
    private static void installNext(final ApkLoadingAction loadingAction){
        Logger.debug("LoadingApkAction", "Install()");

        // A dispose between two installs ends the chain here without reporting success or error.
        if(loadingAction.cancelled) {
            Logger.info("LoadingApkAction", "Install Cancelled");
            return;
        }


        for (Map.Entry<String, DownloadInfo> entry : loadingAction.apkInfoMap.entrySet()) {
            DownloadInfo apkInfo = entry.getValue();

            if (apkInfo == null) {
                Logger.warn("LoadingApkAction", "Illegal Access. Apk Info is null");
                return;
            }

            // Any key counts as done, including one stored by onInstallFailed.
            if(!loadingAction.installedVersionMap.containsKey(apkInfo.packageName)) {
                Logger.debug("LoadingApkAction", "startInstall() :: " + apkInfo.packageName);
                Context mContext = loadingAction.mContext;
                Logger.debug("LoadingApkAction", "getInstallActionListener()");
                InstallListener installListener = new InstallListener() {
                    @Override
                    public void onInstallStart() {
                        Logger.debug("LoadingApkAction", "onInstallStarted()");
                    }

                    @Override
                    public void onInstalled(String packageName) {
                        Logger.debug("LoadingApkAction", "onInstallCompleted() : " + packageName);
                        // A null or empty package name, or a destroyed action, ends the chain
                        // without another install or a success report.
                        if (packageName != null && !packageName.isEmpty() && loadingAction.installedVersionMap != null) {
                            loadingAction.installedVersionMap.put(packageName, 1);
                            installNext(loadingAction);
                        }

                    }

                    @Override
                    public void onInstallFailed(String packageName, int resultCode) {
                        // A failure records the result code and reports it as the error;
                        // installNext is not called again, so later packages are not installed.
                        Logger.debug("LoadingApkAction", "onInstallFailed() : " + packageName + "result code : " + resultCode);
                        if(loadingAction.installedVersionMap != null) {
                            loadingAction.installedVersionMap.put(packageName, resultCode);
                        }
                        loadingAction.onError(resultCode);
                    }

                };
                // InstallAction receives this action's package name, serial number and installer
                // tag along with the info to install.
                new InstallAction(mContext, apkInfo, installListener, loadingAction.mPackageName, loadingAction.serialNumber, loadingAction.installerTag).execute();
				return;
            }
        }

        // if all package is installed, complete loading action
        Logger.info("LoadingApkAction", "All Install complete");
        // Reached once every apkInfoMap key is in installedVersionMap, and on the first call if
        // apkInfoMap is empty.
        loadingAction.onSuccess();
    }


    /**
     * Receives the fetcher's result and hands it to startApkDownload.
     */
    private final PackageUrlFetcher.DownloadCheckListener installListener = new PackageUrlFetcher.DownloadCheckListener() {
        @Override
        public void onCompleteDownloadCheck(DownloadInfo[] downloadInfos) {
            startApkDownload(downloadInfos);
        }
    };

    @Override
    public final String toString() {
        return "LoadingApkAction";
    }


}
