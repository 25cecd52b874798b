/*
 * Formats error messages and reacts to clicks on the installer's error dialogs. Dialogs are stored
 * in a 25-slot array. The slot index decides what a click does. onClick finds the clicked dialog
 * by identity, dismisses it and clears its slot. Slots 17, 18 and 20 then reset the installer,
 * while slot 19 either starts an update or resets, depending on the button pressed.
 */
package com.samsung.android.friendsinstaller;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ErrorDialogListener implements DialogInterface.OnClickListener {
    final InstallerActivity activity;
    final AlertDialog[] dialogs;
    private final String serialNumber;

    ErrorDialogListener(InstallerActivity activity, String serialNumber) {
        this.activity = activity;
        // The array is owned by this listener. Callers place each dialog at the slot whose index
        // onClick later switches on.
        this.dialogs = new AlertDialog[25];
        this.serialNumber = serialNumber;
    }

    String formatMessage(int messageResId, int errorCode) {
        return appendErrorCode(this.activity.getString(messageResId), errorCode);
    }

    /**
     * Only codes 600 to 632 get a suffix. For example, 599 leaves the message unchanged, 614 gives
     * "msg (614)", and 613 with serial "ABCDEF" gives "msg (613/DEF)". A serial that is null or
     * three characters or shorter drops the "/DEF" part.
     */
    private String appendErrorCode(String errorMessage, int errorCode) {
        if (errorCode < 600 || errorCode > 632) {
            return errorMessage;
        }
        String postfix;
        if (this.serialNumber != null && this.serialNumber.length() > 3) {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(errorMessage).append(" (").append(String.valueOf(errorCode));
            postfix = stringBuilder.append(stringBuilder2.append(errorCode == 613 ? new StringBuilder().append("/").append(this.serialNumber.substring(this.serialNumber.length() - 3)).toString() : "").toString()).append(")").toString();
        } else {
            postfix = errorMessage + " (" + errorCode + ")";
        }
        return postfix;
    }

    private void resetInstaller() {
        if (this.activity != null) {
            // Reports a failure with code 0 before finishing, so the broadcast goes out while the
            // activity is still alive.
            this.activity.sendInstallFailBroadcast(0);
            this.activity.finishInstaller();
        }
    }

    /**
     * The index stays -1 when the dialog is null or is not in any slot, and the click is then
     * ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        int index = -1;
        if (dialog != null) {
            AlertDialog[] alertDialogArr = this.dialogs;
            int length = alertDialogArr.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                } else if (alertDialogArr[i] == dialog) {
                    index = i;
                    break;
                } else {
                    i++;
                }
            }
        }
        if (index != -1) {
            dialog.dismiss();
            // Clearing the slot stops a later lookup from matching a dialog that is already
            // dismissed.
            this.dialogs[index] = null;
            switch (index) {
                case 17:
                case 18:
                case 20:
                    resetInstaller();
                    break;
                case 19:
                    // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Any other
                    // button only dismisses the dialog.
                    if (button == -1) {
                        this.activity.startUpdate();
                        break;
                    } else if (button == -2) {
                        resetInstaller();
                        break;
                    }
                    break;
            }
        }
    }
}
