/*
 * Shared button handler that dismisses the dialog without cancelling it, so no cancel listener
 * runs.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
