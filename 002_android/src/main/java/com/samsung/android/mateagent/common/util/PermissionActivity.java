/*
 * Short-lived activity that asks for runtime permissions on behalf of one accessory and hands its
 * data back once they are granted. createIntent packs the permission list and accessory data into
 * the intent and stores the result callback in a static field. onCreate requests whatever is
 * missing and opens an FsManager with this activity as listener. The manager's callbacks close the
 * activity when the accessory is not set up, expired, detached or reports state 2.
 * onRequestPermissionsResult finishes it after the system dialog.
 */
package com.samsung.android.mateagent.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.beans.AccessoryData.InternalState;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PermissionActivity extends Activity implements FsListener {
    private AccessoryData mAccessoryData;
    private FsManager mFsMgr;
    private FsAccessory accessory;
    private boolean mCustomPermissionDialogShowing;
    private ArrayList<String>     requestedPermissions;

    /**
     * The field is static, so it survives the launch, and each createIntent call replaces it, so
     * only the latest caller receives the result.
     */
    private static Consumer<AccessoryData> resultCallback;

    @Override
    public void onAccessoryStateChanged(Object o, int state) {
        FsAccessory fsAccessory = (FsAccessory)o;

        Logger2.logInfoNoFile("PermissionActivity", "onAccessoryStateChanged " + state);
        try {
            // Only the accessory this activity was opened for matters; state changes for other
            // serials are ignored.
            if (InternalState.getSerialNumber2(mAccessoryData.internalState).equals(fsAccessory.getSerialNumber())
                    && (state == 2)) {
                finish();
            }
        } catch (FslException e) {
            Logger2.logErrorNoFile("PermissionActivity", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestedPermissions = getIntent().getStringArrayListExtra("requestedPermissions");
        Bundle bundle = getIntent().getBundleExtra("accessoryDataBundle");
        if (bundle != null) {
            // The bundle's class loader must know AccessoryData before getParcelable can unmarshal
            // it.
            bundle.setClassLoader(AccessoryData.class.getClassLoader());
            mAccessoryData = bundle.getParcelable("accessoryData");
        } else {
            Logger2.logErrorNoFile("PermissionActivity", "Getting bundle has failed");
            // Without the bundle the activity returns here, so it neither requests permissions nor
            // creates the manager, and onDestroy's null check allows for that.
            return;
        }

        if (requestedPermissions != null) {
            Logger2.logVerbose("PermissionActivity", "requested permission list includes " + requestedPermissions.toString());
            String[] tmpPermissions = new String[requestedPermissions.size()];
            requestedPermissions.toArray(tmpPermissions);
            if (!PermissionUtil.hasPermissions(this, tmpPermissions)) {
                // Request code 0 is the value onRequestPermissionsResult checks before invoking
                // the callback.
                androidx.core.app.ActivityCompat.requestPermissions(this, tmpPermissions, 0);
            } else {
                Logger2.logVerbose("PermissionActivity", "all permissions are granted");
                finish();
            }
        } else {
            Logger2.logVerbose("PermissionActivity", "no permissions for checkPermission");
            finish();
        }

        // finish above does not end onCreate, so the manager is created even when the activity is
        // already finishing, and onDestroy closes it.
        mFsMgr = FsManager.create(getApplicationContext(), 2, null, this);
        boolean retVal = (mFsMgr!= null);
        if (!retVal) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger2.logVerbose("PermissionActivity", "onDestroy()");
        if (mFsMgr != null) {
            mFsMgr.close();
            mFsMgr = null;
            accessory = null;
        }
    }

    public static Intent createIntent(Context context, ArrayList<String> reqPermission, AccessoryData accessoryData, Consumer<AccessoryData> callback) {
        Intent intent = new Intent();
        intent.setClass(context, PermissionActivity.class);
        intent.putExtra("requestedPermissions", reqPermission);

        Bundle data = new Bundle();
        data.putParcelable("accessoryData", accessoryData);
        data.setClassLoader(AccessoryData.class.getClassLoader());
        intent.putExtra("accessoryDataBundle", data);
        // SINGLE_TOP with CLEAR_TOP reuses a running instance instead of stacking a second one. A
        // reused instance receives the intent through onNewIntent, not onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        resultCallback = callback;
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermissions = new ArrayList<>();
        // The index check covers an empty grantResults array, which the system returns when the
        // request is interrupted.
        for (int i = 0; i < permissions.length; i = i + 1) {
            if (i < grantResults.length) {
                // A denial with no rationale to show means the system will not ask again, so only
                // these permissions go to the settings dialog.
                if ( (grantResults[i] != PackageManager.PERMISSION_GRANTED) && !shouldShowRequestPermissionRationale(permissions[i])) {
                    deniedPermissions.add(permissions[i]);
                }
            }
        }

        if (deniedPermissions.size() > 0) {
            // The flag stops a second result from opening another settings dialog. The dialog's
            // callback clears it and finishes the activity.
            if (!mCustomPermissionDialogShowing) {
                PermissionUtil.showPermissionSettingsDialog(this, deniedPermissions, dialog -> {
                    mCustomPermissionDialogShowing = false;
                    finish();
                });
                mCustomPermissionDialogShowing = true;
            } else {
                finish();
            }
        } else {
            finish();
        }

        // finish only schedules teardown, so this check still runs. The callback fires only for
        // request code 0 when every requested permission is now held.
        if (PermissionUtil.hasPermissions(this, permissions)) {
            if (requestCode == 0) {
                if (resultCallback != null) {
                    resultCallback.accept(mAccessoryData);
                }
            }
        }
    }

    @Override
    public void onInitialized(List list) {
        if (mFsMgr == null) {
            Logger2.logVerbose("PermissionActivity", "onInitialized mFsMgr null");
            return;
        }

        if (mAccessoryData == null) {
            Logger2.logVerbose("PermissionActivity", "onInitialized mAccessoryData null");
            return;
        }

        Logger2.logVerbose("PermissionActivity", "onInitialized mAccessoryData getServiceId : %d getSerialNumber : %s",
                InternalState.getServiceId2(mAccessoryData.internalState),
                InternalState.getSerialNumber2(mAccessoryData.internalState));
        // Looks up the accessory by the service id and serial number carried in the accessory
        // data.
        accessory = mFsMgr.getAccessory(InternalState.getServiceId2(mAccessoryData.internalState),
                InternalState.getSerialNumber2(mAccessoryData.internalState));
        if (accessory != null) {
            try {
                // The checks run in order and the first failing one closes the activity. An
                // accessory that is not found leaves the activity open.
                if (!accessory.isSetup()) {
                    Logger2.logVerbose("PermissionActivity", "onInitialized SetupWizard is not completed");
                    finish();
                } else if (accessory.isExpired()) {
                    Logger2.logVerbose("PermissionActivity","accessory expired");
                    finish();
                } else if (!accessory.isAttached()) {
                    Logger2.logVerbose("PermissionActivity","accessory detached");
                    finish();
                }
            } catch (FslException e) {
                // Query errors are only logged, and the activity stays open.
                Logger2.logErrorNoFile("PermissionActivity", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onError(int error) {
        Logger2.logWarnNoFile("PermissionActivity", "onError " + error);
    }
}
