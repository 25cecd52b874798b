/*
 * Passes a positive-button click on the remove-theme dialog to the helper's fragment with id 102,
 * without dismissing or cancelling the dialog here.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class RemoveThemePositiveListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        helper.fragment.onPositiveButtonClicked(RemoveThemePositiveListener.DIALOG_ID_REMOVE_THEME, dialog)
    }

    companion object {
        private val DIALOG_ID_REMOVE_THEME: Int = 102
    }
}
