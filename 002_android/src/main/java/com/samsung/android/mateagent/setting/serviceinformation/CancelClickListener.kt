/*
 * Shared button handler that cancels the dialog, firing its cancel listener before dismissal.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
    }
}
