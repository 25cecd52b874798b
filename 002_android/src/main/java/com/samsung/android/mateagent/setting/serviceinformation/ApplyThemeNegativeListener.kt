/*
 * Handles the negative button of the apply-theme confirmation dialog by logging the click and
 * cancelling the dialog.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import com.samsung.android.matecommon.library.util.Logger

internal class ApplyThemeNegativeListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        Logger.d("ServiceInformationFragment",
            "onNegativeButtonClicked(" + ApplyThemeNegativeListener.DIALOG_ID_APPLY_THEME_CONFIRM + ")")
        // Cancelling rather than dismissing fires any cancel listener set on the dialog; the
        // helper's fragment is not called here.
        dialog.cancel()
    }

    companion object {
        private val DIALOG_ID_APPLY_THEME_CONFIRM: Int = 101
    }
}
