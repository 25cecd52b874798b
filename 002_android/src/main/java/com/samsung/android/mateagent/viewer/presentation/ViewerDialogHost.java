/*
 * Holds one AlertDialog at a time for the viewer's Activity, together with the type it was built
 * for. createDialog builds dialogs whose buttons call back into this object, and onClick then acts
 * on the stored type by finishing the Activity, its task or its affinity, or by handing the app's
 * package to AppLauncher. createDialogWithListeners builds the download and delete dialogs with
 * buttons wired to listeners the caller supplies, and createDialogWithId also records the owner
 * allowed to dismiss it. Creating and showing are separate steps: a create method is followed by
 * show, and dismissDialog closes the dialog only for a matching type and owner.
 */
package com.samsung.android.mateagent.viewer.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppLauncher;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.matecommon.library.util.Logger;

public final class ViewerDialogHost implements DialogInterface.OnClickListener {
    private Activity activity;
    /**
     * Replaced by each create call that builds a dialog; null until the first one.
     */
    public AlertDialog dialog;
    /**
     * Type passed to the last create call, set even when that call built no dialog. onClick and
     * isShowingType read it.
     */
    private DIALOG_TYPE dialogType;

    /**
     * Id of the owner that may dismiss the current dialog.
     */
    private long ownerId;

    public ViewerDialogHost(Activity activity) {
        this.activity = activity;
    }

