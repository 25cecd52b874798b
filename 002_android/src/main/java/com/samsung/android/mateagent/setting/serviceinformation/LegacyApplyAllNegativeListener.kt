/*
 * The apply-all dialog's negative button cancels rather than dismisses the dialog, so any cancel
 * listener on it also runs.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyApplyAllNegativeListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    companion object {
        /**
         * One shared stateless instance.
         */
        val CANCEL_CLICK_LISTENER = LegacyApplyAllNegativeListener()
    }
}
