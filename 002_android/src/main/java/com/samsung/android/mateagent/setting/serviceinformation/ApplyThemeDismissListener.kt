/*
 * Reports a dismissal of the apply-theme confirmation dialog to the helper's fragment under id
 * 101, the same id its cancel and button listeners carry.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class ApplyThemeDismissListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnDismissListener {
    public override fun onDismiss(dialog: DialogInterface) {
        helper.fragment.onDialogDismissed(ApplyThemeDismissListener.DIALOG_ID_APPLY_THEME_CONFIRM, dialog)
    }

    companion object {
        private val DIALOG_ID_APPLY_THEME_CONFIRM: Int = 101
    }
}
