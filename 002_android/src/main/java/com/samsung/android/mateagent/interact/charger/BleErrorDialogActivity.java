/*
 * Shows one alert dialog saying Bluetooth background activity is blocked, and offers to open this
 * app's system details settings. onCreate builds and shows the dialog. Every way the dialog
 * closes, whether by either button or by back, fires the dismiss listener, which finishes the
 * activity with no transition animation. onDestroy dismisses any dialog that is still attached.
 */
package com.samsung.android.mateagent.interact.charger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.matecommon.library.util.Logger2;

public class BleErrorDialogActivity extends Activity {
    private static final String TAG = "BleErrorDialogActivity";

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ble_cannot_start_friends, AppNameUtil.getAppName(this)));
        builder.setMessage(getString(R.string.ble_background_activity_block_desc));
        builder.setPositiveButton(getString(R.string.ble_background_activity_block_ok_button_desc), this::openAppSettings);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setOnDismissListener(this::onDialogDismissed);
        dialog = builder.create();
        // The user must pick a button or press back, because a touch outside the dialog does not
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        Logger2.info(TAG, "finish");
        // Passing 0, 0 removes the exit animation, so the activity disappears together with its
        // dialog.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger2.info(TAG, "onDestroy");

        // Dismissing here keeps the dialog window from outliving the activity when the activity is
        // destroyed some other way. Clearing the field makes a second pass do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * Opens the system App info page for this package. AlertDialog dismisses itself after the
     * click, so the dismiss listener still finishes this activity.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
