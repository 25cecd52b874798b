/*
 * Base screen for viewer content. On creation it records itself as the current viewer activity,
 * copies the service details from the launching intent into the shared ContentsServiceInfo
 * singleton, and closes if that fails. While it is alive, accessory events from an FsManager and
 * ItemListHolder events from the bus can end the screen through abort. mPresenter, when set, gets
 * the resume and destroy callbacks and calls the dialog helpers here about mobile data, storage
 * and timeouts. The static current and previous references let isActive tell whether this instance
 * is the newest viewer, and that check gates the retry popups.
 */
package com.samsung.android.mateagent.viewer.presentation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.bus.BusManager;
import com.samsung.android.mateagent.model.ItemListHolder;
import com.samsung.android.mateagent.viewer.support.ItemTypeUtils;
import com.samsung.android.mateagent.viewer.support.ViewerUtils;
import com.samsung.android.mateagent.viewer.data.ContentsServiceInfo;
import com.samsung.android.mateagent.viewer.presentation.ViewerDialogHost.DIALOG_TYPE;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContentActivity extends AppCompatActivity
        implements FsListener<FsAccessory> {

    private static final String TAG = "BaseContentActivity";
    private Logger mLogUtil;
    protected BaseContentPresenter mPresenter;
    /**
     * Static pair holding the last two created viewer activities. onCreate shifts current into
     * previous, onDestroy reverses that, and isActive compares against current. Only two are kept,
     * so opening a third viewer overwrites the oldest reference.
     */
    private static Activity sPrevActivity;
    private static Activity sCurrentActivity;
    private static final String SMART_MANAGER_ACTION_STORAGE = "com.samsung.android.sm.ACTION_STORAGE";

    protected ViewerDialogHost mViewerDialogHost;
    private FsManager mFsMgr;

    /**
     * Makes repeated onStart calls register with BusManager only once; onDestroy unregisters when
     * it is set.
     */
    private boolean mIsFrsBusSubscribed;
    /**
     * True from onResume until onPause; abort and the presenter's no-network handling check it
     * before showing a dialog or toast.
     */
    private boolean mIsActivityVisible;
    /**
     * Stops a second permission-denied dialog from stacking; it is set when the dialog is shown
     * and cleared by the listener passed with it.
     */
    private boolean mCustomPermissionDialogShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLogUtil = new Logger();
        Logger.d(TAG, "onCreate()");

        // current activity update
        sPrevActivity = sCurrentActivity;
        // Example: opening viewer A and then B leaves previous=A and current=B, so B counts as
        // active and A does not.
        sCurrentActivity = this;

        // check activity info.
        int svcType = getIntent().getIntExtra("svcType", -1);
        int svcId = MateDataBundles.readIntExtra("svcId", getIntent());
        String serialNo = getIntent().getStringExtra("serialNo");
        String svcName = getIntent().getStringExtra("svcName");
        // All four extras go into the process-wide singleton, and later code here and in the
        // presenter reads the service id, serial number and resource id from it. On a failed init
        // the return skips the accessory and dialog setup, leaving mFsMgr and mViewerDialogHost
        // null; onDestroy null-checks both.
        boolean initialized = ContentsServiceInfo.getInstance().init(svcType, svcId, serialNo, svcName, getApplicationContext());
        if (!initialized) {
            ToastUtil.showToast(this, getString(R.string.viewer_can_not_access_abnormal_desc));
            finishAndRemoveTask();
            return;
        }

        // init accessory listener
        mFsMgr = FsManager.create(getApplicationContext(), 2, null, this);

        mViewerDialogHost = new ViewerDialogHost(this);

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.d(TAG, "onStart()");
        if (mPresenter != null) {
            Logger.b(BaseContentPresenter.TAG, "onActivityStarted");
        }

        if (!mIsFrsBusSubscribed) {
            BusManager.register(this);
            mIsFrsBusSubscribed = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d(TAG, "onResume()");
        mIsActivityVisible = true;

        // The presenter decides through isReadyToResume whether it can take the callback; on its
        // first resume onActivityResumed2 only clears the notification group.
        if (mPresenter != null && mPresenter.isReadyToResume()) {
            mPresenter.onActivityResumed2();
        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause()");
        mIsActivityVisible = false;

        if (mPresenter != null) {
            Logger.b(BaseContentPresenter.TAG, "onActivityPaused");
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop()");

        if (mPresenter != null) {
            Logger.b(BaseContentPresenter.TAG, "onActivityStopped");
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");

        // current activity update
        if (sPrevActivity == this) {
            // If this is the older of the pair, only its slot is cleared. If it is the current
            // one, the previous activity becomes current again. Example: with A then B open,
            // destroying B leaves current=A and previous=null, so A is active again.
            sPrevActivity = null;
        } else if (sCurrentActivity == this) {
            sCurrentActivity = sPrevActivity;
            sPrevActivity = null;
        }

        if (mPresenter != null) {
            // Detaches the presenter's download service connection before the FsManager is closed
            // and the bus listener is removed.
            mPresenter.onActivityDestroyed2();
        }

        if (mFsMgr != null) {
            mFsMgr.close();
            mFsMgr = null;
        }

        if (mIsFrsBusSubscribed) {
            BusManager.unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onError(int errorCode) {
        Logger.e(TAG, "onError " + errorCode);
        abort(false, true);
    }

    @Override
    public void onInitialized(List<FsAccessory> accessoryList) {
        Logger.d(TAG, "onInitialized " + accessoryList.size());

        // mFsMgr is null after onDestroy or after an early return in onCreate. Service types that
        // MateData.isType3To5 accepts skip the accessory check entirely.
        if (mFsMgr == null || MateData.isType3To5(ContentsServiceInfo.getInstance().mServiceType)) {
            Logger.d(TAG, "onInitialized ignored");
            return;
        }

        try {
            FsAccessory fsAccessory = mFsMgr.getAccessory(ContentsServiceInfo.getInstance().mServiceId,
                    ContentsServiceInfo.getInstance().serialNo);
            // The viewer stays open only for a set up, unexpired and connected accessory matching
            // the stored service id and serial number.
            if (fsAccessory == null || !fsAccessory.isSetup() || fsAccessory.isExpired() || !fsAccessory.isConnected()) {
                Logger.d(TAG, "onAccessoryInitCompleted() abnormal access");
                abort(false, true);
            }
        } catch (FslException e) {
            // An FslException from the lookup or the state queries is only logged, so the viewer
            // stays open.
            Logger.e(TAG, e.toString());
        }
    }

    @Override
    public void onAccessoryStateChanged(FsAccessory fsAccessory, int expEventType) {
        Logger.e(TAG, "onAccessoryStateChanged");
        try {
            // Any reported accessory that is not connected ends the viewer without a toast;
            // expEventType is not examined.
            if (!fsAccessory.isConnected()) {
                abort(false, false);
            }
        } catch (FslException fe) {
            Logger.e(TAG, fe.toString());
        }
    }

    /**
     * TRAMPOLINE runs the handler on the posting thread.
     */
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onReceiveStatus(ItemListHolder testItemListHolder) {
        if (testItemListHolder != null) {
            boolean enabledTest = testItemListHolder.enabled;
            ArrayList<String> testItemTag = testItemListHolder.tags;
            ArrayList<String> testItemAlias = testItemListHolder.aliases;
            ArrayList<Integer> testItemValue = testItemListHolder.codes;
            Logger.d(TAG, "onReceiveStatus = " + enabledTest + testItemTag + testItemAlias + testItemValue);

            // Both lists must be non-null. The viewer closes silently only when the stored serial
            // number is among the tags and the stored resource id is among the aliases; enabled
            // and codes are only logged.
            if (testItemTag != null && testItemAlias != null) {
                if (testItemTag.contains(ContentsServiceInfo.getInstance().serialNo) &&
                        testItemAlias.contains(ContentsServiceInfo.getInstance().mResourceId)) {
                    abort(false, false);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.d(TAG, "onRequestPermissionsResult requestCode : " + requestCode);

        List<String> neverAskPermissions = new ArrayList<>();
        switch (requestCode) {
            case 0:
                // The loop is bounded by both array lengths. A permission counts as never-ask when
                // it was denied and the system no longer offers a rationale for it.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED &&
                            !shouldShowRequestPermissionRationale(permissions[i])) {
                        Logger.d(TAG, "onRequestPermissionsResult neverAskPermissions : " + permissions[i]);
                        neverAskPermissions.add(permissions[i]);
                    }
                }
                if (neverAskPermissions.size() > 0 && !mCustomPermissionDialogShowing) {
                    ViewerUtils.getInstance().permissionUtil.showPermissionDeniedDialog(this, neverAskPermissions,
                            (dialog) -> mCustomPermissionDialogShowing = false);
                    mCustomPermissionDialogShowing = true;
                }
                break;
        }
    }

    /**
     * Ends the viewer with at most one notice. When isOpenDialogAndAbort is set and the screen is
     * visible, it shows the ABNORMAL_ACCESS_ERROR dialog and returns without finishing; when the
     * screen is hidden it falls back to the toast. Otherwise isOpenToastAndAbort chooses between
     * the toast and a silent finish.
     */
    public void abort(boolean isOpenDialogAndAbort, boolean isOpenToastAndAbort) {
        Logger.d(TAG, "abort - showDialog: " + isOpenDialogAndAbort +
                " showToast: " + isOpenToastAndAbort);

        if (isOpenDialogAndAbort) {
            if (mIsActivityVisible && mViewerDialogHost != null) {
                mViewerDialogHost.createDialog(DIALOG_TYPE.ABNORMAL_ACCESS_ERROR).show();
                return;
            } else {
                ToastUtil.showToast(this, getString(R.string.viewer_can_not_access_abnormal_desc));
            }
        } else if (isOpenToastAndAbort) {
            ToastUtil.showToast(this, getString(R.string.viewer_can_not_access_abnormal_desc));
        }

        finishAndRemoveTask();
    }

    /**
     * Message id 22 maps to the no-network string; any other id shows nothing.
     */
    public void showToastMessage(int messageId) {
        switch (messageId) {
            case 22:
                ToastUtil.showToast(this, getString(R.string.no_network_connection_found));
                break;
        }
    }

    /**
     * useRetryDialog picks the resuming variant. The item id is attached to the dialog so
     * hideDownloadAlertPopup can dismiss it by id. No visibility or isActive check is made here.
     */
    public void showMobileDataUsePopup(OnClickListener onContinueAcceptedListener,
                                       OnClickListener onContinueDeclinedListener,
                                       long itemId,
                                       boolean useRetryDialog) {
        Logger.d(TAG, "showMobileDataUsePopup");
        mViewerDialogHost.createDialogWithId(
                useRetryDialog
                        ? DIALOG_TYPE.MOBILE_NETWORK_RESUMING_WARNING
                        : DIALOG_TYPE.MOBILE_NETWORK_WARNING,
                onContinueAcceptedListener, onContinueDeclinedListener, itemId).show();
    }

    public void showInsufficientStoragePopup(int itemType) {
        // Item type 1, or any type ItemTypeUtils.isMode2 accepts, gets the dialog whose positive
        // button launches the storage action and whose negative button does nothing. All other
        // types get the plain dialog.
        boolean secureItem = itemType == 1
                || ItemTypeUtils.isMode2(itemType);
        if (secureItem) {
            mViewerDialogHost.createDialogWithListeners(
                    DIALOG_TYPE.INSUFFICIENT_STORAGE_SECURE_CONTENT,
                    (dialog, which) -> launchSmartManagerStorage(),
                    (dialog, which) -> {
                    }).show();
        } else {
            mViewerDialogHost.createDialog(
                    DIALOG_TYPE.INSUFFICIENT_STORAGE_UNSECURE_CONTENT).show();
        }
    }

    /**
     * Shown only by the current viewer. The positive button retries the download by id and the
     * negative button cancels it, both through the presenter.
     */
    public void showRetryableInsufficientStoragePopup(long itemId) {
        if (isActive()) {
            mViewerDialogHost.createDialogWithId(DIALOG_TYPE.INSUFFICIENT_STORAGE_UNSECURE_CONTENT,
                    (dialog, which) -> mPresenter.retryDownload(itemId),
                    (dialog, which) -> mPresenter.cancelDownload(itemId),
                    itemId).show();
        }
    }

    public void showRetryableDownloadTimedOutPopup(long itemId) {
        if (isActive()) {
            mViewerDialogHost.createDialogWithId(DIALOG_TYPE.DOWNLOAD_TIMED_OUT,
                    (dialog, which) -> mPresenter.retryDownload(itemId),
                    (dialog, which) -> mPresenter.cancelDownload(itemId),
                    itemId).show();
        }
    }

    /**
     * Dismisses every id-tagged dialog for the item, covering each of the four types the methods
     * above create with an id.
     */
    public void hideDownloadAlertPopup(long itemId) {
        if (isActive()) {
            mViewerDialogHost.dismissDialog(DIALOG_TYPE.DOWNLOAD_TIMED_OUT, itemId);
            mViewerDialogHost.dismissDialog(DIALOG_TYPE.MOBILE_NETWORK_WARNING, itemId);
            mViewerDialogHost.dismissDialog(DIALOG_TYPE.MOBILE_NETWORK_RESUMING_WARNING, itemId);
            mViewerDialogHost.dismissDialog(DIALOG_TYPE.INSUFFICIENT_STORAGE_UNSECURE_CONTENT, itemId);
        }
    }

    private void launchSmartManagerStorage() {
        Intent intent = new Intent(SMART_MANAGER_ACTION_STORAGE);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, e.toString());
        }
    }

    public boolean isActive() {
        // Compares identity with the static current reference, so this returns false after a newer
        // viewer opens, until that viewer is destroyed.
        return sCurrentActivity == this;
    }

    public boolean isActivityVisible() {
        return mIsActivityVisible;
    }
}
