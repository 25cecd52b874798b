/*
 * Forwards a cancel of the apply-theme confirmation dialog to the helper's fragment with id 101,
 * so the fragment can tell which dialog ended.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class ApplyThemeCancelListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnCancelListener {
    public override fun onCancel(dialog: DialogInterface) {
        helper.fragment.onDialogCanceled(ApplyThemeCancelListener.DIALOG_ID_APPLY_THEME_CONFIRM, dialog)
    }

    companion object {
        private val DIALOG_ID_APPLY_THEME_CONFIRM: Int = 101
    }
}
