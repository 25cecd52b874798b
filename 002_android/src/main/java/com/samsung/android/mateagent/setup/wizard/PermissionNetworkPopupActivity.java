package com.samsung.android.mateagent.setup.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Asks before setup whether the agent may use the network (SetupTrigger opens it where network
 * use needs consent and it was not asked yet; extra KEY_ACCESSORY_DATA). Allowing records the
 * answer and starts the setup again without this check; denying ends the waiting event task.
 */
public class PermissionNetworkPopupActivity extends AppCompatActivity {
    private static final String TAG = "PermissionNetworkPopupActivity";

    private AlertDialog alertDialog;
    private AccessoryData accessoryData;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        accessoryData = getIntent().getParcelableExtra("KEY_ACCESSORY_DATA");
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.setupwizard_network_permission_dlg_title)
                .setMessage(getString(R.string.setupwizard_network_permission_dlg_msg, AppNameUtil.getAppName(this)))
                .setPositiveButton(R.string.setupwizard_network_permission_allow, this::onAllowed)
                .setNegativeButton(R.string.setupwizard_network_permission_deny, this::onDenied)
                .create();
        alertDialog.show();
    }

    private void onAllowed(final DialogInterface dialogInterface, final int which) {
        MatePreference.getInstance().putBoolean("key_ask_permission_of_network_use", true);
        if (accessoryData != null) {
            SetupTrigger.getInstance().launchSetup(getApplicationContext(), accessoryData, false);
        } else {
            EventManager.getInstance().completeTask(true);
        }
        finish();
    }

    private void onDenied(final DialogInterface dialogInterface, final int which) {
        EventManager.getInstance().completeTask(true);
        finish();
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy");
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }
}
