/*
 * Forwards a cancel of the remove-theme dialog to the helper's fragment with id 102, the id the
 * other remove-theme listeners carry.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class RemoveThemeCancelListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnCancelListener {
    public override fun onCancel(dialog: DialogInterface) {
        helper.fragment.onDialogCanceled(RemoveThemeCancelListener.DIALOG_ID_REMOVE_THEME, dialog)
    }

    companion object {
        private val DIALOG_ID_REMOVE_THEME: Int = 102
    }
}
