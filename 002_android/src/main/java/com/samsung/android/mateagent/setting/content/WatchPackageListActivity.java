/*
 * Lists the watch packages of one type from the activated accessory's app list, shows whether each
 * one is installed on the watch, and lets the user download and install a package or apply it.
 * onCreate creates or reuses the static wizard, adapter and item list, and loadPackageList filters
 * the apps by type. onResume sends one version request per item, and onResult uses the replies to
 * set each item's installed flag. A tap sends an execute request; the executing flag and a single
 * pending name make sure only one request runs at a time. Wizard callbacks move the adapter's
 * setup status through DOWNLOADING, INSTALLING and NONE and refresh it on the UI thread.
 */
package com.samsung.android.mateagent.setting.content;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.e.b;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.WindowUtil;
import com.samsung.android.mateagent.contentLoading.watch.WatchManager;
import com.samsung.android.mateagent.contentLoading.watch.setupwizard.SetupWizardListener;
import com.samsung.android.mateagent.contentLoading.watch.setupwizard.WatchPackageSetupWizard;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.SetupMediator;
import com.samsung.android.mateagent.mediator.WatchMediator;
import com.samsung.android.mateagent.model.appinfo.AppInfo;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.RoundedDecoration;
import com.samsung.android.mateagent.setting.content.adapter.VoWatchPackageListItem;
import com.samsung.android.mateagent.setting.content.adapter.WatchPackageListAdapter;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WatchPackageListActivity extends AppCompatActivity implements WatchManager.ResultListener, SetupWizardListener,
        WatchMediator, SetupMediator, WatchPackageListAdapter.WatchPackageItemSelectListener
{
    static final String TAG = "WatchPackageListActivity";

    private Logger mLogUtil = new Logger();

    /**
     * 10 * 1000 = 10000 ms. After a successful setup, setup retries triggered by REQUEST_EXECUTE
     * error 1001 are ignored for this long.
     */
    private static final int RETRY_INTERVAL_MSEC = 10 * 1000;
    /**
     * Message code posted to handler. handleMessage ignores msg.what, so any message re-enables
     * retry. onSuccess uses this code to remove a pending message before posting a new one.
     */
    private static final int MESSAGE_DISABLE_SETUP_RETRY = 20201124;
    /**
     * Fallback returned by findProductName when no name or no matching item is found; it is
     * formatted into the toast texts.
     */
    private static final String MISSING_PRODUCT_NAME = "";
    /**
     * Static so it outlives a recreated activity. onCreate reuses it and points its listener at
     * the new instance.
     */
    private static WatchPackageSetupWizard setupWizard;
    private WatchManager watchManager;

    private RecyclerView recyclerView;
    /**
     * Static so the static notify helpers, passed as method references to runOnUiThread, can reach
     * it, and so its selection and setup status survive recreation.
     */
    private static WatchPackageListAdapter adapter;

    private AccessoryData mAccessoryData;

    private UiDataAuthContents authContents;
    /**
     * Read from the intent with a default of 0. Value 0 keeps app types 0 and 3, and value 1 keeps
     * types 1 and 4.
     */
    private int watchPackageType;
    /**
     * Shared, static list backing the adapter. The adapter positions, findItemPosition and
     * onFailed all index into it.
     */
    private static ArrayList<VoWatchPackageListItem> packageItems;

    private Toast toast;

    /**
     * true if setup retry is allowed. It is disabled after a setup succeeds and
     * {@link #handler} enables it again after a delay.
     */
    private boolean setupRetryAllowed = true;
    private Handler handler;

    private FrameLayout loadingLayout;

    /** MediatorHub */
    private MediatorHub mMediator;

    /**
     * Holds only the most recent package tapped while an execute request is in flight; an earlier
     * queued tap is overwritten. It is sent once the REQUEST_EXECUTE result arrives.
     */
    private String pendingPackageName;
    /**
     * Set by a tap. Cleared by most REQUEST_EXECUTE results, by onApplied and on every onResume.
     */
    private boolean executing;

    private boolean restoredFromState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate()");
        WindowUtil.enableCutoutMode(getWindow());
        setContentView(R.layout.activity_watch_package_list);

        // State is restored only if there is a saved bundle and all three statics already exist.
        // Otherwise a new wizard is made here and a new adapter and item list are made further
        // down.
        restoredFromState = (savedInstanceState != null && setupWizard != null && adapter != null
                && packageItems != null);
        if (!restoredFromState){
            setupWizard = new WatchPackageSetupWizard(getApplicationContext(), this);
        } else {
            // Rebinding sends wizard callbacks to this instance instead of the destroyed one that
            // created the wizard.
            setupWizard.listener = this;
        }

        watchManager = new WatchManager(this);
        // Bound before loadPackageList and onResume, which send requests through it.
        watchManager.bind(this);

        // register mediator
        mMediator = MediatorHub.InstanceHolder.getInstance();
        mMediator.register(this);

        // Runs on the main looper. Any delivered message ends the no-retry window started in
        // onSuccess.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                setupRetryAllowed = true;
            }
        };

        loadingLayout = findViewById(R.id.fl_watch_package_status_loading);

        watchPackageType = getIntent().getIntExtra("WATCH_PACKAGE_TYPE", 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            String actionBarText = "";
            // Only types 0 and 3 get a title string; every other type gets a blank title.
            switch (watchPackageType) {
                case 0:
                case 3:
                    actionBarText = getString(R.string.settings_watch_face);
                    break;
                default:
                    break;
            }
            actionBar.setTitle(actionBarText);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.rcv_watch_package_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        TypedValue typedValue = new TypedValue();
        // If the theme attribute resolves to a resource id, that color is used for both
        // decorations; otherwise they use transparent.
        getTheme().resolveAttribute(R.attr.roundedCornerColor, typedValue, true);
        @ColorInt int sepColorInt = Color.TRANSPARENT;
        if (typedValue.resourceId > 0) {
            sepColorInt = getColor(typedValue.resourceId);
        }
        // Both objects get the same separator color. The second is built with the extra true
        // argument and also gets h(3), and RoundedDecoration receives them in that order.
        b itemDecoration = new b(WatchPackageListActivity.this);
        itemDecoration.c(3, sepColorInt);

        b lastItemDecoration = new b(WatchPackageListActivity.this, true);
        lastItemDecoration.c(3, sepColorInt);
        lastItemDecoration.h(3);
        recyclerView.addItemDecoration(new RoundedDecoration(itemDecoration, lastItemDecoration));

        // This call runs only on API 28 (P) and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            stubs.SemMethods.run(recyclerView, "seslSetLastRoundedCorner", true);
        }

        // On restore the existing adapter keeps its items and status, but its selectListener is
        // re-pointed at this instance.
        if (!restoredFromState) {
            adapter = new WatchPackageListAdapter(this);
        }
        adapter.selectListener = this;
        recyclerView.setAdapter(adapter);

        toast = new Toast(this);

        // This may call finish() and return early; onCreate carries on, and the null check below
        // covers a missing accessory.
        loadPackageList();

        // Clears the watch-content notification for this accessory's serial number if it is
        // showing.
        if (mAccessoryData != null && NotificationHelper2.isWatchContentNotificationShowing(this,
                AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState))) {
            NotificationHelper2.removeNotificationForWatchContent(this,
                    AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "initWatchPackageStatus()");
        // Sends one GET_APP_VERSION request per item. Each reply reaches onResult and then
        // updateVersionStatus, which sets the installed flags.
        for (VoWatchPackageListItem item : packageItems) {
            Bundle param = new Bundle();
            param.putString("WATCH_API_REQUEST_PARAM_PACKAGE_NAME", item.mPackageName);
            watchManager.sendRequest(WatchManager.WatchApi.GET_APP_VERSION, param);
        }

        // Each resume clears the in-flight flag and hides the loading view, so taps are accepted
        // again even if an earlier execute never answered.
        executing = false;
        loadingLayout.setVisibility(View.GONE);

        adapter.setItems(packageItems);
    }

    private void loadPackageList() {
        Logger.d(TAG, "initWatchPackageList()");
        // Finishes the activity if there is no activated accessory or its app list is null or
        // empty.
        mAccessoryData = ActivationPolicy.getActivatedAccessory2();
        if (mAccessoryData == null) {
            Logger.f(TAG, "Cannot find activated accessory");
            finish();
            return;
        }
        authContents = new UiDataAuthContents(this, AccessoryData.InternalState.getServiceId2(mAccessoryData.internalState), null,
                mLogUtil, new PreferenceStoreImpl());
        // Syncs locally before lockData is read, so the app list reflects the synced data.
        authContents.requestLocalSync();
        List<AppInfo> appList = authContents.lockData.getAppItems();
        if (appList == null || appList.size() <= 0 ) {
            Logger.f(TAG, "This accessory is not support watch");
            finish();
            return;
        }

        // The accessory and auth data are still refreshed, but the restored static list is kept
        // instead of being rebuilt.
        if (restoredFromState) {
            return;
        }
        // Example: with watchPackageType 0 and apps of types 0, 1 and 3, the list gets the first
        // and third apps, in their original order.
        packageItems = new ArrayList<>();
        for (AppInfo app : appList) {
            Logger.d(TAG, "Product name : " + app.installPath);
            if (watchPackageType == 0) {
                if (app.type == 0 || app.type == 3) {
                    VoWatchPackageListItem item = new VoWatchPackageListItem();
                    item.installPath = app.installPath;
                    item.mPackageName = app.mPackageName;
                    packageItems.add(item);
                }
            } else if (watchPackageType == 1) {
                if (app.type == 1 || app.type == 4) {
                    VoWatchPackageListItem item = new VoWatchPackageListItem();
                    item.installPath = app.installPath;
                    item.mPackageName = app.mPackageName;
                    packageItems.add(item);
                }
            } else {
                // Any other type returns on the first app, so the list stays empty.
                Logger.f(TAG, "Unknown Watch package type");
                return;
            }
        }
    }

    @Override
    public void onResult(WatchManager.WatchApi api, boolean result, Bundle resultData) {
        if (!result) {
            Logger.f(TAG, api.name() + " call failed");
        }

        switch (api) {
            case GET_APP_VERSION:
                // A failed version lookup for any one item finishes the whole activity.
                if (!result) {
                    Logger.f(TAG, "Cannot get watch package version");
                    finish();
                    return;
                }

                updateVersionStatus(resultData);
                break;
            case REQUEST_EXECUTE:
                if (!result) {
                    // The error code defaults to -1 if it is absent. Code 1000 shows a
                    // cannot-apply toast and finishes, 1001 starts a setup retry, and any other
                    // code just clears executing.
                    int errorCode = resultData.getInt("WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE", -1);
                    if (errorCode == 1000) {
                        String executedPackageName = resultData.getString("WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME", "");
                        String productName = findProductName(executedPackageName);
                        Logger.f(TAG, "Cannot execute [%s]", productName);
                        showToastOnUiThread(String.format(getString(R.string.settings_not_apply_watch_face_desc), productName));
                        finish();
                    } else if (errorCode == 1001) {
                        // Inside the 10 s window after a successful setup, this returns before the
                        // pending-name step below, so executing stays set until onApplied or
                        // onResume clears it.
                        if (!setupRetryAllowed) {
                            Logger.d(TAG, "Cannot setup watch package by whole layout");
                            return;
                        }
                        Logger.d(TAG, "Try to setup again watch package");
                        // Need to setup
                        String executedPackageName = resultData.getString("WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME");
                        // A bare item carrying only the package name is enough for the wizard to
                        // start setup. The true argument marks the retry path, unlike the false
                        // used by the download button.
                        VoWatchPackageListItem item = new VoWatchPackageListItem();
                        item.mPackageName = executedPackageName;
                        setupWizard.startSetup(item,
                                WatchPackageSetupWizard.SetupServiceType.SERVICE_ON, true);
                        // Becomes -1 when the package is not in the list; onFailed checks for -1
                        // before indexing.
                        adapter.selectedPosition = findItemPosition(executedPackageName);
                        adapter.setSetupStatus(WatchPackageListAdapter.WatchPackageSetupStatus.DOWNLOADING);

                        // Returns without sending the pending package; executing stays set until
                        // onApplied or onResume.
                        runOnUiThread(WatchPackageListActivity::notifyAdapterDownloading);
                        return;
                    } else {
                        executing = false;

                        // other fail
                        Logger.f(TAG, "API Call fail error code : " + errorCode);
                    }
                } else {
                    executing = false;
                    String executedPackageName = resultData.getString("WATCH_API_RESULT_PARAM_EXECUTED_PACKAGE_NAME", "");
                    String productName = findProductName(executedPackageName);
                    Logger.d(TAG, "[%s] executed", productName);
                    showToastOnUiThread(String.format(getString(R.string.settings_content_applied_to_your_watch), productName));
                }

                // After a success, or a failure other than 1001, a queued tap is sent directly and
                // then cleared.
                if (!Strings.isNullOrEmpty(pendingPackageName)) {
                    requestExecutePackage(pendingPackageName);
                    pendingPackageName = "";
                }
                break;
            default:
                break;
        }
    }

    private static void notifyAdapterDownloading() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Find product name by package name
     * If cannot be found, return missing data.
     * @return product name or missing data
     */
    private String findProductName(String packageName) {
        if (Strings.isNullOrEmpty(packageName)) {
            return MISSING_PRODUCT_NAME;
        }
        for (VoWatchPackageListItem item : packageItems) {
            if (item.mPackageName.equalsIgnoreCase(packageName)) {
                Logger.d(TAG, "Product name found");
                return item.installPath;
            }
        }
        Logger.e(TAG, "Product name not found");
        return MISSING_PRODUCT_NAME;
    }

    /**
     * Find item position by package name.
     * If cannot find, return -1
     * @return item position or -1
     */
    private int findItemPosition(String packageName) {
        if (Strings.isNullOrEmpty(packageName)) {
            return -1;
        }
        for (int i = 0; i < packageItems.size(); i++) {
            if (packageItems.get(i).mPackageName.equalsIgnoreCase(packageName)) {
                Logger.d(TAG, "Item position found");
                return i;
            }
        }
        Logger.e(TAG, "Watch list item position not found");
        return -1;
    }

    private void updateVersionStatus(Bundle resultData) {
        if (resultData == null) {
            Logger.e(TAG, "Cannot change status because status information is empty");
            return;
        }
        // Missing keys become empty strings. A reply with no package name matches no item.
        String packageName = resultData.getString("WATCH_API_RESULT_PARAM_APP_VERSION_PACKAGE_NAME", "");
        String versionName = resultData.getString("WATCH_API_RESULT_PARAM_APP_VERSION", "");

        for (VoWatchPackageListItem item : packageItems) {
            if (item.mPackageName.equalsIgnoreCase(packageName)) {
                // An empty or missing version means not installed. Every item with a matching name
                // is updated, not only the first.
                if (Strings.isNullOrEmpty(versionName)) {
                    Logger.d(TAG, item.installPath + " is not installed");
                    item.installed = false;
                } else {
                    Logger.d(TAG, item.installPath + " is installed");
                    item.installed = true;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void showToastOnUiThread(String message) {
        // Posts the toast creation to the UI thread, so callbacks running off the main thread can
        // call this.
        toast.cancel();
        runOnUiThread(() -> makeToast(message));
    }

    private void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDownloadRequested(VoWatchPackageListItem item) {
        Logger.d(TAG, "onWatchPackageDownloadButtonClicked() : " + (Strings.isNullOrEmpty(item.installPath) ? "" : item.installPath));
        // Acts as a toggle. From NONE it marks the item DOWNLOADING and starts setup; from
        // DOWNLOADING it cancels. Any other status, such as INSTALLING, is only logged.
        switch (adapter.setupStatus) {
            case NONE:
                adapter.setSetupStatus(WatchPackageListAdapter.WatchPackageSetupStatus.DOWNLOADING);
                setupWizard.startSetup(item, WatchPackageSetupWizard.SetupServiceType.SERVICE_ON, false);
                break;
            case DOWNLOADING:
                setupWizard.cancelDownload();
                break;
            default:
                Logger.f(TAG, "Wrong download button state : " + adapter.setupStatus);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemSelected(VoWatchPackageListItem item) {
        Logger.d(TAG, "onWatchPackageWholeLayoutClicked() : " + (Strings.isNullOrEmpty(item.installPath) ? "" : item.installPath));
        // Only one execute runs at a time; a tap made meanwhile is queued in pendingPackageName.
        if (executing) {
            pendingPackageName = item.mPackageName;
            return;
        }
        executing = true;
        requestExecutePackage(item.mPackageName);
    }

    private void requestExecutePackage(String packageName) {
        Logger.d(TAG, "requestExecuteWatchPackage() : " + StringUtil.firstHalf(packageName));
        Bundle param = new Bundle();
        param.putString("WATCH_API_REQUEST_PARAM_PACKAGE_NAME", packageName);
        watchManager.sendRequest(WatchManager.WatchApi.REQUEST_EXECUTE, param);
    }

    @Override
    public final void onFailed(String reason) {
        Logger.f(TAG, "onSetupFailed : " + reason);
        // When the watch disconnects, it shows a toast with the selected item's installPath (blank
        // if nothing is selected) and finishes. With no network it only shows a toast. Every
        // failure resets the status to NONE.
        if (reason.equals("WATCH_API_RESULT_FAIL_REASON_WATCH_IS_DISCONNECTED")) {
            showToastOnUiThread(adapter.selectedPosition == -1 ?
                    String.format(getString(R.string.settings_not_apply_watch_face_desc), "") :
                    String.format(getString(R.string.settings_not_apply_watch_face_desc), packageItems.get(adapter.selectedPosition).installPath));
            finish();
        } else if (reason.equals("WATCH_API_RESULT_FAIL_REASON_NO_NETWORK")) {
            showToastOnUiThread(getString(R.string.no_network_connection_found));
        }
        adapter.setSetupStatus(WatchPackageListAdapter.WatchPackageSetupStatus.NONE);
        runOnUiThread(WatchPackageListActivity::notifyAdapterSetupFailed);
    }

    private static void notifyAdapterSetupFailed() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSuccess(AppInfo item) {
        Logger.d(TAG, "[%s] setup Success", item.installPath);
        // Removing the earlier message first restarts the window. For example, successes at 0 s
        // and 4 s allow retries again at 14 s, not 10 s.
        setupRetryAllowed = false;
        handler.removeMessages(MESSAGE_DISABLE_SETUP_RETRY);
        handler.sendEmptyMessageDelayed(MESSAGE_DISABLE_SETUP_RETRY, RETRY_INTERVAL_MSEC);
        adapter.setSetupStatus(WatchPackageListAdapter.WatchPackageSetupStatus.NONE);
        // Marks every matching item installed, then re-sets the list so the adapter redraws it.
        for (VoWatchPackageListItem packageItem : packageItems) {
            if (packageItem.mPackageName.equalsIgnoreCase(item.mPackageName)) {
                packageItem.installed = true;
            }
        }
        runOnUiThread(WatchPackageListActivity::refreshPackageList);
    }

    private static void refreshPackageList() {
        adapter.setItems(packageItems);
    }

    @Override
    public final void onDownloaded(AppInfo item) {
        Logger.d(TAG, "[%s] is downloaded", item.installPath);
        // The download has finished, so the shared status moves to INSTALLING until onInstalled or
        // onSuccess resets it.
        adapter.setSetupStatus(WatchPackageListAdapter.WatchPackageSetupStatus.INSTALLING);
        runOnUiThread(WatchPackageListActivity::notifyAdapterInstalling);
    }

    private static void notifyAdapterInstalling() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInstalled(AppInfo item) {
        Logger.d(TAG, "[%s] is installed", item.installPath);
        adapter.setSetupStatus(WatchPackageListAdapter.WatchPackageSetupStatus.NONE);
        runOnUiThread(WatchPackageListActivity::notifyAdapterInstalled);
    }

    private static void notifyAdapterInstalled() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onApplied(AppInfo item) {
        Logger.d(TAG, "[%s] is applied", item.installPath);
        // Applying ends the in-flight execute, so the next tap is sent right away.
        executing = false;
        adapter.setSetupStatus(WatchPackageListAdapter.WatchPackageSetupStatus.NONE);
        runOnUiThread(WatchPackageListActivity::notifyAdapterApplied);
    }

    private static void notifyAdapterApplied() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onWatchDisconnected(String nodeId, String name) {
        Logger.d(TAG, "Watch disconnected");
        // The list depends on the connected watch, so the activity closes when it disconnects.
        finish();
    }

    @Override
    public final void onWatchConnected(String nodeId, String name) {
        // Do nothing
    }

    @Override
    public void onServiceRemoved(Object data) {
        Logger.d(TAG, "onServiceRemoved()");
        // Closes the screen when the mediator reports that the service was removed.
        finish();
    }

    @Override
    public final void onWatchFaceApplied(String nodeId, String name) {
        // Do nothing
    }

    @Override
    public final void onWatchFaceInstalled(String nodeId, String name) {
        // Do nothing
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        // Disconnects the manager and unregisters from the mediator. The static wizard, adapter
        // and list stay in place for a later restore.
        if (watchManager != null) {
            watchManager.disconnect();
        }

        // unregister mediator
        if (mMediator != null) {
            mMediator.unregister(this);
            mMediator = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSetupWizardDestroyed() {
        // do nothing
    }

    @Override
    public void onContentUpdateCompleted(boolean result) {
        // Do nothing
    }

    @Override
    public void onNewInstallRequested(Object item) {
        // Do nothing
    }

    @Override
    public Object getSetupOngoingData() {
        // do nothing
        return null;
    }

    @Override
    public boolean isSetupOngoing() {
        // Always reports to the mediator that no setup is running, even while the wizard is
        // downloading or installing.
        return false;
    }
}
