/*
 * Builds and shows non-cancelable AlertDialogs for an integer dialog type, and reacts to button
 * and Back key presses on the host Activity. createDialog picks the title, message and button
 * labels by type, appends a nonzero code to the message, and wires each button to a handler that
 * receives the same type. Depending on the type and button, the handlers finish the activity,
 * remove its task, open SettingActivity, or store network consent and resume the splash screen.
 * Every handler path ends in dismissDialog, which clears the shared dialog field.
 */
package com.samsung.android.mateagent.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.lite.presentation.splash.SplashActivity;
import com.samsung.android.mateagent.setting.SettingActivity;
import com.samsung.android.mateagent.util.preference.MatePreference;

public final class DialogHost {

    /**
     * Carries the type and code that showDialogFromRequest passes to createDialog; for example,
     * toString gives "type:3, code:0".
     */
    public static final class LiteUxResult {
        public int type;
        public int code;

        @Override
        public final String toString() {
            return "type:"+type+", code:"+code;
        }
    }

    /**
     * Holds the dialog most recently shown. dismissDialog resets it to null, so a second dismiss
     * does nothing.
     */
    public AlertDialog dialog;
    private Activity activity;

    public DialogHost(Activity activity) {
        this.activity = activity;
    }

    public final void showDialog(int type) {
        // Passes code 0, so the message gets no code suffix.
        dialog = createDialog(type, 0);
        dialog.show();
    }

    public final void showDialogFromRequest(DialogHost.LiteUxResult r) {
        dialog = createDialog(r.type, r.code);
        dialog.show();
    }

    /**
     * Labels default to OK and Cancel. A negResId of -1 means no negative button is added. A type
     * not handled by the switch keeps an empty title and message but still gets OK and Cancel
     * buttons.
     */
    private AlertDialog createDialog(int type, int code) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        String title = "";
        String msg = "";
        int posResId = R.string.ok;
        int negResId = R.string.cancel;

        switch (type) {
            case 0:         // no internet
            case 10:        // no internet
            case 12:        // no internet
                title = activity.getString(R.string.setupwizard_could_not_service_dlg_title);
                msg = activity.getString(R.string.setupwizard_connect_to_network_msg);
                // These connection-error types show only OK, which leads to finishAndRemoveTask in
                // onPositiveClick.
                negResId = -1;
                posResId = R.string.ok;
                break;
            case 1:
                title = activity.getString(R.string.setupwizard_could_not_service_dlg_title);
                msg = activity.getString(R.string.setupwizard_wifi_not_available_dlg_msg);
                // The positive label becomes Settings while Cancel is kept. In onPositiveClick
                // this type opens SettingActivity, and in onNegativeClick it finishes the
                // activity.
                posResId = R.string.settings;
                break;
            case 2:
                title = activity.getString(R.string.setupwizard_could_not_service_dlg_title);
                msg = activity.getString(R.string.the_service_is_not_available_try_again_later);
                negResId = -1;
                posResId = R.string.ok;
                break;
            case 3: // Not Support Model
                title = activity.getString(R.string.setupwizard_could_not_service_dlg_title);
                // Chooses between the tablet and phone wording based on DeviceInfo2.isTablet().
                msg = (DeviceInfo2.isTablet()?activity.getString(R.string.this_service_is_not_available_in_your_tablet):activity.getString(R.string.this_service_is_not_available_in_your_phone));
                negResId = -1;
                posResId = R.string.ok;
                break;
            case 4: // NO_FREE_SPACE
                title = activity.getString(R.string.setupwizard_could_not_service_dlg_title);
                msg = activity.getString(R.string.lite_not_enough_space_in_storage_text);
                negResId = -1;
                posResId = R.string.ok;
                break;
            case 5: // Expired with no content
                title = activity.getString(R.string.setupwizard_expired_no_content_title);
                msg = activity.getString(R.string.setupwizard_expired_no_content_description);
                negResId = -1;
                posResId = R.string.ok;
                break;
            case 6:
                title = activity.getString(R.string.data_confirm_title);
                // Joins three strings with blank lines between them; the first is formatted with
                // the app label. The Cancel button is kept so the user can decline, and declining
                // finishes the activity.
                msg = activity.getString(R.string.data_confirm_content_need_network_connection, AppNameUtil.getAppLabel(activity))
                        + "\n\n" + activity.getString(R.string.data_confirm_content_data_will_be_transferred)
                        + "\n\n" + activity.getString(R.string.data_confirm_content_do_not_show_again);
                posResId = R.string.ok;
                break;
            case 7: // TimeOut
                title = activity.getString(R.string.setupwizard_could_not_service_dlg_title);
                msg = activity.getString(R.string.setupwizard_time_out_msg);
                negResId = -1;
                posResId = R.string.ok;
                break;
            case 8: // Failure to register
                title = activity.getString(R.string.setupwizard_could_not_service_dlg_title);
                msg = activity.getString(R.string.setupwizard_failure_to_register_invalid_dlg_msg);
                negResId = -1;
                posResId = R.string.ok;
                break;
            case 11:
                title = activity.getString(R.string.setupwizard_could_not_service_dlg_title);
                msg = activity.getString(R.string.noti_install_app_wifi_only);
                posResId = R.string.settings;
                break;
        }

