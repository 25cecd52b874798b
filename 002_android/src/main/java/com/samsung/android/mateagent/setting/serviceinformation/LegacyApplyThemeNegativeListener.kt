/*
 * The apply-theme dialog's negative button cancels it, so both the cancel and the dismiss
 * listeners run.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyApplyThemeNegativeListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    companion object {
        /**
         * One shared stateless instance.
         */
        val CANCEL_CLICK_LISTENER = LegacyApplyThemeNegativeListener()
    }
}
