/*
 * Shows one error dialog for a failed HTTP call and ends itself once the dialog is gone. The
 * launcher passes an error code and an optional AccessoryData as extras. onCreate maps the code to
 * errorType, builds an AlertDialog for that type, and adds the code to the message for codes 600
 * to 633. Every dialog's dismiss listener calls finish(), and onStop also finishes, so the
 * activity does not outlive its dialog. The only extra action is on the Wi-Fi dialog, whose
 * Settings button opens SettingActivity, and on the expired-service dialog, whose checkbox can add
 * the accessory to a blocked list.
 */
package com.samsung.android.mateagent.common.http;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AccessoryUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.WindowUtil;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.SettingActivity;
import com.samsung.android.matecommon.library.util.Logger2;

public class HttpErrorPopupActivity extends AppCompatActivity
        implements DialogInterface.OnClickListener {
    private static final String TAG = "HttpErrorPopupActivity";

    private AlertDialog dialog = null;
    private AccessoryData mAccessoryData = null;
    /**
     * Stays -1 until onCreate maps the error code. onClick reads it later to decide whether to
     * open settings.
     */
    private int errorType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtil.applyLockScreenFlags(this, getWindow());
        WindowUtil.applyOverlayFlags(getWindow());

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } catch (IllegalStateException e) {
            // ignored, the current orientation is kept
        }

        Intent intent = getIntent();

        // A missing extra gives -1, which reaches the default branch and shows the server-error
        // dialog.
        int errorCode = intent.getIntExtra("KEY_ERROR_CODE", -1);

        // This is null when the launcher got no AccessoryData. appendErrorCode then leaves
        // messages unchanged.
        mAccessoryData = (AccessoryData) intent.getParcelableExtra("KEY_ACCESSORY_DATA");

        // map the error code to the type of dialog
        switch (errorCode) {
            case 0:
            case 1:
            case 2:
            case 3:
                errorType = 0; // network unstable
                break;
            case 4:
                errorType = 1; // wifi unavailable
                break;
            case 623:
            case 630:
                errorType = 22; // service expired
                break;
            case 650:
                errorType = 11; // service unavailable
                break;
            case 703:
                errorType = 12; // not enough memory
                break;
            case 707:
                // Type 16 has no case in the dialog switch below, so code 707 leaves dialog null
                // and onCreate returns before anything is shown.
                errorType = 16; // no dialog
                break;
            case 652:
            case 653:
                errorType = 20; // accessory not supported
                break;
            default:
                errorType = 3; // server error
                break;
        }

        // create the default dialog which fits to the type of error
        switch (errorType) {
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getErrorMessage(R.string.setupwizard_connect_to_network_msg, errorCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(dia -> onNetworkErrorDismissed(dia))
                        .create();
                break;
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getErrorMessage(R.string.setupwizard_wifi_not_available_dlg_msg, errorCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.settings, this)
                        .setOnDismissListener(dia -> onWifiUnavailableDismissed(dia))
                        .create();
                break;
            case 3:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getErrorMessage(R.string.settings_content_download_server_error_desc, errorCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(dia -> onServerErrorDismissed(dia))
                        .create();
                break;
            case 20:
                String message;
                // Code 652 or 653 picks the tablet or the phone wording from DeviceInfo2.
                if (DeviceInfo2.isTablet()) {
                    message = getErrorMessage(R.string.setupwizard_accessory_is_not_supported_by_tablet_dig_msg, errorCode);
                } else {
                    message = getErrorMessage(R.string.setupwizard_accessory_is_not_supported_by_phone_dig_msg, errorCode);
                }

                dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(R.string.setupwizard_failure_to_register_dlg_title)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(dia -> onNotSupportedDismissed(dia))
                        .create();
                break;
            case 12:
                message = getErrorMessage(R.string.setupwizard_not_enough_internal_memory_dlg_msg, errorCode);
                dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(dia -> onNotEnoughMemoryDismissed(dia))
                        .create();
                break;
            case 11:
                message = getErrorMessage(R.string.the_service_is_not_available_try_again_later, errorCode);
                dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(dia -> onServiceUnavailableDismissed(dia))
                        .create();
                break;
            case 22:
                message = getErrorMessage(R.string.setupwizard_expired_no_content_description, errorCode);
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated layout holds the checkbox that onExpiredCheckboxConfirmed later
                // finds by R.id.checkbox.
                View checkBoxView = inflater.inflate(R.layout.layout_dialog_with_checkbox, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, (dia, which) -> onExpiredCheckboxConfirmed(dia, which))
                        .setOnDismissListener(dia -> onExpiredDismissed(dia));
                dialog = builder.setView(checkBoxView).create();
                break;
            default:
                dialog = null;
                break;
        }

        // When no dialog was built, the method returns without calling finish().
        if(dialog == null) {
            Logger2.logVerbose(TAG, "Dialog is null. so, can't show dialog");
            return;
        }

        // A tap outside no longer closes the dialog. The back key can still cancel it, and a
        // cancel also reaches the dismiss listener and finish().
        dialog.setCanceledOnTouchOutside(false);

        // if service id was expired, finish without dialog display
        if (getIntent().getIntExtra("KEY_ERROR_CODE", -1) == 630) {

            if(AccessoryUtil.isAlreadyBlocked(AccessoryData
                    .InternalState.getServiceId2(mAccessoryData.internalState))) {
                Logger2.logVerbose(TAG, "This service id is exists in expired accessory list");
                finish();
                return;
            }
        }

        dialog.show();
    }

    /**
     * Loads the string resource and passes it through appendErrorCode, so every dialog message
     * gets the same code suffix.
     */
    private String getErrorMessage(int msgId, int errorCode) {
        String errorMessage = getString(msgId);
        return appendErrorCode(errorMessage, errorCode);
    }

    private String appendErrorCode(String errorMessage, int errorCode){
        // Without accessory data no code is appended, even for codes 600 to 633.
        if(mAccessoryData == null) {
            return errorMessage;
        }

        // Only codes 600 to 633 get a suffix. Of the mapped codes, that covers 623 and 630, plus
        // any code in that range that falls through to the default branch. Codes such as 650 or
        // 703 keep the plain message.
        if(errorCode >= 600 && errorCode <= 633) {
            StringBuilder builderToCode = new StringBuilder();

            // When the serial number is longer than 6 characters and the code is 613, its last 6
            // characters are added. For example, serial "ABCDEFGHIJ" with code 613 gives "msg
            // (613/EFGHIJ)". Code 630 gives "msg (630)", and so does a serial of 6 characters or
            // fewer.
            if (AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState) != null &&
                    AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState).length() > 6) {
                builderToCode.append(errorMessage)
                        .append(" (")
                        .append(String.valueOf(errorCode))
                        .append(errorCode == 613 ?
                                "/" + (AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState)
                                        .substring(AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState).length() - 6))
                                :
                                "");
            } else {
                builderToCode.append(errorMessage)
                        .append(" (")
                        .append(String.valueOf(errorCode));

            }

            builderToCode.append(")");
            errorMessage = builderToCode.toString();
        }

        return errorMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the Wi-Fi dialog's Settings button uses this listener. The type check keeps any
        // other caller from opening settings.
        if (errorType == 1) {
            Intent settingIntent = new Intent();
            settingIntent.setClass(getApplicationContext(), SettingActivity.class);
            // With SINGLE_TOP, a SettingActivity already on top of its task is reused instead of a
            // second copy being stacked.
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(settingIntent);
        }
    }

    private void onNetworkErrorDismissed(DialogInterface dialog) {
        finish();
    }

    private void onServerErrorDismissed(DialogInterface dialog) {
        finish();
    }

    private void onWifiUnavailableDismissed(DialogInterface dialog) {
        finish();
    }

    private void onNotSupportedDismissed(DialogInterface dialog) {
        finish();
    }

    private void onNotEnoughMemoryDismissed(DialogInterface dialog) {
        finish();
    }

    private void onServiceUnavailableDismissed(DialogInterface dialog) {
        finish();
    }

    private void onExpiredCheckboxConfirmed(DialogInterface dialog, int which) {
        // This runs on the OK click, before the dismiss listener finishes the activity. The dialog
        // can still be searched for its inflated checkbox at this point.
        CheckBox checkBox = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.checkbox);
        if ((checkBox != null) && (checkBox.isChecked())) {
            // This adds the accessory to the list that AccessoryUtil.isAlreadyBlocked checks, so a
            // later 630 for the same service id finishes without a dialog.
            AccessoryUtil.addBlockedAccessory(this, mAccessoryData);
        }
    }
    private void onExpiredDismissed(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger2.logVerbose(TAG, "onStop");
        // Leaving the foreground, for example through the home key or another activity, ends the
        // popup instead of leaving it in the back stack.
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        Logger2.logVerbose(TAG, "finish");
        // Passing 0 for both animations makes the activity close with no transition, so only the
        // dialog seems to vanish.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logVerbose(TAG, "onDestroy");

        // Dismissing the dialog here keeps its window from outliving the activity that owns it.
        // Setting it to null avoids dismissing it twice.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
