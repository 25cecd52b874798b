/*
 * Passes a positive-button click on the apply-theme confirmation dialog to the helper's fragment
 * with id 101, without dismissing or cancelling the dialog here.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class ApplyThemePositiveListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        helper.fragment.onPositiveButtonClicked(ApplyThemePositiveListener.DIALOG_ID_APPLY_THEME_CONFIRM, dialog)
    }

    companion object {
        private val DIALOG_ID_APPLY_THEME_CONFIRM: Int = 101
    }
}
