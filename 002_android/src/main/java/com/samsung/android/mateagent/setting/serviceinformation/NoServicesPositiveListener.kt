/*
 * Handles the positive button of the no-services dialog: it logs the click, notifies the helper's
 * fragment with id 100, then dismisses the dialog.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import com.samsung.android.matecommon.library.util.Logger

internal class NoServicesPositiveListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        Logger.d("ServiceInformationDialogOpenHelper",
            "Positive button clicked(" + NoServicesPositiveListener.DIALOG_ID_NO_SERVICES + ")")

        helper.fragment.onPositiveButtonClicked(NoServicesPositiveListener.DIALOG_ID_NO_SERVICES, dialog)
        // Dismissing after the fragment call means the fragment sees the click before any dismiss
        // listener on the dialog runs.
        dialog.dismiss()
    }

    companion object {
        private val DIALOG_ID_NO_SERVICES: Int = 100
    }
}
