/*
 * Runs one content renewal. It requests the renewal data, compares the current and renewal
 * contents, queues theme, app, shortcut, auto-launch, lockscreen and app-list loads on a
 * LoadingInvoker, and reports the result through UpdateCallback. Control goes from
 * requestRenewalData to startUpdateContent, then to updateTheme followed by updateContent. That
 * happens at once when a theme proxy is already held, or after the theme service binds through
 * LoadCompletionListener. LoadProgressListener shares this object's fields: it reads
 * contentLoader, advances progressOffset and finally calls contentDirRename and the send
 * callbacks. Queued actions run at once, or only after a screen-off broadcast when updatePending
 * is still true at the end of updateTheme.
 */
package com.samsung.android.mateagent.setup.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.contentLoading.ContentApplier;
import com.samsung.android.mateagent.contentLoading.LoadingHelper;
import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.mateagent.contentLoading.wallpaper.WallpaperUtil;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.setup.update.task.UpdateCallback;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.ThemeUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ContentRenewalUpdater {

    final Context mContext;
    final int mServiceId;
    final String mSerialNumber;
    final Logger mLogUtil;

    /**
     * Comes from the caller. It is cleared whenever nothing needs to wait, and updateContent reads
     * it to choose between running the queued actions now and waiting for screen off.
     */
    boolean updatePending;
    DatabaseManager mDbManager;
    UiDataAuthContents currentContents;
    UiDataAuthContents renewalContents;
    String renewalKey;
    /**
     * When true, the account-activation checks are skipped and the renewal contents are applied as
     * they are, without comparing them against the current ones.
     */
    boolean freshInstall;
    /**
     * Only consulted together with freshInstall, in updateContent.
     */
    private boolean shouldInstallApps;

    final UpdateCallback progressCallback;

    /**
     * When non-null, startUpdateContent uses it as the loader's theme proxy and skips binding the
     * theme service.
     */
    ThemePlatformProxy loadingHandler = null;
    LoadingInvoker contentLoader;
    /**
     * Sum of completed task steps, 100 units per finished task (or 100 per theme for task 7).
     * LoadProgressListener adds to it and divides it into the overall percent.
     */
    int progressOffset;
    /**
     * Non-null only while actions are deferred to screen off; finish unregisters it.
     */
    UpdateReceiver updateReceiver;

    /**
     * Only stores its arguments; no work starts until requestRenewalData is called.
     */
    public ContentRenewalUpdater(Context context, Logger logger, DatabaseManager dbManager,
                                 UiDataAuthContents current, UiDataAuthContents renewal, String key,
                                 int serviceId, String serialNumber, UpdateCallback callback,
                                 boolean updatePending, boolean isFreshInstall, boolean shouldInstallApps) {

        this.mContext = context;
        this.mLogUtil = logger;
        this.mDbManager = dbManager;
        this.currentContents = current;
        this.renewalContents = renewal;
        this.renewalKey = key;
        this.mServiceId = serviceId;
        this.mSerialNumber = serialNumber;
        this.progressCallback = callback;
        this.updatePending = updatePending;
        this.freshInstall = isFreshInstall;
        this.shouldInstallApps = shouldInstallApps;
    }

    /**
     * Starts the renewal request. On success the update continues in startUpdateContent. A failure
     * disposes the renewal loader and reports its error code, and a cancellation reports 701.
     */
    void requestRenewalData() {

        renewalContents.request(new UiDataTaskListener() {

            @Override
            public void onStart() {
                Logger.d("fupdate_ContentRenewal", "requestRenewalUiData onResponse()");
            }

            @Override
            public void onProgress(int progress) {

                // Logs only multiples of 10, such as 0, 10 and 20, so the log does not get one
                // line per percent.
                if (progress % 10 == 0) {
                    Logger.d("fupdate_ContentRenewal", "requestRenewalUiData onProgress() : " + progress);
                }
            }

            @Override
            public void onSuccess() {
                Logger.d("fupdate_ContentRenewal", "requestRenewalUiData onSuccess()");
                startUpdateContent();
            }

            @Override
            public void onUpdate(long errorCode, EnfResponse data) {
                Logger.e("fupdate_ContentRenewal", "requestRenewalUiData onFailed() : " + errorCode);
                renewalContents.loader.dispose();
                // The long error code is narrowed to int by the cast.
                sendFailedCallback2((int) errorCode);
            }

            @Override
            public void onCancelled() {
                Logger.e("fupdate_ContentRenewal", "requestRenewalUiData onCancelled()");
                sendFailedCallback2(701);
            }
        }, 102);
    }

    /**
     * Applies the auth flags when allowed, builds a fresh loader, then either runs the update
     * directly or waits for the theme service binding.
     */
    private void startUpdateContent() {

        Logger.d("fupdate_ContentRenewal", "startUpdateContent()");

        // Auth flags are applied only on a fresh install or for an activated account. On a fresh
        // install the feature state is read for the first setup-wizard serial, or for
        // mSerialNumber when that list is null or empty. applyAuthFlagsResolved still receives
        // mSerialNumber.
        if (freshInstall || mDbManager.isActivatedAcc(mSerialNumber)) {

            String serialNumber = mSerialNumber;

            if (freshInstall) {
                ArrayList<String> serialNumbers = mDbManager.getSetupWizardSerials(mServiceId, true);

                if (serialNumbers != null && !serialNumbers.isEmpty()) {
                    serialNumber = serialNumbers.get(0);
                }
            }

            long featureState = mDbManager.getFeatureState(serialNumber);
            ContentApplier.applyAuthFlagsResolved(mContext, mDbManager, currentContents, featureState, mServiceId, mSerialNumber);
        }

        LoadProgressListener progressListener = new LoadProgressListener(this);

        // Each call creates a new loader and wires in the shared logger, database and progress
        // listener before any load is queued, because LoadProgressListener reads this same
        // contentLoader field.
        contentLoader = new LoadingInvoker(mContext, mSerialNumber);
        contentLoader.mLogUtil = mLogUtil;
        contentLoader.mDbManager = mDbManager;
        contentLoader.listener = progressListener;

        // Without themes on either side only the other contents are updated
        if (!currentContents.lockData.hasThemeList()) {
            if (!renewalContents.lockData.containsTheme(renewalKey)) {
                // Cleared so that updateContent runs the queued actions immediately, since no
                // theme work can be pending.
                updatePending = false;
                updateContent();
                return;
            }
        }

        // With a proxy already held, the theme and content updates run synchronously on this
        // thread.
        if (loadingHandler != null) {
            contentLoader.themeProxy = loadingHandler;
            updateTheme();
            updateContent();
            return;
        }

        // Binding is asynchronous. Only a successful connection continues the update, because
        // LoadCompletionListener ignores timeout and disconnect, and then no callback is sent.
        contentLoader.bindThemeService(new LoadCompletionListener(this));
    }

    /**
     * True only when the renewal group for renewalKey holds a theme with the same package name and
     * the same revision. For example, current "p" at revision 3 against renewal "p" at revision 4
     * gives false. It also gives false when the renewal has no contents or the group is missing or
     * empty.
     */
    private boolean isThemeApplied(UiDataTheme theme) {

        UiDataThemeGroup group;
        ArrayList<UiDataTheme> destList;
        boolean created;

        if (renewalContents.hasContents()) {

            group = renewalContents.getContentsFor(renewalKey);

            if ((group != null) && (group.themes.size() > 0)) {

                destList = group.themes;
                created = false;

                for (UiDataTheme item : destList) {

                    if (item.packageName.equals(theme.packageName)
                            && item.getRevision() == theme.getRevision())
                    {
                        created = true;
                        break;
                    }
                }

                return created;
            }
        }

        return false;
    }

    /**
     * Returns the first theme whose package name equals packageName, or null for a null or empty
     * list or when nothing matches.
     */
    private static UiDataTheme findThemeById(String packageName, ArrayList<UiDataTheme> sourceList)
    {
        if ((sourceList != null) && !sourceList.isEmpty())
        {
            for (UiDataTheme item : sourceList) {

                if (item.packageName.equals(packageName))
                    return item;
            }
        }
        return null;
    }

    /**
     * Builds a new list holding every group's themes in group order. Removing entries from it
     * leaves the groups' own lists untouched.
     */
    private static ArrayList<UiDataTheme> flattenThemes(List<UiDataThemeGroup> sourceList) {

        ArrayList<UiDataTheme> destList = new ArrayList<>();

        if ((sourceList == null) || sourceList.isEmpty())
            return destList;

        for (UiDataThemeGroup item : sourceList)
            destList.addAll(item.themes);

        return destList;
    }

    /**
     * Queues theme loads. Task 7 covers the current themes still to install, and task 9 covers the
     * single theme to apply. It also decides whether updatePending can be cleared.
     */
    void updateTheme() {

        Logger.d("fupdate_ContentRenewal", "updateTheme");

        String themePkg = ThemeUtil.getCurrentThemePackage(mContext);

        // "null" replaces a null or empty package so that findThemeById always gets a non-null
        // key.
        if (Strings.isNullOrEmpty(themePkg)) themePkg = "null";

        boolean pluginLock = LockScreenSupport.isPluginLockSupported();

        // Plugin lock is used only when it is supported and the dynamic lock is off.
        if (pluginLock) {
            DynamicLockStatusChecker d = new DynamicLockStatusChecker();
            pluginLock = !d.isDynamicLockOn();
        }
        boolean isApplyAllComplete;

        boolean needCopyAssets, isCurrentAlreadyApplied;
        UiDataTheme currentTheme, renewalTheme;

        ArrayList<UiDataTheme> uninstalledThemes;

        isApplyAllComplete = true;
        isCurrentAlreadyApplied = false;
        currentTheme = null;

        if (currentContents.hasContents()) {

            // Every current theme is queued under task 7, except the active one when the renewal
            // already holds it at the same revision. Any queued load marks the apply as
            // incomplete.
            uninstalledThemes = flattenThemes(currentContents.lockData.getAllThemeGroups());

            currentTheme = findThemeById(themePkg, uninstalledThemes);

            if (currentTheme != null && isThemeApplied(currentTheme)) {
                isCurrentAlreadyApplied = true;
                uninstalledThemes.remove(currentTheme);
            }

            if (!uninstalledThemes.isEmpty()) {
                isApplyAllComplete = false;
                contentLoader.loadThemeForCurrentDevice(7,uninstalledThemes, pluginLock);
            }

        } else {
            Logger.d("fupdate_ContentRenewal", "current Theme : not supported");

            // Without current contents, a pending update on an activated account with renewal
            // contents only posts a new-theme notification and returns. updatePending is cleared,
            // so the following updateContent runs its actions at once, and nothing is downloaded
            // here.
            if (updatePending && mDbManager.isActivatedAcc(mSerialNumber)) {
                if (renewalContents.hasContents()) {

                    updatePending = false;

                    String serviceName = mDbManager.getServiceName(mServiceId);

                    NotificationHelper2.notifyForNewTheme2(mContext, mSerialNumber, serviceName,
                            ThemeUpdater.createUpdatePendingIntent(mContext, "UPDATE_NEW_THEME", mSerialNumber), true);
                    return;
                }
            }

        }

        UiDataThemeGroup renewalThemeGroup;
        renewalTheme = null;

        if (renewalContents.hasContents()) {

            renewalThemeGroup = renewalContents.getContentsFor(renewalKey);

            // renewalTheme is the renewal theme matching the active package, if there is one.
            // Every theme of the renewal group is queued for download.
            if ((renewalThemeGroup != null) && (renewalThemeGroup.themes.size() > 0)) {
                renewalTheme = findThemeById(themePkg, renewalThemeGroup.themes);
                contentLoader.downloadThemes(renewalThemeGroup.themes, mSerialNumber);
            }

        } else {
            Logger.d("fupdate_ContentRenewal", "renewal Theme : not supported");
        }

        // Starts true only if a task 7 load was queued above.
        needCopyAssets = !isApplyAllComplete;

        // When the active theme is already applied at the same revision, only the wallpaper is
        // re-applied from the first cover, and no task 9 load is queued.
        if (isCurrentAlreadyApplied) {
            Logger.d("fupdate_ContentRenewal", "already applied");
            updatePending = false;
            applyThemeImage();
            return;
        } else {

            // Otherwise selectThemeToApply picks at most one theme, which is loaded under task 9
            // and keeps the update pending.
            UiDataTheme themeToApply = selectThemeToApply(renewalTheme, currentTheme);

            if (themeToApply != null) {
                uninstalledThemes = new ArrayList<>();
                uninstalledThemes.add(themeToApply);

                needCopyAssets = true;

                contentLoader.loadThemeForCurrentDevice(9, uninstalledThemes, pluginLock);

            } else {
                Logger.d("fupdate_ContentRenewal", "no apply theme");
            }
        }

        // When neither task 7 nor task 9 was queued, nothing needs to wait, so the actions will
        // run immediately.
        if (!needCopyAssets) {
            updatePending = false;
        }
    }

    /**
     * Returns null when the renewal has no contents, or when the install is not fresh and the
     * account is not activated. A fresh install, or an activated account without current contents,
     * gets renewalContents.getTheme(). An activated account with current contents keeps the
     * renewal theme matching the active package. If there is none but a current theme exists, it
     * falls back to renewalContents.getTheme(). The chosen theme's apkPath is set on the shared
     * object, for example to "<filesDir>/p" for package "p".
     */
    private UiDataTheme selectThemeToApply(UiDataTheme theme, UiDataTheme currentTheme)
    {
        if (renewalContents.hasContents()) {

            if (!freshInstall) {
                if (!mDbManager.isActivatedAcc(mSerialNumber)) {
                    theme = null;

                } else if (currentContents.hasContents()) {

                    if (theme == null && currentTheme != null) {

                        theme = renewalContents.getTheme();
                    }

                } else {
                    theme = renewalContents.getTheme();
                }

            } else
                theme = renewalContents.getTheme();

        } else
            theme = null;

        if (theme != null) {

            theme.apkPath = mContext.getFilesDir().getAbsolutePath()
                    + File.separator + theme.packageName;
        }

        return theme;
    }

    /**
     * Uses the first cover name as a file path. It does nothing when the list is null or empty,
     * when the path is empty, or when decoding returns null.
     */
    private void applyThemeImage() {

        ArrayList<String> pathList;
        String path;
        Bitmap b;
        pathList = renewalContents.shortcutData.getCoverNames();

        if (pathList != null && !pathList.isEmpty()) {

            path = pathList.get(0);

            if (!Strings.isNullOrEmpty(path)) {

                b = BitmapFactory.decodeFile(path);

                if (b != null) {
                    WallpaperUtil.setWallpaper(mContext, b);
                }
            }
        }
    }

    /**
     * Queues the remaining loads in a fixed order: apps (only for a fresh install that should
     * install them), shortcuts, auto launch, lockscreen and app list. The actions are then
     * executed or deferred.
     */
    void updateContent() {

        Logger.d("fupdate_ContentRenewal", "updateContent");

        if (freshInstall && shouldInstallApps) {
            installApps();
        }

        updateBuds2();

        updateAutoLaunch2();

        updateLockscreen2();

        updateWatchFace2();

        if (updatePending) {
            // The receiver holds the same loader and calls executeAction once, on the next screen
            // off.
            updateReceiver = new UpdateReceiver(mLogUtil, contentLoader);
            updateReceiver.register(mContext);

        } else {
            contentLoader.executeAction();
        }
    }
    /**
     * The three lists are parallel, and index i of each forms one loadApk call. An
     * IllegalStateException leaves them null, which ends in the empty-list return.
     */
    private void installApps()
    {
        Logger.d("fupdate_ContentRenewal", "installApp()");

        List<String> packageName = null;
        List<String> className = null;
        List<String> folderName = null;

        try {
            packageName = renewalContents.lockData.getPackageNames();
            className = renewalContents.lockData.getItemNames();
            folderName = renewalContents.lockData.getItemDescriptions();
        } catch (IllegalStateException e){
            Logger.w("fupdate_ContentRenewal", "installApp or className or folderName (IllegalStateException)");
        }

        if(packageName == null || className == null || folderName == null ||
                packageName.isEmpty() || className.isEmpty() || folderName.isEmpty())
        {
            Logger.w("fupdate_ContentRenewal", "installApp or className or folderName is null or empty");
            return;
        }

        int iLen = packageName.size();

        // For example, two package names, two class names and one description means nothing is
        // loaded at all.
        if(iLen != className.size() || iLen != folderName.size()) {
            Logger.e("fupdate_ContentRenewal", "list size is not same");
            return;
        }

        for (int i=0; i < iLen; i++) {
            contentLoader.loadApk(packageName.get(i), className.get(i), folderName.get(i));
        }
    }
    /**
     * A fresh install with shortcuts always turns them on. In the other cases work is queued only
     * when shortcut presence differs between the current and renewal contents.
     */
    private void updateBuds2() {

        Logger.d("fupdate_ContentRenewal", "updateBuds()");

        if (freshInstall) {
            if (renewalContents.hasShortcuts()) {
                contentLoader.loadBuds(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber);
                return;
            }

        }

        if (currentContents.hasShortcuts() == renewalContents.hasShortcuts()) {
            return;
        }

        if (!freshInstall) {
            // For example, current has shortcuts and renewal has none on an activated account, so
            // they are turned off. They are turned on only when the account is activated and the
            // renewal has shortcuts.
            if (mDbManager.isActivatedAcc(mSerialNumber) && renewalContents.hasShortcuts()) {
                contentLoader.loadBuds(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber);

            } else {
                contentLoader.loadBuds(LoadingHelper.LOADING_TYPE.SERVICE_OFF, mSerialNumber);
            }

        } else {
            contentLoader.loadBuds(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber);
        }
    }

    /**
     * Same rule as updateBuds2, but the activation check applies to fresh installs too. SERVICE_ON
     * passes the renewal's launch package and SERVICE_OFF passes null.
     */
    private void updateAutoLaunch2() {

        Logger.d("fupdate_ContentRenewal", "updateAutoLaunch()");

        if (freshInstall) {

            if (renewalContents.hasSelectedApp()) {
                contentLoader.loadAutoLaunch(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber,
                        renewalContents.lockData.getAppLaunchInfo().mAppPkg);
                return;
            }

        }

        if (currentContents.hasSelectedApp() == renewalContents.hasSelectedApp()) {
            return;
        }

        if (mDbManager.isActivatedAcc(mSerialNumber) && renewalContents.hasSelectedApp()) {
            contentLoader.loadAutoLaunch(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber,
                    renewalContents.lockData.getAppLaunchInfo().mAppPkg);

        } else {
            contentLoader.loadAutoLaunch(LoadingHelper.LOADING_TYPE.SERVICE_OFF, mSerialNumber, (String) null);
        }
    }


    /**
     * Same rule as updateAutoLaunch2, keyed on wallpaper presence.
     */
    private void updateLockscreen2() {

        Logger.d("fupdate_ContentRenewal", "updateLockscreen()");

        if (freshInstall) {

            if (renewalContents.hasWallpaper()) {
                contentLoader.loadLockscreen(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber, false);
                return;
            }

        }

        if (currentContents.hasWallpaper() == renewalContents.hasWallpaper()) {
            return;
        }

        if (mDbManager.isActivatedAcc(mSerialNumber) && renewalContents.hasWallpaper()) {
            contentLoader.loadLockscreen(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber, false);

        } else {
            contentLoader.loadLockscreen(LoadingHelper.LOADING_TYPE.SERVICE_OFF, mSerialNumber, false);
        }
    }


    /**
     * Unlike the other updates there is no presence-change rule. A fresh install loads the full
     * renewal list. An activated account attaches the renewal items to the current ones, or loads
     * them alone when there are no current items. In every other case nothing is queued.
     */
    private void updateWatchFace2() {

        Logger.d("fupdate_ContentRenewal", "updateWatchFace()");

        if (freshInstall) {

            if (renewalContents.hasLockItems()) {
                contentLoader.loadAppList(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber,
                        renewalContents.lockData.getAppItems());
                return;
            }

        } else if (mDbManager.isActivatedAcc(mSerialNumber) && renewalContents.hasLockItems()) {

            if (currentContents.hasLockItems()) {
                contentLoader.loadBundleAppList(LoadingHelper.LOADING_TYPE.ATTACH, mSerialNumber,
                        currentContents.lockData.getAppItems(), renewalContents.lockData.getAppItems());
            } else {
                contentLoader.loadAppList(LoadingHelper.LOADING_TYPE.SERVICE_ON, mSerialNumber,
                        renewalContents.lockData.getAppItems());
            }

        }
    }

    /**
     * Runs on an executor thread and logs only when the top-level delete succeeds.
     */
    private void deleteOldStorage(File oldPath) {

        if (!oldPath.exists())
            return;

        if (deleteRecursive(oldPath)) {
            Logger.d("fupdate_ContentRenewal", "storageDeleteOld() success");
        }
    }

    /**
     * Depth first: children are deleted before their folder, because File.delete fails on a
     * non-empty directory. Results for the children are ignored, so the return value reflects only
     * this file. It returns false for null or a missing file.
     */
    final boolean deleteRecursive(File file) {

        boolean done = false;

        if ((file == null) || !file.exists())
            return done;

        Logger.d("fupdate_ContentRenewal", "=== Delete == \n\t- storageDeleteRecursive : " + file.getAbsolutePath());

        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, in which case only the folder itself is
            // tried.
            File[] childs = file.listFiles();

            if (childs != null) {
                for (File c : childs)
                    deleteRecursive(c);
            }
        }

        done = file.delete();

        return done;
    }

    /**
     * Moves the downloaded renewal folder in place of the original one. The original
     * is kept as a backup folder that is deleted in the background afterwards.
     */
    boolean contentDirRename() {

        String updatePath = renewalContents.loader.settings.directoryPath;

        Logger.d("fupdate_ContentRenewal", "storageDirRename()");

        File updateFile = new File(updatePath);
        // String.replace removes every marker. For example, "d/##renewal##c" gives original "d/c"
        // and backup "d/##renewal_temp##c".
        String originalPath = updatePath.replace("##renewal##", "");
        File originalFile = new File(originalPath);
        String backupPath = updatePath.replace("##renewal##", "##renewal_temp##");
        File backupFile = new File(backupPath);

        Logger.d("fupdate_ContentRenewal", " - updatePath: " + Logger.mask(updatePath));
        Logger.d("fupdate_ContentRenewal", " - originalPath: " + Logger.mask(originalPath));
        Logger.d("fupdate_ContentRenewal", " - backupPath: " + Logger.mask(backupPath));

        // A leftover backup is removed first so the original can be renamed onto a free path.
        if (backupFile.exists()) {
            deleteRecursive(backupFile);
        }

        boolean done;

        // When the original cannot be moved aside, the renewal folder stays where it is and false
        // is returned.
        if (!originalFile.renameTo(backupFile)) {
            Logger.e("fupdate_ContentRenewal", "failed to rename originalFile to backupFile()");
            done = false;

        } else {
            File targetFile = new File(originalPath);
            done = updateFile.renameTo(targetFile);

            if (!done) {
                // The backup is moved back into place and the result of that rename is only
                // logged. The method still returns false.
                Logger.e("fupdate_ContentRenewal", "failed to rename updateFile to originalFile() %s",
                        backupFile.renameTo(targetFile));
            } else {
                // The backup is deleted asynchronously, and the return does not wait for it.
                ExecutorProvider.getInstance().getExecutor().execute(() -> deleteOldStorage(backupFile));
            }

            Logger.d("fupdate_ContentRenewal", "contentDirRename() done %s", done);
        }

        return done;
    }

    /**
     * The loader is destroyed before success is reported, so no queued action runs afterwards.
     */
    void sendSuccessCallback() {

        Logger.d("fupdate_ContentRenewal", "sendSuccessCallback()");

        if (contentLoader != null) {
            contentLoader.destroy();
        }

        if (progressCallback != null) {
            progressCallback.onFinished(true, 100);
        }
    }

    /**
     * Ends the renewal when its service goes away: a screen-off wait still registered is dropped
     * and the loader is released, so no queued work runs afterwards.
     */
    void finish() {
        if (updateReceiver != null) {
            updateReceiver.unregister(mContext);
            updateReceiver = null;
        }

        if (contentLoader != null) {
            contentLoader.destroy();
        }
    }

    /**
     * Same teardown as on success. It is reached from request failure or cancellation, from any
     * loader error, and from a failed folder swap.
     */
    void sendFailedCallback2(int error) {

        Logger.d("fupdate_ContentRenewal", "sendFailedCallback()");

        if (contentLoader != null) {
            contentLoader.destroy();
        }

        if (progressCallback != null) {
            progressCallback.onFinished(false, error);
        }
    }

}
