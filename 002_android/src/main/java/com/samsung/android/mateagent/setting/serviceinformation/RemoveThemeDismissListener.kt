/*
 * Reports a dismissal of the remove-theme dialog to the helper's fragment under id 102, keeping it
 * apart from ids 100 and 101.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class RemoveThemeDismissListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnDismissListener {
    public override fun onDismiss(dialog: DialogInterface) {
        helper.fragment.onDialogDismissed(RemoveThemeDismissListener.DIALOG_ID_REMOVE_THEME, dialog)
    }

    companion object {
        private val DIALOG_ID_REMOVE_THEME: Int = 102
    }
}
