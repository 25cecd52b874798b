/*
 * Cancels the remove-theme dialog on the negative button, so only a cancel listener set on the
 * dialog reports the outcome.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class RemoveThemeNegativeListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
