/*
 * Logs a dismissal of the no-services dialog and reports it to the helper's fragment under id 100,
 * the id NoServicesPositiveListener also uses, so both events reach the fragment with one key.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import com.samsung.android.matecommon.library.util.Logger

internal class NoServicesDismissListener(private val helper: ServiceInformationDialogOpenHelper) : DialogInterface.OnDismissListener {
    public override fun onDismiss(dialog: DialogInterface) {
        Logger.d("ServiceInformationDialogOpenHelper",
            "Dismiss dialog(" + NoServicesDismissListener.DIALOG_ID_NO_SERVICES + ")")
        helper.fragment.onDialogDismissed(NoServicesDismissListener.DIALOG_ID_NO_SERVICES, dialog)
    }

    companion object {
        private val DIALOG_ID_NO_SERVICES: Int = 100
    }
}
