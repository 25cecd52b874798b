/*
 * Builds, caches and reacts to the setup wizard's alert dialogs, each identified by an integer
 * type. showDialog obtains a dialog through createDialog2, which sends types 0 to 15 to
 * buildErrorDialog and higher types to buildExtendedDialog, caches it in the dialogs slot for that
 * type and shows it unless suppression rules apply. Every button is wired back to
 * onClick(DialogInterface), which finds the type by identity in the same array, clears the slot,
 * then finishes, redirects or retries through interfaces the host activity must implement. The
 * type 24 dialog's views are held in fields shared with onClick(View) and the button handler, and
 * dispose() releases the activity and every dialog.
 */
package com.samsung.android.mateagent.setup.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.appinstall.PackageManagerHelper;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.AccessoryUtil;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.setting.SettingActivity;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Creates, shows and handles the clicks of the setup wizard's alert dialogs,
 * which are kept in {@link #dialogs} indexed by dialog type.
 */
class SetupDialogHost implements DialogInterface.OnClickListener, View.OnClickListener {
    private static final String TAG = "SetupDialogHost";

    /**
     * One slot per dialog type, 0 to 26; a null slot means the dialog has not been built yet or
     * was dismissed. The slot index is also how a button click is mapped back to its type.
     */
    final AlertDialog[] dialogs;
    /**
     * Host activity, cast in the click handlers to the SetupWizard control interfaces. dispose()
     * sets it to null, after which the finish and navigation helpers do nothing.
     */
    private Activity activity;
    /**
     * Set only when the type 24 dialog is built; read by both click handlers.
     */
    private CheckBox checkBox;
    /**
     * Clickable label next to the type 24 checkbox; tapping it toggles the box.
     */
    private TextView dialogTextView;
    /**
     * Extra description in the type 24 dialog, shown only while the checkbox is ticked.
     */
    private TextView subDescView;
    /**
     * Supplies the serial number for error codes and the service id for the block check, and is
     * the record updated or blocked when the user exits setup.
     */
    private AccessoryData mAccessoryData = null;

    SetupDialogHost(Activity activity, AccessoryData data) {
        this.activity = activity;
        // The size 27 matches the 0 to 26 range checked in showDialog and dismissDialog.
        dialogs = new AlertDialog[27];
        mAccessoryData = data;
    }

    /**
     * showDialog - show the alert dialog.
     * @param type type of dialog to show
     */
    final void showDialog(int type, String args[], int errorCode) {
        // The args array only decides whether a cached dialog is rebuilt; it is not passed into
        // the dialog text.
        Logger2.logVerbose(TAG, "showDialog : " + type + ", error Code : " + errorCode);

        AlertDialog dialog = null;
        // Types outside 0 to 26 leave dialog null, so nothing is shown, but the suppression check
        // below still runs.
        if (type >= 0 && type < 27) {
            // With null args a cached dialog is reused as is, keeping its first error code; any
            // non-null args forces a rebuild with the new errorCode.
            if (dialogs[type] == null || args != null) {
                // recreate the dialog when arguments are given
                dialogs[type] = createDialog2(type, errorCode);
            }
            dialog = dialogs[type];
        }

        // skip opening dialog if a detached dialog is still showing or the accessory is already blocked
        if (shouldSuppressDialog(type)) {
            return;
        }

        // isShowing() prevents a second show() on a dialog that is already visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // The message view exists only after show() has built the dialog's views, so the
            // ellipsize setting for the two exit dialogs has to follow the show call.
            if (type == 9 || type == 24) {
                TextView textView = dialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
    }

    /**
     * Returns true either when the same detached dialog (type 7 or 8) is already on screen, or
     * when type 22 is requested for an accessory whose service id is already on the blocked list.
     */
    private boolean shouldSuppressDialog(int type) {
        if (isDetachedDialogShowing(type)) {
            return true;
        }
        // Only type 22 consults the blocked list; every other type is judged solely by
        // isDetachedDialogShowing.
        if (type == 22) {
            if (AccessoryUtil.isAlreadyBlocked(
                    AccessoryData.InternalState.getServiceId2(mAccessoryData.internalState))) {
                Logger2.logVerbose(TAG, "This service id is exists in expired accessory list");
                return true;
            }
        }
        return false;
    }

    /**
     * Only types 7 and 8 can be reported as showing here; any other type returns false without
     * touching the array.
     */
    boolean isDetachedDialogShowing(int type) {
        return (type == 7 || type == 8) &&
                dialogs[type] != null && dialogs[type].isShowing();
    }

    /**
     * dismissDialog - dismiss the alert dialog
     * @param type type of dialog to dismiss
     */
    final void dismissDialog(int type) {
        // Out-of-range types and empty slots are ignored. Clearing the slot makes the next
        // showDialog build a fresh dialog.
        if (type >= 0 && type < 27 &&
                dialogs[type] != null) {
            dialogs[type].dismiss();
            dialogs[type] = null;
        }
    }

    /**
     * Builds the dialogs for types 0 to 15; types 6 and anything unmatched fall to default and
     * return null. Each dialog is non-cancelable, so it can only be closed through a button that
     * reaches onClick(DialogInterface).
     */
    private AlertDialog buildErrorDialog(AlertDialog.Builder builder, int type, int resultCode) {
        AlertDialog dialog = null;
        switch (type) {
            // Types 0 and 10 share the same network message; the OK handler treats both as an
            // abnormal finish.
            case 0:
            case 10:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_connect_to_network_msg,
                                        resultCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            // Positive opens settings and negative ends setup abnormally in onClick.
            case 1: {
                int errorCode = resultCode;
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_wifi_not_available_dlg_msg,
                                        errorCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setNegativeButton(R.string.cancel, this)
                        .setPositiveButton(R.string.settings, this)
                        .create();
            }
            break;
            case 2:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_unknown_error_dlg_msg,
                                        resultCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            // Retry goes back one fragment, Later ends setup abnormally.
            case 3: {
                int errorCode = resultCode;
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(
                                        R.string.setupwizard_failure_to_download_dlg_msg,
                                        errorCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setNegativeButton(R.string.later, this)
                        .setPositiveButton(R.string.retry, this)
                        .create();
            }
            break;
            case 4:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(
                                        R.string.setupwizard_failure_to_register_already_dlg_msg,
                                        resultCode))
                        .setTitle(R.string.setupwizard_could_not_register_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            case 5: {
                int errorCode = resultCode;
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(
                                        R.string.setupwizard_failure_to_register_invalid_dlg_msg,
                                        errorCode))
                        .setTitle(R.string.setupwizard_failure_to_register_dlg_title)
                        .setNegativeButton(R.string.later, this)
                        .setPositiveButton(R.string.retry, this)
                        .create();
            }
            break;
            // Type 8 is the variant where the bonding was removed; the device class (tablet or
            // phone) and this flag pick one of four messages.
            case 7:
            case 8: {
                // These messages need the accessory name as a format argument, so they call
                // appendErrorCode directly instead of getErrorMessage.
                builder.setCancelable(false);
                String message;

                boolean isDeleteBonding = type == 8;
                if (DeviceInfo2.isTablet()) {
                    if (isDeleteBonding) {
                        message = appendErrorCode(activity.getString(
                                R.string.setupwizard_detached_tablet_accessory_delete_dlg_msg,
                                activity.getString(R.string.smart_accessory)), resultCode);
                    } else {
                        message = appendErrorCode(activity.getString(
                                R.string.setupwizard_detached_tablet_dlg_msg,
                                activity.getString(R.string.smart_accessory)), resultCode);
                    }
                } else {
                    if (isDeleteBonding) {
                        message = appendErrorCode(activity.getString(
                                R.string.setupwizard_detached_phone_accessory_delete_dlg_msg,
                                activity.getString(R.string.smart_accessory)), resultCode);
                    } else {
                        message = appendErrorCode(activity.getString(
                                R.string.setupwizard_detached_phone_dlg_msg,
                                activity.getString(R.string.smart_accessory)), resultCode);
                    }
                }
                dialog = builder.setMessage(message)
                        .setTitle(R.string.accessory_detached)
                        .setPositiveButton(R.string.ok, this)
                        .create();
            }
            break;
            // The exit-confirmation dialog; its message is ellipsized at the end once shown.
            case 9:
                builder.setCancelable(false)
                        .setTitle(R.string.setupwizard_exit_setup_wizard_dlg_title)
                        .setNegativeButton(R.string.cancel, this)
                        .setPositiveButton(R.string.ok, this)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_exit_setup_wizard_dlg_msg,
                                        resultCode));
                dialog = builder.create();
                break;
            case 11:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(
                                        R.string.the_service_is_not_available_try_again_later,
                                        resultCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            case 12:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(
                                        R.string.setupwizard_not_enough_internal_memory_dlg_msg,
                                        resultCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            // Tablets and phones get different message texts, but the title and buttons are the
            // same.
            case 13:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                DeviceInfo2.isTablet() ?
                                        getErrorMessage(R.string.setupwizard_sw_update_failed_no_network_tablet, resultCode) :
                                        getErrorMessage(R.string.setupwizard_sw_update_failed_no_network_phone, resultCode))
                        .setTitle(R.string.setupwizard_sw_update_failed)
                        .setNegativeButton(R.string.later, this)
                        .setPositiveButton(R.string.retry, this)
                        .create();
                break;
            case 14:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_sw_update_failed_wrong_apk,
                                        resultCode))
                        .setTitle(R.string.setupwizard_sw_update_failed)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            case 15:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_ldu_warning_dlg_msg, resultCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
                default:
                    break;
        }

        return dialog;
    }

    /**
     * Builds the dialogs for types 16 and up; unmatched types such as 17 return null. Like the
     * error dialogs, all of these are non-cancelable and report clicks to this object.
     */
    private AlertDialog buildExtendedDialog(AlertDialog.Builder builder, int type, int resultCode) {
        AlertDialog dialog = null;
        Context context = activity.getApplicationContext();

        // Localized settings path of the form "Settings > ... > ...", built for every call but
        // used only by types 24 and 25 to tell the user where setup can be re-enabled.
        final String buttonText = context.getString(R.string.settings) +
                " > " + context.getString(R.string.advanced_feature) +
                " > " + context.getString(R.string.accessories) +
                " > " + context.getString(R.string.smart_accessory_settings);

        switch (type) {
            case 16:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_time_out_msg, resultCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            case 20:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                DeviceInfo2.isTablet() ?
                                        getErrorMessage(R.string.setupwizard_accessory_is_not_supported_by_tablet_dig_msg, resultCode) :
                                        getErrorMessage(R.string.setupwizard_accessory_is_not_supported_by_phone_dig_msg, resultCode))
                        .setTitle(R.string.setupwizard_failure_to_register_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            // The inflated layout carries a checkbox with id checkbox, which onClick reads to
            // decide whether to block this accessory.
            case 22:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_expired_no_content_description, resultCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .setView(LayoutInflater.from(activity).inflate(R.layout.layout_dialog_with_checkbox, null))
                        .create();
                break;
            // Unlike getErrorMessage, this appends the code in parentheses for any value; for
            // example resultCode 5 gives the message followed by "(5)", whereas getErrorMessage
            // would add nothing.
            case 21:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(activity.getString(R.string.setupwizard_register_error_dlg_msg) + "(" + resultCode + ")")
                        .setTitle(R.string.setupwizard_register_error_dlg_title)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            // Same text as type 21 but through getErrorMessage, so the code appears only in the
            // 600 to 633 range, and the dialog offers Retry and Later.
            case 19:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_register_error_dlg_msg, resultCode))
                        .setTitle(R.string.setupwizard_register_error_dlg_title)
                        .setPositiveButton(R.string.retry, this)
                        .setNegativeButton(R.string.later, this)
                        .create();
                break;
            // The Change button sets the RESET_LAUNCHER state and asks to replace the preferred
            // home activity; Cancel ends setup abnormally.
            case 18:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(R.string.setupwizard_reset_launcher_dlg_msg)
                        .setTitle(R.string.setupwizard_reset_launcher_dlg_title)
                        .setPositiveButton(R.string.change, this)
                        .setNegativeButton(R.string.cancel, this)
                        .create();
                break;
            case 24: {
                builder.setCancelable(false)
                        .setTitle(R.string.setupwizard_exit_setup_wizard_dlg_title)
                        .setNegativeButton(R.string.cancel, this)
                        .setPositiveButton(R.string.ok, this);

                builder.setMessage(
                        getErrorMessage(R.string.setupwizard_exit_setup_wizard_dlg_msg, resultCode));

                // Inflating through a light DeviceDefault theme wrapper styles the checkbox layout
                // with that theme rather than the activity's own.
                LayoutInflater inflater = (LayoutInflater) new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout view = (LinearLayout)inflater.inflate(R.layout.layout_dialog_checkbox, null);
                // These views are stored in fields so onClick(View) can toggle visibility and the
                // OK handler can read the checkbox later.
                checkBox = view.findViewById(R.id.dialog_check_box);
                dialogTextView = view.findViewById(R.id.dialog_textview);
                subDescView = view.findViewById(R.id.text_sub_desc);

                String checkDesc = context.getResources()
                        .getString(R.string.setupwizard_exit_setup_wizard_dlg_sub_msg);
                String name = buttonText + " > " +
                        context.getString(R.string.settings_dont_start_accessory_setup);
                // checkDesc has a format placeholder that receives the full settings path ending
                // in the option that turns setup off.
                subDescView.setText(String.format(checkDesc, name));

                // Both the box and its label report here, and onClick(View) keeps the sub
                // description in step with the check state.
                checkBox.setOnClickListener(this);
                dialogTextView.setOnClickListener(this);

                builder.setView(view);
                dialog = builder.create();
            }
            break;
            // Same exit prompt as type 24 without a checkbox: the settings-path hint becomes the
            // main message, and OK always marks the accessory as not to be set up again.
            case 25: {
                builder.setCancelable(false)
                        .setTitle(R.string.setupwizard_exit_setup_wizard_dlg_main_title)
                        .setNegativeButton(R.string.cancel, this)
                        .setPositiveButton(R.string.ok, this);

                String message = String.format(
                        context.getResources().getString(R.string.setupwizard_exit_setup_wizard_dlg_sub_msg),
                        (buttonText + " > " + context.getString(R.string.settings_dont_start_accessory_setup)));
                builder.setMessage(message);

                dialog = builder.create();
            }
            break;
            // Settings opens the settings screen as a new task; either button then ends setup
            // without showing it again.
            case 23: {
                int errorCode = resultCode;
                dialog = builder
                        .setCancelable(false)
                        .setMessage(
                                getErrorMessage(R.string.setupwizard_start_with_invalid_duid,
                                        errorCode))
                        .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                        .setPositiveButton(R.string.settings, this)
                        .setNegativeButton(R.string.cancel, this)
                        .create();
            }
            break;

            case 26:
                dialog = builder
                        .setCancelable(false)
                        .setMessage(getErrorMessage(R.string.settings_content_update_fail_desc, resultCode))
                        .setTitle(R.string.setupwizard_sw_update_failed)
                        .setPositiveButton(R.string.ok, this)
                        .create();
                break;
            default:
                break;
        }

        return dialog;
    }
    /**
     * createDialog2 - create a alert dialog
     *
     * @param type - dialog type
     * @return Dialog of the given type
     */
    private AlertDialog createDialog2(int type, int resultCode) {
        // Only the two builders below create dialogs; the builder is bound to the activity so the
        // dialogs use its window.
        Logger2.logVerbose(TAG, "createDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = null;

        // Types 0 to 15 use the error builder and higher types use the extended one. A null result
        // leaves the slot untouched, and showDialog() then shows nothing.
        if(type >= 0  && type <= 15) {
            dialog =buildErrorDialog(builder, type, resultCode);
        } else if(type > 15  && type <= 27){
            dialog = buildExtendedDialog(builder, type, resultCode);
        }

        if (dialog != null) {
            // The same dialog is also written to the slot by showDialog on return.
            dialogs[type] = dialog;
        }

        return dialog;
    }

    /**
     * getErrorMessage
     * @param resId dialog message resource id
     * @param errorCode error code
     * @return dialog message
     */
    private String getErrorMessage(int resId, int errorCode) {
        // Loads the message resource and delegates to appendErrorCode, so the code is shown only
        // when it falls in the 600 to 633 range.
        String strMsg = activity.getString(resId);

        strMsg = appendErrorCode(strMsg, errorCode);

        return strMsg;
    }

    /**
     * append error code after given message
     * @param strMsg target string to append error code
     * @param errorCode error code
     * @return appended string which includes error code
     */
    private String appendErrorCode(String strMsg, int errorCode) {
        // Codes outside 600 to 633 inclusive leave the text unchanged. Inside the range " (code)"
        // is appended, and code 613 with a serial longer than six characters adds "/" and the last
        // six characters; for example serial "ABCDEFGH12" with 613 yields " (613/EFGH12)", while
        // 605 yields " (605)".
        if (errorCode >= 600 && errorCode <= 633) {
            strMsg += " (" +
                    ((AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState)!=null && (AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState)).length() > 6) ?
                            String.valueOf(errorCode) +
                                    (errorCode == 613 ?
                                            "/" + AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState)
                                                    .substring(AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState).length() - 6) : "")
                            : String.valueOf(errorCode)) +
                    ")";
        }

        return strMsg;
    }

    /**
     * Nulls the activity first so the finish and navigation helpers become no-ops, then dismisses
     * every built dialog and empties all slots.
     */
    final void dispose() {
        activity = null;

        int idx = 0;
        for (AlertDialog dialog : dialogs) {
            if(dialog !=null){
                dialog.dismiss();
            }
            dialogs[idx] = null;
            idx++;
        }
    }

    /**
     * Requires the activity to implement SetupWizard.NotificationControl; it posts the
     * abnormal-termination notification before finishing.
     */
    private void finishAbnormally() {
        if(activity !=null){
            ((SetupWizard.NotificationControl) activity).showNotification(NotificationType.ABNORMAL_TERMINATE);
            activity.finish();
        }
    }

    /**
     * Records NO_SHOW_SETUPWIZARD through SetupWizard.SetupControl before finishing the activity.
     */
    private void finishWithoutSetup() {
        if(activity !=null){
            ((SetupWizard.SetupControl) activity).setState(SetupWizard.State.NO_SHOW_SETUPWIZARD);
            activity.finish();
        }
    }

    /**
     * Despite its name, this asks the activity's FragmentChanger to go back, which is how the
     * Retry buttons re-run the previous step.
     */
    private void goToNextFragment() {
        if(activity !=null){
            ((SetupWizard.FragmentChanger) activity).goBack();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The type is recovered by comparing the clicked dialog against each slot by identity; a
        // dialog no longer in the array, for example after dispose(), is ignored.
        int type = -1;
        if (dialog != null) {
            for (int i = 0; i < dialogs.length; i++) {
                if (dialogs[i] == dialog) {
                    type = i;
                    break;
                }
            }
        }
        if (type == -1) {
            return;
        }

        Logger2.logVerbose(TAG, "showDialog : " + type + ", button type: " + whichButton);

        // Dismissing and clearing the slot before acting means any later showDialog for this type
        // builds a new dialog.
        dialog.dismiss();
        dialogs[type] = null;

        switch (type) {
            // These types end setup abnormally whichever button was pressed.
            case 0:
            case 10:
            case 12:
                finishAbnormally();
                break;
            case 1:
                // Only the positive button opens settings, in a cleared task kept out of recents;
                // the wizard activity itself is not finished on this path.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    if (activity != null) {
                        Intent csrIntent = new Intent();
                        Context context = activity.getApplicationContext();
                        csrIntent.setClass(context, SettingActivity.class);
                        csrIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(csrIntent);
                    }
                } else {
                    finishAbnormally();
                }
                break;
            case 2:
            case 7:
            case 8:
            case 14:
                finishWithoutSetup();
                break;
            case 4:
            case 11:
                // For these types only OK finishes; any other button leaves the activity running.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    finishWithoutSetup();
                }
                break;
            case 9:
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    finishAbnormally();
                }
                break;
            case 3:
            case 5:
            case 13:
            case 19:
                // Retry steps back a fragment and Later aborts; any other button does nothing.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    goToNextFragment();
                } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                    finishAbnormally();
                }
                break;
            case 18:
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    ((SetupWizard.SetupControl) activity).setState(SetupWizard.State.RESET_LAUNCHER);
                    PackageManagerHelper.replacePreferredHomeActivity(activity);
                } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                    finishAbnormally();
                }
                break;
            case 16:
                finishAbnormally();
                break;
            case 23:
                // The start is made from the application context, which is why NEW_TASK is set;
                // setup then finishes without showing again whichever button was pressed.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent();
                    intent.setClass(activity.getApplicationContext(), SettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(intent);
                }
                finishWithoutSetup();
                break;
            case 15:
            case 20:
                finishWithoutSetup();
                break;
            case 24:
                // finish() only requests the activity to close, so the activity is still usable
                // for the state change and block list below.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    finishAbnormally();

                    // A ticked box marks the record as needing a database write, sets the no-show
                    // state and adds the accessory to the blocked list, which makes later type 22
                    // requests for its service id suppressed.
                    if(checkBox != null && checkBox.isChecked()){
                        AccessoryData.AccessoryDataBuilder.setSetupCompleteState(mAccessoryData, SetupCompleteState.WRITE_ON_DB_REQUIRED);
                        ((SetupWizard.SetupControl) activity)
                                .setState(SetupWizard.State.WRITING_FAILED_NO_SHOW_SETUPWIZARD);
                        AccessoryUtil.addBlockedAccessory(
                                activity.getApplicationContext(), mAccessoryData);
                    }
                }
                break;
            case 25:
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    finishAbnormally();

                    // Unlike type 24 there is no opt-in checkbox, and the accessory is not added
                    // to the blocked list.
                    AccessoryData.AccessoryDataBuilder.setSetupCompleteState(mAccessoryData, SetupCompleteState.WRITE_ON_DB_REQUIRED);
                    ((SetupWizard.SetupControl) activity)
                            .setState(SetupWizard.State.WRITING_FAILED_NO_SHOW_SETUPWIZARD);
                }
                break;
            case 22:
                AlertDialog alertDialog = (AlertDialog) dialog;
                // The dismissed dialog still holds its views, so the checkbox from the inflated
                // layout can be read after dismissal.
                CheckBox box = alertDialog.findViewById(R.id.checkbox);
                if (box != null && box.isChecked()) {
                    AccessoryUtil.addBlockedAccessory(activity.getApplicationContext(), mAccessoryData);
                }
                finishWithoutSetup();
                break;
            case 21:
            // Only OK finishes these; other buttons are ignored.
            case 26:
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    finishWithoutSetup();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the label toggles the checkbox and then falls through, so both ids end in the
        // same visibility update for the sub description.
        switch (v.getId()) {
            case R.id.dialog_textview:
                checkBox.setChecked(!checkBox.isChecked());
            case R.id.dialog_check_box:
                // The sub description is visible only while the box is ticked and hidden
                // otherwise.
                if (checkBox.isChecked()) {
                    subDescView.setVisibility(View.VISIBLE);
                }
                else {
                    subDescView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
