/*
 * Shows a single dialog telling the user there is not enough storage, and closes the activity once
 * the user confirms.
 */
package com.samsung.android.mateagent.setup.recover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.mateagent.R;
import com.samsung.android.matecommon.library.util.Logger2;

public class StoragePopupActivity extends AppCompatActivity {

    private AlertDialog alertDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger2.debug("StoragePopupActivity", "onCreate");
        super.onCreate(savedInstanceState);
        showPopupDialog(this);
    }

    private void showPopupDialog(final Context context) {
        Logger2.debug("StoragePopupActivity", "showPopupDialog");
        // setCancelable(false) means back presses and outside touches cannot dismiss it; OK is the
        // only way out, and it finishes the activity.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.alert_not_enough_space_in_storage_text)
                .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                .setPositiveButton(R.string.ok, this::onDialogConfirmed)
                .create();

        this.alertDialog = alertDialog;
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        Logger2.debug("StoragePopupActivity", "onDestroy");
        // Dismisses a dialog that is still showing so its window does not outlive the activity.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        super.onDestroy();
    }

    private void onDialogConfirmed(final DialogInterface dialogInterface, final int which) {
        finish();
    }
}
