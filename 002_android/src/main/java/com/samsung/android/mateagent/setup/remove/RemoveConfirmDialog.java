/*
 * Wraps an AlertDialog.Builder for the confirmation shown before removing a service, choosing the
 * message by whether all services or one is removed. Buttons and the dismiss listener must be set
 * before the first show, which creates the dialog from the builder. dismiss drops both the dialog
 * and the builder, so no buttons can be added after it.
 */
package com.samsung.android.mateagent.setup.remove;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.samsung.android.mateagent.R;

public final class RemoveConfirmDialog {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public RemoveConfirmDialog(Context context, boolean isRemoveAll) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.settings_remove_service_popup_title));
        dialogBuilder.setMessage(isRemoveAll ? context.getString(R.string.settings_remove_service_all_popup_description) :
                context.getString(R.string.settings_remove_service_single_popup_description));
        builder = dialogBuilder;
    }

    public final void setCancelButton(int textId, DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setNegativeButton(R.string.cancel, listener);
        }
    }

    public final void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setPositiveButton(textId, listener);
        }
    }

    public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (builder != null) {
            builder.setOnDismissListener(listener);
        }
    }

    public final void show() {
        // The dialog is created only once, so repeated show calls display the same instance.
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (builder != null) {
            builder = null;
        }
    }

    /**
     * Unlike dismiss, this keeps the dialog and the builder, so show can display the same dialog
     * again.
     */
    public final void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