    public final ViewerDialogHost createDialog(DIALOG_TYPE dialogType) {
        Logger.debug("ViewerDialogHost", "createDialog - dialogType: " + dialogType);

        // While a dialog is on screen the call is ignored, keeping the current dialog and its
        // type. createDialogWithListeners has no such check and replaces the held dialog.
        if (isDialogShowing()) {
            return this;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        switch (dialogType) {
            case ABNORMAL_ACCESS_ERROR:
                // Non-cancelable, so Back and outside touches do not close it, and onClick is
                // reached only through its button.
                dialog = builder.setCancelable(false)
                        .setMessage(R.string.viewer_can_not_access_abnormal_desc)
                        .setTitle(R.string.viewer_can_not_access_abnormal)
                        .setPositiveButton(R.string.ok, this).create();
                break;
            case NEED_UPDATE_VERSION_REQUIRED:
                // Differs from NEED_UPDATE_VERSION in the app name shown, the OK label and, in
                // onClick, how Cancel closes the app.
                dialog = builder.setCancelable(false)
                        .setMessage(activity.getString(R.string.viewer_need_update_version, AppNameUtil.getAppName(activity)))
                        .setTitle(R.string.viewer_update_software_popup_title)
                        .setNegativeButton(R.string.cancel, this)
                        .setPositiveButton(R.string.ok, this).create();
                break;
            case NEED_UPDATE_VERSION:
                dialog = builder.setCancelable(false)
                        .setMessage(activity.getString(R.string.viewer_need_update_version, activity.getString(R.string.app_label)))
                        .setTitle(R.string.viewer_update_software_popup_title)
                        .setNegativeButton(R.string.cancel, this)
                        .setPositiveButton(R.string.update, this).create();
                break;
            case CONTENTS_EXPIRED:
                dialog = builder.setCancelable(false)
                        .setMessage(R.string.viewer_service_expired)
                        .setTitle(R.string.viewer_unable_to_access_service)
                        .setPositiveButton(R.string.ok, this).create();
                break;
            // Both types share one dialog and the same handling in onClick.
            case SERVICE_UNAVAILABLE:
            case NO_CONTENT:
                dialog = builder.setCancelable(false)
                        .setMessage(R.string.viewer_service_currently_unavailable)
                        .setTitle(R.string.viewer_unable_to_access_service)
                        .setPositiveButton(R.string.ok, this).create();
                break;
            // The button points to this object, but onClick has no case for this type, so a press
            // only logs while the dialog closes itself.
            case INSUFFICIENT_STORAGE_UNSECURE_CONTENT:
                dialog = builder.setCancelable(false)
                        .setMessage(R.string.setupwizard_not_enough_internal_memory_dlg_msg)
                        .setTitle(R.string.viewer_header_can_not_download_content)
                        .setPositiveButton(R.string.ok, this).create();
                break;
            // Types built by createDialogWithListeners land here. dialog keeps whatever it held
            // before, yet dialogType is still overwritten below.
            default:
                Logger.warn("ViewerDialogHost", "Abnormal access for createDialog");
                break;
        }
        this.dialogType = dialogType;
        return this;
    }

    public final ViewerDialogHost createDialogWithListeners(DIALOG_TYPE dialogType,
                                                            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        Logger.debug("ViewerDialogHost", "createDialog - dialogType: " + dialogType);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        switch (dialogType) {
            case INSUFFICIENT_STORAGE_UNSECURE_CONTENT:
                dialog = builder.setCancelable(false)
                        .setMessage(R.string.setupwizard_not_enough_internal_memory_dlg_msg)
                        .setTitle(R.string.viewer_header_can_not_download_content)
                        .setPositiveButton(R.string.retry, okListener)
                        .setNegativeButton(R.string.cancel, cancelListener).create();
                break;
            case DELETE_VIDEO_CLIP:
                // DELETE_VIDEO_CLIP and the two mobile-network warnings stay cancelable, so Back
                // can close them without either listener running.
                dialog = builder.setMessage(R.string.viewer_delete_video_clip_dialog)
                        .setNegativeButton(R.string.cancel, cancelListener)
                        .setPositiveButton(R.string.delete, okListener).create();
                break;
            case MOBILE_NETWORK_WARNING:
                dialog = builder.setMessage(activity.getString(R.string.viewer_download_using_mobile_data_additional_charges))
                        .setTitle(R.string.viewer_download_using_mobile_data)
                        .setNegativeButton(R.string.cancel, cancelListener)
                        .setPositiveButton(R.string.download, okListener).create();
                break;
            case MOBILE_NETWORK_RESUMING_WARNING:
                dialog = builder.setMessage(activity.getString(R.string.viewer_download_using_mobile_data_desc))
                        .setTitle(R.string.viewer_download_using_mobile_data)
                        .setNegativeButton(R.string.cancel, cancelListener)
                        .setPositiveButton(R.string.viewer_continue, okListener).create();
                break;
            case INSUFFICIENT_STORAGE_SECURE_CONTENT:
                dialog = builder.setCancelable(false)
                        .setMessage(R.string.viewer_not_enough_internal_memory_request_delete_cache_dlg_msg)
                        .setTitle(R.string.viewer_header_can_not_download_content)
                        .setNegativeButton(R.string.cancel, cancelListener)
                        .setPositiveButton(R.string.settings, okListener).create();
                break;
            case DOWNLOAD_TIMED_OUT:
                dialog = builder.setCancelable(false).setMessage(R.string.viewer_download_timed_out)
                        .setTitle(R.string.viewer_header_can_not_download_content)
                        .setPositiveButton(R.string.retry, okListener)
                        .setNegativeButton(R.string.cancel, cancelListener).create();
                break;
            // Types built only by createDialog end here, and the previous dialog stays in place.
            default:
                Logger.warn("ViewerDialogHost", "Abnormal access for createDialog");
                break;
        }
        this.dialogType = dialogType;
        return this;
    }

    /**
     * The owner is stored after the dialog is built. The other create methods leave ownerId as it
     * was, which is 0 until the first call here.
     */
    final ViewerDialogHost createDialogWithId(DIALOG_TYPE dialogType, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, long ownerId) {
        createDialogWithListeners(dialogType, okListener, cancelListener);
        this.ownerId = ownerId;
        return this;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.debug("ViewerDialogHost", "onClick");

        // Only dialogs from createDialog use this object as their listener, so dialogType is one
        // of those types here, and which tells the button.
        switch (dialogType) {
            case ABNORMAL_ACCESS_ERROR:
            case CONTENTS_EXPIRED:
            case SERVICE_UNAVAILABLE: // Fall through
            case NO_CONTENT:
                // Closes the Activity and removes its task from recents.
                activity.finishAndRemoveTask();
                break;
            case NEED_UPDATE_VERSION_REQUIRED:
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Hands the app's package to AppLauncher, then finishes only this
                        // Activity.
                        AppLauncher.launch(activity, "com.samsung.android.mateagent");
                        activity.finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Close All Activities
                        activity.finishAndRemoveTask();
                        break;
                    default:
                        break;
                }
                break;
            case NEED_UPDATE_VERSION:
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        AppLauncher.launch(activity, "com.samsung.android.mateagent");
                        activity.finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Close All Activities
                        activity.finishAffinity();
                        break;
                    default:
                        break;
                }
                break;
            default:
                Logger.debug("ViewerDialogHost", "Abnormal access for onClick");
                break;
        }
    }

    private boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            Logger.debug("ViewerDialogHost", "isDialogCreated - AlertDialog already exists");
            return true;
        }
        return false;
    }

    public final void show() {
        Logger.debug("ViewerDialogHost", "show");
        // Does nothing when no dialog was created or it is already on screen, so repeated calls do
        // not show it twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public final void dismissDialog(DIALOG_TYPE dialogType, long ownerId) {
        // Both the owner and the showing type must match. A dialog created with owner 7 stays open
        // after dismissDialog(type, 3).
        if (ownerId == this.ownerId && isShowingType(dialogType)) {
            dialog.dismiss();
        }
    }

    public boolean isShowingType(DIALOG_TYPE dialogType) {
        // The type alone is not enough; the dialog must also be on screen.
        return this.dialogType == dialogType && dialog != null && dialog.isShowing();
    }

    /**
     * Types of Dialog
     */
    public enum DIALOG_TYPE {
        // Abnormal Dialog
        ABNORMAL_ACCESS_ERROR,
        NEED_UPDATE_VERSION_REQUIRED,

        // Download Dialog
        INSUFFICIENT_STORAGE_SECURE_CONTENT,
        INSUFFICIENT_STORAGE_UNSECURE_CONTENT,

        MOBILE_NETWORK_WARNING,
        MOBILE_NETWORK_RESUMING_WARNING,

        // Delete Video Clip Dialog
        DELETE_VIDEO_CLIP,

        /**
         * NEED_UPDATE_VERSION, CONTENTS_EXPIRED, SERVICE_UNAVAILABLE and NO_CONTENT are built by
         * createDialog, and DOWNLOAD_TIMED_OUT by createDialogWithListeners.
         * INSUFFICIENT_STORAGE_UNSECURE_CONTENT is built by both.
         */
        NEED_UPDATE_VERSION,
        CONTENTS_EXPIRED,
        SERVICE_UNAVAILABLE,
        NO_CONTENT,
        DOWNLOAD_TIMED_OUT,
    }
}