        // Example: with code 503 the message ends in " (503)". With code 0 nothing is appended.
        String strCode = (code == 0) ? "" : " ("+code+")";

        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(msg+strCode);
        // Back and outside touches do not cancel the dialog on their own. The Back key is handled
        // by onDialogKey instead.
        dlgBuilder.setCancelable(false);
        // The lambda captures type, so the click handler branches on the same value that chose the
        // text.
        dlgBuilder.setPositiveButton(posResId, (dialog, which) -> onPositiveClick(type, dialog, which));

        if(negResId != -1) {
            dlgBuilder.setNegativeButton(negResId, (dialog, which) -> onNegativeClick(type, dialog, which));
        }

        // The key listener gets both key-down and key-up events, so onDialogKey can run twice for
        // one Back press. The null check in dismissDialog makes the second dismiss a no-op.
        dlgBuilder.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        return dlgBuilder.create();
    }

    private void onPositiveClick(int type, DialogInterface dialog, int which) {

        switch (type) {
            case 1:
            case 11:
                if (activity != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity.getApplicationContext(), SettingActivity.class);

                    // Launches settings kept out of the recents list, from the application
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                break;
            case 0:
            case 10:
            case 12:
                if (activity != null) {
                    // Finishes the activity and also removes its task from recents, unlike the
                    // plain finish used for the other error types.
                    activity.finishAndRemoveTask();
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                finishActivity();
                break;
            case 6:
                // Stores true under this preference key before the splash flow continues.
                MatePreference.getInstance().putBoolean("key_ask_permission_of_network_use", true);
                if (activity instanceof SplashActivity) {
                    // Schedules continueSplash 100 ms later on a Handler bound to the current
                    // thread's Looper. It is posted only when the host is a SplashActivity, which
                    // the cast in continueSplash depends on.
                    new Handler().postDelayed(this::continueSplash, 100);
                }
                break;
            default:
                break;
        }

        // Runs for every type, including unhandled ones, so the dialog always closes after a
        // positive click.
        dismissDialog();
    }

    private void onNegativeClick(int type, DialogInterface dialog, int which) {
        // For these types declining finishes the activity; for any other type the dialog is only
        // dismissed.
        if (type == 0 || type == 1 || type == 6 || type == 10 || type == 11) {
            finishActivity();
        }

        dismissDialog();
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Back finishes the activity whatever the dialog type. Returning true consumes the key so
        // it goes no further.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            dismissDialog();
            return true;
        }
        return false;
    }

    private void continueSplash() {
        // This runs only through the post in onPositiveClick, which is guarded by an instanceof
        // SplashActivity check.
        SplashActivity splash = (SplashActivity) activity;
        splash.requestData();
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Dismisses the dialog and drops the reference; the null check lets it be called repeatedly.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
